/*
 * Shows favourite mixtapes in the shared pager screen, with the header chosen by the base class.
 */
package com.mad.tihh.mixtapes.fragments2;

import android.os.Bundle;

import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.adapter.BlankTitleSinglePagerAdapter;

public final class FavouriteMixtapesFragment extends BaseViewPagerFragment {
    public FavouriteMixtapesFragment() {
        super();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called after onCreateView has set viewPager. The titles_favourite_mixtapes array feeds
        // the adapter, and 1 is the off-screen page limit.
        this.setupViewPager(new BlankTitleSinglePagerAdapter(this.getChildFragmentManager(), this.getResources().getStringArray(R.array.titles_favourite_mixtapes)), 1);
    }
}
