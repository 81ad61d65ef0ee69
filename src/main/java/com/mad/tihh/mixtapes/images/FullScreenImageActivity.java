/*
 * Displays one image full screen by putting an ImageFragment into the content view. The "title"
 * and "link" extras of the launching intent become the fragment's arguments. The action bar is
 * hidden on create and resume and shown again on pause. The back key and the home button both go
 * to onBackPressed. On re-creation, the fragment found by its tag is reused instead of a new one
 * being built.
 */
package com.mad.tihh.mixtapes.images;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.common.BaseActivity2;

public class FullScreenImageActivity extends BaseActivity2 {
	
	private FragmentManager fragmentManager;
	private String title;
	private Intent intent;
	private Bundle args;
	private String link;
	private Fragment fragment;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed. Every other key returns false without reaching
		// super.onKeyDown, as does the back key if onBackPressed throws.
		if(keyCode == KeyEvent.KEYCODE_BACK)  {
			try {
				super.onBackPressed();
				return true;	
			} catch(Exception e) { } 

		}
		return false;
	}
	
	@Override
	public void onResume() {
		// Hidden on every resume as well, so the bar stays hidden after a pause has shown it
		// again.
		if(getSupportActionBar().isShowing())
			getSupportActionBar().hide();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// Restores the action bar while the activity is not in the foreground.
		if(!getSupportActionBar().isShowing())
			getSupportActionBar().show();
		super.onPause();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		if(getSupportActionBar().isShowing())
			getSupportActionBar().hide();
		intent = getIntent();
		title = intent.getStringExtra("title");
		link = intent.getStringExtra("link");
		// pass the url from the mixtape information to the fullscreen image fragment thats about to be shown
		args= new Bundle();

		fragmentManager = getSupportFragmentManager();
		// After a configuration change, the fragment manager restores the fragment under this tag
		// with its original arguments. A new fragment with the current extras is built only when
		// none exists.
		if(fragmentManager.findFragmentByTag("full_screen_image_fragment") == null) {
			fragment = new ImageFragment();
			args.putString("link", link);
			args.putString("title", title);
			fragment.setArguments(args);
			fragmentManager.beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).replace(android.R.id.content, fragment, "full_screen_image_fragment").commit();
		}
		else {
			fragment = fragmentManager.findFragmentByTag("full_screen_image_fragment");
			// Replaces with the same instance, keeping its arguments; the fade animations are not
			// set in this path.
			fragmentManager.beginTransaction().replace(android.R.id.content, fragment, "full_screen_image_fragment").commit();
		}

		
	}
	
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {
	        case android.R.id.home:
	            try {
	                // If onBackPressed throws, this case falls through to default and then to
	                // super.onOptionsItemSelected.
	                super.onBackPressed();
	                return true;    
	            } catch(Exception e) { } 
	        default: break;
	        }

	        return super.onOptionsItemSelected(item);
	    }
	

}
