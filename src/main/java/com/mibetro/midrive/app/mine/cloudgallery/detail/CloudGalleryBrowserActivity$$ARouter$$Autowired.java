/*
 * Copies the "file_id" extra from the launching intent into a CloudGalleryBrowserActivity's fileId
 * field when ARouter injects into it.
 */
package com.mibetro.midrive.app.mine.cloudgallery.detail;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CloudGalleryBrowserActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CloudGalleryBrowserActivity substitute = (CloudGalleryBrowserActivity)target;
    // If the extras bundle or the key is missing, fileId keeps its current value, because
    // getString falls back to it.
    substitute.fileId = substitute.getIntent().getExtras() == null ? substitute.fileId : substitute.getIntent().getExtras().getString("file_id", substitute.fileId);
  }
}
