/*
 * On any broadcast it replaces the process-wide call-state listener. A new CallStateListener is
 * built, the one kept in the static field is unregistered, and the new one is registered with the
 * telephony manager.
 */
package com.mad.tihh.mixtapes.phonestatelistener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.ref.WeakReference;

public class PhoneStateListenerReceiver extends BroadcastReceiver {

    TelephonyManager telephonyManager;

    /**
     * Static so it outlives each receiver instance, which lets the next onReceive find and
     * unregister the listener registered before it.
     */
    private static CallStateListener sCallStateListener;

    public PhoneStateListenerReceiver () {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        CallStateListener callStateListener = new CallStateListener(new WeakReference<Context>(context.getApplicationContext()));
        telephonyManager  = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The previous listener is removed before a new one is registered for call-state changes.
        if (sCallStateListener != null) {
            telephonyManager.listen(sCallStateListener, PhoneStateListener.LISTEN_NONE);
        }
        sCallStateListener = callStateListener;
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

}
