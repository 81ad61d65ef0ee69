/*
 * Implements a one-tap random mixtape picker shown as a dice widget. Tapping the dice broadcasts
 * RANDOM_WIDGET_DICE_ROLL, and onReceive swaps the dice for a rolling image and starts
 * RemoteWidgetServiceRandomDice. When that service's RETRIEVED_DATA broadcast arrives, onReceive
 * shows the dice again, picks one entry at random from RemoteWidgetServiceRandomDice.cachedFeeds
 * and opens TracklistActivity with that feed's details. Before either branch, every broadcast
 * rebinds the dice click on each placed widget through setupRollButtons.
 */
package com.mad.tihh.mixtapes.appwidgets;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.activities.TracklistActivity;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;
import com.mad.tihh.mixtapes.utils.ErrorLogger;
import com.mad.tihh.mixtapes.utils.RandomUtils;

import java.util.ArrayList;

public class ProviderRandomDiceWidget extends AppWidgetProvider {

    /**
     * Assigned from the application context in onUpdate.
     */
    App app;
	Class<?> activityClass;
	Class<?> serviceClass;
    /**
     * Captured from RemoteWidgetServiceRandomDice.cachedFeeds at construction; the RETRIEVED_DATA
     * branch reads the static field directly instead.
     */
    private ArrayList<MusicPlayerFeed> cachedFeeds;
	int diceViewId;
	int rollingDiceViewId;
	int layoutId;

	public ProviderRandomDiceWidget() {
		super();
		this.activityClass = TracklistActivity.class;
		this.serviceClass = RemoteWidgetServiceRandomDice.class;
        this.cachedFeeds = RemoteWidgetServiceRandomDice.cachedFeeds;
		this.diceViewId = R.id.dice;
		this.rollingDiceViewId = R.id.rolling_dice;
		this.layoutId = R.layout.widget_layout_random_dice_roll_1x1;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        app = (App) context.getApplicationContext();
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {

		super.onReceive(context, intent);

		try {
			// Both context and intent must be non-null before anything runs.
			if (context != null && intent != null) {

                int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                ComponentName thisWidget = new ComponentName(context.getApplicationContext(), getClass());
                int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

                RemoteViews remoteViews = new RemoteViews(context.getPackageName(), this.layoutId);

                // Runs for every broadcast, whatever the action, so the dice click is bound again
                // on every placed widget each time.
                this.setupRollButtons(context, appWidgetManager, appWidgetIds.length, appWidgetIds);

                if (intent.getAction().equals("com.mad.tihh.mixtapes.random.dice.RETRIEVED_DATA")) {

                    remoteViews.setViewVisibility(this.diceViewId, View.VISIBLE);
                    // Reverses the roll state: the dice becomes VISIBLE again and the rolling
                    // image becomes INVISIBLE.
                    remoteViews.setViewVisibility(this.rollingDiceViewId, View.INVISIBLE);
                    // Passing every placed widget id updates each dice widget, not just one id,
                    // and keeps its bound click.
                    appWidgetManager.partiallyUpdateAppWidget(appWidgetIds, remoteViews);

                    ArrayList<MusicPlayerFeed> randomFeeds = RemoteWidgetServiceRandomDice.cachedFeeds;
                    MusicPlayerFeed feed = null;

                    if (randomFeeds != null && randomFeeds.size() > 0) {
                        // Bounds are 0 and size - 1; for example, with 5 cached feeds it is called
                        // with 0 and 4.
                        int randomInt = RandomUtils.randomInt(0, randomFeeds.size() - 1);
                        feed = randomFeeds.get(randomInt);
                    }

                    // If the cache is null or empty, nothing is launched; the dice has already
                    // been restored above.
                    if (feed == null) {
                        return;
                    }
                    Intent actionIntent = new Intent(context, this.activityClass);
                    actionIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (feed.hasTracks()) {
                        // The track list extra is added only when the feed reports tracks;
                        // otherwise the key is absent.
                        actionIntent.putParcelableArrayListExtra("has_tracks", feed.getTrackListing());
                    }
                    actionIntent.putExtra("album_art", feed.getImage());
                    actionIntent.putExtra("album_title", feed.getTitle());
                    // Falls back to the DJ name when the artist is null or "".
                    if (!TextUtils.isEmpty(feed.getArtist())) {
                        actionIntent.putExtra("album_artist", feed.getArtist());
                    } else {
                        actionIntent.putExtra("album_artist", feed.getDj());
                    }

                    // The same value, 10000, is sent for every pick.
                    actionIntent.putExtra("audio_id", 10000);
                    actionIntent.putExtra("link", feed.getShareLink());

                    // FLAG_ACTIVITY_NEW_TASK, set above, is required to start an activity from a
                    // receiver context.
                    context.startActivity(actionIntent);

                }

                if (intent.getAction().equals("com.mad.tihh.services.widgets.action.RANDOM_WIDGET_DICE_ROLL")) {

                    remoteViews.setViewVisibility(this.rollingDiceViewId, View.VISIBLE);
                    // The dice becomes GONE while rolling, not INVISIBLE, so it takes no layout
                    // space until data returns.
                    remoteViews.setViewVisibility(this.diceViewId, View.GONE);
                    // Updating by ComponentName applies this layout to every widget of this
                    // provider, not to one id.
                    appWidgetManager.updateAppWidget(thisWidget, remoteViews);

                    Intent serviceIntent = new Intent(context, this.serviceClass);
                    // The roll broadcast built in setupRollButtons carries no extras, so
                    // appWidgetId is INVALID_APPWIDGET_ID here.
                    serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    context.startService(serviceIntent);
                }
            }

		} catch (Exception e) {
            ErrorLogger.log(e);
		}
	}

	/**
	 * Attaches the dice-roll broadcast to the dice view of each widget.
	 * 
	 * @param context
	 *            Context used to build the intents and views.
	 * @param appWidgetManager
	 *            Manager that receives the updated views.
	 * @param sizeOfButtons
	 *            The number of widget ids to update.
	 * @param widgetIds
	 *            The widget ids of all widgets that will show this button.
	 */
	@SuppressLint("NewApi")
	private void setupRollButtons(Context context, AppWidgetManager appWidgetManager,
								  int sizeOfButtons, int[] widgetIds) {
		// sizeOfButtons is always passed as widgetIds.length, so the loop covers each id exactly
		// once.
		for (int i = 0; i < sizeOfButtons; i++) {
			Intent intent = new Intent();
			intent.setAction("com.mad.tihh.services.widgets.action.RANDOM_WIDGET_DICE_ROLL");
			// Each pass creates a broadcast PendingIntent for the roll action, with no extras, and
			// uses a request code taken from the current time.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context.getApplicationContext(), (int) System.currentTimeMillis(),
                    intent, 0);
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    this.layoutId);

			remoteViews.setOnClickPendingIntent(this.diceViewId, pendingIntent);

			// A full update with a freshly inflated layout, so each widget gets the layout's
			// default visibilities plus this click.
			appWidgetManager.updateAppWidget(widgetIds[i], remoteViews);
		}
	}
}
