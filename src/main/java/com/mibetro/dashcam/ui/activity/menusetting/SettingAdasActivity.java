/*
 * Shows the dashcam's driver-assistance settings screen, driven by a menu state object that
 * arrives as a JSON string and is kept in hisiMenu. onCreate parses that string and derives the
 * visible rows from its on/off value. An inner RecyclerView adapter renders the rows, and its view
 * holder both binds them and handles their clicks. Switching the feature off is sent to the device
 * at once, but switching it on first opens a calibration screen and only sends the change when
 * that screen reports back through onActivityResult. Each accepted change is written into hisiMenu
 * and handed back to the caller as a RESULT_OK intent holding the re-serialized menu.
 */
package com.mibetro.dashcam.ui.activity.menusetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiAdasAttr;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.request2.SetAdasConfigRequest;
import com.mibetro.dashcam.request2.SetFileOptionRequest;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.activity.menusetting.dr2200.CameraAngleCheckActivity;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.MessageDialog;

import java.util.ArrayList;
import java.util.List;

public class SettingAdasActivity extends BaseDeviceActivity {

    /**
     * One key serves three roles: the incoming intent extra, the saved-state entry and the result
     * extra returned to the caller.
     */
    public static final String EXTRA_MENU = "menu";
    /**
     * Key under which a reply carries the alert attributes as a JSON string of HisiAdasAttr.
     */
    public static final String EXTRA_ADAS_ATTR = "adasAttr";

    /**
     * Request code for calibration opened from the enable dialog; onActivityResult treats result
     * code 20 under this code as the signal to send the enable command.
     */
    public static final int REQUEST_CAMERA_ANGLE_CHECK_DIALOG = 10;
    /**
     * Request code for calibration opened from its own row; result code 20 under this code leads
     * to queryAdasState instead of enabling.
     */
    public static final int REQUEST_CAMERA_ANGLE_CHECK_ITEM = 20;
    public static final int REQUEST_CAMERA_ANGLE_CHECK_ALT = 10;

    /**
     * start() launches this screen with this code, and onActivityResult reads replies under the
     * same code, expecting EXTRA_ADAS_ATTR and a "hisimenu" extra.
     */
    private static final int REQUEST_ADAS_SETTING = 1;

    public static final int REQUEST_SETTING_ALERT = 20;

    private RecyclerView recyclerView;
    private AdasItemAdapter adapter;
    /**
     * Null when no menu string arrived; binding and clicks then leave the rows inert.
     */
    private HisiMenu hisiMenu;
    /**
     * Becomes true once saveMenuResult has run; it is stored in the saved state so a recreated
     * instance sets its result again.
     */
    private boolean resultReturned;


    /**
     * Rows currently shown, rebuilt by refreshMenuItems and read by position in the adapter and
     * the view holder.
     */
    private List<SettingMenu> menuItems = new ArrayList<>();

    /**
     * The switch row is always present, and the alert and calibration rows are added only when
     * adas_on is exactly "1". For example, a null menu or "0" gives one row, while "1" gives
     * three. adapter must already exist, which is why onCreate runs initViews first.
     */
    private void refreshMenuItems() {
        menuItems.clear();
        menuItems.add(SettingMenu.ADAS);
        if (hisiMenu != null && !TextUtils.isEmpty(hisiMenu.getAdas_on()) && "1".equals(hisiMenu.getAdas_on())) {
            menuItems.add(SettingMenu.ADAS_ALERT);
            menuItems.add(SettingMenu.ADAS_CAMERA_LENS_CALIBRATION);
        }
        // A full refresh is used because the row count jumps between one and three.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);
        setTitle(getString(R.string.dc_setting_adas_title));
        String menuStr;
        // Saved state wins over the intent because onSaveInstanceState stores the possibly changed
        // menu under the same key.
        if (savedInstanceState != null) {
            menuStr = savedInstanceState.getString(EXTRA_MENU, "");
        } else {
            menuStr = getIntent().getStringExtra(EXTRA_MENU);
        }
        // A missing or empty string leaves hisiMenu null.
        if (!TextUtils.isEmpty(menuStr)) hisiMenu = JSON.parseObject(menuStr, HisiMenu.class);
        // The result set on an earlier instance does not carry over to this new one, so it is set
        // again from the restored menu.
        if (savedInstanceState != null && savedInstanceState.getBoolean("resultReturned")) {
            saveMenuResult();
        }
        // Views and the adapter are created before refreshMenuItems, because that method notifies
        // the adapter.
        initViews();
        refreshMenuItems();
    }

    /**
     * Fills the shared settings layout's header and footer, hides its description and wires the
     * list to a new AdasItemAdapter. Tapping the footer opens the helper page with index 0.
     */
    private void initViews() {
        ImageView setting_top_iv = findViewById(R.id.setting_top_iv);
        setting_top_iv.setImageResource(R.mipmap.ic_setting_adas);
        TextView setting_top_tv = findViewById(R.id.setting_top_tv);
        setting_top_tv.setText(R.string.dc_setting_adas_explain);
        TextView setting_bottom = findViewById(R.id.setting_bottom);
        setting_bottom.setVisibility(View.VISIBLE);
        setting_bottom.setTextSize(12);
        setting_bottom.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        setting_bottom.setTextColor(getResources().getColor(R.color.dialog_btn_text_blue));
        setting_bottom.setText(R.string.dc_setting_adas_explain3);
        setting_bottom.setOnClickListener(view -> {
            SettingCommonHelperActivity.start(this, getDeviceID(), 0);
        });
        findViewById(R.id.setting_desc).setVisibility(View.GONE);
        recyclerView = findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        adapter = new AdasItemAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Runs after the calibration row returns result code 20. It sends "1" through
     * SetFileOptionRequest, and both outcomes only hide the progress indicator without touching
     * hisiMenu or the rows.
     */
    private void queryAdasState() {
        new SetFileOptionRequest(this, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean isDeleted) {
                hideCircleProgress();
            }

            @Override
            public void onError(int errCode, String msg) {
                hideCircleProgress();
            }
        }).send("1");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current menu, including any changes made on this screen, so onCreate can
        // rebuild from it.
        outState.putString(EXTRA_MENU, JSON.toJSONString(hisiMenu));
        outState.putBoolean("resultReturned", resultReturned);
    }

    /**
     * Launches this screen for a result; the caller gets RESULT_OK with the updated menu JSON
     * under EXTRA_MENU.
     */
    public static void start(Activity context, String deviceId, String menuStr) {
        Intent intent = new Intent(context, SettingAdasActivity.class);
        intent.putExtra(EXTRA_MENU, menuStr);
        intent.putExtra("deviceId", deviceId);
        context.startActivityForResult(intent, REQUEST_ADAS_SETTING);
    }

    /**
     * May run many times; each call replaces the previous result with a snapshot of the current
     * hisiMenu.
     */
    private void saveMenuResult() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_MENU, JSON.toJSONString(hisiMenu));
        setResult(RESULT_OK, intent);
        resultReturned = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA_ANGLE_CHECK_DIALOG) {
            if (resultCode == 20) {
                changeAdasSetting("1", SettingMenu.ADAS, true);
            }
        } else if (requestCode == REQUEST_ADAS_SETTING) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Copies the returned alert fields one by one into hisiMenu. A non-null
                    // hisiMenu is needed here; the alert row only opens its screen when one
                    // exists.
                    String str = data.getStringExtra(EXTRA_ADAS_ATTR);
                    if (!TextUtils.isEmpty(str)) {
                        HisiAdasAttr adasAttr = JSON.parseObject(str, HisiAdasAttr.class);
                        hisiMenu.setAdas_on(adasAttr.getAdas_on());
                        hisiMenu.setAdas_environment_lable(adasAttr.getAdas_environment_lable());
                        hisiMenu.setAdas_lane_departure(adasAttr.getAdas_lane_departure());
                        hisiMenu.setAdas_limber_crash(adasAttr.getAdas_limber_crash());
                        hisiMenu.setAdas_limber_launch(adasAttr.getAdas_limber_launch());
                        hisiMenu.setAdas_people_crash(adasAttr.getAdas_people_crash());
                        hisiMenu.setAdas_people_crash(adasAttr.getAdas_people_crash());
                    }
                    // Only the restrictionboard field is taken from the returned full menu; its
                    // other fields are ignored.
                    String menuStr = data.getStringExtra("hisimenu");
                    if (!TextUtils.isEmpty(menuStr)) {
                        HisiMenu menu = JSON.parseObject(menuStr, HisiMenu.class);
                        hisiMenu.setRestrictionboard(menu.getRestrictionboard());
                    }
                    // The result is set whenever data is present, even if both extras were empty.
                    saveMenuResult();
                }
            }
        } else if (requestCode == REQUEST_CAMERA_ANGLE_CHECK_ITEM) {
            if (resultCode == 20) {
                queryAdasState();
            }
        }
    }

    /**
     * Row count comes from menuItems, and binding is delegated to the holder by position.
     */
    public class AdasItemAdapter extends RecyclerView.Adapter<AdasItemViewHolder> {

        @Override
        public AdasItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AdasItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting, parent, false));
        }

        @Override
        public void onBindViewHolder(AdasItemViewHolder holder, int position) {
            holder.bindMenuItem(position);
        }

        @Override
        public int getItemCount() {
            return menuItems != null ? menuItems.size() : 0;
        }
    }

    /**
     * Holders are recycled between row types, so each case in bindMenuItem sets the visibility of
     * the switch, arrow and explanation views itself.
     */
    public class AdasItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        TextView valueView;
        View arrowView;
        ImageView switchButton;
        View dividerView;
        TextView explainView;
        LinearLayout settingLayout;

        public AdasItemViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            switchButton = itemView.findViewById(R.id.btn_switch);
            dividerView = itemView.findViewById(R.id.divide);
            explainView = itemView.findViewById(R.id.setting_explain);
            settingLayout = itemView.findViewById(R.id.setting_ll);
        }

        /**
         * Chooses labels, icons, explanation text and clickability from the row type and the
         * current hisiMenu, then decides the divider.
         */
        public void bindMenuItem(int position) {
            SettingMenu menuItem = menuItems.get(position);
            switch (menuItem) {
                case ADAS:
                    nameView.setText(R.string.dc_adas_switch);
                    switchButton.setVisibility(View.VISIBLE);
                    arrowView.setVisibility(View.GONE);
                    valueView.setText("");
                    explainView.setVisibility(View.VISIBLE);
                    SpannableStringBuilder ux40Longbuilder = new SpannableStringBuilder();
                    // With no menu or no on/off value the switch shows closed and the row gets no
                    // click listener, so it cannot be toggled.
                    if (hisiMenu == null || TextUtils.isEmpty(hisiMenu.getAdas_on())) {
                        switchButton.setImageResource(R.mipmap.dc_ic_switch_close);
                        settingLayout.setOnClickListener(null);
                    } else if ("1".equals(hisiMenu.getAdas_on())) {
                        SpannableString unpause = new SpannableString(getString(R.string.dc_setting_adas_switch_open_explain));
                        switchButton.setImageResource(R.mipmap.dc_ic_switch_open);
                        explainView.setText(ux40Longbuilder.append(unpause));
                        settingLayout.setOnClickListener(this);
                    } else {
                        SpannableString pause = new SpannableString(getString(R.string.dc_setting_adas_switch_off_explain));
                        SpannableString pause2 = new SpannableString(getString(R.string.dc_setting_adas_switch_off_explain2));
                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.dc_color_ff8500));
                        // The span covers pause2 from index 0 to its length, so all of it is
                        // colored, and appending it to the builder keeps the span.
                        pause2.setSpan(foregroundColorSpan, 0, pause2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        switchButton.setImageResource(R.mipmap.dc_ic_switch_close);
                        explainView.setText(ux40Longbuilder.append(pause).append(pause2));
                        settingLayout.setOnClickListener(this);
                    }

                    break;
                case ADAS_ALERT:
                    nameView.setText(R.string.dc_adas_alert);
                    valueView.setText("");
                    switchButton.setVisibility(View.GONE);
                    arrowView.setVisibility(View.VISIBLE);
                    explainView.setVisibility(View.GONE);
                    // The alert row is clickable only when a menu exists, matching the guard in
                    // onClick.
                    if (hisiMenu == null) {
                        settingLayout.setOnClickListener(null);
                    } else {
                        settingLayout.setOnClickListener(this);
                    }
                    break;
                case ADAS_CAMERA_LENS_CALIBRATION:
                    nameView.setText(R.string.dc_setting_adas_camera_lens_calibration);
                    switchButton.setVisibility(View.GONE);
                    arrowView.setVisibility(View.VISIBLE);
                    explainView.setVisibility(View.VISIBLE);
                    explainView.setText(R.string.dc_setting_adas_camera_lens_calibration_explain);
                    // Same rule as the alert row: without a menu the row is inert.
                    if (hisiMenu == null) {
                        settingLayout.setOnClickListener(null);
                    } else {
                        settingLayout.setOnClickListener(this);
                    }
                    break;
            }
            //明确判断是否为列表中最后一个
            if (position >= menuItems.size() - 1) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // A holder has no position while it is being removed during a refresh, so the click is
            // dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            SettingMenu settingMenu = menuItems.get(getAdapterPosition());
            switch (settingMenu) {
                case ADAS:
                    if (hisiMenu == null || TextUtils.isEmpty(hisiMenu.getAdas_on()))
                        return;
                    // Switching off needs no calibration and is sent as "0" at once.
                    if ("1".equals(hisiMenu.getAdas_on())) {
                        changeAdasSetting("0", settingMenu, true);
                        return;
                    }
                    // Turning ADAS on requires a camera lens calibration first
                    MessageDialog messageDialog = new MessageDialog(SettingAdasActivity.this);
                    messageDialog.setTitleText(getString(R.string.dc_setting_adas_camera_lens_calibration_dialog_title));
                    messageDialog.setMessageText(getString(R.string.dc_setting_adas_camera_lens_calibration_dialog_message));
                    messageDialog.setLeftButton(getString(R.string.cancel), null);
                    // The calibration screen is picked by comparing getPlatformName() with a fixed
                    // platform string. Both screens use the dialog request code, so a result code
                    // of 20 then sends the enable command.
                    messageDialog.setRightButton(getString(R.string.dc_setting_adas_camera_lens_calibration_start_correct), view -> {
                        if ("Mai2200HisiDashCam".equals(getPlatformName())) {
                            CameraAngleCheckActivity.start(SettingAdasActivity.this, getDeviceID(), REQUEST_CAMERA_ANGLE_CHECK_DIALOG);
                        } else {
                            SettingDeviceCameraAngleCheckActivity.start(SettingAdasActivity.this, getDeviceID(), 1, REQUEST_CAMERA_ANGLE_CHECK_DIALOG);
                        }
                    });
                    messageDialog.show();
                    break;
                case ADAS_ALERT:
                    if (hisiMenu == null) return;
                    // Builds a fresh attribute object from six hisiMenu fields and passes it
                    // alongside the full menu JSON to the alert screen.
                    HisiAdasAttr operation = new HisiAdasAttr();
                    operation.setAdas_on(hisiMenu.getAdas_on());
                    operation.setAdas_environment_lable(hisiMenu.getAdas_environment_lable());
                    operation.setAdas_lane_departure(hisiMenu.getAdas_lane_departure());
                    operation.setAdas_limber_launch(hisiMenu.getAdas_limber_launch());
                    operation.setAdas_limber_crash(hisiMenu.getAdas_limber_crash());
                    operation.setAdas_people_crash(hisiMenu.getAdas_people_crash());
                    SettingAdasAlertSettingActivity.start(SettingAdasActivity.this, getDeviceID(), JSON.toJSONString(operation), JSON.toJSONString(hisiMenu));
                    break;
                // The item request code makes a finished calibration lead to queryAdasState rather
                // than to switching the feature on.
                case ADAS_CAMERA_LENS_CALIBRATION:
                    if ("Mai2200HisiDashCam".equals(getPlatformName())) {
                        CameraAngleCheckActivity.start(SettingAdasActivity.this, getDeviceID(), REQUEST_CAMERA_ANGLE_CHECK_ITEM);
                    } else {
                        SettingDeviceCameraAngleCheckActivity.start(SettingAdasActivity.this, getDeviceID(), 1, REQUEST_CAMERA_ANGLE_CHECK_ITEM);
                    }
                    break;
            }
        }
    }

    /**
     * Callers pass "0" or "1" as the value. Only the ADAS operation sends a request, and the
     * progress indicator is shown before sending when showProgress is true.
     */
    private void changeAdasSetting(final String value, final SettingMenu operation, final boolean showProgress) {
        if (showProgress) showCircleProgress();
        switch (operation) {
            case ADAS:
                new SetAdasConfigRequest(this, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean isChanged) {
                        hideCircleProgress();
                        // The new value is stored before refreshMenuItems because the row list is
                        // derived from it; going from "0" to "1" adds the alert and calibration
                        // rows.
                        hisiMenu.setAdas_on(value);
                        refreshMenuItems();
                        showSnack(getString(R.string.modify_success));
                        // Publishes the change to the caller, which then receives RESULT_OK even
                        // if the user leaves right away.
                        saveMenuResult();
                    }

                    @Override
                    public void onError(int errCode, String msg) {
                        // On failure hisiMenu is left unchanged, so the switch keeps showing the
                        // previous state.
                        hideCircleProgress();
                        showSnack(getString(R.string.modify_fail));
                    }
                }).sendAdasOn(value);
                break;
        }
    }
}
