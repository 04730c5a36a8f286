/*
 * Builds a two-row PTZ position menu: one row for the boot position and one for the stop-and-guard
 * position. Tapping a row opens PositionAdjustFragment for that position. setupListeners fills the
 * fragment's items list with two keys, and the inner adapter switches on those keys in bindItem.
 * Each row click first goes through showAdasWarning, which reads hisiMenu from the host
 * PTZSettingActivity. When adas_on is "1", the user is offered a move to SettingAdasActivity
 * instead. The host must be a PTZSettingActivity, because onAttach casts the context to it.
 */
package com.mibetro.dashcam.ui.activity.menusetting.ptz;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.AdjustPositionModel;
import com.mibetro.dashcam.ui.activity.menusetting.SettingAdasActivity;
import com.mibetro.dashcam.ui.activity.menusetting.base.SettingListAdapter;
import com.mibetro.dashcam.ui.activity.menusetting.base.SettingListFragment;
import com.mibetro.midrive.base.ui.view.MessageDialog;

public class PTZPositionSettingFragment extends SettingListFragment {

    private PTZSettingActivity settingActivity;

    /**
     * These are the two row keys; bindItem matches on these exact strings, and any other key in
     * items binds nothing.
     */
    private static final String KEY_DEFAULT_LOCATION = "default_location";
    private static final String KEY_STOP_GUARD_POSITION = "Stop_and_guard_position";


    public static PTZPositionSettingFragment newInstance(){

        PTZPositionSettingFragment fragment = new PTZPositionSettingFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // This cast throws ClassCastException under any other activity; the title and every row
        // click depend on this reference.
        this.settingActivity = (PTZSettingActivity) context;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        settingActivity.setTitle(getString(R.string.dc_ptz_position_setting));
    }

    @Override
    protected SettingListAdapter<String> createAdapter() {
        return new PositionItemAdapter();
    }

    @Override
    protected void setupListeners() {
        topImage.setImageResource(R.drawable.dc_ic_ptz_setting_working_position);
        topText.setText(R.string.dc_ptz_custom_camera_default_position_desc);

        // Clearing first keeps repeated calls from adding the keys twice, and the add order is the
        // row order, with the boot position on top.
        items.clear();
        items.add(KEY_DEFAULT_LOCATION);
        items.add(KEY_STOP_GUARD_POSITION);
    }

    private class PositionItemAdapter extends SettingListAdapter<String> {
        PositionItemAdapter() {
            // The adapter is built on the fragment's own items list, which is the list that
            // setupListeners fills.
            super(PTZPositionSettingFragment.this.items);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.dc_item_setting;
        }

        @Override
        protected void bindItem(SettingViewHolder holder, String key, int position) {
            switch (key) {
                case KEY_DEFAULT_LOCATION:
                    // needsExit is true only when the ADAS dialog's setting button was pressed;
                    // the device ID and the menu, serialized back to JSON, then go to
                    // SettingAdasActivity. Otherwise the adjust screen is pushed with
                    // BOOT_POSITION, the platform name, empty description and button texts, and no
                    // next-step callback.
                    holder
                            .setText(R.id.name, getString(R.string.dc_default_boot_position))
                            .setVisibility(R.id.setting_explain, View.VISIBLE)
                            .setText(R.id.setting_explain, getString(R.string.dc_ptz_default_boot_ppsition_desc))
                            .setClickListener(R.id.root, v -> showAdasWarning(needsExit -> {
                                if (needsExit) {
                                    SettingAdasActivity.start(settingActivity, settingActivity.getDeviceID(), JSON.toJSONString(settingActivity.hisiMenu));
                                } else {
                                    start(PositionAdjustFragment.create(new AdjustPositionModel(PositionAdjustFragment.BOOT_POSITION,
                                            settingActivity.getPlatformName(),"",""), null));
                                }
                            }, getString(R.string.dc_default_boot_position)));
                    break;
                case KEY_STOP_GUARD_POSITION:
                    // This row follows the boot row's flow but uses STOP_POSITION, and hiding the
                    // divider marks it as the last row.
                    holder
                            .setText(R.id.name, getString(R.string.dc_ptz_stop_guard_position))
                            .setVisibility(R.id.setting_explain, View.VISIBLE)
                            .setText(R.id.setting_explain, getString(R.string.dc_ptz_stop_guard_position_desc))
                            .setClickListener(R.id.root, v -> showAdasWarning(needsExit -> {
                                if (needsExit) {
                                    SettingAdasActivity.start(settingActivity, settingActivity.getDeviceID(), JSON.toJSONString(settingActivity.hisiMenu));
                                } else {
                                    start(PositionAdjustFragment.create(new AdjustPositionModel(PositionAdjustFragment.STOP_POSITION,
                                            settingActivity.getPlatformName(),"",""), null));
                                }
                            }, getString(R.string.dc_ptz_stop_guard_position)))
                            .setVisibility(R.id.divide, View.GONE);
                    break;
            }
        }

        /**
         * Reacts only when hisiMenu exists and its adas_on is non-empty. With "1", a dialog shows
         * name inside its message; cancel closes it without calling back, and the setting button
         * calls back with true. Any other non-empty value, such as "0", calls back with false at
         * once, which opens the adjust screen.
         */
        public void showAdasWarning(Consumer<Boolean> callback, String name){
            if(!(settingActivity.hisiMenu == null
                    || TextUtils.isEmpty(settingActivity.hisiMenu.getAdas_on()))){
                if("1".equals(settingActivity.hisiMenu.getAdas_on())){
                    MessageDialog dialog = new MessageDialog(settingActivity);
                    dialog.setTitleText(getString(R.string.dc_please_note));
                    dialog.setMessageText((CharSequence) String.format(getString(R.string.dc_ptz_note_adas_open), name));
                    dialog.setLeftButton(settingActivity.getString(R.string.cancel), (View.OnClickListener) null);
                    dialog.setRightButton(settingActivity.getString(R.string.setting), v -> {
                        callback.accept(true);
                    });
                    dialog.show();
                } else{
                    callback.accept(false);
                }
            }
        }


    }

}
