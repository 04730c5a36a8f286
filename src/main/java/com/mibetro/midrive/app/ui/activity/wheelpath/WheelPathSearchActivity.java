/*
 * Lets the user pick a start month and an end month, then looks up stored trips in that range.
 * Both fields start at the current month. Each field opens a MonthPickerDialog that writes the
 * chosen month back as yyyy-MM text. On filter, the two texts are parsed and checked for order,
 * then widened with getMonthStart and getMonthEnd. The range is queried from the local database,
 * and any trips found are handed to WheelPathFilterActivity.
 */
package com.mibetro.midrive.app.ui.activity.wheelpath;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.DBGpsInfo;
import com.mibetro.midrive.app.util.AppUtils;
import com.mibetro.midrive.app.service.GpsInfoDbService;
import com.mibetro.midrive.app.ui.BaseActivity;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class WheelPathSearchActivity extends BaseActivity implements View.OnClickListener {
    private TextView startDateView;
    private TextView endDateView;
    private TextView filterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.wheel_path_filter);
        setContentView(R.layout.activity_wheel_path_search);
        initViews();
    }

    private void initViews() {
        startDateView = findViewById(R.id.tv_date_start);
        endDateView = findViewById(R.id.tv_date_end);
        filterView = findViewById(R.id.tv_filter);
        filterView.setOnClickListener(this);
        findViewById(R.id.ll_choose_start).setOnClickListener(this);
        findViewById(R.id.ll_choose_end).setOnClickListener(this);
        // Both fields default to the current month, so tapping filter without picking searches
        // just this month.
        endDateView.setText(AppUtils.formatTime(this, System.currentTimeMillis(), "yyyy-MM"));
        startDateView.setText(AppUtils.formatTime(this, System.currentTimeMillis(), "yyyy-MM"));

    }

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, WheelPathSearchActivity.class);
        return intent;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_choose_start:
                MonthPickerDialog startDatePicker = new MonthPickerDialog(this);
                startDatePicker.setTitleText(getString(R.string.wheel_path_choose_date));
                // The picker always opens at today, not at the month currently shown.
                startDatePicker.setDate(System.currentTimeMillis());
                startDatePicker.setOnDateSetListener((year, month, day) -> {
                    // Locale.US keeps the digits ASCII. Month 3 is written as 03, so the text
                    // keeps the yyyy-MM form that the filter step parses.
                    String startTime = String.format(Locale.US, "%04d-%02d"
                            , year, month);
                    startDateView.setText(startTime);
                });
                startDatePicker.show();
                break;
            case R.id.ll_choose_end:
                MonthPickerDialog endDatePicker = new MonthPickerDialog(this);
                endDatePicker.setTitleText(getString(R.string.wheel_path_choose_date));
                endDatePicker.setDate(System.currentTimeMillis());
                endDatePicker.setOnDateSetListener((year, month, day) -> {
                    String endTime = String.format(Locale.US, "%04d-%02d"
                            , year, month);
                    endDateView.setText(endTime);
                });
                endDatePicker.show();
                break;
            case R.id.tv_filter:
                // The filter reads the labels, not stored fields, so the displayed text is the
                // only record of the chosen months.
                String start = startDateView.getText().toString().trim();
                String end = endDateView.getText().toString().trim();
                long startTime = AppUtils.parseYearMonth(start);
                long endTime = AppUtils.parseYearMonth(end);

                // An end month before the start month is refused with a toast. Equal months are
                // allowed and search that single month.
                if (endTime < startTime) {
                    Toast.makeText(this, R.string.wheel_path_choose_right_date, Toast.LENGTH_SHORT).show();
                } else if (startTime <= endTime) {
                    // The range runs from the start of the first month to the end of the last
                    // month, so both whole months are covered; it is passed to the query as
                    // strings.
                    Long startDate = AppUtils.getMonthStart(startTime);
                    Long endDate = AppUtils.getMonthEnd(endTime);
                    List<DBGpsInfo> pathInfos = GpsInfoDbService.getInstance(this).queryByTimeRange(String.valueOf(startDate), String.valueOf(endDate));
                    // Sorted by DBGpsInfo's natural order before being handed on.
                    Collections.sort(pathInfos);
                    // An empty result shows a toast instead of opening an empty list.
                    if (pathInfos != null && pathInfos.size() > 0) {
                        startActivity(WheelPathFilterActivity.newIntent(this, pathInfos));

                    } else {
                        Toast.makeText(this, R.string.wheel_path_search_null, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }
}
