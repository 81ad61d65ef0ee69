/*
 * Fetches a shuffled song list for the random slideshow widget and tells the widget by broadcast
 * when it is ready. Each start command queues a job on a private HandlerThread. The job records
 * the widget id and refresh flag from the intent and loads songs in an AsyncTask. It then stores
 * them in the static randomSongs list, broadcasts the retrieved action and stops the service for
 * that start id.
 */
package com.mad.tihh.mixtapes.appwidgets;

import android.annotation.SuppressLint;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.HandlerThread;
import android.os.IBinder;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.feed.MixtapeFeedScraper;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;
import com.mad.tihh.mixtapes.utils.RandomUtils;

import java.util.ArrayList;

public class RemoteWidgetServiceRandomSlideShow extends Service {

    private HandlerThread workerThread;
    private RandomSlideShowHandler handler;

    /**
     * Static and public, so it outlives this service; it is replaced, not appended to, on each
     * load.
     */
    public static ArrayList<MusicPlayerFeed> randomSongs;

    MixtapeFeedScraper songLoader;
    
    String refreshExtraKey = "random_slideshow_widget_refresh";
    String retrievedAction = "com.mad.tihh.mixtapes.random.slideshow.RETRIEVED_DATA";
    
    int appWidgetId = 0;
    int startId;
    boolean refreshRequested;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onCreate() {
        // Priority 10 on Android's scale, where larger numbers run at lower priority.
        workerThread = new HandlerThread("RandomSlideShowWidgetServiceHandler", 10);
        workerThread.start();
        handler = new RandomSlideShowHandler(RemoteWidgetServiceRandomSlideShow.this,
                workerThread.getLooper());
        
        songLoader = new MixtapeFeedScraper(this);

    }

    @Override
    public void onDestroy() {
        workerThread.quit();
        super.onDestroy();
    }

    private int networkTimeout = App.getSharedPrefsKeyNetworkTimeout() ;
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        this.startId = startId;
      
        // Drops jobs still waiting from earlier starts so only the newest request is queued.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Without the extra, appWidgetId and refreshRequested keep their earlier values,
                // starting at 0 and false.
                if(intent != null && intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                    appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                    refreshRequested = intent.getBooleanExtra(refreshExtraKey, false);
                }

                new AsyncTask(){

                    protected Object doInBackground(Object[] __) {
                        
                        return songLoader.loadShuffled(RandomUtils.randomInt(0, 1));
                    }

                    @SuppressLint("NewApi")
                    protected void onPostExecute(Object songs) {
                        ArrayList<MusicPlayerFeed> shuffledSongs = (ArrayList<MusicPlayerFeed>)songs;
                        if(randomSongs != null) {
                            // clear() empties the old list object itself, so anything still
                            // holding that reference sees it empty.
                            randomSongs.clear();
                            randomSongs = null;
                        }
                        randomSongs = shuffledSongs;
                        
                        // Let the widget know that new data is available
                        Intent intent = new Intent();
                        intent.setAction(retrievedAction);
                        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                        intent.putExtra(refreshExtraKey, refreshRequested);
                        sendBroadcast(intent);
                        
                        // stopSelf(startId) stops the service only if no newer start has arrived.
                        // startId is the field, which each onStartCommand updates.
                        stopSelf(RemoteWidgetServiceRandomSlideShow.this.startId);
                    }

                }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

            }
        });
       

        return super.onStartCommand(intent, flags, startId); 
    }    
}
