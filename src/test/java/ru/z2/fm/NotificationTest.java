/*
 * Plays row 0 and pauses the activity so notification 1 is posted, then sends the play and next
 * actions as broadcasts and checks the player.
 */
package ru.z2.fm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The notification while paused and playing, and its two broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Test
    public void pausedWhilePlayingPostsTheNotificationWhoseBroadcastsControlPlayback() throws Exception {
        ActivityController<PlanA> controller = Host.start();
        PlanA plan = controller.get();
        Host.registerStreams(plan);
        NotificationManager notifications = (NotificationManager) plan.getSystemService(Context.NOTIFICATION_SERVICE);

        Host.tap(plan, 0);
        // There is no notification while the activity is in front.
        assertNull(shadowOf(notifications).getNotification(1));
        controller.pause();
        assertNotNull(shadowOf(notifications).getNotification(1));

        // Sent while playing, ACTION_PLAY pauses; idling delivers the broadcast on the main
        // looper.
        plan.sendBroadcast(new Intent("ru.z2.fm.ACTION_PLAY"));
        shadowOf(getMainLooper()).idle();
        assertFalse(plan.mediaPlayer.isPlaying());

        plan.sendBroadcast(new Intent("ru.z2.fm.ACTION_NEXT"));
        shadowOf(getMainLooper()).idle();
        // ACTION_NEXT moves from row 0 to row 1.
        assertEquals(1, plan.positiontrack);
    }
}
