package com.mad.tihh.mixtapes.services;

/**
 * Puts the service in the foreground with the current notification. Posted by showNotification.
 */
final class AudioService$4
    implements Runnable
{

    AudioService$4(AudioService audioservice)
    {
        service = audioservice;
    }

    @Override
    public final void run()
    {
        service.startForeground(service.notificationId, service.notification);
    }

    private final AudioService service;
}
