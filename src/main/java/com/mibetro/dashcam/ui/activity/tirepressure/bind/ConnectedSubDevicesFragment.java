/*
 * Lists the sub-devices paired with the connected main device in a two-column grid and lets the
 * user connect to, add or inspect them. loadSubDevices asks the server for the list, refills the
 * shared subDevices list, and switches between the grid and an empty or network-error layout. It
 * runs from lazyInit, from the retry button, and whenever a Boolean is posted on
 * CALL_SUB_DEVICE_LIST_KEY; that value decides whether the progress circle shows. Tapping a type-1
 * tile fetches that sub-device and, on success, starts WifiConnectActivity. The details icon
 * pushes SubDeviceDetailsFragment, and both the more button and the empty-state button push
 * AddSubDeviceFragment.
 */
package com.mibetro.dashcam.ui.activity.tirepressure.bind;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.download.DashCamManager;
import com.mibetro.dashcam.model.DBSubDeviceInfo;
import com.mibetro.dashcam.model.SubDevice;
import com.mibetro.dashcam.net.service.GetSubdeviceListService;
import com.mibetro.dashcam.net.service.GetSubdeviceService;
import com.mibetro.dashcam.ui.activity.WifiConnectActivity;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.DensityUtils;
import com.mibetro.midrive.base.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 主设备界面：主设备连接之后，在该界面展示配对的子设备
 */
public class ConnectedSubDevicesFragment extends BaseFragment {
    /**
     * Other screens post on this key to make this page reload. The posted Boolean becomes
     * showProgress, so posting false (as UnbindCallback does) reloads without the circle.
     */
    public static final String CALL_SUB_DEVICE_LIST_KEY = "call_sub_device_list";

    private ConnectedDevicesActivity activity;
    private RecyclerView recyclerView;
    private ConnectedDevicesAdapter adapter;
    private DeviceDbService deviceManager;
    private TextView descView;
    private ImageView statusImage;
    private TextView statusText;
    private TextView addButton;
    /**
     * Backing data for the adapter. It is changed in place and followed by notifyDataSetChanged,
     * so the adapter always reads this same list instance.
     */
    private final List<SubDevice> subDevices = new ArrayList<>();
    private View emptyLayout;
    /**
     * True by default so the first load shows the progress circle; only a bus event changes it.
     */
    private boolean showProgress=true;

    public static ConnectedSubDevicesFragment newInstance() {
        ConnectedSubDevicesFragment fragment = new ConnectedSubDevicesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private void loadSubDevices() {
        // Both callbacks call hideCircleProgress, whether or not a circle was shown.
        if (showProgress){
            showCircleProgress();
        }

        new GetSubdeviceListService(requireContext(), new ResponseListener<List<SubDevice>>() {
            @Override
            public void onResponse(List<SubDevice> result) {
                hideCircleProgress();
                // Cleared before the check, so a null or empty reply drops tiles from an earlier
                // load.
                subDevices.clear();
                if (null != result && result.size() > 0) {
                    descView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    subDevices.addAll(result);
                } else {

                    showEmptyState(true);
                }

                // The adapter is notified only when tiles remain. With an empty list,
                // showEmptyState has already hidden the grid.
                boolean notNull = adapter != null;
                boolean flag = !subDevices.isEmpty();
                if (flag & notNull) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                hideCircleProgress();
                // The retry layout replaces the grid only when there is no network at all. A
                // server error on a working network keeps the current grid and shows only the
                // snack.
                if (!NetworkUtils.isNetworkAvailable()) {
                    showEmptyState(false);
                }
                showSnack(R.string.dc_net_error);
            }
        }).getSubdeviceList(activity.getDeviceID());
    }

    /**
     * Builds SubDevice items from locally stored records for the current main device, copying id,
     * type and offline device id, and toggles the same three views as the network path.
     */
    private void loadFromDatabase() {
        List<DBSubDeviceInfo> dbSubDeviceInfos = deviceManager.querySubDeviceInfos(activity.getDeviceID());

        if (null != dbSubDeviceInfos && dbSubDeviceInfos.size() > 0) {
            subDevices.clear();
            descView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            for (DBSubDeviceInfo dbSubDeviceInfo : dbSubDeviceInfos) {
                SubDevice subDevice = new SubDevice();
                subDevice.setId(dbSubDeviceInfo.getId());
                subDevice.setType(dbSubDeviceInfo.getType());
                subDevice.setOfflineDeviceId(dbSubDeviceInfo.getOfflineDeviceId());
                subDevices.add(subDevice);
            }
        } else {
            descView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dc_fragment_connected_devices, container, true);
        bindViews(rootView);

        // Observed with the view lifecycle owner, so the observer ends with the view and a new one
        // is registered on each createView.
        LiveDataBus.getInstance().with(CALL_SUB_DEVICE_LIST_KEY,Boolean.class).observe(getViewLifecycleOwner(),flag->{
            AppLog.logDebug("sss","createView: 解绑 绑定 或更新成功 ");
            showProgress = flag;
            loadSubDevices();
        });
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        loadSubDevices();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be ConnectedDevicesActivity; any other host throws ClassCastException
        // here.
        activity = (ConnectedDevicesActivity) context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceManager = DeviceDbService.getInstance(requireContext());
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Title comes from the host's plugin name. The more button opens the add page for this
        // main device with no extra parameter.
        activity.setTitle(activity.getPluginName());
        activity.setMoreButton(R.drawable.dc_nav_add_more, v -> extraTransaction().start(AddSubDeviceFragment.newInstance(activity.getDeviceID(), null)));
    }


    /**
     * true means the list is empty: the button opens the add page. false means the network failed:
     * the button reruns loadSubDevices. Both cases hide the description and the grid.
     */
    private void showEmptyState(boolean devicesEmpty) {
        descView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        if (devicesEmpty) {
            statusImage.setImageResource(R.mipmap.ic_app_main_empty);
            statusText.setText(getString(R.string.device_empty));
            addButton.setText(getString(R.string.add_device));
            addButton.setOnClickListener(v -> extraTransaction().start(AddSubDeviceFragment.newInstance(activity.getDeviceID(), null)));
        } else {
            statusImage.setImageResource(R.mipmap.ic_base_net_error);
            statusText.setText(R.string.dc_net_error);
            addButton.setText(R.string.dc_retry);
            addButton.setOnClickListener(v -> loadSubDevices());
        }
    }

    private void bindViews(View rootView) {
        descView = rootView.findViewById(R.id.tvDesc);
        recyclerView = rootView.findViewById(R.id.recycleView);
        emptyLayout = rootView.findViewById(R.id.llNull);
        addButton = rootView.findViewById(R.id.tvAdd);
        statusImage = rootView.findViewById(R.id.ivStatus);
        statusText = rootView.findViewById(R.id.tvStatus);
        // Two columns; the item decoration below relies on this count.
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ConnectedDevicesAdapter();
        //Item之间的间隔
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every tile gets a 15dp bottom gap, and only odd positions get a 15dp left gap.
                // For example, positions 0 and 1 share a row: 0 gets left 0 and 1 gets 15dp, so
                // only the gap between columns is added. A view no longer in the adapter reports
                // NO_POSITION (-1), whose remainder is -1, so it keeps the 15dp.
                int position = parent.getChildAdapterPosition(view);
                outRect.left = (int) DensityUtils.dpToPx(getResources(), 15f);
                outRect.bottom = (int) DensityUtils.dpToPx(getResources(), 15f);
                if (position % 2 == 0) {
                    outRect.left = 0;
                }

            }
        };

        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.setAdapter(adapter);
    }

    /**
     * Fetches the sub-device from the server before connecting. A null reply only hides the
     * circle.
     */
    private void connectSubDevice(long id) {

        showCircleProgress();

        new GetSubdeviceService(requireContext(), new ResponseListener<SubDevice>() {
            @Override
            public void onResponse(SubDevice result) {
                hideCircleProgress();
                if (null != result) {
                    Bundle bundle = new Bundle();
                    bundle.putString("deviceId", activity.getDeviceID());
                    bundle.putString("subDeviceId", String.valueOf(id));
                    // Main devices whose plugin reports BLE support are addressed by their Wi-Fi
                    // MAC, others by their device id. The main-device id and the sub-device id
                    // also travel in the bundle.
                    String deviceId = DashCamManager.getInstance(activity).getDashCamByPlugin(activity.getPlugin()).supportBLE()
                            ? activity.getDevice().getWifiMac() : activity.getDevice().getDeviceId();
                    WifiConnectActivity.start(activity, 2, deviceId, activity.getDeviceID(), bundle);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                hideCircleProgress();
                showSnack(R.string.net_error);
            }
        }).getSubdevice((int) id, activity.getDeviceID());
    }

    private class ConnectedDevicesAdapter extends RecyclerView.Adapter<ConnectedDevicesAdapter.ConnectedDeviceViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull ConnectedDeviceViewHolder holder, int position) {
            SubDevice device = subDevices.get(position);
            // A null entry returns early, so a recycled holder keeps whatever it last showed.
            if (null == device) {
                return;
            }

            // Only type 1 gets the tire-pressure name, icon and connect action; other types keep
            // the layout's defaults.
            if (device.getType() == 1) {
                holder.nameView.setText(R.string.dc_sub_device_name_tire_pressure);
                holder.iconView.setImageResource(R.mipmap.dc_sub_device_tire_pressure);
            }

            holder.itemView.setOnClickListener(v -> {
                // Taps that ClickThrottle reports as too fast are dropped before any request
                // starts.
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                if (device.getType() == 1) {
                    // 连接到主设备
                    connectSubDevice(device.getId());
                }
            });

            // The details icon works for every type. The whole SubDevice is handed to the next
            // page as a Parcelable argument.
            holder.detailsView.setOnClickListener(v -> {
                extraTransaction()
                        .setCustomAnimations(R.anim.v_fragment_enter, R.anim.v_fragment_pop_exit,
                                R.anim.v_fragment_pop_enter, R.anim.v_fragment_exit)
                        .start(SubDeviceDetailsFragment.newInstance(device));
            });

        }

        @NonNull
        @Override
        public ConnectedDeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ConnectedDeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_sub_device_connected, parent, false));
        }

        @Override
        public int getItemCount() {
            return subDevices.size();
        }

        public class ConnectedDeviceViewHolder extends RecyclerView.ViewHolder {
            private final TextView nameView;
            private final ImageView iconView;
            private final ImageView detailsView;

            public ConnectedDeviceViewHolder(@NonNull View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.tvSubDeviceName);
                iconView = itemView.findViewById(R.id.ivSubDevice);
                detailsView = itemView.findViewById(R.id.ivDetails);
            }
        }
    }
}
