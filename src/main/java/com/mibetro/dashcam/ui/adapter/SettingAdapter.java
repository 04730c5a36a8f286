/*
 * Drives a settings list in a RecyclerView. Each SettingMenu entry becomes a divider, a group
 * label or a setting row, and a setting row shows the device's current raw value as a label: it
 * finds the raw value in a values array and takes the same index from a names array. setMenuList
 * supplies the rows, and updateSettings or updateSettingsWithTimestamp supply device state and
 * redraw. A tap opens a choice or confirmation dialog, starts another activity, or hands a raw
 * value or null to the SettingChangeListener set through setPresenter. Several tables are picked
 * once in the constructor by the activity's platform name.
 */
package com.mibetro.dashcam.ui.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.CarDVTimestamp;
import com.mibetro.dashcam.model.MenuSettings;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.ui.activity.AboutActivity;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.activity.DeviceSDCardActivity;
import com.mibetro.dashcam.ui.activity.bind.guide.DeviceCameraAngleCheckActivity;
import com.mibetro.dashcam.ui.presenter.impl.DeviceSettingPresenter;
import com.mibetro.dashcam.ui.view.PassportDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.SelectListDialog;

import java.util.Arrays;
import java.util.List;

public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.SettingViewHolder> {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder and
     * onBindViewHolder: TYPE_LINE for divider entries, TYPE_LABEL for group entries, TYPE_ITEM for
     * every other setting row.
     */
    private final int TYPE_LINE = 0;
    private final int TYPE_LABEL = 1;
    private final int TYPE_ITEM = 2;

    /**
     * The activity supplies the platform name that selects option tables, the resources and
     * strings, the dialogs' context, snack messages, intents through newIntent, and the window
     * whose keep-screen-on flag reset and format set.
     */
    private BaseDeviceActivity activity;
    /**
     * Receives each change as a raw value or null, plus the menu. Only setPresenter assigns it,
     * and the click paths call it without a null check, so setPresenter must run before any row
     * can be tapped.
     */
    private SettingChangeListener listener;
    private List<SettingMenu> menuList;
    /**
     * Latest device settings, replaced by either update method. While null, every row that shows a
     * device value is bound blank with no click listener. The matching click branches also require
     * it, so nothing can be changed before the first update.
     */
    private MenuSettings settings;
    /**
     * Only updateSettingsWithTimestamp sets this; updateSettings leaves the previous one in place.
     * The SYSTEMTIME row stays blank and unclickable until it is non-null.
     */
    private CarDVTimestamp timestamp;
    /**
     * Raw WiFi passport from the last update, handed unchanged to PassportDialog. It is never
     * displayed in the list.
     */
    private String wifiPassport;

    /**
     * Each names/values pair is matched by index: names[i] is the label shown in the row and
     * offered in the dialog, and values[i] is the raw string compared with the device setting and
     * sent back on change. For example, with names {"Off","On"} and values {"0","1"}, a device
     * value "1" shows "On", and choosing "Off" sends "0". Both arrays of a pair need the same
     * length, or a choice can index past the values array.
     */
    private String[] gsensorNames;
    private String[] gsensorValues;
    private String[] lcdPowerNames;
    private String[] lcdPowerValues;
    private String[] wifiNames;
    private String[] wifiValues;
    private String[] micNames;
    private String[] micValues;
    private String[] volumeNames;
    private String[] volumeValues;
    private String[] videoQualityNames;
    private String[] videoQualityValues;


    private String[] speechSenserNames;
    private String[] speechSenserValues;
    private String[] bootMusicNames;
    private String[] bootMusicValues;
    private String[] parkMonitoringNames;
    private String[] parkMonitoringValues;
    private String[] recordTimeNames;
    private String[] recordTimeValues;
    private String[] parkEnterTimeNames;
    private String[] parkEnterTimeValues;
    private String[] wdrNames;
    private String[] wdrValues;
    private String[] p1nHzNames;
    private String[] p1nHzValues;
    private String[] timeLapseNames;
    private String[] timeLapseValues;
    private String[] logoWaterMarkNames;
    private String[] logoWaterMarkValues;
    private String[] speedWaterMarkNames;
    private String[] speedWaterMarkValues;
    private String[] adasNames;
    private String[] adasValues;

    /**
     * Same index pairing as the other tables; both arrays always come from the date format
     * resources, with no platform switch.
     */
    private final String[] dateFormatNames;
    private final String[] dateFormatValues;


    /**
     * Loads every option table once and nothing reloads them later, so the activity must report
     * its final platform name by the time the adapter is built. Platform checks compare exact
     * strings with equals, so a null or differently spelled platform name takes the default
     * tables.
     */
    public SettingAdapter(BaseDeviceActivity activity) {
        this.activity = activity;
        // Mai2800HisiDashCam pairs the three-item G-sensor labels with its own values array; every
        // other platform uses the default label and value arrays.
        if ("Mai2800HisiDashCam".equals(this.activity.getPlatformName())) {
            gsensorNames = this.activity.getResources().getStringArray(R.array.three_item_gsensor_names);
            gsensorValues = this.activity.getResources().getStringArray(R.array.mstar_three_item_gsensor_values);
        }else{
            gsensorNames = this.activity.getResources().getStringArray(R.array.gsensor_names);
            gsensorValues = this.activity.getResources().getStringArray(R.array.gsensor_values);
        }

        lcdPowerNames    = this.activity.getResources().getStringArray(R.array.lcd_power_names);
        lcdPowerValues   = this.activity.getResources().getStringArray(R.array.lcd_power_values);
        wifiNames        = this.activity.getResources().getStringArray(R.array.pwr_On_wifi_names);
        wifiValues       = this.activity.getResources().getStringArray(R.array.apk_pwr_On_wifi_values);
        micNames         = this.activity.getResources().getStringArray(R.array.mic_names);
        micValues        = this.activity.getResources().getStringArray(R.array.apk_mic_values);

        // The default volume tables are loaded first and then replaced for Mai2800HisiDashCam, so
        // on that platform both arrays come from the alternate resources. Names and values are
        // swapped together to keep their indices paired.
        volumeNames     = this.activity.getResources().getStringArray(R.array.vol_names);
        volumeValues    = this.activity.getResources().getStringArray(R.array.apk_vol_values);
        if ("Mai2800HisiDashCam".equals(this.activity.getPlatformName())) {
            volumeNames = this.activity.getResources().getStringArray(R.array.vol_names_0011);
            volumeValues = this.activity.getResources().getStringArray(R.array.new_apk_vol_values);
        }

        videoQualityNames     = this.activity.getResources().getStringArray(R.array.video_quality_names);
        videoQualityValues    = this.activity.getResources().getStringArray(R.array.apk_video_quality_values);


        // MAIDashCam1s and MaiDashCamLowCostDown share an alternate speech sensitivity pair; any
        // other platform name gets the default pair.
        if("MAIDashCam1s".equals(this.activity.getPlatformName()) ||
                "MaiDashCamLowCostDown".equals(this.activity.getPlatformName())){
            speechSenserNames   = this.activity.getResources().getStringArray(R.array.speech_senser_0008_names);
            speechSenserValues  = this.activity.getResources().getStringArray(R.array.apk_speech_senser_0008_values);
        }else {
            speechSenserNames   = this.activity.getResources().getStringArray(R.array.speech_senser_names);
            speechSenserValues  = this.activity.getResources().getStringArray(R.array.apk_speech_senser_values);
        }

        bootMusicNames = this.activity.getResources().getStringArray(R.array.boot_music_names);
        bootMusicValues = this.activity.getResources().getStringArray(R.array.boot_music_values);
        parkMonitoringNames = this.activity.getResources().getStringArray(R.array.park_monitoring_names);
        parkMonitoringValues = this.activity.getResources().getStringArray(R.array.park_monitoring_values);
        recordTimeNames = this.activity.getResources().getStringArray(R.array.record_time_names);
        recordTimeValues = this.activity.getResources().getStringArray(R.array.record_time_values);


        // Mai2800HisiDashCam gets its own parking enter-time tables. On that platform bind still
        // takes the row label from these tables, but a tap passes null to the listener instead of
        // opening a choice dialog built from them.
        if("Mai2800HisiDashCam".equals(this.activity.getPlatformName()) ){
            parkEnterTimeNames  = this.activity.getResources().getStringArray(R.array.parking_entertime_names_2500);
            parkEnterTimeValues = this.activity.getResources().getStringArray(R.array.mstar_parking_entertime_values);
        }else {
            parkEnterTimeNames  = this.activity.getResources().getStringArray(R.array.parking_entertime_names);
            parkEnterTimeValues = this.activity.getResources().getStringArray(R.array.parking_entertime_values);
        }

        wdrNames = this.activity.getResources().getStringArray(R.array.wdr_names);
        wdrValues = this.activity.getResources().getStringArray(R.array.wdr_values);
        p1nHzNames = this.activity.getResources().getStringArray(R.array.p1n_hz_names);
        p1nHzValues = this.activity.getResources().getStringArray(R.array.p1n_hz_values);
        timeLapseNames = this.activity.getResources().getStringArray(R.array.time_lapse_names);
        timeLapseValues =this.activity.getResources().getStringArray(R.array.time_lapse_valuse);
        logoWaterMarkNames = this.activity.getResources().getStringArray(R.array.logo_water_mark_names);
        logoWaterMarkValues = this.activity.getResources().getStringArray(R.array.logo_water_mark_values);
        // The speed watermark labels are the same on every platform and only the values array
        // switches. Each values array must therefore line up index by index with the shared label
        // array.
        speedWaterMarkNames = this.activity.getResources().getStringArray(R.array.water_mark_names);
        if("Mai2800HisiDashCam".equals(this.activity.getPlatformName())){
            speedWaterMarkValues = this.activity.getResources().getStringArray(R.array.mstar_water_mark_values);
        }else{
            speedWaterMarkValues = this.activity.getResources().getStringArray(R.array.water_mark_values);
        }
        adasNames = this.activity.getResources().getStringArray(R.array.adas_names);
        // ADAS values, and the date format values below, always come from the mstar arrays
        // whatever the platform name.
        adasValues = this.activity.getResources().getStringArray(R.array.mstar_adas_values);

        dateFormatNames = this.activity.getResources().getStringArray(R.array.date_format_names);
        dateFormatValues=this.activity.getResources().getStringArray(R.array.mstar_date_format_values);
    }

    /**
     * Stores the caller's list without notifying the adapter, so rows change on screen only after
     * a later update call or notify. getItemCount and every bind read this list, so it must be set
     * before the first layout.
     */
    public void setMenuList(List<SettingMenu> menuList) {
        this.menuList = menuList;
    }

    // Position of value in array; -1 when not found.
    public int indexOf(String value, String[] array) {
        // Matching is exact and case-sensitive, and entries must be non-null. A null value never
        // matches, so it also gives -1. For example, indexOf("b", {"a","b"}) is 1, and indexOf("x",
        // {"a","b"}) is -1, so no label is shown and no option preselected.
        for (int i = 0; i < array.length; i++) {
            if (array[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }

    // Label of value, or "" when the device's value is not in the table.
    private String nameOf(String value, String[] names, String[] values) {
        int index = indexOf(value, values);
        // names is indexed with the position found in values, so a names array shorter than its
        // values array can throw for later entries.
        return index < 0 ? "" : names[index];
    }

    /**
     * GROUP_SYSTEM and GROUP_VIDEO become labels, BG_LINE becomes a divider, and any other
     * constant becomes a setting row. onBindViewHolder also calls this for the next position to
     * decide divider visibility.
     */
    @Override
    public int getItemViewType(int position) {
        SettingMenu settingMenu = menuList.get(position);
        if (SettingMenu.GROUP_SYSTEM.equals(settingMenu) || SettingMenu.GROUP_VIDEO.equals(settingMenu)) {
            return TYPE_LABEL;
        } else if(SettingMenu.BG_LINE.equals(settingMenu)){
            return TYPE_LINE;
        }else{
            return TYPE_ITEM;
        }
    }

    /**
     * Each view type inflates its own layout, but all three share SettingViewHolder; only setting
     * rows go through bind, which uses the name, value and divider views.
     */
    @Override
    public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LINE) {
            return new SettingAdapter.SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting_line, parent, false));
        } else if (TYPE_LABEL == viewType) {
            return new SettingAdapter.SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting_lable, parent, false));
        } else {
            return new SettingAdapter.SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(SettingViewHolder holder, int position) {
        // A divider in the first position returns early. Dividers elsewhere fall through both
        // branches below untouched, so divider rows are never bound. Label rows go to bindLine,
        // which changes nothing.
        if(position == 0){
            if(getItemViewType(position) == TYPE_LINE){
                return;
            }
        }
        if (TYPE_LABEL == getItemViewType(position)) {
            holder.bindLine(menuList.get(position));
        } else if (TYPE_ITEM == getItemViewType(position)) {
            // A setting row hides its own bottom divider when the next entry is a divider or when
            // it is the last row, so two lines never stack and the list ends without a line. For
            // example, with [GROUP_SYSTEM, GSENSOR, VOLUME, BG_LINE, ABOUT], GSENSOR gets VISIBLE,
            // VOLUME gets INVISIBLE because a divider follows, and ABOUT gets INVISIBLE as the
            // last row.
            if (position < getItemCount() - 1) {
                if (getItemViewType(position+1) == TYPE_LINE) {
                    holder.bind(menuList.get(position), View.INVISIBLE);
                }else{
                    holder.bind(menuList.get(position), View.VISIBLE);
                }

            } else if (position == getItemCount() - 1) {
                if (TYPE_ITEM == getItemViewType(position)) {
                    holder.bind(menuList.get(position), View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Replaces settings, timestamp and WiFi passport together, then redraws every row. The redraw
     * also rebinds click listeners, since whether a row is clickable depends on these values.
     */
    public void updateSettingsWithTimestamp(MenuSettings settings, CarDVTimestamp timestamp, String wifiPassport) {
        this.settings = settings;
        this.timestamp = timestamp;
        this.wifiPassport = wifiPassport;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return menuList.size();
    }

    /**
     * Same as updateSettingsWithTimestamp but keeps the timestamp already held, which the time row
     * goes on showing.
     */
    public void updateSettings(MenuSettings settings, String wifiPassport) {
        this.settings = settings;
        this.wifiPassport = wifiPassport;
        notifyDataSetChanged();
    }

    /**
     * The presenter is stored as the SettingChangeListener that receives every change and action
     * from the rows.
     */
    public void setPresenter(DeviceSettingPresenter presenter) {
        listener = presenter;
    }

    /**
     * One holder class serves all three layouts. It is its own click handler: bind attaches it to
     * or removes it from itemView per row, and onClick reads the menu at the adapter position
     * current when the click happens.
     */
    public class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView valueView;
        View arrowView;
        View dividerView;

        public SettingViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            dividerView =itemView.findViewById(R.id.divide);
        }

        public void bindLine(SettingMenu menu){

        }
        /**
         * Sets the title, the value label and clickability for one menu entry. Value rows follow
         * one rule: when settings holds a non-empty raw value, show its label from nameOf and
         * attach this holder as click listener; otherwise blank the value and remove the listener.
         * The removal matters because a recycled holder may still carry the listener of the row it
         * showed before. Action rows always get an empty value and a listener. visible, from
         * onBindViewHolder, sets the divider.
         */
        public void bind(SettingMenu menu, int visible) {
            switch (menu) {

                // Only emptiness of the raw value is checked here, not membership in the table. A
                // device value missing from lcdPowerValues shows an empty label, yet the row stays
                // clickable and its dialog opens with nothing preselected. The other table-backed
                // rows below behave the same way.
                case SCREEN_POWER_DOWN_TIME:
                    nameView.setText(R.string.dc_screen_power_down_title);
                    if (settings != null && !TextUtils.isEmpty(settings.getLCDPower())) {
                        valueView.setText(nameOf(settings.getLCDPower(), lcdPowerNames, lcdPowerValues));
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case WIFI_SETTING:
                    nameView.setText(R.string.dc_wifi_setting);
                    if (settings != null && !TextUtils.isEmpty(settings.getApkPwrOnWifi())) {
                        valueView.setText(nameOf(settings.getApkPwrOnWifi(), wifiNames, wifiValues));
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                // The passport is never shown in the row; the value stays empty, and the dialog
                // opened on tap receives the passport.
                case SET_WIFI_PASSPORT:
                    nameView.setText(R.string.dc_wifi_passport_title);
                    valueView.setText("");
                    itemView.setOnClickListener(this);
                    break;
                case GSENSOR:
                    nameView.setText(R.string.dc_gsensor_title);
                    if (settings != null && !TextUtils.isEmpty(settings.getGSensor())) {
                        valueView.setText(nameOf(settings.getGSensor(), gsensorNames, gsensorValues));
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case VIDEO_QUALITY:
                    nameView.setText(R.string.dc_video_quality_title);
                    if (settings != null && !TextUtils.isEmpty(settings.getApkRecQuality())) {
                        valueView.setText(nameOf(settings.getApkRecQuality(), videoQualityNames, videoQualityValues));
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case AUDIO:
                    nameView.setText(R.string.dc_audio_title);
                    if (settings != null && !TextUtils.isEmpty(settings.getApkGetMic())) {
                        valueView.setText(nameOf(settings.getApkGetMic(), micNames, micValues));
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }

                    break;
                case VOLUME:
                    nameView.setText(R.string.dc_volume_title);
                    if (settings != null && !TextUtils.isEmpty(settings.getApkGetVol())) {
                        valueView.setText(nameOf(settings.getApkGetVol(), volumeNames, volumeValues));
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case VOICE_CONTROL:
                    nameView.setText(R.string.dc_speech_senser_title);
                    if (settings != null && !TextUtils.isEmpty(settings.getApkGetSpeechSens())) {
                        valueView.setText(nameOf(settings.getApkGetSpeechSens(), speechSenserNames, speechSenserValues));
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                // On Mai2800HisiDashCam, the device's date format code is copied into the
                // timestamp with setType before formatting, so the time shown follows the format
                // the device reports. This changes the held timestamp object, so later formatting
                // of it uses that type too. Other platforms format the timestamp as stored. On
                // every platform the row needs both settings and a timestamp to show a value and
                // become clickable; with settings null the first branch is skipped and the final
                // else blanks the row.
                case SYSTEMTIME:
                    nameView.setText(R.string.dc_timeStamp_title);
                    if (settings!=null && "Mai2800HisiDashCam".equals(activity.getPlatformName())){
                        String type=settings.getDateTimeFormat();
                        if (timestamp != null) {
                            timestamp.setType(type);
                            valueView.setText(timestamp.formatDateString(activity));
                            itemView.setOnClickListener(this);
                        } else {
                            valueView.setText("");
                            itemView.setOnClickListener(null);
                        }
                    }else if (settings != null && timestamp != null) {
                        valueView.setText(timestamp.formatDateString(activity));
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case CAMERA_CALIBRATE:
                    nameView.setText(R.string.dc_camera_calibrate_title);
                    valueView.setText("");
                    itemView.setOnClickListener(this);
                    break;
                case SD_STATUS:
                    nameView.setText(R.string.dc_sd_status_title);
                    valueView.setText("");
                    itemView.setOnClickListener(this);
                    break;
                case RESET:
                    nameView.setText(R.string.dc_reset_title);
                    valueView.setText("");
                    itemView.setOnClickListener(this);
                    break;
                case ABOUT:
                    nameView.setText(R.string.dc_about_title);
                    valueView.setText("");
                    itemView.setOnClickListener(this);
                    break;
                case ADVANCED_SETTING:
                    nameView.setText(R.string.dc_advanced_setting_title);
                    valueView.setText("");
                    itemView.setOnClickListener(this);
                    break;
                case BOOT_MUSIC:
                    nameView.setText(R.string.dc_boot_music_title);
                    if (settings != null && !TextUtils.isEmpty(settings.getBootMusic())) {
                        valueView.setText(nameOf(settings.getBootMusic(), bootMusicNames, bootMusicValues));
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case PARK_MONITORING:
                    nameView.setText(R.string.dc_praking_monitor_title);
                    if (settings != null && !TextUtils.isEmpty(settings.getParkMonitoring())) {
                        valueView.setText(nameOf(settings.getParkMonitoring(), parkMonitoringNames, parkMonitoringValues));
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                // PARK_MONITORING_ACC shows the same title, reads the same parking monitoring
                // value and uses the same tables as PARK_MONITORING; only the menu constant that
                // later reaches the listener differs.
                case PARK_MONITORING_ACC:
                    nameView.setText(R.string.dc_praking_monitor_title);
                    if (settings != null && !TextUtils.isEmpty(settings.getParkMonitoring())) {
                        valueView.setText(nameOf(settings.getParkMonitoring(), parkMonitoringNames, parkMonitoringValues));
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                // The enter-time label comes from getPowerOffDelay, looked up in the enter-time
                // tables chosen by platform in the constructor.
                case PARK_MONITOR_ENTERTIME:
                    nameView.setText(R.string.dc_park_enter_time_title);
                    if (settings != null && !TextUtils.isEmpty(settings.getPowerOffDelay())) {
                        valueView.setText(nameOf(settings.getPowerOffDelay(), parkEnterTimeNames, parkEnterTimeValues));
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case TIME_LAPSE:
                    nameView.setText(R.string.dc_time_lapse_title);
                    if (settings != null && !TextUtils.isEmpty(settings.getTimelapse())) {
                        valueView.setText(nameOf(settings.getTimelapse(), timeLapseNames, timeLapseValues));
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;

                case RECORD_TIME:
                    nameView.setText(R.string.dc_record_time_title);
                    if (settings != null && !TextUtils.isEmpty(settings.getLoopingVideo())) {
                        valueView.setText(nameOf(settings.getLoopingVideo(), recordTimeNames, recordTimeValues));
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;

                case WDR:
                    nameView.setText(R.string.dc_wdr_title);
                    if (settings != null && !TextUtils.isEmpty(settings.getWDR())) {
                        valueView.setText(nameOf(settings.getWDR(), wdrNames, wdrValues));
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;

                // The language is shown as the raw string the device reports, with no name table,
                // because the choices on tap come from the device's own language list rather than
                // from resources.
                case VOICE_LANGUAGE:
                    nameView.setText(R.string.dc_voice_language_title);
                    if (settings != null && !TextUtils.isEmpty(settings.getApkLanguage())) {
                        valueView.setText(settings.getApkLanguage());
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case SD_FORMAT:
                    nameView.setText(R.string.dc_sd_format_title);
                    valueView.setText("");
                    itemView.setOnClickListener(this);
                    break;
                // The logo watermark row is driven by getApkTimeStampEn, mapped through the logo
                // watermark tables.
                case LOGO_WATER_MARK:
                    nameView.setText(R.string.dc_logo_water_mark_title);
                    if (settings != null && !TextUtils.isEmpty(settings.getApkTimeStampEn())) {
                        valueView.setText(nameOf(settings.getApkTimeStampEn(), logoWaterMarkNames, logoWaterMarkValues));
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case VIDEO_SETTING:
                    nameView.setText(R.string.dc_video_setting);
                    valueView.setText("");
                    itemView.setOnClickListener(this);
                    break;
                // The row label comes from the speed watermark tables, but a tap passes null to
                // the listener instead of opening a choice dialog built from them.
                case SPEED_WATERMARK:
                    nameView.setText(R.string.speed_water_mark_settings);
                    if (settings != null && !TextUtils.isEmpty(settings.getSpeedStamp())) {
                        valueView.setText(nameOf(settings.getSpeedStamp(), speedWaterMarkNames, speedWaterMarkValues));
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case ADAS:
                    nameView.setText(R.string.dc_adas_title);
                    if (settings != null && !TextUtils.isEmpty(settings.getADAS())) {
                        valueView.setText(nameOf(settings.getADAS(), adasNames, adasValues));
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                // The label always comes from the mstar date format tables. The DATEFORMAT click
                // branch relies on this row becoming clickable only when settings has a non-empty
                // format.
                case DATEFORMAT:
                    nameView.setText(R.string.dc_date_format_unit);
                    if(settings!=null&&!TextUtils.isEmpty(settings.getDateTimeFormat())){
                        valueView.setText(nameOf(settings.getDateTimeFormat(), dateFormatNames, dateFormatValues));
                        itemView.setOnClickListener(this);
                    }else{
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;
                case P1N:
                    nameView.setText(R.string.dc_p1n_title);
                    if (settings != null && !TextUtils.isEmpty(settings.getP1N())) {
                        valueView.setText(nameOf(settings.getP1N(), p1nHzNames, p1nHzValues));
                        itemView.setOnClickListener(this);
                    } else {
                        valueView.setText("");
                        itemView.setOnClickListener(null);
                    }
                    break;

                case WHEELPATH_ENTRANCE:
                    nameView.setText(R.string.dc_setting_sync_wheelpath_support_data);
                    valueView.setText("");
                    itemView.setOnClickListener(this);
                    break;
            }
            // Applied after the switch, so every bound setting row gets the divider state chosen
            // by onBindViewHolder, including a constant with no case above.
            dividerView.setVisibility(visible);
        }

        @Override
        public void onClick(View v) {
            // The menu is read at click time from the holder's current adapter position, so it
            // matches what the row shows now rather than what it showed when the listener was
            // attached.
            SettingMenu menu = menuList.get(getAdapterPosition());
            switch (menu) {
                // Each select dialog preselects the index of the device's current value. Picking
                // that same index sends nothing and only shows the success snack. Picking another
                // sends values[which], which is the device string, not the label. For example,
                // with values {"0","1","2"} and current "1", index is 1; choosing entry 2 sends
                // "2". A current value missing from the array preselects nothing, so any choice
                // is sent. index is captured when the dialog opens, so a settings
                // update while the dialog is open does not change what counts as unchanged.
                case SCREEN_POWER_DOWN_TIME:
                    // Repeats the guard from bind because settings may have been replaced since
                    // the row was bound; if the value has since become empty, the tap does
                    // nothing.
                    if (settings != null && !TextUtils.isEmpty(settings.getLCDPower())) {
                        int index = indexOf(settings.getLCDPower(), lcdPowerValues);
                        SelectListDialog selectDialog = new SelectListDialog(activity);
                        selectDialog.setDialogTitle(activity.getString(R.string.dc_screen_power_down_title));
                        selectDialog.setSingleChoiceItems(Arrays.asList(lcdPowerNames), index);
                        selectDialog.setListener(new SelectListDialog.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int which) {
                                if(which != index){
                                    listener.onSettingChanged(lcdPowerValues[which], menu);
                                }else{
                                    activity.showSnack(activity.getString(R.string.modify_success));
                                }
                            }
                        });
                        selectDialog.show();
                    }
                    break;
                case WIFI_SETTING:
                    if (settings != null && !TextUtils.isEmpty(settings.getApkPwrOnWifi())) {
                        int index = indexOf(settings.getApkPwrOnWifi(), wifiValues);
                        SelectListDialog selectDialog = new SelectListDialog(activity);
                        selectDialog.setDialogTitle(activity.getString(R.string.dc_wifi_setting));
                        selectDialog.setSingleChoiceItems(Arrays.asList(wifiNames), index);
                        selectDialog.setListener(new SelectListDialog.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int which) {
                                if(which != index){
                                    listener.onSettingChanged(wifiValues[which], menu);
                                }else{
                                    activity.showSnack(activity.getString(R.string.modify_success));
                                }
                            }
                        });
                        selectDialog.show();
                    }
                    break;
                // Opens the passport dialog with the last passport string received in an update.
                // The listener is not involved, and no result comes back to this adapter.
                case SET_WIFI_PASSPORT:
                    PassportDialog passportDialog = new PassportDialog(activity, wifiPassport);
                    passportDialog.setTitle(activity.getString(R.string.dc_wifi_passport_title));
                    passportDialog.show();
                    break;
                case GSENSOR:
                    if (settings != null && !TextUtils.isEmpty(settings.getGSensor())) {
                        int index = indexOf(settings.getGSensor(), gsensorValues);
                        SelectListDialog selectDialog = new SelectListDialog(activity);
                        selectDialog.setDialogTitle(activity.getString(R.string.dc_gsensor_title));
                        selectDialog.setSingleChoiceItems(Arrays.asList(gsensorNames), index);
                        selectDialog.setListener(new SelectListDialog.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int which) {
                                if(which != index){
                                    listener.onSettingChanged(gsensorValues[which], menu);
                                }else{
                                    activity.showSnack(activity.getString(R.string.modify_success));
                                }
                            }
                        });
                        selectDialog.show();
                    }

                    break;
                case VIDEO_QUALITY:
                    if (settings != null && !TextUtils.isEmpty(settings.getApkRecQuality())) {
                        int index = indexOf(settings.getApkRecQuality(), videoQualityValues);
                        SelectListDialog selectDialog = new SelectListDialog(activity);
                        selectDialog.setDialogTitle(activity.getString(R.string.dc_video_quality_title));
                        selectDialog.setSingleChoiceItems(Arrays.asList(videoQualityNames), index);
                        selectDialog.setListener(new SelectListDialog.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int which) {
                                if(which != index){
                                    listener.onSettingChanged(videoQualityValues[which], menu);
                                }else{
                                    activity.showSnack(activity.getString(R.string.modify_success));
                                }
                            }
                        });
                        selectDialog.show();
                    }

                    break;
                case AUDIO:
                    if (settings != null && !TextUtils.isEmpty(settings.getApkGetMic())) {
                        int index = indexOf(settings.getApkGetMic(), micValues);
                        SelectListDialog selectDialog = new SelectListDialog(activity);
                        selectDialog.setDialogTitle(activity.getString(R.string.dc_audio_title));
                        selectDialog.setSingleChoiceItems(Arrays.asList(micNames), index);
                        selectDialog.setListener(new SelectListDialog.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int which) {
                                if(which != index){
                                    listener.onSettingChanged(micValues[which], menu);
                                }else{
                                    activity.showSnack(activity.getString(R.string.modify_success));
                                }
                            }
                        });
                        selectDialog.show();
                    }
                    break;
                case VOLUME:
                    if (settings != null && !TextUtils.isEmpty(settings.getApkGetVol())) {
                        int index = indexOf(settings.getApkGetVol(), volumeValues);
                        SelectListDialog selectDialog = new SelectListDialog(activity);
                        selectDialog.setDialogTitle(activity.getString(R.string.dc_volume_title));
                        selectDialog.setSingleChoiceItems(Arrays.asList(volumeNames), index);
                        selectDialog.setListener(new SelectListDialog.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int which) {
                                if(which != index){
                                    listener.onSettingChanged(volumeValues[which], menu);
                                }else{
                                    activity.showSnack(activity.getString(R.string.modify_success));
                                }
                            }
                        });
                        selectDialog.show();
                    }
                    break;
                case VOICE_CONTROL:
                    if (settings != null && !TextUtils.isEmpty(settings.getApkGetSpeechSens())) {
                        int index = indexOf(settings.getApkGetSpeechSens(), speechSenserValues);
                        SelectListDialog selectDialog = new SelectListDialog(activity);
                        selectDialog.setDialogTitle(activity.getString(R.string.dc_speech_senser_title));
                        selectDialog.setSingleChoiceItems(Arrays.asList(speechSenserNames), index);
                        selectDialog.setListener(new SelectListDialog.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int which) {
                                if(which != index){
                                    listener.onSettingChanged(speechSenserValues[which], menu);
                                }else{
                                    activity.showSnack(activity.getString(R.string.modify_success));
                                }
                            }
                        });
                        selectDialog.show();
                    }
                    break;
                // Asks for confirmation first. Confirm calls the listener with a null value, so
                // only the SYSTEMTIME constant identifies the request. Cancel passes a null click
                // handler, so it never reaches the listener.
                case SYSTEMTIME:
                    MessageDialog messageDialog = new MessageDialog(activity);
                    messageDialog.setTitleText(activity.getString(R.string.dc_timeStamp_title));
                    messageDialog.setMessageText(activity.getString(R.string.dc_timeStamp_msg));
                    messageDialog.setLeftButton(activity.getString(R.string.cancel), null);
                    messageDialog.setRightButton(activity.getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onSettingChanged(null, menu);
                        }
                    });
                    messageDialog.show();
                    break;
                // Starts the camera angle check screen with the platform name as "plugin" and
                // false as "extra_flag"; nothing is sent to the listener.
                case CAMERA_CALIBRATE:
                    Intent intent = activity.newIntent(DeviceCameraAngleCheckActivity.class);
                    intent.putExtra("plugin", activity.getPlatformName());
                    intent.putExtra("extra_flag", false);
                    activity.startActivity(intent);
                    break;
                case SD_STATUS:
                    Intent deviceSDCardIntent = activity.newIntent(DeviceSDCardActivity.class);
                    activity.startActivity(deviceSDCardIntent);
                    break;
                // Confirm sends a null value with RESET to the listener. Keep-screen-on is set on
                // the window's decor view as soon as the dialog is shown, whether the user then
                // confirms or cancels, and this adapter does not turn it off again; SD_FORMAT
                // below does the same.
                case RESET:
                    MessageDialog resetDialog = new MessageDialog(activity);
                    resetDialog.setMessageText(activity.getString(R.string.dc_reset_dialog_title));
                    resetDialog.setLeftButton(activity.getString(R.string.cancel), null);
                    resetDialog.setRightButton(activity.getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onSettingChanged(null, menu);
                        }
                    });
                    resetDialog.show();
                    activity.getWindow().getDecorView().setKeepScreenOn(true);
                    break;
                // Each extra is added only when present: "version" when the firmware version is
                // non-empty, and "versionDate" and "channel" when non-null. With settings null,
                // the about screen starts with no extras at all, since this case needs no settings
                // to open.
                case ABOUT:
                    Intent aboutIntent = activity.newIntent(AboutActivity.class);
                    if (settings != null) {
                        if (!TextUtils.isEmpty(settings.getFWversion())) {
                            aboutIntent.putExtra("version", settings.getFWversion());
                        }
                        if (settings.getFWversionDate() != null) {
                            aboutIntent.putExtra("versionDate", settings.getFWversionDate());
                        }
                        if (settings.getApkBranchId() != null) {
                            aboutIntent.putExtra("channel", settings.getApkBranchId());
                        }
                    }
                    activity.startActivity(aboutIntent);
                    break;
                // Advanced settings, video settings, speed watermark and the wheelpath entrance
                // all hand their menu to the listener with a null value and leave the next step to
                // it.
                case ADVANCED_SETTING:
                    listener.onSettingChanged(null, menu);
                    break;
                case BOOT_MUSIC:
                    if (settings != null && !TextUtils.isEmpty(settings.getBootMusic())) {
                        int index = indexOf(settings.getBootMusic(), bootMusicValues);
                        SelectListDialog selectDialog = new SelectListDialog(activity);
                        selectDialog.setDialogTitle(activity.getString(R.string.dc_boot_music_title));
                        selectDialog.setSingleChoiceItems(Arrays.asList(bootMusicNames), index);
                        selectDialog.setListener(new SelectListDialog.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int which) {
                                if(which != index){
                                    listener.onSettingChanged(bootMusicValues[which], menu);
                                }else{
                                    activity.showSnack(activity.getString(R.string.modify_success));
                                }
                            }
                        });
                        selectDialog.show();
                    }
                    break;
                case PARK_MONITORING:
                    if (settings != null && !TextUtils.isEmpty(settings.getParkMonitoring())) {
                        int index = indexOf(settings.getParkMonitoring(), parkMonitoringValues);
                        SelectListDialog selectDialog = new SelectListDialog(activity);
                        selectDialog.setDialogTitle(activity.getString(R.string.dc_praking_monitor_title));
                        selectDialog.setSingleChoiceItems(Arrays.asList(parkMonitoringNames), index);
                        selectDialog.setListener(new SelectListDialog.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int which) {
                                if(which != index){
                                    listener.onSettingChanged(parkMonitoringValues[which], menu);
                                }else{
                                    activity.showSnack(activity.getString(R.string.modify_success));
                                }
                            }
                        });
                        selectDialog.show();
                    }
                    break;
                // Same dialog as PARK_MONITORING, but the listener receives PARK_MONITORING_ACC,
                // so it can tell which entry changed the shared parking value.
                case PARK_MONITORING_ACC:
                    if (settings != null && !TextUtils.isEmpty(settings.getParkMonitoring())) {
                        int index = indexOf(settings.getParkMonitoring(), parkMonitoringValues);
                        SelectListDialog selectDialog = new SelectListDialog(activity);
                        selectDialog.setDialogTitle(activity.getString(R.string.dc_praking_monitor_title));
                        selectDialog.setSingleChoiceItems(Arrays.asList(parkMonitoringNames), index);
                        selectDialog.setListener(new SelectListDialog.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int which) {
                                if(which != index){
                                    listener.onSettingChanged(parkMonitoringValues[which], menu);
                                }else{
                                    activity.showSnack(activity.getString(R.string.modify_success));
                                }
                            }
                        });
                        selectDialog.show();
                    }
                    break;

                // On Mai2800HisiDashCam the tap only forwards the menu with null. Other platforms
                // get a choice dialog titled with a dialog string that differs from the row title,
                // and the picked enter-time value is sent.
                case PARK_MONITOR_ENTERTIME:
                    if (settings != null && !TextUtils.isEmpty(settings.getPowerOffDelay())) {
                        if("Mai2800HisiDashCam".equals(activity.getPlatformName())){
                            listener.onSettingChanged(null, menu);
                        }else{
                            int index = indexOf(settings.getPowerOffDelay(), parkEnterTimeValues);
                            SelectListDialog selectDialog = new SelectListDialog(activity);
                            selectDialog.setDialogTitle(activity.getString(R.string.dc_park_enter_time_dilog_title));
                            selectDialog.setSingleChoiceItems(Arrays.asList(parkEnterTimeNames), index);
                            selectDialog.setListener(new SelectListDialog.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(int which) {
                                    if(which != index){
                                        listener.onSettingChanged(parkEnterTimeValues[which], menu);
                                    }else{
                                        activity.showSnack(activity.getString(R.string.modify_success));
                                    }
                                }
                            });
                            selectDialog.show();
                        }
                    }
                    break;
                case TIME_LAPSE:
                    if (settings != null && !TextUtils.isEmpty(settings.getTimelapse())) {
                        int index = indexOf(settings.getTimelapse(), timeLapseValues);
                        SelectListDialog selectDialog = new SelectListDialog(activity);
                        selectDialog.setDialogTitle(activity.getString(R.string.dc_time_lapse_title));
                        selectDialog.setSingleChoiceItems(Arrays.asList(timeLapseNames), index);
                        selectDialog.setListener(new SelectListDialog.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int which) {
                                if(which != index){
                                    listener.onSettingChanged(timeLapseValues[which], menu);
                                }else{
                                    activity.showSnack(activity.getString(R.string.modify_success));
                                }
                            }
                        });
                        selectDialog.show();
                    }
                    break;
                case RECORD_TIME:
                    if (settings != null && !TextUtils.isEmpty(settings.getLoopingVideo())) {
                        int index = indexOf(settings.getLoopingVideo(), recordTimeValues);
                        SelectListDialog selectDialog = new SelectListDialog(activity);
                        selectDialog.setDialogTitle(activity.getString(R.string.dc_record_time_title));
                        selectDialog.setSingleChoiceItems(Arrays.asList(recordTimeNames), index);
                        selectDialog.setListener(new SelectListDialog.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int which) {
                                if(which != index){
                                    listener.onSettingChanged(recordTimeValues[which], menu);
                                }else{
                                    activity.showSnack(activity.getString(R.string.modify_success));
                                }
                            }
                        });
                        selectDialog.show();
                    }
                    break;

                case WDR:
                    if (settings != null && !TextUtils.isEmpty(settings.getWDR())) {
                        int index = indexOf(settings.getWDR(), wdrValues);
                        SelectListDialog selectDialog = new SelectListDialog(activity);
                        selectDialog.setDialogTitle(activity.getString(R.string.dc_wdr_title));
                        selectDialog.setSingleChoiceItems(Arrays.asList(wdrNames), index);
                        selectDialog.setListener(new SelectListDialog.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int which) {
                                if(which != index){
                                    listener.onSettingChanged(wdrValues[which], menu);
                                }else{
                                    activity.showSnack(activity.getString(R.string.modify_success));
                                }
                            }
                        });
                        selectDialog.show();
                    }
                    break;

                // Requires a current language and a device list with more than one entry; with
                // zero or one language nothing opens. The preselected index is the first exact
                // match in that list, and it stays 0 when the current language is not found. For
                // example, the list {"en","de"} with current "de" gives index 1, and choosing "en"
                // sends "en". The string sent is read from the list that settings holds when the
                // choice is made.
                case VOICE_LANGUAGE:
                    if (settings != null && !TextUtils.isEmpty(settings.getApkLanguage()) && settings.getApkLanguageList() != null && settings.getApkLanguageList().length > 1) {
                        int index = 0;
                        for (int i = 0; i < settings.getApkLanguageList().length; i++) {
                            if (settings.getApkLanguageList()[i].equals(settings.getApkLanguage())) {
                                index = i;
                                break;
                            }
                        }
                        // A final copy is needed because the anonymous listener below captures it,
                        // while index itself is reassigned in the loop.
                        final int selectedIndex = index;
                        SelectListDialog selectDialog = new SelectListDialog(activity);
                        selectDialog.setDialogTitle(activity.getString(R.string.dc_voice_language_title));
                        selectDialog.setSingleChoiceItems(Arrays.asList(settings.getApkLanguageList()), index);
                        selectDialog.setListener(new SelectListDialog.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int which) {
                                if(which != selectedIndex){
                                    listener.onSettingChanged(settings.getApkLanguageList()[which], menu);
                                }else{
                                    activity.showSnack(activity.getString(R.string.modify_success));
                                }
                            }
                        });
                        selectDialog.show();
                    }
                    break;
                // The confirm button carries the format label and sends a null value with
                // SD_FORMAT; keep-screen-on is set when the dialog appears, as for RESET.
                case SD_FORMAT:
                    MessageDialog sdFormatDialog = new MessageDialog(activity);
                    sdFormatDialog.setMessageText(activity.getString(R.string.dc_sd_format_alert));
                    sdFormatDialog.setLeftButton(activity.getString(R.string.cancel), null);
                    sdFormatDialog.setRightButton(activity.getString(R.string.dc_format), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onSettingChanged(null, menu);
                        }
                    });
                    sdFormatDialog.show();
                    activity.getWindow().getDecorView().setKeepScreenOn(true);
                    break;
                case LOGO_WATER_MARK:
                    if (settings != null && !TextUtils.isEmpty(settings.getApkTimeStampEn())) {
                        int index = indexOf(settings.getApkTimeStampEn(), logoWaterMarkValues);
                        SelectListDialog selectDialog = new SelectListDialog(activity);
                        selectDialog.setDialogTitle(activity.getString(R.string.dc_logo_water_mark_title));
                        selectDialog.setSingleChoiceItems(Arrays.asList(logoWaterMarkNames), index);
                        selectDialog.setListener(new SelectListDialog.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int which) {
                                if(which != index){
                                    listener.onSettingChanged(logoWaterMarkValues[which], menu);
                                }else{
                                    activity.showSnack(activity.getString(R.string.modify_success));
                                }
                            }
                        });
                        selectDialog.show();
                    }
                    break;
                case VIDEO_SETTING:
                    listener.onSettingChanged(null, menu);
                    break;
                case SPEED_WATERMARK:
                    listener.onSettingChanged(null, menu);
                    break;
                // Forwards to the listener only when the device has reported an ADAS value. Here
                // the ADAS tables serve only the row label, not a dialog.
                case ADAS:
                    if (settings != null && !TextUtils.isEmpty(settings.getADAS())) {
                        listener.onSettingChanged(null,menu);
                    }
                    break;
                // There is no settings guard here; the branch relies on bind attaching the click
                // listener only when settings has a non-empty date format. Unlike the other choice
                // dialogs, the callback recomputes the current index from settings at selection
                // time, so an update that arrives while the dialog is open changes which pick
                // counts as unchanged. For example, with values {"x","y","z"} and current "y",
                // choosing index 1 shows the success snack and choosing 0 sends "x".
                case DATEFORMAT:
                    SelectListDialog selectListDialog = new SelectListDialog(activity);
                    selectListDialog.setDialogTitle(activity.getString(R.string.dc_date_format_unit));
                    selectListDialog.setSingleChoiceItems(Arrays.asList(dateFormatNames), indexOf(settings.getDateTimeFormat(), dateFormatValues));
                    selectListDialog.setListener(new SelectListDialog.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(int index) {
                            if (index != indexOf(settings.getDateTimeFormat(), dateFormatValues)) {
                                listener.onSettingChanged(dateFormatValues[index],menu);
                            }else{
                                activity.showSnack(activity.getString(R.string.modify_success));
                            }
                        }
                    });
                    selectListDialog.show();
                    break;
                // The P1N dialog uses its own select title string, different from the row title;
                // otherwise it follows the shared choice pattern.
                case P1N:
                    if (settings != null && !TextUtils.isEmpty(settings.getP1N())) {
                        int index = indexOf(settings.getP1N(), p1nHzValues);
                        SelectListDialog selectDialog = new SelectListDialog(activity);
                        selectDialog.setDialogTitle(activity.getString(R.string.dc_p1n_hz_select_title));
                        selectDialog.setSingleChoiceItems(Arrays.asList(p1nHzNames), index);
                        selectDialog.setListener(new SelectListDialog.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(int which) {
                                if(which != index){
                                    listener.onSettingChanged(p1nHzValues[which], menu);
                                }else{
                                    activity.showSnack(activity.getString(R.string.modify_success));
                                }
                            }
                        });
                        selectDialog.show();
                    }
                    break;

                case WHEELPATH_ENTRANCE:
                    listener.onSettingChanged(null, menu);
                    break;
            }
        }
    }

    /**
     * state is a raw value from a values array, an entry of the device language list, or null for
     * SYSTEMTIME, RESET, SD_FORMAT and the delegated entries; menu always names the row that
     * produced it.
     */
    public interface SettingChangeListener {
        void onSettingChanged(String state, SettingMenu menu);
    }
}
