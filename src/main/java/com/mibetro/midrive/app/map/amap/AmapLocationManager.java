/*
 * Wraps an AMap location client behind ILocationManager as a shared singleton. queryLocation
 * records the listener and the once flag, then startLocation replaces any existing client with a
 * new high-accuracy one. Each fix is copied into a LocationEntity and passed to the current
 * listener. In once mode the first callback tears the client down, and stop does the same on
 * demand.
 */
package com.mibetro.midrive.app.map.amap;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.mibetro.midrive.app.map.ILocationManager;
import com.mibetro.midrive.app.map.listener.OnLocationChangListener;
import com.mibetro.midrive.app.map.model.LocationEntity;

public class AmapLocationManager implements ILocationManager, AMapLocationListener {

    //声明AMapLocationClient类对象
    private AMapLocationClient mLocationClient = null;
    // 声明mLocationOption对象
    private AMapLocationClientOption mLocationOption = null;
    private Context mContext;
    private OnLocationChangListener mListener;
    /**
     * Read when the client is built and after each callback; set only by queryLocation.
     */
    private boolean mOnce;


    private AmapLocationManager(Context context) {
        mContext = context.getApplicationContext();
    }

    private static AmapLocationManager sInstance;

    /**
     * Lazily created; only the first caller's context is kept.
     */
    public static AmapLocationManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AmapLocationManager(context);
        }
        return sInstance;
    }

    @Override
    public void queryLocation(OnLocationChangListener listener, boolean once) {
        mOnce = once;
        mListener = listener;
        startLocation();
    }

    @Override
    public void stop() {
        if (mLocationClient != null) {
            stopLocation();
            destroyLocation();
            mListener = null;
        }
    }

    private void startLocation() {
        // Stops and destroys the old client first so at most one client reports to this listener.
        if (mLocationClient != null) {
            stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = new AMapLocationClient(mContext);
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationClient.setLocationListener(this);
        // Without this flag the client keeps delivering updates until stop is called.
        if (mOnce) {
            mLocationOption.setOnceLocation(true);
        }
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    private void stopLocation() {
        mLocationClient.stopLocation();
    }

    private void destroyLocation() {
        mLocationClient.onDestroy();
        mLocationClient = null;
        mLocationOption = null;
        mListener = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Fixes are forwarded even when an error code is set; listeners see failures only through
        // errorCode and errorInfo.
        if (null != aMapLocation && mListener != null) {
            LocationEntity entity = new LocationEntity();
            entity.setAddress(aMapLocation.getAddress());
            entity.setCity(aMapLocation.getCity());
            entity.setCityCode(aMapLocation.getCityCode());
            entity.setCountry(aMapLocation.getCountry());
            entity.setDistrict(aMapLocation.getDistrict());
            entity.setErrorCode(aMapLocation.getErrorCode());
            entity.setErrorInfo(aMapLocation.getErrorInfo());
            entity.setLocationType(aMapLocation.getLocationType());
            entity.setLocationDetail(aMapLocation.getLocationDetail());
            entity.setLatitude(aMapLocation.getLatitude());
            entity.setLongitude(aMapLocation.getLongitude());
            entity.setPoiName(aMapLocation.getPoiName());
            entity.setProvince(aMapLocation.getProvince());
            entity.setSatellites(aMapLocation.getSatellites());
            entity.setStreet(aMapLocation.getStreet());
            entity.setStreetNum(aMapLocation.getStreetNum());
            mListener.OnLocationChang(entity);
        }
        // Single-fix mode stops after the first callback, including a null location or a missing
        // listener.
        if (mOnce) {
            stop();
        }
    }
}
