/*
 * Receives clicks on either a video item or a section header.
 */
package com.mibetro.midrive.app.ui.adapter;

import com.mibetro.midrive.app.model.CardvrVideo;

public interface ItemClickListener {
    void itemClicked(CardvrVideo item);
    void itemClicked(Section section);
}
