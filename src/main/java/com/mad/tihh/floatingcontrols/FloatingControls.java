/*
 * Shows a dimmed, full-screen now-playing panel with circular album art, artist and track labels,
 * a circular timeline, and play, pause, previous, next, shuffle and repeat buttons, all driven by
 * the audio service through PlaybackController. onCreate reads the launching intent's extras (img
 * or resId, artist, song, x, y), loads the art through Picasso and grows the layout out of the
 * touch point. onResume binds the service, and onServiceConnected stores the binder in
 * PlaybackController.service, syncs the flippers, registers playerCallback and fills the labels.
 * From then on the callback posts progress and track changes through handler, while clicks call
 * PlaybackController or broadcast previous and next intents. onDestroy releases the handler,
 * unregisters the callback and unbinds.
 */
package com.mad.tihh.floatingcontrols;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.services.AudioService;
import com.mad.tihh.mixtapes.services.AudioServiceCallbackStub;
import com.mad.tihh.mixtapes.services.AudioServiceStub;
import com.mad.tihh.mixtapes.services.PlaybackController;
import com.mad.tihh.mixtapes.services.ServiceBinding;
import com.mad.tihh.mixtapes.transform.Transforms;
import com.mad.tihh.mixtapes.utils.DelayedHandler;
import com.mad.tihh.mixtapes.utils.ErrorLogger;
import com.mad.tihh.mixtapes.utils.InterpolatorHolder;
import com.mad.tihh.mixtapes.widget.CircularSeekBar;
import com.mad.tihh.mixtapes.widget.PositionToggleListener;
import com.mad.tihh.mixtapes.widget.SafeViewFlipper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Just a full screen now playing!
 */
public class FloatingControls extends Activity implements ServiceConnection {
    /**
     * Receives the view updates posted from playerCallback; onDestroy releases it before the
     * service callback is unregistered.
     */
    DelayedHandler handler = new DelayedHandler();
    /**
     * Binding token from PlaybackController.bind, created in onResume only while null so later
     * resumes reuse one binding; onDestroy passes it to unbind and sets it back to null.
     */
    private ServiceBinding serviceHandle;
    /**
     * Counter read and written by onProgressChanged: while it is below 5 a progress report
     * animates the timeline and resets it to 0, otherwise the report only adds one to it.
     */
    int seekSteps = 0;
    /**
     * artResId and lastArtResId let onCreate skip reloading a resource that is already shown;
     * lastDuration is compared in updateTracks to decide whether the timeline maximum is set
     * again.
     */
    private int artResId, lastArtResId, lastDuration;
    /**
     * lastAlbumArtUrl holds the URL or path most recently loaded and is compared, ignoring case,
     * with albumArtUrl before loading again; artist and trackName hold the label extras.
     */
    private String albumArtUrl, lastAlbumArtUrl, artist, trackName;
    private RelativeLayout shareButtonParent;
    private ImageView albumArtView;
    private TextView artistText;
    private TextView trackText;
    /**
     * Each button gets its click listener once in onCreate with no null check, so the layout must
     * contain every one of them.
     */
    private ImageButton shuffleOnButton, shuffleOffButton, repeatOnButton, repeatOffButton,
            playButton, pauseButton, previousButton, nextButton;
    /**
     * In both flippers child 0 stands for off and child 1 for on, matching the setShuffle or
     * setRepeat value each click listener sends.
     */
    SafeViewFlipper shuffleFlipper, repeatFlipper;
    /**
     * Child 0 shows the play button (not playing) and child 1 the pause button (playing); after
     * onCreate only showPlayButton and showPauseButton change it.
     */
    private SafeViewFlipper playPauseFlipper;
    /**
     * Root of the content; made visible when the entry scale animation starts, or directly if the
     * animation can't be started.
     */
    RelativeLayout rootLayout;
    /**
     * Touch point from the x and y extras, used as the pivot of the entry scale animation.
     */
    private float touchX, touchY;

    /**
     * Shows the current position, formatted by formatTime, on each progress callback.
     */
    protected TextView playTimeView;
    /**
     * Shows the value updateTracks receives as duration, and only when that value is above zero.
     */
    protected TextView endTimeView;
    /**
     * Circular timeline whose progress is animated toward each reported position and whose maximum
     * updateTracks sets; its listener turns gestures into seeks.
     */
    protected CircularSeekBar timeline;

    /**
     * Binds the audio service the first time through, passing this activity as both Context and
     * ServiceConnection, each wrapped in a WeakReference, and re-attaches the album-art tap that
     * onPause removed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (serviceHandle == null) {
            serviceHandle = PlaybackController.bind(new WeakReference<Context>(FloatingControls.this), new WeakReference<ServiceConnection>(FloatingControls.this));
        }
        if (albumArtView != null) {
            albumArtView.setOnClickListener(albumArtClickListener);
        }
    }

    /**
     * Detaches the album-art tap so no now-playing broadcast goes out while the activity is
     * paused; onResume puts it back.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (albumArtView != null) {
            albumArtView.setOnClickListener(null);
        }
    }

    /**
     * Tears down in a fixed order: releases the handler first, then, if a binding exists,
     * unregisters playerCallback when a service is connected and unbinds. Errors from
     * unregistering are swallowed so the unbind and the reset of serviceHandle still happen.
     */
    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.release();
        }
        super.onDestroy();
        if (serviceHandle != null) {
            if (PlaybackController.service != null) {
                try {
                    PlaybackController.service.unregisterCallback(playerCallback);
                } catch (Exception ignored) {
                }
            }
            PlaybackController.unbind(serviceHandle);
            serviceHandle = null;
        }
    }

    /**
     * Back runs the normal back handling, with any exception from it swallowed, and consumes the
     * key; every other key returns false without calling super, so Activity's own key handling is
     * skipped for them.
     */
    @Override
    @SuppressLint("NewApi")
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                super.onBackPressed();
            } catch (Exception ignored) {
            }
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Builds the whole screen from the launching intent's extras: img or resId for the art, artist
     * and song for the labels, x and y for the animation pivot. The extras bundle is used without
     * a null check, so the launching intent must carry extras.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //get the window attributes
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        //set the dim amount
        lp.dimAmount = 0.8f;
        //set the flag for dim
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // The flags field is assigned rather than OR-ed, so FLAG_DIM_BEHIND replaces any flags the
        // window had; dimAmount 0.8 on the 0 to 1 scale darkens what lies behind the window
        // strongly.
        getWindow().setAttributes(lp);
        setContentView(R.layout.view_full_screen_album_art);
        Bundle intentExtras = getIntent().getExtras();
        shareButtonParent = (RelativeLayout) findViewById(R.id.share_button_parent);
        if (shareButtonParent != null) {
            // The share button's parent is hidden on this screen.
            shareButtonParent.setVisibility(View.GONE);
        }
            //init the image view
            albumArtView = (ImageView) findViewById(R.id.full_screen_album_art_color);
            //create an onclick for the image view and then add it to the view
            if (albumArtView != null) {
                albumArtView.setOnClickListener(albumArtClickListener);
                //get the extra that contains the album art url
                albumArtUrl = intentExtras.getString("img");
                //if the url isn't empty, load it unless it matches the last loaded url
                if (!TextUtils.isEmpty(albumArtUrl)) {
                    // A recorded last URL causes a reload only when it differs, ignoring case,
                    // from the new one; for example a last URL ending Cover.JPG and a new one
                    // ending cover.jpg count as the same, so nothing is loaded and the view keeps
                    // its image.
                    if (!TextUtils.isEmpty(lastAlbumArtUrl)) {
                        //check if the album art url has changed
                        if (!albumArtUrl.equalsIgnoreCase(lastAlbumArtUrl)) {
                            //load the album art into the image view
                            try {
                                // With the cache-art preference on, Picasso's memory cache is used
                                // as normal; with it off every request adds skipMemoryCache, so
                                // the image is neither looked up in nor kept in memory.
                                if (App.getSharedPrefsKeyCacheAlbumArt()) {
                                    // Values starting with http are loaded as URLs; anything else
                                    // is treated as a local file path.
                                    if (albumArtUrl.startsWith("http")) {
                                        final String url;
                                        // With the full-resolution preference off, the thumbnail
                                        // is requested: a URL ending .../cover.jpg becomes
                                        // .../tn_cover.jpg. String.replace changes every
                                        // occurrence, and a URL without cover.jpg is requested
                                        // unchanged.
                                        if (App.getSharedPrefsKeyAlbumArtResolution()) {
                                            url = albumArtUrl;
                                        } else {
                                            url = albumArtUrl.replace("cover.jpg", "tn_cover.jpg");
                                        }
                                        App.getPicasso()
                                                .load(url)
                                                .transform(Transforms.getCircleTransform())
                                                .into(albumArtView);
                                    } else {
                                        // Local files in this branch are also resized to a height
                                        // of 275 with a center crop, which the URL loads don't
                                        // get.
                                        App.getPicasso()
                                                .load(new File(albumArtUrl))
                                                .transform(Transforms.getCircleTransform())
                                                .resize(0, 275)
                                                .centerCrop()
                                                .into(albumArtView);
                                    }
                                } else {
                                    if (albumArtUrl.startsWith("http")) {
                                        final String url;
                                        if (App.getSharedPrefsKeyAlbumArtResolution()) {
                                            url = albumArtUrl;
                                        } else {
                                            url = albumArtUrl.replace("cover.jpg", "tn_cover.jpg");
                                        }
                                        App.getPicasso()
                                                .load(url)
                                                .transform(Transforms.getCircleTransform())
                                                .skipMemoryCache()
                                                .into(albumArtView);
                                    } else {
                                        App.getPicasso()
                                                .load(new File(albumArtUrl))
                                                .transform(Transforms.getCircleTransform())
                                                .skipMemoryCache()
                                                .into(albumArtView);
                                    }
                                }
                            } catch (OutOfMemoryError err) {
                                // Out-of-memory and other load errors are logged instead of
                                // thrown, so a failed art load leaves the view as it was and the
                                // rest of onCreate still runs.
                                ErrorLogger.log(err);
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                            }
                        }
                    } else {
                        //load the album art into the image view
                        try {
                            // No previous URL is recorded, so the art loads unconditionally; the
                            // choices match the branch above, except that local files get a
                            // translucent black error image instead of the 275 resize and crop.
                            if (App.getSharedPrefsKeyCacheAlbumArt()) {
                                if (albumArtUrl.startsWith("http")) {
                                    final String url;
                                    if (App.getSharedPrefsKeyAlbumArtResolution()) {
                                        url = albumArtUrl;
                                    } else {
                                        url = albumArtUrl.replace("cover.jpg", "tn_cover.jpg");
                                    }
                                    App.getPicasso()
                                            .load(url)
                                            .transform(Transforms.getCircleTransform())
                                            .into(albumArtView);
                                } else {
                                    App.getPicasso()
                                            .load(new File(albumArtUrl))
                                            .transform(Transforms.getCircleTransform())
                                            .error(R.color.black_tranparent_70)
                                            .into(albumArtView);
                                }
                            } else {
                                if (albumArtUrl.startsWith("http")) {
                                    final String url;
                                    if (App.getSharedPrefsKeyAlbumArtResolution()) {
                                        url = albumArtUrl;
                                    } else {
                                        url = albumArtUrl.replace("cover.jpg", "tn_cover.jpg");
                                    }
                                    App.getPicasso()
                                            .load(url)
                                            .transform(Transforms.getCircleTransform())
                                            .skipMemoryCache()
                                            .into(albumArtView);
                                } else {
                                    App.getPicasso()
                                            .load(new File(albumArtUrl))
                                            .transform(Transforms.getCircleTransform())
                                            .skipMemoryCache()
                                            .error(R.color.black_tranparent_70)
                                            .into(albumArtView);
                                }
                            }
                        } catch (OutOfMemoryError err) {
                            ErrorLogger.log(err);
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                    }
                    //set "lastAlbumArtUrl" to "albumArtUrl" for later use
                    lastAlbumArtUrl = albumArtUrl;
                    //if albumArtUrl is empty check for an image resource id
                } else {
                    // getInt returns 0 when resId is missing, and any value of 0 or below falls
                    // through to the bundled fullscreen_image_small drawable.
                    artResId = intentExtras.getInt("resId");
                    try {
                        if (App.getSharedPrefsKeyCacheAlbumArt()) {
                            if (artResId > 0) {
                                // A positive lastArtResId equal to the new id skips the load and
                                // keeps the current image; a last id of 0 or below always loads.
                                if (lastArtResId > 0) {
                                    if (lastArtResId != artResId) {
                                        // Resource art is center-cropped to a height of 275 and
                                        // shows translucent black both while loading and if
                                        // loading fails.
                                        App.getPicasso()
                                                .load(artResId)
                                                .centerCrop()
                                                .transform(Transforms.getCircleTransform())
                                                .resize(0, 275)
                                                .placeholder(R.color.black_tranparent_70)
                                                .error(R.color.black_tranparent_70)
                                                .into(albumArtView);
                                    }
                                } else {
                                    App.getPicasso()
                                            .load(artResId)
                                            .centerCrop()
                                            .transform(Transforms.getCircleTransform())
                                            .resize(0, 275)
                                            .placeholder(R.color.black_tranparent_70)
                                            .error(R.color.black_tranparent_70)
                                            .into(albumArtView);
                                }
                            } else {
                                App.getPicasso()
                                        .load(R.drawable.fullscreen_image_small)
                                        .placeholder(R.color.black_tranparent_70)
                                        .error(R.color.black_tranparent_70)
                                        .transform(Transforms.getCircleTransform())
                                        .resize(0, 275)
                                        .centerCrop()
                                        .into(albumArtView);
                            }
                        } else {
                            // Same decisions as the cached branch, with skipMemoryCache added to
                            // every request.
                            if (artResId > 0) {
                                if (lastArtResId > 0) {
                                    if (lastArtResId != artResId) {
                                        App.getPicasso()
                                                .load(artResId)
                                                .centerCrop()
                                                .transform(Transforms.getCircleTransform())
                                                .resize(0, 275)
                                                .skipMemoryCache()
                                                .placeholder(R.color.black_tranparent_70)
                                                .error(R.color.black_tranparent_70)
                                                .into(albumArtView);
                                    }
                                } else {
                                    App.getPicasso()
                                            .load(artResId)
                                            .centerCrop()
                                            .transform(Transforms.getCircleTransform())
                                            .resize(0, 275)
                                            .skipMemoryCache()
                                            .placeholder(R.color.black_tranparent_70)
                                            .error(R.color.black_tranparent_70)
                                            .into(albumArtView);
                                }
                            } else {
                                App.getPicasso()
                                        .load(R.drawable.fullscreen_image_small)
                                        .placeholder(R.color.black_tranparent_70)
                                        .error(R.color.black_tranparent_70)
                                        .skipMemoryCache()
                                        .transform(Transforms.getCircleTransform())
                                        .resize(0, 275)
                                        .centerCrop()
                                        .into(albumArtView);
                            }
                        }
                    } catch (OutOfMemoryError err) {
                        ErrorLogger.log(err);
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                    // Recorded even when it is 0, and the check above only skips for a positive
                    // last id, so a zero never suppresses a later load.
                    lastArtResId = artResId;
                }
            }
        timeline = (CircularSeekBar) findViewById(R.id.timeline);
        if (timeline != null) {
            // Seek gestures on the timeline go to seekBarListener.
            timeline.setOnSeekBarChangeListener(seekBarListener);
        }
        playTimeView = (TextView) findViewById(R.id.play_time);
        endTimeView = (TextView) findViewById(R.id.end_time);
        artistText = (TextView) findViewById(R.id.fullscreen_current_artist);
        artist = intentExtras.getString("artist");
        // Labels are set only for non-empty extras, so otherwise the layout's own text stays;
        // selecting the view lets a marquee ellipsize, if the layout sets one, scroll long names.
        if ((artistText != null) && !TextUtils.isEmpty(artist)) {
            artistText.setText(artist);
            artistText.setSelected(true);
        }
        trackText = (TextView) findViewById(R.id.fullscreen_current_track);
        trackName = intentExtras.getString("song");
        if ((trackText != null) && !TextUtils.isEmpty(trackName)) {
            trackText.setText(trackName);
            trackText.setSelected(true);
        }
        //handle play button
        playButton = (ImageButton) findViewById(R.id.full_screen_play);
        // Play and pause are separate buttons inside playPauseFlipper, each with its own listener
        // rather than one toggling button.
        playButton.setOnClickListener(playClickListener);
        pauseButton = (ImageButton) findViewById(R.id.full_screen_pause);
        pauseButton.setOnClickListener(pauseClickListener);

        previousButton = (ImageButton) findViewById(R.id.full_screen_previous);
        // Previous and next are sent as broadcasts rather than direct PlaybackController calls.
        previousButton.setOnClickListener(previousClickListener);
        nextButton = (ImageButton) findViewById(R.id.full_screen_next);
        nextButton.setOnClickListener(nextClickListener);

        shuffleOnButton = (ImageButton) findViewById(R.id.shuffle_on);
        shuffleOnButton.setOnClickListener(shuffleOnClickListener);
        shuffleOffButton = (ImageButton) findViewById(R.id.shuffle_off);
        shuffleOffButton.setOnClickListener(shuffleOffClickListener);
        repeatOnButton = (ImageButton) findViewById(R.id.repeat_on);
        repeatOnButton.setOnClickListener(repeatOnClickListener);
        repeatOffButton = (ImageButton) findViewById(R.id.repeat_off);
        repeatOffButton.setOnClickListener(repeatOffClickListener);
        playPauseFlipper = (SafeViewFlipper) findViewById(R.id.full_screen_play_pause_flipper);
        // All three flippers start on child 0 (play button, shuffle off, repeat off) until
        // onServiceConnected reads the real playback state.
        playPauseFlipper.setDisplayedChild(0);
        repeatFlipper = (SafeViewFlipper) findViewById(R.id.full_screen_repeat_flipper);
        repeatFlipper.setDisplayedChild(0);
        shuffleFlipper = (SafeViewFlipper) findViewById(R.id.full_screen_shuffle_flipper);
        shuffleFlipper.setDisplayedChild(0);

        //get the x/y for the pivot point of the scale animation
        touchX = intentExtras.getFloat("x");
        // Missing x or y extras read as 0f, which puts the pivot at the top-left corner of the
        // layout.
        touchY = intentExtras.getFloat("y");
        float x = touchX;
        float y = touchY;
        rootLayout = (RelativeLayout) findViewById(R.id.parent);
        try {
            // Scales from 0 to full size on both axes around the absolute pixel point x, y over
            // 450 ms; setFillAfter keeps the full size once the animation ends.
            ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, x, y);
            scale.setAnimationListener(animationListener);
            scale.setFillAfter(true);
            scale.setDuration(450);
            rootLayout.startAnimation(scale);
        } catch (Exception ignored) {
            // onAnimationStart is what makes the root visible, so when building or starting the
            // animation throws, visibility is set here instead.
            if (rootLayout != null) {
                rootLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Tapping the art broadcasts the open-now-playing action; attached in onCreate and onResume
     * and removed in onPause.
     */
    View.OnClickListener albumArtClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Intent openQueueIntent = new Intent().setAction("com.mad.ACTION_OPEN_NOW_PLAYING");
            sendBroadcast(openQueueIntent);
        }
    };

    /**
     * Broadcast intents for skipping tracks, sent from the application context by sendPrevious and
     * sendNext.
     */
    protected final Intent previousIntent = new Intent("com.mad.tihh.mixtapes.services.PlayerService.action.PREVIOUS");
    protected final Intent nextIntent = new Intent("com.mad.tihh.mixtapes.services.PlayerService.action.NEXT");

    /**
     * Static, so the click listeners reach PlaybackController through these without touching the
     * activity instance.
     */
    protected static void play() {
        PlaybackController.play();
    }

    protected static void pause() {
        PlaybackController.pause();
    }

    /**
     * Broadcasts previousIntent from the application context rather than from this activity.
     */
    protected final void sendPrevious() {
        if (previousIntent != null) {
            getApplicationContext().sendBroadcast(previousIntent);
        }
    }

    protected final void sendNext() {
        if (nextIntent != null) {
            getApplicationContext().sendBroadcast(nextIntent);
        }
    }

    protected final View.OnClickListener previousClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            sendPrevious();
        }
    };

    protected final View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            sendNext();
        }
    };

    protected final View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The button flips before play is requested, so the view changes at once without
            // waiting for the service to report back.
            showPauseButton();
            FloatingControls.play();
        }
    };

    protected final View.OnClickListener pauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            showPlayButton();
            FloatingControls.pause();
        }
    };

    /**
     * Clicking the on button turns shuffle off and shows child 0; the flipper is changed only when
     * it shows something else.
     */
    protected final View.OnClickListener shuffleOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            PlaybackController.setShuffle(false);
            if ((shuffleFlipper != null) && (shuffleFlipper.getDisplayedChild() != 0)) {
                shuffleFlipper.setDisplayedChild(0);
            }
        }
    };

    protected final View.OnClickListener shuffleOffClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Turning shuffle on also flips the repeat flipper back to child 0 so the two don't
            // both show on after this click; only the repeat view changes here, no setRepeat call
            // is made.
            PlaybackController.setShuffle(true);
            if ((shuffleFlipper != null) && (shuffleFlipper.getDisplayedChild() != 1)) {
                shuffleFlipper.setDisplayedChild(1);
            }
            if ((repeatFlipper != null) && (repeatFlipper.getDisplayedChild() != 0)) {
                repeatFlipper.setDisplayedChild(0);
            }
        }
    };

    protected final View.OnClickListener repeatOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Clicking the on button turns repeat off and shows child 0, guarded the same way as
            // the shuffle listeners.
            PlaybackController.setRepeat(false);
            if ((repeatFlipper != null) && (repeatFlipper.getDisplayedChild() != 0)) {
                repeatFlipper.setDisplayedChild(0);
            }
        }
    };

    protected final View.OnClickListener repeatOffClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // Mirror of the shuffle-on case: turning repeat on resets only the shuffle view to
            // off, without calling setShuffle.
            PlaybackController.setRepeat(true);
            if ((repeatFlipper != null) && (repeatFlipper.getDisplayedChild() != 1)) {
                repeatFlipper.setDisplayedChild(1);
            }
            if ((shuffleFlipper != null) && (shuffleFlipper.getDisplayedChild() != 0)) {
                shuffleFlipper.setDisplayedChild(0);
            }
        }
    };

    /**
     * The active playback callbacks
     */
    public AudioServiceCallbackStub playerCallback = new AudioServiceCallbackStub() {

        @Override
        public void onWakeLockReleased() {
            // do nothing
        }

        // The service starting to load a track closes this screen.
        @Override
        public void onLoadingStarted() {
            finish();
        }

        // Each progress report is posted to handler: the timeline is animated to the new position
        // over 5 seconds with a decelerating curve, and the time text is updated. A position of 0
        // or less starts no animation but still sets the text; for example 65000 shows 01:05.
        @Override
        public void onProgressChanged(final int position, final int duration) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (timeline != null) {
                        if (seekSteps < 5) {
                            if (position > 0) {
                                final ObjectAnimator anim = ObjectAnimator.ofInt(timeline, "progress", new int[]{position});
                                anim.setDuration(5000L);
                                // The interpolator is created once and shared through the static
                                // InterpolatorHolder field.
                                if (InterpolatorHolder.decelerate == null) {
                                    InterpolatorHolder.decelerate = new DecelerateInterpolator();
                                }
                                anim.setInterpolator(InterpolatorHolder.decelerate);
                                anim.start();
                            }
                            seekSteps = 0;
                        } else {
                            seekSteps++;
                        }
                        // Sits inside the timeline check, so the play time is updated only while
                        // the timeline view exists.
                        playTimeView.setText(formatTime(position));
                    }
                }
            });
        }

        @Override
        public void onRepeatChanged(final boolean mode) {
            // do nothing
        }

        @Override
        public void onShuffleChanged(final boolean mode) {
            // do nothing
        }

        @Override
        public void onServiceStarted(final boolean isFavorite) {
            // do nothing
        }

        @Override
        public void onMetaChanged(final boolean isFavorite, final String artistName,
                      final String trackName) {
            // do nothing
        }

        // On completion the pause button is shown and the labels refreshed from the controller's
        // current values; onNextTrack and onTrackChanged below do the same but show the play
        // button.
        @Override
        public void onTrackCompleted(final String id, final String songName, final String album,
                      final String artist, final int shuffleMode, final String path) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showPauseButton();
                    // The value from getPlaybackPositionMin is what updateTracks receives as
                    // duration.
                    final int currentDuration = PlaybackController.getPlaybackPositionMin();
                    final String currentTrack = PlaybackController.getTrackTitle();
                    final String currentArtist = PlaybackController.getArtistName();
                    PlaybackController.getTrackTitle();
                    PlaybackController.getPlaylistName();
                    updateTracks(currentDuration, currentTrack, currentArtist);
                }
            });
        }

        @Override
        public void onNextTrack(final String id, final String songName, final String album,
                      final String artist, final int shuffleMode, final String path) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showPlayButton();
                    final int currentDuration = PlaybackController.getPlaybackPositionMin();
                    final String currentTrack = PlaybackController.getTrackTitle();
                    final String currentArtist = PlaybackController.getArtistName();
                    PlaybackController.getTrackTitle();
                    PlaybackController.getPlaylistName();
                    updateTracks(currentDuration, currentTrack, currentArtist);
                }
            });
        }

        @Override
        public void onTrackChanged(final String id, final String songName, final String album,
                      final String artist, final int shuffleMode, final String path) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showPlayButton();
                    final int currentDuration = PlaybackController.getPlaybackPositionMin();
                    final String currentTrack = PlaybackController.getTrackTitle();
                    final String currentArtist = PlaybackController.getArtistName();
                    PlaybackController.getTrackTitle();
                    PlaybackController.getPlaylistName();
                    updateTracks(currentDuration, currentTrack, currentArtist);
                }
            });
        }
    };

    /**
     * Seeks only on a toggle whose direction is true, while playing and with a non-negative id; id
     * goes straight to seekTo as the target position.
     */
    protected PositionToggleListener seekBarListener = new PositionToggleListener() {

        @Override
        public void onPositionToggled(int id, boolean direction) {
            if (direction && PlaybackController.isPlaying() && (id >= 0)) {
                PlaybackController.seekTo(id);
            }
        }
    };

    /**
     * Acts only on the AudioService connection, matched by class name ignoring case; any other
     * connection is ignored. The binder is stored in the static PlaybackController.service before
     * any of the controller queries below run.
     */
    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        if (name.getClassName().equalsIgnoreCase(AudioService.class.getName())) {
            PlaybackController.service = AudioServiceStub.asInterface(service);
            // Playing shows the pause button, anything else the play button.
            if (PlaybackController.isPlaying()) {
                showPauseButton();
            } else {
                showPlayButton();
            }
            try {
                // Any failure from the repeat query is swallowed, leaving the repeat flipper as
                // it was.
                if (PlaybackController.isPrepared() && repeatFlipper != null && repeatFlipper.getDisplayedChild() != 1) {
                    repeatFlipper.setDisplayedChild(1);
                }
            } catch (Exception ignored) {
            }
            // Shuffle on flips to child 1; shuffle off leaves the flipper as it is, on child 0
            // from onCreate or wherever a click left it.
            if (PlaybackController.isShuffling() && shuffleFlipper != null && shuffleFlipper.getDisplayedChild() != 1) {
                shuffleFlipper.setDisplayedChild(1);
            }
            try {
                // Registering lets the service push progress and track changes; a RemoteException
                // is ignored, leaving the screen with only the values read below.
                PlaybackController.service.registerCallback(playerCallback);
            } catch (RemoteException ignored) {
            }
            // Fills the labels and timeline once from the controller's current values, so the
            // screen is populated before any callback arrives.
            final int duration = PlaybackController.getPlaybackPositionMin();
            final String songName = PlaybackController.getTrackTitle();
            final String artistName = PlaybackController.getArtistName();
            PlaybackController.getTrackTitle();
            PlaybackController.getPlaylistName();
            updateTracks(duration, songName, artistName);
        }
    }

    /**
     * On an AudioService disconnect the static service reference is cleared; exceptions from the
     * unregister attempt are ignored so the reference is cleared either way.
     */
    @Override
    public void onServiceDisconnected(final ComponentName name) {
        /* Unregister the callback if the audio service disconnected */
        if (name.getClassName().equalsIgnoreCase(AudioService.class.getName())) {
            try {
                PlaybackController.service.unregisterCallback(playerCallback);
            } catch (Exception ignored) {
            }
            PlaybackController.service = null;
        }
    }

    /**
     * Shows child 1, the pause button, only when it isn't already shown; any exception from the
     * flipper is swallowed.
     */
    final void showPauseButton() {
        try {
            if ((playPauseFlipper != null) && (playPauseFlipper.getDisplayedChild() != 1)) {
                playPauseFlipper.setDisplayedChild(1);
            }
            if ((playPauseFlipper != null) && (playPauseFlipper.getDisplayedChild() != 1)) {
                playPauseFlipper.setDisplayedChild(1);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows child 0, the play button, with the same guard and exception swallowing as
     * showPauseButton.
     */
    final void showPlayButton() {
        try {
            if ((playPauseFlipper != null) && (playPauseFlipper.getDisplayedChild() != 0)) {
                playPauseFlipper.setDisplayedChild(0);
            }

            if ((playPauseFlipper != null) && (playPauseFlipper.getDisplayedChild() != 0)) {
                playPauseFlipper.setDisplayedChild(0);
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Updates the active track
     *
     * @param duration   the time (in millis) the track is
     * @param songName   the current songs name
     * @param artistName the current songs artist name
     */
    protected final void updateTracks(final int duration, final String songName, final String artistName) {
        // The end time is set only for a positive duration; for example 185000 shows 03:05.
        if (endTimeView != null && duration > 0) {
            endTimeView.setText(formatTime(duration));
        }
        // The timeline maximum is set whenever duration differs from lastDuration.
        if (lastDuration != duration) {
            if (timeline != null) {
                timeline.setMax(duration);
            }
        }
        // Empty names are skipped, so the labels keep their previous text rather than being
        // blanked.
        if ((artistText != null) && !TextUtils.isEmpty(artistName)) {
            artistText.setText(artistName);
            artistText.setSelected(true);
        }
        // trackText is looked up again here before use.
        trackText = (TextView) findViewById(R.id.fullscreen_current_track);
        if ((trackText != null) && !TextUtils.isEmpty(songName)) {
            trackText.setText(songName);
            trackText.setSelected(true);
        }
    }

    /**
     * @param seconds The time to convert, in milliseconds
     * @return The formatted hours, minutes and seconds
     */
    protected static String formatTime(final int seconds) {
        // Picks a format from whole hours modulo 24: 0 hours gives mm:ss, 1 to 3 gives hh:mm:ss, 4
        // or more gives --:--. For example 125000 gives 02:05, 7265000 gives 02:01:05 (2 h, 121
        // min mod 60 is 1, 7265 s mod 60 is 5), and 14400000 gives --:--.
        return (((seconds / 1000) / 3600 % 24) == 0) ? String.format(Locale.getDefault(),
                "%02d:%02d", ((seconds / 60000) % 60), (seconds / 1000 % 60)) : (((seconds / 1000) / 3600 % 24) <= 3)
                ? String.format(Locale.getDefault(), "%02d:%02d:%02d", (((seconds / 1000) / 3600) % 24),
                ((seconds / 60000) % 60), (seconds / 1000 % 60)) : "--:--";
    }

    //handle the animation
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        // Only the start callback acts, making the root visible as the scale begins; the repeat
        // and end callbacks do nothing.
        @Override
        public void onAnimationStart(Animation arg0) {
            rootLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
        }
    };

}
