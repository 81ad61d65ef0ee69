/*
 * Hosts a single child view, centered, and passes the ad listener, unit id and size to and from
 * the lv held in field a. onMeasure sizes the view from the first child when that child is
 * visible. Otherwise it uses the ad size converted for the current context. onLayout then centers
 * that child within the bounds the parent assigned. Only child index 0 is ever measured or laid
 * out.
 */
package com.google.android.gms.ads.d;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.f;
import com.google.android.gms.internal.abo;
import com.google.android.gms.internal.lv;
import com.google.android.gms.internal.vx;

@vx
public final class b_2 extends ViewGroup {
    private lv a;

    public final com.google.android.gms.ads.a_2 getAdListener() {
        return this.a.e;
    }

    public final String getAdUnitId() {
        return this.a.n;
    }

    public final f getAdSize() {
        return this.a.a();
    }

    /**
     * Reuses right and bottom as the child's left and top offsets. Example: a view 320 wide with a
     * child 300 wide gives (320 - 300) / 2 = 10, so the child spans 10 to 310.
     */
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View childAt = getChildAt(0);
        // Visibility 8 is View.GONE, and a gone child is not positioned.
        if (childAt != null && childAt.getVisibility() != 8) {
            int measuredWidth = childAt.getMeasuredWidth();
            int measuredHeight = childAt.getMeasuredHeight();
            // center the child inside this view
            right = ((right - left) - measuredWidth) / 2;
            bottom = ((bottom - top) - measuredHeight) / 2;
            childAt.layout(right, bottom, measuredWidth + right, measuredHeight + bottom);
        }
    }

    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        int maxWidth;
        View childAt = getChildAt(0);
        // With no visible child to measure, the size falls back to the ad size.
        if (childAt == null || childAt.getVisibility() == 8) {
            f adSize;
            // A NullPointerException from getAdSize is logged and treated as no size. The view
            // then wants 0 by 0 before the minimums apply.
            try {
                adSize = getAdSize();
            } catch (NullPointerException e) {
                abo.b("Unable to retrieve ad size.", e);
                adSize = null;
            }
            if (adSize != null) {
                Context context = getContext();
                width = adSize.b(context);
                height = adSize.a(context);
            } else {
                height = 0;
                width = 0;
            }
        } else {
            measureChild(childAt, widthMeasureSpec, heightMeasureSpec);
            width = childAt.getMeasuredWidth();
            height = childAt.getMeasuredHeight();
        }
        // The suggested minimums can only raise the size. resolveSize then fits it to the parent's
        // spec: an AT_MOST spec of 200 with a wanted width of 320 yields 200.
        maxWidth = Math.max(width, getSuggestedMinimumWidth());
        height = Math.max(height, getSuggestedMinimumHeight());
        setMeasuredDimension(View.resolveSize(maxWidth, widthMeasureSpec), View.resolveSize(height, heightMeasureSpec));
    }

    public final void setAdListener(com.google.android.gms.ads.a_2 listener) {
        this.a.a(listener);
    }

    public final void setAdSize(f adSize) {
        this.a.a(adSize);
    }

    public final void setAdUnitId(String adUnitId) {
        this.a.a(adUnitId);
    }

    protected b_2() {
        super(null);
    }
}
