/*
 * Shows one bound device: its derived title, the linked vehicle, and a five-row list of name,
 * remaining storage, remaining monthly data, device ID and security code. onCreate reads the
 * "deviceId" extra, builds the views, then fills the screen first from DataCache and then from
 * ApiGetBindDeviceDetail. Both sources go through showData, which writes the row text into
 * activity fields and asks the adapter to rebind every row. The more menu and the car icon open
 * CarSelectActivity. Its result is sent to ApiBindDeviceVehicle and the details are then reloaded.
 * Deleting calls ApiDebindCarDevice and closes the screen on success.
 */
package com.mibetro.midrive.app.ui.activity.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.interactor.accountapi.ApiDebindCarDevice;
import com.mibetro.midrive.app.interactor.accountapi.ApiGetBindDeviceDetail;
import com.mibetro.midrive.app.interactor.cardeviceapi.ApiBindDeviceVehicle;
import com.mibetro.midrive.app.model.DBDeviceDetail;
import com.mibetro.smartmirror.model.DBLastMonthDataUsage;
import com.mibetro.midrive.app.model.DBVehicle;
import com.mibetro.midrive.app.model.DeviceWholeDetail;
import com.mibetro.midrive.app.model.VehicleBrand;
import com.mibetro.midrive.app.model.VehicleSeries;
import com.mibetro.midrive.app.service.DataCache;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.app.ui.activity.CarSelectActivity;
import com.mibetro.midrive.app.ui.view.MenuDialog;
import com.mibetro.midrive.base.service.IImageLoader;
import com.mibetro.midrive.base.service.ServiceManager;
import com.mibetro.midrive.base.ui.view.CustomDialog;
import com.mibetro.midrive.base.utils.CommonUtils;

public class DeviceDetailActivity extends BaseActivity {

    /**
     * Request code for CarSelectActivity, checked in onActivityResult.
     */
    private static final int REQUEST_CODE = 1;

    private TextView mDeviceTitle;
    private TextView mCarTitle;
    private ImageView mIconCar;
    private ImageView mIconLink;
    private RecyclerView mRecyclerView;
    private MyAdapter mMyAdapter;

    /**
     * Fixed row positions in the detail list; MyHolder maps an adapter position to a row through
     * these values, so reordering them reorders the rows.
     */
    private static final int POS_DEVICE_NAME = 0x0000;
    private static final int POS_ROM = 0x0001;
    private static final int POS_MONTHDATAUSAGE = 0x0002;
    private static final int POS_DEVICE_IMEI = 0x0003;
    private static final int POS_DEVICE_SECURITYCODE = 0x0004;
    /**
     * Row count returned by getItemCount and used for the full-range rebind in showData; it must
     * stay one past the last position.
     */
    private static final int POS_COUNT = 0x005;

    /**
     * Row texts written by showData and read by MyHolder; a null or empty value shows the unknow
     * string resource instead.
     */
    private String mDeviceName;
    private String mDeviceRom;
    private String mDeviceFlow;
    private String mDeviceIMEI;
    /**
     * Also acts as the guard for deleteDevice, which does nothing until a non-empty security code
     * has been loaded.
     */
    private String mDeviceCode;

    private String mDeviceId;
    private DataCache mDataCache;
    private IImageLoader mImageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_device_detail);
        mDataCache = DataCache.getInstance(this);
        mImageLoader = ServiceManager.getImageService(this);
        // Every later lookup and request keys on this id, so it must be set before initData runs.
        mDeviceId = getIntent().getStringExtra("deviceId");
        showTitleMore(R.drawable.title_bar_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMoreMenu();
            }
        });
        initView();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The extras are read only for an accepted CarSelectActivity result; the "displacement"
        // extra and the "year" extra become addCar's second and third arguments, in that order.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            VehicleBrand brand = data.getParcelableExtra("vehicleBrand");
            VehicleSeries series = data.getParcelableExtra("veHicleSeries");
            String year = data.getStringExtra("displacement");
            String addesrs = data.getStringExtra("year");
            addCar(series, year, addesrs);
        }
    }

    private void initView() {
        mDeviceTitle = (TextView) findViewById(R.id.device_title);
        mCarTitle = (TextView) findViewById(R.id.car_title);
        mIconLink = (ImageView) findViewById(R.id.icon_link);
        mIconCar = (ImageView) findViewById(R.id.icon_car);
        mRecyclerView = (RecyclerView) findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mMyAdapter = new MyAdapter();
        mRecyclerView.setAdapter(mMyAdapter);
    }

    private void initData() {

        // Cached data is shown first so the screen is filled at once; the server query then
        // overwrites it.
        loadLocalData();
        refreshDevcieList();
    }

    private void openMoreMenu() {
        final CharSequence[] items = {getString(R.string.usercenter_device_delete_device), getString(R.string.usercenter_device_change_car)};
        MenuDialog dialog = new MenuDialog(this);
        dialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is the delete entry; any other index opens car selection.
                if (which == 0) {
                    deleteDevice();
                } else {
                    selectCar();
                }
            }
        });
        dialog.show();
    }

    private void deleteDevice() {
        // With no security code known, no dialog is shown and the tap has no effect.
        if (!TextUtils.isEmpty(mDeviceCode)) {
            CustomDialog dialog = new CustomDialog(DeviceDetailActivity.this);
            dialog.setMessage(getString(R.string.usercenter_device_delete_device_msg));
            dialog.setLeftButton(getString(R.string.cancel), null);
            dialog.setRightButton(getString(R.string.delete), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCircleProgress();
                    new ApiDebindCarDevice(DeviceDetailActivity.this, new ResponseHandler<Boolean>() {
                        @Override
                        public void onResponse(Boolean response) {
                            hideCircleProgress();
                            // After a successful unbind the device no longer belongs to the user,
                            // so this screen closes.
                            finish();
                        }

                        @Override
                        public void onErrorResponse(int error, String msg) {
                            hideCircleProgress();
                            showSnack(msg);
                        }
                    }).debind(mDeviceId, mDeviceCode);
                }
            });
            dialog.show();
        }
    }

    private void selectCar() {
        Intent it = new Intent(DeviceDetailActivity.this, CarSelectActivity.class);
        startActivityForResult(it, REQUEST_CODE);
    }

    /**
     * vehicleSeries must be non-null because its id is read for the request; the token comes from
     * the current login.
     */
    public void addCar(VehicleSeries vehicleSeries, String displacement, String Year) {
        String token = LoginManager.GetInstance(this).getUserToken().getToken();
        showCircleProgress();
        new ApiBindDeviceVehicle(this, new ResponseHandler<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                hideCircleProgress();
                showSnack(getString(R.string.usercenter_add_car_success));
                // Reloads from the server so the newly linked vehicle and its logo appear.
                refreshDevcieList();
            }

            @Override
            public void onErrorResponse(int error, String msg) {
                hideCircleProgress();
                showSnack(msg);
            }
        }).request(token, mDeviceId, vehicleSeries.getId(), displacement, Year);
    }

    private void loadLocalData() {
        DBDeviceDetail dbDeviceDetail = mDataCache.getDeviceDetail(mDeviceId);
        // The vehicle and data usage are looked up only when cached device details exist;
        // otherwise only a title derived from the id is shown and the rows stay unknown until the
        // server answers.
        if (dbDeviceDetail != null) {
            DBVehicle dbVehicle = mDataCache.getVehicle(mDeviceId);
            DBLastMonthDataUsage dbLastMonthDataUsage = mDataCache.getLastMonthDataUsage(mDeviceId);
            showData(dbDeviceDetail, dbVehicle, dbLastMonthDataUsage, true);
        } else {
            mDeviceTitle.setText(getDeviceTitle(mDeviceId));
        }
    }

    private void refreshDevcieList() {
        // While a load is already in progress this call is skipped, so requests do not overlap.
        if (!isLoading()) {
            hideFullScreenError();
            showCircleProgress();
            new ApiGetBindDeviceDetail(this, new ResponseHandler<DeviceWholeDetail>() {
                @Override
                public void onResponse(DeviceWholeDetail response) {
                    hideCircleProgress();
                    // A response without device details leaves the current display unchanged.
                    if (response.getDbDeviceDetail() != null) {
                        showData(response.getDbDeviceDetail(), response.getDbVehicle(), response.getDbLastMonthDataUsage(), false);
                    }
                }

                @Override
                public void onErrorResponse(int error, String msg) {
                    hideCircleProgress();
                    showSnack(msg);
                }
            }).query(mDeviceId);
        }
    }

    /**
     * Keeps the last four characters behind a fixed prefix when the id is longer than four
     * characters. For example, "ABCDEF1234" has length 10, so substring(6) gives "1234". An id of
     * four characters or fewer is returned unchanged.
     */
    private String getDeviceTitle(String id) {
        String title;
        if (id.length() > 4) {
            title = id.substring(id.length() - 4);
            title = "70mai-" + title;
        } else {
            title = id;
        }
        return title;
    }

    private void showData(DBDeviceDetail dbDeviceDetail, DBVehicle dbVehicle, DBLastMonthDataUsage dbLastMonthDataUsage, boolean isLocal) {
        mDeviceName = getDeviceTitle(dbDeviceDetail.getDeviceID());
        mDeviceTitle.setText(mDeviceName);
        if (dbVehicle != null) {
            // With a linked vehicle the car icon shows its logo, and the link icon shows the
            // linked state.
            mImageLoader.displayIconImage(dbVehicle.getLogoUrl(), mIconCar);
            mCarTitle.setText(dbVehicle.getVehicle());
            mIconLink.setImageResource(R.mipmap.ic_mine_device_car_linked);
        } else {
            mIconCar.setImageResource(R.drawable.ic_mine_devices_add_car);
            mCarTitle.setText(R.string.usercenter_device_add_car);
            mIconLink.setImageResource(R.mipmap.ic_mine_device_car_linking);
        }
        // The listener is set again on each showData call, replacing the previous one; tapping the
        // car icon opens car selection whether or not a vehicle is linked.
        mIconCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCar();
            }
        });
        // Both totals must be non-null and positive; a zero used value also falls to the else
        // branch and the row shows unknown.
        if (dbDeviceDetail.getRomTotal() != null && dbDeviceDetail.getRomTotal() > 0
                && dbDeviceDetail.getRomUsed() != null && dbDeviceDetail.getRomUsed() > 0) {
            // The first figure is total minus used. With total 32000 and used 8000, the string is
            // the formatted 24000 followed by "/" and the formatted 32000.
            String used = CommonUtils.getFileSize(dbDeviceDetail.getRomTotal() - dbDeviceDetail.getRomUsed(), null, 2);
            String total = CommonUtils.getFileSize(dbDeviceDetail.getRomTotal(), null, 2);
            mDeviceRom = used + "/" + total;
        } else {
            mDeviceRom = null;
        }
        if (dbLastMonthDataUsage != null && dbLastMonthDataUsage.getTotal() != null && dbLastMonthDataUsage.getTotal() > 0 && dbLastMonthDataUsage.getUsed() != null) {
            String used;
            // Remaining data is clamped at zero: total 100 with used 120 gives -20, so zero is
            // formatted instead of a negative size.
            if (dbLastMonthDataUsage.getTotal() - dbLastMonthDataUsage.getUsed() <= 0) {
                used = CommonUtils.getFileSize(0, null, 2);
            } else {
                used = CommonUtils.getFileSize(dbLastMonthDataUsage.getTotal() - dbLastMonthDataUsage.getUsed(), null, 2);
            }
            String total = CommonUtils.getFileSize(dbLastMonthDataUsage.getTotal(), null, 2);
            mDeviceFlow = used + "/" + total;
        } else {
            mDeviceFlow = null;
        }
        // The device ID row shows the raw id, not the shortened title.
        mDeviceIMEI = dbDeviceDetail.getDeviceID();
        if (!TextUtils.isEmpty(dbDeviceDetail.getSecurityCode())) {
            mDeviceCode = dbDeviceDetail.getSecurityCode();
        } else {
            mDeviceCode = null;
        }
        // Every row reads the fields just set, so all POS_COUNT rows are rebound.
        mMyAdapter.notifyItemRangeChanged(0, POS_COUNT);
    }

    /**
     * Adapter for the fixed rows; it holds no data of its own and always reports POS_COUNT items.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyHolder> {

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyHolder ret = new MyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mine_device_detail, parent, false));
            return ret;
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            holder.bindViewHolder();
        }

        @Override
        public int getItemCount() {
            return POS_COUNT;
        }
    }

    class MyHolder extends RecyclerView.ViewHolder {

        private TextView mTitle;
        private TextView mSumary;

        public MyHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.title);
            mSumary = (TextView) itemView.findViewById(R.id.sumary);
        }

        private void bindViewHolder() {
            // Uses the holder's current adapter position rather than the bound position argument.
            // A position outside the known rows leaves the views untouched.
            switch (getAdapterPosition()) {
                case POS_DEVICE_NAME:
                    mTitle.setText(R.string.usercenter_device_title_label);
                    mSumary.setText(TextUtils.isEmpty(mDeviceName) ? getString(R.string.unknow) : mDeviceName);
                    break;
                case POS_ROM:
                    mTitle.setText(R.string.usercenter_device_rom_label);
                    mSumary.setText(TextUtils.isEmpty(mDeviceRom) ? getString(R.string.unknow) : mDeviceRom);
                    break;
                case POS_MONTHDATAUSAGE:
                    mTitle.setText(R.string.usercenter_device_flow_label);
                    mSumary.setText(TextUtils.isEmpty(mDeviceFlow) ? getString(R.string.unknow) : mDeviceFlow);
                    break;
                case POS_DEVICE_IMEI:
                    mTitle.setText(R.string.usercenter_device_imei_label);
                    mSumary.setText(TextUtils.isEmpty(mDeviceIMEI) ? getString(R.string.unknow) : mDeviceIMEI);
                    break;
                case POS_DEVICE_SECURITYCODE:
                    mTitle.setText(R.string.usercenter_device_code_label);
                    mSumary.setText(TextUtils.isEmpty(mDeviceCode) ? getString(R.string.unknow) : mDeviceCode);
                    break;
            }
        }
    }
}
