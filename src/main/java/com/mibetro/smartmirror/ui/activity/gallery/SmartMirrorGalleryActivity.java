/*
 * Lists the device's media categories with their item counts and opens a browser for the chosen
 * one. On each resume, counts are requested for the current user after a half-second delay. The
 * response fills six Category objects, rebuilds the adapter's list in a fixed order, drops
 * categories with negative counts and refreshes the list. Tapping a row opens the photo browser
 * for "Picture" and the video browser for other types, passing the type name along. Back asks for
 * confirmation before leaving the device's screens.
 */
package com.mibetro.smartmirror.ui.activity.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.smartmirror.R;
import com.mibetro.smartmirror.cardvr.VideoCountRequest;
import com.mibetro.smartmirror.util.MirrorHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SmartMirrorGalleryActivity extends BaseDeviceActivity {

    private static final String TAG = SmartMirrorGalleryActivity.class.getSimpleName();
    private RecyclerView mediaList;
    private MediaAdapter mediaAdapter;
    /**
     * Backing list read directly by MediaAdapter; it is emptied and refilled on each count
     * response, so changes must be followed by notifyDataSetChanged.
     */
    private List<Category> categories = new ArrayList<>();
    /**
     * The six categories are created once in initCategories and reused; only their counts change
     * between responses.
     */
    private Category normalCategory;
    private Category eventCategory;
    private Category backNormalCategory;
    private Category crashCategory;
    private Category pictureCategory;
    private Category parkMonitorCategory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sm_activity_device_gallery);
        setTitle(R.string.gallery);
        initCategories();
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the delay, the activity may have been paused, so loadCategoryCounts checks the
        // lifecycle again before requesting.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadCategoryCounts();
            }
        }, 500);
    }

    private void loadCategoryCounts() {
        if (getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) return;

        // The current user's name identifies whose counts are requested; a current user must exist
        // when this runs.
        String userId = BaseApplication.from(this).getCurrentUser().getUserName();
        showCircleProgress();
        new VideoCountRequest(this, new ResponseListener<VideoCountRequest.VideoCount>() {
            @Override
            public void onResponse(VideoCountRequest.VideoCount result) {
                hideCircleProgress();
                // The progress indicator is hidden before the lifecycle check, so it is dismissed
                // even when a late response is ignored.
                if (getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) return;

                // Clearing before re-adding keeps repeated resumes from listing each category more
                // than once.
                if (categories.size() > 0)
                    categories.clear();

                normalCategory.count = result.normalVideos;
                eventCategory.count = result.keypointVideos;
                crashCategory.count = result.protectVideos;
                backNormalCategory.count = result.backVideos;
                parkMonitorCategory.count = result.monitorVideos;
                pictureCategory.count = result.normalPhotos;

                // The display order is Normal, Event, BackNormal, Crash, ParkMonitor, Picture,
                // following these add calls rather than the order counts were assigned.
                categories.add(normalCategory);
                categories.add(eventCategory);
                categories.add(backNormalCategory);
                categories.add(crashCategory);
                categories.add(parkMonitorCategory);
                categories.add(pictureCategory);

                // Categories the device reports with a negative count are not shown.
                for (Iterator<Category> iterator = categories.iterator(); iterator.hasNext(); ) {
                    Category next = iterator.next();
                    if (next.count < 0) {
                        iterator.remove();
                    }
                }
                mediaAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int code, String message) {
                hideCircleProgress();
                if (getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) return;

                showSnack(message);
            }
        }).requestCount(userId);
    }

    /**
     * All counts start at 0, and the list stays empty, showing no rows, until the first successful
     * response.
     */
    private void initCategories() {
        normalCategory = new Category(0, "Normal");
        eventCategory = new Category(0, "Event");
        backNormalCategory = new Category(0, "BackNormal");
        crashCategory = new Category(0, "Crash");
        pictureCategory = new Category(0, "Picture");
        parkMonitorCategory = new Category(0,"ParkMonitor");
        mediaList = (RecyclerView) findViewById(R.id.media_list);
        mediaList.setLayoutManager(new LinearLayoutManager(this));
        mediaList.setItemAnimator(new DefaultItemAnimator());
        // Row sizes do not change the RecyclerView's own size, which lets adapter updates skip a
        // full relayout of the list.
        mediaList.setHasFixedSize(true);

        mediaAdapter = new MediaAdapter();
        mediaList.setAdapter(mediaAdapter);
    }

    @Override
    public void onBackPressedSupport() {
        // Cancel only closes the dialog; confirm leaves through exitToGallery for this device's
        // plugin.
        MessageDialog messageDialog = new MessageDialog(this);
        messageDialog.setMessageText(getString(R.string.sm_device_exit_toast, MirrorHelper.getProductForm(getPlugin(), this)));
        messageDialog.setLeftButton(getString(R.string.cancel), null);
        messageDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitToGallery(SmartMirrorGalleryActivity.this, getPlugin());
            }
        });
        messageDialog.show();
    }

    /**
     * Has a single row layout; rows mirror the outer categories list by position.
     */
    private class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ViewHolder> {

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int i) {
            viewHolder.bind(i);
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sm_gallery_item, viewGroup, false));
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            Category media;
            ImageView thumbnail;
            TextView countText;
            TextView typeNameText;
            View divider;

            public ViewHolder(View itemView) {
                super(itemView);
                thumbnail = (ImageView) itemView.findViewById(R.id.iv_video);
                typeNameText = (TextView) itemView.findViewById(R.id.tv_media_type_name);
                countText = (TextView) itemView.findViewById(R.id.tv_media_type_count);
                divider = itemView.findViewById(R.id.gallery_line);
            }


            /**
             * Maps the type name to an icon, label and count, and shows the divider for the first
             * four types but not for Picture or ParkMonitor. A name outside these six leaves the
             * recycled views as they were. The holder keeps the bound category for onClick.
             */
            public void bind(int position) {
                media = categories.get(position);
                switch (media.typeName) {
                    case "Normal":
                        divider.setVisibility(View.VISIBLE);
                        thumbnail.setImageResource(R.mipmap.ic_ms_video_normal);
                        typeNameText.setText(getString(R.string.ms_device_gallery_normal_video));
                        countText.setText(String.valueOf(media.count));
                        break;
                    case "Event":
                        divider.setVisibility(View.VISIBLE);
                        thumbnail.setImageResource(R.mipmap.ic_ms_video_event);
                        typeNameText.setText(getString(R.string.ms_device_gallery_event_video));
                        countText.setText(String.valueOf(media.count));
                        break;
                    case "BackNormal":
                        divider.setVisibility(View.VISIBLE);
                        thumbnail.setImageResource(R.mipmap.ic_ms_backvideo_normal);
                        typeNameText.setText(getString(R.string.ms_device_gallery_normal_backvideo));
                        countText.setText(String.valueOf(media.count));
                        break;
                    case "Crash":
                        divider.setVisibility(View.VISIBLE);
                        thumbnail.setImageResource(R.mipmap.ic_ms_video_crash);
                        typeNameText.setText(getString(R.string.ms_device_gallery_crash_video));
                        countText.setText(String.valueOf(media.count));
                        break;
                    case "Picture":
                        divider.setVisibility(View.INVISIBLE);
                        thumbnail.setImageResource(R.mipmap.ic_ms_photo);
                        typeNameText.setText(getString(R.string.ms_device_gallery_photo));
                        countText.setText(String.valueOf(media.count));
                        break;
                    case "ParkMonitor":
                        divider.setVisibility(View.INVISIBLE);
                        thumbnail.setImageResource(R.mipmap.ic_ms_video_park);
                        typeNameText.setText(getString(R.string.ms_device_gallery_parkmonitor));
                        countText.setText(String.valueOf(media.count));
                        break;
                }
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                Intent intent;
                // Only "Picture" opens the photo browser; every other type opens the video
                // browser, which receives the type name.
                if (media.typeName == "Picture") {
                    intent = createIntent(SmartMirrorPhotoBrowserActivity.class);
                } else {
                    intent = createIntent(SmartMirrorVideoBrowserActivity.class);
                }
                intent.putExtra("", media.typeName);
                startActivity(intent);
            }
        }
    }

    /**
     * Holds a mutable count and a type name that must match the six names switched on in bind for
     * its row to be drawn.
     */
    public class Category {
        int count;
        String typeName;

        public Category(int count, String typeName) {
            this.count = count;
            this.typeName = typeName;
        }
    }
}
