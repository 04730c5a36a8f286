/*
 * Fills the trackDetail field of a TrackDetailsActivity passed to inject, reading the Serializable
 * intent extra stored under "track_detail"; it also looks up the router's SerializationService and
 * keeps it in a field.
 */
package com.mibetro.electricscooter.ui.activity.map;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.mibetro.midrive.base.map.model.RouteRecord;

public class TrackDetailsActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    TrackDetailsActivity substitute = (TrackDetailsActivity)target;
    // The cast accepts a RouteRecord or null; an extra of any other Serializable type under this
    // key would throw ClassCastException here.
    substitute.trackDetail = (RouteRecord) substitute.getIntent().getSerializableExtra("track_detail");
  }
}
