package stub.cloud;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in endpoints of the community's posts (part of the cloud stand-in, see CloudServer), on
 * top of the posts that {@link CommunityApi} lists: detail, view and share counters, an author's
 * page (public profile, posts and liked posts), likes,
 * comments and replies, reports, deleting one's own posts, the text check, upload tokens with the
 * upload itself, creating a post from uploaded objects, and the web access token that the in-app
 * browser puts in a cookie. Answers are computed from the request and the state kept here; the
 * liked flag and the counters of a post are worked out for each caller.
 */
public class FeedApi implements CloudServer.Api {

    /** The error the app shows its "post deleted" toast for. */
    public static final int FEED_DELETED = 503001;
    /** Text refused by the text check (the app shows the errorMessage). */
    public static final int TEXT_REFUSED = 503004;
    /** The advertisement link expired (WebViewActivity's message for 502601/502602). */
    public static final int ADVERT_EXPIRED = 502601;

    /** Users who like each post. */
    public final Map<String, Set<Long>> likes = new ConcurrentHashMap<>();
    /** Comments and replies of each post, oldest first (FeedReply fields). */
    public final Map<String, List<JSONObject>> replies = new ConcurrentHashMap<>();
    /** Reports received: {feedId, userId, text}. */
    public final List<JSONObject> reports = new CopyOnWriteArrayList<>();
    /** Upload tokens issued: token -> {key, objectId, uploadType, userId, referKey, width, height, codec, startTime, endTime}. */
    public final Map<String, JSONObject> uploadTokens = new ConcurrentHashMap<>();
    /** Stored objects by objectId: the token's fields plus "uploaded" once the file arrived. */
    public final Map<String, JSONObject> objects = new ConcurrentHashMap<>();
    /** Uploaded files by key. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Words the text check refuses (case-insensitive). */
    public final List<String> refusedWords = new CopyOnWriteArrayList<>();
    /** Web access tokens issued to the in-app browser: access token -> user. */
    public final Map<String, Long> webTokens = new ConcurrentHashMap<>();

    private CloudServer server;
    private CommunityApi community;

    @Override
    public void register(CloudServer s) {
        server = s;
        community = s.api(CommunityApi.class);
        community.feedView = this::view;
        refusedWords.add("forbidden");

        // --- one post
        s.route("/communityApi/getFeedDetail", req -> view(requireFeed(req.param("feedId")), req.userId()));
        s.route("/communityApi/getFeedContent", req -> CloudServer.Reply.text(requireFeed(req.param("feedId")).getString("text")));
        s.route("/communityApi/viewFeedCount", req -> bump(requireFeed(req.param("feedId")), "viewCount"));
        s.route("/communityApi/shareFeed", req -> bump(requireFeed(req.param("feedId")), "shareCount"));
        s.route("/UserFeedApi/videoPlayed", req -> bump(requireFeed(req.param("feedId")), "viewCount"));

        // --- an author's page: public profile, and posts (homePageType 1) or liked posts (2), paged by the last id seen
        s.route("/communityApi/getUserInfoById", req -> userInfo(Long.parseLong(req.param("userId"))));
        s.route("/communityApi/userHomePage", req -> homePage(req));

        // --- likes: actionStatus 1 likes, 0 takes the like back; the answer is the new count
        s.route("/communityApi/pickFeed", req -> {
            long user = req.requireUser();
            JSONObject feed = requireFeed(req.param("feedId"));
            Set<Long> set = likers(feed.getString("id"));
            if ("1".equals(req.param("actionStatus"))) {
                set.add(user);
            } else {
                set.remove(user);
            }
            return set.size();
        });

        // --- comments and replies
        s.route("/communityApi/getReplyList", req -> replyList(req, "page", "size"));
        s.route("/UserFeedApi/getReplyForFeed", req -> replyList(req, "page", "size"));
        s.route("/communityApi/replyFeed", req -> addReply(req).getString("id"));
        s.route("/UserFeedApi/replyFeed", req -> addReply(req).getString("id"));

        // --- report, delete (only one's own posts)
        s.route("/communityApi/reportFeed", req -> {
            long user = req.requireUser();
            JSONObject feed = requireFeed(req.param("feedId"));
            JSONObject report = new JSONObject(true);
            report.put("feedId", feed.getString("id"));
            report.put("userId", user);
            report.put("text", req.param("text"));
            reports.add(report);
            return true;
        });
        s.route("/communityApi/deleteFeed", this::delete);
        s.route("/UserFeedApi/deleteFeed", this::delete);

        // --- publishing: text check, upload token, upload, create
        s.route("/communityApi/checkFeedText", req -> {
            req.requireUser();
            String text = req.param("text");
            if (text != null) {
                String lower = text.toLowerCase();
                for (String word : refusedWords) {
                    if (lower.contains(word.toLowerCase())) {
                        throw new CloudServer.Failure(TEXT_REFUSED, "The text contains words that can't be published: " + word);
                    }
                }
            }
            return true;
        });
        s.route("/qiniuApi/V2/getUploadToken", this::uploadToken);
        s.route("/qiniu/upload", this::upload);
        s.route("/qiniu/files/", req -> {
            byte[] data = files.get(req.path.substring("/qiniu/files/".length()));
            return data == null ? new CloudServer.Reply(404, "text/plain", new byte[0])
                    : CloudServer.Reply.bytes(contentType(req.path), data);
        });
        s.route("/UserFeedApi/createFeed", this::createFeed);
        s.route("/samples/", req -> {
            java.io.File file = new java.io.File(SAMPLES, req.path.substring("/samples/".length()));
            return file.isFile() ? CloudServer.Reply.bytes(contentType(req.path), java.nio.file.Files.readAllBytes(file.toPath()))
                    : new CloudServer.Reply(404, "text/plain", new byte[0]);
        });

        // --- the in-app browser
        s.route("/accountApi/V3/getAccessToken", req -> {
            long user = req.requireUser();
            String access = "web-" + Long.toHexString(server.newId()) + Long.toHexString(System.nanoTime());
            webTokens.put(access, user);
            JSONObject token = new JSONObject(true);
            token.put("accessToken", access);
            token.put("abroadChannel", null);
            return token;
        });
        s.route("/advertisementApi/goAdvertisementPageByclient", req -> advertTarget(req.json));
        s.route("/advertisementApi/goAdvertisementPage/", req -> {
            String raw = java.net.URLDecoder.decode(req.path.substring("/advertisementApi/goAdvertisementPage/".length()), "UTF-8");
            JSONObject body = raw.startsWith("{") ? JSONObject.parseObject(raw) : new JSONObject();
            return CloudServer.Reply.text(advertTarget(body));
        });
    }

    // ------------------------------------------------------------------ state helpers

    /** The sample media of {@link #samples}: a photo, and a 5 s video with its cover. */
    public static final java.io.File SAMPLES = new java.io.File("stubs/server/community");

    /**
     * What the community already holds when a user first comes (the start command): two
     * posts by other users on "Road trips", under fixed ids that a link can name: a 5 s video
     * ("feed1") and a photo with a comment ("feed2").
     */
    public void samples() {
        JSONObject video = media(1, server.url("/samples/pass.mp4"), server.url("/samples/pass.jpg"), 160, 120);
        video.put("endTime", System.currentTimeMillis());
        video.put("startTime", video.getLongValue("endTime") - 5000);
        addFeed("feed1", 9002, 1, "Over the mountain pass", video);
        JSONObject photo = addFeed("feed2", 9001, 1, "Coast road at sunrise", media(2, server.url("/samples/coast.jpg"), null, 320, 240));
        JSONObject reply = new JSONObject(true);
        reply.put("id", "reply" + server.newId());
        reply.put("feedId", photo.getString("id"));
        reply.put("createTime", System.currentTimeMillis());
        reply.put("userId", 9002L);
        reply.put("text", "What a light!");
        reply.put("replyUser", replyUser(9002));
        replies(photo.getString("id")).add(reply);
    }

    /**
     * Adds a post by a user (as if created earlier) to the front of the list and returns it.
     * media: objects with fileType (1 video, 2 photo) and urls, as {@link #media} builds them.
     */
    public JSONObject addFeed(long userId, int boardId, String text, JSONObject... media) {
        return addFeed("feed" + server.newId(), userId, boardId, text, media);
    }

    private JSONObject addFeed(String id, long userId, int boardId, String text, JSONObject... media) {
        JSONObject feed = new JSONObject(true);
        feed.put("id", id);
        feed.put("streamId", id);
        feed.put("userId", userId);
        feed.put("text", text);
        feed.put("createTime", System.currentTimeMillis());
        // 0 a live post; 1 marks one taken down (the author's page shows it as a removed row)
        feed.put("status", 0);
        feed.put("boardId", boardId);
        JSONArray tags = new JSONArray();
        for (JSONObject board : community.boards) {
            if (board.getIntValue("id") == boardId) {
                tags.add(board);
            }
        }
        feed.put("tagsWithName", tags);
        JSONArray list = new JSONArray();
        for (JSONObject m : media) {
            list.add(m);
        }
        feed.put("mediaList", list);
        feed.put("likeCount", 0L);
        feed.put("replyCount", 0L);
        feed.put("shareCount", 0L);
        feed.put("viewCount", 0L);
        // the speed its video plays at (a published video's comes with it)
        feed.put("playbackRate", 1.0f);
        community.feeds.add(0, feed);
        return feed;
    }

    /**
     * A media entry: fileType 1 video (url is the video, cover the picture), 2 photo. The stand-in
     * keeps one rendition, so the compressed one (a video's "fluent" quality) is the same file.
     */
    public JSONObject media(int fileType, String url, String cover, int width, int height) {
        JSONObject m = new JSONObject(true);
        m.put("id", "media" + server.newId());
        m.put("fileType", fileType);
        m.put("mainUrl", url);
        m.put("mainWidth", width);
        m.put("mainHeight", height);
        m.put("compressedUrl", url);
        m.put("compressedWidth", width);
        m.put("compressedHeight", height);
        m.put("videoCoverUrl", cover);
        if (fileType == 1) {
            m.put("codec", "H264");
        }
        return m;
    }

    public JSONObject feed(String id) {
        if (id == null) {
            return null;
        }
        for (JSONObject feed : community.feeds) {
            if (id.equals(feed.getString("id"))) {
                return feed;
            }
        }
        return null;
    }

    /** The post as one caller sees it: liked flag, counters and the author's public profile. */
    public JSONObject view(JSONObject feed, Long caller) {
        JSONObject copy = new JSONObject(true);
        copy.putAll(feed);
        String id = feed.getString("id");
        Set<Long> set = likers(id);
        copy.put("likeCount", (long) set.size());
        copy.put("liked", caller != null && set.contains(caller));
        copy.put("replyCount", (long) replies(id).size());
        copy.put("feedUserInfo", userInfo(feed.getLongValue("userId")));
        return copy;
    }

    private JSONObject userInfo(long userId) {
        JSONObject info = new JSONObject(true);
        info.put("userId", userId);
        String nick = "user" + userId;
        String face = null;
        AccountApi accounts = server.api(AccountApi.class);
        if (accounts != null && accounts.users.get(userId) != null) {
            AccountApi.User user = accounts.users.get(userId);
            if (user.nickName != null) {
                nick = user.nickName;
            }
            face = user.faceImageUrl;
        }
        info.put("nickName", nick);
        info.put("faceImageUrl", face);
        int published = 0;
        int liked = 0;
        for (JSONObject f : community.feeds) {
            if (f.getLongValue("userId") == userId) {
                published++;
                liked += likers(f.getString("id")).size();
            }
        }
        info.put("publishCount", published);
        info.put("likeCount", liked);
        return info;
    }

    public Set<Long> likers(String feedId) {
        return likes.computeIfAbsent(feedId, k -> ConcurrentHashMap.newKeySet());
    }

    public List<JSONObject> replies(String feedId) {
        return replies.computeIfAbsent(feedId, k -> new CopyOnWriteArrayList<>());
    }

    private JSONObject requireFeed(String id) throws CloudServer.Failure {
        JSONObject feed = feed(id);
        if (feed == null) {
            throw new CloudServer.Failure(FEED_DELETED, "This post has been deleted");
        }
        return feed;
    }

    private static int bump(JSONObject feed, String counter) {
        synchronized (feed) {
            long n = feed.getLongValue(counter) + 1;
            feed.put(counter, n);
            return (int) n;
        }
    }

    // ------------------------------------------------------------------ routes

    private List<JSONObject> homePage(CloudServer.Request req) {
        long owner = Long.parseLong(req.param("ownerId"));
        boolean liked = "2".equals(req.param("homePageType"));
        String last = req.param("lastFeedId");
        int size = Math.max(1, parseInt(req.param("pageSize"), 20));
        List<JSONObject> page = new ArrayList<>();
        boolean after = last == null || last.isEmpty();
        for (JSONObject feed : community.feeds) {
            boolean mine = liked ? likers(feed.getString("id")).contains(owner) : feed.getLongValue("userId") == owner;
            if (!mine) {
                continue;
            }
            if (after && page.size() < size) {
                page.add(view(feed, req.userId()));
            }
            if (feed.getString("id").equals(last)) {
                after = true;
            }
        }
        return page;
    }

    private Object replyList(CloudServer.Request req, String pageKey, String sizeKey) throws CloudServer.Failure {
        JSONObject feed = requireFeed(req.param("feedId"));
        List<JSONObject> all = replies(feed.getString("id"));
        int page = parseInt(req.param(pageKey), 0);
        int size = Math.max(1, parseInt(req.param(sizeKey), 20));
        // pages count from 0, as the detail screen asks for them (first load 0, then 1, 2, ...)
        int from = Math.max(0, page) * size;
        List<JSONObject> list = new ArrayList<>();
        for (int i = from; i < all.size() && list.size() < size; i++) {
            list.add(all.get(i));
        }
        JSONObject result = new JSONObject(true);
        result.put("replyCount", (long) all.size());
        result.put("replyList", list);
        return result;
    }

    private JSONObject addReply(CloudServer.Request req) throws CloudServer.Failure {
        long user = req.requireUser();
        JSONObject feed = requireFeed(req.param("feedId"));
        String text = req.param("text");
        if (text == null || text.trim().isEmpty()) {
            throw new CloudServer.Failure(500000, "empty reply");
        }
        JSONObject reply = new JSONObject(true);
        reply.put("id", "reply" + server.newId());
        reply.put("feedId", feed.getString("id"));
        reply.put("createTime", System.currentTimeMillis());
        reply.put("userId", user);
        reply.put("text", text);
        reply.put("mediaId", req.param("mediaID"));
        reply.put("replyUser", replyUser(user));
        String to = req.param("toUserId");
        if (to != null && !to.isEmpty()) {
            reply.put("toUserId", Long.parseLong(to));
            reply.put("receiver", replyUser(Long.parseLong(to)));
        }
        replies(feed.getString("id")).add(reply);
        return reply;
    }

    private JSONObject replyUser(long userId) {
        JSONObject info = userInfo(userId);
        JSONObject user = new JSONObject(true);
        user.put("userId", userId);
        user.put("nickName", info.getString("nickName"));
        user.put("faceImageUrl", info.getString("faceImageUrl"));
        return user;
    }

    private Object delete(CloudServer.Request req) throws CloudServer.Failure {
        long user = req.requireUser();
        JSONObject feed = requireFeed(req.param("feedId"));
        if (feed.getLongValue("userId") != user) {
            throw new CloudServer.Failure(500000, "Only the author can delete this post");
        }
        community.feeds.remove(feed);
        likes.remove(feed.getString("id"));
        replies.remove(feed.getString("id"));
        return true;
    }

    /**
     * uploadType 10000 video, 10001/10003 a file that belongs to an uploaded video (referKey: its
     * key; the rs data and the cover), 10002 a photo. The answer names the key the file goes
     * under, a token in Qiniu's form (accessKey:sign:base64(putPolicy)) whose policy also names
     * this stand-in's upload address, and the object id a new post refers to.
     */
    Object uploadToken(CloudServer.Request req) throws Exception {
        long user = req.requireUser();
        int type = parseInt(req.param("uploadType"), 10002);
        String referKey = req.param("referKey");
        if ((type == 10001 || type == 10003) && (referKey == null || !keyIssued(referKey))) {
            throw new CloudServer.Failure(500000, "unknown referKey");
        }
        String localName = req.param("localName");
        String ext = "";
        if (localName != null && localName.lastIndexOf('.') >= 0) {
            ext = localName.substring(localName.lastIndexOf('.'));
        } else if (type == 10000) {
            ext = ".mp4";
        } else if (type == 10002) {
            ext = ".jpg";
        }
        String objectId = "obj" + server.newId();
        String key = "feed/" + user + "/" + objectId + ext;
        JSONObject policy = new JSONObject(true);
        policy.put("scope", "midrive:" + key);
        policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
        policy.put("uploadUrl", server.url("/qiniu/upload"));
        String encoded = Base64.getUrlEncoder().encodeToString(policy.toJSONString().getBytes(StandardCharsets.UTF_8));
        String token = "stand-in:" + sign(encoded) + ":" + encoded;

        JSONObject object = new JSONObject(true);
        object.put("objectId", objectId);
        object.put("key", key);
        object.put("uploadType", type);
        object.put("userId", user);
        object.put("referKey", referKey);
        object.put("localName", localName);
        object.put("codec", req.param("codec"));
        object.put("width", parseInt(req.param("width"), 0));
        object.put("height", parseInt(req.param("height"), 0));
        object.put("startTime", req.json.getLong("startTime"));
        object.put("endTime", req.json.getLong("endTime"));
        object.put("uploaded", false);
        uploadTokens.put(token, object);
        objects.put(objectId, object);

        JSONObject result = new JSONObject(true);
        result.put("fileName", key);
        result.put("uploadToken", token);
        result.put("objectId", objectId);
        return result;
    }

    private boolean keyIssued(String key) {
        for (JSONObject o : objects.values()) {
            if (key.equals(o.getString("key"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Qiniu's form upload: multipart fields "token", "key" and "file". Answers as Qiniu does, with
     * a bare {"key","hash"} (no envelope), or status 401 for an unknown token.
     */
    private Object upload(CloudServer.Request req) throws java.io.IOException {
        String token = req.form.get("token");
        JSONObject object = token == null ? null : uploadTokens.get(token);
        byte[] data = req.files.get("file");
        if (object == null || data == null) {
            JSONObject error = new JSONObject();
            error.put("error", object == null ? "bad token" : "file is empty");
            return new CloudServer.Reply(object == null ? 401 : 400, "application/json",
                    error.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        String key = req.form.containsKey("key") ? req.form.get("key") : object.getString("key");
        if (!key.equals(object.getString("key"))) {
            JSONObject error = new JSONObject();
            error.put("error", "key doesn't match token");
            return new CloudServer.Reply(403, "application/json", error.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        files.put(key, data);
        java.awt.image.BufferedImage picture = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(data));
        if (picture != null && object.getIntValue("width") == 0) {
            // a picture's size, as the storage reads it from the file
            object.put("width", picture.getWidth());
            object.put("height", picture.getHeight());
        }
        object.put("uploaded", true);
        object.put("size", data.length);
        JSONObject answer = new JSONObject(true);
        answer.put("key", key);
        answer.put("hash", sign(new String(data, StandardCharsets.ISO_8859_1)));
        return CloudServer.Reply.json(answer);
    }

    /**
     * A post from uploaded objects: a video (videoId, with its cover uploaded under the video's
     * key as referKey) or photos (picIdList, in order). Board ids come as strings in "tags".
     */
    private Object createFeed(CloudServer.Request req) throws CloudServer.Failure {
        long user = req.requireUser();
        String text = req.param("text");
        JSONArray pics = req.json.getJSONArray("picIdList");
        String videoId = req.param("videoId");
        List<JSONObject> media = new ArrayList<>();
        if (videoId != null && !videoId.isEmpty()) {
            JSONObject video = uploadedObject(videoId, user);
            String cover = null;
            for (JSONObject o : objects.values()) {
                if (video.getString("key").equals(o.getString("referKey")) && o.getBooleanValue("uploaded")
                        && isPicture(o.getString("key"))) {
                    cover = server.url("/qiniu/files/" + o.getString("key"));
                }
            }
            JSONObject m = media(1, server.url("/qiniu/files/" + video.getString("key")), cover,
                    video.getIntValue("width"), video.getIntValue("height"));
            m.put("codec", video.getString("codec"));
            m.put("startTime", video.getLong("startTime"));
            m.put("endTime", video.getLong("endTime"));
            media.add(m);
        } else if (pics != null) {
            for (int i = 0; i < pics.size(); i++) {
                JSONObject pic = uploadedObject(pics.getString(i), user);
                media.add(media(2, server.url("/qiniu/files/" + pic.getString("key")), null,
                        pic.getIntValue("width"), pic.getIntValue("height")));
            }
        }
        if (media.isEmpty() && (text == null || text.trim().isEmpty())) {
            throw new CloudServer.Failure(500000, "empty post");
        }
        int board = 0;
        JSONArray tags = req.json.getJSONArray("tags");
        if (tags != null && !tags.isEmpty()) {
            board = parseInt(tags.getString(0), 0);
        }
        JSONObject feed = addFeed(user, board, text, media.toArray(new JSONObject[0]));
        server.api(AccountApi.class).award(user, AccountApi.FIRST_POST);
        if (tags != null) {
            JSONArray named = new JSONArray();
            for (int i = 0; i < tags.size(); i++) {
                for (JSONObject b : community.boards) {
                    if (String.valueOf(b.get("id")).equals(tags.getString(i))) {
                        named.add(b);
                    }
                }
            }
            feed.put("tagsWithName", named);
        }
        feed.put("poi", req.param("poi"));
        feed.put("coordinatesLat", req.param("coordinatesLat"));
        feed.put("coordinatesLng", req.param("coordinatesLng"));
        if (req.param("playbackRate") != null) {
            feed.put("playbackRate", Float.parseFloat(req.param("playbackRate")));
        }
        return view(feed, user);
    }

    private JSONObject uploadedObject(String objectId, long user) throws CloudServer.Failure {
        JSONObject o = objectId == null ? null : objects.get(objectId);
        if (o == null || o.getLongValue("userId") != user) {
            throw new CloudServer.Failure(500000, "unknown object " + objectId);
        }
        if (!o.getBooleanValue("uploaded")) {
            throw new CloudServer.Failure(500000, "object " + objectId + " not uploaded");
        }
        return o;
    }

    /** Where an advertisement link leads: the banner's redirUrl, or 502601 when it's gone. */
    private String advertTarget(JSONObject body) throws CloudServer.Failure {
        String id = body.getString("advertisementId");
        for (JSONObject banner : community.banners) {
            if (id != null && id.equals(banner.getString("advertisementId"))) {
                return banner.getString("redirUrl");
            }
        }
        throw new CloudServer.Failure(ADVERT_EXPIRED, "advertisement expired");
    }

    private static boolean isPicture(String key) {
        String k = key.toLowerCase();
        return k.endsWith(".jpg") || k.endsWith(".jpeg") || k.endsWith(".png") || k.endsWith(".webp");
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".mp4")) {
            return "video/mp4";
        }
        if (p.endsWith(".png")) {
            return "image/png";
        }
        if (isPicture(p)) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }

    private static int parseInt(String value, int fallback) {
        try {
            return value == null ? fallback : (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String sign(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.ISO_8859_1));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
