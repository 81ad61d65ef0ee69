/*
 * Slides the overlay's x toward 0 over 500 ms in 5 ms ticks, using a damped cosine of the drop
 * offset, then pins it at 0 in onFinish.
 */
package com.mad.tihh.floatingcontrols;

import android.os.CountDownTimer;
import android.view.WindowManager;

/**
 * Timer which animates the controls when they need to move to the left edge
 */
final class SlideToLeftTimer extends CountDownTimer {

	final int offset;
	final FloatingControlsService service;
	WindowManager.LayoutParams layoutParams;
	SlideToLeftTimer(FloatingControlsService service, int offset) {
		super(500, 5);
		this.service = service;
		this.offset = offset;
		layoutParams = (WindowManager.LayoutParams) service.fullScreenLayout.getLayoutParams();
	}

	@Override
	public final void onTick(long millisUntilFinished) {
		if (service.fullScreenLayout != null) {
			try {
				// damped oscillation of the offset towards the edge
				layoutParams.x = (int) (offset * Math.exp(-0.055 * (((500 - millisUntilFinished) / 5))) * Math.cos(0.08 * ((500 - millisUntilFinished) / 5)));
				service.windowManager.updateViewLayout(service.fullScreenLayout, layoutParams);
			} catch (IllegalArgumentException ignored) {}
		}
	}

	@Override
	public final void onFinish() {
		if (service.fullScreenLayout != null) {
			try {
				layoutParams.x = 0;
				service.windowManager.updateViewLayout(service.fullScreenLayout, layoutParams);
			} catch (IllegalArgumentException ignored) {}
		}
	}
}
