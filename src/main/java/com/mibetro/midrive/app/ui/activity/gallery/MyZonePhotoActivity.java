/*
 * Shows one photo feed: its author, time, text, a grid of its pictures, location and a paged
 * comment list, plus sending comments and replies and sharing. onCreate takes the feed JSON from
 * saved state or the intent and parses its picture id list. loadPicsAndComments then fires three
 * independent requests for pictures, author info and comments. bindFeedView renders only once
 * feedPics is non-empty and userInfo is set, so it can be called again safely as each result
 * arrives. The package-private fields feedPics, userInfo, deleted and lastCommentTime hold that
 * shared state.
 */
package com.mibetro.midrive.app.ui.activity.gallery;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.FeedComment;
import com.mibetro.midrive.app.model.FeedPic;
import com.mibetro.midrive.app.model.FeedUserInfo;
import com.mibetro.midrive.app.request.feed.FeedCommentRequest;
import com.mibetro.midrive.app.request.feed.FeedInfoRequest;
import com.mibetro.midrive.app.request.feed.FeedPicRequest;
import com.mibetro.midrive.app.request.feed.PicListRequest;
import com.mibetro.midrive.app.request.feed.UserInfoRequest;
import com.mibetro.midrive.app.service.AccountService;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.app.ui.adapter.FeedCommentAdapter;
import com.mibetro.midrive.app.ui.view.FeedCommentRecyclerview;
import com.mibetro.midrive.app.ui.view.MyZoneCommentLayout;
import com.mibetro.midrive.app.utils.AppUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.service.ImageLoader;
import com.mibetro.midrive.base.service.ImageLoaderFactory;
import com.mibetro.midrive.base.ui.view.ConfirmDialog;
import com.mibetro.midrive.base.ui.widget.CircleImageView;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyZonePhotoActivity extends BaseActivity {

    public static final String EXTRA_FEED = "feed";

    /**
     * The picture list read by bindFeedView, the picture adapter, the full-screen viewer and
     * shareToPlatform.
     */
    List<FeedPic> feedPics = new ArrayList<>();

    Feed feed;

    ISnsManager snsManager;
    FeedUserInfo userInfo;
    FeedCommentAdapter commentAdapter;
    FeedCommentRecyclerview commentList;
    /**
     * Set to the create time of the last comment only when the first page is full (5 or more);
     * otherwise it stays unset.
     */
    Long lastCommentTime;
    /**
     * The raw JSON is kept so onSaveInstanceState can store exactly what was parsed.
     */
    private String feedJson;
    private CircleImageView avatarView;
    private TextView nameView;
    private TextView deviceView;
    private TextView timeView;
    private TextView contentView;
    private RecyclerView picRecyclerView;
    /**
     * Picture ids parsed from the feed's picIdList JSON; they are sent to PicListRequest.
     */
    private List<String> picIds;
    /**
     * Both grid managers are created once, so each spacing decoration is added only once however
     * often bindFeedView runs.
     */
    private GridLayoutManager twoColumnLayoutManager;
    private GridLayoutManager threeColumnLayoutManager;
    private TextView locationView;
    private TextView forwardView;
    /**
     * When true, bindFeedView shows an error view instead of content.
     */
    boolean deleted;
    /**
     * Used to make a single picture as wide as the screen.
     */
    DisplayMetrics displayMetrics;
    private View rootContentView;
    private MyZoneCommentLayout commentLayout;
    private LinearLayoutManager commentLayoutManager;
    private View.OnClickListener moreClickListener = new MoreMenuClickListener(this);
    private List<FeedComment> comments = new ArrayList<>();
    /**
     * Inside the deleted branch, limits the error view to being shown once.
     */
    private boolean commentsLoaded;
    private ImageLoader imageLoader;

    final void dismissProgress() {
        hideLoading();
    }

    /**
     * Shows the loading indicator and requests the feed's info by its id.
     */
    final void loadFeedInfo() {
        showLoading();
        new FeedInfoRequest(this, new FeedInfoCallback(this)).request(feed.getId());
    }

    /**
     * With picture ids, three requests run side by side; FeedPicRequest gets null as its second
     * argument for the first comment page. With "[]" as picIdList the list is empty, so
     * bindFeedView runs at once. With empty feedPics and null userInfo it then shows the empty
     * view.
     */
    private void loadPicsAndComments() {
        showLoading();
        if (null != picIds && picIds.size() > 0) {
            new PicListRequest(this, new PicturesCallback(this)).request(picIds);
            new UserInfoRequest(this, new UserInfoCallback(this)).request(feed.getUserId());
            new FeedPicRequest(this, new CommentsCallback(this)).request(feed.getId(), null);
        } else {
            bindFeedView();
        }
    }

    private void initViews() {
        rootContentView = findViewById(R.id.content);
        avatarView = (CircleImageView) findViewById(R.id.icon);
        nameView = (TextView) findViewById(R.id.name);
        deviceView = (TextView) findViewById(R.id.device);
        timeView = (TextView) findViewById(R.id.time);
        contentView = (TextView) findViewById(R.id.comment);
        picRecyclerView = (RecyclerView) findViewById(R.id.list);
        picRecyclerView.setItemAnimator(null);
        picRecyclerView.setHasFixedSize(true);
        locationView = (TextView) findViewById(R.id.location);
        forwardView = (TextView) findViewById(R.id.forward);
        forwardView.setOnClickListener(new ForwardClickListener(this));
        commentList = (FeedCommentRecyclerview) findViewById(R.id.comment_list);
        commentList.setItemAnimator(null);
        // Created here but only attached to commentList inside bindFeedView.
        commentLayoutManager = new LinearLayoutManager(MyZonePhotoActivity.this);
        commentList.setOnLoadListener(new CommentLoadListener(this));

        commentLayout = (MyZoneCommentLayout) findViewById(R.id.send_commment);
    }

    /**
     * Four outcomes: deleted shows the error view once; pictures plus author render the page; no
     * pictures and no author show the empty view. Any other mix (pictures without author, or the
     * reverse) only dismisses the progress indicator.
     */
    final void bindFeedView() {
        dismissProgress();
        if (deleted) {
            if (!commentsLoaded) {
                showErrorView(0);
                commentsLoaded = true;
            }
        } else if (feedPics.size() > 0 && userInfo != null) {
            setTitleRightButton(R.drawable.ic_home_more, moreClickListener);
            rootContentView.setVisibility(View.VISIBLE);
            nameView.setText(android.text.TextUtils.isEmpty(userInfo.getDisplayName()) ? "" : userInfo.getDisplayName());
            if (!android.text.TextUtils.isEmpty(userInfo.getUserAvatarUrl()))
                imageLoader.displayImage(userInfo.getUserAvatarUrl(), avatarView);
            timeView.setText(AppUtils.formatTime(new Date(feed.getCreateTime()), null, this));
            deviceView.setVisibility(View.VISIBLE);
            deviceView.setText(getString(R.string.my_zone_detail_from_device, getString(R.string.my_zone_share_device)));
            contentView.setVisibility(android.text.TextUtils.isEmpty(feed.getText()) ? View.GONE : View.VISIBLE);
            contentView.setText(android.text.TextUtils.isEmpty(feed.getText()) ? "" : feed.getText());
            picRecyclerView.setVisibility(View.VISIBLE);
            // One picture uses a full-width linear list, two use a 2-column grid, and three or
            // more use a 3-column grid.
            if (feedPics.size() == 1) {
                picRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            } else if (feedPics.size() == 2) {
                if (twoColumnLayoutManager == null) {
                    twoColumnLayoutManager = new GridLayoutManager(this, 2);
                    picRecyclerView.addItemDecoration(new TwoColumnSpacingDecoration());
                }
                picRecyclerView.setLayoutManager(twoColumnLayoutManager);

            } else {
                if (threeColumnLayoutManager == null) {
                    threeColumnLayoutManager = new GridLayoutManager(this, 3);
                    picRecyclerView.addItemDecoration(new ThreeColumnSpacingDecoration());
                }
                picRecyclerView.setLayoutManager(threeColumnLayoutManager);
            }
            // A new adapter is made on each bind, wrapping the same feedPics list.
            PhotoPagerAdapter picAdapter = new PhotoPagerAdapter(feedPics);
            picRecyclerView.setAdapter(picAdapter);
            // The location comes from the first picture's poi only.
            if (!android.text.TextUtils.isEmpty(feedPics.get(0).getPoi())) {
                locationView.setVisibility(View.VISIBLE);
                locationView.setText(feedPics.get(0).getPoi());
            } else {
                locationView.setVisibility(View.GONE);
            }

            commentList.setLayoutManager(commentLayoutManager);
            // a full first page of 5 comments means more may follow
            commentList.setCanLoad(comments.size() >= 5);
            // Example: with 5 comments the time is taken from comments.get(4).
            if (comments.size() >= 5) {
                lastCommentTime = comments.get(comments.size() - 1).getCreateTime();
            }
            // The adapter wraps the comments list object itself, not a copy.
            commentAdapter = new FeedCommentAdapter(this, comments);
            commentAdapter.attachToRecyclerView(commentList);
            commentAdapter.setOnCommentClickListener(new CommentClickListener(this));
            commentAdapter.setOnCommentLongClickListener(new CommentLongClickListener(this));
            commentList.setAdapter(commentAdapter);

            // The comment box starts hidden; a reply from it goes to sendComment with the reply
            // target ids.
            commentLayout.setVisibility(View.GONE);
            commentLayout.setData(feed);
            commentLayout.setReplyListener(new MyZoneCommentLayout.ReplyListener() {
                @Override
                public void onReply(String comment, String atUserId, Long replyId) {
                    sendComment(comment, atUserId, replyId);
                }
            });
            commentLayout.setShareListener(new CommentShareListener(this));
        } else if (feedPics.size() == 0 && userInfo == null) {
            showEmptyView(ContextCompat.getDrawable(MyZonePhotoActivity.this,
                    R.mipmap.ic_myzone_detail_empty),
                    getString(R.string.my_zone_detail_empty));
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the intent, so a recreated activity reparses the JSON stored by
        // onSaveInstanceState.
        if (null != savedInstanceState) {
            feedJson = savedInstanceState.getString(EXTRA_FEED);
        } else {
            feedJson = getIntent().getStringExtra(EXTRA_FEED);
        }
        feed = JSON.parseObject(feedJson, Feed.class);
        // With no picIdList it returns before setting a layout or starting any request.
        if (android.text.TextUtils.isEmpty(feed.getPicIdList())) {
            return;
        }
        picIds = JSON.parseArray(feed.getPicIdList(), String.class);
        setTitle(getString(R.string.my_zone_detail_pic));
        setContentView(R.layout.activity_my_zone_pic_detail);
        imageLoader = ImageLoaderFactory.getImageLoader(this);
        snsManager = BaseApplication.getInstance(this).getSnsManager();
        displayMetrics = getResources().getDisplayMetrics();
        initViews();
        loadPicsAndComments();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_FEED, feedJson);
    }

    /**
     * Posts a top-level comment on this feed's id.
     */
    final void submitComment(String comment) {
        showLoading();
        new FeedCommentRequest(this, new CommentSendCallback(this)).sendComment(feed.getId(), comment);
    }

    /**
     * Posts a reply addressed by atUserId and replyId; the feed id is not passed.
     */
    private void sendComment(final String comment, String atUserId, Long replyId) {
        showLoading();
        new FeedCommentRequest(this, new ReplySendCallback(this)).sendReply(comment, atUserId, replyId);
    }

    /**
     * For 0 and 1, an unsupported web share dismisses progress and stops, and a missing app shows
     * a notice dialog. For 2 with the app missing, the same checks apply through the WB methods.
     * Any other value, or 2 with the app installed, goes straight to building the share.
     */
    public void shareToPlatform(int shareType) {
        // 0 and 1 share to WeChat, 2 shares to Weibo
        if (shareType != 0 && shareType != 1) {
            if (shareType == 2 && !snsManager.isWBInstalled(this)) {
                if (!snsManager.supportShareWebByWB(this)) {
                    dismissProgress();
                    return;
                }
                if (!snsManager.isWBInstalled(this)) {
                    ConfirmDialog dialog = new ConfirmDialog(this);
                    dialog.setContent(getString(R.string.wb_share_not_install));
                    dialog.setConfirmButton(getString(R.string.know), new WeiboNotInstalledListener(this));
                    dialog.show();
                    return;
                }
            }
        } else {
            if (!snsManager.supportShareWebByWeiXin(this)) {
                dismissProgress();
                return;
            }
            if (!snsManager.isWXInstalled(this)) {
                ConfirmDialog dialog = new ConfirmDialog(this);
                dialog.setContent(getString(R.string.wx_share_not_install));
                dialog.setConfirmButton(getString(R.string.know), new WeixinNotInstalledListener(this));
                dialog.show();
                return;
            }
        }

        // Uses the first picture's original URL, so feedPics must be non-empty by this point.
        String picUrl = feedPics.get(0).getOriginUrl();
        String shareUrl = AccountService.getInstance((Context) this).getAppConfig().appParamList.h5feedpage + "?feedId=" + feed.getId();
        String title;
        if (android.text.TextUtils.isEmpty(feed.getText())) {
            title = getString(R.string.publish_photo_share_default_title, getString(R.string.app_name));
        } else {
            title = feed.getText();
        }
        String description = getString(R.string.publish_photo_share_default_des, getString(R.string.app_name));
        ShareResultCallback callback = new ShareResultCallback(this);
        // The image is loaded first; the share itself is handed to the load callback along with
        // the URL, title and description.
        imageLoader.loadImage(picUrl, new ShareImageLoadCallback(this, shareType, shareUrl, title, description, callback));
    }

    /**
     * A tap opens the full-screen viewer with the whole picture list as JSON and the tapped
     * adapter position.
     */
    private class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img);
            imageView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            Bundle b = new Bundle();
            String json = JSON.toJSONString(feedPics);
            b.putInt("file_pos", getAdapterPosition());
            b.putString("feed_pic_list", json);
            ActivityNavigator.start(MyZonePhotoActivity.this, PublishPhotoViewerActivity.class, b);
        }

        /**
         * Prefers the compressed URL and falls back to the original when it is empty.
         */
        public void bindPic(FeedPic pic) {
            if (android.text.TextUtils.isEmpty(pic.getCompressUrl())) {
                imageLoader.displayPicture(pic.getOriginUrl(), imageView);
            } else {
                imageLoader.displayPicture(pic.getCompressUrl(), imageView);
            }
        }
    }

    private class PhotoPagerAdapter extends RecyclerView.Adapter<MyZonePhotoActivity.PhotoViewHolder> {
        private List<FeedPic> pics;

        public PhotoPagerAdapter(List<FeedPic> pics) {
            this.pics = pics;
        }

        @Override
        public void onBindViewHolder(MyZonePhotoActivity.PhotoViewHolder holder, int position) {
            holder.bindPic(pics.get(position));
        }

        @Override
        public int getItemCount() {
            return pics.size();
        }

        @Override
        public MyZonePhotoActivity.PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Two or more pictures use the grid item layout. A single picture uses its own layout,
            // widened to the screen width with wrap-content height.
            MyZonePhotoActivity.PhotoViewHolder holder = new MyZonePhotoActivity.PhotoViewHolder(LayoutInflater.from(MyZonePhotoActivity.this)
                    .inflate(pics.size() >= 2 ? R.layout.item_my_zone_photo : R.layout.item_my_zone_photo1, parent, false));
            if (pics.size() == 1) {
                ViewGroup.LayoutParams pa = holder.imageView.getLayoutParams();
                pa.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                pa.width = displayMetrics.widthPixels;
            }
            return holder;
        }
    }

    /**
     * Splits the spacing between the two columns: the left item gets half on its right, the right
     * item half on its left, and outer edges get 0. Integer division rounds down, for example 3 px
     * gives 1 px per side.
     */
    public class TwoColumnSpacingDecoration extends RecyclerView.ItemDecoration {
        // MODIFY THIS TO INCREASE MORE/LESS SPACE
        private int spacing = (int) DensityUtils.dpToPx(getResources(), 1);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The span index is computed from the adapter position with a span count of 2,
            // matching twoColumnLayoutManager.
            int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
            int spanIndex = twoColumnLayoutManager.getSpanSizeLookup().getSpanIndex(position, 2);
            if (spanIndex == 0) {
                outRect.set(0, spacing * 1 / 2, spacing * 1 / 2, spacing * 1 / 2);
            } else if (spanIndex == 1) {
                outRect.set(spacing * 1 / 2, spacing * 1 / 2, 0, spacing * 1 / 2);
            }
        }
    }

    /**
     * Each column loses two thirds of the spacing in total, so all three stay the same width.
     * Example with spacing 3 px: column 0 gives right 2, column 1 gives left 1 and right 1, column
     * 2 gives left 2. Both gaps then come to 3 px.
     */
    public class ThreeColumnSpacingDecoration extends RecyclerView.ItemDecoration {
        // MODIFY THIS TO INCREASE MORE/LESS SPACE
        private int spacing = (int) DensityUtils.dpToPx(getResources(), 1);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
            int spanIndex = threeColumnLayoutManager.getSpanSizeLookup().getSpanIndex(position, 3);
            if (spanIndex == 0) {
                outRect.set(0, spacing * 1 / 3, spacing * 2 / 3, spacing * 1 / 3);
            } else if (spanIndex == 1) {
                outRect.set(spacing * 1 / 3, spacing * 1 / 3, spacing * 1 / 3, spacing * 1 / 3);
            } else if (spanIndex == 2) {
                outRect.set(spacing * 2 / 3, spacing * 1 / 3, 0, spacing * 1 / 3);
            }
        }
    }

}
