/*
 * A base dialog that shows a fixed layout stretched over the whole screen, placed by a chosen
 * gravity and vertical offset, and leaves view setup to subclasses through setupWindow. The
 * constructors record gravity and yOffset. onCreate then applies the gravity and the content, and
 * show applies the size and the offset.
 */
package com.mibetro.midrive.base.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.mibetro.midrive.base.R;

public abstract class FullScreenDialog extends Dialog {
    private int yOffset = 0;

    private int gravity = Gravity.CENTER;

    private Context context;

    protected FullScreenDialog(Context context) {
        this(context, R.style.AlertDialog);
    }

    /**
     * shown becomes the cancelable flag, and sl becomes the cancel listener.
     */
    protected FullScreenDialog(Context context, boolean shown,
                             android.content.DialogInterface.OnCancelListener sl,
                             int gravity, int yOffset) {
        super(context, R.style.AlertDialog);
        this.setCancelable(shown);
        this.setOnCancelListener(sl);
        this.context = context;
        this.gravity = gravity;
        this.yOffset = yOffset;
    }

    /**
     * Gravity stays CENTER and yOffset stays 0 from the field initializers.
     */
    protected FullScreenDialog(Context context, boolean shown,
                             android.content.DialogInterface.OnCancelListener sl) {
        super(context, R.style.AlertDialog);
        this.setCancelable(shown);
        this.setOnCancelListener(sl);
        this.context = context;
    }

    protected FullScreenDialog(Context context, int theme) {
        this(context, theme, Gravity.CENTER, 0);
    }

    protected FullScreenDialog(Context context, int theme, int gravity,
                             int yOffset) {
        super(context, theme);
        this.context = context;
        this.gravity = gravity;
        this.yOffset = yOffset;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        // requestFeature must come before setContentView, because Android rejects window features
        // once content has been added.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setGravity(gravity);
        window.setContentView(R.layout.dialog_image_tip_layout);
        setupWindow(window);
    }

    /**
     * Sets up the Window and views.
     *
     * @param window The Window to be setup.
     */
    public abstract void setupWindow(Window window);

    @Override
    public void show() {
        // The attributes are changed after super.show(), so the full-screen size and the offset
        // are applied to the window once it is showing.
        super.show();

        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值

        p.y = yOffset; // 新位置Y坐标

        p.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度

        p.height = WindowManager.LayoutParams.MATCH_PARENT; // 高度

        getWindow().setAttributes(p); // 设置生效

    }
}
