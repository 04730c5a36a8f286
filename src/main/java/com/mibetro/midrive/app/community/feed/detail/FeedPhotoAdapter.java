/*
 * Lays out a feed's photos in a RecyclerView. A single photo gets its own layout sized to its
 * aspect ratio; several photos get grid cells with only the outer corners of the grid rounded. A
 * four-photo feed is padded to six display slots, so each holder keeps both the padded display
 * list and the real media list. On a tap, the holder maps the slot back to a real index and opens
 * the photo browser with the full list.
 */
package com.mibetro.midrive.app.community.feed.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.view.FeedImageView;
import com.mibetro.midrive.base.util.ImageLoader2;
import com.mibetro.midrive.base.util.NavigationUtils;

import java.util.ArrayList;

public class FeedPhotoAdapter extends RecyclerView.Adapter<FeedPhotoAdapter.FeedPhotoViewHolder> {
    private ArrayList<Feed.FeedMedia> displayMedia;
    private final Feed feed;
    private final int mediaCount;
    /**
     * Width handed to holders; only the single-photo layout uses it, to compute the image size.
     */
    private int itemWidth;
    private int gridSpacing;

    private static final int VIEW_TYPE_SINGLE = 1;
    private static final int VIEW_TYPE_MULTI = 2;

    public FeedPhotoAdapter(Feed feed, int itemWidth, int gridSpacing) {
        ArrayList<Feed.FeedMedia> list = feed.getMediaList();
        this.feed = feed;
        // The media list must not be null: the constructor and buildDisplayMedia both call size()
        // on it.
        mediaCount = list.size();
        this.gridSpacing = gridSpacing;
        this.itemWidth = itemWidth;
        buildDisplayMedia(feed);
    }

    // A four-photo feed is laid out as a 3x2 grid with empty placeholders in the third column
    private void buildDisplayMedia(Feed feed) {
        if (feed.getMediaList().size() == 4) {
            displayMedia = new ArrayList<>();
            displayMedia.add(feed.getMediaList().get(0));
            displayMedia.add(feed.getMediaList().get(1));
            // Placeholders have no URLs, so bindMedia draws them with the blank drawable and
            // onClick ignores taps on them.
            displayMedia.add(new Feed.FeedMedia());
            displayMedia.add(feed.getMediaList().get(2));
            displayMedia.add(feed.getMediaList().get(3));
            displayMedia.add(new Feed.FeedMedia());
        } else {
            // For any other count the feed's own list is shared, not copied.
            displayMedia = feed.getMediaList();
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets the single layout when there is exactly one display item; otherwise
        // every position gets the grid cell.
        if (displayMedia.size() == 1) {
            return VIEW_TYPE_SINGLE;
        } else {
            return VIEW_TYPE_MULTI;
        }
    }

    @NonNull
    @Override
    public FeedPhotoAdapter.FeedPhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both holder kinds receive the padded display list and the feed's real list.
        return viewType == VIEW_TYPE_SINGLE ? new FeedPhotoAdapter.FeedPhotoViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_feed_photo_detail_single, parent, false), itemWidth, displayMedia, feed.getMediaList())
                : new FeedPhotoAdapter.FeedPhotoViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_feed_photo_detail_multi, parent, false), itemWidth, displayMedia, feed.getMediaList());

    }

    @Override
    public int getItemCount() {
        return displayMedia == null ? 0 : displayMedia.size();
    }

    @Override
    public void onBindViewHolder(@NonNull FeedPhotoAdapter.FeedPhotoViewHolder holder, int position) {
        holder.bindMedia(displayMedia.get(position), position);
    }

    public static class FeedPhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ArrayList<Feed.FeedMedia> allMedia;
        private ArrayList<Feed.FeedMedia> displayMedia;
        private int itemWidth;
        FeedImageView imageView;

        public FeedPhotoViewHolder(@NonNull View itemView, int widthSize, ArrayList<Feed.FeedMedia> displayMedia, ArrayList<Feed.FeedMedia> allMedia) {
            super(itemView);
            itemWidth = widthSize;
            this.displayMedia = displayMedia;
            this.allMedia=allMedia;
            imageView = itemView.findViewById(R.id.iv);
            imageView.setOnClickListener(this);
        }

        public void bindMedia(Feed.FeedMedia media, int position) {
            // A lone photo is rounded on every corner and sized to its aspect ratio. Every other
            // count goes through grid corner rounding.
            if (allMedia.size() == 1) {
                imageView.roundAll();
                loadSizedImage(imageView, media);
            } else {
                // Two or three photos sit in one row. The first cell takes both start corners and
                // the last takes both end corners; with three photos those are positions 0 and 2.
                if (allMedia.size() <=3) {
                    if (position == 0) {
                        imageView.setStartTopRound(true);
                        imageView.setStartBottomRound(true);
                    } else if (position == allMedia.size() -1) {
                        imageView.setEndTopRound(true);
                        imageView.setEndBottomRound(true);
                    }
                } else if (allMedia.size() == 4) {
                    if (position == 0) {
                        imageView.setStartTopRound(true);
                    }
                    if (position == 1) {
                        imageView.setEndTopRound(true);
                    }
                    if (position == 3) {
                        imageView.setStartBottomRound(true);
                    }
                    if (position == 4) {
                        imageView.setEndBottomRound(true);
                    }
                } else if (allMedia.size() <= 6) {
                    if (position == 0) {
                        imageView.setStartTopRound(true);
                    }
                    if (position == 2) {
                        imageView.setEndTopRound(true);
                    }
                    if (position == 3) {
                        imageView.setStartBottomRound(true);
                    }
                    if (position == 5) {
                        imageView.setEndBottomRound(true);
                    }
                } else if (allMedia.size() <=9) {
                    if (position == 0) {
                        imageView.setStartTopRound(true);
                    }
                    if (position == 2) {
                        imageView.setEndTopRound(true);
                    }
                    if (position == 6) {
                        imageView.setStartBottomRound(true);
                    }
                    if (position == 8) {
                        imageView.setEndBottomRound(true);
                    }
                }
                // A slot without a compressed URL, such as a placeholder, first gets the blank
                // drawable.
                if (TextUtils.isEmpty(media.getCompressedUrl())) {
                    imageView.setImageDrawable(ContextCompat.getDrawable(imageView.getContext(), R.drawable.bg_feed_white_image));
                } else {
                    ImageLoader2.displayUrl2(imageView, media.getCompressedUrl(), R.drawable.bg_default_image);
                }
                // When either URL exists, loadMedia loads again, preferring the compressed URL and
                // falling back to the main one. This way a photo that has only a main URL still
                // appears.
                if (!TextUtils.isEmpty(media.getCompressedUrl()) || !TextUtils.isEmpty(media.getMainUrl())) {
                    loadMedia(imageView,media);
                }
            }
        }

        public void loadSizedImage(ImageView imageView, Feed.FeedMedia feedMedia) {
            // The image is three quarters of the item's inner width, and its height follows the
            // source ratio. Example: itemWidth 1000 with 20 px padding on each side gives a width
            // of 720. An 800x600 image has ratio 1.333, so the height is 540.
            int feedImageWidth = (itemWidth - itemView.getPaddingStart() - itemView.getPaddingEnd()) * 3 / 4;
            // The compressed image is used when it has a URL and a positive size; otherwise the
            // main image is used under the same test. If neither qualifies, nothing is resized or
            // loaded.
            if (!TextUtils.isEmpty(feedMedia.getCompressedUrl()) && hasPositiveSize(feedMedia.getCompressedWidth(), feedMedia.getCompressedHeight())) {
                float feedRatio = feedMedia.getCompressedWidth() * 1.0f / (feedMedia.getCompressedHeight());
                int feedImageHeight = (int) (feedImageWidth / feedRatio);
                setImageSize(imageView, feedImageWidth, feedImageHeight);
                ImageLoader2.displayUrl(imageView, feedMedia.getCompressedUrl(), feedImageWidth, feedImageHeight, R.drawable.bg_default_image);
            } else if (!TextUtils.isEmpty(feedMedia.getMainUrl()) && hasPositiveSize(feedMedia.getMainWidth(), feedMedia.getMainHeight())) {
                float feedRatio = feedMedia.getMainWidth() * 1.0f / (feedMedia.getMainHeight());
                int feedImageHeight = (int) (feedImageWidth / feedRatio);
                setImageSize(imageView, feedImageWidth, feedImageHeight);
                ImageLoader2.displayUrl(imageView, feedMedia.getMainUrl(), feedImageWidth, feedImageHeight, R.drawable.bg_default_image);
            }
        }

        @Override
        public void onClick(View v) {
            // Maps the tapped slot to an index in allMedia. With four photos, slots 2 and 5 are
            // placeholders and are ignored, while slots 3 and 4 become photos 2 and 3. For other
            // counts the slot is the index.
            int index = getAdapterPosition();
            if(allMedia.size() == 4){
                if(getAdapterPosition() == 2 || getAdapterPosition() == 5){
                    index = -1;
                }
                else if(getAdapterPosition() == 3){
                    index = 2;
                }
                else if(getAdapterPosition() == 4){
                    index = 3;
                }
            }
            if (index < 0){
                return;
            }
            Bundle extras = new Bundle();
            // The browser receives the real list, never the padded one, so the mapped index lines
            // up with it.
            extras.putParcelableArrayList(FeedPhotoBrowserActivity.EXTRA_PHOTO_DETAILS, allMedia);
            extras.putInt(FeedPhotoBrowserActivity.EXTRA_INDEX, index);
            NavigationUtils.navigateInContext("/app_second/feed/photo", v.getContext(), extras);
        }

        /**
         * Both sides must be non-null and above zero; this also keeps the height used as a divisor
         * in loadSizedImage from being zero.
         */
        public boolean hasPositiveSize(Integer width, Integer height) {
            if (width != null && width > 0 && height != null && height > 0) {
                return true;
            }
            return false;
        }

        public void loadMedia(ImageView imageView, Feed.FeedMedia feedMedia) {
            if (feedMedia != null && !TextUtils.isEmpty(feedMedia.getCompressedUrl())) {
                ImageLoader2.displayUrl2(imageView, feedMedia.getCompressedUrl(), R.drawable.bg_default_image);
            } else if (feedMedia != null && !TextUtils.isEmpty(feedMedia.getMainUrl())) {
                ImageLoader2.displayUrl2(imageView, feedMedia.getMainUrl(), R.drawable.bg_default_image);
            } else {
                imageView.setImageResource(R.drawable.bg_default_image);
            }
        }

        public void setImageSize(ImageView iv, int width, int height) {
            // Needs the view to already carry layout params, as it does after being inflated into
            // its parent.
            ViewGroup.LayoutParams params = iv.getLayoutParams();
            params.height = height;
            params.width = width;
            iv.setLayoutParams(params);
        }

    }
}
