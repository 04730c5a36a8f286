/*
 * Stand-in for the older Weibo SDK's callback types (not served by any registry).
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
    }
}
