/*
 * Extends the shared media controller with a quality label, a download button and a view-count
 * label, all inflated from its own layout. Quality and download clicks are forwarded to a
 * ZoneMediaListener, and the two buttons follow the base controller's show and hide calls. Any
 * open quality popup is dismissed when the controls change state or hide. Quality and view count
 * can be set before the views exist; they are stored and applied when the layout is inflated or
 * the count is refreshed.
 */
package com.mibetro.midrive.app.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.viewer.MediaController;

public class ZoneMediaController extends MediaController {
    private QualityPopup popupWindow;
    private Context context;
    private Integer videoCount;
    private String quality;
    public ZoneMediaController(Context context) {
        super(context);
        this.context = context;
    }

    public ZoneMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ZoneMediaController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    public void showControls(){
        super.showControls();
        // The null checks cover calls that arrive before createControllerView has inflated the
        // views.
        if (qualityView != null) {
            qualityView.setVisibility(VISIBLE);
        }
        if (downloadView != null) {
            downloadView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void updateVideoCount(){
        super.updateVideoCount();
        // Only a known, positive count is shown. Otherwise the label keeps whatever visibility it
        // had, which onHide sets to GONE.
        if (videoCountView != null && videoCount != null && videoCount > 0) {
            videoCountView.setVisibility(VISIBLE);
            videoCountView.setText(formatVideoCount(videoCount));
        }
    }


    private TextView qualityView;
    private View downloadView;
    private TextView videoCountView;

    @Override
    public View createControllerView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated layout to the controller, so the returned
        // view is the controller itself.
        View v = inflater.inflate(R.layout.zone_media_controller, this);
        videoCountView = (TextView) v.findViewById(R.id.video_count_views);
        qualityView = (TextView) v.findViewById(R.id.video_quality);
        downloadView = v.findViewById(R.id.video_download);
        // Applies a quality that was set through setVideoQuality before the views existed.
        if (!TextUtils.isEmpty(quality)) {
            qualityView.setText(quality);
        }
        qualityView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be set after inflation. If no
                // listener is set, clicks do nothing.
                if (zoneListener != null) {
                    zoneListener.onQualityClick(v);
                }
            }
        });
        downloadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (zoneListener != null) {
                    zoneListener.onDownloadClick(v);
                }
            }
        });
        return v;
    }

    @Override
    public void hideControls(){
        super.hideControls();
        if (qualityView != null) {
            // INVISIBLE rather than GONE keeps the buttons' space, so the layout does not shift
            // when they reappear.
            qualityView.setVisibility(INVISIBLE);
        }
        if (downloadView != null) {
            downloadView.setVisibility(INVISIBLE);
        }
    }

    public void setPopWindow(QualityPopup popWindow) {
        this.popupWindow = popWindow;
    }

    /**
     * Only stored here; the label changes on the next updateVideoCount.
     */
    public void setVideoCount(Integer videoCount) {
        this.videoCount = videoCount;
    }

    public void setVideoQuality(String quality) {
        this.quality = quality;
        if (qualityView != null) {
            qualityView.setText(quality);
        }
    }

    ZoneMediaListener zoneListener;

    public void setZoneMediaListener(ZoneMediaListener zoneMediaListener) {
        this.zoneListener = zoneMediaListener;
    }

    public interface ZoneMediaListener{
        void onQualityClick(View v);
        void onDownloadClick(View v);
    }

    @Override
    public void onStateChanged(boolean isShowing){
        super.onStateChanged(isShowing);
        PopupWindow window = popupWindow;
        if (window != null && window.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onHide(){
        super.onHide();
        PopupWindow window = popupWindow;
        if (window != null && window.isShowing()) {
            popupWindow.dismiss();
        }
        if (videoCountView != null) {
            videoCountView.setVisibility(GONE);
        }
    }

    public String formatVideoCount(Integer videoCount) {
        // Counts of 10000 and up go to a separate string in whole units of 10000, so 25000 becomes
        // 2 by integer division. The argument is unboxed, so it must be non-null, which
        // updateVideoCount checks before calling.
        if (videoCount >= 10000) {
            return context.getString(R.string.my_zone_video_views, videoCount / 10000);
        } else {
            return context.getString(R.string.my_zone_video_view, videoCount);
        }
    }
}
