/*
 * Stand-in for the Umeng push SDK's Meizu channel receiver. No Meizu push service exists here,
 * so nothing is ever received.
 */
package org.android.agoo.mezu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MeizuPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
