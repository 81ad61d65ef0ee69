/*
 * Helpers shared by the sections tests. launch starts MainActivity with empty feed caches and an
 * AudioService to bind to, and open and settle wait on the content frame's section. pages, texts,
 * card and choose find and drive what that section shows. settle is the only step that waits for
 * background work; the others read the view tree as it stands, so callers settle before looking up
 * cards.
 */
package com.mad.tihh.mixtapes.sections;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.activities.MainActivity;
import com.mad.tihh.mixtapes.services.AudioService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

import stubs.sites.StandInSites;

/** The main screen as a user drives it: drawer rows, the section's pages, a card's popup menu. */
public final class Screen {

    public static MainActivity start() throws Exception {
        // Same as launch, but hands back the started activity instead of its controller.
        return launch().get();
    }

    static ActivityController<MainActivity> launch() throws Exception {
        StandInSites.start();
        // The app's feed caches are static: nothing cached by an earlier start, so every page reads its feed.
        App.clearMemoryCache();
        App.clearDiskCache();
        Application app = RuntimeEnvironment.getApplication();
        // The activity's bindService for AudioService now connects to a service instance created
        // here, so playback commands have a service to reach.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                Robolectric.buildService(AudioService.class).create().get().onBind(new Intent()));
        // setup runs the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Chooses a drawer row and waits until the section's pages show rows or a message. */
    static Fragment open(MainActivity activity, int drawerRow) throws InterruptedException {
        activity.findViewById(drawerRow).performClick();
        return settle(activity);
    }

    static Fragment settle(MainActivity activity) throws InterruptedException {
        // Polls for up to 20000 ms: each pass runs the main looper's queue, then sleeps 50 ms so
        // background loads can post their results.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            Fragment section = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            // A section counts as settled only once its view exists, it has a page with a view,
            // and no page is still loading.
            if (section != null && section.getView() != null && !pages(section).isEmpty() && !loading(section)) {
                return section;
            }
        }
        // Thrown as an AssertionError so a timeout fails the test like any assertion.
        throw new AssertionError("the section never finished loading");
    }

    static List<Fragment> pages(Fragment section) {
        List<Fragment> pages = new ArrayList<>();
        for (Fragment page : section.getChildFragmentManager().getFragments()) {
            // The child fragment list can hold null entries and fragments whose views aren't
            // created yet; neither counts as a page.
            if (page != null && page.getView() != null) {
                pages.add(page);
            }
        }
        return pages;
    }

    private static boolean loading(Fragment section) {
        for (Fragment page : pages(section)) {
            View list = page.getView().findViewById(R.id.list);
            View message = page.getView().findViewById(R.id.message);
            // Rows count only when the list has adapter items and laid-out children, so an adapter
            // filled but not yet laid out still counts as loading.
            boolean rows = list instanceof RecyclerView && ((RecyclerView) list).getAdapter() != null
                    && ((RecyclerView) list).getAdapter().getItemCount() > 0 && ((RecyclerView) list).getChildCount() > 0;
            // A page with neither rows nor a shown message is loading, and one such page keeps the
            // whole section loading.
            if (!rows && (message == null || !message.isShown())) {
                return true;
            }
        }
        return false;
    }

    static String texts(View view) {
        StringBuilder all = new StringBuilder();
        // Visits the tree depth first; each shown TextView adds its text and a newline, so a card
        // with a title and an artist gives "title\nartist\n".
        if (view instanceof TextView && view.isShown()) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** The card (a row of a page's list) showing the title. */
    static View card(Fragment page, String title) {
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.list);
        // Only the list's attached children are searched, so a row scrolled out of view is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            View title_ = list.getChildAt(i).findViewById(R.id.title);
            if (title_ instanceof TextView && title.equals(((TextView) title_).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // The failure lists the page text and row count to show what was on screen.
        throw new AssertionError("no card " + title + " in " + texts(page.getView()) + " / " + list.getChildCount() + " rows, " + page);
    }

    /** Opens the card's overflow menu and chooses the item. */
    static void choose(View card, int item) {
        card.findViewById(R.id.overflow).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(popup.getMenu().findItem(item));
        // Calls the listener directly with the item, as a tap on the popup would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        ShadowLooper.idleMainLooper();
    }
}
