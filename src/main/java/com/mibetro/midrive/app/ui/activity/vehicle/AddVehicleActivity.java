/*
 * Lets the user build a new vehicle entry in a five-row list and submit it. The first row shows
 * the chosen brand logo and title. The second row opens CarSelectActivity, and the last three open
 * pickers for plate, mileage and purchase time; the ITEM_ constants serve both as row positions
 * and as view types. The car selection comes back through onActivityResult, which stores brand,
 * series, displacement and year, rebinds the first two rows and enables the complete button.
 * Submitting sends every chosen value in one VehicleCreateRequest, and nothing is sent unless
 * brand and series are both set.
 */
package com.mibetro.midrive.app.ui.activity.vehicle;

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
import com.mibetro.midrive.app.api.vehicle.VehicleCreateRequest;
import com.mibetro.midrive.app.model.VehicleBrand;
import com.mibetro.midrive.app.model.VehicleSeries;
import com.mibetro.midrive.app.service.AccountDataRefresher;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.app.ui.activity.CarSelectActivity;
import com.mibetro.midrive.base.service.ImageLoader;
import com.mibetro.midrive.base.service.ImageLoaderFactory;
import com.mibetro.midrive.base.ui.view.DatePickerDialog;
import com.mibetro.midrive.base.ui.view.ListPickerDialog;
import com.mibetro.midrive.base.ui.view.NumberPickerDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AddVehicleActivity extends BaseActivity {

    /**
     * These values are also adapter positions: 0 is the head row, 1 the series row, 2 plate, 3
     * mileage and 4 buy time. ITEM_COUNT is the fixed number of rows.
     */
    public static final int ITEM_TYPE_HEAD = 0;
    public static final int ITEM_TYPE_EDIT = 1;
    public static final int ITEM_PLATE = 2;
    public static final int ITEM_MILEAGE = 3;
    public static final int ITEM_BUY_TIME = 4;
    public static final int ITEM_COUNT = 5;

    /**
     * Matched in onActivityResult to pick out the result of the car selection screen.
     */
    public static final int REQUEST_SELECT_CAR = 1;

    private ImageLoader imageLoader;
    private RecyclerView recyclerView;
    private VehicleBrand brand;
    private VehicleSeries series;
    /**
     * The ids decide the request type in submitVehicle, while the display strings feed
     * buildSeriesDetail.
     */
    private String displacementId;
    private String displacement;
    private String yearId;
    private String year;
    VehicleAdapter adapter;
    private View completeButton;

    String plate;
    /**
     * -1 marks that no mileage has been chosen; bind shows the empty placeholder for null or
     * negative values.
     */
    Long mileage = -1L;
    /**
     * Purchase time in epoch milliseconds, as handed to Date in bind; null means unset.
     */
    Long buyTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle);
        setTitle(R.string.usercenter_device_add_car);
        imageLoader = ImageLoaderFactory.getImageLoader(this);
        initViews();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new VehicleAdapter();
        recyclerView.setAdapter(adapter);
        completeButton = findViewById(R.id.complete_button);
        // Stays disabled until a brand and series arrive from the car selection.
        completeButton.setEnabled(false);
        completeButton.setOnClickListener(new AddVehicleCompleteListener(this));
    }

    /**
     * Needs a non-null series whose trimmed brand string contains a hyphen, since index 1 of the
     * split is read. For brand "X-Y" and car name "Z" the result is "Y Z"; with an empty car name
     * it is just "Y".
     */
    private String buildBrandTitle() {
        String brand = series.getBrand().trim().split("-")[1];
        String name = series.getCarName();
        StringBuilder sb = new StringBuilder();
        sb.append(brand);
        if (!TextUtils.isEmpty(name)) {
            sb.append(" ");
            sb.append(name);
        }
        return sb.toString();
    }

    /**
     * Needs a non-null series. For car name "Z", displacement "D" and year "Y" it gives "Z  D  Y"
     * followed by the car_type text; an empty displacement or year is left out together with its
     * separator.
     */
    private String buildSeriesDetail() {
        StringBuilder seriesDetail = new StringBuilder();
        seriesDetail.append(series.getCarName());
        if (!TextUtils.isEmpty(displacement)) {
            seriesDetail.append("  ");
            seriesDetail.append(displacement);
        }
        if (!TextUtils.isEmpty(year)) {
            seriesDetail.append("  ");
            seriesDetail.append(year);
            seriesDetail.append(getString(R.string.car_type));
        }
        return seriesDetail.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled results are ignored, so the previous selection stays
        // as it was.
        if (requestCode == REQUEST_SELECT_CAR && resultCode == RESULT_OK) {
            // These extra keys must match, character for character, the ones the car selection
            // screen puts into its result.
            brand = data.getParcelableExtra("vehicleBrand");
            series = data.getParcelableExtra("veHicleSeries");
            displacementId = data.getStringExtra("paiLiangId");
            displacement = data.getStringExtra("displacement");
            yearId = data.getStringExtra("yearId");
            year = data.getStringExtra("year");
            completeButton.setEnabled(true);
            // The constants are used as positions here, and 0 and 1 are the head and series rows.
            adapter.notifyItemChanged(ITEM_TYPE_HEAD);
            adapter.notifyItemChanged(ITEM_TYPE_EDIT);
            updateCompleteButton();
        }
    }

    /**
     * The account data refresh runs even when nothing is sent. Only with both series and brand set
     * does the method show loading and send the request, whose outcome goes to
     * CreateVehicleCallback.
     */
    public void submitVehicle() {
        AccountDataRefresher.getInstance(this).refresh();
        if (series != null && brand != null) {
            showLoading();
            int type;
            String id;
            // The most specific selection decides the identifier. Without a displacement id, the
            // series id is sent with type 2. With a displacement id but no year id, the
            // displacement id is sent with type 3. With both, the year id is sent with type 4.
            if (TextUtils.isEmpty(displacementId)) {
                type = 2;
                id = series.getId();
            } else if (TextUtils.isEmpty(yearId)) {
                id = displacementId;
                type = 3;
            } else {
                id = yearId;
                type = 4;
            }
            // Rows the user skipped are passed as they stand: plate may be null, mileage -1 and
            // buyTime null.
            new VehicleCreateRequest(this, new CreateVehicleCallback(AddVehicleActivity.this)).send(series.getVehicle(),
                    brand.getBrand(),
                    type, id, buildBrandTitle(), buildSeriesDetail(), brand.getLogoUrl(), displacement, year, plate, mileage, buyTime);
        }
    }

    public void updateCompleteButton() {
        if (brand != null && series != null) {
            completeButton.setEnabled(true);
        } else {
            completeButton.setEnabled(false);
        }
    }

    /**
     * Serves a fixed set of five rows and hands each row's binding to the holder by its position.
     */
    public class VehicleAdapter extends RecyclerView.Adapter<VehicleItemHolder> {

        @Override
        public void onBindViewHolder(VehicleItemHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public VehicleItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 0 inflates the head layout, and any other type inflates the edit layout.
            return viewType == 0 ? new VehicleItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle_head, parent, false))
                    : new VehicleItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle_edit, parent, false));
        }

        @Override
        public int getItemCount() {
            return ITEM_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return ITEM_TYPE_HEAD;
            }
            return ITEM_TYPE_EDIT;
        }
    }

    /**
     * The same five view lookups run for either layout, and each bind case touches only the views
     * its row uses.
     */
    class VehicleItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView icon;
        private TextView name;
        private TextView nameSub;
        private TextView value;
        private View divider;

        public VehicleItemHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            nameSub = itemView.findViewById(R.id.name_sub);
            value = itemView.findViewById(R.id.value);
            divider = itemView.findViewById(R.id.divider);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The adapter position chooses the action. Position 0 (the head) and NO_POSITION (-1)
            // match no case, so those clicks do nothing.
            int itemType = getAdapterPosition();
            switch (itemType) {
                case ITEM_BUY_TIME:
                    DatePickerDialog datePickerDialog = new DatePickerDialog(AddVehicleActivity.this);
                    // The date picker opens at the current time, even when a buyTime was chosen
                    // earlier.
                    datePickerDialog.setTime(System.currentTimeMillis());
                    datePickerDialog.setOnDateSelectListener(new DateSelectListener(this));
                    datePickerDialog.show();

                    break;
                case ITEM_MILEAGE:
                    NumberPickerDialog pickerDialog = new NumberPickerDialog(AddVehicleActivity.this);
                    pickerDialog.setTitleText(AddVehicleActivity.this.getString(R.string.vehicle_mile));
                    pickerDialog.setMode(2);
                    pickerDialog.setMaxLength(6);
                    pickerDialog.setMinLength(1);
                    pickerDialog.setOnNumberSelectListener(new NumberSelectListener(this));
                    pickerDialog.show();
                    break;
                case ITEM_PLATE:
                    ListPickerDialog dialog = new ListPickerDialog(AddVehicleActivity.this);
                    dialog.setOnSelectListener(new ListSelectListener(this));
                    dialog.show();
                    break;
                case ITEM_TYPE_EDIT:
                    Intent intent = new Intent(AddVehicleActivity.this, CarSelectActivity.class);
                    // The result returns through onActivityResult under REQUEST_SELECT_CAR.
                    startActivityForResult(intent, REQUEST_SELECT_CAR);
                    break;
            }
        }

        /**
         * Fills each row's label and value from the activity's current fields, showing the
         * edit_empty text when a value is unset. It runs again on each notifyItemChanged, so
         * changed fields appear once their row is rebound.
         */
        private void bind(int position) {
            switch (position) {
                case ITEM_TYPE_HEAD:
                    if (brand != null) {
                        if (!TextUtils.isEmpty(brand.getLogoUrl())) {
                            imageLoader.load(brand.getLogoUrl(), icon);
                        }
                        name.setText(buildBrandTitle());
                    }
                    // The head row is the only one with its divider hidden.
                    divider.setVisibility(View.GONE);
                    break;
                case ITEM_TYPE_EDIT:
                    name.setText(R.string.vehicle_series);
                    nameSub.setVisibility(View.VISIBLE);
                    if (series != null) {
                        value.setText(buildSeriesDetail());
                    } else {
                        value.setText(R.string.edit_empty);
                    }
                    divider.setVisibility(View.VISIBLE);
                    break;
                case ITEM_PLATE:
                    name.setText(R.string.vehicle_plate);
                    nameSub.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(plate)) {
                        value.setText(plate);
                    } else {
                        value.setText(R.string.edit_empty);
                    }
                    divider.setVisibility(View.VISIBLE);

                    break;
                case ITEM_MILEAGE:
                    name.setText(R.string.vehicle_mile);
                    nameSub.setVisibility(View.GONE);
                    if (mileage != null && mileage >= 0) {
                        // Integer division by 1000 truncates, so a mileage of 12500 is shown as
                        // "12km".
                        value.setText(mileage / 1000 + "km");
                    } else {
                        value.setText(R.string.edit_empty);
                    }
                    divider.setVisibility(View.VISIBLE);

                    break;
                case ITEM_BUY_TIME:
                    name.setText(R.string.vehicle_buy_time);
                    nameSub.setVisibility(View.GONE);
                    if (buyTime != null) {
                        // The pattern is read from a string resource, so the shown format follows
                        // the app's resources.
                        SimpleDateFormat sdf = new SimpleDateFormat(AddVehicleActivity.this.getString(R.string.urgent_video_year_format));
                        value.setText(sdf.format(new Date(buyTime)));
                    } else {
                        value.setText(R.string.edit_empty);
                    }
                    divider.setVisibility(View.VISIBLE);

                    break;
            }
        }
    }
}
