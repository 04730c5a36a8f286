/*
 * Stand-in for the Umeng share SDK's WeChat mini program content.
 */
package com.umeng.socialize.media;

public class UMMin extends BaseMediaObject {
    final String imageUrl;
    String path;
    String userName;

    public UMMin(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
