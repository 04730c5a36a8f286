package stub.cloud;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in endpoints of the community (part of the cloud stand-in, see CloudServer): boards,
 * banners and the posts of each board, newest first, paged by the last post id seen.
 */
public class CommunityApi implements CloudServer.Api {

    public final List<JSONObject> boards = new CopyOnWriteArrayList<>();
    public final List<JSONObject> banners = new CopyOnWriteArrayList<>();
    /** Posts, newest first; "boardId" tells the board. */
    public final List<JSONObject> feeds = new CopyOnWriteArrayList<>();
    /** How a stored post is shown to one caller (FeedApi adds the liked flag and counters). */
    public java.util.function.BiFunction<JSONObject, Long, JSONObject> feedView = (feed, caller) -> feed;

    @Override
    public void register(CloudServer server) {
        boards.add(board(1, "Road trips"));
        boards.add(board(2, "Dashcam moments"));
        boards.add(board(3, "Car care"));
        JSONObject banner = new JSONObject(true);
        banner.put("advertisementId", "ad-1");
        banner.put("text", "Share your best drive");
        banner.put("picUrl", server.url("/h5/banner.png"));
        banner.put("redirUrl", server.url("/h5/h5feedpage"));
        banner.put("type", 2);
        banners.add(banner);

        server.route("/communityApi/getBoardList", req -> boards);
        server.route("/communityApi/getBoardListForPublish", req -> boards);
        server.route("/communityApi/getBannerList", req -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject b : banners) {
                if (!req.json.containsKey("boardType") || b.getIntValue("type") == req.json.getIntValue("boardType")) {
                    list.add(b);
                }
            }
            return list;
        });
        server.route("/communityApi/getFeedList", req -> {
            // a board's tab asks for its own posts in secondLevelBoard (0: every board)
            int board = req.json.getIntValue("secondLevelBoard");
            String last = req.json.getString("lastFeedId");
            int size = Math.max(1, req.json.getIntValue("pageSize"));
            List<JSONObject> page = new ArrayList<>();
            boolean after = last == null || last.isEmpty();
            for (JSONObject feed : feeds) {
                if (board != 0 && feed.getIntValue("boardId") != board) {
                    continue;
                }
                if (after && page.size() < size) {
                    page.add(feedView.apply(feed, req.userId()));
                }
                if (feed.getString("id").equals(last)) {
                    after = true;
                }
            }
            return page;
        });
    }

    private static JSONObject board(int id, String name) {
        JSONObject board = new JSONObject(true);
        board.put("id", id);
        board.put("name", name);
        return board;
    }
}
