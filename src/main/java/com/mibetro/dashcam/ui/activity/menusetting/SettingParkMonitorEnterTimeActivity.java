/*
 * Lets the user choose the menu's parking_entertime value and returns the updated menu to the
 * launching screen. The list is a ConcatAdapter built from three adapters: a one-row header with
 * an icon and explanation, one row per option, and a one-row footer text. onCreate restores the
 * menu from saved state or the launch intent, loads parallel label and value arrays, and then
 * builds the list. Tapping an option sends its value through SetParkingEnterTimeRequest. A true
 * response updates the menu, moves the highlight and sets the activity result. The menu and the
 * flag recording that a result was set are saved so a recreated instance sets the result again.
 */
package com.mibetro.dashcam.ui.activity.menusetting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.request2.SetParkingEnterTimeRequest;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.Arrays;
import java.util.List;

public class SettingParkMonitorEnterTimeActivity extends BaseDeviceActivity {

    /**
     * Key for the menu JSON in the launch intent, the result intent and the saved state.
     */
    public static final String MENU_KEY = "menu";
    private static final int REQUEST_CODE = 1;
    private HisiMenu menu;
    /**
     * Saved with the menu; when it is true, onCreate on a recreated instance calls returnResult
     * again.
     */
    private boolean resultReturned;
    /**
     * Assigned in onCreate before the list exists; onClick passes it to the request.
     */
    private Context context;
    /**
     * values[i] is sent for the row labelled names[i], so the two resource arrays must have the
     * same length and order.
     */
    private String[] values;
    private String[] names;
    /**
     * Stays null until loadOptions runs; getItemCount treats null as no rows.
     */
    private List<String> nameList;
    private RecyclerView recyclerView;
    private EnterTimeAdapter optionAdapter;
    /**
     * Option position to highlight, counted within the option adapter and not within the whole
     * list.
     */
    private int selectedIndex;

    /**
     * Reads menu, so it must follow parsing in onCreate; the current parking_entertime is looked
     * up in values to find the highlighted option.
     */
    private void loadOptions() {
        names = getResources().getStringArray(R.array.parking_entertime_names_2500);
        values = getResources().getStringArray(R.array.hisi_parking_entertime_values_0009);
        selectedIndex = DashCamUtils.indexOfString(values, menu.getParking_entertime());
        nameList = Arrays.asList(names);
    }

    /**
     * Runs after loadOptions, so nameList is already filled when the adapter is attached.
     */
    private void setupRecycler() {
        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The list's size does not depend on its contents, so RecyclerView can skip re-measuring
        // it when rows change.
        recyclerView.setHasFixedSize(true);
        optionAdapter = new EnterTimeAdapter();
        // ConcatAdapter hands each child adapter local positions. The header fills list row 0, so
        // option 0 appears at list row 1 but is bound as position 0 and indexes names and values
        // directly. The footer follows the last option.
        ConcatAdapter rAdapter = new ConcatAdapter(
                new TopAdapter(),
                optionAdapter,
                new FooterAdapter());
        recyclerView.setAdapter(rAdapter);
    }

    /**
     * Puts the current menu into the result with RESULT_OK; repeated calls replace the result, and
     * the last one is delivered.
     */
    private void returnResult() {
        Intent data = new Intent();
        data.putExtra(MENU_KEY, JSON.toJSONString(menu));
        setResult(RESULT_OK, data);
        resultReturned = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.dc_park_enter_time_dr1500_title));
        setContentView(R.layout.activity_setting_recyclerview);
        String menuString;
        // Saved state wins over the intent so a change made before recreation is kept.
        if (savedInstanceState != null) {
            menuString = savedInstanceState.getString(MENU_KEY, "");
        } else {
            menuString = getIntent().getStringExtra(MENU_KEY);
        }
        // An empty or missing string is not parsed, and menu keeps its default.
        if (!TextUtils.isEmpty(menuString)) {
            menu = JSON.parseObject(menuString, HisiMenu.class);
        }
        // A recreated instance starts without a result, so one already set must be set again or
        // the caller would miss the change.
        if (savedInstanceState != null && savedInstanceState.getBoolean("resultReturned")) {
            returnResult();
        }
        // Set before setupRecycler, so rows built afterwards already have it.
        context = this;
        loadOptions();
        setupRecycler();
        initExtras();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(MENU_KEY, JSON.toJSONString(menu));
        outState.putBoolean("resultReturned", resultReturned);
    }

    /**
     * Starts the screen with request code 1; on success the caller gets the updated menu JSON
     * under MENU_KEY.
     */
    public static void start(Activity activity, String deviceId, String menuJson) {
        Intent intent = new Intent(activity, SettingParkMonitorEnterTimeActivity.class);
        intent.putExtra(MENU_KEY, menuJson);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Single header row; its content is fixed, so bind ignores the position.
     */
    public class TopAdapter extends RecyclerView.Adapter<TopAdapter.TopHolder> {

        @Override
        public TopAdapter.TopHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TopHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.include_setting_top, parent, false));
        }

        @Override
        public void onBindViewHolder(TopAdapter.TopHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            // Exactly one header row.
            return 1;
        }

        public class TopHolder extends RecyclerView.ViewHolder {
            ImageView iconView;
            TextView titleView;

            public TopHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.setting_top_tv);
                iconView = (ImageView) itemView.findViewById(R.id.setting_top_iv);
            }

            public void bind(int position) {
                titleView.setText(R.string.park_monitor_entertime_explain);
                iconView.setImageResource(R.mipmap.ic_park_enter_time);
            }
        }
    }

    /**
     * Option rows; reads nameList, values, selectedIndex and menu from the outer activity.
     */
    public class EnterTimeAdapter extends RecyclerView.Adapter<EnterTimeAdapter.OptionHolder> {

        @Override
        public EnterTimeAdapter.OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new OptionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting2, parent, false));
        }

        @Override
        public void onBindViewHolder(EnterTimeAdapter.OptionHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return nameList == null ? 0 : nameList.size();
        }

        public class OptionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView selectedIcon;
            TextView nameView;
            /**
             * Local position from the last bind; onClick uses it to pick the value.
             */
            int position;

            public OptionHolder(View itemView) {
                super(itemView);
                selectedIcon = (ImageView) itemView.findViewById(R.id.selected_iv);
                nameView = (TextView) itemView.findViewById(R.id.name);
                itemView.setOnClickListener(this);
            }

            /**
             * Sets every property in both branches because a recycled row keeps whatever the
             * previous row applied.
             */
            public void bind(int position) {
                this.position = position;
                nameView.setText(nameList.get(position));
                if (selectedIndex == position) {
                    selectedIcon.setVisibility(View.VISIBLE);
                    nameView.setTextColor(getResources().getColor(R.color.dc_color_12c6ce));
                    itemView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_setting_item_selected, null));
                } else {
                    selectedIcon.setVisibility(View.INVISIBLE);
                    nameView.setTextColor(getResources().getColor(R.color.dc_text_color_666));
                    itemView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_setting_item_unselected, null));
                }
            }

            @Override
            public void onClick(View v) {
                // Tapping the highlighted option reports success without sending anything.
                if (selectedIndex == position) {
                    showSnack(getString(R.string.modify_success));
                    return;
                }
                // The same local position indexes values and nameList, so the label tapped matches
                // the value sent.
                final String value = values[position];
                showCircleProgress();
                new SetParkingEnterTimeRequest(context, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean multiSetBitRate) {
                        hideCircleProgress();
                        // Only true is treated as success; false and onError leave the menu, the
                        // highlight and the result unchanged.
                        if (multiSetBitRate) {
                            showSnack(getString(R.string.modify_success));
                            menu.setParking_entertime(value);
                            // Recomputes the index from the sent value rather than reading
                            // position, which could change if this holder is rebound while the
                            // request is pending.
                            getAdapter().getActivity().selectedIndex = DashCamUtils.indexOfString(values, value);
                            // Only the option adapter is refreshed; ConcatAdapter maps the change
                            // past the header, which is left as it is.
                            optionAdapter.notifyDataSetChanged();
                            // Runs after the menu holds the new value, so the result carries it.
                            returnResult();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String error) {
                        hideCircleProgress();
                        showSnack(getString(R.string.modify_fail));
                    }
                }).send(value);
            }

            final EnterTimeAdapter getAdapter() {
                return EnterTimeAdapter.this;
            }
        }

        final SettingParkMonitorEnterTimeActivity getActivity() {
            return SettingParkMonitorEnterTimeActivity.this;
        }
    }


    /**
     * Single footer row with fixed text, placed after the options by ConcatAdapter.
     */
    public class FooterAdapter extends RecyclerView.Adapter<FooterAdapter.FooterHolder> {

        @Override
        public FooterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.include_setting_foot, parent, false));
        }

        @Override
        public void onBindViewHolder(FooterHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            // Exactly one footer row.
            return 1;
        }

        public class FooterHolder extends RecyclerView.ViewHolder {
            TextView footerText;

            public FooterHolder(View itemView) {
                super(itemView);
                footerText = (TextView) itemView.findViewById(R.id.include_bottom_tv);
            }

            public void bind(int position) {
                footerText.setText(R.string.park_monitor_entertime_explain2);
            }

        }
    }



    private void initExtras() {
    }
}
