/*
 * Minimal task runner. execute marks the task running and calls onPreExecute on the caller's
 * thread. It then runs doInBackground on AsyncTask.SERIAL_EXECUTOR and posts onPostExecute with
 * its result to the main looper, where status becomes FINISHED. Subclasses override the hooks.
 */
package com.wellaren.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

/**
 * A background task as android.os.AsyncTask.execute runs one: tasks run one after another in the
 * order started, off the main thread; onPreExecute and onPostExecute run on the main thread.
 */
public abstract class AsyncTaskBase {
    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    /**
     * volatile because it is written on the calling thread and on the main thread and may be read
     * from any thread.
     */
    public volatile Status status = Status.PENDING;

    public final void execute(Object... params) {
        status = Status.RUNNING;
        // Runs on the calling thread, which is the main thread only when execute is called there.
        onPreExecute();
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // If doInBackground throws, nothing is posted, so status stays RUNNING and
                // onPostExecute never runs.
                final Object result = doInBackground();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        status = Status.FINISHED;
                        onPostExecute(result);
                    }
                });
            }
        });
    }

    protected void onPreExecute() {
    }

    protected abstract Object doInBackground();

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }
}
