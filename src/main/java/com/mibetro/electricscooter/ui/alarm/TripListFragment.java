/*
 * Shows one device's trips as a scrolling list grouped under day headers. It loads trips in pages,
 * lets the user delete one trip by swiping, and has an edit mode for deleting many at once. Trips
 * arrive from TripListService pages, and appendTrips flattens them into the items list, where each
 * DayGroup label sits right before its TripItems; the adapter binds rows straight from that list
 * by position. Every deletion removes rows from items, from the owning group's trips list and from
 * the adapter by exact position, so these three must stay in step. setActivity must be called
 * before onViewCreated, because the touch interceptor, dialogs, titles and snacks all go through
 * the activity.
 */
package com.mibetro.electricscooter.ui.alarm;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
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

import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.api.DeleteTripsService;
import com.mibetro.electricscooter.api.TripListService;
import com.mibetro.electricscooter.manager.DbManager;
import com.mibetro.electricscooter.model.TripDetail;
import com.mibetro.electricscooter.model.TripListResponse;
import com.mibetro.electricscooter.ui.activity.TripListActivity;
import com.mibetro.electricscooter.util.FormatUtils;
import com.mibetro.midrive.base.map.model.RouteRecord;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.SwipeLayout;
import com.mibetro.midrive.base.ui.view.SwipeTouchListener;
import com.mibetro.midrive.base.ui.widget.refresh.CommonRefreshFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.mibetro.midrive.base.util.NavigationUtils;
import com.mibetro.midrive.base.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TripListFragment extends BaseFragment {
    private TripListActivity activity;
    private String deviceId;

    public static final int TYPE_TRIP = 1;
    public static final int TYPE_LABEL = 2;

    /**
     * Flat display list of labels and trips; an adapter position is an index into it, and each
     * TripItem comes after the DayGroup label it belongs to.
     */
    private List<ListItem> items = new ArrayList<>();
    private TripAdapter adapter;
    /**
     * One Calendar shared by every DayGroup.getDateText call, which sets its time before reading
     * the year, month and day.
     */
    private Calendar calendar;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * Delete batches built by splitIntoPages, keyed 0 to n-1, which deletePage walks in key order.
     */
    private SparseArray<List<TripDetail>> pages;
    /**
     * Created in onViewCreated; bind registers each swipeable trip row with it so an open row can
     * be closed later.
     */
    private SwipeTouchListener swipeHelper;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private DeleteTripsService deleteTask;
    private DbManager scooterManager;
    private MessageDialog dialog;

    private boolean editMode;
    /**
     * End timestamp of the last trip in the last full page, sent as the cursor in loadMore so the
     * next page continues after it.
     */
    private long lastEndTs;
    /**
     * True once a response held fewer than 20 trips; after deletions the empty state is shown only
     * then, since no later page could refill the list.
     */
    private boolean noMoreData = true;

    /**
     * Kept so that initViews can apply a visibility that was set before recyclerView existed.
     */
    private int visibility = View.VISIBLE;

    private ListStateListener stateListener;

    /**
     * Used when the first load fails: the list is hidden and a full-screen error replaces it.
     */
    private void showErrorState() {
        if (stateListener != null) {
            stateListener.onReset();
        }
        setContentVisibility(View.GONE);
        showFullScreenError(0);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.inflate(R.layout.fragment_refresh_list, container);
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        loadTrips();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation deviceId comes from saved state; on first creation the arguments must
        // carry "deviceId".
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString("deviceId");
        } else {
            deviceId = getArguments().getString("deviceId");
        }
        calendar = Calendar.getInstance();
        scooterManager = DbManager.getInstance(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes any row left swiped open, for example when coming back from the trip detail
        // screen opened in onClick.
        swipeHelper.closeOpenLayout();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("deviceId", deviceId);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeHelper = new SwipeTouchListener();
        // Needs activity from setActivity already set, or this line throws.
        activity.setTouchInterceptor(swipeHelper);
        initViews(view);
    }

    /**
     * Works only in edit mode; with nothing selected it shows a snack instead of the dialog.
     */
    public void confirmDelete() {
        if (editMode) {
            if (countSelected() > 0) {
                dialog = new MessageDialog(activity);
                dialog.setMessageText(getResources().getQuantityString(R.plurals.deleteNumberOfTrips, countSelected(), countSelected()));
                dialog.setLeftButton(getString(R.string.cancel), null);
                dialog.setRightButton(getString(R.string.delete), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only TripItems are gathered; a selected label needs no handling because
                        // toggleSelection already marked each of its trips selected.
                        List<TripDetail> trips = new ArrayList<>();
                        for (ListItem item : items) {
                            if (item.type == TYPE_TRIP && item.selected) {
                                trips.add(((TripItem) item).trip);
                            }
                        }
                        // exitEditMode clears every selected flag, so the trips must be gathered
                        // before this call.
                        exitEditMode();
                        splitIntoPages(trips);
                    }
                });
                dialog.show();
            } else {
                activity.showSnack(getString(R.string.elst_trip_list_delete_err_tips));
            }
        }
    }

    /**
     * Does nothing on an empty list. It turns off load-more so no new rows arrive while the user
     * is selecting, and it rebinds every row so the checkboxes appear.
     */
    public void enterEditMode() {
        if (items.size() <= 0) {
            return;
        }
        editMode = true;
        activity.showEditTitle();
        refreshLayout.setEnableLoadMore(false);
        adapter.notifyItemRangeChanged(0, items.size());
    }

    /**
     * Clears all selections and rebinds the rows so the checkboxes hide and swipe works again.
     */
    public void exitEditMode() {
        editMode = false;
        activity.showNormalTitle();
        refreshLayout.setEnableLoadMore(true);
        for (ListItem item : items) {
            item.selected = false;
        }
        if (items.size() > 0) {
            adapter.notifyItemRangeChanged(0, items.size());
        }
    }

    // A selected day label counts all its trips and skips past them.
    public int countSelected() {
        int selectedCount = 0;
        int i = 0;
        while (i < items.size()) {
            ListItem item = items.get(i);
            if (item.type == TYPE_LABEL) {
                DayGroup group = (DayGroup) item;
                if (group.selected) {
                    int c = group.getTripCount();
                    selectedCount += c;
                    // Example: for items [label(selected, 2 trips), trip, trip, label,
                    // trip(selected)], i jumps from 0 to 2 here and to 3 after i++, so the total
                    // is 2 + 1 = 3.
                    i += c;
                }
            } else {
                if (item.selected) {
                    selectedCount++;
                }
            }
            i++;
        }
        return selectedCount;
    }

    public boolean hasItems() {
        return items != null && items.size() != 0;
    }

    /**
     * Full reload. It drops all rows and rebuilds them from the newest page, with a spinner shown
     * during the request.
     */
    public void loadTrips() {
        showCircleProgress();
        TripListService service = new TripListService(getActivity(), new ResponseListener<TripListResponse>() {
            @Override
            public void onResponse(TripListResponse response) {
                hideCircleProgress();
                if (items.size() > 0) {
                    items.clear();
                }
                // A non-null response is assumed to carry a non-null list.
                if (response != null && response.getList().size() > 0) {
                    // A page of 20 is treated as possibly followed by more: for 20 trips the
                    // cursor moves to the last trip's end time, and for 7 trips the footer shows
                    // that there is no more data.
                    if (response.getList().size() < 20) {
                        refreshLayout.setNoMoreData(true);
                        noMoreData = true;
                    } else {
                        refreshLayout.setNoMoreData(false);
                        noMoreData = false;
                        lastEndTs = ((TripDetail) response.getList().get(response.getList().size() - 1)).getEndTs();
                    }
                    appendTrips(response.getList(), false);
                } else {
                    showEmptyState();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                hideCircleProgress();
                showErrorState();
            }
        });
        // A null cursor asks for the newest page.
        service.requestTripList(deviceId, null);
    }

    /**
     * Called by the footer's load-more; it appends an older page after the existing rows, and on
     * error keeps the rows and shows the message.
     */
    public void loadMore() {
        TripListService service = new TripListService(getActivity(), new ResponseListener<TripListResponse>() {
            @Override
            public void onResponse(TripListResponse response) {
                refreshLayout.finishLoadMore();
                if (response != null && response.getList().size() > 0) {
                    if (response.getList().size() >= 20) {
                        refreshLayout.setNoMoreData(false);
                        noMoreData = false;
                        lastEndTs = ((TripDetail) response.getList().get(response.getList().size() - 1)).getEndTs();
                    } else {
                        refreshLayout.setNoMoreData(true);
                        noMoreData = true;
                    }
                    appendTrips(response.getList(), true);
                } else {
                    // An empty page only marks the end; items stay untouched.
                    refreshLayout.setNoMoreData(true);
                    noMoreData = true;
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                refreshLayout.finishLoadMore();
                activity.showSnack(message);
            }
        });
        service.requestTripList(deviceId, lastEndTs);
    }

    /**
     * Deletes one batch, then calls itself for the next from the response callback, whether it
     * succeeded, returned false or failed. This chain makes the batch requests run one after
     * another, not in parallel.
     */
    private void deletePage(final int page) {
        List<String> deleteIds = new ArrayList<>();
        // Past the last batch the chain ends: the spinner from splitIntoPages is hidden, and the
        // empty state shows only if nothing is left here and on the server.
        if (page > pages.size() - 1) {
            hideCircleProgress();
            if (items.size() <= 0 && noMoreData) {
                showEmptyState();
            }
            return;
        }
        if (deleteIds.size() > 0) {
            deleteIds.clear();
        }
        for (TripDetail trip : pages.get(page)) {
            deleteIds.add(trip.getId());
        }
        deleteTask = new DeleteTripsService(getContext(), new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                // Rows are removed only when the server confirms with true; otherwise this batch's
                // rows stay visible.
                if (response) {
                    for (TripDetail td : pages.get(page)) {
                        int i = -1;
                        TripItem tit = null;
                        // Linear search in which i counts labels too, so when the match is found i
                        // is the row's adapter position.
                        for (ListItem item : items) {
                            i++;
                            if (item.type != TYPE_TRIP) {
                                continue;
                            } else {
                                if (td.getId().equals(((TripItem)item).trip.getId())) {
                                    tit = (TripItem)item;
                                    break;
                                }
                            }
                        }
                        if (tit != null) {
                            items.remove(tit);
                            // If this was the day's only trip, its label is at i - 1, so both rows
                            // go together. Example: [label, trip] with the trip at 1 gives a
                            // removed range starting at 0 with length 2.
                            if (tit.group.getTripCount() == 1) {
                                i--;
                                items.remove(tit.group);
                                adapter.notifyItemRangeRemoved(i, 2);
                            } else {
                                // Otherwise only the trip row goes, and the group's list shrinks
                                // so later getTripCount and countSelected calls stay correct.
                                tit.group.removeTrip(tit);
                                adapter.notifyItemRemoved(i);
                            }
                        }
                    }
                    deletePage(page + 1);
                } else {
                    deletePage(page + 1);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                deletePage(page + 1);
            }
        });
        deleteTask.deleteTrips(deleteIds);
    }

    /**
     * The position comes from the trip row's action button, so the item there is a TripItem.
     */
    private void removeItem(int position) {
        final TripItem ititem = (TripItem) items.remove(position);
        if (ititem != null) {
            List<String> deleteIds = new ArrayList<>();
            deleteIds.clear();
            deleteIds.add(ititem.trip.getId());
            // When the trip is its day's last, the label directly above it at position - 1 is
            // removed with it.
            if (ititem.group.getTripCount() == 1) {
                items.remove(ititem.group);
                adapter.notifyItemRangeRemoved(position - 1, 2);
            } else {
                ititem.group.removeTrip(ititem);
                adapter.notifyItemRemoved(position);
            }
            // Same rule as in deletePage for the empty state.
            if (items.size() <= 0 && noMoreData) {
                showEmptyState();
            }
            // The row has already left the list. If the request fails, the list is reloaded from
            // the server.
            sendDeleteRequest(deleteIds);
        }
    }

    /**
     * Shown when there are no trips: the list is hidden and the empty image and text are shown.
     */
    private void showEmptyState() {
        if (stateListener != null) {
            stateListener.onReset();
        }
        setContentVisibility(View.GONE);
        showFullScreenError(getResources().getDrawable(R.mipmap.ic_trip_empty), getString(R.string.trip_list_empty));
    }

    /**
     * Reads items directly, so any change to items must be followed by a matching notify call.
     */
    private class TripAdapter extends RecyclerView.Adapter<TripViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull TripViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        @NonNull
        @Override
        public TripViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TripViewHolder viewHolder;
            // Labels use the label layout; every other type uses the trip layout.
            if (viewType == TYPE_LABEL) {
                viewHolder = new TripViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.item_trip_list_label, parent, false));
            } else {
                viewHolder = new TripViewHolder(LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.item_trip_list, parent, false));
            }
            return viewHolder;
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }
    }

    /**
     * One holder class serves both layouts; findViewById returns null for the views of the layout
     * that was not inflated, and bind touches only the views for the item's type.
     */
    public class TripViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
        View labelView;
        TextView labelTimeText;
        View labelLine;
        CheckBox labelSelector;

        SwipeLayout swipeLayout;
        TextView actionView;
        View trackContent;
        TextView trackTimeDes;
        TextView trackStart;
        TextView trackEnd;
        TextView trackTime;
        TextView trackMileage;
        TextView trackSpeed;
        View trackLine;
        CheckBox trackLabelSelector;
        ImageView rightIcon;

        /**
         * The item last bound; the checkbox and click handlers act on it.
         */
        ListItem currentItem;

        public TripViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.label);
            labelTimeText = itemView.findViewById(R.id.label_time);
            labelLine = itemView.findViewById(R.id.lable_line);
            labelSelector = itemView.findViewById(R.id.label_selector);

            swipeLayout = itemView.findViewById(R.id.swipe);
            actionView = itemView.findViewById(R.id.action);
            trackContent = itemView.findViewById(R.id.track_content);
            trackTimeDes = itemView.findViewById(R.id.track_time_des);
            trackStart = itemView.findViewById(R.id.track_start);
            trackEnd = itemView.findViewById(R.id.track_end);
            trackTime = itemView.findViewById(R.id.track_time);
            trackMileage = itemView.findViewById(R.id.track_mileage);
            trackSpeed = itemView.findViewById(R.id.track_speed);
            trackLine = itemView.findViewById(R.id.track_line);
            trackLabelSelector = itemView.findViewById(R.id.track_label_selector);
            rightIcon = itemView.findViewById(R.id.right_icon);
        }

        public void bind(int position) {
            currentItem = items.get(position);
            if (currentItem instanceof TripItem) {
                // The separator line is hidden for the first trip under a label and shown between
                // trips.
                if (position - 1 >= 0 && items.get(position - 1) instanceof DayGroup) {
                    trackLine.setVisibility(View.GONE);
                } else {
                    trackLine.setVisibility(View.VISIBLE);
                }
                trackTimeDes.setText(((TripItem) currentItem).getTimeRangeText());
                // Address and POI are joined with no separator.
                trackStart.setText(String.format("%s%s", ((TripItem) currentItem).trip.getStartAddress(), ((TripItem) currentItem).trip.getStartPoi()));
                trackEnd.setText(String.format("%s%s", ((TripItem) currentItem).trip.getEndAddress(), ((TripItem) currentItem).trip.getEndPoi()));
                trackMileage.setText(((TripItem) currentItem).getDistanceText());
                trackTime.setText(((TripItem) currentItem).getDurationText());
                trackSpeed.setText(((TripItem) currentItem).getSpeedText());
                trackContent.setOnClickListener(this);
                // Edit mode turns swipe off and shows the checkbox; in normal mode the row is
                // registered with swipeHelper so onResume can close it.
                if (editMode) {
                    swipeLayout.setSwipeEnabled(false);
                    trackLabelSelector.setVisibility(View.VISIBLE);
                    trackLabelSelector.setChecked(currentItem.selected);
                    rightIcon.setVisibility(View.GONE);
                } else {
                    swipeLayout.setSwipeEnabled(true);
                    swipeHelper.bindLayout(swipeLayout);
                    trackLabelSelector.setVisibility(View.GONE);
                    rightIcon.setVisibility(View.VISIBLE);
                }

                actionView.setOnClickListener(this);
                trackContent.setOnClickListener(this);
                // Listeners are attached after setChecked; any listener left from an earlier bind
                // already sees the new currentItem, and the check in onCheckedChanged ignores the
                // change.
                trackLabelSelector.setOnCheckedChangeListener(this);
            } else {
                labelTimeText.setText(((DayGroup) currentItem).getHeaderText());
                if (editMode) {
                    labelSelector.setVisibility(View.VISIBLE);
                    labelSelector.setChecked(currentItem.selected);
                } else {
                    labelSelector.setVisibility(View.GONE);
                }
                labelView.setOnClickListener(this);
                labelSelector.setOnCheckedChangeListener(this);
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The inequality check makes bind's setChecked calls do nothing, because the box is
            // only set to the item's own selected value; only a real user change goes through.
            if (currentItem.type == TYPE_TRIP && currentItem.selected != isChecked) {
                ((TripItem) currentItem).setSelectedItem(isChecked);
            } else if (currentItem.type == TYPE_LABEL && currentItem.selected != isChecked) {
                ((DayGroup) currentItem).toggleSelection();
            }
        }

        @Override
        public void onClick(View v) {
            // Fast repeated taps are ignored, so one tap cannot open two dialogs or two detail
            // screens.
            if (ClickThrottle.isFastClick()) {
                return;
            }
            int position = getAdapterPosition();
            // A row that is being removed has no position; the click is dropped.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The action view is the delete button shown when a row is swiped.
            if (v.getId() == R.id.action) {
                confirmDeleteItem(position);
            } else if (v.getId() == R.id.track_content) {
                if (!editMode) {
                    TripDetail trip =  ((TripItem) items.get(position)).trip;
                    Bundle bundle = new Bundle();
                    // Trip data reaches the detail screen in a RouteRecord whose setters carry
                    // other trip fields; for example, the end address goes into note and the max
                    // speed into imageUrl, so the mapping below is the only key to what each field
                    // holds.
                    RouteRecord record = new RouteRecord();
                    record.setCategory(deviceId);
                    record.setRouteName(trip.getId());
                    record.setCount(trip.getDistance());
                    record.setStartAddress(trip.getStartAddress());
                    record.setNote(trip.getEndAddress());
                    record.setStartTime(trip.getStartTs());
                    record.setEndTime(trip.getEndTs());
                    record.setEndAddress(trip.getStartPoi());
                    record.setDescription(trip.getEndPoi());
                    record.setImageUrl(trip.getMaxSpeed());
                    record.setLabel(trip.getStorageConfigType());
                    bundle.putSerializable("track_detail", record);
                    NavigationUtils.navigateFromActivityWithBundle("/electricscooter/trackDetails", _mActivity, bundle);
                } else {
                    // In edit mode a tap on a trip flips its checkbox, which reaches
                    // onCheckedChanged.
                    trackLabelSelector.setChecked(!trackLabelSelector.isChecked());
                }
            } else {
                // Any other click comes from the label view and flips the label's checkbox.
                labelSelector.setChecked(!labelSelector.isChecked());
            }
        }
    }

    // Deletes the trips in batches of 50, one request per batch.
    private void splitIntoPages(List<TripDetail> trips) {
        // Tells the calling activity that the trip list has changed.
        activity.setResult(Activity.RESULT_OK);
        pages = new SparseArray<>();
        // Example: 120 trips give total 3, with pages 0:[0,50), 1:[50,100) and 2:[100,120).
        int total = (int) Math.ceil(trips.size() / 50.0);
        int page = 0;
        do {
            int next = page + 1;
            List<TripDetail> singlePage;

            // Because the test is strict, with exactly 100 trips page 1 goes through the else
            // branch and still gets subList(50, 100).
            if (next * 50 < trips.size()) {
                singlePage = trips.subList(page * 50, next * 50);
            } else {
                singlePage = trips.subList(page * 50, trips.size());
            }
            // Pages are subList views over the trips list built in confirmDelete.
            pages.put(page, singlePage);
            page = next;
            if (page >= total) {
                break;
            }
        } while (true);
        showCircleProgress();
        // The spinner stays on until deletePage passes the last batch.
        deletePage(0);
    }

    /**
     * With appendOld, the new trips continue the last group: a first trip from the same day is
     * added under the existing label with no new header. Without it the list is rebuilt from
     * scratch.
     */
    private void appendTrips(List<TripDetail> trips, boolean appendOld) {
        int items_size = -1;
        DayGroup currentGroup = null;
        if (appendOld) {
            if (items.size() > 0) {
                items_size = items.size() - 1;
                // The last row is always a TripItem, because a label is only added together with a
                // trip after it.
                currentGroup = ((TripItem) items.get(items_size)).group;
            }
        } else {
            items.clear();
        }
        for (TripDetail trip : trips) {
            DayGroup group = new DayGroup(new Date(trip.getStartTs()));
            String timeText = group.getDateText();
            String currentText = currentGroup == null ? null : currentGroup.getDateText();
            // Grouping compares the formatted dates, so trips are grouped by calendar day in the
            // default time zone. Example: two trips starting on the same day share one label even
            // if hours apart.
            if (currentGroup == null || !timeText.equals(currentText)) {
                items.add(group);
                currentGroup = group;
            }
            items.add(new TripItem(currentGroup, trip));
        }

        if (items != null && items.size() > 0) {
            if (stateListener != null) {
                stateListener.onReset();
            }
            hideFullScreenError();
            setContentVisibility(View.VISIBLE);
            if (appendOld) {
                // Only the new rows are announced. Example: 10 old rows give items_size 9, and
                // adding 5 rows inserts at 10 with count 5.
                adapter.notifyItemRangeInserted(items_size + 1, items.size() - (items_size + 1));
            } else {
                // A full reload replaces every row, so the whole data set is announced as changed.
                adapter.notifyDataSetChanged();
            }

        } else {
            showEmptyState();
        }
    }

    /**
     * The position is captured when the dialog opens and used as is when delete is pressed.
     */
    private void confirmDeleteItem(final int position) {
        dialog = new MessageDialog(activity);
        dialog.setMessageText(getResources().getQuantityString(R.plurals.deleteNumberOfTrips, 1, 1));
        dialog.setLeftButton(getString(R.string.cancel), null);
        dialog.setRightButton(getString(R.string.delete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setResult(Activity.RESULT_OK);
                exitEditMode();
                removeItem(position);
            }
        });
        dialog.show();
    }

    /**
     * If the server answers false, null or an error, the whole list is reloaded so it shows again
     * what the server still holds.
     */
    private void sendDeleteRequest(List<String> ids) {
        new DeleteTripsService(getContext(), new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                if (response == null || !response) {
                    loadTrips();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                activity.showSnack(message);
                loadTrips();
            }
        }).deleteTrips(ids);
    }

    /**
     * Base for both row kinds; selected is the checkbox state for either.
     */
    public class ListItem {
        public int type;
        public boolean selected;
    }

    public class TripItem extends ListItem {
        public TripDetail trip;
        public DayGroup group;

        public TripItem(DayGroup group, TripDetail trip) {
            type = TYPE_TRIP;
            this.trip = trip;
            this.group = group;
            // Registering with the group here means that creating a TripItem raises the group's
            // trip count.
            group.addTrip(this);
        }

        /**
         * Also updates the label's checkbox state from its trips.
         */
        public void setSelectedItem(boolean selected) {
            this.selected = selected;
            group.setSelectionState(selected);
        }

        /**
         * Duration in seconds comes from the difference of the start and end millisecond
         * timestamps; the distance is passed as an int.
         */
        public String getSpeedText() {
            return FormatUtils.formatAverageSpeed(trip.getDistance().intValue(),
                    (int) ((trip.getEndTs() - trip.getStartTs()) / 1000)) + "km/h";
        }

        public String getDurationText() {
            return FormatUtils.formatDuration((int) ((trip.getEndTs() - trip.getStartTs()) / 1000));
        }

        public String getTimeRangeText() {
            return timeFormat.format(new Date(trip.getStartTs())) + "-" + timeFormat.format(new Date(trip.getEndTs()));
        }

        public String getDistanceText() {
            return FormatUtils.formatKilometers(trip.getDistance().intValue()) + "km";
        }
    }

    /**
     * A day header whose date is the start time of its first trip; trips lists its rows in display
     * order.
     */
    public class DayGroup extends ListItem {
        public Date date;
        public List<TripItem> trips = new ArrayList<>();

        public DayGroup(Date date) {
            type = TYPE_LABEL;
            this.date = date;
        }

        public String getDateText() {
            if (date != null) {
                // Uses the fragment's shared calendar; the month is zero-based there, hence the +
                // 1.
                calendar.setTime(date);
                return String.format(getString(R.string.trip_time_of_day_format),
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
            } else {
                // Fallback text used when there is no date.
                return "----";
            }
        }

        public void removeTrip(TripItem item) {
            trips.remove(item);
        }

        public String getHeaderText() {
            return getDateText() + " " + TimeUtils.getWeekdayName(date, activity);
        }

        /**
         * Flips the label and all its trips together.
         */
        public void toggleSelection() {
            if (selected) {
                for (TripItem item : trips) {
                    item.selected = false;
                }
                selected = false;
            } else {
                for (TripItem item : trips) {
                    item.selected = true;
                }
                selected = true;
            }
            int pos = items.indexOf(this);
            // Rebinds the label and the rows after it. Example: a label at 4 with 3 trips rebinds
            // positions 4 to 7.
            adapter.notifyItemRangeChanged(pos, getTripCount() + 1);
        }

        public int getTripCount() {
            return trips.size();
        }

        public void addTrip(TripItem item) {
            trips.add(item);
        }

        /**
         * The label is checked only when every one of its trips is selected. Unchecking any trip
         * always unchecks it; for example, with 3 trips and 2 selected, checking the third checks
         * the label.
         */
        public void setSelectionState(boolean tripSelected) {
            if (tripSelected) {
                boolean uniformSelection = true;
                for (TripItem item : trips) {
                    if (!item.selected) {
                        uniformSelection = false;
                        break;
                    }
                }
                this.selected = uniformSelection;
            } else {
                this.selected = false;
            }
            int pos = items.indexOf(this);
            // Only the label row is rebound; the trip rows already show their own state.
            adapter.notifyItemChanged(pos);
        }
    }

    /**
     * onReset is called before the list switches to the empty, error or content state.
     */
    public interface ListStateListener {
        void onReset();
    }

    public void setStateListener(ListStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setActivity(TripListActivity activity) {
        this.activity = activity;
    }

    public void initViews(View view) {
        refreshLayout = view.findViewById(R.id.refresh);
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setMotionEventSplittingEnabled(false);
        recyclerView.setVisibility(visibility);
        refreshLayout.setRefreshFooter((RefreshFooter) new CommonRefreshFooter(activity));
        // Paging goes through the footer only; pull-to-refresh is turned off below.
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) layout -> loadMore());
        refreshLayout.setEnableRefresh(false);
        // The adapter and layout manager are attached only when the adapter is first created.
        if (adapter == null) {
            adapter = new TripAdapter();
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Stores the value so that initViews can apply it if the view is created later.
     */
    public void setContentVisibility(int visibility) {
        this.visibility = visibility;
        if (recyclerView != null) {
            recyclerView.setVisibility(visibility);
        }
    }
}
