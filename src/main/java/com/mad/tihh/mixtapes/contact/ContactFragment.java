/*
 * An empty support Fragment that adds no views or behaviour.
 */
package com.mad.tihh.mixtapes.contact;

import android.support.v4.app.Fragment;

public class ContactFragment extends Fragment {
}
