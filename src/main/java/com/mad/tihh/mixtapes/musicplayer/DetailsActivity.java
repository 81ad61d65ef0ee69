/*
 * Reads the intent extras on create and on every new intent, and shows either a playlist or a
 * mixtape details fragment in the content view. A non-empty "playlist" extra selects the playlist
 * view. Otherwise, the mixtape view is built from the link, mode, art, title and artist extras.
 * fragmentArgs must be created in onCreate before the first load. onDestroy releases the mixtape
 * fragment's resources, removes the fragment, clears input method references and tears down the
 * view tree.
 */
package com.mad.tihh.mixtapes.musicplayer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.common.BaseActivity2;
import com.mad.tihh.mixtapes.common.ReflectionParam;
import com.mad.tihh.mixtapes.common.ReflectionUtils;
import com.mad.tihh.mixtapes.common.ViewUtils;
import com.mad.tihh.mixtapes.playlists.PlaylistDetailsFragment;

/**
 * Shows the details of either a mixtape or a playlist, each in its own Fragment.
 */
public class DetailsActivity extends BaseActivity2 {
 
	/**
	 * The fragment last shown. onDestroy reads it to release and remove it.
	 */
	private Fragment currentFragment;
	/**
	 * One Bundle created in onCreate and shared by both show methods for every load, so keys put
	 * in by an earlier load remain in it.
	 */
	private Bundle fragmentArgs;
	private String mode;
	private String mixtapeLink;
	private String albumTitle;
	private String albumArtist;
	private String albumArt;
	/**
	 * Kept across loads: when a later intent has no extras, the previous value is still here.
	 */
	private String playlistName;
	private Bundle intentExtras;
	

    @Override
    // back button will pop the backstack first
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// If onBackPressed throws, the method falls through and returns false, leaving the key
    	// unhandled.
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		try {
    			super.onBackPressed();
    			return true;	
    		} catch(Exception e) {}
    		}
    	return false;
    }
    
    @Override
    protected void applyTransition() {
    	// Applied from onCreate, so the slide animation plays when the activity opens.
    	overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

	@Override
    public void onResume() {
    	super.onResume();
	}
	
	@Override
    public void onPause() {
    	super.onPause();
        super.onPause();
	}
	
	@Override
    public void onDestroy() {
		super.onDestroy();
        // Runs before the fragment is removed, while the fragment reference is still set.
        if (currentFragment instanceof MixtapeDetailsFragment) {
            ((MixtapeDetailsFragment)currentFragment).releaseResources();
        }
        try {
			if (currentFragment != null) {
			    // commitAllowingStateLoss is used because state has already been saved by now, and
			    // commit() would throw IllegalStateException after onSaveInstanceState.
			    getSupportFragmentManager().beginTransaction().remove(currentFragment).commitAllowingStateLoss();
			    currentFragment = null;
			}
		} catch (Exception e) { }
        fixInputMethodLeak();
        try{
			// Any failure here, such as a missing content view, is ignored so that destruction
			// still completes.
			ViewGroup contentRoot = (ViewGroup) findViewById(android.R.id.content);
			ViewUtils.cleanUpViews((View) contentRoot);
			ViewUtils.releaseViews((View) contentRoot);
			contentRoot.removeAllViews();
		}
		catch(Exception e){}
	}

    // clears the input method manager's references to this window through reflection
    private void fixInputMethodLeak() {
        Object imm = getSystemService(Context.INPUT_METHOD_SERVICE);
        ReflectionUtils.invokeMethod(
                imm,
                "windowDismissed",
                new ReflectionParam(
                        getWindow().getDecorView().getWindowToken(),
                                IBinder.class));
        // The null argument is paired with View.class, because a null value has no runtime class
        // to identify the parameter type.
        ReflectionUtils.invokeMethod(imm, "startGettingWindowFocus", new ReflectionParam(null, View.class));
    }
    
    @Override
	public void onNewIntent(Intent intent) {
    	// Stored first because loadIntentContent reads getIntent(), which would otherwise still
    	// return the intent that started the activity.
    	setIntent(intent);
		intentExtras = getIntent().getExtras();
        loadIntentContent();
    }
    
    private void loadIntentContent() {
    	intentExtras = getIntent().getExtras();
	    if(intentExtras != null ) {
	    	playlistName = intentExtras.getString("playlist");
	    }
	    // A "playlist" of "Road Trip" shows playlist details; an empty or absent value shows
	    // mixtape details.
	    if(playlistName != null) {
	    	if(!TextUtils.isEmpty(playlistName)) {
	    		showPlaylistDetails();
	    	} else {
	    		showMixtapeDetails();
	    	}
	    } else {
	    	showMixtapeDetails();
	    }
	}
	
	private void showMixtapeDetails() {
		// load in the basic album information from the extras
		if(intentExtras != null) {
			mode = intentExtras.getString("mode");
			mixtapeLink = intentExtras.getString("link");
			albumArt = intentExtras.getString("album_art");
			albumTitle = intentExtras.getString("album_title");
			albumArtist = intentExtras.getString("album_artist");

			currentFragment = new MixtapeDetailsFragment();
			// The intent keys are renamed for the fragment: link becomes url, album_art becomes
			// image and album_title becomes title, while mode and album_artist keep their names.
			fragmentArgs.putString("url", mixtapeLink);
			fragmentArgs.putString("mode", mode);
			// pass the album information on to the details fragment
			fragmentArgs.putString("image", albumArt);
			fragmentArgs.putString("title", albumTitle);
			fragmentArgs.putString("album_artist", albumArtist);
			currentFragment.setArguments(fragmentArgs);
			try {
				// Replacing the content view swaps out whichever details fragment a previous
				// intent showed; a failed commit is ignored.
				getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).replace(android.R.id.content, currentFragment, "mixtape_details_fragment").commit();
			} catch (Exception e) { }
		}

			
	}
	

	private void showPlaylistDetails() {
		currentFragment = new PlaylistDetailsFragment();
		fragmentArgs.putString("playlist", playlistName);
		// The mode is fixed to "playlist" here rather than taken from the extras.
		fragmentArgs.putString("mode", "playlist");
		currentFragment.setArguments(fragmentArgs);
		try {
			getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).replace(android.R.id.content, currentFragment, "playlist_details_fragment").commit();
		} catch (Exception e) { }
	}
	 
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {		
		super.onSaveInstanceState(savedInstanceState);
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Must exist before loadIntentContent runs, here and in every later onNewIntent call.
		fragmentArgs= new Bundle();
		applyTransition();
		setUpActivity();
		loadIntentContent();
	}
	

	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {
	            case android.R.id.home:
	                try {
	                    // If onBackPressed throws, the case falls through to default and then to
	                    // super.onOptionsItemSelected.
	                    super.onBackPressed();
	                    return true;    
	                } catch(Exception e) { } 
	            default: 
	            	break;
	        }

	        return super.onOptionsItemSelected(item);
	    }
    
    
}
