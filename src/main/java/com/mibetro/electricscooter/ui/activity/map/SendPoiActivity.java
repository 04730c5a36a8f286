/*
 * Shows a map around the coordinates passed in the intent, lets the user pick a point, and either
 * sends that point to the current device for navigation or adds or deletes it as a collected
 * position. onCreate reads the extras and builds the views. The map listener is bound when
 * onUpdate is called, and each onPoiClick then sets poiEntity and isAddable, which the send and
 * collection clicks depend on; before any pick those clicks return early. Touch events and the
 * map's onClick drive isTouchDown and isMapMoving, which keep the send and collection buttons
 * disabled while the map is being dragged. Adding and deleting go to the server first and change
 * the local DbService store only on success.
 */
package com.mibetro.electricscooter.ui.activity.map;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.manager.DbManager;
import com.mibetro.electricscooter.manager.DbService;
import com.mibetro.electricscooter.model.DBCollectionposition;
import com.mibetro.electricscooter.positionservice.AddCollectionPositionService;
import com.mibetro.electricscooter.positionservice.DeleteCollectionPositionService;
import com.mibetro.electricscooter.positionservice.NavigationSetService;
import com.mibetro.electricscooter.ui.activity.BaseDeviceActivity;
import com.mibetro.electricscooter.util.ScooterUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.MapView2;
import com.mibetro.midrive.base.map.listener.MapEventListener;
import com.mibetro.midrive.base.map.listener.UpdateListener;
import com.mibetro.midrive.base.map.model.MapOptions;
import com.mibetro.midrive.base.map.model.PoiEntity;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.FieldEditDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppLog;

import java.util.List;

/**
 * 发送地址
 */
public class SendPoiActivity extends BaseDeviceActivity implements View.OnClickListener, UpdateListener {

    private MapView2 mapView;

    private TextView nameView;
    private ImageView locationButton;
    private ImageView zoomUpButton;
    private ImageView zoomDownButton;
    private TextView sendLocationView;
    private TextView collectionButton;// 收藏地点
    private TextView addressView;

    /**
     * Set by the map's onClick and cleared by onPoiClick; while true, lifting the finger does not
     * re-enable the buttons.
     */
    private boolean isMapMoving;
    /**
     * True between ACTION_DOWN and ACTION_UP or ACTION_CANCEL; onPoiClick leaves the buttons
     * disabled while it holds.
     */
    private boolean isTouchDown;
    /**
     * Null until the first onPoiClick; the send and collection paths return without action while
     * it is null.
     */
    private PoiEntity poiEntity;

    private DbService dbService;
    private DbManager dbManager;
    /**
     * The name and snippet from the intent; they replace the picked point's text when the pick
     * lies within the coordinate tolerance of latitude and longitude.
     */
    String title;
    String snippet;
    private double latitude; // 纬度
    private double longitude; // 经度
    /**
     * Defaults to -1 when the "recordid" extra is absent; a negative value means the collection
     * button always offers adding.
     */
    private long recordId;
    private String cachedText;
    /**
     * Decided in onPoiClick; true means the collection button opens the naming dialog, false means
     * it asks to delete.
     */
    private boolean isAddable;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        dbManager = DbManager.getInstance(this);
        dbService = DbService.getInstance(this);
        isMapMoving = false;
        isTouchDown = false;
        setContentView(R.layout.activity_send_poi);
        setTitle(getString(R.string.elst_navigation_send_pos));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString("title");
            snippet = extras.getString("snippet");
            latitude = extras.getDouble("latitude");
            longitude = extras.getDouble("longitude");
            recordId = extras.getLong("recordid", -1);
            // initMapView assigns collectionButton, so it has to run before the label below is
            // set; all view setup happens only when extras exist.
            initMapView(bundle);
            if (recordId < 0) {
                collectionButton.setText(getString(R.string.elst_collection_position_add));
            } else {
                // isCollected returns false when a stored record matches the name, the address and
                // the intent coordinates, so a match gives the delete label here.
                if (isCollected(title, snippet, latitude, longitude)) {
                    collectionButton.setText(getString(R.string.elst_collection_position_add));
                } else {
                    collectionButton.setText(getString(R.string.elst_collection_position_delete));
                }
            }
        }
    }

    @Override
    public void onUpdate() {
        locationButton.setEnabled(true);
        locationButton.setOnClickListener(this);
        mapView.setIcons(zoomUpButton, zoomDownButton);
        sendLocationView.setOnClickListener(this);
        collectionButton.setOnClickListener(this);
        mapView.bindEventListener(latitude, longitude, mapPickListener);
    }

    private void initMapView(Bundle bundle) {
        // The map fragment comes from the application's map manager and is placed into the
        // R.id.map container.
        mapView = BaseApplication.from(this).getMapManager().getMapView(this, 0);
        getSupportFragmentManager().beginTransaction().replace(R.id.map, mapView).commit();
        nameView = (TextView) findViewById(R.id.name);
        addressView = (TextView) findViewById(R.id.address);
        locationButton = (ImageView) findViewById(R.id.location);
        zoomUpButton = (ImageView) findViewById(R.id.zoom_up);
        zoomDownButton = (ImageView) findViewById(R.id.zoom_down);
        sendLocationView = (TextView) findViewById(R.id.send_location);
        sendLocationView.setText(getString(R.string.elst_navigation_send_navi));
        collectionButton = (TextView) findViewById(R.id.set_collection_position);

        nameView.setText(title);
        addressView.setText(snippet);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send_location) {
            sendLocation();
        } else if (v.getId() == R.id.location) {
            // Binds again with the intent's coordinates and the same pick listener.
            mapView.bindEventListener(latitude, longitude, mapPickListener);
        } else if (v.getId() == R.id.set_collection_position) {
            if (poiEntity == null) {
                return;
            }
            if (isAddable) {
                // 收藏
                if (dbService.getCollectionPositions().size() <= 4) {
                    FieldEditDialog fieldEditDialog = new FieldEditDialog(this);
                    fieldEditDialog.setDialogTitle(getString(R.string.elst_collection_position_named));
                    fieldEditDialog.setHint(getString(R.string.elst_collection_position_named_tip));
                    // The name the user enters becomes the record's address name and must be 1 to
                    // 20 characters.
                    fieldEditDialog.setMaxLength(20);
                    fieldEditDialog.setMinLength(1);
                    fieldEditDialog.setListener(new FieldEditDialog.OnTextConfirmListener() {
                        @Override
                        public void onConfirm(final String text) {
                            final DBCollectionposition collectionposition = new DBCollectionposition();
                            collectionposition.setAddress(poiEntity.getAddress());
                            collectionposition.setAddressName(text);
                            collectionposition.setCoordinatesLat(String.valueOf(poiEntity.getLatitude()));
                            collectionposition.setCoordinatesLng(String.valueOf(poiEntity.getLongitude()));
                            showCircleProgress();
                            // The server returns the new record id; the local copy is saved with
                            // that id only on success, and on error nothing is stored locally.
                            new AddCollectionPositionService(SendPoiActivity.this, new ResponseListener<Long>() {
                                @Override
                                public void onResponse(Long recordId) {
                                    collectionposition.setRecordId(recordId);
                                    dbService.saveCollectionPosition(collectionposition);
                                    SendPoiActivity.this.hideCircleProgress();
                                    showSnack(getString(R.string.elst_collection_position_add_ok));
                                    finish();
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    SendPoiActivity.this.hideCircleProgress();
                                    showSnack(message);
                                }
                            }).addCollectionPosition(collectionposition);
                        }
                    });
                    fieldEditDialog.show();
                } else {
                    showSnack(getString(R.string.elst_collection_position_size_over_tip));
                }
            } else {
                // 取消收藏
                final MessageDialog messageDialog = new MessageDialog(this);
                messageDialog.setMessageText(getString(R.string.elst_collection_position_delete_title));
                messageDialog.setLeftButton(getString(R.string.cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                messageDialog.dismiss();
                            }
                        });
                messageDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCircleProgress();
                        // Deletes the stored record that matches the current pick. This happens on
                        // the server first and locally only after success.
                        DBCollectionposition picked = collectedPosition(poiEntity);
                        // Falls back to the intent's recordId when no stored record matches the
                        // current pick's address and location.
                        final long pickedRecordId = picked != null ? picked.getRecordId() : recordId;
                        new DeleteCollectionPositionService(SendPoiActivity.this, new ResponseListener<Boolean>() {
                            @Override
                            public void onResponse(Boolean result) {
                                SendPoiActivity.this.hideCircleProgress();
                                // The local record is removed only after the server reports
                                // success; on error both stores are left unchanged.
                                dbService.deleteCollectionPosition(pickedRecordId);
                                showSnack(getString(R.string.elst_collection_position_delete_ok));
                                finish();
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                SendPoiActivity.this.hideCircleProgress();
                                showSnack(message);
                            }
                        }).deleteCollectionPosition(pickedRecordId);
                    }
                });
                messageDialog.show();
            }
        }
    }

    private MapEventListener mapPickListener = new MapEventListener() {
        @Override
        public void onClick() {
            // Marks the map as moving so that lifting the finger does not re-enable the buttons
            // until a new point is reported.
            isMapMoving = true;
        }

        @Override
        public void onPoiClick(PoiEntity poi, MapOptions options) {
            // Name and address are rebuilt from the map options before the comparison below, which
            // may replace them again.
            poi.setName(ScooterUtils.getLocationText(SendPoiActivity.this, options));
            poi.setAddress(ScooterUtils.getLocationDescription(SendPoiActivity.this, options));
            isMapMoving = false;
            // If the finger is still down, the buttons stay disabled; ACTION_UP enables them
            // because isMapMoving is now false.
            if (!isTouchDown) {
                sendLocationView.setEnabled(true);
                collectionButton.setEnabled(true);
            }
            poiEntity = poi;

            // A pick within 0.00002 degrees of the intent coordinates shows the intent's title and
            // snippet and copies them into poiEntity, so sending and collecting use that text.
            if (isSameLocation(latitude, longitude, poi)) {
                nameView.setText(title);
                addressView.setText(snippet);
                addressView.setVisibility(View.VISIBLE);
                poiEntity.setName(title);
                poiEntity.setAddress(snippet);
            } else {
                if (TextUtils.isEmpty(poi.getName())) {
                    nameView.setText(R.string.elst_location_unknow);
                } else {
                    nameView.setText(poi.getName());
                }

                if (TextUtils.isEmpty(poi.getAddress())) {
                    addressView.setVisibility(View.GONE);
                } else {
                    addressView.setVisibility(View.VISIBLE);
                    addressView.setText(poi.getAddress());
                }
            }

            // With a negative recordId adding is always offered; otherwise the store is searched
            // for a record with the same address and location.
            if (recordId < 0) {
                collectionButton.setText(getString(R.string.elst_collection_position_add));
                isAddable = true;
            } else {
                if (isNotCollected(poiEntity)) {
                    collectionButton.setText(getString(R.string.elst_collection_position_add));
                    isAddable = true;
                } else {
                    collectionButton.setText(getString(R.string.elst_collection_position_delete));
                    isAddable = false;
                }
            }
        }

        @Override
        public void onTouch(MotionEvent event) {
            // ACTION_DOWN disables both buttons. ACTION_UP or ACTION_CANCEL re-enables them only
            // when no map movement is pending; other actions are ignored.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isTouchDown = true;
                    sendLocationView.setEnabled(false);
                    collectionButton.setEnabled(false);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    isTouchDown = false;
                    if (!isMapMoving) {
                        sendLocationView.setEnabled(true);
                        collectionButton.setEnabled(true);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The map view receives each lifecycle call after the activity's own handling.
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    private void sendLocation() {
        // Without a device id a snack is shown and nothing is sent; without a pick the method
        // returns silently.
        String deviceId = getDeviceID();
        AppLog.logDebug("sss", "   " + deviceId);
        if (TextUtils.isEmpty(deviceId)) {
            showSnack(getString(R.string.elst_navigation_no_device));
            return;
        }

        if (poiEntity == null) {
            return;
        }
        String title;
        // Empty names and addresses are replaced with fallback strings before sending, so the
        // service never receives empty text.
        if (TextUtils.isEmpty(poiEntity.getName())) {
            title = getString(R.string.elst_location_unknow);
        } else {
            title = poiEntity.getName();
        }

        String address;
        if (TextUtils.isEmpty(poiEntity.getAddress())) {
            address = getString(R.string.elst_navigation_error_address);
        } else {
            address = poiEntity.getAddress();
        }

        showCircleProgress();
        // The service is called with deviceId, latitude, longitude, address and then title;
        // success and failure both end the progress and show a snack without closing the screen.
        new NavigationSetService(this, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean result) {
                SendPoiActivity.this.hideCircleProgress();
                showSnack(getString(R.string.send_success));
            }

            @Override
            public void onError(int errorCode, String message) {
                SendPoiActivity.this.hideCircleProgress();
                showSnack(message);
            }
        }).setNavigation(deviceId, poiEntity.getLatitude(), poiEntity.getLongitude(), address, title);
    }

    private boolean isNotCollected(PoiEntity poiEntity) {
        return collectedPosition(poiEntity) == null;
    }

    /**
     * Returns the first stored record whose address equals the pick's address and whose
     * coordinates lie within the tolerance; the name is not compared. A stored coordinate that is
     * not a number makes Double.valueOf throw NumberFormatException.
     */
    private DBCollectionposition collectedPosition(PoiEntity poiEntity) {
        List<DBCollectionposition> dbCollectionpositions = dbService.getCollectionPositions();

        for (DBCollectionposition dbCollectionposition : dbCollectionpositions) {
            if (dbCollectionposition.getAddress().equals(poiEntity.getAddress()) && isSameLocation(
                    Double.valueOf(dbCollectionposition.getCoordinatesLat()),
                    Double.valueOf(dbCollectionposition.getCoordinatesLng()), poiEntity)) {
                return dbCollectionposition;
            }
        }
        return null;
    }

    /**
     * Compares name to the stored address name, address to the stored address, and the stored
     * coordinates to the latitude and longitude fields. It returns false on the first full match
     * and true when none matches.
     */
    private boolean isCollected(String name, String address, double lat, double lng) {
        List<DBCollectionposition> dbCollectionpositions = dbService.getCollectionPositions();

        for (DBCollectionposition dbCollectionposition : dbCollectionpositions) {
            if (dbCollectionposition.getAddressName().equals(name)
                    && dbCollectionposition.getAddress().equals(address)
                    && isSameCoordinate(
                    Double.valueOf(dbCollectionposition.getCoordinatesLat()),
                    Double.valueOf(dbCollectionposition.getCoordinatesLng()))) {
                AppLog.logDebug("CanCollectionPos 4", name + ":" + dbCollectionposition.getAddressName() + ";"
                        + address + ":" + dbCollectionposition.getAddress() + ";"
                        + lat + ":" + Double.valueOf(dbCollectionposition.getCoordinatesLat()) + ";"
                        + lng + ":" + Double.valueOf(dbCollectionposition.getCoordinatesLng()) + ";");
                return false;
            }
        }
        return true;
    }

    /**
     * Each axis must differ by strictly less than 0.00002 degrees. For example, latitude 30.00000
     * against 30.00001 passes, while against 30.00003 (difference 0.00003) it returns false.
     */
    private boolean isSameLocation(double lat, double lng, PoiEntity poi) {
        if (Math.abs(lat - poi.getLatitude()) >= 0.00002) {
            return false;
        }
        if (Math.abs(lng - poi.getLongitude()) >= 0.00002) {
            return false;
        }
        return true;
    }

    /**
     * Applies the same strict 0.00002-degree test as isSameLocation, but always against the
     * latitude and longitude taken from the intent.
     */
    private boolean isSameCoordinate(double lat, double lng) {
        if (Math.abs(lat - latitude) >= 0.00002) {
            return false;
        }
        if (Math.abs(lng - longitude) >= 0.00002) {
            return false;
        }
        return true;
    }
}
