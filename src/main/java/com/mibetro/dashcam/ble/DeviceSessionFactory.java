/*
 * Process-wide registry of device sessions keyed by device id, tracking a single active device id.
 * Activating a session, or registering one that is already authenticating or further along,
 * disconnects the previously active helper.
 */
package com.mibetro.dashcam.ble;

import com.mibetro.dashcam.model.DBDevice;

import java.util.HashMap;
import java.util.Map;

/**
 * 缓存多设备连接，当有一个连接变更为就绪时，关闭其他已经就绪的连接
 * 创建时，必须调用register，否则无法维护状态
 */
public class DeviceSessionFactory {

    /**
     * Volatile so reads see the latest value across threads; the sessions map itself is a plain
     * HashMap.
     */
    private volatile String activeDeviceId;
    private static DeviceSessionFactory instance;

    private Map<String, DashcamDeviceHelper> sessions = new HashMap<>();

    private DeviceSessionFactory() {
    }

    public static synchronized DeviceSessionFactory getInstance() {
        if (instance == null) {
            instance = new DeviceSessionFactory();
        }
        return instance;
    }

    public void activate(DashcamDeviceHelper helper) {
        // Switching to a different device disconnects the current active helper first; the new id
        // is recorded only if its helper is registered, so a helper built directly rather than
        // through createHelper() or register() never becomes active.
        if(activeDeviceId != null && !activeDeviceId.equals(helper.getDeviceId())){
            DashcamDeviceHelper current = sessions.get(activeDeviceId);
            if (current != null) {
                current.disconnect();
            }
            
        }
        if(sessions.containsKey(helper.getDeviceId())) {
            activeDeviceId = helper.getDeviceId();
        }
    }

    /**
     * 根据设备id获取设备会话
     * @param deviceId 设备id
     * @return session
     */
    public DashcamDeviceHelper getHelper(String deviceId){
        return sessions.get(deviceId);
    }

    /**
     * 创建新的设备会话
     * @param device 待创建的设备
     * @return session
     */
    public DashcamDeviceHelper createHelper(DBDevice device){
        DashcamDeviceHelper helper = new DashcamDeviceHelper(device);
        register(helper);
        return helper;
    }

    public void removeHelper(String deviceId){
        DashcamDeviceHelper helper = sessions.remove(deviceId);
        if (helper != null) {
            helper.disconnect();
        }
    }

    /**
     * 当DashcamDeviceHelper新创建时，必须立即调用本方法，以维护和管理当前活动连接状态
     */
    public void register(DashcamDeviceHelper helper) {
        // Replaces any helper already stored under the same id without disconnecting it.
        sessions.put(helper.getDeviceId(), helper);
        // A helper from createHelper() is still DISCONNECTED (0), so this branch fires only for
        // helpers registered after reaching AUTHING or later.
        if (helper.getState() >= BleConstants.STATE_AUTHING) {
            if (activeDeviceId == null) {
                activeDeviceId = helper.getDeviceId();
            }else{
                if(!activeDeviceId.equals(helper.getDeviceId())){
                    DashcamDeviceHelper current = sessions.get(activeDeviceId);
                    if(current != null){
                        current.disconnect();
                    }
                    
                    activeDeviceId = helper.getDeviceId();
                }
            }
        }
    }
}
