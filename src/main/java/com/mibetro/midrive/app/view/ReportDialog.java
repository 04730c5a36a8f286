/*
 * Shows a titled list of report reasons and lets the user pick one. Title and reasons are set
 * before showing, and onBindWindow builds the list over the dialog's own item list, which the
 * adapter shares. A tap marks only that row as checked. About 300 ms later it reports the row's
 * position to the select listener and closes the dialog, and a pending flag blocks other taps in
 * between.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.view.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public class ReportDialog extends BaseDialog {

    private String title;
    /**
     * Shared by reference with the adapter, so selection changes here show after a data-set
     * refresh.
     */
    private List<ReportItem> items = new ArrayList<>();

    private ReportAdapter adapter;
    private RecyclerView list;
    private View cancelButton;

    private ReportSelectListener selectListener;
    /**
     * True from a tap until its delayed report runs, so one tap yields one report.
     */
    private boolean reportPending;

    public ReportDialog(Context context) {
        super(context);
    }

    private void setupList() {
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setItemAnimator(new DefaultItemAnimator());
        list.setHasFixedSize(true);
        adapter = new ReportAdapter(items);

        list.setAdapter(adapter);
    }

    @Override
    public void onBindWindow(Window window) {
        // An empty or null title hides the title view instead of leaving it blank.
        if(!TextUtils.isEmpty(title)) {
            ((TextView)window.findViewById(R.id.title)).setText(title);
        }else {
            window.findViewById(R.id.title).setVisibility(View.GONE);
        }

        list = window.findViewById(R.id.recyclerView);
        setupList();

        cancelButton = window.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void setSelectListener(ReportSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Appends to any reasons already added rather than replacing them; each new reason starts
     * unselected.
     */
    public void setItems(List<String> items) {
        for(int i = 0; i < items.size(); ++i) {
            ReportItem reportItem = new ReportItem();
            reportItem.text = items.get(i);
            reportItem.selected = false;
            this.items.add(reportItem);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.feed_dialog_report;
    }


    public interface ReportSelectListener {
        void onReportSelected(int pos);
    }

    private class ReportViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        CheckBox checkBox;

        public ReportViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txt);
            checkBox = itemView.findViewById(R.id.check);
            itemView.setOnClickListener(this);
        }

        public void bind(ReportItem item) {
            this.titleView.setText(item.text);
            // A selected row gets the accent color and the checked icon; a null button drawable
            // leaves unselected rows with no check mark.
            this.titleView.setTextColor(ContextCompat.getColor(getContext(), item.selected ? R.color.lightseagreen : R.color.text_color_333));
            this.checkBox.setButtonDrawable(item.selected ? ContextCompat.getDrawable(getContext(), R.drawable.base_ic_checked) : null);
        }

        @Override
        public void onClick(final View view) {
            // Taps do nothing while no listener is set.
            if(selectListener != null) {
                final int p = this.getAdapterPosition();
                // A negative position means the holder is no longer bound to an adapter row.
                if(p < 0 || reportPending) {
                    return;
                }
                reportPending = true;

                // Clears every other row so at most one reason is checked; for example, tapping
                // row 2 of 4 leaves only index 2 selected.
                for(int i = 0; i < items.size(); ++i) {
                    items.get(i).selected = (i == p);
                }
                adapter.notifyDataSetChanged();

                // The 300 ms delay lets the new check mark show before the dialog closes.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reportPending = false;
                        selectListener.onReportSelected(p);
                        dismiss();
                    }
                }, 300);
            }
        }
    }

    public class ReportAdapter extends RecyclerView.Adapter<ReportViewHolder> {

        private List<ReportItem> items;

        public ReportAdapter(List<ReportItem> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            // Reads the dialog's list directly; it is the same object the constructor stores.
            return ReportDialog.this.items == null ? 0 : ReportDialog.this.items.size();
        }

        @Override
        public void onBindViewHolder(ReportViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @NonNull
        @Override
        public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_report, parent, false);
            return new ReportViewHolder(v);
        }
    }

    /**
     * Row model holding the reason text and whether it is the checked row.
     */
    public static class ReportItem {
        String text;
        boolean selected;
    }
}
