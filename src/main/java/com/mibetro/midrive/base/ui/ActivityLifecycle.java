/*
 * Enumerates six lifecycle stages, OnCreate through OnDestroy, as plain constants.
 */
package com.mibetro.midrive.base.ui;

public enum ActivityLifecycle {
    OnCreate,
    OnStart,
    OnReume,
    OnPause,
    OnStop,
    OnDestroy,
}
