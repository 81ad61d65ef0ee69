/*
 * Shows one mixtape's or playlist's tracks in a scrolling list under a blurred album-art header,
 * and turns the adapter's per-row actions into playback, queue, download, tag editing, ringtone,
 * sharing, deletion and playlist changes. Each launch or new intent runs reloadData, which reads
 * the intent extras and rebuilds the views in setUpContent. It then either takes the tracks
 * straight from the extras (a parcelable list or a JSON string) or starts a loader whose result
 * reaches setTracks. setTracks copies the list into the tracks field, builds the adapter around
 * trackActionListener and brings row highlighting in line with PlaybackController. onResume and
 * onPause must stay paired, since together they bind and unbind the audio service and attach and
 * detach the scroll callbacks and the adapter listener.
 */
package com.mad.tihh.mixtapes.activities;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.view.ViewAnimationUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.adapter.TrackListAdapter;
import com.mad.tihh.mixtapes.downloads.DownloadService;
import com.mad.tihh.mixtapes.feed.MixtapeFeedLoader2;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;
import com.mad.tihh.mixtapes.playback.ProgressListener;
import com.mad.tihh.mixtapes.services.PlaybackController;
import com.mad.tihh.mixtapes.transform.Transforms;
import com.mad.tihh.mixtapes.utils.AlphaForegroundColorSpan;
import com.mad.tihh.mixtapes.utils.ErrorLogger;
import com.mad.tihh.mixtapes.utils.ImageFader;
import com.mad.tihh.mixtapes.utils.InterpolatorHolder;
import com.mad.tihh.mixtapes.utils.NetworkUtils;
import com.mad.tihh.mixtapes.widget.LoadingView;
import com.mad.tihh.mixtapes.widget.SafeViewFlipper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.blinkenlights.jid3.MP3File;
import org.blinkenlights.jid3.MediaFile;
import org.blinkenlights.jid3.v2.ID3V2_3_0Tag;

/**
 * Serves as loader callback for the track feed and as scroll listener of the list; banners,
 * snackbars, the service binding and the playback callbacks overridden below are inherited from
 * AdActivity.
 */
public class TracklistActivity extends AdActivity implements
        LoaderManager.LoaderCallbacks<List<MusicPlayerFeed>>, ObservableScrollViewCallbacks {
    /**
     * Intent-extra key for the track list encoded as a Gson JSON string. The home-screen shortcut
     * writes it and setUpContent reads it, so opening the shortcut rebuilds the list without
     * running the loader.
     */
    private final static String TRACKS_AS_STRING_KEY = "has_tracks_as_string";
    /**
     * Receives every row and floating-button action from the adapter. The action arrives in the
     * progress argument as a view id, and id is not read. position indexes tracks, and the whole
     * call is ignored when tracks is null, empty or has no item at position.
     */
    protected final ProgressListener trackActionListener = new ProgressListener() {
        @Override
        public void onProgress(int id, final int position, final int progress) {
            if (tracks != null && tracks.size() > 0 && position < tracks.size()) {
                switch (progress) {
                    case R.id.info:
                        showTrackInfo(position);
                        break;
                    case R.id.edit:
                        showRenameDialog(position);
                        break;
                    case R.id.ringtone:
                        setAsRingtone(position);
                        break;
                    case R.id.send:
                        shareTrack(position);
                        break;
                    case R.id.add_playlist:
                        showPlaylistDialog(position);
                        break;
                    case R.id.add_song_to_queue:
                        // A one-item list makes addToQueue's snackbar name the track rather than
                        // the album.
                        selectedTracks = new ArrayList<>();
                        selectedTracks.add(tracks.get(position));
                        addToQueue(selectedTracks);
                        break;
                    case R.id.download:
                        // A download started from a row never leaves an ad pending.
                        adPending = false;
                        // With a removable SD card present, the user chooses the destination in a
                        // dialog. Otherwise the download starts at once, passing the removable-SD
                        // state as the save-to-SD flag.
                        if (App.getRemovableSdState() && App.getRemovableSdPath() != null)
                            showDownloadDialog(tracks, position);
                        else
                            downloadAt(position, tracks);
                        break;
                    case R.id.delete:
                        showDeleteDialog(position);
                        break;

                    case R.id.play:
                        // Because && binds tighter than ||, the track plays at once when nothing
                        // is playing, buffering or preparing, or there is no status text, or the
                        // queue index is 0 or less, or the playing album matches this track's
                        // album. Only when another album is active at a positive index does the
                        // queue question appear.
                        if (!PlaybackController.isPlaying() && !PlaybackController.isBuffering()
                                && !PlaybackController.isPreparing()
                                || TextUtils.isEmpty(PlaybackController.getStatusText())
                                || PlaybackController.getCurrentIndex() <= 0 ||
                                PlaybackController.getAlbumTitle().equalsIgnoreCase(tracks.get(position).getAlbumTitle())) {
                            PlaybackController.isPlaying();
                            adPending = false;
                            playTrack(position, tracks);
                        } else {
                            // Asks whether to merge into the queue that is playing. Yes inserts
                            // this list at the tapped position; no replaces the queue and starts
                            // the tapped track.
                            dialogView = getLayoutInflater()
                                    .inflate(R.layout.dialog_layout_message, null, false);
                            ((TextView) dialogView.findViewById(R.id.dialog_message))
                                    .setText(getString(R.string.add_to_current_queue));
                            new AlertDialog.Builder(TracklistActivity.this, R.style.MyAlertDialogStyle)
                                    .setCancelable(true)
                                    .setTitle(albumTitle)
                                    .setView(dialogView)
                                    .setPositiveButton(getString(R.string.yes),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int whichButton) {
                                                    addTrackToQueue(tracks, position);
                                                }
                                            })
                                    .setNegativeButton(getString(R.string.no),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int whichButton) {
                                                    // Replacing the queue leaves an ad pending only when
                                                    // nothing is playing and the list is not the
                                                    // on-device one (audioId 200000).
                                                    if (!PlaybackController.isPlaying() && audioId != 200000) {
                                                        adPending = true;
                                                    } else {
                                                        adPending = false;
                                                    }
                                                    playTrack(position, tracks);
                                                }
                                            }).show();
                        }

                        break;

                    case R.id.fab_play:
                        fromQueue = true;
                        if (!PlaybackController.isPlaying() && !PlaybackController.isBuffering()
                                && !PlaybackController.isPreparing()
                                || TextUtils.isEmpty(PlaybackController.getStatusText())
                                || PlaybackController.getCurrentIndex() <= 0 ||
                                PlaybackController.getAlbumTitle().equalsIgnoreCase(tracks.get(position).getAlbumTitle())) {
                            // Only on-device lists (200000) and playlists (9000000) show this
                            // button; both play the shown list from its first track. Playlists
                            // used to call PlaybackController.play(), resuming the loaded queue.
                            playTrack(0, tracks);
                        } else {
                            // Same queue question as the play action, but declining restarts from
                            // the list's first track rather than the tapped one.
                            dialogView = getLayoutInflater().inflate(
                                    R.layout.dialog_layout_message, null, false);
                            ((TextView) dialogView
                                    .findViewById(R.id.dialog_message))
                                    .setText(getString(R.string.add_to_current_queue));
                            new AlertDialog.Builder(
                                    TracklistActivity.this,
                                    R.style.MyAlertDialogStyle)
                                    .setCancelable(true)
                                    .setTitle(albumTitle)
                                    .setView(dialogView)
                                    .setPositiveButton(getString(R.string.yes),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int whichButton) {
                                                    addTrackToQueue(tracks, position);
                                                }
                                            })
                                    .setNegativeButton(getString(R.string.no),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int whichButton) {
                                                    playTrack(0, tracks);
                                                }
                                            }).show();
                        }
                        break;


                    case R.id.fab_download:
                        showDownloadAllDialog();
                        break;
                    case R.id.fab_pause:
                        PlaybackController.pause();
                        break;
                    case R.id.remove_from_playlist:
                        showRemoveFromPlaylistDialog(position);
                        break;
                    default:
                        // Row taps without a specific action id land here. The test matches the
                        // play action minus the queue-index clause, so with another album active
                        // the dialog appears even at index 0.
                        if (!PlaybackController.isPlaying() && !PlaybackController.isBuffering()
                                && !PlaybackController.isPreparing()
                                || TextUtils.isEmpty(PlaybackController.getStatusText())
                                || PlaybackController.getAlbumTitle().equalsIgnoreCase(tracks.get(position).getAlbumTitle())) {
                            adPending = false;
                            playTrack(position, tracks);
                        } else {

                            dialogView = getLayoutInflater().inflate(R.layout.dialog_layout_message, null, false);
                            ((TextView) dialogView
                                    .findViewById(R.id.dialog_message))
                                    .setText(getString(R.string.add_to_current_queue));
                            new AlertDialog.Builder(TracklistActivity.this, R.style.MyAlertDialogStyle)
                                    .setCancelable(true)
                                    .setTitle(albumTitle)
                                    .setView(dialogView)
                                    .setPositiveButton(getString(R.string.yes),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int whichButton) {
                                                    addTrackToQueue(tracks, position);
                                                }
                                            })
                                    .setNegativeButton(getString(R.string.no),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int whichButton) {
                                                    adPending = false;
                                                    playTrack(position, tracks);
                                                }
                                            }).show();
                        }
                        break;

                }

            }
        }
    };
    /**
     * These menu flags are read only in onCreateOptionsMenu. A change takes effect after
     * invalidateOptionsMenu, as setUpContent does for on-device lists.
     */
    protected boolean showWallpaper = true;
    protected boolean showAddToQueue = true;
    protected boolean showDownloadArt = true;
    protected boolean showShortcut = true;
    protected boolean showShare = true;
    /**
     * Governs the add-to-queue entry; each playback callback sets it true.
     */
    protected boolean queueItemVisible = false;
    /**
     * Intent extras captured by reloadData; setUpContent takes the track list and album fields
     * from them.
     */
    protected Bundle args;
    protected GridLayout gridLayout;
    /**
     * The activity's own copy of the shown list. Action handlers index it with adapter positions,
     * so it must stay in step with the adapter; delete and remove-from-playlist change both.
     */
    protected ArrayList<MusicPlayerFeed> tracks;
    protected TrackListAdapter adapter;
    /**
     * Body of the most recently inflated dialog, shared by every dialog here. Click handlers that
     * read the edit fields look them up in it at click time.
     */
    protected View dialogView;
    /**
     * Last title and artist reported by the playback callbacks and handed to the adapter for
     * highlighting; "-1" holds until the first report.
     */
    private String playingTitle = "-1";
    private String playingArtist = "-1";
    /**
     * Save-to-SD checkbox of the latest download dialog. Its checked state when the button is
     * pressed becomes startDownloadService's saveToSd flag.
     */
    AppCompatCheckBox saveToSdCheckBox;
    /**
     * Chooses how the list is handled. 200000 uses local files, checking file existence instead of
     * network, loading the art as a File and hiding four menu items. 200000 and 80000 both skip
     * the interstitial, and the value is also passed to the loader and the adapter.
     */
    protected int audioId;
    /**
     * Album art location, used as a URL or as a file path. It also serves as the Picasso tag that
     * onPause and onResume pause and resume.
     */
    protected String albumArt;
    protected ObservableRecyclerView mRecyclerView;
    protected View listBackground;
    protected ImageView albumArtView;
    protected LoadingView loadingView;
    protected String playlistName;
    protected ImageView toolbarShadow;
    private boolean ready = true;
    protected MenuItem wallpaperItem;
    protected MenuItem addToQueueItem;
    protected MenuItem downloadArtItem;
    protected MenuItem shortcutItem;
    protected MenuItem shareItem;
    protected MenuItem queueMenuItem;
    /**
     * Scroll distance over which the toolbar fades in; onScrollChanged divides by it.
     */
    protected int headerPadding;
    protected View toolbarView;
    /**
     * Toolbar title and the span whose alpha follows scrolling. Both stay null when the album
     * title is empty.
     */
    protected SpannableString titleText;
    protected AlphaForegroundColorSpan titleSpan;
    ArrayList<MusicPlayerFeed> selectedTracks;
    private int actionBarHeight;
    protected String link;
    /**
     * Extras of the latest download request. Each startDownloadService call overwrites it, so
     * after a download-all it holds the last track's values.
     */
    private String[] downloadArgs;
    /**
     * Ad flags set by the handlers in this class and reset to false in onResume; isTracklistScreen
     * is set once in onCreate.
     */
    boolean adPending, adDisplayed, isTracklistScreen;
    boolean fromQueue;
    /**
     * Toolbar alpha from 0 to 1, derived from the scroll offset.
     */
    float scrollAlpha = 1f;
    protected String albumArtist;
    protected String albumTitle;
    /**
     * Receives the first track's artwork for the add-shortcut action. The field keeps a strong
     * reference because Picasso holds targets weakly; onDestroy nulls it.
     */
    protected Target imageTarget = new Target() {

        @Override
        @SuppressLint("NewApi")
        public void onBitmapLoaded(Bitmap b, Picasso.LoadedFrom from) {
            try {
                if (b != null) {

                    // The shortcut's intent reopens this activity in a fresh task. It carries the
                    // whole list as JSON plus the album extras taken from the first track, so
                    // setUpContent can rebuild the screen without a network load.
                    Intent shortcutIntent = new Intent(
                            TracklistActivity.this,
                            TracklistActivity.class);
                    shortcutIntent
                            .setAction(Intent.ACTION_VIEW);
                    shortcutIntent
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shortcutIntent
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    shortcutIntent
                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    shortcutIntent.putExtra(TRACKS_AS_STRING_KEY,
                            new Gson().toJson(tracks));
                    shortcutIntent.putExtra("audio_id", audioId);
                    shortcutIntent.putExtra("link",
                            tracks.get(0).getShareLink());
                    shortcutIntent.putExtra("album_art",
                            tracks.get(0).getImage());
                    shortcutIntent.putExtra("album_title",
                            tracks.get(0).getAlbumTitle());
                    shortcutIntent.putExtra("album_artist",
                            tracks.get(0).getAlbumArtist());
                    Intent shortcutAdd = new Intent();

                    // Center-crops the art to a square of the configured size. For example, a size
                    // of 192 and a 400x300 bitmap give a scale of 0.64 and a 256x192 drawing. The
                    // drawing is shifted by -32 px horizontally, so 32 px are cut from each side.
                    int shortcutImageSize = getResources().getInteger(R.integer.shortcut_image_size);

                    int width = b.getWidth();
                    int height = b.getHeight();
                    if (width != shortcutImageSize || height != shortcutImageSize) {
                        float scale = (float) shortcutImageSize / Math.min(width, height);
                        Bitmap scaledBitmap = Bitmap.createBitmap(shortcutImageSize, shortcutImageSize, Bitmap.Config.RGB_565);

                        int newWidth = Math.round(b.getWidth() * scale);
                        int newHeight = Math.round(b.getHeight() * scale);
                        Canvas canvas = new Canvas(scaledBitmap);
                        canvas.translate((shortcutImageSize - newWidth) / 2f, (shortcutImageSize - newHeight) / 2f);
                        canvas.scale(scale, scale);
                        canvas.drawBitmap(b, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
                        b = scaledBitmap;
                    }

                    shortcutAdd.putExtra(
                            Intent.EXTRA_SHORTCUT_ICON,
                            b);
                    shortcutAdd.putExtra(
                            Intent.EXTRA_SHORTCUT_INTENT,
                            shortcutIntent);
                    shortcutAdd.putExtra(
                            Intent.EXTRA_SHORTCUT_NAME,
                            tracks.get(0)
                                    .getAlbumTitle());
                    // Launchers that accept this broadcast add the icon; the success snackbar only
                    // follows the sending of the broadcast.
                    shortcutAdd
                            .setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                    sendBroadcast(shortcutAdd);
                    showSnackbar(mRecyclerView,
                            getString(R.string.shortcut_success));
                }


            } catch (Exception e) {
                // Any failure while building the shortcut reports failure instead of crashing the
                // screen.
                showSnackbar(mRecyclerView,
                        getString(R.string.shortcut_failed));
            }
        }

        @Override
        public void onBitmapFailed(Drawable e) {
            showSnackbar(mRecyclerView,
                    getString(R.string.shortcut_failed));
        }

        @Override
        public void onPrepareLoad(Drawable placeholder) {
        }

    };

    @Override
    public final void onLoadFinished(Loader<List<MusicPlayerFeed>> loader, List<MusicPlayerFeed> res) {
        setTracks((List<MusicPlayerFeed>) res);
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {

        // Tears down what setUp and setTracks created: banners, the pending art request, the list
        // copy, the adapter, scroll callbacks, the title span and the animation listener.
        if (facebookDetailsBanner != null) {
            facebookDetailsBanner.destroy();
        }
        if (adMobActivityBanner != null)
            adMobActivityBanner.destroy();

        if (albumArtView != null) {
            try {
                App.getPicasso().cancelRequest(albumArtView);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
        imageTarget = null;
        if (tracks != null) {
            tracks.clear();
            tracks = null;
        }
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        if (mRecyclerView != null) {
            mRecyclerView.setScrollViewCallbacks(null);
            mRecyclerView = null;
        }
        args = null;
        titleText = null;
        titleSpan = null;
        if (slideAnimation != null) {
            slideAnimation.setAnimationListener(null);
            slideAnimation = null;
            fadeListener = null;
        }
        try {
            // Any error while clearing the header fade is ignored.
            ImageFader.with(new WeakReference<>(albumArtView)).clear();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Mirrors onResume. The service binding, scroll callbacks, adapter listener and Picasso
        // tag are undone here and restored there.
        unbindAudioService();
        super.onPause();
        if (mRecyclerView != null) {
            mRecyclerView.setScrollViewCallbacks(null);

        }
        if (adapter != null) {
            adapter.playbackController = null;

        }
        if (!TextUtils.isEmpty(albumArt))
            App.getPicasso().pauseTag(albumArt);


        try {
            ImageFader.with(new WeakReference<>(albumArtView)).clear();
        } catch (Exception e) {
        }
    }


    @Override
    public void onResume() {
        bindAudioService();
        // Resumes the art requests paused in onPause under the same tag.
        if (!TextUtils.isEmpty(albumArt))
            App.getPicasso().resumeTag(albumArt);
        if (mRecyclerView != null) {
            mRecyclerView.setScrollViewCallbacks(this);
        }
        if (adapter != null) {
            adapter.playbackController = trackActionListener;
        }
        // Each return to the screen starts with no ad pending or shown.
        adPending = false;
        adDisplayed = false;
        super.onResume();
        schedulePlaybackStateUpdate();


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each item's visibility comes from its flag. add_mixtape_to_queue is looked up twice, so
        // its final visibility is queueItemVisible and not showAddToQueue.
        getMenuInflater().inflate(R.menu.tracklist_items, menu);
        wallpaperItem = menu.findItem(R.id.set_wallpaper);
        wallpaperItem.setVisible(showWallpaper);

        addToQueueItem = menu.findItem(R.id.add_mixtape_to_queue);
        addToQueueItem.setVisible(showAddToQueue);

        downloadArtItem = menu.findItem(R.id.download_album_art);
        downloadArtItem.setVisible(showDownloadArt);
        shortcutItem = menu.findItem(R.id.add_shortcut);
        shortcutItem.setVisible(showShortcut);

        shareItem = menu.findItem(R.id.share_menu_item);
        shareItem.setVisible(showShare);

        queueMenuItem = menu.findItem(R.id.add_mixtape_to_queue);
        queueMenuItem.setVisible(queueItemVisible);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        String url;
        switch (item.getItemId()) {
            case R.id.add_mixtape_to_queue:
                addToQueue(tracks);
                break;

            case R.id.share_menu_item:
                // Shares the album art with a subject and message built from the album title and
                // artist. The first track's new flag adds the "new mixtape" wording.
                if (tracks != null && tracks.size() > 0)
                    shareAlbumArt(albumArt, (tracks.get(0).getIsNew() ? "New mixtape: " : "") + albumTitle.trim() + " by " + albumArtist, "Check out this " + (tracks.get(0).getIsNew() ? "new mixtape \"" : "mixtape \"") + albumTitle.trim() + "\" by " + albumArtist + ". Get the mixtape by downloading the \"Beat Crate\" app available from http://link.example/app or http://link.example/app-alt");
                break;
            case R.id.settings:
                openSettings();
                break;
            case R.id.download_album_art:
                url = albumArt;
                // Only when storage permission is granted is the art queued with DownloadManager.
                // DownloadManager saves it to the public Downloads folder and notifies the user on
                // completion.
                if (requestStoragePermission()) {
                    DownloadManager.Request request = new DownloadManager.Request(
                            Uri.parse(url));
                    request.setDescription("album art");
                    request.setTitle(albumTitle);
                    request.allowScanningByMediaScanner();
                    request.setShowRunningNotification(true);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS).mkdirs();

                    // Path separators in the title would name subfolders, so both kinds of slash
                    // become underscores; for example, "A/B" gives "A_B.jpg".
                    String artFileName = (albumTitle + ".jpg")
                            .replace('/', '_').replace('\\', '_');
                    request.setDestinationInExternalPublicDir(
                            Environment.DIRECTORY_DOWNLOADS,
                            artFileName);
                    DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    manager.enqueue(request);

                }
                break;
            case R.id.set_wallpaper:
                String artUrl = albumArt;
                // A value starting with "http" is treated as a URL and anything else as a file path.
                // The serial executor runs repeated requests one at a time.
                if (!TextUtils.isEmpty(artUrl) && artUrl.startsWith("http")) {
                    new SetHomeWallpaperUrlTask(this, artUrl)
                            .executeOnExecutor(
                                    AsyncTask.SERIAL_EXECUTOR);
                } else if (!TextUtils.isEmpty(artUrl)) {
                    new SetHomeWallpaperFileTask(this, artUrl)
                            .executeOnExecutor(
                                    AsyncTask.SERIAL_EXECUTOR);

                }
                break;

            case android.R.id.home:
                // Up navigation acts as Back; a successful return here stops the fall-through
                // below.
                try {
                    super.onBackPressed();
                    return true;
                } catch (Exception e) {
                }
                // falls through: a failed back press adds the shortcut instead
            case R.id.add_shortcut:
                if (tracks != null && tracks.size() > 0) {
                    try {
                        // Loading into imageTarget continues in onBitmapLoaded, which builds and
                        // broadcasts the shortcut.
                        App.getPicasso().load(tracks.get(0)
                                .getImage()).into(imageTarget);
                    } catch (OutOfMemoryError e) {
                        ErrorLogger
                                .log(e);
                    } catch (Exception e) {
                        ErrorLogger
                                .log(e);
                    }
                }
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;

    }


    @Override
    public void onNewIntent(Intent intent) {
        // Storing the new intent makes reloadData read its extras, so a relaunch with other extras
        // replaces the shown list.
        if (intent != null)
            setIntent(intent);
        reloadData();
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        // Requests storage access up front; the album-art download checks it again before saving.
        requestStoragePermission();
        try {
            // On Lollipop and later, the layout extends under a transparent status bar, so the
            // header image fills the top of the screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                getWindow().setStatusBarColor(
                        Color.TRANSPARENT);
            }
        } catch (Exception e) {
        }
        try {
            Thread.currentThread().setContextClassLoader(
                    TracklistActivity.class
                            .getClassLoader());
        } catch (Exception e) {
        }
        isTracklistScreen = true;
        // Everything else, including the content view, is set up by reloadData, which onNewIntent
        // also calls.
        reloadData();

    }

    /**
     * Builds the views for the current args and copies any track data found there into tracks;
     * setTracks then displays it.
     */
    protected void setUpContent() {
        setContentView(R.layout.activity_tracklist);
        detailsAdContainer = (RelativeLayout) findViewById(R.id.ad_view);
        if (detailsAdContainer != null)
            createActivityBanner();
        if (args != null) {
            String value;
            // A parcelable list is read first. A non-empty JSON string under TRACKS_AS_STRING_KEY
            // replaces it when both are present.
            if (args.containsKey("has_tracks")) {
                ArrayList<MusicPlayerFeed> parcelableTracks = args
                        .getParcelableArrayList("has_tracks");
                tracks = new ArrayList<>(
                        parcelableTracks);

            }

            if (args.containsKey(TRACKS_AS_STRING_KEY) && !TextUtils.isEmpty(args.getString(TRACKS_AS_STRING_KEY))) {
                value = args.getString(TRACKS_AS_STRING_KEY);

                ArrayList<MusicPlayerFeed> parsedTracks = new Gson()
                        .fromJson(value,
                                new TypeToken<ArrayList<MusicPlayerFeed>>() {
                                }.getType());

                tracks = new ArrayList<>(
                        parsedTracks);
            }

            // A missing audio_id reads as 0 and missing strings read as null, so such extras are
            // handled as a non-device list.
            audioId = args.getInt("audio_id");
            link = args.getString("link");
            albumArt = args.getString("album_art");
            albumArtist = args.getString("album_artist");
            albumTitle = args.getString("album_title");

            // Without a title, titleText and titleSpan stay null, and the alpha updates fail
            // silently inside their try blocks.
            if (!TextUtils.isEmpty(albumTitle)) {
                String title = albumTitle;
                titleText = new SpannableString(title);
                titleSpan = new AlphaForegroundColorSpan();
            }


        }

        // Lists with audioId 200000 or 80000 show no interstitial.
        if (audioId != 200000 && audioId != 80000)
            showInterstitial();

        actionBarHeight = getResources()
                .getDimensionPixelOffset(R.dimen.abc_action_bar_default_height_material);

        toolbarShadow = (ImageView) findViewById(R.id.toolbar_shadow);

        // The shadow starts hidden and fades in with scrollAlpha.
        ViewCompat.setAlpha(toolbarShadow, 0);
        // Installs the toolbar as action bar with a title of alpha 0 and a transparent background.
        isPlayServicesAvailable();

        mRecyclerView = (ObservableRecyclerView) findViewById(R.id.list);

        // The list stays invisible until setTracks starts its slide-in; fadeListener makes it
        // visible when the animation starts.
        mRecyclerView.setScrollViewCallbacks(this);
        mRecyclerView.setVisibility(View.INVISIBLE);
        headerPadding = getResources().getDimensionPixelSize(
                R.dimen.header_padding);
        listBackground = findViewById(R.id.list_background);
        loadingView = (LoadingView) findViewById(R.id.loading_view);

        albumArtView = (ImageView) findViewById(R.id.image);
        // The shared transition name lets an activity transition animate matching art into the
        // header.
        ViewCompat.setTransitionName(albumArtView,
                getString(R.string.transition_image));
        // 200000: tracks stored on the device, album art is a local file
        if (audioId == 200000) {
            showShortcut = false;
            showShare = false;
            showDownloadArt = false;
            showAddToQueue = false;

            getDelegate().invalidateOptionsMenu();

            try {

                // Device lists load the art from a file path. The tag lets onPause and onResume
                // control this request, and a failed load shows black.
                App.getPicasso().load(new File(albumArt)).error(android.R.color.black).tag(albumArt)
                        .transform(Transforms.getSmallBlurTransform())
                        .noFade().into(albumArtView, new com.squareup.picasso.Callback() {
                            @Override
                            @SuppressLint("NewApi")
                            public void onSuccess() {
                                // Below Lollipop the image fades in. From Lollipop on it is
                                // revealed in a circle growing from the center to the larger side;
                                // a 1080x600 view, for example, reveals from (540, 300) up to
                                // radius 1080. Every failure path still ends with the view
                                // visible.
                                try {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                        ImageFader.with((new WeakReference<>(albumArtView))).fadeIn();

                                    } else {


                                        try {
                                            Animator anim = ViewAnimationUtils.createCircularReveal(albumArtView, albumArtView.getWidth() / 2, albumArtView.getHeight() / 2, 0,
                                                    Math.max(albumArtView.getWidth(), albumArtView.getHeight()));
                                            albumArtView.setVisibility(View.VISIBLE);

                                            anim.start();

                                        } catch (Exception e) {
                                            albumArtView.setVisibility(View.VISIBLE);

                                        }
                                    }
                                } catch (Exception e) {
                                    try {
                                        albumArtView.setVisibility(View.VISIBLE);
                                    } catch (Exception ex) {
                                        ErrorLogger.log(ex);
                                    }
                                }


                            }

                            @Override
                            public void onError() {

                            }
                        });
            } catch (OutOfMemoryError e) {
                ErrorLogger.log(e);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }


        } else {


            try {

                // Other lists load the same blurred art from its URL and use the identical reveal.
                App.getPicasso().load(albumArt).error(android.R.color.black).transform(Transforms.getSmallBlurTransform()).tag(albumArt).noFade().into(albumArtView, new com.squareup.picasso.Callback() {

                    @Override
                    @SuppressLint("NewApi")
                    public void onSuccess() {
                        try {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                ImageFader.with((new WeakReference<>(albumArtView))).fadeIn();

                            } else {


                                try {
                                    Animator anim = ViewAnimationUtils.createCircularReveal(albumArtView, albumArtView.getWidth() / 2, albumArtView.getHeight() / 2, 0,
                                            Math.max(albumArtView.getWidth(), albumArtView.getHeight()));
                                    albumArtView.setVisibility(View.VISIBLE);

                                    anim.start();
                                } catch (Exception e) {
                                    albumArtView.setVisibility(View.VISIBLE);

                                }
                            }
                        } catch (Exception e) {
                            try {
                                albumArtView.setVisibility(View.VISIBLE);
                            } catch (Exception ex) {
                            }
                        }


                    }

                    @Override
                    public void onError() {

                    }
                });
            } catch (OutOfMemoryError e) {
                ErrorLogger.log(e);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }


        }


    }


    private void reloadData() {
        // Resumes requests tagged with the art of the list shown so far, before args are replaced.
        App.getPicasso()
                .resumeTag(albumArt);
        args = getIntent().getExtras();
        // DashClock's click carries no mixtape and left this screen empty: the player opens the
        // playing one, as the panel's "open mixtape" does.
        if ("com.mad.tihh.action.ACTION_OPEN_CURRENT_MIXTAPE".equals(getIntent().getAction()))
            openNowPlaying();
        // Drops the previous list, adapter and scroll callbacks before setUpContent builds them
        // again, so a new intent never mixes old rows with new ones.
        if (tracks != null) {
            tracks.clear();
            tracks = null;
        }
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }

        if (mRecyclerView != null) {
            mRecyclerView.setScrollViewCallbacks(null);
            mRecyclerView = null;

        }

        setUpContent();

        // Initializes the loader
        if (args != null) {

            // Tracks carried in the extras are shown directly; otherwise loader 20 fetches them
            // and onLoadFinished calls setTracks. initLoader reuses an existing loader with that
            // id, so a reload can receive its earlier result. With no extras at all nothing loads
            // and the list stays hidden.
            if (args.containsKey("has_tracks") || args.containsKey(TRACKS_AS_STRING_KEY))
                setTracks(tracks);
            else
                getSupportLoaderManager().initLoader(20, args, this);

        }



    }

    @Override
    protected final boolean isNetworkAvailable() {

        // Playback of remote lists and every download path check connectivity through this first.
        return NetworkUtils
                .isConnected((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE));
    }

    /**
     * Shows the loaded tracks, or the error state when there are none.
     */
    protected final void setTracks(List<MusicPlayerFeed> r) {

        // For a non-empty input, tracks becomes a copy. The adapter receives the input list, the
        // album fields and trackActionListener, through which every row action comes back here.
        if (r != null && r.size() > 0) {
            tracks = new ArrayList<>(r);
            adapter = new TrackListAdapter(
                    new WeakReference<>((ArrayList<MusicPlayerFeed>) r), audioId, albumTitle, albumArtist, albumArt, trackActionListener);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(TracklistActivity.this);

            mRecyclerView.setLayoutManager(linearLayoutManager);
            mRecyclerView.setHasFixedSize(true);

            mRecyclerView.setAdapter(adapter);
            findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            // Only the first display animates; a list that is already visible is refilled without
            // the slide.
            if (mRecyclerView != null && mRecyclerView.getVisibility() == View.INVISIBLE) {
                try {
                    // Slides in over 750 ms with one interpolator, shared through
                    // InterpolatorHolder and created on first use. If anything fails, the list is
                    // simply made visible.
                    slideAnimation.setDuration(750);
                    if (InterpolatorHolder.interpolator == null) {
                        InterpolatorHolder.interpolator = new AccelerateDecelerateInterpolator();
                    }
                    slideAnimation.setInterpolator(InterpolatorHolder.interpolator);
                    slideAnimation.setAnimationListener(fadeListener);

                    mRecyclerView.startAnimation(slideAnimation);
                } catch (Exception e) {
                    mRecyclerView.setVisibility(View.VISIBLE);

                }
            }
            // The input list is cleared after display; tracks is the separate copy made above, so
            // it keeps every row.
            r.clear();
            // Brings highlighting in line with the current playback state when the list appears.
            if (PlaybackController.isPlaying()) {
                onNowPlayingChanged(PlaybackController.getAlbumTitle(),
                        PlaybackController.getTrackTitle());

            }
            if (PlaybackController.isBuffering()) {
                onTrackMetadataChanged(
                        PlaybackController.getAlbumTitle(),
                        PlaybackController.getTrackTitle());

            }
            if (PlaybackController.isBuffering()) {
                // Passes the preparing state as the isBuffering argument.
                onPlayStateChanged(
                        PlaybackController.isPreparing(),
                        PlaybackController.getAlbumTitle(),
                        PlaybackController.getTrackTitle());

            }
        } else {

            // With no tracks, the progress indicator gives way to the error message.
            loadingView.hideProgressLayout();
            loadingView.showError();
            loadingView.showMessageLayout();

        }


    }

    @Override
    public final void onLoaderReset(Loader<List<MusicPlayerFeed>> loader) {
        // The adapter is released but not nulled; the next setTracks replaces it.
        if (adapter != null) {
            adapter.release();
        }

    }

    @Override
    public final Loader<List<MusicPlayerFeed>> onCreateLoader(int id, Bundle args) {
        // The loader takes its parameters from fields set in setUpContent; the id and args
        // arguments are not read.
        return new MixtapeFeedLoader2(this, audioId, link, albumArt, albumTitle, albumArtist, link);
    }


    /**
     * Installs the toolbar as action bar with up navigation and a title, then gives it a
     * transparent background. Failures in the action-bar setup are ignored.
     */
    protected final void isPlayServicesAvailable() {


        toolbarView = findViewById(R.id.toolbar);

        try {
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            getDelegate().getSupportActionBar().setDisplayShowTitleEnabled(true);
            getDelegate().getSupportActionBar().setDisplayShowTitleEnabled(true);
            getDelegate().getSupportActionBar().setHomeButtonEnabled(true);
        } catch (Throwable t) {
        }

        try {
            // The title starts fully transparent and fades in as the list scrolls.
            titleSpan.alpha = 0;
            titleText.setSpan(titleSpan, 0, titleText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            setActionBarTitle(titleText);
        } catch (Exception e) {
        }
        int baseColor = getResources().getColor(R.color.brand_color_solid);

        int color = baseColor;

        // Alpha 0 matches scrollAlpha at scroll offset 0, so the toolbar is clear until the list
        // moves.
        float alpha = Math.min(1, 0 / 1);
        toolbarView.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, color));

    }

    private void setActionBarTitle(SpannableString title) {
        // Skips the update while no action bar is installed.
        if (getDelegate().getSupportActionBar() != null) {
            getDelegate().getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Reapplies the scroll-dependent colors and offsets for the restored scroll position.
        onScrollChanged(mRecyclerView.getCurrentScrollY(), false, false);
    }

    @Override
    public final void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

        // Maps the offset onto 0..1 across the header height. With headerPadding 300, offset 0
        // gives 0, 150 gives 0.5, and 300 or more gives 1.
        scrollAlpha = 1 - (float) Math.max(0, headerPadding - scrollY)
                / headerPadding;
        int baseColor = getResources().getColor(R.color.brand_color_solid);


        int color = baseColor;

        if (toolbarView != null)
            toolbarView
                    .setBackgroundColor(ScrollUtils.getColorWithAlpha(scrollAlpha, color));

        try {
            // Header art and grid move up at half the scroll speed. -scrollY / 2 is integer
            // division, so an offset of 151 moves them 75 px.
            if (albumArtView != null)
                albumArtView.setTranslationY(-scrollY / 2);
            if (gridLayout != null)
                gridLayout.setTranslationY(-scrollY / 2);
            toolbarShadow.setAlpha(scrollAlpha);

            // The list background starts headerPadding px down and rises with the list until it
            // reaches the top. For example, offset 150 with padding 300 leaves it at 150.
            listBackground.setTranslationY(Math.max(0, -scrollY
                    + headerPadding));
        } catch (Exception e) {
        }
        try {
            // The title fades with the same alpha as the toolbar color.
            titleSpan.alpha = scrollAlpha;

            setActionBarTitle(titleText);
        } catch (Exception e) {
        }


    }

    /**
     * Required by ObservableScrollViewCallbacks; touch events need no handling here.
     */
    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }

    /**
     * Starts playback of r at position. Device lists (audioId 200000) return silently when the
     * chosen file is gone; every other list needs a network connection. A non-empty list then
     * replaces the queue with a copy, after pausing whatever is playing.
     */
    public final void playTrack(int position, List<MusicPlayerFeed> r) {
        bindAudioService();

        switch (audioId) {
            case 200000:
                if (r != null && r.size() > 0 && position < r.size() && !new File(r.get(position).getLink()).exists()) {
                    return;

                }
                break;
            default:
                if (!isNetworkAvailable()) {
                    showSnackbar(mRecyclerView,
                            getString(R.string.network_error));
                    return;
                }

                break;
        }

        if (r != null && r.size() > 0) {
            if (PlaybackController.isPlaying())
                PlaybackController.pause();
            PlaybackController.setPlaylist(
                    new ArrayList<>(r),
                    position);
        } else {
            showSnackbar(mRecyclerView,
                    getString(R.string.playback_failed_title));
        }


    }


    /**
     * Runs when a new track starts. It stores the reported names and applies highlight mode 1,
     * clears fromQueue, and reveals the add-to-queue entry.
     */
    @Override
    protected final void onNowPlayingChanged(final String artist, final String title) {
        fromQueue = false;
        playingTitle = title;
        playingArtist = artist;
        if (adapter != null) {
            adapter.setHighlight(1, playingTitle,
                    playingArtist);
            // notifyDataSetChanged throws IllegalStateException while the RecyclerView is
            // computing a layout or scrolling; in that case the refresh is skipped.
            try {
                adapter.notifyDataSetChanged();
            } catch (IllegalStateException e) {
            }
        }

        queueItemVisible = true;
        getDelegate().invalidateOptionsMenu();
    }

    /**
     * Same as onNowPlayingChanged, but with highlight mode 2 and fromQueue set.
     */
    @Override
    protected final void onTrackMetadataChanged(final String artist, final String title) {
        fromQueue = true;
        playingTitle = title;
        playingArtist = artist;
        if (adapter != null) {
            adapter.setHighlight(2, playingTitle,
                    playingArtist);

            try {
                adapter.notifyDataSetChanged();
            } catch (IllegalStateException e) {
            }
        }

        queueItemVisible = true;
        getDelegate().invalidateOptionsMenu();

    }


    /**
     * Only buffering with both names non-empty changes highlighting, and mode 0 is posted to
     * delayedHandler rather than applied directly. Every call reveals the add-to-queue entry.
     */
    @Override
    protected final void onPlayStateChanged(final boolean isBuffering, final String artist, final String title) {


        try {
            if (adapter != null) {
                if (isBuffering) {

                    if (delayedHandler != null && !TextUtils
                            .isEmpty(artist) && !TextUtils
                            .isEmpty(title))
                        delayedHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    adapter.setHighlight(0, title,
                                            artist);
                                    adapter.notifyDataSetChanged();
                                } catch (Exception e) {
                                }
                            }

                        });
                }
            }
        } catch (Exception e) {
        }


        queueItemVisible = true;
        getDelegate().invalidateOptionsMenu();

    }


    /**
     * Lets the user pick one of the app's playlists for the track at position. A null reference
     * shows an unknown-error snackbar, and an already-cleared one shows nothing.
     */
    protected final void showPlaylistDialog(final int position) {
        if (tracks.size() > 0 && position < tracks.size()) {
            dialogView = getLayoutInflater().inflate(R.layout.dialog_layout_select_playlist, null);

            try {
                final WeakReference<List<String>> names = App.getPlaylistsTranslatedNames();
                if (names != null) {
                    if (names != null) {
                        if (names.get() != null) {


                            final List<String> playlists = names.get();
                            final ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, playlists);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            final Spinner sp = (Spinner) dialogView.findViewById(R.id.select_playlist);

                            sp.setAdapter(adapter);


                            sp.setSelection(0);
                            new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                                    .setCancelable(true)
                                    .setView(dialogView)
                                    .setTitle(getString(R.string.add_to_playlist))
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            if (!App.isPlaylistNull() && tracks != null) {
                                                // The spinner index picks the playlist through
                                                // App.getPlaylistName; the track is passed inside a
                                                // WeakReference.
                                                App.addToPlaylist(App.getPlaylistName(sp.getSelectedItemPosition()), new WeakReference<>(tracks.get(position)));

                                                showSnackbar(mRecyclerView, getString(R.string.successfully_added_to_playlist));
                                            }


                                        }
                                    })

                                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                        }
                                    }).show();

                            // Only the WeakReference is cleared; the spinner adapter still holds
                            // the list.
                            names.clear();
                        }
                    }
                } else {
                    showSnackbar(mRecyclerView, getString(R.string.unknown_error));
                }
            } catch (Exception e) {
                showSnackbar(
                        mRecyclerView,
                        getString(R.string.failed_to_add_to_playlist));
            }


        }
    }

    /**
     * Appends a copy of r to the running queue, or starts a new queue at index 0 when the status
     * text is null. The snackbar names the album for several tracks and the track for a single
     * one.
     */
    private void addToQueue(List<MusicPlayerFeed> r) {
        if (r != null && r.size() > 0) {

            ArrayList<MusicPlayerFeed> queue = new ArrayList<>(r);


            try {
                if (queue.size() > 0) {
                    if (PlaybackController.getStatusText() != null) {
                        PlaybackController.appendToQueue(new ArrayList<>(queue));
                    } else {
                        PlaybackController.setPlaylist(new ArrayList<>(queue), 0);
                    }
                    showSnackbar(
                            mRecyclerView,
                            r.size() > 1 ? r.get(0).getAlbumTitle() + " " + getString(R.string.successfully_added_to_queue) :
                                    r.get(0).getTitle() + " " + getString(R.string.successfully_added_to_queue));
                } else {
                    showSnackbar(mRecyclerView, getString(R.string.error));
                }
            } catch (Exception e) {
                showSnackbar(mRecyclerView, getString(R.string.error));
            }
        }


    }

    /**
     * Shows the local file's path and size, and does nothing when the link is not an existing
     * file. The size is shown in whole megabytes, truncated; 5,500,000 bytes shows "5MB".
     */
    protected final void showTrackInfo(int position) {
        if (position < tracks.size()) {

            File f = new File(tracks.get(position).getLink());
            if (f.exists()) {
                dialogView = getLayoutInflater().inflate(R.layout.dialog_layout_info, null);
                ((TextView) dialogView
                        .findViewById(R.id.location_text_view))
                        .setText(f.getAbsolutePath());

                ((TextView) dialogView
                        .findViewById(R.id.size_text_view))
                        .setText((f.length() / 1024 / 1024) + "MB");
                new AlertDialog.Builder(
                        this,
                        R.style.MyAlertDialogStyle)
                        .setCancelable(true)
                        .setTitle(tracks.get(position).getTitle())
                        .setView(dialogView)
                        .setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int whichButton) {

                                    }
                                }).show();

            }
        }

    }

    /**
     * Offers the track's title, artist and album for editing; confirming passes the edited text to
     * updateTrackInfo.
     */
    protected final void showRenameDialog(final int position) {
        dialogView = getLayoutInflater().inflate(R.layout.dialog_layout_rename_song, null);
        if (tracks.size() > 0 && position < tracks.size()) {
            ((EditText) dialogView.findViewById(R.id.song_title_edit_text))
                    .setText(tracks.get(position).getTitle());
            ((EditText) dialogView.findViewById(R.id.song_title_edit_text))
                    .setOnLongClickListener(new View.OnLongClickListener() {

                        // Returning true consumes the long press, so the field's default
                        // long-press handling does not run.
                        public boolean onLongClick(View paramView) {
                            return true;
                        }
                    });
            ((EditText) dialogView.findViewById(R.id.artist_title_edit_text))
                    .setText(tracks.get(position).getArtist());
            ((EditText) dialogView.findViewById(R.id.artist_title_edit_text))
                    .setOnLongClickListener(new View.OnLongClickListener() {


                        public boolean onLongClick(View paramView) {
                            return true;
                        }
                    });
            ((EditText) dialogView.findViewById(R.id.album_title_edit_text))
                    .setText(tracks.get(position).getAlbumTitle());
            ((EditText) dialogView.findViewById(R.id.album_title_edit_text))
                    .setOnLongClickListener(new View.OnLongClickListener() {


                        public boolean onLongClick(View paramView) {
                            return true;
                        }
                    });

        }
        new AlertDialog.Builder(
                this,
                R.style.MyAlertDialogStyle)
                .setCancelable(true)
                .setTitle(tracks
                        .get(position).getTitle())
                .setView(dialogView)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int whichButton) {
                                // The values are read from dialogView when the button is pressed.
                                String songTitle = ((EditText) dialogView.findViewById(R.id.song_title_edit_text)).getText().toString();
                                String artistTitle = ((EditText) dialogView.findViewById(R.id.artist_title_edit_text)).getText().toString();
                                String albumTitle = ((EditText) dialogView.findViewById(R.id.album_title_edit_text)).getText().toString();
                                updateTrackInfo(position, songTitle, artistTitle, albumTitle);
                            }
                        })

                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int whichButton) {

                            }
                        }).show();

    }

    /**
     * Returns the free bytes on the file system that holds root, or -1 when StatFs fails. Before
     * Jelly Bean MR2 only the int getters exist; blockSize is a long, so the product is computed
     * in long.
     */
    @SuppressLint("NewApi")
    private static float getAvailableBytes(File root) {
        float available = -1;
        try {
            StatFs stat = new StatFs(root
                    .getPath());
            long availableBytes;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                long blockSize = stat.getBlockSize();
                availableBytes = stat.getAvailableBlocks() * blockSize;
            } else {
                long blockSize = stat.getBlockSizeLong();
                availableBytes = stat.getAvailableBlocksLong() * blockSize;
            }

            available = availableBytes;
        } catch (Exception e) {
        }
        return available;
    }

    /**
     * Formats a byte count with the largest 1024-based unit. 1536 gives a log ratio of 1.06, so
     * one group and "1.5 KB"; 500 gives "500 B". Zero or a negative count, including -1 from
     * getAvailableBytes, gives "0".
     */
    private static String formatSize(long size) {
        String suffix;
        if (size <= 0) return "0";
        final String [] units = new String [] {"B", "KB", "MB", "GB", "TB"};
        final int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        suffix = (new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups]);
        return suffix;
    }

    /**
     * Confirms downloading the whole list and shows the free space on the device. When a removable
     * card is present, it also shows the card's free space and a save-to-SD checkbox. Without a
     * network, only a snackbar appears.
     */
    protected final void showDownloadAllDialog() {


        if (isNetworkAvailable()) {
            dialogView = getLayoutInflater().inflate(R.layout.dialog_layout_download_confirmation, null);

            TextView tV = (TextView) dialogView.findViewById(R.id.dialog_message_download_confirmation);
            if (tracks != null && tracks.size() > 0)
                tV.setText(
                        getResources().getQuantityString(R.plurals.plurals_download_tracks, tracks.size(), tracks.size())
                );

            TextView freeSpaceTV = (TextView) dialogView.findViewById(R.id.free_space_device);

            try {
                File dl = Environment
                        .getExternalStorageDirectory();
                long usableSpace = dl.getUsableSpace();
                freeSpaceTV.setText(getString(R.string.storage_free_space_on_device) + formatSize(usableSpace));


                // Whole megabytes by integer division. Under 300 MB the figure turns red, so 299
                // MB does and 300 MB does not.
                if (((usableSpace / 1024) / 1024) < 300) {
                    freeSpaceTV.setTextColor(Color.RED);
                }

            } catch (Exception e) {
            }


            final ImageView image = (ImageView) dialogView.findViewById(R.id.image);

            App.getPicasso().load(
                    tracks.get(0).getImage())
                    .error(android.R.color.black).tag(albumArt).transform(Transforms.getSmallBlurTransform()).noFade().into(image);

            if (App.getRemovableSdState() && App.getRemovableSdPath() != null) {
                try {
                    final SafeViewFlipper messageLayout = (SafeViewFlipper) dialogView.findViewById(R.id.message_layout);
                    saveToSdCheckBox = ((AppCompatCheckBox) dialogView.findViewById(R.id.save_to_sd_checkbox));
                    // The flipper shows child 1 while saving to SD is checked and child 0
                    // otherwise, and skips the switch when that child is already shown.
                    saveToSdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                if (messageLayout != null)
                                    if (messageLayout.getDisplayedChild() != 1)
                                        messageLayout.setDisplayedChild(1);
                            } else {
                                if (messageLayout != null)
                                    if (messageLayout.getDisplayedChild() !=
                                            0)
                                        messageLayout.setDisplayedChild(0);
                            }
                        }
                    });
                    saveToSdCheckBox.setVisibility(View.VISIBLE);

                    TextView freeSpaceSD = (TextView) dialogView.findViewById(R.id.free_space_sd);

                    // A failed StatFs gives -1, which is shown as "0" and colored red because -1 /
                    // 1024 / 1024 is below 300.
                    float sdFree = getAvailableBytes(new File(App.getRemovableSdPath()));
                    freeSpaceSD.setVisibility(View.VISIBLE);
                    freeSpaceSD.setText(getString(R.string.storage_free_space_on_sd) + formatSize((long) sdFree));
                    if (((sdFree / 1024f) / 1024f) < 300f) {
                        freeSpaceSD.setTextColor(Color.RED);
                    }

                } catch (Exception e) {

                }
            }


            try {
                new AlertDialog.Builder(
                        this,
                        R.style.MyAlertDialogStyle)
                        .setCancelable(true)
                        .setTitle(tracks.get(0).getAlbumTitle())
                        .setView(dialogView)
                        .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {

                                // Starts the service once per track with index i and the checkbox
                                // state at click time, then leaves an ad pending.
                                if (tracks != null && tracks.size() > 0) {
                                    for (int i = 0; i < tracks.size(); i++) {
                                        if (saveToSdCheckBox != null)
                                            startDownloadService(i, tracks, saveToSdCheckBox.isChecked());
                                        else
                                            startDownloadService(i, tracks, false);
                                    }
                                    showSnackbar(
                                            mRecyclerView,
                                            getString(R.string.downloading)
                                                    + tracks.get(0).getAlbumTitle());
                                    adPending = true;
                                } else {
                                    showSnackbar(
                                            mRecyclerView,
                                            getString(R.string.network_error));
                                }
                            }
                        })

                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).show();

            } catch (Exception e) {
                ErrorLogger.log(e);
                showSnackbar(mRecyclerView, getString(R.string.cannot_download));
            }
        } else {
            showSnackbar(mRecyclerView,
                    getString(R.string.network_error));

        }

    }

    /**
     * Confirms the download of r at position and shows the save-to-SD checkbox; confirming passes
     * the checkbox state to startDownloadService.
     */
    protected final void showDownloadDialog(final List<MusicPlayerFeed> r, final int position) {


        if (isNetworkAvailable()) {
            dialogView = getLayoutInflater().inflate(R.layout.dialog_layout_download_confirmation, null);

            TextView tV = (TextView) dialogView.findViewById(R.id.dialog_message_download_confirmation);
            if (r != null) {
                if (tV != null)
                    tV.setText(r.get(position).getTitle());
            } else {
                tV.setText(getString(R.string.error));

            }
            saveToSdCheckBox = ((AppCompatCheckBox) dialogView.findViewById(R.id.save_to_sd_checkbox));
            if (saveToSdCheckBox != null)
                saveToSdCheckBox.setVisibility(View.VISIBLE);
            try {
                new AlertDialog.Builder(
                        this,
                        R.style.MyAlertDialogStyle)
                        .setCancelable(true)
                        .setView(dialogView)
                        .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {


                                // r is captured when the dialog opens, so later changes to tracks
                                // do not affect which item is downloaded.
                                if (r != null) {
                                    if (saveToSdCheckBox != null)
                                        startDownloadService(position, r, saveToSdCheckBox.isChecked());
                                    else
                                        startDownloadService(position, r, false);
                                    showSnackbar(
                                            mRecyclerView,
                                            getString(R.string.downloading)
                                                    + r.get(position).getTitle());
                                } else {
                                    showSnackbar(
                                            mRecyclerView,
                                            getString(R.string.Error));
                                }


                            }
                        })

                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).show();

            } catch (Exception e) {
                ErrorLogger.log(e);
                showSnackbar(mRecyclerView, getString(R.string.cannot_download));
            }
        } else {
            showSnackbar(mRecyclerView,
                    getString(R.string.network_error));

        }
    }

    /**
     * Starts one download without a dialog, sending the removable-SD state as the save-to-SD flag.
     * The tracks check guards an empty screen, while r supplies the item.
     */
    protected final void downloadAt(final int position, final List<MusicPlayerFeed> r) {
        if (tracks != null && tracks.size() > 0) {
            startDownloadService(position, new ArrayList<>(r),
                    App.getRemovableSdState());

            showSnackbar(
                    mRecyclerView,
                    getString(R.string.downloading)
                            + r.get(position).getTitle());
        }


    }

    /**
     * Hands one track to DownloadService. The network is checked on each call, so a download-all
     * without a connection shows one snackbar per track, and an empty list does nothing.
     */
    public final void startDownloadService(final int position, final List<MusicPlayerFeed> rr, final Boolean saveToSd) {
        if (isNetworkAvailable()) {

            if (rr != null) {
                ArrayList<MusicPlayerFeed> r = new ArrayList<>(rr);

                if (r.size() > 0) {
                    try {


                        Intent svc = new Intent(
                                getApplicationContext(),
                                DownloadService.class);
                        svc.setAction("com.mad.tihh.mixtapes.services.PlayerService..action.DOWNLOAD");
                        // The array holds, in order: title; stream link with "/download/"
                        // rewritten to "/play/"; image; artist; album title; album artist, falling
                        // back to albumArtist; 1-based track number, so position 0 gives "1";
                        // year; share link with a fixed fallback; and the save-to-SD flag as
                        // "true" or "false".
                        downloadArgs = new String[]{

                                r.get(position)
                                        .getTitle(),
                                r.get(position)
                                        .getLink()
                                        .replace(
                                                "/download/",
                                                "/play/"),
                                r.get(position)
                                        .getImage(),
                                r.get(position)
                                        .getArtist(),
                                r.get(position)
                                        .getAlbumTitle(),
                                (r.get(position).getAlbumArtist() != null ?
                                        String.valueOf(r.get(position).getAlbumArtist()) : albumArtist),
                                String.valueOf(position + 1),
                                (String.valueOf(r.get(position).getYear()) != null ? String.valueOf(r.get(position).getYear()) : "0"),
                                (r.get(position).getShareLink() != null ? r.get(position).getShareLink() : "https://www.social.example/beatcrate"),
                                (String.valueOf(saveToSd) != null ? String.valueOf(saveToSd) : "false")};
                        svc.putExtra("download", downloadArgs);

                        // Started with the application context, so the download does not depend on
                        // this activity.
                        getApplicationContext()
                                .startService(svc);

                    } catch (Exception e) {
                        ErrorLogger.log(e);
                        showSnackbar(mRecyclerView,
                                getString(R.string.cannot_download));
                    }
                }


            } else {
                showSnackbar(mRecyclerView,
                        getString(R.string.cannot_download));
            }
        } else {
            showSnackbar(mRecyclerView,
                    getString(R.string.network_error));

        }
    }

    /**
     * Like addToQueue, but it inserts the whole list into the running queue at position. It also
     * tests for an empty status text rather than only a null one.
     */
    private void addTrackToQueue(List<MusicPlayerFeed> r, int position) {
        if (r != null && r.size() > 0) {

            ArrayList<MusicPlayerFeed> queue = new ArrayList<>(r);


            try {
                if (queue.size() > 0) {
                    if (!TextUtils.isEmpty(PlaybackController.getStatusText())) {
                        PlaybackController.insertIntoQueue(new ArrayList<>(queue), position);
                    } else {
                        PlaybackController.setPlaylist(new ArrayList<>(queue), 0);
                    }
                    showSnackbar(
                            mRecyclerView,
                            r.size() > 1 ? r.get(0).getAlbumTitle() + " " + getString(R.string.successfully_added_to_queue) :
                                    r.get(0).getTitle() + " " + getString(R.string.successfully_added_to_queue));
                } else {
                    showSnackbar(mRecyclerView, getString(R.string.error));
                }
            } catch (Exception e) {
                showSnackbar(mRecyclerView, getString(R.string.error));
            }
        }


    }

    /**
     * Registers the track's file in MediaStore as a ringtone only and makes it the default
     * ringtone. Any exception along the way shows the not-set snackbar.
     */
    private void setAsRingtone(int position) {
        try {
            File k = new File(tracks.get(position).getLink());

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, tracks.get(position).getTitle());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.Audio.Media.ARTIST, tracks.get(position).getArtist());
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);

            Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());


            // Deleting any row with the same file path first means repeated use leaves a single
            // entry for the file.
            getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});
            Uri newUri = getContentResolver().insert(uri, values);


            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, newUri);

            showSnackbar(mRecyclerView, getString(R.string.ringtone_set));
        } catch (Exception e) {
            showSnackbar(mRecyclerView, getString(R.string.ringtone_not_set));
        }

    }

    /**
     * Sends the local file as audio/mpeg, with the track title as subject and a fixed message. A
     * failure to start the chooser shows the send-failure snackbar.
     */
    private void shareTrack(int position) {
        try {
            if (tracks.size() > 0 && position < tracks.size()) {
                Intent shareTrack = new Intent(Intent.ACTION_SEND);
                shareTrack.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                shareTrack.setType("audio/mpeg");
                shareTrack.putExtra(Intent.EXTRA_SUBJECT, tracks.get(position).getTitle());

                shareTrack.putExtra(Intent.EXTRA_TEXT, getString(R.string.sent_from) + "\nhttp://link.example/app");
                File k = new File(tracks.get(position).getLink());
                shareTrack.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(k));

                startActivity(shareTrack);
            }
        } catch (Exception e) {
            showSnackbar(mRecyclerView, getString(R.string.send_song_fail));
        }

    }

    /**
     * Deletes the track's file after confirmation. On success the row leaves both tracks and the
     * adapter, and removing the last row closes the screen. A file that is already gone changes
     * nothing.
     */
    private void showDeleteDialog(final int position) {
        dialogView = getLayoutInflater().inflate(R.layout.dialog_layout_delete, null);

        TextView tV = ((TextView) dialogView.findViewById(R.id.dialog_message_delete));
        tV.setText(getString(R.string.delete_file_confirmation));
        new AlertDialog.Builder(
                this,
                R.style.MyAlertDialogStyle)
                .setCancelable(true)
                .setTitle(getString(R.string.delete) + " " + tracks.get(position).getTitle())
                .setView(dialogView)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int whichButton) {
                                try {
                                    File k = new File(tracks.get(position).getLink());

                                    if (k.exists()) {

                                        if (k.delete()) {
                                            k.delete();
                                            tracks.remove(position);
                                            if (tracks.size() == 0) {

                                                finish();
                                            } else {
                                                adapter.removeTrack(position);

                                            }

                                        } else {
                                            showSnackbar(
                                                    mRecyclerView,
                                                    getString(R.string.failed_to_delete));

                                        }

                                    }
                                } catch (Exception e) {
                                    showSnackbar(
                                            mRecyclerView,
                                            getString(R.string.failed_to_delete));

                                }
                            }
                        })

                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int whichButton) {

                            }
                        }).show();
    }

    /**
     * Removes the track from the playlist named playlistName, matched by title. The row then
     * leaves both the adapter and tracks, so positions stay aligned.
     */
    private void showRemoveFromPlaylistDialog(final int position) {
        dialogView = getLayoutInflater().inflate(R.layout.dialog_layout_delete, null);

        ((TextView) dialogView.findViewById(R.id.dialog_message_delete))
                .setText(getString(R.string.remove_from_playlist_confirmation));
        new AlertDialog.Builder(
                this,
                R.style.MyAlertDialogStyle)
                .setCancelable(true)
                .setTitle(getString(R.string.remove_from_playlist) + " - \"" + tracks.get(position).getTitle() + "\"")
                .setView(dialogView)
                .setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int whichButton) {
                                try {

                                    App.deleteFromPlaylist(playlistName, tracks.get(position).getTitle());
                                    adapter.removeTrack(position);
                                    tracks.remove(position);

                                } catch (Exception e) {
                                    showSnackbar(
                                            mRecyclerView,
                                            getString(R.string.failed_to_delete));

                                }
                            }
                        }).setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int whichButton) {

                    }
                }).show();
    }

    /**
     * Rewrites the MP3's ID3v2 tag and renames the file after the new title, and does nothing when
     * the album is empty. The old comment, genre, title and track number are carried into a fresh
     * v2.3 tag, and the edited title, album and artist are then written over them.
     */
    private void updateTrackInfo(final int position, final String title, final String artist, final String album) {

        if (!TextUtils
                .isEmpty(album) && tracks != null && tracks.size() > 0) {

            File k = new File(tracks.get(position).getLink());
            final String oldTitle = tracks.get(position).getTitle();
            final String oldArtist = tracks.get(position).getArtist();

            if (k.exists() &&
                    k.exists()
                    ) {
                MediaFile mediaFile = new MP3File(
                        k);


                String comment = null;
                String genre = null;
                String title2 = null;

                int tracknum = 0;
                try {

                    if (mediaFile.getID3V2Tag() != null) {
                        comment = mediaFile.getID3V2Tag()
                                .getComment();

                        genre = mediaFile.getID3V2Tag()
                                .getGenre();
                        title2 = mediaFile.getID3V2Tag()
                                .getTitle();
                        tracknum = mediaFile.getID3V2Tag()
                                .getTrackNumber();
                    }
                } catch (Exception e) {

                }

                ID3V2_3_0Tag tag = new ID3V2_3_0Tag();
                if (comment != null)
                    try {

                        tag.setComment(comment);
                    } catch (Exception e) {
                    }
                if (genre != null)

                    try {
                        tag.setGenre(genre);
                    } catch (Exception e) {
                    }
                if (title2 != null)
                    try {
                        tag.setTitle(title2);
                    } catch (Exception e) {
                    }
                if (tracknum > 0)
                    try {
                        tag.setTrackNumber(tracknum);
                    } catch (Exception e) {
                    }
                try {

                    tag.setComment(comment);
                } catch (Exception e) {
                }
                try {
                    tag.setGenre(genre);
                } catch (Exception e) {
                }
                try {
                    tag.setTitle(title2);
                } catch (Exception e) {
                }
                try {
                    tag.setTrackNumber(tracknum);
                } catch (Exception e) {
                }

                try {

                    tag.setTitle(title);
                } catch (Exception e) {
                }
                try {
                    // The in-memory title and artist change before the write so the list shows
                    // them.
                    tracks.get(position).setTitle(title);
                } catch (Exception e) {
                }
                try {

                    tag.setAlbum(album);
                } catch (Exception e) {
                }

                try {
                    tag.setArtist(artist);
                } catch (Exception e) {
                }
                try {
                    tracks.get(position).setArtist(artist);
                } catch (Exception e) {
                }
                try {

                    mediaFile.setID3Tag(tag);
                } catch (Exception e) {
                }

                // A failed write restores the old title and artist and returns before any rename,
                // so the file name keeps matching its tag.
                try {
                    mediaFile.sync();
                } catch (Exception e) {
                    tracks.get(position).setTitle(oldTitle);
                    tracks.get(position).setArtist(oldArtist);
                    showSnackbar(mRecyclerView, getString(R.string.error));
                    return;
                }
            }
            String filename = tracks.get(position).getLink();
            if (k.exists()) {
                try {
                    // Renames within the same folder: "/music/old.mp3" with the title "New"
                    // becomes "/music/New.mp3". The stored link changes only when renameTo
                    // succeeds.
                    String renamed = k.getParent() + "/" + title + ".mp3";
                    if (k.renameTo(new File(renamed)))
                        filename = renamed;
                } catch (Exception e) {
                }
            }

            tracks.get(position).setLink(filename);

            try {
                // Redraws the rows with the new title and artist; a refresh during layout is
                // skipped.
                adapter.notifyDataSetChanged();
            } catch (IllegalStateException e) {
            }

        }

    }


    /**
     * Listener for the list's slide-in. The list turns visible at the start so the animation can
     * be seen, and the end check keeps it visible.
     */
    Animation.AnimationListener fadeListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            mRecyclerView.setVisibility(View.VISIBLE);

        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            try {
                if (mRecyclerView != null) {
                    if (mRecyclerView.getVisibility() != View.VISIBLE) {
                        mRecyclerView.setVisibility(View.VISIBLE);
                    }

                }
            } catch (Exception e) {
            }
        }

    };


}
