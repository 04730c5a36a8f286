/*
 * Per-tag filter: the implementation returns true to accept the given tag.
 */
package com.mibetro.midrive.base.map.listener;

public interface FilterListener {
    boolean accept(String tag);
}
