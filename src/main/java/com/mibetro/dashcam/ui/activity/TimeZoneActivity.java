/*
 * Lists time zone settings for a device menu that arrives as JSON under the "menu" extra or in
 * saved state. onCreate parses that JSON into a HisiMenu, which the adapter displays. A tap
 * outside parent section 0 stores the tapped position as the time zone, returns the updated menu
 * JSON as an OK result and closes the screen.
 */
package com.mibetro.dashcam.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.SettingMenu;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.adapter.SettingMenuAdapter;

import java.util.ArrayList;
import java.util.List;

public class TimeZoneActivity extends BaseDeviceActivity implements SettingMenuAdapter.OnItemClickListener{
    private HisiMenu hisiMenu;
    private SettingMenuAdapter adapter;
    private RecyclerView recyclerView;
    private List<SettingMenu> menus = new ArrayList<>();
    private boolean loaded = false;
    /**
     * Raw menu JSON; when it is empty it is not parsed, and hisiMenu stays null.
     */
    private String menuJson;

    private void addTimeZoneMenu() {
        menus.add(SettingMenu.TIME_ZONE);
    }


    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        adapter = new SettingMenuAdapter(this, hisiMenu);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(int parentposition, View view, int position) {
        // Taps in parent section 0 return no result and leave the screen open.
        if(parentposition==0) {
            if (hisiMenu != null) {
                String timezone = this.hisiMenu.getTimezone();
                if (!TextUtils.isEmpty(timezone)) {

                }
            }
        }else if (this.hisiMenu != null) {
            // The position is stored as text, so position 5 becomes "5".
            this.hisiMenu.setTimezone(String.valueOf(position));

            Intent data = new Intent();
            data.putExtra("menu", JSON.toJSONString(this.hisiMenu));
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_zone);
        // Saved state is read before the intent, with an empty default when the key is absent.
        if(savedInstanceState!=null){
            menuJson = savedInstanceState.getString("menu", "");
        }else{
            menuJson = getIntent().getStringExtra("menu");
        }
        if(!TextUtils.isEmpty(menuJson)){
            hisiMenu = JSON.parseObject(menuJson, HisiMenu.class);
        }
        initRecyclerView();
        addTimeZoneMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same "menu" key that onCreate reads back.
        outState.putString("menu", JSON.toJSONString(hisiMenu));
    }
}
