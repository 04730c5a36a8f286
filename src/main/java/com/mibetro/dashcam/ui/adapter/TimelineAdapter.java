package com.mibetro.dashcam.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.TimePart;
import com.mibetro.dashcam.ui.view.TimeRuleView;

import java.util.List;

/**
 * Each row draws one TimePart on a TimeRuleView. unitSeconds is the scale passed to every row and
 * defaults to 60.
 */
public class TimelineAdapter extends RecyclerView.Adapter<TimelineAdapter.TimeRuleViewHolder> {
    List<TimePart> timeParts;
    int unitSeconds = 60;
    @LayoutRes
    int layoutRes = R.layout.ds_item_timeline_time;

    public TimelineAdapter(List<TimePart> timeParts) {
        this.timeParts = timeParts;
    }

    public TimelineAdapter(List<TimePart> timeParts, int unitSeconds) {
        this.timeParts = timeParts;
        this.unitSeconds = unitSeconds;
    }

    public TimelineAdapter(List<TimePart> timeParts, int unitSeconds, @LayoutRes int layoutRes) {
        this.timeParts = timeParts;
        this.unitSeconds = unitSeconds;
        this.layoutRes = layoutRes;
    }

    /**
     * Replaces the list without notifying, so the caller must refresh the adapter.
     */
    public void setTimeParts(List<TimePart> timeParts) {
        this.timeParts = timeParts;
    }

    public void setUnitSeconds(int unitSeconds) {
        this.unitSeconds = unitSeconds;
    }

    public void clearTimeParts() {
        // Clears the caller's own list, because the adapter holds it by reference.
        this.timeParts.clear();
    }

    public List<TimePart> getData() {
        return timeParts;
    }

    @Override
    public void onBindViewHolder(@NonNull TimeRuleViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // timeParts must not be null; every constructor and setter stores it as given.
        return timeParts.size();
    }

    @NonNull
    @Override
    public TimeRuleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TimeRuleViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    public class TimeRuleViewHolder extends RecyclerView.ViewHolder {
        TimeRuleView timeRule;

        public TimeRuleViewHolder(@NonNull View itemView) {
            super(itemView);
            timeRule = itemView.findViewById(R.id.timeRule);
        }

        public void bind(int index) {
            timeRule.setData(timeParts.get(index), unitSeconds);
        }
    }
}
