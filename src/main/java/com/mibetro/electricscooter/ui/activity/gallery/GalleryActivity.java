/*
 * Shows how many items of each media category the device holds and opens a browser screen for the
 * category the user taps. initViews builds six MediaType holders once. Each resume posts
 * loadMediaCounts 500 ms later; it queries VideoCountQuery with the current user name, writes the
 * returned counts into those holders, rebuilds mediaTypes in a fixed order and drops categories
 * with a negative count. MediaAdapter reads mediaTypes directly, so any change to the list must be
 * followed by notifyDataSetChanged. Pressing back asks for confirmation and then calls the base
 * exitGallery.
 */
package com.mibetro.electricscooter.ui.activity.gallery;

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

import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.camerasync.VideoCountQuery;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.MessageDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GalleryActivity extends BaseGalleryActivity {
    private static final String TAG = GalleryActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    private MediaAdapter mediaAdapter;
    /**
     * Backing list of MediaAdapter. Each refresh refills it with the same six MediaType objects,
     * minus those with a negative count.
     */
    private List<MediaType> mediaTypes = new ArrayList<>();
    private MediaType normalMedia;
    private MediaType eventMedia;
    private MediaType backNormalMedia;
    private MediaType crashMedia;
    private MediaType pictureMedia;
    private MediaType parkMonitorMedia;

    /**
     * typeKey selects the icon, the label and, on tap, the browser screen. count is shown as plain
     * text.
     */
    public class MediaType {
        int count;
        String typeKey;

        public MediaType(int count, String typeKey) {
            this.count = count;
            this.typeKey = typeKey;
        }
    }

    private void loadMediaCounts() {
        // Skips the query when the activity is no longer resumed, for example when it was paused
        // during the 500 ms delay posted by onResume.
        if (getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) return;
        String queryId = BaseApplication.from(this).getCurrentUser().getUserName();

        showCircleProgress();
        VideoCountQuery videoCountQuery = new VideoCountQuery(this, new ResponseListener<VideoCountQuery.Counts>() {
            @Override
            public void onResponse(VideoCountQuery.Counts counts) {
                hideCircleProgress();
                // The response can arrive after the user has left. The spinner is hidden in every
                // case, but the list is left untouched unless the activity is still resumed.
                if (getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) return;
                if (mediaTypes.size() > 0) {
                    // Clearing first keeps the six entries from being appended again on each
                    // resume.
                    mediaTypes.clear();
                }
                normalMedia.count = counts.normalVideos;
                eventMedia.count = counts.keypointVideos;
                crashMedia.count = counts.protectVideos;
                backNormalMedia.count = counts.backVideos;
                parkMonitorMedia.count = counts.monitorVideos;
                pictureMedia.count = counts.normalPhotos;
                // This order fixes the row order: Normal, Event, BackNormal, Crash, ParkMonitor,
                // Picture.
                mediaTypes.add(normalMedia);
                mediaTypes.add(eventMedia);
                mediaTypes.add(backNormalMedia);
                mediaTypes.add(crashMedia);
                mediaTypes.add(parkMonitorMedia);
                mediaTypes.add(pictureMedia);
                // The iterator's remove allows deleting during the walk. If monitorVideos is -1,
                // five rows remain, and a count of 0 still shows a row reading 0.
                Iterator<MediaType> mediaTypeIterator = mediaTypes.iterator();
                while (mediaTypeIterator.hasNext()) {
                    MediaType mediaType = mediaTypeIterator.next();
                    if (mediaType.count < 0) {
                        mediaTypeIterator.remove();
                    }
                }
                mediaAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int errorCode, String message) {
                hideCircleProgress();
                // Same resumed check as in onResume, so no snack is shown on a screen the user has
                // left.
                if (getLifecycle().getCurrentState() != Lifecycle.State.RESUMED) return;
                showSnack(message);
            }
        });
        videoCountQuery.requestVideoCount(queryId);
    }

    private void initViews() {
        // These start at 0 but are added to mediaTypes only when the first response arrives, so
        // the list stays empty until then.
        normalMedia = new MediaType(0, "Normal");
        eventMedia = new MediaType(0, "Event");
        backNormalMedia = new MediaType(0, "BackNormal");
        crashMedia = new MediaType(0, "Crash");
        pictureMedia = new MediaType(0, "Picture");
        parkMonitorMedia = new MediaType(0, "ParkMonitor");

        recyclerView = findViewById(R.id.media_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Row changes do not resize the RecyclerView itself, which lets it skip relayout of its
        // own bounds.
        recyclerView.setHasFixedSize(true);
        mediaAdapter = new MediaAdapter();
        recyclerView.setAdapter(mediaAdapter);
    }

    @Override
    public void onBackPressedSupport() {
        // Back does not close the screen directly; it shows a confirm dialog.
        MessageDialog exitAppDialog = new MessageDialog(this);
        exitAppDialog.setMessageText(getString(R.string.elst_device_exit_toast));
        exitAppDialog.setLeftButton(getString(R.string.cancel),null);
        exitAppDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // exitGallery sends the gallery exit broadcast, which also finishes this activity
                // through the base exitReceiver.
                exitGallery(GalleryActivity.this, getPluginName());
            }
        });
        exitAppDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.elst_activity_gallery);
        setTitle(R.string.gallery);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after the base onResume, which may already have started WifiConnectActivity. If
        // this activity is paused by the time the delay ends, loadMediaCounts returns early.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadMediaCounts();
            }
        }, 500);
    }

    /**
     * Renders one row per entry of mediaTypes. Its item count is the list size, so it shows
     * nothing until the first successful response.
     */
    private class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder> {

        @Override
        public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MediaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery, parent, false));
        }

        @Override
        public void onBindViewHolder(MediaViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            return mediaTypes.size();
        }

        public class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView typeNameView;
            TextView countView;
            ImageView thumbnail;
            MediaType item;
            View divider;

            public MediaViewHolder(View itemView) {
                super(itemView);
                thumbnail = (ImageView) itemView.findViewById(R.id.iv_video);
                typeNameView = (TextView) itemView.findViewById(R.id.tv_media_type_name);
                countView = (TextView) itemView.findViewById(R.id.tv_media_type_count);
                divider = (View) itemView.findViewById(R.id.gallery_line);
            }

            public void bind(int position) {
                // Holders are reused across rows, so item is reassigned on every bind, and onClick
                // acts on the row bound last.
                item = mediaTypes.get(position);
                switch (item.typeKey) {
                    case "Normal":
                        // The divider is visible for the four video categories. For Picture and
                        // ParkMonitor it is INVISIBLE, which keeps its space in the layout.
                        divider.setVisibility(View.VISIBLE);
                        thumbnail.setImageResource(R.mipmap.elst_ic_gallery_video_normal);
                        typeNameView.setText(getString(R.string.elst_device_gallery_normal_video));
                        countView.setText(String.valueOf(item.count));
                        break;
                    case "Event":
                        divider.setVisibility(View.VISIBLE);
                        thumbnail.setImageResource(R.mipmap.elst_ic_gallery_video_event);
                        typeNameView.setText(getString(R.string.elst_device_gallery_event_video));
                        countView.setText(String.valueOf(item.count));
                        break;
                    case "Crash":
                        divider.setVisibility(View.VISIBLE);
                        thumbnail.setImageResource(R.mipmap.elst_ic_gallery_video_crash);
                        typeNameView.setText(getString(R.string.elst_device_gallery_crash_video));
                        countView.setText(String.valueOf(item.count));
                        break;
                    case "BackNormal":
                        divider.setVisibility(View.VISIBLE);
                        thumbnail.setImageResource(R.mipmap.elst_ic_video_back);
                        typeNameView.setText(getString(R.string.elst_device_gallery_normal_backvideo));
                        countView.setText(String.valueOf(item.count));
                        break;
                    case "Picture":
                        divider.setVisibility(View.INVISIBLE);
                        thumbnail.setImageResource(R.mipmap.elst_ic_gallery_photo);
                        typeNameView.setText(getString(R.string.elst_device_gallery_photo));
                        countView.setText(String.valueOf(item.count));
                        break;
                    case "ParkMonitor":
                        divider.setVisibility(View.INVISIBLE);
                        thumbnail.setImageResource(R.mipmap.elst_ic_gallery_video_park);
                        typeNameView.setText(getString(R.string.elst_device_gallery_parkmonitor));
                        countView.setText(String.valueOf(item.count));
                        break;
                }
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The Picture category opens PhotoBrowserActivity and the others open
                // VideoBrowserActivity, with the category key passed as an extra.
                Intent intent;
                if (item.typeKey == "Picture") {
                    intent = createIntent(PhotoBrowserActivity.class);
                } else {
                    intent = createIntent(VideoBrowserActivity.class);
                }
                intent.putExtra("", item.typeKey);
                startActivity(intent);
            }

        }
    }
}
