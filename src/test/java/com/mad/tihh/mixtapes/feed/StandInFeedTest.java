package com.mad.tihh.mixtapes.feed;

import android.content.Context;

import com.mad.tihh.mixtapes.App;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import stubs.sites.StandInSites;

/** Feeds read from the stand-in sites, each test starting with an empty disk cache. */
public abstract class StandInFeedTest {
    protected Context context;

    @BeforeClass
    public static void startSites() throws Exception {
        StandInSites.start();
    }

    @Before
    public void clearCache() {
        context = RuntimeEnvironment.getApplication();
        App.clearDiskCache();
    }
}
