/*
 * Fills the browser's fragments with the first page of each media-source node, one request at a
 * time. refresh shows a spinner and, after 300 ms on the activity's handler, calls loadNode(0).
 * Each response or error updates the fragment for currentNode and then calls loadNode with the
 * next index, so the requests run strictly in order and the chain stops once it passes the last
 * node. The first node's callback hides the spinner, and loadSucceeded is carried across the whole
 * chain.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import com.mibetro.dashcam.request2.FileBrowserRequest;
import com.mibetro.dashcam.model.MeidaSourcesNode;
import com.mibetro.dashcam.model.hisi.HisiFileBrowserResult;
import com.mibetro.dashcam.ui.activity.BrowserActivity;
import com.mibetro.dashcam.ui.contract.Refreshable;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.ArrayList;

public class MediaBrowsePresenter implements Refreshable {

    /**
     * Nodes as handed in by the caller; their list order is the order in which pages are
     * requested.
     */
    private ArrayList<MeidaSourcesNode> nodes;
    private boolean loadSucceeded;
    /**
     * The node of the request in flight. The callbacks read it, which works because the next
     * loadNode call only runs after the current callback has finished.
     */
    private MeidaSourcesNode currentNode;
    private BrowserActivity activity;

    public MediaBrowsePresenter(BrowserActivity activity, ArrayList<MeidaSourcesNode> nodes) {
        this.nodes = nodes;
        this.activity = activity;
    }

    @Override
    public void refresh() {
        // loadSucceeded is true only when every node of the last pass loaded. Once it is true,
        // later refreshes do nothing; if any node failed, refresh can run again.
        if (loadSucceeded || nodes.isEmpty()) {
            return;
        }
        activity.showCircleProgress();
        // The 300 ms delay runs on the activity's handler, so loadNode and its chain start on that
        // handler's thread.
        activity.handler.postDelayed(() -> loadNode(0), 300);
    }

    // Loads the first page of each node in turn
    private void loadNode(int index) {
        // Ends the chain: an index past the last node sends no request.
        if (index >= nodes.size()) return;
        currentNode = nodes.get(index);
        // Stays "0" for any directory name the switch does not match.
        String directoryCode = "0";
        switch (currentNode.mDirectory) {
            case "Normal":
                // The listed platforms keep separate normal codes per camera: camera 0 uses "4"
                // and any other camera id uses "8". For example, Normal with mCameraId 1 on
                // Mai2200HisiDashCam gives "8"; other platforms use "0".
                if ("MAIHisiMirrorDashCam".equals(activity.getPlatformName()) || "MAIStreamMediaDashCam".equals(activity.getPlatformName()) ||"Mai16HisDashCam".equals(activity.getPlatformName()) ||
                        "MAI4KHisiDashCam".equals(activity.getPlatformName()) ||"Mai2500HisiDashCam".equals(activity.getPlatformName()) ||"Mai2500HisiDashCamInland".equals(activity.getPlatformName()) ||
                        "Mai2400HisiDashCam".equals(activity.getPlatformName()) ||"Mai2401HisiDashCam".equals(activity.getPlatformName()) ||"Mai1500HisiDashCam".equals(activity.getPlatformName()) ||
                        "Mai1500HisiDashCamIntl".equals(activity.getPlatformName()) ||"Mai2200HisiDashCam".equals(activity.getPlatformName())) {
                    directoryCode = currentNode.mCameraId == 0 ? "4" : "8";
                } else {
                    directoryCode = "0";
                }

                break;
            // Event, Monitor and TimeLaspe follow the same pattern for every platform: camera 0
            // gets the first code and any other camera id gets the second.
            case "Event":
                directoryCode = currentNode.mCameraId == 0 ? "1" : "6";
                break;
            case "Monitor":
                directoryCode = currentNode.mCameraId == 0 ? "2" : "7";
                break;
            case "TimeLaspe":
                directoryCode = currentNode.mCameraId == 0 ? "5" : "9";
                break;
            case "Picture":
                // Pictures use "3" whatever the camera id.
                directoryCode = "3";
                break;
            default:
                break;
        }
        new FileBrowserRequest(activity, new ResponseListener<HisiFileBrowserResult>() {
            @Override
            public void onError(int errorCode, String error) {
                // Only the first node's answer hides the spinner, because refresh shows it once
                // for the whole chain.
                if (index == 0) {
                    activity.hideCircleProgress();
                }
                // A failed node clears the flag, so the guard in refresh lets a later refresh run
                // the pass again.
                loadSucceeded = false;
                // currentNode still holds this index's node here, because loadNode(index + 1) has
                // not run yet.
                activity.getFragmentFor(currentNode).showNetError();
                // A failure does not stop the chain; the next node is still requested.
                loadNode(index + 1);
            }

            @Override
            public void onResponse(HisiFileBrowserResult result) {
                if (index == 0) {
                    activity.hideCircleProgress();
                }
                // The first node resets the flag to true, and later nodes keep whatever earlier
                // nodes left. For example, success, error, success gives true, false, false.
                loadSucceeded = index == 0 || loadSucceeded;
                activity.getFragmentFor(currentNode).getPresenter().onDataChanged(result);
                loadNode(index + 1);
            }
        }).loadPageRange(directoryCode, 1, 30);

    }
}
