/*
 * Shows one notification message that arrives as JSON in the launching intent. onCreate reads the
 * "notify_detail" extra, sets the layout, looks up the views and then calls bindData. bindData
 * parses the JSON into a NotifyMsg, marks it read through the dispatcher and fills the date,
 * title, message and action label, taking the last three from the message's handler. The action
 * row is shown and clickable only when that handler allows clicks, and onClick passes the click
 * back to the same handler. findViews must run before bindData, because bindData writes into the
 * view fields it sets.
 */
package com.mibetro.midrive.app.mine.notifymsg;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.auth.AppUtils;
import com.mibetro.midrive.app.service.NotifyDispatcher;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;

/**
 * 消息详情页面
 */

public class MsgDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Raw JSON of the message, kept as a string until bindData parses it.
     */
    private String detailJson;
    private NotifyDispatcher notifyService;

    /**
     * Set in bindData and reused by onClick, so the click goes to the handler of the message on
     * screen.
     */
    private NotifyMsgHandler msgHandler;

    private View actionContent;
    private TextView titleView;
    private TextView dateView;
    private TextView contentView;
    private TextView actionNameView;

    private void bindData() {
        NotifyMsg detailMsg = JSON.parseObject(detailJson, NotifyMsg.class);

        // Marks the message read as soon as the detail is bound, before any view is filled.
        notifyService.markRead(detailMsg);

        msgHandler = detailMsg.getNotifyMsgHandler();

        dateView.setText(AppUtils.formatRecentTime(this, detailMsg.getCreateTimeStamp()));
        titleView.setText(msgHandler.getTitle(this));
        contentView.setText(msgHandler.getMessage(this));
        actionNameView.setText(msgHandler.getActionName(this));

        if (msgHandler.canClick()) {
            actionContent.setVisibility(View.VISIBLE);
            actionContent.setOnClickListener(this);
        } else {
            // GONE rather than INVISIBLE, so the row takes no space, and no click listener is
            // attached in this case.
            actionContent.setVisibility(View.GONE);
        }
    }

    private void findViews() {
        actionContent = findViewById(R.id.action_content);
        titleView = (TextView) findViewById(R.id.notify_title);
        dateView = (TextView) findViewById(R.id.notify_date);
        contentView = (TextView) findViewById(R.id.notify_content);
        actionNameView = (TextView) findViewById(R.id.action_name);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_content) {
            if (msgHandler != null) {
                msgHandler.handleOnClick(this, v);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is expected to hold the message JSON that bindData parses.
        detailJson = getIntent().getStringExtra("notify_detail");
        notifyService = NotifyDispatcher.getInstance(this);
        setTitle(getString(R.string.notify_msg_detail));
        setContentView(R.layout.activity_notify_msg_detail);
        findViews();
        bindData();
    }
}
