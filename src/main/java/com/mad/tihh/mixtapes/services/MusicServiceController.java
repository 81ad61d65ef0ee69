package com.mad.tihh.mixtapes.services;

/**
 * Reaches the audio service running in this process through the binder PlaybackController holds.
 */
public final class MusicServiceController {

    private MusicServiceController() {}

    /**
     * Loads the current cover again so the service sets it as the wallpaper, even when it is the
     * album it used last. Does nothing while no client is bound to a running service.
     */
    public static void applyWallpaper() {
        if (PlaybackController.service instanceof ServicePlayerControl) {
            AudioService service = ((ServicePlayerControl) PlaybackController.service).serviceRef.get();
            if (service != null && service.handler != null) {
                service.lastWallpaperAlbum = "firstPlay";
                service.handler.sendEmptyMessage(0);
            }
        }
    }
}
