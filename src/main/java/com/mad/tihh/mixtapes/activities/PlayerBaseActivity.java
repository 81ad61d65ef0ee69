/*
 * Base activity for the mixtape player screens: it binds to the audio service, mirrors the
 * service's playback state in the full and mini player views, and turns user input into playback
 * commands. bindAudioService asks PlaybackController to bind, and onServiceConnected then stores
 * the remote interface in the static PlaybackController.service, syncs the views and registers
 * playbackListener for later updates; unbindAudioService and onServiceDisconnected undo those
 * steps. Play/pause, shuffle and repeat state live in SafeViewFlipper children (0 off or paused, 1
 * on or playing), so reading and setting the displayed child is how this class tracks them. Short
 * UI tasks are timed through delayedHandler, which onPause releases. The shown listener classes
 * hold the activity through a WeakReference, and subclasses fill in the empty hook methods.
 */
package com.mad.tihh.mixtapes.activities;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.mad.tihh.floatingcontrols.FloatingControlsService;
import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.adapter.QueueAdapter;
import com.mad.tihh.mixtapes.fragments2.BaseViewPagerFragment;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;
import com.mad.tihh.mixtapes.services.AudioService;
import com.mad.tihh.mixtapes.services.AudioServiceCallbackStub;
import com.mad.tihh.mixtapes.services.AudioServiceStub;
import com.mad.tihh.mixtapes.downloads.DownloadService;
import com.mad.tihh.mixtapes.services.PlaybackController;
import com.mad.tihh.mixtapes.services.ServiceBinding;
import com.mad.tihh.mixtapes.transform.Transforms;
import com.mad.tihh.mixtapes.utils.DelayedHandler;
import com.mad.tihh.mixtapes.utils.ErrorLogger;
import com.mad.tihh.mixtapes.utils.ImageFader;
import com.mad.tihh.mixtapes.utils.NetworkUtils;
import com.mad.tihh.mixtapes.widget.CircularSeekBar;
import com.mad.tihh.mixtapes.widget.MaterialProgress;
import com.mad.tihh.mixtapes.widget.PositionToggleListener;
import com.mad.tihh.mixtapes.widget.SafeViewFlipper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own ServiceConnection so PlaybackController.bind can report service connect and
 * disconnect events straight back to this activity.
 */
public class PlayerBaseActivity extends AppCompatActivity implements
		ServiceConnection {
	
	protected static boolean flagOne = false,
			flagTwo = false,
			flagThree = false,
			flagFour = false;			
	
	/**
	 * Created empty in onCreate when null, so code run after onCreate can use it without a null
	 * check.
	 */
	protected Bundle savedState;

    protected RecyclerView recyclerView;
    protected QueueAdapter queueAdapter;
    protected View contentView;

	protected BottomSheetBehavior bottomSheet;

	protected FloatingActionButton fab;

	protected ImageView headerImage;
    /**
     * Holds the feeds of the playing list; only its declaration is in this class.
     */
    protected ArrayList<MusicPlayerFeed> playlistFeeds;

	protected ProgressBar progressBar;

	protected SlidingUpPanelLayout slidingPanel;

    protected LinearLayout controlsLayout;

	protected SafeViewFlipper playPauseFlipper;
	protected Animation fadeAnimation;
	protected RelativeLayout topLayout;
	protected RelativeLayout panelLayout;
	protected TextView elapsedText;
	protected TextView durationText;
	protected CircularSeekBar seekBar;
	protected TextView titleText;
	protected TextView artistText;
	protected TextView titleTextMini;
	protected TextView artistTextMini;
	protected String currentTitle;
	protected ImageView coverImage;
	protected ImageView thumbImage;
	protected ImageButton previousButton;
	protected ImageButton playButton;
	protected ImageButton nextButton;
	protected ImageButton shuffleButton;
	protected ImageButton repeatButton;
	protected ImageButton favoriteButton;
    protected ImageButton stopButton;
    protected ImageButton queueButton;
	protected ImageButton miniPreviousButton;
	protected ImageButton miniNextButton;
	/**
	 * Compared with the new max in updateNowPlaying to decide whether the seek bar's max must be
	 * reset; nothing in this class assigns it.
	 */
	protected int lastMax;
	/**
	 * Shuffle flipper: child 1 is shown while shuffle is on, as set by enableShuffle and
	 * onServiceConnected.
	 */
	protected SafeViewFlipper primaryFlipper;
	/**
	 * Repeat flipper: child 1 means repeat is on; the next and previous listeners and toggleRepeat
	 * read this child as state.
	 */
	protected SafeViewFlipper secondaryFlipper;
	/**
	 * Play/pause flippers of the full player and the mini bar; showPlayingFlippers and
	 * showPausedFlippers always switch them as a pair, child 1 while playing.
	 */
	protected SafeViewFlipper controlsFlipper;
	protected SafeViewFlipper miniControlsFlipper;
	protected WeakReference<ImageView> artRefA;
	protected WeakReference<ImageView> artRefB;
	/**
	 * Source of the artwork now shown, as a URL or an absolute file path; updateNowPlaying skips
	 * reloading when the new source matches it, ignoring case.
	 */
	protected String currentArtUrl;
	protected KenBurnsView backgroundImage;
	protected TextView backgroundTitle;
    protected RelativeLayout backgroundLayout;
	protected TextView backgroundArtist;
    /**
     * Non-null only while a bind is active; bindAudioService uses it to avoid binding twice and
     * unbindAudioService clears it.
     */
    protected ServiceBinding binding;
    protected Toolbar toolbar;
    protected MaterialProgress loadingProgress;
    protected double progressRatio;
    protected double progressOffset;
	/**
	 * Reused for each now-playing broadcast; onCreate creates it when null, and openNowPlaying
	 * only sets its action before sending.
	 */
	protected Intent openIntent;
    protected boolean hasPendingIntent;
    protected ObjectAnimator progressAnimator;
	protected RelativeLayout slot1Layout;
	protected TextView slot1Text;
	protected ImageView slot1Image;
	protected RelativeLayout slot2Layout;
	protected TextView slot2Text;
	protected ImageView slot2Image;
	protected RelativeLayout slot3Layout;
	protected TextView slot3Text;
	protected ImageView slot3Image;
	protected RelativeLayout slot4Layout;
	protected TextView slot4Text;
	protected ImageView slot4Image;
	protected RelativeLayout slot5Layout;
	protected TextView slot5Text;
	protected ImageView slot5Image;
	protected RelativeLayout slot6Layout;
	protected TextView slot6Text;
	protected ImageView slot6Image;
	protected RelativeLayout slot7Layout;
	protected TextView slot7Text;
	protected ImageView slot7Image;
	protected RelativeLayout slot8Layout;
	protected TextView slot8Text;
	protected ImageView slot8Image;
	protected RelativeLayout slot9Layout;
	protected TextView slot9Text;
	protected ImageView slot9Image;
	protected RelativeLayout slot10Layout;
	protected TextView slot10Text;
	protected ImageView slot10Image;
	protected RelativeLayout slot11Layout;
	protected TextView slot11Text;
	protected ImageView slot11Image;
	protected RelativeLayout slot12Layout;
	protected TextView slot12Text;
	protected ImageView slot12Image;
	protected RelativeLayout slot13Layout;
	protected TextView slot13Text;
	protected ImageView slot13Image;
	protected RelativeLayout slot14Layout;
	protected TextView slot14Text;
	protected ImageView slot14Image;
	protected RelativeLayout slot15Layout;
	protected TextView slot15Text;
	protected ImageView slot15Image;
	protected RelativeLayout slot16Layout;
	protected TextView slot16Text;
	protected ImageView slot16Image;
	protected RelativeLayout slot17Layout;
	protected TextView slot17Text;
	protected ImageView slot17Image;
    protected ImageButton slot17Button;
    protected RelativeLayout slot18Layout;
    protected LinearLayout slot18Row;
	protected LinearLayout slot19Row;
    protected AlphaAnimation fadeInAnimation;
    protected AlphaAnimation fadeOutAnimation;
    protected boolean skipProgressAnimation = false;
    /**
     * Offsets are relative to the view's own size: Y starts at 2.0, two view heights below, and
     * ends at 0.0, so the view slides up into place with no sideways motion.
     */
    protected TranslateAnimation slideAnimation = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF,
			0.0f,
			Animation.RELATIVE_TO_SELF,
			0.0f,
			Animation.RELATIVE_TO_SELF,
			2.0f,
			Animation.RELATIVE_TO_SELF, 0.0f);

    protected BaseViewPagerFragment viewPagerFragment;

	protected FragmentManager fragmentManager;

    /**
     * Runs the progress tasks and the delayed state refresh; onPause calls release on it, and the
     * listeners post to it from outside the activity.
     */
    protected DelayedHandler delayedHandler = new DelayedHandler();

	/**
	 * True while the full player covers the screen; it sets the panel to alpha 0 and disabled, and
	 * it makes Back collapse the panel instead of leaving.
	 */
	boolean playerHidden = false;
	int pollTicks = 0;
	int loadingTicks = 0;
	private int unusedIndex = 0;
	boolean panelHidden = false;
    /**
     * Scratch fields written by each formatTime call, so formatTime's result depends only on its
     * argument and not on values from earlier calls.
     */
    private int seconds;
    /**
     * Playback position and length counters; resetPlaybackState sets both to 0, and
     * advanceProgressAnimation scales currentSeconds by 1000 into seek bar progress.
     */
    int currentSeconds;
    int totalSeconds;
    private int minutes;
    private int hours;
    /**
     * Position trio saved in onSaveInstanceState and read back in onRestoreInstanceState; -1 for
     * previousPosition is the start value when there is no earlier position.
     */
    protected int selectedPosition = 1;
    protected int currentPosition = 1;
    protected int previousPosition = - 1;

    private Snackbar snackbar;
    /**
     * Share bitmaps that onActivityResult recycles once the share chooser (request 90) returns.
     */
    private Bitmap tempBitmap1;
    private Bitmap tempBitmap2;
    private Bitmap tempBitmap3;
    Bitmap shareBitmap;
    Bitmap wallpaperBitmap;

    /**
     * Registered with the remote service in onServiceConnected and unregistered in
     * unbindAudioService and onServiceDisconnected; the latter also drops the reference.
     */
    AudioServiceCallbackStub playbackListener = new PlaybackServiceListener(this);

    protected View.OnTouchListener touchListener = new ConsumeTouchListener(this);

    @Override
    public void onResume() {
        // The slide listener is reattached here because onPause detaches it, so panel events reach
        // this activity only while it is resumed.
        if (slidingPanel != null) {
            slidingPanel.setPanelSlideListener(panelSlideListener);
            // When the panel is open, the panel and the blurred background show in opposite
            // states: hidden player means panel at alpha 0 and disabled with the background fully
            // shown, otherwise the reverse.
            if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                if (panelLayout != null) {
                    if (playerHidden) {
                        panelLayout.setAlpha(0f);
                        panelLayout.setEnabled(false);
                    } else {
                        panelLayout.setAlpha(1f);
                    }
                }

                if (backgroundImage != null) {
                    if (playerHidden) {
                        ViewCompat.setAlpha(backgroundImage, 1f);
                    } else {
                        ViewCompat.setAlpha(backgroundImage, 0f);
                    }
                }
            }
        }
        if (backgroundImage != null) {
            // The Ken Burns motion is restarted only for an expanded panel; onPause always pauses
            // it.
            if (slidingPanel != null && slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                backgroundImage.resume();
            }
        }
        // Sets the panel's enabled flag from playerHidden before the framework resume runs.
        refreshUi();
        super.onResume();
    }

    @Override
    public void onPause() {
        if (backgroundImage != null){
            // Stops the Ken Burns animation, detaches the slide listener and releases the handler,
            // so no panel events or posted UI tasks act on the activity while it is paused.
            backgroundImage.pause();
        }
        if (slidingPanel != null) {
            slidingPanel.setPanelSlideListener(null);
        }
        if (delayedHandler != null) {
            delayedHandler.release();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Checks and requests system permissions, if required. Required
     * permissions are checked based on platform version.
     *
     * @return True if the required permissions are already available, false
     * if necessary permissions were not previously available and
     * requests were submitted.
     */
    public final boolean requestStoragePermission() {
        // Below API 23 storage permissions are granted at install time, so only API 23 and up
        // checks anything; both read and write must be held.
        if (Build.VERSION.SDK_INT >= 23) {
            // Make sure we have read/write permission
            boolean hasWrite = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
            boolean hasRead = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;

            if(!hasRead || !hasWrite) {
                // Request code 0 routes the reply to the storage case of
                // onRequestPermissionsResult; the false return tells the caller to wait for that
                // reply.
                ActivityCompat.requestPermissions(this,
                        new String[] {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        0);
                return false;
            }
        }
        return true;
    }

    /**
     * Checks and requests system permissions, if required. Required
     * permissions are checked based on platform version.
     *
     * @return True if the required permissions are already available, false
     * if necessary permissions were not previously available and
     * requests were submitted.
     */
    public final boolean requestPhoneStatePermission() {


        // Same pattern as the storage check, for phone state only, using request code 1 so the
        // reply reaches case 1 of onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23) {

            // Make sure we have phone state permission
            boolean hasPhoneState = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_GRANTED;

            if(!hasPhoneState) {
                ActivityCompat.requestPermissions(this,
                        new String[] {
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.READ_PHONE_STATE},
                        1);
                return false;
            }
        }
        return true;
    }

    /**
     * Launches system Settings for this app.
     */
    protected final void openAppSettings() {
        // Opens this app's details page in system Settings, identified by a package: URI built
        // from getPackageName().
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Codes 0 and 1 match the requests made by requestStoragePermission and
        // requestPhoneStatePermission. Only the first result is checked; for storage that is the
        // write permission, the first one requested. A denial and an empty result each show an
        // explanation dialog, and a grant shows nothing.
        switch (requestCode) {
            case 0: {
                if (grantResults != null
                        && grantResults.length > 0
                        && grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                    // The OK button gets no click listener here; the dialog is handed to
                    // PlaylistDialogShowListener, which gets it when it is shown.
                    final AlertDialog dialog = new AlertDialog.Builder(
                            PlayerBaseActivity.this, R.style.MyAlertDialogStyle)
                            .setCancelable(true)
                            .setTitle(getString(R.string.storage_options_title))
                            .setMessage(getString(R.string.storage_options_message))
                            .setPositiveButton(android.R.string.ok, null)
                            .setNegativeButton(android.R.string.cancel, new NoOpDialogClickListener2(this))
                            .create();

                    dialog.setOnShowListener(new PlaylistDialogShowListener(this, dialog));

                    dialog.show();
                } else if (grantResults == null || grantResults.length == 0) {
                    final AlertDialog dialog = new AlertDialog.Builder(
                            PlayerBaseActivity.this, R.style.MyAlertDialogStyle)
                            .setCancelable(true)
                            .setTitle(getString(R.string.storage_options_title))
                            .setMessage(getString(R.string.storage_options_message))
                            .setPositiveButton(android.R.string.ok, null)
                            .setNegativeButton(android.R.string.cancel, new NoOpDialogClickListener3(this))
                            .create();

                    dialog.setOnShowListener(new PlaylistDialogShowListener3(this, dialog));

                    dialog.show();

                }
                break;
            }
            case 1: {
                if (grantResults != null
                        && grantResults.length > 0
                        && grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                    // Phone-state denial dialog, built the same way as the storage one but with
                    // the phone-state title and message.
                    final AlertDialog dialog = new AlertDialog.Builder(
                            PlayerBaseActivity.this, R.style.MyAlertDialogStyle)
                            .setCancelable(true)

                            .setTitle(getString(R.string.phonestate_options_title))
                            .setMessage(getString(R.string.phonestate_options_message))
                            .setPositiveButton(android.R.string.ok,null)
                            .setNegativeButton(android.R.string.cancel, new NoOpDialogClickListener5(this))
                            .create();

                    dialog.setOnShowListener(new PlaylistDialogShowListener4(this, dialog));

                    dialog.show();
                } else if (grantResults == null || grantResults.length == 0) {
                    final AlertDialog dialog = new AlertDialog.Builder(
                            PlayerBaseActivity.this, R.style.MyAlertDialogStyle)
                            .setCancelable(true)
                            .setTitle(getString(R.string.phonestate_options_title))
                            .setMessage(getString(R.string.phonestate_options_message))
                            .setPositiveButton(android.R.string.ok,null)
                            .setNegativeButton(android.R.string.cancel, new NoOpDialogClickListener6(this))
                            .create();

                    dialog.setOnShowListener(new PlaylistDialogShowListener5(this, dialog));

                    dialog.show();
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 90 is handled; shareTrackArt starts its chooser with that code, so
		// each share bitmap is recycled when the chooser returns.
		switch (requestCode) {
			case 90:
				// Each bitmap has its own try block, so a failure on one still lets the others be
				// recycled; a field is set to null only when this code recycles it.
				try {
					if (shareBitmap != null) {
						if (!shareBitmap.isRecycled()) {
							shareBitmap.recycle();
							shareBitmap = null;
						}
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
				try {
					if (tempBitmap1 != null) {
						if (!tempBitmap1.isRecycled()) {
							tempBitmap1.recycle();
							tempBitmap1 = null;
						}
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
				}

				try {
					if (tempBitmap2 != null) {
						if (!tempBitmap2.isRecycled()) {
							tempBitmap2.recycle();
							tempBitmap2 = null;
						}
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
				}

				try {
					if (tempBitmap3 != null) {
						if (!tempBitmap3.isRecycled()) {
							tempBitmap3.recycle();
							tempBitmap3 = null;
						}
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
				}
				break;

		}
    }

    /**
     * Stops the FloatingControlsService
     */
    @SuppressLint("NewApi")
    protected final void stopFloatingControls() {
        // Stops the floating controls service by its class; the call does nothing when that
        // service is not running.
        stopService(new Intent(this, FloatingControlsService.class));
    }

    /**
     * A repeat call is ignored while a binding is held. The activity is passed to
     * PlaybackController as weak references for both the context and the connection.
     */
    public final void bindAudioService() {
        if (binding == null) {
            binding = PlaybackController.bind(
                    new WeakReference<Context>(this),
                    new WeakReference<ServiceConnection>(this));
        }
    }

    /**
     * The callback is unregistered before the unbind, while the service reference can still be
     * valid; failures are ignored because the service may already be gone.
     */
    protected final void unbindAudioService() {
        if (binding != null) {
            try {
                PlaybackController.service.unregisterCallback(playbackListener);
            } catch (Exception ignored) {
            }
            PlaybackController.unbind(binding);

            binding = null;
        }
    }

    @Override
    public void onServiceConnected(ComponentName comp, IBinder binder) {
        // Connections are told apart by the service class name, compared ignoring case; the
        // DownloadService branch is empty.
        if (comp.getClassName().equalsIgnoreCase(
                AudioService.class.getName())) {

            // Stores the remote interface in the static PlaybackController.service, which the
            // PlaybackController calls in this class use.
            PlaybackController.service = AudioServiceStub.asInterface(binder);

            updatePanelAlpha();

            // Posts one PlaybackStateRunnable to run after 1000 ms, then syncs the play/pause,
            // shuffle and repeat flippers with the service right away.
            schedulePlaybackStateUpdate();

            if (PlaybackController.isPlaying()) {
                showPlayingFlippers();
            } else {
                showPausedFlippers();
            }

            if (primaryFlipper != null) {
                if (PlaybackController.isShuffling()) {
                    if (primaryFlipper.getDisplayedChild() != 1) {
                        primaryFlipper.setDisplayedChild(1);
                    }
                }
            }

            if (secondaryFlipper != null) {
                // secondaryFlipper is set to child 1 when the service reports it is prepared; this
                // only ever sets child 1 and never clears it.
                if (PlaybackController.isPrepared()) {
                    if (secondaryFlipper.getDisplayedChild() != 1) {
                        secondaryFlipper.setDisplayedChild(1);
                    }
                }
            }

            // Now-playing details are read only while buffering or playing. The second argument is
            // the track title and the fourth is the image URL, which updateNowPlaying loads as
            // artwork.
            if (PlaybackController.isBuffering() || PlaybackController.isPlaying()) {
                int position = PlaybackController.getPlaybackPositionMin();
                String trackUri = PlaybackController.getTrackTitle();
                String artistName = PlaybackController.getArtistName();
                String trackTitle = PlaybackController.getImageUrl();
                PlaybackController.getPlaylistName();
                updateNowPlaying(position, trackUri, artistName, trackTitle);

                onPlaybackUpdated();
            }

            try {
                // Registered last, so service callbacks arrive only after the views have been
                // synced with the state read above.
                PlaybackController.service.registerCallback(playbackListener);
            } catch (Exception ignored) {
            }
        } else if (comp.getClassName().equalsIgnoreCase(
                DownloadService.class.getName())) {
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName comp) {
        if (comp.getClassName().equalsIgnoreCase(
                AudioService.class.getName())) {

            // Undoes the callback registration, cancels a pending progress-hide task and clears
            // the static service reference, so later PlaybackController calls do not use the lost
            // binder.
            try {
                PlaybackController.service.unregisterCallback(playbackListener);

                playbackListener = null;
            } catch (Exception ignored) {
            }

            try {
                delayedHandler.removeCallbacks(progressHideTask);
            } catch (Exception ignored) {
            }

            PlaybackController.service = null;
        } else if (comp.getClassName().equalsIgnoreCase(
                DownloadService.class.getName())) {

        }
    }

    /**
     * Updates the text, seek bar and artwork for the current track; the second argument is shown
     * as the title and the fourth is an artwork source. A max of 0 or less leaves the duration
     * text as it is.
     */
    protected final void updateNowPlaying(int max, String trackPath, String author, String trackTitle) {
        if (max > 0) {
            if (durationText != null) {
                if (durationText != null) {
                    durationText.setText(formatTime(max));
                }
            }
        }

        // The seek bar max is reset only when it differs from lastMax.
        if (lastMax != max) {
            if (seekBar != null) {
                if (seekBar != null) {
                    seekBar.setMax(max);
                }
            }
        }

        if (trackPath != null) {
            // A track to show turns the now-playing panel on, and shows the mini bar's progress (in the
            // flipper that MainActivity.onCreate hides); both start off.
            if (slidingPanel != null) {
                slidingPanel.setEnabled(true);
            }
            if (loadingProgress != null) {
                ((View) loadingProgress.getParent()).setVisibility(View.VISIBLE);
            }

            if (titleText != null) {
                titleText.setText(trackPath);
            }

            if (titleTextMini != null) {
                titleTextMini.setText(trackPath);
            }

            if (currentTitle != null) {
                if (trackPath != null) {
                    currentTitle = trackPath;
                }
            }
        }

        // A null or empty artist leaves the old artist text in place.
        if (!TextUtils.isEmpty(author)) {
            if (artistText != null) {
                artistText.setText(author);
            }

            if (artistTextMini != null) {
                artistTextMini.setText(author);
            }
        }

        // Chooses the artwork source: a value containing "http" is loaded as a remote URL,
        // anything else as a local file path. Nothing is reloaded when the source equals
        // currentArtUrl, ignoring case.
        if (!TextUtils.isEmpty(trackTitle)) {
            if (!trackTitle.equalsIgnoreCase(currentArtUrl)) {
                if (trackTitle.contains("http")) {
                    if (viewPagerFragment != null) {
                        viewPagerFragment.loadImageUrl(trackTitle);
                    }

                    if (backgroundImage != null) {
                        // On a low-RAM device the blurred background is skipped. Each Picasso load
                        // catches OutOfMemoryError as well as exceptions, so a failed image only
                        // gets logged.
                        if (!App.isLowRamDevice()){
                            try {
                                // resize(0, h) gives Picasso only a target height and keeps the
                                // aspect ratio; the background uses 175, the cover 275 and the
                                // thumbnail 100, all decoded as ARGB_4444.
                                App.getPicasso()
                                        .load(trackTitle)
                                        .transform(Transforms.getLargeBlurTransform())
                                        .config(Bitmap.Config.ARGB_4444)
                                        .resize(0, 175)
                                        .into(backgroundImage);
                            } catch (Exception | OutOfMemoryError e){
                                ErrorLogger.log(e);
                            }
                        }

                    }

                    if (coverImage != null) {
                        try {
                            App.getPicasso()
                                    .load(trackTitle)
                                    .transform(Transforms.getCircleTransform())
                                    .resize(0, 275)
                                    .config(Bitmap.Config.ARGB_4444)
                                    .noFade()
                                    .into(coverImage, new CoverLoadCallback(this));
                        } catch (Exception | OutOfMemoryError e){
                            ErrorLogger.log(e);
                        }
                    }

                    if (thumbImage != null) {
                        try {
                            App.getPicasso()
                                    .load(trackTitle)
                                    .transform(Transforms.getCircleTransform())
                                    .resize(0, 100)
                                    .config(Bitmap.Config.ARGB_4444)
                                    .noFade()
                                    .into(thumbImage, new AlbumArtLoadCallback(this));
                        } catch (Exception | OutOfMemoryError e){
                            ErrorLogger.log(e);
                        }
                    }

                    // Records the URL only after all loads have been requested, so the next call
                    // with the same URL skips them.
                    currentArtUrl = trackTitle;
                } else {
                    // Local artwork follows the same three loads through File objects, and the
                    // background also gets a darkening colour filter when it is loaded.
                    File nowPlaying = new File(trackTitle);

                    if (viewPagerFragment != null) {
                        viewPagerFragment.loadImageFile(nowPlaying);
                    }

                    if (backgroundImage != null) {

                        if (!App.isLowRamDevice()) {

                            try {
                                App.getPicasso()
                                        .load(nowPlaying)
                                        .transform(Transforms.getLargeBlurTransform())
                                        .config(Bitmap.Config.ARGB_4444)
                                        .resize(0, 175)
                                        .into(backgroundImage);
                            } catch (Exception | OutOfMemoryError e) {
                                ErrorLogger.log(e);
                            }

                            backgroundImage.setColorFilter(getResources().getColor(R.color.black_tranparent_70), PorterDuff.Mode.DARKEN);
                        }
                    }

                    if (coverImage != null) {
                        try {
                            App.getPicasso()
                                    .load(nowPlaying)
                                    .config(Bitmap.Config.ARGB_4444)
                                    .transform(Transforms.getCircleTransform())
                                    .resize(0, 275)
                                    .noFade()
                                    .into(coverImage, new ArtworkLoadCallback(this));
                        } catch (Exception | OutOfMemoryError e) {
                            ErrorLogger.log(e);
                        }
                    }

                    if (thumbImage != null) {
                        try {
                            App.getPicasso()
                                    .load(nowPlaying)
                                    .transform(Transforms.getCircleTransform())
                                    .config(Bitmap.Config.ARGB_4444)
                                    .resize(0, 100)
                                    .noFade()
                                    .into(thumbImage, new BannerLoadCallback(this));
                        } catch (Exception | OutOfMemoryError e) {
                            ErrorLogger.log(e);
                        }
                    }

                    // The absolute path is stored, so a later call passing the same path string
                    // matches currentArtUrl when the path was already absolute.
                    currentArtUrl = nowPlaying.getAbsolutePath();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys must match those read in onRestoreInstanceState; a missing key reads back as 0.
        outState.putInt("saved_state_current_position", currentPosition);
        outState.putInt("saved_state_selected_position", selectedPosition);
        outState.putInt("saved_state_previous_position", previousPosition);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        previousPosition = savedInstanceState.getInt("saved_state_previous_position");
        currentPosition = savedInstanceState.getInt("saved_state_current_position");
        selectedPosition = savedInstanceState.getInt("saved_state_selected_position");
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        // Back collapses the sliding panel while the player is open, and a bottom sheet in state 3
        // is set to state 4 first; otherwise Back falls through to the normal behaviour.
        // Exceptions are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (playerHidden && !isFinishing()) {
                    if (bottomSheet != null) {
                        if (bottomSheet.getState() == 3) {
                            bottomSheet.setState(4);
                        } else {
                            if (slidingPanel != null) {
                                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                            }
                        }
                    } else {
                        if (slidingPanel != null) {
                            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        }
                    }
                } else {
                    super.onBackPressed();
                }

            } catch (Exception ignored) {

            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lazily creates the shared intent and bundle so openNowPlaying and any savedState users
        // have objects to work with.
        if (openIntent == null) {
            openIntent = new Intent();
        }

        if (savedState == null) {
            savedState = new Bundle();
        }
    }
    /**
     * Broadcast by action string through the application context; sendPreviousBroadcast and
     * sendNextBroadcast send these fixed intents unchanged.
     */
    final protected Intent previousIntent = new Intent("com.mad.tihh.mixtapes.services.PlayerService.action.PREVIOUS");

    protected final void sendPreviousBroadcast() {
        if (previousIntent != null) {
            getApplicationContext().sendBroadcast(previousIntent);
        }
    }

    protected final void sendNextBroadcast() {
        if (nextIntent != null) {
            getApplicationContext().sendBroadcast(nextIntent);
        }
    }

    protected Intent nextIntent = new Intent("com.mad.tihh.mixtapes.services.PlayerService.action.NEXT");

    /**
     * Empty hooks for subclasses; this class never calls them.
     */
    protected void onNowPlayingChanged(String trackUri, String trackTitle){

    }

    protected void onTrackMetadataChanged(String trackUri, String trackTitle){

    }

    protected void onPlayStateChanged(boolean isPlaying, String trackUri, String trackTitle){

    }

    /**
     * Shared click listeners created once per activity, so views can be wired to them without new
     * objects.
     */
    protected final View.OnClickListener actionListener3 = new ActionClickListener3(this);

    protected final View.OnClickListener actionListener4 = new ActionClickListener4(this);

    private final static class ActionClickListener4 implements View.OnClickListener {
        private final WeakReference<PlayerBaseActivity> activityRef;

        public ActionClickListener4(PlayerBaseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {
            // Opens the system screen for the draw-over-other-apps permission. Any failure is
            // logged, including a start that throws because the activity was collected.
            final Intent overlaySettings = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);

            try {
                activityRef.get().startActivity(overlaySettings);
            } catch (Exception e){
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * Reveals the view: below API 21 through ImageFader, otherwise with a circular reveal from the
     * centre to the larger side. A 200x100 view reveals from (100, 50) out to radius 200. Each
     * failure path still makes the view visible.
     */
    @SuppressLint("NewApi")
    protected static void fadeIn(ImageView targetView) {
    	try {
    		if (Build.VERSION.SDK_INT < 21) {
    			ImageFader.with(new WeakReference<>(targetView)).fadeIn();
    		} else {
    			try {
    				Animator animator = ViewAnimationUtils.createCircularReveal(targetView, targetView.getWidth() / 2, targetView.getHeight() / 2, 0, Math.max(targetView.getWidth(), targetView.getHeight()));
    				targetView.setVisibility(View.VISIBLE);
    				animator.start();
    			} catch (Exception e) {
    				targetView.setVisibility(View.VISIBLE);
    			}
    		}
    	} catch (Exception e){
    		try {
    			targetView.setVisibility(View.VISIBLE);
            } catch (Exception ignored){
    			
    		}
    	}
    }

    public final String getCurrentArtUrl() {
        return currentArtUrl;
    }

    /**
     * Only cancels a pending progressShowTask and posts nothing, so it stops a delayed loading
     * indicator from appearing.
     */
    protected final void scheduleProgressShow() {
        try {
            delayedHandler.removeCallbacks(progressShowTask);
        } catch (Exception ignored) {
        }
    }

    protected final View.OnClickListener nextClickListener = new PlayNextClickListener(this);

    private static class PlayNextClickListener implements View.OnClickListener {
    	private final WeakReference<PlayerBaseActivity> activityRef;
    	
    	PlayNextClickListener(PlayerBaseActivity activity) {
    		activityRef = new WeakReference<>(activity);
    	}

        @Override
        public void onClick(View view) {
        	// When the repeat flipper shows child 1, the play/pause flippers switch to playing
        	// before the skip. A pending hide is cancelled and the loading indicator is posted
        	// after 450 ms; the NEXT broadcast is sent only while the next button is enabled.
        	PlayerBaseActivity activity = activityRef.get();
        	if (activity != null) {
                if (activity.secondaryFlipper != null) {
                    if (activity.secondaryFlipper.getDisplayedChild() == 1) {
                        if (activity.playPauseFlipper != null) {
                            if (activity.playPauseFlipper.getDisplayedChild() != 1) {
                                activity.playPauseFlipper.setDisplayedChild(1);
                            }
                        }

                        if (activity.controlsFlipper != null) {
                            if (activity.controlsFlipper.getDisplayedChild() != 1) {
                                activity.controlsFlipper.setDisplayedChild(1);
                            }
                        }

                        if (activity.miniControlsFlipper != null) {
                            if (activity.miniControlsFlipper.getDisplayedChild() != 1) {
                                activity.miniControlsFlipper.setDisplayedChild(1);
                            }
                        }
                    }
                }

                try {
                    activity.delayedHandler.removeCallbacks(activity.progressHideTask);
                } catch (Exception ignored) {
                }

                if (activity.progressBar != null) {
                    activity.delayedHandler.postDelayed(activity.progressShowTask, 450);
                }

                if (activity.nextButton != null) {
                    if (activity.nextButton.isEnabled()) {
                        activity.sendNextBroadcast();
                    }
                }
            }
        }
    }

    final protected View.OnClickListener previousClickListener = new PlayPreviousClickListener(this);

    private final static class PlayPreviousClickListener implements View.OnClickListener {
        private final WeakReference<PlayerBaseActivity> activityRef;

        public PlayPreviousClickListener(PlayerBaseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onClick(final View v) {
            // Mirrors the next listener but posts the loading indicator after 400 ms and sends the
            // PREVIOUS broadcast only while the previous button is enabled.
            PlayerBaseActivity activity = activityRef.get();
            if (activity != null) {
                if (activity.secondaryFlipper != null) {
                    if (activity.secondaryFlipper.getDisplayedChild() == 1) {
                        if (activity.playPauseFlipper != null) {
                            if (activity.playPauseFlipper.getDisplayedChild() != 1) {
                                activity.playPauseFlipper.setDisplayedChild(1);
                            }
                        }

                        if (activity.controlsFlipper != null) {
                            if (activity.controlsFlipper.getDisplayedChild() != 1) {
                                activity.controlsFlipper.setDisplayedChild(1);
                            }
                        }

                        if (activity.miniControlsFlipper != null) {
                            if (activity.miniControlsFlipper.getDisplayedChild() != 1) {
                                activity.miniControlsFlipper.setDisplayedChild(1);
                            }
                        }
                    }
                }

                try {
                    activity.delayedHandler.removeCallbacks(activity.progressHideTask);
                } catch (Exception ignored) {
                }

                if (activity.progressBar != null) {
                    activity.delayedHandler.postDelayed(activity.progressShowTask, 400);
                }

                if (activity.previousButton != null) {
                    if (activity.previousButton.isEnabled()) {
                        activity.sendPreviousBroadcast();
                    }
                }
            }
        }
    }

    final protected View.OnClickListener shuffleClickListener = new ShuffleClickListener(this);

    final protected View.OnClickListener repeatClickListener = new RepeatClickListener(this);

    final protected View.OnClickListener favoriteClickListener = new FavoriteClickListener(this);

    final protected View.OnClickListener controlClickListener = new ControlClickListener(this);

    /**
     * Same alpha rule as onResume: a hidden player makes the panel transparent and disabled,
     * otherwise opaque. Re-enabling is left to refreshUi.
     */
    void updatePanelAlpha() {
        if (panelLayout != null) {
            if (playerHidden) {
                panelLayout.setAlpha(0f);
                panelLayout.setEnabled(false);
            } else {
                panelLayout.setAlpha(1f);
            }
        }
    }

    /**
     * Does nothing unless both flippers exist; each child is checked first, so an already-shown
     * child is not set again.
     */
    void showPlayingFlippers() {
        if (controlsFlipper != null && miniControlsFlipper != null) {

            if (controlsFlipper.getDisplayedChild() != 1) {
                controlsFlipper.setDisplayedChild(1);
            }

            if (miniControlsFlipper.getDisplayedChild() != 1) {
                miniControlsFlipper.setDisplayedChild(1);
            }
        }
    }

    private void showPausedFlippers() {
        if (controlsFlipper != null && miniControlsFlipper != null) {
            if (controlsFlipper.getDisplayedChild() != 0) {
                controlsFlipper.setDisplayedChild(0);
            }

            if (miniControlsFlipper.getDisplayedChild() != 0) {
                miniControlsFlipper.setDisplayedChild(0);
            }
        }
    }

    /**
     * Broadcasts an intent whose action is the SearchActivity class name, then finishes this
     * activity.
     */
    private void closeSearch() {
        sendBroadcast(new Intent(SearchActivity.class.getName()));
        finish();
    }

    // Turning one mode on switches the other mode's flipper back to its first child
    private void disableRepeat() {
        PlaybackController.setRepeat(false);
        if (secondaryFlipper != null && secondaryFlipper.getDisplayedChild() != 0) {
            secondaryFlipper.setDisplayedChild(0);
        }
    }

    private void enableRepeat() {
        PlaybackController.setRepeat(true);
        if (secondaryFlipper != null && secondaryFlipper.getDisplayedChild() != 1) {
            secondaryFlipper.setDisplayedChild(1);
        }
        if (primaryFlipper != null && primaryFlipper.getDisplayedChild() != 0) {
            primaryFlipper.setDisplayedChild(0);
        }
    }

    private void disableShuffle() {
        PlaybackController.setShuffling(false);
        if (primaryFlipper != null && primaryFlipper.getDisplayedChild() != 0) {
            primaryFlipper.setDisplayedChild(0);
        }
    }

    private void enableShuffle() {
        PlaybackController.setShuffling(true);
        if (primaryFlipper != null && primaryFlipper.getDisplayedChild() != 1) {
            primaryFlipper.setDisplayedChild(1);
        }
        if (secondaryFlipper != null && secondaryFlipper.getDisplayedChild() != 0) {
            secondaryFlipper.setDisplayedChild(0);
        }
    }

    /**
     * Shuffle state is read from PlaybackController, unlike repeat, which is read from its
     * flipper.
     */
    static void toggleShuffle(PlayerBaseActivity activity) {
        if (PlaybackController.isShuffling()) {
            activity.disableShuffle();
        } else {
            activity.enableShuffle();
        }
    }

    // The repeat flipper shows child 1 while repeat is on
    static void toggleRepeat(PlayerBaseActivity activity) {
        if (activity.secondaryFlipper != null && activity.secondaryFlipper.getDisplayedChild() == 1) {
            activity.disableRepeat();
        } else {
            activity.enableRepeat();
        }
    }

    /**
     * Sends the opposite command to the current state and switches the flippers at once, without
     * waiting for a service callback.
     */
    static void handleControlClick(PlayerBaseActivity activity) {
        if (PlaybackController.isPlaying()) {
            PlaybackController.pause();
            activity.showPausedFlippers();
        } else {
            PlaybackController.play();
            activity.showPlayingFlippers();
        }
    }

    // The playing mixtape is a favourite when one with its album title is stored
    static void toggleFavorite(PlayerBaseActivity activity) {
        // Scans the favourites in order and removes the first whose title equals the album title
        // exactly. When none matches, or the list is null, the mixtape is added with its image
        // URL, album id and artist name.
        final String albumTitle = PlaybackController.getAlbumTitle();
        final List<MusicPlayerFeed> favourites = App.getFavouritesItems().get();
        if (favourites != null) {
            for (MusicPlayerFeed favourite : favourites) {
                if (favourite.getTitle() != null && favourite.getTitle().equals(albumTitle)) {
                    App.deleteFromFavouritesDB(albumTitle);
                    return;
                }
            }
        }
        App.addToFavouritesDB(albumTitle, PlaybackController.getImageUrl(),
                PlaybackController.getAlbumId(), PlaybackController.getArtistName());
    }

    /**
     * Each helper cancels the opposite task before posting its own, so when show and hide are
     * requested in a row the later request wins.
     */
    static void showTrackLoading(PlayerBaseActivity activity) {
        activity.delayedHandler.removeCallbacks(activity.progressHideTask);
        activity.delayedHandler.post(activity.progressShowTask);
    }

    static void hideTrackLoading(PlayerBaseActivity activity) {
        activity.delayedHandler.removeCallbacks(activity.progressShowTask);
        activity.delayedHandler.post(activity.progressHideTask);
    }

    // Called on the service's thread, so the views are updated through the handler
    static void resetPlaybackState(final PlayerBaseActivity activity) {
        activity.currentSeconds = 0;
        activity.totalSeconds = 0;
        activity.delayedHandler.post(new Runnable() {
            @Override
            public void run() {
                activity.showPausedFlippers();
            }
        });
    }

    // The circular seek bar follows the playing position while the panel is open
    static void advanceProgressAnimation(PlayerBaseActivity activity) {
        // Position is scaled by 1000 into progress units: 42 seconds sets progress 42000.
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(activity.currentSeconds * 1000);
        }
    }

	/**
	 * Loading-indicator tasks posted and cancelled through delayedHandler by the listeners and
	 * helpers above.
	 */
	Runnable progressHideTask = new ProgressHideRunnable(this);

    Runnable progressShowTask = new ProgressShowRunnable(this);

	/**
	 * Last string built by formatTime; it starts as "--:--" before any call.
	 */
	private String formattedTime = "--:--";

    protected final SeekBar.OnSeekBarChangeListener seekBarChangeListener = new PlaybackSeekBarListener(this);

    protected final PositionToggleListener circularSeekListener = new SeekChangeListener(this);

    /**
     * Splits milliseconds into parts and pads each to two digits in the default locale: 185000
     * gives "03:05", and 3725000 gives hours 1, minutes 2, seconds 5, so "01:02:05".
     */
    final protected String formatTime(int millis) {
        seconds = millis / 1000 % 60;
        minutes = millis / (60 * 1000) % 60;
        hours = millis / (60 * 60 * 1000) % 24;

        if (hours == 0) {
            formattedTime = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        } else if (hours > 3) {
            return formattedTime;
        } else {
            formattedTime = String.format(
                    Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return formattedTime;
    }

    protected final void openSettings() {
        startActivity(new Intent(PlayerBaseActivity.this, SettingsActivity.class));
    }

    /**
     * Deletes depth first and stops at the first child that fails, leaving the rest in place; a
     * plain file is deleted directly. The result is that of deleting root itself.
     */
    public final boolean deleteRecursively(File root) {
        if (root != null && root.isDirectory()) {
            for (String child : root.list()) {
                if (!deleteRecursively(new File(root, child))) {
                    return false;
                }
            }
        }
        return root.delete();
    }

    /**
     * Default implementation of onPlaybackUpdated event. Designed
     * to do nothing by default but can be overridden for custom implementation.
     */
    protected void onPlaybackUpdated(){

    }

    /**
     * Posts one PlaybackStateRunnable after one second; posting failures are ignored.
     */
    protected final void schedulePlaybackStateUpdate() {
        try {

            delayedHandler.postDelayed(new PlaybackStateRunnable(this),
                    1000L);
        } catch (Exception ignored) {
        }
    }

    /**
     * Forwards to onPlaybackUpdated, so a subclass override of that hook also handles this event.
     */
    protected void onPlaybackChanged() {
        onPlaybackUpdated();
    }
	
	/**
	 * The panel's enabled flag is always the inverse of playerHidden; alpha is left unchanged.
	 */
	protected final void refreshUi() {
		if (panelLayout != null) {
			if (playerHidden) {
				panelLayout.setEnabled(false);
			} else {
				panelLayout.setEnabled(true);
			}
		}
	}

    TextWatcher playlistNameWatcher = new PlaylistNameTextWatcher(this);

    EditText playlistNameEdit;

    boolean playlistExists;

	/**
	 * Parses the service's status text as a JSON feed list and offers to save it as a playlist
	 * only when the list is non-empty and App reports a playlist. Any failure, including a null
	 * parse result that makes the copy throw, shows an error snackbar on the queue view.
	 */
	protected final void showSaveAsPlaylistDialog() {
        try {
        	final View alertDialogLayout = getLayoutInflater().inflate(R.layout.dialog_layout_create_new_playlist, null);
        	final ArrayList<MusicPlayerFeed> xPlaylist = new ArrayList<>(parsePlaylist(PlaybackController.getStatusText()));

            if (xPlaylist.size() > 0 && !App.isPlaylistNull()) {
                final AlertDialog playlistNameDialog = new AlertDialog.Builder(
                        PlayerBaseActivity.this, R.style.MyAlertDialogStyle)
                        .setCancelable(true)
                        .setTitle(getString(R.string.save_as_playlist))
                        .setView(alertDialogLayout)
                        .setPositiveButton(android.R.string.yes, null)
                        .setNegativeButton(android.R.string.cancel, new NoOpDialogClickListener(this))
                        .create();

                // The yes button gets no listener at build time; the show listener receives the
                // layout, dialog and parsed list.
                playlistNameDialog.setOnShowListener(new NewPlaylistDialogShowListener(
                        this, alertDialogLayout, playlistNameDialog, xPlaylist));

                playlistNameDialog.show();
            }
        } catch (Exception e){
            showSnackbar(findViewById(R.id.queue), getString(R.string.error));
        }
	}

	/**
	 * Same dialog layout as the save-as dialog but with no source list;
	 * PlaylistDialogShowListener2 receives the layout and dialog once shown.
	 */
	protected final void showNewPlaylistDialog() {
        final View alertDialogLayout = getLayoutInflater().inflate(R.layout.dialog_layout_create_new_playlist, null);
        final AlertDialog playlistNameDialog = new AlertDialog.Builder(
                PlayerBaseActivity.this, R.style.MyAlertDialogStyle)
                .setCancelable(true)
                .setTitle(getString(R.string.add_new_playlist))
                .setView(alertDialogLayout)
                .setPositiveButton(android.R.string.yes, null)
                .setNegativeButton(android.R.string.cancel, new NoOpDialogClickListener4(this))
                .create();

        playlistNameDialog.setOnShowListener(new PlaylistDialogShowListener2(
                this, alertDialogLayout, playlistNameDialog));

        playlistNameDialog.show();
	}

    protected final List<MusicPlayerFeed> parsePlaylist(String playlistJson) {
		final com.google.gson.Gson xGson = new com.google.gson.Gson();

        // The element type comes from PlaylistFeedTypeToken; Gson returns null for a null string,
        // which this method returns unchanged.
        return (ArrayList) xGson.fromJson(playlistJson, new PlaylistFeedTypeToken(this).getType());
    }

    /**
     * Loads an album art image on a background task and launches a
     * system chooser dialog for sharing it.
     *
     * @param chosenUrl    A local path or remote URL
     * @param trackTitle   The subject of the share
     * @param trackArtist  The text of the share
     */
    @SuppressLint("NewApi")
    final protected void shareAlbumArt(final String chosenUrl, final String trackTitle,
            final String trackArtist) {
            // Runs on AsyncTask's serial executor, so share requests are handled one after another
            // off the main thread.
            final SaveFileTask saveFileTask = new SaveFileTask(
                    PlayerBaseActivity.this, chosenUrl, trackTitle, trackArtist);

        saveFileTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Picasso's get() blocks and refuses to run on the main thread, so this must run on a
     * background task. It builds an ACTION_SEND share with the title as subject and the artist as
     * text.
     */
    static void shareTrackArt(PlayerBaseActivity activity, String chosenUrl, final String trackTitle,
                                    final String trackArtist) {
        try {
            activity.shareBitmap = App.getPicasso().load(chosenUrl)
                    .priority(Picasso.Priority.HIGH)
                    .get();

            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            shareIntent.putExtra(Intent.EXTRA_SUBJECT, trackTitle);
            shareIntent.putExtra(Intent.EXTRA_TEXT, trackArtist);

            try {
                final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                activity.shareBitmap.compress(
                        Bitmap.CompressFormat.JPEG,
                        100,
                        bytes);

                // The bitmap is added to MediaStore, and the returned URI string becomes the
                // attached stream. If this step fails the error is logged and the chooser still
                // opens without an image.
                String path = MediaStore.Images.Media.insertImage(
                        activity.getContentResolver(), activity.shareBitmap,
                        "tihh_shared_album_art", null);

                Uri uri = Uri.parse(path);

                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            } catch (OutOfMemoryError | Exception e) {
                ErrorLogger.log(e);
            }

            // Request code 90 makes onActivityResult recycle shareBitmap when the chooser returns.
            activity.startActivityForResult(Intent.createChooser(
                    shareIntent, activity.getString(R.string.choose)), 90);
        } catch (Exception e) {
            ErrorLogger.log(e);
            e.printStackTrace();
            // Any failure in loading or starting the chooser is logged and shown as a snackbar on
            // the content frame.
            activity.showSnackbar(activity.findViewById(R.id.content_frame),
                    activity.getString(R.string.activity_not_found));
        }
    }

	public final void showSnackbar(View xView, String xMessage) {

        // Shows nothing when the view is null or the snackbar preference is off; the last snackbar
        // shown is kept in the field.
        if (xView != null && App.getSharedPrefsKeyEnableSnackbar()) {
            snackbar = Snackbar.make(xView, xMessage, Snackbar.LENGTH_SHORT);
            snackbar.show();
        }

    }

    protected boolean isNetworkAvailable() {
    	return NetworkUtils.isConnected(
    			(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
    }
	
	/**
	 * Attached to the sliding panel in onResume and detached in onPause.
	 */
	public SlidingUpPanelLayout.PanelSlideListener panelSlideListener = new PanelSlideListener(this);

    Animation.AnimationListener panelAnimationListener = new PanelAnimationListener(this);
	
	/**
	 * Needs onCreate to have created openIntent; each call overwrites its action and broadcasts
	 * the same intent object.
	 */
	public final void openNowPlaying() {
		openIntent.setAction("com.mad.ACTION_OPEN_NOW_PLAYING");
		
		sendBroadcast(openIntent);
	}

}
