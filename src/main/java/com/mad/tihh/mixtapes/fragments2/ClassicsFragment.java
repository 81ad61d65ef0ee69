/*
 * Shows the classics section in the shared pager screen, using the base class's header handling.
 */
package com.mad.tihh.mixtapes.fragments2;

import android.os.Bundle;

import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.adapter.UpperTitleTwoPagerAdapter;

public final class ClassicsFragment extends BaseViewPagerFragment {
    public ClassicsFragment() {
        super();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the base onCreateView, so viewPager exists. Titles come from
        // titles_mixtape_classics, and 2 is the off-screen page limit.
        this.setupViewPager(new UpperTitleTwoPagerAdapter(this.getChildFragmentManager(), this.getResources().getStringArray(R.array.titles_mixtape_classics)), 2);
    }
}
