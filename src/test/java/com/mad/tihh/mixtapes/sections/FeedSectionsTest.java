/*
 * Checks MainActivity's feed sections end to end. Each test starts the screen through Screen,
 * opens drawer rows and waits for the section's pages to settle. It then compares their visible
 * text, or clicks a card's image and checks the intent that starts. Texts are matched with
 * Screen.texts, which joins visible TextViews with newlines, so "a\nb\n#1" means three consecutive
 * visible text views on one page.
 */
package com.mad.tihh.mixtapes.sections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.view.View;

import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.activities.MainActivity;
import com.mad.tihh.mixtapes.fragments.MixFeedFragment;
import com.mad.tihh.mixtapes.widget.LoadingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedSectionsTest {

    /** One start of the main screen; each drawer row's pages show their feeds from the stand-in sites. */
    @Test
    public void everyFeedSectionShowsItsPagesFromTheSites() throws Exception {
        MainActivity activity = Screen.start();

        // The strings are matched to pages by position; a section may have more pages than strings
        // given.
        assertPages(activity, R.id.navigation_drawer_indy_layout, "Back Roads", "Back Roads");
        assertPages(activity, R.id.navigation_drawer_classics_layout, "Early Hours", "Static");
        // Chart cards show a title, an artist and a rank line, here "#1" for the first card of
        // each page.
        assertPages(activity, R.id.navigation_drawer_charts_layout, "Grind Season 3\nYoung Merit\n#1", "Back Roads\nBlue Cartel\n#1");
        assertPages(activity, R.id.navigation_drawer_trending_layout, "Grind Season 3");
        assertPages(activity, R.id.navigation_drawer_singles_layout, "Run It Back");
        assertPages(activity, R.id.navigation_drawer_unreleased_layout, "Afterglow\nLexi Vaughn\nComing soon", "Porch Light\nBlue Cartel\n");
        assertPages(activity, R.id.navigation_drawer_featured_layout, "Grind Season 3", "Static");
        assertPages(activity, R.id.navigation_drawer_playlists_layout, "TIHH Playlist");
        // Opening the playlists row also sets the action bar title.
        assertEquals(activity.getString(R.string.playlists), activity.getSupportActionBar().getTitle());

        // Random fetches a random archive page and shows it shuffled.
        activity.findViewById(R.id.navigation_drawer_random_layout).performClick();
        MixFeedFragment random = null;
        // Polls for up to 20000 ms until the content frame holds a section with at least one page,
        // since the random section may not be in place right after the click; the first page is
        // then taken as the MixFeedFragment.
        for (long end = System.currentTimeMillis() + 20000; random == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Fragment section = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            random = section == null || Screen.pages(section).isEmpty() ? null : (MixFeedFragment) Screen.pages(section).get(0);
        }
        // Waits further, until that page shows rows or a message, before its adapter is checked.
        Screen.settle(activity);
        assertTrue(random.adapter != null && random.adapter.getItemCount() > 0);
    }

    @Test
    public void cardsOpenTheTracklistAndPutUpcomingReleasesInTheCalendar() throws Exception {
        MainActivity activity = Screen.start();

        Fragment charts = Screen.open(activity, R.id.navigation_drawer_charts_layout);
        Screen.card(Screen.pages(charts).get(0), "Night Shift").findViewById(R.id.image).performClick();
        Intent tracklist = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.mad.tihh.mixtapes.activities.TracklistActivity", tracklist.getComponent().getClassName());
        // The card's id, titles and link travel as extras to TracklistActivity.
        assertEquals(20000, tracklist.getIntExtra("audio_id", 0));
        assertEquals("Night Shift", tracklist.getStringExtra("album_title"));
        assertEquals("Kairo Banks", tracklist.getStringExtra("album_artist"));
        assertTrue(tracklist.getStringExtra("link").contains("night-shift"));

        ResolveInfo calendar = new ResolveInfo();
        calendar.activityInfo = new android.content.pm.ActivityInfo();
        calendar.activityInfo.packageName = "calendar";
        calendar.activityInfo.name = "calendar.EditEvent";
        // Registers an activity for the event edit intent so the package manager resolves one;
        // without this it resolves nothing for that intent.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_EDIT).setType("vnd.android.cursor.item/event"), calendar);
        Fragment upcoming = Screen.open(activity, R.id.navigation_drawer_unreleased_layout);
        // The upcoming card is looked up on the section's second page.
        Screen.card(Screen.pages(upcoming).get(1), "Porch Light").findViewById(R.id.image).performClick();
        Intent event = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("Porch Light", event.getStringExtra("title"));
        long in = event.getLongExtra("beginTime", 0) - System.currentTimeMillis();
        // The release is expected between one and two hours ahead: more than 60*60*1000 =
        // 3,600,000 ms and at most 7,200,000 ms, measured at the time of the check.
        assertTrue("release in " + in + " ms", in > 60 * 60 * 1000 && in <= 2 * 60 * 60 * 1000);
    }

    /** Back from a card's tracklist: the start section shows the same cards as before. */
    @Test
    public void backFromATracklistKeepsTheSectionsCards() throws Exception {
        ActivityController<MainActivity> screen = Screen.launch();
        Fragment section = Screen.settle(screen.get());
        String before = Screen.texts(section.getView());
        Screen.card(Screen.pages(section).get(0), "Night Shift").findViewById(R.id.image).performClick();
        // Replays the lifecycle of leaving for the tracklist and coming back.
        screen.pause().stop().restart().start().resume();

        // The restarted section is settled again before its text is compared with the text
        // captured before the click.
        assertEquals(before, Screen.texts(Screen.settle(screen.get()).getView()));
        assertTrue(before.contains("Night Shift"));
    }

    /**
     * Checks the page count before reading pages, so a missing page fails with the row's resource
     * name and page count rather than an index error.
     */
    private static void assertPages(MainActivity activity, int drawerRow, String... pageTexts) throws InterruptedException {
        Fragment section = Screen.open(activity, drawerRow);
        List<Fragment> pages = Screen.pages(section);
        String name = activity.getResources().getResourceEntryName(drawerRow);
        assertTrue(name + " has " + pages.size() + " pages", pages.size() >= pageTexts.length);
        for (int i = 0; i < pageTexts.length; i++) {
            String shown = Screen.texts(pages.get(i).getView());
            assertTrue(name + " page " + i + " shows " + shown, shown.contains(pageTexts[i]));
        }
    }
}
