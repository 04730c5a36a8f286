/*
 * RecyclerView adapter base that appends one load-more footer row while loading or after a failed
 * load. Subclasses supply the real rows through the getReal and onReal methods. The final Adapter
 * overrides send positions below mItemCountSnapshot to them and the one extra position to the
 * footer, whose view type is Integer.MAX_VALUE. Callers run attchListView first, because loadStart
 * and loadFinish(String) use its footer views and RecyclerView. They then call loadStart, and
 * afterwards loadFinish() on success or loadFinish(msg) on failure.
 */
package com.mibetro.midrive.base.ui.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.base.R;

import java.util.List;

public abstract class PullUpdownRecycleAdapter extends RecyclerView.Adapter {

    /**
     * The footer row is counted only in LOADDING and LOAD_ERROR; LOAD_BEGIN is the starting state
     * and LOAD_FINSH follows a successful load.
     */
    public enum LOAD_STATUS {
        LOAD_BEGIN, LOADDING, LOAD_FINSH, LOAD_ERROR
    }

    /**
     * Real item count taken when loading starts, and the footer's position; for example, with 20
     * items the footer sits at index 20 and getItemCount returns 21.
     */
    private int mItemCountSnapshot;
    private View mFootView;
    private LOAD_STATUS mloadStatus = LOAD_STATUS.LOAD_BEGIN;
    private ImageView mPullLoading;
    private TextView mPullText;
    private RecyclerView mRecyclerView;

    public void attchListView(RecyclerView recyclerView){
        mRecyclerView = recyclerView;
        // Inflated against the RecyclerView for its layout params but not attached; the footer
        // holder attaches it later.
        mFootView = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.prt_custom_page_load_foot,
                recyclerView, false);
        mPullLoading = (ImageView) mFootView.findViewById(R.id.poll_loading);
        mPullText = (TextView) mFootView.findViewById(R.id.poll_text);
    }

    /**
     * （请用{@link #getRealItemCount()}）
     */
    @Override
    public final int getItemCount() {
        // While loading or in error, the count uses the snapshot instead of the live count, so
        // rows added mid-load stay hidden until loadFinish reports them; with a snapshot of 20 and
        // 25 real items it returns 21.
        return mloadStatus == LOAD_STATUS.LOADDING || mloadStatus == LOAD_STATUS.LOAD_ERROR ? mItemCountSnapshot + 1 : getRealItemCount();
    }

    @Override
    public final int getItemViewType(int position) {
        // During loading or error, positions at or past the snapshot get Integer.MAX_VALUE, so a
        // real view type with that value would also get the footer holder.
        return mloadStatus != LOAD_STATUS.LOADDING && mloadStatus != LOAD_STATUS.LOAD_ERROR ? getRealItemViewType(position)//Real
                : position >= mItemCountSnapshot ? Integer.MAX_VALUE : getRealItemViewType(position);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (mloadStatus != LOAD_STATUS.LOADDING && mloadStatus != LOAD_STATUS.LOAD_ERROR)
            vh = onRealCreateViewHolder(parent, viewType);
        else if (viewType == Integer.MAX_VALUE) {
            // There is one shared footer view, and a view can have only one parent, so it is
            // detached from any earlier parent before being wrapped in a new holder.
            if (mFootView.getParent() != null) {
                ((ViewGroup) mFootView.getParent()).removeView(mFootView);
            }
            vh = new FootViewHolder(mFootView);
        } else {
            vh = onRealCreateViewHolder(parent, viewType);
        }
        return vh;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // Payloads are ignored and each bind is a full rebind.
        onBindViewHolder(holder,position);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer position never reaches onRealBindViewHolder; its content is set directly by
        // loadStart and loadFinish(String).
        if (mloadStatus != LOAD_STATUS.LOADDING && mloadStatus != LOAD_STATUS.LOAD_ERROR)
            onRealBindViewHolder(holder, position);
        else if (position < mItemCountSnapshot)
            onRealBindViewHolder(holder, position);
    }

    public boolean isLoading() {
        return mloadStatus == LOAD_STATUS.LOADDING;
    }

    public void loadStart() {
        // Retrying after an error: the footer row is already counted, so only the snapshot,
        // spinner and text are reset, with no insert notification or scroll.
        if(mloadStatus == LOAD_STATUS.LOAD_ERROR){
            mloadStatus = LOAD_STATUS.LOADDING;
            mItemCountSnapshot = getRealItemCount();
            // Spins 0 to 360 degrees about the centre every 1000 ms, repeating until
            // loadFinish(String) clears the animation.
            RotateAnimation rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotation.setDuration(1000);
            rotation.setRepeatCount(Animation.INFINITE);
            mPullLoading.clearAnimation();
            mPullLoading.setAnimation(rotation);
            mPullLoading.setVisibility(View.VISIBLE);
            mPullText.setText(R.string.custom_loading);
        }else if (mloadStatus != LOAD_STATUS.LOADDING) {
            mloadStatus = LOAD_STATUS.LOADDING;
            mItemCountSnapshot = getRealItemCount();
            RotateAnimation rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotation.setDuration(1000);
            rotation.setRepeatCount(Animation.INFINITE);
            mPullLoading.clearAnimation();
            mPullLoading.setAnimation(rotation);
            mPullLoading.setVisibility(View.VISIBLE);
            mPullText.setText(R.string.custom_loading);
            // Announces the footer at index snapshot and scrolls it into view.
            notifyItemInserted(mItemCountSnapshot);
            mRecyclerView.smoothScrollToPosition(mItemCountSnapshot);
        }
    }

    public void loadFinish() {
        mloadStatus = LOAD_STATUS.LOAD_FINSH;
        // count is the number of real rows added since loading began. With a snapshot of 20 and 20
        // real rows, count is 0 and row 20 (the footer) is removed. With 25 real rows, count is 5:
        // row 20 becomes the first new item and rows 21 to 24 are inserted.
        int count = getRealItemCount() - mItemCountSnapshot;
        if (count <= 0) {
            notifyItemRemoved(mItemCountSnapshot);
        } else {
            //更新之前的foot
            notifyItemChanged(mItemCountSnapshot);
            //可能有新数据进来
            if (count > 1)
                notifyItemRangeInserted(mItemCountSnapshot + 1, count - 1);
        }
    }

    /**
     * Enters the error state. The footer stays counted, the spinner stops and hides, and the text
     * shows msg, or the net_error string for null or empty. No notification is sent because the
     * footer views are updated in place.
     */
    public void loadFinish(String msg) {
        mloadStatus = LOAD_STATUS.LOAD_ERROR;
        mPullLoading.clearAnimation();
        mPullLoading.setVisibility(View.GONE);
        if(!TextUtils.isEmpty(msg)){
            mPullText.setText(msg);
        }else {
            mPullText.setText(R.string.net_error);
        }
    }

    /**
     * Plain holder wrapping the shared footer view.
     */
    public static class FootViewHolder extends RecyclerView.ViewHolder {

        public FootViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 把实际数据条数返回
     *
     * @return
     */
    public abstract int getRealItemCount();

    /**
     * The final overrides call these with any position when not loading, and only with positions
     * below the snapshot while loading or in error.
     */
    public abstract int getRealItemViewType(int position);

    public abstract RecyclerView.ViewHolder onRealCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onRealBindViewHolder(RecyclerView.ViewHolder holder, int position);
}
