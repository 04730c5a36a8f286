/*
 * Back-press handling plus show, dismiss and interactivity state for a lifecycle-aware component.
 */
package com.mibetro.dashcam.ui.contract;

import androidx.lifecycle.DefaultLifecycleObserver;

public interface BackPressObserver extends DefaultLifecycleObserver {

    boolean onBackPressed();

    void show();

    void dismiss();

    boolean isShowing();

    void setInteractive(boolean enable);

    boolean isInteractive();
}
