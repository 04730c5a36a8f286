/*
 * Lets a caller check whether a point hits a target, and then send the touch there.
 */
package com.mibetro.midrive.base.ui.controls;

public interface TouchEventListener {

    boolean hasTouchTarget(float x, float y);

    boolean dispatchTouch(float x, float y);

}
