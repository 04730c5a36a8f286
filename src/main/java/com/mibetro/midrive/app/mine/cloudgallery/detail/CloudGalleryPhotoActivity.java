/*
 * Shows a photo item full width. loadContent first looks in the cache directory for a file named
 * after the SignatureGenerator output for the main URL plus "origin"; if one exists it shows the
 * original, otherwise it shows the compressed image with a placeholder sized to the image's aspect
 * ratio. When a check-original download finishes, the LiveDataBus observer copies the file into
 * the cache directory with that suffix on an IO thread, then shows the original on the main
 * thread. The cache check finds this copy only when the downloaded file's name equals the
 * SignatureGenerator output for the main URL.
 */
package com.mibetro.midrive.app.mine.cloudgallery.detail;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.download.signature.SignatureGenerator;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.midrive.base.util.ImageLoader2;
import com.mibetro.midrive.base.util.RxUtils;
import com.photoview.PhotoView;

import io.reactivex.Observable;

import java.io.File;

@Route(path = "/app_second/cloudGallery/photo")
public class CloudGalleryPhotoActivity extends CloudGalleryBrowserActivity {

    private PhotoView photoView;

    private int screenWidth;

    /**
     * Appended to a cached file's name to mark it as a copy of the original image.
     */
    public static final String ORIGIN_SUFFIX = "origin";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width in pixels, used to size placeholders to the full screen width.
        screenWidth = dm.widthPixels;

        com.mibetro.midrive.base.util.StatusBarUtils.setStatusBarDarkMode(getWindow(), false);

        // The layout has to be set before initViews looks up views, and loadFileDetail comes after
        // so that titleView exists.
        setContentLayout(R.layout.activity_cloud_gallery_photo);

        initViews();
        loadFileDetail();
        observeOriginDownload();
    }

    @Override
    public void initViews() {
        super.initViews();
        photoView = findViewById(R.id.photo);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.photo_browser_out);
    }

    @Override
    protected void loadContent() {
        String originPath = new SignatureGenerator().generate(fileDetail.getMainUrl()) + ORIGIN_SUFFIX;
         if (new File(getCacheDir(), originPath).exists()) {
             checkOriginalView.setVisibility(View.GONE);
             showOriginImage();
         } else {
             checkOriginalView.setVisibility(View.VISIBLE);
             GradientDrawable defaultDrawable = (GradientDrawable) ContextCompat.getDrawable(this, R.drawable.bg_default_image);
             // For a 1080 px screen the default height is 607.5, truncated to 607. A 3000 wide by
             // 4000 high compressed image instead gives 4000 / 3000 × 1080 = 1440.
             int defaultHeight = (int) (screenWidth * 9.0f / 16);

             int gradientHeight;
             if (fileDetail.getCompressedHeight() > 0 && fileDetail.getCompressedWidth() > 0) {
                 gradientHeight = (int) (fileDetail.getCompressedHeight() * 1.0f / fileDetail.getCompressedWidth() * screenWidth);
             } else {
                 gradientHeight = defaultHeight;
             }
             defaultDrawable.setSize(screenWidth, gradientHeight);

             ImageLoader2.displayUrl(
                 photoView,
                 fileDetail.getCompressedUrl(),
                 defaultDrawable);
         }
    }

    void observeOriginDownload() {
        // Tied to this activity's lifecycle.
        LiveDataBus.getInstance().with("cloud_gallery_picture_download_success", String.class).observe(this, path-> {
            File file = new File(path);
            File originFile = new File(getCacheDir(), file.getName() + ORIGIN_SUFFIX);
            addDisposable(Observable.just(file)
                    .map(f -> FileUtil.copyFile(file, originFile))
                    .compose(RxUtils.ioToMainThread())
                    .subscribe(b -> {
                 showOriginImage();
                 checkOriginalView.setVisibility(View.GONE);
                }));
        });
    }

    @Override
    public boolean canToggleFullscreen() {
        return true;
    }

    void showOriginImage() {
        GradientDrawable defaultDrawable = (GradientDrawable) ContextCompat.getDrawable(this, R.drawable.bg_default_image);
        // Integer division gives the same 607 px for a 1080 px screen as the float form in
        // loadContent.
        int defaultHeight = screenWidth * 9 / 16;

        int gradientHeight;
        if (fileDetail.getMainHeight() > 0 && fileDetail.getMainWidth() > 0) {
            gradientHeight = (int) (fileDetail.getMainHeight() * 1.0f / fileDetail.getMainWidth() * screenWidth);
        } else {
            gradientHeight = defaultHeight;
        }

        defaultDrawable.setSize(screenWidth, gradientHeight);

        // Loads the file that fileLoader maps to the main URL.
        ImageLoader2.displayFile(
            photoView,
            fileLoader.fileFor(fileDetail.getMainUrl()),
            defaultDrawable);
    }
}
