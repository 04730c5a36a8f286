/*
 * Supplies one BoardFeedFragment per FeedBoard to the ViewPager, with page titles from board names
 * and item IDs from board IDs. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the page on screen
 * reach the resumed state, which HotTopicFragment relies on to find its current feed.
 */
package com.mibetro.midrive.app.hottopic2;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.mibetro.midrive.app.boardfeed.BoardFeedFragment;
import com.mibetro.midrive.app.model.FeedBoard;

import java.util.List;

public class HotTopicPagerAdapter extends FragmentPagerAdapter {
    private List<FeedBoard> boards;

    private SparseArray<BoardFeedFragment> fragments = new SparseArray<>();
    

    public HotTopicPagerAdapter(FragmentManager fm, List<FeedBoard> boards) {
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.boards = boards;
    }



    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter builds each fragment's tag from this ID, so a board keeps its
        // fragment by ID, not by position.
        return boards.get(position).id;
    }

    /**
     * Keyed by board ID and filled only in getItem, so a fragment the FragmentManager restored by
     * tag is not found here.
     */
    public BoardFeedFragment getFragment(int boardId) {
        return fragments.get(boardId);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return boards != null ? boards.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return boards.get(position).name;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Object obj = super.instantiateItem(container, position);
        return obj;
    }

    @NonNull
    @Override
    public BoardFeedFragment getItem(int position) {
        BoardFeedFragment fragment = BoardFeedFragment.newInstance(boards.get(position));
        fragments.put(boards.get(position).id.intValue(), fragment);
        return fragment;
    }


    @Override
    public int getItemPosition(@NonNull Object object) {

        // POSITION_NONE marks every page as changed whenever notifyDataSetChanged runs.
        return POSITION_NONE;
    }
}
