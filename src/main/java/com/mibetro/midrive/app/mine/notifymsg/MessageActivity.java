package com.mibetro.midrive.app.mine.notifymsg;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.mine.notifymsg.center.NotifyCenterFragment;

/**
 * The message centre: the overview of message types is its root; a type's list is started over
 * it, and back returns to the overview.
 */
@Route(path = "/app_second/message", group = "app_second")
public class MessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        if (savedInstanceState == null) {
            loadRootFragment(R.id.container, new NotifyCenterFragment());
        }
    }
}
