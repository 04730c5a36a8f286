/*
 * Declares a preparation hook and a receiver for activity results.
 */
package com.mibetro.dashcam.ui.contract;

import android.content.Intent;

public interface ActivityResultHandler {

    void onPrepare();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
