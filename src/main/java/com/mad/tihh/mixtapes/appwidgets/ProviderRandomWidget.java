/*
 * Runs the random-mixtapes home-screen widget: it builds the list layout, wires the refresh button
 * and item clicks, and trades broadcasts with RemoteWidgetServiceRandom. onUpdate starts that
 * service for each widget with the refresh flag false. When the service's retrieved-data broadcast
 * comes back, onReceive either pushes the full layout to one widget or, if the echoed flag is
 * true, tells every instance to reload its list. A refresh-button press clears the shared cached
 * list, reloads the lists so they show the empty view, and starts the service again with the flag
 * set.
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

public class ProviderRandomWidget extends AppWidgetProvider {

    /**
     * Copies the service's static list reference when this provider instance is built. A later
     * reassignment of RemoteWidgetServiceRandom.cachedFeeds is not seen through this field, while
     * clear() here still empties whatever list it points to.
     */
    private ArrayList<MusicPlayerFeed> cachedFeeds = RemoteWidgetServiceRandom.cachedFeeds;

    Class<?> tracklistActivityClass = TracklistActivity.class;
    Class<?> remoteViewsServiceClass = ServiceRandomWidget.class;
    Class<?> refreshServiceClass = RemoteWidgetServiceRandom.class;

    /**
     * The refresh button's broadcast carries this action, and onReceive matches it.
     * refreshExtraKey must equal the key RemoteWidgetServiceRandom reads and echoes back.
     */
    private String refreshAction = "com.mad.tihh.services.widgets.action.START_RANDOM_MIXTAPES_REFRESH";
    private String refreshExtraKey = "random_widget_refresh";

    int listViewId = R.id.listview_widget_random;
    int refreshButtonId = R.id.random_mixtapes_refresh_button;
    int titleStripId = R.id.title_strip_random;
    int emptyViewId = R.id.empty_view;
    int layoutId = R.layout.widget_layout_list_random;

    String title = "random";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each widget id gets its own start of the service with the flag false, so the answer is a
        // full updateAppWidget rather than a list reload.
        for (int appWidgetId : appWidgetIds) {
            requestRefresh(context, appWidgetId, false);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }


    @Override
    @SuppressLint("NewApi")
    public void onReceive(final Context context, Intent intent) {
        // The base class dispatches the standard widget broadcasts, such as the update that calls
        // onUpdate, before the custom actions below are checked.
        super.onReceive(context, intent);
        try {
            if (context != null || intent != null) {
                // A missing id gives INVALID_APPWIDGET_ID, which is 0. The refresh-button
                // broadcast carries only EXTRA_APPWIDGET_IDS, so on that path this is 0 and is
                // passed on to the service.
                final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // These are all placed instances of this provider, so list reloads and a single
                // refresh press reach every one of them.
                final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context.getApplicationContext(), getClass()));
                // The layout is rebuilt on every broadcast but is only sent to the host in the
                // non-refresh retrieved-data branch.
                RemoteViews widget = new RemoteViews(context.getPackageName(), layoutId);
                //set header
                widget.setTextViewText(titleStripId, title.toUpperCase());
                //setup adapter
                if (Build.VERSION.SDK_INT >= 14) {
                    // The two-argument overload needs API 14. Older releases use the variant keyed
                    // by widget id.
                    widget.setRemoteAdapter(listViewId, createRemoteViewsIntent(context, appWidgetId, appWidgetIds));
                } else {
                    widget.setRemoteAdapter(appWidgetId, listViewId, createRemoteViewsIntent(context, appWidgetId, appWidgetIds));
                }
                if (Build.VERSION.SDK_INT >= 11) {
                    widget.setEmptyView(listViewId, emptyViewId);
                }
                //handle refresh clicks
                Intent refreshIntent = new Intent();
                refreshIntent.setAction(refreshAction);
                refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
                // The request code is the current time cut to an int, so successive builds get
                // different codes instead of matching an earlier PendingIntent.
                PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), (int) System.currentTimeMillis(), refreshIntent, 0);
                widget.setOnClickPendingIntent(refreshButtonId, refreshPendingIntent);
                //handle list item clicks
                Intent launchActivity = new Intent(context, tracklistActivityClass);
                // SINGLE_TOP with CLEAR_TOP reuses a TracklistActivity already in the task instead
                // of stacking another. NEW_TASK is needed because the start comes from outside an
                // activity.
                launchActivity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent piLaunchActivity = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), launchActivity, PendingIntent.FLAG_UPDATE_CURRENT);
                // List items supply fill-in intents that complete this template.
                // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent.
                widget.setPendingIntentTemplate(listViewId, piLaunchActivity);

                //on receive retrieved data or update request
                if (intent.getAction().equals("com.mad.tihh.mixtapes.random.RETRIEVED_DATA")) {
                    // The flag is the one requestRefresh sent, echoed back by the service. For
                    // example, a button press gives id 0 with flag true, and the service's
                    // broadcast then takes the notify branch for all ids.
                    boolean refreshRequested = intent.getBooleanExtra(refreshExtraKey, false);
                    if (refreshRequested) {
                        // When the flag is true, every instance's list adapter reloads from the
                        // newly cached feeds, and the layout itself is not re-sent.
                        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, listViewId);
                    } else {
                        // When the flag is false, the full layout with adapter, header and click
                        // handlers goes to the single id the service echoed.
                        appWidgetManager.updateAppWidget(appWidgetId, widget);
                    }
                    try {
                        // The service also stops itself after broadcasting. Any exception from
                        // this call is ignored, so handling of the broadcast still completes.
                        context.stopService(new Intent(context, refreshServiceClass));
                    } catch (Exception e) {
                    }
                }
                if (intent.getAction().equals(refreshAction)) {
                    // Clearing the shared list before the reload lets the lists show the empty
                    // view while the new fetch runs. With no list yet, only the fetch is started.
                    if (cachedFeeds != null) {
                        cachedFeeds.clear();
                        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, listViewId);
                    }
                    requestRefresh(context, appWidgetId, true);
                }
            }
        }
        catch (Exception ex) {
            // Any failure while building views or handling an action is logged instead of being
            // thrown out of the receiver.
            ErrorLogger.log(ex);
        }
    }

    private void requestRefresh(Context context, int appWidgetId, boolean refresh) {
        // This is an explicit intent to RemoteWidgetServiceRandom, which echoes both extras in its
        // retrieved-data broadcast.
        Intent refreshIntent = new Intent(context, refreshServiceClass);
        refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        refreshIntent.putExtra(refreshExtraKey, refresh);
        context.startService(refreshIntent);
    }

    @SuppressLint("NewApi")
    private Intent createRemoteViewsIntent(Context context, int appWidgetId, int[] appWidgetIds) {
        // Builds the intent for the RemoteViewsService behind the list, passing this widget's id
        // and the ids of all instances.
        Intent remoteViewsIntent = new Intent(context, remoteViewsServiceClass);
        remoteViewsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        remoteViewsIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        return remoteViewsIntent;
    }
}
