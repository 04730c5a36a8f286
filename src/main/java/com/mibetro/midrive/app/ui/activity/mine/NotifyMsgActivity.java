/*
 * Shows the notification message screen by setting its title, inflating a layout that holds a
 * FragmentNotifyMsg with id list_fragment, and then calling its initData. setContentView has to
 * come first, or findFragmentById has no fragment to return.
 */
package com.mibetro.midrive.app.ui.activity.mine;

import android.os.Bundle;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.app.ui.fragment.FragmentNotifyMsg;

public class NotifyMsgActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.usercenter_notify_msg);
        setContentView(R.layout.activity_notify_msg);
        FragmentNotifyMsg fragmentNotifyMsg = (FragmentNotifyMsg)getSupportFragmentManager().findFragmentById(R.id.list_fragment);
        fragmentNotifyMsg.initData();
    }
}
