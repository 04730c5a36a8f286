/*
 * Gathers the user's devices from several sources and keeps them in one ordered list for
 * position-based queries. loadDevices pulls stored devices from every plugin and sorts them by
 * bind time. fillDevices instead merges two pipelines, local and remote, in batches, each time
 * taking whichever pending head was bound earlier. Raw JSON is turned into devices through the
 * plugin that supports its type, with an unknown placeholder for the rest. When cleanup is
 * enabled, the last device each plugin produced is tracked so the plugins' stored devices can be
 * synced once both pipelines are drained.
 */
package com.mibetro.midrive.app.device;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.DeviceListPipeLine;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;

import io.reactivex.functions.BiConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Device list manager with sort it and retrieve from multi source (plugins)
 */
public class DeviceListManager {

    /**
     * Built once in the constructor. If two plugins list the same DeviceType, the plugin iterated
     * later wins.
     */
    private Map<DeviceType, IPlatformPlugin> pluginByType = new HashMap<>();
    private Map<String, IPlatformPlugin> plugins;
    private Context context;
    /**
     * When true, parseDevice passes each plugin its previous device and fillDevices syncs the
     * plugins' stores once loading finishes.
     */
    private Boolean cleanupEnabled;

    /**
     * 需要参与排序的数据流
     */
    private DeviceListPipeLine localPipeline;
    private DeviceListPipeLine remotePipeline;

    /**
     * 可能会参与排序的数据
     */
    PlatformDevice pendingLocalDevice;
    /**
     * Heads of each pipeline, read but not yet added. They carry over between fillDevices calls so
     * the merge can resume.
     */
    PlatformDevice pendingRemoteDevice;

    /**
     * Last device each plugin produced during this load, keyed by the plugin's getPlugin() name.
     * It is filled only when cleanup is enabled.
     */
    private Map<String, PlatformDevice> lastDeviceByPlugin = new HashMap<>();
    private List<PlatformDevice> devices = new ArrayList<>();

    public DeviceListManager(Context context, boolean enableCleanup, DeviceListPipeLine localPipeline, DeviceListPipeLine remotePipeline) {
        this.context = context;
        cleanupEnabled = enableCleanup;
        plugins = BaseApplication.from(context).getPlatformPlugins();
        for (IPlatformPlugin plugin : plugins.values()) {
            List<DeviceType> types = plugin.supportList();
            for (DeviceType type : types) {
                pluginByType.put(type, plugin);
            }
        }
        this.localPipeline = localPipeline;
        this.remotePipeline = remotePipeline;
    }

    /**
     * True while any head is waiting or either pipeline still expects data, meaning more
     * fillDevices calls may add devices.
     */
    public boolean hasPendingDevices() {
        return pendingLocalDevice != null || pendingRemoteDevice != null || !localPipeline.complete() || !remotePipeline.complete();
    }

    /**
     * Appends to the current list without clearing it. Call reset first to avoid duplicates.
     */
    public void loadDevices() {
        for (IPlatformPlugin plugin : plugins.values()) {
            List<PlatformDevice> ds = plugin.getDevices();
            if (ds != null && ds.size() > 0) {
                devices.addAll(ds);
            }
        }
        // Devices with no bind time sort first. The rest sort oldest first.
        Collections.sort(devices, new Comparator<PlatformDevice>() {
            @Override
            public int compare(PlatformDevice o1, PlatformDevice o2) {
                if (o1.getBindTime() == null) {
                    return o2.getBindTime() == null ? 0 : -1;
                }
                if (o2.getBindTime() == null) {
                    return 1;
                }
                long diff = o1.getBindTime() - o2.getBindTime();
                // The long difference is clamped before narrowing, because a direct cast could
                // flip its sign. A difference of 3,000,000,000 would wrap negative, but here
                // becomes Integer.MAX_VALUE.
                if (diff < Integer.MIN_VALUE) {
                    return Integer.MIN_VALUE;
                }

                if (diff > Integer.MAX_VALUE) {
                    return Integer.MAX_VALUE;
                }

                return (int) diff;
            }
        });
    }

    /**
     * Clears the list and merge state so the next fillDevices starts again from fresh pipeline
     * heads.
     */
    public void reset() {
        lastDeviceByPlugin.clear();
        devices.clear();
        pendingLocalDevice = null;
        pendingRemoteDevice = null;
    }

    /**
     * 获取设备名称
     */
    public String getDeviceName(int position) {
        return devices.get(position).getName();
    }

    /**
     * 获取设备所在的插件
     */
    public IPlatformPlugin getPlugin4(int position) {
        return plugins.get(devices.get(position).getPlugin());
    }

    /**
     * 查询设备是否有固件可以升级
     */
    public boolean hasOta(int position) {
        PlatformDevice device = devices.get(position);
        // Unknown placeholders have no plugin, so they report no update.
        if (device != null && !"unkown".equals(device.getPlugin())) {
            return plugins.get(device.getPlugin()).hasDeviceOta(device);
        } else {
            return false;
        }
    }

    /**
     * Concat devices from pipelines to finish sort merge.
     *
     * @param maxCount Max device count will be loaded.
     * @return Device count int fact.
     */
    public int fillDevices(int maxCount) {
        // 初始化
        if (pendingLocalDevice == null) {
            // Only an empty head pulls from a pipeline. A head left from an earlier call is kept
            // so no device is lost between batches.
            pendingLocalDevice = parseDevice(localPipeline.next());
        }
        if (pendingRemoteDevice == null) {
            pendingRemoteDevice = parseDevice(remotePipeline.next());
        }

        int loadCount = 0;
        // Worked case with both pipelines finishing: local bind times 5 and 9, remote 7. The order
        // added is 5, 7, then 9 once the remote side is complete.
        while (true) {
            // 两边都还有设备，那么选择其中绑定时间较早的那一个
            if (pendingLocalDevice != null && pendingRemoteDevice != null) {

                // 无法比较绑定时间时，先取本地设备
                if (pendingLocalDevice.getBindTime() == null || pendingRemoteDevice.getBindTime() == null) {
                    addDevice(pendingLocalDevice);
                    pendingLocalDevice = parseDevice(localPipeline.next());
                } else if (pendingLocalDevice.getBindTime() <= pendingRemoteDevice.getBindTime()) {
                    // On equal bind times the local device goes first.
                    addDevice(pendingLocalDevice);
                    pendingLocalDevice = parseDevice(localPipeline.next());
                } else {
                    addDevice(pendingRemoteDevice);
                    pendingRemoteDevice = parseDevice(remotePipeline.next());
                }

                // 本地设备已经获取完了
            } else if (pendingLocalDevice == null && localPipeline.complete() && pendingRemoteDevice != null) {
                // Remote devices are drained alone only when the local pipeline reports complete.
                // Otherwise the loop stops and waits for more local data.
                addDevice(pendingRemoteDevice);
                pendingRemoteDevice = parseDevice(remotePipeline.next());

                // 远端设备已经获取完了
            } else if (pendingRemoteDevice == null && remotePipeline.complete() && pendingLocalDevice != null) {
                addDevice(pendingLocalDevice);
                pendingLocalDevice = parseDevice(localPipeline.next());

                // 有一方还在等待数据，本次加载结束
            } else {
                // Reached when one side has no head but its pipeline is not complete, or when both
                // sides are done.
                break;
            }

            // 满足一次加载量时退出
            if (++loadCount >= maxCount) {
                // The count is checked only after a device is added, so a maxCount of 0 or less
                // still adds one device when one is available.
                break;
            }
        }

        if (cleanupEnabled) { // 同步插件中保存的设备
            // With no devices at all and nothing pending, every plugin drops its stored devices.
            if (getDeviceCount() <= 0 && !hasPendingDevices()) {
                for (IPlatformPlugin plugin : plugins.values()) {
                    plugin.deleteDevices();
                }
            } else if (!hasPendingDevices()) {
                for (IPlatformPlugin plugin : plugins.values()) {
                    PlatformDevice lastDevice = lastDeviceByPlugin.get(plugin.getPlugin());
                    if (lastDevice != null) {
                        // Plugins that produced a device get their last one back with no new JSON.
                        // Plugins that produced none are told to drop their devices.
                        plugin.updateDevice(null, lastDevice);
                    } else {
                        plugin.deleteDevices();
                    }
                }
            }
        }

        // The number added in this call, not the total list size.
        return loadCount;
    }

    public void addDevice(PlatformDevice platformDevice) {
        devices.add(platformDevice);
    }

    public int getDeviceCount() {
        return devices != null ? devices.size() : 0;
    }

    public PlatformDevice getDevice(int position) {
        return devices.get(position);
    }

    public int getPluginIcon(int position) {
        IPlatformPlugin plugin = plugins.get(devices.get(position).getPlugin());
        // Falls back to the unknown-device icon when the device's plugin name matches no plugin.
        return plugin != null ? plugin.getPluginSimpleIcon() : R.mipmap.ic_unkown_device;
    }

    /**
     * Builds the lookup key for pluginByType from the JSON "type" and "module" fields.
     */
    public DeviceType parseDeviceType(JSONObject jo) {
        DeviceType deviceType = new DeviceType();
        deviceType.setType(jo.getIntValue("type"));
        deviceType.setModule(jo.getIntValue("module"));
        return deviceType;
    }

    public int getPluginSmallIcon(int position) {
        IPlatformPlugin plugin = plugins.get(devices.get(position).getPlugin());
        return plugin != null ? plugin.getPluginSmallIcon() : R.mipmap.ic_unkown_device;
    }

    /**
     * 尝试获取设备参数
     */
    private PlatformDevice parseDevice(JSONObject deviceJo) {
        // A null object, meaning the pipeline had nothing ready, leaves the head empty.
        if (deviceJo == null) {
            return null;
        }

        // 查询是否被当前程序支持，支持则交给对应插件更新这个设备信息， 不支持则生成未知设备
        DeviceType deviceType = parseDeviceType(deviceJo);
        // The match depends on how DeviceType defines equality for these two fields.
        IPlatformPlugin plugin = pluginByType.get(deviceType);
        PlatformDevice device;
        if (plugin != null) {
            if (cleanupEnabled) {
                // Each call passes the device this plugin produced last, then records the result
                // as the new last device for the final sync in fillDevices.
                device = plugin.updateDevice(deviceJo.toJSONString(), lastDeviceByPlugin.get(plugin.getPlugin()));
                lastDeviceByPlugin.put(plugin.getPlugin(), device);
            } else {
                device = plugin.updateDevice(deviceJo.toJSONString());
            }

        } else {
            device = createUnknownDevice(deviceJo);
        }
        return device;
    }

    /**
     * 删除设备
     */
    public void deleteDevice2(final int index, final BiConsumer<Boolean, String> callback) {
        // The device is captured now, so removal on success targets that object even if positions
        // shift before the callback runs.
        final PlatformDevice device = devices.get(index);
        if (device != null && !"unkown".equals(device.getPlugin())) {
            this.plugins.get(device.getPlugin()).deleteDevice(device, new BiConsumer<Boolean, String>() {
                @Override
                public void accept(Boolean success, String message) throws Exception {
                    if (success) {
                        // The list is changed only after the plugin reports success.
                        devices.remove(device);
                    }
                    callback.accept(success, message);
                }
            });
        } else {
            try {
                // The callback is invoked directly here, and any exception it throws is caught and
                // printed.
                callback.accept(false, context.getString(R.string.unknow_device));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a placeholder with the "unkown" plugin name and keeps the JSON bind time so it still
     * sorts among real devices.
     */
    public PlatformDevice createUnknownDevice(JSONObject deviceJo) {
        PlatformDevice device = new PlatformDevice();
        device.setPlugin("unkown");
        device.setName(context.getString(R.string.unknow_device));
        Object origbindTime = deviceJo.get("bindTime");
        Long bindTime;
        try {
            bindTime = (Long) origbindTime;
        } catch (Exception e) {
            // A bindTime that is not a Long, such as an Integer, fails the cast and becomes 0. A
            // missing one stays null and sorts first.
            bindTime = 0l;
        }
        device.setBindTime(bindTime);
        return device;
    }

    /**
     * 是否支持删除设备操作
     */
    public boolean supportsDelete(int position) {
        // Unknown devices have no plugin, so they are never deletable.
        IPlatformPlugin plugin = plugins.get(devices.get(position).getPlugin());
        return plugin != null && plugin.supportDeleteDevice();
    }

}
