/*
 * Fetches notification pages of one type and sends the mark-all-read request for that type,
 * reporting to a NotifyMsgListView. The first page is requested without a cursor and replaces the
 * view's list. Later pages pass the last create time and are appended. Mark-all-read calls
 * onAllMarkedRead only when the response reports success.
 */
package com.mibetro.midrive.app.mine.notifymsg.list;

import com.mibetro.midrive.app.account.ApiRequests;
import com.mibetro.midrive.app.model.NotifyMsgWrap;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.mvp.BasePresenter;
import com.mibetro.midrive.base.ui.mvp.LifecycleRequestCallback;

public class NotifyMsgListPresenter extends BasePresenter<NotifyMsgListView> {


    @Override
    protected void onInit() {

    }

    public void loadFirstPage(int type, int size) {
        // A null cursor marks this as the first page.
        request(true, ApiRequests.getNotifyMessages(type, null, size), new LifecycleRequestCallback<MaiCommonResult<NotifyMsgWrap>>() {


            @Override
            public void onSuccess(MaiCommonResult<NotifyMsgWrap> result) {

                // A missing body or list ends here with no view call, so the view keeps its
                // current list.
                if (result.resultBodyObject == null || result.resultBodyObject.getList() == null) {
                    return;
                } else {
                    getView().replaceMessages(result.resultBodyObject.getList());
                }
            }

            @Override
            public void onError(Throwable e) {
                // Of the page loads, only first-page errors reach the user, as a snackbar with the exception message.
                getView().showSnack(e.getMessage());
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    void loadMore(int type, long lastCreateTime, int size) {
        request(false, ApiRequests.getNotifyMessages(type, lastCreateTime, size), new LifecycleRequestCallback<MaiCommonResult<NotifyMsgWrap>>() {


            @Override
            public void onSuccess(MaiCommonResult<NotifyMsgWrap> result) {

                // A missing list makes no view call, while an empty list still reaches
                // appendMessages, which ends paging.
                if (result.resultBodyObject == null || result.resultBodyObject.getList() == null) {
                    return;
                } else {
                    getView().appendMessages(result.resultBodyObject.getList());

                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    public void markAllRead(int type) {

        request(true, ApiRequests.updateNotifyType(type), new LifecycleRequestCallback<MaiCommonResult<Boolean>>() {
            @Override
            public void onSuccess(MaiCommonResult<Boolean> result) {
                // Success depends on the response's own flag, not just on the request completing;
                // when the flag is false, nothing is called.
                if (result.isSuccess()) {
                    getView().onAllMarkedRead();
                }
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onError(Throwable e) {
                // Failures of the request itself are shown as a snackbar with the exception
                // message.
                getView().showSnack(e.getMessage());
            }

            @Override
            public void onFinish() {

            }
        });
    }
}
