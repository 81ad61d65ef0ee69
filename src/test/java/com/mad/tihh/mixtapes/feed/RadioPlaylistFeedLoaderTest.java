/*
 * Loads the radio playlist with RadioPlaylistFeedLoader, starting StandInSites once for the class,
 * and checks how each playlist track becomes a radio item.
 */
package com.mad.tihh.mixtapes.feed;

import static org.junit.Assert.assertEquals;

import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.sites.StandInSites;

@RunWith(RobolectricTestRunner.class)
public class RadioPlaylistFeedLoaderTest {

    @BeforeClass
    public static void startSites() throws Exception {
        StandInSites.start();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void playlistTracksBecomeRadioItemsWithDownloadLinks() {
        // Unlike the StandInFeedTest subclasses, this test takes the application directly and does
        // not clear the disk cache first.
        List<MusicPlayerFeed> feeds = (List<MusicPlayerFeed>) new RadioPlaylistFeedLoader(RuntimeEnvironment.getApplication()).load();

        // The playlist yields 16 items. The first is the Night Shift intro, with the tape's title
        // as its album title.
        assertEquals(16, feeds.size());
        MusicPlayerFeed intro = feeds.get(0);
        assertEquals("Intro", intro.getTitle());
        assertEquals("Night Shift", intro.getAlbumTitle());
        assertEquals("radio", intro.getType());
        // The play link uses the mobile download host, while the share link and cover use the www
        // host.
        assertEquals("http://mobile.livemixtapes.com/download/1011", intro.getLink());
        assertEquals("http://www.livemixtapes.com/mixtapes/101/kairo-banks-night-shift.html", intro.getShareLink());
        assertEquals("http://www.livemixtapes.com/img/101/cover.jpg", intro.getImage());
    }
}
