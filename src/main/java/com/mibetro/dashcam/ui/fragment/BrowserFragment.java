/*
 * Shows one device media directory as a three-column grid of files, with full-width date header
 * rows between the groups, and lets the user play, view, filter, select, download and delete those
 * files. A presenter is picked by the platform's model tier. It gets the fragment and the adapter,
 * and it pushes flat ListItem lists back in through setItems or setItemsWithMode. Each DateGroup
 * in such a list is followed by the FileItems that fill its children. Selection state lives on the
 * items themselves: a FileItem updates its group, and updateSelection turns the counts into
 * select-mode toolbar state. Local broadcasts, refresh gestures, the video player result and the
 * filter dialog all lead back to presenter calls. Error and empty screens asked for before the
 * view exists are held in flags and shown on the next onResume.
 */
package com.mibetro.dashcam.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.download.MediaDownloader;
import com.mibetro.dashcam.model.MediaFileItem;
import com.mibetro.dashcam.model.MeidaSourcesNode;
import com.mibetro.dashcam.ui.activity.BrowserActivity;
import com.mibetro.dashcam.ui.activity.PhotoViewerActivity;
import com.mibetro.dashcam.ui.activity.VideoPlayerActivity;
import com.mibetro.dashcam.ui.contract.MediaListView;
import com.mibetro.dashcam.ui.download.MediaFileBatchHandler;
import com.mibetro.dashcam.ui.presenter.impl.FileBrowserPresenter;
import com.mibetro.dashcam.ui.presenter.impl.HisiFileListPresenterImpl;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.dashcam.util.DateUtil;
import com.mibetro.midrive.base.service.ImageDisplayer;
import com.mibetro.midrive.base.service.RequestQueueProvider;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.controls.ActionItem;
import com.mibetro.midrive.base.ui.controls.ImageVisibilityHolder;
import com.mibetro.midrive.base.ui.controls.StartStopListener;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.ToastHelper;
import com.mibetro.midrive.base.ui.view.YearMonthPickerDialog;
import com.mibetro.midrive.base.ui.widget.refresh.CommonRefreshFooter;
import com.mibetro.midrive.base.ui.widget.refresh.CommonRefreshHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.DensityUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Browses the media files of one source directory, grouped by date.
 */
public class BrowserFragment extends BaseFragment {
    public static final String KEY_SOURCES = "sources";
    public static final String KEY_PLUGIN = "plugin";

    /**
     * These values are both ListItem.type and the RecyclerView view type, so the adapter, span
     * lookup and decoration can branch on them.
     */
    public static final int TYPE_DATE_GROUP = 1;
    public static final int TYPE_FILE = 2;

    /**
     * Request code for the video player; a RESULT_OK coming back under it starts a download of the
     * returned file in onActivityResult.
     */
    public static final int REQUEST_PLAY_VIDEO = 8;

    private BrowserActivity activity;
    private ImageDisplayer service;

    private String pluginName;

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private GridLayoutManager layoutManager;
    private FileAdapter adapter;

    private MediaFileBatchHandler downloadDialog;

    private ImageVisibilityHolder selectAction;
    private ActionItem downloadAction;
    private ActionItem deleteAction;

    private MeidaSourcesNode sourcesNode;
    private MessageDialog errorDialog;
    private MessageDialog filterDialog;
    /**
     * Turns a JSON-encoded MediaFileItem from a local broadcast into a presenter call. A missing
     * or empty "file" extra is ignored, and actions other than these two do nothing.
     */
    private BroadcastReceiver fileActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action.delete.devcie.file".equals(intent.getAction())) {
                String fileJson = intent.getStringExtra("file");
                if (!TextUtils.isEmpty(fileJson)) {
                    MediaFileItem item = JSON.parseObject(fileJson, MediaFileItem.class);
                    // The delete action goes to presenter.onItemLongPressed, and the download
                    // action below goes to presenter.onItemSelected.
                    presenter.onItemLongPressed(item);
                }
            } else if ("action.download.devcie.file".equals(intent.getAction())) {
                String fileJson = intent.getStringExtra("file");
                if (!TextUtils.isEmpty(fileJson)) {
                    MediaFileItem item = JSON.parseObject(fileJson, MediaFileItem.class);
                    presenter.onItemSelected(item);
                }
            }
        }
    };

    private View rootView;
    private MediaDownloader playbackController;

    /**
     * Mirrors whether the refresh header is showing, so setLoading acts only when the wanted state
     * differs.
     */
    private boolean refreshing;
    /**
     * This flag and pendingEmpty hold a request made before createView ran; onResume shows it and
     * clears the flag.
     */
    private boolean pendingNetError;
    private boolean pendingEmpty;
    private boolean viewCreated;
    private int visibility = View.VISIBLE;
    private EmptyStateListener listener;
    private List<ListItem> items = new ArrayList<>();
    private MediaListView presenter;
    private int mode = 0;
    /**
     * Formats the clock time shown on video cells.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // Inflating with attachToRoot true puts the layout straight into container.
        rootView = inflater.inflate(R.layout.dc_fragment_browser, container, true);
        viewCreated = true;
        activity = (BrowserActivity) getActivity();
        service = RequestQueueProvider.getClient(activity);
        // initViews must run before the next line, because it is what assigns presenter.
        initViews(rootView);

        presenter.onShare();
        // Triggers the refresh listener set in onViewCreated, so the first load goes through
        // presenter.onRefresh.
        refreshLayout.autoRefresh();
    }

    /**
     * Replaces the whole list and rebinds every row; the empty-state listener is told the data was
     * reset.
     */
    public void setItems(List<ListItem> items) {
        this.items = items;
        adapter.notifyDataSetChanged();
        if (listener != null) listener.onDataReset();
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PLAY_VIDEO:
                if (resultCode == Activity.RESULT_OK) {
                    // The returned intent must carry a "media_file" JSON string; it is parsed back
                    // into a MediaFileItem.
                    String fileItemJson = (String) data.getExtras().get("media_file");
                    data.getStringExtra("download_url");
                    MediaFileItem mediaFileItem = JSON.parseObject(fileItemJson, MediaFileItem.class);
                    // The batch handler is made once and reused; while it reports loading, the
                    // root view keeps the screen on.
                    if (downloadDialog == null) {
                        downloadDialog = new MediaFileBatchHandler(getBrowserActivity(), new MediaFileBatchHandler.LoadingListener() {
                            @Override
                            public void setLoading(boolean isLoading) {
                                rootView.setKeepScreenOn(isLoading);
                            }
                        });
                    }
                    List<MediaFileItem> items = new ArrayList<>();
                    items.add(mediaFileItem);
                    downloadDialog.setFileList(items);
                    // Picture directories use mode 1 and every other directory uses mode 0.
                    downloadDialog.setMode("Picture".equals(sourcesNode.mDirectory) ? 1 : 0);
                    downloadDialog.startDownload();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state wins over the arguments, so a recreated fragment keeps the source node and
        // plugin name it had before.
        if (savedInstanceState != null) {
            sourcesNode = savedInstanceState.getParcelable(KEY_SOURCES);
            pluginName = savedInstanceState.getString(KEY_PLUGIN);
        } else {
            sourcesNode = getArguments().getParcelable(KEY_SOURCES);
            pluginName = getArguments().getString(KEY_PLUGIN);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.delete.devcie.file");
        intentFilter.addAction("action.download.devcie.file");
        // Registered here and unregistered in onDestroy, so broadcasts reach the fragment for its
        // whole lifetime.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                fileActionReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewCreated = false;
        presenter.onDownload();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(
                fileActionReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onBack();
        if (errorDialog != null) errorDialog.dismiss();
        if (playbackController != null) playbackController.dismissDialogs();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays the screens that showNetError and showEmptyState deferred while viewCreated was
        // false.
        if (pendingNetError) {
            showNetError();
            pendingNetError = false;
        }
        if (pendingEmpty) {
            showEmptyState();
            pendingEmpty = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_SOURCES, sourcesNode);
        outState.putString(KEY_PLUGIN, pluginName);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Relies on refreshLayout already being set by initViews during createView. Both gestures
        // lock interaction on the activity before handing off to the presenter.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                if (!refreshing) {
                    refreshing = true;
                }
                activity.setInteractionLocked(true);
                presenter.onRefresh();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                activity.setInteractionLocked(true);
                // The load-more gesture goes to presenter.onDelete.
                presenter.onDelete();
            }
        });
    }

    /**
     * Finishing with zero delay between the two autoRefresh calls ends any refresh in progress, so
     * the second call starts a new refresh.
     */
    public void restartRefresh() {
        refreshLayout.autoRefresh();
        refreshLayout.finishRefresh(0);
        refreshLayout.autoRefresh();
    }

    public BrowserActivity getBrowserActivity() {
        return activity;
    }

    /**
     * Counts only file rows; date headers are skipped. For example, [group, file, file, group,
     * file] gives 3.
     */
    public int countFiles() {
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            ListItem item = items.get(i);
            if (item.type == TYPE_FILE) count++;
        }
        return count;
    }

    public MediaListView getPresenter() {
        return presenter;
    }

    /**
     * Assumes each group's files directly follow it in items. Example: [G1 selected with 2 files,
     * F, F, G2, F selected, F] counts 2 for G1 and jumps i from 0 to 3, then adds 1 for the
     * selected file under G2, giving 3.
     */
    public int countSelected() {
        int count = 0;
        for (int i = 0; i < items.size(); ) {
            ListItem item = items.get(i);
            if (item.type == TYPE_DATE_GROUP) {
                DateGroup group = (DateGroup) item;
                // A fully selected group counts all its files and skips over them.
                if (group.selected) {
                    int gc = group.childCount();
                    count += gc;
                    i += 1 + gc;
                    continue;
                }
            } else {
                FileItem fi = (FileItem) item;
                if (fi.selected) {
                    count++;
                }
            }
            i++;
        }
        return count;
    }

    public boolean hasItems() {
        return items != null && items.size() > 0;
    }

    public void finishLoadMore() {
        refreshLayout.finishLoadMore();
    }

    /**
     * Example: setLoading(true) while refreshing is false sets the flag and shows the header. A
     * second setLoading(true) does nothing. setLoading(false) then finishes the refresh.
     */
    public void setLoading(boolean show) {
        if (refreshing != show) {
            refreshing = show;
            if (show) {
                refreshLayout.autoRefresh();
            } else {
                refreshLayout.finishRefresh();
            }
        }
    }

    /**
     * Returns the filter dialog to its blank state: both labels show their placeholders and both
     * pickers are limited to dates up to now. The null checks cover calls made before the dialog
     * and pickers are built.
     */
    void resetFilter() {
        if (startDateView != null) {
            startDateView.setText(getString(R.string.dc_filter_start_date));
        }
        if (endDateView != null) {
            endDateView.setText(getString(R.string.dc_filter_end_date));
        }
        if (startDatePicker != null) {
            startDatePicker.setDateRange(null, new Date(), true);
        }
        if (endDatePicker != null) {
            endDatePicker.setDateRange(null, new Date(), true);
        }
        startDate = null;
        endDate = null;
    }

    /**
     * A selected button means a filter is active: tapping it clears the range on the presenter,
     * hides the title and deselects the button. Otherwise the filter dialog opens; it is built
     * once and reused.
     */
    public void onFilterClick(View v) {
        if (ClickThrottle.isFastClick()) return;
        if (v.isSelected()) {
            presenter.onDateRangeChanged(null, null);
            getBrowserActivity().hideFilterTitle();
            v.setSelected(!v.isSelected());
            resetFilter();
        } else {
            if (filterDialog == null) {
                filterDialog = new MessageDialog(requireContext());
                filterView = getLayoutInflater().inflate(R.layout.dc_layout_filter_dialog, null, false);
                filterDialog.setTitleAndCustomView(getString(R.string.dc_filter), filterView);
                filterDialog.showCloseButton();
                // Keeps the dialog open when Reset is pressed, so the user can pick new dates.
                filterDialog.setDismissOnLeft(false);

                startDateView = filterView.findViewById(R.id.tv_start_time);
                endDateView = filterView.findViewById(R.id.tv_end_time);
                startDateView.setOnClickListener(v1 -> showDatePicker(startDateView));
                endDateView.setOnClickListener(v1 -> showDatePicker(endDateView));
                filterDialog.setLeftButton(getString(R.string.dc_filter_reset), v1 -> resetFilter());
                filterDialog.setRightButton(getString(R.string.confirm), v1 -> {
                    // Confirm needs both dates, with the start strictly earlier than the end;
                    // equal dates or a missing date only show the range-error toast.
                    if (startDate != null && endDate != null && startDate.getTime() < endDate.getTime()) {
                        getBrowserActivity().showFilterTitle(String.format(getString(R.string.dc_filter_title),
                                startDateView.getText(), endDateView.getText()));
                        presenter.onDateRangeChanged(startDate, endDate);
                        v.setSelected(!v.isSelected());
                        filterDialog.dismiss();
                    } else {
                        ToastHelper.makeToast(requireContext(), getString(R.string.dc_filter_date_range_error)).show();
                    }
                });
            }
            filterDialog.show();
        }
    }

    /**
     * Does anything only when presenter.isSelectAll() is true, and returns early while a load-more
     * is running. It freezes refresh, load-more and scrolling, then hands the toolbar actions to
     * the activity.
     */
    public void enterSelectMode() {
        if (presenter.isSelectAll()) {
            if (refreshLayout.getState() == RefreshState.Loading) return;
            refreshLayout.setEnableLoadMore(false);
            refreshLayout.setEnableRefresh(false);
            activity.setScrollEnabled(false);
            downloadAction.setEnabled(false);
            deleteAction.setEnabled(false);
            selectAction.setImageRes(R.drawable.ic_selmode_unselect);
            // onStart turns scrolling and pull-to-refresh back on and calls presenter.onLoadMore;
            // onStop calls presenter.onSelectAll. Load-more is not turned back on here.
            activity.enterSelectMode(getString(R.string.select_item), new StartStopListener() {
                @Override
                public void onStart() {
                    activity.setScrollEnabled(true);
                    refreshLayout.setEnableRefresh(true);
                    presenter.onLoadMore();
                }

                @Override
                public void onStop() {
                    presenter.onSelectAll();
                }
            }, selectAction, downloadAction, deleteAction);

            // Rebinds every row, so bind sees isSelectModeShowing and reveals each file's checkbox
            // area.
            if (items.size() > 0) {
                adapter.notifyItemRangeChanged(0, items.size());
            }
        }
    }

    /**
     * Example: 5 files with 5 selected passes true to setEditMode and shows the all-selected icon.
     * With 0 selected, download and delete are disabled and the title goes back to the plain
     * prompt.
     */
    public void updateSelection() {
        int all = countFiles();
        if (activity.isSelectModeShowing()) {
            int selected = countSelected();

            presenter.setEditMode(selected >= all);
            selectAction.setImageRes(selected < all ? R.drawable.ic_selmode_unselect : R.drawable.ic_selmode_allselect);
            downloadAction.setEnabled(selected > 0);
            deleteAction.setEnabled(selected > 0);
            activity.setSelectModeTitle(selected <= 0 ? activity.getString(R.string.select_item) : activity.getResources()
                    .getQuantityString(R.plurals.selectedNumberOfItems, selected, selected));
        }
    }

    public void initViews(View v) {
        refreshLayout = v.findViewById(R.id.smartLayout);
        // Load-more fires by itself when the list is scrolled to the end.
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setRefreshHeader((RefreshHeader) new CommonRefreshHeader(requireContext()));
        refreshLayout.setRefreshFooter((RefreshFooter) new CommonRefreshFooter(requireContext()));

        recyclerView = v.findViewById(R.id.recycleView);
        // No item animator, so full-list notifies redraw rows without change animations.
        recyclerView.setItemAnimator(null);
        // The adapter and action items are created only on the first call. The decoration, layout
        // manager and presenter are created again on every call.
        if (adapter == null) {
            adapter = new FileAdapter();
        }
        recyclerView.addItemDecoration(new ItemSpacingDecoration());
        layoutManager = new GridLayoutManager(getActivity(), 3);
        // Date headers take all 3 columns, and each file takes 1, so files lay out three per row
        // under their header.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getItemViewType(position) == TYPE_DATE_GROUP) {
                    return 3;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        if (selectAction == null) {
            selectAction = new ImageVisibilityHolder(R.drawable.ic_selmode_unselect);
            // Download runs only once WRITE_EXTERNAL_STORAGE is granted; it passes the root view
            // to presenter.onViewLongClick and then leaves select mode.
            downloadAction = new ActionItem(R.drawable.ic_home_download, R.string.download, false, v1 ->
                    activity.runWithPermissions(() -> {
                        presenter.onViewLongClick(getView());
                        activity.exitSelectMode();
                    }, null, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}));
            deleteAction = new ActionItem(R.drawable.ic_home_delete, R.string.delete, false, v1 -> {
                // The listed platform names get the newer video delete text, and every other
                // platform gets the older one.
                int messageTextId =
                        "MJMirrorDashCam".equals(activity.getPlatformName())
                                || "MAI4KHisiDashCam".equals(activity.getPlatformName())
                                || "MAIStreamMediaDashCam".equals(activity.getPlatformName())
                                || "Mai2500HisiDashCam".equals(activity.getPlatformName())
                                || "Mai2500HisiDashCamInland".equals(activity.getPlatformName())
                                || "Mai2800HisiDashCam".equals(activity.getPlatformName())
                                || "Mai2400HisiDashCam".equals(activity.getPlatformName())
                                || "Mai2401HisiDashCam".equals(activity.getPlatformName())
                                ? R.string.dc_new_video_delete_confirm
                                : R.string.dc_delete_video_confirm;
                errorDialog = new MessageDialog(activity);
                // The Picture directory always uses the photo confirm text, whatever the platform.
                errorDialog.setMessageText(getString("Picture".equals(sourcesNode.mDirectory) ?
                        R.string.dc_delete_photo_confirm : messageTextId));
                errorDialog.setLeftButton(getString(R.string.dc_delete_cancel), null);
                // Nothing is deleted until this confirm button: it passes the delete action's view
                // to presenter.onViewClick and then leaves select mode.
                errorDialog.setRightButton(getString(R.string.dc_delete_confirm), v2 -> {
                    presenter.onViewClick(v1);
                    activity.exitSelectMode();
                });
                errorDialog.show();
            });
        }
        // Tier 1 models get HisiFileListPresenterImpl, and all other tiers get
        // FileBrowserPresenter; both share this fragment, the adapter and the source node.
        if (DashCamUtils.getModelTier(activity.getPlatformName()) == 1) {
            presenter = new HisiFileListPresenterImpl(this, adapter, sourcesNode);
        } else {
            presenter = new FileBrowserPresenter(this, adapter, sourcesNode);
        }
    }


    public void setMode(int mode) {
        this.mode = mode;
    }


    /**
     * Hides the grid and shows the full-screen network error. Before the view exists, it only sets
     * pendingNetError.
     */
    public void showNetError() {
        if (viewCreated) {
            if (listener != null) listener.onDataReset();
            setContentVisibility(View.GONE);
            showFullScreenError(getResources().getDrawable(R.mipmap.ic_base_net_error), getString(R.string.dc_browser_net_error));
        } else {
            pendingNetError = true;
        }
    }

    /**
     * Same flow as showNetError, with the empty icon and a photo or video empty message picked by
     * the directory.
     */
    public void showEmptyState() {
        if (viewCreated) {
            if (listener != null) listener.onDataReset();
            setContentVisibility(View.GONE);
            showFullScreenNetError(getResources().getDrawable(R.mipmap.dc_ic_media_empty),
                    "Picture".equals(sourcesNode.mDirectory) ?
                            getString(R.string.dc_browser_photo_empty) : getString(R.string.dc_browser_video_empty),
                    null);
        } else {
            pendingEmpty = true;
        }
    }

    /**
     * Toggles only the load-more gesture; pull-to-refresh is left as it is.
     */
    public void setRefreshEnabled(boolean enabled) {
        refreshLayout.setEnableLoadMore(enabled);
    }

    /**
     * Same as setItems, but it also stores mode before the rebind.
     */
    public void setItemsWithMode(List<ListItem> items, int mode) {
        this.items = items;
        this.mode = mode;
        adapter.notifyDataSetChanged();
        if (listener != null) listener.onDataReset();
    }

    /**
     * The value is stored even when recyclerView is not yet created.
     */
    public void setContentVisibility(int visibility) {
        this.visibility = visibility;
        if (recyclerView != null) recyclerView.setVisibility(visibility);
    }

    public void setListener(EmptyStateListener listener) {
        this.listener = listener;
    }

    /**
     * Base row type. For a DateGroup, selected means every child is selected; for a FileItem, it
     * is its own checkbox state.
     */
    public static class ListItem {
        public boolean selected;
        public int type;
    }

    public static class FileItem extends ListItem {
        public MediaFileItem mediaFile;
        public DateGroup group;

        /**
         * Adding itself to the group's children here means the order of construction sets the
         * order of the children, and countSelected relies on that order.
         */
        public FileItem(DateGroup group, MediaFileItem mediaFile) {
            this.type = BrowserFragment.TYPE_FILE;
            this.mediaFile = mediaFile;
            this.group = group;
            this.group.addChild(this);
        }

        /**
         * Updates the group as well. Example: a group of 3 with 2 selected becomes selected when
         * the third is set; clearing any child clears the group.
         */
        public void setSelected(boolean value) {
            selected = value;
            group.setSelected(value);
        }
    }

    public static class DateGroup extends ListItem {
        public Date date;
        public List<FileItem> children = new ArrayList<>();

        /**
         * currentCalendar is captured at construction and gives the "current" year that
         * getDateLabel compares against.
         */
        private Calendar currentCalendar;
        private Calendar dateCalendar;
        private SimpleDateFormat shortDateFormat;
        private SimpleDateFormat fullDateFormat;

        public DateGroup(Date date) {
            this.type = BrowserFragment.TYPE_DATE_GROUP;
            this.date = date;
            this.dateCalendar = Calendar.getInstance();
            this.currentCalendar = Calendar.getInstance();
        }

        /**
         * Reads the AM or PM field of the date in the default calendar, and returns "--" when
         * there is no date.
         */
        public String getAmPm(Context context) {
            if (date != null) {
                dateCalendar.setTime(date);
                if (dateCalendar.get(Calendar.AM_PM) == Calendar.AM) {
                    return context.getString(R.string.am);
                }
                return context.getString(R.string.pm);
            }
            return "--";
        }

        /**
         * Dates in the same year as the group's creation use the short month-day format; other
         * years also show the year. A null date gives "----".
         */
        public String getDateLabel(Context context) {
            initFormats(context);
            if (date != null) {
                dateCalendar.setTime(date);
                if (dateCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)) {
                    return shortDateFormat.format(date);
                } else {
                    return fullDateFormat.format(date);
                }
            }
            return "----";
        }

        public void removeChild(FileItem fi) {
            children.remove(fi);
        }

        /**
         * Both formats come from string resources and are built once, on the first call.
         */
        public void initFormats(Context context) {
            if (fullDateFormat == null) {
                fullDateFormat = new SimpleDateFormat(context.getString(R.string.dc_date_format_yyyyMMdd));
                shortDateFormat = new SimpleDateFormat(context.getString(R.string.dc_date_format_MMdd));
            }
        }

        public void addChild(FileItem item) {
            children.add(item);
        }

        public int childCount() {
            return children.size();
        }

        /**
         * Matches by reference, not equals, and returns -1 when the item is not a child.
         */
        public int indexOfChild(FileItem item) {
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i) == item) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Passing true sets selected only if every child is selected, which also holds for an
         * empty group. Passing false always clears it.
         */
        public void setSelected(boolean value) {
            if (value == true) {
                boolean v = true;
                for (FileItem fi : children) {
                    if (fi.selected == false) {
                        v = false;
                        break;
                    }
                }
                selected = v;
            } else {
                selected = false;
            }
        }
    }

    /**
     * One holder type serves both header and file rows. Only file rows register the click and
     * checkbox listeners.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
        ImageView thumbView;
        ImageView typeIcon;
        TextView dateView;
        ListItem item;
        TextView timeView;
        TextView ampmView;
        CheckBox checkBox;
        ImageView playButton;
        View optionArea;

        public FileViewHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.date);
            ampmView = itemView.findViewById(R.id.ampm);
            thumbView = itemView.findViewById(R.id.image);
            optionArea = itemView.findViewById(R.id.file_option_area);
            timeView = itemView.findViewById(R.id.time);
            typeIcon = itemView.findViewById(R.id.icon_type);
            checkBox = itemView.findViewById(R.id.selector);
            playButton = itemView.findViewById(R.id.img_play);
        }

        public void releaseThumbnail() {
            if (thumbView != null) thumbView.destroyDrawingCache();
        }

        public void bind(ListItem item) {
            this.item = item;
            if (item.type == BrowserFragment.TYPE_DATE_GROUP) {
                // Header rows show a friendly form of the group date, with AM or PM from getAmPm.
                dateView.setText(DateUtil.formatFriendlyTime(((DateGroup) item).date.getTime(), requireContext()));
                ampmView.setText(((DateGroup) item).getAmPm(getContext()));
            } else {
                itemView.setOnClickListener(this);
                this.checkBox.setOnCheckedChangeListener(this);

                MediaFileItem file = ((FileItem) item).mediaFile;

                // Videos show their clock time, or an empty string if it is null, along with a
                // play button. Photos show neither.
                boolean isPhoto = "Picture".equals(sourcesNode.mDirectory);
                if (!isPhoto) {
                    timeView.setText(file.getFileTime() != null ? timeFormat.format(new Date(file.getFileTime())) : "");
                    playButton.setVisibility(View.VISIBLE);
                } else {
                    timeView.setText("");
                    playButton.setVisibility(View.GONE);
                }

                // The subscript is a drawable resource id, and a null value hides the badge but
                // keeps its space.
                if (file.getSubscript() != null) {
                    typeIcon.setVisibility(View.VISIBLE);
                    typeIcon.setImageResource(file.getSubscript());
                } else {
                    typeIcon.setVisibility(View.INVISIBLE);
                }

                // Without a thumbnail URL, a flat placeholder colour is shown instead of loading
                // an image.
                if (!TextUtils.isEmpty(file.getThumUrl())) {
                    Glide.with(requireContext()).load(file.getThumUrl()).into(thumbView);
                } else {
                    Drawable d = new ColorDrawable(ContextCompat.getColor(activity, R.color.image_default_color));
                    thumbView.setImageDrawable(d);
                }
                if (activity.isSelectModeShowing()) {
                    optionArea.setVisibility(View.VISIBLE);
                    // The listener is already set, so this may call onCheckedChanged. That call
                    // does nothing, because item.selected already equals the checked value.
                    this.checkBox.setChecked(item.selected);
                } else {
                    optionArea.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (item.type == BrowserFragment.TYPE_FILE) {
                if (item.selected != isChecked) {
                    ((FileItem) item).setSelected(isChecked);
                    updateSelection();
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (ClickThrottle.isFastClick()) return;
            if (item.type == BrowserFragment.TYPE_FILE) {
                // In select mode, a tap flips the checkbox, which goes through onCheckedChanged.
                if (activity.isSelectModeShowing()) {
                    checkBox.setChecked(!checkBox.isChecked());
                } else {
                    MediaFileItem fi = ((FileItem) item).mediaFile;

                    if (!"Picture".equals(sourcesNode.mDirectory)) {
                        // A video of size 0 or less is refused with a snackbar; a valid one opens
                        // the player for a result, which returns to onActivityResult.
                        if (fi.getFileSize() <= 0) {
                            activity.showSnack(getString(R.string.dc_browser_illegal_video));
                        } else {
                            Intent intent = activity.newIntent(VideoPlayerActivity.class);
                            intent.putExtra("media_file", JSON.toJSONString(fi));
                            startActivityForResult(intent, REQUEST_PLAY_VIDEO);
                        }
                    } else {
                        List<MediaFileItem> mediaFileItems = new ArrayList<>();
                        int index = 0;
                        // Collects every file row in list order and finds where the tapped row
                        // falls. Example: [G, F, F, G, F] tapped at adapter position 4 gives index
                        // 2 among three photos.
                        for (int i = 0; i < items.size(); i++) {
                            ListItem it = items.get(i);
                            if (it.type == BrowserFragment.TYPE_FILE) {
                                if (i == getAdapterPosition()) {
                                    index = mediaFileItems.size();
                                }
                                mediaFileItems.add(((FileItem) it).mediaFile);
                            }
                        }
                        AppLog.logDebug("BrowserFragment ", "onclick" + index);
                        Intent intent = activity.newIntent(PhotoViewerActivity.class);
                        intent.putExtra("media_file_list", JSON.toJSONString(mediaFileItems));
                        intent.putExtra("file_index", index);
                        activity.startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Reads the fragment's items directly, so any change to items must be followed by a notify
     * call.
     */
    public class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FileViewHolder) {
                ListItem item = items.get(position);

                FileViewHolder vh = (FileViewHolder) holder;
                vh.bind(item);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Header rows inflate the label layout; every other type uses the file cell layout.
            if (viewType == TYPE_DATE_GROUP) {
                return new FileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_file_list_label, parent, false));
            } else {
                return new FileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_file_list, parent, false));
            }
        }

        @Override
        public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
            if (holder instanceof FileViewHolder) {
                ((FileViewHolder) holder).releaseThumbnail();
            }
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        @Override
        public int getItemCount() {
            // A null list shows as zero rows.
            return items != null ? items.size() : 0;
        }
    }

    /**
     * Gives file cells half the spacing on each side and headers none. At 3 px per dp, spacing is
     * 3, each side gets 1 by integer division, and two neighbouring cells are 2 px apart.
     */
    public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing = (int) DensityUtils.dpToPx(getResources(), 1);

        @Override
        public void getItemOffsets(
                @NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Uses the layout position, so the type lookup matches the row currently being laid
            // out.
            int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
            int viewType = adapter.getItemViewType(position);
            if (viewType == TYPE_FILE) {
                outRect.set(spacing / 2, spacing / 2
                        , spacing / 2, spacing / 2);
            }
        }
    }

    /**
     * Called whenever the list is replaced or swapped for an error or empty screen.
     */
    public interface EmptyStateListener {
        void onDataReset();
    }

    /**
     * Filter dialog views and the chosen range; they stay null until the dialog is built and a
     * month is picked.
     */
    private TextView startDateView, endDateView;
    private Date startDate, endDate;
    private View filterView;

    YearMonthPickerDialog startDatePicker;
    YearMonthPickerDialog endDatePicker;

    /**
     * Both pickers are built on the first call whatever was tapped, because each picker's listener
     * updates the other's range.
     */
    void showDatePicker(TextView view) {
        if (ClickThrottle.isFastClick()) return;
        if (startDatePicker == null) {
            startDatePicker = new YearMonthPickerDialog(requireContext());
            startDatePicker.setSelectedTime(System.currentTimeMillis());
            // A chosen start month fills startDate and its label, then updates the end picker's
            // range from the current endDate and the new startDate.
            startDatePicker.setOnYearMonthSetListener((year, monthOfYear) -> {
                startDate = startDatePicker.getStartDate();
                startDateView.setText(DateUtil.formatDate(startDate, "yyyy-MM"));
                endDatePicker.setDateRange(endDate, startDate, false);
            });
        }
        if (endDatePicker == null) {
            endDatePicker = new YearMonthPickerDialog(requireContext());
            endDatePicker.setSelectedTime(System.currentTimeMillis());
            // A chosen end month fills endDate and its label, then updates the start picker's
            // range from startDate and the new endDate.
            endDatePicker.setOnYearMonthSetListener((year, monthOfYear) -> {
                endDate = endDatePicker.getEndDate();
                endDateView.setText(DateUtil.formatDate(endDate, "yyyy-MM"));
                startDatePicker.setDateRange(startDate, endDate, true);
            });
        }

        // The id of the tapped label decides which picker opens; any other view opens neither.
        if (view.getId() == R.id.tv_start_time) {
            startDatePicker.show();
        }

        if (view.getId() == R.id.tv_end_time) {
            endDatePicker.show();
        }


    }

}
