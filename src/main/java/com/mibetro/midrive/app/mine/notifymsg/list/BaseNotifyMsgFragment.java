/*
 * Shared base for paged notification lists: it reads title, type and count from its arguments,
 * lets a subclass supply the adapter and background colour, and drives a NotifyMsgListPresenter.
 * lazyInit requests the first page, which replaceMessages installs. Reaching the end of the list
 * calls loadMore with the create time of the last loaded message, and appendMessages adds that
 * page. The messages list is handed to the subclass adapter, so both read one list, and each
 * change made here is followed by the matching adapter notification.
 */
package com.mibetro.midrive.app.mine.notifymsg.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.service.NotifyDispatcher;
import com.mibetro.midrive.app.view.MainRefreshFooter;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.ui.mvp.BaseFragment;
import com.mibetro.midrive.base.ui.mvp.EventBusBinder;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.mibetro.midrive.base.util.AppLog;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseNotifyMsgFragment<V extends RecyclerView.ViewHolder> extends BaseFragment<NotifyMsgListView, NotifyMsgListPresenter> implements NotifyMsgListView {

    protected static final String KEY_TITLE = "title";
    protected static final String KEY_TYPE = "type";
    protected static final String KEY_COUNT = "count";

    protected static final int PAGE_SIZE = 20;

    protected String title;
    protected int type;
    protected int count;

    protected SmartRefreshLayout refreshLayout;
    protected RecyclerView recyclerView;
    protected RecyclerView.Adapter<V> adapter;
    protected MainRefreshFooter footer;

    /**
     * Passed by reference to the adapter in createAdapter, so it is changed in place with clear
     * and addAll rather than reassigned.
     */
    public List<NotifyMsg> messages = new ArrayList<>();
    /**
     * Paging cursor: the create timestamp of the last item of the most recently loaded page, sent
     * with the next loadMore.
     */
    public Long lastCreateTime;

    protected NotifyDispatcher notifyMsgService;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        initViews(inflater.inflate(R.layout.fragment_common_message, container, true));
    }

    @Override
    public void appendMessages(List<NotifyMsg> messages) {

        // A null or empty page ends paging: the footer shows no more, and load-more finishes after
        // 100 ms as successful with no more data.
        if (null == messages || messages.size() == 0) {
            footer.setMore(false);
            refreshLayout.finishLoadMore(100, true, true);
            return;
        }

        for (NotifyMsg message : messages) {
            notifyMsgService.convertNotifyMsg(message);
        }

        this.messages.addAll(messages);
        this.lastCreateTime = messages.get(messages.size() - 1).getCreateTimeStamp();

        // A full page means more may follow. With PAGE_SIZE 20, a page of 20 keeps loading open,
        // while a page of 13 marks no more data.
        this.footer.setMore(messages.size() >= PAGE_SIZE);

        refreshLayout.finishLoadMore(100, true, messages.size() >= PAGE_SIZE ? false : true);

        // The inserted range starts after the old items: with 20 already shown and 13 appended,
        // the list holds 33 and rows 20 to 32 are inserted.
        adapter.notifyItemRangeInserted(this.messages.size() - messages.size(), messages.size());
    }

    @Override
    public void replaceMessages(List<NotifyMsg> messages) {

        // An empty first page leaves the current list, cursor and footer untouched and sends no
        // fragment result.
        if (null == messages || messages.size() <= 0) {
            return;
        }

        for (NotifyMsg message : messages) {
            notifyMsgService.convertNotifyMsg(message);
        }

        this.messages.clear();
        this.messages.addAll(messages);
        adapter.notifyDataSetChanged();
        this.lastCreateTime = messages.get(messages.size() - 1).getCreateTimeStamp();
        this.footer.setMore(messages.size() >= PAGE_SIZE);
        // Load-more is switched on only when the first page came back full.
        this.refreshLayout.setEnableLoadMore(messages.size() >= PAGE_SIZE);

        // When the fragment was opened with a positive unread count and a type other than 7, it
        // reports all_read with its type through setFragmentResult(1, ...) once the first page is
        // in.
        if (type != 7 && count > 0) {
            AppLog.logDebug("common msg has unread change all read ");
            Bundle bundle = new Bundle();
            bundle.putBoolean("all_read", true);
            bundle.putInt(BaseNotifyMsgFragment.KEY_TYPE, type);
            setFragmentResult(1, bundle);
        }

    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        // Resets the fragment result to null before the first page is requested. replaceMessages
        // or a subclass's onAllMarkedRead may later replace it with an all_read bundle.
        setFragmentResult(1, null);
        presenter.loadFirstPage(type, PAGE_SIZE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(KEY_TITLE);
            // Missing arguments default type and count to -1, and a count of -1 never triggers the
            // all_read result in replaceMessages.
            type = getArguments().getInt(KEY_TYPE, -1);
            count = getArguments().getInt(KEY_COUNT, -1);
        }
        notifyMsgService = NotifyDispatcher.getInstance(_mActivity);
    }

    public void markAllRead() {
        presenter.markAllRead(type);
    }


    private void initViews(View view) {

        refreshLayout = view.findViewById(R.id.smartLayout);
        refreshLayout.setBackgroundColor(backgroundColor());
        footer = new MainRefreshFooter(_mActivity);
        refreshLayout.setRefreshFooter(footer);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Sends the create time of the last loaded message so the server returns the page
                // that follows it.
                presenter.loadMore(type, lastCreateTime, PAGE_SIZE);
            }

            // Pull-to-refresh has no action; only load-more is wired.
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            }
        });

        recyclerView = view.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);


    }

    @Override
    protected NotifyMsgListPresenter createPresenter() {
        return new NotifyMsgListPresenter();
    }

    @Override
    public void onEventReceived(Object event) {
        EventBusBinder.dispatch(this, event);
    }

    @Override
    protected NotifyMsgListView getMvpView() {
        return this;
    }

    abstract RecyclerView.Adapter<V> createAdapter();

    @ColorInt
    protected abstract int backgroundColor();

}
