/*
 * Shows a medal-award dialog. The caller sets the date, description, bitmap, listeners and cancel
 * flags through the setters before showing it, and onCreateDialog reads those fields once when it
 * inflates and binds the layout. Binding starts an endless rotation of the light-ray image when a
 * bitmap is set, and the whole dialog view scales up from 60% to full size over one second.
 * onStart then places the window near the top of the screen. onDestroyView cancels the animators
 * and drops them, so a later view builds new ones for its own views.
 */
package com.mibetro.midrive.app.mine.medal;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.util.DensityUtils;

public class MedalGetDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Nominal dialog height in dp, used only by onStart to work out the window's vertical offset.
     */
    private static final int PORTRAIT_DIALOG_DP_HEIGHT = 240;

    /**
     * Set in onAttach and used by onCreateDialog for the builder and the inflater, so the fragment
     * must be attached before the dialog is built, as the fragment lifecycle orders it.
     */
    private Context context;
    private String date;
    private String description;

    private View.OnClickListener confirmListener;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Both flags are read only in onCreateDialog, so changing them after the dialog has been built
     * does not affect it.
     */
    private boolean cancelableOnTouchOutside = true;
    private boolean keyCancelEnabled = true;

    private DisplayMetrics displayMetrics;
    private int screenHeight;

    private Bitmap medalBitmap;

    private ImageView closeIcon;
    private ImageView lightRayIcon;
    private ImageView starIcon;
    private ImageView medalIcon;
    private TextView descView;
    private TextView dateView;
    private TextView checkButton;

    private Animator scaleXAnimator;
    private Animator scaleYAnimator;
    private AnimatorSet animatorSet;
    private ObjectAnimator rotationAnimator;

    public boolean isCancelableOnTouchOutside() {
        return cancelableOnTouchOutside;
    }

    public boolean isKeyCancelEnabled() {
        return keyCancelEnabled;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the context stored by onAttach and the same AlertDialog style that onCreate passes
        // to setStyle.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.AlertDialog);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_get_medal, null);
        builder.setView(dialogView);
        // Views are bound before the scale animation starts and before create(), so the text, the
        // bitmap and the rotation are already set when the dialog first shows.
        bindViews(dialogView);
        startScaleAnimation(dialogView);
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        // The listener returns false for every key other than back, so those keys are still
        // handled as usual.
        if (!keyCancelEnabled) {
            // Swallow the back key while the dialog is showing
            dialog.setOnKeyListener((dialogInterface, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK && dialog.isShowing());
        }
        return dialog;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // The close icon always dismisses. The check button runs the confirm listener and then
        // dismisses, and it does nothing when no confirm listener has been set.
        switch (v.getId()) {
            case R.id.ivClose:
                dismiss();
                break;
            case R.id.tvCheck:
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AlertDialog);
        displayMetrics = new DisplayMetrics();
    }

    public void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the endless rotation and the scale set when the view goes away, and clears their
        // fields so the next bindViews and startScaleAnimation build animators aimed at the new
        // views.
        cancelAnimations();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        displayMetrics = getResources().getDisplayMetrics();
        screenHeight = displayMetrics.heightPixels;
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Vertical offset works out as (screen height minus 240 dp) divided by 3, minus 60 dp. For
        // example, on a 1920 px screen where dpToPx gives 720 px and 180 px, the offset is (1920 -
        // 720) / 3 - 180 = 220 px.
        layoutParams.y = (int) ((screenHeight - DensityUtils.dpToPx(getResources(), PORTRAIT_DIALOG_DP_HEIGHT)) / 3.0F - DensityUtils.dpToPx(getResources(), 60.0F));
        // With TOP gravity, y counts from the top edge of the screen rather than from its centre.
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(layoutParams);
    }

    public void setCancelableOnTouchOutside(boolean cancelableOnTouchOutside) {
        this.cancelableOnTouchOutside = cancelableOnTouchOutside;
    }

    public void setKeyCancelEnabled(boolean keyCancelEnabled) {
        this.keyCancelEnabled = keyCancelEnabled;
    }

    public void setDismissListener(@Nullable DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void showDialog(FragmentManager fragmentManager) {
        show(fragmentManager, null);
    }

    private void bindViews(View view) {
        closeIcon = view.findViewById(R.id.ivClose);
        lightRayIcon = view.findViewById(R.id.ivLightRay);
        starIcon = view.findViewById(R.id.ivStar);
        medalIcon = view.findViewById(R.id.ivMedal);
        descView = view.findViewById(R.id.tvDesc);
        dateView = view.findViewById(R.id.tvDate);
        checkButton = view.findViewById(R.id.tvCheck);

        closeIcon.setOnClickListener(this);
        checkButton.setOnClickListener(this);

        // A null or empty value leaves the layout's own text in place.
        if (!TextUtils.isEmpty(date)) {
            dateView.setText(date);
        }

        if (!TextUtils.isEmpty(description)) {
            descView.setText(description);
        }

        // Without a bitmap, both the medal image and the light-ray rotation stay as the layout
        // defines them.
        if (medalBitmap != null) {
            medalIcon.setImageBitmap(medalBitmap);
            lightRayIcon.clearAnimation();

            // Built only while the field is null and restarted on each bind. One turn from 0 to
            // 360 degrees takes 10 seconds at constant speed and repeats without end.
            if (rotationAnimator == null) {
                rotationAnimator = ObjectAnimator.ofFloat(lightRayIcon, "rotation", 0f, 360f);
                rotationAnimator.setInterpolator(new LinearInterpolator());
                rotationAnimator.setDuration(10 * 1000);
                rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                rotationAnimator.setRepeatMode(ObjectAnimator.RESTART);
            }

            rotationAnimator.start();
        }
    }

    private void startScaleAnimation(View view) {
        // Each animator is created only while its field is null. After cancelAnimations clears the
        // fields, the next view gets fresh animators that target it, and the set runs both axes
        // together from 0.6 to 1.0 in one second.
        if (scaleXAnimator == null) {
            scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 0.6f, 1.0f);
        }
        if (scaleYAnimator == null) {
            scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 0.6f, 1.0f);
        }
        if (animatorSet == null) {
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
            animatorSet.setDuration(1000);
            animatorSet.setInterpolator(new LinearInterpolator());
        }

        animatorSet.start();
    }

    private void cancelAnimations() {
        if (rotationAnimator != null && rotationAnimator.isRunning()) {
            rotationAnimator.cancel();
            rotationAnimator = null;
        }

        // The set is cancelled and dropped whether or not it is running. The two scale animators
        // are cleared with it, so startScaleAnimation rebuilds all three together.
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
        scaleXAnimator = null;
        scaleYAnimator = null;
    }

    /**
     * Must be set before the dialog is created, because bindViews reads it when the view is bound.
     */
    public void setMedalBitmap(Bitmap medalBitmap) {
        this.medalBitmap = medalBitmap;
    }
}
