/*
 * Lets the user choose a voice-control setting for the dash cam from a list and sends it to the
 * device. onCreate restores a HisiMenu from saved state or from the launch intent's JSON extra,
 * builds the views, then fills the rows from a string array of display names. The row whose index
 * equals currentIndex is highlighted, and tapping another row sends the parallel entry of values
 * through SetVoiceControlRequest. On success the menu field is updated, the list is redrawn and
 * the full menu JSON is returned to the caller with RESULT_OK. The menu and the resultReturned
 * flag are saved, so a recreated instance keeps both.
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
import com.mibetro.dashcam.request2.SetVoiceControlRequest;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 设置-声控
 */
public class SettingVoiceControlActivity extends BaseDeviceActivity {
    /**
     * Key for the menu JSON in the launch intent, the saved bundle and the result intent.
     */
    public static final String EXTRA_MENU = "menu";
    /**
     * Request code used by start; it is the same value 1 as in the video-encoding and Wi-Fi
     * screens.
     */
    private static final int REQUEST_CODE = 1;
    private Context context = this;

    private RecyclerView recyclerView;
    private SettingVoiceControlAdapter adapter;

    /**
     * Parsed device settings. Its voice-control field decides the selected row and is overwritten
     * once the device accepts a new value.
     */
    private HisiMenu menu;
    private boolean resultReturned;
    private int currentIndex; // 当前选中的声控选项

    /**
     * initData replaces this with a fixed-size list view over names, so rows cannot be added to or
     * removed from it afterwards.
     */
    private List<String> items = new ArrayList<>();

    /**
     * Parallel arrays: row i displays names[i] and sends values[i].
     */
    private String[] names;
    private String[] values;

    /**
     * Requires menu to be parsed first, because its current value is looked up in values to find
     * the highlighted row.
     */
    private void initData() {
        names = getResources().getStringArray(R.array.voice_control_names);
        values = getResources().getStringArray(R.array.hisi_voice_control_values);
        currentIndex = DashCamUtils.indexOfString(values, menu.getVoicecontrolenable());
        items = Arrays.asList(names);
    }

    private void initView() {
        ImageView iv = (ImageView) findViewById(R.id.setting_top_iv); // 设置头部图标
        iv.setImageResource(R.mipmap.ic_voice_control);

        TextView tv = (TextView) findViewById(R.id.setting_top_tv); // 设置头部
        tv.setText(R.string.dc_setting_voice_control_explain1);

        TextView desc = (TextView) findViewById(R.id.setting_desc);
        desc.setText(R.string.dc_setting_voice_control_explain2);

        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Created before initData assigns items; getItemCount reads the field at bind time, so the
        // list assigned later is what is shown.
        adapter = new SettingVoiceControlAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Stores the current menu as the RESULT_OK payload; a later call overwrites the earlier
     * result.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_MENU, JSON.toJSONString(menu));
        setResult(Activity.RESULT_OK, intent);
        resultReturned = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);

        setTitle(R.string.dc_speech_senser_title);

        String menuContent;
        // Saved state takes precedence over the intent, so a change made before recreation is
        // kept.
        if (savedInstanceState != null) {
            menuContent = savedInstanceState.getString(EXTRA_MENU, "");
        } else {
            menuContent = getIntent().getStringExtra(EXTRA_MENU);
        }
        if (!TextUtils.isEmpty(menuContent)) {
            menu = JSON.parseObject(menuContent, HisiMenu.class);
        }
        // The recreated instance starts without the earlier result, so the result is set again
        // from the restored menu.
        if (savedInstanceState != null && savedInstanceState.getBoolean("resultReturned")) {
            returnResult();
        }

        initView();
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the possibly modified menu, and whether a result was already set.
        outState.putString(EXTRA_MENU, JSON.toJSONString(menu));
        outState.putBoolean("resultReturned", resultReturned);
    }

    /**
     * Starts this screen for a result, passing the menu JSON and the device ID as extras.
     */
    public static void start(Activity activity, String deviceId, String menuContent) {
        Intent intent = new Intent(activity, SettingVoiceControlActivity.class);
        intent.putExtra(EXTRA_MENU, menuContent);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public class SettingVoiceControlAdapter extends RecyclerView.Adapter<SettingVoiceControlAdapter.SettingVoiceControlViewHolder> {

        public class SettingVoiceControlViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView nameView;
            ImageView selectedIcon;
            /**
             * Index recorded by bind; onClick uses it to choose the value to send.
             */
            int position;

            public SettingVoiceControlViewHolder(View view) {
                super(view);
                nameView = (TextView) view.findViewById(R.id.name);
                selectedIcon = (ImageView) view.findViewById(R.id.selected_iv);
                view.setOnClickListener(this);
            }

            /**
             * Both branches set the icon, colour and background because recycled holders keep the
             * previous row's look.
             */
            public void bind(int index) {
                position = index;
                String name = items.get(index);

                nameView.setText(name);
                if (currentIndex == index) {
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
                // Re-tapping the current selection reports success without sending a request.
                if (currentIndex == position) {
                    showSnack(getString(R.string.modify_success));
                    return;
                }

                final String value = values[position];
                showCircleProgress();
                new SetVoiceControlRequest(SettingVoiceControlActivity.this, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        hideCircleProgress();
                        if (result) {
                            // The menu and the highlight change only after the device reports
                            // success; a false result or an error leaves them as they were.
                            menu.setVoicecontrolenable(value);
                            currentIndex = DashCamUtils.indexOfString(values, value);
                            adapter.notifyDataSetChanged();

                            showSnack(getString(R.string.modify_success));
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
        }


        @Override
        public void onBindViewHolder(SettingVoiceControlViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public SettingVoiceControlViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SettingVoiceControlViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting2, parent, false));
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }
}
