/*
 * Adapts a list of SettingMenu entries for a RecyclerView, with two row types. The TIME_ZONE entry
 * is a row whose switch icon reflects the timezone flag of the HisiMenu given at construction.
 * Every other entry is a row holding a nested list of time-zone names read from resources. Clicks
 * on both kinds of row go to one OnItemClickListener, which tells them apart by the type argument.
 * setMenus must be called before the list asks for items, because getItemCount and getItemViewType
 * read the menus list.
 */
package com.mibetro.dashcam.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.view.CustomRecycleView;

import java.util.Arrays;
import java.util.List;

public class SettingMenuAdapter extends RecyclerView.Adapter<SettingMenuAdapter.SettingViewHolder> {

    /**
     * View types returned by getItemViewType, also passed to the listener so it can tell which
     * kind of row was clicked.
     */
    public static final int TYPE_TIME_ZONE = 0;
    public static final int TYPE_NORMAL = 1;
    private OnItemClickListener itemClickListener;
    private List<SettingMenu> menus;
    private HisiMenu hisiMenu;
    private Context context;

    public SettingMenuAdapter(Context context, HisiMenu menu) {
        this.context = context;
        hisiMenu = menu;
    }

    /**
     * Replaces the whole list and redraws every row, since no finer change notification is used.
     */
    public void setMenus(List<SettingMenu> menus) {
        this.menus = menus;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (menus.get(position).equals(SettingMenu.TIME_ZONE)) {
            return TYPE_TIME_ZONE;
        }
        return TYPE_NORMAL;
    }

    @NonNull
    @Override
    public SettingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_TIME_ZONE) {
            // The time-zone type uses the name-and-switch layout; all other entries inflate the
            // layout holding a nested list.
            return new SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting, parent, false));
        }
        return new SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycleview, parent, false));
    }

    public void setOnItemClickListener (OnItemClickListener l) {
        this.itemClickListener = l;
    }

    @Override
    public void onBindViewHolder(@NonNull final SettingViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (getItemViewType(position) == TYPE_TIME_ZONE) {
            holder.nameView.setText(context.getString(R.string.time_zone_settings));
            holder.arrowView.setVisibility(View.GONE);
            holder.switchView.setVisibility(View.VISIBLE);
            holder.dividerView.setVisibility(View.GONE);
            // Only the string "1" shows the open switch; any other value, including null, shows it
            // closed.
            holder.switchView.setImageResource(
                    "1".equals(hisiMenu.getTimezone()) ? R.mipmap.dc_ic_switch_open : R.mipmap.dc_ic_switch_close);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The adapter neither changes hisiMenu nor swaps the icon on click; the
                        // icon changes only when the row is bound again.
                        itemClickListener.onItemClick(TYPE_TIME_ZONE, v, position);
                    }
                }
            });
        } else {
            holder.recyclerView.setHasFixedSize(true);
            holder.recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // Each bind builds a new nested adapter, which reads both resource arrays again.
            TimeZoneAdapter adapter = new TimeZoneAdapter(context);
            holder.recyclerView.setAdapter(adapter);
        }

    }

    @Override
    public int getItemCount() {
        return menus.size();
    }

    /**
     * One holder class serves both layouts; views a layout lacks are left null by findViewById,
     * and each row type touches only the views of its own layout.
     */
    public static class SettingViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView arrowView;
        private ImageView switchView;
        private View dividerView;
        private CustomRecycleView recyclerView;

        public SettingViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            arrowView = itemView.findViewById(R.id.list_arrow);
            switchView = itemView.findViewById(R.id.btn_switch);
            dividerView = itemView.findViewById(R.id.divide);
            recyclerView = itemView.findViewById(R.id.recycleView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int type, View v, int position);
    }

    /**
     * Declared as an inner, non-static class so its rows can reach the outer itemClickListener.
     */
    private class TimeZoneAdapter extends RecyclerView.Adapter<TimeZoneAdapter.TimeZoneViewHolder> {

        private List<String> names;
        private final String[] values;
        private Context context;
        private List<String> timeZoneList;

        public TimeZoneAdapter(Context context) {
            this.context = context;
            // The names array decides both the text and the row count of the nested list.
            names = Arrays.asList(context.getResources().getStringArray(R.array.time_zone_names));
            values = context.getResources().getStringArray(R.array.time_zone_values);
        }

        @Override
        public void onBindViewHolder(@NonNull TimeZoneViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            String tz = names.get(position);
            holder.titleView.setText(tz);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // Nested clicks report TYPE_NORMAL with the position inside the time-zone
                        // list, not the position of the outer menu row.
                        itemClickListener.onItemClick(TYPE_NORMAL, v, position);
                    }
                }
            });

        }

        @NonNull
        @Override
        public TimeZoneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Uses the platform's single-text layout, whose text1 view holds the name.
            return new TimeZoneViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
        }

        @Override
        public int getItemCount() {
            return names.size();
        }

        public class TimeZoneViewHolder extends RecyclerView.ViewHolder {

            private TextView titleView;

            public TimeZoneViewHolder(@NonNull View view) {
                super(view);
                titleView = view.findViewById(android.R.id.text1);
            }
        }

    }
}
