/* Stand-in for the TUTK P2P SDK's connect options: the fields the app sets. */
package com.tutk.IOTC;

public class St_IOTCConnectInput {
    public int authenticationType;
    public int timeout;
    public String authKey;
}
