/*
 * Shows and changes two linked dash cam screen settings, the standby mode and the standby screen
 * style, as rows in a setting list. It reads the current values from the host activity's HisiMenu,
 * and each row shows the display name that matches the stored value. Picking a new option in a
 * selection dialog sends the standby and style pair to the device. Only when the device confirms
 * is the local menu updated, the row list rebuilt and the result reported back to the activity.
 * The style row exists only while the standby mode is "1".
 */
package com.mibetro.dashcam.ui.activity.menusetting.dr2200;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.request2.SetPairOption;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.menusetting.base.SettingListAdapter;
import com.mibetro.dashcam.ui.activity.menusetting.base.SettingListFragment;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.service.callback.ResponseListener;

public class ScreenStandbyModeFragment extends SettingListFragment {

    /**
     * Set in onAttach. It is the source of hisiMenu and is told through returnMenuResult after
     * each successful save.
     */
    private ScreenStandbyModeActivity activity;
    private final static String KEY_SCREEN_STANDBY_MODE = "screen_standby_mode";

    /**
     * Position of the current standby value in standbyModeValues, used to preselect the dialog
     * entry. It is only refreshed after a confirmed save.
     */
    private int standbyModeIndex;
    /**
     * Names and values are parallel arrays: index i of a names array labels index i of the
     * matching values array, so a dialog index can be used on either.
     */
    private String[] standbyModeNames;
    private String[] standbyModeValues;
    private final static String KEY_SCREEN_STYLE = "screen_style";
    private int screenStyleIndex;
    private String[] screenStyleNames;
    private String[] screenStyleValues;
    private StandbySettingAdapter adapter;
    private HisiMenu menu;

    public static ScreenStandbyModeFragment newInstance() {
        ScreenStandbyModeFragment fragment = new ScreenStandbyModeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads activity.hisiMenu, so it must run after onAttach has set activity. If the menu is
     * null, both indices keep their default of 0.
     */
    private void initData2(){
        standbyModeNames = getResources().getStringArray(R.array.screen_standby_mode_names);
        standbyModeValues = getResources().getStringArray(R.array.screen_standby_mode_values);
        screenStyleNames = getResources().getStringArray(R.array.screen_style_names);
        screenStyleValues = getResources().getStringArray(R.array.screen_style_values);
        adapter = new StandbySettingAdapter();
        menu = activity.hisiMenu;
        if (menu != null) {
            standbyModeIndex = DashCamUtils.indexOfString(standbyModeValues,menu.getScreenoff_type());
            screenStyleIndex = DashCamUtils.indexOfString(screenStyleValues,menu.getScreenoff_animate_type());
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a ScreenStandbyModeActivity, or this cast throws ClassCastException.
        activity = (ScreenStandbyModeActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach has already run by this point, which initData2 relies on.
        initData2();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        _mActivity.setTitle(getString(R.string.dc_screen_standby_mode_title));
        topImage.setImageResource(R.mipmap.ic_sync_wheelpath);
        topText.setText(R.string.dc_screen_standby_mode_desc);
    }

    @Override
    protected SettingListAdapter createAdapter() {
        return adapter;
    }

    @Override
    protected void setupListeners() {
        // The list is rebuilt from scratch, so calling this again after a save does not duplicate
        // rows. The adapter holds this same list, so a later notifyDataSetChanged shows the new
        // rows.
        items.clear();
        items.add(KEY_SCREEN_STANDBY_MODE);
        // The screen style row is only shown for standby mode "1"
        if ("1".equals(menu.getScreenoff_type())) {
            items.add(KEY_SCREEN_STYLE);
        }
    }

    /**
     * The local menu and indices change only when the device answers true. On false or on an error
     * the menu keeps its old values, so the rows still show the previous setting.
     */
    private void saveSetting(int position, final int index, final String standby, final String style){
        SetPairOption option = new SetPairOption(activity, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean resp) {
                hideCircleProgress();
                if (resp) {
                    menu.setScreenoff_type(standby);
                    standbyModeIndex = DashCamUtils.indexOfString(standbyModeValues, standby);
                    // The style is only stored in standby mode "1". In any other mode the style is
                    // sent as "" and its row is hidden.
                    if ("1".equals(standby)) {
                        menu.setScreenoff_animate_type(style);
                        screenStyleIndex = DashCamUtils.indexOfString(screenStyleValues, style);
                    }
                    // Rebuilding the items adds or drops the style row. For example, a change from
                    // "1" to another mode removes it.
                    setupListeners();
                    adapter.notifyDataSetChanged();
                    activity.returnMenuResult();
                    showSnack(getString(R.string.modify_success));
                } else {
                    showSnack(getString(R.string.modify_fail));
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                hideCircleProgress();
                showSnack(getString(R.string.modify_fail));
            }
        });
        option.sendPair(standby,style);
    }

    private class StandbySettingAdapter extends SettingListAdapter<String> {

        public StandbySettingAdapter() {
            // The adapter shares the fragment's items list rather than a copy of its contents,
            // which is how setupListeners changes what is shown.
            super(ScreenStandbyModeFragment.this.items);
        }


        @Override
        protected int getLayoutId() {
            return R.layout.dc_item_setting;
        }

        @Override
        protected void bindItem(SettingViewHolder holder, String item, int position) {
            switch (item) {
                case KEY_SCREEN_STANDBY_MODE:
                    // The value text is looked up from the menu on every bind, not from the cached
                    // index, so it always follows the last confirmed value.
                    holder.setText(R.id.name, getString(R.string.dc_screen_standby_mode_title))
                          .setVisibility(R.id.setting_explain, View.VISIBLE)
                          .setText(R.id.setting_explain, getString(R.string.dc_screen_standby_mode_explain))
                          .setVisibility(R.id.value, View.VISIBLE)
                          .setText(R.id.value, standbyModeNames[DashCamUtils.indexOfString(standbyModeValues, menu.getScreenoff_type())])
                            .setClickListener(R.id.setting_ll, view -> {
                                // The dialog opens with standbyModeIndex selected, and it returns
                                // the chosen index into standbyModeNames.
                                DashCamUtils.showSelectDialog(activity,getString(R.string.dc_screen_standby_mode_title),"",standbyModeIndex,standbyModeNames,selected->{
                                    onItemSelected(position,selected,KEY_SCREEN_STANDBY_MODE);
                                });
                            });
                    break;
                case KEY_SCREEN_STYLE:
                    holder.setText(R.id.name, getString(R.string.dc_screen_style_title))
                          .setVisibility(R.id.setting_explain, View.VISIBLE)
                          .setText(R.id.setting_explain, getString(R.string.dc_screen_style_explain))
                          .setVisibility(R.id.value, View.VISIBLE)
                          .setText(R.id.value, screenStyleNames[DashCamUtils.indexOfString(screenStyleValues,menu.getScreenoff_animate_type())])
                            .setClickListener(R.id.setting_ll, view -> {
                                DashCamUtils.showSelectDialog(activity,getString(R.string.dc_screen_style_title),"",screenStyleIndex,screenStyleNames,selected -> onItemSelected(position,selected,KEY_SCREEN_STYLE));
                            });
                    break;
                default:
                    break;
            }
        }

        /**
         * The third argument is the row key that opened the dialog. It decides which of the two
         * values the selected index refers to.
         */
        private void onItemSelected(int position,final int selected,String style){
            showCircleProgress();
            switch (style){
                case KEY_SCREEN_STANDBY_MODE:
                    // For example, picking index k sends standbyModeValues[k]. If that value is
                    // "1", the style is reset to "1" in the same request. Otherwise the style goes
                    // out empty.
                    final String standby = standbyModeValues[selected];
                    // Standby mode "1" also resets the screen style to "1"
                    final String style2 = "1".equals(standby)?"1":"";
                    saveSetting(position,selected,standby,style2);
                    break;
                case KEY_SCREEN_STYLE:
                    final String style3 = screenStyleValues[selected];
                    // A style choice always sends standby "1" with it, because the style row only
                    // exists in that mode.
                    final String standby2 ="1";
                    saveSetting(position,selected,standby2,style3);
                    break;
            }
        }
    }

}
