package com.mibetro.dashcam.ui.activity.cellularnet;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.DevicePosition;
import com.mibetro.dashcam.model.TrackDeviceInfo;
import com.mibetro.dashcam.ui.BaseActivity;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.DMapView;

import java.util.Date;

/**
 * Where a 4G camera last reported itself: the position ("device_brief", may be null) as a marker
 * on the map, with the time it was reported. "track_device" names the camera.
 */
public class LocationTrackActivity extends BaseActivity {

    private DMapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_location_track);
        setTitle(R.string.dc_device_location);
        DevicePosition position = (DevicePosition) getIntent().getSerializableExtra("device_brief");
        TrackDeviceInfo device = getIntent().getParcelableExtra("track_device");

        mapView = BaseApplication.from(this).getMapManager().getDMapView(this);
        getSupportFragmentManager().beginTransaction().add(R.id.map, mapView).commit();

        TextView timeView = findViewById(R.id.position_time);
        if (position == null || device == null) {
            timeView.setText(R.string.dc_device_location_unknown);
            return;
        }
        if (position.getPositionTime() != null) {
            timeView.setText(DateFormat.format("yyyy-MM-dd HH:mm", new Date(position.getPositionTime())));
        }
        getSupportFragmentManager().executePendingTransactions();
        mapView.moveCamera(position.getCoordinatesLat(), position.getCoordinatesLng());
        mapView.addMarker(position.getCoordinatesLat(), position.getCoordinatesLng(), R.mipmap.dc_ic_fence_map_red,
                device.getDeviceId(), 0, 0, 0, 0);
    }
}
