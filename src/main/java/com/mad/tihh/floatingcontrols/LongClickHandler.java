/*
 * Shows the remove target, centred horizontally and one margin above the screen bottom, and sets
 * removeShown so that moves test the remove zone.
 */
package com.mad.tihh.floatingcontrols;

import android.view.View;
import android.view.WindowManager;

final class LongClickHandler implements View.OnLongClickListener {
	final FloatingControlsService service;
	LongClickHandler(FloatingControlsService service) {
		this.service = service;
	}
	
	@Override
	public final boolean onLongClick(View v) {
		service.removeShown = true;
    	service.removeLayout.setVisibility(View.VISIBLE);
    	
    	WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) service.removeLayout.getLayoutParams();
    	// Measuring with UNSPECIFIED gives the just-shown layout its natural size. For example, a
    	// 1080x1920 screen, a 200x200 target and a margin of 66 place it at x 440, y 1654.
    	service.removeLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    	layoutParams.x = (service.screenSize.x - service.removeLayout.getMeasuredWidth()) / 2;
    	layoutParams.y = service.screenSize.y - (service.removeLayout.getMeasuredHeight() + FloatingControlsService.getMarginPx(service));
    	service.windowManager.updateViewLayout(service.removeLayout, layoutParams);
		return true;
	}
}
