// Stand-in for MaterialViewPager (com.github.florent37.materialviewpager), which no registry serves:
// a header image under a colour wash, a sliding tab strip and a ViewPager; the header shrinks as a
// registered list scrolls.
package com.github.florent37.materialviewpager;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class MaterialViewPager extends FrameLayout {

    private static final float HEADER_WASH_ALPHA = 0.5f;

    private final FrameLayout header;
    private final ImageView headerImage;
    private final View headerWash;
    private final PagerSlidingTabStrip pagerTitleStrip;
    private final ViewPager viewPager;
    private final int headerHeight;
    private final WeakHashMap<RecyclerView, Boolean> followedLists = new WeakHashMap<>();
    private int color = Color.DKGRAY;

    public MaterialViewPager(Context context) {
        this(context, null);
    }

    public MaterialViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Unlike the library, which reads its viewpager_ layout attributes (such as header height,
     * header alpha, logo and title strip), this stub reads no custom attributes: the header is
     * always 200dp tall, under a wash with a fixed alpha of 0.5.
     */
    public MaterialViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        headerHeight = (int) (200 * density);

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        header = new FrameLayout(context);
        headerImage = new ImageView(context);
        headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        header.addView(headerImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        headerWash = new View(context);
        headerWash.setAlpha(HEADER_WASH_ALPHA);
        header.addView(headerWash, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        column.addView(header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));

        pagerTitleStrip = new PagerSlidingTabStrip(context);
        pagerTitleStrip.setTextColor(Color.WHITE);
        pagerTitleStrip.setIndicatorColor(Color.WHITE);
        column.addView(pagerTitleStrip, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (48 * density)));

        viewPager = new ViewPager(context);
        // Fragment pager adapters add their pages to the pager by its id.
        viewPager.setId(View.generateViewId());
        column.addView(viewPager, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        applyColor(color);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MaterialViewPagerHelper.register(getContext(), this);
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public PagerSlidingTabStrip getPagerTitleStrip() {
        return pagerTitleStrip;
    }

    public void setColor(int color, int fadeDuration) {
        ValueAnimator fade = ValueAnimator.ofObject(new ArgbEvaluator(), this.color, color);
        fade.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyColor((Integer) animation.getAnimatedValue());
            }
        });
        fade.setDuration(fadeDuration);
        fade.start();
    }

    private void applyColor(int color) {
        this.color = color;
        headerWash.setBackgroundColor(color);
        pagerTitleStrip.setBackgroundColor(color);
    }

    public void setImageUrl(String imageUrl, int fadeDuration) {
        fadeIn(Picasso.with(getContext()).load(imageUrl), fadeDuration);
    }

    public void setImageUrl(File imageFile) {
        fadeIn(Picasso.with(getContext()).load(imageFile), 0);
    }

    public void setImageDrawable(Drawable drawable, int fadeDuration) {
        headerImage.setImageDrawable(drawable);
        fadeIn(fadeDuration);
    }

    private void fadeIn(RequestCreator request, final int fadeDuration) {
        request.noFade().into(headerImage, new Callback() {
            @Override
            public void onSuccess() {
                fadeIn(fadeDuration);
            }

            @Override
            public void onError() {
            }
        });
    }

    private void fadeIn(int fadeDuration) {
        headerImage.setAlpha(0f);
        headerImage.animate().alpha(1f).setDuration(fadeDuration).start();
    }

    /**
     * Collapses the header by as much as the list has scrolled, and passes the list's scroll
     * events on to the given listener while it is still reachable.
     */
    void followScroll(RecyclerView list, final WeakReference<? extends RecyclerView.OnScrollListener> listener) {
        if (followedLists.containsKey(list)) {
            return;
        }
        followedLists.put(list, Boolean.TRUE);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                RecyclerView.OnScrollListener forward = listener != null ? listener.get() : null;
                if (forward != null) {
                    forward.onScrollStateChanged(recyclerView, newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                ViewGroup.LayoutParams params = header.getLayoutParams();
                int height = Math.max(0, headerHeight - recyclerView.computeVerticalScrollOffset());
                if (params.height != height) {
                    params.height = height;
                    header.setLayoutParams(params);
                }
                RecyclerView.OnScrollListener forward = listener != null ? listener.get() : null;
                if (forward != null) {
                    forward.onScrolled(recyclerView, dx, dy);
                }
            }
        });
    }
}
