/*
 * Callback from a row holder to its adapter with the row position and a menu item or view id.
 */
package com.mad.tihh.mixtapes.adapter;

public interface OnItemActionListener {
  void onItemAction(final int actionPosition, final int menuItemId);
}
