/*
 * Hooks the map module into the application lifecycle. On create, it initializes the Baidu map SDK
 * with the application and then sets the SDK coordinate type to BD09LL. The other lifecycle
 * callbacks do nothing.
 */
package com.mibetro.midrive.app.map;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.mibetro.midrive.base.service.IApplicationAgent;
import com.mibetro.midrive.base.util.AppLog;

public class MapApplicationAgent extends IApplicationAgent {
    private static final String TAG = "MapApplicationAgent";

    private static MapApplicationAgent sInstance;
    private Context mContext;

    public MapApplicationAgent(Context context) {
        mContext = context;
    }

    /**
     * Lazily creates one shared agent that holds the application context rather than the caller's
     * context. The method is synchronized, so concurrent first calls build only one agent.
     */
    public static synchronized MapApplicationAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MapApplicationAgent(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(Application application) {
        AppLog.logDebug(TAG, "  onCreate");
        SDKInitializer.initialize(application);
        SDKInitializer.setCoordType(CoordType.BD09LL);
    }

    @Override
    public void onTerminate(Application application) {

    }

    @Override
    public void onLowMemory(Application application) {

    }

    @Override
    public void onTrimMemory(Application application, int level) {

    }

    @Override
    public void onConfigurationChanged(Application application, Configuration newConfig) {

    }
}
