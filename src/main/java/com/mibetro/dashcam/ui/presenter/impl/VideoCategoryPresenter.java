/*
 * Drives the dashcam's media-category gallery. The constructor builds the category items once. On
 * each resume, after 200 ms, it starts EdogStatusPoller, and when the poller reports the target
 * state it fetches per-type file counts 300 ms later. applyFileCounts writes those counts into the
 * items and, after 400 ms, loadCategory walks the list from position 0, requesting the first page
 * of each non-empty category one at a time to set its thumbnail URL. A click builds
 * MeidaSourcesNode entries (directory name, camera id) and opens BrowserActivity with them;
 * onPause removes the pending runnables, and each async step re-checks that the activity is
 * RESUMED.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import android.content.Intent;

import androidx.lifecycle.Lifecycle;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.api.ApiRequests;
import com.mibetro.dashcam.request2.FileBrowserRequest;
import com.mibetro.dashcam.request2.FileCountRequest;
import com.mibetro.dashcam.download.EdogStatusPoller;
import com.mibetro.dashcam.model.MeidaSourcesNode;
import com.mibetro.dashcam.model.hisi.HisiFileBrowserResult;
import com.mibetro.dashcam.model.hisi.HisiFileCount;
import com.mibetro.dashcam.model.hisi.HisiFileNode;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.activity.BrowserActivity;
import com.mibetro.dashcam.ui.adapter.GalleryView;
import com.mibetro.dashcam.ui.contract.PageLifecycle;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.util.AppLog;

import java.util.ArrayList;
import java.util.List;

public class VideoCategoryPresenter implements PageLifecycle, GalleryView.GalleryItemListener {
    private final static String TAG = "VideoCategoryPresenter";

    /**
     * Category ids stored in each item's data field and switched on in applyFileCounts,
     * loadCategory and onItemClick. TYPE_ALL replaces TYPE_NORMAL on the platforms checked in
     * buildCategories.
     */
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_EVENT = 1;
    private static final int TYPE_MONITOR = 2;
    private static final int TYPE_TIME_LAPSE = 3;
    private static final int TYPE_PICTURE = 4;
    private static final int TYPE_RESERVED = 5;
    private static final int TYPE_ALL = 10;

    /**
     * Built once by buildCategories and handed to the view as the same list. List position is the
     * adapter position used by notifyItemChanged and the order in which thumbnails load.
     */
    private List<GalleryView.GalleryItem> categories = new ArrayList<>();
    private BaseDeviceActivity activity;
    private GalleryView view;
    /**
     * Kept as a field so that onPause can remove it; it starts the thumbnail chain at position 0.
     */
    private Runnable postCategoryRunnable = new Runnable() {
        @Override
        public void run() {
            loadCategory(0);
        }
    };

    public VideoCategoryPresenter(BaseDeviceActivity activity, GalleryView view) {
        this.activity = activity;
        this.view = view;
        // The listener is set before buildCategories so clicks reach onItemClick from the moment
        // items are shown.
        view.setListener(this);
        buildCategories();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onBackPressed() {
        // Asks the shared poller instance to check status, passing no callback.
        EdogStatusPoller.getInstance(activity).checkStatus(null);
    }

    @Override
    public void onPause() {
        // Stops both pending runnables from starting after the page leaves the foreground. The 300
        // ms lambda that calls loadFileCounts is not removed, which is why loadFileCounts checks
        // the lifecycle itself.
        activity.handler.removeCallbacks(resumeRunnable);
        activity.handler.removeCallbacks(postCategoryRunnable);
    }

    /**
     * True until the first non-null count reply. The spinner is shown and hidden only while it is
     * true, so later resumes refresh counts without a spinner.
     */
    private boolean firstLoad = true;

    private Runnable resumeRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips the whole poll if the activity is no longer resumed when the delay ends.
            if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) return;
            if (firstLoad) {
                activity.showCircleProgress();
            }
            // The poller reports through this callback. When isTarget is true, counts are loaded
            // 300 ms later; otherwise the first-load spinner is hidden and nothing is fetched.
            EdogStatusPoller.getInstance(activity).startPolling((isTarget, code) -> {
                if (isTarget) {
                    // 加载媒体数量
                    activity.handler.postDelayed(() -> loadFileCounts(), 300L);
                } else {
                    if (firstLoad) {
                        activity.hideCircleProgress();
                    }
                }
            });

        }
    };

    @Override
    public void onResume() {
        // Each resume schedules a new poll 200 ms later, and onPause cancels it if the page leaves
        // first.
        activity.handler.postDelayed(resumeRunnable, 200L);
    }

    private void loadFileCounts() {
        // Needed because the posted lambda that calls this method is not cancelled by onPause.
        if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) {
            if (firstLoad) {
                activity.hideCircleProgress();
            }
            return;
        }
        new FileCountRequest(activity, new ResponseListener<List<HisiFileCount>>() {
            @Override
            public void onError(int errorCode, String error) {
                // An error leaves firstLoad true, so the next resume shows the spinner again and
                // retries the counts.
                if (firstLoad) {
                    activity.hideCircleProgress();
                }
            }

            @Override
            public void onResponse(List<HisiFileCount> result) {
                if (firstLoad) {
                    activity.hideCircleProgress();
                }
                // A null reply hides the spinner but leaves the counts unchanged and firstLoad
                // true.
                if (result != null) {
                    firstLoad = false;
                    applyFileCounts(result);
                }
            }
        }).query();
    }

    private void buildCategories() {
        // Cases 3 and 4 are TYPE_TIME_LAPSE and TYPE_PICTURE. The time-lapse item is added only on
        // some platforms, so the list holds four or five items and a list position does not always
        // equal the type id; later code switches on data, not on the index.
        for (int i = 0; i < 5; i++) {
            switch (i) {
                case 0:
                    CountedCategory normalCategory = new CountedCategory();
                    normalCategory.data = TYPE_NORMAL;
                    normalCategory.name = activity.getString(R.string.dc_normal_video);
                    normalCategory.count = 0;
                    normalCategory.isVideo = true;
                    // On these three platforms the first item counts every video, under TYPE_ALL,
                    // instead of normal videos only.
                    if ("Mai1500HisiDashCam".equals(activity.getPlatformName()) || "Mai1500HisiDashCamIntl".equals(activity.getPlatformName()) || "Mai2200HisiDashCam".equals(activity.getPlatformName())) {
                        normalCategory.data = TYPE_ALL;
                        normalCategory.name = activity.getString(R.string.dc_all_video);
                    }
                    normalCategory.placeholderRes = R.drawable.dc_ic_video_normal_placeholder;
                    categories.add(normalCategory);
                    break;
                case 1:
                    CountedCategory eventCategory = new CountedCategory();
                    eventCategory.data = TYPE_EVENT;
                    eventCategory.name = activity.getString(R.string.dc_event_video);
                    eventCategory.count = 0;
                    eventCategory.isVideo = true;
                    eventCategory.placeholderRes = R.drawable.dc_ic_video_event_placeholder;
                    categories.add(eventCategory);
                    break;
                case 2:
                    CountedCategory parkCategory = new CountedCategory();
                    parkCategory.data = TYPE_MONITOR;
                    parkCategory.name = activity.getString(R.string.dc_park_video);
                    parkCategory.count = 0;
                    parkCategory.isVideo = true;
                    parkCategory.placeholderRes = R.drawable.dc_ic_video_park_placeholder;
                    categories.add(parkCategory);
                    break;
                case TYPE_TIME_LAPSE:
                    // 延时摄影只在支持的机型和渠道上显示
                    CountedCategory timeLapseCategory = new CountedCategory();
                    timeLapseCategory.data = TYPE_TIME_LAPSE;
                    timeLapseCategory.name = activity.getString(R.string.dc_time_lapse_video);
                    timeLapseCategory.count = 0;
                    timeLapseCategory.isVideo = true;
                    timeLapseCategory.placeholderRes = R.drawable.dc_ic_video_time_lapse_placeholder;
                    // Time lapse depends on the platform name and, for some platforms, also on the
                    // channel. For example, MAIHisiDashCam shows it only for channels 16001001 and
                    // 16001002. MAI4KHisiDashCam and any platform not listed never get the item.
                    if(activity.getPlatformName().equals("MAIHisiDashCam")){
                        if (activity.getChannel().equals(16001001L) || activity.getChannel().equals(16001002L)){
                            categories.add(timeLapseCategory);
                        }
                    }else if (activity.getPlatformName().equals("MAIHisiMirrorDashCam")){
                        if (activity.getChannel().equals(18001001L) || activity.getChannel().equals(18001002L)){
                            categories.add(timeLapseCategory);
                        }
                    }else if (activity.getPlatformName().equals("MAIHisiDashCam2")){
                        if (activity.getChannel().equals(26001001L)){
                            categories.add(timeLapseCategory);
                        }
                    }else if (activity.getPlatformName().equals("MAIStreamMediaDashCam")){
                        if (activity.getChannel().equals(30001001L) || activity.getChannel().equals(30001002L)){
                            categories.add(timeLapseCategory);
                        }
                    }else if(activity.getPlatformName().equals("MAI4KHisiDashCam")){

                    }else if (activity.getPlatformName().equals("Mai16HisDashCam")){
                        categories.add(timeLapseCategory);
                    }else if (activity.getPlatformName().equals("Mai1300HisDashCam")){
                        categories.add(timeLapseCategory);
                    }else if (activity.getPlatformName().equals("Mai2500HisiDashCam")){
                        categories.add(timeLapseCategory);
                    }else if (activity.getPlatformName().equals("Mai2500HisiDashCamInland")){
                        categories.add(timeLapseCategory);
                    }else if (activity.getPlatformName().equals("Mai2400HisiDashCam")){
                        if (activity.getChannel().equals(40001001L) || activity.getChannel().equals(40001002L)){
                            categories.add(timeLapseCategory);
                        }
                    }else if (activity.getPlatformName().equals("Mai2401HisiDashCam")){
                        if (activity.getChannel().equals(49001001L) || activity.getChannel().equals(49001002L)){
                            categories.add(timeLapseCategory);
                        }
                    }else if (activity.getPlatformName().equals("Mai1500HisiDashCam") || activity.getPlatformName().equals("Mai1500HisiDashCamIntl")){
                        categories.add(timeLapseCategory);
                    }else if (activity.getPlatformName().equals("Mai2200HisiDashCam")){
                        categories.add(timeLapseCategory);
                    }
                    break;
                case TYPE_PICTURE:
                    // The picture item is a plain GalleryItem, not a CountedCategory, so
                    // TYPE_PICTURE paths must never cast to CountedCategory; none of the switches
                    // below do.
                    GalleryView.GalleryItem picCategory = new GalleryView.GalleryItem();
                    picCategory.data = TYPE_PICTURE;
                    picCategory.name = activity.getString(R.string.photo);
                    picCategory.count = 0;
                    picCategory.isVideo = false;
                    picCategory.placeholderRes = R.drawable.dc_ic_pic_placeholder;
                    categories.add(picCategory);
                    break;
            }

        }
        // The view gets this same list instance, so the later in-place changes only need the
        // notify calls to show.
        view.setItems(categories);
        view.notifyDataSetChanged();
    }

    /**
     * 设置文件数量
     */
    public void applyFileCounts(List<HisiFileCount> fileCounts) {
        // Video categories are built as CountedCategory, so the casts below hold. A type code
        // missing from the reply becomes 0 through parseCount.
        for (GalleryView.GalleryItem category : categories) {
            int type = (int) category.data;
            // Two-camera platforms sum one code per camera. For example, normal with "4"=12 and
            // "8"=5 stores cameraOneCount 12, cameraTwoCount 5 and count 17.
            if ("MAIHisiMirrorDashCam".equals(activity.getPlatformName()) || "MAIStreamMediaDashCam".equals(activity.getPlatformName()) ||"Mai16HisDashCam".equals(activity.getPlatformName())||
                    "MAI4KHisiDashCam".equals(activity.getPlatformName())||"Mai2500HisiDashCam".equals(activity.getPlatformName())||"Mai2500HisiDashCamInland".equals(activity.getPlatformName())||
                    "Mai2400HisiDashCam".equals(activity.getPlatformName())||"Mai2401HisiDashCam".equals(activity.getPlatformName())||"Mai1500HisiDashCam".equals(activity.getPlatformName()) ||
                    "Mai1500HisiDashCamIntl".equals(activity.getPlatformName())||"Mai2200HisiDashCam".equals(activity.getPlatformName())) {
                switch (type) {
                    case TYPE_NORMAL:
                        int hisiFileCount = parseCount(findFileCount(fileCounts, "4"));
                        int hisiFileCount2 = parseCount(findFileCount(fileCounts, "8"));
                        ((CountedCategory) category).cameraOneCount = hisiFileCount;
                        ((CountedCategory) category).cameraTwoCount = hisiFileCount2;
                        category.count = hisiFileCount + hisiFileCount2;
                        break;
                    case TYPE_EVENT:
                        hisiFileCount = parseCount(findFileCount(fileCounts, "1"));
                        hisiFileCount2 = parseCount(findFileCount(fileCounts, "6"));
                        ((CountedCategory) category).cameraOneCount = hisiFileCount;
                        ((CountedCategory) category).cameraTwoCount = hisiFileCount2;
                        category.count = hisiFileCount + hisiFileCount2;
                        break;
                    case TYPE_MONITOR:
                        hisiFileCount = parseCount(findFileCount(fileCounts, "2"));
                        hisiFileCount2 = parseCount(findFileCount(fileCounts, "7"));
                        ((CountedCategory) category).cameraOneCount = hisiFileCount;
                        ((CountedCategory) category).cameraTwoCount = hisiFileCount2;
                        category.count = hisiFileCount + hisiFileCount2;
                        break;
                    case TYPE_TIME_LAPSE:
                        hisiFileCount = parseCount(findFileCount(fileCounts, "5"));
                        hisiFileCount2 = parseCount(findFileCount(fileCounts, "9"));
                        ((CountedCategory) category).cameraOneCount = hisiFileCount;
                        ((CountedCategory) category).cameraTwoCount = hisiFileCount2;
                        category.count = hisiFileCount + hisiFileCount2;
                        break;
                    case TYPE_PICTURE:
                        hisiFileCount = parseCount(findFileCount(fileCounts, "3"));
                        category.count = hisiFileCount;
                        break;
                    // TYPE_ALL items exist only on platforms in the list above, so only this
                    // branch needs a case for code "10".
                    case TYPE_ALL:
                        hisiFileCount = parseCount(findFileCount(fileCounts, "10"));
                        category.count = hisiFileCount;
                        break;
                }
            } else {
                // Single-camera platforms read one code per category and never set the per-camera
                // counts, so those stay 0.
                switch (type) {
                    case TYPE_NORMAL:
                        int hisiFileCount = parseCount(findFileCount(fileCounts, "0"));
                        category.count = hisiFileCount;
                        break;
                    case TYPE_EVENT:
                        hisiFileCount = parseCount(findFileCount(fileCounts, "1"));
                        category.count = hisiFileCount;
                        break;
                    case TYPE_MONITOR:
                        hisiFileCount = parseCount(findFileCount(fileCounts, "2"));
                        category.count = hisiFileCount;
                        break;
                    case TYPE_TIME_LAPSE:
                        hisiFileCount = parseCount(findFileCount(fileCounts, "5"));
                        category.count = hisiFileCount;
                        break;
                    case TYPE_PICTURE:
                        hisiFileCount = parseCount(findFileCount(fileCounts, "3"));
                        category.count = hisiFileCount;
                        break;
                }
            }
        }

        view.notifyDataSetChanged();

        // 加载分类项缩略图
        activity.handler.postDelayed(postCategoryRunnable, 400);
    }

    /**
     * Returns the first entry whose type string matches, so a repeated type uses its first entry.
     * It returns null for a null list, an empty list or no match.
     */
    private HisiFileCount findFileCount(List<HisiFileCount> fileCounts, String type) {
        if (fileCounts == null || fileCounts.size() <= 0) return null;
        for (HisiFileCount fileCount : fileCounts) {
            if (type.equals(fileCount.getType())) {
                return fileCount;
            }
        }
        return null;
    }

    /**
     * Turns the trimmed count text into an int; for example, " 7 " gives 7. A null entry, a null
     * count (its trim throws, and the catch takes it) or non-numeric text all give 0.
     */
    private int parseCount(HisiFileCount fileCount) {
        int count = 0;
        if (fileCount != null) {
            try {
                count = Integer.valueOf(fileCount.getCount().trim());
            } catch (Exception e) {
            }
        }
        return count;
    }

    /**
     * Recursive chain: each step calls itself with position + 1 after its callback or its skip,
     * and it ends once position reaches the list size.
     */
    public void loadCategory(final int position) {
        // Stops the chain if the activity has left the resumed state, for example after onPause.
        if (activity.getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) return;
        AppLog.logDebug(TAG, "  " + position);
        if (position >= categories.size() || position < 0) return;
        String key = "";
        String key2 = "";
        final GalleryView.GalleryItem category = categories.get(position);
        // An empty category gets an empty URL without a request, and the chain moves on at once in
        // the same call.
        if (category == null || category.count <= 0) {
            applyThumbnail(null, category, true);
            loadCategory(position + 1);
            return;
        }
        // Uses camera one's code unless camera one has 0 files and camera two has some; for
        // example, event with counts 0 and 3 uses "6". On single-camera platforms both per-camera
        // counts stay 0, so normal falls to "0" and the other types keep their first code, which
        // matches the codes their counts came from. TYPE_ALL lands in the default and uses "0".
        switch ((int) category.data) {
            case TYPE_NORMAL:
                key = "4";
                key2 = "8";
                if(((CountedCategory) category).cameraOneCount == 0 && ((CountedCategory) category).cameraTwoCount != 0){
                    key = key2;
                } else if (((CountedCategory) category).cameraOneCount == 0 && ((CountedCategory) category).cameraTwoCount == 0) {
                    key = "0";
                }
                break;
            case TYPE_EVENT:
                key = "1";
                key2 = "6";
                if(((CountedCategory) category).cameraOneCount == 0 && ((CountedCategory) category).cameraTwoCount != 0){
                    key = key2;
                }
                break;
            case TYPE_MONITOR:
                key = "2";
                key2 = "7";
                if(((CountedCategory) category).cameraOneCount == 0 && ((CountedCategory) category).cameraTwoCount != 0){
                    key = key2;
                }
                break;
            case TYPE_TIME_LAPSE:
                key = "5";
                key2 = "9";
                if(((CountedCategory) category).cameraOneCount == 0 && ((CountedCategory) category).cameraTwoCount != 0){
                    key = key2;
                }
                break;
            case TYPE_PICTURE:
                key = "3";
                break;
            default:
                key = "0";
                break;
        }
        // Copied because key is reassigned, so it is not effectively final and cannot be read
        // inside the anonymous listener.
        final String code = key;

        final GalleryView.GalleryItem item = category;
        final int index = position;
        new FileBrowserRequest(activity, new ResponseListener<HisiFileBrowserResult>() {
            @Override
            public void onError(int errorCode, String error) {
                // A failed request clears the thumbnail, and the chain continues with the next
                // category.
                applyThumbnail(null, category, true);
                loadCategory(index + 1);
            }

            @Override
            public void onResponse(HisiFileBrowserResult result) {
                // Code "3" (pictures) gets a photo URL; every other code gets a video thumbnail
                // URL.
                applyThumbnail(result, item, !code.equals("3"));
                loadCategory(index + 1);
            }
        }).loadFirstPage(key);
    }

    /**
     * Only the first file of the page sets the URL, and only when its size is above 0. Every other
     * case, including a null result, sets an empty URL. The view then refreshes the position of
     * this category in the list.
     */
    private void applyThumbnail(HisiFileBrowserResult result, GalleryView.GalleryItem category, boolean isVideo) {
        if (category == null) return;
        if (result != null) {
            List<HisiFileNode> rows = result.getFileNodeList();
            if (rows != null && rows.size() > 0) {
                HisiFileNode node= rows.get(0);
                if(node.getFileSize() > 0 ) {
                    if(isVideo) {
                        category.url = ApiRequests.getVideoThumbnailUrl(activity.getPlatformName(),node);
                    } else {
                        category.url = ApiRequests.getPhotoUrl(node);
                    }
                }else {
                    category.url = "";
                }
            } else {
                category.url = "";
            }
        } else {
            category.url = "";
        }
        view.notifyItemChanged(categories.indexOf(category));
    }

    @Override
    public void onItemClick(GalleryView.GalleryItem category) {
        // This platform list is narrower than the one in applyFileCounts: Mai16HisDashCam,
        // Mai1500HisiDashCam, Mai1500HisiDashCamIntl and Mai2200HisiDashCam use the single-camera
        // branch here. On two-camera platforms each video type adds nodes for cameras 0 and 1,
        // except time lapse, which adds camera 1 only on three platforms.
        ArrayList<MeidaSourcesNode> meidaSources = new ArrayList<>();
        int type = (int) category.data;
        if ("MAIHisiMirrorDashCam".equals(activity.getPlatformName()) || "MAIStreamMediaDashCam".equals(activity.getPlatformName())||"MAI4KHisiDashCam".equals(activity.getPlatformName()) ||
                "Mai2500HisiDashCam".equals(activity.getPlatformName())||"Mai2500HisiDashCamInland".equals(activity.getPlatformName()) ||"Mai2400HisiDashCam".equals(activity.getPlatformName()) ||"Mai2401HisiDashCam".equals(activity.getPlatformName())) {
            switch (type) {
                case TYPE_NORMAL:
                    meidaSources.add(new MeidaSourcesNode("Normal", 0));
                    meidaSources.add(new MeidaSourcesNode("Normal", 1));
                    break;
                case TYPE_EVENT:
                    meidaSources.add(new MeidaSourcesNode("Event", 0));
                    meidaSources.add(new MeidaSourcesNode("Event", 1));
                    break;
                case TYPE_MONITOR:
                    meidaSources.add(new MeidaSourcesNode("Monitor", 0));
                    meidaSources.add(new MeidaSourcesNode("Monitor", 1));
                    break;
                case TYPE_TIME_LAPSE:
                    meidaSources.add(new MeidaSourcesNode("TimeLaspe", 0));
                    if("MAIHisiMirrorDashCam".equals(activity.getPlatformName())||"MAIStreamMediaDashCam".equals(activity.getPlatformName())||"MAI4KHisiDashCam".equals(activity.getPlatformName())) {
                        meidaSources.add(new MeidaSourcesNode("TimeLaspe", 1));
                    }
                    break;
                case TYPE_PICTURE:
                    meidaSources.add(new MeidaSourcesNode("Picture", 0));
                    break;
            }
        } else {
            switch (type) {
                case TYPE_NORMAL:
                    meidaSources.add(new MeidaSourcesNode("Normal", 0));
                    break;
                case TYPE_EVENT:
                    meidaSources.add(new MeidaSourcesNode("Event", 0));
                    break;
                case TYPE_MONITOR:
                    meidaSources.add(new MeidaSourcesNode("Monitor", 0));
                    break;
                case TYPE_TIME_LAPSE:
                    meidaSources.add(new MeidaSourcesNode("TimeLaspe", 0));
                    break;
                case TYPE_PICTURE:
                    meidaSources.add(new MeidaSourcesNode("Picture", 0));
                    break;
                // TYPE_ALL exists only on platforms that take this branch. MediaBrowsePresenter
                // has no case for "All", so that node is browsed with code "0".
                case TYPE_ALL:
                    meidaSources.add(new MeidaSourcesNode("All", 0));
                    break;
            }
        }
        Intent intent = activity.newIntent(BrowserActivity.class);
        // The node list is passed to BrowserActivity as a parcelable array list extra under this
        // key.
        intent.putParcelableArrayListExtra("meidia_sources", meidaSources);
        activity.startActivity(intent);
    }

    /**
     * Per-camera file counts that applyFileCounts fills only on two-camera platforms; loadCategory
     * reads them to pick which camera's code to browse.
     */
    public class CountedCategory extends GalleryView.GalleryItem {
        public int cameraOneCount;
        public int cameraTwoCount;
    }

}
