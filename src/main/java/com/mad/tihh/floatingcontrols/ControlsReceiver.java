/*
 * Applies broadcasts for the floating controls service to its shared fields and image view, in the
 * same way that onStartCommand handles start intents. An image extra carrying a path or URL takes
 * precedence over a resource-id extra. Artist and song are then copied whenever the context and
 * intent are both non-null. Failed image loads, including OutOfMemoryError, are logged instead of
 * propagating.
 */
package com.mad.tihh.floatingcontrols;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.utils.ErrorLogger;

import java.io.File;

final class ControlsReceiver extends BroadcastReceiver {
	final FloatingControlsService service;

    ControlsReceiver(FloatingControlsService service) {
		this.service = service;
	}

	@SuppressLint("NewApi")
	@Override
	public final void onReceive(Context context, Intent intent) {
		if (context != null && intent != null) {

            // The action check guards only the image update. Artist and song below are read for
            // any broadcast that reaches this receiver, and a missing extra sets them to null.
            if (intent.getAction().equals("com.mad.tihh.action.floating_controls")) {
                // load the image
                if (intent.hasExtra("com.mad.tihh.extra.floating_controls.image.small")) {

                    service.imagePath = intent.getStringExtra("com.mad.tihh.extra.floating_controls.image.small");

                    try {
                        if (!TextUtils.isEmpty(service.imagePath)) {
                            if (service.imagePath.startsWith("http")) {
                                // When the album-art-resolution preference is true, the URL loads
                                // as given. Otherwise cover.jpg in it is swapped for tn_cover.jpg,
                                // and a URL without that name loads unchanged.
                                App.getPicasso().load(App.getSharedPrefsKeyAlbumArtResolution() ? service.imagePath : service.imagePath.replace("cover.jpg", "tn_cover.jpg"))
                                        .error(R.drawable.floating_controls_default_image)
                                        .resize(0, 135)
                                        .into(service.chatHeadImage);

                            } else if (new File(service.imagePath).exists()) {
                                App.getPicasso().load(new File(service.imagePath))
                                        .error(R.drawable.floating_controls_default_image)
                                        .resize(0, 135)
                                        .into(service.chatHeadImage);
                            }
                        }
                    } catch (OutOfMemoryError ignored) {
                        // OutOfMemoryError is an Error, not an Exception, so it needs its own
                        // catch to be logged.
                        ErrorLogger.log(ignored);
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }

                } else if (intent.hasExtra("com.mad.tihh.extra.floating_controls.image_resId")) {

                    // The incoming id is read only when the service already holds a positive id.
                    // The resource then loads and hasImageResId is set, which makes ClickHandler
                    // pass the id instead of the path.
                    if (service.imageResId > 0) {
                        // load the default image
                        service.imageResId = intent.getIntExtra("com.mad.tihh.extra.floating_controls.image_resId", R.drawable.fullscreen_image_small);
                        try {
                            App.getPicasso()
                                    .load(service.imageResId)
                                    .error(R.drawable.floating_controls_default_image)
                                    .resize(0, 135)
                                    .into(service.chatHeadImage);
                        } catch (OutOfMemoryError ignored) {
                            ErrorLogger.log(ignored);
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                        service.hasImageResId = true;
                    }

                }
            }

			// load the current artist and song
			service.artist = intent.getStringExtra("com.mad.tihh.extra.floating_controls.artist");
			service.song = intent.getStringExtra("com.mad.tihh.extra.floating_controls.song");

		}
	}
}
