package com.mibetro.midrive.app.maintab;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.ApiRequests;
import com.mibetro.midrive.app.device.DeviceListFragment;
import com.mibetro.midrive.app.hottopic2.HotTopicFragment;
import com.mibetro.midrive.app.mine.MineFragment;
import com.mibetro.midrive.app.model.CloudNotification;
import com.mibetro.midrive.app.notification.NotificationActions;
import com.mibetro.midrive.app.scheme.SchemeDispatcher;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.util.RxUtils;

/**
 * The home screen: three tabs (devices, community, mine). A launch URI passed as "schema_uri" goes
 * to the scheme handlers and a tapped push passed as "notification_des" to its target.
 */
@Route(path = "/app/main")
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final int[] TAB_IDS = {R.id.tab_device, R.id.tab_community, R.id.tab_mine};

    private final Fragment[] fragments = new Fragment[TAB_IDS.length];
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        hideTitleBar();
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        fragments[0] = DeviceListFragment.newInstance();
        fragments[1] = HotTopicFragment.newInstance();
        fragments[2] = MineFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            transaction.add(R.id.main_container, fragment, fragment.getClass().getName()).hide(fragment);
        }
        transaction.commitNow();
        selectTab(0);
        handleExtras(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleExtras(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadUnreadMessageCount();
    }

    /**
     * The tabs start their screens from this activity (NavigationUtils.navigateForResult with
     * _mActivity), so their results come here: each tab gets them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                selectTab(i);
            }
        }
    }

    private void selectTab(int index) {
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0) {
            transaction.hide(fragments[current]);
        }
        transaction.show(fragments[index]).commitNow();
        current = index;
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
    }

    private void handleExtras(Intent intent) {
        if (intent == null) {
            return;
        }
        Uri uri = intent.getParcelableExtra("schema_uri");
        if (uri != null) {
            SchemeDispatcher.dispatch(this, uri);
        }
        CloudNotification notification = intent.getParcelableExtra("notification_des");
        if (notification != null) {
            NotificationActions.dispatchNotification(this, notification);
        }
    }

    /**
     * Asks the cloud for the unread message count and posts it as "notify_msg_count_update". Only
     * a signed-in user has messages to count.
     */
    public void loadUnreadMessageCount() {
        if (!LoginManager.getInstance().isLoggedIn()) {
            return;
        }
        addDisposable(ApiRequests.getUnreadCount()
                .subscribe(result -> {
                    if (result.isSuccess() && result.resultBodyObject != null) {
                        LiveDataBus.getInstance().with("notify_msg_count_update", Integer.class)
                                .postValue(result.resultBodyObject);
                    }
                }, RxUtils.ignoreErrorConsumer));
    }
}
