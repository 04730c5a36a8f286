/*
 * Offers buttons to publish a photo, publish a video or cancel. Each publish choice first requests
 * WRITE_EXTERNAL_STORAGE and passes its own action object, and every close plays the exit
 * animation.
 */
package com.mibetro.midrive.app.ui.activity.gallery;

import android.os.Bundle;
import android.view.View;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.base.ui.ClickGuard;

public class MyZonePublishDialogActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit transition with no enter animation and publish_out_top for
        // this screen leaving.
        overridePendingTransition(0, R.anim.publish_out_top);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any permission request starts.
        if (ClickGuard.isFastClick()) return;
        if (v.getId() == R.id.p_photo) {
            requestPermission(new PhotoPublishAction(this), null, "android.permission.WRITE_EXTERNAL_STORAGE");
        } else if (v.getId() == R.id.p_video) {
            requestPermission(new VideoPublishAction(this), null, "android.permission.WRITE_EXTERNAL_STORAGE");
        } else {
            // Any other clicked view, here p_cancel, closes the screen.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupDialogStyle();
        setContentView(R.layout.activity_my_zone_publish);
        findViewById(R.id.p_photo).setOnClickListener(this);
        findViewById(R.id.p_video).setOnClickListener(this);
        findViewById(R.id.p_cancel).setOnClickListener(this);
    }

    @Override
    public boolean isGuideNeeded() {
        return true;
    }
}
