/*
 * Shows one map point, resolved from the latitude and longitude passed in the extras, and lets the
 * user send it to the current device as a navigation target or add or remove it as a saved place.
 * The map resolves the coordinates into a PoiEntity through mOnPointSelectListener. That listener
 * stores the entity in mPoiEntity, fills the name and address views and decides whether the
 * collection button adds or deletes. After a touch on the map, the two action buttons come back
 * only once no point lookup is running. Server calls come first; the local DBManager rows change
 * only after the server succeeds, and the screen then closes.
 */
package com.mibetro.midrive.app.ui.activity.map;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.interactor.accountapi.ApiDeleteUserCollectionposition;
import com.mibetro.midrive.app.interactor.accountapi.ApiUpdateUserCollectionposition;
import com.mibetro.midrive.app.interactor.navigationapi.ApiSetUsernavigation;
import com.mibetro.midrive.app.map.listener.OnPointSelectListener;
import com.mibetro.midrive.base.map.model.PoiEntity;
import com.mibetro.midrive.app.map.view.MapView;
import com.mibetro.electricscooter.model.DBCollectionposition;
import com.mibetro.midrive.app.service.DBManager;
import com.mibetro.midrive.app.service.DataCache;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.base.ui.view.CustomDialog;
import com.mibetro.midrive.base.ui.view.FieldEditDialog;
import com.mibetro.midrive.base.util.AppLog;

import java.util.List;

public class SendPoiActivity extends BaseActivity implements View.OnClickListener {

    private TextView name, address;
    private ImageView mLocation;
    private MapView mapView;
    private TextView sendLocationButton;
    private TextView mSetCollectionPos;
    private PoiEntity mPoiEntity;
    /**
     * Coordinates passed in the extras; they are the reference point that resolved points are
     * compared against.
     */
    private double latitude, longitude;
    /**
     * mPointSearching and mOnMapTouching together gate the send and collection buttons: each code
     * path re-enables them only when the other flag is false.
     */
    private boolean mPointSearching;
    private boolean mOnMapTouching;
    /**
     * Recomputed on every point resolution. True makes the collection button add a new saved
     * place; false makes it delete the place identified by recordID.
     */
    private boolean mCanCollectionPos;
    private DBManager mDBManager;
    private LoginManager loginManager;
    private DataCache mDataCache;
    private ImageView mZoomUp, mZoomDown;


    String title, snippet;
    private long recordID;//当前收藏地点在本地数据库中的id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataCache = DataCache.getInstance(this);
        mDBManager = DBManager.getInstance(this);
        loginManager = LoginManager.getInstance();
        mPointSearching = false;
        mOnMapTouching = false;
        setContentView(R.layout.activity_send_poi);
        setTitle(getString(R.string.home_navigation_send_title));
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("title");
            snippet = bundle.getString("snippet");
            latitude = bundle.getDouble("latitude");
            longitude = bundle.getDouble("longitude");
            // Is -1 when the key is absent, which means the screen was not opened for a saved
            // place.
            recordID = bundle.getLong("recordid", -1);
            initView(savedInstanceState);
            // Initial label shown before the map has resolved a point; onPointSelect later
            // recomputes it from the resolved point.
            if (recordID < 0) {
                mSetCollectionPos.setText(getString(R.string.collection_position_add));
            } else if (CanCollectionPos(title, snippet, latitude, longitude)) {
                mSetCollectionPos.setText(getString(R.string.collection_position_add));
            } else {
                mSetCollectionPos.setText(getString(R.string.collection_position_delete));
            }

        }
    }

    private void initView(Bundle savedInstanceState) {

        mapView = (MapView) findViewById(R.id.map);
        name = (TextView) findViewById(R.id.name);
        address = (TextView) findViewById(R.id.address);
        mLocation = (ImageView) findViewById(R.id.location);
        mZoomUp = (ImageView) findViewById(R.id.zoom_up);
        mZoomDown = (ImageView) findViewById(R.id.zoom_down);
        sendLocationButton = (TextView) findViewById(R.id.send_location);
        mSetCollectionPos = (TextView) findViewById(R.id.set_collection_position);
        mapView.setZoomControl(mZoomUp, mZoomDown);
        name.setText(title);
        address.setText(snippet);
        mLocation.setEnabled(true);
        mLocation.setOnClickListener(this);
        sendLocationButton.setOnClickListener(this);
        mSetCollectionPos.setOnClickListener(this);
        mapView.initialize(savedInstanceState);
        // Asks the map to resolve the launch coordinates; the result arrives in onPointSelect.
        mapView.pointSelect(latitude, longitude, mOnPointSelectListener);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send_location) {
            setUsernavigation();
        } else if (v.getId() == R.id.location) {
            // Resolves the launch coordinates again, which resets mPoiEntity and the labels
            // through onPointSelect.
            mapView.pointSelect(latitude, longitude, mOnPointSelectListener);
        } else if (v.getId() == R.id.set_collection_position) {
            // Does nothing until a point has been resolved.
            if (mPoiEntity != null) {
                if (mCanCollectionPos) {
                    // Adding is allowed while four or fewer places are stored locally: with four
                    // stored a fifth can be added, and with five the size-limit message is shown.
                    if (mDBManager.loadCollectionPosition().size() <= 4) {
                        final FieldEditDialog dialog = new FieldEditDialog(SendPoiActivity.this);
                        dialog.setDialogTitle(getString(R.string.collection_position_named));
                        dialog.setHint(getString(R.string.collection_position_named_tip));
                        // Names must be 1 to 20 characters long.
                        dialog.setMaxLength(20);
                        dialog.setMinLength(1);
                        dialog.setListener(new FieldEditDialog.OnTextConfirmListener() {
                            @Override
                            public void onConfirm(String name) {
                                // Built from the resolved point rather than the launch extras,
                                // together with the name the user entered.
                                final DBCollectionposition dbCollectionposition = new  DBCollectionposition();
                                dbCollectionposition.setAddress(mPoiEntity.getAddress());
                                dbCollectionposition.setAddressName(name);
                                dbCollectionposition.setCoordinatesLat(String.valueOf(mPoiEntity.getLatitude()));
                                dbCollectionposition.setCoordinatesLng(String.valueOf(mPoiEntity.getLongitude()));
                                showCircleProgress();
                                // The server is updated first. Only on success is the returned
                                // record id put into the row and the row stored locally, after
                                // which the screen closes; on error only the message is shown.
                                new ApiUpdateUserCollectionposition(SendPoiActivity.this,  new ResponseHandler<Long>() {
                                    @Override
                                    public void onResponse(Long recordid) {
                                        dbCollectionposition.setRecordId(recordid);
                                        mDBManager.updateCollectionPosition(dbCollectionposition);
                                        hideCircleProgress();
                                        showSnack(getString(R.string.collection_position_add_ok));
                                        finish();
                                    }

                                    @Override
                                    public void onErrorResponse(int code, String message) {
                                        hideCircleProgress();
                                        showSnack(message);
                                    }
                                }).update(loginManager.getUserToken().getToken(), dbCollectionposition);

                            }
                        });
                        dialog.show();
                    } else {
                        showSnack(getString(R.string.collection_position_size_over_tip));
                    }
                } else {
                    final CustomDialog dialogFragment = new CustomDialog(SendPoiActivity.this);
                    dialogFragment.setMessage(getString(R.string.collection_position_delete_title));
                    dialogFragment.setLeftButton(getString(R.string.cancel), R.color.text_color_333, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogFragment.dismiss();
                        }
                    });
                    dialogFragment.setRightButton(getString(R.string.confirm), R.color.tab_select, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showCircleProgress();
                            // Deletes on the server by recordID, then removes the local row with
                            // the same id and closes the screen; on failure the local row is kept.
                            new ApiDeleteUserCollectionposition(SendPoiActivity.this, new ResponseHandler<Boolean>() {
                                @Override
                                public void onResponse(Boolean isDelete) {
                                    hideCircleProgress();
                                    mDBManager.deleteCollectionPositionByRecordId(recordID);
                                    showSnack(getString(R.string.collection_position_delete_ok));
                                    finish();
                                }

                                @Override
                                public void onErrorResponse(int code, String message) {
                                    hideCircleProgress();
                                    showSnack(message);
                                }
                            }).delete(loginManager.getUserToken().getToken(), recordID);

                        }
                    });
                    dialogFragment.show();
                }


            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Each activity lifecycle callback is forwarded to the MapView.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    private void setUsernavigation() {
        String deviceID = null;
        // Without a current device nothing is sent, and the snack explains why.
        if (mDataCache.getCurrentDevice() != null) {
            deviceID = mDataCache.getCurrentDevice().getDeviceId();
        }
        if (deviceID == null) {
            showSnack(getString(R.string.home_navigation_no_device));
        } else if (mPoiEntity != null) {
            String name = null;
            String address = null;
            // An empty name or address is replaced by a placeholder string before sending.
            if (TextUtils.isEmpty(mPoiEntity.getName())) {
                name = getString(R.string.home_navigation_error_address_name);
            } else {
                name = mPoiEntity.getName();
            }
            if (TextUtils.isEmpty(mPoiEntity.getAddress())) {
                address = getString(R.string.home_navigation_error_address);
            } else {
                address = mPoiEntity.getAddress();
            }
            showCircleProgress();
            new ApiSetUsernavigation(this, new ResponseHandler<Boolean>() {
                @Override
                public void onResponse(Boolean response) {
                    hideCircleProgress();
                    showSnack(getString(R.string.home_navigation_send_success));
                }

                @Override
                public void onErrorResponse(int code, String message) {
                    hideCircleProgress();
                    showSnack(message);
                }

            }).send(deviceID, mPoiEntity.getLatitude(), mPoiEntity.getLongitude(), address, name);
        }
    }


    /**
     * 判断当前定位地址是否可以收藏
     */
    private boolean CanCollectionPos(PoiEntity poiEntity) {
        // Returns false when any stored place has the same address as the entity and coordinates
        // within comparePoint's tolerance, meaning it is already saved; names are not compared. An
        // empty table returns true. Stored coordinates must parse as numbers, or Double.valueOf
        // throws.
        List<DBCollectionposition> list = mDBManager.loadCollectionPosition();
        for (DBCollectionposition dbCollectionposition : list) {
            if (dbCollectionposition.getAddress().equals(poiEntity.getAddress()) && comparePoint(Double.valueOf(dbCollectionposition.getCoordinatesLat()), Double.valueOf(dbCollectionposition.getCoordinatesLng()), poiEntity)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 如果是本地收藏地点进入判断，当前定位地址是否可收藏
     */
    private boolean CanCollectionPos(String Title, String sniPet, double Latitude, double Longitude) {
        // Unlike the overload above, this one also requires the stored name to equal the title. It
        // compares coordinates with the launch point held in the fields. Stored name and address
        // are dereferenced, so every row needs both set.
        List<DBCollectionposition> list = mDBManager.loadCollectionPosition();
        for (DBCollectionposition dbCollectionposition : list) {
            if (dbCollectionposition.getAddressName().equals(Title) && dbCollectionposition.getAddress().equals(sniPet) && comparePoint(Double.valueOf(dbCollectionposition.getCoordinatesLat()), Double.valueOf(dbCollectionposition.getCoordinatesLng()))) {
                AppLog.logDebug("CanCollectionPos 4", Title + ":" + dbCollectionposition.getAddressName() + ";" + sniPet + ":" + dbCollectionposition.getAddress() + ";" + Latitude + ":" + Double.valueOf(dbCollectionposition.getCoordinatesLat()) + ";" + Longitude + ":" + Double.valueOf(dbCollectionposition.getCoordinatesLng()) + ";");
                return false;
            }
        }
        return true;
    }

    /**
     * 当前点坐标与其他点坐标对比（误差允许范围2m）
     *
     * @return true为同一个点
     */
    private boolean comparePoint(double latitude, double longitude, PoiEntity poiEntity) {
        // Tolerance is 0.00002 degrees per axis and the bound itself fails. For example, 30.00000
        // against 30.00001 differs by 0.00001 and matches, while against 30.00003 it differs by
        // 0.00003 and does not.
        if (Math.abs(latitude - poiEntity.getLatitude()) >= 0.00002) {
            return false;
        }
        if (Math.abs(longitude - poiEntity.getLongitude()) >= 0.00002) {
            return false;
        }
        return true;
    }


    // 与当前页面传入的坐标对比
    private boolean comparePoint(double latitude, double longitude) {
        // Same test, but against the launch coordinates kept in the fields.
        if (Math.abs(latitude - this.latitude) >= 0.00002) {
            return false;
        }
        if (Math.abs(longitude - this.longitude) >= 0.00002) {
            return false;
        }
        return true;
    }

    private OnPointSelectListener mOnPointSelectListener = new OnPointSelectListener() {
        @Override
        public void onSearchStart() {
            mPointSearching = true;
        }

        @Override
        public void onPointSelect(PoiEntity poiEntity) {
            mPointSearching = false;
            // Buttons stay disabled while a finger is still on the map; the ACTION_UP case enables
            // them later.
            if (!mOnMapTouching) {
                sendLocationButton.setEnabled(true);
                mSetCollectionPos.setEnabled(true);
            }
            mPoiEntity = poiEntity;
            // When the resolved point lies within tolerance of the launch point, the passed title
            // and snippet are shown and also written into mPoiEntity. Sending or saving then uses
            // them instead of the looked-up name and address.
            if (comparePoint(latitude, longitude, poiEntity)) {
                name.setText(title);
                address.setText(snippet);
                address.setVisibility(View.VISIBLE);
                mPoiEntity.setName(title);
                mPoiEntity.setAddress(snippet);
            } else {
                // Otherwise the looked-up values are shown, with a placeholder name when the name
                // is empty and the address line hidden when the address is empty.
                if (TextUtils.isEmpty(poiEntity.getName())) {
                    name.setText(R.string.home_navigation_error_address_name);
                } else {
                    name.setText(poiEntity.getName());
                }

                if (TextUtils.isEmpty(poiEntity.getAddress())) {
                    address.setVisibility(View.GONE);
                } else {
                    address.setVisibility(View.VISIBLE);
                    address.setText(poiEntity.getAddress());
                }
            }
            // Outside a saved-place entry, adding is always offered. Inside one, delete is offered
            // only while the resolved point still matches a stored place by address and position.
            if (recordID < 0) {
                mSetCollectionPos.setText(getString(R.string.collection_position_add));
                mCanCollectionPos = true;
            } else if (CanCollectionPos(mPoiEntity)) {
                mSetCollectionPos.setText(getString(R.string.collection_position_add));
                mCanCollectionPos = true;
            } else {
                mSetCollectionPos.setText(getString(R.string.collection_position_delete));
                mCanCollectionPos = false;
            }
        }

        @Override
        public void onTouch(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A touch start disables both buttons until the finger lifts or the gesture is
                    // cancelled.
                    mOnMapTouching = true;
                    sendLocationButton.setEnabled(false);
                    mSetCollectionPos.setEnabled(false);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mOnMapTouching = false;
                    // If a lookup is still running, the buttons stay disabled until onPointSelect
                    // enables them.
                    if (!mPointSearching) {
                        sendLocationButton.setEnabled(true);
                        mSetCollectionPos.setEnabled(true);
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
