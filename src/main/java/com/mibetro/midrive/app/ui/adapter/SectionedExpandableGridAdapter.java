/*
 * Grid adapter over one flat list that mixes Section headers and CardvrVideo items. The helper
 * class owns that list and rebuilds it, and this adapter only reads it. A SpanSizeLookup makes
 * headers fill a whole row while videos take one cell each. A header click forwards the section to
 * the item listener and asks the state listener to flip its expanded state. A video click records
 * the selected name, redraws the visible rows and forwards the video. The selected video name and
 * selected section name decide which play indicators are shown.
 */
package com.mibetro.midrive.app.ui.adapter;

import android.content.Context;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.CardvrVideo;

import java.util.ArrayList;

public class SectionedExpandableGridAdapter extends RecyclerView.Adapter<SectionedExpandableGridAdapter.ViewHolder> {
    /**
     * Layout resources used only for inflation; getItemViewType returns 0, 1 or 2, not these ids.
     */
    private static final int VIEW_TYPE_SECTION = R.layout.item_device_video_section;
    private static final int VIEW_TYPE_ITEM = R.layout.item_device_video;

    private final Context mContext;

    private final ItemClickListener mItemClickListener;
    private final SectionStateChangeListener mSectionStateChangeListener;

    /**
     * The same ArrayList instance the helper fills; the helper clears and refills it, so this
     * reference must stay shared rather than be copied.
     */
    private ArrayList<Object> mDataArrayList;

    private GridLayoutManager mGridLayoutManager;
    /**
     * Compared by name with equals during bind; while it is null, no video or section shows the
     * play indicator.
     */
    private String mSelected;
    private String mSelectedSection;


    public SectionedExpandableGridAdapter(Context context, ArrayList<Object> dataArrayList, final GridLayoutManager gridLayoutManager, ItemClickListener itemClickListener, SectionStateChangeListener sectionStateChangeListener) {
        this.mContext = context;
        mItemClickListener = itemClickListener;
        mSectionStateChangeListener = sectionStateChangeListener;
        mDataArrayList = dataArrayList;
        mGridLayoutManager = gridLayoutManager;

        // sections span the full row, items take one cell
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With a span count of 3, a header takes all 3 cells and each video takes 1, so
                // videos wrap three to a row under their header.
                return isSection(position) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
    }

    public void setSelected(CardvrVideo video) {
        this.mSelected = video.getName();
    }

    public void setSelected(Section section) {
        this.mSelectedSection = section.getName();
    }

    /**
     * Positions that hold a video always report false.
     */
    public boolean isExpanded(int position) {
        Object object = mDataArrayList.get(position);
        return object instanceof Section ? ((Section) object).isExpanded : false;
    }

    private boolean isSection(int position) {
        return (mDataArrayList.get(position) instanceof Section);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Types 0 and 1 share the header layout; they differ only in the top padding that
        // ViewHolder hides for type 0.
        if (viewType == 0 || viewType == 1) {
            view = LayoutInflater.from(mContext).inflate(VIEW_TYPE_SECTION, parent, false);
        } else {
            view = LayoutInflater.from(mContext).inflate(VIEW_TYPE_ITEM, parent, false);
        }

        return new ViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        switch (holder.viewType) {
            case 0:
            case 1:
                final Section section = (Section) mDataArrayList.get(position);
                holder.title.setText(section.getName());
                holder.expand.setImageResource(section.isExpanded ? R.mipmap.ic_list_expand_up:R.mipmap.ic_list_expand_down);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mItemClickListener.itemClicked(section);
                        // Sends the opposite of the current state; the helper then stores it and
                        // rebuilds the list, which redraws this arrow.
                        mSectionStateChangeListener.onSectionStateChanged(section, !section.isExpanded);
                    }
                });
                // A header shows the play indicator only when it holds the selected video and is
                // collapsed, so the selection stays visible while its items are hidden.
                if (section.getName().equals(mSelectedSection) && !isExpanded(position)) {
                    holder.itemPlay.setVisibility(View.VISIBLE);
                } else {
                    holder.itemPlay.setVisibility(View.GONE);
                }
                break;
            case 2:
                final CardvrVideo item = (CardvrVideo) mDataArrayList.get(position);
                // Expects at least four characters in the time, formatting "0930" as "09:30".
                String time = item.getTime().substring(0, 2) + ":" + item.getTime().substring(2, 4);
                if (item.getName().equals(mSelected)) {
                    holder.itemPlay.setVisibility(View.VISIBLE);
                } else {
                    holder.itemPlay.setVisibility(View.GONE);
                }
                holder.title.setText(time);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Refreshes only the rows from the first visible position through the
                        // visible child count, which is enough to move the play indicator from the
                        // old selection to the new one.
                        mSelected = item.getName();
                        int firstVisiblePosition = mGridLayoutManager.findFirstVisibleItemPosition();
                        notifyItemRangeChanged(firstVisiblePosition, mGridLayoutManager.getChildCount());
                        // The helper's itemClicked then also records which section contains this
                        // video.
                        mItemClickListener.itemClicked(item);
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mDataArrayList.size();
    }

    // 0: first section, 1: other sections, 2: video item
    @Override
    public int getItemViewType(int position) {
        // Position 0 is always a header when the list isn't empty, because the helper adds each
        // section before its items; it gets its own type so its top padding can be hidden.
        return position == 0 ? 0: isSection(position) ? 1:2;
    }

    protected static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Kept from construction; onBindViewHolder switches on it to decide how to cast the list
         * entry.
         */
        int viewType;

        TextView title;

        ImageView expand;
        ImageView itemPlay;
        View SectionTopPadding;

        public ViewHolder(View view, int viewType) {
            super(view);
            this.viewType = viewType;
            if (viewType == 2) {
                title = (TextView) view.findViewById(R.id.title);
                itemPlay = (ImageView) view.findViewById(R.id.play);
            } else {
                title = (TextView) view.findViewById(R.id.title);
                itemPlay = (ImageView) view.findViewById(R.id.play);
                expand = (ImageView) view.findViewById(R.id.expand);
                SectionTopPadding = view.findViewById(R.id.top_padding);
                if (viewType == 0) {
                    SectionTopPadding.setVisibility(View.GONE);
                }
            }
        }
    }

}
