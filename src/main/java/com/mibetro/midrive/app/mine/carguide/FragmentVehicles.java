/*
 * Shows the account's cars in a swipeable list, fetched from the server in pages and mirrored into
 * the local DatabaseService cache. refreshVehicles and reloadVehicles first call
 * AppUtils.reportOfflineDevices and ask for the first page only if that succeeds, while
 * loadMoreVehicles asks for the page after lastVehicle. Each page replaces or extends the shared
 * vehicles list, which the adapter, the view holders and unbindVehicle all read by position. When
 * the server can't be reached and nothing is shown yet, refreshVehicles falls back to the cached
 * cars. Swiping a row reveals an action that unbinds the car, and tapping the row opens
 * VehicleDetailActivity.
 */
package com.mibetro.midrive.app.mine.carguide;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.auth.AppUtils;
import com.mibetro.midrive.app.carservice.AccountCarListRequest;
import com.mibetro.midrive.app.carservice.DeleteAccountCarRequest;
import com.mibetro.midrive.app.model.DBCarserviceAccountcar;
import com.mibetro.midrive.app.service.DatabaseService;
import com.mibetro.midrive.app.view.SmartRefreshFragment;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.SwipeLayout;
import com.mibetro.midrive.base.ui.view.SwipeTouchListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.mibetro.midrive.base.util.DensityUtils;

import io.reactivex.functions.BiConsumer;

import java.util.ArrayList;
import java.util.List;

public class FragmentVehicles extends SmartRefreshFragment {

    /**
     * Backing list for the adapter. The loaders clear and refill it, and the offline fallback
     * swaps in the cached list, which works because the adapter reads this field on every call.
     */
    private List<DBCarserviceAccountcar> vehicles = new ArrayList<>();

    private SwipeTouchListener swipeManager;
    private VehicleAdapter adapter;

    /**
     * Last car appended from the server. Its id is the cursor for the next page and the lower
     * bound of the next cache delete, and it is reset to null when a fresh first page arrives.
     */
    private DBCarserviceAccountcar lastVehicle;
    /**
     * True only when the last page was full. unbindVehicle shows the empty state only when this is
     * false.
     */
    private boolean hasMore;
    /**
     * Starts true so the first onResume loads the list. requestRefresh sets it again so the next
     * resume reloads.
     */
    private boolean needsRefresh = true;

    /**
     * Set by a cast in onCreate, so the fragment only works inside VehiclesActivity.
     */
    private VehiclesActivity activity;
    private DatabaseService vehicleRepository;


    /**
     * Uses the adapter built in onCreate, so onCreate must have run first. The decoration reads
     * the activity's resources when it is constructed.
     */
    @Override
    public void lazyInit() {
        super.lazyInit();
        setLayoutManager(new LinearLayoutManager(getContext()));
        addItemDecoration(new VehicleItemDecoration());
        setAdapter(adapter);
    }

    /**
     * Registers the swipe listener as the activity's touch interceptor, so it sees touches before
     * the list does. The cast throws if the host is not a VehiclesActivity.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (VehiclesActivity) getActivity();
        adapter = new VehicleAdapter();
        swipeManager = new SwipeTouchListener();
        activity.setTouchInterceptor(swipeManager);
        vehicleRepository = DatabaseService.getInstance(getContext());
        disableMotionSplitting();
    }

    /**
     * Closes any row left swiped open, then loads once if a refresh is pending. Clearing the flag
     * before loading stops the next resume from loading again.
     */
    @Override
    public void onResume() {
        super.onResume();
        swipeManager.closeOpenLayout();
        if(needsRefresh){
            needsRefresh = false;
            refreshVehicles();
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
    }

    /**
     * First-page load behind a progress spinner. On success the list is rebuilt and the cache
     * synced. On failure with nothing shown, it falls back to the cache or a full-screen error;
     * with cars already shown, it only shows a snack. hasMore ends false on every failure path.
     */
    public void refreshVehicles() {
        showCircleProgress();
        // Load more stays off until a full page shows there may be more.
        setLoadMoreEnabled(false);
        AppUtils.reportOfflineDevices(getContext(), new BiConsumer<Boolean, String>() {
            @Override
            public void accept(Boolean success, String errorMessage) throws Exception {
                if (success) {
                    new AccountCarListRequest(getActivity(), new ResponseListener<List<DBCarserviceAccountcar>>() {
                        @Override
                        public void onResponse(List<DBCarserviceAccountcar> vs) {
                            hideCircleProgress();
                            // The list is cleared only once a response arrives, so the old rows
                            // stay visible while loading.
                            vehicles.clear();
                            lastVehicle = null;
                            if(vs != null && vs.size() > 0) {
                                for (DBCarserviceAccountcar accountCar:vs) {
                                    vehicles.add(accountCar);
                                    // Deletes cached rows whose ids lie between the previous car
                                    // and this one, then saves this car. For server ids 3 and 7,
                                    // it deletes 0 to 2, saves 3, deletes 4 to 6 and saves 7.
                                    // Cached rows above the last id are not touched here.
                                    vehicleRepository.deleteCarserviceAccountcarsBetween(lastVehicle != null ? lastVehicle.getId() + 1 : 0, accountCar.getId() - 1);
                                    vehicleRepository.saveCarserviceAccountcar(accountCar);
                                    lastVehicle = accountCar;
                                }
                            }
                            if (vehicles.size() > 0) {
                                setRecyclerVisibility(View.VISIBLE);
                                // Both the activity's and the fragment's error overlays are
                                // cleared.
                                activity.hideFullScreenError();
                                hideFullScreenError();
                                // A full page of 30 means more cars may follow
                                if(vs != null && vs.size() >= 30) {
                                    setLoadMoreEnabled(true);
                                    hasMore = true;
                                }else{
                                    hasMore = false;
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                setRecyclerVisibility(View.INVISIBLE);
                                activity.showEmpty();
                                hideFullScreenError();
                            }
                        }

                        @Override
                        public void onError(int error, String message) {
                            hideCircleProgress();
                            if (vehicles.size() == 0) {
                                List<DBCarserviceAccountcar> cached = vehicleRepository.loadAllCarserviceAccountcars();
                                if (cached != null && cached.size() > 0) {
                                    // The list reference is replaced rather than copied into. Load
                                    // more is turned off because lastVehicle is not updated from
                                    // the cache.
                                    vehicles = cached;
                                    setRecyclerVisibility(View.VISIBLE);
                                    activity.hideFullScreenError();
                                    hideFullScreenError();
                                    adapter.notifyDataSetChanged();
                                    setLoadMoreEnabled(false);
                                } else {
                                    setRecyclerVisibility(View.INVISIBLE);
                                    activity.hideFullScreenError();
                                    showFullScreenError(0);
                                }
                            } else {
                                activity.showSnack(message);
                            }
                            hasMore = false;
                        }
                    }).fetchAccountCars((Long) null);
                } else {
                    hideCircleProgress();
                    if (vehicles.size() == 0) {
                        List<DBCarserviceAccountcar> cached = vehicleRepository.loadAllCarserviceAccountcars();
                        if (cached != null && cached.size() > 0) {
                            vehicles = cached;
                            setRecyclerVisibility(View.VISIBLE);
                            activity.hideFullScreenError();
                            hideFullScreenError();
                            adapter.notifyDataSetChanged();
                            setLoadMoreEnabled(false);
                        } else {
                            setRecyclerVisibility(View.INVISIBLE);
                            activity.hideFullScreenError();
                            showFullScreenError(0);
                        }
                    } else {
                        activity.showSnack(errorMessage);
                    }
                    hasMore = false;
                }
            }
        });
    }

    /**
     * Appends the page after lastVehicle and continues the cache sync from that car's id, so a
     * prior load must have set lastVehicle. Errors go to showErrorAndFinish, and success ends with
     * finishRefreshing.
     */
    public void loadMoreVehicles(){
        AccountCarListRequest request = new AccountCarListRequest(getActivity(), new ResponseListener<List<DBCarserviceAccountcar>>() {
            @Override
            public void onError(int error, String message) {
                showErrorAndFinish(message);
            }

            @Override
            public void onResponse(List<DBCarserviceAccountcar> vs) {
                if(vs != null && vs.size() > 0) {
                    for (DBCarserviceAccountcar accountCar:vs) {
                        vehicles.add(accountCar);
                        vehicleRepository.deleteCarserviceAccountcarsBetween(lastVehicle != null ? lastVehicle.getId() + 1 : 0, accountCar.getId() - 1);
                        vehicleRepository.saveCarserviceAccountcar(accountCar);
                        lastVehicle = accountCar;
                    }
                }
                // Same full-page rule as the first load, but here load more is also switched off
                // on a short page.
                if(vs != null && vs.size() >= 30) {
                    setLoadMoreEnabled(true);
                    hasMore = true;
                }else{
                    setLoadMoreEnabled(false);
                    hasMore = false;
                }
                finishRefreshing();
            }
        });
        request.fetchAccountCars(lastVehicle.getId());
    }

    /**
     * Reloads the first page without a spinner. Failures only show a snack and finish refreshing,
     * keeping the current list. On success the list is rebuilt and cached the same way as in
     * refreshVehicles.
     */
    public void reloadVehicles(){
        setLoadMoreEnabled(false);
        AppUtils.reportOfflineDevices(getContext(), new BiConsumer<Boolean, String>() {
            @Override
            public void accept(Boolean success, String errorMessage) throws Exception {
                if (success) {
                    new AccountCarListRequest(getActivity(), new ResponseListener<List<DBCarserviceAccountcar>>() {
                        @Override
                        public void onResponse(List<DBCarserviceAccountcar> vs) {
                            // The error overlays are cleared before the data is checked. An empty
                            // result then hides the list again and shows the activity's empty
                            // view.
                            setRecyclerVisibility(View.VISIBLE);
                            activity.hideFullScreenError();
                            hideFullScreenError();
                            finishRefreshing();
                            vehicles.clear();
                            lastVehicle = null;
                            if(vs != null && vs.size() > 0) {
                                for (DBCarserviceAccountcar accountCar:vs) {
                                    vehicles.add(accountCar);
                                    vehicleRepository.deleteCarserviceAccountcarsBetween(lastVehicle != null ? lastVehicle.getId() + 1 : 0, accountCar.getId() - 1);
                                    vehicleRepository.saveCarserviceAccountcar(accountCar);
                                    lastVehicle = accountCar;
                                }
                            }
                            if (vehicles.size() <= 0) {
                                setRecyclerVisibility(View.INVISIBLE);
                                activity.showEmpty();
                            } else {
                                if(vs != null && vs.size() >= 30) {
                                    setLoadMoreEnabled(true);
                                    hasMore = true;
                                }else{
                                    hasMore = false;
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onError(int error, String message) {
                            activity.showSnack(message);
                            finishRefreshing();
                        }
                    }).fetchAccountCars((Long) null);
                } else {
                    activity.showSnack(errorMessage);
                    finishRefreshing();
                }
            }
        });
    }

    /**
     * Takes effect on the next onResume, not immediately.
     */
    public void requestRefresh() {
        needsRefresh = true;
    }

    /**
     * The id is read before the request so the cache delete uses the car that was tapped. The
     * later list removal looks the car up again by that id.
     */
    public void unbindVehicle(final int position) {
        showCircleProgress();
        final long carId = vehicles.get(position).getId();
        DeleteAccountCarRequest request = new DeleteAccountCarRequest(getActivity(), new ResponseListener<Boolean>() {
            @Override
            public void onError(int error, String message) {
                hideCircleProgress();
                activity.showSnack(message);
            }

            @Override
            public void onResponse(Boolean success) {
                hideCircleProgress();
                activity.showSnack(getString(R.string.debind_success));
                // The cache row is removed by the saved id even if the car has since left the
                // list. The list removal is skipped when no match is found.
                vehicleRepository.deleteCarserviceAccountcarByKey(carId);
                int index = -1;
                for (int i = 0; i < vehicles.size(); i++) {
                    if (vehicles.get(i).getId() == carId) {
                        index = i;
                        break;
                    }
                }
                if (index >= 0) {
                    vehicles.remove(index);
                    adapter.notifyItemRemoved(index);
                }
                // Forgets the swiped-open row that was just removed.
                swipeManager.releaseLayout();
                // While more pages may exist on the server, an empty list does not yet mean the
                // account has no cars.
                if (vehicles.size() == 0 && !hasMore) {
                    setRecyclerVisibility(View.INVISIBLE);
                    activity.showEmpty();
                    hideFullScreenError();
                }
                // Posts on the shared auto_refresh channel so screens observing it can reload.
                LiveDataBus.getInstance()
                        .with("auto_refresh", String.class)
                        .postValue("auto_refresh");
            }
        });
        request.deleteAccountCar(carId);
    }

    /**
     * One row with a swipe layout: the content view opens details and the action view unbinds.
     * Positions are read at click time through getAdapterPosition, so rows removed earlier are
     * accounted for.
     */
    class VehicleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private SwipeLayout swipeLayout;
        private ImageView iconView;
        private TextView nameView;
        private View dividerView;

        private View contentView;
        private TextView actionView;

        public VehicleViewHolder(View itemView) {
            super(itemView);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            iconView = (ImageView) swipeLayout.findViewById(R.id.icon);
            nameView = (TextView) swipeLayout.findViewById(R.id.name);
            dividerView = swipeLayout.findViewById(R.id.divider);

            contentView = swipeLayout.findViewById(R.id.content);
            actionView = (TextView) swipeLayout.findViewById(R.id.action);

            contentView.setOnClickListener(this);
            actionView.setOnClickListener(this);
        }

        public void bind(int position) {
            // Every bound row, recycled or new, is handed to the swipe listener.
            swipeManager.bindLayout(swipeLayout);
            DBCarserviceAccountcar vehicle = vehicles.get(position);
            nameView.setText(vehicle.getCarName());
            // The first row has no divider, and every other row shows one.
            if (position == 0) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.action) {
                unbindVehicle(getAdapterPosition());
            } else if (v.getId() == R.id.content) {
                Intent intent = new Intent(getActivity(), VehicleDetailActivity.class);
                intent.putExtra("carId", vehicles.get(getAdapterPosition()).getId());
                // Started from the activity with request code 1, so the result goes to the
                // activity's onActivityResult.
                getActivity().startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * Adds a 10 dp gap above the first row only. At a density of 2.0 that is 20 px.
     */
    public class VehicleItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public VehicleItemDecoration() {
            spacing = (int) DensityUtils.dpToPx(getActivity().getResources(), 10.0f);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the view at adapter position 0 gets the top gap. All other rows get none.
            outRect.top = parent.getChildAdapterPosition(view) == 0 ? spacing : 0;
        }
    }

    /**
     * Sizes and binds from the fragment's vehicles field, so a swapped list is seen after a notify
     * call.
     */
    public class VehicleAdapter extends RecyclerView.Adapter<VehicleViewHolder> {

        @Override
        public int getItemCount() {
            return vehicles.size();
        }

        @Override
        public void onBindViewHolder(VehicleViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public VehicleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VehicleViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_vehicle, parent, false));
        }
    }

}
