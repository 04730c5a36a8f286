/*
 * Shows a list of sub-device kinds that can be paired with the main device, and opens the
 * sensor-adding screen when a row is tapped. The factory stores the device id and an extra string
 * in the arguments. onCreate reads them back, loads the stored device record, and takes the
 * session helper already registered for that id, building one from the record when none exists.
 * createView inflates the layout once, refills the types list with the single tire-pressure entry,
 * and attaches an adapter that reads that list directly, so the list is filled before the adapter
 * is set.
 */
package com.mibetro.dashcam.ui.activity.tirepressure.bind;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ble.DashcamDeviceHelper;
import com.mibetro.dashcam.ble.DeviceSessionFactory;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.midrive.base.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加可配对的设备
 */
public class AddSubDeviceFragment extends BaseFragment {
    /**
     * Type code held in types. The adapter compares it with equals both when binding the row and
     * when deciding what a tap opens.
     */
    private static final Integer TYPE_TIRE_PRESSURE = 0;

    private static final String DEVICE_ID_KEY = "device_id";
    private static final String PARAM2_KEY = "param2";

    private DeviceDbService deviceManager;
    private View rootView;
    /**
     * Rows shown by the adapter. It is cleared and refilled in createView, so a re-created view
     * never lists the entry twice.
     */
    private final List<Integer> types = new ArrayList<>();
    private ConnectedDevicesActivity activity;
    private DBDevice device;
    private DashcamDeviceHelper connectedDevice;
    private String deviceId;
    private String extraParam;


    private void addDefaultType() {
        types.add(TYPE_TIRE_PRESSURE);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only on the first createView of this instance. With attachToRoot
        // true, inflate returns container itself, so rootView holds the container and later
        // lookups search inside it.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.dc_fragment_can_connected_devices, container, true);
        }
        // Clearing first keeps exactly one entry, however many times the view is created.
        types.clear();
        addDefaultType();
        setupRecyclerView(rootView);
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
        // Without arguments, deviceId stays null and is still passed to loadDevice and getHelper
        // below.
        if (getArguments() != null) {
            deviceId = getArguments().getString(DEVICE_ID_KEY);
            extraParam = getArguments().getString(PARAM2_KEY);
        }
        deviceManager = DeviceDbService.getInstance(getContext());
        device = deviceManager.loadDevice(deviceId);
        // Reuses the helper already registered for this id. A new one is built from the loaded
        // record only when none exists.
        connectedDevice = DeviceSessionFactory.getInstance().getHelper(deviceId);
        if (connectedDevice == null) {
            connectedDevice = DeviceSessionFactory.getInstance().createHelper(device);
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Title and more button belong to the host activity and are shared by every page in it, so
        // each page sets its own state in onVisible.
        activity.setTitle(getString(R.string.add_device));
        activity.hideMoreButton();

    }

    /**
     * Both values go into the arguments so they are restored with the fragment; onCreate reads
     * them back under the same keys.
     */
    public static AddSubDeviceFragment newInstance(String deviceId, String extraParam) {
        AddSubDeviceFragment fragment = new AddSubDeviceFragment();
        Bundle args = new Bundle();
        args.putString(DEVICE_ID_KEY, deviceId);
        args.putString(PARAM2_KEY, extraParam);
        fragment.setArguments(args);
        return fragment;
    }


    private void setupRecyclerView(View rootView) {
        RecyclerView recyclerView = rootView.findViewById(R.id.recycleView);
        // Single vertical column of rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        AddItemAdapter adapter = new AddItemAdapter();
        recyclerView.setAdapter(adapter);
    }

    private class AddItemAdapter extends RecyclerView.Adapter<AddItemAdapter.AddItemViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull AddItemViewHolder holder, int position) {
            // Only the tire-pressure code sets name and icon. Any other code would leave a
            // recycled row showing what it last held.
            Integer item = types.get(position);
            if (TYPE_TIRE_PRESSURE.equals(item)) {
                holder.nameView.setText(R.string.dc_sub_device_name_tire_pressure);
                holder.iconView.setImageResource(R.mipmap.dc_sub_device_tire_pressure);
            }
            holder.itemView.setOnClickListener(v -> {
                if (TYPE_TIRE_PRESSURE.equals(item)) {
                    // Opens AddSensorFragment with no details and false. SubDeviceDetailsFragment
                    // opens the same screen with a details string and true.
                    extraTransaction()
                            .setCustomAnimations(R.anim.v_fragment_enter, R.anim.v_fragment_pop_exit,
                                    R.anim.v_fragment_pop_enter, R.anim.v_fragment_exit)
                            .start(AddSensorFragment.newInstance(null, false));
                }
            });

        }

        @NonNull
        @Override
        public AddItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches item views itself.
            return new AddItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_fixed_sub_device, parent, false));
        }

        @Override
        public int getItemCount() {
            return types.size();
        }

        private class AddItemViewHolder extends RecyclerView.ViewHolder {
            private final TextView nameView;
            private final ImageView iconView;

            public AddItemViewHolder(@NonNull View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.tvSubDeviceName);
                iconView = itemView.findViewById(R.id.ivSubDevice);
            }
        }
    }
}
