/*
 * Collects a new vehicle's series name, plate, mileage and purchase date in a fixed four-row list
 * and submits them to the server. VehicleFieldHolder binds each row of VehicleFieldAdapter from
 * the activity's fields. Tapping a row opens a dialog whose confirm callback writes the field,
 * rebinds just that row and re-evaluates the complete button. The complete button stays disabled
 * until a series name exists, and submit sends whatever the other fields hold at that moment. On
 * success the new record's id goes back to the caller as the "id" extra with RESULT_OK.
 */
package com.mibetro.midrive.app.mine.carguide;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.ApiRequests;
import com.mibetro.midrive.app.account.ResultObserver;
import com.mibetro.midrive.base.ui.view.CarPlateDialog;
import com.mibetro.midrive.base.ui.view.FieldDateDialog;
import com.mibetro.midrive.base.ui.view.FieldEditDialog;
import com.mibetro.midrive.base.util.RxUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AddVehicleActivity extends BaseActivity {
    public static final int REQUEST_CODE_ADD = 0x01;
    /**
     * Row positions double as adapter positions, so bindField and onClick switch on them directly;
     * ROW_COUNT is the fixed item count and must stay one past the last row.
     */
    public static final int ROW_SERIES = 0;
    public static final int ROW_PLATE = 1;
    public static final int ROW_MILEAGE = 2;
    public static final int ROW_BUY_TIME = 3;
    public static final int ROW_COUNT = 4;
    private RecyclerView listView;
    private VehicleFieldAdapter fieldAdapter;
    private String plateNumber;
    /**
     * Purchase date as epoch milliseconds, null until a date is picked.
     */
    private Long buyTime;
    private String carName;
    // mileage is kept in meters
    private Long mileage = -1L;
    private View completeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle);
        setTitle(R.string.usercenter_device_add_car);
        initViews();
    }

    private void initViews() {
        listView = (RecyclerView) findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(AddVehicleActivity.this));
        DefaultItemAnimator animator = new DefaultItemAnimator();
        listView.setItemAnimator(animator);
        fieldAdapter = new VehicleFieldAdapter();
        listView.setAdapter(fieldAdapter);
        completeButton = findViewById(R.id.complete_button);
        completeButton.setEnabled(false);
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Does nothing without a series name, matching the rule in updateCompleteButton. Fields the
     * user skipped go out as they stand: plate and purchase date as null, mileage as -1.
     */
    public void submit() {
        if (carName == null) {
            return;
        }
        ApiRequests.addCarInfo(carName, plateNumber, mileage, buyTime).compose(RxUtils.ioToMainThread()).subscribe(new ResultObserver<Long>(this, true) {
            @Override
            protected void onSuccess(Long id) {
                showSnack(getString(R.string.vehicle_add_success));
                Intent intent = new Intent();
                // The caller reads the created record's id from this "id" extra, so the key must
                // match on both sides.
                intent.putExtra("id", id);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            protected void onFailure(String msg) {
                // On failure the activity stays open with every entered value intact, so the user
                // can retry with the same data.
                hideCircleProgress();
                showSnack(msg);
            }
        });
    }

    /**
     * Always reports ROW_COUNT items; there is no backing list, and the holder reads the
     * activity's fields for each position.
     */
    public class VehicleFieldAdapter extends RecyclerView.Adapter<VehicleFieldHolder> {

        @Override
        public VehicleFieldHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VehicleFieldHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle_edit, parent, false));
        }

        @Override
        public void onBindViewHolder(VehicleFieldHolder holder, int position) {
            holder.bindField(position);
        }

        @Override
        public int getItemCount() {
            return ROW_COUNT;
        }
    }

    class VehicleFieldHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;
        private TextView subNameView;
        private TextView valueView;
        private View dividerView;

        public VehicleFieldHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            subNameView = (TextView) itemView.findViewById(R.id.name_sub);
            valueView = (TextView) itemView.findViewById(R.id.value);
            dividerView = itemView.findViewById(R.id.divider);

            itemView.setOnClickListener(this);
        }

        /**
         * Each case sets the label and value for one row, showing the edit_empty placeholder until
         * that field is set; only the series row shows the secondary label.
         */
        private void bindField(int position) {
            switch (position) {
                case ROW_SERIES:
                    nameView.setText(R.string.vehicle_series);
                    subNameView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(carName)) {
                        valueView.setText(carName);
                    } else {
                        valueView.setText(R.string.edit_empty);
                    }
                    break;
                case ROW_PLATE:
                    nameView.setText(R.string.vehicle_plate);
                    subNameView.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(plateNumber)) {
                        valueView.setText(plateNumber);
                    } else {
                        valueView.setText(R.string.edit_empty);
                    }
                    break;
                case ROW_MILEAGE:
                    nameView.setText(R.string.vehicle_mile);
                    subNameView.setVisibility(View.GONE);
                    // Mileage -1 means unset; the stored meters are shown as whole kilometres by
                    // integer division, so 120000 becomes "120km" and 1500 would show "1km".
                    if (mileage != null && mileage >= 0) {
                        valueView.setText(mileage / 1000 + "km");
                    } else {
                        valueView.setText(R.string.edit_empty);
                    }
                    break;
                case ROW_BUY_TIME:
                    nameView.setText(R.string.vehicle_buy_time);
                    subNameView.setVisibility(View.GONE);
                    if (buyTime != null) {
                        // The date pattern comes from a string resource, so its layout follows the
                        // app's localized strings.
                        SimpleDateFormat fs = new SimpleDateFormat(getString(R.string.urgent_video_year_format));
                        valueView.setText(fs.format(new Date(buyTime)));
                    } else {
                        valueView.setText(R.string.edit_empty);
                    }
                    break;
            }
            // Uses the holder's adapter position rather than the bound position, hiding the
            // divider only on the last row (position 3 with ROW_COUNT 4).
            dividerView.setVisibility(getAdapterPosition() >= ROW_COUNT - 1 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            // Each row opens a different dialog. Every confirm callback stores the value, calls
            // notifyItemChanged for that row alone and re-runs updateCompleteButton.
            switch (getAdapterPosition()) {
                case ROW_SERIES:
                    FieldEditDialog dialogCarName = new FieldEditDialog(AddVehicleActivity.this);
                    dialogCarName.setDialogTitle(getString(R.string.car_name_title));
                    dialogCarName.setHint(getString(R.string.input_car_name_hint));
                    dialogCarName.setInputType(InputType.TYPE_CLASS_TEXT);
                    // The dialog settings bound series names to 1..20 characters.
                    dialogCarName.setMaxLength(20);
                    dialogCarName.setMinLength(1);
                    dialogCarName.setListener(new FieldEditDialog.OnTextConfirmListener() {
                        @Override
                        public void onConfirm(String carName) {
                            AddVehicleActivity.this.carName = carName;
                            fieldAdapter.notifyItemChanged(ROW_SERIES);
                            updateCompleteButton();
                        }
                    });
                    dialogCarName.show();
                    break;
                case ROW_PLATE:
                    CarPlateDialog dialogPlate = new CarPlateDialog(AddVehicleActivity.this);
                    dialogPlate.setPlateListener(new CarPlateDialog.PlateListener() {
                        @Override
                        public void onPlateConfirmed(String plate) {
                            plateNumber = plate;
                            fieldAdapter.notifyItemChanged(ROW_PLATE);
                            updateCompleteButton();
                        }
                    });
                    dialogPlate.show();
                    break;
                case ROW_MILEAGE:
                    FieldEditDialog dialogMileage = new FieldEditDialog(AddVehicleActivity.this);
                    dialogMileage.setDialogTitle(getString(R.string.vehicle_mile));
                    dialogMileage.setInputType(InputType.TYPE_CLASS_NUMBER);
                    dialogMileage.setHint(getString(R.string.input_mileage_hint));
                    // Six digits means at most 999999 km, which fits int parsing and, after the
                    // multiplication by 1000 below, a long in meters.
                    dialogMileage.setMaxLength(6);
                    dialogMileage.setMinLength(1);
                    dialogMileage.setListener(new FieldEditDialog.OnTextConfirmListener() {
                        @Override
                        public void onConfirm(String text) {
                            // Starts at -1 so that a parse failure leaves it negative; the confirm
                            // is then ignored and the previous mileage kept.
                            int interval = -1;
                            try {
                                interval = Integer.parseInt(text);
                            } catch (Exception ignored) {
                            }
                            if (interval >= 0) {
                                // Entered kilometres are stored in meters, so input "120" becomes
                                // 120000; the 1000L literal makes the multiplication long.
                                mileage = interval * 1000L;
                                fieldAdapter.notifyItemChanged(ROW_MILEAGE);
                                updateCompleteButton();
                            }
                        }
                    });
                    dialogMileage.show();
                    break;
                case ROW_BUY_TIME:
                    FieldDateDialog dialog = new FieldDateDialog(AddVehicleActivity.this);
                    // Opens the picker preset to the current time.
                    dialog.setSelectedTime(System.currentTimeMillis());
                    dialog.setTitle(getString(R.string.shopping_time));
                    dialog.setOnDateSetListener(new FieldDateDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(int year, int month, int day) {
                            Calendar cal = Calendar.getInstance();
                            // Zeroing first makes the time of day and milliseconds come from the
                            // epoch instant instead of the current moment, so the same picked date
                            // always yields the same value. The month is decremented because
                            // Calendar months are zero-based, while the listener's month is
                            // treated as 1-based.
                            cal.setTimeInMillis(0);
                            cal.set(year, month - 1, day);
                            buyTime = cal.getTimeInMillis();
                            fieldAdapter.notifyItemChanged(ROW_BUY_TIME);
                            updateCompleteButton();
                        }
                    });
                    dialog.show();
                    break;
            }
        }
    }

    /**
     * Only the series name gates submission; plate, mileage and date are optional.
     */
    public void updateCompleteButton() {
        if(carName!=null){
            completeButton.setEnabled(true);
        } else {
            completeButton.setEnabled(false);
        }
    }
}
