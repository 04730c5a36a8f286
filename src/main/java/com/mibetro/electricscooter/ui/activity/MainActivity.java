/*
 * Main dashboard for one scooter: it shows battery levels, the last trip, the last known location
 * on a map, an unread-alarm banner and a menu grid, and it sends lock, unlock and a hidden device
 * command over Bluetooth LE. onCreate loads the device record, builds the views, picks a Bluetooth
 * mode by plugin name and starts loadDeviceData. That method chains four server requests one after
 * another, and after each one the views are redrawn from DbManager rather than from the callback
 * values. One plugin keeps a standing connection ("persistent"), which is tracked by listeners and
 * shown through updateStatus. The other plugin ("on-demand") sits in STATUS_BLUETOOTH_LOCK and
 * opens a connection for each command, queueing that command in mBleResponseHandler and dropping
 * the link 3000 ms after the result.
 */
package com.mibetro.electricscooter.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.ble.core.BleResult;
import com.mibetro.ble.core.BleChannelDevice;
import com.mibetro.electricscooter.ElectricScooter;
import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.api.DeviceBriefService;
import com.mibetro.electricscooter.api.DeviceOnlineStatusService;
import com.mibetro.electricscooter.api.LastTripService;
import com.mibetro.electricscooter.api.SimInfoService;
import com.mibetro.electricscooter.keyservice.DeviceKeyService;
import com.mibetro.electricscooter.keyservice.EscooterKeyService;
import com.mibetro.electricscooter.common.CommandBuilder;
import com.mibetro.electricscooter.manager.DbManager;
import com.mibetro.electricscooter.model.BleNotifyResult;
import com.mibetro.electricscooter.model.DBDevice;
import com.mibetro.electricscooter.model.DBDeviceDetail;
import com.mibetro.electricscooter.model.DBDeviceSecurityInfo;
import com.mibetro.electricscooter.model.DBDeviceSimInfo;
import com.mibetro.electricscooter.model.DBLastTrip;
import com.mibetro.electricscooter.model.DeviceKey;
import com.mibetro.electricscooter.model.config.ConfigModel;
import com.mibetro.electricscooter.ui.video.MainMenuAdapter;
import com.mibetro.electricscooter.ui.helper.BleNotifyResultParser;
import com.mibetro.electricscooter.ui.helper.ScooterBleConnection;
import com.mibetro.electricscooter.ui.view.ELSTMapView;
import com.mibetro.electricscooter.ui.view.ELSTDataView;
import com.mibetro.electricscooter.ui.view.ELSTMainScanView;
import com.mibetro.electricscooter.util.RsaUtils;
import com.mibetro.electricscooter.util.ScooterUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.config.TimeConstants;
import com.mibetro.midrive.base.map.listener.PositionListener;
import com.mibetro.midrive.base.map.model.MapOptions;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.widget.refresh.CommonRefreshHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.DensityUtils;
import com.mibetro.midrive.base.util.PreferenceUtils;
import com.xiaomi.miot.core.bluetooth.BluetoothConnectStateListener;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.BluetoothStateListener;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

import io.reactivex.functions.Action;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.UUID;

/**
 * Also acts as the click listener for the back button, the battery and control containers, the
 * trip card, the map card and the alarm banner. The device picture uses the separate ctrl listener
 * instead, so ClickThrottle does not filter its rapid clicks.
 */
public class MainActivity extends BaseDeviceActivity implements View.OnClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();

    private TextView mTitleView;

    //刷新控件
    private SmartRefreshLayout mRefreshView;

    private NestedScrollView mScrollview;
    /**
     * Block below the alarm banner. updateAlarmBanner moves its top margin so the banner either
     * has room or collapses.
     */
    private LinearLayout mMainBottomView;
    //踏板顶部图片
    private ImageView mScooterPicBg;

    //菜单
    private RecyclerView mMenuList;
    private RecyclerView.Adapter mAdapter;
    /**
     * Kept as a field because SpacingDecoration asks its span lookup for each item's column.
     */
    private GridLayoutManager layoutManager;

    //各种电池信息展示
    private ViewFlipper mFlipperView;

    /**
     * Request codes for startActivityForResult. onActivityResult redraws only the matching
     * section, and only when the result is RESULT_OK.
     */
    public static int REQUEST_TRIP = 1;
    public static int REQUEST_ADDRESS = 2;
    public static int REQUEST_BATTERY_HEALTH = 3;

    /**
     * The health container holds the main battery and range views, and the control container holds
     * the control-battery view. updateBatteryViews shows one group or the other depending on
     * whether the main battery is online.
     */
    private LinearLayout mBatteryHealthLay, mControlHealthLay;
    private ELSTDataView mBatteryDateView, mMileageDateView, mCtrlDateView;
    /**
     * mCarPicDefault lives inside markerView. mlostMark is shown only while the stored security
     * info flags the device as lost.
     */
    private ImageView mCarPicDefault, mlostMark;
    /**
     * Inflated once with no parent and reused as the car marker on every location update. Its
     * size, background and inner image layout are set again each time.
     */
    private FrameLayout markerView;
    /**
     * Icon for the phone's own position. The map gets it both when the car position is known and
     * when it is not.
     */
    private ImageView mCurrMarkerView;

    private ELSTMapView mMapView;
    private View mLocationContainer;

    private ELSTMainScanView mScanView;
    /**
     * Width of the default display, read in initViews and passed to the scan animation.
     */
    private int mScreenWidth;
    /**
     * Channel that carries the lock, unlock and queued commands. It is built in onCreate from the
     * upper-cased MAC and reset in onDestroy.
     */
    private BleChannelDevice channelDevice;

    private TextView mAddressTextView;
    private TextView mTimeTextView;

    /**
     * Stamped when a pull-to-refresh chain reaches its end. The refresh listener drops pulls that
     * come within 2000 ms of it, and since it starts at 0 the first pull always runs.
     */
    private long lastRefreshTime;

    private DbManager dbManager;
    /**
     * Read once in onCreate. The Bluetooth and key paths call its getters directly, so the device
     * must already be in the database when the activity starts.
     */
    private DBDevice currentDevice;

    /**
     * Last value passed to updateStatus. updateBatteryFlipper counts only CONNECTED and LOCK as
     * online.
     */
    private int currBluetoothStatus;

    /**
     * Kept between calls to updateLocationInfo. If parsing fails, the previous coordinates (0.0 at
     * first) are used, and a pair of zeros counts as no position.
     */
    double lat = 0.0;
    double lng = 0.0;

    /**
     * 蓝牙断开时监听，用于重连
     */
    private BluetoothConnectStateListener connectStateListener = new BluetoothConnectStateListener() {
        @Override
        public void onConnectStateChanged(String mac, int connectStatus) {
            AppLog.logDebug(TAG, "onConnectStateChanged " + mac + "  connectStatus " + connectStatus);

            // Status 0 shows the disconnected screen and 2 shows the connected screen. Any other
            // value is only logged.
            if (connectStatus == 0) {
                updateStatus(STATUS_BLUETOOTH_DISCONNECTED);
            } else if (2 == connectStatus) {
                updateStatus(STATUS_BLUETOOTH_CONNECTED);
            }
        }
    };

    /**
     * Registered only in connectBluetooth, so only the persistent plugin follows the adapter
     * state. Adapter on goes through STATUS_BLUETOOTH_READY, which shows scanning and starts a new
     * connection.
     */
    private BluetoothStateListener mBluetoothStateListener = new BluetoothStateListener() {
        @Override
        public void onStateChanged(int btState) {
            AppLog.logDebug(TAG, "onStateChanged " + btState);
            // Transitional adapter states match neither check and leave the screen unchanged.
            if (BluetoothAdapter.STATE_OFF == btState) {
                updateStatus(STATUS_BLUETOOTH_NOT_OPEN);
            } else {
                if (BluetoothAdapter.STATE_ON == btState) {
                    updateStatus(STATUS_BLUETOOTH_READY);
                }
            }
        }
    };


    /**
     * Values of currBluetoothStatus and the cases of updateStatus. LOCK is the idle state of the
     * on-demand plugin, where each command makes its own connection.
     */
    private static final int STATUS_BLUETOOTH_INIT = 1;
    private static final int STATUS_BLUETOOTH_NOT_OPEN = 2;
    private static final int STATUS_BLUETOOTH_READY = 3;
    private static final int STATUS_BLUETOOTH_SCAN = 4;
    private static final int STATUS_BLUETOOTH_CONNECT_FAILED = 5;
    private static final int STATUS_BLUETOOTH_CONNECTED = 6;
    private static final int STATUS_BLUETOOTH_DISCONNECTED = 7;
    private static final int STATUS_BLUETOOTH_LOCK = 8;


    /**
     * The last five click times on the device picture, in uptime milliseconds. All are zeroed
     * after the gesture fires, so the next trigger needs five fresh clicks.
     */
    private long[] mHits = new long[5];


    /**
     * Insets for the four-column menu grid, derived from a 1 dp spacing so that neighbouring cells
     * share each gap.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingDecoration() {
            // Truncated to whole pixels, so on low-density screens the spacing can be 1 px and the
            // quarter insets below can round to 0.
            spacing = (int) DensityUtils.dpToPx(getResources(), 1);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
            // Span count 4 must match the GridLayoutManager built in initViews, or the column
            // index would not line up with the insets.
            int column = layoutManager.getSpanSizeLookup().getSpanIndex(position, 4);
            if (column == 0) {
                // With spacing s, the left and right insets are 0 and 3s/4, then s/4 and 2s/4,
                // then 2s/4 and s/4, then 3s/4 and 0. Each cell loses 3s/4 of width, and each
                // inner gap adds to s. For example, s = 4 px gives insets of 0/3, 1/2, 2/1 and
                // 3/0.
                outRect.set(0, spacing * 1 / 4, spacing * 3 / 4, spacing * 2 / 4);
            } else if (column == 1) {
                outRect.set(spacing * 1 / 4, spacing * 1 / 4, spacing * 2 / 4, spacing * 2 / 4);
            } else if (column == 2) {
                outRect.set(spacing * 2 / 4, spacing * 1 / 4, spacing * 1 / 4, spacing * 2 / 4);
            } else {
                outRect.set(spacing * 3 / 4, spacing * 1 / 4, 0, spacing * 2 / 4);
            }
        }
    }

    /**
     * Callback for every connectBle call in this class. For the persistent plugin, success marks
     * the screen connected and failure shows Bluetooth off or a failed connection. For the
     * on-demand plugin, it sends or fails the one pending command. It holds the activity weakly
     * and does nothing once the activity is gone or finishing.
     */
    private static class BleResponseHandler implements BleResponse<BluetoothGatt> {

        WeakReference<MainActivity> activityWeakReference;
        private String mPluginName;

        /**
         * Replaces any earlier pending command. Nothing in this class clears the pair, so it stays
         * until the next setPending call.
         */
        public void setPending(byte cmd, byte[] requestValue) {
            pendingCmd = cmd;
            pendingData = requestValue;
        }

        /**
         * -1 means nothing is pending. onResponse sends only when the code is above 0, and
         * onFailed reports only when it is 0 or above.
         */
        private byte pendingCmd = -1;
        private byte[] pendingData;

        private BleResponseHandler(MainActivity activity, String pluginName) {
            this.activityWeakReference = new WeakReference<MainActivity>(activity);
            mPluginName = pluginName;
        }

        @Override
        public void onResponse(BluetoothGatt bluetoothGatt) {
            MainActivity activity = activityWeakReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // A plugin name that matches neither branch gets no reaction to a connection result.
            if ("MaiElectriScooter".equals(mPluginName)) {
                activity.updateStatus(STATUS_BLUETOOTH_CONNECTED);
            } else if ("MaiHighElectriScooter".equals(mPluginName)) {
                // The connection is up at this point, so the command queued by lockDevice,
                // unlockDevice or sendSettingCommand is written now.
                if (pendingCmd > 0 && pendingData != null) {
                    activity.sendBleCommand(pendingCmd, pendingData);
                }
            }
        }

        @Override
        public void onFailed(int code) {
            MainActivity activity = activityWeakReference.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if ("MaiElectriScooter".equals(mPluginName)) {
                // Code -100 is shown as Bluetooth switched off. Every other failure code is shown
                // as a failed connection with a retry option.
                if (-100 == code) {
                    activity.updateStatus(STATUS_BLUETOOTH_NOT_OPEN);
                } else {
                    activity.updateStatus(STATUS_BLUETOOTH_CONNECT_FAILED);
                }
            } else if ("MaiHighElectriScooter".equals(mPluginName)) {
                // The failure goes to the same final step that a bad response would reach, so the
                // progress indicator is closed and a failure message is shown.
                if (pendingCmd >= 0) {
                    activity.handleBleFailure(pendingCmd);
                }
            }
        }
    }

    private BleResponseHandler mBleResponseHandler;

    /**
     * Lock for the persistent plugin, written on the channel that is already connected. Success
     * needs a notify whose cmd is 6 or 9 and whose code is 0 or 9. Anything else, including an
     * unsuccessful result, shows the lock-failure snackbar.
     */
    private void requestLock() {
        if (currentDevice.getMacAddress() == null || currentDevice.getDeviceID() == null) {
            return;
        }
        // Every sendRequest in this class is preceded by onStart on the channel.
        channelDevice.onStart();
        channelDevice.sendRequest(0, CommandBuilder.commandLock(currentDevice.getDeviceID()), true, new BleNotifyResultParser() {
            @Override
            public void onResult(BleResult result) {
                if (result.isSuccess()) {
                    BleNotifyResult bNoitfyResult = (BleNotifyResult) result.getData();
                    if ((6 == bNoitfyResult.getCmd() || 9 == bNoitfyResult.getCmd()) && (bNoitfyResult.getCode() == 0 || bNoitfyResult.getCode() == 9)) {
                        showSnack(getString(R.string.elst_lock_success));
                        return;
                    }
                }
                showSnack(getString(R.string.elst_lock_fail));
            }
        });
    }

    private View mTripContainerView;
    private View mTripDateLayout;
    private TextView mTripDateView;
    private TextView mTripDescView;

    /**
     * Trip card root. Clicking it opens the trip list, and a RESULT_OK return redraws the card
     * from stored data.
     */
    private View mTripLay;

    @Override
    public void onClick(View view) {
        // Rapid repeated clicks are dropped before any branch runs.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        if (view.getId() == R.id.title_bar_return) {
            onBackPressed();
        } else if (view.getId() == R.id.health_container || view.getId() == R.id.control_container) {
            // The battery and control containers open the same health screen. The plugin and
            // deviceId extras identify the scooter, and a RESULT_OK return redraws the battery
            // views and broadcasts a change.
            Intent intent = new Intent(MainActivity.this, DeviceBatteryHealthActivity.class);
            intent.putExtra("plugin", getPluginName());
            intent.putExtra("deviceId", getDeviceID());
            startActivityForResult(intent, REQUEST_BATTERY_HEALTH);
        } else if (view.getId() == R.id.trip_container) {
            startActivityForResult(createIntent(TripListActivity.class), REQUEST_TRIP);
        } else if (view.getId() == R.id.container_map) {
            Intent intent = new Intent(this, VehicleSecuritySettingActivity.class);
            intent.putExtra("plugin", getPluginName());
            intent.putExtra("deviceId", getDeviceID());
            startActivityForResult(intent, REQUEST_ADDRESS);
        } else if (view.getId() == R.id.alarm_action) {
            // Setting the flag makes onResume, after the user returns from what BaseApplication
            // opens, scroll to the top and run a full refresh.
            mNeedRefresh = true;
            BaseApplication.from(this).onStart(this, getDeviceID());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Steps run in this order on purpose. The device record is loaded before initViews because
        // the title and the update methods read it. The first updateStatus runs after initViews
        // because it touches those views.
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.elst_activity_main);
        setStatusBarStyle(true, 0);

        dbManager = DbManager.getInstance(this);
        currentDevice = dbManager.getDevice(getDeviceID());
        initViews(savedInstanceState);

        updateStatus(STATUS_BLUETOOTH_SCAN);
        // The MAC is upper-cased here as in every BluetoothManager call, so the connection,
        // listeners and disconnect all use the same key.
        channelDevice = new ScooterBleConnection(getDevice().getMacAddress().toUpperCase());
        // Created before any connectBle call, because every connection reports through it.
        mBleResponseHandler = new BleResponseHandler(this, getPluginName());

        // The on-demand plugin starts idle, and each command connects when it is used. Any other
        // plugin connects now and registers the two state listeners.
        if ("MaiHighElectriScooter".equals(getPluginName())) {
            updateStatus(STATUS_BLUETOOTH_LOCK);
        } else {
            connectBluetooth();
        }

        // Starts the data chain with isRefresh false, so its end does not touch the refresh header
        // or lastRefreshTime.
        loadDeviceData(0, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();

        // Undoes the Bluetooth setup per plugin. The on-demand plugin disconnects and ignores the
        // outcome. Other plugins remove the two listeners added in connectBluetooth.
        if ("MaiHighElectriScooter".equals(getPluginName())) {
            BluetoothManager.get().disconnect(currentDevice.getMacAddress().toUpperCase(), new BleResponse<Void>() {
                @Override
                public void onResponse(Void aVoid) {

                }

                @Override
                public void onFailed(int code) {

                }
            });
        } else {
            BluetoothManager.get().removeConnectStatusListener(currentDevice.getMacAddress().toUpperCase(), connectStateListener);
            BluetoothManager.get().removeBluetoothStateListener(mBluetoothStateListener);
        }
        channelDevice.reset();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The map view gets each lifecycle call from this activity by hand: onCreate in initViews,
        // onResume, onPause, onSaveState and onDestroy.
        mMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // mNeedRefresh is set only by the alarm banner click. The scroll reset comes first so the
        // refresh header is visible when autoRefresh starts.
        if (mNeedRefresh) {
            if (mScrollview != null && mScrollview.canScrollVertically(-1)) {
                mScrollview.scrollTo(0, 0);
            }
            mRefreshView.autoRefresh();
            mNeedRefresh = false;
        }
    }

    private boolean mNeedRefresh;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveState(outState);
    }

    /**
     * Runs four requests in a fixed order: 0 device brief, 1 online status and location, 2 last
     * trip, 3 SIM info. Each step calls the next one from both its success and error callbacks, so
     * one failure does not stop the rest. Reaching 4 ends the chain, and only a pull-to-refresh
     * run (isRefresh true) stamps lastRefreshTime and closes the header. For example, a pull runs
     * 0, 1, 2, 3, then 4.
     */
    private void loadDeviceData(final int action, final boolean isRefresh) {
        if (action >= 4) {
            if (isRefresh) {
                lastRefreshTime = System.currentTimeMillis();
                mRefreshView.finishRefresh();
            }
            return;
        }
        if (action == 0) {
            new DeviceBriefService(this, new ResponseListener<DBDeviceDetail>() {
                @Override
                public void onResponse(DBDeviceDetail deviceDetail) {
                    // checkBatteryChanged must run before updateBatteryViews. It compares against
                    // lastMainSoc and lastIsMainOnline, which the redraw then overwrites with this
                    // round's values.
                    if (deviceDetail != null) {
                        checkBatteryChanged(deviceDetail);
                        updateBatteryViews(false);
                    }
                    loadDeviceData(1, isRefresh);
                }

                @Override
                public void onError(int i, String s) {
                    loadDeviceData(1, isRefresh);
                }
            }).requestDeviceBrief(getDeviceID());
        } else if (action == 1) {
            new DeviceOnlineStatusService(this, new ResponseListener<DBDeviceSecurityInfo>() {
                @Override
                public void onResponse(DBDeviceSecurityInfo deviceSecurityInfo) {
                    // The location is redrawn from the stored security info rather than from the
                    // callback object.
                    if (deviceSecurityInfo != null) {
                        updateLocationInfo();
                    }
                    loadDeviceData(2, isRefresh);
                }

                @Override
                public void onError(int i, String s) {
                    // On error the next request starts first, and the location is then redrawn
                    // from whatever is stored.
                    loadDeviceData(2, isRefresh);
                    updateLocationInfo();
                }
            }).requestOnlineStatus(getDeviceID());
        } else if (action == 2) {
            new LastTripService(this, new ResponseListener<DBLastTrip>() {
                @Override
                public void onResponse(DBLastTrip lastTrip) {
                    if (lastTrip != null) {
                        updateTripInfo();
                    }
                    loadDeviceData(3, isRefresh);
                }

                @Override
                public void onError(int i, String s) {
                    // Only these two error codes clear the cached trips, so the card falls back to
                    // the empty text. Any other error keeps the cached trip on screen.
                    if (i == 501205 || i == 501207) {
                        DbManager.getInstance(MainActivity.this).clearLastTrips();
                        updateTripInfo();
                    }

                    loadDeviceData(3, isRefresh);
                }
            }).requestLastTrip(getDeviceID());
        } else if (action == 3) {
            // SIM info is requested only when the stored detail has a non-empty IMEI, otherwise
            // the chain skips to its end. Both SIM callbacks ignore their payload and just finish
            // the chain.
            DBDeviceDetail deviceDetailTemp = dbManager.getDeviceDetail(getDeviceID());
            if (deviceDetailTemp != null && !TextUtils.isEmpty(deviceDetailTemp.getImei())) {
                new SimInfoService(this, new ResponseListener<DBDeviceSimInfo>() {
                    @Override
                    public void onResponse(DBDeviceSimInfo dbDeviceSimInfo) {
                        loadDeviceData(4, isRefresh);
                    }

                    @Override
                    public void onError(int i, String s) {
                        loadDeviceData(4, isRefresh);
                    }
                }).requestSimInfo(deviceDetailTemp.getImei());
            } else {
                loadDeviceData(4, isRefresh);
            }
        }
    }

    /**
     * Stores the status, redraws the device picture and the scan view for it, and always ends by
     * updating the flipper. A value with no case, such as INIT, only stores the status and updates
     * the flipper.
     */
    private void updateStatus(int status) {
        AppLog.logDebug(TAG, " updateStatus " + status);
        currBluetoothStatus = status;
        DBDeviceDetail deviceDetailTemp = null;
        switch (status) {
            case STATUS_BLUETOOTH_SCAN:
                // Disconnected look. The picture is made non-clickable, so the five-click gesture
                // is off while scanning.
                mScooterPicBg.setBackground(ContextCompat.getDrawable(this, R.mipmap.bg_main_ble_disconneted));
                mScooterPicBg.setImageResource(R.mipmap.elst_ic_mai_simple_device_default);
                mScooterPicBg.setClickable(false);
                mScanView.startScanAnimation(mScreenWidth);
                break;
            case STATUS_BLUETOOTH_CONNECTED:
                // The picture uses colour-specific resources when a stored detail exists, and
                // defaults otherwise. The unlock and lock actions use the existing channel through
                // prepareUnlockKey and requestLock.
                deviceDetailTemp = dbManager.getDeviceDetail(getDeviceID());
                if (deviceDetailTemp != null) {
                    mScooterPicBg.setBackground(ContextCompat.getDrawable(this, ScooterUtils.getBleBackgroundRes(this, deviceDetailTemp.getColour())));
                    mScooterPicBg.setImageResource(ScooterUtils.getDeviceIconRes(this, deviceDetailTemp.getColour()));
                } else {
                    mScooterPicBg.setBackground(ContextCompat.getDrawable(this, R.mipmap.bg_main_ble_conneted_default));
                    mScooterPicBg.setImageResource(R.mipmap.elst_ic_mai_simple_device_default);
                }

                mScooterPicBg.setClickable(true);
                mScanView.showUnlockOptions(new Action() {
                    @Override
                    public void run() throws Exception {
                        prepareUnlockKey(0, null);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        requestLock();
                    }
                });
                break;
            case STATUS_BLUETOOTH_LOCK:
                // Same picture as CONNECTED. The actions go through unlockDevice and lockDevice
                // instead, and each of them opens a fresh connection.
                deviceDetailTemp = dbManager.getDeviceDetail(getDeviceID());
                if (deviceDetailTemp != null) {
                    mScooterPicBg.setBackground(ContextCompat.getDrawable(this, ScooterUtils.getBleBackgroundRes(this, deviceDetailTemp.getColour())));
                    mScooterPicBg.setImageResource(ScooterUtils.getDeviceIconRes(this, deviceDetailTemp.getColour()));
                } else {
                    mScooterPicBg.setBackground(ContextCompat.getDrawable(this, R.mipmap.bg_main_ble_conneted_default));
                    mScooterPicBg.setImageResource(R.mipmap.elst_ic_mai_simple_device_default);
                }

                mScooterPicBg.setClickable(true);
                mScanView.showUnlockOptions(new Action() {
                    @Override
                    public void run() throws Exception {
                        unlockDevice(0, null, false);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        lockDevice(0, false);
                    }
                });
                mScooterPicBg.setClickable(true);
                break;
            case STATUS_BLUETOOTH_NOT_OPEN:
                mScooterPicBg.setBackground(ContextCompat.getDrawable(this, R.mipmap.bg_main_ble_disconneted));
                mScooterPicBg.setImageResource(R.mipmap.elst_ic_mai_simple_device_default);
                mScooterPicBg.setClickable(false);
                // The scan view offers a dialog whose confirm button opens the system Bluetooth
                // settings.
                mScanView.showBleOff(new Action() {
                    @Override
                    public void run() throws Exception {
                        MessageDialog dialog = new MessageDialog(MainActivity.this);
                        dialog.setMessageText(MainActivity.this.getString(R.string.bluetooth_closed));
                        dialog.setLeftButton(MainActivity.this.getString(R.string.cancel), null);
                        dialog.setRightButton(MainActivity.this.getString(R.string.confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AppHelper.openBluetoothSettings(MainActivity.this);
                            }
                        });
                        dialog.show();
                    }
                });
                break;
            case STATUS_BLUETOOTH_READY:
                // The nested call switches to the scanning look first and leaves
                // currBluetoothStatus at SCAN. The connection result then arrives through
                // mBleResponseHandler, and the flipper is updated twice.
                updateStatus(STATUS_BLUETOOTH_SCAN);
                //连接蓝牙
                BluetoothManager.get().connectBle(currentDevice.getMacAddress().toUpperCase(), false,
                        ScooterUtils.getSupportedUuids(getPluginName()), mBleResponseHandler, 247);
                break;
            case STATUS_BLUETOOTH_CONNECT_FAILED:
            case STATUS_BLUETOOTH_DISCONNECTED:
                mScooterPicBg.setBackground(ContextCompat.getDrawable(this, R.mipmap.bg_main_ble_disconneted));
                mScooterPicBg.setImageResource(R.mipmap.elst_ic_mai_simple_device_default);
                mScooterPicBg.setClickable(false);
                // The first action opens the help page taken from the plugin's config, and returns
                // quietly if the plugin is not an ElectricScooter or has no config. The second
                // action retries the same connection with the scanning look.
                mScanView.showScanEmpty(new Action() {
                    @Override
                    public void run() throws Exception {
                        IPlatformPlugin platformPlugin = BaseApplication.from(getApplicationContext()).getPlatformPlugins().get(getPluginName());
                        if (!(platformPlugin instanceof ElectricScooter)) {
                            return;
                        }
                        ConfigModel configModel = ((ElectricScooter) platformPlugin).getConfigModel();
                        if (configModel == null) {
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("url", configModel.h5BleHelpPage);
                        AppHelper.startActivity(MainActivity.this, WebViewActivity.class, bundle);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        updateStatus(STATUS_BLUETOOTH_SCAN);
                        //连接蓝牙
                        BluetoothManager.get().connectBle(currentDevice.getMacAddress().toUpperCase(), false, ScooterUtils.getSupportedUuids(getPluginName()),
                                mBleResponseHandler, 247);
                    }
                });
                break;
        }
        // Runs for every status, because the offline hint in the flipper depends on
        // currBluetoothStatus.
        updateBatteryFlipper();
    }

    /**
     * Local broadcast that stays within this app's process, with the device ID in extra_device.
     * Receivers must match the action string exactly as written.
     */
    public void sendBatteryChangedBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.mibetro.electricsooter.device.battery.changed");
        intent.putExtra("extra_device", getDeviceID());
        LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_TRIP == requestCode && RESULT_OK == resultCode) {
            updateTripInfo();
        } else if (REQUEST_ADDRESS == requestCode && RESULT_OK == resultCode) {
            updateLocationInfo();
        } else if (REQUEST_BATTERY_HEALTH == requestCode && RESULT_OK == resultCode) {
            // The health screen may have changed stored battery data, so the views are redrawn and
            // listeners are told.
            updateBatteryViews(false);
            sendBatteryChangedBroadcast();
        }
    }

    /**
     * Used only for the persistent plugin. The connect-status listener is keyed by the same
     * upper-cased MAC that onDestroy uses to remove it.
     */
    private void connectBluetooth() {
        //连接蓝牙
        BluetoothManager.get().connectBle(currentDevice.getMacAddress().toUpperCase(), false, ScooterUtils.getSupportedUuids(getPluginName()),
                mBleResponseHandler, 247);
        BluetoothManager.get().addConnectStatusListener(currentDevice.getMacAddress().toUpperCase(), connectStateListener);
        BluetoothManager.get().addBluetoothStateListener(mBluetoothStateListener);
    }

    private void initViews(Bundle savedInstanceState) {
        Point screecnSize = new Point();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(screecnSize);
        // Passed to the scan view's animation in updateStatus.
        mScreenWidth = screecnSize.x;

        findViewById(R.id.title_bar_return).setOnClickListener(this);
        mTitleView = (TextView) findViewById(R.id.title_bar_title);
        mTitleView.setText(getDeviceTitle());
        mRefreshView = (SmartRefreshLayout) findViewById(R.id.pull_refresh_frame);
        initRefreshLayout();
        mScrollview = findViewById(R.id.scroll);

        mScooterPicBg = (ImageView) findViewById(R.id.device_bg_view);
        // ctrl handles the picture rather than this, so ClickThrottle cannot swallow the clicks of
        // the five-click gesture.
        mScooterPicBg.setOnClickListener(ctrl);
        mBatteryHealthLay = (LinearLayout) findViewById(R.id.health_container);
        mBatteryHealthLay.setOnClickListener(this);
        mBatteryDateView = (ELSTDataView) findViewById(R.id.battery);
        // Placeholders until updateBatteryViews finds stored values. A null value later keeps
        // whatever text is already shown.
        mBatteryDateView.setValue("--", R.color.data_view_value);
        mBatteryDateView.setTitle(getString(R.string.elst_battery_left));
        mBatteryDateView.setUnit("%");
        mMileageDateView = (ELSTDataView) findViewById(R.id.mileage);
        mMileageDateView.setValue("--", R.color.data_view_value);
        mMileageDateView.setTitle(getString(R.string.elst_battery_recharge_mileage));
        mMileageDateView.setUnit("km");

        mControlHealthLay = (LinearLayout) findViewById(R.id.control_container);
        mControlHealthLay.setOnClickListener(this);
        mCtrlDateView = (ELSTDataView) findViewById(R.id.control_battery);
        mCtrlDateView.setValue("--", R.color.data_view_value);
        mCtrlDateView.setTitle(getString(R.string.elst_control_battery_recharge_mileage));
        mCtrlDateView.setUnit("%");

        mScanView = findViewById(R.id.scan_view);
        mAlarmAction = findViewById(R.id.alarm_action);
        mAlarmContent = findViewById(R.id.alarm_action_text);
        mAlarmAction.setOnClickListener(this);

        mMainBottomView = findViewById(R.id.main_bottom);
        //行程单图标及数据
        mTripLay = findViewById(R.id.trip_container);
        mTripContainerView = findViewById(R.id.trip_distant_container);
        mTripDateView = findViewById(R.id.trip_distant);
        mTripDescView = findViewById(R.id.trip_describe);
        mTripLay.setOnClickListener(this);

        //位置信息
        mTripDateLayout = findViewById(R.id.container_map);
        mlostMark = findViewById(R.id.lost_mark);
        // Inflated without a parent so it can be handed to the map as a free-standing marker view.
        markerView = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.elst_device_maker, null);
        mCarPicDefault = (ImageView) markerView.findViewById(R.id.car_pic_default);
        mCurrMarkerView = new ImageView(this);
        mCurrMarkerView.setImageResource(R.mipmap.ic_my_location);
        mTripDateLayout.setOnClickListener(this);
        mMapView = findViewById(R.id.map_view);
        mLocationContainer = findViewById(R.id.location_container);
        mAddressTextView = findViewById(R.id.location_address);
        mTimeTextView = findViewById(R.id.location_time);
        // Receives the state saved through onSaveState in onSaveInstanceState.
        mMapView.onCreate(savedInstanceState);
        mMapView.setDispatchTouchEvent(true);

        mAdapter = new MainMenuAdapter(this);
        mMenuList = findViewById(R.id.main_menu);
        // Four columns, matching the span count that SpacingDecoration assumes.
        layoutManager = new GridLayoutManager(this, 4);
        mMenuList.setLayoutManager(layoutManager);
        mMenuList.addItemDecoration(new SpacingDecoration());
        mMenuList.setAdapter(mAdapter);

        mFlipperView = (ViewFlipper) findViewById(R.id.views_flipper);
        // isInit true leaves the alarm banner untouched on the first draw, and sets the battery
        // baseline that the first brief response is compared against.
        updateBatteryViews(true);
        updateTripInfo();
    }

    private String getDeviceTitle() {
        if (currentDevice != null && !TextUtils.isEmpty(currentDevice.getDeviceNickName())) {
            return currentDevice.getDeviceNickName();
        }
        // Fallback title is the plugin's display name plus the last four characters of the device
        // ID. For example, an ID ending in 7F3A gives "<name>-7F3A". The ID needs at least four
        // characters or substring throws.
        return ScooterUtils.getPluginName(this, getPluginName()) + "-" + getDeviceID().substring(getDeviceID().length() - 4);
    }

    private void updateBatteryViews(boolean isInit) {
        DBDeviceDetail deviceDetail = dbManager.getDeviceDetail(getDeviceID());
        // With no stored detail, all battery views and the banner are hidden, and the comparison
        // state becomes -1 and false, so a later online main battery counts as a change.
        if (deviceDetail == null) {
            mBatteryHealthLay.setVisibility(View.GONE);
            mBatteryDateView.setVisibility(View.GONE);
            mMileageDateView.setVisibility(View.GONE);
            mControlHealthLay.setVisibility(View.GONE);
            updateAlarmBanner(null);
            lastMainSoc = -1;
            lastIsMainOnline = false;
        } else {
            // A null online flag is treated as offline. In that case only the control-battery view
            // is shown.
            if (deviceDetail.getMainBatteryOnline() != null && deviceDetail.getMainBatteryOnline()) {
                mBatteryHealthLay.setVisibility(View.VISIBLE);
                mBatteryDateView.setVisibility(View.VISIBLE);
                mMileageDateView.setVisibility(View.VISIBLE);
                mControlHealthLay.setVisibility(View.GONE);
                Integer mainSoc = deviceDetail.getMainBatterySoc();
                if (mainSoc != null) {
                    mBatteryDateView.setValue(String.valueOf(mainSoc), ScooterUtils.getSignalColor(this, mainSoc.intValue()));
                }
                Float mileage = deviceDetail.getRange();
                if (mileage != null) {
                    // Range is truncated by intValue, so 12.9 km shows as "12" and picks its
                    // colour from 12.
                    mMileageDateView.setValue(String.valueOf(mileage.intValue()), ScooterUtils.getLevelColor(this, mileage.intValue()));
                }
            } else {
                mBatteryHealthLay.setVisibility(View.VISIBLE);
                mBatteryDateView.setVisibility(View.GONE);
                mMileageDateView.setVisibility(View.GONE);
                mControlHealthLay.setVisibility(View.VISIBLE);
                Integer ctrlSoc = deviceDetail.getControlBatterySoc();
                if (ctrlSoc != null) {
                    mCtrlDateView.setValue(String.valueOf(ctrlSoc), ScooterUtils.getSignalColor(this, ctrlSoc.intValue()));
                }
            }
            // The banner is left unchanged on the first draw and is updated only after server data
            // has arrived.
            if (!isInit) {
                updateAlarmBanner(deviceDetail.getUnreadCount());
            }
            // Recorded after drawing, so the next checkBatteryChanged compares against this round.
            // A null state of charge is stored as -1.
            lastIsMainOnline = deviceDetail.getMainBatteryOnline() != null && deviceDetail.getMainBatteryOnline();
            lastMainSoc = deviceDetail.getMainBatterySoc() != null ? deviceDetail.getMainBatterySoc() : -1;
        }
        updateBatteryFlipper();
    }

    private void updateTripInfo() {
        DBLastTrip lastTrip = dbManager.getLastTrip(getDeviceID());
        // With no stored trip, the distance block is hidden and the description shows the
        // empty-trip text.
        if (lastTrip == null) {
            mTripDescView.setText(R.string.elst_device_trip_empty);
            mTripContainerView.setVisibility(View.GONE);
        } else {
            mTripContainerView.setVisibility(View.VISIBLE);
            mTripDescView.setText(getString(R.string.trip_describe));

            Double distance = lastTrip.getTripDistance();
            // A null distance shows "--", otherwise ScooterUtils formats the value.
            mTripDateView.setText(distance == null ? "--" : ScooterUtils.formatDistance(distance));
        }
    }

    private void updateLocationInfo() {
        DBDeviceSecurityInfo deviceSecurityInfo = dbManager.getSecurityInfo(getDeviceID());
        // A missing record or an empty coordinate shows only the user's position, the
        // unknown-location text, no time and the normal colours.
        if (deviceSecurityInfo == null || TextUtils.isEmpty(deviceSecurityInfo.getCoordinatesLat()) || TextUtils.isEmpty(deviceSecurityInfo.getCoordinatesLng())) {
            mMapView.setOnlyMyLocation(mCurrMarkerView);
            mLocationContainer.setBackground(ContextCompat.getDrawable(this, R.drawable.elst_bg_main_location_normal));

            mAddressTextView.setText(R.string.elst_device_loaction_unkown);
            mAddressTextView.setTextColor(ContextCompat.getColor(this, R.color.text_color_666));
            mTimeTextView.setText("");
            mTimeTextView.setTextColor(ContextCompat.getColor(this, R.color.text_color_999));
        } else {
            try {
                // If either parse throws, the coordinates already stored in lat and lng stay in
                // use.
                lat = Double.parseDouble(deviceSecurityInfo.getCoordinatesLat());
                lng = Double.parseDouble(deviceSecurityInfo.getCoordinatesLng());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // The car marker is placed when either coordinate is non-zero, so lat 0 with lng 116.4
            // still places it. A 0/0 pair shows the unknown text, but the time and lost styling
            // below still apply.
            if (lat != 0 || lng != 0) {
                // Marker size is 36 x 44 dp, and the inner car image gets 3 dp above it and 11 dp
                // below it, centred horizontally.
                ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams((int) DensityUtils.dpToPx(getResources(), 36),
                        (int) DensityUtils.dpToPx(getResources(), 44));
                markerView.setLayoutParams(layoutParam);

                if (deviceSecurityInfo.getLost() != null && deviceSecurityInfo.getLost()) {
                    markerView.setBackground(ContextCompat.getDrawable(this, R.mipmap.elst_bg_device_location_track));
                } else {
                    markerView.setBackground(ContextCompat.getDrawable(this, R.mipmap.elst_bg_device_location_normal));
                }

                FrameLayout.LayoutParams layoutParamMapInfo = (FrameLayout.LayoutParams) mCarPicDefault.getLayoutParams();
                layoutParamMapInfo.topMargin = (int) DensityUtils.dpToPx(getResources(), 3);
                layoutParamMapInfo.bottomMargin = (int) DensityUtils.dpToPx(getResources(), 11);
                layoutParamMapInfo.gravity = Gravity.CENTER_HORIZONTAL;
                mCarPicDefault.setImageResource(R.mipmap.elst_ic_device_location_default);
                mCarPicDefault.setLayoutParams(layoutParamMapInfo);

                mMapView.setCarLocation(lat, lng, markerView);
                // The address arrives later from the reverse geocoder and replaces the text
                // whenever its callback runs.
                BaseApplication.from(this).getMapManager().getGeocodeManager(this).reverseGeocode(lat, lng, new PositionListener() {
                    @Override
                    public void onLocationChanged(MapOptions mapPositionStatus) {
                        mAddressTextView.setText(ScooterUtils.getLocationDescription(MainActivity.this, mapPositionStatus));
                    }
                });
            } else {
                mAddressTextView.setText(R.string.elst_device_loaction_unkown);
            }

            // The update time is shown relative to now minus TimeConstants.timeOffset. A null
            // time clears the text.
            if (deviceSecurityInfo.getLastStatusUpdateTime() != null) {
                mTimeTextView.setText(ScooterUtils.formatRelativeTime(new Date(deviceSecurityInfo.getLastStatusUpdateTime()),
                        new Date(System.currentTimeMillis() - TimeConstants.timeOffset),
                        this));
            } else {
                mTimeTextView.setText("");
            }

            // A lost device gets the lost mark, the lost background and white text. Otherwise the
            // normal background and grey text return, which undoes an earlier lost state.
            if (deviceSecurityInfo.getLost() != null && deviceSecurityInfo.getLost()) {
                mlostMark.setVisibility(View.VISIBLE);
                mLocationContainer.setBackground(ContextCompat.getDrawable(this, R.drawable.elst_bg_main_location_lost));
                mAddressTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
                mTimeTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
            } else {
                mlostMark.setVisibility(View.GONE);
                mLocationContainer.setBackground(ContextCompat.getDrawable(this, R.drawable.elst_bg_main_location_normal));
                mAddressTextView.setTextColor(ContextCompat.getColor(this, R.color.text_color_666));
                mTimeTextView.setTextColor(ContextCompat.getColor(this, R.color.text_color_999));
            }
            // The user's own position is shown alongside the car, after the car marker is set.
            mMapView.setMyLocation(mCurrMarkerView);
        }
    }

    private void initRefreshLayout() {
        CommonRefreshHeader classicsHeader = new CommonRefreshHeader(getApplicationContext());
        mRefreshView.setRefreshHeader((RefreshHeader) classicsHeader);
        // Load more is off, so only pull-down refresh is used.
        mRefreshView.setEnableLoadMore(false);
        mRefreshView.setOnRefreshListener((OnRefreshListener) refreshLayout -> {
            // Pulls within 2000 ms of the last completed refresh close the header at once. For
            // example, if a refresh finished at 10,000 ms, a pull at 11,500 is dropped and one at
            // 12,100 starts the chain.
            if (System.currentTimeMillis() - lastRefreshTime > 2000) {
                loadDeviceData(0, true);
            } else {
                mRefreshView.finishRefresh();
            }
        });

    }

    /**
     * Broadcasts when the main battery stays online and a known state of charge changes, for
     * example 80 to 79. It also broadcasts when the online state flips either way. Nothing is sent
     * when the battery stays offline, or when either side's level is unknown (-1) while it stays
     * online.
     */
    private void checkBatteryChanged(DBDeviceDetail deviceDetail) {
        boolean isOnline = deviceDetail.getMainBatteryOnline() != null && deviceDetail.getMainBatteryOnline();
        int mainSoc = deviceDetail.getMainBatterySoc() != null ? deviceDetail.getMainBatterySoc() : -1;
        if (isOnline && lastIsMainOnline) {
            if (mainSoc != -1 && lastMainSoc != -1 && mainSoc != lastMainSoc) {
                sendBatteryChangedBroadcast();
            }
        } else if (isOnline || lastIsMainOnline) {
            sendBatteryChangedBroadcast();
        }
    }

    /**
     * Baseline for checkBatteryChanged, written only by updateBatteryViews.
     */
    private boolean lastIsMainOnline;
    private int lastMainSoc;

    //蓝牙未连接与主电池离线提示轮播
    private void updateBatteryFlipper() {
        // Online means CONNECTED or LOCK. Control-only means there is no stored detail or the main
        // battery is not online. Both problems rotate the hints, offline alone shows child 0,
        // control-only alone shows child 1, and neither hides the flipper. The isFlipping check
        // stops the rotation from being restarted on repeat calls.
        boolean isDeviceOffline = MainActivity.this.currBluetoothStatus != STATUS_BLUETOOTH_CONNECTED && MainActivity.this.currBluetoothStatus != STATUS_BLUETOOTH_LOCK;

        DBDeviceDetail deviceDetailTemp = dbManager.getDeviceDetail(getDeviceID());
        boolean isControlOnly = deviceDetailTemp == null || (deviceDetailTemp.getMainBatteryOnline() == null || !deviceDetailTemp.getMainBatteryOnline());

        mFlipperView.setVisibility(View.VISIBLE);

        if (isDeviceOffline && isControlOnly) {
            if (mFlipperView.isFlipping()) {
                return;
            }
            mFlipperView.startFlipping();
        } else if (isDeviceOffline) {
            if (mFlipperView.isFlipping()) {
                mFlipperView.stopFlipping();
            }
            mFlipperView.setDisplayedChild(0);
        } else if (isControlOnly) {
            if (mFlipperView.isFlipping()) {
                mFlipperView.stopFlipping();
            }
            mFlipperView.setDisplayedChild(1);
        } else {
            if (mFlipperView.isFlipping()) {
                mFlipperView.stopFlipping();
            }
            mFlipperView.setVisibility(View.GONE);
        }
    }

    private LinearLayout mAlarmAction;
    private TextView mAlarmContent;

    /**
     * A null or non-positive count hides the banner and gives the bottom block a 40 dp top margin.
     * A positive count shows the count in the banner and moves the block down to 105 dp.
     */
    public void updateAlarmBanner(Long unreadCount) {
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mMainBottomView.getLayoutParams();
        if (unreadCount == null || unreadCount <= 0) {
            param.topMargin = (int) DensityUtils.dpToPx(getResources(), 40);
            mMainBottomView.setLayoutParams(param);

            mAlarmAction.setVisibility(View.GONE);
            mAlarmContent.setText("");
        } else {
            param.topMargin = (int) DensityUtils.dpToPx(getResources(), 105);
            mMainBottomView.setLayoutParams(param);

            mAlarmAction.setVisibility(View.VISIBLE);
            mAlarmContent.setText(getString(R.string.elst_device_main_alarm, unreadCount));
        }

    }

    /**
     * Per-device counter kept in preferences. It goes up by one on every unlock attempt and is
     * reset to 1 when a new private key is fetched.
     */
    private int currentKeyCount;

    /**
     * Lock for the on-demand plugin, in two phases. Action 0 shows progress, queues command 6 and
     * connects, and the response handler then sends the command. Any other action hides progress
     * and shows success or failure according to isStatues.
     */
    private void lockDevice(final int action, boolean isStatues) {
        if (currentDevice.getDeviceID() == null || currentDevice.getMacAddress() == null) {
            return;
        }
        if (action == 0) {
            showCircleProgress(getString(R.string.elst_lock_ing));
            // Removing message 1 stops a disconnect scheduled by an earlier command from cutting
            // the connection this command is about to use.
            handler.removeMessages(1);
            mBleResponseHandler.setPending((byte) 6, CommandBuilder.commandLock(currentDevice.getDeviceID()));
            BluetoothManager.get().connectBle(currentDevice.getMacAddress().toUpperCase(), false, ScooterUtils.getSupportedUuids(getPluginName()),
                    mBleResponseHandler, 247);
        } else {
            hideCircleProgress();
            if (isStatues) {
                showSnack(getString(R.string.elst_lock_success));
            } else {
                showSnack(getString(R.string.elst_lock_fail));
            }
        }
    }

    /**
     * Per-device random ID kept in preferences and included in the key source. It is replaced
     * whenever a new private key is fetched.
     */
    private String uuid;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Message 1 is the delayed disconnect posted 3000 ms after each command result. It
        // disconnects only for the on-demand plugin and ignores the outcome.
        if (msg.what == 1 && "MaiHighElectriScooter".equals(getPluginName())) {
            BluetoothManager.get().disconnect(currentDevice.getMacAddress().toUpperCase(), new BleResponse<Void>() {
                @Override
                public void onResponse(Void aVoid) {

                }

                @Override
                public void onFailed(int code) {

                }
            });
        }
    }

    /**
     * Unlock for the persistent plugin. Action 0 looks for the app key in preferences, then in the
     * stored device detail, then through EscooterKeyService, and caches any key it finds before
     * moving to action 1. Action 1 writes the unlock command. Success needs a notify with cmd 1
     * and code 0 or 9.
     */
    private void prepareUnlockKey(final int action, String source) {
        if (currentDevice.getDeviceID() == null) {
            return;
        }
        if (action == 0) {
            String escooterKey = (String) PreferenceUtils.getPreference(MainActivity.this, "com.mibetro.electricsooter.device.key" + currentDevice.getDeviceID(), "");
            if (TextUtils.isEmpty(escooterKey)) {
                DBDeviceDetail dbDeviceDetail = DbManager.getInstance(MainActivity.this).getDeviceDetail(currentDevice.getDeviceID());
                if (dbDeviceDetail != null && !TextUtils.isEmpty(dbDeviceDetail.getEscooterAppKey())) {
                    PreferenceUtils.putPreference(MainActivity.this, "com.mibetro.electricsooter.device.key" + currentDevice.getDeviceID(), dbDeviceDetail.getEscooterAppKey());
                    prepareUnlockKey(1, dbDeviceDetail.getEscooterAppKey());
                } else {
                    new EscooterKeyService(MainActivity.this, new ResponseListener<DeviceKey>() {
                        @Override
                        public void onResponse(DeviceKey deviceKey) {
                            if (deviceKey != null) {
                                PreferenceUtils.putPreference(MainActivity.this, "com.mibetro.electricsooter.device.key" + currentDevice.getDeviceID(), deviceKey.getKey());
                                prepareUnlockKey(1, deviceKey.getKey());
                            } else {
                                showSnack(getString(R.string.elst_unlock_fail));
                            }
                        }

                        @Override
                        public void onError(int i, String s) {
                            // A network error shows the service's message as given.
                            showSnack(s);
                        }
                    }).requestKey(getDeviceID());
                }
            } else {
                prepareUnlockKey(1, escooterKey);
            }

        } else if (action == 1) {
            channelDevice.onStart();
            channelDevice.sendRequest(0, CommandBuilder.commandUnLock(source), true, new BleNotifyResultParser() {
                @Override
                public void onResult(BleResult result) {
                    if (result.isSuccess()) {
                        BleNotifyResult bNoitfyResult = (BleNotifyResult) result.getData();
                        if (1 == bNoitfyResult.getCmd() && (bNoitfyResult.getCode() == 0 || bNoitfyResult.getCode() == 9)) {
                            showSnack(getString(R.string.elst_unlock_success));
                            return;
                        }
                    }
                    showSnack(getString(R.string.elst_unlock_fail));
                }
            });
        }
    }

    /**
     * Unlock for the on-demand plugin, in three phases. 0 builds and encrypts the key source, 1
     * queues command 1 and connects, and any value above 1 hides progress and reports. Every
     * failure in phase 0 jumps straight to the report with false.
     */
    private void unlockDevice(final int action, String source, boolean isStatues) {
        if (currentDevice.getDeviceID() == null) {
            return;
        }
        if (action > 1) {
            hideCircleProgress();
            if (isStatues) {
                showSnack(getString(R.string.elst_unlock_success));
            } else {
                showSnack(getString(R.string.elst_unlock_fail));
            }
            return;
        }
        if (action == 0) {
            showCircleProgress(getString(R.string.elst_unlock_ing));
            String deviceKey = (String) PreferenceUtils.getPreference(MainActivity.this, "com.mibetro.electricsooter.device.private.key" + currentDevice.getDeviceID(), "");
            uuid = (String) PreferenceUtils.getPreference(MainActivity.this, "com.mibetro.electricsooter.device.key.uuid" + currentDevice.getDeviceID(), "");
            // Each value is read per device, with defaults of empty strings and a count of 0.
            currentKeyCount = (Integer) PreferenceUtils.getPreference(MainActivity.this, "com.mibetro.electricsooter.device.key.count" + currentDevice.getDeviceID(), 0);

            if (TextUtils.isEmpty(uuid)) {
                uuid = UUID.randomUUID().toString();
                PreferenceUtils.putPreference(MainActivity.this, "com.mibetro.electricsooter.device.key.uuid" + currentDevice.getDeviceID(), uuid);
            }

            // Both branches add one, so 0 becomes 1 and 5 becomes 6. The count is saved before the
            // key is known, so attempts that later fail still advance it.
            if (0 == currentKeyCount) {
                currentKeyCount = 1;
            } else {
                currentKeyCount += 1;
            }
            PreferenceUtils.putPreference(MainActivity.this, "com.mibetro.electricsooter.device.key.count" + currentDevice.getDeviceID(), currentKeyCount);

            // With no stored private key, one is fetched. A new key starts a new uuid and a count
            // of 1 in place of the values just read.
            if (TextUtils.isEmpty(deviceKey)) {
                new DeviceKeyService(this, new ResponseListener<DeviceKey>() {
                    @Override
                    public void onResponse(DeviceKey deviceKey) {

                        if (deviceKey != null) {
                            uuid = UUID.randomUUID().toString();
                            currentKeyCount = 1;
                            PreferenceUtils.putPreference(MainActivity.this, "com.mibetro.electricsooter.device.private.key" + currentDevice.getDeviceID(), deviceKey.getKey());
                            PreferenceUtils.putPreference(MainActivity.this, "com.mibetro.electricsooter.device.key.uuid" + currentDevice.getDeviceID(), uuid);
                            PreferenceUtils.putPreference(MainActivity.this, "com.mibetro.electricsooter.device.key.count" + currentDevice.getDeviceID(), currentKeyCount);

                            final String keySource = buildKeySource(currentDevice, uuid, currentKeyCount);
                            AppLog.logDebug(TAG, " first source : " + keySource);
                            // The helper gets the key source, the key text and the number 61 as
                            // given. An empty result counts as failure.
                            String encryptedString = RsaUtils.encryptNoPaddingPrivate(keySource, deviceKey.getKey(), 61);
                            if (TextUtils.isEmpty(encryptedString)) {
                                unlockDevice(2, null, false);
                            } else {
                                unlockDevice(1, encryptedString, false);
                            }
                        } else {
                            unlockDevice(2, null, false);
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        unlockDevice(2, null, false);
                    }
                }).requestPrivateKey(getDeviceID());

            } else {
                final String keySource = buildKeySource(currentDevice, uuid, currentKeyCount);
                AppLog.logDebug(TAG, "local source : " + keySource);
                String encryptedString = RsaUtils.encryptNoPaddingPrivate(keySource, deviceKey, 61);
                if (TextUtils.isEmpty(encryptedString)) {
                    unlockDevice(2, null, false);
                } else {
                    unlockDevice(1, encryptedString, false);
                }
            }

        } else if (action == 1) {
            handler.removeMessages(1);
            mBleResponseHandler.setPending((byte) 1, CommandBuilder.commandUnLock(source));
            BluetoothManager.get().connectBle(currentDevice.getMacAddress().toUpperCase(), false, ScooterUtils.getSupportedUuids(getPluginName()),
                    mBleResponseHandler, 247);
        }
    }

    /**
     * Builds comma-separated fields in a fixed order: "2", the MAC without colons in lower case,
     * the last 18 characters of the device ID, the user ID, the current time in milliseconds, an
     * empty field, the uuid and the count. For example, a count of 3 ends the string with ",3".
     * The device ID needs at least 18 characters.
     */
    private String buildKeySource(DBDevice device, String uuid, int count){
        StringBuilder sb = new StringBuilder();
        sb.append("2");
        sb.append(",");
        //蓝牙地址,去除":"统一小写
        String macAddress = device.getMacAddress().replace(":", "").toLowerCase();
        sb.append(macAddress);
        sb.append(",");
        String deviceID = device.getDeviceID();
        sb.append(deviceID.substring(deviceID.length() - 18));
        sb.append(",");
        Long userID = BaseApplication.from(this).getCurrentUser().userID;
        sb.append(userID);
        sb.append(",");
        // The timestamp changes on every call, so two attempts with the same count still give
        // different strings.
        long timeStamp = System.currentTimeMillis();
        sb.append(timeStamp);
        sb.append(",");
        sb.append(",");
        sb.append(uuid);
        sb.append(",");
        sb.append(count);
        return sb.toString();
    }

    /**
     * Same two-phase shape as lockDevice. Action 0 queues command 47 and connects. Any other
     * action shows a plain "success" or "fail" snackbar. Within this class, action 0 is reached
     * only from the five-click gesture.
     */
    public void sendSettingCommand(final int action, boolean status) {
        if (currentDevice.getDeviceID() == null || currentDevice.getMacAddress() == null) {
            return;
        }
        if (action == 0) {
            // Cancels any pending delayed disconnect, so the new connection is not cut short.
            handler.removeMessages(1);
            mBleResponseHandler.setPending((byte) 47, CommandBuilder.commandResetDeviceMcu(currentDevice.getDeviceID()));
            BluetoothManager.get().connectBle(currentDevice.getMacAddress().toUpperCase(), false, ScooterUtils.getSupportedUuids(getPluginName()),
                    mBleResponseHandler, 247);
        } else {
            if (status) {
                showSnack("success");
            } else {
                showSnack("fail");
            }
        }
    }

    /**
     * Called by the response handler once the on-demand connection is up. Command 47 gets 15000 ms
     * to answer and every other command gets 8000 ms. Success needs a notify whose cmd equals the
     * sent one and whose code is 0 or 9, and the outcome goes to the final phase of lock (6),
     * unlock (1) or the setting command (any other).
     */
    private void sendBleCommand(byte cmd, byte[] requestValue) {
        channelDevice.onStart();

        int timeout = 47 == cmd ? 15000 : 8000;
        channelDevice.sendRequest(0, requestValue, true, new BleNotifyResultParser() {
            @Override
            public void onResult(BleResult result) {
                //3秒后断开蓝牙
                handler.sendEmptyMessageDelayed(1, 3000);

                if (result.isSuccess()) {
                    BleNotifyResult bNoitfyResult = (BleNotifyResult) result.getData();
                    if (cmd == bNoitfyResult.getCmd() && (bNoitfyResult.getCode() == 0 || bNoitfyResult.getCode() == 9)) {
                        if (6 == cmd) {
                            lockDevice(1, true);
                        } else if (1 == cmd) {
                            unlockDevice(2, null, true);
                        } else {
                            sendSettingCommand(1, true);
                        }
                    } else {
                        if (6 == cmd) {
                            lockDevice(1, false);
                        } else if (1 == cmd) {
                            unlockDevice(2, null, false);
                        } else {
                            sendSettingCommand(1, false);
                        }
                    }
                } else {
                    if (6 == cmd) {
                        lockDevice(1, false);
                    } else if (1 == cmd) {
                        unlockDevice(2, null, false);
                    } else {
                        sendSettingCommand(1, false);
                    }
                }
            }
        }, timeout);
    }

    /**
     * Same routing as in sendBleCommand, always reporting failure, for when the connection itself
     * fails.
     */
    private void handleBleFailure(byte cmd) {
        if (6 == cmd) {
            lockDevice(1, false);
        } else if (1 == cmd) {
            unlockDevice(2, null, false);
        } else {
            sendSettingCommand(1, false);
        }
    }


    View.OnClickListener ctrl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 3秒内连续点击5次触发
            System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
            mHits[mHits.length - 1] = SystemClock.uptimeMillis();
            // Fires when the oldest of the five times is no more than 3000 ms old. For example,
            // clicks at t, t+500, t+1000, t+1500 and t+2000 leave mHits[0] = t, which is at or
            // above t+2000-3000, so the fifth click fires. Only the on-demand plugin sends the
            // command, but the history is cleared for every plugin.
            if (mHits[0] >= (SystemClock.uptimeMillis() - 3000)) {
                if ("MaiHighElectriScooter".equals(getPluginName())) {
                    sendSettingCommand(0, false);
                }
                for (int i = 0; i < mHits.length; i++) {
                    mHits[i] = 0;
                }
            }
        }
    };

}
