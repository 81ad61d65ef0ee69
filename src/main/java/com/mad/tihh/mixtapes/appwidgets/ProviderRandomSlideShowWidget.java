/*
 * Shows a slideshow of random mixtapes in a flipper view. onUpdate starts
 * RemoteWidgetServiceRandomSlideShow once per widget id. Every broadcast makes onReceive build a
 * RemoteViews whose flipper is backed by ServiceRandomSlideShowWidget, with an empty view and a
 * click template that opens TracklistActivity. That RemoteViews is pushed only when the slideshow
 * RETRIEVED_DATA broadcast arrives, and only to the widget id that broadcast names.
 */
package com.mad.tihh.mixtapes.appwidgets;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.activities.TracklistActivity;
import com.mad.tihh.mixtapes.utils.ErrorLogger;

public class ProviderRandomSlideShowWidget extends AppWidgetProvider {

	private String refreshAction;
	private String refreshExtraKey;
	Class<?> activityClass;
	/**
	 * Adapter service that supplies the flipper's views.
	 */
	Class<?> serviceClass;
	/**
	 * Fetch service started from onUpdate.
	 */
	Class<?> remoteServiceClass;
	int flipperViewId;
	int emptyViewId;
	int layoutId;

	public ProviderRandomSlideShowWidget() {
		super();
		this.refreshAction = "com.mad.tihh.services.widgets.action.START_NEW_MAJOR_MIXTAPES_REFRESH";
		this.refreshExtraKey = "major_widget_refresh";
		this.activityClass = TracklistActivity.class;
		this.serviceClass = ServiceRandomSlideShowWidget.class;
		this.remoteServiceClass = RemoteWidgetServiceRandomSlideShow.class;
		this.flipperViewId = R.id.view_flipper_slideShow_2x2;
		this.emptyViewId = R.id.empty_view;
		this.layoutId = R.layout.widget_layout_random_slideshow;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		for (int appWidgetId : appWidgetIds) {
            // One start per widget id, each carrying that id, so every placed widget gets its own
            // fetch.
            Intent serviceIntent = new Intent(context, remoteServiceClass);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            context.startService(serviceIntent);
        }

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {

		super.onReceive(context, intent);

		try {
			if (context == null && intent == null) {
				return;
			}

			// Defaults to INVALID_APPWIDGET_ID when absent; this id is the only widget updated
			// below.
			int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			ComponentName thisWidget = new ComponentName(context.getApplicationContext(), getClass());
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), this.layoutId);

			// API 14 and later bind the flipper adapter by view id; older builds also pass the
			// widget id.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				remoteViews.setRemoteAdapter(this.flipperViewId, createRemoteAdapterIntent(context, appWidgetId, appWidgetIds));
			} else {
				remoteViews.setRemoteAdapter(appWidgetId, this.flipperViewId, createRemoteAdapterIntent(context, appWidgetId, appWidgetIds));
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// The empty view is shown in place of the flipper while the adapter has no items.
				remoteViews.setEmptyView(this.flipperViewId, this.emptyViewId);
			}

			Intent actionIntent = new Intent(context, this.activityClass);
			actionIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			// The request code from the current time differs between builds at different
			// milliseconds; items need fill-in intents for this template to launch the activity.
			PendingIntent actionPendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setPendingIntentTemplate(this.flipperViewId, actionPendingIntent);

			if (intent.getAction().equals("com.mad.tihh.mixtapes.random.slideshow.RETRIEVED_DATA")) {
				// Views built for any other action are discarded; only this broadcast applies
				// them.
				appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
			}

		} catch (Exception e) {
            ErrorLogger.log(e);
		}
	}

	@SuppressLint("NewApi")
	private Intent createRemoteAdapterIntent(Context context, int appWidgetId, int[] appWidgetIds) {
		// The adapter intent carries the single id and the full id array of this provider.
		Intent serviceIntent = new Intent(context, this.serviceClass);
		serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		return serviceIntent;
	}
}
