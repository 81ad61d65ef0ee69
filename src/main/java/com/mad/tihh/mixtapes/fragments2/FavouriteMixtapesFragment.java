package com.mad.tihh.mixtapes.fragments2;

import android.os.Bundle;

import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.adapter.BlankTitleSinglePagerAdapter;

public final class FavouriteMixtapesFragment extends BaseViewPagerFragment {
    public FavouriteMixtapesFragment() {
        super();
    }

    @Override
    public final void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        this.setupViewPager(new BlankTitleSinglePagerAdapter(this.i(), this.h().getStringArray(R.array.titles_favourite_mixtapes)), 1);
    }
}
