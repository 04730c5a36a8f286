/*
 * Lets the user pick one time-lapse recording value from a list and saves the choice to the dash
 * cam. The menu object arrives as JSON, from the intent or from the saved state. initData pairs
 * display names with device values by index and marks the device's current value. A row click
 * sends the new value, but choosing "1" first queries the parking wire and asks the user to
 * confirm in a dialog. After a successful save, the menu, the highlighted row and the activity
 * result are updated together, and resultReturned lets a recreated activity set that result again.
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
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.request2.ParkingWireRequest;
import com.mibetro.dashcam.request2.SetTimeLapseRequest;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.MessageDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 延时录影
 */
public class SettingTimeLapseActivity extends BaseDeviceActivity {
    /**
     * Shared key for the intent extra, the saved-state entry and the returned result.
     */
    public static final String EXTRA_MENU = "menu";
    private HisiMenu menu;
    private boolean resultReturned;
    private RecyclerView recyclerView;
    private TimeLapseAdapter adapter;
    /**
     * values[i] is the device value for names[i]. Clicks index values with a row position taken
     * from names, so the two resource arrays must keep the same length and order.
     */
    private String[] values;
    private String[] names;
    /**
     * Held for drawable lookups inside the nested view holder.
     */
    private Context context = this;
    /**
     * Index of the row that shows as selected. It is recomputed from values after each successful
     * save.
     */
    private int selectedIndex;
    private List<String> nameList = new ArrayList<>();
    private static final int REQUEST_CODE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_common);
        setTitle(R.string.dc_time_lapse_title);

        String menujson;
        if(savedInstanceState != null){
            menujson  = savedInstanceState.getString(EXTRA_MENU, "");
        }else{
            menujson = getIntent().getStringExtra(EXTRA_MENU);
        }

        if(!TextUtils.isEmpty(menujson)){
            menu = JSON.parseObject(menujson, HisiMenu.class);
        }
        // Issues the result again on recreation, because a new instance does not keep the result
        // set by the old one.
        if(savedInstanceState != null && savedInstanceState.getBoolean("resultReturned")){
            setResultData();
        }

        // initViews only creates the adapter. initData runs next and fills the list and index the
        // adapter reads, before the first layout pass asks for rows.
        initViews();
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_MENU, JSON.toJSONString(menu));
        outState.putBoolean("resultReturned", resultReturned);
    }

    private void initData() {
        names = getResources().getStringArray(R.array.time_lapse_names);
        values = getResources().getStringArray(R.array.hisi_time_lapse_valuse);
        // Finds where the device's current lapserec_on value sits in values; that index becomes
        // the highlighted row.
        selectedIndex = DashCamUtils.indexOfString(values, menu.getLapserec_on());
        nameList= Arrays.asList(names);
    }

    private void initViews() {
        ImageView settingTopIv=(ImageView)findViewById(R.id.setting_top_iv);
        settingTopIv.setImageResource(R.mipmap.ic_time_lapse);
        TextView settingTopTv=(TextView)findViewById(R.id.setting_top_tv);
        settingTopTv.setText(R.string.dc_setting_time_lapse_explain);
        TextView desc = (TextView) findViewById(R.id.setting_desc);
        desc.setText(R.string.dc_setting_time_lapse_explain2);

        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new TimeLapseAdapter();
        recyclerView.setAdapter(adapter);
    }

    public class TimeLapseAdapter extends RecyclerView.Adapter<TimeLapseAdapter.TimeLapseViewHolder> {

        @Override
        public TimeLapseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TimeLapseViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting2, parent, false));
        }

        @Override
        public void onBindViewHolder(TimeLapseViewHolder viewholder, int position) {
            viewholder.bind(position);
        }

        @Override
        public int getItemCount() {
            // The row count follows the names array once initData has replaced the initial empty
            // list.
            return nameList == null ? 0 : nameList.size();
        }

        public class TimeLapseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            int position;
            TextView nameText;
            ImageView selectedIcon;

            public TimeLapseViewHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.name);
                selectedIcon = (ImageView) itemView.findViewById(R.id.selected_iv);
                itemView.setOnClickListener(this);
            }

            /**
             * The position is stored so that onClick knows which value this recycled holder
             * currently shows.
             */
            public void bind(int position) {
                this.position = position;
                nameText.setText(nameList.get(position));

                // Only the row at selectedIndex gets the check icon, the accent text colour and
                // the selected background. Every other row is reset explicitly, because holders
                // are reused.
                if(selectedIndex == position){
                    selectedIcon.setVisibility(View.VISIBLE);
                    nameText.setTextColor(getResources().getColor(R.color.dc_color_12c6ce));
                    itemView.setBackground(ContextCompat.getDrawable(context,R.drawable.bg_setting_item_selected));
                }else{
                    selectedIcon.setVisibility(View.INVISIBLE);
                    nameText.setTextColor(getResources().getColor(R.color.dc_text_color_666));
                    itemView.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_setting_item_unselected));
                }
            }

            @Override
            public void onClick(View v) {
                // Tapping the row that is already selected reports success without sending
                // anything.
                if (selectedIndex == position) {
                    showSnack(getString(R.string.modify_success));
                    return;
                }
                final String value = values[position];
                showCircleProgress();
                // Value "1" is not saved directly. The parking wire state is fetched first, and
                // only a true response leads to a dialog whose button saves "1". A false response
                // shows a different alert and saves nothing.
                if ("1".equals(value)) {
                    ParkingWireRequest request = new ParkingWireRequest(SettingTimeLapseActivity.this, new ResponseListener<Boolean>() {
                        @Override
                        public void onResponse(Boolean success) {
                            hideCircleProgress();
                            MessageDialog dialog = new MessageDialog(SettingTimeLapseActivity.this);
                            if (success) {
                                dialog.setMessageText((CharSequence) getString(R.string.dc_parking_wire_open_alert));
                                dialog.setSingleButton(getString(R.string.know), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The earlier progress indicator was hidden when the
                                        // parking-wire response arrived, so it is shown again
                                        // before the save request.
                                        showCircleProgress();
                                        saveLapseRecord("1");

                                    }
                                });
                            } else {
                                dialog.setMessageText((CharSequence) getString(R.string.dc_parking_wire_close_alert));
                                dialog.setSingleButton(getString(R.string.know), null);
                            }
                            dialog.show();
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            hideCircleProgress();
                            showSnack(getString(R.string.modify_fail));
                        }
                    });
                    request.fetchParkingWire();
                } else {

                    saveLapseRecord(value);
                }
            }

            /**
             * Shared save path for direct clicks and for the confirmed parking-wire case. Callers
             * show the progress indicator before calling, and both callbacks hide it.
             */
            private void saveLapseRecord(final String value) {
                SetTimeLapseRequest setUItem= new SetTimeLapseRequest(SettingTimeLapseActivity.this, new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean success) {
                        hideCircleProgress();
                        if (success){
                            menu.setLapserec_on(value);
                            // Recomputing the index from values and refreshing every row moves the
                            // highlight off the old row as well as onto the new one.
                            selectedIndex = DashCamUtils.indexOfString(values, value);
                            adapter.notifyDataSetChanged();
                            showSnack(getString(R.string.modify_success));
                            setResultData();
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

                setUItem.send(value);
            }
        }
    }

    /**
     * Returns the updated menu as JSON under the key it was read from, with RESULT_OK.
     */
    private void setResultData(){
        Intent data = new Intent();
        data.putExtra(EXTRA_MENU, JSON.toJSONString(menu));
        setResult(Activity.RESULT_OK, data);
        resultReturned = true;
    }

    /**
     * Opens with startActivityForResult under request code 1. menu is the HisiMenu JSON that
     * onCreate parses.
     */
    public static void start(Activity activity, String deviceId,String menu) {
        Intent starter = new Intent(activity, SettingTimeLapseActivity.class);
        starter.putExtra(EXTRA_MENU, menu);
        starter.putExtra("deviceId", deviceId);
        activity.startActivityForResult(starter, REQUEST_CODE);
    }
}
