/*
 * Applies the same damped slide as SlideToLeftTimer, but toward the right rest position, which is
 * the screen width minus the overlay width. onFinish pins the overlay there.
 */
package com.mad.tihh.floatingcontrols;

import android.os.CountDownTimer;
import android.view.WindowManager;

/**
 * Timer which animates the controls when they need to move to right corner
 */
final class SlideToRightTimer extends CountDownTimer {
	final int offset;
	final FloatingControlsService service;
	WindowManager.LayoutParams layoutParams;
    SlideToRightTimer(FloatingControlsService service, int offset) {
		super(500, 5);
		this.service = service;
		this.offset = offset;
		layoutParams = (WindowManager.LayoutParams) service.fullScreenLayout.getLayoutParams();
	}

	@Override
	public final void onTick(long millisUntilFinished) {
		if (service.fullScreenLayout != null) {
			try {
				// The offset is measured from the rest position, so x starts at the drop point.
				// With screen 1080, width 150 and a drop at 700, the offset is -230 and tick 0
				// gives 1080 - 230 - 150 = 700.
				layoutParams.x = service.screenSize.x + (int) (offset * Math.exp(-0.055 * (((500 - millisUntilFinished) / 5))) * Math.cos(0.08 * ((500 - millisUntilFinished) / 5))) - service.fullScreenLayout.getWidth();
				service.windowManager.updateViewLayout(service.fullScreenLayout, layoutParams);
			} catch (IllegalArgumentException ignored) {
			}
		}
	}

	@Override
	public final void onFinish() {
		if (service.fullScreenLayout != null) {
			try {
				layoutParams.x = service.screenSize.x - service.fullScreenLayout.getWidth();
				service.windowManager.updateViewLayout(service.fullScreenLayout, layoutParams);
			} catch (IllegalArgumentException ignored) {}
		}
	}
}
