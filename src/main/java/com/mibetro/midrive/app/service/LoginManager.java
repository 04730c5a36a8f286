/*
 * Tracks the signed-in user's token and drives the logout, forced re-login and account-closure
 * flows. One instance is created by initialize and fetched by getInstance. Its constructor
 * subscribes to the login-expired and account-removed bus keys, so those events run
 * handleLoginExpired and handleAccountClosed. The token is cached in memory and persisted as JSON
 * through DeviceIdentityProvider under one key. Registered StepListeners hear about each flow
 * through onFirstStep, onSecondStep or onThirdStep, and two flags stop the expiry and closure
 * handlers from repeating until they are reset.
 */
package com.mibetro.midrive.app.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.auth.AppUtils;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.start.callback.StepListener;
import com.mibetro.midrive.app.start.login.ui.AccountClosedActivity;
import com.mibetro.midrive.app.start.login.ui.LoginActivity;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.DeviceIdentityProvider;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.ToastHelper;
import com.mibetro.midrive.base.util.AppLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 用户登陆管理类
 */
public class LoginManager {

    private static final String TAG = "LoginManager";

    private static final String USER_TOKEN_KEY = "user_token";

    private final Context context;

    private static LoginManager instance;

    private UserToken userToken;

    private boolean loginExpiredHandled;

    private boolean accountClosedNotified;

    /**
     * Public, but initialize is the path that prevents a second instance. Each construction adds
     * observeForever subscriptions that this class does not remove.
     */
    public LoginManager(Context context) {
        this.context = context.getApplicationContext();
        //注册 用户登陆过期消息订阅
        LiveDataBus.getInstance()
                .with("app_login_expired", String.class)
                .observeForever(new Observer<String>() {
                    @Override
                    public void onChanged(String s) {
                        AppLog.logDebug(TAG, "  AppBusKey.APP_LOGIN_EXPIRED  " + s);
                        handleLoginExpired();
                    }
                });

        //注册 用户账户注销消息订阅
        LiveDataBus.getInstance()
                .with("app_account_remove", Long.class)
                .observeForever(new Observer<Long>() {
                    @Override
                    public void onChanged(Long s) {
                        AppLog.logDebug(TAG, "  AppBusKey.APP_ACCOUNT_REMOVE" + "  " + s);
                        handleAccountClosed(s);
                    }
                });
    }

    /**
     * Must be called once before getInstance; a second call throws IllegalStateException.
     */
    public static synchronized void initialize(@NonNull Context context) {
        if (instance != null) {
            throw new IllegalStateException("LoginManager singleton instance already exists");
        }

        instance = new LoginManager(context);
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("LoginManager has not initialized");
        }

        return instance;
    }

    /**
     * Weak references keep listeners from being held alive. Collected entries stay in the list and
     * are skipped. A step goes to a copy of the list, so a callback may remove its listener.
     */
    private List<WeakReference<StepListener>> listeners = new ArrayList<>();


    /**
     * 第三步操作
     */
    public void notifyUserInfoChanged() {
        for (WeakReference<StepListener> ref : new ArrayList<>(listeners)) {
            if (ref.get() != null) {
                ref.get().onThirdStep();
            }
        }
    }

    public void logout() {
        // Re-arms handleLoginExpired and handleAccountClosed so that a later event is handled again.
        loginExpiredHandled = false;
        accountClosedNotified = false;
        for (WeakReference<StepListener> ref : new ArrayList<>(listeners)) {
            if (ref.get() != null) {
                ref.get().onSecondStep();
            }
        }

        AppConfigManager.getInstance().initSession();
        AppConfigManager.getInstance().reportAgreementVersion();
        LiveDataBus.getInstance().with("user_login_in", String.class).postValue("user_login_in");

    }

    /**
     * 清除数据并跳转到登陆页面
     */
    public void redirectToLogin() {
        //清除缓存
        AppUtils.clearCacheAndData(context, true, null);
        // Clears data, finishes activities, notifies listeners and then posts user_login_out. This
        // is the same sequence as handleLoginExpired, but without the toast or launching
        // LoginActivity.
        BaseProjectActivity.finishActivities(context, false, LoginActivity.class.getName(), MainActivity.class.getName());
        for (WeakReference<StepListener> ref : new ArrayList<>(listeners)) {
            if (ref.get() != null) {
                ref.get().onFirstStep();
            }
        }
        LiveDataBus.getInstance().with("user_login_out", String.class).postValue("user_login_out");
    }

    /**
     * Returns the cached token; otherwise it parses the stored JSON and caches the result. An
     * empty stored value, as written by clearUserToken, gives null.
     */
    public UserToken getUserToken() {
        if (userToken != null) {
            return userToken;
        } else {
            String token = DeviceIdentityProvider.getInstance(context).get(USER_TOKEN_KEY);
            if (!TextUtils.isEmpty(token)) {
                userToken = JSON.parseObject(token, UserToken.class);
                return userToken;
            } else {
                return null;
            }
        }
    }

    /**
     * 判断用户是否登陆
     *
     * @return true，用户已登陆
     */
    public boolean isLoggedIn() {
        // Unlike getUserToken, this neither parses nor caches the stored string; any non-empty
        // value counts as logged in.
        if (userToken != null) {
            return true;
        } else {
            String token = DeviceIdentityProvider.getInstance(context).get(USER_TOKEN_KEY);
            return !TextUtils.isEmpty(token);
        }
    }

    public UserToken clearUserToken() {
        // Writes an empty string rather than removing the key, and getUserToken and isLoggedIn
        // both treat an empty value as no token.
        DeviceIdentityProvider.getInstance(context).put(USER_TOKEN_KEY, "");
        // Returns only the in-memory token, so null comes back if the stored token was never
        // loaded into the cache.
        if (this.userToken != null) {
            UserToken token = this.userToken;
            this.userToken = null;
            return token;
        }
        return null;
    }

    /**
     * 移除监听
     */
    public void removeListener(StepListener listener) {
        // Needs a non-null listener, since equals is called on it. Every entry whose referent
        // equals it is removed.
        Iterator<WeakReference<StepListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<StepListener> ref = iterator.next();
            if (listener.equals(ref.get())) {
                iterator.remove();
            }
        }
    }

    public void saveUserToken(UserToken token) {
        // A null token is ignored, leaving any earlier token in memory and in storage.
        String tokenStr = JSON.toJSONString(token);
        if (token != null && !TextUtils.isEmpty(tokenStr)) {
            this.userToken = token;
            DeviceIdentityProvider.getInstance(context).put(USER_TOKEN_KEY, tokenStr);
        }
    }

    public void handleLoginExpired() {
        // Runs only until the flag is set. The flag is set last, after listeners and the bus have
        // been notified, and logout clears it.
        if (!loginExpiredHandled) {
            //清除账户信息
            AppUtils.clearCacheAndData(context, true, null);
            //发送登陆过期提醒
            ToastHelper.getInstance().showMessage(context, context.getString(R.string.login_expired));
            //创建并进行登陆页面的跳转
            Intent intent = new Intent(context, LoginActivity.class);
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            BaseProjectActivity.finishActivities(context, false, LoginActivity.class.getName(), MainActivity.class.getName());
            for (WeakReference<StepListener> ref : new ArrayList<>(listeners)) {
                if (ref.get() != null) {
                    ref.get().onFirstStep();
                }
            }
            LiveDataBus.getInstance().with("user_login_out", String.class).postValue("user_login_out");
            loginExpiredHandled = true;
        }
    }

    /**
     * 账户注销并启动账户注销提醒页
     */
    public void handleAccountClosed(long deleteTime) {
        // Only the first closure event opens the notice page; logout or
        // setAccountClosedNotified(false) allows another. The deletion time is passed as the
        // delete_time extra.
        if (!accountClosedNotified) {
            Intent intent = new Intent(context, AccountClosedActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("delete_time", deleteTime);
            context.startActivity(intent);
            accountClosedNotified = true;
        }
    }

    /**
     * Skips a listener that is already present by equals, so each listener is held once. It is
     * wrapped in a WeakReference, so this list does not keep it alive.
     */
    public void addListener(StepListener listener) {
        boolean isIn = false;
        Iterator<WeakReference<StepListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<StepListener> ref = iterator.next();
            if (listener.equals(ref.get())) {
                isIn = true;
                break;
            }
        }
        if (!isIn) {
            listeners.add(new WeakReference<StepListener>(listener));
        }
    }

    public void setAccountClosedNotified(boolean accountClosedNotified) {
        this.accountClosedNotified = accountClosedNotified;
    }

}
