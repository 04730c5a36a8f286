/*
 * Shows run time and filter usage as rows of digit images, each row held in a RecyclerView.
 * updateRunTime formats both numbers to two decimals and hands each string to its row's
 * DigitAdapter. The adapter binds one image per character through DigitHolder. The highlighted
 * flag dims the digits and disables the labels together. Nothing happens before onFinishInflate
 * has found the child views.
 */
package com.mibetro.airpurifier.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.airpurifier.R;

import java.text.DecimalFormat;

public class AirpurifierRunView extends LinearLayout {

    private boolean inflated;
    private TextView timeNameText;
    private TextView timeUnitText;
    private TextView cacheNameText;
    private TextView cacheUnitText1;
    private TextView cacheUnitText2;
    private RecyclerView timeList;
    private RecyclerView cacheList;
    private DigitAdapter cacheAdapter;
    private DigitAdapter timeAdapter;

    private float timeValue;
    private float cacheValue;

    public AirpurifierRunView(Context context) {
        super(context);
    }

    public void updateRunTime(int useTime, double useCache, boolean highlighted){
        if (inflated){
            setVisibility(VISIBLE);
            // The pattern has no leading zero, so values below 1 would start with the separator;
            // the ternaries below prepend one. The separator follows the default locale, which is
            // why the holder also maps ','.
            DecimalFormat df = new DecimalFormat("#.00");
            // Minutes shown as hours
            double timeDouble = (double) useTime / 60;
            // For example, 90 minutes gives 1.5, formatted as 1.50; 30 minutes gives 0.5,
            // formatted as .50 and padded to 0.50; 0 gives 0.00.
            String timeStr = (timeDouble < 1 ? "0":"")+df.format(timeDouble);
            timeAdapter.setDigits(timeStr, highlighted);
            double cacheDouble = useCache;
            String cacheStr = (cacheDouble < 1 ? "0":"")+df.format(cacheDouble);
            cacheAdapter.setDigits(cacheStr, highlighted);
            // Label enabled state follows the same flag, so text and digits dim together.
            timeNameText.setEnabled(highlighted);
            timeUnitText.setEnabled(highlighted);
            cacheNameText.setEnabled(highlighted);
            cacheUnitText1.setEnabled(highlighted);
            cacheUnitText2.setEnabled(highlighted);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflated = true;
        timeList = (RecyclerView) findViewById(R.id.ap_run_time_value);
        cacheList = (RecyclerView) findViewById(R.id.ap_run_cache_value);
        timeNameText = (TextView) findViewById(R.id.ap_run_time_name);
        timeUnitText = (TextView) findViewById(R.id.ap_run_time_name_unit);
        cacheNameText = (TextView) findViewById(R.id.ap_run_cache_name);
        cacheUnitText1 = (TextView) findViewById(R.id.ap_run_cache_name_unit1);
        cacheUnitText2 = (TextView) findViewById(R.id.ap_run_cache_name_unit2);
        timeAdapter = new DigitAdapter();
        cacheAdapter = new DigitAdapter();
        timeList.setAdapter(timeAdapter);
        cacheList.setAdapter(cacheAdapter);
    }

    public AirpurifierRunView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AirpurifierRunView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * One adapter per row; it holds the characters and the highlight flag shared by all items,
     * read at bind time.
     */
    public class DigitAdapter extends RecyclerView.Adapter<DigitHolder> {
        private boolean highlighted;
        private char[] digits;

        @Override
        public DigitHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DigitHolder(LayoutInflater.from(getContext()).inflate(R.layout.ap_item_number, parent, false));
        }

        @Override
        public void onBindViewHolder(DigitHolder holder, int position) {
            // Position maps straight to a character index, so the item count and the array must
            // match; setDigits keeps them matched by notifying after replacing both.
            char c = digits[position];
            holder.setDigit(c, highlighted);
        }

        @Override
        public int getItemCount() {
            // Nothing to show until the first run time arrives (the list measures before that).
            return digits == null ? 0 : digits.length;
        }

        /**
         * Takes the full formatted string, one list item per character, and rebinds every item, so
         * the list length follows the string length; for example, 1.50 gives four items.
         */
        public void setDigits(String digits, boolean highlighted){
            this.digits = digits.toCharArray();
            this.highlighted = highlighted;
            notifyDataSetChanged();
        }
    }

    private class DigitHolder extends RecyclerView.ViewHolder {
        private ImageView digitImage;

        public DigitHolder(View itemView) {
            super(itemView);
            digitImage = (ImageView) itemView.findViewById(R.id.im);
        }

        /**
         * Any character other than a digit, '.' or ',' falls back to the zero image, so no slot is
         * left without an image.
         */
        public void setDigit(char c, boolean highlited){
            switch (c){
                case '0':
                    digitImage.setImageResource(R.mipmap.ap_ic_digital_0);
                    break;
                case '1':
                    digitImage.setImageResource(R.mipmap.ap_ic_digital_1);
                    break;
                case '2':
                    digitImage.setImageResource(R.mipmap.ap_ic_digital_2);
                    break;
                case '3':
                    digitImage.setImageResource(R.mipmap.ap_ic_digital_3);
                    break;
                case '4':
                    digitImage.setImageResource(R.mipmap.ap_ic_digital_4);
                    break;
                case '5':
                    digitImage.setImageResource(R.mipmap.ap_ic_digital_5);
                    break;
                case '6':
                    digitImage.setImageResource(R.mipmap.ap_ic_digital_6);
                    break;
                case '7':
                    digitImage.setImageResource(R.mipmap.ap_ic_digital_7);
                    break;
                case '8':
                    digitImage.setImageResource(R.mipmap.ap_ic_digital_8);
                    break;
                case '9':
                    digitImage.setImageResource(R.mipmap.ap_ic_digital_9);
                    break;
                case '.':
                case ',':
                    digitImage.setImageResource(R.mipmap.ap_ic_digital_dot);
                    break;
                default:
                    digitImage.setImageResource(R.mipmap.ap_ic_digital_0);
                    break;
            }
            // Unhighlighted digits are drawn at 30 percent opacity.
            digitImage.setAlpha(highlited ? 1.0f : 0.3f);
        }
    }

    /**
     * Hides the whole view; the next updateRunTime makes it visible again.
     */
    public void hide(){
        if (inflated){
            setVisibility(GONE);
        }
    }
}
