/*
 * Abstract map fragment whose map operations each throw a RuntimeException with the message
 * "Invalid interface" unless a subclass overrides them, so callers may only use the operations
 * their concrete subclass implements. The four listener fields are public and can also be set
 * through matching setters. The base class stores these listeners but never calls them, so
 * delivering updates, map events, address results and tag filtering is left to subclasses.
 */
package com.mibetro.midrive.base.map;

import android.view.View;
import android.widget.ImageView;

import com.mibetro.midrive.base.map.listener.FilterListener;
import com.mibetro.midrive.base.map.listener.MapEventListener;
import com.mibetro.midrive.base.map.listener.UpdateListener;
import com.mibetro.midrive.base.map.model.MapOptions;
import com.mibetro.midrive.base.ui.BaseFragment;

public abstract class DMapView extends BaseFragment {

    /**
     * Public, so subclasses and callers may read or assign them directly; a setter call and a
     * direct write have the same effect, and null is stored as given.
     */
    public UpdateListener updateListener;
    public MapEventListener eventListener;
    public AddressCallback addressCallback;
    public FilterListener filterListener;

    public void moveCamera(double latitude, double longitude) {
        throw new RuntimeException("Invalid interface");
    }

    public void setIcons(ImageView startImg, ImageView endImg) {
        throw new RuntimeException("Invalid interface");
    }

    public void setMode(int mode) {
        throw new RuntimeException("Invalid interface");
    }

    public void addMarker(double latitude, double longitude, int resId, String tag, int width, int height, int anchorX, int anchorY) {
        throw new RuntimeException("Invalid interface");
    }

    public void addOverlay(double latitude, double longitude, View view, boolean isFallback) {
        throw new RuntimeException("Invalid interface");
    }

    public void clearMarkers() {
        throw new RuntimeException("Invalid interface");
    }

    public void startTracking() {
        throw new RuntimeException("Invalid interface");
    }

    public void stopTracking() {
        throw new RuntimeException("Invalid interface");
    }

    public void reload() {
        throw new RuntimeException("Invalid interface");
    }

    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public void setEventListener(MapEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setFilterListener(FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    public void setAddressCallback(AddressCallback addressCallback) {
        this.addressCallback = addressCallback;
    }

    /**
     * Callback held in addressCallback; it receives a coordinate pair together with a MapOptions
     * object.
     */
    public interface AddressCallback {
        void onAddressResult(double latitude, double longitude, MapOptions options);
    }
}
