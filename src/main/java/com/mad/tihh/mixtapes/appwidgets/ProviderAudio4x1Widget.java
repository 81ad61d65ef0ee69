/*
 * Redraws every placed 4x1 audio widget of this provider on each broadcast it receives, after the
 * base class has handled the intent. It gathers all widget ids bound to this class. It then starts
 * an AudioWidget4x1UpdateTask with the play state, song, artist and an artwork value on
 * AsyncTask's serial executor, so redraws from successive broadcasts run one at a time in arrival
 * order.
 */
package com.mad.tihh.mixtapes.appwidgets;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.mad.tihh.mixtapes.utils.ErrorLogger;

public class ProviderAudio4x1Widget extends MusicWidgetProvider {

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		// Runs first, so song, artist, isPlaying and the artwork fields are read only after the
		// base class has processed this intent.
		super.onReceive(context, intent);

        try {
            if (context == null && intent == null) {
                return;
            }

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context.getApplicationContext(), getClass());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            // Number of placed widgets of this provider; 0 when none are placed, in which case the
            // task is still created with an empty id array.
            int N = appWidgetIds.length;

            // imageSmall wins when it holds text; image is the fallback for both null and "",
            // because TextUtils.isEmpty treats them alike.
            if (!TextUtils.isEmpty(this.imageSmall)) {
                new AudioWidget4x1UpdateTask(context, N, appWidgetIds, appWidgetManager, isPlaying,
                        song, artist, this.imageSmall).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            } else {
                        new AudioWidget4x1UpdateTask(context, N, appWidgetIds, appWidgetManager, isPlaying,
                        song, artist, image).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
        } catch (Exception e) {
            // Exceptions are logged instead of being thrown out of the broadcast callback.
            ErrorLogger.log(e);
        }
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
