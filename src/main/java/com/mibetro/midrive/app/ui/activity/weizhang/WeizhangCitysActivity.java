/*
 * Lists the cities passed in through the "weizhang_city" parcelable list extra and returns the
 * tapped one to the activity that started it. WeizhangProvinceActivity starts this screen for a
 * result; a tap puts the bound City under "city" with RESULT_OK and finishes. It reuses the
 * province screen's layouts, so the list is province_list and each row's text is R.id.province.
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
import com.mibetro.midrive.app.model.JuheCitys;
import com.mibetro.midrive.app.BaseActivity;

import java.util.ArrayList;

public class WeizhangCitysActivity extends BaseActivity {
    private RecyclerView mRecyclerView;
    private CityAdapter mCityAdapter;
    private ArrayList<JuheCitys.City> mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null if the extra is absent; getItemCount then reports 0 and the list stays empty.
        mData = getIntent().getParcelableArrayListExtra("weizhang_city");
        setContentView(R.layout.activity_weizhang_province);
        initView();
    }

    public void initView() {
        mCityAdapter = new CityAdapter();
        mRecyclerView = (RecyclerView) findViewById(R.id.province_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mCityAdapter);
    }


    public class CityeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView mCityText;
        /**
         * Set on each bind and read on click, so a recycled holder returns the city it currently
         * shows.
         */
        private JuheCitys.City mCity;

        public CityeHolder(View itemView) {
            super(itemView);
            mCityText = (TextView) itemView.findViewById(R.id.province);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent it = new Intent();
            // WeizhangProvinceActivity reads this "city" key in its onActivityResult.
            it.putExtra("city", mCity);
            setResult(RESULT_OK, it);
            finish();

        }

        public void onbind(JuheCitys.City city) {
            mCity = city;
            mCityText.setText(city.getCity_name());
        }
    }

    public class CityAdapter extends RecyclerView.Adapter<CityeHolder> {

        @Override
        public CityeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CityeHolder holder = new CityeHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wz_province_select, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(CityeHolder holder, int position) {
            holder.onbind(mData.get(position));
        }

        @Override
        public int getItemCount() {
            return (mData == null) ? 0 : mData.size();
        }
    }
}
