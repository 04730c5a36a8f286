/*
 * Shows a swipeable pager of zoomable images with a "current/total" title, in one of two modes
 * chosen at creation. Given a plain list of paths, it lets the user delete the shown image after
 * confirmation, broadcasting the removed path locally and closing once none remain. Given a JSON
 * list of FeedPic entries, it hides delete and, on long press, asks for storage permission before
 * a download of the current picture's origin URL can start. The shared fields files and position
 * drive the title, the adapter and deletion, so onCreate must fill them before initViews reads
 * them.
 */
package com.mibetro.midrive.app.ui.activity.gallery;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.FeedPic;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.app.ui.view.PhotoViewPager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.ImageLoader;
import com.mibetro.midrive.base.service.ImageLoaderFactory;
import com.mibetro.midrive.base.ui.view.ConfirmDialog;
import com.mibetro.midrive.base.utils.WindowStyleUtils;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class PublishPhotoViewerActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener{
    /**
     * Keys used by both the launching intent and the saved-instance bundle, so a recreated
     * activity reads its state under the same names it was launched with.
     */
    public static final String FILE_LIST_KEY = "file_list";
    public static final String FILE_POS_KEY = "file_pos";
    public static final String FEED_PIC_LIST_KEY = "feed_pic_list";
    private RelativeLayout rootLayout;
    PhotoViewPager viewPager;
    TextView titleView;
    private View returnView;
    private View deleteView;
    ArrayList<String> files;
    /**
     * Index of the shown page. The page-change listener keeps it in sync, and it is clamped into
     * 0..files.size()-1 in initViews and after a delete.
     */
    int position;
    private PhotoPagerAdapter adapter;
    /**
     * Created by initDownloader on the first download and reused afterwards.
     */
    private f.b.a.b.n downloader;
    private ImageLoader imageLoader;
    /**
     * Non-null only when a feed-picture JSON list was supplied. Its presence hides delete, and
     * onLongClick acts only in this mode.
     */
    List<FeedPic> feedPics;
    /**
     * The raw JSON is what gets saved; feedPics and files are rebuilt from it in onCreate.
     */
    private String feedPicJson;

    /**
     * The path is broadcast before it is removed, so the intent still carries it. With duplicate
     * paths, remove(Object) drops the first equal entry.
     */
    final void deleteCurrent() {
        String file = files.get(position);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        Intent publishIntent = new Intent("com.mibetro.midrive.app.ui.activity.gallery.PublishActivity.delete.file");
        publishIntent.putExtra("file", file);
        localBroadcastManager.sendBroadcast(publishIntent);
        files.remove(file);
        // If items remain, the pager is refreshed and position is clamped. For example, deleting
        // the last of 3 (position 2) leaves size 2, so position becomes 1 and the title reads 2/2.
        if (files.size() > 0) {
            adapter.notifyDataSetChanged();
            if (position >= files.size()) {
                position = files.size() -1;
            }
            if (position < 0) {
                position = 0;
            }
            titleView.setText((position + 1) + "/" + files.size());
        }

        else {
            // Nothing is left to show, so the viewer closes.
            finish();
        }
    }

    /**
     * The instance is built only when the field is still null, so later downloads reuse it.
     */
    private void initDownloader() {
        if (downloader == null) {
            downloader = new f.b.a.b.n.a_2(this)
                    .a(f.b.a.b.n.a(this, BaseApplication.getInstance(this).getCachePath()))
                    .a(new f.b.a.b.a.h_2())
                    .a();
        }
    }


    /**
     * Builds one page per entry in files, inflating a fresh layout for each page and loading its
     * image into the PhotoView.
     */
    class PhotoPagerAdapter extends PagerAdapter {
        private void loadImage(String path, Object page) {
            final PhotoView img = (PhotoView) page;
            // 本地文件需要加上 file:// 前缀
            String url = (!TextUtils.isEmpty(path) && !path.startsWith("http")) ? "file://" + path : path;
            imageLoader.loadImage(url, new PhotoLoadListener(this, img));
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page's key object is its own root view, which is what instantiateItem returns.
            return view == o;
        }

        @Override
        public int getCount() {
            // Returns zero when no list was given, so the pager shows no pages.
            return (files != null ? files.size() : 0);
        }

        // 删除图片后强制重建所有页面
        @Override
        public int getItemPosition(Object o) {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is inflated without a parent and then added by hand, because
            // instantiateItem must attach the page to the container itself.
            View convertView = LayoutInflater.from(container.getContext()).inflate(R.layout.item_photo_view, null);
            container.addView(convertView);

            PhotoView imageView = (PhotoView) convertView.findViewById(R.id.photo_view);
            loadImage(files.get(position), imageView);
            return convertView;
        }
    }


    /**
     * Must run after files is set, because it reads the list's size for the clamp and the title.
     * An out-of-range start index, including the -1 default when none was passed, falls back to 0;
     * for example, position 5 with 3 files shows 1/3.
     */
    private void initViews() {
        viewPager = (PhotoViewPager) findViewById(R.id.photo_page);
        // Keeps two pages on each side of the current one alive, so neighbouring images stay
        // loaded while swiping.
        viewPager.setOffscreenPageLimit(2);
        titleView = (TextView) findViewById(R.id.page_title);
        returnView = findViewById(R.id.page_return);
        returnView.setOnClickListener(this);
        deleteView = findViewById(R.id.page_del);
        // Feed mode hides delete and clears its listener, so the delete dialog cannot open.
        if (feedPics != null) {
            deleteView.setVisibility(View.GONE);
            deleteView.setOnClickListener(null);
        }
        else {
            deleteView.setVisibility(View.VISIBLE);
            deleteView.setOnClickListener(this);
        }
        if (position >= files.size()) {
            position = 0;
        } else if (position < 0) {
            position = 0;
        }
        titleView.setText((position + 1) + "/" + files.size());
        adapter = new PhotoPagerAdapter();
        viewPager.setAdapter(adapter);
        // Called after the adapter is set, so the index refers to pages that exist.
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                // Stores the selected page for deleteCurrent and for saved state; the title counts
                // from 1.
                PublishPhotoViewerActivity.this.position = position;
                titleView.setText((position + 1) + "/" + files.size());
            }
        });
    }

    /**
     * Saved state takes priority over the intent. When feed JSON is present, files is rebuilt from
     * each FeedPic's origin URL in order, replacing any list passed in, so page i matches
     * feedPics.get(i).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            files = savedInstanceState.getStringArrayList(FILE_LIST_KEY);
            feedPicJson = savedInstanceState.getString(FEED_PIC_LIST_KEY);
            position = savedInstanceState.getInt(FILE_POS_KEY, -1);
        }
        else {
            files = getIntent().getStringArrayListExtra(FILE_LIST_KEY);
            position = getIntent().getIntExtra(FILE_POS_KEY, -1);
            feedPicJson = getIntent().getStringExtra(FEED_PIC_LIST_KEY);
        }
        if (!TextUtils.isEmpty(feedPicJson)) {
            feedPics = JSON.parseArray(feedPicJson, FeedPic.class);
            files  = new ArrayList<>();
            for (FeedPic feedPic : feedPics) {
                files.add(feedPic.getOriginUrl());
            }
        }
        // Set before initViews, because the adapter's pages use it to load their images.
        imageLoader = ImageLoaderFactory.getImageLoader(this);
        hideTitleBar();
        setContentView(R.layout.activity_publish_photo_viewer);
        rootLayout = (RelativeLayout) findViewById(R.id.root);

        // Runs after setContentView, so findViewById can find the layout's views.
        initViews();
        // Status-bar styling depends on the API level. Levels 23+ and 21+ paint the bar black
        // through the utility modes. Levels 19–20 use a translucent status bar and a black window,
        // and give the root layout the theme's window-background colour. Below 19, nothing
        // changes.
        if (Build.VERSION.SDK_INT >= 23) {
            WindowStyleUtils.setDefaultStatusBarMode(getWindow(), false);
            WindowStyleUtils.setPrimaryStatusBarMode(getWindow(), true);
            WindowStyleUtils.setSecondaryStatusBarMode(getWindow(), true);
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        } else if(Build.VERSION.SDK_INT >= 21) {
            boolean set = WindowStyleUtils.setPrimaryStatusBarMode(getWindow(), true);
            if (!set) {
                WindowStyleUtils.setSecondaryStatusBarMode(getWindow(), true);
            }
            getWindow().setStatusBarColor(getResources().getColor(R.color.black));
        } else if (Build.VERSION.SDK_INT >= 19) {
            TypedValue typedValue = new TypedValue();
            getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true);
            int color = getResources().getColor(typedValue.resourceId);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (WindowStyleUtils.setPrimaryStatusBarMode(getWindow(), false)) {
                getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.BLACK));
            } else if (WindowStyleUtils.setSecondaryStatusBarMode(getWindow(), false)) {
                getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.BLACK));
            } else {
                getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.BLACK));
            }
            rootLayout.setBackgroundColor(color);
        }
    }

    /**
     * Both files and feedPicJson are saved; on restore, a non-empty JSON wins and files is rebuilt
     * from it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList(FILE_LIST_KEY, files);
        outState.putInt(FILE_POS_KEY, position);
        outState.putString(FEED_PIC_LIST_KEY, feedPicJson);
    }

    /**
     * Delete runs only after the user confirms; cancel closes the dialog and does nothing.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.page_return) {
            onBackPressed();
        }
        else if (view.getId() == R.id.page_del) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(getString(R.string.publish_delete_photo_alert));
            dialog.setNegativeButton(getString(R.string.cancel), null);
            dialog.setPositiveButton(getString(R.string.confirm), new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    deleteCurrent();
                }
            });
            dialog.show();
        }
    }

    /**
     * Only feed mode offers to save the picture locally, and confirming starts the permission
     * request. The method returns false in every case, so the long press is never reported as
     * consumed.
     */
    @Override
    public boolean onLongClick(View view) {
        if (feedPics != null) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(getString(R.string.my_zone_photo_save_local));
            dialog.setNegativeButton(getString(R.string.cancel), null);
            dialog.setPositiveButton(getString(R.string.confirm), new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    requestStoragePermission();
                }
            });
            dialog.show();
        }
        return false;
    }

    /**
     * Requests write-external-storage permission and hands the outcome to
     * StoragePermissionListener.
     */
    final void requestStoragePermission() {
        checkPermissions(new StoragePermissionListener(this), null, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Requires feed mode, because feedPics is null otherwise. It uses the pager's current item,
     * which indexes feedPics the same way it indexes files. A loading indicator is shown before
     * the download starts, and PhotoDownloadListener receives the result.
     */
    final void downloadOriginal() {
        initDownloader();
        showLoading(getString(R.string.downloading));
        FeedPic feedPic = feedPics.get(viewPager.getCurrentItem());
        String path = feedPic.getOriginUrl();
        downloader.a(path, null, new PhotoDownloadListener(this), true);
    }


}
