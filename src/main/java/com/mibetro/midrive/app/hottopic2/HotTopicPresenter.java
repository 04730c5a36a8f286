/*
 * Loads feed boards and banners through ApiRequests and hands them to HotTopicView. A non-empty
 * board response is shown and then cached as JSON in AppSettings. An empty response or an error
 * falls back to that cache, or to showEmptyBoards when nothing is cached. Banners are tagged type
 * 2 before showBanners. gson is created in onInit, so the cache helpers rely on onInit having run.
 */
package com.mibetro.midrive.app.hottopic2;

import android.text.TextUtils;

import com.mibetro.midrive.app.account.ApiRequests;
import com.mibetro.midrive.app.auth.AppSettings;
import com.mibetro.midrive.app.model.DBBanner;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.mvp.BasePresenter;
import com.mibetro.midrive.base.ui.mvp.LifecycleRequestCallback;
import com.mibetro.midrive.base.ui.mvp.RequestCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class HotTopicPresenter extends BasePresenter<HotTopicView> {

    Gson gson;

    /**
     * An empty cached setting gives null from getCachedBoards, which leads to showEmptyBoards.
     */
    private void showCachedBoards() {
        List<FeedBoard> cachedBoards = getCachedBoards();
        if (cachedBoards != null) {
            getView().showBoards(cachedBoards);
        } else {
            getView().showEmptyBoards();
        }
    }

    public void loadBoards(boolean loadMyBoards) {
        request(false, ApiRequests.getFeedBoards(), new RequestCallback<MaiCommonResult<List<FeedBoard>>>() {
            @Override
            public void onSuccess(MaiCommonResult<List<FeedBoard>> result) {
                // A null result, null body or empty list counts as no data and falls back to the
                // cache, leaving the cache unchanged.
                if (result == null || result.resultBodyObject == null
                        || result.resultBodyObject.size() <= 0) {
                    showCachedBoards();
                    return;
                }
                getView().showBoards(result.resultBodyObject);
                cacheBoards(result.resultBodyObject);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Hides the progress indicator before falling back to cached boards.
                getView().hideCircleProgress();
                showCachedBoards();
            }
        });
    }

    void loadBanners() {

        request(false, ApiRequests.getBanners(2), new LifecycleRequestCallback<MaiCommonResult<List<DBBanner>>>() {

            @Override
            public void onSuccess(MaiCommonResult<List<DBBanner>> result) {
                // An empty response returns without calling the view, so the banners already shown
                // stay in place.
                if (result == null || result.resultBodyObject == null
                        || result.resultBodyObject.size() <= 0) {
                    return;
                }
                for (DBBanner db : result.resultBodyObject) {
                    // Type 2 matches the loadBannersByType(2) query the fragment uses to read
                    // stored banners at startup.
                    db.setType(2);
                }

                getView().showBanners(result.resultBodyObject);
            }

            @Override
            public void onError(Throwable e) {
                getView().showBannerError();
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }
        });

    }

    /**
     * Returns null when nothing is stored; otherwise Gson parses the JSON through a TypeToken so
     * the elements are FeedBoard.
     */
    public List<FeedBoard> getCachedBoards() {
        String cacheBoards = AppSettings.getInstance().getFeedBoards();
        if (TextUtils.isEmpty(cacheBoards)) {
            return null;
        }
        return gson.fromJson(cacheBoards,
                new TypeToken<List<FeedBoard>>() {
                }.getType());
    }

    private void cacheBoards(List<FeedBoard> boards) {
        AppSettings.getInstance().setFeedBoards(gson.toJson(boards));
    }

    public void refreshBanners() {
        loadBanners();
    }

    @Override
    protected void onInit() {
        gson = new Gson();
    }
}
