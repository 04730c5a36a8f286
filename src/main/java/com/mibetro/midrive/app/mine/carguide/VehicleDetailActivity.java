/*
 * Shows one saved car and lets the user edit it: a RecyclerView lists four editable fields, then a
 * spacer, a label row with an add button, and the devices bound to the car. onCreate loads the car
 * record from DatabaseService, indexes the platform plugins by the device types they support, and
 * calls loadDevices. loadDevices fetches the device lists from the server, turns each JSON entry
 * into a PlatformDevice through the matching plugin, sorts them by bind time and appends them.
 * Field edits go from dialogs to AccountCarUpdateRequest and, on response, are written into the
 * local record and redrawn. Bind and ability changes come back through onActivityResult with
 * request codes 1 and 2, and most changes are announced on the LiveDataBus "auto_refresh" channel.
 */
package com.mibetro.midrive.app.mine.carguide;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.AccountDeviceDataPage;
import com.mibetro.midrive.app.model.DBCarserviceAccountcar;
import com.mibetro.midrive.app.carservice.AccountCarUpdateRequest;
import com.mibetro.midrive.app.carservice.AccountDeviceRequest;
import com.mibetro.midrive.app.service.DatabaseService;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.CarPlateDialog;
import com.mibetro.midrive.base.ui.view.FieldDateDialog;
import com.mibetro.midrive.base.ui.view.FieldEditDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.SwipeLayout;
import com.mibetro.midrive.base.ui.view.SwipeTouchListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.functions.BiConsumer;

public class VehicleDetailActivity extends BaseActivity {
    /**
     * Key used both for the launching intent's extra and for the saved instance state, so onCreate
     * can read the car id from either.
     */
    public static final String EXTRA_CAR_ID = "carId";
    /**
     * TYPE_EDIT (0) and TYPE_DEVICE (3) share their values with STATE_EDIT and STATE_DEVICE, and
     * the code uses each pair interchangeably. TYPE_LABEL and TYPE_EMPTY do not match STATE_LABEL
     * and STATE_EMPTY.
     */
    public static final int TYPE_EDIT = 0;
    public static final int TYPE_LABEL = 1;
    public static final int TYPE_EMPTY = 2;
    public static final int TYPE_DEVICE = 3;
    public static final int TYPE_EMPTY_DEVICE = 4;
    /**
     * Values stored in VehicleItem.type. getItemViewType returns them unchanged as view types, so
     * each must match a case in onCreateViewHolder.
     */
    public static final int STATE_EDIT = 0;
    public static final int STATE_EMPTY = 1;
    public static final int STATE_LABEL = 2;
    public static final int STATE_DEVICE = 3;
    public static final int STATE_EMPTY_DEVICE = 4;

    /**
     * View-type values equal to STATE_EDIT, STATE_EMPTY and STATE_LABEL. TYPE_LIST_EDIT + n is
     * also used as the adapter position of edit row n.
     */
    private static final int TYPE_LIST_EDIT = 0;
    private static final int TYPE_LIST_EMPTY = 1;
    private static final int TYPE_LIST_LABEL = 2;

    private VehicleAdapter adapter;
    /**
     * Row layout: positions 0–3 are edit rows, 4 is the spacer, 5 is the label, and 6 onward hold
     * either the device rows or a single empty-device placeholder. onActivityResult and bindItem
     * rely on the device rows being contiguous at the end, directly after the label.
     */
    private List<VehicleItem> items = new ArrayList<>();
    private long carId;
    private String carName;
    /**
     * Keyed by the plugin name that PlatformDevice.getPlugin returns; debindDevice looks plugins
     * up here.
     */
    private Map<String, IPlatformPlugin> platformPlugins;
    /**
     * Filled in onCreate from each plugin's supportList; resolveDevice uses it to pick a parser
     * for each device's JSON.
     */
    private Map<DeviceType, IPlatformPlugin> pluginsByType = new HashMap<>();
    private DatabaseService carService;
    /**
     * Loaded once in onCreate. The update methods change it in place and save it back, and
     * bindItem reads it for the four edit rows.
     */
    private DBCarserviceAccountcar car;
    private RecyclerView recyclerView;
    private SwipeTouchListener swipeHelper;

    /**
     * Collects the positive bindType of every device row, keeping duplicates. startBindDevice
     * passes the list to the bind screen as "usedAblity".
     */
    private ArrayList<Integer> getBoundTypes() {
        ArrayList<Integer> boundTypes = new ArrayList<>();
        for (VehicleItem item : items) {
            if (item.type == TYPE_DEVICE) {
                PlatformDevice device = (PlatformDevice) item.value;
                if (device.getBindType() != null && device.getBindType() > 0) {
                    boundTypes.add(device.getBindType());
                }
            }
        }
        return boundTypes;
    }

    /**
     * Rebuilds everything after the four edit rows once the server answers. It relies on those
     * rows already being in items and on the adapter already being attached.
     */
    private void loadDevices() {
        AccountDeviceRequest request = new AccountDeviceRequest(this, new ResponseListener<AccountDeviceDataPage>() {
            @Override
            public void onResponse(AccountDeviceDataPage response) {
                hideCircleProgress();
                // Keeps only the four edit rows. Adding through this subList view writes into the
                // underlying list right after the fourth row, so the spacer lands at 4, the label
                // at 5 and the devices start at 6.
                items = items.subList(0, 4);
                items.add(new VehicleItem(STATE_EMPTY, null, null));
                items.add(new VehicleItem(STATE_LABEL, getString(R.string.vehicle_ablity_category), null));
                // Devices are gathered into a separate list so they can be sorted before they are
                // appended.
                List<VehicleItem> devices = new ArrayList<>();
                // json -> platform device
                if (response != null) {
                    // Car devices and offline devices come from two lists but are resolved the
                    // same way and end up mixed in one sorted run.
                    List<JSONObject> cardevices = response.getCardeviceserviceCardeviceList();
                    List<JSONObject> offlineDevices = response.getOfflinedeviceserviceDeviceList();
                    if (cardevices != null) {
                        for (JSONObject obj : cardevices) {
                            PlatformDevice device = resolveDevice(obj);
                            devices.add(new VehicleItem(STATE_DEVICE, null, device));
                        }
                    }
                    if (offlineDevices != null) {
                        for (JSONObject obj : offlineDevices) {
                            PlatformDevice device = resolveDevice(obj);
                            devices.add(new VehicleItem(STATE_DEVICE, null, device));
                        }
                    }
                    // Sorts by ascending bind time and places null times first. The long
                    // difference is clamped before the int cast because a large gap would
                    // otherwise flip sign. For example, v1 = 3,000,000,000 and v2 = 0 would cast
                    // to -1,294,967,296 and reverse the order; clamped, the result is
                    // Integer.MAX_VALUE.
                    Collections.sort(devices, new Comparator<VehicleItem>() {
                        @Override
                        public int compare(VehicleItem e1, VehicleItem e2) {
                            Long v1 = ((PlatformDevice)e1.value).getBindTime();
                            Long v2 = ((PlatformDevice)e2.value).getBindTime();
                            if (v1 == null) {
                                return -1;
                            } else if (v2 == null) {
                                return 1;
                            } else {
                                long diff = v1 - v2;
                                if(diff > Integer.MAX_VALUE)
                                    return Integer.MAX_VALUE;
                                else if(diff < Integer.MIN_VALUE)
                                    return Integer.MIN_VALUE;
                                else
                                    return (int)(v1 - v2);
                            }
                        }
                    });
                }

                // With no devices, a placeholder row keeps the section visible under the label.
                if (devices.size() > 0) {
                    items.addAll(devices);
                } else {
                    items.add(new VehicleItem(STATE_EMPTY_DEVICE, null, null));
                }
                // Reports every row from position 4 onward as new. With two devices, items holds 8
                // rows and 4 are inserted; with none, it holds 7 rows (spacer, label,
                // placeholder), so 3 are inserted.
                adapter.notifyItemRangeInserted(4, items.size() - 4);
            }

            @Override
            public void onError(int errorCode, String msg) {
                // On error, items is left as it was, and the list shows no device section until
                // another load succeeds.
                hideCircleProgress();
                showSnack(msg);
            }
        });
        request.fetchDevices(carId);
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new VehicleAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * A null entry gives null. Any other entry is parsed by the plugin that supports its
     * type/module pair, or falls back to an unknown device.
     */
    private PlatformDevice resolveDevice(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        DeviceType type = parseDeviceType(obj);
        IPlatformPlugin plugin = pluginsByType.get(type);
        if (plugin != null) {
            String data = obj.toJSONString();
            // The plugin receives the whole JSON object as text and builds the device from it.
            return plugin.updateDevice(data);
        } else {
            return createUnknownDevice(obj);
        }
    }

    /**
     * Only the "type" and "module" fields form the key used in pluginsByType.
     */
    public DeviceType parseDeviceType(JSONObject obj) {
        DeviceType type = new DeviceType();
        type.setType(obj.getIntValue("type"));
        type.setModule(obj.getIntValue("module"));
        return type;
    }

    /**
     * Builds a placeholder for devices that no plugin handles. The plugin marker "unkown" is what
     * debindDevice and onClick check to refuse debinding and the ability screen for such devices.
     */
    public PlatformDevice createUnknownDevice(JSONObject obj) {
        PlatformDevice device = new PlatformDevice();
        device.setPlugin("unkown");
        device.setName(getString(R.string.unknow_device));
        Object ts = obj.get("bindTime");
        Long bindTime;
        // A missing "bindTime" gives null, which the sort places first. A value that is not a Long
        // makes the cast throw, and it is stored as 0 instead.
        try {
            bindTime = (Long) ts;
        } catch (Exception e) {
            bindTime = 0L;
        }
        device.setBindTime(bindTime);
        return device;
    }

    /**
     * Debinds the device at the given position through its own plugin and updates the list only
     * after the plugin reports success. Unknown devices are ignored.
     */
    private void debindDevice(final int position) {
        final PlatformDevice device = (PlatformDevice) items.get(position).value;
        if (device != null && !device.getPlugin().equals("unkown")) {
            showCircleProgress();
            IPlatformPlugin plg = platformPlugins.get(device.getPlugin());
            plg.debindDeviceAccountCar(carId, device, new BiConsumer<Boolean, String>() {
                @Override
                public void accept(Boolean result, String msg) throws Exception {
                    hideCircleProgress();
                    if (result) {
                        // The row is removed before the check below, so the check sees the list as
                        // it is after removal.
                        items.remove(position);
                        // If the label is now the last row, the removed device was the only one. A
                        // placeholder is then added at the same index, and notifyItemChanged
                        // redraws that row in its new type. Example: the sole device at position 6
                        // is removed, leaving 6 rows, and the placeholder returns as row 6.
                        if (items.get(items.size() - 1).type == STATE_LABEL) {
                            items.add(new VehicleItem(STATE_EMPTY_DEVICE, null, null));
                            adapter.notifyItemChanged(items.size() - 1);
                        } else {
                            adapter.notifyItemRemoved(position);
                        }
                        // Resets the swipe helper's state, since the swiped row no longer exists.
                        swipeHelper.releaseLayout();
                        showSnack(getString(R.string.debind_success));
                        // Tells other screens listening on "auto_refresh" that the car's devices
                        // changed.
                        LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
                    } else {
                        showSnack(msg);
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_detail);
        setTitle(R.string.usercenter_car_detail);

        platformPlugins = BaseApplication.from(this).getPlatformPlugins();
        // Builds the type index. If two plugins list the same DeviceType, the one iterated later
        // wins.
        for (IPlatformPlugin plugin: platformPlugins.values()) {
            for (DeviceType type : plugin.supportList()) {
                pluginsByType.put(type, plugin);
            }
        }

        carService = DatabaseService.getInstance(this);

        // The saved state is read first so that a recreated activity keeps its car. Without either
        // source, the id is 0.
        if (savedInstanceState != null) {
            carId = savedInstanceState.getLong(EXTRA_CAR_ID, 0L);
        } else {
            carId = getIntent().getLongExtra(EXTRA_CAR_ID, 0L);
        }
        swipeHelper = new SwipeTouchListener();
        // Lets the swipe helper see touches, so it can track and close swiped device rows.
        setTouchInterceptor(swipeHelper);
        // The car record must be loaded before the adapter binds any edit row, because bindItem
        // reads it.
        car = carService.loadCarserviceAccountcar(carId);
        // Each edit row's value (0–3) selects which field bindItem shows and onClick edits. Row n
        // sits at position n, which the update methods rely on when they call notifyItemChanged.
        items.add(new VehicleItem(TYPE_EDIT, getString(R.string.vehicle_series), 0));
        items.add(new VehicleItem(TYPE_EDIT, getString(R.string.vehicle_plate), 1));
        items.add(new VehicleItem(TYPE_EDIT, getString(R.string.vehicle_mile), 2));
        items.add(new VehicleItem(TYPE_EDIT, getString(R.string.vehicle_buy_time), 3));
        setupRecyclerView();
        // Must run after setupRecyclerView, because its callback notifies the adapter.
        loadDevices();
    }

    @Override
    protected void onResume() {
        // Closes any device row left swiped open before returning to the screen.
        swipeHelper.closeOpenLayout();
        super.onResume();
    }

    /**
     * Opens the bind screen with request code 1. It passes the abilities already taken, and
     * onActivityResult appends the device that comes back.
     */
    public void startBindDevice() {
        Intent intent = new Intent(VehicleDetailActivity.this, VehicleBindDeviceActivity.class);
        intent.putExtra(EXTRA_CAR_ID, carId);
        intent.putIntegerArrayListExtra("usedAblity", getBoundTypes());
        startActivityForResult(intent, 1);
    }

    /**
     * Opens the ability screen with request code 2. The ablityUsed flag is computed only when this
     * device holds no positive bindType. Example: device A has bindAblity 2 and bindType 0 while
     * device B has bindType 2, so A is opened with ablityUsed true.
     */
    public void openDeviceAbility(PlatformDevice device) {
        Intent intent = new Intent(VehicleDetailActivity.this, VehicleDeviceAblityActivity.class);
        intent.putExtra("device", device);
        boolean ablityUsed = false;
        if (device.getBindType() == null || device.getBindType() <= 0) {
            ablityUsed = isAbilityUsed(device.getBindAblity());
        }
        intent.putExtra("ablityUsed", ablityUsed);
        startActivityForResult(intent, 2);
    }

    /**
     * Returns true if any device row's bindType equals the given ability. A null ability never
     * matches, because equals(null) is false.
     */
    private boolean isAbilityUsed(Integer ability) {
        for (VehicleItem item : items) {
            if (item.type == TYPE_DEVICE) {
                PlatformDevice device = (PlatformDevice) item.value;
                if (device.getBindType() != null && device.getBindType().equals(ability)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends the new name and, on any response (the Boolean payload is not inspected), updates the
     * cached car, saves it, redraws row 0 and sets RESULT_OK so the opening screen knows the car
     * changed. On error, the local record is left unchanged.
     */
    public void updateCarName(final String name) {
        showCircleProgress();
        AccountCarUpdateRequest request = new AccountCarUpdateRequest(this, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                hideCircleProgress();
                car.setCarName(name);
                carService.saveCarserviceAccountcar(car);
                adapter.notifyItemChanged(TYPE_LIST_EDIT + 0);
                setResult(RESULT_OK);
                LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
            }

            @Override
            public void onError(int errorCode, String msg) {
                hideCircleProgress();
                showSnack(msg);
            }
        });
        request.updateCarName(car.getId(), name);
    }

    /**
     * Same flow as updateCarName for the purchase time, redrawing row 3. It does not post
     * "auto_refresh".
     */
    public void updateShoppingTime(final long time) {
        showCircleProgress();
        AccountCarUpdateRequest request = new AccountCarUpdateRequest(this, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                hideCircleProgress();
                car.setShoppingTime(time);
                carService.saveCarserviceAccountcar(car);
                adapter.notifyItemChanged(TYPE_LIST_EDIT + 3);
                setResult(RESULT_OK);
            }

            @Override
            public void onError(int errorCode, String msg) {
                hideCircleProgress();
                showSnack(msg);
            }
        });
        request.updateShoppingTime(car.getId(), time);
    }

    /**
     * Same flow as updateCarName for the plate, redrawing row 1 and posting "auto_refresh".
     */
    public void updateLicenseCode(final String licenseCode) {
        showCircleProgress();
        AccountCarUpdateRequest request = new AccountCarUpdateRequest(this, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                hideCircleProgress();
                car.setCarLicenseCode(licenseCode);
                carService.saveCarserviceAccountcar(car);
                adapter.notifyItemChanged(TYPE_LIST_EDIT + 1);
                setResult(RESULT_OK);
                LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
            }

            @Override
            public void onError(int errorCode, String msg) {
                hideCircleProgress();
                showSnack(msg);
            }
        });
        request.updateLicenseCode(car.getId(), licenseCode);
    }

    /**
     * Same flow for mileage, redrawing row 2 and showing a success message. The value arrives as
     * kilometres × 1000, so an entry of 123 is sent as 123000.
     */
    public void updateMileage(final long mile) {
        showCircleProgress();
        AccountCarUpdateRequest request = new AccountCarUpdateRequest(this, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                hideCircleProgress();
                car.setMile(mile);
                carService.saveCarserviceAccountcar(car);
                adapter.notifyItemChanged(TYPE_LIST_EDIT + 2);
                showSnack(getString(R.string.vehicle_mile_success));
                setResult(RESULT_OK);
            }

            @Override
            public void onError(int errorCode, String msg) {
                hideCircleProgress();
                showSnack(msg);
            }
        });
        request.updateMileage(car.getId(), mile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The last row is either the placeholder or a device, since device rows always end the
            // list.
            VehicleItem last = items.get(items.size() - 1);
            // If only the placeholder was there, the new device replaces it at the same position,
            // and that row is redrawn as changed.
            if (last.type == STATE_EMPTY_DEVICE) {
                items.remove(last);
                PlatformDevice d = data.getParcelableExtra("device");
                items.add(new VehicleItem(STATE_DEVICE, null, d));
                adapter.notifyItemChanged(items.size() - 1);
            } else {
                PlatformDevice d = data.getParcelableExtra("device");
                // When the new device takes its ability (a nonzero bindAblity equal to its
                // bindType), every existing device sharing that ability has its bindType reset to
                // 0. This leaves one holder per ability. The walk runs backward from the end and
                // stops at the first non-device row, the label.
                if (d.getBindAblity() != null && d.getBindAblity() != 0 && d.getBindAblity().equals(d.getBindType())) {
                    for (int i = items.size() - 1; i >= 0 && i < items.size(); i--) {
                        VehicleItem item = items.get(i);
                        if (item.type == STATE_DEVICE) {
                            PlatformDevice device = (PlatformDevice) item.value;
                            if (device.getBindAblity() != null && device.getBindAblity().equals(d.getBindAblity())) {
                                device.setBindType(0);
                            }
                        } else {
                            break;
                        }
                    }
                }
                items.add(new VehicleItem(STATE_DEVICE, null, d));
                adapter.notifyItemInserted(items.size() - 1);
            }
            LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // The returned device carries its new bindType. It is copied onto the row with the
            // same deviceId, and other rows sharing that bindAblity drop theirs to 0. As above,
            // the walk stops at the label.
            PlatformDevice d = data.getParcelableExtra("device");
            for (int i = items.size() - 1; i >= 0 && i < items.size(); i--) {
                VehicleItem item = items.get(i);
                if (item.type == STATE_DEVICE) {
                    PlatformDevice device = (PlatformDevice) item.value;
                    if (device.getDeviceId().equals(d.getDeviceId())) {
                        device.setBindType(d.getBindType());
                    } else if (device.getBindAblity() != null && device.getBindAblity().equals(d.getBindAblity())) {
                        device.setBindType(0);
                    }
                } else {
                    break;
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EXTRA_CAR_ID, carId);
    }

    /**
     * One list row. type doubles as the adapter view type. title is shown by edit and label rows.
     * value holds an Integer field index (0–3) for edit rows, a PlatformDevice for device rows,
     * and null for the spacer and placeholder.
     */
    public static class VehicleItem {
        public int type;
        public String title;
        public Object value;

        public VehicleItem(int type, String title, Object value) {
            this.type = type;
            this.title = title;
            this.value = value;
        }
    }

    /**
     * A single holder class serves every layout. Views missing from a given layout come back null
     * from findViewById, so bindItem and onClick only touch the views of their own row type.
     */
    class VehicleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;
        private TextView valueView;
        private TextView actionView;
        private View contentView;
        private View dividerView;
        private View addView;
        private ImageView arrowView;
        private ImageView notifyMark;
        private SwipeLayout swipeLayout;

        public VehicleViewHolder(View itemView) {
            super(itemView);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            nameView = (TextView) itemView.findViewById(R.id.name);
            valueView = (TextView) itemView.findViewById(R.id.value);
            contentView = (View) itemView.findViewById(R.id.content);
            dividerView = (View) itemView.findViewById(R.id.divider);
            addView = (View) itemView.findViewById(R.id.add);
            notifyMark = (ImageView) itemView.findViewById(R.id.notify_mark);
            arrowView = (ImageView) itemView.findViewById(R.id.arrow_msg);
            actionView = (TextView) itemView.findViewById(R.id.action);
        }

        /**
         * Fills the row according to its view type. The spacer and placeholder rows need no
         * binding.
         */
        private void bindItem(int pos) {
            int type = getItemViewType();
            if (type == TYPE_LIST_EDIT) {
                itemView.setOnClickListener(this);
                nameView.setText(items.get(pos).title);
                int cat = (Integer) items.get(pos).value;
                switch (cat) {
                    case 0:
                        // An empty name leaves the value text and divider untouched. A non-empty
                        // name is also cached in carName.
                        String name = car.getCarName();
                        if (!TextUtils.isEmpty(name)) {
                            carName = name;
                            valueView.setText(carName);
                            dividerView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1:
                        String licenseCode = car.getCarLicenseCode();
                        valueView.setText(licenseCode);
                        dividerView.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        if (car.getMile() != null) {
                            // The stored value is kilometres × 1000, and integer division
                            // truncates it for display. For example, 123456 shows as "123 km".
                            valueView.setText((car.getMile() / 1000) + " km");
                        } else {
                            valueView.setText("");
                        }
                        dividerView.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        if (car.getShoppingTime() != null) {
                            // The date pattern comes from a string resource, so it follows the
                            // app's locale resources.
                            SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.urgent_video_year_format));
                            valueView.setText(sdf.format(new Date(car.getShoppingTime())));
                        } else {
                            valueView.setText("");
                        }
                        dividerView.setVisibility(View.VISIBLE);
                        break;
                }
            } else if (type == TYPE_LIST_LABEL) {
                nameView.setText(items.get(pos).title);
                addView.setOnClickListener(this);
                dividerView.setVisibility(View.VISIBLE);
            } else if (type == STATE_DEVICE) {
                // Registers this row's swipe layout so the helper can close or release it later.
                swipeHelper.bindLayout(swipeLayout);
                notifyMark.setVisibility(View.GONE);
                final PlatformDevice device = (PlatformDevice) items.get(pos).value;
                nameView.setText(device.getName());
                // Only devices with a positive bindAblity get the arrow and a click handler. The
                // listener is cleared otherwise, because holders are reused across rows.
                if (device.getBindAblity() != null && device.getBindAblity() > 0) {
                    arrowView.setVisibility(View.VISIBLE);
                    contentView.setOnClickListener(this);
                } else {
                    arrowView.setVisibility(View.GONE);
                    contentView.setOnClickListener(null);
                }
                actionView.setText(R.string.vehicle_device_debind);
                actionView.setOnClickListener(this);
                // The first device, directly under the label, hides its divider. Device rows start
                // at position 6, so pos - 1 is never negative.
                if (items.get(pos - 1).type == STATE_LABEL) {
                    dividerView.setVisibility(View.GONE);
                } else {
                    dividerView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            int type = getItemViewType();
            if (type == TYPE_LIST_EDIT) {
                int which = (Integer) items.get(getAdapterPosition()).value;
                switch (which) {
                    case 0: {
                        final FieldEditDialog dialog = new FieldEditDialog(VehicleDetailActivity.this);
                        dialog.setDialogTitle(getString(R.string.car_name_title));
                        dialog.setHint(getString(R.string.input_car_name_hint));
                        dialog.setInputType(InputType.TYPE_CLASS_TEXT);
                        // A car name must be 1 to 20 characters.
                        dialog.setMaxLength(20);
                        dialog.setMinLength(1);
                        dialog.setListener(new FieldEditDialog.OnTextConfirmListener() {
                            @Override
                            public void onConfirm(String value) {
                                carName = value;
                                updateCarName(carName);
                            }
                        });
                        dialog.show();
                        break;
                    }
                    case 1: {
                        CarPlateDialog dialog = new CarPlateDialog(VehicleDetailActivity.this);
                        dialog.setPlateListener(new CarPlateDialog.PlateListener() {
                            @Override
                            public void onPlateConfirmed(String p) {
                                updateLicenseCode(p);
                            }
                        });
                        dialog.show();
                        break;
                    }
                    case 2: {
                        final FieldEditDialog dialog = new FieldEditDialog(VehicleDetailActivity.this);
                        dialog.setDialogTitle(getString(R.string.vehicle_mile));
                        dialog.setInputType(InputType.TYPE_CLASS_NUMBER);
                        dialog.setHint(getString(R.string.input_mileage_hint));
                        // Up to six digits, so at most 999,999 km. After the ×1000 below, that is
                        // 999,999,000, which fits comfortably in a long.
                        dialog.setMaxLength(6);
                        dialog.setMinLength(1);
                        dialog.setListener(new FieldEditDialog.OnTextConfirmListener() {
                            @Override
                            public void onConfirm(String value) {
                                // If parsing fails, mile stays -1 and nothing is sent.
                                int mile = -1;
                                try {
                                    mile = Integer.parseInt(value);
                                } catch (Exception e) { }
                                if (mile >= 0)
                                    updateMileage(mile * 1000L);
                            }
                        });
                        dialog.show();
                        break;
                    }
                    case 3: {
                        FieldDateDialog dialog = new FieldDateDialog(VehicleDetailActivity.this);
                        // The date picker starts at the current day rather than the stored
                        // purchase time.
                        dialog.setSelectedTime(System.currentTimeMillis());
                        dialog.setTitle(getString(R.string.shopping_time));
                        dialog.setOnDateSetListener(new FieldDateDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(int year, int month, int day) {
                                Calendar calendar = Calendar.getInstance();
                                // Resetting to the epoch makes the time-of-day fields come from
                                // the epoch instead of the current moment. The month is reduced by
                                // one because Calendar months count from 0; for example, 3 becomes
                                // March.
                                calendar.setTimeInMillis(0L);
                                calendar.set(year, month - 1, day);
                                long time = calendar.getTimeInMillis();
                                updateShoppingTime(time);
                            }
                        });
                        dialog.show();
                        break;
                    }
                }
            } else if (type == TYPE_LIST_LABEL) {
                // Only addView has this listener on label rows, so only the add button reaches
                // here.
                startBindDevice();
            } else if (type == STATE_DEVICE) {
                VehicleItem item = items.get(getAdapterPosition());
                PlatformDevice device = (PlatformDevice) item.value;
                // Unknown devices ignore both the debind action and content clicks.
                if (device != null && !"unkown".equals(device.getPlugin())) {
                    if (v.getId() == R.id.action) {
                        final MessageDialog dialog = new MessageDialog(VehicleDetailActivity.this);
                        dialog.setMessageText(getString(R.string.vehicle_debind_device_confirm));
                        dialog.setLeftButton(getString(R.string.cancel), (View.OnClickListener) null);
                        dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The position is read again when the user confirms, so it
                                // reflects any list changes made while the dialog was open.
                                debindDevice(getAdapterPosition());
                            }
                        });
                        dialog.show();
                    } else {
                        // Reached through contentView, which only has a listener when the device
                        // has a positive bindAblity.
                        openDeviceAbility(device);
                    }
                }
            }
        }
    }

    /**
     * Renders items directly. Each row's type selects both the layout and the branch that bindItem
     * takes.
     */
    public class VehicleAdapter extends RecyclerView.Adapter<VehicleViewHolder> {
        @Override
        public VehicleViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            switch (viewType) {
                case TYPE_LIST_EDIT:
                    return new VehicleViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_vehicle_edit, parent, false));
                case TYPE_LIST_EMPTY:
                    return new VehicleViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_empty, parent, false));
                case TYPE_LIST_LABEL:
                    return new VehicleViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_vehicle_label, parent, false));
                case STATE_DEVICE:
                    return new VehicleViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_device, parent, false));
                case STATE_EMPTY_DEVICE:
                    return new VehicleViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_vehicle_device_empty, parent, false));
            }
            // A type with no matching layout gets no holder.
            return null;
        }

        @Override
        public void onBindViewHolder(VehicleViewHolder holder, int position) {
            holder.bindItem(position);
        }

        @Override
        public int getItemViewType(int position) {
            // The stored item type is the view type, which ties STATE_* values to the cases in
            // onCreateViewHolder.
            return items.get(position).type;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

}
