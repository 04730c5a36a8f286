/*
 * Keeps videos grouped by section title and flattens them into the list the grid adapter draws,
 * rebuilding that list on refresh. Adding or removing groups and videos changes only the maps, so
 * refresh must follow before the grid shows the change. The controller also listens to the adapter
 * for expand and selection events, updates its state, and passes selection events on to the
 * caller's optional listener.
 */
package com.mibetro.smartmirror.ui.adapter;

import android.content.Context;
import android.text.TextUtils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.smartmirror.model.CardvrVideo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class VideoListController implements ExpandListener, VideoSelectListener {
    private VideoGridAdapter adapter;
    //key is group, value is videos.
    private LinkedHashMap<VideoGroup, ArrayList<CardvrVideo>> groups;
    /**
     * This is the same list object the adapter reads; it is only cleared and refilled, never
     * replaced.
     */
    private ArrayList<Object> items;
    private HashMap<String, VideoGroup> groupsByTitle;
    private VideoSelectListener listener;

    public VideoListController(Context context, RecyclerView listView, VideoSelectListener listener, int spanCount) {
        groups = new LinkedHashMap<>();
        items = new ArrayList<>();
        groupsByTitle = new HashMap<>();

        this.listener = listener;
        GridLayoutManager layoutManager=new GridLayoutManager(context, spanCount);
        listView.setLayoutManager(layoutManager);
        adapter = new VideoGridAdapter(context, items, layoutManager, this, this);
        listView.setAdapter(adapter);
    }

    public void refresh() {
        rebuildItems();
        adapter.notifyDataSetChanged();
    }

    /**
     * Marks the group holding a video with the same non-empty name; if several groups match, the
     * last one in order wins. Nothing is redrawn here.
     */
    public void selectVideo(CardvrVideo video) {
        for (Map.Entry<VideoGroup, ArrayList<CardvrVideo>> entry : groups.entrySet()) {
            VideoGroup group = entry.getKey();
            ArrayList<CardvrVideo> sectionVideos = entry.getValue();
            for (CardvrVideo v : sectionVideos) {
                if (!TextUtils.isEmpty(v.getName()) && v.getName().equals(video.getName())) {
                    adapter.setSelectedGroup(group);
                }
            }
        }
        adapter.setSelectedVideo(video);
    }

    /**
     * Groups are keyed by object, so reusing a title adds a second section, and the title then
     * finds only the newer group.
     */
    public void addGroup(String groupTitle, ArrayList<CardvrVideo> videos, boolean expanded) {
        VideoGroup group = new VideoGroup(groupTitle);
        group.expanded = expanded;
        groupsByTitle.put(groupTitle, group);
        groups.put(group, videos);
    }

    /**
     * The title must belong to a group added earlier; otherwise the lookup yields null and adding
     * the video throws.
     */
    public void addVideo(String groupTitle, CardvrVideo video) {
        VideoGroup group = groupsByTitle.get(groupTitle);
        ArrayList<CardvrVideo> videos = groups.get(group);
        videos.add(video);
    }

    public void removeGroup(String groupTitle) {
        VideoGroup group = groupsByTitle.get(groupTitle);
        groups.remove(group);
        groupsByTitle.remove(groupTitle);
    }

    public void removeVideo(String groupTitle, CardvrVideo video) {
        VideoGroup group = groupsByTitle.get(groupTitle);
        ArrayList<CardvrVideo> videos = groups.get(group);
        videos.remove(video);
    }

    /**
     * Each group is followed by its videos only when it is expanded. Example: group A expanded
     * with two videos and group B collapsed give [A, v1, v2, B].
     */
    private void rebuildItems() {
        items.clear();
        for (Map.Entry<VideoGroup, ArrayList<CardvrVideo>> entry : groups.entrySet()) {
            VideoGroup group = entry.getKey();
            items.add(group);
            if (group.expanded) {
                ArrayList<CardvrVideo> videos = entry.getValue();
                items.addAll(videos);
            }
        }
    }

    @Override
    public void onExpandChanged(VideoGroup group, boolean expanded) {
        group.expanded = expanded;
        refresh();
    }

    @Override
    public void onVideoSelected(CardvrVideo video) {
        selectVideo(video);
        if(null!=listener){
            listener.onVideoSelected(video);
        }
    }

    @Override
    public void onGroupSelected(VideoGroup group) {
        if(null!=listener){
            listener.onGroupSelected(group);
        }
    }
}
