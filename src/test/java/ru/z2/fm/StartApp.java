/*
 * Drives a full start through Host and prints the toolbar title, then each adapternew row as name
 * | address | radius; it asserts nothing, so it fails only when something throws.
 */
package ru.z2.fm;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README: mvn -B -ntp test -Dtest=StartApp): runs the music site, points
 * TempDB.domain at it, launches Splash, which goes on to PlanA, waits for the pages that PlanA
 * loads, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        PlanA plan = Host.start().get();
        System.out.println("music site: " + TempDB.domain);
        System.out.println("toolbar: " + plan.toolbar.getTitle());
        for (int i = 0; i < plan.adapternew.getCount(); i++) {
            View row = plan.adapternew.getView(i, null, plan.listView);
            // Each blank-line break in the radius text becomes " / ", so a two-part radius text
            // stays on one printed line.
            System.out.println(text(row, R.id.name) + " | " + text(row, R.id.address) + " | " + text(row, R.id.radius).replace("\n\n", " / "));
        }
    }

    private static String text(View row, int id) {
        // Throws if the row has no view with this id, since findViewById then gives null, or if
        // that view is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
