/*
 * Shows three device time settings and sends each change to the dash cam. The menu and device
 * attribute objects arrive as JSON, from the starting intent on first launch or from the saved
 * state after recreation. initViews draws the rows from these objects, and onClick sends the
 * request that matches the tapped row. After a successful change the local object and its row are
 * updated, and setResultData returns both objects as JSON with RESULT_OK. The resultReturned flag
 * is saved so that a recreated activity sets that result again.
 */
package com.mibetro.dashcam.ui.activity.menusetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.hisi.HisiDeviceAttr;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.request2.SetNetworkTimeRequest;
import com.mibetro.dashcam.request2.SetSystemTimeRequest;
import com.mibetro.dashcam.request2.SetGpsTimeRequest;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as the click listener for all three rows; each row view carries an integer tag that onClick
 * uses to pick the request.
 */
public class SettingSystemTimeActivity extends BaseDeviceActivity implements View.OnClickListener{


    /**
     * The same key is used for the intent extra, the saved-state bundle and the returned result,
     * so the menu JSON is read the same way on first start and on recreation.
     */
    public static final String EXTRA_MENU = "menu";
    public static final String EXTRA_DEVICE_ATTR = "deviceAttr";
    private HisiMenu menu;
    /**
     * Becomes true once setResultData has run. It is saved in onSaveInstanceState so that a
     * recreated activity still hands the changed data back to its caller.
     */
    private boolean resultReturned;
    private HisiDeviceAttr deviceAttr;

    private RelativeLayout correctTimeItem;
    private RelativeLayout gpsTimeItem;
    private RelativeLayout internetTimeItem;

    private ImageView gpsSwitch;
    private ImageView internetSwitch;
    private TextView correctTimeValue;

    private static final int REQUEST_CODE = 1;


    /**
     * Device time is exchanged as fourteen digits, year through seconds, with no separators.
     * displayDateFormat turns the parsed value into the dashed and colon form shown in the row.
     */
    SimpleDateFormat compactDateFormat  = new SimpleDateFormat("yyyyMMddHHmmss");
    SimpleDateFormat displayDateFormat  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system_time);
        setTitle(R.string.dc_setting_system_time);

        String menujson,deviceAttrJson;

        // A non-null bundle means the activity is being recreated, so the saved JSON is used
        // instead of the intent extras. Missing keys fall back to an empty string, which the
        // isEmpty checks below treat as absent.
        if(savedInstanceState != null){
            menujson  = savedInstanceState.getString(EXTRA_MENU, "");
            deviceAttrJson = savedInstanceState.getString(EXTRA_DEVICE_ATTR,"");
        }else{
            menujson = getIntent().getStringExtra(EXTRA_MENU);
            deviceAttrJson = getIntent().getStringExtra(EXTRA_DEVICE_ATTR);
        }

        // If the JSON is empty or absent, the field stays null and initViews leaves the matching
        // rows unclickable.
        if(!TextUtils.isEmpty(menujson)){
            menu = JSON.parseObject(menujson, HisiMenu.class);
        }

        if(!TextUtils.isEmpty(deviceAttrJson)){
            deviceAttr = JSON.parseObject(deviceAttrJson, HisiDeviceAttr.class);
        }
        // Issues the result again after recreation, because a new activity instance does not keep
        // the result set by the previous one.
        if(savedInstanceState != null && savedInstanceState.getBoolean("resultReturned")){
            setResultData();
        }

        // initViews reads menu and deviceAttr, so both must be parsed before this call.
        initViews();
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current objects, including any changes made since launch, rather than the
        // original extras.
        outState.putString(EXTRA_MENU, JSON.toJSONString(menu));
        outState.putString(EXTRA_DEVICE_ATTR, JSON.toJSONString(deviceAttr));
        outState.putBoolean("resultReturned", resultReturned);
    }

    private void initData() {

    }

    private void initViews() {

        ImageView settingTopIv=(ImageView)findViewById(R.id.setting_top_iv);
        settingTopIv.setImageResource(R.mipmap.ic_setting_system_time);
        TextView settingTopTv=(TextView)findViewById(R.id.setting_top_tv);
        settingTopTv.setText(R.string.dc_setting_system_time_explain);

        correctTimeItem = (RelativeLayout) findViewById(R.id.set_menu_time_correct_include);
        gpsTimeItem = (RelativeLayout) findViewById(R.id.set_menu_gps_time_include);
        internetTimeItem = (RelativeLayout) findViewById(R.id.set_menu_internet_time_include);
        // The GPS and internet rows are made visible only for these two platform names; on any
        // other platform they are left as the layout declares them.
        if("Mai1500HisiDashCam".equals(getPlatformName()) || "Mai2200HisiDashCam".equals(getPlatformName())){
            gpsTimeItem.setVisibility(View.VISIBLE);
            internetTimeItem.setVisibility(View.VISIBLE);
            internetTimeItem.findViewById(R.id.divide).setVisibility(View.GONE);
        }

        //海外版
        if("Mai1500HisiDashCamIntl".equals(getPlatformName())){
            // For this platform name, the divider under the correction row is hidden.
            correctTimeItem.findViewById(R.id.divide).setVisibility(View.GONE);
        }
        correctTimeValue = (TextView)correctTimeItem.findViewById(R.id.value);
        gpsSwitch = (ImageView) gpsTimeItem.findViewById(R.id.btn_switch);
        internetSwitch = (ImageView) internetTimeItem.findViewById(R.id.btn_switch);


        ((TextView)correctTimeItem.findViewById(R.id.name)).setText(R.string.dc_setting_correct_system_time);
        ((TextView)gpsTimeItem.findViewById(R.id.name)).setText(R.string.dc_setting_get_gps_system_time);
        ((TextView)internetTimeItem.findViewById(R.id.name)).setText(R.string.dc_setting_keep_internet_time);


        TextView correctTimeExplain = (TextView)correctTimeItem.findViewById(R.id.setting_explain);
        TextView gpsTimeExplain = (TextView)gpsTimeItem.findViewById(R.id.setting_explain);
        TextView internetTimeExplain = (TextView)internetTimeItem.findViewById(R.id.setting_explain);

        correctTimeExplain.setVisibility(View.VISIBLE);
        gpsTimeExplain.setVisibility(View.VISIBLE);
        internetTimeExplain.setVisibility(View.VISIBLE);

        correctTimeExplain.setText(R.string.dc_setting_correct_system_time_explain);
        gpsTimeExplain.setText(R.string.dc_setting_get_gps_time_explain);
        internetTimeExplain.setText(R.string.dc_setting_keep_internet_time_explain);


        correctTimeItem.findViewById(R.id.list_arrow).setVisibility(View.GONE);
        gpsTimeItem.findViewById(R.id.list_arrow).setVisibility(View.GONE);
        internetTimeItem.findViewById(R.id.list_arrow).setVisibility(View.GONE);

        // Tags 1, 2 and 3 identify the correction, GPS and internet rows. onClick casts the tag
        // back to int and branches on it, so changing a tag here means changing that branch as
        // well.
        View correctTimeRow = correctTimeItem.findViewById(R.id.setting_ll);
        correctTimeRow.setTag(1);
        View gpsTimeRow = gpsTimeItem.findViewById(R.id.setting_ll);
        gpsTimeRow.setTag(2);
        View internetTimeRow = internetTimeItem.findViewById(R.id.setting_ll);
        internetTimeRow.setTag(3);
        internetTimeItem.findViewById(R.id.divide).setVisibility(View.GONE);
        ((TextView)gpsTimeItem.findViewById(R.id.value)).setText("");
        ((TextView)internetTimeItem.findViewById(R.id.value)).setText("");
        gpsSwitch.setVisibility(View.VISIBLE);
        internetSwitch.setVisibility(View.VISIBLE);

        if(menu != null){
            // A non-empty flag makes the row clickable, and the row shows as open only when the
            // flag equals "1"; any other value, such as "0", shows it closed. An empty flag shows
            // the row closed and removes its click listener, so no toggle can be sent.
            if(!TextUtils.isEmpty(menu.getGpstime_enable())) {
                gpsSwitch.setImageResource("1".equals(menu.getGpstime_enable()) ? R.mipmap.dc_ic_switch_open : R.mipmap.dc_ic_switch_close);
                gpsTimeRow.setOnClickListener(this);
            }else{
                gpsSwitch.setImageResource(R.mipmap.dc_ic_switch_close);
                gpsTimeRow.setOnClickListener(null);
            }

            if(!TextUtils.isEmpty(menu.getNetworktime_enable())) {
                internetSwitch.setImageResource("1".equals(menu.getNetworktime_enable()) ? R.mipmap.dc_ic_switch_open : R.mipmap.dc_ic_switch_close);
                internetTimeRow.setOnClickListener(this);
            }else{
                internetSwitch.setImageResource(R.mipmap.dc_ic_switch_close);
                internetTimeRow.setOnClickListener(null);
            }
        }

        // The correction row is clickable only when device attributes exist, which is what lets
        // onClick call deviceAttr.setDevts without a null check.
        if(deviceAttr != null){
            try {
                // If devts does not parse, the stack trace is printed and the value text keeps its
                // layout content, but the row is still made clickable.
                Date devDate = compactDateFormat.parse(deviceAttr.getDevts());
                correctTimeValue.setText(displayDateFormat.format(devDate.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            correctTimeRow.setOnClickListener(this);
        }else{
            correctTimeValue.setText("");
            correctTimeRow.setOnClickListener(null);
        }
    }


    /**
     * Packs the current menu and device attributes as JSON under the same keys used for input, so
     * the caller can read them the way this activity reads its extras.
     */
    private void setResultData(){
        Intent data = new Intent();
        data.putExtra(EXTRA_MENU, JSON.toJSONString(menu));
        data.putExtra(EXTRA_DEVICE_ATTR,JSON.toJSONString(deviceAttr));
        setResult(Activity.RESULT_OK, data);
        resultReturned = true;
    }

    @Override
    public void onClick(View v) {
        // 1:手机时间同步, 2:GPS时间同步开关, 3:网络时间同步开关
        int tag = (int) v.getTag();
        // The progress indicator stays up until the request's onResponse or onError hides it.
        showCircleProgress();
        if(tag == 1){
            Calendar c = Calendar.getInstance();
            // Sends the phone's current local time in the compact form. The same string is kept in
            // time, so the row and deviceAttr show exactly what was sent.
            final String time = compactDateFormat.format(c.getTime());
            SetSystemTimeRequest setMItem = new SetSystemTimeRequest(this, new ResponseListener<Boolean>() {
                @Override
                public void onResponse(Boolean success) {
                    hideCircleProgress();
                    if(success){
                        try {
                            Date devDate = compactDateFormat.parse(time);
                            correctTimeValue.setText(displayDateFormat.format(devDate.getTime()));
                            // setDevts runs after the parse, so a parse failure skips both the
                            // update of deviceAttr and setResultData, yet the success message
                            // still shows.
                            deviceAttr.setDevts(time);
                            setResultData();
                        }catch (ParseException e) {
                            e.printStackTrace();
                        }
                        showSnack(getString(R.string.modify_success));
                    }else{
                        showSnack(getString(R.string.modify_fail));
                    }
                }
                @Override
                public void onError(int errorCode, String errorMsg) {
                    hideCircleProgress();
                    showSnack(getString(R.string.modify_fail));
                }
            });
            setMItem.send(time);


        }else if(tag == 2){
            // The new value is the toggle of the stored flag: "1" sends "0", while "0" or any
            // other value sends "1". The menu and the switch image change only after the device
            // reports success.
            final String value = "1".equals(menu.getGpstime_enable()) ? "0": "1";
            SetGpsTimeRequest setrItem = new SetGpsTimeRequest(this, new ResponseListener<Boolean>() {
                @Override
                public void onResponse(Boolean success) {
                    hideCircleProgress();
                    if (success) {
                        menu.setGpstime_enable(value);
                        gpsSwitch.setImageResource("1".equals(value) ? R.mipmap.dc_ic_switch_open : R.mipmap.dc_ic_switch_close);
                        setResultData();
                        showSnack(getString(R.string.modify_success));
                    } else {
                        showSnack(getString(R.string.modify_fail));
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    hideCircleProgress();
                    showSnack(getString(R.string.modify_fail));
                }
            });
            setrItem.send(value);
        } else if (tag == 3) {
            final String value = "1".equals(menu.getNetworktime_enable()) ? "0":"1";
            SetNetworkTimeRequest setgItemValue = new SetNetworkTimeRequest(this, new ResponseListener<Boolean>() {
                @Override
                public void onResponse(Boolean success) {
                    hideCircleProgress();
                    if (success) {
                        menu.setNetworktime_enable(value);
                        internetSwitch.setImageResource("1".equals(value) ? R.mipmap.dc_ic_switch_open : R.mipmap.dc_ic_switch_close);
                        setResultData();
                        showSnack(getString(R.string.modify_success));
                    } else {
                        showSnack(getString(R.string.modify_fail));
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    hideCircleProgress();
                    showSnack(getString(R.string.modify_fail));
                }
            });
            setgItemValue.sendValue(value);

        }
    }


    /**
     * Launches with startActivityForResult under request code 1. menu and attr are passed as JSON
     * strings that onCreate parses into HisiMenu and HisiDeviceAttr.
     */
    public static void start(Activity activity,String deviceId, String menu,String attr) {
        Intent intent = new Intent(activity, SettingSystemTimeActivity.class);
        intent.putExtra(EXTRA_MENU, menu);
        intent.putExtra(EXTRA_DEVICE_ATTR, attr);
        intent.putExtra("deviceId", deviceId);
        activity.startActivityForResult(intent,REQUEST_CODE);
    }
}
