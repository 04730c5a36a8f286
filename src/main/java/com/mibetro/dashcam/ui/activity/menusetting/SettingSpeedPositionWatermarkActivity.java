/*
 * Lets the user pick one of the dash camera's speed and position watermark options from a list and
 * sends the choice to the device. The menu arrives as JSON, from saved state or else from the
 * launching intent, and its current watermark value decides which row is highlighted. A tap on
 * another row sends that row's value with SetWatermarkRequest. On success the menu, the
 * highlighted row and the activity result are updated, and the result carries the changed menu
 * back to the caller as JSON.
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
import com.mibetro.dashcam.request2.SetWatermarkRequest;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 行车记录仪
 * 速度位置水印设置
 */
public class SettingSpeedPositionWatermarkActivity extends BaseDeviceActivity {

    /**
     * Passed to startActivityForResult in start, so the caller can match the returned result to
     * this screen.
     */
    private static final int requestCode = 1;

    private RecyclerView recyclerView;

    private HisiMenu menu;
    /**
     * Set once a result has been set. It is saved in instance state so that a recreated instance
     * calls returnResult again, because a new instance starts without the old one's result.
     */
    private boolean resultReturned;
    private WatermarkAdapter adapter;
    public static final String EXTRA_MENU = "menu";
    /**
     * Captured when the activity is built and used by the holders for drawables and by the
     * watermark request.
     */
    private final Context context = this;
    /**
     * Parallel arrays: names[i] is the label shown in row i, and values[i] is the value sent to
     * the device when that row is chosen.
     */
    private String[] values, names;
    private int selectedIndex;
    private List<String> items = new ArrayList<>();

    private void loadData(){
        names = getResources().getStringArray(R.array.speed_position_watermark_names);
        values = getResources().getStringArray(R.array.speed_position_watermark_values);
        // Requires menu to have been parsed in onCreate. The row whose value equals the menu's
        // current watermark value becomes the highlighted one.
        selectedIndex = DashCamUtils.indexOfString(values, menu.getWatermark_on());
        // The adapter's row count and labels come from this list, which is backed by the names
        // array.
        items = Arrays.asList(names);
    }

    private void initViews(){
        ((ImageView) findViewById(R.id.setting_top_iv)).setImageResource(R.mipmap.icon_speed_watermark);
        ((TextView) findViewById(R.id.setting_top_tv)).setText(R.string.dc_setting_speed_watermark_explain);
        ((TextView) findViewById(R.id.setting_desc)).setText(R.string.dc_setting_speed_watermark_explain2);

        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // The adapter is attached before loadData fills items. The first layout pass runs after
        // onCreate returns, so it already sees the loaded rows.
        adapter = new WatermarkAdapter();
        recyclerView.setAdapter(adapter);
    }

    private void returnResult() {
        Intent intent = new Intent();
        // The whole menu is returned under the same key used for input, so the caller can replace
        // its copy.
        intent.putExtra(EXTRA_MENU, JSON.toJSONString(menu));
        setResult(Activity.RESULT_OK, intent);
        resultReturned = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);
        this.setTitle(getString(R.string.speed_water_mark_settings_dr1500));
        String submenu;
        // Saved state is preferred over the intent so that a watermark changed before recreation
        // is not reset to the value the screen was opened with.
        if (savedInstanceState != null) {
            submenu = savedInstanceState.getString(EXTRA_MENU, "");
        } else {
            submenu = getIntent().getStringExtra(EXTRA_MENU);
        }
        if (!TextUtils.isEmpty(submenu)) {
            menu = JSON.parseObject(submenu, HisiMenu.class);
        }
        // Restores the result on the recreated instance when a change was already made.
        if (savedInstanceState != null && savedInstanceState.getBoolean("resultReturned")) {
            returnResult();
        }
        initViews();
        loadData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current menu, which may hold a newly set watermark value, for onCreate to
        // read back.
        outState.putString(EXTRA_MENU, JSON.toJSONString(menu));
        outState.putBoolean("resultReturned", resultReturned);
    }

    /**
     * The menu argument is expected as the JSON of a HisiMenu, which onCreate parses under the
     * same key.
     */
    public static void start(Activity activity, String deviceId, String menu) {
        Intent intent = new Intent(activity, SettingSpeedPositionWatermarkActivity.class);
        intent.putExtra(EXTRA_MENU, menu);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, requestCode);
    }

    public class WatermarkAdapter extends RecyclerView.Adapter<WatermarkViewHolder> {

        @Override
        public WatermarkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new WatermarkViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting2, parent, false));
        }

        @Override
        public void onBindViewHolder(WatermarkViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }
    }

    public class WatermarkViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
        TextView nameView;
        ImageView selectedIcon;
        int position;

        public WatermarkViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            selectedIcon = (ImageView) itemView.findViewById(R.id.selected_iv);
            itemView.setOnClickListener(this);
        }

        public void bind(int position){
            this.position = position;
            nameView.setText(items.get(position));
            // The selected row gets a visible check icon, a highlight colour and the selected
            // background. Every other row is reset explicitly, because holders are recycled.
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
        public void onClick(View v) {
            // Tapping the row that is already selected reports success without sending anything to
            // the device.
            if (selectedIndex == position) {
                showSnack(getString(R.string.modify_success));
                return;
            }
            // Captured before the asynchronous request, so the callback applies exactly the value
            // that was sent.
            final String value = values[position];
            showCircleProgress();
            new SetWatermarkRequest(context, new ResponseListener<Boolean>() {
                @Override
                public void onResponse(Boolean result) {
                    hideCircleProgress();
                    if (result) {
                        menu.setWatermark_on(value);
                        // Recomputes the index from the sent value. With distinct values this
                        // equals the tapped position; for example, a tap on row 2 sends values[2]
                        // and sets selectedIndex back to 2.
                        getActivity().selectedIndex = DashCamUtils.indexOfString(values, value);
                        // Rebinds every row, so the old row loses its highlight and the new row
                        // gains it.
                        adapter.notifyDataSetChanged();
                        showSnack(getString(R.string.modify_success));
                        // Called on each successful change, so the caller always receives the
                        // latest menu.
                        returnResult();
                    } else {
                        showSnack(getString(R.string.modify_fail));
                    }
                }

                @Override
                public void onError(int code, String msg) {
                    hideCircleProgress();
                    showSnack(getString(R.string.modify_fail));
                }
            }).sendValue(value);
        }

        final SettingSpeedPositionWatermarkActivity getActivity() {
            return SettingSpeedPositionWatermarkActivity.this;
        }
    }

}
