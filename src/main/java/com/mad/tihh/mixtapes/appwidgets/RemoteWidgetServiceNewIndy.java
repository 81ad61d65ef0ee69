/*
 * Downloads and parses one feed page of mixtapes off the main thread for a widget, then announces
 * the result by broadcast. Each start posts a job to a private background HandlerThread. The job
 * records the widget id and refresh flag from the intent and launches an AsyncTask that fetches
 * the page. onPostExecute stores a non-empty result in the public static cachedFeeds, broadcasts
 * the retrieved-data action with the id and flag echoed, and stops the service.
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
import com.mad.tihh.mixtapes.AppConstants;
import com.mad.tihh.mixtapes.feed.MixtapeFeedScraper;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class RemoteWidgetServiceNewIndy extends Service {
    private HandlerThread handlerThread;
    private NewIndyHandler handler;
    int startId;
    int appWidgetId = 0;
    boolean refreshRequested;
    String refreshExtraKey = "indy_widget_refresh";
    /**
     * Holds the last non-empty result. It stays null until a fetch succeeds and is replaced, not
     * merged, on each later success.
     */
    public static ArrayList<MusicPlayerFeed> cachedFeeds;
    String retrievedAction = "com.mad.tihh.mixtapes.indy.new.RETRIEVED_DATA";
    /**
     * The timeout in seconds is read once, when the service instance is made, so a changed
     * preference applies only to a new instance.
     */
    private int networkTimeout = App.getSharedPrefsKeyNetworkTimeout();
    MixtapeFeedScraper feedLoader;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The background-priority thread runs the posted jobs until onDestroy quits its looper.
        handlerThread = new HandlerThread("NewIndyWidgetServiceHandler", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new NewIndyHandler(this, handlerThread.getLooper());
        feedLoader = new MixtapeFeedScraper(this);
    }

    @Override
    public void onDestroy() {
        handlerThread.quit();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // Kept for stopSelf(int), which stops the service only if this is the latest start id, so
        // a newer start keeps it alive.
        this.startId = startId;
        // Drops jobs from earlier starts that have not begun, so a burst of starts runs one job
        // for the latest. A job already running still finishes.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {

            @Override
            public void run() {
                // An intent without the id, such as a null intent on a restart, keeps the previous
                // id and flag, which start as 0 and false.
                if (intent != null && intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                    appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
                    refreshRequested = intent.getBooleanExtra(refreshExtraKey, false);
                }
                // SERIAL_EXECUTOR runs this fetch one at a time with other AsyncTasks queued on it
                // in the process.
                new AsyncTask<Void, Void, ArrayList<MusicPlayerFeed>>() {

                    @Override
                    protected ArrayList<MusicPlayerFeed> doInBackground(Void[] params) {
                        return fetchFeeds();
                    }

                    @Override
                    @SuppressLint("NewApi")
                    protected void onPostExecute(ArrayList<MusicPlayerFeed> feeds) {
                        // Clearing the old list also empties it for anyone still holding that
                        // reference, before the new list takes its place.
                        if (cachedFeeds != null && feeds != null && !feeds.isEmpty()) {
                            cachedFeeds.clear();
                            cachedFeeds = null;
                        }
                        // On an empty or failed fetch nothing is broadcast, cachedFeeds keeps its
                        // previous value and the service is still stopped.
                        if (feeds != null && !feeds.isEmpty()) {
                            cachedFeeds = feeds;
                            Intent retrievedIntent = new Intent();
                            retrievedIntent.setAction(retrievedAction);
                            retrievedIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                            retrievedIntent.putExtra(refreshExtraKey, refreshRequested);
                            sendBroadcast(retrievedIntent);
                        }
                        // Reads the field, so it uses the most recent start id even if another
                        // start arrived while this fetch ran.
                        stopSelf(RemoteWidgetServiceNewIndy.this.startId);
                    }
                }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        });
        // Uses the default Service start mode, under which the system may restart the service with
        // a null intent.
        return super.onStartCommand(intent, flags, startId);
    }

    final ArrayList<MusicPlayerFeed> fetchFeeds() {
        ArrayList<MusicPlayerFeed> feeds;
        try {
            // The timeout is seconds times 1000 in milliseconds; for example, 15 gives 15000.
            Connection connection = Jsoup.connect("http://mobile.livemixtapes.com/indy/main.php?show=new&l=150&p=")
                    .timeout(networkTimeout * 1000)
                    .userAgent(AppConstants.USER_AGENT)
                    .referrer(AppConstants.REFERRER)
                    .method(Connection.Method.GET);
            Document document = connection.execute().parse();
            // Copies the parsed entries into a new list owned by this call.
            feeds = new ArrayList<>(feedLoader.parseFeedPage(document));
            return feeds;
        } catch (IOException e) {
            // An IOException gives an empty list, which onPostExecute treats as no data: nothing
            // is broadcast and the cache is kept.
            return new ArrayList<>();
        }
    }
}
