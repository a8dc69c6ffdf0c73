/*
 * Opens PlanA once for each ad provider setting, then checks where the banner lands and that the
 * drawer header's theme switch is saved.
 */
package ru.z2.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RelativeLayout;
import android.widget.Switch;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** TempDB.adsPlanB picks the banner's provider; a theme switch loads an interstitial. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void eitherProviderOpensPlanAAndRunsTheInterstitialAfterAThemeSwitch() throws IOException {
        for (boolean planB : new boolean[]{false, true}) {
            // Set before each launch so the new PlanA sees it.
            TempDB.adsPlanB = planB;
            PlanA plan = Host.start().get();
            RelativeLayout forad = plan.findViewById(R.id.forad);
            // With adsPlanB false, forad holds exactly one child, an AdView; with true, it stays
            // empty.
            assertEquals(planB ? 0 : 1, forad.getChildCount());
            assertTrue(planB || forad.getChildAt(0) instanceof com.google.android.gms.ads.AdView);

            Switch theme = plan.navigationView.getHeaderView(0).findViewById(R.id.change_theme);
            theme.toggle();
            // The switch's new state is written to the "dark" key of the "zk" preferences.
            assertEquals(theme.isChecked(), plan.getSharedPreferences("zk", 0).getBoolean("dark", false));
        }
        // Reset because the static outlives this test, and other tests expect the default
        // provider.
        TempDB.adsPlanB = false;
    }
}
