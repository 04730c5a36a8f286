package com.mibetro.dashcam.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.ClickThrottle;

/**
 * Fixed two-row settings list: SD card status at position 0 and format at position 1.
 */
public class SdCardAdapter extends RecyclerView.Adapter<SdCardAdapter.SettingViewHolder> {
    private static final int ITEM_COUNT = 2;
    private SdCardActionListener listener;

    public SdCardAdapter(SdCardActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(SettingViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SettingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_setting, parent, false), listener);
    }

    @Override
    public int getItemCount() {
        // Must stay in step with the STATUS_ITEM and FORMAT_ITEM positions in the holder.
        return ITEM_COUNT;
    }

    protected class SettingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;
        TextView valueView;
        View arrowView;
        View divideView;
        private final static int STATUS_ITEM = 0;
        private final static int FORMAT_ITEM = 1;
        private SdCardActionListener settingListener;

        public SettingViewHolder(View itemView, SdCardActionListener listener) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            valueView = itemView.findViewById(R.id.value);
            arrowView = itemView.findViewById(R.id.list_arrow);
            divideView = itemView.findViewById(R.id.divide);
            settingListener = listener;
        }

        /**
         * The position maps directly to an item constant; any position other than 0 or 1 binds
         * nothing.
         */
        public void bind(int index) {
            switch (index) {
                case FORMAT_ITEM:
                    nameView.setText(R.string.dc_sd_format);
                    valueView.setText("");
                    itemView.setOnClickListener(this);
                    // The format row is last, so its divider is hidden.
                    divideView.setVisibility(View.GONE);
                    break;
                case STATUS_ITEM:
                    nameView.setText(R.string.dc_sd_status);
                    valueView.setText("");
                    itemView.setOnClickListener(this);
                    divideView.setVisibility(View.VISIBLE);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // Taps that arrive too soon after the previous one are dropped, so a quick double tap
            // does not start format twice.
            if (ClickThrottle.isFastClick()) {
                return;
            }
            switch (getAdapterPosition()) {
                case FORMAT_ITEM:
                    // With no listener set, the tap is ignored.
                    if (settingListener != null) {
                        settingListener.format();
                    }
                    break;
                case STATUS_ITEM:
                    if (settingListener != null) {
                        settingListener.openStatus();
                    }
                    break;
            }
        }
    }

    public interface SdCardActionListener {
        void format();

        void openStatus();
    }
}
