/*
 * Stand-in for the Umeng push SDK's tag manager: tags and weighted tags of this install, kept in
 * memory.
 */
package com.umeng.message.tag;

import com.umeng.message.common.inter.ITagManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TagManager {
    private final Set<String> tags = new LinkedHashSet<>();
    private final Hashtable<String, Integer> weightedTags = new Hashtable<>();

    public interface TCallBack {
        void onMessage(boolean isSuccess, ITagManager.Result result);
    }

    public interface TagListCallBack {
        void onMessage(boolean isSuccess, List<String> tags);
    }

    public interface WeightedTagListCallBack {
        void onMessage(boolean isSuccess, Hashtable<String, Integer> tags);
    }

    private ITagManager.Result result() {
        ITagManager.Result result = new ITagManager.Result();
        result.status = "ok";
        result.remain = Math.max(0, 64 - tags.size());
        return result;
    }

    public synchronized void addTags(TCallBack callback, String... add) {
        for (String tag : add) {
            tags.add(tag);
        }
        callback.onMessage(true, result());
    }

    public synchronized void deleteTags(TCallBack callback, String... remove) {
        for (String tag : remove) {
            tags.remove(tag);
        }
        callback.onMessage(true, result());
    }

    public synchronized void getTags(TagListCallBack callback) {
        callback.onMessage(true, new ArrayList<>(tags));
    }

    public synchronized void addWeightedTags(TCallBack callback, Hashtable<String, Integer> add) {
        weightedTags.putAll(add);
        callback.onMessage(true, result());
    }

    public synchronized void deleteWeightedTags(TCallBack callback, String... remove) {
        for (String tag : remove) {
            weightedTags.remove(tag);
        }
        callback.onMessage(true, result());
    }

    public synchronized void getWeightedTags(WeightedTagListCallBack callback) {
        callback.onMessage(true, new Hashtable<>(weightedTags));
    }
}
