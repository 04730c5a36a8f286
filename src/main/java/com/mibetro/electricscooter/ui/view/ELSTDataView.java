package com.mibetro.electricscooter.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * One figure of the battery health screen: the value with its unit, and a title under it.
 */
public class ELSTDataView extends LinearLayout {

    private TextView valueView;
    private TextView unitView;
    private TextView titleView;

    public ELSTDataView(Context context) {
        this(context, null);
    }

    public ELSTDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout valueRow = new LinearLayout(context);
        valueRow.setGravity(Gravity.BOTTOM);
        valueView = new TextView(context);
        valueView.setTextSize(24);
        unitView = new TextView(context);
        valueRow.addView(valueView);
        valueRow.addView(unitView);
        titleView = new TextView(context);
        addView(valueRow);
        addView(titleView);
    }

    public void setValue(String value, int colorRes) {
        valueView.setText(value);
        valueView.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setUnit(String unit) {
        unitView.setText(unit);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
