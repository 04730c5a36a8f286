/*
 * Shows one parking-monitor event as a list of titled rows and lets the user play or download its
 * video. The event arrives either as JSON in the intent, which is parsed at once, or as an id that
 * is fetched with a request while a loading view shows. itemTypes holds the row kinds in display
 * order; EventAdapter sizes the list from it and picks a layout for each kind, and
 * EventViewHolder.bind fills each row from video and vehicleName. The title-bar download icon gets
 * a listener that holds this activity. startDownload opens a progress dialog and hands the URL to
 * the shared Downloader, whose listeners hold this activity.
 */
package com.mibetro.midrive.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.api.car.CarInfoRequest;
import com.mibetro.midrive.app.api.park.ParkMonitorVideoRequest;
import com.mibetro.midrive.app.model.ParkMonitorVideo;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.ImageLoaderFactory;
import com.mibetro.midrive.base.ui.view.ConfirmDialog;
import com.mibetro.midrive.base.ui.view.ProgressDialog;
import com.mibetro.midrive.base.ui.widget.FixedRatioImageView;

import lib.media.download.core.Downloader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ParkMonitorDetailActivity extends BaseActivity {

    RecyclerView recyclerView;

    /**
     * Row kinds that are stored in itemTypes and switched on in bind; in getItemViewType,
     * HAS_VIDEO and VIDEO_ERROR each get their own layout and every other kind shares one.
     */
    private static final int ITEM_TYPE_EVENT_TYPE = 0;
    private static final int ITEM_TYPE_TIME = 1;
    private static final int ITEM_TYPE_DEVICE = 2;
    private static final int ITEM_TYPE_VEHICLE = 3;
    private static final int ITEM_TYPE_EVENT_VIDEO = 4;
    private static final int ITEM_TYPE_HAS_VIDEO = 5;
    private static final int ITEM_TYPE_VIDEO_ERROR = 6;

    EventAdapter adapter;

    private String parkMonitorJson;
    private String videoId;
    ParkMonitorVideo video;
    String vehicleName;

    private com.mibetro.midrive.base.service.ImageLoader service;
    // 视频下载
    Downloader downloader;
    ProgressDialog downloadDialog;
    ConfirmDialog dialog;
    /**
     * The order of rows on screen; it starts empty, so the list shows nothing until loadVideo
     * fills it.
     */
    List<Integer> itemTypes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_park_monitor_detail);
        setTitle(getString(R.string.park_monitor_detail));

        // A non-empty park_monitor extra takes priority; video_id is used only when that extra is
        // empty or missing.
        parkMonitorJson = getIntent().getStringExtra("park_monitor");
        videoId = getIntent().getStringExtra("video_id");
        service = ImageLoaderFactory.getImageLoader(this);

        // The order matters: loadVideo touches recyclerView and adapter, so initRecyclerView must
        // run before it.
        initDownloader();
        initRecyclerView();
        loadVideo();
    }

    private void loadVideo() {
        if (TextUtils.isEmpty(parkMonitorJson)) {
            showLoading();
            // The callback holds this activity and receives the fetched event.
            new ParkMonitorVideoRequest(this, new ParkMonitorVideoCallback(this)).request(videoId);
        } else {
            // Five rows always appear; a sixth row, for the video itself, is added only when the
            // event has a non-empty video URL.
            video = JSON.parseObject(parkMonitorJson, ParkMonitorVideo.class);
            itemTypes.add(ITEM_TYPE_EVENT_TYPE);
            itemTypes.add(ITEM_TYPE_TIME);
            itemTypes.add(ITEM_TYPE_DEVICE);
            itemTypes.add(ITEM_TYPE_VEHICLE);
            itemTypes.add(ITEM_TYPE_EVENT_VIDEO);
            if (!TextUtils.isEmpty(video.getVideoUrl())) {
                // A flag of 0 gives the error row and hides the title-bar button; any other value
                // gives the player row and a download icon wired to playClickListener.
                if (video.getQiniuSychronized() == 0) {
                    // 视频尚未同步
                    itemTypes.add(ITEM_TYPE_VIDEO_ERROR);
                    hideTitleRightButton();
                } else {
                    itemTypes.add(ITEM_TYPE_HAS_VIDEO);
                    setTitleRightIcon(R.drawable.ic_home_download, playClickListener);
                }
            }
            recyclerView.setVisibility(View.VISIBLE);
            // A full refresh, because the whole list was built in one go.
            adapter.notifyDataSetChanged();

            // Without a car id no request is made, and the vehicle row shows the un_bind text.
            if (video.getAccountCarId() != null) {
                // 获取车辆信息
                new CarInfoRequest(this, new ParkMonitorCarInfoCallback(this)).request(video.getAccountCarId());
            }
        }
    }

    private void initDownloader() {
        // Built once and then reused; startDownload calls this again, so download never runs on a
        // null downloader.
        if (downloader == null) {
            downloader = new Downloader.Builder(this)
                    .setConfig(Downloader.createConfig(this, BaseApplication.getInstance(this).getDownloadPath()))
                    .setProgressListener(new ParkMonitorDownloadProgressListener(this))
                    .build();
        }
    }

    /**
     * The field initializer runs before onCreate, so the listener holds this activity from
     * construction; loadVideo attaches it to the title-bar download icon.
     */
    View.OnClickListener playClickListener = new ParkMonitorDownloadClickListener(this);

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Changes to the rows never change the list's own size, so RecyclerView can skip measuring
        // itself again when items change.
        recyclerView.setHasFixedSize(true);
        adapter = new EventAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Shared by every row holder; it formats in the device's default time zone and locale.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * One holder class serves all three row layouts; each field is looked up by id and is null
     * when the inflated layout has no view with that id.
     */
    public class EventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView title;
        private TextView content;
        private View divider;
        private ImageView videoPlay;
        private FixedRatioImageView defaultVideo;

        public EventViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            content = (TextView) itemView.findViewById(R.id.content);
            divider = itemView.findViewById(R.id.divider);
            videoPlay = (ImageView) itemView.findViewById(R.id.video_play);
            defaultVideo = (FixedRatioImageView) itemView.findViewById(R.id.default_video);
        }

        public void bind(int position) {
            int type = itemTypes.get(position);
            switch (type) {
                case ITEM_TYPE_EVENT_TYPE:
                    divider.setVisibility(View.INVISIBLE);
                    title.setText(getString(R.string.park_monitor_detal_event_type));
                    // Status 1 shows the suspect text, 2 shows the normal text, and null or any
                    // other value shows the abnormal text.
                    if (video.getEventStatus() != null &&
                            video.getEventStatus().shortValue() == (short) 1) {
                        content.setText(getString(R.string.park_monitor_event_suspect));
                    } else if (video.getEventStatus() != null &&
                            video.getEventStatus().shortValue() == (short) 2) {
                        content.setText(getString(R.string.park_monitor_event_normal));
                    } else {
                        content.setText(getString(R.string.park_monitor_event_abnormal));
                    }
                    break;
                case ITEM_TYPE_TIME:
                    divider.setVisibility(View.VISIBLE);
                    title.setText(getString(R.string.park_monitor_detal_event_time));
                    // The start time is in epoch milliseconds; zero or a negative value shows
                    // '--'.
                    if (video.getStartTime() > 0) {
                        content.setText(timeFormat.format(new Date(video.getStartTime())));
                    } else {
                        content.setText("--");
                    }
                    break;
                case ITEM_TYPE_DEVICE:
                    divider.setVisibility(View.VISIBLE);
                    title.setText(getString(R.string.park_monitor_detal_event_device));
                    // Module, type and channel are all needed. Module and type select the platform
                    // plugin, and channel plus device id give the name; '--' shows if any of them
                    // is missing or no plugin matches.
                    if (video.getModule() == null ||
                            video.getType() == null ||
                            video.getChannel() == null) {
                        content.setText("--");
                    } else {
                        DeviceType deviceType = new DeviceType();
                        deviceType.setModule(video.getModule());
                        deviceType.setType(video.getType());
                        IPlatformPlugin platformPlugin = AppUtils.getPlatformPlugin(
                                ParkMonitorDetailActivity.this, deviceType);
                        if (platformPlugin != null) {
                            content.setText(platformPlugin.getDeviceNameById(video.getChannel(), video.getDeviceId()));
                        } else {
                            content.setText("--");
                        }
                    }
                    break;
                case ITEM_TYPE_VEHICLE:
                    divider.setVisibility(View.VISIBLE);
                    title.setText(getString(R.string.park_monitor_detal_event_vehicle));
                    if (!TextUtils.isEmpty(vehicleName)) {
                        content.setText(vehicleName);
                    } else {
                        content.setText(getString(R.string.un_bind));
                    }
                    break;
                case ITEM_TYPE_EVENT_VIDEO:
                    divider.setVisibility(View.VISIBLE);
                    title.setText(getString(R.string.park_monitor_detal_event_video));
                    // Status 5 always shows content_5. Otherwise a null URL also gives content_5,
                    // and an unsynced video (flag of 0 or less) gives content_1. A synced video
                    // shows its length in seconds, or content_4 when the length is unknown or not
                    // positive.
                    if (video.getEventStatus() != null &&
                            video.getEventStatus().shortValue() == (short) 5) {
                        content.setText(getString(R.string.park_monitor_detal_event_video_content_5));
                    } else {
                        if (video.getVideoUrl() != null) {
                            if (video.getQiniuSychronized() > 0) {
                                if (video.getStartTime() > 0 && video.getEndTime() > 0) {
                                    // Whole seconds, rounded down: a start of 1000 and an end of
                                    // 16500 give 15500 ms, so 15 is formatted into content_3.
                                    int seconds = (int)((video.getEndTime() - video.getStartTime()) / 1000);
                                    if (seconds > 0) {
                                        content.setText(getString(R.string.park_monitor_detal_event_video_content_3, seconds));
                                    } else {
                                        content.setText(getString(R.string.park_monitor_detal_event_video_content_4));
                                    }
                                } else {
                                    content.setText(getString(R.string.park_monitor_detal_event_video_content_4));
                                }
                            } else {
                                content.setText(getString(R.string.park_monitor_detal_event_video_content_1));
                            }
                        } else {
                            content.setText(getString(R.string.park_monitor_detal_event_video_content_5));
                        }
                    }
                    break;
                case ITEM_TYPE_HAS_VIDEO:
                    // With a cover URL, the play image shows the cover and opens the player on
                    // tap. Without one, the placeholder shows and the click listener is removed,
                    // because a recycled holder may still carry the old listener.
                    if (video.getCoverUrl() != null) {
                        videoPlay.setVisibility(View.VISIBLE);
                        videoPlay.setOnClickListener(this);
                        defaultVideo.setVisibility(View.GONE);
                        service.loadImage(video.getCoverUrl(), videoPlay, false);
                    } else {
                        videoPlay.setVisibility(View.GONE);
                        videoPlay.setOnClickListener(null);
                        defaultVideo.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // Only the play image has this holder as its listener; a tap opens the player with the
            // video URL in the "url" extra.
            switch (v.getId()) {
                case R.id.video_play:
                    Intent intent = new Intent(ParkMonitorDetailActivity.this, VideoPlayerActivity.class);
                    intent.putExtra("url", video.getVideoUrl());
                    startActivity(intent);
                    break;
            }
        }
    }

    class EventAdapter extends RecyclerView.Adapter<EventViewHolder> {

        private EventAdapter() {}

        @Override
        public void onBindViewHolder(EventViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return itemTypes.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Maps row kinds to view types: 1 for the player layout, 2 for the error layout, and 3
            // for the plain detail layout used by the five text rows.
            if (itemTypes.get(position) == ITEM_TYPE_HAS_VIDEO) {
                return 1;
            } else if (itemTypes.get(position) == ITEM_TYPE_VIDEO_ERROR) {
                return 2;
            }
            return 3;
        }

        EventViewHolder holder;
        @Override
        public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each view type inflates its own layout into a new holder, which is also kept in the
            // holder field.
            if (viewType == 3) {
                holder = new EventViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_park_monitor_detail, parent, false));
            } else if (viewType == 2) {
                holder = new EventViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_park_monitor_video_err, parent, false));
            } else if (viewType == 1) {
                holder = new EventViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_park_monitor_has_video, parent, false));
            }
            return holder;
        }
    }


    final void startDownload() {
        initDownloader();
        // With no URL there is nothing to download, so no dialog appears.
        if (video.getVideoUrl() == null) {
            return;
        }

        // Keeps the screen awake while the download runs.
        recyclerView.setKeepScreenOn(true);
        downloadDialog = new ProgressDialog(ParkMonitorDetailActivity.this);
        downloadDialog.setTip(getString(R.string.downloading));
        downloadDialog.setProgress("0%", 0);
        // The cancel and button listeners both hold this activity.
        downloadDialog.setOnCancelListener(new ParkMonitorDownloadCancelListener(this));

        downloadDialog.setOnButtonClickListener(new ParkMonitorDownloadButtonListener(this));

        downloadDialog.show();

        downloadVideo(video.getVideoUrl());
    }

    final void downloadVideo(String url) {
        // Progress goes to the listener set in initDownloader, and the outcome goes to the result
        // listener, which holds this activity.
        downloader.download(url, null, new ParkMonitorDownloadResultListener(this), true);
    }

}
