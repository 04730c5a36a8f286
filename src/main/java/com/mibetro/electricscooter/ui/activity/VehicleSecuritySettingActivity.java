/*
 * Lets the user switch one device's security notifications on or off. loadNotifySettings fetches a
 * NotifySwitch, and each of its three flags that is not null adds a row type to itemTypes in a
 * fixed order; the adapter draws one switch row per type from the shared notifySwitch. Tapping a
 * switch sends a copy of the current flags with one flag flipped. On success that copy becomes the
 * new notifySwitch and the list is rebound. The device id and plugin name come from the intent and
 * survive recreation through the saved state, and a help view opens the security help page from
 * the plugin's config.
 */
package com.mibetro.electricscooter.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.electricscooter.ElectricScooter;
import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.model.NotifySwitch;
import com.mibetro.electricscooter.model.config.ConfigModel;
import com.mibetro.electricscooter.service.device.GetNotifySwitchService;
import com.mibetro.electricscooter.service.device.UpdateNotifySwitchService;
import com.mibetro.electricscooter.ui.BaseActivity;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.util.AppHelper;

import java.util.ArrayList;
import java.util.List;

public class VehicleSecuritySettingActivity extends BaseActivity {

    public static final String EXTRA_DEVICE_ID = "deviceId";
    public static final String EXTRA_PLUGIN = "plugin";
    
    /**
     * Row type codes stored in itemTypes; bindItem and onClick each map a type to one NotifySwitch
     * flag.
     */
    private static final int TYPE_UNUSUAL_REMIND = 1;
    private static final int TYPE_MOVE_REMIND = 2;
    private static final int TYPE_OFFLINE_REMIND = 3;

    private String deviceId;
    private String pluginName;

    private View helperView;
    private RecyclerView recyclerView;
    /**
     * Null until the first load succeeds. Rows exist only once it is set, so bindItem and onClick
     * can read it without a null check.
     */
    private NotifySwitch notifySwitch;

    /**
     * Holds one entry per non-null flag, so an adapter position is also an index into this list.
     */
    private List<Integer> itemTypes = new ArrayList<>();

    private NotifyAdapter adapter;

    public class NotifyItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        TextView descView;
        Switch switchButton;
        View dividerView;

        public NotifyItemHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            descView = itemView.findViewById(R.id.des);
            switchButton = itemView.findViewById(R.id.switch_btn);
            dividerView = itemView.findViewById(R.id.line);
            switchButton.setOnClickListener(this);
        }

        /**
         * A row exists only for a flag that was non-null at load, so setChecked unboxes a value
         * that is present. The offline row, which is last whenever it is present, hides its
         * divider.
         */
        public void bindItem(int position) {
            int types = itemTypes.get(position);
            switch (types) {
                case TYPE_UNUSUAL_REMIND:
                    titleView.setText(getString(R.string.vehicle_security_unusual_remind));
                    descView.setText(getString(R.string.vehicle_security_unusual_remind_des));
                    switchButton.setChecked(notifySwitch.getDeviceEventNotify());
                    dividerView.setVisibility(View.VISIBLE);
                    break;
                case TYPE_MOVE_REMIND:
                    titleView.setText(getString(R.string.vehicle_security_move_remind));
                    descView.setText(getString(R.string.vehicle_security_move_remind_des));
                    switchButton.setChecked(notifySwitch.getCloudGpsNotify());
                    dividerView.setVisibility(View.VISIBLE);
                    break;
                case TYPE_OFFLINE_REMIND:
                    titleView.setText(getString(R.string.vehicle_security_offline));
                    descView.setText(getString(R.string.vehicle_security_offline_remind_des));
                    switchButton.setChecked(notifySwitch.getOutOfNetworkNotify());
                    dividerView.setVisibility(View.GONE);
                    break;
            }
        }

        /**
         * The Switch toggles itself before onClick runs; the setChecked calls flip it back so it
         * keeps showing the stored value until the server answers. A click that ClickThrottle
         * reports as too fast only does this revert and sends no request.
         */
        @Override
        public void onClick(View view) {
            if (ClickThrottle.isFastClick()) {
                switchButton.setChecked(!switchButton.isChecked());
                return;
            }

            switchButton.setChecked(!switchButton.isChecked());
            showCircleProgress();
            // The request starts as a copy of all three flags and flips only the tapped one. For
            // example, tapping the move row while cloudGpsNotify is true sends false and leaves
            // the other two flags unchanged.
            final NotifySwitch request = new NotifySwitch();
            request.setDeviceId(deviceId);
            request.setOutOfNetworkNotify(notifySwitch.getOutOfNetworkNotify());
            request.setCloudGpsNotify(notifySwitch.getCloudGpsNotify());
            request.setDeviceEventNotify(notifySwitch.getDeviceEventNotify());
            int types = itemTypes.get(getAdapterPosition());
            switch (types) {
                case TYPE_UNUSUAL_REMIND:
                    request.setDeviceEventNotify(!notifySwitch.getDeviceEventNotify());
                    break;
                case TYPE_MOVE_REMIND:
                    request.setCloudGpsNotify(!notifySwitch.getCloudGpsNotify());
                    break;
                case TYPE_OFFLINE_REMIND:
                    request.setOutOfNetworkNotify(!notifySwitch.getOutOfNetworkNotify());
                    break;
            }
            new UpdateNotifySwitchService(VehicleSecuritySettingActivity.this, new ResponseListener<Boolean>() {
                @Override
                public void onResponse(Boolean response) {
                    hideCircleProgress();
                    // Any non-null Boolean, true or false, counts as success and makes the request
                    // the stored state. notifyDataSetChanged then rebinds every row, so the switch
                    // shows the new value, or the old one if the response was null.
                    if (response != null) {
                        notifySwitch = request;
                        showSnack(getString(R.string.modify_success));
                    } else {
                        showSnack(getString(R.string.modify_fail));
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(int code, String msg) {
                    // No rebind is done here; the switch was already reverted in onClick, so it
                    // still shows the stored value.
                    hideCircleProgress();
                    showSnack(getString(R.string.modify_fail));
                }
            }).updateNotifySwitch(request);
        }
    }

    public class NotifyAdapter extends RecyclerView.Adapter<NotifyItemHolder> {

        @Override
        public NotifyItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NotifyItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle_security_setting, parent, false));
        }

        @Override
        public void onBindViewHolder(NotifyItemHolder holder, int position) {
            holder.bindItem(position);
        }

        @Override
        public int getItemCount() {
            return itemTypes == null ? 0 : itemTypes.size();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved state is used ahead of the intent, so a recreated activity keeps the same
        // device and plugin.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString(EXTRA_DEVICE_ID);
            pluginName = savedInstanceState.getString(EXTRA_PLUGIN);
        } else {
            deviceId = getIntent().getStringExtra(EXTRA_DEVICE_ID);
            pluginName = getIntent().getStringExtra(EXTRA_PLUGIN);
        }
        setTitle(R.string.vehicle_security_setting);
        setContentView(R.layout.vehicle_security_setting);
        initRecyclerView();
        loadNotifySettings();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_DEVICE_ID, deviceId);
        outState.putString(EXTRA_PLUGIN, pluginName);
    }

    /**
     * Called once, from onCreate. Rows are appended to itemTypes in the fixed order unusual, move,
     * offline, and only for flags that are not null. A null result just hides the progress and
     * leaves the list empty.
     */
    private void loadNotifySettings() {
        showCircleProgress();
        GetNotifySwitchService task = new GetNotifySwitchService(this, new ResponseListener<NotifySwitch>() {

            @Override
            public void onResponse(NotifySwitch result) {
                hideCircleProgress();
                if (result != null) {
                    notifySwitch = result;
                    if (result.getDeviceEventNotify() != null) {
                        itemTypes.add(TYPE_UNUSUAL_REMIND);
                    }
                    if (result.getCloudGpsNotify() != null) {
                        itemTypes.add(TYPE_MOVE_REMIND);
                    }
                    if (result.getOutOfNetworkNotify() != null) {
                        itemTypes.add(TYPE_OFFLINE_REMIND);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int code, String msg) {
                hideCircleProgress();
                showFullScreenError(0);
            }
        });
        task.getNotifySwitch(deviceId);
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        // setHasFixedSize tells the RecyclerView that item changes do not change its own size, so
        // rebinding after each update does not relayout the list itself.
        recyclerView.setHasFixedSize(true);
        adapter = new NotifyAdapter();
        recyclerView.setAdapter(adapter);

        helperView = findViewById(R.id.helper);
        helperView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Looks up the plugin by pluginName. It returns without navigating if that plugin
                // is not an ElectricScooter or has no config; otherwise it passes
                // deviceSecurityHelpPage under "url" to WebViewActivity.
                IPlatformPlugin plugin = BaseApplication.from(getApplicationContext()).getPlatformPlugins().get(pluginName);
                if (!(plugin instanceof ElectricScooter)) {
                    return;
                }
                ConfigModel configModel = ((ElectricScooter) plugin).getConfigModel();
                if (configModel == null) {
                    return;
                }
                bundle.putString("url", configModel.deviceSecurityHelpPage);
                AppHelper.startActivity(VehicleSecuritySettingActivity.this, WebViewActivity.class, bundle);
            }
        });
    }
}
