/*
 * Guards ARouter navigation by the postcard's extra flag: 1 or 2 means the route needs a logged-in
 * user, and other values pass straight through. When the user is logged out, it opens the login
 * page. With extra 1 the route is interrupted at once; with extra 2 it is held and later resolved
 * by LoginManager's step callbacks. The second step continues the route, while the first and third
 * interrupt it.
 */
package com.mibetro.midrive.app.start;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.app.start.callback.StepListener;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.NavigationUtils;

@Interceptor(name = "登录拦截器", priority = 5)
public class LoginInterceptor implements IInterceptor, StepListener {
    /**
     * The postcard and callback of the route held while waiting for login. The step callbacks act
     * only while both are set.
     */
    private Context context;
    private Postcard postcard;
    private InterceptorCallback callback;


    @Override
    public void onFirstStep() {
        if (postcard != null && callback != null) {
            callback.onInterrupt(new Exception(" in login is out "));
            // Unregistering after answering stops later step events from answering the same
            // callback again.
            LoginManager.getInstance().removeListener(this);
        }
    }

    @Override
    public void onSecondStep() {
        if (postcard != null && callback != null) {
            callback.onContinue(postcard);
            LoginManager.getInstance().removeListener(this);
        }
    }

    @Override
    public void onThirdStep() {
        if (postcard != null && callback != null) {
            callback.onInterrupt(new Exception(" in login fail "));
            LoginManager.getInstance().removeListener(this);
        }
    }


    @Override
    public void init(Context context) {
        this.context = context;
    }

    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        int extra = postcard.getExtra();
        AppLog.logDebug("ssss LoginInterceptor", "  " + extra + "  " + postcard.getPath());

        if (extra == 1 || extra == 2) {
            if (!LoginManager.getInstance().isLoggedIn()) {
                NavigationUtils.navigateWithChannel("/app/login", true);
                // Only extra 2 keeps the route pending, with the interceptor registered as a
                // listener so that the login outcome decides the route.
                if (extra == 2) {
                    this.postcard = postcard;
                    this.callback = callback;
                    LoginManager.getInstance().addListener(this);
                } else {
                    callback.onInterrupt(new Exception("need login state"));
                }
            } else {
                callback.onContinue(postcard);
            }
        } else {
            callback.onContinue(postcard);
        }
    }
}
