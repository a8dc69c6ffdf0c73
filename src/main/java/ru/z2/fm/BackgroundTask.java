/*
 * Each task's two halves run in order: doInBackground on one shared worker thread, then
 * onPostExecute posted to the given activity's main thread.
 */
package ru.z2.fm;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground() off the main thread, then onPostExecute() on it. Tasks run one after
 * another on a single worker, so a page fetch always sees the offset that the previous one left.
 */
public abstract class BackgroundTask {

    /**
     * Static, so tasks from every instance and every activity share one first-in, first-out queue
     * on one thread.
     */
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    private final Activity activity;

    public BackgroundTask(Activity activity) {
        this.activity = activity;
    }

    public abstract void doInBackground();

    public abstract void onPostExecute();

    public void execute() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                doInBackground();
                // The worker posts the result and moves on, so the next task's background half may
                // run before this result is shown.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() { onPostExecute(); }
                });
            }
        });
    }
}
