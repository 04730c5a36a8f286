/*
 * Computes where a horizontal divider sits for each RecyclerView item and how much space it
 * reserves. The builder picks a SizeProvider for start and end insets, and getBounds combines
 * those with the parent's padding for the horizontal extent. getDividerSize takes the thickness
 * from whichever paint, size or drawable source the base decoration holds. setOffsets reserves
 * that thickness below each item, or above it when the layout is reversed, unless overlay is on.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider drawn below each item (above it when the layout is reversed), with per-position start
 * and end insets.
 */
public class RecyclerDivider extends DividerItemDecoration {

    public interface SizeProvider {
        int getStartOffset(int position, RecyclerView parent);
        int getEndOffset(int position, RecyclerView parent);
    }

    public static class Builder extends DividerItemDecoration.BaseBuilder<Builder> {

        public Builder(Context context) {
            super(context);
        }
        /**
         * Default insets of zero make the divider span the full padded width when no size is set.
         */
        private SizeProvider sizeProvider = new SizeProvider() {
            @Override
            public int getStartOffset(int position, RecyclerView parent) {
                return 0;
            }

            @Override
            public int getEndOffset(int position, RecyclerView parent) {
                return 0;
            }
        };

        /**
         * Converts both dimension resources to pixels and stores them as fixed insets for every
         * position.
         */
        public Builder setSizeResources(@DimenRes int startResId, @DimenRes int endResId) {
            return setSizePixels(resources.getDimensionPixelSize(startResId), resources.getDimensionPixelSize(endResId));
        }

        public RecyclerDivider build() {
            checkParams();
            return new RecyclerDivider(this);
        }

        public Builder setUniformSizePixels(int size) {
            return setSizePixels(size, size);
        }

        public Builder setUniformSizeResource(@DimenRes int size) {
            return setSizeResources(size, size);
        }

        public Builder setSizePixels(final int start, final int end) {
            return setSizeProvider(new SizeProvider() {
                @Override
                public int getStartOffset(int position, RecyclerView parent) {
                    return start;
                }

                @Override
                public int getEndOffset(int position, RecyclerView parent) {
                    return end;
                }
            });
        }

        public Builder setSizeProvider(SizeProvider builder) {
            sizeProvider = builder;
            return this;
        }
    }

    protected RecyclerDivider(Builder builder) {
        super(builder);
        sizeProvider = builder.sizeProvider;
    }

    private SizeProvider sizeProvider;

    @Override
    protected Rect getBounds(int position, RecyclerView parent, View child) {
        Rect bounds = new Rect(0, 0, 0, 0);
        // Translation is added on both axes so the divider follows a child that is being animated.
        int translationX = (int) ViewCompat.getTranslationX(child);
        int translationY = (int) ViewCompat.getTranslationY(child);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

        bounds.left = sizeProvider.getStartOffset(position, parent) + parent.getPaddingLeft() + translationX;
        bounds.right = parent.getWidth() - sizeProvider.getEndOffset(position, parent) - parent.getPaddingRight() + translationX;

        int size = getDividerSize(position, parent);
        // True for a reversed layout, where the divider belongs above the child instead of below
        // it.
        boolean first = isReverseLayout(parent);
        // A drawable fills a band of height size next to the child's margin; for example, with
        // child bottom 100, bottom margin 4 and size 10, the band runs from 104 to 114.
        if (type == DividerType.DRAWABLE) {
            if (first) {
                bounds.bottom = child.getTop() - params.topMargin + translationY;
                bounds.top = bounds.bottom - size;
            } else {
                bounds.top = child.getBottom() + params.bottomMargin + translationY;
                bounds.bottom = bounds.top + size;
            }
        } else {
            // Other types get a zero-height line through the middle of the gap, since a paint
            // stroke is centred on its line; with the same numbers the line sits at 100 + 4 + 5 =
            // 109.
            int middle = size / 2;
            if (first) {
                bounds.top = child.getTop() - params.topMargin - middle + translationY;
            } else {
                bounds.top = child.getBottom() + params.bottomMargin + middle + translationY;
            }
            bounds.bottom = bounds.top;
        }

        // if overlay is set - set bounds appropriately
        if (overlay) {
            // With overlay no space is reserved, so the bounds move back by size into the child's
            // area; the 104 to 114 band becomes 94 to 104.
            if (first) {
                bounds.top += size;
                bounds.bottom += size;
            } else {
                bounds.top -= size;
                bounds.bottom -= size;
            }
        }

        return bounds;
    }



    @Override
    protected void setOffsets(Rect outRect, int position, RecyclerView parent) {
        // These offsets must match the side getBounds draws on, so reversed layouts reserve the
        // space at the top.
        if (overlay) {
            outRect.set(0, 0, 0, 0);
        } else {
            if (isReverseLayout(parent)) {
                outRect.set(0, getDividerSize(position, parent), 0, 0);
            } else {
                outRect.set(0, 0, 0, getDividerSize(position, parent));
            }
        }
    }

    /**
     * Thickness comes first from the paint's stroke width, then from the size override, then from
     * the drawable's intrinsic height; with none of them set it throws.
     */
    private int getDividerSize(int position, RecyclerView parent) {
        if (paintProvider != null) {
            return (int) paintProvider.getPaint(position, parent).getStrokeWidth();
        } else if (sizeOverride != null) {
            return sizeOverride.getSize(position, parent);
        } else if (drawableProvider != null) {
            return drawableProvider.getDrawable(position, parent).getIntrinsicHeight();
        } else {
            throw new RuntimeException("failed to get size");
        }
    }
}
