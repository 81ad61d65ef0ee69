/*
 * Runs the app's background music player: it holds the playlist, a single MediaPlayer that is
 * replaced for each track, and the notification, lock-screen session, widget and broadcast outputs
 * that mirror playback. Play, pause, next and previous called on the main thread are posted as
 * tasks to a background HandlerThread, while calls from other threads run directly, and numbered
 * messages go to the same handler at each state change. A track flows through playIndex, link
 * resolution, playUrl, prepareSource, onPrepared, start, play and playInternal; completion and
 * some errors call next. currentIndex, the shuffle and repeat flags, pauseLocked and the playlist
 * are shared by all of these paths.
 */
package com.mad.tihh.mixtapes.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteCallbackList;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RemoteViews;

import com.mad.AudiomackService;
import com.mad.lib.lms.MixtapeService;
import com.mad.lib.lms.model.M3U8Stream;
import com.mad.tihh.floatingcontrols.FloatingControlsService;
import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.AppConstants;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.activities.TracklistActivity;
import com.mad.tihh.mixtapes.downloads.DownloadService;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;
import com.mad.tihh.mixtapes.utils.ErrorLogger;
import com.mad.tihh.mixtapes.utils.NetworkUtils;
import com.mad.tihh.mixtapes.utils.RandomUtils;
import com.squareup.picasso.Target;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

public class AudioService extends Service
        implements
        AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, MediaController.MediaPlayerControl {
    /**
     * isPreparing is raised when an asynchronous prepare starts and again in start, and cleared by
     * pauseInternal; onError only skips to the next track while it is true.
     */
    boolean isPreparing = false;
    /**
     * MediaPlayer reference
     */
    MediaPlayer mediaPlayer = null;
    /**
     * Flag if source is locally or over the network
     */
    String sourceType = "network";
    /**
     * Notification ID
     */
    int notificationId = 1;
    /**
     * Current index on playlist
     */
    int currentIndex = 0;
    public Notification lastNotification = null;
    /**
     * Notification's common PendingIntents
     */
    private Intent stickyToggleIntent = new Intent();
    private Intent stopIntent = new Intent();
    private Intent nextIntent = new Intent();
    private Intent previousIntent = new Intent();
    private Intent downloadIntent = new Intent();
    /**
     * Both playlist intents share one action; showNotification sends each separately, one carrying
     * is_from_playlist and the other playlist_name.
     */
    private Intent playlistIntent = new Intent("com.mad.tihh.mixtapes.action.ACTION_IS_FROM_PLAYLIST");
    private Intent playlistNameIntent = new Intent("com.mad.tihh.mixtapes.action.ACTION_IS_FROM_PLAYLIST");
    /**
     * Intent handler
     */
    AudioServiceHandler handler;
    /**
     * Wifi lock held while streaming
     */
    private WifiManager.WifiLock wifiLock;
    /**
     * Flag indicator for when starting the media player
     */
    boolean pendingStart;
    /**
     * Resume flag
     */
    boolean resumeFlag = false;
    /**
     * Audio manager reference
     */
    private AudioManager audioManager;
    /**
     * Reference to ComponentName for headset interaction
     */
    private ComponentName mediaButtonReceiver;
    /**
     * Null unless the lock-screen preference was on when onCreate ran, and null again after
     * releaseAll; every use checks it first.
     */
    MediaSessionCompat mediaSession;
    MediaMetadataCompat metadata;
    MediaMetadataCompat.Builder metadataBuilder;
    private int repeatMode = 2;
    /**
     * Playlist reference
     */
    ArrayList<MusicPlayerFeed> playlist;
    /**
     * Last album shown in the notification
     */
    private String lastAlbum = "none";
    /**
     * Notification elements
     */
    Notification notification;
    RemoteViews expandedView;
    RemoteViews compactView;
    NotificationManager notificationManager;
    /**
     * Pending intent to open when tapping on the notification
     */
    private PendingIntent contentIntent;
    /**
     * Intent handlers / Main Thread handler
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The player thread is started at most once by startPlayerThread and quit in onDestroy; posted
     * command tasks and numbered handler messages are all processed on it.
     */
    private final HandlerThread playerThread =
            new HandlerThread("TIHHMixtapesMusicPlayerHandler", Process.THREAD_PRIORITY_BACKGROUND);

    /**
     * While pauseLocked is true pauseInternal does nothing; playIndex sets it for the whole time a
     * track is loading.
     */
    boolean pauseLocked = false;

    //Binder for activity connections
    private final IBinder binder = new ServicePlayerControl(this, (byte) 0);

    //Callback listeners
    RemoteCallbackList<AudioCallback> listeners = new RemoteCallbackList<>();

    /**
     * The value "firstPlay" marks that no wallpaper has been applied; play and setWallpaper treat
     * it, or an album title different from the current one, as the cue to send message 0 or apply
     * a bitmap.
     */
    String lastWallpaperAlbum = "firstPlay";

    private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    private int screenWidth, screenHeight;

    MixtapeService mixtapeService = new MixtapeService();

    AudiomackService audiomackService = new AudiomackService();

    /**
     * The task objects are created once so the same instances can be handed to both post and
     * removeCallbacks.
     */
    private Runnable foregroundTask = new ForegroundTask(this);
    private Runnable notifyTask = new NotifyTask(this);

    Target artTarget = new ArtTarget(this);
    /**
     * Playlist shuffle option
     */
    boolean shuffle = false;

    /**
     * Holds the most recently created player; createMediaPlayer returns it and its callers store
     * it in mediaPlayer as well.
     */
    MediaPlayer newPlayer;
    /**
     * Playlist repeat option
     */
    boolean repeat = false;
    /**
     * Help us with the next/previous track commands and keep that history
     */
    public List<Integer> playedHistory = new ArrayList<>();
    /**
     * Holding the random index for next method
     */
    private int randomIndex = 0;
    /**
     * Share link of the currently playing song
     */
    String shareLink;
    /**
     * isPaused flag
     */
    boolean isPaused = false;
    /**
     * Pause command task
     */
    private Runnable pauseTask = new PauseTask(this);
    /**
     * Resume command task
     */
    private Runnable resumeTask = new ResumeTask(this);
    /**
     * Next command task
     */
    private Runnable nextTask = new NextTask(this);
    /**
     * Previous command task
     */
    private Runnable previousTask = new PreviousTask(this);

    /**
     * The last percent reported by onBufferingUpdate. getBufferPercentage returns it.
     */
    int bufferPercent;

    /**
     * Periodic progress update
     */
    Runnable progressTask = new ProgressTask(this);
    /**
     * retryCount is shared by all resolveRedirect calls: a socket timeout retries while it is
     * below ten, and any request that returns a response resets it to 0.
     */
    int retryCount = 0;

    private boolean stalled;
    /**
     * Set by the phone-call pause action, cleared by the plain pause action and by each successful
     * start in playInternal.
     */
    boolean pausedByCall;
    /**
     * errorCount counts errors in a row for the current title and selects the recovery step in
     * onError.
     */
    private int errorCount;
    Bitmap defaultArt;
    /**
     * lastTitle holds the title seen by the previous onError call.
     */
    private String lastTitle;
    private WallpaperManager wallpaperManager;

    @Override
    public void onCreate() {
        super.onCreate();
        Point size = new Point();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        audioManager = (AudioManager) getApplicationContext().getSystemService(
                Context.AUDIO_SERVICE);

        try {

            // The media session exists only when the lock-screen preference is on; otherwise
            // mediaSession stays null and updateMediaSession and releaseAll skip it. Any exception
            // in this block is ignored so the service still finishes starting.
            if (mediaSession == null && App.getSharedPrefsKeyLockscreen()) {

                mediaButtonReceiver =
                        new ComponentName(getApplicationContext(),
                                MediaButtonBroadcastReceiver.class.getName());

                // The receiver component is handed to the session so media-button intents have a
                // target.
                mediaSession =
                        new MediaSessionCompat(
                                getApplicationContext(),
                                "tihhmtv3",
                                mediaButtonReceiver,
                                null);

                mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

                mediaSession.setActive(true);

                // new Handler() binds to the looper of the calling thread, which is the main
                // thread in onCreate, so MediaSessionCallback runs there and its pause, play, next
                // and previous calls post to the player thread.
                mediaSession.setCallback(new MediaSessionCallback(this), new Handler());
            }
        } catch (Exception e) {

        }

        notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(
                        Context.NOTIFICATION_SERVICE);

        // Broadcast actions
        IntentFilter iF = new IntentFilter();
        // Each action here needs a matching branch in ActionReceiver; an action without one is
        // received and ignored.
        iF.addAction("com.mad.tihh.mixtapes.services.PlayerService.action.PLAY");
        iF.addAction("com.mad.tihh.mixtapes.services.PlayerService.action.STICKY_TOGGLE");
        iF.addAction("com.mad.tihh.mixtapes.services.PlayerService.action.STOP");
        iF.addAction("com.mad.tihh.mixtapes.services.PlayerService.action.COMPAT_STOP");
        iF.addAction("com.mad.tihh.mixtapes.services.PlayerService.action.PAUSE");
        iF.addAction("com.mad.tihh.mixtapes.services.PlayerService.action.PAUSE_PHONE_CALL");
        iF.addAction("com.mad.tihh.mixtapes.services.PlayerService.action.NEXT");
        iF.addAction("com.mad.ACTION_OPEN_NOW_PLAYING");
        iF.addAction("com.mad.tihh.mixtapes.services.PlayerService.action.DOWNLOAD_NOW_PLAYING");
        iF.addAction("com.mad.tihh.mixtapes.services.PlayerService.action.PREVIOUS");

        // Registering intent filter
        iF.setPriority(999);
        // actionReceiver is a field initialised at its declaration further down; Java runs all
        // field initialisers before onCreate, so it is already built here. releaseAll unregisters
        // it.
        registerReceiver(actionReceiver, iF);
    }

    /**
     * Start service player thread
     */
    final void startPlayerThread() {
        // A HandlerThread can be started only once, hence the isAlive check; getLooper waits until
        // the thread's looper is ready. Until this runs, handler is null and main-thread play,
        // pause, next and previous calls do nothing at all.
        if (!playerThread.isAlive()) {
            playerThread.start();
            handler = new AudioServiceHandler(this, playerThread.getLooper(), mainHandler);
        }
    }

    /**
     * Update lock screen information
     */
    final void updateMediaSession() {
        // Any exception here is swallowed, leaving the lock-screen data as it was before the call.
        try {
            if (mediaSession != null) {

                // Starting from the session's current metadata keeps any keys that are not
                // overwritten below.
                metadata = mediaSession.getController().getMetadata();
                metadataBuilder = metadata == null ? new MediaMetadataCompat.Builder()
                        : new MediaMetadataCompat.Builder(metadata);

                // Parenthesised and bracketed parts are stripped from the title, e.g. "Song (feat.
                // A) [Clean]" becomes "Song  " with both inner spaces left, since nothing trims
                // the result.
                MediaMetadataCompat.Builder builder = metadataBuilder
                        .putString("android.media.metadata.TITLE",
                                getTitle2()
                                        .replaceAll("(\\(.*?\\))", "")
                                        .replaceAll("(\\[.*?\\])", ""))
                        .putString("android.media.metadata.ALBUM_ARTIST",
                                getArtist2());

                // The duration key has to be registered as a long value
                long duration = getDuration();
                // getDuration returns 0 unless the player is playing, so a paused track's duration
                // is published as 0.
                builder.putLong("android.media.metadata.DURATION", duration);

                mediaSession.setMetadata(builder
                        .putString("android.media.metadata.ARTIST",
                                getArtist2())
                        .putString("android.media.metadata.ALBUM",
                                getAlbumTitle2()).build());

                // 3 = playing, 2 = paused
                PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder().setState(isPlaying() ? 3 : 2, 0L, 1.0f,
                        SystemClock.elapsedRealtime());
                // play/pause, skip to next and skip to previous
                stateBuilder.setActions(560L);
                // The state's position is always 0 at normal speed, stamped with the current
                // elapsed realtime.
                PlaybackStateCompat state = stateBuilder.build();
                mediaSession.setPlaybackState(state);

            }
        } catch (Exception alwaysNeverCrasheBoats) {

        }
    }

    /**
     * Release Wifi WakeLock
     */
    private void releaseWifiLock() {
        // Can be called any number of times; it releases only a lock that exists and is currently
        // held.
        if (wifiLock != null) {
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
        }
    }

    /**
     * Builds the notification from scratch for the current track: the tap intent, compact and
     * expanded views, button PendingIntents, then posts it and hands foreground promotion to the
     * player thread. start calls it when the album title changes and as a fallback when a plain
     * notify fails.
     */
    @SuppressLint("NewApi")
    private void showNotification(String currentTitle, String currentArtist, String currentAlbum) {

        try {

            // Nothing is built for a missing or empty playlist, since every step below reads the
            // current track.
            if (playlist != null && playlist.size() > 0) {

                compactView = new RemoteViews(getPackageName(),
                        R.layout.notification_custom_layout);

                compactView.setImageViewResource(R.id.image, R.drawable.ic_launcher);
                compactView.setImageViewResource(R.id.background, !App.isLowRamDevice() ? R.drawable.ken_burns2 : R.drawable.blank);

                compactView.setTextViewText(R.id.notification_base_line_one, currentTitle);
                compactView.setTextViewText(R.id.notification_base_line_two, currentArtist);

                // Two tap behaviours: outside a named playlist the whole track list and the
                // current track's details go to TracklistActivity; inside one only the playlist
                // name is sent. Listeners learn which case applies from the two playlist
                // broadcasts.
                if (!isCurrentPlaylist()) {

                    Intent openService = new Intent(AudioService.this, TracklistActivity.class);
                    openService
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    openService.putParcelableArrayListExtra("has_tracks", playlist);
                    openService.putExtra("album_art", playlist.get(getCurrentIndex()).getImage());
                    openService.putExtra("album_title", playlist.get(getCurrentIndex()).getAlbumTitle());

                    if (!TextUtils.isEmpty(playlist.get(getCurrentIndex()).getArtist())) {
                        openService.putExtra("album_artist",
                                playlist.get(getCurrentIndex()).getArtist());
                    } else {
                        openService.putExtra("album_artist",
                                playlist.get(getCurrentIndex()).getDj());
                    }
                    // sourceType selects the extras: network tracks send their share link, local
                    // ones their file location; any other value adds neither.
                    if (sourceType == "network") {
                        openService.putExtra("audio_id", 10000);
                        openService.putExtra("link", playlist.get(getCurrentIndex()).getShareLink());
                    } else if (sourceType == "local") {
                        openService.putExtra("audio_id", 200000);
                        openService.putExtra("link", playlist.get(getCurrentIndex()).getLocation());
                    }
                    // The request code is the current time cast to int, so each rebuild gets its
                    // own PendingIntent instead of updating an earlier one that still holds old
                    // extras.
                    contentIntent = PendingIntent.getActivity(this,
                            (int) System.currentTimeMillis(), openService,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    if (playlistIntent != null) {
                        playlistIntent.putExtra("is_from_playlist", false);
                        getApplicationContext().sendBroadcast(playlistIntent);
                        if (playlistNameIntent != null) {
                            playlistNameIntent.putExtra("playlist_name", "");
                            getApplicationContext().sendBroadcast(playlistNameIntent);
                        }
                    }
                } else {
                    Intent openService = new Intent(AudioService.this, TracklistActivity.class);
                    openService.putExtra("playlist", playlist.get(getCurrentIndex()).getNameOfPlaylist());
                    contentIntent = PendingIntent.getActivity(this,
                            (int) System.currentTimeMillis(), openService,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    if (playlistIntent != null) {
                        playlistIntent.putExtra("is_from_playlist", true);
                        getApplicationContext().sendBroadcast(playlistIntent);
                    }
                    if (playlistNameIntent != null) {
                        playlistNameIntent.putExtra("playlist_name", playlist.get(getCurrentIndex()).getNameOfPlaylist());
                        getApplicationContext().sendBroadcast(playlistNameIntent);
                    }
                }

                // The big view handed to the builder is whatever expandedView held from the
                // previous call; on Jelly Bean and later it is replaced right after build with a
                // freshly inflated layout.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_action_playback_play).setContentTitle(currentTitle);
                // Big content view of the builder
                builder.setCustomBigContentView(expandedView);
                NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                style.bigLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
                style.setBuilder(builder);
                // Colour, priority and content intent of the builder
                builder.setColor(getResources().getColor(R.color.brand_color_solid));
                builder.setPriority(2);
                builder.setContentIntent(contentIntent);
                notification = builder.build();

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    expandedView = new RemoteViews(getPackageName(),
                            R.layout.notification_custom_expanded_layout);
                    notification.bigContentView = expandedView;
                    expandedView.setImageViewResource(R.id.image, R.drawable.ic_launcher);
                    expandedView.setImageViewResource(R.id.background, !App.isLowRamDevice() ? R.drawable.ken_burns2 : R.drawable.blank);
                    expandedView.setTextViewText(R.id.notification_expanded_base_line_one,
                            currentTitle);
                    expandedView.setTextViewText(R.id.notification_expanded_base_line_two,
                            currentArtist);
                    expandedView.setTextViewText(R.id.notification_expanded_base_line_three,
                            currentAlbum);
                }

                // Custom content views
                notification.contentView = compactView;

                // Refresh default artwork
                if (playlist != null && !TextUtils.isEmpty(playlist.get(getCurrentIndex()).getImage())) {

                    // Message 1 is sent only when the current track has an image URL.
                    if (handler != null) {
                        handler.sendEmptyMessage(1);
                    }
                }

                // Common PendingIntent's to drop into the notification item
                stickyToggleIntent.setAction("com.mad.tihh.mixtapes.services.PlayerService.action.STICKY_TOGGLE");
                // All button PendingIntents use request code 0 with FLAG_UPDATE_CURRENT; they stay
                // separate because each intent carries its own action.
                PendingIntent toggle = PendingIntent.getBroadcast(this, 0, stickyToggleIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                notification.contentView.setOnClickPendingIntent(
                        R.id.notification_base_play_pause, toggle);

                stopIntent.setAction("com.mad.tihh.mixtapes.services.PlayerService.action.STOP");
                PendingIntent stopPlayback = PendingIntent.getBroadcast(this, 0, stopIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                notification.contentView.setOnClickPendingIntent(R.id.notification_base_stop,
                        stopPlayback);

                nextIntent.setAction("com.mad.tihh.mixtapes.services.PlayerService.action.NEXT");
                PendingIntent next = PendingIntent.getBroadcast(this, 0, nextIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                notification.contentView.setOnClickPendingIntent(R.id.notification_base_next, next);

                previousIntent.setAction("com.mad.tihh.mixtapes.services.PlayerService.action.PREVIOUS");
                PendingIntent previous = PendingIntent.getBroadcast(this, 0, previousIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                // Only "mixtape" tracks get a visible save button wired to the download action;
                // downloadTrack itself also accepts radio tracks.
                if (playlist.get(getCurrentIndex()).getType().equals("mixtape")) {
                    notification.contentView.setViewVisibility(R.id.notification_base_save,
                            View.VISIBLE);
                    downloadIntent.setAction("com.mad.tihh.mixtapes.services.PlayerService.action.DOWNLOAD_NOW_PLAYING");
                    PendingIntent download = PendingIntent.getBroadcast(this, 0, downloadIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    notification.contentView.setOnClickPendingIntent(R.id.notification_base_save,
                            download);
                } else {
                    notification.contentView.setViewVisibility(R.id.notification_base_save,
                            View.GONE);
                }

                // expandedView is only created on Jelly Bean and later, so its buttons are wired
                // under the same check; the previous button is wired only in the expanded layout.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    expandedView.setOnClickPendingIntent(R.id.notification_expanded_base_play_pause,
                            toggle);
                    expandedView.setOnClickPendingIntent(R.id.notification_expanded_base_stop,
                            stopPlayback);
                    expandedView.setOnClickPendingIntent(R.id.notification_expanded_base_previous,
                            previous);
                    expandedView.setOnClickPendingIntent(R.id.notification_expanded_base_next, next);
                }

                // Refresh views
                refreshNotification();

                // Refresh foreground
                if (handler != null) {
                    // Foreground promotion runs on the player thread after the refresh, using the
                    // notification and id set above.
                    handler.post(foregroundTask);
                }

            }

        } catch (Exception e) {
            // Any failure is logged; fields assigned before it keep their new values.
            ErrorLogger.log(e);
        }
    }

    /**
     * Refresh the current Notification items
     */
    @SuppressLint("NewApi")
    private void refreshNotification() {

        try {

            // Nothing happens until showNotification has built a notification.
            if (notification == null) {

                return;
            }

            // Views are recreated if missing so updateNotificationViews does not find them null.
            if (compactView == null) {

                compactView = new RemoteViews(getPackageName(),
                        R.layout.notification_custom_layout);
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

                if (expandedView == null) {

                    expandedView = new RemoteViews(getPackageName(),
                            R.layout.notification_custom_expanded_layout);
                }
            }

            // View changes run directly on the main thread; from any other thread they are posted
            // to it, with a pending notifyTask removed first so several quick calls leave at most
            // one waiting.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                updateNotificationViews();
            } else {
                mainHandler.removeCallbacks(notifyTask);
                mainHandler.post(notifyTask);
            }

        } catch (Exception e) {
            ErrorLogger.log(e);
            // A failure returns before notify, so the posted notification is not touched.
            return;
        }

        try {

            // Failures from notify are ignored.
            notificationManager.notify(notificationId, notification);

        } catch (Exception e) {

        }
    }

    /**
     * Do the view updates
     */
    final void updateNotificationViews() {

        // Runs on the main thread, directly or through NotifyTask. It needs compactView, and
        // expandedView on Jelly Bean and later, to be set, which refreshNotification ensures
        // before calling it.
        if (notification == null || notificationManager == null) {
            return;
        }

        // The button shows the action a tap would take: play while stopped or paused, pause while
        // playing. The status-bar icon uses the opposite image.
        if (!isPlaying()) {

            compactView.setImageViewResource(R.id.notification_base_play_pause,
                    R.drawable.ic_action_playback_play);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

                expandedView.setImageViewResource(R.id.notification_expanded_base_play_pause,
                        R.drawable.ic_action_playback_play);
            }

            notification.icon = R.drawable.ic_action_playback_pause;
        } else {

            compactView.setImageViewResource(R.id.notification_base_play_pause,
                    R.drawable.ic_action_playback_pause);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

                expandedView.setImageViewResource(R.id.notification_expanded_base_play_pause,
                        R.drawable.ic_action_playback_pause);
            }

            notification.icon = R.drawable.ic_action_playback_play;
        }

        notification.contentView = compactView;
    }

    /**
     * Player action receiver
     */
    public BroadcastReceiver actionReceiver = new ActionReceiver(this);

    /**
     * For timeline seek bars: a seek by the user moves playback to the bar's position.
     */
    public static android.widget.SeekBar.OnSeekBarChangeListener seekBarChangeListener = new android.widget.SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
            // Only the position at release is applied; progress reported while dragging is
            // ignored.
            PlaybackController.seekTo(seekBar.getProgress());
        }
    };

    /**
     * Check if we are currently playing a playlist or other than playlists
     */
    public final boolean isCurrentPlaylist() {
        // True only when the current track has a non-empty playlist name other than "error" in any
        // letter case. It needs a non-null, non-empty playlist, since it reads the current track
        // without checking.
        return (!TextUtils.isEmpty(playlist.get(getCurrentIndex()).getNameOfPlaylist())) ? !playlist
                .get((getCurrentIndex())).getNameOfPlaylist().equalsIgnoreCase("error")
                : false;
    }

    /**
     * Set the shuffle
     */
    public final void setShuffle(boolean enable) {

        // With no playlist the call is ignored. Enabling shuffle turns repeat off through
        // setRepeat(false), which stops there because only the enabling branch calls back; it also
        // clears the shuffle history and sends message 9. Disabling only clears the flag.
        if (playlist != null) {

            this.shuffle = enable;

            if (enable) {
                setRepeat(!enable);
                playedHistory.clear();
                if (handler != null) {
                    handler.sendEmptyMessage(9);
                }
            }
        }
    }

    /**
     * Set the repeat
     */
    public final void setRepeat(boolean enable) {

        if (playlist != null) {

            // Mirror of setShuffle: enabling repeat calls setShuffle(false) and sends message 10;
            // disabling only clears the flag.
            this.repeat = enable;

            if (enable) {
                setShuffle(!enable);
                if (handler != null) {
                    handler.sendEmptyMessage(10);
                }
            }
        }
    }

    /**
     * On Error listener
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, final int extra) {

        // Without tracks nothing is torn down, and the error is still reported as handled.
        if (playlist != null && getPlaylistSize() > 0) {

            if (mp != null) {
                try {
                    // The failed player is reset and released, each step guarded on its own, then
                    // replaced; createMediaPlayer disposes mediaPlayer again, and any exception
                    // from that repeat is ignored.
                    mp.reset();
                } catch (Exception e) {

                }
                try {
                    mp.release();
                } catch (Exception e) {
                }
            }

            mediaPlayer = createMediaPlayer();

            // errorCount grows when lastTitle and the current title are the same String reference
            // and restarts at 1 otherwise; an empty title also restarts it. The value picks the
            // recovery step below, so the first error tries step 1, the second step 2, and so on.
            if (!TextUtils.isEmpty(lastTitle) && !TextUtils.isEmpty(getTitle2())) {
                if (lastTitle == getTitle2())
                    errorCount++;
                else
                    errorCount = 1;
            } else
                errorCount = 1;

            lastTitle = getTitle2();

            // For what == 100 the recovery steps are skipped; the track is only skipped when a
            // prepare was in progress.
            if (what == 100) {
                if (this.isPreparing == true) {
                    this.next();
                }
            } else {
                // For what == -38 the unmodified link is replayed first, and the errorCount step
                // below still runs afterwards.
                if (what == -38 && playlist != null
                        && !TextUtils.isEmpty(playlist.get(getCurrentIndex()).getLink()))
                    this.playUrl(playlist.get(getCurrentIndex()).getLink(), getCurrentIndex());

                switch (errorCount) {

                    // Step 1 plays the link with "/download/" replaced by "/play/"; a link without
                    // that part is simply retried as it is.
                    case 1: // Switch the media streaming URL

                        try {

                            if (playlist != null && !TextUtils.isEmpty(playlist.get(getCurrentIndex()).getLink())) {

                                final String link = playlist.get(getCurrentIndex()).getLink().replace("/download/",
                                        "/play/");

                                this.playUrl(link, getCurrentIndex());
                            }

                        } catch (Exception e) {
                            ErrorLogger.log(e);
                            if (this.isPreparing == true) {
                                this.next();
                            }
                        }
                        break;

                    // Step 2 swaps the link's mobile host prefix for the www prefix.
                    case 2: // Fix http://mobile Url lead

                        try {

                            if (playlist != null && !TextUtils.isEmpty(playlist.get(getCurrentIndex()).getLink())) {

                                final String link = playlist.get(getCurrentIndex()).getLink().replace(
                                        "http://mobile", "http://www");

                                this.playUrl(link, getCurrentIndex());
                            }

                        } catch (Exception e) {
                            ErrorLogger.log(e);
                            if (this.isPreparing == true) {
                                this.next();
                            }
                        }
                        break;

                    // Step 3 swaps "/play/" back to "/download/".
                    case 3: // Change to download stream

                        try {

                            if (playlist != null && !TextUtils.isEmpty(playlist.get(getCurrentIndex()).getLink())) {

                                final String link = playlist.get(getCurrentIndex()).getLink().replace(
                                        "/play/", "/download/");

                                this.playUrl(link, getCurrentIndex());
                            }

                        } catch (Exception e) {
                            ErrorLogger.log(e);
                            if (this.isPreparing == true) {
                                this.next();
                            }
                        }
                        break;

                    // Step 4 gives up on the track; from the fifth error in a row on, nothing more
                    // is attempted.
                    case 4: // Skip to the next track

                        if (this.isPreparing == true) {
                            this.next();
                        }
                        break;

                    default:
                        break;

                } // end of connecting process
            }

        }

        // Returning true tells MediaPlayer the error was handled, so it does not follow up with
        // onCompletion.
        return true;
    }

    /**
     * Calls all the flush codes
     */
    @Override
    public void onDestroy() {

        // Floating controls are stopped together with the player.
        if (FloatingControlsService.isServiceRunning(new WeakReference<Context>(
                this))) {
            try {
                stopService(new Intent(this, FloatingControlsService.class));
            } catch (Exception e) {

            }
        }

        // Pending tasks and messages are dropped before release, so none of them runs against a
        // player that is about to be released.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        mainHandler.removeCallbacksAndMessages(null);

        releaseAll();

        // quit discards messages not yet handled; a Java thread cannot be started again
        // afterwards.
        playerThread.quit();

        super.onDestroy();

        if (notificationManager != null) {
            // Cancelled after releaseAll's stopForeground so no player notification outlives the
            // service.
            notificationManager.cancel(notificationId);
        }
    }

    /**
     * Return the current index/position
     */
    public final int getCurrentIndex() {
        // Clamps as well as reads: a currentIndex past the end is reset to 0 and 0 is returned,
        // e.g. 3 tracks with currentIndex 5 gives 0. A null or empty playlist also gives 0, which
        // callers must not use as an index into an empty list.
        int index = 0;
        try {
            if (playlist != null) {
                if (getPlaylistSize() > 0) {
                    if (currentIndex >= getPlaylistSize()) {
                        currentIndex = 0;
                    } else {
                        index = currentIndex;
                    }
                } else {
                    currentIndex = 0;
                }
            }
        } catch (Exception e) {

        }
        return index;
    }

    /**
     * Move to next playlist
     */
    public final void moveToNext() {

        // Wraps to the start: with 4 tracks, index 3 moves to 0. Needs a non-null playlist.
        if (getCurrentIndex() + 1 >= playlist.size()) {
            currentIndex = 0;
        } else {
            ++currentIndex;
        }
    }

    /**
     * Move to previous playlist
     */
    public final void moveToPrevious() {

        // Wraps to the end: with 4 tracks, index 0 moves to 3. An out-of-range index is first
        // reset to 0 by getCurrentIndex and so also moves to the last track.
        if (getCurrentIndex() - 1 < 0) {
            currentIndex = playlist.size() - 1;
        } else {
            --currentIndex;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        // A bound client always finds a player object, even before any track has been loaded.
        if (mediaPlayer == null) {
            mediaPlayer = createMediaPlayer();
        }

        return binder;
    }

    @Override
    public void onRebind(Intent intent) {

        if (mediaPlayer == null) {
            mediaPlayer = createMediaPlayer();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }

    /**
     * Empty paths are ignored. This replaces the player and starts asynchronous preparation.
     * onPrepared then calls start(). Exceptions, such as one from setDataSource, are logged, unlock
     * pausing and leave the new player unprepared.
     */
    public final void prepareSource(String path, int index) {
        try {

            if (!TextUtils.isEmpty(path)) {
                // The index is stored before the player is swapped, so the title and artist
                // getters already describe the new track while it prepares.
                this.currentIndex = index;
                mediaPlayer = createMediaPlayer();
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepareAsync();
                // isPreparing is set only after prepareAsync returns; if setDataSource or
                // prepareAsync throws it keeps its previous value.
                isPreparing = true;
            }

        } catch (Exception e) {
            ErrorLogger.log(e);
            setPauseLocked(false);
        }
    }

    /**
     * Setup the mediaplayer object
     */
    final MediaPlayer createMediaPlayer() {

        // Any current player is reset and released and the field cleared before the new one is
        // built; callers must store the returned player in mediaPlayer themselves.
        if (mediaPlayer != null) {

            try {
                mediaPlayer.reset();
            } catch (Exception e) {
            }

            try {
                mediaPlayer.release();
            } catch (Exception e) {

            }

            mediaPlayer = null;

        }

        newPlayer = new MediaPlayer();

        // Every new player reports to this service, so preparation, completion, errors and
        // buffering all come back through the callbacks in this class.
        newPlayer.setOnPreparedListener(this);
        newPlayer.setOnCompletionListener(this);
        newPlayer.setOnErrorListener(this);
        newPlayer.setOnBufferingUpdateListener(this);

        newPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        newPlayer.setScreenOnWhilePlaying(false);

        return newPlayer;
    }

    /**
     * Stop and exit the player
     */
    public final void stopAndExit() {

        // Message 11 goes out before anything is stopped. stopSelf leads to onDestroy, which runs
        // releaseAll a second time; the failure of the repeated unregisterReceiver is caught
        // there.
        if (handler != null) {
            handler.sendEmptyMessage(11);
        }
        if (mediaPlayer != null) {
            try {
                if (isPlaying()) {
                    stopPlayer();
                }
            } catch (Exception e) {
            }
        }

        releaseAll();

        stopSelf();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Each completed prepare goes straight into start, which begins playback and refreshes all
        // outputs.
        start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        // The Wi-Fi lock and the progress ticker stop first; message 6 is sent, then next picks
        // the following track under the current shuffle and repeat modes.
        releaseWifiLock();

        if (handler != null) {
            handler.removeCallbacks(progressTask);
            handler.sendEmptyMessage(6);
        }

        if (playlist != null) {
            if (playlist.size() > 0) {
                next();
            }
        }
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {

        // 0 is returned when there is no player.
        if (mediaPlayer != null) {
            return mediaPlayer.getAudioSessionId();
        } else {
            return 0;
        }
    }

    @Override
    public int getBufferPercentage() {

        int percentage = 0;

        if (mediaPlayer != null) {

            try {

                // Reports the last buffering percent from onBufferingUpdate. Returns 0 unless
                // the player is playing with a known duration.
                if (isPlaying() && getDuration() > 0) {

                    return bufferPercent;

                } else {

                    return percentage;
                }

            } catch (Exception e) {
            }
        }

        return percentage;
    }

    @Override
    public int getCurrentPosition() {

        if (mediaPlayer != null) {

            try {
                return mediaPlayer.getCurrentPosition();

            } catch (Exception e) {
                return 0;
            }

        } else {
            return 0;
        }
    }

    @Override
    public int getDuration() {

        if (mediaPlayer != null) {

            int duration = 0;

            try {

                // 0 is returned whenever the player is not playing, including while paused, so the
                // lock screen, the broadcasts and getBufferPercentage all see 0 in that state.
                if (isPlaying()) {
                    duration = mediaPlayer.getDuration();
                }

            } catch (Exception e) {
            }

            return duration;
        } else {
            return 0;
        }
    }

    @Override
    public boolean isPlaying() {

        if (mediaPlayer != null) {
            try {
                // A player in a state where isPlaying is illegal counts as not playing.
                return mediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
                return false;
            }
        } else {
            return false;
        }
    }

    public final boolean isLooping() {

        if (mediaPlayer != null) {

            try {
                return mediaPlayer.isLooping();

            } catch (Exception e) {
                return false;
            }

        } else {

            return false;
        }
    }

    /**
     * Pause the current audio
     */
    @Override
    public void pause() {

        // On the main thread the pause is posted to the player thread; on any other thread, such
        // as the player thread itself, it runs directly. Message 4 is sent in both cases, even
        // when nothing ends up paused.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(pauseTask);
                handler.post(pauseTask);
            }
        } else {
            pauseInternal();
        }

        if (handler != null) {
            handler.sendEmptyMessage(4);
        }
    }

    final void pauseInternal() {


        // Does nothing while not playing or while a track load has locked pausing. The flags are
        // updated before the session, widgets, broadcast and notification read them.
        if (isPlaying() && !pauseLocked) {
            if (mediaPlayer != null) {

                try {
                    mediaPlayer.pause();

                    releaseWifiLock();
                    isPreparing = false;
                    stalled = false;
                    isPaused = true;

                    updateMediaSession();
                    broadcastWidgetState();
                    broadcastPlayState();
                    refreshNotification();

                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Start the audio player
     */
    public final void play() {

        // Same thread split as pause: posted from the main thread, run directly elsewhere.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(resumeTask);
                handler.post(resumeTask);
            }
        } else {
            playInternal();
        }

        // Message 3 is sent first; the try also catches a missing or empty playlist, which then
        // skips the art and progress steps.
        if (handler != null) {
            try {
                handler.sendEmptyMessage(3);
                if (!TextUtils.isEmpty(playlist.get(getCurrentIndex()).getImage())) {
                    // Message 0 goes out only when the track has an image and its album differs
                    // from lastWallpaperAlbum, or no wallpaper has been set yet.
                    if (lastWallpaperAlbum.equalsIgnoreCase("firstPlay")
                            || !lastWallpaperAlbum
                            .equalsIgnoreCase(playlist.get(getCurrentIndex())
                                    .getAlbumTitle())) {
                        handler.sendEmptyMessage(0);
                    }
                }
                // The ticker is removed before posting so at most one one-second chain is pending.
                handler.removeCallbacks(progressTask);
                handler.postDelayed(progressTask, 1000);
            } catch (Exception e) {
            }

        }

    }

    final void playInternal() {

        // Without audio focus nothing starts. acquireAudioFocus also creates a player if there is
        // none.
        if (acquireAudioFocus()) {
            try {
                if (playlist != null) {
                    if (playlist.get(getCurrentIndex()) != null) {
                        // By operator precedence this reads (type non-null and not
                        // "mixtape_downloads") or type "radio": streamed tracks hold a full Wi-Fi
                        // lock, downloaded files do not. For example "mixtape" takes the lock and
                        // "mixtape_downloads" does not.
                        if (playlist.get(getCurrentIndex()).getType() != null
                                && !playlist.get(getCurrentIndex()).getType()
                                .equalsIgnoreCase("mixtape_downloads")
                                || playlist.get(getCurrentIndex()).getType()
                                .equalsIgnoreCase("radio")) {
                            // The lock is created once and reused; releaseWifiLock keeps the
                            // object for the next acquire.
                            if (wifiLock == null) {
                                WifiManager wm =
                                        (WifiManager) getApplicationContext().getSystemService(
                                                Context.WIFI_SERVICE);
                                wifiLock =
                                        wm.createWifiLock(WifiManager.WIFI_MODE_FULL,
                                                "audio service wifi lock");
                            }
                            if (!wifiLock.isHeld()) {
                                wifiLock.acquire();
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }

            if (mediaPlayer != null) {

                try {

                    // The flags are cleared and pausing is unlocked only after start succeeds; an
                    // exception leaves them as they were.
                    mediaPlayer.start();
                    stalled = false;
                    pausedByCall = false;
                    isPaused = false;
                    setPauseLocked(false);


                    updateMediaSession();
                    broadcastWidgetState();
                    broadcastPlayState();
                    refreshNotification();


                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Same thread split as pause: posted from the main thread, run directly elsewhere.
     */
    public final void next() {

        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(nextTask);
                handler.post(nextTask);
            }
        } else {
            nextInternal();
        }
    }

    final void nextInternal() {
        // The current track is stopped before the index moves.
        if (mediaPlayer != null && isPlaying()) {
            stopPlayer();
        }

        if (playlist != null && getPlaylistSize() > 0) {

            // Regular mode, no shuffle/repeat.
            if (!shuffle && !repeat) {
                // Normal mode walks forward and wraps to the first track.
                moveToNext();
                playIndex(getCurrentIndex());
            }

            // Shuffle / non repeat mode
            else if (shuffle && !repeat) {

                // The track just played enters playedHistory, which is cleared once it holds as
                // many entries as the playlist, e.g. on the third entry of a three-track list, so
                // the random draw can find a free index again. The loop keeps drawing until it
                // gets an index not in the history.
                playedHistory.add(getCurrentIndex());

                if (playedHistory.size() >= getPlaylistSize()) {
                    playedHistory.clear();
                }

                do {
                    randomIndex = RandomUtils.randomInt(0, getPlaylistSize() - 1);
                }
                while (playedHistory.contains(randomIndex));

                currentIndex = randomIndex;// setting index
                playIndex(getCurrentIndex());
            }

            // Repeat / non shuffled mode
            else if (repeat && !shuffle) {
                // Repeat mode replays the same index.
                playIndex(getCurrentIndex());
            }
        }
    }

    /**
     * Same thread split as pause: posted from the main thread, run directly elsewhere.
     */
    public final void previous() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(previousTask);
                handler.post(previousTask);
            }
        } else {
            previousInternal();
        }
    }

    final void previousInternal() {

        // Stopping comes first, so the position read below comes from the stopped player.
        if (mediaPlayer != null && isPlaying()) {
            stopPlayer();
        }

        if (playlist != null && getPlaylistSize() > 0) {
            if (mediaPlayer != null) {
                try {

                    // Under five whole seconds in goes back a track; otherwise the current track
                    // restarts. Integer division means 4999 ms reads as 4 and goes back, while
                    // 5000 ms reads as 5 and restarts.
                    if (((mediaPlayer.getCurrentPosition()) / 1000) < 5) {

                        moveToPrevious();
                        playIndex(getCurrentIndex());

                    } else {
                        playIndex(getCurrentIndex());
                    }

                } catch (Exception e) {

                }
            } else {

                // Without a player the current index is simply replayed.
                playIndex(getCurrentIndex());
            }

        }
    }

    /**
     * Stop the audio player
     */
    public final void stopPlayer() {

        // Acts only while playing, so a paused player is left as it is. After a stop isPaused is
        // true, which makes getStatusText report paused and the toggle actions call play.
        if (mediaPlayer != null) {

            try {

                if (isPlaying()) {

                    mediaPlayer.stop();

                    if (handler != null) {
                        handler.sendEmptyMessage(5);
                    }

                    broadcastWidgetState();

                    isPaused = true;

                    refreshNotification();
                    broadcastPlayState();
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void seekTo(int msec) {
        // Passed straight to the player with no state check; MediaPlayer throws to the caller when
        // seeking is illegal in its current state.
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(msec);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void start() {

        // Reached from onPrepared. isPreparing is raised again and play either posts the resume or
        // runs it, then the notification, lock screen, message 2 and a track-change broadcast
        // follow.
        if (mediaPlayer != null) {
            isPreparing = true;

            this.play();

            if (playlist != null) {
                if (getPlaylistSize() > 0) {
                    try {
                        // Only when the current index does not exceed the playlist size
                        if (playlist.size() >= getCurrentIndex()) {
                            // The notification is rebuilt only when the album title changes;
                            // lastAlbum starts as "none" so the first track always builds one.
                            // Within the same album only the title and artist texts are swapped in
                            // place.
                            if (!lastAlbum.equalsIgnoreCase(
                                    playlist.get(getCurrentIndex()).getAlbumTitle())) {
                                // When playing from a new album -- refresh the notifications
                                lastAlbum = playlist.get(getCurrentIndex()).getAlbumTitle();

                                // The artist line falls back from artist to album artist to "N/A",
                                // e.g. an empty artist with album artist "X" shows "X".
                                showNotification(

                                        getTitle2(),

                                        !TextUtils.isEmpty(getArtist2()) ? getArtist2()
                                                : (!TextUtils.isEmpty(getAlbumArtist2()) ? getAlbumArtist2()
                                                : "N/A"),

                                        ((TextUtils.isEmpty(getAlbumTitle2()))
                                                && !getAlbumTitle2().equalsIgnoreCase("Northwind Mixtapes")) ? "N/A"
                                                : getAlbumTitle2());

                            } else if (notification != null) {

                                // Getting updated texts anyways
                                CharSequence updtTitle = getTitle2();
                                CharSequence updtArtist = !TextUtils.isEmpty(getArtist2()) ? getArtist2()
                                        : (!TextUtils.isEmpty(getAlbumArtist2()) ? getAlbumArtist2()
                                        : "N/A");

                                try {

                                    if (notification != null) {

                                        if (compactView == null) {
                                            compactView =
                                                    new RemoteViews(getPackageName(),
                                                            R.layout.notification_custom_layout);
                                        }

                                        notification.contentView = compactView;

                                        compactView.setTextViewText(
                                                R.id.notification_base_line_one, updtTitle);
                                        compactView.setTextViewText(
                                                R.id.notification_base_line_two, updtArtist);

                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

                                            if (expandedView == null) {
                                                expandedView =
                                                        new RemoteViews(getPackageName(),
                                                                R.layout.notification_custom_expanded_layout);
                                            }

                                            notification.bigContentView = expandedView;

                                            expandedView.setTextViewText(
                                                    R.id.notification_expanded_base_line_one,
                                                    updtTitle);
                                            expandedView.setTextViewText(
                                                    R.id.notification_expanded_base_line_two,
                                                    updtArtist);
                                        }

                                        // refresh the views
                                        refreshNotification();

                                        try {

                                            // If this notify fails, the whole notification is
                                            // rebuilt, with the error string standing in for empty
                                            // values.
                                            notificationManager.notify(notificationId, notification);

                                        } catch (Exception e) {

                                            showNotification(
                                                    !TextUtils.isEmpty(getTitle2()) ? getTitle2()
                                                            : getResources()
                                                            .getString(R.string.error),

                                                    !TextUtils.isEmpty(getArtist2()) ? getArtist2()
                                                            : (!TextUtils.isEmpty(getAlbumArtist2()) ? getAlbumArtist2()
                                                            : getResources()
                                                            .getString(R.string.error)),

                                                    ((TextUtils.isEmpty(getAlbumTitle2()))
                                                            && !getAlbumTitle2()
                                                            .equalsIgnoreCase("Northwind Mixtapes")) ? getResources()
                                                            .getString(R.string.error)
                                                            : getAlbumTitle2());
                                        }
                                    }
                                } catch (Exception e) {
                                    ErrorLogger.log(e);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }

                    updateMediaSession();

                    if (handler != null) {
                        handler.sendEmptyMessage(2);
                    }

                    // Broadcast the track meta data
                    Intent intent = new Intent();

                    // The track-change broadcast always reports playing as true; its duration is 0
                    // if the player has not started yet, because getDuration reads it only while
                    // playing.
                    intent.setAction("com.android.music.metachanged");

                    Bundle bundle = new Bundle();

                    bundle.putString("track", getTitle2());
                    bundle.putString("artist", getArtist2());
                    bundle.putString("album", getAlbumTitle2());

                    bundle.putLong("duration", getDuration());

                    try {

                        bundle.putLong("position", getCurrentPosition());

                    } catch (Exception e) {

                    }

                    bundle.putBoolean("playing", true);
                    bundle.putString("scrobbling_source", "com.mad.tihh.mixtapes");

                    intent.putExtras(bundle);

                    // Sending the intent
                    getApplicationContext().sendBroadcast(intent);
                }
            }

        }
    }

    /**
     * Buffer update duration
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

        bufferPercent = percent;
    }

    /**
     * Locks the pause method for use at certain times
     */
    private void setPauseLocked(boolean pauseLocked) {
        // Every change, locking or unlocking, also sends message 8.
        this.pauseLocked = pauseLocked;

        if (handler != null)
            handler.sendEmptyMessage(8);
    }

    /**
     * Task that restarts playback at the given playlist index
     */
    final Runnable createSeekTask(final int pos) {

        return new SeekTask(this, pos);
    }

    /**
     * Empty the playlist
     */
    public final void clearQueue() {
        // The list is emptied in place; currentIndex is left as it is, and getCurrentIndex resets
        // it to 0 on the next read.
        if (playlist != null) {
            playlist.clear();
        }
    }

    /**
     * Return playlist size
     */
    public final int getPlaylistSize() {
        try {
            if (playlist != null) {
                return playlist.size();
            } else {
                return 0;
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Return player status in text format
     */
    public final String getStatusText() {
        String s;

        if (mediaPlayer != null) {
            try {
                // Playing wins over paused, and paused over stopped. Because stopPlayer also sets
                // isPaused, a stopped player reads as paused until playback starts again.
                if (isPlaying()) {
                    s = getString(R.string.playing);
                } else if (isPaused) {
                    s = getString(R.string.paused);
                } else {
                    s = getString(R.string.stopped);
                }
            } catch (Exception e) {
                s = getString(R.string.stopped);
            }
        } else {
            s = getString(R.string.stopped);
        }
        return s;
    }

    public final String getPlaylistName() {
        if (playlist != null) {
            if (playlist.size() > 0) {
                if (getPlaylistSize() > 0) {
                    // Returns null, not an empty string, when there is no playlist, no track or no
                    // playlist name.
                    if (!TextUtils.isEmpty(playlist.get(getCurrentIndex()).getNameOfPlaylist())) {
                        return playlist.get(getCurrentIndex()).getNameOfPlaylist();
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }

    }

    /**
     * Return current title
     */
    public final String getTitle2() {
        // This getter and the ones below read the current track and return "" when the playlist is
        // null or empty or the field is empty; the share-link and album-title getters fall back to
        // the app name instead.
        if (playlist != null) {
            if (playlist.size() > 0) {
                if (getPlaylistSize() > 0) {
                    if (!TextUtils.isEmpty(playlist.get(getCurrentIndex()).getTitle())) {
                        return playlist.get(getCurrentIndex()).getTitle();
                    } else {
                        return "";
                    }
                } else {
                    return "";
                }
            } else {
                return "";
            }
        } else {
            return "";
        }

    }

    /**
     * Return current artist
     */
    public final String getArtist2() {
        if (playlist != null) {
            if (playlist.size() > 0) {
                if (getPlaylistSize() > 0) {
                    if (!TextUtils.isEmpty(playlist.get(getCurrentIndex()).getArtist())) {
                        return playlist.get(getCurrentIndex()).getArtist();
                    } else {
                        return "";
                    }
                } else {
                    return "";
                }
            } else {
                return "";
            }
        } else {
            return "";
        }

    }

    /**
     * Return album artist
     */
    private String getAlbumArtist2() {
        if (playlist != null) {
            if (playlist.size() > 0) {
                if (getPlaylistSize() > 0) {
                    if (!TextUtils.isEmpty(playlist.get(getCurrentIndex()).getAlbumArtist())) {
                        return playlist.get(getCurrentIndex()).getAlbumArtist();
                    } else {
                        return "";
                    }
                } else {
                    return "";
                }
            } else {
                return "";
            }
        } else {
            return "";
        }

    }

    /**
     * Return DJ
     */
    public final String getDj2() {
        if (playlist != null) {
            if (playlist.size() > 0) {
                if (getPlaylistSize() > 0) {
                    if (!TextUtils.isEmpty(playlist.get(getCurrentIndex()).getDj())) {
                        return playlist.get(getCurrentIndex()).getDj();
                    } else {
                        return "";
                    }
                } else {
                    return "";
                }
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    public final String getShareLink2() {
        if (playlist != null) {
            if (playlist.size() > 0) {
                if (getPlaylistSize() > 0) {
                    if (!TextUtils.isEmpty(playlist.get(getCurrentIndex()).getShareLink())) {
                        return playlist.get(getCurrentIndex()).getShareLink();
                    } else {
                        return getString(R.string.app_name);
                    }
                } else {
                    return getString(R.string.app_name);
                }
            } else {
                return getString(R.string.app_name);
            }
        } else {
            return getString(R.string.app_name);
        }
    }

    public final String getAlbumTitle2() {
        if (playlist != null) {
            if (getPlaylistSize() > 0) {
                if (!TextUtils.isEmpty(playlist.get(getCurrentIndex()).getAlbumTitle())) {
                    return playlist.get(getCurrentIndex()).getAlbumTitle();
                } else
                    return getString(R.string.app_name);
            } else {
                return getString(R.string.app_name);
            }
        } else {
            return getString(R.string.app_name);
        }
    }

    /**
     * Play the given source at the given index
     */
    public final void playUrl(String link, int index) {
        // The index is stored even when the link is empty, in which case next is called instead. A
        // playing track is stopped before preparation starts, and nothing is prepared for an empty
        // playlist.
        this.currentIndex = index;
        if (!link.isEmpty()) {
            if (mediaPlayer != null && isPlaying()) {
                stopPlayer();
            }
            if (getPlaylistSize() > 0) {
                prepareSource(link, getCurrentIndex());
            }
        } else
            next();
    }

    /**
     * Play an index at current playlist
     */
    public final void playIndex(int i) {
        // Pausing stays locked for the whole load until playInternal, or a failed prepareSource,
        // unlocks it. An exception here
        // is logged and leaves pauseLocked true.
        try {

            setPauseLocked(true);

            currentIndex = i;

            if (playlist != null && getPlaylistSize() > 0) {
                if (getCurrentIndex() < playlist.size()) {
                    if (playlist.get(getCurrentIndex()).getLink() != null) {
                        // A track counts as network when its link contains "http" or its type is
                        // radio; anything else is treated as a local file.
                        if (playlist.get((getCurrentIndex())).getLink().contains("http")
                                || playlist.get(getCurrentIndex()).getType()
                                .equalsIgnoreCase("radio")) {

                            sourceType = "network";

                            if (playlist != null) {
                                if (getPlaylistSize() > 0
                                        && playlist.get(getCurrentIndex()).getShareLink() != null) {
                                    shareLink = playlist.get(getCurrentIndex()).getShareLink();
                                }
                            } else
                                shareLink = "";

                            // Blocking network calls follow (resolveRedirect, lookupM3u8Url and
                            // the streaming-URL lookup), so this method has to run off the main
                            // thread, where Android rejects network I/O. When offline nothing is
                            // prepared.
                            if (NetworkUtils.isConnected((ConnectivityManager) getApplicationContext()
                                    .getSystemService(Context.CONNECTIVITY_SERVICE))) {

                                // Only mixtape and radio types are streamed; other network types
                                // get no playback here.
                                if (playlist.get(getCurrentIndex()).getType()
                                        .equalsIgnoreCase("mixtape")
                                        || playlist.get(getCurrentIndex()).getType()
                                        .equalsIgnoreCase("radio")) {

                                    String link = "";

                                    if (playlist.get(getCurrentIndex()).getContentSource()
                                            .equalsIgnoreCase("lm_radio")
                                            || playlist.get(getCurrentIndex()).getContentSource()
                                            .equalsIgnoreCase("sourcelm")
                                            || playlist.get(getCurrentIndex()).getContentSource()
                                            .equalsIgnoreCase("sourcelmapi")) {

                                        // A stored m3u8 URL is reused; otherwise one is looked up
                                        // by track title and saved on the track for next time, and
                                        // if the lookup finds nothing the link's redirects are
                                        // followed instead.
                                        if (!TextUtils.isEmpty(
                                                playlist.get(getCurrentIndex()).getM3u8Url())) {
                                            link = playlist.get(getCurrentIndex()).getM3u8Url();
                                        } else {
                                            String album = playlist.get(getCurrentIndex())
                                                    .getTitle();
                                            playlist.get(getCurrentIndex()).getContentSource();
                                            String stream = lookupM3u8Url(album);

                                            if (!TextUtils.isEmpty(stream)) {
                                                link = stream;
                                                playlist.get(getCurrentIndex()).setM3u8Url(stream);
                                            } else {
                                                link =
                                                        resolveRedirect(
                                                                playlist.get(getCurrentIndex()).getLink());
                                            }
                                        }

                                    } else if (playlist.get(getCurrentIndex()).getContentSource()
                                            .equalsIgnoreCase("am")) {

                                        // The identifier passed on is the link up to ".mp3" with
                                        // its streaming or tracks prefix removed, e.g. a prefix
                                        // followed by "artist/song.mp3" gives "artist/song". A
                                        // link without ".mp3" makes substring throw, which the
                                        // catch below logs.
                                        link = audiomackService.getStreamingUrl(
                                                playlist.get(getCurrentIndex()).getLink()
                                                        .substring(
                                                                0,
                                                                playlist.get(getCurrentIndex())
                                                                        .getLink()
                                                                        .indexOf(".mp3"))
                                                        .replace(
                                                                "http://music.audiomack.com/streaming/", "")
                                                        .replace("http://music.audiomack.com/tracks/", "")).url;
                                    } else {
                                        link = resolveRedirect(playlist.get(getCurrentIndex()).getLink());
                                    }

                                    this.playUrl(link, getCurrentIndex());
                                }
                            }

                        } else {

                            // Local tracks play only when their type is "mixtape_downloads", with
                            // the link used directly as the data source.
                            sourceType = "local";

                            // Only saved downloads are played from local storage
                            if (playlist.get(getCurrentIndex()).getType()
                                    .equalsIgnoreCase("mixtape_downloads")) {

                                this.playUrl(playlist.get(getCurrentIndex()).getLink(),
                                        getCurrentIndex());
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Searches the mixtape service by title and returns the URL of the first result whose album_id
     * matches the current track's getLmMixtapeId, ignoring case; "" when nothing matches or
     * anything throws.
     */
    private String lookupM3u8Url(String query) {

        String link = "";

        try {

            List<M3U8Stream.TrackResults> album = mixtapeService.fetchM3u8Stream(query).trackResults;

            if (album != null && album.size() > 0) {
                for (int i = 0; i < album.size(); i++) {
                    if (album != null) {
                        if (playlist.get(this.getCurrentIndex()).getLmMixtapeId()
                                .equalsIgnoreCase(album.get(i).album_id)) {
                            link = album.get(i).url;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return link;
    }

    /**
     * Follows 301 and 302 redirects one request at a time by recursion and returns the last URL
     * that did not redirect, e.g. A redirecting to B, which answers 200, returns B. Other statuses
     * return the input unchanged. A timeout retries the same URL while retryCount is below 10;
     * other I/O errors return the input URL.
     */
    private String resolveRedirect(String url) {

        try {

            Connection.Response req = null;

            req = Jsoup.connect(url).followRedirects(false)
                    .userAgent(AppConstants.USER_AGENT).execute();

            retryCount = 0;

            if (req.statusCode() == 302 || req.statusCode() == 301) {
                if (!TextUtils.isEmpty(req.header("location"))) {
                    url = resolveRedirect(req.header("location"));
                } else {
                    url = req.header("location");
                }
            }

        } catch (SocketTimeoutException e) {
            ErrorLogger.log(e);
            if (retryCount < 10) {
                retryCount++;
                url = resolveRedirect(url);
            }
        } catch (IOException e) {
            ErrorLogger.log(e);
        }

        return url;
    }

    @SuppressLint("NewApi")
    private void releaseAll() {
        // The receiver unregister is guarded because both stopAndExit and onDestroy reach this
        // method, and a second unregister throws.
        stopPlayer();
        try {
            unregisterReceiver(actionReceiver);
        } catch (Exception e) {

        }
        // Abandon audio focus from the mediaPlayer
        audioManager.abandonAudioFocus(this);

        // The session is released and nulled so updateMediaSession skips it afterwards.
        if (mediaSession != null) {
            mediaSession.setActive(false);
            mediaSession.release();
            mediaSession = null;
        }

        // Default destructives
        releaseWifiLock();
        artTarget = null;

        // stopForeground(true) also removes the foreground notification.
        stopForeground(true);

        // The player is stopped, reset and released with each step guarded, then cleared so later
        // calls see no player.
        if (mediaPlayer != null) {
            try {
                stopPlayer();
            } catch (Exception e) {

            }
            try {
                mediaPlayer.reset();
            } catch (Exception e) {

            }
            try {
                mediaPlayer.release();
            } catch (Exception e) {

            }
            mediaPlayer = null;
        }

        releaseWifiLock();
    }

    /**
     * Audio Focus Change triggered handler
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

        // Full gain restores full volume and a duckable transient loss drops it to 10%; every
        // other change, including a full loss, leaves playback untouched.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:

                if (mediaPlayer != null) {

                    try {

                        mediaPlayer.setVolume(1.00f, 1.00f);

                    } catch (IllegalStateException e) {

                    }
                }

                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:

                if (mediaPlayer != null) {

                    try {
                        mediaPlayer.setVolume(0.10f, 0.10f);

                    } catch (IllegalStateException e) {

                    }

                    break;
                }
        }

    }

    /**
     * Acquire AudioFocus for best playback experience
     */
    private boolean acquireAudioFocus() {

        boolean result;

        // The player is created if missing and set back to full volume before focus is requested,
        // so a previously ducked player is restored. Returns whether the request was granted.
        if (mediaPlayer == null) {
            mediaPlayer = createMediaPlayer();
        }

        try {

            mediaPlayer.setVolume(1.00f, 1.00f);

        } catch (IllegalStateException e) {

        }

        if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)) {
            result = true;

        } else {

            result = false;
        }

        return result;
    }

    private String[] downloadArgs;

    /**
     * Download the current track if its a mixtape
     */
    public final void downloadTrack() {

        // Only network mixtape or radio tracks are handed to DownloadService. The argument array
        // holds, in order: title, link with "/download/" changed to "/play/", image, artist, album
        // title, album artist, 1-based track number (index 2 gives "3"), year, share link and
        // removable SD state.
        if (playlist != null && sourceType == "network") {

            if (getPlaylistSize() > 0) {

                if (getCurrentIndex() >= 0 && getCurrentIndex() < getPlaylistSize()) {

                    if (playlist.get(getCurrentIndex()).getType().equalsIgnoreCase("mixtape")
                            || playlist.get(getCurrentIndex()).getType()
                            .equalsIgnoreCase("radio")) {

                        // Hand the track over to the download service
                        Intent download =
                                new Intent(AudioService.this, DownloadService.class);

                        download.setAction("com.mad.tihh.mixtapes.services.PlayerService..action.DOWNLOAD");

                        try {

                            if (!TextUtils.isEmpty(playlist.get(getCurrentIndex()).getImage())) {

                                downloadArgs =
                                        new String[] {
                                                playlist.get(getCurrentIndex()).getTitle(),
                                                playlist.get(getCurrentIndex()).getLink()
                                                        .replace("/download/", "/play/"),
                                                playlist.get(getCurrentIndex()).getImage(),
                                                playlist.get(getCurrentIndex()).getArtist(),
                                                playlist.get(getCurrentIndex()).getAlbumTitle(),
                                                playlist.get(getCurrentIndex()).getAlbumArtist(),
                                                String.valueOf((getCurrentIndex() + 1)),
                                                String.valueOf((playlist.get(getCurrentIndex())
                                                        .getYear())),
                                                playlist.get(getCurrentIndex()).getShareLink(),
                                                String.valueOf(App.getRemovableSdState())};

                                download.putExtra("download", downloadArgs);

                                startService(download);

                            } else {

                                downloadArgs =
                                        new String[] {
                                                playlist.get(getCurrentIndex()).getTitle(),
                                                playlist.get(getCurrentIndex()).getLink()
                                                        .replace("/download/", "/play/"),
                                                playlist.get(getCurrentIndex()).getImage(),
                                                playlist.get(getCurrentIndex()).getArtist(),
                                                playlist.get(getCurrentIndex()).getAlbumTitle(),
                                                playlist.get(getCurrentIndex()).getAlbumArtist(),
                                                String.valueOf((getCurrentIndex() + 1)),
                                                String.valueOf((playlist.get(getCurrentIndex())
                                                        .getYear())),
                                                playlist.get(getCurrentIndex()).getShareLink(),
                                                String.valueOf(App.getRemovableSdState())};

                                download.putExtra("download", downloadArgs);

                                startService(download);
                            }

                        } catch (Exception exception) {

                        }

                    }

                }

            }

        }

    }

    /**
     * Set the wallpaper
     *
     * @param bitmap
     */
    @Override
    public void setWallpaper(Bitmap bitmap) {

        // Applies the bitmap only when the current album differs from lastWallpaperAlbum or none
        // has been set yet, then recycles it, so callers must not use the bitmap afterwards. A
        // null or recycled bitmap is ignored.
        if (bitmap != null) {
            if (bitmap.isRecycled() == false) {

                if (lastWallpaperAlbum.equalsIgnoreCase("firstPlay")
                        || !lastWallpaperAlbum.equalsIgnoreCase(playlist.get(getCurrentIndex())
                        .getAlbumTitle())) {
                    if (wallpaperManager == null) {
                        wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                    }
                    try {
                        wallpaperManager.setBitmap(bitmap);
                    } catch (Exception e) {

                    }
                    try {
                        if (bitmap != null) {
                            if (!bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    /**
     * Broadcasting player meta data
     */
    private void broadcastPlayState() {

        // Unlike the track-change broadcast in start, this one reports the real playing state; its
        // duration is 0 unless playing.
        Intent intent = new Intent();

        intent.setAction("com.android.music.playstatechanged");

        Bundle bundle = new Bundle();

        bundle.putString("track", getTitle2());
        bundle.putString("artist", getArtist2());
        bundle.putString("album", getAlbumTitle2());

        bundle.putLong("duration", getDuration());

        try {

            bundle.putLong("position", getCurrentPosition());

        } catch (Exception e) {

        }

        bundle.putBoolean("playing", isPlaying());
        bundle.putString("scrobbling_source", "com.mad.tihh.mixtapes");

        intent.putExtras(bundle);

        // Sending the intent
        getApplicationContext().sendBroadcast(intent);

    }

    /**
     * Broadcasting widget meta data
     */
    private void broadcastWidgetState() {

        // STATE CHANGE // Update widgets
        try {
            // The widget broadcast carries the current track's names and images; the playlist name
            // may be null and the share link falls back to the app name. Any failure, such as an
            // empty playlist, skips both this and the second broadcast.
            Intent updtWG =
                    new Intent()
                            .setAction("com.mad.tihh.mixtapes.services.PlayerService.action.APPWIDGET_META_DATA")
                            .putExtra("WIDGET_playlist", getPlaylistName())
                            .putExtra("WIDGET_sharelink", getShareLink2())
                            .putExtra("WIDGET_image",
                                    playlist.get(getCurrentIndex()).getImage())
                            .putExtra("WIDGET_image_small",
                                    playlist.get(getCurrentIndex()).getSmallImage())
                            .putExtra("WIDGET_song", playlist.get(getCurrentIndex()).getTitle())
                            .putExtra("WIDGET_album",
                                    playlist.get(getCurrentIndex()).getAlbumTitle())
                            .putExtra("WIDGET_artist",
                                    playlist.get(getCurrentIndex()).getArtist())
                            .putExtra("WIDGET_is_playing", isPlaying());

            getApplicationContext().sendBroadcast(updtWG);
            getApplicationContext().sendBroadcast(new Intent("com.mad.tihh.services.PlayerService.action.DASH_CLOCK"));

        } catch (Exception e) {
        }

        // STATE CHANGE // Update the floating controls
        boolean isFloatServiceRunning =
                FloatingControlsService.isServiceRunning(new WeakReference<Context>(
                        getApplicationContext()));
        // When the floating controls are running they get the small image, or the full image if
        // the small one is empty, with artist and title.
        try {
            if (isFloatServiceRunning) {
                if (!TextUtils.isEmpty(playlist.get(getCurrentIndex()).getSmallImage())) {
                    getApplicationContext().sendBroadcast(
                            new Intent().setAction("com.mad.tihh.action.floating_controls")
                                    .putExtra(
                                            "com.mad.tihh.extra.floating_controls.image.small",
                                            playlist.get(getCurrentIndex()).getSmallImage())
                                    .putExtra("com.mad.tihh.extra.floating_controls.artist",
                                            playlist.get(getCurrentIndex()).getArtist())
                                    .putExtra("com.mad.tihh.extra.floating_controls.song",
                                            playlist.get(getCurrentIndex()).getTitle()));
                } else {
                    getApplicationContext()
                            .sendBroadcast(
                                    new Intent()
                                            .setAction("com.mad.tihh.action.floating_controls")
                                            .putExtra(
                                                    "com.mad.tihh.extra.floating_controls.image.small",
                                                    playlist.get(getCurrentIndex()).getImage())
                                            .putExtra(
                                                    "com.mad.tihh.extra.floating_controls.artist",
                                                    playlist.get(getCurrentIndex()).getArtist())
                                            .putExtra(
                                                    "com.mad.tihh.extra.floating_controls.song",
                                                    playlist.get(getCurrentIndex()).getTitle()));
                }
            }
        } catch (Exception e) {
        }
    }

}
