/*
 * Tests App's static helpers against the databases and disk cache that its onCreate sets up:
 * favourites, playlist tables, and the feed cache with its expiry. Helpers build a song feed with
 * a fixed artist and link, and map feeds or playlists to titles or names so assertions compare
 * plain strings. Tests remove what they add, and the expiry test restores its setting in a finally
 * block.
 */
package com.mad.tihh.mixtapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mad.tihh.mixtapes.model.DiskCachedFeed;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;
import com.mad.tihh.mixtapes.playlists.PlaylistsFeed;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * App is the manifest's application, so Robolectric runs its onCreate before each test. App keeps
 * its state in statics that outlive one test, so every test uses names of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private static String unique(String prefix) {
        // The suffix is 32 hexadecimal characters with the hyphens stripped, so a playlist name
        // built from it maps to a table name made only of letters, digits and underscores.
        return prefix + UUID.randomUUID().toString().replace("-", "");
    }

    private static MusicPlayerFeed song(String title) {
        MusicPlayerFeed feed = new MusicPlayerFeed();
        feed.setTitle(title);
        feed.setArtist("Artist One");
        feed.setLink("http://mobile.livemixtapes.com/download/1001");
        return feed;
    }

    private static List<String> titles(List<MusicPlayerFeed> feeds) {
        List<String> titles = new ArrayList<>();
        for (MusicPlayerFeed feed : feeds) {
            titles.add(feed.getTitle());
        }
        return titles;
    }

    private static List<String> playlistNames() {
        List<String> names = new ArrayList<>();
        // getPlaylists returns a reference, and get() yields the current list of playlists.
        for (PlaylistsFeed playlist : App.getPlaylists().get()) {
            names.add(playlist.name);
        }
        return names;
    }

    @Test
    public void startSetsUpPreferencesDatabasesAndImages() {
        assertSame(RuntimeEnvironment.getApplication(), App.getInstance());
        // The first start clears the disk cache and records that it did.
        assertFalse(App.getClearCacheOnUpdate());
        // The playlists database is created with its default playlist.
        assertTrue(App.getPlaylistsTranslatedNames().get().contains("TIHH Playlist"));
        assertNotNull(App.getPicasso());
    }

    @Test
    public void favouritesAreAddedListedAndDeleted() {
        String title = unique("Tape ");
        App.addToFavouritesDB(title, "http://img/tn_cover.jpg", "http://mobile.livemixtapes.com/mixtapes/101/a.html", "DJ Test");

        List<MusicPlayerFeed> favourites = App.getFavouritesItems().get();
        // Looked up by index because entries left by other tests may also be in the list.
        int index = titles(favourites).indexOf(title);
        assertTrue(index >= 0);
        assertEquals("DJ Test", favourites.get(index).getArtist());
        assertEquals("http://img/tn_cover.jpg", favourites.get(index).getSmallImage());

        App.deleteFromFavouritesDB(title);
        assertFalse(titles(App.getFavouritesItems().get()).contains(title));
    }

    @Test
    public void playlistsAreCreatedFilledRenamedAndDeleted() {
        String name = unique("Road Trip ");
        App.newPlaylist(name);
        // App names the playlist's table with a prefix and turns spaces into underscores; for
        // example, "Road Trip ab12" becomes "playlist_Road_Trip_ab12".
        String table = "playlist_" + name.replace(" ", "_");
        assertTrue(playlistNames().contains(table));

        App.addToPlaylist(table, new WeakReference<>(song("Song A")));
        App.addToPlaylist(table, new WeakReference<>(song("Song B")));
        // Songs come back in the order they were added.
        assertEquals(java.util.Arrays.asList("Song A", "Song B"), titles(App.getSongsFromPlaylist(table).get()));

        App.deleteFromPlaylist(table, "Song A");
        String renamed = table + "_renamed";
        // After the rename the old table name is gone, and the song that is left moves with the
        // table.
        App.renamePlaylist(table, renamed);
        assertFalse(playlistNames().contains(table));
        assertEquals(Collections.singletonList("Song B"), titles(App.getSongsFromPlaylist(renamed).get()));

        App.deletePlaylist(renamed);
        assertFalse(playlistNames().contains(renamed));
    }

    @Test
    public void storedFeedIsReadBackUntilTheCacheIsCleared() {
        // A fresh key per run, so entries cached by other tests cannot match it.
        String key = unique("10000");
        ArrayList<MusicPlayerFeed> items = new ArrayList<>();
        items.add(song("Song A"));
        App.putMixtapeDiskCache(key, new DiskCachedFeed(items));

        DiskCachedFeed cached = App.getMixtapeDiskCache(key);
        assertEquals(Collections.singletonList("Song A"), titles(cached.getFeed()));

        // clearDiskCache returns true and removes every entry, so this key reads back as null.
        assertTrue(App.clearDiskCache());
        assertNull(App.getMixtapeDiskCache(key));
    }

    @Test
    public void storedFeedExpiresAfterTheExpirationSetting() {
        String key = unique("20000");
        // An expiration of 0 makes an entry count as expired as soon as it is read back. Restoring
        // 4 in finally gives later tests a cache that does not expire at once.
        App.setSharedPrefsKeyDiskCacheExpiration(0);
        try {
            App.putMixtapeDiskCache(key, new DiskCachedFeed(new ArrayList<>(Collections.singletonList(song("Song A")))));
            assertNull(App.getMixtapeDiskCache(key));
        } finally {
            App.setSharedPrefsKeyDiskCacheExpiration(4);
        }
    }
}
