/*
 * Shows devices in a swipeable list backed by a DeviceListDataSource that reads two paged
 * pipelines, devicePipeline and sharedDevicePipeline. onCreate builds them along with the adapter
 * and SwipeHelper, so it must run before onResume. onResume fully reloads on the first resume or
 * after markForRefresh, and otherwise only rebinds rows. loadNextPage asks the server only for the
 * pipelines that need another page. Tapping a row opens its detail screen, and the swiped-out
 * action opens a confirm dialog wired to a DeleteDeviceListener.
 */
package com.mibetro.midrive.app.ui.fragment;

import android.content.Intent;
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

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.api.request.FeedbackDeviceLoader;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.model.DeviceListPipeLine;
import com.mibetro.midrive.app.ui.adapter.DeviceListDataSource;
import com.mibetro.midrive.app.ui.activity.DeviceDetailActivity;
import com.mibetro.midrive.app.ui.activity.DevicesActivity;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.adapter.BaseRecyclerAdapter;
import com.mibetro.midrive.base.ui.fragment.BaseRecyclerFragment;
import com.mibetro.midrive.base.ui.view.ConfirmDialog;
import com.mibetro.midrive.base.ui.view.SwipeHelper;
import com.mibetro.midrive.base.ui.view.SwipeLayout;

public class FragmentDevices extends BaseRecyclerFragment {

    /**
     * Page size for both pipelines and for each server request; loadNextPage sends it as the count
     * for every pipeline that needs more.
     */
    private static final int PAGE_SIZE = 30;

    /**
     * True at start so the first onResume reloads; markForRefresh sets it again so the next resume
     * reloads instead of only rebinding.
     */
    private boolean needsInitialLoad = true;

    boolean hasPendingLoad;
    DeviceListDataSource deviceProvider;
    DevicesActivity devicesActivity;
    DeviceAdapter deviceAdapter;
    DeviceListPipeLine devicePipeline;
    DeviceListPipeLine sharedDevicePipeline;
    /**
     * Holds the rows' swipe layouts so onResume can close any left open; it is also registered
     * with the activity.
     */
    SwipeHelper swipeHelper;

    /**
     * Full reload: shows the circular progress and clears the refreshing flag before loading, with
     * a ReloadDevicesCallback that holds this fragment.
     */
    public void reloadDevices() {
        showCircleProgress();
        setRefreshing(false);
        AppUtils.loadDevices(getContext(), new ReloadDevicesCallback(this));
    }

    public void markForRefresh() {
        needsInitialLoad = true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        devicePipeline = new DeviceListPipeLine(PAGE_SIZE);
        sharedDevicePipeline = new DeviceListPipeLine(PAGE_SIZE);
        deviceProvider = new DeviceListDataSource(getActivity(), true, devicePipeline, sharedDevicePipeline);
        devicesActivity = (DevicesActivity) getActivity();
        deviceAdapter = new DeviceAdapter();
        swipeHelper = new SwipeHelper();
        devicesActivity.registerSwipeHelper(swipeHelper);
        setLayoutManager(new LinearLayoutManager(getContext()));
        addItemDecoration(new DividerDecoration());
        setAdapter(deviceAdapter);
        setupList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes any row left swiped open before the pause, so it doesn't come back with its
        // action exposed.
        swipeHelper.closeOpened();
        if (needsInitialLoad) {
            needsInitialLoad = false;
            reloadDevices();
        } else {
            deviceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void loadData() {
        setRefreshing(false);
        AppUtils.loadDevices(getContext(), new LoadDevicesCallback(this));
    }

    /**
     * pos is an adapter position into the data source; it goes both to deleteDevice and to the
     * DeleteDeviceCallback.
     */
    public void deleteDevice(int pos) {
        showCircleProgress();
        deviceProvider.deleteDevice(pos, new DeleteDeviceCallback(this, pos));
    }

    @Override
    public void loadNextPage() {
        int page = PAGE_SIZE;
        int sp = 0;
        int ss = 0;
        Long lastBindTime = null;
        if (devicePipeline.needLoadNextPage()) {
            sp = PAGE_SIZE;
            lastBindTime = devicePipeline.getLastBindTime();
        }
        Long sharedBindTime = null;
        if (sharedDevicePipeline.needLoadNextPage()) {
            ss = PAGE_SIZE;
            sharedBindTime = sharedDevicePipeline.getLastBindTime();
        }
        // Nothing left to fetch from the server: page through what is already loaded
        if (sp == 0 && ss == 0) {
            deviceProvider.setPageSize(page);
            // Refreshing stops only once neither pipeline has a further page.
            if (!devicePipeline.hasNextPage() && !sharedDevicePipeline.hasNextPage()) {
                setRefreshing(false);
            }
            hideLoading();
            return;
        }
        new FeedbackDeviceLoader(getActivity(), new LoadNextPageCallback(this, sp, ss))
                .load(lastBindTime, sp, sharedBindTime, ss);
    }

    public class DeviceAdapter extends BaseRecyclerAdapter {
        @Override
        public int getDataViewType(int position) {
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent,
                                                              int viewType) {
                return new DeviceViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(
                                R.layout.item_device, parent, false), viewType);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((DeviceViewHolder) holder).bind(position);
        }

        @Override
        public int getDataCount() {
                return deviceProvider.getCount();
        }
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private SwipeLayout swipeLayout;
        private ImageView icon;
        private TextView name;
        private View divider;
        private View content;
        private TextView action;
        private ImageView notifyMark;
        public DeviceViewHolder(View itemView, int viewType) {
            super(itemView);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            icon = (ImageView) swipeLayout.findViewById(R.id.icon);
            name = (TextView) swipeLayout.findViewById(R.id.name);
            divider = swipeLayout.findViewById(R.id.divider);
            content = swipeLayout.findViewById(R.id.content);
            action = (TextView) swipeLayout.findViewById(R.id.action);
            notifyMark = (ImageView) swipeLayout.findViewById(R.id.notify_mark);
            content.setOnClickListener(this);
            action.setOnClickListener(this);
        }

        public void bind(int position) {
            // Registered on every bind because holders are recycled; swipe is enabled per position
            // by the data source.
            swipeHelper.register(swipeLayout);
            swipeLayout.setSwipeEnabled(deviceProvider.isSwipeEnabled(position));
            icon.setImageResource(deviceProvider.getIconResId(position));
            PlatformDevice device = deviceProvider.getDevice(position);
            // A plugin equal to the literal "unkown" shows a generic label instead of the device's
            // name.
            if ("unkown".equals(device.getPlugin())) {
                name.setText(R.string.unknow_device);
            } else {
                name.setText(device.getName());
            }
            notifyMark.setVisibility(deviceProvider.shouldShowNotifyMark(position) ? View.VISIBLE : View.GONE);
            // The first row hides its top divider; DividerDecoration adds spacing above it
            // instead.
            divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.action) {
                ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
                confirmDialog.setMessage(getString(R.string.device_delete_confirm));
                confirmDialog.setNegativeButton(getString(R.string.cancel), null);
                confirmDialog.setPositiveButton(getString(R.string.confirm), new DeleteDeviceListener(this));
                confirmDialog.show();
            } else if (v.getId() == R.id.content) {

                // Reads getAdapterPosition at click time, so the row's current position is used;
                // null devices and "unkown" plugins open nothing.
                PlatformDevice device = deviceProvider.getDevice(getAdapterPosition());
                if (device == null || "unkown".equals(device.getPlugin())) {
                    return;
                }
                Intent intent = new Intent(devicesActivity, DeviceDetailActivity.class);
                intent.putExtra("device", device);
                // Started on the activity with request code 1, so the result is delivered to
                // DevicesActivity rather than this fragment.
                devicesActivity.startActivityForResult(intent, 1);
            }
        }
    }

    public class DividerDecoration extends RecyclerView.ItemDecoration {

        /**
         * Ten dp in pixels, computed once when the decoration is built in onCreate, which needs an
         * attached activity; only the first child gets it as top offset.
         */
        private int spacing = (int)DensityUtils.dpToPx(getActivity().getResources(), 10);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildPosition(view);
            outRect.top = position == 0 ? spacing : 0;
        }
    }

}
