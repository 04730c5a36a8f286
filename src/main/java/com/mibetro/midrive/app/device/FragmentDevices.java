/*
 * Shows the account's devices in a paged RecyclerView where a row can be swiped open for deletion
 * and tapped for details. Two DeviceListPipeLine objects hold the fetched card-device and
 * offline-device lists, and DeviceListManager merges them and exposes up to PAGE_SIZE more rows
 * per fill. The adapter and view holders read every count and device from that manager.
 * loadDevices and onLoadMore first call AppUtils.reportOfflineDevices and, on success, refetch the
 * first page of both lists and rebuild the manager. onRefresh instead appends the next page of
 * whichever list needs one. When the report or request fails and nothing is shown, the manager's
 * own loadDevices is the fallback.
 */
package com.mibetro.midrive.app.device;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.request.AccountDeviceRequest;
import com.mibetro.midrive.app.auth.AppUtils;
import com.mibetro.midrive.app.model.AccountDeviceDataPage;
import com.mibetro.midrive.app.model.DeviceListPipeLine;
import com.mibetro.midrive.app.view.SmartRefreshFragment;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.SwipeLayout;
import com.mibetro.midrive.base.ui.view.SwipeTouchListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.mibetro.midrive.base.util.DensityUtils;

@Deprecated
public class FragmentDevices extends SmartRefreshFragment {

    /**
     * Single source for the adapter: row count, device per position, delete support, icon and OTA
     * flag all come from here.
     */
    private DeviceListManager deviceManager;
    /**
     * Used both as the per-list fetch limit sent to the server and as the number of rows each
     * fillDevices call adds.
     */
    private static final int PAGE_SIZE = 30;
    /**
     * Holds the card-device list from responses; onRefresh asks it whether a further page is
     * needed and for the last bind time to page from.
     */
    private DeviceListPipeLine cardPipeline;
    /**
     * Same role as cardPipeline for the offline-device list, so the two lists page independently.
     */
    private DeviceListPipeLine offlinePipeline;
    /**
     * Updated from hasPendingDevices after each fill; selectDevice shows the empty view only when
     * no rows remain and this is false.
     */
    private boolean hasMorePages;

    private DevicesActivity activity;
    private DeviceAdapter deviceAdapter;
    private SwipeTouchListener itemSwipeManager;
    /**
     * Starts true so the first onResume performs a full load; markNeedsReload sets it again to
     * force the next resume to reload.
     */
    private boolean needsReload = true;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        cardPipeline = new DeviceListPipeLine(PAGE_SIZE);
        offlinePipeline = new DeviceListPipeLine(PAGE_SIZE);
        deviceManager = new DeviceListManager( getActivity(), true,cardPipeline, offlinePipeline);

        // The cast requires the host to be a DevicesActivity; any other host throws
        // ClassCastException here.
        activity = (DevicesActivity) getActivity();
        deviceAdapter = new DeviceAdapter();
        itemSwipeManager = new SwipeTouchListener();
        // The same listener is bound to every row's SwipeLayout in bindDevice, which lets onResume
        // and selectDevice close or release the open row through it.
        activity.setTouchInterceptor(itemSwipeManager);

        setLayoutManager(new LinearLayoutManager(getContext()));
        addItemDecoration(new SpacingDecoration());
        setAdapter(deviceAdapter);
        disableMotionSplitting();
    }


    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any row left swiped open is closed before the list is shown again.
        itemSwipeManager.closeOpenLayout();
        // A full load runs only once per needsReload; otherwise the existing rows are just
        // rebound, for example after returning from the detail screen.
        if(needsReload) {
            needsReload = false;
            loadDevices();
        } else {
            deviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Full reload with a progress spinner: reportOfflineDevices runs first, and only its success
     * leads to a server fetch; failure falls back to the manager's own loadDevices.
     */
    public void loadDevices() {
        showCircleProgress();
        // Load-more stays off until a response shows the manager still has pending devices.
        setLoadMoreEnabled(false);
        AppUtils.reportOfflineDevices(getContext(), new io.reactivex.functions.BiConsumer<Boolean, String>() {
            @Override
            public void accept(Boolean isSuccess, String s) throws Exception {
                if(isSuccess) {
                    AccountDeviceRequest request = new AccountDeviceRequest(getActivity(), new ResponseListener<AccountDeviceDataPage>() {
                        @Override
                        public void onResponse(AccountDeviceDataPage response) {
                            hideCircleProgress();

                            cardPipeline.setData(response.getCardeviceserviceCardeviceList());
                            offlinePipeline.setData(response.getOfflinedeviceserviceDeviceList());

                            // reset drops the current rows so fillDevices rebuilds from the new
                            // pipeline data; without it the fresh first page would be added after
                            // the old rows.
                            deviceManager.reset();
                            deviceManager.fillDevices(PAGE_SIZE);

                            // Zero rows means the empty view replaces the list rather than an
                            // error screen.
                            if(deviceManager.getDeviceCount() <= 0) {
                                setRecyclerVisibility(View.INVISIBLE);
                                activity.showEmptyView();
                                hideFullScreenError();
                            } else {
                                setRecyclerVisibility(View.VISIBLE);
                                activity.hideFullScreenError();
                                hideFullScreenError();
                                if(deviceManager.hasPendingDevices()) {
                                    setLoadMoreEnabled(true);
                                    hasMorePages = true;
                                } else {
                                    hasMorePages = false;
                                }
                                deviceAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            hideCircleProgress();

                            // Only an empty list triggers the fallback; if rows are already shown
                            // they are kept and the error is reported in a snackbar.
                            if(deviceManager.getDeviceCount() == 0) {
                                deviceManager.loadDevices();
                                if(deviceManager.getDeviceCount() > 0) {
                                    setRecyclerVisibility(View.VISIBLE);
                                    activity.hideFullScreenError();
                                    hideFullScreenError();
                                    deviceAdapter.notifyDataSetChanged();
                                    // Rows from the fallback never enable load-more, because no
                                    // server paging state exists for them.
                                    setLoadMoreEnabled(false);
                                } else {
                                    setRecyclerVisibility(View.INVISIBLE);
                                    activity.hideFullScreenError();
                                    showFullScreenError(0);
                                }
                            } else {
                                activity.showSnack(errorMessage);
                            }
                        }
                    });
                    // Null bind times request the first page of both lists, PAGE_SIZE (30) entries
                    // each.
                    request.fetchDevices(null, PAGE_SIZE, null, PAGE_SIZE);

                } else {
                    hideCircleProgress();
                    // The report's message is shown only when rows are already on screen; an empty
                    // list instead ends in the full-screen error below.
                    if(deviceManager.getDeviceCount() > 0) {
                        activity.showSnack(s);
                    }
                    // Clears the current rows before the fallback, so only what the manager's
                    // loadDevices produces is shown.
                    deviceManager.reset();
                    deviceManager.loadDevices();
                    if(deviceManager.getDeviceCount() > 0) {
                        setRecyclerVisibility(View.VISIBLE);
                        activity.hideFullScreenError();
                        hideFullScreenError();
                        deviceAdapter.notifyDataSetChanged();
                        setLoadMoreEnabled(false);
                    } else {
                        setRecyclerVisibility(View.INVISIBLE);
                        activity.hideFullScreenError();
                        showFullScreenError(0);
                    }
                }
            }
        });
    }

    /**
     * Only sets the flag; the reload itself happens on the next onResume.
     */
    public void markNeedsReload() {
        needsReload = true;
    }

    /**
     * Refetches the first page of both lists and rebuilds the rows, like loadDevices but without
     * the spinner and the fallback; every failure path shows a snackbar and calls
     * setNoMoreData(false).
     */
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {

        setLoadMoreEnabled(false);
        AppUtils.reportOfflineDevices(getContext(), new io.reactivex.functions.BiConsumer<Boolean, String>() {
            @Override
            public void accept(Boolean isSuccess, String s) throws Exception {
                if (isSuccess) {
                    AccountDeviceRequest request = new AccountDeviceRequest(getActivity(), new ResponseListener<AccountDeviceDataPage>() {
                        @Override
                        public void onResponse(AccountDeviceDataPage response) {
                            setRecyclerVisibility(View.VISIBLE);
                            activity.hideFullScreenError();
                            hideFullScreenError();
                            setNoMoreData(false);
                            cardPipeline.setData(response.getCardeviceserviceCardeviceList());
                            offlinePipeline.setData(response.getOfflinedeviceserviceDeviceList());

                            // As in loadDevices, the rows are rebuilt from scratch rather than
                            // appended.
                            deviceManager.reset();
                            deviceManager.fillDevices(PAGE_SIZE);

                            if (deviceManager.getDeviceCount() <= 0) {
                                setRecyclerVisibility(View.INVISIBLE);
                                activity.showEmptyView();
                            } else {
                                if(deviceManager.hasPendingDevices()) {
                                    setLoadMoreEnabled(true);
                                    hasMorePages = true;
                                } else {
                                    hasMorePages = false;
                                }
                                deviceAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            activity.showSnack(errorMessage);
                            setNoMoreData(false);
                        }
                    });
                    request.fetchDevices(null, PAGE_SIZE, null, PAGE_SIZE);
                } else {
                    activity.showSnack(s);
                    setNoMoreData(false);
                }
            }
        });

    }

    /**
     * Deletes the row at position through the manager; on success it posts "auto_refresh" on
     * LiveDataBus, removes that row and releases the swiped layout, otherwise shows the returned
     * message.
     */
    public void selectDevice(final int position) {
        showCircleProgress();
        deviceManager.deleteDevice2(position, new io.reactivex.functions.BiConsumer<Boolean, String>() {
            @Override
            public void accept(Boolean isSuccess, String s) throws Exception {
                hideCircleProgress();
                if(isSuccess) {
                    LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
                    // The removal animation assumes the manager has already removed the device at
                    // this same position.
                    deviceAdapter.notifyItemRemoved(position);
                    itemSwipeManager.releaseLayout();
                    // An empty screen is shown only if no rows remain and no further server page
                    // is expected; otherwise the list stays visible.
                    if(deviceManager.getDeviceCount() == 0 && !hasMorePages) {
                        setRecyclerVisibility(View.INVISIBLE);
                        activity.showEmptyView();
                        hideFullScreenError();
                    }
                } else {
                    activity.showSnack(s);
                }
            }
        });
    }

    /**
     * Pages forward: a limit of 0 skips that list, and each list that needs its next page asks for
     * PAGE_SIZE entries after its last bind time. Example: card needs a page and offline does not,
     * giving fetchDevices(cardLast, 30, null, 0), and only the card response is appended.
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        int cardLimit = 0;
        Long cardLastBindTime = null;
        int offlineLimit = 0;
        Long offlineLastBindTime = null;

        if(cardPipeline.needLoadNextPage()) {
            cardLimit = PAGE_SIZE;
            cardLastBindTime = cardPipeline.getLastBindTime();
        }
        if(offlinePipeline.needLoadNextPage()) {
            offlineLimit = PAGE_SIZE;
            offlineLastBindTime = offlinePipeline.getLastBindTime();
        }

        // Neither list needs a server page, so the next PAGE_SIZE rows are filled from data
        // already held.
        if(cardLimit == 0 && offlineLimit == 0) {
            deviceManager.fillDevices(PAGE_SIZE);
            deviceAdapter.notifyDataSetChanged();
            if(!deviceManager.hasPendingDevices()) {
                setLoadMoreEnabled(false);
                hasMorePages = false;
            }
            finishRefreshing();
        } else {
            // Final copies let the callback tell which lists were requested, so only those
            // responses are appended.
            final int cardCount = cardLimit;
            final int offlineCount = offlineLimit;
            AccountDeviceRequest request = new AccountDeviceRequest(getActivity(), new ResponseListener<AccountDeviceDataPage>() {
                @Override
                public void onResponse(AccountDeviceDataPage response) {

                    if (cardCount > 0) {
                        cardPipeline.appendData(response.getCardeviceserviceCardeviceList());
                    }
                    if (offlineCount > 0) {
                        offlinePipeline.appendData(response.getOfflinedeviceserviceDeviceList());
                    }
                    deviceManager.fillDevices(PAGE_SIZE);
                    deviceAdapter.notifyDataSetChanged();
                    if(!deviceManager.hasPendingDevices()) {
                        setLoadMoreEnabled(false);
                        hasMorePages = false;
                    } else {
                        hasMorePages = true;
                    }
                    finishRefreshing();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    // The already appended data and rows are left as they are.
                    showErrorAndFinish(errorMessage);
                }
            });
            request.fetchDevices(cardLastBindTime, cardCount, offlineLastBindTime, offlineCount);
        }
    }

    /**
     * Row count comes straight from the manager; getItemViewType is not overridden, so viewType is
     * always the default 0.
     */
    public class DeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> {

        @Override
        public int getItemCount() {
            return deviceManager.getDeviceCount();
        }

        @Override
        @NonNull
        public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device, parent, false), viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
            holder.bindDevice(position);
        }
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView iconView;
        private TextView nameView;
        private View divider;
        private View contentView;
        private TextView actionView;
        private SwipeLayout swipeLayout;
        private ImageView notifyMarkView;

        public DeviceViewHolder(View itemView, int viewType) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe);
            iconView = swipeLayout.findViewById(R.id.icon);
            nameView = swipeLayout.findViewById(R.id.name);
            divider = swipeLayout.findViewById(R.id.divider);
            contentView = swipeLayout.findViewById(R.id.content);
            actionView = swipeLayout.findViewById(R.id.action);
            notifyMarkView = swipeLayout.findViewById(R.id.notify_mark);
            contentView.setOnClickListener(this);
            actionView.setOnClickListener(this);
        }

        /**
         * Rebinds the shared swipe listener to this row's layout and allows swiping only if the
         * manager says the device supports deletion.
         */
        public void bindDevice(int position) {
            itemSwipeManager.bindLayout(swipeLayout);
            swipeLayout.setSwipeEnabled(deviceManager.supportsDelete(position));

            iconView.setImageResource(deviceManager.getPluginSmallIcon(position));
            PlatformDevice device = deviceManager.getDevice(position);
            // Devices whose plugin is "unkown" get the generic unknown-device label instead of
            // their own name.
            if(!"unkown".equals(device.getPlugin())) {
                nameView.setText(device.getName());
            } else {
                nameView.setText(R.string.unknow_device);
            }

            notifyMarkView.setVisibility(deviceManager.hasOta(position) ? View.VISIBLE : View.GONE);
            // The divider is hidden on the first row only, which pairs with SpacingDecoration's
            // gap above that row.
            divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            // The action button asks for confirmation; the position is read when confirm is
            // pressed, so it reflects changes made while the dialog was open.
            if(v.getId() == R.id.action) {
                final MessageDialog dialog = new MessageDialog(getContext());
                dialog.setMessageText(getString(R.string.device_delete_confirm));
                dialog.setLeftButton(getString(R.string.cancel), (View.OnClickListener) null);
                dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectDevice(getAdapterPosition());
                    }
                });
                dialog.show();
            } else if (v.getId() == R.id.content) {
                // A tap opens the detail screen with request code 1, passing the device as the
                // "device" extra; null devices and "unkown" plugins do nothing.
                PlatformDevice device = deviceManager.getDevice(getAdapterPosition());
                if(device != null && !"unkown".equals(device.getPlugin())) {
                    Intent intent = new Intent(activity, DeviceDetailActivity.class);
                    intent.putExtra("device", device);
                    activity.startActivityForResult(intent, 1);
                }
            }
        }
    }

    /**
     * Adds a 10 dp gap above the first adapter position only; the size is computed on
     * construction, so getActivity must be non-null then, as it is in onCreate.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing = (int) DensityUtils.dpToPx(getActivity().getResources(), 10);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = parent.getChildAdapterPosition(view) == 0 ? spacing : 0;
        }
    }
}
