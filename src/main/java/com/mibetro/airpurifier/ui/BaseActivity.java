package com.mibetro.airpurifier.ui;

import com.mibetro.midrive.base.ui.BaseProjectActivity;

/**
 * 基类
 */
public class BaseActivity extends BaseProjectActivity {

}
