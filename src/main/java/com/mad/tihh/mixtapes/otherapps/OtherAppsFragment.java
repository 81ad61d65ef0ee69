/*
 * A support-library Fragment that overrides nothing, so it creates no view.
 */
package com.mad.tihh.mixtapes.otherapps;

import android.support.v4.app.Fragment;

public class OtherAppsFragment extends Fragment {
}
