/*
 * Shows a debug screen, reached by router path, that lists named actions in a RecyclerView;
 * tapping a row runs that entry's Action. createView inflates the list layout, attaches
 * DebugAdapter and then fills the shared items list. The adapter and its view holder read that
 * same list by position, so it must be filled before the adapter is notified.
 */
package com.mibetro.midrive.app.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.AbstractAppActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Action;

@Route(path = "/app_second/app/debug")
public class DebugFragment extends AbstractAppActivity {

    /**
     * Owned by the screen and read by the adapter by index. Row count and binding both come from
     * this list.
     */
    private List<DebugItem> items = new ArrayList<>();
    private RecyclerView list;
    private DebugAdapter adapter;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because a non-null root is passed, inflate attaches the layout to container and returns
        // container, so findViewById searches within it.
        View root = inflater.inflate(R.layout.list, container);
        list = root.findViewById(R.id.list);
        adapter = new DebugAdapter();
        list.setLayoutManager(new LinearLayoutManager(_mActivity));
        list.setAdapter(adapter);

        // This runs after setAdapter because loadDebugItems calls notifyDataSetChanged on the
        // adapter.
        loadDebugItems();
    }

    private void loadDebugItems() {
        // Clearing first means repeated calls don't duplicate rows.
        items.clear();
        items.add(new DebugItem("Start stetho",
                "调试用,生产版不会出现",
                () -> {
                    // Tapping the row calls BaseApplication.initStetho.
                    BaseApplication.initStetho();
                }));

        // A null detail is passed straight to setText, which leaves the second line empty.
        items.add(new DebugItem("Dashcam ble test",
                null,
                () -> {
                }));
        adapter.notifyDataSetChanged();
    }

    /**
     * Holds one row: the title shown on the first line, an optional detail on the second, and the
     * Action run on tap.
     */
    class DebugItem {
        String title;
        String detail;
        Action action;

        DebugItem(String title, String detail, Action action) {
            this.title = title;
            this.detail = detail;
            this.action = action;
        }
    }

    @Override
    public String getTitle() {
        return "Debug";
    }


    class DebugAdapter extends RecyclerView.Adapter<DebugItemViewHolder> {
        @Override
        public void onBindViewHolder(@NonNull DebugItemViewHolder holder, int position) {
            holder.valueView.setText(items.get(position).title);
            holder.detailView.setText(items.get(position).detail);
            // The click lambda looks up the item by the bound position only when the click
            // happens, so that index must still be valid then.
            holder.itemView.setOnClickListener(v -> {
                try {
                    // Action.run declares a checked Exception; any failure is only printed.
                    items.get(position).action.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }

        @NonNull
        @Override
        public DebugItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DebugItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_two_line_single_select, parent, false));
        }

        @Override
        public int getItemCount() {
            // Returns 0 if the list were null; the field is initialised at its declaration.
            return items != null ? items.size() : 0;
        }
    }

    class DebugItemViewHolder extends RecyclerView.ViewHolder {
        TextView valueView;
        TextView detailView;

        public DebugItemViewHolder(@NonNull View itemView) {
            super(itemView);
            // Hides the select view of the shared two-line row layout, so rows show only title and
            // detail.
            itemView.findViewById(R.id.select).setVisibility(View.GONE);
            valueView = itemView.findViewById(R.id.value);
            detailView = itemView.findViewById(R.id.detail);
        }
    }
}
