/*
 * Empty subclass of the shared project activity base, used as the parent of the tire-pressure
 * screens.
 */
package com.mibetro.tirepressure.ui;

import com.mibetro.midrive.base.ui.BaseProjectActivity;

public class BaseActivity extends BaseProjectActivity {
}
