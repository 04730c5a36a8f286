/*
 * Lets the user choose the parking-monitor entry time of a dash cam from a single-select list. A
 * HisiMenu arrives as JSON under "menu", from saved state or else from the intent, and its current
 * entry time decides which row is highlighted. Tapping a different row sends
 * SetParkingEnterTimeRequest with that row's value; on success the menu is updated and returned as
 * JSON with RESULT_OK. Tapping the row that is already selected returns the unchanged menu at
 * once.
 */
package com.mibetro.dashcam.ui.activity;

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
import com.mibetro.dashcam.request2.SetParkingEnterTimeRequest;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.widget.CustomRootView;
import com.mibetro.midrive.base.util.StatusBarUtils;

import java.util.Arrays;
import java.util.List;

public class ParkMonitorEnterTimeActivity extends BaseDeviceActivity {

    public static final String KEY_MENU = "key_menu";

    private RecyclerView recyclerView;
    private EnterTimeAdapter adapter;
    private List<String> enterTimeList;
    private String[] enterTimeNames;
    private String[] enterTimeValues;
    private CustomRootView rootView;
    /**
     * A position shared by the names list and the values array. It is set from the menu's entry
     * time when the data is built, and set again after a successful request.
     */
    private int selectedIndex;
    private Context context;
    private HisiMenu menu;

    /**
     * menu must already be parsed, because its entry time is read here without a null check. The
     * five platform names listed use the 2500 label set, and every other platform uses the 0009
     * labels. Values always come from the hisi 0009 array, so each label is paired with the value
     * at the same position, and the values array needs at least as many entries as the chosen
     * label array.
     */
    private void initEnterTimeData() {
        if ("Mai2500HisiDashCam".equals(getPlatformName()) || "Mai2500HisiDashCamInland".equals(getPlatformName())
                || "Mai2400HisiDashCam".equals(getPlatformName()) || "Mai2401HisiDashCam".equals(getPlatformName())
                || "Mai1300HisDashCam".equals(getPlatformName())) {
            enterTimeNames = getResources().getStringArray(R.array.parking_entertime_names_2500);
        } else {
            enterTimeNames = getResources().getStringArray(R.array.parking_entertime_names_0009);
        }
        enterTimeValues = getResources().getStringArray(
                R.array.hisi_parking_entertime_values_0009);
        selectedIndex = DashCamUtils.indexOfString(enterTimeValues,
                menu.getParking_entertime());
        // A fixed-size list view over the label array, and the adapter's row count.
        enterTimeList = Arrays.asList(enterTimeNames);
    }


    private void initStatusBar() {
        rootView = findViewById(R.id.root);
        // On M and later only this style call applies. Below M, Lollipop turns off status-bar dark
        // mode and sets the status-bar colour, while KitKat makes the status bar translucent and
        // paints the window background and the root view in the same teal, so the colour shows
        // behind it.
        setStatusBarStyle(false,
                Color.parseColor("#38ABB0"));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (!StatusBarUtils
                        .setStatusBarDarkMode(getWindow(), false)) {
                    StatusBarUtils.setStatusBarDarkMode(getWindow(),
                            false);
                }
                getWindow().setStatusBarColor(Color.parseColor("#38ABB0"));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                if (StatusBarUtils.setStatusBarDarkMode(getWindow(),
                        false)) {
                    getWindow().setBackgroundDrawable(
                            new ColorDrawable(Color.parseColor("#38ABB0")));
                } else if (StatusBarUtils.setStatusBarDarkMode(
                        getWindow(), false)) {
                    getWindow().setBackgroundDrawable(
                            new ColorDrawable(Color.parseColor("#38ABB0")));
                } else {
                    getWindow().setBackgroundDrawable(
                            new ColorDrawable(Color.parseColor("#38ABB0")));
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.dc_park_enter_time_title));
        setContentView(R.layout.activity_park_monitor_entertime);
        initStatusBar();

        String schemeJsonStr;
        // Saved state takes priority over the intent extra. An empty or missing string leaves menu
        // null, and initEnterTimeData would then fail when it reads the menu.
        if (savedInstanceState != null) {
            schemeJsonStr = savedInstanceState.getString("menu", "");
        } else {
            Intent intent = getIntent();
            schemeJsonStr = intent.getStringExtra("menu");
        }
        if (!TextUtils.isEmpty(schemeJsonStr)) {
            menu = JSON.parseObject(schemeJsonStr, HisiMenu.class);
        }

        context = this;

        // The data must be built before the adapter is attached, because getItemCount and bind
        // read enterTimeList and selectedIndex directly.
        initEnterTimeData();
        initRecyclerView();
        setupListeners();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same "menu" key that onCreate reads back, so an entry time changed in this
        // session survives recreation of the activity.
        if (menu != null) {
            outState.putString("menu", JSON.toJSONString(menu));
        }
    }

    private void setupListeners() {
    }

    public class EnterTimeAdapter extends RecyclerView.Adapter<EnterTimeAdapter.OptionHolder> {
        @Override
        public void onBindViewHolder(OptionHolder optionHolder, int position) {
            optionHolder.bind(position);
        }

        @Override
        public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new OptionHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_single_select, parent, false));
        }

        @Override
        public int getItemCount() {
            // A null list yields no rows instead of failing.
            return enterTimeList == null ? 0 : enterTimeList.size();
        }

        public class OptionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView valueText;
            ImageView selectIcon;
            /**
             * The row index recorded by bind. onClick uses it to compare with selectedIndex and to
             * pick the value to send.
             */
            int position;

            public OptionHolder(View itemView) {
                super(itemView);
                selectIcon = itemView.findViewById(R.id.select);
                valueText = itemView.findViewById(R.id.value);
                itemView.setOnClickListener(this);
            }

            public void bind(int position) {
                this.position = position;
                valueText.setText(enterTimeList.get(position));
                // Only the selected row shows the check icon in the sea-green text colour. Every
                // other row hides the icon but keeps its space, using INVISIBLE, and uses the
                // normal text colour.
                if (selectedIndex == position) {
                    selectIcon.setVisibility(View.VISIBLE);
                    valueText.setTextColor(getResources().getColor(R.color.dialog_btn_text_lightseagreen));
                } else {
                    selectIcon.setVisibility(View.INVISIBLE);
                    valueText.setTextColor(getResources().getColor(R.color.dialog_btn_text));
                }
            }

            @Override
            public void onClick(View view) {
                // Choosing the current value sends no request: it reports success and returns the
                // menu unchanged.
                if (selectedIndex == position) {
                    showSnack(getString(R.string.modify_success));
                    finishWithResult();
                    return;
                }

                final String value = enterTimeValues[position];
                // On success the menu takes the new value, the selection moves to the clicked row,
                // the list is redrawn and the menu is returned. A false result or an error only
                // shows the failure message, leaving menu, selection and screen as they were.
                new SetParkingEnterTimeRequest(context, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        hideCircleProgress();
                        if (result) {
                            showSnack(getString(R.string.modify_success));
                            menu.setParking_entertime(value);
                            selectedIndex = getAdapterPosition();
                            adapter.notifyDataSetChanged();
                            finishWithResult();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int errcode, String errmsg) {
                        hideCircleProgress();
                        showSnack(getString(R.string.modify_fail));
                    }
                }).send(value);
            }
        }
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        // The whole menu is serialized under "menu", not just the entry time, so the caller gets
        // back every field it sent, with the updated one.
        String menuJson = JSON.toJSONString(menu);
        intent.putExtra("menu", menuJson);
        setResult(RESULT_OK, intent);
        finish();
    }
}
