/*
 * Shows the user's cloud videos in a four-column grid, grouped under date headers, and lets the
 * user select several of them and delete them. initData fetches the list, and loadCloudVideoData
 * sorts it into Group objects in mGroupList. Each time getItemCount runs, the adapter flattens
 * those groups into one header row per group followed by one cell per video. Select mode, started
 * from the title button, toggles VideoItem.checked flags. Confirming the dialog deletes the
 * checked videos one request at a time through a chain of callbacks that advances a progress
 * dialog and removes each deleted item from mGroupList. The grid's span lookup and its divider
 * decoration both read row types back from the adapter.
 */
package com.mibetro.midrive.app.ui.activity.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.interactor.carcorderApi.ApiGetUserVideoList;
import com.mibetro.midrive.app.interactor.resourceapi.ApiDeleteUserResource;
import com.mibetro.midrive.app.model.CarcorderserviceUserVideo;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.app.ui.activity.VideoViewerActivity;
import com.mibetro.midrive.base.service.IImageLoader;
import com.mibetro.midrive.base.service.ServiceManager;
import com.mibetro.midrive.base.ui.Listener.SelectModeLisener;
import com.mibetro.midrive.base.ui.view.CustomDialog;
import com.mibetro.midrive.base.ui.view.ProgressHorizontalDialog;
import com.mibetro.midrive.base.utils.CommonUtils;
import com.mibetro.midrive.base.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class UrgentVideoActivity extends BaseActivity {

    /**
     * VIDEO_TYPE_LABEL rows are date headers that take the full row width; VIDEO_TYPE_ITEM rows
     * are single thumbnail cells.
     */
    private static final int VIDEO_TYPE_LABEL = 1;
    private static final int VIDEO_TYPE_ITEM = 2;
    private RecyclerView mRecyclerView;
    /**
     * Holds the data the screen shows; the adapter's dataList is rebuilt from it, so changes here
     * appear only after a notify call.
     */
    private ArrayList<Group> mGroupList;
    private MyAdapter mMyAdapter;

    /**
     * Built from string resources in loadCloudVideoData; mDateFormat produces the group labels for
     * the current year and mYearDateFormat those for other years.
     */
    private SimpleDateFormat mDateFormat;
    private SimpleDateFormat mYearDateFormat;
    /**
     * Gives the time-of-day caption under each thumbnail.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("HH:mm");
    /**
     * Formats the "name" extra passed to VideoViewerActivity.
     */
    private SimpleDateFormat mTitleDateFormat = new SimpleDateFormat("yyyyMMdd_HH:mm");

    private ProgressHorizontalDialog mProgressHorizontalDialog;
    /**
     * Set when the progress dialog is cancelled; the delete chain checks it before each step.
     */
    private boolean mStopped;
    /**
     * True while select mode is active; bindView and onClick branch on it.
     */
    private boolean mSelectModel;
    private IImageLoader mImageLoader;
    private GridLayoutManager mGridLayoutManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched before initView so that holders bound later can load thumbnails.
        mImageLoader = ServiceManager.getImageService(this);
        setContentView(R.layout.activity_urgent_video);
        initView();
        initData();
    }

    private void initView() {
        setTitle(getString(R.string.urgen_video));

        mMyAdapter = new MyAdapter();
        mRecyclerView = (RecyclerView) findViewById(R.id.list_recycler);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        //网格布局
        mGridLayoutManager = new GridLayoutManager(this, 4);
        // Item cells take 1 of the 4 spans and headers take all 4, so each date group starts on a
        // new row; a group of 5 videos fills one row of 4 and one cell of the next row.
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mMyAdapter.getItemViewType(position) == VIDEO_TYPE_ITEM ? 1 : 4;
            }
        };
        // The span index cache speeds up the getSpanIndex calls made by the decoration;
        // getItemCount invalidates it whenever the flat list is rebuilt.
        spanSizeLookup.setSpanIndexCacheEnabled(true);
        mGridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        //分割线
        mRecyclerView.addItemDecoration(new DividerItemDecoration());

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setAdapter(mMyAdapter);
    }

    /**
     * Callbacks from the base activity's select mode cover three events: entering the mode,
     * pressing its action, and leaving the mode.
     */
    private void startSelect() {
        startSelectMode("", null, new SelectModeLisener() {
            @Override
            public void OnSelectModeCreat() {
                mSelectModel = true;
                // Rebinds every cell so the selection markers appear.
                if (mMyAdapter.getItemCount() > 0)
                    mMyAdapter.notifyItemRangeChanged(0, mMyAdapter.getItemCount());
            }

            @Override
            public void OnSelectModeItemClick() {
                // Pressing the action asks for confirmation first; deletion and leaving select
                // mode happen only on the right button.
                CustomDialog dialogFragment = new CustomDialog(UrgentVideoActivity.this);
                dialogFragment.setMessage(getString(R.string.usercenter_urgent_video_delete_confirm));
                dialogFragment.setLeftButton(getString(R.string.cancel), null);
                dialogFragment.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteCloudVideo();
                        // deleteCloudVideo has already copied the checked videos into its own list
                        // before this line runs, so the asynchronous chain keeps its targets even
                        // though select mode is left right away.
                        destroySelectMode();
                    }
                });
                dialogFragment.show();
            }

            @Override
            public void OnSelectModeDestory() {
                // Clears every checked flag so the next select mode starts with nothing selected.
                mSelectModel = false;
                for (Group group : mGroupList) {
                    if (group == null || group.itemList == null)
                        continue;
                    for (VideoItem item : group.itemList) {
                        if (item == null)
                            continue;
                        item.checked = false;
                    }
                }
                mMyAdapter.notifyItemRangeChanged(0, mMyAdapter.getItemCount());
            }
        });
    }

    /**
     * Resets mStopped so that a cancel from an earlier run does not stop this one, takes a
     * snapshot of the checked videos, and starts the chain at index 0.
     */
    private void deleteCloudVideo() {
        mStopped = false;
        List<VideoItem> itemList = mMyAdapter.getSelectList();
        List<CarcorderserviceUserVideo> list = new ArrayList<>();
        for (VideoItem item : itemList) {
            list.add(item.carcorderserviceUserVideo);
        }
        Logger.d("deleteCloudVideo() " + list.size());
        mProgressHorizontalDialog = new ProgressHorizontalDialog(this);
        mProgressHorizontalDialog.setMessage(getString(R.string.usercenter_urgent_video_deleting));
        mProgressHorizontalDialog.setPercent("0/" + list.size(), 0);
        // Cancelling refreshes the grid at once; a request already in flight still reports back,
        // and the next step then sees mStopped and ends the chain.
        mProgressHorizontalDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mStopped = true;
                deleteComplete();
            }
        });
        mProgressHorizontalDialog.show();
        deleteCloudVideo(list, 0);
    }

    /**
     * Handles list[number] and moves on to number + 1 only from the response callback, so requests
     * run strictly one after another. The chain ends when number reaches the list size, when the
     * dialog is cancelled, or at the first error response, which abandons the remaining videos.
     */
    private void deleteCloudVideo(final List<CarcorderserviceUserVideo> list, final int number) {

        if (mStopped) {
            deleteComplete();
        } else {
            if (number >= list.size()) {
                // Every index has been processed, so the bar is shown full before the dialog
                // closes.
                mProgressHorizontalDialog.setPercent((list.size()) + "/" + list.size(), 100);
                mProgressHorizontalDialog.dismiss();
                showSnack(getString(R.string.delete_success));
                deleteComplete();
            } else {
                final String key = list.get(number).getQiniuKey();
                // A video with no key is not sent to the server; it counts as done for progress
                // but stays in mGroupList.
                if (TextUtils.isEmpty(key)) {
                    // Progress uses integer division: with 3 videos, finishing the second shows
                    // "2/3" and 66 percent.
                    mProgressHorizontalDialog.setPercent((number + 1) + "/" + list.size(), ((number + 1) * 100 / list.size()));
                    deleteCloudVideo(list, number + 1);
                } else {
                    new ApiDeleteUserResource(this, new ResponseHandler<Boolean>() {
                        @Override
                        public void onResponse(Boolean response) {
                            // Only a true response removes the item locally; a false response
                            // advances progress the same way but leaves the video shown.
                            if (response) {
                                // The break exits only the inner loop, so every group is still
                                // visited; groups that end up empty, or have a null itemList, are
                                // dropped so that no header is left without videos.
                                for (Iterator<Group> it = mGroupList.iterator(); it.hasNext(); ) {
                                    Group group = it.next();
                                    if (group.itemList != null) {
                                        for (Iterator<VideoItem> it_item = group.itemList.iterator(); it_item.hasNext(); ) {
                                            VideoItem item = it_item.next();
                                            if (item != null && item.carcorderserviceUserVideo != null && key.equals(item.carcorderserviceUserVideo.getQiniuKey())) {
                                                it_item.remove();
                                                break;
                                            }
                                        }
                                        if (group.itemList.size() <= 0) {
                                            it.remove();
                                        }
                                    } else {
                                        it.remove();
                                    }
                                }
                                mProgressHorizontalDialog.setPercent((number + 1) + "/" + list.size(), ((number + 1) * 100 / list.size()));
                                deleteCloudVideo(list, number + 1);
                            } else {
                                mProgressHorizontalDialog.setPercent((number + 1) + "/" + list.size(), ((number + 1) * 100 / list.size()));
                                deleteCloudVideo(list, number + 1);
                            }
                        }

                        @Override
                        public void onErrorResponse(int code, String msg) {
                            mProgressHorizontalDialog.dismiss();
                            showSnack(getString(R.string.delete_fail));
                            deleteComplete();
                        }
                    }).deleteVideo(key);
                }
            }
        }
    }

    /**
     * Runs after the chain ends or is cancelled; when nothing is left it shows the empty state and
     * hides the title button that starts selection.
     */
    public void deleteComplete() {
        if (mMyAdapter.getItemCount() > 0) {
            mMyAdapter.notifyDataSetChanged();
        } else {
            showFullScreenError(1, getString(R.string.manage_video_empty));
            mRecyclerView.setVisibility(View.GONE);
            hideTitleNext();
        }
    }

    private void initData() {
        mGroupList = new ArrayList<>();
        showCircleProgress();
        new ApiGetUserVideoList(this, new ResponseHandler<List<CarcorderserviceUserVideo>>() {
            @Override
            public void onResponse(List<CarcorderserviceUserVideo> response) {
                hideCircleProgress();

                // loadMore is false, so this response replaces the whole list.
                loadCloudVideoData(response, false);
            }

            @Override
            public void onErrorResponse(int code, String msg) {
                hideCircleProgress();
                showFullScreenError(0, getString(R.string.manage_video_cloud_error));
            }
        }).query();
    }

    /**
     * Assumes videos with the same date label arrive next to each other. A new Group starts
     * whenever the label differs from the previous video's label, so same-date videos that are not
     * adjacent get two headers. With loadMore, appended videos continue the last existing group
     * when the first new label matches it.
     */
    public void loadCloudVideoData(List<CarcorderserviceUserVideo> list, boolean loadMore) {
        String lastGroup = null;
        List<VideoItem> itemList = null;
        mDateFormat = new SimpleDateFormat(getString(R.string.urgent_video_format));
        mYearDateFormat = new SimpleDateFormat(getString(R.string.urgent_video_year_format));
        if (loadMore) {
            if (mGroupList.size() > 0) {
                lastGroup = mGroupList.get(mGroupList.size() - 1).groupName;
                itemList = mGroupList.get(mGroupList.size() - 1).itemList;
            }
        } else {
            mGroupList.clear();
        }
        // An empty result with loadMore leaves the view unchanged; without loadMore the list was
        // just cleared, so updateView shows the empty state.
        if (list == null || list.size() <= 0) {
            if (loadMore)
                return;
        } else {
            long now_l = System.currentTimeMillis();
            Calendar calendarNow = Calendar.getInstance();
            for (CarcorderserviceUserVideo info : list) {
                String pre = "";
                if (info.getStartTime() != null) {
                    Date date = new Date(info.getStartTime());
                    Calendar c = Calendar.getInstance();
                    c.setTime(date);
                    // Dates in the current year are formatted with mDateFormat and then replaced
                    // by the today or yesterday label when the string matches the one for now or
                    // for now minus 24 hours; a video started at 08:00 today formats the same as
                    // now and gets the today label.
                    if (calendarNow.get(Calendar.YEAR) == c.get(Calendar.YEAR)) {
                        pre = mDateFormat.format(date);
                        String today = mDateFormat.format(new Date(now_l));
                        if (pre.equals(today))
                            pre = getString(R.string.today);
                        else {
                            // 24*60*60*1000 is 86,400,000 ms, which fits in an int before being
                            // widened for the subtraction.
                            String yestoday = mDateFormat.format(new Date(now_l - 24 * 60 * 60 * 1000));
                            if (pre.equals(yestoday))
                                pre = getString(R.string.yesterday);
                        }
                    } else {
                        pre = mYearDateFormat.format(date);
                    }
                } else {
                    // Videos with no start time share a single "--" group.
                    pre = "--";
                }
                if (!pre.equals(lastGroup)) {
                    itemList = new ArrayList<>();
                    Group gp = new Group();
                    gp.groupName = pre;
                    gp.itemList = itemList;
                    mGroupList.add(gp);
                    lastGroup = pre;
                }

                // Each video item keeps its group label in groupTitle, but only header rows
                // display it.
                VideoItem app = new VideoItem(VIDEO_TYPE_ITEM, pre);
                app.carcorderserviceUserVideo = info;
                itemList.add(app);
            }
        }
        updateView();
    }

    /**
     * With groups present, shows the grid and the title button that starts select mode; otherwise
     * shows the empty state.
     */
    public void updateView() {
        if (mGroupList == null || mGroupList.size() <= 0) {
            showFullScreenError(1, getString(R.string.manage_video_empty));
            mRecyclerView.setVisibility(View.GONE);
        } else {
            showTitleNext(getString(R.string.select), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSelect();
                }
            });
            mRecyclerView.setVisibility(View.VISIBLE);
            hideFullScreenError();
            mMyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Recounts the checked items on every tap and clears the title when none are checked.
     */
    private void checkSelectState() {
        int selectCount = mMyAdapter.getSelectList().size();
        if (selectCount > 0) {
            setSelectModeTitle(getString(R.string.video_selected, selectCount));
        } else {
            setSelectModeTitle("");
        }
    }

    /**
     * One holder class serves both row types. Views missing from the inflated layout stay null,
     * which is why bindView touches only the views of its own type.
     */
    public class VideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView videoTitle;
        TextView headerTitle;
        ImageView thumb;
        View marker;
        int type;
        int position;
        VideoItem item;

        public VideoHolder(View itemView) {
            super(itemView);
            headerTitle = (TextView) itemView.findViewById(R.id.header);
            thumb = (ImageView) itemView.findViewById(R.id.thumb);
            videoTitle = (TextView) itemView.findViewById(R.id.video_title);
            marker = itemView.findViewById(R.id.marker);
        }

        public void bindView(VideoItem item, int type, int position) {
            this.item = item;
            this.type = type;
            // Kept so that onClick can rebind just this position.
            this.position = position;
            if (type == VIDEO_TYPE_ITEM) {
                String title = "";
                CarcorderserviceUserVideo info = null;
                if (item.carcorderserviceUserVideo != null) {
                    info = item.carcorderserviceUserVideo;
                    // videos without a start time are grouped under "--"
                    if (info.getStartTime() != null)
                        title = mSimpleDateFormat.format(new Date(info.getStartTime()));
                }
                videoTitle.setText(title);
                mImageLoader.displayBigImage(info.getCoverUrl(), thumb);

                // The marker is shown only in select mode, with its background reflecting
                // item.checked.
                if (mSelectModel) {
                    marker.setVisibility(View.VISIBLE);
                    if (item.checked) {
                        marker.setBackgroundResource(R.mipmap.urgent_video_select_marker);
                    } else {
                        marker.setBackgroundResource(R.mipmap.urgent_video_no_select_marker);
                    }
                } else {
                    marker.setVisibility(View.GONE);
                }
                // Only video cells get a click listener; header rows never react to taps.
                itemView.setOnClickListener(this);
            } else {
                headerTitle.setText(item.groupTitle);
            }
        }

        @Override
        public void onClick(View view) {
            // In select mode a tap toggles the flag, rebinds only this cell and updates the count
            // in the title.
            if (mSelectModel) {
                item.checked = !item.checked;
                mMyAdapter.notifyItemChanged(position);
                checkSelectState();
            } else {
                if (item != null && item.carcorderserviceUserVideo != null) {
                    Intent it = new Intent(UrgentVideoActivity.this, VideoViewerActivity.class);
                    it.putExtra("video", item.carcorderserviceUserVideo.getVideoUrl());
                    it.putExtra("thumb", item.carcorderserviceUserVideo.getCoverUrl());
                    Long startTime = item.carcorderserviceUserVideo.getStartTime();
                    it.putExtra("name", startTime != null ? mTitleDateFormat.format(new Date(startTime)) : "");
                    startActivity(it);
                }
            }
        }
    }

    /**
     * Serves a flat list derived from mGroupList rather than holding its own copy of the data.
     */
    public class MyAdapter extends RecyclerView.Adapter<VideoHolder> {
        private List<VideoItem> dataList = new ArrayList<>();
        private List<VideoItem> selectList = new ArrayList<>();

        /**
         * Rebuilds from mGroupList on every call and returns the same internal list instance, so a
         * caller that keeps the result sees it change on the next call; deleteCloudVideo copies
         * the contents out first.
         */
        public List<VideoItem> getSelectList() {
            selectList.clear();
            for (Group group : mGroupList) {
                if (group == null || group.itemList == null)
                    continue;
                for (VideoItem item : group.itemList) {
                    if (item == null || item.carcorderserviceUserVideo == null || !item.checked)
                        continue;
                    selectList.add(item);
                }
            }
            return selectList;
        }

        @Override
        public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            VideoHolder result = null;
            if (viewType == VIDEO_TYPE_LABEL) {
                result = new VideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_urgent_video_list_label, parent, false));
            } else if (viewType == VIDEO_TYPE_ITEM) {
                result = new VideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_urgent_video_list_item, parent, false));
            }
            return result;
        }

        @Override
        public void onBindViewHolder(VideoHolder h, int position) {
            VideoItem item = dataList.get(position);
            int type = getItemViewType(position);
            h.bindView(item, type, position);
        }

        @Override
        public int getItemCount() {
            // Rebuilds the flat list on every count query, inserting a fresh label item before
            // each group. getItemViewType and onBindViewHolder index this list, so they rely on
            // getItemCount having run since mGroupList last changed. Groups of 2 and 3 videos give
            // 7 positions: header 0, videos 1 and 2, header 3, videos 4 to 6.
            dataList.clear();
            // Positions may have shifted, so cached span indices are discarded.
            mGridLayoutManager.getSpanSizeLookup().invalidateSpanIndexCache();
            if (mGroupList != null) {
                for (Group group : mGroupList) {
                    VideoItem item = new VideoItem(VIDEO_TYPE_LABEL, group.groupName);
                    dataList.add(item);
                    if (group.itemList != null)
                        dataList.addAll(group.itemList);
                }
            }
            return dataList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return dataList.get(position).type;
        }
    }

    /**
     * A date label together with its videos, in display order.
     */
    public class Group {
        String groupName;
        List<VideoItem> itemList;
    }

    /**
     * checked is only meaningful in select mode; label rows have no video attached.
     */
    public class VideoItem {
        public String groupTitle;
        public int type;
        public CarcorderserviceUserVideo carcorderserviceUserVideo;
        public boolean checked;

        public VideoItem(int type, String title) {
            this.type = type;
            this.groupTitle = title;
        }
    }

    /**
     * Splits the gaps so that all four columns get the same total horizontal inset, 3p/4 where p
     * is 1dp. Adjacent insets add up to p (3p/4+p/4, p/2+p/2, p/4+3p/4) and the outer edges get
     * none, though integer division can make these unequal.
     */
    public class DividerItemDecoration extends RecyclerView.ItemDecoration {
        private int padding = (int) CommonUtils.dp2px(getResources(), 1);
        private int itemPadding = padding * 3 / 4;
        private int sidePadding = padding / 4;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            int adapterPosition = params.getViewAdapterPosition();
            if (mMyAdapter.getItemViewType(adapterPosition) == VIDEO_TYPE_ITEM) {
                GridLayoutManager.SpanSizeLookup spanSizeLookup = mGridLayoutManager.getSpanSizeLookup();
                // Because headers always start a new row, this gives the column from 0 to 3 within
                // the row.
                int columnIndex = spanSizeLookup.getSpanIndex(adapterPosition, 4);
                if (columnIndex == 0)
                    outRect.set(0, padding / 2, itemPadding, padding / 2);
                else if (columnIndex == 1)
                    outRect.set(sidePadding, padding / 2, padding / 2, padding / 2);
                else if (columnIndex == 2)
                    outRect.set(padding / 2, padding / 2, sidePadding, padding / 2);
                else
                    outRect.set(itemPadding, padding / 2, 0, padding / 2);
            } else {
                // Headers get no inset; cells get p/2 above and below, so item rows sit p apart.
                outRect.set(0, 0, 0, 0);
            }
        }
    }
}
