/*
 * Opens the feed detail screen for URIs with the app scheme, the path /feed and an id query
 * parameter.
 */
package com.mibetro.midrive.app.scheme;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.NavigationUtils;

public class FeedSchemeHandler extends BaseSchemeHandler {
    public FeedSchemeHandler(String scheme) {
        super(scheme);
    }

    @Override
    public boolean canHandle(Uri uri) {
        String path = "";
        if (uri != null) {
            path = uri.getPath();
        }
        AppLog.logDebug("CommunitySchemaHandler ", "  " + path + "  " + super.canHandle(uri));
        // The path must be exactly /feed, so /feed/ or /feeds is rejected; a null URI gives an
        // empty path and fails.
        return super.canHandle(uri) && !TextUtils.isEmpty(path) && path.equals("/feed");
    }

    @Override
    protected void process(Context context, Uri uri) {
        AppLog.logDebug("CommunitySchemaHandler ", " doProcess " + uri.toString());
        // Without an id nothing happens, though an empty id is still passed on. The detail screen
        // gets the id, a can-delete flag set to true and a play position of 0.
        String feedId = uri.getQueryParameter("id");
        if (feedId == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("feed_id", feedId);
        args.putBoolean("can_delete", true);
        args.putLong("feed_video_play_pos", 0L);
        NavigationUtils.navigateInContext("/app_second/feed/detail", context, args);
    }
}
