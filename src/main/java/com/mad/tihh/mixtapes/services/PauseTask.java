/*
 * Runs the service's pause logic; pause posts it to the player thread when called from the main
 * thread.
 */
package com.mad.tihh.mixtapes.services;

final class PauseTask
    implements Runnable
{

    PauseTask(AudioService audioservice)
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
