/*
 * Shows one scooter's details as a RecyclerView list with four rows: a picture header, the
 * nickname, a basic-info link, and the firmware version with an update dot. The device arrives as
 * the "device" parcelable argument. initData builds the row list, loads the stored DBDevice
 * through DbService, and asks the device's plugin for OTA status. Row clicks either open a
 * nickname editor that saves through NickNameService and then the local database, or launch the
 * basic-info and upgrade screens. The unbind button checks the Bluetooth environment, asks for
 * confirmation and starts an unbind activity; if that activity reports success, the host activity
 * finishes.
 */
package com.mibetro.electricscooter.ui.alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.api.NickNameService;
import com.mibetro.electricscooter.manager.DbManager;
import com.mibetro.electricscooter.manager.DbService;
import com.mibetro.electricscooter.model.DBDevice;
import com.mibetro.electricscooter.model.DBDeviceDetail;
import com.mibetro.electricscooter.model.DBDeviceOtaInfo;
import com.mibetro.electricscooter.ui.activity.DeviceBasicInfoActivity;
import com.mibetro.electricscooter.ui.activity.DeviceBleUpgradeActivity;
import com.mibetro.electricscooter.ui.activity.DeviceDebindActivity;
import com.mibetro.electricscooter.ui.activity.DeviceUpgradeActivity;
import com.mibetro.electricscooter.util.ScooterUtils;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.view.FieldEditDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.AppLog;

import java.util.ArrayList;
import java.util.List;

public class DeviceDetailFragment extends BaseFragment {
    /**
     * Row kinds stored in itemTypes. ITEM_NAME also serves as the name row's adapter position in
     * changeNickname, because the name is always the second entry added.
     */
    private static final int ITEM_PICTURE = 0;
    private static final int ITEM_NAME = 1;
    private static final int ITEM_BASE_INFO = 2;
    private static final int ITEM_SECURITY_CODE = 3;
    private static final int ITEM_FIRMWARE = 4;
    /**
     * View types returned by getItemViewType: the head layout holds the picture, and the item
     * layout holds every text row.
     */
    private static final int VIEW_TYPE_HEAD = 1;
    private static final int VIEW_TYPE_ITEM = 2;
    private static final String TAG = DeviceDetailFragment.class.getSimpleName();
    private PlatformDevice device;
    private DBDevice dbDevice;
    /**
     * Ordered row kinds. An adapter position indexes this list, so its size is the item count.
     */
    private final List<Integer> itemTypes = new ArrayList<>();
    private RecyclerView recyclerView;
    private DeviceDetailAdapter adapter;
    private DbService dbService;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The third argument attaches the inflated layout to the container, so the returned view
        // is the container itself.
        View root = inflater.inflate(R.layout.elst_fragment_detail, container, true);
        dbService = DbService.getInstance(getContext());

        // bindViews must run first: it creates the adapter and RecyclerView that initData then
        // connects.
        bindViews(root);
        initData();

    }

    private void bindViews(View root) {
        recyclerView = root.findViewById(R.id.list);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The unbind button's listener ignores taps that ClickThrottle reports as too quick, so a
        // double tap does not open two confirmation dialogs.
        recyclerView.setHasFixedSize(true);
        root.findViewById(R.id.debind).setOnClickListener(v -> {
            if (ClickThrottle.isFastClick()) {
                return;
            }
            confirmDebind();
        });
        adapter = new DeviceDetailAdapter();
    }

    /**
     * Request code for the unbind activity. RESULT_DEBIND is the result code that activity must
     * return for onActivityResult to treat the unbind as done.
     */
    public static final int REQUEST_DEBIND = 22;
    public static final int RESULT_DEBIND = 33;

    /**
     * Only runs when the host is a CustomActivity. The confirmation dialog opens from the second
     * callback given to checkBluetoothEnvironment, and the first callback does nothing.
     */
    private void confirmDebind() {
        if (getActivity() != null && getActivity() instanceof CustomActivity) {
            AppHelper.checkBluetoothEnvironment((CustomActivity) getActivity(),
                    () -> {
                    },
                    () -> showDebindDialog());
        }
    }

    private void initData() {
        // Missing arguments or a missing "device" parcelable both end in the
        // IllegalArgumentException below, so the fragment cannot be shown without a device.
        device = getArguments() != null ? (PlatformDevice) getArguments().getParcelable("device") : null;
        if (device == null) {
            AppLog.logDebug(TAG, "not an available device!");
            throw new IllegalArgumentException("not an available device!");
        }
        if ("MaiHighElectriScooter".equals(device.getPlugin())) {
            itemTypes.add(ITEM_PICTURE);
            itemTypes.add(ITEM_NAME);
            itemTypes.add(ITEM_BASE_INFO);
            itemTypes.add(ITEM_FIRMWARE);
        } else {
            itemTypes.add(ITEM_PICTURE);
            itemTypes.add(ITEM_NAME);
            itemTypes.add(ITEM_BASE_INFO);
            itemTypes.add(ITEM_FIRMWARE);
        }
        // The DBDevice loaded here supplies every row value. bindItem, the click handlers and the
        // unbind intent all read from it.
        dbDevice = dbService.getDevice(device.getDeviceId());
        // The adapter is attached before the plugin lookup, so the list still appears when no
        // plugin is found and the method returns early.
        recyclerView.setAdapter(adapter);
        IPlatformPlugin plugin = ScooterUtils.getPluginForDevice(getContext(), dbDevice.getDeviceID());
        if (plugin == null) {
            return;
        }
        // The plugin is only asked to check for OTA when it does not already report one. A
        // positive answer redraws every row, so the firmware dot reads the OTA info again.
        if (!plugin.hasDeviceOta(device)) {
            plugin.checkDeviceOta(has -> {
                if (has) {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void showDebindDialog() {
        MessageDialog dialog = new MessageDialog(getActivity());
        dialog.setMessageText(getString(R.string.elst_debind_device_tip));
        dialog.setLeftButton(getString(R.string.cancel), null);
        // On confirm, passes the plugin, device id and MAC address to the unbind activity and
        // waits for its result under REQUEST_DEBIND.
        dialog.setRightButton(getString(R.string.confirm), v -> {
            Intent intent = new Intent(getActivity(), DeviceDebindActivity.class);
            intent.putExtra("plugin", device.getPlugin());
            intent.putExtra("deviceId", dbDevice.getDeviceID());
            intent.putExtra("mac", dbDevice.getMacAddress());
            startActivityForResult(intent, REQUEST_DEBIND);
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must match: any other result, including a cancel, leaves the screen open. On
        // success, the host gets RESULT_OK and then finishes.
        if (REQUEST_DEBIND == requestCode && RESULT_DEBIND == resultCode) {
            if (getActivity() != null) {
                ScooterUtils.notifyAutoRefresh(getActivity());
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }
    }

    /**
     * Fallback name: plugin name, a dash, and the last four characters of the device id. For
     * example, id "A1B2C3D4E5" gives "<plugin>-D4E5". An id shorter than four characters makes
     * substring throw.
     */
    private String getDefaultName() {
        return resolvePluginName(device) + "-" + device.getDeviceId().substring(device.getDeviceId().length() - 4);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.logDebug(TAG, " onResume");
        // Rebinds every row on return, so values changed elsewhere are read again from the
        // database. Examples are a nickname or a firmware update flag.
        adapter.notifyDataSetChanged();
    }

    public class DeviceDetailAdapter extends RecyclerView.Adapter<DeviceDetailHolder> {

        @Override
        public void onBindViewHolder(DeviceDetailHolder holder, int position) {
            holder.bindItem(position);
        }

        /**
         * The switch keys on the adapter position, not on the itemTypes entry. Position 0 gets the
         * head layout, and positions 1 to 5 get the row layout.
         */
        @Override
        public int getItemViewType(int position) {
            switch (position) {
                case ITEM_PICTURE:
                    return VIEW_TYPE_HEAD;
                case ITEM_NAME:
                case ITEM_BASE_INFO:
                case ITEM_SECURITY_CODE:
                case ITEM_FIRMWARE:
                case 5:
                    return VIEW_TYPE_ITEM;
                default:
                    return super.getItemViewType(position);
            }
        }

        @Override
        public DeviceDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case VIEW_TYPE_HEAD:
                    return new DeviceDetailHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.elst_item_device_detail_head, parent, false));
                case VIEW_TYPE_ITEM:
                    return new DeviceDetailHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.elst_item_device_detail, parent, false));
            }
            return null;
        }

        @Override
        public int getItemCount() {
            return itemTypes.size();
        }
    }

    public class DeviceDetailHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameText;
        TextView valueText;
        ImageView iconView;
        View arrowView;
        View notifyView;

        public DeviceDetailHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.name);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            valueText = (TextView) itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            notifyView = itemView.findViewById(R.id.notify);
            itemView.setOnClickListener(this);
        }

        public void bindItem(int position) {
            // The switch uses the row kind at this position. Every view is set explicitly in each
            // case because holders are recycled between rows.
            switch (itemTypes.get(position)) {
                case ITEM_PICTURE:
                    DbManager dbManager = DbManager.getInstance(getActivity());
                    DBDeviceDetail deviceDetail = dbManager.getDeviceDetail(dbDevice.getDeviceID());
                    // With no detail record, an empty colour is passed, and ScooterUtils picks the
                    // icon from that.
                    String colour = deviceDetail == null ? "" : deviceDetail.getColour();
                    iconView.setImageResource(ScooterUtils.getDeviceIconRes(getActivity(), colour));
                    break;
                case ITEM_NAME:
                    nameText.setText(R.string.elst_device_detail_name);
                    // An empty or null nickname falls back to the derived default name, and the
                    // name row shows no arrow or dot.
                    if (TextUtils.isEmpty(dbDevice.getDeviceNickName())) {
                        valueText.setText(getDefaultName());
                    } else {
                        valueText.setText(dbDevice.getDeviceNickName());
                    }
                    arrowView.setVisibility(View.GONE);
                    notifyView.setVisibility(View.GONE);
                    break;
                case ITEM_BASE_INFO:
                    nameText.setText(R.string.elst_device_base_info);
                    valueText.setText(getString(R.string.elst_device_base_info_see_more));
                    arrowView.setVisibility(View.VISIBLE);
                    notifyView.setVisibility(View.GONE);
                    break;
                case ITEM_SECURITY_CODE:
                    nameText.setText(R.string.elst_device_security_code);
                    valueText.setText(TextUtils.isEmpty(dbDevice.getSecurityCode()) ? "--" : dbDevice.getSecurityCode() + "  " + getString(R.string.elst_device_security_code_hint));
                    arrowView.setVisibility(View.GONE);
                    notifyView.setVisibility(View.GONE);
                    break;
                case ITEM_FIRMWARE:
                    nameText.setText(R.string.fw_version);
                    String softwareVersionNumber = dbDevice.getSoftwareVersionNumber();
                    // An empty version shows "--". The arrow stays visible because this row opens
                    // an upgrade screen.
                    valueText.setText(TextUtils.isEmpty(softwareVersionNumber) ? "--" : softwareVersionNumber);
                    arrowView.setVisibility(View.VISIBLE);
                    // The OTA record is read fresh on every bind. The dot shows only when a record
                    // exists and getNewVersion is true, and is hidden otherwise.
                    DBDeviceOtaInfo otaInfo = dbService.getDeviceOtaInfo(dbDevice.getDeviceID());
                    boolean showDot = otaInfo != null && otaInfo.getNewVersion();
                    notifyView.setVisibility(showDot ? View.VISIBLE : View.GONE);
                    break;
            }

        }

        @Override
        public void onClick(View v) {
            // Each branch looks up the row kind for the clicked holder's current position. The
            // picture row has no branch, so tapping it does nothing.
            if (itemTypes.get(getAdapterPosition()) == ITEM_NAME) {
                // The editor is prefilled with the shown name, whether that is the nickname or the
                // derived default. Input must be 1 to 30 characters, and confirming calls
                // changeNickname.
                String defaultName = TextUtils.isEmpty(dbDevice.getDeviceNickName()) ? getDefaultName() : dbDevice.getDeviceNickName();
                FieldEditDialog dialog = new FieldEditDialog(getContext());
                dialog.setDialogTitle(getString(R.string.elst_device_detail_name));
                dialog.setText(defaultName);
                dialog.setHint(getString(R.string.elst_device_detail_name_hint));
                dialog.setMinLength(1);
                dialog.setMaxLength(30);
                dialog.setListener(name -> changeNickname(name));
                dialog.show();
            } else if (itemTypes.get(getAdapterPosition()) == ITEM_BASE_INFO) {
                // Screens are started only when the host is a CustomActivity. The basic-info
                // screen receives just the device id.
                if (getActivity() instanceof CustomActivity) {
                    Bundle bundle = new Bundle();
                    bundle.putString("deviceId", dbDevice.getDeviceID());
                    AppHelper.startActivity(getActivity(), DeviceBasicInfoActivity.class, bundle);
                }
            } else if (itemTypes.get(getAdapterPosition()) == ITEM_FIRMWARE) {
                if (getActivity() instanceof CustomActivity) {
                    Bundle bundle = new Bundle();
                    bundle.putString("deviceId", dbDevice.getDeviceID());
                    bundle.putString("plugin", device.getPlugin());
                    // This plugin value chooses between the two upgrade screens: it opens
                    // DeviceUpgradeActivity, and any other plugin opens DeviceBleUpgradeActivity.
                    if ("MaiHighElectriScooter".equals(device.getPlugin())) {
                        AppHelper.startActivity(getActivity(), DeviceUpgradeActivity.class, bundle);
                    } else {
                        AppHelper.startActivity(getActivity(), DeviceBleUpgradeActivity.class, bundle);
                    }
                }
            }
        }

        /**
         * Sends the new name to NickNameService and updates local state only in the success
         * callback. The progress indicator is hidden in both callbacks.
         */
        private void changeNickname(final String nickname) {
            showCircleProgress();
            NickNameService nickNameService = new NickNameService(getContext(), new ResponseListener<Boolean>() {
                @Override
                public void onResponse(Boolean data) {
                    hideCircleProgress();
                    // The Boolean delivered to onResponse is not checked: any response stores the
                    // nickname in the DBDevice, saves it, and redraws only the name row.
                    dbDevice.setDeviceNickName(nickname);
                    dbService.saveDevice(dbDevice);
                    adapter.notifyItemChanged(ITEM_NAME);

                    if (getActivity() instanceof CustomActivity) {
                        // Sets RESULT_OK so the host's caller sees a change, and asks for an auto
                        // refresh before showing the success message.
                        getActivity().setResult(Activity.RESULT_OK);
                        ScooterUtils.notifyAutoRefresh(getActivity());
                        ((CustomActivity) getActivity()).showSnack(getString(R.string.modify_success));
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    // On failure, the stored nickname is left unchanged and the service's message
                    // is shown in a snackbar.
                    hideCircleProgress();
                    if (getActivity() instanceof CustomActivity) {
                        ((CustomActivity) getActivity()).showSnack(message);
                    }
                }
            });
            nickNameService.updateNickName(dbDevice.getDeviceID(), nickname);

        }
    }

    /**
     * With no plugin id on the device, the plugin is looked up by device id, and a single space is
     * returned when none is found. Otherwise, ScooterUtils maps the plugin id to a name.
     */
    private String resolvePluginName(PlatformDevice platformDevice) {
        if (TextUtils.isEmpty(platformDevice.getPlugin())) {
            IPlatformPlugin plugin = ScooterUtils.getPluginForDevice(getContext(), platformDevice.getDeviceId());
            return plugin == null ? " " : plugin.getPluginName();
        }
        return ScooterUtils.getPluginName(getContext(), platformDevice.getPlugin());
    }
}
