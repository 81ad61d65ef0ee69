/*
 * Runs a 1x1 widget that switches the dynamic wallpaper preference on and off. Tapping it
 * broadcasts AUTO_SET_WALLPAPER; onReceive catches that, flips the preference and applies a
 * wallpaper when switching on. Deleting a widget turns the preference off. After each broadcast it
 * receives, every instance is redrawn from the stored preference, so the icon and label show the
 * current state.
 */
package com.mad.tihh.mixtapes.appwidgets;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.RemoteViews;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.utils.ErrorLogger;
import com.mad.tihh.mixtapes.services.MusicServiceController;

public class ProviderSetWallpaper1x1Widget extends AppWidgetProvider {

    /**
     * Application object cached on the first onUpdate or onReceive; drawing reads getFontBitmap
     * and resources from it.
     */
    App app;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        if(app == null)
            app = (App) context.getApplicationContext();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if(context != null || intent != null){
            try {
                if(app == null)
                    app = (App) context.getApplicationContext();

                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                ComponentName widgetComponent = new ComponentName(context.getApplicationContext(), getClass());
                int[] widgetIds = appWidgetManager.getAppWidgetIds(widgetComponent);

                if(intent.getAction().equals("com.mad.tihh.services.PlayerService.action.AUTO_SET_WALLPAPER"))
                    toggleWallpaperSetting(context);

                // Deleting any one instance turns the preference off, even when other instances
                // remain.
                if(intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_DELETED))
                    App.setSharedPrefsKeyDynamicWallpaper(false);

                // The redraw comes after the toggle, so the new state is the one drawn.
                updateWallpaperWidgets(context, appWidgetManager, widgetIds.length, widgetIds);

            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    @SuppressLint("NewApi")
    private void updateWallpaperWidgets(Context context, AppWidgetManager appWidgetManager, int widgetsCount, int[] widgetIds) {
        for(int i=0; i<widgetsCount; i++) {
            Intent autoSetWallpaper = new Intent();
            autoSetWallpaper.setAction("com.mad.tihh.services.PlayerService.action.AUTO_SET_WALLPAPER");
            // Request code 0 and no extras make every instance share one PendingIntent, and a tap
            // on any of them toggles the single global preference.
            PendingIntent autoSetWallpaperPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, autoSetWallpaper, 0);
            RemoteViews wallpaperRemoteviews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_set_wallpaper_1x1);
            wallpaperRemoteviews.setOnClickPendingIntent(R.id.widget_set_wallpaper, autoSetWallpaperPendingIntent);

            // The label text is drawn into a bitmap with digital.ttf at the large text size from
            // resources and set on an image view: red for off, white for on.
            if(!App.getSharedPrefsKeyDynamicWallpaper()){
                wallpaperRemoteviews.setImageViewResource(R.id.widget_set_wallpaper, R.drawable.ic_action_picture_red);
                wallpaperRemoteviews.setImageViewBitmap(R.id.widget_set_wallpaper_on_off_text, app.getFontBitmap("digital.ttf", app.getResources().getString(R.string._switch_off), Color.RED, app.getResources().getInteger(R.integer.TextAppearance_Large_as_int)));
            }else{
                wallpaperRemoteviews.setImageViewResource(R.id.widget_set_wallpaper, R.drawable.ic_action_picture);
                wallpaperRemoteviews.setImageViewBitmap(R.id.widget_set_wallpaper_on_off_text, app.getFontBitmap("digital.ttf", app.getResources().getString(R.string._switch_on), Color.WHITE, app.getResources().getInteger(R.integer.TextAppearance_Large_as_int)));
            }

            appWidgetManager.updateAppWidget(widgetIds[i], wallpaperRemoteviews);
        }
    }

    private void toggleWallpaperSetting(Context context) {
        // Example: a stored true gives changeToOn false, so no wallpaper is applied and false is
        // stored; a stored false applies a wallpaper first and then stores true.
        boolean isOn = App.getSharedPrefsKeyDynamicWallpaper();
        boolean changeToOn = !isOn;

        if(changeToOn)
            MusicServiceController.applyWallpaper();

        App.setSharedPrefsKeyDynamicWallpaper(changeToOn);
    }
}
