/*
 * Configurable message dialog. Its setters store the title, message styling, button texts,
 * colours, listeners, a close button and a custom view, and onBindWindow applies them once, when
 * the dialog is created. A non-empty single-button text hides the left/right pair; otherwise each
 * side shows only if its text is non-empty. A click runs the matching listener and then dismisses,
 * except a left click when dismissOnLeft is false. Setters therefore take effect only if called
 * before the first show.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;

import com.mibetro.midrive.base.R;

public class MessageDialog extends BaseDialog implements View.OnClickListener {

    private String title;
    private CharSequence message;
    /**
     * Null keeps the layout's own gravity; it is boxed so that "unset" differs from every gravity
     * value.
     */
    private Integer messageGravity;
    private boolean messageLinkable;
    private String leftButtonText;
    private String rightButtonText;
    private String singleButtonText;
    /**
     * Colour resource ids. 0 keeps the button's default text colour, because onBindWindow applies
     * only values above 0.
     */
    private int singleButtonColor;
    private int rightButtonColor;
    private int leftButtonColor;
    private boolean closeVisible;

    private View.OnClickListener singleListener;
    private View.OnClickListener leftListener;
    private View.OnClickListener rightListener;
    private View.OnClickListener closeListener;

    private View customView;
    private FrameLayout customContainer;

    /**
     * When false, the left button runs its listener but leaves the dialog open.
     */
    private boolean dismissOnLeft = true;

    public MessageDialog(Context context) {
        super(context);
    }

    @Override
    public void onBindWindow(Window window) {

        // An empty or null title hides the title view.
        if(!TextUtils.isEmpty(title)){
            ((TextView)window.findViewById(R.id.title)).setText(title);
        } else {
            window.findViewById(R.id.title).setVisibility(View.GONE);
        }
        TextView messageView = (TextView)window.findViewById(R.id.message);
        if (messageGravity != null) {
            messageView.setGravity(messageGravity);
        }
        // isEmpty takes the CharSequence, so spanned messages keep their styling. Linkable ones
        // get LinkMovementMethod so link spans respond to taps, with a transparent highlight.
        if(!TextUtils.isEmpty(message)){
            messageView.setText(message);
            if (messageLinkable) {
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
                messageView.setHighlightColor(Color.TRANSPARENT);
            }
        } else {
            messageView.setVisibility(View.GONE);
        }

        Button buttonSingle = (Button)window.findViewById(R.id.btn_single);
        Button buttonLeft = (Button)window.findViewById(R.id.btn_left);
        Button buttonRight = (Button)window.findViewById(R.id.btn_right);

        ImageView closeButton = (ImageView)window.findViewById(R.id.close);
        // Without this flag the close button keeps its layout visibility. With the flag and no
        // custom listener, it just dismisses.
        if (closeVisible) {
            closeButton.setVisibility(View.VISIBLE);
            if (closeListener != null) {
                closeButton.setOnClickListener(closeListener);
            } else {
                closeButton.setOnClickListener(v-> dismiss());
            }
        }

        customContainer = (FrameLayout) window.findViewById(R.id.fl_custom_content);
        // The container keeps its layout visibility unless a custom view was supplied.
        if (customView != null) {
            customContainer.addView(customView);
            customContainer.setVisibility(View.VISIBLE);
        }

        // Single-button mode hides the whole left/right container, so any left and right settings
        // are not shown.
        if(!TextUtils.isEmpty(singleButtonText)){
            buttonSingle.setText(singleButtonText);
            if(singleButtonColor > 0){
                // Resolves the stored colour resource id to a colour value.
                buttonSingle.setTextColor(getContext().getResources().getColor(singleButtonColor));
            }
            buttonSingle.setOnClickListener(this);
            window.findViewById(R.id.btn_container).setVisibility(View.GONE);
        } else {
            buttonSingle.setVisibility(View.GONE);

            if(!TextUtils.isEmpty(leftButtonText)){
                buttonLeft.setText(leftButtonText);
                if(leftButtonColor > 0){
                    buttonLeft.setTextColor(getContext().getResources().getColor(leftButtonColor));
                }
                buttonLeft.setOnClickListener(this);
            } else {
                buttonLeft.setVisibility(View.GONE);
            }

            if(!TextUtils.isEmpty(rightButtonText)){
                buttonRight.setText(rightButtonText);
                if(rightButtonColor > 0){
                    buttonRight.setTextColor(getContext().getResources().getColor(rightButtonColor));
                }
                buttonRight.setOnClickListener(this);
            } else {
                buttonRight.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A button whose listener is null goes straight to dismiss(). For example,
        // setRightButton("OK", null) still shows the button, and tapping it only closes the
        // dialog.
        if(v.getId() == R.id.btn_left && leftListener != null){
            leftListener.onClick(v);
            // Returning here skips dismiss(), but only when a left listener exists; a left button
            // without a listener always dismisses.
            if (!dismissOnLeft) {
                return;
            }
        } else if(v.getId() == R.id.btn_right && rightListener != null){
            rightListener.onClick(v);
        } else if (v.getId() == R.id.btn_single && singleListener != null) {
            singleListener.onClick(v);
        }
        dismiss();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_layout;
    }

    public void setTitleText(String title){
        this.title = title;
    }

    public void setMessageText(CharSequence message){
        this.message = message;
    }

    /**
     * Sets the message and gravity together; the linkable flag keeps its earlier value.
     */
    public void setMessageGravity(CharSequence message,int gravity) {
        this.message = message;
        this.messageGravity = gravity;
    }

    public void setMessageLinkable(CharSequence message,boolean linkable) {
        this.message = message;
        this.messageLinkable = linkable;
    }

    public void setMessageStyled(CharSequence message,int gravity,boolean linkable) {
        this.message = message;
        this.messageGravity = gravity;
        this.messageLinkable = linkable;
    }

    public void setLeftButton(String text, View.OnClickListener onClickListener){
        this.leftButtonText = text;
        this.leftListener = onClickListener;
    }

    public void setRightButton(String text, View.OnClickListener onClickListener){
        this.rightButtonText = text;
        this.rightListener = onClickListener;
    }

    public void setSingleButton(String text, View.OnClickListener onClickListener){
        this.singleButtonText = text;
        this.singleListener = onClickListener;
    }

    public void setLeftButtonColored(String text,@ColorRes int colorRes,View.OnClickListener onClickListener){
        this.leftButtonText = text;
        this.leftButtonColor = colorRes;
        this.leftListener = onClickListener;
    }

    public void setRightButtonColored(String text,@ColorRes int colorRes,View.OnClickListener onClickListener){
        this.rightButtonText = text;
        this.rightButtonColor = colorRes;
        this.rightListener = onClickListener;
    }

    public void setSingleButtonColored(String text,@ColorRes int colorRes,View.OnClickListener onClickListener){
        this.singleButtonText = text;
        this.singleButtonColor = colorRes;
        this.singleListener = onClickListener;
    }

    public void showCloseButton() {
        this.closeVisible = true;
    }

    /**
     * Setting a listener also makes the close button visible. Passing null keeps the default
     * dismiss behaviour.
     */
    public void setCloseListener(View.OnClickListener closeListener) {
        this.closeVisible = true;
        this.closeListener = closeListener;
    }

    public void setDismissOnLeft(boolean dismissOnLeft) {
        this.dismissOnLeft = dismissOnLeft;
    }

    /**
     * The custom view is added to fl_custom_content during binding; a message set separately still
     * shows.
     */
    public void setTitleAndCustomView(String title, View customView) {
        this.title = title;
        this.customView = customView;
    }
}
