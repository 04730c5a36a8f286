/*
 * Maps a user's push settings to and from JSON with Gson: one user id and three boolean switches,
 * each bound by SerializedName to a key equal to its field name.
 */
package com.mibetro.midrive.app.model;

import com.google.gson.annotations.SerializedName;

public class AccountUserPushSwitch {

    @SerializedName("userId")
    private int userId;
    @SerializedName("dontDisturbedSwitch")
    private boolean dontDisturbedSwitch;
    @SerializedName("likeSwitch")
    private boolean likeSwitch;
    @SerializedName("replySwitch")
    private boolean replySwitch;

    public int getUserId() {
        return userId;
    }

    public boolean isDontDisturbedSwitch() {
        return dontDisturbedSwitch;
    }

    public boolean isLikeSwitch() {
        return likeSwitch;
    }

    public boolean isReplySwitch() {
        return replySwitch;
    }

    public void setDontDisturbedSwitch(boolean dontDisturbedSwitch) {
        this.dontDisturbedSwitch = dontDisturbedSwitch;
    }

    public void setLikeSwitch(boolean likeSwitch) {
        this.likeSwitch = likeSwitch;
    }

    public void setReplySwitch(boolean replySwitch) {
        this.replySwitch = replySwitch;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

}
