/*
 * Fetches a shuffled feed from one of two sources for a widget and broadcasts a retrieved-data
 * action when done. Each start posts a job to a private HandlerThread that records the widget id
 * and launches an AsyncTask. onPostExecute stores a copy of the result in the public static
 * cachedFeeds, broadcasts the action with only the widget id, and stops the service. Unlike the
 * other feed services here, it keeps no refresh flag, so receivers cannot tell a refresh from a
 * first load.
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

public class RemoteWidgetServiceRandomDice extends Service {
    private HandlerThread handlerThread;
    private RandomDiceHandler handler;
    int startId;
    int appWidgetId = 0;
    String retrievedAction = "com.mad.tihh.mixtapes.random.dice.RETRIEVED_DATA";
    /**
     * Holds a copy of the latest result. The copy is replaced on each completed fetch and read by
     * other widget code after the broadcast.
     */
    public static ArrayList<MusicPlayerFeed> cachedFeeds;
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
        // Posted jobs run on this background-priority thread until onDestroy quits it.
        handlerThread = new HandlerThread("RandomDiceWidgetServiceHandler", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new RandomDiceHandler(this, handlerThread.getLooper());
        feedLoader = new MixtapeFeedScraper(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handlerThread.quit();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // stopSelf(int) uses this so the service stops only after the most recent start.
        this.startId = startId;
        // Pending jobs from earlier starts are dropped, so rapid starts run one fetch.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Without the extra, the previous id is kept, starting at 0.
                if (intent != null && intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                    appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
                }
                new AsyncTask<Void, Void, ArrayList<MusicPlayerFeed>>() {
                    @Override
                    protected ArrayList<MusicPlayerFeed> doInBackground(Void[] params) {
                        // The source index drawn by RandomUtils.randomInt(0,1) is passed to
                        // loadShuffled.
                        return feedLoader.loadShuffled(RandomUtils.randomInt(0,1));
                    }

                    @Override
                    @SuppressLint("NewApi")
                    protected void onPostExecute(ArrayList<MusicPlayerFeed> feeds) {
                        // Clearing the old list empties it for any holder of that reference before
                        // the swap.
                        if (cachedFeeds != null) {
                            cachedFeeds.clear();
                            cachedFeeds = null;
                        }
                        // Stores a new list with the result's entries, so the cache is separate
                        // from the list the loader returned.
                        cachedFeeds = new ArrayList<>(feeds);
                        Intent retrievedIntent = new Intent();
                        retrievedIntent.setAction(retrievedAction);
                        retrievedIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                        // The broadcast carries only the widget id; no refresh flag is echoed.
                        sendBroadcast(retrievedIntent);
                        // Stops the service only if no newer start arrived during this fetch.
                        stopSelf(RemoteWidgetServiceRandomDice.this.startId);
                    }
                }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        });
        // Uses the default start mode, which may bring a restart with a null intent; the id check
        // above covers that.
        return super.onStartCommand(intent, flags, startId);
    }
}
