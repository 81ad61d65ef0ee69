/*
 * Drives App's storage listener with media broadcasts for a temporary folder and waits for
 * getRemovableSdState to follow them. An eject first sets the state to false, whatever earlier
 * tests left. The folder's path is then added to the static hardcodedMountPoints so a mount
 * broadcast for it is recognised, and it is removed again in finally.
 */
package com.mad.tihh.mixtapes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Removable storage as the system's media broadcasts report it to App's storage listener.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalStorageTest {
    @Rule
    public TemporaryFolder folders = new TemporaryFolder();

    private static void waitForState(boolean state) throws Exception {
        // Broadcasts are delivered on the main looper, so this idles it up to 1500 times, 20 ms
        // apart, until the state matches.
        for (int i = 0; i < 1500 && App.getRemovableSdState() != state; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(state, App.getRemovableSdState());
    }

    @Test
    public void mountedWritableCardIsFoundAndEjectDropsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File card = folders.newFolder("extSdCard");
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.fromFile(card)));
        waitForState(false);

        App.hardcodedMountPoints.add(card.getAbsolutePath());
        try {
            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(card)));
            waitForState(true);
            // The card is reported under the same absolute path that was added to the mount
            // points.
            assertEquals(card.getAbsolutePath(), App.getRemovableSdPath());

            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(card)));
            waitForState(false);
        } finally {
            App.hardcodedMountPoints.remove(card.getAbsolutePath());
        }
    }
}
