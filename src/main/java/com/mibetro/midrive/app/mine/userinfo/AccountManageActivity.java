/*
 * Shows the account-management screen, where the user sees and changes the mobile, email and
 * third-party (xiaomi, wechat) bindings of the current account. The shared state is userOauthList.
 * It comes from a JSON intent extra or from ApiRequests.getOauthList. Each successful load, bind
 * or unbind updates it, redraws the rows through refreshBindingDetails and sets RESULT_OK with the
 * list re-serialized under USER_OAUTH_LIST_EXTRA. Third-party rows are inflated per channel and
 * tagged with the channel name. A click on a bound row asks to unbind; a click on an unbound row
 * starts Xiaomi OAuth in an AsyncTask, or WeChat login whose code returns over LiveDataBus.
 */
package com.mibetro.midrive.app.mine.userinfo;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.ApiRequests;
import com.mibetro.midrive.app.auth.AppUtils;
import com.mibetro.midrive.app.model.Common3rdAccountBind;
import com.mibetro.midrive.app.model.UserOauthList;
import com.mibetro.midrive.app.start.login.ui.ChangeAccountActivity;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.NetworkUtils;
import com.xiaomi.account.openauth.XiaomiOAuthFuture;
import com.xiaomi.account.openauth.XiaomiOAuthResults;
import com.xiaomi.account.openauth.XiaomiOAuthorize;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * 账号管理，集成了绑定、解绑第三方在线账户
 */
@Route(group = "app_second", path = "/app_second/accountManage")
public class AccountManageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key for the JSON form of UserOauthList. onCreate reads it from the launching intent, and
     * every result intent set here carries the current list under it.
     */
    public static final String USER_OAUTH_LIST_EXTRA = "user_oauth_list";

    private TextView mobileDetailView;
    private TextView emailDetailView;
    private LinearLayout thirdPartyContainer;
    private ConstraintLayout mobileContainer;
    private ConstraintLayout emailContainer;
    /**
     * Both Xiaomi values come from manifest meta-data in onCreate and stay null if the package
     * lookup fails.
     */
    private String xiaomiRedirectUrl;
    private String xiaomiAppId;
    private ISnsManager snsManager;

    /**
     * Shared binding state for every refresh, bind and unbind path. It is null until the intent
     * extra is parsed or a load succeeds, and refreshBindingDetails then shows go_bind on every
     * row.
     */
    private UserOauthList userOauthList;
    /**
     * Its order sets the order of the third-party rows. It must be assigned before initViews runs,
     * because initViews iterates it.
     */
    private List<String> thirdPartyChannels;

    /**
     * Passed to ChangeAccountActivity; onActivityResult reloads only for this code.
     */
    private static final int REQUEST_CODE_UPDATE_ACCOUNT = 1;



    /**
     * Binds the fixed views, makes this activity their click listener, then adds one row per entry
     * of thirdPartyChannels.
     */
    private void initViews(){

        thirdPartyContainer = (LinearLayout)findViewById(R.id.third_party_container);
        mobileDetailView = (TextView)findViewById(R.id.tvMoblieDetails);
        emailDetailView = (TextView)findViewById(R.id.tvEmailDetails);
        mobileContainer = (ConstraintLayout) findViewById((R.id.clMoblie));
        emailContainer = (ConstraintLayout) findViewById((R.id.clEmail));
        mobileContainer.setOnClickListener(this);
        emailContainer.setOnClickListener(this);
        for(String channel: thirdPartyChannels){
            addThirdPartyItem(channel);
        }
        // The mobile row is hidden whenever AppUtils reports a production channel, so its click
        // path is then unreachable.
        mobileContainer.setVisibility(AppUtils.isProductionChannel() ? View.GONE : View.VISIBLE);
    }

    /**
     * Inflates one row with attachToRoot false and adds it explicitly. A channel not in the switch
     * keeps the layout's default icon and title but is still tagged and clickable.
     */
    private void addThirdPartyItem(String channelType){
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.item_account_manage, thirdPartyContainer, false);
        ImageView iconView = view.findViewById(R.id.icon);
        TextView titleView = view.findViewById(R.id.tvTitle);
        switch(channelType){
            case "xiaomi":
                iconView.setImageResource(R.mipmap.ic_account_manager_mi_bind);
                titleView.setText(R.string.xiaomi);
                break;
            case "wechat":
                iconView.setImageResource(R.mipmap.ic_account_manager_wx_bind);
                titleView.setText(R.string.weixin);
                break;
        }
        // The tag is the only link between a row and its channel; refreshBindingDetails and
        // onClick read it back.
        view.setTag(channelType);
        view.setOnClickListener(this);
        thirdPartyContainer.addView(view);
    }

    /**
     * Results are observed on the main thread because both callbacks touch views. A failed result
     * shows its error and leaves userOauthList as it was. A success with a null body only hides
     * the progress.
     */
    private void loadUserOauthList(){
        showCircleProgress();
        addDisposable(ApiRequests.getOauthList().observeOn(AndroidSchedulers.mainThread())
            .subscribe(result -> {
                hideCircleProgress();
                if(result.isSuccess() == false){
                    showSnackRes(result.getDisplayErrorStringRes());
                    return;
                }
                if(result.resultBodyObject != null){
                    userOauthList = result.resultBodyObject;
                    refreshBindingDetails();
                    Intent intent = new Intent();
                    intent.putExtra(USER_OAUTH_LIST_EXTRA, JSON.toJSONString(userOauthList));
                    setResult(RESULT_OK, intent);
                }
            }, e -> {
                hideCircleProgress();
                showSnackRes(R.string.net_error);
                AppLog.logError("AccountManageActivity", e.getMessage());
            })
        );

    }

    /**
     * Sets each detail text to the bound value or to go_bind. For example, a "wechat" bean with
     * nickname "abc" shows "abc", while a bound bean with an empty nickname still shows go_bind.
     */
    private void refreshBindingDetails(){
        if(userOauthList == null || TextUtils.isEmpty(userOauthList.getMobile())){
            mobileDetailView.setText(R.string.go_bind);
        }
        else{
            mobileDetailView.setText(userOauthList.getMobile());
        }

        if(userOauthList == null || TextUtils.isEmpty(userOauthList.getEmail())){
            emailDetailView.setText(R.string.go_bind);
        }
        else{
            emailDetailView.setText(userOauthList.getEmail());
        }

        for(int i = 0;i < thirdPartyContainer.getChildCount(); i++){
            View itemView = thirdPartyContainer.getChildAt(i);
            TextView detailView = itemView.findViewById(R.id.tvDetail);
            String channelType = (String)itemView.getTag();
            // Children without a channel tag or a tvDetail view are skipped, not failed on.
            if(channelType == null || detailView == null)
                continue;
            UserOauthList.OauthListBean oauthListBean = findOauthBean(channelType);
            if(oauthListBean != null && TextUtils.isEmpty(oauthListBean.getNickName()) == false){
                detailView.setText(oauthListBean.getNickName());
            }
            else{
                detailView.setText(R.string.go_bind);
            }

        }
    }

    /**
     * Receives the code posted on LiveDataBus after WeChat login. Unlike the Xiaomi path it shows
     * no progress indicator, and its error callback shows the exception message itself.
     */
    private void bindWeChatCode(String code){
        addDisposable(ApiRequests.bindThirdAccount(code).subscribe(result -> {
            if(result.isSuccess()){
                saveBindResult(result.resultBodyObject);
                refreshBindingDetails();
                Intent intent = new Intent();
                intent.putExtra(USER_OAUTH_LIST_EXTRA, JSON.toJSONString(userOauthList));
                setResult(RESULT_OK, intent);
                showSnackRes(R.string.bind_success);
            }
            else if(result.errorCode == 5002018){
                showBindConflictDialog("wechat");

            }
            else showSnackRes(R.string.bind_fail);
        }, e -> {
            showSnack(e.getMessage());
        }));

    }

    /**
     * Called from XiaomiAuthTask.onPostExecute with the OAuth access token. On success it follows
     * the same save, refresh and publish steps as the WeChat bind.
     */
    private void bindXiaomiToken(String token){
        showCircleProgress();
        addDisposable(ApiRequests.getAccountBindByToken(token).subscribe(result -> {
            hideCircleProgress();
            if(result.isSuccess()){
                saveBindResult(result.resultBodyObject);
                refreshBindingDetails();
                Intent intent = new Intent();
                intent.putExtra(USER_OAUTH_LIST_EXTRA, JSON.toJSONString(userOauthList));
                setResult(RESULT_OK, intent);
                showSnackRes(R.string.bind_success);
            }
            else if(result.errorCode == 5002018){
                showBindConflictDialog("xiaomi");
            }
            else showSnackRes(R.string.bind_fail);
        }, e->{
            hideCircleProgress();
            showSnackRes(R.string.bind_fail);
        }));
    }

    /**
     * 保存绑定结果
     * */
    private void saveBindResult(Common3rdAccountBind bind3rdAccountResult){
        // This keeps at most one entry per channel type: older entries for the same type are
        // removed and the new one is appended. A missing userOauthList or inner list is created
        // on demand.
        UserOauthList.OauthListBean newOauthListBean = new UserOauthList.OauthListBean();
        newOauthListBean.setChannelType(bind3rdAccountResult.getChannelType());
        newOauthListBean.setChannelUserId(bind3rdAccountResult.getChannelUserId());
        newOauthListBean.setNickName(bind3rdAccountResult.getNickName());
        List<UserOauthList.OauthListBean> oauthListBeans = null;
        if(userOauthList == null){
            userOauthList = new UserOauthList();
        }
        oauthListBeans = userOauthList.getOauthList();
        if(oauthListBeans == null){
            oauthListBeans = new ArrayList<>();
            userOauthList.setOauthList(oauthListBeans);
        }
        // An explicit iterator is used so entries can be removed while the list is being walked.
        for(Iterator<UserOauthList.OauthListBean> iterator = oauthListBeans.iterator();iterator.hasNext();){
            UserOauthList.OauthListBean oauthBean = iterator.next();
            if(oauthBean.getChannelType().equals(newOauthListBean.getChannelType())){
                iterator.remove();
            }
        }
        oauthListBeans.add(newOauthListBean);
    }

    /**
     * 根据渠道名字，找到对应的渠道列表bean
     * */
    private UserOauthList.OauthListBean findOauthBean(String channelType){
        if(userOauthList == null || userOauthList.getOauthList() == null)
            return null;

        for(UserOauthList.OauthListBean oauthListBean: userOauthList.getOauthList()){
            if(channelType.equals(oauthListBean.getChannelType())){
                return oauthListBean;
            }
        }
        return null;
    }

    /**
     * Unlike findOauthBean, this removes every matching entry, not just the first. It does nothing
     * when there is no state.
     */
    private void removeOauthBean(String channelType){
        if(userOauthList == null || userOauthList.getOauthList() == null)
            return ;

        for(Iterator<UserOauthList.OauthListBean> iterator = userOauthList.getOauthList().iterator();iterator.hasNext();){
            UserOauthList.OauthListBean oauthBean = iterator.next();
            if(channelType.equals(oauthBean.getChannelType())){
                iterator.remove();
            }
        }
    }

    /**
     * Runs the blocking Xiaomi OAuth request off the main thread. It holds the activity only
     * weakly, and both callbacks stop if the activity is gone or finishing.
     */
    private static class XiaomiAuthTask extends AsyncTask<Void, Integer, XiaomiOAuthResults> {


        private String appId;
        private String redirectUrl;
        private WeakReference<AccountManageActivity> activityRef;
        private XiaomiAuthTask(AccountManageActivity context, String appId, String redirectUrl){
            this.activityRef = new WeakReference<AccountManageActivity>(context);
            this.appId = appId;
            this.redirectUrl = redirectUrl;
        }


        @Override
        protected XiaomiOAuthResults doInBackground(Void... params) {
            // If the activity is unavailable before the request, null is returned, which
            // onPostExecute would report as an OAuth error if it ran.
            AccountManageActivity activity = activityRef.get();
            if(activity == null || activity.isFinishing())
                return null;
            XiaomiOAuthFuture<XiaomiOAuthResults> future =
                    new XiaomiOAuthorize()
                            .setAppId(Long.parseLong(appId))
                            .setRedirectUrl(redirectUrl).setScope(new int[]{3,1})
                            .startGetAccessToken(activity);
            try {
                // 一直等待操作完成.
                XiaomiOAuthResults results = future.getResult();
                return results;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(XiaomiOAuthResults results) {
            super.onPostExecute(results);
            AccountManageActivity activity = activityRef.get();
            if(activity == null || activity.isFinishing())
                return;
            // Null covers both a missing activity and an exception; hasError covers an OAuth
            // result that completed with an error.
            if(results == null || results.hasError()){
                activity.showSnackRes(R.string.thirdpart_oauth_error);
            }
            else{
                // Only a successful token reaches the server bind call.
                activity.bindXiaomiToken(results.getAccessToken());
            }
        }
    }


    /**
     * Once the request succeeds, the entry is removed locally and the updated list is published;
     * a failed result or the error callback shows unbind_fail.
     */
    private void unbindWeChat(final UserOauthList.OauthListBean oauthListBean){
        showCircleProgress();
        addDisposable(ApiRequests.unbindOauthChannel(oauthListBean).subscribe(result -> {
            hideCircleProgress();
            if(result.isSuccess() == false){
                showSnackRes(R.string.unbind_fail);
                return;
            }
            removeOauthBean(oauthListBean.getChannelType());
            refreshBindingDetails();
            Intent intent = new Intent();
            intent.putExtra(USER_OAUTH_LIST_EXTRA, JSON.toJSONString(userOauthList));
            setResult(RESULT_OK, intent);
            showSnackRes(R.string.unbind_success);
        }, e -> {
            hideCircleProgress();
            showSnackRes(R.string.unbind_fail);
        }));
    }

    /**
     * Same flow as unbindWeChat; both send the bean to the same unbindOauthChannel request.
     */
    private void unbindXiaomi(final UserOauthList.OauthListBean oauthListBean){
        showCircleProgress();
        addDisposable(ApiRequests.unbindOauthChannel(oauthListBean).subscribe(result -> {
            hideCircleProgress();
            if(result.isSuccess() == false){
                showSnackRes(R.string.unbind_fail);
                return;
            }
            removeOauthBean(oauthListBean.getChannelType());
            refreshBindingDetails();
            Intent intent = new Intent();
            intent.putExtra(USER_OAUTH_LIST_EXTRA, JSON.toJSONString(userOauthList));
            setResult(RESULT_OK, intent);
            showSnackRes(R.string.unbind_success);
        }, e -> {
            hideCircleProgress();
            showSnackRes(R.string.unbind_fail);
        }));
    }


    /**
     * When there is no email, no mobile and at most one bound third-party channel, only an
     * informational dialog is shown and nothing is unbound. The count is of bound channels.
     */
    private void confirmUnbind(final UserOauthList.OauthListBean oauthListBean){
        // userOauthList is non-null here because onClick calls this only after findOauthBean found
        // an entry. Example: empty email, empty mobile and a list holding only xiaomi gives size 1
        // and the info dialog; with both xiaomi and wechat bound, size 2 gives the confirmation.
        MessageDialog messageDialog = new MessageDialog(this);
        if(TextUtils.isEmpty(userOauthList.getEmail()) && TextUtils.isEmpty(userOauthList.getMobile())
                && (userOauthList.getOauthList() == null || userOauthList.getOauthList().size() <= 1)){
            messageDialog.setMessageText(getString(R.string.thirdparty_unbind_empty_alert));
            messageDialog.setSingleButton(getString(R.string.know), null);
            messageDialog.show();
        }
        else {
            messageDialog.setMessageText(getString(R.string.thirdparty_unbind_alert));
            messageDialog.setLeftButton(getString(R.string.cancel), null);
            messageDialog.setRightButton(getString(R.string.thirdparty_unbind), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the two known channel types start an unbind; any other type makes the
                    // button do nothing.
                    switch (oauthListBean.getChannelType()) {
                        case "xiaomi":
                            unbindXiaomi(oauthListBean);
                            break;
                        case "wechat":
                            unbindWeChat(oauthListBean);
                            break;
                    }
                }
            });
            messageDialog.show();
        }
    }

    /**
     * Any channel other than "wechat" is named as Xiaomi in the message.
     */
    private void showBindConflictDialog(String channelType){
        MessageDialog messageDialog = new MessageDialog(this);
        String xiaomi = getString(R.string.quick_login_xiaomi);
        messageDialog.setMessageText(getString(R.string.thirdparty_bind_conflict_error,
                "wechat".equals(channelType) ?
                        getString(R.string.quick_login_weixin) : xiaomi));
        messageDialog.setSingleButton(getString(R.string.know), null);
        messageDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // State is reloaded from the server only after ChangeAccountActivity returns RESULT_OK for
        // this request code.
        if(requestCode == REQUEST_CODE_UPDATE_ACCOUNT){
            if (resultCode == RESULT_OK) {
                loadUserOauthList();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The network check runs first and covers every clickable row, including mobile and email.
        if(!NetworkUtils.isNetworkAvailable()){
            showSnack(getString(R.string.net_error));
            return;
        }
        UserOauthList.OauthListBean oauthListBean;
        switch (v.getId()){
            // All third-party rows share this view id from item_account_manage, so the tag is what
            // tells them apart.
            case R.id.clThirdpartyItem:
                String channelType = (String)v.getTag();
                oauthListBean = findOauthBean(channelType);
                // A bound channel leads to an unbind prompt; an unbound one starts that channel's
                // authorization.
                if(oauthListBean != null){
                    confirmUnbind(oauthListBean);
                }
                else {
                    switch (channelType) {
                        case "xiaomi":
                            XiaomiAuthTask task = new XiaomiAuthTask(this, xiaomiAppId, xiaomiRedirectUrl);
                            // A new task is created per click, because an AsyncTask instance can
                            // only be executed once.
                            task.execute();
                            break;
                        case "wechat":
                            // The WeChat result does not come back here; it arrives as a code on
                            // the LiveDataBus observer registered in onCreate.
                            snsManager.weiXinLogin(this);
                            break;
                    }
                }
                break;
            case R.id.clMoblie:
                // false opens ChangeAccountActivity for the mobile; the email row passes true.
                ChangeAccountActivity.start(this, false, REQUEST_CODE_UPDATE_ACCOUNT);
                break;
            case R.id.clEmail:
                ChangeAccountActivity.start(this, true, REQUEST_CODE_UPDATE_ACCOUNT);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manage);
        setTitle(getString(R.string.account_manage));
        // Fixed channel list; it must be set before initViews below.
        thirdPartyChannels = Arrays.asList("xiaomi", "wechat");
        snsManager = BaseApplication.from(this).getSnsManager();
        try {
            // If the package lookup fails, the error is only printed and both Xiaomi fields stay
            // null.
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            xiaomiRedirectUrl = appInfo.metaData.getString("XIAOMI_REDIRECT_URL");
            // The first character of the stored app id is dropped before later use in
            // Long.parseLong.
            xiaomiAppId = appInfo.metaData.getString("XIAOMI_APPID").substring(1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        initViews();

        // A list passed by the caller is used as is, which avoids a network load; otherwise the
        // list is fetched.
        if(getIntent() != null && getIntent().getStringExtra(USER_OAUTH_LIST_EXTRA)  != null){
            userOauthList = JSON.parseObject(getIntent().getStringExtra(USER_OAUTH_LIST_EXTRA), UserOauthList.class);
        }
        if(userOauthList == null){
            loadUserOauthList();
        }
        else {
            refreshBindingDetails();
        }
        // The observer is tied to this activity's lifecycle, and every code posted under this key
        // triggers one bind request.
        LiveDataBus.getInstance().with("wechat_login_success", String.class).observe(this, weiXinCode -> {
            bindWeChatCode(weiXinCode);
        });


    }

    @Override
    protected void onResume() {
        // Only delegates; binding state is not refreshed on resume.
        super.onResume();
    }

}
