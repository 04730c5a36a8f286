/*
 * A titled list of edog data entries, one per adcode, each offered for pushing. The view inflates
 * the shared province-content layout, sets its title, and hosts a RecyclerView backed by an inner
 * adapter. The adapter keeps the list handed to setData and can grow it in place through
 * addStatus. Tapping a row's state text opens a confirmation dialog. Only the confirm button
 * forwards that row's EdogStatus to the registered OnPushListener.
 */
package com.mibetro.dashcam.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.dashcam.model.EdogStatus;
import com.mibetro.midrive.base.ui.view.MessageDialog;

import java.util.ArrayList;
import java.util.List;

public class ElectronicDogCacheView extends LinearLayout {
    private CustomRecycleView recyclerView;
    private CacheAdapter adapter;
    private OnPushListener pushListener;

    public ElectronicDogCacheView(Context context) {
        this(context, null);
    }

    public ElectronicDogCacheView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ElectronicDogCacheView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View parent = LayoutInflater.from(context).inflate(R.layout.item_edog_province_content, this);
        TextView titleText = parent.findViewById(R.id.tv_title);
        titleText.setText(R.string.electronic_dog_cached);

        recyclerView = parent.findViewById(R.id.innerList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        adapter = new CacheAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Reports the adapter's item count. A list emptied or never filled gives 0.
     */
    public int getAdapterSize() {
        return adapter.getItems().size() > 0 ? adapter.getItems().size() : 0;
    }

    public void setData(List<EdogStatus> infos) {
        adapter.setItems(infos);
    }

    /**
     * Appends to the adapter's list object itself, which is the same list given to setData, so the
     * caller's list grows too. After setData(null) the call does nothing.
     */
    public void addStatus(EdogStatus status) {
        List<EdogStatus> list = adapter.getItems();
        if (list != null) {
            list.add(status);
            // Notifies a single insertion at the new last index, for example 3 after the list
            // grows from 3 to 4, instead of rebinding every row.
            adapter.notifyItemInserted(list.size() - 1);
        }
    }

    /**
     * Keeps items by reference: setItems swaps in the caller's list without copying.
     */
    private class CacheAdapter extends RecyclerView.Adapter<CacheAdapter.CacheViewHolder> {
        private List<EdogStatus> items = new ArrayList<>();
        private Context context;

        public CacheAdapter(Context context) {
            this.context = context;
        }

        public List<EdogStatus> getItems() {
            return items;
        }

        @NonNull
        @Override
        public CacheViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new CacheViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_edog_province, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CacheViewHolder holder, int position) {
            // Resets visibility on every bind because holders are recycled. This row type always
            // shows version and state text and never the download icon.
            holder.versionText.setVisibility(VISIBLE);
            holder.stateText.setVisibility(VISIBLE);
            holder.downloadIcon.setVisibility(GONE);

            final EdogStatus status = items.get(position);
            int adcode = status.getAdcode();
            String version = status.getVersion();
            double size = status.getSize();
            // The province name comes from the numeric adcode through DashCamUtils.getEdogAdName.
            // It is kept final for the dialog text below.
            final String provinceName = DashCamUtils.getEdogAdName(context, String.valueOf(adcode));
            holder.provinceText.setText(provinceName);
            // Size is divided by 1024*1024 and shown with one decimal, for example 5767168 shows
            // as 5.5MB. String.format uses the default locale, so the decimal mark can vary.
            holder.versionText.setText(context.getString(R.string.electronic_dog_version) + ": " + version + "  " + context.getString(R.string.electronic_dog_size) + ": " + String.format("%.1f", size / (1024 * 1024)) + "MB");
            holder.stateText.setText(R.string.electronic_dog_push);
            holder.stateText.setTextColor(Color.parseColor("#32BAC0"));
            holder.stateText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new dialog is built on each tap. The cancel button has no action, so only
                    // confirming leads anywhere.
                    MessageDialog dialog = new MessageDialog(context);
                    dialog.setMessageText(context.getString(R.string.electronic_dog_ask_push_one) + "【" + provinceName + "】" + context.getString(R.string.electronic_dog_ask_push_two));
                    dialog.setLeftButton(context.getString(R.string.cancel), null);
                    dialog.setRightButton(context.getString(R.string.confirm), new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // pushListener is read when confirm is pressed, so a listener set
                            // after the rows were bound still receives the push.
                            if (pushListener != null) {
                                pushListener.onPush(status);
                            }
                        }
                    });
                    dialog.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Replaces the list reference and redraws every row.
         */
        public void setItems(List<EdogStatus> infos) {
            this.items = infos;
            notifyDataSetChanged();
        }

        public class CacheViewHolder extends RecyclerView.ViewHolder {

            private TextView provinceText;
            private TextView versionText;
            private TextView stateText;
            private ImageView downloadIcon;

            public CacheViewHolder(@NonNull View itemView) {
                super(itemView);
                provinceText = itemView.findViewById(R.id.tv_province);
                versionText = itemView.findViewById(R.id.tv_size);
                stateText = itemView.findViewById(R.id.tv_state);
                downloadIcon = itemView.findViewById(R.id.iv_download);
            }
        }
    }

    /**
     * Registers the single receiver for confirmed pushes. Passing null turns confirmation into a
     * no-op.
     */
    public void setOnPushListener(OnPushListener l) {
        this.pushListener = l;
    }

    public interface OnPushListener {
        void onPush(EdogStatus data);
    }
}
