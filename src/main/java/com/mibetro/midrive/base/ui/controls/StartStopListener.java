/*
 * Callback with one method for start and one for stop.
 */
package com.mibetro.midrive.base.ui.controls;

public interface StartStopListener {

    void onStart();

    void onStop();
}
