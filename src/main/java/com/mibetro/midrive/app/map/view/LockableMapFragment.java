/*
 * Hosts an AMapController map inside a RelativeLayout that can refuse touches, and forwards the
 * base MapView2 calls to the controller. setCompassEnabled sets the lock flag that the inner
 * layout reads on every dispatched touch: true blocks gestures on the map and false restores them.
 * createView must run first, since the lifecycle callbacks use the controller without a null check
 * while the other calls skip when it is missing.
 */
package com.mibetro.midrive.app.map.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.mibetro.midrive.app.map.amap.AMapController;
import com.mibetro.midrive.base.map.MapView2;
import com.mibetro.midrive.base.map.listener.FilterListener;
import com.mibetro.midrive.base.map.listener.RouteListener;

/**
 * Map fragment whose touch events can be blocked via {@link #setCompassEnabled(boolean)}.
 */
public class LockableMapFragment extends MapView2 {

    private AMapController presenter;
    private RelativeLayout container;
    /**
     * False by default, so touches pass through until setCompassEnabled(true) is called.
     */
    private boolean touchLocked;

    @Override
    public void setCompassEnabled(boolean enabled) {
        touchLocked = enabled;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The lock layout goes into parent first and the map view goes inside it, so every touch
        // on the map passes through the lock layout's dispatch.
        container = new TouchLockLayout(parent.getContext());
        parent.addView(container, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        presenter = new AMapController(parent.getContext());
        container.addView(presenter.getMapView(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // onCreate receives the saved state only after the map view is in the hierarchy.
        presenter.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.resume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        presenter.saveState(outState);
    }

    @Override
    public void clearMap() {
        if (presenter == null) {
            return;
        }
        // clearMap maps to resetFirstFix on the controller, and the other calls below likewise
        // forward to controller methods named differently.
        presenter.resetFirstFix();
    }

    @Override
    public void addInfoView(double mapLat, double mapLng, View view) {
        if (presenter == null) {
            return;
        }
        presenter.showCarMarker(mapLat, mapLng, view);
    }

    @Override
    public void searchRoute(double mapLat, double mapLng, RouteListener listener) {
        if (presenter == null) {
            return;
        }
        presenter.searchRouteTo(mapLat, mapLng, listener);
    }

    @Override
    public void setOverlayView(View overlayView) {
        if (presenter == null) {
            return;
        }
        // The view handed in goes to onViewDetached on the controller.
        presenter.onViewDetached(overlayView);
    }

    @Override
    public void setFilterListener(FilterListener listener) {
        if (presenter == null) {
            return;
        }
        presenter.setMarkerClickListener(listener);
    }

    @Override
    public void setIcons(ImageView iconIn, ImageView iconOut) {
        if (presenter == null) {
            return;
        }
        presenter.bindZoomButtons( iconIn, iconOut);
    }


    /**
     * Non-static, so dispatchTouchEvent can read the fragment's touchLocked flag; the three
     * constructors follow the usual View forms.
     */
    class TouchLockLayout extends RelativeLayout {

        public TouchLockLayout(Context context) {
            super(context);
        }

        public TouchLockLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public TouchLockLayout(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // swallow all touches while locked
            if (touchLocked) {
                // Returning false without calling super keeps the event from the map view and
                // reports it unhandled, so for a blocked down event the parent can offer it to
                // views beneath this layout.
                return false;
            }
            return super.dispatchTouchEvent(ev);
        }
    }
}
