/*
 * Shows the details of one park monitor event as a list of rows and lets the user download the
 * event's video. The event is parsed from a JSON extra, or fetched by video id when that extra is
 * empty. loadVideo then fills eventTypes, and the order of that list fixes each row's position.
 * DetailAdapter and VideoItemHolder render one row per entry from the shared video and
 * carDescription fields. A second request fills in the vehicle row later. The download button is
 * set only once a synced video exists; it asks for storage permission, then startDownload shows a
 * progress dialog that downloadVideo drives from the DownloadManager callbacks.
 */
package com.mibetro.smartmirror.ui.activity.park;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.download.DownloadListener;
import app.download.DownloadManager;
import com.mibetro.midrive.download.file.FileNameGenerator;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.ImageDisplayer;
import com.mibetro.midrive.base.service.RequestQueueProvider;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.widget.FixedRatioImageView;
import com.mibetro.midrive.base.util.NavigationUtils;
import com.mibetro.smartmirror.R;
import com.mibetro.smartmirror.network.service.AccountCarService;
import com.mibetro.smartmirror.network.service.ParkMonitorVideoService;
import com.mibetro.smartmirror.model.AccountCar;
import com.mibetro.smartmirror.model.ParkMonitorVideo;
import com.mibetro.smartmirror.ui.BaseActivity;
import com.mibetro.smartmirror.util.MirrorHelper;

import io.reactivex.functions.Action;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Route(path = "/smartmirror/park_detail")
public class ParkMonitorDetailActivity extends BaseActivity {

    /**
     * Row kinds stored in eventTypes. loadVideo always adds the first four in this order, so
     * TYPE_EVENT_VEHICLE (3) also equals the vehicle row's adapter position.
     */
    private static final int TYPE_EVENT_TYPE = 0;
    private static final int TYPE_EVENT_TIME = 1;
    private static final int TYPE_EVENT_DEVICE = 2;
    private static final int TYPE_EVENT_VEHICLE = 3;
    private static final int TYPE_EVENT_VIDEO = 4;
    private static final int TYPE_VIDEO_COVER = 5;
    private static final int TYPE_VIDEO_ERROR = 6;
    /**
     * Ordered row kinds: index i is the kind of adapter row i, and the list size is the item
     * count.
     */
    private List<Integer> eventTypes = new ArrayList<>();
    /**
     * Event JSON passed in the intent. When it is empty, the event is fetched by videoId instead.
     */
    private String parkMonitorJson;
    private ParkMonitorVideo video;
    /**
     * Formats the event start time, a millisecond timestamp, for the time row.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Vehicle label filled asynchronously by the account car request. While it is null or empty,
     * the vehicle row shows the unbound text.
     */
    private String carDescription;
    private ImageDisplayer imageLoader;
    private RecyclerView listView;
    private String videoId;
    private HorizontalProgressDialog progressDialog;
    private DownloadManager downloader;
    private MessageDialog cancelDialog;

    /**
     * Attached to the more button only after a synced video is known, so startDownload runs with
     * video set. The download starts only once write storage permission is granted.
     */
    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            requestPermissions(new Action() {
                @Override
                public void run() throws Exception {
                    startDownload();
                }
            }, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sm_activity_park_monitor_detail);
        setTitle(getString(R.string.sm_park_monitor_detail));

        parkMonitorJson = getIntent().getStringExtra("park_monitor");
        videoId = getIntent().getStringExtra("video_id");
        imageLoader = RequestQueueProvider.getAltClient(this);
        // 初始化下载器
        initDownloader();
        // The recycler view and adapter must exist before loadVideo runs, because its JSON branch
        // uses both synchronously.
        initRecyclerView();
        loadVideo();
    }

    private void loadVideo() {
        // Without a JSON extra, the event is fetched by id and the rows are built in the callback.
        // Otherwise they are built at once from the parsed JSON.
        if (TextUtils.isEmpty(parkMonitorJson)) {
            showCircleProgress();
            new ParkMonitorVideoService(this, new ResponseListener<ParkMonitorVideo>() {
                @Override
                public void onResponse(ParkMonitorVideo video) {
                    hideCircleProgress();
                    // A null video means there is no event to show, so the list is hidden and the
                    // empty state is displayed.
                    if (video != null) {
                        ParkMonitorDetailActivity.this.video = video;
                        eventTypes.add(TYPE_EVENT_TYPE);
                        eventTypes.add(TYPE_EVENT_TIME);
                        eventTypes.add(TYPE_EVENT_DEVICE);
                        eventTypes.add(TYPE_EVENT_VEHICLE);
                        // Events with status 1 or 2 get no video row; a null status keeps the row.
                        if (ParkMonitorDetailActivity.this.video.getEventStatus() != null && (ParkMonitorDetailActivity.this.video.getEventStatus() == 1 || ParkMonitorDetailActivity.this.video.getEventStatus() == 2)) {
                        } else {
                            eventTypes.add(TYPE_EVENT_VIDEO);
                        }
                        // A video URL adds one more row. If the file is not yet synced (flag 0),
                        // it is an error row and the download button is hidden. Otherwise it is a
                        // cover row and the download button is shown.
                        if (video.getVideoUrl() != null) {
                            if (video.getQiniuSychronized() == 0) {
                                eventTypes.add(TYPE_VIDEO_ERROR);
                                hideMoreButton();
                            } else {
                                // 显示视频
                                eventTypes.add(TYPE_VIDEO_COVER);
                                setMoreButton(R.drawable.ic_home_download, downloadClickListener);
                            }
                        }
                        listView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                        // The vehicle row first renders the unbound text. When the car arrives,
                        // carDescription is set and position 3, the vehicle row, is rebound.
                        if (video.getAccountCarId() != null) {
                            new AccountCarService(
                                    ParkMonitorDetailActivity.this,
                                    new ResponseListener<AccountCar>() {
                                        @Override
                                        public void onResponse(AccountCar form) {
                                            // Name and licence code are joined with a space when
                                            // both exist; otherwise whichever one is present is
                                            // used. A null car, or one with neither field, leaves
                                            // carDescription unchanged.
                                            if (form != null
                                                    && form.getCarName() != null
                                                    && form.getCarLicenseCode() != null) {
                                                carDescription = form.getCarName() + " " + form.getCarLicenseCode();
                                            } else if (form != null
                                                    && form.getCarName() != null) {
                                                carDescription = form.getCarName();
                                            } else if (form != null
                                                    && form.getCarLicenseCode() != null) {
                                                carDescription = form.getCarLicenseCode();
                                            }
                                            adapter.notifyItemChanged(TYPE_EVENT_VEHICLE);
                                        }

                                        // A failed car lookup leaves the vehicle row showing the
                                        // unbound text.
                                        @Override
                                        public void onError(int code, String msg) {
                                        }
                                    }).getAccountCar(video.getAccountCarId());

                        }
                    } else {
                        listView.setVisibility(View.GONE);
                        showFullScreenEmptyError(ContextCompat.getDrawable(ParkMonitorDetailActivity.this, R.mipmap.sm_ic_park_monitor_empty), getString(R.string.sm_prak_monitor_empty), null, null, null);
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    hideCircleProgress();
                    // On a failed fetch, the list is hidden behind the full-screen error view.
                    listView.setVisibility(View.GONE);
                    showFullScreenError(0);
                }
            }).getParkMonitorVideo(videoId);
        } else {
            // This path adds the video row whatever the event status. It adds a media row only for
            // a non-empty video URL.
            video = JSON.parseObject(parkMonitorJson, ParkMonitorVideo.class);
            eventTypes.add(TYPE_EVENT_TYPE);
            eventTypes.add(TYPE_EVENT_TIME);
            eventTypes.add(TYPE_EVENT_DEVICE);
            eventTypes.add(TYPE_EVENT_VEHICLE);
            eventTypes.add(TYPE_EVENT_VIDEO);
            if (!TextUtils.isEmpty(video.getVideoUrl())) {
                if (video.getQiniuSychronized() == 0) {
                    eventTypes.add(TYPE_VIDEO_ERROR);
                    hideMoreButton();
                } else {
                    // 显示视频
                    eventTypes.add(TYPE_VIDEO_COVER);
                    setMoreButton(R.drawable.ic_home_download, downloadClickListener);
                }
            }
            listView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            // Same car lookup as the fetched path; the reply rebinds the vehicle row at position
            // 3.
            if (video.getAccountCarId() != null) {
                new AccountCarService(
                        ParkMonitorDetailActivity.this,
                        new ResponseListener<AccountCar>() {
                            @Override
                            public void onResponse(AccountCar form) {
                                if (form != null
                                        && form.getCarName() != null
                                        && form.getCarLicenseCode() != null) {
                                    carDescription = form.getCarName() + " " + form.getCarLicenseCode();
                                } else if (form != null
                                        && form.getCarName() != null) {
                                    carDescription = form.getCarName();
                                } else if (form != null
                                        && form.getCarLicenseCode() != null) {
                                    carDescription = form.getCarLicenseCode();
                                }
                                adapter.notifyItemChanged(TYPE_EVENT_VEHICLE);
                            }

                            @Override
                            public void onError(int code, String msg) {
                            }
                        }).getAccountCar(video.getAccountCarId());

            }
        }
    }

    private void initDownloader() {
        // Built once. startDownload calls this method again, and the null check keeps the existing
        // manager.
        if (downloader == null) {
            downloader = new DownloadManager.Builder(this)
                    .setNameGenerator(new FileNameGenerator() {
                        @Override
                        public String generate(String url) {
                            String result;
                            if (video.getVideoUrl().equals(url) && !TextUtils.isEmpty(video.getLocalName())) {
                                url = video.getLocalName();
                            }
                            int endIndex = url.indexOf("?");
                            // With no '?' (endIndex -1), or a '?' at index 0, the slash search
                            // starts from the end. A name with no slash gives -1 + 1 = 0, which
                            // keeps the whole string.
                            int startIndex = url.lastIndexOf("/", endIndex > 0 ? endIndex : url.length()) + 1;
                            if (endIndex > 0) {
                                result = url.substring(startIndex, endIndex);
                            } else {
                                result = url.substring(startIndex);
                            }
                            return result;
                        }
                    }).build();
        }
    }

    private void initRecyclerView() {
        listView = findViewById(R.id.list);

        listView.setLayoutManager(new LinearLayoutManager(this));
        DefaultItemAnimator animator = new DefaultItemAnimator();
        listView.setItemAnimator(animator);
        listView.setHasFixedSize(true);
        adapter = new DetailAdapter();
        listView.setAdapter(adapter);
    }

    private DetailAdapter adapter;

    /**
     * Maps the row kinds to three layouts and hands binding to VideoItemHolder.bindItem by
     * position.
     */
    private class DetailAdapter extends RecyclerView.Adapter<VideoItemHolder> {
        /**
         * Most recently created holder, which onCreateViewHolder returns.
         */
        VideoItemHolder lastHolder;

        /**
         * View type 1 is the cover row and 2 the sync error row. Type 3 covers every text row:
         * type, time, device, vehicle and video.
         */
        @Override
        public int getItemViewType(int position) {
            if (eventTypes.get(position) == TYPE_VIDEO_COVER) {
                return 1;
            } else if (eventTypes.get(position) == TYPE_VIDEO_ERROR) {
                return 2;
            } else {
                return 3;
            }
        }

        @Override
        public VideoItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 3) {
                lastHolder = new VideoItemHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.sm_item_park_monitor_detail, parent, false));
            } else if (viewType == 2) {
                lastHolder = new VideoItemHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.sm_item_park_monitor_video_err, parent, false));
            } else if (viewType == 1) {
                lastHolder = new VideoItemHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.sm_item_park_monitor_has_video, parent, false));
            }
            return lastHolder;
        }

        @Override
        public void onBindViewHolder(VideoItemHolder holder, int position) {
            holder.bindItem(position);
        }

        @Override
        public int getItemCount() {
            return eventTypes.size();
        }
    }

    /**
     * One holder class serves all three layouts and looks up every view it might need. Each bind
     * branch uses only the views of its own row, and the cover row also acts as the click target.
     */
    public class VideoItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private TextView contentView;
        private View dividerView;
        private ImageView videoPlayView;
        private FixedRatioImageView defaultVideoView;

        public VideoItemHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            contentView = itemView.findViewById(R.id.content);
            dividerView = itemView.findViewById(R.id.divider);
            videoPlayView = itemView.findViewById(R.id.video_play);
            defaultVideoView = itemView.findViewById(R.id.default_video);
        }


        /**
         * Reads the row kind at this position and fills the title and content from the shared
         * video. Only the type row hides its divider.
         */
        public void bindItem(int position) {
            int type = eventTypes.get(position);
            switch (type) {
                case TYPE_EVENT_TIME:
                    dividerView.setVisibility(View.VISIBLE);
                    titleView.setText(getString(R.string.sm_park_monitor_detal_event_time));
                    // A zero or negative start time shows "--".
                    if (video.getStartTime() > 0) {
                        contentView.setText(timeFormat.format(new Date(video.getStartTime())));
                    } else {
                        contentView.setText("--");
                    }
                    break;
                case TYPE_EVENT_TYPE:
                    dividerView.setVisibility(View.INVISIBLE);
                    titleView.setText(getString(R.string.sm_park_monitor_detal_event_type));
                    // Status 1 reads as suspect and 2 as normal. Anything else, including null,
                    // reads as abnormal.
                    if (video.getEventStatus() != null && video.getEventStatus() == 1) {
                        contentView.setText(getString(R.string.sm_park_monitor_event_suspect));
                    } else if (video.getEventStatus() != null && video.getEventStatus() == 2) {
                        contentView.setText(getString(R.string.sm_park_monitor_event_normal));
                    } else {
                        contentView.setText(getString(R.string.sm_park_monitor_event_abnormal));
                    }
                    break;
                case TYPE_EVENT_VEHICLE:
                    dividerView.setVisibility(View.VISIBLE);
                    titleView.setText(getString(R.string.sm_park_monitor_detal_event_vehicle));
                    if (!TextUtils.isEmpty(carDescription)) {
                        contentView.setText(carDescription);
                    } else {
                        contentView.setText(getString(R.string.sm_park_car_un_bind));
                    }
                    break;
                case TYPE_EVENT_DEVICE:
                    dividerView.setVisibility(View.VISIBLE);
                    titleView.setText(getString(R.string.sm_park_monitor_detal_event_device));
                    // The device name needs module, type and channel. The plugin matched to module
                    // and type resolves the name from channel and device id; a missing plugin or
                    // field shows "--".
                    if (video.getModule() != null && video.getType() != null
                            && video.getChannel() != null) {
                        // 设备信息获取
                        DeviceType deviceType = new DeviceType();
                        deviceType.setModule(video.getModule().intValue());
                        deviceType.setType(video.getType().intValue());

                        IPlatformPlugin plugin = MirrorHelper.getPluginForType(ParkMonitorDetailActivity.this, deviceType);
                        contentView.setText(plugin != null ? plugin.getDeviceNameById(video.getChannel(), video.getDeviceId()) : "--");
                    } else {
                        contentView.setText("--");
                    }
                    break;
                case TYPE_EVENT_VIDEO:
                    dividerView.setVisibility(View.VISIBLE);
                    titleView.setText(getString(R.string.sm_park_monitor_detal_event_video));
                    // Status 5 or a missing URL shows content_5, and an unsynced video shows
                    // content_1. A synced video shows its length in whole seconds, or content_4
                    // when the times are missing or less than one second apart.
                    if (video.getEventStatus() != null && video.getEventStatus() == 5) {
                        contentView.setText(getString(R.string.sm_park_monitor_detal_event_video_content_5));
                    } else if (video.getVideoUrl() != null) {
                        if (video.getQiniuSychronized() > 0) {
                            if (video.getStartTime() > 0 && video.getEndTime() > 0) {
                                // Times are in milliseconds, so start 1000 and end 16500 give
                                // 15500 / 1000 = 15 seconds.
                                int dur = (int) ((video.getEndTime() - video.getStartTime()) / 1000);
                                if (dur > 0) {
                                    contentView.setText(getString(R.string.sm_park_monitor_detal_event_video_content_3, dur));
                                } else {
                                    contentView.setText(getString(R.string.sm_park_monitor_detal_event_video_content_4));
                                }
                            } else {
                                contentView.setText(getString(R.string.sm_park_monitor_detal_event_video_content_4));
                            }
                        } else {
                            contentView.setText(getString(R.string.sm_park_monitor_detal_event_video_content_1));
                        }
                    } else {
                        contentView.setText(getString(R.string.sm_park_monitor_detal_event_video_content_5));
                    }
                    break;
                case TYPE_VIDEO_COVER:
                    // With a cover URL, the image loads into the play view; without one, the
                    // fixed-ratio placeholder is shown instead. Either way, tapping the row opens
                    // the player.
                    if (video.getCoverUrl() != null) {
                        videoPlayView.setVisibility(View.VISIBLE);
                        defaultVideoView.setVisibility(View.GONE);
                        imageLoader.displayLargeRefresh(video.getCoverUrl(), videoPlayView, false);
                    } else {
                        videoPlayView.setVisibility(View.GONE);
                        defaultVideoView.setVisibility(View.VISIBLE);
                    }
                    itemView.setOnClickListener(this);
                    break;
                case TYPE_VIDEO_ERROR:
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            final Bundle bundle = new Bundle();
            bundle.putString("url", video.getVideoUrl());
            bundle.putString("local_name", video.getLocalName());
            NavigationUtils.navigateInContext("/smartmirror/park_play", ParkMonitorDetailActivity.this, bundle);
        }
    }

    /**
     * Shows a progress dialog and starts the download, keeping the screen on until a success,
     * no-space, error or cancel callback clears it.
     */
    private void startDownload() {
        initDownloader();
        if (video.getVideoUrl() == null) {// 如果没有url，返回，不能下载
            return;
        }
        // 设置不息屏
        listView.setKeepScreenOn(true);
        progressDialog = new HorizontalProgressDialog(this);
        progressDialog.setMessage(getString(R.string.downloading));
        progressDialog.setPercentAndProgress("0%", 0);
        // Cancelling the progress dialog, which includes the confirm button below, stops the
        // transfer for this URL.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                downloader.cancel(video.getVideoUrl());
            }
        });
        // Closing the dialog stops the transfer, then asks for confirmation. The left button, or
        // dismissing the prompt, restarts downloadVideo with the same URL and progress dialog. The
        // right button cancels the progress dialog.
        progressDialog.setOnCloseListener(new HorizontalProgressDialog.OnCloseListener() {

            @Override
            public void onClose() {
                downloader.cancel(video.getVideoUrl());
                cancelDialog = new MessageDialog(ParkMonitorDetailActivity.this);
                cancelDialog.setMessageText(getString(R.string.download_cancel_message));
                cancelDialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadVideo(video.getVideoUrl());
                    }
                });
                cancelDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressDialog.cancel();
                    }
                });
                cancelDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        downloadVideo(video.getVideoUrl());
                    }
                });
                cancelDialog.show();
            }
        });
        progressDialog.show();
        downloadVideo(video.getVideoUrl());
    }

    /**
     * Every callback updates the progressDialog field, so startDownload must create it before any
     * download starts.
     */
    private void downloadVideo(final String url) {
        downloader.download(url, null,
                new DownloadListener() {

                    @Override
                    public void onSuccess(File file) {
                        progressDialog.setPercentAndProgress("100%", 100);
                        progressDialog.dismiss();
                        // 取消不息屏
                        listView.setKeepScreenOn(false);
                        // The file is registered with the application only when it exists, is
                        // non-empty and the event has a start time. The codec flag is true for
                        // "H265" in any letter case, and a missing module or type is passed as
                        // null.
                        if (file.exists() && file.length() > 0 && video.getStartTime() > 0) {
                            BaseApplication.from(ParkMonitorDetailActivity.this).onRecordDetail(file.getName(),
                                    file.getPath(),
                                    (short) 0,
                                    file.length(),
                                    video.getStartTime(),
                                    video.getChannel(),
                                    video.getModule() == null ? null : video.getModule().intValue(),
                                    video.getType() == null ? null : video.getType().intValue(),
                                    video.getDeviceId(), "H265".equalsIgnoreCase(video.getCodec()), 1);
                        }
                        showSnack(getString(R.string.sm_park_video_download_success));
                    }

                    @Override
                    public void onProgress(long total, long current) {
                        // Whole percent: for example, 512 of 2048 bytes gives 51200 / 2048 = 25.
                        int percent = (int) (current * 100 / total);
                        progressDialog.setPercentAndProgress(percent + "%", percent);
                    }

                    @Override
                    public void onNoSpace() {
                        progressDialog.dismiss();
                        // 取消不息屏
                        listView.setKeepScreenOn(false);
                        showSnack(getString(R.string.download_storage_unavailable));
                    }

                    // The exists and verifying callbacks leave the dialog and the screen-on flag
                    // untouched.
                    @Override
                    public void onExists() {
                    }

                    @Override
                    public void onVerifying() {
                    }

                    @Override
                    public void onError() {
                        progressDialog.dismiss();
                        // 取消不息屏
                        listView.setKeepScreenOn(false);
                        showSnack(getString(R.string.download_fail));
                    }

                    @Override
                    public void onCancel() {
                        // 取消不息屏
                        listView.setKeepScreenOn(false);
                    }
                }, true);
    }
}
