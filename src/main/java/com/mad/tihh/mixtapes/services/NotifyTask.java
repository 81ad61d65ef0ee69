/*
 * Runs the notification view update; refreshNotification posts it to the main handler when called
 * from another thread.
 */
package com.mad.tihh.mixtapes.services;

final class NotifyTask
    implements Runnable
{

    NotifyTask(AudioService audioservice)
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
