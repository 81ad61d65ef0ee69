/*
 * Callback that receives a maximum amplitude, a current amplitude and a player state.
 */
package com.mad.tihh.mixtapes.playback;

public interface ProgressListener {

    void onProgress(int maxAmplitude, int currentAmplitude, int playerState);
}
