/*
 * Renders a device card for a smart mirror and sends taps on it to the matching screens. The card
 * is fed as an observer: update receives a device, a detail object, trip or list notifications, or
 * an integer code. It stores what it needs in fields and calls refreshViews, which rereads the
 * last trip and both SIM usage records from DeviceRepository for the current device. refreshViews
 * also fills tripId, trafficUrl, imsi and simType, and onClick later puts these into intents, so a
 * click uses whatever the last refresh left there. Touches arrive as coordinates through
 * hasTouchTarget and dispatchTouch and are passed to TouchClickDispatcher, which reaches onClick
 * for the registered ids.
 */
package com.mibetro.smartmirror.ui.View;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.config.TimeConstants;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.controls.TouchClickDispatcher;
import com.mibetro.midrive.base.ui.controls.TouchEventListener;
import com.mibetro.midrive.base.ui.view.DeviceSnapshotView;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.midrive.base.util.NavigationUtils;
import com.mibetro.smartmirror.R;
import com.mibetro.smartmirror.SmartMirror;
import com.mibetro.smartmirror.database.DeviceRepository;
import com.mibetro.smartmirror.model.AccountCar;
import com.mibetro.smartmirror.model.DBDeviceDetail;
import com.mibetro.smartmirror.model.DBDevicePatchSimTrafficUsage;
import com.mibetro.smartmirror.model.DBDeviceSimTrafficUsage;
import com.mibetro.smartmirror.model.DBLastTrip;
import com.mibetro.smartmirror.model.DeviceWholeDetail;
import com.mibetro.smartmirror.model.config.SmartMirrorConfigModel;
import com.mibetro.smartmirror.ui.activity.WebViewActivity;
import com.mibetro.smartmirror.ui.activity.WeiXinJieRenActivity;
import com.mibetro.smartmirror.ui.activity.gallery.SmartMirrorGalleryActivity;
import com.mibetro.smartmirror.ui.activity.map.CarLocationActivity;
import com.mibetro.smartmirror.ui.activity.map.SetNavigationActivity;
import com.mibetro.smartmirror.util.MirrorHelper;

import java.text.NumberFormat;
import java.util.List;
import java.util.Observable;

/**
 * update below matches the java.util.Observer callback signature, and the two TouchEventListener
 * methods let a parent hand raw touch coordinates to this card.
 */
public class SmartMirrorSnapshotview extends DeviceSnapshotView implements View.OnClickListener, TouchEventListener {
    private Context context;
    private LayoutInflater inflater;
    private TouchClickDispatcher touchHelper;

    private View rootView;
    private TextView deviceNameText;
    private ImageView deviceImage;
    private View deviceCarView;
    private TextView deviceCarInfoText;
    /**
     * Page opened by the traffic tile; refreshViews picks it from the config model by SIM state,
     * so it stays null until a refresh runs with a non-null detail.
     */
    private String trafficUrl;
    // 车辆位置、导航、微信接人、相册
    private View case1View, case2View, case3View, case4View;
    //行车记录、流量剩余
    private View tripContainer;
    private TextView tripHistoryText, tripScoreText, trafficLeftText, trafficLeftPercentText;
    private View trafficContainer;
    //无限流量套餐
    private View unlimitPackageContainer;
    private TextView unlimitPackageLeftText;

    /**
     * plugin and pluginName come from the last PlatformDevice passed to update; tripId, imsi and
     * simType are filled by refreshViews and read by onClick.
     */
    private String plugin, pluginName, tripId, imsi;
    private int simType;
    private DBDeviceDetail dbDeviceDetail;
    /**
     * Set by update when one of two integer codes arrives, cleared whenever a new PlatformDevice
     * arrives, and read only when the trip tile is clicked.
     */
    private boolean gpsCloseShown;
    private PlatformDevice platformDevice;

    private SmartMirrorConfigModel configModel;

    /**
     * The two constructors differ only in where the inflater comes from; initViews must run after
     * the inflater is set because it inflates the layout with it.
     */
    public SmartMirrorSnapshotview(Context context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        initViews();
        configModel = SmartMirror.getSmartMirrorConfigModel();
    }

    public SmartMirrorSnapshotview(Context context, LayoutInflater inflater) {
        super(context);
        this.context = context;
        this.inflater = inflater;
        initViews();
        configModel = SmartMirror.getSmartMirrorConfigModel();
    }

    private void initViews() {
        // Clicks are registered on the dispatcher by view id instead of on the views themselves,
        // so they reach onClick only through dispatchTouch below.
        touchHelper = new TouchClickDispatcher(context, this);
        // Passing this as root attaches the layout to the card, so rootView is the card itself and
        // the plain findViewById calls below search the same tree.
        rootView = inflater.inflate(R.layout.item_pugin_view, this);
        deviceNameText = (TextView) rootView.findViewById(R.id.device_name);
        deviceImage = (ImageView) rootView.findViewById(R.id.device_img);
        deviceCarView = rootView.findViewById(R.id.device_car);
        deviceCarInfoText = (TextView) rootView.findViewById(R.id.device_car_info);
        case1View = rootView.findViewById(R.id.case1);
        case2View = rootView.findViewById(R.id.case2);
        case3View = rootView.findViewById(R.id.case3);
        case4View = rootView.findViewById(R.id.case4);
        tripContainer = rootView.findViewById(R.id.trip_container);
        tripHistoryText = (TextView) findViewById(R.id.trip_history_content);
        tripScoreText = (TextView) findViewById(R.id.trip_score);
        trafficContainer = rootView.findViewById(R.id.traffic_container);
        trafficLeftText = (TextView) findViewById(R.id.traffic_left_content);
        trafficLeftPercentText = (TextView) findViewById(R.id.traffic_left_precent);
        unlimitPackageContainer = rootView.findViewById(R.id.unlimit_package_container);
        unlimitPackageLeftText = (TextView) findViewById(R.id.unlimit_package_left_content);

        touchHelper.setClickListener(R.id.case1, this);
        touchHelper.setClickListener(R.id.case2, this);
        touchHelper.setClickListener(R.id.case3, this);
        touchHelper.setClickListener(R.id.case4, this);
        touchHelper.setClickListener(R.id.trip_container, this);
        touchHelper.setClickListener(R.id.traffic_container, this);
        touchHelper.setClickListener(R.id.unlimit_package_container, this);
        touchHelper.setClickListener(R.id.device_car, this);
        touchHelper.setClickListener(R.id.ivDeviceDetails, this);

        // INVISIBLE rather than GONE keeps the car row's space in the layout when the app does not
        // support the car feature.
        if (!BaseApplication.from(getContext()).isSupported("car")) {
            deviceCarView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rebuilds every tile from dbDeviceDetail and the repository caches: with no detail it shows
     * placeholders and disables the tiles, otherwise it enables them and formats the trip, traffic
     * and package values.
     */
    private void refreshViews() {
        // Picks the card icon by plugin id; several ids share one icon, and an unknown or null
        // plugin falls back to the default in the else branch.
        if ("MJSmartMirror".equals(plugin)) {
            deviceImage.setImageResource(R.mipmap.sm_ic_mj_device_card_icon);
        } else if ("70maiSmartMirror".equals(plugin)) {
            deviceImage.setImageResource(R.mipmap.sm_ic_mai_device_card_icon);
        } else if ("70mai2SmartMirror".equals(plugin)) {
            deviceImage.setImageResource(R.mipmap.sm_ic_mai2_device_card_icon);
        } else if ("70mai3SmartMirror".equals(plugin)) {
            deviceImage.setImageResource(R.mipmap.sm_ic_mai_device_card_icon);
        } else if ("70mai4SmartMirror".equals(plugin)) {
            deviceImage.setImageResource(R.mipmap.sm_ic_mai2_device_card_icon);
        } else if ("70mai5SmartMirror".equals(plugin)) {
            deviceImage.setImageResource(R.mipmap.sm_ic_mai5_device_card_icon);
        } else if ("70mai6SmartMirror".equals(plugin)) {
            deviceImage.setImageResource(R.mipmap.sm_ic_mai2_device_card_icon);
        }
        else {
            deviceImage.setImageResource(R.mipmap.sm_ic_mj_device_card_icon);
        }
        // One of the two traffic tiles is shown for the normal and patch SIM kinds, and neither
        // for no SIM; any other value leaves visibility as it was.
        switch (MirrorHelper.getSupportSim(plugin)) {
            case SIM_NORMAL:
                unlimitPackageContainer.setVisibility(GONE);
                trafficContainer.setVisibility(VISIBLE);
                break;
            case SIM_PATCH:
                unlimitPackageContainer.setVisibility(VISIBLE);
                trafficContainer.setVisibility(GONE);
                break;
            case SIM_NO:
                trafficContainer.setVisibility(GONE);
                unlimitPackageContainer.setVisibility(GONE);
                break;
        }
        // Without a detail record all tiles are disabled and every value shows --.
        if (dbDeviceDetail == null) {
            deviceCarInfoText.setText(R.string.sm_bind_car);

            deviceCarView.setEnabled(false);
            case1View.setEnabled(false);
            case2View.setEnabled(false);
            case3View.setEnabled(false);
            case4View.setEnabled(false);
            trafficContainer.setEnabled(false);
            unlimitPackageContainer.setEnabled(false);
            tripContainer.setEnabled(false);

            tripHistoryText.setText(context.getString(R.string.sm_trip_history_conetent, "--", "--"));
            tripScoreText.setText(context.getString(R.string.sm_trip_score_precent, "--"));

            trafficLeftText.setText(context.getString(R.string.sm_traffic_left_conetent, "--"));
            trafficLeftPercentText.setText("--");
            unlimitPackageLeftText.setText(context.getString(R.string.sm_package_left_conetent, "--", "--"));

        } else {
            // An empty nickname keeps the name that update already set.
            if (!TextUtils.isEmpty(dbDeviceDetail.getDeviceNickName())) {
                deviceNameText.setText(dbDeviceDetail.getDeviceNickName());
            }

            deviceCarView.setEnabled(true);
            case1View.setEnabled(true);
            case2View.setEnabled(true);
            case3View.setEnabled(true);
            case4View.setEnabled(true);
            trafficContainer.setEnabled(true);
            unlimitPackageContainer.setEnabled(true);
            tripContainer.setEnabled(true);

            // The three usage records are read fresh from the repository on each refresh, keyed by
            // the device id.
            DBLastTrip lastTrip = getDataCache().getLastTrip(dbDeviceDetail.getDeviceID());
            DBDeviceSimTrafficUsage simTrafficUsage = getDataCache().getDeviceSimTrafficUsage(dbDeviceDetail.getDeviceID());
            DBDevicePatchSimTrafficUsage devicePatchSimTrafficUsage = getDataCache().getDevicePatchSimTrafficUsage(dbDeviceDetail.getDeviceID());


            //current car
            AccountCar accountCar = null;
            // The car is stored as JSON under the account car id and parsed with fastjson; an
            // empty string leaves accountCar null, so the bind-car prompt shows.
            if (dbDeviceDetail.getAccountCarId() != null) {
                String json = BaseApplication.from(getContext()).getDeviceName(dbDeviceDetail.getAccountCarId());
                if (!TextUtils.isEmpty(json))
                    accountCar = JSON.parseObject(json, AccountCar.class);
            }
            if (accountCar != null) {
                // Shows name and plate together when both exist, otherwise whichever one is
                // present, and otherwise the raw account car id.
                if (!TextUtils.isEmpty(accountCar.getCarName()) && !TextUtils.isEmpty(accountCar.getCarLicenseCode())) {
                    deviceCarInfoText.setText(getResources().getString(R.string.sm_bind_car_info, accountCar.getCarName(), accountCar.getCarLicenseCode()));
                } else if (!TextUtils.isEmpty(accountCar.getCarName())) {
                    deviceCarInfoText.setText(accountCar.getCarName());
                } else if (!TextUtils.isEmpty(accountCar.getCarLicenseCode())) {
                    deviceCarInfoText.setText(accountCar.getCarLicenseCode());
                } else {
                    deviceCarInfoText.setText(String.valueOf(dbDeviceDetail.getAccountCarId()));
                }
            } else {
                deviceCarInfoText.setText(R.string.sm_bind_car);
            }

            //behavior
            if (lastTrip != null && lastTrip.getTripId() != null) {
                tripId = lastTrip.getTripId();
                if (lastTrip.getEndTimestamp() != null && lastTrip.getStartTimestamp() != null && lastTrip.getTripDistance() != null && lastTrip.getTripScore() != null) {
                    // Timestamps are in milliseconds, so dividing by 3.6E06 gives hours: 5,400,000
                    // ms becomes 1.5, shown with at most one decimal.
                    long time = lastTrip.getEndTimestamp() - lastTrip.getStartTimestamp();

                    NumberFormat format = NumberFormat.getNumberInstance();
                    format.setMaximumFractionDigits(1);

                    String hour = format.format(time / 3.6E06F);
                    // intValue truncates the score, so 87.9 shows as 87.
                    String score = String.valueOf(lastTrip.getTripScore().intValue());

                    // A new formatter is needed because distance allows two decimals; metres
                    // divided by 1000 give kilometres, so 2500 becomes 2.5.
                    format = NumberFormat.getNumberInstance();
                    format.setMaximumFractionDigits(2);

                    String distance = format.format(lastTrip.getTripDistance().doubleValue() / 1000D);
                    tripHistoryText.setText(context.getString(R.string.sm_trip_history_conetent, distance, hour));
                    tripScoreText.setText(context.getString(R.string.sm_trip_score_precent, score));
                } else {
                    tripHistoryText.setText(context.getString(R.string.sm_trip_history_conetent_empty));
                    tripScoreText.setText(context.getString(R.string.sm_trip_score_empty));
                }
            } else {
                tripId = null;
                tripHistoryText.setText(context.getString(R.string.sm_trip_history_conetent_empty));
                tripScoreText.setText(context.getString(R.string.sm_trip_score_empty));
            }

            //traffic
            if (simTrafficUsage != null && simTrafficUsage.getImsi() != null) {
                // A missing total or used value counts as 0.
                long total = simTrafficUsage.getTotal() == null ? 0 : simTrafficUsage.getTotal();
                long residue = total - (simTrafficUsage.getUsed() == null ? 0 : simTrafficUsage.getUsed());
                String residueText;
                int residuePercent = 0;
                // A percentage is computed only when the total is positive and not overspent. For
                // example, total 1000 and used 250 give residue 750 and 75%, while used above
                // total shows 0 B and 0%.
                if (total > 0 && residue >= 0) {
                    // The cast truncates, so 99.9% shows as 99%.
                    residuePercent = (int) (residue / (float) total * 100);
                    residueText = FileUtil.formatFileSize(residue, "B", 2);
                } else {
                    residueText = FileUtil.formatFileSize(0, "B", 2);
                }
                trafficLeftText.setText(context.getString(R.string.sm_traffic_left_conetent, residueText));
                trafficLeftPercentText.setText(context.getString(R.string.sm_traffic_left_precent, residuePercent + "%"));

                // The usage page is chosen only when an IMSI is known; otherwise the page depends
                // on the SIM status.
                trafficUrl = configModel.h5MobileData;
            } else {
                // A null status and any status other than 2 both fall back to the no-SIM text and
                // page; only 2 selects the other-SIM text and the non-official page.
                if (dbDeviceDetail.getSimStatus() == null) {
                    trafficLeftPercentText.setText(context.getString(R.string.sm_traffic_status_no_sim));
                    trafficUrl = configModel.h5MobileDataNoSim;
                } else if (dbDeviceDetail.getSimStatus() == 2) {
                    trafficLeftPercentText.setText(context.getString(R.string.sm_traffic_status_other_sim));
                    trafficUrl = configModel.h5MobileDataNonOfficial;
                } else {
                    trafficLeftPercentText.setText(context.getString(R.string.sm_traffic_status_no_sim));
                    trafficUrl = configModel.h5MobileDataNoSim;
                }
                trafficLeftText.setText(context.getString(R.string.sm_traffic_left_conetent_empty));
            }

            // The package tile needs an IMSI and a SIM type; without them it shows --.
            if (devicePatchSimTrafficUsage != null && devicePatchSimTrafficUsage.getImsi() != null && devicePatchSimTrafficUsage.getSimType() != null) {
                // -1 marks an unknown value for both days and data, and the branches below show
                // any negative value as zero.
                int residueDays = -1;
                if (devicePatchSimTrafficUsage.getBasePackageEnd() != null) {
                    long curTimestamp = System.currentTimeMillis();
                    // Days left are the package end minus the current time shifted back by
                    // TimeConstants.timeOffset, divided by 86,400,000 ms per day and rounded up.
                    // So 1.2 days left shows 2, an end within the last day gives 0, and an earlier
                    // end gives a negative count.
                    long basePackageEnd = devicePatchSimTrafficUsage.getBasePackageEnd();
                    // 剩余天数，按天向上取整
                    residueDays = (int) Math.ceil((basePackageEnd - (curTimestamp - TimeConstants.timeOffset)) / 8.64E07F);
                }
                long residue = -1;
                if (devicePatchSimTrafficUsage.getWifiPackageTotal() != null && devicePatchSimTrafficUsage.getWifiPackageUsed() != null) {
                    long total = devicePatchSimTrafficUsage.getWifiPackageTotal();
                    long used = devicePatchSimTrafficUsage.getWifiPackageUsed();
                    residue = total - used;
                }

                // The four branches differ only in replacing a negative days or data value with 0;
                // sizes here are formatted without decimals, unlike the two decimals on the
                // traffic tile.
                if (residueDays >= 0 && residue >= 0) {
                    String residueText = FileUtil.formatFileSize(residue, "B", 0);
                    unlimitPackageLeftText.setText(context.getString(R.string.sm_package_left_conetent, String.valueOf(residueDays), residueText));
                } else if (residueDays >= 0 && residue < 0) {
                    String residueText = FileUtil.formatFileSize(0, "B", 0);
                    unlimitPackageLeftText.setText(context.getString(R.string.sm_package_left_conetent, String.valueOf(residueDays), residueText));
                } else if (residueDays < 0 && residue >= 0) {
                    String residueText = FileUtil.formatFileSize(residue, "B", 0);
                    unlimitPackageLeftText.setText(context.getString(R.string.sm_package_left_conetent, "0", residueText));
                } else {
                    String residueText = FileUtil.formatFileSize(0, "B", 0);
                    unlimitPackageLeftText.setText(context.getString(R.string.sm_package_left_conetent, "0", residueText));
                }
                // These two values become the extras of the package tile's click.
                simType = devicePatchSimTrafficUsage.getSimType();
                imsi = devicePatchSimTrafficUsage.getImsi();
            } else {
                unlimitPackageLeftText.setText(context.getString(R.string.sm_package_left_conetent, "--", "--"));
            }
        }
    }

    /**
     * Looks the repository up through getInstance on every call rather than holding a reference.
     */
    public DeviceRepository getDataCache() {
        return DeviceRepository.getInstance(context);
    }


    @Override
    public void onClick(View view) {
        // Device details open only after update has supplied a PlatformDevice.
        if (view.getId() == R.id.ivDeviceDetails) {
            if (platformDevice != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("device", platformDevice);
                NavigationUtils.navigateInContext("/plugin/deviceDetails", getContext(), bundle);
            }
        } else if (view.getId() == R.id.trip_container) {
            // The trip page gets the device, the last trip id, the plugin and the trip URL read
            // from the config model at click time.
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("deviceId", dbDeviceDetail.getDeviceID());
            intent.putExtra("tripId", tripId);
            intent.putExtra("plugin", plugin);
            intent.putExtra("url", SmartMirror.getSmartMirrorConfigModel().h5Trip);

            intent.putExtra("page_initial_title", context.getString(R.string.sm_h5_device_trip_title));
            // showGpsClose is added only when an integer code has set the flag since the last
            // device update.
            if (gpsCloseShown) {
                intent.putExtra("showGpsClose", true);
            }
            context.startActivity(intent);
        } else if (view.getId() == R.id.traffic_container) {
            // trafficUrl is whichever page refreshViews chose for the SIM state; url_type 1 is
            // sent only with this tile.
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("deviceId", dbDeviceDetail.getDeviceID());
            intent.putExtra("url", trafficUrl);
            intent.putExtra("url_type", 1);
            intent.putExtra("page_initial_title", context.getString(R.string.sm_h5_qr_traffic_scan_title));
            context.startActivity(intent);
        } else if (view.getId() == R.id.unlimit_package_container) {
            // The package page always uses the usage URL and gets the IMSI and SIM type stored by
            // the last refresh.
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("deviceId", dbDeviceDetail.getDeviceID());
            intent.putExtra("imsi", imsi);
            intent.putExtra("imsi_type", simType);
            intent.putExtra("url", configModel.h5MobileData);
            intent.putExtra("page_initial_title", context.getString(R.string.sm_h5_qr_traffic_scan_title));
            context.startActivity(intent);
        } else if (view.getId() == R.id.case1) {
            openActivity(CarLocationActivity.class);
        } else if (view.getId() == R.id.case2) {
            openActivity(SetNavigationActivity.class);
        } else if (view.getId() == R.id.case3) {
            openActivity(WeiXinJieRenActivity.class);
        } else if (view.getId() == R.id.case4) {
            openActivity(SmartMirrorGalleryActivity.class);
        } else if (view.getId() == R.id.device_car) {
            // Rebuilds a PlatformDevice from the stored detail and the current plugin, then passes
            // it to the application's onDeviceToggle with false.
            if (dbDeviceDetail != null) {
                PlatformDevice device = new PlatformDevice();
                device.setDeviceId(dbDeviceDetail.getDeviceID());
                device.setName(dbDeviceDetail.getDeviceNickName());
                device.setAccountCarId(dbDeviceDetail.getAccountCarId());
                device.setPlugin(plugin);
                device.setBindTime(dbDeviceDetail.getBindTime());
                device.setBindAblity(dbDeviceDetail.getBindAblity());
                device.setBindAblityName(dbDeviceDetail.getBindAblityName());
                device.setBindType(dbDeviceDetail.getBindType());

                BaseApplication.from(getContext()).onDeviceToggle(device, false);
            }
        }
    }

    /**
     * Opens a feature screen with the device id and plugin as extras; it does nothing until a
     * detail record is loaded.
     */
    private void openActivity(Class activity) {
        if (dbDeviceDetail != null) {
            Intent intent = new Intent(getContext(), activity);
            intent.putExtra("baseDeviceId", dbDeviceDetail.getDeviceID());
            intent.putExtra("basePlugin", plugin);
            context.startActivity(intent);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Null notifications are ignored, and so are types not matched below.
        if (arg == null) return;
        if (arg instanceof PlatformDevice) {
            PlatformDevice platformDevice = (PlatformDevice) arg;
            this.platformDevice = platformDevice;
            // A new device clears the GPS flag so a code from an earlier device does not carry
            // over.
            gpsCloseShown = false;
            // Each known plugin id maps to a display name; any other id, including null, gets the
            // fallback name.
            if ("MJSmartMirror".equals(platformDevice.getPlugin())) {
                pluginName = context.getString(R.string.sm_mj_plugin_name);
            } else if ("70maiSmartMirror".equals(platformDevice.getPlugin())) {
                pluginName = context.getString(R.string.sm_70mai_plugin_name);
            } else if ("70mai2SmartMirror".equals(platformDevice.getPlugin())) {
                pluginName = context.getString(R.string.sm_70mai2_plugin_name);
            } else if ("70mai3SmartMirror".equals(platformDevice.getPlugin())) {
                pluginName = context.getString(R.string.sm_70mai3_plugin_name);
            } else if ("70mai4SmartMirror".equals(platformDevice.getPlugin())) {
                pluginName = context.getString(R.string.sm_70mai4_plugin_name);
            } else if ("70mai5SmartMirror".equals(platformDevice.getPlugin())) {
                pluginName = context.getString(R.string.sm_70mai5_plugin_name);
            } else if ("70mai6SmartMirror".equals(platformDevice.getPlugin())) {
                pluginName = context.getString(R.string.sm_70mai6_plugin_name);
            } else {
                pluginName = context.getString(R.string.sm_ford_plugin_name);
            }
            plugin = platformDevice.getPlugin();
            // The detail may be null here, and refreshViews then shows the placeholder state.
            dbDeviceDetail = getDataCache().getDeviceDetail(platformDevice.getDeviceId());
            if (dbDeviceDetail != null && !TextUtils.isEmpty(dbDeviceDetail.getDeviceNickName())) {
                deviceNameText.setText(dbDeviceDetail.getDeviceNickName());
            } else {
                // Without a nickname the name is the plugin name plus the last four characters of
                // the device id, so an id ending in 3456 gives the plugin name followed by -3456.
                int count = 4;
                String deviceId = platformDevice.getDeviceId().substring(platformDevice.getDeviceId().length() - count);
                String name = pluginName + "-" + deviceId;
                deviceNameText.setText(name);
            }
            refreshViews();
        } else if (arg instanceof DeviceWholeDetail) {
            DeviceWholeDetail deviceWholeDetail = (DeviceWholeDetail) arg;
            // Replaces the detail that update last stored with the one carried in the
            // notification.
            dbDeviceDetail = deviceWholeDetail.getDbDeviceDetail();
            refreshViews();
        } else if (arg instanceof DBLastTrip) {
            // Trip and list notifications carry nothing used here; refreshViews rereads the caches
            // instead.
            refreshViews();
        } else if (arg instanceof List) {
            refreshViews();
        } else if (arg instanceof Boolean) {

        } else if (arg instanceof Integer) {
            Integer code = (Integer) arg;
            // Only these two codes set the flag; any other integer leaves it unchanged.
            if (code == 501205 || code == 501207) {
                gpsCloseShown = true;
            }
        }
    }

    @Override
    public boolean hasTouchTarget(float x, float y) {
        return touchHelper.hasTouchTarget(x, y);
    }

    @Override
    public boolean dispatchTouch(float x, float y) {
        return touchHelper.dispatchTouch(x, y);
    }
}
