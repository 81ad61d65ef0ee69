/*
 * Supplies download fragments to a ViewPager, one page per tab title, and
 * FragmentStatePagerAdapter creates them on demand. With hasExtraTab set, page 1 is
 * RecentDownloadsFragment and every other page is DownloadsFragment2. Without it, every page is
 * DownloadsFragment2. Page titles are always empty strings.
 */
package com.mad.tihh.mixtapes.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.mad.tihh.mixtapes.fragments.DownloadsFragment2;
import com.mad.tihh.mixtapes.fragments.RecentDownloadsFragment;

public final class TabPagerAdapter extends FragmentStatePagerAdapter {
  private String[] tabTitles;

  private boolean hasExtraTab = false;

  public TabPagerAdapter(FragmentManager fm, String[] tabTitles, boolean hasExtraTab) {
	super(fm);
	this.tabTitles = tabTitles;
	this.hasExtraTab = hasExtraTab;
  }

  @Override
  public final CharSequence getPageTitle(int position) {
	return "";
  }

  @Override
  public final int getCount() {
	// The page count follows tabTitles only; hasExtraTab does not change it.
	return tabTitles.length;
  }

  @Override
  public final Fragment getItem(int position) {
	if (hasExtraTab) {
	  switch (position) {
		case 0:
		  return new DownloadsFragment2();
		case 1:
		  return new RecentDownloadsFragment();
		default:
		  return new DownloadsFragment2();
	  }
	} else {
	  switch (position) {
		case 0:
		  return new DownloadsFragment2();
		default:
		  return new DownloadsFragment2();
	  }
	}
  }
}
