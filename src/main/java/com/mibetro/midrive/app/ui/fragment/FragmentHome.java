/*
 * Runs the home screen for the signed-in user's current device. It shows the vehicle name and
 * logo, four action buttons, a summary of the last trip, and a pull-to-refresh header that
 * stretches as the user drags. Data is shown from the DataCache singleton first (loadLocalData).
 * An automatic refresh then calls refreshDevcieList, and a non-empty list leads to
 * refreshDeviceDetail and refreshTrip for the cached current device. Their results go to showData
 * and showTrip. Views must be inflated before any of this runs, which mCreatedView guards, and
 * mLastUpdateTime makes repeated pulls within three seconds end at once.
 */
package com.mibetro.midrive.app.ui.fragment;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.core.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.interactor.accountapi.ApiGetBindDeviceDetail;
import com.mibetro.midrive.app.interactor.accountapi.ApiGetBindDeviceList;
import com.mibetro.midrive.app.interactor.accountapi.ApiGetLastTripForHomepage;
import com.mibetro.midrive.app.model.DBDevice;
import com.mibetro.midrive.app.model.DBDeviceDetail;
import com.mibetro.smartmirror.model.DBLastMonthDataUsage;
import com.mibetro.smartmirror.model.DBLastTrip;
import com.mibetro.midrive.app.model.DBVehicle;
import com.mibetro.midrive.app.model.DeviceWholeDetail;
import com.mibetro.midrive.app.service.DataCache;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.device.QRCodeActivity;
import com.mibetro.midrive.app.browser.WebViewActivity;
import com.mibetro.midrive.app.ui.activity.map.CarLocationActivity;
import com.mibetro.midrive.app.ui.activity.map.SetNavigationActivity;
import com.mibetro.midrive.app.ui.view.HomeMenuDialog;
import com.mibetro.midrive.app.ui.view.NumberView;
import com.mibetro.midrive.app.ui.view.PtrHomeHeader;
import com.mibetro.midrive.app.wxapi.WXEntryActivity;
import com.mibetro.midrive.base.service.IImageLoader;
import com.mibetro.midrive.base.service.ServiceManager;
import com.mibetro.midrive.base.ui.widget.RoundProgressBar;
import com.mibetro.midrive.base.util.NetworkUtils;
import com.mibetro.midrive.base.util.StatusBarUtils;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class FragmentHome extends Fragment implements View.OnClickListener {
    /**
     * Set in onCreate from the host activity; used for the status bar height and for showing snack
     * messages on network errors.
     */
    private MainActivity mMainActivity;
    private PtrClassicFrameLayout mPtrFrame;
    private PtrHomeHeader mPtrHomeHeader;
    /**
     * Becomes true only after initView has found every view, so startRefresh can tell whether the
     * view fields are ready.
     */
    private boolean mCreatedView;
    private NestedScrollView mScrollView;

    private View mTitle;
    /**
     * Header block whose height and padding the pull handler changes while the refresh header is
     * dragged.
     */
    private View HomePageHeader;

    private ImageView mExpand;
    private TextView mVehicleName;
    private ImageView mBrandLog;


    private View mBtnNavi;
    private View mBtnWeixin;
    private View mBtnCarPosition;
    private View mBtnTrafficQuery;

    private View mDeviceEmptyContainer;
    private View mDeviceEmptyAddDevice;

    private View mTripContainer;
    private View mTripContainerScore;
    private NumberView mTripDistance;
    private NumberView mTripDuration;
    private NumberView mTripScore;
    private RoundProgressBar mTripScoreProgressBar;

    private TextView mDeviceRunning;


    /**
     * Resting header height in pixels; onUIReset restores it, and each pull adds the current pull
     * offset to it.
     */
    private int mHomePageHeaderHeight;

    /**
     * Time of the last successful device-list response; it starts at 0, so the first refresh
     * always passes the three-second throttle.
     */
    private long mLastUpdateTime;


    private IImageLoader mImageLoader;

    /**
     * Read once in onCreate and sent with every device-list query.
     */
    private String mUserToken;
    /**
     * Id of the last trip shown from a valid trip, sent to the trip page on click; null until such
     * a trip has been shown.
     */
    private String mTripId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be MainActivity, or it throws ClassCastException.
        mMainActivity = (MainActivity) getActivity();
        mImageLoader = ServiceManager.getImageService(getActivity());
        mUserToken = LoginManager.getInstance().getUserToken().getToken();

    }

    @Nullable
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // initView must run before initData, because loadLocalData and startRefresh write to the
        // view fields.
        initView(view);
        // Set before initData so the mCreatedView check in startRefresh passes during this first
        // load.
        mCreatedView = true;
        initData();
        return view;
    }

    private void initView(View view) {
        //top
        mHomePageHeaderHeight = getResources().getDimensionPixelSize(R.dimen.home_page_header_height);
        HomePageHeader = view.findViewById(R.id.home_page_header);
        mScrollView = (NestedScrollView) view.findViewById(R.id.nested_scrollview);
        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_web_view_frame);

        mPtrHomeHeader = new PtrHomeHeader(getActivity());
        mPtrHomeHeader.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setHeaderView(mPtrHomeHeader);
        mPtrFrame.addPtrUIHandler(mPtrHomeHeader);
        // Second UI handler, next to the header's own, that makes the page header follow the pull
        // distance.
        mPtrFrame.addPtrUIHandler(new PtrUIHandler() {

            @Override
            public void onUIReset(PtrFrameLayout frame) {
                // When the pull ends, the header goes back to its resting height, with status bar
                // padding on top only.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) HomePageHeader.getLayoutParams();
                lp.height = mHomePageHeaderHeight;
                HomePageHeader.setPadding(0, StatusBarUtils.getStatusBarHeight(mMainActivity), 0, 0);
                HomePageHeader.setLayoutParams(lp);
                HomePageHeader.postInvalidate();
            }

            @Override
            public void onUIRefreshPrepare(PtrFrameLayout frame) {

            }

            @Override
            public void onUIRefreshBegin(PtrFrameLayout frame) {
            }

            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {
            }

            @Override
            public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
                // Height of the refresh header; it caps the bottom padding below.
                final int pullHeaderHeight = ptrIndicator.getHeaderHeight();

                int currentPosY = ptrIndicator.getCurrentPosY();
                // Offsets below zero are clamped so the header never shrinks under its resting
                // height.
                if (currentPosY < 0) {
                    currentPosY = 0;
                }


                //head
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) HomePageHeader.getLayoutParams();
                // Example: resting height 200 and pull 80 give height 280 and bottom padding 80; a
                // pull of 150 with a 100 header gives height 350 and padding capped at 100.
                lp.height = mHomePageHeaderHeight + currentPosY;
                HomePageHeader.setPadding(0, StatusBarUtils.getStatusBarHeight(mMainActivity), 0, (currentPosY > pullHeaderHeight) ? pullHeaderHeight : currentPosY);
                HomePageHeader.setLayoutParams(lp);
                HomePageHeader.postInvalidate();
            }
        });
        mPtrFrame.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Checks mScrollView rather than the content argument, so a pull starts a refresh
                // only when the scroll view is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mScrollView, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // Every refresh, automatic or by hand, goes through the device list first.
                refreshDevcieList();
            }
        });


        // Resistance 1.7 slows the drag, a refresh needs a pull of 1.2 times the header height,
        // pull-to-refresh false makes release start the refresh, and the header stays visible
        // while refreshing.
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(600);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);

        // Initial top padding keeps the header content below the status bar.
        HomePageHeader.setPadding(0, StatusBarUtils.getStatusBarHeight(mMainActivity), 0, 0);
        mTitle = view.findViewById(R.id.title);
        mBrandLog = (ImageView) view.findViewById(R.id.brand_log);
        mVehicleName = (TextView) view.findViewById(R.id.vehicle_name);
        mExpand = (ImageView) view.findViewById(R.id.expand);

        mBtnNavi = view.findViewById(R.id.btn_navi);
        mBtnWeixin = view.findViewById(R.id.btn_weixin);
        mBtnCarPosition = view.findViewById(R.id.btn_car_position);
        mBtnTrafficQuery = view.findViewById(R.id.traffic_query_btn);

        mDeviceEmptyContainer = view.findViewById(R.id.device_empty_container);
        mDeviceEmptyAddDevice = view.findViewById(R.id.device_empty_add_device);

        mTripContainer = view.findViewById(R.id.trip_container);
        mTripContainerScore = mTripContainer.findViewById(R.id.trip_score_container);
        mTripDistance = (NumberView) view.findViewById(R.id.trip_distance);
        mTripDuration = (NumberView) view.findViewById(R.id.trip_duration);
        mTripScoreProgressBar = (RoundProgressBar) view.findViewById(R.id.trip_score_progress_bar);
        mTripScore = (NumberView) view.findViewById(R.id.trip_score);
        mDeviceRunning = (TextView) view.findViewById(R.id.device_running_tx);


        // Placeholder trip values, the same as the no-trip branch of showTrip.
        mTripDistance.setEmpty(false);
        mTripDuration.setEmpty(false);
        mTripScoreProgressBar.setProgress(90);
        mTripScore.setEmpty(true);

        // Buttons stay disabled until showData enables them and attaches their listeners.
        mBtnNavi.setEnabled(false);
        mBtnWeixin.setEnabled(false);
        mBtnCarPosition.setEnabled(false);
        mBtnTrafficQuery.setEnabled(false);
        // The listener is attached now, but the container stays disabled until showTrip gets a
        // valid trip.
        mTripContainer.setEnabled(false);

        mTripContainer.setOnClickListener(this);
    }

    /**
     * Each call looks up the cache singleton through the application context.
     */
    public DataCache getDataCache() {
        return DataCache.getInstance(MiDrive.getAppContext());
    }

    private void initData() {
        loadLocalData();
        startRefresh();
    }


    @Override
    public void onClick(View v) {
        // Two separate chains follow; the ids in the first never match those in the second, so at
        // most one branch runs per click.
        int id = v.getId();
        if (id == R.id.title) {
            // Index i of items and iconUrls lines up with list, so the chosen index maps straight
            // back to a device.
            final List<DBDevice> list = getDataCache().getDeviceList();
            CharSequence[] items = new CharSequence[list.size()];
            String[] iconUrls = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                DBDevice device = list.get(i);
                DBVehicle vehicle = getDataCache().getVehicle(device.getDeviceId());
                // Name order: cached vehicle name, then the device's own vehicle field, then a
                // title derived from the id.
                if (vehicle != null && !TextUtils.isEmpty(vehicle.getVehicle())) {
                    items[i] = vehicle.getVehicle();
                } else {
                    items[i] = getDeviceTitle(device);
                }

                if (vehicle != null && !TextUtils.isEmpty(vehicle.getLogoUrl())) {
                    iconUrls[i] = vehicle.getLogoUrl();
                } else {
                    // An empty string marks a device with no logo.
                    iconUrls[i] = "";
                }


            }

            HomeMenuDialog menuDialog = new HomeMenuDialog(getContext());
            menuDialog.setItems(items, iconUrls, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DBDevice dbDevice = list.get(which);
                    // Acts only when a different device is picked: the cache switches, cached data
                    // redraws, then detail and trip are fetched for the new device.
                    // getCurrentDevice must not be null here.
                    if (!dbDevice.getDeviceId().equals(getDataCache().getCurrentDevice().getDeviceId())) {
                        getDataCache().setCurrentDevice(dbDevice);
                        loadLocalData();
                        refreshDeviceDetail(dbDevice.getDeviceId());
                        refreshTrip(dbDevice.getDeviceId());
                    }
                }
            });
            menuDialog.show();

        } else if (id == R.id.btn_navi) {
            Intent it = new Intent(getActivity(), SetNavigationActivity.class);
            startActivity(it);
        }

        if (id == R.id.btn_weixin) {
            Intent it = new Intent(getActivity(), WXEntryActivity.class);
            it.putExtra("type", 1);
            startActivity(it);

        } else if (id == R.id.btn_car_position) {
            final DBDevice device = getDataCache().getCurrentDevice();
            Intent it = new Intent(getActivity(), CarLocationActivity.class);
            it.putExtra("deviceId", device.getDeviceId());
            startActivity(it);
        } else if (id == R.id.traffic_query_btn) {
            Intent it = new Intent(getActivity(), WebViewActivity.class);
            it.putExtra("deviceId", getDataCache().getCurrentDevice().getDeviceId());
            it.putExtra("url", Constants.H5_TRAFFIC_QUERY);
            it.putExtra("url_type", 1);
            it.putExtra("page_initial_title", getString(R.string.h5_qr_traffic_scan_title));
            startActivity(it);
        } else if (id == R.id.device_empty_add_device) {
            Intent intent = new Intent(getActivity(), QRCodeActivity.class);
            // Started from the activity, so the result with request code 1 goes to the activity,
            // not this fragment.
            getActivity().startActivityForResult(intent, 1);
        } else if (id == R.id.trip_container) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            // The extra is keyed "tirpId" as spelled here; mTripId may still be null if no trip
            // has loaded.
            intent.putExtra("tirpId", mTripId);
            intent.putExtra("deviceId", getDataCache().getCurrentDevice().getDeviceId());
            intent.putExtra("url", Constants.H5_TRIP_COUNT);
            intent.putExtra("page_initial_title", getString(R.string.h5_device_trip_title));
            startActivity(intent);
        }
    }

    private String getDeviceTitle(DBDevice device) {
        // Uses the device's vehicle field if it is non-empty, otherwise the id-based title.
        return !TextUtils.isEmpty(device.getVehicle()) ? device.getVehicle() : getDeviceTitle(device.getDeviceId());
    }

    private String getDeviceTitle(String deviceID) {
        // Ids longer than four characters keep only their last four behind a fixed prefix, so
        // "ABCDEFGH" becomes the prefix plus "EFGH"; shorter ids come back unchanged.
        if (deviceID.length() > 4) {
            deviceID = deviceID.substring(deviceID.length() - 4);
            deviceID = "70mai-" + deviceID;
        }

        return deviceID;

    }

    /**
     * Redraws from cache only, with no network call; for a cached trip it leaves the running
     * banner alone.
     */
    private void loadLocalData() {
        DBDevice device = getDataCache().getCurrentDevice();
        if (device != null) {
            DBDeviceDetail deviceDetail = getDataCache().getDeviceDetail(device.getDeviceId());
            if (deviceDetail != null) {
                DBVehicle vehicle = getDataCache().getVehicle(device.getDeviceId());
                DBLastMonthDataUsage lastMonthDataUsage = getDataCache().getLastMonthDataUsage(device.getDeviceId());
                // With no cached detail, only the default logo and the id-based title are shown,
                // and the buttons stay as they were.
                showData(deviceDetail, vehicle, lastMonthDataUsage, true);
            } else {
                mBrandLog.setImageResource(R.mipmap.ic_car_log_default);
                mVehicleName.setText(getDeviceTitle(device));
            }
            // The cached trip is shown whether or not a detail was cached.
            DBLastTrip lastTrip = getDataCache().getLastTrip(device.getDeviceId());
            showTrip(lastTrip, true);
            mTitle.setOnClickListener(this);
        } else {
            // No current device: show the add-device prompt, hide the title and disable every
            // action.
            mTripContainer.setVisibility(View.GONE);
            mDeviceEmptyContainer.setVisibility(View.VISIBLE);
            mDeviceEmptyAddDevice.setOnClickListener(this);
            mTitle.setVisibility(View.INVISIBLE);

            mBtnNavi.setEnabled(false);
            mBtnWeixin.setEnabled(false);
            mBtnCarPosition.setEnabled(false);
            mBtnTrafficQuery.setEnabled(false);
        }
    }

    public void startRefresh() {
        // Skips when the fragment is detached or its views are not yet inflated.
        if (getActivity() != null && mCreatedView) {
            loadLocalData();
            if (mPtrFrame != null) {
                // autoRefresh is posted 50 ms later rather than called now; it ends in
                // onRefreshBegin and refreshDevcieList.
                mPtrFrame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPtrFrame.autoRefresh();
                    }
                }, 50);
            }
        }
    }

    private void refreshDevcieList() {
        // Throttle: with mLastUpdateTime 5000 and now 7500, the gap is 2500, which is ≤ 3000, so
        // the refresh ends without a request.
        if (System.currentTimeMillis() - mLastUpdateTime <= 3 * 1000) {
            mPtrFrame.refreshComplete();
            return;
        }
        new ApiGetBindDeviceList(getActivity(), new ResponseHandler<List<DBDevice>>() {
            @Override
            public void onResponse(List<DBDevice> response) {
                // Recorded only on success, so after an error the next pull is not throttled.
                mLastUpdateTime = System.currentTimeMillis();
                if (response != null && response.size() > 0) {
                    mTripContainer.setVisibility(View.VISIBLE);
                    mDeviceEmptyContainer.setVisibility(View.GONE);
                    mTitle.setVisibility(View.VISIBLE);
                    mTitle.setOnClickListener(FragmentHome.this);
                    // Uses the cached current device, not an entry of response, and assumes it is
                    // not null here.
                    DBDevice device = getDataCache().getCurrentDevice();

                    // The detail response ends the pull animation; the trip request runs alongside
                    // it and does not end it.
                    refreshDeviceDetail(device.getDeviceId());
                    refreshTrip(device.getDeviceId());
                } else {
                    // An empty list counts as success for the header, then the empty state is
                    // shown.
                    mPtrHomeHeader.refreshComplete(true);
                    mTripContainer.setVisibility(View.GONE);
                    mDeviceEmptyContainer.setVisibility(View.VISIBLE);
                    mDeviceEmptyAddDevice.setOnClickListener(FragmentHome.this);
                    mTitle.setVisibility(View.INVISIBLE);

                    mBtnNavi.setEnabled(false);
                    mBtnWeixin.setEnabled(false);
                    mBtnCarPosition.setEnabled(false);
                    mBtnTrafficQuery.setEnabled(false);
                    mPtrFrame.refreshComplete();
                }
            }

            @Override
            public void onErrorResponse(int error, String msg) {
                // Marks the header as failed; a snack appears only when no network is available,
                // otherwise the error is silent.
                mPtrHomeHeader.refreshComplete(false);
                if (!NetworkUtils.isNetworkAvailable()) {
                    ((MainActivity) getActivity()).showSnack(msg);
                }
                mPtrFrame.refreshComplete();
            }
        }).query(mUserToken);
    }

    private void refreshDeviceDetail(String deviceId) {
        new ApiGetBindDeviceDetail(getActivity(), new ResponseHandler<DeviceWholeDetail>() {
            @Override
            public void onResponse(DeviceWholeDetail response) {
                // Network detail redraws with isLocal false and ends the pull on success as on
                // error.
                mPtrHomeHeader.refreshComplete(true);
                showData(response.getDbDeviceDetail(), response.getDbVehicle(), response.getDbLastMonthDataUsage(), false);
                mPtrFrame.refreshComplete();
            }

            @Override
            public void onErrorResponse(int error, String msg) {
                mPtrHomeHeader.refreshComplete(false);
                if (!NetworkUtils.isNetworkAvailable()) {
                    ((MainActivity) getActivity()).showSnack(msg);
                }
                mPtrFrame.refreshComplete();
            }
        }).query(deviceId);
    }

    private void refreshTrip(final String deviceId) {
        new ApiGetLastTripForHomepage(getActivity(), new ResponseHandler<DBLastTrip>() {
            @Override
            public void onResponse(DBLastTrip response) {
                // Network trip results pass local=false, so setCarStatus also runs.
                showTrip(response, false);
            }

            @Override
            public void onErrorResponse(int error, String msg) {
                // An error is shown like a missing trip: placeholders, and the running banner
                // hidden if shown.
                showTrip(null, false);
            }
        }).query(deviceId);
    }

    private void showTrip(DBLastTrip trip, boolean local) {
        // A trip counts only if it exists and has a non-empty id.
        if (null != trip && !TextUtils.isEmpty(trip.getTripId())) {
            if (local) {
                mTripContainer.setEnabled(false);
            } else {
                mTripContainer.setEnabled(true);
            }

            mTripContainer.setEnabled(true);
            // Divides distance by 1000 and the timestamp gap by 60000: 12500 gives 12.5, and a gap
            // of 5400000 gives 90.0.
            mTripDistance.setData(false, trip.getTripDistance() / 1000.0);
            mTripDuration.setData(false, (trip.getEndTimestamp() - trip.getStartTimestamp()) / 60000.0);
            // getTripScore must not be null; intValue drops any fraction for the progress ring,
            // while the number view gets the full value.
            int score = trip.getTripScore().intValue();
            mTripScoreProgressBar.setProgress(score);
            mTripScore.setData(true, trip.getTripScore());

            // The no-trip branch does not clear this, so an earlier id stays.
            mTripId = trip.getTripId();
        } else {
            mTripContainer.setEnabled(false);
            mTripDistance.setEmpty(false);
            mTripDuration.setEmpty(false);
            mTripScoreProgressBar.setProgress(90);
            mTripScore.setEmpty(true);
        }
        // Only network results change the running banner.
        if (!local) {
            setCarStatus(trip);
        }
    }

    private void showData(DBDeviceDetail deviceDetail, DBVehicle vehicle, DBLastMonthDataUsage lastMonthDataUsage, boolean isLocal) {
        // Enables all four buttons and attaches their listeners each time data is shown, from
        // cache or network.
        mBtnNavi.setEnabled(true);
        mBtnWeixin.setEnabled(true);
        mBtnCarPosition.setEnabled(true);
        mBtnTrafficQuery.setEnabled(true);

        mBtnNavi.setOnClickListener(this);
        mBtnWeixin.setOnClickListener(this);
        mBtnCarPosition.setOnClickListener(this);
        mBtnTrafficQuery.setOnClickListener(this);
        if (vehicle != null && !TextUtils.isEmpty(vehicle.getLogoUrl())) {
            mImageLoader.displayIconImage(vehicle.getLogoUrl(), mBrandLog, true);
        } else {
            mBrandLog.setImageResource(R.mipmap.ic_car_log_default);
        }
        if (vehicle != null && !TextUtils.isEmpty(vehicle.getVehicle())) {
            mVehicleName.setText(vehicle.getVehicle());
        } else {
            // deviceDetail is read only for this fallback title, so it must not be null when the
            // vehicle has no name.
            mVehicleName.setText(getDeviceTitle(deviceDetail.getDeviceID()));
        }

    }

    private void setCarStatus(DBLastTrip trip) {
        // Null check first, so comparing the boxed status to 1 never unboxes null; only status 1
        // shows the banner.
        if (trip != null && trip.getVechicleStatus() != null && trip.getVechicleStatus() == 1) {
            showRunningToast();
        } else {
            // Hides only a visible banner, so no fade runs on an already hidden view.
            if (mDeviceRunning.getVisibility() == View.VISIBLE) {
                hideRunningToast();
            }
        }
    }

    private void showRunningToast() {
        // Clears any running fade, then shows the banner fading from 0.3 to 1.0 over 400 ms, with
        // a hide scheduled after 3000 ms.
        mDeviceRunning.clearAnimation();
        mDeviceRunning.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
        alphaAnimation.setDuration(400);
        mDeviceRunning.setAnimation(alphaAnimation);
        mDeviceRunning.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideRunningToast();
            }
        }, 3000);
    }

    public void hideRunningToast() {
        // Sets the banner to GONE and attaches a 200 ms fade from 1.0 to 0.3; it is called from
        // setCarStatus and from the delayed hide.
        mDeviceRunning.clearAnimation();
        mDeviceRunning.setVisibility(View.GONE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.3f);
        alphaAnimation.setDuration(200);
        mDeviceRunning.setAnimation(alphaAnimation);
    }
}
