/*
 * Shows the chosen brand logo and model name and asks the user to confirm them. The activity hands
 * in brand, series and model through setCarModel. Submit passes all three back to
 * CarSelectActivity.confirm, and any other button closes the activity.
 */
package com.mibetro.midrive.app.ui.fragment.car;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.CarBrand;
import com.mibetro.midrive.app.model.CarModel;
import com.mibetro.midrive.app.model.CarSeries;
import com.mibetro.midrive.app.ui.BaseFragment;
import com.mibetro.midrive.app.ui.activity.CarSelectActivity;
import com.mibetro.midrive.base.service.IImageLoader;
import com.mibetro.midrive.base.service.ServiceManager;

public class ConfirmSelect extends BaseFragment implements View.OnClickListener {
    private CarSelectActivity mCarSelectActivity;
    private CarBrand mCarBrand;
    private CarModel mCarModel;
    private CarSeries mCarSeries;

    private IImageLoader mImageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCarSelectActivity = (CarSelectActivity) getActivity();
        mImageLoader = ServiceManager.getImageService(getActivity());
    }

    /**
     * Must be called before the view is built, because initView reads the brand logo and model
     * name straight away.
     */
    public void setCarModel(CarBrand brand, CarSeries carSeries, CarModel carModel) {
        mCarBrand = brand;
        mCarSeries = carSeries;
        mCarModel = carModel;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_car_select_confirm, container);
        initView(v);
    }

    public void initView(View view) {
        ImageView logo = (ImageView) view.findViewById(R.id.logo);
        TextView carName = (TextView) view.findViewById(R.id.car_name);
        Button submit = (Button) view.findViewById(R.id.submit);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        // The logo comes from the brand and the name from the model, while the series is only
        // passed through to confirm.
        mImageLoader.displayIconImage(mCarBrand.getLogoUrl(), logo);
        carName.setText(mCarModel.getModelName());

        submit.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only submit and cancel have this listener, so any click that is not submit is cancel and
        // closes the activity without confirming.
        if (v.getId() == R.id.submit) {
            mCarSelectActivity.confirm(mCarBrand, mCarSeries, mCarModel);
        } else {
            mCarSelectActivity.finish();
        }
    }
}
