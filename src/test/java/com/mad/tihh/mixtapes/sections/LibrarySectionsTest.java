/*
 * Exercises the library sections of MainActivity: favourites saved from feed cards, downloaded
 * mixtapes found on disk in "Mixtapes/<artist> - <album>" folders, and a second tab for a
 * removable card. Each test builds its folders with download, which copies one mp3 fetched from a
 * URL after StandInSites.start(). It then opens the section through Screen and drives cards
 * through their overflow menus. App's favourites and card settings are static, so the tests clear
 * or reset what they change.
 */
package com.mad.tihh.mixtapes.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.activities.MainActivity;
import com.mad.tihh.mixtapes.fragments.RecentDownloadsFragment;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LibrarySectionsTest {

    @Test
    public void favouritesAreSavedFromCardsShownNewestFirstAndRemoved() throws Exception {
        MainActivity activity = Screen.start();
        // Favourites persist in App across tests, so every stored one is deleted first.
        for (MusicPlayerFeed saved : App.getFavouritesItems().get()) {
            App.deleteFromFavouritesDB(saved.getTitle());
        }
        Fragment mixtapes = Screen.pages(Screen.settle(activity)).get(0);
        // Night Shift is saved before Glass Houses, so newest-first order puts Glass Houses above
        // it.
        Screen.choose(Screen.card(mixtapes, "Night Shift"), R.id.add_to_favourites);
        Screen.choose(Screen.card(mixtapes, "Glass Houses"), R.id.add_to_favourites);

        Fragment favourites = Screen.pages(Screen.open(activity, R.id.navigation_drawer_favourites_layout)).get(0);
        String shown = Screen.texts(favourites.getView());
        // If Night Shift were missing, its indexOf would be -1 and the order check would fail as
        // well.
        assertTrue(shown, shown.indexOf("Glass Houses") >= 0 && shown.indexOf("Glass Houses") < shown.indexOf("Night Shift"));

        Screen.choose(Screen.card(favourites, "Glass Houses"), R.id.remove_from_favourites);
        List<MusicPlayerFeed> stored = App.getFavouritesItems().get();
        // Reads the store directly to check the removal before checking the page.
        assertEquals(1, stored.size());
        assertEquals("Night Shift", stored.get(0).getTitle());
        // The list refresh after a removal is posted, so the looper is idled before the text
        // check.
        ShadowLooper.idleMainLooper();
        assertFalse(Screen.texts(favourites.getView()).contains("Glass Houses"));
    }

    @Test
    public void downloadedMixtapesShowInMyLibraryAndAreRenamedScannedAndDeleted() throws Exception {
        File folder = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(),
                Environment.DIRECTORY_DOWNLOADS + "/Mixtapes/Kairo Banks - Night Shift");
        download(folder);
        MainActivity activity = Screen.start();

        Fragment library = Screen.pages(Screen.open(activity, R.id.navigation_drawer_my_library_layout)).get(0);
        // The folder name supplies the card's album and artist lines, which appear as title then
        // artist.
        assertTrue(Screen.texts(library.getView()).contains("Night Shift\nKairo Banks"));

        Screen.choose(Screen.card(library, "Night Shift"), R.id.add_to_library);
        // Adding to the library hands the track file's absolute path to the media scanner, which
        // Robolectric's scanner shadow records.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(folder, "01 Intro.mp3").getAbsolutePath()));

        Screen.choose(Screen.card(library, "Night Shift"), R.id.info);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        // The info dialog shows the mixtape's folder path.
        assertEquals(folder.getAbsolutePath(), ((TextView) info.findViewById(R.id.location_text_view)).getText().toString());
        info.dismiss();

        Screen.choose(Screen.card(library, "Night Shift"), R.id.edit);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        // The rename dialog is prefilled from the folder name; only the album field is changed.
        assertEquals("Kairo Banks", ((EditText) rename.findViewById(R.id.artist_title_edit_text)).getText().toString());
        ((EditText) rename.findViewById(R.id.album_title_edit_text)).setText("Night Shift Deluxe");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Renaming moves the folder to a new "<artist> - <album>" name in the same parent and
        // removes the old folder.
        File renamed = new File(folder.getParentFile(), "Kairo Banks - Night Shift Deluxe");
        assertTrue(renamed.isDirectory());
        assertFalse(folder.exists());

        Screen.choose(Screen.card(library, "Night Shift Deluxe"), R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(renamed.exists());
        // With the only download deleted, the page shows the no_downloads message.
        assertTrue(Screen.texts(library.getView()), Screen.texts(library.getView()).contains(activity.getString(R.string.no_downloads)));
    }

    @Test
    public void deletingADownloadedMixtapeRemovesItsFolderEvenWithNestedSubfolders() throws Exception {
        File folder = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(),
                Environment.DIRECTORY_DOWNLOADS + "/Mixtapes/Kairo Banks - Night Shift");
        download(folder);
        // Adds a file two levels below the mixtape folder, so deleting the mixtape must remove a
        // non-empty tree; File.delete alone fails on a non-empty directory.
        download(new File(folder, "Bonus/Instrumentals"));
        Fragment library = Screen.pages(Screen.open(Screen.start(), R.id.navigation_drawer_my_library_layout)).get(0);

        Screen.choose(Screen.card(library, "Night Shift"), R.id.delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(folder.exists());
    }

    @Test
    public void aRemovableCardAddsTheSecondTabListingTheCardsMixtapes() throws Exception {
        // App's own card probe runs first on the serial executor and would overwrite the state set here.
        FutureTask<Void> probed = new FutureTask<>(() -> null);
        // The executor runs tasks one at a time in order, so once this no-op task completes, every
        // task queued before it has finished; get throws if that takes more than 20 seconds.
        AsyncTask.SERIAL_EXECUTOR.execute(probed);
        probed.get(20, TimeUnit.SECONDS);
        // The card is a folder in the app's cache directory, with the same Mixtapes layout as the
        // internal downloads.
        File card = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "card");
        File folder = new File(card, "Mixtapes/Kairo Banks - Glass Houses");
        download(folder);
        App.setRemovableSdState(true);
        App.setRemovableSdPath(card.getAbsolutePath());
        try {
            List<Fragment> tabs = Screen.pages(Screen.open(Screen.start(), R.id.navigation_drawer_my_library_layout));
            // With a card present, the library has two tabs, the second being a
            // RecentDownloadsFragment that lists the card's mixtapes.
            assertEquals(2, tabs.size());
            assertTrue(Screen.texts(tabs.get(1).getView()), tabs.get(1) instanceof RecentDownloadsFragment
                    && Screen.texts(tabs.get(1).getView()).contains("Glass Houses\nKairo Banks"));
        } finally {
            // Reset in finally because the card state is static in App and would carry into later
            // tests even when an assertion fails.
            App.setRemovableSdState(false);
            App.setRemovableSdPath(null);
        }
    }

    private static void download(File folder) throws Exception {
        // mkdirs returns false when the folder already exists, so each folder must be new;
        // Files.copy also throws if the mp3 is already there.
        assertTrue(folder.mkdirs());
        stubs.sites.StandInSites.start();
        // Fetches the download URL after StandInSites has started and stores it in the folder as
        // "01 Intro.mp3".
        try (InputStream mp3 = new URL("http://mobile.livemixtapes.com/download/1011").openStream()) {
            Files.copy(mp3, new File(folder, "01 Intro.mp3").toPath());
        }
    }
}
