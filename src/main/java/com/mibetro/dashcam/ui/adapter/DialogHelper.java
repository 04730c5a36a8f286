package com.mibetro.dashcam.ui.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiDeviceAttr;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.AboutActivity;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.activity.DeviceSDCardActivity;
import com.mibetro.dashcam.ui.activity.bind.guide.DeviceCameraAngleCheckActivity;
import com.mibetro.dashcam.ui.view.PassportDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.SelectListDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Settings list of the v2 (hisi) cameras, the counterpart of SettingAdapter. Each row is one
 * SettingMenu: a separator, a group label or a setting. A setting row shows the camera's value from
 * HisiMenu (or the clock from HisiDeviceAttr); a tap picks a new value in a list dialog and hands
 * the camera string to OnSettingChangeListener, or, for a row that opens a screen or runs an
 * action, hands on the row alone (value null).
 */
public class DialogHelper extends RecyclerView.Adapter<DialogHelper.SettingViewHolder> {

    private static final int TYPE_LINE = 0;
    private static final int TYPE_LABEL = 1;
    private static final int TYPE_ITEM = 2;

    private final BaseDeviceActivity activity;
    private OnSettingChangeListener listener;
    private List<SettingMenu> menus = new ArrayList<>();
    private HisiMenu menu;
    private HisiDeviceAttr deviceAttr;
    private String wifiKey;

    public DialogHelper(BaseDeviceActivity activity) {
        this.activity = activity;
    }

    public void setOnSettingChangeListener(OnSettingChangeListener listener) {
        this.listener = listener;
    }

    public void setMenus(List<SettingMenu> menus) {
        this.menus = menus;
        notifyDataSetChanged();
    }

    public void setData(HisiMenu menu, HisiDeviceAttr deviceAttr, String wifiKey) {
        this.deviceAttr = deviceAttr;
        setData(menu, wifiKey);
    }

    public void setData(HisiMenu menu, String wifiKey) {
        this.menu = menu;
        this.wifiKey = wifiKey;
        notifyDataSetChanged();
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    public void refreshAll() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        SettingMenu settingMenu = menus.get(position);
        if (settingMenu == SettingMenu.BG_LINE || settingMenu == SettingMenu.GROUP_DIVIDER) {
            return TYPE_LINE;
        }
        return settingMenu.name().startsWith("GROUP_") ? TYPE_LABEL : TYPE_ITEM;
    }

    @Override
    public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_LINE ? R.layout.dc_item_setting_line
                : viewType == TYPE_LABEL ? R.layout.dc_item_setting_lable : R.layout.dc_item_setting;
        return new SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(SettingViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_LABEL) {
            holder.bindLabel(menus.get(position));
        } else if (type == TYPE_ITEM) {
            // An item followed by a separator, or the last one, hides its divider.
            boolean last = position == getItemCount() - 1 || getItemViewType(position + 1) == TYPE_LINE;
            holder.bind(menus.get(position), last ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return menus == null ? 0 : menus.size();
    }

    /**
     * Title, value names and camera values of a row set through a list, or null for other rows.
     */
    private Choice choiceFor(SettingMenu settingMenu) {
        switch (settingMenu) {
            case WIFI_SETTING:
                return new Choice(R.string.dc_wifi_setting, R.array.pwr_On_wifi_names, R.array.dc_hisi_switch_values, menu.getWifibootenable());
            case BOOT_MUSIC:
                return new Choice(R.string.dc_boot_music_title, R.array.boot_music_names, R.array.dc_hisi_switch_values, menu.getBootmusic());
            case AUDIO:
                return new Choice(R.string.dc_audio_title, R.array.mic_names, R.array.hisi_mic_values, menu.getAudioin_mute());
            case SCREEN_POWER_DOWN_TIME:
                return new Choice(R.string.dc_screen_power_down_title, R.array.lcd_power_names, R.array.dc_hisi_screen_power_down_values, menu.getScreenautosleep_time());
            case GSENSOR:
                return new Choice(R.string.dc_gsensor_title, R.array.dc_hisi_level_names, R.array.dc_hisi_level_values, menu.getCollision_level());
            case VOLUME:
                return new Choice(R.string.dc_volume_title, R.array.vol_names, R.array.dc_hisi_level_values, menu.getVolume());
            case TIME_LAPSE:
                return new Choice(R.string.dc_time_lapse_title, R.array.time_lapse_names, R.array.hisi_time_lapse_valuse, menu.getLapserec_on());
            case VOICE_CONTROL:
                return new Choice(R.string.dc_speech_senser_title, R.array.voice_control_names, R.array.hisi_voice_control_values, menu.getVoicecontrolenable());
            case P1N:
                return new Choice(R.string.dc_p1n_title, R.array.dc_hisi_switch_names, R.array.dc_hisi_switch_values, menu.getP1N0enable());
            case BACKSENSORREC:
                return new Choice(R.string.dc_backsensorrec_title, R.array.dc_hisi_switch_names, R.array.dc_hisi_switch_values, menu.getBacksensorrec());
            case REARVIEW:
                return new Choice(R.string.dc_rearview_title, R.array.dc_hisi_switch_names, R.array.dc_hisi_switch_values, menu.getRearview());
            case RECORD_TIME:
                return new Choice(R.string.dc_record_time_title, R.array.record_time_names, R.array.dc_hisi_record_time_values, menu.getSplittime());
            case PARK_MONITOR_THRESHOLD:
                return new Choice(R.string.dc_park_threshold_title, R.array.parking_monitor_threshold_names, R.array.hisi_praking_monitor_threshold_values, menu.getParking_threshold());
            case PARK_MONITOR_ENTERTIME:
                return new Choice(R.string.dc_park_enter_time_title, R.array.parking_monitor_entertime_names, R.array.hisi_praking_monitor_entertime_values, menu.getParking_entertime());
            case WDR:
                return new Choice(R.string.dc_wdr_title, R.array.wdr_names, R.array.hisi_wdr_values, menu.getWdr_enable());
            case FATIGUE_DRIVING:
                return new Choice(R.string.dc_fatigue_driving_title, R.array.dc_hisi_switch_names, R.array.dc_hisi_switch_values, menu.getCar_warning());
            case SCREEN_BRIGHTLNESS:
                return new Choice(R.string.dc_screen_brightness_title, R.array.dc_hisi_level_names, R.array.dc_hisi_level_values, menu.getLcdbrightness());
            case SCREEN_SAVER:
                return new Choice(R.string.dc_screen_saver_title, R.array.lcd_power_names, R.array.dc_hisi_screen_power_down_values, menu.getScreensaver_time());
            case LOGO_WATER_MARK:
                return new Choice(R.string.dc_logo_water_mark_title, R.array.logo_water_mark_names, R.array.dc_hisi_switch_values, menu.getLogoshowenable());
            case SPEED_WATERMARK:
                return new Choice(R.string.speed_water_mark_settings, R.array.water_mark_names, R.array.dc_hisi_switch_values, menu.getWatermark_on());
            case DATEFORMAT:
                return new Choice(R.string.dc_date_format_unit, R.array.date_format_names, R.array.dc_hisi_date_format_values, menu.getDateformat());
            case VIDEO_CODE:
                return new Choice(R.string.dc_video_code_title, R.array.video_code_dr0016_names, R.array.hisi_video_code_values, menu.getVideoencode());
            case VIDEO_RESOLUTION:
                boolean hevc = "hevc".equals(menu.getVideoencode());
                return new Choice(R.string.dc_video_resolution_title, hevc ? R.array.video_265_resolution_names : R.array.video_264_resolution_names,
                        hevc ? R.array.hisi_video_265_resolution_values : R.array.hisi_video_264_resolution_values, menu.getResolution());
            case SPEEDUNIT:
                return new Choice(R.string.dc_speed_unit_title, R.array.speed_unit_names, R.array.speed_unit_values, menu.getSpeed_unit());
            case SOUNDENABLE:
                return new Choice(R.string.dc_sound_enable_title, R.array.dc_hisi_switch_names, R.array.dc_hisi_switch_values, menu.getSoundenable());
            case VOICE_LANGUAGE:
                String[] languages = menu.getLanguage_support() != null ? menu.getLanguage_support() : new String[0];
                return new Choice(activity.getString(R.string.dc_voice_language_title), languages, languages, menu.getLanguage_default());
            default:
                return null;
        }
    }

    /**
     * Title of a row that opens a screen or runs an action; 0 for rows that are not such rows.
     */
    private static int actionTitle(SettingMenu settingMenu) {
        switch (settingMenu) {
            case WIFI_SETTING_ROUTE: return R.string.dc_wifi_setting;
            case AUDIO_ROUTE: return R.string.dc_audio_title;
            case SYSTEMTIME:
            case SYSTEMTIME_ROUTE: return R.string.dc_timeStamp_title;
            case GSENSOR_ROUTE: return R.string.dc_gsensor_title;
            case TIME_LAPSE_ROUTE: return R.string.dc_time_lapse_title;
            case VIDEO_SETTING: return R.string.dc_video_setting;
            case VIDEO_CODE_ROUTE: return R.string.dc_video_code_title;
            case PARK_MONITORING: return R.string.dc_praking_monitor_title;
            case PARK_MONITOR_THRESHOLD_ROUTE: return R.string.dc_park_threshold_title;
            case PARK_MONITOR_ENTERTIME_ROUTE: return R.string.dc_park_enter_time_title;
            case ADAS: return R.string.dc_adas_title;
            case ELECTRONIC_DOG: return R.string.dc_electronic_dog_title;
            case P1N_ROUTE: return R.string.dc_p1n_title;
            case VOICE_CONTROL_ROUTE: return R.string.dc_speech_senser_title;
            case WDR_ROUTE: return R.string.dc_wdr_title;
            case SPEED_WATERMARK_ROUTE: return R.string.speed_water_mark_settings;
            case ADVANCED_SETTING: return R.string.dc_advanced_setting_title;
            case TIME_ZONE: return R.string.dc_time_zone_title;
            case WHEELPATH_ENTRANCE: return R.string.dc_setting_sync_wheelpath_support_data;
            case PTZ: return R.string.dc_ptz_title;
            case SCREEN_STANDBY_MODE: return R.string.dc_screen_standby_mode_title;
            case TURN_ON_OFF_ALERT: return R.string.dc_turn_on_off_alert_title;
            case GET_LOG: return R.string.dc_get_log_title;
            case AR_NAVIGATION: return R.string.dc_ar_navigation_title;
            case SD_FORMAT: return R.string.dc_sd_format_title;
            case SD_STATUS: return R.string.dc_sd_status_title;
            case RESET: return R.string.dc_reset_title;
            case ABOUT: return R.string.dc_about_title;
            case CAMERA_CALIBRATE: return R.string.dc_camera_calibrate_title;
            case SET_WIFI_PASSPORT: return R.string.dc_wifi_passport_title;
            default: return 0;
        }
    }

    private static int indexOf(String value, String[] values) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }

    private String cameraClock() {
        if (deviceAttr == null || TextUtils.isEmpty(deviceAttr.getDevts())) {
            return "";
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new SimpleDateFormat("yyyyMMddHHmmss").parse(deviceAttr.getDevts()));
        } catch (ParseException e) {
            return deviceAttr.getDevts();
        }
    }

    private final class Choice {
        final String title;
        final String[] names;
        final String[] values;
        final String current;

        Choice(int titleRes, int namesRes, int valuesRes, String current) {
            this(activity.getString(titleRes), activity.getResources().getStringArray(namesRes),
                    activity.getResources().getStringArray(valuesRes), current);
        }

        Choice(String title, String[] names, String[] values, String current) {
            this.title = title;
            this.names = names;
            this.values = values;
            this.current = current;
        }
    }

    public class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView valueView;
        View dividerView;

        public SettingViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            dividerView = itemView.findViewById(R.id.divide);
        }

        void bindLabel(SettingMenu settingMenu) {
            if (nameView != null) {
                int res = settingMenu == SettingMenu.GROUP_VIDEO ? R.string.dc_video_setting
                        : settingMenu == SettingMenu.GROUP_SYSTEM ? R.string.dc_setting_group_system : R.string.dc_setting_group_other;
                nameView.setText(res);
            }
        }

        /**
         * A list row shows the name of the camera's value and takes taps only once the menu is
         * loaded; the other rows always take taps.
         */
        void bind(SettingMenu settingMenu, int dividerVisibility) {
            dividerView.setVisibility(dividerVisibility);
            Choice choice = menu != null ? choiceFor(settingMenu) : null;
            if (choice != null) {
                nameView.setText(choice.title);
                int index = indexOf(choice.current, choice.values);
                valueView.setText(TextUtils.isEmpty(choice.current) || choice.names.length == 0 || index < 0 ? ""
                        : choice.names[Math.min(index, choice.names.length - 1)]);
                itemView.setOnClickListener(TextUtils.isEmpty(choice.current) ? null : this);
                return;
            }
            int title = actionTitle(settingMenu);
            nameView.setText(title != 0 ? activity.getString(title) : "");
            valueView.setText(settingMenu == SettingMenu.SYSTEMTIME ? cameraClock() : "");
            itemView.setOnClickListener(title != 0 && (menu != null || settingMenu == SettingMenu.ABOUT || settingMenu == SettingMenu.SD_STATUS) ? this : null);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position < 0) {
                return;
            }
            final SettingMenu settingMenu = menus.get(position);
            final Choice choice = menu != null ? choiceFor(settingMenu) : null;
            if (choice != null) {
                // Picking the value the camera already has sends nothing.
                final int index = indexOf(choice.current, choice.values);
                SelectListDialog dialog = new SelectListDialog(activity);
                dialog.setDialogTitle(choice.title);
                dialog.setSingleChoiceItems(Arrays.asList(choice.names), index);
                dialog.setListener(which -> {
                    if (which != index) {
                        notifyChange(choice.values[which], settingMenu);
                    } else {
                        activity.showSnack(activity.getString(R.string.modify_success));
                    }
                });
                dialog.show();
                return;
            }
            switch (settingMenu) {
                case SET_WIFI_PASSPORT:
                    PassportDialog passportDialog = new PassportDialog(activity, wifiKey);
                    passportDialog.setTitle(activity.getString(R.string.dc_wifi_passport_title));
                    passportDialog.show();
                    break;
                case ABOUT:
                    Intent about = activity.newIntent(AboutActivity.class);
                    if (deviceAttr != null) {
                        about.putExtra("version", deviceAttr.getSoftversion());
                        about.putExtra("versionDate", deviceAttr.getSoftversion_date());
                    }
                    activity.startActivity(about);
                    break;
                case SD_STATUS:
                    activity.startActivity(activity.newIntent(DeviceSDCardActivity.class));
                    break;
                case CAMERA_CALIBRATE:
                    Intent calibrate = activity.newIntent(DeviceCameraAngleCheckActivity.class);
                    calibrate.putExtra("plugin", activity.getPlatformName());
                    calibrate.putExtra("extra_flag", false);
                    activity.startActivity(calibrate);
                    break;
                case RESET:
                    MessageDialog resetDialog = new MessageDialog(activity);
                    resetDialog.setMessageText(activity.getString(R.string.dc_reset_dialog_title));
                    resetDialog.setLeftButton(activity.getString(R.string.cancel), null);
                    resetDialog.setRightButton(activity.getString(R.string.confirm), view -> notifyChange(null, settingMenu));
                    resetDialog.show();
                    break;
                default:
                    notifyChange(null, settingMenu);
                    break;
            }
        }

        private void notifyChange(String value, SettingMenu settingMenu) {
            if (listener != null) {
                listener.onSettingChanged(value, settingMenu);
            }
        }
    }

    public interface OnSettingChangeListener {
        void onSettingChanged(String value, SettingMenu menu);
    }

    /**
     * Picks a speed unit for the watermark screens.
     */
    public interface UnitPickerListener {
    }
}
