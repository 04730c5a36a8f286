/*
 * Lets the user pick the dash cam's video encoding from a list and sends the choice to the device.
 * onCreate restores a HisiMenu from saved state, or else from the launching intent's JSON extra,
 * then builds the views and the option list. Each row shows a name and an explanation, and it is
 * highlighted when its index equals currentIndex. Tapping an unselected row sends the matching
 * entry of values through SetVideoCodecRequest. On success the menu's encoding and resolution are
 * updated, the list is redrawn, and the whole menu goes back to the caller as JSON via setResult.
 * The menu and resultReturned are saved across recreation so that result is kept.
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
import com.mibetro.dashcam.request2.SetVideoCodecRequest;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置-视频编码
 */
public class SettingVideoCodeActivity extends BaseDeviceActivity {
    /**
     * Key for the menu JSON in the launch intent, in the saved-instance bundle and in the result
     * intent.
     */
    public static final String EXTRA_MENU = "menu";
    /**
     * Request code that start passes to startActivityForResult; the voice-control and Wi-Fi
     * screens use the same value 1.
     */
    private static final int REQUEST_CODE = 1;
    private Context context = this;

    private RecyclerView recyclerView;
    private SettingVideoCodeAdapter adapter;

    /**
     * Device settings parsed from JSON. The selected encoding is read from it, it is changed in
     * place after a confirmed change, and it is serialized back to the caller.
     */
    private HisiMenu menu;
    /**
     * Set once returnResult has run, so onSaveInstanceState can record that the result must be set
     * again after recreation.
     */
    private boolean resultReturned;
    private int currentIndex; // 当前选中的视频编码
    private List<SettingVideoCodeOption> options = new ArrayList<>();
    /**
     * names and values are parallel arrays: row i shows names[i], and selecting it sends
     * values[i].
     */
    private String[] names;
    private String[] values;

    /**
     * Needs menu to be parsed already, because the current encoding is read from it to find the
     * highlighted row.
     */
    private void initData() {
        names = getResources().getStringArray(R.array.video_code_dr0016_names);
        values = getResources().getStringArray(R.array.hisi_video_code_values);
        currentIndex = DashCamUtils.indexOfString(values, menu.getVideoencode());

        // Explanations are matched by position, H.264 first and H.265 second, as the names and
        // values arrays list them; the names array must hold no more than two entries, or
        // explains[i] throws.
        String[] explains = {
                getString(R.string.dc_setting_video_code_h264_explain),
                getString(R.string.dc_setting_video_code_h265_explain),
        };

        // One option is made per display name, in array order, so an option's index is also its
        // index into values.
        for (int i = 0; i < names.length; i++) {
            SettingVideoCodeOption option = new SettingVideoCodeOption(names[i], explains[i]);
            options.add(option);
        }
    }

    private void initView() {
        ImageView iv = (ImageView) findViewById(R.id.setting_top_iv); // 设置头部图标
        iv.setImageResource(R.mipmap.ic_setting_video_code);

        TextView tv = (TextView) findViewById(R.id.setting_top_tv); // 设置头部
        tv.setText(R.string.dc_setting_video_code_explain);

        TextView desc = (TextView) findViewById(R.id.setting_desc);
        desc.setText(R.string.dc_setting_video_code_explain2);

        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter is attached before initData fills options; the rows are read from options
        // only when the list binds them.
        adapter = new SettingVideoCodeAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Serializes the current menu, including any change just made, as the RESULT_OK payload; a
     * later call replaces the earlier result.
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

        setTitle(R.string.dc_video_code_title);

        String menuContent;

        // A saved bundle takes precedence over the intent, so a menu changed before recreation is
        // not replaced by the launch copy.
        if (savedInstanceState != null) {
            menuContent = savedInstanceState.getString(EXTRA_MENU, "");
        } else {
            menuContent = getIntent().getStringExtra(EXTRA_MENU);
        }

        // An empty or missing string leaves menu null.
        if (!TextUtils.isEmpty(menuContent)) {
            menu = JSON.parseObject(menuContent, HisiMenu.class);
        }
        // The previous instance's result does not carry over to the recreated one, so it is set
        // again from the restored menu.
        if (savedInstanceState != null && savedInstanceState.getBoolean("resultReturned")) {
            returnResult();
        }

        initView();
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the possibly modified menu rather than the launch copy, so recreation keeps any
        // confirmed change.
        outState.putString(EXTRA_MENU, JSON.toJSONString(menu));
        outState.putBoolean("resultReturned", resultReturned);
    }

    /**
     * Display pair for one row: the encoding's name and its explanation text.
     */
    class SettingVideoCodeOption {
        private String explain;
        private String name;

        public SettingVideoCodeOption(String n, String e) {
            this.explain = e;
            this.name = n;
        }

        public String getExplain() {
            return explain;
        }

        public String getName() {
            return name;
        }

        public void setExplain(String explain) {
            this.explain = explain;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Launches this screen for a result with the menu JSON and the device ID as extras. After a
     * confirmed change the caller receives the updated menu JSON under EXTRA_MENU with RESULT_OK.
     */
    public static void start(Activity activity, String deviceId, String menuContent) {
        Intent intent = new Intent(activity, SettingVideoCodeActivity.class);
        intent.putExtra(EXTRA_MENU, menuContent);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public class SettingVideoCodeAdapter extends RecyclerView.Adapter<SettingVideoCodeAdapter.SettingVideoCodeViewHolder> {

        public class SettingVideoCodeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView nameView;
            TextView explainView;
            ImageView selectedIcon;
            /**
             * Row index recorded by bind; onClick uses it to pick the value to send.
             */
            int position;

            public SettingVideoCodeViewHolder(View view) {
                super(view);

                nameView = (TextView) view.findViewById(R.id.name);
                explainView = (TextView) view.findViewById(R.id.setting_explain);
                selectedIcon = (ImageView) view.findViewById(R.id.selected_iv);

                view.setOnClickListener(this);
            }

            /**
             * Every visual state is set in both branches because holders are recycled and may
             * still look like a previously bound row.
             */
            public void bind(int index) {
                final SettingVideoCodeOption option = options.get(index);
                position = index;

                explainView.setVisibility(View.VISIBLE);
                nameView.setText(option.getName());
                explainView.setText(option.getExplain());
                if (currentIndex == index) {
                    selectedIcon.setVisibility(View.VISIBLE);
                    nameView.setTextColor(getResources().getColor(R.color.dc_color_12c6ce));
                    explainView.setTextColor(getResources().getColor(R.color.dc_color_12c6ce));
                    itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_setting_item_selected));
                } else {
                    selectedIcon.setVisibility(View.INVISIBLE);
                    nameView.setTextColor(getResources().getColor(R.color.dc_text_color_666));
                    explainView.setTextColor(getResources().getColor(R.color.dc_text_color_666));
                    itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_setting_item_unselected));
                }
            }

            @Override
            public void onClick(View view) {
                // Tapping the row that is already selected reports success without contacting the
                // device.
                if (currentIndex == position) {
                    showSnack(getString(R.string.modify_success));
                    return;
                }

                final String value = values[position];
                showCircleProgress();
                new SetVideoCodecRequest(SettingVideoCodeActivity.this, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        hideCircleProgress();
                        if (result) {
                            showSnack(getString(R.string.modify_success));

                            // The local menu changes only after the device confirms; a false
                            // result or an error leaves it untouched.
                            menu.setVideoencode(value);
                            HisiMenu.VideoFormat.Front front = menu.getVideo_format().getFront();
                            // Resolution resets to the first one the front camera lists for the
                            // new encoding. For example, choosing "hevc" takes front.getHevc()[0],
                            // and any other value takes front.getH264()[0].
                            if ("hevc".equals(value)) {
                                menu.setResolution(front.getHevc()[0]); // 重置为该编码的第一个分辨率
                            } else {
                                menu.setResolution(front.getH264()[0]); // 重置为该编码的第一个分辨率
                            }
                            // Recomputes the selection from values and redraws every row, so both
                            // the old and the new highlight update.
                            currentIndex = DashCamUtils.indexOfString(values, value);
                            adapter.notifyDataSetChanged();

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
        public void onBindViewHolder(SettingVideoCodeViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public SettingVideoCodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SettingVideoCodeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting2, parent, false));
        }

        @Override
        public int getItemCount() {
            return options == null ? 0 : options.size();
        }
    }
}
