/*
 * Lets the user choose the menu's P1N0enable value from a list and hands the updated menu back to
 * the launching screen. start passes the menu JSON. onCreate restores it from saved state or the
 * intent, builds the list, and loads label and value arrays that line up by position. Tapping a
 * row other than the highlighted one sends that row's value through SetP1nRequest. On a true
 * response, the menu, the highlight and the activity result are updated together. The menu and the
 * flag recording that a result was set are saved so a recreated instance can set the same result
 * again.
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.request2.SetP1nRequest;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingP1nActivity extends BaseDeviceActivity {

    /**
     * Key for the menu JSON in the launch intent, the result intent and the saved state.
     */
    public static final String MENU_KEY = "menu";
    private static final int REQUEST_CODE = 1;
    private HisiMenu menu;
    /**
     * Persisted through onSaveInstanceState; when it is true, onCreate calls returnResult again on
     * the new instance.
     */
    private boolean resultReturned;
    private Context context = this;
    /**
     * Parallel arrays: names supplies the label of row i and values the value sent for it, so both
     * resources must list options in the same order.
     */
    private String[] names;
    private String[] values;
    private RecyclerView recyclerView;
    /**
     * Position of the highlighted row; bind compares every row's position with it.
     */
    private int selectedIndex;
    private List<String> nameList = new ArrayList<>();
    private OptionAdapter adapter;

    /**
     * Reads menu, so it must run after onCreate has parsed it; the current P1N0enable value is
     * looked up in values to pick the highlighted row.
     */
    private void loadOptions() {
        names = getResources().getStringArray(R.array.p1n_hz_new_common_names);
        values = getResources().getStringArray(R.array.video_frame_rate);
        selectedIndex = DashCamUtils.indexOfString(values, menu.getP1N0enable());
        nameList = Arrays.asList(names);
    }

    /**
     * Sets the adapter before loadOptions fills nameList; the first layout pass comes after
     * onCreate, so the loaded rows are what gets counted.
     */
    private void initViews() {
        ((ImageView) findViewById(R.id.setting_top_iv)).setImageResource(R.mipmap.ic_p1n);
        ((TextView) findViewById(R.id.setting_top_tv)).setText(R.string.dc_setting_p1n_explain);
        ((TextView) findViewById(R.id.setting_desc)).setText(R.string.dc_setting_p1n_explain2);
        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new OptionAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Writes the current menu into the result with RESULT_OK; repeated calls just replace the
     * result, and the last one is delivered.
     */
    private void returnResult() {
        Intent data = new Intent();
        data.putExtra(MENU_KEY, JSON.toJSONString(menu));
        setResult(RESULT_OK, data);
        resultReturned = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(MENU_KEY, JSON.toJSONString(menu));
        outState.putBoolean("resultReturned", resultReturned);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);
        setTitle(R.string.video_frame_rate_dr0016);
        String menuString;
        // Prefers saved state so a menu already changed in this screen is not replaced by the
        // launch intent's copy.
        if (savedInstanceState != null) {
            menuString = savedInstanceState.getString(MENU_KEY, "");
        } else {
            menuString = getIntent().getStringExtra(MENU_KEY);
        }
        if (!TextUtils.isEmpty(menuString)) {
            menu = JSON.parseObject(menuString, HisiMenu.class);
        }
        // A new instance starts with no result, so a result that was already set has to be set
        // again to reach the caller.
        if (savedInstanceState != null && savedInstanceState.getBoolean("resultReturned")) {
            returnResult();
        }
        initViews();
        loadOptions();
    }

    /**
     * Uses request code 1; a successful change comes back as menu JSON under MENU_KEY.
     */
    public static void start(Activity activity, String deviceId, String menuJson) {
        Intent intent = new Intent(activity, SettingP1nActivity.class);
        intent.putExtra(MENU_KEY, menuJson);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Row adapter that reads nameList, values and selectedIndex from the outer activity.
     */
    public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionHolder> {

        @Override
        public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new OptionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting2, parent, false));
        }

        @Override
        public void onBindViewHolder(OptionHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return nameList == null ? 0 : nameList.size();
        }

        public class OptionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            /**
             * Set by bind and read by onClick to know which option the tapped row stands for.
             */
            int position;
            TextView nameView;
            ImageView selectedIcon;

            public OptionHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.name);
                selectedIcon = (ImageView) itemView.findViewById(R.id.selected_iv);
                itemView.setOnClickListener(this);
            }

            /**
             * Every property is set in both branches so a recycled row never keeps another row's
             * highlight.
             */
            public void bind(int position) {
                this.position = position;
                nameView.setText(nameList.get(position));
                if (selectedIndex == position) {
                    selectedIcon.setVisibility(View.VISIBLE);
                    nameView.setTextColor(getResources().getColor(R.color.dc_color_12c6ce));
                    itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_setting_item_selected));
                } else {
                    selectedIcon.setVisibility(View.INVISIBLE);
                    nameView.setTextColor(getResources().getColor(R.color.dc_text_color_666));
                    itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_setting_item_unselected));
                }
            }

            @Override
            public void onClick(View view) {
                // Re-selecting the highlighted row reports success with no request.
                if (selectedIndex == position) {
                    showSnack(getString(R.string.modify_success));
                    return;
                }
                final String value = values[position];
                // Captures position now, because this holder can be rebound to another row before
                // the response comes back.
                final int index = position;
                showCircleProgress();
                new SetP1nRequest(SettingP1nActivity.this, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean showWarning) {
                        hideCircleProgress();
                        // A true response is success; false or onError shows failure and leaves
                        // all state untouched.
                        if (showWarning) {
                            menu.setP1N0enable(value);
                            // Uses the captured index; the chain through the adapter reaches the
                            // activity's own selectedIndex field.
                            getAdapter().getActivity().selectedIndex = index;
                            // Full rebind moves the highlight from the old row to the new one.
                            adapter.notifyDataSetChanged();
                            showSnack(getString(R.string.modify_success));
                            // Runs only after menu holds the new value, so the result carries it.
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
                }).sendValue(value);
            }

            final OptionAdapter getAdapter() {
                return OptionAdapter.this;
            }
        }

        final SettingP1nActivity getActivity() {
            return SettingP1nActivity.this;
        }
    }
}
