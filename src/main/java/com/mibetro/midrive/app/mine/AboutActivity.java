package com.mibetro.midrive.app.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.browser.WebViewActivity;
import com.mibetro.midrive.app.model.AppOtaInfo;
import com.mibetro.midrive.app.upgrade.UpgradeActivity;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.PreferenceUtils;
import com.mibetro.midrive.base.util.VersionUtils;

/**
 * 关于
 */
@Route(group = "app_third", path = "/app_third/about")
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = AboutActivity.class.getSimpleName();

    private ConstraintLayout versionLayout;
    private ConstraintLayout websiteLayout;
    private ConstraintLayout emailLayout;

    private TextView versionText;
    private ImageView newVersionBadge;

    private TextView officialUrlText;

    /**
     * Parsed from the "saved.ota.info" preference with fastjson. It stays null when nothing is
     * stored, and a null value keeps the badge hidden.
     */
    private AppOtaInfo otaInfo;

    private void loadOtaInfo() {
        // A missing entry falls back to the default value, which the isEmpty check skips, so no
        // parse is attempted.
        String otaJson = (String) PreferenceUtils.getPreference(this, "saved.ota.info", "");
        if (!TextUtils.isEmpty(otaJson)) {
            otaInfo = JSON.parseObject(otaJson, AppOtaInfo.class);
        }
    }

    private void initViews() {
        versionLayout = (ConstraintLayout) findViewById(R.id.clVersion);
        websiteLayout = (ConstraintLayout) findViewById(R.id.clOfficialWebsite);
        emailLayout = (ConstraintLayout) findViewById(R.id.clEmail);

        versionLayout.setOnClickListener(this);
        websiteLayout.setOnClickListener(this);

        versionText = (TextView) findViewById(R.id.tvVersion);
        newVersionBadge = (ImageView) findViewById(R.id.ivNew);
        officialUrlText = (TextView) findViewById(R.id.tvOfficialUrl);

        versionText.setText(String.format(getString(R.string.version_current), MiDrive.getAppVersionName(this)));
        // The badge needs both a cached record and isNewerVersion agreeing that the cached version
        // is newer than the installed version name. In every other case the badge is set to GONE,
        // so it takes no layout space.
        if (otaInfo != null && VersionUtils.isNewerVersion(MiDrive.getAppVersionName(this), otaInfo.getVersion())) {
            newVersionBadge.setVisibility(View.VISIBLE);
        } else {
            newVersionBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clVersion:
                AppHelper.startActivity(this, UpgradeActivity.class, null);
                break;
            case R.id.clOfficialWebsite:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", "http://" + officialUrlText.getText());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle("");

        loadOtaInfo();
        initViews();
    }
}
