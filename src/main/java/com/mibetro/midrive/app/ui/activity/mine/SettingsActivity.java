/*
 * Shows a settings list in a RecyclerView with rows for clearing data, the app version, about and
 * feedback. On the develop channel it adds a fifth row that starts Stetho. The static
 * POSITION_COUNT sets how many rows the adapter reports. MyHolder binds each row's text by
 * position and routes taps by adapter position. Clearing data asks for confirmation in a dialog,
 * shows progress, and reports completion through mSafeHandler. The exit button logs out through
 * LoginManager.
 */
package com.mibetro.midrive.app.ui.activity.mine;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.app.utils.Utils;
import com.mibetro.midrive.base.ui.view.CustomDialog;
import com.mibetro.midrive.base.utils.CommonUtils;

import java.util.concurrent.Callable;

public class SettingsActivity extends BaseActivity implements View.OnClickListener{

    public static final int POSITION_CLEAR_DATA = 0;
    public static final int POSITION_VERSION = 1;
    public static final int POSITION_ABOUT = 2;
    public static final int POSITION_FEEDBACK = 3;
    /**
     * Static and mutable, so the value outlives this activity instance for the rest of the
     * process.
     */
    public static int POSITION_COUNT = 4;

    private String mVersion;
    private RecyclerView mRecyclerView;
    private MyAdapter mMyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The `<= 4` guard stops repeated launches from adding rows: the first develop-channel
        // launch raises 4 to 5, and later launches leave it at 5. Other channels keep 4, so row 4
        // never appears.
        if(Constants.MIDRIVE_CHANNEL_DEVELOP.equals(Utils.getMiDriveChannel(this)) && POSITION_COUNT <= 4) POSITION_COUNT += 1;
        setContentView(R.layout.activity_settings);

        PackageManager pm = this.getPackageManager();

        try {
            // For example, a versionName of "1.2" becomes "V1.2"; if the lookup throws, mVersion
            // stays null.
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
            mVersion = "V" + pi.versionName;
            if (!TextUtils.isEmpty("")) {
                mVersion = "" + mVersion;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        initView();
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mMyAdapter = new MyAdapter();
        mRecyclerView.setAdapter(mMyAdapter);

        // Only the exit button goes to the activity's onClick; list rows use MyHolder's own
        // listener.
        findViewById(R.id.btn_exit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btn_exit:
                LoginManager.GetInstance(this).Logout();
                break;
        }
    }

    private void clearCache() {
        showCircleProgress(getString(R.string.usercenter_clear_cache_progress_msg));
        // The completion callback posts its UI work to mSafeHandler instead of touching views
        // directly, so the progress hide and the snack run on that handler's thread.
        Utils.clearCache(this, false, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                mSafeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideCircleProgress();
                        showAlertSnack(getString(R.string.usercenter_clear_cache_success));
                    }
                });
                return null;
            }
        });
    }

    class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title;
        TextView detail;
        ImageView arrow;

        public MyHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            detail = (TextView) itemView.findViewById(R.id.detail);
            arrow = (ImageView) itemView.findViewById(R.id.list_arrow);
            itemView.setOnClickListener(this);
        }

        /**
         * The version row is the only one that shows detail text and hides the arrow.
         */
        public void bindView(int pos) {

            switch (pos) {
                case POSITION_CLEAR_DATA:
                    title.setText(R.string.clear_data);
                    detail.setVisibility(View.GONE);
                    arrow.setVisibility(View.VISIBLE);
                    break;
                case POSITION_VERSION:
                    title.setText(R.string.setting_version);
                    detail.setVisibility(View.VISIBLE);
                    detail.setText(mVersion);
                    arrow.setVisibility(View.GONE);
                    break;
                case POSITION_ABOUT:
                    title.setText(R.string.setting_about);
                    detail.setVisibility(View.GONE);
                    arrow.setVisibility(View.VISIBLE);
                    break;
                case POSITION_FEEDBACK:
                    title.setText(R.string.setting_feedback);
                    detail.setVisibility(View.GONE);
                    arrow.setVisibility(View.VISIBLE);
                    break;
                // Reached only when POSITION_COUNT was raised to 5 on the develop channel.
                case 4:
                    title.setText("Start stetho.调试用,生产版不会出现");
                    detail.setVisibility(View.GONE);
                    arrow.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns -1 while the layout is changing, and -1 falls to default;
            // the version row also has no tap action.
            switch (getAdapterPosition()) {
                case POSITION_CLEAR_DATA:
                    CustomDialog dialog = new CustomDialog(SettingsActivity.this);
                    dialog.setMessage(getString(R.string.usercenter_clear_cache_alert));
                    // A null listener gives the cancel button no extra action.
                    dialog.setLeftButton(getString(R.string.cancel), null);
                    dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clearCache();
                        }
                    });
                    dialog.show();
                    break;
                case POSITION_ABOUT:
                    Bundle data = new Bundle();
                    // AboutActivity receives the version string under the key "verisonName".
                    data.putString("verisonName", mVersion);
                    CommonUtils.startActivity(SettingsActivity.this, AboutActivity.class, data);
                    break;
                case POSITION_FEEDBACK:
                    CommonUtils.startActivity(SettingsActivity.this, FeedBackActivity.class, null);
                    break;
                case 4:
                    MiDrive.startStetho();
                    break;
                default:
                    break;
            }
        }
    }

    public class MyAdapter extends RecyclerView.Adapter<MyHolder> {

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // attachToRoot is false because RecyclerView attaches each row view itself.
            MyHolder holder = new MyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_settings, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            // Read on every call, so the value set in onCreate decides whether the fifth row
            // shows.
            return POSITION_COUNT;
        }
    }
}
