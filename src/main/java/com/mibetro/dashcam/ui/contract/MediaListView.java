/*
 * Callbacks for a media file list screen: refresh and load-more, a date-range filter, item
 * selection and long press, view clicks, edit mode with select-all, and delete, share, download
 * and back actions.
 */
package com.mibetro.dashcam.ui.contract;

import android.view.View;

import com.mibetro.dashcam.model.MediaFileItem;

import java.util.Date;

public interface MediaListView {

    void onRefresh();

    void onDateRangeChanged(Date start, Date end);

    void onItemSelected(MediaFileItem item);

    void onDataChanged(Object data);

    void onViewClick(View view);

    void setEditMode(boolean enable);

    void onLoadMore();

    void onItemLongPressed(MediaFileItem item);

    void onViewLongClick(View view);

    boolean isSelectAll();

    void onSelectAll();

    void onDelete();

    void onShare();

    void onDownload();

    void onBack();
}
