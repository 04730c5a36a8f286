/*
 * A concrete subclass of BaseProjectActivity that adds no members.
 */
package com.mibetro.midrive.app;

import com.mibetro.midrive.base.ui.BaseProjectActivity;

public class BaseActivity extends BaseProjectActivity {
}
