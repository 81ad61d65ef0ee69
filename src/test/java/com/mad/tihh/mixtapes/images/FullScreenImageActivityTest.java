/*
 * Starts FullScreenImageActivity with an image link and a title. It checks that the fragment's
 * ImageView is described by the title and that the action bar is hidden, then pauses the activity
 * and checks that the action bar shows again.
 */
package com.mad.tihh.mixtapes.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FullScreenImageActivityTest {

    @Test
    public void showsTheImageWithoutActionBarUntilLeft() {
        ActivityController<FullScreenImageActivity> controller = Robolectric.buildActivity(FullScreenImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FullScreenImageActivity.class)
                        .putExtra("link", "http://mobile.livemixtapes.com/img/101/cover.jpg")
                        .putExtra("title", "Night Shift")).setup();
        FullScreenImageActivity activity = controller.get();
        // The fragment tagged "full_screen_image_fragment" has the ImageView itself as its root
        // view.
        ImageView image = (ImageView) activity.getSupportFragmentManager()
                .findFragmentByTag("full_screen_image_fragment").getView();
        assertEquals("Night Shift", image.getContentDescription());
        assertFalse(activity.getSupportActionBar().isShowing());

        // Pausing alone brings the action bar back; no stop or destroy is needed.
        controller.pause();
        assertTrue(activity.getSupportActionBar().isShowing());
    }
}
