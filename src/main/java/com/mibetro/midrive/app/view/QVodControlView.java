/*
 * Video control bar that adds a quality selector and a playback speed selector to the base
 * controls. Each constructor looks up the quality label, the speed label and panel, and inflates
 * one popup view holding a RecyclerView. Tapping the quality label hides the controls and opens a
 * PopupWindow listing the qualities given to updateQualities; picking a row stores its index,
 * tells OnQualityChangedListener and closes the popup. Speed picks update the label and reach
 * OnSpeedChangedListener, and onPlayerStateChanged and onVisibilityChanged close the popup when
 * the controls go away.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.VideoQuality;
import com.mibetro.midrive.base.util.DensityUtils;

import java.util.List;

import xyz.doikki.videocontroller.component.VodControlView;
import tv.danmaku.ijk.media.viewer.VideoSpeedChoiceView;

public class QVodControlView extends VodControlView {

    private TextView qualityView;
    private View popupView;
    private RecyclerView qualityList;
    /**
     * This list and selectedQuality are written by updateQualities and the row click, and read by
     * the view holders directly rather than through the adapter.
     */
    private List<VideoQuality> qualities;
    private int selectedQuality;
    private OnQualityChangedListener qualityListener;
    private VideoSpeedChoiceView speedView;
    private TextView speedText;
    private OnSpeedChangedListener speedListener;
    private PopupWindow popupWindow;
    private QualityAdapter qualityAdapter;

    /**
     * The views are looked up right after super(), so they must exist in the layout named by
     * getLayoutId; the other two constructors repeat this setup.
     */
    public QVodControlView(@NonNull Context context) {
        super(context);
        qualityView = findViewById(R.id.f_video_quality);
        qualityView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlWrapper.hide();
                showQualityPopup();
            }
        });

        // Inflated once without a parent and reused: each showQualityPopup wraps this same view in
        // a new PopupWindow.
        popupView = LayoutInflater.from(getContext()).inflate(R.layout.video_pop,null);
        qualityList = popupView.findViewById(R.id.recycler_view);

        qualityList.setLayoutManager(new LinearLayoutManager(getContext()));
        speedView = findViewById(R.id.speed_view);
        speedText = findViewById(R.id.tv_speed);
        speedText.setOnClickListener(view -> speedView.showOrHideSpeedView());
        // Fires when a speed is picked in the panel: the label takes the panel's text and the
        // listener, if set, receives the numeric value.
        speedView.setSpeedChangeListener((value, text) -> {
            speedText.setText(text);
            if (null != speedListener) {
                speedListener.onSpeedChanged(value);
            }
        });
    }

    /**
     * Falls back to normal speed 1.0 when there is no speed view.
     */
    public float getSpeed() {
        if (speedView != null) {
            return speedView.getSpeed();
        }
        return 1.0f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mai_player_layout_vod_control_view;
    }


    @Override
    public void onPlayerStateChanged(int playerState) {
        super.onPlayerStateChanged(playerState);
        // Only player state 11 shows the quality and speed controls; any other state hides both,
        // dismisses an open quality popup and closes the speed panel.
        if (playerState == 11) {
            qualityView.setVisibility(View.VISIBLE);
            speedView.setVisibility(View.VISIBLE);
        } else {
            qualityView.setVisibility(View.GONE);
            if (null != popupWindow) {
                popupWindow.dismiss();
            }
            if (speedView != null) {
                speedView.setVisibility(View.GONE);
                speedView.close();
            }
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        super.onVisibilityChanged(isVisible, anim);
        // When the controls hide, an open quality popup is closed with them.
        if (!isVisible) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Sets the panel's speed and the label text for value; does nothing without a speed view.
     */
    public void setSpeed(float value) {
        if (speedView != null) {
            speedView.setSpeed(value);
            speedText.setText(speedView.getSpeedText(value));
        }
    }

    /**
     * Non-static, so bind reads the outer qualities and selectedQuality, colouring the selected
     * row lightseagreen and the others white.
     */
    private class QualityViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView qualityText;

        public QualityViewHolder(@NonNull View itemView) {
            super(itemView);
            qualityText = itemView.findViewById(R.id.txt_vv);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            qualityText.setText(qualities.get(position).grade);
            qualityText.setTextColor(position == selectedQuality ?
                    ContextCompat.getColor(itemView.getContext(), R.color.lightseagreen) : ContextCompat.getColor(itemView.getContext(), R.color.white));
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Tapping the row already selected returns at once and leaves the popup open.
            if (position == selectedQuality) {
                return;
            }
            // Other rows are not redrawn here; the popup closes and the next showQualityPopup
            // builds a new adapter that colours the new selection.
            selectedQuality = position;
            if (qualityListener != null) {
                qualityListener.onQualityChanged(position, qualities.get(selectedQuality));
            }
            qualityView.setText(qualities.get(selectedQuality).grade);
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Only getItemCount reads this class's own list, a null list giving zero rows; row contents
     * come from the outer fields through the holder.
     */
    public class QualityAdapter extends RecyclerView.Adapter<QualityViewHolder> {

        private List<VideoQuality> qualities;
        private int selectedIndex;

        public QualityAdapter(List<VideoQuality> qualities, int selectedIndex) {
            this.qualities = qualities;
            this.selectedIndex = selectedIndex;
        }

        @NonNull
        @Override
        public QualityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_video_qulity, parent, false);
            return new QualityViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull QualityViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return qualities == null ? 0 : qualities.size();
        }
    }

    public QVodControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        qualityView = findViewById(R.id.f_video_quality);
        qualityView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlWrapper.hide();
                showQualityPopup();
            }
        });
        popupView = LayoutInflater.from(getContext()).inflate(R.layout.video_pop,null);
        qualityList = popupView.findViewById(R.id.recycler_view);

        qualityList.setLayoutManager(new LinearLayoutManager(getContext()));
        speedView = findViewById(R.id.speed_view);
        speedText = findViewById(R.id.tv_speed);
        speedText.setOnClickListener(view -> speedView.showOrHideSpeedView());
        speedView.setSpeedChangeListener((value, text) -> {
            speedText.setText(text);
            if (null != speedListener) {
                speedListener.onSpeedChanged(value);
            }
        });
    }

    public interface OnQualityChangedListener {

        /**
         * Called with the index and entry of a newly picked quality, never for a re-tap of the
         * current one.
         */
        void onQualityChanged(int index, VideoQuality quality);
    }

    public interface OnSpeedChangedListener {

        void onSpeedChanged(float speed);
    }

    public void setVideoQualityListener(OnQualityChangedListener listener) {
        qualityListener = listener;
    }

    public void setVideoSpeedChangedListener(OnSpeedChangedListener listener) {
        speedListener = listener;
    }

    /**
     * Builds a new PopupWindow on every call, 200dp wide and full height, at the end edge of the
     * window holding qualityView; the background drawable plus outside touch let a tap outside
     * close it. The adapter is made after showing, from the current qualities, so a null list
     * shows no rows.
     */
    private void showQualityPopup() {

        popupWindow = new PopupWindow(popupView, (int) DensityUtils.dpToPx(getResources(), 200), ViewGroup.LayoutParams.MATCH_PARENT);

        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.showAtLocation(qualityView, Gravity.END, 0, 0);
        qualityAdapter = new QualityAdapter(qualities, selectedQuality);
        qualityList.setAdapter(qualityAdapter);
    }

    /**
     * With two or more entries the label becomes clickable and shows the entry at position, which
     * must be a valid index; three qualities with position 1 show the second grade. With null,
     * empty or a single entry the label is cleared and unclickable, and the stored list and index
     * keep their previous values.
     */
    public void updateQualities(List<VideoQuality> qualities, int position) {
        if (qualities != null && qualities.size() > 1) {
            qualityView.setClickable(true);
            qualityView.setText(qualities.get(position).grade);
            this.qualities = qualities;
            this.selectedQuality = position;
        } else {
            qualityView.setClickable(false);
            qualityView.setText("");
        }
    }

    public QVodControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        qualityView = findViewById(R.id.f_video_quality);
        qualityView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlWrapper.hide();
                showQualityPopup();
            }
        });

        popupView = LayoutInflater.from(getContext()).inflate(R.layout.video_pop,null);
        qualityList = (RecyclerView) popupView.findViewById(R.id.recycler_view);
        qualityList.setLayoutManager(new LinearLayoutManager(getContext()));
        speedView = findViewById(R.id.speed_view);
        speedText = findViewById(R.id.tv_speed);
        speedText.setOnClickListener(view -> speedView.showOrHideSpeedView());
        speedView.setSpeedChangeListener((value, text) -> {
            speedText.setText(text);
            if (null != speedListener) {
                speedListener.onSpeedChanged(value);
            }
        });
    }

    /**
     * Hides only the speed label; the speed panel and its listener are left as they are.
     */
    public void hideSpeedText() {
        if (speedText != null) {
            speedText.setVisibility(GONE);
        }
    }
}
