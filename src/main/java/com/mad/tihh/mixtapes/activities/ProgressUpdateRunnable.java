/*
 * Applies one progress tick in milliseconds posted by the service listener: it moves the
 * activity's progressBar to the value, directly or through an animator, then updates the expanded
 * player's elapsed text or the collapsed loading ring depending on playerHidden. In both branches,
 * until pollTicks reaches 3 a tick only increments it instead of calling advanceProgressAnimation.
 */
package com.mad.tihh.mixtapes.activities;

import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.ObjectAnimator;
import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.utils.ErrorLogger;
import com.mad.tihh.mixtapes.utils.InterpolatorHolder;

final class ProgressUpdateRunnable implements Runnable {
    final PlaybackServiceListener listener;
    final int progress;

    ProgressUpdateRunnable(PlaybackServiceListener listener, int progress) {
        this.listener = listener;
        this.progress = progress;
    }

    @Override
    public final void run() {
        if (listener.activity.progressBar != null) {
            // A tick of 0 or less leaves the bar untouched but still reaches the panel updates
            // below.
            if (progress > 0) {
                // Stop existing animator
                if (listener.activity.progressAnimator != null) {
                    try {
                        // Cancelling first keeps two animators from driving the bar at once; a
                        // failure to cancel is ignored.
                        listener.activity.progressAnimator.cancel();
                    } catch (Exception e) {
                    }
                }

                // Set the progress directly when flagged, otherwise animate to it
                if (listener.activity.skipProgressAnimation) {
                    listener.activity.progressBar.setProgress(progress);
                    // skipProgressAnimation is one-shot: it is reset here, so only the next tick
                    // jumps and later ones animate again.
                    listener.activity.skipProgressAnimation = false;
                } else {
                    try {
                        // With a single target value the animator starts from the bar's current
                        // progress; it runs 1000 ms on low-RAM devices and 3000 ms elsewhere.
                        listener.activity.progressAnimator = ObjectAnimator.ofInt(listener.activity.progressBar, "progress", new int[]{progress});
                        listener.activity.progressAnimator.setDuration(App.isLowRamDevice() ? 1000L : 3000L);
                        ObjectAnimator progressAnimator = listener.activity.progressAnimator;
                        // A single LinearInterpolator is created lazily and shared through
                        // InterpolatorHolder.
                        if (InterpolatorHolder.linearInterpolator == null) {
                            InterpolatorHolder.linearInterpolator = new LinearInterpolator();
                        }
                        progressAnimator.setInterpolator(InterpolatorHolder.linearInterpolator);
                        listener.activity.progressAnimator.start();
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            }

            // Update UI based on panel state
            if (listener.activity.playerHidden) {
                // Expanded: with pollTicks at 3 or more the loading animation advances. Otherwise
                // pollTicks counts up here too (it counted the unread loadingTicks, so a panel opened
                // early kept the ring at 0).
                if (((PlayerBaseActivity) listener.activity).pollTicks >= 3) {
                    PlayerBaseActivity.advanceProgressAnimation(listener.activity);
                } else {
                    ((PlayerBaseActivity) listener.activity).pollTicks++;
                }

                // The elapsed text is updated only in the expanded branch, formatted by the
                // activity's formatTime.
                String formatedElapsedTime = listener.activity.formatTime(progress);
                listener.activity.elapsedText.setText(formatedElapsedTime);
            } else if (!listener.activity.playerHidden) {
                if (((PlayerBaseActivity) listener.activity).pollTicks >= 3) {
                    if (listener.activity.loadingProgress != null && progress > 0) {
                        // The ring gets the fraction of elapsed whole seconds, for example 30 of
                        // 120 gives 0.25; the float cast avoids integer division, which would give
                        // 0.
                        listener.activity.loadingProgress.setProgress(
                                (float) listener.activity.currentSeconds / listener.activity.totalSeconds);
                    }

                    PlayerBaseActivity.advanceProgressAnimation(listener.activity);
                } else {
                    ((PlayerBaseActivity) listener.activity).pollTicks++;
                }
            }
        }
    }
}
