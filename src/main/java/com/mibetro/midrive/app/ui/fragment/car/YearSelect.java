/*
 * Shows the list of model years in the vehicle selection flow and reports the chosen year to the
 * hosting CarSelectActivity. The host first passes the brand, series and displacement through
 * setVehicleYears. createView then builds the list and, when the replace flag is set, initData
 * fetches years for that series and displacement, parses them into mDataList and rebuilds the
 * adapter through update. Tapping a row completes the selection through the activity with that
 * year, and receiving no years completes it with null. The adapter and holders read the fragment's
 * mDataList directly.
 */
package com.mibetro.midrive.app.ui.fragment.car;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.interactor.carserviceapi.ApiGetVehicleYearByDisplacement;
import com.mibetro.midrive.app.model.VehicleBrand;
import com.mibetro.midrive.app.model.VehicleSeries;
import com.mibetro.midrive.app.model.VehicleYear;
import com.mibetro.midrive.app.ui.BaseFragment;
import com.mibetro.midrive.app.ui.activity.CarSelectActivity;
import com.mibetro.midrive.base.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class YearSelect extends BaseFragment {
    /**
     * Set in onCreate by casting the host, so the fragment only works inside CarSelectActivity;
     * every result leaves through its complete method.
     */
    private CarSelectActivity mCarSelectActivity;

    private VehicleBrand mBrand;
    private VehicleSeries mCarSeries;
    private String mDisplacement;
    /**
     * When true, the next createView clears the list and refetches; it drops to false after a
     * successful load, so a later view rebuild reuses the years already held.
     */
    private boolean mIsReplaceYear;

    private List<String> mDataList = new ArrayList<>();
    private RecyclerView mRecyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCarSelectActivity = (CarSelectActivity) getActivity();
    }

    /**
     * Must run before createView when a fetch is wanted, since initData reads the series id and
     * displacement stored here.
     */
    public void setVehicleYears(VehicleBrand brand, VehicleSeries serious, String dis, boolean isReplaceYear) {
        mBrand = brand;
        mCarSeries = serious;
        mDisplacement = dis;

        mIsReplaceYear = isReplaceYear;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCarSelectActivity.setTitle(R.string.select_vehicle_year);
        View v = inflater.inflate(R.layout.list, container);
        initView(v);

        // Without the flag the list keeps its earlier contents, which initView has already bound.
        if (mIsReplaceYear) {
            mDataList.clear();
            initData();
        }
    }

    public void initData() {
        // Shown here and hidden first in both callbacks, so the spinner ends whether the request
        // succeeds or fails.
        showCircleProgress();

        new ApiGetVehicleYearByDisplacement(getActivity(), new ResponseHandler<VehicleYear>() {
            @Override
            public void onResponse(VehicleYear response) {
                hideCircleProgress();
                if (response == null) {
                    // A null response means no year data, so the year step is skipped and the
                    // selection completes with a null year.
                    mCarSelectActivity.complete(mBrand, mCarSeries, mDisplacement, null);
                } else {
                    // Years arrive as a JSON-like array string, e.g. ["2015","2016"]
                    String[] strs = response.getYears().substring(1, response.getYears().length() - 1).replace("\"", "").split(",");
                    // Quotes are stripped before splitting, so ["2015","2016"] gives 2015 and
                    // 2016; an empty array "[]" gives one empty entry, so the year step is
                    // skipped as with no response.
                    if (strs.length == 1 && strs[0].isEmpty()) {
                        mCarSelectActivity.complete(mBrand, mCarSeries, mDisplacement, null);
                        return;
                    }
                    // Entries are appended, so the clear in createView before initData keeps a
                    // refetch from duplicating years.
                    for (String tmp : strs) {
                        mDataList.add(tmp);
                    }
                    update();

                    mIsReplaceYear = false;
                }
            }

            @Override
            public void onErrorResponse(int errorCode, String msg) {
                hideCircleProgress();
                // The error path leaves mIsReplaceYear true, so a rebuilt view runs the request
                // again.
                showFullScreenError(0);
            }
        }).request(mCarSeries.getId(), mDisplacement);
    }

    public void initView(View v) {
        mRecyclerView = (RecyclerView) v.findViewById(R.id.list);
        update();
    }

    /**
     * Recreates the layout manager, animator and adapter on each call instead of notifying a
     * change; the null check covers calls made before initView has found the RecyclerView.
     */
    public void update() {
        if (mRecyclerView != null && mDataList != null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.setAdapter(new ModelAdapter());
        }
    }

    public class ModelHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private String mYear;
        public TextView mText;

        public ModelHolder(View itemView) {
            super(itemView);
            mText = (TextView) itemView.findViewById(R.id.text);
            // The shared item layout's image slot is hidden, so each row shows only the year text.
            itemView.findViewById(R.id.img).setVisibility(View.GONE);
            itemView.setOnClickListener(this);
        }

        public void update(String year) {
            mYear = year;
            mText.setText(year);
        }

        @Override
        public void onClick(View v) {
            // Ignores clicks that arrive while the list is empty, so complete is not called with
            // an unset year.
            if (mDataList.size() == 0) {
                return;
            }
            Logger.d("mCarBrand" + mBrand + "mCarSeries" + mCarSeries + "mDisplacement" + mDisplacement + "mYear" + mYear);
            mCarSelectActivity.complete(mBrand, mCarSeries, mDisplacement, mYear);
        }
    }

    public class ModelAdapter extends RecyclerView.Adapter<ModelHolder> {
        @Override
        public ModelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ModelHolder holder =
                    new ModelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car_select, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(ModelHolder holder, int position) {
            holder.update(mDataList.get(position));
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }
    }
}
