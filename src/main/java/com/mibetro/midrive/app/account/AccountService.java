/*
 * Declares the Retrofit endpoints the account client calls: account, login and third-party
 * binding, version checks, uploads, community feeds, notifications, payments, cloud gallery and
 * data-rights requests. Most methods are POSTs that carry a RequestBody built by the caller. Each
 * returns an RxJava Observable of the raw Retrofit Response, so the HTTP status stays visible next
 * to the MaiCommonResult envelope. Paths with a leading slash resolve against the root of the base
 * URL's host, while paths without one are appended to any path the base URL carries.
 */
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

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import java.util.List;

public interface AccountService {
    /**
     * Registration returns the new session as a UserToken, the same type returned by password
     * login, email authentication, OAuth registration and the Twitter, Facebook and Google logins.
     */
    @POST("accountApi/V3/userRegist")
    Observable<Response<MaiCommonResult<UserToken>>> registerUser(@Body RequestBody registerUserRequest);

    @POST("accountApi/V2/addAccountFeedBack")
    Observable<Response<MaiCommonResult<Boolean>>> addFeedback(@Body RequestBody addFeedbackRequest);

    @POST("accountApi/V3/userLogOut")
    Observable<Response<MaiCommonResult<Boolean>>> logOutUser(@Body RequestBody logOutUserRequest);

    /**
     * The verify-code and password-change calls return a String payload rather than the Boolean
     * that logOutUser and addFeedback return.
     */
    @POST("accountApi/V3/sendUserVerifyCode")
    Observable<Response<MaiCommonResult<String>>> sendUserVerifyCode(@Body RequestBody sendUserVerifyCodeRequest);

    @POST("accountApi/V3/userLoginPwd")
    Observable<Response<MaiCommonResult<UserToken>>> loginByPassword(@Body RequestBody loginByPasswordRequest);

    @POST("accountApi/V3/changePwd")
    Observable<Response<MaiCommonResult<String>>> changePassword(@Body RequestBody changePasswordRequest);
    
    /**
     * Both version checks share the AppOtaInfo response type and use leading-slash paths, so any
     * path segment of the base URL is dropped for them.
     */
    @POST("/versionApi/V2/checkNewRomFromApp")
    Observable<Response<MaiCommonResult<AppOtaInfo>>> checkNewRomFromApp(@Body RequestBody requestBody);

    @POST("/versionApi/V2/checkNewAppVersion")
    Observable<Response<MaiCommonResult<AppOtaInfo>>> checkNewAppVersion(@Body RequestBody requestBody);

    /**
     * The S3 and FDS variants mirror each other exactly: each side is a URL request plus an
     * uploaded notice, and all four results are typed as String.
     */
    @POST("/accountApi/V3/s3GetUploadPresignedUrl")
    Observable<Response<MaiCommonResult<String>>> getS3UploadPresignedUrl(@Body RequestBody requestBody);

    @POST("/accountApi/V3/s3ObjectUploaded")
    Observable<Response<MaiCommonResult<String>>> notifyS3ObjectUploaded(@Body RequestBody requestBody);

    @POST("/accountApi/V3/fdsGetUploadPresignedUrl")
    Observable<Response<MaiCommonResult<String>>> getFdsUploadPresignedUrl(@Body RequestBody requestBody);

    @POST("/accountApi/V3/fdsObjectUploaded")
    Observable<Response<MaiCommonResult<String>>> notifyFdsObjectUploaded(@Body RequestBody requestBody);

    @POST("accountApi/V3/emailChange")
    Observable<Response<MaiCommonResult<String>>> changeEmail(@Body RequestBody changeEmailRequest);

    /**
     * Community calls return a Feed, a list of Feed, an Integer count or a Feed.FeedUserInfo; each
     * list comes back whole inside one MaiCommonResult.
     */
    @POST("/communityApi/userHomePage")
    Observable<Response<MaiCommonResult<List<Feed>>>> getUserHomePage(@Body RequestBody getUserHomePageRequest);

    @POST("/communityApi/viewFeedCount")
    Observable<Response<MaiCommonResult<Integer>>> getFeedViewCount(@Body RequestBody getFeedViewCountRequest);

    @POST("/communityApi/getFeedList")
    Observable<Response<MaiCommonResult<List<Feed>>>> getFeedList(@Body RequestBody getFeedListRequest);

    @POST("/communityApi/getFeedDetail")
    Observable<Response<MaiCommonResult<Feed>>> getFeedDetail(@Body RequestBody getFeedDetailRequest);

    @POST("/communityApi/getMedalCountByUser")
    Observable<Response<MaiCommonResult<Integer>>> getMedalCountByUser(@Body RequestBody getMedalCountByUserRequest);

    @POST("/communityApi/getMedalDetail")
    Observable<Response<MaiCommonResult<List<Medal>>>> getMedalDetail(@Body RequestBody getMedalDetailRequest);

    @POST("/communityApi/getUserMedalList")
    Observable<Response<MaiCommonResult<List<MedalGroup>>>> getUserMedalList(@Body RequestBody getUserMedalListRequest);

    @POST("/communityApi/getUserInfoById")
    Observable<Response<MaiCommonResult<Feed.FeedUserInfo>>> getUserInfoById(@Body RequestBody getUserInfoByIdRequest);

    /**
     * These accountApi/channel paths have no leading slash and append to the base URL's path,
     * whereas the wechat, xiaomi, userOAuthList and oauth channel paths below start at the host
     * root.
     */
    @POST("accountApi/channel/emailAuthentication")
    Observable<Response<MaiCommonResult<UserToken>>> authenticateEmail(@Body RequestBody authenticateEmailRequest);

    @POST("accountApi/channel/oauthRegist")
    Observable<Response<MaiCommonResult<UserToken>>> registerByOauth(@Body RequestBody registerByOauthRequest);

    /**
     * Starts at the host root, unlike the relative accountApi/V2 feedback path above, and returns
     * its own DeviceTokenResponse type.
     */
    @POST("/accountApi/V2/updateDeviceToken")
    Observable<Response<MaiCommonResult<DeviceTokenResponse>>> updateDeviceToken(@Body RequestBody updateDeviceTokenRequest);

    @POST("accountApi/channel/twitterLogin")
    Observable<Response<MaiCommonResult<UserToken>>> loginByTwitter(@Body RequestBody loginByTwitterRequest);

    @POST("accountApi/channel/facebookLogin")
    Observable<Response<MaiCommonResult<UserToken>>> loginByFacebook(@Body RequestBody loginByFacebookRequest);

    @POST("accountApi/channel/googleLogin")
    Observable<Response<MaiCommonResult<UserToken>>> loginByGoogle(@Body RequestBody loginByGoogleRequest);

    /**
     * WeChat login is the only login here that returns ThirdPartyUserToken instead of UserToken,
     * so its result has to be read as a different type.
     */
    @POST("/accountApi/channel/wechatLogin")
    Observable<Response<MaiCommonResult<ThirdPartyUserToken>>> loginByWechat(@Body RequestBody loginByWechatRequest);

    @POST("accountApi/channel/getTwitterAuthUrl")
    Observable<Response<MaiCommonResult<String>>> getTwitterAuthUrl(@Body RequestBody getTwitterAuthUrlRequest);

    /**
     * Unbinding Twitter, Facebook or Google yields a String, while unbinding WeChat or Xiaomi
     * yields a Boolean.
     */
    @POST("accountApi/channel/twitterUnbind")
    Observable<Response<MaiCommonResult<String>>> unbindTwitter(@Body RequestBody unbindTwitterRequest);

    /**
     * Facebook and Google binding return a UserToken, whereas WeChat and Xiaomi binding return
     * Common3rdAccountBind, so callers must read different result types.
     */
    @POST("accountApi/channel/facebookBind")
    Observable<Response<MaiCommonResult<UserToken>>> bindFacebook(@Body RequestBody bindFacebookRequest);

    @POST("accountApi/channel/facebookUnbind")
    Observable<Response<MaiCommonResult<String>>> unbindFacebook(@Body RequestBody unbindFacebookRequest);

    @POST("accountApi/channel/googleUnbind")
    Observable<Response<MaiCommonResult<String>>> unbindGoogle(@Body RequestBody unbindGoogleRequest);

    @POST("accountApi/channel/googleBind")
    Observable<Response<MaiCommonResult<UserToken>>> bindGoogle(@Body RequestBody bindGoogleRequest);

    @POST("/accountApi/channel/wechatBind")
    Observable<Response<MaiCommonResult<Common3rdAccountBind>>> bindWechat(@Body RequestBody bindWechatRequest);

    @POST("/accountApi/channel/wechatUnbind")
    Observable<Response<MaiCommonResult<Boolean>>> unbindWechat(@Body RequestBody unbindWechatRequest);

    @POST("/accountApi/channel/xiaomiBind")
    Observable<Response<MaiCommonResult<Common3rdAccountBind>>> bindXiaomi(@Body RequestBody bindXiaomiRequest);

    @POST("/accountApi/channel/xiaomiUnbind")
    Observable<Response<MaiCommonResult<Boolean>>> unbindXiaomi(@Body RequestBody unbindXiaomiRequest);

    @POST("/accountApi/channel/userOAuthList")
    Observable<Response<MaiCommonResult<UserOauthList>>> getUserOauthList(@Body RequestBody getUserOauthListRequest);

    /**
     * Both payment orders take a caller-built body; the WeChat Pay order yields a structured
     * WechatPayRequestInfo, while orderAlipay returns a plain String.
     */
    @POST("/wxpayApi/v2/orderWxpay")
    Observable<Response<MaiCommonResult<WechatPayRequestInfo>>> orderWxpay(@Body RequestBody wxpayOrderModelRequest);

    /**
     * Feedback and face-image upload info both return UploadAvatarQiNiuToken, and the feedback
     * upload URL call returns UploadUrlModel; face-image completion goes through
     * notifyFaceImageUploaded with a String result.
     */
    @POST("accountApi/V2/getFeedbackAttachmentUploadInfo")
    Observable<Response<MaiCommonResult<UploadAvatarQiNiuToken>>> getFeedbackAttachmentUploadInfo(@Body RequestBody getFeedbackAttachmentUploadInfoRequest);

    @POST("accountApi/V2/getFeedbackAttachmentUploadUrl")
    Observable<Response<MaiCommonResult<UploadUrlModel>>> getFeedbackAttachmentUploadUrl(@Body RequestBody getFeedbackAttachmentUploadUrlRequest);

    @POST("/accountApi/V3/getFaceImageUploadInfo")
    Observable<Response<MaiCommonResult<UploadAvatarQiNiuToken>>> getFaceImageUploadInfo(@Body RequestBody getFaceImageUploadInfoRequest);

    @POST("/accountApi/V3/faceImageUploaded")
    Observable<Response<MaiCommonResult<String>>> notifyFaceImageUploaded(@Body RequestBody requestBody);

    /**
     * The Long result is boxed, so the envelope can hold null where a primitive would read 0.
     */
    @POST("/carserviceApi/V3/addAccountCar")
    Observable<Response<MaiCommonResult<Long>>> addAccountCar(@Body RequestBody requestBody);

    /**
     * The offline-track calls have three different result types: UploadToken, a Boolean from
     * offlineTrackUploaded and a String from the download-URL call.
     */
    @POST("/offlineTrackApi/getUploadToken")
    Observable<Response<MaiCommonResult<UploadToken>>> getUploadToken(@Body RequestBody getUploadTokenRequest);

    @POST("/offlineTrackApi/offlineTrackUploaded")
    Observable<Response<MaiCommonResult<Boolean>>> offlineTrackUploaded(@Body RequestBody offlineTrackUploadedRequest);

    @POST("/offlineTrackApi/getOfflineTrackDownloadUrl")
    Observable<Response<MaiCommonResult<String>>> getOfflineTrackDownloadUrl(@Body RequestBody getOfflineTrackDownloadUrlRequest);

    @POST("/aplipayApi/v2/orderAlipay")
    Observable<Response<MaiCommonResult<String>>> orderAlipay(@Body RequestBody wxpayOrderModelRequest);

    /**
     * This is the only endpoint with no parameter at all, so Retrofit sends the POST with an empty
     * body; the result is a boxed Long.
     */
    @POST("baseServiceApi/V2/getTs")
    Observable<Response<MaiCommonResult<Long>>> getTs();

    @POST("/baseServiceApi/V2/apr")
    Observable<Response<MaiCommonResult<Long>>> getApr(@Body RequestBody request);

    @POST("/cardeviceApi/getWebsocketAddressForApp")
    Observable<Response<MaiCommonResult<SocketAccessInfo>>> getWebsocketAddress(@Body RequestBody request);

    @POST("/dashcamApi/getTutkToken")
    Observable<Response<MaiCommonResult<TutkDeviceInfo>>> getTutkToken(@Body RequestBody request);

    /**
     * The whole search result arrives as a List of SimCardInfo inside one envelope.
     */
    @POST("/mobiledataApi/V3/simHomestreamSearch")
    Observable<Response<MaiCommonResult<List<SimCardInfo>>>> searchSimHomestream(@Body RequestBody request);

    /**
     * The notification calls live under accountApi/V4: the overview and list calls each use a
     * wrapper type, while marking as read and setting the push switch return Boolean.
     */
    @POST("/accountApi/V4/getAccountNotifyOverview")
    Observable<Response<MaiCommonResult<NotifyOverViewWrap>>> getAccountNotifyOverview(@Body RequestBody request);

    @POST("/accountApi/V4/getAccountNotifyList")
    Observable<Response<MaiCommonResult<NotifyMsgWrap>>> getAccountNotifyList(@Body RequestBody request);

    @POST("/accountApi/V4/accountNotifyRead")
    Observable<Response<MaiCommonResult<Boolean>>> markAccountNotifyRead(@Body RequestBody request);

    @POST("/accountApi/V4/getAccountUserPushSwitch")
    Observable<Response<MaiCommonResult<AccountUserPushSwitch>>> getAccountUserPushSwitch(@Body RequestBody request);

    @POST("/accountApi/V4/setAccountUserPushSwitch")
    Observable<Response<MaiCommonResult<Boolean>>> setAccountUserPushSwitch(@Body RequestBody request);

    /**
     * The agreement version is read as an Integer, and the update is acknowledged with a Boolean.
     */
    @POST("accountApi/V2/getUserAgreementVersion")
    Observable<Response<MaiCommonResult<Integer>>> getUserAgreementVersion(@Body RequestBody request);

    @POST("accountApi/V2/updateUserAgreementVersion")
    Observable<Response<MaiCommonResult<Boolean>>> updateUserAgreementVersion(@Body RequestBody request);

    /**
     * The track comes back as a single String rather than a parsed model; getDeviceTripOverview
     * beside it returns a WheelPathReDesignBean.
     */
    @POST("/carpositionApi/getHistoryDeviceTrackWithTripId")
    Observable<Response<MaiCommonResult<String>>> getHistoryDeviceTrackWithTripId(@Body RequestBody request);

    @POST("/accountApi/V4/getDeviceTripOverview")
    Observable<Response<MaiCommonResult<WheelPathReDesignBean>>> getDeviceTripOverview(@Body RequestBody request);

    @GET
    Observable<Response<String>> getByUrl(@Url String url);

    /**
     * Both configuration-file URL calls return a String; this one is relative under
     * baseServiceApi, while getConfFileUrl starts at the host root under accountApi/V2.
     */
    @POST("baseServiceApi/V2/getDeviceConfFileUrl")
    Observable<Response<MaiCommonResult<String>>> getDeviceConfFileUrl(@Body RequestBody requestBody);

    /**
     * getUserSpaceBrief, getFilesByUser and getNearRecycleFiles all return CloudGalleryOverView,
     * so one model is filled from three endpoints.
     */
    @POST("/UserspaceApi/getUserSpaceBrief")
    Observable<Response<MaiCommonResult<CloudGalleryOverView>>> getUserSpaceBrief(@Body RequestBody userIdInfo);

    @POST("/UserspaceApi/getFilesByUser")
    Observable<Response<MaiCommonResult<CloudGalleryOverView>>> getFilesByUser(@Body RequestBody request);

    @POST("/UserspaceApi/getNearRecycleFiles")
    Observable<Response<MaiCommonResult<CloudGalleryOverView>>> getNearRecycleFiles(@Body RequestBody request);

    /**
     * Returns a list of Strings, while getFilesByFileIdList takes its ids in the body and returns
     * CloudGalleryFileDetail items.
     */
    @POST("/UserspaceApi/recycleFile")
    Observable<Response<MaiCommonResult<List<String>>>> recycleFile(@Body RequestBody request);

    @POST("/UserspaceApi/getFilesByFileIdList")
    Observable<Response<MaiCommonResult<List<CloudGalleryFileDetail>>>> getFilesByFileIdList(@Body RequestBody request);

    @POST("/UserspaceApi/getDeviceStats")
    Observable<Response<MaiCommonResult<List<CloudGalleryDevice>>>> getDeviceStats(@Body RequestBody request);

    /**
     * The three data-download calls share UserRightModel.DownloadData, and closing an account or
     * cancelling the closure share UserRightModel.CloseStatus.
     */
    @POST("/userDataSecurityApi/refreshDownloadUrl")
    Observable<Response<MaiCommonResult<UserRightModel.DownloadData>>> refreshDownloadUrl(@Body RequestBody request);

    @POST("/userDataSecurityApi/accountDataDownload")
    Observable<Response<MaiCommonResult<UserRightModel.DownloadData>>> downloadAccountData(@Body RequestBody request);

    @POST("/userDataSecurityApi/createAccountDataDownload")
    Observable<Response<MaiCommonResult<UserRightModel.DownloadData>>> createAccountDataDownload(@Body RequestBody request);

    @POST("/userDataSecurityApi/closeAccount")
    Observable<Response<MaiCommonResult<UserRightModel.CloseStatus>>> closeAccount(@Body RequestBody request);

    @POST("/userDataSecurityApi/closeAccountCancel")
    Observable<Response<MaiCommonResult<UserRightModel.CloseStatus>>> cancelCloseAccount(@Body RequestBody request);

    /**
     * Unlike closeAccount, this returns only a Boolean, and it sits under accountApi rather than
     * userDataSecurityApi.
     */
    @POST("/accountApi/logicallyDeleted")
    Observable<Response<MaiCommonResult<Boolean>>> logicallyDeleteAccount(@Body RequestBody requestBody);

    /**
     * The board lists for browsing and for publishing share the FeedBoard type, while banners use
     * DBBanner.
     */
    @POST("/communityApi/getBannerList")
    Observable<Response<MaiCommonResult<List<DBBanner>>>> getBannerList(@Body RequestBody request);

    @POST("/communityApi/getBoardList")
    Observable<Response<MaiCommonResult<List<FeedBoard>>>> getBoardList(@Body RequestBody request);

    @POST("/communityApi/getReplyList")
    Observable<Response<MaiCommonResult<FeedReplyList>>> getReplyList(@Body RequestBody request);

    /**
     * shareFeed and pickFeed both return an Integer, replyFeed returns a String, and reportFeed
     * and deleteFeed return Boolean.
     */
    @POST("/communityApi/shareFeed")
    Observable<Response<MaiCommonResult<Integer>>> shareFeed(@Body RequestBody request);

    @POST("/communityApi/pickFeed")
    Observable<Response<MaiCommonResult<Integer>>> pickFeed(@Body RequestBody request);

    @POST("/communityApi/replyFeed")
    Observable<Response<MaiCommonResult<String>>> replyFeed(@Body RequestBody request);

    @POST("/communityApi/reportFeed")
    Observable<Response<MaiCommonResult<Boolean>>> reportFeed(@Body RequestBody request);

    @POST("/communityApi/deleteFeed")
    Observable<Response<MaiCommonResult<Boolean>>> deleteFeed(@Body RequestBody request);

    @POST("/communityApi/getBoardListForPublish")
    Observable<Response<MaiCommonResult<List<FeedBoard>>>> getBoardListForPublish(@Body RequestBody request);

    @POST("/accountApi/V2/getConfFileUrl")
    Observable<Response<MaiCommonResult<String>>> getConfFileUrl(@Body RequestBody request);

    @POST("/accountApi/V4/getUnreadCount")
    Observable<Response<MaiCommonResult<Integer>>> getUnreadCount(@Body RequestBody request);

    /**
     * A GET that sends feedId as a query parameter, and Retrofit omits the parameter when feedId
     * is null. As with getByUrl, the raw body is a String outside the envelope.
     */
    @GET("/communityApi/getFeedContent")
    Observable<Response<String>> getFeedContent(@Query("feedId") String feedId);

    /**
     * submitJson, getUploadPolicy and getUploadKey all return String results, so any structure
     * inside them is left for the caller to parse.
     */
    @POST("/baseServiceApi/V2/submitJson")
    Observable<Response<MaiCommonResult<String>>> submitJson(@Body RequestBody request);

    @POST("/accountApi/V3/getUploadPolicy")
    Observable<Response<MaiCommonResult<String>>> getUploadPolicy(@Body RequestBody request);

    @POST("/accountApi/V3/getUploadKey")
    Observable<Response<MaiCommonResult<String>>> getUploadKey(@Body RequestBody request);

    /**
     * The generic oauthBind and oauthUnbind sit beside the per-provider calls above, and both
     * return Boolean.
     */
    @POST("/accountApi/channel/oauthBind")
    Observable<Response<MaiCommonResult<Boolean>>> bindOauthChannel(@Body RequestBody request);

    @POST("/accountApi/channel/oauthUnbind")
    Observable<Response<MaiCommonResult<Boolean>>> unbindOauthChannel(@Body RequestBody request);

    @POST("/accountApi/V4/deleteByIdList")
    Observable<Response<MaiCommonResult<Boolean>>> deleteByIdList(@Body RequestBody request);
}
