/*
 * Shows the player's current song in a DashClock extension, refreshing only when the player sends
 * a broadcast. onCreate creates one ExtensionData and registers a receiver for the player's dash
 * clock action. Each broadcast calls updateNotification, which reads the play state, song, album
 * and artist from the App singleton and publishes them with a click intent. onDestroy unregisters
 * the receiver.
 */
package com.mad.tihh.mixtapes.dashclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;

public class DashClockExtensionService extends DashClockExtension {

    /**
     * The last values published; each broadcast overwrites all three.
     */
    private String songTitle;
    private String subtitle;
    private String status;
    private BroadcastReceiver receiver;
    /**
     * Created once in onCreate and reused for every publish, with each builder call overwriting
     * the previous values.
     */
    ExtensionData extensionData;

    @Override
    public void onCreate() {
        super.onCreate();
        extensionData = new ExtensionData();
        // The broadcast's extras are ignored, so any matching broadcast triggers a full re-read
        // from App.
        receiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                updateNotification();
            }
        };
        // Registered on the application context, so onDestroy must unregister through that same
        // context.
        getApplicationContext().registerReceiver(receiver, new IntentFilter("com.mad.tihh.services.PlayerService.action.DASH_CLOCK"));

    }

    @Override
    protected void onUpdateData(int reason) {}

    final void updateNotification(){
        try{
            if(App.getInstance().isPlaying()){
                status = App.getInstance().getResources().getString(R.string.playing);
            }
            else{
                status = App.getInstance().getResources().getString(R.string.paused);
            }
            songTitle = App.getInstance().getCurrentSongTitle();
            // For album "Night Drive" and artist "Kane" this gives "Night Drive - Kane"; a null
            // part becomes the text "null" through string concatenation.
            subtitle = App.getInstance().getCurrentAlbumTitle() + " - " + App.getInstance().getCurrentArtistName();
            Intent intent = new Intent();
            // The click intent carries only this action and no extras.
            intent.setAction("com.mad.tihh.action.ACTION_OPEN_CURRENT_MIXTAPE");
            if(intent != null && extensionData != null)
                publishUpdate(extensionData
			        .visible(true)
			        .icon(R.drawable.dashclock_icon)
			        .status(status)
			        .expandedTitle(songTitle)
			        .expandedBody(subtitle)
			        .clickIntent(intent));
        }
        catch(Exception e){
            // Any failure while reading App or publishing is printed, and nothing is published for
            // this broadcast.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, for example if onCreate failed before registering it.
            getApplicationContext().unregisterReceiver(receiver);
        }
        catch(Exception e){}
    }  
}
