/*
 * Shows the device's current filter as three fixed rows: type, last update date and remaining use.
 * onCreate makes sure a device record and a current filter exist, and creates and saves an unused
 * filter when none is recorded. The more button opens the exchange list and the bottom button
 * opens the add screen, both with REQUEST_CODE. When either one returns RESULT_OK, the current
 * filter is reloaded from the database and the rows are redrawn.
 */
package com.mibetro.airpurifier.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.airpurifier.R;
import com.mibetro.airpurifier.manager.DatabaseService;
import com.mibetro.airpurifier.model.DBDeviceFilterElement;
import com.mibetro.airpurifier.model.DBDeviceInfo;
import com.mibetro.airpurifier.util.AirPurifierUtils;
import com.mibetro.midrive.base.config.TimeConstants;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DeviceFilterElementSettingActivity extends BaseDeviceActivity implements View.OnClickListener {

    /**
     * Adapter positions of the rows. bind switches on these values, and ITEM_COUNT fixes how many
     * rows there are.
     */
    private static final int ITEM_TYPE = 0;
    private static final int ITEM_LAST_UPDATE = 1;
    private static final int ITEM_LEFT_DAYS = 2;
    private static final int ITEM_COUNT = 3;
    /**
     * Shared by both screens started for a result, so onActivityResult reloads after either one.
     */
    private static final int REQUEST_CODE = 1;


    private DatabaseService filterManager;
    private DBDeviceInfo deviceInfo;
    private DBDeviceFilterElement filterElement;
    private SimpleDateFormat dateFormat;

    private RecyclerView recyclerView;
    private View actionButton;
    private SettingAdapter adapter;

    private View.OnClickListener settingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = createIntent(DeviceFilterElementListActivity.class);
            startActivityForResult(intent, REQUEST_CODE);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ap_activity_filter_element);
        setTitle(R.string.ap_device_setting_filter_element);
        setMoreButton(R.mipmap.ap_ic_setting_more, settingClickListener);
        dateFormat = new SimpleDateFormat(getString(R.string.ap_date_format_yyyyMMdd));
        filterManager = DatabaseService.getInstance(this);
        deviceInfo = filterManager.loadDeviceInfo(getDeviceID());
        // A missing device record is created in memory with this screen's device id. It is saved
        // in both branches below.
        if (deviceInfo == null) {
            deviceInfo = new DBDeviceInfo();
            deviceInfo.setDeviceId(getDeviceID());
        }
        if (deviceInfo.getFilterId() == null) {
            // No filter recorded yet: create a fresh, unused one for the device
            filterElement = new DBDeviceFilterElement();
            // The new filter gets type 0, which the rows show with the PM2.5 name, and all three
            // run times set to 0.
            filterElement.setFilterType(0);
            filterElement.setDeviceId(deviceInfo.getDeviceId());

            // Update times are stored as the current time minus TimeConstants.timeOffset, the same way
            // as in the exchange list.
            long time = System.currentTimeMillis() - TimeConstants.timeOffset;
            filterElement.setLastUpdateTime(time);
            filterElement.setSpeedTime(0);
            filterElement.setStandardTime(0);
            filterElement.setSilentTime(0);

            // The id is taken from the element returned by the save. It is stored on the device
            // record before that record is saved.
            DBDeviceFilterElement savedElement = filterManager.saveFilterElement(filterElement);
            deviceInfo.setFilterId(savedElement.getId());
            filterManager.saveDeviceInfo(deviceInfo);
        } else {
            filterElement = filterManager.loadFilterElement(deviceInfo.getFilterId());
            filterManager.saveDeviceInfo(deviceInfo);
        }
        initRecyclerView();
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new SettingAdapter();
        recyclerView.setAdapter(adapter);
        actionButton = findViewById(R.id.action_buttom);
        actionButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed run of either screen leaves the displayed filter as it was.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            final DBDeviceInfo info = filterManager.loadDeviceInfo(getDeviceID());
            // Reads the current filter through the device record, which the exchange list updates
            // on success, and then redraws all three rows.
            final DBDeviceFilterElement filterElement = filterManager.loadFilterElement(info.getFilterId());
            this.filterElement = filterElement;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.action_buttom) {
            startActivityForResult(createIntent(DeviceFilterElementAddActivity.class), REQUEST_CODE);
        }
    }

    class SettingItemHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView valueView;
        View dividerView;

        public SettingItemHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            valueView = (TextView) itemView.findViewById(R.id.value);
            dividerView = itemView.findViewById(R.id.divide);
        }

        /**
         * Fills the title and value of the row chosen by its position. Remaining use is capped as
         * in the exchange list, so usage of 100 percent or more shows 0.
         */
        public void bind() {
            switch (getAdapterPosition()) {
                case ITEM_TYPE:
                    valueView.setText(filterElement.getFilterType() == 0? R.string.ap_filter_element_name_pm25: R.string.ap_filter_element_name_formaldehyde);
                    titleView.setText(R.string.ap_device_setting_filter_type_title);
                    break;
                case ITEM_LAST_UPDATE:
                    valueView.setText(dateFormat.format(new Date(filterElement.getLastUpdateTime())));
                    titleView.setText(R.string.ap_device_setting_filter_last_update_title);
                    break;
                case ITEM_LEFT_DAYS:
                    int percent = AirPurifierUtils.calculateUsagePercent(filterElement.getSilentTime(), filterElement.getStandardTime(), filterElement.getSpeedTime());
                    percent = percent >= 100 ? 100 : percent;
                    valueView.setText(getString(R.string.ap_filter_use_left_day, 100 - percent));
                    titleView.setText(R.string.ap_device_setting_filter_left_time);
                    break;
            }
            // Only the last of the three rows, position 2, hides its divider.
            dividerView.setVisibility(getAdapterPosition() >= ITEM_COUNT - 1 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Always reports three rows. Each holder reads the shared filterElement when it is bound, so
     * one notify refreshes all three.
     */
    public class SettingAdapter extends RecyclerView.Adapter<SettingItemHolder> {

        @Override
        public void onBindViewHolder(SettingItemHolder holder, int position) {
            holder.bind();
        }

        @Override
        public SettingItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SettingItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ap_item_filter_element, parent, false));
        }

        @Override
        public int getItemCount() {
            return ITEM_COUNT;
        }
    }
}
