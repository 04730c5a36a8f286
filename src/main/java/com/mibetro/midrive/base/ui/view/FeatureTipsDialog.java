/*
 * Shows a full-screen dimmed dialog that highlights one or more screen rectangles, each with a
 * message bubble and an optional icon. The constructor turns every TipInfo into a TipView by
 * copying its values. onCreate builds one FrameLayout, and setupTips has each TipView inflate its
 * own full-size layer into it. Touches that no child view consumes reach onTouchEvent, where a
 * GestureDetector turns a single tap into a call on the mask listener, if any tip supplied one.
 * show widens the window to the full screen once it exists.
 */
package com.mibetro.midrive.base.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.widget.PiercedImageView;
import com.mibetro.midrive.base.util.DensityUtils;
import com.mibetro.midrive.base.util.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class FeatureTipsDialog extends Dialog {
    private List<TipView> tipViews = new ArrayList<>();
    private Context context;
    /**
     * Mask listener taken from the first TipInfo that has one; listeners on later tips are
     * ignored.
     */
    private View.OnClickListener maskClickListener;
    /**
     * Created in setupTips only when a mask listener exists; null means touches fall back to the
     * default Dialog handling.
     */
    private GestureDetector gestureDetector;

    /**
     * Needs at least one TipInfo, otherwise throws IllegalArgumentException. Each TipInfo must
     * already have its rect and message set, because TipView reads the rect here and
     * addTipToLayout measures the message text.
     */
    public FeatureTipsDialog(@NonNull Context context, TipInfo... tipInfo) {
        super(context, R.style.FeatureTipsDialog);
        this.context = context;

        if (tipInfo != null && tipInfo.length > 0) {
            for(TipInfo tips: tipInfo) {
                tipViews.add(new TipView(tips));
                if(maskClickListener == null) {
                    maskClickListener = tips.getMaskClickListener();
                }
            }
        } else {
            throw new IllegalArgumentException("Please input TipInfo");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        // requestFeature has to come before setContentView, since Android rejects window features
        // requested after content is set.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // One shared full-screen root carries the dimming colour. Each tip adds a MATCH_PARENT
        // layer on top of it, so with several tips the layers are stacked in TipInfo order.
        FrameLayout layout = new FrameLayout(window.getContext());
        layout.setBackgroundColor(getWindow().getContext().getResources().getColor(R.color.black_75_transparent));
        window.setContentView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setupTips(window, layout);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Dialog only calls onTouchEvent for touches no view under it handled, so taps on a
        // pierced view with its own listener never reach the detector. When a detector exists, its
        // result replaces the default handling.
        if (gestureDetector != null) {
            return gestureDetector.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public void show() {
        super.show();

        // Applied after super.show, when the window exists, so that it spans the full screen width
        // and height.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
    }

    private void setupTips(Window window, FrameLayout layout) {
        if (maskClickListener != null) {
            // Only onSingleTapUp does any work; every other callback reports the event as
            // unhandled.
            gestureDetector = new GestureDetector(context, new GestureDetector.OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e) {

                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // The root layout is passed as the clicked view, because the tap landed on the
                    // dim mask and not on any tip view.
                    maskClickListener.onClick(layout);
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {

                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return false;
                }
            });
        }
        // Tips are added in list order, so later tips are drawn above earlier ones.
        for(TipView tipView: tipViews) {
            tipView.addTipToLayout(window, layout);
        }
    }

    /**
     * Mutable description of one tip. rect is the highlighted area in screen pixels, tipAbove
     * chooses whether the message goes above or below it, and icon is an optional drawable. Values
     * are copied into a TipView when the dialog is built, so changing a TipInfo afterwards does
     * not affect an existing dialog.
     */
    public static class TipInfo {
        private float pierceX;
        private float pierceY;
        private Rect rect;
        private String message;
        @DrawableRes
        private Integer icon;
        private boolean iconTinted = false;
        private boolean tipAbove;
        /**
         * Filled in by the TipView constructor with the dialog the tip belongs to.
         */
        private FeatureTipsDialog dialog;
        private View.OnClickListener pierceClickListener;
        private View.OnClickListener maskClickListener;

        public void setDialog(FeatureTipsDialog dialog) {
            this.dialog = dialog;
        }

        public void setPierceY(float pierceY) {
            this.pierceY = pierceY;
        }

        public boolean isIconTinted() {
            return iconTinted;
        }

        public String getMessage() {
            return message;
        }

        public View.OnClickListener getPierceClickListener() {
            return pierceClickListener;
        }

        public Rect getRect() {
            return rect;
        }

        public View.OnClickListener getMaskClickListener() {
            return maskClickListener;
        }

        public float getPierceX() {
            return pierceX;
        }

        public float getPierceY() {
            return pierceY;
        }

        public boolean isTipAbove() {
            return tipAbove;
        }

        public FeatureTipsDialog getDialog() {
            return dialog;
        }

        public Integer getIcon() {
            return icon;
        }

        public void setRect(Rect rect) {
            this.rect = rect;
        }

        public void setMaskClickListener(View.OnClickListener maskClickListener) {
            this.maskClickListener = maskClickListener;
        }

        public void setPierceX(float pierceX) {
            this.pierceX = pierceX;
        }

        public void setTipAbove(boolean tipAbove) {
            this.tipAbove = tipAbove;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setIcon(Integer icon) {
            this.icon = icon;
        }

        /**
         * iconTinted only changes the icon's alignment in addTipToLayout, placing it against the
         * message container's left edge.
         */
        public void setIcon(Integer icon, boolean iconTinted) {
            this.icon = icon;
            this.iconTinted = iconTinted;
        }

        public void setPierceClickListener(View.OnClickListener pierceClickListener) {
            this.pierceClickListener = pierceClickListener;
        }
    }

    /**
     * Holds one tip's copied values and, after addTipToLayout, the views of its inflated layer.
     */
    class TipView {
        private PiercedImageView piercedView;
        private View messageContainer;
        private ImageView messageLeftBg;
        private TextView messageText;
        private ImageView iconView;
        private float pierceX;
        private float pierceY;
        private int rectLeft;
        private int rectTop;
        private int rectRight;
        private int rectBottom;
        private String message;
        @DrawableRes
        private Integer icon;
        private boolean iconTinted;
        private View.OnClickListener pierceClickListener;
        private boolean tipAbove;

        TipView(TipInfo tipInfo) {
            tipInfo.setDialog(FeatureTipsDialog.this);
            this.pierceX = tipInfo.getPierceX();
            this.pierceY = tipInfo.getPierceY();
            this.rectLeft = tipInfo.getRect().left;
            this.rectTop = tipInfo.getRect().top;
            this.rectRight = tipInfo.getRect().right;
            this.rectBottom = tipInfo.getRect().bottom;
            this.tipAbove = tipInfo.isTipAbove();
            this.message = tipInfo.getMessage();
            this.icon = tipInfo.getIcon();
            this.iconTinted = tipInfo.isIconTinted();
            this.pierceClickListener = tipInfo.getPierceClickListener();
        }

        /**
         * Lays out one tip in three steps: it sizes the top spacer, places the pierced view over
         * the rect, then positions the message container relative to it. All margins are in
         * pixels, converted from 27dp at the screen sides, 10dp inside the bubble and 33dp for the
         * bubble's left background.
         */
        void addTipToLayout(Window window, FrameLayout layout) {
            Display display = window.getWindowManager().getDefaultDisplay();
            int DISPLAY_WIDTH = display.getWidth();
            int defaultMarginFromSide = (int) DensityUtils.dpToPx(context.getResources(), 27);
            int innerMargin = (int) DensityUtils.dpToPx(context.getResources(), 10);
            int leftBgWidth = (int) DensityUtils.dpToPx(context.getResources(), 33);

            // Inflated with a null parent, so each call yields a fresh layer that is then added at
            // full-screen size.
            View whole = LayoutInflater.from(window.getContext()).inflate(R.layout.feature_tips, null);
            layout.addView(whole, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            View topMark = whole.findViewById(R.id.top_mark);

            piercedView = (PiercedImageView) whole.findViewById(R.id.pierced_view);
            messageContainer = whole.findViewById(R.id.tip_message_container);
            messageLeftBg = (ImageView) whole.findViewById(R.id.tip_message_left_bg);
            messageText = (TextView) whole.findViewById(R.id.tip_message);
            iconView = (ImageView) whole.findViewById(R.id.tip_icon);
            if(pierceClickListener != null) {
                piercedView.setOnClickListener(pierceClickListener);
            }

            ViewGroup.LayoutParams relativeLayoutParams = topMark.getLayoutParams();
            // rectTop is in screen coordinates, but the content starts below the status bar, so
            // the status bar height is subtracted to put the hole at the right height.
            relativeLayoutParams.height = rectTop - StatusBarUtils.getStatusBarHeight(context);
            topMark.setLayoutParams(relativeLayoutParams);

            RelativeLayout.LayoutParams piercedViewLayoutParams = (RelativeLayout.LayoutParams) piercedView.getLayoutParams();
            piercedViewLayoutParams.leftMargin = rectLeft;
            // The view covers exactly the rect: left margin at rect.left, width right minus left,
            // height bottom minus top.
            piercedViewLayoutParams.width = rectRight - piercedViewLayoutParams.leftMargin;
            piercedViewLayoutParams.height = rectBottom - rectTop;
            piercedView.setLayoutParams(piercedViewLayoutParams);
            piercedView.setPiercePoint(pierceX, pierceY);

            Paint paint = new Paint();
            paint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.font_size_14sp));
            Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
            paint.setTypeface(font);
            // Single-line width of the message, measured with a bold sans-serif paint at the 14sp
            // dimension; it decides how far the bubble must shift left.
            float textWidth = paint.measureText(message);

            RelativeLayout.LayoutParams conLayoutParams = (RelativeLayout.LayoutParams) messageContainer.getLayoutParams();

            if (!tipAbove) {
                // Passing 0 removes the layout's ABOVE rule, so the container can sit BELOW the
                // pierced view instead. The left background is swapped for the variant used by
                // tips below.
                conLayoutParams.addRule(RelativeLayout.ABOVE, 0);
                conLayoutParams.addRule(RelativeLayout.BELOW, R.id.pierced_view);
                messageLeftBg.setBackgroundDrawable(
                        context.getResources().getDrawable(R.drawable.bg_feature_tip_left_below));
            }
            // The room to the right of rect.left is the display width minus rectLeft, the side
            // margin and two inner margins. If the text fits there, or the rect already lies
            // within the side margin of the left edge, the bubble simply starts at rect.left.
            if (textWidth <= DISPLAY_WIDTH - rectLeft - defaultMarginFromSide - 2 * innerMargin || rectLeft <= defaultMarginFromSide) {
                conLayoutParams.leftMargin = rectLeft;
                conLayoutParams.rightMargin = defaultMarginFromSide;
            } else {
                // Here the text is wider than the screen between both side margins. The bubble
                // spans margin to margin, and its left background grows by rectLeft minus the side
                // margin so it still reaches the rect. E.g. at 3x density (margin 81px, left bg
                // 99px), rectLeft 600 and 950px text on a 1080px display exceed 918, giving a left
                // background 600 - 81 + 99 = 618px wide.
                if(textWidth >= DISPLAY_WIDTH - 2 * defaultMarginFromSide) {
                    conLayoutParams.leftMargin = defaultMarginFromSide;
                    conLayoutParams.rightMargin = defaultMarginFromSide;
                    ViewGroup.LayoutParams leftBgLayoutParams = messageLeftBg.getLayoutParams();
                    leftBgLayoutParams.width = rectLeft - defaultMarginFromSide + leftBgWidth;
                    messageLeftBg.setLayoutParams(leftBgLayoutParams);
                } else {
                    // Otherwise the bubble moves left by exactly the overflow, and the left
                    // background grows by the same amount. E.g. on a 1080px display at 3x density
                    // with rectLeft 600, the room is 1080 - 600 - 81 - 60 = 339. 400px text
                    // overflows by 61, so leftMargin becomes 539 and the left background 61 + 99 =
                    // 160px.
                    int leftBgMargin = (int) textWidth - (DISPLAY_WIDTH - rectLeft - defaultMarginFromSide - 2 * innerMargin);
                    conLayoutParams.leftMargin = rectLeft - leftBgMargin;
                    conLayoutParams.rightMargin = defaultMarginFromSide;
                    ViewGroup.LayoutParams leftBgLayoutParams = messageLeftBg.getLayoutParams();
                    leftBgLayoutParams.width = leftBgMargin + leftBgWidth;
                    messageLeftBg.setLayoutParams(leftBgLayoutParams);
                }
            }
            messageContainer.setLayoutParams(conLayoutParams);

            messageText.setText(message);
            // Without an icon, the icon view keeps the visibility its layout gives it.
            if (icon != null) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(icon);
                if (iconTinted) {
                    RelativeLayout.LayoutParams iconViewParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
                    // A subject of 0 removes ALIGN_RIGHT, so only the left alignment to the
                    // container stays in force.
                    iconViewParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.tip_message_container);
                    iconViewParams.addRule(RelativeLayout.ALIGN_RIGHT, 0);
                    iconView.setLayoutParams(iconViewParams);
                }
            }
        }
    }
}
