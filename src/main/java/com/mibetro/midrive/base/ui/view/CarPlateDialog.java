/*
 * Dialog for editing a vehicle plate as a province prefix plus an alphanumeric remainder.
 * onBindWindow loads the province strings from resources and splits any preset plate into its
 * first-character province and the rest. It also wires a TextWatcher that filters and upper-cases
 * the input, caps it at 7 characters and enables confirm from 6. Tapping the province label slides
 * in a grid of provinces; picking one, or pressing a key while the grid is open, hides it again.
 * Confirm dismisses the dialog, then passes province plus input to the PlateListener.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.mibetro.midrive.base.R;

public class CarPlateDialog extends BaseDialog implements View.OnClickListener {
    private TextView plateProvince;
    private EditText plateInput;
    private GridView provinceGrid;
    private LayoutInflater inflater;
    private String[] provinces;
    /**
     * Preset plate to prefill. onBindWindow reads it during onCreate, so it must be set before the
     * dialog is first shown.
     */
    private String plate;
    private View inputContainer;

    public CarPlateDialog(Context context) {
        super(context);
    }

    public void setPlate(String plate){
        this.plate = plate;
    }

    private PlateListener plateListener;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_car_plate_edit;
    }

    public void setPlateListener(PlateListener plateListener){
        this.plateListener = plateListener;
    }

    /**
     * Returns only the ASCII letters and digits of text, upper-cased; null or empty input gives
     * "". Example: "ab-12 c" becomes "AB12C".
     */
    public String normalizePlate(String text){
        if(TextUtils.isEmpty(text)){
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for(int index = 0; index < text.length(); index++){
            char c = text.charAt(index);
            if(('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z') || ('0' <= c && c <= '9')){
                sb.append(c);
            }
        }
        return sb.toString().toUpperCase();
    }

    @Override
    public void onBindWindow(Window window) {
        inflater = LayoutInflater.from(getContext());
        provinces = getContext().getResources().getStringArray(R.array.plate);
        plateInput = (EditText)window.findViewById(R.id.edit);

        plateProvince = (TextView)window.findViewById(R.id.car_plate);
        plateProvince.setOnClickListener(this);
        // When the preset plate's first character matches a province, that province fills the
        // label and the remaining characters go into the input, with the cursor at the end.
        String province = findProvince(plate);
        if(!TextUtils.isEmpty(province)){
            plateProvince.setText(province);
            plateInput.setText(plate.substring(1));
            plateInput.setSelection(plateInput.getEditableText().length());
        } else {
            // Falls back to the first province, so the plate array resource must not be empty.
            plateProvince.setText(provinces[0]);
        }

        Button btnLeft = (Button)window.findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(this);

        final Button btnRight = (Button)window.findViewById(R.id.btn_right);
        btnRight.setOnClickListener(this);

        plateInput.addTextChangedListener(new TextWatcher() {
            private String lastString;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Keeps a snapshot of the text before each change, because onTextChanged only
                // receives the new text.
                lastString = s.toString();
            }

            // Keeps only letters and digits, upper-cased, with at most 7 characters in total.
            @Override
            public void onTextChanged(CharSequence s, int start, int lengthBefore, int lengthAdd) {
                // inputLength is the number of old characters that survive outside the replaced
                // range. New characters are accepted only while that count plus the accepted ones
                // stays under 7.
                int lastLength = lastString == null ? 0 : lastString.length();
                int inputLength = lastLength - lengthBefore;
                StringBuilder sb = new StringBuilder();
                // Rebuilds the text as old prefix, then filtered insertion, then old suffix.
                if(start > 0){
                    sb.append(lastString.substring(0, start));
                }
                int invalidPosition = -1;
                // invalidPosition ends just after the last accepted character, or at start if a
                // rejected or over-limit character comes before any accepted one. Example: old
                // "AB12" with "c-d" typed at the end gives start 4, lengthBefore 0, lengthAdd 3. c
                // and d are accepted and - is skipped, giving "AB12CD" with the cursor at 6.
                for(int i = 0, j = 0; i < lengthAdd; i++){
                    if(inputLength + j < 7){
                        char c = s.charAt(start + i);
                        if(isPlateChar(c)){
                            sb.append(c);
                            j++;
                            invalidPosition = start + j;
                        } else {
                            if(invalidPosition < 0) invalidPosition = start;
                        }
                    } else {
                        // Once the limit is reached, the rest of the insertion is dropped.
                        if(invalidPosition < 0) invalidPosition = start;
                        break;
                    }
                }
                if((lastString != null) && ((start + lengthBefore) < lastString.length())) {
                    sb.append(lastString.substring(start + lengthBefore));
                }

                String newString = sb.toString().toUpperCase();
                // setText re-enters this watcher. On that pass the text is already filtered, the
                // rebuilt string equals it, and no further setText happens.
                if(!newString.equals(s.toString())){
                    plateInput.setText(newString);
                    if(invalidPosition > 0)
                        plateInput.setSelection(invalidPosition);
                }
                // Checks the filtered length, so confirm is enabled only for 6 or 7 characters.
                if(plateInput.length() < 6){
                    btnRight.setEnabled(false);
                } else {
                    btnRight.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        inputContainer = window.findViewById(R.id.edit_container);

        provinceGrid = (GridView)window.findViewById(R.id.grid);
        // A transparent selector keeps tapped cells from showing the default highlight.
        provinceGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        provinceGrid.setAdapter(new ProvinceAdapter());
        provinceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes provinces directly, because the adapter serves that same array.
                plateProvince.setText(provinces[position]);
                hideProvinceGrid();
            }
        });

        // Uses BaseDialog's delayed request, so the keyboard opens shortly after binding.
        showKeyboard(plateInput);
    }

    /**
     * Returns the province equal to the plate's first character, or null for a null or empty plate
     * or no match; only single-character entries can match.
     */
    public String findProvince(String plate){
        if(plate != null && plate.length() > 0){
            for(String province:provinces){
                if(province.equals(plate.substring(0, 1))){
                    return province;
                }
            }
        }
        return null;
    }

    public boolean isPlateChar(char c){
        return ('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z') || ('0' <= c && c <= '9');
    }

    @Override
    public void dismiss() {
        // Hides the keyboard on every dismiss path, including confirm, cancel and the close
        // helpers.
        hideKeyboard(plateInput);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Confirm acts only when a listener is set. With none, btn_right falls through to the
        // final branch and just dismisses.
        if (id == R.id.btn_right && plateListener != null) {
            dismiss();
            // Dismiss runs first, so an empty input closes the dialog without notifying the
            // listener.
            if (TextUtils.isEmpty(plateInput.getText())) {
                return;
            }
            String input = plateProvince.getText().toString() + plateInput.getText().toString();
            plateListener.onPlateConfirmed(input);
        } else if (id == R.id.car_plate) {
            showProvinceGrid();
        } else {
            dismiss();
        }
    }

    public void hideProvinceGrid() {
        // The grid is set GONE before the slide-out starts, and the input area becomes visible
        // only when the animation ends.
        provinceGrid.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.design_bottom_sheet_slide_out);
        animation.setRepeatCount(0);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                inputContainer.setVisibility(View.VISIBLE);
            }
        });
        provinceGrid.startAnimation(animation);
    }

    public void showProvinceGrid() {
        provinceGrid.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the input area's space in the layout while the grid is shown.
        inputContainer.setVisibility(View.INVISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.design_bottom_sheet_slide_in);
        animation.setRepeatCount(0);
        provinceGrid.startAnimation(animation);
    }

    public interface PlateListener {
        void onPlateConfirmed(String plate);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the grid is open, any key, including back, closes it and is consumed instead of
        // reaching the dialog.
        if(provinceGrid.getVisibility() == View.VISIBLE){
            hideProvinceGrid();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class ProvinceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Count is 0 while provinces is unloaded, so the grid shows nothing rather than
            // failing.
            return provinces == null ? 0 : provinces.length;
        }

        @Override
        public Object getItem(int position) {
            return provinces[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when one is passed; only new cells are inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_plate_select, parent, false);
            }

            final TextView item = (TextView) convertView.findViewById(R.id.item);
            item.setText(provinces[position]);

            return convertView;
        }
    }
}
