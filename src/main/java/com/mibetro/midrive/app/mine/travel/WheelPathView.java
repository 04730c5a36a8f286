/*
 * Callbacks that WheelPathPresenter uses to deliver trip lists, track URLs, errors and progress
 * changes to the screen.
 */
package com.mibetro.midrive.app.mine.travel;

import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.base.ui.mvp.BaseView;

public interface WheelPathView extends BaseView {
    void showPathList(WheelPathReDesignBean pathList, boolean isLoadMore);
    void showError(Throwable t);
    void showUploadResult(String url);
    void hideUploadProgress();
}
