/*
 * Shows one flat list of group headers (MediaItem) and videos (ElstVideo) in a grid, where headers
 * fill a whole row and videos take one cell. The list is owned and rebuilt by VideoListManager;
 * this adapter only reads it by position and picks a row kind from each object's runtime type. A
 * click on a header reports the group to both listeners, and the manager then flips the group's
 * expanded flag and rebuilds the list. A click on a video records its name, redraws the visible
 * rows so the play marker moves, and reports the video. Both the selected group and the selected
 * video are tracked by name, not by object.
 */
package com.mibetro.electricscooter.ui.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.model.ElstVideo;

import java.util.ArrayList;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoHolder> {

    private static final int SECTION_LAYOUT_RES = R.layout.item_video_section;
    private static final int VIDEO_LAYOUT_RES = R.layout.item_video;

    private final Context context;
    private final VideoSelectListener videoListener;
    private final ItemCheckListener groupListener;
    private String selectedGroup;
    private ArrayList<Object> items;
    private String selectedVideoName;
    private GridLayoutManager layoutManager;

    /**
     * The layout manager is kept so the video click handler can ask for the range of visible rows.
     */
    public VideoListAdapter(Context context, ArrayList<Object> items, final GridLayoutManager layoutManager, VideoSelectListener videoListener, ItemCheckListener groupListener) {
        this.context = context;
        this.videoListener = videoListener;
        this.groupListener = groupListener;
        this.items = items;
        this.layoutManager = layoutManager;
        // Section headers take the whole row, videos a single cell
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return isSectionAt(position) ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    /**
     * Only MediaItem objects count as headers. Any other object is treated as a video and cast to
     * ElstVideo when bound.
     */
    private boolean isSectionAt(int position) {
        return items.get(position) instanceof MediaItem;
    }

    /**
     * For a header, selected means expanded: its videos follow it in the list.
     */
    public boolean isSectionExpanded(int position) {
        Object item = items.get(position);
        if (item instanceof MediaItem) {
            return ((MediaItem) item).selected;
        }
        return false;
    }

    @Override
    public int getItemViewType(final int position) {
        // Position 0 gets its own type so its header can hide the top padding. Binding casts it as
        // a header, and VideoListManager.rebuildItems always puts a group first.
        if (position == 0) {
            return 0;
        } else if (isSectionAt(position)) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == 0 || viewType == 1) {
            v = LayoutInflater.from(context).inflate(SECTION_LAYOUT_RES, parent, false);
        } else {
            v = LayoutInflater.from(context).inflate(VIDEO_LAYOUT_RES, parent, false);
        }
        VideoHolder holder = new VideoHolder(v, viewType);
        return holder;
    }

    /**
     * Only the name is stored, so any video with that name is drawn as playing.
     */
    public void setSelectedVideo(ElstVideo video) {
        this.selectedVideoName = video.getName();
    }

    public void setSelectedGroup(MediaItem item) {
        this.selectedGroup = item.getName();
    }

    @Override
    public void onBindViewHolder(VideoHolder holder, final int position) {
        if (holder.viewType == 0 || holder.viewType == 1) {
            final MediaItem group = (MediaItem) items.get(position);
            holder.titleView.setText(group.getName());
            holder.expandIcon.setImageResource(group.selected ? R.mipmap.elst_ic_list_expand_up : R.mipmap.elst_ic_list_expand_down);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoListener.onItemSelected(group);
                    groupListener.onItemCheckedChanged(group, !group.selected);
                }
            });
            // The header shows the play marker only when its group holds the selected video and is
            // collapsed. When the group is expanded, the marker is on the video row instead.
            if (group.getName().equals(selectedGroup) && !isSectionExpanded(position)) {
                holder.playIcon.setVisibility(View.VISIBLE);
            } else {
                holder.playIcon.setVisibility(View.GONE);
            }
        } else if (holder.viewType == 2) {
            final ElstVideo video = (ElstVideo) items.get(position);
            // getTime needs at least four characters: the first two and the next two are joined
            // with a colon. For example, "093015" gives "09:30".
            String text = video.getTime().substring(0, 2) + ":" + video.getTime().substring(2, 4);
            if (video.getName().equals(selectedVideoName)) {
                holder.playIcon.setVisibility(View.VISIBLE);
            } else {
                holder.playIcon.setVisibility(View.GONE);
            }
            holder.titleView.setText(text);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedVideoName = video.getName();
                    // Only the visible range is redrawn, which clears the old marker and draws the
                    // new one. For example, with rows 3 to 10 visible, 8 rows starting at 3 are
                    // rebound. Rows off screen pick up the new name when they are bound again.
                    final int start = layoutManager.findFirstVisibleItemPosition();
                    final int end = layoutManager.findLastVisibleItemPosition();
                    notifyItemRangeChanged(start, end - start + 1);
                    videoListener.onVideoSelected(video);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * expandIcon and topPaddingView are set only for header types; for video rows they stay null.
     */
    protected static class VideoHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView playIcon;
        ImageView expandIcon;
        View topPaddingView;

        int viewType;

        public VideoHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            if (viewType == 2) {
                titleView = (TextView) itemView.findViewById(R.id.title);
                playIcon = (ImageView) itemView.findViewById(R.id.play);
            } else {
                titleView = (TextView) itemView.findViewById(R.id.title);
                playIcon = (ImageView) itemView.findViewById(R.id.play);
                expandIcon = (ImageView) itemView.findViewById(R.id.expand);
                topPaddingView = itemView.findViewById(R.id.top_padding);
                if (viewType == 0) {
                    topPaddingView.setVisibility(View.GONE);
                }
            }
        }
    }

}
