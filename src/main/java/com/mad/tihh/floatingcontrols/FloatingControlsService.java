/*
 * Runs a draggable overlay window showing an image, plus a hidden remove target near the bottom of
 * the screen. Start intents and ControlsReceiver broadcasts fill the shared image, artist and song
 * fields. TouchHandler, ClickHandler, LongClickHandler, LongPressRunnable and both slide timers
 * read and write this service's package-private fields directly. onCreate must succeed before any
 * touch arrives, since it creates the windows, views, intent and bundle the handlers use.
 * onDestroy unregisters the receiver and removes both windows.
 */
package com.mad.tihh.floatingcontrols;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.utils.ErrorLogger;

import java.io.File;
import java.lang.ref.WeakReference;

@SuppressLint("NewApi")
public class FloatingControlsService extends Service {

	/**
	 * ClickHandler fills the single reused stateBundle and attaches it to this intent on each
	 * click, so the bundle keeps keys from earlier clicks.
	 */
	Intent controlsIntent;
	Bundle stateBundle;
	WindowManager windowManager;
	Point screenSize = new Point();
	LinearLayout fullScreenLayout, removeLayout;

	ImageView chatHeadImage;
	ImageView removeImage;
	/**
	 * imagePath holds the last path or URL, and imageResId with hasImageResId holds the last
	 * resource id. ClickHandler picks between them by hasImageResId.
	 */
	String imagePath;
	int imageResId;
	boolean hasImageResId;
	/**
	 * Raw screen position of the last touch that counted as a click. TouchHandler records it just
	 * before performClick, and ClickHandler forwards it as x and y.
	 */
	float clickRawX;
    float clickRawY;
	/**
	 * Raw finger position and window position captured on ACTION_DOWN. Each move places the window
	 * at the view start plus the finger's offset from the touch start.
	 */
	int touchStartRawX;
    int touchStartRawY;
    int viewStartX;
	int viewStartY;

	long touchDownTime = 0;
	Handler handler = new Handler();

	/**
	 * removeShown is true while the remove target is visible after a long press. inRemoveZone is
	 * true while the overlay is snapped onto the target, and releasing there stops the service.
	 */
	boolean removeShown = false;
	boolean inRemoveZone = false;
	String artist;
	String song;
	private int spareInt = 0;
	/**
	 * Icon size saved on ACTION_DOWN so that the 1.5x enlargement in the remove zone can be
	 * undone.
	 */
	int removeIconSize = 0;
	int cachedMarginPx = 0;
	/**
	 * Converts a 25 dp bottom margin to pixels once and caches it; for example, density 2.625
	 * gives ceil(65.625) = 66. A cached zero means the value is not yet computed.
	 */
	static int getMarginPx(FloatingControlsService service) {
		if (service.cachedMarginPx == 0) {
			service.cachedMarginPx = (int) Math.ceil((25 * service.getApplicationContext().getResources().getDisplayMetrics().density));
		}
		return service.cachedMarginPx;
	}


	public BroadcastReceiver receiver = new ControlsReceiver(this);

	/**
	 * Compares each running service's class name with this class. The weak reference is cleared
	 * after reading, so each reference answers only one call. A cleared reference or any exception
	 * yields false.
	 */
	public static boolean isServiceRunning(WeakReference<Context> contextWeakReference) {
		Context context;
		if (contextWeakReference.get() != null) {
			context = contextWeakReference.get();
			contextWeakReference.clear();
			if (context != null) {
				try {
					ActivityManager manager = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
					for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
						if (FloatingControlsService.class.getName().equals(service.service.getClassName())) {
							return true;
						}
					}
				} catch (Exception ignored) {}
			}
		}
		return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		try {
			// intent and bundle for activity
			controlsIntent = new Intent(this, FloatingControls.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			stateBundle = new Bundle();

			// add broadcast receiver
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.mad.tihh.action.floating_controls");
			intentFilter.setPriority(999);
			registerReceiver(receiver, intentFilter);

			// get windowmanager for adding and updating views
			windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

			// inflate views to add
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			fullScreenLayout = (LinearLayout) layoutInflater.inflate(R.layout.floating_controls_full_screen_controller, null, false);
			chatHeadImage = (ImageView) fullScreenLayout.findViewById(R.id.chathead_img);

			removeLayout = (LinearLayout) layoutInflater.inflate(R.layout.floating_controls_remove, null, false);
			removeLayout.setVisibility(View.GONE); // set this gone for now
			removeImage = (ImageView) removeLayout.findViewById(R.id.remove_img);

			// initial layout params
			LayoutParams initialRemoveParams = new LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT,
						2002,
						LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_LAYOUT_NO_LIMITS | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
						-3);
			initialRemoveParams.gravity = Gravity.TOP | Gravity.LEFT;

			// add the views
			windowManager.addView(removeLayout, initialRemoveParams);

			// save the screen size for future
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				// The screen size is read once here, and all positioning in the handlers and
				// timers uses this stored value.
				windowManager.getDefaultDisplay().getSize(screenSize);
			} else {
				screenSize.set(windowManager.getDefaultDisplay().getWidth(), windowManager.getDefaultDisplay().getHeight());
			}

			LayoutParams initialLayoutParams = new LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					2002,
					LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_LAYOUT_NO_LIMITS | LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
					-3);
			initialLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			initialLayoutParams.x = 0;
			initialLayoutParams.y = fullScreenLayout.getWidth();
			windowManager.addView(fullScreenLayout, initialLayoutParams);
			// TouchHandler consumes every event, so the click and long-click listeners are reached
			// only through performClick and performLongClick.
			fullScreenLayout.setOnClickListener(clickListener);
			fullScreenLayout.setOnTouchListener(touchListener);
			fullScreenLayout.setOnLongClickListener(longClickListener);

		} catch (Exception e) {
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		super.onStartCommand(intent, flags, startId);

		if (intent != null) {

			// If both extras are present, only the path is used.
			if (intent.hasExtra("com.mad.tihh.extra.floating_controls.image.small")) {
				// load the image for floating controls
				imagePath = intent.getStringExtra("com.mad.tihh.extra.floating_controls.image.small");

				if (!TextUtils.isEmpty(imagePath)) {
					try {
						// Any path starting with "http" is loaded as a URL. Otherwise it loads only
						// if the file exists, and a missing file leaves the current image
						// unchanged.
						if (imagePath.startsWith("http")) {
							App.getPicasso().load(imagePath)
							.error(R.drawable.floating_controls_default_image)
							.placeholder(R.drawable.floating_controls_default_image)
							.resizeDimen(R.dimen.floating_controls_image, R.dimen.floating_controls_image)
							.into(chatHeadImage);

						} else if (new File(imagePath).exists()) {
							App.getPicasso().load(new File(imagePath))
							.error(R.drawable.floating_controls_default_image)
							.placeholder(R.drawable.floating_controls_default_image)
							.resizeDimen(R.dimen.floating_controls_image, R.dimen.floating_controls_image)
							.into(chatHeadImage);
						}
					} catch (OutOfMemoryError oom) {
						ErrorLogger.log(oom);
					} catch (Exception e) {
						ErrorLogger.log(e);
					}
				}
			} else if (intent.hasExtra("com.mad.tihh.extra.floating_controls.image_resId")) {

				// load the default image
				imageResId = intent.getIntExtra("com.mad.tihh.extra.floating_controls.image_resId", R.drawable.fullscreen_image_small);
				// A non-positive id loads nothing and leaves hasImageResId unchanged.
				if (imageResId > 0) {
					try {
						App.getPicasso()
								.load(imageResId)
								.error(R.drawable.floating_controls_default_image)
								.placeholder(R.drawable.floating_controls_default_image)
								.resizeDimen(R.dimen.floating_controls_image, R.dimen.floating_controls_image)
								.into(chatHeadImage);
					} catch (OutOfMemoryError oom) {
						ErrorLogger.log(oom);
					} catch (Exception e) {
						ErrorLogger.log(e);
					}
					hasImageResId = true;
				}

			}

			// load the current artist and song
			artist = intent.getStringExtra("com.mad.tihh.extra.floating_controls.artist");
			song = intent.getStringExtra("com.mad.tihh.extra.floating_controls.song");

		}

		// START_STICKY lets the system recreate the service after it is killed, possibly with a
		// null intent, which the check above skips.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		try {
			// The single try lets super.onDestroy run even if onCreate failed partway and the
			// receiver or views were never registered or added.
			unregisterReceiver(receiver);
			if(fullScreenLayout != null && windowManager != null) {
				windowManager.removeView(fullScreenLayout);
			}
			if(removeLayout != null && windowManager != null) {
				windowManager.removeView(removeLayout);
			}
		} catch (Exception ignored) {}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	/**
	 * Field initializers run during construction, so these listeners exist before onCreate
	 * attaches them.
	 */
	Runnable longPressRunnable = new LongPressRunnable(this);
	OnTouchListener touchListener = new TouchHandler(this);
	OnClickListener clickListener = new ClickHandler(this);
	OnLongClickListener longClickListener = new LongClickHandler(this);
}
