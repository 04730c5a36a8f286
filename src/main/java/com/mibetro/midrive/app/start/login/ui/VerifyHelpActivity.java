/*
 * Shows the verification help screen: its title comes from a string resource, then its layout is
 * inflated.
 */
package com.mibetro.midrive.app.start.login.ui;

import android.os.Bundle;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;

public class VerifyHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.account_verify_help));
        setContentView(R.layout.activity_verify_help);
    }
}
