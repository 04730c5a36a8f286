package com.mibetro.midrive.base;

import android.content.Context;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.launcher.ARouter;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.model.SocketAccessInfo;
import com.mibetro.midrive.base.ui.route.IConfigProvide;

import java.lang.reflect.Field;
import java.util.Map;

import io.reactivex.Observable;

/**
 * The base application with the router started and the two session hooks recorded, as the app
 * does. The app's config provider needs the app's start, so the router hands out a plain one.
 */
public class TestApp extends BaseApplication {
    public int prepareCalls;
    public Long timeChanged;

    @Override
    public void onCreate() {
        super.onCreate();
        ARouter.init(this);
        try {
            Field field = Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredField("providersIndex");
            field.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<Object, Object> providers = (Map<Object, Object>) field.get(null);
            providers.put(IConfigProvide.class.getName(), RouteMeta.build(RouteType.PROVIDER, PlainConfig.class, "/test/config", "test", null, -1, Integer.MIN_VALUE));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onPrepare() {
        prepareCalls++;
    }

    @Override
    public void onTimeChanged(long currentTime) {
        timeChanged = currentTime;
    }

    public static class PlainConfig implements IConfigProvide {
        @Override
        public Observable<MaiCommonResult<SocketAccessInfo>> fetchSocketAccess(String param) {
            return Observable.empty();
        }

        @Override
        public String getServerAddress() {
            return "http://127.0.0.1";
        }

        @Override
        public String getBaseUrl() {
            return "http://127.0.0.1";
        }

        @Override
        public int getTimeoutMillis() {
            return 10_000;
        }

        @Override
        public void init(Context context) {
        }
    }
}
