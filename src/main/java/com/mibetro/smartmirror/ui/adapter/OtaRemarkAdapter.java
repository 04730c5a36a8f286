/*
 * Turns a firmware info record's description into rows for a RecyclerView. The description is
 * split on newlines, and when that yields any lines a single label row comes first, followed by
 * one remark row per line. Each row object carries its own view type, which picks the layout when
 * a holder is created and the cast when it is bound.
 */
package com.mibetro.smartmirror.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.smartmirror.R;
import com.mibetro.smartmirror.model.DBDeviceOtaInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 固件更新日志适配器
 */

public class OtaRemarkAdapter extends RecyclerView.Adapter<OtaRemarkAdapter.OtaRemarkHolder> {

    private static final int TYPE_LABEL = 0;
    private static final int TYPE_REMARK = 1;

    private Context context;
    public List<OtaItem> items;
    private DBDeviceOtaInfo otaInfo;

    /**
     * Base row. viewType is fixed at construction and returned by getItemViewType, so a subclass
     * must pass the constant that matches its own layout.
     */
    public class OtaItem{
        int viewType;

        public OtaItem(int viewType) {
            this.viewType = viewType;
        }
    }

    public class OtaLabelItem extends OtaItem{
        String text;

        public OtaLabelItem(String text) {
            super(TYPE_LABEL);
            this.text = text;
        }
    }

    public class OtaRemarkItem extends OtaItem{
        String remark;

        public OtaRemarkItem(String remark) {
            super(TYPE_REMARK);
            this.remark = remark;
        }
    }

    /**
     * Builds the whole row list once, so later changes to otaInfo are not reflected. Example:
     * description "Fix A\nFix B" gives three rows: the label, "Fix A" and "Fix B". An empty or
     * null description gives no rows at all, not even the label.
     */
    public OtaRemarkAdapter(Context context, DBDeviceOtaInfo otaInfo) {
        this.context = context;
        this.otaInfo = otaInfo;
        items = new ArrayList<>();
        List<String> remarks = new ArrayList<>();
        if(!TextUtils.isEmpty(otaInfo.getDesc())){
            String[] descs = otaInfo.getDesc().split("\n");
            if(null!=descs&&descs.length>0){
                remarks = Arrays.asList(descs);
            }
        }
        if(remarks.size()>0){
            items.add(new OtaLabelItem(this.context.getString(R.string.upgrade_remark_laber)));
        }
        for (String remark:remarks) {
            items.add(new OtaRemarkItem(remark));
        }
    }

    @Override
    public void onBindViewHolder(OtaRemarkHolder holder, int position) {
        holder.bindItem(items.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).viewType;
    }

    @Override
    public OtaRemarkHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType){
            case TYPE_LABEL:
                return new OtaRemarkHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sm_item_ota_label, parent, false));
            case TYPE_REMARK:
                return new OtaRemarkHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sm_item_ota_remark, parent, false));
            default:
                return null;
        }
    }

    @Override
    public int getItemCount() {
        // Guards against a null list, since items is public and can be replaced from outside.
        return items == null ? 0 : items.size();
    }

    public class OtaRemarkHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView versionView;
        View newerView;

        public OtaRemarkHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            versionView = (TextView) itemView.findViewById(R.id.version);
            newerView = itemView.findViewById(R.id.newer);
        }

        /**
         * The holder's view type equals the bound item's viewType, because both come from
         * getItemViewType at the same position, so each cast matches the row class. Both row kinds
         * write into the name view.
         */
        public void bindItem(OtaItem item) {
            switch (getItemViewType()){
                case TYPE_LABEL:
                    nameView.setText(((OtaLabelItem)item).text);
                    break;
                case TYPE_REMARK:
                    nameView.setText(((OtaRemarkItem)item).remark);
                    break;
            }
        }

    }

}
