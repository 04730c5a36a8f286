/*
 * Abstract set of Application lifecycle callbacks (create, low memory, trim, terminate,
 * configuration change), each handed the Application it concerns.
 */
package com.mibetro.midrive.base.service;

import android.app.Application;
import android.content.res.Configuration;

public abstract class IApplicationAgent {
    public abstract void onCreate(Application app);

    public abstract void onLowMemory(Application app);

    public abstract void onTrimMemory(Application app, int level);

    public abstract void onTerminate(Application app);

    public abstract void onConfigurationChanged(Application app, Configuration newConfig);
}
