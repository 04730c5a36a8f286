/*
 * After a brand and series are chosen, fetches that series' displacement options, parses them from
 * a bracketed list string, sorts them and lists them. setSelection must supply the brand and
 * series, and set needsReload, before createView for a load to run. Tapping a value passes brand,
 * series, the response id and the value to the host's showFormFragment. The "jump" button, or a
 * null response, finishes the host with only brand and series. The next button added in createView
 * is removed again in onDestroyView.
 */
package com.mibetro.midrive.app.mine.carguide.select;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.AbstractAppActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.carservice.VehicleDisplacementRequest;
import com.mibetro.midrive.app.mine.carguide.CarSelectActivity;
import com.mibetro.midrive.app.model.VehicleBrand;
import com.mibetro.midrive.app.model.VehicleDisplacement;
import com.mibetro.midrive.app.model.VehicleSeries;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DisplacementSelectFragment extends AbstractAppActivity {

    private CarSelectActivity activity;

    private RecyclerView recyclerView;

    private VehicleBrand brand;
    private VehicleSeries series;

    /**
     * Parsed values in sorted order; cleared before each reload because loading appends to it.
     */
    private List<String> displacements;
    /**
     * Id of the displacement response, forwarded together with the chosen value.
     */
    private String displacementId;
    private boolean needsReload;

    public DisplacementSelectFragment() {
        displacements = new ArrayList<String>();
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity.setTitle(R.string.select_vehicle_displacement);
        // The skip button finishes with only brand and series, leaving the remaining choices null.
        activity.setNextButton(getString(R.string.jump), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finishWithResult(brand, series, null, null, null, null);
            }
        });
        View view = inflater.inflate(R.layout.list, container);
        Log.i("DisplacementSelect", "createView");
        bindViews(view);
        // Without a reload, bindViews has already rebuilt the list from the values kept from the
        // earlier load.
        if (needsReload) {
            displacements.clear();
            loadDisplacements();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (CarSelectActivity) getActivity();
        Log.i("DisplacementSelect", "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next button set in createView is taken down with the view.
        activity.hideNextButton();
    }

    public void loadDisplacements() {
        showCircleProgress();
        new VehicleDisplacementRequest(getActivity(), new ResponseListener<VehicleDisplacement>() {
            @Override
            public void onResponse(VehicleDisplacement response) {
                hideCircleProgress();
                // A null response is treated as no displacements: the host finishes with brand and
                // series only.
                if (response == null) {
                    activity.finishWithResult(brand, series, null, null, null, null);
                    return;
                }
                displacementId = response.getId();
                // 去掉首尾括号和引号后按逗号拆分
                String displacementStr = response.getPaiLiangs();
                // Drops the first and last character, removes quotes, then splits on commas:
                // ["1.6L","2.0L"] becomes 1.6L,2.0L and then 1.6L and 2.0L. "[]" yields a single
                // empty entry.
                String[] displacementSplit = displacementStr.substring(1, displacementStr.length() - 1).replace("\"", "").split(",");
                for (String item : displacementSplit) {
                    displacements.add(item);
                }
                // Plain string order, e.g. "1.8T" before "2.0L", and "10" before "2".
                Collections.sort(displacements, new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return o1.compareTo(o2);
                    }
                });

                setupList();
                // Cleared only on success, so an error leaves a reload pending for the next
                // createView.
                needsReload = false;
            }

            @Override
            public void onError(int errorCode, String message) {
                hideCircleProgress();
                Log.i("yyy", "error" + errorCode + "msg" + message + "mCarSeries" + series);
                showFullScreenError(0);
            }
        }).fetchDisplacement(series.getId());
    }

    public void setupList() {
        if (recyclerView != null && displacements != null) {
            // A new layout manager and adapter are set on every call, showing the current contents
            // of displacements.
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(new DisplacementAdapter());
        }
    }

    /**
     * Must be called before the fragment's view is created; series is used by the fetch in
     * loadDisplacements.
     */
    public void setSelection(VehicleBrand brand, VehicleSeries series, boolean needsReload) {
        this.brand = brand;
        this.series = series;
        this.needsReload = needsReload;
    }

    public void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        setupList();
    }

    public class DisplacementAdapter extends RecyclerView.Adapter<DisplacementViewHolder> {

        @Override
        public void onBindViewHolder(DisplacementViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public DisplacementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DisplacementViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_car_displacement_year, parent, false));
        }

        @Override
        public int getItemCount() {
            return displacements.size();
        }
    }

    public class DisplacementViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View labelLine;
        private View itemLine;
        private TextView textView;
        private String currentValue;

        public DisplacementViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text);
            itemLine = itemView.findViewById(R.id.item_line);
            labelLine = itemView.findViewById(R.id.label_line);
            itemView.setOnClickListener(this);

        }

        public void bind(int position) {
            // The first row shows the label line and hides its item divider; every other row hides
            // the label line and shows the divider.
            itemLine.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
            labelLine.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            currentValue = displacements.get(position);
            textView.setText(currentValue);
        }

        @Override
        public void onClick(View v) {
            // Skips the empty entry that parsing "[]" produces.
            if (currentValue.length() != 0) {
                activity.showFormFragment(brand, series, displacementId, currentValue, true);
            }
        }
    }
}
