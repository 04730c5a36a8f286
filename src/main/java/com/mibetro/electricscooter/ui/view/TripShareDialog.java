/*
 * Shows a dialog with a trip image above a grid of share targets. setTripData has to be called
 * before the dialog is first shown, because onBindWindow reads the bitmap and the items when
 * onCreate runs. Tapping a grid cell reports its index to the ItemClickListener and then dismisses
 * the dialog; the close button only dismisses it.
 */
package com.mibetro.electricscooter.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import com.mibetro.electricscooter.R;
import com.mibetro.midrive.base.ui.view.BaseDialog;
import com.mibetro.midrive.base.ui.widget.RoundedImageView;
import com.mibetro.midrive.base.util.DensityUtils;

public class TripShareDialog extends BaseDialog {

    private ImageView closeButton;
    private RoundedImageView tripImage;
    private GridView tripGrid;
    private Bitmap tripBitmap;
    private ShareItem[] shareItems;
    private ItemClickListener itemClickListener;
    private LayoutInflater inflater;
    private Context dialogContext;


    @Override
    public void dismiss() {
        super.dismiss();
    }

    public TripShareDialog(Context context) {
        super(context);
        dialogContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter's getView uses this inflater, so the grid can only render after onCreate.
        inflater = LayoutInflater.from(getContext());
        setContentView(getLayoutId());
        onBindWindow(getWindow());
    }

    @Override
    public void onBindWindow(Window window) {
        closeButton = (ImageView) findViewById(R.id.close_img);
        tripImage = (RoundedImageView) findViewById(R.id.trip_img);
        tripGrid = (GridView) findViewById(R.id.trip_list);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TripShareDialog.this.dismiss();
            }
        });

        // The bitmap is read once here. A later setTripData does not change the image already
        // shown, but the adapter reads shareItems on every render.
        tripImage.setImageBitmap(tripBitmap);
        tripGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        tripGrid.setAdapter(new ShareItemAdapter());
        tripGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is optional. The dialog is dismissed after a tap either way.
                if (null != itemClickListener) {
                    itemClickListener.onItemSelected(position);
                }
                TripShareDialog.this.dismiss();
            }
        });
    }

    /**
     * Uses tripGrid, so it works only after onCreate has bound the views. The dp value is
     * converted to pixels and applied to all four sides.
     */
    public void setGridPadding(float dpPadding) {
        int padding = (int) DensityUtils.dpToPx(getContext().getResources(), dpPadding);
        tripGrid.setPadding(padding, padding, padding, padding);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_track_layout;
    }

    public void setTripData(Bitmap tripBitmap, ShareItem[] shareItems) {
        this.tripBitmap = tripBitmap;
        this.shareItems = shareItems;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives the tapped position, which is also the index into the array passed to setTripData.
     */
    public interface ItemClickListener {
        void onItemSelected(int i);
    }

    class ShareItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null array gives an empty grid instead of a failure.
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
            // A recycled view is reused, and both the icon and the title are set on every call, so
            // old content never shows through.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_share_trip_grid, parent, false);
            }
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            icon.setImageDrawable(shareItems[position].getIcon());
            TextView title = (TextView) convertView.findViewById(R.id.title);
            title.setText(shareItems[position].getTitle());
            return convertView;
        }
    }

    public static class ShareItem {
        private Drawable icon;
        private String title;

        /**
         * Leaves the icon and title null until the setters are called.
         */
        public ShareItem() {
        }

        public Drawable getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }

        public ShareItem(Drawable icon, String title) {
            this.icon = icon;
            this.title = title;
        }

        public void setIcon(Drawable icon) {
            this.icon = icon;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

}
