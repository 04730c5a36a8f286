package com.mibetro.midrive.app.community.feed.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.Feed;

/**
 * A post with its comments, the screen that the comment button of a post opens: the author, text
 * and boards, the comments and the input to comment or reply, with like and share.
 */
public class FeedCommentFragment extends BaseFeedDetailFragment {

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_feed_comment, container);
        initViews();
        bindFeedData();
    }

    /** The feed and delete flag travel in the arguments "feed" and "can_delete", which the base reads. */
    public static FeedCommentFragment newInstance(Feed feed, boolean canDelete) {
        Bundle args = new Bundle();
        args.putParcelable("feed", feed);
        args.putBoolean("can_delete", canDelete);
        FeedCommentFragment fragment = new FeedCommentFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
