/*
 * Runs the featured mixtape and featured DJ loaders against the sites StandInSites serves, each
 * test starting with an empty disk cache from StandInFeedTest, and checks the feed each one
 * returns and what it caches.
 */
package com.mad.tihh.mixtapes.feed;

import static com.mad.tihh.mixtapes.feed.MixtapeFeedScraperTest.titles;
import static org.junit.Assert.assertEquals;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The featured mixtape and featured DJ feeds: a lookup document names the page, which is then parsed. */
@RunWith(RobolectricTestRunner.class)
public class FeaturedFeedLoadersTest extends StandInFeedTest {
    @Test
    @SuppressWarnings("unchecked")
    public void featuredMixtapeIsTheTapeTheLookupNames() {
        // The cast needs the unchecked suppression above. The featured mixtape feed holds exactly
        // one entry, the tape the lookup names.
        List<MusicPlayerFeed> feeds = (List<MusicPlayerFeed>) new FeaturedMixtapeFeedLoader(context).load();

        assertEquals(1, feeds.size());
        MusicPlayerFeed tape = feeds.get(0);
        assertEquals("Young Merit", tape.getArtist());
        assertEquals("Grind Season 3", tape.getTitle());
        assertEquals("http://mobile.livemixtapes.com/mixtapes/103/young-merit-grind-season-3.html", tape.getLink());
        assertEquals("http://mobile.livemixtapes.com/img/103/cover.jpg", tape.getImage());
        // Loading also stores the tape's page link in the featured disk cache, keyed by the lookup
        // document's address.
        assertEquals(tape.getLink(), App.getFeaturedDiskCache("https://drive.google.com/open?id=13IYGM-Z57uHdaDd1zKyFb8WBHInuTGB3mfGqLL1v9yA"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void featuredDjFeedListsTheDjPageTheLookupNames() {
        List<MusicPlayerFeed> feeds = (List<MusicPlayerFeed>) new FeaturedDjFeedLoader(context).load();

        // The DJ feed lists that DJ page's tapes in page order. titles() comes from
        // MixtapeFeedScraperTest.
        assertEquals(Arrays.asList("Grind Season 3", "Static"), titles(feeds));
        assertEquals("DJ Harbor", feeds.get(0).getDj());
    }
}
