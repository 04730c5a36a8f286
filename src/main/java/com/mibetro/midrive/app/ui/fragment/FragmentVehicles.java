/*
 * Shows the account's cars as swipeable rows. A tap on a row's content opens VehicleDetailActivity
 * for that car, and the revealed action deletes it through CarDeleteTask. Loads and refreshes go
 * through AppUtils.syncAccountData and further pages through AccountCarTask, each with a callback
 * given this fragment. One SwipeHelper is shared with the host activity; every bound row registers
 * with it, and all rows are closed on each resume. refreshOnResume starts true, so the first
 * onResume performs the initial load, since onViewCreated starts none.
 */
package com.mibetro.midrive.app.ui.fragment;

import android.content.Intent;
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

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.request.car.AccountCarTask;
import com.mibetro.midrive.app.request.car.CarDeleteTask;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.app.model.DBCarserviceAccountcar;
import com.mibetro.midrive.app.service.CarService;
import com.mibetro.midrive.app.ui.activity.vehicle.VehicleDetailActivity;
import com.mibetro.midrive.app.ui.activity.vehicle.VehiclesActivity;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.service.ImageLoader;
import com.mibetro.midrive.base.service.ImageLoaderFactory;
import com.mibetro.midrive.base.ui.adapter.BaseRecyclerAdapter;
import com.mibetro.midrive.base.ui.fragment.BaseRecyclerFragment;
import com.mibetro.midrive.base.ui.view.SwipeHelper;
import com.mibetro.midrive.base.ui.view.SwipeLayout;

import java.util.ArrayList;
import java.util.List;

public class FragmentVehicles extends BaseRecyclerFragment {

    VehicleAdapter adapter;
    CarService accountService;
    /**
     * Loaded cars, read directly by the adapter and by row clicks through the adapter position.
     */
    List<DBCarserviceAccountcar> cars = new ArrayList<>();

    VehiclesActivity activity;
    private ImageLoader imageLoader;
    /**
     * Created in onCreate and handed to the activity before any row is bound.
     */
    SwipeHelper swipeManager;

    /**
     * onLoadMore sends this car's id as the paging cursor, so it must be set before load-more
     * fires.
     */
    DBCarserviceAccountcar selectedCar;

    boolean refreshPending;

    /**
     * Starts true so the first onResume loads the list.
     */
    private boolean refreshOnResume = true;

    public void requestRefreshOnResume() {
        refreshOnResume = true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (VehiclesActivity) getActivity();
        adapter = new VehicleAdapter();
        swipeManager = new SwipeHelper();
        activity.setSwipeHelper(swipeManager);
        accountService = CarService.getInstance(getContext());
        imageLoader = ImageLoaderFactory.getImageLoader(getContext());

        setLayoutManager(new LinearLayoutManager(getContext()));
        addItemDecoration(new VehicleSpacingDecoration());
        setAdapter(adapter);

        enablePullRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Open swipe rows are closed whenever the screen resumes, e.g. on return from the detail
        // screen.
        swipeManager.closeAll();
        if (refreshOnResume) {
            refreshOnResume = false;
            // Uses loadCars, with progress, rather than onRefresh.
            loadCars();
        }
    }

    @Override
    public void onRefresh() {
        // Load-more is turned off before syncing; results go to VehiclesRefreshCallback.
        setLoadMoreEnabled(false);

        AppUtils.syncAccountData(getContext(), new VehiclesRefreshCallback(this));
    }

    public void deleteCar(int position) {
        showCircleProgress();
        // The id is read before the asynchronous delete, so the callback gets both the id and the
        // row position it came from.
        long carId = cars.get(position).getId();
        CarDeleteTask cardeletetask = new CarDeleteTask(getActivity(), new VehiclesDeleteCallback(this, carId, position));
        cardeletetask.request(carId);
    }

    @Override
    public void onLoadMore() {
        // Requests the page following selectedCar's id.
        new AccountCarTask(getActivity(), new VehiclesLoadMoreCallback(this)).request(selectedCar.getId());
    }

    public void loadCars() {
        showCircleProgress();
        setLoadMoreEnabled(false);

        AppUtils.syncAccountData(getContext(), new VehiclesLoadCallback(this));
    }

    /**
     * One view type; count and rows come from cars.
     */
    public class VehicleAdapter extends BaseRecyclerAdapter {

        @Override
        public RecyclerView.ViewHolder onCreateItemHolder(ViewGroup parent, int i) {
            return new VehicleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle, parent, false));
        }

        @Override
        public void onBindItemHolder(RecyclerView.ViewHolder holder, int position) {
            VehicleViewHolder carHolder = (VehicleViewHolder) holder;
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

    class VehicleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private SwipeLayout swipe;
        private ImageView icon;
        private TextView name;
        private View divider;
        private View content;
        private TextView action;

        public VehicleViewHolder(View itemView) {
            super(itemView);
            swipe = (SwipeLayout) itemView.findViewById(R.id.swipe);
            icon = (ImageView) swipe.findViewById(R.id.icon);
            name = (TextView) swipe.findViewById(R.id.name);
            divider = swipe.findViewById(R.id.divider);
            content = swipe.findViewById(R.id.content);
            action = (TextView) swipe.findViewById(R.id.action);

            content.setOnClickListener(this);
            action.setOnClickListener(this);
        }

        public void bind(int position) {
            // Each bind registers the row's SwipeLayout with the shared helper.
            swipeManager.register(swipe);

            DBCarserviceAccountcar car = cars.get(position);
            // An empty logo URL leaves the icon untouched.
            if (!TextUtils.isEmpty(car.getLogoUrl())) {
                imageLoader.load(car.getLogoUrl(), icon);
            }
            name.setText(car.getCarName());

            // The first row has no divider above it.
            if (position == 0) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // The content and action views both use this holder as their listener, so the clicked
            // view's id picks the behaviour.
            if (v.getId() == R.id.action) {
                deleteCar(getAdapterPosition());
            } else if (v.getId() == R.id.content) {
                Intent intent = new Intent(getActivity(), VehicleDetailActivity.class);
                // The car id travels as a long extra named carId. The request is started on the
                // activity, so request code 1 comes back to the activity's onActivityResult rather
                // than this fragment's.
                intent.putExtra("carId", cars.get(getAdapterPosition()).getId());
                getActivity().startActivityForResult(intent, 1);
            }
        }
    }

    public class VehicleSpacingDecoration extends RecyclerView.ItemDecoration {

        private int topOffset;

        public VehicleSpacingDecoration() {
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
