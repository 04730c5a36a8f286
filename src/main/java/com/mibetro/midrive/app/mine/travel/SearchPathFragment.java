/*
 * Lets the user pick a device and a start and end month, then opens a results screen for that
 * range. Both month fields start at the current month. Tapping a month field opens a
 * DatePickerDialog whose confirmed year and month are written back as text. The device field opens
 * a chooser whose result arrives in onFragmentResult. On filter, the two texts are parsed back to
 * times, checked for order, widened to whole months and passed with the chosen device to
 * SearchPathResultFragment.
 */
package com.mibetro.midrive.app.mine.travel;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetro.midrive.app.AbstractAppActivity;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.auth.AppUtils;
import com.mibetro.midrive.base.service.PlatformDevice;

import java.util.Locale;

/**
 * @description: 骑行记录--筛选
 */
public class SearchPathFragment extends AbstractAppActivity implements View.OnClickListener {
    private TextView startDateView, endDateView, deviceNameView, filterView;
    /**
     * Host activity cached in onAttach; used as the Context for dialogs and date formatting and to
     * set the title.
     */
    private BaseActivity activity;
    public static final int REQUEST_CHOOSE_DEVICE = 1;
    /**
     * Stays null until a device is chosen, and is passed as it is to the results screen.
     */
    private PlatformDevice selectedDevice;
    private View rootView;
    // 创建实例
    public static SearchPathFragment newInstance() {
        return new SearchPathFragment();
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept, so later calls reuse it and bind the same views
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_path, container);
        }
        bindViews(rootView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (BaseActivity) context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvDeviceName:
                startForResult(ChooseDeviceFragment.newInstance(), REQUEST_CHOOSE_DEVICE);
                break;
            case R.id.tv_date_start:
                DatePickerDialog startDatePicker = new DatePickerDialog(activity);
                startDatePicker.setTitle(getString(R.string.wheel_path_choose_date));
                // Each dialog opens on today's date; the listener keeps only the year and month,
                // so the chosen day is dropped and the text matches the yyyy-MM form set in
                // bindViews.
                startDatePicker.setDate(System.currentTimeMillis());
                startDatePicker.setOnDateSetListener((year, month, day) -> startDateView.setText(String.format(Locale.US, "%04d-%02d", year, month)));
                startDatePicker.show();
                break;
            case R.id.tv_date_end:
                DatePickerDialog endDatePicker = new DatePickerDialog(activity);
                endDatePicker.setTitle(getString(R.string.wheel_path_choose_date));
                endDatePicker.setDate(System.currentTimeMillis());
                endDatePicker.setOnDateSetListener((year, month, day) -> endDateView.setText(String.format(Locale.US, "%04d-%02d", year, month)));
                endDatePicker.show();
                break;
            case R.id.tv_filter:
                String startDate = startDateView.getText().toString().trim();
                String endDate = endDateView.getText().toString().trim();
                long start = AppUtils.parseYearMonthToMillis(startDate);
                long end = AppUtils.parseYearMonthToMillis(endDate);
                // An end month earlier than the start month shows a message and opens nothing;
                // equal months are allowed.
                if (end < start) {
                    showSnack(getString(R.string.wheel_path_choose_right_date));
                    return;
                }
                if (start <= end) {
                    // The range is widened to whole months, from the start of the start month to
                    // the end of the end month; picking the same month twice gives just that
                    // month.
                    Long startTime = AppUtils.startOfMonthMillis(start);
                    Long endTime = AppUtils.endOfMonthMillis(end);
                    start(SearchPathResultFragment.newInstance(selectedDevice,startTime,endTime));
                }
                break;
        }
    }


    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CHOOSE_DEVICE:
                // A result without data, or without a device under the key, leaves the earlier
                // choice in place.
                if (requestCode == REQUEST_CHOOSE_DEVICE && data != null) {
                    selectedDevice = data.getParcelable("ChooseDeviceFragment_extra_device");
                    if (selectedDevice != null) {
                        deviceNameView.setText(selectedDevice.getName());
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Clears the host title whenever this screen becomes visible.
        activity.setTitle("");  // 设置标题
    }

    private void bindViews(View rootView) {
        startDateView = rootView.findViewById(R.id.tv_date_start);
        endDateView = rootView.findViewById(R.id.tv_date_end);
        deviceNameView = rootView.findViewById(R.id.tvDeviceName);
        filterView = rootView.findViewById(R.id.tv_filter);
        filterView.setOnClickListener(this);
        deviceNameView.setOnClickListener(this);
        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);
        // Both fields start on the current month, so an unchanged filter searches only this month.
        endDateView.setText(AppUtils.formatDateWithPattern(activity, System.currentTimeMillis(), "yyyy-MM"));
        startDateView.setText(AppUtils.formatDateWithPattern(activity, System.currentTimeMillis(), "yyyy-MM"));
    }
}
