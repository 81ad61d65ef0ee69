/*
 * Shows the mixtape charts section in the shared pager screen, with the header chosen by the base
 * class.
 */
package com.mad.tihh.mixtapes.fragments2;

import android.os.Bundle;

import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.adapter.UpperTitleDualPagerAdapter;

public final class MixtapeChartsFragment extends BaseViewPagerFragment {
    public MixtapeChartsFragment() {
        super();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called after onCreateView has set viewPager. The titles_mixtape_charts array feeds the
        // adapter, and 2 is the off-screen page limit.
        this.setupViewPager(new UpperTitleDualPagerAdapter(this.getChildFragmentManager(), this.getResources().getStringArray(R.array.titles_mixtape_charts)), 2);
    }
}
