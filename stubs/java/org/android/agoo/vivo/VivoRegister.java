/*
 * Stand-in for the Umeng push SDK's phone-vendor channel registration. No vendor push service
 * exists here, so registering adds no channel and pushes keep coming through PushAgent alone.
 */
package org.android.agoo.vivo;

public class VivoRegister {
    public static void register(android.content.Context context) {
    }
}
