/*
 * Shows the unreleased section in the shared pager screen, with the header chosen by the base
 * class.
 */
package com.mad.tihh.mixtapes.fragments2;

import android.os.Bundle;

import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.adapter.UpperTitleAltDualPagerAdapter;

public final class UnreleasedFragment extends BaseViewPagerFragment {
    public UnreleasedFragment() {
        super();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called after onCreateView has set viewPager. The titles_unreleased array feeds the
        // adapter, and 2 is the off-screen page limit.
        this.setupViewPager(new UpperTitleAltDualPagerAdapter(this.getChildFragmentManager(), this.getResources().getStringArray(R.array.titles_unreleased)), 2);
    }
}
