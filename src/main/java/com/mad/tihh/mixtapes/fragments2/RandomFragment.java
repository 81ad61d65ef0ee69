package com.mad.tihh.mixtapes.fragments2;

import android.os.Bundle;

import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.adapter.BlankTitleOnePagerAdapter;

public final class RandomFragment extends BaseViewPagerFragment {
    public RandomFragment() {
        super();
    }

    @Override
    public final void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        this.setupViewPager(new BlankTitleOnePagerAdapter(this.i(), this.h().getStringArray(R.array.titles_random)), 1);
    }
}
