/*
 * Stand-in for the Umeng share SDK's global switches: which WeChat mini program build a share
 * opens (0 release, 1 test, 2 preview).
 */
package com.umeng.socialize;

public class Config {
    public static int miniType = 0;

    public static void setMiniTest() {
        miniType = 1;
    }

    public static void setMiniPreView() {
        miniType = 2;
    }
}
