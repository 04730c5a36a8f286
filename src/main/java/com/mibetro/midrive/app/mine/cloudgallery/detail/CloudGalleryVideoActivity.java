/*
 * Plays a cloud gallery video on the gallery browser screen. onCreate reads the screen size,
 * builds the player and its controller components in initViews, then loads the file detail.
 * loadContent sizes the player to the video's aspect ratio and shows the cover. Playback starts
 * when the user taps the prepare view: a quality URL is picked from the saved setting, the
 * IjkPlayer-backed view is started, and optional RS data is fetched in the background. The quality
 * picker and the lifecycle callbacks share videoView, and AppSettings keeps the chosen quality and
 * the mobile-network consent across screens.
 */
package com.mibetro.midrive.app.mine.cloudgallery.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.auth.AppSettings;
import com.mibetro.midrive.app.model.CloudGalleryFileDetail;
import com.mibetro.midrive.app.model.VideoQuality;
import com.mibetro.midrive.app.view.QVodControlView;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.midrive.base.util.ImageLoader2;
import com.mibetro.midrive.base.util.NetworkUtils;
import com.mibetro.midrive.base.util.RxUtils;
import com.mibetro.midrive.base.util.StatusBarUtils;

import app.download.DownloadListener;
import app.download.signature.SignatureGenerator;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import xyz.doikki.videocontroller.component.CompleteView;
import xyz.doikki.videocontroller.component.ErrorView;
import xyz.doikki.videocontroller.component.GestureView;
import tv.danmaku.ijk.media.videoplayer.component.PrepareView;
import xyz.doikki.videocontroller.component.TitleView;
import xyz.doikki.videocontroller.StandardVideoController;
import xyz.doikki.videoplayer.ijk.IjkPlayer;
import xyz.doikki.videoplayer.ijk.IjkPlayerFactory;
import tv.danmaku.ijk.media.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.player.VideoViewConfig;
import tv.danmaku.ijk.media.videoplayer.player.VideoViewManager;
import xyz.doikki.videoplayer.util.PlayerUtils;
import tv.danmaku.ijk.media.viewer.RsData;

@Route(path = "/app_second/cloudGallery/video")
public class CloudGalleryVideoActivity extends CloudGalleryBrowserActivity implements View.OnClickListener {

    public static final String FILE_ID_KEY = "file_id";

    /**
     * Filled by the ARouter injector from the "file_id" extra; left unchanged when the extra is
     * absent.
     */
    @Autowired(name = FILE_ID_KEY)
    String fileId2;

    private VideoView<IjkPlayer> videoView;
    private PrepareView prepareView;
    private ImageView thumbView;
    private StandardVideoController controller;
    private QVodControlView qualityView;
    private int screenWidth;
    private int screenHeight;
    /**
     * Set only when onPause actually paused a playing video, so that onResume restarts playback
     * just in that case.
     */
    private boolean wasPlaying;

    /**
     * Despite its name, this method starts playback: it builds the available qualities, selects
     * one, points the player at its URL and then requests RS data. It does nothing when the file
     * detail has neither a compressed nor a main URL.
     */
    private void deleteFile() {
        List<VideoQuality> videoQualityResultList = buildVideoQualities(fileDetail);
        if (videoQualityResultList.size() == 0) return;

        // Clamps the saved index to the list. For example, a saved index of 1 with only a
        // compressed URL gives a list of size 1, so min(1, 0) selects index 0.
        int defaultQualityIndex = Math.min(AppSettings.getInstance().getVideoQuality(), videoQualityResultList.size() - 1);
        qualityView.updateQualities(videoQualityResultList, Math.min(defaultQualityIndex, videoQualityResultList.size() - 1));

        VideoQuality videoQuality = videoQualityResultList.get(defaultQualityIndex);
        String videoUrl = videoQuality.videoUrl;

        // Clears RS data left over from an earlier start, so a stale list is not shown while
        // loadRsData fetches the new one.
        videoView.setRsData(null);
        videoView.setUrl(videoUrl);
        // The MediaCodec decoder is enabled only when the reported codec is exactly "hevc"; any
        // other value, including null, leaves it off.
        videoView.setEnableMediaCodec("hevc".equals(fileDetail.getVideoCodec()));//For HEVC
        videoView.start();
        // Started after start() so the video does not wait for the RS download; the result is
        // attached to the same view once it is parsed.
        loadRsData(videoView, fileDetail);
    }

    @Override
    public boolean canToggleFullscreen() {
        // Fullscreen can only be toggled from here while the player itself is not in fullscreen
        // mode.
        return !videoView.isFullScreen();
    }

    @Override
    public void initViews() {
        super.initViews();
        videoView = findViewById(R.id.play);
        boolean playOnMobileNetwork = AppSettings.getInstance().isPlayOnMobileNetwork();
        // Replaces the player configuration held by VideoViewManager with a fresh one, taking
        // mobile-network playback from the saved setting each time the views are built.
        VideoViewManager.setConfig(VideoViewConfig.newBuilder()
                //使用IjkPlayer解码
                .setPlayerFactory(new IjkPlayerFactory())
                //网络移动下播放
                .setPlayOnMobileNetwork(playOnMobileNetwork)
                .build());
        videoView.setOnStateChangeListener(new VideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                switch (playState) {
                    // 空闲状态
                    case 0:
                        // When the player drops back to idle, it is removed from its parent, but
                        // only if that parent is a FrameLayout.
                        detachFromParent(videoView);
                        break;
                }
            }
        });

        prepareView = new PrepareView(this);//创建准备播放界面
        // Persists consent in AppSettings and also updates the live VideoViewManager, so both the
        // current session and later screens skip the mobile-network prompt.
        prepareView.setContinuePlayListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 继续播放后永远允许在移动网络下播放
                AppSettings.getInstance().setPlayOnMobileNetwork(true);
                VideoViewManager.instance().setPlayOnMobileNetwork(true);
                VideoViewManager.instance().setPlayOnMobileNetNeedToast(false);//禁止提示
            }
        });
        thumbView = prepareView.findViewById(R.id.thumb);//获得缩略图控件
        // Tap flow: block playback without a network, show the cellular tip at most once while
        // mobile playback is allowed, then start playback.
        prepareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 无网络时提示
                if (!NetworkUtils.isNetworkAvailable()) {
                    showSnack(getString(R.string.common_hint_network_unavailable));
                    return;
                }
                // 根据当前网络类别显示提示
                if (VideoViewManager.instance().playOnMobileNetwork()) {
                    int networkType = PlayerUtils.getNetworkType(CloudGalleryVideoActivity.this);
                    // The code treats network type 4 as a mobile connection.
                    boolean isMobile = networkType == 4;
                    if (VideoViewManager.instance().isPlayOnMobileNetNeedToast() && isMobile) {
                        showSnack(getString(R.string.video_play_mobile_cellular_tip));
                        // Clearing the flag means the cellular tip is shown at most once, until
                        // something sets it again.
                        VideoViewManager.instance().setPlayOnMobileNetNeedToast(false);
                    }
                }

                deleteFile();

            }
        });

        controller = new StandardVideoController(this);
        ErrorView errorView = new ErrorView(this);
        controller.addControlComponent(errorView);
        CompleteView completeView = new CompleteView(this);
        controller.addControlComponent(completeView);
        TitleView titleView = new TitleView(this);//标题栏
        controller.addControlComponent(titleView);
        qualityView = new QVodControlView(this);//画质选择控件
        // Switching quality swaps the URL on the same view and replays it. The index is saved so
        // the next video opens at this quality.
        qualityView.setVideoQualityListener(new QVodControlView.OnQualityChangedListener() {
            @Override
            public void onQualityChanged(int qualityIndex, VideoQuality quality) {
                if (videoView != null) {
                    videoView.setUrl(quality.videoUrl);
                    // Recomputed here because the new URL needs the same decoder choice as the
                    // initial start.
                    videoView.setEnableMediaCodec("hevc".equals(fileDetail.getVideoCodec()));//For HEVC
                    videoView.replay(false);
                    AppSettings.getInstance().setVideoQuality(qualityIndex);
                }
            }
        });
        // Playback starts at normal speed, and the listener forwards each later speed pick to the
        // player.
        qualityView.setSpeed(1.0f);
        qualityView.setVideoSpeedChangedListener(v -> {
            if (videoView != null) {
                videoView.setSpeed(v);
            }
        });
        controller.addControlComponent(qualityView);
        controller.addControlComponent(new GestureView(this));//滑动控制视图
        // The prepare view is added last, after the other control components.
        controller.addControlComponent(prepareView);
        videoView.setVideoController(controller);//设置控制器
    }

    @Override
    protected void loadContent() {
        setTitle(fileDetail.getFileName());
        ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
        // The player fills the screen width minus its own horizontal padding, so that padding
        // stays visible.
        layoutParams.width = screenWidth - videoView.getPaddingStart() - videoView.getPaddingEnd();
        // Height follows the compressed video's aspect ratio using integer math. For example, a
        // width of 1080 with 1920x1080 gives 1080*1080/1920 = 607. When either dimension is
        // missing, a 16:9 ratio is used instead: 1080*9/16 = 607.5, truncated to 607.
        if (fileDetail.getCompressedHeight() > 0 && fileDetail.getCompressedWidth() > 0)
            layoutParams.height = layoutParams.width * fileDetail.getCompressedHeight() / fileDetail.getCompressedWidth();
        else
            layoutParams.height = (int) (layoutParams.width * 9.f / 16.f);
        videoView.setLayoutParams(layoutParams);
        ImageLoader2.displayUrl2(thumbView, fileDetail.getVideoCoverUrl(), ImageLoader2.placeholderResId);
    }

    @Override
    public void onBackPressedSupport() {
        // The player gets the first chance to handle back; the screen closes only when it returns
        // false.
        if (videoView.onBackPressed()) {
            return;
        }
        super.onBackPressedSupport();
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initViews runs before loadFileDetail, so videoView, thumbView and qualityView exist
        // before any detail is handled. The screen width is read before both, because loadContent
        // sizes the player from it.
        StatusBarUtils.setStatusBarDarkMode(getWindow(), false);
        setContentLayout(R.layout.activity_cloud_gallery_video);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        initViews();
        loadFileDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null check keeps onDestroy working if it runs before initViews assigned the player.
        if (videoView != null) {
            videoView.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView.isPlaying()) {
            videoView.pause();
            wasPlaying = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 4: 暂停状态
        if (wasPlaying && videoView.getCurrentPlayState() == 4) {
            videoView.start();
        }
        wasPlaying = false;
    }

    private void detachFromParent(VideoView<IjkPlayer> videoView) {
        if (videoView == null) return;
        ViewParent viewParent = videoView.getParent();
        if (viewParent instanceof FrameLayout) {
            ((FrameLayout) viewParent).removeView(videoView);
        }
    }

    /**
     * Downloads the RS file for the video through cacheLoader, parses it off the main thread, and
     * hands a non-empty result to the player. It returns at once when there is no detail or no RS
     * URL.
     */
    public void loadRsData(VideoView<IjkPlayer> videoView, CloudGalleryFileDetail fileDetail) {
        if (fileDetail == null || TextUtils.isEmpty(fileDetail.getRsUrl()))
            return;

        addDisposable(Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<File> d0Emitter) throws Exception {
                cacheLoader.download(fileDetail.getRsUrl(), "", new DownloadListener() {
                    @Override
                    public void onVerifying() {

                    }

                    // For an already-cached file, the local path is rebuilt as the signature of
                    // the RS URL inside the RSD directory. A value is emitted only when that file
                    // is really there.
                    @Override
                    public void onExists() {
                        // Skips emitting once the subscription is disposed, so no callback arrives
                        // after the disposable has been cleared.
                        if (d0Emitter.isDisposed()) return;
                        String signature = new SignatureGenerator().generate(fileDetail.getRsUrl());
                        File file = new File(FileUtil.getRsdDir(), signature);
                        if (file.exists()) {
                            d0Emitter.onNext(file);
                            d0Emitter.onComplete();
                        }
                    }

                    @Override
                    public void onSuccess(File file) {
                        if (d0Emitter.isDisposed()) return;
                        d0Emitter.onNext(file);
                        d0Emitter.onComplete();
                    }

                    @Override
                    public void onProgress(long transfer, long total) {

                    }

                    @Override
                    public void onNoSpace() {

                    }

                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onCancel() {

                    }
                }, false);
            }
        }).flatMap(new Function<File, ObservableSource<List<RsData>>>() {
            @Override
            public ObservableSource<List<RsData>> apply(@NonNull File file) throws Exception {
                // Reads the whole file into memory before parsing; the compose step below runs
                // this on the IO scheduler.
                return Observable.just(RsData.parse(FileUtil.readFileBytes(file)));
            }
        }).compose(RxUtils.ioToMainThread()).subscribe(new Consumer<List<RsData>>() {
            @Override
            public void accept(List<RsData> rsDataList) throws Exception {
                if (rsDataList != null && rsDataList.size() > 0) {
                    if (videoView != null) {
                        // The player receives its own copy of the parsed list rather than the list
                        // produced by the parser.
                        videoView.setRsData(new ArrayList<>(rsDataList));
                        videoView.openRs();
                    }
                }
            }
        }, new Consumer<Throwable>() {
            // Errors from the download, the file read or parsing end here, and playback continues
            // without RS data.
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        }));
    }

    /**
     * Order defines the quality index used by AppSettings: fluent (compressed URL) comes first,
     * then HD (main URL). When only the main URL exists, index 0 is HD.
     */
    private List<VideoQuality> buildVideoQualities(CloudGalleryFileDetail fileDetail) {
        List<VideoQuality> qualityResultList = new ArrayList<>();
        if (!TextUtils.isEmpty(fileDetail.getCompressedUrl()))
            qualityResultList.add(new VideoQuality(getString(R.string.video_quality_fluent), fileDetail.getCompressedUrl()));
        if (!TextUtils.isEmpty(fileDetail.getMainUrl()))
            qualityResultList.add(new VideoQuality(getString(R.string.video_quality_hd), fileDetail.getMainUrl()));
        return qualityResultList;
    }
}
