/*
 * Loads the province list through ApiCitys and shows it, then relays the chosen city back to its
 * caller. WeizhangActivity starts this screen for a result. Tapping a province starts
 * WeizhangCitysActivity for a result with that province's cities, and on RESULT_OK this screen
 * copies the returned city into its own result under "province_city" and finishes. A progress
 * indicator covers the network call, and a full-screen error appears on failure or when no
 * provinces arrive.
 */
package com.mibetro.midrive.app.ui.activity.weizhang;

import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.interactor.juheapi.ApiCitys;
import com.mibetro.midrive.app.model.JuheCitys;
import com.mibetro.midrive.app.BaseActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class WeizhangProvinceActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private ProvinceAdapter mProvinceAdapter;
    private ArrayList<JuheCitys.Province> mData;
    /**
     * Request code for the city list, checked in onActivityResult.
     */
    private int SELECT_CITY = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weizhang_province);
        initView();
        // initView runs first, so the adapter exists when the response callback calls updateView.
        initData();
    }

    public void initView() {
        mProvinceAdapter = new ProvinceAdapter();
        mRecyclerView = (RecyclerView) findViewById(R.id.province_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mProvinceAdapter);
    }

    public void initData() {
        showCircleProgress();
        new ApiCitys(this, new ResponseHandler<JuheCitys>() {
            @Override
            public void onResponse(JuheCitys response) {
                hideCircleProgress();
                // Only a non-empty result replaces mData. Otherwise mData keeps its earlier value,
                // null on the first load, and updateView shows the error with argument 1.
                if (null != response && null != response.getResult() && response.getResult().size() > 0) {
                    Map<String, JuheCitys.Province> map = response.getResult();
                    Iterator<String> it = map.keySet().iterator();
                    // Provinces are listed in the map's key iteration order.
                    mData = new ArrayList<>();
                    while (it.hasNext()) {
                        String key = it.next();
                        JuheCitys.Province province = map.get(key);
                        mData.add(province);
                    }
                }
                updateView();
            }

            @Override
            public void onErrorResponse(int errorCode, String error) {
                hideCircleProgress();
                // Argument 0 is used for a failed request, while updateView passes 1 for an empty
                // result.
                showFullScreenError(0);
            }
        }).get();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SELECT_CITY) {
            if (resultCode == RESULT_OK) {
                // The "city" key matches the extra that WeizhangCitysActivity puts.
                JuheCitys.City city = (JuheCitys.City) data.getParcelableExtra("city");
                Intent it = new Intent();
                it.putExtra("province_city", city);
                setResult(RESULT_OK, it);
                finish();

            }
        }
        // The superclass call runs for every request code, including after finish() above.
        super.onActivityResult(requestCode,resultCode,data);
    }

    public void updateView() {
        if (mData != null && mData.size() > 0) {
            hideFullScreenError();
            mProvinceAdapter.notifyDataSetChanged();
        } else {
            showFullScreenError(1);
        }
    }

    public class ProvinceAdapter extends RecyclerView.Adapter<ProvinceHolder> {

        @Override
        public ProvinceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ProvinceHolder holder = new ProvinceHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wz_province_select, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(ProvinceHolder holder, int position) {
            holder.onbind(mData.get(position));
        }

        @Override
        public int getItemCount() {
            return (mData == null) ? 0 : mData.size();
        }
    }

    public class ProvinceHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView mProvinceText;
        private JuheCitys.Province mProvince;

        public ProvinceHolder(View itemView) {
            super(itemView);
            mProvinceText = (TextView) itemView.findViewById(R.id.province);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // putParcelableArrayListExtra takes an ArrayList, so the province's city list is cast
            // to one.
            ArrayList<JuheCitys.City> citys = (ArrayList<JuheCitys.City>) mProvince.getCitys();
            Intent it = new Intent(WeizhangProvinceActivity.this, WeizhangCitysActivity.class);
            it.putParcelableArrayListExtra("weizhang_city", citys);
            // The city picked there comes back through onActivityResult under SELECT_CITY.
            startActivityForResult(it, SELECT_CITY);
        }

        public void onbind(JuheCitys.Province province) {
            mProvince = province;
            mProvinceText.setText(province.getProvince());
        }
    }
}
