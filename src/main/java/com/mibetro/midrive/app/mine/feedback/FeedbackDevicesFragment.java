/*
 * Shows a paged list of the account's devices for picking one in feedback, with a fixed first row
 * standing for the app itself, and hands the chosen device back to the host activity as its
 * result. Two DeviceListPipeLine buffers hold the card and offline device lists from the server,
 * and DeviceListManager merges them into the shown list, PAGE_SIZE entries at a time. The first
 * load and pull-to-refresh run only after AppUtils.reportOfflineDevices answers, while load-more
 * asks the server only for lists whose buffer needs another page. onAttach must set the activity
 * and onViewCreated must build the pipelines before any load runs.
 */
package com.mibetro.midrive.app.mine.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.request.AccountDeviceRequest;
import com.mibetro.midrive.app.auth.AppUtils;
import com.mibetro.midrive.app.device.DeviceListManager;
import com.mibetro.midrive.app.model.AccountDeviceDataPage;
import com.mibetro.midrive.app.model.DeviceListPipeLine;
import com.mibetro.midrive.app.view.SmartRefreshFragment;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import io.reactivex.functions.BiConsumer;

public class FeedbackDevicesFragment extends SmartRefreshFragment {
    /**
     * Key for the chosen PlatformDevice in the result Intent read by whoever started the host
     * activity.
     */
    public static final String EXTRA_DEVICE = "FragmentFeedbackDevices_extra_device";
    /**
     * Used both as the per-list request size and as the number of entries each fillDevices call
     * moves into the shown list.
     */
    private static final int PAGE_SIZE = 30;

    DeviceAdapter recyclerAdapter;

    /**
     * Set in onAttach by a cast, so a host that is not a FeedBackDevicesActivity throws
     * ClassCastException when the fragment is attached.
     */
    FeedBackDevicesActivity activity;

    /**
     * Buffers of card devices received from the server, read by deviceListManager; the offline
     * field below does the same for offline devices.
     */
    DeviceListPipeLine cardDevicePipeline;

    DeviceListPipeLine offlineDevicePipeline;

    DeviceListManager deviceListManager;


    public static FeedbackDevicesFragment newInstance() {
        FeedbackDevicesFragment fragment = new FeedbackDevicesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (FeedBackDevicesActivity) context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cardDevicePipeline = new DeviceListPipeLine(PAGE_SIZE);
        offlineDevicePipeline = new DeviceListPipeLine(PAGE_SIZE);
        // Built after both pipelines because it reads from them; recreating all three here gives
        // each new view empty buffers.
        deviceListManager = new DeviceListManager(getActivity(), true, cardDevicePipeline, offlineDevicePipeline);

        recyclerAdapter = new DeviceAdapter();
        setLayoutManager(new LinearLayoutManager(activity));
        setAdapter(recyclerAdapter);
        disableMotionSplitting();
        loadDevices();
    }

    /**
     * Shows progress and keeps load-more off until data arrives. If the offline report succeeds,
     * the first page of both lists is fetched and handed to AccountDeviceCallback. If it fails,
     * the fragment falls back to deviceListManager.loadDevices when the list is still empty, and
     * shows the error message when it already has devices.
     */
    public void loadDevices() {
        showCircleProgress();
        setLoadMoreEnabled(false);
        AppUtils.reportOfflineDevices(getContext(), new BiConsumer<Boolean, String>() {
            @Override
            public void accept(Boolean success, String errorMsg) throws Exception {
                if (success) {
                    AccountDeviceRequest deviceRequest = new AccountDeviceRequest(getActivity(), new AccountDeviceCallback(FeedbackDevicesFragment.this));
                    // Null bind times ask for the first page of each list, PAGE_SIZE devices
                    // apiece.
                    deviceRequest.fetchDevices(null, PAGE_SIZE, null, PAGE_SIZE);
                } else {
                    hideCircleProgress();
                    if (deviceListManager.getDeviceCount() == 0) {
                        deviceListManager.loadDevices();
                        // The list is redrawn only when the fallback load actually produced
                        // devices; otherwise the empty list stays as it is.
                        if (deviceListManager.getDeviceCount() > 0) {
                            recyclerAdapter.notifyDataSetChanged();
                            setLoadMoreEnabled(false);
                        }
                    } else {
                        activity.showSnack(errorMsg);
                    }
                }
            }
        });
    }

    /**
     * Builds one request covering only the lists whose pipeline needs another page. A list that
     * needs none keeps a null bind time and a page size of 0. For example, if only the card
     * pipeline needs more, the call becomes fetchDevices(cardLastTime, 30, null, 0).
     */
    public void loadMoreDevices() {
        Long cardLastBindTime = null;
        int cardPageSize = 0;
        Long offlineLastBindTime = null;
        int offlinePageSize = 0;

        if (cardDevicePipeline.needLoadNextPage()) {
            cardLastBindTime = cardDevicePipeline.getLastBindTime();
            cardPageSize = PAGE_SIZE;
        }

        if (offlineDevicePipeline.needLoadNextPage()) {
            offlineLastBindTime = offlineDevicePipeline.getLastBindTime();
            offlinePageSize = PAGE_SIZE;
        }

        // Neither pipeline needs the server, so the next PAGE_SIZE entries come from data already
        // buffered, and load-more turns off once nothing is pending.
        if (cardPageSize == 0 && offlinePageSize == 0) {
            deviceListManager.fillDevices(PAGE_SIZE);
            if (!deviceListManager.hasPendingDevices()) {
                setLoadMoreEnabled(false);
            }
            recyclerAdapter.notifyDataSetChanged();
            finishRefreshing();
            return;
        }

        // Copies the sizes into effectively final locals so the anonymous listener can read them.
        int finalOfflinePageSize = offlinePageSize;
        int finalCardPageSize = cardPageSize;
        AccountDeviceRequest deviceRequest = new AccountDeviceRequest(getActivity(), new ResponseListener<AccountDeviceDataPage>() {
            @Override
            public void onResponse(AccountDeviceDataPage deviceDatePage) {
                // Data is appended only to lists that were requested, so a list sent with size 0
                // leaves its pipeline untouched.
                if (finalCardPageSize > 0) {
                    cardDevicePipeline.appendData(deviceDatePage.getCardeviceserviceCardeviceList());
                }
                if (finalOfflinePageSize > 0) {
                    offlineDevicePipeline.appendData(deviceDatePage.getOfflinedeviceserviceDeviceList());
                }

                deviceListManager.fillDevices(PAGE_SIZE);

                if (!deviceListManager.hasPendingDevices()) {
                    setLoadMoreEnabled(false);
                }

                recyclerAdapter.notifyDataSetChanged();
                finishRefreshing();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // A failed page ends the load-more state with an error, and the pipelines stay as
                // they were.
                showErrorAndFinish(errorMsg);
            }
        });
        deviceRequest.fetchDevices(cardLastBindTime, cardPageSize, offlineLastBindTime, offlinePageSize);
    }

    /**
     * Replaces both pipelines with a fresh first page and rebuilds the shown list from the start.
     * Every failure path still calls finishRefreshing so the refresh indicator stops.
     */
    public void refreshDevices() {
        setLoadMoreEnabled(false);
        AppUtils.reportOfflineDevices(getContext(), new BiConsumer<Boolean, String>() {
            @Override
            public void accept(Boolean success, String errorMsg) throws Exception {
                if (success) {
                    AccountDeviceRequest deviceRequest = new AccountDeviceRequest(getActivity(), new ResponseListener<AccountDeviceDataPage>() {
                        @Override
                        public void onResponse(AccountDeviceDataPage deviceDatePage) {
                            // Clears any earlier no-more-data state before the new data is set.
                            setNoMoreData(false);
                            cardDevicePipeline.setData(deviceDatePage.getCardeviceserviceCardeviceList());
                            offlineDevicePipeline.setData(deviceDatePage.getOfflinedeviceserviceDeviceList());

                            // Reset comes before fill so the shown list is rebuilt from the new
                            // data instead of growing on top of the old entries.
                            deviceListManager.reset();
                            deviceListManager.fillDevices(PAGE_SIZE);
                            // Load-more is turned on only when something is shown and more devices
                            // are still pending; otherwise it stays off from the start of the
                            // refresh.
                            if (deviceListManager.getDeviceCount() > 0) {
                                if (deviceListManager.hasPendingDevices()) {
                                    setLoadMoreEnabled(true);
                                }
                            }
                            recyclerAdapter.notifyDataSetChanged();
                            finishRefreshing();
                        }

                        @Override
                        public void onError(int errorCode, String requestErrorMsg) {
                            activity.showSnack(requestErrorMsg);
                            setNoMoreData(false);
                            finishRefreshing();
                        }
                    });
                    deviceRequest.fetchDevices(null, PAGE_SIZE, null, PAGE_SIZE);
                } else {
                    activity.showSnack(errorMsg);
                    setNoMoreData(false);
                    finishRefreshing();
                }
            }
        });
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        refreshDevices();
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        loadMoreDevices();
    }


    /**
     * Row 0 is the app entry, so the adapter reports one row more than the manager holds and
     * adapter position p maps to manager index p - 1.
     */
    public class DeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> {
        @Override
        public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_device, parent, false));
        }

        @Override
        public void onBindViewHolder(DeviceViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            // With no devices this is still 1, so the app row is always listed.
            return deviceListManager.getDeviceCount() + 1;
        }
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView valueView;

        public DeviceViewHolder(View view) {
            super(view);
            valueView = view.findViewById(R.id.value);
            view.setOnClickListener(this);
        }

        public void bind(int position) {
            if (position == 0) {
                valueView.setText(getString(R.string.app_name));
            } else {
                // Shifts by one to skip the app row, matching getItemCount.
                valueView.setText(deviceListManager.getDeviceName(position - 1));
            }
        }

        @Override
        public void onClick(View view) {
            PlatformDevice device;
            if (getAdapterPosition() == 0) {
                // the first entry stands for the app itself
                device = new PlatformDevice();
                device.setName(getString(R.string.app_name));
            } else {
                // Same position shift by one as in bind.
                device = deviceListManager.getDevice(getAdapterPosition() - 1);
                // devices without a known plugin cannot be picked
                if (TextUtils.isEmpty(device.getPlugin()) || "unkown".equals(device.getPlugin())) {
                    return;
                }
            }
            // The app entry and any device that passes the plugin check both return here with
            // RESULT_OK and close the activity.
            Intent data = new Intent();
            data.putExtra(EXTRA_DEVICE, device);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }

    }
}
