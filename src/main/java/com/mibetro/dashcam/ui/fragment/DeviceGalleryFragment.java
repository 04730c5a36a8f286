/*
 * Shows a device's gallery as a vertical list. For devices whose platform maps to model tier 1, it
 * also creates a presenter that fills the list's adapter and receives the fragment's pause and
 * resume calls. The host is cast to DeviceAlbumActivity on attach and to BaseDeviceActivity when
 * views are built, so the fragment works only inside an activity that is both.
 */
package com.mibetro.dashcam.ui.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.ui.adapter.GalleryView;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.activity.DeviceAlbumActivity;
import com.mibetro.dashcam.ui.contract.PageLifecycle;
import com.mibetro.dashcam.ui.presenter.impl.VideoCategoryPresenter;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.ui.BaseFragment;

public class DeviceGalleryFragment extends BaseFragment {
    private RecyclerView galleryList;
    private GalleryView galleryAdapter;
    /**
     * Stays null for any other tier, which is why onPause and onResume check it before forwarding.
     */
    private PageLifecycle presenter;
    private DeviceAlbumActivity albumActivity;

    public static DeviceGalleryFragment newInstance() {
        Bundle args = new Bundle();
        DeviceGalleryFragment fragment = new DeviceGalleryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    void initViews(View view) {
        galleryList = view.findViewById(R.id.gallery_list);
        galleryList.setLayoutManager(new LinearLayoutManager(requireContext()));
        galleryList.setHasFixedSize(true);
        galleryAdapter = new GalleryView(requireContext());
        galleryList.setAdapter(galleryAdapter);
        if (DashCamUtils.getModelTier(((BaseDeviceActivity) requireActivity()).getPlatformName()) == 1) {
            this.presenter = new VideoCategoryPresenter((BaseDeviceActivity) requireActivity(), galleryAdapter);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.albumActivity = (DeviceAlbumActivity) context;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot set to true, inflate returns the container itself, so initViews
        // searches for the list starting from the container.
        View view = inflater.inflate(R.layout.dc_activity_device_gallery, container, true);

        initViews(view);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.presenter != null) {
            this.presenter.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.presenter != null) {
            this.presenter.onResume();
        }

        // setNavigationBarColor exists only from API 21, hence the guard; older devices keep their
        // default bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            albumActivity.getWindow().setNavigationBarColor(ContextCompat.getColor(albumActivity, R.color.white));
        }
    }
}
