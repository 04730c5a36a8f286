/*
 * Shows the splash screen, then routes to the guide or main screen and passes along any data URI
 * from the launching intent. The delayPassed flag links three triggers: a two-second timer, an
 * "app_config_complete" bus event and onResume. The timer routes at once only if the activity is
 * resumed and findSnsManager() returns true. Otherwise it sets delayPassed, and a later config
 * event while resumed, or a resume with findSnsManager() true, finishes the move. When other
 * activities are already open, onCreate routes straight away.
 */
package com.mibetro.midrive.app.start.splash;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.lifecycle.Lifecycle;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.auth.AppSettings;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.util.NavigationUtils;
import com.mibetro.midrive.base.util.StatusBarUtils;
import com.mibetro.midrive.base.ui.ActivityManager;
import com.mibetro.midrive.base.ui.CustomActivity;

public class SplashActivity extends CustomActivity {

    /**
     * Set by the timer only when it could not route; the bus observer and onResume read it to know
     * the minimum wait is over.
     */
    private boolean delayPassed;

    /**
     * The URI is null when the intent is null or carries no data, and it is still stored under
     * "schema_uri". The guide route is used until AppSettings reports the guide as shown, and the
     * main route after that.
     */
    public void navigateNext(Intent intent) {
        Uri uri = null;
        if (intent != null) {
            uri = intent.getData();
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("schema_uri", uri);
        if (!AppSettings.getInstance().isGuideShown()) {
            NavigationUtils.navigateWithBundleAndFinish("/app/guide", this, bundle);
        } else
            NavigationUtils.navigateWithBundleAndFinish("/app/main", this, bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // On the older branch, requestWindowFeature must run before setContentView, so all window
        // setup comes before the layout is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtils.setTranslucentStatus(getWindow(), true);
            StatusBarUtils.setStatusBarDarkMode(getWindow(), true);
            StatusBarUtils.setLayoutFullScreen(getWindow(), true);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // With activities already open the splash wait is skipped, and routing happens before the
        // layout is even set.
        if (ActivityManager.getInstance().hasActivities()) {
            navigateNext(getIntent());
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        prepareLayout();
        LiveDataBus.getInstance().with("app_config_complete", Boolean.class)
                .observe(this, b -> {
                    // Events are ignored until the timer has passed and the activity is in the
                    // foreground.
                    if (delayPassed && getLifecycle().getCurrentState() == Lifecycle.State.RESUMED)
                        navigateNext(getIntent());
                });

        // Keep the splash screen for at least two seconds before moving on
        new Handler()
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // When routing happens here, delayPassed stays false, so neither the
                        // observer nor onResume routes a second time.
                        if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED && MiDrive.getInstanceFrom(SplashActivity.this).findSnsManager()) {
                            navigateNext(getIntent());
                        } else {
                            delayPassed = true;
                        }
                    }
                }, 2000);



    }

    private void prepareLayout() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Covers the case where the timer fired while the activity was paused or while
        // findSnsManager() returned false.
        if (delayPassed && MiDrive.getInstanceFrom(this).findSnsManager()) {
            navigateNext(getIntent());
        }
    }

}
