/*
 * A linear layout that inflates three bar images and can either animate them or reset them to a
 * static drawable. To animate, it installs an AnimationDrawable background on each bar and starts
 * it. An optional bar color is stored and reapplied as a SRC_IN color filter after each background
 * swap, since setBackgroundResource installs a fresh drawable. On detach, bar references and
 * running animations may be dropped, after which the start and reset calls skip the missing bars.
 * The bar fields stay null until onFinishInflate runs.
 */
package com.mad.tihh.mixtapes.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mad.tihh.mixtapes.R;

public class NowPlayingIndicatorView extends LinearLayout {

    private ViewGroup container;
    private ImageView firstBarView;
    private AnimationDrawable firstBarAnimation;
    private ImageView secondBarView;
    private AnimationDrawable secondBarAnimation;
    private ImageView thirdBarView;
    private AnimationDrawable thirdBarAnimation;
    /**
     * Boxed so that null means no color has been set. Once set, startAnimation and resetBars
     * reapply it.
     */
    private Integer barColor;

    public NowPlayingIndicatorView(final Context context) {
        super(context);
    }

    public NowPlayingIndicatorView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Tints the background each bar holds at this moment. Every bar that is present must already
     * have a background, since getBackground is used without a null check.
     */
    public void setColor(final int color) {
        barColor = color;

        if(firstBarView != null) {
            firstBarView.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        if(secondBarView != null) {
            secondBarView.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        if(thirdBarView != null) {
            thirdBarView.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Each bar gets its own animation resource. Its background is read back and cast, so a
     * resource that is not an AnimationDrawable throws, silently ending the method and skipping
     * the later bars and the color.
     */
    public final void startAnimation() {
        try {

            setVisibility(View.VISIBLE);

            if(firstBarView != null) {
                ImageView now_playing_view = firstBarView;

                now_playing_view.setBackgroundResource(R.drawable.anim_now_playing_light_1);
                firstBarAnimation = (AnimationDrawable) now_playing_view.getBackground();
                if (firstBarAnimation != null && !firstBarAnimation.isRunning()) {
                    firstBarAnimation.start();
                }
            }

            if(secondBarView != null) {
                ImageView now_playing_view = secondBarView;

                now_playing_view.setBackgroundResource(R.drawable.anim_now_playing_light_2);
                secondBarAnimation = (AnimationDrawable) now_playing_view.getBackground();
                if (secondBarAnimation != null && !secondBarAnimation.isRunning()) {
                    secondBarAnimation.start();
                }
            }

            if(thirdBarView != null) {
                ImageView now_playing_view = thirdBarView;

                now_playing_view.setBackgroundResource(R.drawable.anim_now_playing_light_3);
                thirdBarAnimation = (AnimationDrawable) now_playing_view.getBackground();
                if (thirdBarAnimation != null && !thirdBarAnimation.isRunning()) {
                    thirdBarAnimation.start();
                }
            }

            // The color is reapplied because the backgrounds just installed carry no color filter.
            if (barColor != null) {
                setColor(barColor);
            }
        }
        catch(final Exception ignored){}
    }

    /**
     * Puts the same static drawable on all three bars and makes the view visible. The animation
     * fields keep the objects they held before.
     */
    public final void resetBars() {
        try {

            setVisibility(View.VISIBLE);

            if(firstBarView != null) {
                final ImageView now_playing_view = firstBarView;
                now_playing_view.setBackgroundResource(R.drawable.now_playing_indicator_light_0);
            }

            if(secondBarView != null) {
                final ImageView now_playing_view = secondBarView;
                now_playing_view.setBackgroundResource(R.drawable.now_playing_indicator_light_0);
            }

            if(thirdBarView != null) {
                final ImageView now_playing_view = thirdBarView;
                now_playing_view.setBackgroundResource(R.drawable.now_playing_indicator_light_0);
            }

            if (barColor != null) {
                setColor(barColor);
            }
        }
        catch(final Exception ignored){}
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try{

            if(firstBarView != null && firstBarView.getDrawable() != null){
                firstBarView.getDrawable().setCallback(null);
                firstBarView.setImageDrawable(null);
                firstBarView.setImageBitmap(null);
                firstBarView = null;
            }

            if(firstBarAnimation != null && firstBarAnimation.isRunning()){
                firstBarAnimation.stop();
                firstBarAnimation = null;
            }

            if(secondBarView != null && secondBarView.getDrawable() != null){
                secondBarView.getDrawable().setCallback(null);
                secondBarView.setImageDrawable(null);
                secondBarView.setImageBitmap(null);
                secondBarView = null;
            }

            if(secondBarAnimation != null && secondBarAnimation.isRunning()) {
                secondBarAnimation.stop();
                secondBarAnimation = null;
            }

            if(thirdBarView != null && thirdBarView.getDrawable() != null){
                thirdBarView.getDrawable().setCallback(null);
                thirdBarView.setImageDrawable(null);
                thirdBarView.setImageBitmap(null);
                thirdBarView = null;
            }

            if(thirdBarAnimation != null && thirdBarAnimation.isRunning()) {
                thirdBarAnimation.stop();
                thirdBarAnimation = null;
            }
        }
        catch(final Exception ignored){}
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Nothing is caught here, so the inflated layout must contain the container id for the
        // three bar lookups to run.
        container = (ViewGroup) inflate(getContext(), R.layout.view_now_playing_indicator_light, this).findViewById(R.id.now_playing_container_light);
        firstBarView = (ImageView) container.findViewById(R.id.now_playing1);
        secondBarView = (ImageView) container.findViewById(R.id.now_playing2);
        thirdBarView = (ImageView) container.findViewById(R.id.now_playing3);
    }
}
