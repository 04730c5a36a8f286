/*
 * Shows a paged list of history entries fetched by NavigationHistoryService and lets the user send
 * one entry's destination to the current device. loadHistory and refreshHistory replace
 * historyList with the latest page. loadMoreHistory appends the page that follows lastId. A page
 * shorter than 20 items ends paging. After a non-empty first page, the fragment marks navigation
 * as read. The code casts the host activity to WXJieRenHistoryActivity or BaseActivity, so it must
 * be hosted by an activity of those types.
 */
package com.mibetro.smartmirror.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.base.service.ImageDisplayer;
import com.mibetro.midrive.base.service.RequestQueueProvider;
import com.mibetro.midrive.base.service.callback.ImageLoadingListener2;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.widget.RoundedImageView;
import com.mibetro.midrive.base.ui.widget.refresh.CommonRefreshFooter;
import com.mibetro.midrive.base.ui.widget.refresh.CommonRefreshHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.mibetro.smartmirror.R;
import com.mibetro.smartmirror.model.WXJierenHistory;
import com.mibetro.smartmirror.navigation.MarkNavigationReadService;
import com.mibetro.smartmirror.navigation.NavigationHistoryService;
import com.mibetro.smartmirror.navigation.SetNavigationService;
import com.mibetro.smartmirror.ui.BaseActivity;
import com.mibetro.smartmirror.ui.activity.WXJieRenHistoryActivity;
import com.mibetro.smartmirror.util.MirrorHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FragmentWXJieRen extends BaseFragment {
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private HistoryAdapter adapter;
    private ImageDisplayer service;
    /**
     * Null until the first response, then replaced by the first-page loads and extended by
     * loadMoreHistory. The adapter treats null as zero rows.
     */
    private List<WXJierenHistory> historyList;
    /**
     * Used only for entries two or more days from today, or dated in the future. It uses the
     * default locale and time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Id of the last loaded item, used as the paging cursor for loadHistory(lastId). It is reset
     * to 0 after an empty refresh.
     */
    private long lastId = 0;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parentView, Bundle state) {
        // Passing a parent attaches the layout to it; the child views are looked up later in
        // onViewCreated.
        inflater.inflate(R.layout.fragment_refresh_list, parentView);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so the image loader exists before any row is bound.
        service = RequestQueueProvider.getAltClient(getActivity());
        // Built before the view exists, so onViewCreated can attach it and the load callbacks can
        // notify it.
        adapter = new HistoryAdapter();
    }

    @Override
    public void onViewCreated(@NonNull View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        refreshLayout = root.findViewById(R.id.refresh);
        recyclerView = root.findViewById(R.id.recyclerview);
        refreshLayout.setRefreshHeader((RefreshHeader) new CommonRefreshHeader(getContext()));
        refreshLayout.setRefreshFooter((RefreshFooter) new CommonRefreshFooter(getContext()));
        // Pull-down runs refreshHistory and pull-up runs loadMoreHistory; both listeners ignore
        // the layout argument.
        refreshLayout.setOnRefreshListener((OnRefreshListener) oRefreshLayout -> refreshHistory());
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) oRefreshLayout -> loadMoreHistory());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Needs historyList to be non-null, that is, loaded at least once.
     */
    public void resetHistory () {
        historyList.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made by the caller show up after the next adapter notify.
     */
    public List<WXJierenHistory> getHistory(){
        return historyList;
    }

    /**
     * First-page load with a progress indicator. Unlike refreshHistory, it reports errors with a
     * full-screen error and disables the activity's more action.
     */
    public void loadHistory() {
        showCircleProgress();
        new NavigationHistoryService(getActivity(), new ResponseListener<List<WXJierenHistory>>() {
            @Override
            public void onResponse(List<WXJierenHistory> response) {
                hideCircleProgress();
                historyList = response;
                Log.d("wxhis_initData","mDatas=  "+historyList);
                if(historyList!=null && historyList.size()!=0){
                    ((WXJieRenHistoryActivity)getActivity()).showDeleteAllAction();
                    // A page shorter than 20 items is taken as the last one. For example, 15 items
                    // turn load-more off, while exactly 20 leave it on.
                    if (response.size() < 20) {
                        refreshLayout.setNoMoreData(true);
                    } else {
                        refreshLayout.setNoMoreData(false);
                    }
                    // Later pages start after this id.
                    lastId = response.get(response.size() - 1).getId();
                    adapter.notifyDataSetChanged();
                    // Marks entries as read only once a non-empty page has arrived.
                    requestStatus();
                } else{
                    // An empty or null response shows the empty-state image and text, and the
                    // activity hides its own progress.
                    showFullScreenError(getResources().getDrawable(R.mipmap.ic_weixinjieren_message_empty),getResources().getString(R.string.sm_wx_jieren_list_message_null));
                    ((WXJieRenHistoryActivity)getActivity()).hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                hideCircleProgress();
                showFullScreenError(0);
                ((BaseActivity) getActivity()).setMoreEnabled(false);
            }
        }).loadLatestHistory();
    }

    public void loadMoreHistory() {
        new NavigationHistoryService(getActivity(), new ResponseListener<List<WXJierenHistory>>() {
            @Override
            public void onResponse(List<WXJierenHistory> response) {
                // Load-more is finished before the response is examined, so the footer stops even
                // for an empty page.
                refreshLayout.finishLoadMore();
                // A null or short page ends paging. A full page of 20 items leaves load-more
                // enabled.
                if (response == null || response.size() < 20) {
                    refreshLayout.setNoMoreData(true);
                }
                if (response != null && response.size() > 0) {
                    lastId = response.get(response.size() - 1).getId();
                    // Example: 20 rows plus 20 new ones gives notifyItemRangeInserted(20, 20),
                    // which animates only the added rows. historyList must already be non-null
                    // here.
                    int origSize = historyList.size();
                    historyList.addAll(response);
                    adapter.notifyItemRangeInserted(origSize, response.size());
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                // Passing false marks the load-more as failed, and lastId is kept so the next pull
                // retries the same page.
                refreshLayout.finishLoadMore(false);
            }
        }).loadHistory(lastId);
    }


    public void refreshHistory() {
        new NavigationHistoryService(getActivity(), new ResponseListener<List<WXJierenHistory>>() {
            @Override
            public void onResponse(List<WXJierenHistory> response) {
                // Ends the refresh animation before the data is applied, whether the page is empty
                // or not.
                refreshLayout.finishRefresh(true);
                // Clears any earlier error or empty screen, so a successful refresh replaces it.
                hideFullScreenError();
                historyList = response;
                if(historyList!=null && historyList.size()>0){
                    ((WXJieRenHistoryActivity)getActivity()).showDeleteAllAction();
                    if (response.size() < 20) {
                        refreshLayout.setNoMoreData(true);
                    } else {
                        refreshLayout.setNoMoreData(false);
                    }
                    lastId = response.get(response.size() - 1).getId();
                    ((BaseActivity) getActivity()).setMoreEnabled(true);
                    adapter.notifyDataSetChanged();
                    requestStatus();
                } else{
                    // An empty refresh resets the cursor, and notifyDataSetChanged empties the
                    // list or shows a null list as zero rows.
                    lastId = 0;
                    adapter.notifyDataSetChanged();
                    showFullScreenError(getResources().getDrawable(R.mipmap.ic_weixinjieren_message_empty),getString(R.string.sm_wx_jieren_list_message_null));
                    ((WXJieRenHistoryActivity)getActivity()).hideProgress();
                }

            }

            @Override
            public void onError(int errorCode, String msg) {
                ((BaseActivity) getActivity()).showSnack(msg);
                // On failure the current list and lastId are kept; only the snack and the
                // failed-refresh state are shown.
                refreshLayout.finishRefresh(false);
            }
        }).loadLatestHistory();
    }

    /**
     * Marks navigation history as read. Both the result and any error are ignored.
     */
    private void requestStatus() {
        new MarkNavigationReadService(getActivity(), new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {

            }

            @Override
            public void onError(int errorCode, String msg) {

            }
        }).markAsRead();
    }

    /**
     * The row count follows historyList, and each row is filled by HistoryViewHolder.bind.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<HistoryViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        @NonNull
        public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup root, int viewType) {
            return new HistoryViewHolder(LayoutInflater.from(root.getContext()).inflate(R.layout.item_wx_jieren, root, false));
        }

        @Override
        public int getItemCount() {
            return historyList == null ? 0 : historyList.size();
        }
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RoundedImageView avatarView;
        TextView titleView;
        TextView timeView;
        TextView addressView;
        TextView sendView;
        /**
         * Remembered by bind so that onClick can find the item of the send view that was tapped.
         */
        private int position;

        public HistoryViewHolder(View root) {
            super(root);
            avatarView = root.findViewById(R.id.img);
            titleView = root.findViewById(R.id.title);
            timeView = root.findViewById(R.id.time);
            addressView = root.findViewById(R.id.address);
            sendView = root.findViewById(R.id.send);
        }

        /**
         * Formats the update time relative to today, starts the avatar load, fills the text views
         * and wires the send button.
         */
        public void bind(int position) {
            this.position = position;
            WXJierenHistory item = historyList.get(position);
            long updateTimeStamp = item.getUpdateTimeStamp();
            long currentTimeMillis = System.currentTimeMillis();
            // Whole days between the update date and today, both truncated to midnight
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(updateTimeStamp);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long updateDateTime = calendar.getTimeInMillis();
            calendar.setTimeInMillis(currentTimeMillis);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            long currentDateTime = calendar.getTimeInMillis();
            // Rounding absorbs 23- or 25-hour days around clock changes, where 23 hours divided by
            // 24 gives 0.958 and rounds to 1. Example: an update at 23:50 yesterday, seen at 00:10
            // today, gives midnights one day apart, so day is 1.
            long day = Math.round((currentDateTime - updateDateTime) / (24 * 3600 * 1000.0));
            String updateTimestamp;
            // 0 shows "today" and 1 shows "yesterday". Anything else, including future dates with
            // a negative count, shows month, day and time.
            if (day == 0) {
                updateTimestamp = getString(R.string.today) + " " + timeFormat.format(new Date(updateTimeStamp));
            } else if (day == 1) {
                updateTimestamp = getString(R.string.yesterday) + " " + timeFormat.format(new Date(updateTimeStamp));
            } else {
                updateTimestamp = dateFormat.format(new Date(updateTimeStamp)) + " " + timeFormat.format(new Date(updateTimeStamp));
            }

            // The avatar is cleared on bind and set only when loading succeeds for the URL this
            // row still shows. Start, failure and cancel leave the image view empty.
            final String picUrl = item.getUserPicUrl();
            avatarView.setTag(picUrl);
            avatarView.setImageDrawable(null);
            service.loadBitmap(picUrl, new ImageLoadingListener2() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, int i) {
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if (TextUtils.equals(picUrl, (String) avatarView.getTag())) {
                        avatarView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }
            });
            // The nickname arrives Base64-encoded and is decoded into text with the platform's
            // default charset.
            titleView.setText(new String(Base64.decode(item.getWechatNickName(), Base64.DEFAULT)));
            timeView.setText(updateTimestamp);
            addressView.setText(item.getAddress());
            // The button label names the product form for the activity's plugin.
            sendView.setText(getString(R.string.sm_wx_jieren_send, MirrorHelper.getProductForm(((BaseActivity)getActivity()).getPlugin(), FragmentWXJieRen.this.getContext())));

            // Re-set on every bind; the listener is this holder, which reads the stored position.
            sendView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.send) {
                WXJierenHistory item = historyList.get(position);
                // A null entry does nothing.
                if (item == null) return;
                BaseActivity activity = ((BaseActivity)getActivity());
                String deviceId = activity.getDeviceID();
                // Without a current device id, the user gets a snack naming the product form, and
                // nothing is sent.
                if (TextUtils.isEmpty(deviceId)) {
                    activity.showSnack(getString(R.string.sm_navigation_no_device, MirrorHelper.getProductForm(activity.getPlugin(), activity)));
                    return;
                }
                // The button is disabled while the request runs, so repeated taps cannot send the
                // same destination twice.
                sendView.setText(R.string.send);
                sendView.setEnabled(false);
                // Latitude and longitude are stored as strings and parsed before the request is
                // made; non-numeric values throw NumberFormatException here.
                new SetNavigationService(getContext(), new ResponseListener<Boolean>() {
                    @Override
                    public void onResponse(Boolean response) {
                        // The label and enabled state come back only after a 1000 ms delay on
                        // mSafeHandler, and then a success snack is shown.
                        mSafeHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendView.setText(getString(R.string.sm_wx_jieren_send, MirrorHelper.getProductForm(((BaseActivity)getOuterFragment().getActivity()).getPlugin(), getActivity())));
                                sendView.setEnabled(true);
                                ((BaseActivity) getActivity()).showSnack(getString(R.string.send_success));
                            }
                        }, 1000);
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        // The error path restores the button after the same 1000 ms delay and
                        // shows the server message instead.
                        mSafeHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                sendView.setText(getString(R.string.sm_wx_jieren_send, MirrorHelper.getProductForm(((BaseActivity)getOuterFragment().getActivity()).getPlugin(), getActivity())));
                                sendView.setEnabled(true);
                                ((BaseActivity) getActivity()).showSnack(msg);
                            }
                        }, 1000);
                    }
                }).setNavigation(deviceId, Double.parseDouble(item.getDestCoordinatesLat()),
                        Double.parseDouble(item.getDestCoordinatesLng()), item.getAddress(), item.getDestCoordinatesPoi());
            }
        }

        /**
         * Gives the inner anonymous Runnables a direct reference to the enclosing fragment.
         */
        final  FragmentWXJieRen getOuterFragment() {
            return FragmentWXJieRen.this;
        }
    }
}
