/*
 * Redraws every placed 1x1 audio widget of this provider whenever it receives a broadcast.
 * onReceive lets the base class handle the intent first. It then looks up every widget id bound to
 * this class and passes them, with the play state and an artwork value, to an
 * AudioWidget1x1UpdateTask. That task runs on AsyncTask's serial executor, so back-to-back
 * broadcasts queue their redraws instead of running them in parallel.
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

public class ProviderAudio1x1Widget extends MusicWidgetProvider {

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		// Called before anything below runs, so the inherited fields read later reflect any change
		// the base class makes while handling this intent.
		super.onReceive(context, intent);

		try {
            if (context == null && intent == null) {
                return;
            }

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context.getApplicationContext(), getClass());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            // N is the count of placed widgets and is passed to the task along with the id array;
            // it is 0 when none are placed.
            int N = appWidgetIds.length;

            // TextUtils.isEmpty is true for both null and "", so image is used only when
            // imageSmall holds no text.
            if (!TextUtils.isEmpty(this.imageSmall)) {
                new AudioWidget1x1UpdateTask(context, N, appWidgetIds, appWidgetManager,
                        isPlaying, this.imageSmall).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            } else {
                new AudioWidget1x1UpdateTask(context, N, appWidgetIds, appWidgetManager,
                        isPlaying, image).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
		} catch (Exception e) {
            // Any exception from the lookup or the task setup is logged here rather than
            // propagating out of onReceive.
            ErrorLogger.log(e);
		}

	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}
}
