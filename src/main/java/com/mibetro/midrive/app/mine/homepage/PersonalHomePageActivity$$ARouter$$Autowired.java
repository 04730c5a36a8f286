/*
 * Copies intent extras into the fields of the PersonalHomePageActivity passed to inject, using the
 * same keys as that activity's @Autowired names. Each read takes the field's current value as its
 * default, so a missing extra keeps the field initializer; for example, userId stays 0.
 */
package com.mibetro.midrive.app.mine.homepage;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class PersonalHomePageActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PersonalHomePageActivity substitute = (PersonalHomePageActivity)target;
    substitute.userId = substitute.getIntent().getLongExtra("user_id", substitute.userId);
    // String reads go through getExtras() and keep the field's value when the intent has no extras
    // bundle. The typed getXxxExtra calls need no such check.
    substitute.shareFeedId = substitute.getIntent().getExtras() == null ? substitute.shareFeedId : substitute.getIntent().getExtras().getString("share_feed_id", substitute.shareFeedId);
    substitute.shareImgPath = substitute.getIntent().getExtras() == null ? substitute.shareImgPath : substitute.getIntent().getExtras().getString("share_img_path", substitute.shareImgPath);
    substitute.shareMediaType = substitute.getIntent().getBooleanExtra("share_media_type", substitute.shareMediaType);
    substitute.shareType = substitute.getIntent().getIntExtra("share_type", substitute.shareType);
    substitute.shareText = substitute.getIntent().getExtras() == null ? substitute.shareText : substitute.getIntent().getExtras().getString("share_text", substitute.shareText);
  }
}
