/*
 * Full-screen pager that previews a list of images: either local files being prepared for
 * publishing, or feed pictures given as JSON. The list comes from the intent or from saved state.
 * When feed JSON is present, each picture's origin URL replaces the file list and the screen
 * switches to feed mode, where delete is hidden and a long press offers to download the current
 * picture. In local mode, deleting broadcasts the removed path and shrinks the list, and the
 * screen closes when the list empties. currentPosition, fileList and the title counter are kept in
 * step on page changes and deletions, and all three extras are written back in
 * onSaveInstanceState.
 */
package com.mibetro.midrive.app.gallery.publish;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.download.signature.SignatureGenerator;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.FeedPic;
import com.mibetro.midrive.app.view.PhotoViewPager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.ImageDisplayer;
import com.mibetro.midrive.base.service.RequestQueueProvider;
import com.mibetro.midrive.base.service.callback.ImageLoadingListener2;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.StatusBarUtils;
import com.photoview.PhotoView;
import app.download.DownloadListener;
import app.download.DownloadManager;
import io.reactivex.functions.Action;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览
 */

public class PublishPhotoViewerActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

    public static final String EXTRA_FILE_LIST = "file_list";
    public static final String EXTRA_FILE_POS = "file_pos";
    public static final String EXTRA_FEED_PIC_LIST = "feed_pic_list";

    /**
     * Paths or URLs shown, one per page; the adapter reads it directly, so changes need
     * notifyDataSetChanged.
     */
    private ArrayList<String> fileList;
    /**
     * Raw JSON kept so it can be saved as-is and reparsed in onCreate after recreation.
     */
    private String feedPicJson;
    /**
     * Index of the shown page; clamped in initViews and deleteCurrentPhoto and updated on every
     * page selection.
     */
    private int currentPosition;

    private PhotoViewPager viewPager;
    private PublishPhotoAdapter adapter;
    private TextView titleView;
    private View returnView, deleteView;
    private RelativeLayout rootLayout;

    private ImageDisplayer imageLoader;
    private DownloadManager downloader;

    /**
     * Non-null only in feed mode; its order matches fileList, which downloadPhoto relies on to map
     * the pager index to a picture.
     */
    private List<FeedPic> feedPics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the intent; a missing position defaults to -1, which
        // initViews clamps to 0.
        if (savedInstanceState != null) {
            fileList = savedInstanceState.getStringArrayList(EXTRA_FILE_LIST);
            feedPicJson = savedInstanceState.getString(EXTRA_FEED_PIC_LIST);
            currentPosition = savedInstanceState.getInt(EXTRA_FILE_POS, -1);
        } else {
            fileList = getIntent().getStringArrayListExtra(EXTRA_FILE_LIST);
            currentPosition = getIntent().getIntExtra(EXTRA_FILE_POS, -1);
            feedPicJson = getIntent().getStringExtra(EXTRA_FEED_PIC_LIST);
        }
        // Feed JSON overrides any file list, rebuilding it from origin URLs in the same order as
        // feedPics.
        if (!TextUtils.isEmpty(feedPicJson)) {
            feedPics = JSON.parseArray(feedPicJson, FeedPic.class);
            fileList = new ArrayList<>();
            for (FeedPic feedPic : feedPics) {
                fileList.add(feedPic.getOriginUrl());
            }
        }
        // Assigned before the pager gets its adapter, whose pages load their images through it.
        imageLoader = RequestQueueProvider.getAltClient(this);
        initWindow();
        int sdkVersion = Build.VERSION.SDK_INT;

        setContentView(R.layout.activity_publish_photo_viewer);
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        // initViews relies on feedPics and fileList being settled above, to choose delete
        // visibility and clamp the position.
        initViews();

        // Status bar styling by API level. On 23 and up, and on 21–22, the bar is painted black;
        // on 21–22 dark icons are tried only when dark mode reports failure. On 19–20 the bar
        // becomes translucent, the window background is black whichever StatusBarUtils call
        // succeeds, and the root layout takes the theme's window background colour. Below 19
        // nothing changes.
        if (sdkVersion >= 23) {
            StatusBarUtils.setTranslucentStatus(getWindow(), false);
            StatusBarUtils.setStatusBarDarkMode(getWindow(), true);
            StatusBarUtils.setStatusBarDarkIcon(getWindow(), true);
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        } else if (sdkVersion >= 21) {
            boolean flag = StatusBarUtils.setStatusBarDarkMode(getWindow(), true);
            if (!flag) {
                StatusBarUtils.setStatusBarDarkIcon(getWindow(), true);
            }
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        } else if (sdkVersion >= 19) {
            TypedValue tv = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.windowBackground, tv, true);
            int color = getResources().getColor(tv.resourceId);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            boolean darkIconsApplied = StatusBarUtils.setStatusBarDarkMode(getWindow(), false);
            if (darkIconsApplied) {
                getWindow().setBackgroundDrawable(new ColorDrawable(0xFF000000));
            } else {
                boolean fallbackApplied = StatusBarUtils.setStatusBarDarkIcon(getWindow(), false);
                if (fallbackApplied) {
                    getWindow().setBackgroundDrawable(new ColorDrawable(0xFF000000));
                } else {
                    getWindow().setBackgroundDrawable(new ColorDrawable(0xFF000000));
                }
            }
            rootLayout.setBackgroundColor(color);
        }
    }

    private void initViews() {
        viewPager = (PhotoViewPager) findViewById(R.id.photo_page);
        // Keeps two pages on each side of the current one attached, so nearby images stay loaded.
        viewPager.setOffscreenPageLimit(2);
        titleView = (TextView) findViewById(R.id.page_title);
        returnView = findViewById(R.id.page_return);
        returnView.setOnClickListener(this);

        deleteView = findViewById(R.id.page_del);
        // Deleting is offered for local files only; in feed mode the button is hidden and its
        // listener removed.
        if (feedPics != null) {
            deleteView.setVisibility(View.GONE);
            deleteView.setOnClickListener(null);
        } else {
            deleteView.setVisibility(View.VISIBLE);
            deleteView.setOnClickListener(this);
        }

        // Out-of-range positions fall back to the first page: with 3 files, both 5 and -1 become
        // 0.
        if (currentPosition >= fileList.size()) {
            currentPosition = 0;
        } else if (currentPosition < 0) {
            currentPosition = 0;
        }

        // The title is one-based: position 0 of 4 shows "1/4".
        titleView.setText((currentPosition + 1) + "/" + fileList.size());
        adapter = new PublishPhotoAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                titleView.setText((currentPosition + 1) + "/" + fileList.size());
                AppLog.logDebug("onPageSelected");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * downloadPhoto runs through runWithPermissions once WRITE_EXTERNAL_STORAGE is available.
     */
    private void checkPermissionAndSave() {
        runWithPermissions(new Action() {
            @Override
            public void run() throws Exception {
                downloadPhoto();
            }
        }, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Reached only from the long-press dialog in feed mode, so feedPics is set; the pager index
     * picks the picture because fileList was built from feedPics in order.
     */
    private void downloadPhoto() {
        initDownloader();
        showCircleProgress(getString(R.string.downloading));
        final FeedPic feedPic = feedPics.get(viewPager.getCurrentItem());
        String url = feedPic.getOriginUrl();
        // The progress shown above is hidden in onError, onSuccess, onNoSpace and onCancel.
        downloader.download(url, null, new DownloadListener() {

            @Override
            public void onExists() {
            }

            @Override
            public void onError() {
                hideCircleProgress();
                showSnack(getString(R.string.download_fail));
            }

            @Override
            public void onProgress(long currentSize, long totalSize) {
            }

            @Override
            public void onSuccess(File file) {
                hideCircleProgress();
                showSnack(getString(R.string.photo_download_success));
                // Only a saved file that exists and has content is reported through onRecordEvent,
                // along with the feed picture's time stamp and device details.
                if (file.exists() && file.length() > 0) {
                    BaseApplication.from(PublishPhotoViewerActivity.this).onRecordEvent(file.getName(), file.getPath(), (short) 1,
                            file.length(), feedPic.getCreateTimeStamp(), feedPic.getDeviceChannel(),
                            feedPic.getDeviceModule(), feedPic.getDeviceType(), false);
                }
            }

            @Override
            public void onNoSpace() {
                hideCircleProgress();
                showSnack(getString(R.string.download_storage_unavailable));
            }

            @Override
            public void onCancel() {
                hideCircleProgress();
            }

            @Override
            public void onVerifying() {

            }

        }, true);
    }

    private void deleteCurrentPhoto() {
        // The path is broadcast first under this local action, so a receiver registered for it can
        // drop the same file.
        final String item = fileList.get(currentPosition);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.mibetro.midrive.app.gallery.publish.PublishActivity.delete.file").putExtra("file", item));
        // remove(Object) drops the first equal entry, so with duplicate paths it may not be the
        // page on screen.
        fileList.remove(item);
        if (fileList.size() <= 0) {
            finish();
        } else {
            // The adapter's POSITION_NONE rebuilds every page. The position is then clamped:
            // deleting index 2 of 3 leaves size 2 and moves to index 1, so the title reads "2/2".
            adapter.notifyDataSetChanged();
            if (currentPosition >= fileList.size()) {
                currentPosition = fileList.size() - 1;
            }
            if (currentPosition < 0) {
                currentPosition = 0;
            }
            titleView.setText((currentPosition + 1) + "/" + fileList.size());
        }
    }

    /**
     * Built lazily on the first download and reused; SignatureGenerator names the downloaded
     * files.
     */
    private void initDownloader() {
        if (downloader == null) {
            downloader = new DownloadManager.Builder(this)
                    .setNameGenerator(new SignatureGenerator())
                    .build();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.page_return) {
            onBackPressed();
        } else if (v.getId() == R.id.page_del) {
            MessageDialog messageDialog = new MessageDialog(PublishPhotoViewerActivity.this);
            messageDialog.setMessageText(getString(R.string.publish_delete_photo_alert));
            messageDialog.setLeftButton(getString(R.string.cancel), (View.OnClickListener) null);
            messageDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteCurrentPhoto();
                }
            });
            messageDialog.show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the possibly shortened list and the position so deletions survive recreation; the
        // feed JSON is stored raw.
        outState.putStringArrayList(EXTRA_FILE_LIST, fileList);
        outState.putInt(EXTRA_FILE_POS, currentPosition);
        outState.putString(EXTRA_FEED_PIC_LIST, feedPicJson);
    }

    /**
     * Pager adapter that builds plain views, not fragments, straight from fileList, inflating
     * item_photo_view and loading its image through imageLoader.
     */
    class PublishPhotoAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return fileList != null ? fileList.size() : 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE forces every page to be rebuilt on notifyDataSetChanged, so after a
            // deletion each position shows its new entry.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent and added by hand; destroyItem removes this same view, and
            // isViewFromObject matches it by identity.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_photo_view, null);
            container.addView(view);
            PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_view);
            loadImage(fileList.get(position), photoView);
            return view;
        }

        private void loadImage(String url, final Object object) {
            final PhotoView photoView = (PhotoView) object;
            if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
                url = "file://" + url;
            }

            imageLoader.loadBitmap(url, new ImageLoadingListener2() {

                @Override
                public void onLoadingCancelled(String arg0, View arg1) {
                    photoView.setZoomable(false);
                }

                @Override
                public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                    // The long-press listener is attached only after a successful load, so failed
                    // or cancelled pages cannot open the save dialog.
                    photoView.setOnLongClickListener(PublishPhotoViewerActivity.this);
                    photoView.setImageBitmap(arg2);
                    photoView.setZoomable(true);
                }


                @Override
                public void onLoadingFailed(String arg0, View arg1, int arg2) {
                    photoView.setImageResource(R.mipmap.ic_device_image_err);
                    photoView.setZoomable(false);
                }

                @Override
                public void onLoadingStarted(String arg0, View arg1) {
                }
            });
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Only feed pictures can be saved; in local mode a long press does nothing, and returning
        // false leaves the event unconsumed.
        if (feedPics != null) {
            MessageDialog messageDialog = new MessageDialog(PublishPhotoViewerActivity.this);
            messageDialog.setMessageText(getString(R.string.photo_save_local));
            messageDialog.setLeftButton(getString(R.string.cancel), (View.OnClickListener) null);
            messageDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkPermissionAndSave();
                }
            });
            messageDialog.show();
        }
        return false;
    }
}
