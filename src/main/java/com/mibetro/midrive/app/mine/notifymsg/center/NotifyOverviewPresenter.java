/*
 * Loads the notification overview and marks every notification read, reporting the results to a
 * NotifyMsgView. loadOverview forwards the overview list, or null when the response or its body is
 * absent, and forwards errors to the view as events. markAllRead calls back only on a successful
 * response, and then it hands back the list the caller passed in.
 */
package com.mibetro.midrive.app.mine.notifymsg.center;

import com.mibetro.midrive.app.account.ApiRequests;
import com.mibetro.midrive.app.model.NotifyOverViewWrap;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.mvp.BasePresenter;
import com.mibetro.midrive.base.ui.mvp.LifecycleRequestCallback;

import java.util.List;

public class NotifyOverviewPresenter extends BasePresenter<NotifyMsgView> {

    public void loadOverview() {

        request(true, ApiRequests.getNotifyOverview(), new LifecycleRequestCallback<MaiCommonResult<NotifyOverViewWrap>>() {

            @Override
            public void onSuccess(MaiCommonResult<NotifyOverViewWrap> result) {

                if (result == null || result.resultBodyObject == null) {
                    // A missing response or body is reported as null rather than skipped, so the
                    // view gets a callback either way.
                    getView().onMessagesLoaded(null);
                } else {
                    getView().onMessagesLoaded(result.resultBodyObject.getResult());
                }
            }

            @Override
            public void onError(Throwable e) {
                getView().onEventReceived(e);
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    public void markAllRead(List<NotifyOverViewWrap.NotifyOverView> messages) {

        // The type argument is null here, while the list presenter passes a specific type. The
        // messages list is not sent to the server; it is only handed back to the view on success.
        request(true, ApiRequests.updateNotifyType(null), new LifecycleRequestCallback<MaiCommonResult<Boolean>>() {
            @Override
            public void onSuccess(MaiCommonResult<Boolean> result) {
                if (result.isSuccess()) {
                    getView().onAllMarkedRead(messages);
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    protected void onInit() {

    }
}
