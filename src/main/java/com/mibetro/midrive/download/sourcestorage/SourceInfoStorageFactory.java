/*
 * Lazily creates two shared storage instances and keeps them in static fields: a
 * DatabaseSourceInfoStorage built from a Context, and a NoSourceInfoStorage; release clears both,
 * so later calls build fresh ones.
 */
package com.mibetro.midrive.download.sourcestorage;

import android.content.Context;

public class SourceInfoStorageFactory {

    private static SourceInfoStorage sSourceInfoStorage;

    private static SourceInfoStorage sEmptySourceInfoStorage;

    public static void release() {
        if(sSourceInfoStorage != null) {
            sSourceInfoStorage.release();
            sSourceInfoStorage = null;
        }
        if(sEmptySourceInfoStorage != null) {
            sEmptySourceInfoStorage = null;
        }
    }

    public static SourceInfoStorage getSourceInfoStorage(Context context) {
        if(sSourceInfoStorage == null) {
            // The Context is used only on the first creation; later calls ignore it.
            sSourceInfoStorage = new DatabaseSourceInfoStorage(context);
        }
        return sSourceInfoStorage;
    }

    public static SourceInfoStorage newEmptySourceInfoStorage(){
        if (sEmptySourceInfoStorage == null) {
            sEmptySourceInfoStorage = new NoSourceInfoStorage();
        }
        return sEmptySourceInfoStorage;
    }

}
