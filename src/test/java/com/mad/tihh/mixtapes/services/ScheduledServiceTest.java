package com.mad.tihh.mixtapes.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.activities.MainActivity;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.sites.StandInSites;

/**
 * The six-hourly new-mixtapes check as the alarm App.scheduleAlarms sets runs it, against the
 * stand-in site's newest feed.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduledServiceTest {

    @BeforeClass
    public static void startSites() throws Exception {
        StandInSites.start();
    }

    /**
     * Runs the service the alarm starts and waits until its feed check has stored a baseline.
     */
    private static void runAlarm(Intent alarmIntent) throws Exception {
        String before = App.getSharedPrefsKeyNewMixtapes();
        // Create followed by startCommand with flags 0 and start id 1 runs the service as one
        // delivered start would.
        Robolectric.buildService(ScheduledService.class, alarmIntent).create().startCommand(0, 1);
        // Polls up to 1500 times with 20 ms sleeps, about 30 seconds, and idles the main looper so
        // that work posted there runs; when the limit is reached it returns without failing, and
        // the assertions after it decide the result.
        for (int i = 0; i < 1500 && String.valueOf(before).equals(App.getSharedPrefsKeyNewMixtapes()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void alarmNotifiesOnlyOfMixtapesNewerThanTheLastCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        App.clearDiskCache();
        App.scheduleAlarms(app);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Taking the intent out of the next alarm's PendingIntent means the test starts exactly
        // the service and extras that the alarm would.
        Intent alarmIntent = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        runAlarm(alarmIntent);
        // Id 0 is the same notification slot that the second run's assertion reads.
        assertNull(shadowOf(notifications).getNotification(0));

        ArrayList<MusicPlayerFeed> seen = new Gson().fromJson(App.getSharedPrefsKeyNewMixtapes(),
                new TypeToken<ArrayList<MusicPlayerFeed>>() {}.getType());
        // At least three entries are needed so that at least one older entry is left as the
        // baseline after the cut below.
        assertTrue(seen.size() >= 3);
        String newest = seen.get(0).getTitle();
        // With five entries seen, entries 2 to 4 are kept, so the entries at 0 and 1 look new to
        // the next check.
        App.setSharedPrefsKeyNewMixtapes(new Gson().toJson(new ArrayList<>(seen.subList(2, seen.size()))));

        runAlarm(alarmIntent);
        Notification notification = shadowOf(notifications).getNotification(0);
        View shown = notification.contentView.apply(app, null);
        assertEquals("New Mixtape: " + newest, ((TextView) shown.findViewById(R.id.notification_base_line_one)).getText().toString());
        assertEquals("1 new mixtape", ((TextView) shown.findViewById(R.id.notification_base_line_two)).getText().toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra("major_widget_refresh", false));
        // The second run stores the full feed again, so the baseline's size returns to
        // seen.size().
        assertEquals(seen.size(), new Gson().fromJson(App.getSharedPrefsKeyNewMixtapes(), ArrayList.class).size());
    }
}
