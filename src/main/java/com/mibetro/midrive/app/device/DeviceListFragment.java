/*
 * Shows the signed-in user's devices as cards in a pull-to-refresh list with paged loading, plus
 * buttons to add a device or scan a QR code. A refresh first reports offline devices, then on
 * success fetches the first page of two sources, card devices and offline devices, each held in
 * its own DeviceListPipeLine. DeviceListManager merges both pipelines into the ordered list the
 * adapter shows, PAGE_SIZE at a time. Load-more asks the server only for a source whose pipeline
 * needs another page, then draws the next merged slice. Bus events for auto refresh, login and
 * logout mark a refresh as pending, which runs at once when resumed or later when the fragment
 * becomes visible.
 */
package com.mibetro.midrive.app.device;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.AbstractAppActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.request.AccountDeviceRequest;
import com.mibetro.midrive.app.auth.AppUtils;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.model.AccountDeviceDataPage;
import com.mibetro.midrive.app.model.DeviceListPipeLine;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.app.view.MainRefreshHeader;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.ToastHelper;
import com.mibetro.midrive.base.ui.widget.refresh.CommonRefreshFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.NavigationUtils;
import com.mibetro.midrive.base.util.StatusBarUtils;

import io.reactivex.functions.BiConsumer;

import java.util.ArrayList;
import java.util.List;

public class DeviceListFragment extends AbstractAppActivity {


    private static final String TAG = DeviceListFragment.class.getSimpleName();

    /**
     * Page size sent to the server for each source, and the number of merged devices added per
     * fill.
     */
    private static final int PAGE_SIZE = 30;

    private RecyclerView recyclerView;
    private DeviceCardAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private MainActivity mainActivity;
    private ImageView addDeviceButton;
    private ImageView scanButton;

    private DeviceListPipeLine cardDevicePipeLine;
    private DeviceListPipeLine offlineDevicePipeLine;
    private DeviceListManager mergedDeviceSource;
    /**
     * Time of the last finished refresh attempt, success or failure; a pull within 3000 ms of it
     * is ended without any request.
     */
    private long lastRefreshTime;
    private View titleBar;

    public static DeviceListFragment newInstance() {
        Bundle args = new Bundle();
        DeviceListFragment fragment = new DeviceListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs on first lazy init. When logged out, it disables pull and load-more and shows the empty
     * state. When logged in, it starts a header refresh, which in SmartRefreshLayout invokes the
     * refresh listener and so the refresh chain. Load-more stays off until the first page arrives.
     */
    private void refreshDeviceList() {
        if (!LoginManager.getInstance().isLoggedIn()) {
            refreshLayout.setEnableRefresh(false);
            refreshLayout.setEnableLoadMore(false);
            adapter.showEmptyState();
            return;
        }

        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.autoRefresh(100, 500, 1.0f, false);
    }

    private void bindListeners() {
        addDeviceButton.setOnClickListener(v -> NavigationUtils.navigateFromActivity("/app_second/plugin/select", mainActivity));
        scanButton.setOnClickListener(v -> {
            // Camera permission is requested through the host activity before the scanner route is
            // opened.
            mainActivity.runWithPermissions(() -> {
                NavigationUtils.navigateFromActivity("/app_second/qrcode", mainActivity);
            }, null, new String[]{Manifest.permission.CAMERA});
        });
        refreshLayout.setOnRefreshListener(l -> {
            // Example: a pull 2000 ms after the last refresh just closes the header; a pull at
            // 3001 ms starts the chain with the offline report.
            if (System.currentTimeMillis() - lastRefreshTime <= 3000) {
                refreshLayout.finishRefresh();
                return;
            }
            runRefreshStep(STEP_REPORT_OFFLINE);
        });
        refreshLayout.setOnLoadMoreListener(l -> {
            loadNextPage();
        });
    }

    /**
     * Set by every refresh request and cleared only once refreshIfVisible has acted on it.
     */
    private boolean pendingRefresh;

    /**
     * Acts only after the view exists. It scrolls to the top first so the refresh header can show.
     * When logged out it also resets the merger before showing the empty state, unlike
     * refreshDeviceList; when logged in it starts a header refresh.
     */
    private void refreshIfVisible() {
        if (recyclerView != null && pendingRefresh) {
            AppLog.logDebug(TAG, "refresh ");
            if (recyclerView.canScrollVertically(-1)) {
                recyclerView.scrollToPosition(0);
            }
            if (!LoginManager.getInstance().isLoggedIn()) {
                refreshLayout.setEnableRefresh(false);
                refreshLayout.setEnableLoadMore(false);
                mergedDeviceSource.reset();
                adapter.showEmptyState();
            } else {
                refreshLayout.setEnableRefresh(true);
                refreshLayout.setEnableLoadMore(false);
                refreshLayout.autoRefresh(100, 500, 1.0f, false);
            }
            pendingRefresh = false;
        }
    }

    private void requestRefresh() {
        // When resumed the refresh runs now; otherwise it waits for onVisible to pick up the
        // pending flag.
        if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            pendingRefresh = true;
            refreshIfVisible();
        } else {
            pendingRefresh = true;
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device, container);
        AppLog.logDebug(TAG, "createView ");
        initViews(view);
        bindListeners();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a MainActivity; the cast fails otherwise.
        mainActivity = (MainActivity) _mActivity;
        // Observers are bound to this lifecycle, so events arrive only while it is active and the
        // observers are removed on destroy.
        LiveDataBus.getInstance().with("auto_refresh", String.class).observe(this, s -> {
            if (s.equals("auto_refresh")) {
                AppLog.logDebug(TAG, "AppBusKey.AUTOREFRESH ");
                requestRefresh();
            }
        });
        LiveDataBus.getInstance().with("user_login_in", String.class).observe(this, s -> {
            if (s.equals("user_login_in")) {
                AppLog.logDebug(TAG, "AppBusKey.LOGIN_IN ");
                requestRefresh();
            }
        });
        LiveDataBus.getInstance().with("user_login_out", String.class).observe(this, s -> {
            if (s.equals("user_login_out")) {
                AppLog.logDebug(TAG, "AppBusKey.LOGIN_OUT ");
                // Ends any spinner and refresh in progress before the logged-out branch of
                // refreshIfVisible empties the list.
                hideCircleProgress();
                refreshLayout.finishRefresh();
                requestRefresh();
            }
        });
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        AppLog.logDebug(TAG, "lazyInit ");
        refreshDeviceList();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        AppLog.logDebug(TAG, "onVisible ");
        refreshIfVisible();
    }

    /**
     * Requests a page only for each source whose pipeline needs one, starting after that source's
     * last bind time. A source not asked gets page size 0 and a null cursor. When neither source
     * needs data, the next slice is drawn from what is already buffered.
     */
    public void loadNextPage() {
        Long lastPubTimeC = null;
        Long lastPubTimeO = null;
        int pageSizeC = 0;
        int pageSizeO = 0;
        boolean needC;
        boolean needO;
        if (needC = cardDevicePipeLine.needLoadNextPage()) {
            lastPubTimeC = cardDevicePipeLine.getLastBindTime();
            pageSizeC = PAGE_SIZE;
        }
        if (needO = offlineDevicePipeLine.needLoadNextPage()) {
            lastPubTimeO = offlineDevicePipeLine.getLastBindTime();
            pageSizeO = PAGE_SIZE;
        }

        if (needC || needO) {
            // Copied into finals for the callback; a size above zero marks which sources were
            // requested, so only their lists from the response are appended.
            final int finalPageSizeC = pageSizeC;
            final int finalPageSizeO = pageSizeO;
            AccountDeviceRequest request = new AccountDeviceRequest(mainActivity, new ResponseListener<AccountDeviceDataPage>() {
                @Override
                public void onResponse(AccountDeviceDataPage response) {
                    if (finalPageSizeC > 0) {
                        cardDevicePipeLine.appendData(response.getCardeviceserviceCardeviceList());
                    }
                    if (finalPageSizeO > 0) {
                        offlineDevicePipeLine.appendData(response.getOfflinedeviceserviceDeviceList());
                    }

                    // The count is taken before filling, so the loop below collects only the
                    // devices this fill added. Example: with 30 shown and 25 more merged, indexes
                    // 30 to 54 are appended.
                    int s = mergedDeviceSource.getDeviceCount();
                    mergedDeviceSource.fillDevices(PAGE_SIZE);
                    List<PlatformDevice> devices = new ArrayList<>();
                    for (int i = s; i < mergedDeviceSource.getDeviceCount(); i++) {
                        devices.add(mergedDeviceSource.getDevice(i));
                    }
                    adapter.addDevices(devices);
                    // The footer switches to no-more-data once the merged source has nothing left
                    // pending.
                    if (!mergedDeviceSource.hasPendingDevices()) {
                        refreshLayout.setNoMoreData(true);
                    }
                    refreshLayout.finishLoadMore();
                }

                @Override
                public void onError(int code, String message) {
                    // The pipelines are left unchanged, so a later pull-up sends the same cursors
                    // again.
                    refreshLayout.finishLoadMore();
                    Toast.makeText(mainActivity, message, Toast.LENGTH_SHORT).show();
                }
            });
            request.fetchDevices(lastPubTimeC, pageSizeC, lastPubTimeO, pageSizeO);
        } else {
            // No source needs another page, so the next slice comes only from data already in the
            // pipelines.
            int s = mergedDeviceSource.getDeviceCount();
            mergedDeviceSource.fillDevices(PAGE_SIZE);
            List<PlatformDevice> devices = new ArrayList<>();
            for (int i = s; i < mergedDeviceSource.getDeviceCount(); i++) {
                devices.add(mergedDeviceSource.getDevice(i));
            }

            adapter.addDevices(devices);
            if (!mergedDeviceSource.hasPendingDevices()) {
                refreshLayout.setNoMoreData(true);
            }
            refreshLayout.finishLoadMore();
        }

    }

    /**
     * Steps of the refresh chain; runRefreshStep runs them in this order.
     */
    public static final int STEP_REPORT_OFFLINE = 0;
    public static final int STEP_GET_HOME_PAGE_STREAM = 1;

    private void showMessage(final String message) {
        ToastHelper.makeErrorToast(mainActivity, message);
    }

    /**
     * Step 0 reports offline devices and moves on to step 1 only on success. On failure it records
     * the time, ends the header, shows the message and falls back to loadLocalDevices. Step 1
     * fetches the first page of both sources with null cursors.
     */
    private void runRefreshStep(int step) {
        if (step == STEP_REPORT_OFFLINE) {
            AppLog.logDebug(TAG, "STEP_REPORT_OFFLINE");
            AppUtils.reportOfflineDevices(mainActivity, new BiConsumer<Boolean, String>() {
                @Override
                public void accept(Boolean aBoolean, String s) throws Exception {
                    if (aBoolean) {
                        runRefreshStep(STEP_GET_HOME_PAGE_STREAM);
                    } else {
                        lastRefreshTime = System.currentTimeMillis();
                        refreshLayout.finishRefresh();
                        showMessage(s);
                        loadLocalDevices();
                    }
                }
            });
        } else if (step == STEP_GET_HOME_PAGE_STREAM) {
            AppLog.logDebug(TAG, "STEP_GET_HOME_PAGE_STREAM");
            AccountDeviceRequest request = new AccountDeviceRequest(mainActivity, new ResponseListener<AccountDeviceDataPage>() {
                @Override
                public void onResponse(AccountDeviceDataPage response) {
                    lastRefreshTime = System.currentTimeMillis();
                    // Replaces both pipelines rather than appending, then resets the merger so the
                    // list is rebuilt from index 0.
                    cardDevicePipeLine.setData(response.getCardeviceserviceCardeviceList());
                    offlineDevicePipeLine.setData(response.getOfflinedeviceserviceDeviceList());

                    mergedDeviceSource.reset();
                    mergedDeviceSource.fillDevices(PAGE_SIZE);

                    // With no devices, load-more is turned off and the adapter shows its empty
                    // state. Otherwise load-more is enabled and the first merged slice replaces
                    // the adapter's list.
                    if (mergedDeviceSource.getDeviceCount() <= 0) {
                        refreshLayout.setEnableLoadMore(false);
                        adapter.showEmptyState();
                    } else {
                        refreshLayout.setEnableLoadMore(true);
                        List<PlatformDevice> devices = new ArrayList<>();
                        for (int i=0; i < mergedDeviceSource.getDeviceCount(); i++) {
                            devices.add(mergedDeviceSource.getDevice(i));
                        }
                        adapter.setDevices(devices);
                        if (!mergedDeviceSource.hasPendingDevices()) {
                            refreshLayout.setNoMoreData(true);
                        }
                    }
                    refreshLayout.finishRefresh();
                }

                @Override
                public void onError(int code, String message) {
                    // A failure still stamps the time, so pulls in the next 3000 ms are ignored as
                    // well.
                    lastRefreshTime = System.currentTimeMillis();
                    refreshLayout.finishRefresh();
                    showMessage(message);
                    loadLocalDevices();
                }
            });
            request.fetchDevices(null, PAGE_SIZE, null, PAGE_SIZE);
        }
    }

    /**
     * Fallback after a failed refresh step. It fills the list only when nothing is merged yet, so
     * devices already shown are kept.
     */
    private void loadLocalDevices() {
        if (mergedDeviceSource.getDeviceCount() <= 0) {
            mergedDeviceSource.loadDevices();
            List<PlatformDevice> devices = new ArrayList<>();
            for (int i=0; i < mergedDeviceSource.getDeviceCount(); i++) {
                devices.add(mergedDeviceSource.getDevice(i));
            }
            adapter.setDevices(devices);
        }
    }

    protected void initViews(View rootView) {
        titleBar = rootView.findViewById(R.id.title_bar);
        refreshLayout = rootView.findViewById(R.id.refresh);
        refreshLayout.setRefreshHeader(new MainRefreshHeader(_mActivity));
        refreshLayout.setRefreshFooter(new CommonRefreshFooter(_mActivity));

        addDeviceButton = rootView.findViewById(R.id.iv_nav_add_device);
        scanButton = rootView.findViewById(R.id.iv_nav_scan_qrcode);
        recyclerView = rootView.findViewById(R.id.rv);

        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        cardDevicePipeLine = new DeviceListPipeLine(PAGE_SIZE);
        offlineDevicePipeLine = new DeviceListPipeLine(PAGE_SIZE);
        // Both pipelines are shared with the merger, so appending to them in loadNextPage is what
        // lets fillDevices find new devices.
        mergedDeviceSource = new DeviceListManager(getActivity(), true, cardDevicePipeLine, offlineDevicePipeLine);

        adapter = new DeviceCardAdapter(mainActivity);
        recyclerView.setAdapter(adapter);
        adapter.attachRecyclerView(recyclerView);

        // set title margin
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
        // The title bar is pushed down by the status bar height.
        int margin = StatusBarUtils.getStatusBarHeight(mainActivity);
        layoutParams.topMargin = margin;
    }
}
