/*
 * Runs the service's next-track logic; next posts it to the player thread when called from the
 * main thread.
 */
package com.mad.tihh.mixtapes.services;

final class NextTask
    implements Runnable
{

    NextTask(AudioService audioservice)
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
