/*
 * Community interaction notice where triggerType 1, 2 or 3 (like, reply, comment) turns the actor,
 * the post and the reply text into display strings, and a click opens the post's detail screen.
 * Fields are filled through setters, then each text method branches on triggerType. getMessage
 * builds on getSimpleMsg, and getDetailDes builds on getTimeDes. canResolve accepts only triggers
 * 1 to 3; for any other value getPushText, getSimpleMsg, getDetailContent and getDetailDes return
 * empty strings.
 */
package com.mibetro.midrive.app.model.notify;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.model.NotifyMsg;
import com.mibetro.midrive.base.model.NotifyMsgHandler;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.util.NavigationUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NotifyCommunityMsgBody implements NotifyMsgHandler {
    /**
     * Epoch milliseconds, since getTimeDes passes it straight to Date.
     */
    private long actionTime;
    private Long sendUserId;
    private UserInfo userInfo;
    /**
     * Boxed, so an absent value stays null; every check tests for null before unboxing to compare.
     */
    private Short triggerType;
    private FeedInfo feedInfo;
    private ReplyInfo replyInfo;

    public void setActionTime(long actionTime) {
        this.actionTime = actionTime;
    }

    public void setSendUserId(Long sendUserId) {
        this.sendUserId = sendUserId;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setTriggerType(Short triggerType) {
        this.triggerType = triggerType;
    }

    public void setFeedInfo(FeedInfo feedInfo) {
        this.feedInfo = feedInfo;
    }

    public void setReplyInfo(ReplyInfo replyInfo) {
        this.replyInfo = replyInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public Short getTriggerType() {
        return triggerType;
    }

    public FeedInfo getFeedInfo() {
        return feedInfo;
    }

    public ReplyInfo getReplyInfo() {
        return replyInfo;
    }

    public Long getSendUserId() {
        return sendUserId;
    }

    public long getActionTime() {
        return actionTime;
    }

    public String getTitle(Context context) {
        return "";
    }

    /**
     * Puts the actor's nickname before the short action text, with one space between. For example,
     * nickname "Rider" with trigger 3 gives "Rider " plus the comment string. With no user info or
     * an empty nickname, the result starts with a bare space.
     */
    public String getMessage(Context context) {
        String simpleMsg = getSimpleMsg(context);
        return new StringBuilder().append(userInfo != null&&!TextUtils.isEmpty(userInfo.nickName) ? userInfo.nickName : "")
                .append(" ").append(simpleMsg).toString();
    }

    /**
     * Push text maps triggers 2 and 3 to the same comment string, whereas getSimpleMsg keeps reply
     * (2) and comment (3) apart.
     */
    public String getPushText(Context context) {
        String msg;
        if (triggerType != null && triggerType == 1) {
            msg = context.getString(R.string.push_community_msg_like);
        } else if (triggerType != null && triggerType == 2) {
            msg = context.getString(R.string.push_community_msg_comment);
        } else if (triggerType != null && triggerType == 3) {
            msg = context.getString(R.string.push_community_msg_comment);
        } else {
            msg = "";
        }
        return msg;
    }

    public String getSimpleMsg(Context context) {
        String msg;
        if (triggerType != null && triggerType == 1) {
            msg = context.getString(R.string.notify_community_msg_like);
        } else if (triggerType != null && triggerType == 2) {
            msg = context.getString(R.string.notify_community_msg_reply);
        } else if (triggerType != null && triggerType == 3) {
            msg = context.getString(R.string.notify_community_msg_comment);
        } else {
            msg = "";
        }
        return msg;
    }

    /**
     * For a like, the detail is the like phrase itself. For a reply or comment it is the reply
     * body, which stays empty when replyInfo is null but is null when replyDetail is.
     */
    public String getDetailContent(Context context) {
        String detailContent = "";
        if (triggerType != null && triggerType == 1) {
            detailContent = context.getString(R.string.notify_community_msg_like);
        } else if (triggerType != null && triggerType == 2) {
            if (replyInfo != null) {
                detailContent = replyInfo.replyDetail;
            }
        } else if (triggerType != null && triggerType == 3) {
            if (replyInfo != null) {
                detailContent = replyInfo.replyDetail;
            }
        }
        return detailContent;
    }

    /**
     * Likes show only the time. Replies and comments show their label, a space, then the formatted
     * time.
     */
    public String getDetailDes(Context context) {
        String des = "";
        if (triggerType != null && triggerType == 1) {
            des = getTimeDes(context);
        } else if (triggerType != null && triggerType == 2) {
            des = context.getString(R.string.notify_community_msg_reply) + " " + getTimeDes(context);
        } else if (triggerType != null && triggerType == 3) {
            des = context.getString(R.string.notify_community_msg_comment) + " " + getTimeDes(context);
        }
        return des;
    }

    /**
     * The date pattern comes from string resources, so each translation can set its own, while
     * formatting uses the device's default locale.
     */
    public String getTimeDes(Context context) {
        //格式化时间
        SimpleDateFormat format = new SimpleDateFormat(context.getString(R.string.my_zone_comment_month_format), Locale.getDefault());
        return format.format(new Date(actionTime));
    }

    @Override
    public String getActionName(Context context) {
        return null;
    }

    /**
     * Opens the post detail route from an activity with the post id, deletion allowed and video
     * position zero; feedInfo must be set before a click.
     */
    @Override
    public void handleOnClick(CustomActivity context, View view) {
        Bundle bundle = new Bundle();
        bundle.putString("feed_id", feedInfo.feedId);
        bundle.putBoolean("can_delete", true);
        bundle.putLong("feed_video_play_pos", 0);
        NavigationUtils.navigateFromActivityWithBundle("/app_second/feed/detail", context, bundle);
    }

    /**
     * Ignores the wrapper message, since all data arrives through the setters.
     */
    @Override
    public void setNotifyMsg(NotifyMsg notifyMsg) {
    }

    /**
     * Post reference; only feedId is read here, and only for click navigation.
     */
    public static class FeedInfo {
        public String feedId;
        public String mediaId;
        public Integer fileType;
        public String compressedUrl;
    }

    public static class UserInfo {
        public Long userId;
        public String nickName;
        public String faceImageUrl;
    }

    /**
     * Reply data; replyDetail supplies the detail content for triggers 2 and 3.
     */
    public static class ReplyInfo {
        public String replyId;
        public String replyDetail;
        public Long userId;
    }

    /**
     * Builds the same bundle as the activity variant but navigates through navigateInContext,
     * since no activity is given.
     */
    @Override
    public void handleOnClick(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("feed_id", feedInfo.feedId);
        bundle.putBoolean("can_delete", true);
        bundle.putLong("feed_video_play_pos", 0);
        NavigationUtils.navigateInContext("/app_second/feed/detail", context, bundle);
    }

    @Override
    public boolean canClick() {
        return true;
    }

    @Override
    public boolean canResolve() {
        // The range 1 to 3 matches the three branches in the text methods.
        return triggerType != null && triggerType >= 1 && triggerType <= 3;
    }
}
