/*
 * Draws a number as a row of ImageViews, one per character, choosing big or small image sets by a
 * mode flag. setData formats the value to one decimal, picks which characters to show, and maps
 * each through convertNumber to a drawable; setEmpty shows a single placeholder image instead.
 * Both start with removeAllViews, so each call replaces the previous display rather than appending
 * to it.
 */
package com.mibetro.midrive.app.ui.view;

import android.content.Context;
import androidx.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mibetro.midrive.app.R;

import java.util.Locale;

public class NumberView extends LinearLayout {

    private Context mContext;
    private Double mData;

    public NumberView(Context context) {
        super(context);
        init(context);
    }

    public NumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    public void setEmpty(boolean isBigMode) {
        removeAllViews();
        if (isBigMode) {
            addImageView(R.mipmap.ic_number_big_null);
        } else {
            addImageView(R.mipmap.ic_number_small_null);
        }
    }

    public void setData(boolean isBigMode, double data) {
        removeAllViews();
        // Locale.US keeps the decimal separator a period, which the lastIndexOf below looks for;
        // %.1f rounds to one place, so 9.96 becomes "10.0" and is then shown as "10".
        String s = String.format(Locale.US, "%.1f", data);
        int i = s.lastIndexOf(".");
        int left;
        int right;
        // Pick the range of characters to show: at most six integer digits,
        // plus the decimal digit for short numbers unless it is zero
        if (i < 0) {
            // Without a point, the last six characters are shown.
            if (s.length() > 6) {
                left = s.length() - 6;
            } else {
                left = 0;
            }
            right = s.length() - 1;
        } else {
            // With up to four characters before the point, the point and decimal are kept: 12.5
            // shows "12.5", while 12.0 drops both and shows "12".
            if (i <= 4) {
                left = 0;
                right = i + 1;
                if ("0".equals(s.substring(right, right + 1))) {
                    right = i - 1;
                }
            } else if (i <= 6) {
                left = 0;
                right = i - 1;
            } else {
                // Longer values keep only the last six integer digits: 1234567.8 gives i = 7, left
                // = 1, right = 6, showing "234567".
                left = i - 6;
                right = i - 1;
            }
        }
        for (int j = left; j <= right; j++) {
            addImageView(convertNumber(s.substring(j, j + 1), isBigMode));
        }

    }

    private void addImageView(@DrawableRes int res) {
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(res);
        addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @DrawableRes
    private int convertNumber(String s, boolean isBigMode) {
        // Starts as the small point image and keeps it for any character that does not parse to
        // 0–9, such as the point, in either mode.
        @DrawableRes
        int res = R.mipmap.ic_number_small_point;
        int number = -1;
        try {
            number = Integer.parseInt(s);
        } catch (Exception e) {

        }

        switch (number) {
            case 0:
                res = isBigMode ? R.mipmap.ic_number_big_0 : R.mipmap.ic_number_small_0;
                break;
            case 1:
                res = isBigMode ? R.mipmap.ic_number_big_1 : R.mipmap.ic_number_small_1;
                break;
            case 2:
                res = isBigMode ? R.mipmap.ic_number_big_2 : R.mipmap.ic_number_small_2;
                break;
            case 3:
                res = isBigMode ? R.mipmap.ic_number_big_3 : R.mipmap.ic_number_small_3;
                break;
            case 4:
                res = isBigMode ? R.mipmap.ic_number_big_4 : R.mipmap.ic_number_small_4;
                break;
            case 5:
                res = isBigMode ? R.mipmap.ic_number_big_5 : R.mipmap.ic_number_small_5;
                break;
            case 6:
                res = isBigMode ? R.mipmap.ic_number_big_6 : R.mipmap.ic_number_small_6;
                break;
            case 7:
                res = isBigMode ? R.mipmap.ic_number_big_7 : R.mipmap.ic_number_small_7;
                break;
            case 8:
                res = isBigMode ? R.mipmap.ic_number_big_8 : R.mipmap.ic_number_small_8;
                break;
            case 9:
                res = isBigMode ? R.mipmap.ic_number_big_9 : R.mipmap.ic_number_small_9;
                break;
        }
        return res;
    }
}
