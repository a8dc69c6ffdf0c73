/*
 * Opens drawer item 29, the radio list, and checks that stations have no row menu button and play
 * when tapped, then returns to the tracks with item 1.
 */
package ru.z2.fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The radio lists 15 stations, without the row menu, and plays the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {

    private static int menuButton(PlanA plan, int position) {
        return plan.adapternew.getViewByPosition(position, plan.listView).findViewById(R.id.pop).getVisibility();
    }

    @Test
    public void radioStationsHaveNoRowMenuAndPlay() throws IOException {
        PlanA plan = Host.start().get();

        Host.drawer(plan, 29);
        assertEquals(15, plan.tracks.size());
        assertEquals(View.GONE, menuButton(plan, 0));
        // Registered after the switch, because streams are keyed by each row's address.
        Host.registerStreams(plan);
        Host.tap(plan, 1);
        assertTrue(plan.mediaPlayer.isPlaying());
        assertEquals("Europa Plus", plan.getTitle().toString());

        Host.drawer(plan, 1);
        Host.waitFor(() -> plan.tracks.size() >= 20); // the cleared list asks for a second page too
        // The row menu button comes back with the track list.
        assertEquals(View.VISIBLE, menuButton(plan, 0));
    }
}
