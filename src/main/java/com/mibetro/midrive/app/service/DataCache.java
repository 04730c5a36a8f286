/*
 * Keeps an in-memory map from device ID to device row in front of DBManager and passes account,
 * detail, vehicle, usage and trip calls straight through to it. The constructor starts a
 * background load of the device table into the map, plus a one-count latch that opens when that
 * load ends; lock() waits on it briefly before the map is read. Device-list changes update the map
 * and the database together under the instance monitor, which the background load also takes. The
 * chosen device and a string of the sorted device IDs live in shared preferences, and a change in
 * that string triggers UpgradeManager's initUpgradeInfo.
 */
package com.mibetro.midrive.app.service;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.mibetro.midrive.app.model.AllUserInfo;
import com.mibetro.midrive.app.model.DBAccountUser;
import com.mibetro.midrive.app.model.DBAccountUserInfo;
import com.mibetro.midrive.app.model.DBDevice;
import com.mibetro.midrive.app.model.DBDeviceDetail;
import com.mibetro.smartmirror.model.DBLastMonthDataUsage;
import com.mibetro.smartmirror.model.DBLastTrip;
import com.mibetro.midrive.app.model.DBVehicle;
import com.mibetro.midrive.app.model.DeviceWholeDetail;
import com.mibetro.midrive.base.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DataCache {
    private static DataCache sInstance;

    private DBManager mDBManager;
    /**
     * Mirror of the device table keyed by device ID. It is read and written only while this
     * object's monitor is held; removeDevices relies on its callers holding it.
     */
    private HashMap<String, DBDevice> mDeviceList;
    private Context mContext;


    /**
     * Holds a count of one and is released after the background load fills the map.
     * getCurrentDevice checks for a count of 0 to tell that the load has finished.
     */
    private CountDownLatch mCountDownLatch;

    /**
     * The first call builds the instance and starts the device load; later calls return that
     * instance whatever context is passed.
     */
    public static DataCache getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DataCache(context);
        }
        return sInstance;
    }

    private DataCache(Context context) {
        mDeviceList = new HashMap<>();
        mContext = context.getApplicationContext();

        mCountDownLatch = new CountDownLatch(1);

        mDBManager = DBManager.getInstance(mContext);

        init();
    }

    private void init() {
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                // Holds the same monitor as the synchronized methods while filling the map, so
                // writers wait until the load is done. The latch is released after the monitor is
                // dropped.
                synchronized (DataCache.this) {
                    List<DBDevice> list = mDBManager.getDeviceList();
                    for (DBDevice dbDevice: list) {
                        mDeviceList.put(dbDevice.getDeviceId(), dbDevice);
                    }
                }
                mCountDownLatch.countDown();
                return null;
            }
        }.execute();
    }

    /**
     * Waits at most 100 ms for the initial load and ignores whether it finished. If the background
     * task has not run yet, callers may read a map it has not filled.
     */
    public void lock() {
        try {
            mCountDownLatch.await(100, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes both parts and puts the stored rows back into the same object. A null part is skipped
     * and stays null in the result.
     */
    public AllUserInfo updateAllUserInfo(AllUserInfo allUserInfo) {
        if (allUserInfo == null) {
            return null;
        }
        DBAccountUser accountUser = updateAccountUser(allUserInfo.getAccountUser());
        DBAccountUserInfo accountUserInfo = updateAccountUserInfo(allUserInfo.getAccountUserInfo());
        allUserInfo.setAccountUser(accountUser);
        allUserInfo.setAccountUserInfo(accountUserInfo);
        return allUserInfo;
    }

    public DBAccountUser getAccountUser() {
        return mDBManager.getAccountUser();
    }

    public DBAccountUser updateAccountUser(DBAccountUser accountUser) {
        if (accountUser != null) {
            return mDBManager.updateAccountUser(accountUser);
        }
        return null;
    }

    /**
     * Deletes both single-row account tables and leaves the device data in place.
     */
    public void removeAccount(){
        mDBManager.clearAccountUser();
        mDBManager.clearAccountUserInfo();
    }

    public DBAccountUserInfo getAccountUserInfo() {
        return mDBManager.getAccountUserInfo();
    }

    public DBAccountUserInfo updateAccountUserInfo(DBAccountUserInfo accountUserInfo) {
        if (accountUserInfo != null) {
            return mDBManager.updateAccountUserInfo(accountUserInfo);
        }
        return null;
    }

    /**
     * These field updates read the stored row, change one field and write the row back. They need
     * a stored row: getAccountUser returns null when none exists, and the setter would then throw
     * NullPointerException.
     */
    public DBAccountUser updateAccountUserNickName(String name) {
        DBAccountUser accountUser = getAccountUser();
        accountUser.setNickName(name);
        return updateAccountUser(accountUser);
    }

    public DBAccountUser updateAccountUserMobile(String mobile) {
        DBAccountUser accountUser = getAccountUser();
        accountUser.setMobile(mobile);
        return updateAccountUser(accountUser);
    }

    /**
     * Uses the same read-modify-write step on the user info row.
     */
    public DBAccountUserInfo updateAccountUserRealName(String realName) {
        DBAccountUserInfo accountUserInfo = getAccountUserInfo();
        accountUserInfo.setRealName(realName);
        return updateAccountUserInfo(accountUserInfo);
    }

    public DBAccountUserInfo updateAccountUserGender(short gender) {
        DBAccountUserInfo accountUserInfo = getAccountUserInfo();
        accountUserInfo.setGender(gender);
        return updateAccountUserInfo(accountUserInfo);
    }

    public DBAccountUserInfo updateAccountUserBirthday(long birthday) {
        DBAccountUserInfo accountUserInfo = getAccountUserInfo();
        accountUserInfo.setBirthday(birthday);
        return updateAccountUserInfo(accountUserInfo);
    }

    public DBAccountUserInfo updateAccountUserDrivingExperience(long drivingExperience) {
        DBAccountUserInfo accountUserInfo = getAccountUserInfo();
        accountUserInfo.setDrivingExperience(drivingExperience);
        return updateAccountUserInfo(accountUserInfo);
    }

    public DBAccountUserInfo updateAccountUserAvatar(String avatar) {
        DBAccountUserInfo accountUserInfo = getAccountUserInfo();
        accountUserInfo.setFaceImageUrl(avatar);
        return updateAccountUserInfo(accountUserInfo);
    }

    /**
     * Copies the map's values into a new list under the monitor, so callers can iterate the list
     * while the map changes. The order follows HashMap iteration, not the order devices were
     * added.
     */
    public List<DBDevice> getDeviceList(){
        lock();
        List<DBDevice> list = new ArrayList<>();
        synchronized (this) {
            Iterator<Map.Entry<String, DBDevice>> iterator = mDeviceList.entrySet().iterator();
            while (iterator.hasNext()) {
                list.add(iterator.next().getValue());
            }
        }
        return list;
    }

    /**
     * Uses the device saved under "current_device". If that ID is no longer in the list, the first
     * device is used, and once the initial load has finished the preference is reset to empty.
     * Returns null only when there are no devices.
     */
    public DBDevice getCurrentDevice() {
        List<DBDevice> list = getDeviceList();
        DBDevice device = null;
        if (list != null && list.size() > 0) {
            String lastDevice = (String) PreferenceUtils.getPreference(mContext, "current_device", "");
            if (!TextUtils.isEmpty(lastDevice)) {
                boolean found = false;
                for (DBDevice dev : list) {
                    if (dev.getDeviceId().equals(lastDevice)) {
                        device = dev;
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // The reset waits for the initial load, so an ID that is valid but not yet
                    // loaded into the map is not wiped from the preference.
                    if (mCountDownLatch.getCount() == 0) {
                        PreferenceUtils.putPreference(mContext, "current_device", "");
                    }
                    // Takes the first device in HashMap iteration order, not the first one added.
                    device = list.get(0);
                }
            } else {
                device = list.get(0);
            }
         }

        return device;
    }

    /**
     * Stores only the ID without checking it against the map; getCurrentDevice falls back to
     * another device when the ID is not found.
     */
    public void setCurrentDevice(DBDevice dbDevice) {
        PreferenceUtils.putPreference(mContext, "current_device", dbDevice.getDeviceId());
    }

    /**
     * Clears the map and all five per-device tables. It is called only from synchronized methods,
     * which already hold the monitor.
     */
    private void removeDevices(){
        mDeviceList.clear();
        mDBManager.deleteAllDevice();
        mDBManager.deleteAllDeviceDetail();
        mDBManager.deleteAllVehicle();
        mDBManager.deleteAllLastMonthDataUsage();
        mDBManager.deleteAllLastTrip();
    }

    /**
     * Deletes one device ID's rows from every per-device table and leaves the map to the caller.
     */
    private void removeDeviceFromDB(String deviceID){
        mDBManager.deleteDevice(deviceID);
        mDBManager.deleteDeviceDetail(deviceID);
        mDBManager.deleteVehicle(deviceID);
        mDBManager.deleteLastMonthDataUsage(deviceID);
        mDBManager.deleteLastTrip(deviceID);
    }

    // 更新服务器上的设备列表
    public synchronized void updateDeviceList(List<DBDevice> deviceList){
        if (deviceList != null && deviceList.size()>0){
            String[] deviceIds = new String[deviceList.size()];
            List<DBDevice> localList = new ArrayList<>();

            for (int i = 0; i < deviceList.size(); i++){
                DBDevice dbDevice = deviceList.get(i);
                deviceIds[i] = dbDevice.getDeviceId();
                // Removing each incoming ID leaves in the map only devices missing from the new
                // list. Example: the map holds A and B and the new list is B and C; after the loop
                // A alone remains and is deleted below, while B and C are stored.
                mDeviceList.remove(dbDevice.getDeviceId());
                // 更新设备列表
                dbDevice = mDBManager.updateDevice(dbDevice);

                localList.add(dbDevice);
            }
            // 剩余的是不在新设备列表中的旧设备
            if (mDeviceList.size() > 0) {

                // iterator.remove keeps the iteration valid while entries are dropped.
                Iterator<String> iterator = mDeviceList.keySet().iterator();
                while (iterator.hasNext()) {
                    String deviceId = iterator.next();
                    iterator.remove();
                    removeDeviceFromDB(deviceId);
                }
            }

            // Rebuilds the map from the rows as stored, replacing the old objects.
            mDeviceList.clear();
            for (DBDevice dbDevice: localList) {
                mDeviceList.put(dbDevice.getDeviceId(), dbDevice);
            }

            // Sorting first means the same set of IDs gives the same joined string in any order:
            // B,C and C,B both give "BC", so initUpgradeInfo is not called. Only a changed set
            // calls it and stores the new string.
            String lastDeviceEigenValue = (String) PreferenceUtils.getPreference(mContext, "lastDeviceEigenValue", "");
            Arrays.sort(deviceIds);
            StringBuilder sb = new StringBuilder();
            for (String str : deviceIds)
            {
                sb.append(str);
            }
            if (!sb.toString().equals(lastDeviceEigenValue)) {
                UpgradeManager.getInstance(mContext).initUpgradeInfo();
                PreferenceUtils.putPreference(mContext, "lastDeviceEigenValue", sb.toString());
            }

        }else {
            removeDevices();
        }

    }

    // 增加一台设备，并保存进列表
    public synchronized DBDevice addDevice(DBDeviceDetail deviceDetail) {
        // The device row gets only the ID, and the detail goes to its own table. insertOrReplace
        // replaces any device row that already has this ID.
        if (deviceDetail != null) {
            DBDevice dbDevice = new DBDevice();
            dbDevice.setDeviceId(deviceDetail.getDeviceID());
            dbDevice = mDBManager.updateDevice(dbDevice);
            mDBManager.updateDeviceDetail(deviceDetail);
            mDeviceList.put(deviceDetail.getDeviceID(), dbDevice);

            return dbDevice;
        }

        return null;
    }

    // 删除一台设备，并在列表中剔除
    public synchronized void removeDevice(DBDeviceDetail deviceDetail) {
        if (deviceDetail != null){
            // 移出hashmap并从数据库删除
            mDeviceList.remove(deviceDetail.getDeviceID());
            removeDeviceFromDB(deviceDetail.getDeviceID());
        }

    }

    // 修改设备的车辆
    public synchronized void updateDevice(DBVehicle vehicle) {
        // Vehicles whose device ID is not in the map are ignored. Otherwise the vehicle is copied
        // into the device row and also stored in the vehicle table, so the two stay in step.
        if (vehicle != null && mDeviceList.containsKey(vehicle.getDeviceID())) {
            DBDevice dbDevice = mDeviceList.get(vehicle.getDeviceID());
            dbDevice.setVehicle(vehicle.getVehicle());
            dbDevice = mDBManager.updateDevice(dbDevice);
            mDBManager.updateVehicle(vehicle);
            mDeviceList.put(vehicle.getDeviceID(), dbDevice);
        }
    }

    /**
     * Requires a non-null detail, whose device ID is used for the deletes. A null vehicle or data
     * usage deletes the stored row, so the tables end up matching the passed object. The map and
     * the last trip are not touched.
     */
    public synchronized DeviceWholeDetail updateDeviceWholeDetail(DeviceWholeDetail deviceWholeDetail) {
        if (deviceWholeDetail == null) {
            return null;
        }
        deviceWholeDetail.setDbDeviceDetail(mDBManager.updateDeviceDetail(deviceWholeDetail.getDbDeviceDetail()));
        if (deviceWholeDetail.getDbVehicle() != null) {
            deviceWholeDetail.setDbVehicle(mDBManager.updateVehicle(deviceWholeDetail.getDbVehicle()));
        } else {
            mDBManager.deleteVehicle(deviceWholeDetail.getDbDeviceDetail().getDeviceID());
        }
        if (deviceWholeDetail.getDbLastMonthDataUsage() != null) {
            deviceWholeDetail.setDbLastMonthDataUsage(mDBManager.updateLastMonthDataUsage(deviceWholeDetail.getDbLastMonthDataUsage()));
        } else {
            mDBManager.deleteLastMonthDataUsage(deviceWholeDetail.getDbDeviceDetail().getDeviceID());
        }

        return deviceWholeDetail;
    }

    public synchronized DBDeviceDetail getDeviceDetail(String deviceID) {
        return mDBManager.getDeviceDetail(deviceID);
    }

    public synchronized DBVehicle getVehicle(String deviceID) {
        return mDBManager.getVehicle(deviceID);
    }

    public synchronized DBLastMonthDataUsage getLastMonthDataUsage(String deviceID) {
        return mDBManager.getLastMonthDataUsage(deviceID);
    }

    /**
     * Returns the row as stored, or null when given null.
     */
    public synchronized DBLastTrip updateLastTrip(DBLastTrip lastTrip) {
        if (lastTrip != null) {
            DBLastTrip rtn = mDBManager.updateLastTrip(lastTrip);
            return rtn;
        }

        return null;
    }

    public synchronized DBLastTrip getLastTrip(String deviceID) {
        return mDBManager.getLastTrip(deviceID);
    }

    /**
     * Wipes account and device data. Search history, positions and the current_device and
     * lastDeviceEigenValue preferences are kept.
     */
    public synchronized void clear() {
        removeAccount();
        removeDevices();
    }

}
