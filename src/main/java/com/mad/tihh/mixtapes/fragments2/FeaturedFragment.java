/*
 * Shows the featured section in the shared pager screen, with the header chosen by the base class.
 */
package com.mad.tihh.mixtapes.fragments2;

import android.os.Bundle;

import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.adapter.UpperTitleGridChartPagerAdapter;

public final class FeaturedFragment extends BaseViewPagerFragment {
    public FeaturedFragment() {
        super();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called after onCreateView has set viewPager. The titles_featured array feeds the
        // grid-chart adapter, and 2 is the off-screen page limit.
        this.setupViewPager(new UpperTitleGridChartPagerAdapter(this.getChildFragmentManager(),
                this.getResources().getStringArray(R.array.titles_featured)), 2);
    }
}
