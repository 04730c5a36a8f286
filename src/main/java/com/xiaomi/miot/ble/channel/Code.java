/*
 * Result codes given to ChannelCallback; Channel passes these same values as integer literals.
 */
package com.xiaomi.miot.ble.channel;

public class Code {
    public static final int BUSY = -3;
    public static final int FAIL = -1;
    public static final int SUCCESS = 0;
    public static final int TIMEOUT = -2;
}
