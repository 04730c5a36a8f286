/*
 * Lets the user pick one device from a two-source list and bind it to the car of the hosting
 * VehicleBindDeviceActivity. Two DeviceListPipeLine cursors of PAGE_SIZE feed one
 * DeviceListDataSource. The adapter and view holders read that data source directly. Full loads
 * and refreshes go through AppUtils.syncAccountData with callbacks that receive this fragment, and
 * further pages come through DevicePageLoader. A tap stores the row in selectedIndex and enables
 * the activity's complete action. bindSelectedDevice then checks that device, may ask for
 * confirmation, and hands it to its platform plugin's deviceBindVehicle.
 */
package com.mibetro.midrive.app.ui.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.request.device.DevicePageLoader;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.model.DeviceListPipeLine;
import com.mibetro.midrive.app.ui.adapter.DeviceListDataSource;
import com.mibetro.midrive.app.ui.activity.vehicle.VehicleBindDeviceActivity;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.adapter.BaseRecyclerAdapter;
import com.mibetro.midrive.base.ui.fragment.BaseRecyclerFragment;
import com.mibetro.midrive.base.ui.view.ConfirmDialog;

import java.util.Map;

public class FragmentVehicleBindDevice extends BaseRecyclerFragment {

    /**
     * Shared page size: each pipeline is built with it, each server page request asks for it, and
     * each local reveal shows this many more items.
     */
    private static final int PAGE_SIZE = 30;

    DeviceAdapter adapter;

    VehicleBindDeviceActivity bindActivity;

    DeviceListDataSource deviceList;

    /**
     * Position in deviceList of the chosen row, or -1 for none; view holders compare against it to
     * draw the checkbox.
     */
    int selectedIndex = -1;

    /**
     * Set by requestRefreshOnResume and consumed once by the next onResume.
     */
    private boolean refreshOnResume = false;

    /**
     * Id of the activity's car, read once in onCreate; bindSelectedDevice compares it with a
     * device's account car id to spot a device already bound to this car.
     */
    long currentCarId = -1;

    /**
     * Two independent paging cursors, each tracking its own last bind time and whether another
     * page exists; both feed the same data source.
     */
    DeviceListPipeLine pipeLine;
    DeviceListPipeLine secondPipeLine;

    public void loadDevices() {
        showCircleProgress();
        setLoadMoreEnabled(false);
        // Clearing the selection keeps an old position from pointing at a different device once
        // the list is reloaded.
        selectedIndex = -1;

        // Results arrive in BindDeviceLoadCallback, which is given this fragment.
        AppUtils.syncAccountData(getContext(), new BindDeviceLoadCallback(this));
    }

    /**
     * Only sets a flag, so the reload happens when this screen next resumes rather than at once.
     */
    public void requestRefreshOnResume() {
        refreshOnResume = true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pipeLine = new DeviceListPipeLine(PAGE_SIZE);
        secondPipeLine = new DeviceListPipeLine(PAGE_SIZE);
        // Pipelines and data source exist before the adapter is attached, because the adapter's
        // count reads deviceList.
        deviceList = new DeviceListDataSource(getActivity(), false, pipeLine, secondPipeLine);
        // The cast requires the host to be VehicleBindDeviceActivity; any other host throws
        // ClassCastException here.
        bindActivity = (VehicleBindDeviceActivity) getActivity();
        currentCarId = bindActivity.getCar().getId();
        adapter = new DeviceAdapter();

        setLayoutManager(new LinearLayoutManager(getContext()));
        addItemDecoration(new BindDeviceSpacingDecoration());
        setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshOnResume) {
            // Cleared before refreshing so one request yields one refresh.
            refreshOnResume = false;
            onRefresh();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The first load starts once the view exists.
        loadDevices();
    }

    @Override
    public void onRefresh() {
        // Unlike loadDevices, this shows no progress and keeps the current selection.
        setLoadMoreEnabled(false);

        AppUtils.syncAccountData(getContext(), new BindDeviceRefreshCallback(this));
    }

    /**
     * Moves the selection and redraws both the old and new rows so only one checkbox is checked;
     * e.g. with row 2 selected, tapping row 5 redraws rows 2 and 5. Tapping the selected row keeps
     * it selected rather than clearing it.
     */
    public void selectDevice(int position) {
        int index = selectedIndex;
        selectedIndex = position;

        if (index >= 0) {
            adapter.notifyItemChanged(index);
        }
        adapter.notifyItemChanged(selectedIndex);

        // Any tap makes the activity's complete action available.
        bindActivity.setCompleteEnabled(true);
    }

    public void bindSelectedDevice() {
        // With no devices or no valid selection, completing just closes the screen without
        // binding.
        if (deviceList.getCount() > 0 && selectedIndex >= 0 && selectedIndex < deviceList.getCount()) {
            final PlatformDevice selectedDevice = deviceList.getDevice(selectedIndex);
            // The null check comes first because the Long is unboxed for the comparison with
            // currentCarId; a device already bound to this car needs no request.
            if (selectedDevice.getAccountCarId() != null && selectedDevice.getAccountCarId() == currentCarId) {
                bindActivity.finish();
                return;
            }

            Map<String, IPlatformPlugin> plugins = MiDrive.getInstance(getContext()).getPlugins();
            // Without a plugin for the device's platform nothing happens and the screen stays
            // open.
            if (plugins == null || plugins.get(selectedDevice.getPlugin()) == null) {
                return;
            }

            // A null or zero bind ability binds with ability 0; a nonzero one is passed on, after
            // confirmation when the activity already holds it.
            if (selectedDevice.getBindAblity() != null && selectedDevice.getBindAblity() != 0) {
                if (bindActivity.containsAbility(selectedDevice.getBindAblity())) {
                    // The ability is already used by another device: ask before taking it over
                    ConfirmDialog dialog = new ConfirmDialog(getContext());
                    dialog.setMessage(getString(R.string.vehicle_bind_ablity_already_used));
                    dialog.setPositiveButton(getString(R.string.confirm), new BindDeviceConfirmListener(this, selectedDevice, plugins));
                    dialog.setNegativeButton(getString(R.string.cancel), new BindDeviceCancelListener(this, plugins, selectedDevice));
                    dialog.show();
                } else {
                    bindDevice(selectedDevice.getBindAblity(), plugins.get(selectedDevice.getPlugin()), selectedDevice);
                }
            } else {
                bindDevice(0, plugins.get(selectedDevice.getPlugin()), selectedDevice);
            }
        } else {
            bindActivity.finish();
        }
    }

    private void bindDevice(int ability, IPlatformPlugin plugin, final PlatformDevice selectedDevice) {
        showCircleProgress();
        // The result reaches BindDeviceResultCallback along with the device and ability used.
        plugin.deviceBindVehicle(currentCarId, selectedDevice, ability, new BindDeviceResultCallback(this, selectedDevice, ability));
    }

    /**
     * Asks the server only for pipelines that need another page, sending each one's last bind time
     * as cursor and a count of 0 to skip it; e.g. if only the second pipeline needs data the call
     * is load(null, 0, time, 30).
     */
    @Override
    public void onLoadMore() {
        Long secondLastTime = null;

        Long lastTime = null;
        int count = 0;
        if (pipeLine.needLoadNextPage()) {
            lastTime = pipeLine.getLastBindTime();
            count = PAGE_SIZE;
        }
        int secondCount = 0;
        if (secondPipeLine.needLoadNextPage()) {
            secondLastTime = secondPipeLine.getLastBindTime();
            secondCount = PAGE_SIZE;
        }
        if (count > 0 || secondCount > 0) {
            DevicePageLoader loader = new DevicePageLoader(getActivity(), new BindDeviceLoadMoreCallback(this, count, secondCount));
            loader.load(lastTime, count, secondLastTime, secondCount);
        } else {
            // When no pipeline needs the server, the next PAGE_SIZE items already held are
            // revealed, and load-more is turned off once neither pipeline has a further page.
            deviceList.showNextPage(PAGE_SIZE);
            if (!pipeLine.hasNextPage() && !secondPipeLine.hasNextPage()) {
                setLoadMoreEnabled(false);
            }
            finishLoadMore();
        }
    }

    /**
     * Row count and contents come straight from deviceList, with a single view type.
     */
    public class DeviceAdapter extends BaseRecyclerAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int i) {
            return new DeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle_device, parent, false));
        }

        @Override
        public void onBindItemHolder(RecyclerView.ViewHolder holder, int position) {
            DeviceViewHolder deviceHolder = (DeviceViewHolder) holder;
            deviceHolder.bind(position);
        }

        @Override
        public int getDataCount() {
            return deviceList.getCount();
        }

        @Override
        public int getDataViewType(int position) {
            return 1;
        }
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView icon;
        private ImageView checkbox;
        private TextView name;
        private View divider;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            checkbox = (ImageView) itemView.findViewById(R.id.checkbox);
            divider = itemView.findViewById(R.id.divider);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            icon.setImageResource(deviceList.getIconRes(position));
            name.setText(deviceList.getName(position));

            // The first row has no divider above it.
            divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

            checkbox.setVisibility(View.VISIBLE);
            // Only the row at selectedIndex shows the checked image; every other row is reset to
            // unchecked, which matters because holders are recycled.
            if (selectedIndex == position) {
                checkbox.setImageResource(R.mipmap.ic_checkbox_checked);
            } else {
                checkbox.setImageResource(R.mipmap.ic_checkbox_unchecked);
            }
        }

        @Override
        public void onClick(View v) {
            selectDevice(getAdapterPosition());
        }
    }

    public class BindDeviceSpacingDecoration extends RecyclerView.ItemDecoration {

        private int topOffset;

        public BindDeviceSpacingDecoration() {
            // 10 dp converted to pixels once; the host activity must be attached, as it is when
            // onCreate builds this decoration.
            topOffset = (int) DensityUtils.dpToPx(getActivity().getResources(), 10);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the first item gets the top gap.
            outRect.top = parent.getChildPosition(view) == 0 ? topOffset : 0;
        }
    }
}
