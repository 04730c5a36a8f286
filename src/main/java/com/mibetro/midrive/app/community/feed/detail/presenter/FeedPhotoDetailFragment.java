/*
 * Shows a feed's photos in a swipeable pager with an "n/total" counter in the title bar. initViews
 * wires the author avatar, builds the pager adapter from the feed's media list, keeps the counter
 * in step with page changes and then binds the shared feed data. newInstance packs the feed and
 * the delete flag into the fragment's arguments.
 */
package com.mibetro.midrive.app.community.feed.detail.presenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.community.feed.detail.PhotoBrowserAdapter;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.base.util.NavigationUtils;

import java.util.Locale;

public class FeedPhotoDetailFragment extends FeedDetailBaseFragment implements FeedDetailView {
    private ViewPager viewPager;
    private PhotoBrowserAdapter mediaAdapter;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews reads contentView, so the layout has to be inflated before it runs.
        contentView = inflater.inflate(R.layout.fragment_feed_detail_photo_v2, container);
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Tapping the avatar opens the author's personal page, passing the feed's user id.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putLong("user_id", feed.getUserId());
                NavigationUtils.navigateInContextWithChannel("/app_second/feed/personal", _mActivity, bundle, true);
            }
        });
        viewPager = contentView.findViewById(R.id.pager);
        // Keeps up to four pages on each side of the current one alive, so nearby photos are not
        // rebuilt while swiping.
        viewPager.setOffscreenPageLimit(4);
        mediaAdapter = new PhotoBrowserAdapter(feed.getMediaList(), screenWidth);
        mediaAdapter.setPhotoClickListener(new PhotoBrowserAdapter.PhotoClickListener() {
            @Override
            public void onClick(View view) {

            }

            @Override
            public void onOutsideTap(View view) {

            }
        });
        viewPager.setAdapter(mediaAdapter);
        viewPager.setCurrentItem(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateCounter(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The page listener is added after setCurrentItem(0), so it never reports the first page
        // and the counter for it is set here.
        updateCounter(0);
        bindFeedData();
    }

    private void updateCounter(int position) {
        // A null or empty media list leaves the title as it is; otherwise position 0 of 3 photos
        // reads "1/3".
        if (feed.getMediaList() != null && feed.getMediaList().size() > 0) {
            titleBarTitle.setText(String.format(Locale.getDefault(), "%d/%d", position + 1, feed.getMediaList().size()));
        }
    }

    /**
     * Packs the feed and the delete flag into the fragment's arguments.
     */
    public static FeedPhotoDetailFragment newInstance(Feed feed, boolean canDelete) {
        Bundle args = new Bundle();
        FeedPhotoDetailFragment fragment = new FeedPhotoDetailFragment();
        args.putParcelable("feed", feed);
        args.putBoolean("can_delete", canDelete);

        fragment.setArguments(args);
        return fragment;
    }
}
