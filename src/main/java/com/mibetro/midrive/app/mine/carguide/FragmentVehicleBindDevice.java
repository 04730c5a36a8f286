/*
 * Lists devices that can be bound to the host activity's vehicle, lets the user pick one and binds
 * it through the device's platform plugin. Devices come from two paged sources, card devices and
 * offline devices. Each source is held in a DeviceListPipeLine, and both are handed to
 * DeviceListManager, which supplies the rendered list. Every full load first reports offline
 * devices through AppUtils and only then requests the first page of unbound devices. Load-more
 * requests further pages keyed by each source's last bind time. On a successful bind the updated
 * device is returned to the host as the "device" extra with RESULT_OK.
 */
package com.mibetro.midrive.app.mine.carguide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.auth.AppUtils;
import com.mibetro.midrive.app.device.DeviceListManager;
import com.mibetro.midrive.app.model.AccountDeviceDataPage;
import com.mibetro.midrive.app.model.DeviceListPipeLine;
import com.mibetro.midrive.app.account.request.UnboundDeviceRequest;
import com.mibetro.midrive.app.view.SmartRefreshFragment;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.mibetro.midrive.base.util.DensityUtils;

import io.reactivex.functions.BiConsumer;

import java.util.Map;

public class FragmentVehicleBindDevice extends SmartRefreshFragment {
    /**
     * Page size used for each of the two sources per request and for each fillDevices batch.
     */
    private static final int PAGE_SIZE = 30;

    /**
     * Position in the merged list, -1 when nothing is selected; it is reset on every full load.
     */
    private int selectedIndex = -1;
    private DeviceListPipeLine cardDevicePipeline;
    private DeviceListPipeLine offlineDevicePipeline;
    /**
     * The DeviceListManager that owns the merged device data; deviceListAdapter is the
     * RecyclerView adapter that reads from it.
     */
    private DeviceListManager deviceAdapter;
    private VehicleBindDeviceActivity bindActivity;
    /**
     * Set by markPendingReload and consumed on the next onResume, so a reload requested while the
     * fragment is not resumed runs once when it resumes.
     */
    private boolean pendingReload = false;
    private long accountCarId = -1;
    private DeviceAdapter deviceListAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cardDevicePipeline = new DeviceListPipeLine(PAGE_SIZE);
        offlineDevicePipeline = new DeviceListPipeLine(PAGE_SIZE);
        deviceAdapter = new DeviceListManager(getActivity(), false, cardDevicePipeline, offlineDevicePipeline);
        // The host must be a VehicleBindDeviceActivity with a vehicle set, because the cast and
        // getVehicle().getId() run unconditionally here.
        bindActivity = (VehicleBindDeviceActivity) getActivity();
        accountCarId = bindActivity.getVehicle().getId();
        deviceListAdapter = new DeviceAdapter();
        setLayoutManager(new LinearLayoutManager(getContext()));
        addItemDecoration(new SpacingDecoration());
        setAdapter(deviceListAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingReload) {
            pendingReload = false;
            reloadDevices();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        loadDevices();
    }

    /**
     * Initial load behind a spinner. Load-more stays off until the first page shows there are more
     * devices to show.
     */
    public void loadDevices() {
        showCircleProgress();
        setLoadMoreEnabled(false);
        selectedIndex = -1;
        AppUtils.reportOfflineDevices(getContext(), new BiConsumer<Boolean, String>() {
            @Override
            public void accept(Boolean success, String msg) throws Exception {
                if (success) {
                    // Both sources restart from the beginning, with null timestamps and PAGE_SIZE
                    // each.
                    new UnboundDeviceRequest(getActivity(), new ResponseListener<AccountDeviceDataPage>() {
                        @Override
                        public void onResponse(AccountDeviceDataPage data) {
                            hideCircleProgress();
                            cardDevicePipeline.setData(data.getCardeviceserviceCardeviceList());
                            offlineDevicePipeline.setData(data.getOfflinedeviceserviceDeviceList());
                            // Resetting before filling rebuilds the merged list from the new data
                            // instead of adding to the old.
                            deviceAdapter.reset();
                            deviceAdapter.fillDevices(PAGE_SIZE);
                            // An empty result hides the list and hands the empty state to the
                            // activity; otherwise the list and complete button are shown.
                            if (deviceAdapter.getDeviceCount() <= 0) {
                                setRecyclerVisibility(View.INVISIBLE);
                                bindActivity.showEmptyState();
                                hideFullScreenError();
                            } else {
                                setRecyclerVisibility(View.VISIBLE);
                                bindActivity.hideFullScreenError();
                                bindActivity.showCompleteButton();
                                hideFullScreenError();
                                if (deviceAdapter.hasPendingDevices()) {
                                    setLoadMoreEnabled(true);
                                }
                                deviceListAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String msg) {
                            hideCircleProgress();
                            setRecyclerVisibility(View.INVISIBLE);
                            bindActivity.hideFullScreenError();
                            showFullScreenError(0);
                        }
                    }).fetchUnboundDevices(null, PAGE_SIZE, null, PAGE_SIZE);
                } else {
                    // A failed offline report skips the device request entirely and ends in the
                    // same full-screen error as a request failure.
                    hideCircleProgress();
                    setRecyclerVisibility(View.INVISIBLE);
                    bindActivity.hideFullScreenError();
                    showFullScreenError(0);
                }
            }
        });
    }

    /**
     * Requests only the sources whose pipeline still needs another page; the other source gets
     * page size 0 and a null timestamp. For example, if only offline devices have more pages, the
     * call is fetchUnboundDevices(null, 0, lastOfflineBindTime, 30).
     */
    public void loadNextPage() {
        int nextCardPageSize = 0;
        Long nextCardTimestamp = null;
        if (cardDevicePipeline.needLoadNextPage()) {
            nextCardPageSize = PAGE_SIZE;
            nextCardTimestamp = cardDevicePipeline.getLastBindTime();
        }
        int nextOfflinePageSize = 0;
        Long nextOfflineTimestamp = null;
        if (offlineDevicePipeline.needLoadNextPage()) {
            nextOfflinePageSize = PAGE_SIZE;
            nextOfflineTimestamp = offlineDevicePipeline.getLastBindTime();
        }
        // With nothing to fetch, the next batch is filled from data already held, and load-more is
        // switched off once none is pending.
        if (nextCardPageSize == 0 && nextOfflinePageSize == 0) {
            // 有可能是依旧由未同步的设备，直接填充，可能会连续拉取多次
            deviceAdapter.fillDevices(PAGE_SIZE);
            if (!deviceAdapter.hasPendingDevices()) {
                setLoadMoreEnabled(false);
            }
            deviceListAdapter.notifyDataSetChanged();
            finishRefreshing();
        } else {
            // Effectively final copies, so the anonymous listener can tell which pipelines were
            // part of this request.
            int finalNextCardPageSize = nextCardPageSize;
            int finalNextOfflinePageSize = nextOfflinePageSize;
            new UnboundDeviceRequest(getActivity(), new ResponseListener<AccountDeviceDataPage>() {
                @Override
                public void onResponse(AccountDeviceDataPage data) {
                    // Appends only to the pipelines that were requested, so a source with page
                    // size 0 is not touched by whatever the response carries for it.
                    if (finalNextCardPageSize > 0) {
                        cardDevicePipeline.appendData(data.getCardeviceserviceCardeviceList());
                    }
                    if (finalNextOfflinePageSize > 0) {
                        offlineDevicePipeline.appendData(data.getOfflinedeviceserviceDeviceList());
                    }
                    deviceAdapter.fillDevices(PAGE_SIZE);
                    if (!deviceAdapter.hasPendingDevices()) {
                        setLoadMoreEnabled(false);
                    }
                    deviceListAdapter.notifyDataSetChanged();
                    finishRefreshing();
                }

                @Override
                public void onError(int errorCode, String msg) {
                    // On error the held data stays as it was, and load-more remains enabled for
                    // another try.
                    showErrorAndFinish(msg);
                }
            }).fetchUnboundDevices(nextCardTimestamp, nextCardPageSize, nextOfflineTimestamp, nextOfflinePageSize);
        }
    }

    /**
     * Pull-to-refresh variant of loadDevices without the spinner. Unlike the first load, failures
     * only show a snackbar and keep the current list on screen.
     */
    public void reloadDevices() {
        setLoadMoreEnabled(false);
        AppUtils.reportOfflineDevices(getContext(), new BiConsumer<Boolean, String>() {
            @Override
            public void accept(Boolean success, String msg) throws Exception {
                if (success) {
                    new UnboundDeviceRequest(getActivity(), new ResponseListener<AccountDeviceDataPage>() {
                        @Override
                        public void onResponse(AccountDeviceDataPage data) {
                            setRecyclerVisibility(View.VISIBLE);
                            bindActivity.hideFullScreenError();
                            hideFullScreenError();
                            setNoMoreData(false);
                            // The selection is cleared and the complete button disabled only once
                            // fresh data has arrived, since positions in the old list no longer
                            // apply.
                            selectedIndex = -1;
                            bindActivity.setCompleteEnabled(false);
                            cardDevicePipeline.setData(data.getCardeviceserviceCardeviceList());
                            offlineDevicePipeline.setData(data.getOfflinedeviceserviceDeviceList());
                            deviceAdapter.reset();
                            deviceAdapter.fillDevices(PAGE_SIZE);
                            if (deviceAdapter.getDeviceCount() <= 0) {
                                setRecyclerVisibility(View.INVISIBLE);
                                bindActivity.showEmptyState();
                            } else {
                                bindActivity.showCompleteButton();
                                if (deviceAdapter.hasPendingDevices()) {
                                    setLoadMoreEnabled(true);
                                }
                                deviceListAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String msg) {
                            bindActivity.showSnack(msg);
                            setNoMoreData(false);
                        }
                    }).fetchUnboundDevices(null, PAGE_SIZE, null, PAGE_SIZE);
                } else {
                    bindActivity.showSnack(msg);
                    setNoMoreData(false);
                }
            }
        });
    }

    public void markPendingReload() {
        pendingReload = true;
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        reloadDevices();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        loadNextPage();
    }

    /**
     * Refreshes both the old and the new row so that only one checkbox shows as checked, then
     * enables the complete button.
     */
    public void selectDevice(int index) {
        int previousSelection = -1;
        if (selectedIndex >= 0) {
            previousSelection = selectedIndex;
        }
        selectedIndex = index;
        if (previousSelection >= 0) {
            deviceListAdapter.notifyItemChanged(previousSelection);
        }
        deviceListAdapter.notifyItemChanged(selectedIndex);
        bindActivity.setCompleteEnabled(true);
    }
    
    /**
     * Without a valid selection, or when the device is already bound to this vehicle, the activity
     * just finishes without setting a result.
     */
    public void bindSelectedDevice() {
        if (deviceAdapter.getDeviceCount() <= 0 || selectedIndex < 0
                || selectedIndex >= deviceAdapter.getDeviceCount()) {
            bindActivity.finish();
            return;
        }
        PlatformDevice device = deviceAdapter.getDevice(selectedIndex);
        // getAccountCarId is checked for null before it is unboxed for the comparison with the
        // primitive accountCarId.
        if (device.getAccountCarId() != null && device.getAccountCarId() == accountCarId) {
            bindActivity.finish();
            return;
        }
        Map<String, IPlatformPlugin> plugins = MiDrive.getInstanceFrom(getContext()).getPlatformPlugins();
        // A device whose plugin is not registered is not bound, and the method returns without any
        // message.
        if (plugins == null || plugins.get(device.getPlugin()) == null) {
            return;
        }
        // A non-zero bind ability is used directly when bindActivity.hasAbility returns false for
        // it. Otherwise a dialog lets the user bind with it anyway (confirm) or bind with 0
        // (cancel). Devices with no ability bind with 0.
        if (device.getBindAblity() != null && device.getBindAblity() != 0) {
            if (!bindActivity.hasAbility(device.getBindAblity())) {
                bindDevice(device.getBindAblity(), plugins.get(device.getPlugin()), device);
            } else {
                MessageDialog dialog = new MessageDialog(getContext());
                dialog.setMessageText(getString(R.string.vehicle_bind_ablity_already_used));
                dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bindDevice(device.getBindAblity(), plugins.get(device.getPlugin()), device);
                    }
                });
                dialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bindDevice(0, plugins.get(device.getPlugin()), device);
                    }
                });
                dialog.show();
            }
        } else {
            bindDevice(0, plugins.get(device.getPlugin()), device);
        }
    }

    /**
     * On success the device is updated locally with this car id and bind type before being
     * returned, so the caller sees the new binding without fetching it again. On failure the
     * activity stays open and shows the plugin's message.
     */
    private void bindDevice(final int bindType, IPlatformPlugin plugin, final PlatformDevice device) {
        showCircleProgress();
        plugin.deviceBindVehicle(accountCarId, device, bindType, new BiConsumer<Boolean, String>() {
            @Override
            public void accept(Boolean success, String msg) throws Exception {
                hideCircleProgress();
                if (success) {
                    bindActivity.showSnack(getString(R.string.bind_success));
                    device.setAccountCarId(accountCarId);
                    device.setBindType(bindType);
                    Intent data = new Intent();
                    data.putExtra("device", device);
                    bindActivity.setResult(Activity.RESULT_OK, data);
                    bindActivity.finish();
                } else {
                    bindActivity.showSnack(msg);
                }
            }
        });
    }

    public class DeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> {

        @Override
        public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle_device, parent, false));
        }

        @Override
        public void onBindViewHolder(DeviceViewHolder holder, int position) {
            holder.bindItem(position);
        }

        @Override
        public int getItemCount() {
            return deviceAdapter.getDeviceCount();
        }
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iconView;
        private TextView nameView;
        private ImageView checkBox;
        private View dividerView;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            nameView = (TextView) itemView.findViewById(R.id.name);
            checkBox = (ImageView) itemView.findViewById(R.id.checkbox);
            dividerView = itemView.findViewById(R.id.divider);

            itemView.setOnClickListener(this);
        }

        public void bindItem(int position) {
            iconView.setImageResource(deviceAdapter.getPluginSmallIcon(position));
            nameView.setText(deviceAdapter.getDeviceName(position));
            // The divider is hidden only on the first row.
            dividerView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            checkBox.setVisibility(View.VISIBLE);
            if (selectedIndex == position) {
                checkBox.setImageResource(R.mipmap.ic_checkbox_checked);
            } else {
                checkBox.setImageResource(R.mipmap.ic_checkbox_unchecked);
            }
        }

        @Override
        public void onClick(View v) {
            selectDevice(getAdapterPosition());
        }
    }

    /**
     * Adds 10dp of top offset to the first item only; every other item gets none.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int topSpacing;

        public SpacingDecoration() {
            topSpacing = (int) DensityUtils.dpToPx(getActivity().getResources(), 10);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = parent.getChildAdapterPosition(view) == 0 ? topSpacing : 0;
        }
    }
}
