/*
 * Lets the user pick a collision sensitivity level for a device menu passed in as HisiMenu JSON,
 * and hands the updated menu back to the caller. The JSON comes from the saved bundle when the
 * activity is re-created, otherwise from the intent. It is parsed once and re-serialized in
 * onSaveInstanceState together with resultReturned. Row labels come from a names array, each row
 * position indexes a parallel values array, and the current row is where collision_level sits in
 * values. A request that returns true is the only path here that changes selectedIndex, the menu's
 * collision_level and the activity result.
 */
package com.mibetro.dashcam.ui.activity.menusetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.request2.SetCollisionLevelRequest;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Option list for collision sensitivity. A tap sends the option's value with SetCollisionLevelRequest. On
 * success it stores the value in the menu's collision_level and returns the menu to the caller.
 */
public class SettingGsensorActivity extends BaseDeviceActivity {

    /**
     * start uses this fixed code for startActivityForResult.
     */
    private static final int REQUEST_CODE = 1;

    public static final String MENU_KEY = "menu";

    /**
     * Assigned in onCreate and passed to the request from inside the view holder, where this
     * refers to the holder, not the activity.
     */
    private SettingGsensorActivity context;

    private String[] names, values;

    private HisiMenu menu;
    /**
     * Becomes true once a change succeeds. It is saved and restored so a re-created instance,
     * which starts without a result, sets RESULT_OK with the menu again.
     */
    private boolean resultReturned;

    private int selectedIndex;

    private List<String> nameList = new ArrayList<>();

    private RecyclerView recyclerView;
    private GsensorOptionAdapter adapter;

    private void loadOptions() {
        names = getResources().getStringArray(R.array.three_item_parking_threshold_names);
        values = getResources().getStringArray(R.array.three_hisi_parking_threshold_values);
        // menu must already be parsed here, so the caller has to pass a non-empty menu string.
        selectedIndex = DashCamUtils.indexOfString(values, menu.getCollision_level());
        nameList = Arrays.asList(names);
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.setting_top_iv)).setImageResource(R.mipmap.ic_setting_gsensor);
        ((TextView) findViewById(R.id.setting_top_tv)).setText(R.string.dc_setting_gsensor_explain);
        ((TextView) findViewById(R.id.setting_desc)).setText(R.string.dc_setting_gsensor_explain2);
        recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new GsensorOptionAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * The result carries the whole menu as JSON, with collision_level as last updated, under
     * MENU_KEY.
     */
    private void setResultMenu() {
        Intent data = new Intent();
        data.putExtra(MENU_KEY, JSON.toJSONString(menu));
        setResult(RESULT_OK, data);
        resultReturned = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);
        this.setTitle(R.string.dc_gsensor_title);

        String menuStr;
        if (savedInstanceState != null) {
            menuStr = savedInstanceState.getString(MENU_KEY, "");
        } else {
            menuStr = getIntent().getStringExtra(MENU_KEY);
        }

        if (!TextUtils.isEmpty(menuStr)) {
            this.menu = JSON.parseObject(menuStr, HisiMenu.class);
        }
        // Runs after the menu is parsed, so the restored result holds the saved collision_level.
        if (savedInstanceState != null && savedInstanceState.getBoolean("resultReturned")) {
            setResultMenu();
        }
        // Set before initViews builds the adapter, whose holders use it when they send requests.
        this.context = this;
        initViews();
        loadOptions();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(MENU_KEY, JSON.toJSONString(menu));
        outState.putBoolean("resultReturned", resultReturned);
    }

    public static void start(Activity activity, String deviceId, String menuStr) {
        Intent starter = new Intent(activity, SettingGsensorActivity.class);
        starter.putExtra(MENU_KEY, menuStr);
        starter.putExtra("deviceId", deviceId);
        activity.startActivityForResult(starter, REQUEST_CODE);
    }

    public class GsensorOptionAdapter extends RecyclerView.Adapter<GsensorOptionAdapter.GsensorOptionViewHolder> {

        @Override
        public GsensorOptionViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            return new GsensorOptionViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dc_item_setting2, parent, false));
        }

        @Override
        public void onBindViewHolder(GsensorOptionViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            // A null list yields zero rows.
            return nameList == null ? 0 : nameList.size();
        }

        public class GsensorOptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView nameText;
            ImageView selectedIcon;
            /**
             * Set on each bind, so after recycling it holds the row currently shown.
             */
            int position;

            public GsensorOptionViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.name);
                selectedIcon = itemView.findViewById(R.id.selected_iv);
                itemView.setOnClickListener(this);
            }

            public void bind(int position) {
                this.position = position;
                nameText.setText(nameList.get(position));
                // Only the row equal to selectedIndex gets the visible check icon, the highlight
                // text color and the selected background.
                if (selectedIndex == position) {
                    selectedIcon.setVisibility(View.VISIBLE);
                    nameText.setTextColor(getResources().getColor(R.color.dc_color_12c6ce));
                    itemView.setBackgroundResource(R.drawable.bg_setting_item_selected);
                } else {
                    selectedIcon.setVisibility(View.INVISIBLE);
                    nameText.setTextColor(getResources().getColor(R.color.dc_text_color_666));
                    itemView.setBackgroundResource(R.drawable.bg_setting_item_unselected);
                }
            }

            @Override
            public void onClick(View v) {
                // Tapping the current option sends nothing and only confirms with the success
                // message.
                if (selectedIndex == position) {
                    showSnack(getString(R.string.modify_success));
                    return;
                }

                // Rebinds the currently selected row before the request. selectedIndex itself does
                // not move until a true response arrives.
                adapter.notifyItemChanged(selectedIndex);
                final String value = values[position];
                // A final copy is needed because the holder's position field can change if the row
                // is recycled before the response arrives.
                final int index = position;
                showCircleProgress();
                SetCollisionLevelRequest req = new SetCollisionLevelRequest(context, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean enabled) {
                        hideCircleProgress();
                        if (enabled) {
                            // The menu is updated first, then the selection moves and both rows
                            // rebind. For example, with 0 selected and a tap on row 2, preIndex is
                            // 0, selectedIndex becomes 2, and rows 2 and 0 are redrawn.
                            menu.setCollision_level(value);
                            int preIndex = selectedIndex;
                            // Uses the tapped option's position captured before the request.
                            selectedIndex = index;
                            adapter.notifyItemChanged(selectedIndex);
                            adapter.notifyItemChanged(preIndex);
                            showSnack(getString(R.string.modify_success));
                            // Setting the result only after success means an unchanged menu leaves
                            // the caller's result untouched.
                            setResultMenu();
                        } else {
                            // A false response keeps the old selection, menu and result.
                            showSnack(getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int code, String desc) {
                        // An error leaves every piece of state as it was and only reports failure.
                        hideCircleProgress();
                        showSnack(getString(R.string.modify_fail));

                    }
                });
                // The listener is attached when the request is built, and setFlag then sends the
                // value string of the tapped option.
                req.setFlag(value);

            }
        }
    }
}
