/*
 * Fetches a device's full page data and syncs it into local storage while parsing, then returns
 * the page itself to the listener. parse upserts the DBDevice row with id, MAC address, nickname
 * and IMEI. It then makes sure a DBDeviceDetail row exists for the same id and saves it.
 */
package com.mibetro.electricscooter.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mibetro.electricscooter.manager.DbManager;
import com.mibetro.electricscooter.model.DBDevice;
import com.mibetro.electricscooter.model.DBDeviceDetail;
import com.mibetro.electricscooter.model.DevicePluginPage;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.service.ApiResponseListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import org.json.JSONObject;

public class DeviceDetailService extends ApiResponseListener<DevicePluginPage> {

  private final DbManager deviceManager = DbManager.getInstance(context);

  public DeviceDetailService(Context context, ResponseListener<DevicePluginPage> listener) {
    super(context, listener);
  }

  public void requestDeviceDetail(String deviceId) {
    TokenRequestBody requestBody = new TokenRequestBody(context);
    requestBody.addParam("deviceID", deviceId);
    getDefaultOptions().postBody(configProvider.getBaseUrl() + "/escooterApi/getEscooterDetail",
        requestBody.toString(), this);
  }

  @Override
  public DevicePluginPage parse(JSONObject jbody) {
    DevicePluginPage page = JSON.parseObject(jbody.optString("resultBodyObject"), DevicePluginPage.class);
    // Without a device id there is nothing to key the stored rows on, so nothing is saved and the
    // listener gets null.
    if (page == null || page.getDeviceID() == null) {
      return null;
    }
    // Reusing the stored device keeps the values of any fields not copied below.
    DBDevice device = deviceManager.getDevice(page.getDeviceID());
    if (device == null) {
      device = new DBDevice();
    }

    device.setDeviceID(page.getDeviceID());
    device.setMacAddress(page.getMacAddress());
    device.setDeviceNickName(page.getDeviceNickName());
    device.setImei(page.getImei());
    deviceManager.saveDevice(device);

    // An existing detail row is saved back unchanged; only a newly created one takes the page's
    // MainBatterySoc value.
    DBDeviceDetail dbDeviceDetail = deviceManager.getDeviceDetail(page.getDeviceID());
    if (dbDeviceDetail == null) {
      dbDeviceDetail = new DBDeviceDetail();
      dbDeviceDetail.setDeviceID(page.getDeviceID());
      dbDeviceDetail.setMainBatterySoc(page.getMainBatterySoc());
    }
    deviceManager.saveDeviceDetail(dbDeviceDetail);
    return page;
  }
}
