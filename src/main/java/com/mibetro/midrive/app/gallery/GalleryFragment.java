/*
 * Shows local photos or videos as a three-column grid under date labels, with multi-select
 * deletion and, in pick mode, selection of photos up to a limit. One flat entries list interleaves
 * DateGroup label rows with the MediaEntry rows that follow them, and adapter positions, span
 * sizes, spacing and selection counts all index into it. Selection flows from MediaViewHolder
 * through MediaEntry.setSelected to its group and on to updateSelectionUi. DeleteTask removes
 * files one at a time on a background thread and drops each tile afterward. viewCreated gates UI
 * work done before createView, and pendingReload defers the empty view to onResume.
 */
package com.mibetro.midrive.app.gallery;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.AbstractAppActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.service.LocalMediaService;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.controls.ActionItem;
import com.mibetro.midrive.base.ui.controls.ImageVisibilityHolder;
import com.mibetro.midrive.base.ui.controls.StartStopListener;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.DensityUtils;
import com.mibetro.midrive.base.util.ImageLoader2;
import com.mibetro.midrive.base.util.NavigationUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GalleryFragment extends AbstractAppActivity {

    /**
     * Request code for the photo viewer opened from photo pick mode; its result is applied in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_VIEWER = 0X01;
    /**
     * Shifting 1 left by one bit gives 2, so it never equals REQUEST_CODE_VIEWER.
     */
    public static final int REQUEST_CODE_OTHER = REQUEST_CODE_VIEWER << 1;

    private static final String TAG = GalleryFragment.class.getSimpleName();
    /**
     * Local broadcast action handled by fileDeleteReceiver; the FILE_NAME_EXTRA value is matched
     * against each item's getName() to drop its tile.
     */
    public static final String DELETE_FILE_ACTION = "com.mibetro.midrive.app.gallery.FragmentLocalGallery.delete.file";
    public static final String FILE_NAME_EXTRA = "fileName";

    /**
     * Host activity, cast from getActivity() in createView; it supplies select-mode state, titles,
     * snacks and the finishWithItems exit used in pick mode.
     */
    private LocalGalleryActivity activity;
    /**
     * Set in createView and cleared in onDestroy; while false, the grid views and adapter have not
     * been created, so view updates and adapter notifications are skipped.
     */
    private boolean viewCreated;
    private ActionItem deleteButton;
    private ImageVisibilityHolder selectButton;
    private TextView stickyDateView;
    /**
     * Posts work to the "del" background thread started in onCreate.
     */
    private Handler handler;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private MediaAdapter adapter;
    /**
     * Media items added minus those removed, clamped at zero; labels are not counted. Compared
     * with the selection count to decide whether everything is selected.
     */
    private int totalCount;
    private boolean allSelected;
    /**
     * Backs the adapter: each DateGroup label is followed directly by its MediaEntry items. Once
     * non-empty, the last element is always a MediaEntry, because addMediaItem appends an item
     * after every new label and removeFileByName removes a label together with its last item.
     */
    private List<GalleryFragment.Entry> entries = new ArrayList<>();
    private SelectionListener listener;
    /**
     * Current deletion run, kept so onPause can close its dialogs.
     */
    private DeleteTask deleteTask;
    /**
     * Shared instance from LocalMediaService.getInstance, used on the handler thread to delete
     * each item's database record.
     */
    LocalMediaService mediaService;
    /**
     * Clock time shown on video tiles; for example, a timestamp at 14:05 reads "14:05".
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    // 当前选中的数量
    private int selectedCount;
    // 底部选中数据View
    private View bottomContainer;
    // 底部选中数据 数量View
    private TextView selectedCountView;
    private View nextButton;
    /**
     * 0 means video and 1 means photo, read from "type" in the arguments or saved state; the
     * bottom pick bar, the pick limit and the viewer-for-result flow only apply to 1.
     */
    private short mediaType;
    // 标记是否正在选择图片
    private boolean pickMode;
    // 允许选中最大数量
    private int maxPickCount;

    /**
     * Set when showEmptyView runs before the view exists, so onResume can show it later;
     * addMediaItem clears it because new data makes it stale.
     */
    private boolean pendingReload;

    /**
     * Drops the tile of a file deleted elsewhere, keyed by file name; an intent with a missing or
     * empty name is ignored.
     */
    private BroadcastReceiver fileDeleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DELETE_FILE_ACTION.equals(action)) {
                String fileName = intent.getStringExtra(FILE_NAME_EXTRA);
                if (!TextUtils.isEmpty(fileName)) {
                    removeFileByName(fileName);
                }

            }
        }
    };

    /**
     * 标记是否禁止点击条目
     */
    private boolean interactionLocked;


    /**
     * Indices from the viewer count media entries only, with labels skipped. They follow the same
     * numbering used to build "selected_files" in onClick. A group label is unselected when any of
     * its items is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_VIEWER) {
            if (Activity.RESULT_OK == resultCode && data != null) {
                //初始化位置
                List<Integer> selectIndexList = data.getIntegerArrayListExtra("selected_files");
                // A result without the list leaves the current selection untouched.
                if (null != selectIndexList) {
                    // i counts media rows only, which matches the indices built in onClick from
                    // the same entries list.
                    int i = 0;
                    for (Entry entry : entries) {
                        if (entry.viewType == 2) {
                            // For example, selected_files [0, 2] over three media rows selects the
                            // first and third, clears the second, and clears the second row's
                            // label.
                            entry.selected = selectIndexList.contains(i);
                            if (!entry.selected) ((MediaEntry) entry).group.selected = false;
                            i++;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // The count is taken from the list size without a recount. Labels are only
                    // ever cleared in this pass, never set.
                    selectedCount = selectIndexList.size();
                    updateSelectionUi(selectedCount);
                }
            }
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates straight into the container with attachToRoot true, then wires the grid before
        // the activity and service are looked up.
        View view = inflater.inflate(R.layout.fragment_local_gallery, container, true);
        initViews(view);
        activity = (LocalGalleryActivity) getActivity();
        mediaService = LocalMediaService.getInstance(getContext());
        // From here on, addMediaItem and the group methods also send adapter notifications.
        viewCreated = true;

        // Re-shows the bottom pick bar when photos were already selected before the view was
        // built.
        if (pickMode && mediaType == 1) {
            int sel = countSelectedItems();
            if (sel > 0) {
                // 恢复选中状态
                updateSelectionUi(sel);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over arguments, so a recreated instance keeps its mode and limit. With
        // neither present, type stays 0, pick mode stays off and the limit stays 0.
        if (savedInstanceState != null) {
            mediaType = savedInstanceState.getShort("type");
            pickMode = savedInstanceState.getBoolean("pick", false);
            maxPickCount = savedInstanceState.getInt("maxPublishPictureCount");
        } else if (getArguments() != null) {
            mediaType = getArguments().getShort("type");
            pickMode = getArguments().getBoolean("pick", false);
            maxPickCount = getArguments().getInt("maxPublishPictureCount");
        }
        // Dedicated looper on which DeleteTask deletes files and records; it is quit in onDestroy.
        HandlerThread thread = new HandlerThread("del");
        thread.start();
        handler = new Handler(thread.getLooper());
        IntentFilter filter = new IntentFilter();
        filter.addAction(DELETE_FILE_ACTION);
        // Registered for the span from onCreate to onDestroy, matching the unregister there.
        LocalBroadcastManager.getInstance(_mActivity).registerReceiver(
                fileDeleteReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewCreated = false;
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(fileDeleteReceiver);
        // quitSafely still runs deletes that were already due, but drops messages scheduled for
        // later.
        handler.getLooper().quitSafely();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the dialogs and lets the screen sleep; an open cancel-confirm counts as
        // "continue", so the deletion goes on.
        if (deleteTask != null)
            deleteTask.dismissDialogs();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingReload) {
            showEmptyView();
            pendingReload = false;
        }
    }

    /**
     * Stores the same three keys that onCreate reads, so the mode and pick limit survive
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putShort("type", mediaType);
        outState.putBoolean("pick", pickMode);
        outState.putInt("maxPublishPictureCount", maxPickCount);
    }

    /**
     * Shows the empty view when there are no entries; otherwise it only tells the listener that
     * the data changed.
     */
    public void updateEmptyState() {
        if (entries.size() <= 0) {
            showEmptyView();
        } else {
            if (listener != null) {
                listener.onDataChanged();
            }
        }
    }

    public void confirmDelete() {
        // Starts true and turns false at the first unselected media row, so it ends true only when
        // every photo or video is selected, which chooses the "delete all" wording. Labels are
        // skipped, and with no media rows it stays true.
        boolean deleteAll = true;
        // The items are gathered now, so selection changes after the dialog opens do not alter
        // what DeleteTask deletes.
        final List<DBLocalMediaItem> selected = new ArrayList<DBLocalMediaItem>();
        for (Entry entry : entries) {
            if (entry.viewType == 2) {
                if (entry.selected) {
                    selected.add(((MediaEntry) entry).media);
                } else if (deleteAll) {
                    deleteAll = false;
                }
            }
        }
        MessageDialog dialog = new MessageDialog(getContext());
        dialog.setMessageText(getString(deleteAll ? R.string.media_files_delete_all_alert
                : R.string.media_files_delete_alert,
                getString(mediaType == 0 ? R.string.video : R.string.photo)));
        dialog.setLeftButton(getString(R.string.cancel), null);
        // Select mode is exited first; then a new DeleteTask replaces any previous one and starts
        // at the first item.
        dialog.setRightButton(getString(R.string.confirm), v -> {
            activity.exitSelectMode();
            deleteTask = new DeleteTask(selected);
            deleteTask.start();
        });
        dialog.show();
    }

    /**
     * Recounts selected media and stores the result in selectedCount, which bind reads for the
     * pick limit. A selected label adds its whole group at once and skips past its items, relying
     * on them following the label; for example, a selected label with 3 items adds 3 and moves i
     * by 4. Under an unselected label, items are counted one by one.
     */
    public int countSelectedItems() {
        selectedCount = 0;
        int i = 0;
        GalleryFragment.Entry entry;
        while (i < entries.size()) {
            entry = entries.get(i);
            if (entry.viewType == Entry.TYPE_LABEL) {
                GalleryFragment.DateGroup g = (GalleryFragment.DateGroup) entry;
                if (g.selected) {
                    int s = g.getCount();
                    selectedCount += s;
                    i += (s + 1);
                    continue;
                }
            } else {
                GalleryFragment.MediaEntry e = (GalleryFragment.MediaEntry) entry;
                if (e.selected) {
                    selectedCount++;
                }
            }
            i++;
        }
        return selectedCount;
    }

    public boolean hasItems() {
        return entries != null && entries.size() != 0;
    }

    private SimpleDateFormat yearFormat;
    private SimpleDateFormat dateFormat;

    /**
     * Both formats are built together on first use from string resources, so checking yearFormat
     * alone is enough; all groups share them.
     */
    public void initDateFormats() {
        if (null == yearFormat) {
            yearFormat = new SimpleDateFormat(BaseApplication.getAppContext().getString(R.string.urgent_video_year_format));
            dateFormat = new SimpleDateFormat(BaseApplication.getAppContext().getString(R.string.urgent_video_format));
        }
    }

    /**
     * Flips allSelected and copies it to every entry, labels included. It then reports totalCount
     * or 0 without recounting.
     */
    public void toggleSelectAll() {
        allSelected = !allSelected;
        for (Entry entry : entries) {
            entry.selected = allSelected;
        }
        if (entries.size() > 0)
            adapter.notifyItemRangeChanged(0, entries.size());
        updateSelectionUi(allSelected ? totalCount : 0);
    }

    /**
     * selectedCount is reset even when the method returns early; nothing else happens before the
     * view exists or while the list is empty.
     */
    public void enterSelectMode() {
        selectedCount = 0;
        if (!viewCreated) return;
        if (entries.size() <= 0) return;
        activity.setEditMode(true);
        deleteButton.setEnabled(false);
        selectButton.setImageRes(R.drawable.ic_selmode_unselect);
        activity.enterSelectMode(getString(R.string.select_item), new StartStopListener() {
                    @Override
                    public void onStart() {
                        // Clearing covers label rows too, so no group stays marked after the
                        // reset.
                        activity.setEditMode(false);
                        allSelected = false;
                        for (Entry entry : entries) {
                            entry.selected = false;
                        }
                        if (entries.size() > 0)
                            adapter.notifyItemRangeChanged(0, entries.size());
                        if (listener != null) {
                            listener.onSelectionCleared();
                            listener.onDataChanged();
                        }
                    }

                    @Override
                    public void onStop() {
                        toggleSelectAll();
                    }
                },
                selectButton, deleteButton);
        // Rebinds every row so bind re-checks isSelectModeShowing and shows or hides each
        // checkbox.
        if (entries.size() > 0)
            adapter.notifyItemRangeChanged(0, entries.size());
    }

    /**
     * Decides by the MIME type mapped from the path's extension. An extension with no known
     * mapping yields null and counts as not video.
     */
    private boolean isVideoFile(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType != null && mimeType.startsWith("video/"))
            return true;
        return false;
    }

    /**
     * i ends at the matched row's adapter position because the loop breaks on the match; only the
     * first media row with that name is removed.
     */
    public void removeFileByName(String fileName) {
        if (TextUtils.isEmpty(fileName)) return;
        int i = -1;
        MediaEntry entry = null;
        for (Entry e : entries) {
            ++i;
            if (e.viewType != Entry.TYPE_CONTENT) continue;
            MediaEntry m = (MediaEntry) e;
            if (fileName.equals(m.media.getName())) {
                entry = m;
                break;
            }
        }
        if (null != entry) {
            entries.remove(entry);
            // Clamped so that repeated removals never drive the count below zero.
            totalCount = totalCount > 0 ? totalCount - 1 : 0;
            // When this is the group's only item, its label goes too. The label sits right before
            // the item, so positions i-1 and i are removed together; for example, a label at 4 and
            // its item at 5 give a range of 2 starting at 4.
            if (entry.group.getCount() == 1) {
                entries.remove(entry.group);
                adapter.notifyItemRangeRemoved(i - 1, 2);
            } else {
                // Otherwise the label stays, and only the item leaves the group's member list and
                // the grid.
                entry.group.removeItem(entry);
                adapter.notifyItemRemoved(i);
            }
            if (entries.size() <= 0) {
                showEmptyView();
            }
        }
    }

    /**
     * Before the view exists it only sets pendingReload.
     */
    public void showEmptyView() {
        if (viewCreated){
            recyclerView.setVisibility(View.GONE);
            if (mediaType == 0) {
                showFullScreenError(getResources().getDrawable(R.mipmap.ic_media_empty), activity.getString(R.string.video_empty));
            } else {
                showFullScreenError(getResources().getDrawable(R.mipmap.ic_media_empty), activity.getString(R.string.picture_empty));
            }
            if (listener != null) {
                listener.onDataChanged();
            }
        }else{
            pendingReload = true;
        }
    }

    /**
     * Rebinding every row makes bind re-apply the mask and click listener to match the lock.
     */
    public void setInteractionLocked(boolean locked) {
        interactionLocked = locked;
        if (viewCreated) {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * onCreate reads the arguments as "type" (short), "pick" (boolean) and
     * "maxPublishPictureCount" (int).
     */
    public static GalleryFragment newInstance(Bundle bundle) {
        GalleryFragment fragment = new GalleryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Takes the count from the caller rather than recounting. In photo pick mode it drives the
     * bottom bar and the activity's next action; in video pick mode it changes nothing. Otherwise
     * it updates the select-mode header, and only while select mode is showing.
     */
    public void updateSelectionUi(int selectCount) {
        if (!viewCreated) return;
        // 如果是配图功能
        if (pickMode) {
            // 视频类型不处理
            if (mediaType == 0) {
                return;
            }
            if (selectCount > 0) {
                bottomContainer.setVisibility(View.VISIBLE);
                // Shows the count against the limit, for example 3 of 9.
                selectedCountView.setText(getString(R.string.gallery_selected_count, selectCount, maxPickCount));
                activity.setMoreEnabled(true);
            } else {
                bottomContainer.setVisibility(View.GONE);
                activity.setMoreEnabled(false);
            }
            return;
        }
        // 普通文件选择功能
        if (activity.isSelectModeShowing()) {
            // With >=, a count equal to totalCount, for example 12 of 12, marks everything
            // selected and swaps the select-all icon.
            allSelected = selectCount >= totalCount;
            selectButton.setImageRes(!allSelected ? R.drawable.ic_selmode_unselect : R.drawable.ic_selmode_allselect);
            deleteButton.setEnabled(selectCount > 0);
            // At zero the title is the plain prompt; above zero it is the plural text with the
            // count.
            activity.setSelectModeTitle(selectCount <= 0 ? activity.getString(R.string.select_item) : activity.getResources().getQuantityString(R.plurals.selectedNumberOfItems, selectCount, selectCount));
        }
    }

    public void initViews(View v) {
        bottomContainer = v.findViewById(R.id.bottom_container);
        selectedCountView = v.findViewById(R.id.selected_count);
        nextButton = v.findViewById(R.id.next);
        // The next button submits picked photos; submitPickedItems ignores the click outside photo
        // pick mode.
        nextButton.setOnClickListener(v1 -> submitPickedItems());

        stickyDateView = v.findViewById(R.id.stick_date);
        recyclerView = v.findViewById(R.id.list);
        // selectButton and deleteButton are passed to activity.enterSelectMode, and
        // updateSelectionUi later changes their icon and enabled state.
        selectButton = new ImageVisibilityHolder(R.drawable.ic_selmode_unselect);
        deleteButton = new ActionItem(R.drawable.ic_selmode_del, R.string.delete, false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDelete();
            }
        });

        layoutManager = new GridLayoutManager(getContext(), 3);
        // Label rows span all 3 columns, so each date starts its own line; tiles take one column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int vt = adapter.getItemViewType(position);
                if (vt == GalleryFragment.Entry.TYPE_LABEL) {
                    return 3;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new SpacingDecoration());
        adapter = new MediaAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                View headChild = recyclerView.findChildViewUnder(0.0F, 0.0F);
                if (headChild != null && headChild.getContentDescription() != null) {
                    // The text is only replaced when it differs from the current one, so most
                    // scroll steps leave the sticky view untouched.
                    if (!TextUtils.equals(stickyDateView.getText(), headChild.getContentDescription())) {
                        stickyDateView.setText((String) headChild.getContentDescription());
                    }
                }
                headChild = recyclerView.findChildViewUnder(0.0F, stickyDateView.getHeight() + 1);
                if (headChild != null && headChild.getTag() != null) {
                    int vt = (int) headChild.getTag();
                    int top = headChild.getTop();
                }
            }
        });
    }

    public void addMediaItem(DBLocalMediaItem mediaItem) {
        addMediaItem(mediaItem, false);
    }

    /**
     * Rows are appended in call order. A new label is added only when the item's date label
     * differs from the last group's, so items of one day that arrive apart produce two labels with
     * the same text.
     */
    public void addMediaItem(DBLocalMediaItem mediaItem, boolean selected) {
        if (mediaItem == null) return;

        totalCount += 1;
        hideFullScreenError();
        pendingReload = false;
        if (null != recyclerView) {
            recyclerView.setVisibility(View.VISIBLE);
        }

        DateGroup lastGroup = null;
        if (entries.size() > 0) {
            // The last entry is always a MediaEntry, because every label is immediately followed
            // by an item, so the cast holds.
            lastGroup = ((MediaEntry) entries.get(entries.size() - 1)).group;
        }
        DateGroup dateGroup = new DateGroup(new Date(mediaItem.getCreateTimeStamp()));
        String label = dateGroup.getLabel();
        String lastLabel = lastGroup != null ? lastGroup.getLabel() : null;
        if (lastGroup == null || !label.equals(lastLabel)) {
            entries.add(dateGroup);
            if (viewCreated)
                adapter.notifyItemInserted(entries.size() - 1);
            lastGroup = dateGroup;
        }
        // Constructing the entry also adds it to lastGroup's member list.
        MediaEntry mediaEntry = new MediaEntry(lastGroup, mediaItem);
        entries.add(mediaEntry);
        // Selecting after the insert lets the group recompute its own flag and refresh the
        // selection UI, once for each added item.
        mediaEntry.setSelected(selected);
        if (viewCreated)
            adapter.notifyItemInserted(entries.size() - 1);
    }

    /**
     * Rebinds each unselected tile so its mask and clickability follow the latest selectedCount
     * against maxPickCount; selected tiles and labels are skipped.
     */
    private void refreshUnselected(MediaEntry entry) {
        for (int i = 0; i < entries.size(); ++i) {
            Entry e = entries.get(i);
            if (e.viewType != Entry.TYPE_CONTENT || e.selected) continue;
            adapter.notifyItemChanged(i);
        }
    }

    /**
     * 提交选中的图片
     */
    private void submitPickedItems() {
        // Collects the selected photos in grid order and returns them through the activity;
        // outside photo pick mode it does nothing.
        if (pickMode && mediaType == 1) {
            List<DBLocalMediaItem> items = new ArrayList<>();
            for (Entry entry : entries) {
                if (entry.viewType == Entry.TYPE_CONTENT && entry.selected) {
                    MediaEntry t = (MediaEntry) entry;
                    items.add(t.media);
                }
            }
            DBLocalMediaItem[] itemArr = new DBLocalMediaItem[items.size()];
            activity.finishWithItems(items.toArray(itemArr));
        }
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;

    }

    /**
     * Base row type. viewType is TYPE_LABEL (1) or TYPE_CONTENT (2) and doubles as the adapter
     * view type. On a label, selected means its whole group is selected.
     */
    public class Entry {
        public static final int TYPE_CONTENT = 0X02;
        public static final int TYPE_LABEL = 0X01;

        public int viewType;
        public boolean selected;
    }

    /**
     * Deletes files one at a time. Each file and its record are handled on the background handler,
     * then a callback posted through mSafeHandler removes the tile and starts the next item.
     * cancelled stops the chain, inFlight marks a pending file operation, and currentIndex is the
     * item last started.
     */
    public class DeleteTask {
        private List<DBLocalMediaItem> items;
        private HorizontalProgressDialog progressDialog;
        private MessageDialog confirmDialog;
        private boolean cancelled;
        private boolean inFlight;
        private int currentIndex;

        public DeleteTask(List<DBLocalMediaItem> items) {
            this.items = items;
        }

        /**
         * Clears cancelled. With nothing pending it restarts the chain at currentIndex; otherwise
         * the pending callback sees the cleared flag and advances on its own.
         */
        private void resumeDelete() {
            cancelled = false;
            if (!inFlight)
                deleteNext(currentIndex);
        }

        public void start() {
            // An empty list shows no dialog and deletes nothing.
            if (items.size() <= 0) return;
            cancelled = false;
            progressDialog = new HorizontalProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.deleteing));
            progressDialog.setPercentAndProgress("", 0);
            // Closing the progress dialog pauses the chain and asks for confirmation. Cancel, or
            // dismissing the prompt, resumes; confirm closes the progress dialog and leaves the
            // run stopped.
            progressDialog.setOnCloseListener(() -> {
                cancelled = true;
                recyclerView.setKeepScreenOn(false);
                confirmDialog = new MessageDialog(getActivity());
                confirmDialog.setMessageText(getString(R.string.delete_cancel_confirm));
                confirmDialog.setLeftButton(getString(R.string.cancel), view -> resumeDelete());
                confirmDialog.setRightButton(getString(R.string.confirm), view -> progressDialog.dismiss());
                confirmDialog.setOnCancelListener(dialogInterface -> resumeDelete());
                confirmDialog.show();
            });
            progressDialog.show();
            deleteNext(0);
            // Keeps the screen awake while deleting; the close request and dismissDialogs switch
            // this off again.
            recyclerView.setKeepScreenOn(true);
        }

        /**
         * One-based position; for example, the second of five items reads "(2/5)".
         */
        public String progressText() {
            return "(" + (currentIndex + 1) + "/" + items.size() + ")";
        }

        /**
         * Past the end, it closes the progress dialog and reports success. A cancelled run returns
         * without changing currentIndex.
         */
        public void deleteNext(int index) {
            if (cancelled) return;
            if (index >= items.size()) {
                progressDialog.dismiss();
                activity.showSnack(getString(R.string.delete_success));
                return;
            }

            currentIndex = index;
            DBLocalMediaItem item = items.get(currentIndex);
            // Set before posting and cleared in the callback, so resumeDelete can tell whether a
            // restart would duplicate a pending delete.
            inFlight = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the handler thread. The file is deleted when present, then the
                    // record is deleted either way, so a missing file still loses its record.
                    // Failures are printed and the chain continues.
                    File file = new File(item.getPath());
                    if (file.exists()) {
                        try {
                            file.delete();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mediaService.deleteLocalMediaItem(item);
                    // Posts back through mSafeHandler for the tile removal and the progress
                    // update.
                    mSafeHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            inFlight = false;
                            removeFileByName(item.getName());
                            onItemDeleted(index);
                        }
                    });
                }
            });
        }

        final void onItemDeleted(int index) {
            if (cancelled) return;
            // Integer percentage of finished items; for example, index 1 of 3 gives 2*100/3 = 66.
            int progress = (index + 1) * 100 / items.size();
            progressDialog.setPercentAndProgress(progressText(), progress);
            deleteNext(index + 1);
        }

        public void dismissDialogs() {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            if (confirmDialog != null && confirmDialog.isShowing()) {
                confirmDialog.dismiss();
                resumeDelete();
            }
            recyclerView.setKeepScreenOn(false);
        }
    }

    /**
     * Date label row that also owns the list of its MediaEntry members. Here, selected means every
     * member is selected, as maintained by toggleGroup and updateGroupSelection.
     */
    public class DateGroup extends Entry {
        public Date date;
        public List<MediaEntry> entries = new ArrayList<>();
        Calendar calendar;
        Calendar nowCalendar;

        public DateGroup(Date date) {
            this.viewType = TYPE_LABEL;
            this.date = date;
            // nowCalendar is captured at construction, so "same year" compares against the year in
            // which the group was created.
            calendar = Calendar.getInstance();
            nowCalendar = Calendar.getInstance();
        }

        /**
         * A date in the same year gets the short dateFormat, and other years get the pattern with
         * the year; a null date gives "----". addMediaItem compares these strings, so two items
         * share a group exactly when their labels match.
         */
        public String getLabel() {
            initDateFormats();
            if (date != null) {
                calendar.setTime(date);
                if (calendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)) {
                    return dateFormat.format(date);
                }
                return yearFormat.format(date);
            } else {
                return "----";
            }
        }

        public void removeItem(MediaEntry mediaEntry) {
            entries.remove(mediaEntry);
        }

        /**
         * Sets every member and the label to the opposite of the label's current flag. It then
         * rebinds the label and its members as one range starting at the label's position, and
         * recounts for the UI.
         */
        public void toggleGroup() {
            if (selected) {
                for (MediaEntry entry : entries) {
                    entry.selected = false;
                }
                selected = false;
            } else {
                for (MediaEntry entry : entries) {
                    entry.selected = true;
                }
                selected = true;
            }
            int pos = GalleryFragment.this.entries.indexOf(this);
            if (viewCreated)
                adapter.notifyItemRangeChanged(pos, getCount() + 1);
            updateSelectionUi(countSelectedItems());
        }

        public int getCount() {
            return entries.size();
        }

        public void addItem(MediaEntry entry) {
            entries.add(entry);
        }

        /**
         * Checking a member marks the group only when all members are now checked; unchecking any
         * member always clears it. Only the label row is rebound, followed by a full recount.
         */
        public void updateGroupSelection(boolean selected) {
            if (selected) {
                boolean selectedAll = true;
                for (MediaEntry entry : entries) {
                    if (!entry.selected) {
                        selectedAll = false;
                        break;
                    }
                }
                this.selected = selectedAll;
            } else {
                this.selected = false;
            }
            int pos = GalleryFragment.this.entries.indexOf(this);
            if (viewCreated)
                adapter.notifyItemChanged(pos);
            updateSelectionUi(countSelectedItems());
        }
    }

    /**
     * Tile row for one media item. setSelected keeps the group's flag and the selection UI in
     * step, while direct writes to selected skip both.
     */
    public class MediaEntry extends Entry {
        public DateGroup group;
        public DBLocalMediaItem media;

        public MediaEntry(DateGroup group, DBLocalMediaItem media) {
            this.viewType = TYPE_CONTENT;
            this.media = media;
            this.group = group;
            group.addItem(this);
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
            group.updateGroupSelection(selected);
        }
    }

    /**
     * Reads straight from entries, so every change to that list must be matched by a notify call
     * with the old positions.
     */
    public class MediaAdapter extends RecyclerView.Adapter<MediaViewHolder> {

        @Override
        public void onBindViewHolder(MediaViewHolder holder, int position) {
            holder.bind(entries.get(position));
        }

        @Override
        public int getItemCount() {
            return entries != null ? entries.size() : 0;
        }

        /**
         * Labels and tiles use separate layouts; the shared holder looks up all its views, and
         * each layout contains only some of them.
         */
        @Override
        public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == GalleryFragment.Entry.TYPE_LABEL) {
                return new MediaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_list_label, parent, false));
            } else {
                return new MediaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_list, parent, false));
            }
        }

        @Override
        public int getItemViewType(int position) {
            Entry entry = entries.get(position);
            return entry.viewType;
        }
    }

    /**
     * One holder type serves both row kinds; item is the row last bound, and the click and check
     * listeners act on it.
     */
    class MediaViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
        TextView dateView;
        ImageView imageView;
        CheckBox checkBox;
        View optionArea;
        TextView timeView;
        Entry item;
        View maskView;

        public MediaViewHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.date);
            imageView = itemView.findViewById(R.id.image);
            optionArea = itemView.findViewById(R.id.file_option_area);
            timeView = itemView.findViewById(R.id.time);
            checkBox = itemView.findViewById(R.id.selector);
            maskView = itemView.findViewById(R.id.white_mask);
        }

        /**
         * For tiles, the check listener is set before setChecked, and onCheckedChanged returns
         * early because the state already matches item.selected.
         */
        public void bind(Entry item) {
            this.item = item;
            if (item.viewType == GalleryFragment.Entry.TYPE_LABEL) {
                String date = ((GalleryFragment.DateGroup) item).getLabel();
                dateView.setText(date);
                dateView.setTag(0x01);
                dateView.setContentDescription(date);
            } else {
                itemView.setTag(0x02);
                checkBox.setOnCheckedChangeListener(this);
                if (mediaType == 0) {
                    Date date = new Date(((MediaEntry) item).media.getCreateTimeStamp());
                    timeView.setText(timeFormat.format(date));
                } else {
                    timeView.setVisibility(View.GONE);
                }

                String imgPath = ((MediaEntry) item).media.getPath();
                String extension = MimeTypeMap.getFileExtensionFromUrl(imgPath);
                // For example, "/x/IMG.JPG" becomes "/x/IMG.jpg"; replace rewrites every
                // occurrence of ".JPG" in the path, and the rewritten path is the one checked and
                // loaded.
                imgPath = imgPath.replace("." + extension, "." + extension.toLowerCase());

                // Photos always get a thumbnail; in video mode, only paths whose extension maps to
                // a video MIME type do.
                if (mediaType == 1 || isVideoFile(imgPath))
                    ImageLoader2.displayFile(imageView, new File(imgPath), ImageLoader2.placeholderResId);

                // Checkboxes show in select mode and always in photo pick mode.
                if (activity.isSelectModeShowing() || (pickMode && mediaType == 1)) {
                    optionArea.setVisibility(View.VISIBLE);
                    checkBox.setChecked(item.selected);
                } else {
                    optionArea.setVisibility(View.GONE);
                }
                if (pickMode && mediaType == 1) {
                    optionArea.setOnClickListener(this);
                }
                // A tile is masked and unclickable when interaction is locked, or in photo pick
                // mode when it is unselected and the limit is reached; for example, 9 of 9 picked
                // masks every unchecked tile.
                if (!interactionLocked && (!pickMode || mediaType != 1 || item.selected || GalleryFragment.this.selectedCount < maxPickCount)) {
                    // 隐藏蒙层，条目可点击
                    maskView.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                } else {
                    // 展示蒙层，条目不可点击
                    maskView.setVisibility(View.VISIBLE);
                    itemView.setOnClickListener(null);
                }
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Ignores labels and calls that do not change the state, such as setChecked from bind.
            if (item.viewType != GalleryFragment.Entry.TYPE_CONTENT || item.selected == isChecked)
                return;
            if (pickMode && mediaType == 1) {
                int selectedSize = GalleryFragment.this.countSelectedItems();
                // Reaching the limit: the count before this change is one below maxPickCount, so
                // after selecting, the other unselected tiles are rebound to show their masks.
                if (isChecked && selectedSize == GalleryFragment.this.maxPickCount - 1) {
                    ((GalleryFragment.MediaEntry) item).setSelected(isChecked);
                    // 刷新未选中条目
                    GalleryFragment.this.refreshUnselected((GalleryFragment.MediaEntry) item);
                } else if (!isChecked && selectedSize == maxPickCount) {
                    // Leaving the limit: the unselected tiles are rebound so their masks clear
                    // once the count drops.
                    GalleryFragment.this.refreshUnselected((GalleryFragment.MediaEntry) item);
                    ((GalleryFragment.MediaEntry) item).setSelected(isChecked);
                } else {
                    ((GalleryFragment.MediaEntry) item).setSelected(isChecked);
                }
            } else {
                ((GalleryFragment.MediaEntry) item).setSelected(isChecked);
            }
        }

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            // In photo pick mode the checkbox area toggles selection; checking is refused with a
            // snack once countSelectedItems reaches maxPickCount.
            if (viewId == R.id.file_option_area) {
                if (pickMode && mediaType == 1) {
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                    } else {
                        if (countSelectedItems() < GalleryFragment.this.maxPickCount) {
                            checkBox.setChecked(true);
                        } else {
                            showSnack(getString(R.string.gallery_selected_max_limit, GalleryFragment.this.maxPickCount));
                        }
                    }
                }
            } else if (item.viewType == GalleryFragment.Entry.TYPE_CONTENT && !interactionLocked) { // 点击图片区域
                // In select mode, tapping a tile just flips its checkbox, and the change goes
                // through onCheckedChanged.
                if (activity.isSelectModeShowing()) {
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                    } else {
                        checkBox.setChecked(true);
                    }
                } else {
                    if (pickMode) {
                        if (mediaType == 1) {
                            // 跳转大图页面
                            DBLocalMediaItem item = ((MediaEntry) this.item).media;
                            List<String> fileFullPathList = new ArrayList<>();
                            int position = 0;
                            int i = 0;
                            List<Integer> selectIndexList = new ArrayList<>();
                            // Builds the viewer's list from media rows only, so position and
                            // selected_files use indices without labels. The list holds getName()
                            // values, and position is the last row whose name matches.
                            for (Entry entry : entries) {
                                if (entry.viewType == Entry.TYPE_CONTENT) {
                                    String path = ((MediaEntry) entry).media.getName();
                                    fileFullPathList.add(path);
                                    if (path.equals(item.getName())) {
                                        position = i;
                                    }
                                    if (entry.selected) {
                                        selectIndexList.add(i);
                                    }

                                    i++;
                                }
                            }
                            Bundle bundle = new Bundle();
                            bundle.putStringArrayList("file_list", (ArrayList<String>) fileFullPathList);
                            bundle.putInt("file_pos", position);
                            //数据以及初始化好的选中位置
                            bundle.putIntegerArrayList("selected_files", (ArrayList<Integer>) selectIndexList);
                            bundle.putInt("select_max_files", maxPickCount);
                            // Opened for a result so onActivityResult can apply the selection made
                            // in the viewer.
                            NavigationUtils.navigateForResult("/app_second/photoviewer", activity, bundle, REQUEST_CODE_VIEWER);
                        } else {
                            // Video pick returns the tapped item at once.
                            activity.finishWithItems(new DBLocalMediaItem[]{((MediaEntry) item).media});
                        }
                    } else {
                        DBLocalMediaItem item = ((MediaEntry) this.item).media;
                        if (item.getType() == 0) {
                            // A video whose size is zero or less is rejected with a snack instead
                            // of opening the player.
                            if (item.getSize() <= 0) {
                                activity.showSnack(getString(R.string.illegal_video));
                                return;
                            }
                            Bundle bundle = new Bundle();
                            // The whole item is serialized to a JSON string under
                            // "loacl_mediaItem".
                            bundle.putString("loacl_mediaItem", JSON.toJSONString(item));
                            NavigationUtils.navigateFromActivityWithBundle("/app_second/videoplayer", getActivity(), bundle);
                        } else if (item.getType() == 1) {
                            // 跳转大图页面
                            List<String> fileFullPathList = new ArrayList<>();
                            int position = 0;
                            int i = 0;
                            // Same name list and index as the pick branch, but without selection
                            // data and not for a result.
                            for (Entry entry : entries) {
                                if (entry.viewType == Entry.TYPE_CONTENT) {
                                    String path = ((MediaEntry) entry).media.getName();
                                    fileFullPathList.add(path);
                                    if (path.equals(item.getName())) {
                                        position = i;
                                    }
                                    i++;
                                }
                            }
                            Bundle bundle = new Bundle();
                            bundle.putStringArrayList("file_list", (ArrayList<String>) fileFullPathList);
                            bundle.putInt("file_pos", position);
                            NavigationUtils.navigateFromActivityWithBundle("/app_second/photoviewer", getActivity(), bundle);

                        }
                    }
                }
            }
        }
    }

    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        /**
         * 2dp converted to pixels for the current display.
         */
        private int spacing = (int) DensityUtils.dpToPx(getResources(), 2.0F);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
            int viewType = adapter.getItemViewType(pos);
            // Each tile gets half the spacing on every side, so neighbours sit a full spacing
            // apart; for example, 6px spacing gives 3px per side, and integer division drops the
            // half pixel for odd values. Labels get no offset.
            if (viewType == GalleryFragment.Entry.TYPE_CONTENT) {
                int left = spacing * 1 / 2;
                int top = spacing * 1 / 2;
                int right = spacing * 1 / 2;
                int bottom = spacing * 1 / 2;
                outRect.set(left, top, right, bottom);
                return;
            }
        }
    }

    /**
     * Callback for the host: onDataChanged runs after list or empty-state changes, and
     * onSelectionCleared runs when the select-mode listener's reset clears every row.
     */
    public interface SelectionListener {
        void onSelectionCleared();

        void onDataChanged();
    }
}
