/*
 * Tests PlayerBaseActivity on its own: the name checks of the new-playlist dialog, and how the
 * service's progress callbacks update the elapsed-time text.
 */
package com.mad.tihh.mixtapes.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PlayerBaseActivityTest {

    @Test
    public void newPlaylistDialogAcceptsOnlyANonEmptyNameNotYetTaken() {
        PlayerBaseActivity activity = Robolectric.buildActivity(PlayerBaseActivity.class).setup().get();
        activity.showNewPlaylistDialog();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.create_new_playlist_edit_text);
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        // An empty name sets the empty-text error, and an existing name sets the already-exists
        // error. In both cases the dialog stays open, and only a new name closes it and stores the
        // playlist.
        ok.performClick();
        assertEquals(activity.getString(R.string.text_cannot_be_empty), String.valueOf(name.getError()));
        name.setText("tihh playlist");
        ok.performClick();
        assertEquals(activity.getString(R.string.playlist_already_exists), String.valueOf(name.getError()));
        assertTrue(dialog.isShowing());

        name.setText("Road Trip");
        ok.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(App.getPlaylistsTranslatedNames().get().contains("Road Trip"));
    }

    @Test
    public void serviceProgressUpdatesTheElapsedTimeOncePerSecond() {
        PlayerBaseActivity activity = Robolectric.buildActivity(PlayerBaseActivity.class).setup().get();
        activity.progressBar = new ProgressBar(activity);
        activity.elapsedText = new TextView(activity);
        // Plain widgets replace the player views, so the callback has views to write to.
        activity.playerHidden = true;
        PlaybackServiceListener listener = (PlaybackServiceListener) activity.playbackListener;

        // 4200 ms shows 00:04. The second call at 4900 ms falls in the same whole second, so the
        // cleared text stays empty, which means the text is only rewritten when the shown second
        // changes.
        listener.onProgressChanged(4200, 60000);
        ShadowLooper.idleMainLooper();
        assertEquals("00:04", activity.elapsedText.getText().toString());

        activity.elapsedText.setText("");
        listener.onProgressChanged(4900, 60000);
        ShadowLooper.idleMainLooper();
        assertEquals("", activity.elapsedText.getText().toString());
    }
}
