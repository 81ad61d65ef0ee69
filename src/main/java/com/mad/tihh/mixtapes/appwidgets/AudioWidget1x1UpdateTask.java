/*
 * Builds and pushes the 1x1 audio widget for each id on a background thread, with a play/pause
 * toggle broadcast and an icon that matches the playing flag. After the loop, onPostExecute hands
 * the last built RemoteViews to Picasso, which loads the album art from a URL or a local file and
 * applies it to every id at once. The views and currentWidgetId fields carry state from the loop
 * to the main-thread callbacks.
 */
package com.mad.tihh.mixtapes.appwidgets;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.utils.ErrorLogger;

import java.io.File;

public final class AudioWidget1x1UpdateTask extends AsyncTask<Boolean, Integer, Boolean> {

    /**
     * Rebuilt on each loop pass. It stays null when widgetCount is 0, which makes onPostExecute
     * skip the album art.
     */
    private RemoteViews views;

    private AppWidgetManager widgetManager;
    private int[] widgetIds;
    private Context context;
    private App app;
    private int currentWidgetId;
    private int widgetCount;
    private String albumArtPath;
    private boolean playing;

    @SuppressLint("NewApi")
    @Override
    protected Boolean doInBackground(Boolean... __) {

        return updateWidgets();
    }

    /**
     * Runs on the main thread after doInBackground, and is skipped when the task was cancelled.
     * Picasso's into(views, viewId, ids) updates all widgetIds once the image is loaded. RGB_565
     * uses two bytes per pixel instead of four, so a 200x200 image needs 80,000 bytes rather than
     * 160,000. The height resource is used for both sides.
     */
    protected void onPostExecute(Boolean __) {
        super.onPostExecute(__);
        try {
            if (app == null || albumArtPath == null || TextUtils.isEmpty(albumArtPath))
                return;
            try {
                // Any path starting with "http" is loaded as a URL; anything else is treated as a
                // local file and skipped if the file does not exist.
                if (albumArtPath.startsWith("http")) {
                        if(widgetIds != null && views != null)
                            App.getPicasso()
                                    .load(albumArtPath)
                                    .config(Bitmap.Config.RGB_565)
                                    .resizeDimen(R.dimen.widget_audio_1x1_image_height,
                                            R.dimen.widget_audio_1x1_image_height).skipMemoryCache()
                                    .into(views, R.id.album_art_audio_widget_1x1, widgetIds);
                }
                else {
                    if(widgetIds != null && views != null && new File(albumArtPath).exists())
                        App.getPicasso().load(new File(albumArtPath))
                        .config(Bitmap.Config.RGB_565)
                        .resizeDimen(R.dimen.widget_audio_1x1_image_height, R.dimen.widget_audio_1x1_image_height)
                        .skipMemoryCache().into(views, R.id.album_art_audio_widget_1x1, widgetIds);
                }
            } catch (OutOfMemoryError e) {
                // OutOfMemoryError is not an Exception, so it needs its own catch to be logged
                // instead of crashing the app.
                ErrorLogger.log(e);
            }
            catch (Exception e) {
                ErrorLogger.log(e);
            }
            
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Progress value 0 re-sends the current views to currentWidgetId; other values are ignored.
     */
    @Override
    public void onProgressUpdate(Integer... values) {

        super.onProgressUpdate(values);
        switch (values[0]) {
            case 0:
                try {
                    widgetManager.updateAppWidget(currentWidgetId, views);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * widgetCount must not exceed widgetIds.length, because the loop reads widgetIds up to index
     * widgetCount - 1.
     */
    public AudioWidget1x1UpdateTask(Context context, int widgetCount, int[] widgetIds,
            AppWidgetManager widgetManager, boolean playing, String albumArtPath) {
        super();
        this.context = context;
        app = (App) this.context.getApplicationContext();
        this.widgetIds = widgetIds;
        this.widgetManager = widgetManager;
        this.widgetCount = widgetCount;
        this.albumArtPath = albumArtPath;
        this.playing = playing;
    }

    @SuppressLint("NewApi")
    private Boolean updateWidgets() {
        // cancel(true) sets the flag tested below, so the loop is skipped and onCancelled runs in
        // place of onPostExecute.
        if (app == null)
            cancel(true);
        if (!isCancelled()) {
            for (int widgetId = 0; widgetId < widgetCount; widgetId++) {
                currentWidgetId = widgetIds[widgetId];
                Intent intent2 = new Intent();
                intent2.setAction("com.mad.tihh.mixtapes.services.PlayerService.action.STICKY_TOGGLE");
                // Flags 0 reuse an existing PendingIntent with the same action and request code as
                // it is.
                PendingIntent playButtonPendingIntent = PendingIntent.getBroadcast(context
                        .getApplicationContext(), (int)System.currentTimeMillis(), intent2,
                        0);
                
                // updateAppWidget with a fresh RemoteViews replaces the whole layout, so the click
                // handler and icon are set again for each id.
                views = new RemoteViews(context.getPackageName(),
                        R.layout.widget_layout_audio_1x1);
                views.setOnClickPendingIntent(R.id.widget_play_audio_widget_1x1,
                        playButtonPendingIntent);
                
                try {
                    if(playing)
                        views.setImageViewResource(R.id.widget_play_audio_widget_1x1, R.drawable.ic_action_playback_pause_with_shadow);
                    else
                        views.setImageViewResource(R.id.widget_play_audio_widget_1x1, R.drawable.ic_action_playback_play_with_shadow);
                }catch(Exception e) {}
                
                
                try {
                    widgetManager.updateAppWidget(currentWidgetId, views);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        return true;
    }
}
