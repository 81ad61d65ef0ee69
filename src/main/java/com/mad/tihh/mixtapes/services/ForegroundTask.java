/*
 * Posted to the player thread by showNotification; promotes the service to the foreground with its
 * current notification and id.
 */
package com.mad.tihh.mixtapes.services;

final class ForegroundTask
    implements Runnable
{

    ForegroundTask(AudioService audioservice)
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
