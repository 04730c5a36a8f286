/*
 * Shows one device's alarms in a pull-to-refresh RecyclerView, loading them in pages through
 * GetDeviceAlarmListService and opening a detail screen when a row is tapped. The first fetch runs
 * the first time the fragment is visible with a view, from either onViewCreated or
 * setUserVisibleHint; later fetches come from pull-to-refresh, pull-up load-more or setDevice.
 * Initial load and refresh replace the shared alarms list through applyRefreshedAlarms, load-more
 * appends to it, and both keep lastCreateTime as the paging cursor. The adapter, view holder and
 * error screens read the same list and the activity field, which only setActivity assigns.
 */
package com.mibetro.electricscooter.ui.alarm;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.model.DeviceAlarm;
import com.mibetro.electricscooter.service.device.GetDeviceAlarmListService;
import com.mibetro.electricscooter.ui.activity.DeviceAlarmDetailActivity;
import com.mibetro.electricscooter.ui.activity.DeviceAlarmDetailMapActivity;
import com.mibetro.electricscooter.ui.activity.DeviceAlarmListActivity;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.DensityUtils;
import com.mibetro.midrive.base.ui.view.SwipeLayout;
import com.mibetro.midrive.base.ui.widget.refresh.CommonRefreshFooter;
import com.mibetro.midrive.base.ui.widget.refresh.CommonRefreshHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class DeviceAlarmListFragment extends BaseFragment {

    /**
     * Same keys are used for the fragment arguments and for the saved instance state, so onCreate
     * can read either source.
     */
    public static final String EXTRA_DEVICE = "device";
    public static final String EXTRA_PLUGIN = "plugin";
    private static final String TAG = DeviceAlarmListFragment.class.getSimpleName();
    private View rootView;

    private String deviceId;
    private String pluginName;

    /**
     * Backing list for the adapter; refresh swaps in a new list and load-more appends to the
     * current one.
     */
    private List<DeviceAlarm> alarms = new ArrayList<>();
    private SimpleDateFormat dateFormat;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private AlarmAdapter adapter;
    /**
     * Create time of the last alarm of the latest full page, sent as the cursor for the next
     * load-more; initial load and refresh pass null instead to get the first page.
     */
    private Long lastCreateTime = null;
    private DeviceAlarmListActivity activity;
    /**
     * True between a "visible" report and the next "hidden" report, so onVisibleChanged(false)
     * fires only after a matching onVisibleChanged(true).
     */
    private boolean loaded;
    /**
     * Set by resetState and cleared after onFirstVisible runs, so the first load happens once per
     * reset.
     */
    private boolean pendingFirstLoad;
    /**
     * Remembered so a visibility chosen before the view exists is applied in onViewCreated.
     */
    private int listVisibility = View.VISIBLE;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate(int, ViewGroup) with a non-null container attaches the layout to it, so the view
        // is not returned here.
        inflater.inflate(R.layout.fragment_refresh_list, container);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over arguments, so a device chosen later through setDevice survives
        // recreation.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString(EXTRA_DEVICE);
            pluginName = savedInstanceState.getString(EXTRA_PLUGIN);
        } else if (getArguments() != null) {
            deviceId = getArguments().getString(EXTRA_DEVICE);
            pluginName = getArguments().getString(EXTRA_PLUGIN);
        }
        // Pattern comes from a string resource, so the timestamp format can change per locale.
        dateFormat = new SimpleDateFormat(getString(R.string.date_format_yyyyMMddHHmmss), Locale.getDefault());
        resetState();
        adapter = new AlarmAdapter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing rootView and re-arming pendingFirstLoad means a newly created view triggers a
        // fresh first load again.
        resetState();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_DEVICE, deviceId);
        outState.putString(EXTRA_PLUGIN, pluginName);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setUserVisibleHint returns early while rootView is null, so a fragment that was already
        // visible before its view existed gets its first load here instead.
        if (rootView == null) {
            rootView = view;
            if (getUserVisibleHint()) {
                if (pendingFirstLoad) {
                    onFirstVisible();
                    pendingFirstLoad = false;
                }
                onVisibleChanged(true);
                loaded = true;
            }
        }
        // Always reassigned so later lookups and the null check in setUserVisibleHint use the
        // current view.
        rootView = view;
        refreshLayout = rootView.findViewById(R.id.refresh);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setVisibility(listVisibility);

        refreshLayout.setRefreshHeader(new CommonRefreshHeader(getContext()));
        refreshLayout.setRefreshFooter(new CommonRefreshFooter(getContext()));
        // Pull-down reloads the first page; pull-up asks for the page after lastCreateTime.
        refreshLayout.setOnRefreshListener(layout -> refresh());
        refreshLayout.setOnLoadMoreListener(layout -> loadMore());

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

    }

    /**
     * First-page fetch shown with the blocking progress indicator; on failure the list is left as
     * is and a full-screen error is shown.
     */
    public void loadAlarms() {
        showCircleProgress();
        new GetDeviceAlarmListService(activity, new ResponseListener<List<DeviceAlarm>>() {

            @Override
            public void onResponse(List<DeviceAlarm> response) {
                hideCircleProgress();
                applyRefreshedAlarms(response);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                hideCircleProgress();
                showFullScreenError(0);
            }
        }).getDeviceAlarmList(deviceId, null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hints that arrive before the view exists are dropped; onViewCreated replays the visible
        // case from getUserVisibleHint.
        if (rootView == null) {
            AppLog.logDebug(TAG, "setUserVisibleHint rootView == null   ");
            return;
        }
        if (pendingFirstLoad && isVisibleToUser) {
            onFirstVisible();
            pendingFirstLoad = false;
        }
        if (isVisibleToUser) {
            onVisibleChanged(true);
            loaded = true;
        } else {
            // Repeated "not visible" hints report only once, and only after the fragment was
            // reported visible.
            if (loaded) {
                loaded = false;
                onVisibleChanged(false);
            }
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Hook with no behavior here; called after onFirstVisible when the fragment becomes visible.
     */
    public void onVisibleChanged(boolean visible) {

    }

    public void onFirstVisible() {
        AppLog.logDebug(TAG, "onFirstVisible");
        loadAlarms();
    }

    /**
     * Page size is 20: a full page stores the last raw item's create time as the next cursor, a
     * shorter or empty page marks no more data. Items are filtered before appending, so the
     * inserted range uses the filtered count. Example: 20 returned, 2 without reasons, list had 40
     * → cursor is item 20's time, 18 rows inserted at position 40.
     */
    public void loadMore() {
    new GetDeviceAlarmListService(getActivity(), new ResponseListener<List<DeviceAlarm>>() {
            @Override
            public void onResponse(List<DeviceAlarm> response) {
                if (response != null && response.size() > 0) {
                        // A full page of 20 means more alarms may follow
                        if (response.size() >= 20) {
                            lastCreateTime = response.get(response.size() - 1).getCreateTime();
                        } else {
                            refreshLayout.setNoMoreData(true);
                        }
                    List<DeviceAlarm> tmp = filterAlarms(response);
                    int size = alarms.size();
                    alarms.addAll(tmp);
                    adapter.notifyItemRangeInserted(size, tmp.size());
                } else {
                    refreshLayout.setNoMoreData(true);
                }
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // Ends the load-more animation as failed and shows the server message; the cursor
                // is kept, so the next pull-up retries the same page.
                refreshLayout.finishLoadMore(false);
                activity.showSnack(errorMessage);
            }
        }).getDeviceAlarmList(deviceId, lastCreateTime);
    }

    /**
     * Same first-page request as loadAlarms but driven by the pull-down indicator; a failure hides
     * the list and shows the load error screen.
     */
    public void refresh() {
    new GetDeviceAlarmListService(activity, new ResponseListener<List<DeviceAlarm>>() {
            @Override
            public void onResponse(List<DeviceAlarm> response) {
                refreshLayout.finishRefresh();
                applyRefreshedAlarms(response);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                refreshLayout.finishRefresh(false);
                showLoadError();
            }
        }).getDeviceAlarmList(deviceId, null);
    }

    /**
     * Stores the value first so it still applies when the RecyclerView is created later.
     */
    public void setListVisibility(int visibility) {
        listVisibility = visibility;
        if (recyclerView != null) {
            recyclerView.setVisibility(visibility);
        }
    }

    private void resetState() {
        pendingFirstLoad = true;
        loaded = false;
        rootView = null;
    }

    public void setActivity(DeviceAlarmListActivity activity) {
        this.activity = activity;
    }

    /**
     * Binds one alarm row and opens the matching detail screen when its content is tapped.
     */
    public class AlarmViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private DeviceAlarm alarm;

        private SwipeLayout swipeLayout;
        private View contentView;
        private TextView actionView;
        private TextView timeView;
        private View dividerView;

        private TextView nameView;

        private ImageView markView;

        public AlarmViewHolder(View itemView) {
            super(itemView);

            swipeLayout = itemView.findViewById(R.id.swipe);
            actionView = itemView.findViewById(R.id.action);
            contentView = itemView.findViewById(R.id.content);
            dividerView = itemView.findViewById(R.id.divider);
            timeView = itemView.findViewById(R.id.time);
            nameView = itemView.findViewById(R.id.name);

            markView = itemView.findViewById(R.id.mark);
        }

        public void bind(int position) {
            // Swiping is disabled, so the row's action view is never revealed.
            swipeLayout.setSwipeEnabled(false);
            alarm = alarms.get(position);
            // Uses the last entry of the reason list; filterAlarms removes alarms with a null or
            // empty list, so this lookup has at least one entry.
            DeviceAlarm.Reason reason = alarm.getReasonList().get(alarm.getReasonList().size() - 1);
            String action = "";
            // Alarm type picks the text group: types 1 and 2 share the motion reasons, type 3 has
            // its own, 5 to 7 ignore the reason. Unlisted types or reasons leave the text empty.
            // Example: type 3 with reason 4002 → the lx end-upload string; type 4 → empty text.
            if (alarm.getAlramType()!=null) {
                if (alarm.getAlramType()==1 || alarm.getAlramType()==2) {
                    if (1001 == reason.getReason()) {
                        action = getString(R.string.device_alarm_action_yd_wheel_move);
                    } else if (1002 == reason.getReason()) {
                        action = getString(R.string.device_alarm_action_yd_crash);
                    } else if (1003 == reason.getReason()) {
                        action = getString(R.string.device_alarm_action_yd_overturn);
                    } else if (2001 == reason.getReason()) {
                        action = getString(R.string.device_alarm_action_yd_gps);
                    } else if (4001 == reason.getReason()) {
                        action = getString(R.string.device_alarm_action_yd_start_upload);
                    } else if (4002 == reason.getReason()) {
                        action = getString(R.string.device_alarm_action_yd_end_upload);
                    }
                }else if (3 == alarm.getAlramType()) {
                    if (3001 == reason.getReason()) {
                        action = getString(R.string.device_alarm_action_lx);
                    } else if (4001 == reason.getReason()) {
                        action = getString(R.string.device_alarm_action_lx_start_upload);
                    } else if (4002 == reason.getReason()) {
                        action = getString(R.string.device_alarm_action_lx_end_upload);
                    }
                }else if (5 == alarm.getAlramType()) {
                    action = getString(R.string.device_alarm_action_battery_out);
                }else if (6 == alarm.getAlramType()) {
                    action = getString(R.string.device_alarm_action_lock_fail_blue_key);
                }else if (7 == alarm.getAlramType()) {
                    action = getString(R.string.device_alarm_action_lock_fail_no_running);
                }
                nameView.setText(action);
                // Sync value 1 or more shows the active icon, exactly 0 shows the disabled icon,
                // null or negative hides the mark.
                if (alarm.getQiniuSychronized() != null && alarm.getQiniuSychronized() >= 1) {
                    markView.setVisibility(View.VISIBLE);
                    markView.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.ic_device_alarm));
                } else if (alarm.getQiniuSychronized() != null && alarm.getQiniuSychronized() >= 0) {
                    markView.setVisibility(View.VISIBLE);
                    markView.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.ic_device_alarm_disable));
                } else {
                    markView.setVisibility(View.GONE);
                    markView.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.ic_device_alarm_disable));
                }

            }else {
                // A null alarm type clears the name and hides the mark, since views are reused
                // from other rows.
                nameView.setText("");
                markView.setVisibility(View.GONE);
            }
            timeView.setText(dateFormat.format(new Date(alarm.getCreateTime())));

            // Divider is hidden only on the first row, so dividers appear only between rows.
            dividerView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            contentView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.content) {
                // Reads the position at click time, so the tapped row stays correct after inserts
                // shift positions.
                DeviceAlarm alarm = alarms.get(getAdapterPosition());
                Intent intent;
                // Type 2 alarms open the map detail screen, all others the plain one; both get the
                // alarm as a fastjson string plus the device id and plugin name.
                if (alarm.getAlramType() != null && 2 == alarm.getAlramType()) {
                    intent = new Intent(activity, DeviceAlarmDetailMapActivity.class);
                    intent.putExtra("device_alarm", JSON.toJSONString(alarm));
                    intent.putExtra("device_id", deviceId);
                    intent.putExtra("device_plugin", pluginName);
                } else {
                    intent = new Intent(activity, DeviceAlarmDetailActivity.class);
                    intent.putExtra("device_alarm", JSON.toJSONString(alarm));
                    intent.putExtra("device_id", deviceId);
                    intent.putExtra("device_plugin", pluginName);
                }
                startActivity(intent);
            }
        }
    }

    public class AlarmAdapter extends RecyclerView.Adapter<AlarmViewHolder> {

        @Override
        @NonNull
        public AlarmViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new AlarmViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_device_action, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull AlarmViewHolder messageViewHolder, int i) {
            messageViewHolder.bind(i);
        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses one layout, so a constant view type is enough.
            return 1;
        }

        @Override
        public int getItemCount() {
            return alarms == null ? 0 : alarms.size();
        }
    }

    public class AlarmItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Computed when the decoration is constructed, so it needs the fragment attached to an
         * activity at that time.
         */
        private int topSpacing = (int) DensityUtils.dpToPx(getActivity().getResources(), 10.0F);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Adds 10dp above the first adapter item only.
            outRect.top = parent.getChildAdapterPosition(view) == 0 ? topSpacing : 0;
        }
    }

    /**
     * Shared result handler for initial load and refresh. A non-empty response with under 20 items
     * ends paging; 20 or more re-enables paging and stores the last raw item's time as the cursor.
     * The field then points at the filtered response list itself. A null or empty response shows
     * the empty state.
     */
    private void applyRefreshedAlarms(List<DeviceAlarm> alarms) {
        hideFullScreenError();
        setListVisibility(View.VISIBLE);

        // Clearing matters in the empty branch, where the field is not reassigned and the list
        // view is hidden.
        if (DeviceAlarmListFragment.this.alarms.size() > 0) {
            DeviceAlarmListFragment.this.alarms.clear();
        }
        if (alarms != null && alarms.size() > 0) {
                if (alarms.size() < 20) {
                    refreshLayout.setNoMoreData(true);
                } else {
                    // Re-enables load-more after an earlier short page set no more data.
                    refreshLayout.setNoMoreData(false);
                    lastCreateTime = alarms.get(alarms.size() - 1).getCreateTime();
                }
            DeviceAlarmListFragment.this.alarms = filterAlarms(alarms);
            adapter.notifyDataSetChanged();
        } else {
            refreshLayout.setNoMoreData(true);
            showEmptyState();
        }
    }

    private void showEmptyState() {
        setListVisibility(View.GONE);
        // Hides the list and fills the error area with the empty-list image and message.
        showFullScreenError(ContextCompat.getDrawable(activity, R.mipmap.elst_ic_empty), getString(R.string.device_alarm_list_null));
    }

    private void showLoadError() {
        setListVisibility(View.GONE);
        showFullScreenError(0);
    }

    /**
     * Triggers a refresh right away, whose callbacks use refreshLayout, so the view should already
     * exist.
     */
    public void setDevice(String deviceId, String pluginName) {
        this.deviceId = deviceId;
        this.pluginName = pluginName;
        refresh();
    }

    // Drops alarms that carry no reason
    public List<DeviceAlarm> filterAlarms(List<DeviceAlarm> alarms) {
        // Removes through the iterator, which avoids ConcurrentModificationException; the input
        // list is changed in place and returned, so it must be mutable. Example: [A with 2
        // reasons, B with null, C with none] becomes [A].
        Iterator<DeviceAlarm> iterator = alarms.iterator();
        while (iterator.hasNext()) {
            DeviceAlarm alarm = iterator.next();
            if(alarm.getReasonList()==null||alarm.getReasonList().size()==0) {
                iterator.remove();
            }
        }
        return alarms;
    }
}
