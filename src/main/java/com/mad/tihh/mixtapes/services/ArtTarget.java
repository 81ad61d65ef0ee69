/*
 * Receives cover art that Picasso loaded for the audio service and writes it, or a fallback, into
 * the media session's album-art metadata. Each path reads the session's current metadata, copies
 * it into a new builder and sets the result back, so only the album-art entry changes. The
 * fallback defaultArt is built once and kept on the service for reuse. onBitmapLoaded then records
 * the current track's album title in lastWallpaperAlbum.
 */
package com.mad.tihh.mixtapes.services;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.media.MediaMetadataCompat;
import android.util.Log;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.utils.ErrorLogger;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

/**
 * Picasso target for cover art. Loaded art goes into the session metadata. A null bitmap, a
 * failure or an exception puts defaultArt there instead.
 */
final class ArtTarget implements Target {

	ArtTarget(AudioService audioservice) {
		super();
		service = audioservice;
	}

	@Override
	@SuppressLint("NewApi")
	public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedfrom) {
		try {
			if (bitmap != null) {
				Log.v("", "");
				if (App.getSharedPrefsKeyDynamicWallpaper()) {
					// setWallpaper recycles what it receives, so it gets an RGB_565 copy and the
					// original stays usable as session art.
					service.setWallpaper(bitmap.copy(
							android.graphics.Bitmap.Config.RGB_565, true));
				}
				// Builds from the session's existing metadata when there is any; with none yet, a
				// fresh builder holds only the art.
				service.metadata = service.mediaSession.getController().getMetadata();
				service.metadataBuilder = service.metadata == null ? new MediaMetadataCompat.Builder()
						: new MediaMetadataCompat.Builder(service.metadata);
				service.mediaSession
						.setMetadata(service.metadataBuilder
								.putBitmap("android.media.metadata.ALBUM_ART", bitmap)
								.build());
			} else {
				// defaultArt is built only the first time a fallback is needed and reused on every
				// later one.
				if (service.defaultArt == null) {
					// Low-RAM devices get a 1x1 bitmap instead of a decoded drawable.
					if (!App.isLowRamDevice()) {
						service.defaultArt = BitmapFactory.decodeResource(
								service.getResources(),
								R.drawable.ken_burns1);
					} else {
						// A 1x1 ARGB_4444 bitmap takes two bytes of pixel data, in place of
						// decoding the full drawable.
						Bitmap bitmap1 = Bitmap.createBitmap(1, 1,
								android.graphics.Bitmap.Config.ARGB_4444);
						bitmap1.eraseColor(-16777216);
						service.defaultArt = bitmap1;
					}
				}
				service.metadata = service.mediaSession.getController().getMetadata();
				service.metadataBuilder = service.metadata == null ? new MediaMetadataCompat.Builder()
						: new MediaMetadataCompat.Builder(service.metadata);
				service.mediaSession
						.setMetadata(service.metadataBuilder
								.putBitmap("android.media.metadata.ALBUM_ART",
										service.defaultArt).build());
			}
		} catch (Exception exception) {
			// Repeats the null-bitmap branch, so an exception from the wallpaper, the metadata
			// update or the decode still ends with default art; a second failure is only logged.
			try {
				if (service.defaultArt == null) {
					if (!App.isLowRamDevice()) {
						service.defaultArt = BitmapFactory.decodeResource(
								service.getResources(),
								R.drawable.ken_burns1);
					} else {
						Bitmap bitmap1 = Bitmap.createBitmap(1, 1,
								android.graphics.Bitmap.Config.ARGB_4444);
						bitmap1.eraseColor(-16777216);
						service.defaultArt = bitmap1;
					}
				}
				service.metadata = service.mediaSession.getController().getMetadata();
				service.metadataBuilder = service.metadata == null ? new MediaMetadataCompat.Builder()
						: new MediaMetadataCompat.Builder(service.metadata);
				service.mediaSession.setMetadata(service.metadataBuilder
						.putBitmap("android.media.metadata.ALBUM_ART",
								service.defaultArt).build());
			} catch (Exception exception1) {
				ErrorLogger.log(exception1);
			}
		}
		// Recorded even when default art was used, so later lastWallpaperAlbum checks skip this
		// album.
		if (service.getPlaylistSize() > 0) {
			// The size check keeps an empty playlist from reaching get.
			service.lastWallpaperAlbum = service.playlist.get(
					service.getCurrentIndex()).getAlbumTitle();
		}
	}

	@Override
	public final void onBitmapFailed(Drawable drawable) {
		try {
			// Unlike onBitmapLoaded, this always decodes the drawable, on low-RAM devices too.
			if (service.defaultArt == null) {
				service.defaultArt = BitmapFactory.decodeResource(
						service.getResources(), R.drawable.ken_burns1);
			}
			// Same read, copy and set sequence as in onBitmapLoaded, so a failed load leaves the
			// other metadata fields in place.
			service.metadata = service.mediaSession.getController().getMetadata();
			service.metadataBuilder = service.metadata == null ? new MediaMetadataCompat.Builder()
					: new MediaMetadataCompat.Builder(service.metadata);
			service.mediaSession
					.setMetadata(service.metadataBuilder
							.putBitmap("android.media.metadata.ALBUM_ART",
									service.defaultArt).build());
		} catch (Exception exception) {
			// Failures are logged and dropped, and nothing here updates lastWallpaperAlbum.
			ErrorLogger.log(exception);
		}
	}

	/**
	 * Nothing is shown while loading; the session keeps its previous art until a result arrives.
	 */
	@Override
	public final void onPrepareLoad(Drawable drawable) {
	}

	/**
	 * The service whose metadata, metadataBuilder, defaultArt and lastWallpaperAlbum fields every
	 * callback reads and writes.
	 */
	final AudioService service;
}
