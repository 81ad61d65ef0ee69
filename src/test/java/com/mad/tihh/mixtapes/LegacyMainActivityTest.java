/*
 * Launches the legacy MainActivity and checks that content_frame first holds a SectionFragment for
 * the "major" section. Clicking the indy drawer row replaces it with a fragment tagged with the
 * indy string. The highlight moves too: the indy label takes the brand colour and the major label
 * goes back to the default.
 */
package com.mad.tihh.mixtapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.mad.tihh.mixtapes.viewpager.SectionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The legacy drawer screen: it opens on the major section, and a drawer row swaps its section in.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyMainActivityTest {

    @Test
    public void drawerRowShowsItsSectionAndMovesTheHighlight() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof SectionFragment);
        assertEquals("major", shown.getArguments().getString("section"));

        activity.findViewById(R.id.navigation_drawer_indy_layout).performClick();
        // Idling 400 ms of main looper time runs the work posted by the click, including the
        // fragment change, before content_frame is read again.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));

        shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals(activity.getResources().getString(R.string.constants_indy), shown.getTag());
        int brand = activity.getResources().getColor(R.color.navigation_drawer_brand_highlight);
        int plain = activity.getResources().getColor(R.color.navigation_drawer_default_highlight);
        assertEquals(brand, ((TextView) activity.findViewById(R.id.indy_text)).getCurrentTextColor());
        assertEquals(plain, ((TextView) activity.findViewById(R.id.major_text)).getCurrentTextColor());
    }
}
