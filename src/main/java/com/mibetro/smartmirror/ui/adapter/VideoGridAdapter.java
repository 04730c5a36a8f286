/*
 * Draws a grid of videos split into collapsible sections. The item list is passed in and shared
 * with its creator, and it mixes VideoGroup headers with CardvrVideo entries. Headers span a full
 * grid row while each video takes one cell, as set by the span lookup installed on the layout
 * manager. A header tap reports the group and asks for the opposite expanded state. A video tap
 * marks that video selected by name, redraws the visible rows and reports the selection.
 */
package com.mibetro.smartmirror.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.smartmirror.R;
import com.mibetro.smartmirror.model.CardvrVideo;

import java.util.ArrayList;

public class VideoGridAdapter extends RecyclerView.Adapter<VideoGridAdapter.VideoGridHolder> {
    private static final int SECTION_LAYOUT =R.layout.sm_item_video_section;
    private static final int ITEM_LAYOUT = R.layout.sm_item_video;
    private final Context context;
    private final ExpandListener expandListener;
    private final VideoSelectListener selectListener;
    private ArrayList<Object> items;
    private String selectedVideoName;
    private String selectedGroupTitle;
    private GridLayoutManager layoutManager;

    /**
     * Decides by runtime class, so binding only works if the list holds nothing but VideoGroup and
     * CardvrVideo objects.
     */
    private boolean isSectionHeader(int position) {
        return items.get(position) instanceof VideoGroup;
    }

    /**
     * Returns false for any position that holds a video rather than a group.
     */
    public boolean isGroupExpanded(int groupPosition) {
        Object item = items.get(groupPosition);
        if (item instanceof VideoGroup) {
            return ((VideoGroup) item).expanded;
        }
        return false;
    }

    /**
     * Type 0 is the header at position 0, which uses the section layout with its top padding
     * hidden; type 1 is any other header and type 2 a video. Position 0 is assumed to be a group,
     * since binding casts it to VideoGroup.
     */
    @Override
    public int getItemViewType(int position) {
        if(position==0){
            return 0;
        }
        return isSectionHeader(position) ? 1 : 2;
    }

    public VideoGridAdapter(Context context, ArrayList<Object> items, final GridLayoutManager layoutManager, VideoSelectListener listener, ExpandListener expandListener) {
        this.context = context;
        selectListener = listener;
        this.expandListener =  expandListener;
        this.items = items;
        this.layoutManager = layoutManager;
        // Example with span count 3: a header takes all three columns, and the videos below it
        // fill rows of three.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return isSectionHeader(position) ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    @Override
    public VideoGridHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item;
        if (viewType == 0 || viewType == 1) {
            item = LayoutInflater.from(context).inflate(SECTION_LAYOUT, parent, false);
        } else {
            item = LayoutInflater.from(context).inflate(ITEM_LAYOUT, parent, false);
        }
        return new VideoGridHolder(item,viewType);
    }

    /**
     * Selection is stored as a name and a title and matched with equals at bind time. Neither
     * setter redraws any rows.
     */
    public void setSelectedVideo(final CardvrVideo video) {
        selectedVideoName = video.getName();
    }

    public void setSelectedGroup(final VideoGroup group) {
        selectedGroupTitle = group.getTitle();
    }

    @Override
    public void onBindViewHolder(final VideoGridHolder holder, int position) {
        int viewType = holder.viewType;
        if (viewType == 0 || viewType == 1) {
            final VideoGroup group = (VideoGroup) items.get(position);
            String groupTitle = group.getTitle();
            holder.titleView.setText(groupTitle);
            holder.expandView.setImageResource(group.expanded ? R.mipmap.ic_list_expand_up : R.mipmap.ic_list_expand_down);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectListener.onGroupSelected(group);
                    expandListener.onExpandChanged(group, !group.expanded);
                }
            });
            // The play icon marks the selected group only while that group is collapsed and its
            // videos are out of the list. When the group is expanded, the mark appears on the
            // video instead.
            if (group.getTitle().equals(selectedGroupTitle)) {
                if (isGroupExpanded(position)) {
                    holder.playView.setVisibility(View.GONE);
                } else {
                    holder.playView.setVisibility(View.VISIBLE);
                }
            } else {
                holder.playView.setVisibility(View.GONE);
            }
        } else if (viewType == 2) {
            final CardvrVideo video = (CardvrVideo) items.get(position);
            // The time string must have at least four characters; the first four become hours and
            // minutes. For example, "143205" shows as "14:32".
            String time = video.getTime().substring(0, 2) + ":" + video.getTime().substring(2, 4);
            if (video.getName().equals(selectedVideoName)) {
                holder.playView.setVisibility(View.VISIBLE);
            } else {
                holder.playView.setVisibility(View.GONE);
            }
            holder.titleView.setText(time);
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectedVideoName = video.getName();
                    // Rebinds every visible row so the previous selection's icon is cleared too.
                    // For example, first 4 and last 11 rebind 8 rows starting at position 4.
                    int first = layoutManager.findFirstVisibleItemPosition();
                    int last = layoutManager.findLastVisibleItemPosition();
                    notifyItemRangeChanged(first, last - first + 1);
                    selectListener.onVideoSelected(video);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    protected static class VideoGridHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView playView;
        ImageView expandView;
        View paddingView;
        int viewType;

        public VideoGridHolder(View view, int viewType) {
            super(view);
            this.viewType = viewType;
            if (viewType == 2) {
                titleView = (TextView) view.findViewById(R.id.title);
                playView = (ImageView) view.findViewById(R.id.play);
            } else {
                titleView = (TextView) view.findViewById(R.id.title);
                playView = (ImageView) view.findViewById(R.id.play);
                expandView = (ImageView) view.findViewById(R.id.expand);
                paddingView = view.findViewById(R.id.top_padding);
                if(viewType == 0) {
                    paddingView.setVisibility(View.GONE);
                }
            }
        }
    }
}
