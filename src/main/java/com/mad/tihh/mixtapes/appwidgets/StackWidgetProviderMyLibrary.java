/*
 * Wires every My Library stack widget to StackWidgetServiceMyLibrary each time the provider
 * receives a broadcast. For each widget id it sets a remote adapter whose intent carries that id,
 * plus a click template that opens TracklistActivity. The lifecycle overrides only call through,
 * so all setup happens in onReceive, and any exception there is swallowed.
 */
package com.mad.tihh.mixtapes.appwidgets;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.activities.TracklistActivity;

public class StackWidgetProviderMyLibrary extends AppWidgetProvider {
   
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }
    
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }
    
    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches to onUpdate and the other callbacks first. The rebuild below
        // then runs for every intent this provider gets, whatever its action.
        super.onReceive(context, intent);
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisAppWidgetComponentName =
                    new ComponentName(context.getApplicationContext(), getClass());
            // An empty array, with no widgets placed, makes the loop do nothing.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidgetComponentName);

            // Get the layout for the App Widget
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_my_library);

            // One RemoteViews object serves every id; each pass overwrites its adapter and
            // template before that id is updated.
            for (int i = 0; i < appWidgetIds.length; ++i) {

                // Set up the intent that starts the StackWidgetServiceMyLibrary, which will
                // provide the views for this collection.
                Intent intentService = new Intent(context, StackWidgetServiceMyLibrary.class);
                // Add the app widget ID to the intent extras.
                intentService.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
                // Intent equality ignores extras, so the id is encoded into the data URI to give
                // each widget its own factory instead of one shared by all.
                intentService.setData(Uri.parse(intentService.toUri(Intent.URI_INTENT_SCHEME)));

                // Attach the collection adapter to the stack view.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    views.setRemoteAdapter(R.id.stack_view_my_library_2x2, intentService);
                else {
                    // Before API 14 the adapter call also takes the widget id.
                    views.setRemoteAdapter(appWidgetIds[i], R.id.stack_view_my_library_2x2, intentService);
                }
                
                // Pending intent template for clicks on the collection items
                Intent intentMainActivity = new Intent(context, TracklistActivity.class);
                // CLEAR_TOP with SINGLE_TOP brings an existing TracklistActivity forward instead
                // of stacking a new one.
                intentMainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP 
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent
                // rather than keeping the old ones.
                PendingIntent mainActivityPendingIntent = PendingIntent.getActivity(context,
                        (int)System.currentTimeMillis(), intentMainActivity,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                views.setPendingIntentTemplate(R.id.stack_view_my_library_2x2, mainActivityPendingIntent);

                // Instruct the widget manager to update the widget
                appWidgetManager.updateAppWidget(appWidgetIds[i], views);
            }
        }catch(Exception e) {
            
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
