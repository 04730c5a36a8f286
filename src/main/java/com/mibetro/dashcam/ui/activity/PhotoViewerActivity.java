/*
 * Full-screen pager for a list of dashcam media entries, which arrives as a JSON array plus a
 * start index through the intent or saved state. onCreate parses the list, and initViews clamps
 * the index and wires the pager, buttons and app bar. Each page change refreshes the title and
 * enables delete and download only for entries with a positive size. Download first asks for
 * storage permission, then fetches the current entry's URL through a lazily built downloader
 * behind a progress dialog. Delete confirms, sends one of two device requests, and on success
 * removes the entry and broadcasts it locally; tapping content slides the top and bottom bars out
 * or back.
 */
package com.mibetro.dashcam.ui.activity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.download.DownloadListener;
import app.download.DownloadManager;
import app.download.signature.SignatureGenerator;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.MediaFileItem;
import com.mibetro.dashcam.request.CheckStatusTrackingRequest;
import com.mibetro.dashcam.request2.DeleteFileRequest;
import com.mibetro.dashcam.ui.adapter.PhotoPagerAdapter;
import com.mibetro.dashcam.ui.view.PhotoViewPager;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.dashcam.util.DateUtil;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.LoadingDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.midrive.base.util.StatusBarUtils;
import com.google.android.material.appbar.AppBarLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class PhotoViewerActivity extends BaseDeviceActivity implements View.OnClickListener {
    private static final String TAG = PhotoViewerActivity.class.getSimpleName();
    public static final String EXTRA_MEDIA_FILE_LIST = "media_file_list";
    public static final String EXTRA_FILE_INDEX = "file_index";

    /**
     * Entries being paged through: parsed from JSON in onCreate, written back in
     * onSaveInstanceState and shrunk by onFileDeleted.
     */
    private ArrayList<MediaFileItem> mediaFiles;
    /**
     * Index of the page on screen; the page listener keeps it in step, and delete, download,
     * detail and the selector all act on the entry at this index.
     */
    private int currentPosition;
    /**
     * When non-null the screen is in selection mode: initViews hides the title, more button and
     * bottom content and shows the checkbox, and content taps stop toggling the bars.
     */
    private ArrayList<Integer> selectedPositions;

    private View rootView;

    private AppBarLayout appBar;
    private LinearLayout foregroundFrame;
    private PhotoViewPager viewPager;
    private PhotoPagerAdapter adapter;

    private TextView titleText;
    private View topContainer, titleBar;
    private View bottomContainer, bottomContent, bottomDivider;
    private View returnButton, moreButton;
    private View deleteButton, downloadButton;
    private CheckBox selectorCheckBox;
    private View selectorContainer;
    private TextView selectedCountText;
    private View nextButton;

    /**
     * Records whether hideBars ran last, so toggleBars and the back press know which way to go.
     */
    private boolean barsHidden;
    private boolean pageScrolled;
    /**
     * Set by the app bar offset listener; true whenever the bar's vertical offset is nonzero.
     */
    private boolean appBarExpanded;

    private DownloadManager downloader;
    /**
     * Size reported by the adapter for a page; reset to 0 on each page change so the detail dialog
     * only shows a resolution reported after that change.
     */
    private int videoWidth, videoHeight;

    private View.OnClickListener contentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap first brings a shifted app bar fully back; only a tap while the offset is zero
            // toggles the bars, and never in selection mode.
            if (PhotoViewerActivity.this.appBarExpanded) {
                appBar.setExpanded(true);
            } else {
                if (selectedPositions == null) {
                    toggleBars();
                }
            }
        }
    };

    /**
     * Leaves room for the media location strip: a 1920 px window and a 300 px dimension give a
     * 1620 px minimum height.
     */
    private void updateForegroundHeight(int windowHeight) {
        int mediaLocationHeight = (int) getResources().getDimension(R.dimen.dc_media_location_height);
        foregroundFrame.setMinimumHeight(windowHeight - mediaLocationHeight);
    }

    private void expandAppBar() {
        appBar.setExpanded(true);
        // Clearing the scroll flags keeps the frame from scrolling with the content while the bar
        // stays expanded.
        AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) foregroundFrame.getLayoutParams();
        lp.setScrollFlags(0);
        foregroundFrame.setLayoutParams(lp);
    }

    private void collapseAppBar() {
        AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) foregroundFrame.getLayoutParams();
        // Puts nonzero scroll flags back so the frame scrolls with the content again.
        lp.setScrollFlags(27);
        foregroundFrame.setLayoutParams(lp);
    }

    /**
     * Built at most once, on the first download, so later downloads and the dialog's cancel
     * listener use the same manager.
     */
    private void initDownloader() {
        if (null == downloader) {
            downloader = new DownloadManager.Builder(this)
                    .setNameGenerator(new SignatureGenerator())
                    .build();
        }
    }

    private void initViews() {
        rootView = findViewById(R.id.photo_root);
        appBar = (AppBarLayout) findViewById(R.id.photo_appbar);
        foregroundFrame = (LinearLayout) findViewById(R.id.foreground_frame);

        viewPager = (PhotoViewPager) findViewById(R.id.photo_page);
        viewPager.setOffscreenPageLimit(2);//预加载个数
        titleText = (TextView) findViewById(R.id.page_title);
        topContainer = findViewById(R.id.top_container);
        topContainer.setPadding(0,StatusBarUtils.getStatusBarHeight(this),0,0);
        titleBar = topContainer.findViewById(R.id.page_title_bar);
        bottomContainer = findViewById(R.id.bottom_container);
        bottomContent = bottomContainer.findViewById(R.id.bottom_content);
        bottomDivider = bottomContainer.findViewById(R.id.bottom_divide);
        deleteButton = findViewById(R.id.page_delete);
        downloadButton = findViewById(R.id.page_download);
        returnButton = findViewById(R.id.page_return);
        moreButton = findViewById(R.id.page_more);
        selectorCheckBox = (CheckBox) findViewById(R.id.selector);
        selectorContainer = findViewById(R.id.selector_container);
        selectedCountText = (TextView) findViewById(R.id.selected_count);
        nextButton = findViewById(R.id.next);

        deleteButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        returnButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        // A missing index extra arrives as -1, and an index can also be past the end; both fall
        // back to the first entry.
        if (currentPosition >= mediaFiles.size()) {
            currentPosition = 0;
        }
        if (currentPosition < 0) {
            currentPosition = 0;
        }

        // The root height is only known after a layout pass; the listener removes itself so the
        // minimum height is set once.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                updateForegroundHeight(rootView.getHeight());
            }
        });

        titleText.setText(getDisplayName(mediaFiles.get(currentPosition)));
        // Entries without a positive size cannot be deleted or downloaded; the same rule is
        // applied again on every page change and after a delete.
        if (mediaFiles.get(currentPosition).getFileSize() <= 0) {
            deleteButton.setEnabled(false);
            downloadButton.setEnabled(false);
        }
        adapter = new PhotoPagerAdapter(this, mediaFiles);
        adapter.setListener(contentClickListener);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPosition);

        // The adapter reports a width and height for a page; they feed the resolution line of the
        // detail dialog.
        adapter.setSizeListener((w, h) -> {
            videoWidth = w;
            videoHeight = h;
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {
                pageScrolled = true;
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                MediaFileItem item = mediaFiles.get(position);
                titleText.setText(getDisplayName(item));
                // Cleared so the previous page's size never appears in this page's details.
                videoWidth = videoHeight = 0;
                if (item.getFileSize() <= 0) {
                    deleteButton.setEnabled(false);
                    downloadButton.setEnabled(false);
                } else {
                    deleteButton.setEnabled(true);
                    downloadButton.setEnabled(true);
                }
                AppLog.logDebug("onPageSelected");
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, i) -> appBarExpanded = Math.abs(i) > 0);

        if (null != selectedPositions) {
            titleText.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            bottomContent.setVisibility(View.GONE);
            selectorCheckBox.setVisibility(View.VISIBLE);
        }
    }

    private void showFileDetail() {
        // Lines are joined with newlines and shown left-aligned; the resolution line appears only
        // when both reported dimensions are positive.
        MediaFileItem item = mediaFiles.get(currentPosition);
        if (null != item) {
            StringBuilder message = new StringBuilder();
            message.append(getString(R.string.dc_media_file_name, item.getFileName()));
            // The date line is added only when the entry has a timestamp. The size line is always
            // added.
            if (item.getFileTime() != null) {
                message.append("\n");
                message.append(getString(R.string.dc_media_file_data_time, DateUtil.formatDateTime(new Date(item.getFileTime()))));
            }
            message.append("\n");
            message.append(getString(R.string.dc_media_file_size, FileUtil.formatFileSize(item.getFileSize(), "B", 0)));
            if (videoHeight > 0 && videoWidth > 0) {
                message.append("\n");
                message.append(getString(R.string.dc_media_file_resolution, String.valueOf(videoWidth), String.valueOf(videoHeight)));
            }
            MessageDialog dialog = new MessageDialog(this);
            dialog.setTitleText(getString(R.string.dc_media_file_detail));
            dialog.setMessageGravity(message.toString(), Gravity.START);
            dialog.setSingleButton(getString(R.string.know), null);
            dialog.show();
        }
    }

    /**
     * The download starts only once the storage write permission is granted, and the downloader is
     * built inside that callback so it exists before startDownload uses it.
     */
    private void onDownloadClick() {
        runWithPermissions(() -> {
            initDownloader();
            startDownload();
        }, null, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
    }

    private void startDownload() {
        // The URL is captured so cancelling the dialog cancels this download even if the user
        // pages on. The screen stays on until the success, error, cancel or no-space callback
        // clears it.
        final String url = mediaFiles.get(currentPosition).getDownloadUrl();
        viewPager.setKeepScreenOn(true);
        downloadDialog = new LoadingDialog(PhotoViewerActivity.this, false);
        downloadDialog.setMessage(getString(R.string.dc_downloading));
        downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloader.cancel(url);
            }
        });
        downloadDialog.show();
        downloadFile(url);
    }

    private void downloadFile(String url) {
        downloader.download(url, null, new DownloadListener() {
            @Override
            public void onExists() {

            }

            @Override
            public void onVerifying() {
            }

            @Override
            public void onProgress(long count, long current) {
                // Percentage from byte counts: 512 of 2048 gives 512 * 100 / 2048 = 25;
                // multiplying before dividing keeps integer precision.
                int progress = (int) (current * 100 / count);
                downloadDialog.setProgress(progress);
                downloadDialog.setMessage(getString(R.string.dc_downloading) + progress + "%");
            }

            @Override
            public void onSuccess(File file) {
                downloadDialog.showStatus(R.drawable.base_ic_success, getString(R.string.download_success));
                // The success status stays visible for one second before the dialog closes.
                handler.postDelayed(() -> downloadDialog.dismiss(), 1000);
                viewPager.setKeepScreenOn(false);

                // Only a non-empty file is recorded with the application and followed by the
                // success dialog, which is skipped if the activity is finishing or destroyed when
                // the 500 ms delay ends.
                if (file.exists() && file.length() > 0) {
                    BaseApplication.from(PhotoViewerActivity.this).onRecordDetail(file.getName(),
                            file.getPath(),
                            Short.valueOf((short) 1), file.length(),
                            getFileTimeOrNow(), getChannel(), getModule(), getType(),
                            getDeviceID(), false,0);
                    handler.postDelayed(() -> {
                        if (isDestroyed() || isFinishing())
                            return;
                        DashCamUtils.showDownloadSuccessDialog(PhotoViewerActivity.this, Short.valueOf((short) 1));
                    }, 500);
                }
            }

            @Override
            public void onError() {
                downloadDialog.dismiss();
                viewPager.setKeepScreenOn(false);
                showSnack(getString(R.string.download_fail));
            }

            @Override
            public void onCancel() {
                // Cancelling came from the dialog, which closes itself, so only the screen flag
                // needs clearing.
                viewPager.setKeepScreenOn(false);
            }

            @Override
            public void onNoSpace() {
                downloadDialog.dismiss();
                viewPager.setKeepScreenOn(false);
                showSnack(getString(R.string.download_storage_unavailable));
            }
        }, true);
    }

    private void toggleBars() {
        barsHidden = !barsHidden;
        if (barsHidden) {
            hideBars();
        } else {
            showBars();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    public void deleteCurrentFile() {
        // A spinner shows while the device deletes the entry at the current index. Model tier 1
        // sends the path and name as a pair; other tiers send the name alone. Both paths hide the
        // spinner and treat false or an error as failure. The item is captured first so the later
        // broadcast carries the entry that was on screen.
        showCircleProgress();
        final MediaFileItem item = mediaFiles.get(currentPosition);
        if (1 == DashCamUtils.getModelTier(getPlatformName())) {
            new DeleteFileRequest(this, new ResponseListener<Boolean>() {
                @Override
                public void onResponse(Boolean object) {
                    hideCircleProgress();
                    if (object) {
                        onFileDeleted(item);
                    } else {
                        showSnack(getString(R.string.delete_fail));
                    }
                }

                @Override
                public void onError(int status, String error) {
                    hideCircleProgress();
                    showSnack(getString(R.string.delete_fail));
                }
            }).sendPair(item.getFilePath(), item.getFileName());
        } else {
            new CheckStatusTrackingRequest(this, new ResponseListener<Boolean>() {
                @Override
                public void onResponse(Boolean object) {
                    hideCircleProgress();
                    if (object) {
                        onFileDeleted(item);
                    } else {
                        showSnack(getString(R.string.delete_fail));
                    }
                }

                @Override
                public void onError(int status, String error) {
                    hideCircleProgress();
                    showSnack(getString(R.string.delete_fail));
                }
            }).sendRequest(item.getFileName());
        }
    }

    /**
     * Falls back to the current clock when the entry has no timestamp, so the download record
     * always gets a time.
     */
    public Long getFileTimeOrNow() {
        MediaFileItem item = mediaFiles.get(currentPosition);
        if (item.getFileTime() != null) {
            return item.getFileTime();
        }
        return System.currentTimeMillis();
    }

    public void hideBars() {
        // The null guard covers calls before initViews has found the containers.
        if (null == bottomContainer || null == topContainer) return;

        titleBar.setVisibility(View.INVISIBLE);
        bottomContent.setVisibility(View.INVISIBLE);

        // The top bar moves up by its bottom edge, status bar padding included: a bottom at 200 px
        // animates translationY from 0 to -200 over 200 ms. The bottom bar moves down by its own
        // height.
        int topBarPx = topContainer.getBottom();
        topContainer.clearAnimation();
        ObjectAnimator topAnimator = ObjectAnimator.ofFloat(topContainer, "translationY", 0f, -topBarPx);
        topAnimator.setDuration(200);
        topAnimator.start();

        int bottomBarPx = bottomContainer.getHeight();
        bottomContainer.clearAnimation();
        ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(bottomContainer, "translationY", 0f, bottomBarPx);
        bottomAnimator.setDuration(200);
        bottomAnimator.start();
    }

    public void showBars() {
        if (null == bottomContainer || null == topContainer) return;

        titleBar.setVisibility(View.VISIBLE);
        bottomContent.setVisibility(View.VISIBLE);

        // Runs the hideBars animations in reverse over the same distances, ending both bars at
        // translation 0.
        int topBarPx = topContainer.getBottom();
        topContainer.clearAnimation();
        ObjectAnimator topAnimator = ObjectAnimator.ofFloat(topContainer, "translationY", -topBarPx, 0f);
        topAnimator.setDuration(200);
        topAnimator.start();

        int bottomBarPx = bottomContainer.getHeight();
        bottomContainer.clearAnimation();
        ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat(bottomContainer, "translationY", bottomBarPx, 0f);
        bottomAnimator.setDuration(200);
        bottomAnimator.start();
    }

    private void releaseResources() {
    }

    @Override
    public void onBackPressedSupport() {
        // With the bars hidden, back first brings them back instead of leaving the screen.
        if (barsHidden) {
            toggleBars();
        } else {
            super.onBackPressedSupport();
        }
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each index is added or removed at most once; remove takes Integer.valueOf so the list
        // drops that value, not the element at that position.
        if (isChecked) {
            if (!selectedPositions.contains(currentPosition)) {
                selectedPositions.add(currentPosition);
            }
        } else {
            if (selectedPositions.contains(currentPosition)) {
                selectedPositions.remove(Integer.valueOf(currentPosition));
            }
        }
    }

    public String getDisplayName(MediaFileItem item) {
        // Strips everything up to the last slash and the extension after the last dot:
        // "DCIM/IMG_001.jpg" gives "IMG_001". A dot at index 0 is kept, so ".tmp" stays ".tmp".
        String ret = item.getFileName();
        int pos = ret.lastIndexOf("/");
        if (pos >= 0) {
            ret = ret.substring(pos + 1);
        }
        pos = ret.lastIndexOf(".");
        if (pos > 0) {
            ret = ret.substring(0, pos);
        }
        return ret;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.page_return) {
            onBackPressed();
        } else if (v.getId() == R.id.page_more) {
            showFileDetail();
        } else if (v.getId() == R.id.page_delete) {
            // Deleting needs confirmation; only the dialog's confirm button calls
            // deleteCurrentFile.
            MessageDialog dialog = new MessageDialog(this);
            dialog.setMessageText(getString(R.string.dc_delete_single_photo_confirm));
            dialog.setLeftButton(getString(R.string.cancel), null);
            dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteCurrentFile();
                }
            });
            dialog.show();
        } else if (v.getId() == R.id.page_download) {
            onDownloadClick();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarDarkMode(getWindow(), false);
        String mediaFileListStr;
        // Saved state takes precedence over the intent, so a recreated screen reopens at its page;
        // a missing index defaults to -1, which initViews clamps to 0.
        if (savedInstanceState != null) {
            mediaFileListStr = savedInstanceState.getString(EXTRA_MEDIA_FILE_LIST);
            currentPosition = savedInstanceState.getInt(EXTRA_FILE_INDEX, -1);
        } else {
            mediaFileListStr = getIntent().getStringExtra(EXTRA_MEDIA_FILE_LIST);
            currentPosition = getIntent().getIntExtra(EXTRA_FILE_INDEX, -1);
        }
        // The list must be parsed before initViews, which reads both it and the index.
        mediaFiles = new ArrayList<>(JSON.parseArray(mediaFileListStr, MediaFileItem.class));
        setContentLayout(R.layout.dc_activity_photo_viewer);
        initViews();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys as the intent extras, so onCreate reads both sources alike.
        outState.putString(EXTRA_MEDIA_FILE_LIST, JSON.toJSONString(mediaFiles));
        outState.putInt(EXTRA_FILE_INDEX, currentPosition);
    }
    LoadingDialog downloadDialog;
    MessageDialog messageDialog;

    private void onFileDeleted(MediaFileItem item) {
        // The current index is kept, so the following entry moves into place. len is the last
        // valid index after removal: deleting index 2 of 4 gives len 2 and shows the new entry 2.
        // Deleting index 3 of 4 gives len 2 and closes the screen after 100 ms, as does deleting
        // the only entry, where len is -1.
        mediaFiles.remove(currentPosition);
        adapter.notifyDataSetChanged();
        int len = mediaFiles.size() - 1;
        AppLog.logDebug(TAG, "delete " +" len: "+len + "  mPhotoCurrentPos:  " +  currentPosition);
        // Only one entry is left, at index 0, so the title and buttons are refreshed for it.
        if (currentPosition == 0 && currentPosition == len) {
            if (currentPosition == 0) {
                MediaFileItem shown = mediaFiles.get(currentPosition);
                titleText.setText(getDisplayName(shown));
                if (shown.getFileSize() <= 0) {
                    deleteButton.setEnabled(false);
                    downloadButton.setEnabled(false);
                } else {
                    deleteButton.setEnabled(true);
                    downloadButton.setEnabled(true);
                }

            }
        } else if (currentPosition <= len) {
            MediaFileItem shown = mediaFiles.get(currentPosition);
            titleText.setText(getDisplayName(shown));
            if (shown.getFileSize() <= 0) {
                deleteButton.setEnabled(false);
                downloadButton.setEnabled(false);
            } else {
                deleteButton.setEnabled(true);
                downloadButton.setEnabled(true);
            }
        } else if (currentPosition > len) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 100);

        }
        showSnack(getString(R.string.delete_success));

        // Sends the deleted entry, as JSON under the "file" extra, to local receivers of this
        // action.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action.delete.devcie.file").putExtra("file", JSON.toJSONString(item)));
    }
}
