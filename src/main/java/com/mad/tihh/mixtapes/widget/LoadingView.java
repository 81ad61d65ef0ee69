/*
 * A frame layout that inflates its own progress, message and retry views once XML inflation
 * finishes. Callers then switch it between a progress state, an error card and a search icon by
 * changing child visibility. Every view field stays null until onFinishInflate has run, and each
 * show or hide method checks for null, so calls made before then do nothing. While attached, the
 * progress layout swallows all touches and the retry text sends a refresh broadcast. On detach,
 * listeners are removed and drawables, backgrounds and texts are cleared from the children, with
 * every failure ignored.
 */
package com.mad.tihh.mixtapes.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.smoothprogressbar.SmoothProgressBar;

public class LoadingView extends FrameLayout {

    /**
     * These fields are public so callers can toggle the views directly. Each stays null if its
     * lookup in onFinishInflate failed or never ran.
     */
    public ImageView iconView, searchView;
    FrameLayout container;
    public LinearLayout progressLayout;
    public ProgressBar diceProgress;
    public TextView messageView, retryButton;
    private CardView messageLayout;
    /**
     * Sends a broadcast with the refresh action. Any exception is swallowed, including the
     * NullPointerException from a null container, so a failed tap has no visible effect.
     */
    View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            try {
                container.getContext().sendBroadcast(new Intent("com.mad.tihh.mixtapes.services.PlayerService.action.REFRESH"));
            } catch (Exception ignored) {
            }
        }
    };
    private SmoothProgressBar smoothProgressBar;
    // Consumes every touch so nothing underneath the loading layout reacts
    OnTouchListener touchBlocker = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View view, final MotionEvent motionEvent) {
            return true;
        }
    };

    public LoadingView(final Context context) {
        super(context);
    }

    public LoadingView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Hides both the message card and the search icon. Each view is changed only if it exists and
     * is currently VISIBLE.
     */
    public final void hideSearch() {
        hideMessageLayout();

        if(searchView != null && searchView.getVisibility() == View.VISIBLE) searchView.setVisibility(View.GONE);
    }

    public final void hideProgress() {
        if(diceProgress != null && diceProgress.getVisibility() == View.VISIBLE) diceProgress.setVisibility(View.GONE);
    }

    public final void hideRetry() {
        if(retryButton != null && retryButton.getVisibility() == View.VISIBLE) retryButton.setVisibility(View.GONE);
    }

    public final void hideProgressLayout() {
        if(progressLayout != null && progressLayout.getVisibility() == View.VISIBLE) progressLayout.setVisibility(View.GONE);
    }

    /**
     * Builds the error state: hides the progress layout, search icon and spinner, then shows the
     * card with the error icon, retry text and message. The icon image is set only when the icon
     * was not already visible, so an image shown earlier stays. The message text is always
     * replaced with the empty_list string.
     */
    public final void showError() {

        hideProgressLayout();
        hideSearch();
        hideProgress();
        showMessageLayout();

        if(iconView != null && iconView.getVisibility() != View.VISIBLE) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.drawable.ic_error);
        }

        if(retryButton != null && retryButton.getVisibility() != View.VISIBLE) {
            retryButton.setVisibility(View.VISIBLE);
        }

        if(messageView != null) {
            if (messageView.getVisibility() != View.VISIBLE) {
                messageView.setVisibility(View.VISIBLE);
            }

            setMessageText(messageView.getContext().getString(R.string.empty_list));
        }
    }

    /**
     * Does nothing before inflation or when the message view was not found.
     */
    public void setMessageText(String message) {
        if(messageView != null) {
            messageView.setText(message);
        }
    }

    /**
     * Acts only on a VISIBLE card, so an INVISIBLE card keeps that state.
     */
    public final void hideMessageLayout() {
        if(messageLayout != null && messageLayout.getVisibility() == View.VISIBLE) messageLayout.setVisibility(View.GONE);
    }

    /**
     * Acts only on a GONE card, so an INVISIBLE card stays invisible.
     */
    public final void showMessageLayout() {
        if(messageLayout != null && messageLayout.getVisibility() == View.GONE) messageLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(progressLayout != null) {
           progressLayout.setOnTouchListener(null);
            touchBlocker = null;
        }

        if(retryButton != null) {
            retryButton.setOnClickListener(null);
        }

        // releaseView catches its own exceptions, including the one raised for a field that was
        // never found. Each call here therefore runs even if an earlier one failed.
        releaseView(progressLayout);

        releaseView(smoothProgressBar);

        releaseView(diceProgress);

        releaseView(messageLayout);

        releaseView(iconView);

        releaseView(searchView);

        // clearTextViews sets a TextView's text to null and recurses into groups. Here it is
        // applied only to the two text views.
        clearTextViews(retryButton);

        clearTextViews(messageView);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        try {
            // Inflates view_loadingview into this layout and caches each child. Any exception or
            // OutOfMemoryError silently aborts the remaining lookups and leaves the later fields
            // null.
            container = (FrameLayout) inflate(getContext(), R.layout.view_loadingview, this).findViewById(R.id.loading_container);
            progressLayout = (LinearLayout) container.findViewById(R.id.loading_progress_layout);
            progressLayout.setOnTouchListener(touchBlocker);

            smoothProgressBar = (SmoothProgressBar) container.findViewById(R.id.loading_view_progress);
            diceProgress = (ProgressBar) container.findViewById(R.id.rolling_dice);

            messageLayout = (CardView) container.findViewById(R.id.message_layout);
            iconView = (ImageView) container.findViewById(R.id.icon);

            searchView = (ImageView) container.findViewById(R.id.search);
            searchView.setImageResource(R.drawable.ic_action_search_large);

            messageView = (TextView) container.findViewById(R.id.message);
            retryButton = (TextView) container.findViewById(R.id.retry_button);
            retryButton.setOnClickListener(retryClickListener);
        }
        catch (final Exception | OutOfMemoryError ignored){}
    }

    @SuppressLint("NewApi")
    private void releaseView(View view) {
        try {

            releaseDrawable(view.getBackground());

            if(view instanceof ImageView){
                releaseDrawable(((ImageView) view).getDrawable());

                if(((ImageView) view).getDrawable() != null) {
                    ((ImageView) view).getDrawable().setCallback(null);
                }

                ((ImageView) view).setImageDrawable(null);
                ((ImageView) view).setImageBitmap(null);

                // setBackground exists only from API 16 (Jelly Bean), so older devices use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    view.setBackgroundDrawable(null);
                } else {
                    view.setBackground(null);
                }
            }
            else if(view instanceof TextView){
                final TextView textView = (TextView) view;

                // getCompoundDrawables returns four slots (left, top, right, bottom), and any of
                // them may be null. releaseDrawable ignores the null ones.
                Drawable drawables[] = textView.getCompoundDrawables();
                for(int i=0; i < drawables.length; i++){
                    releaseDrawable(drawables[i]);
                }
                textView.setCompoundDrawables(null, null, null, null);
            }
            else if(view instanceof ViewGroup){
                ViewGroup viewGroup = (ViewGroup)view;

                releaseDrawable(viewGroup.getBackground());

                // Listeners are cleared and flippers stopped across the whole subtree first. The
                // loop below then releases each child's drawables.
                clearListeners((ViewGroup)view);

                releaseGroup((ViewGroup) view);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    viewGroup.setBackgroundDrawable(null);
                } else {
                    viewGroup.setBackground(null);
                }

                for(int i=0; i<viewGroup.getChildCount(); i++){
                    releaseView(viewGroup.getChildAt(i));
                }
            }
        }
        catch(Exception ignored){}
    }

    /**
     * Removes the drawable's callback so it no longer points back at its view. It also recurses
     * into every layer of a LayerDrawable, and null drawables or layers are ignored.
     */
    private void releaseDrawable(Drawable drawable){
        if(drawable != null) {

            drawable.setCallback(null);

            if (drawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) drawable;
                for (int j = 0; j < layerDrawable.getNumberOfLayers(); j++) {
                    releaseDrawable(layerDrawable.getDrawable(j));
                }

            }
        }
    }

    private void clearTextViews(View view)
    {
        try {
           if (view instanceof TextView) {
                ((TextView) view).setText(null);
            } else if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    clearTextViews(viewGroup.getChildAt(i));
                }
            }
        }
        catch(Exception ignored){}
    }

    /**
     * Walks the subtree recursively, stopping any SafeViewFlipper and clearing the background
     * callback of ImageView children. A SafeViewFlipper that is also a ViewGroup is both stopped
     * and descended into.
     */
    private void releaseGroup(final ViewGroup viewGroup){
        try{

            final int childCount = viewGroup.getChildCount();
            for(int i = 0 ; i < childCount; i++){

                final View child = viewGroup.getChildAt(i);

                if(child instanceof SafeViewFlipper) {
                    ((SafeViewFlipper) child).stopFlipping();
                }

                if(child instanceof ViewGroup) {

                    releaseGroup((ViewGroup) child);
                }
                else if(child instanceof ImageView) {

                    if(child.getBackground() != null)
                        child.getBackground().setCallback(null);
                }
            }
        }
        catch(final Exception ignored){}
    }

    /**
     * Recurses depth first, then clears each child's type-specific listeners: click for
     * ImageButton, item click and scroll for ListView, query and close for SearchView, and change
     * for SeekBar.
     */
    private void clearListeners(ViewGroup layout)
    {
        try {
            for (int i = 0, count = layout.getChildCount(); i < count; ++i) {
                View view = layout.getChildAt(i);
                if (view instanceof ViewGroup) {
                    clearListeners((ViewGroup)view);
                }
                if (view instanceof ImageButton) {
                    view.setOnClickListener(null);
                } else if (view instanceof ListView) {
                    ((ListView) view).setOnItemClickListener(null);
                    ((ListView) view).setOnScrollListener(null);

                } else if (view instanceof SearchView) {
                    ((SearchView) view).setOnQueryTextListener(null);
                    ((SearchView) view).setOnCloseListener(null);

                }
                else if(view instanceof SeekBar){
                    ((SeekBar) view).setOnSeekBarChangeListener(null);
                }

                // Every non-null child passes this test, so each child in the subtree loses its
                // touch listener.
                if(view instanceof View){
                    view.setOnTouchListener(null);
                }
            }
        }
        catch(Exception ignored){}
    }
}
