package com.mad.tihh.floatingcontrols;

import android.view.View;

/**
 * Opens the controls activity with the tap position, artwork and track. The bundle is reused, so a
 * key written on an earlier click stays until it is overwritten.
 */
final class ClickHandler implements View.OnClickListener {
	final FloatingControlsService service;
	ClickHandler(FloatingControlsService service) {
		this.service = service;
	}

	@Override
	public final void onClick(View v) {
        // save the clicked x and y coordinates
        service.stateBundle.putFloat("x", service.clickRawX);
        service.stateBundle.putFloat("y", service.clickRawY);

        // save the image resource id or path for the activity
        if (service.hasImageResId) {
            service.stateBundle.putInt("resId", service.imageResId);
        } else {
            service.stateBundle.putString("img", service.imagePath);
        }

        // save the artist and song to intent for activity
        service.stateBundle.putString("artist", service.artist);
        service.stateBundle.putString("song", service.song);

        // send bundle and start activity
        service.controlsIntent.putExtras(service.stateBundle);

        // NEW_TASK is required to start an activity from a service context.
        service.startActivity(service.controlsIntent);
	}
}
