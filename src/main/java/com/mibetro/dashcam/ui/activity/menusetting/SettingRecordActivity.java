/*
 * Lets the user choose the microphone setting from a list and returns the updated menu to the
 * caller. The menu JSON comes from saved state or the launch intent, and the current mute value is
 * mapped to an index in a values array that runs parallel to the displayed names. Tapping a
 * different row sends that value to the device. Only on success are hisiMenu, the selected index
 * and the list updated and the activity result set. Saved state keeps both the menu and whether a
 * result was set, so both survive recreation.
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
import com.mibetro.dashcam.request2.SetPowerOnWifiRequest;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingRecordActivity extends BaseDeviceActivity {
    /**
     * Key for the menu JSON in the launch intent, saved state and result intent.
     */
    public static final String EXTRA_MENU = "menu";
    private static final int REQUEST_CODE = 1;
    private Context context = this;
    private HisiMenu hisiMenu;
    /**
     * True once a result has been set; saved so a recreated instance sets it again.
     */
    private boolean resultReturned;
    private RecyclerView recyclerView;
    private MicAdapter adapter;
    /**
     * Labels shown in the list, replaced in initOptions by a list backed by the names array.
     */
    private List<String> micList = new ArrayList<>();
    /**
     * Index of the current mute value; it decides which row is drawn as selected.
     */
    private int micIndex;
    private String[] micNames;
    private String[] micValues;

    private void initOptions() {
        micNames = getResources().getStringArray(R.array.mic_names_fromdr1500);
        micValues = getResources().getStringArray(R.array.hisi_mic_values);

        // Looks up the device's current value in micValues; the same index selects the label in
        // micNames.
        micIndex = DashCamUtils.indexOfString(micValues, hisiMenu.getAudioin_mute());

        micList = Arrays.asList(micNames);
    }

    private void initViews() {
        ((ImageView) findViewById(R.id.setting_top_iv)).setImageResource(R.mipmap.ic_record);
        ((TextView) findViewById(R.id.setting_top_tv)).setText(R.string.dc_setting_record_explain1);
        ((TextView) findViewById(R.id.setting_desc)).setText(R.string.dc_setting_record_explain2);
        recyclerView = findViewById(R.id.recycleView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        //设置增加或删除条目的动画
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new MicAdapter();
        recyclerView.setAdapter(adapter);

    }

    /**
     * Puts the whole current menu as JSON into the result; it is called after each successful
     * change.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_MENU, JSON.toJSONString(hisiMenu));
        setResult(Activity.RESULT_OK, intent);
        resultReturned = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_MENU, JSON.toJSONString(hisiMenu));
        outState.putBoolean("resultReturned", resultReturned);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);
        setTitle(R.string.dc_audio_title_fromdr1500);
        String strJson;
        if (null != savedInstanceState) {
            // Saved state is preferred, so changes confirmed before recreation are kept.
            strJson = savedInstanceState.getString(EXTRA_MENU, "");
        } else {
            strJson = this.getIntent().getStringExtra(EXTRA_MENU);
        }
        if (!TextUtils.isEmpty(strJson)) {
            hisiMenu = JSON.parseObject(strJson, HisiMenu.class);
        }
        // A recreated instance has no result yet, so it sets it again when the old one had.
        if (savedInstanceState != null && savedInstanceState.getBoolean("resultReturned")) {
            returnResult();
        }

        initViews();
        initOptions();
    }


    /**
     * Launches this screen for a result with the menu JSON and device id as extras.
     */
    public static void start(Activity activi, String deviceId, String strJsonMenu) {
        Intent intent = new Intent(activi, SettingRecordActivity.class);
        intent.putExtra(SettingRecordActivity.EXTRA_MENU, strJsonMenu);
        intent.putExtra("deviceId", deviceId);
        activi.startActivityForResult(intent, REQUEST_CODE);
    }

    public class MicAdapter extends RecyclerView.Adapter<MicAdapter.MicViewHolder> {

        @Override
        public MicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //实例化viewholder
            MicViewHolder viewHolder = new MicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting2, parent, false));
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(MicViewHolder holder, final int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            // One row for each microphone option label.
            return micList == null ? 0 : micList.size();
        }

        /**
         * Keeps the position from the last bind so onClick knows which option was tapped; the
         * click listener is attached once, to the whole item view.
         */
        public class MicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView nameView;
            ImageView selectedView;
            int position;

            public MicViewHolder(View view) {
                super(view);
                nameView = view.findViewById(R.id.name);
                selectedView = view.findViewById(R.id.selected_iv);
                view.setOnClickListener(this);
            }

            /**
             * Highlights the row whose position equals micIndex with an icon, a text colour and a
             * background, and resets the others, since recycled views keep the old styling.
             */
            public void bind(int position) {
                this.position = position;
                nameView.setText(micList.get(position));
                if (micIndex == position) {
                    selectedView.setVisibility(View.VISIBLE);
                    nameView.setTextColor(getResources().getColor(R.color.dc_color_12c6ce));
                    itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_setting_item_selected));
                } else {
                    selectedView.setVisibility(View.INVISIBLE);
                    nameView.setTextColor(getResources().getColor(R.color.dc_text_color_666));
                    itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_setting_item_unselected));
                }
            }

            @Override
            public void onClick(View v) {
                // Re-choosing the current option shows success without contacting the device.
                if (micIndex == position) {
                    showSnack(getString(R.string.modify_success));
                    return;
                }

                // Values and labels share indices, so the tapped row's position selects the value
                // to send.
                final String value = micValues[position];
                showCircleProgress();
                SetPowerOnWifiRequest setFOOptionRequest = new SetPowerOnWifiRequest(SettingRecordActivity.this, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        hideCircleProgress();
                        if (response) {
                            hisiMenu.setAudioin_mute((value));
                            // Recomputed from the sent value, which gives the tapped position when
                            // the values are distinct.
                            micIndex = DashCamUtils.indexOfString(micValues, value);
                            // Refreshes every row, because both the old and new selections change
                            // appearance.
                            adapter.notifyDataSetChanged();

                            showSnack(getString(R.string.modify_success));
                            returnResult();

                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        hideCircleProgress();
                        showSnack(getString(R.string.modify_fail));
                    }
                });

                setFOOptionRequest.send(value);
            }
        }
    }

}
