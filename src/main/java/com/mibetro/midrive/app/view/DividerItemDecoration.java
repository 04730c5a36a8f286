package com.mibetro.midrive.app.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of RecyclerDivider and SpacingItemDecoration: a divider is drawn with a paint or a drawable
 * in the bounds a subclass gives for each item, and the subclass reserves its space. Its size comes
 * from the paint's stroke width, a size provider or the drawable.
 */
public abstract class DividerItemDecoration extends RecyclerView.ItemDecoration {

    protected enum DividerType {
        DRAWABLE, PAINT
    }

    public interface PaintProvider {
        Paint getPaint(int position, RecyclerView parent);
    }

    public interface DrawableProvider {
        Drawable getDrawable(int position, RecyclerView parent);
    }

    public interface SizeProvider {
        int getSize(int position, RecyclerView parent);
    }

    protected DividerType type;
    /**
     * Drawn over the items instead of in space reserved beside them.
     */
    protected boolean overlay;
    protected PaintProvider paintProvider;
    protected DrawableProvider drawableProvider;
    protected SizeProvider sizeOverride;

    protected DividerItemDecoration(BaseBuilder<?> builder) {
        paintProvider = builder.paintProvider;
        drawableProvider = builder.drawableProvider;
        sizeOverride = builder.sizeProvider;
        overlay = builder.overlay;
        type = paintProvider != null ? DividerType.PAINT : DividerType.DRAWABLE;
    }

    protected abstract Rect getBounds(int position, RecyclerView parent, View child);

    protected abstract void setOffsets(Rect outRect, int position, RecyclerView parent);

    protected boolean isReverseLayout(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        return layoutManager instanceof LinearLayoutManager && ((LinearLayoutManager) layoutManager).getReverseLayout();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        setOffsets(outRect, position, parent);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            Rect bounds = getBounds(position, parent, child);
            if (type == DividerType.PAINT) {
                c.drawLine(bounds.left, bounds.top, bounds.right, bounds.bottom, paintProvider.getPaint(position, parent));
            } else if (drawableProvider != null) {
                Drawable drawable = drawableProvider.getDrawable(position, parent);
                drawable.setBounds(bounds);
                drawable.draw(c);
            }
        }
    }

    public static class BaseBuilder<T extends BaseBuilder<T>> {
        protected final Resources resources;
        private PaintProvider paintProvider;
        private DrawableProvider drawableProvider;
        private SizeProvider sizeProvider;
        private boolean overlay;

        public BaseBuilder(Context context) {
            resources = context.getResources();
        }

        @SuppressWarnings("unchecked")
        public T paintProvider(PaintProvider provider) {
            paintProvider = provider;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T drawableProvider(DrawableProvider provider) {
            drawableProvider = provider;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T sizeProvider(SizeProvider provider) {
            sizeProvider = provider;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T overlay(boolean overlay) {
            this.overlay = overlay;
            return (T) this;
        }

        /**
         * A divider needs a paint or a drawable to be drawn with.
         */
        protected void checkParams() {
            if (paintProvider == null && drawableProvider == null) {
                throw new IllegalArgumentException("a paint or a drawable provider is needed");
            }
        }
    }
}
