/*
 * Opens PlanA with or without the storage permission, starts downloads from the bottom button, the
 * row menu and the toolbar, and checks what reaches the shadow DownloadManager, the permission
 * requests, the toasts and the download rows under R.id.fordowns.
 */
package ru.z2.fm;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** The system's download manager, the in-app download, the permission answers. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private PlanA plan;

    private void open(boolean granted) throws IOException {
        // Granted before the launch, so every permission check PlanA makes sees it.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        plan = Host.start().get();
    }

    private ShadowDownloadManager downloadManager() {
        return shadowOf((DownloadManager) plan.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * In these tests index 0 is the first download started and index 1 the second.
     */
    private ViewGroup downloadRow(int index) {
        return (ViewGroup) ((ViewGroup) plan.findViewById(R.id.fordowns)).getChildAt(index);
    }

    private String downloadText(int index) {
        return ((TextView) downloadRow(index).findViewById(R.id.title)).getText().toString();
    }

    private void toolbarDownloadItem() {
        plan.toolbar.getMenu().performIdentifierAction(R.id.download, 0);
    }

    @Test
    public void bottomButtonAndRowMenuEnqueueTheCleanedNames() throws IOException {
        open(true);
        // The bottom button's request is titled after row 0; the row menu's item 2 on row 1 adds
        // the second request.
        plan.findViewById(R.id.butdownload).performClick();
        Host.rowMenu(plan, 1, 2);

        assertEquals(2, downloadManager().getRequestCount());
        // The title is the row's first two fields joined by a space, plus ".mp3".
        assertEquals("Night Express Midnight Train.mp3", shadowOf(downloadManager().getRequest(0)).getTitle());
        assertEquals("Blue Harbor Salt Wind (Live Take 2).mp3", shadowOf(downloadManager().getRequest(1)).getTitle());
        // The file goes to the Download folder of external storage under that same name.
        assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Download/Night Express Midnight Train.mp3")),
                shadowOf(downloadManager().getRequest(0)).getDestination());
        assertEquals(plan.getString(R.string.download_0), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutThePermissionADownloadAsksForItAndTheAnswerShowsAToast() throws IOException {
        open(false);
        // PlanA may already have asked at start; keeping that request lets the next check prove
        // the click asked again.
        ShadowActivity.PermissionsRequest atStart = shadowOf(plan).getLastRequestedPermission();
        plan.findViewById(R.id.butdownload).performClick();

        assertNotSame(atStart, shadowOf(plan).getLastRequestedPermission());
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, shadowOf(plan).getLastRequestedPermission().requestedPermissions);
        // Nothing is enqueued while the permission is missing.
        assertEquals(0, downloadManager().getRequestCount());

        // Request code 1 with a granted answer shows download_r; a denied answer shows
        // you_download_z.
        plan.onRequestPermissionsResult(1, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(plan.getString(R.string.download_r), ShadowToast.getTextOfLatestToast());
        plan.onRequestPermissionsResult(1, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(plan.getString(R.string.you_download_z), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inAppDownloadShowsProgressThenSavedOrErrorInTheDownloadsPanel() throws IOException {
        open(true);
        // Item 3 of the row menu downloads inside the app rather than through DownloadManager.
        Host.rowMenu(plan, 0, 3);
        Host.rowMenu(plan, 1, 3); // the site has no file for this track
        // Starting an in-app download leaves plan.vf on child 1.
        assertEquals(1, plan.vf.getDisplayedChild());

        // Both downloads finish in the background, so the row texts are polled: save_file on
        // success, errore on failure.
        Host.waitFor(() -> downloadText(0).equals(plan.getString(R.string.save_file)));
        Host.waitFor(() -> downloadText(1).equals(plan.getString(R.string.errore)));
        assertEquals(100, ((ProgressBar) downloadRow(0).findViewById(R.id.progress_down)).getProgress());
        File saved = new File(Environment.getExternalStorageDirectory(), "Download/Night Express Midnight Train.mp3");
        // The saved file holds exactly the bytes the site served for row 0.
        assertArrayEquals(Files.readAllBytes(new File("stubs/musicsite/music/1.mp3").toPath()), Files.readAllBytes(saved.toPath()));

        // The toolbar item toggles plan.vf between child 0 and child 1.
        toolbarDownloadItem();
        assertEquals(0, plan.vf.getDisplayedChild());
        toolbarDownloadItem();
        assertEquals(1, plan.vf.getDisplayedChild());
        ((ViewGroup) plan.vf.getChildAt(1)).getChildAt(0).performClick(); // the panel's back button
        assertEquals(0, plan.vf.getDisplayedChild());

        ViewGroup row = downloadRow(0);
        row.findViewById(R.id.hide).performClick();
        // Hiding empties the row's own children.
        assertEquals(0, row.getChildCount());
    }
}
