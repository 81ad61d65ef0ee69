/*
 * Handles all dragging of the overlay. A press starts a long-press timer, moves follow the finger,
 * and release chooses between a click, removal, or a drop followed by a slide to the nearer side.
 * Positions saved on ACTION_DOWN feed every later move and release. The long press, through
 * LongClickHandler, sets removeShown so that moves test the remove zone. Returning true for every
 * event keeps the view's own click handling from running, so clicks are issued through
 * performClick.
 */
package com.mad.tihh.floatingcontrols;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.mad.tihh.mixtapes.utils.ErrorLogger;

final class TouchHandler implements View.OnTouchListener {
	final FloatingControlsService service;
	TouchHandler(FloatingControlsService service) {
		this.service = service;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		WindowManager.LayoutParams layoutParamsInner  = (WindowManager.LayoutParams) service.fullScreenLayout.getLayoutParams();
		
		final int X = (int) event.getRawX();
	    final int Y = (int) event.getRawY();
	    switch (event.getAction() & MotionEvent.ACTION_MASK) {
	    	case MotionEvent.ACTION_DOWN:
	    		service.touchDownTime = System.currentTimeMillis();
	            // The runnable fires after 600 ms unless ACTION_UP removes it first. Moving does
	            // not cancel it, so holding the overlay while dragging also shows the remove
	            // target.
	            service.handler.postDelayed(service.longPressRunnable, 600);
	            // Records the remove icon's layout size so that release and leaving the zone can
	            // restore it after the 1.5x enlargement.
	            service.removeIconSize = service.removeImage.getLayoutParams().width;
	            service.removeIconSize = service.removeImage.getLayoutParams().height;
	            
	            service.touchStartRawX = X;
	            service.touchStartRawY = Y;
	            
	            service.viewStartX = layoutParamsInner.x;
	            service.viewStartY = layoutParamsInner.y;
	            break;
	        case MotionEvent.ACTION_UP:
	        	// Release hides the remove target and resets its icon size before anything else.
	        	service.removeShown = false;
	        	service.removeLayout.setVisibility(View.GONE);
	        	service.removeImage.getLayoutParams().height = service.removeIconSize;
	        	service.removeImage.getLayoutParams().width = service.removeIconSize;
	        	service.handler.removeCallbacks(service.longPressRunnable);
	        	if (service.inRemoveZone) {
	        		// Releasing while snapped to the target stops the service, and its onDestroy
	        		// removes both overlay windows.
	        		service.stopService(new Intent(service, FloatingControlsService.class));
	        		break;
	        	} else  {
                    final float MAX_CLICK_DISTANCE = 15f;
                    final float MAX_CLICK_DURATION = 200;
                    long pressDuration = System.currentTimeMillis() - service.touchDownTime;
                    float dist = (float) Math.sqrt((service.touchStartRawX - event.getRawX()) * (service.touchStartRawX - event.getRawX()) + (service.touchStartRawY - event.getRawY()) * (service.touchStartRawY - event.getRawY()));
                    float dp = dist/service.getResources().getDisplayMetrics().density;
                    // A tap must last under 200 ms and travel under 15 dp. At density 3, a 30 px
                    // drift is 10 dp and still counts as a click.
                    if (pressDuration < MAX_CLICK_DURATION && dp < MAX_CLICK_DISTANCE) {
                        service.clickRawX = event.getRawX();
                        service.clickRawY = event.getRawY();
                        try {
                            v.performClick();
                        } catch (IllegalArgumentException ignored) {
                        }
                    } else {
                        int defaultX = service.viewStartX + X - service.touchStartRawX;
                        int defaultY = service.viewStartY + Y - service.touchStartRawY;
                        // Only y is clamped, to at least 0 and so that the bottom plus the margin
                        // stays on screen. Screen height 1920, overlay height 150 and margin 75
                        // give a maximum y of 1695.
                        if (defaultY < 0) {
                            defaultY = 0;
                        } else if (defaultY + service.fullScreenLayout.getHeight() + FloatingControlsService.getMarginPx(service) > service.screenSize.y) {
                            defaultY = service.screenSize.y - (service.fullScreenLayout.getHeight() + FloatingControlsService.getMarginPx(service));
                        }
                        layoutParamsInner.y = defaultY;
                        // x keeps the last move's value, and the slide timers take it from there
                        // to a side.
                        service.windowManager.updateViewLayout(service.fullScreenLayout, layoutParamsInner);

                        //slide to sides
                        if (defaultX != 0 && defaultX != service.screenSize.x - service.fullScreenLayout.getWidth()) {
                            // The side is chosen by the overlay's centre. With screen 1080, width
                            // 150 and a drop at x 400, 475 <= 540, so it slides left with offset
                            // 400.
                            if (defaultX + service.fullScreenLayout.getWidth() / 2 <= service.screenSize.x / 2) {
                                try {
                                    new SlideToLeftTimer(service, defaultX).start();
                                } catch (Exception ignored) {
                                }
                            } else if (defaultX + service.fullScreenLayout.getWidth() / 2 > service.screenSize.x / 2) {
                                try {
                                    // This offset is relative to the right rest position, so it is
                                    // negative when the overlay is dropped left of that position.
                                    new SlideToRightTimer(service, defaultX - (service.screenSize.x - service.fullScreenLayout.getWidth())).start();
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                }
                service.inRemoveZone = false;
	            break;
	        case MotionEvent.ACTION_MOVE:
	        	
	        	// The window follows the finger: its start position plus how far the finger has
	        	// moved since ACTION_DOWN.
	        	final int newX = service.viewStartX + X - service.touchStartRawX;
	        	final int newY = service.viewStartY + Y - service.touchStartRawY;
	            
	            if (service.removeShown) {
	            	// The zone reaches 250 px left and 100 px right of the target and 200 px above
	            	// it. For screen width 1080 and target width 200, x must lie between 190 and
	            	// 740.
	            	if (newX >= (service.screenSize.x - service.removeLayout.getWidth())/2 - 250 &&
                            newX <= (service.screenSize.x + service.removeLayout.getWidth())/2 + 100 &&
		            		newY >= service.screenSize.y - (service.removeLayout.getHeight() + FloatingControlsService.getMarginPx(service)) - 200) {
	            		
	            		service.inRemoveZone = true;

	            		// Inside the zone the overlay snaps to the horizontal centre at the
	            		// target's height instead of following the finger.
	            		layoutParamsInner.x = (service.screenSize.x - service.fullScreenLayout.getWidth()) / 2;
			            layoutParamsInner.y = service.screenSize.y - (service.removeLayout.getHeight() + FloatingControlsService.getMarginPx(service));
		            	
			            // Comparing with the saved size makes the 1.5x enlargement happen once per
			            // entry into the zone, not on every move.
			            if (service.removeImage.getLayoutParams().height == service.removeIconSize) {
			            	service.removeImage.getLayoutParams().height = (int) (service.removeIconSize * 1.5);
			            	service.removeImage.getLayoutParams().width = (int) (service.removeIconSize * 1.5);

			            	WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) service.removeLayout.getLayoutParams();
			            	layoutParams.x = (int) ((service.screenSize.x - 1.5 * service.removeIconSize)/2);
		                	layoutParams.y = (int) (service.screenSize.y - ((1.5 * service.removeIconSize) + FloatingControlsService.getMarginPx(service)));
		                	service.windowManager.updateViewLayout(service.removeLayout, layoutParams);
			            }
	            		service.windowManager.updateViewLayout(service.fullScreenLayout, layoutParamsInner);
	            		
	            		
	            		// Breaking here skips the finger-following update below, so the overlay
	            		// stays snapped while inside the zone.
	            		break;
	            		
	            	} else {
	            		// Outside the zone the icon returns to its saved size, and the target is
	            		// recentred using its current laid-out size.
	            		service.inRemoveZone = false;
	            		
	            		service.removeImage.getLayoutParams().height = service.removeIconSize;
		            	service.removeImage.getLayoutParams().width = service.removeIconSize;
		            	
		            	WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) service.removeLayout.getLayoutParams();
		            	layoutParams.x = (service.screenSize.x - service.removeLayout.getWidth()) / 2;
	                	layoutParams.y = service.screenSize.y - (service.removeLayout.getHeight() + FloatingControlsService.getMarginPx(service));
	                	service.windowManager.updateViewLayout(service.removeLayout, layoutParams);
	            	}
	            }

	            layoutParamsInner.x = newX;
	            layoutParamsInner.y = newY;
	        	
	            //Update the layout with new X & Y coordinate
	            try {
	            	service.windowManager.updateViewLayout(service.fullScreenLayout, layoutParamsInner);
	            } catch (Exception e) {
                    ErrorLogger.log(e);
                }
	            break;
	    }
		return true;
	}
}
