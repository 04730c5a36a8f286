/*
 * Feed list adapter that puts one banner header row at adapter position 0, ahead of the feed rows
 * handled by FeedAdapter. The header shows a swiping carousel plus two small side images. The
 * fragment pushes the carousel list and side banners in through updateBanners, which rebinds only
 * row 0. Feed positions are shifted down by getHeaderCount before reaching the parent class, so
 * callers that notify feed changes must add one to a feed index. Tapping any banner opens its
 * advertisement page in WebViewActivity.
 */
package com.mibetro.midrive.app.hottopic;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.browser.WebViewActivity;
import com.mibetro.midrive.app.feed.FeedAdapter;
import com.mibetro.midrive.app.feed.FeedStreamFragment;
import com.mibetro.midrive.app.model.DBBanner;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.view.FeedImageView;
import com.mibetro.midrive.base.model.TokenRequestBody;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.indicator.CircleIndicator;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class HotBannerAdapter extends FeedAdapter {

    /**
     * View type returned for row 0 only; it must not collide with the types the parent adapter
     * returns for feed rows, or onCreateViewHolder would inflate a banner header for a feed.
     */
    private static final int BANNER_VIEW_TYPE = 10;

    /**
     * Carousel entries; starts empty so the header can bind before any banners arrive, and is
     * replaced by reference in updateBanners.
     */
    private List<DBBanner> banners = new ArrayList<>();
    /**
     * Side slot banners; either may be null, which hides that image in bind and makes its click do
     * nothing.
     */
    private DBBanner leftBanner;
    private DBBanner rightBanner;

    public HotBannerAdapter(Activity activity, OnFeedClickListener listener, List<FeedStreamFragment.FeedItem> items,
                            int screenWidth, int screenHeight) {
        super(activity, items, screenWidth, screenHeight, listener);
    }

    /**
     * Swaps in the list and side banners, then rebinds just the header row; feed rows are
     * untouched. The list is kept by reference, so later in-place changes by the caller show up on
     * the next bind.
     */
    public void updateBanners(List<DBBanner> banners, DBBanner leftBanner, DBBanner rightBanner) {
        this.banners = banners;
        this.leftBanner = leftBanner;
        this.rightBanner = rightBanner;
        notifyItemChanged(0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == BANNER_VIEW_TYPE) {
            ((BannerHolder) holder).bind();
        } else {
            // Feed rows are handed to the parent with the header removed, e.g. adapter position 3
            // binds feed index 2.
            super.onBindViewHolder(holder, position - getHeaderCount());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == BANNER_VIEW_TYPE) {
            return new BannerHolder(LayoutInflater.from(context).inflate(R.layout.item_hot_banner, parent, false));
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    // The first position always holds the banner header.
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return BANNER_VIEW_TYPE;
        } else {
            // Other positions ask the parent with the feed index, the same one-row shift as in
            // onBindViewHolder.
            return super.getItemViewType(position - getHeaderCount());
        }
    }

    /**
     * Replaces the feed list reference rather than its contents and redraws every row, header
     * included; used when cached feeds are restored.
     */
    public void setFeeds(List<FeedStreamFragment.FeedItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getHeaderCount() {
        // Exactly one header row; the fragment's index + 1 notifications depend on this value.
        return 1;
    }

    private class BannerHolder extends RecyclerView.ViewHolder {

        private Banner banner;
        private CircleIndicator indicator;
        private FeedImageView rightImage;
        private FeedImageView leftImage;
        private BannerImageAdapter<DBBanner> bannerAdapter;

        public BannerHolder(View itemView) {
            super(itemView);
            AppLog.logDebug("hot adapter ", " BannerHolder new ");
            banner = itemView.findViewById(R.id.banner);
            indicator = itemView.findViewById(R.id.banner_indicator);
            leftImage = itemView.findViewById(R.id.left_small_banner);
            rightImage = itemView.findViewById(R.id.right_small_banner);

            // The carousel adapter is built once per holder from the list current at creation;
            // bind later feeds it the newest list through setDatas. Entries without a picture URL
            // show the default image instead of loading one.
            bannerAdapter = new BannerImageAdapter<DBBanner>(banners) {
                @Override
                public void onBindView(BannerImageHolder holder, DBBanner data, int position, int size) {
                    if (!TextUtils.isEmpty(data.getPicUrl())) {
                        ImageLoader2.displayUrl(holder.imageView, data.getPicUrl(), R.drawable.bg_default_image, 0);
                    } else {
                        holder.imageView.setImageResource(R.drawable.bg_default_image);
                    }
                }
            };
            banner.setAdapter(bannerAdapter);
            banner.setIndicator(indicator, false);

            // Carousel pages, the right image and the left image all open through
            // openAdvertisement. The side listeners read leftBanner and rightBanner at click time,
            // so updateBanners changes their targets without registering new listeners.
            bannerAdapter.setOnBannerListener(new OnBannerListener<DBBanner>() {
                @Override
                public void OnBannerClick(DBBanner data, int position) {
                    openAdvertisement((DBBanner) data);
                }
            });

            rightImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BannerHolder.this.openAdvertisement(rightBanner);
                }
            });

            leftImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BannerHolder.this.openAdvertisement(leftBanner);
                }
            });

        }

        public void bind() {
            AppLog.logDebug("hot adapter ", " " + banners.size() + "  left " + leftBanner + "  right "+ rightBanner);
            // Pushes the current list to the carousel on every bind, so a list replaced by
            // updateBanners appears here.
            banner.setDatas(banners);
            // A null side banner hides its image view.
            if (leftBanner != null) {
                leftImage.setVisibility(View.VISIBLE);
                ImageLoader2.displayUrl(leftImage, leftBanner.getPicUrl(), R.drawable.bg_default_image, 0);
            } else {
                leftImage.setVisibility(View.GONE);
            }
            if (rightBanner != null) {
                rightImage.setVisibility(View.VISIBLE);
                ImageLoader2.displayUrl(rightImage, rightBanner.getPicUrl(), R.drawable.bg_default_image, 0);
            } else {
                rightImage.setVisibility(View.GONE);
            }
        }

        /**
         * Starts or stops the carousel's automatic paging.
         */
        public void setAutoPlaying(boolean isPlay) {
            if (isPlay) {
                banner.start();
            } else {
                banner.stop();
            }
        }

        /**
         * Inside this method banner names the DBBanner parameter, which hides the Banner view
         * field of the same name.
         */
        private void openAdvertisement(DBBanner banner) {
            // Rapid repeated taps are dropped before any other check.
            if (ClickThrottle.isFastClick()) {
                return;
            }
            // Null side slots and banners without an advertisement id open nothing.
            if (banner == null || TextUtils.isEmpty(banner.getAdvertisementId())) {
                return;
            }
            Intent intent = new Intent();
            intent.setClass(context, WebViewActivity.class);

            TokenRequestBody param = new TokenRequestBody(context);
            param.addParam("advertisementId", banner.getAdvertisementId());
            param.addParam("category", 2);
            // The URL is the configured host, a fixed path and the serialized token parameters
            // carrying the advertisement id and category 2; it reaches WebViewActivity under the
            // url extra.
            String url = AppConfigManager.getInstance().getHost() + "/advertisementApi/goAdvertisementPage/" + param.toString();
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    }
}
