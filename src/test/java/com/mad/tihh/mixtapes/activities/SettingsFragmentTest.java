/*
 * Drives the settings screen through Robolectric. Each test builds the settings activity, takes
 * the fragment it hosts at the content view, and calls that fragment's preference-click handler
 * directly. It then checks whatever the click affects: a dialog, the caches, the broadcasts sent,
 * or the next feed loader. The retry and timeout tests type into the dialog's input field and
 * press its positive button, so they rely on that dialog being the latest one shown. The cache
 * test fills the memory and disk caches under one key before clearing them one at a time. The
 * timeout test runs a loopback server on its own thread so the loader's real wait can be timed.
 */
package com.mad.tihh.mixtapes.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.feed.MixtapeFeedScraper;
import com.mad.tihh.mixtapes.model.DiskCachedFeed;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Test
    public void networkRetryIsSavedOnlyInsideItsRange() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsFragment fragment = (SettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        // Clicking the retry preference opens an input dialog, which ShadowDialog.getLatestDialog
        // then picks up. No other dialog may open between the click and that call.
        fragment.onPreferenceClick(fragment.networkRetryPref);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = (EditText) dialog.findViewById(R.id.input);

        // 21 is one past the upper bound of 20. The positive button must therefore leave the
        // dialog open and set the "min_max" message, formatted with 1 and 20, as the field's
        // error.
        input.setText("21");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(String.format(activity.getString(R.string.min_max), 1, 20), String.valueOf(input.getError()));
        assertTrue(dialog.isShowing());

        // 20 is the bound itself and is accepted: the dialog closes and the value reaches the
        // preference that App reads back.
        input.setText("20");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(20, App.getSharedPrefsKeyNetworkRetry());
    }

    @Test
    public void aNumberTooLongForAnIntShowsTheRangeErrorAndKeepsTheDialogOpen() {
        SettingsFragment fragment = open();
        // Read before the click so the last assertion can prove that the rejected input wrote
        // nothing.
        int saved = App.getSharedPrefsKeyNetworkRetry();
        fragment.onPreferenceClick(fragment.networkRetryPref);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = (EditText) dialog.findViewById(R.id.input);

        // Eleven digits exceed Integer.MAX_VALUE (2147483647), so this cannot parse as an int. The
        // test expects the same range error and an open dialog, not a crash.
        input.setText("99999999999");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(String.format(fragment.getString(R.string.min_max), 1, 20), String.valueOf(input.getError()));
        assertTrue(dialog.isShowing());
        assertEquals(saved, App.getSharedPrefsKeyNetworkRetry());
    }

    /**
     * Builds and fully sets up a fresh settings activity and returns the fragment attached at
     * android.R.id.content. The cast fails if a different fragment sits there.
     */
    private static SettingsFragment open() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return (SettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void clearActionsEmptyTheMemoryDiskAndAppCaches() throws Exception {
        SettingsFragment fragment = open();
        // A single empty feed item is enough, because the assertions only check whether key
        // "20000" is present in each cache.
        ArrayList<MusicPlayerFeed> feeds = new ArrayList<>();
        feeds.add(new MusicPlayerFeed());
        App.putMixtapeMemoryCache("20000", feeds);
        App.putMixtapeDiskCache("20000", new DiskCachedFeed(feeds));
        // Stands for the app's cache contents. createNewFile returns false when the file already
        // exists, which would fail the test here.
        File leftover = new File(fragment.getActivity().getCacheDir(), "leftover");
        assertTrue(leftover.createNewFile());

        // Each clear action is checked straight after its own click, so each assertion tells which
        // cache that click emptied.
        fragment.onPreferenceClick(fragment.clearMemoryCachePref);
        assertNull(App.getMixtapeMemoryCache("20000"));
        fragment.onPreferenceClick(fragment.clearDiskCachePref);
        assertNull(App.getMixtapeDiskCache("20000"));
        fragment.onPreferenceClick(fragment.clearAppCachePref);
        assertFalse(leftover.exists());
    }

    @Test
    public void restartStopsThePlayerThenAsksForARestartAndCloses() {
        SettingsFragment fragment = open();
        fragment.onPreferenceClick(fragment.restartAppPref);

        List<String> actions = new ArrayList<>();
        // Collects the action of every broadcast the application sent, in sending order, so the
        // positions of the stop and restart actions can be compared.
        for (Intent sent : shadowOf(fragment.getActivity().getApplication()).getBroadcastIntents()) {
            actions.add(sent.getAction());
        }
        int stop = actions.indexOf("com.mad.tihh.mixtapes.services.PlayerService.action.STOP");
        // indexOf gives -1 for an absent action. The stop must be present and must come before the
        // restart; a missing restart also fails, since no index of 0 or more is below -1.
        assertTrue(stop >= 0 && stop < actions.indexOf("com.mad.tihh.mixtapes.services.PlayerService.action.RESTART"));
        assertTrue(fragment.getActivity().isFinishing());
    }

    // The stand-in page accepts the loader's connection and never answers it; the loader's fallback
    // request is answered. Jsoup gives up a read after half the timeout (1.5 s of 3, 15 s of the default 30).
    @Test
    public void aNetworkTimeoutSetHereBoundsTheNextLoadersWait() throws Exception {
        SettingsFragment fragment = open();
        // The timeout is set to 3 through its dialog before the scraper is built, so the new
        // loader picks up that value.
        fragment.onPreferenceClick(fragment.networkTimeoutPref);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input)).setText("3");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Port 0 lets the system choose a free port. A backlog of 2 holds both connections the
        // loader makes, and the loopback address keeps the traffic on this machine.
        try (final ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
            new Thread() {
                @Override
                public void run() {
                    // The first accepted socket is never read or written, so the loader's first
                    // request stalls until its read timeout. The second socket gets a reply once
                    // its headers are read.
                    try (Socket silent = server.accept(); Socket answered = server.accept()) {
                        BufferedReader request = new BufferedReader(new InputStreamReader(answered.getInputStream()));
                        // Skips the request's header lines up to the blank line that ends them.
                        while (!request.readLine().isEmpty()) {
                        }
                        // The response is HTTP/1.0 with no Content-Length, so the body ends when
                        // the try-with-resources block closes the socket.
                        answered.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\n\r\n<p>late</p>".getBytes());
                    } catch (IOException ignored) {
                    }
                }
            }.start();
            long start = System.currentTimeMillis();
            Document page = new MixtapeFeedScraper(fragment.getActivity()).fetchDocument("http://127.0.0.1:" + server.getLocalPort() + "/");
            long waited = System.currentTimeMillis() - start;

            assertEquals("late", page.text());
            // With a timeout of 3 the read gives up after 1.5 s, so the wait is at least 1500 ms.
            // Staying under 10000 ms shows the loader did not use the default 30's 15 s.
            assertTrue("waited " + waited + " ms", waited >= 1500 && waited < 10000);
        }
    }
}
