/*
 * An abstract subclass of BaseFragment that adds no members.
 */
package com.mibetro.midrive.app;

import com.mibetro.midrive.base.ui.BaseFragment;

public abstract class AbstractAppActivity extends BaseFragment {
}
