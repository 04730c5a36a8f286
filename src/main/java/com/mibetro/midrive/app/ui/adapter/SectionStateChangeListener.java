/*
 * Callback fired when a section header asks to open or close.
 */
package com.mibetro.midrive.app.ui.adapter;

public interface SectionStateChangeListener {
    void onSectionStateChanged(Section section, boolean isOpen);
}
