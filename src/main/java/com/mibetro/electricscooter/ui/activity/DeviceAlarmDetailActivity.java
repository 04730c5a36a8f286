/*
 * Shows one device alarm: the device name, the alarm time, a location for some alarm types, a
 * video or an upload-waiting notice, and a list of reason rows. The alarm comes in as JSON,
 * together with the device id and plugin name, from the intent or from saved state. It is parsed
 * into a DeviceAlarm, and updateDetail fills the views from it. onNewIntent runs the same steps
 * for a new alarm without recreating the views. AlarmActionAdapter and AlarmActionHolder read the
 * activity's reasons list and deviceAlarm directly. The embedded video player calls back through
 * VideoPlayerCallback, and setLoading switches the window between portrait with system bars and
 * landscape fullscreen.
 */
package com.mibetro.electricscooter.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.model.DeviceAlarm;
import com.mibetro.electricscooter.ui.BaseActivity;
import com.mibetro.electricscooter.util.ScooterUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.listener.PositionListener;
import com.mibetro.midrive.base.map.model.MapOptions;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.viewer.VideoPlayerBase;
import com.mibetro.midrive.viewer.VideoPlayerCallback;
import com.mibetro.midrive.viewer.VideoPlayerFactory;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DeviceAlarmDetailActivity extends BaseActivity implements VideoPlayerCallback {

    public static final String EXTRA_DEVICE_ALARM = "device_alarm";
    public static final String EXTRA_DEVICE_ID = "device_id";
    public static final String EXTRA_DEVICE_PLUGIN = "device_plugin";

    private TextView nameView;
    private TextView timeView;
    private TextView locationView;
    private RecyclerView actionList;
    private FrameLayout actionContainer;
    private DeviceAlarm deviceAlarm;
    private AlarmActionAdapter actionAdapter;

    /**
     * Both formats are built in onCreate from string resources, before initViews, because
     * updateDetail and the row binding use them right away. timeFormat is used for reason rows and
     * dateTimeFormat for the header.
     */
    private SimpleDateFormat timeFormat;
    private SimpleDateFormat dateTimeFormat;
    /**
     * The list the adapter shows. It is taken from deviceAlarm and reordered in onCreate and
     * onNewIntent.
     */
    private List<DeviceAlarm.Reason> reasons;
    private VideoPlayerBase videoPlayer;
    private TextView waitingView;
    private LinearLayout contentLayout;
    private View paddingView;
    private boolean fullscreen;
    /**
     * Measured once in initViews and used only to size the upload-waiting text view.
     */
    private int screenWidth;
    private String deviceId;
    private String pluginName;

    /**
     * 0.0 means no usable coordinates; any other pair is sent to reverse geocoding.
     */
    private Double latitude = 0.0d;
    private Double longitude = 0.0d;

    /**
     * Must run after setContentView, since it looks up views from the layout. It measures the
     * display width before updateDetail needs it.
     */
    private void initViews() {
        Point p = new Point();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(p);
        screenWidth = p.x;

        paddingView = findViewById(R.id.padding1);
        contentLayout = (LinearLayout) findViewById(R.id.content);
        nameView = (TextView) findViewById(R.id.name);
        timeView = (TextView) findViewById(R.id.time);
        locationView = (TextView) findViewById(R.id.location);
        actionContainer = (FrameLayout) findViewById(R.id.action_container);
        actionList = (RecyclerView) findViewById(R.id.action_list);

        actionList.setLayoutManager(new LinearLayoutManager(this));
        actionList.setItemAnimator(new DefaultItemAnimator());
        actionAdapter = new AlarmActionAdapter();
        actionList.setAdapter(actionAdapter);

        paddingView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        updateDetail();
    }

    /**
     * Safe to call more than once: it rebuilds the header, the location and the media area from
     * the current deviceAlarm, deviceId and pluginName.
     */
    private void updateDetail() {
        if (deviceAlarm.getDeviceNickName() != null) {
            nameView.setText(deviceAlarm.getDeviceNickName());
        } else {
            // Without a nickname, the name is the plugin's display name plus the last four
            // characters of the id. For example, an id of "AB12345678" gives "<plugin>-5678".
            String name = ScooterUtils.getPluginName(this, pluginName) + "-" + deviceId.substring(deviceId.length() - 4);
            nameView.setText(name);
        }
        // getCreateTime is passed to Date, which reads it as milliseconds since the epoch.
        timeView.setText(dateTimeFormat.format(new Date(deviceAlarm.getCreateTime())));
        // Only alarm types 1, 2 and 3 carry a location
        if (deviceAlarm.getAlramType() != null && (1 == deviceAlarm.getAlramType() || 2 == deviceAlarm.getAlramType() || 3 == deviceAlarm.getAlramType())) {
            locationView.setVisibility(View.VISIBLE);
            // When either string is empty, the unknown-location text is shown and nothing is
            // parsed.
            if (!TextUtils.isEmpty(deviceAlarm.getCoordinatesLat()) && !TextUtils.isEmpty(deviceAlarm.getCoordinatesLng())) {
                try {
                    latitude = Double.parseDouble(deviceAlarm.getCoordinatesLat());
                    longitude = Double.parseDouble(deviceAlarm.getCoordinatesLng());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    latitude = 0.0d;
                    longitude = 0.0d;
                }
                // Coordinates of 0,0 show the unknown-location text. Geocoding runs
                // asynchronously and the label is set in the callback.
                if (latitude != 0 || longitude != 0) {
                    BaseApplication.from(this).getMapManager().getGeocodeManager(this).reverseGeocode(
                            latitude, longitude, new PositionListener() {
                                @Override
                                public void onLocationChanged(MapOptions mapOptions) {
                                    String locationDescription = ScooterUtils.getLocationDescription(DeviceAlarmDetailActivity.this, mapOptions);
                                    locationView.setText(locationDescription);
                                }
                            });
                } else {
                    locationView.setText(getString(R.string.elst_location_unknow));
                }
            } else {
                locationView.setText(getString(R.string.elst_location_unknow));
            }
        } else {
            locationView.setVisibility(View.GONE);
        }
        // Removing the earlier player fragment and waiting view first stops repeated calls, for
        // example from onNewIntent, from stacking several of them in the container.
        if (videoPlayer != null) {
            getSupportFragmentManager().beginTransaction().remove(videoPlayer).commit();
            videoPlayer = null;
        }
        if (waitingView != null) {
            actionContainer.removeView(waitingView);
            waitingView = null;
        }
        // A sync value of 1 or more with a non-empty URL adds a player fragment; 1 or more without
        // a URL shows nothing. A value of 0 shows the waiting text, and null or a negative value
        // shows neither.
        if (deviceAlarm.getQiniuSychronized() != null && deviceAlarm.getQiniuSychronized() >= 1) {
            if (!TextUtils.isEmpty(deviceAlarm.getVideoUrl())) {
                videoPlayer = VideoPlayerFactory.create();
                videoPlayer.setMediaUrl(deviceAlarm.getVideoUrl(), null);
                videoPlayer.setVideoPalyerActivity(this);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.video_player, videoPlayer);
                transaction.commit();
            }
        } else if (deviceAlarm.getQiniuSychronized() != null && deviceAlarm.getQiniuSychronized() == 0) {
            TextView textView = new TextView(this);
            textView.setBackgroundColor(ContextCompat.getColor(this, R.color.alarm_detail_bg));
            // Gives a 4:3 box across the screen width; for example, a 1080 px width gives an 810
            // px height.
            textView.setHeight(screenWidth * 3 / 4);
            textView.setWidth(screenWidth);
            textView.setText(getString(R.string.device_alarm_upload_wait));
            textView.setMaxLines(1);
            textView.setTextColor(ContextCompat.getColor(this, R.color.white));
            textView.setTextSize(14f);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER);
            actionContainer.addView(textView);
            waitingView = textView;
        }
        // Rebinds the reason rows, because onNewIntent may have replaced the reasons list.
        actionAdapter.notifyDataSetChanged();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dateTimeFormat = new SimpleDateFormat(getString(R.string.date_format_yyyyMMddHHmmss), Locale.getDefault());
        timeFormat = new SimpleDateFormat(getString(R.string.date_format_HHmmss), Locale.getDefault());
        String json;
        if (savedInstanceState != null) {
            json = savedInstanceState.getString(EXTRA_DEVICE_ALARM);
            deviceId = savedInstanceState.getString(EXTRA_DEVICE_ID);
            pluginName = savedInstanceState.getString(EXTRA_DEVICE_PLUGIN);
        } else {
            json = getIntent().getStringExtra(EXTRA_DEVICE_ALARM);
            deviceId = getIntent().getStringExtra(EXTRA_DEVICE_ID);
            pluginName = getIntent().getStringExtra(EXTRA_DEVICE_PLUGIN);
        }
        // deviceAlarm is used without null checks afterwards by updateDetail and the row holder.
        deviceAlarm = JSON.parseObject(json, DeviceAlarm.class);
        reasons = deviceAlarm.getReasonList();
        // The list is reversed only on a fresh launch. On restore, the list is used in the order
        // found in the saved JSON.
        if (reasons != null && savedInstanceState == null) {
            Collections.reverse(reasons);
        }
        // The layout must be set before initViews, which looks up views in it.
        setContentView(R.layout.activity_device_alarm_detail);
        setTitle(R.string.device_alarm_detail);
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the alarm, the id and the plugin name from the new intent, always reversing the
        // fresh reason list. It then calls only updateDetail, because the views already exist.
        deviceAlarm = JSON.parseObject(intent.getStringExtra(EXTRA_DEVICE_ALARM), DeviceAlarm.class);
        reasons = deviceAlarm.getReasonList();
        if (reasons != null) {
            Collections.reverse(reasons);
        }
        deviceId = intent.getStringExtra(EXTRA_DEVICE_ID);
        pluginName = intent.getStringExtra(EXTRA_DEVICE_PLUGIN);
        updateDetail();
    }

    public void hideSystemUi() {
        // The immersive-sticky and hide-navigation flags are ORed into the current flags, so other
        // visibility flags stay as they are. Below KitKat the OR adds 0 and nothing changes.
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;
        newUiOptions |= Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : 0;
        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

    public void showSystemUi() {
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        int newUiOptions = uiOptions;
        // Clears the same two flags set by hideSystemUi and leaves every other flag as it is.
        newUiOptions &= ~(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : 0);
        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

    @Override
    public void onBackPressedSupport() {
        // The player gets the back press first. When it returns true, the press is used up and the
        // activity stays open.
        if (videoPlayer != null) {
            if (videoPlayer.onBackPressed()) return;
        }
        super.onBackPressedSupport();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole alarm is stored as JSON, so a restore parses it exactly as a launch does.
        outState.putString(EXTRA_DEVICE_ALARM, JSON.toJSONString(deviceAlarm));
        outState.putString(EXTRA_DEVICE_ID, deviceId);
        outState.putString(EXTRA_DEVICE_PLUGIN, pluginName);
    }

    @Override
    public void onPlayerReady() {
        final MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setMessageText(getString(R.string.play_error));
        messageDialog.setCancelable(false);
        messageDialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (messageDialog.isShowing() && !DeviceAlarmDetailActivity.this.isFinishing()) {
                    messageDialog.dismiss();
                    DeviceAlarmDetailActivity.this.finish();
                }
            }
        }, 3000L);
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

    public String getResourceText(String resourceName) {
        return "";
    }

    @Override
    public void setLoading(boolean loading) {
        fullscreen = loading;
        // true clears fullscreen and no-limits layout, shows the system bars and title bar, and
        // locks portrait. false does the opposite and locks landscape with the padding view
        // hidden.
        if (loading) {
            paddingView.setVisibility(View.VISIBLE);
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            showSystemUi();
            showTitleBar();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            paddingView.setVisibility(View.GONE);
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            hideSystemUi();
            hideTitleBar();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }


    public class AlarmActionHolder extends RecyclerView.ViewHolder {
        private TextView actionView;
        private TextView timeView;


        public AlarmActionHolder(View itemView) {
            super(itemView);
            actionView = (TextView) itemView.findViewById(R.id.action);
            timeView = (TextView) itemView.findViewById(R.id.time);

        }

        /**
         * Text depends on both the alarm type and the reason code. Codes 4001 and 4002 map to
         * different strings for types 1 and 2 than for type 3. Types 5 to 7 ignore the code.
         * Unmatched codes give empty text, and a null alarm type shows only the time.
         */
        public void bindReason(int position) {
            // position indexes the reasons list in its reordered form, so row 0 is the first
            // element after the reversal.
            DeviceAlarm.Reason reason = reasons.get(position);
            String actionContent = "";
            if (deviceAlarm.getAlramType() != null) {
                if (deviceAlarm.getAlramType() == 1 || deviceAlarm.getAlramType() == 2) {
                    if (1001 == reason.getReason())
                        actionContent = getString(R.string.device_alarm_action_yd_wheel_move);
                    else if (1002 == reason.getReason())
                        actionContent = getString(R.string.device_alarm_action_yd_crash);
                    else if (1003 == reason.getReason())
                        actionContent = getString(R.string.device_alarm_action_yd_overturn);
                    else if (2001 == reason.getReason())
                        actionContent = getString(R.string.device_alarm_action_yd_gps);
                    else if (4001 == reason.getReason())
                        actionContent = getString(R.string.device_alarm_action_yd_start_upload);
                    else if (4002 == reason.getReason())
                        actionContent = getString(R.string.device_alarm_action_yd_end_upload);
                } else if (deviceAlarm.getAlramType() == 3) {
                    if (3001 == reason.getReason())
                        actionContent = getString(R.string.device_alarm_action_lx);
                    else if (4001 == reason.getReason())
                        actionContent = getString(R.string.device_alarm_action_lx_start_upload);
                    else if (4002 == reason.getReason())
                        actionContent = getString(R.string.device_alarm_action_lx_end_upload);

                } else if (deviceAlarm.getAlramType() == 5) {
                    actionContent = getString(R.string.device_alarm_action_battery_out);
                } else if (deviceAlarm.getAlramType() == 6) {
                    actionContent = getString(R.string.device_alarm_action_lock_fail_blue_key);
                } else if (deviceAlarm.getAlramType() == 7) {
                    actionContent = getString(R.string.device_alarm_action_lock_fail_no_running);
                }
                // Text before the last "-" is highlighted in red
                if (actionContent.contains("-")) {
                    SpannableString spannableString = new SpannableString(actionContent);
                    // The span runs from index 0 up to the last "-", which is excluded. For
                    // example, "A-B-C" colours "A-B", and "A-" colours only "A".
                    spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFF14545")), 0, actionContent.lastIndexOf("-"), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    actionView.setText(spannableString);
                } else {
                    actionView.setText(actionContent);
                }
                // happenTime is read as epoch milliseconds and shown with timeFormat.
                timeView.setText(timeFormat.format(new Date(reason.getHappenTime())));
            } else {
                actionView.setText("");
                timeView.setText(timeFormat.format(new Date(reason.getHappenTime())));
            }
        }
    }

    public class AlarmActionAdapter extends RecyclerView.Adapter<AlarmActionHolder> {

        @Override
        public AlarmActionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AlarmActionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alarm_action, parent, false));
        }

        @Override
        public void onBindViewHolder(AlarmActionHolder holder, int position) {
            holder.bindReason(position);
        }

        @Override
        public int getItemCount() {
            // A null reason list shows as empty instead of failing.
            if (reasons == null) {
                return 0;
            }
            return reasons.size();
        }
    }

}
