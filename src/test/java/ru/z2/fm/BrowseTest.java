/*
 * Each test starts PlanA against the local music site, acts through the list, drawer menu and
 * search view, and checks plan.tracks, plan.page and the dialogs. A row is a String array: index 2
 * holds the stream address under TempDB.domain, and index 5 is unique per track, which the
 * distinct counts rely on.
 */
package ru.z2.fm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Category pages, paging at the footer, search, and the retry dialog. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    private PlanA plan;

    @Before
    public void launch() throws IOException {
        plan = Host.start().get();
    }

    /**
     * Submitting the query, as the keyboard's search key does, is what starts a fetch.
     */
    private void search(String query) {
        ((SearchView) plan.toolbar.getMenu().findItem(R.id.menuSearch).getActionView()).setQuery(query, true);
    }

    @Test
    public void startPageRowsThenTheNextPageAtTheFooter() {
        // The first layout shows only the footer, so the start asks for the second page by itself.
        assertEquals(40, plan.tracks.size());
        assertArrayEquals(new String[]{"Night Express", "Midnight Train", TempDB.domain + "/music/1.mp3", "", "04:37\n\n128 kbps", "1"},
                plan.tracks.get(0));
        // Forty distinct ids prove the second page does not repeat the first.
        assertEquals(40, plan.tracks.stream().map(row -> row[5]).distinct().count());

        // Scrolling to row 39 brings the footer into view, which fetches the next page; the site
        // has 4 more rows, giving 44.
        plan.listView.setSelection(39);
        Host.waitFor(() -> plan.tracks.size() == 44);
        assertEquals(44, plan.tracks.stream().map(row -> row[5]).distinct().count());
    }

    @Test
    public void drawerCategoryReplacesTheList() {
        int[] itemsInEachSubmenu = new int[4];
        for (int i = 0; i < 4; i++) itemsInEachSubmenu[i] = plan.navigationView.getMenu().getItem(i).getSubMenu().size();
        // The drawer menu has four submenus of 3, 3, 15 and 8 items.
        assertArrayEquals(new int[]{3, 3, 15, 8}, itemsInEachSubmenu);

        Host.drawer(plan, 10); // Electronics: genre_id=8

        Host.waitFor(() -> plan.tracks.size() == 16);
        assertTrue(plan.tracks.stream().allMatch(row -> row[0].equals("Night Express") || row[0].equals("Northern Night")));
        // page ends equal to the number of rows loaded, 16 here.
        assertEquals(16, plan.page);
    }

    @Test
    public void aPageFetchedForTheListBeforeADrawerChoiceIsDropped() throws InterruptedException {
        // Unlike Host.drawer, this does not idle the main looper, so the Electronics result stays
        // queued on it.
        plan.navigationView.getMenu().performIdentifierAction(10, 0); // Electronics: 16 rows
        // Polls for up to about 20 seconds until the background half sets page to 16.
        for (int wait = 0; plan.page != 16 && wait < 2000; wait++) Thread.sleep(10); // fetched, not shown yet
        Host.drawer(plan, 6); // Pop: genre_id=2, 12 rows
        Host.drain(plan);
        // Pop's 12 rows replace the list; Electronics' 16 never reach it.
        assertEquals(12, plan.tracks.size());
        assertEquals(12, plan.page);
    }

    @Test
    public void searchPagesOnlyPastThirteenRows() {
        search("night");
        Host.waitFor(() -> plan.tracks.size() == 20);
        // With "night" the first page holds 20 rows, and reaching row 19 adds one more.
        plan.listView.setSelection(19);
        Host.waitFor(() -> plan.tracks.size() == 21);

        search("harbor");
        Host.waitFor(() -> plan.tracks.size() == 5);
        plan.listView.setSelection(4);
        // Position 5 is the footer, right after the five rows.
        Host.waitFor(() -> plan.listView.getLastVisiblePosition() == 5); // the footer is reached
        Host.drain(plan);
        assertEquals(5, plan.tracks.size());
        assertEquals(5, plan.page);
        // Reaching the footer with only five rows fetches nothing and raises no retry dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void emptyOrFailedPageShowsTheRetryDialog() {
        Host.drawer(plan, 20); // Other: no track has genre_id=13
        // The empty page's dialog appears only once the result reaches the main thread.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Host.drain(plan);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(plan.getString(R.string.zaprost), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Counting the dialogs so far lets the failed retry's dialog be told apart from the first
        // one.
        int shown = ShadowDialog.getShownDialogs().size();

        TempDB.domain = "http://127.0.0.1:1"; // nothing listens there: the fetch fails
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(() -> ShadowDialog.getShownDialogs().size() == shown + 1);
        // The failed retry leaves the list empty.
        assertEquals(0, plan.tracks.size());
    }
}
