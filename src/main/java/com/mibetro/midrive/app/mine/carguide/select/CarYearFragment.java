/*
 * Fetches the model years available for a chosen series and displacement, and lists them in
 * ascending string order. Tapping a year ends selection through CarSelectActivity.finishWithResult
 * with the year id and the year text. The skip button, a null response and an empty year list also
 * end selection, passing null for both year values. setSelection must run before createView,
 * because it supplies the brand, series, model, displacement and the load flag that loadYears and
 * the result calls use. A single year id from the response is shared by every row.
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
import com.mibetro.midrive.app.model.VehicleYear;
import com.mibetro.midrive.app.carservice.VehicleYearRequest;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.util.AppLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CarYearFragment extends AbstractAppActivity {

    private List<String> years = new ArrayList<>();
    private RecyclerView recyclerView;
    private VehicleBrand brand;
    private VehicleSeries series;
    private String model,displacement;
    /**
     * When true, createView clears the years and fetches them again; a successful load resets it
     * so a recreated view keeps the loaded list.
     */
    private boolean needsLoad;
    /**
     * Taken from the response, so every tapped year reports this same id.
     */
    private String yearId;
    private CarSelectActivity activity;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity.setTitle(R.string.select_vehicle_year);
        // The skip button finishes with the current selection and null year values.
        activity.setNextButton(getString(R.string.jump), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip choosing a year
                activity.finishWithResult(brand, series, model, displacement, null, null);
            }
        });
        View v = inflater.inflate(R.layout.list, container);
        initView(v);
        if (needsLoad) {
            years.clear();
            loadYears();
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

    public void loadYears() {
        showCircleProgress();
        new VehicleYearRequest(getActivity(), new ResponseListener<VehicleYear>() {
            @Override
            public void onResponse(VehicleYear response) {
                hideCircleProgress();
                // A null response is treated as having no years, so selection finishes without a
                // year.
                if(response == null){
                    activity.finishWithResult(brand, series, model, displacement, null, null);
                    return;
                }

                yearId = response.getId();
                // Drop the enclosing brackets and quotes, then split the list
                String[] y = response.getYears().substring(1,response.getYears().length()-1).replace("\"","").split(",");
                // An empty bracket pair leaves an empty string, and splitting it yields one empty
                // element, so this case means no years.
                if (y.length == 1 && y[0].isEmpty()) {
                    activity.finishWithResult(brand, series, model, displacement, null, null);
                    return;
                }
                // Appends to the list; createView has already cleared it before calling this
                // method.
                for (String year : y) {
                    years.add(year);
                }

                // Plain string comparison, so equal-length numeric years such as 2009 and 2015 end
                // up in numeric order.
                Collections.sort(years, new Comparator<String>() {
                    @Override
                    public int compare(String lhs, String rhs) {
                        return lhs.compareTo(rhs);
                    }
                });

                setupList();
                needsLoad = false;
            }

            @Override
            public void onError(int errorCode, String msg) {
                hideCircleProgress();
                showFullScreenError(0);
            }
        }).fetchYear(series.getId(),displacement);

    }

    public void setupList() {
        if (recyclerView != null && years != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(new YearAdapter());
        }
    }

    /**
     * The refresh argument is stored as needsLoad, which controls whether createView fetches.
     */
    public void setSelection(VehicleBrand brand, VehicleSeries series, String model, String displacement, boolean refresh) {
        this.brand = brand;
        this.series = series;
        this.displacement = displacement;
        this.needsLoad = refresh;
        this.model = model;
    }

    public void initView(View v) {
        recyclerView = (RecyclerView) v.findViewById(R.id.list);

        setupList();
    }

    public class YearAdapter extends RecyclerView.Adapter<YearViewHolder> {

        @Override
        public YearViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new YearViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_car_displacement_year, parent, false));
        }

        @Override
        public void onBindViewHolder(YearViewHolder holder, int position) {
            holder.bind(position);
        }


        @Override
        public int getItemCount() {
            return years.size();
        }
    }

    public class YearViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView textView;
        private String yearString;
        private View itemLine, labelLine;

        public YearViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text);
            itemLine = itemView.findViewById(R.id.item_line);
            labelLine = itemView.findViewById(R.id.label_line);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            // The first row shows the top label line and hides its divider; every other row does
            // the opposite.
            labelLine.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            itemLine.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
            // Captured at bind time so onClick reports the year shown in this holder.
            yearString = years.get(position);
            textView.setText(yearString);
        }

        @Override
        public void onClick(View v) {
            // Sends the shared year id together with this row's year text.
            if (years.size() != 0) {
                AppLog.logDebug("mCarBrand"+brand+"mCarSeries"+series+"mDisplacement"+displacement+"mYear"+yearString);
                activity.finishWithResult(brand, series, model, displacement, yearId, yearString);
            }
        }
    }

}
