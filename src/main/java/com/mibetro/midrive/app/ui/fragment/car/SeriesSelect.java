/*
 * Lists the vehicle series of one brand, grouped under their type, and passes the tapped series to
 * the host CarSelectActivity. setCarbrand supplies the brand and a reload flag. When the flag is
 * set, createView fetches the brand's series by id and flattens them into mDataList as a type
 * label followed by that type's series. SeriesAdapter tells labels from series by element type,
 * and a tap on a series goes on to showDisplacement together with the brand.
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
import com.mibetro.midrive.app.interactor.carserviceapi.ApiGetVehicleByBrandId;
import com.mibetro.midrive.app.model.VehicleBrand;
import com.mibetro.midrive.app.model.VehicleSeries;
import com.mibetro.midrive.app.ui.BaseFragment;
import com.mibetro.midrive.app.ui.activity.CarSelectActivity;
import com.mibetro.midrive.base.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class SeriesSelect extends BaseFragment {
    private CarSelectActivity mCarSelectActivity;
    private RecyclerView mRecyclerView;

    private VehicleBrand mVehicleBrand;
    /**
     * A String in this list is a type label, and each VehicleSeries after it belongs to that label
     * until the next String, e.g. ["Sedan", s1, s2, "SUV", s3].
     */
    private List<Object> mDataList = new ArrayList<>();
    /**
     * When true, createView clears mDataList and refetches. It is cleared only after a successful,
     * non-empty load, so a failed load is retried the next time the view is built.
     */
    private boolean mIsReplaceSeries;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCarSelectActivity = (CarSelectActivity) getActivity();
    }

    /**
     * Must be called before createView, because initData sends the request using
     * mVehicleBrand.getId() and the click handler needs the brand.
     */
    public void setCarbrand(VehicleBrand carBrand, boolean isReplaceSeries) {
        mVehicleBrand = carBrand;
        mIsReplaceSeries = isReplaceSeries;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCarSelectActivity.setTitle(R.string.select_vehicle_series);
        View v = inflater.inflate(R.layout.list, container);
        initView(v);
        // The clear stops a reload from appending a second copy of every group to the old list.
        if (mIsReplaceSeries){
            mDataList.clear();
            initData();
        }
    }

    public void initData() {
        showCircleProgress();
        new ApiGetVehicleByBrandId(getActivity(), new ResponseHandler<List<VehicleSeries>>() {
            @Override
            public void onResponse(List<VehicleSeries> response) {
                hideCircleProgress();
                // An empty or null reply and a request error show the full-screen error with
                // different arguments, 1 and 0. mDataList is left unchanged in both cases.
                if (response == null || response.size() <=0) {
                    showFullScreenError(1);
                } else {
                    // 按字类型分组
                    List<String> brandTypes = new ArrayList<>();
                    // Unlike brands, the types are not sorted: they keep the order in which they
                    // first appear in the response, without duplicates.
                    for (VehicleSeries vehicleSeries : response) {
                        String brandType = vehicleSeries.getBrandType();
                        if (!brandTypes.contains(brandType)) {
                            brandTypes.add(brandType);
                        }
                    }

                    // 遍历分组数据添加到数组
                    List<VehicleSeries> list = new ArrayList<>();
                    // Each pass rescans the whole response, so the series inside a type keep the
                    // server's order. list is emptied after each type so one type's series never
                    // carry into the next.
                    for (String str : brandTypes) {
                        for (VehicleSeries vehicleSeries : response) {
                            if (str.equals(vehicleSeries.getBrandType())) {
                                list.add(vehicleSeries);
                            }
                        }
                        // The label goes in before its series, which is the order onBindViewHolder
                        // and getItemViewType rely on.
                        mDataList.add(str);
                        mDataList.addAll(list);
                        list.clear();
                    }
                    update();
                    mIsReplaceSeries = false;
                }
            }

            @Override
            public void onErrorResponse(int error, String msg) {
                hideCircleProgress();
                showFullScreenError(0);
            }
        }).request(mVehicleBrand.getId());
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
     * Replaces the adapter instead of notifying it, so the list redraws from the current
     * mDataList. It does nothing before initView has set the RecyclerView.
     */
    public void update() {
        if (mRecyclerView != null && mDataList != null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.setAdapter(new SeriesAdapter());
        }
    }

    public class SeriesHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // 车款
        private VehicleSeries mVehicleSeries;
        // 类型
        private TextView mLabel;
        // 车款名字
        private TextView mText;
        // 每个索引分割线
        private View mLabelLine;
        // 每个索引车款之间的分割线
        private View mItemLine;

        public SeriesHolder(View itemView, int viewType) {
            super(itemView);
            mLabel = (TextView) itemView.findViewById(R.id.label);
            mText = (TextView) itemView.findViewById(R.id.text);
            mLabelLine = itemView.findViewById(R.id.label_line);
            mItemLine = itemView.findViewById(R.id.item_line);
            // Only series rows get a click listener, so tapping a type label does nothing.
            if (viewType == SeriesAdapter.TYPE_ITEM) {
                itemView.setOnClickListener(this);
            }
        }

        public void updateLabel(String label, int visibility) {
            mLabel.setText(label);
            if (visibility == View.INVISIBLE) {
                mLabelLine.setVisibility(visibility);
            } else {
                mLabelLine.setVisibility(View.VISIBLE);
            }
        }

        public void updateBrand(VehicleSeries vehicleSeries, int visibility) {
            mVehicleSeries = vehicleSeries;
            mText.setText(vehicleSeries.getCarName());

            if (visibility == View.INVISIBLE) {
                mItemLine.setVisibility(visibility);
            } else {
                mItemLine.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // The check is on the fragment's brand, not the holder's series, so a holder that has
            // not been bound yet would pass a null series.
            if (mVehicleBrand != null) {
                mCarSelectActivity.showDisplacement(mVehicleBrand, mVehicleSeries, true);
            }
        }
    }

    public class SeriesAdapter extends RecyclerView.Adapter<SeriesHolder> {
        public static final int TYPE_ITEM = 0;
        public static final int TYPE_LABEL = 1;

        @Override
        public SeriesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            SeriesHolder holder;
            if (viewType == TYPE_LABEL) {
                holder = new SeriesHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_car_select_label, parent, false), viewType);
            } else {
                holder = new SeriesHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_car_series_select, parent, false), viewType);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(SeriesHolder holder, int position) {
            // Position 0 is taken to be a label, and its divider is hidden so no line is drawn
            // above the top of the list.
            if (position == 0) {
                holder.updateLabel((String) mDataList.get(position), View.INVISIBLE);
            } else {
                if (getItemViewType(position) == TYPE_LABEL) {
                    holder.updateLabel((String) mDataList.get(position), View.VISIBLE);
                } else if (getItemViewType(position) == TYPE_ITEM && position < getItemCount() - 1) {
                    // A series directly before a label is the last in its type group, so its item
                    // line is hidden. For ["Sedan", s1, s2, "SUV", s3], s1 shows its line, s2
                    // hides it and s3 shows it.
                    if (getItemViewType(position + 1) == TYPE_LABEL) {
                        holder.updateBrand((VehicleSeries) mDataList.get(position), View.INVISIBLE);
                        Logger.d("Series pos =" + position);
                    } else {
                        holder.updateBrand((VehicleSeries) mDataList.get(position), View.VISIBLE);
                    }
                } else if (position == getItemCount() - 1) {
                    // The last row has no next row to inspect, so its line is always shown.
                    holder.updateBrand((VehicleSeries) mDataList.get(position), View.VISIBLE);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The row type depends only on whether the element is a String, which also decides the
            // layout chosen in onCreateViewHolder.
            return (mDataList.get(position) instanceof String) ? TYPE_LABEL : TYPE_ITEM;
        }

        @Override
        public int getItemCount() {
            return mDataList != null ? mDataList.size() : 0;
        }
    }
}
