/*
 * Lists the update notes of an app OTA. The description is split on newlines into one remark row
 * per line, preceded by a single label row. The rows are built once in the constructor, and each
 * row's type decides which layout onCreateViewHolder inflates and which text bind shows.
 */
package com.mibetro.midrive.app.device;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.AppOtaInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OtaRemarkAdapter extends RecyclerView.Adapter<OtaRemarkAdapter.RemarkViewHolder> {

    private Context context;
    private AppOtaInfo otaInfo;

    private static final int TYPE_LABEL = 0;
    private static final int TYPE_REMARK = 1;

    public List<ListItem> items;

    /**
     * For example, "Fix A\nFix B" yields three rows: the label, "Fix A" and "Fix B". A null or
     * empty description yields no rows, not even the label.
     */
    public OtaRemarkAdapter(Context context, AppOtaInfo info) {
        this.context = context;
        this.otaInfo = info;
        this.items = new ArrayList<>();
        List<String> desclist = new ArrayList<>();
        if (!TextUtils.isEmpty(this.otaInfo.getDesc())) {
            // String.split drops trailing empty strings but keeps middle ones, so "A\n\nB" gives
            // an empty row between A and B.
            String[] descs = this.otaInfo.getDesc().split("\n");
            if (descs != null && descs.length > 0) {
                desclist = Arrays.asList(descs);
            }
        }
        // The label is added only when at least one remark line exists.
        if (desclist.size() > 0) {
            items.add(new LabelItem(this.context.getString(R.string.upgrade_remark_laber)));
        }
        for (String s : desclist) {
            items.add(new RemarkItem(s));
        }
    }

    @Override
    public void onBindViewHolder(RemarkViewHolder viewHolder, int position) {
        viewHolder.bind(items.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public RemarkViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RemarkViewHolder holder = null;
        // Item types come only from LabelItem and RemarkItem, so one of the two cases always
        // matches.
        switch (viewType) {
            case TYPE_LABEL:
                holder = new RemarkViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_ota_label, viewGroup, false));
                break;
            case TYPE_REMARK:
                holder = new RemarkViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_ota_remark, viewGroup, false));
                break;
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class RemarkViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView versionView;
        View newerView;

        public RemarkViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.name);
            versionView = v.findViewById(R.id.version);
            newerView = v.findViewById(R.id.newer);
        }

        /**
         * Both row types write their text into the same name view. The layout alone sets them
         * apart.
         */
        public void bind(ListItem item) {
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

    /**
     * Base row carrying the view type that getItemViewType returns.
     */
    public class ListItem {
        int type;

        public ListItem(int type) {
            this.type = type;
        }
    }

    public class LabelItem extends ListItem {

        /**
         * 标识
         */
        String text;

        public LabelItem(String text) {
            super(OtaRemarkAdapter.TYPE_LABEL);
            this.text = text;
        }
    }

    public class RemarkItem extends ListItem {

        String text;

        public RemarkItem(String text) {
            super(OtaRemarkAdapter.TYPE_REMARK);
            this.text = text;
        }
    }
}
