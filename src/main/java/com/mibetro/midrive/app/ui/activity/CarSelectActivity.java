/*
 * Hosts a step-by-step vehicle picker: the brand, series, model and year pages replace each other
 * in one container, and finishWithResult returns every choice to the caller. The activity owns one
 * instance of each fragment and hands it its data through setData before showing it. Each later
 * page is pushed on the back stack, so back returns to the previous step.
 */
package com.mibetro.midrive.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.VehicleBrand;
import com.mibetro.midrive.app.model.VehicleSeries;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.app.ui.fragment.car.BrandFragment;
import com.mibetro.midrive.app.ui.fragment.car.ModelFragment;
import com.mibetro.midrive.app.ui.fragment.car.SeriesFragment;
import com.mibetro.midrive.app.ui.fragment.car.YearFragment;

public class CarSelectActivity extends BaseActivity {

    /**
     * Created in onCreate and reused, so a fragment keeps the data from its latest setData call.
     */
    private BrandFragment brandFragment;
    private SeriesFragment seriesFragment;
    private ModelFragment modelFragment;
    private YearFragment yearFragment;
    private FragmentManager fragmentManager;

    public void showSeriesPage(VehicleBrand vehicleBrand, boolean isHot) {
        seriesFragment.setData(vehicleBrand, isHot);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.base_content, seriesFragment);
        transaction.addToBackStack(null);//返回栈处理
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        brandFragment = new BrandFragment();
        seriesFragment = new SeriesFragment();
        modelFragment = new ModelFragment();
        yearFragment = new YearFragment();
        fragmentManager = getSupportFragmentManager();
        if (savedInstanceState != null) {
            // After recreation the restored back stack is popped entirely, dropping restored pages
            // that are not the instances held in the fields, so the flow restarts at the brand
            // page.
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        showBrandPage();
    }

    public void showBrandPage() {
        // Not added to the back stack, so back from the brand page leaves the activity.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        brandFragment.setShowHot(true);
        transaction.replace(R.id.base_content, brandFragment);
        transaction.commit();
    }

    public void showModelPage(VehicleBrand vehicleBrand, VehicleSeries vehicleSeries, boolean isHot) {
        modelFragment.setData(vehicleBrand, vehicleSeries, isHot);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.base_content, modelFragment);
        transaction.addToBackStack(null);//返回栈处理
        transaction.commit();
    }

    public void showYearPage(VehicleBrand vehicleBrand, VehicleSeries vehicleSeries, String paiLiangId,String displacement, boolean isHot) {
        yearFragment.setData(vehicleBrand, vehicleSeries, paiLiangId,displacement, isHot);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.base_content, yearFragment);
        transaction.addToBackStack(null);//返回栈处理
        transaction.commit();
    }

    public void finishWithResult(VehicleBrand vehicleBrand, VehicleSeries vehicleSeries,
                  String paiLiangId,String displacement,String yearId,String year) {
        // The caller reads these keys, and the series key is spelled veHicleSeries, so both sides
        // must match exactly; brand and series go in as Serializable or Parcelable extras.
        Intent intent = new Intent();
        intent.putExtra("vehicleBrand", vehicleBrand);
        intent.putExtra("veHicleSeries", vehicleSeries);
        intent.putExtra("paiLiangId", paiLiangId);
        intent.putExtra("displacement", displacement);
        intent.putExtra("yearId", yearId);
        intent.putExtra("year", year);
        setResult(RESULT_OK, intent);
        finish();
    }


}
