/*
 * Tests call start() for a ready PlanA, act through drawer, tap and rowMenu, and use waitFor or
 * drain to let the main looper and BackgroundTask's single worker catch up. The site is created on
 * the first start and reused by later ones. TempDB.domain is pointed at it on every start because
 * tests change it.
 */
package ru.z2.fm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupMenu;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import musicsite.MusicSite;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part for the start command and the tests: the music site, launching Splash as the
 * launcher does and PlanA as Splash asks, and running the main looper until background work shows.
 */
final class Host {

    private static MusicSite site;

    /**
     * As on a device, PlanA's first frame comes before the network answers: the background worker
     * is held until the screen is laid out. That first layout shows only the footer, so the start
     * also asks for the second page.
     */
    private static ActivityController<PlanA> launch() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // A one-slot array, because the lambda cannot assign a local variable.
        Intent[] next = new Intent[1];
        // Polls until Splash has asked to start an activity, and keeps that intent.
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        CountDownLatch firstFrame = new CountDownLatch(1);
        // Queued first on the single worker, this task holds back every task PlanA queues during
        // setup until the latch opens.
        new BackgroundTask(splash) {
            @Override
            public void doInBackground() {
                try {
                    firstFrame.await();
                } catch (InterruptedException e) {
                    // Keeps the interrupt visible on the worker thread instead of swallowing it.
                    Thread.currentThread().interrupt();
                }
            }

            @Override
            public void onPostExecute() {}
        }.execute();
        // Built from Splash's intent, so PlanA gets whatever extras Splash put in it.
        ActivityController<PlanA> plan = Robolectric.buildActivity(PlanA.class, next[0]).setup();
        // setup includes the first layout, so opening the latch only now lets the held fetches run
        // after it.
        firstFrame.countDown();
        return plan;
    }

    /** Starts the site and the app, and waits for the pages that PlanA loads at start. */
    static ActivityController<PlanA> start() throws IOException {
        if (site == null) site = new MusicSite(new File("stubs/musicsite"));
        TempDB.domain = site.url();
        ActivityController<PlanA> plan = launch();
        // Waits for the start's page fetches, which were queued behind the latch task.
        drain(plan.get());
        return plan;
    }

    /** The device's part: each row's stream decodes as 3:05 long. */
    static void registerStreams(PlanA plan) {
        for (String[] row : plan.tracks) {
            // 185000 ms with no preparation delay is the 3:05 that PlayTest checks. Streams are
            // keyed by each row's address, so rows loaded later need another call.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(row[2]), new ShadowMediaPlayer.MediaInfo(185000, 0));
        }
    }

    static void drawer(PlanA plan, int itemId) {
        plan.navigationView.getMenu().performIdentifierAction(itemId, 0);
        // Runs the main-thread work the item posted; background fetches still need waitFor or
        // drain.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(PlanA plan, int position) {
        plan.listView.performItemClick(plan.adapternew.getViewByPosition(position, plan.listView), position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an item of a row's menu, as a tap on the row's menu button and then on the item does. */
    static void rowMenu(PlanA plan, int position, int itemId) {
        plan.adapternew.getViewByPosition(position, plan.listView).findViewById(R.id.pop).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the listener directly and does not idle the looper, so callers must wait for any
        // work the item queues.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /** Returns once every background task queued before it has shown its result. */
    static void drain(Activity activity) {
        boolean[] done = {false};
        // On the same single worker this runs after every earlier background half, and its post
        // lands behind theirs on the main looper, so done means their results were shown.
        new BackgroundTask(activity) {
            @Override
            public void doInBackground() {}

            @Override
            public void onPostExecute() { done[0] = true; }
        }.execute();
        waitFor(() -> done[0]);
    }

    static void waitFor(BooleanSupplier done) {
        // The test fails with a timeout after twenty seconds.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling each round runs the results the worker has posted; the short sleep gives the
            // worker time.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
