/*
 * Supplies the body of a ConfirmDialog. Callers configure the message, buttons and an optional
 * toggleable tip through the setters, and createView then inflates the layout and binds that state
 * once, so setters called after createView do not change the shown view. Either a single button
 * replaces the left/right pair or the pair is shown, and each button is hidden when its text is
 * empty. Every button click goes through onClick, which runs the matching listener and then
 * dismisses the dialog. onDismiss relays to an optional DialogInterface.OnDismissListener, passing
 * the dialog kept from createView.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;

import com.mibetro.dashcam.R;

public class FlowTipDialogView implements ConfirmDialog.DialogContent, View.OnClickListener {


    private Context context;
    /**
     * Set in createView; onClick and onDismiss use it, so they rely on createView having run.
     */
    private ConfirmDialog dialog;
    private String message;
    private String leftText;
    /**
     * Colour resource ids; the default of 0 keeps the layout colour, because bindViews only
     * applies values above zero.
     */
    private int leftTextColor;
    private String rightText;
    private int rightTextColor;
    private String singleText;
    private int singleTextColor;
    private String tipText;
    /**
     * Current tip toggle state, seeded by setTip and flipped by taps on the tip row.
     */
    private boolean checked;
    private View.OnClickListener leftListener;
    private View.OnClickListener rightListener;
    private View.OnClickListener singleListener;
    private CheckChangeListener checkListener;
    /**
     * Only stored here and handed back through getOnShowListener; this class never calls it.
     */
    private DialogInterface.OnShowListener onShowListener;
    private DialogInterface.OnDismissListener onDismissListener;

    public FlowTipDialogView(Context context) {
        this.context = context;
    }



    @Override
    public View createView(ConfirmDialog dialog) {
        this.dialog = dialog;
        View view = LayoutInflater.from(context).inflate(R.layout.dc_dialog_flow_tip, null);
        bindViews(view);
        return view;
    }

    public void setSingleButton(String text, @ColorRes int color, View.OnClickListener listener) {
        this.singleText = text;
        this.singleTextColor = color;
        this.singleListener = listener;
    }

    /**
     * Leaves singleTextColor as it was, so a colour from an earlier three-argument call still
     * applies.
     */
    public void setSingleButton(String text, View.OnClickListener listener) {
        this.singleText = text;
        this.singleListener = listener;
    }

    public void setRightButton(String text, @ColorRes int color, View.OnClickListener listener) {
        this.rightText = text;
        this.rightTextColor = color;
        this.rightListener = listener;
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        this.rightText = text;
        this.rightListener = listener;
    }

    /**
     * Hides every part that has no configured text, so no layout placeholder text is shown.
     */
    private void bindViews(View view) {
        if (!TextUtils.isEmpty(message)) {
            ((TextView) view.findViewById(R.id.message)).setText(message);
        } else {
            view.findViewById(R.id.message).setVisibility(View.GONE);
        }
        TextView singleBtn = view.findViewById(R.id.btn_single);
        TextView leftBtn = view.findViewById(R.id.btn_left);
        TextView rightBtn = view.findViewById(R.id.btn_right);
        // A non-empty singleText wins: the left/right container is hidden and any left/right texts
        // are ignored.
        if(!TextUtils.isEmpty(singleText)){
            singleBtn.setText(singleText);
            if (singleTextColor > 0) {
                // Resolves the stored @ColorRes id into an actual colour value.
                singleBtn.setTextColor(context.getResources().getColor(singleTextColor));
            }
            singleBtn.setOnClickListener(this);
            view.findViewById(R.id.btn_container).setVisibility(View.GONE);
        }else {
            singleBtn.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(leftText)) {
                leftBtn.setText(leftText);
                if (leftTextColor > 0) {
                    leftBtn.setTextColor(context.getResources().getColor(leftTextColor));
                }
                leftBtn.setOnClickListener(this);
            } else {
                leftBtn.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(rightText)) {
                rightBtn.setText(rightText);
                if (rightTextColor > 0) {
                    rightBtn.setTextColor(context.getResources().getColor(rightTextColor));
                }
                rightBtn.setOnClickListener(this);
            } else {
                rightBtn.setVisibility(View.GONE);
            }
        }
        View tipView = view.findViewById(R.id.tip_container);
        if (TextUtils.isEmpty(tipText)) {
            tipView.setVisibility(View.GONE);
        } else {
            TextView txtTip = view.findViewById(R.id.tip);
            ImageView imgCheck = view.findViewById(R.id.checkbox);
            txtTip.setText(tipText);
            // Without a CheckChangeListener the tip is plain text with no checkbox, and the row is
            // not clickable.
            if (checkListener == null) {
                imgCheck.setVisibility(View.GONE);
            } else {
                imgCheck.setImageResource(checked ? R.mipmap.dc_ic_checked : R.mipmap.dc_ic_uncheck);
                // The whole tip row toggles. E.g. after setTip(false, ...), the first tap flips
                // checked to true, shows the checked icon and calls onCheckedChanged(true).
                tipView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checked = !checked;
                        imgCheck.setImageResource(checked ? R.mipmap.dc_ic_checked : R.mipmap.dc_ic_uncheck);
                        if (checkListener != null) {
                            checkListener.onCheckedChanged(checked);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Matching is by view id; a button with no listener still falls through to the dismiss
        // below.
        if (v.getId() == R.id.btn_left && leftListener != null) {
            leftListener.onClick(v);
        } else if (v.getId() == R.id.btn_right && rightListener != null) {
            rightListener.onClick(v);
        }else if (v.getId() == R.id.btn_single && singleListener != null) {
            singleListener.onClick(v);
        }
        // Runs after the listener, so a button listener cannot keep the dialog open through this
        // path.
        dialog.dismiss();
    }

    @Override
    public void onDismiss() {
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.onDismissListener = listener;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setLeftButton(String text, View.OnClickListener listener) {
        this.leftText = text;
        this.leftListener = listener;
    }

    public void setLeftButton(String text, @ColorRes int color, View.OnClickListener listener) {
        this.leftText = text;
        this.leftTextColor = color;
        this.leftListener = listener;
    }

    /**
     * An empty tip text hides the tip row whatever the checked value or listener.
     */
    public void setTip(boolean checked, String tip, CheckChangeListener listener) {
        this.checkListener = listener;
        this.checked = checked;
        this.tipText = tip;
    }

    @Override
    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        this.onShowListener = listener;
    }

    @Override
    public DialogInterface.OnShowListener getOnShowListener() {
        return this.onShowListener;
    }

    /**
     * Told the new state after each tap on the tip row.
     */
    public interface CheckChangeListener {

        void onCheckedChanged(boolean checked);
    }
}
