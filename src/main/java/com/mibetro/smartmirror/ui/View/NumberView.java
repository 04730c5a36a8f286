/*
 * Shows a number as a row of digit images, one ImageView per character, in a big or small style.
 * setNumber and setEmpty both clear the row first, so each call replaces what was shown. setNumber
 * formats to one decimal place and keeps at most six characters before the point. It keeps the
 * decimal only when there are four or fewer characters before the point and the decimal is not
 * zero.
 */
package com.mibetro.smartmirror.ui.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;

import com.mibetro.smartmirror.R;

import java.util.Locale;

public class NumberView extends LinearLayout {
    private Context context;
    private Double value;

    public NumberView(Context context) {
        super(context);
        setContext(context);
    }

    private void setContext(Context context){
        this.context = context;
    }


    public NumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setContext(context);
    }

    public NumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setContext(context);
    }

    /**
     * Each image is wrap_content, so the digit drawables alone set the row's size.
     */
    private void addImageView(@DrawableRes int resId){
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(resId);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(imageView, layoutParams);
    }

    public void setEmpty(boolean big){
        this.removeAllViews();
        if(big){
            addImageView(R.mipmap.ic_number_big_null);
        }else{
            addImageView(R.mipmap.ic_number_small_null);
        }
    }


    public void setNumber(boolean big, double number){
        this.removeAllViews();
        // Locale.US keeps the separator a '.', which the lastIndexOf below depends on.
        String s = String.format(Locale.US, "%.1f", number);
        int start = 0;
        int end = s.length() - 1;
        int separateIndex = s.lastIndexOf(".");
        if(separateIndex < 0){//整数
            if(s.length() > 6){
                // Keeps only the last six characters.
                start = s.length() - 6;
            }
            end = s.length() - 1;
        }else if(separateIndex <= 4){//小数
            end = separateIndex + 1;
            if("0".equals(s.substring(end, end + 1))){
                end = separateIndex - 1;
            }
        }else{//溢出 没有小数部分
            if(separateIndex > 6){
                start = separateIndex - 6;
            }
            end = separateIndex - 1;
        }
        for (int i = start; i <= end; i++){
            addImageView(getDigitResId(s.substring(i, i+1), big));
        }

    }

    /**
     * Any character that is not a digit, such as the point or a minus sign, fails parsing, leaves
     * -1 and falls to the default small point image, whatever big is.
     */
    private @DrawableRes int getDigitResId(String digit, boolean big){
        int drawable;
        int digitNumber = -1;
        try{
            digitNumber = Integer.parseInt(digit);
        }catch (Exception ignored){

        }
        switch (digitNumber){
            case 0:
                drawable = big ? R.mipmap.ic_number_big_0 : R.mipmap.ic_number_small_0; break;
            case 1:
                drawable = big ? R.mipmap.ic_number_big_1 : R.mipmap.ic_number_small_1; break;
            case 2:
                drawable = big ? R.mipmap.ic_number_big_2 : R.mipmap.ic_number_small_2; break;
            case 3:
                drawable = big ? R.mipmap.ic_number_big_3 : R.mipmap.ic_number_small_3; break;
            case 4:
                drawable = big ? R.mipmap.ic_number_big_4 : R.mipmap.ic_number_small_4; break;
            case 5:
                drawable = big ? R.mipmap.ic_number_big_5 : R.mipmap.ic_number_small_5; break;
            case 6:
                drawable = big ? R.mipmap.ic_number_big_6 : R.mipmap.ic_number_small_6; break;
            case 7:
                drawable = big ? R.mipmap.ic_number_big_7 : R.mipmap.ic_number_small_7; break;
            case 8:
                drawable = big ? R.mipmap.ic_number_big_8 : R.mipmap.ic_number_small_8; break;
            case 9:
                drawable = big ? R.mipmap.ic_number_big_9 : R.mipmap.ic_number_small_9; break;
            default:
                drawable = R.mipmap.ic_number_small_point;
        }
        return drawable;
    }
}
