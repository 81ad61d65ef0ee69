package com.mad.tihh.mixtapes.activities;

import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.bk;
import android.view.View;

// Handle sliding panel state changes
final class PanelSlideListener implements com.sothree.slidinguppanel.c {
    final PlayerBaseActivity activity;

    PanelSlideListener(PlayerBaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Mini-controls alpha is 0.5 - v: v = 0 gives 0.5, v = 0.25 gives 0.25, and from v = 0.5
     * upward it is 0 or negative.
     */
    @Override
    public final void a(float v) {
        activity.miniControls.setAlpha(1.0f - v - 0.5f);
        activity.slidingPanel.setAlpha(v);

        // At zero or below, the mini controls leave the layout and panelHidden goes true. The
        // visibility check limits flag changes to real transitions.
        if (activity.miniControls.getAlpha() <= 0f) {
            if (activity.miniControls.getVisibility() != View.GONE) {
                activity.miniControls.setVisibility(View.GONE);
                activity.panelHidden = true;
            }
        } else {
            // Any positive alpha brings back secondaryView and the mini controls, and clears
            // panelHidden.
            if (activity.secondaryView != null &&
                    activity.secondaryView.getVisibility() != View.VISIBLE) {
                activity.secondaryView.setVisibility(View.VISIBLE);
            }

            if (activity.miniControls.getVisibility() != View.VISIBLE) {
                activity.miniControls.setVisibility(View.VISIBLE);
                activity.panelHidden = false;
            }
        }
    }

    /**
     * Non-expanded handling: panelExpanded goes false, the panel becomes INVISIBLE and the mini
     * controls take clicks again. refreshUi runs first and last so the UI reflects the final
     * flags.
     */
    @Override
    public final void a() {
        if (activity.slidingPanel != null) {
            activity.slidingPanel.a = true;
        }
        activity.refreshUi();
        activity.slidingPanel.setVisibility(View.INVISIBLE);
        activity.panelExpanded = false;
        PlayerBaseActivity.updatePanelVisibility(activity);
        bk.c(activity.slidingPanel, 0.0f);
        if (activity.secondaryView != null) {
            activity.secondaryView.setVisibility(View.GONE);
        }
        activity.miniControls.setEnabled(true);

        if (activity.slidingPanel != null) {
            activity.slidingPanel.a = true;
        }

        // An expanded bottom sheet is collapsed together with the panel.
        if (activity.bottomSheet != null &&
                activity.bottomSheet.d ==
                        BottomSheetBehavior.STATE_EXPANDED) {
            activity.bottomSheet.a(BottomSheetBehavior.STATE_COLLAPSED);
        }

        if (activity.playbackCallback != null) {
            activity.playbackCallback.a();
        }

        activity.refreshUi();
    }

    /**
     * Expanded handling: the mini controls are disabled so they ignore clicks while the full panel
     * is shown.
     */
    @Override
    public final void b() {
        // The fade-in runs only from INVISIBLE. If starting it throws, the panel is made visible
        // directly.
        try {
            if (activity.slidingPanel.getVisibility() == View.INVISIBLE) {
                activity.slidingPanel.startAnimation(activity.fadeInAnimation);
            }
        } catch (Exception e) {
            activity.slidingPanel.setVisibility(View.VISIBLE);
        }
        activity.panelExpanded = true;
        PlayerBaseActivity.updatePanelVisibility(activity);
        activity.miniControls.setEnabled(false);
        activity.slidingPanel.a();
        activity.refreshUi();
    }
}
