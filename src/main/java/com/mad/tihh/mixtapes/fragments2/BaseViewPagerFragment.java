/*
 * Hosts a MaterialViewPager screen. onCreate reads an optional "album_art" argument, onCreateView
 * inflates the layout and finds the pager, and subclasses call setupViewPager from
 * onActivityCreated to attach an adapter and choose a header image. The pager field is shared
 * state, so setupViewPager, loadImageUrl and loadImageFile only take effect between onCreateView
 * and teardown. On onDestroyView and onDestroy, releaseViews unregisters from the library helper,
 * walks the view tree to drop drawable callbacks, listeners, flipping and text, then empties the
 * root and nulls the view fields. The lifecycle overrides are final, so subclasses only add
 * onActivityCreated.
 */
package com.mad.tihh.mixtapes.fragments2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.florent37.materialviewpager.MaterialViewPager;
import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.widget.SafeViewFlipper;

import java.io.File;
import java.lang.ref.WeakReference;

public class BaseViewPagerFragment extends Fragment {
    /**
     * Kept only from onCreate until teardown; the header source is copied out of it into
     * albumArtUrl.
     */
    private Bundle fragmentArguments;
    protected View rootView;
    /**
     * Header source: a string starting with "http" is loaded as a URL, any other non-empty string
     * as a local file path, and null or empty selects a bundled drawable. releaseViews does not
     * clear it, so a view rebuilt after onDestroyView reuses the same header.
     */
    private String albumArtUrl;
    /**
     * Set in onCreateView and nulled in releaseViews. setupViewPager dereferences it before any
     * null check, so it must run after onCreateView.
     */
    protected MaterialViewPager viewPager;

    public BaseViewPagerFragment() {
        super();
    }

    /**
     * releaseViews also runs from onDestroyView. On this second call rootView is already null, so
     * only the helper unregister and the field clearing repeat.
     */
    @Override
    public final void onDestroy() {
        this.releaseViews();
        super.onDestroy();
    }

    /**
     * Being final, this and onPause cannot be overridden by subclasses; both only delegate.
     */
    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onDestroyView() {
        this.releaseViews();
        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    /**
     * Each step has its own try, so a failure in the helper unregister does not stop the view
     * cleanup. The fields are nulled whatever happened above.
     */
    private void releaseViews() {
        try {
            // The helper is given only a weak reference to the current activity, and any exception
            // from it is ignored.
            com.github.florent37.materialviewpager.MaterialViewPagerHelper.unregister(new WeakReference<Context>(this.getActivity()));
        }
        catch(Exception ignored) {
        }

        try {
            if(this.rootView != null) {
                // Drawables and listeners are released first, while the children are still
                // reachable from rootView, and only then are the children removed.
                this.releaseViewTree(this.rootView);
                this.clearTextViews(this.rootView);
                if(this.rootView instanceof ViewGroup) {
                    ((ViewGroup)this.rootView).removeAllViews();
                }
            }
        }
        catch(Exception ignored) {
        }

        this.fragmentArguments = null;
        this.viewPager = null;
        this.rootView = null;
    }

    @Override
    public final void onCreate(Bundle argBundle) {
        super.onCreate(argBundle);
        // getArguments returns null when the fragment was created without a Bundle. albumArtUrl
        // then stays null and the default header drawable is used.
        this.fragmentArguments = this.getArguments();
        if(this.fragmentArguments != null) {
            this.albumArtUrl = this.fragmentArguments.getString("album_art");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base Fragment's result is discarded; the inflated layout is returned instead.
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        this.rootView = inflater.inflate(R.layout.fragment_material_view_pager, container, false);
        this.viewPager = (MaterialViewPager) this.rootView.findViewById(R.id.material_viewpager);
        return this.rootView;
    }

    /**
     * Attaches the adapter and title strip, then chooses the header image. The int argument
     * becomes the off-screen page limit, and each subclass passes 1 or 2. The pager always starts
     * on page 0.
     */
    protected final void setupViewPager(FragmentStatePagerAdapter adapter, int currentItem) {
        this.viewPager.setColor(this.getResources().getColor(R.color.brand_color_solid), 240);
        this.viewPager.getViewPager().setAdapter(adapter);
        this.viewPager.getViewPager().setOffscreenPageLimit(currentItem);
        this.viewPager.getViewPager().setCurrentItem(0);
        // Bound after setAdapter, so the strip is linked to a pager that already has its adapter.
        this.viewPager.getPagerTitleStrip().setViewPager(this.viewPager.getViewPager());
        if(this.viewPager != null) {
            // Example: a value starting with "http" (including "https") goes to the URL loader,
            // "/storage/x.jpg" goes through File, and null or "" falls back to the bundled
            // drawable.
            if(!TextUtils.isEmpty(this.albumArtUrl)) {
                if(this.albumArtUrl.startsWith("http")) {
                    try {
                        this.viewPager.setImageUrl(this.albumArtUrl, 250);
                    }
                    catch(Exception ex_blankHeader) {
                    }
                }
                else {
                    try {
                        this.viewPager.setImageUrl(new File(this.albumArtUrl));
                    }
                    catch(Exception ex_blankHeader) {
                    }
                }
            }
            else {
                try {
                    // Low-RAM devices get the blank drawable instead of ken_burns2.
                    // OutOfMemoryError needs its own catch because it is an Error, not an
                    // Exception.
                    this.viewPager.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(this.getActivity(), App.isLowRamDevice() ? R.drawable.blank : R.drawable.ken_burns2), 250);
                }
                catch(Exception ex_blankHeader) {
                }
                catch(OutOfMemoryError ex) {
                }
            }
        }
    }

    /**
     * Replaces the header image at any time after setup. After releaseViews, viewPager is null and
     * the resulting NullPointerException is caught, so the call does nothing.
     */
    public final void loadImageUrl(String url) {
        try {
            this.viewPager.setImageUrl(url, 250);
        }
        catch(Exception ex_blankHeader) {
        }
    }

    /**
     * File counterpart of loadImageUrl, with the same handling when the view has already been
     * released.
     */
    public final void loadImageFile(File file) {
        try {
            this.viewPager.setImageUrl(file);
        }
        catch(Exception ex_blankHeader) {
        }
    }

    @SuppressLint(value = {"NewApi"})
    private void releaseViewTree(View argView) {
        try {
            // The background is unhooked for every view, though only the ImageView and ViewGroup
            // branches also remove it.
            releaseDrawable(argView.getBackground());
            if(argView instanceof ImageView) {
                releaseDrawable(((ImageView) argView).getDrawable());
                if(((ImageView)argView).getDrawable() != null) {
                    ((ImageView)argView).getDrawable().setCallback(null);
                }

                ((ImageView)argView).setImageDrawable(null);
                ((ImageView)argView).setImageBitmap(null);
                // setBackground exists only from API 16, so older releases use
                // setBackgroundDrawable.
                if(Build.VERSION.SDK_INT < 16) {
                    argView.setBackgroundDrawable(null);
                }
                else {
                    argView.setBackground(null);
                }
            }
            else {
                if(argView instanceof TextView) {
                    Drawable[] drawables = ((TextView)argView).getCompoundDrawables();
                    int i = 0;
                    while(i < drawables.length) {
                        this.releaseDrawable(drawables[i]);
                        ++i;
                    }

                    ((TextView)argView).setCompoundDrawables(null, null, null, null);
                }
                else if(argView instanceof ViewGroup) {
                    this.releaseDrawable(argView.getBackground());
                    // clearListeners and stopFlippers each walk this group's whole subtree, so
                    // nested groups are visited again when the loop below recurses into them.
                    this.clearListeners(((ViewGroup)argView));
                    this.stopFlippers(((ViewGroup)argView));
                    if(Build.VERSION.SDK_INT < 16) {
                        ((ViewGroup)argView).setBackgroundDrawable(null);
                    }
                    else {
                        ((ViewGroup)argView).setBackground(null);
                    }

                    int i10 = 0;
                    while(i10 < ((ViewGroup)argView).getChildCount()) {
                        this.releaseViewTree(((ViewGroup)argView).getChildAt(i10));
                        ++i10;
                    }

                    return;
                }

            }
        }
        catch(Exception ignored) {
        }
    }

    /**
     * Null is skipped. A LayerDrawable also has each of its layers released, recursing through
     * nested layers.
     */
    private void releaseDrawable(Drawable drawable) {
        if(drawable != null) {
            drawable.setCallback(null);
            if(drawable instanceof LayerDrawable) {
                int i = 0;
                while(i < ((LayerDrawable)drawable).getNumberOfLayers()) {
                    this.releaseDrawable(((LayerDrawable)drawable).getDrawable(i));
                    ++i;
                }
            }

        }
    }

    /**
     * Sets the text of every TextView in the tree to null. A TextView is not a ViewGroup, so the
     * early return ends that branch.
     */
    private void clearTextViews(View argView) {
        try {
            if(argView instanceof TextView) {
                ((TextView)argView).setText(null);
                return;
            }

            if(argView instanceof ViewGroup) {
                for(int i = 0; i < ((ViewGroup)argView).getChildCount(); ++i) {
                    this.clearTextViews(((ViewGroup)argView).getChildAt(i));
                }
            }

        }
        catch(Exception ignored) {
        }
    }

    /**
     * Stops every SafeViewFlipper below this group, including nested ones, and clears the
     * background callbacks of ImageView children. The group passed in is not itself checked.
     */
    private void stopFlippers(ViewGroup viewGroup) {
        try {
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = viewGroup.getChildAt(i);
                if (childAt instanceof ViewGroup) {
                    // A flipper is also a ViewGroup, so it is stopped and then searched for nested
                    // flippers.
                    if (childAt instanceof SafeViewFlipper) {
                        ((SafeViewFlipper) childAt).stopFlipping();
                    }
                    stopFlippers((ViewGroup) childAt);
                } else if (childAt instanceof ImageView) {
                    if (childAt.getBackground() != null) {
                        childAt.getBackground().setCallback(null);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Children are handled depth first, so a nested group's descendants lose their listeners
     * before the group does. Click, item-click, scroll, query, close and seek-bar listeners are
     * cleared by widget type, and the touch listener is cleared on every non-null child.
     */
    private void clearListeners(ViewGroup viewGroup) {
        try {
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = viewGroup.getChildAt(i);
                if (childAt instanceof ViewGroup) {
                    clearListeners((ViewGroup) childAt);
                }
                if (childAt instanceof ImageButton) {
                    childAt.setOnClickListener(null);
                } else if (childAt instanceof ListView) {
                    ((ListView) childAt).setOnItemClickListener(null);
                    ((ListView) childAt).setOnScrollListener(null);
                } else if (childAt instanceof SearchView) {
                    ((SearchView) childAt).setOnQueryTextListener(null);
                    ((SearchView) childAt).setOnCloseListener(null);
                } else if (childAt instanceof SeekBar) {
                    ((SeekBar) childAt).setOnSeekBarChangeListener(null);
                }
                if (childAt instanceof View) {
                    childAt.setOnTouchListener(null);
                }
            }
        } catch (Exception e) {
        }
    }
}
