/*
 * Queues song downloads from intents with Android's DownloadManager, sorts them into per-artist
 * folders, and records each one's start and outcome. onStartCommand reads a "download" string
 * array and posts a runnable to downloadHandler. That runnable calls queueDownload, which builds
 * and enqueues a request, stores a ten-entry info list in pendingDownloads under the returned id,
 * and records the start. downloadReceiver catches ACTION_DOWNLOAD_COMPLETE, reads the row's
 * status, and onDownloadFinished writes success or failure to the stores, sends sticky broadcasts
 * and drops the entry, stopping the service once none remain. Wake and wifi locks are held from
 * onCreate until stopDownloadService or onDestroy.
 */
package com.mad.tihh.mixtapes.downloads;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Process;
import android.text.TextUtils;
import android.view.Gravity;

import cz.msebera.android.httpclient.Header;
import android.webkit.URLUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.mad.AudiomackService;
import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.e.DownloadStore;
import com.mad.tihh.mixtapes.e.HistoryStore;
import com.mad.tihh.mixtapes.e.SongStore;
import com.mad.tihh.mixtapes.j.BaseAsyncTask;
import com.mad.tihh.mixtapes.utils.ErrorLogger;
import com.mad.tihh.mixtapes.utils.NetworkUtils;
import com.mad.tihh.mixtapes.utils.FileNameUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadService extends Service {

    /**
     * Reused broadcast intents. Each record method sets the action just before sending.
     * initComponents replaces all four on every call.
     */
    Intent completedIntent;
    Intent currentIntent;
    Intent failedIntent;
    Intent updateIntent;
    private DownloadHandler downloadHandler;
    /**
     * Scratch values that downloadReceiver fills from the cursor row of the most recently
     * completed download.
     */
    int status, reason,
            statusColumn, reasonColumn;
    int shortDelay = 2000;
    int longDelay = 3000;
    /**
     * Holds the id from the last enqueue. queueDownload uses it as the pendingDownloads key and
     * stores it at index 5 of the info list.
     */
    private long lastDownloadId = 0, lastUpdateTime = 0;
    /**
     * Static, so it is shared across instances. Set from the completion broadcast, and -1 when the
     * extra is missing, which skips the query.
     */
    static long downloadId;
    ConnectivityManager connectivityManager;
    DownloadManager downloadManager;
    DownloadManager.Request request;
    DownloadStore downloadStore;
    /**
     * One query object is reused. setFilterById narrows it to a single download id before each
     * lookup.
     */
    DownloadManager.Query query = new DownloadManager.Query();
    private HandlerThread handlerThread;
    private Handler handler;
    List<String> downloadInfo;
    SongStore songStore;
    HistoryStore historyStore;
    /**
     * Maps a download id, as a decimal string, to its info list. The layout is fixed by
     * queueDownload or trackDownload. Entries are added from the posted runnable and removed
     * inside executor tasks, hence the ConcurrentHashMap. initComponents creates it only once, so
     * earlier entries survive later commands.
     */
    Map<String, List<String>> pendingDownloads;
    String downloadArgs[];
    /**
     * The latest start id. stopSelf(startId) stops the service only if no newer start command has
     * arrived since.
     */
    private int startId;
    public Notification notification = null;
    private String folderName;
    String albumName;
    String songTitle;
    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock wakeLock;
    private BaseAsyncTask<String, Void, Boolean> lookupTask;
    private Intent stateIntent;
    /**
     * Guards against registering downloadReceiver twice, because initComponents runs from onCreate
     * and again on every download command.
     */
    private boolean receiverRegistered;
    com.github.johnpersano.supertoasts.SuperToast toast;
    boolean useFallbackDownload;
    final AudiomackService trackResolver = new AudiomackService();
    String trackFileName, artistFolderName;
    int downloadsProviderState;
    DownloadManager.Request downloadRequest;
    /**
     * Used only by downloadDirectly, which fetches the file itself instead of through
     * DownloadManager.
     */
    public final AsyncHttpClient httpClient = new AsyncHttpClient();


    /**
     * Acts only on intents whose action matches the DOWNLOAD string, compared case-insensitively.
     * A null action throws inside the try and is only logged. initComponents runs again on every
     * command, creating fresh stores, intents and toast. The Handler, HandlerThread and
     * DownloadHandler are created lazily, so all commands share one queue.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Stored for stopDownloadService, so a stop issued after an older request cannot end a
            // newer one.
            this.startId = startId;
            try {
                if (intent.getAction().equalsIgnoreCase("com.mad.tihh.mixtapes.services.PlayerService..action.DOWNLOAD")) {
                    downloadArgs = intent.getStringArrayExtra("download");
                    if (downloadArgs != null) {
                        initComponents();
                        if (this.handler == null) {
                            this.handler = new Handler();
                        }
                        if (this.handlerThread == null) {
                            // Background priority keeps download setup from competing with UI
                            // work.
                            this.handlerThread = new HandlerThread("DownloadHandler", Process.THREAD_PRIORITY_BACKGROUND);
                            handlerThread.start();
                        }

                        if (this.downloadHandler == null) {
                            this.downloadHandler = new DownloadHandler(this, handlerThread.getLooper(), handler);
                        }
                        // Each request becomes its own runnable, queued in arrival order behind
                        // earlier ones.
                        this.downloadHandler.post(createDownloadRunnable(downloadArgs));
                    }
                }
            } catch (Exception exception) {
                ErrorLogger.log(exception);
            }


        }

        // START_STICKY lets the system restart the service with a null intent. The null check
        // above then skips all work.
        return START_STICKY;
    }


    private Runnable createDownloadRunnable(final String downloadArgs[]) {

        return new Runnable() {
            @Override
            public void run() {
                if (downloadArgs != null && downloadArgs.length > 0) {
                    try {
                        // Expects at least ten entries: title, url, album name, album artist,
                        // artist name, album id, track number, new-release track id, the share
                        // link (not passed on) and the removable-SD flag. Fewer entries or a non-numeric track number throws
                        // and lands in the catch below. Boolean.valueOf gives true only for "true"
                        // in any case.
                        queueDownload(downloadArgs[0],
                                downloadArgs[1],
                                downloadArgs[2],
                                downloadArgs[3],
                                downloadArgs[4],
                                downloadArgs[5],
                                Integer.valueOf(downloadArgs[6]),
                                downloadArgs[7],
                                Boolean.valueOf(downloadArgs[9])
                        );
                    } catch (Exception e) {
                        // The same SD-unavailable text is shown whatever the exception was,
                        // including a short array or a non-numeric track number.
                        showToastMessage(getResources().getString(R.string.sd_error_not_available));
                    }
                }
            }
        };
    }

    /**
     * Locks are taken once per service instance. initComponents also runs per command from
     * onStartCommand.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        acquireLocks();
        initComponents();

    }

    /**
     * Marks the service running in App, then builds the per-command objects. The stores and system
     * managers are fetched anew on each call. The completion receiver is registered on the
     * application context and only the first time.
     */
    private void initComponents() {
        App.getInstance().setIsDownloadServiceRunning(true);
        this.stateIntent = new Intent();
        currentIntent = new Intent();
        completedIntent = new Intent();
        failedIntent = new Intent();
        updateIntent = new Intent();
        toast = new com.github.johnpersano.supertoasts.SuperToast(this);
        query = new DownloadManager.Query();
        if (pendingDownloads == null) {
            pendingDownloads = new ConcurrentHashMap<String, List<String>>();
        }
        songStore = new SongStore(this);
        downloadStore = new DownloadStore(this);
        historyStore = new HistoryStore(this);
        connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        downloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (downloadReceiver != null && intentFilter != null && !receiverRegistered) {
            getApplicationContext().registerReceiver(downloadReceiver, intentFilter);
            receiverRegistered = true;
        }
    }


    /**
     * Takes a partial wake lock so the CPU keeps running and a full-mode wifi lock so wifi stays
     * up. Neither has a timeout; both are held until releaseLocks.
     */
    @SuppressLint("NewApi")
    private void acquireLocks() {
        PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "download service wakelock");
        wakeLock.acquire();

        WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "download service wifi lock");
        wifiLock.acquire();
    }


    /**
     * Clears the App flags, releases locks and quits the HandlerThread looper. Each store close
     * and the receiver unregistration get their own try, so one failure does not skip the rest.
     * Unregistering a receiver that was never registered throws IllegalArgumentException, which is
     * caught here.
     */
    @SuppressLint("NewApi")
    @Override
    public void onDestroy() {
        App.getInstance().setIsDownloadServiceRunning(false);
        App.getInstance().setDownloadService(null);
        App.getInstance().setIsDownloadServiceBound(false);
        releaseLocks();
        if (handlerThread != null) {
            handlerThread.quit();
        }
        try {
            songStore.close();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        try {
            downloadStore.close();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        try {
            historyStore.close();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        try {
            getApplicationContext().unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        super.onDestroy();
    }


    /**
     * The same binder instance is returned for every bind.
     */
    private final IBinder binder = new DownloadBinder(this);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {

    }

    /**
     * Returning false means onRebind is not called when clients bind again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }


    /**
     * Releases the locks before stopSelf so they are freed even if the stop is ignored because a
     * newer start id exists.
     */
    public void stopDownloadService() {
        releaseLocks();
        stopSelf(this.startId);
    }

    /**
     * isHeld is checked because releasing an unheld lock throws. This makes the second call, from
     * onDestroy after stopDownloadService, a no-op.
     */
    @SuppressLint("NewApi")
    private void releaseLocks() {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
        if (wifiLock != null) {
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
        }
    }

    public String getPlaceholder() {
        return "blah";
    }

    /**
     * Sanitized title and artist are used only for file paths. The raw title and artist go into
     * the notification and the stored info. The fields songTitle, folderName, albumName and
     * request are shared with prepareDestination and prepareExternalDestination. request must
     * therefore be built before either is called. Without a network a toast is shown; with a null
     * or invalid URL, or a null sanitized name, nothing happens.
     */
    @SuppressLint("NewApi")
    public void queueDownload(final String title, String url,
                              String albumName, String albumArtist, String artistName, String albumId,
                              final int trackNumber, String newReleaseTrackId,
                              boolean saveToRemovableSd) {
        this.songTitle = FileNameUtils.sanitize(title);
        this.folderName = FileNameUtils.sanitize(artistName);
        this.albumName = albumName;
        if (isNetworkAvailable()) {
            if (url != null && this.songTitle != null && this.folderName != null && URLUtil.isValidUrl(url)) {
                try {
                    // For example, artist "A" and title "B" give the notification description "A:
                    // B".
                    final String requestDescription = artistName + ": " + title;
                    request = new DownloadManager.Request(Uri.parse(url));
                    request.setTitle(title);
                    request.setMimeType("audio/*");
                    request.setDescription(requestDescription);
                    // Lets the media scanner index the finished mp3 on API 11 and later.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        request.allowScanningByMediaScanner();
                    }
                    // A destination is set only when the sanitized artist folder is non-empty.
                    // Otherwise DownloadManager uses its default location.
                    if (!TextUtils.isEmpty(this.folderName) && !TextUtils.isEmpty(this.folderName)) {
                        // The flag picks an absolute file URI on the removable card, or a folder
                        // relative to primary external storage.
                        if (saveToRemovableSd) {
                            prepareDestination(this.folderName, this.songTitle, this.albumName);
                        } else {
                            prepareExternalDestination(this.folderName, this.songTitle, this.albumName);
                        }
                    }
                    // Before API 12 only the running notification can be shown. From API 12 the
                    // notification stays visible while running and after completion.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
                        request.setShowRunningNotification(true);
                    } else {
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    }
                    // The returned id keys pendingDownloads. It is later matched against COLUMN_ID
                    // read in downloadReceiver.
                    lastDownloadId = downloadManager.enqueue(request);


                    // Index layout read by onDownloadFinished: 0 artist, 1 album artist, 2 raw
                    // title, 3 album id, 4 url, 5 download id, 6 album name, 7 new-release track
                    // id, 8 description, 9 track number. Reordering breaks that reader.
                    downloadInfo = new ArrayList<String>();
                    downloadInfo.add(artistName);
                    downloadInfo.add(albumArtist);
                    downloadInfo.add(title);
                    downloadInfo.add(albumId);
                    downloadInfo.add(url);
                    downloadInfo.add(String.valueOf(lastDownloadId));
                    downloadInfo.add(albumName);
                    downloadInfo.add(newReleaseTrackId);
                    downloadInfo.add(requestDescription);
                    downloadInfo.add(String.valueOf(trackNumber));

                    // The entry must exist before the completion broadcast arrives.
                    // onDownloadFinished ignores ids it cannot find.
                    pendingDownloads.put(String.valueOf(lastDownloadId), downloadInfo);
                    // Passed in order: artist name, album name, raw title, url and new-release
                    // track id. recordDownloadStart stores them under its own parameter names.
                    recordDownloadStart(lastDownloadId, downloadInfo.get(0), downloadInfo.get(6), downloadInfo.get(2), downloadInfo.get(4), downloadInfo.get(7));

                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        } else {
            // No request is enqueued. The toast uses the no-connection icon.
            showToast(getResources().getString(R.string.network_error), R.drawable.ic_action_no_connection_small);
        }
    }

    /**
     * Builds <removable SD path>/<app_name>/<artist> and creates it if missing. It then starts the
     * artwork fetch into that folder as <artist>.jpg and points the request at <folder>/<song>.mp3
     * as a file URI. For example, artist "X" and song "Y" give .../X/Y.mp3 and .../X/X.jpg.
     */
    private void prepareDestination(String artist, String song, String album) {
        File folder = new File(App.getInstance().getRemovableSdPath()
                + File.separator + getString(R.string.app_name)
                + File.separator + artist);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        fetchAlbumArt(album, new File(App.getInstance().getRemovableSdPath()
                + File.separator + getString(R.string.app_name)
                + File.separator + artist + File.separator + artist + (".jpg".replace(" (New Today)", "").replace(" (New)", ""))), artist);
        request.setDestinationUri(Uri.fromFile(new File(folder.getAbsolutePath() + File.separator + song + ".mp3"))
        );
    }

    /**
     * Same layout under primary external storage. setDestinationInExternalPublicDir takes a folder
     * relative to the external storage root, so the mp3 lands beside the artwork file built from
     * the absolute path.
     */
    private void prepareExternalDestination(String artist, String song, String album) {
        File folder = new File(Environment.getExternalStorageDirectory() + File.separator
                + getString(R.string.app_name)
                + File.separator + artist);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        fetchAlbumArt(album, new File(Environment.getExternalStorageDirectory()
                + File.separator + getString(R.string.app_name)
                + File.separator + artist + File.separator + artist + (".jpg".replace(" (New Today)", "").replace(" (New)", ""))), artist);
        request.setDestinationInExternalPublicDir(getString(R.string.app_name)
                + File.separator
                + artist, song + ".mp3");
    }

    /**
     * The value passed as albumName is loaded as an image address through the app's Picasso,
     * skipping its memory cache. Picasso's get() is synchronous, which is why it runs inside a
     * task on BaseAsyncTask.EXECUTOR. A null or empty value, or an existing artwork file, skips
     * the fetch. OutOfMemoryError is caught on its own because it is an Error, not an Exception.
     */
    private void fetchAlbumArt(final String albumName, final File file, final String artistName) {
        try {
            new BaseAsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... arg0) {
                    if (albumName != null && !TextUtils.isEmpty(albumName)) {
                        try {
                            if (!file.exists()) {
                                saveAlbumArt(artistName, file.getAbsolutePath(), App.getInstance().getPicasso().load(albumName).skipMemoryCache().get(), ".jpg", true);
                            }
                        } catch (OutOfMemoryError outOfMemoryError) {
                            ErrorLogger.log(outOfMemoryError);
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                }
            }.executeOnExecutor(BaseAsyncTask.EXECUTOR, new Void[]{});
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Reacts only to terminal states. Success and each failure reason call onDownloadFinished with
     * the row's id and local URI. Running, paused and pending rows are left alone.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Cursor cursor = null;
            if (intent != null && context != null) {
                // A missing extra yields -1, which skips the query and leaves cursor null.
                downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (query != null && downloadId != -1) {
                    query.setFilterById(downloadId);
                    cursor = downloadManager.query(query);

                }
                // moveToFirst is false when the id has no row, for example after the download was
                // removed, and nothing is reported.
                if (cursor != null && cursor.moveToFirst()) {
                    reasonColumn = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                    reason = cursor.getInt(reasonColumn);
                    statusColumn = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    status = cursor.getInt(statusColumn);

                    switch (status) {
                        case DownloadManager.STATUS_SUCCESSFUL:
                            // COLUMN_ID read as a string matches the String.valueOf key used in
                            // pendingDownloads.
                            onDownloadFinished(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_ID))
                                    , cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)),
                                    true, "downloadmanager_status_succeded");
                            break;
                        // Each known failure reason maps to its own string resource and unknown
                        // reasons fall to a generic one. The text is toasted, then passed as the
                        // failure reason with result false.
                        case DownloadManager.STATUS_FAILED:

                            switch (reason) {
                                case DownloadManager.ERROR_CANNOT_RESUME:
                                    String message = getResources().getString(R.string.downloadmanager_error_cannot_resume);
                                    showToastMessage(message);
                                    onDownloadFinished(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_ID)) //id
                                            , cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)),
                                            false, message);

                                    break;
                                case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                                    message = getResources().getString(R.string.downloadmanager_error_device_not_found);
                                    showToastMessage(message);
                                    onDownloadFinished(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_ID))
                                            , cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)),
                                            false, message);
                                    break;
                                case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                                    message = getResources().getString(R.string.downloadmanager_error_file_already_exists);
                                    showToastMessage(message);
                                    onDownloadFinished(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_ID))
                                            , cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)),
                                            false, message);
                                    break;
                                case DownloadManager.ERROR_FILE_ERROR:
                                    message = getResources().getString(R.string.downloadmanager_error_file_error);
                                    showToastMessage(message);

                                    onDownloadFinished(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_ID))
                                            , cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)),
                                            false, message);
                                    break;
                                case DownloadManager.ERROR_HTTP_DATA_ERROR:
                                    message = getResources().getString(R.string.downloadmanager_error_http_data_error);
                                    showToastMessage(message);
                                    onDownloadFinished(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_ID))
                                            , cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)),
                                            false, message);
                                    break;
                                case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                                    message = getResources().getString(R.string.downloadmanager_error_insufficient_space);
                                    showToastMessage(message);
                                    onDownloadFinished(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_ID))
                                            , cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)),
                                            false, message);
                                    break;
                                case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                                    message = getResources().getString(R.string.downloadmanager_error_too_many_redirects);
                                    showToastMessage(message);

                                    onDownloadFinished(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_ID))
                                            , cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)),
                                            false, message);
                                    break;
                                case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                                    message = getResources().getString(R.string.downloadmanager_error_unhandled_http_code);
                                    showToastMessage(message);

                                    onDownloadFinished(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_ID))
                                            , cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)),
                                            false, message);
                                    break;
                                default:
                                    message = getResources().getString(R.string.downloadmanager_error);
                                    showToastMessage(message);

                                    onDownloadFinished(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_ID))
                                            , cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)),
                                            false, message);
                                    break;
                            }
                            break;
                        case DownloadManager.STATUS_RUNNING:
                            break;
                        case DownloadManager.STATUS_PAUSED:
                        case DownloadManager.STATUS_PENDING:
                        default:
                            break;
                    }

                }
            }
            // Runs for every path, including when no row was found, so the cursor is never left
            // open.
            try {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }

        }
    };

    /**
     * Looks up the info list by id; ids not in pendingDownloads are ignored. On success with a
     * non-empty local path it starts the tag task, stores the song and clears the history row. On
     * failure it stores the failure and clears the history row. Either way the entry is removed
     * afterwards. A success with an empty path records nothing but is still removed.
     */
    private void onDownloadFinished(final String getDownloadId, final String getLocalPath, final boolean result, final String successMessage) {
        new BaseAsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... arg0) {
                try {
                    if (getDownloadId != null && !TextUtils.isEmpty(getDownloadId)
                            && pendingDownloads != null
                            && pendingDownloads.get(getDownloadId) != null) {

                        List<String> info = pendingDownloads.get(getDownloadId);
                        if (info != null) {
                            if (result) {
                                if (getLocalPath != null && !TextUtils.isEmpty(getLocalPath)) {
                                    // runTask forwards these as a nine-element array in this exact
                                    // order: title, artist, album artist, local path, album id,
                                    // url, track number, new-release track id, album name.
                                    runTask(
                                            info.get(2),
                                            info.get(0),
                                            info.get(1),
                                            getLocalPath,
                                            info.get(3),
                                            info.get(4),
                                            info.get(9), info.get(7), info.get(6)
                                    );
                                    // Index 5 holds the id as text and is parsed back to a long
                                    // for the store.
                                    recordDownloadSuccess(
                                            info.get(2),
                                            info.get(0),
                                            info.get(6),
                                            info.get(4),
                                            Long.valueOf(info.get(5)),
                                            "downloadmanager_status_succeded",
                                            successMessage,
                                            getLocalPath,
                                            System.currentTimeMillis(),
                                            info.get(7)
                                    );
                                    // The raw title from index 2 is the value passed to
                                    // historyStore.remove.
                                    refreshDownloadState(
                                            info.get(2));
                                }
                            } else {
                                recordDownloadFailure(
                                        info.get(2),
                                        info.get(0),
                                        info.get(6),
                                        info.get(4),
                                        info.get(5),
                                        "downloadmanager_status_failed",
                                        successMessage,
                                        "error",
                                        System.currentTimeMillis(),
                                        info.get(7)
                                );
                                refreshDownloadState(
                                        info.get(2));
                            }
                            // pending downloads are keyed by their download id
                            if (pendingDownloads != null && pendingDownloads.get(info.get(5)) != null) {
                                pendingDownloads.remove(info.get(5));
                                // Stops the service only when this removal empties the map. For
                                // example, with two queued downloads the first completion leaves
                                // one entry and the second stops the service.
                                if (pendingDownloads.size() <= 0) {
                                    stopDownloadService();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(
                    Void result) {
            }


        }.executeOnExecutor(BaseAsyncTask.EXECUTOR, new Void[]{});
    }

    /**
     * Writes a history row, with three empty text fields and the current time, then sends a sticky
     * DOWNLOADMANAGER_CURRENT broadcast. Receivers registered later still get the latest values.
     * The shared currentIntent is reused, so each call overwrites the previous extras. The value
     * passed as getLocalPath is sent under the "art" extra.
     */
    private void recordDownloadStart(final long getDownloadId, final String downloadTitle, final String getLocalPath, final String originalTitle, final String artistName, final String trackNumber) {
        new BaseAsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... arg0) {
                try {
                    historyStore.insert(
                            originalTitle,
                            downloadTitle,
                            getLocalPath,
                            artistName,
                            getDownloadId,
                            "",
                            "",
                            "",
                            System.currentTimeMillis(),
                            trackNumber
                    );

                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
                try {
                    if (currentIntent != null) {
                        currentIntent.setAction("com.mad.tihh.services.PlayerService.action.DOWNLOADMANAGER_CURRENT");
                        currentIntent.putExtra("downloadmanager_download_id", getDownloadId);
                        currentIntent.putExtra("downloadmanager_download_title", downloadTitle);
                        currentIntent.putExtra("downloadmanager_download_art", getLocalPath);
                        currentIntent.putExtra("downloadmanager_download_song_title", originalTitle);
                        sendStickyBroadcast(currentIntent);
                    }

                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(
                    Void result) {
            }


        }.executeOnExecutor(BaseAsyncTask.EXECUTOR, new Void[]{});
    }


    /**
     * Removes the history row matching the given value, then sends a sticky
     * DOWNLOADMANAGER_UPDATE_CURRENT broadcast with no extras.
     */
    private void refreshDownloadState(final String getDownloadId) {
        new BaseAsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... arg0) {
                try {
                    historyStore.remove(getDownloadId);
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
                try {
                    if (updateIntent != null) {
                        updateIntent.setAction("com.mad.tihh.services.PlayerService.action.DOWNLOADMANAGER_UPDATE_CURRENT");
                        sendStickyBroadcast(updateIntent);
                    }

                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(
                    Void result) {
            }


        }.executeOnExecutor(BaseAsyncTask.EXECUTOR, new Void[]{});
    }

    /**
     * Stores the failure in downloadStore, with the status "downloadmanager_status_failed", the
     * toast text as reason and "error" as message. It then sends a sticky DOWNLOADMANAGER_FAILED
     * broadcast. A store failure is logged and the broadcast is still sent.
     */
    private void recordDownloadFailure(final String getTitle,
                                       final String getArtistName,
                                       final String getAlbumName,
                                       final String getTrackUrl,
                                       final String getDownloadId,
                                       final String getStatus,
                                       final String getReason,
                                       final String getErrorMessage,
                                       final long getTimeStamp,
                                       final String trackNumber) {
        new BaseAsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... arg0) {
                try {
                    downloadStore.insert(
                            getTitle,
                            getArtistName,
                            getAlbumName,
                            getTrackUrl,
                            getDownloadId,
                            getStatus,
                            getReason,
                            getErrorMessage,
                            getTimeStamp,
                            trackNumber
                    );
                } catch (Exception e) {
                    try {
                        ErrorLogger.log(e);
                    } catch (Exception e2) {
                        ErrorLogger.log(e2);
                    }

                }

                try {
                    if (failedIntent != null) {
                        failedIntent.setAction("com.mad.tihh.services.PlayerService.action.DOWNLOADMANAGER_FAILED");
                        sendStickyBroadcast(failedIntent);
                    }

                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(
                    Void result) {
            }


        }.executeOnExecutor(BaseAsyncTask.EXECUTOR, new Void[]{});
    }

    /**
     * Stores the finished song in songStore with the local URI and completion time. The status and
     * reason columns both get the fixed "downloadmanager_status_succeded" text. It then sends a
     * sticky DOWNLOADMANAGER_COMPLETED broadcast.
     */
    private void recordDownloadSuccess(final String getTitle, final String getArtistName, final String getAlbumName, final String getTrackUrl, final long getDownloadId, final String getStatus, final String getReason, final String localUri, final long timeStamp, final String trackNumber) {
        new BaseAsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... arg0) {
                try {
                    songStore.insert(
                            getTitle,
                            getArtistName,
                            getAlbumName,
                            getTrackUrl,
                            getDownloadId,
                            "downloadmanager_status_succeded",
                            "downloadmanager_status_succeded",
                            localUri,
                            timeStamp,
                            trackNumber
                    );
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }

                try {
                    if (completedIntent != null) {
                        completedIntent.setAction("com.mad.tihh.services.PlayerService.action.DOWNLOADMANAGER_COMPLETED");
                        sendStickyBroadcast(completedIntent);
                    }

                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(
                    Void result) {
            }

        }.executeOnExecutor(BaseAsyncTask.EXECUTOR, new Void[]{});
    }


    /**
     * Starts a PostDownloadTask on the application context with the nine arguments as one array.
     * lookupTask keeps only the most recent task.
     */
    @SuppressLint("NewApi")
    final void runTask(String getOrignalTitle, String getTitle, String getArtistName, String getAlbumName, String getDownloadId, String getLocalPath, String trackNumber, String year, String artworkUrl) {
        this.lookupTask = new PostDownloadTask(this.getApplicationContext()).executeOnExecutor(BaseAsyncTask.EXECUTOR, new String[]{
                getOrignalTitle,
                getTitle,
                getArtistName,
                getAlbumName,
                getDownloadId,
                getLocalPath,
                trackNumber, year, artworkUrl
        });
    }

    /**
     * Cancels any showing SuperToasts, then shows a new one for 4500 ms. A non-empty message is
     * placed at the bottom, offset by the action-bar height, with the default icon replaced by
     * firstIcon unless it is -1. A null message gives a centred toast with firstIcon and no text.
     * Failures are logged, not thrown.
     */
    private void showToast(String message, int firstIcon) {
        try {
            com.github.johnpersano.supertoasts.SuperToast.cancelAllSuperToasts();
        } catch (Exception e) {
            // no-op
        }
        try {
            toast = new com.github.johnpersano.supertoasts.SuperToast(this);
            toast.setDuration(4500);
            if (message != null) {
                if (!TextUtils.isEmpty(message)) {
                    toast.setText(message);
                    toast.setGravity(Gravity.BOTTOM, 0, getResources().getDimensionPixelOffset(R.dimen.abc_action_bar_default_height_material));
                    toast.setTextSize(14);
                    toast.setIcon(R.drawable.supertoast_default_icon, com.github.johnpersano.supertoasts.SuperToast.IconPosition.LEFT);
                    toast.setBackground(R.drawable.super_toast_background);
                    toast.setTypefaceStyle(R.style.SuperToastMessage);
                    toast.setAnimations(com.github.johnpersano.supertoasts.SuperToast.Animations.FADE);
                    if (firstIcon != -1) {
                        toast.setIcon(firstIcon, com.github.johnpersano.supertoasts.SuperToast.IconPosition.LEFT);
                    }
                }
            } else {
                com.github.johnpersano.supertoasts.SuperToast.cancelAllSuperToasts();
                toast.setGravity(Gravity.CENTER, 0, getResources().getDimensionPixelOffset(R.dimen.abc_action_bar_default_height_material));
                toast.setBackground(R.drawable.super_toast_background);
                toast.setAnimations(com.github.johnpersano.supertoasts.SuperToast.Animations.FADE);
                toast.setIcon(firstIcon, com.github.johnpersano.supertoasts.SuperToast.IconPosition.LEFT);
            }
            toast.show();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * -1 tells showToast to keep the default icon.
     */
    final void showToastMessage(String message) {
        showToast(message, -1);
    }

    /**
     * Writes the bitmap to albumArtPath as PNG. Android ignores the quality value for PNG. It then
     * copies <folder>/<artistName><ext> to AlbumArt<ext> and Cover<ext> in the same folder. For
     * example, X.jpg yields AlbumArt.jpg and Cover.jpg. This works because fetchAlbumArt names the
     * file after the artist. A recycled or null bitmap skips everything.
     */
    final void saveAlbumArt(final String artistName, final String albumArtPath, final Bitmap result_art, final String fileExtension, boolean appendInternet) {
        new BaseAsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... arg0) {
                if (artistName != null
                        && albumArtPath != null
                        && result_art != null
                        && !result_art.isRecycled()
                        ) {
                    File file = null;
                    try {
                        file = new File(albumArtPath);
                        FileOutputStream fout = new FileOutputStream(file);
                        try {
                            result_art.compress(Bitmap.CompressFormat.PNG, 85, fout);
                            fout.flush();
                        } finally {
                            fout.close();
                        }

                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }

                    try {
                        // Each copy has its own try, so a failed AlbumArt copy still lets the
                        // Cover copy run.
                        copyFile(file.getParent() + File.separator, artistName, "AlbumArt", fileExtension);
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }

                    try {
                        copyFile(file.getParent() + File.separator, artistName, "Cover", fileExtension);
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }

                return null;
            }


            @Override
            protected void onPostExecute(
                    Void result) {
            }

        }.executeOnExecutor(BaseAsyncTask.EXECUTOR, new Void[]{});
    }

    /**
     * Paths are built by plain concatenation, so destinationFolder must end with a separator;
     * saveAlbumArt appends one. The copy uses a 1 KB buffer until read returns 0 or -1. Errors are
     * logged, not thrown, so a failure can leave a partial target file. Each stream is closed in
     * its own try.
     */
    public void copyFile(String destinationFolder, String sourceFileNameWithoutExt, String destFileNameWithoutExt, String fileExtension) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(new File(destinationFolder + sourceFileNameWithoutExt + fileExtension));
            out = new FileOutputStream(new File(destinationFolder + destFileNameWithoutExt + fileExtension));
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    private boolean isNetworkAvailable() {
        return NetworkUtils.isConnected(connectivityManager);
    }

    /**
     * The address the link finally redirects to, or null when it cannot be reached.
     */
    String resolveDownloadUrl(String url) {
        try {
            // HttpURLConnection follows redirects within the same protocol by default.
            // getResponseCode sends the HEAD request, after which getURL is the last address
            // reached. For example, an http link that redirects to another http address returns
            // that address. A redirect that switches protocol is not followed, so the redirecting
            // URL itself comes back.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("HEAD");
            connection.getResponseCode();
            String resolved = connection.getURL().toString();
            connection.disconnect();
            return resolved;
        } catch (Exception e) {
            ErrorLogger.log(e);
            return null;
        }
    }

    /**
     * Keeps a DownloadManager request in pendingDownloads, in the layout onDownloadFinished reads.
     */
    void trackDownload(long id, String artistFolder, String albumName, String albumId, String fileName, String artistId,
                       String url, String artworkUrl, String trackInfo, String description, int bitrate, boolean isOnline) {
        // Layout here: 0 artistFolder, 1 albumId, 2 fileName, 3 albumName, 4 url, 5 id, 6
        // artworkUrl, 7 bitrate, 8 description, 9 artistId. Index 5 is the id onDownloadFinished
        // removes by. recordDownloadStart then receives artistFolder, artworkUrl, fileName, url
        // and the bitrate text as its arguments.
        pendingDownloads.put(String.valueOf(id), new ArrayList<String>(Arrays.asList(artistFolder, albumId, fileName, albumName,
                url, String.valueOf(id), artworkUrl, String.valueOf(bitrate), description, artistId)));
        recordDownloadStart(id, artistFolder, artworkUrl, fileName, url, String.valueOf(bitrate));
    }

    /**
     * Fetches the track with httpClient into <app_name>/<artistFolder> on the removable SD card
     * (isOnline) or external storage, then tags it.
     */
    void downloadDirectly(final String artistFolder, final String albumId, final String albumName, final String fileName, final String artistId,
                          final String url, final String artworkUrl, String trackInfo, String description, final int bitrate, boolean isOnline) {
        // The file is named after the trimmed fileName plus ".mp3". FileAsyncHttpResponseHandler
        // writes the response body to that file. No pendingDownloads entry is made, so
        // downloadReceiver and onDownloadFinished never see this download.
        File folder = new File((isOnline ? App.getRemovableSdPath() : Environment.getExternalStorageDirectory().getPath())
                + File.separator + getString(R.string.app_name) + File.separator + artistFolder);
        folder.mkdirs();
        httpClient.get(this, url, new FileAsyncHttpResponseHandler(new File(folder, fileName.trim() + ".mp3")) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                runTask(fileName, artistFolder, albumId, Uri.fromFile(file).toString(), albumName, url, artistId, String.valueOf(bitrate), artworkUrl);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // Any failure shows only the generic download error. The partly written file is
                // not touched here.
                showToastMessage(getResources().getString(R.string.downloadmanager_error));
            }
        });
    }
}
