/*
 * Represents a medal-received system notification. It supplies the title, message and action text
 * from string resources, and a click opens the medal detail screen for the signed-in user. Both
 * click handlers read the current account from DataRepository and stop if no user ID is available.
 * Otherwise they pass the medal ID with the user's ID, nickname and avatar in a Bundle. The two
 * handlers differ only in the navigation call they end with.
 */
package com.mibetro.midrive.app.model;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.notify.NotifySystemMsgBody;
import com.mibetro.midrive.app.service.DataRepository;
import com.mibetro.midrive.base.util.NavigationUtils;
import com.mibetro.midrive.base.ui.CustomActivity;

public class NotifyMedalBody extends NotifySystemMsgBody {

    /**
     * Boxed, but unboxed when put into the Bundle on click, so it must be set before either click
     * handler runs or the click throws a NullPointerException.
     */
    private Integer medalId;
    private String name;
    private String url;

    public Integer getMedalId() {
        return medalId;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setMedalId(Integer medalId) {
        this.medalId = medalId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void handleOnClick(Context context) {
        DataRepository dataRepository = DataRepository.getInstance(context);
        // Avatar and nickname may stay null and are still put into the Bundle, so the detail
        // screen can receive null for a missing account record.
        String head = null;
        if (null != dataRepository.loadAccountUserInfo()) {
            head = dataRepository.loadAccountUserInfo().getFaceImageUrl();
        }

        String nickName = null;
        if (null != dataRepository.loadAccountUser()) {
            nickName = dataRepository.loadAccountUser().getNickName();
        }

        Long userId = null;
        if (null != dataRepository.loadAccountUserInfo()) {
            userId = dataRepository.loadAccountUserInfo().getUserID();
        }
        // Without a user ID nothing is opened, and the click is silently ignored.
        if (null == userId) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("id", medalId);
        bundle.putLong("userId", userId);
        bundle.putString("userName", nickName);
        bundle.putString("userAvatar", head);
        NavigationUtils.navigateInContext("/app_second/medal/detail", context, bundle);
    }

    @Override
    public boolean canClick() {
        return true;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.system_notify);
    }

    @Override
    public String getMessage(Context context) {
        // The medal name is the resource's format argument.
        return context.getString(R.string.notify_msg_medal_received, name);
    }

    @Override
    public String getActionName(Context context) {
        return context.getString(R.string.notify_msg_medal_action);
    }

    @Override
    public void handleOnClick(CustomActivity context, View v) {
        DataRepository dataRepository = DataRepository.getInstance(context);
        String head = null;
        if (null != dataRepository.loadAccountUserInfo()) {
            head = dataRepository.loadAccountUserInfo().getFaceImageUrl();
        }
        String nickName = null;
        if (null != dataRepository.loadAccountUser()) {
            nickName = dataRepository.loadAccountUser().getNickName();
        }
        Long userId = null;
        if (null != dataRepository.loadAccountUserInfo()) {
            userId = dataRepository.loadAccountUserInfo().getUserID();
        }
        if (null == userId) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putLong("id", medalId);
        bundle.putLong("userId", userId);
        bundle.putString("userName", nickName);
        bundle.putString("userAvatar", head);
        NavigationUtils.navigateFromActivityWithBundle("/app_second/medal/detail", context, bundle);
    }
}
