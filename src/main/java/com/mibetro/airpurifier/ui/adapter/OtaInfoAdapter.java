/*
 * Adapter that turns the description text of a DBDeviceOtaInfo into RecyclerView rows. The
 * constructor splits the text on newlines and builds the item list once: a label row comes first
 * when there is at least one line, then one remark row follows per line. Each item carries its own
 * view type. getItemViewType reports that type, so onCreateViewHolder inflates the matching layout
 * and ItemViewHolder.bind casts the item to the right class.
 */
package com.mibetro.airpurifier.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.airpurifier.R;
import com.mibetro.airpurifier.model.DBDevice;
import com.mibetro.airpurifier.model.DBDeviceOtaInfo;

import java.util.ArrayList;
import java.util.List;

public class OtaInfoAdapter extends RecyclerView.Adapter<OtaInfoAdapter.ItemViewHolder> {

    private static final int TYPE_LABEL = 0;
    private static final int TYPE_REMARK = 1;

    private Context context;
    public List<ListItem> items;

    public OtaInfoAdapter(Context context, DBDeviceOtaInfo otaInfo) {
        this.context = context;
        this.items = new ArrayList<>();
        List<String> desc = new ArrayList<>();

        // An empty or null description yields no rows at all, not even the label.
        if (!TextUtils.isEmpty(otaInfo.getDesc())) {
            // For "Fix A" and "Add B" joined by a newline, this gives two lines and three rows:
            // the label, "Fix A" and "Add B". An empty line between two newlines becomes an empty
            // remark row, while split drops trailing empty lines.
            String[] descs = otaInfo.getDesc().split("\n");
            if (descs != null) {
                for (String des : descs) {
                    desc.add(des);
                }
            }
        }

        if (desc.size() > 0) {
            items.add(new LabelItem(this.context.getString(R.string.ap_device_ota_remark_label)));
        }

        for (String item :
                desc) {
            items.add(new RemarkItem(item));
        }
    }

    public class LabelItem extends ListItem {
        String text;

        public LabelItem(String text) {
            super(TYPE_LABEL);
            this.text = text;
        }
    }

    public class RemarkItem extends ListItem {
        String text;

        public RemarkItem(String text) {
            super(TYPE_REMARK);
            this.text = text;
        }
    }

    /**
     * Base row type; viewType is fixed at construction and is the only field getItemViewType
     * reads.
     */
    public class ListItem {

        int viewType;

        public ListItem(int viewType) {
            this.viewType = viewType;
        }
    }

    @Override
    public int getItemViewType(int position) {

        return items.get(position).viewType;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewHolder viewHolder = null;
        ItemViewHolder holder = null;
        // Both layouts must hold a TextView with id name, because one holder class serves both
        // types.
        switch (viewType) {
            case TYPE_LABEL:
                viewHolder = new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ap_item_ota_label, parent, false));
                holder = viewHolder;
                break;
            case TYPE_REMARK:
                viewHolder = new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ap_item_ota_remark, parent, false));
                holder = viewHolder;
                break;

        }
        return holder;

    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {

        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.name);

        }

        public void bind(final ListItem item) {
            // getItemViewType() yields the holder's view type
            switch (getItemViewType()) {
                case TYPE_LABEL:
                    // The cast holds because the holder's view type came from this same item's
                    // viewType when the holder was created.
                    titleView.setText(((LabelItem) item).text);
                    break;
                case TYPE_REMARK:
                    titleView.setText(((RemarkItem) item).text);
                    break;

            }
        }
    }

    /**
     * Same naming rule as the device screen: the nickname if set, otherwise the fixed plugin name
     * string plus the device id's characters at length-5 and length-4 and its last two characters.
     */
    private String buildDeviceName(DBDevice device) {
        if (!TextUtils.isEmpty(device.getNickName())) {
            return device.getNickName();
        } else {
            String deviceId = device.getDeviceId();
            String id = deviceId.substring(deviceId.length() - 5, deviceId.length() - 3) + deviceId.substring(deviceId.length() - 2);
            return context.getString(R.string.ap_mai_plugin_name) + "-" + id ;
        }
    }

}
