/*
 * Base for refresh headers and footers that either wrap another view or are themselves the
 * component. Every RefreshComponent callback is forwarded to delegate when one exists and is not
 * this object; otherwise most callbacks do nothing. When a footer wrapper holds a header, or a
 * header wrapper holds a footer, MatchLayout content is flipped vertically and state changes are
 * translated into the delegate's own kind. The spinner style is resolved lazily from the delegate,
 * the wrapped view's layout params or its height, and is cached when not taken from the delegate.
 */
package com.mibetro.midrive.base.ui.widget.refresh.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibetro.midrive.base.ui.widget.refresh.SmartRefreshLayout;
import com.mibetro.midrive.base.ui.widget.refresh.api.RefreshFooter;
import com.mibetro.midrive.base.ui.widget.refresh.api.RefreshHeader;
import com.mibetro.midrive.base.ui.widget.refresh.api.RefreshComponent;
import com.mibetro.midrive.base.ui.widget.refresh.api.RefreshKernel;
import com.mibetro.midrive.base.ui.widget.refresh.api.RefreshLayout;
import com.mibetro.midrive.base.ui.widget.refresh.constant.RefreshState;
import com.mibetro.midrive.base.ui.widget.refresh.constant.SpinnerStyle;
import com.mibetro.midrive.base.ui.widget.refresh.impl.RefreshFooterWrapper;
import com.mibetro.midrive.base.ui.widget.refresh.impl.RefreshHeaderWrapper;

/**
 * 虚拟实现基类
 */

public abstract class InternalAbstract extends RelativeLayout implements RefreshComponent {

    //<editor-fold desc="RefreshComponent">
    protected View wrappedView;
    /**
     * Component that receives forwarded callbacks. It may be null, or this for subclasses that
     * implement the callbacks themselves. Each forwarder checks delegate != this so that it does
     * not call back into itself without end.
     */
    protected RefreshComponent delegate;
    /**
     * Cached result of getSpinnerStyle; it stays null until a value is resolved from something
     * other than the delegate.
     */
    protected SpinnerStyle spinnerStyle;

    protected InternalAbstract(@NonNull View wrappedView){
        // The view is used as its own delegate only when it implements RefreshComponent; a plain
        // view gets no delegate.
        this(wrappedView, wrappedView instanceof RefreshComponent ? (RefreshComponent) wrappedView : null);
    }

    protected InternalAbstract(@NonNull View wrappedView, @Nullable RefreshComponent wrapped) {
        // Takes its context from the wrapped view, so the wrapper can be created without one.
        super(wrappedView.getContext(), null, 0);
        this.wrappedView = wrappedView;
        this.delegate = wrapped;
        // a header shown as footer (or the reverse) is mirrored vertically
        if (this instanceof RefreshFooterWrapper && delegate instanceof RefreshHeader) {
            if (delegate.getSpinnerStyle() == SpinnerStyle.MatchLayout) {
                wrapped.getView().setScaleY(-1);
            }
        } else if (this instanceof RefreshHeaderWrapper && delegate instanceof RefreshFooter) {
            if (delegate.getSpinnerStyle() == SpinnerStyle.MatchLayout) {
                wrapped.getView().setScaleY(-1);
            }
        }
    }

    /**
     * For inflation from XML: wrappedView stays null, so getView returns this object.
     */
    protected InternalAbstract(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    @NonNull
    public View getView() {
        return wrappedView == null ? this : wrappedView;
    }

    @Override
    @NonNull
    public SpinnerStyle getSpinnerStyle() {
        if (spinnerStyle != null) {
            return spinnerStyle;
        }
        // A delegate's style is returned without caching, so later calls ask the delegate again.
        if (delegate != null && delegate != this) {
            return delegate.getSpinnerStyle();
        }
        if (wrappedView != null) {
            ViewGroup.LayoutParams lp = wrappedView.getLayoutParams();
            if (lp instanceof SmartRefreshLayout.m) {
                // A style set on SmartRefreshLayout.m params through its field b wins over the
                // height rule and is cached.
                spinnerStyle = ((SmartRefreshLayout.m) lp).b;
                if (spinnerStyle != null) {
                    return spinnerStyle;
                }
            }
            if (lp != null) {
                // A height of 0 or MATCH_PARENT picks the first style in SpinnerStyle.values whose
                // scale flag is set. Any other height, or no params at all, falls through to
                // Translate.
                if (lp.height == 0 || lp.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    for (SpinnerStyle style : SpinnerStyle.values) {
                        if (style.scale) {
                            spinnerStyle = style;
                            return spinnerStyle;// 自适应的高度、则使用平移的拉伸模式
                        }
                    }
                }
            }
        }
        spinnerStyle = SpinnerStyle.Translate;
        return spinnerStyle;// 平移不拉伸
    }

    @SuppressLint("RestrictedApi")
    public boolean setNoMoreData(boolean noMoreData) {
        // Returns false when there is no delegate or the delegate is not a footer; otherwise
        // returns the footer's own answer.
        return (delegate instanceof RefreshFooter) && ((RefreshFooter)delegate).setNoMoreData(noMoreData);

    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return delegate != null && delegate != this && delegate.isSupportHorizontalDrag();
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int extendHeight) {
        if (delegate != null && delegate != this) {
            delegate.onInitialized(kernel, height, extendHeight);
        } else if (wrappedView != null) {
            ViewGroup.LayoutParams lp = wrappedView.getLayoutParams();
            if (lp instanceof SmartRefreshLayout.m) {
                // Without a delegate, asks the kernel to draw a background for this component,
                // using the params' field a.
                kernel.requestDrawBackgroundFor(this, ((SmartRefreshLayout.m)lp).a);
            }
        }
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
        if (delegate != null && delegate != this) {
            delegate.onHorizontalDrag(percentX, offsetX, offsetMax);
        }
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        if (delegate != null && delegate != this) {
            delegate.onMoving(isDragging, percent, offset, height, maxDragHeight);
        }
    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        if (delegate != null && delegate != this) {
            delegate.onReleased(refreshLayout, height, maxDragHeight);
        }
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        if (delegate != null && delegate != this) {
            delegate.onStartAnimator(refreshLayout, height, maxDragHeight);
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        if(delegate != null && delegate != this) {
            return delegate.onFinish(refreshLayout, success);
        }
        // Returns 0 when there is no delegate to supply its own value.
        return 0;
    }

    @Override
    public void setPrimaryColors(@ColorInt int... colors) {
        if (delegate != null && delegate != this) {
            delegate.setPrimaryColors(colors);
        }
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        if (delegate != null && delegate != this) {
            // A mirrored header has footer states mapped through toHeader, and a mirrored footer
            // has header states mapped through toFooter, so the delegate only receives states of
            // its own kind.
            if (this instanceof RefreshFooterWrapper && delegate instanceof RefreshHeader) {
                if (oldState.isFooter) {
                    oldState = oldState.toHeader();
                }
                if (newState.isFooter) {
                    newState = newState.toHeader();
                }
            } else if (this instanceof RefreshHeaderWrapper && delegate instanceof RefreshFooter) {
                if (oldState.isHeader) {
                    oldState = oldState.toFooter();
                }
                if (newState.isHeader) {
                    newState = newState.toFooter();
                }
            }
            if (delegate != null)
                delegate.onStateChanged(refreshLayout, oldState, newState);
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Two components are equal when getView returns the same view for both, so a wrapper
        // equals any component that reports the view it wraps.
        if (super.equals(obj)) {
            return true;
        } else if (obj instanceof RefreshComponent) {
            return getView() == ((RefreshComponent) obj).getView();
        }
        return false;
    }
    //</editor-fold>
}
