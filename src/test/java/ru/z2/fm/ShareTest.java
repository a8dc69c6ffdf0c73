/*
 * Opens the drawer's share, rate and policy items on a started PlanA, and checks the intents they
 * start and the document Policy then shows.
 */
package ru.z2.fm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The drawer's share, rate and policy items. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private PlanA plan;

    @Before
    public void launch() throws IOException {
        plan = Host.start().get();
    }

    @Test
    public void shareCarriesTheAppLinkAndRateOpensIt() {
        Host.drawer(plan, R.id.nav_share);
        // Share wraps its send intent in a chooser, so the text and subject are read from the
        // wrapped intent.
        Intent chooser = shadowOf(plan).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(TempDB.appPackageName, share.getStringExtra(Intent.EXTRA_TEXT));
        // The subject joins ya_is, app_name and recomen with nothing between them.
        assertEquals(plan.getString(R.string.ya_is) + plan.getString(R.string.app_name) + plan.getString(R.string.recomen),
                share.getStringExtra(Intent.EXTRA_SUBJECT));

        Host.drawer(plan, R.id.nav_send);
        Intent rate = shadowOf(plan).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate opens the same TempDB.appPackageName link as the shared text.
        assertEquals(TempDB.appPackageName, rate.getDataString());
    }

    @Test
    public void eachPolicyItemOpensItsDocument() {
        for (int which = 0; which < 2; which++) {
            // Each pass opens the policy dialog and picks item which; that must start Policy with
            // "position" set to the index as a string.
            Host.drawer(plan, R.id.politic);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, 0);
            Intent intent = shadowOf(plan).getNextStartedActivity();
            assertEquals(String.valueOf(which), intent.getStringExtra("position"));

            // Launching Policy with the same intent shows the matching entry of R.array.policy.
            Policy policy = Robolectric.buildActivity(Policy.class, intent).setup().get();
            assertEquals(plan.getResources().getStringArray(R.array.policy)[which],
                    ((TextView) policy.findViewById(R.id.policy_text)).getText().toString());
        }
    }
}
