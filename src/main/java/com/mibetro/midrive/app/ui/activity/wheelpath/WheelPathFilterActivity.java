/*
 * Shows recorded trips grouped by calendar day in a nested list: the outer list has one row per
 * day, and each row holds an inner list of that day's trips. The trip list arrives serialized in
 * the intent that newIntent builds. loadPathData splits it into runs of consecutive records that
 * share a start day, wraps each run in a WrapDbGpsInfo and sorts the wrappers. DayGroupAdapter
 * reads the shared groups list when it binds and gives each day's records to a new
 * TripListAdapter. Each trip row opens WheelPathDetailsActivity when the network is available.
 */
package com.mibetro.midrive.app.ui.activity.wheelpath;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.util.AppUtils;
import com.mibetro.midrive.app.model.DBGpsInfo;
import com.mibetro.midrive.app.model.WrapDbGpsInfo;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.app.ui.view.ListDividerDecoration;
import com.mibetro.midrive.base.util.NetworkUtils;
import com.mibetro.midrive.base.ui.view.CustomRecycleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WheelPathFilterActivity extends BaseActivity {
    /**
     * Bundle key under which newIntent stores the trip list and loadPathData reads it back.
     */
    public static final String EXTRA_DATA_KEY = "WheelPathFilterActivity.extra_data";

    private RecyclerView recyclerView;
    private DayGroupAdapter adapter;
    /**
     * Set to this activity in onCreate; the nested adapters use it to format times, build intents
     * and show toasts.
     */
    private Context context;

    private List<DBGpsInfo> pathInfos;
    /**
     * Run of records being collected for the current day. It is replaced with a new list each time
     * the day changes, so each map entry keeps its own list.
     */
    private List<DBGpsInfo> currentGroup = new ArrayList<>();
    /**
     * One wrapper per day, in the order set by Collections.sort; the outer adapter indexes it by
     * position.
     */
    private List<WrapDbGpsInfo> groups = new ArrayList<>();
    /**
     * Maps a day string in yyyy-MM-dd form to that day's records. A HashMap keeps no order, which
     * is why groups is sorted afterwards.
     */
    private HashMap<String, List<DBGpsInfo>> groupedByDate = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.wheel_path_filter);
        setContentView(R.layout.activity_wheel_path_filter);

        context = this;
        // The adapter is attached before the data loads; it reads groups only in getItemCount and
        // onBindViewHolder, not when it is set.
        initRecyclerView();
        loadPathData();
    }

    private void loadPathData() {
        // Precondition: the activity is started through newIntent, since there is no fallback when
        // this extra is absent.
        pathInfos = (List<DBGpsInfo>) getIntent().getExtras().getSerializable(EXTRA_DATA_KEY);

        // Day of the previous record. It is empty before the first pass, and the i != 0 check
        // keeps that empty value from ever being stored as a key.
        String nextTime = "";
        // Consecutive records of the same day form one group
        for (int i = 0; i < pathInfos.size(); i++) {
            DBGpsInfo current = pathInfos.get(i);
            String currentTime;
            currentTime = AppUtils.formatTime(this, current.getStartTime(), "yyyy-MM-dd");
            // A change of day closes the run and stores the finished list under the previous day.
            // Example: days D1, D1, D2 store a two-record list under D1 at i = 2, then start a new
            // list for the D2 record.
            if (i != 0 && !currentTime.equals(nextTime)) {
                groupedByDate.put(nextTime, currentGroup);
                currentGroup = new ArrayList<>();
            }
            currentGroup.add(current);
            // The last record has no successor to trigger a day change, so its run is stored here.
            // In the example above, D2 maps to a one-record list. A single-record input is stored
            // only by this step.
            if (i == pathInfos.size() - 1) {
                groupedByDate.put(currentTime, currentGroup);
            }
            nextTime = currentTime;
        }

        // Empty input leaves the map empty, so groups stays empty and the outer list shows
        // nothing.
        if (groupedByDate.size() > 0) {
            for (Map.Entry<String, List<DBGpsInfo>> entry : groupedByDate.entrySet()) {
                String title = entry.getKey();
                List<DBGpsInfo> dbGpsInfos = entry.getValue();
                WrapDbGpsInfo group = new WrapDbGpsInfo();
                group.setTitle(title);
                group.setInfo(dbGpsInfos);
                group.setType("content");
                groups.add(group);
            }
            // Orders the days by WrapDbGpsInfo's own compareTo, replacing the HashMap iteration
            // order.
            Collections.sort(groups);
        }
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        adapter = new DayGroupAdapter();
        // Gray dividers of size 10 separate the day rows.
        recyclerView
                .addItemDecoration(new ListDividerDecoration.Builder(this).setColor(Color.GRAY).setSize(10).build());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds the launch intent. The list is cast to Serializable, so the implementation passed in
     * must be serializable for putSerializable to accept it.
     */
    public static Intent newIntent(Context context, List<DBGpsInfo> pathInfos) {
        Intent intent = new Intent(context, WheelPathFilterActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_DATA_KEY, (Serializable) pathInfos);
        intent.putExtras(bundle);
        return intent;
    }

    private class DayGroupAdapter extends RecyclerView.Adapter<DayGroupAdapter.DayViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull DayViewHolder holder, int position) {
            holder.titleView.setText(groups.get(position).getTitle());

            // A new inner adapter is made on each bind, so a recycled row always shows the records
            // of the day now at this position.
            holder.tripRecyclerView.setAdapter(new TripListAdapter(groups.get(position).getInfo()));
        }

        @Override
        public int getItemCount() {
            return groups != null ? groups.size() : 0;
        }

        @Override
        @NonNull
        public DayViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new DayViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_wheel_path_details, viewGroup, false));
        }

        public class DayViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            CustomRecycleView tripRecyclerView;

            public DayViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_date);
                tripRecyclerView = itemView.findViewById(R.id.recycleView);
                // The layout manager and divider are set once per holder, not per bind, so
                // rebinding a recycled row doesn't stack extra decorations.
                tripRecyclerView.setLayoutManager(new LinearLayoutManager(WheelPathFilterActivity.this));
                tripRecyclerView.addItemDecoration(new ListDividerDecoration.Builder(WheelPathFilterActivity.this).build());
            }
        }

        public class TripListAdapter extends RecyclerView.Adapter<TripListAdapter.TripViewHolder> {
            List<DBGpsInfo> trips;

            /**
             * Sorts the day's list in place by DBGpsInfo's natural order. The group wrapper holds
             * this same list, so it sees the sorted order too.
             */
            public TripListAdapter(List<DBGpsInfo> trips) {
                Collections.sort(trips);
                this.trips = trips;
            }

            @Override
            public void onBindViewHolder(@NonNull TripListAdapter.TripViewHolder tripViewHolder, int i) {

                DBGpsInfo dbGpsInfo = trips.get(i);
                Long startTime = dbGpsInfo.getStartTime();
                Long endTime = dbGpsInfo.getEndTime();
                Double distance = dbGpsInfo.getDistance();
                Double avgSpeed = dbGpsInfo.getAvgSpeed();
                String path = dbGpsInfo.getPath();
                // This variable holds the record's duration string; it is shown in timeView and
                // passed on to the details screen.
                String gpsName = dbGpsInfo.getDuration();
                String maxSpeed = String.valueOf(Math.round(dbGpsInfo.getMaxSpeed()));

                String startDay = AppUtils.formatTime(context, startTime, "yyyy-MM-dd");
                String endDay = AppUtils.formatTime(context, endTime, "yyyy-MM-dd");
                // Start and end label for the details screen. On one day it reads "day HH:mm -
                // HH:mm". When the trip crosses midnight it spans two lines: start day and time,
                // then end day and time.
                final String year;
                if (startDay.equals(endDay)) {
                    year = startDay + " " +
                            AppUtils.formatTime(context, dbGpsInfo.getStartTime(), "HH:mm") +
                            " - " +
                            AppUtils.formatTime(context, dbGpsInfo.getEndTime(), "HH:mm");
                } else {
                    year = startDay + " " + AppUtils.formatTime(context, startTime, "HH:mm") +
                            "-" + "\n" + endDay + " " + AppUtils.formatTime(context, endTime, "HH:mm");
                }
                // The row label uses clock times only, even for a trip that spans two days.
                String time = AppUtils.formatTime(context, startTime, "HH:mm") +
                        " - " + AppUtils.formatTime(context, endTime, "HH:mm");

                // Distance divided by 1000 with one decimal, e.g. 12345 becomes "12.3". The
                // default locale picks the decimal mark.
                String km = String.format("%.1f", distance / 1000);
                // Average speed rounded to a whole number, e.g. 47.6 gives "48".
                String speed = String.valueOf(Math.round(avgSpeed));
                tripViewHolder.periodView.setText(time);
                tripViewHolder.mileageView.setText(km);
                // The totalDurationView field shows the average speed with its unit.
                tripViewHolder.totalDurationView.setText(speed + " km/h");
                tripViewHolder.timeView.setText(gpsName);
                // The values are captured per row. A tap opens the details screen with request
                // code 100 only when NetworkUtils reports a connection; otherwise it shows a short
                // toast.
                tripViewHolder.itemView.setOnClickListener(view -> {
                    if (NetworkUtils.isNetworkAvailable()) {
                        startActivityForResult(WheelPathDetailsActivity.newIntent(context, path, km, speed, gpsName, year, maxSpeed), 100);
                    } else {
                        Toast.makeText(context, getString(R.string.net_not_available), Toast.LENGTH_SHORT).show();
                    }
                 });
            }

            @Override
            public int getItemCount() {
                return trips.size();
            }

            @Override
            @NonNull
            public TripViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                return new TripViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_inner_wheel_path_list, viewGroup, false));
            }

            public class TripViewHolder extends RecyclerView.ViewHolder {
                TextView periodView;
                TextView mileageView;
                TextView timeView;
                TextView totalDurationView;

                public TripViewHolder(@NonNull View itemView) {
                    super(itemView);
                    periodView = itemView.findViewById(R.id.tv_period);
                    mileageView = itemView.findViewById(R.id.tv_mileage);
                    timeView = itemView.findViewById(R.id.tv_time);
                    totalDurationView = itemView.findViewById(R.id.tv_total_duration);
                }
            }
        }
    }
}
