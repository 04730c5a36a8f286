/*
 * Lists the account's cars in a RecyclerView, lets the user pick at most one, and on confirm binds
 * a car to the activity's device, unbinds it, or leaves it unchanged. Pages of cars come from
 * AccountCarListRequest; a page of 30 or more turns load-more on. Each page is also written to
 * DatabaseService, which is read back only when the first load fails with nothing on screen. The
 * selection lives in accountCarId: it is seeded from the device when the view is created, changed
 * by toggleSelection, and read by confirmSelection, bindVehicle's callers and
 * ReplaceCheckCallback. Successful binds and unbinds post "auto_refresh" on LiveDataBus.
 */
package com.mibetro.midrive.app.mine.carguide;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.DBCarserviceAccountcar;
import com.mibetro.midrive.app.carservice.AccountCarListRequest;
import com.mibetro.midrive.app.carservice.AccountDeviceRequest;
import com.mibetro.midrive.app.service.DatabaseService;
import com.mibetro.midrive.app.view.SmartRefreshFragment;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.functions.BiConsumer;

public class FragmentVehicleSelector extends SmartRefreshFragment {

    private static final String TAG = FragmentVehicleSelector.class.getSimpleName();
    /**
     * Local copy of the car list, written for every page received and read back only by the
     * initial-load error path.
     */
    private DatabaseService accountCarStore;
    private VehicleAdapter vehicleAdapter;
    /**
     * Backing list for the adapter: cleared and refilled on the first load and on refresh,
     * appended to on load more. Every change must be followed by a notify call.
     */
    private List<DBCarserviceAccountcar> accountCars = new ArrayList<>();

    /**
     * Adds top spacing above the first item.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {

        /**
         * Computed once when the decoration is built, as 10 dp converted to pixels with the
         * activity's resources.
         */
        private int topSpacing = (int) DensityUtils.dpToPx(getActivity().getResources(), 10);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            // Every row other than the first is set to 0 explicitly, so only the first row gets
            // the top gap.
            outRect.top = position == 0 ? topSpacing : 0;
        }
    }

    public class VehicleAdapter extends RecyclerView.Adapter<VehicleViewHolder> {
        @NonNull
        @Override
        public VehicleViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            return new VehicleViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_vehicle_selector, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull VehicleViewHolder vehicleViewHolder, int i) {
            vehicleViewHolder.bind(i);
        }

        @Override
        public int getItemCount() {
            return accountCars.size();
        }
    }

    class VehicleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;
        private ImageView checkBox;
        private View dividerView;

        public VehicleViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            checkBox = itemView.findViewById(R.id.checkbox);
            dividerView = itemView.findViewById(R.id.divider);
            itemView.setOnClickListener(this);
        }


        public void bind(int position) {
            DBCarserviceAccountcar accountCar = accountCars.get(position);
            nameView.setText(accountCar.getCarName());
            checkBox.setVisibility(View.VISIBLE);
            // The divider is hidden on the first row, so it only ever separates two rows.
            dividerView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

            // A null selection leaves every row unchecked. The boxed Long ids are compared with
            // equals, not ==.
            boolean isCurrent = accountCarId == null ? false : accountCarId.equals(accountCar.getId());
            AppLog.logDebug(TAG, position + "--- " + isCurrent);

            checkBox.setImageResource(isCurrent ? R.mipmap.ic_checkbox_checked : R.mipmap.ic_checkbox_unchecked);
        }

        @Override
        public void onClick(View v) {
            toggleSelection(getAdapterPosition());
        }
    }

    /**
     * Id of the selected car, or null when none is selected. Rows are matched to it by id, so the
     * selection survives a reload of the list.
     */
    Long accountCarId;

    /**
     * Host activity, cast from _mActivity in onCreate. The cast throws if the fragment has a
     * different host. The activity supplies the device and the list, empty and error states.
     */
    VehicleSelectorActivity activity;

    @Override
    public void lazyInit() {
        super.lazyInit();
        // The first fetch waits until lazyInit rather than running in onCreate.
        loadAccountCars();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (VehicleSelectorActivity) _mActivity;
        vehicleAdapter = new VehicleAdapter();
        accountCarStore = DatabaseService.getInstance(getContext());
        setLayoutManager(new LinearLayoutManager(getContext()));
        addItemDecoration(new SpacingDecoration());
        setAdapter(vehicleAdapter);
        disableMotionSplitting();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Re-seeds the selection from the device's current binding each time the view is created,
        // discarding any earlier toggles.
        accountCarId = activity.getDevice().getAccountCarId();
    }

    /**
     * Works through the cases in order and stops at the first that applies. If the selection is
     * unchanged or no plugin exists for the device, it finishes. If the device has a car but the
     * selection is missing from the list, it unbinds. If the device has a positive bind ability,
     * it runs the replace check. Otherwise it binds with ability 0. Example: device bound to car 5
     * with the selection cleared gives a null match, so car 5 is unbound.
     */
    public void confirmSelection() {
        DBCarserviceAccountcar carserviceAccountcar = null;

        // find selected car
        if (accountCarId != null) {
            for (int i = 0; i < accountCars.size(); i++) {
                if (accountCarId.equals(accountCars.get(i).getId())) {
                    carserviceAccountcar = accountCars.get(i);
                    break;
                }
            }
        }
        // Null-safe comparison of the selection with the device's current car. If they are equal
        // there is nothing to send to the server.
        if (accountCarId == null ? activity.getDevice().getAccountCarId() == null
                : accountCarId.equals(activity.getDevice().getAccountCarId())) {
            activity.finish();
            return;
        }
        Map<String, IPlatformPlugin> devicePlugins = MiDrive.getInstanceFrom(getContext()).getPlatformPlugins();
        // Without a plugin for the device's platform value no bind call can be made, so the screen
        // simply closes.
        if (devicePlugins == null || devicePlugins.get(activity.getDevice().getPlugin()) == null) {
            activity.finish();
            return;
        }
        showCircleProgress();
        // carserviceAccountcar is null both when nothing is selected and when the selected id is
        // not among the loaded cars.
        if (activity.getDevice().getAccountCarId() != null && carserviceAccountcar == null) {
            showCircleProgress();
            devicePlugins.get(activity.getDevice().getPlugin()).debindDeviceAccountCar(activity.getDevice().getAccountCarId(), activity.getDevice(), new BiConsumer<Boolean, String>() {
                @Override
                public void accept(Boolean aBoolean, String errorMsg) throws Exception {
                    hideCircleProgress();
                    if (aBoolean) {
                        // Signals other screens listening on "auto_refresh" to reload.
                        LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
                        activity.finish();
                    } else {
                        activity.showSnack(errorMsg);
                    }
                }
            });
            return;
        }
        // A null or non-positive bind ability skips the server check and falls through to a plain
        // bind.
        if (activity.getDevice().getBindAblity() != null && activity.getDevice().getBindAblity() > 0) {
            AccountDeviceRequest accountDeviceRequest = new AccountDeviceRequest(getContext(), new ReplaceCheckCallback(this, devicePlugins));
            // Asks which devices are already bound to this car with that bind type.
            // ReplaceCheckCallback then chooses between a replace dialog and a direct bind.
            accountDeviceRequest.fetchDevicesByBindType(accountCarId, activity.getDevice().getBindAblity());
            return;
        }
        // By this point accountCarId is non-null: a null selection has already either matched a
        // null binding or taken the unbind branch, so unboxing to long cannot meet null.
        bindVehicle(0, devicePlugins.get(activity.getDevice().getPlugin()), activity.getDevice(), accountCarId);
    }

    /**
     * First load. Load more stays off until a page size is known.
     */
    public void loadAccountCars() {
        showCircleProgress();
        setLoadMoreEnabled(false);
        AccountCarListRequest carListRequest = new AccountCarListRequest(getActivity(), new ResponseListener<List<DBCarserviceAccountcar>>() {
            @Override
            public void onResponse(List<DBCarserviceAccountcar> response) {
                hideCircleProgress();
                accountCars.clear();
                if (response != null && response.size() > 0) {
                    DBCarserviceAccountcar prev = null;
                    for (DBCarserviceAccountcar currAccountCar : response) {
                        accountCars.add(currAccountCar);
                        // Calls the range delete from one past the previous id (0 for the first
                        // car) up to one below the current id. For example, ids 3 then 9 give 0 to
                        // 2, then 4 to 8.
                        accountCarStore.deleteCarserviceAccountcarsBetween(prev != null ? prev.getId() + 1 : 0, currAccountCar.getId() - 1);
                        accountCarStore.saveCarserviceAccountcar(currAccountCar);
                        prev = currAccountCar;
                    }
                }

                if (accountCars.size() > 0) {
                    setRecyclerVisibility(View.VISIBLE);
                    activity.hideFullScreenError();
                    activity.showList();
                    hideFullScreenError();
                    // A page of 30 or more is taken as full, so another page may follow.
                    if (response != null && response.size() >= 30) {
                        setLoadMoreEnabled(true);
                    }
                    vehicleAdapter.notifyDataSetChanged();
                } else {
                    setRecyclerVisibility(View.INVISIBLE);
                    activity.showEmpty();
                    hideFullScreenError();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                hideCircleProgress();
                // The stored copy is used only when nothing is shown yet. Otherwise the current
                // list stays and only a snack reports the error.
                if (accountCars.size() == 0) {
                    List<DBCarserviceAccountcar> list = accountCarStore.loadAllCarserviceAccountcars();
                    if (list != null && list.size() > 0) {
                        for (DBCarserviceAccountcar currAccountCar : list) {
                            accountCars.add(currAccountCar);
                        }
                        setRecyclerVisibility(View.VISIBLE);
                        activity.hideFullScreenError();
                        activity.showList();
                        hideFullScreenError();
                        vehicleAdapter.notifyDataSetChanged();
                        setLoadMoreEnabled(false);
                    } else {
                        setRecyclerVisibility(View.INVISIBLE);
                        activity.hideFullScreenError();
                        // No stored cars either, so the fragment's own full-screen error replaces
                        // the list.
                        showFullScreenError(0);
                    }
                } else {
                    activity.showSnack(errorMsg);
                }
            }
        });
        // A null cursor requests the first page.
        carListRequest.fetchAccountCars(null);
    }

    private boolean refreshPending = false;

    public void markRefreshPending() {
        refreshPending = true;
        // autoRefresh makes the refresh layout run its refresh, which ends up in onRefresh.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        setLoadMoreEnabled(false);
        AccountCarListRequest carListRequest = new AccountCarListRequest(getActivity(), new ResponseListener<List<DBCarserviceAccountcar>>() {
            @Override
            public void onResponse(List<DBCarserviceAccountcar> response) {
                finishRefreshing();
                setRecyclerVisibility(View.VISIBLE);
                activity.hideFullScreenError();
                hideFullScreenError();
                setNoMoreData(false);
                // The list is rebuilt from scratch. The selection still holds because rows are
                // matched by id.
                accountCars.clear();
                if (response != null && response.size() > 0) {
                    DBCarserviceAccountcar prev = null;
                    for (DBCarserviceAccountcar currAccountCar : response) {
                        accountCars.add(currAccountCar);
                        accountCarStore.deleteCarserviceAccountcarsBetween(prev != null ? prev.getId() + 1 : 0, currAccountCar.getId() - 1);
                        accountCarStore.saveCarserviceAccountcar(currAccountCar);
                        prev = currAccountCar;
                    }
                }
                if (accountCars.size() <= 0) {
                    setRecyclerVisibility(View.INVISIBLE);
                    activity.showEmpty();
                } else {
                    activity.showList();
                    if (response != null && response.size() >= 30) {
                        setLoadMoreEnabled(true);
                    }
                    vehicleAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                finishRefreshing();
                activity.showSnack(errorMsg);
                setNoMoreData(false);
            }
        });
        carListRequest.fetchAccountCars(null);
    }

    /**
     * Finds the row holding the current selection. Tapping that row again clears the selection;
     * tapping another row moves the selection there. Only the affected rows are redrawn. Example:
     * with row 2 selected, tapping 2 clears it and redraws 2, while tapping 5 selects row 5's id
     * and redraws rows 2 and 5.
     */
    public void toggleSelection(int position) {
        int oldSelected = -1;
        for (int i = 0; i < accountCars.size(); i++) {
            // oldSelected stays -1 when the selected id is not in the list, and then only the
            // tapped row is redrawn.
            if (accountCarId != null && accountCarId.equals(accountCars.get(i).getId())) {
                oldSelected = i;
                break;
            }
        }
        if (oldSelected == position) {
            accountCarId = null;
            vehicleAdapter.notifyItemChanged(position);
            return;
        }
        accountCarId = accountCars.get(position).getId();
        if (oldSelected >= 0 && oldSelected < accountCars.size()) {
            vehicleAdapter.notifyItemChanged(oldSelected);
        }
        vehicleAdapter.notifyItemChanged(position);
    }

    /**
     * Asks the plugin to bind carId to the device with the given bind ability. Callers show
     * progress first, and the callback hides it. On success it posts "auto_refresh" and shows a
     * dialog whose single button finishes the activity. On failure it shows the error in a snack.
     */
    final void bindVehicle(int bindAbility, IPlatformPlugin devicePlugin, PlatformDevice device, long carId) {
        devicePlugin.deviceBindVehicle(carId, device, bindAbility, new BiConsumer<Boolean, String>() {
            @Override
            public void accept(Boolean aBoolean, String errorMsg) throws Exception {
                hideCircleProgress();
                if (aBoolean) {
                    LiveDataBus.getInstance().with("auto_refresh", String.class).postValue("auto_refresh");
                    MessageDialog messageDialog = new MessageDialog(getContext());
                    messageDialog.setTitleText(getString(R.string.bind_success));
                    messageDialog.setMessageText(getString(R.string.vehicle_selector_bind_success_info));
                    messageDialog.setSingleButton(getString(R.string.know), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.finish();
                        }
                    });
                    // Not cancelable, so the screen closes only through the button.
                    messageDialog.setCancelable(false);
                    messageDialog.show();
                } else {
                    activity.showSnack(errorMsg);
                }
            }
        });
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        AccountCarListRequest devicesRequest = new AccountCarListRequest(getActivity(),
                new ResponseListener<List<DBCarserviceAccountcar>>() {
                    @Override
                    public void onResponse(List<DBCarserviceAccountcar> response) {
                        if (response != null && response.size() > 0) {
                            // prev starts at the last car already shown, so the delete range
                            // continues across page boundaries.
                            DBCarserviceAccountcar prev = accountCars.get(accountCars.size() - 1);
                            for (DBCarserviceAccountcar currAccountCar : response) {
                                accountCars.add(currAccountCar);
                                accountCarStore.deleteCarserviceAccountcarsBetween(prev != null ? prev.getId() + 1 : 0, currAccountCar.getId() - 1);
                                accountCarStore.saveCarserviceAccountcar(currAccountCar);
                                prev = currAccountCar;
                            }
                            vehicleAdapter.notifyDataSetChanged();
                        }
                        if (response != null && response.size() >= 30) {
                            setLoadMoreEnabled(true);
                        } else {
                            setLoadMoreEnabled(false);
                        }
                        finishRefreshing();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        showErrorAndFinish(errorMsg);
                    }
                });
        // In this class load more is enabled only right after a page of 30 or more cars has been
        // added, which keeps the list non-empty for this cursor lookup.
        devicesRequest.fetchAccountCars(accountCars.get(accountCars.size() - 1).getId());
    }
}
