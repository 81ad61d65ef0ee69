/*
 * Runs the app's main screen: a navigation drawer whose rows swap fragments into the content frame
 * or launch share, rate and email intents, plus a sliding now-playing panel whose buttons share
 * playback listeners. onCreate builds every view through the init helpers, then on a fresh start
 * connects the Google API client when Play services are present and shows the section held in
 * currentPosition. A drawer click goes through onClick to init(section), which replaces the
 * fragment, shifts currentPosition into previousPosition and then calls selectNavPosition, either
 * at once or 350 ms later through the handler. selectNavPosition recolours the old and new rows,
 * records selectedPosition and closes the drawer; the drawer's close callback calls init again
 * whenever currentPosition and selectedPosition differ. onPause cancels pending handler posts and
 * detaches the drawer listener, and onResume recreates the handler, reapplies the highlight and
 * reattaches the listener.
 */
package com.mad.tihh.mixtapes;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.mad.tihh.mixtapes.otherapps.OtherAppsFragment;
import com.mad.tihh.mixtapes.contact.ContactFragment;
import com.mad.tihh.mixtapes.common.BaseActivity;
import com.mad.tihh.mixtapes.common.ContextRunnable;
import com.mad.tihh.mixtapes.common.DelayedHandler;
import com.mad.tihh.mixtapes.common.ShareTextProvider;
import com.mad.tihh.mixtapes.playlists.PlaylistsFragment;
import com.mad.tihh.mixtapes.services.AudioService;
import com.mad.tihh.mixtapes.viewpager.SectionFragment;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.mad.tihh.mixtapes.widget.SafeViewFlipper;
import com.pascalwelsch.holocircularprogressbar.HoloCircularProgressBar;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.ref.WeakReference;

/**
 * Implements View.OnClickListener itself, so every drawer row registers this activity and onClick
 * tells the rows apart by view id. Every field used here except currentFragment is inherited,
 * including the views, the three positions, handler, drawerToggle, sectionArgs and
 * googleApiClient.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Fragment chosen by the latest init call, either found again by its tag or newly built; init
	 * copies it into displayedFragment.
	 */
	private Fragment currentFragment;

	@Override
	protected void onInitBase() {
	}
	/**
	 * The NewApi suppression covers actionMode, which is reached only inside the HONEYCOMB version
	 * check below.
	 */
	@SuppressLint("NewApi") @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if(keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// While the now-playing panel is expanded, Back only collapses it and the activity
			// stays; isFinishing keeps this from running on an activity that is already closing.
			if(isPanelExpanded() && !isFinishing()){
				if(slidingPanel != null)
					slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
			}else{
				// Any exception from the back-press path is swallowed, and the method still
				// reports the key as handled.
				try 
				{
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
					{
						// An open action mode takes the Back press first and is cleared, so the
						// next Back press reaches prepareBackPress.
						if(actionMode != null)
						{
							actionMode.finish();
							actionMode = null;
						}else{
							// prepareBackPress runs before super.onBackPressed in both branches,
							// so whatever it sets up is done before the activity handles Back.
							prepareBackPress();
							super.onBackPressed();
						}
					}else{
						prepareBackPress();
						super.onBackPressed();
					}
				} catch (Exception e) {
				}
			}
		}else{
			// Keys other than Back return false and super.onKeyDown is not called for them.
			handled = false;
		}
		return handled;
	}

	/**
	 * Empty override, so calls to setTitle on this activity have no effect.
	 */
	@Override
	public void setTitle(CharSequence title) {
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// onPostCreate runs after onCreate, so drawerToggle already exists from initDrawer when
		// syncState is called.
		super.onPostCreate(savedInstanceState);
		drawerToggle.syncState();
	}

	@Override
	public void onPause() {
		onInitBase();
		// removeCallbacksAndMessages(null) drops every pending post, including the 350 ms
		// selectNavPosition from init. If the user leaves within that window, selectedPosition is
		// not updated and the drawer is not closed; onResume restores only the colours.
		if(handler != null)
			handler.removeCallbacksAndMessages(null);
		// The drawer listener is detached while paused and reattached in onResume, so drawer
		// callbacks cannot call init while the activity is paused.
		if(drawerLayout != null)
			drawerLayout.setDrawerListener(null);
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The toggle gets the new configuration too, so it can redraw for the new screen state.
		drawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Toggles the Google sign-in. A connected client signs out and an idle one signs in. A null
	 * client, as when onCreate did not build one, does nothing.
	 */
	public void googleplusLogin(View view)
	{
		if(googleApiClient != null)
		{
			if(googleApiClient.isConnected())
			{
				signOut();
			}else if(!googleApiClient.isConnected() && !googleApiClient.isConnecting()){
				signIn();
			}
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		// handler is created here or in init; onPause only clears its messages, so an existing
		// handler is reused.
		if(handler == null)
			handler = new DelayedHandler(this);
		// Reapplies the colours from the stored positions. For example, with previousPosition 1
		// and currentPosition 6, row 1 is reset and row 6 is highlighted, which also covers a
		// highlight post that onPause cancelled.
		updateNavHighlight(currentPosition, previousPosition);
        super.onResume();
		// Reattaches the toggle that onPause removed, so drawer open and close callbacks fire
		// again.
		if(drawerLayout != null && drawerLayout != null && drawerToggle != null) {
			drawerLayout.setDrawerListener(drawerToggle);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle gets the first chance at every menu item; when it returns true the
		// item is consumed and the superclass never sees it.
		if (drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_legacy);
		// Views must exist before init runs, because init replaces fragments in content_frame.
		initViews();
		// Only a fresh start connects the client and shows a section. On recreation the three
		// positions are read back and the FragmentManager restores the fragments it held.
		if(savedInstanceState == null)
		{
			// The client is built and connected only when Play services report SUCCESS; otherwise
			// googleApiClient stays as it was and googleplusLogin does nothing while it is null.
			if(com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS)
			{
				if(googleApiClient == null)
					googleApiClient = buildGoogleApiClient();
				// Skips connect when the client is already connected, so the call is not repeated.
				if(!googleApiClient.isConnected())
					googleApiClient.connect();
			}
			// Shows the section named by the inherited currentPosition.
			init(currentPosition);
		} else {
			// Each key defaults to 0 when absent. Position 0 matches no case in highlightNavItem
			// or resetNavItem, so no row is coloured.
			previousPosition = savedInstanceState.getInt("saved_state_previous_position", 0);
			currentPosition = savedInstanceState.getInt("saved_state_current_position", 0);
			selectedPosition = savedInstanceState.getInt("saved_state_selected_position", 0);
		}
	}

	private void initViews() {
		// The order matters: the toolbar is set up before initDrawer because the drawer toggle is
		// built with it, and the player views are set up before the navigation rows.
		contentFrame = (FrameLayout)findViewById(R.id.content_frame);
		initToolbar();
		initDrawer();
		initPlayerViews();
		initNavigation();
	}


	/**
	 * Every lookup is guarded by a null check, so a second call leaves the existing drawer and
	 * toggle in place.
	 */
	@SuppressLint("NewApi") private void initDrawer() {
		if(drawerParent == null)
			drawerParent = (RelativeLayout) findViewById(R.id.drawer_parent);
		if(drawerLayout == null) {
			drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			// The shadow and toggle are set up only when drawerLayout was just looked up and no
			// toggle exists yet.
			if (drawerToggle == null) {
				// set a custom shadow that overlays the main content when the drawer
				// opens
				int drawerShadow;
				drawerShadow = R.drawable.drawer_shadow;
				drawerLayout.setDrawerShadow(drawerShadow,
						GravityCompat.START);
				// The toggle receives the activity through a WeakReference, together with the
				// drawer, the toolbar and the open and close description strings.
				drawerToggle = new DrawerToggle(new WeakReference<Context>(this), drawerLayout, toolbar,
						R.string.drawer_open,
						R.string.drawer_close) {

					/** Called when a drawer has settled in a completely closed state. */
					@Override public void onDrawerClosed(View view) {
						// Once the drawer has fully closed, the content is brought in line with
						// the selection: if selectedPosition differs from currentPosition, init
						// shows the selected section.
						invalidateOptionsMenu(); // creates call to
						// onPrepareOptionsMenu()
						if(currentPosition != selectedPosition)
							init(selectedPosition);
					}

					/** Called when a drawer has settled in a completely open state. */
					@Override public void onDrawerOpened(View drawerView) {
						super.onDrawerOpened(drawerView);
						invalidateOptionsMenu(); // creates call to
						// onPrepareOptionsMenu()
					}
				};

			}
		}
	}
	/**
	 * Runs the lookup for each drawer group; every row layout gets this activity as its click
	 * listener, and each text and icon is kept so the highlight code can tint it.
	 */
	private void initNavigation()
	{
		initUserPhoto();
		initFirstNavGroup();
		initLibraryNavGroup();
		initShareNavGroup();
		initContactNavGroup();
	}

	private void initUserPhoto() {
		userPhoto = (ImageView) findViewById(R.id.user_photo);
	}
	/**
	 * Positions 1 to 3. Icons are only looked up, because highlightNavItem and resetNavItem colour
	 * them later through setColorFilter.
	 */
	private void initFirstNavGroup() {
		majorLayout = (RelativeLayout) findViewById(R.id.navigation_drawer_major_layout);
		if(majorLayout != null)
		  majorLayout.setOnClickListener(this);
		majorText = (TextView) findViewById(R.id.major_text);
		// setSelected(true) is what a TextView set to marquee ellipsizing needs in order to
		// scroll; the layout decides whether it does.
		if(majorText != null)
		  majorText.setSelected(true);
		majorIcon = (ImageView) findViewById(R.id.major_icon);
		indyLayout = (RelativeLayout) findViewById(R.id.navigation_drawer_indy_layout);
		if(indyLayout != null)
		  indyLayout.setOnClickListener(this);
		indyText = (TextView) findViewById(R.id.indy_text);
		if(indyText != null)
		  indyText.setSelected(true);
		indyIcon = (ImageView) findViewById(R.id.indy_icon);
		upcomingLayout = (RelativeLayout) findViewById(R.id.navigation_drawer_upcoming_layout);
		if(upcomingLayout != null)
		  upcomingLayout.setOnClickListener(this);
		upcomingText = (TextView) findViewById(R.id.upcoming_text);
		if(upcomingText != null)
		  upcomingText.setSelected(true);
		upcomingIcon = (ImageView) findViewById(R.id.upcoming_icon);
	}
	/**
	 * Positions 4 to 6, set up in the same pattern as the first group.
	 */
	private void initLibraryNavGroup() {
		myLibraryLayout = (RelativeLayout) findViewById(R.id.navigation_drawer_my_library_layout);
		if(myLibraryLayout != null)
		  myLibraryLayout.setOnClickListener(this);
		myLibraryText = (TextView) findViewById(R.id.my_library_text);
		if(myLibraryText != null)
		  myLibraryText.setSelected(true);
		myLibraryIcon = (ImageView) findViewById(R.id.my_library_icon);
		downloadsLayout = (RelativeLayout) findViewById(R.id.navigation_drawer_downloads_layout);
		if(downloadsLayout != null)
		  downloadsLayout.setOnClickListener(this);
		downloadsText = (TextView) findViewById(R.id.downloads_text);
		if(downloadsText != null)
		  downloadsText.setSelected(true);
		downloadsIcon = (ImageView) findViewById(R.id.downloads_icon);
		playlistsLayout = (RelativeLayout) findViewById(R.id.navigation_drawer_playlists_layout);
		if(playlistsLayout != null)
		  playlistsLayout.setOnClickListener(this);
		playlistsText = (TextView) findViewById(R.id.playlists_text);
		if(playlistsText != null)
		  playlistsText.setSelected(true);
		playlistsIcon = (ImageView) findViewById(R.id.playlists_icon);
	}
	/**
	 * Positions 8 to 10. Share and rate launch intents from init and are never highlighted.
	 */
	private void initShareNavGroup() {
		shareAppLayout = (RelativeLayout) findViewById(R.id.navigation_drawer_share_app_layout);
		if(shareAppLayout != null)
		  shareAppLayout.setOnClickListener(this);
		shareAppText = (TextView) findViewById(R.id.share_app_text);
		if(shareAppText != null)
		  shareAppText.setSelected(true);
		shareAppIcon = (ImageView) findViewById(R.id.share_app_icon);
		rateAppLayout = (RelativeLayout) findViewById(R.id.navigation_drawer_rate_app_layout);
		if(rateAppLayout != null)
		  rateAppLayout.setOnClickListener(this);
		rateAppText = (TextView) findViewById(R.id.rate_app_text);
		if(rateAppText != null)
		  rateAppText.setSelected(true);
		rateAppIcon = (ImageView) findViewById(R.id.rate_app_icon);
		otherAppsLayout = (RelativeLayout) findViewById(R.id.navigation_drawer_other_apps_layout);
		if(otherAppsLayout != null)
		  otherAppsLayout.setOnClickListener(this);
		otherAppsText = (TextView) findViewById(R.id.my_other_apps_text);
		if(otherAppsText != null)
		  otherAppsText.setSelected(true);
		otherAppsIcon = (ImageView) findViewById(R.id.my_other_apps_icon);
	}
	/**
	 * Positions 11 to 14. Rows 11 to 13 open contact forms, and row 14 sends an email from init.
	 */
	private void initContactNavGroup() {
		reportBugLayout = (RelativeLayout) findViewById(R.id.navigation_drawer_report_bug_layout);
		if(reportBugLayout != null)
		  reportBugLayout.setOnClickListener(this);
		reportBugText = (TextView) findViewById(R.id.report_bug_text);
		if(reportBugText != null)
		  reportBugText.setSelected(true);
		reportBugIcon = (ImageView) findViewById(R.id.report_bug_icon);
		requestFeatureLayout = (RelativeLayout) findViewById(R.id.navigation_drawer_request_feature_layout);
		if(requestFeatureLayout != null)
		  requestFeatureLayout.setOnClickListener(this);
		requestFeatureText = (TextView) findViewById(R.id.request_feature_text);
		if(requestFeatureText != null)
		  requestFeatureText.setSelected(true);
		requestFeatureIcon = (ImageView) findViewById(R.id.request_feature_icon);
		hireDeveloperLayout = (RelativeLayout) findViewById(R.id.navigation_drawer_hire_developer_layout);
		if(hireDeveloperLayout != null)
		  hireDeveloperLayout.setOnClickListener(this);
		hireDeveloperText = (TextView) findViewById(R.id.hire_developer_text);
		if(hireDeveloperText != null)
		  hireDeveloperText.setSelected(true);
		hireDeveloperIcon = (ImageView) findViewById(R.id.hire_developer_icon);
		dmcaLayout = (RelativeLayout) findViewById(R.id.navigation_drawer_dmca_layout);
		if(dmcaLayout != null)
		  dmcaLayout.setOnClickListener(this);
		dmcaText = (TextView) findViewById(R.id.dmca_text);
		if(dmcaText != null)
		  dmcaText.setSelected(true);
		dmcaIcon = (ImageView) findViewById(R.id.dmca_icon);
	}
	/**
	 * Sets up the now-playing panel: buttons, timeline, track text and artwork views.
	 */
	private void initPlayerViews() {
		initPlayerControls();
		initTimelineViews();
		initTrackInfoViews();
		initArtViews();
	}


	/**
	 * Each lookup is null-checked, so a layout without a given control skips it and nothing else
	 * changes.
	 */
	protected void initPlayerControls() {
		controllerLayout = (RelativeLayout) findViewById(R.id.controller);
		handleContent = (LinearLayout) findViewById(R.id.handle_content);
		slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.media_controller);
		if(slidingPanel != null) {
			slidingPanel.setPanelSlideListener(panelSlideListener);
			// The panel starts hidden until something else changes its state.
			slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
		}
		circularProgressBar = (HoloCircularProgressBar) findViewById(R.id.holo_circular_progressbar);
		if(circularProgressBar != null)
		  circularProgressBar.setProgress(0.0f);
		playButton = (ImageButton) findViewById(R.id.play);
		if(playButton != null) {
			// The mini player and full-screen buttons share the same play, pause, previous and
			// next listeners, so either surface triggers the same action.
			playButton.setOnClickListener(playClickListener);
			// A transparent background leaves only the drawable image visible on each button.
			playButton.setBackgroundResource(android.R.color.transparent);
			playButton.setImageResource(R.drawable.drawer_handle_play_button_drawable);
		}
		pauseButton = (ImageButton) findViewById(R.id.pause);
		if(pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			pauseButton.setBackgroundResource(android.R.color.transparent);
			pauseButton.setImageResource(R.drawable.drawer_handle_pause_button_drawable);
		}
		previousButton = (ImageButton) findViewById(R.id.previous);
		if(previousButton != null) {
			previousButton.setOnClickListener(previousClickListener);
			previousButton.setBackgroundResource(android.R.color.transparent);
			previousButton.setImageResource(R.drawable.previous_button_drawable);
		}
		nextButton = (ImageButton) findViewById(R.id.next);
		if(nextButton != null) {
			nextButton.setOnClickListener(nextClickListener);
			nextButton.setBackgroundResource(android.R.color.transparent);
			nextButton.setImageResource(R.drawable.next_button_drawable);
		}
		fullScreenPlayButton = (ImageButton) findViewById(R.id.full_screen_play);
		if(fullScreenPlayButton != null) {
			fullScreenPlayButton.setOnClickListener(playClickListener);
			fullScreenPlayButton.setBackgroundResource(android.R.color.transparent);
			fullScreenPlayButton.setImageResource(R.drawable.drawer_handle_play_button_drawable);
		}
		fullScreenPauseButton = (ImageButton) findViewById(R.id.full_screen_pause);
		if(fullScreenPauseButton != null) {
			fullScreenPauseButton.setOnClickListener(pauseClickListener);
			fullScreenPauseButton.setBackgroundResource(android.R.color.transparent);
			fullScreenPauseButton.setImageResource(R.drawable.pause_button_drawable);
		}
		fullScreenPreviousButton = (ImageButton) findViewById(R.id.full_screen_previous);
		if(fullScreenPreviousButton != null) {
			fullScreenPreviousButton.setOnClickListener(previousClickListener);
			fullScreenPreviousButton.setBackgroundResource(android.R.color.transparent);
			fullScreenPreviousButton.setImageResource(R.drawable.previous_button_drawable);
		}
		fullScreenNextButton = (ImageButton) findViewById(R.id.full_screen_next);
		if(fullScreenNextButton != null) {
			fullScreenNextButton.setOnClickListener(nextClickListener);
			fullScreenNextButton.setBackgroundResource(android.R.color.transparent);
			fullScreenNextButton.setImageResource(R.drawable.next_button_drawable);
		}
		shuffleOnButton = (ImageButton) findViewById(R.id.shuffle_on);
		if(shuffleOnButton != null) {
			shuffleOnButton.setOnClickListener(shuffleOnClickListener);
			shuffleOnButton.setBackgroundResource(android.R.color.transparent);
			// The shuffle and repeat controls come in on/off pairs with separate listeners; the
			// flippers below choose which of each pair is visible.
			shuffleOnButton.setImageResource(R.drawable.ic_action_playback_schuffle_red);
		}
		shuffleOffButton = (ImageButton) findViewById(R.id.shuffle_off);
		if(shuffleOffButton != null) {
			shuffleOffButton.setOnClickListener(shuffleOffClickListener);
			shuffleOffButton.setBackgroundResource(android.R.color.transparent);
			shuffleOffButton.setImageResource(R.drawable.ic_action_playback_schuffle);
		}
		repeatOnButton = (ImageButton) findViewById(R.id.repeat_on);
		if(repeatOnButton != null) {
			repeatOnButton.setOnClickListener(repeatOnClickListener);
			repeatOnButton.setBackgroundResource(android.R.color.transparent);
			repeatOnButton.setImageResource(R.drawable.ic_action_playback_repeat_1);
		}
		repeatOffButton = (ImageButton) findViewById(R.id.repeat_off);
		if(repeatOffButton != null) {
			repeatOffButton.setOnClickListener(repeatOffClickListener);
			repeatOffButton.setBackgroundResource(android.R.color.transparent);
			repeatOffButton.setImageResource(R.drawable.ic_action_playback_repeat);
		}
		// Every flipper starts on its first child.
		playPauseFlipper = (SafeViewFlipper) findViewById(R.id.play_pause_flipper);
		if(playPauseFlipper != null) {
			playPauseFlipper.setDisplayedChild(0);
		}
		fullScreenPlayPauseFlipper = (SafeViewFlipper) findViewById(R.id.full_screen_play_pause_flipper);
		if(fullScreenPlayPauseFlipper != null) {
			fullScreenPlayPauseFlipper.setDisplayedChild(0);
		}
		fullScreenRepeatFlipper = (SafeViewFlipper) findViewById(R.id.full_screen_repeat_flipper);
		if(fullScreenRepeatFlipper != null) {
			fullScreenRepeatFlipper.setDisplayedChild(0);
		}
		fullScreenShuffleFlipper = (SafeViewFlipper) findViewById(R.id.full_screen_shuffle_flipper);
		if(fullScreenShuffleFlipper != null) {
			fullScreenShuffleFlipper.setDisplayedChild(0);
		}
	}
	private void initTimelineViews() {
		timelineSeekBar = (SeekBar) findViewById(R.id.timeline);
		if(timelineSeekBar != null) {
			timelineSeekBar.setProgressDrawable(getResources().getDrawable(R.drawable.progress_brand_color));
			timelineSeekBar.setThumb(getResources().getDrawable(R.drawable.slider_knob));
			// The seek bar uses the static listener held by AudioService.
			timelineSeekBar.setOnSeekBarChangeListener(AudioService.seekBarChangeListener);
			// The play and end time text views are looked up only when the seek bar exists;
			// otherwise those fields keep their previous values.
			playTimeText = (TextView) findViewById(R.id.play_time);
			endTimeText = (TextView) findViewById(R.id.end_time);
		}
	}
	private void initTrackInfoViews() {
		currentTrackText = (TextView) findViewById(R.id.current_track);
		currentArtistText = (TextView) findViewById(R.id.current_artist);
		fullScreenTrackText = (TextView) findViewById(R.id.fullscreen_current_track);
		fullScreenArtistText = (TextView) findViewById(R.id.fullscreen_current_artist);
	}
	private void initArtViews() {
		thumbnailImage = (ImageView) findViewById(R.id.now_playing_thumbnail_image);
		if(thumbnailImage != null){
			thumbnailImage.setImageResource(R.drawable.thumbnail_background);
			thumbnailImage.setBackgroundResource(R.drawable.thumbnail);
		}
		albumArtColorImage = (ImageView) findViewById(R.id.full_screen_album_art_color);
		if(albumArtColorImage != null) {
			// The album art overlay and background start fully transparent through NineOldAndroids
			// ViewHelper.setAlpha.
			com.nineoldandroids.view.ViewHelper.setAlpha(albumArtColorImage, 0.0F);
			albumArtColorImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Taps on the colour overlay go to onAlbumArtClick.
					onAlbumArtClick();
				}
			});
		}
		albumArtBackground = (KenBurnsView) findViewById(R.id.full_screen_album_art_background);
		if(albumArtBackground != null) {
			// Click sounds are turned off for the KenBurnsView background.
			albumArtBackground.setSoundEffectsEnabled(false);
			com.nineoldandroids.view.ViewHelper.setAlpha(albumArtBackground, 0.0F);
		}
	}

	/**
	 * Marks a row as chosen: recolours it, records it as selectedPosition and closes the drawer.
	 * When drawerLayout or drawerParent is null nothing changes, including selectedPosition.
	 */
	public void selectNavPosition(int position) {
		if(drawerLayout != null && drawerParent != null) {
			updateNavHighlight(position, previousPosition);
			selectedPosition = position;
			drawerLayout.closeDrawer(drawerParent);
		}
	}

	/**
	 * Resets before highlighting, so when both positions are equal the row ends up highlighted.
	 * For example, (3, 3) resets row 3 and then highlights it again.
	 */
	private void updateNavHighlight(int currentPosition, int previousPosition)
	{
		resetNavItem(previousPosition);
		highlightNavItem(currentPosition);
	}

	/**
	 * Rows map 1 major, 2 indy, 3 upcoming, 4 my library, 5 downloads, 6 playlists, 10 other apps,
	 * 11 report bug, 12 request feature, 13 hire developer and 14 dmca. Any other value, such as 8
	 * or 9, colours nothing.
	 */
	@SuppressLint("NewApi") private void highlightNavItem(int nav)
	{
		switch (nav) {
		case 1: {
			if(majorLayout != null) {
				if (majorText != null)
					majorText.setTextColor(getResources().getColor(R.color.navigation_drawer_brand_highlight));
				if (majorIcon != null)
					majorIcon.setColorFilter(getResources().getColor(R.color.navigation_drawer_brand_highlight));
			}
			break;
		}
		case 2: {
			if(indyLayout != null) {
				if (indyText != null)
					indyText.setTextColor(getResources().getColor(R.color.navigation_drawer_brand_highlight));
				if (indyIcon != null)
					indyIcon.setColorFilter(getResources().getColor(R.color.navigation_drawer_brand_highlight));
			}
			break;
		}
		case 3: {
			if(upcomingLayout != null) {
				if (upcomingText != null)
					upcomingText.setTextColor(getResources().getColor(R.color.navigation_drawer_brand_highlight));
				if (upcomingIcon != null)
					upcomingIcon.setColorFilter(getResources().getColor(R.color.navigation_drawer_brand_highlight));
			}
			break;
		}
		case 4: {
			if(myLibraryLayout != null) {
				if (myLibraryText != null)
					myLibraryText.setTextColor(getResources().getColor(R.color.navigation_drawer_brand_highlight));
				if (myLibraryIcon != null)
					myLibraryIcon.setColorFilter(getResources().getColor(R.color.navigation_drawer_brand_highlight));
			}
			break;
		}
		case 5: {
			if(downloadsLayout != null) {
				if (downloadsText != null)
					downloadsText.setTextColor(getResources().getColor(R.color.navigation_drawer_brand_highlight));
				if (downloadsIcon != null)
					downloadsIcon.setColorFilter(getResources().getColor(R.color.navigation_drawer_brand_highlight));
			}
			break;
		}
		case 6: {
			if(playlistsLayout != null) {
				if (playlistsText != null)
					playlistsText.setTextColor(getResources().getColor(R.color.navigation_drawer_brand_highlight));
				if (playlistsIcon != null)
					playlistsIcon.setColorFilter(getResources().getColor(R.color.navigation_drawer_brand_highlight));
			}
			break;
		}
		case 10: {
			if(otherAppsLayout != null) {
				if (otherAppsText != null)
					otherAppsText.setTextColor(getResources().getColor(R.color.navigation_drawer_brand_highlight));
				if (otherAppsIcon != null)
					otherAppsIcon.setColorFilter(getResources().getColor(R.color.navigation_drawer_brand_highlight));
			}
			break;
		}
		case 11: {
			if(reportBugLayout != null){
				if(reportBugText != null)
					reportBugText.setTextColor(getResources().getColor(R.color.navigation_drawer_brand_highlight));
				if(reportBugIcon != null)
					reportBugIcon.setColorFilter(getResources().getColor(R.color.navigation_drawer_brand_highlight));
			}
			break;
		}
		case 12: {
			if(requestFeatureLayout != null){
				if(requestFeatureText != null)
					requestFeatureText.setTextColor(getResources().getColor(R.color.navigation_drawer_brand_highlight));
				if(requestFeatureIcon != null)
					requestFeatureIcon.setColorFilter(getResources().getColor(R.color.navigation_drawer_brand_highlight));
			}
			break;
		}
		case 13: {
			if(hireDeveloperLayout != null){
				if(hireDeveloperText != null)
					hireDeveloperText.setTextColor(getResources().getColor(R.color.navigation_drawer_brand_highlight));
				if(hireDeveloperIcon != null)
					hireDeveloperIcon.setColorFilter(getResources().getColor(R.color.navigation_drawer_brand_highlight));
			}
			break;
		}
		case 14: {
			if(dmcaLayout != null){
				// The NewApi suppression covers setBackground, which this branch reaches only on
				// SDK 16 and above; older versions use setBackgroundDrawable.
				if(Build.VERSION.SDK_INT < 16) //Build.VERSION_CODES.JELLY_BEAN
					dmcaLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.navigation_drawer_selection_drawable_light));
				else
					dmcaLayout.setBackground(getResources().getDrawable(R.drawable.navigation_drawer_selection_drawable_light));
				((TextView) dmcaLayout.findViewById(R.id.dmca_text)).setTextColor(getResources().getColor(R.color.navigation_drawer_brand_highlight));
				((ImageView) dmcaLayout.findViewById(R.id.dmca_icon)).setColorFilter(getResources().getColor(R.color.navigation_drawer_brand_highlight));
				if(dmcaText != null)
					dmcaText.setTextColor(getResources().getColor(R.color.navigation_drawer_brand_highlight));
				if(dmcaIcon != null)
					dmcaIcon.setColorFilter(getResources().getColor(R.color.navigation_drawer_brand_highlight));
			}
			break;
		}
		default: break;
		}
	}

	/**
	 * Undoes highlightNavItem for one position; values outside the listed cases do nothing.
	 */
	private void resetNavItem(int position)
	{
		switch (position) {
		case 1: {
			if(majorText != null)
				majorText.setTextColor(getResources().getColor(R.color.navigation_drawer_default_highlight));
			if(majorIcon != null)
				majorIcon.setColorFilter(getResources().getColor(R.color.navigation_drawer_default_highlight));
			break;
		}
		case 2: {
			if(indyText != null)
				indyText.setTextColor(getResources().getColor(R.color.navigation_drawer_default_highlight));
			if(indyIcon != null)
				indyIcon.setColorFilter(getResources().getColor(R.color.navigation_drawer_default_highlight));
			break;
		}
		case 3: {
			if(upcomingText != null)
				upcomingText.setTextColor(getResources().getColor(R.color.navigation_drawer_default_highlight));
			if(upcomingIcon != null)
				upcomingIcon.setColorFilter(getResources().getColor(R.color.navigation_drawer_default_highlight));
			break;
		}
		case 4: {
			if(myLibraryText != null)
				myLibraryText.setTextColor(getResources().getColor(R.color.navigation_drawer_default_highlight));
			if(myLibraryIcon != null)
				myLibraryIcon.setColorFilter(getResources().getColor(R.color.navigation_drawer_default_highlight));
			break;
		}
		case 5: {
			if(downloadsText != null)
				downloadsText.setTextColor(getResources().getColor(R.color.navigation_drawer_default_highlight));
			if(downloadsIcon != null)
				downloadsIcon.setColorFilter(getResources().getColor(R.color.navigation_drawer_default_highlight));
			break;
		}
		case 6: {
			if(playlistsText != null)
				playlistsText.setTextColor(getResources().getColor(R.color.navigation_drawer_default_highlight));
			if(playlistsIcon != null)
				playlistsIcon.setColorFilter(getResources().getColor(R.color.navigation_drawer_default_highlight));
			break;
		}
		// Rows 10 to 14 also get a transparent background, which undoes the selection drawable
		// that the highlight sets on row 14.
		case 10: {
			if(otherAppsLayout != null)
				otherAppsLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			if(otherAppsText != null)
				otherAppsText.setTextColor(getResources().getColor(R.color.navigation_drawer_default_highlight));
			if(otherAppsIcon != null)
				otherAppsIcon.setColorFilter(getResources().getColor(R.color.navigation_drawer_default_highlight));
			break;
		}
		case 11: {
			if(reportBugLayout != null)
				reportBugLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			if(reportBugText != null)
				reportBugText.setTextColor(getResources().getColor(R.color.navigation_drawer_default_highlight));
			if(reportBugIcon != null)
				reportBugIcon.setColorFilter(getResources().getColor(R.color.navigation_drawer_default_highlight));
			break;
		}
		case 12: {
			if(requestFeatureLayout != null)
				requestFeatureLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			if(requestFeatureText != null)
				requestFeatureText.setTextColor(getResources().getColor(R.color.navigation_drawer_default_highlight));
			if(requestFeatureIcon != null)
				requestFeatureIcon.setColorFilter(getResources().getColor(R.color.navigation_drawer_default_highlight));
			break;
		}
		case 13: {
			if(hireDeveloperLayout != null)
				hireDeveloperLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			if(hireDeveloperText != null)
				hireDeveloperText.setTextColor(getResources().getColor(R.color.navigation_drawer_default_highlight));
			if(hireDeveloperIcon != null)
				hireDeveloperIcon.setColorFilter(getResources().getColor(R.color.navigation_drawer_default_highlight));
			break;
		}
		case 14: {
			if(dmcaLayout != null)
				dmcaLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			if(dmcaText != null)
				dmcaText.setTextColor(getResources().getColor(R.color.navigation_drawer_default_highlight));
			if(dmcaIcon != null)
				dmcaIcon.setColorFilter(getResources().getColor(R.color.navigation_drawer_default_highlight));
			break;
		}
		default: break;
		}
	}
	/**
	 * For each row: if it is not the selected one, init shows it; if it is already selected,
	 * selectNavPosition only recolours it and closes the drawer.
	 */
	@Override
	public void onClick(View view) 
	{
		final int id = view.getId();
		switch (id) {
		case R.id.navigation_drawer_major_layout:{
			// For example, with selectedPosition 1, tapping indy runs init(2); tapping major again
			// only closes the drawer.
			if(selectedPosition != 1) {
				init(1);
			}else{// Selected tab was clicked. 
				selectNavPosition(1);
			}
			break;
		}
		case R.id.navigation_drawer_indy_layout:{
			if(selectedPosition != 2) {
				init(2);
			}else{// Selected tab was clicked.
				selectNavPosition(2);
			}
			break;
		}
		case R.id.navigation_drawer_upcoming_layout:{
			if(selectedPosition != 3) {
				init(3);
			}else{// Selected tab was clicked.
				selectNavPosition(3);
			}
			break;
		}
		case R.id.navigation_drawer_my_library_layout:{
			if(selectedPosition != 4) {
				init(4);
			}else{// Selected tab was clicked.
				selectNavPosition(4);
			}
			break;
		}
		case R.id.navigation_drawer_downloads_layout:{
			if(selectedPosition != 5) {
				init(5);
			}else{// Selected tab was clicked.
				selectNavPosition(5);
			}
			break;
		}
		case R.id.navigation_drawer_playlists_layout:{
			if(selectedPosition != 6) {
				init(6);
			}else{// Selected tab was clicked.
				selectNavPosition(6);
			}
			break;
		}
		// init(8) never calls selectNavPosition, so selectedPosition never becomes 8 and every tap
		// on the share row opens the chooser again while the drawer stays open. Rate (9) and dmca
		// (14) behave the same way.
		case R.id.navigation_drawer_share_app_layout:{
			if(selectedPosition != 8) {
				init(8);
			}else{// Selected tab was clicked.
				selectNavPosition(8);
			}
			break;
		}
		case R.id.navigation_drawer_rate_app_layout:{
			if(selectedPosition != 9) {
				init(9);
			}else{// Selected tab was clicked.
				selectNavPosition(9);
			}
			break;
		}
		case R.id.navigation_drawer_other_apps_layout:{
			if(selectedPosition != 10) {
				init(10);
			}else{// Selected tab was clicked.
				selectNavPosition(10);
			}
			break;
		}
		case R.id.navigation_drawer_report_bug_layout:{
			if(selectedPosition != 11) {
				init(11);
			}else{// Selected tab was clicked.
				selectNavPosition(11);
			}
			break;
		}
		case R.id.navigation_drawer_request_feature_layout:{
			if(selectedPosition != 12) {
				init(12);
			}else{// Selected tab was clicked.
				selectNavPosition(12);
			}
			break;
		}
		case R.id.navigation_drawer_hire_developer_layout:{
			if(selectedPosition != 13) {
				init(13);
			}else{// Selected tab was clicked.
				selectNavPosition(13);
			}
			break;
		}
		case R.id.navigation_drawer_dmca_layout:{
			if(selectedPosition != 14) {
				init(14);
			}else{// Selected tab was clicked.
				selectNavPosition(14);
			}
			break;
		}
		// Any other view id is treated as a tap on the major row.
		default:
			// Set to major position by default.
			if(selectedPosition != 1) {
				init(1);
			}else{// Selected tab was clicked.
				selectNavPosition(1);
			}
			break;
		}
	}

	/**
	 * Shows the section for a drawer position: fragment sections replace content_frame and shift
	 * the positions, and sections 8, 9 and 14 only start an activity. The positions are shifted
	 * even when the transaction threw.
	 */
	private void init(final int section)
	{
		if(section == 1) {
			// Sections 1, 2 and 4 look for a fragment already tagged with the section string and
			// reuse it, building a new one only when none is found.
			if(getSupportFragmentManager().findFragmentByTag(getResources().getString(R.string.constants_major)) == null) {
				currentFragment = new SectionFragment();
				// sectionArgs is the same inherited Bundle in every branch; each call overwrites
				// its "section" key before passing it as the fragment's arguments.
				sectionArgs.putString("section", getResources().getString(R.string.constants_major));
				currentFragment.setArguments(sectionArgs);
				try {
					getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment, getResources().getString(R.string.constants_major)).commit();
					// executePendingTransactions applies the replacement before init returns; a
					// failure in either call is swallowed.
					getSupportFragmentManager().executePendingTransactions();
				} catch (Exception e) {
				}
			}else{
				try {
					currentFragment = getSupportFragmentManager().findFragmentByTag(getResources().getString(R.string.constants_major));
					getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment, getResources().getString(R.string.constants_major)).commit();
					getSupportFragmentManager().executePendingTransactions();
				} catch (Exception e) {
				}
			}
			// previousPosition takes the old currentPosition so the tail's selectNavPosition can
			// reset that row. For example, going from 1 to 2 gives previousPosition 1 and
			// currentPosition 2.
			displayedFragment = currentFragment;
			previousPosition = currentPosition;
			currentPosition = section;
		} else if(section == 2){
			if(getSupportFragmentManager().findFragmentByTag(getResources().getString(R.string.constants_indy)) == null) {
				currentFragment = new SectionFragment();
				sectionArgs.putString("section", getResources().getString(R.string.constants_indy));
				currentFragment.setArguments(sectionArgs);
				try {
					getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment, getResources().getString(R.string.constants_indy)).commit();
					getSupportFragmentManager().executePendingTransactions();
				} catch (Exception e) {
				}
			}else{
				try {
					currentFragment = getSupportFragmentManager().findFragmentByTag(getResources().getString(R.string.constants_indy));
					getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment, getResources().getString(R.string.constants_indy)).commit();
					getSupportFragmentManager().executePendingTransactions();
				} catch (Exception e) {
				}
			}
			displayedFragment = currentFragment;
			previousPosition = currentPosition;
			currentPosition = section;
		}
		else if(section == 4)
		{
			if(getSupportFragmentManager().findFragmentByTag(getResources().getString(R.string.constants_my_library)) == null) {
				currentFragment = new SectionFragment();
				sectionArgs.putString("section", getResources().getString(R.string.constants_my_library));
				currentFragment.setArguments(sectionArgs);
				try {
					getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment, getResources().getString(R.string.constants_my_library)).commit();
					getSupportFragmentManager().executePendingTransactions();
				} catch (Exception e) {
				}
			}else{
				// This reuse path has no try block, unlike sections 1 and 2, so an exception here
				// leaves init.
				currentFragment = getSupportFragmentManager().findFragmentByTag(getResources().getString(R.string.constants_my_library));
				getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment, getResources().getString(R.string.constants_my_library)).commit();
				getSupportFragmentManager().executePendingTransactions();
			}
			displayedFragment = currentFragment;
			previousPosition = currentPosition;
			currentPosition = section;
		}
		else if(section == 5)
		{
			// Sections 5, 6, 3 and 10 to 13 always build a new fragment and only commit; the
			// transaction is applied later by the FragmentManager.
			currentFragment = new SectionFragment();
			sectionArgs.putString("section", getResources().getString(R.string.constants_downloads));
			currentFragment.setArguments(sectionArgs);
			try {
				getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment, getResources().getString(R.string.constants_downloads)).commit();
			} catch (Exception e) {
			}
			displayedFragment = currentFragment;
			previousPosition = currentPosition;
			currentPosition = section;
		}
		else if(section == 6)
		{
			// Playlists is not a SectionFragment, so the tail calls selectNavPosition at once
			// instead of after the delay.
			currentFragment = new PlaylistsFragment();
			sectionArgs.putString("section", getResources().getString(R.string.constants_playlist));
			currentFragment.setArguments(sectionArgs);
			try {
				getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment, getResources().getString(R.string.constants_playlist)).commit();
			} catch (Exception e) {
			}
			displayedFragment = currentFragment;
			previousPosition = currentPosition;
			currentPosition = section;
		}
		else if(section == 3)
		{
			currentFragment = new SectionFragment();
			sectionArgs.putString("section", getResources().getString(R.string.constants_unreleased));
			currentFragment.setArguments(sectionArgs);
			try {
				getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment, getResources().getString(R.string.constants_unreleased)).commit();
			} catch (Exception e) {
			}
			displayedFragment = currentFragment;
			previousPosition = currentPosition;
			currentPosition = section;
		}
		else if(section == 8)
		{
			// Shares the app name as subject and the share_this_app string plus ShareTextProvider
			// text as body, through a chooser; an ActivityNotFoundException shows a toast.
			sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
			sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_this_app) + "\n" +ShareTextProvider.getShareText());
			try {
				startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.choose)));
			} catch (ActivityNotFoundException e) {
				showMiscToast(getResources().getString(R.string.activity_not_found));
			}
		}
		else if(section == 9)
		{
			// Tries the market: link for this package first. If no app handles it, the Play Store
			// web page is opened; if that also fails, a toast is shown.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());  
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
			try
			{
				startActivity(intent);
			}catch (ActivityNotFoundException e){
				try {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));  
					startActivity(intent);
				} catch (Exception e1) {
					showMiscToast(getResources().getString(R.string.activity_not_found));
				}
			}
		}
		else if(section == 10)
		{
			// Other apps is not a SectionFragment, so its highlight is applied at once.
			currentFragment = new OtherAppsFragment();
			sectionArgs.putString("section", getResources().getString(R.string.my_other_apps));
			currentFragment.setArguments(sectionArgs);
			try {
				getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment, getResources().getString(R.string.my_other_apps)).commit();
			} catch (Exception e) {
			}
			displayedFragment = currentFragment;
			previousPosition = currentPosition;
			currentPosition = section;
		}
		// Report a bug fragment
		else if(section == 11)
		{
			// Sections 11, 12 and 13 all use ContactFragment and differ only in the section string
			// passed in its arguments and used as its tag.
			currentFragment = new ContactFragment();
			sectionArgs.putString("section", getResources().getString(R.string.contact_report_bug));
			currentFragment.setArguments(sectionArgs);
			try {
				getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment, getResources().getString(R.string.contact_report_bug)).commit();
			} catch (Exception e) {
			}
			displayedFragment = currentFragment;
			previousPosition = currentPosition;
			currentPosition = section;
		}
		// Request a feature fragment
		else if(section == 12)
		{
			currentFragment = new ContactFragment();
			sectionArgs.putString("section", getResources().getString(R.string.contact_request_feature));
			currentFragment.setArguments(sectionArgs);
			try {
				getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment, getResources().getString(R.string.contact_request_feature)).commit();
			} catch (Exception e) {
			}
			displayedFragment = currentFragment;
			previousPosition = currentPosition;
			currentPosition = section;
		}
		// Hire a developer fragment
		else if(section == 13)
		{
			currentFragment = new ContactFragment();
			sectionArgs.putString("section", getResources().getString(R.string.contact_hire_developer));
			currentFragment.setArguments(sectionArgs);
			try {
				getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, currentFragment, getResources().getString(R.string.contact_hire_developer)).commit();
			} catch (Exception e) {
			}
			displayedFragment = currentFragment;
			previousPosition = currentPosition;
			currentPosition = section;
		}
		// Send an email to dmca
		else if(section == 14)
		{
			// Opens a chooser for a plain-text email that has only a subject; this branch catches
			// no exception.
			sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.dmca_email_subject));
			startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.choose)));
		}
		// Sections 8, 9 and 14 leave the highlight and selectedPosition as they were. Every other
		// value goes through selectNavPosition.
		if(section != 14 && section != 8 && section != 9) {
			// displayedFragment is whatever was last shown.
			if(displayedFragment instanceof SectionFragment){
				// The handler may still be null here if onResume has not yet run.
				if(handler == null)
					handler = new DelayedHandler(this);
				// SectionFragment sections update the drawer only after 350 ms, while other
				// fragment sections update it at once. A pause within those 350 ms cancels this
				// post.
				handler.postDelayed(new ContextRunnable(MainActivity.this){
					@Override
					public void run() {
						selectNavPosition(section);
					}
				}, 350);
			}else{
				selectNavPosition(section);
			}
		}	
	}
}
