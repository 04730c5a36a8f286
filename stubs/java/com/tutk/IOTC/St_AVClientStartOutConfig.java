/* Stand-in for the TUTK P2P SDK's AV client result holder; the app reads none of its fields. */
package com.tutk.IOTC;

public class St_AVClientStartOutConfig {
}
