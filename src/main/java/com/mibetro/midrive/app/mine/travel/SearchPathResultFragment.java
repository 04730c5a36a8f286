/*
 * Lists trips for an optional device within a time range, grouped under date headers, with
 * pull-to-refresh, paged loading and tap-to-open details. The device and range come from the
 * arguments read in onCreate. lazyInit and onRefresh ask the presenter for the first page.
 * onLoadMore asks for the next page, using the start time of the last received trip as its cursor.
 * showPathList folds each page into the date sections the adapter shows, and a tap on a trip is
 * routed by its device category to a built-in detail page or to a device plugin.
 */
package com.mibetro.midrive.app.mine.travel;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.auth.AppUtils;
import com.mibetro.midrive.app.model.TemporaryPathData;
import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.app.model.WheelPathReDesignBean.ListBean;
import com.mibetro.midrive.app.view.MainRefreshFooter;
import com.mibetro.midrive.app.view.MainRefreshHeader;
import com.mibetro.midrive.base.analytics.Analytics;
import com.mibetro.midrive.base.map.model.RouteRecord;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.mibetro.midrive.base.util.NavigationUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchPathResultFragment extends WheelPathBaseFragment {
    /**
     * Date groups shown by the adapter; rebuilt on refresh, extended on load more, and indexed by
     * group and child position when a trip is tapped.
     */
    private final List<PathDateGroup> sections = new ArrayList<>();
    /**
     * Holds the chosen device's id, or stays empty when no device with an id was given.
     */
    private List<String> deviceIds = new ArrayList<>();
    private PlatformDevice device;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private WheelPathSearchActivity activity;
    private LinearLayoutManager layoutManager;
    private RouteAdapter adapter;
    private long startTime;
    private long endTime;
    public static final int REQUEST_CHOOSE_DEVICE = 1;
    public static final int REQUEST_CODE_2 = 2;
    public static final int REQUEST_CODE_3 = 3;
    private static final String deviceArgKey = "SearchPathResultFragment_device";
    private static final String startTimeArgKey = "SearchPathResultFragment_startTime";
    private static final String endTimeArgKey = "SearchPathResultFragment_endTime";
    /**
     * Last trip of the most recent non-empty page; its start time is the cursor for the next page.
     */
    private ListBean lastItem;

    @Override
    public void lazyInit() {
        super.lazyInit();
        // The id list is rebuilt on each lazy init, so a repeat call does not add the same id
        // twice.
        if (!deviceIds.isEmpty()) {
            deviceIds.clear();
        }
        if (device != null && !TextUtils.isEmpty(device.getDeviceId())) {
            deviceIds.add(device.getDeviceId());
            activity.setTitle(device.getName());  // 设置标题
        } else {
            activity.setTitle(R.string.wheel_path_filter);
        }

        ((WheelPathPresenter) presenter).requestWheelPaths(deviceIds, null, startTime, endTime, 1, null,false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (WheelPathSearchActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Bundle.getLong returns 0 when a key is absent, so missing arguments give a zero
            // range and a null device.
            device = getArguments().getParcelable(deviceArgKey);
            startTime = getArguments().getLong(startTimeArgKey);
            endTime = getArguments().getLong(endTimeArgKey);
        }
    }

    @Override
    protected void initData() {
        // 设置刷新控件监听事件
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Sections are cleared before the first-page request, so a refresh starts from an
                // empty list.
                sections.clear();
                ((WheelPathPresenter) presenter).requestWheelPaths(deviceIds, null, startTime, endTime, 1, null,  false);
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Without a received trip there is no cursor, and no request is made.
                if (lastItem != null) {
                    long mLastVisiblePosition = lastItem.getStartTs();
                    ((WheelPathPresenter) presenter).requestWheelPaths(deviceIds, mLastVisiblePosition, startTime, endTime, 1, null,true);
                }
            }
        });
        adapter.setOnChildClickListener((view, holder, groupPosition, childPosition) -> {
            // Rapid repeated taps are ignored, so one trip is not opened twice.
            if (ClickThrottle.isFastClick()) {
                return;
            }
            if (!sections.isEmpty()) {
                PathChildItem pathItem = sections.get(groupPosition).children.get(childPosition);
                ListBean pathBean = pathItem.pathBean;
                // Stores the tapped trip in the inherited field before handling it.
                this.pathBean = pathBean;
                handleItemClick(pathBean);
            }
        });
    }

    public static SearchPathResultFragment newInstance(PlatformDevice device, long start, long end) {
        SearchPathResultFragment fragment = new SearchPathResultFragment();
        Bundle args = new Bundle();
        args.putParcelable(deviceArgKey, device);
        args.putLong(startTimeArgKey, start);
        args.putLong(endTimeArgKey, end);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * @description: 失败
     */
    @Override
    public void showError(Throwable throwable) {
        super.showError(throwable);
        // Whichever animation is running is finished, so the refresh header or load-more footer
        // stops spinning after a failure.
        if (refreshLayout.getState() == RefreshState.Refreshing) {
            refreshLayout.finishRefresh();
        } else if (refreshLayout.getState() == RefreshState.Loading) {
            refreshLayout.finishLoadMore();
        }
        showSnack(getString(R.string.net_error));
    }

    private void handleItemClick(ListBean pathBean) {
        // Categories other than 1, 2 and 3 do nothing.
        switch (pathBean.getDeviceCategory()) {
            case 1:
                Integer storeType = pathBean.getStoreType();
                // A storeType of null, 0 or 2 opens the built-in detail page; 1 shows a
                // still-processing message; any other value asks for storage write permission and
                // then asks the presenter to upload the record.
                if (storeType != null && storeType != 2 && storeType != 0) {
                    if (storeType == 1) {
                        showSnack(getString(R.string.trip_being_processed));
                    } else {
                        ((BaseActivity) getActivity()).runWithPermissions(
                            // action
                            () -> {
                                ((WheelPathPresenter) presenter).uploadRecord(pathBean.getId());
                            },
                            // denied
                            null,
                            // 权限申请
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    }
                } else {
                    Analytics.report("1");
                    // The trip is wrapped with its distance and passed under a fixed key to the
                    // routed detail page.
                    TemporaryPathData temporaryPathData = new TemporaryPathData.Builder(getContext(), pathBean.getDistance()).setPathBean(pathBean).build();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("key_path_info", temporaryPathData);
                    NavigationUtils.navigateFromActivityWithBundle(
                        "/app_second/wheelPathDetail",
                        _mActivity,
                        bundle);
                }
                break;
            case 2:
                Analytics.report("1");
                // Copies the trip's fields into a RouteRecord for the plugin's detail page; the
                // plugin is looked up from the trip's device module and type, and nothing opens if
                // none is found.
                RouteRecord tripRecord = new RouteRecord();
                tripRecord.setRouteName(pathBean.getId());
                tripRecord.setCount(pathBean.getDistance().intValue());
                tripRecord.setNote(pathBean.getEndAddress());
                tripRecord.setDescription(pathBean.getEndPoi());
                tripRecord.setImageUrl(String.valueOf(pathBean.getMaxSpeed()));
                tripRecord.setStartAddress(pathBean.getStartAddress());
                tripRecord.setEndAddress(pathBean.getStartPoi());
                tripRecord.setStartTime(pathBean.getStartTs());
                tripRecord.setEndTime(pathBean.getEndTs());
                tripRecord.setCategory(pathBean.getDeviceId());
                tripRecord.setLabel(pathBean.getStorageConfigType());
                // 获取插件
                DeviceType deviceType = new DeviceType();
                deviceType.setModule(pathBean.getDeviceModule());
                deviceType.setType(pathBean.getDeviceType());
                IPlatformPlugin plugin = AppUtils.findPluginForDevice(activity, deviceType);
                if (plugin != null) {
                    plugin.startTripDetailsActivity(activity, tripRecord);
                }
                break;
            case 3:
                Analytics.report("1");
                // 使用插件打开详情页
                DeviceType deviceType2 = new DeviceType();
                deviceType2.setModule(pathBean.getDeviceModule());
                deviceType2.setType(pathBean.getDeviceType());
                IPlatformPlugin plugin2 = AppUtils.findPluginForDevice(activity, deviceType2);
                RouteRecord record = new RouteRecord();
                record.setRouteName(pathBean.getId());
                record.setCategory(pathBean.getDeviceId());
                record.setFavorite(false);
                if (plugin2 != null) {
                    plugin2.startTripDetailsActivity(activity, record);
                }
                break;
        }
    }

    @Override
    protected void initViews(View view) {
        refreshLayout = view.findViewById(R.id.smartLayout);
        // 设置刷新样式
        refreshLayout.setRefreshHeader(new MainRefreshHeader(_mActivity));
        refreshLayout.setRefreshFooter(new MainRefreshFooter(_mActivity));
        recyclerView = view.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(activity);
        adapter = new RouteAdapter(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_path_result;
    }


    /**
     * @description: 获取到行车记录成功
     */
    @Override
    public void showPathList(WheelPathReDesignBean data, boolean isLoadMore) {
        super.showPathList(data, isLoadMore);
        List<ListBean> list = data.getList();
        // A page of 10 or more trips keeps paging on; a shorter page is taken as the last one and
        // load more is turned off.
        if (list != null && list.size() >= 10) {
            refreshLayout.setEnableLoadMore(true);
        } else {
                refreshLayout.setEnableLoadMore(false);
        }
        // An empty page leaves lastItem and the sections unchanged.
        if (list != null && list.size() > 0) {
            lastItem = list.get(list.size() - 1);
            appendItems(list,isLoadMore);
        }
        // The adapter gets the whole section list each time, not just the new page.
        adapter.setGroups(sections, true);
        if (isLoadMore) {
            refreshLayout.finishLoadMore();
        } else {
            refreshLayout.finishRefresh();
            // The empty-state screen appears only after a first-page load that left no sections.
            if (sections.isEmpty()) {
                showFullScreenError(ResourcesCompat.getDrawable(getResources(), R.mipmap.no_search_track_data, null), getString(R.string.search_empty));
            }
        }
    }

    // 按日期将列表分组到 sections
    private void appendItems(List<ListBean> list,Boolean isLoadMore) {
        // On load more, grouping continues from the last existing section, so a day split across
        // two pages stays under one header; on refresh the old sections are dropped.
        PathDateGroup globalLastSection = null;
        if (isLoadMore) {
            if (sections.size() > 0){
                globalLastSection = sections.get(sections.size() - 1);
            }
        } else {
            // 刷新，清空adapter数组
            sections.clear();
        }

        for (ListBean pathBean : list) {
            // A group is built for every trip only to read its date string; it is kept only when
            // it starts a new date.
            PathDateGroup newSection = new PathDateGroup(requireContext(), pathBean.getStartTs());

            String date = newSection.getDate();
            // Only neighbouring trips are merged, so the list order decides the grouping. Dates
            // D1, D1, D2 give two sections, the first holding two trips, and a next page starting
            // with D2 adds to that second section.
            if (globalLastSection == null || !globalLastSection.getDate().equals(date)) {
                sections.add(newSection);
                globalLastSection = newSection;
            }
            // The new item is not stored here; it reaches its group only through what its
            // constructor does with the group passed in.
            new PathChildItem( globalLastSection, pathBean);
        }
    }
}
