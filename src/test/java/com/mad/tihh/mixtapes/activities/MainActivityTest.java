/*
 * Starts MainActivity through Screen.start() and checks three paths. The mixtapes list fills with
 * cards, the drawer switches sections and closes, and a page whose feed fails shows the empty-list
 * message with retry. Loads finish asynchronously, so the helpers idle the main looper every 50 ms
 * for up to 20 s. Each round walks the views under content_frame for a shown list with rows, a
 * shown LoadingView message, or a LoadingView still loading. The failure test routes only the
 * site's hosts through a local socket that answers garbage, and restores the default ProxySelector
 * afterwards.
 */
package com.mad.tihh.mixtapes.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.sections.Screen;
import com.mad.tihh.mixtapes.fragments2.FavouriteMixtapesFragment;
import com.mad.tihh.mixtapes.fragments2.MainstreamFragment;
import com.mad.tihh.mixtapes.widget.LoadingView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheMixtapesCardsFromTheSites() throws Exception {
        MainActivity activity = Screen.start();

        // Waits for the first page's rows, then checks the fragment, the action bar title and that
        // one card's text is present.
        RecyclerView list = idleUntilRows(activity);
        assertTrue(activity.viewPagerFragment instanceof MainstreamFragment);
        assertEquals(activity.getString(R.string.mixtapes), activity.getSupportActionBar().getTitle());
        assertTrue(texts(list).contains("Night Shift"));
    }

    @Test
    public void choosingTheMixtapesRowInTheDrawerSwitchesToTheSection() throws Exception {
        MainActivity activity = Screen.start();
        // Clicking favourites and idling 500 ms lets the fragment change happen before it is
        // checked.
        activity.findViewById(R.id.navigation_drawer_favourites_layout).performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(activity.viewPagerFragment instanceof FavouriteMixtapesFragment);

        // The home item opens the drawer; settle runs its slide so isDrawerOpen reports the final
        // state.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Choosing the major row loads its list, and the drawer is settled again because the
        // selection closes it.
        activity.findViewById(R.id.navigation_drawer_major_layout).performClick();
        idleUntilRows(activity);
        settle(drawer);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MainstreamFragment);
        assertEquals(activity.getString(R.string.mixtapes), activity.getSupportActionBar().getTitle());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void aPageWhoseFeedFailsShowsTheMessageAndRetry() throws Exception {
        ProxySelector direct = ProxySelector.getDefault();
        // Every livemixtapes host (the API and the site pages the feed falls back to) is reached through a proxy that
        // answers nonsense: HTTP for the app's URL connections, SOCKS for its plain sockets.
        try (final ServerSocket broken = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            Thread proxy = new Thread(new Runnable() {
                public void run() {
                    while (!broken.isClosed()) {
                        try (Socket s = broken.accept()) {
                            // Reads one chunk of the request, up to 4096 bytes, then replies with
                            // a line that is neither a valid HTTP status line nor a SOCKS reply,
                            // and closes the socket.
                            s.getInputStream().read(new byte[4096]);
                            s.getOutputStream().write("garbage\r\n\r\n".getBytes("US-ASCII"));
                        } catch (IOException ignored) {
                        }
                    }
                }
            });
            // A daemon thread cannot keep the JVM running once the tests end.
            proxy.setDaemon(true);
            proxy.start();
            ProxySelector.setDefault(new ProxySelector() {
                public List<Proxy> select(URI uri) {
                    // Hosts ending in the site's domain get the broken proxy and all others
                    // connect directly. Plain sockets are looked up under the "socket" scheme, so
                    // they get a SOCKS proxy; URL connections get an HTTP one.
                    return Collections.singletonList(!uri.getHost().endsWith("livemixtapes.com") ? Proxy.NO_PROXY
                            : new Proxy(uri.getScheme().equals("socket") ? Proxy.Type.SOCKS : Proxy.Type.HTTP,
                                    broken.getLocalSocketAddress()));
                }

                // Connection failures are ignored, and the selector keeps returning the same
                // proxy.
                public void connectFailed(URI uri, SocketAddress address, IOException e) {
                }
            });
            MainActivity activity = Screen.start();

            LoadingView loading = null;
            for (long end = System.currentTimeMillis() + 20000; loading == null && System.currentTimeMillis() < end; ) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
                loading = shownLoadingViewWithMessage(activity.findViewById(R.id.content_frame));
            }
            assertEquals(activity.getString(R.string.empty_list), loading.messageView.getText().toString());
            assertEquals(View.VISIBLE, loading.retryButton.getVisibility());
            // The other pages fail the same way; they are let finish so no load outlives the broken proxy.
            for (long end = System.currentTimeMillis() + 20000; pagesLoading(activity.findViewById(R.id.content_frame))
                    && System.currentTimeMillis() < end; ) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
        } finally {
            // Restored even when an assertion fails, so later tests connect directly. Closing the
            // server socket also ends the proxy thread's loop.
            ProxySelector.setDefault(direct);
        }
    }

    /** Runs the frames of the drawer's slide (the draw passes call computeScroll). */
    private static void settle(DrawerLayout drawer) {
        // Sixty frames of 16 ms cover about a second of animation; after each idle, computeScroll
        // advances the drawer's scroller as a draw pass would.
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            drawer.computeScroll();
        }
    }

    private static RecyclerView idleUntilRows(MainActivity activity) throws InterruptedException {
        RecyclerView list = null;
        for (long end = System.currentTimeMillis() + 20000; list == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            list = listWithRows(activity.findViewById(R.id.content_frame));
        }
        return list;
    }

    private static RecyclerView listWithRows(View view) {
        // As in StartApp, a list counts only when it is shown and has more than one child.
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getChildCount() > 1) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = listWithRows(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static LoadingView shownLoadingViewWithMessage(View view) {
        // Both the LoadingView and its message must be shown; the null check skips a LoadingView
        // without a message view.
        if (view instanceof LoadingView && view.isShown() && ((LoadingView) view).messageView != null
                && ((LoadingView) view).messageView.isShown()) {
            return (LoadingView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                LoadingView found = shownLoadingViewWithMessage(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean pagesLoading(View view) {
        if (view instanceof LoadingView) {
            // A LoadingView counts as loading while its message is not visible, and one such view
            // anywhere in the tree makes the whole result true.
            return ((LoadingView) view).messageView.getVisibility() != View.VISIBLE;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (pagesLoading(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        // Every TextView adds its text and a newline whether shown or not, so the contains check
        // also matches hidden text.
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
