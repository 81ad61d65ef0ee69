/*
 * Opens DetailsActivity two ways. With link, art, title and artist extras, it shows
 * MixtapeDetailsFragment, which loads the tape's tracks and starts playback through
 * PlaybackController. With a playlist extra, it shows PlaylistDetailsFragment with the playlist's
 * songs, which are released when the activity is destroyed. Playback is observed by putting a
 * proxy into the static PlaybackController.service.
 */
package com.mad.tihh.mixtapes.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;
import com.mad.tihh.mixtapes.playlists.PlaylistDetailsFragment;
import com.mad.tihh.mixtapes.playlists.PlaylistsFragmentTest;
import com.mad.tihh.mixtapes.services.AudioService;
import com.mad.tihh.mixtapes.services.IAudioService;
import com.mad.tihh.mixtapes.services.PlaybackController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.sites.StandInSites;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

    @Before
    public void playerHost() {
        // Registers AudioService for bindService with a null binder, so a bind from the activity
        // finds the component but receives no service object.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AudioService.class), null);
    }

    @Test
    public void widgetRowOpensTheMixtapeTracksAndPlayStartsThem() throws Exception {
        StandInSites.start();
        Intent row = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
                .putExtra("link", "http://mobile.livemixtapes.com/mixtapes/101/kairo-banks-night-shift.html")
                .putExtra("album_art", "http://mobile.livemixtapes.com/img/101/cover.jpg")
                .putExtra("album_title", "Night Shift").putExtra("album_artist", "Kairo Banks");
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, row).setup().get();
        MixtapeDetailsFragment details = (MixtapeDetailsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("mixtape_details_fragment");
        // Polls until the adapter exists, up to 600 passes. Each pass advances the main looper's
        // clock by 50 ms and sleeps 50 ms for the background load.
        for (int i = 0; i < 600 && details.adapter == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Night Shift has three tracks, and the fragment's adapter is attached to its list.
        assertEquals(3, details.tracks.size());
        assertEquals(details.adapter, details.list.getAdapter());

        final List<Object> started = new ArrayList<>();
        // The proxy records setPlaylist's second argument and returns null for every method.
        PlaybackController.service = (IAudioService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IAudioService.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setPlaylist")) started.add(args[1]);
                    return null;
                });
        try {
            // Calling onProgress with R.id.play makes the controller hand the playlist to the
            // service.
            details.adapter.playbackController.onProgress(0, 1, R.id.play);
        } finally {
            // Restores the static field even if the call throws, so later tests start with no
            // service.
            PlaybackController.service = null;
        }
        assertEquals(1, started.get(0));
    }

    @Test
    public void playlistExtraShowsThePlaylistSongsAndClosingReleasesThem() {
        // Playlists live in App's static state, so they are reset before and after the test.
        PlaylistsFragmentTest.resetPlaylists();
        App.newPlaylist("Bonus Picks");
        MusicPlayerFeed song = new MusicPlayerFeed();
        song.setTitle("Intro");
        song.setAlbumTitle("Night Shift");
        // The playlist named "Bonus Picks" is addressed as "playlist_Bonus_Picks", with the space
        // turned into an underscore. The song goes in as a WeakReference.
        App.addToPlaylist("playlist_Bonus_Picks", new WeakReference<>(song));

        ActivityController<DetailsActivity> controller = Robolectric.buildActivity(DetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
                        .putExtra("playlist", "playlist_Bonus_Picks")).setup();
        PlaylistDetailsFragment details = (PlaylistDetailsFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("playlist_details_fragment");
        // The fragment learns it is showing a playlist from the "mode" argument.
        assertEquals("playlist", details.getArguments().getString("mode"));
        assertEquals("Intro", details.tracks.get(0).getTitle());
        assertEquals(details.adapter, details.list.getAdapter());

        // Running pause, stop and destroy in order releases the fragment's tracks, leaving the
        // field null.
        controller.pause().stop().destroy();
        assertNull(details.tracks);
        PlaylistsFragmentTest.resetPlaylists();
    }
}
