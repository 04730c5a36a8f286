/*
 * Adapts a flat list of wrapped items of three kinds, date titles, trip details and spacers, where
 * each item's getType chooses both the view holder and how it is bound. setData sets the list with
 * a device type, setDataWithCategory sets it with a flag for showing each trip's category, and
 * addData appends a further batch after dropping items whose titles already appear. Binding a
 * detail row computes distance in kilometres, the clock range, the duration and the average speed.
 * It writes that speed back into the bean, which is then passed to the click listener.
 */
package com.mibetro.midrive.app.mine.travel;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.auth.AppUtils;
import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.app.model.WheelPathReDesignWrapData;
import com.mibetro.midrive.base.util.TimeUtils;

import java.util.List;
import java.util.Locale;

public class WheelPathAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These values must match what WheelPathReDesignWrapData.getType returns; onCreateViewHolder
     * treats any value other than 1 or 2 as a spacer.
     */
    private static final int TYPE_DATE_TITLE = 1;
    private static final int TYPE_ROUTE_DETAILS = 2;
    private static final int TYPE_ROUTE_SPACE = 3;

    private Context context;
    private List<WheelPathReDesignWrapData> wrapDataList;
    /**
     * When true, the category label replaces the address block, whatever deviceType is.
     */
    private boolean showCategory;
    private OnItemClickListener itemClickListener;
    private Integer deviceType;

    public WheelPathAdapter(Context context) {
        this.context = context;
    }

    /**
     * Uses the same device type numbers and strings as the menu on the wheel path screen; any
     * other number gives an empty label.
     */
    private String categoryName(int type) {
        switch (type) {
            case 1:
                return context.getString(R.string.automobile_data_recorder);
            case 2:
                return context.getString(R.string.smart_electrocar);
            case 3:
                return context.getString(R.string.smart_vehicle_mounted);
            default:
                return "";
        }
    }

    /**
     * Leaves showCategory as it was, so addresses show only while that flag is false.
     */
    public void setData(List<WheelPathReDesignWrapData> wheelPathList, Integer deviceType) {
        this.wrapDataList = wheelPathList;
        this.deviceType = deviceType;
        notifyDataSetChanged();
    }

    /**
     * The Boolean is unboxed into the field, so passing null throws a NullPointerException.
     */
    public void setDataWithCategory(List<WheelPathReDesignWrapData> wheelPathList, Boolean showCategory) {
        this.wrapDataList = wheelPathList;
        this.showCategory = showCategory;
        notifyDataSetChanged();
    }

    /**
     * Needs a list already set by setData or setDataWithCategory. The incoming list is changed in
     * place. For example, existing titles "A" and "B" with incoming "B" and "C" drop "B" and
     * append "C". Items with an empty title on either side are never dropped.
     */
    public void addData(List<WheelPathReDesignWrapData> wheelPathList) {
        // Drop incoming entries whose title already exists in the current list
        for (int i = 0; i < wrapDataList.size(); i++) {
            String oldTitle = wrapDataList.get(i).getTitle();

            for (int j = 0; j < wheelPathList.size(); j++) {
                WheelPathReDesignWrapData wrapData = wheelPathList.get(j);
                String title = wrapData.getTitle();

                if (!TextUtils.isEmpty(oldTitle) && !TextUtils.isEmpty(title)) {
                    if (oldTitle.equals(title)) {
                        wheelPathList.remove(wrapData);
                    }
                }
            }
        }

        this.wrapDataList.addAll(wheelPathList);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Spacer items fall through both branches and bind nothing.
        WheelPathReDesignWrapData data = wrapDataList.get(position);
        if (data.getType() == TYPE_DATE_TITLE) {
            TitleViewHolder viewHolder = (TitleViewHolder)holder;
            viewHolder.titleView.setText(data.getTitle());
        } else if (data.getType() == TYPE_ROUTE_DETAILS) {
            DetailsViewHolder viewHolder = (DetailsViewHolder)holder;

            WheelPathReDesignBean.ListBean bean = data.getBean();
            // Distance arrives in metres and is shown with one decimal, for example 12345 becomes
            // "12.3".
            double km = bean.getDistance() / 1000.0d;
            viewHolder.distanceView.setText(String.format(Locale.getDefault(), "%.1f", km));

            long startTime = bean.getStartTs();
            long endTime = bean.getEndTs();
            String start = AppUtils.formatDateWithPattern(context, startTime, "HH:mm");
            String end = AppUtils.formatDateWithPattern(context, endTime, "HH:mm");
            viewHolder.timeQuantumView.setText(start + "-" + end);
            viewHolder.timeLongView.setText(TimeUtils.formatDuration(startTime, endTime));

            // Timestamps are milliseconds and are cut to seconds for hoursBetween. Speed is km per
            // hour truncated, so 12.345 km over 0.5 h shows 24. If the hours come back as 0, the
            // double division gives Infinity or NaN, which cast to Integer.MAX_VALUE or 0.
            double h2 = TimeUtils.hoursBetween(startTime / 1000L, endTime / 1000L);
            double d = km / h2;
            int avgSpeed = (int) (d);

            String avgSpeedString = String.format(Locale.getDefault(), context.getString(R.string.wheel_path_format_speed), avgSpeed);
            // Storing the computed speed on the bean lets the click listener receive it with the
            // trip.
            bean.setAvgSpeed(String.valueOf(avgSpeed));
            viewHolder.avgSpeedView.setText(avgSpeedString);

            // In category mode the address layout keeps whatever visibility it had.
            if (showCategory) {
                viewHolder.deviceNameView.setVisibility(View.VISIBLE);
                viewHolder.deviceNameView.setText(categoryName(bean.getDeviceCategory()));
            } else {
                viewHolder.deviceNameView.setVisibility(View.GONE);
                // Only device type 2 shows start and end places; a null deviceType hides them.
                if (deviceType != null && deviceType == 2) {
                    viewHolder.addressLayout.setVisibility(View.VISIBLE);
                    viewHolder.startAddressView.setText(bean.getStartPoi());
                    viewHolder.endAddressView.setText(bean.getEndPoi());
                } else {
                    viewHolder.addressLayout.setVisibility(View.GONE);
                }
            }

            // The listener field is read at click time, so one set after binding still receives
            // clicks; position is the one captured at bind.
            viewHolder.itemView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(bean, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Before any data is set the list is empty rather than failing.
        return wrapDataList == null ? 0 : wrapDataList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        // The view tag is true only for date title rows.
        if (type == TYPE_DATE_TITLE) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_wheel_path_date_title, viewGroup, false);
            view.setTag(true);
            return new TitleViewHolder(view);
        } else if (type == TYPE_ROUTE_DETAILS) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_wheel_path_route_details, viewGroup, false);
            view.setTag(false);
            return new DetailsViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_wheel_path_route_space, viewGroup, false);
            view.setTag(false);
            return new SpaceViewHolder(view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return wrapDataList.get(position).getType();
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public TitleViewHolder(@NonNull View view) {
            super(view);
            titleView = view.findViewById(R.id.tvTitle);
        }
    }

    public class SpaceViewHolder extends RecyclerView.ViewHolder {
        public SpaceViewHolder(@NonNull View view) {
            super(view);
        }
    }

    public class DetailsViewHolder extends RecyclerView.ViewHolder {
        TextView distanceView;
        TextView timeQuantumView;
        TextView timeLongView;
        TextView avgSpeedView;
        private ConstraintLayout addressLayout;
        TextView startAddressView;
        TextView endAddressView;
        TextView deviceNameView;

        public DetailsViewHolder(View view) {
            super(view);
            distanceView = view.findViewById(R.id.tvKiloMetre);
            timeQuantumView = view.findViewById(R.id.tvTimeQuantum);
            timeLongView = view.findViewById(R.id.tvTimeLong);
            avgSpeedView = view.findViewById(R.id.tvAvgSpeed);
            addressLayout = view.findViewById(R.id.rlAddress);
            startAddressView = view.findViewById(R.id.tvStartAddress);
            endAddressView = view.findViewById(R.id.tvEndAddress);
            deviceNameView = view.findViewById(R.id.tvDeviceName);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(WheelPathReDesignBean.ListBean wheelPathBean, int position);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
