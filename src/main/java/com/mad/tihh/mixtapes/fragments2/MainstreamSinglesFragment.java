package com.mad.tihh.mixtapes.fragments2;

import android.os.Bundle;

import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.adapter.LibraryPagerAdapter;

public final class MainstreamSinglesFragment extends BaseViewPagerFragment {
    public MainstreamSinglesFragment() {
        super();
    }

    @Override
    public final void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        this.setupViewPager(new LibraryPagerAdapter(this.i(), this.h().getStringArray(R.array.titles_mainstream_singles)), 1);
    }
}
