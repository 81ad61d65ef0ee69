/*
 * Runs the download-current-song widget refresh after each broadcast the base class has handled.
 * It reads all widget ids bound to this provider class. It passes them with imageSmall to a
 * DownloadCurrentSongTask, queued on AsyncTask's serial executor so consecutive broadcasts are
 * processed one after another.
 */
package com.mad.tihh.mixtapes.appwidgets;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.mad.tihh.mixtapes.utils.ErrorLogger;

public class ProviderDownloadCurrentSong1x1Widget extends MusicWidgetProvider {

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		// Runs before the ids are read, so imageSmall is taken after the base class has processed
		// this intent.
		super.onReceive(context, intent);

		try {

            if (context == null && intent == null) {
                return;
            }

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context.getApplicationContext(), getClass());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            int N = appWidgetIds.length;

            // Only imageSmall is handed over; there is no fallback to image here, so an empty
            // imageSmall reaches the task unchanged.
            DownloadCurrentSongTask downloadCurrentSongTask = new DownloadCurrentSongTask(context, N, appWidgetIds, appWidgetManager, this.imageSmall);
            downloadCurrentSongTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		} catch (Exception e) {
            // Exceptions from the lookup or task start are logged rather than thrown.
            ErrorLogger.log(e);
		}

	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
