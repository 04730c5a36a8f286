/*
 * Shows the details of one parking-monitor event as a list of rows and lets the user download the
 * event's video. The event comes either as JSON in the "park_monitor" extra or, when that is
 * empty, from a request keyed by the "video_id" extra. loadData then fills parkMonitor and
 * itemTypes, DetailAdapter sizes the list from itemTypes, and VideoItemHolder.bind draws each row
 * from parkMonitor and carName. A second request fills carName afterwards and refreshes the
 * vehicle row. The download button appears only for a synchronized video; it leads through a
 * permission check to startDownload and downloadVideo, which drive a progress dialog and register
 * the finished file with the application.
 */
package com.mibetro.midrive.app.mine.prakmonitor;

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

import app.download.DownloadManager;
import app.download.DownloadListener;
import com.mibetro.midrive.download.file.FileNameGenerator;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.DBCarserviceAccountcar;
import com.mibetro.midrive.app.model.ParkMonitorVideo;
import com.mibetro.midrive.app.account.request.ParkMonitorVideoRequest;
import com.mibetro.midrive.app.carservice.AccountCarRequest;
import com.mibetro.midrive.app.auth.AppUtils;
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

import io.reactivex.functions.Action;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ParkMonitorDetailActivity extends BaseActivity {

    /**
     * Row kinds stored in itemTypes. They are not the adapter's view types: getItemViewType maps
     * TYPE_HAS_VIDEO to 1, TYPE_VIDEO_ERROR to 2 and every other kind to 3.
     */
    private final static int TYPE_EVENT_TYPE = 0;
    private final static int TYPE_EVENT_TIME = 1;
    private final static int TYPE_DEVICE = 2;
    private final static int TYPE_VEHICLE = 3;
    private final static int TYPE_EVENT_VIDEO = 4;
    private final static int TYPE_HAS_VIDEO = 5;
    private final static int TYPE_VIDEO_ERROR = 6;
    /**
     * Raw event JSON from the intent. When it is null or empty, loadData fetches the event by
     * videoId instead.
     */
    private String parkMonitorJson;
    private String videoId;
    /**
     * Ordered row kinds that the adapter reads directly. Both loadData paths add event type, time,
     * device and vehicle first, so the vehicle row always sits at index 3.
     */
    private List<Integer> itemTypes = new ArrayList<>();
    private RecyclerView recyclerView;
    private DetailAdapter detailAdapter;
    private ImageDisplayer imageDisplayer;
    private DownloadManager downloadManager;
    /**
     * Set by loadData before the adapter is notified. bind, the click handler and the download
     * code all read it without null checks, so they must not run before loadData has set it.
     */
    private ParkMonitorVideo parkMonitor;
    private HorizontalProgressDialog progressDialog;
    private MessageDialog messageDialog;

    /**
     * startDownload is handed to runWithPermissions as the action, along with the write-storage
     * permission and a null second argument.
     */
    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            runWithPermissions(new Action() {
                @Override
                public void run() {
                    startDownload();
                }
            }, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    };

    /**
     * Stays null until the car lookup answers. The vehicle row shows the un_bind text while it is
     * null or empty.
     */
    private String carName;
    /**
     * Formats startTime, which is passed to Date as epoch milliseconds, using the default locale
     * and time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Intent extras, the download manager and the list must all exist before loadData runs,
     * because both of its paths touch recyclerView and detailAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_park_monitor_detail);
        setTitle(getString(R.string.park_monitor_detail));
        parkMonitorJson = getIntent().getStringExtra("park_monitor");
        videoId = getIntent().getStringExtra("video_id");
        imageDisplayer = RequestQueueProvider.getAltClient(this);
        initDownloadManager();
        initRecyclerView();
        loadData();
    }

    /**
     * Has two paths that build the rows slightly differently. The fetched path skips the
     * event-video row for status 1 or 2 and tests the video URL only for null. The JSON path
     * always adds the event-video row and also skips an empty URL.
     */
    private void loadData() {
        if (TextUtils.isEmpty(parkMonitorJson)) {
            showCircleProgress();
            new ParkMonitorVideoRequest(this, new ResponseListener<ParkMonitorVideo>() {
                @Override
                public void onResponse(ParkMonitorVideo result) {
                    hideCircleProgress();
                    if (result != null) {
                        parkMonitor = result;
                        itemTypes.add(TYPE_EVENT_TYPE);
                        itemTypes.add(TYPE_EVENT_TIME);
                        itemTypes.add(TYPE_DEVICE);
                        itemTypes.add(TYPE_VEHICLE);
                        // Example: status 1 with a synchronized URL yields rows event type, time,
                        // device, vehicle and has-video, which is five rows and no event-video
                        // row.
                        if (parkMonitor.getEventStatus() == null || (parkMonitor.getEventStatus() != 1 && parkMonitor.getEventStatus() != 2)) {
                            itemTypes.add(TYPE_EVENT_VIDEO);
                        }
                        if (result.getVideoUrl() != null) {
                            // A value of 0 shows the error row and hides the toolbar button. Any
                            // other value shows the playable video row and turns the button into a
                            // download icon.
                            if (result.getQiniuSychronized() == 0) {
                                itemTypes.add(TYPE_VIDEO_ERROR);
                                hideMoreButton();
                            } else {
                                itemTypes.add(TYPE_HAS_VIDEO);
                                setMoreButton(R.drawable.ic_home_download, downloadClickListener);
                            }
                        }
                        recyclerView.setVisibility(View.VISIBLE);
                        detailAdapter.notifyDataSetChanged();
                        // The car is looked up only after the list is visible, so the vehicle row
                        // first renders the un_bind text and is redrawn when the answer arrives.
                        if (parkMonitor.getAccountCarId() != null) {
                            new AccountCarRequest(ParkMonitorDetailActivity.this, new ResponseListener<DBCarserviceAccountcar>() {
                                @Override
                                public void onResponse(DBCarserviceAccountcar result) {
                                    // Builds the label from whichever parts exist. For example,
                                    // name "A" and license "B" give "A B", and a name alone gives
                                    // "A". With a null result or neither part, carName keeps its
                                    // earlier value.
                                    if (result != null && result.getCarName() != null && result.getCarLicenseCode() != null) {
                                        carName = result.getCarName() + " " + result.getCarLicenseCode();
                                    } else if (result != null && result.getCarName() != null) {
                                        carName = result.getCarName();
                                    } else if (result != null && result.getCarLicenseCode() != null) {
                                        carName = result.getCarLicenseCode();
                                    }
                                    // The constant TYPE_VEHICLE (3) is used here as a list
                                    // position. That works because the vehicle row is always
                                    // fourth in itemTypes.
                                    detailAdapter.notifyItemChanged(TYPE_VEHICLE);
                                }

                                // Failures are ignored, so the vehicle row keeps showing the
                                // un_bind text.
                                @Override
                                public void onError(int code, String msg) {

                                }
                            }).fetchAccountCar(parkMonitor.getAccountCarId().longValue());
                        }
                    } else {
                        // A null event is shown as a full-screen empty state with the park-monitor
                        // empty image instead of the list.
                        recyclerView.setVisibility(View.GONE);
                        showFullScreenEmptyError(ContextCompat.getDrawable(ParkMonitorDetailActivity.this, R.mipmap.ic_prak_monitor_empty), getString(R.string.prak_monitor_empty), null, null, null);
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    // A request error hides the list and shows the generic full-screen error with
                    // argument 0.
                    hideCircleProgress();
                    recyclerView.setVisibility(View.GONE);
                    showFullScreenError(0);
                }
            }).requestMonitorVideo(videoId);
        } else {
            // fastjson maps the extra onto ParkMonitorVideo. The code after this assumes parsing
            // yields a non-null object.
            parkMonitor = JSON.parseObject(parkMonitorJson, ParkMonitorVideo.class);

            itemTypes.add(TYPE_EVENT_TYPE);
            itemTypes.add(TYPE_EVENT_TIME);
            itemTypes.add(TYPE_DEVICE);
            itemTypes.add(TYPE_VEHICLE);
            itemTypes.add(TYPE_EVENT_VIDEO);
            // isEmpty also skips an empty URL, which the fetched path would treat as present.
            if (!TextUtils.isEmpty(parkMonitor.getVideoUrl())) {
                if (parkMonitor.getQiniuSychronized() == 0) {
                    itemTypes.add(TYPE_VIDEO_ERROR);
                    hideMoreButton();
                } else {
                    itemTypes.add(TYPE_HAS_VIDEO);
                    setMoreButton(R.drawable.ic_home_download, downloadClickListener);
                }
            }
            recyclerView.setVisibility(View.VISIBLE);
            detailAdapter.notifyDataSetChanged();
            if (parkMonitor.getAccountCarId() != null) {
                new AccountCarRequest(ParkMonitorDetailActivity.this, new ResponseListener<DBCarserviceAccountcar>() {
                    @Override
                    public void onResponse(DBCarserviceAccountcar result) {
                        if (result != null && result.getCarName() != null && result.getCarLicenseCode() != null) {
                            carName = result.getCarName() + " " + result.getCarLicenseCode();
                        } else if (result != null && result.getCarName() != null) {
                            carName = result.getCarName();
                        } else if (result != null && result.getCarLicenseCode() != null) {
                            carName = result.getCarLicenseCode();
                        }
                        detailAdapter.notifyItemChanged(TYPE_VEHICLE);
                    }

                    @Override
                    public void onError(int code, String msg) {

                    }
                }).fetchAccountCar(parkMonitor.getAccountCarId().longValue());
            }
        }
    }

    /**
     * Builds the manager once; later calls, such as the one from startDownload, reuse it.
     */
    private void initDownloadManager() {
        if (downloadManager == null) {
            downloadManager = new DownloadManager.Builder(this)
                    .setNameGenerator(new FileNameGenerator() {
                        // File name is the last URL path segment without the query string
                        @Override
                        public String generate(String url) {
                            // Example: "/a/b/clip.mp4?x=1" gives end 13, lastIndexOf finds the
                            // slash at 4, so start is 5 and the name is "clip.mp4". Without "?",
                            // end is -1 and the search runs from the string's end. A "?" at index
                            // 0 is treated as absent because end must be above 0. A URL with no
                            // slash gives start 0.
                            int end = url.indexOf("?");
                            int start = url.lastIndexOf("/", end > 0 ? end : url.length()) + 1;
                            String name = end > 0 ? url.substring(start, end) : url.substring(start);
                            return name;
                        }
                    })
                    .build();
        }
    }

    /**
     * The adapter has no data of its own and reads itemTypes and parkMonitor from the activity, so
     * loadData only needs to notify it.
     */
    private void initRecyclerView() {
        this.recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        detailAdapter = new DetailAdapter();
        recyclerView.setAdapter(detailAdapter);
    }

    /**
     * holder keeps the most recently created holder, and onCreateViewHolder returns that field.
     */
    private class DetailAdapter extends RecyclerView.Adapter<VideoItemHolder> {
        VideoItemHolder holder;

        // View types: 1 = video with cover, 2 = video not synchronized, 3 = text row
        @Override
        public int getItemViewType(int position) {
            // The Integer from itemTypes is unboxed before comparison with the int constants.
            if (itemTypes.get(position) == TYPE_HAS_VIDEO) {
                return 1;
            }
            if (itemTypes.get(position) == TYPE_VIDEO_ERROR) {
                return 2;
            }
            return 3;
        }

        @Override
        public VideoItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each view type inflates its own layout into the same holder class. Views missing
            // from a layout stay null in the holder, because findViewById returns null for them.
            if (viewType == 3) {
                holder = new VideoItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_park_monitor_detail, parent, false));
            } else if (viewType == 2) {
                holder = new VideoItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_park_monitor_video_err, parent, false));
            } else if (viewType == 1) {
                holder = new VideoItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_park_monitor_has_video, parent, false));
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(VideoItemHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return itemTypes.size();
        }
    }

    /**
     * Serves all three layouts. bind touches only the views that belong to the row's kind, which
     * is why the video-error row binds nothing.
     */
    public class VideoItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleView;
        private TextView contentView;
        private View dividerView;
        private ImageView videoCoverView;
        private FixedRatioImageView defaultVideoView;

        public VideoItemHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            contentView = itemView.findViewById(R.id.content);
            dividerView = itemView.findViewById(R.id.divider);
            videoCoverView = itemView.findViewById(R.id.video_play);
            defaultVideoView = itemView.findViewById(R.id.default_video);
        }

        /**
         * Chooses what to draw from the row kind stored in itemTypes at this position, not from
         * the view type.
         */
        public void bind(int position) {
            switch (itemTypes.get(position)) {
                case TYPE_EVENT_TYPE:
                    // The first row hides its divider, and all later text rows show theirs.
                    dividerView.setVisibility(View.INVISIBLE);
                    titleView.setText(getString(R.string.park_monitor_detal_event_type));
                    // Status 1 shows the suspect text and status 2 the normal text. A null status
                    // or any other value shows the abnormal text.
                    if (parkMonitor.getEventStatus() != null && parkMonitor.getEventStatus() == 1) {
                        contentView.setText(getString(R.string.park_monitor_event_suspect));
                    } else if (parkMonitor.getEventStatus() != null && parkMonitor.getEventStatus() == 2) {
                        contentView.setText(getString(R.string.park_monitor_event_normal));
                    } else {
                        contentView.setText(getString(R.string.park_monitor_event_abnormal));
                    }
                    break;
                case TYPE_EVENT_TIME:
                    dividerView.setVisibility(View.VISIBLE);
                    titleView.setText(getString(R.string.park_monitor_detal_event_time));
                    // A start time of 0 or less is treated as unknown and shown as "--".
                    if (parkMonitor.getStartTime() > 0) {
                        contentView.setText(dateFormat.format(new Date(parkMonitor.getStartTime())));
                    } else {
                        contentView.setText("--");
                    }
                    break;
                case TYPE_DEVICE:
                    dividerView.setVisibility(View.VISIBLE);
                    titleView.setText(getString(R.string.park_monitor_detal_event_device));
                    // The name is resolved only when module, type and channel are all known. The
                    // module and type select a platform plugin, and the channel and device id give
                    // the device name. "--" is shown when a value is missing or no plugin matches.
                    if (parkMonitor.getModule() != null && parkMonitor.getType() != null && parkMonitor.getChannel() != null) {
                        DeviceType deviceType = new DeviceType();
                        deviceType.setModule(parkMonitor.getModule().intValue());
                        deviceType.setType(parkMonitor.getType().intValue());
                        IPlatformPlugin platformPlugin = AppUtils.findPluginForDevice(ParkMonitorDetailActivity.this, deviceType);
                        contentView.setText(platformPlugin != null ? platformPlugin.getDeviceNameById(parkMonitor.getChannel(), parkMonitor.getDeviceId()) : "--");
                    } else {
                        contentView.setText("--");
                    }
                    break;
                case TYPE_VEHICLE:
                    dividerView.setVisibility(View.VISIBLE);
                    titleView.setText(getString(R.string.park_monitor_detal_event_vehicle));
                    if (!TextUtils.isEmpty(carName)) {
                        contentView.setText(carName);
                    } else {
                        contentView.setText(getString(R.string.un_bind));
                    }
                    break;
                case TYPE_EVENT_VIDEO:
                    dividerView.setVisibility(View.VISIBLE);
                    titleView.setText(getString(R.string.park_monitor_detal_event_video));
                    // Status 5 and a null URL both show content_5. A URL that is not synchronized
                    // shows content_1. Otherwise the duration is whole seconds: start 10000 and
                    // end 25500 give 15500 / 1000 = 15, shown through content_3. A duration under
                    // one second, or a missing time, shows content_4.
                    if (parkMonitor.getEventStatus() != null && parkMonitor.getEventStatus() == 5) {
                        contentView.setText(getString(R.string.park_monitor_detal_event_video_content_5));
                    } else if (parkMonitor.getVideoUrl() != null) {
                        if (parkMonitor.getQiniuSychronized() > 0) {
                            if (parkMonitor.getStartTime() > 0 && parkMonitor.getEndTime() > 0) {
                                int videoLong = (int) ((parkMonitor.getEndTime() - parkMonitor.getStartTime()) / 1000);
                                if (videoLong > 0) {
                                    contentView.setText(getString(R.string.park_monitor_detal_event_video_content_3, videoLong));
                                } else {
                                    contentView.setText(getString(R.string.park_monitor_detal_event_video_content_4));
                                }
                            } else {
                                contentView.setText(getString(R.string.park_monitor_detal_event_video_content_4));
                            }
                        } else {
                            contentView.setText(getString(R.string.park_monitor_detal_event_video_content_1));
                        }
                    } else {
                        contentView.setText(getString(R.string.park_monitor_detal_event_video_content_5));
                    }
                    break;
                case TYPE_HAS_VIDEO:
                    // With a cover URL, the image displayer loads the cover. Without one, the
                    // fixed-ratio placeholder is shown instead.
                    if (parkMonitor.getCoverUrl() != null) {
                        videoCoverView.setVisibility(View.VISIBLE);
                        defaultVideoView.setVisibility(View.GONE);
                        imageDisplayer.displayLargeRefresh(parkMonitor.getCoverUrl(), videoCoverView, false);
                    } else {
                        videoCoverView.setVisibility(View.GONE);
                        defaultVideoView.setVisibility(View.VISIBLE);
                    }
                    // Only the video row gets this listener, so only it opens the player.
                    itemView.setOnClickListener(this);
                    break;

                case TYPE_VIDEO_ERROR:
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // Passes the video URL under "url" to the "/app_second/videoplayer" route.
            Bundle bundle = new Bundle();
            bundle.putString("url", parkMonitor.getVideoUrl());
            NavigationUtils.navigateInContext("/app_second/videoplayer", ParkMonitorDetailActivity.this, bundle);
        }
    }


    /**
     * Does nothing without a URL. Otherwise it keeps the screen on until a listener clears it,
     * shows a progress dialog at 0%, and starts the download. Cancelling the dialog cancels the
     * download by URL.
     */
    private void startDownload() {
        initDownloadManager();
        if (parkMonitor.getVideoUrl() == null) {
            return;
        }
        recyclerView.setKeepScreenOn(true);
        progressDialog = new HorizontalProgressDialog(this);
        progressDialog.setMessage(getString(R.string.downloading));
        progressDialog.setPercentAndProgress("0%", 0);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloadManager.cancel(parkMonitor.getVideoUrl());
            }
        });
        progressDialog.setOnCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
                // Closing the dialog cancels the download first and then asks for confirmation.
                // The left button restarts the download, and the right button cancels the progress
                // dialog.
                downloadManager.cancel(parkMonitor.getVideoUrl());
                messageDialog = new MessageDialog(ParkMonitorDetailActivity.this);
                messageDialog.setMessageText(getString(R.string.download_cancel_message));
                messageDialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Restarts from the same URL and reuses the progress dialog that is still
                        // on screen.
                        downloadVideo(parkMonitor.getVideoUrl());
                    }
                });
                messageDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        progressDialog.cancel();
                    }
                });
                // Dismissing the confirmation dialog also restarts the download, the same as the
                // left button.
                messageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        downloadVideo(parkMonitor.getVideoUrl());
                    }
                });
                messageDialog.show();
            }
        });
        progressDialog.show();
        // Starts only after the dialog is shown, so the progress callbacks always have a dialog to
        // update.
        downloadVideo(parkMonitor.getVideoUrl());
    }

    /**
     * Every listener callback uses the shared progressDialog field, so downloadVideo must run
     * after startDownload has created it. The null second argument and the trailing true go
     * straight to DownloadManager.download.
     */
    private void downloadVideo(String url) {
        downloadManager.download(url, null, new DownloadListener() {

            @Override
            public void onSuccess(File file) {
                progressDialog.setPercentAndProgress("100%", 100);
                progressDialog.dismiss();
                recyclerView.setKeepScreenOn(false);
                // The file is registered with the application only if it exists, is non-empty and
                // the event has a start time. The call passes the channel, the module and type
                // (unboxed or null), the device id, and whether the codec is H265 in any letter
                // case.
                if (file.exists() && file.length() > 0 && parkMonitor.getStartTime() > 0) {
                    BaseApplication.from(ParkMonitorDetailActivity.this).onRecordDetail(file.getName(),
                            file.getPath(), (short) 0,
                            file.length(), parkMonitor.getStartTime(), parkMonitor.getChannel(),
                            parkMonitor.getModule() == null ? null : parkMonitor.getModule().intValue(),
                            parkMonitor.getType() == null ? null : parkMonitor.getType().intValue(),
                            parkMonitor.getDeviceId(), "H265".equalsIgnoreCase(parkMonitor.getCodec()), 1);
                }
                // The success message appears even when the file was not registered.
                showSnack(getString(R.string.download_video_success));
            }

            @Override
            public void onError() {
                progressDialog.dismiss();
                recyclerView.setKeepScreenOn(false);
                showSnack(getString(R.string.download_fail));
            }

            @Override
            public void onNoSpace() {
                progressDialog.dismiss();
                recyclerView.setKeepScreenOn(false);
                showSnack(getString(R.string.download_storage_unavailable));
            }

            // onExists and onVerifying do nothing, so the progress dialog stays open through them.
            @Override
            public void onExists() {

            }

            @Override
            public void onVerifying() {

            }

            @Override
            public void onProgress(long total, long currentSize) {
                // Multiplying before dividing keeps integer precision. For example, 512 of 2048
                // bytes gives 51200 / 2048 = 25, shown as "25%".
                int percentage = (int) (currentSize * 100 / total);
                progressDialog.setPercentAndProgress(percentage + "%", percentage);
            }

            @Override
            public void onCancel() {
                // Only the screen flag needs resetting here, because the cancel came from the
                // dialog, which is already closing or showing the confirmation.
                recyclerView.setKeepScreenOn(false);
            }

        }, true);
    }
}
