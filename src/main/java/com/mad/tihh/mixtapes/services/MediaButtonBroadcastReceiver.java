/*
 * Turns headset and hardware media events into the player's action broadcasts. When audio is about
 * to become noisy, for example when headphones are unplugged, it sends the pause action. For a
 * media-button intent it reads the KeyEvent, acts only on key down, and maps previous, next, play,
 * pause, stop and play/pause to the matching broadcast. Volume up, down and mute change the music
 * stream directly through AudioManager instead. The action intents are built once in the
 * constructor and reused for every event this instance handles.
 */
package com.mad.tihh.mixtapes.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

public class MediaButtonBroadcastReceiver extends BroadcastReceiver {

    private Intent nextIntent, previousIntent, playIntent, pauseIntent, stopIntent, stickyToggleIntent;
    private KeyEvent keyEvent;
    private AudioManager audioManager;
    /**
     * Static, so the mute toggle is shared by every instance of this receiver in the process
     * rather than reset with each new instance.
     */
    private static boolean musicMuted;

    public MediaButtonBroadcastReceiver () {
        super();
        playIntent         = new Intent("com.mad.tihh.mixtapes.services.PlayerService.action.PLAY");
        pauseIntent        = new Intent("com.mad.tihh.mixtapes.services.PlayerService.action.PAUSE");
        previousIntent     = new Intent("com.mad.tihh.mixtapes.services.PlayerService.action.PREVIOUS");
        nextIntent         = new Intent("com.mad.tihh.mixtapes.services.PlayerService.action.NEXT");
        stopIntent         = new Intent("com.mad.tihh.mixtapes.services.PlayerService.action.STOP");
        stickyToggleIntent = new Intent("com.mad.tihh.mixtapes.services.PlayerService.action.STICKY_TOGGLE");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context != null && intent != null && intent.getAction() != null) {
            if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                if (pauseIntent != null) {
                    context.sendBroadcast(pauseIntent);
                }
            } else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
                if (intent.getExtras() != null) {
                    // Media-button intents carry their KeyEvent under EXTRA_KEY_EVENT. An intent
                    // without extras or without that event is ignored.
                    keyEvent     = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
                    if (keyEvent != null) {
                        // Each press delivers a down and an up event. Acting only on down keeps
                        // one press from firing twice.
                        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            // Fetched from the application context on each key down, though only
                            // the volume keys use it.
                            audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                            switch (keyEvent.getKeyCode()) {
                                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                                    if (previousIntent != null) {
                                        context.sendBroadcast(previousIntent);
                                    }
                                    break;

                                case KeyEvent.KEYCODE_MEDIA_NEXT:
                                    if (nextIntent != null) {
                                        context.sendBroadcast(nextIntent);
                                    }
                                    break;

                                case KeyEvent.KEYCODE_MEDIA_PLAY:
                                    if (playIntent != null) {
                                        context.sendBroadcast(playIntent);
                                    }
                                    break;

                                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                    if (pauseIntent != null) {
                                        context.sendBroadcast(pauseIntent);
                                    }
                                    break;

                                case KeyEvent.KEYCODE_MEDIA_STOP:
                                    if (stopIntent != null) {
                                        context.sendBroadcast(stopIntent);
                                    }
                                    break;

                                // The combined play/pause key sends the sticky toggle action,
                                // leaving the player to decide which way to switch.
                                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                    if (stickyToggleIntent != null) {
                                        context.sendBroadcast(stickyToggleIntent);
                                    }
                                    break;

                                case KeyEvent.KEYCODE_VOLUME_UP:
                                    // FLAG_SHOW_UI shows the system volume panel while the music
                                    // stream goes up one step. Volume down does the same in the
                                    // other direction.
                                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                                    break;

                                case KeyEvent.KEYCODE_VOLUME_DOWN:
                                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                                    break;

                                case KeyEvent.KEYCODE_VOLUME_MUTE:
                                    // The key toggles: a second press unmutes.
                                    musicMuted = !musicMuted;
                                    // The new state comes from this receiver's own flag, not from
                                    // AudioManager.
                                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, musicMuted);
                                    break;

                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

}
