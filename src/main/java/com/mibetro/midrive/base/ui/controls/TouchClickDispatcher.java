/*
 * Turns raw coordinates into clicks on views inside a root view, using listeners registered by
 * view id. findTouchedView walks the tree from the topmost child down, widening each child's
 * bounds by the touch slop and shifting the coordinates into that child's frame. The deepest
 * enabled, visible, clickable view with a listener wins. dispatchTouch posts the click to that
 * view, and hasTouchTarget runs the same search without clicking.
 */
package com.mibetro.midrive.base.ui.controls;

import android.content.Context;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.IdRes;

import java.util.HashMap;
import java.util.Map;

public class TouchClickDispatcher implements TouchEventListener {

    /**
     * Keyed by view id, so any views that share an id also share a listener.
     */
    private Map<Integer, View.OnClickListener> listeners = new HashMap<>();

    private View rootView;

    private int touchSlop;

    public TouchClickDispatcher(Context context, View rootView) {
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.rootView = rootView;
    }

    @Override
    public boolean dispatchTouch(float x, float y) {
        final View touched = findTouchedView(rootView, x, y);
        if (touched != null) {
            // The click runs on the view's queue, and it is called directly only when post returns
            // false.
            if (!touched.post(new Runnable() {
                @Override
                public void run() {
                    performClick(touched);
                }
            })) {
                performClick(touched);
            }
        }
        return touched != null;
    }

    /**
     * A null listener removes the id. Otherwise the view, if it is already in the tree, is made
     * clickable, because findTouchedView accepts only clickable views.
     */
    public void setClickListener(@IdRes int viewId, View.OnClickListener listener) {
        if (listener == null) {
            listeners.remove(viewId);
        } else {
            View view = rootView.findViewById(viewId);
            if (view != null) {
                if (!view.isClickable()) {
                    view.setClickable(true);
                }
            }
            listeners.put(viewId, listener);
        }
    }

    /**
     * The click sound plays only when a listener exists, but the accessibility click event is sent
     * in every case.
     */
    private void performClick(View view) {
        View.OnClickListener listener = listeners.get(view.getId());
        if (listener != null) {
            view.playSoundEffect(SoundEffectConstants.CLICK);
            listener.onClick(view);
        }
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
    }

    @Override
    public boolean hasTouchTarget(float x, float y) {
        View view = findTouchedView(rootView, x, y);
        return view != null;
    }

    public boolean hasListener(View view) {
        return listeners.containsKey(view.getId());
    }

    /**
     * x and y are in the parent's coordinates. For example, left 100, right 200, no translation
     * and slop 8 accept x from 92 inclusive up to 208 exclusive.
     */
    public boolean isInsideTouchSlop(View view, float x, float y) {
        int viewLeft = view.getLeft();
        int viewRight = view.getRight();
        int viewTop = view.getTop();
        int viewBottom = view.getBottom();
        float translationX = view.getTranslationX();
        float translationY = view.getTranslationY();
        boolean isInside = x >= viewLeft + translationX - touchSlop && x < viewRight + translationX + touchSlop && y >= viewTop + translationY - touchSlop && y < viewBottom + translationY + touchSlop;
        return isInside;
    }

    /**
     * x and y are in v's own coordinates. Children are tested in reverse order so the one drawn
     * last, on top, is tried first. A parent is returned only when none of its children matched.
     * The root's own bounds are not checked.
     */
    public View findTouchedView(View v, float x, float y) {
        if (v.isEnabled() && v.getVisibility() == View.VISIBLE) {
            if (v instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) v;
                for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
                    View child = viewGroup.getChildAt(i);
                    if (isInsideTouchSlop(child, x, y)) {
                        View touched = findTouchedView(child, x - child.getLeft() - child.getTranslationX(), y - child.getTop() - child.getTranslationY());
                        if (touched != null) {
                            return touched;
                        }
                    }
                }
                if (v.isClickable() && hasListener(v)) {
                    return v;
                } else {
                    return null;
                }
            } else {
                if (v.isClickable() && hasListener(v)) {
                    return v;
                } else {
                    return null;
                }
            }
        } else {
            return null;
        }
    }
}
