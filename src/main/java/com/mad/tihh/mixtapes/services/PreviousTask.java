/*
 * Runs the previous-track logic; previous posts it to the player thread when called from the main
 * thread.
 */
package com.mad.tihh.mixtapes.services;

final class PreviousTask
    implements Runnable
{

    PreviousTask(AudioService audioservice)
    {
        service = audioservice;
    }

    @Override
    public final void run()
    {
        service.previousInternal();
    }

    private final AudioService service;
}
