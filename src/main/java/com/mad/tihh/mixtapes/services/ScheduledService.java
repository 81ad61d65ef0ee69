/*
 * Checks the mixtape feed in the background and posts a notification when mixtapes have appeared
 * that were not in the feed stored last time. onHandleIntent does this only while the
 * notifications preference is on. It starts an AsyncTask whose doInBackground calls loadApiFeed(0)
 * and whose onPostExecute compares the result with the feed saved as JSON in shared preferences.
 * New items lead to a cache clear, a new saved feed and a custom notification whose image Picasso
 * fills in later. A CountDownLatch holds the service's worker thread until onPostExecute has
 * finished.
 */
package com.mad.tihh.mixtapes.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.activities.MainActivity;
import com.mad.tihh.mixtapes.feed.MixtapeFeedScraper;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;
import com.mad.tihh.mixtapes.utils.ErrorLogger;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class ScheduledService extends IntentService {

    PendingIntent contentIntent;

    NotificationCompat.Builder notificationBuilder;
    NotificationManager        notificationManager;
    /**
     * Set on the AsyncTask's background thread; onPostExecute reads the same list through its
     * argument.
     */
    ArrayList<MusicPlayerFeed> feedItems;

    MixtapeFeedScraper feedLoader;

    public ScheduledService () {
        super("ScheduledService");
    }

    /**
     * The work runs in an AsyncTask started from the worker thread, and this method waits until the
     * loaded feed has been handled. Exceptions thrown while starting the task are ignored.
     */
    @Override
    protected void onHandleIntent(final Intent workIntent) {
        try {
            if (App.getSharedPrefsKeyNotifications()) {
                // Counted down at the end of onPostExecute. Blocking on it below keeps
                // onHandleIntent from returning, and so keeps the IntentService from stopping,
                // while the check is still running.
                final CountDownLatch done = new CountDownLatch(1);
                new AsyncTask() {
                    @Override
                    protected final Object doInBackground(final Object[] params) {
                        feedLoader = new MixtapeFeedScraper(getApplicationContext(), 10000);
                        feedItems  = new ArrayList<MusicPlayerFeed>(feedLoader.loadApiFeed(0));

                        return feedItems;
                    }

                    @Override
                    protected final void onPostExecute(final Object o) {
                        // onPostExecute runs on the main thread, where the comparison and the
                        // notification happen.
                        final ArrayList<MusicPlayerFeed> result = (ArrayList<MusicPlayerFeed>) o;
                        if (result != null && result.size() > 0) {
                            // With no saved feed yet, the loaded result is only stored as the
                            // baseline and nothing is announced.
                            if (!TextUtils.isEmpty(App.getSharedPrefsKeyNewMixtapes())) {
                                final ArrayList<MusicPlayerFeed> oldFeed = new Gson().fromJson(App.getSharedPrefsKeyNewMixtapes(), new TypeToken<ArrayList<MusicPlayerFeed>>(){}.getType());
                                if (oldFeed != null && oldFeed.size() > 0) {
                                    // A change is detected only by comparing the first titles,
                                    // ignoring case. If the newest item is unchanged, nothing
                                    // further is checked and the saved feed stays as it is.
                                    if (!oldFeed.get(0).getTitle().equalsIgnoreCase(result.get(0).getTitle())) {
                                        // newFeed keeps the full result to save as the next
                                        // baseline, while result is trimmed to the items missing
                                        // from the old feed, as MusicPlayerFeed's equals decides.
                                        // For example, old [A, B, C] and loaded [D, E, A] leave
                                        // result [D, E], so size is 2.
                                        final ArrayList<MusicPlayerFeed> newFeed = new ArrayList<MusicPlayerFeed>(result);
                                        result.removeAll(oldFeed);
                                        // The baseline is replaced only when at least one new item
                                        // remains.
                                        if (result != null && result.size() > 0 && oldFeed.size() > 0) {
                                            // Both caches are cleared with the string 10000, the
                                            // same number the scraper is built with.
                                            App.clearDiskCache("10000");
                                            App.clearMemoryCache("10000");
                                            App.setSharedPrefsKeyNewMixtapes(new Gson().toJson(newFeed));

                                            // The notification describes the first new item.
                                            final String imageUrl = result.get(0).getImage();
                                            final String songName = result.get(0).getTitle();
                                            final int size = result.size();

                                            // Failures while building or posting the notification,
                                            // including OutOfMemoryError, are logged, and the
                                            // latch below is still counted down.
                                            try {
                                                final RemoteViews widgetLayout = new RemoteViews(getPackageName(),
                                                        R.layout.notification_new_mixtapes_layout);

                                                widgetLayout.setImageViewResource(R.id.notification_base_image, R.color.brand_color_solid);
                                                widgetLayout.setTextViewText(R.id.notification_base_line_one, "New Mixtape: " + songName);

                                                // In the example, size 2 makes line two use the
                                                // plural string for a count of 1, the other new
                                                // mixtapes. A single new item shows the app name
                                                // instead.
                                                if (size > 1) {
                                                    widgetLayout.setTextViewText(R.id.notification_base_line_two,
                                                            getResources().getQuantityString(R.plurals.plurals_new_mixtapes, size - 1, size - 1));
                                                } else {
                                                    widgetLayout.setTextViewText(R.id.notification_base_line_two,
                                                            getString(R.string.app_name));
                                                }

                                                final Intent mainIntent = new Intent(ScheduledService.this,
                                                        MainActivity.class);
                                                mainIntent.putExtra("major_widget_refresh", true);
                                                // The current time, cast to int, is the request
                                                // code, so the PendingIntent differs between runs,
                                                // and FLAG_UPDATE_CURRENT writes this intent's
                                                // extras into it.
                                                contentIntent = PendingIntent.getActivity(ScheduledService.this,
                                                        (int) System.currentTimeMillis(), mainIntent,
                                                        PendingIntent.FLAG_UPDATE_CURRENT);

                                                final int ledColor = getResources()
                                                        .getColor(R.color.brand_color_solid);

                                                // The standard title, ticker and text are empty
                                                // strings. The visible text comes from the
                                                // RemoteViews set below through setContent.
                                                final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(ScheduledService.this)
                                                        .setSmallIcon((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.drawable.notification_icon : R.drawable.small_logo)
                                                        .setContentTitle("")
                                                        .setTicker("")
                                                        .setContentText("")
                                                        .setAutoCancel(true);

                                                // The LED uses the brand color, on for 500 ms and
                                                // off for 1000 ms.
                                                notificationBuilder.setLights(ledColor, 500, 1000);


                                                notificationBuilder.setContentIntent(contentIntent);
                                                notificationBuilder.setContent(widgetLayout);
                                                // 2 is NotificationCompat's maximum priority.
                                                notificationBuilder.setPriority(2);

                                                ScheduledService.this.notificationBuilder = notificationBuilder;

                                                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                                // Id 0 is used on every post, so a newer
                                                // notification replaces an older one.
                                                notificationManager.notify(0, ScheduledService.this.notificationBuilder.build());

                                                // Picasso loads the first item's image into the
                                                // notification's image view and, once loaded,
                                                // re-posts this notification under the same id 0.
                                                // skipMemoryCache keeps the bitmap out of the memory
                                                // cache, and ARGB_4444 uses two bytes per pixel.
                                                final Notification note = notificationBuilder.build();
                                                App.getPicasso()
                                                        .load(imageUrl)
                                                        .config(Bitmap.Config.ARGB_4444)
                                                        .skipMemoryCache()
                                                        .into(widgetLayout, R.id.notification_base_image, 0, note);
                                            } catch (final Exception | OutOfMemoryError e) {
                                                ErrorLogger.log(e);
                                            }
                                        }
                                    }
                                }
                            } else {
                                App.setSharedPrefsKeyNewMixtapes(new Gson().toJson(result));
                            }
                        }
                        done.countDown();
                    }
                }.execute();
                done.await();
            }
        } catch (final Exception ignored) {
        }
    }

}
