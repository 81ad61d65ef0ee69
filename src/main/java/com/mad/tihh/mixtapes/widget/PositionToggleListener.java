/*
 * Callback reporting that the item at a position was checked or unchecked.
 */
package com.mad.tihh.mixtapes.widget;

public interface PositionToggleListener {

    void onPositionToggled(final int position, final boolean checked);
}
