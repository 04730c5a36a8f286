/*
 * Base for route-list screens that open a recorded trip on the detail page. It reuses a downloaded
 * track file when the database has one and downloads it otherwise. createView inflates the
 * subclass layout and loads the current user id before the subclass's initViews and initData run.
 * When showUploadResult receives an upload key, it looks up the stored record for the current
 * pathBean; a miss builds the downloader and runs downloadAndOpen, whose success saves a fresh
 * record and navigates. Subclasses must set pathBean before such a result arrives, since every
 * step reads its device id and start time.
 */
package com.mibetro.midrive.app.mine.travel;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.auth.AppUtils;
import com.mibetro.midrive.app.model.DBGpsInfo;
import com.mibetro.midrive.app.model.TemporaryPathData;
import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.app.service.DatabaseService;
import com.mibetro.midrive.base.analytics.Analytics;
import com.mibetro.midrive.base.ui.mvp.BaseFragment;
import com.mibetro.midrive.base.ui.mvp.EventBusBinder;
import com.mibetro.midrive.base.util.NavigationUtils;

import app.download.DownloadListener;
import app.download.DownloadManager;
import app.download.signature.SignatureGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class WheelPathBaseFragment extends BaseFragment<WheelPathView, WheelPathPresenter> implements WheelPathView {
    private static final String TAG = WheelPathBaseFragment.class.getSimpleName();
    /**
     * Top folder under the app's files directory; downloads go to
     * pathDownload/<userId>/<deviceId>.
     */
    private static final String DOWNLOAD_DIR = "pathDownload";
    /**
     * Built by hideUploadProgress, which must run before downloadAndOpen uses it.
     */
    protected DownloadManager downloader;
    protected Long userId;
    protected WheelPathReDesignBean.ListBean pathBean;

    protected abstract int getLayoutId();

    protected abstract void initViews(View view);

    protected abstract void initData();

    @Override
    public void onEventReceived(Object object) {
        EventBusBinder.dispatch(this, object);
    }

    @Override
    public void showUploadResult(String uploadKey) {
        if (TextUtils.isEmpty(uploadKey)) {
            return;
        }
        // Only a key with exactly one "?" goes on. The file name is the part of the path from its
        // last slash, so "dir/track.bin?x=1" gives "/track.bin", and "track.bin?x=1" gives
        // "/track.bin" as well.
        String[] split = uploadKey.split("\\?");
        if (split.length == 2) {
            int slash = split[0].lastIndexOf("/");
            String fileName = slash >= 0 ? split[0].substring(slash) : "/" + split[0];
            DBGpsInfo info = DatabaseService.getInstance(getContext())
                    .loadGpsInfo(userId, pathBean.getDeviceId(), pathBean.getStartTs());
            // The local file counts only when the stored path contains that name, leading slash
            // included; otherwise the track is downloaded again.
            if (info != null) {
                // 查询数据库看是否有本地存在记录
                if (info.getPath().contains(fileName)) {
                    // 查看本地
                    TemporaryPathData data = new TemporaryPathData
                            .Builder(getContext(), info.getDistance(), info.getPath())
                            .setPathBean(pathBean)
                            .build();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("key_path_info", data);

                    // This branch and the download success both put the data under "key_path_info"
                    // before navigating to the detail route.
                    NavigationUtils.navigateFromActivityWithBundle(
                            "/app_second/wheelPathDetail", _mActivity, bundle);
                } else {
                    // 重新下载
                    showCircleProgress();
                    // Called here to build the downloader, which downloadAndOpen needs right
                    // after.
                    hideUploadProgress();
                    downloadAndOpen(uploadKey);
                }
            } else {
                // 重新下载
                showCircleProgress();
                hideUploadProgress();
                downloadAndOpen(uploadKey);
            }
        }
    }


    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the subclass layout into container. userId is loaded before the subclass's init
        // steps so it is set for anything they start.
        View view = inflater.inflate(getLayoutId(), container);
        loadUserId();
        initViews(view);
        initData();
    }

    @Override
    public void showPathList(WheelPathReDesignBean bean, boolean isOnlyLocalData) {

    }

    @Override
    public void hideUploadProgress() {
        // Builds a new downloader on each call for the current user and pathBean's device folder,
        // naming files with SignatureGenerator.
        downloader = new DownloadManager.Builder(getContext())
                .setDirectory(getDownloadDir(DOWNLOAD_DIR, String.valueOf(userId), pathBean.getDeviceId()))
                .setNameGenerator(new SignatureGenerator())
                .build();
    }

    @Override
    public void showError(Throwable e) {

    }

    @Override
    protected WheelPathPresenter createPresenter() {
        return new WheelPathPresenter();
    }

    private void loadUserId() {
        MiDrive miDrive = MiDrive.getInstanceFrom(getContext());
        // The id is stored once per createView and is used for database lookups and the download
        // folder.
        Long userId = miDrive.getCurrentUser().userID;
        this.userId = userId;
    }

    /**
     * 创建文件夹
     */
    private File getDownloadDir(String... strings) {
        // Creates one level per argument with mkdir, so each parent exists before its child is
        // made.
        File downloadDir = getContext().getFilesDir();
        for (int i = 0; i < strings.length; i++) {
            String string = strings[i];
            downloadDir = new File(downloadDir, string);
            if (!downloadDir.exists()) {
                downloadDir.mkdir();
            }

        }
        return downloadDir;
    }

    /**
     * 下载后以新版路径分析的格式展示
     */
    private void downloadAndOpen(String serverPath) {
        downloader.download(serverPath,
                null, new DownloadListener() {
                    @Override
                    public void onNoSpace() {
                        // No-space, cancel and error only hide the spinner; no message is shown
                        // and the list stays.
                        hideCircleProgress();
                    }

                    @Override
                    public void onCancel() {
                        hideCircleProgress();
                    }

                    @Override
                    public void onError() {
                        hideCircleProgress();
                    }

                    @Override
                    public void onSuccess(File currentFile) {
                        // The record is rebuilt from pathBean with the new file path and the
                        // upload flag set. Average speed, max speed and duration are carried over
                        // from any older record, which is deleted before the save so the new
                        // record takes its place.
                        DBGpsInfo info = new DBGpsInfo();
                        info.setUserId(userId);
                        info.setDistance(pathBean.getDistance());
                        info.setDeviceId(pathBean.getDeviceId());
                        info.setDeviceChannel((long) pathBean.getDeviceChannel());
                        info.setDeviceType(pathBean.getDeviceType());
                        info.setDeviceModule(pathBean.getDeviceModule());
                        info.setStartTime(pathBean.getStartTs());
                        info.setEndTime(pathBean.getEndTs());
                        info.setUpload(true);
                        info.setPath(currentFile.getAbsolutePath());
                        DBGpsInfo dbGpsInfo = DatabaseService.getInstance(getContext()).loadGpsInfo(userId, pathBean.getDeviceId(), pathBean.getStartTs());
                        if (dbGpsInfo != null) {
                            info.setAvgSpeed(dbGpsInfo.getAvgSpeed());
                            info.setMaxSpeed(dbGpsInfo.getMaxSpeed());
                            info.setDuration(dbGpsInfo.getDuration());
                            DatabaseService.getInstance(getContext()).deleteGpsInfo(userId, pathBean.getDeviceId(), pathBean.getStartTs());
                        }
                        DatabaseService.getInstance(getContext()).saveGpsInfo(info);
                        hideCircleProgress();
                        // Reports a path-open event with the value "1" once the track is saved.
                        Analytics.reportPathOpen("1");
                        TemporaryPathData data = new TemporaryPathData
                                .Builder(getContext(), info.getDistance(), info.getPath())
                                .setPathBean(pathBean)
                                .build();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("key_path_info", data);

                        NavigationUtils.navigateFromActivityWithBundle(
                                "/app_second/wheelPathDetail", _mActivity, bundle);
                    }

                    // Exists, verifying and progress events are ignored, so the spinner stays
                    // until one of the other callbacks fires.
                    @Override
                    public void onExists() {

                    }

                    @Override
                    public void onVerifying() {

                    }

                    @Override
                    public void onProgress(long downloadedSize, long totalSize) {

                    }
                }, true);
    }

    @Override
    protected WheelPathView getMvpView() {
        return this;
    }

    /**
     * 轮迹
     */
    public static class PathItem {
        /**
         * TYPE_GROUP or TYPE_CHILD, set by the subclass constructors.
         */
        int viewType;
        public PathItem(int viewType) {
            this.viewType = viewType;
        }
    }

    /**
     * 头部
     */
    public static class PathDateGroup extends PathItem {

        public List<PathChildItem> children = new ArrayList<>();
        private Context context;

        /**
         * The date label is formatted once, as yyyy-MM-dd, from the time given.
         */
        public PathDateGroup(Context context, Long time) {
            super(TYPE_GROUP);
            this.context = context;
            this.date = AppUtils.formatDateWithPattern(context, time, "yyyy-MM-dd");
        }

        public void addChild(PathChildItem child) {
            children.add(child);
        }

        public String getDate() {
            return date;
        }

        public String date;

        public int getChildCount() {
            return children.size();
        }
    }

    /**
     * 轮迹子项
     */
    public static class PathChildItem extends PathItem {
        public WheelPathReDesignBean.ListBean pathBean;
        public PathDateGroup group;

        /**
         * Constructing a child adds it to its group, so each child must be created once per group
         * build or it appears twice.
         */
        public PathChildItem(PathDateGroup group, WheelPathReDesignBean.ListBean pathBean) {
            super(TYPE_CHILD);
            this.group = group;
            this.pathBean = pathBean;
            group.addChild(this);
        }

        public WheelPathReDesignBean.ListBean getPathBean() {
            return pathBean;
        }
    }

    /**
     * item 父项
     **/
    public static final int TYPE_GROUP = 0;
    /**
     * item 子项
     **/
    public static final int TYPE_CHILD = 1;
}
