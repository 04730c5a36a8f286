/*
 * Groups device plugins by category and keeps the order in which categories were added. addPlugin
 * records each category in a list and its plugins in a map, and the getters read through that
 * order. Plugin describes one plugin by type, module, channel and description, with an optional
 * list of per-device overrides.
 */
package com.mibetro.midrive.app.model;

import android.util.Pair;

import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginList {
    private List<String> categoryList;
    private Map<String, List<Plugin>> pluginMap;

    public PluginList() {
        categoryList = new ArrayList<>();
        pluginMap = new HashMap<>();
    }

    /**
     * A repeated category is appended to the list again and its map entry replaced, so
     * getPluginList then returns the newer plugins once per repeat.
     */
    public void addPlugin(String category, List<Plugin> p) {
        categoryList.add(category);
        pluginMap.put(category, p);
    }

    public List<String> getCategoryList() {
        return categoryList;
    }

    public List<Plugin> getPluginList() {
        List<Plugin> p = new ArrayList<>();
        for (String key : categoryList) {
            // Looks up the map once per listed category; a null list stored by addPlugin makes
            // addAll throw.
            p.addAll(pluginMap.get(key));
        }
        return p;
    }

    public List<Plugin> getPluginListByCategory(String category) {
        // Returns null for a category that was never added.
        return pluginMap.get(category);
    }

    public static class Plugin {
        Integer type;
        Integer module;
        Long channel;
        String description;

        List<Pair<DeviceType, List<Long>>> overWriteSupportList;

        public Plugin() {
            this.overWriteSupportList = null;
        }

        public void addOverWriteSupport(Pair<DeviceType, List<Long>> support) {
            // The list starts null and is created on the first added override, so
            // getOverWriteSupportList returns null until then.
            if (null == overWriteSupportList) {
                overWriteSupportList = new ArrayList<>();
            }
            overWriteSupportList.add(support);
        }

        public Long getChannel() {
            return channel;
        }

        public String getDescription() {
            return description;
        }

        public DeviceType getDeviceType() {
            // Builds a fresh DeviceType from type and module on each call, so changing the
            // returned object does not alter this plugin.
            DeviceType d = new DeviceType();
            d.setType(type);
            d.setModule(module);
            return d;
        }

        public Integer getModule() {
            return module;
        }

        public List<Pair<DeviceType, List<Long>>> getOverWriteSupportList() {
            return overWriteSupportList;
        }

        public Integer getType() {
            return type;
        }

        public void setChannel(Long channel) {
            this.channel = channel;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setModule(Integer module) {
            this.module = module;
        }

        public void setOverWriteSupportList(List<Pair<DeviceType, List<Long>>> overWriteSupportList) {
            this.overWriteSupportList = overWriteSupportList;
        }

        public void setType(Integer type) {
            this.type = type;
        }
    }
}
