/*
 * Flips the drawer header's theme switch and checks, across a second start of PlanA, that the
 * toolbar colour, the play icon and the stored flag all follow it.
 */
package ru.z2.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.Switch;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The drawer header's switch turns the dark theme on and off; the choice is kept. */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    private static Switch themeSwitch(PlanA plan) {
        return plan.navigationView.getHeaderView(0).findViewById(R.id.change_theme);
    }

    /**
     * A theme counts as applied only when all three agree: the toolbar's plain-colour background,
     * the resource the play button's image was made from, and the dark flag in the zk preferences,
     * where a missing flag reads as light.
     */
    private static void assertTheme(PlanA plan, boolean dark) {
        assertEquals(plan.getColor(dark ? R.color.darkColorPrimary : R.color.colorPrimary),
                ((ColorDrawable) plan.toolbar.getBackground()).getColor());
        assertEquals(dark ? R.drawable.blplay : R.drawable.play,
                shadowOf(((ImageView) plan.findViewById(R.id.butplay)).getDrawable()).getCreatedFromResId());
        assertEquals(dark, plan.getSharedPreferences("zk", 0).getBoolean("dark", false));
    }

    @Test
    public void darkThemeIsKeptAndAppliedAtTheNextStart() throws IOException {
        ActivityController<PlanA> controller = Host.start();
        themeSwitch(controller.get()).setChecked(true);
        assertTheme(controller.get(), true);
        // Destroying the first PlanA before starting again makes the checks below test a later
        // start rather than the same screen.
        controller.pause().stop().destroy();

        PlanA plan = Host.start().get();
        assertTheme(plan, true);
        assertTrue(themeSwitch(plan).isChecked());
        themeSwitch(plan).setChecked(false);
        assertTheme(plan, false);
    }
}
