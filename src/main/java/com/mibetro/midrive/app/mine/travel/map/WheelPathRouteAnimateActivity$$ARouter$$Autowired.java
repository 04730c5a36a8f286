/*
 * Fills the activity's autowired fields from its launch intent. For the int, boolean and double
 * extras the field's current value is the default, so a missing extra leaves the field unchanged.
 * A missing path-data extra sets pathData to null. Must run after the intent is set and before
 * these fields are read.
 */
package com.mibetro.midrive.app.mine.travel.map;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.mibetro.midrive.app.model.TemporaryPathData;

public class WheelPathRouteAnimateActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    WheelPathRouteAnimateActivity substitute = (WheelPathRouteAnimateActivity)target;
    substitute.mapStyle = substitute.getIntent().getIntExtra(WheelPathRouteAnimateActivity.EXTRA_MAP_STYLE, substitute.mapStyle);
    substitute.showKmMarker = substitute.getIntent().getBooleanExtra(WheelPathRouteAnimateActivity.EXTRA_SHOW_KM_MARKER, substitute.showKmMarker);
    substitute.maxSpeed = substitute.getIntent().getDoubleExtra(WheelPathRouteAnimateActivity.EXTRA_MAX_SPEED, substitute.maxSpeed);
    substitute.pathData = (TemporaryPathData) substitute.getIntent().getSerializableExtra(WheelPathRouteAnimateActivity.EXTRA_PATH_DATA);
  }
}
