/*
 * Shows one device alarm, parsed from a JSON string in the fragment arguments, as a detail screen
 * with a map below and, depending on the alarm type, a video player, a picture or no media above.
 * newInstance stores the arguments, onCreate parses the alarm and reads the screen width, and
 * initViews binds the views and adds the map as a child fragment with this fragment as its update
 * listener. When the map calls onUpdate, updateAlarmView fills the media area, the location texts
 * and the marker once, and chooses the bottom action: route navigation after a location-permission
 * request, or a position fetch that opens the track screen or the plugin activation screen. The
 * more button opens a popup that downloads the alarm's video or picture with a progress dialog and
 * hands the finished file to the application. setLoading switches between a portrait layout with
 * all controls and a fullscreen landscape layout with them hidden.
 */
package com.mibetro.dashcam.ui.activity.alarm;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentTransaction;

import app.download.DownloadListener;
import app.download.DownloadManager;
import app.download.signature.SignatureGenerator;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.net.service.GetPositionService;
import com.mibetro.dashcam.model.DeviceAlarm;
import com.mibetro.dashcam.model.DeviceFence;
import com.mibetro.dashcam.model.DevicePosition;
import com.mibetro.dashcam.model.TrackDeviceInfo;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.LocationTrackActivity;
import com.mibetro.dashcam.ui.activity.cellularnet.active.ActivePluginActivity;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.DMapView;
import com.mibetro.midrive.base.map.listener.PositionListener;
import com.mibetro.midrive.base.map.listener.UpdateListener;
import com.mibetro.midrive.base.map.model.MapOptions;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.view.LoadingDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.DensityUtils;
import com.mibetro.midrive.base.util.ImageLoader2;
import com.mibetro.midrive.base.util.NavigationUtils;
import com.mibetro.midrive.base.util.NetworkUtils;
import com.mibetro.midrive.base.util.StatusBarUtils;
import com.mibetro.midrive.viewer.VideoPlayerBase;
import com.mibetro.midrive.viewer.VideoPlayerCallback;
import com.mibetro.midrive.viewer.VideoPlayerFactory;

import io.reactivex.functions.Action;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AlarmDetailFragment extends BaseFragment implements View.OnClickListener, VideoPlayerCallback, UpdateListener {

    /**
     * Argument keys; newInstance writes both values and onCreate reads them back.
     */
    private static final String EXTRA_DETAIL_STR = "extra_detail_str";
    private static final String EXTRA_TITLE = "extra_title";

    private View titleContainer;
    private View padView;
    private ImageView titleBg;
    private ImageView titleBarReturn;
    private TextView titleBarTitle;
    private ImageView titleBarMore;
    /**
     * Parsed in onCreate from the JSON argument; stays null when that string is empty, and then
     * updateAlarmView hides the media, download and option areas.
     */
    private DeviceAlarm alarm;
    /**
     * Created only by playVideo, when the alarm is synced and has a video URL; otherwise it stays
     * null and onBackPressedSupport skips it.
     */
    private VideoPlayerBase videoPlayer;
    private String title;
    private DownloadManager downloader;
    /**
     * Set by updateAlarmView: the picture URL for type 106, the video URL for every other type.
     * Taps on the more button are ignored while it is empty, and both the download and its cancel
     * use it.
     */
    private String downloadUrl;
    /**
     * Replaced with a new dialog on every startDownload call; dismissing it cancels the download
     * of downloadUrl.
     */
    LoadingDialog progressDialog;
    /**
     * Holds either the video player fragment or the picture view, and is hidden when there is
     * nothing to show.
     */
    private FrameLayout undeterminedContainer;
    /**
     * Pixel width of the default display, read in onCreate; used as the picture width.
     */
    private int screenWidth;

    private DMapView mapView;
    private View locationView;
    private TextView tipView;
    private ImageView zoomUpView;
    private ImageView zoomDownView;
    private View optionArea;
    private TextView locationDesView;
    private TextView locationSubDesView;
    private TextView locationUpdateView;
    private TextView actionView;
    /**
     * Both start at 0 and are overwritten only by a successful parse in updateAlarmView; the
     * navigation bundle sends their current values.
     */
    private double latitude;
    private double longitude;
    /**
     * Built in onCreate from a pattern held in a string resource; formats the alarm create time,
     * taken as milliseconds.
     */
    private SimpleDateFormat dateFormat;
    private View uploadTip;
    /**
     * Reset to false in initViews, so each newly added map lays the alarm content once, on its
     * first onUpdate.
     */
    private boolean alarmViewUpdated;

    /**
     * Attached to the action view only for type 102 alarms; other types get
     * navigationClickListener.
     */
    private View.OnClickListener trackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openLocationTrack();
        }
    };

    /**
     * Shows the activity's circle progress, fetches the device's current position for the alarm's
     * device id, and hides the progress in both callbacks. A non-null position opens the track
     * screen; a null one closes silently. Errors other than the plugin code are shown as a snack
     * with the returned message.
     */
    private void openLocationTrack() {
        ((BaseActivity) _mActivity).showCircleProgress();
        new GetPositionService(getContext(), new ResponseListener<DevicePosition>() {
            @Override
            public void onResponse(DevicePosition devicePosition) {
                ((BaseActivity) _mActivity).hideCircleProgress();
                if (devicePosition != null) {
                    openTrackActivity(devicePosition);
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                ((BaseActivity) _mActivity).hideCircleProgress();
                // the device's service plugin has not been activated yet
                if (errorCode == 503403) {
                    openActivePlugin();
                } else {
                    ((BaseActivity) _mActivity).showSnack(error);
                }

            }
        }).getPosition(alarm.getDeviceId());
    }

    /**
     * Runs once per map from onUpdate, so the map exists when markers are added. The top area is
     * chosen by alarm type, then the bottom area is filled from the coordinates. For example, type
     * 101 with event status 3 plays video like type 103, while type 101 with any other status
     * hides the media, more button and upload tip.
     */
    private void updateAlarmView() {
        if (alarm != null) {
            // The same type test picks the popup label in showDownloadPopup, so the label and the
            // file always match.
            downloadUrl = alarm.getAlramType() == 106 ? alarm.getPictureUrl(): alarm.getVideoUrl();
            if (103 == alarm.getAlramType()) {
                playVideo();
            } else if (101 == alarm.getAlramType()) {
                // getEventStatus is compared after a null check, because unboxing a null value in
                // the comparison would throw.
                if (alarm.getEventStatus() != null && alarm.getEventStatus() == 3) {
                    playVideo();
                } else {
                    undeterminedContainer.setVisibility(View.GONE);
                    titleBarMore.setVisibility(View.GONE);
                    uploadTip.setVisibility(View.GONE);
                    titleBg.setImageResource(R.drawable.dc_bg_map_title_bar);
                }
            } else if (106 == alarm.getAlramType()) {
                // The more button shows only when there is a picture URL, matching the empty check
                // in onClick.
                titleBarMore.setVisibility(TextUtils.isEmpty(alarm.getPictureUrl()) ? View.GONE : View.VISIBLE);
                // The view is added to the container only when the bitmap arrives; a null bitmap
                // adds nothing, so the area stays empty.
                final ImageView pictureView = new ImageView(_mActivity);
                ImageLoader2.loadBitmap(_mActivity, alarm.getPictureUrl(), 0, 0, new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) {
                        if (bitmap != null) {
                            // The height keeps the picture's aspect ratio at full screen width.
                            // Example: width 1080 and a 1920x1080 bitmap give 1080*1080/1920 = 607
                            // after integer division; multiplying first avoids losing the fraction
                            // early.
                            undeterminedContainer.addView(pictureView, new FrameLayout.LayoutParams(screenWidth, screenWidth * bitmap.getHeight() / bitmap.getWidth()));
                            pictureView.setImageBitmap(bitmap);
                        }
                    }
                });
            } else if (102 == alarm.getAlramType()) {
                titleBarMore.setVisibility(View.GONE);
                titleBg.setImageResource(R.drawable.dc_bg_map_title_bar);
            }
            //--- bottom
            if (102 == alarm.getAlramType()) {
                actionView.setText(getString(R.string.dc_track));
                actionView.setOnClickListener(trackClickListener);
            } else {
                actionView.setText(getString(R.string.dc_loaction_track_nav));
                actionView.setOnClickListener(navigationClickListener);
            }
            // Without either coordinate the location is shown as unknown and the action is
            // disabled, so neither listener can fire.
            if (TextUtils.isEmpty(alarm.getCoordinatesLat())
                    || TextUtils.isEmpty(alarm.getCoordinatesLng())) {
                locationDesView.setText(getString(R.string.dc_location_unknow));
                locationSubDesView.setText("");
                // A null create time leaves the time line blank instead of formatting a date.
                locationUpdateView.setText(alarm.getCreateTime() != null ? dateFormat.format(new Date(alarm.getCreateTime())) : "");
                actionView.setEnabled(false);
            } else {
                // If parsing fails, latitude and longitude keep their earlier values. These start
                // at 0, so the check below then shows the unknown-location text unless an earlier
                // call stored non-zero values.
                try {
                    latitude = Double.parseDouble(alarm.getCoordinatesLat());
                    longitude = Double.parseDouble(alarm.getCoordinatesLng());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // The marker and reverse geocoding run only when both values are non-zero; zero
                // falls to the unknown-location branch.
                if (latitude != 0 && longitude != 0) {
                    showLocationMarker();
                    // Reverse geocoding answers asynchronously; the callback fills the place name
                    // and the address, so both lines stay as they were until it returns.
                    BaseApplication.from(_mActivity).getMapManager()
                            .getGeocodeManager(_mActivity)
                            .reverseGeocode(latitude, longitude, new PositionListener() {
                                @Override
                                public void onLocationChanged(MapOptions options) {
                                    String location = AppHelper.getLocationName(_mActivity, options);
                                    String address = AppHelper.getLocationAddress(_mActivity, options);
                                    locationDesView.setText(location);
                                    locationSubDesView.setText(address);
                                }
                            });
                    // The action is enabled only here, after both coordinates parsed to non-zero
                    // values.
                    actionView.setEnabled(true);

                    locationUpdateView.setText(alarm.getCreateTime() != null ? dateFormat.format(new Date(alarm.getCreateTime())) : "");
                } else {
                    locationDesView.setText(getString(R.string.dc_location_unknow));
                    locationSubDesView.setText("");
                    locationUpdateView.setText(alarm.getCreateTime() != null ? dateFormat.format(new Date(alarm.getCreateTime())) : "");
                    actionView.setEnabled(false);
                }
            }
        } else {
            // Without an alarm the option area is hidden as well, which happens only in this
            // branch.
            undeterminedContainer.setVisibility(View.GONE);
            titleBarMore.setVisibility(View.GONE);
            uploadTip.setVisibility(View.GONE);
            optionArea.setVisibility(View.GONE);
            titleBg.setImageResource(R.drawable.dc_bg_map_title_bar);
        }
    }

    /**
     * Builds a 40x48 dp marker with the park-mark background and an 18 dp car icon inset 11 dp
     * from the top and sides, then puts it on the map at latitude and longitude. Type 102 alarms
     * also parse their body as a fence and draw it with its centre, radius, poi label, icon and
     * three colours. Other types pass true as the overlay's last argument instead of false and set
     * the map-style title background.
     */
    private void showLocationMarker() {
        FrameLayout imageLayout = new FrameLayout(_mActivity);
        imageLayout.setBackground(ContextCompat.getDrawable(_mActivity, R.mipmap.dc_bg_remote_park_mark));
        // DensityUtils converts dp to pixels for the current screen density; the result is cast to
        // int for the layout parameters.
        ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(
                (int) DensityUtils.dpToPx(getResources(), 40.0F), (int) DensityUtils.dpToPx(getResources(), 48.0F));
        imageLayout.setLayoutParams(params1);
        ImageView imgIcon = new ImageView(_mActivity);
        imgIcon.setImageDrawable(ContextCompat.getDrawable(_mActivity, R.mipmap.dc_ic_remote_park_default_car));
        int dp18 = (int) DensityUtils.dpToPx(getResources(), 18.0F);
        FrameLayout.LayoutParams param2 = new FrameLayout.LayoutParams(dp18, dp18);
        int dp11 = (int) DensityUtils.dpToPx(getResources(), 11.0F);
        param2.setMargins(dp11, dp11, dp11, 0);
        imgIcon.setLayoutParams(param2);
        imageLayout.addView(imgIcon);

        if (alarm.getAlramType() == 102) {
            DeviceFence tempFence = JSON.parseObject(alarm.getBody(), DeviceFence.class);
            //显示设备位置点
            mapView.addOverlay(latitude, longitude, imageLayout, false);
            //显示围栏
            mapView.addMarker(tempFence.getCoordinatesLat(), tempFence.getCoordinatesLng(), tempFence.getRadius(), tempFence.getPoi(), R.mipmap.dc_ic_fence_map_red, ContextCompat.getColor(_mActivity, R.color.black), ContextCompat.getColor(_mActivity, R.color.dc_color_1aff4657), ContextCompat.getColor(_mActivity, R.color.dc_color_ff4657));
        } else {
            mapView.addOverlay(latitude, longitude, imageLayout, true);
            titleBg.setImageResource(R.drawable.dc_bg_map_title_bar);
        }
    }

    /**
     * Media is shown only when the value from getQiniuSychronized is at least 1; null or, for
     * example, 0 shows the upload tip and the map-style title bar instead. A synced alarm with an
     * empty video URL changes nothing here, so the more button keeps its earlier visibility.
     */
    private void playVideo() {
        if (alarm.getQiniuSychronized() == null
                || alarm.getQiniuSychronized() < 1) {
            undeterminedContainer.setVisibility(View.GONE);
            titleBarMore.setVisibility(View.GONE);
            uploadTip.setVisibility(View.VISIBLE);
            titleBg.setImageResource(R.drawable.dc_bg_map_title_bar);
        } else if (!TextUtils.isEmpty(alarm.getVideoUrl())) {
            videoPlayer = VideoPlayerFactory.create();
            videoPlayer.setMediaUrl(alarm.getVideoUrl(), null);
            videoPlayer.setVideoPalyerActivity(this);
            // The player is added as a child fragment into the media container, so its lifecycle
            // follows this fragment.
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.undetermined_container, videoPlayer);
            transaction.commit();
            titleBarMore.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the plugin activation screen for this alarm's device, passing its id under the
     * "deviceId" key.
     */
    private void openActivePlugin() {
        Intent intent = new Intent(getContext(), ActivePluginActivity.class);
        intent.putExtra("deviceId", alarm.getDeviceId());
        _mActivity.startActivity(intent);
    }

    /**
     * Sets the pad view's height to the status bar height so that the title bar content sits below
     * the status bar; called from lazyInit, after the views are bound.
     */
    private void adjustPadHeight() {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) padView.getLayoutParams();
        params.height = StatusBarUtils.getStatusBarHeight(_mActivity);
        padView.setLayoutParams(params);
    }

    private View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            requestLocationAndNavigate();
        }
    };

    /**
     * Asks the hosting activity for coarse and fine location. The first action opens the
     * "/app/carroute" page with the current latitude and longitude in a bundle; the second action
     * is empty, so that path shows nothing.
     */
    private void requestLocationAndNavigate() {
        ((CustomActivity) _mActivity).requestPermissions(new Action() {
            @Override
            public void run() throws Exception {
                Bundle bundle = new Bundle();
                bundle.putDouble("latitude", latitude);
                bundle.putDouble("longitude", longitude);
                NavigationUtils.startCommonPage(_mActivity, "/app/carroute", bundle);
            }

        }, new Action() {
            @Override
            public void run() throws Exception {
            }

        }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Kept so that a second tap on the more button closes the open popup and onDestroy can dismiss
     * it.
     */
    PopupWindow popupWindow;
    /**
     * Works as a toggle: if the popup is showing it is dismissed and nothing else happens;
     * otherwise a new popup is inflated and shown.
     */
    private void showDownloadPopup() {
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
            return;
        }
        LayoutInflater layoutInflater = (LayoutInflater) _mActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.dc_pop_alarm_download, null, false);
        TextView textView = popupView.findViewById(R.id.text);
        textView.setText(getString(alarm.getAlramType() == 106 ? R.string.dc_alarm_photo_download : R.string.dc_alarm_video_download));
        // The popup takes focus; with a background drawable set and outside touches enabled, a tap
        // outside it closes it.
        this.popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(_mActivity, R.drawable.dc_bg_white_round8_storek1_e5e5e5));
        this.popupWindow.setOutsideTouchable(true);
        // Anchored to the top end of the window, 30 px in from the edge; the status bar height is
        // added because getBottom is measured inside the title container while the y offset counts
        // from the top of the window.
        this.popupWindow.showAtLocation(titleBarMore, Gravity.END | Gravity.TOP, 30, StatusBarUtils.getStatusBarHeight(_mActivity) + titleBarMore.getBottom());

        // The whole popup acts as one button: it runs the download confirmation, then closes.
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDownload();
                popupWindow.dismiss();
            }
        });
    }

    /**
     * On a mobile data connection a dialog asks first, where cancel does nothing and confirm
     * starts the download; on any other connection the download starts at once.
     */
    private void confirmDownload() {
        if (NetworkUtils.isMobileConnected()) {
            MessageDialog dialog = new MessageDialog(_mActivity);
            dialog.setMessageText(_mActivity.getString(R.string.download_4g_alert));
            dialog.setLeftButton(_mActivity.getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDownload();
                }
            });
            dialog.show();
        } else {
            startDownload();
        }
    }

    @Override
    public void createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // The layout is inflated straight into viewGroup, and the views are bound right away.
        View fragmentView = layoutInflater.inflate(R.layout.dc_fragment_alarm_detail, viewGroup);
        initViews(fragmentView, savedInstanceState);
    }

    @Override
    public void lazyInit() {
        // The pad height is set once, after the base class's lazy initialisation.
        super.lazyInit();
        adjustPadHeight();
    }

    @Override
    public boolean onBackPressedSupport() {
        // If the player handles back itself, true is returned and the activity is not asked to go
        // back.
        if (videoPlayer != null && videoPlayer.onBackPressed()) {
            return true;
        }
        _mActivity.onBackPressedSupport();
        return true;
    }

    @Override
    public String getResourceText(String s) {
        return null;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.title_bar_return) {
            _mActivity.onBackPressedSupport();
        } else if (view.getId() == R.id.title_bar_more) {
            if (TextUtils.isEmpty(downloadUrl)) {
                return;
            }
            showDownloadPopup();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments written by newInstance; an empty detail string leaves alarm null.
        String alarmStr = getArguments().getString(EXTRA_DETAIL_STR);
        if (!TextUtils.isEmpty(alarmStr)){
            alarm = JSON.parseObject(alarmStr, DeviceAlarm.class);
        }
        title = getArguments().getString(EXTRA_TITLE);
        dateFormat = new SimpleDateFormat(getString(R.string.date_format_yyyyMMddHHmmss), Locale.getDefault());

        // The width of the default display is read once here and used later for the picture width.
        Point size = new Point();
        WindowManager w = (WindowManager) _mActivity.getSystemService(Context.WINDOW_SERVICE);
        w.getDefaultDisplay().getSize(size);
        screenWidth = size.x;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map and any open popup are released together with the fragment.
        mapView.onDestroy();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause to the map; onResume below forwards the resume the same way.
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPlayerReady() {
        _mActivity.onBackPressedSupport();
    }

    @Override
    public void onPlayerError() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public boolean canPlay() {
        return false;
    }

    /**
     * Called by the map. The zoom icons are bound first, then the alarm content and markers are
     * laid onto the map. This can run more than once; the icons are bound each time, but the
     * alarm content and markers are laid only once per map.
     */
    @Override
    public void onUpdate() {
        mapView.setIcons(zoomUpView, zoomDownView);
        if (!alarmViewUpdated) {
            alarmViewUpdated = true;
            updateAlarmView();
        }
    }

    /**
     * ORs immersive-sticky and hide-navigation into the current flags on KitKat and later; on
     * older versions it ORs 0, which leaves the flags unchanged. All other flags are kept.
     */
    public void enterImmersiveMode() {
        int uiVisibility = _mActivity.getWindow().getDecorView().getSystemUiVisibility();
        int uiChange = uiVisibility;
        uiChange |= (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : 0);
        _mActivity.getWindow().getDecorView().setSystemUiVisibility(uiChange);
    }

    /**
     * The download manager is built once with SignatureGenerator naming and reused on later calls,
     * while a new progress dialog is made on every call. hasVideo is read once up front and sets
     * the record type passed on success: 0 when the alarm has a video URL, 1 otherwise.
     */
    public void startDownload() {
        if (downloader == null) {
            downloader = new DownloadManager.Builder(_mActivity)
                    .setNameGenerator(new SignatureGenerator())
                    .build();
        }
        progressDialog = new LoadingDialog(_mActivity, false);
        progressDialog.setMessage(getString(R.string.dc_downloading));
        progressDialog.setProgress(0);
        // Any dismissal calls cancel on downloadUrl, including the delayed dismissal after
        // success.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                downloader.cancel(downloadUrl);
            }
        });
        progressDialog.show();
        final boolean hasVideo = !TextUtils.isEmpty(alarm.getVideoUrl());
        downloader.download(downloadUrl, null, new DownloadListener() {

            @Override
            public void onExists() {

            }

            @Override
            public void onSuccess(File file) {
                // The file is handed to the application only when it exists and is non-empty; a
                // missing create time is replaced by the current time, and the H265 flag ignores
                // case.
                if (file.exists() && file.length() > 0) {
                    BaseApplication.from(_mActivity).onRecordDetail(file.getName(), file.getPath(), (short) (hasVideo ? 0: 1),
                            file.length(), alarm.getCreateTime() != null ? alarm.getCreateTime() : System.currentTimeMillis(),
                            alarm.getDeviceChannel(), alarm.getDeviceModule(), alarm.getDeviceType(), alarm.getDeviceId(),
                            "H265".equalsIgnoreCase(alarm.getCodec()), 2);
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.showStatus(R.drawable.base_ic_success, getString(R.string.download_success));
                    // The success status stays visible for 1500 ms before the dialog is dismissed.
                    mSafeHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    }, 1500);
                }
            }

            @Override
            public void onNoSpace() {
                showSnack(getString(R.string.download_storage_unavailable));
            }

            @Override
            public void onError() {
                showSnack(getString(R.string.download_fail));
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onVerifying() {

            }

            @Override
            public void onProgress(long size, long progress) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    // The percentage is worked out in long before the cast, so large sizes do not
                    // overflow int. Example: size 2,000,000 and progress 500,000 give
                    // 500,000*100/2,000,000 = 50.
                    int per = (int) (progress * 100 / size);
                    progressDialog.setProgress(per);
                    progressDialog.setMessage(getString(R.string.dc_downloading) + per + "%");
                }
            }
        }, true);
    }

    /**
     * Mirror of enterImmersiveMode: the same two flags are cleared and all others are kept.
     */
    public void exitImmersiveMode() {
        int uiVisibility = _mActivity.getWindow().getDecorView().getSystemUiVisibility();
        int uiChange = uiVisibility;
        uiChange &= ~(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : 0);
        _mActivity.getWindow().getDecorView().setSystemUiVisibility(uiChange);
    }

    /**
     * Stores the alarm JSON and the title as arguments, which the framework keeps when the
     * fragment is recreated, rather than in fields.
     */
    public static AlarmDetailFragment newInstance(String detailStr, String title) {
        AlarmDetailFragment fragment = new AlarmDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_DETAIL_STR, detailStr);
        arguments.putString(EXTRA_TITLE, title);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Binds the title bar, the location and option areas and the media container, then adds the
     * map from the application's map manager as a child fragment into the map container.
     */
    private void initViews(View view, final Bundle savedInstanceState) {
        padView = view.findViewById(R.id.pad);
        titleContainer = view.findViewById(R.id.title_container);
        titleContainer.setClickable(true);

        padView = titleContainer.findViewById(R.id.pad);
        titleBarReturn = titleContainer.findViewById(R.id.title_bar_return);
        titleBarTitle = titleContainer.findViewById(R.id.title_bar_title);
        titleBarMore = titleContainer.findViewById(R.id.title_bar_more);
        titleBg = titleContainer.findViewById(R.id.title_bg);
        uploadTip = view.findViewById(R.id.upload_tip);

        mapView = BaseApplication.from(_mActivity).getMapManager().getDMapView(_mActivity);
        // The flag is cleared and the listener registered before the map fragment is committed, so
        // the first onUpdate from this map lays the alarm content.
        alarmViewUpdated = false;
        mapView.setUpdateListener(this);
        getChildFragmentManager().beginTransaction().add(R.id.map, mapView).commit();
        locationView = view.findViewById(R.id.location);
        // Tapping the location view stops the map's tracking.
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapView.stopTracking();
            }
        });
        tipView = view.findViewById(R.id.tip);
        zoomUpView = view.findViewById(R.id.zoom_up);
        zoomDownView = view.findViewById(R.id.zoom_down);

        optionArea = view.findViewById(R.id.option_area);
        optionArea.setClickable(true);
        locationDesView = view.findViewById(R.id.location_des);
        locationSubDesView = view.findViewById(R.id.location_sub_des);
        locationUpdateView = view.findViewById(R.id.location_update);
        actionView = view.findViewById(R.id.action);
        actionView.setOnClickListener(this);

        undeterminedContainer = view.findViewById(R.id.undetermined_container);

        titleBarReturn.setOnClickListener(this);
        titleBarTitle.setText(title);
        titleBarMore.setImageResource(R.drawable.ic_home_more);
        titleBarMore.setOnClickListener(this);
    }

    /**
     * Returns without doing anything when there is no alarm or device id. Otherwise it builds the
     * track device info from the alarm's device fields and passes it to the track screen together
     * with the fetched position.
     */
    private void openTrackActivity(DevicePosition devicePosition) {
        if (alarm == null || alarm.getDeviceId() == null){
            return;
        }
        TrackDeviceInfo info = new TrackDeviceInfo();
        info.setDeviceId(alarm.getDeviceId());
        info.setChannel(alarm.getDeviceChannel());
        info.setModule(alarm.getDeviceModule());
        info.setType(alarm.getDeviceType());

        Intent intent = new Intent(getContext(), LocationTrackActivity.class);
        intent.putExtra("device_brief", devicePosition);
        intent.putExtra("track_device", info);
        _mActivity.startActivity(intent);
    }

    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            WindowManager.LayoutParams attr = _mActivity.getWindow().getAttributes();
            attr.flags &= ~(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            _mActivity.getWindow().setAttributes(attr);
            _mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            exitImmersiveMode();

            titleContainer.setVisibility(View.VISIBLE);
            optionArea.setVisibility(View.VISIBLE);
            locationView.setVisibility(View.VISIBLE);
            zoomDownView.setVisibility(View.VISIBLE);
            zoomUpView.setVisibility(View.VISIBLE);

            _mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            WindowManager.LayoutParams attr1 = _mActivity.getWindow().getAttributes();
            attr1.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            _mActivity.getWindow().setAttributes(attr1);
            _mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            enterImmersiveMode();

            titleContainer.setVisibility(View.GONE);
            optionArea.setVisibility(View.GONE);
            locationView.setVisibility(View.GONE);
            zoomDownView.setVisibility(View.GONE);
            zoomUpView.setVisibility(View.GONE);

            _mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
}
