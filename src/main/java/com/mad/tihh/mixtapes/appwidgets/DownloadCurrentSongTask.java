package com.mad.tihh.mixtapes.appwidgets;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.services.PlaybackController;
import com.mad.tihh.mixtapes.utils.ErrorLogger;

/**
 * Builds the 1x1 "download current song" widget views off the main thread, then loads album art
 * into them once done. Views and IDs are kept in fields so onPostExecute and onProgressUpdate can
 * reuse them.
 */
public final class DownloadCurrentSongTask extends AsyncTask<Boolean, Integer, Boolean> {

    private Context context;
    private App app;
    private String imageUrl;

    /**
     * Number of widgets to push updates to
     */
    private int widgetCount;

    /**
     * Array of widget IDs
     */
    private int[] appWidgetIds;

    /**
     * The ID of the widget to receive the update
     */
    private int appWidgetId;

    /**
     * The views that will be used to update the widgets
     */
    private RemoteViews views;

    /**
     * The manager responsible for widget updates
     */
    private AppWidgetManager appWidgetManager;

    /**
     * Constructor
     *
     * @param context          The context
     * @param widgetCount      The number of widgets to update
     * @param appWidgetIds     An array of widget IDs
     * @param appWidgetManager The app widget manager
     * @param imageUrl         The album art to show
     */
    public DownloadCurrentSongTask(Context context, int widgetCount, int[] appWidgetIds, AppWidgetManager appWidgetManager, String imageUrl)
    {
        super();
        this.context = context;
        this.app = (App) this.context.getApplicationContext();
        this.appWidgetIds = appWidgetIds;
        this.appWidgetManager = appWidgetManager;
        this.widgetCount = widgetCount;
        this.imageUrl = imageUrl;
    }

    @SuppressLint("NewApi")
    @Override
    protected final Boolean doInBackground(Boolean... values)
    {
        return updateWidgets();
    }

    @Override
    protected final void onPostExecute(Boolean result)
    {
        super.onPostExecute(result);

        try {

            // Art is loaded only when the playback controller reports an album id of "network" or
            // "local", compared ignoring case. Any other id, or a missing App, leaves the widget
            // without art.
            if (app == null || PlaybackController.getAlbumId() == null) return;

            if (PlaybackController.getAlbumId().equalsIgnoreCase("network")) {

                if (appWidgetIds != null && views != null && imageUrl != null) {

                    // RGB_565 uses 2 bytes per pixel instead of 4. The image is sized to a square
                    // of the 1x1 image height and pushed to every ID in appWidgetIds.
                    App.getPicasso().load(imageUrl)
                            .config(Bitmap.Config.RGB_565)
                            .skipMemoryCache()
                            .resizeDimen(R.dimen.widget_audio_1x1_image_height, R.dimen.widget_audio_1x1_image_height)
                            .into(views, R.id.album_art_download_current_song_1x1, appWidgetIds);
                }
            }
            else if (PlaybackController.getAlbumId().equalsIgnoreCase("local")) {

                if (appWidgetIds != null && views != null && imageUrl != null) {

                    App.getPicasso().load(imageUrl)
                            .config(Bitmap.Config.RGB_565)
                            .skipMemoryCache()
                            .resizeDimen(R.dimen.widget_audio_1x1_image_height, R.dimen.widget_audio_1x1_image_height)
                            .into(views, R.id.album_art_download_current_song_1x1, appWidgetIds);
                }
            }
        }
        catch (OutOfMemoryError e) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to be
            // logged.
            ErrorLogger.log(e);
        }
        catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public final void onProgressUpdate(Integer... progress)
    {
        super.onProgressUpdate(progress);

        // Only progress value 0 pushes an update, and it sends whatever views and appWidgetId were
        // last set by the loop. Other values are ignored.
        switch (progress[0])
        {
            case 0:

                try {
                    appWidgetManager.updateAppWidget(appWidgetId, views);
                }
                catch (Exception ignore) { }
            break;
        }
    }

    @SuppressLint("NewApi")
    private Boolean updateWidgets()
    {
        // With no App the task cancels itself, so the loop is skipped but true is still returned.
        if(app == null){
            cancel(true);
        }

        if(!isCancelled()){
            // The loop is bounded by widgetCount, not appWidgetIds.length, so widgetCount must not
            // exceed the array length.
            for (int i = 0; i < widgetCount; i++) {
                // Store the ID of the current widget in the appWidgetId
                appWidgetId = appWidgetIds[i];

                // Broadcast asking the player service to download the song now playing
                Intent activityIntent = new Intent();
                activityIntent.setAction("com.mad.tihh.mixtapes.services.PlayerService.action.DOWNLOAD_NOW_PLAYING");
                // The request code comes from the current time cast to int, so calls made in
                // different milliseconds get separate PendingIntents instead of matching an
                // earlier one.
                PendingIntent widget0Intent = PendingIntent.getBroadcast(context.getApplicationContext(), (int) System.currentTimeMillis(), activityIntent, 0);

                // Instantiate a new instance of RemoteViews
                views = new RemoteViews(context.getPackageName(),R.layout.widget_layout_download_current_song_1x1);

                // Send the download broadcast when the widget is clicked
                views.setOnClickPendingIntent(R.id.widget_download_current_song_1x1, widget0Intent);

                // Update view
                try {
                    // After the loop, views holds only the last widget's RemoteViews, and
                    // onPostExecute loads art into that object.
                    appWidgetManager.updateAppWidget(appWidgetId, views);

                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        return true;
    }
}
