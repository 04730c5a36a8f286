/*
 * Fetches directory listings for a list of media-source nodes, one node at a time. refresh shows a
 * spinner, waits 300 ms on the activity's handler and queries device status; then loadNode(0)
 * starts a chain. In that chain each request's callback hands the result, or a network error, to
 * that node's fragment and calls loadNode for the next index. The spinner is hidden once the first
 * node answers, and the loading flag keeps a second refresh from starting a parallel chain.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.dashcam.request.FileListRetryRequest;
import com.mibetro.dashcam.download.DeviceKeepAlive;
import com.mibetro.dashcam.model.FileBrowserResult;
import com.mibetro.dashcam.model.FileNode;
import com.mibetro.dashcam.model.MeidaSourcesNode;
import com.mibetro.dashcam.ui.activity.BrowserActivity;
import com.mibetro.dashcam.ui.contract.Refreshable;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.ArrayList;

public class BrowserPresenter implements Refreshable {

    private BrowserActivity activity;
    private ArrayList<MeidaSourcesNode> nodes;
    private MeidaSourcesNode currentNode;
    private boolean loading;

    public BrowserPresenter(BrowserActivity activity, ArrayList<MeidaSourcesNode> nodes) {
        this.activity = activity;
        this.nodes = nodes;
    }

    @Override
    public void refresh() {
        // loading is true from refresh until the last node has answered. While it is true,
        // refresh does nothing.
        if (loading) {
            return;
        }
        loading = true;
        activity.showCircleProgress();
        activity.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The status result is not inspected; loading starts with node 0 whatever it
                // reports.
                DeviceKeepAlive.getInstance(activity).queryStatus((networkSwitchResultEnum) -> {
                    loadNode(0);
                }, DashCamUtils.isLowCostModel(activity.getPlatformName()));
            }
        }, 300);
    }

    public void loadNode(final int index) {
        // Past the last node the chain ends. With an empty list, index 0 lands here at once, so
        // the spinner shown by refresh is hidden here instead of in a callback.
        if (index >= nodes.size()) {
            if (index == 0) {
                activity.hideCircleProgress();
            }
            loading = false;
            return;
        }
        loading = true;
        final FileListRetryRequest request;
        currentNode = nodes.get(index);
        request = new FileListRetryRequest(activity, true, new ResponseListener<FileBrowserResult>() {
            @Override
            public void onResponse(FileBrowserResult result) {
                if (index == 0) {
                    activity.hideCircleProgress();
                }
                loading = true;
                // currentNode still refers to this node, because the next request is only created
                // by loadNode(index + 1) after this line.
                activity.getFragmentFor(currentNode).getPresenter().onDataChanged(result);
                loadNode(index + 1);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (index == 0) {
                    activity.hideCircleProgress();
                }
                loading = false;
                activity.getFragmentFor(currentNode).showNetError();
                loadNode(index + 1);
            }
        });
        request.loadDirectory(currentNode, FileNode.Format.all, 0);
    }

}
