/*
 * Renders the activity's flat display list, where each entry's stored type picks one of three
 * layouts: a date title, a trip row or a spacer. Trip rows derive distance, time range, device
 * name, duration and average speed from the wrapped bean. Taps on the row or on its upload view
 * are forwarded to listeners that the activity sets. The adapter keeps the caller's list object
 * rather than a copy, so the caller's later changes to it show after a notifyDataSetChanged. The
 * type constants match the activity's values 1, 2 and 3, because getItemViewType returns the
 * stored type unchanged.
 */
package com.mibetro.midrive.app.mine.travel.upload;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.auth.AppUtils;
import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.app.model.WheelPathReDesignWrapData;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.util.TimeUtils;

import java.util.List;
import java.util.Locale;

public class PathListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_PATH = 2;
    private static final int TYPE_SPACE = 3;

    /**
     * Null until setItems runs; getItemCount reports 0 while it is null.
     */
    private List<WheelPathReDesignWrapData> items;
    private Context context;

    private ItemClickListener itemClickListener;
    private UploadClickListener uploadClickListener;

    public PathListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Requires setItems to have been called first. Entries of newItems whose non-empty title matches
     * a title already present are removed from the caller's list itself before the rest is
     * appended.
     */
    public void addUniqueItems(List<WheelPathReDesignWrapData> newItems) {
        for (int i = 0; i < items.size(); i++) {
            String date = items.get(i).getTitle();
            for (int j = 0; j < newItems.size(); j++) {
                WheelPathReDesignWrapData data = newItems.get(j);
                String newDate = data.getTitle();
                if (!TextUtils.isEmpty(date)
                        && !TextUtils.isEmpty(newDate)
                        && date.equals(newDate)) {
                    newItems.remove(data);
                }
            }
        }
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void setItems(List<WheelPathReDesignWrapData> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than 1 or 2 falls through to the spacer layout. Title views are
        // tagged true and all other views are tagged false.
        if (viewType == TYPE_TITLE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wheel_path_date_title, parent, false);
            v.setTag(true);
            return new TitleViewHolder(v);
        } else if (viewType == TYPE_PATH) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upload_path, parent, false);
            v.setTag(false);
            return new PathViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wheel_path_route_space, parent, false);
            v.setTag(false);
            return new EmptyViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        WheelPathReDesignWrapData wrapData = items.get(position);
        // Binding switches on the entry's type; spacer rows need no binding.
        if (wrapData.getType() == TYPE_TITLE) {
            TitleViewHolder viewHolder = (TitleViewHolder) holder;
            viewHolder.titleView.setText(wrapData.getTitle());
        } else if (wrapData.getType() == TYPE_PATH) {
            PathViewHolder pathVH = (PathViewHolder) holder;

            // The bean's distance is divided by 1000 and shown with one decimal in the default
            // locale, so 12345 shows as 12.3.
            double distanceInKm = wrapData.getBean().getDistance() / 1000.0;
            pathVH.distanceView.setText(String.format(Locale.getDefault(), "%.1f", distanceInKm));
            long startTs = wrapData.getBean().getStartTs();
            long endTs = wrapData.getBean().getEndTs();
            String startTime = AppUtils.formatDateWithPattern(context, startTs, "HH:mm");
            String endTime = AppUtils.formatDateWithPattern(context, endTs, "HH:mm");
            pathVH.timeRangeView.setText(startTime + "-" + endTime);

            // Builds a DeviceType from the bean's type and module to look up the plugin whose name
            // labels the row.
            DeviceType deviceType = new DeviceType();
            deviceType.setType(wrapData.getBean().getDeviceType());
            deviceType.setModule(wrapData.getBean().getDeviceModule());
            pathVH.deviceNameView.setText(AppUtils.findPluginForDevice(context, deviceType).getPluginName());
            pathVH.durationView.setText(TimeUtils.formatDuration(startTs, endTs));

            // Timestamps are divided by 1000 before the hour difference is taken. 30 km over 0.5 h
            // shows 60. When start equals end, hours is 0 and the speed shows 0.
            double hours = TimeUtils.hoursBetween(startTs / 1000, endTs / 1000);
            double avgSpeed = hours > 0 ? distanceInKm / hours : 0;
            // The speed is cast to int before formatting, so 59.9 shows as 59.
            String speedStr = String.format(Locale.getDefault(), context.getString(R.string.wheel_path_format_speed), (int) avgSpeed);
            pathVH.avgSpeedView.setText(speedStr);

            // The listener field is read at click time, so a listener set after binding still
            // receives the click; the position passed is the one captured when the row was bound.
            pathVH.uploadView.setOnClickListener(v -> {
                if (uploadClickListener != null) {
                    uploadClickListener.onUploadClick(wrapData.getBean(), position);
                }
            });

            pathVH.itemView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(wrapData.getBean(), position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setUploadClickListener(UploadClickListener listener) {
        uploadClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the stored type directly, so every entry must carry one of the three type values
        // that onCreateViewHolder and onBindViewHolder handle.
        return items.get(position).getType();
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tvTitle);
        }
    }

    public static class PathViewHolder extends RecyclerView.ViewHolder {
        TextView deviceNameView;
        TextView distanceView;
        TextView timeRangeView;
        TextView durationView;
        TextView avgSpeedView;
        TextView uploadView;

        public PathViewHolder(View v) {
            super(v);

            deviceNameView = v.findViewById(R.id.tvDeviceName);
            distanceView = v.findViewById(R.id.tvKiloMetre);
            timeRangeView = v.findViewById(R.id.tvTimeQuantum);
            durationView = v.findViewById(R.id.tvTimeLong);
            avgSpeedView = v.findViewById(R.id.tvAvgSpeed);
            uploadView = v.findViewById(R.id.tvUpLoad);
        }
    }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public interface ItemClickListener {
        void onItemClick(WheelPathReDesignBean.ListBean bean, int position);
    }

    public interface UploadClickListener {
        void onUploadClick(WheelPathReDesignBean.ListBean bean, int position);
    }
}
