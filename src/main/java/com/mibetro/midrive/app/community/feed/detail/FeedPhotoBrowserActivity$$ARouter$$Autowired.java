/*
 * Fills FeedPhotoBrowserActivity's photoList and startIndex from its launch intent under the keys
 * "photo_details" and "index". startIndex keeps its current field value when the index extra is
 * absent.
 */
package com.mibetro.midrive.app.community.feed.detail;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class FeedPhotoBrowserActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
     FeedPhotoBrowserActivity substitute = (FeedPhotoBrowserActivity)target;
    substitute.photoList = (java.util.ArrayList<com.mibetro.midrive.app.model.Feed.FeedMedia>)substitute.getIntent().getSerializableExtra("photo_details");
    substitute.startIndex = substitute.getIntent().getIntExtra("index", substitute.startIndex);
  }
}
