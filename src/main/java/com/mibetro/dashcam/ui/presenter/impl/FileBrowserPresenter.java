/*
 * Backs one directory of the camera's media listing: pages of file nodes from the device become a
 * flat list of date headers and file rows in items, with the device-reported count kept in amount,
 * and the fragment and adapter are driven from that list. Pages arrive three ways: a result pushed
 * through onDataChanged() and shown only while visible, a first-page reload from onRefresh(), and
 * a next-page fetch from onDelete() that asks from offset amount and appends. Selection flags live
 * on the rows, and the selected rows feed one shared batch handler, either to start a download or
 * to attach a per-file check against the camera.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.content.Context;
import android.view.View;

import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.dashcam.request.BaseRequest;
import com.mibetro.dashcam.request.FileListRetryRequest;
import com.mibetro.dashcam.model.FileBrowserResult;
import com.mibetro.dashcam.model.FileNode;
import com.mibetro.dashcam.model.MediaFileItem;
import com.mibetro.dashcam.model.MeidaSourcesNode;
import com.mibetro.dashcam.ui.activity.BrowserActivity;
import com.mibetro.dashcam.ui.download.FileActionListener;
import com.mibetro.dashcam.ui.download.MediaFileBatchHandler;
import com.mibetro.dashcam.ui.contract.MediaListView;
import com.mibetro.dashcam.ui.fragment.BrowserFragment;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileBrowserPresenter implements MediaListView{

    private BrowserFragment fragment;
    private BrowserFragment.FileAdapter adapter;
    /**
     * Each DateGroup header is followed by at least one FileItem of its group, so the list never
     * ends on a header; addFileNodes() relies on this when it continues the last group.
     */
    private List<BrowserFragment.ListItem> items = new ArrayList<>();
    /**
     * Count reported by the device, summed over loaded pages; also the offset for the next page
     * and the value passed to setMode().
     */
    private int amount;
    /**
     * Latest pushed result; rendered by refreshList() only while visible.
     */
    private FileBrowserResult browserResult;
    /**
     * Created lazily by whichever of onViewLongClick() or onViewClick() runs first and reused
     * afterwards, so its loading listener is the one from that first call.
     */
    private MediaFileBatchHandler batchDownloader;

    private MeidaSourcesNode sourcesNode;

    /**
     * Mirrors the last result's isCompleted(); onLoadMore() re-enables refresh while this is
     * false.
     */
    private boolean completed;

    /**
     * Set by onShare() and cleared by onDownload(); gates rendering of pushed data and
     * isSelectAll().
     */
    private boolean visible;
    /**
     * Target state of the next bulk selection; onSelectAll() flips it before applying.
     */
    private boolean selectAll;

    /**
     * Format of FileNode.mTime; one instance shared by every parseTime() call.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public FileBrowserPresenter(BrowserFragment fragment, BrowserFragment.FileAdapter adapter, MeidaSourcesNode node) {
        this.fragment = fragment;
        this.adapter = adapter;
        this.sourcesNode = node;
    }

    // Refresh the list of files
    private void refreshList() {
        if(!browserResult.isCompleted()){
            completed = false;
            fragment.setRefreshEnabled(true);
        }else{
            completed = true;
            fragment.setRefreshEnabled(false);
        }

        // check whether there is any file data
        if (browserResult.getFileList() == null) {
            fragment.showEmptyState();
        } else {
            // A pushed result replaces the list instead of appending, and amount takes its count
            // as is.
            amount = browserResult.getAmount();
            addFileNodes(browserResult.getFileList(), false);
        }
    }

    @Override
    public boolean isSelectAll() {
        // True only with at least one row (a header counts) and while visible; selectAll plays no
        // part.
        return items.size() > 0 && visible;
    }

    @Override
    public void onSelectAll() {
        // Toggles, so two calls in a row select and then clear every file row; headers are
        // skipped.
        selectAll = !selectAll;
        for (BrowserFragment.ListItem data : items) {
            if(data instanceof BrowserFragment.FileItem) {
                ((BrowserFragment.FileItem) data).setSelected(selectAll);
                adapter.notifyItemChanged(items.indexOf(data));
            }
        }
        fragment.updateSelection();
    }

    @Override
    public void onDelete() {
        // The body fetches the next page of the directory and appends it to the current list.
        ResponseListener<FileBrowserResult> listener = new ResponseListener<FileBrowserResult>() {
            @Override
            public void onResponse(FileBrowserResult result) {
                ((BrowserActivity) fragment.getActivity()).setInteractionLocked(false);
                fragment.finishLoadMore();

                // A completed reply switches refresh off; an incomplete one leaves the earlier
                // setting.
                if(result.isCompleted()){
                    completed = true;
                    fragment.setRefreshEnabled(false);
                }

                if (result.getFileList() != null) {
                    // Counts add up across pages: amount 20 and a reply amount of 15 give 35, the
                    // offset of the following request.
                    amount = amount + result.getAmount();
                    addFileNodes(result.getFileList(), true);
                }
            }

            @Override
            public void onError(int code, String message) {
                fragment.finishLoadMore();
                ((BrowserActivity) fragment.getActivity()).setInteractionLocked(false);
            }
        };
        new FileListRetryRequest(fragment.getContext(), true, listener).loadDirectory(sourcesNode, FileNode.Format.all, amount);
    }

    @Override
    public void onShare() {
        // Becoming visible renders any result pushed while hidden.
        visible = true;
        if (browserResult != null) {
            refreshList();
        }
    }

    @Override
    public void onDownload() {
        // Only hides; the list stays, and later pushes are stored without being rendered.
        visible = false;
    }

    @Override
    public void onBack() {
        if (batchDownloader != null) {
            batchDownloader.cancel();
        }
    }

    @Override
    public void onItemLongPressed(MediaFileItem mediaFile) {
        // Find the file entry with the same name
        int removedItemIndex = -1;
        BrowserFragment.FileItem mediaItem = null;
        for (BrowserFragment.ListItem item : items) {
            // Incremented before the type check, so it ends as the index in items of the matching
            // row, headers included.
            removedItemIndex++;
            if (item.type != 2) {
                continue;
            }
            BrowserFragment.FileItem fileItem = (BrowserFragment.FileItem) item;
            // The first row with the same file name wins.
            if (fileItem.mediaFile.getFileName().equals(mediaFile.getFileName())) {
                mediaItem = fileItem;
                break;
            }
        }

        if (mediaItem != null) {
            items.remove(mediaItem);
            // Update the Quantity value and update the UI
            amount = amount > 0 ? amount - 1 : 0;
            fragment.setMode(amount);
            int removedGroupIndex = -1;
            // This was the group's only file, so its header sits right before it and both go as
            // one range: header at 4 and file at 5 notify removal from 4 with count 2.
            if (mediaItem.group.childCount() == 1) {
                removedGroupIndex = removedItemIndex - 1;
                items.remove(mediaItem.group);
                adapter.notifyItemRangeRemoved(removedGroupIndex, 2);
            } else {
                // Other files remain, so only this row goes and the header stays.
                mediaItem.group.removeChild(mediaItem);
                adapter.notifyItemRemoved(removedItemIndex);
            }

            if (items.size() <= 0) {
                fragment.setRefreshEnabled(false);
                fragment.showEmptyState();
            }
            AppLog.logDebug("dashcam deleteData " , "removedItemIndex: " + removedItemIndex + "   removedGroupIndex: " + removedGroupIndex);
        }
    }


    @Override
    public void onItemSelected(MediaFileItem mediaFile) {

        // Same name lookup as above, but the row is only deselected, not removed.
        BrowserFragment.FileItem mediaItem = null;
        for (BrowserFragment.ListItem item : items) {
            if (item.type != 2) {
                continue;
            }
            BrowserFragment.FileItem fileItem = (BrowserFragment.FileItem) item;
            if (fileItem.mediaFile.getFileName().equals(mediaFile.getFileName())) {
                mediaItem = fileItem;
                break;
            }
        }

        if (mediaItem != null) {
            mediaItem.setSelected(false);
            adapter.notifyItemChanged(items.indexOf(mediaItem));
            fragment.updateSelection();

        }
    }

    @Override
    public void onDataChanged(Object data) {
        // A null push is ignored and keeps the previous result.
        if (data == null) {
            return;
        }
        // assign the internal value
        this.browserResult = (FileBrowserResult) data;
        if (visible) {
            refreshList();
        }
    }

    @Override
    public void onRefresh() {
        // Reloads from offset 0 and replaces the list; unlike the next-page fetch, a missing file
        // list shows a network error.
        ResponseListener<FileBrowserResult> listener = new ResponseListener<FileBrowserResult>() {

            @Override
            public void onResponse(FileBrowserResult result) {
                fragment.setLoading(false);
                ((BrowserActivity) fragment.getActivity()).setInteractionLocked(false);
                // Unlike the next-page path, refresh is turned back on when the reply is
                // incomplete.
                if(result.isCompleted()){
                    completed = true;
                    fragment.setRefreshEnabled(false);
                }else{
                    completed = false;
                    fragment.setRefreshEnabled(true);
                }

                if (result.getFileList() == null) {
                    fragment.showNetError();
                } else {
                    // The count restarts from this page alone.
                    amount = result.getAmount();
                    addFileNodes(result.getFileList(), false);
                }
            }

            @Override
            public void onError(int code, String message) {
                fragment.setLoading(false);
                ((BrowserActivity) fragment.getActivity()).setInteractionLocked(false);
                fragment.showNetError();
            }
        };

        new FileListRetryRequest(fragment.getContext(), true, listener).loadDirectory(sourcesNode, FileNode.Format.all, 0);
    }

    private void addFileNodes(List<FileNode> list, boolean isLoadMore) {
        // For a next page, grouping continues from the last row's group, so files with the same
        // key as the end of the list join it without a new header; the cast holds because the list
        // never ends on a header.
        BrowserFragment.DateGroup lastGroup = null;
        if (isLoadMore) {
            if (items.size() > 0) {
                BrowserFragment.ListItem item = items.get(items.size() - 1);
                lastGroup = ((BrowserFragment.FileItem) item).group;
            }
        } else {
            // A fresh load drops all rows, with their selection flags.
            items.clear();
        }
        for (FileNode node : list) {
            BrowserFragment.DateGroup currentGroup = new BrowserFragment.DateGroup(parseTime(node.mTime));
            String currentDate;
            String lastDate;
            // In the "Normal" directory the group key adds AM/PM, so one date splits into two
            // half-day groups; other directories group by date only.
            if("Normal".equals(sourcesNode.mDirectory)){
                currentDate = currentGroup.getDateLabel(fragment.getContext()) + currentGroup.getAmPm(fragment.getContext());
                lastDate = lastGroup != null ? lastGroup.getDateLabel(fragment.getContext()) + lastGroup.getAmPm(fragment.getContext()) : null;
            }else{
                currentDate = currentGroup.getDateLabel(fragment.getContext());
                lastDate = lastGroup != null ? lastGroup.getDateLabel(fragment.getContext()) : null;
            }
            // Only neighbouring files are compared: morning, morning, afternoon on one date in
            // "Normal" give header, file, file, header, file, and a key that comes back later gets
            // a second header.
            if (lastGroup == null || !currentDate.equals(lastDate)) {
                // Add a grouping title view
                items.add(currentGroup);
                lastGroup = currentGroup;
            }
            // Add new file information
            items.add(new BrowserFragment.FileItem(lastGroup, toMediaFileItem(node)));
        }

        if (items == null || items.size() <= 0) {
            fragment.showEmptyState();
        } else {
            fragment.hideFullScreenError();
            fragment.setContentVisibility(View.VISIBLE);
            // A next page only updates the shown count; a fresh load hands over the whole list
            // with it.
            if (isLoadMore) {
                fragment.setMode(amount);
            } else {
                fragment.setItemsWithMode(this.items, amount);
            }
        }

    }

    @Override
    public void onViewLongClick(View view) {
        if (batchDownloader == null) {
            // A handler first made here keeps this view's screen on while it reports loading.
            batchDownloader = new MediaFileBatchHandler(fragment.getBrowserActivity(), new MediaFileBatchHandler.LoadingListener() {
                @Override
                public void setLoading(boolean loading) {
                    view.setKeepScreenOn(loading);
                }
            });
        }
        List<MediaFileItem> selectedList = new ArrayList<>();
        for (BrowserFragment.ListItem entry : items) {
            if (!(entry instanceof BrowserFragment.FileItem)) {
                continue;
            }
            if (entry.selected) {
                MediaFileItem mediaItem = ((BrowserFragment.FileItem)entry).mediaFile;
                // For this platform name the text ".s_" is removed from the download URL, on the
                // row's own MediaFileItem, so a second pass finds nothing more to remove.
                if ("Mai2800HisiDashCam".equals(fragment.getBrowserActivity().getPlatformName())) {
                    mediaItem.setDownloadUrl(mediaItem.getDownloadUrl().replace(".s_", ""));
                }
                selectedList.add(mediaItem);
            }
        }
        batchDownloader.setFileList(selectedList);
        // Mode 1 for the "Picture" directory, 0 for any other.
        batchDownloader.setMode("Picture".equals(sourcesNode.mDirectory) ? 1 : 0);
        batchDownloader.startDownload();
    }

    @Override
    public void setEditMode(boolean editMode) {
        // Sets the flag that onSelectAll() flips next: after setEditMode(true), the next
        // onSelectAll() clears every row.
        selectAll = editMode;
    }

    @Override
    public void onViewClick(View view) {
        if (batchDownloader == null) {
            // A handler first created here has a loading listener that does nothing.
            batchDownloader = new MediaFileBatchHandler(fragment.getBrowserActivity(), new MediaFileBatchHandler.LoadingListener() {
                @Override public void setLoading(boolean loading) {
                }
            });

        }
        List<MediaFileItem> selectedList = new ArrayList<>();
        for (BrowserFragment.ListItem entry : items) {
            if (!(entry instanceof BrowserFragment.FileItem)) {
                continue;
            }
            if (entry.selected) {
                selectedList.add(((BrowserFragment.FileItem)entry).mediaFile);
            }
        }
        batchDownloader.setFileList(selectedList);
        batchDownloader.setMode("Picture".equals(sourcesNode.mDirectory) ? 1 : 0);
        // The selection is handed over and a FileExistenceChecker, fed by the handler's result
        // callback, becomes its listener; the download itself is not started here.
        batchDownloader.setListener(new FileExistenceChecker(fragment.getContext(), batchDownloader.getResultCallback()));
    }

    @Override
    public void onLoadMore() {
        // Only turns refresh on while more pages remain, never off.
        if(!completed){
            fragment.setRefreshEnabled(true);
        }

        // Clears every file row's selection and the selectAll flag, so the next onSelectAll()
        // selects all.
        selectAll = false;
        for (BrowserFragment.ListItem data : items) {
            if(data instanceof BrowserFragment.FileItem) {
                ((BrowserFragment.FileItem) data).setSelected(selectAll);
                adapter.notifyItemChanged(items.indexOf(data));
            }
        }
    }

    @Override
    public void onDateRangeChanged(Date start, Date end) {

    }


    private MediaFileItem toMediaFileItem(FileNode node) {
        MediaFileItem item = new MediaFileItem();
        item.setFileName(node.mName);
        item.setFileSize(node.mSize);
        // The thumbnail path drops everything up to the last "SD": "/x/SD/Normal/a.mp4" gives the
        // path /thumb/Normal/a.mp4, while the download URL keeps the full name.
        if (!node.mName.contains("SD/")) {
            item.setThumUrl("http://" + CameraUrls.getDeviceHost(fragment.getContext()) + "/thumb" + node.mName);
        } else {
            item.setThumUrl("http://" + CameraUrls.getDeviceHost(fragment.getContext()) + "/thumb" +
                    node.mName.substring(node.mName.lastIndexOf("SD") + 2));
        }
        item.setDownloadUrl("http://" + CameraUrls.getDeviceHost(fragment.getContext()) + node.mName);

        FileNode.Format format = node.mFormat;
        // mov, mp4 and avi count as video (0); any other format as 1.
        item.setMediaType((short) ((format == FileNode.Format.mov) || (format == FileNode.Format.mp4)
                || (format == FileNode.Format.avi) ? 0 : 1));
        // File time is left unset when the time string does not parse.
        if (parseTime(node.mTime) != null) {
            item.setFileTime(parseTime(node.mTime).getTime());
        }
        return item;
    }

    public Date parseTime(String mTime) {
        // Returns null instead of throwing when the text does not match the format, so callers
        // must check.
        Date startTime = null;
        try {
            startTime = timeFormat.parse(mTime);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        return startTime;
    }

    /**
     * Deletes each file of the batch on the camera; a reply other than 709 means it is gone.
     */
    public class FileExistenceChecker extends BaseRequest<Boolean> implements FileActionListener {
        /**
         * Whether the last reply for the current item counted as success; exposed through
         * isStorageReady().
         */
        private boolean exists;
        /**
         * Whether the current item's request has finished, by reply or by error; exposed through
         * isDeviceReady().
         */
        private boolean responded;

        public FileExistenceChecker(Context context, ResponseListener<Boolean> listener) {
            super(context, listener);
        }

        @Override
        public Boolean parseResponse(String result) {
            // A null reply, or this exact reply including its newlines, means the file was not
            // deleted.
            exists = (result != null && !result.equals("709\n???\n"));
            return exists;
        }

        @Override
        public boolean isStorageReady() {
            return exists;
        }

        @Override
        public boolean isDeviceReady() {
            return responded;
        }

        @Override
        public void onResponse(String s) {
            // Marked finished before the base class handles the reply.
            responded = true;
            super.onResponse(s);
        }

        @Override
        public void onItemStarted(MediaFileItem item) {
            // Both flags are cleared before each item's request, so the previous item's outcome
            // cannot carry over.
            responded = false;
            exists = false;
            URL url = CameraUrls.getFileInfoUrl(FileBrowserPresenter.this.fragment, item.getFileName());
            // A null info URL is replaced by an empty string.
            getRequestQueue().getWithCache(url != null ? url.toString() : "", this, false, false, false);
        }

        @Override
        public void onError(int errorCode, String msg) {
            // An error counts as finished but not as success.
            responded = true;
            exists = false;
            super.onError(errorCode, msg);
        }

    }
}
