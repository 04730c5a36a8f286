/*
 * Feeds a grouped RecyclerView with trip routes: one dated header per PathDateGroup, followed by a
 * row per PathChildItem, with no footers. Callers hand in groups through setGroups, which also
 * picks whether rows show the device category, or through setGroupsWithType, which sets the path
 * type used for addresses. Both rebind everything. Each child row shows distance, time span,
 * duration and an average speed that is also written back into the route's bean.
 */
package com.mibetro.midrive.app.mine.travel;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.auth.AppUtils;
import com.mibetro.midrive.app.browser.WebViewActivity;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.TimeUtils;
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;

import java.util.List;
import java.util.Locale;

public class RouteAdapter extends GroupedRecyclerViewAdapter {

    /**
     * Only the value 2 turns on the start and end address block, and only when device names are
     * not shown.
     */
    private Integer pathType;
    private List<WheelPathBaseFragment.PathDateGroup> groups;
    private Context context;
    /**
     * Defaults to false, so after setGroupsWithType rows show no device name unless an earlier
     * setGroups set it.
     */
    private boolean showDeviceName;


    /**
     * Stores context after delegating, since the two-argument constructor only passes it to the
     * superclass. getDeviceTypeName, the empty view and the time formatting read this field.
     */
    public RouteAdapter(Context context) {
        this(context, null);
        this.context = context;
    }

    /**
     * Maps categories 1 to 3 to their label strings and returns an empty string for any other
     * value, so an unknown category shows a blank name.
     */
    private String getDeviceTypeName(int deviceCategory) {
        String name = "";
        switch (deviceCategory) {
            case 1:
                name = context.getString(R.string.automobile_data_recorder);
                break;
            case 2:
                name = context.getString(R.string.smart_electrocar);
                break;
            case 3:
                name = context.getString(R.string.smart_vehicle_mounted);
                break;
        }
        return name;
    }

    /**
     * 轮迹列表
     */
    public void setGroupsWithType(List<WheelPathBaseFragment.PathDateGroup> groups, Integer vehicleType) {
        this.groups = groups;
        this.pathType = vehicleType;
        notifyDataChanged();
        AppLog.logError("sss", "===> : mGroupItemList " + this.groups.size());
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        if (this.groups != null && !this.groups.isEmpty()) {
            WheelPathBaseFragment.PathDateGroup group = groups.get(groupPosition);
            holder.setText(R.id.tvTitle, group.getDate());
        }
    }

    @Override
    public int getGroupCount() {
        return this.groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.groups == null ? 0 : groups.get(groupPosition).getChildCount();
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        // Every group has a header whenever groups is set, but an empty list gives a group count
        // of zero, so none are drawn.
        return this.groups != null;
    }

    public RouteAdapter(Context context, List<WheelPathBaseFragment.PathDateGroup> groups) {
        super(context);
        this.groups = groups;
    }

    public void setGroups(List<WheelPathBaseFragment.PathDateGroup> groups, Boolean showDeviceName) {
        this.groups = groups;
        this.showDeviceName = showDeviceName;
        notifyDataChanged();
        AppLog.logError("sss", "===> : mGroupItemList " + this.groups.size());
    }

    @Override
    public View getEmptyView(ViewGroup parent) {

        View empty = LayoutInflater.from(parent.getContext()).inflate(R.layout.wheel_path_empty_view, parent, false);
        // The empty view's link opens WebViewActivity with the route-help page address from the
        // app config under the "url" extra.
        empty.findViewById(R.id.tv).setOnClickListener(v -> {
            Intent i = new Intent(context, WebViewActivity.class);
            i.putExtra("url",
                    AppConfigManager.getInstance().getAppConfigs().appParamList.h5DrivingRouteHelp);
            context.startActivity(i);
        });
        return empty;
    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, final int groupPosition, final int childPosition) {
        if (this.groups != null && this.groups.size() > 0) {
            // The divider shows only under the last child of a group, and not under the very last
            // group, so it separates groups from each other.
            int childrenNum = groups.get(groupPosition).children.size();
            WheelPathBaseFragment.PathChildItem item = groups.get(groupPosition).children.get(childPosition);
            // Distance is divided by 1000 and shown to one decimal in the default locale, so 12345
            // becomes "12.3" where the locale uses a dot.
            double distance = item.getPathBean().getDistance() / 1000.0D;
            holder.setText(R.id.tvKiloMetre, String.format(Locale.getDefault(), "%.1f", distance));
            if (childPosition == childrenNum - 1) {
                holder.setVisible(R.id.line, true);
                if (groupPosition == groups.size() - 1) {
                    holder.setVisible(R.id.line, false);
                }
            } else {
                holder.setVisible(R.id.line, false);
            }
            Long startTs = item.getPathBean().getStartTs();
            long endTs = item.getPathBean().getEndTs();
            holder.setText(R.id.tvTimeQuantum, AppUtils.formatDateWithPattern(context, startTs, "HH:mm") + "-"
                    + AppUtils.formatDateWithPattern(context, endTs, "HH:mm"));
            // Timestamps are divided by 1000 before hoursBetween. The average is distance over
            // hours cut to an int, so 12.3 over 0.5 hours gives 24, and a zero or negative span
            // gives 0 instead of dividing.
            double hours = TimeUtils.hoursBetween(startTs / 1000, endTs / 1000);
            int avg = hours > 0 ? (int) (distance / hours) : 0;
            // The computed speed is stored on the bean as text, so later readers of the same bean
            // see the value from the last bind.
            item.getPathBean().setAvgSpeed(String.valueOf(avg));
            holder.setText(R.id.tvAvgSpeed, String.format(Locale.getDefault(), context.getString(R.string.wheel_path_format_speed), avg));
            holder.setText(R.id.tvTimeLong, TimeUtils.formatDuration(startTs, endTs));
            if (showDeviceName) {
                holder.setVisible(R.id.tvDeviceName, true);
                holder.setText(R.id.tvDeviceName, getDeviceTypeName(item.pathBean.getDeviceCategory()));
            } else {
                holder.setVisible(R.id.tvDeviceName, false);
                if (pathType != null && pathType == 2) {
                    holder.setVisible(R.id.rlAddress, true);
                    holder.setText(R.id.tvStartAddress, item.pathBean.getStartPoi());
                    holder.setText(R.id.tvEndAddress, item.pathBean.getEndPoi());
                } else {
                    holder.setVisible(R.id.rlAddress, false);
                }
            }
        }
    }

    @Override
    public int getHeaderLayout(int groupPosition) {
        return R.layout.item_wheel_path_date_title;
    }

    @Override
    public int getChildLayout(int groupPosition) {
        return R.layout.item_wheel_path_route_details;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public int getFooterLayout(int groupPosition) {
        return 0;
    }
}
