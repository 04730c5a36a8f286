package com.mibetro.dashcam.ui.contract;

/**
 * Declares argument-free pause, resume, destroy and back-press callbacks for a page.
 */
public interface PageLifecycle {

    void onPause();

    void onResume();

    void onDestroy();

    void onBackPressed();
}
