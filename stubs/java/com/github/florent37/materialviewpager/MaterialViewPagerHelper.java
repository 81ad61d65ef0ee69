// Stand-in for MaterialViewPager's MaterialViewPagerHelper (com.github.florent37.materialviewpager),
// which no registry serves: links the lists of a screen to that screen's MaterialViewPager.
package com.github.florent37.materialviewpager;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class MaterialViewPagerHelper {

    private static final WeakHashMap<Context, MaterialViewPager> pagers = new WeakHashMap<>();

    private MaterialViewPagerHelper() {}

    static void register(Context context, MaterialViewPager pager) {
        pagers.put(context, pager);
    }

    public static void registerRecyclerView(WeakReference<? extends Activity> activity,
            WeakReference<? extends RecyclerView> recyclerView,
            WeakReference<? extends RecyclerView.OnScrollListener> onScrollListener) {
        Activity screen = activity != null ? activity.get() : null;
        RecyclerView list = recyclerView != null ? recyclerView.get() : null;
        MaterialViewPager pager = screen != null ? pagers.get(screen) : null;
        if (pager != null && list != null) {
            pager.followScroll(list, onScrollListener);
        }
    }

    public static void unregister(WeakReference<? extends Context> context) {
        Context key = context != null ? context.get() : null;
        if (key != null) {
            pagers.remove(key);
        }
    }
}
