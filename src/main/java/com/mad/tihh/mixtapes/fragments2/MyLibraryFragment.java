/*
 * Shows the user's library in the shared pager screen, picking a page set that depends on the
 * removable SD card state.
 */
package com.mad.tihh.mixtapes.fragments2;

import android.os.Bundle;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.adapter.TabPagerAdapter;

public final class MyLibraryFragment extends BaseViewPagerFragment {
    public MyLibraryFragment() {
        super();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When App.getRemovableSdState() returns true, the sdcard title array and a true flag go
        // to TabPagerAdapter. Otherwise the plain title array and false are used, and both
        // branches use an off-screen limit of 1.
        if(App.getRemovableSdState()) {
            this.setupViewPager(new TabPagerAdapter(this.getChildFragmentManager(), this.getResources().getStringArray(R
                    .array.titles_mixtapes_my_library_sdcard), true), 1);
        }
        else {
            this.setupViewPager(new TabPagerAdapter(this.getChildFragmentManager(), this.getResources().getStringArray(R
                    .array.titles_mixtapes_my_library), false), 1);
        }
    }
}
