/*
 * Abstract base fragment for cloud gallery lists. It shows files grouped by date in a three-column
 * grouped grid, with pull-to-refresh, load-more and a select mode that offers batch download and
 * delete. Subclasses implement refresh and loadMore and feed each page back through loadData and
 * showMoreData. BatchDeleter sends the selected ids ten per request, one request after another,
 * and posts each batch's deleted ids on the "cloud_gallery_success" bus. The observer registered
 * in onCreate then removes those ids from the adapter, the overview totals and the unfiltered
 * copy. Download first fetches details for the selected ids in batches, then downloads one file or
 * chains through several; each downloaded file may also pull a side file recorded against its
 * local media item.
 */
package com.mibetro.midrive.app.mine.cloudgallery;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import app.download.DownloadListener;
import app.download.DownloadManager;
import app.download.signature.SignatureGenerator;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.ApiRequests;
import com.mibetro.midrive.app.mine.cloudgallery.CloudGalleryAdapter.FileItem;
import com.mibetro.midrive.app.mine.cloudgallery.detail.CloudGalleryPhotoActivity;
import com.mibetro.midrive.app.mine.cloudgallery.detail.CloudGalleryVideoActivity;
import com.mibetro.midrive.app.model.CloudGalleryFile;
import com.mibetro.midrive.app.model.CloudGalleryFileDetail;
import com.mibetro.midrive.app.model.CloudGalleryOverView;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.service.LocalMediaService;
import com.mibetro.midrive.app.view.MainRefreshHeader;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.controls.ActionItem;
import com.mibetro.midrive.base.ui.controls.ImageVisibilityHolder;
import com.mibetro.midrive.base.ui.controls.StartStopListener;
import com.mibetro.midrive.base.ui.view.LoadingDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.widget.refresh.CommonRefreshFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.DensityUtils;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.midrive.base.util.NetworkUtils;
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.donkingliang.groupedadapter.layoutmanger.GroupedGridLayoutManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses supply refresh and loadMore, which initViews wires to the refresh layout. initViews
 * must run before lazyInit, clearSelection or any select-mode call, because all of them
 * dereference refreshLayout and adapter.
 */
public abstract class CloudGalleryListFragment extends BaseTitleFragment {
    private static final String TAG = CloudGalleryListFragment.class.getSimpleName();
    /**
     * Request code used when a tapped picture opens CloudGalleryPhotoActivity.
     */
    protected static final int REQUEST_CODE_PHOTO = 2;
    /**
     * Request code used when a tapped video (file type 1) opens CloudGalleryVideoActivity.
     */
    protected static final int REQUEST_CODE_VIDEO = 1;
    /**
     * Page length: a page holding fewer files than this means the server has no more, so
     * showMoreData sets hasMore false.
     */
    public static final int PAGE_SIZE = 20;

    /**
     * While isFilter is on, holds the unfiltered groups, so that removeFromFilter can drop a
     * deleted file from them as well.
     */
    protected List<CloudGalleryAdapter.DateGroup> originGroups = new ArrayList<>();
    protected List<CloudGalleryAdapter.DateGroup> groups = new ArrayList<>();

    protected ImageVisibilityHolder selectAllItem;
    protected ActionItem downloadItem;
    protected ActionItem deleteItem;
    protected MessageDialog deleteConfirmDialog;
    protected SmartRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected CloudGalleryAdapter adapter;
    protected boolean selectAll;
    /**
     * Set from the size of the latest page in showMoreData; clearSelection uses it to restore
     * load-more, which select mode turns off.
     */
    protected boolean hasMore;
    /**
     * Adapter positions of the last tapped cell, header included, because they are stored before
     * the header offset is subtracted.
     */
    protected int lastClickGroupPos;
    protected int lastClickChildPos;

    /**
     * When true, removals are mirrored into originGroups, and the overview group is not rebound
     * after totals change.
     */
    protected boolean isFilter;
    /**
     * Totals of video and picture sizes and counts; decrementOverview lowers them as files are
     * deleted and may leave it null.
     */
    protected CloudGalleryOverView overview;
    protected SimpleDateFormat monthFormat;
    protected LoadingDialog downloadProgressDialog;
    /**
     * Set when the user cancels a multi-file download; the download callbacks check it before
     * chaining to the next file.
     */
    private boolean downloadCancelled;
    /**
     * Separate downloader for side files fetched after a main download, created on first use in
     * cacheRemoteFile with its own directory.
     */
    private DownloadManager cacheDownloader;
    /**
     * Shared by the single-file and multi-file paths. It is created by initDownloader before any
     * download starts, and shut down when a progress dialog is cancelled.
     */
    protected DownloadManager downloader;

    /**
     * Builds the downloader once and reuses it on later calls; file names come from
     * SignatureGenerator.
     */
    private void initDownloader() {
        if (downloader == null) {
            downloader = new DownloadManager.Builder(_mActivity)
                    .setNameGenerator(new SignatureGenerator()).build();
        }
    }

    /**
     * Leaves select mode's checks behind: load-more goes back to hasMore, every group and child
     * flag is cleared, and the title bar state is recomputed with nothing selected.
     */
    private void clearSelection() {
        refreshLayout.setEnableLoadMore(hasMore);
        selectAll = false;
        for (int i = 0; i < adapter.getGroups().size(); i++) {
            CloudGalleryAdapter.DateGroup group = adapter.getGroups().get(i);
            group.checked = false;
            for (int j = 0; j < group.children.size(); j++) {
                CloudGalleryAdapter.FileItem item = group.children.get(j);
                item.checked = false;
            }
        }
        adapter.notifyDataChanged();
        refreshSelectState();
    }

    /**
     * Flips the select-all flag and writes it into every group and child. Because
     * refreshSelectState keeps the flag in sync with manual checks, a press after the user has
     * checked every item by hand clears them all.
     */
    public void toggleSelectAll() {
        selectAll = !selectAll;
        for (int i = 0; i < adapter.getGroups().size(); i++) {
            CloudGalleryAdapter.DateGroup group = adapter.getGroups().get(i);
            group.checked = selectAll;
            for (int j = 0; j < group.children.size(); j++) {
                CloudGalleryAdapter.FileItem item = group.children.get(j);
                item.checked = selectAll;
            }
        }
        adapter.notifyDataChanged();
        refreshSelectState();
    }

    /**
     * Called when the list is exhausted: the footer shows no more data and pulling up no longer
     * triggers loadMore.
     */
    public void finishLoading() {
        refreshLayout.setNoMoreData(true);
        refreshLayout.setEnableLoadMore(false);
    }

    public void showLoadError() {
        showFullScreenError(0);
        refreshLayout.setEnableLoadMore(false);
    }

    /**
     * Does nothing when the adapter has no groups. Otherwise pull-to-refresh and load-more are
     * turned off, and download and delete stay disabled until refreshSelectState sees at least one
     * checked item.
     */
    public void enterSelectMode() {
        if (!initTitleBar()) {
            return;
        }
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        downloadItem.setEnabled(false);
        deleteItem.setEnabled(false);
        selectAllItem.setImageRes(R.drawable.ic_selmode_unselect);
        // The base class drives this listener: onStart puts pull-to-refresh back and clears all
        // checks, and onStop flips select-all.
        enterSelectMode(getString(R.string.select_item), new StartStopListener() {
            @Override
            public void onStart() {
                refreshLayout.setEnableRefresh(true);
                clearSelection();
            }

            @Override
            public void onStop() {
                toggleSelectAll();
            }
        }, selectAllItem, downloadItem, deleteItem);
        adapter.notifyDataChanged();
    }

    /**
     * Recomputes the title bar only while select mode shows, from the number of checked items
     * versus all children. Example: 5 of 12 checked leaves the unselect icon, enables both actions
     * and sets a plural title for 5; 0 checked restores the plain title and disables both.
     */
    public void refreshSelectState() {
        if (isSelectModeShowing()) {
            int s = adapter.getSelectedItems().size();
            AppLog.logDebug(TAG, " updateSelectMode   " + s + "   " + adapter.getChildCount());
            // With 12 of 12 checked, selectAll becomes true and the all-selected icon shows, so
            // the next select-all press unchecks everything.
            setSelectAll(s >= adapter.getChildCount());
            selectAllItem.setImageRes(s < adapter.getChildCount() ? R.drawable.ic_selmode_unselect : R.drawable.ic_selmode_allselect);
            downloadItem.setEnabled(s > 0);
            deleteItem.setEnabled(s > 0);
            setSelectModeTitle(s <= 0 ? _mActivity.getString(R.string.select_item) : _mActivity.getResources().getQuantityString(R.plurals.selectedNumberOfItems, s, s));
        }
    }

    /**
     * Only stores the flag; the icon and checks are updated by refreshSelectState and
     * toggleSelectAll.
     */
    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }


    /**
     * Creates the select-mode action items, the refresh layout with its listeners, and the grouped
     * grid adapter. Every other method here relies on the fields set in this method.
     */
    public void initViews(View view) {
        selectAllItem = new ImageVisibilityHolder(R.drawable.ic_selmode_unselect);
        // The download action asks for storage permission and then runs requestDownloadPermission,
        // which asks again before fetching details for the checked files.
        downloadItem = new ActionItem(R.drawable.ic_selmode_download, R.string.download, false, clickedView -> {
            CloudGalleryActivity activity = ((CloudGalleryActivity) _mActivity);
            activity.runWithPermissions(() -> {
                requestDownloadPermission(getView());
                // ReloadTask is posted 100 ms after the download request is started, on the
                // handler.
                handler.postDelayed(new ReloadTask(this), 100);
            }, null, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
        });
        // The delete action confirms first; a new dialog is built on every press, and only the
        // right button deletes.
        deleteItem = new ActionItem(R.drawable.ic_selmode_del, R.string.delete, false, clickedView -> {
            deleteConfirmDialog = new MessageDialog((CloudGalleryActivity) _mActivity);
            deleteConfirmDialog.setMessageText(getString(R.string.cloud_gallery_media_select_delete_multiple_confirm));
            deleteConfirmDialog.setLeftButton(getString(R.string.cancel), (View.OnClickListener) null);
            // deleteSelected reads the checked items before exitSelectMode runs, so the ids to
            // delete are collected while the checks still exist.
            deleteConfirmDialog.setRightButton(getString(R.string.confirm), view1 -> {
                deleteSelected(view1);
                exitSelectMode();
            });
            deleteConfirmDialog.show();
        });

        refreshLayout = view.findViewById(R.id.smartLayout);
        refreshLayout.setEnableRefresh(true);
        // Load-more starts off; it is switched on later from hasMore or by subclasses.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setRefreshHeader(new MainRefreshHeader(_mActivity));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refresh();
            }
        });
        refreshLayout.setRefreshFooter(new CommonRefreshFooter(_mActivity));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@io.reactivex.annotations.NonNull RefreshLayout refreshLayout) {
                loadMore();
            }
        });

        recyclerView = view.findViewById(R.id.recyclerView);
        // With no item animator, the frequent notify calls from checks and removals redraw cells
        // without change animations.
        recyclerView.setItemAnimator(null);

        adapter = new CloudGalleryAdapter(this);
        adapter.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(GroupedRecyclerViewAdapter groupedAdapter,
                          BaseViewHolder holder, int groupPosition, int childPosition) {

                // Taps that come too soon after the previous one are dropped, so a double tap
                // cannot open two detail screens.
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                AppLog.logDebug(TAG, " onChildClick  BaseViewHolder " + holder
                        + " groupPosition  " + groupPosition + "  childPosition " + childPosition);
                // the footer cell is not a file
                if (adapter.getChildViewType(groupPosition, childPosition) == 99) {
                    return;
                }
                // Adapter group positions count the header, if one is present, as group 0, so one
                // is subtracted before indexing the groups list. A position past the last group is
                // ignored.
                if (groupPosition - (adapter.hasHeader() ? 1 : 0) >= adapter.getGroups().size()) {
                    return;
                }
                FileItem item = adapter.getGroups().get(groupPosition - (adapter.hasHeader() ? 1 : 0)).children.get(childPosition);
                // In select mode a tap inverts the cell's checkbox and mirrors it into the item.
                // Only that one child is rebound, and then the title bar counts are recomputed.
                if (isSelectModeShowing()) {
                    CheckBox checkBox = (CheckBox) holder.get(R.id.selector);
                    checkBox.setChecked(!item.checked);
                    item.setChecked(checkBox.isChecked());
                    AppLog.logDebug(TAG, "onChildClick isSelectMode " + checkBox.isChecked() + item.checked + " c " + item.file.getFileId());
                    adapter.notifyChildRangeChanged(groupPosition, childPosition, 1);
                    refreshSelectState();
                } else {
                    // File type 1 opens the video screen; any other type opens the photo screen,
                    // in both cases with the file id as extra.
                    if (item.file.getFileType().intValue() == 1) {
                        Intent intent = new Intent(_mActivity, CloudGalleryVideoActivity.class);
                        intent.putExtra("file_id", item.file.getFileId());
                        startActivityForResult(intent, REQUEST_CODE_VIDEO);
                    } else {
                        Intent intent = new Intent(_mActivity, CloudGalleryPhotoActivity.class);
                        intent.putExtra("file_id", item.file.getFileId());
                        startActivityForResult(intent, REQUEST_CODE_PHOTO);
                    }
                }
                // Stored for every handled tap, in select mode too, and using the header-inclusive
                // group position.
                lastClickGroupPos = groupPosition;
                lastClickChildPos = childPosition;
            }
        });
        // Three cells per row; cells of view type 99 take all three spans, so they sit alone on a
        // full-width row.
        GroupedGridLayoutManager layoutManager = new GroupedGridLayoutManager(_mActivity, 3, adapter) {
            @Override
            public int getChildSpanSize(int groupPosition, int childPosition) {
                //根据不同的viewType设置span值

                if (adapter.getChildViewType(groupPosition, childPosition) == 99) {
                    return 3;
                } else {
                    return super.getChildSpanSize(groupPosition, childPosition);
                }
            }
        };
        // Adds the half-spacing gaps around every non-header cell.
        recyclerView.addItemDecoration(new GridSpacingDecoration());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);


    }

    /**
     * Without a network the user only gets a snack. Otherwise the ids of all checked items are
     * split into batches of ten, keyed 0, 1, 2 and so on, and handed to BatchDeleter together with
     * the total count.
     */
    protected void deleteSelected(View view) {
        if (!NetworkUtils.isNetworkAvailable()) {
            showSnack(getString(R.string.common_hint_network_unavailable));
            return;
        }
        List<FileItem> mSelectedItems = adapter.getSelectedItems();
        List<String> deleteIds = new ArrayList<>();
        for (FileItem item : mSelectedItems) {
            deleteIds.add(item.file.getFileId());
        }
        List<String> deletedIds = new ArrayList<>();

        // ids are sent in batches of ten
        int deleteCount = deleteIds.size() / 10 + 1;
        // Example: 25 ids give 3 rounds, taking 0–10, 10–20 and then 20–25 on the last round. 20
        // ids also give 3 rounds, but the last one breaks because nothing is left. 0 ids break at
        // once, leaving an empty map, and start then does nothing.
        boolean isDivide = deleteIds.size() % 10 == 0;
        HashMap<Integer, List<String>> deleteHash = new HashMap<>();
        List<String> currentIds = new ArrayList<>();
        for (int i = 0; i < deleteCount; i++) {
            if (i == deleteCount - 1) {
                if (isDivide) {
                    break;
                } else {
                    currentIds = deleteIds.subList(10 * i, deleteIds.size());
                }
            } else {
                currentIds = deleteIds.subList(10 * i, 10 * (i + 1));
            }
            deleteHash.put(i, currentIds);
        }

        // The total is the full id count, not the number of batches; progress percentages are
        // computed against it.
        batchDelete(deleteHash, deleteIds.size());

    }

    /**
     * Each call builds a fresh deleter, so its counters and cancel state start from zero.
     */
    protected void batchDelete(HashMap<Integer, List<String>> deleteHash, int count) {
        BatchDeleter deleter = new BatchDeleter(deleteHash, count);
        deleter.start();
    }

    /**
     * Deletes the batches strictly in key order, one request at a time, behind a progress dialog.
     * After a failed batch the user may skip it, retry it or stop. Cancelling the progress dialog
     * pauses the chain until the user chooses to resume or stop.
     */
    public class BatchDeleter {
        private HashMap<Integer, List<String>> batches;
        private int total;
        private MessageDialog confirmDialog;
        private LoadingDialog progressDialog;

        /**
         * Number of ids counted as done. It includes ids the server reports deleted and, when a
         * failed batch is skipped, that batch's full size.
         */
        private int deletedCount;
        /**
         * While true, finished requests do not start the next batch, and deleteBatch returns at
         * once.
         */
        private boolean cancelled;


        /**
         * Index of the batch most recently sent. retryCurrent resumes from here after a cancel is
         * withdrawn.
         */
        private int currentIndex;
        private io.reactivex.disposables.Disposable disposable;

        /**
         * Resumes after the user backs out of cancelling. A request still in flight continues on
         * its own once cancelled is false. Otherwise a batch that succeeded moves on to the next
         * one: the null list means its ids are not counted twice. A batch that failed shows the
         * failure prompt again.
         */
        private void retryCurrent() {
            cancelled = false;
            // A request still pending for currentIndex continues the chain from its own result.
            if (disposable != null && !disposable.isDisposed()) {
                return;
            }
            if (lastSuccess) {
                onBatchResult(currentIndex, null);
            } else {
                showFailDialog(currentIndex);
            }
        }

        /**
         * Result of the last finished request for currentIndex; retryCurrent reads it to decide
         * between going on and re-prompting.
         */
        private boolean lastSuccess;

        public BatchDeleter(HashMap<Integer, List<String>> batches, int total) {
            this.batches = batches;
            this.total = total;
        }

        /**
         * Does nothing for an empty batch map. Otherwise it resets the counters, shows a progress
         * dialog at 0 and sends batch 0, keeping the screen on until the chain ends or is stopped.
         */
        public void start() {
            if (batches.size() <= 0) {
                return;
            }
            cancelled = false;
            deletedCount = 0;
            progressDialog = new LoadingDialog(getActivity(), false);
            // Outside taps do not cancel the progress dialog; any other cancel goes through the
            // listener below, which pauses the chain and asks the user to confirm.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.deleteing));
            progressDialog.setProgress(0);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelled = true;
                    recyclerView.setKeepScreenOn(false);
                    confirmDialog = new MessageDialog(getOuter()._mActivity);
                    confirmDialog.setMessageText(getString(R.string.delete_cancel_confirm));
                    confirmDialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The cancel button of this prompt withdraws the cancel and continues
                            // from the current batch.
                            retryCurrent();
                        }
                    });
                    confirmDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming only dismisses the progress dialog; cancelled stays true,
                            // so no further batch is sent.
                            progressDialog.dismiss();
                        }
                    });
                    confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Dismissing the prompt by cancelling it counts as going on, just like
                            // the cancel button.
                            retryCurrent();
                        }
                    });
                    confirmDialog.show();
                }
            });
            progressDialog.show();
            deleteBatch(0);
            recyclerView.setKeepScreenOn(true);
        }

        /**
         * Sends one batch and routes the result: success goes to onBatchResult, while a failed
         * result or an error both go to showFailDialog. An index past the last batch ends the
         * chain with a success snack.
         */
        public void deleteBatch(int index) {
            if (cancelled) {
                return;
            }
            // Reached after the last batch, whether it was deleted or skipped; the snack is the
            // same in both cases.
            if (index >= batches.size()) {
                progressDialog.dismiss();
                recyclerView.setKeepScreenOn(false);
                showSnack(getString(R.string.delete_success));
                return;
            }
            // Recorded before the request is sent, so a cancel arriving mid-request still knows
            // which batch to resume.
            currentIndex = index;
            disposable = ApiRequests.deleteFiles(batches.get(currentIndex))
                    .subscribe(result -> {
                        if (result.isSuccess()) {
                            lastSuccess = true;
                            onBatchResult(index, result.resultBodyObject);
                        } else {
                            lastSuccess = false;
                            showFailDialog(index);
                        }
                    }, error -> {
                        lastSuccess = false;
                        showFailDialog(index);
                    });
            // Registering the request with the fragment's disposables ties it to the fragment's
            // own cleanup as well as to this deleter.
            addDisposable(disposable);
        }

        /**
         * When cancelled, no prompt is built; the progress dialog is cancelled instead, unless the
         * cancel prompt is already showing. Otherwise the user can retry this batch, or skip it
         * (cancel instead, on the last batch).
         */
        private void showFailDialog(int index) {
            if (cancelled) {
                if (!(confirmDialog != null && confirmDialog.isShowing())) {
                    progressDialog.cancel();
                }
                return;
            }

            confirmDialog = new MessageDialog(_mActivity);
            String message = getString(R.string.cloud_gallery_media_delete_multiple_fail_confirm);
            confirmDialog.setMessageText(message);
            // On the last batch there is nothing to skip to, so the left button ends the chain.
            if (index + 1 >= batches.size()) {
                confirmDialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressDialog.dismiss();
                        recyclerView.setKeepScreenOn(false);
                    }
                });
            } else {
                // Skipping counts the failed batch as done. Example: 10 done of 25, then skipping
                // a failed batch of 10 shows 20 of 25 and 80 percent before batch index+1 is sent.
                confirmDialog.setLeftButton(getString(R.string.jump), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<String> ids = batches.get(index);
                        deletedCount += ids != null ? ids.size() : 0;
                        int percent = deletedCount * 100 / total;
                        progressDialog.setProgress(percent);
                        progressDialog.setMessage(getOuter().getString(R.string.cloud_gallery_media_delete_multiple, deletedCount, total));
                        deleteBatch(index + 1);
                    }
                });
            }

            confirmDialog.setRightButton(getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retry resends the same batch index; deletedCount is not touched until it
                    // succeeds.
                    deleteBatch(index);
                }
            });
            // Dismissing the failure prompt by cancelling it ends the chain, like the last batch's
            // cancel button.
            confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    progressDialog.dismiss();
                    recyclerView.setKeepScreenOn(false);
                }
            });
            confirmDialog.show();
        }

        /**
         * datum is the list of ids the server reports deleted; only a non-empty list is posted on
         * the bus and added to the count. A null list, passed from retryCurrent, just advances to
         * the next batch.
         */
        private void onBatchResult(int index, List<String> datum) {
            if (datum != null && datum.size() > 0) {
                AppLog.logDebug(TAG, " deleteSuccess " + index + "   " + datum.size());
                // The fragment's observer in onCreate removes these ids from the list, so the grid
                // shrinks batch by batch while the chain is still running.
                LiveDataBus.getInstance().with("cloud_gallery_success", List.class).postValue(datum);

                deletedCount += datum.size();
            }
            // A cancel that arrives during the request stops the chain here, after the ids have
            // already been removed and counted.
            if (cancelled) {
                if (!(confirmDialog != null && confirmDialog.isShowing())) {
                    progressDialog.cancel();
                }
                return;
            }
            // Integer percent of all ids: 10 deleted of 25 gives 1000 / 25 = 40.
            int percent = deletedCount * 100 / total;
            progressDialog.setProgress(percent);
            progressDialog.setMessage(getString(R.string.cloud_gallery_media_delete_multiple, deletedCount, total));
            deleteBatch(index + 1);
        }


        /**
         * Stops the chain from outside: later results see cancelled and stop, and both dialogs are
         * closed if they show.
         */
        public void cancel() {
            cancelled = true;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (confirmDialog != null && confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            recyclerView.setKeepScreenOn(false);
        }

        /**
         * Gives the anonymous listeners inside the deleter a reference to the fragment itself.
         */
        final CloudGalleryListFragment getOuter() {
            return CloudGalleryListFragment.this;
        }
    }

    /**
     * A single file goes through the mobile-data check and the single progress path; two or more
     * use the sequential multi-file path.
     */
    private void downloadFiles(List<CloudGalleryFileDetail> allDatum) {
        if (allDatum.size() == 1) {
            downloadIfAllowed(allDatum.get(0));
        } else {
            downloadMultiple(allDatum);
        }
    }

    /**
     * Downloads allDatum one file at a time, starting at index. Each success calls back into this
     * method with index + 1, and each error calls it with lastSuccess false, which shows a prompt
     * to stop or skip. Entries with no main URL are passed over without a prompt.
     */
    private void downloadFrom(List<CloudGalleryFileDetail> allDatum, int index, boolean lastSuccess) {
        // The prompt appears only while the progress dialog still shows; if that dialog is gone,
        // the chain just ends here.
        if (!lastSuccess) {

            if (downloadProgressDialog != null && downloadProgressDialog.isShowing()) {
                MessageDialog confirmDialog = new MessageDialog(_mActivity);
                confirmDialog.setMessageText(getString(R.string.cloud_gallery_media_download_multiple_fail_confirm));
                confirmDialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (downloadProgressDialog != null && downloadProgressDialog.isShowing()) {
                            downloadProgressDialog.dismiss();
                        }
                        downloadCancelled = true;
                    }
                });
                confirmDialog.setRightButton(getString(R.string.jump), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Skipping continues with the next file and leaves the failed one
                        // undownloaded.
                        downloadFrom(allDatum, index + 1, true);
                    }
                });
                confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (downloadProgressDialog != null && downloadProgressDialog.isShowing()) {
                            downloadProgressDialog.dismiss();
                        }
                        downloadCancelled = true;
                    }
                });
                confirmDialog.show();
            }
            AppLog.logDebug(TAG, "download multiple files fail ");
            return;
        }


        // Past the last index: a success status is shown, then the dialog closes 1000 ms later if
        // it is still up.
        if (index > allDatum.size() - 1) {
            if (downloadProgressDialog != null && downloadProgressDialog.isShowing()) {
                downloadProgressDialog.showStatus(R.drawable.base_ic_success, _mActivity.getString(R.string.cloud_gallery_download_success));
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (downloadProgressDialog != null && downloadProgressDialog.isShowing()) {
                            downloadProgressDialog.dismiss();
                        }
                    }
                }, 1000);
            }
            AppLog.logDebug(TAG, "download multiple files success ");
            return;
        }
        // A null entry or an empty main URL is skipped as if it had succeeded.
        if (allDatum.get(index) == null || TextUtils.isEmpty(allDatum.get(index).getMainUrl())) {
            downloadFrom(allDatum, index + 1, true);
            return;
        }
        // Downloads into the downloader's own directory, with an empty second argument.
        downloader.download(allDatum.get(index).getMainUrl(), "", new DownloadListener() {
            @Override
            public void onSuccess(File file) {
                AppLog.logDebug(TAG, "download multiple cloud files complete "
                        + allDatum.get(index).getMainUrl() + "  " + (index + 1) * 100f / allDatum.size());
                // Only a file that exists and is non-empty is recorded; an empty result still
                // counts as success for the chain.
                if (file.exists() && file.length() > 0) {
                    onFileDownloaded(file, allDatum.get(index));
                }

                // The next file is started only while the chain is not cancelled and its dialog
                // still shows; closing the dialog therefore ends the chain after the current file.
                if (!downloadCancelled && downloadProgressDialog != null && downloadProgressDialog.isShowing()) {
                    downloadProgressDialog.setProgress(0);
                    // The message counts finished files: after index 2 of 5 it reads 3 of 5, while
                    // the bar restarts at 0 for the next file.
                    downloadProgressDialog.setMessage(_mActivity.getString(R.string.cloud_gallery_media_download_multiple, index + 1, allDatum.size()));
                    downloadFrom(allDatum, index + 1, true);
                }
            }

            @Override
            public void onCancel() {
                AppLog.logDebug(TAG, "download multiple onCancelled ");
                if (downloadProgressDialog != null && downloadProgressDialog.isShowing()) {
                    downloadProgressDialog.dismiss();
                }
            }

            @Override
            public void onVerifying() {
            }

            @Override
            public void onExists() {
            }

            @Override
            public void onNoSpace() {
                if (downloadProgressDialog != null && downloadProgressDialog.isShowing()) {
                    downloadProgressDialog.dismiss();
                }
            }

            @Override
            public void onProgress(long allSize, long currentSize) {
                // Per-file percent, using long math: 300 of 1200 bytes gives 30000 / 1200 = 25.
                if (downloadProgressDialog != null && downloadProgressDialog.isShowing() && allSize > 0) {
                    downloadProgressDialog.setProgress((int) (currentSize * 100L / allSize));
                }
            }

            @Override
            public void onError() {
                AppLog.logDebug(TAG, "download multiple cloud  files err " + allDatum.get(index).getMainUrl());
                // After a cancel, an error is ignored so that no skip prompt pops up.
                if (!downloadCancelled) {
                    downloadFrom(allDatum, index, false);
                }
            }
        }, true);
    }

    /**
     * Builds a fresh progress dialog unless one is already showing, then starts the chain at index
     * 0 with the cancel flag reset.
     */
    private void downloadMultiple(List<CloudGalleryFileDetail> allDatum) {
        if (downloadProgressDialog == null || (downloadProgressDialog != null && !downloadProgressDialog.isShowing())) {
            downloadProgressDialog = new LoadingDialog(_mActivity, false);
            downloadProgressDialog.setProgress(0);
            downloadProgressDialog.setMessage(getString(R.string.downloading));
            downloadProgressDialog.setCanceledOnTouchOutside(false);
            downloadProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the dialog stops the shared downloader and sets the flag the
                    // chain checks before going on.
                    downloader.shutdown();
                    downloadCancelled = true;
                }
            });
        }

        downloadProgressDialog.show();
        // Reset after show, so a flag left over from an earlier cancelled run cannot stop this
        // run's chain.
        downloadCancelled = false;
        downloadFrom(allDatum, 0, true);

    }

    /**
     * Ignores a null detail or one with no main URL. Videos (file type 1) on a mobile connection
     * need confirmation first; the cancel button only closes the prompt.
     */
    private void downloadIfAllowed(CloudGalleryFileDetail detail) {

        if (detail == null || TextUtils.isEmpty(detail.getMainUrl())) {
            return;
        }

        boolean video = detail.getFileType() != null && detail.getFileType().intValue() == 1;
        if (video && NetworkUtils.isMobileConnected()) {
            MessageDialog confirmDialog = new MessageDialog(_mActivity);
            confirmDialog.setMessageText(_mActivity.getString(R.string.download_4g_alert));
            confirmDialog.setLeftButton(_mActivity.getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            confirmDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDownload(detail);
                }
            });
            confirmDialog.show();
        } else {
            startDownload(detail);
        }
    }

    /**
     * Downloads one file behind downloadProgressDialog, showing percent progress, then a success
     * or failure status that closes itself after 1000 ms.
     */
    private void downloadSingle(CloudGalleryFileDetail detail) {

        // A dialog reused from an earlier download may still hold old progress and text, so both
        // are reset here.
        if (downloadProgressDialog != null) {
            downloadProgressDialog.setProgress(0);
            downloadProgressDialog.setMessage(getString(R.string.downloading));
        }
        downloader.download(detail.getMainUrl(), "", new DownloadListener() {
            @Override
            public void onSuccess(File file) {
                onFileDownloaded(file, detail);
                if (downloadProgressDialog != null && downloadProgressDialog.isShowing()) {
                    downloadProgressDialog.showStatus(R.drawable.base_ic_success, _mActivity.getString(R.string.download_success));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (downloadProgressDialog.isShowing()) {
                                downloadProgressDialog.dismiss();
                            }
                        }
                    }, 1000);
                }
            }

            @Override
            public void onCancel() {
                if (downloadProgressDialog != null && downloadProgressDialog.isShowing()) {
                    downloadProgressDialog.dismiss();
                }
            }

            @Override
            public void onVerifying() {
            }

            @Override
            public void onExists() {
            }

            @Override
            public void onNoSpace() {
            }

            @Override
            public void onProgress(long allSize, long currentSize) {
                if (downloadProgressDialog != null && downloadProgressDialog.isShowing() && allSize > 0 && currentSize > 0) {
                    // Float math capped at 100: 512 of 2048 bytes gives 25.0, shown as 25; an
                    // over-reported size stays at 100.
                    float p = currentSize * 100f / allSize;
                    int current = (int) Math.min(100f, p);
                    downloadProgressDialog.setProgress(current);
                    downloadProgressDialog.setMessage(_mActivity.getString(R.string.media_download_single, current));
                }
            }

            @Override
            public void onError() {
                if (downloadProgressDialog != null && downloadProgressDialog.isShowing()) {
                    downloadProgressDialog.showStatus(R.drawable.base_ic_error, _mActivity.getString(R.string.download_fail));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (downloadProgressDialog.isShowing()) {
                                downloadProgressDialog.dismiss();
                            }
                        }
                    }, 1000);
                }
            }

        }, true);
    }

    /**
     * An empty main URL starts nothing. Otherwise a progress dialog is reused if one is showing,
     * or built anew with a cancel listener that shuts the downloader down.
     */
    private void startDownload(CloudGalleryFileDetail detail) {

        if (TextUtils.isEmpty(detail.getMainUrl())) {
            return;
        }
        if (downloadProgressDialog == null || (downloadProgressDialog != null && !downloadProgressDialog.isShowing())) {
            downloadProgressDialog = new LoadingDialog(_mActivity, false);
            downloadProgressDialog.setCanceledOnTouchOutside(false);
            downloadProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    downloader.shutdown();
                }
            });
        }

        downloadProgressDialog.show();
        downloadSingle(detail);
    }

    /**
     * Called after each main file lands. It reports the file to the platform plugin, when one is
     * loaded, and flags H265 codec case-insensitively. If the detail has an rs URL, the side file
     * is then fetched.
     */
    private void onFileDownloaded(File file, CloudGalleryFileDetail detail) {
        boolean isVideo = detail.getFileType() != null && 1 == detail.getFileType().intValue();
        if (MiDrive.loadPlatformPlugins() != null) {
            // file type: 0 for video, 1 for picture
            MiDrive.loadPlatformPlugins().onRecordEvent(file.getName(), file.getPath(), (short) (isVideo ? 0 : 1)
                    , file.length(), detail.getUploadTimestamp(), detail.getGenDeviceChannel(), detail.getGenDeviceModule(), detail.getGenDeviceType(),
                    "H265".equalsIgnoreCase(detail.getVideoCodec()));
        }
        // Files with no rs URL stop after the event.
        if (TextUtils.isEmpty(detail.getRsUrl())) {
            return;
        }
        cacheRemoteFile(file, detail.getRsUrl());
    }

    /**
     * Fetches url into the rsd directory. On success it finds the local media item by the main
     * file's name, stores the side file's absolute path as its ext file and saves it. If no such
     * item exists, nothing is saved.
     */
    private void cacheRemoteFile(File file, String url) {
        if (cacheDownloader == null) {
            cacheDownloader = new DownloadManager.Builder(_mActivity)
                    .setDirectory(new File(FileUtil.getRsdDir()))
                    .setNameGenerator(new SignatureGenerator()).build();
        }
        cacheDownloader.download(url, "", new DownloadListener() {
            @Override
            public void onSuccess(File f) {
                // The lookup uses the main file's name, not the side file's, because the media
                // record is keyed by the main download.
                DBLocalMediaItem mediaItem = LocalMediaService.getInstance(_mActivity).loadLocalMediaItem(file.getName());
                if (mediaItem == null) {
                    return;
                }
                mediaItem.setExtFile(f.getAbsolutePath());
                LocalMediaService.getInstance(BaseApplication.getAppContext()).saveLocalMediaItem(mediaItem);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onVerifying() {
            }

            @Override
            public void onExists() {
            }

            @Override
            public void onNoSpace() {
            }

            @Override
            public void onProgress(long allSize, long currentSize) {
            }

            @Override
            public void onError() {
            }

        }, false);
    }

    public abstract void loadMore();

    public abstract void refresh();


    /**
     * Uses the file's creation timestamp as epoch milliseconds; the date groups in loadData are
     * derived from it.
     */
    public Date getCreateDate(CloudGalleryFile item) {
        return new Date(item.getCreateTimestamp());
    }

    /**
     * Appends datas into date groups in order. A new group starts whenever a file's date text
     * differs from the last group's, so only consecutive files with the same text share a group,
     * and the input is expected to be in date order.
     */
    public void loadData(List<CloudGalleryAdapter.DateGroup> groups, List<CloudGalleryFile> datas, boolean showMore) {

        CloudGalleryAdapter.DateGroup lastGroup = null;
        // When showMore is set, the first file of the new page can join the existing last group if
        // its date text matches; otherwise the list is rebuilt from empty.
        if (showMore) {
            int lastIndex = groups.size() - 1;
            if (groups.size() > 0) {
                lastGroup = groups.get(lastIndex);
            }
        } else {
            groups.clear();
        }

        for (CloudGalleryFile item : datas) {
            CloudGalleryAdapter.DateGroup group = new CloudGalleryAdapter.DateGroup(getCreateDate(item));
            String text = group.getDateText(_mActivity);
            String lastGroupText = lastGroup != null ? lastGroup.getDateText(_mActivity) : null;
            // Example: texts A, A, B, A create three groups, because the last A is compared only
            // with B.
            if (lastGroup == null || !text.equals(lastGroupText)) {
                lastGroup = group;
                groups.add(group);
                AppLog.logDebug(TAG, "loadData  goup " + group.getDateText(_mActivity));
            }
            // Each file is wrapped in a FileItem built with the group it falls in; the reference
            // is not kept here.
            new CloudGalleryAdapter.FileItem(lastGroup, item);
        }

    }

    /**
     * Appends a loaded page and notifies only the inserted range. It reads the last group's
     * position and child count from the adapter before and after loadData, so groups must be the
     * list the adapter shows, and datas must not be empty.
     */
    public void showMoreData(List<CloudGalleryAdapter.DateGroup> groups, List<CloudGalleryFile> datas) {
        CloudGalleryFile currentFile = datas.get(datas.size() - 1);
        int lastGroupPos = adapter.getGroupCount() - 1;
        int lastGroupChildCount = adapter.getChildrenCount(lastGroupPos);
        AppLog.logDebug(TAG, "showMoreDataView   lastGroupPos " + lastGroupPos + " lastGroupChildCount  " + lastGroupChildCount);
        loadData(groups, datas, true);
        // Example: a full page of 20 files keeps load-more alive; a page of 13 marks the end.
        hasMore = datas.size() >= PAGE_SIZE;
        int newLastGroupPos = adapter.getGroupCount() - 1;
        // Re-reads the old last group, which may have gained children from the first files of the
        // page.
        int lastGroupChildNewCount = adapter.getChildrenCount(lastGroupPos);
        AppLog.logDebug(TAG, "showMoreDataView   newLastGroupPos " + newLastGroupPos + " lastGroupChildNewCount  " + lastGroupChildNewCount);

        // Example: the last group at 4 held 6 children; the page adds 3 to it plus 2 new groups.
        // That gives notifyChildRangeInserted(4, 6, 3), then group inserts at 5 and 6.
        if (newLastGroupPos > lastGroupPos) {
            if (lastGroupChildNewCount > lastGroupChildCount) {
                AppLog.logDebug(TAG, "showMoreDataView  notifyChildRangeInserted " + (lastGroupChildNewCount - lastGroupChildCount));
                adapter.notifyChildRangeInserted(lastGroupPos, lastGroupChildCount, lastGroupChildNewCount - lastGroupChildCount);
            }
            for (int groupPos = lastGroupPos + 1; groupPos <= newLastGroupPos; groupPos++) {
                AppLog.logDebug(TAG, "showMoreDataView  notifyGroupInserted   groupPos " + groupPos);
                adapter.notifyGroupInserted(groupPos);
            }

        } else {
            if (lastGroupChildNewCount > lastGroupChildCount) {
                adapter.notifyChildRangeInserted(lastGroupPos, lastGroupChildCount, lastGroupChildNewCount - lastGroupChildCount);
                AppLog.logDebug(TAG, "showMoreDataView only one group notifyChildRangeInserted ");
            }
        }
    }

    /**
     * Reports whether the adapter has at least one group; select mode is refused on an empty list.
     */
    public boolean initTitleBar() {
        return adapter.getGroups() != null && adapter.getGroups().size() > 0;
    }

    /**
     * Finds the first child with this file id and removes it, notifying the adapter with the
     * header offset. The group is dropped when it becomes empty, then the overview totals and the
     * unfiltered copy are updated. An id that isn't found changes nothing.
     */
    public void removeFileById(String fid) {

        int removeGroupPos = -1;
        int removeChildPos = -1;
        List<CloudGalleryAdapter.DateGroup> groups = adapter.getGroups();
        for (int i = 0; i < groups.size(); i++) {
            for (int j = 0; j < groups.get(i).children.size(); j++) {
                if (fid.equals(groups.get(i).children.get(j).file.getFileId())) {
                    removeGroupPos = i;
                    removeChildPos = j;
                    break;
                }
            }

            if (removeGroupPos > 0) {
                break;
            }
        }

        if (removeGroupPos >= 0) {
            CloudGalleryAdapter.DateGroup group = groups.get(removeGroupPos);
            CloudGalleryAdapter.FileItem removedItem = group.children.remove(removeChildPos);
            AppLog.logDebug(TAG, "removeData groupPos  " + removeGroupPos + "  childPos " + removeChildPos
                    + "   " + removedItem.file.getFileId());
            // Adapter positions add one when a header is set, because the groups list itself has
            // no header entry.
            adapter.notifyChildRangeRemoved(removeGroupPos + (adapter.getHeader() != null ? 1 : 0), removeChildPos, 1);
            // An emptied date group is removed, so no bare date header is left in the grid.
            if (group.children.size() == 0) {
                groups.remove(group);
                adapter.notifyGroupRangeRemoved(removeGroupPos + (adapter.getHeader() != null ? 1 : 0), 1);
            }
            decrementOverview(removedItem);
            removeFromFilter(removedItem);
        }


    }

    /**
     * Mirrors a removal into originGroups while a filter is on. It removes the first match by id
     * and stops the scan at the first group left empty.
     */
    private void removeFromFilter(FileItem removedItem) {
        if (isFilter) {
            for (CloudGalleryAdapter.DateGroup group : originGroups) {
                for (CloudGalleryAdapter.FileItem item : group.children) {
                    if (item.file.getFileId().equals(removedItem.file.getFileId())) {
                        AppLog.logDebug(TAG, "removeData isFilter   origin data has same data");
                        group.children.remove(item);
                        break;
                    }
                }
                if (group.children.size() == 0) {
                    originGroups.remove(group);
                    break;
                }
            }
        }
    }

    /**
     * Lowers the overview totals for a removed file. Files with no user-sized value, or a value of
     * 0, are not counted, and nothing happens without an overview. Sizes and counts never drop
     * below 0.
     */
    private void decrementOverview(FileItem removedItem) {
        if (removedItem.file == null ||
                (removedItem.file.getUserSized() == null || removedItem.file.getUserSized() == 0)) {
            return;
        }
        if (overview == null) {
            return;
        }
        long videoSize = overview.getVideoSize() == null ? 0 : overview.getVideoSize();
        long picSize = overview.getPicSize() == null ? 0 : overview.getPicSize();

        int videoCount = overview.getVideoCount() == null ? 0 : overview.getVideoCount();
        int picCount = overview.getPicCount() == null ? 0 : overview.getPicCount();

        // File type 1 counts as video; every other type counts against the picture totals.
        if (removedItem.file.getFileType().intValue() == 1) {
            // Example: a video size total of 300 minus a 500-byte file is clamped to 0, not -200.
            videoSize = Math.max(videoSize - removedItem.file.getMainObjSize(), 0);
            videoCount = Math.max(videoCount - 1, 0);
        } else {
            picSize = Math.max(picSize - removedItem.file.getMainObjSize(), 0);
            picCount = Math.max(picCount - 1, 0);
        }
        overview.setVideoSize(videoSize);
        overview.setPicSize(picSize);
        overview.setVideoCount(videoCount);
        overview.setPicCount(picCount);
        // Group 0 is rebound so its totals redraw; while a filter is on, this rebind is skipped.
        if (!isFilter) {
            adapter.notifyGroupChanged(0);
        }
    }

    /**
     * Gives each grid cell half of a 2 dp gap on every side, so two neighbouring cells together
     * are 2 dp apart. Group headers get no gap.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        public GridSpacingDecoration() {
            // Pixel spacing depends on density: 2 dp at a density of 3 is 6 px, which is 3 px per
            // side.
            spacing = (int) DensityUtils.dpToPx(getResources(), 2);
        }

        @Override
        public void getItemOffsets(@io.reactivex.annotations.NonNull Rect outRect, @io.reactivex.annotations.NonNull View view,
                      @io.reactivex.annotations.NonNull RecyclerView parent, @io.reactivex.annotations.NonNull RecyclerView.State state) {

            GroupedGridLayoutManager layoutManager = (GroupedGridLayoutManager) parent.getLayoutManager();
            CloudGalleryAdapter adapter = (CloudGalleryAdapter) parent.getAdapter();
            if (layoutManager != null && adapter != null) {
                int position = layoutManager.getPosition(view);
                int type = adapter.getItemViewType(position);
                // Headers keep zero offsets, so date rows run edge to edge.
                if (type == GroupedRecyclerViewAdapter.TYPE_HEADER) {
                    outRect.set(0, 0, 0, 0);
                    return;
                }
            }

            outRect.set(spacing / 2, spacing / 2, spacing / 2, spacing / 2);

        }
    }

    /**
     * Runs once write storage permission is granted: the downloader is created if needed, then
     * details for the checked files are fetched.
     */
    private void requestDownloadPermission(View view) {
        BaseActivity activity = (BaseActivity) _mActivity;
        activity.runWithPermissions(() -> {
            initDownloader();
            fetchSelectedDetails();
        }, null, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
    }

    /**
     * Needs a network connection. It splits the checked ids into batches of ten as deleteSelected
     * does and requests their details one batch after another. Successful results are gathered
     * and, on completion, handed to downloadFiles if the activity is still alive.
     */
    private void fetchSelectedDetails() {
        if (!NetworkUtils.isNetworkAvailable()) {
            showSnack(getString(R.string.common_hint_network_unavailable));
            return;
        }

        List<FileItem> mSelectedItems = adapter.getSelectedItems();
        List<String> deleteIds = new ArrayList<>();
        for (FileItem item : mSelectedItems) {
            deleteIds.add(item.file.getFileId());
        }

        // details are requested in batches of ten ids
        int deleteCount = deleteIds.size() / 10 + 1;
        // Same split as in deleteSelected: 25 ids give batches of 10, 10 and 5, while exactly 20
        // give two batches of 10.
        boolean isDivide = deleteIds.size() % 10 == 0;
        HashMap<Integer, List<String>> deleteHash = new HashMap<>();
        List<String> currentIds;
        for (int i = 0; i < deleteCount; i++) {
            if (i == deleteCount - 1) {
                if (isDivide) {
                    break;
                } else {
                    currentIds = deleteIds.subList(10 * i, deleteIds.size());
                }
            } else {
                currentIds = deleteIds.subList(10 * i, 10 * (i + 1));
            }
            deleteHash.put(i, currentIds);
        }

        List<CloudGalleryFileDetail> allDatum = new ArrayList<>();

        // concatMap subscribes to the next detail request only after the previous one completes,
        // so batches never overlap.
        addDisposable(Observable.fromIterable(deleteHash.values())
                .concatMap(new io.reactivex.functions.Function<List<String>, ObservableSource<MaiCommonResult<List<CloudGalleryFileDetail>>>>() {
                    @Override
                    public ObservableSource<MaiCommonResult<List<CloudGalleryFileDetail>>> apply(@io.reactivex.annotations.NonNull List<String> fileIds) throws Exception {
                        return ApiRequests.getCloudGalleryFileDetails(fileIds);
                    }
                }).subscribe(new io.reactivex.functions.Consumer<MaiCommonResult<List<CloudGalleryFileDetail>>>() {
                    @Override
                    public void accept(MaiCommonResult<List<CloudGalleryFileDetail>> result) throws Exception {
                        if (result.isSuccess()) {
                            // A result that is not a success adds nothing; the other batches still
                            // run.
                            allDatum.addAll(result.resultBodyObject);
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An error ends the whole stream with this snack, so the completion action
                        // below does not run and nothing is downloaded.
                        showSnack(getString(R.string.download_fail));
                        AppLog.logError(TAG, "accept err " + throwable.getMessage());
                    }
                }, new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        // If every batch failed or returned nothing, there is nothing to download.
                        if (allDatum.size() == 0) {
                            showSnack(getString(R.string.download_fail));
                            return;
                        }
                        // The activity may have closed while details were loading; downloads start
                        // only if it is still alive.
                        if (_mActivity != null && !_mActivity.isFinishing()) {
                            downloadFiles(allDatum);
                        }
                    }
                }));


        // Cancelling progressDialog disposes the fragment's subscriptions, including this detail
        // fetch, and finishes the host activity.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AppLog.logDebug(TAG, "progressDialog onCancel ");
                if (disposables != null) {
                    disposables.dispose();
                }
                if (_mActivity != null && !_mActivity.isFinishing()) {
                    _mActivity.finish();
                }
            }
        });

    }

    /**
     * Each first lazy load starts with a refresh.
     */
    @Override
    public void lazyInit() {
        super.lazyInit();
        // Starts the header after 100 ms, animates it over 500 ms at full drag rate and, with
        // animationOnly false, also fires onRefresh and so calls refresh().
        refreshLayout.autoRefresh(100, 500, 1.0f, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sets the year-month format and subscribes to deletion results for the fragment's lifecycle.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        monthFormat = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
        // Receives the id lists that BatchDeleter posts after each successful batch and removes
        // every id from the grid, the overview totals and the unfiltered copy.
        LiveDataBus.getInstance().with("cloud_gallery_success", List.class).observe(
                this, new Observer<List>() {
                    @Override
                    public void onChanged(List ids) {
                        AppLog.logDebug(TAG, " CLOUD_GALLERY_DELETE_SUCCESS " + ids);
                        for (Object id : ids) {
                            removeFileById((String) id);
                        }
                    }
                }
        );
    }
}
