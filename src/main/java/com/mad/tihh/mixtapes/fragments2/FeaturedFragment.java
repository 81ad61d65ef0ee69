package com.mad.tihh.mixtapes.fragments2;

import android.os.Bundle;

import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.adapter.UpperTitleDcPagerAdapter;

public final class FeaturedFragment extends BaseViewPagerFragment {
    public FeaturedFragment() {
        super();
    }

    @Override
    public final void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        this.setupViewPager(new UpperTitleDcPagerAdapter(this.i(),
                this.h().getStringArray(R.array.titles_featured)), 2);
    }
}
