/*
 * Turns a list of feed items into RecyclerView rows whose layout depends on each item's layout
 * type: one image, a three-, six- or nine-slot image grid, or a video. onCreateViewHolder picks a
 * FeedViewHolder subclass from the view type, and onBindViewHolder hands the item at the same
 * position to that holder's bind. Each subclass calls the shared bind first, which sets feedItem
 * and mediaList and fills the avatar, texts, counters and labels, and then fills its own media
 * views. Each holder's onClick maps the tapped view to one OnFeedClickListener callback, passing
 * the feed plus either the adapter position or a media index.
 */
package com.mibetro.midrive.app.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.auth.AppSettings;
import com.mibetro.midrive.app.auth.FeedUtil;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.app.view.FeedFrameLayout;
import com.mibetro.midrive.app.view.FeedImageView;
import com.mibetro.midrive.app.view.LabelGroup;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.widget.CircleImageView;
import com.mibetro.midrive.base.util.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.videoplayer.component.PrepareView;
import tv.danmaku.ijk.media.videoplayer.player.VideoViewManager;
import xyz.doikki.videoplayer.util.PlayerUtils;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final static String TAG = "FeedAdapter";
    /**
     * These values come back from FeedItem.getLayoutType and are matched in onCreateViewHolder.
     * Any value other than 1 to 4 falls through to the video holder, so VIEW_TYPE_VIDEO is only
     * the default branch and is never compared directly.
     */
    public final static int VIEW_TYPE_SINGLE_IMAGE = 1;
    public final static int VIEW_TYPE_TRIPLE_IMAGE = 2;
    public final static int VIEW_TYPE_SIX_IMAGE = 3;
    public final static int VIEW_TYPE_NINE_IMAGE = 4;
    public final static int VIEW_TYPE_VIDEO = 5;

    /**
     * Row width handed to every holder, which subtracts the row's horizontal padding from it
     * before sizing media.
     */
    protected int itemWidth;
    protected int headerCount;

    /**
     * The constructor replaces this default with the caller's list reference, so later changes the
     * caller makes to that list are what the adapter reads.
     */
    public List<FeedStreamFragment.FeedItem> items = new ArrayList<>();
    public Context context;
    private OnFeedClickListener listener;

    public FeedAdapter(Context context, List<FeedStreamFragment.FeedItem> data, int itemWidth, int headerCount, OnFeedClickListener listener) {
        this.context = context;
        this.items = data;
        this.headerCount = headerCount;
        this.itemWidth = itemWidth;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The position is used directly as a list index, so it must be below items.size(). The
        // returned layout type is what onCreateViewHolder receives as viewType.
        return items.get(position).getLayoutType();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items. Because getHeaderCount returns 0, the row count equals
        // the list size, so 12 items give 12 rows.
        return (items != null ? items.size() : 0) + getHeaderCount();
    }

    /**
     * Every holder that onCreateViewHolder builds extends FeedViewHolder, so this cast holds. bind
     * is overridden, so the subclass fills its own media after the shared fields.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((FeedViewHolder) holder).bind(items.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Each branch inflates with attachToRoot false, because RecyclerView attaches the row
        // itself. The row width and listener are passed on so holders can size media and report
        // clicks.
        if (viewType == VIEW_TYPE_SINGLE_IMAGE) //单图
            viewHolder = new SingleImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_feed_photo, parent, false), itemWidth, listener);
        else if (viewType == VIEW_TYPE_TRIPLE_IMAGE) //三图
            viewHolder = new TripleImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_feed_photo3, parent, false), itemWidth, listener);
        else if (viewType == VIEW_TYPE_SIX_IMAGE) //六图
            viewHolder = new SixImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_feed_photo6, parent, false), itemWidth, listener);
        else if (viewType == VIEW_TYPE_NINE_IMAGE)//九图
            viewHolder = new NineImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_feed_photo9, parent, false), itemWidth, listener);
        else//video
            viewHolder = new VideoFeedViewHolder(LayoutInflater.from(context).inflate(R.layout.item_feed_video, parent, false), itemWidth, listener);

        return viewHolder;
    }

    /**
     * With 0 here, getItemCount adds nothing to the list size.
     */
    public int getHeaderCount() {
        return 0;
    }

    /**
     * Base holder for every row type. The constructor finds the shared header, text, counter and
     * label views and registers the holder as click listener. Subclasses rely on bind having set
     * feedItem and mediaList before they touch any media.
     */
    public static class FeedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected View headerContainer;
        protected CircleImageView avatarView;
        protected TextView usernameView;
        protected TextView timeAddressView;
        protected TextView contentView;
        protected LabelGroup labelGroup;

        protected View rightContainer;
        protected TextView viewsCountView;
        protected TextView likeView;
        protected TextView commentView;
        protected TextView forwardView;
        protected FeedStreamFragment.FeedItem feedItem;
        protected List<Feed.FeedMedia> mediaList;
        protected int itemWidth;
        protected OnFeedClickListener listener;

        /**
         * The holder listens on the whole row as well as on several children. A tap on any area
         * without its own listener reaches onClick through itemView and ends in the default
         * content branch.
         */
        public FeedViewHolder(View itemView, int itemWidth, OnFeedClickListener listener) {
            super(itemView);
            this.itemWidth = itemWidth;
            itemView.setOnClickListener(this);
            labelGroup = itemView.findViewById(R.id.label);
            headerContainer = itemView.findViewById(R.id.feed_header_container);
            rightContainer = itemView.findViewById(R.id.feed_right_container);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            usernameView = itemView.findViewById(R.id.tv_username);
            timeAddressView = itemView.findViewById(R.id.tv_time_address);
            contentView = itemView.findViewById(R.id.feed_text);
            viewsCountView = itemView.findViewById(R.id.tv_feed_views);
            likeView = itemView.findViewById(R.id.tv_feed_like);
            commentView = itemView.findViewById(R.id.tv_feed_comment);
            forwardView = itemView.findViewById(R.id.tv_feed_forward);

            // Child listeners are attached only to views the inflated layout provides.
            if (avatarView != null) {
                avatarView.setOnClickListener(this);
            }
            if (rightContainer != null) {
                rightContainer.setOnClickListener(this);
            }

            if (contentView != null) {
                contentView.setOnClickListener(this);
            }

            if (likeView != null) {
                likeView.setOnClickListener(this);
            }
            if (commentView != null) {
                commentView.setOnClickListener(this);
            }
            if (forwardView != null) {
                forwardView.setOnClickListener(this);
            }

            // The listener is read only when a click happens, so assigning it after wiring the
            // views changes nothing.
            this.listener = listener;
        }

        /**
         * Stores the item and its media list for subclasses and onClick, then fills every shared
         * view. This runs again on each recycle, so every view is set on each path.
         */
        public void bind(FeedStreamFragment.FeedItem item) {
            feedItem = item;
            mediaList = item.feed.getMediaList();


            //头像
            String faceUrl = feedItem.feed.getFeedUserInfo().getFaceImageUrl();
            // A null or empty face URL shows the default avatar at once. Otherwise the same
            // default serves as the placeholder while the URL loads.
            if (TextUtils.isEmpty(faceUrl)) {
                avatarView.setImageResource(R.mipmap.ic_avatar_default);
            } else {
                ImageLoader2.displayUrl2(avatarView, faceUrl, R.mipmap.ic_avatar_default);
            }

            //名称
            usernameView.setText(FeedUtil.getAuthorName(feedItem.feed));

            //时间地址信息
            timeAddressView.setText(FeedUtil.getCreateInfo(timeAddressView.getContext(), feedItem.feed));

            //feed内容
            contentView.setText(FeedUtil.getFeedText(item.feed));

            //浏览量
            viewsCountView.setText(viewsCountView.getContext().getString(R.string.feed_view_count, FeedUtil.getViewCountText(viewsCountView.getContext(), feedItem.feed)));

            //点赞
            if (feedItem.feed.getLiked() != null && feedItem.feed.getLiked()) {
                // getLiked is a boxed Boolean, so null counts as not liked. Only the left compound
                // drawable is set, and it is replaced on every bind so a recycled row never keeps
                // the previous icon.
                likeView.setCompoundDrawablesWithIntrinsicBounds(androidx.core.content.ContextCompat.getDrawable(likeView.getContext(), R.mipmap.ic_feed_like_select), null, null, null);
            } else {
                likeView.setCompoundDrawablesWithIntrinsicBounds(androidx.core.content.ContextCompat.getDrawable(likeView.getContext(), R.mipmap.ic_feed_like_normal), null, null, null);
            }

            // The like, reply and share counts are formatted by FeedUtil from the feed, with the
            // view's context available for resources.
            likeView.setText(FeedUtil.getLikeCountText(likeView.getContext(), item.feed));

            //评论
            commentView.setText(FeedUtil.getReplyCountText(commentView.getContext(), item.feed));

            //转发
            forwardView.setText(FeedUtil.getShareCountText(forwardView.getContext(), item.feed));

            //标签
            if (item.feed.getTagsWithName() != null && item.feed.getTagsWithName().size() > 0) {
                // Null boards and boards with an empty name are skipped, so boards [A, null, ""]
                // give the labels ["A"]. If every board is skipped, the group stays visible with
                // an empty list.
                labelGroup.setVisibility(View.VISIBLE);

                ArrayList<FeedBoard> boards = item.feed.getTagsWithName();
                List<String> labels = new ArrayList<>();
                for (int i = 0; i < boards.size(); i++) {
                    if (boards.get(i) != null && !TextUtils.isEmpty(boards.get(i).name)) {
                        labels.add(boards.get(i).name);
                    }
                }
                labelGroup.setListLabel(labels);
            } else {
                // Hiding the group is needed because holders are recycled. Without it, the labels
                // of the previous feed would stay on screen.
                labelGroup.setVisibility(View.GONE);
            }
        }

        /**
         * Dispatches by view id. The right container, the content text and the row itself all fall
         * to the last branch and report a content click. If no listener is set, or the holder has
         * not been bound yet, the click is dropped. getAdapterPosition returns
         * RecyclerView.NO_POSITION (-1) while the row is being removed or its position is not yet
         * settled.
         */
        @Override
        public void onClick(View v) {
            //头像点击
            if (v.getId() == R.id.iv_avatar) {
                if (listener != null && feedItem != null) {
                    listener.onAvatarClick(v, feedItem.feed, getAdapterPosition());
                }
            } else if (v.getId() == R.id.tv_feed_like) { //点赞
                if (listener != null && feedItem != null) {
                    // Only the like view carries this id, and the cast relies on it being a
                    // TextView.
                    listener.onLikeClick(((TextView) v), feedItem.feed, getAdapterPosition());
                }
            } else if (v.getId() == R.id.tv_feed_comment) { //评论
                if (listener != null && feedItem != null) {
                    listener.onCommentClick(v, feedItem.feed, getAdapterPosition());
                }
            } else if (v.getId() == R.id.tv_feed_forward) { //转发
                if (listener != null && feedItem != null) {
                    listener.onForwardClick(v, feedItem.feed, getAdapterPosition());
                }
            } else {
                if (listener != null && feedItem != null) {
                    listener.onContentClick(v, feedItem.feed, getAdapterPosition());
                }
            }
        }

        /**
         * Both dimensions must be non-null and above zero. This guards the aspect-ratio division
         * in SingleImageViewHolder, so a size of (1080, 0) gives false.
         */
        public boolean isValidSize(Integer width, Integer height) {
            return width != null && width > 0 && height != null && height > 0;
        }

        /**
         * Prefers the compressed URL, then the main URL, and otherwise shows the default image
         * resource directly. No size is applied here, so the slot keeps its layout size.
         */
        public void loadMediaImage(ImageView imageView, Feed.FeedMedia media) {
            if (media != null && !TextUtils.isEmpty(media.getCompressedUrl())) {
                ImageLoader2.displayUrl2(imageView, media.getCompressedUrl(), R.drawable.bg_default_image);
            } else if (media != null && !TextUtils.isEmpty(media.getMainUrl())) {
                ImageLoader2.displayUrl2(imageView, media.getMainUrl(), R.drawable.bg_default_image);
            } else {
                imageView.setImageResource(R.drawable.bg_default_image);
            }
        }
    }

    /**
     * Video row with a container fixed at 16:9, a duration badge and a cover image. A tap on the
     * container goes to onVideoClick, and any other tap uses the shared routing.
     */
    public static class VideoFeedViewHolder extends FeedViewHolder implements View.OnClickListener {
        public ImageView thumbView;
        public FeedFrameLayout videoContainer;
        public int videoWidth, videoHeight;
        public PrepareView prepareView;

        public VideoFeedViewHolder(View itemView, int itemWidth, OnFeedClickListener listener) {
            super(itemView, itemWidth, listener);
            //video
            videoContainer = itemView.findViewById(R.id.video_container);
            prepareView = videoContainer.findViewById(R.id.video_prepare);
            thumbView = prepareView.findViewById(R.id.thumb);
            ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
            // The container takes the row's content width, and its height is 9/16 of that,
            // truncated. For example, itemWidth 1080 with 30 px padding on each side gives 1020 by
            // 573, since 1020*9/16 is 573.75. The results are also kept in videoWidth and
            // videoHeight.
            params.width = itemWidth - itemView.getPaddingStart() - itemView.getPaddingEnd();
            params.height = (int) (params.width * 9f / 16f);
            videoContainer.setLayoutParams(params);
            videoWidth = params.width;
            videoHeight = params.height;

            videoContainer.setOnClickListener(this);

            //注册非wifi网络，是否继续播放
            prepareView.setContinuePlayListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming playback on a mobile network saves the choice in AppSettings and
                    // tells VideoViewManager to play on mobile networks without the toast. Both
                    // are set so the saved preference and the live player state agree.
                    AppSettings.getInstance().setPlayOnMobileNetwork(true);
                    VideoViewManager.instance().setPlayOnMobileNetwork(true);
                    VideoViewManager.instance().setPlayOnMobileNetNeedToast(false);
                }
            });
        }

        @Override
        public void bind(FeedStreamFragment.FeedItem item) {
            // The shared bind must run first because feedItem is read below. The tag lets code
            // that holds only the row view get back to this holder.
            super.bind(item);
            itemView.setTag(this);
            // Only the first media entry is read, so a video feed needs at least one media item.
            Long startTime = feedItem.feed.getMediaList().get(0).getStartTime();
            Long endTime = feedItem.feed.getMediaList().get(0).getEndTime();
            TextView timeMark = prepareView.getTimeMark();
            // The badge shows only when both times are present and positive and end is after
            // start. For example, 3000 and 63000 give 60000, which is cast to int and formatted by
            // PlayerUtils.stringForTime. Any other case hides the badge.
            if (startTime != null && endTime != null && startTime > 0 && endTime > 0 && endTime - startTime > 0) {
                timeMark.setVisibility(View.VISIBLE);
                timeMark.setText(PlayerUtils.stringForTime((int) (endTime - startTime)));
            } else {
                timeMark.setVisibility(View.GONE);
            }

            // The text colour and the cover are reset on every bind, so a recycled row shows the
            // current video's cover.
            timeMark.setTextColor(androidx.core.content.ContextCompat.getColor(itemView.getContext(), R.color.color_fefefe));
            ImageLoader2.displayUrl2(thumbView, feedItem.feed.getMediaList().get(0).getVideoCoverUrl(), ImageLoader2.placeholderResId);
        }

        /**
         * The fast-click check applies to every tap on this row, including like, comment and
         * avatar, before any routing happens.
         */
        @Override
        public void onClick(View v) {
            if (ClickThrottle.isFastClick()) return;

            if (v.getId() == R.id.video_container) {
                if (listener != null) {
                    listener.onVideoClick(videoContainer, feedItem.feed, getAdapterPosition());
                }
            } else {
                super.onClick(v);
            }
        }
    }

    /**
     * Row with one image whose height follows the image's aspect ratio.
     */
    public static class SingleImageViewHolder extends FeedViewHolder {

        private FeedImageView imageView;

        public SingleImageViewHolder(View itemView, int itemWidth, OnFeedClickListener listener) {
            super(itemView, itemWidth, listener);
            imageView = itemView.findViewById(R.id.iv1);
            imageView.setOnClickListener(this);
        }

        @Override
        public void bind(FeedStreamFragment.FeedItem item) {
            super.bind(item);
            // The image shows only for the single-image layout type with exactly one media entry.
            // In every other case it is hidden, which also clears what a recycled row showed
            // before.
            if (feedItem.getLayoutType() == VIEW_TYPE_SINGLE_IMAGE && mediaList != null && mediaList.size() == 1) {
                imageView.setVisibility(View.VISIBLE);
                loadImage(imageView, mediaList.get(0));
            } else {
                imageView.setVisibility(View.GONE);
            }
        }

        void loadImage(ImageView imageView, Feed.FeedMedia media) {
            // The image takes three quarters of the row's content width, and its height comes from
            // the first valid width/height pair. For example, content 1020 gives width 765, and
            // compressed 800x600 gives ratio 1.333 and height 573.
            int imageWidth = (itemWidth - itemView.getPaddingStart() - itemView.getPaddingEnd()) * 3 / 4;
            if (!TextUtils.isEmpty(media.getCompressedUrl()) && isValidSize(media.getCompressedWidth(), media.getCompressedHeight())) {
                float ratio = media.getCompressedWidth() * 1.0f / media.getCompressedHeight();

                int imageHeight = (int) (imageWidth / ratio);
                setImageSize(imageView, imageWidth, imageHeight);
                ImageLoader2.displayUrl(imageView, media.getCompressedUrl(), imageWidth, imageHeight, R.drawable.bg_default_image);
            } else if (!TextUtils.isEmpty(media.getMainUrl()) && isValidSize(media.getMainWidth(), media.getMainHeight())) {
                float ratio = media.getMainWidth() * 1.0f / media.getMainHeight();
                int imageHeight = (int) (imageWidth / ratio);
                setImageSize(imageView, imageWidth, imageHeight);
                ImageLoader2.displayUrl(imageView, media.getMainUrl(), imageWidth, imageHeight, R.drawable.bg_default_image);
            } else {
                // When no URL has a usable size, the height wraps the content and loadMediaImage
                // picks whatever URL exists.
                setImageSize(imageView, imageWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                loadMediaImage(imageView, media);
            }
        }

        @Override
        public void onClick(View v) {
            if (ClickThrottle.isFastClick()) return;

            // A single image always reports media index 0.
            if (v.getId() == R.id.iv1) {
                if (listener != null) {
                    listener.onImageClick(v, feedItem.feed, 0);
                }
            } else {
                super.onClick(v);
            }
        }

        /**
         * Edits the view's existing layout params and sets them back, so the view is laid out
         * again with the new size.
         */
        public void setImageSize(ImageView imageView, int imageWidth, int imageHeight) {
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            lp.height = imageHeight;
            lp.width = imageWidth;
            imageView.setLayoutParams(lp);
        }
    }

    /**
     * Three-slot row used for two or three images. With two images the third slot shows a white
     * filler.
     */
    public static class TripleImageViewHolder extends FeedViewHolder {
        private FeedImageView imageView1;
        private FeedImageView imageView2;
        private FeedImageView imageView3;

        public TripleImageViewHolder(View itemView, int itemWidth, OnFeedClickListener listener) {
            super(itemView, itemWidth, listener);
            imageView1 = itemView.findViewById(R.id.iv1);
            imageView2 = itemView.findViewById(R.id.iv2);
            imageView3 = itemView.findViewById(R.id.iv3);
            imageView1.setOnClickListener(this);
            imageView2.setOnClickListener(this);
            imageView3.setOnClickListener(this);

        }

        @Override
        public void bind(FeedStreamFragment.FeedItem item) {
            super.bind(item);
            imageView1 = itemView.findViewById(R.id.iv1);
            imageView2 = itemView.findViewById(R.id.iv2);
            imageView3 = itemView.findViewById(R.id.iv3);

            // Slot 1 always gets the same corner flags. The flags slot 3 gets with three images
            // are the ones slot 2 gets with two, so that rounding stays on the last real image.
            imageView1.setRoundCorners(true, true, false, false);
            // Any count other than three takes the two-image branch, which reads indices 0 and 1.
            if (item.feed.getMediaList().size() == 3) { //3张情况
                imageView2.setRoundCorners(false, false, false, false);
                imageView3.setRoundCorners(false, false, true, true);
                loadMediaImage(imageView1, mediaList.get(0));
                loadMediaImage(imageView2, mediaList.get(1));
                loadMediaImage(imageView3, mediaList.get(2));
            } else {

                imageView2.setRoundCorners(false, false, true, true);
                imageView3.setRoundCorners(false, false, false, false);
                loadMediaImage(imageView1, mediaList.get(0));
                loadMediaImage(imageView2, mediaList.get(1));
                imageView3.setImageResource(R.drawable.bg_feed_white_image);
            }
        }

        /**
         * Slots map to indices 0, 1 and 2, except that slot 3 maps to nothing when there are
         * exactly two images. A tap that maps to nothing, or arrives with no listener, falls to
         * the shared routing as a content click.
         */
        @Override
        public void onClick(View v) {
            if (ClickThrottle.isFastClick()) return;
            int position = -1;
            if (v.getId() == R.id.iv1) {
                position = 0;
            } else if (v.getId() == R.id.iv2) {
                position = 1;
            } else if (v.getId() == R.id.iv3 && mediaList.size() != 2) {
                position = 2;
            }

            if (listener != null && position >= 0) {
                listener.onImageClick(v, feedItem.feed, position);
            } else {
                super.onClick(v);
            }
        }
    }

    /**
     * Six-slot grid in two rows of three, used for four to six images.
     */
    public static class SixImageViewHolder extends FeedViewHolder {
        private FeedImageView imageView1;
        private FeedImageView imageView2;
        private FeedImageView imageView3;
        private FeedImageView imageView4;
        private FeedImageView imageView5;
        private FeedImageView imageView6;

        public SixImageViewHolder(View itemView, int itemWidth, OnFeedClickListener listener) {
            super(itemView, itemWidth, listener);
            imageView1 = itemView.findViewById(R.id.iv1);
            imageView2 = itemView.findViewById(R.id.iv2);
            imageView3 = itemView.findViewById(R.id.iv3);
            imageView4 = itemView.findViewById(R.id.iv4);
            imageView5 = itemView.findViewById(R.id.iv5);
            imageView6 = itemView.findViewById(R.id.iv6);

            imageView1.setOnClickListener(this);
            imageView2.setOnClickListener(this);
            imageView3.setOnClickListener(this);
            imageView4.setOnClickListener(this);
            imageView5.setOnClickListener(this);
            imageView6.setOnClickListener(this);
        }

        @Override
        public void bind(FeedStreamFragment.FeedItem item) {
            super.bind(item);

            // Four images are laid out two per row: media 0 and 1 go in slots 1 and 2, media 2 and
            // 3 go in slots 4 and 5, and slots 3 and 6 get the white filler.
            if (item.feed.getMediaList().size() == 4) { //4张情况
                imageView1.setRoundCorners(true, false, false, false);
                imageView2.setRoundCorners(false, false, true, false);
                imageView3.resetRounds();
                imageView4.setRoundCorners(false, true, false, false);
                imageView5.setRoundCorners(false, false, false, true);
                imageView6.resetRounds();
                loadMediaImage(imageView1, mediaList.get(0));
                loadMediaImage(imageView2, mediaList.get(1));
                imageView3.setImageResource(R.drawable.bg_feed_white_image);
                loadMediaImage(imageView4, mediaList.get(2));
                loadMediaImage(imageView5, mediaList.get(3));
                imageView6.setImageResource(R.drawable.bg_feed_white_image);

            } else {
                // For five or six images, slots 1 to 4 take media 0 to 3. Slot 6 gets its last
                // corner flag only when there are six.
                imageView1.setRoundCorners(true, false, false, false);
                imageView2.resetRounds();
                imageView3.setRoundCorners(false, false, true, false);
                imageView4.setRoundCorners(false, true, false, false);
                imageView5.resetRounds();
                imageView6.setRoundCorners(false, false, false, item.feed.getMediaList().size() == 6);

                loadMediaImage(imageView1, mediaList.get(0));
                loadMediaImage(imageView2, mediaList.get(1));
                loadMediaImage(imageView3, mediaList.get(2));
                loadMediaImage(imageView4, mediaList.get(3));

                // Five images leave slot 6 as a filler, and six images fill both slot 5 and slot
                // 6.
                if (item.feed.getMediaList().size() == 5) { //有5张
                    loadMediaImage(imageView5, mediaList.get(4));
                    imageView6.setImageResource(R.drawable.bg_feed_white_image);
                }

                if (item.feed.getMediaList().size() == 6) { //6张
                    loadMediaImage(imageView5, mediaList.get(4));
                    loadMediaImage(imageView6, mediaList.get(5));
                }
            }
        }

        /**
         * The slot-to-index mapping must match bind. With four images, slot 3 is a filler (-1),
         * slot 4 is index 2 and slot 5 is index 3. With five images, slot 6 gives -1. A -1 falls
         * back to a content click.
         */
        @Override
        public void onClick(View v) {
            if (ClickThrottle.isFastClick()) return;

            int position = -1;
            if (v.getId() == R.id.iv1) {
                position = 0;
            } else if (v.getId() == R.id.iv2) {
                position = 1;
            } else if (v.getId() == R.id.iv3) {
                position = feedItem.feed.getMediaList().size() == 4 ? -1 : 2;
            } else if (v.getId() == R.id.iv4) {
                position = feedItem.feed.getMediaList().size() == 4 ? 2 : 3;
            } else if (v.getId() == R.id.iv5) {
                position = feedItem.feed.getMediaList().size() == 4 ? 3 : 4;
            } else if (v.getId() == R.id.iv6) {
                position = feedItem.feed.getMediaList().size() > 5 ? 5 : -1;
            }

            if (listener != null && position >= 0) {
                listener.onImageClick(v, feedItem.feed, position);
            } else {
                super.onClick(v);
            }
        }
    }

    /**
     * Nine-slot grid in three rows of three, for seven to nine images.
     */
    public static class NineImageViewHolder extends FeedViewHolder {
        private FeedImageView imageView1;
        private FeedImageView imageView2;
        private FeedImageView imageView3;
        private FeedImageView imageView4;
        private FeedImageView imageView5;
        private FeedImageView imageView6;
        private FeedImageView imageView7;
        private FeedImageView imageView8;
        private FeedImageView imageView9;

        public NineImageViewHolder(View itemView, int itemWidth, OnFeedClickListener listener) {
            super(itemView, itemWidth, listener);
            imageView1 = itemView.findViewById(R.id.iv1);
            imageView2 = itemView.findViewById(R.id.iv2);
            imageView3 = itemView.findViewById(R.id.iv3);
            imageView4 = itemView.findViewById(R.id.iv4);
            imageView5 = itemView.findViewById(R.id.iv5);
            imageView6 = itemView.findViewById(R.id.iv6);
            imageView7 = itemView.findViewById(R.id.iv7);
            imageView8 = itemView.findViewById(R.id.iv8);
            imageView9 = itemView.findViewById(R.id.iv9);

            imageView1.setOnClickListener(this);
            imageView2.setOnClickListener(this);
            imageView3.setOnClickListener(this);
            imageView4.setOnClickListener(this);
            imageView5.setOnClickListener(this);
            imageView6.setOnClickListener(this);
            imageView7.setOnClickListener(this);
            imageView8.setOnClickListener(this);
            imageView9.setOnClickListener(this);
        }

        @Override
        public void bind(FeedStreamFragment.FeedItem item) {
            super.bind(item);

            imageView1.setRoundCorners(true, false, false, false);
            imageView2.resetRounds();
            imageView3.setRoundCorners(false, false, true, false);
            imageView4.resetRounds();
            imageView5.resetRounds();
            imageView6.resetRounds();
            imageView7.setRoundCorners(false, true, false, false);
            imageView8.setRoundCorners(false, false, false, false);
            // Slot 9 gets its last corner flag only when there are nine images.
            imageView9.setRoundCorners(false, false, false, item.feed.getMediaList().size() == 9);

            // Indices 0 to 6 are read unconditionally, so this layout relies on at least seven
            // media entries.
            loadMediaImage(imageView1, mediaList.get(0));
            loadMediaImage(imageView2, mediaList.get(1));
            loadMediaImage(imageView3, mediaList.get(2));
            loadMediaImage(imageView4, mediaList.get(3));
            loadMediaImage(imageView5, mediaList.get(4));
            loadMediaImage(imageView6, mediaList.get(5));
            loadMediaImage(imageView7, mediaList.get(6));

            // Seven images show fillers in slots 8 and 9, and eight images fill slot 8 and leave
            // slot 9 as a filler.
            if (item.feed.getMediaList().size() == 7) {//7张
                imageView8.setImageResource(R.drawable.bg_feed_white_image);
                imageView9.setImageResource(R.drawable.bg_feed_white_image);
            }

            if (item.feed.getMediaList().size() == 8) {//8张
                loadMediaImage(imageView8, mediaList.get(7));
                imageView9.setImageResource(R.drawable.bg_feed_white_image);
            }

            if (item.feed.getMediaList().size() == 9) {//9张
                loadMediaImage(imageView8, mediaList.get(7));
                loadMediaImage(imageView9, mediaList.get(8));
            }
        }

        /**
         * Slots 1 to 7 map straight to indices 0 to 6. Slot 8 counts only with eight or nine
         * images, and slot 9 only with nine. A filler slot gives -1 and ends up as a content
         * click.
         */
        @Override
        public void onClick(View v) {
            if (ClickThrottle.isFastClick()) return;

            int position = -1;
            if (v.getId() == R.id.iv1) {
                position = 0;
            } else if (v.getId() == R.id.iv2) {
                position = 1;
            } else if (v.getId() == R.id.iv3) {
                position = 2;
            } else if (v.getId() == R.id.iv4) {
                position = 3;
            } else if (v.getId() == R.id.iv5) {
                position = 4;
            } else if (v.getId() == R.id.iv6) {
                position = 5;
            } else if (v.getId() == R.id.iv7) {
                position = 6;
            } else if (v.getId() == R.id.iv8) {
                position = feedItem.feed.getMediaList().size() == 8 || feedItem.feed.getMediaList().size() == 9 ? 7 : -1;
            } else if (v.getId() == R.id.iv9) {
                position = feedItem.feed.getMediaList().size() == 9 ? 8 : -1;
            }

            if (listener != null && position >= 0) {
                listener.onImageClick(v, feedItem.feed, position);
            } else {
                super.onClick(v);
            }
        }
    }

    /**
     * Callbacks for row taps. Image clicks pass the index of the tapped media within the feed.
     * Every other callback passes the holder's adapter position, which can be -1.
     */
    public interface OnFeedClickListener {
        void onVideoClick(View view, Feed feed, int position);

        void onImageClick(View view, Feed feed, int position);

        void onLikeClick(TextView view, Feed feed, int position);

        void onAvatarClick(View view, Feed feed, int position);

        void onCommentClick(View view, Feed feed, int position);

        void onForwardClick(View view, Feed feed, int position);

        void onContentClick(View view, Feed feed, int position);
    }
}
