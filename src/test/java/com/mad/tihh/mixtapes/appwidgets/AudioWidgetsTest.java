/*
 * Hosts the player widgets in Robolectric's widget manager against a real AudioService, bound
 * through PlaybackControllerTest. Before each test, the track URL gets a 180-second media entry,
 * the service is created and bound, and the looper is idled. After each test, the binding is
 * released and the service destroyed. Tests add widgets by sending an update broadcast to the
 * provider, start playback, and poll the widget views until the service's broadcasts have updated
 * them. They then click widget buttons and check the player state, the dynamic wallpaper
 * preference and the start of the download service.
 */
package com.mad.tihh.mixtapes.appwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.downloads.DownloadService;
import com.mad.tihh.mixtapes.services.AudioService;
import com.mad.tihh.mixtapes.services.PlaybackController;
import com.mad.tihh.mixtapes.services.PlaybackControllerTest;
import com.mad.tihh.mixtapes.services.ServiceBinding;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The player widgets as the launcher hosts them: bound to their providers, fed by the audio service's
 * widget broadcasts, their buttons sending the player's commands.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioWidgetsTest {
    /**
     * The download URL played by these tests; it is registered with ShadowMediaPlayer before any
     * playback.
     */
    private static final String URL = "http://mobile.livemixtapes.com/download/2021";

    private Application app;
    private AppWidgetManager manager;
    private ShadowAppWidgetManager widgets;
    private AudioService service;
    private ServiceBinding binding;

    @Before
    public void startPlayer() {
        app = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(app);
        widgets = shadowOf(manager);
        // Declares media lasting 180000 ms that prepares with no delay, so playback of URL can
        // start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(180000, 0));
        service = Robolectric.buildService(AudioService.class).create().get();
        binding = PlaybackControllerTest.bindTo(service);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopPlayer() {
        // Releases the binding before destroying the service, the reverse of the set-up order.
        PlaybackController.unbind(binding);
        service.onDestroy();
    }

    private int addWidget(Class<? extends AppWidgetProvider> provider) {
        // createWidget only registers the widget. The update broadcast that follows makes the
        // provider draw its own views for this id.
        int id = widgets.createWidget(provider, R.layout.widget_layout_audio_1x1);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        return id;
    }

    /**
     * Polls up to 1500 times with a 20 ms real sleep, about 30 s in all, idling the main looper
     * each round so broadcasts and posted work run. ListWidgetsTest uses it too.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /**
     * Returns null when the view is not yet there, so a polling condition stays false instead of
     * throwing until the layout is up.
     */
    private String text(int widgetId, int viewId) {
        TextView view = (TextView) widgets.getViewFor(widgetId).findViewById(viewId);
        return view == null ? null : String.valueOf(view.getText());
    }

    /**
     * Reads the resource id the image view's drawable was created from, so the play/pause icon can
     * be compared with drawable ids.
     */
    private int imageRes(int widgetId, int viewId) {
        return shadowOf(((ImageView) widgets.getViewFor(widgetId).findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playerWidgetsShowTheTrackAndTheirButtonsControlThePlayer() throws Exception {
        final int small = addWidget(ProviderAudio1x1Widget.class);
        final int wide = addWidget(ProviderAudio4x1Widget.class);
        final int large = addWidget(ProviderAudioAudio_4x2Widget.class);
        // The title and artist reach the widgets through the service's broadcasts some time after
        // playback starts, hence the polling.
        PlaybackControllerTest.playOneTrack(URL);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Midnight Run".equals(text(wide, R.id.widget_song_title_text_audio_widget_4x1))
                        && "Midnight Run".equals(text(large, R.id.widget_song_title_text_audio_4x2));
            }
        });
        assertTrue(PlaybackController.isPlaying());
        assertEquals("Kairo Banks", text(wide, R.id.widget_artist_text_audio_widget_4x1));
        assertEquals("Kairo Banks", text(large, R.id.widget_artist_text_audio_4x2));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // While the track plays, the small widget shows the pause icon.
                return imageRes(small, R.id.widget_play_audio_widget_1x1) == R.drawable.ic_action_playback_pause_with_shadow;
            }
        });

        // The wide widget's play button pauses playback. The small widget must then switch back to
        // the play icon, and its own button must resume playback.
        widgets.getViewFor(wide).findViewById(R.id.widget_play_audio_widget_4x1).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !PlaybackController.isPlaying();
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return imageRes(small, R.id.widget_play_audio_widget_1x1) == R.drawable.ic_action_playback_play_with_shadow;
            }
        });

        widgets.getViewFor(small).findViewById(R.id.widget_play_audio_widget_1x1).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return PlaybackController.isPlaying();
            }
        });
    }

    @Test
    public void wallpaperWidgetTogglesThePreferenceTheServiceReads() throws Exception {
        // Starts from false so the first click's change shows; the red icon marks the off state.
        App.setSharedPrefsKeyDynamicWallpaper(false);
        final int id = addWidget(ProviderSetWallpaper1x1Widget.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_action_picture_red, imageRes(id, R.id.widget_set_wallpaper));

        widgets.getViewFor(id).findViewById(R.id.widget_set_wallpaper).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(App.getSharedPrefsKeyDynamicWallpaper());
        assertEquals(R.drawable.ic_action_picture, imageRes(id, R.id.widget_set_wallpaper));

        widgets.getViewFor(id).findViewById(R.id.widget_set_wallpaper).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(App.getSharedPrefsKeyDynamicWallpaper());
    }

    @Test
    public void downloadWidgetStartsTheDownloadOfThePlayingTrack() throws Exception {
        final int id = addWidget(ProviderDownloadCurrentSong1x1Widget.class);
        PlaybackControllerTest.playOneTrack(URL);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The task that lays out the button runs in the background.
                return PlaybackController.isPlaying() && widgets.getViewFor(id) != null
                        && widgets.getViewFor(id).findViewById(R.id.widget_download_current_song_1x1) != null;
            }
        });
        // Clears the services started so far, so only those started after the click remain.
        shadowOf(app).clearStartedServices();
        widgets.getViewFor(id).findViewById(R.id.widget_download_current_song_1x1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(app).getNextStartedService();
        // The player may start its own service first, from its thread.
        while (!download.getComponent().getClassName().equals(DownloadService.class.getName())) {
            download = shadowOf(app).getNextStartedService();
        }
        assertEquals("Midnight Run", download.getStringArrayExtra("download")[0]);
    }
}
