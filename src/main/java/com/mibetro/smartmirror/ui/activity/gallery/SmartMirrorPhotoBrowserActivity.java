/*
 * Shows the current user's device photos in a four-column grid, with each date's photos placed
 * after a full-width date label, and lets the user select photos and download them. loadPhotos
 * fetches the list and addPhotos flattens it into the shared items list of PhotoGroup labels and
 * PhotoItem rows. PhotoAdapter, SpacingItemDecoration and the span lookup all read that list by
 * position. Selection lives in each item's selected flag: a photo's checkbox goes through
 * PhotoItem.setSelected to its group and then to updateSelectionState, which refreshes the title,
 * the select-all icon and the download button.
 */
package com.mibetro.smartmirror.ui.activity.gallery;

import android.Manifest;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.ImageDisplayer;
import com.mibetro.midrive.base.service.RequestQueueProvider;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.controls.ActionItem;
import com.mibetro.midrive.base.ui.controls.ImageVisibilityHolder;
import com.mibetro.midrive.base.ui.controls.StartStopListener;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.DensityUtils;
import com.mibetro.smartmirror.R;
import com.mibetro.smartmirror.cardvr.PhotoListRequest;
import com.mibetro.smartmirror.database.PhotoDownloader;
import com.mibetro.smartmirror.model.CardvrPhoto;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import io.reactivex.functions.Action;

/**
 * 智能后视镜-相片浏览
 *
 */

public class SmartMirrorPhotoBrowserActivity extends BaseDeviceActivity implements View.OnClickListener {
    private static final String TAG = SmartMirrorPhotoBrowserActivity.class.getSimpleName();

    private RecyclerView recyclerView;
    private PhotoAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Item types are also the adapter's view types, and the span lookup uses them to give a label
     * all four columns and a photo one.
     */
    public static final int TYPE_LABEL = 1;
    public static final int TYPE_PHOTO = 2;

    private String userName;
    private ImageDisplayer imageLoader;

    private ActionItem downloadAction;

    private ImageVisibilityHolder selectModeAction;

    private PhotoDownloader photoDownloader;

    /**
     * Tracks whether every photo is selected; toggleSelectAll flips it and updateSelectionState
     * recomputes it from the count.
     */
    private boolean allSelected;

    /**
     * The progress indicator is hidden on success and on error, and addPhotos always replaces the
     * list (append is false).
     */
    private void loadPhotos() {
        showCircleProgress();
        new PhotoListRequest(this, new ResponseListener<List<CardvrPhoto>>() {
            @Override
            public void onResponse(List<CardvrPhoto> response) {
                hideCircleProgress();
                addPhotos(response, false);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                hideCircleProgress();
                // addPhotos returns at once on null, so an error leaves the items and views as
                // they were and updateViews is not called.
                addPhotos(null, false);
            }
        }).requestPhotos(userName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sm_activity_photo_browser);

        // userName and imageLoader must be set before loadPhotos and any binding, because each
        // photo's URL is built from userName.
        userName = BaseApplication.from(this).getCurrentUser().getUserName();
        imageLoader = RequestQueueProvider.getAltClient(this);
        initViews();
        loadPhotos();
    }

    /**
     * Parses the photo's date string into the date used for grouping; timeFormat parses the time
     * string that gives the group's AM/PM.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
    private SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");
    /**
     * Flat, ordered list of labels and photos; each group's photos follow its label directly,
     * which toggleGroupSelection's range refresh depends on.
     */
    private List<ListItem> items = new ArrayList<>();

    /**
     * Returns null when the string does not match HHmmss, after printing the stack trace.
     */
    public Date parseTime(String time) {
        try {
            return timeFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void initViews() {
        setTitle(getString(R.string.photo));
        selectModeAction = new ImageVisibilityHolder(R.drawable.ic_selmode_unselect);
        // With nothing selected, pressing download only leaves select mode. Otherwise the download
        // runs through runWithPermissions with the storage write permission.
        downloadAction = new ActionItem(R.drawable.sm_video_down_selecter, R.string.download, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getSelectedCount() <= 0) {
                    exitSelectMode();
                    return;
                }
                runWithPermissions(new Action() {
                    @Override
                    public void run() throws Exception {
                        // The selected photos are gathered before exitSelectMode, so the list does
                        // not depend on what leaving select mode does to the selected flags.
                        List<CardvrPhoto> selectedPhotos = new ArrayList<>();
                        for (ListItem item : items) {
                            if (item.itemType == TYPE_PHOTO && item.selected) {
                                selectedPhotos.add(((PhotoItem)item).photo);
                            }
                        }
                        exitSelectMode();
                        // The screen is kept on while the downloader reports that it is loading.
                        photoDownloader = new PhotoDownloader(SmartMirrorPhotoBrowserActivity.this, selectedPhotos, new PhotoDownloader.LoadingListener() {
                            @Override
                            public void setLoading(boolean isLoading) {
                                recyclerView.setKeepScreenOn(isLoading);
                            }
                        });
                        photoDownloader.startDownload();
                    }
                }, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        });
        adapter = new PhotoAdapter();
        recyclerView = findViewById(R.id.list);
        recyclerView.setItemAnimator(null);
        // Four columns; labels span the full row through the lookup below.
        layoutManager = new GridLayoutManager(SmartMirrorPhotoBrowserActivity.this, 4);
        GridLayoutManager.SpanSizeLookup lookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == TYPE_PHOTO ? 1 : 4;
            }
        };
        // Span index caching speeds up the getSpanIndex calls that SpacingItemDecoration makes for
        // every photo.
        lookup.setSpanIndexCacheEnabled(true);
        layoutManager.setSpanSizeLookup(lookup);
        recyclerView.addItemDecoration(new SpacingItemDecoration());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
    }

    private void updateViews() {
        if (items != null && items.size() > 0) {
            // With photos present, the edit button enters select mode and the whole list is
            // rebound.
            setMoreButton(R.drawable.ic_home_edit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterSelectMode();
                }
            });
            hideFullScreenError();
            recyclerView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            // With no items, the empty-state error is shown and the list is hidden.
            showFullScreenError(1);
            showFullScreenEmptyError(getResources().getDrawable(R.mipmap.ic_sm_media_empty),
                    getString(R.string.sm_device_photo_empty), null, null, null);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void enterSelectMode() {
        if (items.size() < 0) {
            return;
        }
        // Download stays disabled until updateSelectionState sees at least one selection.
        downloadAction.setEnabled(false);
        selectModeAction.setImageRes(R.drawable.ic_selmode_unselect);
        enterSelectMode(getString(R.string.select_item), new StartStopListener() {
            @Override
            public void onStart() {
                // Leaving select mode unselects every photo and group label.
                allSelected = false;
                for (ListItem item : items) {
                    item.selected = false;
                }
                if (items.size() > 0) {
                    adapter.notifyItemRangeChanged(0, items.size());
                }
            }

            @Override
            public void onStop() {
                toggleSelectAll();
            }
        }, selectModeAction, downloadAction);

        // Rebinds every row so that bind, which checks isSelectModeShowing, shows the checkbox
        // area on each photo.
        if (items.size() > 0) {
            adapter.notifyItemRangeChanged(0, items.size());
        }
    }

    /**
     * Walks the flat list once. For example, a selected group of three photos adds 3 and jumps
     * four positions (label plus photos), while in an unselected group each selected photo adds 1.
     */
    public int getSelectedCount() {
        int index = 0;
        int count = 0;
        while (index < items.size()) {
            ListItem item = items.get(index);
            if (item.itemType == TYPE_LABEL) {
                PhotoGroup group = (PhotoGroup) item;
                // A selected group counts all of its photos and skips past them
                if (group.selected) {
                    int photoCount = group.getPhotoCount();
                    count += photoCount;
                    index += photoCount + 1;
                    continue;
                }
            } else if (((PhotoItem) item).selected) {
                count++;
            }
            index++;
        }
        return count;
    }

    public void toggleSelectAll() {
        // Flips allSelected and applies it to every photo and group label.
        allSelected ^= true;
        for (ListItem item : items) {
            item.selected = allSelected;
        }
        if (items.size() > 0) {
            adapter.notifyItemRangeChanged(0, items.size());
        }
        // When deselecting all, the count is known to be zero, so getSelectedCount is skipped.
        updateSelectionState(allSelected ? getSelectedCount() : 0);
    }

    /**
     * Has effect only while select mode is showing; outside it the icon, button and title are left
     * untouched.
     */
    public void updateSelectionState(int selectedItemCount) {
        if (isSelectModeShowing()) {
            int realItemCount = 0;
            for (ListItem item : items) {
                if (item instanceof PhotoItem) {
                    realItemCount++;
                }
            }
            // The total counts only PhotoItem entries, not labels; for example, 5 photos with 5
            // selected switches the icon to the select-all image.
            allSelected = selectedItemCount >= realItemCount;
            selectModeAction.setImageRes(allSelected ? R.drawable.ic_selmode_allselect : R.drawable.ic_selmode_unselect);
            downloadAction.setEnabled(selectedItemCount > 0);
            // The title uses the plural resource for the count, or falls back to the plain select
            // prompt when the count is zero.
            setSelectModeTitle(selectedItemCount > 0 ? getResources().getQuantityString(R.plurals.selectedNumberOfItems, selectedItemCount, selectedItemCount) : getString(R.string.select_item));
        }
    }

    /**
     * Builds groups from consecutive photos: a new label is added whenever a photo's date text
     * differs from the previous group's. For example, two photos on one day and one on the next
     * give label, photo, photo, label, photo.
     */
    public void addPhotos(List<CardvrPhoto> photos, boolean append) {
        if (photos == null) {
            return;
        }
        PhotoGroup lastGroup = null;
        if (append) {
            if (items.size() > 0) {
                // When appending, the group of the last PhotoItem is reused, so new photos with
                // the same date text join it without a second label.
                lastGroup = ((PhotoItem)items.get(items.size() - 1)).group;
                items.size();
            }
        } else {
            items.clear();
        }

        for (CardvrPhoto i : photos) {
            // A date or time that fails to parse stays null; all photos with no parsed date share
            // the "----" text and group together.
            Date d = null, t = null;
            try {
                d = dateFormat.parse(i.getDate());
            } catch (ParseException e) {
            }
            try {
                t = timeFormat.parse(i.getTime());
            } catch (ParseException e) {
            }
            // A PhotoGroup is built for every photo only to compute its date text, and is kept
            // only when that text starts a new group, so a group's time comes from its first
            // photo.
            PhotoGroup current = new PhotoGroup(d, t);
            String now = current.getDateText();
            String last = lastGroup != null ? lastGroup.getDateText() : null;
            if (lastGroup == null || !now.equals(last)) {
                lastGroup = current;
                items.add(lastGroup);
            }
            items.add(new PhotoItem(lastGroup, i));
        }

        updateViews();
    }

    /**
     * Horizontal insets are chosen per column so that every cell loses the same width and every
     * gap between columns is equal.
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing = (int)(DensityUtils.dpToPx(getResources(), 1));
        /**
         * For example, if 1dp converts to 4 px, large is 3, small is 1 and half is 2, so each cell
         * loses 3 px and each gap is 4 px (3+1, 2+2, 1+3).
         */
        private int largeSpacing = spacing * 3 / 4;
        private int smallSpacing = spacing / 4;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The layout position is used because the decoration can be queried before the adapter
            // position is settled.
            int position = ((RecyclerView.LayoutParams)view.getLayoutParams()).getViewLayoutPosition();
            int type = adapter.getItemViewType(position);
            if (type == TYPE_PHOTO) {
                // Column index 0 to 3 of this photo within its row; labels reset the index because
                // they fill a whole row.
                int pos = layoutManager.getSpanSizeLookup().getSpanIndex(position, 4);
                if (pos == 0) {
                    outRect.set(0, spacing / 2, largeSpacing, spacing / 2);
                } else if (pos == 1) {
                    outRect.set(smallSpacing, spacing / 2, spacing / 2, spacing / 2);
                } else if (pos == 2) {
                    outRect.set(spacing / 2, spacing / 2, smallSpacing, spacing / 2);
                } else {
                    outRect.set(largeSpacing, spacing / 2, 0, spacing / 2);
                }
            } else {
                // Labels get no spacing.
                outRect.set(0, 0, 0, 0);
            }
        }
    }

    /**
     * Shared base for list rows; selected is read by the selection counts and by bind.
     */
    public class ListItem {
        public int itemType;
        public boolean selected;
    }

    public class PhotoItem extends ListItem {
        public CardvrPhoto photo;
        public PhotoGroup group;

        /**
         * Registering with the group here is what lets a group count and toggle its own photos.
         */
        public PhotoItem(PhotoGroup group, CardvrPhoto photo) {
            this.itemType = TYPE_PHOTO;
            this.photo = photo;
            this.group = group;
            this.group.addPhoto(this);
        }

        /**
         * After a photo's flag changes, the group recomputes its own flag, refreshes its label and
         * updates the select-mode UI.
         */
        public void setSelected(boolean isSelected) {
            selected = isSelected;
            group.setGroupSelected(selected);
        }
    }

    public class PhotoGroup extends ListItem {
        public List<PhotoItem> photos = new ArrayList<>();
        public Date date;
        public Date time;

        /**
         * calendar is reused by every formatting call; currentCalendar holds the time the group
         * was created and supplies the year compared in getDateText.
         */
        Calendar calendar, currentCalendar;

        public PhotoGroup(Date date, Date time) {
            this.itemType = TYPE_LABEL;
            this.date = date;
            this.time = time;
            calendar = Calendar.getInstance();
            currentCalendar = Calendar.getInstance();
        }

        /**
         * Returns the AM or PM string from the group's time, or "--" when the time did not parse.
         */
        public String getPeriodText() {
            if (time != null) {
                calendar.setTime(time);
                if (calendar.get(Calendar.AM_PM) == Calendar.AM) {
                    return getString(R.string.am);
                } else {
                    return getString(R.string.pm);
                }
            } else {
                return "--";
            }
        }

        /**
         * Dates in the current year are formatted with month and day only; other years also
         * include the year. Calendar months start at 0, hence the + 1.
         */
        public String getDateText() {
            if (date != null) {
                calendar.setTime(date);
                if (calendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)) {
                    return String.format(getString(R.string.sm_photo_date_format_MMdd), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                } else {
                    return String.format(getString(R.string.sm_photo_date_format_yyyyMMdd), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                }
            } else {
                return "----";
            }
        }

        public int getPhotoCount() {
            return photos.size();
        }

        /**
         * Flips the group and applies the new state to each of its photos, then refreshes the
         * label and its photos as one range starting at the label.
         */
        public void toggleGroupSelection() {
            if (!selected) {
                for (PhotoItem item : photos) {
                    item.selected = true;
                }
                selected = true;
            } else {
                for (PhotoItem item : photos) {
                    item.selected = false;
                }
                selected = false;
            }
            // The range of getPhotoCount() + 1 is correct only because a group's photos sit right
            // after its label in items.
            int pos = items.indexOf(this);
            adapter.notifyItemRangeChanged(pos, getPhotoCount() + 1);
            updateSelectionState(getSelectedCount());
        }

        public void addPhoto(PhotoItem photo) {
            photos.add(photo);
        }

        public void removePhoto(PhotoItem photo) {
            photos.remove(photo);
        }

        /**
         * Selecting a photo marks the group selected only when all of its photos are selected;
         * deselecting any photo always clears the group.
         */
        public void setGroupSelected(boolean selected) {
            if (selected) {
                boolean all = true;
                for (PhotoItem item : photos) {
                    if (!item.selected) {
                        all = false;
                        break;
                    }
                }
                this.selected = all;
            } else {
                this.selected = false;
            }
            // Only the label row is refreshed here; the photo's own checkbox already shows its new
            // state.
            int pos = items.indexOf(this);
            adapter.notifyItemChanged(pos);
            updateSelectionState(getSelectedCount());
        }
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
        TextView dateView, ampmView, titleView;
        ImageView imageView;
        View optionArea;
        CheckBox checkBox;
        ListItem boundItem;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.date);
            ampmView = itemView.findViewById(R.id.ampm);
            imageView = itemView.findViewById(R.id.image);
            optionArea = itemView.findViewById(R.id.file_option_area);
            checkBox = itemView.findViewById(R.id.selector);
        }

        /**
         * Calls destroyDrawingCache on the photo's image view when the layout has one.
         */
        public void clearImageCache() {
            if (imageView != null) {
                imageView.destroyDrawingCache();
            }
        }

        /**
         * Label rows only get their date text. Photo rows get the click and checkbox listeners on
         * every bind and load the image from the photo's URL.
         */
        public void bind(ListItem item) {
            boundItem = item;
            if (item.itemType == TYPE_LABEL) {
                dateView.setText(((PhotoGroup)item).getDateText());
            } else {
                itemView.setOnClickListener(this);
                checkBox.setOnCheckedChangeListener(this);
                String url = ((PhotoItem)item).photo.getImageUrl(userName);
                imageLoader.displayLarge(url, imageView);
                // The checkbox is set only in select mode. boundItem is assigned first, so the
                // guard in onCheckedChanged ignores this programmatic change and a recycled holder
                // does not alter the new item's flag.
                if (isSelectModeShowing()) {
                    optionArea.setVisibility(View.VISIBLE);
                    checkBox.setChecked(item.selected);
                } else {
                    optionArea.setVisibility(View.GONE);
                }
            }

        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Acts only on a real change, which avoids loops when setChecked is called to match
            // the item's stored state.
            if (boundItem.itemType == TYPE_PHOTO && boundItem.selected != isChecked) {
                ((PhotoItem)boundItem).setSelected(isChecked);
            }
        }

        @Override
        public void onClick(View v) {
            if (boundItem.itemType == TYPE_PHOTO) {
                // In select mode a tap toggles the checkbox, which calls onCheckedChanged and so
                // PhotoItem.setSelected.
                if (isSelectModeShowing() )
                    checkBox.setChecked(!checkBox.isChecked());
                else {
                    CardvrPhoto clickPhoto = ((PhotoItem)boundItem).photo;
                    ArrayList<CardvrPhoto> photos = new ArrayList<>();

                    ArrayList<String> name_list = new ArrayList<>();
                    ArrayList<String> url_list = new ArrayList<>();
                    if (!photos.isEmpty()) {
                        photos.clear();
                    }

                    // Name and URL lists are built in the same order as the photo rows, so the
                    // same index refers to the same photo in both.
                    for (ListItem item : items) {
                        if (item.itemType == TYPE_PHOTO) {
                            photos.add(((PhotoItem)item).photo);
                        }
                    }
                    for (CardvrPhoto p : photos) {

                        name_list.add(p.getName());
                        url_list.add(p.getImageUrl(userName));
                    }

                    // j ends as the clicked photo's index in that order; if no photo is equal it
                    // ends as the list size.
                    int j = 0;
                    for (CardvrPhoto photo : photos) {
                        if (photo.equals(clickPhoto)) {
                            break;
                        }
                        j++;
                    }

                    AppLog.logDebug(TAG, "onclick" + j);
                    // The viewer gets the parallel name and URL lists and the starting position.
                    Intent intent = createIntent(PhotoViewerActivity.class);
                    intent.putStringArrayListExtra("photo_name_list", name_list);
                    intent.putStringArrayListExtra("photo_url_list", url_list);
                    intent.putExtra("photo_pos", j);
                    startActivity(intent);
                }
            }
        }
    }

    public class PhotoAdapter extends RecyclerView.Adapter<PhotoViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the item's itemType, either TYPE_LABEL or TYPE_PHOTO.
            return items.get(position).itemType;
        }

        @NonNull
        @Override
        public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Label rows inflate the label layout and every other type inflates the photo layout;
            // both use the same holder class.
            if (i == TYPE_LABEL) {
                return new PhotoViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sm_item_photo_list_label, viewGroup, false));
            } else {
                return new PhotoViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sm_item_photo_list, viewGroup, false));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

    }

}
