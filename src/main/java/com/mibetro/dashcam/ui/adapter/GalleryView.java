/*
 * Shows a list of GalleryItem entries, each row with a thumbnail, a name, a count and an optional
 * video badge. The owner fills GalleryItem objects and passes the list to setItems. Each bind
 * either loads the item's url through the ImageDisplayer from RequestQueueProvider.getAltClient,
 * or falls back to a solid background with an optional centered placeholder. Tapping a row reports
 * the GalleryItem it currently shows to the registered listener.
 */
package com.mibetro.dashcam.ui.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.service.ImageDisplayer;
import com.mibetro.midrive.base.service.RequestQueueProvider;

import java.util.ArrayList;
import java.util.List;

public class GalleryView extends RecyclerView.Adapter<GalleryView.GalleryViewHolder> {

    private Context context;
    private List<GalleryItem> items = new ArrayList<>();
    private GalleryItemListener listener;
    private ImageDisplayer imageDisplayer;

    public GalleryView(Context context) {
        this.context = context;
        imageDisplayer = RequestQueueProvider.getAltClient(context);
    }

    public void setListener(GalleryItemListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the caller's list reference and does not call notifyDataSetChanged, so the caller
     * refreshes the adapter itself after setting or changing the list.
     */
    public void setItems(List<GalleryItem> items) {
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GalleryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_device_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    public class GalleryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView thumbnail;
        TextView nameView;
        TextView countView;
        View lineView;
        ImageView videoIcon;
        GalleryItem item;
        /**
         * The layout's own scale type and background are captured once, so a recycled row can be
         * restored after a placeholder bind has changed them.
         */
        ImageView.ScaleType defaultScaleType;
        Drawable defaultBackground;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.iv_video);
            videoIcon = itemView.findViewById(R.id.iv_gallery_video);
            nameView = itemView.findViewById(R.id.tv_media_type_name);
            countView = itemView.findViewById(R.id.tv_media_type_count);
            lineView = itemView.findViewById(R.id.gallery_line);
            defaultScaleType = thumbnail.getScaleType();
            defaultBackground = thumbnail.getBackground();
        }

        public void bind(int index) {
            item = items.get(index);
            // The divider under the last row is hidden. INVISIBLE keeps its space, so every row
            // keeps the same height.
            lineView.setVisibility(index == items.size() - 1 ? View.INVISIBLE : View.VISIBLE);
            videoIcon.setVisibility(item.isVideo ? View.VISIBLE : View.INVISIBLE);
            nameView.setText(item.name);
            countView.setText(String.valueOf(item.count));
            // With an empty or null url, any earlier image is cleared and a solid color is shown.
            // The placeholder is drawn only when placeholderRes is non-zero, and CENTER draws it
            // at its own size instead of scaling it.
            if (TextUtils.isEmpty(item.url)) {
                thumbnail.setScaleType(defaultScaleType);
                thumbnail.setImageDrawable(null);
                thumbnail.setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.dc_bg_color_f5f57f5)));
                if (item.placeholderRes != 0) {
                    thumbnail.setScaleType(ImageView.ScaleType.CENTER);
                    thumbnail.setImageResource(item.placeholderRes);
                }
            } else {
                // A recycled holder may still carry the placeholder scale type and color
                // background, so both are restored before the displayer loads the image.
                thumbnail.setScaleType(defaultScaleType);
                thumbnail.setBackground(defaultBackground);
                imageDisplayer.displayLarge(item.url, thumbnail);
            }
            // item is reassigned on every bind, so a click reports whichever item the row shows at
            // that moment.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(item);
            }
        }
    }

    /**
     * Plain value holder filled by the owner. data is never read by this adapter and reaches the
     * listener with the item.
     */
    public static class GalleryItem {
        public String url;
        @DrawableRes
        public int placeholderRes;
        public Object data;
        public boolean isVideo;
        public String name;
        public int count;
    }

    public interface GalleryItemListener {
        void onItemClick(GalleryItem item);
    }
}
