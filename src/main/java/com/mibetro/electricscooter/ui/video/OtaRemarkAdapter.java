/*
 * Turns an OTA record's description into a list of rows for a RecyclerView. The constructor splits
 * the description on newlines and builds an item list with one optional label row followed by one
 * remark row per line. Each item stores its own view type. getItemViewType reads that type,
 * onCreateViewHolder picks the matching layout, and the holder's bind casts the item back to the
 * type its view type names.
 */
package com.mibetro.electricscooter.ui.video;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.model.DBDeviceOtaInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Description: Ota升级备注适配器
 */
public class OtaRemarkAdapter extends RecyclerView.Adapter<OtaRemarkAdapter.OtaViewHolder> {
    private final static int TYPE_LABEL = 0;
    private final static int TYPE_REMARK = 1;

    private Context context;
    private DBDeviceOtaInfo deviceOtaInfo;

    /**
     * Built once in the constructor. It is public, so outside changes must be followed by the
     * caller's own adapter notification.
     */
    public List<Item> items;

    /**
     * deviceOtaInfo must be non-null, since getDesc is called on it right away.
     */
    public OtaRemarkAdapter(Context context, DBDeviceOtaInfo deviceOtaInfo) {
        this.context = context;
        this.deviceOtaInfo = deviceOtaInfo;

        items = new ArrayList<>();
        List<String> remarks = new ArrayList<>();
        if (!TextUtils.isEmpty(deviceOtaInfo.getDesc())) {
            // Java's split drops trailing empty strings. For example, "Fix A\nFix B\n" gives ["Fix
            // A", "Fix B"], which becomes one label plus two remarks, three items in all. A
            // description of just "\n" gives an empty array, so the length check leaves remarks
            // empty. Empty lines between text lines are kept as empty remark rows.
            String[] tmp = deviceOtaInfo.getDesc().split("\n");
            if (tmp != null && tmp.length > 0) {
                remarks = Arrays.asList(tmp);
            }
        }

        // The label is added only when at least one remark exists, so an empty description yields
        // zero items rather than a lone header.
        if (remarks.size() > 0) {
            items.add(new LabelItem(this.context.getString(R.string.upgrade_remark_laber)));
        }
        for (String remark : remarks) {
            items.add(new RemarkItem(remark));
        }
    }

    @Override
    public void onBindViewHolder(OtaViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    /**
     * Only TYPE_LABEL and TYPE_REMARK are ever stored in items, so each position falls into one of
     * the two cases.
     */
    @Override
    public OtaViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        OtaViewHolder holder = null;
        switch (type) {
            case TYPE_LABEL:
                holder = new OtaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.elst_item_ota_label, parent, false));
                break;
            case TYPE_REMARK:
                holder = new OtaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.elst_item_ota_remark, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Inner classes that carry the row text and a fixed view type set through the Item
     * constructor; there is one subclass per type.
     */
    public class Item {
        int type;

        public Item(int type) {
            this.type = type;
        }
    }

    public class LabelItem extends Item {
        String text;

        public LabelItem(String text) {
            super(TYPE_LABEL);
            this.text = text;
        }
    }

    public class RemarkItem extends Item {
        String text;

        public RemarkItem(String text) {
            super(TYPE_REMARK);
            this.text = text;
        }
    }

    /**
     * A single holder class serves both layouts. bind writes only nameView, so both layouts need a
     * view with id name.
     */
    public class OtaViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView versionView;
        View newerView;

        public OtaViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.name);
            versionView = (TextView) view.findViewById(R.id.version);
            newerView = view.findViewById(R.id.newer);
        }

        /**
         * Switches on the holder's view type, which came from this same item through
         * getItemViewType, so each cast matches the item's real class.
         */
        public void bind(Item item) {
            switch (getItemViewType()) {
                case TYPE_LABEL:
                    nameView.setText(((LabelItem) item).text);
                    break;
                case TYPE_REMARK:
                    nameView.setText(((RemarkItem) item).text);
                    break;
            }
        }
    }
}
