/*
 * Receives WeChat SDK callbacks for this app. Login authorization results are handled here and
 * reported to the rest of the app, while share results are handed to the parent share activity.
 */
package com.mibetro.midrive.app.wxapi;

import android.widget.Toast;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.share.activity.WXShareActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WXEntryActivity extends WXShareActivity {

    @Override
    public void onResp(BaseResp resp) {
        // Response types other than authorization and send-message match no case, so nothing
        // happens and the activity is not finished by this method.
        switch (resp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH: // authorization (login)
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        final String code = ((SendAuth.Resp) resp).code;
                        // The activity does not exchange the authorization code itself; it posts
                        // the code to whatever observes "wechat_login_success" on the bus.
                        LiveDataBus.getInstance().with("wechat_login_success", String.class).postValue(code);
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        Toast.makeText(WXEntryActivity.this, getString(R.string.cancel_authorization), Toast.LENGTH_SHORT).show();
                        break;
                    case BaseResp.ErrCode.ERR_AUTH_DENIED:
                        Toast.makeText(WXEntryActivity.this, getString(R.string.to_authorize), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
                // Runs for every authorization outcome, including error codes not listed above, so
                // this screen closes after any login attempt.
                finish();
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX: // share
                // Sharing results are left entirely to WXShareActivity, including whether to
                // finish.
                super.onResp(resp);
                break;
        }
    }
}
