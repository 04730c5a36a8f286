/*
 * Callbacks through which HotTopicPresenter delivers banners, boards and their empty or error
 * cases to the screen that shows them.
 */
package com.mibetro.midrive.app.hottopic2;

import com.mibetro.midrive.app.model.DBBanner;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.base.ui.mvp.BaseView;

import java.util.List;

public interface HotTopicView extends BaseView {

    public void showBanners(List<DBBanner> banners);

    public void showBannerError();

    public void showBoards(List<FeedBoard> boards);

    public void showEmptyBoards();
}
