/*
 * Shows one car's details in a single RecyclerView and lets the user edit the car and manage the
 * devices bound to it. Every row is a ListItem in items: its type picks the layout in ItemAdapter
 * and the behaviour in ItemViewHolder, and its value holds the row's data. Edits open a picker
 * screen or dialog, then call an update method that sends the change through CarUpdater with a
 * callback. Device binding and ability changes come back through onActivityResult, which edits the
 * device rows in place. Plugins, looked up by name or by DeviceType, supply device icons, device
 * parsing and unbinding.
 */
package com.mibetro.midrive.app.ui.activity.vehicle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.api.vehicle.CarBindTask;
import com.mibetro.midrive.app.api.vehicle.CarUpdater;
import com.mibetro.midrive.app.model.DBCarserviceAccountcar;
import com.mibetro.midrive.app.model.VehicleBrand;
import com.mibetro.midrive.app.model.VehicleSeries;
import com.mibetro.midrive.app.service.CarService;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.app.ui.activity.CarSelectActivity;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.ImageLoader;
import com.mibetro.midrive.base.service.ImageLoaderFactory;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.view.ConfirmDialog;
import com.mibetro.midrive.base.ui.view.DatePickerDialog;
import com.mibetro.midrive.base.ui.view.ListPickerDialog;
import com.mibetro.midrive.base.ui.view.NumberPickerDialog;
import com.mibetro.midrive.base.ui.view.SwipeHelper;
import com.mibetro.midrive.base.ui.view.SwipeLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VehicleDetailActivity extends BaseActivity {

    /**
     * Request codes for startActivityForResult; onActivityResult tells the three returning screens
     * apart by these values.
     */
    private static final int REQUEST_SELECT_CAR = 0;
    private static final int REQUEST_BIND_DEVICE = 1;
    private static final int REQUEST_DEVICE_ABLITY = 2;

    public static final String EXTRA_CAR_ID = "carId";

    /**
     * Row types returned by ItemAdapter.getItemViewType; each selects a layout in
     * onCreateViewHolder and a branch in bindItem and onClick.
     */
    public static final int VIEW_TYPE_HEAD = 0;
    public static final int VIEW_TYPE_EMPTY = 2;
    public static final int VIEW_TYPE_LABEL = 3;
    public static final int VIEW_TYPE_EDIT = 1;
    public static final int VIEW_TYPE_DEVICE_EMPTY = 5;
    public static final int VIEW_TYPE_DEVICE = 4;

    /**
     * Codes stored as the value of VIEW_TYPE_EDIT rows; onClick and bindItem switch on them to
     * choose the editor and the text shown.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_EDIT_SERIES = 1;
    public static final int ACTION_EDIT_PLATE = 2;
    public static final int ACTION_EDIT_MILE = 3;
    public static final int ACTION_EDIT_BUY_TIME = 4;
    public static final int ACTION_BIND_DEVICE = 5;

    CarService carService;
    private long carId;
    DBCarserviceAccountcar car;

    private ImageLoader imageLoader;
    SwipeHelper swipeManager;

    private RecyclerView recyclerView;
    ItemAdapter adapter;

    /**
     * Filled in onCreate from each plugin's supportList and used by buildDevice to find the plugin
     * for a parsed DeviceType.
     */
    private Map<DeviceType, IPlatformPlugin> pluginByDeviceType = new HashMap<>();
    /**
     * Plugins keyed by the name a PlatformDevice returns from getPlugin; used for icons and
     * unbinding.
     */
    private Map<String, IPlatformPlugin> pluginMap;

    /**
     * The adapter reads this list directly, so any change to it must be followed by a matching
     * notify call on the adapter.
     */
    List<ListItem> items = new ArrayList<>();                   // 显示的项目

    /**
     * Collects the positive bindType of every device row so the bind screen knows which abilities
     * are taken. Null and zero are skipped, and duplicates are kept.
     */
    private ArrayList<Integer> getBoundTypes() {
        ArrayList<Integer> list = new ArrayList<>();
        for (ListItem item : items) {
            if (item.type == VIEW_TYPE_DEVICE) {
                PlatformDevice device = (PlatformDevice) item.value;
                if (device.getBindType() != null && device.getBindType() > 0) {
                    list.add(device.getBindType());
                }
            }
        }
        return list;
    }

    private void loadCar() {
        // Loads the car by carId; the result goes to LoadCarCallback, not to this method.
        new CarBindTask(this, new LoadCarCallback(this)).load(carId);
    }

    /**
     * Must run after the fixed rows are added to items, because the adapter counts rows from that
     * list as soon as it is set.
     */
    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A car chosen in CarSelectActivity comes back as extras; the ids and names are passed to
        // updateCar, which sends them to the server.
        if (requestCode == REQUEST_SELECT_CAR && resultCode == RESULT_OK) {
            final VehicleBrand vehicleBrand = data.getParcelableExtra("vehicleBrand");
            final VehicleSeries veHicleSeries = data.getParcelableExtra("veHicleSeries");
            final String paiLiangId = data.getStringExtra("paiLiangId");
            final String displacement = data.getStringExtra("displacement");
            final String yearId = data.getStringExtra("yearId");
            final String year = data.getStringExtra("year");
            updateCar(vehicleBrand, veHicleSeries, paiLiangId, displacement, yearId, year);
        } else if (requestCode == REQUEST_BIND_DEVICE && resultCode == RESULT_OK) {
            // The last row is either the "add device" placeholder or the last device row, so this
            // branch depends on device rows sitting at the end of items.
            ListItem lastItem = items.get(items.size() - 1);
            if (lastItem.type == VIEW_TYPE_DEVICE_EMPTY) {                  // 只添加了"添加设备"占位按钮
                // Removing the placeholder and appending the device keeps the row count the same,
                // so the last index is reported as changed instead of inserted.
                items.remove(lastItem);
                PlatformDevice device = data.getParcelableExtra("device");
                items.add(new ListItem(VIEW_TYPE_DEVICE, null, device));
                recyclerView.getAdapter().notifyItemChanged(items.size() - 1);
            } else {                                                        // 已有设备
                PlatformDevice device = data.getParcelableExtra("device");  // 新设备
                // When the new device already holds its own ability (bindType equals a non-zero
                // bindAbility), every existing device with the same ability loses it. For example,
                // a new device with ability 3 and bindType 3 sets the bindType of an older
                // ability-3 device to 0, so only one device holds each ability.
                if (device.getBindAblity() != null && device.getBindAblity() != 0
                        && device.getBindAblity().equals(device.getBindType())) {
                    PlatformDevice oldDevice;
                    // Walks backwards from the end and stops at the first row that is not a
                    // device, which covers exactly the contiguous block of device rows at the end
                    // of items.
                    for (int i = items.size() - 1; i >= 0 && i < items.size(); i--) {   // 遍历
                        ListItem item = items.get(i);
                        if (item.type != VIEW_TYPE_DEVICE) {
                            break;
                        }
                        oldDevice = (PlatformDevice)item.value;
                        if (oldDevice.getBindAblity() != null && oldDevice.getBindAblity().equals(device.getBindAblity())) {
                            oldDevice.setBindType(0);
                        }
                    }
                }
                items.add(new ListItem(VIEW_TYPE_DEVICE, null, device));
                recyclerView.getAdapter().notifyItemInserted(items.size() - 1);
            }
            AppUtils.notifyDeviceChanged(this);
        } else if (requestCode == REQUEST_DEVICE_ABLITY && resultCode == RESULT_OK) {
            // The ability screen returns the edited device. Its bindType is copied onto the row
            // with the same deviceId, and any other device sharing that ability is cleared to 0.
            PlatformDevice device = data.getParcelableExtra("device");
            PlatformDevice dev;
            for (int i = items.size() - 1; i >= 0 && i < items.size(); i--) {   // 遍历
                ListItem item = items.get(i);
                if (item.type != VIEW_TYPE_DEVICE) {
                    break;
                }
                dev = (PlatformDevice) item.value;
                if (dev.getDeviceId().equals(device.getDeviceId())) {
                    dev.setBindType(device.getBindType());
                } else if (dev.getBindAblity() != null && dev.getBindAblity().equals(device.getBindAblity())) {
                    dev.setBindType(0);                        // 取消同功能的type
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_detail);
        setTitle(R.string.usercenter_car_detail);
        pluginMap = BaseApplication.from(this).getPlugins();
        // If two plugins list the same DeviceType, the one iterated later overwrites the earlier
        // entry.
        for (IPlatformPlugin plugin : pluginMap.values()) {
            for (DeviceType type : plugin.supportList()) {
                pluginByDeviceType.put(type, plugin);
            }
        }
        carService = CarService.getInstance(this);
        imageLoader = ImageLoaderFactory.getImageLoader(this);
        // A saved carId is preferred over the launch extra, so the same car is shown after the
        // activity is recreated. A missing value gives 0.
        if (savedInstanceState != null) {
            carId = savedInstanceState.getLong(EXTRA_CAR_ID, 0);
        } else {
            carId = getIntent().getLongExtra(EXTRA_CAR_ID, 0);
        }

        swipeManager = new SwipeHelper();
        setSwipeHelper(swipeManager);
        // car is read before any row is bound; bindItem reads it for the head and edit rows and
        // does not check it for null.
        car = carService.getCar(carId);

        // Starts with the head row and four edit rows, in display order. Device rows are appended
        // after these, for example by onActivityResult.
        items.add(new ListItem(VIEW_TYPE_HEAD, null, null));
        items.add(new ListItem(VIEW_TYPE_EDIT, getString(R.string.vehicle_series), ACTION_EDIT_SERIES));
        items.add(new ListItem(VIEW_TYPE_EDIT, getString(R.string.vehicle_plate), ACTION_EDIT_PLATE));
        items.add(new ListItem(VIEW_TYPE_EDIT, getString(R.string.vehicle_mile), ACTION_EDIT_MILE));
        items.add(new ListItem(VIEW_TYPE_EDIT, getString(R.string.vehicle_buy_time), ACTION_EDIT_BUY_TIME));

        initRecyclerView();
        loadCar();
    }

    @Override
    protected void onResume() {
        // Any swipe rows left open are closed before the screen becomes visible again.
        swipeManager.closeAll();
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps carId across recreation; onCreate reads it back under the same key.
        outState.putLong(EXTRA_CAR_ID, carId);
    }

    /**
     * One holder class serves every row type. Each field is found by id and stays null when the
     * inflated layout has no such view, so only the fields for the holder's own type are used.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private SwipeLayout swipeLayout;
        private ImageView icon;
        private TextView name;
        private TextView valueView;
        private View content;
        private View divider;
        private View addButton;
        private ImageView notifyMark;
        private ImageView arrowMsg;
        private TextView actionButton;

        @Override
        public void onClick(View view) {
            // The holder's view type, which comes from ItemAdapter.getItemViewType, decides what a
            // click means.
            switch (getItemViewType()) {
                case VIEW_TYPE_LABEL:
                    startBindDevice();
                    break;
                case VIEW_TYPE_DEVICE:
                    PlatformDevice device = (PlatformDevice) items.get(getAdapterPosition()).value;
                    // Unknown devices made by createUnknownDevice carry the plugin name "unkown"
                    // and cannot be unbound or opened.
                    if (device == null || "unkown".equals(device.getPlugin())) {
                        return;
                    }
                    // The swipe action button asks for confirmation before unbinding. Any other
                    // clicked view opens the ability screen, and bindItem sets that click only
                    // when the device has a positive bindAblity.
                    if (view.getId() == R.id.action) {
                        ConfirmDialog dialog = new ConfirmDialog(VehicleDetailActivity.this);
                        dialog.setMessage(getString(R.string.vehicle_debind_device_confirm));
                        dialog.setNegativeButton(getString(R.string.cancel), null);
                        dialog.setPositiveButton(getString(R.string.confirm), new DebindConfirmListener(this));
                        dialog.show();
                    } else {
                        openDeviceAbility(device);
                    }
                    break;
                case VIEW_TYPE_EDIT:
                    int pos = getAdapterPosition();
                    // Edit rows store their ACTION_ code as value, so the cast relies on the row
                    // type being VIEW_TYPE_EDIT.
                    int action = (int) items.get(pos).value;
                    switch (action) {
                        case ACTION_EDIT_SERIES:
                            Intent navIntent = new Intent(VehicleDetailActivity.this, CarSelectActivity.class);
                            startActivityForResult(navIntent, REQUEST_SELECT_CAR);
                            break;
                        case ACTION_EDIT_PLATE:
                            ListPickerDialog listPickerDialog = new ListPickerDialog(VehicleDetailActivity.this);
                            listPickerDialog.setOnDoneListener(new PlateInputListener(this));
                            listPickerDialog.show();
                            break;
                        case ACTION_EDIT_MILE:
                            NumberPickerDialog pickerDialog = new NumberPickerDialog(VehicleDetailActivity.this);
                            pickerDialog.setTitleText(getString(R.string.vehicle_mile));
                            // Mileage input is limited to one to six characters.
                            pickerDialog.setInputType(2);
                            pickerDialog.setMaxLength(6);
                            pickerDialog.setMinLength(1);
                            pickerDialog.setOnDoneListener(new MileInputListener(this));
                            pickerDialog.show();
                            break;
                        case ACTION_EDIT_BUY_TIME:
                            DatePickerDialog datePickerDialog = new DatePickerDialog(VehicleDetailActivity.this);
                            // The date picker always starts at the current time, not at the stored
                            // purchase time.
                            datePickerDialog.setInitialTime(System.currentTimeMillis());
                            datePickerDialog.setOnDoneListener(new BuyTimeInputListener(this));
                            datePickerDialog.show();
                            break;
                    }
                    break;
            }
        }

        public ItemViewHolder(final View view) {
            super(view);
            swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe);
            icon = (ImageView) view.findViewById(R.id.icon);
            name = (TextView) view.findViewById(R.id.name);
            valueView = (TextView) view.findViewById(R.id.value);
            content = view.findViewById(R.id.content);
            divider = view.findViewById(R.id.divider);
            addButton = view.findViewById(R.id.add);
            notifyMark = (ImageView) view.findViewById(R.id.notify_mark);
            arrowMsg = (ImageView) view.findViewById(R.id.arrow_msg);
            actionButton = (TextView) view.findViewById(R.id.action);
        }

        /**
         * Fills the views for the row at pos. Listeners are set here rather than in the
         * constructor, because which view is clickable depends on the row type and, for devices,
         * on bindAblity.
         */
        private void bindItem(int pos) {
            switch (getItemViewType()) {
                case VIEW_TYPE_HEAD:
                    // The logo is loaded only for a non-empty URL. Otherwise the icon keeps
                    // whatever the layout or a recycled holder shows.
                    if (!TextUtils.isEmpty(car.getLogoUrl())) {
                        imageLoader.load(car.getLogoUrl(), icon);
                    }
                    name.setText(car.getCarName());
                    break;
                case VIEW_TYPE_EDIT:
                    itemView.setOnClickListener(this);
                    name.setText(items.get(pos).label);
                    switch ((int) items.get(pos).value) {
                        case ACTION_EDIT_SERIES:
                            valueView.setText(car.getCarType());
                            // Only the series row hides its divider; the other edit rows show it.
                            divider.setVisibility(View.GONE);
                            break;
                        case ACTION_EDIT_MILE:
                            if (car.getMile() != null) {
                                // The stored mileage is divided by 1000 before the km suffix is
                                // added.
                                valueView.setText(car.getMile() / 1000 + " km");
                            } else {
                                valueView.setText("");
                            }
                            divider.setVisibility(View.VISIBLE);
                            break;
                        case ACTION_EDIT_PLATE:
                            valueView.setText(car.getCarLicenseCode());
                            divider.setVisibility(View.VISIBLE);
                            break;
                        case ACTION_EDIT_BUY_TIME:
                            if (car.getShoppingTime() != null) {
                                // The purchase time is treated as milliseconds since the epoch and
                                // formatted with the pattern from the urgent_video_year_format
                                // string.
                                SimpleDateFormat format = new SimpleDateFormat(getString(R.string.urgent_video_year_format));
                                valueView.setText(format.format(new Date(car.getShoppingTime())));
                            } else {
                                valueView.setText("");
                            }
                            divider.setVisibility(View.VISIBLE);
                            break;
                    }
                    break;
                case VIEW_TYPE_LABEL:
                    name.setText(items.get(pos).label);
                    addButton.setOnClickListener(this);
                    divider.setVisibility(View.VISIBLE);
                    break;
                case VIEW_TYPE_DEVICE:
                    // Device rows are registered with the shared SwipeHelper so onResume's
                    // closeAll can close them.
                    swipeManager.register(swipeLayout);
                    notifyMark.setVisibility(View.GONE);
                    PlatformDevice device = (PlatformDevice) items.get(pos).value;
                    icon.setImageResource(getDeviceIcon(device));
                    name.setText(device.getName());
                    // Only devices with a positive bindAblity show the arrow and respond to a tap
                    // on their content; the others clear the listener so a recycled holder does
                    // not keep an old one.
                    if (device.getBindAblity() != null && device.getBindAblity() > 0) {
                        arrowMsg.setVisibility(View.VISIBLE);
                        content.setOnClickListener(this);
                    } else {
                        arrowMsg.setVisibility(View.GONE);
                        content.setOnClickListener(null);
                    }
                    actionButton.setText(R.string.vehicle_device_debind);
                    actionButton.setOnClickListener(this);
                    // The first device under the label row hides its divider. pos - 1 is always
                    // valid here because the head row occupies index 0.
                    if (items.get(pos - 1).type == VIEW_TYPE_LABEL) {
                        divider.setVisibility(View.GONE);
                    } else {
                        divider.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    /**
     * Devices whose plugin name has no entry, such as the "unkown" marker, get the generic
     * unknown-device icon.
     */
    public int getDeviceIcon(PlatformDevice device) {
        IPlatformPlugin plugin = pluginMap.get(device.getPlugin());
        return plugin != null ? plugin.getPluginSmallIcon() : R.mipmap.ic_unkown_device;
    }

    public class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row type has its own layout. An unlisted type returns null, so every type
            // placed in items must appear here.
            switch (viewType) {
                case VIEW_TYPE_HEAD:
                    return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle_head, parent, false));
                case VIEW_TYPE_EMPTY:
                    return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_empty, parent, false));
                case VIEW_TYPE_LABEL:
                    return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle_label, parent, false));
                case VIEW_TYPE_EDIT:
                    return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle_edit, parent, false));
                case VIEW_TYPE_DEVICE_EMPTY:
                    return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle_device_empty, parent, false));
                case VIEW_TYPE_DEVICE:
                    return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device, parent, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.bindItem(position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }
    }

    /**
     * One display row. type is a VIEW_TYPE_ value, label is the text for edit and label rows, and
     * value is an ACTION_ code for edit rows, a PlatformDevice for device rows, and null for the
     * head row.
     */
    public static class ListItem {
        public int type;
        public String label;
        public Object value;

        public ListItem(int type, String label, Object value) {
            this.type = type;
            this.label = label;
            this.value = value;
        }
    }

    /**
     * Builds the key for pluginByDeviceType from the JSON "type" and "module" fields; fastjson's
     * getIntValue gives 0 when a field is missing.
     */
    public DeviceType parseDeviceType(JSONObject json) {
        DeviceType type = new DeviceType();
        type.setType(json.getIntValue("type"));
        type.setModule(json.getIntValue("module"));
        return type;
    }

    /**
     * 更新车辆信息
     */
    public void updateCar(final VehicleBrand vehicleBrand, final VehicleSeries vehicleSeries, final String paiLiangId,
                          final String displacement, final String yearId, final String year) {
        showLoading();
        // The callback is built with the brand, series, displacement and year so it has them when
        // the result arrives. paiLiangId and yearId go only to the request.
        new CarUpdater(this, new UpdateSeriesCallback(this, vehicleBrand, vehicleSeries, displacement, year))
                .updateSeries(car.getId(), vehicleBrand, vehicleSeries, paiLiangId, displacement, yearId, year);
    }

    /**
     * update mile
     *
     * @param mile
     */
    public void updateMile(long mile) {
        showLoading();
        // The mileage value is handed both to the request and to its callback.
        new CarUpdater(this, new UpdateMileCallback(this, mile)).updateMile(car.getId(), mile);
    }

    /**
     * update licensecode
     *
     * @param licenseCode
     */
    public void updateLicenseCode(final String licenseCode) {
        showLoading();
        // The plate text is handed both to the request and to its callback.
        new CarUpdater(this, new UpdateLicenseCodeCallback(this, licenseCode)).updateLicenseCode(car.getId(), licenseCode);
    }

    /**
     * update shopping time
     *
     * @param shoppingTime
     */
    public void updateShoppingTime(long shoppingTime) {
        showLoading();
        // The purchase time is handed both to the request and to its callback.
        new CarUpdater(this, new UpdateShoppingTimeCallback(this, shoppingTime)).updateShoppingTime(car.getId(), shoppingTime);
    }

    /**
     * Keeps the part of the trimmed brand after its first hyphen and adds the car name if it has
     * one. For example, brand " A-Foo " with car name "X5" gives "Foo X5", and brand "A-Foo" with
     * an empty name gives "Foo".
     */
    private String formatBrandName(VehicleSeries vehicleSeries) {
        String brand = vehicleSeries.getBrand().trim();
        brand = brand.split("-")[1];
        String carName = vehicleSeries.getCarName();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(brand);
        if (!TextUtils.isEmpty(carName)) {
            stringBuilder.append(" ").append(carName);
        }
        return stringBuilder.toString();
    }

    /**
     * Joins the series car name, displacement and model year with two spaces, adding the car_type
     * string after the year. For example, "X5", "2.0T" and an empty year give "X5  2.0T".
     */
    private String formatCarType(VehicleSeries vehicleSeries, String paiLiang, String nianxing) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(vehicleSeries.getCarName());
        if (!TextUtils.isEmpty(paiLiang)) {
            stringBuilder.append("  ").append(paiLiang);
        }
        if (!TextUtils.isEmpty(nianxing)) {
            stringBuilder.append("  ").append(nianxing).append(getString(R.string.car_type));
        }
        return stringBuilder.toString();
    }

    /**
     * Returns true when any device row's bindType equals ability. A null ability never matches,
     * because Integer.equals(null) is false.
     */
    private boolean isAbilityUsed(Integer ability) {
        for (ListItem item : items) {
            if (item.type == VIEW_TYPE_DEVICE) {
                PlatformDevice device = (PlatformDevice) item.value;
                if (device.getBindType() != null && device.getBindType().equals(ability)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A null JSON gives a null device. If a plugin supports the parsed DeviceType, it builds the
     * device from the JSON text; otherwise a placeholder unknown device is made.
     */
    private PlatformDevice buildDevice(JSONObject json) {
        if (json == null) {
            return null;
        }
        PlatformDevice device;
        DeviceType deviceType = parseDeviceType(json);
        IPlatformPlugin plugin = pluginByDeviceType.get(deviceType);
        if (plugin != null) {
            device = plugin.updateDevice(json.toJSONString());
        } else {
            device = createUnknownDevice(json);
        }
        return device;
    }

    public PlatformDevice createUnknownDevice(JSONObject json) {
        PlatformDevice device = new PlatformDevice();
        // "unkown" is the marker that onClick and debindDevice check to leave these devices alone.
        device.setPlugin("unkown");
        device.setName(getString(R.string.unknow_device));
        Object bindTime = json.get("bindTime");
        Long longValue = 0l;
        // Any Number is kept, such as an Integer from fastjson for small numbers. Other values
        // fail the cast and leave 0. A missing key casts to null.
        try {
            longValue = bindTime instanceof Number ? Long.valueOf(((Number) bindTime).longValue()) : (Long) bindTime;
        } catch (Exception e) {
        }
        device.setBindTime(longValue);
        return device;
    }

    /**
     * position is passed to the callback so it can find the row again once the plugin reports the
     * result. Unknown devices are skipped before loading is shown.
     */
    private void debindDevice(final int position) {
        PlatformDevice device = (PlatformDevice) items.get(position).value;
        if (device == null || device.getPlugin().equals("unkown")) {
            return;
        }
        showLoading();
        IPlatformPlugin plugin = pluginMap.get(device.getPlugin());
        plugin.debindDeviceAccountCar(carId, device, new DebindDeviceCallback(this, position));
    }

    public void startBindDevice() {
        Intent intent = new Intent(this, VehicleBindDeviceActivity.class);
        intent.putExtra(EXTRA_CAR_ID, carId);
        ArrayList<Integer> list = getBoundTypes();
        // The list of abilities already held is sent so the bind screen can account for them; the
        // new device comes back in onActivityResult.
        intent.putIntegerArrayListExtra("usedAblity", list);
        startActivityForResult(intent, REQUEST_BIND_DEVICE);
    }

    public void openDeviceAbility(PlatformDevice device) {
        Intent intent = new Intent(this, VehicleDeviceAblityActivity.class);
        intent.putExtra(VehicleDeviceAblityActivity.EXTRA_DEVICE, device);
        boolean abilityUsed = false;
        // Whether another device holds this ability matters only when this device does not hold it
        // itself, which is when bindType is null or not positive. For example, device A with
        // ability 3 and bindType 0, while device B has bindType 3, gives true.
        if (device.getBindType() == null || device.getBindType() <= 0) {
            abilityUsed = isAbilityUsed(device.getBindAblity());
        }
        intent.putExtra(VehicleDeviceAblityActivity.EXTRA_ABLITY_USED, abilityUsed);
        startActivityForResult(intent, REQUEST_DEVICE_ABLITY);
    }

}
