/*
 * Fetches the current user's camera photos and shows them in a four-column grid, with a full-width
 * date label above each day's photos. The shared `items` list is flat: each PhotoDateGroup label
 * is followed directly by its PhotoItems. The adapter, span lookup, spacing decoration and
 * selection counting all index into that one list. A select mode lets the user tick single photos
 * or select all, then download the chosen photos. Outside select mode, tapping a photo opens the
 * viewer on the whole list. onCreate sets userName and imageLoader before loading, because binding
 * a photo row reads both.
 */
package com.mibetro.electricscooter.ui.activity.gallery;

import android.Manifest;
import android.annotation.SuppressLint;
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.camerasync.PhotoListQuery;
import com.mibetro.electricscooter.model.ElstPhoto;
import com.mibetro.electricscooter.ui.helper.PhotoDownloader;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.ImageDisplayer;
import com.mibetro.midrive.base.service.RequestQueueProvider;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.controls.ActionItem;
import com.mibetro.midrive.base.ui.controls.ImageVisibilityHolder;
import com.mibetro.midrive.base.ui.controls.StartStopListener;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.DensityUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class PhotoBrowserActivity extends BaseGalleryActivity implements View.OnClickListener {
    private final static String TAG = PhotoBrowserActivity.class.getSimpleName();
    /**
     * Both the kind of a BrowserItem and the RecyclerView view type; labels take a full row and
     * photos one column.
     */
    public final static int TYPE_LABEL = 1;
    public final static int TYPE_PHOTO = 2;

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private PhotoAdapter adapter;

    private ImageDisplayer imageLoader;

    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");

    /**
     * Flat display list where every label is immediately followed by its group's photos, in the
     * same order as the group's own photos list; getSelectedCount relies on this layout.
     */
    private List<BrowserItem> items = new ArrayList<>();

    private ActionItem downloadAction;//下载
    private ImageVisibilityHolder selectAllAction;//全选
    /**
     * Tracks whether every photo is selected; toggleSelectAll flips it and updateSelectionTitle
     * recomputes it from the count.
     */
    private boolean allSelected;
    private PhotoDownloader photoSaver;

    private String userName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.elst_activity_gallery_photo_browser);
        userName = BaseApplication.from(this).getCurrentUser().getUserName();
        imageLoader = RequestQueueProvider.getAltClient(this);
        initViews();
        loadPhotos();
    }

    private void loadPhotos(){
        showCircleProgress();
        PhotoListQuery pq = new PhotoListQuery(this, new ResponseListener<List<ElstPhoto>>() {
            @Override
            public void onResponse(List<ElstPhoto> photoList) {
                // addPhotos also calls refreshContent, so the grid or empty view is updated here.
                hideCircleProgress();
                addPhotos(photoList, false);
            }

            @Override
            public void onError(int errorCode, String msg) {
                hideCircleProgress();
                // addPhotos returns at once on null without refreshing, so the empty state is
                // shown by the explicit refreshContent call below.
                addPhotos((List<ElstPhoto>)null, false);
                refreshContent();
            }
        });
        pq.requestPhotoList(userName);
    }

    private void initViews() {
        setTitle(getString(R.string.photo));
        selectAllAction = new ImageVisibilityHolder(R.drawable.ic_selmode_unselect);

        downloadAction = new ActionItem(R.drawable.ic_selmode_download, R.string.download, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping download with nothing selected just leaves select mode.
                        if (0 >= getSelectedCount()) {
                            exitSelectMode();
                            return;
                        }
                        runWithPermissions(new io.reactivex.functions.Action() {
                            @Override
                            public void run() throws Exception {
                                // Selected photos are copied out before exitSelectMode, so the
                                // list reflects the ticks as they were when the user tapped.
                                List<ElstPhoto> photos = new ArrayList<>();
                                for (BrowserItem bi : items) {
                                    if (bi.type == TYPE_PHOTO && bi.selected) {
                                        photos.add(((PhotoItem) bi).photo);
                                    }
                                }
                                exitSelectMode();
                                photoSaver = new PhotoDownloader(PhotoBrowserActivity.this, photos, new PhotoDownloader.LoadingListener() {
                                    @Override
                                    public void setLoading(boolean isLoading) {
                                        // Keeps the screen awake only while the downloader reports
                                        // it is busy.
                                        recyclerView.setKeepScreenOn(isLoading);
                                    }
                                });
                                photoSaver.startDownload();
                            }
                        }, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                });
        adapter = new PhotoAdapter();
        recyclerView = (RecyclerView) findViewById(R.id.list);
        // With no animator, the whole-list range-change notifications used for selection redraw
        // without change animations.
        recyclerView.setItemAnimator(null);
        layoutManager = new GridLayoutManager(this, 4);
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A photo takes one of the four spans, while a label takes all four, so each date
                // starts on its own row.
                if (adapter.getItemViewType(position) == TYPE_PHOTO) {
                    return 1;
                }
                return 4;
            }
        };
        // Caches span indexes, which PhotoSpacingDecoration queries for every photo on each
        // layout.
        spanSizeLookup.setSpanIndexCacheEnabled(true);
        layoutManager.setSpanSizeLookup(spanSizeLookup);
        recyclerView.addItemDecoration(new PhotoSpacingDecoration());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void enterSelectMode() {
        if (items.size() < 0) {
            return;
        }
        downloadAction.setEnabled(false);
        selectAllAction.setImageRes(R.drawable.ic_selmode_unselect);
        // On start every flag is cleared so no earlier selection carries over; on stop
        // toggleSelectAll flips allSelected and sets all flags to the new value.
        enterSelectMode(getString(R.string.select_item), new StartStopListener() {
            @Override
            public void onStart() {
                allSelected = false;
                for (BrowserItem bi : items) {
                    bi.selected = false;
                }
                if (items.size() > 0) {
                    adapter.notifyItemRangeChanged(0, items.size());
                }
            }

            @Override
            public void onStop() {
                toggleSelectAll();
            }
        }, selectAllAction, downloadAction);
        // Rebinds every row so photo rows show their checkbox area now that select mode is
        // showing.
        if (items.size() > 0) {
            adapter.notifyItemRangeChanged(0, items.size());
        }
    }

    private void refreshContent() {
        // With no items, the edit button is hidden and a full-screen empty message replaces the
        // grid; otherwise the edit button enters select mode.
        if (items == null || items.size() <= 0) {
            hideMoreButton();
            showFullScreenEmptyError(getResources().getDrawable(R.mipmap.elst_ic_media_empty), getString(R.string.elst_device_photo_empty), null, null, null);
            recyclerView.setVisibility(View.GONE);
        } else {
            setMoreButton(R.drawable.ic_home_edit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enterSelectMode();
                }
            });
            hideFullScreenError();
            recyclerView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    public int getSelectedCount() {
        int cnt = 0;
        int pos = 0;
        // Example: items [label A, p1, p2, label B, p3] with label A selected (2 photos) and p3
        // selected; pos 0 adds 2 and jumps to 3, label B is skipped, p3 adds 1, giving 3.
        while (pos < items.size()) {
            BrowserItem bi = items.get(pos);
            if (bi.type == TYPE_LABEL) {
                // a fully selected group counts all of its photos, which are then skipped
                if (((PhotoDateGroup) bi).selected) {
                    int grp_size = ((PhotoDateGroup) bi).getCount();
                    cnt = cnt + grp_size;
                    pos = pos + grp_size + 1;
                    continue;
                }
            } else {
                if (((PhotoItem) bi).selected) {
                    cnt++;
                }
            }
            pos++;
        }
        return cnt;
    }

    /**
     * Sets the photo flags and the group flags together, so getSelectedCount stays consistent
     * with the photos.
     */
    public void toggleSelectAll() {
        allSelected = !allSelected;
        for (BrowserItem bi : items) {
            bi.selected = allSelected;
        }
        if (items.size() > 0) {
            adapter.notifyItemRangeChanged(0, items.size());
        }
        // Passing 0 when deselecting skips a needless recount, since every flag has just been
        // cleared.
        updateSelectionTitle(allSelected ? getSelectedCount() : 0);
    }

    public void updateSelectionTitle(int selectedCount) {
        if (!isSelectModeShowing())
            return;
        // Only PhotoItems are counted, so labels never count toward the total of photos.
        int all = 0;
        for (BrowserItem bi : items) {
            if (bi instanceof PhotoItem) {
                all++;
            }
        }
        // For example, 3 photos with 3 selected marks all as selected and shows the all-selected
        // icon.
        allSelected = selectedCount >= all;
        selectAllAction.setImageRes(allSelected ? R.drawable.ic_selmode_allselect : R.drawable.ic_selmode_unselect);

        downloadAction.setEnabled(selectedCount > 0);
        // Shows the plain prompt when nothing is selected, otherwise a plural string filled with
        // the count.
        setSelectModeTitle(selectedCount <= 0 ? getString(R.string.select_item) :  getResources().getQuantityString(R.plurals.selectedNumberOfItems, selectedCount, selectedCount));
    }

    public class BrowserItem {
        public int type;//labelview or childview
        public boolean selected;
    }

    public class PhotoAdapter extends RecyclerView.Adapter<PhotoViewHolder> {

        @Override
        public void onBindViewHolder(PhotoViewHolder holder, int position) {
            BrowserItem item = items.get(position);
            holder.bind(item);
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }


        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            PhotoViewHolder vh;
            // Labels and photos use different layouts, so a holder for one type never binds the
            // other.
            if (viewType == TYPE_LABEL) {
                vh = new PhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_list_label, parent, false));
            } else {
                vh = new PhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_list, parent, false));
            }
            return vh;
        }


        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
        BrowserItem item;
        TextView dateView;
        TextView ampmView;
        ImageView imageView;
        View optionArea;
        CheckBox checkBox;
        TextView labelView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            // Views not present in the inflated layout come back null; label rows use only
            // dateView.
            dateView = (TextView) itemView.findViewById(R.id.date);
            ampmView = (TextView) itemView.findViewById(R.id.ampm);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            optionArea = itemView.findViewById(R.id.file_option_area);
            checkBox = (CheckBox) itemView.findViewById(R.id.selector);
        }

        public void clearImageCache(){
            if(imageView != null){
                imageView.destroyDrawingCache();
            }
        }

        public void bind(BrowserItem item) {
            // The item is stored first because setChecked below fires onCheckedChanged, which must
            // act on this row's current item and not on one bound earlier.
            this.item = item;
            if (item.type == TYPE_LABEL) {
                dateView.setText(((PhotoDateGroup) item).getDateText());
            } else {
                itemView.setOnClickListener(this);
                checkBox.setOnCheckedChangeListener(this);
                String url = ((PhotoItem) item).photo.getImageUrl(userName);
                imageLoader.displayLarge(url, imageView);
                // The checkbox area is shown only in select mode, and the checkbox mirrors the
                // stored flag.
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
            // The flag comparison stops propagation when binding merely restores the stored state;
            // a real change goes through PhotoItem.setSelected to the group and the title.
            if (item.type == TYPE_PHOTO && item.selected != isChecked) {
                ((PhotoItem) item).setSelected(isChecked);
            }
        }

        @Override
        public void onClick(View v) {
            if (item.type == TYPE_PHOTO) {
                if (isSelectModeShowing()) {
                    // In select mode a row tap toggles the checkbox, which then goes through
                    // onCheckedChanged.
                    checkBox.setChecked(!checkBox.isChecked());
                } else {
                    ElstPhoto selectItem = ((PhotoItem) item).photo;
                    List<ElstPhoto> photos = new ArrayList<>();
                    ArrayList<String> photoNames = new ArrayList<>();
                    ArrayList<String> photoUrls = new ArrayList<>();
                    // Names and URLs are collected in display order across all groups, so the
                    // viewer can page through every photo.
                    for(BrowserItem bi : items){
                        if(bi.type == TYPE_PHOTO){
                            photos.add(((PhotoItem)bi).photo);
                        }
                    }
                    for(ElstPhoto photo : photos){
                        photoNames.add(photo.getName());
                        photoUrls.add(photo.getImageUrl(userName));
                    }
                    int pos = 0;
                    // The index is found by equals; if nothing matches, pos ends equal to the list
                    // size.
                    for(ElstPhoto photo : photos){
                        if(photo.equals(selectItem)){
                            break;
                        }
                        pos ++;
                    }
                    AppLog.logDebug(TAG, "onclick" + pos);
                    Intent intent = createIntent(PhotoViewerActivity.class);
                    intent.putStringArrayListExtra("photo_name_list", photoNames);
                    intent.putStringArrayListExtra("photo_url_list", photoUrls);
                    intent.putExtra("photo_pos", pos);
                    startActivity(intent);
                }
            }
        }
    }

    public class PhotoSpacingDecoration extends RecyclerView.ItemDecoration {
        /**
         * Example at 4 px per dp: spacing 4, wide 3, narrow 1, half 2. Each column then gets 3 px
         * of horizontal inset, and each gap between neighbouring columns totals 4 px (3+1, 2+2,
         * 1+3), so the cells stay equal in width.
         */
        private int spacing = (int) DensityUtils.dpToPx(getResources(), 1.0F);
        private int spacingWide = spacing * 3 / 4;
        private int spacingNarrow = spacing / 4;
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams)view.getLayoutParams();
            int position = params.getViewLayoutPosition();
            if (adapter.getItemViewType(position) == TYPE_PHOTO) {
                GridLayoutManager.SpanSizeLookup spanSizeLookup = layoutManager.getSpanSizeLookup();
                // The column comes from the span lookup, so it restarts at 0 after each full-width
                // label.
                int column = spanSizeLookup.getSpanIndex(position, 4);
                if (column == 0) {
                    outRect.set(0, spacing / 2, spacingWide, spacing / 2);
                } else if (column == 1) {
                    outRect.set(spacingNarrow, spacing / 2, spacing / 2, spacing / 2);
                } else if (column == 2) {
                    outRect.set(spacing / 2, spacing / 2, spacingNarrow, spacing / 2);
                } else {
                    outRect.set(spacingWide, spacing / 2, 0, spacing / 2);
                }
            } else {
                // Labels get no inset and span the full width.
                outRect.set(0, 0, 0, 0);
            }
        }

    }


    public class PhotoDateGroup extends BrowserItem {
        public Date date;
        public Date time;
        public List<PhotoItem> photos = new ArrayList<>();

        public PhotoDateGroup(Date date, Date time) {
            this.type = TYPE_LABEL;
            this.date = date;
            this.time = time;
            // Both calendars are created now, so currentCalendar holds the construction time that
            // getDateText compares years against; dateCalendar is reused for each lookup.
            dateCalendar = Calendar.getInstance();
            currentCalendar = Calendar.getInstance();
        }

        Calendar dateCalendar;
        Calendar currentCalendar;

        public String getAmPm() {
            if (time != null) {
                dateCalendar.setTime(time);
                int p = dateCalendar.get(Calendar.AM_PM);
                if (p == Calendar.AM) {
                    return getString(R.string.am);
                } else {
                    return getString(R.string.pm);
                }
            } else {
                return "--";
            }

        }

        public String getDateText() {
            if (date != null) {
                dateCalendar.setTime(date);
                if (dateCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)) {
                    // Calendar months are zero-based, hence the +1; dates in the current year omit
                    // the year.
                    return String.format(getString(R.string.elst_photo_date_format_MMdd), dateCalendar.get(Calendar.MONTH) + 1, dateCalendar.get(Calendar.DAY_OF_MONTH));
                } else {
                    return String.format(getString(R.string.elst_photo_date_format_yyyyMMdd), dateCalendar.get(Calendar.YEAR), dateCalendar.get(Calendar.MONTH) + 1, dateCalendar.get(Calendar.DAY_OF_MONTH));
                }
            } else {
                // All photos whose date fails to parse get this same text, so addPhotos places
                // them under one label.
                return "----";
            }
        }

        public int getCount() {
            return photos.size();
        }

        /**
         * Sets every photo of the group and the group itself to the opposite of the group's flag,
         * then rebinds the label and the getCount rows that follow it.
         */
        public void toggleGroup() {
            if (this.selected) {
                for (PhotoItem p : photos) {
                    p.selected = false;
                }
                selected = false;
            } else {
                for (PhotoItem p : photos) {
                    p.selected = true;
                }
                selected = true;
            }

            int pos = items.indexOf(this);
            adapter.notifyItemRangeChanged(pos, getCount() + 1);

            updateSelectionTitle(getSelectedCount());
        }

        public void addPhoto(PhotoItem photoItem) {
            photos.add(photoItem);
        }

        /**
         * A photo being ticked marks the group selected only when every photo in it is ticked,
         * while any untick clears the group flag; the group row is rebound and the title
         * recounted.
         */
        public void setGroupSelected(boolean selected) {
            if (selected) {
                boolean allSelected = true;
                for (PhotoItem p : photos) {
                    if (!p.selected) {
                        allSelected = false;
                        break;
                    }
                }
                this.selected = allSelected;
            } else {
                this.selected = false;
            }
            int pos = items.indexOf(this);
            adapter.notifyItemChanged(pos);
            updateSelectionTitle(getSelectedCount());
        }

        public void removePhoto(PhotoItem photoItem) {
            photos.remove(photoItem);
        }
    }

    public class PhotoItem extends BrowserItem {
        public ElstPhoto photo;
        public PhotoDateGroup group;

        public PhotoItem(PhotoDateGroup group, ElstPhoto photo) {
            type = TYPE_PHOTO;
            this.photo = photo;
            this.group = group;
            // Registers itself with its group, so the group's photos list follows the order in
            // which items are created.
            this.group.addPhoto(this);
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
            // Propagates to the group so the group flag, which getSelectedCount uses, stays in
            // step.
            group.setGroupSelected(selected);
        }
    }


    public Date parseTime(String time) {
        try {
            // Returns null when the text does not match the HHmmss pattern.
            return timeFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void addPhotos(List<ElstPhoto> photos, boolean append) {
        if (photos == null) {
            return;
        }
        PhotoDateGroup group = null;
        // Appending continues the group of the last item, which is always a photo because each
        // label is followed by at least one photo.
        if (append) {
            if (items.size() > 0) {
                group = ((PhotoItem) items.get(items.size() - 1)).group;
            }
        } else {
            items.clear();
        }
        for (int idx = 0; idx < photos.size(); idx++) {
            Date date = null, time = null;
            ElstPhoto photo = photos.get(idx);
            try {
                // Parse failures leave date or time null, and the photo is still listed.
                date = dateFormat.parse(photo.getDate());
            } catch (ParseException e) {
            }
            try {
                time = timeFormat.parse(photo.getTime());
            } catch (ParseException e) {
            }
            // A candidate group is built for every photo, but it is kept only if its display text
            // differs from the current group's; its time comes from the first photo of that day.
            PhotoDateGroup dg = new PhotoDateGroup(date, time);
            String current = dg.getDateText();
            String lastDate = null;
            if (group != null) {
                lastDate = group.getDateText();
            }

            // Grouping compares the shown date text, so photos from the same day fall under one
            // label. For example, dates D, D, E give [label D, p1, p2, label E, p3].
            if (group == null || !current.equals(lastDate)) {
                group = dg;
                items.add(group);
            }
            items.add(new PhotoItem(group, photo));
        }
        refreshContent();
    }

    /**
     * Activity-level clicks do nothing; row taps are handled in PhotoViewHolder.
     */
    @Override
    public void onClick(View v) {

    }
}
