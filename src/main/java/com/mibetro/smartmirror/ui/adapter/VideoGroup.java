/*
 * Holds a section's fixed title and its expanded flag, which starts out true.
 */
package com.mibetro.smartmirror.ui.adapter;

public class VideoGroup {
    public boolean expanded;
    private final String title;

    public VideoGroup(String groupTitle) {
        title = groupTitle;
        expanded = true;
    }

    public String getTitle() {
        return title;
    }
}
