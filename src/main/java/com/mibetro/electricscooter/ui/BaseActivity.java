/*
 * Base activity that, once the parent's onCreate has run, registers a lifecycle observer from the
 * ElstActivityManager singleton. As a result, the lifecycle events of every subclass reach that
 * manager.
 */
package com.mibetro.electricscooter.ui;

import android.os.Bundle;

import com.mibetro.electricscooter.manager.ElstActivityManager;
import com.mibetro.midrive.base.ui.BaseProjectActivity;

/**
 * Description: Activity 基类
 */
public class BaseActivity extends BaseProjectActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses must call super.onCreate, or this observer is never attached.
        getLifecycle().addObserver(ElstActivityManager.getInstance().createObserver());
    }
}
