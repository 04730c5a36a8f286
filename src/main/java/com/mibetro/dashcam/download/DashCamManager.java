/*
 * Keeps a registry of DashCam plugins keyed by plugin string, plus a lazily filled cache of
 * DashCamCategory profiles keyed by category number. Plugins are held through weak references, so
 * registering one does not keep it alive. Every lookup walks the registered references and skips
 * any whose referent has been collected. findDashCamByDeviceId reads the stored device record
 * through DeviceDbService, then uses the same type matching as findDashCamByType. A plugin can
 * only be found after register has been called for it.
 */
package com.mibetro.dashcam.download;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.dashcam.model.DBDevice;
import com.mibetro.dashcam.ui.activity.bind.CategoryGuideAcivity;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.DeviceProfile;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DashCamManager {
    private static final String TAG = "DashCamManager";
    private Context appContext;
    /**
     * Registering a second DashCam with the same plugin string replaces the earlier entry.
     */
    private Map<String, WeakReference<DashCam>> dashCamMap = new HashMap<>();
    /**
     * Filled only by getCategory, so findDashCamByName only considers categories that have already
     * been requested.
     */
    private Map<Integer, DashCamCategory> categoryMap = new HashMap<>();
    private static DashCamManager instance;

    private DashCamManager(Context context) {
        // Keeps the application context rather than the caller's, so the singleton does not hold
        // on to an Activity.
        appContext = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static synchronized DashCamManager getInstance(Context context) {
        if (instance == null) {
            instance = new DashCamManager(context);
        }
        return instance;
    }

    /**
     * The same category number always returns the same object, so types added through its
     * configure method accumulate on that object.
     */
    public DashCamCategory getCategory(int category) {
        DashCamCategory dashCamCategory = categoryMap.get(category);
        if (dashCamCategory == null) {
            dashCamCategory = new DashCamCategory(appContext, category);
            categoryMap.put(category, dashCamCategory);
        }
        return dashCamCategory;
    }

    /**
     * Returns null when no record is stored under the id. loadDevice also returns null for an
     * empty id. Otherwise it rebuilds the DeviceType from the stored module and type.
     */
    public DashCam findDashCamByDeviceId(String deviceId) {
        DBDevice dbDevice = DeviceDbService.getInstance(BaseApplication.getAppContext()).loadDevice(deviceId);
        if (dbDevice != null) {
            DeviceType type = new DeviceType();
            type.setModule(dbDevice.getModule());
            type.setType(dbDevice.getType());
            return findDashCamSupporting(type);
        }
        return null;
    }

    public void register(DashCam dashCam) {
        dashCamMap.put(dashCam.getPlugin(), new WeakReference<>(dashCam));
    }

    public DashCam getDashCamByPlugin(String plugin) {
        WeakReference<DashCam> dashCamRef = dashCamMap.get(plugin);
        // Null when the plugin was never registered or its DashCam has been collected.
        return dashCamRef != null ? dashCamRef.get() : null;
    }

    /**
     * A DeviceProfile for one category number. Icon and name are resolved through DashCamUtils on
     * every call, and configure collects the device types the category covers.
     */
    public static class DashCamCategory extends DeviceProfile {
        private Context context;
        private int category;
        private List<DeviceType> deviceTypes = new ArrayList<>();

        public DashCamCategory(Context context, int category) {
            this.context = context;
            this.category = category;
        }

        @Override
        public int getIconRes() {
            return DashCamUtils.getCategoryIcon(context,category);
        }

        @Override
        public String getDisplayName() {
            return DashCamUtils.getCategoryName(context,category);
        }

        @Override
        public int getCategory() {
            return category;
        }

        @Override
        public void initialize(Context context) {
            // Uses the context passed in here, not the stored one, to open the guide screen for
            // this category.
            CategoryGuideAcivity.start(context, category);
        }

        @Override
        public void configure(DeviceType type) {
            deviceTypes.add(type);
        }

        /**
         * True when at least one entry of types is in the configured list, compared with
         * DeviceType.equals. An empty list gives false.
         */
        public boolean supports(List<DeviceType> types) {
            for (DeviceType type : types) {
                if (deviceTypes.contains(type)) {
                    return true;
                }
            }
            return false;
        }
    }

    public DashCam findDashCamByType(int type, int module) {
        DeviceType targetType = new DeviceType();
        targetType.setType(type);
        targetType.setModule(module);
        return findDashCamSupporting(targetType);
    }

    /**
     * Returns the first live plugin whose supportList contains the type. Iteration follows HashMap
     * order, so if two plugins list the same type, which one wins is not fixed.
     */
    public DashCam findDashCamSupporting(DeviceType targetType) {
        for (WeakReference<DashCam> dashCamRef : dashCamMap.values()) {
            if (dashCamRef != null && dashCamRef.get() != null && dashCamRef.get().supportList().contains(targetType)) {
                return dashCamRef.get();
            }
        }
        return null;
    }

    /**
     * Returns an empty list, not null, when no live plugin supports BLE.
     */
    public List<DashCam> getBleDashCams() {
        List<DashCam> dashCams = new ArrayList<>();
        for (WeakReference<DashCam> dashCamRef : dashCamMap.values()) {
            if (dashCamRef != null && dashCamRef.get() != null && dashCamRef.get().supportBLE()) {
                dashCams.add(dashCamRef.get());
            }
        }
        return dashCams;
    }

    public List<DashCam> getDashCamsByCategory(int category) {
        List<DashCam> dashCams = new ArrayList<>();
        for (WeakReference<DashCam> dashCamRef : dashCamMap.values()) {
            if (dashCamRef != null && dashCamRef.get() != null && dashCamRef.get().getDashCamCategory() == category) {
                dashCams.add(dashCamRef.get());
            }
        }
        return dashCams;
    }

    /**
     * A null or empty name gives null. A plugin matches only when the name contains its Wi-Fi
     * prefix and some cached category supports one of its types. A plugin whose prefix matches
     * still gives null if getCategory has not been called for such a category.
     */
    public DashCam findDashCamByName(String name) {
        if (!TextUtils.isEmpty(name)) {
            for (WeakReference<DashCam> dashCamRef : dashCamMap.values()) {
                if (dashCamRef != null && dashCamRef.get() != null && name.contains(DashCamUtils.getWifiPrefix(dashCamRef.get().getPlugin()))) {
                    for (DashCamCategory category : categoryMap.values()) {
                        if (category.supports(dashCamRef.get().supportList())) {
                            return dashCamRef.get();
                        }
                    }
                }
            }
        }
        return null;
    }
}
