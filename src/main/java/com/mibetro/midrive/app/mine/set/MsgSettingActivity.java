package com.mibetro.midrive.app.mine.set;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.ApiRequests;
import com.mibetro.midrive.app.model.AccountUserPushSwitch;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The push switches of the account (likes, replies, do not disturb), opened from Settings. Each
 * change is saved at once; a failed save puts the switch back.
 */
@Route(path = "/app_third/msg_setting", group = "app_third", extras = 1)
public class MsgSettingActivity extends BaseActivity {

    private CompoundButton likeSwitch;
    private CompoundButton replySwitch;
    private CompoundButton disturbSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_setting);
        setTitle(R.string.notify_setting);
        likeSwitch = findViewById(R.id.like_switch);
        replySwitch = findViewById(R.id.reply_switch);
        disturbSwitch = findViewById(R.id.disturb_switch);
        showCircleProgress();
        addDisposable(ApiRequests.getPushSwitch().observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            hideCircleProgress();
            if (result.isSuccess() && result.resultBodyObject != null) {
                AccountUserPushSwitch switches = result.resultBodyObject;
                likeSwitch.setChecked(switches.isLikeSwitch());
                replySwitch.setChecked(switches.isReplySwitch());
                disturbSwitch.setChecked(switches.isDontDisturbedSwitch());
            }
            CompoundButton.OnCheckedChangeListener save = (button, checked) -> save(button);
            likeSwitch.setOnCheckedChangeListener(save);
            replySwitch.setOnCheckedChangeListener(save);
            disturbSwitch.setOnCheckedChangeListener(save);
        }, e -> {
            hideCircleProgress();
            showSnack(getString(R.string.net_error));
        }));
    }

    private void save(CompoundButton changed) {
        addDisposable(ApiRequests.updateNotifySettings(likeSwitch.isChecked(), replySwitch.isChecked(), disturbSwitch.isChecked())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (!result.isSuccess()) {
                        revert(changed);
                    }
                }, e -> revert(changed)));
    }

    private void revert(CompoundButton changed) {
        showSnack(getString(R.string.net_error));
        CompoundButton.OnCheckedChangeListener save = (button, checked) -> save(button);
        changed.setOnCheckedChangeListener(null);
        changed.setChecked(!changed.isChecked());
        changed.setOnCheckedChangeListener(save);
    }
}
