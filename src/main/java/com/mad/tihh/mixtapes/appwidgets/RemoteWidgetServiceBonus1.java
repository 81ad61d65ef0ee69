/*
 * Fetches the bonus 1 feed for ProviderBonus1Widget as a started service. Each start drops queued
 * work and posts its intent to a background HandlerThread, which reads the widget id and refresh
 * flag and sends a BonusFeedRequest for ServerUrls.bonusUrls[0] through the app's request queue. A
 * non-null result replaces the static feeds list and is announced with a RETRIEVED_DATA broadcast
 * echoing the id and flag, after which the service stops itself.
 */
package com.mad.tihh.mixtapes.appwidgets;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;

import com.a.a.r;
import com.a.a.s;
import com.a.a.x;
import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.ServerUrls;
import com.mad.tihh.mixtapes.requests.BonusFeedRequest;
import com.mad.tihh.mixtapes.musicplayer.MusicPlayerFeed;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RemoteWidgetServiceBonus1 extends Service {

    /**
     * Static, so it outlives each service instance and holds the last loaded feed.
     */
    public static ArrayList<MusicPlayerFeed> feeds;
    private BonusWidgetHandler handler;
    private HandlerThread handlerThread;
    private int appWidgetId = 0;
    private String requestTag = "CrackMixtapes";
    private String feedUrl = ServerUrls.bonusUrls[0];
    private App app;
    private int startId;
    private String refreshExtra = "bonus1_widget_refresh";
    private String dataRetrievedAction = "com.mad.tihh.mixtapes.bonus1.RETRIEVED_DATA";
    private boolean refreshRequested;

    /**
     * This listener only stops the service; it sends no broadcast, so the provider does not
     * update.
     */
    r errorListener = new r() {
        @Override
        public void a(x error) {
            stopSelf(startId);
        }
    };

    s<ArrayList<MusicPlayerFeed>> responseListener = new s<ArrayList<MusicPlayerFeed>>(){
        @Override
        public void a(ArrayList<MusicPlayerFeed> feeds) {
            if(feeds != null)
                onFeedsLoaded(feeds);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Runs handleIntent on a background-priority thread instead of the main thread.
        handlerThread = new HandlerThread("BonusWidgetServiceHandler", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new BonusWidgetHandler(this, handlerThread.getLooper());
    }

    @Override
    public void onDestroy() {
        // quit discards any posted task that has not yet run.
        handlerThread.quit();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // stopSelf(startId) later stops the service only if no newer start has come in, so a fetch
        // finishing for an old start does not end a newer one.
        this.startId = startId;
        // Drops tasks queued but not yet run, so when starts pile up only the latest intent is
        // handled.
        handler.removeCallbacksAndMessages(null);
        handler.post(createHandlerTask(intent));
        // The default return value is START_STICKY, so a restarted service can get a null intent;
        // handleIntent then keeps the current id and flag.
        return super.onStartCommand(intent, flags, startId);
    }

    public void handleIntent(Intent intent){
        app = (App) getApplicationContext();

        if(intent != null && intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            refreshRequested = intent.getBooleanExtra(refreshExtra, false);
        }
        requestData();
    }

    private void requestData() {
        WeakReference<BonusFeedRequest> request = new WeakReference<BonusFeedRequest>(new BonusFeedRequest(new WeakReference<Context>(getApplicationContext()), requestTag, 0, feedUrl, responseListener, errorListener));
        if(app.getRequestQueue() != null) {
            app.getRequestQueue().a(request.get());
            app.getRequestQueue().a();
        }
    }

    private void onFeedsLoaded(ArrayList<MusicPlayerFeed> feeds) {
        // The old list is cleared before it is replaced, so anything still holding that list
        // object sees it empty.
        if(RemoteWidgetServiceBonus1.feeds != null){
            RemoteWidgetServiceBonus1.feeds.clear();
            RemoteWidgetServiceBonus1.feeds = null;
        }

        RemoteWidgetServiceBonus1.feeds = feeds;

        broadcastResult();
    }

    private void broadcastResult() {
        // Broadcast data
        Intent intent = new Intent();
        intent.setAction(dataRetrievedAction);
        // Echoing the id and flag lets the provider choose between a full update and a list-only
        // refresh.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra(refreshExtra, refreshRequested);
        sendBroadcast(intent);

        stopSelf(startId);
    }

    private Runnable createHandlerTask(final Intent intent) {
        final Runnable r = new Runnable() {
            public void run() {
                handleIntent(intent);
            }
        };
        return r;
    }
}
