/*
 * Meizu push receiver subclass that adds nothing and inherits all of its parent's behaviour.
 */
package com.mibetro.push.umeng;

import org.android.agoo.mezu.MeizuPushReceiver;

public class MeizuTestReceiver extends MeizuPushReceiver {
}
