package com.mad.tihh.mixtapes.services;

/**
 * Posted by pause() so pauseInternal runs on the player thread.
 */
final class AudioService$7
    implements Runnable
{

    AudioService$7(AudioService audioservice)
    {
        service = audioservice;
    }

    @Override
    public final void run()
    {
        service.pauseInternal();
    }

    private final AudioService service;
}
