/*
 * Fetches the first page of an API feed for a widget on a background path and broadcasts when it
 * is done. Each start posts a job to a private HandlerThread that records the widget id and
 * refresh flag and launches an AsyncTask. onPostExecute replaces the public static cachedFeeds
 * with the result, broadcasts the retrieved-data action with id and flag echoed, and stops the
 * service.
 */
package com.mad.tihh.mixtapes.appwidgets;

import android.annotation.SuppressLint;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.feed.MixtapeFeedScraper;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import java.util.ArrayList;
import java.util.List;

public class RemoteWidgetServiceNewMajor extends Service implements LoaderManager.LoaderCallbacks {
    private HandlerThread handlerThread;
    private NewMajorHandler handler;
    int startId;
    int appWidgetId = 0;
    boolean refreshRequested;
    String refreshExtraKey = "major_widget_refresh";
    /**
     * Other widget code reads the result here after the broadcast. It is replaced on every
     * completed fetch.
     */
    public static ArrayList<MusicPlayerFeed> cachedFeeds;
    String retrievedAction = "com.mad.tihh.mixtapes.major.new.RETRIEVED_DATA";
    private int networkTimeout = App.getSharedPrefsKeyNetworkTimeout();
    MixtapeFeedScraper feedLoader;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The job thread runs at background priority until onDestroy quits it.
        handlerThread = new HandlerThread("NewMajorWidgetServiceHandler", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new NewMajorHandler(this, handlerThread.getLooper());
        feedLoader = new MixtapeFeedScraper(this);

    }

    @Override
    public void onDestroy() {
        handlerThread.quit();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // stopSelf(int) later stops the service only if this is still the latest start id.
        this.startId = startId;
        // Discards jobs from earlier starts that have not run yet, leaving one fetch for the
        // latest start.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Without an id extra, the id and flag from the previous start remain, starting at
                // 0 and false.
                if (intent != null && intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                    appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
                    refreshRequested = intent.getBooleanExtra(refreshExtraKey, false);
                }
                new AsyncTask<Void, Void, ArrayList<MusicPlayerFeed>>() {

                    @Override
                    protected ArrayList<MusicPlayerFeed> doInBackground(Void[] params) {
                        // Loads page 0 of the API feed and copies it into a new list.
                        return new ArrayList<>(feedLoader.loadApiFeed(0));
                    }

                    @Override
                    @SuppressLint("NewApi")
                    protected void onPostExecute(ArrayList<MusicPlayerFeed> feeds) {
                        // The previous list is cleared before replacement, which empties it for
                        // any other holder of that reference.
                        if (cachedFeeds != null) {
                            cachedFeeds.clear();
                            cachedFeeds = null;
                        }
                        // The result becomes the cache whatever its size, so an empty fetch leaves
                        // an empty cache.
                        cachedFeeds = feeds;
                        Intent retrievedIntent = new Intent();
                        retrievedIntent.setAction(retrievedAction);
                        retrievedIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                        retrievedIntent.putExtra(refreshExtraKey, refreshRequested);
                        // The broadcast is sent after every completed fetch, empty or not.
                        sendBroadcast(retrievedIntent);
                        // Uses the latest start id, so a start that arrived during the fetch keeps
                        // the service running.
                        stopSelf(RemoteWidgetServiceNewMajor.this.startId);
                    }
                }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        });
        // The default start mode allows a restart with a null intent, which the id check above
        // handles.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public final Loader<List<MusicPlayerFeed>> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
    }

    @Override
    public final void onLoaderReset(Loader loader) {
    }
}
