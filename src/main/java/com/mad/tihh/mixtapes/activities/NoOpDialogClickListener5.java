/*
 * Dialog button handler whose onClick does nothing; an AlertDialog still closes itself after such
 * a button is pressed, so the press only dismisses.
 */
package com.mad.tihh.mixtapes.activities;

import android.content.DialogInterface;

// No-op dialog button listener
final class NoOpDialogClickListener5 implements DialogInterface.OnClickListener {
    final PlayerBaseActivity activity;

    NoOpDialogClickListener5(PlayerBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
