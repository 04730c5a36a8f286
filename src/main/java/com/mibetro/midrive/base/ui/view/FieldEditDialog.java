/*
 * A dialog with one text field that filters, truncates and optionally upper-cases input as it is
 * typed, then hands the trimmed text to an OnTextConfirmListener when confirm is pressed. The
 * setters only store options in fields that onBindWindow reads once to configure the views, so
 * they must be called before the window is bound. A TextWatcher added in onBindWindow rebuilds
 * each edit from the old text plus the allowed inserted characters. After every edit,
 * updateConfirmButton enables confirm and shows the clear icon only when the trimmed text reaches
 * minLength.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.base.R;

import java.util.Locale;

public class FieldEditDialog extends BaseDialog implements View.OnClickListener {

    private OnTextConfirmListener listener;

    private String title;
    private String text;

    private String confirmText;

    private EditText editText;
    private Button confirmButton;
    private String hint;
    private String maxLengthTipText;

    /**
     * Zero or less means no limit; when positive, both the preset text and typed input are cut to
     * this many characters.
     */
    private int maxLength;

    private boolean alphanumericOnly;
    private boolean upperCase;

    /**
     * -1 marks that no type was set; onBindWindow falls back to TYPE_CLASS_TEXT for any negative
     * value.
     */
    private int inputType = -1;

    private TextView maxLengthTip;
    private ImageView clearButton;

    /**
     * Minimum trimmed length that enables confirm; setMinLength keeps it at least 1.
     */
    private int minLength = 1;

    public FieldEditDialog(Context context) {
        super(context);
    }

    /**
     * Hides the soft keyboard for the edit field before the window is dismissed.
     */
    @Override
    public void dismiss() {
        hideKeyboard(editText);
        super.dismiss();
    }

    @Override
    public void onBindWindow(Window window) {
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = window.findViewById(R.id.title);
            titleView.setText(title);
        } else {
            window.findViewById(R.id.title).setVisibility(View.GONE);
        }

        this.editText = window.findViewById(R.id.edit);
        this.clearButton = window.findViewById(R.id.edit_clear);
        this.clearButton.setOnClickListener(this);
        this.maxLengthTip = window.findViewById(R.id.max_length_tip);

        if (!TextUtils.isEmpty(hint)) {
            editText.setHint(hint);
        }

        if (!TextUtils.isEmpty(maxLengthTipText)) {
            maxLengthTip.setText(maxLengthTipText);
        }

        // Any negative value, including the default -1, ends up as TYPE_CLASS_TEXT, as does
        // TYPE_CLASS_TEXT itself.
        if (inputType >= 0 && inputType != InputType.TYPE_CLASS_TEXT) {
            editText.setInputType(inputType);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        // The preset text is cut to maxLength and the cursor is put at its end; e.g. "abcdefg"
        // with maxLength 5 shows "abcde" with the cursor at 5. The watcher is added later, so this
        // text is not passed through isAllowedChar.
        if (!TextUtils.isEmpty(text)) {
            if (maxLength > 0) {
                if (text.length() > maxLength) {
                    text = text.substring(0, maxLength);
                }
            }
            editText.setText(text);
            editText.setSelection(text.length());
        }
        Button cancelBtn = window.findViewById(R.id.btn_left);
        cancelBtn.setText(R.string.cancel);
        cancelBtn.setOnClickListener(this);

        confirmButton = window.findViewById(R.id.btn_right);
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
        } else {
            confirmButton.setText(R.string.confirm);
        }
        confirmButton.setOnClickListener(this);

        // Sets the initial button state for the preset text, because the watcher below only reacts
        // to later edits.
        updateConfirmButton();

        editText.addTextChangedListener(new TextWatcher() {
            private String previousText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Kept so onTextChanged can rebuild the text from what was there before the edit.
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int previousCount = previousText == null ? 0 : previousText.length();
                int selectionStart = -1;

                // Characters of the old text that survive the edit: the old length minus the
                // before characters replaced at start.
                int availableCount = previousCount - before;
                int appendedCount = 0;

                StringBuilder builder = new StringBuilder();

                if (start > 0) {
                    builder.append(previousText.substring(0, start));
                }

                // keeps only allowed characters and stops once the max length is reached
                for (int i = 0; i < count; i++) {
                    // Example with maxLength 5 and alphanumericOnly: old "abc", pasting "d-ef" at
                    // the end gives start 3, before 0, count 4, availableCount 3; 'd' is kept
                    // (cursor 4), '-' is dropped, 'e' is kept (cursor 5), then 3 + 2 reaches 5 and
                    // the loop stops, giving "abcde".
                    if (maxLength > 0 && (availableCount + appendedCount) >= maxLength) {
                        if (selectionStart < 0) {
                            selectionStart = start;
                        }
                        break;
                    }
                    char c = s.charAt(start + i);
                    if (isAllowedChar(c)) {
                        builder.append(c);
                        appendedCount++;
                        // The cursor goes just after the last kept character; if the first
                        // inserted character is dropped or the limit is hit first, it stays at
                        // start.
                        selectionStart = start + appendedCount;
                    } else if (selectionStart < 0) {
                        selectionStart = start;
                    }
                }

                // Re-attaches the old text that followed the replaced range.
                if (previousText != null && start + before < previousText.length()) {
                    builder.append(previousText.substring(start + before));
                }

                String text;
                if (upperCase) {
                    text = builder.toString().toUpperCase(Locale.ROOT);
                } else {
                    text = builder.toString();
                }
                // setText re-enters this watcher with the whole text as the change; that pass
                // rebuilds the same string, so this equality check ends the recursion. The cursor
                // is moved only when selectionStart is positive.
                if (!text.equals(s.toString())) {
                    editText.setText(text);
                    if (selectionStart > 0) {
                        editText.setSelection(selectionStart);
                    }
                }

                updateConfirmButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        showKeyboard(editText);
    }

    public void updateConfirmButton() {
        // Needs editText and confirmButton, so it only works after onBindWindow. With the default
        // minLength 1, "  a " trims to "a" and enables confirm, while text of only spaces disables
        // it and hides the clear icon.
        if (editText.getText().toString().trim().length() < minLength) {
            confirmButton.setEnabled(false);
            clearButton.setVisibility(View.GONE);
        } else {
            confirmButton.setEnabled(true);
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancel and confirm both dismiss, which also hides the keyboard; confirm reports the trimmed
     * text only after the dialog has been dismissed.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.edit_clear) {
            editText.setText(null);
            updateConfirmButton();
        } else if (id == R.id.btn_left || id == R.id.btn_right) {
            dismiss();
            if (id == R.id.btn_right && listener != null) {
                listener.onConfirm(editText.getText().toString().trim());
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_field_edit;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Applies the alphanumeric and upper-case rules to a whole string at once and returns "" for
     * null or empty input; upper-casing here uses the default locale.
     */
    public String filterText(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        if (alphanumericOnly) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);

                if (('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z')
                        || ('0' <= c && c <= '9')) {
                    builder.append(c);
                }
            }
        } else {
            builder.append(text);
        }
        if (upperCase) {
            return builder.toString().toUpperCase();
        } else {
            return builder.toString();
        }
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public void enableAlphanumericOnly() {
        this.alphanumericOnly = true;
    }

    public void enableUpperCase() {
        this.upperCase = true;
    }

    public void setDialogTitle(String title) {
        this.title = title;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }


    public void setMaxLengthTip(String text) {
        this.maxLengthTipText = text;
    }

    public void setInputType(int inputType) {
        this.inputType = inputType;
    }

    /**
     * When alphanumericOnly is on, only ASCII letters and digits pass; otherwise every char is
     * accepted.
     */
    public boolean isAllowedChar(char c) {
        if (alphanumericOnly) {
            return ('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z')
                    || ('0' <= c && c <= '9');
        } else {
            return true;
        }
    }

    /**
     * Values of zero or less are ignored, so minLength never drops below 1.
     */
    public void setMinLength(int length) {
        if (length > 0) {
            this.minLength = length;
        }
    }

    public void setListener(OnTextConfirmListener listener) {
        this.listener = listener;
    }

    public interface OnTextConfirmListener {
        void onConfirm(String text);
    }
}
