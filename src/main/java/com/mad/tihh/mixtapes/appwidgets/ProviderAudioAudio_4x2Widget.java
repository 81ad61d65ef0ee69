/*
 * Redraws every placed 4x2 audio widget of this provider after the base class has handled each
 * incoming broadcast. It collects all widget ids bound to this class and starts one
 * AudioWidget4x2UpdateTask with the play state, song, artist and image. The task runs on
 * AsyncTask's serial executor, so overlapping broadcasts are drawn in order.
 */
package com.mad.tihh.mixtapes.appwidgets;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.mad.tihh.mixtapes.utils.ErrorLogger;

public class ProviderAudioAudio_4x2Widget extends MusicWidgetProvider {

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		// Must stay ahead of the task creation so the inherited fields it reads are the values
		// left after the base class handled this intent.
		super.onReceive(context, intent);

        try {
            if (context == null && intent == null) {
                return;
            }

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context.getApplicationContext(), getClass());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            int N = appWidgetIds.length;

            // Unlike the 1x1 and 4x1 providers, this one always passes image and never consults
            // imageSmall.
            new AudioWidget4x2UpdateTask(context, N, appWidgetIds, appWidgetManager, isPlaying,
                    song, artist, image).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);


        } catch (Exception e) {
            // Logged and swallowed so a failing redraw does not escape onReceive.
            ErrorLogger.log(e);
        }
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
