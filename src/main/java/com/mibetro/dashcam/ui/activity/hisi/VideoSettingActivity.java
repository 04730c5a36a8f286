/*
 * Lets the user view and change a dash cam's video settings (codec, resolution, WDR or HDR, frame
 * rate) from a menu object passed in as JSON under the "menu" extra. onCreate picks option tables
 * by platform name and channel, builds the ordered menuItems list and hands it to SettingAdapter,
 * whose SettingViewHolder draws each row and opens a single-choice dialog on click. A chosen value
 * goes to changeSetting, which sends a device request and, only on success, writes the value into
 * hisiMenu, refreshes the affected rows and calls sendResult so the caller gets the updated menu
 * back as the activity result. The menu and a changed flag are kept across recreation through the
 * saved instance state.
 */
package com.mibetro.dashcam.ui.activity.hisi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.request2.SetP1nRequest;
import com.mibetro.dashcam.request2.CheckBackSensor;
import com.mibetro.dashcam.request2.DisableOptionRequest;
import com.mibetro.dashcam.request2.ResolutionRequest;
import com.mibetro.dashcam.request2.SetPairRequest;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.SelectListDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the parsed menu, the option name and value tables chosen for this device, and the row
 * list; these are shared by the adapter, the view holder and changeSetting.
 */
public class VideoSettingActivity extends BaseDeviceActivity {

    private RecyclerView recyclerView;
    private SettingAdapter adapter;
    /**
     * Device menu state parsed from JSON; it stays null when neither the saved state nor the
     * intent gives a non-empty "menu" string, and then every editable row shows an empty value and
     * gets no click listener.
     */
    private HisiMenu hisiMenu;
    /**
     * Set by sendResult and saved in onSaveInstanceState so a recreated activity can set the
     * result again; nothing in this class sets it back to false.
     */
    private boolean menuChanged;

    /**
     * Each names array holds the displayed text, and the matching values array holds the device
     * strings at the same positions; findIndex turns a device value into a position, and that
     * position indexes the names array.
     */
    private String[] videoCodeNames;
    private String[] videoCodeValues;
    private String[] h264ResolutionNames;
    private String[] h264ResolutionValues;
    private String[] h265ResolutionNames;
    private String[] h265ResolutionValues;

    private String[] frameRateNames;
    private String[] frameRateValues;
    private String[] wdrNames;
    private String[] wdrValues;
    /**
     * Rows shown by the adapter, where a row's position is its list index, so the order built in
     * onCreate is the display order and also fixes the indices that changeSetting captures.
     */
    private List<SettingMenu> menuItems = new ArrayList<>();

    /**
     * Only the "MAI4KHisiDashCam" platform labels this row as prerecording resolution; every other
     * platform uses the generic resolution title.
     */
    private int getResolutionTitleRes() {
        if ("MAI4KHisiDashCam".equals(getPlatformName())) {
            return R.string.video_prerecording_resolution;
        }
        return R.string.dc_video_resolution_title;
    }

    /**
     * The first expression picks the dr0016 title for the five names it lists. The second maps
     * only its own five names to the generic title, which is also the first line's fallback. So
     * "Mai2400HisiDashCam" yields the dr0016 title, while "MAIHisiDashCam" or any unlisted
     * platform yields the generic one.
     */
    private int getVideoCodeTitleRes() {
        int res = "Mai16HisDashCam".equals(getPlatformName()) || "Mai2500HisiDashCam".equals(getPlatformName()) || "Mai2500HisiDashCamInland".equals(getPlatformName()) || "Mai2400HisiDashCam".equals(getPlatformName()) || "Mai2401HisiDashCam".equals(getPlatformName()) ? R.string.dc_video_code_dr0016_title : R.string.dc_video_code_title;
        res = "MAIHisiDashCam".equals(getPlatformName()) || "MAIHisiMirrorDashCam".equals(getPlatformName()) || "MAIHisiDashCam2".equals(getPlatformName()) || "MAIStreamMediaDashCam".equals(getPlatformName()) || "MAI4KHisiDashCam".equals(getPlatformName()) ? R.string.dc_video_code_title : res;
        return res;
    }

    /**
     * Returns "WDR" for both Mai2500 variants, Mai2400 and Mai2401, and "HDR" for every other
     * name; the second line pins "Mai16HisDashCam" to "HDR", the value it already gets from the
     * first line.
     */
    private String getWdrTitle() {
        String res = "Mai2500HisiDashCam".equals(getPlatformName()) || "Mai2500HisiDashCamInland".equals(getPlatformName()) || "Mai2400HisiDashCam".equals(getPlatformName()) || "Mai2401HisiDashCam".equals(getPlatformName()) ? "WDR" : "HDR";
        res = "Mai16HisDashCam".equals(getPlatformName()) ? "HDR" : res;
        return res;
    }

    /**
     * Must run after menuItems is filled and the option arrays are loaded, because attaching the
     * adapter leads to bind reading both.
     */
    private void initRecyclerView() {
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new SettingAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Serializes the whole current hisiMenu into the "menu" extra and sets it as an OK result,
     * replacing any earlier result. It is called after each successful change and again on
     * restore.
     */
    private void sendResult() {
        Intent intent = new Intent();
        intent.putExtra("menu", JSON.toJSONString(hisiMenu));
        setResult(RESULT_OK, intent);
        menuChanged = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_setting);
        setTitle(getString(R.string.dc_video_setting));

        // Saved state takes priority over the launch intent, so changes made before recreation are
        // kept; the saved lookup falls back to an empty string, which leaves hisiMenu null below.
        String menuStr = savedInstanceState != null ? savedInstanceState.getString("menu", "") : getIntent().getStringExtra("menu");
        if (!TextUtils.isEmpty(menuStr)) {
            hisiMenu = JSON.parseObject(menuStr, HisiMenu.class);
        }
        // The new instance has no result set yet, so the OK result is set again when a change had
        // been made before recreation.
        if (savedInstanceState != null && savedInstanceState.getBoolean("menuChanged")) {
            sendResult();
        }
        // Codec names and values come from the same tables on every platform; only the resolution
        // tables vary.
        videoCodeNames = getResources().getStringArray(R.array.video_code_dr0016_names);
        videoCodeValues = getResources().getStringArray(R.array.hisi_video_code_values);

        // Picks the H.265 resolution tables by platform. Some branches pair a shared names array
        // with a platform-specific values array; for example, both Mai2500 variants show the
        // dr0016 names but use the dr2500 values.
        if ("MAIHisiMirrorDashCam".equals(getPlatformName()) || "MAIHisiDashCam2".equals(getPlatformName())) {
            h265ResolutionNames = getResources().getStringArray(R.array.video_265_006_resolution_names);
            h265ResolutionValues = getResources().getStringArray(R.array.hisi_video_265_006_resolution_values);
        } else if ("MAI4KHisiDashCam".equals(getPlatformName())) {
            h265ResolutionNames = getResources().getStringArray(R.array.video_265_dr0011_resolution_names);
            h265ResolutionValues = getResources().getStringArray(R.array.video_265_dr0011_resolution_values);
        } else if ("Mai16HisDashCam".equals(getPlatformName())) {
            h265ResolutionNames = getResources().getStringArray(R.array.video_265_dr0016_resolution_names);
            h265ResolutionValues = getResources().getStringArray(R.array.video_265_dr0016_resolution_values);
        } else if ("Mai2500HisiDashCam".equals(getPlatformName()) || "Mai2500HisiDashCamInland".equals(getPlatformName())) {
            h265ResolutionNames = getResources().getStringArray(R.array.video_265_dr0016_resolution_names);
            h265ResolutionValues = getResources().getStringArray(R.array.video_265_dr2500_resolution_values);
        } else if ("Mai2400HisiDashCam".equals(getPlatformName())) {
            // For Mai2400 the channel decides between the inland tables and the regular ones; the
            // Mai2401 branch below does the same with its own two channel values.
            if (getChannel().equals(40001001L) || getChannel().equals(40001002L)) {
                h265ResolutionNames = getResources().getStringArray(R.array.video_265_dr2400_inland_resolution_names);
                h265ResolutionValues = getResources().getStringArray(R.array.video_265_dr2400_inland_resolution_values);
            } else {
                h265ResolutionNames = getResources().getStringArray(R.array.video_265_dr2400_resolution_names);
                h265ResolutionValues = getResources().getStringArray(R.array.video_265_dr2400_resolution_values);
            }
        } else if ("Mai2401HisiDashCam".equals(getPlatformName())) {
            if (getChannel().equals(49001001L) || getChannel().equals(49001002L)) {
                h265ResolutionNames = getResources().getStringArray(R.array.video_265_dr2400_inland_resolution_names);
                h265ResolutionValues = getResources().getStringArray(R.array.video_265_dr2400_inland_resolution_values);
            } else {
                h265ResolutionNames = getResources().getStringArray(R.array.video_265_dr2400_resolution_names);
                h265ResolutionValues = getResources().getStringArray(R.array.video_265_dr2400_resolution_values);
            }
        } else {
            h265ResolutionNames = getResources().getStringArray(R.array.video_265_resolution_names);
            h265ResolutionValues = getResources().getStringArray(R.array.hisi_video_265_resolution_values);
        }

        // The H.264 tables follow the same platform and channel split as the H.265 tables above,
        // so each branch there has a matching branch here.
        if ("MAI4KHisiDashCam".equals(getPlatformName())) {
            h264ResolutionNames = getResources().getStringArray(R.array.video_264_dr0011_resolution_names);
            h264ResolutionValues = getResources().getStringArray(R.array.hisi_video_264_dr0011_resolution_values);
        } else if ("Mai16HisDashCam".equals(getPlatformName())) {
            h264ResolutionNames = getResources().getStringArray(R.array.video_264_dr0016_resolution_names);
            h264ResolutionValues = getResources().getStringArray(R.array.hisi_video_264_dr0016_resolution_values);
        } else if ("Mai2500HisiDashCam".equals(getPlatformName()) || "Mai2500HisiDashCamInland".equals(getPlatformName())) {
            h264ResolutionNames = getResources().getStringArray(R.array.video_264_dr0016_resolution_names);
            h264ResolutionValues = getResources().getStringArray(R.array.hisi_video_264_dr2500_resolution_values);
        } else if ("Mai2400HisiDashCam".equals(getPlatformName())) {
            if (getChannel().equals(40001001L) || getChannel().equals(40001002L)) {
                h264ResolutionNames = getResources().getStringArray(R.array.video_264_dr2400_inland_resolution_names);
                h264ResolutionValues = getResources().getStringArray(R.array.hisi_video_264_dr2400_inland_resolution_values);
            } else {
                h264ResolutionNames = getResources().getStringArray(R.array.video_264_dr2400_resolution_names);
                h264ResolutionValues = getResources().getStringArray(R.array.hisi_video_264_dr2400_resolution_values);
            }
        } else if ("Mai2401HisiDashCam".equals(getPlatformName())) {
            if (getChannel().equals(49001001L) || getChannel().equals(49001002L)) {
                h264ResolutionNames = getResources().getStringArray(R.array.video_264_dr2400_inland_resolution_names);
                h264ResolutionValues = getResources().getStringArray(R.array.hisi_video_264_dr2400_inland_resolution_values);
            } else {
                h264ResolutionNames = getResources().getStringArray(R.array.video_264_dr2400_resolution_names);
                h264ResolutionValues = getResources().getStringArray(R.array.hisi_video_264_dr2400_resolution_values);
            }
        } else {
            h264ResolutionNames = getResources().getStringArray(R.array.video_264_resolution_names);
            h264ResolutionValues = getResources().getStringArray(R.array.hisi_video_264_resolution_values);
        }
        wdrNames = getResources().getStringArray(R.array.wdr_names);
        wdrValues = getResources().getStringArray(R.array.hisi_wdr_values);

        frameRateNames = getResources().getStringArray(R.array.p1n_hz_new_common_names);
        frameRateValues = getResources().getStringArray(R.array.video_frame_rate);

        // Codec and resolution rows always come first, so VIDEO_RESOLUTION is always in the list
        // and its indexOf lookups in changeSetting never return -1.
        menuItems.add(SettingMenu.VIDEO_CODE);
        menuItems.add(SettingMenu.VIDEO_RESOLUTION);
        // The WDR row is added for the same five platform names that get the dr0016 codec title.
        if ("Mai16HisDashCam".equals(getPlatformName()) || "Mai2500HisiDashCam".equals(getPlatformName()) || "Mai2500HisiDashCamInland".equals(getPlatformName()) || "Mai2400HisiDashCam".equals(getPlatformName()) || "Mai2401HisiDashCam".equals(getPlatformName())) {
            menuItems.add(SettingMenu.WDR);
        }
        // The back sensor check reports through a callback, and only a true response adds the
        // read-only row; an error or a false response leaves the list unchanged.
        if ("MAI4KHisiDashCam".equals(getPlatformName())) {
            new CheckBackSensor(this, new ResponseListener<Boolean>() {
                @Override
                public void onResponse(Boolean aBoolean) {
                    if (aBoolean) {
                        // Inserting at size() appends the row at whatever the end of the list is
                        // when the response arrives, then the whole list is redrawn because the
                        // row count changed.
                        menuItems.add(menuItems.size(), SettingMenu.BACKSENSORREC);
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {

                }
            }).fetch();
        }
        // The frame-rate row needs a loaded menu with a non-null P1N0enable, plus either one of
        // the listed channels or the "Mai2500HisiDashCam" platform. For example, channel 40001003
        // qualifies, while "Mai2500HisiDashCamInland" qualifies only through its channel.
        if (hisiMenu != null && (hisiMenu.getP1N0enable() != null && (getChannel().equals(35001003L) || getChannel().equals(35001004L) || getChannel().equals(37001003L) || getChannel().equals(37001004L) || getChannel().equals(40001003L) || getChannel().equals(40001004L) || getChannel().equals(38001003L) || (getChannel().equals(38002001L)) || "Mai2500HisiDashCam".equals(getPlatformName())))) {
            menuItems.add(SettingMenu.P1N);
        }
        initRecyclerView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the menu as JSON and the changed flag so that onCreate can rebuild the state and
        // set the result again.
        outState.putString("menu", JSON.toJSONString(hisiMenu));
        outState.putBoolean("menuChanged", menuChanged);
    }

    /**
     * Linear search for v in arr that returns 0 when no entry matches or v is null, so an unknown
     * device value shows and preselects the first option; with values {"a","b"} and v "c", the
     * first name is shown.
     */
    public int findIndex(String[] arr, String v) {
        for (int i = 0; i < arr.length; i++) {
            if (arr[i].equals(v)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Sends one setting to the device. Only after a successful response does it write the value
     * into hisiMenu, refresh the row and record the result; a failure or an error just hides the
     * progress and shows a failure message, leaving hisiMenu unchanged.
     */
    private void changeSetting(final String value, final SettingMenu settingMenu) {
        showCircleProgress();
        // Captured before the request is sent; rows are only ever appended, so this position still
        // points at the same row when the callback runs.
        final int index = menuItems.indexOf(settingMenu);
        switch (settingMenu) {
            case VIDEO_CODE:
                // A codec change is sent together with the first resolution value of the new
                // codec's table, and then the actual resolution is read back from the device.
                new SetPairRequest(this, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean success) {
                        // The progress is hidden here, before the resolution read-back finishes.
                        hideCircleProgress();
                        if (success) {
                            hisiMenu.setVideoencode(value);
                            // Reads the resolution back so the resolution row shows what the
                            // device reports for the new codec. A null answer or an error keeps
                            // the old resolution string, which findIndex may then map to the first
                            // entry of the new codec's table.
                            new ResolutionRequest(VideoSettingActivity.this, new ResponseListener<String>() {
                                @Override
                                public void onResponse(String s) {
                                    if (s != null) {
                                        hisiMenu.setResolution(s);
                                        adapter.notifyItemChanged(index);
                                        adapter.notifyItemChanged(menuItems.indexOf(SettingMenu.VIDEO_RESOLUTION));
                                        showSnack(getString(R.string.modify_success));
                                        sendResult();
                                    } else {
                                        adapter.notifyItemChanged(index);
                                        adapter.notifyItemChanged(menuItems.indexOf(SettingMenu.VIDEO_RESOLUTION));
                                        showSnack(getString(R.string.modify_fail));
                                    }
                                }

                                @Override
                                public void onError(int errCode, String errMsg) {
                                    adapter.notifyItemChanged(index);
                                    adapter.notifyItemChanged(menuItems.indexOf(SettingMenu.VIDEO_RESOLUTION));
                                    showSnack(getString(R.string.modify_fail));
                                }
                            }).fetchResolution();
                            // The result is recorded right away with the new codec, and recorded
                            // again with the resolution if the read-back succeeds.
                            sendResult();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        hideCircleProgress();
                        showSnack(getString(R.string.modify_fail));
                    }
                }).sendPair(value, "hevc".equals(value) ? h265ResolutionValues[0] : h264ResolutionValues[0]);
                break;
            case VIDEO_RESOLUTION:
                new SetPairRequest(this, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean success) {
                        hideCircleProgress();
                        if (success) {
                            hisiMenu.setResolution(value);
                            adapter.notifyItemChanged(index);
                            showSnack(getString(R.string.modify_success));
                            sendResult();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        hideCircleProgress();
                        showSnack(getString(R.string.modify_fail));
                    }
                }).sendPair(hisiMenu.getVideoencode(), value);
                break;
            case P1N:
                new SetP1nRequest(this, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean success) {
                        hideCircleProgress();
                        if (success) {
                            hisiMenu.setP1N0enable(value);
                            adapter.notifyItemChanged(index);
                            // A frame-rate change also redraws the resolution row.
                            adapter.notifyItemChanged(menuItems.indexOf(SettingMenu.VIDEO_RESOLUTION));
                            showSnack(getString(R.string.modify_success));
                            sendResult();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        hideCircleProgress();
                        showSnack(getString(R.string.modify_fail));
                    }
                }).sendValue(value);
                break;
            case WDR:
                // WDR or HDR is sent through DisableOptionRequest with the raw value taken from
                // wdrValues.
                new DisableOptionRequest(this, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean success) {
                        hideCircleProgress();
                        if (success) {
                            hisiMenu.setWdr_enable(value);
                            adapter.notifyItemChanged(index);
                            showSnack(getString(R.string.modify_success));
                            sendResult();
                        } else {
                            showSnack(getString(R.string.modify_fail));
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        hideCircleProgress();
                        showSnack(getString(R.string.modify_fail));
                    }
                }).send(value);
                break;
            default:
                break;
        }
    }

    /**
     * Binds one row from menuItems and handles its click; it reads the activity's arrays and
     * hisiMenu directly, so it shows whatever state changeSetting has committed.
     */
    public class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        TextView valueView;
        View arrowView;
        View divideView;

        public SettingViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            divideView = itemView.findViewById(R.id.divide);
        }

        /**
         * Each editable row gets a click listener only when its value is present in hisiMenu, and
         * has the listener cleared otherwise, so a reused holder does not keep a listener from an
         * earlier editable binding.
         */
        public void bind(int position) {
            SettingMenu settingMenu = menuItems.get(position);
            switch (settingMenu) {
                case VIDEO_CODE:
                    nameView.setText(getVideoCodeTitleRes());
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getVideoencode())) {
                        valueView.setText(videoCodeNames[findIndex(videoCodeValues, hisiMenu.getVideoencode())]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case VIDEO_RESOLUTION:
                    nameView.setText(getResolutionTitleRes());
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getResolution()) && !TextUtils.isEmpty(hisiMenu.getVideoencode())) {
                        // The codec decides which resolution table the stored value is looked up
                        // in; any codec other than "hevc" uses the H.264 table.
                        if ("hevc".equals(hisiMenu.getVideoencode())) {
                            valueView.setText(h265ResolutionNames[findIndex(h265ResolutionValues, hisiMenu.getResolution())]);
                        } else {
                            valueView.setText(h264ResolutionNames[findIndex(h264ResolutionValues, hisiMenu.getResolution())]);
                        }
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case P1N:
                    nameView.setText(R.string.video_frame_rate_dr0016);
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getP1N0enable())) {
                        valueView.setText(frameRateNames[findIndex(frameRateValues, hisiMenu.getP1N0enable())]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case WDR:
                    nameView.setText(getWdrTitle());
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getWdr_enable())) {
                        valueView.setText(wdrNames[findIndex(wdrValues, hisiMenu.getWdr_enable())]);
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                // Shows a fixed label and value; onClick has no case for this row, so a click on
                // it does nothing.
                case BACKSENSORREC:
                    nameView.setText(R.string.post_record_resolution);
                    valueView.setText("1920*1080");
                    break;
            }
            // Only the row at the end of the list has no divider below it.
            if (position >= menuItems.size() - 1) {
                divideView.setVisibility(View.GONE);
            } else {
                divideView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // Looks up the row by its current adapter position, so the clicked row matches
            // menuItems even after rows were appended.
            final SettingMenu settingMenu = menuItems.get(getAdapterPosition());
            switch (settingMenu) {
                case VIDEO_CODE:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getVideoencode())) {
                        // Preselects the current value; a value not found in the table preselects
                        // the first entry.
                        final int i = findIndex(videoCodeValues, hisiMenu.getVideoencode());
                        SelectListDialog dialog = new SelectListDialog(VideoSettingActivity.this);
                        dialog.setDialogTitle(getString(getVideoCodeTitleRes()));
                        dialog.setSingleChoiceItems(Arrays.asList(videoCodeNames), i);
                        dialog.setListener(new SelectListDialog.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int position) {
                                // Choosing the value that is already set sends nothing and just
                                // reports success.
                                if (!videoCodeValues[position].equals(hisiMenu.getVideoencode())) {
                                    changeSetting(videoCodeValues[position], settingMenu);
                                } else {
                                    showSnack(getString(R.string.modify_success));
                                }
                            }
                        });
                        dialog.show();
                    }
                    break;
                case VIDEO_RESOLUTION:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getResolution()) && !TextUtils.isEmpty(hisiMenu.getVideoencode())) {
                        // Names and values are taken from the same codec's tables, so a dialog
                        // position maps to the matching resolution value.
                        int i;
                        String[] resNames;
                        SelectListDialog dialog = new SelectListDialog(VideoSettingActivity.this);
                        final String[] resValues;
                        if ("hevc".equals(hisiMenu.getVideoencode())) {
                            i = findIndex(h265ResolutionValues, hisiMenu.getResolution());
                            resNames = h265ResolutionNames;
                            resValues = h265ResolutionValues;
                        } else {
                            i = findIndex(h264ResolutionValues, hisiMenu.getResolution());
                            resNames = h264ResolutionNames;
                            resValues = h264ResolutionValues;
                        }
                        dialog.setSingleChoiceItems(Arrays.asList(resNames), i);
                        dialog.setDialogTitle(getString(getResolutionTitleRes()));
                        dialog.setListener(new SelectListDialog.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int position) {
                                // resValues was fixed when the dialog opened, so the chosen
                                // position is resolved against the codec in effect at that moment.
                                if (!resValues[position].equals(hisiMenu.getResolution())) {
                                    changeSetting(resValues[position], settingMenu);
                                } else {
                                    showSnack(getString(R.string.modify_success));
                                }
                            }
                        });
                        dialog.show();
                    }
                    break;
                case P1N:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getP1N0enable())) {
                        // The frame-rate dialog shows the p1n names and sends the entry at the
                        // same position in the frame-rate values.
                        final int i = findIndex(frameRateValues, hisiMenu.getP1N0enable());
                        SelectListDialog dialog = new SelectListDialog(VideoSettingActivity.this);
                        dialog.setDialogTitle(getString(R.string.video_frame_rate_dr0016));
                        dialog.setSingleChoiceItems(Arrays.asList(frameRateNames), i);
                        dialog.setListener(new SelectListDialog.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int position) {
                                if (!frameRateValues[position].equals(hisiMenu.getP1N0enable())) {
                                    changeSetting(frameRateValues[position], settingMenu);
                                } else {
                                    showSnack(getString(R.string.modify_success));
                                }
                            }
                        });
                        dialog.show();
                    }
                    break;
                case WDR:
                    if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getWdr_enable())) {
                        // Same flow as the other rows: preselect the current value, and send only
                        // when a different entry is chosen.
                        final int i = findIndex(wdrValues, hisiMenu.getWdr_enable());
                        SelectListDialog dialog = new SelectListDialog(VideoSettingActivity.this);
                        dialog.setDialogTitle(getWdrTitle());
                        dialog.setSingleChoiceItems(Arrays.asList(wdrNames), i);
                        dialog.setListener(new SelectListDialog.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int position) {
                                if (!wdrValues[position].equals(hisiMenu.getWdr_enable())) {
                                    changeSetting(wdrValues[position], settingMenu);
                                } else {
                                    showSnack(getString(R.string.modify_success));
                                }
                            }
                        });
                        dialog.show();
                    }
                    break;
            }
        }
    }

    /**
     * Row count and order come from menuItems, and each bind is handed to SettingViewHolder.bind.
     */
    public class SettingAdapter extends RecyclerView.Adapter<SettingViewHolder> {

        @Override
        public void onBindViewHolder(SettingViewHolder viewHolder, int i) {
            viewHolder.bind(i);
        }

        @Override
        public SettingViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
            return new SettingViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dc_item_setting, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            // Returns 0 if menuItems is null, although the field is set when it is declared and
            // never cleared in this class.
            return menuItems != null ? menuItems.size() : 0;
        }
    }
}
