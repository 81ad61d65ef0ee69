package com.mad.tihh.mixtapes.fragments2;

import android.os.Bundle;

import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.adapter.BlankTitleSoloPagerAdapter;

public final class TrendingFragment extends BaseViewPagerFragment {
    public TrendingFragment() {
        super();
    }

    @Override
    public final void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        this.setupViewPager(new BlankTitleSoloPagerAdapter(this.i(), this.h().getStringArray(R.array.titles_trending_mixtapes)), 1);
    }
}
