/*
 * Lists the user's bound devices, first from DataCache and then from ApiGetBindDeviceList.
 * onResume re-reads the cache so changes made elsewhere, such as an unbind on the detail screen,
 * appear on return. The plus button and the empty-state button open QRCodeActivity. A successful
 * result reloads the list from the server. showData is the single place where mDataList changes,
 * and the adapter reads that list. Tapping a row opens DeviceDetailActivity with the device id.
 */
package com.mibetro.midrive.app.ui.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.interactor.accountapi.ApiGetBindDeviceList;
import com.mibetro.midrive.app.model.DBDevice;
import com.mibetro.midrive.app.service.DataCache;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.app.ui.activity.QRCodeActivity;

import java.util.ArrayList;
import java.util.List;

public class DevicesActivity extends BaseActivity {

    private static final int REQUEST_CODE_ADD_DEVICE = 1;

    private DataCache mDataCache;
    private RecyclerView mRecyclerView;
    private MyAdapter mMyAdapter;
    /**
     * Backing list for the adapter; showData replaces its contents in place so the adapter keeps
     * the same reference.
     */
    private List<DBDevice> mDataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_devices);
        mDataCache = DataCache.getInstance(this);
        showTitleMore(R.drawable.title_bar_plus, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(DevicesActivity.this, QRCodeActivity.class);
                startActivityForResult(it, REQUEST_CODE_ADD_DEVICE);
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mMyAdapter = new MyAdapter();
        mRecyclerView.setAdapter(mMyAdapter);

        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshLocalData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_ADD_DEVICE && resultCode == RESULT_OK) {
            refreshDevcieList();
        }
    }

    private void initData() {
        loadLocalData();
        refreshDevcieList();
    }

    private void loadLocalData() {
        List<DBDevice> list = mDataCache.getDeviceList();
        if (list != null && list.size() > 0) {
            showData(list);
        }
    }

    private void refreshLocalData() {
        List<DBDevice> list = mDataCache.getDeviceList();
        // Runs when either the shown list or the cache has entries. If the list shows two devices
        // and the cache is now empty, showData clears the list and shows the empty state. If both
        // are empty, nothing is redrawn, leaving any error screen from the network call in place.
        if (mDataList.size() != 0 || (list != null && list.size() != 0)) {
            showData(list);
        }
    }

    private void refreshDevcieList() {
        if (!isLoading()) {
            hideFullScreenError();
            showCircleProgress();
            new ApiGetBindDeviceList(this, new ResponseHandler<List<DBDevice>>() {
                @Override
                public void onResponse(List<DBDevice> response) {
                    hideCircleProgress();
                    showData(response);

                }

                @Override
                public void onErrorResponse(int error, String msg) {
                    hideCircleProgress();
                    // A full-screen error is shown only when nothing is listed yet; otherwise the
                    // existing list stays and the message appears as a snack.
                    if (mDataList.size() <= 0) {
                        showFullScreenError(0);
                    } else {
                        showSnack(msg);
                    }
                }
            }).query(LoginManager.GetInstance(this).getUserToken().getToken());
        }
    }

    private void showData(List<DBDevice> list) {
        int lastCount = mDataList.size();
        if (list != null && list.size() > 0) {
            mDataList.clear();
            mDataList.addAll(list);
            // When the count is unchanged, a range change keeps item animations. Any other count,
            // including the first fill from zero, triggers a full reload.
            if (lastCount > 0 && lastCount == mDataList.size()) {
                mMyAdapter.notifyItemRangeChanged(0, lastCount);
            } else {
                mMyAdapter.notifyDataSetChanged();
            }
        } else {
            // An empty or null list clears any shown devices before the empty state with its add
            // button is displayed.
            if (lastCount > 0) {
                mDataList.clear();
                mMyAdapter.notifyDataSetChanged();
            }
            showFullScreenEmptyError(getResources().getDrawable(R.mipmap.pic_empty), getString(R.string.usercenter_device_empty),
                    getString(R.string.usercenter_device_empty_sub), getResources().getDrawable(R.drawable.ic_mine_devices_add),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent it = new Intent(DevicesActivity.this, QRCodeActivity.class);
                            startActivityForResult(it, REQUEST_CODE_ADD_DEVICE);
                        }
                    });
        }
    }

    public class MyAdapter extends RecyclerView.Adapter<MyHolder> {

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyHolder ret = new MyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mine_devices, parent, false));
            return ret;
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            holder.bindViewHolder(mDataList.get(position));
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }
    }

    class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TextView mTitle;
        private DBDevice dbDevice;

        public MyHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.title);
            itemView.setOnClickListener(this);
        }

        private void bindViewHolder(DBDevice device) {

            dbDevice = device;

            // The title is the vehicle name when one is set; otherwise it is derived from the
            // device id, exactly as in DeviceDetailActivity.getDeviceTitle.
            if (!TextUtils.isEmpty(device.getVehicle())) {
                mTitle.setText(device.getVehicle());
            } else {
                String title;
                if (device.getDeviceId().length() > 4) {
                    title = device.getDeviceId().substring(device.getDeviceId().length() - 4);
                    title = "70mai-" + title;
                } else {
                    title = device.getDeviceId();
                }
                mTitle.setText(title);
            }
        }

        @Override
        public void onClick(View v) {
            // dbDevice is null until the first bind, so a tap before that does nothing.
            if(dbDevice != null){
                Intent it = new Intent(DevicesActivity.this, DeviceDetailActivity.class);
                // DeviceDetailActivity reads this "deviceId" extra in onCreate.
                it.putExtra("deviceId", dbDevice.getDeviceId());
                startActivity(it);
            }
        }
    }
}
