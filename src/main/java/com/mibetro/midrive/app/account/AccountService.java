package com.mibetro.midrive.app.account;

import com.mibetro.midrive.app.model.AccountUserPushSwitch;
import com.mibetro.midrive.app.model.AppOtaInfo;
import com.mibetro.midrive.app.model.CloudGalleryDevice;
import com.mibetro.midrive.app.model.CloudGalleryFileDetail;
import com.mibetro.midrive.app.model.CloudGalleryOverView;
import com.mibetro.midrive.app.model.Common3rdAccountBind;
import com.mibetro.midrive.app.model.DBBanner;
import com.mibetro.midrive.app.model.DeviceTokenResponse;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.app.model.FeedReplyList;
import com.mibetro.midrive.app.model.Medal;
import com.mibetro.midrive.app.model.MedalGroup;
import com.mibetro.midrive.app.model.NotifyMsgWrap;
import com.mibetro.midrive.app.model.NotifyOverViewWrap;
import com.mibetro.midrive.app.model.SimCardInfo;
import com.mibetro.midrive.app.model.ThirdPartyUserToken;
import com.mibetro.midrive.app.model.TutkDeviceInfo;
import com.mibetro.midrive.app.model.UploadAvatarQiNiuToken;
import com.mibetro.midrive.app.model.UploadToken;
import com.mibetro.midrive.app.model.UploadUrlModel;
import com.mibetro.midrive.app.model.UserOauthList;
import com.mibetro.midrive.app.model.UserRightModel;
import com.mibetro.midrive.app.model.WechatPayRequestInfo;
import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.model.SocketAccessInfo;
import com.mibetro.midrive.base.model.UserToken;

import d.a.b0;

import e.d0;

import app.typed.s;
import h.y.a_2;
import h.y.f_2;
import h.y.o;
import h.y.x;

import java.util.List;

/**
 * One method per server endpoint. Paths are written both with and without a leading slash. Keep
 * each string exactly as the server path is written rather than normalising them. The version
 * segment (V2, V3, V4) is part of the path, so V3 and V4 account calls are distinct endpoints.
 * Changing one does not change the others. Every method but getTs and getByUrl takes a single
 * request body, and every method but getByUrl wraps its result in MaiCommonResult.
 */
public interface AccountService {
    @o("accountApi/V3/userRegist")
    b0<s<MaiCommonResult<UserToken>>> registerUser(@a_2 d0 registerUserRequest);

    @o("accountApi/V2/addAccountFeedBack")
    b0<s<MaiCommonResult<Boolean>>> addFeedback(@a_2 d0 addFeedbackRequest);

    @o("accountApi/V3/userLogOut")
    b0<s<MaiCommonResult<Boolean>>> logOutUser(@a_2 d0 logOutUserRequest);

    @o("accountApi/V3/sendUserVerifyCode")
    b0<s<MaiCommonResult<String>>> sendUserVerifyCode(@a_2 d0 sendUserVerifyCodeRequest);

    /**
     * Password, Twitter, Facebook and Google logins return UserToken, but loginByWechat returns
     * ThirdPartyUserToken. Handle WeChat separately when sharing login code.
     */
    @o("accountApi/V3/userLoginPwd")
    b0<s<MaiCommonResult<UserToken>>> loginByPassword(@a_2 d0 loginByPasswordRequest);

    @o("accountApi/V3/changePwd")
    b0<s<MaiCommonResult<String>>> changePassword(@a_2 d0 changePasswordRequest);
    
    @o("/versionApi/V2/checkNewRomFromApp")
    b0<s<MaiCommonResult<AppOtaInfo>>> checkNewRomFromApp(@a_2 d0 requestBody);

    @o("/versionApi/V2/checkNewAppVersion")
    b0<s<MaiCommonResult<AppOtaInfo>>> checkNewAppVersion(@a_2 d0 requestBody);

    /**
     * The S3 and FDS pairs have identical shapes, each taking a body and returning a String. Only
     * the path tells them apart.
     */
    @o("/accountApi/V3/s3GetUploadPresignedUrl")
    b0<s<MaiCommonResult<String>>> getS3UploadPresignedUrl(@a_2 d0 requestBody);

    @o("/accountApi/V3/s3ObjectUploaded")
    b0<s<MaiCommonResult<String>>> notifyS3ObjectUploaded(@a_2 d0 requestBody);

    @o("/accountApi/V3/fdsGetUploadPresignedUrl")
    b0<s<MaiCommonResult<String>>> getFdsUploadPresignedUrl(@a_2 d0 requestBody);

    @o("/accountApi/V3/fdsObjectUploaded")
    b0<s<MaiCommonResult<String>>> notifyFdsObjectUploaded(@a_2 d0 requestBody);

    @o("accountApi/V3/emailChange")
    b0<s<MaiCommonResult<String>>> changeEmail(@a_2 d0 changeEmailRequest);

    @o("/communityApi/userHomePage")
    b0<s<MaiCommonResult<List<Feed>>>> getUserHomePage(@a_2 d0 getUserHomePageRequest);

    @o("/communityApi/viewFeedCount")
    b0<s<MaiCommonResult<Integer>>> getFeedViewCount(@a_2 d0 getFeedViewCountRequest);

    @o("/communityApi/getFeedList")
    b0<s<MaiCommonResult<List<Feed>>>> getFeedList(@a_2 d0 getFeedListRequest);

    @o("/communityApi/getFeedDetail")
    b0<s<MaiCommonResult<Feed>>> getFeedDetail(@a_2 d0 getFeedDetailRequest);

    @o("/communityApi/getMedalCountByUser")
    b0<s<MaiCommonResult<Integer>>> getMedalCountByUser(@a_2 d0 getMedalCountByUserRequest);

    @o("/communityApi/getMedalDetail")
    b0<s<MaiCommonResult<List<Medal>>>> getMedalDetail(@a_2 d0 getMedalDetailRequest);

    @o("/communityApi/getUserMedalList")
    b0<s<MaiCommonResult<List<MedalGroup>>>> getUserMedalList(@a_2 d0 getUserMedalListRequest);

    @o("/communityApi/getUserInfoById")
    b0<s<MaiCommonResult<Feed.FeedUserInfo>>> getUserInfoById(@a_2 d0 getUserInfoByIdRequest);

    @o("accountApi/channel/emailAuthentication")
    b0<s<MaiCommonResult<UserToken>>> authenticateEmail(@a_2 d0 authenticateEmailRequest);

    @o("accountApi/channel/oauthRegist")
    b0<s<MaiCommonResult<UserToken>>> registerByOauth(@a_2 d0 registerByOauthRequest);

    @o("/accountApi/V2/updateDeviceToken")
    b0<s<MaiCommonResult<DeviceTokenResponse>>> updateDeviceToken(@a_2 d0 updateDeviceTokenRequest);

    @o("accountApi/channel/twitterLogin")
    b0<s<MaiCommonResult<UserToken>>> loginByTwitter(@a_2 d0 loginByTwitterRequest);

    @o("accountApi/channel/facebookLogin")
    b0<s<MaiCommonResult<UserToken>>> loginByFacebook(@a_2 d0 loginByFacebookRequest);

    @o("accountApi/channel/googleLogin")
    b0<s<MaiCommonResult<UserToken>>> loginByGoogle(@a_2 d0 loginByGoogleRequest);

    @o("/accountApi/channel/wechatLogin")
    b0<s<MaiCommonResult<ThirdPartyUserToken>>> loginByWechat(@a_2 d0 loginByWechatRequest);

    /**
     * Bind results differ by provider. Facebook and Google bindings return UserToken, while WeChat
     * and Xiaomi return Common3rdAccountBind. Unbinds for Twitter, Facebook and Google return
     * String, while WeChat and Xiaomi return Boolean.
     */
    @o("accountApi/channel/getTwitterAuthUrl")
    b0<s<MaiCommonResult<String>>> getTwitterAuthUrl(@a_2 d0 getTwitterAuthUrlRequest);

    @o("accountApi/channel/twitterUnbind")
    b0<s<MaiCommonResult<String>>> unbindTwitter(@a_2 d0 unbindTwitterRequest);

    @o("accountApi/channel/facebookBind")
    b0<s<MaiCommonResult<UserToken>>> bindFacebook(@a_2 d0 bindFacebookRequest);

    @o("accountApi/channel/facebookUnbind")
    b0<s<MaiCommonResult<String>>> unbindFacebook(@a_2 d0 unbindFacebookRequest);

    @o("accountApi/channel/googleUnbind")
    b0<s<MaiCommonResult<String>>> unbindGoogle(@a_2 d0 unbindGoogleRequest);

    @o("accountApi/channel/googleBind")
    b0<s<MaiCommonResult<UserToken>>> bindGoogle(@a_2 d0 bindGoogleRequest);

    @o("/accountApi/channel/wechatBind")
    b0<s<MaiCommonResult<Common3rdAccountBind>>> bindWechat(@a_2 d0 bindWechatRequest);

    @o("/accountApi/channel/wechatUnbind")
    b0<s<MaiCommonResult<Boolean>>> unbindWechat(@a_2 d0 unbindWechatRequest);

    @o("/accountApi/channel/xiaomiBind")
    b0<s<MaiCommonResult<Common3rdAccountBind>>> bindXiaomi(@a_2 d0 bindXiaomiRequest);

    @o("/accountApi/channel/xiaomiUnbind")
    b0<s<MaiCommonResult<Boolean>>> unbindXiaomi(@a_2 d0 unbindXiaomiRequest);

    @o("/accountApi/channel/userOAuthList")
    b0<s<MaiCommonResult<UserOauthList>>> getUserOauthList(@a_2 d0 getUserOauthListRequest);

    @o("/wxpayApi/v2/orderWxpay")
    b0<s<MaiCommonResult<WechatPayRequestInfo>>> orderWxpay(@a_2 d0 wxpayOrderModelRequest);

    @o("accountApi/V2/getFeedbackAttachmentUploadInfo")
    b0<s<MaiCommonResult<UploadAvatarQiNiuToken>>> getFeedbackAttachmentUploadInfo(@a_2 d0 getFeedbackAttachmentUploadInfoRequest);

    @o("accountApi/V2/getFeedbackAttachmentUploadUrl")
    b0<s<MaiCommonResult<UploadUrlModel>>> getFeedbackAttachmentUploadUrl(@a_2 d0 getFeedbackAttachmentUploadUrlRequest);

    @o("/accountApi/V3/getFaceImageUploadInfo")
    b0<s<MaiCommonResult<UploadAvatarQiNiuToken>>> getFaceImageUploadInfo(@a_2 d0 getFaceImageUploadInfoRequest);

    @o("/accountApi/V3/faceImageUploaded")
    b0<s<MaiCommonResult<String>>> notifyFaceImageUploaded(@a_2 d0 requestBody);

    /**
     * The server's answer is a Long inside MaiCommonResult. A null body here reaches
     * ResultObserver.onFailure, not onSuccess.
     */
    @o("/carserviceApi/V3/addAccountCar")
    b0<s<MaiCommonResult<Long>>> addAccountCar(@a_2 d0 requestBody);

    @o("/offlineTrackApi/getUploadToken")
    b0<s<MaiCommonResult<UploadToken>>> getUploadToken(@a_2 d0 getUploadTokenRequest);

    @o("/offlineTrackApi/offlineTrackUploaded")
    b0<s<MaiCommonResult<Boolean>>> offlineTrackUploaded(@a_2 d0 offlineTrackUploadedRequest);

    @o("/offlineTrackApi/getOfflineTrackDownloadUrl")
    b0<s<MaiCommonResult<String>>> getOfflineTrackDownloadUrl(@a_2 d0 getOfflineTrackDownloadUrlRequest);

    @o("/aplipayApi/v2/orderAlipay")
    b0<s<MaiCommonResult<String>>> orderAlipay(@a_2 d0 wxpayOrderModelRequest);

    /**
     * Takes no request body, unlike the endpoints around it.
     */
    @o("baseServiceApi/V2/getTs")
    b0<s<MaiCommonResult<Long>>> getTs();

    @o("/baseServiceApi/V2/apr")
    b0<s<MaiCommonResult<Long>>> getApr(@a_2 d0 request);

    @o("/cardeviceApi/getWebsocketAddressForApp")
    b0<s<MaiCommonResult<SocketAccessInfo>>> getWebsocketAddress(@a_2 d0 request);

    @o("/dashcamApi/getTutkToken")
    b0<s<MaiCommonResult<TutkDeviceInfo>>> getTutkToken(@a_2 d0 request);

    @o("/mobiledataApi/V3/simHomestreamSearch")
    b0<s<MaiCommonResult<List<SimCardInfo>>>> searchSimHomestream(@a_2 d0 request);

    @o("/accountApi/V4/getAccountNotifyOverview")
    b0<s<MaiCommonResult<NotifyOverViewWrap>>> getAccountNotifyOverview(@a_2 d0 request);

    @o("/accountApi/V4/getAccountNotifyList")
    b0<s<MaiCommonResult<NotifyMsgWrap>>> getAccountNotifyList(@a_2 d0 request);

    @o("/accountApi/V4/accountNotifyRead")
    b0<s<MaiCommonResult<Boolean>>> markAccountNotifyRead(@a_2 d0 request);

    @o("/accountApi/V4/getAccountUserPushSwitch")
    b0<s<MaiCommonResult<AccountUserPushSwitch>>> getAccountUserPushSwitch(@a_2 d0 request);

    @o("/accountApi/V4/setAccountUserPushSwitch")
    b0<s<MaiCommonResult<Boolean>>> setAccountUserPushSwitch(@a_2 d0 request);

    @o("accountApi/V2/getUserAgreementVersion")
    b0<s<MaiCommonResult<Integer>>> getUserAgreementVersion(@a_2 d0 request);

    @o("accountApi/V2/updateUserAgreementVersion")
    b0<s<MaiCommonResult<Boolean>>> updateUserAgreementVersion(@a_2 d0 request);

    @o("/carpositionApi/getHistoryDeviceTrackWithTripId")
    b0<s<MaiCommonResult<String>>> getHistoryDeviceTrackWithTripId(@a_2 d0 request);

    @o("/accountApi/V4/getDeviceTripOverview")
    b0<s<MaiCommonResult<WheelPathReDesignBean>>> getDeviceTripOverview(@a_2 d0 request);

    /**
     * The full URL is passed as an argument instead of a fixed path. The result is a plain String,
     * not MaiCommonResult, so ResultObserver cannot observe this call.
     */
    @f_2
    b0<s<String>> getByUrl(@x String url);

    @o("baseServiceApi/V2/getDeviceConfFileUrl")
    b0<s<MaiCommonResult<String>>> getDeviceConfFileUrl(@a_2 d0 requestBody);

    /**
     * These three gallery queries share the CloudGalleryOverView result type, so one parser serves
     * all of them.
     */
    @o("/UserspaceApi/getUserSpaceBrief")
    b0<s<MaiCommonResult<CloudGalleryOverView>>> getUserSpaceBrief(@a_2 d0 userIdInfo);

    @o("/UserspaceApi/getFilesByUser")
    b0<s<MaiCommonResult<CloudGalleryOverView>>> getFilesByUser(@a_2 d0 request);

    @o("/UserspaceApi/getNearRecycleFiles")
    b0<s<MaiCommonResult<CloudGalleryOverView>>> getNearRecycleFiles(@a_2 d0 request);

    @o("/UserspaceApi/recycleFile")
    b0<s<MaiCommonResult<List<String>>>> recycleFile(@a_2 d0 request);

    @o("/UserspaceApi/getFilesByFileIdList")
    b0<s<MaiCommonResult<List<CloudGalleryFileDetail>>>> getFilesByFileIdList(@a_2 d0 request);

    @o("/UserspaceApi/getDeviceStats")
    b0<s<MaiCommonResult<List<CloudGalleryDevice>>>> getDeviceStats(@a_2 d0 request);

    /**
     * The three data-download calls return the same DownloadData type. closeAccount and
     * cancelCloseAccount both return CloseStatus.
     */
    @o("/userDataSecurityApi/refreshDownloadUrl")
    b0<s<MaiCommonResult<UserRightModel.DownloadData>>> refreshDownloadUrl(@a_2 d0 request);

    @o("/userDataSecurityApi/accountDataDownload")
    b0<s<MaiCommonResult<UserRightModel.DownloadData>>> downloadAccountData(@a_2 d0 request);

    @o("/userDataSecurityApi/createAccountDataDownload")
    b0<s<MaiCommonResult<UserRightModel.DownloadData>>> createAccountDataDownload(@a_2 d0 request);

    @o("/userDataSecurityApi/closeAccount")
    b0<s<MaiCommonResult<UserRightModel.CloseStatus>>> closeAccount(@a_2 d0 request);

    @o("/userDataSecurityApi/closeAccountCancel")
    b0<s<MaiCommonResult<UserRightModel.CloseStatus>>> cancelCloseAccount(@a_2 d0 request);

    /**
     * A separate endpoint from closeAccount, with a Boolean result instead of CloseStatus.
     */
    @o("/accountApi/logicallyDeleted")
    b0<s<MaiCommonResult<Boolean>>> logicallyDeleteAccount(@a_2 d0 requestBody);

    @o("/communityApi/getBannerList")
    b0<s<MaiCommonResult<List<DBBanner>>>> getBannerList(@a_2 d0 request);

    @o("/communityApi/getBoardList")
    b0<s<MaiCommonResult<List<FeedBoard>>>> getBoardList(@a_2 d0 request);

    @o("/communityApi/getReplyList")
    b0<s<MaiCommonResult<FeedReplyList>>> getReplyList(@a_2 d0 request);

    @o("/communityApi/shareFeed")
    b0<s<MaiCommonResult<Integer>>> shareFeed(@a_2 d0 request);

    @o("/communityApi/pickFeed")
    b0<s<MaiCommonResult<Integer>>> pickFeed(@a_2 d0 request);

    @o("/communityApi/replyFeed")
    b0<s<MaiCommonResult<String>>> replyFeed(@a_2 d0 request);

    @o("/communityApi/reportFeed")
    b0<s<MaiCommonResult<Boolean>>> reportFeed(@a_2 d0 request);

    @o("/communityApi/deleteFeed")
    b0<s<MaiCommonResult<Boolean>>> deleteFeed(@a_2 d0 request);

    @o("/communityApi/getBoardListForPublish")
    b0<s<MaiCommonResult<List<FeedBoard>>>> getBoardListForPublish(@a_2 d0 request);
}
