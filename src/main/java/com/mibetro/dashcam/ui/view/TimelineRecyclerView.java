/*
 * Shows TimePart segments as a horizontal strip of TimeRuleView items, each as wide as its
 * duration, and turns the scroll position into a selected time. setDayData loads a start day plus
 * neighbouring day groups, and an idle scroll near either edge calls loadAdjacentLists to add
 * more. While dragging, the time under the anchor goes to TimeScrollListener. When the scroll goes
 * idle, scrollToRule snaps to the nearest unit and sends date, position and part to
 * TimeChangeListener. setCutData and setDayDataAndScroll instead show one day's copied parts in
 * another item layout.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.TimePart;
import com.mibetro.dashcam.model.hisi.HisiFileNode;
import com.mibetro.dashcam.ui.adapter.TimelineAdapter;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.dashcam.util.DateUtil;
import com.mibetro.midrive.base.util.AppLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimelineRecyclerView extends RecyclerView {
    private static final String TAG = TimelineRecyclerView.class.getSimpleName();

    TimeChangeListener timeChangeListener;
    TimeScrollListener timeScrollListener;
    TimelineAdapter adapter;

    LinearLayoutManager layoutManager;

    /**
     * Screen x of the anchor that marks the selected time; it is also the width threshold for
     * loading day groups.
     */
    int halfScreenWidth;

    List<TimePart> timeParts;
    public final float unitGap = getResources().getDimension(R.dimen.dc_timeline_unit_gap);
    /**
     * Durations in milliseconds are divided by minutesPerUnit * 1000, so the default 60 gives one
     * unit per minute.
     */
    int minutesPerUnit = 60;

    int scrollState;
    Date currentDate;

    /**
     * preIndex and nextIndex are the earliest and latest dayGroups indices already loaded;
     * loadAdjacentLists moves each one step outward before it loads.
     */
    int preIndex = 0;
    int nextIndex = 0;
    int accumulatedOffset = 0;

    int currentIndex = 0;
    private List<Pair<String, List<TimePart>>> dayGroups = new ArrayList<>();

    public TimelineRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public TimelineRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimelineRecyclerView(@NonNull Context context,
                                @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        halfScreenWidth = DashCamUtils.getRealScreenWidth(getContext()) / 2;
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        setLayoutManager(layoutManager);

        addOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                scrollState = newState;
                // More day groups are loaded only at the 60 scale; the idle snap runs either way.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (dayGroups != null && minutesPerUnit == 60) {
                        loadAdjacentLists();
                    }
                    updateFromScroll(false);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Passing true keeps scrollToRule from scrolling, so a drag only reports the time.
                if (scrollState == SCROLL_STATE_DRAGGING && timeScrollListener != null) {
                    updateFromScroll(true);
                }
            }
        });
    }


    void loadAdjacentLists() {
        // The offset is less than one screen width from the start, so the next earlier unloaded
        // group is prepended.
        if (computeHorizontalScrollOffset() < halfScreenWidth * 2 && preIndex > 0) {
            preIndex--;
            List<TimePart> l = getPreList();
            adapter.getData().addAll(0, l);
            adapter.notifyItemRangeInserted(0, l.size());
        }
        // The space right of the viewport (range minus extent minus offset) is below one screen
        // width, so later groups are appended; the inserted range starts at the old data size.
        if ((computeHorizontalScrollRange() - computeHorizontalScrollExtent() - computeHorizontalScrollOffset()) < halfScreenWidth * 2 && nextIndex < dayGroups.size()) {
            nextIndex++;
            List<TimePart> l = getNextList();
            adapter.getData().addAll(l);
            adapter.notifyItemRangeInserted(adapter.getData().size() - l.size(), l.size());
        }
    }

    /**
     * Picks the first part whose start to end range holds date, inclusive at both ends, or index 0
     * when none does.
     */
    public void scrollToTime(Date date) {
        int scrollIndex = 0;
        for (int i = 0; i < timeParts.size(); i++) {
            if (date.getTime() >= timeParts.get(i).getStartTime().getTime() && date.getTime() <= timeParts.get(i).getEndTime().getTime()) {
                scrollIndex = i;
                break;
            }
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        if (layoutManager != null && getData().get(scrollIndex) != null) {
            TimePart part = getData().get(scrollIndex);
            long timeLength = (date.getTime() - part.getStartTime().getTime()) / (minutesPerUnit * 1000);
            // time-lapse parts use 15 minutes per unit
            if (part.getType() == 5) {
                timeLength = (date.getTime() - part.getStartTime().getTime()) / 900000L;
            }
            int scrollToX;

            // For a later part, subtracting halfScreenWidth centres date: with 5 units, unitGap 20
            // and halfScreenWidth 540, scrollToX is -440, so the item's left edge sits at 440 and
            // date at 540. For the first part, date lands at x 0.
            if (scrollIndex == 0) {
                scrollToX = (int) (timeLength * unitGap);
            } else {
                scrollToX = (int) (timeLength * unitGap - halfScreenWidth);
            }
            layoutManager.scrollToPositionWithOffset(scrollIndex, -scrollToX);
        }
    }

    void updateFromScroll(boolean fromScroll) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        if (layoutManager != null) {
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            AppLog.logDebug(TAG, "findFirstVisibleItemPosition:" + firstVisibleItemPosition);
            TimeRuleView ru = (TimeRuleView) layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition());
            // Steps right until a rule's right edge reaches the anchor; ru turns null at a
            // position that is not laid out, and scrollToRule then does nothing.
            while (ru != null && ru.getLeft() + ru.getWidth() < halfScreenWidth) {
                ru = (TimeRuleView) layoutManager.findViewByPosition(++firstVisibleItemPosition);
            }
            scrollToRule(ru, firstVisibleItemPosition, fromScroll);
        }
    }

    public List<TimePart> getData() {
        return timeParts;
    }

    /**
     * Takes the group at nextIndex, then adds later groups while their added width plus the first
     * group's width stays within halfScreenWidth. With 540 and groups 200, 250 and 300 px wide,
     * 0+200 adds the second, 250+200 adds the third, and 550+200 stops.
     */
    List<TimePart> getNextList() {
        List<TimePart> list = new ArrayList<>();
        if (nextIndex < dayGroups.size()) {
            list.addAll(0, dayGroups.get(nextIndex).second);
            float listWidth = getListWidth(list);
            accumulatedOffset += listWidth;
            long width = 0;
            while (width + listWidth <= halfScreenWidth && nextIndex < dayGroups.size() - 1) {
                nextIndex++;
                long itemWidth = getListWidth(dayGroups.get(nextIndex).second);
                width += itemWidth;
                accumulatedOffset += itemWidth;
                list.addAll(dayGroups.get(nextIndex).second);
            }
        }
        return list;
    }

    /**
     * Same walk as getNextList but backwards; each earlier group is prepended, keeping dayGroups
     * order. A negative preIndex gives an empty list.
     */
    List<TimePart> getPreList() {
        List<TimePart> list = new ArrayList<>();
        if (preIndex >= 0) {
            list.addAll(0, dayGroups.get(preIndex).second);
            float listWidth = getListWidth(list);
            accumulatedOffset += listWidth;
            long width = 0;
            while (width + listWidth <= halfScreenWidth && preIndex >= 1) {
                preIndex--;
                long itemWidth = getListWidth(dayGroups.get(preIndex).second);
                width += itemWidth;
                accumulatedOffset += itemWidth;
                list.addAll(0, dayGroups.get(preIndex).second);
            }
        }
        return list;
    }

    /**
     * Each part adds its whole units times unitGap, plus its gap width when isHasGap is true; a
     * 10-minute part at the 60 scale is 600000 / 60000 = 10 units. The compound assignment
     * truncates each part's width to whole pixels.
     */
    public long getListWidth(List<TimePart> list) {
        long listWidth = 0;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                long timeLength = (list.get(i).getEndTime().getTime() - list.get(i).getStartTime().getTime()) / (minutesPerUnit * 1000);
                if (list.get(i).getType() == 5) {
                    timeLength = (list.get(i).getEndTime().getTime() - list.get(i).getStartTime().getTime()) / 900000L;
                }
                listWidth += timeLength * unitGap + (list.get(i).isHasGap() ? TimeRuleView.gapWidthForType(list.get(i).getGapType()) : 0);
            }
        }
        return listWidth;
    }

    List<TimePart> subList(int start, int end) {
        List<TimePart> list = new ArrayList<>();
        for (int i = start; i < end; i++) {
            list.add(timeParts.get(i));
        }
        return list;
    }

    public void setTimeChangeListener(TimeChangeListener listener) {
        this.timeChangeListener = listener;
    }

    public void setTimeScrollListener(TimeScrollListener listener) {
        this.timeScrollListener = listener;
    }

    /**
     * The anchor is x 0 for a right-gap rule and the centre otherwise, and deltaX is its distance
     * from the rule's left edge. With unitGap 20 and deltaX 107, round(5.35) gives 5 units and
     * scoreTo 100, and scrollBy(-7) moves that unit onto the anchor.
     */
    private void scrollToRule(TimeRuleView ru, int adapterPosition, boolean onlySetData) {
        if (ru != null) {
            TimePart part = ru.getTimePart();
            int targetX = ru.isRightGap() ? 0 : halfScreenWidth;
            int currentX = ru.getLeft();
            int deltaX = targetX - currentX;
            int lengthFromAnchor = Math.round((float) deltaX / ru.getUnitGap());

            int scoreTo = lengthFromAnchor * ru.getUnitGap();
            AppLog.logDebug(TAG, "scoreTo:" + scoreTo);
            currentIndex = adapterPosition;
            currentDate = ru.timeAt(lengthFromAnchor);
            if (currentDate.getTime() > ru.getTimePart().getEndTime().getTime()) {
                currentDate = ru.getTimePart().getEndTime();
            }
            // The anchor lies in the gap after the rule body. Past the gap's midpoint it snaps to
            // the gap's far edge and selects the next part's start, if there is one; otherwise it
            // snaps to the body's end. With ruleWidth 300 and gapWidth 40, deltaX 330 passes 320,
            // while 310 snaps back to 300.
            if (ru.hasGap() && deltaX > ru.getRuleWidth()) {
                boolean passedHalfGap = deltaX > ru.getRuleWidth() + (ru.getGapWidth() >> 1);
                scoreTo = passedHalfGap ? ru.getRuleWidthAndGap() : ru.getRuleWidth();
                currentDate = ru.getTimePart().getEndTime();
                if (passedHalfGap && adapterPosition + 1 < adapter.getItemCount()) {
                    currentDate = adapter.getData().get(adapterPosition + 1).getStartTime();
                    part = adapter.getData().get(adapterPosition + 1);
                    currentIndex = adapterPosition + 1;
                }
            }

            // The snap scroll happens only for idle updates with a TimeChangeListener; otherwise
            // the date goes out unsnapped.
            if (timeChangeListener != null && !onlySetData) {
                scrollBy(scoreTo - deltaX, 0);
                timeChangeListener.onTimeChanged(new Date(currentDate.getTime()), currentIndex, part);
            } else if (timeScrollListener != null) {
                timeScrollListener.onTimeScroll(currentDate);
            }
        }
    }

    public void setDayData(List<Pair<String, List<TimePart>>> groups, int minPerUnit, String startDate) {
        this.dayGroups = groups;
        TimePart targetTimePart = null;

        int dayGroupIndex = -1;
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).first.equals(startDate)) {
                targetTimePart = groups.get(i).second.get(0);
                currentDate = targetTimePart.getStartTime();
                dayGroupIndex = i;
                break;
            }
        }
        nextIndex = dayGroupIndex;
        List<TimePart> list = new ArrayList<>(getNextList());
        preIndex = dayGroupIndex - 1;
        List<TimePart> preList = getPreList();
        // An empty preList, as when the start day is group 0 and preIndex is -1, counts as
        // contained, so nothing is prepended.
        if (!list.containsAll(preList)) {
            list.addAll(0, preList);
        }

        adapter = new TimelineAdapter(list, minPerUnit);
        minutesPerUnit = minPerUnit;
        timeParts = list;

        setAdapter(adapter);
        // Puts the item at preList.size() at the screen centre.
        if (getLayoutManager() != null) {
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(preList.size(), halfScreenWidth);

            if (timeChangeListener != null) {
                adapter.notifyDataSetChanged();
                timeChangeListener.onTimeChanged(new Date(currentDate.getTime()), preList.size(), targetTimePart);
            }
        }

    }

    public void setCutData(List<TimePart> list, int minPerUnit) {
        List<TimePart> part = new ArrayList<>();
        for (TimePart p : list) {
            part.add(p.copy());
        }
        this.timeParts = part;
        // normalize the gap types at both ends of the cut range
        TimePart firstPart = this.timeParts.get(0);
        // The list must be non-empty because get(0) is read.
        if (firstPart.getGapType() == 5)
            firstPart.setGapType(2);
        if (firstPart.getGapType() == 6)
            firstPart.setGapType(1);
        if (firstPart.getGapType() == 3)
            firstPart.setGapType(0);
        // This runs after the first-part mapping, so a single-part list always ends with gap type
        // 0.
        timeParts.get(timeParts.size() - 1).setGapType(0);

        adapter = new TimelineAdapter(timeParts, minPerUnit, R.layout.dc_timeline_item_cut_video);
        minutesPerUnit = minPerUnit;
        addItemDecoration(new SpaceItemDecoration(halfScreenWidth));

        setAdapter(adapter);
    }

    public List<TimePart> getPartsForDate(Date date) {
        String day = DateUtil.formatDate(date, "yyyyMMdd");
        for (int i = 0; i < dayGroups.size(); i++) {
            if (dayGroups.get(i).first.equals(day)) {
                return dayGroups.get(i).second;
            }
        }
        // Returns a new empty list when no day key matches.
        return new ArrayList<>();
    }

    public void setDayDataAndScroll(Date date, List<Pair<String, List<TimePart>>> groups, int minPerUnit) {
        // dayGroups is replaced first because getPartsForDate searches it.
        this.dayGroups = groups;
        this.minutesPerUnit = minPerUnit;
        setCutData(getPartsForDate(date), minutesPerUnit);
        scrollToTime(date);
    }

    /**
     * Moves one unit while the current part still ends after nextDate. Otherwise it crosses the
     * part's gap, and adds one unit only when more than node.getDurationWithTimelapse() of the
     * part remains after currentDate.
     */
    public void scrollToNextNode(Date nextDate, HisiFileNode node) {
        if (adapter.getData().get(currentIndex).getEndTime().getTime() > nextDate.getTime()) {
            smoothScrollBy((int) unitGap, 0);
        } else {
            int gap = TimeRuleView.gapWidthForType(adapter.getData().get(currentIndex).getGapType());
            AppLog.logDebug(TAG, "nextDate:" + nextDate +
                    " gap:" + gap +
                    " endTime:" + adapter.getData().get(currentIndex).getEndTime().getTime() +
                    " current time:" + currentDate.getTime() +
                    " node duration :" + node.getDuration());
            if (adapter.getData().get(currentIndex).getEndTime().getTime() - currentDate.getTime() <= node.getDurationWithTimelapse()) {
                smoothScrollBy(gap, 0);
            } else {
                smoothScrollBy(gap + (int) unitGap, 0);
            }
        }
    }

    /**
     * Gets the snapped date, the adapter position and the part after an idle snap, and the start
     * day's first part after setDayData.
     */
    public interface TimeChangeListener {
        void onTimeChanged(Date date, int newPos, TimePart part);
    }

    /**
     * Gets the date during drags, and after idle scrolls when no TimeChangeListener is set.
     */
    public interface TimeScrollListener {
        void onTimeScroll(Date date);
    }
}
