/*
 * Lists the entries of a HisiEdogVersion in a RecyclerView. Each row shows the name
 * DashCamUtils.getEdogAdName gives for the entry's adcode, plus its version and its size in
 * megabytes, and a delete action. setVersion swaps the whole data set and redraws. Tapping the
 * delete text hands the entry list and the row position to the listener registered with
 * setListener. Nothing is shown until setVersion gets a non-null value.
 */
package com.mibetro.dashcam.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.dashcam.model.hisi.HisiEdogVersion;

import java.util.List;

public class EdogCacheAdapter extends RecyclerView.Adapter<EdogCacheAdapter.ViewHolder> {
    private Context context;
    private HisiEdogVersion edogVersion;
    private OnCacheItemDeleteListener listener;

    public EdogCacheAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Holders are recycled, so every bind sets the visibility of these views again rather than
        // relying on the layout defaults.
        holder.sizeView.setVisibility(View.VISIBLE);//大小和版本
        holder.stateView.setVisibility(View.VISIBLE);
        holder.downloadView.setVisibility(View.GONE);//隐藏下载按钮
        String adcode = edogVersion.getDatas().get(position).getAdcode();
        String version = edogVersion.getDatas().get(position).getVersion();
        // The size string must parse as a number or parseDouble throws NumberFormatException. It
        // is treated as bytes and divided by 1024*1024 below, so "1572864" shows as 1.5MB.
        double size = Double.parseDouble(edogVersion.getDatas().get(position).getSize());
        holder.provinceView.setText(DashCamUtils.getEdogAdName(context,adcode));
        holder.sizeView.setText(context.getString(R.string.electronic_dog_version)+": "+version+" "+context.getString(R.string.electronic_dog_size)+": "+String.format("%.1f",size/(1024*1024))+"MB");
        holder.stateView.setText(R.string.electronic_dog_delete);
        holder.stateView.setTextColor(Color.parseColor("#FF3B30"));
        // The click handler captures the position from bind time and passes it with the list from
        // getDatas, so the listener can index the tapped entry directly.
        holder.stateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete(edogVersion.getDatas(),position);
                }
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edog_province, parent, false));
    }

    @Override
    public int getItemCount() {
        // Zero when no version has been set or its entry list is empty; otherwise the list size.
        return edogVersion == null || edogVersion.getDatas().size() == 0 ? 0 : edogVersion.getDatas().size();
    }

    /**
     * Replaces the data source and redraws every row; passing null makes the list empty.
     */
    public void setVersion(HisiEdogVersion version) {
        edogVersion = version;
        notifyDataSetChanged();
    }

    public void setListener(OnCacheItemDeleteListener listener) {
        this.listener = listener;
    }

    public interface OnCacheItemDeleteListener {
        void onDelete(List<HisiEdogVersion.DatasBean> list,int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView provinceView;
        private TextView sizeView;
        private TextView stateView;
        private ImageView downloadView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            provinceView = itemView.findViewById(R.id.tv_province);
            sizeView = itemView.findViewById(R.id.tv_size);
            stateView = itemView.findViewById(R.id.tv_state);
            downloadView = itemView.findViewById(R.id.iv_download);
        }
    }
}
