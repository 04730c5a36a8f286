/*
 * Lists park-monitor video events from the server in swipeable rows. A tap opens the event's
 * detail screen, and the swiped-out action asks for delete confirmation. The first onResume loads
 * the whole list, later resumes only rebind, and loadNextPage asks for videos after lastVideoTime.
 * Every loader and the deleter is handed a callback object built with this fragment. The videos
 * list, lastVideoTime and the two final state methods are package-visible, and the adapter reads
 * videos directly, so its count and row contents follow that list.
 */
package com.mibetro.midrive.app.ui.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.api.request.ParkMonitorLoader;
import com.mibetro.midrive.app.api.request.ParkMonitorVideoDeleter;
import com.mibetro.midrive.app.model.ParkMonitorVideo;
import com.mibetro.midrive.app.ui.activity.ParkMonitorActivity;
import com.mibetro.midrive.app.ui.activity.ParkMonitorDetailActivity;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.mibetro.midrive.base.ui.adapter.BaseRecyclerAdapter;
import com.mibetro.midrive.base.ui.fragment.BaseRecyclerFragment;
import com.mibetro.midrive.base.ui.view.ConfirmDialog;
import com.mibetro.midrive.base.ui.view.SwipeHelper;
import com.mibetro.midrive.base.ui.view.SwipeLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentParkMonitor extends BaseRecyclerFragment {
    ParkMonitorActivity parkMonitorActivity;
    ParkMonitorAdapter videoAdapter;
    SwipeHelper swipeHelper;
    long lastVideoTime;
    boolean hasMoreVideos;
    /**
     * Adapter rows index straight into this list, so any change needs an adapter notification
     * before it shows.
     */
    List<ParkMonitorVideo> videos = new ArrayList<>();
    private boolean needsInitialLoad = true;

    /**
     * One formatter for every row; SimpleDateFormat is not thread-safe, so binding must stay on
     * one thread.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Full reload with circular progress, with the result going to a DebindCallback that holds
     * this fragment.
     */
    private void reloadVideos() {
        showCircleProgress();
        setRefreshing(false);
        new ParkMonitorLoader(parkMonitorActivity, new DebindCallback(this)).load();
    }

    /**
     * Hides the loading view, then covers the list with the empty-state picture and text.
     */
    final void showEmptyState() {
        hideLoadingView(View.GONE);
        showFullScreenError(ContextCompat.getDrawable(parkMonitorActivity, R.mipmap.ic_prak_monitor_empty), getString(R.string.prak_monitor_empty));
    }

    /**
     * Same hiding step, but only 0 is passed to showFullScreenError, with no drawable or text.
     */
    final void showErrorState() {
        hideLoadingView(View.GONE);
        showFullScreenError(0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parkMonitorActivity = (ParkMonitorActivity)getActivity();
        videoAdapter = new ParkMonitorAdapter();
        swipeHelper = new SwipeHelper();
        parkMonitorActivity.registerSwipeHelper(swipeHelper);
        setLayoutManager(new LinearLayoutManager(getContext()));
        addItemDecoration(new DividerDecoration());
        setAdapter(videoAdapter);
        setupList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes any row left swiped open so it doesn't return showing its action.
        swipeHelper.closeOpened();
        if (needsInitialLoad) {
            needsInitialLoad = false;
            reloadVideos();
        } else {
            videoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * position must be a valid index into videos, or get throws IndexOutOfBoundsException; it is
     * also handed to the callback.
     */
    private void deleteVideo(int position) {
        showCircleProgress();
        new ParkMonitorVideoDeleter(getContext(), new OfflineStatusCallback(this, position)).delete(videos.get(position).getVideoId());
    }

    @Override
    public void loadData() {
        setRefreshing(false);
        new ParkMonitorLoader(getActivity(), new BindCallback(this)).load();
    }

    @Override
    public void loadNextPage() {
        super.loadNextPage();
        new ParkMonitorLoader(getActivity(), new OfflineLocalCallback(this)).loadMore(lastVideoTime);
    }

    public class ParkMonitorAdapter extends BaseRecyclerAdapter {
        @Override
        public int getDataViewType(int position) {
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent,
                                                              int viewType) {
            return new ParkMonitorViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.item_prakmonitor, parent, false), viewType);
        }

        @Override
        public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ParkMonitorViewHolder) holder).bind(position);
        }

        @Override
        public int getDataCount() {
            return videos.size();
        }
    }

    /**
     * Listeners are attached in bind, not in the constructor; the holder listens to both the
     * content and the action.
     */
    public class ParkMonitorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private SwipeLayout swipeLayout;
        private TextView action;
        private View content;
        private View divider;
        private TextView title;
        private TextView date;
        private ImageView mark;
        private ParkMonitorVideo video;
        public ParkMonitorViewHolder(View itemView, int viewType) {
            super(itemView);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            action = (TextView) itemView.findViewById(R.id.action);
            content = itemView.findViewById(R.id.content);
            divider = itemView.findViewById(R.id.divider);
            title = (TextView) itemView.findViewById(R.id.title);
            date = (TextView) itemView.findViewById(R.id.date);
            mark = (ImageView) itemView.findViewById(R.id.mark);
        }

        public void bind(int position) {
            // The bound video is kept so onClick opens this row's video, not one looked up later.
            video = videos.get(position);
            swipeHelper.register(swipeLayout);
            // eventStatus 1 and 2 each pick their own title; null or any other value falls to the
            // third.
            if (video.getEventStatus() != null && video.getEventStatus().shortValue() == 1) {
                title.setText(getString(R.string.park_monitor_event_suspect));
            } else if (video.getEventStatus() != null && video.getEventStatus().shortValue() == 2) {
                title.setText(getString(R.string.park_monitor_event_normal));
            } else {
                title.setText(getString(R.string.park_monitor_event_abnormal));
            }
            // Start time is read as epoch milliseconds and shown in the default time zone as date
            // and 24-hour time to the second.
            date.setText(dateFormat.format(new Date(video.getStartTime())));
            divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            // The URL is checked first: with a non-empty URL the normal mark shows even when
            // status is 3. Without one, status 3 shows the disabled mark and anything else hides
            // it.
            if (!TextUtils.isEmpty(video.getVideoUrl())) {
                mark.setVisibility(View.VISIBLE);
                mark.setImageDrawable(ContextCompat.getDrawable(parkMonitorActivity,
                        R.mipmap.ic_prak_monitor));
            } else if (video.getEventStatus() != null && video.getEventStatus().shortValue() == 3) {
                mark.setVisibility(View.VISIBLE);
                mark.setImageDrawable(ContextCompat.getDrawable(parkMonitorActivity, R.mipmap.ic_prak_monitor_disable));
            } else {
                mark.setVisibility(View.GONE);
            }

            action.setOnClickListener(this);
            content.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.action) {
                ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
                confirmDialog.setMessage(getString(R.string.park_monitor_delete_confirm));
                confirmDialog.setNegativeButton(getString(R.string.cancel), null);
                // The confirm button's listener is built with this holder; cancel has none.
                confirmDialog.setPositiveButton(getString(R.string.confirm), new OtaCheckCallback(this));
                confirmDialog.show();
            } else if (v.getId() == R.id.content) {
                Intent intent = new Intent(getContext(), ParkMonitorDetailActivity.class);
                // The video goes as a fastjson string under "park_monitor", so the detail screen
                // must parse it back from JSON.
                intent.putExtra("park_monitor", JSON.toJSONString(video));
                startActivity(intent);
            }
        }
    }

    public class DividerDecoration extends RecyclerView.ItemDecoration {

        /**
         * Ten dp in pixels, computed once when built in onCreate; only the first child is pushed
         * down by it.
         */
        private int spacing = (int)DensityUtils.dpToPx(getActivity().getResources(), 10);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildPosition(view);
            outRect.top = position == 0 ? spacing : 0;
        }
    }
}
