/*
 * Base screen for previewing one cloud gallery item; subclasses supply the layout, the content
 * display and whether full screen is allowed. onCreate builds the date format and the two download
 * managers. A subclass then calls initViews and loadFileDetail, which fetches the item for fileId
 * into fileDetail, sets the title and calls loadContent. Clicks lead to export, delete, the info
 * dialog, back or fetching the original. Both download actions run checkNetworkAndDownload,
 * startDownload and download in turn, and currentAction decides whether a finished file is
 * recorded and cached or posted on the LiveDataBus.
 */
package com.mibetro.midrive.app.mine.cloudgallery.detail;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.download.DownloadListener;
import app.download.DownloadManager;
import app.download.signature.SignatureGenerator;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.ApiRequests;
import com.mibetro.midrive.app.model.CloudGalleryFileDetail;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.service.LocalMediaService;
import com.mibetro.midrive.app.view.FeedDownloadProgressDialog;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.midrive.base.util.NavigationUtils;
import com.mibetro.midrive.base.util.NetworkUtils;
import com.mibetro.midrive.base.util.StatusBarUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 我的云相册详情页基类, 适用于图片和视频预览
 */
public abstract class CloudGalleryBrowserActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Must match the key the ARouter injector reads into fileId.
     */
    public static final String FILE_ID_KEY = "file_id";

    /**
     * Any currentAction other than EXPORT_ACTION, this one included, makes a finished download
     * post its path on the LiveDataBus instead of being recorded.
     */
    public static final String CHECK_ORIGIN_FILE_ACTION = "check_origin_file";

    public static final String EXPORT_ACTION = "export";

    public FrameLayout topContainer;

    public LinearLayout bottomContainer;

    public TextView exportView;

    public TextView deleteView;

    /**
     * A subclass layout may lack this view, which is why initViews null-checks it before attaching
     * the listener.
     */
    public TextView checkOriginalView;

    public View returnView;

    public View moreView;

    public TextView titleView;

    public View foregroundFrame;

    /**
     * Starts false, so the first toggleFullscreen call hides the bars and system UI.
     */
    public boolean fullscreen;

    /**
     * The only id sent to the detail request; it is filled from the intent extra by the ARouter
     * injector.
     */
    @Autowired(name = FILE_ID_KEY)
    String fileId;

    /**
     * Null until loadFileDetail succeeds. showDeleteDialog and checkNetworkAndDownload return
     * early while it is null; showFileInfo and loadContent need it already set.
     */
    public CloudGalleryFileDetail fileDetail;

    /**
     * Written just before each download starts and read in onSuccess, so the most recent request
     * decides what happens to the finished file.
     */
    public String currentAction = EXPORT_ACTION;

    /**
     * 下载相关
     */
    public DownloadManager fileLoader;
    /**
     * fileLoader saves to its default directory, while cacheLoader writes into
     * FileUtil.getRsdDir(); both name files with SignatureGenerator.
     */
    public DownloadManager cacheLoader;
    /**
     * Kept between downloads; startDownload replaces it only when it is null or not showing.
     */
    public FeedDownloadProgressDialog progressDialog;

    /**
     * Built in onCreate from a localized pattern and used only by showFileInfo to format
     * millisecond timestamps.
     */
    private SimpleDateFormat dateFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavigationUtils.initRouter(this);
        // Window.setNavigationBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(
                    ContextCompat.getColor(this, R.color.black));
        }

        dateFormat = new SimpleDateFormat(getString(R.string.date_format_yyyyMMddHHmmss), Locale.getDefault());

        // Runs in onCreate so both loaders exist before any click can start a download.
        initLoaders();
    }


    protected abstract void loadContent();

    /**
     * 是否可以全屏
     */
    public abstract boolean canToggleFullscreen();

    /**
     * Needs the content view already set, so subclasses call it after setting their layout. It
     * must also run before loadFileDetail succeeds, because showFileName writes to titleView.
     */
    public void initViews() {
        foregroundFrame = findViewById(R.id.foreground_frame);

        topContainer = findViewById(R.id.top_container);
        returnView = findViewById(R.id.page_return);
        moreView = findViewById(R.id.page_more);
        titleView = findViewById(R.id.page_title);

        // Top padding equal to the status bar height keeps the title row below the status bar.
        topContainer.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);

        bottomContainer = findViewById(R.id.bottom_container);

        exportView = findViewById(R.id.export);
        deleteView = findViewById(R.id.delete);

        exportView.setOnClickListener(this);
        returnView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        deleteView.setOnClickListener(this);

        checkOriginalView = findViewById(R.id.tv_check_original_file);
        if (checkOriginalView != null) {
            checkOriginalView.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // A single throttle guards every button, so a second tap arriving too soon on any of them
        // is dropped.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        if (view.getId() == R.id.export) {
            requestExport();
        } else if (view.getId() == R.id.delete) {
            showDeleteDialog();
        } else if (view.getId() == R.id.foreground_frame) {
            // 单击全屏
            toggleFullscreen();
        } else if (view.getId() == R.id.page_return) {
            onBackPressedSupport();
        } else if (view.getId() == R.id.page_more) {
            showFileInfo();
        } else if (view.getId() == R.id.tv_check_original_file) {
            exportOriginFile();
        }
    }

    /**
     * Sends a one-element id list and reads element 0 of the result, so a success is expected to
     * carry at least one item. An error result shows its message and closes the screen at once. A
     * thrown error instead posts a FinishActivityTask with a 100 ms delay.
     */
    public void loadFileDetail() {
        showCircleProgress();

        addDisposable(ApiRequests.getCloudGalleryFileDetails(Collections.singletonList(fileId))
                .subscribe(result -> {
                    hideCircleProgress();
                    if (result.isSuccess()) {
                        fileDetail = result.resultBodyObject.get(0);
                        showFileName();
                        loadContent();
                    } else {
                        showSnackRes(result.getDisplayErrorStringRes());
                        finish();
                    }
                }, throwable -> {
                    hideCircleProgress();
                    handler.postDelayed(new FinishActivityTask(this), 100);
                }));
    }

    /**
     * The original name takes priority over the stored name, and either one is passed through
     * SignatureGenerator.generate before it is shown. If both are empty, the title is left
     * unchanged.
     */
    private void showFileName() {
        if (!TextUtils.isEmpty(fileDetail.getFileOrigName())) {
            String fileName = new SignatureGenerator().generate(fileDetail.getFileOrigName());
            titleView.setText(fileName);
        } else if (!TextUtils.isEmpty(fileDetail.getFileName())) {
            String fileName = new SignatureGenerator().generate(fileDetail.getFileName());
            titleView.setText(fileName);
        }
    }

    /**
     * currentAction is set only inside the callback passed to runWithPermissions together with the
     * storage permission, not directly in this method.
     */
    public void requestExport() {
        runWithPermissions(() -> {
            currentAction = EXPORT_ACTION;
            checkNetworkAndDownload();
        }, null, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    /**
     * Unlike requestExport, this path goes straight to the network check with no permission step.
     */
    public void exportOriginFile() {
        currentAction = CHECK_ORIGIN_FILE_ACTION;
        checkNetworkAndDownload();
    }

    /**
     * The null checks create each loader only if it has not been assigned yet.
     */
    private void initLoaders() {
        if (fileLoader == null) {
            fileLoader = new DownloadManager.Builder(this)
                    .setNameGenerator(new SignatureGenerator())
                    .build();
        }

        if (cacheLoader == null) {
            cacheLoader = new DownloadManager.Builder(this)
                    .setDirectory(new File(FileUtil.getRsdDir()))
                    .setNameGenerator(new SignatureGenerator())
                    .build();
        }
    }

    /**
     * Does nothing until fileDetail is loaded. A file type of 1 selects the video warning; every
     * other type gets the photo text.
     */
    private void showDeleteDialog() {
        if (fileDetail == null) {
            return;
        }
        final MessageDialog dialog = new MessageDialog(this);
        if (1 == fileDetail.getFileType()) {
            dialog.setMessageText((CharSequence) getString(R.string.publish_delete_video_alert));
        } else {
            dialog.setMessageText((CharSequence) getString(R.string.publish_delete_photo_alert));
        }
        dialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFile();
            }
        });
        dialog.show();
    }

    /**
     * On success it posts a list holding the deleted id on the "cloud_gallery_success" channel,
     * then closes the screen. A failed result and a thrown error both show delete_fail and keep
     * the page open.
     */
    private void deleteFile() {
        showCircleProgress();
        List<String> ids = new ArrayList<>();
        ids.add(fileDetail.getFileId());
        addDisposable(ApiRequests.deleteFiles(ids).subscribe(result -> {
            hideCircleProgress();
            if (result.isSuccess()) {
                showSnack(getString(R.string.delete_success));
                LiveDataBus.getInstance().with("cloud_gallery_success", List.class)
                        .postValue(ids);
                finish();
            } else {
                showSnack(getString(R.string.delete_fail));
            }
        }, throwable -> {
            hideCircleProgress();
            showSnack(getString(R.string.delete_fail));
        }));
    }


    /**
     * Builds a multi-line message: the name, the capture time (start timestamp, else creation
     * timestamp), the upload time, the size, the resolution, and a duration for type 1 items that
     * have both timestamps.
     */
    private void showFileInfo() {
        StringBuilder stringBuilder = new StringBuilder();
        String fileName = "";
        if (!TextUtils.isEmpty(fileDetail.getFileOrigName())) {
            fileName = new SignatureGenerator().generate(fileDetail.getFileOrigName());
        } else if (!TextUtils.isEmpty(fileDetail.getFileName())) {
            fileName = new SignatureGenerator().generate(fileDetail.getFileName());
        }
        if (!TextUtils.isEmpty(fileName)) {
            stringBuilder.append(getString(R.string.media_file_name, fileName));
        }

        if (fileDetail.getFileStartTs() != null) {
            stringBuilder.append("\n").append(getString(R.string.media_file_data_time, dateFormat.format(new Date(fileDetail.getFileStartTs()))));
        } else if (fileDetail.getCreateTimestamp() != null) {
            stringBuilder.append("\n").append(getString(R.string.media_file_data_time, dateFormat.format(new Date(fileDetail.getCreateTimestamp()))));
        }

        if (fileDetail.getUploadTimestamp() != null) {
            stringBuilder.append("\n").append(getString(R.string.media_file_data_upload_time, dateFormat.format(new Date(fileDetail.getUploadTimestamp()))));
        }

        // This newline is added even when the size is null, so in that case the resolution line
        // follows a blank line.
        stringBuilder.append("\n");
        if (fileDetail.getMainObjSize() != null) {
            stringBuilder.append(getString(R.string.media_file_size, FileUtil.formatFileSize(fileDetail.getMainObjSize(), "B", 1)));
        }

        if (fileDetail.getMainWidth() != null && fileDetail.getMainHeight() != null) {
            stringBuilder.append("\n").append(getString(R.string.media_file_resolution, fileDetail.getMainWidth().toString(), fileDetail.getMainHeight().toString()));
        }

        if (fileDetail.getFileStartTs() !=null && fileDetail.getFileEndTs() != null && fileDetail.getFileType() == 1) {
            // Example: 125,400 ms rounds to 125 s, which gives min 2 and sec 5, shown as
            // "02:05".
            long duration =  fileDetail.getFileEndTs() - fileDetail.getFileStartTs();
            // Each part rounds the duration separately. For example, 59,600 ms rounds to 60 s,
            // giving min 1 and sec 0, shown as "01:00".
            long min = Math.round(duration / 1000.0) / 60L;
            long sec = Math.round(duration / 1000.0) % 60L;
            stringBuilder.append("\n").append(getString(R.string.media_file_duration, String.format("%02d:%02d", min, sec)));
        }
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setTitleText(getString(R.string.media_file_detail));
        messageDialog.setMessageGravity(stringBuilder.toString(), Gravity.START);
        messageDialog.setSingleButton(getString(R.string.know),null);
        messageDialog.show();
    }


    /**
     * 切换全屏
     */
    public void toggleFullscreen() {
        // Subclasses that return false from canToggleFullscreen leave fullscreen and the window
        // unchanged.
        if (!canToggleFullscreen()) {
            return;
        }
        fullscreen = !fullscreen;
        if (fullscreen) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // FLAG_FULLSCREEN hides the status bar, and FLAG_LAYOUT_NO_LIMITS lets the window
            // extend under the screen decorations. The show branch clears both flags again.
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            hideSystemUi();
            hideBars();
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            showSystemUi();
            showBars();
        }
    }

    @SuppressLint("InlinedApi")
    public void hideSystemUi() {
        // The flags are ORed into the current visibility so other flags are kept. With
        // IMMERSIVE_STICKY, a swipe reveals the navigation bar only briefly.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    @SuppressLint("InlinedApi")
    public void showSystemUi() {
        // Clears only the two flags that hideSystemUi set.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        uiOptions &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        uiOptions &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    public void hideBars() {
        bottomContainer.setVisibility(View.GONE);
        topContainer.setVisibility(View.GONE);
    }

    public void showBars() {
        topContainer.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.VISIBLE);
    }



    private void download(final String url) {
        if (progressDialog != null) {
            // Resets the dialog to 0% before the request so that no earlier value shows.
            progressDialog.showProgress(0, getString(R.string.media_download_single, 0));
        }
        fileLoader.download(url, "", new DownloadListener() {
            @Override
            public void onProgress(long totalBytes, long soFarBytes) {
                if (progressDialog != null) {
                    // 进度不超过百分之百
                    if (progressDialog.isShowing() && totalBytes > 0 && soFarBytes > 0) {
                        // totalBytes > 0 rules out division by zero. For example, 3,000 of 4,000
                        // bytes gives 75.0f and then 75.
                        final int percent = (int) Math.min(100, (soFarBytes * 100.0f / totalBytes));
                        progressDialog.showProgress(percent, getString(R.string.media_download_single, percent));
                    }
                }
            }

            @Override
            public void onSuccess(File file) {
                // Export downloads are recorded and cached; any other action posts the absolute
                // path for the subclass to pick up.
                if (currentAction.equals(EXPORT_ACTION)) {
                    uploadExportedFile(fileDetail, file);
                } else {
                    LiveDataBus.getInstance().with("cloud_gallery_picture_download_success", String.class)
                            .postValue(file.getAbsolutePath());
                }

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.showResult(true, getString(R.string.download_success));
                    // After 200 ms the success state is dismissed, with a second isShowing check
                    // in case the dialog has already closed.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }, 200);
                }
            }

            @Override
            public void onError() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.showResult(false, getString(R.string.download_fail));
                    // The failure state is dismissed after the same 200 ms delay and the same
                    // isShowing check as on success.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }, 200);
                }
            }

            @Override
            public void onExists() {

            }

            @Override
            public void onCancel() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onNoSpace() {

            }

            @Override
            public void onVerifying() {

            }
        }, true);
    }

    private void checkNetworkAndDownload() {
        // Does nothing while detail or main URL is missing. With no network it shows a snackbar
        // and stops.
        if (fileDetail != null && !TextUtils.isEmpty(fileDetail.getMainUrl())) {
            if (!NetworkUtils.isNetworkAvailable()) {
                // 没有网络
                showSnack(getString(R.string.common_hint_network_unavailable));
                return;
            }
            // A type 1 item on mobile data needs confirmation before downloading; Cancel leaves
            // everything as it is. Every other case downloads at once.
            if (NetworkUtils.isMobileConnected() && fileDetail.getFileType() != null && 1 == fileDetail.getFileType()) {
                MessageDialog dialog = new MessageDialog(this);
                dialog.setMessageText((CharSequence) getString(R.string.download_4g_alert));
                dialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //Do nothing
                    }
                });
                dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startDownload();
                    }
                });
                dialog.show();
            } else {
                startDownload();
            }
        }
    }

    private void startDownload() {
        // A dialog that is already showing is reused; otherwise a new one is made that touches
        // outside cannot dismiss.
        if (null == progressDialog || !progressDialog.isShowing()) {
            progressDialog = new FeedDownloadProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
        // The download starts 300 ms after the dialog appears and reads the main URL at that
        // moment.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                download(fileDetail.getMainUrl());
            }
        }, 300);
    }

    private void uploadExportedFile(CloudGalleryFileDetail result, File exportFile) {
        // The event gets type code 0 for a type 1 item and 1 for any other type, and the codec
        // flag matches "H265" ignoring case.
        boolean isVideo = result.getFileType() != null && 1 == result.getFileType();

        if (MiDrive.loadPlatformPlugins() != null) {
            MiDrive.loadPlatformPlugins().onRecordEvent(exportFile.getName(),
                    exportFile.getPath(),
                    (short) (isVideo ? 0 : 1),
                    exportFile.length(),
                    result.getUploadTimestamp(),
                    result.getGenDeviceChannel(),
                    result.getGenDeviceModule(),
                    result.getGenDeviceType(),
                    "H265".equalsIgnoreCase(result.getVideoCodec())
            );
        }

        // Without an rs URL, the event is reported but nothing is cached.
        if (TextUtils.isEmpty(result.getRsUrl())) {
            return;
        }

        cacheRemoteCopy(exportFile, result.getRsUrl());
    }

    /**
     * Downloads the URL through cacheLoader. On success it finds the local media item whose name
     * matches the exported file and saves the downloaded path as that item's ext file. If no item
     * matches, nothing is saved. The other callbacks ignore their events.
     */
    private void cacheRemoteCopy(final File localFile, String url) {
        cacheLoader.download(url, "", new DownloadListener() {
            @Override
            public void onSuccess(File remotePath) {
                DBLocalMediaItem localMediaItem = LocalMediaService.getInstance(CloudGalleryBrowserActivity.this).loadLocalMediaItem(localFile.getName());
                if (localMediaItem == null) {
                    return;
                }
                localMediaItem.setExtFile(remotePath.getAbsolutePath());
                LocalMediaService.getInstance(BaseApplication.getAppContext()).saveLocalMediaItem(localMediaItem);
            }

            @Override
            public void onError() {

            }

            @Override
            public void onExists() {

            }

            @Override
            public void onVerifying() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onNoSpace() {

            }

            @Override
            public void onProgress(long totalBytes, long soFarBytes) {

            }
        }, false);
    }
}
