/*
 * Lists the engine displacements available for one vehicle series and passes the tapped one to the
 * host CarSelectActivity. setVehicleSeries supplies the brand, the series and a reload flag. When
 * the flag is set, createView fetches the displacements by series id, parses them into
 * mDisplacementSize and rebuilds the adapter. A null reply skips the list and goes straight to
 * complete, and a tap on a non-blank row goes on to showYear.
 */
package com.mibetro.midrive.app.ui.fragment.car;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.interactor.carserviceapi.ApiGetVehicleDisplacementByVehicleId;
import com.mibetro.midrive.app.model.VehicleBrand;
import com.mibetro.midrive.app.model.VehicleDisplacement;
import com.mibetro.midrive.app.model.VehicleSeries;
import com.mibetro.midrive.app.ui.BaseFragment;
import com.mibetro.midrive.app.ui.activity.CarSelectActivity;

import java.util.ArrayList;
import java.util.List;

public class DisplacementSelect extends BaseFragment {
    private CarSelectActivity mCarSelectActivity;
    private RecyclerView mRecyclerView;

    private VehicleBrand mCarBrand;
    private VehicleSeries mCarSeries;

    private List<String> mDisplacementSize = new ArrayList<>();
    /**
     * Works like a reload flag: when true, createView clears the list and fetches again. It is
     * cleared only after a successful parse.
     */
    private boolean mIsRepalecDis;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCarSelectActivity = (CarSelectActivity) getActivity();
        Log.i("DisplacementSelect","onCreate");
    }

    /**
     * Must run before the view is created, because initData sends the request using
     * mCarSeries.getId().
     */
    public void setVehicleSeries(VehicleBrand brand, VehicleSeries carSeries, boolean isReplaceDis) {
        mCarBrand = brand;
        mCarSeries = carSeries;
        mIsRepalecDis = isReplaceDis;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCarSelectActivity.setTitle(R.string.select_vehicle_displacement);
        View v = inflater.inflate(R.layout.list, container);
        Log.i("DisplacementSelect","createView");
        initView(v);
        // Without the clear, a reload would add the new values after the ones shown before.
        if (mIsRepalecDis) {
            mDisplacementSize.clear();
            initData();
        }
    }

    public void initData() {
        showCircleProgress();
        new ApiGetVehicleDisplacementByVehicleId(getActivity(), new ResponseHandler<VehicleDisplacement>() {
            @Override
            public void onResponse(VehicleDisplacement response) {
                hideCircleProgress();
                // A null reply means no displacement step for this series: the selection is
                // completed with the brand and series and null for the remaining two arguments.
                if (response == null) {
                    mCarSelectActivity.complete(mCarBrand, mCarSeries, null, null);
                } else {
                    // getPaiLiangs is parsed by hand as a bracketed, quoted, comma-separated list.
                    // For "[\"1.6L\",\"2.0L\"]", cutting the first and last characters gives
                    // "\"1.6L\",\"2.0L\"", dropping quotes gives "1.6L,2.0L", and splitting gives
                    // "1.6L" and "2.0L". "[]" gives one empty string.
                    String[] strs = response.getPaiLiangs().substring(1, response.getPaiLiangs().length()-1).replace("\"", "").split(",");
                    for (String tmp : strs) {
                        mDisplacementSize.add(tmp);
                    }
                    update();
                    mIsRepalecDis = false;
                }
            }

            @Override
            public void onErrorResponse(int error, String msg) {
                hideCircleProgress();
                Log.i("yyy", "error" + error + "msg" + msg + "mCarSeries" + String.valueOf(mCarSeries));
                showFullScreenError(0);
            }

        }).request(mCarSeries.getId());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    public void initView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        update();
    }

    /**
     * Builds a new adapter on each call, so the rows always follow the current mDisplacementSize.
     * It does nothing until initView has set the RecyclerView.
     */
    public void update() {
        if (mRecyclerView != null && mDisplacementSize != null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.setAdapter(new ModelAdapter());
        }
    }


    public class ModelHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private String mSingleSize;
        public TextView mText;

        public ModelHolder(View itemView) {
            super(itemView);
            mText = (TextView) itemView.findViewById(R.id.text);
            // The shared item_car_select layout has an image slot that displacement rows do not
            // use, so it is removed from the layout.
            itemView.findViewById(R.id.img).setVisibility(View.GONE);

            itemView.setOnClickListener(this);
        }

        public void update(String singleSize) {
            mSingleSize = singleSize;
            mText.setText(singleSize);
        }

        @Override
        public void onClick(View v) {
            // Blank rows, such as the one parsed from "[]", ignore taps.
            if (mSingleSize.length() != 0) {
                mCarSelectActivity.showYear(mCarBrand, mCarSeries, mSingleSize, true);
            }
        }
    }

    public class ModelAdapter extends RecyclerView.Adapter<ModelHolder> {

        @Override
        public ModelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ModelHolder holder = new ModelHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_car_select, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(ModelHolder holder, int position) {
            holder.update(mDisplacementSize.get(position));
        }

        @Override
        public int getItemCount() {
            return mDisplacementSize.size();
        }
    }
}
