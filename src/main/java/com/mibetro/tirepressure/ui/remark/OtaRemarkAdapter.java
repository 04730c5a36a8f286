/*
 * Turns an OTA info's description into list rows. The text is split on newlines and each line
 * becomes a remark row. A label row is put first only when there is at least one line. Each row
 * object carries its own view type, which picks the layout in onCreateViewHolder and the cast in
 * bind.
 */
package com.mibetro.tirepressure.ui.remark;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.tirepressure.R;
import com.mibetro.tirepressure.model.DBDevice;
import com.mibetro.tirepressure.model.DBDeviceOtaInfo;

import java.util.ArrayList;
import java.util.List;

public class OtaRemarkAdapter extends RecyclerView.Adapter<OtaRemarkAdapter.ItemHolder> {

    private static final int TYPE_LABEL = 0;
    private static final int TYPE_REMARK = 1;
    public List<ListItem> items;
    private Context context;

    public OtaRemarkAdapter(Context context, DBDeviceOtaInfo otaInfo) {
        this.context = context;
        items = new ArrayList<>();
        List<String> remarks = new ArrayList<>();
        // A null or empty description adds no rows, so the list is empty. split keeps inner empty
        // lines as blank remarks but drops trailing ones: "a\n\nb" gives "a", "", "b", while "a\n"
        // gives only "a".
        if (!TextUtils.isEmpty(otaInfo.getDesc())) {
            String[] builds = otaInfo.getDesc().split("\n");
            if (builds != null) {
                for (String s : builds) {
                    remarks.add(s);
                }
            }
        }
        // The label appears only above at least one remark, so an empty description shows nothing
        // at all.
        if (remarks.size() > 0) {
            items.add(new LabelItem(this.context.getString(R.string.tp_device_ota_remark_label)));
        }
        for (String s : remarks) {
            items.add(new RemarkItem(s));
        }
    }

    /**
     * Returns the nickname if set, otherwise a fixed plugin name string plus the id suffix: the
     * characters at length-5 and length-4, then the last two, so "AB:CD:EF" gives "CDEF". The id
     * needs at least five characters.
     */
    private String buildDeviceName(DBDevice device) {
        if (!TextUtils.isEmpty(device.getNickName())) {
            return device.getNickName();
        }
        String id = device.getDeviceId();
        String midrivepostfix = id.substring(id.length() - 5, id.length() - 3) + id.substring(id.length() - 2);
        return context.getString(R.string.tp_mai_plugin_name) + "-" + midrivepostfix;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).viewType;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_LABEL:
                return new ItemHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.tp_item_ota_label, parent, false));
            case TYPE_REMARK:
                return new ItemHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.tp_item_ota_remark, parent, false));
        }
        // Every item the constructor adds has one of the two types handled above.
        return null;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        // items is public and could be set to null from outside; the check reports zero rows in
        // that case.
        return null == items ? 0 : items.size();
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        public ItemHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
        }

        public void bind(ListItem item) {
            // The holder's view type is the one its item reported through getItemViewType, so each
            // cast matches the item it is given.
            switch (getItemViewType()) {
                case TYPE_LABEL:
                    LabelItem labelItem = (LabelItem) item;
                    nameView.setText(labelItem.text);
                    break;
                case TYPE_REMARK:
                    RemarkItem remarkItem = (RemarkItem) item;
                    nameView.setText(remarkItem.text);
                    break;
            }
        }
    }

    /**
     * Base row type; the view type is fixed at construction and read back by getItemViewType.
     */
    public class ListItem {
        int viewType;

        public ListItem(int viewType) {
            this.viewType = viewType;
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
}
