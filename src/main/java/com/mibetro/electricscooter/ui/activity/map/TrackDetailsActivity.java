/*
 * Shows one recorded ride on a map and lets the user share a composed picture of it. Once onUpdate
 * runs, the camera moves and loadAllPages splits the ride's time span into five-hour windows.
 * loadTrackPoints then fetches each window page by page, calling itself from the response callback
 * until every window has been merged into trackPoints, and finally onTrackLoaded turns the points
 * into a colored route and fills the stat panels. Tapping share collects three bitmaps (map
 * snapshot, top panel, bottom panel), composeShareImage joins them once all are present, and the
 * dialog hands the result to one of five share methods that compress it first.
 */
package com.mibetro.electricscooter.ui.activity.map;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.api.TrackPointsService;
import com.mibetro.electricscooter.model.TrackPoint;
import com.mibetro.electricscooter.model.TrackPointList;
import com.mibetro.electricscooter.ui.BaseActivity;
import com.mibetro.electricscooter.ui.view.TripShareDialog;
import com.mibetro.electricscooter.util.FormatUtils;
import com.mibetro.electricscooter.util.GradientHelper;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.MapView2;
import com.mibetro.midrive.base.map.model.RouteRecord;
import com.mibetro.midrive.base.map.listener.SnapshotListener;
import com.mibetro.midrive.base.map.listener.UpdateListener;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.service.callback.RequestStateListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.BitmapUtil;
import com.mibetro.midrive.base.util.DensityUtils;
import com.mibetro.midrive.base.util.NavigationUtils;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@Route(path = "/electricscooter/trackDetails")
public class TrackDetailsActivity extends BaseActivity implements UpdateListener, View.OnClickListener {

    public static final String TRACK_DETAIL_KEY = "track_detail";
    private static final String TAG = TrackDetailsActivity.class.getSimpleName();
    /**
     * Width of each request window in milliseconds: 5 × 60 × 60 × 1000 = 18,000,000, computed in
     * int arithmetic, which fits easily, then widened to long.
     */
    private static long splitIntervalMillis = 5 * 60 * 60 * 1000; //分片保存轨迹点时间间隔，5小时
    private MapView2 mapView;
    private View shareButton;
    private View topView;
    private View bottomView;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    private TextView startPoiText;
    private TextView endPoiText;
    private TextView updateTimeText;
    private TextView valueText;
    private TextView durationText;
    private TextView speedText;

    private TextView maxSpeedText;
    /**
     * Filled from the intent before loading starts; loadAllPages, loadTrackPoints and
     * onTrackLoaded all dereference it, so it must be non-null by the time onUpdate runs.
     */
    @Autowired(name = TRACK_DETAIL_KEY)
    public RouteRecord trackDetail;
    /**
     * Latitude/longitude pairs (latitude first), built in onTrackLoaded in the same order as
     * trackPoints, so index i matches colors index i.
     */
    public List<Pair<Double, Double>> pathPoints = new ArrayList<>();
    /**
     * Collects the points of every finished window in request order, earliest window first; within
     * a window the order is whatever the server returned.
     */
    private List<TrackPoint> trackPoints = new ArrayList<>();
    /**
     * The three inputs of the share image; each is set by its own callback, and composeShareImage
     * proceeds only when all three are non-null.
     */
    private Bitmap mapSnapshot;
    private Bitmap topViewBitmap;
    private Bitmap bottomViewBitmap;
    /**
     * Saved just before the share dialog turns the status bar black, and written back when that
     * dialog is dismissed.
     */
    private int originalStatusBarColor;

    private TripShareDialog shareDialog;

    /**
     * Number of five-hour windows to fetch, set by loadAllPages; loadTrackPoints finishes once the
     * next window index would exceed it.
     */
    private int pageCount;
    /**
     * Stops composeShareImage from building a second image for one share tap; prepareShareImage
     * clears it at the start of each request.
     */
    boolean bitmapJoined = false;
    private void startLoading() {
        showCircleProgress(getString(R.string.elst_track_map_loding));
        loadAllPages();
    }

    /**
     * Works out how many windows cover the ride, rounding up. For example, a 12-hour ride is
     * 43,200,000 ms: 2 whole windows with 7,200,000 ms left over, so 3 windows; exactly 10 hours
     * gives 2. A zero or negative span falls into the first branch and gives 1.
     */
    private void loadAllPages() {
        long duration = trackDetail.getEndTime() - trackDetail.getStartTime();

        if (duration <= splitIntervalMillis) {
            pageCount = 1;
        } else {
            long remaining = duration % splitIntervalMillis;
            long wholeCount = duration / splitIntervalMillis;
            pageCount = (int) (remaining > 0 ? wholeCount + 1 : wholeCount);
        }
        AppLog.logDebug(TAG, " --- " + pageCount);
        showCircleProgress();
        // Starts window 1 in fetch mode (isSplit false) with an empty result list and server page
        // 1; the first window ends at the ride's end if it is the only one, otherwise five hours
        // after the start.
        loadTrackPoints(1, new ArrayList<>(), false, 1, trackDetail.getStartTime(),
                pageCount == 1 ? trackDetail.getEndTime() : (trackDetail.getStartTime() + splitIntervalMillis));
    }

    // 判断是否都存在
    private void composeShareImage() {
        // The map snapshot and the panel captures arrive separately, so each arrival calls this
        // and only the arrival that completes the set gets past the guard; the flag blocks a
        // repeat join.
        if (mapSnapshot != null && topViewBitmap != null && bottomViewBitmap != null && !bitmapJoined) {
            Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_70mai_share_logo);
            int iconWidth = logo.getWidth();
            int iconHeight = logo.getHeight();
            // Output is the snapshot's size plus a 160-pixel strip underneath for the logo.
            Bitmap result = Bitmap.createBitmap(mapSnapshot.getWidth(), mapSnapshot.getHeight() + 160, mapSnapshot.getConfig());
            Bitmap logoBgBitmap = Bitmap.createBitmap(mapSnapshot.getWidth(), 160, Bitmap.Config.ARGB_8888);
            logoBgBitmap.eraseColor(ContextCompat.getColor(this, R.color.white));
            // Centers the logo in the strip. For example, a 1080-wide snapshot and a 200×100 logo
            // give left = 440 and top = 30 plus the snapshot height.
            int left = (mapSnapshot.getWidth() - iconWidth) / 2;
            int top = (160- iconHeight) / 2 + mapSnapshot.getHeight();
            Canvas canvas = new Canvas(result);
            // Drawing order matters: the map first, then the top panel over its top edge, the
            // bottom panel aligned to its bottom edge, then the white strip and the logo on top of
            // the strip.
            canvas.drawBitmap(mapSnapshot, 0, 0, null);
            canvas.drawBitmap(topViewBitmap, 0, 0, null);
            canvas.drawBitmap(bottomViewBitmap, 0, mapSnapshot.getHeight() - bottomViewBitmap.getHeight(), null);
            canvas.drawBitmap(logoBgBitmap, 0, mapSnapshot.getHeight(), null);
            canvas.drawBitmap(logo, left, top, null);
            showShareDialog(result);

            AppLog.logDebug("joinBitmap  " + result.getByteCount() + result.getConfig());
            // The snapshot's pixels are already drawn into result, so it is recycled here; the
            // panel bitmaps are kept and reused on later shares, because prepareShareImage
            // recaptures them only when they are null.
            bitmapJoined = true;
            if (mapSnapshot != null && !mapSnapshot.isRecycled()) {
                mapSnapshot.recycle();
            }
        }
    }


    /**
     * Runs after the last window is merged. With no points it only hides the progress indicator,
     * so no route is drawn and no text is filled.
     */
    private void onTrackLoaded() {
        // 关闭弹窗
        hideCircleProgress();
        AppLog.logDebug(TAG, "load complete " + trackPoints.size());
        if (trackPoints.size() == 0) {
            return;
        }
        // Point order is reversed for every label except this one; the reversed order is what the
        // gradient colors and the route's start and end markers follow.
        if (!"GAODE_LEIYIN".equals(trackDetail.getLabel())) {
            Collections.reverse(trackPoints);
        }
        for (TrackPoint pt:
                trackPoints) {
            Pair<Double, Double> latlng = new Pair<>(pt.getLat(), pt.getLon());
            pathPoints.add(latlng);
        }

        int startColor = ContextCompat.getColor(this, R.color.track_start);
        int endColor = ContextCompat.getColor(this, R.color.track_end);
        final List<Integer> colors = new ArrayList<>();
        // One color per point, taken in sequence from nextColor, so colors has exactly as many
        // entries as pathPoints.
        GradientHelper gradientHelper = new GradientHelper(trackPoints.size(), endColor, startColor);
        for (int i = 0; i < trackPoints.size(); i++) {
            colors.add(gradientHelper.nextColor());
        }
        final ImageView start = new ImageView(this);
        start.setImageResource(R.drawable.bg_track_start);
        final ImageView end = new ImageView(this);
        end.setImageResource(R.drawable.bg_track_end);

        // The route draw is delayed 200 ms and reads the panel heights inside the runnable, after
        // the panels below have been made visible, so the heights passed as map padding come from
        // their current layout.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mapView.drawRoute(start, end, pathPoints, colors, (int) DensityUtils.dpToPx(getResources(), 5f),
                        100, topView.getHeight(), 100, bottomView.getHeight() + 200, trackDetail.getLabel());
                bottomView.setVisibility(View.VISIBLE);
                topView.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);
            }
        }, 200);

        topView.setVisibility(View.VISIBLE);
        // The start label shows the start and end addresses joined with no separator, and the end
        // label shows the note followed by the description.
        startPoiText.setText(String.format("%s%s", trackDetail.getStartAddress(), trackDetail.getEndAddress()));
        endPoiText.setText(String.format("%s%s", trackDetail.getNote(), trackDetail.getDescription()));
        bottomView.setVisibility(View.VISIBLE);
        updateTimeText.setText(dateFormat.format(trackDetail.getStartTime()));
        valueText.setText(FormatUtils.formatKilometers(trackDetail.getCount()));
        // The time span is converted from milliseconds to whole seconds before formatting. For
        // example, 5,400,000 ms becomes 5400 s; the int cast holds spans up to about 24 days.
        durationText.setText(FormatUtils.formatDuration((int) ((trackDetail.getEndTime() - trackDetail.getStartTime()) / 1000)));
        // The same getCount value used as kilometers above is the distance passed here, with the
        // duration in seconds.
        speedText.setText(FormatUtils.formatAverageSpeed(trackDetail.getCount(), (int) ((trackDetail.getEndTime() - trackDetail.getStartTime()) / 1000)));
        maxSpeedText.setText(trackDetail.getImageUrl());
    }

    /**
     * Only hides the progress indicator. Points from windows that had already finished stay in
     * trackPoints, but nothing is drawn.
     */
    private void onTrackLoadError() {
        hideCircleProgress();
        AppLog.logDebug("load err " + trackPoints.size());
    }

    /**
     * The map snapshot arrives through the listener, while the panel captures run synchronously
     * through captureViewBitmap. If the snapshot comes back null, composeShareImage never passes
     * its guard and no dialog appears.
     */
    private void prepareShareImage() {
        bitmapJoined = false;
        mapView.takeSnapshot(new SnapshotListener() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                if (bitmap != null) {
                    AppLog.logDebug(" snap shot " + bitmap.getByteCount() + "  " +bitmap.getConfig());
                    mapSnapshot = bitmap;
                    composeShareImage();
                }
            }
        });
        if (topViewBitmap == null) {
            captureViewBitmap(topView, new BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    if (bitmap != null) {
                        topViewBitmap = bitmap;
                        AppLog.logDebug(" onTransformComplete mTopView " + topViewBitmap.getByteCount() + "  " + topViewBitmap.getConfig());
                        composeShareImage();
                    }
                }
            });
        }
        if (bottomViewBitmap == null) {
            captureViewBitmap(bottomView, new BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap bitmap) {
                    if (bitmap != null) {
                        bottomViewBitmap = bitmap;
                        AppLog.logDebug(" onTransformComplete mBottomView " + bottomViewBitmap.getByteCount() + "  " + bottomViewBitmap.getConfig());
                        composeShareImage();
                    }
                }
            });
        }
    }

    /**
     * The share button gets its click listener only here, so taps before this callback do nothing.
     * The camera moves to a fixed coordinate before the track is loaded.
     */
    @Override
    public void onUpdate() {
        shareButton.setOnClickListener(this);
        mapView.moveCamera(31.17666046, 121.41345459);
        startLoading();
    }

    @Override
    public void onClick(View v) {
        // Drops rapid repeated taps so one tap does not start overlapping captures and dialogs.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.share) {
            prepareShareImage();
        }
    }
    /**
     * Order matters: the router is set up before the layout is set, and initViews needs that
     * layout for its findViewById calls.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NavigationUtils.initRouter(this);
        setContentView(R.layout.activity_track_details);
        setTitle(getString(R.string.track_details));
        initViews(savedInstanceState);
    }

    /**
     * Dismisses the last share dialog shown so its window does not outlive the activity; dialogs
     * from earlier shares are not tracked.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        bottomView.destroyDrawingCache();
        topView.destroyDrawingCache();
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores trackDetail under the same key the injector reads from the intent.
        outState.putSerializable(TRACK_DETAIL_KEY, trackDetail);
        mapView.onSaveInstanceState(outState);
    }

    private void initViews(Bundle savedInstanceState) {
        // The map view is used as a fragment placed in the R.id.map container; commit() is
        // asynchronous, so the fragment may not yet be attached when this method returns.
        mapView = BaseApplication.from(this).getMapManager().getMapView(this, 1);
        getSupportFragmentManager().beginTransaction().replace(R.id.map, mapView).commit();
        topView = findViewById(R.id.track_top);
        startPoiText = topView.findViewById(R.id.start_poi);
        endPoiText = topView.findViewById(R.id.end_poi);
        bottomView = findViewById(R.id.track_bottom);
        updateTimeText = bottomView.findViewById(R.id.update);
        valueText = bottomView.findViewById(R.id.value);
        durationText = bottomView.findViewById(R.id.time);
        speedText = bottomView.findViewById(R.id.speed);
        maxSpeedText = bottomView.findViewById(R.id.max_speed);
        shareButton = findViewById(R.id.share);
    }



    // Loads the track split into time windows, each window fetched page by page
    private void loadTrackPoints(final int paginationPageIndex, final List<TrackPoint> result, boolean isSplit,
                                 int pageIndex, long startTime, long endTime) {
        // Works in two modes. With isSplit false it requests server page pageIndex for the window
        // from startTime to endTime and adds the results to result. With isSplit true the window
        // is finished: its points are merged and the next window starts. paginationPageIndex is
        // the 1-based window index, and a null result means failure. For example, with pageCount
        // 3, finishing window 1 requests start+5h to start+10h, window 3 runs from start+10h to
        // the ride's end, and after window 3 the next index is 4 > 3, so onTrackLoaded runs.
        if (isSplit) {
            if (result == null) {
                onTrackLoadError();
                return;
            }

            trackPoints.addAll(result);
            int nextPage = paginationPageIndex + 1;
            if (nextPage > pageCount) {
                onTrackLoaded();
                return;
            }

            long nextStartTime;
            long nextEndTime;
            if (nextPage == pageCount) {
                nextStartTime = trackDetail.getStartTime() + (nextPage - 1) * splitIntervalMillis;
                nextEndTime = trackDetail.getEndTime();
            } else {
                nextStartTime = trackDetail.getStartTime() + (nextPage - 1) * splitIntervalMillis;
                nextEndTime = trackDetail.getStartTime() + nextPage * splitIntervalMillis;
            }
            // The same list is reused for the next window, so it is cleared only after its
            // contents have been copied into trackPoints above.
            result.clear();
            loadTrackPoints(nextPage, result, false, 1, nextStartTime, nextEndTime);
            return;
        }
        // Each request gets its own service, and the response callback re-enters this method,
        // which chains every page and window one after another.
        TrackPointsService trackPointsService = new TrackPointsService(this,
                new ResponseListener<TrackPointList>() {
                    @Override
                    public void onResponse(TrackPointList data) {
                        if (data != null && data.getPoints() != null) {
                            result.addAll(data.getPoints());
                            // The server's total is compared with the points collected so far for
                            // this window. For example, with 100 points per page and a total of
                            // 250, the counts are 100 and then 200 (fetch the next page) and then
                            // 300, which is at least 250, so the window is done.
                            if (data.getTotal() <= result.size()) {
                                AppLog.logDebug(TAG,"this split data load success");
                                loadTrackPoints(paginationPageIndex, result, true, 1, startTime, endTime);
                            } else {
                                AppLog.logDebug(TAG,"this page data load success");
                                loadTrackPoints(paginationPageIndex, result, false, pageIndex + 1, startTime, endTime);
                            }
                        } else {
                            // A null or empty response is routed into split mode with a null
                            // result, which reaches onTrackLoadError; the other arguments are
                            // ignored on that path.
                            loadTrackPoints(0, null, true, 0, -1, -1);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        loadTrackPoints(0, null, true, 0, -1, -1);
                    }
                });
        // Each request is keyed by the route's category and name plus the window bounds and the
        // server page number.
        trackPointsService.requestTrackPoints(trackDetail.getCategory(), trackDetail.getRouteName(), startTime, endTime, pageIndex);
    }
    /**
     * Passed to every share call; all its callbacks are empty, so the share outcome is not
     * reported to the user.
     */
    private RequestStateListener shareListener = new RequestStateListener() {
        @Override
        public void onFinish() {
        }

        @Override
        public void onError() {
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onStart() {

        }
    };


    /**
     * Saves and darkens the status bar, then builds five targets whose positions the click
     * listener maps to share methods. For WeChat the session argument chooses between 0 and 1, and
     * for QQ 0 means shareImgByQQ and 1 means shareImgByQQZone.
     */
    private void showShareDialog(final Bitmap bitmap) {
        // The window status bar color API exists only from Lollipop on, so both saving and
        // restoring are guarded by the same version check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            originalStatusBarColor = getWindow().getStatusBarColor();
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        }

        // A new dialog is created for each share and replaces the field, which onDestroy uses.
        shareDialog = new TripShareDialog(this);

        final TripShareDialog.ShareItem[] items = new TripShareDialog.ShareItem[5];
        items[0] = new TripShareDialog.ShareItem(ContextCompat.getDrawable(this, R.mipmap.ic_share_wechat_friends), getString(R.string.weixin));
        items[1] = new TripShareDialog.ShareItem(ContextCompat.getDrawable(this, R.mipmap.ic_share_wechat_timeline), getString(R.string.weixin_timeline));
        items[2] = new TripShareDialog.ShareItem(ContextCompat.getDrawable(this, R.mipmap.ic_share_wb), getString(R.string.weibo));
        items[3] = new TripShareDialog.ShareItem(ContextCompat.getDrawable(this, R.mipmap.ic_share_qq), getString(R.string.share_qq));
        items[4] = new TripShareDialog.ShareItem(ContextCompat.getDrawable(this, R.mipmap.ic_share_qq_zone), getString(R.string.share_qq_zone));

        shareDialog.setTripData(bitmap, items);

        shareDialog.setItemClickListener(new TripShareDialog.ItemClickListener() {
            @Override
            public void onItemSelected(int position) {
                // 微信好友
                if (position == 0) {
                    shareToWeChat(0, bitmap, items[position].getTitle());
                } else if (position == 1) {
                    shareToWeChat(1, bitmap, items[position].getTitle());
                } else if(position == 2) {
                    shareToWeibo(bitmap, items[position].getTitle());
                } else if(position == 3) {
                    shareToQQ(0, bitmap, items[position].getTitle());
                } else if(position == 4) {
                    shareToQQ(1, bitmap, items[position].getTitle());
                }
            }
        });

        shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Restore the status bar color when the dialog is dismissed
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(originalStatusBarColor);
                }
            }
        });
        shareDialog.show();
        shareDialog.setGridPadding(20f);
    }


    /**
     * Returns silently when there is no share manager, and shows an information dialog when WeChat
     * is not installed. Otherwise it compresses the bitmap off the calling flow and passes both
     * the compressed bytes and the original bitmap to the manager; null or empty bytes end the
     * share after the progress indicator is hidden.
     */
    public void shareToWeChat(int session, Bitmap bmp, String name) {
        final ISnsManager snsManager = BaseApplication.from(this).getSnsManager();
        if (snsManager == null) {
            return;
        }

        if (!snsManager.isWXInstalled(this)) {
            MessageDialog messageDialog = new MessageDialog(this);
            messageDialog.setMessageText(getString(R.string.wx_not_install));
            messageDialog.setSingleButton(getString(R.string.know), null);
            messageDialog.show();
            return;
        }

        showCircleProgress();
        BitmapUtil.compressAsync(bmp, 360f, 360f, 30f, new Consumer<byte[]>() {
            @Override
            public void accept(byte[] bytes) throws Exception {
                hideCircleProgress();
                if (bytes == null ||bytes.length <= 0) {
                    return;
                }
                snsManager.shareImgByWeiXin(TrackDetailsActivity.this, session, bmp, name, null, bytes, shareListener);
            }
        });
    }

    /**
     * Follows the same steps as shareToWeChat, but checks for Weibo and passes 32f rather than 30f
     * to compressAsync.
     */
    public void shareToWeibo(Bitmap bmp, String name) {
        final ISnsManager snsManager = BaseApplication.from(this).getSnsManager();
        if (snsManager == null) {
            return;
        }

        if (!snsManager.isWBInstalled(this)) {
            MessageDialog messageDialog = new MessageDialog(this);
            messageDialog.setMessageText(getString(R.string.wb_share_not_install));
            messageDialog.setSingleButton(getString(R.string.know), null);
            messageDialog.show();
            return;
        }

        showCircleProgress();
        BitmapUtil.compressAsync(bmp, 360f, 360f, 32f, new Consumer<byte[]>() {
            @Override
            public void accept(byte[] bytes) throws Exception {
                hideCircleProgress();
                if (bytes == null ||bytes.length <= 0) {
                    return;
                }
                snsManager.shareImgByWB(TrackDetailsActivity.this, bmp, name, null, bytes, shareListener);
            }
        });
    }

    /**
     * Follows the same steps as the other share methods; after compression, session 0 goes to
     * shareImgByQQ and any other value to shareImgByQQZone.
     */
    public void shareToQQ(int session, Bitmap bmp, String name) {
        final ISnsManager snsManager = BaseApplication.from(this).getSnsManager();
        if (snsManager == null) {
            return;
        }

        if (!snsManager.isQQInstalled(this)) {
            MessageDialog messageDialog = new MessageDialog(this);
            messageDialog.setMessageText(getString(R.string.qq_share_not_install));
            messageDialog.setSingleButton(getString(R.string.know), null);
            messageDialog.show();
            return;
        }

        showCircleProgress();
        BitmapUtil.compressAsync(bmp, 360f, 360f, 32f, new Consumer<byte[]>() {
            @Override
            public void accept(byte[] bytes) throws Exception {
                hideCircleProgress();
                if (bytes == null ||bytes.length <= 0) {
                    return;
                }
                if (session == 0) {
                    snsManager.shareImgByQQ(TrackDetailsActivity.this, bmp, name, null, bytes, shareListener);
                } else {
                    snsManager.shareImgByQQZone(TrackDetailsActivity.this, bmp, name, null, bytes, shareListener);
                }
            }
        });
    }

    /**
     * Receives a captured view bitmap, which may be null; the callers in prepareShareImage ignore
     * null.
     */
    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }
    /**
     * Calls back synchronously on the calling thread with the view's own drawing cache, which
     * belongs to the view and is released by destroyDrawingCache in onDestroy; getDrawingCache can
     * return null when the cache cannot be built.
     */
    public void captureViewBitmap(View view, BitmapCallback callback) {
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        callback.onBitmapReady(view.getDrawingCache());
    }
}
