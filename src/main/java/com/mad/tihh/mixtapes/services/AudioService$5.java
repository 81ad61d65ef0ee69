package com.mad.tihh.mixtapes.services;

/**
 * Posted by refreshNotification so view changes run on the main thread.
 */
final class AudioService$5
    implements Runnable
{

    AudioService$5(AudioService audioservice)
    {
        service = audioservice;
    }

    @Override
    public final void run()
    {
        service.updateNotificationViews();
    }

    private final AudioService service;
}
