/*
 * Shows a pageable list of parking-monitor videos for the key passed to newInstance, fetching the
 * first page with loadVideos and further pages with loadMore. Pages hold 20 items. A shorter page
 * means there is nothing more to load, and the start time of the last item on a full page becomes
 * the cursor for the next request. The videos list is shared: the refresh callbacks replace or
 * append to it, deleteVideo removes rows from it, and the adapter and view holders read it by
 * position. Swiping a row reveals a delete action guarded by a confirm dialog. Tapping a row opens
 * ParkMonitorDetailActivity with the video serialized as JSON.
 */
package com.mibetro.smartmirror.ui.activity.park;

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
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.SwipeLayout;
import com.mibetro.midrive.base.ui.view.SwipeTouchListener;
import com.mibetro.midrive.base.ui.widget.refresh.CommonRefreshFooter;
import com.mibetro.midrive.base.ui.widget.refresh.CommonRefreshHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.util.DensityUtils;
import com.mibetro.smartmirror.R;
import com.mibetro.smartmirror.network.service.DeleteParkMonitorVideoService;
import com.mibetro.smartmirror.network.service.ParkMonitorVideoListService;
import com.mibetro.smartmirror.model.ParkMonitorVideo;
import com.mibetro.smartmirror.ui.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ParkMonitorFragment extends BaseFragment{

    private ParkMonitorAdapter adapter;
    /**
     * Only list the adapter reads. loadVideos swaps in the response list, loadMore appends to it
     * and deleteVideo removes from it, so each change must be followed by a matching notify call.
     */
    private List<ParkMonitorVideo> videos = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CommonRefreshFooter footer;
    /**
     * Paging cursor passed to loadParkMonitorVideos. It is updated only after a full page of 20,
     * so a short page leaves the previous value.
     */
    private long lastStartTime;
    /**
     * True once a page shorter than 20 or an empty page arrives. deleteVideo shows the empty state
     * only while this is set.
     */
    private boolean noMoreData;
    /**
     * Formats each row's start time, taken as epoch milliseconds, in the device's default time
     * zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SwipeTouchListener swipeHelper;
    /**
     * Key sent with every list request. It comes from the "key_param1" argument.
     */
    private String keyParam;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflater.inflate(R.layout.sm_fragment_park_monitor, container, true);
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        // loadVideos calls into refreshLayout, so this relies on initViews having already run for
        // the current view.
        showCircleProgress();
        loadVideos();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Works only when the fragment was built by newInstance. Without arguments getArguments()
        // returns null and this line throws.
        keyParam = getArguments().getString("key_param1");
        adapter = new ParkMonitorAdapter();
        // One listener is shared by every row: bind registers each row's SwipeLayout with it, and
        // it is also installed as the host activity's touch interceptor.
        swipeHelper = new SwipeTouchListener();
        ((BaseActivity)_mActivity).setTouchInterceptor(swipeHelper);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes any row left swiped open, for example on return from the detail screen.
        swipeHelper.closeOpenLayout();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void loadVideos() {
        ParkMonitorVideoListService service = new ParkMonitorVideoListService(_mActivity, new ResponseListener<List<ParkMonitorVideo>>() {
            @Override
            public void onResponse(List<ParkMonitorVideo> response) {
                hideCircleProgress();
                refreshLayout.finishRefresh(true);
                // Empties the old list before the reference is replaced, so no stale rows remain
                // if the response is empty.
                if (videos.size() > 0) {
                    videos.clear();
                }
                if (response != null && response.size() > 0) {
                    // Twenty is the page size. With 7 items, load-more is turned off. With 20
                    // items, it stays on and lastStartTime takes the 20th item's start time.
                    if (response.size() < 20) {
                        refreshLayout.setEnableLoadMore(false);
                        noMoreData = true;
                    } else {
                        refreshLayout.setEnableLoadMore(true);
                        noMoreData = false;
                        lastStartTime = response.get(response.size() - 1).getStartTime();
                    }
                    setListVisibility(View.VISIBLE);
                    videos = response;
                    adapter.notifyDataSetChanged();
                } else {
                    // A null or empty first page hides the list and disables load-more, so the
                    // user can only pull to refresh again.
                    setListVisibility(View.GONE);
                    refreshLayout.setEnableLoadMore(false);
                    showEmptyState();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                hideCircleProgress();
                refreshLayout.finishRefresh(false);
                refreshLayout.setEnableLoadMore(false);
                // A failed first load also stops the header refresh and disables load-more until a
                // later refresh succeeds.
                showFullScreenError(0);
            }
        });
        service.loadLatestParkMonitorVideos(keyParam);
    }

    public void loadMore() {
        ParkMonitorVideoListService service = new ParkMonitorVideoListService(getActivity(), new ResponseListener<List<ParkMonitorVideo>>() {
            @Override
            public void onResponse(List<ParkMonitorVideo> response) {
                // Same paging rule as loadVideos, but load-more stays enabled here and the footer
                // reflects noMoreData.
                if (response != null && response.size() > 0) {
                    if (response.size() < 20) {
                        noMoreData = true;
                    } else {
                        noMoreData = false;
                        lastStartTime = response.get(response.size() - 1).getStartTime();
                    }
                    videos.addAll(response);
                    // The inserted range starts at the old size. With 20 rows already shown and 20
                    // arriving, it notifies positions 20 to 39.
                    adapter.notifyItemRangeInserted(videos.size() - response.size(), response.size());
                } else {
                    noMoreData = true;
                }
                // Ends the footer animation after 100 ms as a success, passing noMoreData so the
                // layout stops offering further loads once the last page is reached.
                refreshLayout.finishLoadMore(100, true, noMoreData);
                footer.setNoMoreData(noMoreData);
            }

            @Override
            public void onError(int errorCode, String message) {
                refreshLayout.finishLoadMore(false);
                footer.setNoMoreData(false);
                noMoreData = true;
                showSnack(message);
            }
        });
        service.loadParkMonitorVideos(lastStartTime, keyParam);
    }

    public void refresh() {
        loadVideos();
    }

    private void setListVisibility(int visibility) {
        recyclerView.setVisibility(visibility);
    }

    public static ParkMonitorFragment newInstance(String keyParam) {
        Bundle args = new Bundle();
        args.putString("key_param1", keyParam);
        ParkMonitorFragment fragment = new ParkMonitorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void deleteVideo(final int position) {
        showCircleProgress();
        // Sends the request with the videoId of the row at the given position. The success path
        // removes that same index and releases the open swipe row.
        new DeleteParkMonitorVideoService(getContext(), new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                hideCircleProgress();
                if (response) {
                    showSnack(getString(R.string.delete_success));
                    videos.remove(position);
                    adapter.notifyItemRemoved(position);
                    swipeHelper.releaseLayout();
                    // If more pages may still exist, an emptied list is left as is, because a
                    // load-more can still fill it.
                    if (videos.size() == 0 && noMoreData) {
                        showEmptyState();
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                hideCircleProgress();
                showSnack(getString(R.string.delete_fail));
            }
        }).deleteParkMonitorVideo(videos.get(position).getVideoId());
    }

    private void showEmptyState() {
        setListVisibility(View.GONE);
        // Hides the list and shows the empty-list drawable and text through the base fragment's
        // full-screen state.
        showFullScreenError(ContextCompat.getDrawable(_mActivity, R.mipmap.sm_ic_park_monitor_empty), getString(R.string.sm_prak_monitor_empty));
    }

    private void initViews(View v) {
        refreshLayout = v.findViewById(R.id.refresh_layout);
        recyclerView = v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new SpacingItemDecoration());
        recyclerView.setAdapter(adapter);
        // Turning off splitting keeps a multi-finger gesture on one child, so two rows cannot be
        // swiped or tapped at the same time.
        recyclerView.setMotionEventSplittingEnabled(false);
        footer = new CommonRefreshFooter(_mActivity);
        refreshLayout.setRefreshFooter(footer);
        refreshLayout.setRefreshHeader(new CommonRefreshHeader(_mActivity));
        // Pull-down reloads from the first page. Pull-up fetches the page after lastStartTime.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refresh();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadMore();
            }
        });
    }

    public class ParkMonitorAdapter extends RecyclerView.Adapter<ParkMonitorViewHolder> {
        @Override
        public int getItemCount() {
            // Reads the fragment's current videos field on every call, so replacing the list in
            // loadVideos is picked up on the next notify.
            return videos.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public ParkMonitorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sm_item_prakmonitor, parent, false);
            return new ParkMonitorViewHolder(v, viewType);
        }

        @Override
        public void onBindViewHolder(ParkMonitorViewHolder holder, int position) {
            holder.bind(position);
        }
    }

    public class ParkMonitorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private SwipeLayout swipeLayout;
        private TextView actionView;
        private View contentLayout;
        private View divider;
        private TextView titleView;
        private TextView dateView;
        private ImageView mark;

        private ParkMonitorVideo video;

        public ParkMonitorViewHolder(View v, int itemType) {
            super(v);
            swipeLayout = v.findViewById(R.id.swipe);
            actionView = v.findViewById(R.id.action);
            contentLayout = v.findViewById(R.id.content);
            divider = v.findViewById(R.id.divider);
            titleView = v.findViewById(R.id.title);
            dateView = v.findViewById(R.id.date);
            mark = v.findViewById(R.id.mark);
        }

        public void bind(final int position) {
            // Caches the bound item and registers this row's SwipeLayout with the shared swipe
            // listener.
            video = videos.get(position);
            swipeHelper.bindLayout(swipeLayout);
            // Event status 1 gives the suspect title and 2 gives the normal title. Null or any
            // other value, including 3, falls through to the abnormal title.
            if (video.getEventStatus() != null && video.getEventStatus() == 1) {
                titleView.setText(getString(R.string.sm_park_monitor_event_suspect));
            } else if (video.getEventStatus() != null && video.getEventStatus() == 2) {
                titleView.setText(getString(R.string.sm_park_monitor_event_normal));
            } else {
                titleView.setText(getString(R.string.sm_park_monitor_event_abnormal));
            }
            dateView.setText(dateFormat.format(new Date(video.getStartTime())));
            // The first row has no divider because the item decoration already puts spacing above
            // it.
            divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            // A non-empty video URL shows the play icon. Otherwise, status 3 shows the disabled
            // icon, and any other case hides the mark.
            if (!TextUtils.isEmpty(video.getVideoUrl())) {
                mark.setVisibility(View.VISIBLE);
                mark.setImageDrawable(ContextCompat.getDrawable(_mActivity, R.mipmap.sm_ic_park_monitor_play));
            } else if (video.getEventStatus() != null && video.getEventStatus() == 3) {
                mark.setVisibility(View.VISIBLE);
                mark.setImageDrawable(ContextCompat.getDrawable(_mActivity, R.mipmap.sm_ic_park_monitor_disable));
            } else {
                mark.setVisibility(View.GONE);
            }
            // Both clickable areas share this holder as listener, and onClick tells them apart by
            // view id.
            actionView.setOnClickListener(this);
            contentLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.action) {
                final MessageDialog dialog = new MessageDialog(getContext());
                dialog.setMessageText(getString(R.string.sm_park_monitor_delete_confirm));
                dialog.setLeftButton(getString(R.string.cancel), null);
                dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when Confirm is pressed rather than at bind time,
                        // so earlier removals don't shift it onto the wrong item.
                        deleteVideo(getAdapterPosition());
                    }
                });
                dialog.show();
            } else if (v.getId() == R.id.content) {
                Intent intent = new Intent(getContext(), ParkMonitorDetailActivity.class);
                // The whole item is serialized with fastjson under the "park_monitor" extra, using
                // the holder's current adapter position.
                intent.putExtra("park_monitor", JSON.toJSONString(videos.get(getAdapterPosition())));
                startActivity(intent);
            }
        }
    }

    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingItemDecoration() {
            // 10 dp converted to pixels once, using the host activity's display metrics.
            spacing = (int) DensityUtils.dpToPx(getActivity().getResources(), 10);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State m_state) {
            // Top spacing only above the first item
            outRect.top = parent.getChildAdapterPosition(view) == 0 ? spacing : 0;
        }
    }

}
