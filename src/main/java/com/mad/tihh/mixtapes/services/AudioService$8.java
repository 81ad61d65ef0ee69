package com.mad.tihh.mixtapes.services;

/**
 * Posted by play() so playInternal runs on the player thread.
 */
final class AudioService$8
    implements Runnable
{

    AudioService$8(AudioService audioservice)
    {
        service = audioservice;
    }

    @Override
    public final void run()
    {
        service.playInternal();
    }

    private final AudioService service;
}
