/*
 * Discards the current player and restarts playback at the index fixed when the task was made,
 * through playIndex. Each teardown step is guarded separately so one failure does not stop the
 * next.
 */
package com.mad.tihh.mixtapes.services;

final class SeekTask
    implements Runnable
{

    SeekTask(AudioService audioservice, int i)
    {
        service = audioservice;
        index = i;
    }

    @Override
    public final void run()
    {
        if(service.mediaPlayer != null)
        {
            if(service.isPlaying())
                try
                {
                    service.stopPlayer();
                }
                catch(Exception exception) { }
            try
            {
                service.mediaPlayer.reset();
            }
            catch(Exception exception1) { }
            try
            {
                service.mediaPlayer = service.createMediaPlayer();
            }
            catch(Exception exception2) { }
        }
        // Without tracks the player is only replaced; the index and playback stay as they were.
        if(service.playlist != null && service.playlist.size() > 0)
        {
            service.resumeFlag = service.resumeFlag;
            service.currentIndex = index;
            service.playIndex(index);
        }
    }

    private final AudioService service;
    private final int index;
}
