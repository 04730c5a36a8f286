/*
 * Drives the device-management screen, which shows one of three header states and enables or
 * disables the video, photo and upgrade entries to match. The state depends on whether any device
 * is saved in DataCache and whether the phone is on the device wifi, and updateView stores the
 * wifi result in mConnected. While the fragment is resumed, two receivers run. One hears wifi
 * state changes and, after a short delay, reruns updateView when the device-wifi status no longer
 * matches mConnected. The other hears a local upgrade broadcast and shows or hides the
 * notification badge. createView must run first, because the receivers use the views and the
 * upgrade manager it sets up.
 */
package com.mibetro.midrive.app.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.service.DataCache;
import com.mibetro.midrive.app.service.UpgradeManager;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.app.ui.activity.CardeviceUpgradeActivity;
import com.mibetro.midrive.app.device.QRCodeActivity;
import com.mibetro.midrive.app.browser.WebViewActivity;
import com.mibetro.midrive.app.ui.activity.manager.PhotoBrowserActivity;
import com.mibetro.midrive.app.ui.activity.manager.VideoBrowserActivity;
import com.mibetro.midrive.app.utils.Utils;
import com.mibetro.midrive.base.util.NetworkUtils;
import com.mibetro.midrive.base.util.AppLog;

public class FragmentManagement extends BaseFragment implements View.OnClickListener {
    private static final String TAG = FragmentManagement.class.getSimpleName();

    /**
     * Wifi receiver; it is null while not listening, and the null check in startListenerWifiState
     * stops it being registered twice.
     */
    private BroadcastReceiver mBroadcastReceiver;

    private ImageView mDeviceIcon;
    private ImageView mPhoneIcon;
    private ImageView mLinkIcon;
    private TextView mConnect;
    private ImageView mDeviceAdd;

    private TextView mHeaderInfo;
    private View mVideoManagement;
    private View mPhotoManagement;
    private View mCardeviceUpgrade;
    private ImageView mNotifactionIcon;
    /**
     * Set in createView before initView runs, because initView and mReceiver both read the upgrade
     * flag through it.
     */
    private UpgradeManager mUpgradeManager;
    /**
     * 当前是否已经接入DVR wifi
     */
    private boolean mConnected;

    /**
     * Assigned in onResume; onPause depends on that having happened to unregister mReceiver.
     */
    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // It rereads the flag for key 1 instead of reading intent extras, so the badge always
            // mirrors the manager's stored state.
            if ("com.mibetro.midrive.app.have.upgrade".equals(action)) {
                // 有更新通知
                mNotifactionIcon.setVisibility(mUpgradeManager.hasCardeviceUpgradeNoti(1) ? View.VISIBLE : View.GONE);
            }
        }
    };

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mUpgradeManager = UpgradeManager.getInstance(getContext());
        // With attachToRoot true, inflate returns the container rather than the new layout, so the
        // findViewById lookups in initView search inside the container.
        View view = inflater.inflate(R.layout.fragment_management, container, true);
        initView(view);
        updateView();
    }

    @Override
    public void onResume() {
        super.onResume();
        NetworkUtils.unbindProcessNetwork(getContext());
        // It runs on every resume and is paired with stopListenerWifiState in onPause, so wifi
        // changes are only handled while the screen is in front.
        startListenerWifiState();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mibetro.midrive.app.have.upgrade");
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        // Registered here and removed in onPause, so badge updates arrive only while the fragment
        // is resumed.
        mLocalBroadcastManager.registerReceiver(mReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopListenerWifiState();
        mLocalBroadcastManager.unregisterReceiver(mReceiver);
    }

    public void initView(View parent) {
        mPhoneIcon = parent.findViewById(R.id.phone_icon);
        mLinkIcon = parent.findViewById(R.id.link_icon);
        mDeviceIcon = parent.findViewById(R.id.device_icon);
        mDeviceAdd = parent.findViewById(R.id.device_add);
        mConnect = parent.findViewById(R.id.connect);
        mHeaderInfo = parent.findViewById(R.id.header_info);
        mVideoManagement = parent.findViewById(R.id.video_management);
        mPhotoManagement = parent.findViewById(R.id.photo_management);
        mCardeviceUpgrade = parent.findViewById(R.id.cardevice_upgrade);
        mNotifactionIcon = parent.findViewById(R.id.notifaction_icon);
        // Sets the badge's starting state with the same check the upgrade receiver uses, so it is
        // right even if no broadcast arrives.
        mNotifactionIcon.setVisibility(mUpgradeManager.hasCardeviceUpgradeNoti(1) ? View.VISIBLE : View.GONE);

        mDeviceAdd.setOnClickListener(this);
        mConnect.setOnClickListener(this);
        mVideoManagement.setOnClickListener(this);
        mPhotoManagement.setOnClickListener(this);
        mCardeviceUpgrade.setOnClickListener(this);
    }

    public void updateView() {
        // The fragment can be detached when the delayed wifi check fires, and getResources below
        // would then fail, so it returns early.
        if (getActivity() == null) {
            return;
        }
        mConnected = Utils.isCardvrWifi(getContext());

        // 没有导入DVR设备时
        if (DataCache.getInstance(getContext()).getDeviceList().size() <= 0){
            mPhoneIcon.setVisibility(View.GONE);
            mLinkIcon.setVisibility(View.GONE);
            mDeviceIcon.setVisibility(View.GONE);
            mDeviceAdd.setVisibility(View.VISIBLE);
            mConnect.setVisibility(View.GONE);

            mVideoManagement.setEnabled(false);
            mPhotoManagement.setEnabled(false);
            mCardeviceUpgrade.setEnabled(false);

            mHeaderInfo.setTextColor(getResources().getColor(R.color.white));
            mHeaderInfo.setText(R.string.manage_add_device);
        } else if (!mConnected){
            // 没有连接DVR wifi
            mPhoneIcon.setVisibility(View.GONE);
            mLinkIcon.setVisibility(View.GONE);
            mDeviceIcon.setVisibility(View.GONE);
            mDeviceAdd.setVisibility(View.GONE);
            mConnect.setVisibility(View.VISIBLE);

            mVideoManagement.setEnabled(false);
            mPhotoManagement.setEnabled(false);
            // Upgrade stays enabled while disconnected, unlike video and photo browsing; it is
            // disabled only when no device exists.
            mCardeviceUpgrade.setEnabled(true);

            mHeaderInfo.setTextColor(getResources().getColor(R.color.white_60));
            mHeaderInfo.setText(R.string.manage_goto_connect_info);
        } else {
            mPhoneIcon.setVisibility(View.VISIBLE);
            mLinkIcon.setVisibility(View.VISIBLE);
            mDeviceIcon.setVisibility(View.VISIBLE);
            mDeviceAdd.setVisibility(View.GONE);
            mConnect.setVisibility(View.GONE);

            mVideoManagement.setEnabled(true);
            mPhotoManagement.setEnabled(true);
            mCardeviceUpgrade.setEnabled(true);

            mHeaderInfo.setTextColor(getResources().getColor(R.color.white));
            mHeaderInfo.setText(R.string.manage_linked);
        }
    }

    @Override
    public void onClick(View v) {
        Intent it = new Intent();
        // Clicks on views without a case here do nothing; only the five views wired in initView
        // reach this method.
        switch (v.getId()) {
            case R.id.device_add:
                it.setClass(getActivity(), QRCodeActivity.class);
                // Started through the host activity with request code 1, so the result goes to
                // that activity's onActivityResult, not to this fragment.
                getActivity().startActivityForResult(it, 1);
                break;
            case R.id.connect:
                // The blank intent is replaced because this case needs a constructor with extras
                // for the help page URL and its title.
                it = new Intent(getActivity(), WebViewActivity.class);
                it.putExtra("url", Constants.H5_WIFI_HELPER);
                it.putExtra("page_initial_title", getString(R.string.h5_wifi_help_title));
                startActivity(it);
                break;
            case R.id.video_management:
                it.setClass(getActivity(), VideoBrowserActivity.class);
                startActivity(it);
                break;
            case R.id.photo_management:
                it.setClass(getActivity(), PhotoBrowserActivity.class);
                startActivity(it);
                break;
            case R.id.cardevice_upgrade:
                // 取消设备的更新通知
                mUpgradeManager.removeCardeviceUpgradeNoti(1);
                it.setClass(getActivity(), CardeviceUpgradeActivity.class);
                startActivity(it);
                break;
        }
    }

    public void startListenerWifiState() {
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                        AppLog.logDebug(TAG, networkInfo.getState() + " " + networkInfo.getDetailedState() + " " + networkInfo.getReason() + " " + (wifiInfo != null ? wifiInfo.getSSID() : ""));
                        // Debounce: each broadcast cancels the pending check and schedules a new
                        // one, so a burst of state changes, such as connecting then connected 200
                        // ms apart, leads to one check 600 ms after the last event.
                        mSafeHandler.removeCallbacks(mCheckConnectedWifiRunnabe);
                        mSafeHandler.postDelayed(mCheckConnectedWifiRunnabe, 600);
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            // Registered on the activity, so stopListenerWifiState must unregister it through
            // getActivity() as well.
            getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
        }
    }

    /**
     * 检测当前连接的手机网络。
     * 如果是否连接DVR设备wifi的状态发生变化，刷新页面
     */
    private Runnable mCheckConnectedWifiRunnabe = new Runnable() {

        @Override
        public void run() {
            // 当前页面是否可见
            if (getContext() == null) return;
            // Works as an exclusive-or of the live status and mConnected. For example, mConnected
            // true and now off the device wifi triggers a refresh, while two equal values skip the
            // redraw.
            if ((!Utils.isCardvrWifi(getContext()) && mConnected) || (Utils.isCardvrWifi(getContext()) && !mConnected)) {
                updateView();
            }
        }
    };

    public void stopListenerWifiState() {
        try {
            // Any exception is swallowed, which covers a receiver that is null or was never
            // registered. On success the field is cleared so the next resume registers again.
            getActivity().unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        } catch (Exception e) {

        }
    }
}
