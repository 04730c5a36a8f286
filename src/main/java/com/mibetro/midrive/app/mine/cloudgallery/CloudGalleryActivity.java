/*
 * Hosts the cloud gallery screen registered under its router path and places a single
 * CloudGalleryFragment in the container layout.
 */
package com.mibetro.midrive.app.mine.cloudgallery;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;

@Route(path = "/app_second/cloudGallery",extras = 1)
public class CloudGalleryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_fragment_container);

        // After a recreation the existing fragment is found again, so a second one is not loaded
        // on top of it.
        CloudGalleryFragment manageFragment = findFragment(CloudGalleryFragment.class);
        if (manageFragment == null) {
            manageFragment = CloudGalleryFragment.newInstance();
            loadRootFragment(R.id.fl_container, manageFragment);
        }
    }
}
