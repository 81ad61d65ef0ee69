/*
 * A plain support Fragment with no members of its own.
 */
package com.mad.tihh.mixtapes.viewpager;

import android.support.v4.app.Fragment;

public class SectionFragment extends Fragment {
}
