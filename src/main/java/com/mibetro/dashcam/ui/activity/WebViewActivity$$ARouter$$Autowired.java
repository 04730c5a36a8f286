/*
 * Fills a WebViewActivity's url and pageInitialTitle from its launching intent's extras under
 * "url" and "page_initial_title". Each field stays unchanged when the intent has no extras or
 * lacks that key.
 */
package com.mibetro.dashcam.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class WebViewActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    WebViewActivity substitute = (WebViewActivity)target;
    substitute.url = substitute.getIntent().getExtras() == null ? substitute.url : substitute.getIntent().getExtras().getString("url", substitute.url);
    substitute.pageInitialTitle = substitute.getIntent().getExtras() == null ? substitute.pageInitialTitle : substitute.getIntent().getExtras().getString("page_initial_title", substitute.pageInitialTitle);
  }
}
