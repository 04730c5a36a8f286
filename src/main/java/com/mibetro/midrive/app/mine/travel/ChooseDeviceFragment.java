/*
 * Shows the account's devices in a pull-to-refresh list and returns the one the user taps to the
 * previous screen as a fragment result. Two DeviceListPipeLine objects hold the card and offline
 * device pages fetched by AccountDeviceRequest. DeviceListManager merges them into the rows that
 * DeviceAdapter reads by position. The first load, a pull refresh and a load-more each run
 * AppUtils.reportOfflineDevices first, and only the first load and a refresh fetch after its
 * callback gets true. DeviceListCallback, in the same package, finishes refreshes by writing
 * straight into this fragment's package-private fields.
 */
package com.mibetro.midrive.app.mine.travel;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.BaseActivity;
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

public class ChooseDeviceFragment extends SmartRefreshFragment {

    /**
     * Rows per request and per fill. DeviceListCallback repeats this value as a literal 30, so the
     * two must change together.
     */
    private static final int PAGE_SIZE = 30;
    /**
     * Bundle key under which the chosen PlatformDevice travels in the fragment result.
     */
    public static final String EXTRA_DEVICE = "ChooseDeviceFragment_extra_device";
    DeviceListManager deviceProvider;
    DeviceAdapter adapter;
    /**
     * One pipeline per server list. The manager reads from both, so any setData or appendData on
     * them must be followed by fillDevices before the adapter is told.
     */
    DeviceListPipeLine cardDevices, offlineDevices;
    /**
     * Set in onAttach and cast to BaseActivity for snack messages, so the host activity must be a
     * BaseActivity.
     */
    Context context;

    public static ChooseDeviceFragment newInstance() {
        return new ChooseDeviceFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The pipelines are built before the manager because it is handed them here and keeps
        // reading from them.
        cardDevices = new DeviceListPipeLine(PAGE_SIZE);
        offlineDevices = new DeviceListPipeLine(PAGE_SIZE);
        deviceProvider = new DeviceListManager(getActivity(), true, cardDevices, offlineDevices);

        // The adapter field must be set before loadDevices, since the load callbacks call
        // adapter.notifyDataSetChanged.
        DeviceAdapter deviceAdapter = new DeviceAdapter();
        this.adapter = deviceAdapter;
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(deviceAdapter);
        disableMotionSplitting();
        loadDevices();
    }

    public void loadDevices() {
        showCircleProgress();
        // Load-more stays off until a response shows pending devices, so a scroll cannot start
        // loadMoreDevices on half-built state.
        setLoadMoreEnabled(false);
        AppUtils.reportOfflineDevices(getContext(), new BiConsumer<Boolean, String>() {
            @Override
            public void accept(Boolean aBoolean, String s) throws Exception {
                // Only a true flag leads to a fetch. On false, the provider's own loadDevices is
                // tried when the list is empty, and s is shown as a snack otherwise.
                if (aBoolean) {
                    new AccountDeviceRequest(getActivity(), new ResponseListener<AccountDeviceDataPage>() {
                        @Override
                        public void onResponse(AccountDeviceDataPage pageData) {
                            hideCircleProgress();
                            // A first page replaces both pipelines, and reset clears the merged
                            // rows before fillDevices takes up to PAGE_SIZE of them, so stale rows
                            // are not kept.
                            cardDevices.setData(pageData.getCardeviceserviceCardeviceList());
                            offlineDevices.setData(pageData.getOfflinedeviceserviceDeviceList());
                            deviceProvider.reset();
                            deviceProvider.fillDevices(PAGE_SIZE);
                            if (deviceProvider.getDeviceCount() > 0) {
                                if (deviceProvider.hasPendingDevices()) {
                                    setLoadMoreEnabled(true);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                // An empty merged list replaces the list with the full-screen
                                // empty image and text.
                                showFullScreenError(getResources().getDrawable(R.mipmap.ic_app_main_empty),
                                        getString(R.string.device_empty));
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            hideCircleProgress();
                            ((BaseActivity) context).showSnack(errorMsg);
                            // After a failed fetch, the provider's own loadDevices is tried only
                            // if nothing is shown yet. Rows it yields are shown with load-more
                            // kept off, and an empty result leaves the list blank without the
                            // empty screen.
                            if (deviceProvider.getDeviceCount() == 0) {
                                deviceProvider.loadDevices();
                                if (deviceProvider.getDeviceCount() > 0) {
                                    adapter.notifyDataSetChanged();
                                    setLoadMoreEnabled(false);
                                }
                            }
                        }
                    }).fetchDevices(null, PAGE_SIZE, null, PAGE_SIZE);
                } else {
                    hideCircleProgress();
                    if (deviceProvider.getDeviceCount() == 0) {
                        deviceProvider.loadDevices();
                        if (deviceProvider.getDeviceCount() > 0) {
                            adapter.notifyDataSetChanged();
                            setLoadMoreEnabled(false);
                        } else {
                            showFullScreenError(getResources().getDrawable(R.mipmap.ic_app_main_empty),
                                    getString(R.string.device_empty));
                        }
                    } else {
                        ((BaseActivity) context).showSnack(s);
                    }
                }
            }
        });
    }

    /**
     * Asks only for the lists whose pipeline still needs a server page. Each such list gets its
     * last bind time as cursor and PAGE_SIZE as size, and a list that needs none gets a null
     * cursor and size 0. For example, with only the card list needing more, the call is
     * fetchDevices(cardTime, 30, null, 0).
     */
    public void loadMoreDevices() {
        Long cardLastBindTime = null, offlineLastBindTime = null;
        int cardSize = 0, offlineSize = 0;
        if (cardDevices.needLoadNextPage()) {
            cardLastBindTime = cardDevices.getLastBindTime();
            cardSize = PAGE_SIZE;
        }
        if (offlineDevices.needLoadNextPage()) {
            offlineLastBindTime = offlineDevices.getLastBindTime();
            offlineSize = PAGE_SIZE;
        }
        // When neither list needs a page, the else branch only moves more of the data already held
        // into the rows.
        if (cardSize != 0 || offlineSize != 0) {
            int finalCardSize = cardSize, finalOfflineSize = offlineSize;
            new AccountDeviceRequest(getActivity(), new ResponseListener<AccountDeviceDataPage>() {
                @Override
                public void onResponse(AccountDeviceDataPage pageData) {
                    // Only the lists that were asked for are appended, so the other list in the
                    // response is ignored.
                    if (finalCardSize > 0) {
                        cardDevices.appendData(pageData.getCardeviceserviceCardeviceList());
                    }
                    if (finalOfflineSize > 0) {
                        offlineDevices.appendData(pageData.getOfflinedeviceserviceDeviceList());
                    }
                    deviceProvider.fillDevices(PAGE_SIZE);
                    // Load-more is turned off once the manager has nothing pending; this method
                    // never turns it back on.
                    if (!deviceProvider.hasPendingDevices()) {
                        setLoadMoreEnabled(false);
                    }
                    adapter.notifyDataSetChanged();
                    finishRefreshing();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // A failed page appends nothing to either pipeline and only shows the message
                    // through showErrorAndFinish.
                    showErrorAndFinish(errorMsg);
                }
            }).fetchDevices(cardLastBindTime, cardSize, offlineLastBindTime, offlineSize);
        } else {
            deviceProvider.fillDevices(PAGE_SIZE);
            if (!deviceProvider.hasPendingDevices()) {
                setLoadMoreEnabled(false);
            }
            adapter.notifyDataSetChanged();
            finishRefreshing();
        }
    }


    /**
     * Refreshes from the first page through DeviceListCallback, which replaces both lists. On a
     * false flag the current rows stay, load-more comes back only if devices are pending, and the
     * refresh is finished.
     */
    public void refreshDevices() {
        setLoadMoreEnabled(false);
        AppUtils.reportOfflineDevices(getContext(), (aBoolean, s) -> {
            if (aBoolean) {
                new AccountDeviceRequest(getActivity(), new DeviceListCallback(this)).fetchDevices(null, PAGE_SIZE, null, PAGE_SIZE);
            } else {
                ((BaseActivity) this.context).showSnack(s);
                // Resets the no-more-data state so an earlier end of list does not block load-more
                // after this refresh.
                setNoMoreData(false);
                if (deviceProvider.hasPendingDevices()) {
                    setLoadMoreEnabled(true);
                }
                finishRefreshing();
            }

        });
    }

    /**
     * Reads every row straight from deviceProvider by adapter position, so its count and content
     * change only through the manager and a notify call.
     */
    class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {

        private DeviceAdapter() {
        }

        @Override
        @NonNull
        public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DeviceViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_choose_device, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull DeviceViewHolder holder, final int position) {
            holder.titleText.setText(deviceProvider.getDeviceName(position));
            holder.logoView.setImageResource(deviceProvider.getPluginIcon(position));
            // A tap returns the device only when its plugin is non-empty and not the literal
            // "unkown"; otherwise nothing happens and the screen stays open.
            holder.itemView.setOnClickListener(v -> {
                PlatformDevice device = deviceProvider.getDevice(position);
                if (!TextUtils.isEmpty(device.getPlugin()) &&
                        !"unkown".equals(device.getPlugin())) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(EXTRA_DEVICE, device);
                    // Result code 1 with the device under EXTRA_DEVICE, then pop closes this
                    // screen.
                    setFragmentResult(1, bundle);
                    pop();
                }
            });
        }

        @Override
        public int getItemCount() {
            return deviceProvider.getDeviceCount();
        }

        public class DeviceViewHolder extends RecyclerView.ViewHolder {
            TextView titleText;
            ImageView logoView;

            public DeviceViewHolder(@NonNull View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.value);
                logoView = itemView.findViewById(R.id.ivLogo);

            }
        }
    }

    /**
     * Pull-up and pull-down gestures route to loadMoreDevices and refreshDevices.
     */
    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        loadMoreDevices();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        refreshDevices();
    }
}
