/*
 * Shows a device's trips as a paged list grouped by day, with pull-to-refresh, load-more,
 * swipe-to-delete and a multi-select edit mode. Server pages of up to 20 trips go through
 * addTrips, which flattens them into the shared items list: each TripDayHeader row is followed by
 * its TripItem rows. The adapter and view holders read that list by position, so every change to
 * it is paired with an adapter notify call. The end timestamp of a full page's last trip is kept
 * as the cursor for the next load. One swiped row is removed locally before the server call;
 * selected rows are sent in sequential batches of 50 and removed only when the server reports
 * success.
 */
package com.mibetro.smartmirror.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.SwipeLayout;
import com.mibetro.midrive.base.ui.view.SwipeTouchListener;
import com.mibetro.midrive.base.ui.widget.refresh.CommonRefreshFooter;
import com.mibetro.midrive.base.ui.widget.refresh.CommonRefreshHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.mibetro.smartmirror.R;
import com.mibetro.smartmirror.database.DeviceRepository;
import com.mibetro.smartmirror.model.DBLastTrip;
import com.mibetro.smartmirror.model.SmartMirroTrip;
import com.mibetro.smartmirror.model.SmartMirroTripResponse;
import com.mibetro.smartmirror.network.service.DeleteTripService;
import com.mibetro.smartmirror.network.service.TripListService;
import com.mibetro.smartmirror.ui.activity.SmartMirrorTripListActivity;
import com.mibetro.smartmirror.util.MirrorHelper;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TripListFragment extends BaseFragment {

    /**
     * Used both as ListItem.type and as the RecyclerView view type, so onCreateViewHolder can
     * choose a row layout from it.
     */
    public static final int TYPE_TRIP = 1;
    public static final int TYPE_LABEL = 2;

    private SmartMirrorTripListActivity activity;
    private RecyclerView recyclerView;
    private TripAdapter adapter;

    /**
     * A single Calendar shared by every TripDayHeader.getLabel call; each call resets its time
     * before reading fields.
     */
    private Calendar calendar;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * Flat display list in adapter order: a TripDayHeader, then that day's TripItems, then the
     * next header. Every TripItem has its header somewhere before it, so index 0 is never a trip.
     */
    private List<ListItem> items = new ArrayList<>();

    /**
     * Paging cursor: the end timestamp of the last trip in the most recent full page, passed to
     * getTripList by loadMoreTrips.
     */
    private long lastEndTs;
    /**
     * True when the last response held fewer than 20 trips or failed; exitEditMode and the load
     * callbacks use it to decide whether load-more is enabled.
     */
    private boolean noMore = true;
    private String deviceId;
    private String tripId;
    private boolean editMode;
    private SwipeTouchListener swipeManager;
    /**
     * Stored last trip for this device, read once in onCreate; deleting the trip it names clears
     * the stored value.
     */
    private DBLastTrip lastTrip;

    private ListStateListener listener;

    public void setListener(ListStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void createView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater.inflate(R.layout.fragment_refresh_list, container);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("deviceId", deviceId);
        outState.putString("tripId", tripId);
    }

    /**
     * Restores deviceId and tripId from saved state when recreated, otherwise takes them from the
     * fragment arguments, so getArguments must carry both on first creation.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString("deviceId");
            tripId = savedInstanceState.getString("tripId");
        } else {
            deviceId = getArguments().getString("deviceId");
            tripId = getArguments().getString("tripId");
        }
        calendar = Calendar.getInstance();
        lastTrip = DeviceRepository.getInstance(getContext()).getLastTrip(deviceId);
    }

    /**
     * autoRefresh fires the refresh listener set in initViews, so the first data load runs through
     * reloadTrips.
     */
    @Override
    public void lazyInit() {
        super.lazyInit();
        refreshLayout.autoRefresh();
    }

    /**
     * The activity routes touches through swipeManager so it can track which row's swipe layout is
     * open; rows register with it in bind when not in edit mode.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = (SmartMirrorTripListActivity) _mActivity;
        swipeManager = new SwipeTouchListener();
        activity.setTouchInterceptor(swipeManager);
        initViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 返回时做个处理
        swipeManager.closeOpenLayout();
    }

    /**
     * Only acts in edit mode. With nothing selected it shows a snack instead of a dialog.
     */
    public void showDeleteDialog() {
        if (!editMode) {
            return;
        }
        if (countSelected() > 0) {
            confirmDialog = new MessageDialog(activity);
            confirmDialog.setMessageText(getResources().getQuantityString(R.plurals.deleteNumberOfTrips, countSelected(), countSelected()));
            confirmDialog.setLeftButton(getString(R.string.cancel), null);
            confirmDialog.setRightButton(getString(R.string.delete), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selected trips must be collected before exitEditMode, because that call
                    // clears every selected flag.
                    List<SmartMirroTrip> trips = new ArrayList<>();
                    for (ListItem listItem : items) {
                        if (listItem.type == TYPE_TRIP && listItem.selected) {
                            trips.add(((TripItem) listItem).trip);
                        }
                    }

                    exitEditMode();
                    splitIntoPages(trips);
                }
            });
            confirmDialog.show();
        } else {
            activity.showSnack(getString(R.string.sm_trip_list_delete_err_tips));
        }
    }

    /**
     * No-op on an empty list. Refresh and load-more are disabled so the list cannot be replaced or
     * extended while rows are being selected; every row is rebound to show its checkbox.
     */
    public void enterEditMode() {
        if (items.size() <= 0) {
            return;
        }
        editMode = true;
        activity.showSelectToolbar();
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        adapter.notifyItemRangeChanged(0, items.size());
    }

    /**
     * Load-more is re-enabled only when more pages may exist. All selection flags are cleared and
     * visible rows rebound to hide checkboxes.
     */
    public void exitEditMode() {
        editMode = false;
        activity.showNormalToolbar();
        refreshLayout.setEnableRefresh(true);
        if (!noMore) {
            refreshLayout.setEnableLoadMore(true);
        }
        for (ListItem listItem : items) {
            listItem.selected = false;
        }
        if (items.size() > 0) {
            adapter.notifyItemRangeChanged(0, items.size());
        }
    }

    /**
     * A selected header means all of its trips are selected, so its trip count is added and the
     * loop jumps past them to avoid counting them twice. Example: a selected header at index 0
     * with 3 trips adds 3, sets i to 3, and the loop's increment continues at index 4.
     */
    public int countSelected() {
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            ListItem listItem = items.get(i);
            if (listItem.type == TYPE_LABEL) {
                TripDayHeader tripDayHeader = (TripDayHeader) listItem;
                if (tripDayHeader.selected) {
                    int tripCount = tripDayHeader.getTripCount();
                    count = count + tripCount;
                    // 跳过该组头和它的所有trip
                    i = i + tripCount;
                }
            } else {
                if (((TripItem)listItem).selected) {
                    count++;
                }
            }
        }

        return count;
    }

    public boolean hasItems() {
        return items != null && items.size() != 0;
    }

    /**
     * Initial load with the circle progress shown. A null cursor asks for the newest page; the
     * response replaces the whole list.
     */
    public void loadTrips() {
        showCircleProgress();
        refreshLayout.setEnableLoadMore(false);
        TripListService tripListService = new TripListService(getActivity(), new ResponseListener<SmartMirroTripResponse>() {
            @Override
            public void onResponse(SmartMirroTripResponse response) {
                hideCircleProgress();
                if (items.size() > 0) {
                    items.clear();
                }
                if (response == null || response.getList().size() <= 0) {
                    showEmptyState();
                    return;
                }
                // A page shorter than 20 is taken as the end of the data; a full page stores its
                // last trip's end timestamp as the cursor for the next request.
                if (response.getList().size() < 20) {
                    noMore = true;
                } else {
                    noMore = false;
                    lastEndTs = response.getList().get(response.getList().size() - 1).getEndTs();
                }
                refreshLayout.setEnableLoadMore(!noMore);
                addTrips(response.getList(), false);
            }

            @Override
            public void onError(int errorCode, String msg) {
                hideCircleProgress();
                refreshLayout.setEnableLoadMore(false);
                showErrorState();
            }
        });

        tripListService.getTripList(deviceId, null);
    }

    /**
     * Fetches the page that follows lastEndTs and appends it. A failure stops further load-more
     * until a refresh and reports the message in a snack.
     */
    public void loadMoreTrips() {
        TripListService tripListService = new TripListService(getActivity(), new ResponseListener<SmartMirroTripResponse>() {
            @Override
            public void onResponse(SmartMirroTripResponse response) {
                refreshLayout.finishLoadMore();
                if (response == null || response.getList().size() <= 0) {
                    refreshLayout.setEnableLoadMore(false);
                    noMore = true;
                    return;
                }
                // Same page-size rule as loadTrips: 20 or more trips means another page may
                // follow.
                if (response.getList().size() >= 20) {
                    refreshLayout.setEnableLoadMore(true);
                    noMore = false;
                    lastEndTs = response.getList().get(response.getList().size() - 1).getEndTs();
                } else {
                    refreshLayout.setEnableLoadMore(false);
                    noMore = true;
                }
                addTrips(response.getList(), true);
            }

            @Override
            public void onError(int errorCode, String msg) {
                refreshLayout.finishLoadMore(false);
                refreshLayout.setEnableLoadMore(false);
                noMore = true;
                activity.showSnack(msg);
            }
        });
        tripListService.getTripList(deviceId, lastEndTs);
    }

    /**
     * Hides the list and shows the base fragment's full-screen error view; the listener is told to
     * dismiss its progress either way.
     */
    private void showErrorState() {
        if (listener != null) {
            listener.dismissProgress();
        }
        setListVisibility(View.GONE);
        showFullScreenError(0);
    }

    private void showEmptyState() {
        if (listener != null) {
            listener.dismissProgress();
        }
        setListVisibility(View.GONE);
        showFullScreenError(getResources().getDrawable(R.mipmap.sm_ic_trip_empty), getString(R.string.sm_trip_list_empty));
    }

    private MessageDialog confirmDialog;

    private SmartRefreshLayout refreshLayout;
    private RefreshFooter footer;

    /**
     * With reverse true the trips are appended, continuing the day group of the last existing row,
     * so a page boundary inside one day adds no duplicate header. With reverse false the list is
     * rebuilt. A header is added whenever a trip's day label differs from the current header's.
     * When appending, the last row is cast to TripItem, which holds because a header is always
     * followed by at least one trip.
     */
    private void addTrips(List<SmartMirroTrip> trips, boolean reverse) {
        TripDayHeader lastHeader = null;
        int index = -1;
        if (reverse) {
            if (items.size() > 0) {
                index = items.size() - 1;
                ListItem listItem = items.get(index);
                lastHeader = ((TripItem) listItem).header;
            }
        } else {
            items.clear();
        }

        for (SmartMirroTrip trip : trips) {
            // The candidate header is built only to compute the day label; it is kept only when
            // that label starts a new group.
            TripDayHeader tripDayHeader = new TripDayHeader(new Date(trip.getStartTs()));
            String date = tripDayHeader.getLabel();
            String lastHeaderDate = lastHeader != null ? lastHeader.getLabel() : null;
            if (lastHeader == null || !date.equals(lastHeaderDate)) {
                items.add(tripDayHeader);
                lastHeader = tripDayHeader;
            }
            // The TripItem constructor registers itself with lastHeader, which keeps each header's
            // trip count in step with the rows after it.
            TripItem tripItem = new TripItem(lastHeader, trip);
            items.add(tripItem);
        }

        if (items == null || items.size() <= 0) {
            showEmptyState();
            return;
        }
        if (listener != null) {
            listener.dismissProgress();
        }
        hideFullScreenError();
        setListVisibility(View.VISIBLE);
        // Example: 10 existing rows give index 9; if 5 rows were added, rows 10 to 14 are reported
        // as inserted.
        if (reverse) {
            adapter.notifyItemRangeInserted(index + 1, items.size() - (index + 1));
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Pull-to-refresh handler and the resync path after a failed delete. It always fetches the
     * first page and replaces the list, ending the refresh animation with the result.
     */
    public void reloadTrips() {
        refreshLayout.setEnableLoadMore(false);
        TripListService tripListService = new TripListService(getActivity(), new ResponseListener<SmartMirroTripResponse>() {
            @Override
            public void onResponse(SmartMirroTripResponse response) {
                hideCircleProgress();
                refreshLayout.finishRefresh(true);
                if (items.size() > 0) {
                    items.clear();
                }
                if (response == null || response.getList().size() <= 0) {
                    refreshLayout.setEnableLoadMore(false);
                    noMore = true;
                    showEmptyState();
                    return;
                }
                addTrips(response.getList(), false);
                if (response.getList().size() < 20) {
                    noMore = true;
                } else {
                    noMore = false;
                    lastEndTs = response.getList().get(response.getList().size() - 1).getEndTs();
                }
                refreshLayout.setEnableLoadMore(!noMore);
            }

            @Override
            public void onError(int errorCode, String msg) {
                hideCircleProgress();
                refreshLayout.setEnableLoadMore(false);
                refreshLayout.finishRefresh(false);
                showErrorState();
            }
        });

        tripListService.getTripList(deviceId, null);
    }

    // 单个trip删除
    private void confirmDeleteItem(int position) {
        confirmDialog = new MessageDialog(activity);
        confirmDialog.setMessageText(getResources().getQuantityString(R.plurals.deleteNumberOfTrips, 1, 1));
        confirmDialog.setLeftButton(getString(R.string.cancel), null);
        confirmDialog.setRightButton(getString(R.string.delete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitEditMode();
                deleteItemAt(position);
            }
        });
        confirmDialog.show();
    }

    /**
     * Called only with a trip row's position.
     */
    private void deleteItemAt(int position) {
        // The trip is dropped from the list and the adapter before the server request is sent. If
        // the delete fails, the list is reloaded from the server.
        TripItem item = (TripItem) items.remove(position);
        if (item == null) {
            return;
        }
        List<String> ids = new ArrayList<>();
        ids.clear();
        ids.add(item.trip.getId());
        // The count is read before removeTrip, so 1 means this was the header's only trip. That
        // header sits directly above at position - 1, and both rows are reported removed together.
        if (item.header.getTripCount() == 1) {
            items.remove(item.header);
            adapter.notifyItemRangeRemoved(position - 1, 2);
        } else {
            item.header.removeTrip(item);
            adapter.notifyItemRemoved(position);
        }
        // Drops swipeManager's hold on the swiped layout, whose row has just been removed.
        swipeManager.releaseLayout();
        // Runs in parallel with the list updates below; its result only matters if it fails.
        deleteTripsRemote(ids);
        // 删除的是当前选中的trip时，切换到第一个trip
        if (item.trip.getId().equals(tripId)) {
           String currentSelectTrip = null;
            // The first remaining trip row becomes the activity's remembered trip; if no trip
            // remains, nothing is remembered.
            for (ListItem listItem : items) {
                if (listItem.type == TYPE_TRIP) {
                    currentSelectTrip = ((TripItem)listItem).trip.getId();
                    break;
                }
            }
            if (currentSelectTrip != null) {
                activity.rememberTripId(currentSelectTrip);
            }
        }
        // 当前选中删除标记新trip处理
        if (lastTrip != null && item.trip.getId().equals(lastTrip.getTripId())) {
            DeviceRepository.getInstance(activity).clearLastTrips();
        }

        // 最后列表中没有trip的时候 退出
        if (items.size() <= 0 && noMore) {
            activity.cancelTripSelection();
        }
    }

    /**
     * Success needs no list change because the caller already removed the rows; a false, null or
     * error result reloads the first page so the list matches the server again.
     */
    private void deleteTripsRemote(List<String> ids) {
        DeleteTripService deleteRequest = new DeleteTripService(getContext(), new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean b) {
                if (b == null || !b) {
                    reloadTrips();
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                reloadTrips();
            }
        });
        deleteRequest.deleteTrips(ids);
    }

    private DeleteTripService deleteRequest;
    private Map<Integer, List<SmartMirroTrip>> pages;

    // 每50个trip一组分批删除
    private void splitIntoPages(List<SmartMirroTrip> trips) {
        pages = new HashMap<>();
        int count = (int) Math.ceil((double) trips.size() / 50d);
        int i = 0;
        do {
            List<SmartMirroTrip> page;
            if ((i + 1) * 50 < trips.size()) {
                page = trips.subList(i * 50, (i + 1) * 50);
            } else {
                page = trips.subList(i * 50, trips.size());
            }
            pages.put(i, page);
            i++;
        } while (i < count);
        showCircleProgress();
        deleteTripsFromPage(0);
    }

    /**
     * Deletes one batch and, from its callback, starts the next, so at most one batch request is
     * in flight. Success, failure and error all move on to page + 1. The chain ends once page
     * passes the last key, hiding the progress and leaving trip selection if the list is empty
     * with no more pages.
     */
    private void deleteTripsFromPage(int page) {
        List<String> ids = new ArrayList<>();
        if (page > pages.size() - 1) {
            hideCircleProgress();
            if (items.size() <= 0 && noMore) {
                activity.cancelTripSelection();
                return;
            }
            return;
        }
        if (ids.size() > 0) {
            ids.clear();
        }
        List<SmartMirroTrip> trips = pages.get(page);
        for (SmartMirroTrip t : trips) {
            ids.add(t.getId());
        }
        deleteRequest = new DeleteTripService(getContext(), new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean success) {
                // Rows are removed only after the server confirms the batch. A trip already gone
                // from items is skipped.
                if (success) {
                    for (SmartMirroTrip trip : pages.get(page)) {
                        // i ends as the row's index in items before removal; it is used for the
                        // adapter notify call.
                        int i = -1;
                        TripItem item = null;
                        for (ListItem listItem : items) {
                            i++;
                            if (listItem.type == TYPE_TRIP) {
                                if (trip.getId().equals(((TripItem) listItem).trip.getId())) {
                                    item = (TripItem) listItem;
                                    break;
                                }
                            }
                        }
                        if (item == null) {
                            continue;
                        }
                        items.remove(item);
                        // The header's count still includes this trip, so 1 means the header has
                        // no other trip. The header sits at i - 1, so the two-row removal starts
                        // there.
                        if (item.header.getTripCount() == 1) {
                            // 宿主列表发生变化需要重刷
                            i--;
                            items.remove(item.header);
                            adapter.notifyItemRangeRemoved(i, 2);
                        } else {
                            item.header.removeTrip(item);
                            adapter.notifyItemRemoved(i);
                        }
                        // 删除的是当前选中的trip时，切换到第一个trip
                        if (item.trip.getId().equals(tripId)) {
                            String currentSelectTrip = null;
                            for (ListItem listItem : items) {
                                if (listItem.type == TYPE_TRIP) {
                                    currentSelectTrip = ((TripItem)listItem).trip.getId();
                                    break;
                                }
                            }
                            activity.rememberTripId(currentSelectTrip);
                        }
                        // 当前选中删除标记新trip处理
                        if (lastTrip != null && item.trip.getId().equals(lastTrip.getTripId())) {
                            DeviceRepository.getInstance(activity).clearLastTrips();
                        }
                    }
                    deleteTripsFromPage(page + 1);
                } else {
                    deleteTripsFromPage(page + 1);
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                deleteTripsFromPage(page + 1);
            }
        });
        deleteRequest.deleteTrips(ids);
    }

    /**
     * Base for both row kinds; type selects the row layout and the cast used everywhere the list
     * is read.
     */
    public class ListItem {
        public int type;
        /**
         * For a header, true only while every one of its trips is selected.
         */
        public boolean selected;
    }

    /**
     * Day group row. Its trips list must hold the same TripItems that follow it in items, in the
     * same order, because countSelected and toggleSelectAll rely on that span.
     */
    public class TripDayHeader extends ListItem {

        public Date date;
        public List<TripItem> trips = new ArrayList<>();

        public TripDayHeader(Date date) {
            this.type = TYPE_LABEL;
            this.date = date;
        }

        /**
         * Month is zero-based in Calendar, so one is added: a date in March gives MONTH 2 and
         * prints 3. A null date prints the placeholder dashes.
         */
        public String getLabel() {
            if (date != null) {
                calendar.setTime(date);
                return String.format(getString(R.string.sm_trip_time_of_day_format), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
            } else {
                return "----";
            }
        }

        public void removeTrip(TripItem trip) {
            trips.remove(trip);
        }

        /**
         * Sets every trip of the day and the header to the opposite of the header's current state,
         * then rebinds the header and the trips directly below it.
         */
        public void toggleSelectAll() {
            if (selected) {
                // un selected all
                for (TripItem tripItem : trips) {
                    tripItem.selected = false;
                }
                selected = false;
            } else {
                // selected all
                for (TripItem tripItem : trips) {
                    tripItem.selected = true;
                }
                selected = true;
            }
            int position = items.indexOf(this);
            adapter.notifyItemRangeChanged(position, getTripCount() + 1);
        }

        public int getTripCount() {
            return trips.size();
        }

        public void addTrip(TripItem trip) {
            trips.add(trip);
        }

        /**
         * Called when a child changes. Selecting one re-checks all siblings, so the header becomes
         * selected only when the last unchecked trip is checked; clearing any child clears the
         * header. Only the header row is rebound.
         */
        public void setSelected(boolean b) {
            if (b) {
                // 选中一个child，判断所有child是否都选择
                boolean allSelected = true;
                for (TripItem tripItem : trips) {
                    if (!tripItem.selected) {
                        allSelected = false;
                        break;
                    }
                }
                selected = allSelected;
            } else {
                selected = false;
            }
            int position = items.indexOf(this);
            adapter.notifyItemChanged(position);
        }
    }

    public class TripItem extends ListItem {

        public SmartMirroTrip trip;
        public TripDayHeader header;

        public TripItem(TripDayHeader header, SmartMirroTrip trip) {
            this.type = TYPE_TRIP;
            this.trip = trip;
            this.header = header;
            header.addTrip(this);
        }

        /**
         * Keeps the header's flag consistent with its children after every change to this row.
         */
        public void setSelected(boolean b) {
            selected = b;
            header.setSelected(b);
        }
    }

    private class TripAdapter extends RecyclerView.Adapter<TripViewHolder> {

        @Override
        @NonNull
        public TripViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_LABEL) {
                return new TripViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sm_item_trip_list_label, parent, false));
            } else {
                return new TripViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sm_item_trip_list, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull TripViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }
    }

    /**
     * One holder class serves both layouts; the views of the other layout are simply null, and
     * bind only touches the ones for the current row type.
     */
    public class TripViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

        SwipeLayout swipeLayout;
        TextView actionView;
        View contentView;
        TextView dayText;
        TextView startTimeText;
        TextView endTimeText;
        TextView distanceText;
        TextView lengthText;
        ImageView arrowView;
        View dividerView;
        CheckBox itemCheckBox;
        View labelContent;
        CheckBox labelCheckBox;
        /**
         * The row bound most recently; checkbox callbacks read and change this item.
         */
        ListItem item;

        public TripViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.swipe);
            actionView = itemView.findViewById(R.id.action);
            contentView = itemView.findViewById(R.id.content);
            dayText = itemView.findViewById(R.id.trip_time_day);
            startTimeText = itemView.findViewById(R.id.trip_start_time);
            endTimeText = itemView.findViewById(R.id.trip_end_time);
            distanceText = itemView.findViewById(R.id.trip_dis);
            lengthText = itemView.findViewById(R.id.trip_length);
            arrowView = itemView.findViewById(R.id.trip_arrow);
            dividerView = itemView.findViewById(R.id.divider);
            itemCheckBox = itemView.findViewById(R.id.trip_item_selector);

            labelContent = itemView.findViewById(R.id.label_content);
            labelCheckBox = itemView.findViewById(R.id.trip_lable_selector);
        }

        /**
         * Assigns item before any setChecked call. A recycled holder still has its old listener,
         * so setChecked fires onCheckedChanged for the new item with a matching state, which that
         * method ignores.
         */
        public void bind(int position) {
            item = items.get(position);
            if (item instanceof TripItem) {
                String startTime = timeFormat.format(new Date(((TripItem) item).trip.getStartTs()));
                String endTime = timeFormat.format(new Date(((TripItem) item).trip.getEndTs()));
                startTimeText.setText(getString(R.string.sm_trip_day_time_dis, startTime));
                endTimeText.setText(getString(R.string.sm_trip_day_time_dis, endTime));

                // Example: 5,400,000 ms divided by 3,600,000 gives 1.5 hours; values are rounded
                // half up to one decimal.
                double durationMs = ((TripItem) item).trip.getEndTs() - ((TripItem) item).trip.getStartTs();
                String tiemSpan = String.valueOf(new BigDecimal(durationMs / 3.6E06).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
                double meters = ((TripItem) item).trip.getDistance();
                // Meters to kilometres with one decimal, e.g. 2,500 m gives 2.5.
                String distance = String.valueOf(new BigDecimal(meters / 1000.0).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
                distanceText.setText(getString(R.string.sm_trip_day_distans_tiem, distance));
                lengthText.setText(getString(R.string.sm_trip_day_length_tiem, tiemSpan));

                // 分组的头的下面一条线不显示
                dividerView.setVisibility(items.get(position - 1) instanceof TripDayHeader ? View.GONE : View.VISIBLE);
                // Swiping is turned off in edit mode so a drag cannot open the delete action while
                // rows are being selected.
                if (editMode) {
                    swipeLayout.setSwipeEnabled(false);
                    itemCheckBox.setVisibility(View.VISIBLE);
                    itemCheckBox.setChecked(item.selected);
                    arrowView.setVisibility(View.GONE);
                } else {
                    swipeLayout.setSwipeEnabled(true);
                    swipeManager.bindLayout(swipeLayout);
                    itemCheckBox.setVisibility(View.GONE);
                    arrowView.setVisibility(View.VISIBLE);
                }
                actionView.setOnClickListener(this);
                contentView.setOnClickListener(this);
                itemCheckBox.setOnCheckedChangeListener(this);
            } else {
                String date = ((TripDayHeader) item).getLabel();
                dayText.setText(date);
                if (editMode) {
                    labelCheckBox.setVisibility(View.VISIBLE);
                    labelCheckBox.setChecked(item.selected);
                } else {
                    labelCheckBox.setVisibility(View.GONE);
                }
                labelContent.setOnClickListener(this);
                labelCheckBox.setOnCheckedChangeListener(this);
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (item.type == TYPE_TRIP) {
                if (item.selected != isChecked) {
                    ((TripItem) item).setSelected(isChecked);
                }
            } else if (item.type == TYPE_LABEL) {
                if (item.selected != isChecked) {
                    ((TripDayHeader) item).toggleSelectAll();
                }
            }
        }

        /**
         * The action view is the swipe-revealed delete button; tapping content in normal mode
         * returns the trip to the activity, and in edit mode flips the checkbox, which then goes
         * through onCheckedChanged. Any other click comes from the header's label content.
         */
        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // The row may be mid-removal after a delete, when no adapter position exists.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (v.getId() == R.id.action) {
                confirmDeleteItem(position);
            } else if (v.getId() == R.id.content){
                ListItem listItem = items.get(position);
                if (!editMode) {
                    activity.finishWithSelectedTrip(((TripItem)listItem).trip.getId());
                } else {
                    itemCheckBox.setChecked(!itemCheckBox.isChecked());
                }
            } else {
                labelCheckBox.setChecked(!labelCheckBox.isChecked());
            }
        }
    }

    /**
     * Notified when the list reaches a content, empty or error state, so the host can dismiss its
     * own progress.
     */
    public interface ListStateListener {
        void dismissProgress();
    }

    /**
     * Wires pull-to-refresh to reloadTrips and load-more to loadMoreTrips. It applies any
     * visibility set before the view existed, and creates the adapter only on the first call.
     */
    public void initViews(View view) {

        refreshLayout = view.findViewById(R.id.refresh);
        recyclerView = view.findViewById(R.id.recyclerview);

        refreshLayout.setOnRefreshListener((OnRefreshListener) refreshLayout -> reloadTrips());
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) refreshLayout -> loadMoreTrips());
        // Header
        RefreshHeader header = new CommonRefreshHeader(activity);
        refreshLayout.setRefreshHeader(header);
        // Footer
        footer = new CommonRefreshFooter(activity);
        refreshLayout.setRefreshFooter(footer);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Stops one gesture from being split across two rows.
        recyclerView.setMotionEventSplittingEnabled(false);
        recyclerView.setVisibility(listVisibility);

        if (adapter == null) {
            adapter = new TripAdapter();
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
        }
    }

    // 尚未创建view的时候保存可见属性
    private int listVisibility = View.VISIBLE;
    /**
     * Stores the value even when no view exists yet, so initViews can apply it later.
     */
    public void setListVisibility(int visible) {
        listVisibility = visible;
        if (recyclerView != null) {
            recyclerView.setVisibility(visible);
        }
    }
}
