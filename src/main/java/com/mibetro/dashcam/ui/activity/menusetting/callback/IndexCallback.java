/*
 * Callback that reports the index of an item the user selected.
 */
package com.mibetro.dashcam.ui.activity.menusetting.callback;

public interface IndexCallback {

    void onItemSelected(int index);
}
