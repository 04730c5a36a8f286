package stub.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the cloud's account service (part of the cloud stand-in, see CloudServer): accounts
 * by phone or e-mail, SMS/e-mail codes (recorded in {@link #codes} and printed instead of being
 * sent, and accepted), password login, tokens, profile and avatar upload, third-party sign-in and
 * binding, medals earned by the user's trips, posts and cars with a message for each, messages and push switches, feedback with its attachment upload, agreement version,
 * personal-data export and account closure, and the app's own update check with a package to
 * download. Passwords are kept as the app sends them (already signed by the app).
 */
public class AccountApi implements CloudServer.Api {

    /** Error codes the app has texts for (MaiCommonResult). */
    public static final int ACCOUNT_NOT_EXIST = 500200;
    public static final int WRONG_PASSWORD = 5002011;
    public static final int ACCOUNT_EXISTS = 5002008;
    public static final int WRONG_CODE = 5002005;
    public static final int ACCOUNT_CLOSED = 500006;
    /** Medals: for a device's first uploaded trip, for the first post, for the first car added. */
    public static final long FIRST_TRIP = 1;
    public static final long FIRST_POST = 2;
    public static final long FIRST_CAR = 3;

    /** One account. */
    public static class User {
        public long id;
        public String mobile;
        public String email;
        public String passWord;
        public String nickName;
        public Short gender;
        public Long birthday;
        public Long drivingExperience;
        public String realName;
        public String address;
        public String faceImageUrl;
        public int agreementVersion;
        /** Set while the account waits for deletion (closure asked for). */
        public Long deleteDate;
        public final Map<String, JSONObject> oauth = new ConcurrentHashMap<>();
        public final List<Integer> thirdPartyAuths = new CopyOnWriteArrayList<>();
        public final JSONObject pushSwitch = new JSONObject();
        public JSONObject dataExport;
        public final List<JSONObject> medals = new CopyOnWriteArrayList<>();
        public final List<JSONObject> messages = new CopyOnWriteArrayList<>();
    }

    public final Map<Long, User> users = new ConcurrentHashMap<>();
    /** The last code "sent" to each phone number or e-mail address, and the last one sent at all. */
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    public volatile String lastCode;
    /** Feedback received, attachments uploaded (by file name). */
    public final List<JSONObject> feedbacks = new CopyOnWriteArrayList<>();
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** Pending third-party sign-ins: register token -> {channelType, channelUserId}. */
    private final Map<String, JSONObject> registrations = new ConcurrentHashMap<>();

    private final Random random = new Random();
    private CloudServer server;

    /** Creates an account (as registration does) and returns it. */
    public User addUser(String mobile, String email, String passWord) {
        User user = new User();
        user.id = server.newId();
        user.mobile = mobile;
        user.email = email;
        user.passWord = passWord;
        user.nickName = mobile != null ? "user" + mobile.substring(Math.max(0, mobile.length() - 4)) : email;
        user.pushSwitch.put("userId", user.id);
        user.pushSwitch.put("likeSwitch", true);
        user.pushSwitch.put("replySwitch", true);
        user.pushSwitch.put("dontDisturbedSwitch", false);
        users.put(user.id, user);
        // the medals an account can earn, each awarded by the event it names (award)
        user.medals.add(medal(FIRST_TRIP, "First trip", "A device of yours uploaded its first trip"));
        user.medals.add(medal(FIRST_POST, "First post", "You published your first post"));
        user.medals.add(medal(FIRST_CAR, "First car", "You added your first car"));
        return user;
    }

    private static JSONObject medal(long id, String title, String desc) {
        JSONObject medal = new JSONObject();
        medal.put("id", id);
        medal.put("title", title);
        medal.put("desc", desc);
        medal.put("receiveFlag", false);
        return medal;
    }

    /** The user earns the medal (once): it counts as received, and a system message tells of it. */
    public void award(long userId, long medalId) {
        User user = users.get(userId);
        for (JSONObject medal : user == null ? new ArrayList<JSONObject>() : user.medals) {
            if (medal.getLongValue("id") == medalId && !medal.getBooleanValue("receiveFlag")) {
                medal.put("receiveFlag", true);
                medal.put("createTimestamp", System.currentTimeMillis());
                JSONObject body = new JSONObject();
                body.put("triggerType", 1);
                body.put("medalId", medalId);
                body.put("name", medal.getString("title"));
                body.put("createTime", System.currentTimeMillis());
                addMessage(user, 2, body);
            }
        }
    }

    /** Adds a message for the user (type 7 community, 2 system, …) and updates the unread count. */
    public JSONObject addMessage(User user, int type, JSONObject body) {
        JSONObject msg = new JSONObject();
        msg.put("id", server.newId());
        msg.put("type", type);
        msg.put("status", 1);
        msg.put("userId", user.id);
        msg.put("body", body.toJSONString());
        msg.put("createTimeStamp", System.currentTimeMillis());
        user.messages.add(0, msg);
        countUnread(user);
        return msg;
    }

    /** "Sends" a new code: recorded, and printed where a user of the start command reads it. */
    private void send(String account) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(account, code);
        lastCode = code;
        System.out.println("code for " + account + ": " + code);
    }

    @Override
    public void register(CloudServer s) {
        server = s;
        // --- codes, registration, password and SMS login
        s.routeSignedBy("/accountApi/V3/sendUserVerifyCode", req -> {
            checkAccountSignature(req, null);
            send(account(req));
            return "";
        });
        // the quick login's code request: form fields, signed over the mobile and the timestamp
        s.route("/accountApi/V2/userGetVerifyCode", req -> {
            String mobile = req.param("mobile");
            String ts = req.param("timestamp");
            if (mobile == null || ts == null || !CloudServer.sign(0, Long.valueOf(ts), mobile).equalsIgnoreCase(req.param("sign"))) {
                throw new CloudServer.Failure(CloudServer.ERROR_BAD_SIGNATURE, "signature mismatch");
            }
            send(mobile);
            return "";
        });
        s.routeSignedBy("/accountApi/V3/userRegist", req -> {
            checkAccountSignature(req, req.param("passWord"));
            String account = account(req);
            checkCode(account, req.param("verifyCode"));
            if (find(account) != null) {
                throw new CloudServer.Failure(ACCOUNT_EXISTS, "account exists");
            }
            User user = addUser(req.param("mobile"), req.param("email"), req.param("passWord"));
            return token(user);
        });
        s.routeSignedBy("/accountApi/V3/userLoginPwd", req -> {
            checkAccountSignature(req, req.param("passWord"));
            User user = find(account(req));
            if (user == null) {
                throw new CloudServer.Failure(ACCOUNT_NOT_EXIST, "account does not exist");
            }
            if (user.passWord == null || !user.passWord.equals(req.param("passWord"))) {
                throw new CloudServer.Failure(WRONG_PASSWORD, "wrong password");
            }
            return login(user);
        });
        s.routeSignedBy("/accountApi/V3/changePwd", req -> {
            checkAccountSignature(req, req.param("passWord"));
            String account = account(req);
            checkCode(account, req.param("verifyCode"));
            User user = find(account);
            if (user == null) {
                throw new CloudServer.Failure(ACCOUNT_NOT_EXIST, "account does not exist");
            }
            user.passWord = req.param("passWord");
            return "";
        });
        s.route("/accountApi/V2/userLogin", req -> {
            String mobile = req.param("mobile");
            checkCode(mobile, req.param("mobileVerifyCode"));
            User user = find(mobile);
            if (user == null) {
                user = addUser(mobile, null, null);
            }
            return login(user);
        });
        s.route("/accountApi/V3/userLogOut", req -> {
            req.requireUser();
            server.tokens.remove(req.token());
            return true;
        });

        // --- third-party sign-in and binding
        s.route("/accountApi/V2/xiaomiUserLogin", req -> thirdPartyLogin("xiaomi", req.param("xiaomiAccessToken")));
        s.route("/accountApi/channel/facebookLogin", req -> thirdPartyLogin("facebook", req.param("accessToken")));
        s.route("/accountApi/channel/wechatLogin", req -> thirdPartyLogin("wechat", req.param("code")));
        s.route("/accountApi/channel/mobileAuthentication", req -> authenticate(req, req.param("mobile")));
        s.route("/accountApi/channel/emailAuthentication", req -> authenticate(req, req.param("email")));
        s.route("/accountApi/channel/oauthRegist", req -> {
            JSONObject pending = registrations.remove(String.valueOf(req.param("registToken")));
            if (pending == null) {
                throw new CloudServer.Failure(501600, "unknown register token");
            }
            User user = users.get(pending.getLong("userId"));
            String password = req.param("password");
            if (password != null && !password.isEmpty()) {
                user.passWord = password;
            }
            bind(user, pending.getString("channelType"), pending.getString("channelUserId"));
            return login(user);
        });
        s.route("/accountApi/channel/userOAuthList", req -> oauthList(user(req)));
        s.route("/accountApi/channel/wechatBind", req -> bind(user(req), "wechat", req.param("code")));
        s.route("/accountApi/channel/xiaomiBind", req -> bind(user(req), "xiaomi", req.param("accessToken")));
        s.route("/accountApi/channel/oauthUnbind", req -> user(req).oauth.remove(String.valueOf(req.param("channelType"))) != null);
        s.route("/Account3rdPartyAuthApi/get3rdPartyAuthList", req -> {
            JSONArray list = new JSONArray();
            for (Integer type : user(req).thirdPartyAuths) {
                if (req.param("authType") == null || req.param("authType").equals(String.valueOf(type))) {
                    JSONObject auth = new JSONObject();
                    auth.put("authType", type);
                    list.add(auth);
                }
            }
            return list;
        });
        s.route("/Account3rdPartyAuthApi/add3rdPartyAuth", req -> {
            User user = user(req);
            int type = Integer.parseInt(req.param("authType"));
            if (!user.thirdPartyAuths.contains(type)) {
                user.thirdPartyAuths.add(type);
            }
            return true;
        });
        s.route("/Account3rdPartyAuthApi/delete3rdPartyAuth", req -> user(req).thirdPartyAuths.remove(Integer.valueOf(req.param("authType"))));

        // --- profile
        s.route("/accountApi/getAllUserInfo", req -> allUserInfo(user(req)));
        s.route("/accountApi/updateUserInfo", req -> {
            User user = user(req);
            JSONObject in = req.json;
            if (in.containsKey("nick")) user.nickName = in.getString("nick");
            if (in.containsKey("avatar")) user.faceImageUrl = in.getString("avatar");
            if (in.containsKey("gender")) user.gender = in.getShort("gender");
            if (in.containsKey("birthday")) user.birthday = in.getLong("birthday");
            if (in.containsKey("driving_experience")) user.drivingExperience = in.getLong("driving_experience");
            if (in.containsKey("real_name")) user.realName = in.getString("real_name");
            if (in.containsKey("address")) user.address = in.getString("address");
            return allUserInfo(user).getJSONObject("accountUserInfo");
        });
        s.route("/accountApi/V3/mobileChange", req -> change(req, req.param("mobile"), true));
        s.route("/accountApi/V3/emailChange", req -> change(req, req.param("email"), false));
        s.routeSignedBy("/accountApi/V3/s3GetUploadPresignedUrl", req -> {
            checkTokenSignature(req);
            user(req);
            String key = "avatar/" + server.newId() + ".jpg";
            JSONObject token = new JSONObject();
            token.put("buecket", "avatar");
            token.put("objectKey", key);
            token.put("presignedUrl", server.url("/upload/" + key));
            return token;
        });
        s.routeSignedBy("/accountApi/V3/s3ObjectUploaded", req -> {
            checkTokenSignature(req);
            User user = user(req);
            String key = req.param("objectKey");
            if (!uploads.containsKey(key)) {
                throw new CloudServer.Failure(500000, "object not uploaded");
            }
            user.faceImageUrl = server.url("/files/" + key);
            return user.faceImageUrl;
        });
        s.route("/upload/", req -> {
            uploads.put(req.path.substring("/upload/".length()), req.body);
            return CloudServer.Reply.text("");
        });
        s.route("/files/", req -> {
            byte[] data = uploads.get(req.path.substring("/files/".length()));
            return data == null ? new CloudServer.Reply(404, "text/plain", new byte[0]) : CloudServer.Reply.bytes("image/jpeg", data);
        });

        // --- medals
        s.route("/communityApi/getMedalCountByUser", req -> received(owner(req)).size());
        s.route("/communityApi/getUserMedalList", req -> {
            JSONObject group = new JSONObject();
            group.put("type", 1);
            group.put("typeName", "Driving");
            group.put("medals", owner(req).medals);
            JSONArray groups = new JSONArray();
            groups.add(group);
            return groups;
        });
        s.route("/communityApi/getMedalDetail", req -> owner(req).medals);

        // --- messages and push switches
        s.route("/accountApi/V4/getAccountNotifyOverview", req -> {
            User user = user(req);
            Map<Integer, JSONObject> byType = new java.util.TreeMap<>();
            for (JSONObject msg : user.messages) {
                JSONObject entry = byType.get(msg.getInteger("type"));
                if (entry == null) {
                    entry = new JSONObject();
                    entry.put("type", msg.getInteger("type"));
                    entry.put("unreadCount", 0);
                    entry.put("lastAccountNotify", msg);
                    byType.put(msg.getInteger("type"), entry);
                }
                if (msg.getIntValue("status") == 1) {
                    entry.put("unreadCount", entry.getIntValue("unreadCount") + 1);
                }
            }
            JSONObject wrap = new JSONObject();
            wrap.put("result", new ArrayList<>(byType.values()));
            return wrap;
        });
        s.route("/accountApi/V4/getAccountNotifyList", req -> {
            User user = user(req);
            Integer type = req.json.getInteger("notifyType");
            Long lastTime = req.json.getLong("lastTime");
            int count = req.json.getIntValue("count");
            JSONArray list = new JSONArray();
            for (JSONObject msg : user.messages) {
                if ((type == null || type.equals(msg.getInteger("type")))
                        && (lastTime == null || msg.getLongValue("createTimeStamp") < lastTime)
                        && list.size() < count) {
                    list.add(msg);
                }
            }
            JSONObject wrap = new JSONObject();
            wrap.put("list", list);
            return wrap;
        });
        s.route("/accountApi/V4/accountNotifyRead", req -> {
            User user = user(req);
            Integer type = req.json.getInteger("notifyType");
            for (JSONObject msg : user.messages) {
                if (type == null || type.equals(msg.getInteger("type"))) {
                    msg.put("status", 2);
                }
            }
            countUnread(user);
            return true;
        });
        s.route("/accountApi/updateNotifyStatus", req -> {
            User user = user(req);
            JSONArray ids = req.json.getJSONArray("listId");
            for (JSONObject msg : user.messages) {
                if (ids != null && ids.toJavaList(Long.class).contains(msg.getLong("id"))) {
                    msg.put("status", Integer.parseInt(req.param("status")));
                }
            }
            countUnread(user);
            return true;
        });
        s.route("/accountApi/V4/getAccountUserPushSwitch", req -> user(req).pushSwitch);
        s.route("/accountApi/V4/setAccountUserPushSwitch", req -> {
            User user = user(req);
            for (String key : new String[]{"likeSwitch", "replySwitch", "dontDisturbedSwitch"}) {
                if (req.json.containsKey(key)) {
                    user.pushSwitch.put(key, req.json.getBoolean(key));
                }
            }
            return true;
        });

        // --- feedback
        s.route("/accountApi/V2/getFeedbackAttachmentUploadUrl", req -> {
            user(req);
            String name = "feedback/" + server.newId() + "-" + req.param("localName");
            JSONObject model = new JSONObject();
            model.put("url", server.url("/upload/" + name));
            model.put("fileName", name);
            model.put("cdnCode", "stand-in");
            return model;
        });
        s.route("/accountApi/V2/addAccountFeedBack", req -> {
            JSONObject feedback = new JSONObject(req.json);
            feedback.put("userId", req.userId());
            feedbacks.add(feedback);
            return true;
        });

        // --- agreement, data export, closure
        s.route("/accountApi/V2/getUserAgreementVersion", req -> user(req).agreementVersion);
        s.route("/accountApi/V2/updateUserAgreementVersion", req -> {
            user(req).agreementVersion = req.json.getIntValue("agreementVersion");
            return true;
        });
        s.route("/userDataSecurityApi/accountDataDownload", req -> {
            User user = user(req);
            if (user.dataExport != null && user.dataExport.getIntValue("status") == 1) {
                return readyExport(user);
            }
            return user.dataExport;
        });
        s.route("/userDataSecurityApi/createAccountDataDownload", req -> {
            User user = user(req);
            user.dataExport = new JSONObject();
            user.dataExport.put("status", 1);
            String name = "export/" + user.id + "-" + server.newId() + ".zip";
            uploads.put(name, allUserInfo(user).toJSONString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            user.dataExport.put("file", name);
            return user.dataExport;
        });
        s.route("/userDataSecurityApi/refreshDownloadUrl", req -> {
            User user = user(req);
            return user.dataExport == null ? null : readyExport(user);
        });
        s.route("/userDataSecurityApi/closeAccount", req -> {
            User user = user(req);
            user.deleteDate = System.currentTimeMillis() + 15L * 24 * 3600 * 1000;
            return true;
        });
        s.route("/userDataSecurityApi/closeAccountCancel", req -> {
            User user = user(req);
            user.deleteDate = null;
            return true;
        });
    }

    private static String account(CloudServer.Request req) {
        return req.param("email") != null ? req.param("email") : req.param("mobile");
    }

    /** The account requests sign deviceType + email|"null" + mobile|"null" (+ the password). */
    private static void checkAccountSignature(CloudServer.Request req, String password) throws CloudServer.Failure {
        String content = req.param("deviceType") + req.param("email") + req.param("mobile") + (password == null ? "" : password);
        String expected = CloudServer.sign(req.json.getLongValue("channel"), req.json.getLong("ts"), content);
        if (!expected.equalsIgnoreCase(req.param("sig"))) {
            throw new CloudServer.Failure(CloudServer.ERROR_BAD_SIGNATURE, "signature mismatch");
        }
    }

    /** The S3 upload requests sign token + channel. */
    private static void checkTokenSignature(CloudServer.Request req) throws CloudServer.Failure {
        String expected = CloudServer.sign(req.json.getLongValue("channel"), req.json.getLong("ts"), req.token() + req.param("channel"));
        if (!expected.equalsIgnoreCase(req.param("sig"))) {
            throw new CloudServer.Failure(CloudServer.ERROR_BAD_SIGNATURE, "signature mismatch");
        }
    }

    private void checkCode(String account, String code) throws CloudServer.Failure {
        if (account == null || code == null || !code.equals(codes.get(account))) {
            throw new CloudServer.Failure(WRONG_CODE, "wrong verification code");
        }
        codes.remove(account);
    }

    private User find(String account) {
        for (User user : users.values()) {
            if (account != null && (account.equals(user.mobile) || account.equals(user.email))) {
                return user;
            }
        }
        return null;
    }

    /** The export is ready from the first look after its creation; each look issues a new address. */
    private JSONObject readyExport(User user) {
        user.dataExport.put("status", 2);
        user.dataExport.put("downloadUrl", server.url("/files/" + user.dataExport.getString("file") + "?t=" + server.newId()));
        return user.dataExport;
    }

    private User user(CloudServer.Request req) throws CloudServer.Failure {
        User user = users.get(req.requireUser());
        if (user == null) {
            throw new CloudServer.Failure(CloudServer.ERROR_LOGIN_EXPIRED, "login expired");
        }
        // An account waiting for deletion answers 500006 (with its deleteDate) to everything but
        // cancelling the closure and logging out.
        if (user.deleteDate != null && !req.path.endsWith("/closeAccountCancel") && !req.path.endsWith("/userLogOut")) {
            JSONObject body = new JSONObject();
            body.put("deleteDate", user.deleteDate);
            throw new CloudServer.Failure(ACCOUNT_CLOSED, "account closed", body);
        }
        return user;
    }

    /** The user named by "ownerId", else the caller. */
    private User owner(CloudServer.Request req) throws CloudServer.Failure {
        Long owner = req.json.getLong("ownerId");
        User user = owner != null ? users.get(owner) : null;
        return user != null ? user : user(req);
    }

    private static List<JSONObject> received(User user) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject medal : user.medals) {
            if (medal.getBooleanValue("receiveFlag")) {
                list.add(medal);
            }
        }
        return list;
    }

    private JSONObject token(User user) {
        JSONObject token = new JSONObject();
        token.put("token", server.issueToken(user.id));
        token.put("userID", user.id);
        token.put("userName", user.mobile != null ? user.mobile : user.email);
        return token;
    }

    /**
     * An account is signed in on one phone at a time: a sign-in ends the account's earlier sessions,
     * whose next call answers "login expired".
     */
    private JSONObject login(User user) {
        server.tokens.values().removeIf(id -> id == user.id);
        return token(user);
    }

    /** The account signs in on another phone (as a login there does); the token it gets there. */
    public String signInElsewhere(String account) {
        return login(find(account)).getString("token");
    }

    private Object thirdPartyLogin(String channelType, String channelUserId) throws CloudServer.Failure {
        if (channelUserId == null || channelUserId.isEmpty()) {
            throw new CloudServer.Failure(501600, "no authorization");
        }
        for (User user : users.values()) {
            JSONObject bind = user.oauth.get(channelType);
            if (bind != null && channelUserId.equals(bind.getString("channelUserId"))) {
                JSONObject token = login(user);
                token.putAll(oauthList(user));
                return token;
            }
        }
        String registToken = Long.toHexString(server.newId()) + Long.toHexString(random.nextLong());
        JSONObject pending = new JSONObject();
        pending.put("channelType", channelType);
        pending.put("channelUserId", channelUserId);
        registrations.put(registToken, pending);
        JSONObject answer = new JSONObject();
        answer.put("oauthRegistToken", registToken);
        return answer;
    }

    /**
     * Binding a phone or e-mail to a pending third-party sign-in: 1 a new account (a password is
     * added next), 2 an existing account, 3 one that already has this kind of sign-in.
     */
    private Object authenticate(CloudServer.Request req, String account) throws CloudServer.Failure {
        checkCode(account, req.param("verifyCode"));
        JSONObject pending = registrations.get(String.valueOf(req.param("registToken")));
        if (pending == null) {
            throw new CloudServer.Failure(501600, "unknown register token");
        }
        User user = find(account);
        int type;
        if (user == null) {
            boolean email = account.contains("@");
            user = addUser(email ? null : account, email ? account : null, null);
            type = 1;
        } else {
            type = user.oauth.containsKey(pending.getString("channelType")) ? 3 : 2;
        }
        pending.put("userId", user.id);
        JSONObject answer = new JSONObject();
        answer.put("oauthRegistToken", req.param("registToken"));
        answer.put("oauthRegistType", type);
        return answer;
    }

    private JSONObject bind(User user, String channelType, String channelUserId) throws CloudServer.Failure {
        if (channelUserId == null || channelUserId.isEmpty()) {
            throw new CloudServer.Failure(501600, "no authorization");
        }
        for (User other : users.values()) {
            JSONObject b = other.oauth.get(channelType);
            if (other != user && b != null && channelUserId.equals(b.getString("channelUserId"))) {
                throw new CloudServer.Failure(5002018, "already bound to another account");
            }
        }
        JSONObject bind = new JSONObject();
        bind.put("channelType", channelType);
        bind.put("channelUserId", channelUserId);
        bind.put("nickName", channelType + "-" + channelUserId.substring(Math.max(0, channelUserId.length() - 4)));
        user.oauth.put(channelType, bind);
        return bind;
    }

    private JSONObject oauthList(User user) {
        JSONObject list = new JSONObject();
        list.put("mobile", user.mobile);
        list.put("email", user.email);
        list.put("userName", user.mobile != null ? user.mobile : user.email);
        list.put("oauthList", new ArrayList<>(user.oauth.values()));
        return list;
    }

    private boolean change(CloudServer.Request req, String account, boolean mobile) throws CloudServer.Failure {
        User user = user(req);
        checkCode(account, req.param("verifyCode"));
        if (find(account) != null) {
            throw new CloudServer.Failure(ACCOUNT_EXISTS, "account exists");
        }
        if (mobile) {
            user.mobile = account;
        } else {
            user.email = account;
        }
        return true;
    }

    private JSONObject allUserInfo(User user) {
        JSONObject accountUser = new JSONObject();
        accountUser.put("id", user.id);
        accountUser.put("userName", user.mobile != null ? user.mobile : user.email);
        accountUser.put("nickName", user.nickName);
        accountUser.put("mobile", user.mobile);
        accountUser.put("email", user.email);
        JSONObject info = new JSONObject();
        info.put("userID", user.id);
        info.put("realName", user.realName);
        info.put("gender", user.gender);
        info.put("birthday", user.birthday);
        info.put("drivingExperience", user.drivingExperience);
        info.put("faceImageUrl", user.faceImageUrl);
        info.put("address", user.address);
        JSONObject all = new JSONObject();
        all.put("accountUser", accountUser);
        all.put("accountUserInfo", info);
        all.put("carCount", 0);
        all.put("deviceCount", 0);
        return all;
    }

    private void countUnread(User user) {
        int unread = 0;
        for (JSONObject msg : user.messages) {
            if (msg.getIntValue("status") == 1) {
                unread++;
            }
        }
        server.api(CoreApi.class).unread.put(user.id, unread);
    }
}
