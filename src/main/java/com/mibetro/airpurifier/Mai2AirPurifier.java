/*
 * Concrete air purifier plugin: a lazily created process-wide singleton that holds the application
 * context. It returns its resource ids, order index and a single supported DeviceType, and keeps
 * the channel last passed to setDeviceChannel. Its TAG string is the plugin key that AirPurifier
 * uses to query stored devices and build names.
 */
package com.mibetro.airpurifier;

import android.content.Context;

import com.mibetro.airpurifier.util.AirPurifierUtils;
import com.mibetro.midrive.base.model.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class Mai2AirPurifier extends AirPurifier {

    private static final String TAG = "Mai2AirPurifier";

    /**
     * Created on the first getInstance call. Later calls ignore their context argument and return
     * this same instance.
     */
    private static Mai2AirPurifier sInstance;

    private Long mChannel;
    private Mai2AirPurifier(Context context) {
        // Keeps the application context rather than the caller's, so the long-lived singleton
        // holds no Activity.
        this.mContext = context.getApplicationContext();
    }
    
    public static Mai2AirPurifier getInstance(Context context){
        if(sInstance == null){
            sInstance = new Mai2AirPurifier(context);
        }
        return sInstance;
    }
    @Override
    public int getCategoryIcon() {
        return R.mipmap.ap_mai2_simple_device_icon;
    }

    @Override
    public String getCategoryName() {
        return mContext.getString(R.string.ap_mai2_category);
    }

    public Long getChannel() {
        return mChannel;
    }

    @Override
    public String getPlugin() {
        // The key selects stored records in every DatabaseService query, so changing TAG changes
        // which devices this plugin finds.
        return TAG;
    }

    @Override
    public int getPluginIcon() {
        // Returns 0 rather than a resource id.
        return 0;
    }

    @Override
    public String getPluginName() {
        return AirPurifierUtils.getPluginName(mContext, getPlugin());
    }

    @Override
    public int getPluginSimpleIcon() {
        return R.mipmap.ap_mai2_simple_device_icon;
    }

    @Override
    public int getPluginSmallIcon() {
        return R.mipmap.ap_mai2_device_small_icon;
    }

    @Override
    public int getOrderIndex() {
        return 8;
    }

    @Override
    public void setDeviceChannel(DeviceType deviceType, Long channel) {
        // deviceType is ignored and only one channel is kept. getChannel returns null until this
        // is called.
        this.mChannel = channel;
    }

    @Override
    public List<DeviceType> supportList() {
        // Builds a new list on each call, holding a single DeviceType.
        List<DeviceType> list = new ArrayList<>();
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(19001);
        deviceType.setType(19);
        list.add(deviceType);
        return list;
    }

    @Override
    public int getAirPurifierCategory() {
        return 2;
    }
}
