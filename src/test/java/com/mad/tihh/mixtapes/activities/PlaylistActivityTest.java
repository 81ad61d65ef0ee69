/*
 * Opens a saved playlist in PlaylistActivity and checks its song list, its cover area and removing
 * a song. The AudioService name is registered with a null binder, and the default playlists are
 * restored after each test. song builds the minimal track used here and by the other tests in this
 * package.
 */
package com.mad.tihh.mixtapes.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;
import com.mad.tihh.mixtapes.playlists.PlaylistsFragmentTest;
import com.mad.tihh.mixtapes.services.AudioService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.ref.WeakReference;

@RunWith(RobolectricTestRunner.class)
public class PlaylistActivityTest {

    /**
     * Every song built here shares the same artist, album, image and link; only the title differs.
     */
    static MusicPlayerFeed song(String title) {
        MusicPlayerFeed song = new MusicPlayerFeed();
        song.setTitle(title);
        song.setArtist("Kairo Banks");
        song.setAlbumTitle("Night Shift");
        song.setImage("http://mobile.livemixtapes.com/img/101/cover.jpg");
        song.setLink("http://mobile.livemixtapes.com/download/1011");
        return song;
    }

    @After
    public void onlyTheDefaultPlaylist() {
        PlaylistsFragmentTest.resetPlaylists();
    }

    @Test
    public void openedPlaylistListsItsSongsUnderTheCoverGridAndRemovesOne() {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AudioService.class), null);
        PlaylistsFragmentTest.resetPlaylists();
        App.newPlaylist("Long Drive");
        App.addToPlaylist("playlist_Long_Drive", new WeakReference<>(song("Intro")));
        App.addToPlaylist("playlist_Long_Drive", new WeakReference<>(song("City Lights")));

        Intent open = new Intent(RuntimeEnvironment.getApplication(), PlaylistActivity.class)
                .putExtra("playlist", "playlist_Long_Drive").putExtra("title", "Long Drive");
        PlaylistActivity activity = Robolectric.buildActivity(PlaylistActivity.class, open).setup().get();

        assertEquals(2, activity.tracks.size());
        assertEquals(activity.adapter, activity.mRecyclerView.getAdapter());
        // coverImage is null while the grid of covers is shown.
        assertNull(activity.coverImage);
        assertEquals(View.VISIBLE, activity.gridLayout.getVisibility());

        // Idles the main looper so the list is laid out and its row holders exist.
        shadowOf(Looper.getMainLooper()).idle();
        // Adapter position 1 is the first song, Intro. After removal the checks find City Lights
        // at tracks index 0 but at adapter position 1, so each row's position is its track index
        // plus one.
        activity.mRecyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.overflow).performClick();
        PopupMenu rowMenu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(rowMenu).getOnMenuItemClickListener().onMenuItemClick(rowMenu.getMenu().findItem(R.id.remove_from_playlist));
        // Accepts the confirmation; the song must leave both the stored playlist and the
        // activity's tracks.
        TracklistActivityTest.confirm();
        assertEquals(1, App.getSongsFromPlaylist("playlist_Long_Drive").get().size());
        assertEquals("City Lights", activity.tracks.get(0).getTitle());
        shadowOf(Looper.getMainLooper()).idle();
        View row = activity.mRecyclerView.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("City Lights", ((TextView) row.findViewById(R.id.title)).getText().toString());
    }
}
