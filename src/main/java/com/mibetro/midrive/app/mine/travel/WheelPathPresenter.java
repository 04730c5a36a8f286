/*
 * Requests trip data and track URLs for a WheelPathView and returns each outcome to it. Each
 * method returns early if the view is detached. It then issues one request whose callback passes a
 * successful result body to the view and turns a failure flag into showError with the server's
 * message.
 */
package com.mibetro.midrive.app.mine.travel;

import com.mibetro.midrive.app.account.ApiRequests;
import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.mvp.BasePresenter;
import com.mibetro.midrive.base.ui.mvp.LifecycleRequestCallback;

import java.util.List;

public class WheelPathPresenter extends BasePresenter<WheelPathView> {
    @Override
    protected void onInit() {

    }

    /**
     * The arguments are passed through to the statistics request unchanged, and isLoadMore is
     * handed back to showPathList. onFinish hides the circle progress whatever the outcome.
     */
    public void requestWheelPaths(List<String> deviceIdList, Long startTs, Long endTs, Long pivotKey,
                                  Integer source, Integer deviceType, boolean isLoadMore) {
        if (isViewDetached()) {
            return;
        }
        request(false, ApiRequests.getWheelPathStatistics(deviceIdList, startTs, endTs, pivotKey, source, deviceType),
                new LifecycleRequestCallback<MaiCommonResult<WheelPathReDesignBean>>() {
                    @Override
                    public void onSuccess(MaiCommonResult<WheelPathReDesignBean> result) {
                        if (result.isSuccess()) {
                            // The result body may be null, which showPathList treats as an empty
                            // response.
                            getView().showPathList(result.resultBodyObject, isLoadMore);
                        } else {
                            getView().showError(new Throwable(result.errorMessage));
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Network and request errors reach the same showError path as responses
                        // with a failure flag.
                        getView().showError(t);
                    }

                    @Override
                    public void onFinish() {
                        getView().hideCircleProgress();
                    }

                    @Override
                    public void onStart() {

                    }
                });
    }

    /**
     * Fetches the track URL for the given trip id. Request errors produce no view callback; a result
     * with a failure flag goes to showError. onStart calls hideUploadProgress.
     */
    public void uploadRecord(String id) {
        if (isViewDetached()) {
            return;
        }
        request(false, ApiRequests.getTrackUrl(id), new LifecycleRequestCallback<MaiCommonResult<String>>() {
            @Override
            public void onStart() {
                getView().hideUploadProgress();
            }

            @Override
            public void onSuccess(MaiCommonResult<String> result) {
                if (result.isSuccess()) {
                    getView().showUploadResult(result.resultBodyObject);
                } else {
                    getView().showError(new Throwable(result.errorMessage));
                }
            }

            @Override
            public void onError(Throwable t) {

            }

            @Override
            public void onFinish() {
            }
        });
    }
}
