/*
 * Drives the camera gallery page in stages: it checks that the device is reachable, fetches file
 * counts per category, builds one tile per category, then fetches a thumbnail for each tile in
 * turn. loadRunnable runs 200 ms after onResume and queries DeviceKeepAlive. Only when the device
 * is ready does it call loadFileNum, which picks a detailed or a plain count request by platform
 * name. onFileNumLoaded fills the shared items list and posts selectRunnable, which starts
 * loadItemAt at position 0. Each loadItemAt callback continues with the next index, so thumbnails
 * load one at a time. Clicking a tile opens BrowserActivity with the directories and camera
 * indices for that category.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.content.Intent;
import android.text.TextUtils;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.api.CameraUrls;
import com.mibetro.dashcam.download.DeviceKeepAlive;
import com.mibetro.dashcam.model.FileBrowserResult;
import com.mibetro.dashcam.model.FileNode;
import com.mibetro.dashcam.model.FileNumModel;
import com.mibetro.dashcam.model.MeidaSourcesNode;
import com.mibetro.dashcam.request.FileCountDetailRequest;
import com.mibetro.dashcam.request.FileCountRequest;
import com.mibetro.dashcam.request.FileListRetryRequest;
import com.mibetro.dashcam.ui.activity.BrowserActivity;
import com.mibetro.dashcam.ui.activity.DeviceGalleryActivity;
import com.mibetro.dashcam.ui.adapter.GalleryView;
import com.mibetro.dashcam.ui.adapter.GalleryView.GalleryItem;
import com.mibetro.dashcam.ui.adapter.GalleryView.GalleryItemListener;
import com.mibetro.dashcam.ui.contract.PageLifecycle;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.util.AppLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GalleryPresenter implements PageLifecycle, GalleryItemListener {

    private static final String TAG = "GalleryPresenter";
    private DeviceGalleryActivity activity;
    private GalleryView view;

    /**
     * Category codes stored in GalleryItem.data. The switches in loadItemAt and onItemClick map
     * them to camera directory names.
     */
    private static final int NORMAL_TYPE = 0;
    private static final int EVENT_TYPE = 1;
    private static final int PARKING_TYPE = 2;
    private static final int TIME_LAPSE_TYPE = 3;
    private static final int PHOTO_TYPE = 4;

    /**
     * Shared list handed to the view. buildItems and onFileNumLoaded clear and refill it in place,
     * and setThumbnail finds a tile's position in it with indexOf.
     */
    private List<GalleryItem> items = new ArrayList<>();

    /**
     * Posted 400 ms after the list is shown, so the thumbnail chain starts from the first tile.
     */
    private Runnable selectRunnable = new Runnable() {
        @Override
        public void run() {
            loadItemAt(0);
        }
    };

    /**
     * Stays true until the first non-null count response arrives. While it is true the circle
     * progress is shown and hidden; after that, resumes refresh without a spinner.
     */
    private boolean loading = true;
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            if (loading) {
                activity.showCircleProgress();
            }
            // The second argument tells DeviceKeepAlive whether the platform counts as a low-cost
            // model. When the device is not ready, no counts are requested and only the spinner is
            // hidden.
            DeviceKeepAlive.getInstance(activity).queryStatus(ready -> {
                if (ready) {
                    loadFileNum();
                } else {
                    if (loading) {
                        activity.hideCircleProgress();
                    }
                }
            }, DashCamUtils.isLowCostModel(activity.getPlatformName()));

        }
    };

    /**
     * Adds per-camera counts to a tile. loadItemAt and buildItems cast tiles to this type, so
     * every tile must be created as GalleryItemData.
     */
    public class GalleryItemData extends GalleryItem {
        public int frontCount;
        public int rearCount;
    }

    public GalleryPresenter(DeviceGalleryActivity activity, GalleryView view) {
        this.activity = activity;
        this.view = view;
        this.view.setListener(this);
    }

    @Override
    public void onPause() {
        // Only drops runnables still waiting in the handler queue. A thumbnail chain already
        // started keeps going through its request callbacks.
        activity.handler.removeCallbacks(loadRunnable);
        activity.handler.removeCallbacks(selectRunnable);
    }

    @Override
    public void onResume() {
        activity.handler.postDelayed(loadRunnable, 200);
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Starts from all five categories with zero counts, then removes each category whose count
     * strings are all empty and fills in the rest. Example: normalFront "3" and normalRear "" keep
     * the Normal tile with frontCount 3, rearCount 0 and count 3, while empty eventFront and
     * eventRear drop the Event tile. The photo tile reads only fileRet.photo and keeps both
     * per-camera counts at 0.
     */
    private List<GalleryItem> buildItems(FileNumModel fileRet) {
        if (items.size() > 0) {
            items.clear();
        }
        GalleryItem normalItem = new GalleryItemData();
        normalItem.data = NORMAL_TYPE;
        normalItem.count = 0;
        normalItem.name = activity.getString(R.string.dc_normal_video);
        normalItem.isVideo = true;
        items.add(normalItem);

        GalleryItem eventItem = new GalleryItemData();
        eventItem.data = EVENT_TYPE;
        eventItem.count = 0;
        eventItem.name = activity.getString(R.string.dc_event_video);
        eventItem.isVideo = true;
        items.add(eventItem);

        GalleryItem parkItem = new GalleryItemData();
        parkItem.data = PARKING_TYPE;
        parkItem.count = 0;
        parkItem.name = activity.getString(R.string.dc_park_video);
        parkItem.isVideo = true;
        items.add(parkItem);

        GalleryItem timeLapseItem = new GalleryItemData();
        timeLapseItem.data = TIME_LAPSE_TYPE;
        timeLapseItem.count = 0;
        timeLapseItem.name = activity.getString(R.string.dc_time_lapse_video);
        timeLapseItem.isVideo = true;
        items.add(timeLapseItem);

        GalleryItem photoItem = new GalleryItemData();
        photoItem.data = PHOTO_TYPE;
        photoItem.count = 0;
        photoItem.name = activity.getString(R.string.photo);
        photoItem.isVideo = false;
        items.add(photoItem);

        // Removing through the iterator lets tiles be dropped while walking the list without a
        // ConcurrentModificationException.
        Iterator<GalleryItem> itemIterator = items.iterator();
        while (itemIterator.hasNext()) {
            GalleryItem item = itemIterator.next();
            if (NORMAL_TYPE == (int) item.data) {
                if (TextUtils.isEmpty(fileRet.normalFront) && TextUtils.isEmpty(fileRet.normalRear)) {
                    itemIterator.remove();
                } else {
                    int frontCount = parseCount(fileRet.normalFront);
                    int rearCount = parseCount(fileRet.normalRear);
                    ((GalleryItemData) item).frontCount = frontCount;
                    ((GalleryItemData) item).rearCount = rearCount;
                    item.count = frontCount + rearCount;
                }
            } else if (EVENT_TYPE == (int) item.data) {
                if (TextUtils.isEmpty(fileRet.eventFront) && TextUtils.isEmpty(fileRet.eventRear)) {
                    itemIterator.remove();
                } else {
                    int frontCount = parseCount(fileRet.eventFront);
                    int rearCount = parseCount(fileRet.eventRear);
                    ((GalleryItemData) item).frontCount = frontCount;
                    ((GalleryItemData) item).rearCount = rearCount;
                    item.count = frontCount + rearCount;
                }
            } else if (PARKING_TYPE == (int) item.data) {
                if (TextUtils.isEmpty(fileRet.parkFront) && TextUtils.isEmpty(fileRet.parkRear)) {
                    itemIterator.remove();
                } else {
                    int frontCount = parseCount(fileRet.parkFront);
                    int rearCount = parseCount(fileRet.parkRear);
                    ((GalleryItemData) item).frontCount = frontCount;
                    ((GalleryItemData) item).rearCount = rearCount;
                    item.count = frontCount + rearCount;
                }
            } else if (TIME_LAPSE_TYPE == (int) item.data) {
                if (TextUtils.isEmpty(fileRet.timeLaspeFront) && TextUtils.isEmpty(fileRet.timeLaspeRear)) {
                    itemIterator.remove();
                } else {
                    int frontCount = parseCount(fileRet.timeLaspeFront);
                    int rearCount = parseCount(fileRet.timeLaspeRear);
                    ((GalleryItemData) item).frontCount = frontCount;
                    ((GalleryItemData) item).rearCount = rearCount;
                    item.count = frontCount + rearCount;
                }
            } else if (PHOTO_TYPE == (int) item.data) {
                if (TextUtils.isEmpty(fileRet.photo)) {
                    itemIterator.remove();
                } else {
                    item.count = parseCount(fileRet.photo);
                }
            }
        }
        return items;
    }

    private void loadFileNum() {
        // Both outcomes hide the spinner, but only a non-null model clears loading and updates the
        // list. An error leaves loading true, so the next resume shows the spinner again.
        ResponseListener<FileNumModel> cb = new ResponseListener<FileNumModel>() {
            @Override
            public void onResponse(FileNumModel fileRet) {
                if (loading) {
                    activity.hideCircleProgress();
                }
                if (null != fileRet) {
                    loading = false;
                    onFileNumLoaded(fileRet);
                }
            }

            @Override
            public void onError(int errCode, String msg) {
                if (loading) {
                    activity.hideCircleProgress();
                }
            }
        };
        // These five platform names get FileCountDetailRequest, and onFileNumLoaded hands its
        // model to buildItems. Every other platform gets FileCountRequest, whose numCount2 string
        // is split on '+'.
        if ("MJMirrorDashCam".equals(activity.getPlatformName()) || "MJDashCam1s".equals(activity.getPlatformName()) || "MAIDashCam1s".equals(activity.getPlatformName())
                || "MaiDashCamLowCostDown".equals(activity.getPlatformName()) || "Mai2800HisiDashCam".equals(activity.getPlatformName())) {
            new FileCountDetailRequest(activity, cb).sendDefaultRequest();
        } else {
            new FileCountRequest(activity, cb).sendDefaultRequest();
        }
    }

    /**
     * Uses the same platform test as loadFileNum, so the detailed branch reads the per-category
     * fields and the other branch reads numCount2.
     */
    public void onFileNumLoaded(final FileNumModel fileNum) {
        if ("MJMirrorDashCam".equals(activity.getPlatformName()) || "MJDashCam1s".equals(activity.getPlatformName()) || "MAIDashCam1s".equals(activity.getPlatformName())
                || "MaiDashCamLowCostDown".equals(activity.getPlatformName()) || "Mai2800HisiDashCam".equals(activity.getPlatformName())) {
            // For the detailed platforms, the list is built only when numCount2 is empty.
            // Otherwise nothing is shown and no thumbnail chain starts.
            if (TextUtils.isEmpty(fileNum.numCount2)) {
                buildItems(fileNum);
                this.view.setItems(items);
                this.view.notifyDataSetChanged();
                activity.handler.postDelayed(selectRunnable, 400);
            }
        } else {
            if (items.size() > 0) {
                items.clear();
            }
            // Splits numCount2 on '+' into normal, event and photo counts; for example "5+2+9"
            // gives tiles with counts 5, 2 and 9. With fewer than three fields, the method returns
            // after clearing items and before the view is updated.
            String[] countStr = fileNum.numCount2.split("\\+");
            if (countStr.length <= 2) {
                return;
            }

            // Unlike buildItems, this branch keeps every tile even when its count is zero. It
            // leaves frontCount and rearCount at 0, so loadItemAt asks camera 0 for these tiles.
            GalleryItem normalItem = new GalleryItemData();
            normalItem.data = NORMAL_TYPE;
            normalItem.count = parseCount(countStr[0]);
            normalItem.name = activity.getString(R.string.dc_normal_video);
            normalItem.isVideo = true;
            items.add(normalItem);

            GalleryItem eventItem = new GalleryItemData();
            eventItem.data = EVENT_TYPE;
            eventItem.count = parseCount(countStr[1]);
            eventItem.name = activity.getString(R.string.dc_event_video);
            eventItem.isVideo = true;
            items.add(eventItem);

            GalleryItem photoItem = new GalleryItemData();
            photoItem.data = PHOTO_TYPE;
            photoItem.count = parseCount(countStr[2]);
            photoItem.name = activity.getString(R.string.photo);
            photoItem.isVideo = false;
            items.add(photoItem);

            this.view.setItems(items);
            this.view.notifyDataSetChanged();
            activity.handler.postDelayed(selectRunnable, 400);
        }
    }

    /**
     * Trims and parses a decimal count, returning 0 for null, empty or unparseable text: " 12 "
     * gives 12 and "abc" gives 0.
     */
    private int parseCount(String number) {
        try {
            if (!TextUtils.isEmpty(number)) {
                return Integer.valueOf(number.trim());
            }
        } catch (Exception ignore) {
        }
        return 0;
    }

    /**
     * Walks the tiles from position to the end, one request at a time. Each callback, success or
     * error, recurses with position + 1, and the range check ends the chain past the last tile.
     * Tiles with no files skip the request, get an empty url and move on at once.
     */
    public void loadItemAt(final int position) {
        AppLog.logDebug(TAG, "  " + position);
        if (position >= items.size() || position < 0) return;
        final GalleryItem item = items.get(position);
        if (null == item || item.count <= 0) {
            setThumbnail(null, item);
            loadItemAt(position + 1);
            return;
        }
        final String dir;
        // Camera index 1 is used only when frontCount is 0 and rearCount is not. For example, 0
        // front and 4 rear gives camera 1, while 2 front and 4 rear gives camera 0.
        int camera = 0;
        switch ((int) item.data) {
            case NORMAL_TYPE:
                dir = "Normal";
                if (((GalleryItemData) item).frontCount == 0 && ((GalleryItemData) item).rearCount != 0) {
                    camera = 1;
                }
                break;
            case EVENT_TYPE:
                dir = "Event";
                if (((GalleryItemData) item).frontCount == 0 && ((GalleryItemData) item).rearCount != 0) {
                    camera = 1;
                }
                break;
            case PARKING_TYPE:
                // The parking directory name depends on the platform: one platform uses "Parking"
                // and all others use "Monitor", the same split onItemClick makes.
                if ("Mai2800HisiDashCam".equals(activity.getPlatformName())) {
                    dir = "Parking";
                } else {
                    dir = "Monitor";
                }
                if (((GalleryItemData) item).frontCount == 0 && ((GalleryItemData) item).rearCount != 0) {
                    camera = 1;
                }
                break;
            case TIME_LAPSE_TYPE:
                dir = "TimeLaspe";
                if (((GalleryItemData) item).frontCount == 0 && ((GalleryItemData) item).rearCount != 0) {
                    camera = 1;
                }
                break;
            case PHOTO_TYPE:
                dir = "Picture";
                camera = 0;
                break;
            default:
                dir = "Normal";
                break;
        }
        // Requests the listing of dir on the chosen camera with FileNode.Format.all. setThumbnail
        // uses only the first returned node.
        new FileListRetryRequest(activity, true, new ResponseListener<FileBrowserResult>() {
            @Override
            public void onResponse(FileBrowserResult fileBrowserResult) {
                setThumbnail(fileBrowserResult, item);
                loadItemAt(position + 1);
            }

            @Override
            public void onError(int errCode, String msg) {
                setThumbnail(null, item);
                loadItemAt(position + 1);
            }
        }).requestDirectory(camera, dir, FileNode.Format.all, 1, 0);
    }

    /**
     * Builds the thumbnail url under /thumb on the camera host from the first listed file. A null
     * result or an empty list sets an empty url, and the tile is redrawn in every case.
     */
    private void setThumbnail(final FileBrowserResult result, GalleryItem item) {
        if (null == item) return;
        if (null != result) {
            List<FileNode> fileNodes = result.getFileList();
            if (null != fileNodes && fileNodes.size() > 0) {
                FileNode fileNode = fileNodes.get(0);
                // Names without "SD/" are appended whole. Otherwise everything up to and including
                // the last "SD" is cut, so "/mnt/SD/Normal/a.mp4" becomes /thumb/Normal/a.mp4 on
                // the host.
                if (fileNode.mName.indexOf("SD/") < 0) {
                    item.url = "http://" + CameraUrls.getHost(activity) + "/thumb" + fileNode.mName;
                } else {
                    String name = fileNode.mName;
                    item.url = "http://" + CameraUrls.getHost(activity) + "/thumb" + name.substring(name.lastIndexOf("SD") + 2);
                }
            } else {
                item.url = "";
            }
        } else {
            item.url = "";
        }
        this.view.notifyItemChanged(items.indexOf(item));
    }

    @Override
    public void onItemClick(GalleryItem item) {
        // Each source pairs a directory with a camera index. The platforms named in each case get
        // entries for cameras 0 and 1, others get camera 0 only, and photos always use camera 0. A
        // tile code outside the switch sends an empty list.
        ArrayList<MeidaSourcesNode> mediaSources = new ArrayList<MeidaSourcesNode>();
        switch ((int) item.data) {
            case NORMAL_TYPE:
                if ("MJMirrorDashCam".equals(activity.getPlatformName()) || "Mai2800HisiDashCam".equals(activity.getPlatformName())) {
                    mediaSources.add(new MeidaSourcesNode("Normal", 0));
                    mediaSources.add(new MeidaSourcesNode("Normal", 1));
                } else {
                    mediaSources.add(new MeidaSourcesNode("Normal", 0));
                }
                break;
            case EVENT_TYPE:
                if ("MJMirrorDashCam".equals(activity.getPlatformName()) || "Mai2800HisiDashCam".equals(activity.getPlatformName())) {
                    mediaSources.add(new MeidaSourcesNode("Event", 0));
                    mediaSources.add(new MeidaSourcesNode("Event", 1));
                } else {
                    mediaSources.add(new MeidaSourcesNode("Event", 0));
                }
                break;
            case PARKING_TYPE:
                if ("MJMirrorDashCam".equals(activity.getPlatformName())) {
                    mediaSources.add(new MeidaSourcesNode("Monitor", 0));
                    mediaSources.add(new MeidaSourcesNode("Monitor", 1));
                } else if ("Mai2800HisiDashCam".equals(activity.getPlatformName())) {
                    mediaSources.add(new MeidaSourcesNode("Parking", 0));
                    mediaSources.add(new MeidaSourcesNode("Parking", 1));
                } else {
                    mediaSources.add(new MeidaSourcesNode("Monitor", 0));
                }
                break;
            case TIME_LAPSE_TYPE:
                if ("MJMirrorDashCam".equals(activity.getPlatformName()) || "Mai2800HisiDashCam".equals(activity.getPlatformName())) {
                    mediaSources.add(new MeidaSourcesNode("TimeLaspe", 0));
                    mediaSources.add(new MeidaSourcesNode("TimeLaspe", 1));
                } else {
                    mediaSources.add(new MeidaSourcesNode("TimeLaspe", 0));
                }
                break;
            case PHOTO_TYPE:
                mediaSources.add(new MeidaSourcesNode("Picture", 0));
                break;
        }
        // BrowserActivity receives the list under the extra key "meidia_sources".
        Intent it = activity.newIntent(BrowserActivity.class);
        it.putParcelableArrayListExtra("meidia_sources", mediaSources);
        activity.startActivity(it);
    }
}
