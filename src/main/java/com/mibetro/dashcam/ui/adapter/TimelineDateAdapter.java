/*
 * Shows one tappable date label for each entry in a list of (yyyyMMdd key, time parts) pairs and
 * tracks one selected position. Tapping a date scrolls the attached RecyclerView to it, selects
 * it, and reports the key and position to the listener. setSelectedIndex can also be called from
 * outside, and it redraws every row only when the index actually changes. Each row shows the today
 * label, a month-day text, or a full date when the year differs from the previous entry's year.
 */
package com.mibetro.dashcam.ui.adapter;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.util.DateUtil;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.dashcam.model.TimePart;

import java.util.List;

public class TimelineDateAdapter extends RecyclerView.Adapter<TimelineDateAdapter.TimelineDateViewHolder> {
    private final List<Pair<String, List<TimePart>>> dates;
    RecyclerView recyclerView;
    /**
     * Starts at 0, so the first date is shown selected before any call to setSelectedIndex.
     */
    int selectedIndex;
    TimelineDateAdapter.OnDateClickListener onDateClickListener;

    public TimelineDateAdapter(List<Pair<String, List<TimePart>>> dates, RecyclerView recyclerView) {
        this.dates = dates;
        this.recyclerView = recyclerView;
    }

    public void setOnDateClickListener(TimelineDateAdapter.OnDateClickListener onDateClickListener) {
        this.onDateClickListener = onDateClickListener;
    }

    public void setSelectedIndex(int selectedIndex) {
        if (this.selectedIndex != selectedIndex) {
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }
    }

    public List<Pair<String, List<TimePart>>> getDates() {
        return dates;
    }

    @Override
    public void onBindViewHolder(@NonNull TimelineDateViewHolder holder, int position) {
        // Only the date key of the pair is used for display; the time parts are not read here.
        holder.bind(dates.get(position).first, position);
    }

    @NonNull
    @Override
    public TimelineDateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TimelineDateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_timeline_date, parent, false));
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    public class TimelineDateViewHolder extends RecyclerView.ViewHolder {
        TextView dateView;
        int sidePadding;
        int spacing;

        public TimelineDateViewHolder(@NonNull View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.tv_date);
            int size = (int) itemView.getResources().getDimension(R.dimen.dc_timeline_item_date);
            spacing = (int) itemView.getResources().getDimension(R.dimen.dc_5dp);
            int screenWidth = DashCamUtils.getRealScreenWidth(itemView.getContext());
            // Half of the screen width left over after one date item and one spacing, with integer
            // division; for example (1080 - 200 - 10) / 2 = 435 px.
            sidePadding = (screenWidth - size - spacing) / 2;
        }

        public void bind(final String date, final int position) {
            boolean selected = false;
            // Keys must hold a yyyyMMdd string, since substring(0, 4) throws on anything shorter
            // than four characters. The first row compares with its own year, so it never shows
            // the year. For example, with keys 20231230 then 20240102, the first row shows "12-30"
            // and the second "2024-01-02".
            String lastYear = date.substring(0, 4);
            // Today's key is recomputed from the current clock on every bind, so after midnight
            // only rows bound again move the today label.
            String todayDate = DateUtil.formatDate2(System.currentTimeMillis(), "yyyyMMdd");
            if (position > 0) {
                lastYear = getDates().get(position - 1).first.substring(0, 4);
            }
            // Show the year only when it differs from the previous entry's year
            String format = lastYear.equals(date.substring(0, 4)) ? "MM-dd" : "yyyy-MM-dd";
            String showDate = DateUtil.formatDate(DateUtil.parseDate(date, "yyyyMMdd"), format);
            // todayDate holds the full yyyyMMdd key, so only the entry for today's date is
            // labelled today.
            if (date.equals(todayDate)) {
                dateView.setText(R.string.dc_timeline_date_today);
            } else {
                dateView.setText(showDate);
            }

            // Scrolls first, then selects, which redraws every row if the index changed, then
            // notifies the listener. The position is the one captured at bind time.
            dateView.setOnClickListener(v -> {
                recyclerView.smoothScrollToPosition(position);
                setSelectedIndex(position);
                if (onDateClickListener != null) {
                    onDateClickListener.onDateSelected(date, position);
                }
            });
            // The selected state is set on every bind, so a recycled view drops the selection it
            // showed for an earlier position.
            if (selectedIndex == position) {
                selected = true;
            }
            dateView.setSelected(selected);
        }
    }

    public interface OnDateClickListener {
        void onDateSelected(String day, int position);
    }
}
