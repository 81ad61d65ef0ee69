package com.mad.tihh.mixtapes.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Test
    public void networkRetryIsSavedOnlyInsideItsRange() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsFragment fragment = (SettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        fragment.onPreferenceClick(fragment.networkRetryPref);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = (EditText) dialog.findViewById(R.id.input);

        input.setText("21");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(String.format(activity.getString(R.string.min_max), 1, 20), String.valueOf(input.getError()));
        assertTrue(dialog.isShowing());

        input.setText("20");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(20, App.getSharedPrefsKeyNetworkRetry());
    }
}
