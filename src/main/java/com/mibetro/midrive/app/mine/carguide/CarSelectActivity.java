/*
 * Walks the user through picking a vehicle in four steps (brand, series, displacement and model
 * year) by swapping one fragment at a time into R.id.base_content. The fragments call the show*
 * methods to advance, and each step's choices are passed forward through setBrand or setSelection
 * before the swap. The last step calls finishWithResult to return everything to the caller.
 */
package com.mibetro.midrive.app.mine.carguide;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.carguide.select.BrandSelectFragment;
import com.mibetro.midrive.app.mine.carguide.select.CarSeriesFragment;
import com.mibetro.midrive.app.mine.carguide.select.CarYearFragment;
import com.mibetro.midrive.app.mine.carguide.select.DisplacementSelectFragment;
import com.mibetro.midrive.app.model.VehicleBrand;
import com.mibetro.midrive.app.model.VehicleSeries;

public class CarSelectActivity extends BaseActivity {

    private BrandSelectFragment brandTypeFragment;

    private CarSeriesFragment brandFragment;

    //车系，选择排量
    private DisplacementSelectFragment seriesFragment;

    private CarYearFragment formFragment;

    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fresh fragment instances are made on every creation, including after recreation.
        brandTypeFragment = new BrandSelectFragment();
        brandFragment = new CarSeriesFragment();
        seriesFragment = new DisplacementSelectFragment();
        formFragment = new CarYearFragment();

        fragmentManager = getSupportFragmentManager();
        // On recreation the restored back stack is cleared so that restored steps don't sit
        // beneath the fresh instances; the flow then restarts from the first step.
        if (savedInstanceState != null) {
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        showTypeFragment();
    }

    /**
     * Uses replace without addToBackStack, so this step is the root and pressing back from it
     * leaves the activity.
     */
    public void showTypeFragment() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        brandTypeFragment.setNeedsReload(true);
        fragmentTransaction.replace(R.id.base_content, brandTypeFragment);
        fragmentTransaction.commit();
    }

    public void showBrandFragment(VehicleBrand vehicleBrand, boolean allBrands) {
        brandFragment.setBrand(vehicleBrand, allBrands);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.base_content, brandFragment);
        // Adding to the back stack lets back return to the previous step; the same pattern holds
        // for the two later steps.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void showSeriesFragment(VehicleBrand vehicleBrand, VehicleSeries vehicleSerie,boolean onlyOne) {
        seriesFragment.setSelection(vehicleBrand,vehicleSerie,onlyOne);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.base_content, seriesFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void showFormFragment(VehicleBrand vehicleBrand, VehicleSeries vehicleSerie, String paiLiangId, String carTypeName, boolean onlyOne) {
        formFragment.setSelection(vehicleBrand, vehicleSerie, paiLiangId, carTypeName, onlyOne);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.base_content, formFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();

    }


    /**
     * Callers must read the extras with these exact keys, including the "veHicleSeries" spelling.
     * Brand and series are put as objects, the rest as strings.
     */
    public void finishWithResult(VehicleBrand brand, VehicleSeries series, String paiLiangId, String modelName, String modelYearId, String modelYearName) {
        Intent intent = new Intent();
        intent.putExtra("vehicleBrand", brand);
        intent.putExtra("veHicleSeries", series);
        intent.putExtra("paiLiangId", paiLiangId);
        intent.putExtra("displacement", modelName);
        intent.putExtra("yearId", modelYearId);
        intent.putExtra("year", modelYearName);
        setResult(RESULT_OK, intent);
        finish();
    }
}
