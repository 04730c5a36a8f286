/*
 * Fetches the vehicle series of one brand and shows them in a list grouped under brand-type
 * labels, with each label followed by its series sorted by name. Tapping a series passes the brand
 * and that series back to the hosting CarSelectActivity. setBrand must run before the view is
 * created, because createView reads the refresh flag and loadSeries reads the brand id. One flat
 * list holds both String labels and VehicleSeries rows. The adapter tells them apart by runtime
 * type to choose the layout and the divider visibility.
 */
package com.mibetro.midrive.app.mine.carguide.select;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.AbstractAppActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.carguide.CarSelectActivity;
import com.mibetro.midrive.app.model.VehicleBrand;
import com.mibetro.midrive.app.model.VehicleSeries;
import com.mibetro.midrive.app.carservice.VehicleSeriesRequest;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.util.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CarSeriesFragment extends AbstractAppActivity {

    /**
     * Mixed list in display order: a String entry is a group label, and the VehicleSeries entries
     * after it belong to that group.
     */
    private List<Object> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private VehicleBrand brand;
    /**
     * Set by setBrand; when true, createView clears items and fetches again, and a successful load
     * resets it so a recreated view reuses the loaded items.
     */
    private boolean refresh;
    private CarSelectActivity activity;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on onCreate having already stored the activity reference.
        activity.setTitle(R.string.select_vehicle_series);
        View v = inflater.inflate(R.layout.list, container);
        // The adapter is attached at once, so items kept from an earlier load appear without
        // waiting for a fetch.
        initView(v);
        if (refresh) {
            items.clear();
            loadSeries();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (CarSelectActivity) getActivity();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void loadSeries() {
        showCircleProgress();
        new VehicleSeriesRequest(getActivity(), new ResponseListener<List<VehicleSeries>>() {
            @Override
            public void onResponse(List<VehicleSeries> response) {
                hideCircleProgress();
                // A null or empty response shows error type 1, while a failed request shows type 0
                // in onError.
                if (response != null && response.size() > 0) {
                    // Group the series under their brand type labels, each group sorted by name
                    List<String> brandType = new ArrayList<>();
                    // Collects the distinct brand types in the order they first appear, e.g. types
                    // A, B, A give [A, B].
                    for (VehicleSeries series : response) {
                        String carType = series.getBrandType();
                        if (!brandType.contains(carType)) {
                            brandType.add(carType);
                        }
                    }

                    List<VehicleSeries> itemOfProduct = new ArrayList<>();
                    // For each type, collects its series, appends the label and then the series
                    // sorted by name, and clears the reused buffer; e.g. X(A), Y(B), W(A) become
                    // [A, W, X, B, Y].
                    for (String type : brandType) {
                        for (VehicleSeries series : response) {
                            if (type.equals(series.getBrandType()))
                                itemOfProduct.add(series);

                        }
                        items.add(type);
                        Collections.sort(itemOfProduct, new Comparator<VehicleSeries>() {
                            @Override
                            public int compare(VehicleSeries lhs, VehicleSeries rhs) {
                                return lhs.getCarName().compareTo(rhs.getCarName());
                            }
                        });
                        items.addAll(itemOfProduct);
                        itemOfProduct.clear();
                    }
                    // Installs a fresh adapter over the filled list, then clears the flag so the
                    // next createView does not refetch.
                    setupList();
                    refresh = false;
                } else {
                    showFullScreenError(1);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                hideCircleProgress();
                showFullScreenError(0);
            }
        }).fetchSeries(brand.getId());
    }

    public void setupList() {
        // The response can arrive while no view exists, so nothing is attached until initView
        // supplies the RecyclerView.
        if (recyclerView != null && items != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(new SeriesAdapter());
        }
    }

    public void setBrand(VehicleBrand brand, boolean refresh) {
        this.brand = brand;
        this.refresh = refresh;
    }

    public void initView(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.list);

        setupList();
    }

    /**
     * Reads the fragment's items list directly, so the data it shows changes whenever that list is
     * refilled.
     */
    public class SeriesAdapter extends RecyclerView.Adapter<SeriesViewHolder> {

        public static final int TYPE_ITEM = 0;
        public static final int TYPE_LABEL = 1;

        @Override
        public SeriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_LABEL)
                return new SeriesViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_car_select_label, parent, false), viewType);
            else
                return new SeriesViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_car_series_select, parent, false), viewType);
        }

        @Override
        public void onBindViewHolder(SeriesViewHolder holder, int position) {
            // The first entry built by loadSeries is always a label, so position 0 is bound as
            // one.
            if (position == 0) {
                holder.bindLabel((String) items.get(position), View.VISIBLE);
            } else {
                // Label rows always show their line; a series row hides its divider when the next
                // row is a label or it is the last row. For [A, W, X, B, Y], W shows its line,
                // while X (next is B) and Y (last) hide theirs.
                if (getItemViewType(position) == TYPE_LABEL)
                    holder.bindLabel((String) items.get(position), View.VISIBLE);
                else if (getItemViewType(position) == TYPE_ITEM && position < getItemCount() - 1){
                    // The last series before a new label hides its divider
                    if(getItemViewType(position + 1) == TYPE_LABEL){
                        holder.bindSeries((VehicleSeries) items.get(position), View.INVISIBLE);
                        AppLog.logDebug("Series pos =" + position);
                    }else {
                        holder.bindSeries((VehicleSeries) items.get(position), View.VISIBLE);
                    }

                }else if(position == getItemCount() - 1){
                    // Reached only for the final row when it is a series, which hides its divider.
                    holder.bindSeries((VehicleSeries) items.get(position), View.INVISIBLE);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The runtime class of the entry alone decides the row type and therefore the layout
            // inflated in onCreateViewHolder.
            if (items.get(position) instanceof String)
                return TYPE_LABEL;
            else
                return TYPE_ITEM;
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }
    }

    public class SeriesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView labelView;
        private TextView nameView;
        /**
         * Updated on every bind, so a recycled holder reports the series currently shown in it.
         */
        private VehicleSeries series;
        private View labelLine,itemLine;


        public SeriesViewHolder(View itemView, int viewType) {
            super(itemView);
            labelView = (TextView) itemView.findViewById(R.id.label);
            nameView = (TextView) itemView.findViewById(R.id.text);
            labelLine = itemView.findViewById(R.id.label_line);
            itemLine = itemView.findViewById(R.id.item_line);

            // Only series rows get a click listener; label rows do nothing when tapped.
            if (viewType == SeriesAdapter.TYPE_ITEM) {
                itemView.setOnClickListener(this);
            }


        }

        /**
         * Only View.INVISIBLE hides the label line; any other value shows it.
         */
        public void bindLabel(String l, int lineVisible) {
            labelView.setText(l);
            if(lineVisible == View.INVISIBLE)
                labelLine.setVisibility(lineVisible);
            else
                labelLine.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            // Forwards the brand and this row's bound series to the activity, passing true as the
            // third argument.
            if (brand != null)
                activity.showSeriesFragment(brand, series, true);
        }

        /**
         * Keeps the series for onClick and applies the same divider rule as bindLabel, on the item
         * line instead.
         */
        public void bindSeries(VehicleSeries s, int lineVisible) {
            series = s;
            nameView.setText(series.getCarName());
            if(lineVisible == View.INVISIBLE)
                itemLine.setVisibility(lineVisible);
            else
                itemLine.setVisibility(View.VISIBLE);
        }
    }

}
