/*
 * Lays out child views in wrapping rows, left to right, starting a new row when the next child
 * would pass the available width. onMeasure and onLayout walk the children in the same order with
 * the same spacing, so the measured size matches the rows that get placed. measureWidth and
 * measureHeight turn the content size from onMeasure into a final size that respects the parent's
 * measure spec and padding. setDetailLabel and setListLabel replace all children with styled
 * TextViews built from strings.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.util.DensityUtils;

import java.util.List;

public class LabelGroup extends ViewGroup {

    private int maxLines = 3;
    /**
     * Gaps in raw pixels, not dp: horizontalSpacing between neighbours in a row, verticalSpacing
     * between rows.
     */
    private int horizontalSpacing = 30;
    private int verticalSpacing = 30;

    public LabelGroup(Context context) {
        super(context);
    }

    public LabelGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LabelGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * EXACTLY takes the spec size as is. Otherwise it uses content height plus top and bottom
     * padding, capped by the spec size under AT_MOST and uncapped under UNSPECIFIED, and never
     * below the suggested minimum. Example: content 90, padding 10+10, AT_MOST 100 gives min(110,
     * 100) = 100.
     */
    private int measureHeight(int measureSpec, int height) {
        int heightResult = 0;
        int heightLayoutParams = MeasureSpec.getMode(measureSpec);
        int heightSize = MeasureSpec.getSize(measureSpec);
        if (heightLayoutParams == MeasureSpec.EXACTLY) {
            heightResult = heightSize;
        } else {
            heightResult = height + getPaddingTop() + getPaddingBottom();
            if (heightLayoutParams == MeasureSpec.AT_MOST) {
                heightResult = Math.min(heightResult, heightSize);
            }
        }
        heightResult = Math.max(heightResult, getSuggestedMinimumHeight());
        return heightResult;
    }

    /**
     * Same rules as measureHeight, applied to width with left and right padding; onMeasure passes
     * its widest row.
     */
    private int measureWidth(int measureSpec, int width) {
        int widthResult = 0;
        int widthLayoutParams = MeasureSpec.getMode(measureSpec);
        int widthSize = MeasureSpec.getSize(measureSpec);
        if (widthLayoutParams == MeasureSpec.EXACTLY) {
            widthResult = widthSize;
        } else {
            widthResult = width + getPaddingLeft() + getPaddingRight();
            if (widthLayoutParams == MeasureSpec.AT_MOST) {
                widthResult = Math.min(widthResult, widthSize);
            }
        }
        widthResult = Math.max(widthResult, getSuggestedMinimumWidth());
        return widthResult;
    }

    /**
     * paddingLeft and paddingTop act as the running x and y cursor, and innnerHeight holds the
     * tallest child in the current row so the next row starts below it.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();

        int width = (r - l);

        int childCount = getChildCount();
        int innnerHeight = 0;
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            // Same wrap test as onMeasure, here on the full width including padding. A first child
            // wider than the view also wraps, leaving an empty row of height 0 plus one
            // verticalSpacing above it, which onMeasure counts too.
            if (width < v.getMeasuredWidth() + paddingLeft + getPaddingRight()) {
                paddingLeft = getPaddingLeft();
                paddingTop += innnerHeight + verticalSpacing;
                innnerHeight = 0;
            }
            v.layout(paddingLeft, paddingTop, paddingLeft + v.getMeasuredWidth(), paddingTop + v.getMeasuredHeight());
            paddingLeft += v.getMeasuredWidth() + horizontalSpacing;
            innnerHeight = Math.max(innnerHeight, v.getMeasuredHeight());
        }
    }

    /**
     * Repeats the wrapping of onLayout to find the content size: height sums finished rows plus
     * spacing and realWidth keeps the widest row. With a spec size of 0, width is not positive and
     * every child starts its own row.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 子view的个数
        int count = getChildCount();

        // 自己的宽度
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // 总高度
        int height = 0;
        // 每一行最高元素的高度
        int lineHeight = 0;
        // 每一行的总宽度
        int lineWidth = 0;
        // 每一行的行首
        boolean isNewLine = true;
        int realWidth = 0;
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            measureChild(v, widthMeasureSpec, heightMeasureSpec);
            // 换行的判断
            if (isNewLine) {
                isNewLine = false;
            } else {
                // Spacing is added before the wrap test, so a child stays on the row only if it
                // fits together with the gap before it; a wrap resets lineWidth, dropping that gap
                // for the row's first child.
                lineWidth += horizontalSpacing;
            }
            // The test is <, so a child that would exactly reach the width stays on the row. Example:
            // width 300 and two 100px children with 30 spacing use 230. A third needs 360 and
            // starts a new row.
            if (width < lineWidth + v.getMeasuredWidth()) {
                // 累计高度
                height += verticalSpacing + lineHeight;
                // 记录过去的最大行宽度
                realWidth = Math.max(realWidth, lineWidth);
                // 记录下一行最大行高
                lineHeight = 0;
                // 重置行宽，记录当前行
                lineWidth = 0;
                isNewLine = false;
            }
            lineHeight = Math.max(lineHeight, v.getMeasuredHeight());
            lineWidth += v.getMeasuredWidth();
        }
        // The last row never reaches the wrap branch, so its width and height are folded in here
        // and on the next line.
        realWidth = Math.max(realWidth, lineWidth);

        int heightSize = height + lineHeight;
        setMeasuredDimension(measureWidth(widthMeasureSpec, realWidth), measureHeight(heightMeasureSpec, heightSize));
    }

    /**
     * One TextView per string with 10dp side padding, grey text, the detail background and the
     * label icon at the start. An empty list leaves the group empty; a null list throws in the
     * loop.
     */
    public void setDetailLabel(List<String> labels) {
        removeAllViews();
        for (String label : labels) {
            TextView textView = new TextView(getContext());
            textView.setText(label);
            textView.setPadding((int) DensityUtils.dpToPx(getResources(), 10), 0, (int) DensityUtils.dpToPx(getResources(), 10), 0);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_999));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setCompoundDrawablePadding(10);
            textView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.mipmap.ic_feed_label), null, null, null);
            textView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_feed_detail_label));
            textView.setGravity(Gravity.CENTER);
            addView(textView);
        }
    }

    /**
     * Same as setDetailLabel except for 16dp side padding, darker text and the list background.
     */
    public void setListLabel(List<String> labels) {
        removeAllViews();
        for (String label : labels) {
            TextView textView = new TextView(getContext());
            textView.setText(label);
            textView.setPadding((int) DensityUtils.dpToPx(getResources(), 16), 0, (int) DensityUtils.dpToPx(getResources(), 16), 0);
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_333));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            textView.setCompoundDrawablePadding(10);
            textView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.mipmap.ic_feed_label), null, null, null);
            textView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_feed_label));
            textView.setGravity(Gravity.CENTER);
            addView(textView);
        }
    }
}
