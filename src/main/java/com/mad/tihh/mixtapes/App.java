/*
 * Application class that builds process-wide state when the process starts and exposes most of it
 * through static methods. That state covers crash reporting, ads, an image loader and the
 * preference store. It also covers a size-limited disk cache and a 64-entry memory cache for feed
 * lists, the favourites and playlist databases, and removable SD card detection. onCreate runs
 * setup, which must finish before any static getter is called, because the preference accessors
 * and cache methods read fields it fills. Cache keys go through alphaNumericPattern first, so
 * callers can pass raw URLs. Storage scans and media refreshes run on AsyncTask.SERIAL_EXECUTOR,
 * so they run off the main thread one at a time, in the order they were submitted.
 */
package com.mad.tihh.mixtapes;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;
import com.iainconnor.objectcache.CacheManager;
import com.iainconnor.objectcache.DiskCache;
import com.iainconnor.objectcache.ExpiryTimes;
import com.mad.tihh.mixtapes.downloads.DownloadService;
import com.mad.tihh.mixtapes.database.FavouritesDao;
import com.mad.tihh.mixtapes.database.PlaylistsDao;
import com.mad.tihh.mixtapes.database.PlaylistsDbHelper;
import com.mad.tihh.mixtapes.database.RefCountedDatabase;
import com.mad.tihh.mixtapes.model.DiskCachedFeed;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;
import com.mad.tihh.mixtapes.playlists.PlaylistsFeed;
import com.mad.tihh.mixtapes.services.ScheduledService;
import com.mad.tihh.mixtapes.utils.ErrorLogger;
import com.mad.tihh.mixtapes.utils.MediaLibraryRefresher;
import com.mad.tihh.mixtapes.utils.StorageLocations;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Most state is static and is filled once per process by setup. Each object is built only while
 * its field is null, so a later setup call reuses the datasources, preferences, Picasso and
 * caches.
 */
public class App extends MultiDexApplication {
    /**
     * Datasources for the favourites and playlist tables. They are created once in setup, and the
     * methods below open them lazily when their initialized flag is false.
     */
    private static FavouritesDao mFavouritesDatasource;
    private static PlaylistsDao mPlaylistsDatasource;

    /**
     * Name of the subfolder under the app cache directory that holds the disk cache.
     */
    private static final String RESPONSE_CACHE_ID = "commadtihhmixtapesv3";
    private static final int APP_VERSION = 3;
    /**
     * One mebibyte. The disk cache size setting is multiplied by it, so the setting is in
     * megabytes: the default 150 gives 157,286,400 bytes.
     */
    private static final int DISK_MAX_SIZE = 1024 * 1024;
    /**
     * Kept false, so getMixtapeMemoryCache enforces the age limit. When true, the age test is
     * skipped and entries last until evicted.
     */
    private static final boolean ALLOW_SOFT_EXPIRY = false;

    /**
     * Filled by checkScreenFeatures during setup. Each flag is false until then, and also when its
     * lookup throws.
     */
    static boolean mIsTablet, mIsTouchscreen;

    private static CacheManager mCacheManager;
    private static Picasso mPicasso;

    /**
     * In-memory feed lists keyed by the stripped key. With LruCache's default entry size of one,
     * it holds up to 64 lists before evicting the least recently used.
     */
    private static LruCache<String, ArrayList<MusicPlayerFeed>>
            mixtapeMemoryCache;

    /**
     * One timestamp covers the whole memory cache and is reset by every put. An entry's age is
     * therefore measured from the most recent put of any key, not from its own.
     */
    private static long mMixtapeMemoryCacheTimestamp = 0;
    private static long mTracklistMemoryCacheTimestamp = 0;

    /**
     * mixtapeMemoryCacheList holds the copy most recently put, which is the same object stored in
     * the LruCache.
     */
    private static ArrayList<MusicPlayerFeed> mixtapeMemoryCacheList,
            tracklistDiskCacheList;

    /**
     * Removable storage state. It is written by initRemovableSdCard, findMounts and
     * ExternalStorageTask on background threads, and read through the static getters.
     */
    private static boolean mRemovableSdState = false,
            mIsLowRamDevice = false;
    private static String mRemovableSdPath;
    /**
     * Receiver for media mount and removal broadcasts, created in registerExternalStorageListener.
     */
    private BroadcastReceiver mUnmountReceiver;

    private static App instance;
    /**
     * Volley queue created on the first getRequestQueue call and shared after that.
     */
    private static RequestQueue mRequestQueue;

    private static SharedPreferences mDefaultSharedPreferences;
    /**
     * One editor is shared by every setter. Each setter puts one value and calls apply, which
     * writes to disk asynchronously.
     */
    private static SharedPreferences.Editor mDefaultSharedPreferencesEditor;

    /**
     * Preference keys. The strings are the stored names, so changing one makes values saved under
     * the old name unreachable.
     */
    private static String mSharedPrefsKeyNewMixtapes = "mSharedPrefsKeyNewMixtapes";
    static String mSharedPrefsKeyDoNotShowDownloadLocationMessage = "mSharedPrefsKeyDoNotShowDownloadLocationMessage";
    static String mSharedPrefsKeyNotifications = "shared_prefs_key_notifications";
    static String mSharedPrefsKeyCacheAlbumArt = "shared_prefs_key_cache_album_art";
    static String mSharedPrefsKeyAlbumArtResolution = "shared_prefs_key_album_art_resolution";
    static String mSharedPrefsKeyDynamicWallpaper = "shared_prefs_key_dynamic_wallpaper";
    static String mSharedPrefsKeyLockscreen = "shared_prefs_key_enable_lockscreen";
    static String mSharedPrefsKeyLockScreenBlur = "shared_prefs_key_enable_lockscreen_blur";
    static String mSharedPrefsKeyFloatingControls = "shared_prefs_key_enable_floating_controls";
    static String mSharedPrefsKeyEnableDiskCache = "shared_prefs_key_enable_disk_cache";
    static String mSharedPrefsKeyDiskCacheSize = "shared_prefs_key_disk_cache_size";
    static String mSharedPrefsKeyDiskCacheExpiration = "shared_prefs_key_disk_cache_expiration";
    static String mSharedPrefsKeyEnableMemoryCache = "shared_prefs_key_enable_memory_cache";
    static String mSharedPrefsKeyClearAppCacheOnExit = "shared_prefs_key_clear_app_cache_on_exit";
    static String mSharedPrefsKeyEnableSnackbar = "shared_prefs_key_enable_snackbar";
    static String mSharedPrefsKeyNetworkTimeout = "shared_prefs_key_network_timeout";
    static String mSharedPrefsKeyNetworkRetry = "shared_prefs_key_network_retry";
    static String mSharedPrefsKeyClearCacheOnInstall = "shared_prefs_key_clear_cache_on_install";

    /**
     * Matches any character that is not an ASCII letter or digit. Every cache key is stripped with
     * it, so "feed/new-1" and "feednew1" both map to the entry "feednew1".
     */
    private static final Pattern alphaNumericPattern =
            Pattern.compile("[^A-Za-z0-9]");

    /**
     * PERIOD is 21,600,000 ms. The disk cache defaults are 150 MB and 4 hours.
     */
    private static final int PERIOD = 6 * 60 * 60 * 1000, //6 hours
            DISK_CACHE_SIZE_DEFAULT = 150,
            DISK_CACHE_EXPIRATION_DEFAULT = 4,
            HOUR_IN_MILLISECONDS = 60 * 60 * 1000,
            NETWORK_TIMEOUT_DEFAULT = 30,
            NETWORK_RETRY_DEFAULT = 15;

    /**
     * Fallback paths probed in list order at the end of findMounts. The list is public and
     * mutable, so entries added elsewhere are probed too.
     */
    public static final ArrayList<String> hardcodedMountPoints = new ArrayList<>(
            Arrays.asList(
                    "/storage/sdcard1",
                    "/storage/sdcard0/external_sdcard",
                    "/storage/extSdCard",
                    "/mnt/extsdcard",
                    "/mnt/sdcard/external_sd",
                    "/mnt/media_rw/sdcard1",
                    "/removable/microsd",
                    "/mnt/emmc",
                    "/storage/external_SD",
                    "/storage/ext_sd",
                    "/storage/removable/sdcard1",
                    "/data/sdext",
                    "/data/sdext2",
                    "/data/sdext3",
                    "/data/sdext4",
                    "/storage/usbcard1/",
                    "/data/htcfs/",
                    "/mnt/sdcard/ext_sd",
                    "/mnt/sdcard/sd",
                    "/sdcard/external_sd",
                    "/sdcard/sd",
                    "mnt/sdcard-ext",
                    "/mnt/sdcard/_ExternalSD",
                    "/HWUserData",
                    "/mnt/extsd",
                    "/mnt/sdcard/extStorages/SdCard",
                    "/mnt/sdcard2",
                    "/mnt/ext_card",
                    "/mnt/external1",
                    "/mnt/flash",
                    "/LocalDisk",
                    "/mnt/sdcard/tflash",
                    "/mnt/nand",
                    "/mnt/extern_sd",
                    "/mnt/sdcard/sdcard2",
                    "/mnt/sdcard/removable_sdcard",
                    "/mnt/sdcard/external_sdcard",
                    "/mnt/sdcard/sdcard1",
                    "/mnt/ext_sdcard",
                    "/Removable/SD",
                    "/mnt/sdcard/SD_CARD",
                    "/mnt/ext_sd",
                    "/mnt/external_sdcard",
                    "/FAT"
            )
    );

    /**
     * Runs once per process before any activity or service. It stores the instance first, so
     * getInstance returns null only before this point.
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        instance = this;

        // Kill the process if the resources are unavailable
        if (getResources() == null) {
            // Ends the process at once, so nothing after it runs in that case.
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        // Forces AsyncTask's static initialisation to run
        try {
            // Loads AsyncTask on the main thread, where onCreate is called, before any background
            // thread can load it. Any failure is ignored.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {}

        setup();
    }

    @SuppressLint("NewApi")
    private void setup() {
        // Crash reporting starts first, so failures in the rest of setup are reported.
        Fabric.with(this, new Crashlytics());

        try {
            // Initialize the mobile ads setting manager
            MobileAds.initialize(this);
        } catch (Exception ignored) {
        } catch (Error ignored) {}

        registerExternalStorageListener();

        checkScreenFeatures();

        // Computed once here; setIsLowRamDevice can replace the value later.
        mIsLowRamDevice = isLowRamDevice(getApplicationContext());

        // Each field is filled only if null, so these objects are reused for the life of the
        // process.
        if (mFavouritesDatasource == null) {
            mFavouritesDatasource = new FavouritesDao(getApplicationContext());
        }

        if (mPlaylistsDatasource == null) {
            mPlaylistsDatasource = new PlaylistsDao(getApplicationContext());
        }

        // Preferences must be loaded before getClearCacheOnUpdate below and before setupDiskCache,
        // which reads the size setting. A preference getter called before this line throws a
        // NullPointerException.
        if (mDefaultSharedPreferences == null) {
            mDefaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        }

        if (mDefaultSharedPreferencesEditor == null) {
            mDefaultSharedPreferencesEditor = mDefaultSharedPreferences.edit();
        }

        // Runs while the stored flag is true, which is also the default when nothing is stored. It
        // then stores false so later starts skip it.
        if (getClearCacheOnUpdate()) {
            clearDiskCache();
            setClearCacheOnUpdate(false);
        }

        // Every failed image load is passed to PicassoErrorListener, which logs it.
        if (mPicasso == null) {
            mPicasso = new Picasso.Builder(getApplicationContext()).listener(
                    new PicassoErrorListener(App.this)).build();
        }

        // Both caches must exist before the put and get methods below are used. The disk cache
        // size is read only here, so a changed size setting takes effect in the next process.
        setupDiskCache();
        setupMemoryCache();

        // Scan the storage state
        new RemovableSdScanTask(this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Sets mIsTablet from the is_tablet boolean resource and mIsTouchscreen from the package
     * manager feature list. Each falls back to false when its lookup throws.
     */
    private void checkScreenFeatures() {
        try {
            mIsTablet = getResources().getBoolean(R.bool.is_tablet);
        } catch (Exception ignored) {
            mIsTablet = false;
        }

        try {
            mIsTouchscreen = getPackageManager().hasSystemFeature(
                    "android.hardware.touchscreen");
        } catch (Exception ignored) {
            mIsTouchscreen = false;
        }
    }

    public static boolean isTablet() {
        return mIsTablet;
    }

    public static boolean hasTouchscreen() {
        return mIsTouchscreen;
    }

    // For debugging
    public static void checkThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.v("thread", "ui thread");
        } else {
            Log.v("thread", "background thread");
        }
    }

    /**
     * Schedules ScheduledService to start every six hours, the first time six hours from now, with
     * RTC_WAKEUP waking the device. It does nothing when notifications are off or a matching
     * PendingIntent already exists, so repeated calls don't add alarms. Any exception is ignored.
     */
    public static void scheduleAlarms(Context context) {
        try {
            if (getSharedPrefsKeyNotifications() && !checkAlarm(context)) {
                AlarmManager alarmService = (AlarmManager) context.getSystemService(ALARM_SERVICE);

                Intent serviceIntent = new Intent(context, ScheduledService.class);
                // Request code 0 and flags 0. checkAlarm builds the same intent and request code,
                // so its lookup matches this PendingIntent.
                PendingIntent servicePIntent = PendingIntent.getService(context, 0, serviceIntent, 0);

                alarmService.setRepeating(AlarmManager.RTC_WAKEUP, java.lang.System.currentTimeMillis() + PERIOD,
                        PERIOD, servicePIntent);
            }
        } catch (Exception ignored) {}

    }

    /**
     * FLAG_NO_CREATE makes getService return null instead of creating a PendingIntent, so a
     * non-null result means one already exists.
     */
    private static boolean checkAlarm(Context context) {
        Intent intent = new Intent(context, ScheduledService.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_NO_CREATE);

        return pendingIntent != null;
    }

    // Disk cache
    private void setupDiskCache() {
        // Builds the cache only once per process, and only when the app cache directory has a
        // non-empty path. An IOException from DiskCache leaves mCacheManager null, and every disk
        // cache method below then skips its work or fails quietly.
        if ((mCacheManager == null) && (getCacheDir() != null &&
                !TextUtils.isEmpty(getCacheDir().getPath()))) {

            try {
                final String cachePath = getCacheDir().getPath();
                File cacheDir = new File(cachePath + File.separator + RESPONSE_CACHE_ID);
                // Bytes = setting in megabytes times DISK_MAX_SIZE.
                int diskCacheSize = DISK_MAX_SIZE * getSharedPrefsKeyDiskCacheSize();

                DiskCache diskCache = new DiskCache(cacheDir, diskCacheSize);

                mCacheManager = CacheManager.getInstance(diskCache);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when a manager exists and clear finished without an IOException.
     */
    public static boolean clearDiskCache() {
        boolean cleared = false;
        if (mCacheManager != null) {
            try {
                mCacheManager.clear();
                cleared = true;
            } catch (IOException ignored) {}
        }
        return cleared;
    }

    /**
     * Strips the key the same way the put methods do. If an entry exists, it overwrites it with a
     * null value and expiry -1. An empty key or a missing manager does nothing, and errors are
     * ignored.
     */
    public static void clearDiskCache(String feed) {
        try {
            if (mCacheManager != null) {
                if (!TextUtils.isEmpty(feed)) {
                    if (mCacheManager.exists(alphaNumericPattern.matcher(feed).replaceAll(""))) {
                        mCacheManager.put(alphaNumericPattern.matcher(feed).replaceAll(""), null, -1);
                    }
                }
            }
        } catch (Exception ignored) {}
    }

    // Memory cache
    private void setupMemoryCache() {
        if (mixtapeMemoryCache == null) {
            mixtapeMemoryCache = new LruCache<>(64);
        }
    }

    /**
     * trimToSize(-1) evicts every entry, since no cache size can fall to -1 or below. The method
     * returns true unless that call throws, including when no cache exists yet.
     */
    public static boolean clearMemoryCache() {
        boolean cleared = false;
        try {
            if (mixtapeMemoryCache != null) {
                mixtapeMemoryCache.trimToSize(-1);
            }
            cleared = true;
        } catch (Exception ignored) {}
        return cleared;
    }

    /**
     * Removes only the entry for the stripped key. The shared timestamp is left unchanged.
     */
    public static void clearMemoryCache(String feed) {
        try {
            if (mixtapeMemoryCache != null && !TextUtils.isEmpty(feed)) {
                mixtapeMemoryCache.remove(alphaNumericPattern.matcher(feed).replaceAll(""));
            }
        } catch (Exception ignored) {}
    }

    /**
     * Stores a copy of items, so later changes to the caller's list don't reach the cache. It does
     * nothing for null items, an empty key, or when the memory cache setting is off. A successful
     * put also resets the shared timestamp.
     */
    public static void putMixtapeMemoryCache(String key, ArrayList<MusicPlayerFeed> items) {
        if (items != null && !TextUtils.isEmpty(key) &&
                getSharedPrefsKeyEnableMemoryCache()) {
            mMixtapeMemoryCacheTimestamp = System.currentTimeMillis();
            mixtapeMemoryCacheList = new ArrayList<>(items);

            mixtapeMemoryCache.put(alphaNumericPattern.matcher(key).replaceAll(""),
                    mixtapeMemoryCacheList);
        }
    }

    public static ArrayList<MusicPlayerFeed> getMixtapeMemoryCache(String key) {
        if (!TextUtils.isEmpty(key) && getSharedPrefsKeyEnableMemoryCache()){
            // This is the age of the most recent put. The limit is the disk cache expiration
            // setting in hours, so with the default of 4, any read 14,400,000 ms or more after the
            // last put fails the test.
            final long timeSpan = System.currentTimeMillis() - mMixtapeMemoryCacheTimestamp;
            if (ALLOW_SOFT_EXPIRY || timeSpan < TimeUnit.HOURS.toMillis(
                    getSharedPrefsKeyDiskCacheExpiration())) {
                ArrayList<MusicPlayerFeed> cached = mixtapeMemoryCache.get(
                        alphaNumericPattern.matcher(key).replaceAll(""));
                // Returns a copy, so callers can change the list without altering the cached one.
                // The list items themselves are shared.
                return cached != null ? new ArrayList<>(cached) : null;
            } else {
                // Once the age limit has passed, the whole memory cache is emptied, not just this
                // key.
                clearMemoryCache();
            }
        }
        return null;
    }

    /**
     * Stores a feed with an expiry of ExpiryTimes.ONE_HOUR times the hours setting. It does
     * nothing for a null feed, an empty key, or when the disk cache is off. A missing manager or a
     * failed write, including running out of memory, is swallowed after a request for garbage
     * collection.
     */
    public static void putMixtapeDiskCache(final String key, final DiskCachedFeed feed) {
        try {
            if (feed != null && feed != null && !TextUtils.isEmpty(key) &&
                    getSharedPrefsKeyEnableDiskCache()) {
                mCacheManager.put(alphaNumericPattern.matcher(key).replaceAll(""), feed,
                        ExpiryTimes.ONE_HOUR.asSeconds() * getSharedPrefsKeyDiskCacheExpiration());
            }
        } catch (Exception | OutOfMemoryError e) {
            // Dont crash if out of memory
            System.gc();
        }
    }

    /**
     * Reads the entry as a DiskCachedFeed through the MixtapeFeedType token. It returns null for
     * an empty key, for disk cache off, when there is no manager, and when the read fails.
     */
    public static DiskCachedFeed getMixtapeDiskCache(final String key) {
        try {
            if (!TextUtils.isEmpty(key) && getSharedPrefsKeyEnableDiskCache() && mCacheManager != null) {
                return (DiskCachedFeed) mCacheManager.get(alphaNumericPattern.matcher(key).replaceAll(""),
                        new MixtapeFeedType().getType());
            }
        } catch (Exception | OutOfMemoryError e) {
            // Dont crash if out of memory
            System.gc();
        }
        return null;
    }

    /**
     * Tracklists use the fixed ExpiryTimes.ONE_DAY expiry, independent of the hours setting. There
     * is no catch here, so an exception from the write reaches the caller.
     */
    public static void putTracklistDiskCache(final String key, final DiskCachedFeed feed) {
        if (feed != null && !TextUtils.isEmpty(key) && getSharedPrefsKeyEnableDiskCache() &&
                mCacheManager != null) {
            mCacheManager.put(alphaNumericPattern.matcher(key).replaceAll(""), feed,
                    ExpiryTimes.ONE_DAY.asSeconds());
        }
    }

    /**
     * Same as getMixtapeDiskCache, but read through the TracklistFeedType token.
     */
    public static DiskCachedFeed getTracklistDiskCache(final String key) {
        try {
            if (!TextUtils.isEmpty(key) && getSharedPrefsKeyEnableDiskCache() && mCacheManager != null) {
                return (DiskCachedFeed) mCacheManager.get(alphaNumericPattern.matcher(key).replaceAll(""),
                        new TracklistFeedType().getType());
            }
        } catch (Exception | OutOfMemoryError e) {
            // Dont crash if out of memory
            System.gc();
        }

        return null;
    }

    /**
     * Featured feeds are stored as plain strings for ExpiryTimes.ONE_WEEK, regardless of the disk
     * cache setting. An empty feed string is not stored.
     */
    public static void putFeaturedDiskCache(final String key, final String feed) {
        if (!TextUtils.isEmpty(feed) && !TextUtils.isEmpty(key) && mCacheManager != null) {
            mCacheManager.put(alphaNumericPattern.matcher(key).replaceAll(""), feed,
                    ExpiryTimes.ONE_WEEK.asSeconds());
        }
    }

    /**
     * Returns the cached string, or an empty string when the key is empty. It returns null when
     * the lookup throws, which includes the case with no manager. The disk cache setting is not
     * checked.
     */
    public static String getFeaturedDiskCache(final String key) {
        try {
            if (!TextUtils.isEmpty(key)) {
                return (String) mCacheManager.get(alphaNumericPattern.matcher(key).replaceAll(""),
                        new FeaturedFeedType().getType());
            }
        } catch (Exception | OutOfMemoryError e) {
            // Dont crash if out of memory
            System.gc();
            return null;
        }

        return "";
    }

    // Favourites and playlists database
    public static WeakReference<List<MusicPlayerFeed>> getFavouritesItems() {
        // Each call fetches a new list from the datasource and holds it only weakly. The list can
        // be collected as soon as the caller has no strong reference, so callers should call get()
        // once and keep the result.
        return new WeakReference<>(mFavouritesDatasource.getFavourites());
    }

    /**
     * Inserts one favourite row when all four values are non-null, with the tracklist string
     * stored in the artist column. The new row is then queried back by id and the cursor closed at
     * once.
     */
    public static void addToFavouritesDB(String title, String thumbnailUrl,
                                         String itemUrl, String tracklist) {
        if (title != null && thumbnailUrl != null && itemUrl != null && tracklist != null) {
            // Opens the database on first use; this method does not close it.
            if (!mFavouritesDatasource.initialized) {
                mFavouritesDatasource.openDatabase();
            }
            try {
                mFavouritesDatasource.database.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("title", title);
                values.put("image", thumbnailUrl);
                values.put("link", itemUrl);
                values.put("artist", tracklist);
                // insert returns the new row id, or -1 if the insert failed, and that number is
                // placed in the where clause. The query result is never read.
                Cursor cursor = mFavouritesDatasource.database.query("this_is_hip_hop_mixtapes_favourites",
                        mFavouritesDatasource.columns,
                        "_id = " + mFavouritesDatasource.database.insert("this_is_hip_hop_mixtapes_favourites",
                                null, values),
                        null, null, null, null);
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception ignored) {}
                }
                // Reached only if nothing threw. Otherwise the return in the catch skips it, and
                // endTransaction in finally rolls the insert back.
                mFavouritesDatasource.database.setTransactionSuccessful();
            } catch (Exception ignored) {
                return;
            } finally {
                mFavouritesDatasource.database.endTransaction();
            }
        }
    }

    /**
     * Deletes the first favourite whose title equals argument, matching it by _id. When nothing
     * matches, getLong on the empty cursor throws. The catch then leaves the transaction unmarked,
     * so nothing changes.
     */
    public static void deleteFromFavouritesDB(String argument) {
        if (argument != null) {
            if (!mFavouritesDatasource.initialized) {
                mFavouritesDatasource.openDatabase();
            }
            String[] columns = {"_id"};
            String[] selectionArgs = {argument};
            // The lookup runs before the transaction begins, and the cursor is closed in finally
            // either way.
            Cursor cursor = mFavouritesDatasource.database.query("this_is_hip_hop_mixtapes_favourites", columns,
                    "title=?", selectionArgs, null, null, null, null);
            try {
                mFavouritesDatasource.database.beginTransaction();
                if (cursor != null && !cursor.isClosed()) {
                    cursor.moveToFirst();
                    mFavouritesDatasource.database.delete("this_is_hip_hop_mixtapes_favourites",
                            "_id = " + String.valueOf(cursor.getLong(0)), null);
                }
                mFavouritesDatasource.database.setTransactionSuccessful();
            } catch (Exception ignored) {
                return;
            } finally {
                mFavouritesDatasource.database.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Inserts the referenced feed into the named playlist through the datasource, then clears the
     * reference. A null or already cleared reference does nothing.
     */
    public static void addToPlaylist(final String playlistDBName,
                                     WeakReference<MusicPlayerFeed> weakRef) {
        if (weakRef != null && weakRef.get() != null) {
            MusicPlayerFeed feed = weakRef.get();
            mPlaylistsDatasource.insertFeed(playlistDBName, feed);
            weakRef.clear();
        }
    }

    /**
     * Deletes the first row titled title from the playlist table. A name without the playlist_
     * prefix gets it added, so "Road" becomes "playlist_Road". The datasource is closed once the
     * try block ends.
     */
    public static void deleteFromPlaylist(final String playlistDBName,
                                          final String title) {
        Cursor cursor = null;
        if (title != null) {
            if (!mPlaylistsDatasource.initialized) {
                mPlaylistsDatasource.open();
            }
            String[] columns = {"_id"};
            String[] selectionArgs = {title};
            try {
                cursor = mPlaylistsDatasource.database.query(playlistDBName.startsWith("playlist_") ?
                                playlistDBName : "playlist_" + playlistDBName, columns, "title=?", selectionArgs,
                        null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    mPlaylistsDatasource.database.beginTransaction();
                    if (playlistDBName.startsWith("playlist_")) {
                        mPlaylistsDatasource.database.delete(playlistDBName,
                                "_id = " + String.valueOf(cursor.getLong(0)), null);
                    } else {
                        mPlaylistsDatasource.database.delete("playlist_" + playlistDBName,
                                "_id = " + String.valueOf(cursor.getLong(0)), null);
                    }
                    mPlaylistsDatasource.database.setTransactionSuccessful();
                }
            } catch (Exception ignored) {
            } finally {
                // A transaction is only open when a matching row was found
                if (mPlaylistsDatasource.database.inTransaction()) {
                    mPlaylistsDatasource.database.endTransaction();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
            mPlaylistsDatasource.close();
        }
    }

    /**
     * Drop, create and rename share one shape. The database is opened if needed,
     * RefCountedDatabase.getHelper() is called inside the transaction, and the database is closed
     * afterwards. There is no catch, so a failure rolls back in finally and the exception reaches
     * the caller.
     */
    public static void deletePlaylist(final String playlistName) {
        if (!mPlaylistsDatasource.initialized) {
            mPlaylistsDatasource.open();
        }
        try {
            mPlaylistsDatasource.database.beginTransaction();
            RefCountedDatabase.getHelper();
            PlaylistsDbHelper.dropTable(mPlaylistsDatasource.database, playlistName);
            mPlaylistsDatasource.database.setTransactionSuccessful();
        } finally {
            mPlaylistsDatasource.database.endTransaction();
        }
        mPlaylistsDatasource.close();
    }

    /**
     * Same weak wrapping as getFavouritesItems. getPlaylistsTranslatedNames wraps the list of
     * names the same way.
     */
    public static WeakReference<List<PlaylistsFeed>> getPlaylists() {
        return new WeakReference<>(mPlaylistsDatasource.getPlaylists());
    }

    public static WeakReference<List<String>> getPlaylistsTranslatedNames() {
        return new WeakReference<>(mPlaylistsDatasource.getPlaylistNames());
    }

    /**
     * argument is passed to the datasource unchanged; no playlist_ prefix is added here.
     */
    public static WeakReference<List<MusicPlayerFeed>> getSongsFromPlaylist(String argument) {
        return new WeakReference<>(mPlaylistsDatasource.getPlaylistFeeds(argument));
    }

    public static void newPlaylist(final String playlistName) {
        if (!mPlaylistsDatasource.initialized) {
            mPlaylistsDatasource.open();
        }
        try {
            mPlaylistsDatasource.database.beginTransaction();
            RefCountedDatabase.getHelper();
            PlaylistsDbHelper.createPlaylistTable(mPlaylistsDatasource.database, playlistName);
            mPlaylistsDatasource.database.setTransactionSuccessful();
        } finally {
            mPlaylistsDatasource.database.endTransaction();
        }
        mPlaylistsDatasource.close();
    }

    public static void renamePlaylist(final String oldPlaylistName, final String newPlaylistName) {
        if (!mPlaylistsDatasource.initialized) {
            mPlaylistsDatasource.open();
        }
        try {
            mPlaylistsDatasource.database.beginTransaction();
            RefCountedDatabase.getHelper();
            PlaylistsDbHelper.renameTable(mPlaylistsDatasource.database, oldPlaylistName,
                    newPlaylistName);
            mPlaylistsDatasource.database.setTransactionSuccessful();
        } finally {
            mPlaylistsDatasource.database.endTransaction();
        }
        mPlaylistsDatasource.close();
    }

    /**
     * Each index helper below fetches the whole playlist list again and reads one element. An
     * index outside the list throws IndexOutOfBoundsException.
     */
    public static int getNumberOfPlaylists() {
        return mPlaylistsDatasource.getPlaylists().size();
    }

    public static int getNumberOfSongsInPlaylists(int index) {
        return ((PlaylistsFeed) mPlaylistsDatasource.getPlaylists().get(index)).count;
    }

    public static String getPlaylistName(int index) {
        return ((PlaylistsFeed) mPlaylistsDatasource.getPlaylists().get(index)).name;
    }

    public static String getPlaylistTranslatedName(int index) {
        return (String) mPlaylistsDatasource.getPlaylistNames().get(index);
    }

    public static int getSizeOfPlaylistsTranslatedNames() {
        return mPlaylistsDatasource.getPlaylistNames().size();
    }

    /**
     * A null image is replaced by "none" in the fetched feed object before it is returned, so this
     * method does not return null for a found feed.
     */
    public static String getPlaylistImage(int index) {
        PlaylistsFeed feed = (PlaylistsFeed) mPlaylistsDatasource.getPlaylists().get(index);
        if (feed.image == null) {
            feed.image = "none";
        }
        return feed.image;
    }

    /**
     * True when the weakly held list is null or has already been collected by the time get() runs.
     */
    public static boolean isPlaylistNull() {
        return (getPlaylists().get() == null);
    }

    // User settings and defaults
    public static boolean getSharedPrefsDoNotShowDownloadLocationMessage() {
        // Defaults to true when nothing is stored. Like every accessor here, it needs setup to
        // have loaded mDefaultSharedPreferences first.
        return mDefaultSharedPreferences.getBoolean(mSharedPrefsKeyDoNotShowDownloadLocationMessage, true);
    }

    public static void setSharedPrefsDoNotShowDownloadLocationMessage(boolean showMessage) {
        mDefaultSharedPreferencesEditor.putBoolean(mSharedPrefsKeyDoNotShowDownloadLocationMessage, showMessage);
        mDefaultSharedPreferencesEditor.apply();
    }

    public static boolean getSharedPrefsKeyNotifications() {
        return mDefaultSharedPreferences.getBoolean(mSharedPrefsKeyNotifications, true);
    }

    public static void setSharedPrefsKeyNotifications(boolean showNotifications) {
        mDefaultSharedPreferencesEditor.putBoolean(mSharedPrefsKeyNotifications, showNotifications);
        mDefaultSharedPreferencesEditor.apply();
    }

    public static boolean getSharedPrefsKeyCacheAlbumArt() {
        return mDefaultSharedPreferences.getBoolean(mSharedPrefsKeyCacheAlbumArt, false);
    }

    public static boolean getSharedPrefsKeyAlbumArtResolution() {
        return mDefaultSharedPreferences.getBoolean(mSharedPrefsKeyAlbumArtResolution, true);
    }

    public static void setSharedPrefsKeyAlbumArtResolution(boolean highRes) {
        mDefaultSharedPreferencesEditor.putBoolean(mSharedPrefsKeyAlbumArtResolution, highRes);
        mDefaultSharedPreferencesEditor.apply();
    }

    public static boolean getSharedPrefsKeyDynamicWallpaper() {
        return mDefaultSharedPreferences.getBoolean(mSharedPrefsKeyDynamicWallpaper, false);
    }

    public static void setSharedPrefsKeyDynamicWallpaper(boolean dynamicUiElements) {
        mDefaultSharedPreferencesEditor.putBoolean(mSharedPrefsKeyDynamicWallpaper, dynamicUiElements);
        mDefaultSharedPreferencesEditor.apply();
    }

    public static boolean getSharedPrefsKeyLockscreen() {
        return mDefaultSharedPreferences.getBoolean(mSharedPrefsKeyLockscreen, true);
    }

    public static void setSharedPrefsKeyLockscreen(boolean enableLockscreen) {
        mDefaultSharedPreferencesEditor.putBoolean(mSharedPrefsKeyLockscreen, enableLockscreen);
        mDefaultSharedPreferencesEditor.apply();
    }

    public static boolean getSharedPrefsKeyFloatingControls() {
        return mDefaultSharedPreferences.getBoolean(mSharedPrefsKeyFloatingControls, true);
    }

    public static void setSharedPrefsKeyFloatingControls(boolean enableFloatingControls) {
        mDefaultSharedPreferencesEditor.putBoolean(mSharedPrefsKeyFloatingControls, enableFloatingControls);
        mDefaultSharedPreferencesEditor.apply();
    }

    public static boolean getSharedPrefsKeyLockScreenBlur() {
        return mDefaultSharedPreferences.getBoolean(mSharedPrefsKeyLockScreenBlur, true);
    }

    public static void setSharedPrefsKeyLockScreenBlur(boolean enableLockScreenBlur) {
        mDefaultSharedPreferencesEditor.putBoolean(mSharedPrefsKeyLockScreenBlur, enableLockScreenBlur);
        mDefaultSharedPreferencesEditor.apply();
    }

    public static boolean getSharedPrefsKeyEnableDiskCache() {
        return mDefaultSharedPreferences.getBoolean(mSharedPrefsKeyEnableDiskCache, true);
    }

    public static void setSharedPrefsKeyEnableDiskCache(boolean enableDiskCache) {
        mDefaultSharedPreferencesEditor.putBoolean(mSharedPrefsKeyEnableDiskCache, enableDiskCache);
        mDefaultSharedPreferencesEditor.apply();
    }

    public static boolean getClearCacheOnUpdate() {
        return mDefaultSharedPreferences.getBoolean(mSharedPrefsKeyClearCacheOnInstall, true);
    }

    public static void setClearCacheOnUpdate(boolean clearCacheOnInstall) {
        mDefaultSharedPreferencesEditor.putBoolean(mSharedPrefsKeyClearCacheOnInstall, clearCacheOnInstall);
        mDefaultSharedPreferencesEditor.apply();
    }

    public static int getSharedPrefsKeyDiskCacheSize() {
        // Size in megabytes as used by setupDiskCache, default 150. A new value is read only when
        // the disk cache is built, at the next process start.
        return mDefaultSharedPreferences.getInt(mSharedPrefsKeyDiskCacheSize, DISK_CACHE_SIZE_DEFAULT);
    }

    public static void setSharedPrefsKeyDiskCacheSize(int diskCacheSize) {
        mDefaultSharedPreferencesEditor.putInt(mSharedPrefsKeyDiskCacheSize, diskCacheSize);
        mDefaultSharedPreferencesEditor.apply();
    }

    public static int getSharedPrefsKeyDiskCacheExpiration() {
        // Hours, default 4. The value is used both as the disk expiry for mixtape feeds and as the
        // memory cache age limit.
        return mDefaultSharedPreferences.getInt(mSharedPrefsKeyDiskCacheExpiration, DISK_CACHE_EXPIRATION_DEFAULT);
    }

    public static void setSharedPrefsKeyDiskCacheExpiration(int diskCacheExpiration) {
        mDefaultSharedPreferencesEditor.putInt(mSharedPrefsKeyDiskCacheExpiration, diskCacheExpiration);
        mDefaultSharedPreferencesEditor.apply();
    }

    public static boolean getSharedPrefsKeyEnableMemoryCache() {
        return mDefaultSharedPreferences.getBoolean(mSharedPrefsKeyEnableMemoryCache, true);
    }

    public static void setSharedPrefsKeyEnableMemoryCache(boolean enableMemoryCache) {
        mDefaultSharedPreferencesEditor.putBoolean(mSharedPrefsKeyEnableMemoryCache, enableMemoryCache);
        mDefaultSharedPreferencesEditor.apply();
    }

    public static boolean getSharedPrefsKeyClearAppCacheOnExit() {
        return mDefaultSharedPreferences.getBoolean(mSharedPrefsKeyClearAppCacheOnExit, false);
    }

    public static void setSharedPrefsKeyClearAppCacheOnExit(boolean clearAppCacheOnExit) {
        mDefaultSharedPreferencesEditor.putBoolean(mSharedPrefsKeyClearAppCacheOnExit, clearAppCacheOnExit);
        mDefaultSharedPreferencesEditor.apply();
    }

    public static boolean getSharedPrefsKeyEnableSnackbar() {
        return mDefaultSharedPreferences.getBoolean(mSharedPrefsKeyEnableSnackbar, true);
    }

    public static void setSharedPrefsKeyEnableSnackbar(boolean enableSnackbar) {
        mDefaultSharedPreferencesEditor.putBoolean(mSharedPrefsKeyEnableSnackbar, enableSnackbar);
        mDefaultSharedPreferencesEditor.apply();
    }

    public static int getSharedPrefsKeyNetworkTimeout() {
        return mDefaultSharedPreferences.getInt(mSharedPrefsKeyNetworkTimeout, NETWORK_TIMEOUT_DEFAULT);
    }

    public static void setSharedPrefsKeyNetworkTimeout(int networkTimeout) {
        mDefaultSharedPreferencesEditor.putInt(mSharedPrefsKeyNetworkTimeout, networkTimeout);
        mDefaultSharedPreferencesEditor.apply();
    }

    public static int getSharedPrefsKeyNetworkRetry() {
        return mDefaultSharedPreferences.getInt(mSharedPrefsKeyNetworkRetry, NETWORK_RETRY_DEFAULT);
    }

    public static void setSharedPrefsKeyNetworkRetry(int networkRetry) {
        mDefaultSharedPreferencesEditor.putInt(mSharedPrefsKeyNetworkRetry, networkRetry);
        mDefaultSharedPreferencesEditor.apply();
    }

    public static String getSharedPrefsKeyNewMixtapes() {
        // Empty string when nothing is stored.
        return mDefaultSharedPreferences.getString(mSharedPrefsKeyNewMixtapes, "");
    }

    public static void setSharedPrefsKeyNewMixtapes(String newMixtapes) {
        mDefaultSharedPreferencesEditor.putString(mSharedPrefsKeyNewMixtapes, newMixtapes);
        mDefaultSharedPreferencesEditor.apply();
    }

    @SuppressLint("NewApi")
    public void refreshMediaLibrary(String[] items, int mode, boolean safeRefresh) {
        try {
            if (items != null && items.length > 0) {
                new MediaLibraryRefresher(new WeakReference<Context>(
                        getApplicationContext()), items, mode, safeRefresh).executeOnExecutor(
                        AsyncTask.SERIAL_EXECUTOR);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @SuppressLint("NewApi")
    public void refreshMediaLibrary(File[] items, int mode, boolean safeRefresh) {
        try {
            if (items != null && items.length > 0) {
                new MediaLibraryRefresher(new WeakReference<Context>(
                        getApplicationContext()), items, mode, safeRefresh).executeOnExecutor(
                        AsyncTask.SERIAL_EXECUTOR);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Null until setup has built the instance.
     */
    public static Picasso getPicasso() {
        return mPicasso;
    }

    /**
     * Null until onCreate has run.
     */
    public static App getInstance() {
        return instance;
    }

    /**
     * The player state as the bound audio service reports it (DashClock reads these).
     */
    public boolean isPlaying() {
        return com.mad.tihh.mixtapes.services.PlaybackController.isPlaying();
    }

    public String getCurrentSongTitle() {
        return com.mad.tihh.mixtapes.services.PlaybackController.getTrackTitle();
    }

    public String getCurrentAlbumTitle() {
        return com.mad.tihh.mixtapes.services.PlaybackController.getAlbumTitle();
    }

    public String getCurrentArtistName() {
        return com.mad.tihh.mixtapes.services.PlaybackController.getArtistName();
    }

    /**
     * Set through the setters below; this class only stores them.
     */
    private boolean isDownloadServiceRunning, isDownloadServiceBound;
    private DownloadService downloadService;

    public void setIsDownloadServiceRunning(boolean running) {
        isDownloadServiceRunning = running;
    }

    public void setIsDownloadServiceBound(boolean bound) {
        isDownloadServiceBound = bound;
    }

    public void setDownloadService(DownloadService service) {
        downloadService = service;
    }

    /**
     * Built on the first call with the application context, so it does not hold any activity, then
     * reused.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * Draws text in a font from the assets into a bitmap just large enough for it, for views such
     * as RemoteViews that cannot take a typeface. The size is in sp.
     */
    public Bitmap getFontBitmap(String fontAsset, String text, int color, int textSizeSp) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The typeface is loaded from assets again on every call.
        paint.setTypeface(Typeface.createFromAsset(getAssets(), fontAsset));
        paint.setColor(color);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                getResources().getDisplayMetrics()));
        // ascent is negative above the baseline and descent is positive below it, so descent -
        // ascent is the full line height. Drawing at y = -ascent puts the tallest glyph at the top
        // edge: for ascent -28 and descent 7, the bitmap is 35 pixels high with the baseline at
        // 28.
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Math.max keeps both sides at least 1, because createBitmap rejects a zero size, which an
        // empty string would otherwise produce.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) Math.ceil(paint.measureText(text))),
                Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent)), Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
        return bitmap;
    }

    /**
     * Asks logcat to dump the current log to logcat.txt on external storage and returns that file,
     * or null if the command cannot be started. exec returns without waiting for the process, so
     * the file may be incomplete or not yet exist when it is returned.
     */
    public static File getLogcat() {
        File logcat = new File(Environment.getExternalStorageDirectory(), "logcat.txt");
        try {
            final String command = "logcat -d -f " + logcat.getAbsolutePath();
            Runtime.getRuntime().exec(command);
        } catch (Exception e) {
            ErrorLogger.log(e);
            logcat = null;
        }

        return logcat;
    }

    // Check if it is a low ram device
    public static boolean isLowRamDevice() {
        // Holds the value computed in setup, or one set later through setIsLowRamDevice.
        return mIsLowRamDevice;
    }

    public void setIsLowRamDevice(boolean isLow) {
        mIsLowRamDevice = isLow;
    }

    @SuppressLint("NewApi")
    private boolean isLowRamDevice(Context context) {
        final int lowRamThreshold = 512; // to mb

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

                FileReader localFileReader = new FileReader("/proc/meminfo");
                BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
                // The first line of /proc/meminfo gives total memory in kB as its second token. A
                // value of 400000 becomes 409,600,000 bytes, which is 390 MB after the two
                // divisions; that is below 512, so the result is true.
                String totalMem = localBufferedReader.readLine().split("\\s+")[1];

                if (totalMem == null) {
                    return false;
                }

                long bytesSize = Integer.valueOf(totalMem) * 1024;
                localBufferedReader.close();

                if ((bytesSize/1024/1024) < lowRamThreshold) {
                    return true;
                }

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

                if (context == null) {
                    return false;
                }

                ActivityManager activityManager = (ActivityManager)
                        context.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

                if (activityManager != null) {
                    activityManager.getMemoryInfo(memoryInfo);

                    // totalMem is in bytes, so two divisions by 1024 give whole megabytes.
                    if ((memoryInfo.totalMem/1024/1024) < lowRamThreshold) {
                        return true;
                    }
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (context == null) {
                    return false;
                }

                ActivityManager activityManager = (ActivityManager)
                        context.getSystemService(Context.ACTIVITY_SERVICE);

                if (activityManager.isLowRamDevice()) {
                    return true;
                }
            }

            return false;
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * Listens for media eject, mount and removal broadcasts. The file scheme is needed because
     * these broadcasts carry a file: URI, and a filter without a data scheme would not match them.
     */
    public void registerExternalStorageListener() {
        IntentFilter storageFilter = new IntentFilter();

        storageFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        storageFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        storageFilter.addAction(Intent.ACTION_MEDIA_REMOVED);

        storageFilter.addDataScheme("file");

        registerReceiver(mUnmountReceiver, storageFilter);

        // The priority and the receiver created here apply to the registration on the application
        // context below.
        storageFilter.setPriority(999);
        if (mUnmountReceiver == null) {
            mUnmountReceiver = new ExternalStorageReceiver(this);
        }

        getApplicationContext().registerReceiver(mUnmountReceiver, storageFilter);
    }

    /**
     * Called from ExternalStorageReceiver on the main thread. The work moves to a background task
     * because a mount can lead to a rescan that writes test files and runs a shell command.
     */
    final void actionOnExternalStorageBroadcastActionReceived(Intent intent) {
        mExternalStorageActionReceivedTask(intent);
    }

    @SuppressLint("NewApi")
    AsyncTask<Void, Void, Void> mExternalStorageActionReceivedTask(final Intent intent) {
        return new ExternalStorageTask(this, intent).executeOnExecutor(
                AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Tries the externalSdCard entry from StorageLocations first and accepts it only if a test
     * file can actually be created in it. Otherwise, or if the entry is missing, it falls back to
     * findMounts. An exception clears the state.
     */
    public void initRemovableSdCard() {
        File root = null;
        try {
            // A missing entry or a failed lookup leaves root null.
            root = (File) StorageLocations.getAllStorageLocations().get("externalSdCard");
        } catch (Exception ignored) {}

        try {
            if (root != null && root.exists() && root.canWrite() &&
                    !TextUtils.isEmpty(root.getAbsolutePath())) {
                // canWrite alone is not relied on: the file is created and checked, then removed
                // once the path is recorded.
                File testFile = new File(root, "test_write_access");
                try {
                    testFile.createNewFile();
                } catch (IOException ignored) {}

                if (testFile.exists()) {
                    setRemovableSdState(true);
                    setRemovableSdPath(root.getAbsolutePath());
                    testFile.delete();
                } else {
                    findMounts();
                }
            } else {
                findMounts();
            }
        } catch (Exception ignored) {
            setRemovableSdState(false);
        }
    }

    // Looks for writable removable storage among the mounted volumes
    private void findMounts() {
        // The state is cleared first, so it ends true only if some candidate below passes the
        // write test. A later passing candidate overwrites an earlier one's path. Hardcoded paths
        // are tried last, so a writable one among them replaces any mount point found.
        setRemovableSdState(false);
        HashSet<String> mountPoints = new HashSet<>();

        StringBuilder stringBuilder = new StringBuilder();

        try {
            Process process = new ProcessBuilder().command(
                    "mount").redirectErrorStream(true).start();
            // The process is waited for before its output is read. Any failure leaves the output
            // empty, so only the hardcoded paths are tried.
            process.waitFor();

            InputStream is = process.getInputStream();
            byte[] buffer = new byte[1024];

            int read;
            while ((read = is.read(buffer)) != -1) {
                stringBuilder.append(new String(buffer, 0, read));
            }

            is.close();
        } catch (Exception ignored) {}

        String lines = stringBuilder.toString();
        for (String line : lines.split("\n")) {
            if (!line.toLowerCase(Locale.US).contains("asec")) {
                // Keeps rw lines managed by vold with a FAT, NTFS, exFAT, ext3 or ext4 file
                // system, ignoring case, and skips asec lines. For "/dev/block/vold/179:33
                // /storage/sdcard1 vfat rw 0 0", the device token contains vold and is dropped,
                // leaving /storage/sdcard1.
                if (line.matches("(?i).*vold.*(vfat|ntfs|exfat" +
                        "|fat32|ext3|ext4).*rw.*")) {
                    for (String part : line.split(" ")) {
                        if (part.startsWith("/")) {
                            if (!part.toLowerCase(Locale.US).contains("vold")) {
                                mountPoints.add(part);
                            }
                        }
                    }
                }
            }
        }

        // HashSet order is unspecified, so when several mount points are writable, which path is
        // kept is not defined.
        for (String mountPoint : mountPoints) {
            try {
                // A StatFs is created and refreshed for each mount point. Any failure is ignored,
                // and the write test below still runs.
                final StatFs statFs = new StatFs(mountPoint);
                statFs.restat(mountPoint);
            } catch (Exception ignored) {}

            final File mountFile = new File(mountPoint);
            if (mountFile.exists() && mountFile.canWrite() &&
                    !TextUtils.isEmpty(mountFile.getAbsolutePath())) {
                final File testFile = new File(mountFile, "test_write_access");
                try {
                    testFile.createNewFile();
                } catch (IOException ignored) {}

                if (testFile.exists()) {
                    setRemovableSdState(true);
                    setRemovableSdPath(mountFile.getAbsolutePath());
                    testFile.delete();
                }
            }
        }

        // The last try with hardcoded path
        for (int i = 0; i < hardcodedMountPoints.size(); i++) {
            final File hardcodedFile = new File(hardcodedMountPoints.get(i));
            if (hardcodedFile.exists()) {
                File root = new File(hardcodedMountPoints.get(i));
                if (root.canWrite()) {
                    File testFile = new File(root, "test_write_access");
                    try {
                        testFile.createNewFile();
                    } catch (IOException ignored) {}

                    if (testFile.exists()) {
                        setRemovableSdState(true);
                        setRemovableSdPath(root.getAbsolutePath());
                        testFile.delete();
                    }
                }
            }
        }
    }

    /**
     * Setting the state to false keeps the stored path, so callers should check the state before
     * using the path.
     */
    public static void setRemovableSdState(boolean state) {
        mRemovableSdState = state;
    }

    public static boolean getRemovableSdState() {
        return mRemovableSdState;
    }

    public static void setRemovableSdPath(String path) {
        mRemovableSdPath = path;
    }

    public static String getRemovableSdPath() {
        return mRemovableSdPath;
    }
}
