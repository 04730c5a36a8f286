/*
 * Keeps videos grouped under named headers and builds the flat list that VideoListAdapter shows.
 * Groups are stored in a LinkedHashMap, so headers appear in the order addGroup added them, and
 * groupsByName maps each name back to its MediaItem key. The add and remove methods change only
 * the maps; refresh must be called to rebuild the shared list and redraw it. The manager acts as
 * both of the adapter's listeners: header clicks flip expansion here, and video clicks update the
 * selection before being passed to the outside listener.
 */
package com.mibetro.electricscooter.ui.video;

import android.content.Context;
import android.text.TextUtils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.electricscooter.model.ElstVideo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class VideoListManager implements ItemCheckListener, VideoSelectListener {

    private VideoListAdapter adapter;
    private ArrayList<Object> items;
    private LinkedHashMap<MediaItem, ArrayList<ElstVideo>> groups;
    private HashMap<String, MediaItem> groupsByName;
    private VideoSelectListener listener;

    public VideoListManager(Context context, RecyclerView videoList, VideoSelectListener listener, int maxSpanSize) {
        groups = new LinkedHashMap<MediaItem, ArrayList<ElstVideo>>();
        items = new ArrayList<Object>();
        groupsByName = new HashMap<String, MediaItem>();
        this.listener = listener;
        GridLayoutManager linearLayoutManager = new GridLayoutManager(context, maxSpanSize);
        videoList.setLayoutManager(linearLayoutManager);
        // The adapter gets this same items list, and rebuildItems clears and refills it in place,
        // so the field must never point to a new list.
        adapter = new VideoListAdapter(context, items, linearLayoutManager, this, this);
        videoList.setAdapter(adapter);
    }

    public void refresh() {
        rebuildItems();
        adapter.notifyDataSetChanged();
    }

    public void selectVideo(ElstVideo video) {
        for (Map.Entry<MediaItem, ArrayList<ElstVideo>> entry : groups.entrySet()) {
            MediaItem group = entry.getKey();
            ArrayList<ElstVideo> v = entry.getValue();
            for (ElstVideo v2 : v) {
                // Videos are matched by non-empty name. If several groups hold a match, the last
                // group in insertion order becomes the selected group.
                if (!TextUtils.isEmpty(v2.getName()) && v2.getName().equals(video.getName())) {
                    adapter.setSelectedGroup(group);
                }
            }
        }
        adapter.setSelectedVideo(video);
    }

    /**
     * The list passed in is stored as given; addVideo and removeVideo change that same list later.
     */
    public void addGroup(String group, ArrayList<ElstVideo> groupedVideos, boolean show) {
        MediaItem groupItem = new MediaItem(group);
        groupItem.selected = show;
        groupsByName.put(group, groupItem);
        groups.put(groupItem, groupedVideos);
    }

    public void addVideo(String group, ElstVideo video) {
        // The group must already have been added. With an unknown name the lookup gives null and
        // the add fails.
        groups.get(groupsByName.get(group)).add(video);
    }

    public void removeGroup(String group) {
        groups.remove(groupsByName.get(group));
        groupsByName.remove(group);
    }

    public void removeVideo(String group, ElstVideo video) {
        groups.get(groupsByName.get(group)).remove(video);
    }

    /**
     * Each header is followed by its videos only while it is expanded. For example, A (expanded,
     * two videos) and B (collapsed) give [A, v1, v2, B].
     */
    private void rebuildItems() {
        items.clear();
        for(Map.Entry<MediaItem, ArrayList<ElstVideo>> entry : groups.entrySet()) {
            items.add(entry.getKey());
            if (entry.getKey().selected) {
                items.addAll(entry.getValue());
            }
        }
    }

    @Override
    public void onItemCheckedChanged(MediaItem item, boolean show) {
        item.selected = show;
        refresh();
    }

    @Override
    public void onVideoSelected(ElstVideo video) {
        selectVideo(video);
        if (listener != null) {
            listener.onVideoSelected(video);
        }
    }

    @Override
    public void onItemSelected(MediaItem group) {
        if (listener != null) {
            listener.onItemSelected(group);
        }
    }
}
