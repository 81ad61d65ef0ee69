/*
 * Receives media-button intents for the session built in AudioService.onCreate and turns key
 * presses into service calls. Those calls arrive on the main thread, so play, pause, next and
 * previous post their work to the player thread.
 */
package com.mad.tihh.mixtapes.services;

import android.content.Intent;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

/**
 * Media-button callback for the session, acting on key-down only: 127 pauses, 126 plays, 87 goes
 * to the next track, 88 to the previous one, 85 and 79 toggle play/pause and 86 stops.
 */
final class MediaSessionCallback extends MediaSessionCompat.Callback
{

    MediaSessionCallback(AudioService audioservice)
    {
        super();
        this.service = audioservice;
    }

    @Override
    public final boolean onMediaButtonEvent(Intent intent)
    {
        // Intents without a key event, and key-up events, do nothing but are still reported as
        // handled.
        KeyEvent keyevent = (KeyEvent)intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
        if(keyevent != null && keyevent.getAction() == KeyEvent.ACTION_DOWN)
        {
            if(keyevent.getKeyCode() == 127)
                service.pause();
            else
            if(keyevent.getKeyCode() == 126)
                service.play();
            else
            if(keyevent.getKeyCode() == 87)
                service.next();
            else
            if(keyevent.getKeyCode() == 88)
                service.previous();
            else
            if(keyevent.getKeyCode() == 85 || keyevent.getKeyCode() == 79)
            {
                // Same toggle rule as the broadcast toggle: pause only when playing and not
                // flagged paused, otherwise play.
                if(service.isPlaying() && !service.isPaused)
                    service.pause();
                else
                    service.play();
            }
            else
            if(keyevent.getKeyCode() == 86)
                service.stopAndExit();
        }
        return true;
    }

    final AudioService service;
}
