/*
 * Turns a queued download request into either a system DownloadManager job or a call to the
 * service's own direct downloader, running on the looper given at construction. Each message
 * carries a String array of track metadata. handleMessage resolves a download URL, stores
 * sanitized file and folder names on the DownloadService, then picks a path. The system manager is
 * used only when the device is connected, the track is not flagged online, at least 50 MiB of
 * external storage is free and the downloads provider is not disabled. A failed connectivity or
 * URL check drops the request; later failed checks or any error while building or enqueueing fall
 * back to downloadDirectly.
 */
package com.mad.tihh.mixtapes.downloads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.utils.ErrorLogger;
import com.mad.tihh.mixtapes.utils.FileNameUtils;
import com.mad.tihh.mixtapes.utils.NetworkUtils;

import java.io.File;
import java.lang.ref.WeakReference;

final class DownloadHandler extends Handler {
    /**
     * Held weakly so a message still queued on the looper does not keep a finished service alive;
     * handleMessage does nothing once it has been collected.
     */
    private final WeakReference<DownloadService> serviceRef;
    private final WeakReference<Handler> handlerRef;

    /**
     * The looper decides which thread runs handleMessage, so all the file, storage and
     * package-manager work below happens on that thread; passing the main looper would put it on
     * the UI thread.
     */
    public DownloadHandler(DownloadService service, Looper looper, Handler upstream) {
        super(looper);
        serviceRef = new WeakReference<DownloadService>(service);
        handlerRef = new WeakReference<Handler>(upstream);
    }

    @Override
    public final void handleMessage(Message message) {
        final DownloadService service = serviceRef.get();
        handlerRef.get();
        if (service != null) {
            try {
                // The payload must be a String[]; any other object makes this cast throw and the
                // outer catch drops the message. Expected layout: 0 title, 1 stream URL, 2 artwork
                // URL, 3 album id, 4 artist name, 5 album name, 6 artist id, 7 bitrate, 8 track
                // info, 9 online flag.
                final String[] payload = (String[]) message.obj;
                // A null or empty array is ignored; one shorter than ten entries passes this check
                // but throws on the first missing index and is logged by the catch-all below.
                if (payload == null || payload.length <= 0) {
                    return;
                }
                try {
                    final String title = payload[0];
                    final String streamUrl = payload[1];
                    final String artworkUrl = payload[2];
                    final String albumId = payload[3];
                    final String artistName = payload[4];
                    final String albumName = payload[5];
                    final String artistId = payload[6];
                    // A non-numeric bitrate throws NumberFormatException, a kind of
                    // IllegalArgumentException, so the message is logged by the first inner catch
                    // and no download starts.
                    final int bitrate = Integer.valueOf(payload[7]);
                    final String trackInfo = payload[8];
                    // Boolean.valueOf gives true only for "true" in any letter case; null or any
                    // other text counts as not online.
                    final boolean isOnline = Boolean.valueOf(payload[9]);

                    String dlUrl;
                    // The flag lives on the service and survives between messages, so it is
                    // cleared before each request; only the storage branch below sets it again.
                    service.useFallbackDownload = false;
                    // For these URLs the track id is the text before the first ".mp3" with either
                    // known streaming or tracks prefix removed, and the service's resolver
                    // supplies the real URL. A URL without ".mp3" makes indexOf return -1, so
                    // substring throws and the message is only logged.
                    if (streamUrl.contains("http://www.audiomack")) {
                        String id = streamUrl.substring(0, streamUrl.indexOf(".mp3"));
                        id = id.replace("http://music.audiomack.com/streaming/", "");
                        id = id.replace("http://music.audiomack.com/tracks/", "");
                        dlUrl = service.trackResolver.getStreamingUrl(id).url;
                    } else {
                        // Other URLs go through the service's own resolver; an empty or null
                        // result stops the request at the next check.
                        dlUrl = service.resolveDownloadUrl(streamUrl);
                    }

                    // The sanitized names are stored on the service, and every path and
                    // destination below reads them back from there rather than from locals, so the
                    // service holds the current track's names until the next message replaces
                    // them.
                    final String fileName = FileNameUtils.sanitize(title);
                    service.trackFileName = fileName;
                    service.artistFolderName = FileNameUtils.sanitize(artistName);


                    // Without a connection, a resolved URL or a non-empty artist folder name the
                    // request is dropped silently: no fallback download runs.
                    if (NetworkUtils.isConnected((ConnectivityManager)
                            service.getSystemService(Context.CONNECTIVITY_SERVICE)) && !TextUtils.isEmpty(dlUrl) && !TextUtils.isEmpty(service.artistFolderName)) {
                        final String description = artistName + ": " + title;
                        // An invalid URL is dropped the same way; every later failed check ends in
                        // downloadDirectly instead.
                        if (URLUtil.isValidUrl(dlUrl)) {
                            // Usable bytes become whole MiB through two rounding-down divisions:
                            // 52,428,800 bytes gives 50 and passes, 52,428,799 gives 49 and goes
                            // to the direct download. Tracks flagged online always take the direct
                            // path.
                            if (!isOnline && Environment.getExternalStorageDirectory().getUsableSpace() / 1024L / 1024L >= 50L) {
                                // The provider state is cached on the service. While the cache
                                // holds a disabled value the package manager is not asked again
                                // and the direct download is used; otherwise the state is read
                                // afresh so a newly disabled provider is noticed.
                                if (service.downloadsProviderState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                                        && service.downloadsProviderState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                                        && service.downloadsProviderState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
                                    // getApplicationEnabledSetting throws IllegalArgumentException
                                    // when the package is not installed; this call sits outside
                                    // the inner try, so the outer catch logs it and no download of
                                    // either kind starts.
                                    service.downloadsProviderState = service.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
                                    if (service.downloadsProviderState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                                            && service.downloadsProviderState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                                            && service.downloadsProviderState != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
                                        try {
                                            // The request is kept on the service, replacing any
                                            // earlier one.
                                            service.downloadRequest = new android.app.DownloadManager.Request(Uri.parse(dlUrl));
                                            service.downloadRequest.setTitle(title);
                                            service.downloadRequest.setDescription(description);
                                            service.downloadRequest.allowScanningByMediaScanner();
                                            File f;
                                            // First choice is an app-named folder with an artist
                                            // subfolder at the root of external storage; mkdirs
                                            // can fail without throwing, so existence is checked
                                            // again afterwards.
                                            final File artistDir = new File(Environment.getExternalStorageDirectory() + File.separator
                                                    + service.getString(R.string.app_name) + File.separator + service.artistFolderName);
                                            if (!artistDir.exists()) {
                                                artistDir.mkdirs();
                                            }
                                            if (artistDir.exists()) {
                                                f = new File(Environment.getExternalStorageDirectory()
                                                        + File.separator + service.getString(R.string.app_name)
                                                        + File.separator + service.artistFolderName + File.separator + service.trackFileName.trim()
                                                        + ".mp3".replace(" (New Today)", "").replace(" (New)", ""));
                                                // An earlier copy at this path is deleted before the
                                                // request is queued, since the destination set below
                                                // resolves to the same path.
                                                if (f.exists()) {
                                                    f.delete();
                                                }
                                                // The first argument is the app/artist subpath
                                                // rather than a standard directory constant, so the
                                                // file lands at external root/app
                                                // name/artist/track.mp3, where f points;
                                                // setDestinationInExternalPublicDir can throw
                                                // IllegalStateException, handled below.
                                                service.downloadRequest.setDestinationInExternalPublicDir(service.getString(R.string.app_name) + File.separator + service.artistFolderName, service.trackFileName.trim() + ".mp3");
                                            } else {
                                                // If the root folder could not be created, an
                                                // app-named folder inside the public Downloads
                                                // directory is tried instead.
                                                f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), service.getString(R.string.app_name));
                                                if (!f.exists()) {
                                                    f.mkdirs();
                                                }

                                                if (f.exists()) {
                                                    final File f1 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                                                            service.getString(R.string.app_name) + File.separator + service.artistFolderName + File.separator + service.trackFileName.trim() + ".mp3".replace(" (New Today)", "").replace(" (New)", ""));
                                                    if (f1.exists()) {
                                                        f1.delete();
                                                    }
                                                    // Destination becomes Downloads/app
                                                    // name/artist/track.mp3, the same path as f1.
                                                    service.downloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                                                            service.getString(R.string.app_name) + File.separator + service.artistFolderName + File.separator + service.trackFileName.trim() + ".mp3");
                                                } else {
                                                    // Neither location is usable, so the request goes to
                                                    // the service's own downloader.
                                                    service.useFallbackDownload = true;
                                                }
                                            }
                                            if (service.useFallbackDownload) {
                                                service.downloadDirectly(service.artistFolderName, albumId, albumName, service.trackFileName, artistId, dlUrl, artworkUrl, trackInfo, description, bitrate, isOnline);
                                                return;
                                            }
                                            service.downloadRequest.setShowRunningNotification(true);
                                            // The enqueue id is stored in a static field, shared
                                            // by every DownloadService instance and overwritten by
                                            // each new request. trackDownload takes album name
                                            // before album id, the reverse of downloadDirectly's
                                            // order.
                                            DownloadService.downloadId = service.downloadManager.enqueue(service.downloadRequest);
                                            service.trackDownload(DownloadService.downloadId, service.artistFolderName, albumName, albumId, service.trackFileName, artistId, dlUrl, artworkUrl, trackInfo, description, bitrate, isOnline);
                                            return;
                                        } catch (final SecurityException e) {
                                            ErrorLogger.log(e);
                                            service.downloadDirectly(service.artistFolderName, albumId, albumName, service.trackFileName, artistId, dlUrl, artworkUrl, trackInfo, description, bitrate, isOnline);
                                            return;
                                        } catch (IllegalStateException e) {
                                            ErrorLogger.log(e);
                                            service.downloadDirectly(service.artistFolderName, albumId, albumName, service.trackFileName, artistId, dlUrl, artworkUrl, trackInfo, description, bitrate, isOnline);
                                            return;
                                        } catch (final Exception e) {
                                            ErrorLogger.log(e);
                                            service.downloadDirectly(service.artistFolderName, albumId, albumName, service.trackFileName, artistId, dlUrl, artworkUrl, trackInfo, description, bitrate, isOnline);
                                            return;
                                        }
                                    }
                                    // Reached when the fresh read reports the provider disabled.
                                    service.downloadDirectly(service.artistFolderName, albumId, albumName, service.trackFileName, artistId, dlUrl, artworkUrl, trackInfo, description, bitrate, isOnline);
                                    return;
                                }
                                // Reached when the cached state was already disabled.
                                service.downloadDirectly(service.artistFolderName, albumId, albumName, service.trackFileName, artistId, dlUrl, artworkUrl, trackInfo, description, bitrate, isOnline);
                                return;
                            }
                            // Reached for online tracks or when less than 50 MiB is free.
                            service.downloadDirectly(service.artistFolderName, albumId, albumName, service.trackFileName, artistId, dlUrl, artworkUrl, trackInfo, description, bitrate, isOnline);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    // Bad bitrates and a missing downloads provider package end here; the request
                    // is dropped after logging.
                    ErrorLogger.log(e);
                } catch (final Exception e) {
                    // Other failures, such as a short payload or a stream URL without ".mp3", end
                    // here and are dropped after logging.
                    ErrorLogger.log(e);
                }
            } catch (Exception e) {
                // a message whose payload is not a String[] is dropped without a report
            }
        }
    }
}
