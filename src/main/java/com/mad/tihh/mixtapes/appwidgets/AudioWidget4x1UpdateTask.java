/*
 * Fills every 4x1 audio widget instance on a background thread and pushes each through
 * AppWidgetManager. Each one gets play/pause, previous and next broadcast buttons, an album-art
 * tap broadcast, the title and artist text, and a play or pause icon. onPostExecute then loads the
 * album art with Picasso, from a URL or from a local file that exists, into the last built
 * RemoteViews and applies it to all widget ids together. Shared fields pass the loop's last views
 * and widget id on to the main-thread callbacks.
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

public final class AudioWidget4x1UpdateTask extends AsyncTask<Boolean, Integer, Boolean> {

    /**
     * Holds the RemoteViews of the last loop pass. It is null if widgetCount is 0, in which case
     * no album art is loaded.
     */
    private RemoteViews views;
    private AppWidgetManager widgetManager;
    /**
     * Overwritten on each pass; only the latest value is kept.
     */
    private PendingIntent albumClickIntent;
    private int[] widgetIds;
    private Context context;
    private App app;
    private int currentWidgetId;
    private int widgetCount;
    private String title;
    private String artist;
    private String albumArtPath;
    private boolean playing;

    @SuppressLint("NewApi")
    @Override
    protected Boolean doInBackground(Boolean... __) {

        return updateWidgets();
    }

    /**
     * Runs on the main thread after the loop, and not at all if the task was cancelled. Width and
     * height come from separate dimension resources, and RGB_565 halves bitmap memory compared
     * with ARGB_8888.
     */
    protected void onPostExecute(Boolean __) {
        super.onPostExecute(__);
        try {
            // TextUtils.isEmpty covers both null and "", so either leaves the art unloaded.
            if (app == null || TextUtils.isEmpty(albumArtPath))
                return;
            try {
                // A path starting with "http" is fetched as a URL; otherwise it is a local file and
                // is skipped if absent.
                if (albumArtPath.startsWith("http")) {
                        if(widgetIds != null && views != null)
                            App.getPicasso()
                                    .load(albumArtPath)
                                    .config(Bitmap.Config.RGB_565)
                                    .resizeDimen(R.dimen.widget_audio_4x1_image_width, R.dimen.widget_audio_4x1_image_height)
                                    .skipMemoryCache()
                                    .into(views, R.id.album_art_audio_widget_4x1, widgetIds);
                }
                else {
                    if(widgetIds != null && views != null && new File(albumArtPath).exists())
                        App.getPicasso().load(new File(albumArtPath))
                        .config(Bitmap.Config.RGB_565)
                        .resizeDimen(R.dimen.widget_audio_4x1_image_width, R.dimen.widget_audio_4x1_image_height)
                        .skipMemoryCache().into(views, R.id.album_art_audio_widget_4x1, widgetIds);
                }
            } catch (OutOfMemoryError e) {
                // Errors from decoding a large image are logged rather than left to crash the
                // process.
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
     * Only progress value 0 has an effect: it pushes views to currentWidgetId again.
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
     * A null or empty title or artist is allowed and leaves the layout's text views as inflated.
     * widgetCount must be at most widgetIds.length.
     */
    public AudioWidget4x1UpdateTask(Context context, int widgetCount, int[] widgetIds,
            AppWidgetManager widgetManager, boolean playing, String title, String artist,
            String albumArtPath) {
        super();
        this.context = context;
        app = (App) this.context.getApplicationContext();
        this.widgetIds = widgetIds;
        this.widgetManager = widgetManager;
        this.widgetCount = widgetCount;
        this.title = title;
        this.artist = artist;
        this.albumArtPath = albumArtPath;
        this.playing = playing;
    }

    @SuppressLint("NewApi")
    private Boolean updateWidgets() {
        // A null application cancels the task, so the loop below never runs and onPostExecute is
        // skipped.
        if (app == null)
            cancel(true);
        if (!isCancelled()) {
            for (int widgetId = 0; widgetId < widgetCount; widgetId++) {
                currentWidgetId = widgetIds[widgetId];

                Intent playIntent = new Intent();
                playIntent.setAction("com.mad.tihh.mixtapes.services.PlayerService.action.STICKY_TOGGLE");
                // All four broadcasts here take the current time as request code, often within the
                // same millisecond. Their actions differ, though, so each yields its own
                // PendingIntent.
                PendingIntent playButtonPendingIntent = PendingIntent.getBroadcast(context
                        .getApplicationContext(), (int)System.currentTimeMillis(), playIntent,
                        0);
                
                Intent next = new Intent();
                next.setAction("com.mad.tihh.mixtapes.services.PlayerService.action.NEXT");
                PendingIntent nextTrackBtnPendingIntent = PendingIntent.getBroadcast(context
                        .getApplicationContext(), (int)System.currentTimeMillis(), next,
                        0);

                Intent intentPrevious = new Intent();
                intentPrevious.setAction("com.mad.tihh.mixtapes.services.PlayerService.action.PREVIOUS");
                PendingIntent prevTrackBtnPendingIntent = PendingIntent.getBroadcast(context
                        .getApplicationContext(),(int)System.currentTimeMillis(), intentPrevious,
                        0);
                
                // A new RemoteViews is made per id, since updateAppWidget replaces the full layout
                // and every click target must be set again.
                views = new RemoteViews(context.getPackageName(),
                        R.layout.widget_layout_audio_4x1);
                views.setOnClickPendingIntent(R.id.widget_play_audio_widget_4x1,
                        playButtonPendingIntent);
                views.setOnClickPendingIntent(R.id.widget_previous_track_audio_widget_4x1,
                        prevTrackBtnPendingIntent);
                views.setOnClickPendingIntent(R.id.widget_next_track_audio_widget_4x1,
                        nextTrackBtnPendingIntent);

                // Album image open app
                Intent intentAlbum = new Intent();
                intentAlbum.setAction("com.mad.ACTION_OPEN_NOW_PLAYING");
                // Tapping the album art sends this broadcast; its action string is outside the
                // PlayerService namespace used by the buttons.
                albumClickIntent = PendingIntent.getBroadcast(context
                        .getApplicationContext(), (int)System.currentTimeMillis(), intentAlbum,
                        0);

                views.setOnClickPendingIntent(R.id.album_art_audio_widget_4x1,
                        albumClickIntent);

                // Empty values are skipped so the text views keep their layout defaults.
                if (!TextUtils.isEmpty(title))
                    views.setTextViewText(R.id.widget_song_title_text_audio_widget_4x1, title);
                if (!TextUtils.isEmpty(artist))
                    views.setTextViewText(R.id.widget_artist_text_audio_widget_4x1, artist);
                
                // Exceptions from setting the icon are dropped, and the update below still runs.
                try {
                    if(playing)
                        views.setImageViewResource(R.id.widget_play_audio_widget_4x1, R.drawable.ic_action_playback_pause_small);
                    else
                        views.setImageViewResource(R.id.widget_play_audio_widget_4x1, R.drawable.ic_action_playback_play_small);
                }catch(Exception e) {
                    
                }
                
                try {
                    // A failure for one id is swallowed silently and the loop moves on.
                    widgetManager.updateAppWidget(currentWidgetId, views);
                } catch (Exception e) {
                }

            }
        }
        return true;
    }

}
