/*
 * Shows a static help screen about verification codes: it sets the title from a string resource
 * and inflates the help layout.
 */
package com.mibetro.midrive.app.ui.activity.login;

import android.os.Bundle;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.ui.BaseActivity;

public class VerifyHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.account_verify_help));
        setContentView(R.layout.activity_verify_help);
    }
}
