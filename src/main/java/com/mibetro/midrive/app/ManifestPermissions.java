/*
 * Holds, as constants in a nested class, the custom permission names used for push messaging. The
 * outer class has no members of its own.
 */
package com.mibetro.midrive.app;

public final class ManifestPermissions {

    public static final class PushPermissions {
        public static final String MIPUSH_RECEIVE_PERMISSION =
                "com.mibetro.midrive.app.permission.MIPUSH_RECEIVE";
        public static final String PUSH_MESSAGE_PERMISSION =
                "com.mibetro.midrive.app.push.permission.MESSAGE";
        public static final String C2D_MESSAGE_PERMISSION =
                "com.mibetro.midrive.app.permission.C2D_MESSAGE";
    }

}
