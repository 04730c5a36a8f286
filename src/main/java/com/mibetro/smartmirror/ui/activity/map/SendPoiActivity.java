/*
 * Shows a map centred on a location passed in through the intent extras, and lets the user pick a
 * nearby point to send to the current device as a navigation target, or to add to or remove from
 * the saved collection positions. onCreate reads the extras and builds the views. onUpdate, the
 * UpdateListener callback, attaches the button listeners and binds mapListener. The mapListener's
 * onPoiClick stores currentPoi and decides whether the collection button adds or deletes. Touch
 * and drag flags keep the send and collection buttons disabled while the map moves. Add and delete
 * call the server first, change the local database only on success, then finish the activity.
 */
package com.mibetro.smartmirror.ui.activity.map;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.MapView2;
import com.mibetro.midrive.base.map.listener.MapEventListener;
import com.mibetro.midrive.base.map.listener.UpdateListener;
import com.mibetro.midrive.base.map.model.MapOptions;
import com.mibetro.midrive.base.map.model.PoiEntity;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.FieldEditDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.smartmirror.R;
import com.mibetro.smartmirror.database.DbService;
import com.mibetro.smartmirror.database.DeviceRepository;
import com.mibetro.electricscooter.model.DBCollectionposition;
import com.mibetro.smartmirror.network.service.AddCollectionPositionService;
import com.mibetro.smartmirror.network.service.DeleteCollectionPositionService;
import com.mibetro.smartmirror.navigation.SetNavigationService;
import com.mibetro.smartmirror.ui.BaseActivity;
import com.mibetro.smartmirror.util.MirrorHelper;

import java.util.List;

public class SendPoiActivity extends BaseActivity implements View.OnClickListener, UpdateListener {

    private MapView2 mapHelper;
    private TextView nameText;
    private TextView addressText;
    private ImageView locationButton;
    private ImageView zoomUpButton;
    private ImageView zoomDownButton;
    private TextView sendLocationText;
    private TextView collectionButton;

    /**
     * Comes from the "recordid" extra and is -1 when that extra is absent; a negative value makes
     * the collection button always offer "add".
     */
    private long recordId;
    /**
     * Together with longitude, these are the coordinates passed in; the map is bound to them, and
     * picked POIs are compared against them with the 0.00002-degree tolerance.
     */
    private double latitude;
    private double longitude;
    private String extraText;
    /**
     * With poiSnippet, this is the title and address passed in; both are shown at start and reused
     * when a picked POI lies within tolerance of the passed coordinates.
     */
    String poiTitle;
    String poiSnippet;
    /**
     * The last POI delivered to onPoiClick; while it is null, send and collection clicks do
     * nothing.
     */
    private PoiEntity currentPoi;

    //CollectionPosition
    private DbService collectionDao;
    /**
     * True when the collection button creates a new record, false when it deletes the matching
     * saved one; only onPoiClick sets it.
     */
    private boolean canAddCollection;

    /**
     * mapDragging is set by the map's onClick and cleared by onPoiClick; touchDown holds from
     * ACTION_DOWN until ACTION_UP or ACTION_CANCEL. The buttons are re-enabled only when both are
     * false.
     */
    private boolean mapDragging;
    private boolean touchDown;

    private DeviceRepository deviceManager;


    private MapEventListener mapListener = new MapEventListener() {
        @Override
        public void onClick() {
            // Keeps the buttons disabled after the finger lifts, until onPoiClick delivers the
            // newly picked point.
            mapDragging = true;
        }

        @Override
        public void onTouch(MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    touchDown = true;
                    // Disabling on every touch means a pick that is still changing cannot be sent
                    // or stored.
                    sendLocationText.setEnabled(false);
                    collectionButton.setEnabled(false);
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    touchDown = false;
                    // A release with no pending drag re-enables the buttons straight away.
                    if (!mapDragging) {
                        sendLocationText.setEnabled(true);
                        collectionButton.setEnabled(true);
                    }
                    break;
            }
        }

        @Override
        public void onPoiClick(PoiEntity entity, MapOptions mapOptions) {
            // The name and address are rebuilt from mapOptions, overwriting whatever the entity
            // carried.
            entity.setName(AppHelper.getLocationName(SendPoiActivity.this, mapOptions));
            entity.setAddress(AppHelper.getLocationAddress(SendPoiActivity.this, mapOptions));
            mapDragging = false;
            // If the finger is still down, the buttons stay disabled; the later ACTION_UP
            // re-enables them, because mapDragging is now false.
            if (!touchDown) {
                sendLocationText.setEnabled(true);
                collectionButton.setEnabled(true);
            }
            currentPoi = entity;
            // Example: passed latitude 30.00000 and picked 30.00001 differ by 0.00001, which is
            // below 0.00002. If the longitudes are also that close, the passed title and snippet
            // are shown and stored.
            if (isNearPoi(latitude, longitude, entity)) {
                nameText.setText(poiTitle);
                addressText.setText(poiSnippet);
                addressText.setVisibility(View.VISIBLE);
                //经纬度与传入位置一致时，使用传入的title和address
                currentPoi.setName(poiTitle);
                currentPoi.setAddress(poiSnippet);
            } else {
                if (TextUtils.isEmpty(entity.getName())) {
                    nameText.setText(R.string.location_unknow);
                } else {
                    nameText.setText(entity.getName());
                }

                if (TextUtils.isEmpty(entity.getAddress())) {
                    addressText.setVisibility(View.GONE);
                } else {
                    addressText.setVisibility(View.VISIBLE);
                    addressText.setText(entity.getAddress());
                }
            }

            // Without a record id the point is always offered for adding. Otherwise the button
            // offers "delete" only if a saved record matches the pick by address and coordinates.
            if (recordId < 0) {
                collectionButton.setText(getString(R.string.sm_collection_position_add));
                canAddCollection = true;
            } else if (isPoiAddable(currentPoi)) {
                collectionButton.setText(getString(R.string.sm_collection_position_add));
                canAddCollection = true;
            } else {
                collectionButton.setText(getString(R.string.sm_collection_position_delete));
                canAddCollection = false;
            }
        }
    };

    //判断收藏接口的Poi是否可用于添加，与Title无关
    private boolean isPoiAddable(PoiEntity entity) {
        // Ignores the stored name, so a record saved under any nickname still blocks re-adding the
        // same address and place.
        return collectedPosition(entity) == null;
    }

    /**
     * Returns the first saved record whose address equals the entity's address exactly and whose
     * stored coordinate strings, parsed with Double.valueOf, fall within tolerance. It returns
     * null when none match, and it throws NumberFormatException if a stored coordinate is not
     * numeric.
     */
    private DBCollectionposition collectedPosition(PoiEntity entity) {
        List<DBCollectionposition> dbCollectionPositionList = collectionDao.loadCollectionPositions();

        for (DBCollectionposition dbCollectionposition :
                dbCollectionPositionList) {
            if (dbCollectionposition.getAddress().equals(entity.getAddress()) &&
                    isNearPoi(Double.valueOf(dbCollectionposition.getCoordinatesLat()),
                            Double.valueOf(dbCollectionposition.getCoordinatesLng()), entity)) {
                return dbCollectionposition;
            }
        }
        return null;
    }

    //判断收藏接口的Poi是否为已收藏
    private boolean isPositionAddable(String title, String address, double lat, double lng) {
        List<DBCollectionposition> dbCollectionPositionList = collectionDao.loadCollectionPositions();

        for (DBCollectionposition dbCollectionposition :
                dbCollectionPositionList) {
            if (dbCollectionposition.getAddressName().equals(title) &&
                    dbCollectionposition.getAddress().equals(address) &&
                    isSamePosition(lat, lng, Double.valueOf(dbCollectionposition.getCoordinatesLat()),
                            Double.valueOf(dbCollectionposition.getCoordinatesLng()))) {
                AppLog.logDebug("CanCollectionPos 4",
                        (title + ":" + dbCollectionposition.getAddressName()
                                + ";" + address + ":" + dbCollectionposition.getAddress()
                                + ";" + lat + ":" + Double.valueOf(dbCollectionposition.getCoordinatesLat())
                                + ";" + lng + ":" + Double.valueOf(dbCollectionposition.getCoordinatesLng())
                                + ";")
                );
                return false;
            }
        }
        return true;
    }

    private boolean isSamePosition(double lat1, double lng1, double lat2, double lng2) {
        // Each axis is checked on its own, so the match area is a square rather than a circle. A
        // difference of exactly 0.00002 counts as a different place.
        if (Math.abs(lat1 - lat2) >= 0.00002) {
            return false;
        }
        return !(Math.abs(lng1 - lng2) >= 0.00002);
    }

    //判断坐标是否与Poi的坐标相近
    private boolean isNearPoi(double lat, double lng, PoiEntity entity) {
        if (Math.abs(lat - entity.getLatitude()) >= 0.00002) {
            return false;
        }
        return !(Math.abs(lng - entity.getLongitude()) >= 0.00002);
    }

    private void sendLocation() {
        // A device id is required first; without one, a snack names the product form and nothing
        // is sent.
        String deviceId = getDeviceID();
        if (TextUtils.isEmpty(deviceId)) {
            showSnack(getString(R.string.sm_navigation_no_device, MirrorHelper.getProductForm(getPlugin(), this)));

            return;
        }

        if (currentPoi == null) {
            return;
        }

        // Empty names and addresses are replaced with placeholder strings, so the request never
        // carries empty text.
        String title = TextUtils.isEmpty(currentPoi.getName()) ?
                getString(R.string.location_unknow) : currentPoi.getName();
        String address = TextUtils.isEmpty(currentPoi.getAddress()) ?
                getString(R.string.sm_navigation_error_address) : currentPoi.getAddress();

        // Both callbacks hide the progress, so it cannot stay up after either outcome.
        showCircleProgress();

        new SetNavigationService(this, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean val) {
                hideCircleProgress();
                showSnack(getString(R.string.send_success));
            }

            @Override
            public void onError(int errorCode, String message) {
                hideCircleProgress();
                showSnack(message);
            }
        }).setNavigation(deviceId, currentPoi.getLatitude(), currentPoi.getLongitude(),
                address, title);
    }

    @Override
    public void onUpdate() {
        // The click listeners are attached only here, so the buttons do nothing until this
        // callback runs.
        sendLocationText.setOnClickListener(this);
        collectionButton.setOnClickListener(this);
        locationButton.setEnabled(true);
        locationButton.setOnClickListener(this);
        mapHelper.setIcons(zoomUpButton, zoomDownButton);
        // Binds mapListener and the map to the passed coordinates; POI picks reach onPoiClick
        // after this call.
        mapHelper.bindEventListener(latitude, longitude, mapListener);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send_location) {
            sendLocation();
        } else if (v.getId() == R.id.location) {
            // Re-runs the same binding as onUpdate, which returns the map to the passed
            // coordinates.
            mapHelper.bindEventListener(latitude, longitude, mapListener);
        } else if (v.getId() == R.id.set_collection_position) {
            if (currentPoi == null) {
                return;
            }

            if (canAddCollection) {  //添加记录
                // The check "size <= 4" allows an add while four or fewer records are saved, so
                // five is the most that can be stored this way. With five saved, the limit snack
                // is shown instead.
                if (collectionDao.loadCollectionPositions().size() <= 4) {
                    final FieldEditDialog editDialog = new FieldEditDialog(this);
                    editDialog.setDialogTitle(getString(R.string.sm_collection_position_named));
                    editDialog.setHint(getString(R.string.sm_collection_position_named_tip));
                    // The nickname must be 1 to 20 characters long.
                    editDialog.setMaxLength(20);
                    editDialog.setMinLength(1);
                    editDialog.setListener(new FieldEditDialog.OnTextConfirmListener() {
                        @Override
                        public void onConfirm(String nickName) {
                            // The record takes the address and coordinates of currentPoi at
                            // confirm time, not at the moment of the click.
                            final DBCollectionposition collectionPosition;
                            collectionPosition = new DBCollectionposition();
                            collectionPosition.setAddress(currentPoi.getAddress());
                            collectionPosition.setAddressName(nickName);
                            collectionPosition.setCoordinatesLat(String.valueOf(currentPoi.getLatitude()));
                            collectionPosition.setCoordinatesLng(String.valueOf(currentPoi.getLongitude()));

                            showCircleProgress();
                            new AddCollectionPositionService(SendPoiActivity.this, new ResponseListener<Long>() {
                                @Override
                                public void onResponse(Long val) {
                                    // The server-assigned id becomes the local record id, and the
                                    // row is saved only after the server accepts it.
                                    collectionPosition.setRecordId(val);
                                    collectionDao.saveCollectionPosition(collectionPosition);

                                    hideCircleProgress();
                                    showSnack(getString(R.string.sm_collection_position_add_ok));
                                    finish();
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    hideCircleProgress();
                                    showSnack(message);
                                }
                            }).addCollectionPosition(collectionPosition);
                        }
                    });
                    editDialog.show();
                } else {
                    showSnack(getString(R.string.sm_collection_position_size_over_tip));
                }
            } else {  //已经存在，删除记录
                // Deleting asks for confirmation first; cancel only dismisses the dialog.
                final MessageDialog dialog = new MessageDialog(this);
                dialog.setMessageText(getString(R.string.sm_collection_position_delete_title));
                dialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCircleProgress();
                        // The server request uses the same record id that is later removed locally:
                        // the saved record that matches the current pick.
                        DBCollectionposition picked = collectedPosition(currentPoi);
                        // Falls back to the recordId extra when no saved record matches currentPoi
                        // at confirm time.
                        final long pickedRecordId = picked != null ? picked.getRecordId() : recordId;
                        new DeleteCollectionPositionService(SendPoiActivity.this,
                                new ResponseListener<Boolean>() {
                                    @Override
                                    public void onResponse(Boolean val) {
                                        hideCircleProgress();
                                        // The local row goes only after the server confirms.
                                        collectionDao.deleteCollectionPositionByKey(pickedRecordId);
                                        showSnack(getString(R.string.sm_collection_position_delete_ok));
                                        finish();
                                    }

                                    @Override
                                    public void onError(int errorCode, String message) {
                                        hideCircleProgress();
                                        showSnack(message);
                                    }
                                }).deleteCollectionPosition(pickedRecordId);
                    }
                });
                dialog.show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both repositories are obtained before any view or callback can use them.
        deviceManager = DeviceRepository.getInstance(this);
        collectionDao = DbService.getInstance(this);
        mapDragging = false;
        touchDown = false;
        setContentView(R.layout.activity_send_poi);
        setTitle(getString(R.string.sm_navigation_send_pos));

        Bundle extras = getIntent().getExtras();
        // Views are built only when extras are present; without extras, mapHelper and the view
        // fields stay null.
        if (extras != null) {
            poiTitle = extras.getString("title");
            poiSnippet = extras.getString("snippet");
            latitude = extras.getDouble("latitude");
            longitude = extras.getDouble("longitude");
            // The default of -1 marks "no saved record" for the later recordId < 0 checks.
            recordId = extras.getLong("recordid", -1L);

            initViews(savedInstanceState);

            // Sets only the initial label; canAddCollection keeps its default of false until the
            // first onPoiClick.
            if (recordId < 0) {
                collectionButton.setText(getString(R.string.sm_collection_position_add));
            } else if (isPositionAddable(poiTitle, poiSnippet, latitude, longitude)) {
                collectionButton.setText(getString(R.string.sm_collection_position_add));
            } else {
                collectionButton.setText(getString(R.string.sm_collection_position_delete));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each lifecycle callback is forwarded to the map view so that it can manage its own
        // resources.
        mapHelper.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapHelper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapHelper.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapHelper.onSaveInstanceState(outState);
    }

    private void initViews(Bundle savedInstanceState) {
        // The map view is placed into R.id.map as a fragment; commit schedules the transaction
        // rather than running it immediately.
        mapHelper = BaseApplication.from(this).getMapManager().getMapView(this, 0);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.map, mapHelper)
                .commit();

        nameText = (TextView) findViewById(R.id.name);
        addressText = (TextView) findViewById(R.id.address);
        locationButton = (ImageView) findViewById(R.id.location);
        zoomUpButton = (ImageView) findViewById(R.id.zoom_up);
        zoomDownButton = (ImageView) findViewById(R.id.zoom_down);
        sendLocationText = (TextView) findViewById(R.id.send_location);
        // The send label includes the product form, in the same way as the "no device" snack in
        // sendLocation.
        sendLocationText.setText(getString(R.string.sm_navigation_send_navi, MirrorHelper.getProductForm(getPlugin(), this)));
        collectionButton = (TextView) findViewById(R.id.set_collection_position);

        // Shows the passed title and snippet until the first onPoiClick replaces them.
        nameText.setText(poiTitle);
        addressText.setText(poiSnippet);
    }
}
