/*
 * Shows underground mixtapes in the shared pager screen, with the header chosen by the base class.
 */
package com.mad.tihh.mixtapes.fragments2;

import android.os.Bundle;

import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.adapter.BlankTitleQuadPagerAdapter;

public final class UndergroundFragment extends BaseViewPagerFragment {
    public UndergroundFragment() {
        super();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called after onCreateView has set viewPager. The titles_underground_mixtapes array feeds
        // the adapter, and 1 is the off-screen page limit.
        this.setupViewPager(new BlankTitleQuadPagerAdapter(this.getChildFragmentManager(), this.getResources().getStringArray(R.array.titles_underground_mixtapes)), 1);
    }
}
