/*
 * Checks PlaylistsFragment's playlist actions against App's static playlist store. Each test hosts
 * the fragment in a bare FragmentActivity, drives it through onItemAction, the dialogs it opens
 * and the broadcast it listens for, then reads the result back from App. Playlists are looked up
 * by their translated names, and a name's list position serves both as the adapter position and as
 * the index passed to onItemAction. The store holds only the default playlist before and after
 * every test, and a dialog appears only after the main looper is idled.
 */
package com.mad.tihh.mixtapes.playlists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.adapter.PlaylistViewHolder;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.ref.WeakReference;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsFragmentTest {

    /** App's playlist store outlives a test, so each test starts and ends with the default playlist alone. */
    @Before
    @After
    public void onlyTheDefaultPlaylist() {
        resetPlaylists();
    }

    /**
     * Deletes every stored playlist by name, then recreates the default one; the playlist made
     * from the empty name is the one the tests later find as "TIHH Playlist".
     */
    public static void resetPlaylists() {
        for (PlaylistsFeed playlist : App.getPlaylists().get()) {
            App.deletePlaylist(playlist.name);
        }
        App.newPlaylist("");
    }

    private static PlaylistsFragment host() {
        // setup() drives the activity through create, start and resume, so the fragment is added
        // to a live activity.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        PlaylistsFragment fragment = new PlaylistsFragment();
        // commitNow adds the fragment synchronously, so its views (recyclerView, loadingView)
        // exist when host returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static int indexOf(String translatedName) {
        // Returns -1 when no playlist has the name, which the rename test relies on to prove the
        // old name is gone.
        return App.getPlaylistsTranslatedNames().get().indexOf(translatedName);
    }

    private static AlertDialog latestDialog() {
        // Dialogs are shown through posted work, so the main looper is idled first; the result is
        // null when no dialog has been shown.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void defaultPlaylistIsDeletedOnlyWhileAnotherExists() {
        PlaylistsFragment fragment = host();
        int defaultIndex = indexOf("TIHH Playlist");

        // With the default playlist alone, delete must refuse without asking, so no dialog appears
        // at all.
        fragment.onItemAction(0, defaultIndex, R.id.delete_playlist);
        assertNull(latestDialog());

        App.newPlaylist("Gym");
        // The index is looked up again because adding "Gym" can change the default playlist's
        // position.
        fragment.onItemAction(0, indexOf("TIHH Playlist"), R.id.delete_playlist);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles again so the deletion's follow-up work runs before the names are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = App.getPlaylistsTranslatedNames().get();
        assertEquals(1, names.size());
        assertEquals("Gym", names.get(0));
    }

    @Test
    public void renameMovesTheSongsAndRefusesATakenName() {
        App.newPlaylist("Gym");
        App.newPlaylist("Long Drive");
        MusicPlayerFeed song = intro();
        // The store key is "playlist_" plus the name with spaces turned into underscores, here
        // "Long Drive" -> "playlist_Long_Drive".
        App.addToPlaylist("playlist_Long_Drive", new WeakReference<>(song));
        PlaylistsFragment fragment = host();

        fragment.onItemAction(0, indexOf("Long Drive"), R.id.edit_playlist_name);
        AlertDialog dialog = latestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.create_new_playlist_edit_text);
        // "gym" differs from the existing "Gym" only in case, so the refusal shows that the name
        // check ignores case; the dialog stays open with the error set on the field.
        name.setText("gym");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(fragment.getString(R.string.playlist_already_exists), String.valueOf(name.getError()));
        assertTrue(dialog.isShowing());

        name.setText("Late Drive");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(-1, indexOf("Long Drive"));
        // The song added under the old key is now found under the new one, "Late Drive" ->
        // "playlist_Late_Drive".
        assertEquals("Intro", App.getSongsFromPlaylist("playlist_Late_Drive").get().get(0).getTitle());
    }

    @Test
    public void aPlaylistCreatedWhenThereWereNoneShowsInTheGrid() {
        // Removes even the default playlist, so the fragment starts with no adapter and its
        // loading view showing; @After restores the default.
        for (PlaylistsFeed playlist : App.getPlaylists().get()) {
            App.deletePlaylist(playlist.name);
        }
        PlaylistsFragment fragment = host();
        assertNull(fragment.adapter2);
        assertEquals(View.VISIBLE, fragment.loadingView.getVisibility());

        App.newPlaylist("Gym");
        // The fragment reacts to this broadcast, not to the store change itself, so the test sends
        // it by hand and idles the looper to deliver it.
        fragment.getActivity().sendBroadcast(new Intent("create_new_playlist_success"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, fragment.loadingView.getVisibility());
        PlaylistViewHolder row = (PlaylistViewHolder) fragment.recyclerView.findViewHolderForAdapterPosition(0);
        assertNotNull(row);
        assertEquals("Gym", row.titleView.getText().toString());
    }

    @Test
    public void aPlaylistNamedWithASpaceShowsItsSongsCoversInTheGrid() {
        App.newPlaylist("Road Trip");
        MusicPlayerFeed song = intro();
        // The same song is added twice so the playlist holds two entries; with more than one song
        // the row is expected to show its cover grid and hide the single cover1 view.
        App.addToPlaylist("playlist_Road_Trip", new WeakReference<>(song));
        App.addToPlaylist("playlist_Road_Trip", new WeakReference<>(song));
        PlaylistsFragment fragment = host();
        // Idles so row binding posted after the fragment is added has run before the holder is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        PlaylistViewHolder row = (PlaylistViewHolder) fragment.recyclerView.findViewHolderForAdapterPosition(indexOf("Road Trip"));
        assertEquals("Road Trip", row.titleView.getText().toString());
        assertEquals(View.VISIBLE, row.grid.getVisibility());
        assertEquals(View.GONE, row.cover1.getVisibility());
    }

    private static MusicPlayerFeed intro() {
        // Builds the fixed song used by the rename and cover tests; its title "Intro" is what the
        // rename test reads back from the new key.
        MusicPlayerFeed song = new MusicPlayerFeed();
        song.setTitle("Intro");
        song.setArtist("Kairo Banks");
        song.setAlbumTitle("Night Shift");
        song.setImage("cover.jpg");
        song.setLink("http://mobile.livemixtapes.com/download/1011");
        return song;
    }
}
