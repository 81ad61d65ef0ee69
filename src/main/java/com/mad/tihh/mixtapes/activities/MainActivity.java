/*
 * Runs the app's main screen, which has three parts. A side drawer swaps a section fragment into
 * the content frame. A sliding player panel holds a mini bar, full-screen controls and a queue
 * bottom sheet. A loader fetches the radio playlist. The drawer rows, overflow button, share and
 * save buttons, queue views and sheet header all send taps to one onClick. onClick either replaces
 * the fragment through switchSection or starts another action. The three position fields
 * selectedPosition, currentPosition and previousPosition together decide which drawer row is
 * highlighted. onResume attaches the click, touch, sheet, adapter and scroll listeners and onPause
 * detaches them, so both lists must change together.
 */
package com.mad.tihh.mixtapes.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.Loader;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.mad.tihh.floatingcontrols.FloatingControlsService;
import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.adapter.QueueAdapter;
import com.mad.tihh.mixtapes.adapter.QueueTouchCallback;
import com.mad.tihh.mixtapes.feed.RadioPlaylistFeedLoader;
import com.mad.tihh.mixtapes.fragments2.ClassicsFragment;
import com.mad.tihh.mixtapes.fragments2.FavouriteMixtapesFragment;
import com.mad.tihh.mixtapes.fragments2.FeaturedFragment;
import com.mad.tihh.mixtapes.fragments2.MainstreamFragment;
import com.mad.tihh.mixtapes.fragments2.MainstreamSinglesFragment;
import com.mad.tihh.mixtapes.fragments2.MixtapeChartsFragment;
import com.mad.tihh.mixtapes.fragments2.MyLibraryFragment;
import com.mad.tihh.mixtapes.fragments2.PlaylistsFragment;
import com.mad.tihh.mixtapes.fragments2.RandomFragment;
import com.mad.tihh.mixtapes.fragments2.TrendingFragment;
import com.mad.tihh.mixtapes.fragments2.UndergroundFragment;
import com.mad.tihh.mixtapes.fragments2.UnreleasedFragment;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;
import com.mad.tihh.mixtapes.playback.ProgressListener;
import com.mad.tihh.mixtapes.services.PlaybackController;
import com.mad.tihh.mixtapes.utils.DelayedHandler;
import com.mad.tihh.mixtapes.utils.DeviceUtils;
import com.mad.tihh.mixtapes.utils.ErrorLogger;
import com.mad.tihh.mixtapes.widget.CircularSeekBar;
import com.mad.tihh.mixtapes.widget.MaterialProgress;
import com.mad.tihh.mixtapes.widget.SafeViewFlipper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own LoaderManager callback for the radio feed and as the single
 * View.OnClickListener for every drawer row and panel button. Taps are told apart by view id in
 * onClick. Many fields used below come from AdActivity, such as slidingPanel, fab, bottomSheet,
 * queueAdapter, recyclerView and the three position ints.
 */
public class MainActivity extends AdActivity implements
        LoaderManager.LoaderCallbacks<List<MusicPlayerFeed>>,
        View.OnClickListener {

    /**
     * Handles actions on queue rows. onCreate hands it to the QueueAdapter constructor, onResume
     * puts it back into queueAdapter.listener, and onPause sets that field to null. Each method
     * forwards a queue position straight to PlaybackController, so positions must match the
     * controller's own queue order.
     */
    protected final ProgressListener queueListener = new ProgressListener() {

        @Override
        public void onProgress(int sourceId, int position, int viewId) {
            // sourceId and viewId are ignored, so any progress callback behaves exactly like a tap
            // on the row at that position.
            onItemClick(position);
        }

        public void onItemClick(int position) {
            PlaybackController.skipToPosition(position);
        }

        // Only PlaybackController's queue is changed here; the adapter's items list is left as it
        // is.
        public void onRemoveFromQueue(int position) {
            PlaybackController.removeFromQueue(position);
        }

        public void onOverflowMoved(View v) {
            // A null view gets no snackbar, because showSnackbar needs a view to anchor to.
            if (v != null) {
                showSnackbar(v, getString(R.string.now_playing_text));
            }
        }
    };
    /**
     * Both callbacks are empty. One final instance is kept so that removeOnScrollListener in
     * onPause removes exactly the object that onCreate and onResume added.
     */
    protected final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView,
                                         int newState) {
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    };
    DrawerLayout drawerLayout;
    /**
     * Drawer rows. onClick matches each one by its view id; onPause clears its click listener and
     * onResume sets it again.
     */
    RelativeLayout featuredLayout, majorLayout, singlesLayout, indyLayout, classicsLayout,
            trendingLayout, chartsLayout, randomLayout, radioLayout, myLibraryLayout, playlistsLayout,
            favouritesLayout, unreleasedLayout, settingsLayout, rateAppLayout, shareAppLayout,
            emailLayout;
    /**
     * Row labels. updateSectionColors switches each label between secondaryTextColor (idle) and
     * brandHighlightColor (selected).
     */
    TextView featuredText, majorText, singlesText, indyText, classicsText, trendingText,
            chartsText, randomText, radioText, myLibraryText, playlistsText, favouritesText,
            unreleasedText, settingsText, rateAppText, shareAppText, emailText;
    /**
     * Row icons. They start with the muted tint in SRC_IN mode, and updateSectionColors switches
     * them between the muted and brand tints.
     */
    ImageView featuredIcon, majorIcon, singlesIcon, indyIcon, classicsIcon, trendingIcon,
            chartsIcon, randomIcon, radioIcon, myLibraryIcon, playlistsIcon, favouritesIcon,
            unreleasedIcon, settingsIcon, rateAppIcon, shareAppIcon, emailIcon;
    /**
     * Only weak references to the header images are kept. onCreate checks get() for null before
     * loading the logo into the icon.
     */
    WeakReference<ImageView> coverRef, iconRef;
    RelativeLayout controller, handleContent, shareButtonParent;
    LinearLayout handle, artLayout, panelContent;
    SafeViewFlipper handleFlipper;
    ImageButton pauseButton, fullScreenPlayButton, fullScreenPauseButton, shuffleOn, shuffleOff,
            repeatOn, repeatOff;
    TextView shareButton, saveButton;
    View bottomSheetView;
    ImageView bottomSheetHeader;
    ImageButton overflowButton;
    ProgressBar queueProgress;
    /**
     * onResume shows the interstitial only when both flags are true and interstitialAllowed is
     * false.
     */
    boolean adsEnabled, interstitialReady;
    /**
     * Runs the delayed drawer close in updateSelection. onDestroy releases it.
     */
    DelayedHandler scheduler = new DelayedHandler();
    /**
     * Hides the queue spinner once the bottom sheet settles. createFacebookInterstitial2 shows the
     * spinner before it asks the sheet to change state.
     */
    BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onSlide(View view, float offset) {
        }

        @Override
        public void onStateChanged(View sheet, int newState) {
            // 3 = expanded, 4 = collapsed: the queue sheet has settled
            if ((newState == 3 || newState == 4) && queueProgress != null) {
                queueProgress.setVisibility(View.GONE);
            }
        }
    };
    /**
     * menuAddItem is null until onCreateOptionsMenu runs. updateSelection uses that null to skip
     * menu work until a menu exists.
     */
    private MenuItem menuAddItem;
    /**
     * Read by onCreateOptionsMenu, so a change here appears only after invalidateOptionsMenu
     * rebuilds the menu.
     */
    private boolean addItemVisible;
    /**
     * Both colours are read once in onCreate and reused on every highlight change.
     */
    private int brandHighlightColor;
    private int secondaryTextColor;

    /**
     * Ignores id and args, so any id gives a radio feed loader. playRadio always uses id 20.
     */
    @Override
    public final Loader<List<MusicPlayerFeed>> onCreateLoader(int id, Bundle args) {
        return new RadioPlaylistFeedLoader(this);
    }

    /**
     * Gives one of three outcomes. With no network it shows a network error. With a non-empty list
     * it loads that list into the player. With a null or empty list it shows the playback failed
     * message.
     */
    @Override
    public final void onLoadFinished(Loader<List<MusicPlayerFeed>> loader,
                        List<MusicPlayerFeed> data) {

        // The network check comes first, so results that did arrive are dropped if the connection
        // is gone when they are delivered.
        if (!isNetworkAvailable()) {
            showSnackbar(slidingPanel,
                    getString(R.string.network_error));
        } else if (data != null && data.size() > 0) {
            // Pauses whatever is playing before the playlist is replaced.
            if (PlaybackController.isPlaying()) {
                PlaybackController.pause();
            }
            // The list is copied into a new ArrayList, so the player holds its own list object
            // rather than the loader's. The second argument 0 starts at the first entry.
            PlaybackController.setPlaylist(
                    new ArrayList<MusicPlayerFeed>(data), 0);
        } else {
            // Null data and an empty list both reach this branch.
            showSnackbar(slidingPanel,
                    getString(R.string.playback_failed_title));
        }
    }

    @Override
    public final void onLoaderReset(Loader<List<MusicPlayerFeed>> loader) {
    }

    /**
     * setIntent makes later getIntent calls return this newer intent. playerRestartReceiver relies
     * on that when it restarts the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            this.setIntent(intent);
            // The key must be present and true. A missing key, or a false value, leaves the
            // current section alone.
            if (intent.hasExtra("major_widget_refresh")) {
                if (intent.getBooleanExtra("major_widget_refresh", false)) {
                    switchSection(1);
                }
            }
        }
    }

    /**
     * Only the back key is handled, and it is always consumed by returning true. Any other key
     * returns false without calling super.
     */
    @SuppressLint("NewApi")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Checks run in order: first the player panel, then an open drawer, then default
                // back. One press does only the first step that applies.
                if (playerHidden && !isFinishing()) {
                    if (slidingPanel != null) {
                        // Collapses the panel instead of leaving the screen. The null check covers
                        // a back press that arrives before slidingPanel is set.
                        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    }
                } else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    // Any exception from the default back handling is swallowed, and the key still
                    // counts as handled.
                    try {
                        super.onBackPressed();
                    } catch (Exception ignored) {

                    }
                }
                return true;
        }
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * On the restart action it finishes this instance and starts a new one with the current
     * intent. That intent is the last one set by onNewIntent, if any.
     */
    public BroadcastReceiver playerRestartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
            startActivity(getIntent());
        }
    };

    /**
     * Registers before super.onStart. Priority 999 puts this receiver early among ordered
     * receivers for the action. The receiver is unregistered only in onDestroy.
     */
    @Override
    public void onStart() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mad.tihh.mixtapes.services.PlayerService.action.RESTART");
        filter.setPriority(999);
        registerReceiver(playerRestartReceiver, filter);
        super.onStart();
    }

    /**
     * Starts the floating controls service before pausing, then detaches every listener that
     * onResume attaches.
     */
    @Override
    public void onPause() {

        // The floating controls are tried only on API 11 or later and only when the user setting
        // is on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && App.getSharedPrefsKeyFloatingControls()) {
            // Two device groups are excluded: one by manufacturer and API 23 or later, the other
            // by manufacturer plus model name or model prefix.
            boolean isSamsungMarshmallowOrLater = ("samsung"
                    .equalsIgnoreCase(Build.MANUFACTURER))
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
            boolean isAmazonFireDevice = (Build.MANUFACTURER
                    .equalsIgnoreCase("Amazon"))
                    && ((Build.MODEL.equals("Kindle Fire")) || (Build.MODEL
                    .startsWith("KF")));
            // isChangingConfigurations is true during a rotation-driven restart, so the floating
            // controls do not flash up while the activity is only being recreated.
            if (!isChangingConfigurations() && !isSamsungMarshmallowOrLater
                    && !isAmazonFireDevice) {
                // Any failure, whether reading playback details or starting the service, is
                // swallowed, and pausing continues.
                try {
                    // Nothing starts when playback is stopped or paused, so the floating controls
                    // appear only while audio is playing.
                    if ((PlaybackController.isPlaying())) {
                        // The image URL, artist and song are read from PlaybackController now, so
                        // the service starts with what is playing at the moment of pausing.
                        Intent floatingControls = new Intent(this,
                                FloatingControlsService.class);
                        floatingControls.putExtra("com.mad.tihh.extra.floating_controls.image.small",
                                PlaybackController.getImageUrl());
                        floatingControls.putExtra("com.mad.tihh.extra.floating_controls.artist",
                                PlaybackController.getArtistName());
                        floatingControls.putExtra("com.mad.tihh.extra.floating_controls.song",
                                PlaybackController.getTrackTitle());
                        this.startService(floatingControls);
                    }
                } catch (Exception e) {
                }
            }
        }
        if (drawerLayout != null) {
            // Clears the drawer listener. No code in this activity sets it again.
            drawerLayout.setDrawerListener(null);
        }
        if (backgroundImage != null) {
            try {
                // Pauses the background image animation. Any exception from it is ignored.
                backgroundImage.pause();
            } catch (Exception ignored) {

            }
        }
        // super.onPause runs here, before the listeners below are cleared, so the base class
        // pauses while they are still attached.
        super.onPause();

        // Each detach below has a matching attach in onResume. Every view is checked for null,
        // because onPause can run on views that were never found.
        if (featuredLayout != null) {
            featuredLayout.setOnClickListener(null);
        }
        if (majorLayout != null) {
            majorLayout.setOnClickListener(null);
        }
        if (singlesLayout != null) {
            singlesLayout.setOnClickListener(null);
        }
        if (indyLayout != null) {
            indyLayout.setOnClickListener(null);
        }
        if (classicsLayout != null) {
            classicsLayout.setOnClickListener(null);
        }
        if (trendingLayout != null) {
            trendingLayout.setOnClickListener(null);
        }
        if (chartsLayout != null) {
            chartsLayout.setOnClickListener(null);
        }
        if (randomLayout != null) {
            randomLayout.setOnClickListener(null);
        }
        if (radioLayout != null) {
            radioLayout.setOnClickListener(null);
        }
        if (myLibraryLayout != null) {
            myLibraryLayout.setOnClickListener(null);
        }
        if (playlistsLayout != null) {
            playlistsLayout.setOnClickListener(null);
        }
        if (favouritesLayout != null) {
            favouritesLayout.setOnClickListener(null);
        }
        if (unreleasedLayout != null) {
            unreleasedLayout.setOnClickListener(null);
        }
        if (settingsLayout != null) {
            settingsLayout.setOnClickListener(null);
        }
        if (rateAppLayout != null) {
            rateAppLayout.setOnClickListener(null);
        }
        if (shareAppLayout != null) {
            shareAppLayout.setOnClickListener(null);
        }
        if (emailLayout != null) {
            emailLayout.setOnClickListener(null);
        }
        if (shareButton != null) {
            shareButton.setOnClickListener(null);
        }
        if (saveButton != null) {
            saveButton.setOnClickListener(null);
        }
        if (shareButtonParent != null) {
            shareButtonParent.setOnTouchListener(null);
        }
        if (bottomSheet != null) {
            bottomSheet.setBottomSheetCallback(null);
        }
        if (fab != null) {
            fab.setOnClickListener(null);
        }
        if (queueAdapter != null) {
            // With the listener cleared, a queue tap while paused never reaches
            // PlaybackController.
            queueAdapter.listener = null;
        }
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        if (bottomSheetHeader != null) {
            bottomSheetHeader.setOnClickListener(null);
        }
    }

    /**
     * Binds the audio service before super.onResume and before the state update and UI refresh,
     * which run in that order after it.
     */
    @Override
    public void onResume() {
        bindAudioService();
        super.onResume();
        schedulePlaybackStateUpdate();
        refreshUi();
        // Shows a pending interstitial only if ads are on, one is loaded, and interstitialAllowed
        // is false.
        if (adsEnabled && !interstitialAllowed && interstitialReady) {
            showInterstitial();
        }

        // Attaches again everything that onPause cleared. On the first resume these listeners are
        // already set from onCreate, and setting them again changes nothing.
        if (featuredLayout != null) {
            featuredLayout.setOnClickListener(this);
        }
        if (majorLayout != null) {
            majorLayout.setOnClickListener(this);
        }
        if (singlesLayout != null) {
            singlesLayout.setOnClickListener(this);
        }
        if (indyLayout != null) {
            indyLayout.setOnClickListener(this);
        }
        if (classicsLayout != null) {
            classicsLayout.setOnClickListener(this);
        }
        if (trendingLayout != null) {
            trendingLayout.setOnClickListener(this);
        }
        if (chartsLayout != null) {
            chartsLayout.setOnClickListener(this);
        }
        if (randomLayout != null) {
            randomLayout.setOnClickListener(this);
        }
        if (radioLayout != null) {
            radioLayout.setOnClickListener(this);
        }
        if (myLibraryLayout != null) {
            myLibraryLayout.setOnClickListener(this);
        }
        if (playlistsLayout != null) {
            playlistsLayout.setOnClickListener(this);
        }
        if (favouritesLayout != null) {
            favouritesLayout.setOnClickListener(this);
        }
        if (unreleasedLayout != null) {
            unreleasedLayout.setOnClickListener(this);
        }
        if (settingsLayout != null) {
            settingsLayout.setOnClickListener(this);
        }
        if (rateAppLayout != null) {
            rateAppLayout.setOnClickListener(this);
        }
        if (shareAppLayout != null) {
            shareAppLayout.setOnClickListener(this);
        }
        if (emailLayout != null) {
            emailLayout.setOnClickListener(this);
        }
        if (shareButton != null) {
            shareButton.setOnClickListener(this);
        }
        if (saveButton != null) {
            saveButton.setOnClickListener(this);
        }
        if (shareButtonParent != null) {
            // touchListener is the base class's handler. It is the same one onCreate gives to
            // shareButtonParent.
            shareButtonParent.setOnTouchListener(touchListener);
        }
        if (bottomSheet != null) {
            bottomSheet.setBottomSheetCallback(sheetCallback);
        }
        if (fab != null) {
            fab.setOnClickListener(this);
        }
        if (queueAdapter != null) {
            // Restores the listener that onPause removed.
            queueAdapter.listener = queueListener;
        }
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
        if (bottomSheetHeader != null) {
            bottomSheetHeader.setOnClickListener(this);
        }

    }

    /**
     * Empty on purpose in effect: Activity.setTitle calls change nothing. Section titles go
     * through setToolbarTitle on the support action bar instead.
     */
    @Override
    public void setTitle(CharSequence title) {
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Inflates both menu resources into one menu. The add item starts hidden or shown according to
     * addItemVisible, which updateSelection keeps in step with the playlists section.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.default_items, menu);
        inflater.inflate(R.menu.add_item, menu);
        menuAddItem = menu.findItem(R.id.menu_add);
        menuAddItem.setVisible(addItemVisible);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Every branch falls through to super.onOptionsItemSelected, so the return value always comes
     * from the base class.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        item.getItemId();
        switch (item.getItemId()) {

            // The toolbar home button toggles the start drawer. Drawer exceptions are ignored.
            case android.R.id.home:
                if (drawerLayout != null) {
                    try {
                        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                            drawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            drawerLayout.openDrawer(GravityCompat.START);
                        }
                    } catch (Exception ignored) {

                    }
                }
                break;

            // The create-playlist dialog is built only when App.isPlaylistNull() is false.
            // Otherwise the item does nothing.
            case R.id.menu_add: {
                final View promptView = getLayoutInflater().inflate(R.layout.dialog_layout_create_new_playlist, null);
                // The cancel listener has an empty body. AlertDialog buttons close the dialog by
                // default, so cancel just closes it.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                };
                if (!App.isPlaylistNull()) {
                    // The positive button gets a null listener here. At show time the dialog and
                    // the inflated prompt view are passed to PlaylistDialogShowListener2.
                    AlertDialog createDialog = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                            .setCancelable(true)
                            .setTitle(getString(R.string.add_new_playlist))
                            .setView(promptView)
                            .setPositiveButton(android.R.string.yes, null)
                            .setNegativeButton(android.R.string.cancel, listener)
                            .create();

                    createDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                        @Override
                        public void onShow(DialogInterface dialog) {
                            // Focus moves to the prompt view before the show listener runs, so the
                            // dialog opens with the prompt focused.
                            promptView.requestFocus();
                            new PlaylistDialogShowListener2(MainActivity.this, promptView, createDialog).onShow(dialog);
                        }
                    });
                    createDialog.show();
                }
            }
            break;

            case R.id.search_menu_item:
                // Looks up the toolbar's search view by the menu id. A null result leads to a
                // plain start with no animation.
                final View searchButton = findViewById(R.id.search_menu_item);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && searchButton != null) {
                    try {
                        // The scale-up starts from the midpoint of the view's bounds. For example,
                        // left 900 and right 1000 give x = 950, and top 0 and bottom 112 give y =
                        // 56. The start size is the view's width and height.
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(
                                searchButton,
                                (searchButton.getLeft() + searchButton.getRight()) / 2,
                                (searchButton.getTop() + searchButton.getBottom()) / 2,
                                searchButton.getWidth(),
                                searchButton.getHeight());
                        ActivityCompat.startActivity(MainActivity.this, new Intent(
                                        MainActivity.this,
                                        SearchActivity.class),
                                options.toBundle());
                    } catch (Exception e) {
                        // If the animated start fails, the error is logged and the search screen
                        // opens without animation.
                        ErrorLogger.log(e);
                        startActivity(new Intent(
                                MainActivity.this,
                                SearchActivity.class));
                    }
                } else {
                    // Before Lollipop, or when the view is missing, the search screen opens
                    // without animation.
                    startActivity(new Intent(
                            MainActivity.this,
                            SearchActivity.class));
                }
                break;

            case R.id.settings:
                openSettings();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unbinds the audio service first. Then it optionally clears the cache, releases references
     * and ads, and finally unregisters the restart receiver after super.onDestroy.
     */
    @Override
    public void onDestroy() {
        unbindAudioService();
        // The cache is deleted only when the user setting asks for it and the cache dir exists as
        // a directory.
        if (App.getSharedPrefsKeyClearAppCacheOnExit()) {
            File cache = getCacheDir();
            if (cache != null && cache.exists() && cache.isDirectory()) {
                deleteRecursively(cache);
            }
        }
        viewPagerFragment = null;
        if (savedState != null) {
            savedState = null;
        }
        if (scheduler != null) {
            // Releases the handler that would otherwise still run the delayed drawer close.
            scheduler.release();
        }
        destroyAllAds();
        super.onDestroy();
        // Matches the registration in onStart.
        unregisterReceiver(playerRestartReceiver);
    }

    /**
     * Order matters here. fragmentManager and the animations must be ready before switchSection
     * runs at the end. setContentView must come before any findViewById. slidingPanel must be
     * found before the mini bar's touch handler receives events.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindAudioService();
        try {
            // On Lollipop and later the layout extends under a transparent status bar. Failures
            // are ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                getWindow().setStatusBarColor(
                        Color.TRANSPARENT);
            }
        } catch (Exception ignored) {

        }

        // switchSection uses this manager for every fragment swap, so it must be set before the
        // call at the end of onCreate.
        fragmentManager = getSupportFragmentManager();
        // A 750 ms fade for the panel. Its listener is the base class's panelAnimationListener,
        // which the mini bar touch handler triggers by starting this animation.
        fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeAnimation.setDuration(750);
        fadeAnimation.setAnimationListener(panelAnimationListener);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.main_activity_toolbar);
        // Throwable is caught, so a missing support action bar cannot stop onCreate. The up arrow
        // and home button are turned on between a hide and a show.
        try {
            setSupportActionBar(toolbar);
            getDelegate().getSupportActionBar().isShowing();
            getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getDelegate().getSupportActionBar().hide();
            getDelegate().getSupportActionBar().setHomeButtonEnabled(true);
            getDelegate().getSupportActionBar().show();
            getDelegate().getSupportActionBar();
        } catch (Throwable t) {
        }

        // Reading both colours once saves a resource lookup on every row highlight.
        brandHighlightColor = getResources().getColor(R.color.navigation_drawer_brand_highlight);
        secondaryTextColor = getResources().getColor(R.color.textColorSecondary);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Both header images are found once and kept only through weak references.
        coverRef = new WeakReference<ImageView>((ImageView) findViewById(R.id.header_cover));
        iconRef = new WeakReference<ImageView>((ImageView) findViewById(R.id.header_icon));
        if (iconRef != null && iconRef.get() != null) {
            try {
                // resize(0, 100) scales the logo to 100 px high and lets Picasso work out the
                // width from the aspect ratio. skipMemoryCache keeps the decoded logo out of
                // Picasso's memory cache.
                App.getPicasso()
                        .load(R.drawable.logo_brand_large).skipMemoryCache()
                        .resize(0, 100).into(iconRef.get());
            } catch (OutOfMemoryError oom) {
                // An out-of-memory error while loading the logo is only logged, so a low-memory
                // device still finishes onCreate.
                ErrorLogger.log(oom);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        // Each drawer row below follows the same steps. Find the row, its label and its icon; make
        // this activity the click listener; tint the icon muted. updateSectionColors depends on
        // these text and icon fields being set.
        featuredLayout = (RelativeLayout) findViewById(R.id.navigation_drawer_featured_layout);
        featuredLayout.setOnClickListener(this);
        featuredText = (TextView) findViewById(R.id.featured_text);
        featuredIcon = (ImageView) findViewById(R.id.featured_icon);
        featuredIcon.setColorFilter(getResources()
                        .getColor(R.color.navigation_drawer_muted_color),
                PorterDuff.Mode.SRC_IN);

        majorLayout = (RelativeLayout) findViewById(R.id.navigation_drawer_major_layout);
        majorLayout.setOnClickListener(this);
        majorText = (TextView) findViewById(R.id.major_text);
        majorIcon = (ImageView) findViewById(R.id.major_icon);
        majorIcon.setColorFilter(
                getResources().getColor(
                        R.color.navigation_drawer_muted_color),
                PorterDuff.Mode.SRC_IN);

        singlesLayout = (RelativeLayout) findViewById(R.id.navigation_drawer_singles_layout);
        singlesLayout.setOnClickListener(this);
        singlesText = (TextView) findViewById(R.id.singles_text);
        singlesIcon = (ImageView) findViewById(R.id.singles_icon);
        singlesIcon.setColorFilter(
                getResources().getColor(
                        R.color.navigation_drawer_muted_color),
                PorterDuff.Mode.SRC_IN);

        indyLayout = (RelativeLayout) findViewById(R.id.navigation_drawer_indy_layout);
        indyLayout.setOnClickListener(this);
        indyText = (TextView) findViewById(R.id.indy_text);
        indyIcon = (ImageView) findViewById(R.id.indy_icon);
        indyIcon.setColorFilter(
                getResources().getColor(
                        R.color.navigation_drawer_muted_color),
                PorterDuff.Mode.SRC_IN);

        classicsLayout = (RelativeLayout) findViewById(R.id.navigation_drawer_classics_layout);
        classicsLayout.setOnClickListener(this);
        classicsText = (TextView) findViewById(R.id.classics_text);
        classicsIcon = (ImageView) findViewById(R.id.classics_icon);
        classicsIcon.setColorFilter(
                getResources().getColor(
                        R.color.navigation_drawer_muted_color),
                PorterDuff.Mode.SRC_IN);

        trendingLayout = (RelativeLayout) findViewById(R.id.navigation_drawer_trending_layout);
        trendingLayout.setOnClickListener(this);
        trendingText = (TextView) findViewById(R.id.trending_text);
        trendingIcon = (ImageView) findViewById(R.id.trending_icon);
        trendingIcon.setColorFilter(
                getResources().getColor(
                        R.color.navigation_drawer_muted_color),
                PorterDuff.Mode.SRC_IN);

        chartsLayout = (RelativeLayout) findViewById(R.id.navigation_drawer_charts_layout);
        chartsLayout.setOnClickListener(this);
        chartsText = (TextView) findViewById(R.id.charts_text);
        chartsIcon = (ImageView) findViewById(R.id.charts_icon);
        chartsIcon.setColorFilter(
                getResources().getColor(
                        R.color.navigation_drawer_muted_color),
                PorterDuff.Mode.SRC_IN);

        randomLayout = (RelativeLayout) findViewById(R.id.navigation_drawer_random_layout);
        randomLayout.setOnClickListener(this);
        randomText = (TextView) findViewById(R.id.random_text);
        randomIcon = (ImageView) findViewById(R.id.random_icon);
        randomIcon.setColorFilter(
                getResources().getColor(
                        R.color.navigation_drawer_muted_color),
                PorterDuff.Mode.SRC_IN);

        radioLayout = (RelativeLayout) findViewById(R.id.navigation_drawer_radio_layout);
        radioLayout.setOnClickListener(this);
        radioText = (TextView) findViewById(R.id.radio_text);
        radioIcon = (ImageView) findViewById(R.id.radio_icon);
        radioIcon.setColorFilter(
                getResources().getColor(
                        R.color.navigation_drawer_muted_color),
                PorterDuff.Mode.SRC_IN);

        myLibraryLayout = (RelativeLayout) findViewById(R.id.navigation_drawer_my_library_layout);
        myLibraryLayout.setOnClickListener(this);
        myLibraryText = (TextView) findViewById(R.id.my_library_text);
        myLibraryIcon = (ImageView) findViewById(R.id.my_library_icon);
        myLibraryIcon.setColorFilter(
                getResources().getColor(
                        R.color.navigation_drawer_muted_color),
                PorterDuff.Mode.SRC_IN);

        playlistsLayout = (RelativeLayout) findViewById(R.id.navigation_drawer_playlists_layout);
        playlistsLayout.setOnClickListener(this);
        playlistsText = (TextView) findViewById(R.id.playlists_text);
        playlistsIcon = (ImageView) findViewById(R.id.playlists_icon);
        playlistsIcon.setColorFilter(
                getResources().getColor(
                        R.color.navigation_drawer_muted_color),
                PorterDuff.Mode.SRC_IN);

        favouritesLayout = (RelativeLayout) findViewById(R.id.navigation_drawer_favourites_layout);
        favouritesLayout.setOnClickListener(this);
        favouritesText = (TextView) findViewById(R.id.favourites_text);
        favouritesIcon = (ImageView) findViewById(R.id.favourites_icon);
        favouritesIcon.setColorFilter(
                getResources().getColor(
                        R.color.navigation_drawer_muted_color),
                PorterDuff.Mode.SRC_IN);

        unreleasedLayout = (RelativeLayout) findViewById(R.id.navigation_drawer_unreleased_layout);
        unreleasedLayout.setOnClickListener(this);
        unreleasedText = (TextView) findViewById(R.id.unreleased_text);
        unreleasedIcon = (ImageView) findViewById(R.id.unreleased_icon);
        unreleasedIcon.setColorFilter(
                getResources().getColor(
                        R.color.navigation_drawer_muted_color),
                PorterDuff.Mode.SRC_IN);

        settingsLayout = (RelativeLayout) findViewById(R.id.navigation_drawer_settings_layout);
        settingsLayout.setOnClickListener(this);
        settingsText = (TextView) findViewById(R.id.settings_text);
        settingsIcon = (ImageView) findViewById(R.id.settings_icon);
        settingsIcon.setColorFilter(
                getResources().getColor(
                        R.color.navigation_drawer_muted_color),
                PorterDuff.Mode.SRC_IN);

        rateAppLayout = (RelativeLayout) findViewById(R.id.navigation_drawer_rate_app_layout);
        rateAppLayout.setOnClickListener(this);
        rateAppText = (TextView) findViewById(R.id.rate_app_text);
        rateAppIcon = (ImageView) findViewById(R.id.rate_app_icon);
        rateAppIcon.setColorFilter(
                getResources().getColor(
                        R.color.navigation_drawer_muted_color),
                PorterDuff.Mode.SRC_IN);

        shareAppLayout = (RelativeLayout) findViewById(R.id.navigation_drawer_share_app_layout);
        shareAppLayout.setOnClickListener(this);
        shareAppText = (TextView) findViewById(R.id.share_app_text);
        shareAppIcon = (ImageView) findViewById(R.id.share_app_icon);
        shareAppIcon.setColorFilter(
                getResources().getColor(
                        R.color.navigation_drawer_muted_color),
                PorterDuff.Mode.SRC_IN);

        emailLayout = (RelativeLayout) findViewById(R.id.navigation_drawer_email_layout);
        emailLayout.setOnClickListener(this);
        emailText = (TextView) findViewById(R.id.email_text);
        emailIcon = (ImageView) findViewById(R.id.email_icon);
        emailIcon.setColorFilter(
                getResources().getColor(
                        R.color.navigation_drawer_muted_color),
                PorterDuff.Mode.SRC_IN);

        // The overflow button's taps go to onClick, which opens its popup menu.
        this.overflowButton = (ImageButton) findViewById(R.id.audio_drawer_overflow);
        this.overflowButton.setOnClickListener(this);
        final View anchor = this.overflowButton;
        final View parent = (View) anchor.getParent();
        try {
            // Let the parent forward touches on the overflow button's area to it
            parent.post(new Runnable() {
                @Override
                public void run() {
                    Rect bounds = new Rect();
                    anchor.getHitRect(bounds);
                    parent.setTouchDelegate(new TouchDelegate(bounds, anchor));
                }
            });
        } catch (Exception e) {
        }

        controller = (RelativeLayout) findViewById(R.id.controller);
        // The mini bar is the panelLayout that the base class fades and disables while the panel
        // is open. Once the panel is on, a tap on the bar, or a drag that ends above where it
        // began, opens the panel: fadeAnimation's listener shows it, as it is invisible while
        // collapsed.
        panelLayout = controller;
        // The handler reads slidingPanel only when a touch arrives, so it can be set up before
        // slidingPanel is found further down.
        panelLayout.setOnTouchListener(new View.OnTouchListener() {
            // The Y position of the last ACTION_DOWN. One value lives per listener instance, and
            // it is compared against the matching ACTION_UP.
            float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    downY = event.getY();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                        && event.getY() < downY + ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                    slidingPanel.startAnimation(fadeAnimation);
                    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
                // The event is consumed only while the sliding panel is enabled.
                return slidingPanel.isEnabled();
            }
        });
        handleContent = (RelativeLayout) findViewById(R.id.handle_content);
        // The panel starts disabled and hidden. The mini bar touch handler opens it only after the
        // panel has been enabled.
        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.media_controller);
        slidingPanel.setPanelSlideListener(panelSlideListener);
        slidingPanel.setEnabled(false);
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        handle = (LinearLayout) slidingPanel.findViewById(R.id.handle);
        handleFlipper = (SafeViewFlipper) findViewById(R.id.audio_drawer_handle_flipper);
        // The handle flipper starts hidden.
        handleFlipper.setVisibility(View.GONE);
        artLayout = (LinearLayout) slidingPanel.findViewById(R.id.art_layout);
        panelContent = (LinearLayout) slidingPanel.findViewById(R.id.panel_content);

        // The loading ring starts empty.
        loadingProgress = (MaterialProgress) findViewById(R.id.audio_drawer_handle_progressbar);
        loadingProgress.setProgress(0.0F);
        // Play and pause, in both the mini and full-screen controls, all share
        // controlClickListener. Previous, next, shuffle and repeat each have their own listener.
        playButton = (ImageButton) findViewById(R.id.play);
        playButton.setOnClickListener(controlClickListener);
        pauseButton = (ImageButton) findViewById(R.id.pause);
        pauseButton.setOnClickListener(controlClickListener);
        fullScreenPlayButton = (ImageButton) findViewById(R.id.full_screen_play);
        fullScreenPlayButton.setOnClickListener(controlClickListener);
        fullScreenPauseButton = (ImageButton) findViewById(R.id.full_screen_pause);
        fullScreenPauseButton.setOnClickListener(controlClickListener);
        previousButton = (ImageButton) findViewById(R.id.full_screen_previous);
        previousButton.setOnClickListener(previousClickListener);
        nextButton = (ImageButton) findViewById(R.id.full_screen_next);
        nextButton.setOnClickListener(nextClickListener);
        shuffleOn = (ImageButton) findViewById(R.id.shuffle_on);
        shuffleOn.setOnClickListener(shuffleClickListener);
        shuffleOff = (ImageButton) findViewById(R.id.shuffle_off);
        shuffleOff.setOnClickListener(shuffleClickListener);
        repeatOn = (ImageButton) findViewById(R.id.repeat_on);
        repeatOn.setOnClickListener(repeatClickListener);
        repeatOff = (ImageButton) findViewById(R.id.repeat_off);
        repeatOff.setOnClickListener(repeatClickListener);
        miniControlsFlipper = (SafeViewFlipper) findViewById(R.id.play_pause_flipper);
        // Every flipper starts on its first child, so the first of each pair of buttons shows
        // until a state update changes it.
        miniControlsFlipper.setDisplayedChild(0);
        controlsFlipper = (SafeViewFlipper) findViewById(R.id.full_screen_play_pause_flipper);
        controlsFlipper.setDisplayedChild(0);
        secondaryFlipper = (SafeViewFlipper) findViewById(R.id.full_screen_repeat_flipper);
        secondaryFlipper.setDisplayedChild(0);
        primaryFlipper = (SafeViewFlipper) findViewById(R.id.full_screen_shuffle_flipper);
        primaryFlipper.setDisplayedChild(0);

        // Share and save route to onClick. onPause and onResume detach and attach them again.
        shareButton = (TextView) findViewById(R.id.share_button);
        shareButton.setOnClickListener(this);

        saveButton = (TextView) findViewById(R.id.save_button);
        saveButton.setOnClickListener(this);

        shareButtonParent = (RelativeLayout) findViewById(R.id.share_button_parent);
        shareButtonParent.setOnTouchListener(touchListener);

        // The queue list uses fixed size, a vertical LinearLayoutManager and a QueueAdapter wired
        // to queueListener. It is skipped entirely if the layout has no queue view, and then
        // queueAdapter stays as the base class left it.
        recyclerView = (RecyclerView) slidingPanel.findViewById(R.id.queue);
        if (recyclerView != null) {
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.addOnScrollListener(scrollListener);
            queueAdapter = new QueueAdapter(queueListener);
            recyclerView.setAdapter(queueAdapter);
            // An ItemTouchHelper is attached with QueueTouchCallback, which is built around the
            // same adapter.
            QueueTouchCallback queueTouchCallback = new QueueTouchCallback(
                    queueAdapter);
            ItemTouchHelper touchHelper = new ItemTouchHelper(queueTouchCallback);
            touchHelper.attachToRecyclerView(recyclerView);
        }
        // The floating button and the sheet header both route to onClick, where they toggle the
        // queue sheet.
        fab = (FloatingActionButton) slidingPanel.findViewById(R.id.playlist_que_button);
        if (fab != null) {
            fab.setOnClickListener(this);
        }

        bottomSheetView = slidingPanel.findViewById(R.id.que_bottom_sheet);
        if (bottomSheetView != null) {
            // BottomSheetBehavior.from throws if the view is not a direct child of a
            // CoordinatorLayout that has a bottom sheet behavior on it.
            bottomSheet = BottomSheetBehavior
                    .from(bottomSheetView);
        }
        if (bottomSheet != null) {
            bottomSheet.setBottomSheetCallback(sheetCallback);
        }
        bottomSheetHeader = (ImageView) slidingPanel
                .findViewById(R.id.bottom_sheet_header);
        if (bottomSheetHeader != null) {
            bottomSheetHeader.setOnClickListener(this);
        }

        // queueProgress is the spinner that createFacebookInterstitial2 shows and sheetCallback
        // hides.
        queueProgress = (ProgressBar) slidingPanel.findViewById(R.id.playlist_que_progress);
        // The base class's progressBar is this one: while it is unset, no progress update reaches
        // the elapsed time or the ring.
        progressBar = queueProgress;
        // The fade-in and fade-out each take 500 ms between alpha 0.1 and 1.0. setFillAfter keeps
        // the end alpha after the animation, so a faded view stays at 0.1 and does not jump back.
        fadeInAnimation = new AlphaAnimation(0.1f, 1.0f);
        fadeInAnimation.setDuration(500);
        fadeInAnimation.setFillAfter(true);
        fadeOutAnimation = new AlphaAnimation(1.0f, 0.1f);
        fadeOutAnimation.setDuration(500);
        fadeOutAnimation.setFillAfter(true);

        // A circular timeline for seeking, with a mostly opaque black fill.
        seekBar = (CircularSeekBar) findViewById(R.id.timeline);
        seekBar.setOnSeekBarChangeListener(circularSeekListener);
        seekBar.setCircleFillColor((getResources().getColor(R.color.black_tranparent_85)));

        elapsedText = (TextView) findViewById(R.id.play_time);
        durationText = (TextView) findViewById(R.id.end_time);
        titleTextMini = (TextView) findViewById(R.id.current_track);
        artistTextMini = (TextView) findViewById(R.id.current_artist);
        titleText = (TextView) findViewById(R.id.fullscreen_current_track);
        artistText = (TextView) findViewById(R.id.fullscreen_current_artist);
        thumbImage = (ImageView) findViewById(R.id.now_playing_thumbnail_image);
        // SRC_ATOP lays the black overlay over the image pixels only, which darkens the thumbnail
        // and cover art.
        thumbImage.setColorFilter(
                getResources().getColor(R.color.black_overlay),
                PorterDuff.Mode.SRC_ATOP);

        coverImage = (ImageView) findViewById(R.id.full_screen_album_art_color);
        coverImage.setColorFilter(
                getResources().getColor(R.color.black_overlay),
                PorterDuff.Mode.SRC_ATOP);
        backgroundImage = (KenBurnsView) findViewById(R.id.full_screen_album_art_background);
        // The background image stays invisible until something else shows it. onPause pauses its
        // animation.
        backgroundImage.setVisibility(View.INVISIBLE);

        setupAds();

        App.scheduleAlarms(this);

        // Without saved state the three position fields keep their starting values. With it, all
        // three come back before the section is rebuilt.
        if (savedInstanceState != null) {
            previousPosition = savedInstanceState.getInt("saved_state_previous_position");
            currentPosition = savedInstanceState.getInt("saved_state_current_position");
            selectedPosition = savedInstanceState.getInt("saved_state_selected_position");
        }

        // Rebuilds the selected section. This also sets the drawer highlight and the toolbar
        // title.
        switchSection(selectedPosition);
    }

    /**
     * Maps a section id to a fragment or an action. Fragment ids 1, 2, 3, 4, 6, 15, 16, 18, 21,
     * 22, 23 and 24 replace the content frame, set the title and move currentPosition into
     * previousPosition. Ids 20, 19, 9 and 8 run radio, settings, rate and share without changing
     * either position field. Any id, whichever case ran, then goes through updateSelection.
     */
    @SuppressLint("NewApi")
    private void switchSection(final int position) {
        switch (position) {
            case 1:
                viewPagerFragment = new MainstreamFragment();
                // Every fragment case puts the current art URL into the same savedState bundle and
                // passes it as arguments. Each new fragment therefore gets that one shared bundle
                // object.
                savedState.putString("album_art", getCurrentArtUrl());
                viewPagerFragment.setArguments(savedState);
                fragmentManager.beginTransaction().replace(R.id.content_frame,
                                viewPagerFragment,
                                getString(R.string.constants_major))
                        .commit();
                setToolbarTitle(getString(R.string.mixtapes));
                // previousPosition must take currentPosition before currentPosition changes. For
                // example, moving from 1 to 18 gives previous = 1 and current = 18, so
                // updateSelection mutes the row for 1 and highlights the row for 18.
                previousPosition = currentPosition;
                currentPosition = 1;
                break;

            case 18:
                viewPagerFragment = new FeaturedFragment();
                savedState.putString("album_art", getCurrentArtUrl());
                viewPagerFragment.setArguments(savedState);
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, viewPagerFragment,
                                getString(R.string.constants_featured)).commit();
                setToolbarTitle(getString(R.string.featured));
                previousPosition = currentPosition;
                currentPosition = 18;
                break;

            case 24:
                viewPagerFragment = new MainstreamSinglesFragment();
                savedState.putString("album_art", getCurrentArtUrl());
                viewPagerFragment.setArguments(savedState);
                fragmentManager.beginTransaction().replace(R.id.content_frame,
                                viewPagerFragment,
                                getString(R.string.constants_singles))
                        .commit();
                setToolbarTitle(getString(R.string.singles));
                previousPosition = currentPosition;
                currentPosition = 24;
                break;

            case 22:
                viewPagerFragment = new ClassicsFragment();
                savedState.putString("album_art", getCurrentArtUrl());
                viewPagerFragment.setArguments(savedState);
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, viewPagerFragment,
                                getString(R.string.constants_classics))
                        .commit();
                setToolbarTitle(getString(R.string.classics));
                previousPosition = currentPosition;
                currentPosition = 22;
                break;

            case 23:
                viewPagerFragment = new TrendingFragment();
                savedState.putString("album_art", getCurrentArtUrl());
                viewPagerFragment.setArguments(savedState);
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, viewPagerFragment,
                                getString(R.string.constants_trending))
                        .commit();
                setToolbarTitle(getString(R.string.trending));
                previousPosition = currentPosition;
                currentPosition = 23;
                break;

            case 2:
                viewPagerFragment = new UndergroundFragment();
                savedState.putString("album_art", getCurrentArtUrl());
                viewPagerFragment.setArguments(savedState);
                fragmentManager.beginTransaction().replace(R.id.content_frame,
                                viewPagerFragment,
                                getString(R.string.constants_indy))
                        .commit();
                setToolbarTitle(getString(R.string.indy));
                previousPosition = currentPosition;
                currentPosition = 2;
                break;

            case 21:
                viewPagerFragment = new MixtapeChartsFragment();
                savedState.putString("album_art", getCurrentArtUrl());
                viewPagerFragment.setArguments(savedState);
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, viewPagerFragment,
                                getString(R.string.constants_charts)).commit();
                setToolbarTitle(getString(R.string.charts));
                previousPosition = currentPosition;
                currentPosition = 21;
                break;

            case 3:
                viewPagerFragment = new UnreleasedFragment();
                savedState.putString("album_art", getCurrentArtUrl());
                viewPagerFragment.setArguments(savedState);
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.content_frame, viewPagerFragment,
                                getString(R.string.constants_unreleased))
                        .commit();
                setToolbarTitle(getString(R.string.upcoming));
                previousPosition = currentPosition;
                currentPosition = 3;
                break;

            case 20:
                // The radio changes no fragment and no position field. updateSelection(20) still
                // runs, muting the row stored in previousPosition and highlighting no row, because
                // 20 has no case in updateSectionColors.
                playRadio();
                break;

            case 15:
                viewPagerFragment = new RandomFragment();
                savedState.putString("album_art", getCurrentArtUrl());
                viewPagerFragment.setArguments(savedState);
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.content_frame, viewPagerFragment,
                                getString(R.string.constants_random))
                        .commit();
                setToolbarTitle(getString(R.string.random));
                previousPosition = currentPosition;
                currentPosition = 15;
                break;

            case 4:
                // playlistFeeds is cleared before the library fragment is created.
                clearPlaylistState();
                viewPagerFragment = new MyLibraryFragment();
                savedState.putString("album_art", getCurrentArtUrl());
                viewPagerFragment.setArguments(savedState);
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.content_frame, viewPagerFragment,
                                getString(R.string.constants_my_library))
                        .commit();
                setToolbarTitle(getString(R.string.my_library));
                previousPosition = currentPosition;
                currentPosition = 4;
                break;

            case 6:
                viewPagerFragment = new PlaylistsFragment();
                savedState.putString("album_art", getCurrentArtUrl());
                viewPagerFragment.setArguments(savedState);
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.content_frame, viewPagerFragment,
                                getString(R.string.constants_playlist))
                        .commit();
                setToolbarTitle(getString(R.string.playlists));
                previousPosition = currentPosition;
                currentPosition = 6;
                break;

            case 16:
                viewPagerFragment = new FavouriteMixtapesFragment();
                savedState.putString("album_art", getCurrentArtUrl());
                viewPagerFragment.setArguments(savedState);
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.content_frame, viewPagerFragment,
                                getString(R.string.constants_favourite_mixtapes))
                        .commit();
                setToolbarTitle(getString(R.string.favourite_mixtapes));
                previousPosition = currentPosition;
                currentPosition = 16;
                break;

            case 19:
                // Settings, rate and share leave the fragment and positions alone. updateSelection
                // still sets selectedPosition to their id and skips the drawer close for them.
                openSettings();
                break;

            case 9:
                rateApp();
                break;

            case 8:
                shareApp();
                break;

            default:
                // Unknown ids show the major list without moving the remembered positions
                viewPagerFragment = new MainstreamFragment();
                savedState.putString("album_art", getCurrentArtUrl());
                viewPagerFragment.setArguments(savedState);
                fragmentManager.beginTransaction().replace(R.id.content_frame,
                                viewPagerFragment,
                                getString(R.string.constants_major))
                        .commit();
                setToolbarTitle(getString(R.string.mixtapes));
                break;
        }
        // Runs for every id, including the action-only ids and the default branch.
        updateSelection(position);
    }

    /**
     * The title is set only if a support action bar exists, since onCreate may have failed to
     * install the toolbar.
     */
    private void setToolbarTitle(String title) {
        if (getDelegate().getSupportActionBar() != null)
            getDelegate().getSupportActionBar().setTitle(title);
    }

    /**
     * Only closes the start drawer, ignoring any exception. playRadio calls it so the drawer shuts
     * as the radio starts loading.
     */
    private void createFacebookInterstitial() {
        if (drawerLayout != null) {
            try {
                drawerLayout.closeDrawer(GravityCompat.START);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Runs when the user taps the row that is already selected. The row is recoloured and
     * updateSelection schedules the drawer close, but the fragment is not replaced. Nothing
     * happens if drawerLayout is null.
     */
    private void reselectSection(final int position) {
        if (drawerLayout != null) {
            updateSectionColors(position, previousPosition);
            selectedPosition = position;
            updateSelection(position);
        }
    }

    /**
     * Applies the highlight and records the selection. It also keeps the add-playlist menu item in
     * step, and schedules the drawer to close except for action-only ids.
     */
    private void updateSelection(final int position) {
        updateSectionColors(position, previousPosition);
        selectedPosition = position;
        if (menuAddItem != null) {
            // The add item is visible only in the playlists section (6).
            if (position == 6) {
                addItemVisible = true;
            } else {
                addItemVisible = false;
            }
            // Rebuilding the menu makes onCreateOptionsMenu apply the new addItemVisible. This is
            // skipped until a menu has first been created.
            getDelegate().invalidateOptionsMenu();
        }
        // For radio, settings, share and rate (20, 19, 8, 9) the drawer stays open. Every other id
        // closes it 400 ms later through the scheduler, so the row highlight shows before the
        // drawer slides away.
        if (position != 20 && position != 19
                && position != 8 && position != 9) {
            scheduler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (drawerLayout != null) {
                        try {
                            drawerLayout.closeDrawer(GravityCompat.START);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }, 400L);
        }
    }

    /**
     * Sends each tap to a handler chosen by view id. Ids with no case are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.audio_drawer_overflow: {
                final ImageButton v = this.overflowButton;
                // On API levels below 14, where DeviceUtils reports no native popup, the support
                // PopupMenu is used and the code breaks out early. Every other device uses the
                // framework PopupMenu. Both popups are built from the same menu and send choices
                // to handleOverflowItem.
                if (Build.VERSION.SDK_INT < 14 && !DeviceUtils.supportsNativePopupMenu()) {
                    if (Build.VERSION.SDK_INT < 14) {
                        try {
                            android.support.v7.widget.PopupMenu popup = new android.support.v7.widget.PopupMenu(
                                    new ContextThemeWrapper(
                                            MainActivity.this, R.style.audioDrawerPopupMenuStyleLight),
                                    v);
                            popup.getMenuInflater().inflate(
                                    R.menu.audio_drawer_options_network,
                                    popup.getMenu());
                            popup.setOnMenuItemClickListener(
                                    new android.support.v7.widget.PopupMenu.OnMenuItemClickListener() {

                                        @Override
                                        public boolean onMenuItemClick(MenuItem item) {
                                            handleOverflowItem(item.getItemId());
                                            return true;
                                        }
                                    });
                            popup.show();
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        } catch (NoClassDefFoundError e) {
                            ErrorLogger.log(e);
                        }
                    }
                    break;
                }
                try {
                    PopupMenu popup = new PopupMenu(new ContextThemeWrapper(
                            MainActivity.this, R.style.audioDrawerPopupMenuStyleLight), v);
                    popup.getMenuInflater().inflate(
                            R.menu.audio_drawer_options_network,
                            popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            handleOverflowItem(item.getItemId());
                            return true;
                        }
                    });
                    popup.show();
                } catch (Exception e) {
                    ErrorLogger.log(e);
                } catch (NoClassDefFoundError e) {
                    ErrorLogger.log(e);
                }
                break;
            }

            case R.id.playlist_que_button:
            // The floating button and the sheet header share one toggle for the queue sheet.
            case R.id.bottom_sheet_header:
                createFacebookInterstitial2();
                break;

            case R.id.save_button:
                showSaveAsPlaylistDialog();
                break;

            case R.id.share_button:
                try {
                    // The first argument to shareAlbumArt is the current image URL. The second is
                    // "track by artist". The third is the share message built around the track,
                    // artist and album.
                    String title = PlaybackController.getImageUrl();
                    String media = PlaybackController.getTrackTitle();
                    String artist = PlaybackController.getArtistName();
                    shareAlbumArt(
                            title,
                            media + " by " + artist,
                            "I'm listening to \"" + media.trim() + "\" by " + artist
                                    + " on the \"" + PlaybackController.getAlbumTitle()
                                    + "\" mixtape. Get the mixtape by downloading the \"Groove Reel\" app available from http://get.groovereel.example/android or http://get.groovereel.example/direct");
                } catch (Exception e) {
                    // Any exception is printed and the share is dropped. A null track title lands
                    // here too, because media.trim() throws on null.
                    e.printStackTrace();
                }
                break;

            // Each drawer row follows the same rule. If its id differs from selectedPosition,
            // switchSection replaces the fragment; otherwise reselectSection only recolours the
            // row and closes the drawer. For example, with selectedPosition 1, tapping featured
            // runs switchSection(18).
            case R.id.navigation_drawer_featured_layout:
                if (selectedPosition != 18) {
                    switchSection(18);
                } else {
                    reselectSection(18);
                }
                break;

            case R.id.navigation_drawer_major_layout:
                if (selectedPosition != 1) {
                    switchSection(1);
                } else {
                    reselectSection(1);
                }
                break;

            case R.id.navigation_drawer_singles_layout:
                if (selectedPosition != 24) {
                    switchSection(24);
                } else {
                    reselectSection(24);
                }
                break;

            case R.id.navigation_drawer_indy_layout:
                if (selectedPosition != 2) {
                    switchSection(2);
                } else {
                    reselectSection(2);
                }
                break;

            case R.id.navigation_drawer_classics_layout:
                if (selectedPosition != 22) {
                    switchSection(22);
                } else {
                    reselectSection(22);
                }
                break;

            case R.id.navigation_drawer_trending_layout:
                if (selectedPosition != 23) {
                    switchSection(23);
                } else {
                    reselectSection(23);
                }
                break;

            case R.id.navigation_drawer_charts_layout:
                if (selectedPosition != 21) {
                    switchSection(21);
                } else {
                    reselectSection(21);
                }
                break;

            case R.id.navigation_drawer_random_layout:
                if (selectedPosition != 15) {
                    switchSection(15);
                } else {
                    reselectSection(15);
                }
                break;

            case R.id.navigation_drawer_radio_layout:
                // The radio row calls playRadio directly, so selectedPosition, the highlight and
                // the fragment all stay as they are.
                playRadio();
                break;

            case R.id.navigation_drawer_my_library_layout:
                if (selectedPosition != 4) {
                    switchSection(4);
                } else {
                    reselectSection(4);
                }
                break;

            case R.id.navigation_drawer_playlists_layout:
                if (selectedPosition != 6) {
                    switchSection(6);
                } else {
                    reselectSection(6);
                }
                break;

            case R.id.navigation_drawer_favourites_layout:
                if (selectedPosition != 16) {
                    switchSection(16);
                } else {
                    reselectSection(16);
                }
                break;

            case R.id.navigation_drawer_unreleased_layout:
                if (selectedPosition != 3) {
                    switchSection(3);
                } else {
                    reselectSection(3);
                }
                break;

            case R.id.navigation_drawer_settings_layout:
                // Settings, rate and share rows run their action directly, without going through
                // switchSection or changing any position field.
                openSettings();
                break;

            case R.id.navigation_drawer_rate_app_layout:
                rateApp();
                break;

            case R.id.navigation_drawer_share_app_layout:
                shareApp();
                break;

            case R.id.navigation_drawer_email_layout:
                // Opens a chooser for a message/rfc822 email to the contact address. The subject
                // is the app name, and the body holds the device's manufacturer, model and Android
                // release.
                ShareCompat.IntentBuilder shareBuilder = ShareCompat.IntentBuilder.from(
                        MainActivity.this);
                shareBuilder.setType("message/rfc822");
                String email = getString(R.string.contact_email);
                shareBuilder.addEmailTo(email);
                String subject = getString(R.string.app_name);
                shareBuilder.setSubject(subject);
                String body = "App Version: 4.7.8\n"
                        + "Device: "
                        + Build.MANUFACTURER
                        + " "
                        + Build.MODEL
                        + "\n"
                        + "Android OS: "
                        + Build.VERSION.RELEASE
                        + "\n"
                        + "Installed from: http://play.google.com/store/apps/details?id=com.mad.tihh.mixtapes"
                        + "\n\n";
                shareBuilder.setText(body);
                shareBuilder.setChooserTitle(getString(R.string.choose));
                shareBuilder.startChooser();
                break;
        }
    }

    /**
     * Toggles the queue bottom sheet. When opening it from the collapsed state, the adapter is
     * first refilled by parsing PlaybackController's status text. sheetCallback hides the spinner
     * when the sheet settles.
     */
    private void createFacebookInterstitial2() {
        if (queueProgress != null) {
            // The spinner is shown even when the sheet is neither collapsed nor expanded. In that
            // case no state change is requested, so it stays up until a later settle.
            queueProgress.setVisibility(View.VISIBLE);
        }
        if (bottomSheet != null) {
            // 4 = collapsed, 3 = expanded
            if (bottomSheet.getState() == 4) {
                // The queue list is refilled only when there is an adapter and the status text is
                // non-empty. Otherwise the sheet opens over the old items.
                if (queueAdapter != null && !TextUtils.isEmpty(PlaybackController.getStatusText())) {
                    queueAdapter.items = parsePlaylist(PlaybackController.getStatusText());
                    queueAdapter.notifyDataSetChanged();
                }
                bottomSheet.setState(3);
            } else if (bottomSheet.getState() == 3) {
                bottomSheet.setState(4);
            }
        }
    }

    /**
     * Tries the store app's market URI first. If no app handles it, it falls back to the store web
     * page, and if that fails too it shows a snackbar.
     */
    private void rateApp() {
        final Uri marketUri = Uri
                .parse("market://details?id=" + getPackageName());
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
        } catch (ActivityNotFoundException anfe) {
            try {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id="
                                + getPackageName())));
            } catch (Exception e) {
                showSnackbar(
                        findViewById(R.id.content_frame),
                        getString(R.string.activity_not_found));

            }
        }
    }

    /**
     * Opens a plain-text share chooser with the app name as subject and a store link as the text.
     */
    private void shareApp() {
        final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                getString(R.string.app_name));
        shareIntent
                .putExtra(Intent.EXTRA_TEXT,
                        getString(R.string.share_this_app)
                                + "\nhttp://play.google.com/store/apps/details?id=com.mad.tihh.mixtapes");
        // If the package's publicSourceDir can be read, that file is attached as EXTRA_STREAM
        // through a file Uri. If the lookup fails or the path is empty, the text is shared alone.
        PackageManager pm = getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(getPackageName(), 0);
        } catch (Exception ignored) {
        }
        final String appFile = ai != null ? ai.publicSourceDir : null;
        if (!TextUtils.isEmpty(appFile)) {
            final File sourceFile = new File(appFile);
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sourceFile));
        }
        try {
            startActivity(Intent.createChooser(shareIntent,
                    getString(R.string.choose)));
        } catch (android.content.ActivityNotFoundException anfe) {
            showSnackbar(
                    findViewById(R.id.content_frame),
                    getString(R.string.activity_not_found));
        }
    }

    /**
     * First mutes the row for previous, then highlights the row for position. Ids with no case,
     * such as 20, 19, 9 and 8, leave their side untouched. For example, previous = 1 and position
     * = 6 mute the major row and highlight the playlists row.
     */
    private void updateSectionColors(final int position, final int previous) {
        switch (previous) {
            case 18:
                if (featuredLayout != null) {
                    featuredText.setTextColor(secondaryTextColor);
                }
                if (featuredIcon != null) {
                    featuredIcon.setColorFilter(
                            getResources()
                                    .getColor(
                                            R.color.navigation_drawer_muted_color),
                            PorterDuff.Mode.SRC_IN);
                }
                break;

            case 1:
                if (majorText != null) {
                    majorText.setTextColor(secondaryTextColor);
                }
                if (majorIcon != null) {
                    majorIcon.setColorFilter(
                            getResources()
                                    .getColor(
                                            R.color.navigation_drawer_muted_color),
                            PorterDuff.Mode.SRC_IN);
                }
                break;

            case 24:
                if (singlesText != null) {
                    singlesText.setTextColor(secondaryTextColor);
                }
                if (singlesIcon != null) {
                    singlesIcon.setColorFilter(
                            getResources()
                                    .getColor(
                                            R.color.navigation_drawer_muted_color),
                            PorterDuff.Mode.SRC_IN);
                }
                break;

            case 2:
                if (indyText != null) {
                    indyText.setTextColor(secondaryTextColor);
                }
                if (indyIcon != null) {
                    indyIcon.setColorFilter(
                            getResources()
                                    .getColor(
                                            R.color.navigation_drawer_muted_color),
                            PorterDuff.Mode.SRC_IN);
                }
                break;

            case 22:
                if (classicsText != null) {
                    classicsText.setTextColor(secondaryTextColor);
                }
                if (classicsIcon != null) {
                    classicsIcon.setColorFilter(
                            getResources()
                                    .getColor(
                                            R.color.navigation_drawer_muted_color),
                            PorterDuff.Mode.SRC_IN);
                }
                break;

            case 23:
                if (trendingText != null) {
                    trendingText.setTextColor(secondaryTextColor);
                }
                if (trendingIcon != null) {
                    trendingIcon.setColorFilter(
                            getResources()
                                    .getColor(
                                            R.color.navigation_drawer_muted_color),
                            PorterDuff.Mode.SRC_IN);
                }
                break;

            case 21:
                if (chartsText != null) {
                    chartsText.setTextColor(secondaryTextColor);
                }
                if (chartsIcon != null) {
                    chartsIcon.setColorFilter(
                            getResources()
                                    .getColor(
                                            R.color.navigation_drawer_muted_color),
                            PorterDuff.Mode.SRC_IN);
                }
                break;

            case 15:
                if (randomText != null) {
                    randomText.setTextColor(secondaryTextColor);
                }
                if (randomIcon != null) {
                    randomIcon.setColorFilter(
                            getResources()
                                    .getColor(
                                            R.color.navigation_drawer_muted_color),
                            PorterDuff.Mode.SRC_IN);
                }
                break;

            case 4:
                if (myLibraryText != null) {
                    myLibraryText.setTextColor(secondaryTextColor);
                }
                if (myLibraryIcon != null) {
                    myLibraryIcon.setColorFilter(
                            getResources()
                                    .getColor(
                                            R.color.navigation_drawer_muted_color),
                            PorterDuff.Mode.SRC_IN);
                }
                break;

            case 16:
                if (favouritesText != null) {
                    favouritesText.setTextColor(secondaryTextColor);
                }
                if (favouritesIcon != null) {
                    favouritesIcon.setColorFilter(
                            getResources()
                                    .getColor(
                                            R.color.navigation_drawer_muted_color),
                            PorterDuff.Mode.SRC_IN);
                }
                break;

            case 6:
                if (playlistsText != null) {
                    playlistsText.setTextColor(secondaryTextColor);
                }
                if (playlistsIcon != null) {
                    playlistsIcon.setColorFilter(
                            getResources()
                                    .getColor(
                                            R.color.navigation_drawer_muted_color),
                            PorterDuff.Mode.SRC_IN);
                }
                break;

            case 3:
                if (unreleasedText != null) {
                    unreleasedText.setTextColor(secondaryTextColor);
                }
                if (unreleasedIcon != null) {
                    unreleasedIcon.setColorFilter(
                            getResources()
                                    .getColor(
                                            R.color.navigation_drawer_muted_color),
                            PorterDuff.Mode.SRC_IN);
                }
                break;

            default:
                break;
        }

        // The highlight sets the label colour and the SRC_IN icon tint to brandHighlightColor.
        // This is the same mode as the muted tint, so only the colour changes.
        switch (position) {
            case 18:
                if (featuredText != null) {
                    featuredText.setTextColor(brandHighlightColor);
                }
                if (featuredIcon != null) {
                    featuredIcon.setColorFilter(brandHighlightColor,
                            PorterDuff.Mode.SRC_IN);
                }
                break;

            case 1:
                if (majorText != null) {
                    majorText.setTextColor(brandHighlightColor);
                }
                if (majorIcon != null) {
                    majorIcon.setColorFilter(brandHighlightColor,
                            PorterDuff.Mode.SRC_IN);
                }
                break;

            case 24:
                if (singlesText != null) {
                    singlesText.setTextColor(brandHighlightColor);
                }
                if (singlesIcon != null) {
                    singlesIcon.setColorFilter(brandHighlightColor,
                            PorterDuff.Mode.SRC_IN);
                }
                break;

            case 2:
                if (indyText != null) {
                    indyText.setTextColor(brandHighlightColor);
                }
                if (indyIcon != null) {
                    indyIcon.setColorFilter(brandHighlightColor,
                            PorterDuff.Mode.SRC_IN);
                }
                break;

            case 22:
                if (classicsText != null) {
                    classicsText.setTextColor(brandHighlightColor);
                }
                if (classicsIcon != null) {
                    classicsIcon.setColorFilter(
                            brandHighlightColor,
                            PorterDuff.Mode.SRC_IN);
                }
                break;

            case 23:
                if (trendingText != null) {
                    trendingText.setTextColor(brandHighlightColor);
                }
                if (trendingIcon != null) {
                    trendingIcon.setColorFilter(
                            brandHighlightColor,
                            PorterDuff.Mode.SRC_IN);
                }
                break;

            case 3:
                if (unreleasedText != null) {
                    unreleasedText.setTextColor(brandHighlightColor);
                }
                if (unreleasedIcon != null) {
                    unreleasedIcon.setColorFilter(
                            brandHighlightColor,
                            PorterDuff.Mode.SRC_IN);
                }
                break;

            case 21:
                if (chartsText != null) {
                    chartsText.setTextColor(brandHighlightColor);
                }
                if (chartsIcon != null) {
                    chartsIcon.setColorFilter(
                            brandHighlightColor,
                            PorterDuff.Mode.SRC_IN);
                }
                break;

            case 15:
                if (randomText != null) {
                    randomText.setTextColor(brandHighlightColor);
                }
                if (randomIcon != null) {
                    randomIcon.setColorFilter(
                            brandHighlightColor,
                            PorterDuff.Mode.SRC_IN);
                }
                break;

            case 4:
                if (myLibraryText != null) {
                    myLibraryText.setTextColor(brandHighlightColor);
                }
                if (myLibraryIcon != null) {
                    myLibraryIcon.setColorFilter(
                            brandHighlightColor,
                            PorterDuff.Mode.SRC_IN);
                }
                break;

            case 16:
                if (favouritesText != null) {
                    favouritesText.setTextColor(brandHighlightColor);
                }
                if (favouritesIcon != null) {
                    favouritesIcon.setColorFilter(
                            brandHighlightColor,
                            PorterDuff.Mode.SRC_IN);
                }
                break;

            case 6:
                if (playlistsText != null) {
                    playlistsText.setTextColor(brandHighlightColor);
                }
                if (playlistsIcon != null) {
                    playlistsIcon.setColorFilter(
                            brandHighlightColor,
                            PorterDuff.Mode.SRC_IN);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Destroying loader 20 before initLoader forces a fresh RadioPlaylistFeedLoader on every call.
     * Without that, initLoader would reuse the existing loader and could deliver its old result.
     * onLoadFinished then replaces the playlist.
     */
    private void playRadio() {
        resetRadioState();
        getSupportLoaderManager().initLoader(20, new Bundle(), MainActivity.this);
        createFacebookInterstitial();
        showSnackbar(slidingPanel,
                getString(R.string.loading_radio));
    }

    /**
     * Drops the radio feed loader, so the next playRadio loads the playlist anew.
     */
    private void resetRadioState() {
        getSupportLoaderManager().destroyLoader(20);
    }

    /**
     * Clears the shared playlistFeeds field before the library section is shown.
     */
    private void clearPlaylistState() {
        playlistFeeds = null;
    }

    /**
     * Handles the three overflow choices: open the now-playing screen, previous track or next
     * track. Any other id does nothing.
     */
    private void handleOverflowItem(int itemId) {
        switch (itemId) {
            case R.id.open_mixtape:
                openNowPlaying();
                break;
            case R.id.previous_track:
                sendPreviousBroadcast();
                break;
            case R.id.next_track:
                sendNextBroadcast();
                break;
            default:
                break;
        }
    }
}
