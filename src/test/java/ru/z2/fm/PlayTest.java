/*
 * Each test starts PlanA with every row's stream registered as 185000 ms long and taps a row. It
 * then advances the main looper with idleFor to reach completion and timer ticks, and checks the
 * player, the controls, the seek bar and the back key.
 */
package ru.z2.fm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Playing a row, play/pause, next, completion, seek bar, time labels, focus loss, back. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    private ActivityController<PlanA> controller;
    private PlanA plan;

    @Before
    public void launch() throws IOException {
        controller = Host.start();
        plan = controller.get();
        Host.registerStreams(plan);
    }

    private int playButtonImage() {
        // Reads which drawable resource the play button shows: pause while playing, play while
        // stopped.
        return shadowOf(((ImageView) plan.findViewById(R.id.butplay)).getDrawable()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) plan.findViewById(id)).getText().toString();
    }

    @Test
    public void tapPlaysPlayPauseTogglesNextAndCompletionMoveOnUntilTheLastRow() {
        Host.tap(plan, 1);
        assertEquals(1, plan.adapternew.trackPos);
        assertTrue(plan.mediaPlayer.isPlaying());
        assertEquals(R.drawable.pause, playButtonImage());
        // The activity title becomes the tapped row's first field.
        assertEquals("Blue Harbor", plan.getTitle().toString());

        plan.findViewById(R.id.butplay).performClick();
        assertFalse(plan.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, playButtonImage());
        plan.findViewById(R.id.butplay).performClick();
        assertTrue(plan.mediaPlayer.isPlaying());

        plan.findViewById(R.id.butnext).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, plan.positiontrack);
        // Next moves both the player's position and the adapter's trackPos to 2.
        assertEquals(2, plan.adapternew.trackPos);

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(186000)); // the stream ends
        // 186000 ms passes the 185000 ms stream end by one second, so completion moves on to row
        // 3.
        assertEquals(3, plan.positiontrack);

        Host.tap(plan, 39);
        plan.findViewById(R.id.butnext).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(186000));
        // Row 39 is the last of the 40 loaded rows, so neither next nor completion moves past it.
        assertEquals(39, plan.positiontrack);
    }

    @Test
    public void seekBarAndTimeLabels() {
        Host.tap(plan, 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(65300));
        // After 65300 ms of play the label shows 01:05; the 185000 ms duration shows as 03:05 and
        // is also the seek bar's maximum.
        assertEquals(185000, plan.seekBar.getMax());
        assertEquals("01:05", text(R.id.mus_time));
        assertEquals("03:05", text(R.id.fixed_time));

        shadowOf(plan.seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(plan.seekBar);
        plan.seekBar.setProgress(150000);
        shadowOf(plan.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(plan.seekBar);
        // Seeking to 150000 ms and then playing 1300 ms gives 151300 ms, which shows as 02:31.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals("02:31", text(R.id.mus_time));
    }

    @Test
    public void destroyReleasesThePlayerAndStopsTheTimer() {
        Host.tap(plan, 0);
        MediaPlayer player = plan.mediaPlayer;
        controller.pause().stop().destroy();
        // Destroy releases the player, which ends in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // ZERO from getNextScheduledTaskTime means nothing is left queued, so the timer no longer
        // ticks.
        assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void transientFocusLossPauses() {
        Host.tap(plan, 0);
        AudioManager audio = (AudioManager) plan.getSystemService(Context.AUDIO_SERVICE);
        // Calls the listener from the last audio focus request, as the system does on a short
        // loss.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(plan.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play, playButtonImage());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        plan.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(plan.getString(R.string.to_click), ShadowToast.getTextOfLatestToast());
        // 2100 ms passes the two-second window, so the next press counts as a first press again.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2100));
        plan.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(plan.isFinishing());
        // This press comes within the window of the previous one and finishes the activity.
        plan.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(plan.isFinishing());
    }
}
