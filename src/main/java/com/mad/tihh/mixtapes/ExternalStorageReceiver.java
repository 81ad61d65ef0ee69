/*
 * Broadcast receiver that passes each media storage intent to App, skipping null intents or
 * contexts; App then runs it in a background ExternalStorageTask.
 */
package com.mad.tihh.mixtapes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ExternalStorageReceiver extends BroadcastReceiver {
    final App app;

    ExternalStorageReceiver(App app) {
        this.app = app;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent != null && context != null) {
            app.actionOnExternalStorageBroadcastActionReceived(intent);
        }
    }
}
