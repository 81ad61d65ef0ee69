/*
 * Posted 600 ms after ACTION_DOWN and cancelled on ACTION_UP. Firing triggers the overlay's
 * long-click handler, which shows the remove target.
 */
package com.mad.tihh.floatingcontrols;

final class LongPressRunnable implements Runnable {
	final FloatingControlsService service;
    LongPressRunnable(FloatingControlsService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		try {
			service.fullScreenLayout.performLongClick();
		} catch (IllegalArgumentException ignored) {}
	}
}
