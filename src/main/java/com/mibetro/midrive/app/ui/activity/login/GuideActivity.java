/*
 * After login, guides the user to add a first vehicle through a list of four rows: series, plate
 * number, mileage and purchase date. Tapping the series row starts CarSelectActivity for a result;
 * the other rows open picker dialogs whose callbacks are built with the row holder. Picked values
 * live in fields of this activity, and bindItem renders each row from them. The complete button is
 * enabled only once both brand and series are set, after which submitVehicle sends
 * VehicleCreateRequest at the most specific type level available, and finishToMain closes the
 * login screens and opens MainActivity.
 */
package com.mibetro.midrive.app.ui.activity.login;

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
import com.mibetro.midrive.app.model.VehicleBrand;
import com.mibetro.midrive.app.model.VehicleSeries;
import com.mibetro.midrive.app.request.vehicle.VehicleCreateRequest;
import com.mibetro.midrive.app.service.AccountDataRefresher;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.app.ui.activity.CarSelectActivity;
import com.mibetro.midrive.app.ui.activity.MainActivity;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.DatePickerDialog;
import com.mibetro.midrive.base.ui.view.ListPickerDialog;
import com.mibetro.midrive.base.ui.view.NumberPickerDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 登录后引导页，引导用户添加车辆
 */
public class GuideActivity extends BaseActivity {
    /**
     * Request code that onActivityResult matches to accept a car selection.
     */
    public static final int REQUEST_CAR_SELECT = 1;

    private VehicleBrand brand;
    private VehicleSeries series;
    private String vehicleId;
    private String displacement;
    private String yearId;
    private String year;
    String plateNumber;
    /**
     * -1 marks mileage as unset: the row shows the empty text and submitVehicle sends -1 if
     * nothing was picked.
     */
    Long mileage = -1L;
    /**
     * null marks the purchase date as unset; the row shows the empty text.
     */
    Long buyTime;

    /**
     * Row constants equal adapter positions; the adapter has 4 rows, so positions 0 to 3 map to
     * these and ITEM_OTHER has no row.
     */
    public static final int ITEM_SERIES = 0;
    public static final int ITEM_PLATE = 1;
    public static final int ITEM_MILEAGE = 2;
    public static final int ITEM_BUY_TIME = 3;
    public static final int ITEM_OTHER = 4;

    private RecyclerView itemList;
    VehicleEditAdapter adapter;
    private View completeButton;

    private String buildVehicleName() {
        // Keeps the part after the first "-" of the trimmed brand string, then appends the car
        // name after a space when it is not empty; for example "A-Alpha" with car name "Beta"
        // gives "Alpha Beta".
        String brandName = series.getBrand().trim().split("-")[1];
        String carName = series.getCarName();
        StringBuilder builder = new StringBuilder();
        builder.append(brandName);
        if (!TextUtils.isEmpty(carName)) {
            builder.append(" ");
            builder.append(carName);
        }
        return builder.toString();
    }

    /**
     * Car name, then displacement and year, each after two spaces and only when not empty, with
     * the car_type string after the year; for example "Beta" with displacement "1.6T" and no year
     * gives "Beta  1.6T".
     */
    private String buildVehicleDetail() {
        StringBuilder builder = new StringBuilder();
        builder.append(series.getCarName());
        if (!TextUtils.isEmpty(displacement)) {
            builder.append("  ");
            builder.append(displacement);
        }
        if (!TextUtils.isEmpty(year)) {
            builder.append("  ");
            builder.append(year);
            builder.append(getString(R.string.car_type));
        }
        return builder.toString();
    }

    private void initList() {
        itemList = (RecyclerView) findViewById(R.id.list);
        itemList.setLayoutManager(new LinearLayoutManager(this));
        itemList.setItemAnimator(new DefaultItemAnimator());
        adapter = new VehicleEditAdapter();
        itemList.setAdapter(adapter);
        completeButton = findViewById(R.id.complete_button);
        completeButton.setEnabled(false);
        completeButton.setOnClickListener(new CompleteClickListener(this));
    }

    public void updateCompleteButton() {
        // The button depends only on brand and series; plate, mileage and date are optional.
        if (brand == null || series == null) {
            completeButton.setEnabled(false);
        } else {
            completeButton.setEnabled(true);
        }
    }

    public class VehicleEditAdapter extends RecyclerView.Adapter<VehicleItemHolder> {
        @Override
        public void onBindViewHolder(VehicleItemHolder holder, int position) {
            holder.bindItem(position);
        }

        @Override
        public VehicleItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VehicleItemHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_vehicle_edit, parent, false));
        }

        @Override
        public int getItemCount() {
            // A fixed count: rows are not backed by a list and are always the four ITEM_
            // positions.
            return 4;
        }
    }

    class VehicleItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;
        private TextView nameView;
        private TextView subNameView;
        private TextView valueView;
        private View dividerView;

        public VehicleItemHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            nameView = (TextView) itemView.findViewById(R.id.name);
            subNameView = (TextView) itemView.findViewById(R.id.name_sub);
            valueView = (TextView) itemView.findViewById(R.id.value);
            dividerView = itemView.findViewById(R.id.divider);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Position is read at click time; a value outside the four cases, such as no position,
            // falls through with no action.
            int position = getAdapterPosition();
            switch (position) {
                case ITEM_SERIES: {
                    Intent intent = new Intent(GuideActivity.this, CarSelectActivity.class);
                    // The result arrives in the activity's onActivityResult, since
                    // startActivityForResult here is the activity's method.
                    startActivityForResult(intent, REQUEST_CAR_SELECT);
                    break;
                }
                case ITEM_PLATE: {
                    ListPickerDialog listPickerDialog = new ListPickerDialog(GuideActivity.this);
                    listPickerDialog.setListener(new PlateItemCallback(this));
                    listPickerDialog.show();
                    break;
                }
                case ITEM_MILEAGE: {
                    NumberPickerDialog numberPickerDialog = new NumberPickerDialog(GuideActivity.this);
                    numberPickerDialog.setTitleText(getString(R.string.vehicle_mile));
                    numberPickerDialog.setMinLength(2);
                    numberPickerDialog.setMaxLength(6);
                    numberPickerDialog.setStep(1);
                    numberPickerDialog.setListener(new MileageItemCallback(this));
                    numberPickerDialog.show();
                    break;
                }
                case ITEM_BUY_TIME: {
                    DatePickerDialog dateDialog = new DatePickerDialog(GuideActivity.this);
                    // The date picker always opens at the current time, not at a previously picked
                    // purchase date.
                    dateDialog.setTime(System.currentTimeMillis());
                    dateDialog.setListener(new BuyTimeItemCallback(this));
                    dateDialog.show();
                    break;
                }
            }
        }

        private void bindItem(int position) {
            switch (position) {
                case ITEM_SERIES: {
                    nameView.setText(R.string.vehicle_series);
                    subNameView.setVisibility(View.VISIBLE);
                    if (series != null) {
                        // This row takes the brand name from brand while buildVehicleName takes it
                        // from series; both keep the part after the first "-".
                        String brandName = brand.getBrand().trim().split("-")[1];
                        valueView.setText(brandName+"  "+buildVehicleDetail());
                    } else {
                        valueView.setText(R.string.edit_empty);
                    }
                    dividerView.setVisibility(View.GONE);
                    break;
                }
                case ITEM_PLATE: {
                    nameView.setText(R.string.vehicle_plate);
                    subNameView.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(plateNumber)) {
                        valueView.setText(plateNumber);
                    } else {
                        valueView.setText(R.string.edit_empty);
                    }
                    dividerView.setVisibility(View.VISIBLE);
                    break;
                }
                case ITEM_MILEAGE: {
                    nameView.setText(R.string.vehicle_mile);
                    subNameView.setVisibility(View.GONE);
                    if (mileage != null && mileage >= 0) {
                        // Shown in kilometres by integer division, so 15500 displays "15km" and
                        // 999 displays "0km".
                        valueView.setText(mileage / 1000 + "km");
                    } else {
                        valueView.setText(R.string.edit_empty);
                    }
                    dividerView.setVisibility(View.VISIBLE);
                    break;
                }
                case ITEM_BUY_TIME: {
                    nameView.setText(R.string.vehicle_buy_time);
                    subNameView.setVisibility(View.GONE);
                    if (buyTime != null) {
                        // Same date pattern resource that AccountClosedActivity uses for its
                        // deletion time.
                        SimpleDateFormat formatter = new SimpleDateFormat(getString(R.string.urgent_video_year_format));
                        valueView.setText(formatter.format(new Date(buyTime)));
                    } else {
                        valueView.setText(R.string.edit_empty);
                    }
                    dividerView.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAR_SELECT && resultCode == RESULT_OK) {
            // These extra keys, including the exact case of "veHicleSeries" and "paiLiangId", must
            // match the names CarSelectActivity puts into its result.
            brand = data.getParcelableExtra("vehicleBrand");
            series = data.getParcelableExtra("veHicleSeries");
            vehicleId = data.getStringExtra("paiLiangId");
            displacement = data.getStringExtra("displacement");
            yearId = data.getStringExtra("yearId");
            year = data.getStringExtra("year");
            completeButton.setEnabled(true);
            // Only the series row is redrawn, since the other rows do not depend on the car
            // selection.
            adapter.notifyItemChanged(ITEM_SERIES);
            // Recomputes the enabled state from brand and series, so the final state follows those
            // two fields.
            updateCompleteButton();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        hideToolbar();
        initList();

    }

    public void submitVehicle() {
        AccountDataRefresher accountDataRefresher = AccountDataRefresher.getInstance(GuideActivity.this);
        // The token is read before the guard and handed to the submit callback.
        UserToken mUserToken = accountDataRefresher.getUserToken();

        // Same condition that keeps the complete button disabled.
        if (series == null || brand == null) {
            return;
        }
        showLoading();

        // The level is chosen by how much was selected: no vehicleId sends 2 with the series id;
        // vehicleId without yearId sends 3 with vehicleId; with a yearId it sends 4 with yearId;
        // for example vehicleId "v1" and an empty yearId give type 3 and id "v1".
        int vehicleType = 2;
        String vehicleTypeId;
        if (TextUtils.isEmpty(vehicleId)) {
            vehicleTypeId = series.getId();
        } else {
            if (TextUtils.isEmpty(yearId)) {
                vehicleType = 3;
                vehicleTypeId = vehicleId;
            } else {
                vehicleType = 4;
                vehicleTypeId = yearId;
            }
        }

        VehicleCreateRequest request = new VehicleCreateRequest(this, new VehicleSubmitCallback(this, mUserToken));
        // Unset values go out as they are: mileage as -1, and plate number and purchase date
        // possibly null.
        request.send(series.getVehicle(), brand.getBrand(), vehicleType, vehicleTypeId, buildVehicleName(), buildVehicleDetail(),
                brand.getLogoUrl(), displacement, year, plateNumber, mileage.longValue(), buyTime);
    }

    public void finishToMain() {
        // Passes the login, bind and quick-login class names to finishActivities, then opens
        // MainActivity and finishes this guide as well.
        BaseProjectActivity.finishActivities(GuideActivity.this, true, LoginActivity.class.getName(), BindPhoneActivity.class.getName(), QuickLoginActivity.class.getName());
        Intent intent = new Intent();
        intent.setClass(GuideActivity.this, MainActivity.class);
        startActivity(intent);
        GuideActivity.this.finish();
    }
}
