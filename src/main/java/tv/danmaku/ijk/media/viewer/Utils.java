/*
 * Static helpers that convert between dp, sp and pixels with the system display metrics, and that
 * measure the real screen width and the height below the window's visible frame.
 */
package tv.danmaku.ijk.media.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class Utils {

    public static int dp2px(float dp) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel, e.g. 10 dp at
        // density 2.75 gives 27.5 + 0.5, which becomes 28.
        return (int) (dp * density + 0.5f);
    }

    public static int px2dp(float px) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }

    public static int sp2px(float sp) {
        float density = Resources.getSystem().getDisplayMetrics().scaledDensity;
        return (int) (sp * density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Returns -1 when the window service is not available.
        if (wm == null) return -1;
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        return point.x;
    }


    /**
     * 获取虚拟键盘的高度
     */
    public static int getNavigationBarHeight(Activity activity) {
        Rect rect = new Rect();
        DisplayMetrics dis = new DisplayMetrics();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dis);
        // Real screen height minus the bottom of the visible frame, e.g. 2400 - (0 + 2274) = 126;
        // it is 0 when nothing lies below the frame.
        int result = dis.heightPixels - (rect.top+rect.height());
        return result;
    }
}
