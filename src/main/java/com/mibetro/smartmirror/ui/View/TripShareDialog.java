/*
 * Shows a dialog with a preview image and a grid of share choices; tapping a choice reports its
 * position to the listener and closes the dialog. setShareData has to run before the dialog is
 * first created, because onBindWindow copies the bitmap into the preview only once. The grid
 * adapter, by contrast, reads shareItems each time it builds cells. The close image also dismisses
 * the dialog.
 */
package com.mibetro.smartmirror.ui.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.base.ui.view.BaseDialog;
import com.mibetro.midrive.base.ui.widget.RoundedImageView;
import com.mibetro.midrive.base.util.DensityUtils;
import com.mibetro.smartmirror.R;

public class TripShareDialog extends BaseDialog {

    private Context context;
    private LayoutInflater inflater;
    private ImageView closeImage;
    private RoundedImageView previewImage;
    private GridView shareGrid;
    private ShareItem[] shareItems;
    private Bitmap previewBitmap;
    private OnItemSelectListener itemSelectListener;

    public TripShareDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * The inflater is set before onBindWindow attaches the adapter, because getView uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(getContext());
        setContentView(getLayoutId());
        onBindWindow(getWindow());
    }

    @Override
    public void onBindWindow(Window window) {
        closeImage = (ImageView) findViewById(R.id.sm_trip_close_img);
        previewImage = (RoundedImageView) findViewById(R.id.sm_trip_img);
        shareGrid = (GridView) findViewById(R.id.sm_trip_list);

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        previewImage.setImageBitmap(previewBitmap);
        // A transparent selector removes the default highlight on grid cells.
        shareGrid.setSelector(new ColorDrawable(0));
        shareGrid.setAdapter(new GridAdapter());
        shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is called before dismiss; with no listener the tap only closes the
                // dialog.
                if (itemSelectListener != null) {
                    itemSelectListener.onItemSelected(position);
                }
                dismiss();
            }
        });
    }

    /**
     * Converts dp to pixels and applies the same padding on all four sides. shareGrid is assigned
     * only in onBindWindow, so call this after the dialog has been created.
     */
    public void setGridPadding(float padding) {
        int paddingInt = (int) DensityUtils.dpToPx(getContext().getResources(), padding);
        shareGrid.setPadding(paddingInt, paddingInt, paddingInt, paddingInt);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_trip_layout;
    }

    /**
     * Stores the data for onBindWindow; the bitmap appears only if this runs before the dialog is
     * created.
     */
    public void setShareData(Bitmap bitmap, ShareItem[] shareItems) {
        this.previewBitmap = bitmap;
        this.shareItems = shareItems;
    }

    public void setOnItemSelectListener(OnItemSelectListener l) {
        itemSelectListener = l;
    }

    /**
     * Receives the index of the tapped item in the array passed to setShareData.
     */
    public interface OnItemSelectListener {
        void onItemSelected(int position);
    }

    /**
     * Cells reuse convertView when one is offered and are filled from shareItems by position; a
     * null array gives an empty grid.
     */
    class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shareItems == null ? 0 : shareItems.length;
        }

        @Override
        public Object getItem(int position) {
            return shareItems[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_share_trip_grid, parent, false);
            }
            ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);
            imageView.setImageDrawable(shareItems[position].getIcon());
            TextView textView = (TextView) convertView.findViewById(R.id.title);
            textView.setText(shareItems[position].getTitle());
            return convertView;
        }
    }

    /**
     * Holds the icon and title that one grid cell displays.
     */
    public static class ShareItem {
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

}
