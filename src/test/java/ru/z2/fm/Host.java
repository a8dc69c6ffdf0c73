package ru.z2.fm;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import musicsite.MusicSite;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part for the start command and the tests: the music site, launching Splash as the
 * launcher does and PlanA as Splash asks, and running the main looper until background work shows.
 */
final class Host {

    private static MusicSite site;

    static String startSite() throws IOException {
        if (site == null) site = new MusicSite(new File("stubs/musicsite"));
        TempDB.domain = site.url();
        return site.url();
    }

    static ActivityController<PlanA> launch() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(PlanA.class, next[0]).setup();
    }

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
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
