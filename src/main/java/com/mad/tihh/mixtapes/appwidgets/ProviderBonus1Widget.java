/*
 * Drives the bonus 1 list widget through a round trip with RemoteWidgetServiceBonus1. onUpdate
 * starts that service once per widget id with the refresh flag false. The service answers with a
 * RETRIEVED_DATA broadcast, on which onReceive either pushes freshly built views or, when the flag
 * is true, only tells the list its data changed, and then stops the service. The refresh button
 * broadcasts refreshAction, which marks the list changed and restarts the service with the flag
 * true. Built views bind the list to ServiceBonus1Widget and open DetailsActivity when an item is
 * tapped.
 */
package com.mad.tihh.mixtapes.appwidgets;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.utils.ErrorReporter;
import com.mad.tihh.mixtapes.musicplayer.DetailsActivity;

public class ProviderBonus1Widget extends AppWidgetProvider {

    private String refreshAction = "com.mad.tihh.services.widgets.action.START_BONUS1_MIXTAPES_REFRESH";
    /**
     * Extra key for the refresh flag; it must equal the key RemoteWidgetServiceBonus1 reads and
     * echoes back, or every reply reads as false and gets a full views update.
     */
    private String refreshExtra = "bonus1_widget_refresh";
    Class<?> activityClass = DetailsActivity.class;
    Class<?> serviceClass = ServiceBonus1Widget.class;
    Class<?> remoteServiceClass = RemoteWidgetServiceBonus1.class;
    int listViewId = R.id.listview_widget_bonus1;
    int refreshButtonId = R.id.bonus1_mixtapes_refresh_button;
    int titleStripId = R.id.title_strip_bonus1;
    int emptyViewId = R.id.empty_view;
    int layoutId = R.layout.widget_layout_list_bonus1;
    String title = "bonus 1";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id gets its own service start; the service drops tasks still queued when a new
        // start arrives, so quick starts for several ids may collapse into fewer fetches.
        updateWidgets(context, appWidgetIds.length, appWidgetIds);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    private void updateWidgets(Context context, int widgetsCount, int[] widgetIds) {
        for(int i=0; i<widgetsCount; i++) {
            startRefreshService(context, widgetIds[i], false);
        }
    }

    @SuppressLint("NewApi")
    private RemoteViews buildViews(Context context, int widgetId, int[] widgetIds) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), layoutId);
        rv.setTextViewText(titleStripId, title.toUpperCase());

        // API 14 and up use the intent-only setRemoteAdapter; older versions use the form that
        // also takes the widget id.
        if(android.os.Build.VERSION.SDK_INT >= 14) {
            rv.setRemoteAdapter(listViewId, createRemoteAdapterIntent(context, widgetId, widgetIds));
        }else{
            rv.setRemoteAdapter(widgetId, listViewId, createRemoteAdapterIntent(context, widgetId, widgetIds));
        }
        // The empty view is shown in place of the list while its adapter has no items, and is only
        // set on API 11 and up.
        if(android.os.Build.VERSION.SDK_INT >= 11) {
            rv.setEmptyView(listViewId, emptyViewId);
        }

        setRefreshClickIntent(context, rv, widgetIds);
        setItemClickTemplate(context, rv);

        return rv;
    }

    @Override
    @SuppressLint("NewApi")
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        try {
            if(context != null || intent != null) {
                // The refresh-button intent carries only EXTRA_APPWIDGET_IDS, so for that action
                // appWidgetId falls back to 0.
                int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                ComponentName widgetComponent = new ComponentName(context.getApplicationContext(), getClass());
                int[] widgetIds = appWidgetManager.getAppWidgetIds(widgetComponent);
                // Views are built for every broadcast this provider receives, including ones that
                // match neither action below.
                RemoteViews views = buildViews(context, appWidgetId, widgetIds);

                if (intent.getAction().equals("com.mad.tihh.mixtapes.bonus1.RETRIEVED_DATA")) {
                    // A refresh only reloads the rows through the adapter; a first load replaces
                    // the whole widget layout, which is what binds the adapter and click intents.
                    if (intent.getBooleanExtra(refreshExtra, false))
                        appWidgetManager.notifyAppWidgetViewDataChanged(widgetIds, listViewId);
                    else
                        appWidgetManager.updateAppWidget(appWidgetId, views);

                    try {
                        context.stopService(new Intent(context, remoteServiceClass));
                    } catch (Exception e) {
                    }
                }

                if (intent.getAction().equals(refreshAction)) {
                    // The list is marked changed at once, and again when the service's reply
                    // arrives with the flag set to true.
                    appWidgetManager.notifyAppWidgetViewDataChanged(widgetIds, listViewId);
                    startRefreshService(context, appWidgetId, true);
                }
            }
        }catch(Exception e) {
            ErrorReporter.report(e);
        }
    }

    private void startRefreshService(Context context, int widgetId, boolean refresh) {
        Intent intent = new Intent(context, remoteServiceClass);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.putExtra(refreshExtra, refresh);
        context.startService(intent);
    }

    @SuppressLint("NewApi")
    private Intent createRemoteAdapterIntent(Context context, int widgetId, int[] widgetIds) {
        // The adapter intent carries this widget id and all ids to ServiceBonus1Widget, which
        // hands it to its list factory.
        Intent cleanupIntent = new Intent(context, serviceClass);
        cleanupIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        cleanupIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        return cleanupIntent;
    }

    private void setRefreshClickIntent(Context context, RemoteViews rv, int[] widgetIds) {
        Intent refreshIntent = new Intent();
        refreshIntent.setAction(refreshAction);
        refreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        // Using the current time as request code gives each build its own PendingIntent instead of
        // reusing an earlier one; the cast truncates the milliseconds to an int.
        PendingIntent refreshPending = PendingIntent.getBroadcast(context.getApplicationContext(), (int) System.currentTimeMillis(), refreshIntent, 0);

        rv.setOnClickPendingIntent(refreshButtonId, refreshPending);
    }

    @SuppressLint("NewApi")
    private void setItemClickTemplate(Context context, RemoteViews rv) {
        Intent feedActivityTemplate = new Intent(context, activityClass);
        feedActivityTemplate.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP // If the activity is already on top, it gets the new intent
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Rows in a widget list can't carry their own PendingIntents, so this template is shared
        // and each row's fill-in intent is merged into it on tap; FLAG_UPDATE_CURRENT replaces the
        // extras of a matching existing PendingIntent.
        PendingIntent activityPendingIntentTemplate = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), feedActivityTemplate, PendingIntent.FLAG_UPDATE_CURRENT);

        rv.setPendingIntentTemplate(listViewId, activityPendingIntentTemplate);
    }
}
