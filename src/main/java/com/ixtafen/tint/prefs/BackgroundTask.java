/*
 * Runs doInBackground on a new thread for each execute call and posts onPreExecute and
 * onPostExecute to the main looper around it.
 */
package com.ixtafen.tint.prefs;

import android.os.Handler;
import android.os.Looper;

public abstract class BackgroundTask<Params, Progress, Result> {
    private Handler mainHandler;

    public BackgroundTask() {
        // Bound to the main looper at construction, so the callbacks run on the UI thread
        // whichever thread built the task.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    abstract protected Result doInBackground(Params... params);

    protected void onPreExecute() {}

    protected void onPostExecute(Result result) {}

    public final BackgroundTask<Params, Progress, Result> execute(final Params... params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPreExecute();
                    }
                });

                // Starts without waiting for the posted onPreExecute, so the two can overlap. If
                // this throws, the thread ends and onPostExecute is never posted.
                final Result result = doInBackground(params);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        }).start();
        return this;
    }
}
