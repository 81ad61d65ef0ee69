package com.mad.tihh.mixtapes.services;

import android.content.Intent;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

/**
 * Media-button callback for the session. Key code 127 pauses. Key codes 126, 87 and 88 all call
 * play().
 */
final class AudioService$1 extends MediaSessionCompat.Callback
{

    AudioService$1(AudioService audioservice)
    {
        super();
        this.service = audioservice;
    }

    @Override
    public final boolean onMediaButtonEvent(Intent intent)
    {
        KeyEvent keyevent = (KeyEvent)intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
        if(keyevent != null)
        {
            if(keyevent.getKeyCode() == 127)
                service.pause();
            else
            if(keyevent.getKeyCode() == 126)
                service.play();
            else
            if(keyevent.getKeyCode() == 87)
                service.play();
            else
            if(keyevent.getKeyCode() == 88)
                service.play();
        }
        // Returns true for every intent, including ones with no key event or another key code.
        return true;
    }

    final AudioService service;
}
