/*
 * Opens a small menu with a single delete entry next to an anchor view as soon as it is
 * constructed. The popup that actually shows is the separate menuWindow, sized 130 by 56 dp,
 * rather than this PopupWindow instance. Tapping the entry calls the OnDeleteClickListener and
 * then dismisses menuWindow.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.util.DensityUtils;

public class DeletePopupWindow extends PopupWindow {
    public PopupWindow menuWindow;
    private Context context;
    private OnDeleteClickListener listener;

    public DeletePopupWindow(Context context, View anchor, OnDeleteClickListener onDeleteClickListener) {
        super(context);
        this.context = context;
        this.listener = onDeleteClickListener;

        View contentView = LayoutInflater.from(context).inflate(R.layout.view_delete_wheel_path_popwindow, null);
        bindDeleteItem(contentView);

        // Pixel sizes are dp times the display density; for example, 130 dp at density 2 is 260
        // px.
        float density = context.getResources().getDisplayMetrics().density;

        menuWindow = new PopupWindow(contentView,
                (int) (130 * density), (int) (56 * density));
        menuWindow.setFocusable(true);
        menuWindow.setTouchable(true);
        menuWindow.setBackgroundDrawable(new BitmapDrawable(null, ""));

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        // First tries to sit directly above the anchor, with the popup's top at the anchor's
        // screen top minus the popup height.
        int yOffset = location[1] - menuWindow.getHeight();

        // This triggers when the anchor's top is less than twice the popup height. At density 2
        // the height is 112 px, so an anchor top of 150 gives 38; since 38 - 112 < 0, y becomes
        // 112 + 50 = 162.
        if (yOffset - menuWindow.getHeight() < 0) {
            yOffset = menuWindow.getHeight() + (int) (25 * density);
        }

        // Right-align the menu with the anchor, placed above it unless it is too close to the top
        menuWindow.showAtLocation(anchor, Gravity.NO_GRAVITY,
                location[0] + anchor.getWidth() - (int) (130 * density) - (int) (4 * density),
                yOffset);
    }

    /**
     * The listener runs before the dismiss, so it runs while the menu is still open.
     */
    private void bindDeleteItem(View contentView) {
        TextView delete = contentView.findViewById(R.id.tv);
        delete.setOnClickListener(v -> {
            if (listener != null) {
                listener.onDelete();
            }
            menuWindow.dismiss();
        });
    }

    private void configureWindow() {
        setWidth((int) DensityUtils.dpToPx(context.getResources(), 130.0F));
        setHeight((int) DensityUtils.dpToPx(context.getResources(), 56.0F));
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new ColorDrawable(0));

    }

    /**
     * Called when the delete entry is tapped.
     */
    public interface OnDeleteClickListener {
        void onDelete();
    }
}
