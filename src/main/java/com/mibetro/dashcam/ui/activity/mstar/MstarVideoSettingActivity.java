/*
 * Shows a three-row settings list for a connected dash camera: video codec, video resolution and,
 * only when the loaded settings carry a P1N value, a P1N or frame-rate row. The settings arrive as
 * JSON in the launching intent or the saved state and are parsed into menuSettings, which every
 * row reads and every successful change writes. Tapping a row opens a single-choice dialog. A
 * changed pick goes through applySettingChange, which sends the matching device request and, on
 * success, updates menuSettings, refreshes rows and posts the whole settings object back as the
 * activity result. Name and value string arrays are paired by index, so the index found in a value
 * array picks the label shown.
 */
package com.mibetro.dashcam.ui.activity.mstar;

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
import com.mibetro.dashcam.request.SetP1nRequest;
import com.mibetro.dashcam.request.VideoResolutionRequest;
import com.mibetro.dashcam.request.SetVideoResolutionRequest;
import com.mibetro.dashcam.request.SetVideoCodecRequest;
import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Screen state lives in the activity fields; the adapter and view holder are inner classes so they
 * can read menus and menuSettings directly.
 */
public class MstarVideoSettingActivity extends BaseDeviceActivity {


    private RecyclerView recyclerView;

    private SettingAdapter adapter;
    /**
     * Row order for the adapter, filled once in onCreate: VIDEO_CODE at 0, VIDEO_RESOLUTION at 1,
     * and P1N at 2 only when present; positions in later notifyItemChanged calls come from indexOf
     * on this list.
     */
    private List<SettingMenu> menus = new ArrayList<>();
    /**
     * Stays null when no JSON was supplied; every bind and click path checks for null before
     * reading it, and such rows show an empty value with no click listener.
     */
    private MenuSettings menuSettings;
    /**
     * Set once any change succeeds and carried through saved state, so a recreated activity can
     * restore its RESULT_OK result.
     */
    private boolean menuChanged;

    /**
     * Each *Names array is read by the same index as its *Values partner, so each pair must be
     * defined with matching lengths and order in resources.
     */
    private String[] videoCodeNames;
    private String[] videoCodeValues;

    private String[] video264ResolutionNames;
    private String[] video264ResolutionValues;

    private String[] video265ResolutionNames;
    private String[] video265ResolutionValues;

    private String[] p1nHzNames;
    private String[] p1nHzValues;

    /**
     * Labels for the frame-rate variant of the P1N row, indexed in step with frameRateValues
     * rather than with p1nHzValues.
     */
    private String[] p1nHzNewCommonNames;
    private String[] frameRateValues;
    private String[] videoFrameRateNames;
    private String[] videoFrameRateValues;


    /**
     * Must run after setContentView and after menus is filled, because the adapter reports
     * menus.size() as soon as it is attached.
     */
    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Rows change only in content, never in count, after the list is built, so a fixed size is
        // declared.
        recyclerView.setHasFixedSize(true);
        adapter = new SettingAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Serialises the current menuSettings into the result intent under "menu"; calling it again
     * after a later change replaces the earlier result with the newer snapshot.
     */
    private void returnResult() {
        Intent i = new Intent();
        i.putExtra("menu", JSON.toJSONString(menuSettings));
        setResult(RESULT_OK, i);
        menuChanged = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_setting);
        setTitle(getString(R.string.dc_video_setting));
        // Saved state wins over the intent, so after recreation the settings include changes made
        // before, not the values the caller first passed.
        String menu = "";
        if (savedInstanceState != null) {
            menu = savedInstanceState.getString("menu", "");
        } else {
            menu = getIntent().getStringExtra("menu");
        }

        // An empty or missing string leaves menuSettings null, and all rows then render blank and
        // ignore taps.
        if (!TextUtils.isEmpty(menu)) {
            menuSettings = JSON.parseObject(menu, MenuSettings.class);
        }
        // setResult is not kept across recreation, so the result is rebuilt from the restored
        // settings when a change had already been made.
        if (savedInstanceState != null && savedInstanceState.getBoolean("menuChanged")) {
            returnResult();
        }

        // Codec labels and values come from separate arrays; findVideoCodeIndex searches the
        // values and the index is used into the names.
        videoCodeNames = getResources().getStringArray(R.array.video_code_dr0016_names);
        videoCodeValues = getResources().getStringArray(R.array.video_code_values);


        // Resolution choices depend on the codec: the H265 pair is used when the code equals
        // "H265", the H264 pair for any other code.
        video265ResolutionNames = getResources().getStringArray(R.array.video_265_dr2800_resolution_names);
        video265ResolutionValues = getResources().getStringArray(R.array.video_265_dr2800_resolution_values);
        video264ResolutionNames = getResources().getStringArray(R.array.video_264_dr2800_resolution_names);
        video264ResolutionValues = getResources().getStringArray(R.array.video_264_dr2800_resolution_values);

        // Two label sets exist for the P1N row: p1nHzNames pairs with p1nHzValues, while
        // p1nHzNewCommonNames pairs with frameRateValues for the platform checked in bind and
        // onClick.
        p1nHzNames = getResources().getStringArray(R.array.p1n_hz_names);
        p1nHzValues = getResources().getStringArray(R.array.p1n_hz_values);
        p1nHzNewCommonNames = getResources().getStringArray(R.array.p1n_hz_new_common_names);
        frameRateValues = getResources().getStringArray(R.array.mstar_video_frame_rate);

        // The P1N row is added only when the device reported a P1N value, so the list has two or
        // three rows.
        menus.add(SettingMenu.VIDEO_CODE);
        menus.add(SettingMenu.VIDEO_RESOLUTION);
        if (menuSettings != null && menuSettings.getP1N() != null) {
            menus.add(SettingMenu.P1N);
        }


        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the possibly modified settings, so onCreate reads them back instead of the intent
        // extra.
        outState.putString("menu", JSON.toJSONString(menuSettings));
        outState.putBoolean("menuChanged", menuChanged);
    }


    /**
     * Binds one row per entry in menus; all per-row logic is in SettingViewHolder.bind.
     */
    public class SettingAdapter extends RecyclerView.Adapter<SettingViewHolder> {

        @Override
        public SettingViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new SettingViewHolder(LayoutInflater.from(viewGroup.getContext())
                                                 .inflate(R.layout.dc_item_setting, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(SettingViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            // The null guard returns 0 rows.
            return menus != null ? menus.size() : 0;
        }
    }

    /**
     * Also acts as the row's click listener; bind attaches it only when the row has a value to
     * edit.
     */
    public class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        TextView valueView;
        View arrowView;
        View dividerView;

        public SettingViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.name);
            valueView = view.findViewById(R.id.value);
            arrowView = view.findViewById(R.id.list_arrow);
            dividerView = view.findViewById(R.id.divide);
        }

        /**
         * Each case sets title and value text and either attaches or clears the click listener;
         * clearing matters because a recycled holder may still carry a listener from an earlier
         * bind.
         */
        public void bind(int position) {
            final SettingMenu menu = menus.get(position);
            switch (menu) {
                case VIDEO_CODE:
                    titleView.setText(R.string.dc_video_code_dr0016_title);
                    // A blank code leaves the row empty and not clickable, so onClick never sees
                    // an empty codec here.
                    if (menuSettings == null || TextUtils.isEmpty(menuSettings.getVideoCode())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {

                        // An unknown code maps to index 0, so the first label is shown instead of
                        // failing; e.g. a code missing from a three-entry value array loops i =
                        // 0..2 without a match and shows videoCodeNames[0].
                        valueView.setText(
                                videoCodeNames[
                                        findVideoCodeIndex(
                                                menuSettings.getVideoCode()
                                        )
                                ]
                        );
                        itemView.setOnClickListener(this);
                    }
                    break;
                case VIDEO_RESOLUTION:
                    titleView.setText(R.string.dc_video_resolution_title);
                    // Both resolution and codec are needed, since the codec selects which
                    // resolution arrays to search.
                    if (menuSettings == null || TextUtils.isEmpty(menuSettings.getVideoResolution()) || TextUtils.isEmpty(menuSettings.getVideoCode())) {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    } else {
                        // Only the exact string "H265" selects the 265 arrays; "H264" or any other
                        // code falls through to the 264 arrays.
                        if (menuSettings.getVideoCode().equals("H265")) {
                            valueView.setText(
                                    video265ResolutionNames[
                                            findVideo265ResolutionIndex(
                                                    menuSettings.getVideoResolution()
                                            )
                                    ]
                            );
                        } else {
                            valueView.setText(
                                    video264ResolutionNames[
                                            findVideo264ResolutionIndex(
                                                    menuSettings.getVideoResolution()
                                            )
                                    ]
                            );
                        }

                        itemView.setOnClickListener(this);
                    }
                    break;
                case P1N:

                    // On the platform named here the P1N value is treated as a frame rate, with
                    // its own title, labels and value array.
                    if ("Mai2800HisiDashCam".equals(getPlatformName())) {
                        titleView.setText(R.string.video_frame_rate_dr0016);
                        if (menuSettings == null || TextUtils.isEmpty(menuSettings.getP1N())) {
                            valueView.setText("");
                            itemView.setOnClickListener(null);
                        } else {
                            // Both indexOf overloads run the same search and differ only in
                            // argument order; this one takes the array first.
                            valueView.setText(p1nHzNewCommonNames[indexOf(frameRateValues, menuSettings.getP1N())]);
                            itemView.setOnClickListener(this);
                        }
                    } else {
                        titleView.setText(R.string.dc_p1n_title);
                        if (menuSettings == null || TextUtils.isEmpty(menuSettings.getP1N())) {
                            valueView.setText("");
                            itemView.setOnClickListener(null);
                        } else {
                            // Here the value comes first and the array second, searching
                            // p1nHzValues to index p1nHzNames.
                            valueView.setText(p1nHzNames[indexOf(menuSettings.getP1N(), p1nHzValues)]);
                            itemView.setOnClickListener(this);
                        }
                    }

                    break;
            }
            // Every row but the last shows a divider; with three rows, positions 0 and 1 show it
            // and 2 hides it.
            if (position < menus.size() - 1) {
                dividerView.setVisibility(View.VISIBLE);
            } else {
                dividerView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            // The tapped row's menu is looked up again from the adapter position, so the dialog
            // matches what bind drew for that row.
            final SettingMenu menu = menus.get(getAdapterPosition());
            switch (menu) {
                case VIDEO_CODE:
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getVideoCode())) {
                        // Preselects the current entry; an unknown code preselects index 0, as in
                        // bind.
                        int videoCodeIndex = findVideoCodeIndex(menuSettings.getVideoCode());


                        com.mibetro.midrive.base.ui.view.SelectListDialog selectListDialog = new com.mibetro.midrive.base.ui.view.SelectListDialog(MstarVideoSettingActivity.this);
                        selectListDialog.setDialogTitle(getString(R.string.dc_video_code_dr0016_title));
                        selectListDialog.setSingleChoiceItems(Arrays.asList(videoCodeNames), videoCodeIndex);
                        // Picking the entry of the current value sends no request and only shows
                        // the success message.
                        selectListDialog.setListener(new com.mibetro.midrive.base.ui.view.SelectListDialog.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int which) {
                                // Compares the picked value, not the index, with the stored code,
                                // so a value that fell back to index 0 still sends a request when
                                // the first entry is picked.
                                if (!videoCodeValues[which].equals(menuSettings.getVideoCode())) {
                                    applySettingChange(videoCodeValues[which], menu);
                                } else {
                                    showSnack(getString(R.string.modify_success));
                                }

                            }
                        });
                        selectListDialog.show();


                    }
                    break;
                case VIDEO_RESOLUTION:

                    // Index lookup, dialog labels and the value array all branch on the same
                    // "H265" test, keeping the three in one family.
                    if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getVideoResolution()) && !TextUtils.isEmpty(menuSettings.getVideoResolution())) {
                        int videoResolution265Index = -1;
                        if ("H265".equals(menuSettings.getVideoCode())) {
                            videoResolution265Index = findVideo265ResolutionIndex(menuSettings.getVideoResolution());
                        } else {
                            videoResolution265Index = findVideo264ResolutionIndex(menuSettings.getVideoResolution());
                        }

                        com.mibetro.midrive.base.ui.view.SelectListDialog selectListDialog = new com.mibetro.midrive.base.ui.view.SelectListDialog(MstarVideoSettingActivity.this);
                        selectListDialog.setDialogTitle(getString(R.string.dc_video_resolution_title));
                        if ("H265".equals(menuSettings.getVideoCode())) {
                            selectListDialog.setSingleChoiceItems(Arrays.asList(video265ResolutionNames), videoResolution265Index);
                        } else {
                            selectListDialog.setSingleChoiceItems(Arrays.asList(video264ResolutionNames), videoResolution265Index);
                        }
                        // Captured as final so the listener compares against the same array whose
                        // labels were shown.
                        final String[] resolutionValues = "H265".equals(menuSettings.getVideoCode()) ? video265ResolutionValues : video264ResolutionValues;
                        selectListDialog.setListener(new com.mibetro.midrive.base.ui.view.SelectListDialog.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int which) {
                                // The value passed to applySettingChange is read again from the
                                // array chosen by the codec at pick time, which matches
                                // resolutionValues because the codec cannot change while the
                                // dialog is open.
                                if (!resolutionValues[which].equals(menuSettings.getVideoResolution())) {
                                    if ("H265".equals(menuSettings.getVideoCode())) {
                                        applySettingChange(video265ResolutionValues[which], menu);
                                    } else {
                                        applySettingChange(video264ResolutionValues[which], menu);
                                    }
                                } else {
                                    showSnack(getString(R.string.modify_success));
                                }
                            }
                        });
                        selectListDialog.show();
                    }
                    break;
                case P1N:
                    // This platform test must match the one in bind, or the dialog would offer
                    // labels from a different array than the row shows.
                    if ("Mai2800HisiDashCam".equals(getPlatformName())) {
                        if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getP1N())) {
                            // Looks up the current frame rate in frameRateValues; a missing value
                            // preselects entry 0.
                            int findIndex = indexOf(frameRateValues, menuSettings.getP1N());
                            com.mibetro.midrive.base.ui.view.SelectListDialog selectListDialog = new com.mibetro.midrive.base.ui.view.SelectListDialog(MstarVideoSettingActivity.this);
                            selectListDialog.setDialogTitle(getString(R.string.video_frame_rate_dr0016));
                            selectListDialog.setSingleChoiceItems(Arrays.asList(p1nHzNewCommonNames), findIndex);
                            selectListDialog.setListener(new com.mibetro.midrive.base.ui.view.SelectListDialog.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(int which) {
                                    // Only a different frame-rate value reaches the device; the
                                    // same one only shows the success message.
                                    if (!frameRateValues[which].equals(menuSettings.getP1N())) {
                                        applySettingChange(frameRateValues[which], menu);
                                    } else {
                                        showSnack(getString(R.string.modify_success));
                                    }
                                }
                            });
                            selectListDialog.show();
                        }

                    } else {
                        if (menuSettings != null && !TextUtils.isEmpty(menuSettings.getP1N())) {
                            // Searches p1nHzValues so the index fits p1nHzNames in the dialog
                            // below.
                            int findIndex = indexOf(menuSettings.getP1N(), p1nHzValues);
                            com.mibetro.midrive.base.ui.view.SelectListDialog selectListDialog = new com.mibetro.midrive.base.ui.view.SelectListDialog(MstarVideoSettingActivity.this);
                            selectListDialog.setDialogTitle(getString(R.string.dc_p1n_hz_select_title));
                            selectListDialog.setSingleChoiceItems(Arrays.asList(p1nHzNames), findIndex);
                            selectListDialog.setListener(new com.mibetro.midrive.base.ui.view.SelectListDialog.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(int which) {
                                    if (!p1nHzValues[which].equals(menuSettings.getP1N())) {
                                        applySettingChange(p1nHzValues[which], menu);
                                    } else {
                                        showSnack(getString(R.string.modify_success));
                                    }
                                }
                            });
                            selectListDialog.show();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Linear search over the H264 resolution values, returning the first matching index.
     */
    public int findVideo264ResolutionIndex(String resolution) {
        for (int i = 0; i < video264ResolutionValues.length; i++) {
            if (video264ResolutionValues[i].equals(resolution)) {
                return i;
            }
        }
        // A missing or null resolution returns 0, never -1, so callers can index the names array
        // directly.
        return 0;
    }

    /**
     * Same search over the H265 values, also returning 0 when nothing matches.
     */
    public int findVideo265ResolutionIndex(String resolution) {
        for (int i = 0; i < video265ResolutionValues.length; i++) {
            if (video265ResolutionValues[i].equals(resolution)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Maps a codec value to its index with the same first-match, fall-back-to-0 rule as the
     * resolution lookups.
     */
    public int findVideoCodeIndex(String videoCode) {

        for (int i = 0; i < videoCodeValues.length; i++) {
            if (videoCodeValues[i].equals(videoCode)) {
                return i;
            }
        }
        return 0;
    }

    // Returns the position of value in values, or 0 when it is not found.
    public int indexOf(String[] values, String value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same as the array-first overload: first matching index, or 0 when absent.
     */
    public int indexOf(String value, String[] values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Sends one device request chosen by menu; menuSettings changes only on a true response, so a
     * failed or errored request leaves it and the rows as they were.
     */
    private void applySettingChange(final String value, final SettingMenu menu) {
        // Every outer callback, success or error, calls hideCircleProgress, so the spinner is
        // cleared in each outcome of the set request.
        showCircleProgress();
        // Taken before the request, giving the row to refresh in the callbacks; e.g. VIDEO_CODE
        // gives 0 and P1N gives 2.
        final int position = menus.indexOf(menu);
        switch (menu) {
            case VIDEO_CODE:

                new SetVideoCodecRequest(this, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        hideCircleProgress();
                        // Only a true response applies the change; false shows the fail message
                        // without touching menuSettings.
                        if (response) {
                            menuSettings.setVideoCode(value);
                            //应用成功需要重新获取分辨率
                            VideoResolutionRequest request = new VideoResolutionRequest(MstarVideoSettingActivity.this, new ResponseListener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // A null resolution leaves the new codec stored but the
                                    // resolution unchanged, and the row is not refreshed here.
                                    if (response != null) {
                                        menuSettings.setVideoResolution(response);
                                        // Both the codec row and the resolution row are redrawn,
                                        // because the resolution label depends on the codec.
                                        adapter.notifyItemChanged(position);
                                        adapter.notifyItemChanged(menus.indexOf(SettingMenu.VIDEO_RESOLUTION));
                                        showSnack(getString(R.string.modify_success));
                                        returnResult();
                                    } else {
                                        showSnack(getString(R.string.modify_fail));
                                    }
                                }

                                @Override
                                public void onError(int code, String msg) {
                                    showSnack(getString(R.string.modify_fail));
                                }
                            });

                            // The follow-up fetch runs without the spinner, which the outer
                            // callback has already hidden.
                            request.fetch();
                            // Runs right after the fetch is started, so the result already carries
                            // the new codec before the resolution reply arrives; a later reply
                            // calls returnResult again with the new resolution.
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
                }).sendRequest(value);
                break;
            case VIDEO_RESOLUTION:

                // A resolution change needs no follow-up fetch: the picked value is stored as
                // sent.
                new SetVideoResolutionRequest(this, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        hideCircleProgress();
                        if (response) {
                            // Stores the value that was sent, not a value read back from the
                            // device.
                            menuSettings.setVideoResolution(value);
                            adapter.notifyItemChanged(position);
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
                }).sendRequest(value);
                break;
            case P1N:
                // Serves both the P1N and frame-rate variants, since both send the picked string
                // from their value array.
                new SetP1nRequest(this, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        hideCircleProgress();
                        if (response) {
                            menuSettings.setP1N(value);
                            adapter.notifyItemChanged(position);
                            // The resolution row is redrawn as well, using its own index in menus,
                            // which is always 1.
                            adapter.notifyItemChanged(menus.indexOf(SettingMenu.VIDEO_RESOLUTION));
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
                }).sendRequest(value);
                break;
        }
    }
}
