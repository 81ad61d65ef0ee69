/*
 * Fetches a shuffled feed from one of two sources for the random widget and hands it back to
 * ProviderRandomWidget by broadcast. Each start posts a job to a private HandlerThread that
 * records the widget id and refresh flag, then launches an AsyncTask. onPostExecute swaps the
 * result into the public static cachedFeeds, broadcasts the retrieved-data action that
 * ProviderRandomWidget matches with id and flag echoed, and stops the service.
 */
package com.mad.tihh.mixtapes.appwidgets;

import android.annotation.SuppressLint;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.feed.MixtapeFeedScraper;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;
import com.mad.tihh.mixtapes.utils.RandomUtils;

import java.util.ArrayList;

public class RemoteWidgetServiceRandom extends Service {
    private HandlerThread handlerThread;
    private RandomHandler handler;
    int startId;
    int appWidgetId = 0;
    boolean refreshRequested;
    String refreshExtraKey = "random_widget_refresh";
    /**
     * ProviderRandomWidget copies this reference into a field and clears the list when refresh is
     * pressed, so the list seen here can be emptied from outside.
     */
    public static ArrayList<MusicPlayerFeed> cachedFeeds;
    String retrievedAction = "com.mad.tihh.mixtapes.random.RETRIEVED_DATA";
    private int networkTimeout = App.getSharedPrefsKeyNetworkTimeout();
    MixtapeFeedScraper feedLoader;
    private String[] feedUrls = new String[]{"http://mobile.livemixtapes.com/main.php?l=16&p=",
            "http://mobile.livemixtapes.com/indy/main.php?l=16&p="};

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // This thread runs the posted start jobs at background priority until onDestroy.
        handlerThread = new HandlerThread("RandomWidgetServiceHandler", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new RandomHandler(this, handlerThread.getLooper());
        feedLoader = new MixtapeFeedScraper(this);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // Kept so that stopSelf(int) stops only once the latest start has been handled.
        this.startId = startId;
        // Removes not-yet-run jobs from earlier starts, so repeated refresh presses collapse into
        // one fetch.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {

            @Override
            public void run() {

                // requestRefresh always puts the id, so the id and flag come from the provider. An
                // intent without the id keeps the previous values.
                if (intent != null && intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                    appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
                    refreshRequested = intent.getBooleanExtra(refreshExtraKey, false);
                }

                new AsyncTask<Void, Void, ArrayList<MusicPlayerFeed>>() {

                    @Override
                    protected ArrayList<MusicPlayerFeed> doInBackground(Void[] params) {
                        // The index drawn by RandomUtils.randomInt(0, 1) decides which source
                        // loadShuffled reads.
                        return feedLoader.loadShuffled(RandomUtils.randomInt(0, 1));
                    }

                    @Override
                    @SuppressLint("NewApi")
                    protected void onPostExecute(ArrayList<MusicPlayerFeed> feeds) {
                        // Clears the previous list first, which also empties it for
                        // ProviderRandomWidget if it still holds that reference.
                        if (cachedFeeds != null) {
                            cachedFeeds.clear();
                            cachedFeeds = null;
                        }
                        // The new result replaces the cache unconditionally, including an empty
                        // one.
                        cachedFeeds = feeds;
                        Intent retrievedIntent = new Intent();
                        retrievedIntent.setAction(retrievedAction);
                        retrievedIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                        retrievedIntent.putExtra(refreshExtraKey, refreshRequested);
                        // ProviderRandomWidget picks the list reload for true and the full layout
                        // push for false.
                        sendBroadcast(retrievedIntent);
                        // Uses the most recent start id, so a start that came in during this fetch
                        // keeps the service running.
                        stopSelf(RemoteWidgetServiceRandom.this.startId);
                    }
                }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        });
        // Uses the default start mode, under which the service may be restarted with a null
        // intent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Ends the looper of the job thread, and no further posted jobs run.
        handlerThread.quit();
        super.onDestroy();
    }

}
