/*
 * Shows the distortion control options for a device menu passed in as HisiMenu JSON and marks the
 * option that matches the menu's wdr_enable. The JSON comes from the saved bundle when the
 * activity is re-created, otherwise from the launching intent. It is parsed once and re-serialized
 * in onSaveInstanceState. Row labels come from a names array, and each row position indexes a
 * parallel values array. The adapter reads nameList and selectedIndex when rows bind, and tapping
 * the row that is already selected only shows a success message.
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
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.util.DashCamUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingDistortionControlActivity extends BaseDeviceActivity {

    /**
     * start uses this fixed code for startActivityForResult.
     */
    private static final int REQUEST_CODE = 1;

    public static final String MENU_KEY = "menu";

    /**
     * Parallel arrays: names[i] is the label shown for values[i], so both resources need the same
     * length and order.
     */
    private String[] names, values;

    private HisiMenu menu;

    /**
     * The position of the menu's wdr_enable inside values. The bind step compares each row
     * position against it to pick the selected style.
     */
    private int selectedIndex;

    private List<String> nameList = new ArrayList<>();

    private RecyclerView recyclerView;
    private DistortionOptionAdapter adapter;

    private void loadOptions() {
        names = getResources().getStringArray(R.array.distortion_control_names);
        values = getResources().getStringArray(R.array.distortion_control_values);
        // menu must already be parsed here, so the menu string passed in has to be non-empty.
        selectedIndex = DashCamUtils.indexOfString(values, menu.getWdr_enable());
        nameList = Arrays.asList(names);
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.setting_top_iv)).setImageResource(R.mipmap.ic_distortion_control);
        ((TextView) findViewById(R.id.setting_top_tv)).setText(R.string.dc_setting_hdr_explain);
        ((TextView) findViewById(R.id.setting_desc)).setText(R.string.dc_setting_distortion_control_explain2);
        recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is built before loadOptions fills nameList. It reads nameList and
        // selectedIndex only when the RecyclerView binds rows, not at construction.
        adapter = new DistortionOptionAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Packs the whole menu as JSON under MENU_KEY with RESULT_OK, so the caller receives every
     * field of the menu.
     */
    private void setResultMenu() {
        Intent data = new Intent();
        data.putExtra(MENU_KEY, JSON.toJSONString(menu));
        setResult(RESULT_OK, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);
        this.setTitle(R.string.dc_setting_distortion_control);

        String menuStr;
        // A saved bundle defaults to an empty string and the intent may give null.
        // TextUtils.isEmpty covers both, and either case leaves menu unset.
        if (savedInstanceState != null) {
            menuStr = savedInstanceState.getString(MENU_KEY, "");
        } else {
            menuStr = getIntent().getStringExtra(MENU_KEY);
        }

        if (!TextUtils.isEmpty(menuStr)) {
            this.menu = JSON.parseObject(menuStr, HisiMenu.class);
        }
        initViews();
        loadOptions();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Re-serializing the menu lets a re-created instance restore from the bundle instead of
        // the intent.
        outState.putString(MENU_KEY, JSON.toJSONString(menu));
    }

    public static void start(Activity activity, String deviceId, String menuStr) {
        Intent starter = new Intent(activity, SettingDistortionControlActivity.class);
        starter.putExtra(MENU_KEY, menuStr);
        starter.putExtra("deviceId", deviceId);
        activity.startActivityForResult(starter, REQUEST_CODE);
    }

    public class DistortionOptionAdapter extends RecyclerView.Adapter<DistortionOptionAdapter.DistortionOptionViewHolder> {

        @Override
        public DistortionOptionViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            return new DistortionOptionViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.dc_item_setting2, parent, false));
        }

        @Override
        public void onBindViewHolder(DistortionOptionViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            // A null list yields zero rows.
            return nameList == null ? 0 : nameList.size();
        }

        public class DistortionOptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView nameText;
            ImageView selectedIcon;
            /**
             * Set on each bind, so after recycling it holds the row currently shown.
             */
            int position;

            public DistortionOptionViewHolder(View itemView) {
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
                    itemView.setBackground(getDrawable(R.drawable.bg_setting_item_selected));
                } else {
                    selectedIcon.setVisibility(View.INVISIBLE);
                    nameText.setTextColor(getResources().getColor(R.color.dc_text_color_666));
                    itemView.setBackground(getDrawable(R.drawable.bg_setting_item_unselected));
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
                final String value = values[position];
            }
        }
    }
}
