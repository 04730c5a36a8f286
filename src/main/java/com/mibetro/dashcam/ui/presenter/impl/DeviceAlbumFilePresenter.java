/*
 * Loads the device's recorded videos for DeviceAlbumActivity once EdogStatusPoller reports that
 * the device is available. Polling starts 200 ms after onCreate. Each availability report clears
 * the cache and resets paging, and when the device is available it fetches the frame aspect ratio
 * and the first page. Pages of up to 300 entries are requested from a 1-based offset and are
 * chained 200 ms apart for as long as each page comes back full. Matching video nodes are kept in
 * nodesByTime, keyed by their time string, and the whole map goes to the activity after every
 * page.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.download.EdogStatusPoller;
import com.mibetro.dashcam.request2.FileBrowserRequest;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.dashcam.model.hisi.HisiFileBrowserResult;
import com.mibetro.dashcam.model.hisi.HisiFileNode;
import com.mibetro.dashcam.ui.activity.DeviceAlbumActivity;
import com.mibetro.dashcam.ui.contract.LifecycleListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.List;

public class DeviceAlbumFilePresenter implements LifecycleListener {

    private DeviceAlbumActivity activity;
    /**
     * 1-based index of the first entry of the next request. It moves on by one full page after
     * each full response and returns to 1 on every poller report.
     */
    private int loadOffset = 1;
    private final int pageSize = 300;

    /**
     * Videos gathered across pages, keyed by time string. A later node with the same time replaces
     * the earlier one.
     */
    private final ArrayMap<String, HisiFileNode> nodesByTime = new ArrayMap<>();

    public DeviceAlbumFilePresenter(@NonNull DeviceAlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        // onDestroy removes this task, so polling never starts if the activity is destroyed within
        // the 200 ms.
        activity.handler.postDelayed(initialCheckTask, 200);
    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        activity.handler.removeCallbacks(initialCheckTask);
    }

    /**
     * 查询设备状态，可用时加载文件列表
     */
    private Runnable initialCheckTask = new Runnable() {
        @Override
        public void run() {
            EdogStatusPoller.getInstance(activity).startPolling((available, code) -> {
                // Every report starts over, so pages are reloaded from the first entry rather than
                // merged into earlier data.
                nodesByTime.clear();
                loadOffset = 1;
                activity.setRefreshMode(!available);
                if (available) {
                    activity.handler.postDelayed(() -> {
                        // The map was just cleared, so this holds unless a page was cached during
                        // the 50 ms wait.
                        if (nodesByTime.isEmpty()) {
                            loadAspectRatio();
                        }
                        DeviceAlbumFilePresenter.this.loadNextPage();
                    }, 50);
                }
            });
        }
    };

    void loadNextPage() {
        new FileBrowserRequest(activity, new ResponseListener<HisiFileBrowserResult>() {
            @Override
            public void onResponse(HisiFileBrowserResult response) {
                // An empty page shows the empty state only when no earlier page was cached, so a
                // final empty page leaves the list already shown in place.
                if (response == null || response.getFileNodeList() == null || response.getFileNodeList().isEmpty()) {
                    if (nodesByTime.isEmpty()) {
                        activity.showEmptyState();
                    }
                    return;
                }
                activity.setRefreshMode(false);
                cacheNodes(response.getFileNodeList());
                // A full page means more may follow: the offset goes from 1 to 301, then to 601,
                // until a page returns fewer than 300 entries.
                if (response.getAmount() == pageSize) {
                    loadOffset += 300;
                    activity.handler.postDelayed(() -> DeviceAlbumFilePresenter.this.loadNextPage(), 200);
                }
            }

            @Override
            public void onError(int code, String message) {
                activity.setRefreshMode(true);
            }
        }).loadPageRange("10", loadOffset, pageSize);
    }

    void cacheNodes(List<HisiFileNode> nodeList) {
        for (int i = 0; i < nodeList.size(); i++) {
            HisiFileNode node = nodeList.get(i);
            // Null entries are skipped, as are nodes whose path contains "s_".
            if (node == null || node.getPath().contains("s_")) {
                continue;
            }
            // Only names containing .mp4 in any case are kept, and only if their duration is
            // non-zero and the name lacks "20210101".
            if (node.getName().toLowerCase().contains(".mp4") && node.getDuration() != 0 && !node.getName().contains("20210101")) {
                // parse date
                String time = ApiRequests.getTimeString(node);
                node.setTime(ApiRequests.getTimeString(node));
                nodesByTime.put(time, node);
            }
        }
        activity.showFiles(nodesByTime);
    }

    /**
     * 加载画面宽高比
     */
    void loadAspectRatio() {
        // Requests the first page of type "4" and uses the first node's width and height as the
        // frame ratio. On error, nothing is sent to the activity.
        new FileBrowserRequest(activity, new ResponseListener<HisiFileBrowserResult>() {
            @Override
            public void onResponse(HisiFileBrowserResult response) {
                if (response.getFileNodeList() == null || response.getFileNodeList().isEmpty()) {
                    return;
                }
                HisiFileNode node = response.getFileNodeList().get(0);
                int w = DashCamUtils.parseIntOrZero(node.getWidth());
                int h = DashCamUtils.parseIntOrZero(node.getHeight());
                float ratio = 16f / 9f;
                // If either parsed dimension is not positive, the 16:9 default stays. A 1440 by
                // 1080 node gives about 1.33.
                if (w > 0 && h > 0) {
                    ratio = (float) w / (float) h;

                }
                activity.onSlide(ratio);
            }

            @Override
            public void onError(int code, String message) {
            }
        }).loadFirstPage("4");
    }
}
