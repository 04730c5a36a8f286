/*
 * Composes and publishes a feed post from either one video or up to nine pictures, with text,
 * attached board labels, a location and an optional share channel. All state lives in one
 * PublishObject, which is kept as JSON in the instance bundle and, after most edits, in a
 * preference draft so an unfinished post can be reopened. Publishing is a resumable chain:
 * continuePublish reads per-file flags, requests an upload token, binds the upload service for
 * that file, and the service callback returns through handleMessage, which marks the file done and
 * starts the next step until submitFeed creates the feed.
 */
package com.mibetro.midrive.app.gallery.publish;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.ApiRequests;
import com.mibetro.midrive.app.auth.AppUtils;
import com.mibetro.midrive.app.gallery.LocalGalleryActivity;
import com.mibetro.midrive.app.gallery.photo.PhotoViewerActivity;
import com.mibetro.midrive.app.gallery.video.VideoPlayerActivity;
import com.mibetro.midrive.app.mine.homepage.PersonalHomePageActivity;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.app.model.PublishObject;
import com.mibetro.midrive.app.model.QiniuUploadToken;
import com.mibetro.midrive.app.request.feed.CheckFeedTextRequest;
import com.mibetro.midrive.app.request.feed.CreateFeedRequest;
import com.mibetro.midrive.app.request.qiniu.UploadTokenRequest;
import com.mibetro.midrive.app.service.LocalMediaService;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.analytics.Analytics;
import com.mibetro.midrive.base.map.GeocodeManager;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.service.callback.JsCallback;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.service.callback.WebBridge;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.DensityUtils;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.midrive.base.util.ImageLoader2;
import com.mibetro.midrive.base.util.NavigationUtils;
import com.mibetro.midrive.base.util.NetworkUtils;
import com.mibetro.midrive.base.util.PreferenceUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 发布feed
 * 支持视频和图片动态、标签（最多3个）和位置选择
 */
@Route(extras = 1, group = "app_second", path = "/app_second/publish")
public class PublishActivity extends BaseActivity implements View.OnClickListener {

    static final String TAG = PublishActivity.class.getSimpleName();

    /**
     * Values for PublishObject's type. NONE means the post has no media, which keeps the publish
     * button disabled and leaves only the add tile in the grid.
     */
    public static final int PUBLISH_TYPE_VIDEO = 1;
    public static final int PUBLISH_TYPE_PICTURES = 2;
    private static final int PUBLISH_TYPE_NONE = 0;
    private static final String KEY_PUBLISH_OBJECT = "publishObject";

    /**
     * Request codes passed to the picker screens and matched again in onActivityResult, so each
     * must stay distinct.
     */
    private static final int REQUEST_LOCATION = 1;
    private static final int REQUEST_GALLERY = 2;
    private static final int REQUEST_TRIM = 3;
    private static final int REQUEST_LABEL = 4;

    /**
     * Share channel ids kept in shareChannel and forwarded to the personal feed page after
     * publishing. 0 means no channel.
     */
    private static final int SHARE_WX_TIMELINE = 1;
    private static final int SHARE_WX_FRIEND = 2;
    private static final int SHARE_WEIBO = 3;
    private static final int SHARE_QQ_ZONE = 4;

    /**
     * The single draft being edited. UI changes write into it, and saveDraft persists it as JSON.
     */
    private PublishObject publishObject;
    private TextView returnButton;
    private TextView publishButton;
    private EditText contentEdit;
    private TextView textCountView;
    private RecyclerView mediaRecycler;

    private View locationView;
    private View labelView;
    private View selectedLabelHint;
    private View selectedLabelScroll;
    private LinearLayout selectedLabelContainer;
    private RecyclerView labelRecycler;

    private View locationHint;
    private LinearLayout locationContainer;

    /**
     * Share channel icons. selectShareChannel repaints them so only the chosen channel looks
     * active.
     */
    private ImageView wxTimelineIcon;
    private ImageView qqIcon;
    private ImageView weiboIcon;

    private GeocodeManager geocodeManager;
    private LocalMediaService mediaLibraryService;
    private MediaAdapter mediaAdapter;

    /**
     * Bar dialog shared by the upload steps. Each step creates it only when none is showing, so
     * one dialog carries the progress from step to step.
     */
    private HorizontalProgressDialog progressDialog;

    /**
     * Currently chosen share channel, 0 when none. selectShareChannel toggles it.
     */
    private int shareChannel;

    /**
     * When true and the GPS location resolved from the media has a POI, that location is used
     * instead of the manual coordinates in every token request and in the feed request.
     */
    private boolean useGpsLocation = true;
    private ISnsManager snsManager;
    /**
     * Set when the location screen reports that no address should be shown. Manual coordinates are
     * then not sent, and the location chip shows the no-address text.
     */
    private boolean noAddress;

    /**
     * Every known board keyed by its id, filled by restoreBoards and read by the label list and
     * the label picker.
     */
    private SparseArray<FeedBoard> boardMap = new SparseArray<>();
    /**
     * Ids of the boards listed in labelRecycler that can still be tapped to attach. Attaching
     * removes an id here and adds the board to publishObject's boards; detaching appends the id
     * back at the end.
     */
    private List<Integer> selectedBoardIds = new ArrayList<>();
    private LabelAdapter labelAdapter;
    /**
     * True only while the trim screen opened from onCreate is pending, so cancelling that trim
     * closes this screen instead of just clearing the video.
     */
    private boolean videoTrimPending = false;

    /**
     * Local broadcast action that other screens send, with EXTRA_FILE holding a path, to drop that
     * file from the post.
     */
    public static final String ACTION_DELETE_FILE = "com.mibetro.midrive.app.gallery.publish.PublishActivity.delete.file";
    public static final String EXTRA_FILE = "file";

    /**
     * Builds a fresh PublishObject from the picked items and opens this screen through the router
     * with it as JSON. The first item decides the kind. If its type is 0, only that video is used;
     * otherwise every type 1 item is kept and the rest are skipped, so picture, video, picture
     * gives two pictures. An empty argument opens nothing.
     */
    public static void launch(Activity activity, DBLocalMediaItem... items) {
        if (items.length > 0) {
            PublishObject publishObject = new PublishObject();
            // 媒体类型 0: 视频, 1: 图片
            if (items[0].getType().shortValue() == 0) {
                publishObject.setType(PUBLISH_TYPE_VIDEO);
                PublishObject.VideoObject videoObject = new PublishObject.VideoObject();
                videoObject.setMediaItem(items[0]);
                publishObject.setVideo(videoObject);
            } else {
                publishObject.setType(PUBLISH_TYPE_PICTURES);
                List<PublishObject.PictureObject> pictureObjects = new ArrayList<>();
                for (DBLocalMediaItem dbLocalMediaItem : items) {
                    if (dbLocalMediaItem.getType().shortValue() == 1) {
                        PublishObject.PictureObject pictureObject = new PublishObject.PictureObject();
                        pictureObject.setMediaItem(dbLocalMediaItem);
                        pictureObjects.add(pictureObject);
                    }
                }
                publishObject.setPictures(pictureObjects);
            }
            // The object travels as a JSON string under KEY_PUBLISH_OBJECT, the same key onCreate
            // reads from the intent and from the saved state.
            Bundle bundle = new Bundle();
            bundle.putString(KEY_PUBLISH_OBJECT, JSON.toJSONString(publishObject));
            NavigationUtils.navigateFromActivityWithBundle("/app_second/publish", activity, bundle);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        hideTitleBar();
        geocodeManager = BaseApplication.from(this).getMapManager().getGeocodeManager(this);
        mediaLibraryService = LocalMediaService.getInstance(this);
        snsManager = BaseApplication.from(this).getSnsManager();

        // The receiver is registered before the early finish below. onDestroy unregisters it on
        // every path.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_DELETE_FILE);
        LocalBroadcastManager.getInstance(this).registerReceiver(deleteReceiver, intentFilter);

        // Sources in order: the saved state after a recreate, else the launch extra, else the
        // preference draft written by saveDraft. If all three are empty, the screen closes.
        String json = null;
        if (savedInstanceState != null) {
            json = savedInstanceState.getString(KEY_PUBLISH_OBJECT);
        } else {
            json = getIntent().getStringExtra(KEY_PUBLISH_OBJECT);
        }

        if (TextUtils.isEmpty(json)) {
            // read json from PreferenceUtils
            json = (String) PreferenceUtils.getPreference(this, "saved.unfinish.feed", "");
        }

        if (TextUtils.isEmpty(json)) {
            finish();
            return;
        }

        publishObject = JSON.parseObject(json, PublishObject.class);

        // The trim screen opens at once only on a first start with an untrimmed video, and
        // videoTrimPending makes a cancel finish this screen. After a recreate the flag starts
        // false, so no trim is reopened.
        if (savedInstanceState == null && publishObject.getType() == PUBLISH_TYPE_VIDEO && publishObject.getVideo() != null
                && !publishObject.getVideo().isTrimed()) {
            // 已经选择了一个视频，再打开视频裁减界面
            videoTrimPending = true;
            openVideoTrim(publishObject.getVideo());
        }

        // initViews must run before loadBoards and loadGpsFromMedia. Their callbacks use
        // labelAdapter and the location views that it sets up.
        initViews();

        loadBoards();

        loadGpsFromMedia();

    }

    /**
     * Resolves a POI for the first media item, either the video or the first picture, and stores
     * it as the GPS location that refreshLocationLabel may then show. Errors are dropped, which
     * leaves the GPS location unset. Nothing is requested when there is no media.
     */
    private void loadGpsFromMedia() {
        DBLocalMediaItem dbLocalMediaItem = null;
        if (publishObject.getType() == PUBLISH_TYPE_VIDEO && publishObject.getVideo() != null) {
            dbLocalMediaItem = publishObject.getVideo().getMediaItem();
        } else if (publishObject.getType() == PUBLISH_TYPE_PICTURES && publishObject.getPictures() != null && publishObject.getPictures().size() > 0) {
            dbLocalMediaItem = publishObject.getPictures().get(0).getMediaItem();
        }

        if (dbLocalMediaItem != null) {
            addDisposable(AppUtils.resolvePoiAddress(dbLocalMediaItem)
                    .subscribe(mediaItem -> {
                        PublishObject.GpsLocation gpsLocation = new PublishObject.GpsLocation();
                        gpsLocation.setLatitude(mediaItem.getLatitude());
                        gpsLocation.setLongitude(mediaItem.getLongitude());
                        gpsLocation.setPoiName(mediaItem.getPoiName());
                        gpsLocation.setPoi(mediaItem.getPoiAddress());
                        publishObject.setGpsLocation(gpsLocation);
                        refreshLocationLabel();
                    }, throwable -> {}));
        }
    }

    /**
     * Starts the trim screen through an implicit action with the file path, a start time, the hevc
     * flag and the item's extra file path. The start time falls back to the current time when the
     * item has no creation timestamp. The result comes back under REQUEST_TRIM.
     */
    private void openVideoTrim(PublishObject.VideoObject video) {
        Intent intent = new Intent("com.mibetro.midrive.action.video.trim");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("file", video.getMediaItem().getPath());
        intent.putExtra("videoStart", video.getMediaItem().getCreateTimeStamp() != null ? video.getMediaItem().getCreateTimeStamp() : System.currentTimeMillis());
        intent.putExtra("hevc", video.getMediaItem().getHevc());
        intent.putExtra("rs_path", video.getMediaItem().getExtFile());
        startActivityForResult(intent, REQUEST_TRIM);
    }

    /**
     * Fetches all boards. The result is applied only when the request succeeds, boardMap is still
     * empty and the list is non-empty, so a label picker result that already filled the map is not
     * overwritten. Restoring with null ids lists every board and attaches none. Failures are only
     * logged.
     */
    private void loadBoards() {
        addDisposable(ApiRequests.getFeedBoardsAll().subscribe(response -> {
            if (!response.isSuccess()) {
                return;
            }
            // 维护feed board数据
            if (boardMap.size() <= 0 && response.resultBodyObject != null && response.resultBodyObject.size() > 0) {
                restoreBoards(response.resultBodyObject, null);
            }
        }, throwable -> {
            AppLog.logError(TAG, "loadBoardData", throwable);
        }));
    }

    /**
     * Binds views and listeners, restores the draft text, and sets up the media grid and the
     * flexbox label list.
     */
    private void initViews() {
        returnButton = findViewById(R.id.publish_return);
        publishButton = findViewById(R.id.publish);
        contentEdit = findViewById(R.id.text_content);
        textCountView = findViewById(R.id.text_count);
        mediaRecycler = findViewById(R.id.recyclerView);
        locationView = findViewById(R.id.location);
        labelView = findViewById(R.id.label);
        selectedLabelHint = findViewById(R.id.selected_label_hint);
        selectedLabelScroll = findViewById(R.id.selected_label_scroll);
        selectedLabelContainer = findViewById(R.id.selected_label_container);
        labelRecycler = findViewById(R.id.label_list);

        locationHint = findViewById(R.id.loaction_hint);
        locationContainer = findViewById(R.id.location_container);

        wxTimelineIcon = findViewById(R.id.wx_timeline_icon);
        qqIcon = findViewById(R.id.qq_icon);
        weiboIcon = findViewById(R.id.wb_icon);

        returnButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        locationView.setOnClickListener(this);
        labelView.setOnClickListener(this);

        wxTimelineIcon.setOnClickListener(this);
        qqIcon.setOnClickListener(this);
        weiboIcon.setOnClickListener(this);

        // The text is set before the watcher is added, so restoring a draft does not run the
        // watcher or write the draft again.
        if (!TextUtils.isEmpty(publishObject.getText())) {
            contentEdit.setText(publishObject.getText());
        }
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Each edit shows the raw length, spaces included, but stores the trimmed text. Text
            // made only of spaces therefore keeps the publish button disabled.
            @Override
            public void afterTextChanged(Editable s) {
                textCountView.setText(String.valueOf(s.length()));
                publishObject.setText(s.toString().trim());
                updatePublishButton();
                saveDraft();
            }
        });

        refreshLocationLabel();

        // shareChannel starts at 0, so passing 0 takes the toggle branch, keeps it 0 and paints
        // all three icons disabled without checking whether any app is installed.
        selectShareChannel(0);

        updatePublishButton();

        // Three-column grid. MediaAdapter builds every tile directly from publishObject, so a
        // notifyDataSetChanged call after changing the media is all a refresh needs.
        mediaRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        mediaRecycler.setItemAnimator(new DefaultItemAnimator());
        mediaAdapter = new MediaAdapter();
        mediaRecycler.setAdapter(mediaAdapter);

        // 配置标签区域
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(this);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setAlignItems(AlignItems.STRETCH);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        labelRecycler.setLayoutManager(flexboxLayoutManager);
        labelAdapter = new LabelAdapter();
        labelRecycler.setAdapter(labelAdapter);
    }

    /**
     * Shows the given text as the single location chip, reusing the existing child when there is
     * exactly one. Tapping the chip clears the manual location and turns off both noAddress and
     * useGpsLocation, so the refresh that follows falls through to the empty hint.
     */
    private void showLocationLabel(String download) {
        locationHint.setVisibility(View.GONE);
        View locationView;
        if (locationContainer.getChildCount() == 1) {
            locationView = locationContainer.getChildAt(0);
        } else {
            locationView = LayoutInflater.from(this).inflate(R.layout.item_publish_label, null);
            locationContainer.removeAllViews();
            locationContainer.addView(locationView);
        }
        View container = locationView.findViewById(R.id.container);
        TextView nameView = locationView.findViewById(R.id.name);
        View delView = locationView.findViewById(R.id.delete);
        delView.setVisibility(View.VISIBLE);
        container.setBackgroundResource(R.drawable.bg_label_lightseagreen);
        nameView.setTextColor(getResources().getColor(R.color.lightseagreen));
        nameView.setText(download);
        locationView.setOnClickListener(v -> {
            publishObject.setCoordinatesLat(null);
            publishObject.setCoordinatesLng(null);
            publishObject.setPoiName(null);
            publishObject.setPoi(null);
            noAddress = false;
            useGpsLocation = false;
            refreshLocationLabel();
        });
    }

    /**
     * Runs the next unfinished step of the publish chain, judged from flags saved in the draft, so
     * a retry after a failure or a reopened draft skips uploads that already finished. For a
     * trimmed video the order is: video, then the rs output when it has a name, then the
     * thumbnail, then the feed. For pictures, the first picture not yet uploaded is started. When
     * the feed already exists, this only opens the personal feed page. An untrimmed video or no
     * media does nothing.
     */
    private void continuePublish() {
        if (publishObject.getType() == PUBLISH_TYPE_VIDEO
                && publishObject.getVideo() != null
                && publishObject.getVideo().isTrimed()) {
            if (!publishObject.getVideo().isVideoUploaded()) {
                // 上传视频文件
                uploadVideo();
            } else if (!TextUtils.isEmpty(publishObject.getVideo().getRsOutputName()) && !publishObject.getVideo().isRsUploaded()) {
                // 上传rs文件
                uploadRsOutput();
            } else if (!publishObject.getVideo().isThumbUploaded()) {
                // 上传封面
                uploadThumb();
            } else if (publishObject.getFeed() == null) {
                // 提交Feed
                submitFeed();
            } else {
                openPersonalFeed();
            }
        } else if (publishObject.getType() == PUBLISH_TYPE_PICTURES && publishObject.getPictures() != null && publishObject.getPictures().size() > 0) {
            // Only the first pending picture is started here. uploadPicture then walks forward
            // through the rest as each upload succeeds in handleMessage.
            boolean uploaded = true;
            for (int i = 0; i < publishObject.getPictures().size(); i++) {
                PublishObject.PictureObject pictureObject = publishObject.getPictures().get(i);
                if (!pictureObject.isUploaded()) {
                    // 没有上传的图片，上传当前图片
                    uploadPicture(i);
                    uploaded = false;
                    break;
                }
            }
            if (uploaded) {
                if (publishObject.getFeed() == null) {
                    submitFeed();
                } else {
                    openPersonalFeed();
                }
            }
        }
    }

    /**
     * Second video step, at 70%. It requests a token for the rs output that references the
     * uploaded video's file name, then uploads the rs file. Without an rs output name it goes
     * straight to the thumbnail.
     */
    private void uploadRsOutput() {
        if (TextUtils.isEmpty(publishObject.getVideo().getRsOutputName())) {
            // 无rs文件，直接上传视频缩略图
            uploadThumb();
            return;
        }
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new HorizontalProgressDialog(PublishActivity.this);
            progressDialog.setMessage(getString(R.string.publish_progress));
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.hideCloseButton();
            publishButton.setKeepScreenOn(true);
        }
        progressDialog.setPercentAndProgress("70%", 70);
        String lat = null;
        String lon = null;
        // Location rule shared by every upload and by the feed. Use the GPS coordinates when
        // useGpsLocation is on and the GPS location has a POI; otherwise use the manual
        // coordinates unless noAddress is set; otherwise both stay null.
        if (useGpsLocation && publishObject.getGpsLocation() != null && publishObject.getGpsLocation().hasPoi()) {
            lat = publishObject.getGpsLocation().getLatitude();
            lon = publishObject.getGpsLocation().getLongitude();
        } else if (!noAddress) {
            lat = publishObject.getCoordinatesLat();
            lon = publishObject.getCoordinatesLng();
        }
        new UploadTokenRequest(PublishActivity.this, new ResponseListener<QiniuUploadToken>() {
            @Override
            public void onResponse(QiniuUploadToken qiniuUploadToken) {
                // The token is stored and the draft saved before binding, so handleMessage can
                // match the finished file name against it, even after a reopen.
                publishObject.getVideo().setRsUploadToken(qiniuUploadToken);
                saveDraft();
                bindUploadService(publishObject.getVideo().getRsPath(), publishObject.getVideo().getRsUploadToken().getFileName(), publishObject.getVideo().getRsUploadToken().getUploadToken());
            }

            @Override
            public void onError(int code, String msg) {
                progressDialog.dismiss();
                publishButton.setKeepScreenOn(false);
                // These two codes show the resource-limit dialog. Any other code shows the server
                // message. Either way the dialog closes and the flags stay unchanged, so
                // publishing again retries this step.
                if (code == 503002 || code == 503003) {
                    // 资源受限
                    showResourceLimitedDialog();
                } else {
                    showSnack(msg);
                }
            }
        }).getUploadTokenWithReferKeyOnly(publishObject.getVideo().getMediaItem().getDeviceType(),
                publishObject.getVideo().getMediaItem().getDeviceModule(),
                publishObject.getVideo().getMediaItem().getChannel(),
                publishObject.getVideo().getMediaItem().getDeviceId(),
                lat, lon,
                publishObject.getVideo().getStartTime(), publishObject.getVideo().getRsOutputName(),
                publishObject.getVideo().getVideoUploadToken().getFileName()
        );
    }

    /**
     * Single-button notice used for the resource-limit codes of every token request.
     */
    private void showResourceLimitedDialog() {
        MessageDialog messageDialog = new MessageDialog(PublishActivity.this);
        messageDialog.setMessageText(getString(R.string.publish_resource_limited));
        messageDialog.setSingleButton(getString(R.string.know), null);
        messageDialog.show();
    }

    /**
     * Third video step, at 90%. It requests a token for the thumbnail that references the video's
     * file name, then uploads the thumbnail path. Its success in handleMessage leads to
     * submitFeed.
     */
    private void uploadThumb() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new HorizontalProgressDialog(PublishActivity.this);
            progressDialog.setMessage(getString(R.string.publish_progress));
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.hideCloseButton();
            publishButton.setKeepScreenOn(true);
        }
        progressDialog.setPercentAndProgress("90%", 90);
        String lat = null;
        String lon = null;
        if (useGpsLocation && publishObject.getGpsLocation() != null && publishObject.getGpsLocation().hasPoi()) {
            lat = publishObject.getGpsLocation().getLatitude();
            lon = publishObject.getGpsLocation().getLongitude();
        } else if (!noAddress) {
            lat = publishObject.getCoordinatesLat();
            lon = publishObject.getCoordinatesLng();
        }
        new UploadTokenRequest(PublishActivity.this, new ResponseListener<QiniuUploadToken>() {
            @Override
            public void onResponse(QiniuUploadToken qiniuUploadToken) {
                publishObject.getVideo().setThumbUploadToken(qiniuUploadToken);
                saveDraft();
                bindUploadService(publishObject.getVideo().getThumbPath(), publishObject.getVideo().getThumbUploadToken().getFileName(), publishObject.getVideo().getThumbUploadToken().getUploadToken());
            }

            @Override
            public void onError(int code, String msg) {
                progressDialog.dismiss();
                publishButton.setKeepScreenOn(false);
                if (code == 503002 || code == 503003) {
                    // 资源受限
                    showResourceLimitedDialog();
                } else {
                    showSnack(msg);
                }
            }
        }).getUploadTokenWithReferKey(publishObject.getVideo().getMediaItem().getDeviceType(),
                publishObject.getVideo().getMediaItem().getDeviceModule(),
                publishObject.getVideo().getMediaItem().getChannel(),
                publishObject.getVideo().getMediaItem().getDeviceId(),
                lat, lon,
                publishObject.getVideo().getStartTime(), publishObject.getVideo().getThumbOutputName(),
                publishObject.getVideo().getVideoUploadToken().getFileName()
        );
    }

    /**
     * First video step. It resets the bar to 0 with an empty label, then requests a token carrying
     * the device fields, the location with its POI, the start and end times, the output name, the
     * hevc flag and the video size. It then uploads the video path.
     */
    private void uploadVideo() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new HorizontalProgressDialog(PublishActivity.this);
            progressDialog.setMessage(getString(R.string.publish_progress));
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.hideCloseButton();
            publishButton.setKeepScreenOn(true);
        }
        progressDialog.setPercentAndProgress("", 0);
        String lat = null;
        String lon = null;
        String poi = null;
        if (useGpsLocation && publishObject.getGpsLocation() != null && publishObject.getGpsLocation().hasPoi()) {
            lat = publishObject.getGpsLocation().getLatitude();
            lon = publishObject.getGpsLocation().getLongitude();
            poi = publishObject.getGpsLocation().getPoi();
        } else if (!noAddress) {
            lat = publishObject.getCoordinatesLat();
            lon = publishObject.getCoordinatesLng();
            poi = publishObject.getPoi();
        }
        // 获取视频文件的uploadToken
        new UploadTokenRequest(PublishActivity.this, new ResponseListener<QiniuUploadToken>() {
            @Override
            public void onResponse(QiniuUploadToken qiniuUploadToken) {
                publishObject.getVideo().setVideoUploadToken(qiniuUploadToken);
                saveDraft();
                bindUploadService(publishObject.getVideo().getVideoPath(), publishObject.getVideo().getVideoUploadToken().getFileName(), publishObject.getVideo().getVideoUploadToken().getUploadToken());
            }

            @Override
            public void onError(int code, String msg) {
                progressDialog.dismiss();
                publishButton.setKeepScreenOn(false);
                if (code == 503002 || code == 503003) {
                    // 资源受限
                    showResourceLimitedDialog();
                } else if (code == 503005) {
                    showBlackListDialog(msg);
                } else {
                    showSnack(msg);
                }
            }
        }).getUploadToken(publishObject.getVideo().getMediaItem().getDeviceType(),
                publishObject.getVideo().getMediaItem().getDeviceModule(),
                publishObject.getVideo().getMediaItem().getChannel(),
                publishObject.getVideo().getMediaItem().getDeviceId(),
                lat,
                lon, poi,
                publishObject.getVideo().getStartTime(),
                publishObject.getVideo().getEndTime(),
                publishObject.getVideo().getVideoOutputName(),
                publishObject.getVideo().getMediaItem().getHevc(),
                publishObject.getVideo().getVideoWidth(),
                publishObject.getVideo().getVideoHeight()
        );
    }

    /**
     * Empties the preference draft. onCreate treats an empty value as no draft.
     */
    private void clearDraft() {
        PreferenceUtils.putPreference(this, "saved.unfinish.feed", "");
    }

    /**
     * Uploads picture index, or submits the feed once index reaches the list size. The bar shows
     * the share of pictures before index: index 2 of 4 gives 50%, and 0 gets an empty label.
     * Pictures already uploaded are skipped by recursing with index + 1, so a resumed draft moves
     * ahead without requesting new tokens.
     */
    private void uploadPicture(int index) {
        int percent = index * 100 / publishObject.getPictures().size();
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new HorizontalProgressDialog(PublishActivity.this);
            progressDialog.setMessage(getString(R.string.publish_progress));
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.hideCloseButton();
            publishButton.setKeepScreenOn(true);
        }
        progressDialog.setPercentAndProgress(percent == 0 ? "" : percent + "%", percent);
        // Progress is set before this bounds check, so the final call with index equal to the size
        // shows 100% just before submitFeed.
        if (index >= publishObject.getPictures().size()) {
            submitFeed();
            return;
        }
        PublishObject.PictureObject pictureObject = publishObject.getPictures().get(index);
        if (pictureObject.isUploaded()) {
            uploadPicture(index + 1);
        } else {
            String lat = null;
            String lon = null;
            String poi = null;
            if (useGpsLocation && publishObject.getGpsLocation() != null && publishObject.getGpsLocation().hasPoi()) {
                lat = publishObject.getGpsLocation().getLatitude();
                lon = publishObject.getGpsLocation().getLongitude();
                poi = publishObject.getGpsLocation().getPoi();
            } else if (!noAddress) {
                lat = publishObject.getCoordinatesLat();
                lon = publishObject.getCoordinatesLng();
                poi = publishObject.getPoi();
            }
            // 获取图片文件的uploadToken
            new UploadTokenRequest(PublishActivity.this, new ResponseListener<QiniuUploadToken>() {
                @Override
                public void onResponse(QiniuUploadToken qiniuUploadToken) {
                    pictureObject.setUploadToken(qiniuUploadToken);
                    saveDraft();
                    bindUploadService(pictureObject.getMediaItem().getPath(), pictureObject.getUploadToken().getFileName(), pictureObject.getUploadToken().getUploadToken());
                }

                @Override
                public void onError(int code, String msg) {
                    progressDialog.dismiss();
                    publishButton.setKeepScreenOn(false);
                    if (code == 503002 || code == 503003) {
                        // 资源受限
                        showResourceLimitedDialog();
                    } else if (code == 503005) {
                        showBlackListDialog(msg);
                    } else {
                        showSnack(msg);
                    }
                }
            }).getUploadTokenWithPoi(pictureObject.getMediaItem().getDeviceType(),
                    pictureObject.getMediaItem().getDeviceModule(),
                    pictureObject.getMediaItem().getChannel(),
                    pictureObject.getMediaItem().getDeviceId(),
                    lat,
                    lon, poi,
                    pictureObject.getMediaItem().getCreateTimeStamp(),
                    pictureObject.getOutputName()
            );
        }
    }

    /**
     * Shows the server message inside the upload_community_black_list text with a single button.
     */
    private void showBlackListDialog(String msg) {
        MessageDialog messageDialog = new MessageDialog(PublishActivity.this);
        messageDialog.setMessageText(getString(R.string.upload_community_black_list, msg));
        messageDialog.setSingleButton(getString(R.string.know), null);
        messageDialog.show();
    }

    /**
     * Handles the messages UploadCallback posts through handler: what 1 is success, 2 is
     * failure, 3 is a plain event and 4 is progress. msg.obj carries the event string, which is
     * compared with upload-token file names to tell which file it belongs to.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        String fileName = (String) msg.obj;
        int progress = msg.arg1;
        switch (msg.what) {
            case 1:
                // Video success. A name that matches the video token means the video file, and a
                // match on the rs token means the rs file. Any other name is taken as the
                // thumbnail. Each branch saves the draft before starting the next step.
                if (publishObject.getType() == PUBLISH_TYPE_VIDEO) {
                    if (fileName.equals(publishObject.getVideo().getVideoUploadToken().getFileName())) {
                        publishObject.getVideo().setVideoUploaded(true);
                        saveDraft();
                        uploadRsOutput();
                    } else if (publishObject.getVideo().getRsUploadToken() != null && fileName.equals(publishObject.getVideo().getRsUploadToken().getFileName())) {
                        publishObject.getVideo().setRsUploaded(true);
                        saveDraft();
                        uploadThumb();
                    } else {
                        publishObject.getVideo().setThumbUploaded(true);
                        saveDraft();
                        submitFeed();
                    }
                } else if (publishObject.getType() == PUBLISH_TYPE_PICTURES) {
                    // Picture success. The matching picture is marked and saved, and the walk
                    // continues from the next index. A name that matches no picture advances
                    // nothing.
                    for (int i = 0; i < publishObject.getPictures().size(); i++) {
                        PublishObject.PictureObject pictureObject = publishObject.getPictures().get(i);
                        if (fileName.equals(pictureObject.getUploadToken().getFileName())) {
                            pictureObject.setUploaded(true);
                            saveDraft();
                            uploadPicture(i + 1);
                            break;
                        }
                    }
                }
                break;
            // Failure closes the dialog and shows a network error. The flags stay untouched, so
            // tapping publish again resumes at the failed file.
            case 2:
                progressDialog.dismiss();
                publishButton.setKeepScreenOn(false);
                // 上传失败
                showSnack(getString(R.string.net_error));
                break;
            // A plain event only clears keep-screen-on. The chain does not advance and the dialog
            // stays as it is.
            case 3:
                publishButton.setKeepScreenOn(false);
                break;
            // Progress arrives as 0 to 100 per file. The video file fills 0 to 90, so 50 gives 45.
            // Any other video-post file adds a tenth on top of 90, so 50 gives 95. Picture i of n
            // adds progress divided by n to the base of the earlier pictures: i 1 of 3 at 60 gives
            // 33 + 20 = 53.
            case 4:
                int percent = 0;
                if (publishObject.getType() == PUBLISH_TYPE_VIDEO) {
                    // 视频上传进度
                    if (fileName.equals(publishObject.getVideo().getVideoUploadToken().getFileName())) {
                        percent = (progress * 90 / 100);
                    } else {
                        percent = (progress / 10) + 90;
                    }
                } else if (publishObject.getType() == PUBLISH_TYPE_PICTURES) {
                    // 图片上传进度
                    for (int i = 0; i < publishObject.getPictures().size(); i++) {
                        PublishObject.PictureObject pictureObject = publishObject.getPictures().get(i);
                        if (fileName.equals(pictureObject.getUploadToken().getFileName())) {
                            int base = (i * 100 / publishObject.getPictures().size());
                            int local = (progress / publishObject.getPictures().size());
                            percent = base + local;
                            break;
                        }
                    }
                }
                progressDialog.setPercentAndProgress(percent == 0 ? "" : percent + "%", percent);
                break;
        }
    }

    /**
     * Final step: creates the feed from the uploaded object ids, the text, the board ids and the
     * location. Success stores the feed, clears the draft and opens the personal feed page. An
     * error closes any progress UI, and retrying resumes here because every file is already marked
     * as uploaded.
     */
    private void submitFeed() {
        // A bar dialog left over from the uploads keeps showing. Otherwise, for example when every
        // file was uploaded in an earlier attempt, a circle progress is used.
        if (progressDialog == null || !progressDialog.isShowing()) {
            showCircleProgress();
        }
        CreateFeedRequest request = new CreateFeedRequest(this, new ResponseListener<Feed>() {
            @Override
            public void onResponse(Feed feed) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setPercentAndProgress("100%", 100);
                }
                publishButton.setKeepScreenOn(false);
                publishObject.setFeed(feed);
                clearDraft();
                openPersonalFeed();
            }

            @Override
            public void onError(int code, String msg) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                hideCircleProgress();
                publishButton.setKeepScreenOn(false);
                if (code == 503005) {
                    showSnack(getString(R.string.upload_community_black_list, msg));
                } else {
                    showSnack(msg);
                }
            }
        });
        String lat = null;
        String lon = null;
        String poi = null;
        if (useGpsLocation && publishObject.getGpsLocation() != null && publishObject.getGpsLocation().hasPoi()) {
            lat = publishObject.getGpsLocation().getLatitude();
            lon = publishObject.getGpsLocation().getLongitude();
            poi = publishObject.getGpsLocation().getPoi();
        } else if (!noAddress) {
            lat = publishObject.getCoordinatesLat();
            lon = publishObject.getCoordinatesLng();
            poi = publishObject.getPoi();
        }
        // Board ids are sent as strings. With no boards attached, the list stays null.
        List<String> boards = null;
        if (publishObject.getBoards() != null && publishObject.getBoards().size() > 0) {
            boards = new ArrayList<>();
            for (FeedBoard board : publishObject.getBoards()) {
                boards.add(String.valueOf(board.id));
            }
        }
        if (publishObject.getType() == PUBLISH_TYPE_VIDEO) {
            request.createFeed(lat, lon, poi, publishObject.getText(), boards,
                    publishObject.getVideo().getVideoUploadToken().getObjectId(),
                    publishObject.getVideo().getVideoUploadToken().getFileName(),
                    publishObject.getVideo().getPlaybackRate());
        } else if (publishObject.getType() == PUBLISH_TYPE_PICTURES) {
            // Object ids follow the order of the pictures in the post.
            String[] picIds = new String[publishObject.getPictures().size()];
            for (int i = 0; i < publishObject.getPictures().size(); i++) {
                picIds[i] = publishObject.getPictures().get(i).getUploadToken().getObjectId();
            }
            request.createFeedWithPics(lat, lon, poi, publishObject.getText(), boards, picIds);
        }
    }

    /**
     * Closes the progress UI and routes to the personal feed with the new feed id, the text, a
     * preview path and the share channel. The preview is the video thumbnail or the first picture.
     * It then passes this screen and the listed gallery and viewer screens to
     * BaseProjectActivity.finishActivities.
     */
    private void openPersonalFeed() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        hideCircleProgress();
        String path;
        if (publishObject.getType() == PUBLISH_TYPE_VIDEO) {
            path = publishObject.getVideo().getThumbPath();
        } else {
            path = publishObject.getPictures().get(0).getMediaItem().getPath();
        }
        Bundle bundle = new Bundle();
        bundle.putLong("user_id", LoginManager.getInstance().getUserToken().getUserID());
        bundle.putString("share_feed_id", publishObject.getFeed().getId());
        bundle.putString("share_text", publishObject.getText());
        bundle.putString("share_img_path", path);
        bundle.putBoolean("share_media_type", publishObject.getType() == PUBLISH_TYPE_VIDEO);
        bundle.putInt("share_type", shareChannel);
        NavigationUtils.navigateFromActivityWithBundle("/app_second/feed/personal", PublishActivity.this, bundle);
        BaseProjectActivity.finishActivities(this, true, PersonalHomePageActivity.class.getName(), PublishActivity.class.getName(),
                LocalGalleryActivity.class.getName(), VideoPlayerActivity.class.getName(),
                PhotoViewerActivity.class.getName());
    }

    /**
     * Sums the sizes of the files to upload for the mobile-data warning. Missing files count as
     * zero, and for a video only the video file is counted, not the thumbnail or the rs output.
     */
    private long getTotalFileSize() {
        long size = 0;
        if (publishObject.getType() == PUBLISH_TYPE_VIDEO && publishObject.getVideo() != null && publishObject.getVideo().getVideoPath() != null) {
            File file = new File(publishObject.getVideo().getVideoPath());
            if (file.exists()) {
                size += file.length();
            }
        } else if (publishObject.getType() == PUBLISH_TYPE_PICTURES && publishObject.getPictures() != null) {
            for (PublishObject.PictureObject pictureObject : publishObject.getPictures()) {
                File file = new File(pictureObject.getMediaItem().getPath());
                if (file.exists()) {
                    size += file.length();
                }
            }
        }
        return size;
    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickThrottle reports as too fast are dropped before any action.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.publish_return:
                onBackPressed();
                break;
            case R.id.wx_timeline_icon:
                selectShareChannel(SHARE_WX_TIMELINE);
                break;
            case R.id.qq_icon:
                selectShareChannel(SHARE_QQ_ZONE);
                break;
            case R.id.wb_icon:
                selectShareChannel(SHARE_WEIBO);
                break;
            case R.id.publish:
                Analytics.onEvent("Event_community_publish");
                // On mobile data the user confirms first, with the formatted total size in the
                // message. On other connections the text check runs at once.
                if (NetworkUtils.isMobileConnected()) {
                    MessageDialog dialog = new MessageDialog(this);
                    dialog.setMessageText(getString(R.string.publish_large_file_on_4g, FileUtil.formatFileSize(getTotalFileSize(), null, 0)));
                    dialog.setLeftButton(getString(R.string.cancel), null);
                    dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkTextThenPublish();
                        }
                    });
                    dialog.show();
                } else {
                    checkTextThenPublish();
                }
                break;
            // The location picker always gets the GPS values when GPS has a POI, plus one current
            // choice: the no-address flag, the GPS flag when that GPS location is in use, or else
            // the manual coordinates and names, which may be null.
            case R.id.location:
                Bundle bundle = new Bundle();
                boolean hasGpsLocation = false;
                if (publishObject.getGpsLocation() != null && publishObject.getGpsLocation().hasPoi()) {
                    hasGpsLocation = true;
                    bundle.putString("gpslatitude", publishObject.getGpsLocation().getLatitude());
                    bundle.putString("gpslongitude", publishObject.getGpsLocation().getLongitude());
                    bundle.putString("gpspoi", publishObject.getGpsLocation().getPoi());
                }
                if (noAddress) {
                    bundle.putBoolean("noaddress", noAddress);
                } else if (hasGpsLocation && useGpsLocation) {
                    bundle.putBoolean("useGpsLocation", useGpsLocation);
                } else {
                    bundle.putString("latitude", publishObject.getCoordinatesLat());
                    bundle.putString("longitude", publishObject.getCoordinatesLng());
                    bundle.putString("poiname", publishObject.getPoiName());
                    bundle.putString("poi", publishObject.getPoi());
                }
                NavigationUtils.startCommonPageForResult(this, "/app_third/publish/location", bundle, REQUEST_LOCATION);
                break;
            // The label picker gets every known board and the ids already attached. Either extra
            // is left out when it would be empty.
            case R.id.label:
                bundle = new Bundle();
                if (boardMap != null && boardMap.size() > 0) {
                    ArrayList<FeedBoard> items = new ArrayList<>();
                    for (int i = 0; i < boardMap.size(); i++) {
                        items.add(boardMap.valueAt(i));
                    }
                    bundle.putParcelableArrayList("key_param1", items);
                }
                if (publishObject.getBoards() != null && publishObject.getBoards().size() > 0) {
                    ArrayList<Integer> items = new ArrayList<>();
                    for (int i = 0; i < publishObject.getBoards().size(); i++) {
                        FeedBoard feedBoard = publishObject.getBoards().get(i);
                        items.add(feedBoard.id);
                    }
                    bundle.putIntegerArrayList("key_param2", items);
                }
                NavigationUtils.startCommonPageForResult(this, "/app_third/publish/label", bundle, REQUEST_LABEL);
                break;

        }
    }

    /**
     * Has the server check the text first. Any response continues the chain without reading its
     * Boolean. An error shows the message and stops.
     */
    private void checkTextThenPublish() {
        new CheckFeedTextRequest(this, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                continuePublish();
            }

            @Override
            public void onError(int code, String msg) {
                showSnack(msg);
            }
        }).checkFeedText(publishObject.getText());
    }

    /**
     * Picks the location chip text by priority: the no-address text, then the manual POI, then the
     * GPS POI when GPS is in use. With none of these, it clears the chip and shows the hint.
     */
    private void refreshLocationLabel() {
        if (noAddress) {
            showLocationLabel(getString(R.string.no_display_address));
        } else if (!TextUtils.isEmpty(publishObject.getPoi())) {
            showLocationLabel(publishObject.getPoi());
        } else if (useGpsLocation && publishObject.getGpsLocation() != null && publishObject.getGpsLocation().hasPoi()) {
            showLocationLabel(publishObject.getGpsLocation().getPoi());
        } else {
            locationHint.setVisibility(View.VISIBLE);
            locationContainer.removeAllViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOCATION && resultCode == Activity.RESULT_OK && data != null) {
            // Missing extras read as false, so a plain manual pick turns both flags off and the
            // manual values below take effect.
            noAddress = data.getBooleanExtra("noaddress", false);
            useGpsLocation = data.getBooleanExtra("useGpsLocation", false);
            if (noAddress || useGpsLocation) {
                // 不显示地址或使用gps位置时，清除手选的位置
                publishObject.setCoordinatesLat(null);
                publishObject.setCoordinatesLng(null);
                publishObject.setPoiName(null);
                publishObject.setPoi(null);
            } else {
                publishObject.setCoordinatesLat(data.getStringExtra("latitude"));
                publishObject.setCoordinatesLng(data.getStringExtra("longitude"));
                publishObject.setPoiName(data.getStringExtra("poiname"));
                publishObject.setPoi(data.getStringExtra("poi"));
                // Only this manual branch writes the draft within this block. The cleared branch
                // is persisted by the next saveDraft call.
                saveDraft();
            }
            refreshLocationLabel();
        } else if (requestCode == REQUEST_GALLERY && resultCode == Activity.RESULT_OK && data != null) {
            // 选择了图片或视频
            ArrayList<String> picList = data.getStringArrayListExtra("fileNameList");
            // The gallery result replaces all media. Type, video and pictures are reset first, and
            // the first file decides the kind, as in launch.
            List<PublishObject.PictureObject> list = new ArrayList<>();
            // 清理已选的媒体数据
            publishObject.setType(PUBLISH_TYPE_NONE);
            publishObject.setVideo(null);
            publishObject.setPictures(null);
            if (picList != null && picList.size() > 0) {
                DBLocalMediaItem mediaItem = mediaLibraryService.loadLocalMediaItem(picList.get(0));
                // 媒体类型 0: 视频, 1: 图片
                if (mediaItem.getType().shortValue() == 0) {
                    PublishObject.VideoObject videoObject = new PublishObject.VideoObject();
                    videoObject.setMediaItem(mediaItem);
                    publishObject.setType(PUBLISH_TYPE_VIDEO);
                    publishObject.setVideo(videoObject);
                    // A video goes straight to trimming and returns. The button, draft and grid
                    // update when the trim result arrives.
                    openVideoTrim(videoObject);
                    return;
                } else {
                    // Every type 1 file becomes a picture and other files are skipped. If none
                    // remain, the type stays NONE.
                    for (String fileName : picList) {
                        DBLocalMediaItem dbLocalMediaItem = mediaLibraryService.loadLocalMediaItem(fileName);
                        if (dbLocalMediaItem.getType().shortValue() == 1) {
                            PublishObject.PictureObject pictureObject = findPictureByPath(dbLocalMediaItem.getPath());
                            if (pictureObject == null) {
                                pictureObject = new PublishObject.PictureObject();
                                pictureObject.setMediaItem(dbLocalMediaItem);
                            }
                            list.add(pictureObject);
                        }
                    }
                }
            }
            if (list.size() > 0) {
                publishObject.setType(PUBLISH_TYPE_PICTURES);
                publishObject.setPictures(list);
            }
            updatePublishButton();
            saveDraft();
            mediaAdapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_TRIM) {
            // The trim result is handed to the video object. The button, draft and grid are then
            // refreshed from it.
            if (resultCode == Activity.RESULT_OK && data != null) {
                // 保存视频剪切的结果
                publishObject.getVideo().setTrimResult(data);
                updatePublishButton();
                saveDraft();
                mediaAdapter.notifyDataSetChanged();
            } else {
                if (videoTrimPending) {
                    // 视频裁减未完成，退回到前一页面
                    finish();
                } else {
                    // 从gallery打开的视频裁减，如果取消则清除发布视频信息
                    publishObject.setType(PUBLISH_TYPE_NONE);
                    publishObject.setVideo(null);
                    updatePublishButton();
                }

            }
            // 裁减完毕，更新视频裁减状态
            videoTrimPending = false;
        } else if (requestCode == REQUEST_LABEL && resultCode == Activity.RESULT_OK && data != null) {
            // The label picker returns the full board list and the attached ids. An empty or
            // missing list leaves the boards unchanged.
            ArrayList<FeedBoard> boards = data.getParcelableArrayListExtra("key_param1");
            ArrayList<Integer> boardIds = data.getIntegerArrayListExtra("key_param2");
            if (boards != null && boards.size() > 0) {
                restoreBoards(boards, boardIds);
            }
        }
    }

    /**
     * Rebuilds the board state. boardMap gets every board, and selectedBoardIds gets every board
     * not in boardIds. publishObject's boards are emptied and then refilled by addBoardLabel for
     * each id in boardIds, in that order. With null boardIds every board is listed and none is
     * attached. For example, boards 1, 2 and 3 with ids [2] lists 1 and 3 and attaches 2.
     */
    private void restoreBoards(List<FeedBoard> boards, List<Integer> boardIds) {
        boardMap.clear();
        selectedBoardIds.clear();
        for (FeedBoard board : boards) {
            boardMap.put(board.id, board);
            // Attached ids are skipped, so the label list shows only boards that can still be
            // attached.
            if (boardIds != null && boardIds.contains(board.id)) {
                continue;
            } else {
                selectedBoardIds.add(board.id);
            }
        }
        labelAdapter.notifyDataSetChanged();
        selectedLabelContainer.removeAllViews();
        if (publishObject.getBoards() != null) {
            publishObject.getBoards().clear();
        }
        selectedLabelHint.setVisibility(View.VISIBLE);
        selectedLabelScroll.setVisibility(View.GONE);
        if (boardIds != null) {
            for (Integer boardId : boardIds) {
                FeedBoard board = boardMap.get(boardId);
                addBoardLabel(board);
            }
        }
    }

    /**
     * Returns the current picture whose media path equals path, or null when path is empty, the
     * list is missing or nothing matches.
     */
    private PublishObject.PictureObject findPictureByPath(String path) {
        List<PublishObject.PictureObject> list = publishObject.getPictures();
        if (list != null && list.size() > 0) {
            for (PublishObject.PictureObject pictureObject : list) {
                if (!TextUtils.isEmpty(path) && path.equals(pictureObject.getMediaItem().getPath())) {
                    return pictureObject;
                }
            }
        }
        return null;
    }

    /**
     * Enables publishing only with at least one attached board, non-empty trimmed text, and media:
     * one or more pictures, or a trimmed video. Otherwise the button is dimmed to 0.4 and
     * disabled.
     */
    private void updatePublishButton() {
        if (publishObject != null && publishObject.getType() == PUBLISH_TYPE_PICTURES
                && publishObject.getBoards() != null && publishObject.getBoards().size() > 0
                && !TextUtils.isEmpty(publishObject.getText())
                && publishObject.getPictures() != null && publishObject.getPictures().size() > 0) {
            publishButton.setAlpha(1f);
            publishButton.setEnabled(true);
        } else if (publishObject != null && publishObject.getType() == PUBLISH_TYPE_VIDEO
                && publishObject.getBoards() != null && publishObject.getBoards().size() > 0
                && !TextUtils.isEmpty(publishObject.getText())
                && publishObject.getVideo() != null && publishObject.getVideo().isTrimed()) {
            publishButton.setAlpha(1f);
            publishButton.setEnabled(true);
        } else {
            publishButton.setAlpha(0.4f);
            publishButton.setEnabled(false);
        }
    }

    /**
     * Asks for confirmation before leaving when there is a manual POI, text or any media.
     * Confirming only finishes the screen, so the preference draft remains for the next open.
     */
    @Override
    public void onBackPressedSupport() {
        if (publishObject != null
                && (!TextUtils.isEmpty(publishObject.getPoi())
                || !TextUtils.isEmpty(publishObject.getText())
                || (publishObject.getType() == PUBLISH_TYPE_VIDEO
                && publishObject.getVideo() != null)
                || (publishObject.getType() == PUBLISH_TYPE_PICTURES
                && publishObject.getPictures() != null
                && publishObject.getPictures().size() > 0))) {
            MessageDialog dialog = new MessageDialog(this);
            dialog.setMessageText(getString(R.string.publish_exit));
            dialog.setLeftButton(getString(R.string.cancel), null);
            dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            dialog.show();
        } else {
            super.onBackPressedSupport();
        }
    }

    /**
     * Tapping the current channel turns sharing off. A channel whose app is not installed shows a
     * notice and returns with nothing changed. Otherwise the channel is taken. All three icons are
     * then repainted so only the chosen one looks active.
     */
    private void selectShareChannel(int channel) {
        if (shareChannel == channel) {
            shareChannel = 0;
        } else if (channel == SHARE_WX_TIMELINE && !snsManager.isWXInstalled(this)) {
            MessageDialog messageDialog = new MessageDialog(PublishActivity.this);
            messageDialog.setMessageText(getString(R.string.wx_share_not_install));
            messageDialog.setSingleButton(getString(R.string.know), null);
            messageDialog.show();
            return;
        } else if (channel == SHARE_WEIBO && !snsManager.isWBInstalled(this)) {
            MessageDialog messageDialog = new MessageDialog(PublishActivity.this);
            messageDialog.setMessageText(getString(R.string.wb_share_not_install));
            messageDialog.setSingleButton(getString(R.string.know), null);
            messageDialog.show();
            return;
        } else if (channel == SHARE_QQ_ZONE && !snsManager.isQQZoneInstalled(this)) {
            MessageDialog messageDialog = new MessageDialog(PublishActivity.this);
            messageDialog.setMessageText(getString(R.string.qq_share_not_install));
            messageDialog.setSingleButton(getString(R.string.know), null);
            messageDialog.show();
            return;
        } else {
            shareChannel = channel;
        }
        if (shareChannel == SHARE_WX_TIMELINE) {
            wxTimelineIcon.setImageResource(R.mipmap.ic_publish_wx_time_line_normal);
        } else {
            wxTimelineIcon.setImageResource(R.mipmap.ic_publish_wx_time_line_disable);
        }
        if (shareChannel == SHARE_QQ_ZONE) {
            qqIcon.setImageResource(R.mipmap.ic_publish_qq_normal);
        } else {
            qqIcon.setImageResource(R.mipmap.ic_publish_qq_disable);
        }
        if (shareChannel == SHARE_WEIBO) {
            weiboIcon.setImageResource(R.mipmap.ic_publish_wb_normal);
        } else {
            weiboIcon.setImageResource(R.mipmap.ic_publish_wb_disable);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The whole draft goes into the bundle, so onCreate can restore it after a recreate before
        // falling back to the intent or the preference draft.
        super.onSaveInstanceState(outState);
        // save publish object into Bundle
        outState.putString(KEY_PUBLISH_OBJECT, JSON.toJSONString(publishObject));
    }

    /**
     * Binds the upload service in this package with a new connection for each file. The connection
     * submits the path, key and token once bound, and each upload's callbacks go through its own
     * connection.
     */
    public void bindUploadService(String path, String key, String uploadToken) {
        Intent intent = new Intent("com.mibetro.midrive.action.qiniuuploadservice");
        intent.setPackage(getPackageName());
        bindService(intent, new UploadServiceConnection(this, path, key, uploadToken), Context.BIND_AUTO_CREATE);
    }

    /**
     * The bound upload service. It is set on connect and cleared on disconnect or unbind, and it
     * is shared by all connections.
     */
    WebBridge uploadService;

    /**
     * Holds one file's upload arguments until the service binds, then forwards that upload's
     * callbacks to the activity's handler.
     */
    class UploadServiceConnection implements ServiceConnection {
        final PublishActivity activity;
        final String path;
        final String fileName;
        final String uploadToken;

        UploadServiceConnection(PublishActivity activity, String path, String fileName, String uploadToken) {
            this.activity = activity;
            this.path = path;
            this.fileName = fileName;
            this.uploadToken = uploadToken;
        }

        /**
         * Clears the shared field and unbinds this connection. An exception from unbinding is only
         * printed.
         */
        void unbindUploadService() {
            activity.uploadService = null;
            try {
                activity.unbindService(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The binder is cast to WebBridge, and the callback is set before submit, so events from
         * this upload reach this connection's callback.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AppLog.logDebug(TAG, "in ServiceConnection onServiceConnected");
            activity.uploadService = (WebBridge) service;
            activity.uploadService.setCallback(new UploadCallback(this));
            activity.uploadService.submit(path, fileName, uploadToken);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            activity.uploadService = null;
            AppLog.logDebug(TAG, "in ServiceConnection onServiceDisconnected");
        }

        /**
         * Maps service events to handler messages with what 1 to 4 and the event string as obj.
         */
        class UploadCallback implements JsCallback {
            final UploadServiceConnection connection;

            UploadCallback(UploadServiceConnection connection) {
                this.connection = connection;
            }

            /**
             * Success posts what 1 and then unbinds this connection.
             */
            @Override
            public void onEventWithData(String event, JSONObject obj) {
                AppLog.logDebug(TAG, "qiniuUploader Success::" + obj);
                connection.activity.handler.sendMessage(connection.activity.handler.obtainMessage(1,
                        event));
                connection.unbindUploadService();
            }

            /**
             * Failure posts what 2 and then unbinds.
             */
            @Override
            public void onFailure(String event) {
                connection.activity.handler.sendMessage(connection.activity.handler.obtainMessage(2,
                        event));
                connection.unbindUploadService();
            }

            /**
             * A plain event posts what 3 and also unbinds.
             */
            @Override
            public void onEvent(String event) {
                connection.activity.handler.sendMessage(connection.activity.handler.obtainMessage(3,
                        event));
                connection.unbindUploadService();
            }

            /**
             * Progress is scaled from a 0 to 1 value, so 0.42 becomes 42 in arg1. The connection
             * stays bound for later events.
             */
            @Override
            public void onEventWithValue(String event, double value) {
                connection.activity.handler.sendMessage(connection.activity.handler.obtainMessage(4,
                        (int) (value * 100), 0, event));
            }
        }
    }

    /**
     * A tap attaches the board at this position through removeBoardAt.
     */
    class LabelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView nameView;

        public LabelViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            itemView.setOnClickListener(this::onClick);
        }

        @Override
        public void onClick(View v) {
            removeBoardAt(getAdapterPosition());
        }
    }

    /**
     * Lists the boards whose ids are in selectedBoardIds, each with a # prefix.
     */
    class LabelAdapter extends RecyclerView.Adapter<LabelViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull LabelViewHolder holder, int position) {
            Integer boardId = selectedBoardIds.get(position);
            FeedBoard board = boardMap.get(boardId);
            holder.nameView.setText("#" + board.name);
        }

        @NonNull
        @Override
        public LabelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LabelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_publish_label, parent, false));
        }

        @Override
        public int getItemCount() {
            return selectedBoardIds != null ? selectedBoardIds.size() : 0;
        }
    }

    // 宽视频（16:9）
    private static final int VIEW_TYPE_VIDEO = 0;
    // 窄视频（4:3）
    private static final int VIEW_TYPE_VIDEO_NARROW = 1;
    /**
     * Tile kinds for a picture and for the add tile that opens the gallery.
     */
    private static final int VIEW_TYPE_PICTURE = 2;
    private static final int VIEW_TYPE_ADD = 3;

    /**
     * Adapter driven directly by publishObject. A video post shows one tile; a picture post shows
     * its pictures plus an add tile.
     */
    class MediaAdapter extends RecyclerView.Adapter<MediaViewHolder> {

        @Override
        public void onBindViewHolder(MediaViewHolder holder, int position) {
            // Video tiles show the thumbnail path, and picture tiles use the position as the
            // picture index. Add tiles bind nothing.
            if (getItemViewType(position) == VIEW_TYPE_VIDEO || getItemViewType(position) == VIEW_TYPE_VIDEO_NARROW) {
                loadImage(publishObject.getVideo().getThumbPath(), holder.thumbView);
            } else if (getItemViewType(position) == VIEW_TYPE_PICTURE) {
                PublishObject.PictureObject pictureObject = publishObject.getPictures().get(position);
                loadImage(pictureObject.getMediaItem().getPath(), holder.thumbView);
            }
        }

        /**
         * A missing or untrimmed video shows the add tile. A trimmed video is narrow below a 1.7
         * width-to-height ratio: 1440 by 1080 gives 1.33 and is narrow, while 1920 by 1080 gives
         * 1.78 and is wide. Pictures use the add tile past the end of the list or from position 9.
         */
        @Override
        public int getItemViewType(int position) {
            if (publishObject.getType() == PUBLISH_TYPE_VIDEO) {
                if (publishObject.getVideo() == null || !publishObject.getVideo().isTrimed()) {
                    return VIEW_TYPE_ADD;
                } else {
                    float ratio = publishObject.getVideo().getVideoWidth() * 1.0f / publishObject.getVideo().getVideoHeight();
                    if (ratio < 1.7f) {
                        return VIEW_TYPE_VIDEO_NARROW;
                    } else {
                        return VIEW_TYPE_VIDEO;
                    }
                }
            } else if (publishObject.getType() == PUBLISH_TYPE_PICTURES) {
                if (publishObject.getPictures() == null || position >= publishObject.getPictures().size() || position >= 9) {
                    return VIEW_TYPE_ADD;
                } else {
                    return VIEW_TYPE_PICTURE;
                }
            }
            return VIEW_TYPE_ADD;
        }

        @Override
        public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_VIDEO || viewType == VIEW_TYPE_VIDEO_NARROW) {
                return new MediaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_publish_video, parent, false), viewType);
            } else if (viewType == VIEW_TYPE_PICTURE) {
                return new MediaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_publish_picture, parent, false), viewType);
            } else {
                return new MediaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_publish_add, parent, false), viewType);
            }
        }

        /**
         * No media gives one add tile. Pictures give their count plus one add tile, capped at 9,
         * where the add tile drops out: 4 pictures give 5 tiles and 9 give 9.
         */
        @Override
        public int getItemCount() {
            if (publishObject == null) {
                return 0;
            }
            if (publishObject.getType() == PUBLISH_TYPE_VIDEO) {
                return 1;
            } else if (publishObject.getType() == PUBLISH_TYPE_PICTURES) {
                if (publishObject.getPictures() == null || publishObject.getPictures().size() <= 0) {
                    return 1;
                } else if (publishObject.getPictures().size() >= 9) {
                    return 9;
                } else {
                    return publishObject.getPictures().size() + 1;
                }
            }
            return 1;
        }
    }

    class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView thumbView;
        View deleteButton;

        /**
         * Video tiles are 114dp tall and as wide as the video's ratio makes them, so 1920 by 1080
         * gives about 203dp. Without a video, the fallback ratios are 16:9 and 4:3.
         */
        public MediaViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == VIEW_TYPE_VIDEO || viewType == VIEW_TYPE_VIDEO_NARROW || viewType == VIEW_TYPE_PICTURE) {
                thumbView = itemView.findViewById(R.id.img);
                if (viewType == VIEW_TYPE_VIDEO) {
                    float height = DensityUtils.dpToPx(getResources(), 114);
                    float width = publishObject.getVideo() != null ? publishObject.getVideo().getVideoWidth() * height / publishObject.getVideo().getVideoHeight() : 16 * height / 9;
                    ViewGroup.LayoutParams params = itemView.getLayoutParams();
                    params.height = (int) height;
                    params.width = (int) width;
                    itemView.setLayoutParams(params);
                } else if (viewType == VIEW_TYPE_VIDEO_NARROW) {
                    float height = DensityUtils.dpToPx(getResources(), 114);
                    float width = publishObject.getVideo() != null ? publishObject.getVideo().getVideoWidth() * height / publishObject.getVideo().getVideoHeight() : 4 * height / 3;
                    ViewGroup.LayoutParams params = itemView.getLayoutParams();
                    params.height = (int) height;
                    params.width = (int) width;
                    itemView.setLayoutParams(params);
                }
            }
            // Only layouts that contain a delete view get that listener. The whole tile handles
            // every other tap.
            deleteButton = itemView.findViewById(R.id.delete);
            if (deleteButton != null) {
                deleteButton.setOnClickListener(this);
            }
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Delete removes the picture at this position, looked up by its path.
            if (v.getId() == R.id.delete) {
                if (getItemViewType() == VIEW_TYPE_PICTURE && publishObject.getPictures() != null) {
                    PublishObject.PictureObject pictureObject = publishObject.getPictures().get(getAdapterPosition());
                    removeMediaByPath(pictureObject.getMediaItem().getPath());
                }
            } else {
                // A picture tap opens the viewer with all paths and this position. A video tap
                // plays the video with its hevc flag and playback rate. The add tile, once storage
                // permission is granted, opens the gallery in pick mode with a limit of 9 and the
                // current paths preselected.
                if (getItemViewType() == VIEW_TYPE_PICTURE && publishObject.getType() == PUBLISH_TYPE_PICTURES) {
                    ArrayList<String> list = new ArrayList<>();
                    for (PublishObject.PictureObject pictureObject : publishObject.getPictures()) {
                        list.add(pictureObject.getMediaItem().getPath());
                    }
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("file_list", list);
                    bundle.putInt("file_pos", getAdapterPosition());
                    AppHelper.startActivity(PublishActivity.this, PublishPhotoViewerActivity.class, bundle);
                } else if ((getItemViewType() == VIEW_TYPE_VIDEO || getItemViewType() == VIEW_TYPE_VIDEO_NARROW)
                        && publishObject.getType() == PUBLISH_TYPE_VIDEO && publishObject.getVideo() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", publishObject.getVideo().getVideoPath());
                    bundle.putBoolean("hevc", publishObject.getVideo().getMediaItem().getHevc());
                    bundle.putFloat("playback_rate", publishObject.getVideo().getPlaybackRate());
                    AppHelper.startActivity(PublishActivity.this, PublishVideoViewerActivity.class, bundle);
                } else if (getItemViewType() == VIEW_TYPE_ADD) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("pick", true);
                    if (publishObject.getType() == PUBLISH_TYPE_PICTURES && publishObject.getPictures() != null && publishObject.getPictures().size() > 0) {
                        ArrayList<String> list = new ArrayList<>();
                        for (PublishObject.PictureObject pictureObject : publishObject.getPictures()) {
                            list.add(pictureObject.getMediaItem().getPath());
                        }
                        bundle.putStringArrayList("pickSelected", list);
                    }
                    bundle.putInt("pickPhotoLimit", 9);
                    PublishActivity.this.runWithPermissions(() -> {
                                NavigationUtils.navigateForResult("/app_second/localgallery", PublishActivity.this, bundle, REQUEST_GALLERY);
                            }, null,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                }
            }
        }
    }

    /**
     * Drops the broadcast path from the post. Other actions and empty paths are ignored.
     */
    private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_DELETE_FILE.equals(intent.getAction())) {
                String path = intent.getStringExtra(EXTRA_FILE);
                if (!TextUtils.isEmpty(path)) {
                    removeMediaByPath(path);
                }
            }
        }
    };

    /**
     * Removes the first picture with this path and falls back to NONE when no pictures remain, or
     * removes the video when its path matches. In both cases the button, draft and grid are
     * refreshed. A video whose path differs is kept unchanged.
     */
    private void removeMediaByPath(String path) {
        if (publishObject != null && publishObject.getType() == PUBLISH_TYPE_PICTURES && publishObject.getPictures() != null && publishObject.getPictures().size() > 0) {
            List<PublishObject.PictureObject> list = publishObject.getPictures();
            for (Iterator<PublishObject.PictureObject> iterator = list.iterator(); iterator.hasNext(); ) {
                PublishObject.PictureObject pictureObject = iterator.next();
                if (pictureObject != null && path.equals(pictureObject.getMediaItem().getPath())) {
                    iterator.remove();
                    break;
                }
            }
            if (list.size() <= 0) {
                publishObject.setType(PUBLISH_TYPE_NONE);
                publishObject.setPictures(null);
            }
            updatePublishButton();
            saveDraft();
            mediaAdapter.notifyDataSetChanged();
        } else if (publishObject != null && publishObject.getType() == PUBLISH_TYPE_VIDEO && publishObject.getVideo() != null) {
            if (path.equals(publishObject.getVideo().getVideoPath())) {
                publishObject.setType(PUBLISH_TYPE_NONE);
                publishObject.setVideo(null);
                updatePublishButton();
                saveDraft();
                mediaAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Persists the whole object as JSON under the same key that onCreate reads as its last
     * fallback.
     */
    private void saveDraft() {
        // save publish object into PreferenceUtils
        PreferenceUtils.putPreference(PublishActivity.this, "saved.unfinish.feed", JSON.toJSONString(publishObject));
    }

    /**
     * Attaches the board at the given list position. It refuses with a notice once 3 boards are
     * attached, ignores positions out of range, removes the id from the list and then adds the
     * board's chip.
     */
    private void removeBoardAt(int adapterPosition) {
        if (publishObject.getBoards() != null && publishObject.getBoards().size() >= 3) {
            showSnack(getString(R.string.publish_add_label_max));
            return;
        }
        if (adapterPosition > selectedBoardIds.size() - 1 || adapterPosition < 0) {
            return;
        }
        // remove with an int argument removes by index, and the returned Integer is the board id.
        Integer boardId = selectedBoardIds.remove(adapterPosition);
        if (boardId == null) {
            return;
        }
        FeedBoard board = boardMap.get(boardId);
        if (board == null) {
            return;
        }
        labelAdapter.notifyItemRemoved(adapterPosition);
        addBoardLabel(board);
    }

    /**
     * Adds a chip for the board and appends the board to publishObject's boards, creating the list
     * when it is null. Tapping the chip removes it and hands the board back through unbindBoard.
     */
    private void addBoardLabel(FeedBoard board) {
        View labelItemView = LayoutInflater.from(this).inflate(R.layout.item_publish_label, null);
        View container = labelItemView.findViewById(R.id.container);
        TextView nameView = labelItemView.findViewById(R.id.name);
        View delView = labelItemView.findViewById(R.id.delete);
        delView.setVisibility(View.VISIBLE);
        container.setBackgroundResource(R.drawable.bg_label_lightseagreen);
        nameView.setTextColor(getResources().getColor(R.color.lightseagreen));
        nameView.setText("#" + board.name);
        labelItemView.setOnClickListener(v -> {
            selectedLabelContainer.removeView(labelItemView);
            unbindBoard(board);
        });
        selectedLabelContainer.addView(labelItemView);
        if (publishObject.getBoards() == null) {
            publishObject.setBoards(new ArrayList<>());
        }
        publishObject.getBoards().add(board);
        selectedLabelHint.setVisibility(View.GONE);
        selectedLabelScroll.setVisibility(View.VISIBLE);
        updatePublishButton();
    }

    /**
     * Detaches the board and appends its id to the end of the list, so it reappears last. The hint
     * returns once no boards remain attached.
     */
    private void unbindBoard(FeedBoard board) {
        List<FeedBoard> items = publishObject.getBoards();
        items.remove(board);
        selectedBoardIds.add(board.id);
        labelAdapter.notifyItemInserted(selectedBoardIds.size() - 1);
        if (items.size() <= 0) {
            selectedLabelHint.setVisibility(View.VISIBLE);
            selectedLabelScroll.setVisibility(View.GONE);
        }
        updatePublishButton();
    }

    /**
     * Loads a local file center-cropped with both Glide caches skipped, so each bind reads the
     * file again instead of using a cached copy.
     */
    private void loadImage(String path, ImageView imageView) {
        Glide.with(this).load(path)
                .centerCrop().placeholder(ImageLoader2.placeholderResId)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(imageView);
    }

}
