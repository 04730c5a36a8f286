/*
 * Lets the user pick a device, or the app itself, and returns the choice to the hosting
 * FeedBackDevicesActivity as its result. The list's first row stands for the app, and every later
 * row p shows data source item p-1. The data source is backed by this fragment's own two paged
 * pipelines. onCreate builds everything and starts a full reload at once, so there is no
 * resume-time reload. Selection marks compare each row against the activity's current selected
 * device.
 */
package com.mibetro.midrive.app.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.mibetro.midrive.app.ui.activity.FeedBackDevicesActivity;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.adapter.BaseRecyclerAdapter;
import com.mibetro.midrive.base.ui.fragment.BaseRecyclerFragment;

public class FragmentFeedbackDevices extends BaseRecyclerFragment {

    private static final int PAGE_SIZE = 30;

    DeviceListDataSource deviceProvider;
    FeedBackDevicesActivity feedbackActivity;
    FeedbackDeviceAdapter deviceAdapter;
    DeviceListPipeLine devicePipeline;
    DeviceListPipeLine sharedDevicePipeline;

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
            // Refreshing is switched off only when neither pipeline has another page.
            if (!devicePipeline.hasNextPage() && !sharedDevicePipeline.hasNextPage()) {
                setRefreshing(false);
            }
            hideLoading();
            return;
        }
        new FeedbackDeviceLoader(getActivity(), new FeedbackPageCallback(this, sp, ss))
                .load(lastBindTime, sp, sharedBindTime, ss);
    }

    public void reloadDevices() {
        // Circular progress is shown for this full reload; the ReloadFeedbackCallback holds the
        // fragment.
        showCircleProgress();
        setRefreshing(false);
        AppUtils.loadDevices(getContext(), new ReloadFeedbackCallback(this));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        devicePipeline = new DeviceListPipeLine(PAGE_SIZE);
        sharedDevicePipeline = new DeviceListPipeLine(PAGE_SIZE);
        deviceProvider = new DeviceListDataSource(getActivity(), true, devicePipeline, sharedDevicePipeline);
        feedbackActivity = (FeedBackDevicesActivity) getActivity();
        deviceAdapter = new FeedbackDeviceAdapter();
        setLayoutManager(new LinearLayoutManager(getContext()));
        addItemDecoration(new DividerDecoration());
        setAdapter(deviceAdapter);
        setupList();
        reloadDevices();
    }

    @Override
    public void loadData() {
        setRefreshing(false);
        AppUtils.loadDevices(getContext(), new LoadFeedbackCallback(this));
    }

    public class FeedbackDeviceAdapter extends BaseRecyclerAdapter {
        @Override
        public int getDataViewType(int position) {
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent,
                                                              int viewType) {
                return new FeedbackDeviceViewHolder(
                        LayoutInflater.from(parent.getContext()).inflate(
                                R.layout.item_feedback_device, parent, false));
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((FeedbackDeviceViewHolder) holder).bind(position);
        }

        @Override
        public int getDataCount() {
            // One extra row on top for the app itself
            return deviceProvider.getCount() + 1;
        }
    }

    /**
     * The whole row is clickable; select is toggled between VISIBLE and INVISIBLE, which keeps its
     * space so the text doesn't shift.
     */
    public class FeedbackDeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView select;
        TextView value;
        public FeedbackDeviceViewHolder(View itemView) {
            super(itemView);
            select = (ImageView) itemView.findViewById(R.id.select);
            value = (TextView) itemView.findViewById(R.id.value);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            // The app row counts as chosen when the selected device exists and has a null plugin.
            if (position == 0) {
                value.setText(getString(R.string.app_name));
                if (feedbackActivity.getSelectedDevice() != null && feedbackActivity.getSelectedDevice().getPlugin() == null) {
                    select.setVisibility(View.VISIBLE);
                    value.setTextColor(getResources().getColor(R.color.dialog_btn_text_lightseagreen));
                } else {
                    select.setVisibility(View.INVISIBLE);
                    value.setTextColor(getResources().getColor(R.color.dialog_btn_text));
                }
                return;
            }
            // Device rows map to data source index position - 1.
            value.setText(deviceProvider.getDeviceName(position - 1));
            // Selected only when the selected device and this row both have non-empty IDs that are
            // equal; an empty ID on either side never matches.
            if (feedbackActivity.getSelectedDevice() != null && !TextUtils.isEmpty(feedbackActivity.getSelectedDevice().getDeviceId()) &&
                    !TextUtils.isEmpty(deviceProvider.getDevice(position-1).getDeviceId()) &&
                    deviceProvider.getDevice(position-1).getDeviceId().equals(feedbackActivity.getSelectedDevice().getDeviceId())) {
                select.setVisibility(View.VISIBLE);
                value.setTextColor(getResources().getColor(R.color.dialog_btn_text_lightseagreen));
            } else {
                select.setVisibility(View.INVISIBLE);
                value.setTextColor(getResources().getColor(R.color.dialog_btn_text));
            }
        }

        @Override
        public void onClick(View v) {
            PlatformDevice device;
            // The app row returns a new PlatformDevice with only its name set.
            if (getAdapterPosition() == 0) {
                device = new PlatformDevice();
                device.setName(getString(R.string.app_name));
            } else {
                device = deviceProvider.getDevice(getAdapterPosition() - 1);
                // Devices with an empty or "unkown" plugin can't be picked; the click is ignored
                // and the activity stays open.
                if (TextUtils.isEmpty(device.getPlugin()) || "unkown".equals(device.getPlugin())) {
                    return;
                }
            }
            Intent intent = new Intent();
            // The choice travels under the "device" extra with RESULT_OK, and finish returns
            // control to the caller.
            intent.putExtra("device", device);
            feedbackActivity.setResult(Activity.RESULT_OK, intent);
            feedbackActivity.finish();
        }
    }

    public class DividerDecoration extends RecyclerView.ItemDecoration {

        /**
         * Ten dp in pixels, read once when built, so the fragment must be attached; only the first
         * child gets this as top offset.
         */
        private int spacing = (int)DensityUtils.dpToPx(getActivity().getResources(), 10);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildPosition(view);
            outRect.top = position == 0 ? spacing : 0;
        }
    }
}
