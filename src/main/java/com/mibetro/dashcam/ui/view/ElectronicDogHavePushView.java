/*
 * A titled, read-only list of edog data already pushed, one row per adcode, showing the province
 * name and the version and size. It inflates the shared province-content layout and a RecyclerView
 * with an inner adapter. The adapter reuses the download-finish row layout but hides that layout's
 * action and notify icons, so rows offer no interaction.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.dashcam.model.EdogStatus;
import com.mibetro.midrive.base.ui.view.MessageDialog;

import java.util.ArrayList;
import java.util.List;

public class ElectronicDogHavePushView extends LinearLayout {
    private CustomRecycleView recyclerView;
    private PushedAdapter adapter;

    public ElectronicDogHavePushView(Context context) {
        this(context, null);
    }

    public ElectronicDogHavePushView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ElectronicDogHavePushView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View parent = LayoutInflater.from(context).inflate(R.layout.item_edog_province_content, this);
        TextView titleText = parent.findViewById(R.id.tv_title);
        titleText.setText(R.string.eletronic_dog_pushed);

        recyclerView = parent.findViewById(R.id.innerList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new PushedAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Goes through getItemCount, so after setData(null) it returns 0 instead of failing.
     */
    public int getDataSize() {
        return adapter.getItemCount();
    }

    public void setData(List<EdogStatus> infos) {
        adapter.setItems(infos);
    }

    private class PushedAdapter extends RecyclerView.Adapter<PushedAdapter.PushedViewHolder> {
        private List<EdogStatus> items = new ArrayList<>();
        private Context context;
        private MessageDialog dialog;

        public PushedAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public PushedViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new PushedViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_edog_privince_download_finish, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PushedViewHolder holder, int position) {
            final EdogStatus status = items.get(position);
            int adcode = status.getAdcode();
            double size = status.getSize();
            String version = status.getVersion();
            holder.provinceText.setText(DashCamUtils.getEdogAdName(context, String.valueOf(adcode)));
            // Bytes are shown as MB with one decimal, for example 1572864 shows as 1.5MB.
            holder.versionText.setText(context.getString(R.string.electronic_dog_version) + ": " + version + " " + context.getString(R.string.electronic_dog_size) + ": " + String.format("%.1f", size / (1024 * 1024)) + "MB");
            // The row layout is shared with the download-finish list. The more icon is removed
            // with GONE, while INVISIBLE on the notify icon keeps its space so the text lines up
            // as in that list.
            holder.moreIcon.setVisibility(GONE);
            holder.notifyIcon.setVisibility(INVISIBLE);
        }

        @Override
        public int getItemCount() {
            // A null list from setData is treated as empty.
            return items != null ? items.size() : 0;
        }

        /**
         * Keeps the caller's list by reference and redraws every row.
         */
        public void setItems(List<EdogStatus> infos) {
            this.items = infos;
            notifyDataSetChanged();
        }

        public class PushedViewHolder extends RecyclerView.ViewHolder {
            private TextView provinceText;
            private TextView versionText;
            private ImageView notifyIcon;
            private ImageView moreIcon;

            public PushedViewHolder(View itemView) {
                super(itemView);
                provinceText = itemView.findViewById(R.id.tv_province);
                versionText = itemView.findViewById(R.id.tv_version_size);
                notifyIcon = itemView.findViewById(R.id.iv_notify);
                moreIcon = itemView.findViewById(R.id.iv_more);
            }
        }
    }
}
