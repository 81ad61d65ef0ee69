package com.mad.tihh.mixtapes.fragments2;

import android.os.Bundle;

import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.adapter.UpperTitleTwoPagerAdapter;

public final class ClassicsFragment extends BaseViewPagerFragment {
    public ClassicsFragment() {
        super();
    }

    @Override
    public final void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        this.setupViewPager(new UpperTitleTwoPagerAdapter(this.i(), this.h().getStringArray(R.array.titles_mixtape_classics)), 2);
    }
}
