/*
 * Runs the WeChat pickup screen: it sends a WeChat mini-program share for this device and marks
 * the title-bar icon when the history has unread entries. On each resume, a
 * NavigationHistoryService load swaps the icon if any entry has status 0. Tapping the main button
 * checks that WeChat is installed and requests a session id. It then passes that id to
 * shareMiniProgram, which builds the links, shrinks the cover image and hands both to the
 * ISnsManager. The share callbacks end in a success snack or a result dialog. The title-bar icon
 * opens WXJieRenHistoryActivity for the current device id.
 */
package com.mibetro.smartmirror.ui.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.service.callback.RequestStateListener;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.BitmapUtil;
import com.mibetro.midrive.base.util.NavigationUtils;
import com.mibetro.midrive.base.util.NetworkUtils;
import com.mibetro.smartmirror.R;
import com.mibetro.smartmirror.SmartMirror;
import com.mibetro.smartmirror.model.WXJierenHistory;
import com.mibetro.smartmirror.model.config.SmartMirrorConfigModel;
import com.mibetro.smartmirror.navigation.NavigationHistoryService;
import com.mibetro.smartmirror.navigation.NavigationSessionIdService;
import com.mibetro.smartmirror.ui.BaseActivity;
import com.mibetro.smartmirror.util.MirrorHelper;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class WeiXinJieRenActivity extends BaseActivity implements View.OnClickListener {


    private View jierenButton;
    private TextView tipsView;
    /**
     * Only ever set to true inside the history callback, and cleared in onResume right after a
     * load is started. The icon reflects whatever this flag holds when the callback finishes.
     */
    private boolean hasNewMessage;
    private ImageView messageButton;
    private ISnsManager snsManager;



    /**
     * Loads the latest history asynchronously and picks the title-bar drawable from the result. A
     * null or empty list restores the plain icon. On error the icon is left as it was.
     */
    private void updateMessageIcon() {
        NavigationHistoryService weiXinJieRenService =
                new NavigationHistoryService(this, new ResponseListener<List<WXJierenHistory>>() {
                    @Override
                    public void onResponse(List<WXJierenHistory> wxJierenHistories) {
                        if (wxJierenHistories == null || wxJierenHistories.size() == 0) {
                            messageButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_list_message));
                            return;
                        }
                        // The scan stops at the first unread entry. For example, statuses [1, 0,
                        // 1] set the flag on the second entry and never look at the third.
                        for (WXJierenHistory wxJierenHistory : wxJierenHistories) {
                            if (wxJierenHistory.getStatus() == 0) {
                                hasNewMessage = true;
                                break;
                            }
                        }
                        AppLog.logDebug("wx_en", "hasNewMessage =  " + hasNewMessage);
                        if (hasNewMessage) {
                            messageButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_list_new_message));
                        } else {
                            messageButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_list_message));
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {

                    }
                });
        weiXinJieRenService.loadLatestHistory();
    }


    /**
     * Shares a mini-program whose path and fallback web page both carry the device id and the
     * given session id. The app id comes from the manifest meta-data "wx_jieren_mini_id". If that
     * lookup fails or yields an empty value, nothing is shared and the user gets no feedback.
     */
    public void shareMiniProgram(String sessionId) {
        String id = "";
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            id = appInfo.metaData.getString("wx_jieren_mini_id");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(id)) {
            return;
        }
        SmartMirrorConfigModel smartMirrorConfigModel = SmartMirror.getSmartMirrorConfigModel();
        String webUrl;
        // The configured pickup URL may already have a query. In that case the parameters are
        // joined with "&", for example a base ending in "?a=1" becomes
        // "?a=1&deviceid=…&sessionid=…"; otherwise a "?" starts the query.
        if (smartMirrorConfigModel.wechatPickupUrl.contains("?")) {
            webUrl = smartMirrorConfigModel.wechatPickupUrl + "&deviceid=" + getDeviceID() + "&sessionid=" + sessionId;
        } else {
            webUrl = smartMirrorConfigModel.wechatPickupUrl + "?deviceid=" + getDeviceID() + "&sessionid=" + sessionId;
        }
        // The mini-program path always gets "?" with no check, because only the web URL is tested
        // for an existing query.
        String miniUrl = smartMirrorConfigModel.weixinMinAppJieren + "?deviceid=" + getDeviceID() + "&sessionid=" + sessionId;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.sm_ic_weixinjieren);
        //封面图不小于32kb时压缩
        float length = bitmap.getByteCount() / 1024f;
        byte[] data = null;
        if (length >= 32) {
            // JPEG quality shrinks in proportion to how far the raw size exceeds 32 KiB. For
            // example, 64 KiB gives round(0.5 × 100) = 50, 400 KiB gives 8, and exactly 32 KiB
            // gives 100.
            int quality = Math.round(32f / length * 100);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            data = baos.toByteArray();
        } else {
            data = BitmapUtil.toByteArray(bitmap);
        }
        // The share request uses the timeout from the shared config service.
        IConfigProvide configProvide = NavigationUtils.getService(IConfigProvide.class);
        int timeOut = configProvide.getTimeoutMillis();
        // The share reports back through this listener. Finishing shows a success snack,
        // cancelling shows result dialog type 2, and an error shows type 1.
        snsManager.shareMiniProgramByWX(WeiXinJieRenActivity.this, timeOut, id, miniUrl, webUrl, getString(R.string.sm_wx_jieren_share), null, data, new RequestStateListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                showSnack(getString(R.string.sm_wx_jieren_send_success));
            }

            @Override
            public void onCancel() {
                showResultDialog(2);
            }

            @Override
            public void onError() {
                showResultDialog(1);
            }

        });

    }

    /**
     * Type 2 means the user cancelled. Any other type is treated as a failure, and the message
     * depends on whether a network is available right now.
     */
    public void showResultDialog(int type) {
        MessageDialog dialog = new MessageDialog(WeiXinJieRenActivity.this);
        dialog.setSingleButton(getString(R.string.know), null);
        if (type == 2) {
            dialog.setMessageText(getString(R.string.sm_wx_jieren_cancel));
        } else {
            if (!NetworkUtils.isNetworkAvailable()) {
                dialog.setMessageText(getString(R.string.sm_wx_jieren_net_error));
            } else {
                dialog.setMessageText(getString(R.string.sm_wx_jieren_send_fail));
            }

        }
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // The share path does nothing if the SNS manager is missing. Otherwise a session id must
        // be fetched for this device before shareMiniProgram can build its links, and a failed
        // fetch shows the server's message as a snack.
        if (v.getId() == R.id.btn_jieren) {
            if (snsManager == null) {
                return;
            }
            if (snsManager.isWXInstalled(WeiXinJieRenActivity.this)) {
                NavigationSessionIdService sessionIdService = new NavigationSessionIdService(WeiXinJieRenActivity.this, new ResponseListener<String>() {
                    @Override
                    public void onResponse(String sessionId) {
                        shareMiniProgram(sessionId);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        showSnack(message);
                    }
                });
                sessionIdService.requestSessionId(getDeviceID());
            } else {
                MessageDialog dialog = new MessageDialog(WeiXinJieRenActivity.this);
                dialog.setMessageText(getString(R.string.wx_not_install));
                dialog.setSingleButton(getString(R.string.know), null);
                dialog.show();
            }
        } else if (v.getId() == R.id.title_bar_more) {
            // The history screen gets the device id under the extra key "baseDeviceId".
            Intent intent = new Intent(this, WXJieRenHistoryActivity.class);
            intent.putExtra("baseDeviceId", getDeviceID());
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setElevation(0.0F);
        setTitle(R.string.sm_wx_jieren);
        messageButton = (ImageView) findViewById(R.id.title_bar_more);
        messageButton.setVisibility(View.VISIBLE);
        // The plain icon is shown first. It changes only after the history load started in
        // onResume returns an unread entry.
        messageButton.setImageDrawable(getResources().getDrawable(R.drawable.btn_list_message));
        messageButton.setOnClickListener(this);
        setContentView(R.layout.activity_wx_jieren);
        jierenButton = findViewById(R.id.btn_jieren);
        tipsView = (TextView) findViewById(R.id.tips_3);
        tipsView.setText(getString(R.string.sm_wx_jieren_tip3, MirrorHelper.getProductForm(getPlugin(), this)));
        jierenButton.setOnClickListener(this);
        snsManager = BaseApplication.from(this).getSnsManager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateMessageIcon();
        hasNewMessage = false;
    }


}
