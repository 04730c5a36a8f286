/*
 * Lets the user choose which account car the device held by VehicleSelectorActivity is bound to,
 * or clear the choice to unbind it. Cars are fetched page by page with AccountCarTask into a list
 * read directly by the adapter. Each page request uses the last loaded car's id as its cursor. The
 * selection is kept as a car id, seeded from the device's current account car, so it follows the
 * car rather than a row. bindSelectedCar compares that id with the current binding, then finishes,
 * unbinds through the plugin, or binds. When the device has a positive bind ability, it runs
 * CarBindTask first.
 */
package com.mibetro.midrive.app.ui.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.request.car.AccountCarTask;
import com.mibetro.midrive.app.request.car.CarBindTask;
import com.mibetro.midrive.app.model.DBCarserviceAccountcar;
import com.mibetro.midrive.app.service.CarService;
import com.mibetro.midrive.app.ui.activity.vehicle.VehicleSelectorActivity;
import com.mibetro.midrive.base.utils.DebugLog;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.ImageLoader;
import com.mibetro.midrive.base.service.ImageLoaderFactory;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.adapter.BaseRecyclerAdapter;
import com.mibetro.midrive.base.ui.fragment.BaseRecyclerFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FragmentVehicleSelector extends BaseRecyclerFragment {

    private static final String TAG = "FragmentVehicleSelector";
    CarAdapter adapter;
    CarService accountService;
    /**
     * Loaded cars; the adapter's count and rows read it directly, and onLoadMore uses its last
     * element as the paging cursor.
     */
    List<DBCarserviceAccountcar> cars = new ArrayList<>();

    VehicleSelectorActivity activity;
    private ImageLoader imageLoader;
    /**
     * Id of the chosen car, or null for none; holding an id keeps the mark on the same car if rows
     * move.
     */
    Long selectedCarId;

    /**
     * Set by requestRefreshOnResume and consumed by the next onResume.
     */
    private boolean refreshOnResume = false;

    /**
     * Requests the page after the last loaded car; the list must be non-empty, since get(size - 1)
     * throws on an empty list.
     */
    @Override
    public void onLoadMore() {
        AccountCarTask task = new AccountCarTask(getActivity(), new VehicleSelectorLoadMoreCallback(this));
        task.request(cars.get(cars.size() - 1).getId());
    }

    public void loadCars() {
        showCircleProgress();
        setLoadMoreEnabled(false);
        // A null cursor asks for the first page.
        new AccountCarTask(getActivity(), new VehicleSelectorLoadCallback(this)).request((Long) null);
    }

    public void requestRefreshOnResume() {
        refreshOnResume = true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (VehicleSelectorActivity) getActivity();
        adapter = new CarAdapter();
        accountService = CarService.getInstance(getContext());
        imageLoader = ImageLoaderFactory.getImageLoader(getContext());

        setLayoutManager(new LinearLayoutManager(getContext()));
        addItemDecoration(new CarSpacingDecoration());
        setAdapter(adapter);

        // Pull-to-refresh is enabled here, unlike the bind-device list.
        enablePullRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshOnResume) {
            refreshOnResume = false;
            onRefresh();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Seeded in onViewCreated from the device's current account car, so each new view starts
        // from the existing binding.
        selectedCarId = activity.getCar().getAccountCarId();

        loadCars();
    }

    @Override
    public void onRefresh() {
        setLoadMoreEnabled(false);
        // Same first-page request as loadCars, but without progress.
        new AccountCarTask(getActivity(), new VehicleSelectorRefreshCallback(this)).request((Long) null);
    }

    /**
     * Finds the row of the current selection by id, then either clears the selection (same row
     * tapped) or moves it; e.g. with the selected car at row 3, tapping row 5 redraws rows 3 and
     * 5, while tapping row 3 sets the id to null. If the selected car isn't among the loaded rows,
     * index stays -1 and only the tapped row is redrawn.
     */
    public void selectCar(int position) {
        int index = -1;
        if (selectedCarId != null) {
            for (int i = 0; i < cars.size(); i++) {
                if (selectedCarId.equals(cars.get(i).getId())) {
                    index = i;
                    break;
                }
            }
        }

        // Tapping the selected car again clears the selection
        if (index == position) {
            selectedCarId = null;
            adapter.notifyItemChanged(position);
        } else {
            selectedCarId = cars.get(position).getId();
            if (index >= 0 && index < cars.size()) {
                adapter.notifyItemChanged(index);
            }
            adapter.notifyItemChanged(position);
        }
    }

    public void bindSelectedCar() {
        DBCarserviceAccountcar selectcar  = null;
        // selectcar stays null when nothing is chosen or the chosen id is not in the loaded list.
        if (selectedCarId != null) {
            for (int index = 0; index < cars.size(); index++) {
                if (selectedCarId.equals(cars.get(index).getId())) {
                    selectcar = cars.get(index);
                    break;
                }
            }
        }
        // Nothing changed, including both being null: close without any request.
        if (selectedCarId == null ? activity.getCar().getAccountCarId() == null
                : selectedCarId.equals(activity.getCar().getAccountCarId())) {
            activity.finish();
            return;
        }
        Map<String, IPlatformPlugin> plugins = MiDrive.getInstance(getContext()).getPlugins();

        // Without a plugin for the device's platform the screen just closes.
        if (plugins == null || plugins.get(activity.getCar().getPlugin()) == null) {
            activity.finish();
            return;
        }

        showCircleProgress();

        // The device is bound and no loaded car is chosen, so it is unbound from its current
        // account car; this branch also runs when the chosen id is not among the loaded cars.
        if (activity.getCar().getAccountCarId() != null && selectcar == null) {
            showCircleProgress();
            plugins.get(activity.getCar().getPlugin()).debindDeviceAccountCar(activity.getCar().getAccountCarId(), activity.getCar(), new VehicleSelectorUnbindCallback(this));

        } else {
            // With a positive bind ability, CarBindTask runs first with the car id and ability;
            // its callback receives the plugin map.
            if (activity.getCar().getBindAblity() != null && activity.getCar().getBindAblity() > 0) {
                CarBindTask carbindtask = new CarBindTask(getContext(), new VehicleSelectorAbilityCallback(this, plugins));
                carbindtask.request(selectedCarId, activity.getCar().getBindAblity());
            } else {
                // selectedCarId is never null here: a null id with no current binding finishes
                // above, and a null id with a binding takes the unbind branch, so unboxing to long
                // cannot throw.
                bindDevice(0, plugins.get(activity.getCar().getPlugin()), activity.getCar(), selectedCarId);
            }
        }
    }

    /**
     * Sends the bind request to the plugin; the outcome goes to VehicleSelectorBindCallback.
     */
    final void bindDevice(int ability, IPlatformPlugin plugin, final PlatformDevice selectedDevice, final long carId) {
        plugin.deviceBindVehicle(carId, selectedDevice, ability, new VehicleSelectorBindCallback(this));
    }

    /**
     * Rows come straight from cars, with one view type.
     */
    public class CarAdapter extends BaseRecyclerAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int i) {
            return new CarViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle_selector, parent, false));
        }

        @Override
        public void onBindItemHolder(RecyclerView.ViewHolder holder, int position) {
            CarViewHolder carHolder = (CarViewHolder) holder;
            carHolder.bind(position);
        }

        @Override
        public int getDataCount() {
            return cars.size();
        }

        @Override
        public int getDataViewType(int position) {
            return 1;
        }
    }

    class CarViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView logo;
        private ImageView checkbox;
        private TextView name;
        private View divider;

        public CarViewHolder(View itemView) {
            super(itemView);
            logo = (ImageView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            checkbox = (ImageView) itemView.findViewById(R.id.checkbox);
            divider = itemView.findViewById(R.id.divider);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            DBCarserviceAccountcar car = cars.get(position);
            // An empty logo URL leaves the ImageView as it is.
            if (!TextUtils.isEmpty(car.getLogoUrl())) {
                imageLoader.load(car.getLogoUrl(), logo);
            }
            name.setText(car.getCarName());

            checkbox.setVisibility(View.VISIBLE);
            // A row is checked only when its car id equals the selection; a null selection checks
            // none.
            boolean showCheck = selectedCarId != null ? selectedCarId.equals(car.getId()) : false;
            DebugLog.debug(TAG,position+ "--- "+showCheck);
            checkbox.setImageResource(showCheck ?
                    R.mipmap.ic_checkbox_checked : R.mipmap.ic_checkbox_unchecked);

            divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            selectCar(getAdapterPosition());
        }
    }

    public class CarSpacingDecoration extends RecyclerView.ItemDecoration {

        private int topOffset;

        public CarSpacingDecoration() {
            // 10 dp converted to pixels once at construction.
            topOffset = (int) DensityUtils.dpToPx(getActivity().getResources(), 10);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the first item gets the top gap.
            outRect.top = parent.getChildPosition(view) == 0 ? topOffset : 0;
        }
    }

}
