/*
 * Stand-in for the Umeng share SDK's web page content.
 */
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {
    final String url;

    public UMWeb(String url) {
        this.url = url;
    }

    @Override
    public String toText() {
        return super.toText() + "\n" + url;
    }
}
