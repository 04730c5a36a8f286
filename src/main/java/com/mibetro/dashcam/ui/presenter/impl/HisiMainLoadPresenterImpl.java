/*
 * Plain variant of HisiMainLoadSuperPresenter that adds nothing of its own; onCreate only defers
 * to the super presenter.
 */
package com.mibetro.dashcam.ui.presenter.impl;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;

import com.mibetro.dashcam.DashCam;
import com.mibetro.dashcam.ui.activity.MainActivity;
import com.mibetro.dashcam.ui.view.VideoPreviewContainer;
import com.mibetro.midrive.viewer.StreamPlayerBase;

public class HisiMainLoadPresenterImpl extends HisiMainLoadSuperPresenter {

	private static final String TAG = HisiMainLoadPresenterImpl.class.getSimpleName();

	public HisiMainLoadPresenterImpl(MainActivity activity, StreamPlayerBase streamPlayer, VideoPreviewContainer videoPreviewContainer, DashCam camo) {
		super(activity,streamPlayer,videoPreviewContainer,camo);
	}

	@Override
	public void onCreate(@NonNull LifecycleOwner owner) {
		super.onCreate(owner);
	}

	/**
	 * Does no extra work when the state is ready, unlike the PTZ variant, which sends the birthday
	 * and loads the angle.
	 */
	@Override
	void onStateReady() {
	}
}
