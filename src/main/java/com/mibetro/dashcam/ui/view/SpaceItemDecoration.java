/*
 * Adds space before the first item and after the last by setting horizontal margins on each
 * child's layout params, instead of writing offsets into outRect.
 */
package com.mibetro.dashcam.ui.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    int space;

    public SpaceItemDecoration(int space) {

        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        if (parent.getAdapter() != null) {
            int count = parent.getAdapter().getItemCount();
            int left = pos == 0 ? space : 0;
            // --count turns the item count into the last index: 5 items give index 4. A single
            // item gets both margins, and a view with no adapter position (-1) gets none.
            int right = pos == --count ? space : 0;
            // The cast requires the child to carry RecyclerView.LayoutParams. Margins are reset to
            // zero on items that are not at either end.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
            params.setMargins(left, 0, right, 0);
            view.setLayoutParams(params);
        }
        super.getItemOffsets(outRect, view, parent, state);
    }
}
