/*
 * Runs the start logic; play posts it to the player thread when called from the main thread.
 */
package com.mad.tihh.mixtapes.services;

final class ResumeTask
    implements Runnable
{

    ResumeTask(AudioService audioservice)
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
