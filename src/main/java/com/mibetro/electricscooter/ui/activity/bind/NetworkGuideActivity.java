/*
 * Walks the user through turning on a scooter's network feature over BLE and then hands off to
 * binding. The step comes from saved state or the launching intent. State 1 shows the inactive
 * panel, whose button sends the open-network command. A successful reply moves to state 2, the
 * activating panel: a looping two-frame animation plus a checkbox that gates the bind button. A
 * connect-state listener, live only between onResume and onPause, can end the screen early by
 * jumping to the bind result page. bindClient is started in onCreate and reset in onDestroy.
 */
package com.mibetro.electricscooter.ui.activity.bind;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibetro.ble.core.BleResult;
import com.mibetro.electricscooter.ElectricScooter;
import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.model.BleNotifyResult;
import com.mibetro.electricscooter.model.config.ConfigModel;
import com.mibetro.electricscooter.common.CommandBuilder;
import com.mibetro.electricscooter.ui.activity.WebViewActivity;
import com.mibetro.electricscooter.ui.helper.BleNotifyResultParser;
import com.mibetro.electricscooter.ui.helper.ScooterBleConnection;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.xiaomi.miot.core.bluetooth.BluetoothConnectStateListener;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;

public class NetworkGuideActivity extends GuideBaseActivity implements View.OnClickListener {

    /**
     * Used both as the intent extra and as the saved-state key, so either source restores the
     * step.
     */
    public static final String NET_STATUS_KEY = "net_status";

    private LinearLayout activeContainer;
    private TextView activeTitle;
    private ImageView activeImage;
    private TextView activeBottomDes;

    private LinearLayout unActiveContainer;
    private LinearLayout netHelpContainer;

    private LinearLayout checkboxContainer;
    private ImageView checkboxImage;

    private TextView nextButton;

    /**
     * 1 means the network is not yet active and 2 means activating. Any other value, including the
     * default of -1, leaves the layout's own visibility untouched.
     */
    private int netStatus;

    private AnimationDrawable activeAnimation;
    private ScooterBleConnection bindClient;
    private ConfigModel configModel;

    /**
     * Tracks whether the checkbox is ticked. It is not saved, so it starts false after recreation.
     */
    private boolean checked;

    /**
     * Keyed by the upper-cased MAC. A status of 0 is the only value acted on: it cancels pending
     * BLE work and opens the result screen.
     */
    private BluetoothConnectStateListener connectStateListener = new BluetoothConnectStateListener() {
        @Override
        public void onConnectStateChanged(String bleMac, int status) {
            if (status == 0) {
                hideCircleProgress();
                openBindResult();
            }
        }
    };

    /**
     * 跳转到绑定结果界面
     */
    private void openBindResult() {
        // Drops any queued requests from bindClient before this screen finishes, so their
        // callbacks are not left pending.
        if (bindClient != null) {
            bindClient.cancelAll();
        }
        Intent intent = createIntent(BindResultActivity.class);
        // BindResultActivity receives result_code 1 from this path.
        intent.putExtra("result_code", 1);
        startActivity(intent);
        finish();
    }

    /**
     * 跳转到绑定页面
     */
    private void openBindPage() {
        Intent intent = createIntent(BindActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Two frames of 1000 ms each with setOneShot(false), so the animation repeats every 2000 ms
     * until stopped in onDestroy.
     */
    private void buildActiveAnimation() {
        activeAnimation = new AnimationDrawable();
        int[] res = new int[]{R.mipmap.elst_bg_net_active_anim1, R.mipmap.elst_bg_net_active_anim2};
        for (int i = 0; i < res.length; i++) {
            Drawable drawable = getResources().getDrawable(res[i]);
            activeAnimation.addFrame(drawable, 1000);
        }
        activeAnimation.setOneShot(false);
    }

    private void initViews() {
        activeContainer = (LinearLayout) findViewById(R.id.active_container);
        activeTitle = (TextView) findViewById(R.id.active_title);
        activeImage = (ImageView) findViewById(R.id.active_img);
        activeBottomDes = (TextView) findViewById(R.id.active_bottom_des);

        unActiveContainer = (LinearLayout) findViewById(R.id.un_active_container);
        netHelpContainer = (LinearLayout) findViewById(R.id.net_help);
        netHelpContainer.setOnClickListener(this);

        checkboxContainer = (LinearLayout) findViewById(R.id.checkbox_container);
        checkboxImage = (ImageView) findViewById(R.id.checkbox);
        nextButton = (TextView) findViewById(R.id.next);

        // In the inactive state, only the start button's reply can advance the screen to state 2.
        if (netStatus == 1) {
            unActiveContainer.setVisibility(View.VISIBLE);
            activeContainer.setVisibility(View.GONE);

            activeTitle.setText(R.string.elst_net_active_title);
            checkboxContainer.setVisibility(View.GONE);
            nextButton.setText(R.string.elst_net_un_active_start);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCircleProgress();
                    // A reply counts as success only if the request succeeds, its data is a
                    // BleNotifyResult with cmd 21, and its code is 0. Any other outcome shows a
                    // snack and leaves netStatus at 1, so the button can be pressed again.
                    bindClient.sendRequest((byte) 0, CommandBuilder.commandOpenNetworkSwitch(), true, new BleNotifyResultParser() {
                        @Override
                        public void onResult(BleResult bleNotifyResult) {
                            hideCircleProgress();
                            if (bleNotifyResult.isSuccess()) {
                                BleNotifyResult rst = (BleNotifyResult) bleNotifyResult.getData();
                                if (21 == rst.getCmd()
                                        && rst.getCode() == 0) {
                                    // 网络已开启 等待激活
                                    netStatus = 2;
                                    showActivatingState();
                                    return;
                                }
                            }
                            // 错误
                            showSnack(getString(R.string.elst_net_active_fail));
                        }
                    });
                }
            });
        } else if (netStatus == 2) {
            showActivatingState();
        }
    }

    /**
     * Reached from initViews when the step is already 2, or from the success callback after the
     * open-network command.
     */
    private void showActivatingState() {
        unActiveContainer.setVisibility(View.GONE);
        activeContainer.setVisibility(View.VISIBLE);

        activeTitle.setText(R.string.elst_net_activating_title);
        checkboxContainer.setVisibility(View.VISIBLE);
        // Each tap flips checked and swaps the icon. The bind button is enabled exactly when
        // checked is true.
        checkboxContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checked = !checked;
                checkboxImage.setImageResource(checked ? R.mipmap.elst_ic_checkbox_checked : R.mipmap.elst_ic_checkbox_unchecked);
                nextButton.setEnabled(checked);
            }
        });

        nextButton.setText(R.string.elst_bind);
        // Starts disabled, so the user has to tick the checkbox before going on to BindActivity.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBindPage();
            }
        });

        // 启动动画
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 100 ms after the containers switch, posted on handler.
                activeImage.setBackground(activeAnimation);
                activeAnimation.start();
            }
        }, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the intent, so a screen recreated after the switch
        // succeeded stays on step 2 instead of going back to the intent's value.
        if (savedInstanceState != null) {
            netStatus = savedInstanceState.getInt(NET_STATUS_KEY);
        } else {
            Intent intent = getIntent();
            netStatus = intent.getIntExtra(NET_STATUS_KEY, -1);
        }
        setContentView(R.layout.elst_activity_network_guide);
        setTitle(getString(R.string.elst_welcome_to_use));
        // The same upper-cased MAC form is used for the connection and for the listener
        // registration in onResume and onPause.
        bindClient = new ScooterBleConnection(getMacAddress().toUpperCase());
        bindClient.onStart();
        // Must run before initViews, because the step-2 path posts a task that calls setBackground
        // and start on activeAnimation.
        buildActiveAnimation();

        initViews();

        // configModel is set only when the registered plugin is an ElectricScooter. Otherwise it
        // stays null and the help link does nothing.
        IPlatformPlugin plugin = BaseApplication.from(getApplicationContext()).getPlatformPlugins().get(getPlugin());
        if (plugin instanceof ElectricScooter) {
            configModel = ((ElectricScooter) plugin).getConfigModel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the looping animation before bindClient is reset.
        if (activeAnimation.isRunning()) {
            activeAnimation.stop();
        }
        activeImage.clearAnimation();

        bindClient.reset();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removal uses the same MAC key as addConnectStatusListener, so the listener stops firing
        // while the screen is paused.
        BluetoothManager.get().removeConnectStatusListener(getMacAddress().toUpperCase(), connectStateListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BluetoothManager.get().addConnectStatusListener(getMacAddress().toUpperCase(), connectStateListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(NET_STATUS_KEY, netStatus);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // Only net_help is registered with this activity as its click listener. It opens
        // WebViewActivity with the help URL from the config.
        if (vid == R.id.net_help) {
            // 网络帮助页面
            if (configModel == null) {
                return;
            }
            Intent intent = new Intent(NetworkGuideActivity.this, WebViewActivity.class);
            intent.putExtra("url", configModel.h5NetHelpPage);
            startActivity(intent);
        }
    }
}
