/*
 * Runs doInBackground on whatever executor the caller passes, then posts the result to the main
 * looper, where onPostExecute receives it. Subclasses override doInBackground and, if they need
 * the result, onPostExecute.
 */
package com.mad.tihh.mixtapes.j;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Background work on an executor with the result handed to onPostExecute on the main thread.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> {

    public static final Executor EXECUTOR = AsyncTask.THREAD_POOL_EXECUTOR;

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final BaseAsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, final Params... params) {
        // Bound to the main looper rather than the calling thread's looper, so this works when
        // called from a background thread.
        final Handler main = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                // The result is posted, not delivered directly, so onPostExecute always runs on
                // the main thread.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        // Returns at once, before the work has run.
        return this;
    }
}
