/*
 * Shows a reply input with a send button and opens the keyboard on it. Hint and initial text are
 * read only when the window is bound, so they must be set before the dialog is shown. After that,
 * each edit enables or disables send and is forwarded to the reply listener. Send runs the submit
 * listener and then closes the dialog.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.ui.view.BaseDialog;

public class ReplyDialog extends BaseDialog {

    private EditText editText;
    private TextView sendButton;

    private String hint;

    private View.OnClickListener submitListener;

    private ReplyListener replyListener;

    public ReplyDialog(Context context) {
        super(context);
    }

    /**
     * Hides the keyboard tied to the input before closing, on every close path.
     */
    @Override
    public void dismiss() {
        hideKeyboard(editText);
        super.dismiss();
    }

    @Override
    public void onBindWindow(Window window) {
        editText = window.findViewById(R.id.edit);
        sendButton = window.findViewById(R.id.seed);

        // The hint is formatted into a string resource; an empty or null hint keeps the layout's
        // own hint.
        if(!TextUtils.isEmpty(hint)) {
            editText.setHint(getContext().getString(R.string.feed_reply_hint, hint));
        }

        if(!TextUtils.isEmpty(initialText)) {
            editText.setText(initialText);
            // Puts the cursor after the preset text and enables send without waiting for an edit.
            editText.setSelection(initialText.length());
            sendButton.setEnabled(true);

        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Send is enabled only when the text has a non-blank character, while the listener
                // gets the raw, untrimmed text on every change.
                sendButton.setEnabled(s.toString().trim().length() != 0);
                if(replyListener != null) {
                    replyListener.onReply(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(submitListener != null) {
                    submitListener.onClick(view);
                }
                hideKeyboard(editText);
                dismiss();
            }
        });

        // Focus and keyboard are requested 50 ms later, after binding has returned.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                showKeyboard(editText);
            }
        }, 50);
    }

    /**
     * Works only after onBindWindow has found the input; before that the field is null.
     */
    public String getInputText() {
        return editText.getText().toString();
    }

    private String initialText;
    public void setInitialText(String text) {
        this.initialText = text;
    }

    public void setOnSubmitListener(View.OnClickListener listener) {
        this.submitListener = listener;
    }

    public void setReplyListener(ReplyListener replyListener) {
        this.replyListener = replyListener;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    @Override
    public int getLayoutId() {
        return R.layout.feed_dialog_reply;
    }

    public interface ReplyListener {
        void onReply(String inputText);
    }

}
