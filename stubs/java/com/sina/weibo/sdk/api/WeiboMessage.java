/*
 * Stand-in for the older Weibo SDK's share message (not served by any registry).
 */
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public ImageObject mediaObject;
}
