/*
 * Runs the DashClock extension as its host would and checks what it publishes once a track plays.
 * The test binds the extension through the extension intent and makes the binder caller look like
 * the signed DashClock package. It then initialises the extension with a host that records every
 * published update, and starts an AudioService that plays one track. Last, it follows the
 * published click intent into TracklistActivity to check that the playing mixtape is shown.
 */
package com.mad.tihh.mixtapes.dashclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtension;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.activities.TracklistActivity;
import com.mad.tihh.mixtapes.services.AudioService;
import com.mad.tihh.mixtapes.services.PlaybackController;
import com.mad.tihh.mixtapes.services.PlaybackControllerTest;
import com.mad.tihh.mixtapes.services.ServiceBinding;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The extension as DashClock drives it: bound through the extension intent, initialised by the
 * DashClock app, then fed by the player.
 */
@RunWith(RobolectricTestRunner.class)
public class DashClockExtensionServiceTest {
    /**
     * The track URL is registered with ShadowMediaPlayer and handed to
     * PlaybackControllerTest.playOneTrack, so both must use the same value.
     */
    private static final String URL = "http://mobile.livemixtapes.com/download/3031";

    /**
     * The player and its binding are kept in fields so that stopPlayer can release them after the
     * test.
     */
    private AudioService player;
    private ServiceBinding binding;

    /**
     * Unbinds before destroying the service, so the controller no longer holds a binding to a
     * destroyed player.
     */
    @After
    public void stopPlayer() {
        PlaybackController.unbind(binding);
        player.onDestroy();
    }

    /**
     * Makes the binder caller the DashClock app, whose signature the extension checks.
     */
    private static void callFromDashClock(Application app) throws Exception {
        // The expected signature is read by reflection from the private DASHCLOCK_SIGNATURE field
        // of DashClockExtension, so the installed package matches whatever the library checks.
        Field field = DashClockExtension.class.getDeclaredField("DASHCLOCK_SIGNATURE");
        field.setAccessible(true);
        PackageInfo dashClock = new PackageInfo();
        dashClock.packageName = "net.nurik.roman.dashclock";
        dashClock.signatures = new Signature[]{(Signature) field.get(null)};
        shadowOf(app.getPackageManager()).installPackage(dashClock);
        // The same uid, 4242, is mapped to the package here and set as the calling uid on the next
        // line; the extension's signature check resolves the caller through this uid.
        shadowOf(app.getPackageManager()).setPackagesForUid(4242, dashClock.packageName);
        ShadowBinder.setCallingUid(4242);
    }

    @Test
    public void publishesThePlayingTrackAndItsClickOpensThePlayingMixtape() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent extensionIntent = new Intent(DashClockExtension.ACTION_EXTENSION).setClass(app, DashClockExtensionService.class);
        DashClockExtensionService extension = Robolectric.buildService(DashClockExtensionService.class, extensionIntent).create().get();
        // The Binder returned by onBind is wrapped as the AIDL interface, so calls go through the
        // same interface the host uses.
        IExtension binder = IExtension.Stub.asInterface(extension.onBind(extensionIntent));
        final List<ExtensionData> published = new CopyOnWriteArrayList<>();
        callFromDashClock(app);
        // Only publishUpdate records anything; the other host callbacks are no-ops because the
        // test checks only published data.
        binder.onInitialize(new IExtensionHost.Stub() {
            public void publishUpdate(ExtensionData data) {
                published.add(data);
            }

            public void addWatchContentUris(String[] uris) {
            }

            public void setUpdateWhenScreenOn(boolean updateWhenScreenOn) {
            }

            public void removeAllWatchContentUris() {
            }
        }, false);

        // The URL is given a 180000 ms (three minute) duration and no preparation delay, so
        // ShadowMediaPlayer can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(180000, 0));
        player = Robolectric.buildService(AudioService.class).create().get();
        binding = PlaybackControllerTest.bindTo(player);
        // Running the main looper lets the binding's connection callbacks arrive before playback
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
        PlaybackControllerTest.playOneTrack(URL);
        // Waits for an update whose status is "Playing", up to 1500 rounds of 20 ms (about 30 s),
        // and runs the main looper each round so the player's posted work reaches the extension.
        for (int i = 0; i < 1500 && (published.isEmpty() || !"Playing".equals(published.get(published.size() - 1).status())); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertTrue(PlaybackController.isPlaying());
        // Only the latest update is checked, because earlier updates may carry earlier states.
        ExtensionData data = published.get(published.size() - 1);
        assertEquals("Playing", data.status());
        assertEquals("Midnight Run", data.expandedTitle());
        assertEquals("Night Shift - Kairo Banks", data.expandedBody());
        // The click intent is resolved through the package manager to prove it targets
        // TracklistActivity without starting anything.
        assertEquals("com.mad.tihh.mixtapes.activities.TracklistActivity",
                app.getPackageManager().resolveActivity(data.clickIntent(), 0).activityInfo.name);

        // The click opens the tracklist, which has the player reopen it with the playing mixtape.
        ActivityController<TracklistActivity> screen = Robolectric.buildActivity(TracklistActivity.class,
                new Intent(data.clickIntent()).setClass(app, TracklistActivity.class)).setup();
        // Runs the activity's queued work, which starts the next activity that is fetched below.
        shadowOf(Looper.getMainLooper()).idle();
        // The started activity's intent is delivered back to the same screen as a new intent.
        screen.newIntent(shadowOf(app).getNextStartedActivity());
        assertEquals(3, ((RecyclerView) screen.get().findViewById(R.id.list)).getAdapter().getItemCount()); // header, track, footer
    }
}
