/*
 * A titled list of downloaded edog data, one row per adcode. Each row shows the province name and
 * the version and size. A notify icon appears when the locally stored status for that adcode has a
 * different, non-empty version. The "more" icon hands the row's EdogStatus to OnUpdateListener.
 * updateStatus merges a changed entry into the same list the adapter shows and redraws everything.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.text.TextUtils;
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
import com.mibetro.dashcam.download.EdogStatusRepository;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.dashcam.model.EdogStatus;

import java.util.ArrayList;
import java.util.List;

public class ElectronicDogDownloadFinishView extends LinearLayout {
    private Context context;
    private CustomRecycleView recyclerView;
    private FinishAdapter adapter;
    private OnUpdateListener listener;

    public ElectronicDogDownloadFinishView(Context context) {
        this(context, null);
        this.context = context;
    }

    public ElectronicDogDownloadFinishView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ElectronicDogDownloadFinishView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        View parent = LayoutInflater.from(context).inflate(R.layout.item_edog_province_content, this);
        TextView titleText = parent.findViewById(R.id.tv_title);
        titleText.setText(R.string.electronic_dog_download_finish);

        recyclerView = parent.findViewById(R.id.innerList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new FinishAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns the adapter's live list, not a copy, so changes made through it show after the next
     * notify.
     */
    public List<EdogStatus> getDataList() {
        return adapter.getItems();
    }

    public void setData(List<EdogStatus> infos) {
        adapter.setItems(infos);
    }

    public void setOnUpdateElectronicDogDataListener(OnUpdateListener l) {
        this.listener = l;
    }

    /**
     * Removes an entry whose adcode matches the new status, then appends the new status. An
     * updated province therefore moves to the end of the list.
     */
    public void updateStatus(EdogStatus status) {
        List<EdogStatus> list = adapter.getItems();
        for (int i = 0; i < list.size(); i++) {
            EdogStatus s = list.get(i);
            if (s.getAdcode() == status.getAdcode()) {
                list.remove(s);
            }
        }
        list.add(status);
        // Positions shift after the remove and append, so the whole list is redrawn instead of
        // notifying single items.
        adapter.notifyDataSetChanged();
    }

    private class FinishAdapter extends RecyclerView.Adapter<FinishAdapter.FinishViewHolder> {
        private List<EdogStatus> items = new ArrayList<>();
        private Context context;

        public FinishAdapter(Context context) {
            this.context = context;
        }

        public List<EdogStatus> getItems() {
            return items;
        }

        @NonNull
        @Override
        public FinishViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new FinishViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_edog_privince_download_finish, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FinishViewHolder holder, int position) {
            final EdogStatus status = items.get(position);
            int adcode = status.getAdcode();
            double size = status.getSize();
            String version = status.getVersion();
            holder.provinceText.setText(DashCamUtils.getEdogAdName(context, String.valueOf(adcode)));
            holder.versionText.setText(context.getString(R.string.electronic_dog_version) + ": " + version + "  " + context.getString(R.string.electronic_dog_size) + ": " + String.format("%.1f", size / (1024 * 1024)) + "MB");
            // Looks up the stored status for this adcode, passing the argument 2, on every bind.
            EdogStatus localStatus = EdogStatusRepository.getInstance(context).loadStatus(String.valueOf(adcode), 2);
            // Hidden by default on each bind, so a recycled row does not keep an earlier row's
            // notify icon.
            holder.notifyIcon.setVisibility(GONE);
            if (localStatus != null) {
                String localVersion = localStatus.getVersion();
                // Shown only when a stored version exists and differs. For example, a row version
                // "A" against a stored "B" shows the icon, and an empty stored version never does.
                if (!TextUtils.isEmpty(localVersion) && !localVersion.equals(version)) {
                    holder.notifyIcon.setVisibility(VISIBLE);
                }
            }
            // The lambda captures this row's status. listener is read at tap time, so a listener
            // set later still applies.
            holder.moreIcon.setOnClickListener(
                    v -> {
                        if (listener != null) {
                            listener.onUpdate(status);
                        }
                    }
            );
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Adopts the caller's list by reference and redraws every row.
         */
        public void setItems(List<EdogStatus> infos) {
            this.items = infos;
            notifyDataSetChanged();
        }

        public class FinishViewHolder extends RecyclerView.ViewHolder {

            private TextView provinceText;
            private TextView versionText;
            private ImageView notifyIcon;
            private ImageView moreIcon;

            public FinishViewHolder(View itemView) {
                super(itemView);
                provinceText = itemView.findViewById(R.id.tv_province);
                versionText = itemView.findViewById(R.id.tv_version_size);
                notifyIcon = itemView.findViewById(R.id.iv_notify);
                moreIcon = itemView.findViewById(R.id.iv_more);
            }
        }
    }

    public interface OnUpdateListener {
        void onUpdate(EdogStatus info);
    }
}
