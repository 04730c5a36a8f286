/*
 * Lists the parking-monitor entry-time choices for a dash camera and marks the one matching the
 * device's current power-off delay. Settings arrive as JSON under "menu" and are parsed in
 * onCreate before loadData maps the current value to a row index. Tapping a row sends that row's
 * value to the device through SetPowerOffDelayRequest. On confirmation the value is stored in
 * menuSettings, returned to the caller as JSON, and the screen closes.
 */
package com.mibetro.dashcam.ui.activity.mstar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.request.SetPowerOffDelayRequest;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.util.StatusBarUtils;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.widget.CustomRootView;

import java.util.Arrays;
import java.util.List;

public class MstarParkMonitorEnterTimeActivity extends BaseDeviceActivity {

    public static final String KEY_MENU = "key_menu";
    private Context activityContext;
    private CustomRootView rootView;
    private RecyclerView recyclerView;
    private EnterTimeAdapter adapter;
    private String[] entryTimeNames;
    private String[] entryTimeValues;
    /**
     * Row texts from entryTimeNames; a row's position is also its index into entryTimeValues.
     */
    private List<String> entryTimeLabels;

    private MenuSettings menuSettings;
    /**
     * Row to highlight in bind, taken from the position of the device's current delay in
     * entryTimeValues.
     */
    private int selectedIndex;

    /**
     * Reads menuSettings directly, so a "menu" string from the intent or from saved state has to
     * have been parsed first.
     */
    private void loadData() {
        entryTimeNames = getResources().getStringArray(R.array.parking_entertime_names_2500);
        entryTimeValues = getResources().getStringArray(R.array.mstar_parking_entertime_values);
        //设置当前选中的值
        selectedIndex = DashCamUtils.indexOfString(entryTimeValues,menuSettings.getPowerOffDelay());
        entryTimeLabels = Arrays.asList(entryTimeNames);
    }

    /**
     * Applies the same fixed status-bar color; the window-level branches below run only below API
     * level 23.
     */
    private void setupStatusBar() {
        rootView = (CustomRootView)findViewById(R.id.root);
        setStatusBarStyle(false, Color.parseColor("#38ABB0"));

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (!StatusBarUtils.setStatusBarDarkMode(getWindow(), false)) {
                    StatusBarUtils.setStatusBarDarkMode(getWindow(), false);
                }
                getWindow().setStatusBarColor(Color.parseColor("#38ABB0"));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // On KitKat the status bar is made translucent, and the window and root view are
                // painted so that the color shows through behind it.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                if (StatusBarUtils.setStatusBarDarkMode(getWindow(), false)) {
                    getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#38ABB0")));
                } else if (StatusBarUtils.setStatusBarDarkMode(getWindow(), false)) {
                    getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#38ABB0")));
                } else {
                    getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#38ABB0")));
                }
                rootView.setBackgroundColor(Color.parseColor("#38ABB0"));
            }
        }
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new EnterTimeAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Passes the updated settings back under "menu" with RESULT_OK and closes the screen.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("menu",JSON.toJSONString(menuSettings));
        setResult(Activity.RESULT_OK,intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.dc_park_enter_time_title));
        setContentView(R.layout.activity_park_monitor_entertime);
        setupStatusBar();
        String menuStr;
        // Saved state wins over the launch intent, so a choice already confirmed survives
        // recreation.
        if (savedInstanceState != null) {
            menuStr = savedInstanceState.getString("menu", "");
        } else {
            menuStr = getIntent().getStringExtra("menu");
        }
        if (!TextUtils.isEmpty(menuStr)) {
            menuSettings = JSON.parseObject(menuStr, MenuSettings.class);
        }
        // Kept for the request and the string lookups inside the holder's callbacks.
        activityContext = this;
        // Data before the list, since the adapter's item count and bind read entryTimeLabels and
        // selectedIndex.
        loadData();
        initRecyclerView();
        setupListeners();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only written when settings were loaded; otherwise onCreate falls back to an empty string
        // and no parse occurs.
        if (menuSettings != null) {
            outState.putString("menu", JSON.toJSONString(menuSettings));
        }
    }

    private void setupListeners() {
    }

    public class EnterTimeAdapter extends RecyclerView.Adapter<EnterTimeAdapter.EnterTimeHolder> {
        @Override
        public int getItemCount() {
            return entryTimeLabels == null ? 0 : entryTimeLabels.size();
        }

        @Override
        public EnterTimeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new EnterTimeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_single_select,
                    parent, false));
        }

        @Override
        public void onBindViewHolder(EnterTimeHolder holder, int position) {
            holder.bind(position);
        }

        /**
         * One row per entry time; a tap sends that row's value.
         */
        public class EnterTimeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            /**
             * Set by bind and read by onClick, so a tap uses the row this holder last showed.
             */
            int position;
            ImageView selectView;
            TextView valueView;

            public EnterTimeHolder(View itemView) {
                super(itemView);
                selectView = (ImageView) itemView.findViewById(R.id.select);
                valueView = (TextView) itemView.findViewById(R.id.value);
                // Set once in the constructor because every row is tappable, whatever its value.
                itemView.setOnClickListener(this);
            }

            public void bind(int position) {
                this.position = position;
                valueView.setText(entryTimeLabels.get(position));
                // Only the row at selectedIndex shows the check mark and the highlight color; the
                // others hide the mark but keep their space.
                if (selectedIndex == position) {
                    selectView.setVisibility(View.VISIBLE);
                    valueView.setTextColor(getResources().getColor(R.color.dialog_btn_text_lightseagreen));
                } else {
                    selectView.setVisibility(View.INVISIBLE);
                    valueView.setTextColor(getResources().getColor(R.color.dialog_btn_text));
                }
            }

            @Override
            public void onClick(View v) {
                // Value sent to the device for this row; for example, row 2 sends
                // entryTimeValues[2].
                final String value = entryTimeValues[position];
                SetPowerOffDelayRequest request = new SetPowerOffDelayRequest(activityContext, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        hideCircleProgress();
                        if (response) {
                            // The local setting changes only after the device confirms, and
                            // returnResult then finishes the activity.
                            menuSettings.setPowerOffDelay(value);
                            returnResult();
                            adapter.notifyDataSetChanged();
                            showSnack(activityContext.getString(R.string.modify_success));
                        } else {
                            showSnack(activityContext.getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String content) {
                        hideCircleProgress();
                        showSnack(activityContext.getString(R.string.modify_fail));
                    }
                });
                // The request runs asynchronously; the outcome comes only through the listener
                // above.
                request.send(value);
            }
        }
    }
}
