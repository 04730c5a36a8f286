/*
 * Lists device gallery entries in a RecyclerView through a GalleryView adapter. A presenter chosen
 * by model tier fills that adapter, and the activity forwards back presses, pause, resume and
 * destroy to it.
 */
package com.mibetro.dashcam.ui.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.adapter.GalleryView;
import com.mibetro.dashcam.ui.contract.PageLifecycle;
import com.mibetro.dashcam.ui.presenter.impl.GalleryPresenter;
import com.mibetro.dashcam.ui.presenter.impl.VideoCategoryPresenter;
import com.mibetro.dashcam.util.DashCamUtils;

public class DeviceGalleryActivity extends BaseDeviceActivity {
    private static final String TAG = DeviceGalleryActivity.class.getSimpleName();

    private RecyclerView recyclerView;
    private PageLifecycle presenter;
    private GalleryView adapter;

    /**
     * Tier-1 models get VideoCategoryPresenter and all others GalleryPresenter; both fill the same
     * adapter.
     */
    private void initGallery() {
        recyclerView = findViewById(R.id.gallery_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        adapter = new GalleryView(this);
        recyclerView.setAdapter(adapter);
        if (DashCamUtils.getModelTier(getPlatformName()) == 1) {
            presenter = new VideoCategoryPresenter(this, adapter);
        } else {
            presenter = new GalleryPresenter(this, adapter);
        }
    }

    @Override
    public void onBackPressedSupport() {
        // The base handling runs first, and the presenter is notified afterwards in every case.
        super.onBackPressedSupport();
        presenter.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_device_gallery);
        setTitle(getString(R.string.gallery));
        // Must follow setContentView, because initGallery looks up the list view.
        initGallery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }
}
