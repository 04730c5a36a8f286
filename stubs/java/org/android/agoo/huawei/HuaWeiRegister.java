/*
 * Stand-in for the Umeng push SDK's phone-vendor channel registration. No vendor push service
 * exists here, so registering adds no channel and pushes keep coming through PushAgent alone.
 */
package org.android.agoo.huawei;

public class HuaWeiRegister {
    public static void register(android.app.Application app) {
    }
}
