/*
 * Drives SearchActivity's three search tabs after StandInSites is started once for the class. The
 * tests check result titles, which part of a row is colored, opening a result, the empty-state
 * message and the close broadcast. submit selects a tab, enters the query and fires the search
 * action. It then polls until the results fragment either has an adapter or shows its message, for
 * at most 20 seconds, and lays the list out at 1080×1920 so rows can be read.
 */
package com.mad.tihh.mixtapes.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.fragments.SearchResultsFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.sites.StandInSites;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @BeforeClass
    public static void sites() throws Exception {
        StandInSites.start();
    }

    /**
     * Built per test, since JUnit creates a new instance for each test method.
     */
    private final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();

    private SearchResultsFragment submit(String query, int page) throws InterruptedException {
        activity.searchTabs.getTabAt(page).select();
        activity.searchInput.setText(query);
        activity.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchResultsFragment fragment = (SearchResultsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.search_results);
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                && fragment.adapter == null && fragment.loadingView.messageView.getVisibility() != View.VISIBLE; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // Exact specs give the list a real size, so the layout manager creates row views that
        // findViewByPosition can return.
        fragment.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        fragment.recyclerView.layout(0, 0, 1080, 1920);
        return fragment;
    }

    private static List<String> titles(SearchResultsFragment fragment) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < fragment.adapter.getItemCount(); i++) {
            titles.add(fragment.adapter.getFeedAt(i).getTitle());
        }
        return titles;
    }

    /**
     * Returns the text under the first ForegroundColorSpan in the view, or null when the text is
     * not spanned or has no such span. For a subtitle whose artist name alone is colored, it
     * returns just that name.
     */
    private static String highlighted(SearchResultsFragment fragment, int position, int viewId) {
        TextView view = (TextView) fragment.recyclerView.getLayoutManager().findViewByPosition(position).findViewById(viewId);
        if (!(view.getText() instanceof Spanned)) {
            return null;
        }
        Spanned text = (Spanned) view.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        return spans.length == 0 ? null : text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString();
    }

    @Test
    public void eachPageSearchesItsModeAndHighlightsAsTheAdapterDoes() throws Exception {
        assertEquals("ARTIST", activity.searchTabs.getTabAt(0).getText().toString());

        SearchResultsFragment artist = submit("kairo banks", 0);
        // The artist tab lists the artist's two mixtapes and colors the artist name in the first
        // row's subtitle.
        assertEquals(List.of("Night Shift", "Early Hours"), titles(artist));
        assertEquals("Kairo Banks", highlighted(artist, 0, R.id.sub_title));

        SearchResultsFragment track = submit("Lexi Vaughn", 1);
        assertEquals(List.of("Glass Houses", "Tidal"), titles(track));
        // The track tab leaves the first row's subtitle uncolored.
        assertNull(highlighted(track, 0, R.id.sub_title));

        SearchResultsFragment keyword = submit("grind", 2);
        assertEquals(List.of("Grind Season 3"), titles(keyword));
        // In the keyword tab the colored part is the matching part of the title, in the title's
        // casing: the query grind yields Grind.
        assertEquals("Grind", highlighted(keyword, 0, R.id.title));
    }

    @Test
    public void openingAResultStartsItsTracklist() throws Exception {
        SearchResultsFragment artist = submit("Kairo Banks", 0);
        // Tapping a row's image must start TracklistActivity with that result's link in the link
        // extra.
        artist.recyclerView.getLayoutManager().findViewByPosition(0).findViewById(R.id.image).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.mad.tihh.mixtapes.activities.TracklistActivity", started.getComponent().getClassName());
        assertEquals(artist.adapter.getFeedAt(0).getLink(), started.getStringExtra("link"));
    }

    @Test
    public void emptyAndNoHitQueriesShowTheLoadingViewMessage() throws Exception {
        // Both an empty query and one with no hits must leave the adapter unset and show the
        // empty-list message in the keyword tab.
        for (String query : new String[]{"", "zzzz"}) {
            SearchResultsFragment results = submit(query, 2);
            assertNull(results.adapter);
            assertEquals(View.VISIBLE, results.loadingView.messageView.getVisibility());
            assertEquals(activity.getString(R.string.empty_list), results.loadingView.messageView.getText().toString());
        }
    }

    @Test
    public void thePlayersCloseBroadcastFinishesTheSearch() {
        // A broadcast whose action is SearchActivity's class name must finish the activity once
        // the main looper has run.
        activity.sendBroadcast(new Intent(SearchActivity.class.getName()));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
