package com.mibetro.midrive.app.community;

import com.alibaba.fastjson.JSONObject;

import stub.cloud.CloudServer;
import stub.cloud.FeedApi;

/** Posts on the cloud stand-in, for the community tests. */
public class Posts {

    /** A photo post by the user on the board (1 "Road trips", 2 "Dashcam moments", 3 "Car care"). */
    public static JSONObject photoPost(CloudServer server, long userId, int board, String text) {
        FeedApi feeds = server.api(FeedApi.class);
        return feeds.addFeed(userId, board, text, feeds.media(2, server.url("/qiniu/files/none.jpg"), null, 640, 480));
    }

    public static FeedApi feeds(CloudServer server) {
        return server.api(FeedApi.class);
    }
}
