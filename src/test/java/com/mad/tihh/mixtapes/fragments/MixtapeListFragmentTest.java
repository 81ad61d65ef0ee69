/*
 * Hosts an ArtistsFragment in a bare activity and waits for its first feed. It checks that the
 * first card shows the feed's title and artist, and that tapping the cover starts
 * TracklistActivity with the feed's link. A second test hands the fragment an empty list and
 * checks that the error message and retry button appear.
 */
package com.mad.tihh.mixtapes.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.sites.StandInSites;

@RunWith(RobolectricTestRunner.class)
public class MixtapeListFragmentTest {

    /**
     * Sites start once for the class, and no cache is cleared between the tests.
     */
    @BeforeClass
    public static void sites() throws Exception {
        StandInSites.start();
    }

    /**
     * Adds the fragment with the app theme using commitNow, so its views and loader exist when
     * this returns.
     */
    private static ArtistsFragment host(ArtistsFragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void feedPageShowsMixtapeCardsAndATapOpensTheTracklist() throws Exception {
        ArtistsFragment fragment = host(new ArtistsFragment());
        // adapter stays null until the first feed arrives. The wait allows up to 1200 passes of 50
        // ms, about a minute.
        for (int i = 0; i < 1200 && fragment.adapter == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull("feed never arrived", fragment.adapter);
        // Measures and lays out the list so that row 0 has a view to inspect.
        fragment.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        fragment.recyclerView.layout(0, 0, 1080, 1920);

        MusicPlayerFeed first = fragment.adapter.getFeedAt(0);
        View card = fragment.recyclerView.getLayoutManager().findViewByPosition(0);
        assertFalse(first.getTitle().isEmpty());
        // The card's title and subtitle views are bound from the feed's title and artist.
        assertEquals(first.getTitle(), ((TextView) card.findViewById(R.id.title)).getText().toString());
        assertEquals(first.getArtist(), ((TextView) card.findViewById(R.id.sub_title)).getText().toString());

        // The tap goes to the cover image inside the card.
        card.findViewById(R.id.image).performClick();
        Intent started = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals("com.mad.tihh.mixtapes.activities.TracklistActivity", started.getComponent().getClassName());
        // The tracklist screen receives the feed's link in the "link" extra.
        assertEquals(first.getLink(), started.getStringExtra("link"));
    }

    // The scraper hands an empty list over when the site fails.
    @Test
    public void emptyFeedShowsTheErrorMessageAndRetry() {
        ArtistsFragment fragment = host(new ArtistsFragment());
        // The empty list is delivered straight to onLoadFinished, without waiting for a real load.
        fragment.onLoadFinished(fragment.getLoaderManager().getLoader(10000), new ArrayList<MusicPlayerFeed>());

        // The loading view, retry button and message all become visible together.
        assertEquals(View.VISIBLE, fragment.loadingView.getVisibility());
        assertEquals(View.VISIBLE, fragment.loadingView.retryButton.getVisibility());
        assertEquals(View.VISIBLE, fragment.loadingView.messageView.getVisibility());
    }
}
