/*
 * Fills the activity's pathInfo field from the serializable intent extra stored under
 * key_path_info. inject casts its target to WheelPathDetailsActivity, so it only works on that
 * activity and needs its launching intent to be set.
 */
package com.mibetro.midrive.app.mine.travel.map;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.mibetro.midrive.app.model.TemporaryPathData;

public class WheelPathDetailsActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    WheelPathDetailsActivity substitute = (WheelPathDetailsActivity)target;
    substitute.pathInfo = (TemporaryPathData) substitute.getIntent().getSerializableExtra("key_path_info");
  }
}
