/*
 * Pauses playback when the phone rings or a call is answered, by broadcasting an action intent
 * aimed at the player service. The receiver in this package builds one with the application
 * context and registers it, after which the telephony system calls onCallStateChanged.
 */
package com.mad.tihh.mixtapes.phonestatelistener;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.ref.WeakReference;

public final class CallStateListener extends PhoneStateListener {

    Context context;

    private Intent pauseIntent = new Intent("com.mad.tihh.mixtapes.services.PlayerService.action.PAUSE_PHONE_CALL");

    /**
     * Keeps a strong reference to the context and clears the weak one. If the referent is already
     * gone, context stays null and this listener never broadcasts.
     */
    public CallStateListener(final WeakReference<Context> contextWeakReference) {
        if (contextWeakReference.get() != null) {
            context = contextWeakReference.get();
            contextWeakReference.clear();
        }
    }

    @Override
    public final void onCallStateChanged(final int state, final String incomingNumber) {
        if (context != null) {
            // Ringing and off-hook both send the same pause broadcast. Idle falls to default, so
            // nothing here resumes playback.
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (pauseIntent != null) {
                        context.sendBroadcast(pauseIntent);
                    }
                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                    if (pauseIntent != null) {
                        context.sendBroadcast(pauseIntent);
                    }
                    break;

                default:
                    break;
            }
        }
    }

}
