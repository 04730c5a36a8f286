/*
 * Plain holder for list range and visible indices plus a tag; each index starts at
 * Integer.MIN_VALUE until assigned.
 */
package com.mibetro.midrive.base.ui.fragmentation.record;

public final class ListPosition {
    public int startIndex = Integer.MIN_VALUE;
    public int endIndex = Integer.MIN_VALUE;
    public int firstVisible = Integer.MIN_VALUE;
    public int lastVisible = Integer.MIN_VALUE;
    public String tag;
}
