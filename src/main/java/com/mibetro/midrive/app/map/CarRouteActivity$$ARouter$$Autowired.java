/*
 * Copies the car coordinates and address lines from the activity's launch intent into its fields.
 * When an extra is missing, the field keeps its current value.
 */
package com.mibetro.midrive.app.map;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CarRouteActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CarRouteActivity substitute = (CarRouteActivity)target;
    substitute.latitude = substitute.getIntent().getDoubleExtra("latitude", substitute.latitude);
    substitute.longitude = substitute.getIntent().getDoubleExtra("longitude", substitute.longitude);
    // Only the string extras are read through getExtras, which can return null, so they need this
    // guard. getDoubleExtra applies its default on its own.
    substitute.address = null == substitute.getIntent().getExtras() ? substitute.address : substitute.getIntent().getExtras().getString("carAddress", substitute.address);
    substitute.addressDetail = null == substitute.getIntent().getExtras() ? substitute.addressDetail : substitute.getIntent().getExtras().getString("carAddressDetail", substitute.addressDetail);
  }
}
