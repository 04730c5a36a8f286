/*
 * Stand-in for the Weibo SDK (not served by any registry): only the install check is called.
 */
package com.sina.weibo.sdk.openapi;

public interface IWBAPI {
    boolean isWBAppInstalled();
}
