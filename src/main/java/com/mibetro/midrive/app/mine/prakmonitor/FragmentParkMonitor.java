/*
 * Shows a paged list of parking-monitor video records in a pull-to-refresh list, with
 * swipe-to-delete rows and a detail screen for each row. loadVideos runs on the first resume and
 * fills videos, loadMoreVideos appends the next page using lastStartTime as a cursor, and
 * refreshVideos replaces the list. Each of these uses a page size of 10 to decide whether more can
 * be loaded. The adapter and view holder read the shared videos list directly. One
 * SwipeTouchListener is installed on the host ParkMonitorActivity and bound to every row's swipe
 * layout, so it can close or release rows.
 */
package com.mibetro.midrive.app.mine.prakmonitor;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.request.DeleteMonitorVideoRequest;
import com.mibetro.midrive.app.account.request.MonitorVideoRequest;
import com.mibetro.midrive.app.model.ParkMonitorVideo;
import com.mibetro.midrive.app.view.SmartRefreshFragment;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.SwipeLayout;
import com.mibetro.midrive.base.ui.view.SwipeTouchListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.mibetro.midrive.base.util.DensityUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentParkMonitor extends SmartRefreshFragment {

    /**
     * Host activity, set in onCreate by casting getActivity(), so the fragment only works inside
     * ParkMonitorActivity, whose setTouchInterceptor and showSnack it calls.
     */
    private ParkMonitorActivity activity;
    private ParkMonitorAdapter parkMonitorAdapter;
    private SwipeTouchListener swipeManager;
    /**
     * Rows shown by the adapter. A full load or refresh replaces it with the response list, and
     * load-more appends to it, so the adapter must be notified after each change.
     */
    private List<ParkMonitorVideo> videos = new ArrayList<>();
    /**
     * Start time of the last item of the latest full page, sent to fetchVideosAfter as the paging
     * cursor. It is only updated when a page holds at least 10 items.
     */
    private long lastStartTime;
    /**
     * True until the first onResume, which triggers the initial load; later resumes only rebind
     * the rows.
     */
    private boolean firstLoad = true;
    /**
     * Set when a page came back short or empty or load-more failed; deleteVideo uses it to show
     * the empty view only when no further page can exist.
     */
    private boolean noMoreData;

    /**
     * Formats each row's start time, read as milliseconds since the epoch, in the device's default
     * time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (ParkMonitorActivity) getActivity();
        parkMonitorAdapter = new ParkMonitorAdapter();
        swipeManager = new SwipeTouchListener();
        // Routes the activity's touch events to the shared swipe listener, which each row
        // registers its SwipeLayout with in bind.
        activity.setTouchInterceptor(swipeManager);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        setLayoutManager(layoutManager);
        addItemDecoration(new SpacingItemDecoration());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes any row left swiped open, for example when coming back from the detail screen.
        swipeManager.closeOpenLayout();
        if (firstLoad) {
            firstLoad = false;
            //加载
            loadVideos();
        } else {
            parkMonitorAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setAdapter(parkMonitorAdapter);
        disableMotionSplitting();
    }

    private void loadVideos() {
        showCircleProgress();
        // Load-more stays off until the response shows a full page.
        setLoadMoreEnabled(false);
        new MonitorVideoRequest(activity, new ResponseListener<List<ParkMonitorVideo>>() {
            @Override
            public void onResponse(List<ParkMonitorVideo> response) {
                hideCircleProgress();
                if (videos.size() > 0) {
                    videos.clear();
                }
                if (response != null && response.size() > 0) {
                    // Page size is 10, and a shorter page is the last one: 7 items disables
                    // load-more and sets noMoreData, while exactly 10 keeps it on and stores the
                    // 10th item's start time as the next cursor.
                    if (response.size() < 10) {
                        setLoadMoreEnabled(false);
                        noMoreData = true;
                    } else {
                        setLoadMoreEnabled(true);
                        noMoreData = false;
                        lastStartTime = response.get(response.size() - 1).getStartTime();
                    }
                    setRecyclerVisibility(View.VISIBLE);
                    // The response list itself becomes the backing list, so later load-more pages
                    // are appended to it.
                    videos = response;
                    parkMonitorAdapter.notifyDataSetChanged();
                } else {
                    // Nothing was returned, so the list is hidden and the empty image and text are
                    // shown instead.
                    setRecyclerVisibility(View.GONE);
                    setLoadMoreEnabled(false);
                    showEmptyView();
                }
            }

            @Override
            public void onError(int code, String msg) {
                hideCircleProgress();
                setNoMoreData(false);
                setLoadMoreEnabled(false);
                // A failed initial load replaces the list area with a full-screen error.
                showFullScreenError(0);
            }
        }).fetchVideos();
    }

    public void loadMoreVideos() {
        new MonitorVideoRequest(getActivity(), new ResponseListener<List<ParkMonitorVideo>>() {
            @Override
            public void onResponse(List<ParkMonitorVideo> response) {
                finishRefreshing();
                if (response != null && response.size() > 0) {
                    // Same rule as the first load: a full page of 10 moves the cursor forward, and
                    // a short page ends paging.
                    if (response.size() >= 10) {
                        setLoadMoreEnabled(true);
                        noMoreData = false;
                        lastStartTime = response.get(response.size() - 1).getStartTime();
                    } else {
                        setLoadMoreEnabled(false);
                        noMoreData = true;
                    }
                    setRecyclerVisibility(View.VISIBLE);
                    videos.addAll(response);
                    parkMonitorAdapter.notifyDataSetChanged();
                } else {
                    // An empty page ends paging but keeps the rows already shown.
                    setLoadMoreEnabled(false);
                    noMoreData = true;
                }
            }

            @Override
            public void onError(int code, String msg) {
                // On failure, paging stops and the message is shown both through the refresh
                // layout and as a snackbar, while the existing rows stay.
                showErrorAndFinish(msg);
                setLoadMoreEnabled(false);
                noMoreData = true;
                activity.showSnack(msg);
            }
        }).fetchVideosAfter(lastStartTime);
    }

    public void refreshVideos() {
        setLoadMoreEnabled(false);
        new MonitorVideoRequest(getActivity(), new ResponseListener<List<ParkMonitorVideo>>() {
            @Override
            public void onResponse(List<ParkMonitorVideo> response) {
                hideCircleProgress();
                // A refresh may follow an error or empty state, so those are cleared and the list
                // is shown before the result is applied.
                hideFullScreenError();
                setRecyclerVisibility(View.VISIBLE);
                setNoMoreData(false);
                if (videos.size() > 0) {
                    videos.clear();
                }
                if (response != null && response.size() > 0) {
                    if (response.size() < 10) {
                        setLoadMoreEnabled(false);
                        noMoreData = true;
                    } else {
                        setLoadMoreEnabled(true);
                        noMoreData = false;
                        lastStartTime = response.get(response.size() - 1).getStartTime();
                    }
                    videos = response;
                    parkMonitorAdapter.notifyDataSetChanged();
                } else {
                    setLoadMoreEnabled(false);
                    noMoreData = true;
                    showEmptyView();
                }

            }

            @Override
            public void onError(int code, String msg) {
                hideCircleProgress();
                setLoadMoreEnabled(false);
                setNoMoreData(false);
                showErrorView();
            }
        }).fetchVideos();
    }

    /**
     * Deletes the video at an adapter position on the server and removes that row locally only
     * when the response is true. The video id is read from videos when the request is built.
     */
    private void deleteVideo(final int position) {
        showCircleProgress();
        new DeleteMonitorVideoRequest(getContext(), new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                hideCircleProgress();
                if (response) {
                    activity.showSnack(getString(R.string.delete_success));
                    videos.remove(position);
                    parkMonitorAdapter.notifyItemRemoved(position);
                    swipeManager.releaseLayout();
                    // The empty view appears only when the last row is gone and no further page
                    // exists; otherwise more items could still be loaded.
                    if (videos.size() == 0 && noMoreData) {
                        showEmptyView();
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                hideCircleProgress();
                activity.showSnack(getString(R.string.delete_fail));
            }
        }).deleteMonitorVideo(videos.get(position).getVideoId());
    }

    private void showErrorView() {
        setRecyclerVisibility(View.GONE);
        showFullScreenError(0);
    }

    private void showEmptyView() {
        setRecyclerVisibility(View.GONE);
        // Reuses the full-screen error area with the empty-state image and text.
        showFullScreenError(ContextCompat.getDrawable(activity, R.mipmap.ic_prak_monitor_empty), getString(R.string.prak_monitor_empty));
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {

    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {

    }

    /**
     * Reads the fragment's videos field on every call, so its count follows whichever list is
     * current.
     */
    public class ParkMonitorAdapter extends RecyclerView.Adapter<ParkMonitorViewHolder> {

        @Override
        public ParkMonitorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ParkMonitorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_prakmonitor, parent, false), viewType);
        }

        @Override
        public void onBindViewHolder(ParkMonitorViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

    }

    /**
     * One video row with an event title, start time, status mark, a delete action revealed by
     * swiping, and a tappable content area.
     */
    public class ParkMonitorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private SwipeLayout swipeLayout;
        private TextView actionView;
        private View contentView;
        private View dividerView;
        private TextView titleView;
        private TextView dateView;
        private ImageView markView;

        /**
         * Video last bound to this holder, sent to the detail screen when the content is tapped.
         */
        private ParkMonitorVideo video;

        public ParkMonitorViewHolder(View itemView, int viewType) {
            super(itemView);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            actionView = (TextView) itemView.findViewById(R.id.action);
            contentView = itemView.findViewById(R.id.content);
            dividerView = itemView.findViewById(R.id.divider);
            titleView = (TextView) itemView.findViewById(R.id.title);
            dateView = (TextView) itemView.findViewById(R.id.date);
            markView = (ImageView) itemView.findViewById(R.id.mark);
        }

        public void bind(final int position) {
            video = videos.get(position);
            swipeManager.bindLayout(swipeLayout);
            // Event status 1 is shown as suspect, 2 as normal, and any other value, including
            // null, as abnormal.
            if (video.getEventStatus() != null && video.getEventStatus().shortValue() == 1) {
                titleView.setText(getString(R.string.park_monitor_event_suspect));
            } else {
                if (video.getEventStatus() != null && video.getEventStatus().shortValue() == 2) {
                    titleView.setText(getString(R.string.park_monitor_event_normal));
                } else {
                    titleView.setText(getString(R.string.park_monitor_event_abnormal));
                }
            }
            dateView.setText(dateFormat.format(new Date(video.getStartTime())));
            // The first row has no divider above it.
            dividerView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            // A non-empty video URL shows the active mark. Without one, status 3 shows the
            // disabled mark, and any other case hides the mark.
            if (!TextUtils.isEmpty(video.getVideoUrl())) {
                markView.setVisibility(View.VISIBLE);
                markView.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.ic_prak_monitor));
            } else if (video.getEventStatus() != null && video.getEventStatus().shortValue() == 3) {
                markView.setVisibility(View.VISIBLE);
                markView.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.ic_prak_monitor_disable));
            } else {
                markView.setVisibility(View.GONE);
            }
            actionView.setOnClickListener(this);
            contentView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The delete action asks for confirmation first. Confirming deletes the row at the
            // adapter position read when the button is pressed, not the position that was bound
            // earlier.
            if (v.getId() == R.id.action) {
                MessageDialog dialog = new MessageDialog(getContext());
                dialog.setMessageText(getString(R.string.park_monitor_delete_confirm));
                dialog.setLeftButton(getString(R.string.cancel), null);
                dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getOuter().deleteVideo(getAdapterPosition());
                    }
                });
                dialog.show();
            } else if (v.getId() == R.id.content) {
                Intent intent = new Intent(getContext(), ParkMonitorDetailActivity.class);
                // The detail screen receives the whole video as a JSON string under the key
                // park_monitor.
                intent.putExtra("park_monitor", JSON.toJSONString(video));
                startActivity(intent);
            }
        }

        final FragmentParkMonitor getOuter() {
            return FragmentParkMonitor.this;
        }
    }

    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * 10 dp converted to pixels once, when the decoration is built in onCreate.
         */
        private int spacing = (int) DensityUtils.dpToPx(getActivity().getResources(), 10.0F);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only a view for which parent.getChildAdapterPosition(view) returns 0 gets the top spacing. Every other
            // view gets none.
            outRect.top = parent.getChildAdapterPosition(view) == 0 ? spacing : 0;
        }
    }

}
