/*
 * Shows a spinning scan icon above a horizontal row of nearby BLE devices, with an overflow arrow
 * counting the devices that do not fit. Callers push the device list through setDevices and
 * register two callbacks: one gets the tapped BleDevice, the other gets taps on the whole view
 * while devices overflow. onMeasure derives columnCount, which both the adapter's item count and
 * the overflow arrow read, so the cap only applies once a measure pass has run. The icon spins
 * only while the view is attached to a window.
 */
package com.mibetro.midrive.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.browser.WebViewActivity;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.util.DensityUtils;
import com.xiaomi.miot.core.bluetooth.ble.BleDevice;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BleScanner extends FrameLayout {

    private ImageView scanIcon;
    private TextView notFoundText;
    private TextView helpText;
    private RecyclerView deviceList;

    private DeviceAdapter adapter;
    /**
     * Replaced by reference in setDevices and may become null; getDeviceItemCount treats null as
     * an empty list.
     */
    private List<BleDevice> deviceItems = new ArrayList<>();
    private Consumer<BleDevice> bleDeviceClickListener;
    /**
     * Number of device cells that fit across the row, recomputed on every measure; it is 0 before
     * the first measure, and the adapter and arrow logic treat 0 as no cap.
     */
    private int columnCount;

    private View.OnClickListener itemClickListener;
    private View rootView;
    private View arrowContainer;
    private TextView countText;

    public BleScanner(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public BleScanner(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BleScanner(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflates straight into this FrameLayout, so the layout's views become its children and
        // the findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.item_ble_scanner, this);
        rootView = findViewById(R.id.root);
        scanIcon = findViewById(R.id.scan_icon);
        notFoundText = findViewById(R.id.scan_not_find);
        helpText = findViewById(R.id.scan_help);
        deviceList = findViewById(R.id.recyclerview);
        arrowContainer = findViewById(R.id.arrow_container);
        countText = findViewById(R.id.count);
        helpText.setOnClickListener(v -> {
            Intent in = new Intent(getContext(), WebViewActivity.class);
            // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context
            // that is not an Activity.
            if (!(getContext() instanceof Activity)) {
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // The help page URL is read from the app config at tap time, so the current config
            // value is used.
            in.putExtra("url", AppConfigManager.getInstance().getAppConfigs().appParamList.h5BleScanHelper);
            getContext().startActivity(in);
        });
        adapter = new DeviceAdapter();
        deviceList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        deviceList.setAdapter(adapter);
    }

    private void startScanAnimation() {
        // One full turn around the icon's own centre (0.5 of its width and height) per second,
        // repeated without end until onDetachedFromWindow clears it.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        scanIcon.startAnimation(rotateAnimation);
    }

    /**
     * Keeps the given list itself rather than a copy, and switches between the not-found text with
     * help link and the device row; null and empty both count as no devices.
     */
    public void setDevices(List<BleDevice> sensors) {
        this.deviceItems = sensors;
        if (getDeviceItemCount() == 0) {
            notFoundText.setVisibility(VISIBLE);
            helpText.setVisibility(VISIBLE);
            deviceList.setVisibility(GONE);
        } else {
            notFoundText.setVisibility(GONE);
            helpText.setVisibility(GONE);
            deviceList.setVisibility(VISIBLE);
        }
        adapter.notifyDataSetChanged();
        // Uses the columnCount from the last measure; before any measure it is 0, so the arrow
        // stays hidden and every device is listed.
        updateArrowVisibility();
    }

    public void setBleDeviceClick(Consumer<BleDevice> bleDeviceClickListener) {
        this.bleDeviceClickListener = bleDeviceClickListener;
    }

    public void setItemClick(OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private int getDeviceItemCount() {
        return deviceItems != null ? deviceItems.size() : 0;
    }

    private BleDevice getDevice(int position) {
        // No bounds check here; the adapter only asks for positions below getItemCount, which
        // never exceeds the list size.
        return deviceItems.get(position);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startScanAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        scanIcon.clearAnimation();
    }

    /**
     * Binds one cell per shown device, using the outer class's list and columnCount directly.
     */
    class DeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> {

        @NonNull
        @Override
        public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ble_scanner_device, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
            holder.bind(getDevice(position));
        }

        @Override
        public int getItemCount() {
            // Caps the row at columnCount devices: 5 devices with columnCount 3 give 3 items,
            // while with columnCount 0 all 5 are shown.
            return columnCount > 0 ? Math.min(getDeviceItemCount(), columnCount) : getDeviceItemCount();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width left after three 20dp gaps, divided by one 90dp cell, using integer division.
        // Example at 3 px per dp on a 1080 px width: (1080 - 180) / 270 = 3 columns. A width below
        // the gaps truncates to 0, meaning no cap. Only the field changes here;
        // updateArrowVisibility reads it on the next setDevices.
        this.columnCount = (getMeasuredWidth() - (int) (DensityUtils.dpToPx(getResources(), 20) * 3)) / (int) DensityUtils.dpToPx(getResources(), 90);
    }

    /**
     * Shows the arrow with the hidden count only when devices outnumber columns, e.g. 7 devices
     * and 3 columns show "4". Only then is a tap on the root forwarded to itemClickListener;
     * otherwise the root's click listener is removed.
     */
    private void updateArrowVisibility() {
        if (columnCount > 0 && getDeviceItemCount() > columnCount) {
            arrowContainer.setVisibility(VISIBLE);
            countText.setText(String.valueOf(getDeviceItemCount() - columnCount));
            rootView.setOnClickListener((v) -> {
                // The listener is read at tap time, so setItemClick may be called after
                // setDevices.
                if (itemClickListener != null) {
                    itemClickListener.onClick(v);
                }
            });
        } else {
            arrowContainer.setVisibility(GONE);
            rootView.setOnClickListener(null);
        }
    }

    /**
     * Returns the first plugin, in the map's value order, whose supportList contains the type;
     * returns null when there are no plugins or none matches.
     */
    private IPlatformPlugin findPlugin(DeviceType type) {
        Map<String, IPlatformPlugin> plugins = MiDrive.getInstanceFrom(getContext()).getPlatformPlugins();
        if (plugins == null || plugins.size() <= 0) {
            return null;
        }
        for (IPlatformPlugin value : plugins.values()) {
            if (value.supportList().contains(type)) {
                return value;
            }
        }
        return null;
    }


    class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView iconView;
        private TextView nameView;
        private BleDevice device;

        public DeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            this.iconView = itemView.findViewById(R.id.icon);
            this.nameView = itemView.findViewById(R.id.name);
            itemView.setOnClickListener(this);
        }

        public void bind(BleDevice device) {
            this.device = device;
            // Builds a DeviceType from the device's type and model so the supporting plugin can
            // supply the icon.
            DeviceType deviceType = new DeviceType();
            deviceType.setType(device.deviceType);
            deviceType.setModule(device.deviceModel);
            IPlatformPlugin platformPlugin = findPlugin(deviceType);
            if (platformPlugin != null) {
                iconView.setImageResource(platformPlugin.getPluginSimpleIcon());
            } else {
                // Clears the image so a recycled holder does not keep the previous device's icon.
                iconView.setImageDrawable(null);
            }
            nameView.setText(device.getName());
        }

        @Override
        public void onClick(View v) {
            if (bleDeviceClickListener != null && device != null) {
                // RxJava's Consumer.accept declares Exception, so a failing callback is caught and
                // printed here rather than escaping the click handler.
                try {
                    bleDeviceClickListener.accept(device);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
