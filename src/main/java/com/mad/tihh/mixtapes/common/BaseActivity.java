/*
 * Apart from toolbar, which initToolbar looks up, the view fields are never assigned here, so they
 * stay null until a subclass sets them, and each view access below is guarded by a null check.
 * Player buttons call the static PlaybackController and then switch the matching flippers at once,
 * without reading back the controller's state. The slide listener ties album-art opacity to the
 * panel's position. The action mode callbacks keep actionMode in step with the running mode.
 * onCreate hands setup to the onInitBase hook.
 */
package com.mad.tihh.mixtapes.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.mad.tihh.mixtapes.DrawerToggle;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.services.PlaybackController;
import com.mad.tihh.mixtapes.widget.SafeViewFlipper;
import com.nineoldandroids.view.ViewHelper;
import com.pascalwelsch.holocircularprogressbar.HoloCircularProgressBar;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Base of the legacy drawer screen: the drawer, nav row and player views its subclass looks up,
 * the player control listeners, and the Google+ client. Drawer positions start at 1 (major).
 */
public class BaseActivity extends AppCompatActivity {
    protected Toolbar toolbar;
    /**
     * Holds the running support action mode, or null when none is active.
     */
    protected ActionMode actionMode;
    protected FrameLayout contentFrame;
    protected RelativeLayout drawerParent;
    protected DrawerLayout drawerLayout;
    protected DrawerToggle drawerToggle;
    protected ImageView userPhoto;

    /**
     * Thirteen drawer rows, each with a layout, label and icon, declared in the same order in all
     * three lists.
     */
    protected RelativeLayout majorLayout, indyLayout, upcomingLayout, myLibraryLayout, downloadsLayout,
            playlistsLayout, shareAppLayout, rateAppLayout, otherAppsLayout, reportBugLayout,
            requestFeatureLayout, hireDeveloperLayout, dmcaLayout;
    protected TextView majorText, indyText, upcomingText, myLibraryText, downloadsText, playlistsText,
            shareAppText, rateAppText, otherAppsText, reportBugText, requestFeatureText,
            hireDeveloperText, dmcaText;
    protected ImageView majorIcon, indyIcon, upcomingIcon, myLibraryIcon, downloadsIcon, playlistsIcon,
            shareAppIcon, rateAppIcon, otherAppsIcon, reportBugIcon, requestFeatureIcon,
            hireDeveloperIcon, dmcaIcon;

    protected RelativeLayout controllerLayout;
    protected LinearLayout handleContent;
    protected SlidingUpPanelLayout slidingPanel;
    protected HoloCircularProgressBar circularProgressBar;
    protected ImageButton playButton, pauseButton, previousButton, nextButton, fullScreenPlayButton,
            fullScreenPauseButton, fullScreenPreviousButton, fullScreenNextButton, shuffleOnButton,
            shuffleOffButton, repeatOnButton, repeatOffButton;
    protected SafeViewFlipper playPauseFlipper, fullScreenPlayPauseFlipper, fullScreenRepeatFlipper,
            fullScreenShuffleFlipper;
    protected SeekBar timelineSeekBar;
    protected TextView playTimeText, endTimeText, currentTrackText, currentArtistText,
            fullScreenTrackText, fullScreenArtistText;
    protected ImageView thumbnailImage, albumArtColorImage;
    protected KenBurnsView albumArtBackground;

    /**
     * May remain null; prepareBackPress checks it before clearing.
     */
    protected DelayedHandler handler;
    /**
     * Null unless a subclass assigns it; signIn and signOut do nothing while it is null.
     */
    protected GoogleApiClient googleApiClient;
    protected int currentPosition = 1;
    protected int selectedPosition;
    protected int previousPosition;
    protected Bundle sectionArgs = new Bundle();
    protected Fragment displayedFragment;
    protected Intent sendIntent;

    // Flipper child 0 is the play button, 1 the pause button.
    protected View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PlaybackController.play();
            // The flippers switch to the pause child straight away, without waiting on the
            // controller.
            showPlayPauseChild(1);
        }
    };
    protected View.OnClickListener pauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PlaybackController.pause();
            showPlayPauseChild(0);
        }
    };
    protected View.OnClickListener previousClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Previous and next leave both play/pause flippers as they are.
            PlaybackController.previous();
        }
    };
    protected View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PlaybackController.next();
        }
    };
    // Shuffle and repeat flippers show child 1 (the "on" button) while the mode is on; the
    // service turns the other mode off, so its flipper goes back to child 0.
    protected View.OnClickListener shuffleOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PlaybackController.setShuffle(false);
            // Turning a mode off passes -1 for the other mode, so that mode's flipper stays as
            // shown.
            showModeChildren(0, -1);
        }
    };
    protected View.OnClickListener shuffleOffClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PlaybackController.setShuffle(true);
            // Example: with repeat on (repeat child 1), this shows shuffle child 1 and repeat
            // child 0, so the screen reads shuffle on, repeat off.
            showModeChildren(1, 0);
        }
    };
    protected View.OnClickListener repeatOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PlaybackController.setRepeat(false);
            showModeChildren(-1, 0);
        }
    };
    protected View.OnClickListener repeatOffClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PlaybackController.setRepeat(true);
            showModeChildren(0, 1);
        }
    };

    // The full-screen album art and its colour layer fade in as the panel opens.
    protected SlidingUpPanelLayout.PanelSlideListener panelSlideListener = new SlidingUpPanelLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {
            // slideOffset grows as the panel opens, so an offset of 0.5 makes both layers half
            // opaque.
            if (albumArtBackground != null)
                ViewHelper.setAlpha(albumArtBackground, slideOffset);
            if (albumArtColorImage != null)
                ViewHelper.setAlpha(albumArtColorImage, slideOffset);
        }

        // State changes need no work here; opacity follows the slide offset alone.
        @Override
        public void onPanelCollapsed(View panel) {
        }

        @Override
        public void onPanelExpanded(View panel) {
        }

        @Override
        public void onPanelAnchored(View panel) {
        }

        @Override
        public void onPanelHidden(View panel) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An onInitBase override runs inside the subclass's super.onCreate call, so it runs before
        // anything that follows that call in the subclass, including a setContentView placed after
        // it.
        onInitBase();
    }

    protected void onInitBase() {
    }

    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
        super.onSupportActionModeStarted(mode);
        actionMode = mode;
    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
        super.onSupportActionModeFinished(mode);
        actionMode = null;
    }

    protected void initToolbar() {
        // Must run after the layout is set, since findViewById finds nothing before that; a layout
        // without this toolbar leaves the support action bar unset.
        toolbar = (Toolbar) findViewById(R.id.main_activity_toolbar);
        if (toolbar != null)
            setSupportActionBar(toolbar);
    }

    protected boolean isPanelExpanded() {
        // False when there is no panel and for any state other than EXPANDED, such as anchored or
        // collapsed.
        return slidingPanel != null
                && slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED;
    }

    // Pending posts must not run on a screen that is closing.
    protected void prepareBackPress() {
        // A null token removes every pending callback and message on this handler, not only those
        // posted with a particular token.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    // A tap on the open album art closes the panel.
    protected void onAlbumArtClick() {
        // An anchored or collapsed panel is left alone.
        if (isPanelExpanded())
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    protected void showMiscToast(String message) {
        // A short toast that uses this activity as its context.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    protected GoogleApiClient buildGoogleApiClient() {
        // Returns a new client with no APIs or connection callbacks added, and does not store it
        // in googleApiClient.
        return new GoogleApiClient.Builder(this).build();
    }

    protected void signIn() {
        if (googleApiClient != null)
            googleApiClient.connect();
    }

    protected void signOut() {
        if (googleApiClient != null)
            googleApiClient.disconnect();
    }

    private void showPlayPauseChild(int child) {
        // The regular and full-screen flippers get the same child, so the two controls stay in
        // step; either one may be absent.
        if (playPauseFlipper != null)
            playPauseFlipper.setDisplayedChild(child);
        if (fullScreenPlayPauseFlipper != null)
            fullScreenPlayPauseFlipper.setDisplayedChild(child);
    }

    // -1 leaves that flipper as it is.
    private void showModeChildren(int shuffleChild, int repeatChild) {
        // Shuffle and repeat are shown only in the full-screen flippers; no other field here
        // tracks them.
        if (shuffleChild >= 0 && fullScreenShuffleFlipper != null)
            fullScreenShuffleFlipper.setDisplayedChild(shuffleChild);
        if (repeatChild >= 0 && fullScreenRepeatFlipper != null)
            fullScreenRepeatFlipper.setDisplayedChild(repeatChild);
    }
}
