/*
 * Keeps the data for the sectioned video grid and connects it to SectionedExpandableGridAdapter.
 * Sections map to their video lists in insertion order, with a second map from section name to
 * Section object. The constructor puts a GridLayoutManager and the adapter on the RecyclerView and
 * passes itself as both click and state listener. Callers add or remove sections and items and
 * then call notifyDataSetChanged, which flattens the maps into the list shared with the adapter.
 * Clicks come back here: video clicks update the selection before being forwarded, and section
 * toggles store the new state and rebuild the list.
 */
package com.mibetro.midrive.app.ui.adapter;

import android.content.Context;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;

import com.mibetro.midrive.app.model.CardvrVideo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SectionedExpandableLayoutHelper implements SectionStateChangeListener, ItemClickListener {

    /**
     * Insertion order here is the display order of sections, keyed by the Section object made in
     * addSection.
     */
    private LinkedHashMap<Section, ArrayList<CardvrVideo>> mSectionDataMap;
    private ArrayList<Object> mDataArrayList;
    private HashMap<String, Section> mSectionMap;

    private SectionedExpandableGridAdapter mSectionedExpandableGridAdapter;
    private ItemClickListener mItemClickListener;

    public SectionedExpandableLayoutHelper(Context context, RecyclerView recyclerView, ItemClickListener itemClickListener, int columns) {
        mSectionDataMap = new LinkedHashMap<>();
        mDataArrayList = new ArrayList<>();
        mSectionMap = new HashMap<>();

        mItemClickListener = itemClickListener;

        GridLayoutManager layoutManager = new GridLayoutManager(context, columns);
        recyclerView.setLayoutManager(layoutManager);

        // mDataArrayList is handed over by reference; the adapter reads exactly what
        // generateDataList writes.
        mSectionedExpandableGridAdapter = new SectionedExpandableGridAdapter(context, mDataArrayList, layoutManager, this, this);
        recyclerView.setAdapter(mSectionedExpandableGridAdapter);
    }

    /**
     * Checks every section, and each one holding a video with the same non-empty name becomes the
     * selected section, so the last match wins; with no match the section selection is unchanged.
     * Views are not refreshed here.
     */
    public void setSelected(CardvrVideo video) {
        for (Map.Entry<Section, ArrayList<CardvrVideo>> entry : mSectionDataMap.entrySet()) {
            Section sectionDataItemObject = entry.getKey();
            ArrayList<CardvrVideo> itemsList = entry.getValue();
            for (CardvrVideo view : itemsList) {
                if (TextUtils.isEmpty(view.getName())) {
                    continue;
                }
                if (view.getName().equals(video.getName())) {
                    mSectionedExpandableGridAdapter.setSelected(sectionDataItemObject);
                }
            }
        }
        mSectionedExpandableGridAdapter.setSelected(video);
    }

    /**
     * The add and remove methods only change the maps, so nothing shows on screen until this is
     * called.
     */
    public void notifyDataSetChanged() {
        generateDataList();
        mSectionedExpandableGridAdapter.notifyDataSetChanged();
    }

    /**
     * The items list is stored by reference, so addItem and removeItem change the caller's list
     * too.
     */
    public void addSection(String section, ArrayList<CardvrVideo> items, boolean isExpand) {
        Section sectionDataItem = new Section(section);
        sectionDataItem.isExpanded = isExpand;
        mSectionMap.put(section, sectionDataItem);
        mSectionDataMap.put(sectionDataItem, items);
    }

    /**
     * The section must have been added first; an unknown name makes both lookups return null and
     * the add throws NullPointerException.
     */
    public void addItem(String section, CardvrVideo item) {
        Section sectionDataItem = mSectionMap.get(section);
        mSectionDataMap.get(sectionDataItem).add(item);
    }

    public void removeItem(String section, CardvrVideo item) {
        Section sectionDataItem = mSectionMap.get(section);
        mSectionDataMap.get(sectionDataItem).remove(item);
    }

    /**
     * Removes the section from both maps so the name lookup and the display data stay in step.
     */
    public void removeSection(String section) {
        Section sectionDataItem = mSectionMap.get(section);
        mSectionDataMap.remove(sectionDataItem);
        mSectionMap.remove(section);
    }

    // flattens sections and the items of expanded sections into the adapter list
    private void generateDataList() {
        // Cleared in place instead of replaced, because the adapter holds this same instance;
        // expanded section A with 2 videos and collapsed B with 3 give the rows A, v1, v2, B.
        this.mDataArrayList.clear();

        for (Map.Entry<Section, ArrayList<CardvrVideo>> entry : mSectionDataMap.entrySet()) {
            mDataArrayList.add(entry.getKey());
            if (entry.getKey().isExpanded) {
                mDataArrayList.addAll(entry.getValue());
            }
        }
    }

    @Override
    public void onSectionStateChanged(Section section, boolean isOpen) {
        // Stores the new state, then rebuilds the whole list and notifies the adapter, since
        // expanding or collapsing shifts every later position.
        section.isExpanded = isOpen;
        notifyDataSetChanged();
    }

    @Override
    public void itemClicked(CardvrVideo item) {
        // Adds the section selection to the video name that the adapter already set, before the
        // outer listener is told about the click.
        setSelected(item);
        if (mItemClickListener != null) {
            mItemClickListener.itemClicked(item);
        }
    }

    @Override
    public void itemClicked(Section section) {
        if (mItemClickListener != null) {
            mItemClickListener.itemClicked(section);
        }
    }
}
