/*
 * Lets a CoordinatorLayout app bar stretch when the user keeps pulling down past its fully
 * expanded position, then brings it back on release. onLayoutChild looks up the tagged views and,
 * on the first layout where the over-scroll view is found, records their heights. Nested
 * pre-scrolls that start at or past the expanded bottom are sent to handleOverScroll instead of
 * the default behaviour. handleOverScroll scales the over-scroll view, moves the app bar bottom
 * and the middle view down, and reports progress. onStopNestedScroll then calls resetOverScroll,
 * which animates or snaps back depending on whether a fling above the velocity limit happened
 * since the scroll started.
 */
package com.mibetro.midrive.app.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

public class AppBarLayoutOverScrollViewBehavior extends AppBarLayout.Behavior {

    private static final String TAG_OVER_SCROLL = "overScroll";
    private static final String TAG_TOOLBAR = "toolbar";
    private static final String TAG_MIDDLE = "middle";
    /**
     * Set while a release animation runs and cleared when it ends; while true, pre-scrolls take
     * the default path and further resets return at once.
     */
    private boolean isAnimating = false;

    /**
     * Drag distance in pixels that doubles the over-scroll view's scale; dragOffset is capped
     * here, so scale never exceeds 2.
     */
    private static final float MAX_DRAG_OFFSET = 1500;

    private View overScrollView;
    private ViewGroup middleView;

    /**
     * appBarHeight is the resting bottom that stretching starts from and returns to.
     */
    private int appBarHeight;
    private int overScrollHeight;
    private int middleHeight;
    private Toolbar toolbar;

    /**
     * Accumulated downward drag in pixels for the current stretch, set to 0 when a release starts.
     */
    private float dragOffset;
    private float scale;

    /**
     * Stretched app bar bottom from the last drag, used as the start point of the release
     * animation.
     */
    private int targetBottom;
    private boolean animateOnRelease;

    /**
     * Progress is (scale - 1) / 0.3 capped at 1, so it reaches 1 at scale 1.3, a drag of 450 px.
     */
    private final float progressRange = 0.3f;

    /**
     * Child clipping is turned off so the scaled over-scroll view can draw beyond the app bar;
     * needs overScrollView and middleView already found.
     */
    private void initSizes(AppBarLayout abl) {
        abl.setClipChildren(false);

        appBarHeight = abl.getHeight();
        overScrollHeight = overScrollView.getHeight();
        middleHeight = middleView.getHeight();

    }

    private void resetOverScroll(final AppBarLayout abl) {
        if (isAnimating) {
            return;
        }

        // Dragging up can leave the offset negative; it counts as 0, so nothing is reset.
        dragOffset = Math.max(dragOffset, 0);
        if (dragOffset > 0) {
            isAnimating = true;
            dragOffset = 0;

            if (animateOnRelease) {
                ValueAnimator anim = ValueAnimator.ofFloat(scale, 1).setDuration(200);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        ViewCompat.setScaleX(overScrollView, value);
                        ViewCompat.setScaleY(overScrollView, value);

                        // Bottom moves linearly from targetBottom back to appBarHeight, e.g. 340
                        // and 300 at fraction 0.5 give 320; the middle view keeps its height by
                        // sitting just above that bottom.
                        abl.setBottom((int)(targetBottom - (targetBottom - appBarHeight) * animation.getAnimatedFraction()));
                        middleView.setTop((int)(targetBottom - (targetBottom - appBarHeight) * animation.getAnimatedFraction() - middleHeight));
                        middleView.setBottom((int)(targetBottom - (targetBottom - appBarHeight) * animation.getAnimatedFraction()));
                        if (progressListener != null) {
                            // The value runs from the released scale down to 1, so progress falls
                            // back to 0 and is flagged as reverse.
                            float progress = Math.min((value - 1) / progressRange, 1);
                            progressListener.onScrollProgress(progress, true);
                        }
                    }
                });
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Only the end callback clears the guard, so no new reset can start until
                        // then.
                        isAnimating = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                anim.start();
            } else {
                // After a fast fling the views return to their resting geometry in one step.
                ViewCompat.setScaleX(overScrollView, 1);
                ViewCompat.setScaleY(overScrollView, 1);

                abl.setBottom(appBarHeight);
                middleView.setTop(appBarHeight - middleHeight);
                middleView.setBottom(appBarHeight);
                isAnimating = false;
                if (progressListener != null) {
                    progressListener.onScrollProgress(0, true);
                }
            }
        }
    }

    public AppBarLayoutOverScrollViewBehavior() {
        super();
    }

    public AppBarLayoutOverScrollViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, final AppBarLayout abl, int layoutDirection) {
        boolean handled = super.onLayoutChild(parent, abl, layoutDirection);

        // Views are found by tag in the coordinator's tree and cached; each lookup repeats on
        // later layouts until it succeeds.
        if (toolbar == null) {
            toolbar = (Toolbar) parent.findViewWithTag(TAG_TOOLBAR);
        }

        if (middleView == null) {
            middleView = (ViewGroup) parent.findViewWithTag(TAG_MIDDLE);
        }

        if (overScrollView == null) {
            overScrollView = parent.findViewWithTag(TAG_OVER_SCROLL);

            if (overScrollView != null) {
                // Sizes are read only when the over-scroll view is first found, so later height
                // changes are not picked up.
                initSizes(abl);

                abl.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                    @Override
                    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {

                    }
                });
            }
        }

        return handled;
    }


    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        // Each new nested scroll re-enables the animated release; a fling during it may turn this
        // off.
        animateOnRelease = true;
        // Scrolls from DisInterceptNestedScrollView are accepted whatever their axes.
        if (target instanceof DisInterceptNestedScrollView) {
            return true;
        }

        return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        if (!isAnimating && overScrollView != null) {
            // Pulling down with the bar at or past its expanded bottom, or pushing up while it is
            // still stretched, goes to the stretch; returning skips the default handling so the
            // bar does not also collapse.
            if ((dy < 0 && child.getBottom() >= appBarHeight) || (dy > 0 && child.getBottom() > appBarHeight)) {
                handleOverScroll(child, target, dy);
                return;
            }
        }

        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY) {
        // Positive vertical velocity above 100 makes the release snap instead of animate.
        if (velocityY > 100) {
            animateOnRelease = false;
        }
        return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout parent, AppBarLayout abl, View target, int type) {
        // The reset runs before the default stop handling.
        resetOverScroll(abl);
        super.onStopNestedScroll(parent, abl, target, type);
    }

    // Scales the over-scroll view with the accumulated drag and stretches the app bar accordingly
    private void handleOverScroll(AppBarLayout abl, View target, int dy) {
        // dy is negative when pulling down, so the offset grows; pushing up shrinks it.
        dragOffset += -dy;
        dragOffset = Math.min(dragOffset, MAX_DRAG_OFFSET);

        // e.g. dragOffset 300 gives scale 1.2; with overScrollHeight 400 the bottom moves 200 *
        // 0.2 = 40 px below appBarHeight, where overScrollHeight / 2 is integer division.
        scale = dragOffset / MAX_DRAG_OFFSET + 1;
        scale = Math.max(scale, 1);

        ViewCompat.setScaleX(overScrollView, scale);
        ViewCompat.setScaleY(overScrollView, scale);

        targetBottom = appBarHeight + (int) ((overScrollHeight / 2) * (scale - 1));

        abl.setBottom(targetBottom);
        // Keeps the scrolling target at its top while the drag is spent on stretching.
        target.setScrollY(0);
        middleView.setTop(targetBottom - middleHeight);
        middleView.setBottom(targetBottom);
        if (progressListener != null) {
            float progress = Math.min((scale - 1) / progressRange, 1);
            progressListener.onScrollProgress(progress, false);
        }
    }

    /**
     * Receives progress in 0..1 during drags with reverse false and during animated releases with
     * reverse true; may be null.
     */
    OverScrollListener progressListener;

    public void setProgressListener(OverScrollListener progressListener) {
        this.progressListener = progressListener;
    }

    public interface OverScrollListener {
        void onScrollProgress(float progress, boolean reverse);
    }
}
