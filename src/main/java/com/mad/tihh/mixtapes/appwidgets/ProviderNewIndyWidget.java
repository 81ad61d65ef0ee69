/*
 * Drives a scrolling list widget of new indy feeds in two phases: fetching and displaying.
 * onUpdate starts RemoteWidgetServiceNewIndy once for each widget id, and that service is expected
 * to answer with a RETRIEVED_DATA broadcast. On every broadcast onReceive builds a RemoteViews
 * with the title, a list adapter backed by ServiceNewIndyWidget, an empty view, a refresh button
 * and a row click template. On RETRIEVED_DATA it either pushes that RemoteViews or only tells the
 * list its data changed, then stops the fetching service. The refresh button broadcasts
 * refreshAction, which clears the shared feed cache, reloads the list and starts the fetch again
 * flagged as a refresh.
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
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;
import com.mad.tihh.mixtapes.utils.ErrorLogger;

import java.util.ArrayList;

public class ProviderNewIndyWidget extends AppWidgetProvider {

	/**
	 * Activity launched when a list row is tapped, through the template set on the list view.
	 */
	Class<?> activityClass;
	/**
	 * Service the list adapter binds to in order to produce row views.
	 */
	Class<?> serviceClass;
	/**
	 * Service started to fetch data and stopped once RETRIEVED_DATA arrives.
	 */
	Class<?> remoteServiceClass;
    /**
     * The list that RemoteWidgetServiceNewIndy.cachedFeeds referred to when this provider was
     * constructed; clearing it also empties what that static field holds, as long as it still
     * points to the same list.
     */
    private ArrayList<MusicPlayerFeed> cachedFeeds;
	/**
	 * Used both as the action of the refresh button broadcast and as the action onReceive matches
	 * to start a refresh.
	 */
	private String refreshAction;
	/**
	 * Name of the boolean extra that startRefresh writes and that the RETRIEVED_DATA branch reads
	 * to choose between a data-only reload and a full view update.
	 */
	private String refreshExtraKey;
	int listViewId;
	int refreshButtonId;
	int titleStripId;
	int emptyViewId;
	int layoutId;
	String title;

	public ProviderNewIndyWidget() {
		super();
		this.activityClass = TracklistActivity.class;
		this.serviceClass = ServiceNewIndyWidget.class;
		this.remoteServiceClass = RemoteWidgetServiceNewIndy.class;
        this.cachedFeeds = RemoteWidgetServiceNewIndy.cachedFeeds;
		this.refreshAction = "com.mad.tihh.services.widgets.action.START_NEW_INDY_MIXTAPES_REFRESH";
		this.refreshExtraKey = "indy_widget_refresh";
		this.listViewId = R.id.listview_widget_indy_new;
		this.refreshButtonId = R.id.indy_new_mixtapes_refresh_button;
		this.titleStripId = R.id.title_strip_indy_new;
		this.emptyViewId = R.id.empty_view;
		this.layoutId = R.layout.widget_layout_list_indy_new;
		this.title = "indy (new)";
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		for (int appWidgetId : appWidgetIds) {
			// false marks a first load rather than a button refresh, so the RETRIEVED_DATA branch
			// pushes the whole RemoteViews instead of only notifying the list.
			startRefresh(context, appWidgetId, false);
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

            // Falls back to AppWidgetManager.INVALID_APPWIDGET_ID when the extra is absent; for
            // example, the refresh button intent carries only EXTRA_APPWIDGET_IDS, so a refresh
            // arrives with the invalid id.
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			ComponentName thisWidget = new ComponentName(context.getApplicationContext(), getClass());
			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), this.layoutId);

			// Example: "indy (new)" is shown as "INDY (NEW)".
			remoteViews.setTextViewText(this.titleStripId, this.title.toUpperCase());

			// From API 14 the adapter is bound by view id alone; older builds use the variant that
			// also takes the widget id.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				remoteViews.setRemoteAdapter(this.listViewId, createRemoteAdapterIntent(context, appWidgetId, appWidgetIds));
			} else {
				remoteViews.setRemoteAdapter(appWidgetId, this.listViewId, createRemoteAdapterIntent(context, appWidgetId, appWidgetIds));
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// The empty view is displayed whenever the adapter reports no rows, for example
				// right after a refresh clears cachedFeeds.
				remoteViews.setEmptyView(this.listViewId, emptyViewId);
			}

			Intent refreshIntent = new Intent();
			refreshIntent.setAction(this.refreshAction);
			refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
			// The request code comes from the current time truncated to int, so PendingIntents
			// built at different milliseconds get different request codes.
			PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), (int) System.currentTimeMillis(), refreshIntent, 0);
			remoteViews.setOnClickPendingIntent(this.refreshButtonId, refreshPendingIntent);

			Intent actionIntent = new Intent(context, this.activityClass);
			actionIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent actionPendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Sets only a template; each row must supply a fill-in intent before a tap can launch
			// TracklistActivity.
			remoteViews.setPendingIntentTemplate(this.listViewId, actionPendingIntent);

			if (intent.getAction().equals("com.mad.tihh.mixtapes.indy.new.RETRIEVED_DATA")) {
				// true means the data came from a button refresh, so only the list contents are
				// reloaded; false pushes the full RemoteViews to the single id taken from the
				// intent.
				if (intent.getBooleanExtra(this.refreshExtraKey, false)) {
					appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, this.listViewId);
				} else {
					appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
				}
				// The data is in, so the fetching service is no longer needed
				try {
					// A failure to stop the fetch service is swallowed without logging.
					context.stopService(new Intent(context, this.remoteServiceClass));
				} catch (Exception e) {

				}
			}

			if (intent.getAction().equals(this.refreshAction)) {

                if (this.cachedFeeds != null) {
                    // Clearing before notifying makes the list drop its old rows, so the empty
                    // view shows until the new fetch reports back.
                    this.cachedFeeds.clear();
                    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, this.listViewId);
                }

				// true so the RETRIEVED_DATA reply only reloads list data and does not replace the
				// views.
				startRefresh(context, appWidgetId, true);

			}

		} catch (Exception e) {
            ErrorLogger.log(e);
		}
	}

	/**
	 * Starts the fetch service with the widget id and a flag that tells first loads apart from
	 * button refreshes.
	 */
	private void startRefresh(Context context, int appWidgetId, boolean fromRefreshButton) {
		Intent serviceIntent = new Intent(context, this.remoteServiceClass);
		serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		serviceIntent.putExtra(this.refreshExtraKey, fromRefreshButton);
		context.startService(serviceIntent);
	}

	@SuppressLint("NewApi")
	private Intent createRemoteAdapterIntent(Context context, int appWidgetId, int[] appWidgetIds) {
		// The adapter intent carries both the single id and the full id array.
		Intent serviceIntent = new Intent(context, this.serviceClass);
		serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		return serviceIntent;
	}
}
