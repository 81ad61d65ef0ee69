package com.mad.tihh.mixtapes.services;

/**
 * Posted by next() so nextInternal and its network lookups run on the player thread.
 */
final class AudioService$9
    implements Runnable
{

    AudioService$9(AudioService audioservice)
    {
        service = audioservice;
    }

    @Override
    public final void run()
    {
        service.nextInternal();
    }

    private final AudioService service;
}
