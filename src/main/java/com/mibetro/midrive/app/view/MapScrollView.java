/*
 * Shows a titled map preview with a location marker that cannot be moved by touch. initialize gets
 * the map manager from the application and inflates the location layout, after which
 * onFinishInflate looks up the title, address and map frame views. showLocation creates the map
 * view once, places it in the map frame through the given FragmentManager and adds a marker at the
 * given coordinates.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.GeocodeManager;
import com.mibetro.midrive.base.map.IMapManager;
import com.mibetro.midrive.base.map.MapView2;

/**
 * Map
 */
public class MapScrollView extends RelativeLayout {

    private Context context;
    private TextView titleView;
    private TextView addressView;
    private View mapFrame;
    private MapView2 mapView;

    private IMapManager mapManager;
    private GeocodeManager geocodeManager;


    public MapScrollView(Context context) {
        super(context);
        initialize(context);
    }

    public MapScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public MapScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        this.context = context;
        this.mapManager = BaseApplication.from(context).getMapManager();
        geocodeManager = mapManager.getGeocodeManager(context);
        LayoutInflater.from(context).inflate(R.layout.media_location, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onFinishInflate runs when this view is inflated from XML; if the view is built in code
        // these fields stay null, which setTitle checks for.
        titleView = findViewById(R.id.title);
        addressView = findViewById(R.id.address);
        mapFrame = findViewById(R.id.map_frame);
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public void showLocation(final FragmentManager fragmentManager, double lat, double lon) {
        titleView.setText(context.getString(R.string.wheel_path));
        // The map view and its fragment transaction are set up only on the first call; later calls
        // reuse it, and each call adds another marker without removing earlier ones.
        if (this.mapView == null) {
            this.mapView = mapManager.getMapView(context, 0);
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.map_frame, this.mapView).commit();
        }
        ImageView markView = new ImageView(context);
        markView.setImageResource(R.mipmap.ic_map_location);
        this.mapView.addInfoView(lat, lon, markView);
    }
}
