/*
 * Named media entry whose public selected flag starts as true and can be changed directly by any
 * code that holds the item.
 */
package com.mibetro.electricscooter.ui.video;

/**
 * Description: item信息
 */

public class MediaItem {
    private final String name;
    public boolean selected;

    public MediaItem(String name) {
        this.name = name;
        selected = true;
    }

    public String getName() {
        return name;
    }
}
