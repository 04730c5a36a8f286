/*
 * Lists trips grouped by date, with pull-to-refresh and paging, and for device type 1 also shows a
 * statistics header and a card for records waiting to upload. Each request goes through
 * WheelPathPresenter.requestWheelPaths, and the result returns through showPathList or showError.
 * showPathList updates the statistics on a first page, keeps the last trip as the paging cursor,
 * rebuilds or extends dateGroups and hands them to RouteAdapter. initViews has to run before
 * initData and before any LiveDataBus event arrives, because those use the views and adapter it
 * binds. deviceType, pathSource and dateGroups are the state that refreshes, paging and
 * device-type switches all read and reset.
 */
package com.mibetro.midrive.app.mine.travel;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.auth.AppUtils;
import com.mibetro.midrive.app.mine.travel.upload.DelayUpLoadActivity;
import com.mibetro.midrive.app.model.DBGpsInfo;
import com.mibetro.midrive.app.model.TemporaryPathData;
import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.app.service.DatabaseService;
import com.mibetro.midrive.app.view.MainRefreshFooter;
import com.mibetro.midrive.app.view.MainRefreshHeader;
import com.mibetro.midrive.app.view.WeakImageSpan;
import com.mibetro.midrive.base.analytics.Analytics;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.map.model.RouteRecord;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.DensityUtils;
import com.mibetro.midrive.base.util.NavigationUtils;
import com.mibetro.midrive.base.util.TimeUtils;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WheelPathFragment extends WheelPathBaseFragment implements View.OnClickListener {

    private static final String TAG = WheelPathFragment.class.getSimpleName();

    /**
     * Bundle keys under which newInstance stores its two arguments and onCreate reads them back.
     */
    private static final String ARG_PATH_SOURCE = "param1";

    private static final String ARG_DEVICE_TYPE = "param2";

    /**
     * Device category codes; the literal 1 compared against deviceType throughout the class equals
     * TYPE_TRIP.
     */
    public static final int TYPE_TRIP = 1;
    public static final int TYPE_DEVICE_TWO = 2;
    public static final int TYPE_DEVICE_THREE = 3;
    public static final int REQUEST_CODE_A = 100;
    public static final int REQUEST_CODE_B = 200;

    private SmartRefreshLayout refreshLayout;
    private ConstraintLayout statisticsLayout;
    private TextView hourText;
    private TextView minText;
    private TextView timesText;
    private TextView maxKmText;
    private TextView avgSpeedText;
    private TextView kmText;
    private TextView totalKmDescText;

    private AppBarLayout appBarLayout;

    /**
     * Last trip of the most recent page; its start timestamp is the cursor that onLoadMore sends
     * as startTs.
     */
    WheelPathReDesignBean.ListBean lastBean;
    WheelPathReDesignBean.ListBean currentBean;
    /**
     * Boxed value, so each `deviceType == 1` check unboxes it; it starts as TYPE_DEVICE_TWO until
     * arguments or the device-type event replace it.
     */
    private Integer deviceType = TYPE_DEVICE_TWO;

    private RouteAdapter adapter;
    /**
     * Groups handed to the adapter, one per date, in the order trips arrived; refresh paths clear
     * it and load-more appends to it.
     */
    private List<PathDateGroup> dateGroups = new ArrayList<>();
    private CardView uploadCard;
    private TextView recordCountText;
    private ValueAnimator mileageAnimator;
    private RecyclerView recyclerView;
    /**
     * Layout params of the refresh layout, kept so loadUserId can change the bottom margin without
     * fetching them again.
     */
    private FrameLayout.LayoutParams refreshLayoutParams;
    private Context context;
    /**
     * Kept up to date by the AppBarLayout offset listener and read by the event observers, which
     * use it to decide whether to expand the header.
     */
    private AppBarState appBarState;
    private Integer pathSource;
    private List<WheelPathReDesignBean.ListBean> trips = new ArrayList<>();
    private final Map<String, List<WheelPathReDesignBean.ListBean>> tripGroupMap = new LinkedHashMap<>();

    private enum AppBarState {
        EXPANDED,
        COLLAPSED,
        INTERNEDIATE
    }


    /**
     * For device type 1, counts GPS records in the local database that have not been uploaded for
     * userId. If there are any, it shows the upload card and reserves a 54dp bottom margin so the
     * list stays above the card. Otherwise, or for any other device type, the card is hidden and
     * the margin goes back to 0.
     */
    private void loadUserId() {
        AppLog.logDebug("sssss", "sssshowPendingData  ");
        if (deviceType == 1) {
            List<DBGpsInfo> dbGpsInfos = DatabaseService.getInstance(context).queryUnuploadedGpsInfo(userId);
            if (null != dbGpsInfos && dbGpsInfos.size() > 0) {
                refreshLayoutParams.bottomMargin = (int) DensityUtils.dpToPx(getResources(), 54);
                uploadCard.setVisibility(View.VISIBLE);
                recordCountText.setText(
                        String.format(getString(R.string.need_to_upload_record_count), dbGpsInfos.size()));
            } else {
                refreshLayoutParams.bottomMargin = (int) DensityUtils.dpToPx(getResources(), 0);
                uploadCard.setVisibility(View.GONE);
            }
        } else {
            refreshLayoutParams.bottomMargin = (int) DensityUtils.dpToPx(getResources(), 0);
            uploadCard.setVisibility(View.GONE);
        }
    }


    /**
     * The statistics header is shown only for device type 1; other types get only the list.
     */
    private void updateStatisticsVisibility() {
        if (deviceType == 1) {
            statisticsLayout.setVisibility(View.VISIBLE);
        } else {
            statisticsLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void lazyInit() {
        super.lazyInit();
        // Loads only when the lifecycle is exactly STARTED; in any other state this lazy init does
        // not trigger a load.
        if (getLifecycle().getCurrentState() == Lifecycle.State.STARTED) {
            loadUserId();
            ((WheelPathPresenter) presenter).requestWheelPaths(null,null,null,null,pathSource,deviceType,false);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Ignores taps that ClickThrottle treats as too quick after the previous one.
        if (ClickThrottle.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.cardView) {
            Intent intent = DelayUpLoadActivity.createIntent(context);
            startActivity(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wheel_path_list;
    }

    /**
     * Both must be non-null, because putInt unboxes them.
     */
    public static WheelPathFragment newInstance(Integer pathSource, Integer deviceType) {
        WheelPathFragment fragment = new WheelPathFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PATH_SOURCE, pathSource);
        args.putInt(ARG_DEVICE_TYPE, deviceType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt returns 0 for a key that is missing, so a bundle without these keys sets both
        // fields to 0 rather than keeping the defaults.
        if (getArguments() != null) {
            pathSource = getArguments().getInt(ARG_PATH_SOURCE);
            deviceType = getArguments().getInt(ARG_DEVICE_TYPE);
        }

        // The observer is tied to this fragment's lifecycle. It expands the header, triggers an
        // animated refresh (which calls onRefresh) and re-checks the upload card.
        LiveDataBus.getInstance().with("notify_wheel_path_head_or_list", Integer.class).observe(this, integer -> {
            if (appBarState != AppBarState.EXPANDED) {
                appBarLayout.setExpanded(true);
            }
            refreshLayout.autoRefresh();
            loadUserId();
        });


        // A device-type switch updates the header visibility and upload card first, then clears
        // the groups so the first-page response rebuilds the list from scratch.
        LiveDataBus.getInstance().with("wheel_path_deviceType", Integer.class).observe(this, integer -> {
            deviceType = integer;
            updateStatisticsVisibility();
            loadUserId();
            dateGroups.clear();
            if (appBarState != AppBarState.EXPANDED) {
                appBarLayout.setExpanded(true);
            }
            ((WheelPathPresenter) presenter).requestWheelPaths(null,null,null,null,pathSource,deviceType,false);
        });

    }

    @Override
    protected void initData() {

        // The group and child positions index straight into dateGroups, so the list must still
        // match what the adapter displays.
        adapter.setOnChildClickListener((view, vh, groupPosition, childPosition) -> {
            if (ClickThrottle.isFastClick()) {
                return;
            }
            if (dateGroups.isEmpty()) {
                return;
            }

            Analytics.trackEvent("1");

            PathChildItem pathChildItem = dateGroups.get(groupPosition).children.get(childPosition);
            WheelPathReDesignBean.ListBean pathBean = pathChildItem.pathBean;
            // Kept in a field as well as the local, so that code outside this listener can see
            // which trip was tapped.
            this.pathBean = pathBean;

            // For category 1, storeType picks the path: null, 0 or 2 opens the detail page, 1
            // shows a "being processed" message, and any other value asks for storage permission
            // and then calls uploadRecord.
            if (pathBean.getDeviceCategory() == 1) {
                Integer storeType = pathBean.getStoreType();
                if (null == storeType || storeType == 2 || storeType == 0) {
                    // The trip and its distance are packed into a serializable object and passed
                    // to the detail route under "key_path_info".
                    TemporaryPathData build = new TemporaryPathData.Builder(context, pathBean.getDistance())
                            .setPathBean(pathBean).build();
                    Bundle args = new Bundle();
                    args.putSerializable("key_path_info", build);
                    NavigationUtils.navigateFromActivityWithBundle("/app_second/wheelPathDetail",
                            _mActivity, args);
                } else if (null != storeType && storeType == 1) {
                    showSnack(getString(R.string.trip_being_processed));
                } else {
                    ((BaseActivity) getActivity()).runWithPermissions(() -> ((WheelPathPresenter) presenter).uploadRecord(pathBean.getId())
                            , null, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                }
            } else if (pathBean.getDeviceCategory() == 2) {
                openTripDetails(pathBean);

            } else if (pathBean.getDeviceCategory() == 3) {
                openPluginTripDetails(pathBean);

            }
        });

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Clearing here means that if a refresh returns no trips, the list ends up empty
                // rather than showing old groups.
                if (!dateGroups.isEmpty()) {
                    dateGroups.clear();
                }
                ((WheelPathPresenter) presenter).requestWheelPaths(null,null,null,null,pathSource,deviceType,false);
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Does nothing until a page with trips has set lastBean. The next page is
                // requested as trips from the last start timestamp, with isLoadMore true so the
                // results are appended.
                if (lastBean != null) {
                    long lastTs = lastBean.getStartTs();
                    ((WheelPathPresenter) presenter).requestWheelPaths(null,lastTs,null,null,pathSource,deviceType,true);
                }
            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // An offset of 0 means fully expanded. An absolute offset equal to or greater than
                // the total scroll range means collapsed, and anything in between is intermediate.
                // For example, with a range of 300, an offset of -120 is intermediate and -300 is
                // collapsed.
                if (verticalOffset == 0) {
                    appBarState = AppBarState.EXPANDED;
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    if (appBarState != AppBarState.COLLAPSED) {
                        appBarState = AppBarState.COLLAPSED;
                    }
                } else if (appBarState != AppBarState.INTERNEDIATE) {
                    appBarState = AppBarState.INTERNEDIATE;
                }
            }
        });
    }

    /**
     * Builds only a minimal RouteRecord (trip id, device id, favorite flag) and opens the plugin
     * that matches the trip's device module and type. If no plugin matches, nothing happens.
     */
    private void openPluginTripDetails(WheelPathReDesignBean.ListBean bean) {
        DeviceType deviceType = new DeviceType();
        deviceType.setModule(bean.getDeviceModule());
        deviceType.setType(bean.getDeviceType());
        IPlatformPlugin iPlatformPlugin =
                AppUtils.findPluginForDevice(context, deviceType);
        RouteRecord routeRecord = new RouteRecord();
        routeRecord.setRouteName(bean.getId());
        routeRecord.setCategory(bean.getDeviceId());
        routeRecord.setFavorite(true);
        if (null != iPlatformPlugin) {
            iPlatformPlugin.startTripDetailsActivity(context, routeRecord);
        }
    }

    @Override
    protected void initViews(View view) {
        refreshLayout = view.findViewById(R.id.smartLayout);
        // The cast expects the refresh layout to sit inside a FrameLayout.
        refreshLayoutParams = (FrameLayout.LayoutParams) refreshLayout.getLayoutParams();
        refreshLayout.setRefreshHeader(new MainRefreshHeader(_mActivity));
        refreshLayout.setRefreshFooter(new MainRefreshFooter(_mActivity));
        // Load-more stays off until showPathList sees a full page.
        refreshLayout.setEnableLoadMore(false);

        statisticsLayout = view.findViewById(R.id.clStatistices);
        hourText = view.findViewById(R.id.tvHour);
        minText = view.findViewById(R.id.tvMin);
        timesText = view.findViewById(R.id.tvTimes);
        maxKmText = view.findViewById(R.id.tvMaxKm);
        avgSpeedText = view.findViewById(R.id.tvAvgSpeed);
        kmText = view.findViewById(R.id.tvKm);
        totalKmDescText = view.findViewById(R.id.tvTotalKmDesc);
        updateStatisticsVisibility();

        appBarLayout = view.findViewById(R.id.appbarLayout);

        recyclerView = view.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RouteAdapter(requireContext());
        recyclerView.setAdapter(adapter);

        uploadCard = view.findViewById(R.id.cardView);
        uploadCard.setOnClickListener(this);
        recordCountText = view.findViewById(R.id.tvRecordCount);
    }


    /**
     * Turns trips into date groups, starting a new group whenever an item's date differs from the
     * previous group's date. Only adjacent items with the same date share a group. On load-more it
     * continues the last existing group, so a page that starts on the same date as the previous
     * page ended extends that group instead of creating a duplicate header. Otherwise it clears
     * and rebuilds.
     */
    private void buildDateGroups(List<WheelPathReDesignBean.ListBean> list, boolean isLoadMore) {
        PathDateGroup lastGroup = null;

        if (isLoadMore) {
            if (dateGroups.size() > 0) {
                lastGroup = dateGroups.get(dateGroups.size() - 1);
            }
        } else {
            dateGroups.clear();
        }

        for (WheelPathReDesignBean.ListBean item : list) {
            // A PathDateGroup is built for every item, but it is added only when its date string
            // starts a new run; otherwise it is dropped.
            PathDateGroup group = new PathDateGroup(context, item.getStartTs());
            String key = group.getDate();
            if (null == lastGroup || !lastGroup.getDate().equals(key)) {
                dateGroups.add(group);
                lastGroup = group;
            }
            // Pairs the item with lastGroup, which after the check above is the group for the
            // item's date.
            new PathChildItem(lastGroup, item);
        }
    }


    @Override
    public void showError(Throwable e) {
        // Ends whichever indicator is active, so a failed request does not leave the header or
        // footer spinning.
        if (refreshLayout.getState() == RefreshState.Refreshing) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.getState() == RefreshState.Loading) {
            refreshLayout.finishLoadMore();
        }
        showSnack(getString(R.string.net_error));
    }

    private void setScrollFlags(boolean isScroll) {
        // Changes the scroll flags of the app bar's first child, which decides whether the header
        // collapses as the list scrolls.
        View child = appBarLayout.getChildAt(0);
        AppBarLayout.LayoutParams lp = (AppBarLayout.LayoutParams) child.getLayoutParams();
        if (isScroll) {
            // With trips present, the header scrolls away until it is collapsed and re-enters only
            // in collapsed form.
            lp.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED);
            child.setLayoutParams(lp);
        } else {
            // With no trips, the header is pinned so an empty list cannot collapse it.
            lp.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL);
            child.setLayoutParams(lp);
        }
    }

    /**
     * Copies the trip into the general-purpose slots of RouteRecord: id into routeName, distance
     * truncated to int into count, end address into note, end POI into description, max speed as
     * text into imageUrl, start POI into endAddress, and storage config into label. The activity
     * that receives the record has to read it with this same mapping.
     */
    private void openTripDetails(WheelPathReDesignBean.ListBean bean) {
        RouteRecord routeRecord = new RouteRecord();
        routeRecord.setRouteName(bean.getId());
        routeRecord.setCount(bean.getDistance().intValue());
        routeRecord.setNote(bean.getEndAddress());
        routeRecord.setDescription(bean.getEndPoi());
        routeRecord.setImageUrl(String.valueOf(bean.getMaxSpeed()));
        routeRecord.setStartAddress(bean.getStartAddress());
        routeRecord.setEndAddress(bean.getStartPoi());
        routeRecord.setStartTime(bean.getStartTs().longValue());
        routeRecord.setEndTime(bean.getEndTs());
        routeRecord.setCategory(bean.getDeviceId());
        routeRecord.setLabel(bean.getStorageConfigType());

        DeviceType deviceType = new DeviceType();
        deviceType.setModule(bean.getDeviceModule());
        deviceType.setType(bean.getDeviceType());
        IPlatformPlugin iPlatformPlugin =
                AppUtils.findPluginForDevice(context, deviceType);
        if (null != iPlatformPlugin) {
            iPlatformPlugin.startTripDetailsActivity(context, routeRecord);
        }
    }

    @Override
    public void showPathList(WheelPathReDesignBean data, boolean loadMore) {
        // With no data, it only stops the active indicator and, for device type 1, shows the empty
        // view; the existing groups and statistics are left as they are.
        if (data == null) {
            if (loadMore) {
                refreshLayout.finishLoadMore();
            } else {
                refreshLayout.finishRefresh();
            }
            if (deviceType == 1) {
                adapter.showEmptyView(true);
            }
            return;
        }
        WheelPathReDesignBean.DeviceTripStatisticsDTOBean deviceTripStatisticsDTO = data.getDeviceTripStatisticsDTO();
        // Statistics are refreshed only on first pages; load-more pages leave the header
        // unchanged.
        if (!loadMore) {
            updateStatistics(deviceTripStatisticsDTO);
        }

        List<WheelPathReDesignBean.ListBean> list = data.getList();
        // Paging is enabled only when the page holds at least 10 trips. A page of 9 turns
        // load-more off, and a page of 10 leaves it on.
        refreshLayout.setEnableLoadMore(list != null && list.size() >= 10);
        if (list != null && list.size() > 0) {
            lastBean = list.get(list.size() - 1);
            buildDateGroups(list, loadMore);
        }

        if (!loadMore) {
            // The indicator is closed after a 500 ms delay rather than immediately.
            refreshLayout.finishRefresh(500);
        } else {
            refreshLayout.finishLoadMore(500);
        }
        // The adapter receives the full group list every time, including groups appended by
        // load-more.
        adapter.setGroupsWithType(dateGroups, deviceType);

        if (dateGroups.size() > 0) {
            setScrollFlags(true);
        } else {
            if (deviceType == 1) {
                adapter.showEmptyView(true);
            }
            setScrollFlags(false);
        }
    }

    /**
     * With no DTO or no total distance, every field is reset to zero and the plain mileage label
     * is shown. Otherwise totalDistance is divided by 1000 for display, and the other fields are
     * filled only for device type 1. totalTime is used as milliseconds: 30000 distance and
     * 5,400,000 ms give 30.0 over 1.5 hours, an average of 20.0.
     */
    private void updateStatistics(WheelPathReDesignBean.DeviceTripStatisticsDTOBean deviceTripStatisticsDTO) {
        if (deviceTripStatisticsDTO == null || deviceTripStatisticsDTO.getTotalDistance() == null) {
            hourText.setText("0");
            minText.setText("0");
            kmText.setText("0");
            timesText.setText("0");
            maxKmText.setText("0.0");
            avgSpeedText.setText("0");
            totalKmDescText.setText(getString(R.string.total_mileage));
            return;
        }

        Float totalDistance = deviceTripStatisticsDTO.getTotalDistance() / 1000F;
        if (deviceType == 1) {

            Float maxDistance = deviceTripStatisticsDTO.getMaxDistance() / 1000F;
            Long totalTime = deviceTripStatisticsDTO.getTotalTime();
            Integer totalTrips = deviceTripStatisticsDTO.getCount();
            double avgSpeed = 0;
            // Skips the division when the total time is 0, so the average speed stays 0 rather
            // than becoming infinite.
            if (totalTime > 0) {
                float totalHours = totalTime / 3600F / 1000F;
                avgSpeed = totalDistance / totalHours;
            }

            hourText.setText(String.valueOf(TimeUtils.splitToHoursMinutes(totalTime).first));
            minText.setText(String.valueOf(TimeUtils.splitToHoursMinutes(totalTime).second));
            timesText.setText(String.valueOf(totalTrips));
            maxKmText.setText(String.format(Locale.getDefault(), "%.1f", maxDistance));
            avgSpeedText.setText(String.format(Locale.getDefault(), "%.1f", avgSpeed));
        }
        updateMileageText(totalDistance);

        // A single animator is created once and reused. Each frame writes the current value to
        // kmText with one decimal place.
        if (mileageAnimator == null) {
            mileageAnimator = new ValueAnimator();
            mileageAnimator.addUpdateListener(animation -> {
                Float currentRange = (Float) mileageAnimator.getAnimatedValue();
                kmText.setText(String.format(Locale.getDefault(), "%.1f", currentRange));
            });
        }
        // Every statistics update replays the count-up from 0 to the new total over one second.
        mileageAnimator.setFloatValues(0F, totalDistance);
        mileageAnimator.setDuration(1000);
        mileageAnimator.start();
    }

    private void updateMileageText(Float totalDistance) {
        // A null or zero total keeps the plain mileage label, with no lap count and no icon.
        if (totalDistance == null || totalDistance == 0) {
            totalKmDescText.setText(R.string.total_mileage);
            return;
        }
        // 按北京三环一圈48公里折算圈数
        float laps = totalDistance / 48;
        // laps is formatted into the localized template. Below, an icon replaces two characters of
        // the result.
        String mileage = String.format(Locale.getDefault(), getString(R.string.circling_beijing_third_ring), laps);
        // k is one past the start of " xx ", which is the first "x". For example, a match at index
        // 10 gives k = 11, and the span covers characters 11 and 12. With no match, indexOf
        // returns -1 and k is 0.
        int k = mileage.indexOf(" xx ") + 3 - 2;
        SpannableString spannableString = new SpannableString(mileage);

        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.mipmap.praise, null);
        if (null == drawable) {
            // If the drawable cannot be loaded, the method returns without setting the label, so
            // the previous text stays.
            return;
        }
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        WeakImageSpan imageSpan = new WeakImageSpan(drawable);
        spannableString.setSpan(imageSpan, k, k + 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        totalKmDescText.setText(spannableString);
    }
}
