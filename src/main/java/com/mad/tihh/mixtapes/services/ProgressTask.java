/*
 * Self-rescheduling tick: each run sends message 7 to the player handler and re-posts itself one
 * second later, until onCompletion or a handler flush removes it.
 */
package com.mad.tihh.mixtapes.services;

final class ProgressTask
    implements Runnable
{

    ProgressTask(AudioService audioservice)
    {
        service = audioservice;
    }

    @Override
    public final void run()
    {
        if(service.handler != null)
        {
            service.handler.sendEmptyMessage(7);
            service.handler.removeCallbacks(service.progressTask);
            service.handler.postDelayed(service.progressTask, 1000L);
        }
    }

    private final AudioService service;
}
