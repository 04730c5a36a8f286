/*
 * Entry screen for the signed-in user's recorded routes. onCreate looks up that user's stored
 * trips and puts either a list fragment or an empty-state fragment into the container. With trips,
 * the title bar's right icon opens WheelPathSearchActivity. Without trips, showNoData sets a help
 * icon that opens a web page whose address comes from the app config. The status bar is tinted
 * with the my_zone colour before the layout is set.
 */
package com.mibetro.midrive.app.ui.activity.wheelpath;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.DBGpsInfo;
import com.mibetro.midrive.app.service.ConfigService;
import com.mibetro.midrive.app.service.GpsInfoDbService;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.app.ui.activity.WebViewActivity;
import com.mibetro.midrive.app.ui.fragment.WheelPathListFragment;
import com.mibetro.midrive.app.ui.fragment.WheelPathEmptyFragment;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.util.StatusBarUtils;
import com.mibetro.midrive.base.ui.widget.CustomRootView;

import java.util.List;

public class WheelPathListActivity extends BaseActivity {
    private static final int REQUEST_CODE = 1;

    private Fragment contentFragment;
    private CustomRootView rootView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only forwards to the base class; no result is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Tints the status bar with my_zone and asks for light icons; only releases below M get the
     * extra window work.
     */
    private void applyStatusBarColor() {
        rootView = (CustomRootView) findViewById(R.id.root);
        setStatusBar(false, ContextCompat.getColor(this, R.color.my_zone));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The dark-icon helper is tried first, and its compat variant only when the helper
                // returns false.
                if (!StatusBarUtils.setStatusBarDarkIcon(getWindow(), false)) {
                    StatusBarUtils.setStatusBarDarkIconCompat(getWindow(), false);
                }
                // Lollipop and later can colour the status bar directly.
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.my_zone));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // KitKat has no call to colour the status bar, so the status bar is made
                // translucent and the window and root backgrounds show the colour through it.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // Every branch sets the same window background; they differ only in which icon
                // helper is tried and succeeds.
                if (StatusBarUtils.setStatusBarDarkIcon(getWindow(), false)) {
                    getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.my_zone)));
                } else if (StatusBarUtils.setStatusBarDarkIconCompat(getWindow(), false)) {
                    getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.my_zone)));
                } else {
                    getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.my_zone)));
                }
                rootView.setBackgroundColor(ContextCompat.getColor(this, R.color.my_zone));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarColor();
        setContentView(R.layout.activity_wheel_path);
        // Trips of the current user from the local database; a null list and an empty list both
        // count as no data.
        List<DBGpsInfo> pathList = GpsInfoDbService.getInstance(this).queryByUserId(BaseApplication.getInstance(this).getUser().userID);
        if (pathList == null || pathList.size() == 0) {
            showNoData();
        } else {
            setTitle(R.string.wheel_path);
            contentFragment = new WheelPathListFragment();
            // replace rather than add, so only one content fragment sits in the container.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, contentFragment)
                    .commit();
            setTitleRightIcon(R.mipmap.top_bar_filtrate, view -> startActivity(WheelPathSearchActivity.newIntent(this)));
        }
    }

    /**
     * Replaces whatever fragment the container holds with the empty state and swaps the right icon
     * for a help link.
     */
    public void showNoData() {
        setTitle(getString(R.string.wheel_path_no_data));
        setTitleRightIcon(R.mipmap.ic_wheel_path_helper, view1 -> {
            Intent intent = new Intent(this, WebViewActivity.class);
            // The help link is read from the app config each time the icon is tapped.
            intent.putExtra("url", ConfigService.getInstance((Context) this).getAppConfig().appParamList.h5DrivingRouteHelp);
            this.startActivity(intent);
        });
        contentFragment = new WheelPathEmptyFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, contentFragment)
                .commit();
    }
}
