package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Entry of a fixed-length code (a tyre sensor id: 8 characters). The listener hears the whole code
 * once all its characters are typed, and hears when the field is cleared.
 */
public class VerifyEditText extends AppCompatEditText {

    public static final int CODE_LENGTH = 8;

    private VerifyTextListener listener;

    public VerifyEditText(Context context) {
        this(context, null);
    }

    public VerifyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        setSingleLine(true);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener == null) {
                    return;
                }
                if (s.length() == 0) {
                    listener.onTextCleared();
                } else if (s.length() == CODE_LENGTH) {
                    listener.onTextChanged(s.toString());
                }
            }
        });
    }

    /**
     * Takes the focus so the keyboard can open on the field.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        requestFocus();
    }

    public void setVerifyTextListener(VerifyTextListener listener) {
        this.listener = listener;
    }

    public String getContent() {
        return getText() == null ? "" : getText().toString();
    }

    public interface VerifyTextListener {
        void onTextChanged(String text);

        void onTextCleared();
    }
}
