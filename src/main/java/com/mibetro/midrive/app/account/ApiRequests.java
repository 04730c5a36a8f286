/*
 * Builds the app's requests to the account backend and returns each one as an RxJava Observable of
 * the parsed result. Every public method passes a request callback, written as an anonymous
 * ApiRequest or a lambda, that receives an AccountService and calls one endpoint; the callback is
 * wrapped in a TokenInjectingCallAdapter and then in an ApiObservable. Most requests put their
 * fields in a HashMap and pass it through buildSignedBody, which adds identity, time and a
 * signature taken from AccountBridge and the app config. A few send raw JSON, a URL, a path value
 * or no body. buildSignedBody runs inside the callback, so the timestamp, token and signature are
 * read when the body is built, but a map filled before the wrapper is created keeps the caller's
 * other values from the moment the method was called.
 */
package com.mibetro.midrive.app.account;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.mibetro.key.MibetroKeyUtils;
import com.mibetro.midrive.app.MiDrive;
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
import com.mibetro.midrive.app.model.FeedReply;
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
import com.mibetro.midrive.app.model.WechatPayRequestInfo;
import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.http.ApiObservable;
import com.mibetro.midrive.base.http.ApiRequest;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.model.SocketAccessInfo;

import io.reactivex.Observable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Has no instance state: every member is static, and the one shared constant is DEFAULT_COUNT.
 */
public class ApiRequests {

    /**
     * Page size that getWheelPathStatistics sends as "count"; the other paged calls take their
     * size from the caller.
     */
    public static final int DEFAULT_COUNT = 10;

    /**
     * Sends the agreement version to updateUserAgreementVersion in a signed body. The map is
     * created inside call, so each run of the request starts from a new map.
     */
    public static Observable<MaiCommonResult<Boolean>> submitAgreement(final int agreementVersion) {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(new ApiRequest<MaiCommonResult<Boolean>, AccountService>() {
            @Override
            public Observable<Response<MaiCommonResult<Boolean>>> call(AccountService service) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("agreementVersion", agreementVersion);
                return service.updateUserAgreementVersion(buildSignedBody(params));
            }
        }));
    }

    /**
     * Asks for the address of the signed app config. The body is sent as the caller built it.
     */
    public static Observable<MaiCommonResult<String>> requestAppConfig(final String body) {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(service -> service.getConfFileUrl(RequestBody.create(MediaType.parse("application/json"), body))));
    }

    /**
     * Fetches the signed app config from the address that requestAppConfig returned.
     */
    public static Observable<String> downloadAppConfig(final String url) {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(service -> service.getByUrl(url)));
    }

    /**
     * Wraps the feed id in a signed body. The boxed result reports the outcome of the delete
     * endpoint.
     */
    public static Observable<MaiCommonResult<Boolean>> deleteFeed(final String feedId) {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(new ApiRequest<MaiCommonResult<Boolean>, AccountService>() {
            @Override
            public Observable<Response<MaiCommonResult<Boolean>>> call(AccountService service) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("feedId", feedId);
                return service.deleteFeed(buildSignedBody(params));
            }
        }));
    }

    /**
     * The feed id goes straight to the service method and not into a signed body, so this class
     * adds no uuid, ts, token or sig for this request.
     */
    public static Observable<String> getFeedContent(final String feedId) {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(new ApiRequest<String, AccountService>() {
            @Override
            public Observable<Response<String>> call(AccountService service) {
                return service.getFeedContent(feedId);
            }
        }));
    }

    /**
     * The caller's JSON goes out unchanged as application/json, with none of the fields that
     * buildSignedBody would add.
     */
    public static Observable<MaiCommonResult<String>> submitJson(final String json) {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(new ApiRequest<MaiCommonResult<String>, AccountService>() {
            @Override
            public Observable<Response<MaiCommonResult<String>>> call(AccountService service) {
                return service.submitJson(RequestBody.create(MediaType.parse("application/json"), json));
            }
        }));
    }

    /**
     * The map passed in starts empty, so the body holds only the fields that buildSignedBody adds.
     * getFeedBoardsAll builds the same body for a different endpoint.
     */
    public static Observable<MaiCommonResult<List<FeedBoard>>> getFeedBoards() {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(new ApiRequest<MaiCommonResult<List<FeedBoard>>, AccountService>() {
            @Override
            public Observable<Response<MaiCommonResult<List<FeedBoard>>>> call(AccountService service) {
                return service.getBoardList(buildSignedBody(new HashMap<String, Object>()));
            }
        }));
    }

    /**
     * Same empty signed body as getFeedBoards, sent to the board list used for publishing.
     */
    public static Observable<MaiCommonResult<List<FeedBoard>>> getFeedBoardsAll() {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(new ApiRequest<MaiCommonResult<List<FeedBoard>>, AccountService>() {
            @Override
            public Observable<Response<MaiCommonResult<List<FeedBoard>>>> call(AccountService service) {
                return service.getBoardListForPublish(buildSignedBody(new HashMap<String, Object>()));
            }
        }));
    }

    /**
     * Sends no body, so unlike the signed calls it does not read a timestamp or token from
     * AccountBridge.
     */
    public static Observable<MaiCommonResult<Long>> getServerTime() {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(new ApiRequest<MaiCommonResult<Long>, AccountService>() {
            @Override
            public Observable<Response<MaiCommonResult<Long>>> call(AccountService service) {
                return service.getTs();
            }
        }));
    }

    /**
     * Empty signed body, so the user is identified only by the uuid and token that buildSignedBody
     * adds.
     */
    public static Observable<MaiCommonResult<Integer>> getUnreadCount() {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(new ApiRequest<MaiCommonResult<Integer>, AccountService>() {
            @Override
            public Observable<Response<MaiCommonResult<Integer>>> call(AccountService service) {
                return service.getUnreadCount(buildSignedBody(new HashMap<String, Object>()));
            }
        }));
    }

    public static Observable<MaiCommonResult<UserOauthList>> getOauthList() {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(service -> {
            HashMap<String, Object> params = new HashMap<>();
            // The channel put here comes from the platform plugins. buildSignedBody finds the key
            // already present and signs with this value instead of the app-config channel.
            params.put("channel", MiDrive.loadPlatformPlugins().getChannelId());
            return service.getUserOauthList(buildSignedBody(params));
        }));
    }

    public static Observable<MaiCommonResult<Long>> reportDeviceInfo() {
        // This map is filled when reportDeviceInfo is called, not when the request runs, so the
        // app version and Build fields describe the moment of the call. buildSignedBody later
        // writes its own keys into this same map.
        HashMap<String, Object> params = new HashMap<>();
        params.put("system", "android");
        params.put("appVersion", MiDrive.getAppVersionName(BaseApplication.getAppContext()));
        params.put("manufacturer", android.os.Build.MANUFACTURER);
        params.put("brand", android.os.Build.BRAND);
        params.put("model", android.os.Build.MODEL);
        params.put("product", Build.PRODUCT);
        params.put("version", Build.VERSION.RELEASE);
        params.put("sdk", Build.VERSION.SDK_INT);
        params.put("applicationId", "com.mibetro.midrive.app");
        params.put("appFlavor", "all_70mai");
        // If call(service) runs more than once for this request, the map still holds the channel
        // left by the earlier buildSignedBody, so that value is reused, while uuid, ts, token and
        // sig are replaced with new ones.
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(service -> {
            return service.getApr(buildSignedBody(params));
        }));
    }

    /**
     * The device id is added inside the lambda, so a new map is built and signed on each run.
     */
    public static Observable<MaiCommonResult<SocketAccessInfo>> getSocketAccess(final String deviceId) {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(service -> {
            HashMap<String, Object> params = new HashMap<>();
            params.put("deviceId", deviceId);
            return service.getWebsocketAddress(buildSignedBody(params));
        }));
    }

    public static Observable<MaiCommonResult<TutkDeviceInfo>> getTutkDeviceInfo(final String deviceId) {
        // Filled before the wrapper is created, so the device id is fixed here and the map is
        // shared by every run of the lambda below.
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceId", deviceId);
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(service -> service.getTutkToken(buildSignedBody(params))));
    }

    /**
     * This is the only method here whose return type is ApiObservable rather than Observable. The map is
     * built when the method is called and signed when the call runs.
     */
    public static ApiObservable<MaiCommonResult<DeviceTokenResponse>> registerDeviceToken(String deviceToken) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceToken", deviceToken);
        return new ApiObservable<MaiCommonResult<DeviceTokenResponse>>(new TokenInjectingCallAdapter<>(service -> service.updateDeviceToken(buildSignedBody(params))));
    }


    /**
     * Sends the feed id in a signed body; the Integer result is passed back unchanged.
     */
    public static Observable<MaiCommonResult<Integer>> shareFeed(final String feedId) {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(new ApiRequest<MaiCommonResult<Integer>, AccountService>() {
            @Override
            public Observable<Response<MaiCommonResult<Integer>>> call(AccountService service) {

                HashMap<String, Object> params = new HashMap<>();
                params.put("feedId", feedId);
                return service.shareFeed(buildSignedBody(params));
            }
        }));
    }

    public static Observable<MaiCommonResult<List<SimCardInfo>>> getSimCardList(final String sn) {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(service -> {
            HashMap<String, Object> params = new HashMap<>();
            // The serial number passed in as sn is sent under the key deviceId.
            params.put("deviceId", sn);
            return service.searchSimHomestream(buildSignedBody(params));
        }));
    }

    /**
     * Signed request for one feed's view count, keyed by feedId.
     */
    public static Observable<MaiCommonResult<Integer>> getFeedViewCount(final String feedId) {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(new ApiRequest<MaiCommonResult<Integer>, AccountService>() {
            @Override
            public Observable<Response<MaiCommonResult<Integer>>> call(AccountService service) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("feedId", feedId);
                return service.getFeedViewCount(buildSignedBody(params));
            }
        }));
    }

    /**
     * Sends the code to service.bindWechat in a signed body, so the current uuid and token go with
     * it.
     */
    public static Observable<MaiCommonResult<Common3rdAccountBind>> bindThirdAccount(final String code) {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(service -> {
            HashMap<String, Object> params = new HashMap<>();
            params.put("code", code);
            return service.bindWechat(buildSignedBody(params));
        }));
    }

    public static Observable<MaiCommonResult<ThirdPartyUserToken>> getThirdPartyToken(final String code) {
        // Builds its own signed fields and does not call buildSignedBody. The signed string has no
        // token, and the body goes out through buildJsonBody, so no token key is sent.
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(service -> {
            HashMap<String, Object> params = new HashMap<>();
            // The value from getServerTime is added to the local clock, which is the same way
            // buildSignedBody forms ts. Example: a clock of 1,000,000 ms and a value of 5,000 give
            // a ts of 1,005,000.
            long ts = System.currentTimeMillis() + AccountBridge.requireInstance().getServerTime();
            // The channel comes from the app config, not from the platform plugins that
            // getOauthList uses.
            long channel = AppConfigManager.getInstance().getAppConfigs().appDeviceType.channel;
            String uuid = AccountBridge.requireInstance().getUserId();
            MibetroKeyUtils keyUtils = new MibetroKeyUtils();
            // Example: with uuid "u9" and channel 3, the signed string is "u93". buildSignedBody
            // would put the token, or an empty string, in front of it.
            String sig = keyUtils.signWithSuffix(channel, ts, uuid + channel);
            // deviceType carries the plugin channel type, which is a separate value from the
            // numeric channel that is signed.
            params.put("deviceType", MiDrive.loadPlatformPlugins().getChannelType());
            params.put("code", code);
            params.put("channel", channel);
            params.put("ts", ts);
            params.put("uuid", uuid);
            params.put("sig", sig);
            return service.loginByWechat(buildJsonBody(params));
        }));
    }

    /**
     * The user id is boxed. A null id still gets a key, but fastjson's default settings leave null
     * map values out of the JSON.
     */
    public static Observable<MaiCommonResult<Feed.FeedUserInfo>> getFeedUserInfo(final Long userId) {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(new ApiRequest<MaiCommonResult<Feed.FeedUserInfo>, AccountService>() {
            @Override
            public Observable<Response<MaiCommonResult<Feed.FeedUserInfo>>> call(AccountService service) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("userId", userId);
                return service.getUserInfoById(buildSignedBody(params));
            }
        }));
    }

    /**
     * Empty signed body; the list of devices is built by the server.
     */
    public static Observable<MaiCommonResult<List<CloudGalleryDevice>>> getCloudGalleryDevices() {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(service -> service.getDeviceStats(buildSignedBody(new HashMap<String, Object>()))));
    }

    /**
     * Empty signed body, the same as getCloudGalleryDevices, sent to the space summary endpoint.
     */
    public static Observable<MaiCommonResult<CloudGalleryOverView>> getCloudGalleryOverview() {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(service -> service.getUserSpaceBrief(buildSignedBody(new HashMap<String, Object>()))));
    }

    /**
     * Signed request for one feed's detail, keyed by feedId.
     */
    public static Observable<MaiCommonResult<Feed>> getFeed(final String feedId) {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(new ApiRequest<MaiCommonResult<Feed>, AccountService>() {
            @Override
            public Observable<Response<MaiCommonResult<Feed>>> call(AccountService service) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("feedId", feedId);
                return service.getFeedDetail(buildSignedBody(params));
            }
        }));
    }

    /**
     * Signed request whose String result is the download address for the given track id.
     */
    public static Observable<MaiCommonResult<String>> getTrackUrl(final String trackId) {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(service -> {
            HashMap<String, Object> params = new HashMap<>();
            params.put("trackId", trackId);
            return service.getOfflineTrackDownloadUrl(buildSignedBody(params));
        }));
    }

    public static Observable<MaiCommonResult<String>> queryOrderStatus(final String orderNo) {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(service -> {
            HashMap<String, Object> params = new HashMap<>();
            params.put("orderNo", orderNo);
            // appType is 2 when the application reports channel type 2, and 4 otherwise.
            // getWechatPayInfo uses the same rule for its order endpoint.
            params.put("appType",
                    BaseApplication.from(BaseApplication.getAppContext()).isChannelType2() ? 2 : 4);
            return service.orderAlipay(buildSignedBody(params));
        }));
    }

    /**
     * The board type is sent as an int, so it is always present in the body.
     */
    public static Observable<MaiCommonResult<List<DBBanner>>> getBanners(final int boardType) {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(new ApiRequest<MaiCommonResult<List<DBBanner>>, AccountService>() {
            @Override
            public Observable<Response<MaiCommonResult<List<DBBanner>>>> call(AccountService service) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("boardType", boardType);
                return service.getBannerList(buildSignedBody(params));
            }
        }));
    }

    /**
     * Any of the boxed timestamps may be null. A null key is dropped from the JSON under
     * fastjson's default settings, so the server cannot tell it apart from a missing key.
     */
    public static Observable<MaiCommonResult<UploadToken>> getUploadToken(String localName, String deviceId, Long startTs, Long endTs) {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(service -> {
            HashMap<String, Object> params = new HashMap<>();
            params.put("localName", localName);
            params.put("deviceId", deviceId);
            params.put("startTs", startTs);
            params.put("endTs", endTs);
            return service.getUploadToken(buildSignedBody(params));
        }));
    }

    public static Observable<MaiCommonResult<String>> getUploadPolicy() {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(service -> {
            HashMap<String, Object> params = new HashMap<>();
            // uploadType is fixed at 1. getUploadKey sends the same map to a different endpoint.
            params.put("uploadType", 1);
            return service.getUploadPolicy(buildSignedBody(params));
        }));
    }

    /**
     * The board levels and pageSize are ints and always present; streamId and lastFeedId are left
     * out of the JSON when they are null.
     */
    public static Observable<MaiCommonResult<List<Feed>>> getFeedList(final String streamId, final int firstLevelBoard, final int secondLevelBoard, final String lastFeedId, final int pageSize) {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(new ApiRequest<MaiCommonResult<List<Feed>>, AccountService>() {
            @Override
            public Observable<Response<MaiCommonResult<List<Feed>>>> call(AccountService service) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("streamId", streamId);
                params.put("firstLevelBoard", firstLevelBoard);
                params.put("secondLevelBoard", secondLevelBoard);
                params.put("lastFeedId", lastFeedId);
                params.put("pageSize", pageSize);
                return service.getFeedList(buildSignedBody(params));
            }
        }));
    }

    /**
     * ownerId and homePageType are boxed, so a null value leaves that key out of the JSON rather
     * than sending a default.
     */
    public static Observable<MaiCommonResult<List<Feed>>> getHomeFeeds(final Long ownerId, final Integer homePageType, final String lastFeedId, final int pageSize) {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(new ApiRequest<MaiCommonResult<List<Feed>>, AccountService>() {
            @Override
            public Observable<Response<MaiCommonResult<List<Feed>>>> call(AccountService service) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("ownerId", ownerId);
                params.put("homePageType", homePageType);
                params.put("lastFeedId", lastFeedId);
                params.put("pageSize", pageSize);
                return service.getUserHomePage(buildSignedBody(params));
            }
        }));
    }

    public static Observable<MaiCommonResult<List<MedalGroup>>> getMedalGroups(final Long ownerId) {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(service -> {
            HashMap<String, Object> params = new HashMap<>();
            // When no owner is given, the signed-in user's id is used. If there is no user token,
            // the key holds null and fastjson leaves it out.
            if (ownerId != null) {
                params.put("ownerId", ownerId);
            } else {
                params.put("ownerId", AccountBridge.requireInstance().getUserToken() != null ? AccountBridge.requireInstance().getUserToken().userID : null);
            }
            // The language tag is built from the app resources' locale. Example: language "zh"
            // with country "CN" gives "zh_CN"; an empty country gives just "zh".
            Locale appLocale = BaseApplication.getAppContext().getResources().getConfiguration().locale;
            StringBuilder sb = new StringBuilder(appLocale.getLanguage());
            if (!TextUtils.isEmpty(appLocale.getCountry())) {
                sb.append("_").append(appLocale.getCountry());
            }
            params.put("lang", sb.toString());
            return service.getUserMedalList(buildSignedBody(params));
        }));
    }

    public static Observable<MaiCommonResult<UploadAvatarQiNiuToken>> getAvatarUploadToken(final String localName) {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(service -> {
            HashMap<String, Object> params = new HashMap<>();
            // The key here is the lowercase localname, while getZipUploadToken and getUploadUrl
            // send localName.
            params.put("localname", localName);
            return service.getFaceImageUploadInfo(buildSignedBody(params));
        }));
    }

    public static Observable<MaiCommonResult<UploadAvatarQiNiuToken>> getZipUploadToken(String localName) {
        String token = AccountBridge.requireInstance().getUserToken() != null ? AccountBridge.requireInstance().getUserToken().token : null;
        // This map is filled when the method is called and is signed later inside call.
        // contentType is fixed to application/zip.
        HashMap<String, Object> params = new HashMap<>();
        params.put("localName", localName);
        params.put("contentType","application/zip");
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(new ApiRequest<MaiCommonResult<UploadAvatarQiNiuToken>, AccountService>() {
            @Override
            public Observable<Response<MaiCommonResult<UploadAvatarQiNiuToken>>> call(AccountService service) {
                return service.getFeedbackAttachmentUploadInfo(buildSignedBody(params));
            }
        }));
    }

    /**
     * The owner id travels under the key owenId, spelled as the parameter is.
     */
    public static Observable<MaiCommonResult<Integer>> pickFeed(
            final String feedId,
            final boolean isActive,
            final String mediaID,
            final Long owenId,
            final Integer fileType) {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(new ApiRequest<MaiCommonResult<Integer>, AccountService>() {
            @Override
            public Observable<Response<MaiCommonResult<Integer>>> call(AccountService service) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("feedId", feedId);
                params.put("mediaID", mediaID);
                params.put("owenId", owenId);
                params.put("fileType", fileType);
                // The boolean is sent as a number: true becomes 1 and false becomes 0.
                params.put("actionStatus", isActive ? 1 : 0);
                return service.pickFeed(buildSignedBody(params));
            }
        }));
    }

    /**
     * Sends the feed id and the report text together in one signed body.
     */
    public static Observable<MaiCommonResult<Boolean>> reportFeed(final String feedId, final String text) {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(new ApiRequest<MaiCommonResult<Boolean>, AccountService>() {
            @Override
            public Observable<Response<MaiCommonResult<Boolean>>> call(AccountService service) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("feedId", feedId);
                params.put("text", text);
                return service.reportFeed(buildSignedBody(params));
            }
        }));
    }

    public static Observable<MaiCommonResult<List<String>>> deleteFiles(final List<String> fileIds) {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(service -> {
            HashMap<String, Object> params = new HashMap<>();
            // The list is serialized as a JSON array under fileIdList, and the result lists ids as
            // strings.
            params.put("fileIdList", fileIds);
            return service.recycleFile(buildSignedBody(params));
        }));
    }

    /**
     * page and size are boxed and passed through unchanged; a null value leaves its key out of the
     * body.
     */
    public static Observable<MaiCommonResult<FeedReplyList>> getFeedReplies(final String feedId, final Integer page, final Integer size) {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(new ApiRequest<MaiCommonResult<FeedReplyList>, AccountService>() {
            @Override
            public Observable<Response<MaiCommonResult<FeedReplyList>>> call(AccountService service) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("feedId", feedId);
                params.put("page", page);
                params.put("size", size);
                return service.getReplyList(buildSignedBody(params));
            }
        }));
    }

    public static Observable<MaiCommonResult<String>> postFeedReply(final FeedReply reply, final Integer fileType, final long feedOwnerId) {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(new ApiRequest<MaiCommonResult<String>, AccountService>() {
            @Override
            public Observable<Response<MaiCommonResult<String>>> call(AccountService service) {
                HashMap<String, Object> params = new HashMap<>();
                // text, toUserId, feedId and mediaId are read from the reply when the request
                // runs, not when this method is called. mediaId is sent under the key mediaID.
                params.put("text", reply.text);
                // feedOwnerId is a primitive long, so it is always sent, even when it is 0.
                params.put("feedOwnerId", feedOwnerId);
                params.put("toUserId", reply.toUserId);
                params.put("feedId", reply.feedId);
                params.put("mediaID", reply.mediaId);
                params.put("fileType", fileType);
                return service.replyFeed(buildSignedBody(params));
            }
        }));
    }

    public static Observable<MaiCommonResult<WheelPathReDesignBean>> getWheelPathStatistics(List<String> deviceIds, Long lastTs, Long startTimeStamp, Long endTimeStamp, Integer statisticsType, Integer deviceCategory) {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(service -> {
            HashMap<String, Object> params = new HashMap<>();
            // deviceIds is sent only when the list is non-null and non-empty. Example: an empty
            // list adds no key, so only the time and type filters reach the server.
            if(deviceIds != null &&deviceIds.size() > 0){
                params.put("deviceIds", deviceIds);
            }
            // count is always DEFAULT_COUNT, which is 10, whatever page size the caller might
            // want.
            params.put("count", DEFAULT_COUNT);
            params.put("lastTs", lastTs);
            params.put("startTimeStamp", startTimeStamp);
            params.put("endTimeStamp", endTimeStamp);
            params.put("statisticsType", statisticsType);
            params.put("deviceCategory", deviceCategory);
            return service.getDeviceTripOverview(buildSignedBody(params));
        }));
    }

    public static Observable<MaiCommonResult<Boolean>> unbindOauthChannel(UserOauthList.OauthListBean oauthBean) {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(service -> {
            HashMap<String, Object> params = new HashMap<>();
            // The channel user id and type come from the bean, and the plugin channel replaces the
            // app-config channel in the signature, as in getOauthList.
            params.put("channelUserId", oauthBean.getChannelUserId());
            params.put("channelType", oauthBean.getChannelType());
            params.put("channel", MiDrive.loadPlatformPlugins().getChannelId());
            return service.unbindOauthChannel(buildSignedBody(params));
        }));
    }

    /**
     * Same body as getUploadPolicy (uploadType 1), sent to the upload key endpoint.
     */
    public static Observable<MaiCommonResult<String>> getUploadKey() {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(service -> {
            HashMap<String, Object> params = new HashMap<>();
            params.put("uploadType", 1);
            return service.getUploadKey(buildSignedBody(params));
        }));
    }

    public static Observable<MaiCommonResult<UploadUrlModel>> getUploadUrl(String localName) {
        String token;
        // The token is read when getUploadUrl is called. With no signed-in user it stays null, and
        // fastjson's default settings drop that key.
        if(AccountBridge.requireInstance().getUserToken() != null){
             token = AccountBridge.requireInstance().getUserToken().token;
        } else {
            token = null;
        }
        // The map is sent through buildJsonBody, so it carries only these three keys, with no
        // uuid, ts, channel or sig.
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("localName", localName);
        params.put("contentType","application/zip");

        return new ApiObservable<>(new TokenInjectingCallAdapter<>(new ApiRequest<MaiCommonResult<UploadUrlModel>, AccountService>() {
            @Override
            public Observable<Response<MaiCommonResult<UploadUrlModel>>> call(AccountService service) {
                return service.getFeedbackAttachmentUploadUrl(buildJsonBody(params));
            }
        }));
    }

    /**
     * Same appType rule as queryOrderStatus: 2 for channel type 2, otherwise 4.
     */
    public static Observable<MaiCommonResult<WechatPayRequestInfo>> getWechatPayInfo(String orderNo) {
        return  new ApiObservable<>(new TokenInjectingCallAdapter<>(service -> {
            HashMap<String, Object> params = new HashMap<>();
            params.put("orderNo", orderNo);
            params.put("appType",
                    BaseApplication.from(BaseApplication.getAppContext()).isChannelType2() ? 2 : 4);
            return service.orderWxpay(buildSignedBody(params));
        }));
    }

    /**
     * Empty signed body; the result holds the user's current push switches.
     */
    public static Observable<MaiCommonResult<AccountUserPushSwitch>> getPushSwitch() {
        return  new ApiObservable<>(new TokenInjectingCallAdapter<>(service -> service.getAccountUserPushSwitch(buildSignedBody(new HashMap<String, Object>()))));
    }

    /**
     * tripDistance is a String, while the two timestamps are primitive longs that are always sent.
     */
    public static Observable<MaiCommonResult<Boolean>> saveTripRecord(String deviceId, String storeFileCdnFileName,
                                                              String tripDistance, long startTs, long endTs) {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(service -> {
            HashMap<String, Object> params = new HashMap<>();
            params.put("deviceId", deviceId);
            params.put("storeFileCdnFileName", storeFileCdnFileName);
            params.put("tripDistance", tripDistance);
            params.put("startTs", startTs);
            params.put("endTs", endTs);
            return service.offlineTrackUploaded(buildSignedBody(params));
        }));

    }

    /**
     * Sends the access token to service.bindXiaomi in a signed body.
     */
    public static Observable<MaiCommonResult<Common3rdAccountBind>> getAccountBindByToken(String accessToken) {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(service -> {
            HashMap<String, Object> params = new HashMap<>();
            params.put("accessToken", accessToken);
            return service.bindXiaomi(buildSignedBody(params));
        }));
    }

    public static Observable<MaiCommonResult<AppOtaInfo>> getOtaInfo(String currVersion) {
        // The map is filled once when the method is called; baseSubversion is fixed to "a".
        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceType", MiDrive.loadPlatformPlugins().getChannelType());
        params.put("deviceModule", MiDrive.loadPlatformPlugins().getChannelGroup());
        params.put("baseVersion", currVersion);
        params.put("baseSubversion", "a");
        // Login state is checked when getOtaInfo is called, not when the request runs. Example: a
        // user who is logged in at that moment gets the checkNewRomFromApp endpoint, even if they
        // log out before subscribing.
        if (LoginManager.getInstance().isLoggedIn()){
            return new ApiObservable<>(new TokenInjectingCallAdapter<>(service -> service.checkNewRomFromApp(buildSignedBody(params))));
        }else {
            return new ApiObservable<>(new TokenInjectingCallAdapter<>(service -> service.checkNewAppVersion(buildSignedBody(params))));
        }
    }

    /**
     * Empty signed body for the notification summary.
     */
    public static Observable<MaiCommonResult<NotifyOverViewWrap>> getNotifyOverview() {
        return  new ApiObservable<>(new TokenInjectingCallAdapter<>(service -> service.getAccountNotifyOverview(buildSignedBody(new HashMap<String, Object>()))));
    }

    /**
     * count is a primitive and always sent; notifyType and lastTime are left out when they are
     * null.
     */
    public static Observable<MaiCommonResult<NotifyMsgWrap>> getNotifyMessages(Integer notifyType, Long lastTime, int count) {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(service -> {
            HashMap<String, Object> params = new HashMap<>();
            params.put("notifyType", notifyType);
            params.put("count", count);
            params.put("lastTime", lastTime);
            return service.getAccountNotifyList(buildSignedBody(params));
        }));
    }

    /**
     * The ids are sent as a JSON array under fileIds.
     */
    public static Observable<MaiCommonResult<List<CloudGalleryFileDetail>>> getCloudGalleryFileDetails(final List<String> fileIds) {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(service -> {
            HashMap<String, Object> params = new HashMap<>();
            params.put("fileIds", fileIds);
            return service.getFilesByFileIdList(buildSignedBody(params));
        }));
    }

    /**
     * Sends one notify type to the endpoint that marks that type as read.
     */
    public static Observable<MaiCommonResult<Boolean>> updateNotifyType(Integer notifyType) {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(service -> {
            HashMap<String, Object> params = new HashMap<>();
            params.put("notifyType", notifyType);
            return service.markAccountNotifyRead(buildSignedBody(params));
        }));
    }

    /**
     * Each switch is boxed. A null switch is left out of the JSON, so only the switches that are
     * set reach the server.
     */
    public static Observable<MaiCommonResult<Boolean>> updateNotifySettings(Boolean likeSwitch, Boolean replySwitch, Boolean dontDisturbedSwitch) {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(service -> {
            HashMap<String, Object> params = new HashMap<>();
            params.put("likeSwitch", likeSwitch);
            params.put("replySwitch", replySwitch);
            params.put("dontDisturbedSwitch", dontDisturbedSwitch);
            return service.setAccountUserPushSwitch(buildSignedBody(params));
        }));
    }

    // Serializes the object as a JSON request body without adding signature fields.
    private static <T> RequestBody buildJsonBody(T params) {
        // Accepts any object fastjson can serialize. Here it is used for maps that carry their own
        // fields, as in getThirdPartyToken and getUploadUrl.
        return RequestBody.create(MediaType.parse("application/json"), JSON.toJSONString(params));
    }

    // Adds uuid, channel, timestamp, token and signature to the params and serializes them as JSON.
    private static RequestBody buildSignedBody(HashMap<String, Object> params) {
        // The value from getServerTime is added to the local clock before signing, so ts follows
        // whatever that value holds when the body is built.
        long ts = System.currentTimeMillis() + AccountBridge.requireInstance().getServerTime();
        String token;
        if(AccountBridge.requireInstance().getUserToken() != null){
            token = AccountBridge.requireInstance().getUserToken().token;
        } else {
            token = null;
        }
        String uuid = AccountBridge.requireInstance().getUserId();
        long channel;
        // A caller-supplied channel, such as the plugin channel id in getOauthList, is read back
        // as a Long and used in place of the app-config channel for both the signature and the
        // body.
        if(params.containsKey("channel")){
            channel = (Long) params.get("channel");
        }else {
            channel = AppConfigManager.getInstance().getAppConfigs().appDeviceType.channel;
        }
        // Example: with token "t1", uuid "u9" and channel 3, the signed string is "t1u93"; with no
        // token it is "u93".
        String sig = new MibetroKeyUtils().signWithSuffix(channel, ts, (token == null ? "" : token) + uuid + channel);

        // These keys are written after the signature is computed, so they overwrite any caller
        // value under the same names. A null token still gets a key, but fastjson drops it from
        // the JSON by default.
        params.put("uuid", uuid);
        params.put("channel", channel);
        params.put("ts", ts);
        params.put("token", token);
        params.put("sig", sig);
        return RequestBody.create(MediaType.parse("application/json"), JSON.toJSONString(params));
    }

    /**
     * Builds the same body as unbindOauthChannel, including the plugin channel, and sends it to
     * the bind endpoint instead.
     */
    public static Observable<MaiCommonResult<Boolean>> bindOauthChannel(UserOauthList.OauthListBean oauthBean) {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(service -> {
            HashMap<String, Object> params = new HashMap<>();
            params.put("channelUserId", oauthBean.getChannelUserId());
            params.put("channelType", oauthBean.getChannelType());
            params.put("channel", MiDrive.loadPlatformPlugins().getChannelId());
            return service.bindOauthChannel(buildSignedBody(params));
        }));
    }

    public static Observable<MaiCommonResult<Integer>> getMedalCountByUser(final Long ownerId) {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(service -> {
            HashMap<String, Object> params = new HashMap<>();
            // The same owner fallback as getMedalGroups: the signed-in user's id when ownerId is
            // null, and no key when there is also no user token.
            if (ownerId != null) {
                params.put("ownerId", ownerId);
            } else {
                params.put("ownerId", AccountBridge.requireInstance().getUserToken() != null ? AccountBridge.requireInstance().getUserToken().userID : null);
            }
            return service.getMedalCountByUser(buildSignedBody(params));
        }));
    }

    public static Observable<MaiCommonResult<List<Medal>>> getMedals(final Long ownerId, final long medalId) {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(service -> {
            HashMap<String, Object> params = new HashMap<>();
            if (ownerId != null) {
                params.put("ownerId", ownerId);
            } else {
                params.put("ownerId", AccountBridge.requireInstance().getUserToken() != null ? AccountBridge.requireInstance().getUserToken().userID : null);
            }
            // medalId is a primitive, so it is always sent. The lang tag below is built the same
            // way as in getMedalGroups.
            params.put("medalId", medalId);
            Locale appLocale = BaseApplication.getAppContext().getResources().getConfiguration().locale;
            StringBuilder sb = new StringBuilder(appLocale.getLanguage());
            if (!TextUtils.isEmpty(appLocale.getCountry())) {
                sb.append("_").append(appLocale.getCountry());
            }
            params.put("lang", sb.toString());
            return service.getMedalDetail(buildSignedBody(params));
        }));
    }

    public static Observable<MaiCommonResult<Boolean>> deleteByIdList(List<String> idList){
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(service -> {
            HashMap<String, Object> params = new HashMap<>();
            // The ids are sent as a JSON array under idList in a signed body.
            params.put("idList", idList);
            return service.deleteByIdList(buildSignedBody(params));
        }));
    }

    /**
     * pageIndex and the boxed timestamps are passed through; null values drop out of the JSON.
     */
    public static Observable<MaiCommonResult<String>> getHistoryDeviceTrackWithTripId(String deviceId, String tripId, Long startTimestamp, Long endTimestamp, Integer pageIndex) {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(service -> {
            HashMap<String, Object> params = new HashMap<>();
            params.put("deviceId", deviceId);
            params.put("tripId", tripId);
            params.put("startTimestamp", startTimestamp);
            params.put("endTimestamp", endTimestamp);
            params.put("pageIndex", pageIndex);
            return service.getHistoryDeviceTrackWithTripId(buildSignedBody(params));
        }));
    }

    public static Observable<MaiCommonResult<CloudGalleryOverView>> getCloudGalleryOverviewByDevices(final List<String> deviceIds, final Long startCreateTs, final Long endCreateTs,
                                                                                             final Long lastCreateTs, final int pageCount) {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(service -> {
            HashMap<String, Object> params = new HashMap<>();
            params.put("deviceIds", deviceIds);
            // The start and end bounds are sent only when they are non-null and greater than 0.
            // Example: a startCreateTs of 0 adds no key, which leaves the range open at that end.
            if (startCreateTs != null && startCreateTs > 0) {
                params.put("startCreateTs", startCreateTs);
            }
            if (endCreateTs != null && endCreateTs > 0) {
                params.put("endCreateTs", endCreateTs);
            }
            // lastCreateTs is sent even when it is null, in which case fastjson drops it;
            // pageCount is always present.
            params.put("lastCreateTs", lastCreateTs);
            params.put("pageCount", pageCount);
            return service.getFilesByUser(buildSignedBody(params));
        }));
    }

    /**
     * Paging uses the same lastCreateTs and pageCount pair as getCloudGalleryOverviewByDevices.
     */
    public static Observable<MaiCommonResult<CloudGalleryOverView>> getNearRecycleFiles(final Long lastCreateTs, final int pageCount) {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(service -> {
            HashMap<String, Object> params = new HashMap<>();
            params.put("lastCreateTs", lastCreateTs);
            params.put("pageCount", pageCount);
            return service.getNearRecycleFiles(buildSignedBody(params));
        }));
    }

    /**
     * Takes the UploadAvatarQiNiuToken type that getAvatarUploadToken yields and sends back its
     * CDN config code and file name together with the caller's MD5.
     */
    public static Observable<MaiCommonResult<String>> confirmAvatarUpload(UploadAvatarQiNiuToken token, String fileMd5) {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(service -> {
            HashMap<String, Object> params = new HashMap<>();
            params.put("cdnConfigCode", token.getCdnConfigCode());
            params.put("cdnFileName", token.getCdnFileName());
            params.put("cdnFileMd5", fileMd5);
            return service.notifyFaceImageUploaded(buildSignedBody(params));
        }));
    }

    /**
     * carVersion is sent under the key carName. The boxed mile and shoppingTime are left out when
     * they are null.
     */
    public static Observable<MaiCommonResult<Long>> addCarInfo(@NonNull String carVersion, String carLicenseCode, Long mile, Long shoppingTime) {
        return new ApiObservable<>(new TokenInjectingCallAdapter<>(service -> {
            HashMap<String, Object> params = new HashMap<>();
            params.put("carName", carVersion);
            params.put("carLicenseCode", carLicenseCode);
            params.put("mile", mile);
            params.put("shoppingTime", shoppingTime);
            return service.addAccountCar(buildSignedBody(params));
        }));
    }

    public static Observable<MaiCommonResult<Boolean>> submitFeedback(final String fileName, final String fileConfigCode, final String model,
                                                              final String userName, final String content, final String versionName) {
        // Filled when submitFeedback is called, so every value comes from that moment;
        // buildSignedBody adds its own keys inside call.
        final HashMap<String, Object> params = new HashMap<>();
        params.put("appVersion", versionName);
        // The attachment keys are added only when both the file name and the config code are
        // non-empty. Example: a name with an empty code sends no attachment keys.
        if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(fileConfigCode)) {
            params.put("attachmentCdnConfigCode", fileConfigCode);
            params.put("attachmentCdnFilename", fileName);
        }
        params.put("contact", userName);
        params.put("content", content);
        // deviceChannel comes from the app config. There is no "channel" key in this map, so
        // buildSignedBody also signs with the app-config channel.
        params.put("deviceChannel", AppConfigManager.getInstance().getAppConfigs().appDeviceType.channel);
        // The model argument is sent as deviceId, and the user id is sent as deviceVersion.
        params.put("deviceId", model);
        params.put("deviceVersion", AccountBridge.requireInstance().getUserId());

        return new ApiObservable<>(new TokenInjectingCallAdapter<>(new ApiRequest<MaiCommonResult<Boolean>, AccountService>() {
            @Override
            public Observable<Response<MaiCommonResult<Boolean>>> call(AccountService service) {
                return service.addFeedback(buildSignedBody(params));
            }
        }));
    }
}
