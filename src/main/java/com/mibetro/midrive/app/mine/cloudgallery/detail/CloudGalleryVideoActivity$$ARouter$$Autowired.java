/*
 * Copies the "file_id" intent extra into fileId2 of a CloudGalleryVideoActivity target. The field
 * keeps its current value when the intent has no extras, and getString's default argument also
 * keeps it when that key is absent.
 */
package com.mibetro.midrive.app.mine.cloudgallery.detail;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CloudGalleryVideoActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CloudGalleryVideoActivity substitute = (CloudGalleryVideoActivity)target;
    substitute.fileId2 = substitute.getIntent().getExtras() == null ? substitute.fileId2 : substitute.getIntent().getExtras().getString("file_id", substitute.fileId2);
  }
}
