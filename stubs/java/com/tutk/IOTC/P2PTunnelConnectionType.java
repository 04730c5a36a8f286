/* Stand-in for the TUTK P2P SDK's tunnel connection options: the one the app uses. */
package com.tutk.IOTC;

public class P2PTunnelConnectionType {
    public static final int TUNNEL_CONNECT_MANUAL = 1;
}
