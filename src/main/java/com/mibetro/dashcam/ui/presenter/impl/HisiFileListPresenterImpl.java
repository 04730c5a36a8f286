/*
 * Drives BrowserFragment's list of device files for one source node. It requests pages with
 * FileBrowserRequest, filtered by a type code derived from the node's directory and camera and by
 * an optional date range, and turns each HisiFileNode into a MediaFileItem. The items list holds
 * DateGroup headers and FileItems in display order, and adapter positions refer to it, so every
 * insertion or removal here is followed by the matching adapter or fragment update. The amount
 * field counts the files loaded and gives the 1-based start of the next page. Data pushed through
 * onDataChanged is applied only after onShare has marked the view loaded, and selected files go to
 * MediaFileBatchHandler for download or for deletion through DeleteItemRequest.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.request2.BaseRequestCallback;
import com.mibetro.dashcam.request2.FileBrowserRequest;
import com.mibetro.dashcam.model.MediaFileItem;
import com.mibetro.dashcam.model.MeidaSourcesNode;
import com.mibetro.dashcam.model.hisi.HisiFileBrowserResult;
import com.mibetro.dashcam.model.hisi.HisiFileNode;
import com.mibetro.dashcam.ui.activity.BrowserActivity;
import com.mibetro.dashcam.ui.download.FileActionListener;
import com.mibetro.dashcam.ui.download.MediaFileBatchHandler;
import com.mibetro.dashcam.ui.contract.MediaListView;
import com.mibetro.dashcam.ui.fragment.BrowserFragment;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * HiSi 文件列表Presenter
 */
public class HisiFileListPresenterImpl implements MediaListView {

    /**
     * Set by onShare and cleared by onDownload. While it is false, onDataChanged only stores the
     * result and isSelectAll answers false.
     */
    private boolean loaded;
    private BrowserFragment.FileAdapter adapter;
    private BrowserFragment fragment;
    private MeidaSourcesNode sourceNode;
    /**
     * Flat display list in which each DateGroup header is followed by its FileItems. Indices in
     * this list are passed to the adapter's notify calls.
     */
    private List<BrowserFragment.ListItem> items = new ArrayList<>();
    /**
     * Latest result from onDataChanged, kept so that onShare can apply it if it arrived while the
     * view was not loaded.
     */
    private HisiFileBrowserResult result;
    /**
     * Used by parseNodeTime. A time string that does not fit this pattern yields null there.
     */
    private SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
    /**
     * The date filter is active only when both bounds are set; see hasDateRange.
     */
    private Date startTime;
    private Date endTime;
    /**
     * File count taken from responses. It is set on refresh, increased by each further page and
     * lowered by one per long-press removal, and the next page starts at amount + 1.
     */
    private int amount;
    /**
     * True once the device reports the listing complete. Further paging is then turned off through
     * setRefreshEnabled(false).
     */
    private boolean completed;
    /**
     * Created lazily by whichever of onViewClick or onViewLongClick runs first, then reused, so
     * that first caller's loading listener stays for good.
     */
    private MediaFileBatchHandler actionMenu;
    private SmartRefreshLayout refreshLayout;
    /**
     * All-selected state. onSelectAll toggles it, onLoadMore resets it to false and setEditMode
     * overwrites it.
     */
    private boolean selectionMode;

    public HisiFileListPresenterImpl(BrowserFragment fragment, BrowserFragment.FileAdapter adapter, MeidaSourcesNode node) {
        this.fragment = fragment;
        this.adapter = adapter;
        sourceNode = node;
    }

    @Override
    public boolean isSelectAll() {
        if (!loaded) {
            return false;
        }
        // Headers count as entries, so any non-empty list answers true once loaded.
        return items.size() > 0;
    }

    @Override
    public void onSelectAll() {
        // Each call flips the state and applies it to every file item, so two calls select all and
        // then deselect all.
        selectionMode = !selectionMode;
        for (BrowserFragment.ListItem item : items) {
            if (item instanceof BrowserFragment.FileItem) {
                ((BrowserFragment.FileItem) item).setSelected(selectionMode);
                adapter.notifyItemChanged(items.indexOf(item));
            }
        }
        fragment.updateSelection();
    }

    /**
     * 获取类型编码
     */
    private String getTypeCode() {
        // Directories not handled below keep "0", as does "Normal" on any platform outside the
        // first list.
        String typeCode = "0";
        switch (sourceNode.mDirectory) {
            case "Normal":
                if ("MAIHisiMirrorDashCam".equals(fragment.getBrowserActivity().getPlatformName())
                        || "MAI4KHisiDashCam".equals(fragment.getBrowserActivity().getPlatformName())
                        || "Mai16HisDashCam".equals(fragment.getBrowserActivity().getPlatformName())
                        || "MAIStreamMediaDashCam".equals(fragment.getBrowserActivity().getPlatformName())
                        || "Mai2500HisiDashCam".equals(fragment.getBrowserActivity().getPlatformName())
                        || "Mai2500HisiDashCamInland".equals(fragment.getBrowserActivity().getPlatformName())
                        || "Mai2400HisiDashCam".equals(fragment.getBrowserActivity().getPlatformName())
                        || "Mai2401HisiDashCam".equals(fragment.getBrowserActivity().getPlatformName())
                        || "Mai1500HisiDashCam".equals(fragment.getBrowserActivity().getPlatformName())
                        || "Mai1500HisiDashCamIntl".equals(fragment.getBrowserActivity().getPlatformName())
                        || "Mai2200HisiDashCam".equals(fragment.getBrowserActivity().getPlatformName())) {
                    // Camera 0 takes the first code of each pair and any other camera id takes the
                    // second. The same pairs (1/6, 2/7, 5/9) pick the subscript icon in
                    // toMediaFileItem.
                    typeCode = sourceNode.mCameraId == 0 ?  "4" : "8";
                }
                
                // Runs after the check above, so on these three platforms "10" replaces "4" or
                // "8".
                if ("Mai1500HisiDashCam".equals(fragment.getBrowserActivity().getPlatformName())
                        || "Mai1500HisiDashCamIntl".equals(fragment.getBrowserActivity().getPlatformName())
                        || "Mai2200HisiDashCam".equals(fragment.getBrowserActivity().getPlatformName())) {
                    typeCode = "10";
                }
                break;
            case "Event":
                typeCode = sourceNode.mCameraId == 0 ? "1" : "6";
                break;
            case "Monitor":
                typeCode = sourceNode.mCameraId == 0 ? "2" : "7";
                break;
            case "TimeLaspe":
                typeCode = sourceNode.mCameraId == 0 ? "5" : "9";
                break;
            case "Picture":
                typeCode = "3";
                break;
            case "All":
                typeCode = "10";
                break;
        }
        return typeCode;
    }

    /**
     * Handles a response the same way onRefresh does, except that a missing node list shows the
     * empty state instead of the network error.
     */
    private void applyResult() {
        if (!result.isCompleted()) {
            completed = false;
            fragment.setRefreshEnabled(true);
        } else {
            completed = true;
            fragment.setRefreshEnabled(false);
        }

        if (null == result.getFileNodeList()) {
            fragment.showEmptyState();
        } else {
            amount = result.getAmount();
            addFileNodes(result.getFileNodeList(), false);
        }
    }

    @Override
    public void onDelete() {
        // Fetches the page after the files already loaded and appends it. With amount 20, for
        // example, the request starts at 21, using the current type code and date range.
        new FileBrowserRequest(fragment.getContext(), new ResponseListener<HisiFileBrowserResult>() {
            @Override
            public void onResponse(HisiFileBrowserResult result) {
                ((BrowserActivity) fragment.getActivity()).setInteractionLocked(false);
                fragment.finishLoadMore();

                // Only a completed listing changes the flag here; an incomplete page leaves it as
                // it was.
                if (result.isCompleted()) {
                    completed = true;
                    fragment.setRefreshEnabled(false);
                }

                if (null != result.getFileNodeList()) {
                    // The page's amount is added so that the next call starts after this page.
                    amount += result.getAmount();
                    addFileNodes(result.getFileNodeList(), true);
                }
            }

            @Override
            public void onError(int code, String message) {
                fragment.finishLoadMore();
                ((BrowserActivity) fragment.getActivity()).setInteractionLocked(false);
            }
        }).loadPageByTime(getTypeCode(), amount + 1, startTime, endTime);
    }

    @Override
    public void onShare() {
        // Marks the view ready and applies any result that arrived through onDataChanged before
        // it.
        loaded = true;
        if (null != result) {
            applyResult();
        }
    }

    @Override
    public void onDownload() {
        // From now on, results are only stored until onShare runs again.
        loaded = false;
    }

    @Override
    public void onBack() {
        if (actionMenu != null) {
            actionMenu.cancel();
        }
    }

    public boolean hasDateRange() {
        return startTime != null && endTime != null;
    }

    /**
     * Returns null when the node's time string does not parse, after printing the stack trace.
     * toMediaFileItem then leaves the file time unset.
     */
    private Date parseNodeTime(HisiFileNode node) {
        try {
            return fileNameFormat.parse(ApiRequests.getTimeString(node));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onLoadMore() {
        // Paging stays on until the device reports completion.
        if (!completed) {
            fragment.setRefreshEnabled(true);
        }

        // Clears every selection, whereas onSelectAll toggles it.
        selectionMode = false;
        for (BrowserFragment.ListItem item : items) {
            if (item instanceof BrowserFragment.FileItem) {
                ((BrowserFragment.FileItem) item).setSelected(selectionMode);
                adapter.notifyItemChanged(items.indexOf(item));
            }
        }
    }

    @Override
    public void onDataChanged(Object data) {
        if (data == null) {
            return;
        }
        result = (HisiFileBrowserResult) data;
        if (loaded) {
            applyResult();
        }
    }

    /**
     * With loadMore and a non-empty list, nodes are appended and the last group is read from the
     * final entry. That entry is a FileItem because each header is added just before its first
     * file. Otherwise the list is rebuilt from scratch.
     */
    private void addFileNodes(List<HisiFileNode> nodes, boolean loadMore) {
        BrowserFragment.DateGroup lastGroup = null;
        if (loadMore && this.items.size() > 0) {
            lastGroup = ((BrowserFragment.FileItem) this.items.get(this.items.size() - 1)).group;
        } else {
            this.items.clear();
        }

        for (HisiFileNode node : nodes) {
            if (node == null) {
                continue;
            }
            BrowserFragment.DateGroup group = new BrowserFragment.DateGroup(parseNodeTime(node));
            BrowserFragment.DateGroup nextGroup = group;
            // Headers are keyed by date label plus AM/PM, and a node opens a new header only when
            // its key differs from the previous node's. Nodes at 9:00 and 11:00 on the same
            // morning share one header, while a 14:00 node starts another.
            String key = nextGroup.getDateLabel(fragment.getContext()) + nextGroup.getAmPm(fragment.getContext());
            String preKey = null;
            if (lastGroup != null) {
                preKey = lastGroup.getDateLabel(fragment.getContext()) + lastGroup.getAmPm(fragment.getContext());
            }
            if (null == lastGroup || !key.equals(preKey)) {
                this.items.add(nextGroup);
                lastGroup = nextGroup;
            }
            this.items.add(new BrowserFragment.FileItem(lastGroup, toMediaFileItem(node)));
        }

        // With a date filter and pages still pending, onDelete fetches the next page, and this
        // repeats until files arrive or the listing completes.
        if (this.items.isEmpty()) {
            // 列表为空时，若按时间筛选且未加载完，则自动加载下一页
            if (hasDateRange() && !completed) {
                onDelete();
            } else {
                fragment.showEmptyState();
            }
            return;
        }

        fragment.setLoading(false);
        fragment.hideFullScreenError();
        fragment.setContentVisibility(View.VISIBLE);
        // When appending, the count and the items are set separately; a fresh list sets both in
        // one call.
        if (loadMore) {
            fragment.setMode(amount);
            fragment.setItems(this.items);
        } else {
            fragment.setItemsWithMode(this.items, amount);
        }
    }

    /**
     * Per-file delete request that MediaFileBatchHandler drives through FileActionListener.
     * onItemStarted sends the delete, isDeviceReady turns true once a response or an error
     * arrives, and isStorageReady then tells whether it succeeded.
     */
    public class DeleteItemRequest extends BaseRequestCallback<Boolean> implements FileActionListener {

        private boolean responded;
        private boolean succeeded;

        public DeleteItemRequest(Context context, ResponseListener<Boolean> listener) {
            super(context, listener);
        }

        @Override
        public void onResponse(String response) {
            // Marked before the base class handles the body.
            responded = true;
            super.onResponse(response);
        }

        @Override
        public boolean isStorageReady() {
            return succeeded;
        }

        @Override
        public Boolean parseResponse(String response) {
            // Any response body that reaches parsing counts as success; its content is not
            // examined.
            succeeded = true;
            return succeeded;
        }

        @Override
        public void onError(int code, String message) {
            responded = true;
            succeeded = false;
            super.onError(code, message);
        }

        @Override
        public boolean isDeviceReady() {
            return responded;
        }

        @Override
        public void onItemStarted(MediaFileItem item) {
            // Both flags are reset first so that the previous file's outcome is never read for
            // this one.
            responded = false;
            succeeded = false;
            execute(ApiRequests.buildDeleteRequest(context, item.getFilePath(), item.getFileName()));
        }
    }

    @Override
    public void onDateRangeChanged(Date startTime, Date endTime) {
        // Clears the shown list before refetching from the first file under the new range.
        // hasDateRange is false if either date is null.
        this.startTime = startTime;
        this.endTime = endTime;
        this.items.clear();
        this.adapter.notifyDataSetChanged();
        fragment.hideFullScreenError();
        fragment.setContentVisibility(View.VISIBLE);
        onRefresh();
    }

    @Override
    public void setEditMode(boolean editMode) {
        // Only stores the mode; no item's selection is changed.
        selectionMode = editMode;
    }

    @Override
    public void onViewClick(View view) {
        // The loading listener created here ignores loading changes.
        if (actionMenu == null) {
            actionMenu = new MediaFileBatchHandler(fragment.getBrowserActivity(), new MediaFileBatchHandler.LoadingListener() {
                @Override
                public void setLoading(boolean loading) {
                }
            });
        }
        // Collects the selected files in list order.
        List<MediaFileItem> itemList = new ArrayList<>();
        for (BrowserFragment.ListItem item : items) {
            if (item instanceof BrowserFragment.FileItem) {
                if (item.selected) {
                    itemList.add(((BrowserFragment.FileItem) item).mediaFile);
                }
            }
        }
        actionMenu.setFileList(itemList);
        // Mode 1 for the Picture directory, 0 for any other.
        actionMenu.setMode("Picture".equals(sourceNode.mDirectory) ? 1 : 0);
        // Deletions go through a new DeleteItemRequest that reports to the handler's result
        // callback.
        actionMenu.setListener(new DeleteItemRequest(fragment.getContext(), actionMenu.getResultCallback()));
    }

    @Override
    public void onItemSelected(MediaFileItem item) {

        BrowserFragment.FileItem removeItem = null;
        for (BrowserFragment.ListItem listItem : items) {
            // Type 2 marks file entries. A file matches when both path and name are equal, and
            // only the first match is deselected.
            if (listItem.type == 2) {
                BrowserFragment.FileItem fileItem = (BrowserFragment.FileItem) listItem;
                if (fileItem.mediaFile.getFilePath().equals(item.getFilePath()) && fileItem.mediaFile.getFileName().equals(item.getFileName())) {
                    removeItem = fileItem;
                    break;
                }
            }
        }

        if (removeItem != null) {
            removeItem.setSelected(false);
            adapter.notifyItemChanged(items.indexOf(removeItem));
            fragment.updateSelection();
        }
    }

    @Override
    public void onItemLongPressed(MediaFileItem item) {

        BrowserFragment.FileItem removeItem = null;
        int removedItemIndex = -1, removedGroupIndex = -1;
        // Finds the first file with the same name, without comparing paths. removedItemIndex ends
        // at its position in items because it is incremented before each check.
        for (BrowserFragment.ListItem listItem : items) {
            removedItemIndex++;
            if (listItem.type == 2) {
                BrowserFragment.FileItem fileItem = (BrowserFragment.FileItem) listItem;
                if (fileItem.mediaFile.getFileName().equals(item.getFileName())) {
                    removeItem = fileItem;
                    break;
                }
            }
        }

        if (removeItem != null) {
            // 移除子项
            this.items.remove(removeItem);
            // Stops at zero, and it also moves the next page's start back by one.
            amount = amount > 0 ? amount - 1 : 0;
            fragment.setMode(amount);

            // A group's only file sits right after its header, so the two occupy removedItemIndex
            // - 1 and removedItemIndex. For example, removing F1 at index 3 from [G0, F0, G1, F1]
            // removes positions 2 and 3.
            if (removeItem.group.childCount() == 1) {
                removedGroupIndex = removedItemIndex - 1;
                this.items.remove(removeItem.group);
                adapter.notifyItemRangeRemoved(removedGroupIndex, 2);
            } else {
                removeItem.group.removeChild(removeItem);
                adapter.notifyItemRemoved(removedItemIndex);
            }

            // When nothing is left, paging is turned off and the empty state is shown.
            if (items.size() <= 0) {
                fragment.setRefreshEnabled(false);
                fragment.showEmptyState();
            }

            AppLog.logDebug("dashcam deleteData ", "removedItemIndex: " + removedItemIndex + "   removedGroupIndex: " + removedGroupIndex);
        }

    }

    /**
     * Copies path, name, size and duration, then derives the URLs, media type (0 video, 1
     * picture), time, type icon and encoding details. Fields whose source is empty or fails to
     * parse are left unset.
     */
    private MediaFileItem toMediaFileItem(HisiFileNode node) {
        MediaFileItem item = new MediaFileItem();
        item.setFilePath(node.getPath());
        item.setFileName(node.getName());
        item.setFileSize(ApiRequests.getFileSize(node));
        item.setDuration((long) node.getOriginDuration());
        // Thumbnail URLs are set only for files with a positive size, and videos use a
        // platform-specific URL.
        if (node.getFileSize() > 0) {
            if (ApiRequests.isVideo(node)) {
                item.setThumUrl(ApiRequests.getThumbUrl(fragment.getBrowserActivity().getPlatformName(), node));
            } else {
                item.setThumUrl(ApiRequests.getPictureThumbUrl(node));
            }
        }

        if (ApiRequests.isVideo(node)) {
            item.setDownloadUrl(ApiRequests.getVideoDownloadUrl(node));
        } else {
            item.setDownloadUrl(ApiRequests.getPictureDownloadUrl(node));
        }

        item.setMediaType(ApiRequests.isVideo(node) ? (short) 0 : (short) 1);

        if (null != parseNodeTime(node)) {
            item.setFileTime(parseNodeTime(node).getTime());
        }

        if ("1".equals(node.getType()) || "6".equals(node.getType())) {
            item.setSubscript(R.mipmap.dc_ic_video_subscript_event);
        } else if ("2".equals(node.getType()) || "7".equals(node.getType())) {
            item.setSubscript(R.mipmap.dc_ic_video_subscript_park);
        }else if ("5".equals(node.getType()) || "9".equals(node.getType())) {
            item.setSubscript(R.mipmap.dc_ic_video_subscript_time_lapse);
        }

        // HEVC is true only for "h265", and RS only for "1". An empty value leaves the flag unset.
        if (!TextUtils.isEmpty(node.getVideoencode())) {
            item.setHevc("h265".equals(node.getVideoencode()));
        }

        if (!TextUtils.isEmpty(node.getRs())) {
            item.setHasRS(("1".equals(node.getRs())));
        }

        if (!TextUtils.isEmpty(node.getFps())) {
            try {
                item.setFps(Integer.parseInt(node.getFps()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!(TextUtils.isEmpty(node.getWidth()) || TextUtils.isEmpty(node.getHeight()))) {
            try {
                // Height is set before width, so a bad width leaves the height already set, while
                // a bad height sets neither.
                item.setHeight(Integer.parseInt(node.getHeight()));
                item.setWidth(Integer.parseInt(node.getWidth()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return item;
    }

    @Override
    public void onRefresh() {
        // Loads from the first file under the current type code and date range, and it replaces
        // the list. The completion flag is set either way, and a missing node list or an error
        // shows the network error.
        new FileBrowserRequest(fragment.getContext(), new ResponseListener<HisiFileBrowserResult>() {
            @Override
            public void onResponse(HisiFileBrowserResult result) {
                ((BrowserActivity) fragment.getActivity()).setInteractionLocked(false);

                if (result.isCompleted()) {
                    completed = true;
                    fragment.setRefreshEnabled(false);
                } else {
                    completed = false;
                    fragment.setRefreshEnabled(true);
                }

                if (null == result.getFileNodeList()) {
                    fragment.showNetError();
                } else {
                    amount = result.getAmount();
                    addFileNodes(result.getFileNodeList(), false);
                }
            }

            @Override
            public void onError(int code, String message) {
                fragment.setLoading(false);
                ((BrowserActivity) fragment.getActivity()).setInteractionLocked(false);
                fragment.showNetError();
            }
        }).loadPageByTime(getTypeCode(), 1, this.startTime, this.endTime);
    }

    @Override
    public void onViewLongClick(View view) {
        if (actionMenu == null) {
            // If this call creates the handler, its loading listener keeps the screen on while
            // loading is reported.
            actionMenu = new MediaFileBatchHandler(fragment.getBrowserActivity(), new MediaFileBatchHandler.LoadingListener() {
                @Override
                public void setLoading(boolean loading) {
                    view.setKeepScreenOn(loading);
                }
            });
        }
        List<MediaFileItem> itemList = new ArrayList<>();
        for (BrowserFragment.ListItem item : items) {
            if (item instanceof BrowserFragment.FileItem) {
                if (item.selected) {
                    itemList.add(((BrowserFragment.FileItem) item).mediaFile);
                }
            }
        }
        actionMenu.setFileList(itemList);
        actionMenu.setMode("Picture".equals(sourceNode.mDirectory) ? 1 : 0);
        actionMenu.startDownload();
    }
}
