/*
 * Adds rows to the playlist through row menu item 1 and restarts PlanA to prove the playlist is
 * stored. It then deletes a row from within drawer item 2's list.
 */
package ru.z2.fm;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The playlist is filled from the row menu, kept across starts and emptied in its own list. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    private ActivityController<PlanA> controller;

    private PlanA open() throws IOException {
        controller = Host.start();
        return controller.get();
    }

    private PlanA reopenInThePlaylist() throws IOException {
        // The old activity is destroyed before the new start, so only one PlanA is live.
        controller.pause().stop().destroy();
        PlanA plan = open();
        Host.drawer(plan, 2);
        return plan;
    }

    private static List<String> ids(PlanA plan) {
        return plan.tracks.stream().map(row -> row[5]).collect(Collectors.toList());
    }

    @Test
    public void rowsAddedFromTheRowMenuAreKeptAndDeletedInThePlaylist() throws IOException {
        PlanA plan = open();
        Host.rowMenu(plan, 0, 1);
        assertEquals(plan.getString(R.string.trek_add1), ShadowToast.getTextOfLatestToast());
        Host.rowMenu(plan, 1, 1);
        // Adding row 0 again shows uj_add and does not duplicate it, as the ids below show.
        Host.rowMenu(plan, 0, 1);
        assertEquals(plan.getString(R.string.uj_add), ShadowToast.getTextOfLatestToast());

        plan = reopenInThePlaylist();
        assertEquals(List.of("1", "2"), ids(plan));
        Host.rowMenu(plan, 0, 1);
        // Inside the playlist, item 1 is titled del2 and deletes the row.
        assertEquals(plan.getString(R.string.del2), ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(1).getTitle());
        assertEquals(plan.getString(R.string.trek_delete), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("2"), ids(plan));

        // The deletion survives another restart.
        assertEquals(List.of("2"), ids(reopenInThePlaylist()));
    }
}
