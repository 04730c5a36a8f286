package com.mibetro.midrive.app.model;

import c.d.a.z.c_2;

public class AccountUserPushSwitch {

    @c_2("userId")
    private int userId;
    @c_2("dontDisturbedSwitch")
    private boolean dontDisturbedSwitch;
    @c_2("likeSwitch")
    private boolean likeSwitch;
    @c_2("replySwitch")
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
