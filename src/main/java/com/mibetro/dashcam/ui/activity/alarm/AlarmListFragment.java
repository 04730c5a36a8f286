/*
 * Shows a device's alarms as a paged, pull-to-refresh list grouped under sticky date headers,
 * topped by a row whose switch mirrors the device's monitor video upload setting. A refresh
 * requests the first page with a null cursor and rebuilds one flat item list. A load-more request
 * passes the last alarm's creation time as the cursor and appends to that list. The adapter maps
 * each item's type to one of four layouts, and a single view-holder class binds them all. The
 * switch row is read from the server after each refresh and changes only once a set request
 * returns, while tapping most alarm rows opens a detail fragment that receives the alarm as JSON.
 */
package com.mibetro.dashcam.ui.activity.alarm;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.net.service.GetDeviceAlarmListService;
import com.mibetro.dashcam.net.service.GetDeviceSwitchService;
import com.mibetro.dashcam.net.service.SetDeviceSwitchService;
import com.mibetro.dashcam.model.DeviceAlarm;
import com.mibetro.dashcam.model.DeviceSwitch;
import com.mibetro.dashcam.ui.view.RecyclerViewStickyHeaderLayout;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.view.SwitchButton;
import com.mibetro.midrive.base.ui.widget.refresh.CommonRefreshFooter;
import com.mibetro.midrive.base.ui.widget.refresh.CommonRefreshHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.mibetro.midrive.base.util.DensityUtils;
import com.mibetro.midrive.base.util.ImageLoader2;
import com.mibetro.midrive.base.util.StatusBarUtils;
import com.mibetro.midrive.base.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AlarmListFragment extends BaseFragment {

    /**
     * These constants serve both as each item's type and as the RecyclerView view type, so they
     * pick the layout in onCreateViewHolder and the bind path in AlarmViewHolder.bind.
     */
    public static final int TYPE_DATE_LABEL = 1;
    public static final int TYPE_ALARM = 2;
    public static final int TYPE_SWITCH_HEADER = 3;
    public static final int TYPE_ERROR = 4;

    private static final String EXTRA_DEVICE = "extra_device";

    private View rootView;
    private View titleContainer;
    private ImageView returnButton;
    private TextView titleView;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private String deviceId;
    /**
     * Holds the creation time of the last loaded alarm and is sent as the cursor for the next
     * page. It stays null until a full first page arrives.
     */
    private Long nextCursor;
    /**
     * Holds the raw alarms from the server; items is the flat list the adapter actually shows.
     */
    private List<DeviceAlarm> alarms = new ArrayList<>();
    /**
     * The switch row is always at index 0, followed by date headers and alarm rows, or by a single
     * state row for the empty or error case.
     */
    private List<BaseItem> items = new ArrayList<>();
    private RecyclerViewStickyHeaderLayout stickyLayout;
    private SwitchItem switchItem;
    private SimpleDateFormat shortDateFormat;
    private SimpleDateFormat dayDateFormat;

    private SimpleDateFormat timeFormat;

    /**
     * The pad view's height is set to the status bar height so the title bar content sits below
     * the status bar.
     */
    private void initViews() {
        titleContainer = rootView.findViewById(R.id.title_container);
        returnButton = (ImageView) rootView.findViewById(R.id.title_bar_return);
        titleView = (TextView) rootView.findViewById(R.id.title_bar_title);
        View padView = titleContainer.findViewById(R.id.pad);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) padView.getLayoutParams();
        layoutParams.height = StatusBarUtils.getStatusBarHeight(_mActivity);
        padView.setLayoutParams(layoutParams);

        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refresh);
        stickyLayout = (RecyclerViewStickyHeaderLayout) rootView.findViewById(R.id.stick_layout);
        // Marking TYPE_DATE_LABEL as the group view type is what makes date header rows pin at the
        // top while scrolling.
        stickyLayout.setGroupViewType(TYPE_DATE_LABEL);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycleView);

        refreshLayout.setRefreshHeader((RefreshHeader) new CommonRefreshHeader(_mActivity));
        refreshLayout.setRefreshFooter((RefreshFooter) new CommonRefreshFooter(_mActivity));

        refreshLayout.setOnRefreshListener((OnRefreshListener) refreshLayout -> refresh());
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) refreshLayout -> loadMore());

        recyclerView.setLayoutManager(new LinearLayoutManager(_mActivity));
        adapter = new AlarmAdapter();
        recyclerView.setAdapter(adapter);

        titleView.setText(getString(R.string.dc_alarm_center));

        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _mActivity.onBackPressedSupport();
            }
        });
    }

    /**
     * Both refresh paths call this after they have rebuilt items, so the switch row already sits
     * at position 0 when notifyItemChanged(0) runs. On error the switch simply keeps its current
     * value.
     */
    private void loadMonitorSwitch() {
        new GetDeviceSwitchService(_mActivity, new ResponseListener<DeviceSwitch>() {
            @Override
            public void onResponse(DeviceSwitch deviceSwitch) {
                if (deviceSwitch != null && deviceSwitch.getMonitorVedioUpload() != null) {
                    switchItem.switchOn = deviceSwitch.getMonitorVedioUpload();
                    adapter.notifyItemChanged(0);
                }
            }
            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        }).getDeviceSwitch(deviceId);
    }

    /**
     * A first page with fewer than 10 alarms counts as the last page. For example, 10 alarms whose
     * last createTime is T keeps load-more open and sets nextCursor to T, while 7 alarms turns it
     * off.
     */
    private void finishLoad() {
        if (alarms.size() < 10) {
            refreshLayout.setNoMoreData(true);
        } else {
            refreshLayout.setNoMoreData(false);
            nextCursor = alarms.get(alarms.size() - 1).getCreateTime();
        }
        refreshLayout.setEnableLoadMore(true);
        stickyLayout.setSticky(true);
        refreshLayout.finishRefresh(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * The switch row stays at position 0 and one state row follows it. Load-more is disabled so
     * that appending never starts from a list whose last item is not an alarm row.
     */
    private void showNetError() {
        refreshLayout.finishRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        items.clear();
        items.add(switchItem);
        StateItem stateItem = new StateItem();
        stateItem.type = TYPE_ERROR;
        stateItem.iconRes = R.mipmap.ic_base_net_error;
        stateItem.message = getString(R.string.net_error);
        items.add(stateItem);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dc_fragment_alarm_list, container);
        initViews();
    }

    /**
     * The switch item must exist before autoRefresh runs, because the refresh callbacks put it at
     * index 0. autoRefresh fires the refresh listener, which calls refresh().
     */
    @Override
    public void lazyInit() {
        super.lazyInit();
        switchItem = new SwitchItem();
        switchItem.switchOn = false;
        refreshLayout.autoRefresh();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fragment pops itself and returns early, so the date formats and
        // deviceId stay unset.
        if (getArguments() == null) {
            pop();
            return;
        }
        dayDateFormat = new SimpleDateFormat(_mActivity.getString(R.string.dc_date_format_yyyyMMdd), Locale.getDefault());
        shortDateFormat = new SimpleDateFormat(_mActivity.getString(R.string.dc_date_format_MMdd), Locale.getDefault());
        timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        deviceId = getArguments().getString(EXTRA_DEVICE);
    }

    /**
     * Only the device id is replaced here; the shown list is not reloaded by this method.
     */
    @Override
    public void onNewBundle(Bundle args) {
        super.onNewBundle(args);
        deviceId = args.getString(EXTRA_DEVICE);
    }

    /**
     * Requests the page after nextCursor and appends it. Only the newly built rows are announced
     * to the adapter, and a null or empty result just ends paging.
     */
    public void loadMore() {
        new GetDeviceAlarmListService(_mActivity, new ResponseListener<List<DeviceAlarm>>() {
            @Override
            public void onResponse(List<DeviceAlarm> data) {
                if (data != null && data.size() > 0) {
                    AlarmListFragment.this.nextCursor = data.get(data.size() - 1).getCreateTime();
                    AlarmListFragment.this.refreshLayout.setNoMoreData(data.size() < 10);
                    int oldSize = items.size();
                    alarms.addAll(data);
                    buildItems(data, true);
                    // The inserted count includes any new date headers. For example, if items held
                    // 15 entries and 10 alarms spanning two new days arrive, 12 rows are added and
                    // the range is 15 to 26.
                    adapter.notifyItemRangeInserted(oldSize, items.size() - oldSize);
                } else {
                    AlarmListFragment.this.refreshLayout.setNoMoreData(true);
                }
                AlarmListFragment.this.refreshLayout.finishLoadMore();
            }
            @Override
            public void onError(int errorCode, String errorMsg) {
                AlarmListFragment.this.refreshLayout.finishLoadMore(false);
                AlarmListFragment.this.showSnack(errorMsg);
            }
        }).getDeviceAlarmList(deviceId, nextCursor);
    }

    /**
     * A null cursor asks for the newest page. On success the list is rebuilt from scratch, and an
     * empty result shows the empty state instead.
     */
    public void refresh() {
        new GetDeviceAlarmListService(_mActivity, new ResponseListener<List<DeviceAlarm>>() {
            @Override
            public void onResponse(List<DeviceAlarm> data) {
                if (data != null && data.size() > 0) {
                    // The response list replaces alarms instead of being merged, so later
                    // load-more calls append to this same list.
                    AlarmListFragment.this.alarms = data;
                    buildItems(alarms, false);
                    finishLoad();
                } else {
                    showEmpty();
                }
                loadMonitorSwitch();
            }
            @Override
            public void onError(int errorCode, String errorMsg) {
                showNetError();
                loadMonitorSwitch();
            }
        }).getDeviceAlarmList(deviceId, null);
    }

    public static AlarmListFragment newInstance(String deviceId) {
        AlarmListFragment fragment = new AlarmListFragment();
        Bundle b = new Bundle();
        b.putString(EXTRA_DEVICE, deviceId);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Sticky headers are turned off because no date header exists in this state.
     */
    private void showEmpty() {
        refreshLayout.finishRefresh(true);
        refreshLayout.setEnableLoadMore(false);
        stickyLayout.setSticky(false);
        items.clear();
        items.add(switchItem);
        StateItem stateItem = new StateItem();
        stateItem.type = TYPE_ERROR;
        stateItem.iconRes = R.mipmap.ic_base_msg_empty;
        stateItem.message = getString(R.string.dc_alarm_list_null);
        items.add(stateItem);
        adapter.notifyDataSetChanged();
    }

    /**
     * The switch row is set from the request outcome alone. A false or null result and an error
     * both reset it to the inverse of the requested value, which is the state the row had before
     * the tap.
     */
    private void updateMonitorSwitch(boolean newSwitchOn) {
        showCircleProgress();
        new SetDeviceSwitchService(_mActivity, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                hideCircleProgress();
                if (result != null && result) {
                    // 成功
                    switchItem.switchOn = newSwitchOn;
                } else {
                    // 失败,恢复原来状态
                    switchItem.switchOn = !newSwitchOn;
                }
                adapter.notifyItemChanged(0);
            }
            @Override
            public void onError(int errorCode, String errorMsg) {
                hideCircleProgress();
                showSnack(errorMsg);
                // 恢复原来状态
                switchItem.switchOn = !newSwitchOn;
                adapter.notifyItemChanged(0);
            }
        }).setDeviceSwitch(deviceId, newSwitchOn);
    }

    /**
     * Turns alarms into date header and alarm rows, starting a new header whenever the formatted
     * label differs from the previous header's label. For example, alarms at 15:00 and 09:00 on
     * one day share one header, and an alarm from the day before gets a second header.
     */
    private void buildItems(List<DeviceAlarm> data, boolean append) {
        DateHeaderItem preLabel = null;
        // Append mode takes the previous header from the last alarm row, so a page that continues
        // the same day adds no duplicate header. This requires the last item to be an AlarmItem.
        if (append) {
            if (items.size() > 0) {
                preLabel = ((AlarmItem) items.get(items.size() - 1)).dateHeader;
            }
        } else {
            items.clear();
            items.add(switchItem);
        }
        for (DeviceAlarm alarm : data) {
            DateHeaderItem labelItem;
            // Alarms without a creation time get a null-dated header labelled "----". Consecutive
            // such alarms therefore share one header.
            if (alarm.getCreateTime() == null) {
                labelItem = new DateHeaderItem(null); // 没有时间的一组
            } else {
                labelItem = new DateHeaderItem(new Date(alarm.getCreateTime()));
            }
            String label = labelItem.formatLabel(_mActivity, shortDateFormat, dayDateFormat);
            String preLabelString = preLabel != null ? preLabel.formatLabel(_mActivity, shortDateFormat, dayDateFormat) : "";
            if (preLabel == null || !label.equals(preLabelString)) {
                items.add(labelItem);
                preLabel = labelItem;
            }
            // preLabel is either the header just added or the earlier one with the same label, so
            // each alarm row links to the header shown above it.
            items.add(new AlarmItem(preLabel, alarm));
        }
    }

    /**
     * Every item carries its own pair of Calendars, which formatLabel overwrites on each call, so
     * items do not share that state.
     */
    public static class BaseItem {
        public Calendar dateCalendar = Calendar.getInstance();
        public Calendar nowCalendar = Calendar.getInstance();
        public int type;
    }

    /**
     * One holder class serves all four layouts. Views missing from a given layout are null, so
     * each bind method only touches the views of its own row type.
     */
    public class AlarmViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnTouchListener {

        private View topLineView;
        private View topMarkView;
        private TextView titleTextView;
        private View markView;
        private TextView timeTextView;
        private ImageView imageView;
        private View playerIcon;
        private View imagePad;
        private TextView textView;
        private TextView subTextView;
        private View pad20, pad30;
        private ImageView errorIcon;
        private TextView errorMessage;
        private SwitchButton switchButton;
        private String boundImageUrl;

        public AlarmViewHolder(View itemView) {
            super(itemView);
            topLineView = itemView.findViewById(R.id.top_line);
            topMarkView = itemView.findViewById(R.id.top_mark);
            titleTextView = (TextView) itemView.findViewById(R.id.title);
            markView = itemView.findViewById(R.id.mark);
            timeTextView = (TextView) itemView.findViewById(R.id.time_tv);
            imageView = (ImageView) itemView.findViewById(R.id.img_iv);
            playerIcon = itemView.findViewById(R.id.player_iv);
            imagePad = itemView.findViewById(R.id.iv_pad);
            textView = (TextView) itemView.findViewById(R.id.text_tv);
            subTextView = (TextView) itemView.findViewById(R.id.text_sub_tv);
            pad20 = itemView.findViewById(R.id.pad20);
            pad30 = itemView.findViewById(R.id.pad30);
            errorIcon = itemView.findViewById(R.id.error_icon);
            errorMessage = itemView.findViewById(R.id.error_msg);
            switchButton = (SwitchButton) itemView.findViewById(R.id.btn_switch);
            // Only the switch header layout contains the switch, so the touch listener is attached
            // only there.
            if (null != switchButton) {
                switchButton.setOnTouchListener(this);
            }
            itemView.setOnClickListener(this);
        }

        /**
         * Any type other than alarm, date label or state row is treated as the switch header.
         */
        public void bind(int position) {
            BaseItem item = items.get(position);
            if (item.type == TYPE_ALARM) {
                bindAlarm((AlarmItem) item);
            } else if (items.get(position).type == TYPE_DATE_LABEL) {
                bindLabel((DateHeaderItem) item, position);
            } else if (item.type == TYPE_ERROR) {
                bindState((StateItem) item);
            } else {
                bindSwitch((SwitchItem) item);
            }
        }

        @Override
        public void onClick(View v) {
            // A negative adapter position means the holder no longer maps to a list entry, so the
            // click is ignored.
            int pos = getAdapterPosition();
            if (pos < 0) {
                return;
            }
            BaseItem item = items.get(pos);
            if (item instanceof AlarmItem) {
                DeviceAlarm alarm = ((AlarmItem) item).alarm;
                // Alarms of type 104 or 105 do not open a detail screen.
                if (alarm.getAlramType() == 105 || alarm.getAlramType() == 104) {
                    return;
                }

                // The alarm is passed to the detail fragment as a JSON string together with its
                // display title.
                AlarmDetailFragment fragment = AlarmDetailFragment.newInstance(
                        JSON.toJSONString(alarm), alarm.getAlarmTitle(_mActivity));
                start(fragment);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The switch state is only changed after the server confirms it
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                updateMonitorSwitch(!switchButton.isChecked());
            }
            // Returning true consumes every touch event, so the SwitchButton never toggles itself.
            // Its visible state changes only through bindSwitch.
            return true;
        }

        /**
         * The button is only set when its state differs from the item's value.
         */
        private void bindSwitch(SwitchItem item) {
            if (item.switchOn == switchButton.isChecked()) {
                return;
            }
            switchButton.setChecked(item.switchOn);
        }

        private void bindState(StateItem item) {
            errorIcon.setImageResource(item.iconRes);
            errorMessage.setText(item.message);
        }

        /**
         * Position 1 is the first header directly below the switch row, so its top connecting line
         * is hidden.
         */
        private void bindLabel(DateHeaderItem item, int position) {
            topLineView.setVisibility(position == 1 ? View.GONE : View.VISIBLE);
            titleTextView.setText(item.formatLabel(_mActivity, shortDateFormat, dayDateFormat));
        }

        private void bindAlarm(AlarmItem item) {
            if (item.alarm.getCreateTime() == null) {
                timeTextView.setText("");
            } else {
                timeTextView.setText(timeFormat.format(new Date(item.alarm.getCreateTime())));
            }
            // Clearing the bound URL before rebinding lets a late image callback from this
            // holder's previous alarm recognise it is stale.
            boundImageUrl = null;
            String imageUrl;
            // Type 106 shows its picture URL; all other types use the cover URL.
            if (106 == item.alarm.getAlramType()) {
                imageUrl = item.alarm.getPictureUrl();
            } else {
                imageUrl = item.alarm.getCoverUrl();
            }
            // Types 101, 103 and 106 show the loaded image when a URL exists, type 102 shows a
            // fixed fence image, and all other types hide the image and use pad30 instead of
            // pad20.
            if (101 == item.alarm.getAlramType() || 103 == item.alarm.getAlramType() || 106 == item.alarm.getAlramType()) {
                if (!TextUtils.isEmpty(imageUrl)) {
                    imageView.setVisibility(View.VISIBLE);
                    imagePad.setVisibility(View.VISIBLE);
                    boundImageUrl = imageUrl;
                    // The previous bitmap is cleared so a recycled row does not show another
                    // alarm's image while loading.
                    imageView.setImageDrawable(null);
                    ImageLoader2.loadBitmap(_mActivity, imageUrl, 0, 0, new androidx.core.util.Consumer<Bitmap>() {
                        @Override
                        public void accept(Bitmap bitmap) {
                            // The bitmap is applied only if the holder is still bound to the same
                            // URL. The image view's ratio is then set from the bitmap, so 1280 by
                            // 720 becomes "1280:720".
                            if (bitmap != null && imageUrl.equals(boundImageUrl)) {
                                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
                                layoutParams.dimensionRatio = String.format(Locale.getDefault(), "%d:%d", bitmap.getWidth(), bitmap.getHeight());
                                imageView.setLayoutParams(layoutParams);
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                } else {
                    imageView.setVisibility(View.GONE);
                    imagePad.setVisibility(View.GONE);
                }
                pad20.setVisibility(View.VISIBLE);
                pad30.setVisibility(View.GONE);
            } else if (102 == item.alarm.getAlramType()) {
                imageView.setVisibility(View.VISIBLE);
                imagePad.setVisibility(View.VISIBLE);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
                imageView.setImageResource(R.mipmap.dc_iv_alarm_fence);
                // The fence image always uses a 16:9 ratio.
                layoutParams.dimensionRatio = String.format(Locale.getDefault(), "%d:%d", 16, 9);
                imageView.setLayoutParams(layoutParams);
                pad20.setVisibility(View.VISIBLE);
                pad30.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.GONE);
                imagePad.setVisibility(View.GONE);
                pad20.setVisibility(View.GONE);
                pad30.setVisibility(View.VISIBLE);
            }
            // The player icon marks alarms that have a video URL.
            if (!TextUtils.isEmpty(item.alarm.getVideoUrl())) {
                playerIcon.setVisibility(View.VISIBLE);
            } else {
                playerIcon.setVisibility(View.GONE);
            }
            textView.setText(item.alarm.getAlarmTitle(_mActivity));
            subTextView.setText(item.alarm.getAlarmDetail(_mActivity));
        }
    }

    public class AlarmAdapter extends RecyclerView.Adapter<AlarmViewHolder> {

        /**
         * The view type comes straight from each item's type field.
         */
        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        @NonNull
        @Override
        public AlarmViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            AlarmViewHolder viewHolder;
            if (viewType == TYPE_DATE_LABEL) {
                viewHolder = new AlarmViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.dc_item_device_alarm_label, parent, false));
            } else if (viewType == TYPE_SWITCH_HEADER) {
                viewHolder = new AlarmViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.dc_item_device_alarm_head, parent, false));
            } else if (viewType == TYPE_ERROR) {
                viewHolder = new AlarmViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.dc_item_device_alarm_err, parent, false));
                ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
                // The state row fills the refresh area minus 70 dp converted to pixels. For
                // example, a 1200 px area at a density of 3 gives 1200 minus 210, which is 990 px.
                layoutParams.height = (int) (refreshLayout.getHeight() - DensityUtils.dpToPx(getResources(), 70.0F));
                viewHolder.itemView.setLayoutParams(layoutParams);
            } else {
                viewHolder = new AlarmViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.dc_item_device_alarm, parent, false));
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull AlarmViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }

    /**
     * The only mutable state of the switch header row; the callbacks update switchOn and then
     * notify position 0.
     */
    private class SwitchItem extends BaseItem {
        public boolean switchOn;

        private SwitchItem() {
            this.type = AlarmListFragment.TYPE_SWITCH_HEADER;
        }
    }

    /**
     * alarmItems is filled by the AlarmItem constructor, which registers each alarm row with its
     * header.
     */
    public static class DateHeaderItem extends BaseItem{

        public Date date;
        public List<AlarmItem> alarmItems = new ArrayList<>();

        public DateHeaderItem(Date date) {
            this.type = TYPE_DATE_LABEL;
            this.date = date;
        }

        public int getAlarmCount() {
            return alarmItems.size();
        }

        public void addAlarm(AlarmItem alarmItem) {
            alarmItems.add(alarmItem);
        }

        /**
         * Dates in the current year get the short format plus the weekday name, and other years
         * get the full date. A null date yields "----", which is also what buildItems compares to
         * group alarms without a time.
         */
        public String formatLabel(Context context, SimpleDateFormat shortDateFormat, SimpleDateFormat dayDateFormat) {
            if (date != null) {
                dateCalendar.setTime(date);
                nowCalendar.setTime(new Date(System.currentTimeMillis()));
                if (dateCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)) {
                    return shortDateFormat.format(date) + TimeUtils.getWeekdayName(date, context);
                } else {
                    return dayDateFormat.format(date);
                }
            }
            return "----";
        }
    }

    public static class AlarmItem extends BaseItem {

        public DateHeaderItem dateHeader;
        public DeviceAlarm alarm;

        public AlarmItem(DeviceAlarm alarm) {
            this.alarm = alarm;
        }

        /**
         * The header must be non-null, because the alarm row adds itself to that header's list.
         */
        public AlarmItem(DateHeaderItem dateHeader, DeviceAlarm alarm) {
            this.type = TYPE_ALARM;
            this.dateHeader = dateHeader;
            this.alarm = alarm;
            this.dateHeader.addAlarm(this);
        }
    }

    /**
     * Whoever creates a state row sets its type; showEmpty and showNetError both use TYPE_ERROR.
     */
    public static class StateItem extends BaseItem{
        public int iconRes;
        public String message;
    }
}
