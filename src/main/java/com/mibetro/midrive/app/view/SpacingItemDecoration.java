/*
 * Item decoration for items laid out in a row. It reserves a gap to the right of each item, or to
 * the left when the layout is reversed, and computes the vertical strip where the divider is
 * drawn. The Builder collects per-position top and bottom insets through an OffsetProvider, which
 * defaults to zero, and passes them on with the base builder's settings. getBounds and setOffsets
 * use the same item size, taken first from the paint's stroke width, then from a size override,
 * then from the drawable's intrinsic width.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.DimenRes;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends DividerItemDecoration {

    public static class Builder extends BaseBuilder<Builder> {
        /**
         * Default provider: the divider spans the parent's full padded height.
         */
        private OffsetProvider sizer = new OffsetProvider() {
            @Override
            public int getTopSize(int position, RecyclerView parent) {
                return 0;
            }

            @Override
            public int getBottomSize(int position, RecyclerView parent) {
                return 0;
            }
        };

        public Builder(Context context) {
            super(context);
        }

        public Builder setUniformSizeRes(@DimenRes int sizeRes) {
            return setSizeRes(sizeRes, sizeRes);
        }

        /**
         * Resource ids are turned into pixel sizes once, here, rather than on each draw.
         */
        public Builder setSizeRes(@DimenRes int topSizeRes, @DimenRes int bottomSizeRes) {
            return setSize(resources.getDimensionPixelSize(topSizeRes), resources.getDimensionPixelSize(bottomSizeRes));
        }

        public Builder setUniformSize(final int size) {
            return setSize(size, size);
        }

        /**
         * Fixed top and bottom insets in pixels, the same for every position.
         */
        public Builder setSize(final int top, final int bottom) {
            return setSizer(new OffsetProvider() {
                @Override
                public int getTopSize(int position, RecyclerView parent) {
                    return top;
                }

                @Override
                public int getBottomSize(int position, RecyclerView parent) {
                    return bottom;
                }
            });
        }

        public Builder setSizer(OffsetProvider sizer) {
            this.sizer = sizer;
            return this;
        }

        public SpacingItemDecoration build() {
            // Validates the base builder's settings before constructing.
            checkParams();
            return new SpacingItemDecoration(this);
        }
    }

    public interface OffsetProvider {
        int getTopSize(int position, RecyclerView parent);

        int getBottomSize(int position, RecyclerView parent);
    }

    private OffsetProvider offsetProvider;

    protected SpacingItemDecoration(Builder builder) {
        super(builder);
        offsetProvider = builder.sizer;
    }

    @Override
    protected Rect getBounds(int position, RecyclerView parent, View child) {
        final Rect bounds = new Rect(0, 0, 0, 0);
        final int translationX = (int) ViewCompat.getTranslationX(child);
        final int translationY = (int) ViewCompat.getTranslationY(child);
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        // The top is the parent's top padding plus the top inset, and the bottom is its height
        // minus the bottom padding and bottom inset, both shifted by the child's translationY; for
        // example, height 100, zero padding and insets of 10 and 10 give top 10 and bottom 90.
        bounds.top = parent.getPaddingTop() + offsetProvider.getTopSize(position, parent) + translationY;
        bounds.bottom = parent.getHeight() - parent.getPaddingBottom()
                - offsetProvider.getBottomSize(position, parent) + translationY;
        final int size = getItemSize(position, parent);
        final boolean rtl = isReverseLayout(parent);
        // A drawable gets a rect one item size wide just past the child's edge and margin, while a
        // paint line gets a zero-width rect in the middle of that gap, so a size of 4 puts it 2 px
        // past the margin.
        if (type == DividerType.DRAWABLE) {
            if (rtl) {
                bounds.right = child.getLeft() - params.leftMargin + translationX;
                bounds.left = bounds.right - size;
            } else {
                bounds.left = child.getRight() + params.rightMargin + translationX;
                bounds.right = bounds.left + size;
            }
        } else {
            final int halfSize = size / 2;
            if (rtl) {
                bounds.left = child.getLeft() - params.leftMargin - halfSize + translationX;
            } else {
                bounds.left = child.getRight() + params.rightMargin + halfSize + translationX;
            }
            bounds.right = bounds.left;
        }

        // When hidden, the bounds move one size back toward the child, and setOffsets
        // reserves no space.
        if (overlay) {
            if (rtl) {
                bounds.left += size;
                bounds.right += size;
            } else {
                bounds.left -= size;
                bounds.right -= size;
            }
        }

        return bounds;
    }

    @Override
    protected void setOffsets(Rect outRect, int position, RecyclerView parent) {
        // Without overlay, the gap goes on the left in a reversed layout and on the right
        // otherwise, which is the side where getBounds places the divider.
        if (overlay) {
            outRect.set(0, 0, 0, 0);
        } else {
            if (isReverseLayout(parent)) {
                outRect.set(getItemSize(position, parent), 0, 0, 0);
            } else {
                outRect.set(0, 0, getItemSize(position, parent), 0);
            }
        }
    }

    /**
     * If no paint, override or drawable provider is set this throws, so the base builder must
     * supply one of them.
     */
    private int getItemSize(int position, RecyclerView parent) {
        if (paintProvider != null) {
            return (int) paintProvider.getPaint(position, parent).getStrokeWidth();
        } else if (sizeOverride != null) {
            return sizeOverride.getSize(position, parent);
        } else if (drawableProvider != null) {
            return drawableProvider.getDrawable(position, parent).getIntrinsicWidth();
        }
        throw new RuntimeException("failed to get size");
    }
}
