/*
 * Callback for marker clicks that gets the marker's string id and returns a boolean.
 */
package com.mibetro.midrive.app.map.listener;

public interface OnMarkClickListener {
    boolean onMarkClick(String id);
}
