/*
 * On any broadcast, whatever its action, it constructs an App and then asks App to schedule its
 * alarms with the received context.
 */
package com.mad.tihh.mixtapes.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mad.tihh.mixtapes.App;

public class ScheduleTaskReceiver extends BroadcastReceiver {

    public ScheduleTaskReceiver () {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        new App();
        App.scheduleAlarms(context);
    }

}
