/*
 * Represents a time span from a start Date to an end Date, with a recording type and a gap marker
 * describing how the span meets its neighbours. transHisiFileNodeMapToTimeParts groups file nodes
 * into per-day lists of spans and merges back-to-back files of the same type.
 * transMapToTimePartsPair then sets boundary markers on the first and last span of each day and
 * merges the day lists into a list of pairs owned by the caller. Both calls mutate the TimePart
 * objects in place.
 */
package com.mibetro.dashcam.model;

import android.util.ArrayMap;
import android.util.Pair;

import com.mibetro.dashcam.util.DateUtil;
import com.mibetro.dashcam.model.hisi.HisiFileNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class TimePart {
    public final static int NONE_GAP = 0;
    public static final int DATE_GAP = 2;
    public static final int RV_START_GAP = 3;
    public static final int RV_END_GAP = 4;
    public static final int RV_START_AND_END_DATE_GAP = 5;
    public static final int RV_START_AND_TIME_GAP = 6;
    public static final int RV_START_AND_END_GAP = 7;
    public static final int TIME_GAP = 1;

    public static final int POS_EVENT = 1;
    public static final int POS_PARK = 2;
    public static final int POS_NORMAL = 4;
    public static final int POS_TIME_LAPSE = 5;
    Date startTime;
    Date endTime;
    int type;
    int gapType;

    public TimePart() {
    }

    public TimePart(Date startTime, Date endTime, int type, int gapType) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.type = type;
        this.gapType = gapType;
    }

    public TimePart copy(){
        // The copy shares the same Date instances, so mutating one Date affects both parts.
        return new TimePart(this.getStartTime(), this.getEndTime(), this.getType(), this.getGapType());
    }

    public int getVideoCutUnit() {
        // 900000 (60 × 15 × 1000) for time-lapse spans, otherwise 10000 (10 × 1000).
        return isTimelapse() ? 60 * 15 * 1000 : 10 * 1000;
    }

    public boolean isTimelapse() {
        return 5 == getType();
    }

    public boolean isHasGap() {
        // True for TIME_GAP, DATE_GAP and the three RV_START_AND_* markers; NONE_GAP, RV_START_GAP
        // and RV_END_GAP mean no gap.
        return gapType == DATE_GAP || gapType == TIME_GAP || gapType == RV_START_AND_END_DATE_GAP || gapType == RV_START_AND_TIME_GAP || gapType == RV_START_AND_END_GAP;
    }

    public Date getEndTime() {
        return endTime;
    }

    public int getType() {
        return type;
    }

    public Date getStartTime() {
        return startTime;
    }

    public int getGapType() {
        return gapType;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setGapType(int gapType) {
        this.gapType = gapType;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public static TimePart getNewTimePart(HisiFileNode fileNode) {
        TimePart timePart = new TimePart();

        // Date counts milliseconds, so the span ends getDurationWithTimelapse() milliseconds after
        // the parsed start; the node type must parse as an int or Integer.parseInt throws.
        Date fileSartTime = DateUtil.parseDate(fileNode.getTime(), "yyyyMMdd-HHmmss");
        timePart.setGapType(NONE_GAP);
        timePart.setStartTime(fileSartTime);
        timePart.setEndTime(new Date(fileSartTime.getTime() + fileNode.getDurationWithTimelapse()));
        timePart.setType(Integer.parseInt(fileNode.getType()));
        return timePart;
    }

    public static ArrayMap<String, List<TimePart>> transHisiFileNodeMapToTimeParts(ArrayMap<String, HisiFileNode> fileNodeMap) {
        List<String> keys = new ArrayList<>(fileNodeMap.keySet());

        Collections.sort(keys);

        ArrayMap<String, List<TimePart>> timePartsMap = new ArrayMap<>();

        for (int i = 0; i < keys.size(); i++) {
            // Keys are visited in ascending string order and bucketed by their first eight
            // characters; a key shorter than eight characters throws.
            String dayStr = keys.get(i).substring(0, 8);

            if (timePartsMap.containsKey(dayStr)) {

                List<TimePart> parts = timePartsMap.get(dayStr);
                HisiFileNode fileNode = fileNodeMap.get(keys.get(i));
                if (parts == null || fileNode == null) {
                    continue;
                }

                Date fileSartTime = DateUtil.parseDate(fileNode.getTime(), "yyyyMMdd-HHmmss");
                TimePart lastPart = parts.get(parts.size() - 1);
                // Contiguous means within 1000 ms either way; for example, an end of 60000 and a
                // start of 60800 differ by 800, so the file continues directly from the last span.
                if (lastPart.getEndTime() != null && Math.abs(lastPart.getEndTime().getTime() - fileSartTime.getTime()) <= 1000) {
                    // Contiguous and the same type compared as text: the last span just grows to
                    // this file's end.
                    if (String.valueOf(lastPart.getType()).equals(fileNode.getType())) {
                        lastPart.setEndTime(new Date(fileSartTime.getTime() + fileNode.getDurationWithTimelapse()));
                    } else {
                        // Contiguous but a different type: a new span starts, and the previous
                        // span is marked TIME_GAP only when the new file is time-lapse.
                        if (fileNode.isTimeLapse()){
                            lastPart.setGapType(TIME_GAP);
                        }
                        parts.add(getNewTimePart(fileNode));
                    }
                } else {
                    // 不同段
                    lastPart.setGapType(TIME_GAP);
                    parts.add(getNewTimePart(fileNode));
                }
            } else {
                // 不同天
                List<TimePart> list = new ArrayList<>();
                // requireNonNull throws if the key maps to null, unlike the skip used for later
                // files of the same day.
                list.add(getNewTimePart(Objects.requireNonNull(fileNodeMap.get(keys.get(i)))));
                timePartsMap.put(dayStr, list);
            }
        }

        return timePartsMap;
    }

    public static void transMapToTimePartsPair(ArrayMap<String, List<TimePart>> mapData, List<Pair<String, List<TimePart>>> listData) {
        List<String> mapDataKeys = new ArrayList<>(mapData.keySet());
        // Descending order, so index 0 holds the largest key and the last index the smallest.
        Collections.sort(mapDataKeys, (s, t1) -> t1.compareTo(s));

        for (int i = 0; i < mapDataKeys.size(); i++) {
            String key = mapDataKeys.get(i);

            List<TimePart> timeParts = mapData.get(mapDataKeys.get(i));

            if (timeParts != null) {
                // Each non-null list must hold at least one span, or get(0) throws.
                TimePart timePart = timeParts.get(0);

                // Tested before i == 0, so a lone key lands here, and later assignments override
                // earlier ones. One key with one span ends as RV_START_AND_END_GAP. One key with
                // three spans gives the first span RV_START_GAP (RV_START_AND_TIME_GAP if it was
                // TIME_GAP) and the last RV_END_GAP. With several keys, a one-span smallest day
                // gets RV_START_AND_END_DATE_GAP, and a longer one ends with DATE_GAP.
                if (i == mapDataKeys.size() - 1) {
                    // 最后一天
                    if (timePart.getGapType() == TIME_GAP) {
                        timePart.setGapType(RV_START_AND_TIME_GAP);
                    } else {
                        timePart.setGapType(RV_START_GAP);
                    }

                    if (timeParts.size() == 1 && mapDataKeys.size() > 1) {
                        timePart.setGapType(RV_START_AND_END_DATE_GAP);
                    }

                    if (mapDataKeys.size() == 1) {
                        timeParts.get(timeParts.size() - 1).setGapType(RV_END_GAP);
                    }

                    if (timeParts.size() == 1 && mapDataKeys.size() == 1) {
                        timePart.setGapType(RV_START_AND_END_GAP);
                    }

                    if (timeParts.size() > 1 && mapDataKeys.size() > 1) {
                        timeParts.get(timeParts.size() - 1).setGapType(DATE_GAP);
                    }

                } else if (i == 0) {
                    // 最初一天

                    timeParts.get(timeParts.size() - 1).setGapType(RV_END_GAP);
                } else {
                    // 中间一天
                    timeParts.get(timeParts.size() - 1).setGapType(DATE_GAP);
                }
                // A pair with the same key has its list cleared and refilled, so that list must be
                // mutable; otherwise the pair goes to the front. Keys C, B, A are handled largest
                // first, so they end up ordered A, B, C ahead of the existing entries.
                boolean isExists = false;
                for (int k = 0; k < listData.size(); k++) {
                    if (listData.get(k).first.equals(key)) {
                        isExists = true;
                        listData.get(k).second.clear();
                        listData.get(k).second.addAll(timeParts);
                        break;
                    }
                }

                if (!isExists) {
                    listData.add(0, new Pair<>(key, timeParts));
                }
            }
        }
    }
}
