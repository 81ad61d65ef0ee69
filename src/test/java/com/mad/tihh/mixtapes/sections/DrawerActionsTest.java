/*
 * Clicks the drawer's rate, share and email rows and the toolbar's add button on a full
 * MainActivity started through Screen. It checks the intent each row starts and the playlist the
 * add dialog creates. It also checks that destroying the activity with the clear-cache setting on
 * removes a file from the cache directory.
 */
package com.mad.tihh.mixtapes.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DrawerActionsTest {

    @Test
    public void rateShareAndEmailRowsStartTheirIntents() throws Exception {
        MainActivity activity = Screen.start();

        activity.findViewById(R.id.navigation_drawer_rate_app_layout).performClick();
        // The rate row starts its store intent directly, so the started intent's data string is
        // checked.
        assertEquals("market://details?id=com.mad.tihh.mixtapes", shadowOf(activity).getNextStartedActivity().getDataString());

        activity.findViewById(R.id.navigation_drawer_share_app_layout).performClick();
        // Share and email start a chooser, so the intent they wrap is read from its EXTRA_INTENT
        // extra.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://play.google.com/store/apps/details?id=com.mad.tihh.mixtapes"));

        activity.findViewById(R.id.navigation_drawer_email_layout).performClick();
        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals(activity.getString(R.string.contact_email), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void toolbarPlusCreatesAPlaylistAndExitClearsTheCache() throws Exception {
        ActivityController<MainActivity> screen = Screen.launch();
        MainActivity activity = screen.get();
        // The playlists section is opened first so its page can be checked for the new name after
        // the dialog closes.
        Fragment playlists = Screen.pages(Screen.open(activity, R.id.navigation_drawer_playlists_layout)).get(0);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add));
        // Idles so the dialog opened by the menu item is showing before it is fetched.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.create_new_playlist_edit_text)).setText("Road Trip");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the creation's follow-up work, including the page refresh, run before the checks.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertTrue(App.getPlaylistsTranslatedNames().get().contains("Road Trip"));
        // The page's visible text is the failure message, so a failing run shows what the grid
        // held.
        assertTrue(Screen.texts(playlists.getView()), Screen.texts(playlists.getView()).contains("Road Trip"));

        App.setSharedPrefsKeyClearAppCacheOnExit(true);
        File cached = new File(activity.getCacheDir(), "covers/one.jpg");
        // mkdirs returns false if "covers" already exists, so this check also requires a fresh
        // cache directory.
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        // Ends the activity's lifecycle; because the setting was turned on above, the file is
        // expected to be gone after destroy.
        screen.pause().stop().destroy();
        assertFalse(cached.exists());
    }
}
