/*
 * Hosts the trip search screen: WheelPathActivity's filter button starts it through newIntent, and
 * it sets its layout and loads SearchPathFragment into the container view.
 */
package com.mibetro.midrive.app.mine.travel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.fragmentation.SupportFragment;

public class WheelPathSearchActivity extends BaseActivity {

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, WheelPathSearchActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wheel_path_search);
        loadRootFragment(R.id.container, (SupportFragment) SearchPathFragment.newInstance());
    }
}
