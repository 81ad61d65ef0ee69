/*
 * Hosts list fragments in a bare activity and drives paging by hand. It waits for the first rows,
 * lays out the list, calls the scroll listener, then checks the loading footer, the loader id
 * asked for next, refresh and retry. Loaders finish on other threads, so each wait idles the main
 * looper and sleeps 50 ms in a loop. show() clears both feed caches so each fragment fetches from
 * StandInSites rather than reusing an earlier feed.
 */
package com.mad.tihh.mixtapes.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.sites.StandInSites;

@RunWith(RobolectricTestRunner.class)
public class FeedPagingTest {

    /** The top-rated page (20000, next pages 400000): the stand-in's catalogue fits on its first page. */
    @Test
    public void scrollingToTheEndAsksForTheNextPageAndRefreshAndRetryLoadAgain() throws Exception {
        StandInSites.start();
        MixtapesFragment fragment = new MixtapesFragment();
        show(fragment);
        // The first page's row count. Later steps check that no further page adds rows.
        int rows = waitForRows(fragment);

        scrollToTheEnd(fragment);
        // Reaching the end adds one footer row and starts loader 400000 for the next page.
        assertTrue(fragment.adapter.hasLoadingFooter);
        assertEquals(rows + 1, fragment.adapter.getItemCount());
        assertNotNull(fragment.getLoaderManager().getLoader(400000));
        // Past the last page: the footer goes and the rows stay.
        for (int i = 0; i < 400 && fragment.adapter.hasLoadingFooter; i++) {
            // Up to 400 passes of 50 ms, about 20 seconds, before the asserts below decide.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse(fragment.adapter.hasLoadingFooter);
        assertEquals(rows, fragment.adapter.getItemCount());

        // Refresh must restart loader 20000, so a new loader object replaces this one.
        Loader<?> first = fragment.getLoaderManager().getLoader(20000);
        fragment.refreshListener.onRefresh();
        assertNotSame(first, fragment.getLoaderManager().getLoader(20000));
        // Waits for every loader to stop before counting rows again.
        for (int i = 0; i < 400 && fragment.getLoaderManager().hasRunningLoaders(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(rows, waitForRows(fragment));

        // Delivering an empty list to loader 20000 shows the retry button, as a failed load does.
        fragment.onLoadFinished(fragment.getLoaderManager().getLoader(20000), new ArrayList<MusicPlayerFeed>());
        assertEquals(View.VISIBLE, fragment.loadingView.retryButton.getVisibility());
        Loader<?> failed = fragment.getLoaderManager().getLoader(20000);
        // Retry restarts loader 20000, and the refetch brings the same rows back.
        fragment.loadingView.retryButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(failed, fragment.getLoaderManager().getLoader(20000));
        assertEquals(rows, waitForRows(fragment));
    }

    /** Most played (10000, next pages 300000) and popular (40000, next pages 600000). */
    @Test
    public void mostPlayedAndPopularAskForPageOneNext() throws Exception {
        StandInSites.start();
        // After reaching the end, each fragment's scrollOffset is 1, the page it asks for next.
        for (MixtapeListFragment fragment : new MixtapeListFragment[] {new MostPlayedFragment(), new PopularFragment()}) {
            show(fragment);
            waitForRows(fragment);
            scrollToTheEnd(fragment);
            assertEquals(1, fragment.scrollOffset);
        }
    }

    /** Adds the fragment to a new activity with empty feed caches, so its first page is fetched. */
    private static void show(MixtapeListFragment fragment) {
        App.clearMemoryCache();
        App.clearDiskCache();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The theme is set before commitNow runs the fragment's view creation.
        activity.setTheme(R.style.AppTheme);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    private static void scrollToTheEnd(MixtapeListFragment fragment) {
        // A fixed 1080 by 1920 measure and layout gives the list positioned children before the
        // listener reads them.
        fragment.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        fragment.recyclerView.layout(0, 0, 1080, 1920);
        // Calls the listener directly with an idle state instead of simulating a fling.
        fragment.scrollListener.onScrollStateChanged(fragment.recyclerView, RecyclerView.SCROLL_STATE_IDLE);
    }

    /**
     * Returns the first non-zero row count, polling up to 400 times at 50 ms. The adapter is
     * checked for null because it exists only once a feed arrives. Fails with "no rows" if nothing
     * comes.
     */
    private static int waitForRows(MixtapeListFragment fragment) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (fragment.adapter != null && fragment.adapter.getItemCount() > 0) {
                return fragment.adapter.getItemCount();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no rows");
    }
}
