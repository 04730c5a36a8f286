/*
 * Wraps an AMapController map in a layout that refuses touches while setCompassEnabled(true) is in
 * effect, forwarding the base MapView2 calls to the controller as the lockable map fragment does.
 * It adds bindEventListener, which shows a location through the controller and pins a location
 * icon over the map centre. The controller and layout use the fragment's own context, and the map
 * is fully set up inside the layout before the layout joins parent. Only the lifecycle callbacks
 * use the controller without a null check.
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

import com.mibetro.midrive.app.map.R;
import com.mibetro.midrive.app.map.amap.AMapController;
import com.mibetro.midrive.base.map.MapView2;
import com.mibetro.midrive.base.map.listener.FilterListener;
import com.mibetro.midrive.base.map.listener.MapEventListener;
import com.mibetro.midrive.base.map.listener.RouteListener;

public class TouchLockMapFragment extends MapView2 {

    private AMapController presenter;
    private RelativeLayout container;
    /**
     * Set only by setCompassEnabled and read by TouchLockLayout on every touch.
     */
    private boolean touchLocked;

    @Override
    public void setCompassEnabled(boolean enabled) {
        touchLocked = enabled;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        presenter = new AMapController(getContext());
        container = new TouchLockLayout(getContext());
        container.addView(presenter.getMapView(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        presenter.onCreate(savedInstanceState);
        // The container joins parent only after the map view inside it has had onCreate.
        parent.addView(container, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Requires createView to have run; the controller is used here without a null check, as in
        // the other lifecycle callbacks.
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
        if (presenter != null) {
            presenter.resetFirstFix();
        }
    }

    @Override
    public void bindEventListener(double lat, double lng, MapEventListener listener) {
        if (presenter != null) {
            // showLocation runs before the overlay views are added, and each call of this method
            // adds another anchor and icon to the container.
            presenter.showLocation(lat, lng, listener);
            // Inflated with no root, so layout params from the layout's root element are ignored
            // and lp below decides its size.
            View inflate = LayoutInflater.from(getContext()).inflate(R.layout.map_location_anchor, null);
            // A 1x1 view centred in the container marks the map centre for the icon to sit
            // against.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(1, 1);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            container.addView(inflate, lp);
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(R.mipmap.location);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.RIGHT_OF);
            // ABOVE resolves against a sibling with id R.id.map_location_anchor, so the inflated
            // anchor needs that id; the icon's bottom edge then meets the centre of the map.
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.map_location_anchor);
            container.addView(imageView, layoutParams);
        }
    }

    @Override
    public void addInfoView(double lat, double lng, View view) {
        if (presenter != null) {
            presenter.showCarMarker(lat, lng, view);
        }
    }

    @Override
    public void searchRoute(double lat, double lng, RouteListener listener) {
        if (presenter != null) {
            presenter.searchRouteTo(lat, lng, listener);
        }
    }

    @Override
    public void setOverlayView(View view) {
        if (presenter != null) {
            // The view handed in goes to onViewDetached on the controller.
            presenter.onViewDetached(view);
        }
    }

    @Override
    public void setFilterListener(FilterListener listener) {
        if (presenter != null) {
            presenter.setMarkerClickListener(listener);
        }
    }

    @Override
    public void setIcons(ImageView iconIn, ImageView iconOut) {
        if (presenter != null) {
            presenter.bindZoomButtons(iconIn, iconOut);
        }
    }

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
                // While the flag is set, the map view inside never sees the event, and returning
                // false reports the touch as unhandled to the parent.
                return false;
            }
            return super.dispatchTouchEvent(ev);
        }
    }
}
