/*
 * Builds, once in the constructor, a flat list of rows from a DBDeviceOtaInfo and a DBDevice. The
 * rows are a label followed by one row per line of the description, then a label and a device row
 * showing the display name and firmware version. Each row object carries its view type:
 * getItemViewType returns it, onCreateViewHolder picks one of three layouts by it, and
 * OtaViewHolder.bind casts the row back by the same type.
 */
package com.mibetro.dashcam.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.download.DeviceDbService;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.model.DBDeviceInfo;
import com.mibetro.dashcam.model.DBDeviceOtaInfo;

import java.util.ArrayList;
import java.util.List;

public class OtaDetailAdapter extends RecyclerView.Adapter<OtaDetailAdapter.OtaViewHolder> {

    private Context context;
    private final static int TYPE_LABEL = 0;
    private final static int TYPE_REMARK = 1;
    private final static int TYPE_DEVICE = 2;

    public List<OtaItem> items;

    public OtaDetailAdapter(Context context, DBDeviceOtaInfo deviceOtaInfo, DBDevice device) {
        this.context = context;
        items = new ArrayList<>();
        List<String> remarks = new ArrayList<>();
        // Without OTA info, the list holds only the device row, with no labels.
        if (deviceOtaInfo == null) {
            items.add(new OtaDetailAdapter.DeviceItem(device));
        }else{
            if (!TextUtils.isEmpty(deviceOtaInfo.getDesc())) {
                // The description is split on newlines, and each line becomes one remark row.
                // String.split drops trailing empty strings but keeps empty lines in between. For
                // example, "Fix A\nFix B" gives two remark rows under one label.
                String[] split = deviceOtaInfo.getDesc().split("\n");
                if (split != null) {
                    for (String remark : split) {
                        remarks.add(remark);
                    }
                }
            }
            // The remark label is added only when at least one remark exists, so an empty
            // description leaves no label without rows.
            if (remarks.size() > 0) {
                items.add(new LabelItem(context.getString(R.string.dc_device_ota_remark_label)));
            }
            for (String s : remarks) {
                items.add(new RemarkItem(s));
            }
            // The version label and the device row are added together, and only for a non-null
            // device.
            if (device != null) {
                items.add(new LabelItem(context.getString(R.string.dc_device_ota_version_label)));
                items.add(new OtaDetailAdapter.DeviceItem(device));
            }
        }

    }

    @Override
    public void onBindViewHolder(OtaViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).viewType;
    }

    @Override
    public OtaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        OtaViewHolder holder = null;
        switch (viewType) {
            case TYPE_LABEL:
                holder = new OtaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_ota_label, parent, false));
                break;
            case TYPE_REMARK:
                holder = new OtaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_ota_remark, parent, false));
                break;
            case TYPE_DEVICE:
                holder = new OtaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_ota_device, parent, false));
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class OtaViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView versionView;

        public OtaViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            versionView = itemView.findViewById(R.id.version);
        }

        public void bind(OtaItem item) {
            // Switches on getItemViewType, so each item must be the subclass matching its viewType
            // or the cast throws ClassCastException; case 2 is the device type.
            switch (getItemViewType()) {
                case TYPE_LABEL:
                    LabelItem labelItem = (LabelItem) item;
                    nameView.setText(labelItem.text);
                    break;
                case TYPE_REMARK:
                    RemarkItem remarkItem = (RemarkItem) item;
                    nameView.setText(remarkItem.text);
                    break;
                case 2:
                    DeviceItem deviceItem = (DeviceItem) item;
                    DBDevice device = deviceItem.device;
                    // The device info is looked up in DeviceDbService by device id on every bind.
                    // When no info is found, the version text is empty.
                    DBDeviceInfo deviceInfo = DeviceDbService.getInstance(context).findDeviceInfo(device.getDeviceId());
                    nameView.setText(DashCamUtils.getDeviceDisplayName(device));
                    versionView.setText(deviceInfo != null ? deviceInfo.getFWversion() : "");
                    break;
            }
        }
    }

    public class OtaItem {
        /**
         * Set by each subclass constructor: 0 for labels, 1 for remarks, 2 for the device row.
         */
        int viewType;

        public OtaItem(int viewType) {
            this.viewType = viewType;
        }
    }

    public class LabelItem extends OtaItem {

        String text;

        public LabelItem(String text) {
            super(TYPE_LABEL);
            this.text = text;
        }
    }

    public class RemarkItem extends OtaItem {

        String text;

        public RemarkItem(String text) {
            super(TYPE_REMARK);
            this.text = text;
        }
    }

    public class DeviceItem extends OtaItem {
        DBDevice device;

        public DeviceItem(DBDevice device) {
            super(2);
            this.device = device;
        }
    }

}
