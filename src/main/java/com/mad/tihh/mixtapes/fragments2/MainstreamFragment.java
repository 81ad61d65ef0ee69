package com.mad.tihh.mixtapes.fragments2;

import android.os.Bundle;

import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.adapter.BlankTitleQuadAltPagerAdapter;

public final class MainstreamFragment extends BaseViewPagerFragment {
    public MainstreamFragment() {
        super();
    }

    @Override
    public final void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        this.setupViewPager(new BlankTitleQuadAltPagerAdapter(this.i(), this.h().getStringArray(R.array.titles_mainstream_mixtapes)), 1);
    }
}
