/*
 * A dialog that shows an array of icon-and-title items in a grid, with an optional title and a
 * cancel button, and reports the tapped item's position to a listener. setDialogTitle, setItems
 * and setListener only store values. onBindWindow wires the views to an inner adapter that reads
 * the items field directly. Tapping an item notifies the listener and then dismisses, while cancel
 * only dismisses.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.util.DensityUtils;

public class GridSelectDialog extends BaseDialog {


    private GridView gridView;

    private TextView titleView;

    private View cancelView;

    private OnGridItemSelectedListener listener;

    private GridItem[] items;

    private String title;

    private LayoutInflater inflater;

    public GridSelectDialog(Context context) {
        super(context);
    }

    @Override
    public void onBindWindow( Window window) {
        inflater = LayoutInflater.from(getContext());
        gridView = (GridView) window.findViewById(R.id.grid);
        titleView = (TextView) window.findViewById(R.id.title);
        cancelView = window.findViewById(R.id.btn_single);

        // A transparent selector removes the grid's default press highlight.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        GridAdapter adapter = new GridAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener receives the index into the items array; the dialog is dismissed
                // whether or not a listener is set.
                if (listener != null) {
                    listener.onItemSelected(position);
                }
                dismiss();
            }
        });

        // The title view is shown or hidden each time the window is bound, depending on whether a
        // title was stored.
        if(!TextUtils.isEmpty(title)){
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }else {
            titleView.setVisibility(View.GONE);
        }
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Sets the padding of the GridView.
     * @param paddingDp padding dp value.
     */
    public void setGridPadding(float paddingDp) {
        // Converts dp to whole pixels and applies the same padding on all four sides. gridView is
        // only set in onBindWindow, so this must be called after that.
        int paddingPx = (int) DensityUtils.dpToPx(getContext().getResources(), paddingDp);
        gridView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_grid_select;
    }

    public void setDialogTitle(String title){
        this.title = title;
    }

    public void setItems(GridItem[] items) {
        this.items = items;
    }

    public void setListener(OnGridItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Holder for one grid cell's icon and title; both values are passed straight to the cell
     * views.
     */
    public static class GridItem {

        private Drawable icon;

        private String title;

        public Drawable getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }

        public void setIcon(Drawable icon) {
            this.icon = icon;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null array counts as empty, so the grid shows no cells.
            return items == null ? 0 : items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused when the grid offers one, so each call sets both the icon
            // and the title to overwrite the old values.
            View childView;
            if (convertView != null) {
                childView = convertView;
            } else {
                childView = inflater.inflate(R.layout.item_grid_select, parent, false);
            }
            ImageView iconView = (ImageView) childView.findViewById(R.id.icon);
            iconView.setImageDrawable(items[position].getIcon());
            TextView titleView = (TextView) childView.findViewById(R.id.title);
            titleView.setText(items[position].getTitle());
            return childView;
        }
    }

    public interface OnGridItemSelectedListener {
        void onItemSelected(int position);
    }
}
