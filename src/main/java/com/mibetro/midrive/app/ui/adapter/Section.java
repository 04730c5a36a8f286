package com.mibetro.midrive.app.ui.adapter;

/**
 * A header of the sectioned video grid: its name (the recording date) and whether its videos are
 * shown.
 */
public class Section {
    private final String name;
    public boolean isExpanded;

    public Section(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
