package com.mibetro.midrive.app.mine.notifymsg.center;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.auth.AppUtils;
import com.mibetro.midrive.app.mine.notifymsg.MessageActivity;
import com.mibetro.midrive.app.mine.notifymsg.list.CommonMessageFragment;
import com.mibetro.midrive.app.mine.notifymsg.list.CommunityMessageFragment;
import com.mibetro.midrive.app.model.NotifyOverViewWrap.NotifyOverView;
import com.mibetro.midrive.app.service.NotifyDispatcher;
import com.mibetro.midrive.base.ui.mvp.BaseFragment;
import com.mibetro.midrive.base.ui.mvp.EventBusBinder;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The overview of the message centre: one row per message type with its unread count and latest
 * message. A row opens that type's list (type 7, community, has its own); a list that reports
 * "all_read" clears the row's count, and the title bar button marks every type read.
 */
public class NotifyCenterFragment extends BaseFragment<NotifyMsgView, NotifyOverviewPresenter> implements NotifyMsgView {

    private static final int TYPE_COMMUNITY = 7;

    private final List<NotifyOverView> items = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    private RecyclerView.Adapter<OverviewHolder> adapter;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_common_message, container, true);
        refreshLayout = view.findViewById(R.id.smartLayout);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(layout -> presenter.loadOverview());
        RecyclerView recyclerView = view.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RecyclerView.Adapter<OverviewHolder>() {
            @NonNull
            @Override
            public OverviewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new OverviewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notify_overview, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull OverviewHolder holder, int position) {
                holder.bind(items.get(position));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        presenter.loadOverview();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        showTitleBar();
    }

    private void showTitleBar() {
        MessageActivity activity = (MessageActivity) _mActivity;
        activity.setTitle(R.string.notify_msg_center);
        activity.setMoreButton(R.mipmap.ic_clear_message, v -> presenter.markAllRead(items));
    }

    @Override
    public void onMessagesLoaded(List<NotifyOverView> messages) {
        refreshLayout.finishRefresh();
        items.clear();
        if (messages != null) {
            items.addAll(messages);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAllMarkedRead(List<NotifyOverView> messages) {
        for (NotifyOverView item : messages) {
            item.setUnreadCount(0);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, data);
        showTitleBar();
        if (data != null && data.getBoolean("all_read")) {
            int type = data.getInt("type");
            for (NotifyOverView item : items) {
                if (item.getType() != null && item.getType() == type) {
                    item.setUnreadCount(0);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onEventReceived(Object event) {
        refreshLayout.finishRefresh(false);
        EventBusBinder.dispatch(this, event);
    }

    @Override
    protected NotifyOverviewPresenter createPresenter() {
        return new NotifyOverviewPresenter();
    }

    @Override
    protected NotifyMsgView getMvpView() {
        return this;
    }

    private String titleOf(Integer type) {
        if (type == null) {
            return getString(R.string.notify_type_system);
        }
        switch (type) {
            case TYPE_COMMUNITY:
                return getString(R.string.notify_type_community);
            case 2:
            case 9:
                return getString(R.string.notify_type_system);
            default:
                return getString(R.string.notify_type_device);
        }
    }

    class OverviewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView contentView;
        private final TextView timeView;
        private final TextView unreadView;

        OverviewHolder(@NonNull View view) {
            super(view);
            titleView = view.findViewById(R.id.tvTitle);
            contentView = view.findViewById(R.id.tvMessageContent);
            timeView = view.findViewById(R.id.tvTime);
            unreadView = view.findViewById(R.id.tvUnread);
            view.setOnClickListener(v -> {
                NotifyOverView item = items.get(getAdapterPosition());
                int type = item.getType() == null ? -1 : item.getType();
                int count = item.getUnreadCount() == null ? 0 : item.getUnreadCount();
                String title = titleOf(item.getType());
                startForResult(type == TYPE_COMMUNITY
                        ? CommunityMessageFragment.newInstance(title, type, count)
                        : CommonMessageFragment.newInstance(title, type, count), 1);
            });
        }

        void bind(NotifyOverView item) {
            titleView.setText(titleOf(item.getType()));
            if (item.getLastAccountNotify() != null) {
                contentView.setText(NotifyDispatcher.getInstance(_mActivity).convertNotifyMsg(item.getLastAccountNotify()).getMessage(_mActivity));
                timeView.setText(AppUtils.formatRecentTime(_mActivity, item.getLastAccountNotify().getCreateTimeStamp()));
            } else {
                contentView.setText(R.string.notify_msg_list_null);
                timeView.setText("");
            }
            int unread = item.getUnreadCount() == null ? 0 : item.getUnreadCount();
            unreadView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
            unreadView.setText(String.valueOf(unread));
        }
    }
}
