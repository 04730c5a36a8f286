/*
 * Shows the cloud gallery as date-grouped files and lets the user filter it by devices and a time
 * range. It keeps two parallel states: the unfiltered list (originGroups, lastFile, originHasMore
 * and the overview header) and the filtered list (groups, lastFilteredFile, selectedDevices,
 * startTime, endTime), with isFilter choosing between them. refresh loads the overview, then the
 * first unfiltered page. The filter button fetches devices and opens a dialog whose confirmation
 * calls fetchSelectedDetails. loadMore pages whichever list is active, and resetGallery leaves
 * filter mode by restoring the saved unfiltered state.
 */
package com.mibetro.midrive.app.mine.cloudgallery;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.ApiRequests;
import com.mibetro.midrive.app.auth.AppSettings;
import com.mibetro.midrive.app.auth.AppUtils;
import com.mibetro.midrive.app.mine.cloudgallery.CloudGalleryAdapter.DateGroup;
import com.mibetro.midrive.app.model.CloudGalleryDevice;
import com.mibetro.midrive.app.model.CloudGalleryFile;
import com.mibetro.midrive.app.model.CloudGalleryOverView;
import com.mibetro.midrive.app.view.CloudGalleryFilterDialog;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.DensityUtils;
import com.mibetro.midrive.base.util.NetworkUtils;
import com.mibetro.midrive.base.util.RxUtils;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CloudGalleryFragment extends CloudGalleryListFragment {
    public static final String TAG = CloudGalleryFragment.class.getSimpleName();
    /**
     * Used as both request code and result code: onFragmentResult acts only when both equal 1.
     */
    public static final int FILTER_RESULT_CODE = 1;
    /**
     * A page holding exactly 20 files means more may follow; any shorter page marks the end of the
     * list.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Last file of the newest unfiltered page; loadMore sends its create timestamp as the cursor
     * for the next page.
     */
    private CloudGalleryFile lastFile;
    /**
     * Set to true once the recycle bin returns at least one file; resetGallery reads it to decide
     * whether the recycle bin entry is shown.
     */
    private boolean hasFiles;
    private LinearLayout tipView;
    private RecyclerView labelList;
    /**
     * Devices chosen in the filter. Both filter paths replace it by reference, and labelAdapter
     * reads it directly, so the label row follows the current selection.
     */
    private ArrayList<CloudGalleryDevice> selectedDevices = new ArrayList<>();
    /**
     * Cursor for paging the filtered list, kept apart from lastFile so the unfiltered cursor
     * survives a filter.
     */
    private CloudGalleryFile lastFilteredFile;
    /**
     * Saved hasMore of the unfiltered list, so resetGallery can turn load-more back on correctly
     * after filtering.
     */
    private boolean originHasMore;
    /**
     * Filter range bounds in epoch milliseconds, as updateFilterHeader formats them through new
     * Date(long); null means no bound.
     */
    private Long startTime;
    private Long endTime;
    private DeviceLabelAdapter labelAdapter;

    /**
     * Loads the first filtered page with no cursor, using the selected device ids and time range,
     * and builds it into groups.
     */
    private void fetchSelectedDetails() {
        showCircleProgress();
        addDisposable(ApiRequests.getCloudGalleryOverviewByDevices(initDownloader(), startTime, endTime, null, PAGE_SIZE)
                .subscribe(new Consumer<MaiCommonResult<CloudGalleryOverView>>() {
                       @Override
                       public void accept(MaiCommonResult<CloudGalleryOverView> res) throws Exception {
                           hideCircleProgress();
                           if (res.isSuccess()) {
                               if (res.resultBodyObject != null && res.resultBodyObject.getFileList() != null &&
                                       res.resultBodyObject.getFileList().size() > 0) {
                                   // A full page of 20 files turns on load-more; 13 files turns it
                                   // off.
                                   hasMore = res.resultBodyObject.getFileList().size() >= PAGE_SIZE;
                                   AppLog.logDebug(TAG, "loadFilterData  " + res.resultBodyObject.getFileList().size());
                                   // The last file of the page becomes the filtered cursor for
                                   // loadMore.
                                   lastFilteredFile = res.resultBodyObject.getFileList().get(res.resultBodyObject.getFileList().size() - 1);
                                   loadData(groups, res.resultBodyObject.getFileList(), false);
                               } else {
                                   hasMore = false;
                               }
                               // Runs even when the page is empty, so an empty filtered result
                               // reaches finishLoading instead of leaving the old list on screen.
                               downloadMultiple(groups);
                               updateFilterHeader();
                               refreshLayout.setEnableLoadMore(hasMore);
                           } else {
                               // A rejected filter request drops back to the unfiltered gallery.
                               showSnack(res.errorMessage);
                               resetGallery();
                           }
                       }
                   }
                        , new Consumer<Throwable>() {
                           @Override
                           public void accept(Throwable e) throws Exception {
                               hideCircleProgress();
                               if (!NetworkUtils.isNetworkAvailable()) {
                                   showSnack(getString(R.string.common_hint_network_unavailable));
                               }
                               // Any request error also returns to the unfiltered gallery.
                               resetGallery();
                           }
                       }));
    }

    // Shows the recycle bin entry when the recycle bin holds files.
    private void checkHasFiles() {
        // Asks for the first recycle-bin page only to learn whether it is empty; errors are
        // ignored, so the entry stays hidden.
        addDisposable(ApiRequests.getNearRecycleFiles(null, PAGE_SIZE)
                .compose(RxUtils.ioToMainThread())
                .subscribe(new Consumer<MaiCommonResult<CloudGalleryOverView>>() {
                       @Override
                       public void accept(MaiCommonResult<CloudGalleryOverView> res) throws Exception {
                           if (res.isSuccess()) {
                               if (res.resultBodyObject != null && res.resultBodyObject.getFileList() != null &&
                                       res.resultBodyObject.getFileList().size() > 0) {
                                   hasFiles = true;
                                   showTipView();
                               }
                           }
                       }
                   }
                        , new Consumer<Throwable>() {
                           @Override
                           public void accept(Throwable e) throws Exception {
                           }
                       }));
    }

    /**
     * Leaves filter mode. It clears every filter field and shows the overview header with
     * originGroups again, scrolls to the top, and restores the title, buttons and refresh
     * settings.
     */
    private void resetGallery() {
        hideFullScreenError();
        isFilter = false;
        groups.clear();
        selectedDevices.clear();
        lastFilteredFile = null;
        startTime = null;
        endTime = null;
        adapter.setData(overview, originGroups);
        adapter.notifyDataChanged();
        recyclerView.scrollToPosition(0);
        labelList.setVisibility(View.GONE);
        // The recycle bin entry comes back only if an earlier check found files there.
        tipView.setVisibility(hasFiles ? View.VISIBLE : View.GONE);
        updateTitleBarActions();
        // Clears any no-more-data flag set by the filtered list, so the unfiltered list can page
        // again.
        refreshLayout.resetNoMoreData();
        refreshLayout.setEnableRefresh(true);
        // Load-more stays off when there is no unfiltered list; otherwise it follows the saved
        // originHasMore.
        refreshLayout.setEnableLoadMore(originGroups == null ? false : originHasMore);
        setTitle(getString(R.string.cloud_space));
    }

    /**
     * Fetches the device list from the server and passes it to downloadFiles, which opens the
     * filter dialog.
     */
    private void loadDevices() {
        addDisposable(ApiRequests.getCloudGalleryDevices()
                .subscribe(deviceRes -> {
                    hideCircleProgress();
                    if (!deviceRes.isSuccess()) {
                        showSnack(deviceRes.getDisplayErrorStringRes());
                        return;
                    }
                    downloadFiles(deviceRes.resultBodyObject);
                }, throwable -> {
                    hideCircleProgress();
                    if (!NetworkUtils.isNetworkAvailable()) {
                        showSnack(getString(R.string.common_hint_network_unavailable));
                    }
                }));
    }

    /**
     * The tip and the device label row are never shown together; showing the tip hides the labels.
     */
    private void showTipView() {
        tipView.setVisibility(View.VISIBLE);
        labelList.setVisibility(View.GONE);
    }

    /**
     * Puts the header into filtered form: it switches to the selected filter icon, shows the
     * device labels and hides the recycle bin entry.
     */
    private void updateFilterHeader() {
        setMore1Button(R.mipmap.ic_cloud_gallery_filter_select, filterClickListener);
        // The title shows the range only when both bounds are positive, so the -1 defaults from
        // onFragmentResult leave the title unchanged.
        if (endTime != null && endTime > 0 && startTime != null && startTime > 0) {
            setTitle(getString(R.string.cloud_gallery_select_date_time_frame, monthFormat.format(new Date(startTime)), monthFormat.format(new Date(endTime))));
        }

        if (selectedDevices.isEmpty()) {
            labelList.setVisibility(View.GONE);
        } else {
            labelList.setVisibility(View.VISIBLE);
            // Needed because selectedDevices may have been replaced, and the adapter reads that
            // field directly.
            labelAdapter.notifyDataSetChanged();
        }
        tipView.setVisibility(View.GONE);
    }

    /**
     * Maps the selected devices to their ids. It returns an empty list when nothing is selected.
     */
    public List<String> initDownloader() {
        List<String> deviceList = new ArrayList<>();
        for (CloudGalleryDevice device : selectedDevices) {
            deviceList.add(device.getDeviceId());
        }
        return deviceList;
    }

    /**
     * Shows the explanatory dialog. Its button records in AppSettings that the tips were seen, so
     * refresh stops opening it automatically; a header click still shows it.
     */
    public void clearSelection() {
        MessageDialog messageDialog = new MessageDialog(_mActivity);
        messageDialog.setTitleText(getString(R.string.cloud_gallery_tip1));
        messageDialog.setMessageGravity(getString(R.string.cloud_gallery_tip2) + "\n" + getString(R.string.cloud_gallery_tip6), Gravity.START);
        messageDialog.setSingleButton(getString(R.string.know), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppSettings.getInstance().setCloudGalleryTips(true);
            }
        });
        messageDialog.show();
    }

    /**
     * Shows the filter and edit buttons when initTitleBar() returns true; otherwise hides both.
     */
    private void updateTitleBarActions() {
        if (initTitleBar()) {
            setMore1Button(R.mipmap.ic_cloud_gallery_filter, filterClickListener);
            setMore2Button(R.drawable.ic_home_edit, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    enterSelectMode();
                }
            });
        } else {
            hideMore1Button();
            hideMore2Button();
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initViews(inflater.inflate(R.layout.fragment_cloud_gallery, container));
    }

    /**
     * Opens the filter dialog with the fetched devices. Confirming switches to filter mode and
     * loads the first filtered page.
     */
    private void downloadFiles(List<CloudGalleryDevice> value) {
        CloudGalleryFilterDialog filterDialog = new CloudGalleryFilterDialog((CustomActivity) _mActivity);
        filterDialog.setDevices(value);
        filterDialog.setConfirmListener(new CloudGalleryFilterDialog.OnFilterConfirmListener() {
            @Override
            public void onConfirm(ArrayList<CloudGalleryDevice> devices, Long inTime, Long outTime) {
                selectedDevices = devices;
                isFilter = true;
                startTime = inTime;
                endTime = outTime;
                // Pull-to-refresh is off while filtered, because refresh rebuilds only the
                // unfiltered list; resetGallery turns it back on.
                refreshLayout.setEnableRefresh(false);
                fetchSelectedDetails();
            }
        });
        filterDialog.show();
    }

    public void downloadMultiple(List<DateGroup> result) {
        // The overview header belongs only to the unfiltered list, so filter mode passes null.
        adapter.setData(isFilter ? null : overview, result);
        adapter.notifyDataChanged();
        updateTitleBarActions();
        // With no groups, finishLoading shows the empty state; otherwise any error view is
        // replaced by the list.
        if (adapter.getGroupCount() == 0) {
            finishLoading();
        } else {
            hideFullScreenError();
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

    public static CloudGalleryFragment newInstance() {
        CloudGalleryFragment galleryFragment = new CloudGalleryFragment();
        return galleryFragment;
    }

    @Override
    public void loadMore() {
        // The cursor depends on the mode. In unfiltered mode selectedDevices is empty and both
        // bounds are null, so the request is not narrowed.
        CloudGalleryFile file = isFilter ? lastFilteredFile : lastFile;
        addDisposable(ApiRequests.getCloudGalleryOverviewByDevices(initDownloader(), startTime, endTime, file.getCreateTimestamp(), PAGE_SIZE)
                .compose(RxUtils.ioToMainThread())
                .subscribe(
                        new Consumer<MaiCommonResult<CloudGalleryOverView>>() {
                            @Override
                            public void accept(MaiCommonResult<CloudGalleryOverView> datas) throws Exception {
                                if (datas.isSuccess()) {
                                    if (datas.resultBodyObject != null && datas.resultBodyObject.getFileList() != null &&
                                            datas.resultBodyObject.getFileList().size() > 0) {
                                        CloudGalleryFile file = datas.resultBodyObject.getFileList().get(datas.resultBodyObject.getFileList().size() - 1);
                                        if (isFilter) {
                                            lastFilteredFile = file;
                                        } else {
                                            lastFile = file;
                                            // Only the unfiltered list saves whether more pages
                                            // exist, for resetGallery to restore later.
                                            originHasMore = datas.resultBodyObject.getFileList().size() >= PAGE_SIZE;
                                        }

                                        showMoreData(adapter.getGroups(), datas.resultBodyObject.getFileList());

                                        // Finishes after 200 ms. The last flag marks the end when
                                        // the page is short: 20 files keeps paging, 7 files stops.
                                        refreshLayout.finishLoadMore(200, true, datas.resultBodyObject.getFileList().size() < PAGE_SIZE);
                                        return;
                                    }
                                    // An empty successful page means the end of the list.
                                    if (!isFilter) {
                                        originHasMore = false;
                                    }
                                    refreshLayout.finishLoadMore(200, true, true);
                                    return;
                                }
                                // A failed page takes this path instead.
                                refreshLayout.finishLoadMore(200, false, false);
                            }
                        }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) throws Exception {
                                refreshLayout.finishLoadMore(false);
                            }
                        }));
    }

    @Override
    public void refresh() {
        // Runs two calls in sequence: first the overview, then the first unfiltered page. The
        // second call runs even if the overview fails, and the previous overview is then kept.
        addDisposable(ApiRequests.getCloudGalleryOverview()
                .flatMap(new Function<MaiCommonResult<CloudGalleryOverView>, Observable<MaiCommonResult<CloudGalleryOverView>>>() {
                    @Override
                    public Observable<MaiCommonResult<CloudGalleryOverView>> apply(@NonNull MaiCommonResult<CloudGalleryOverView> mobileMaiCommonResult) throws Exception {
                        if (mobileMaiCommonResult.isSuccess() && mobileMaiCommonResult.resultBodyObject != null) {
                            AppLog.logDebug(TAG, " getCloudGalleryOverView " + String.valueOf(mobileMaiCommonResult.resultBodyObject));
                            overview = mobileMaiCommonResult.resultBodyObject;
                        }
                        return ApiRequests.getCloudGalleryOverviewByDevices(null, null, null, null, PAGE_SIZE);
                    }
                }).compose(RxUtils.ioToMainThread())
                .subscribe(new Consumer<MaiCommonResult<CloudGalleryOverView>>() {
                       @Override
                       public void accept(MaiCommonResult<CloudGalleryOverView> res) throws Exception {
                           // Cleared first so a refresh replaces the unfiltered list instead of
                           // adding to it.
                           originGroups.clear();
                           hasMore = false;
                           if (res.isSuccess()) {
                               if (res.resultBodyObject != null && res.resultBodyObject.getFileList() != null &&
                                       res.resultBodyObject.getFileList().size() > 0) {
                                   lastFile = res.resultBodyObject.getFileList().get(res.resultBodyObject.getFileList().size() - 1);
                                   hasMore = res.resultBodyObject.getFileList().size() >= PAGE_SIZE;
                                   loadData(originGroups, res.resultBodyObject.getFileList(), false);

                                   // Opens the tips dialog automatically until the user has
                                   // confirmed it once.
                                   if (!AppSettings.getInstance().isCloudGalleryTips()) {
                                       clearSelection();
                                   }
                               }
                               // The recycle bin is checked only after a successful page request.
                               checkHasFiles();
                           }
                           // Saves the page state for resetGallery before load-more is set from
                           // it.
                           originHasMore = hasMore;
                           downloadMultiple(originGroups);
                           refreshLayout.finishRefresh(res.isSuccess());
                           refreshLayout.setEnableLoadMore(hasMore);
                       }
                   }
                        , new Consumer<Throwable>() {
                           @Override
                           public void accept(Throwable e) throws Exception {
                               if (!NetworkUtils.isNetworkAvailable()) {
                                   showSnack(getString(R.string.common_hint_network_unavailable));
                               }
                               // On error the existing unfiltered list is shown again unchanged,
                               // and load-more is turned off.
                               downloadMultiple(originGroups);
                               refreshLayout.finishRefresh(false);
                               refreshLayout.setEnableLoadMore(false);
                           }
                       }));
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        setTitle(getString(R.string.cloud_space));

        tipView = view.findViewById(R.id.recycler_tip_view);

        // Horizontal row of labels for the selected devices, filled by labelAdapter.
        labelList = view.findViewById(R.id.label_list);
        labelList.setLayoutManager(new LinearLayoutManager(_mActivity, RecyclerView.HORIZONTAL, false));
        labelList.addItemDecoration(new SpacingDecoration());
        labelAdapter = new DeviceLabelAdapter();
        labelList.setAdapter(labelAdapter);

        adapter.setHeaderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelection();
            }
        });
        // Opens the recycle bin screen; ClickThrottle drops quick repeated taps so only one screen
        // is pushed.
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                start(CloudGalleryRecycleFragment.newInstance());
            }
        });
    }

    /**
     * Back first leaves select mode; otherwise it finishes the host activity. It always reports
     * the event as handled.
     */
    @Override
    public boolean onBackPressedSupport() {
        if (isSelectModeShowing()) {
            exitSelectMode();
        } else {
            _mActivity.finish();
        }
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty overview gives the adapter a non-null header before the first refresh finishes.
        overview = new CloudGalleryOverView();
    }

    // Opens the filter dialog, or clears the active filter.
    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (ClickThrottle.isFastClick()) {
                return;
            }
            // Opening the filter needs the network, since the device list comes from the server;
            // pressing while filtered clears the filter instead.
            if (!isFilter) {
                if (!NetworkUtils.isNetworkAvailable()) {
                    showSnack(getString(R.string.common_hint_network_unavailable));
                    return;
                }
                loadDevices();
            } else {
                resetGallery();
            }
        }
    };

    /**
     * A second way into filter mode, from another fragment's result bundle. Missing time keys
     * become -1, which updateFilterHeader treats as no range.
     */
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        AppLog.logDebug(TAG, "  " + requestCode + "   " + resultCode);
        if (requestCode == FILTER_RESULT_CODE && resultCode == FILTER_RESULT_CODE && data != null) {
            selectedDevices = data.getParcelableArrayList("key_param1");
            isFilter = true;
            startTime = data.getLong("key_param2", -1);
            endTime = data.getLong("key_param3", -1);
            refreshLayout.setEnableRefresh(false);
            fetchSelectedDetails();
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
    }

    /**
     * Adds 15 dp to the left and right of every device label, so neighbouring labels are 30 dp
     * apart.
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {
        int spacingPx;

        public SpacingDecoration() {
            spacingPx = (int) DensityUtils.dpToPx(getResources(), 15);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            outRect.set(spacingPx, 0, spacingPx, 0);
        }
    }

    private class DeviceLabelHolder extends RecyclerView.ViewHolder {
        TextView labelText;

        public DeviceLabelHolder(View itemView) {
            super(itemView);
            labelText = itemView.findViewById(R.id.tv);
        }

        /**
         * Chooses the label text through fallbacks. It uses the device id when the type or module
         * is missing or no plugin matches; the plugin name when the plugin has no named device for
         * that id; otherwise the device's own name.
         */
        public void bindDevice(CloudGalleryDevice device) {
            Integer deviceType = device.getDeviceType();
            Integer deviceModule = device.getDeviceModule();
            String deviceName = device.getDeviceId();

            if (deviceType == null || deviceModule == null) {
                labelText.setText(deviceName);
                return;
            }

            DeviceType dt = new DeviceType();
            dt.setType(deviceType);
            dt.setModule(deviceModule);
            IPlatformPlugin plugin = AppUtils.findPluginForDevice(_mActivity, dt);
            if (plugin == null) {
                labelText.setText(deviceName);
                return;
            }

            String pluginName = plugin.getPluginName();

            PlatformDevice pd = plugin.getDevice(device.getDeviceId());

            if (pd == null || TextUtils.isEmpty(pd.getName())) {
                labelText.setText(pluginName);
                return;
            }
            labelText.setText(pd.getName());
        }
    }

    /**
     * Reads selectedDevices live rather than copying it. It therefore needs notifyDataSetChanged
     * after the field is replaced, and treats null as no items.
     */
    private class DeviceLabelAdapter extends RecyclerView.Adapter<DeviceLabelHolder> {

        @Override
        public void onBindViewHolder(@NonNull DeviceLabelHolder holder, int position) {
            holder.bindDevice(selectedDevices.get(position));
        }

        @NonNull
        @Override
        public DeviceLabelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DeviceLabelHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_gallery_laber_header, parent, false));
        }

        @Override
        public int getItemCount() {
            return selectedDevices != null ? selectedDevices.size() : 0;
        }
    }
}
