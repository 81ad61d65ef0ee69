/*
 * Loads pages 0 and 1 of the singles feed with MixtapeFeedLoader for feed code 76576. It checks
 * how Spinrilla and Audiomack results are merged, what each track carries, and that a non-empty
 * page is cached.
 */
package com.mad.tihh.mixtapes.feed;

import static com.mad.tihh.mixtapes.feed.MixtapeFeedScraperTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The singles feed: Spinrilla singles, then Audiomack songs and singles. */
@RunWith(RobolectricTestRunner.class)
public class MixtapeFeedLoaderTest extends StandInFeedTest {
    @Test
    public void firstPageMergesSpinrillaAndAudiomack() {
        // Page 0 holds two Spinrilla entries followed by four Audiomack entries. The playable
        // track sits in each entry's track listing, not on the entry itself.
        List<MusicPlayerFeed> feeds = new MixtapeFeedLoader(context, 76576, 0, false).load();

        assertEquals(Arrays.asList("Run It Back", "Golden Hour", "Heatwave", "Tidal", "Island Time", "Wine Slow"), titles(feeds));
        MusicPlayerFeed spin = feeds.get(0).getTrackListing().get(0);
        assertEquals("spin", spin.getContentSource());
        assertEquals("https://spinrilla.com/audio/501.mp3", spin.getLink());
        assertEquals("Kairo Banks", spin.getArtist());
        assertEquals("am", feeds.get(2).getTrackListing().get(0).getContentSource());
        // The first page is written to the mixtape disk cache under the feed code as a string.
        assertNotNull(App.getMixtapeDiskCache("76576"));
    }

    @Test
    public void pageBeyondTheServicesIsEmpty() {
        // Page 1 has nothing from either service, so the list is empty.
        assertTrue(new MixtapeFeedLoader(context, 76576, 1, false).load().isEmpty());
    }
}
