/*
 * Shows a list of Bluetooth LE devices found by a scan, with a spinning scan image while the
 * screen is open. The device list comes either from the parcelable list in the arguments at
 * creation or later from setDevices. The inner adapter reads that shared devices field directly,
 * so replacing it and notifying is the only way to refresh. Each row picks its icon by asking the
 * registered platform plugins which one supports the device's type and model. A row tap hands the
 * bound device to the consumer set through setDeviceClickListener.
 */
package com.mibetro.midrive.app.device;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.AbstractAppActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.xiaomi.miot.core.bluetooth.ble.BleDevice;

import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.Map;

public class BleScannerResultFragment extends AbstractAppActivity{
    /**
     * Shared with BleDeviceAdapter, which reads it on every count and bind; null means zero rows.
     */
    private List<BleDevice> devices;
    private BleDeviceAdapter adapter;
    /**
     * Optional; while it is null, row taps do nothing.
     */
    private Consumer<BleDevice> deviceClickListener;
    private RecyclerView recyclerView;
    private ImageView scanImage;

    /**
     * Rotates the scan image a full turn about its own centre (pivot at 0.5, 0.5 of its size) once
     * every 1000 ms, repeating without end.
     */
    private void startScanAnimation() {
        RotateAnimation rotate= new RotateAnimation(0,360,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        scanImage.startAnimation(rotate);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a non-null container the layout is attached to it, so the views are then looked up
        // on container rather than on a returned root.
        inflater.inflate(R.layout.fragment_ble_scanner_result, container);
        scanImage = (ImageView) container.findViewById(R.id.scan);
        recyclerView = (RecyclerView) container.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new BleDeviceAdapter();
        recyclerView.setAdapter(adapter);
        startScanAnimation();
    }

    /**
     * adapter is created in createView, so this must not be called before the view exists. The
     * list reference is stored as given, so later changes to that list show only after another
     * notify.
     */
    public void setDevices(List<BleDevice> devices) {
        this.devices = devices;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Takes an initial list passed in the arguments; without arguments, devices stays null
            // and the list is empty.
            devices = getArguments().getParcelableArrayList("key_param1");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The status bar style and hidden more button apply only when the host is a
        // BaseProjectActivity; other hosts just get the title.
        _mActivity.setTitle(R.string.ble_scanner_result);
        if (_mActivity instanceof BaseProjectActivity) {
            ((BaseProjectActivity)_mActivity).setStatusBarStyle(true, getResources().getColor(R.color.white));
            ((BaseProjectActivity)_mActivity).hideMoreButton();
        }
    }

    public void setDeviceClickListener(Consumer<BleDevice> deviceClickListener) {
        this.deviceClickListener = deviceClickListener;
    }

    /**
     * Returns the first plugin, in map iteration order, whose support list contains the given
     * type. Returns null when none match or no plugins are registered. Matching depends on how
     * DeviceType compares its type and module values.
     */
    private IPlatformPlugin findPluginForType(DeviceType deviceType) {
        Map<String, IPlatformPlugin> plugins = MiDrive.getInstanceFrom(getContext()).getPlatformPlugins();

        if (plugins != null && plugins.size() > 0) {
            for (IPlatformPlugin plugin : plugins.values()) {
                if (plugin.supportList().contains(deviceType)) {
                    return plugin;
                }
            }
        }
        return null;
    }

    public class BleDeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView nameView;
        BleDevice device;

        public BleDeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            nameView = (TextView) itemView.findViewById(R.id.name);
            itemView.setOnClickListener(this);
        }

        /**
         * Builds a DeviceType from the device's type and model for the plugin lookup. With no
         * matching plugin the icon is cleared, so a recycled row does not keep the previous
         * device's icon.
         */
        public void bind(BleDevice device) {
            this.device = device;
            DeviceType deviceType = new DeviceType();
            deviceType.setType(device.deviceType);
            deviceType.setModule(device.deviceModel);
            IPlatformPlugin plugin = findPluginForType(deviceType);
            if (plugin != null) {
                icon.setImageResource(plugin.getPluginSimpleIcon());
            } else {
                icon.setImageDrawable(null);
            }
            nameView.setText(device.getName());
        }

        @Override
        public void onClick(View v) {
            // device is null until the first bind. Exceptions thrown by the consumer are printed
            // and swallowed, so a failing handler does not propagate out of the click.
            if (deviceClickListener != null && device != null) {
                try {
                    deviceClickListener.accept(device);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class BleDeviceAdapter extends RecyclerView.Adapter<BleDeviceViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull BleDeviceViewHolder holder, int position) {
            // Positions come from getItemCount, which returns zero while devices is null, so
            // devices is non-null here.
            holder.bind(devices.get(position));
        }

        @NonNull
        @Override
        public BleDeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new BleDeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ble_scanner_result, parent, false));
        }

        @Override
        public int getItemCount() {
            return devices != null ? devices.size() : 0;
        }
    }
}
