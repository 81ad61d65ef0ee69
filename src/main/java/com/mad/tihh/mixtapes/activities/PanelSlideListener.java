/*
 * Keeps the activity's views in step with the sliding-up panel: while dragging it cross-fades the
 * mini controls against the panel, on collapse it hides the player panel and content and resets
 * the queue, and on expand it fades the panel in and disables the mini controls. It writes the
 * shared panelHidden and playerHidden flags that ProgressShowRunnable and ProgressUpdateRunnable
 * read.
 */
package com.mad.tihh.mixtapes.activities;

import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.ViewCompat;
import android.view.View;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

// Handle sliding panel state changes
final class PanelSlideListener implements SlidingUpPanelLayout.PanelSlideListener {
    final PlayerBaseActivity activity;

    PanelSlideListener(PlayerBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPanelSlide(View panel, float v) {
        // v is the slide offset, 0 collapsed to 1 expanded, so mini-control alpha runs from 0.5 at
        // v = 0 to 0 at v = 0.5 and below zero after, while the panel's alpha follows v.
        activity.miniControlsFlipper.setAlpha(1.0f - v - 0.5f);
        activity.slidingPanel.setAlpha(v);

        if (activity.miniControlsFlipper.getAlpha() <= 0f) {
            // The visibility checks let panelHidden change only when the mini controls actually
            // switch between gone and visible.
            if (activity.miniControlsFlipper.getVisibility() != View.GONE) {
                activity.miniControlsFlipper.setVisibility(View.GONE);
                activity.panelHidden = true;
            }
        } else {
            if (activity.contentView != null &&
                    activity.contentView.getVisibility() != View.VISIBLE) {
                activity.contentView.setVisibility(View.VISIBLE);
            }

            if (activity.miniControlsFlipper.getVisibility() != View.VISIBLE) {
                activity.miniControlsFlipper.setVisibility(View.VISIBLE);
                activity.panelHidden = false;
            }
        }
    }

    @Override
    public final void onPanelCollapsed(View panel) {
        if (activity.slidingPanel != null) {
            activity.slidingPanel.setTouchEnabled(true);
        }
        activity.refreshUi();
        activity.slidingPanel.setVisibility(View.INVISIBLE);
        activity.playerHidden = false;
        activity.updatePanelAlpha();
        // Leaving the panel invisible at alpha 0 lets onPanelExpanded see INVISIBLE and run the
        // fade-in next time.
        ViewCompat.setAlpha(activity.slidingPanel, 0.0f);
        if (activity.contentView != null) {
            activity.contentView.setVisibility(View.GONE);
        }
        activity.miniControlsFlipper.setEnabled(true);

        if (activity.slidingPanel != null) {
            activity.slidingPanel.setTouchEnabled(true);
        }

        // An open bottom sheet is closed and the queue adapter emptied, so a collapsed player
        // keeps no expanded state.
        if (activity.bottomSheet != null &&
                activity.bottomSheet.getState() ==
                        BottomSheetBehavior.STATE_EXPANDED) {
            activity.bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        if (activity.queueAdapter != null) {
            activity.queueAdapter.clear();
        }

        activity.refreshUi();
    }

    @Override
    public final void onPanelExpanded(View panel) {
        try {
            if (activity.slidingPanel.getVisibility() == View.INVISIBLE) {
                activity.slidingPanel.startAnimation(activity.fadeInAnimation);
            }
        } catch (Exception e) {
            // If starting the fade-in throws, the panel is made visible directly so the expanded
            // player still shows.
            activity.slidingPanel.setVisibility(View.VISIBLE);
        }
        // playerHidden is true while expanded; ProgressUpdateRunnable uses it to choose the
        // elapsed-text update.
        activity.playerHidden = true;
        activity.updatePanelAlpha();
        activity.miniControlsFlipper.setEnabled(false);
        activity.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        activity.refreshUi();
    }

    @Override
    public final void onPanelAnchored(View panel) {
    }

    @Override
    public final void onPanelHidden(View panel) {
    }
}
