/*
 * Screen that builds a post of either one trimmed video or up to nine pictures, keeps it as a
 * resumable draft, uploads its files and then publishes it. The draft is a PublishObject held in
 * publishObject. Text, location, visibility and media edits, along with upload steps, are written
 * back through saveUnfinishedFeed, so a later launch or a recreated instance picks up where it
 * stopped. Publishing goes through dispatchPublish, which reads the per-file upload flags and
 * continues the chain: video, then thumbnail, then the publish request; or pictures one at a time,
 * then the publish request. A successful publish stores the returned feed and moves on to
 * MyZoneActivity, while MediaAdapter draws the media strip whose add cell leads to the gallery
 * and, for video, to trimming.
 */
package com.mibetro.midrive.app.ui.activity.gallery;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.model.PublishObject;
import com.mibetro.midrive.app.service.LocalMediaService;
import com.mibetro.midrive.app.api.upload.FileUploader;
import com.mibetro.midrive.app.api.publish.PublishRequest;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.app.ui.view.OptionsDialog;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.util.ActivityNavigator;
import com.mibetro.midrive.base.util.ActivityTracker;
import com.mibetro.midrive.base.util.DensityUtils;
import com.mibetro.midrive.base.util.FileSizeUtils;
import com.mibetro.midrive.base.util.FileUtils;
import com.mibetro.midrive.base.util.HashUtils;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.service.ImageLoader;
import com.mibetro.midrive.base.service.ImageLoaderFactory;
import com.mibetro.midrive.base.service.upload.UploadController;
import com.mibetro.midrive.base.ui.ClickGuard;
import com.mibetro.midrive.base.ui.view.ConfirmDialog;
import com.mibetro.midrive.base.ui.view.ProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PublishActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes handled in onActivityResult: location picker, multi-picture gallery, single
     * video pick, and trimming. A video pick always leads on to a trim request, whose result fills
     * in the draft's video.
     */
    private static final int REQUEST_LOCATION = 1;
    private static final int REQUEST_PICTURES = 2;
    private static final int REQUEST_PICK = 3;
    private static final int REQUEST_TRIM = 4;
    /**
     * Draft types stored in PublishObject.getType; they decide which upload chain dispatchPublish
     * runs, which cells the media strip shows and whether the visibility row is visible.
     */
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_PICTURE = 2;
    /**
     * Cell types returned by MediaAdapter.getItemViewType; the two video types differ only in the
     * default width ratio used when sizing the cell, landscape 16:9 and portrait 4:3.
     */
    private static final int VIEW_TYPE_VIDEO_LANDSCAPE = 0;

    private static final int VIEW_TYPE_VIDEO_PORTRAIT = 1;
    private static final int VIEW_TYPE_PICTURE = 2;
    private static final int VIEW_TYPE_ADD = 3;
    /**
     * Message codes read from msg.what in handleMessage, where each one's handling is laid out;
     * msg.obj carries a server file name and arg1 a percentage.
     */
    private static final int STATUS_UPLOADING = 2;
    /**
     * Extra keys: the draft and the video item travel as JSON strings, and EXTRA_FILE carries a
     * single file path both to the trim screen and in delete broadcasts.
     */
    public static final String EXTRA_PUBLISH_OBJECT = "publishObject";
    public static final String EXTRA_VIDEO_ITEM = "videoItem";
    public static final String EXTRA_FILE = "file";
    /**
     * Local broadcast action handled by deleteFileReceiver; senders put the deleted file's path
     * under EXTRA_FILE.
     */
    public static final String ACTION_DELETE_FILE = "com.mibetro.midrive.app.ui.activity.gallery.PublishActivity.delete.file";
    /**
     * Share targets chosen through toggleShareType; 0 means no target, and the value is handed to
     * MyZoneActivity as the ShareType extra.
     */
    public static final int SHARE_WX_TIMELINE = 1;
    public static final int SHARE_WX = 2;
    public static final int SHARE_WB = 3;

    private static final int STATUS_PREPARING = 1;
    private static final int STATUS_UPLOADED = 3;
    private static final int STATUS_PUBLISHING = 4;
    static final String TAG = "PublishActivity";

    /**
     * Remote upload interface, set once a bind started by bindUploadService connects.
     */
    UploadController uploadController;
    private ImageLoader imageLoader;
    private TextView backButton;
    TextView publishButton;
    private EditText contentEditText;
    private View locationContainer;
    private TextView poiText;
    private View operationContainer;
    private ImageView operationImage;
    private ImageView wxTimelineIcon;
    private ImageView wxIcon;
    private ImageView wbIcon;
    private ISnsManager snsManager;
    /**
     * Currently selected share target, one of the SHARE_ constants or 0 for none; it starts at 0.
     */
    private int shareType;
    private RecyclerView mediaList;
    private MediaAdapter mediaAdapter;
    private TextView operationValue;
    private TextView titleView;
    private LocalMediaService localMediaService;
    PublishObject publishObject;
    /**
     * Time of the last fillOutputNames call; every output name built afterwards mixes it in,
     * including names for pictures added later from the gallery.
     */
    private long timestamp;
    /**
     * startVideoTrim sets this, and it is kept with the draft for a restored draft. uploadVideo and
     * uploadThumb read the device fields from it.
     */
    DBLocalMediaItem videoItem;
    /**
     * Upload progress dialog, created by the first upload step that finds none showing and reused
     * by the following steps of the chain.
     */
    ProgressDialog progressDialog;

    /**
     * True until the first trim succeeds. A cancelled first trim closes the screen because there
     * is no video to publish, while cancelling a later re-trim keeps the existing draft.
     */
    private boolean shouldFinishOnCancel = true;

    /**
     * Removes a file from the draft when it has been deleted elsewhere.
     */
    private BroadcastReceiver deleteFileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts that arrive before a draft exists or that carry no path, because
            // removeMedia calls equals on the path.
            if (publishObject == null || TextUtils.isEmpty(intent.getStringExtra(EXTRA_FILE))) {
                return;
            }
            removeMedia(intent.getStringExtra(EXTRA_FILE));
        }
    };
    /**
     * Binds views and listeners and pushes the draft's state into them; it reads publishObject
     * throughout, so onCreate must set the draft before calling it.
     */
    private void initViews() {
        backButton = (TextView) findViewById(R.id.publish_return);
        titleView = (TextView) findViewById(R.id.publish_title);
        publishButton = (TextView) findViewById(R.id.publish);
        contentEditText = (EditText) findViewById(R.id.text_content);
        mediaList = (RecyclerView) findViewById(R.id.recyclerView);
        locationContainer = findViewById(R.id.location);
        poiText = (TextView) findViewById(R.id.poi);
        operationContainer = findViewById(R.id.op_container);
        operationImage = (ImageView) findViewById(R.id.op_image);
        operationValue = (TextView) findViewById(R.id.op_value);
        wxTimelineIcon = (ImageView) findViewById(R.id.wx_timeline_icon);
        wxIcon = (ImageView) findViewById(R.id.wx_icon);
        wbIcon = (ImageView) findViewById(R.id.wb_icon);
        findViewById(R.id.op_helper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Help text exists only for the video visibility switch, so picture drafts ignore
                // the tap.
                if (publishObject.getType() != TYPE_VIDEO) {
                    return;
                }
                final Dialog helperDialog = new Dialog(PublishActivity.this);
                TextView textView = (TextView) LayoutInflater.from(PublishActivity.this).inflate(R.layout.activity_full_screen_alert_dialog, null);
                // The text follows the current visibility, so the help always describes the state
                // now selected.
                textView.setText(publishObject.isOpen() ? R.string.publish_open_public_help : R.string.publish_open_lock_help);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helperDialog.cancel();
                    }
                });
                helperDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                helperDialog.setContentView(textView);
                helperDialog.setCanceledOnTouchOutside(true);
                helperDialog.setCancelable(true);
                // Window attributes are changed after setContentView so the dialog spans the full
                // width and sits at the bottom of the screen; tapping the text or outside closes
                // it.
                WindowManager.LayoutParams params = helperDialog.getWindow().getAttributes();
                params.gravity = Gravity.FILL_HORIZONTAL | Gravity.BOTTOM;
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.height = height;
                params.width = width;
                helperDialog.getWindow().setAttributes(params);
                helperDialog.show();
            }
        });

        // update view state
        titleView.setText(publishObject.getType() == TYPE_VIDEO ? R.string.publish_video_title : R.string.publish_picture_title);
        backButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
        locationContainer.setOnClickListener(this);
        operationContainer.setOnClickListener(this);
        wxTimelineIcon.setOnClickListener(this);
        wxIcon.setOnClickListener(this);
        wbIcon.setOnClickListener(this);
        if (!TextUtils.isEmpty(publishObject.getText())) {
            contentEditText.setText(publishObject.getText());
        }
        // Every edit is copied into the draft and saved at once, so the draft file holds the
        // latest text even if the process is killed.
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                publishObject.setText(contentEditText.getText().toString());
                saveUnfinishedFeed();
            }
        });
        // Syncs the location label, visibility row, share icons and publish button with the loaded
        // draft before the media strip is built.
        updatePoiText();
        updateOpenState();
        // Passing 0 while shareType is still 0 takes the toggle-off branch, leaving no target
        // selected and drawing all three icons in their disabled state.
        toggleShareType(0);
        updatePublishButton();


        // Horizontal strip of media cells separated by the publish divider drawable.
        mediaList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mediaList.setItemAnimator(new DefaultItemAnimator());
        mediaAdapter = new MediaAdapter();
        mediaList.setAdapter(mediaAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.HORIZONTAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.publish_item_divider));
        mediaList.addItemDecoration(dividerItemDecoration);
    }

    /**
     * Last step once a feed exists: closes any progress or loading view, opens MyZoneActivity with
     * the share target and the serialized draft including its feed, and finishes this screen.
     */
    final void navigateToMyZone() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        hideLoading();
        Intent intent = new Intent(PublishActivity.this, MyZoneActivity.class);
        intent.putExtra("ShareType", shareType);
        intent.putExtra("PublishObject", JSON.toJSONString(publishObject));
        startActivity(intent);
        finish();
    }

    /**
     * Sends the publish request after every file is uploaded, identifying the files by the server
     * object ids in their upload tokens.
     */
    private void submitPublish() {
        // Shows the generic loading view only when no upload progress dialog is up, so an upload
        // chain keeps its progress dialog visible through publishing.
        if (progressDialog == null || !progressDialog.isShowing()) {
            showLoading();
        }

        PublishRequest publishRequest = new PublishRequest(this, new NetCallBack<UserTimeLineObjectDTO>() {
            @Override
            public void onSuccess(UserTimeLineObjectDTO result) {
                // Keeping the feed on the draft makes a later dispatchPublish skip straight to
                // navigateToMyZone instead of publishing a second time.
                publishObject.setFeed(result);
                navigateToMyZone();
            }

            @Override
            public void onError(BaseResult result) {
                // Only the loading view is hidden here; the progress dialog is closed in
                // onRequestFinish.
                hideLoading();
                showToast(result.getDesc());
            }

            @Override
            public void onRequestFinish() {
                // Runs after either success or error and resets the progress dialog and the
                // keep-screen-on flag.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    publishButton.setKeepScreenOn(false);
                }
            }
        });
        // Video posts send the visibility flag plus the video token's object id and file name;
        // picture posts send no visibility.
        if (publishObject.getType() == TYPE_VIDEO) {
            publishRequest.publishVideo(publishObject.isOpen(),
                    publishObject.getText(),
                    publishObject.getVideo().getVideoUploadToken().getObjectId(),
                    publishObject.getVideo().getVideoUploadToken().getFileName());
        } else {
            // Object ids follow list order, so the published pictures keep the order shown in the
            // strip.
            String[] objectIds = new String[publishObject.getPictures().size()];
            for (int i = 0; i < publishObject.getPictures().size(); i++) {
                objectIds[i] = publishObject.getPictures().get(i).getUploadToken().getObjectId();
            }
            publishRequest.publishPictures(publishObject.getText(),
                    objectIds);
        }
    }

    /**
     * Empties only the draft key; the saved video item key keeps its value, and onCreate treats an
     * empty draft value as no draft.
     */
    final void clearUnfinishedFeed() {
        FileUtils.put(this, "saved.unfinish.feed", "");
    }

    /**
     * Sums the sizes of draft files that still exist on disk, used in the mobile network warning.
     * Missing files add nothing, and a draft with no matching media gives 0.
     */
    private long getTotalFileSize() {
        long size = 0;
        if (publishObject.getType() == TYPE_VIDEO
                && publishObject.getVideo() != null) {
            File f = new File(publishObject.getVideo().getVideoPath());
            if (f.exists()) {
                size += f.length();
            }
        } else if (publishObject.getType() == TYPE_PICTURE
                && publishObject.getPictures() != null) {
            for (PublishObject.Picture picture : publishObject.getPictures()) {
                File f = new File(picture.getPath());
                if (f.exists()) {
                    size += f.length();
                }
            }
        }
        return size;
    }

    /**
     * Second step of the video chain: uploads the thumbnail and, on success, marks it uploaded,
     * saves the draft and calls submitPublish.
     */
    private void uploadThumb() {
        // Reuses the dialog left by uploadVideo; a new one is made only when this step runs first,
        // as when resuming a draft whose video is already uploaded.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.publish_progress));
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.startAnimation();
            publishButton.setKeepScreenOn(true);
        }
        // The thumbnail is shown as the last tenth, matching the 90 to 100 range given to it in
        // handleMessage.
        progressDialog.setProgress("90%", 90);
        FileUploader uploader = new FileUploader(this, new NetCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                publishObject.getVideo().setThumbUploaded(true);
                saveUnfinishedFeed();
                submitPublish();
            }

            @Override
            public void onError(BaseResult result) {
                // Failure stops the chain with the thumbnail flag still false, so the next publish
                // tap resumes at this step.
                progressDialog.dismiss();
                publishButton.setKeepScreenOn(false);
                showToast(result.getDesc());
            }

            @Override
            public void onRequestFinish() {

            }
        });
        // Device fields come from videoItem and location from the draft; the server file name from
        // the video's upload token ties the thumbnail to its video.
        uploader.uploadThumb(videoItem.getDeviceType(),
                videoItem.getDeviceModule(),
                videoItem.getChannel(),
                videoItem.getDeviceId(),
                publishObject.getCoordinatesLat(),
                publishObject.getCoordinatesLng(),
                publishObject.getVideo().getStartTime(),
                publishObject.getVideo().getThumbOutputName(),
                publishObject.getVideo().getVideoUploadToken().getFileName());
    }


    /**
     * First step of the video chain: uploads the trimmed video with device, location, place, time
     * range, codec flag and size, then continues with uploadThumb.
     */
    private void uploadVideo() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.publish_progress));
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.startAnimation();
            publishButton.setKeepScreenOn(true);
        }
        // Progress restarts at 0, which is shown with an empty label.
        progressDialog.setProgress("", 0);

        FileUploader uploader = new FileUploader(this, new NetCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // The flag is saved before the thumbnail step starts, so a failure or restart
                // after this point does not upload the video again.
                publishObject.getVideo().setVideoUploaded(true);
                saveUnfinishedFeed();
                uploadThumb();
            }

            @Override
            public void onError(BaseResult result) {
                progressDialog.dismiss();
                publishButton.setKeepScreenOn(false);
                showToast(result.getDesc());
            }

            @Override
            public void onRequestFinish() {

            }
        });
        uploader.uploadVideo(videoItem.getDeviceType(),
                videoItem.getDeviceModule(),
                videoItem.getChannel(),
                videoItem.getDeviceId(),
                publishObject.getCoordinatesLat(),
                publishObject.getCoordinatesLng(),
                publishObject.getPoi(),
                publishObject.getVideo().getStartTime(),
                publishObject.getVideo().getEndTime(),
                publishObject.getVideo().getVideoOutputName(),
                    publishObject.getVideo().isHevc(),
                    publishObject.getVideo().getVideoWidth(),
                publishObject.getVideo().getVideoHeight()
            );
    }

    /**
     * Resumes publishing at the first unfinished step, using the flags saved in the draft. Video:
     * video upload, then thumbnail, then publish request, then navigation. Pictures: the first
     * picture not yet uploaded starts uploadPictureAt, which carries on through the rest; with all
     * uploaded it publishes or navigates. A video draft without a video, or a picture draft with
     * no pictures, does nothing.
     */
    final void dispatchPublish() {
        if (publishObject.getType() == TYPE_VIDEO && publishObject.getVideo() != null) {
            if (!publishObject.getVideo().isVideoUploaded()) {
                uploadVideo();
            } else if (!publishObject.getVideo().isThumbUploaded()) {
                uploadThumb();
            } else {
                // A feed already on the draft means the publish request succeeded, so only
                // navigation remains.
                if (publishObject.getFeed() == null) {
                    submitPublish();
                } else {
                    navigateToMyZone();
                }
            }
        } else if (publishObject.getType() == TYPE_PICTURE
                && publishObject.getPictures() != null
                && publishObject.getPictures().size() > 0) {
            // Stays true only if the loop finds no picture left to upload; with flags true, false,
            // true the loop starts uploadPictureAt(1) and clears it.
            boolean b = true;
            for (int i = 0; i < publishObject.getPictures().size(); i++) {
                if (!publishObject.getPictures().get(i).isUploaded()) {
                    uploadPictureAt(i);
                    b = false;
                    break;
                }
            }
            if (b) { // all uploaded
                if (publishObject.getFeed() == null) {
                    submitPublish();
                } else {
                    navigateToMyZone();
                }
            }
        }
    }

    /**
     * Informs the user with a single acknowledge button; closing it does nothing further.
     */
    final void showResourceLimitedDialog() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);

        confirmDialog.setMessage(getResources().getString(R.string.publish_resource_limited));
        confirmDialog.setSingleButton(getResources().getString(R.string.know), null);

        confirmDialog.show();
    }

    /**
     * Writes the draft and the current video item as JSON under two keys, both read back in
     * onCreate; draft edits and upload steps call it right after changing the draft.
     */
    final void saveUnfinishedFeed() {
        FileUtils.put(this, "saved.unfinish.feed", JSON.toJSONString(publishObject));
        FileUtils.put(this, "saved.unfinish.video", JSON.toJSONString(videoItem));
    }

    /**
     * Copies the trimmed video into local media on a background thread, only for video drafts
     * marked to save that have a video path; the path is read again on that thread when it runs.
     */
    final void cacheVideoInBackground() {
        if (publishObject == null || !publishObject.isSave() || publishObject.getType() != TYPE_VIDEO
                || publishObject.getVideo() == null || TextUtils.isEmpty(publishObject.getVideo().getVideoPath())) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                localMediaService.saveVideo(publishObject.getVideo().getVideoPath());
            }
        }).start();

    }

    /**
     * Gives each file in the draft an upload name if it lacks one. timestamp is refreshed first,
     * but existing names are kept, so a resumed draft uploads under the names it already had.
     * Video and thumbnail pass null as the path part and so differ only by extension, while each
     * picture uses its object hash code to keep names apart.
     */
    private void fillOutputNames() {
        timestamp = System.currentTimeMillis();

        if (publishObject.getVideo() != null) {
            if (TextUtils.isEmpty(publishObject.getVideo().getVideoOutputName())) {
                publishObject.getVideo().setVideoOutputName(buildOutputName(null, getFileExtension(publishObject.getVideo().getVideoPath())));
            }
            if (TextUtils.isEmpty(publishObject.getVideo().getThumbOutputName())) {
                publishObject.getVideo().setThumbOutputName(buildOutputName(null, getFileExtension(publishObject.getVideo().getThumbPath())));
            }
        }

        if (publishObject.getPictures() != null) {
            for (PublishObject.Picture picture : publishObject.getPictures()) {
                if (TextUtils.isEmpty(picture.getOutputName())) {
                    picture.setOutputName(buildOutputName(picture.hashCode() + "", getFileExtension(picture.getPath())));
                }
            }
        }
    }

    /**
     * Shows the chosen place name, or clears the label when the draft has none.
     */
    private void updatePoiText() {
        if (!TextUtils.isEmpty(publishObject.getPoi())) {
            poiText.setText(publishObject.getPoi());
        } else {
            poiText.setText("");
        }
    }

    /**
     * Shows the visibility row only for video drafts, with icon and label matching isOpen.
     */
    final void updateOpenState() {
        if (publishObject.getType() == TYPE_VIDEO) {
            operationContainer.setVisibility(View.VISIBLE);
            operationImage.setImageResource(publishObject.isOpen() ? R.mipmap.ic_publish_public : R.mipmap.ic_publish_lock);
            operationValue.setText(getResources().getString(publishObject.isOpen() ? R.string.publish_open_public : R.string.publish_open_lock));
        } else {
            operationContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Enables publishing once the draft has something to send, at least one picture or a video;
     * otherwise the button is dimmed to 40 percent opacity and disabled.
     */
    private void updatePublishButton() {
        if (this.publishObject != null && this.publishObject.getType() == PublishActivity.TYPE_PICTURE
                && this.publishObject.getPictures() != null
                && this.publishObject.getPictures().size() > 0) {
            this.publishButton.setAlpha(1f);
            this.publishButton.setEnabled(true);
        } else if (this.publishObject != null && this.publishObject.getType() == PublishActivity.TYPE_VIDEO
                && this.publishObject.getVideo() != null) {
            this.publishButton.setAlpha(1f);
            this.publishButton.setEnabled(true);
        } else {
            this.publishButton.setAlpha(0.4f);
            this.publishButton.setEnabled(false);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // The location picker returns latitude, longitude and place name as string extras; a
            // cancel keeps the previous location.
            case REQUEST_LOCATION:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        publishObject.setCoordinatesLat(data.getStringExtra("latitude"));
                        publishObject.setCoordinatesLng(data.getStringExtra("longitude"));
                        publishObject.setPoi(data.getStringExtra("poi"));
                        saveUnfinishedFeed();
                        updatePoiText();
                    }
                }
                break;
            case REQUEST_PICTURES:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // The gallery returns the whole new selection, so the list is rebuilt
                        // rather than appended. Pictures already in the draft are reused by path,
                        // keeping their upload flag and output name, and only new ones are
                        // created.
                        final ArrayList<String> paths = data.getStringArrayListExtra("fileNameList");
                        List<PublishObject.Picture> pictures = new ArrayList<>();
                        if (paths != null) {
                            for (String fileName : paths) {
                                DBLocalMediaItem item = localMediaService.getByFileName(fileName);
                                PublishObject.Picture picture = findPictureByPath(item.getPath());
                                if (picture == null) {
                                    picture = createPicture(item);
                                }
                                if (TextUtils.isEmpty(picture.getOutputName())) {
                                    // New pictures get a name built from the timestamp of the last
                                    // fillOutputNames call.
                                    picture.setOutputName(buildOutputName(picture.hashCode() + "", getFileExtension(picture.getPath())));
                                }
                                pictures.add(picture);
                            }
                        }
                        // The list is replaced even when no paths came back, which leaves the
                        // draft with an empty picture list.
                        publishObject.setPictures(pictures);
                        updatePublishButton();
                        saveUnfinishedFeed();
                        mediaAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case REQUEST_PICK:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        final ArrayList<String> paths = data.getStringArrayListExtra("fileNameList");
                        if (paths != null && paths.size() > 0) {
                            // Only the first chosen file is used; it becomes videoItem and goes to
                            // trimming, whose result arrives as REQUEST_TRIM.
                            startVideoTrim(localMediaService.getByFileName(paths.get(0)));
                        }
                    }
                }
                break;
            case REQUEST_TRIM:
                if (resultCode == RESULT_OK && data != null) {
                    // A successful trim means a video exists, so later trim cancels no longer
                    // close the screen.
                    shouldFinishOnCancel = false;
                    // A new Video replaces any old one, so upload flags and output names start
                    // empty and fillOutputNames builds fresh names with a new timestamp.
                    PublishObject.Video video = new PublishObject.Video();
                    video.setVideoPath(data.getStringExtra("resultFile"));
                    video.setThumbPath(data.getStringExtra("resultFileThumb"));
                    video.setHevc(data.getBooleanExtra("isHevc", false));

                    int width = 1920;
                    int height = 1080;
                    // Falls back to 1920 by 1080 unless both sizes are positive; a result with
                    // width 720 and no height keeps the fallback.
                    if (data.getIntExtra("width", -1) > 0 && data.getIntExtra("height", -1) > 0) {
                        width = data.getIntExtra("width", -1);
                        height = data.getIntExtra("height", -1);
                    }
                    video.setVideoWidth(width);
                    video.setVideoHeight(height);

                    video.setStartTime(data.getLongExtra("startTime", 0));
                    video.setEndTime(data.getLongExtra("endTime", 0));
                    publishObject.setVideo(video);
                    fillOutputNames();
                    updatePublishButton();
                    saveUnfinishedFeed();
                    mediaAdapter.notifyDataSetChanged();
                } else {
                    // Cancelled or empty trim result: closes the screen only while no trim has
                    // succeeded yet.
                    if (shouldFinishOnCancel) {
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Asks before leaving when the draft has a place, text, a video, or at least one picture;
        // an empty draft leaves at once and its saved value is not cleared.
        if (publishObject != null &&
                (!TextUtils.isEmpty(publishObject.getPoi()) || !TextUtils.isEmpty(publishObject.getText())
                        || (publishObject.getType() == TYPE_VIDEO && (publishObject.getVideo() != null))
                        || (publishObject.getType() == TYPE_PICTURE && (publishObject.getPictures() != null) && publishObject.getPictures().size() > 0))) {
            final ConfirmDialog confirmDialog = new ConfirmDialog(this);

            confirmDialog.setMessage(getResources().getString(R.string.publish_exit));
            confirmDialog.setNegativeButton(getResources().getString(R.string.cancel), null);
            confirmDialog.setPositiveButton(getResources().getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the saved draft, then calls the base class directly so this
                    // confirmation is not shown again.
                    clearUnfinishedFeed();
                    PublishActivity.super.onBackPressed();
                }
            });

            confirmDialog.show();
        } else {
            super.onBackPressed();
        }
    }
    @Override
    public void onClick(View v) {
        // Taps that ClickGuard.isFastClick reports are dropped before any action runs.
        if (ClickGuard.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.publish_return:
                onBackPressed();
                break;
            case R.id.publish:
                // On a mobile network the user first confirms a message with the total size of
                // local files; the size counts every file, including ones already uploaded.
                if (ActivityTracker.isMobileNetwork(ActivityTracker.getNetworkType())) {
                    final ConfirmDialog confirmDialog = new ConfirmDialog(this);

                    confirmDialog.setMessage(getResources().getString(R.string.publish_large_file_on_4g, FileSizeUtils.format(getTotalFileSize(), null, 0)));
                    confirmDialog.setNegativeButton(getResources().getString(R.string.cancel), null);
                    confirmDialog.setPositiveButton(getResources().getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dispatchPublish();
                        }
                    });
                    confirmDialog.show();
                } else {
                    dispatchPublish();
                }
                break;
            case R.id.location:
                startActivityForResult(new Intent(this, PublishLocationActivity.class), REQUEST_LOCATION);
                break;

            case R.id.wx_timeline_icon:
                toggleShareType(SHARE_WX_TIMELINE);
                break;
            case R.id.wx_icon:
                toggleShareType(SHARE_WX);
                break;
            case R.id.wb_icon:
                toggleShareType(SHARE_WB);
                break;

            case R.id.op_container:
                // Visibility picker: position 0 is public and 1 is locked, with the current state
                // preselected; each choice is saved and the row redrawn.
                final OptionsDialog optionsDialog = new OptionsDialog(this);
                List<String> options = new ArrayList<>();
                options.add(getResources().getString(R.string.publish_open_public));
                options.add(getResources().getString(R.string.publish_open_lock));
                optionsDialog.setItems(options, publishObject.isOpen() ? 0 : 1, false, R.color.my_zone, R.color.text_color_666);
                optionsDialog.setOnItemClickListener(new OptionsDialog.OnItemClickListener() {
                    @Override
                    public void onClick(int position) {
                        switch (position) {
                            case 0:
                                publishObject.setOpen(true);
                                saveUnfinishedFeed();
                                updateOpenState();
                                break;
                            case 1:
                                publishObject.setOpen(false);
                                saveUnfinishedFeed();
                                updateOpenState();
                                break;
                        }
                    }
                });
                optionsDialog.show();
                break;
        }
    }

    /**
     * Where the draft comes from, in order: the saved instance state, then the launch intent, then
     * the saved unfinished draft. A video item starts a new video draft and goes straight to
     * trimming. onSaveInstanceState stores the draft and the video item under another key, so after
     * a restore no second trim is started. With no source at all the screen closes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        hideTitleBar();

        imageLoader = ImageLoaderFactory.get(this);
        localMediaService = LocalMediaService.getInstance(this);
        snsManager = BaseApplication.from(this).getSnsManager();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_DELETE_FILE);
        // The delete receiver is registered before the draft is loaded, so onDestroy can
        // unregister it even when the screen finishes early below.
        LocalBroadcastManager.getInstance(this).registerReceiver(deleteFileReceiver, intentFilter);

        String json;
        String videoJson;

        if (savedInstanceState != null) {
            json = savedInstanceState.getString(EXTRA_PUBLISH_OBJECT);
            videoJson = savedInstanceState.getString(EXTRA_VIDEO_ITEM);
        } else {
            json = getIntent().getStringExtra(EXTRA_PUBLISH_OBJECT);
            videoJson = getIntent().getStringExtra(EXTRA_VIDEO_ITEM);
        }
        // A video item means a fresh public video draft not marked to save, with no text or media
        // yet; the video is added when trimming returns.
        if (!TextUtils.isEmpty(videoJson)) {
            publishObject = new PublishObject();
            publishObject.setType(TYPE_VIDEO);
            publishObject.setOpen(true);
            publishObject.setSave(false);

            startVideoTrim(JSON.parseObject(videoJson, DBLocalMediaItem.class));
        } else {
            if (TextUtils.isEmpty(json)) {
                // With nothing from the bundle or intent, falls back to the saved unfinished
                // draft; if that is empty as well, the screen closes.
                json = (String) FileUtils.get(this, "saved.unfinish.feed", "");
            }
            if (TextUtils.isEmpty(json)) {
                finish();
                return;
            }
            publishObject = JSON.parseObject(json, PublishObject.class);
            String itemJson = savedInstanceState != null ? savedInstanceState.getString("draftVideoItem") : null;
            // The video item paired with the draft comes from the saved state when present,
            // otherwise from the draft file written by saveUnfinishedFeed.
            videoItem = JSON.parseObject(TextUtils.isEmpty(itemJson) ? (String) FileUtils.get(this, "saved.unfinish.video", "") : itemJson, DBLocalMediaItem.class);
        }
        // For a new video draft nothing is named yet; the trim result calls fillOutputNames again
        // once the video exists.
        fillOutputNames();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteFileReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are stored as JSON strings, the same form onCreate parses back.
        outState.putString(EXTRA_PUBLISH_OBJECT, JSON.toJSONString(publishObject));
        outState.putString("draftVideoItem", JSON.toJSONString(videoItem));
    }

    private void startVideoTrim(DBLocalMediaItem videoItem) {
        // Remembers the chosen item as videoItem so the upload steps and saveUnfinishedFeed can
        // use its device fields, then opens the trim screen through an implicit action.
        this.videoItem = videoItem;

        Intent tintent = new Intent("com.mibetro.midrive.action.video.trim");
        tintent.addCategory(Intent.CATEGORY_DEFAULT);
        tintent.putExtra(EXTRA_FILE, this.videoItem.getPath());
        // Uses the item's creation time as the start, or the current time when the item has none.
        tintent.putExtra("videoStart", this.videoItem.getCreateTimeStamp() != null ? this.videoItem.getCreateTimeStamp() : System.currentTimeMillis());
        tintent.putExtra("hevc", videoItem.getHevc());
        startActivityForResult(tintent, REQUEST_TRIM);
    }

    /**
     * Picking the active target turns sharing off; picking another switches to it unless its app
     * is not installed, in which case a notice is shown and the selection stays unchanged. The
     * icons are then redrawn so that one or none shows as active.
     */
    private void toggleShareType(int shareType) {
        if (this.shareType == shareType) {
            this.shareType = 0;
        } else {
            if ((shareType == SHARE_WX_TIMELINE || shareType == SHARE_WX) && !snsManager.isWXInstalled(PublishActivity.this)) {
                final ConfirmDialog confirmDialog = new ConfirmDialog(PublishActivity.this);

                confirmDialog.setMessage(getResources().getString(R.string.wx_share_not_install));
                confirmDialog.setSingleButton(getResources().getString(R.string.know), null);

                confirmDialog.show();
                return;
            }
            if (shareType == SHARE_WB && !snsManager.isWBInstalled(PublishActivity.this)) {
                final ConfirmDialog confirmDialog = new ConfirmDialog(PublishActivity.this);

                confirmDialog.setMessage(getResources().getString(R.string.wb_share_not_install));
                confirmDialog.setSingleButton(getResources().getString(R.string.know), null);

                confirmDialog.show();
                return;
            }
            this.shareType = shareType;
        }

        if (this.shareType == SHARE_WX_TIMELINE) {
            wxTimelineIcon.setImageResource(R.mipmap.ic_publish_wx_time_line_normal);
        } else {
            wxTimelineIcon.setImageResource(R.mipmap.ic_publish_wx_time_line_disable);
        }

        if (this.shareType == SHARE_WX) {
            wxIcon.setImageResource(R.mipmap.ic_publish_wx_normal);
        } else {
            wxIcon.setImageResource(R.mipmap.ic_publish_wx_disable);
        }

        if (this.shareType == SHARE_WB) {
            wbIcon.setImageResource(R.mipmap.ic_publish_wb_normal);
        } else {
            wbIcon.setImageResource(R.mipmap.ic_publish_wb_disable);
        }
    }

    private void uploadPictureAt(final int pos) {
        // Progress is the share of pictures before pos: with 4 pictures, pos 2 gives 2 * 100 / 4 =
        // 50, and pos 4 gives 100 just before publishing.
        int progress = pos * 100 / publishObject.getPictures().size();
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.publish_progress));
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.startAnimation();
            publishButton.setKeepScreenOn(true);
        }
        // Zero is shown as an empty label rather than 0%.
        progressDialog.setProgress(progress == 0 ? "" : progress + "%", progress);

        // Past the last picture the chain ends in submitPublish; otherwise the picture at pos is
        // skipped if already uploaded or uploaded now, and each success recurses to pos + 1.
        if (pos >= publishObject.getPictures().size()) {
            submitPublish();
        } else {
            final PublishObject.Picture picture = publishObject.getPictures().get(pos);
            if (picture.isUploaded()) {
                uploadPictureAt(pos + 1);
            } else {
                FileUploader uploader = new FileUploader(this, new NetCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        picture.setUploaded(true);
                        saveUnfinishedFeed();
                        uploadPictureAt(pos + 1);
                    }

                    @Override
                    public void onError(BaseResult result) {
                        // An error stops the chain; pictures already uploaded keep their saved
                        // flags, so the next publish tap resumes at this picture.
                        progressDialog.dismiss();
                        publishButton.setKeepScreenOn(false);
                        showToast(result.getDesc());
                    }

                    @Override
                    public void onRequestFinish() {

                    }
                });
                // Each picture carries its own device fields and start time, while location and
                // place come from the draft.
                uploader.uploadPicture(picture.getDeviceType(),
                        picture.getDeviceModule(),
                        picture.getDeviceChannel(),
                        picture.getDeviceId(),
                        publishObject.getCoordinatesLat(),
                        publishObject.getCoordinatesLng(),
                        publishObject.getPoi(),
                        picture.getStartTime(),
                        picture.getOutputName());
            }
        }
    }

    /**
     * Removes the media with the given path from the draft.
     */
    final void removeMedia(String path) {
        // For picture drafts removes only the first picture with this path and then saves and
        // refreshes; for video drafts clears the video only if its path matches. Any other case
        // changes nothing, and path must not be null.
        if (publishObject != null
                && publishObject.getType() == TYPE_PICTURE
                && publishObject.getPictures() != null
                && publishObject.getPictures().size() > 0) {
            for (Iterator<PublishObject.Picture> iterator = publishObject.getPictures().iterator(); iterator.hasNext(); ) {
                PublishObject.Picture cur = iterator.next();
                if (cur != null && path.equals(cur.getPath())) {
                    iterator.remove();
                    break;
                }
            }
            updatePublishButton();
            saveUnfinishedFeed();
            mediaAdapter.notifyDataSetChanged();
        } else if (publishObject != null && publishObject.getType() == TYPE_VIDEO &&
                publishObject.getVideo() != null && path.equals(publishObject.getVideo().getVideoPath())) {
            publishObject.setVideo(null);
            updatePublishButton();
            saveUnfinishedFeed();
            mediaAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the draft picture whose path equals path, or null when path is empty, the list is
     * null or empty, or nothing matches.
     */
    private PublishObject.Picture findPictureByPath(String path) {
        List<PublishObject.Picture> pictures = publishObject.getPictures();
        if (pictures != null && pictures.size() > 0) {
            for (PublishObject.Picture picture : pictures) {
                if (!TextUtils.isEmpty(path) && path.equals(picture.getPath())) {
                    return picture;
                }
            }
        }
        return null;
    }

    /**
     * Reads the draft on every call, so notifyDataSetChanged after any draft change is enough to
     * refresh the strip.
     */
    class MediaAdapter extends RecyclerView.Adapter<MediaViewHolder> {

        @Override
        public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_VIDEO_LANDSCAPE || viewType == VIEW_TYPE_VIDEO_PORTRAIT) {
                return new MediaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_publish_video, parent , false), viewType);
            } else if (viewType == VIEW_TYPE_PICTURE) {
                return new MediaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_publish_picture, parent , false), viewType);
            }
            return new MediaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_publish_add, parent , false), viewType);
        }

        @Override
        public void onBindViewHolder(MediaViewHolder holder, int position) {
            // Video cells load the thumbnail file and picture cells the picture file; the add cell
            // has no image to bind.
            if (getItemViewType(position) == VIEW_TYPE_VIDEO_LANDSCAPE || getItemViewType(position) == VIEW_TYPE_VIDEO_PORTRAIT) {
                imageLoader.loadImage("file://" + publishObject.getVideo().getThumbPath(), holder.imageView, true);
            } else if (getItemViewType(position) == VIEW_TYPE_PICTURE) {
                PublishObject.Picture picture = publishObject.getPictures().get(position);
                imageLoader.loadPicture("file://" + picture.getPath(), holder.imageView);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Video drafts have one cell: the video, or an add cell when none is set. The cell is
            // portrait when width over height is below 1.7; 1920 by 1080 gives about 1.78 and is
            // landscape, 1280 by 960 gives 1.33 and is portrait.
            if (publishObject.getType() == TYPE_VIDEO) {
                if (publishObject.getVideo() != null) {
                    if (1f * publishObject.getVideo().getVideoWidth() / publishObject.getVideo().getVideoHeight() < 1.7f) {
                        return VIEW_TYPE_VIDEO_PORTRAIT;
                    } else {
                        return VIEW_TYPE_VIDEO_LANDSCAPE;
                    }
                } else {
                    return VIEW_TYPE_ADD;
                }
            }
            // Picture drafts show a picture at positions below both the list size and 9, and an
            // add cell after them.
            if (publishObject.getPictures() != null && position < publishObject.getPictures().size() && position < 9) {
                return VIEW_TYPE_PICTURE;
            }
            return VIEW_TYPE_ADD;
        }

        @Override
        public int getItemCount() {
            if (publishObject == null) {
                return 0;
            }
            // Picture cells are capped at 9: 3 pictures give 4 cells, the last being the add cell,
            // while 9 or more give exactly 9 cells and no add cell. An empty or null picture list
            // gives only the add cell.
            if (publishObject.getType() == TYPE_VIDEO) {
                return 1;
            }
            if (publishObject.getPictures() != null && publishObject.getPictures().size() > 0) {
                if (publishObject.getPictures().size() >= 9) {
                    return 9;
                } else {
                    return publishObject.getPictures().size() + 1;
                }
            }
            return 1;
        }
    }

    /**
     * Holds one strip cell; the constructor sizes video cells and the click handler routes by cell
     * type.
     */
    class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;

        public MediaViewHolder(View itemView, int viewType) {
            super(itemView);

            // Only media cells have an image view; the add cell keeps its inflated layout.
            if (viewType == VIEW_TYPE_VIDEO_LANDSCAPE || viewType == VIEW_TYPE_VIDEO_PORTRAIT || viewType == VIEW_TYPE_PICTURE) {
                imageView = (ImageView) itemView.findViewById(R.id.img);
                if (viewType == VIEW_TYPE_VIDEO_LANDSCAPE) {
                    // Landscape cells are 96 dp tall, with width following the video's aspect
                    // ratio: for height h pixels, 1920 by 1080 gives h * 1920 / 1080, the same as
                    // the 16:9 default used without a video.
                    float height = DensityUtils.dpToPx(getResources(), 96);
                    float width = 16 * height / 9;
                    if (publishObject.getVideo() != null) {
                        width = height * publishObject.getVideo().getVideoWidth() / publishObject.getVideo().getVideoHeight();
                    }
                    ViewGroup.LayoutParams params = itemView.getLayoutParams();
                    params.height = (int) height;
                    params.width = (int) width;
                    itemView.setLayoutParams(params);
                } else if (viewType == VIEW_TYPE_VIDEO_PORTRAIT) {
                    // Portrait cells use the same rule with a 4:3 default; 1280 by 960 gives width
                    // h * 1280 / 960, equal to that default.
                    float height = DensityUtils.dpToPx(getResources(), 96);
                    float width = 4 * height / 3;
                    if (publishObject.getVideo() != null) {
                        width = height * publishObject.getVideo().getVideoWidth() / publishObject.getVideo().getVideoHeight();
                    }
                    ViewGroup.LayoutParams params = itemView.getLayoutParams();
                    params.height = (int) height;
                    params.width = (int) width;
                    itemView.setLayoutParams(params);
                }
            }
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // A picture cell opens the photo viewer with every draft path and the tapped position.
            if (getItemViewType() == VIEW_TYPE_PICTURE && publishObject.getType() == TYPE_PICTURE) {
                ArrayList<String> strings = new ArrayList<>();
                for (PublishObject.Picture picture : publishObject.getPictures()) {
                    strings.add(picture.getPath());
                }
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("file_list", strings);
                bundle.putInt("file_pos", getAdapterPosition());
                ActivityNavigator.start(PublishActivity.this, PublishPhotoViewerActivity.class, bundle);
            } else if ((getItemViewType() == VIEW_TYPE_VIDEO_LANDSCAPE || getItemViewType() == VIEW_TYPE_VIDEO_PORTRAIT) && publishObject.getType() == TYPE_VIDEO && publishObject.getVideo() != null) {
                Bundle bundle = new Bundle();
                bundle.putString("url", publishObject.getVideo().getVideoPath());
                bundle.putBoolean("hevc", publishObject.getVideo().isHevc());
                ActivityNavigator.start(PublishActivity.this, PublishVideoViewerActivity.class, bundle);
            } else if (getItemViewType() == VIEW_TYPE_ADD) {
                if (publishObject.getType() == TYPE_PICTURE) {
                    final ArrayList<String> selectedPaths = new ArrayList<>();
                    if (publishObject.getPictures() != null) {
                        for (PublishObject.Picture picture : publishObject.getPictures()) {
                            selectedPaths.add(picture.getPath());
                        }
                    }
                    PublishActivity.this.runWithPermission(new CallBack() {
                        @Override
                        public void cb() {
                            MyGalleryActivity.lunchWithFiles(PublishActivity.this, REQUEST_PICTURES, DBLocalMediaItem.LONG_PRESS_STATUS_MULTI_WITH_SELECT, selectedPaths, DBLocalMediaItem.TYPE_PHOTO, DBLocalMediaItem.TYPE_VIDEO);
                        }
                    }, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                } else if (publishObject.getType() == TYPE_VIDEO) {
                    PublishActivity.this.runWithPermission(new CallBack() {
                        @Override
                        public void cb() {
                            MyGalleryActivity.lunchWithFile(PublishActivity.this, REQUEST_PICK, DBLocalMediaItem.TYPE_PHOTO, DBLocalMediaItem.TYPE_VIDEO);
                        }
                    }, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                }
            }
        }
    }

    /**
     * Returns the text from the last dot to the end, dot included, or an empty string when there
     * is no dot; a.mp4 gives .mp4. fileName must not be null.
     */
    public String getFileExtension(String fileName) {
        String extension = "";
        int i = fileName.lastIndexOf(".");
        if (i >= 0) {
            extension = fileName.substring(i, fileName.length());
        }

        return extension;
    }

    // lunch video publish
    public static void startWithVideo(Context context, DBLocalMediaItem videoItem) {
        // Starts a new video draft; onCreate sees EXTRA_VIDEO_ITEM and goes straight to trimming.
        Intent intent = new Intent(context, PublishActivity.class);
        intent.putExtra(EXTRA_VIDEO_ITEM, JSON.toJSONString(videoItem));
        context.startActivity(intent);
    }

    // lunch picture publish
    public static void startWithPictures(Context context, DBLocalMediaItem... pictures) {
        // Builds a picture draft from the given items in argument order and passes it as JSON;
        // visibility is not set here, and output names are added by fillOutputNames in onCreate.
        final PublishObject publishObject = new PublishObject();
        publishObject.setType(TYPE_PICTURE);
        List<PublishObject.Picture> pictureList = new ArrayList<>();
        for (DBLocalMediaItem item : pictures) {
            PublishObject.Picture picture = createPicture(item);
            pictureList.add(picture);
        }
        publishObject.setPictures(pictureList);

        Intent intent = new Intent(context, PublishActivity.class);
        intent.putExtra(EXTRA_PUBLISH_OBJECT, JSON.toJSONString(publishObject));
        context.startActivity(intent);
    }

    /**
     * Copies device identity, file path and creation time from a media item; no upload flag or
     * output name is set here.
     */
    private static PublishObject.Picture createPicture(DBLocalMediaItem item) {
        PublishObject.Picture picture = new PublishObject.Picture();
        picture.setDeviceType(item.getDeviceType());
        picture.setDeviceModule(item.getDeviceModule());
        picture.setDeviceChannel(item.getChannel());
        picture.setDeviceId(item.getDeviceId());
        picture.setPath(item.getPath());
        picture.setStartTime(item.getCreateTimeStamp());
        return picture;
    }

    /**
     * Hashes the user ID, a space, the timestamp and path, then appends the extension and
     * upper-cases the whole result, so .mp4 ends as .MP4. A null path is appended as the text null
     * by string concatenation.
     */
    public String buildOutputName(String path, String extension) {
        String outputName = BaseApplication.from(this).getCurrentUser().getUserID() + " " + timestamp + path;

        return (HashUtils.hash(outputName) + extension).toUpperCase();
    }

    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);

        // msg.obj is cast to String for every code, so senders must always put a file name there.
        String data = (String) msg.obj;
        int progress = msg.arg1;
        int progressPart = 0;
        switch (msg.what) {
            // Marks the named file uploaded and continues its chain. For video, a name equal to
            // the video token's file name means the video, and any other name the thumbnail; for
            // pictures the matching picture is flagged and uploading goes on from the next index.
            case STATUS_PREPARING:
                if (publishObject.getType() == TYPE_VIDEO) {
                    if (data.equals(publishObject.getVideo().getVideoUploadToken().getFileName())) {
                        publishObject.getVideo().setVideoUploaded(true);
                        saveUnfinishedFeed();
                        uploadThumb();
                    } else {
                        publishObject.getVideo().setThumbUploaded(true);
                        saveUnfinishedFeed();
                        submitPublish();
                    }
                } else {
                    for (int i = 0; i < publishObject.getPictures().size(); i++) {
                        PublishObject.Picture picture = publishObject.getPictures().get(i);
                        if (data.equals(picture.getUploadToken().getFileName())) {
                            picture.setUploaded(true);
                            saveUnfinishedFeed();
                            uploadPictureAt(i + 1);
                            break;
                        }
                    }
                }
                break;

            case STATUS_UPLOADING:
                // Ends the chain with a network error toast; upload flags stay as saved, so the
                // next publish tap resumes.
                progressDialog.dismiss();
                publishButton.setKeepScreenOn(false);
                showToast(getResources().getString(R.string.net_error));
                break;
            case STATUS_PUBLISHING:
                // Maps one file's percentage onto the whole job; for the video branch 50 percent
                // becomes 50 * 90 / 100 = 45.
                if (publishObject.getType() == TYPE_VIDEO) {
                    if (data.equals(publishObject.getVideo().getVideoUploadToken().getFileName())) {
                        // the video takes the first 90 percent
                        progressPart = progress * 90 / 100;
                    } else {
                        // The thumbnail fills the last tenth: 50 percent gives 50 / 10 + 90 = 95.
                        progressPart = progress / 10 + 90;
                    }
                } else {
                    for (int i = 0; i < publishObject.getPictures().size(); i++) {
                        if (data.equals(publishObject.getPictures().get(i).getUploadToken().getFileName())) {
                            // Each of n pictures owns a 100 / n slice: with 4 pictures, index 1 at
                            // 60 percent gives 25 + 15 = 40. A name matching no picture leaves 0,
                            // shown as an empty label.
                            progressPart = i * 100 / publishObject.getPictures().size() + progress / publishObject.getPictures().size();
                            break;
                        }
                    }
                }
                progressDialog.setProgress(progressPart == 0 ? "" : progressPart + "%", progressPart);
                break;
            case STATUS_UPLOADED:
                // Only releases the keep-screen-on flag; the dialog stays as it is.
                publishButton.setKeepScreenOn(false);
                break;
        }
    }

    /**
     * Connection made for each bindUploadService call; it remembers the file to upload and starts
     * the upload as soon as the service binds.
     */
    class MyServiceConnection implements ServiceConnection {

        private String fileAccessKey;
        private String fileName;
        private String filePath;

        public MyServiceConnection(String fileAccessKey, String fileName, String filePath) {
            this.fileAccessKey = fileAccessKey;
            this.fileName = fileName;
            this.filePath = filePath;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the binder in the UploadController interface and keeps it in uploadController;
            // a RemoteException from the upload call is only printed.
            uploadController = UploadController.Stub.asInterface(service);
            try {
                uploadController.upload(fileAccessKey, fileName, filePath);
            }catch (RemoteException e){
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    public void bindUploadService(String fileAccessKey, String fileName, String filePath) {
        // Binds by action, limited to this app's package, and BIND_AUTO_CREATE creates the service
        // if it is not running; the connection object is not kept anywhere here.
        Intent intent1 = new Intent("com.mibetro.midrive.action.qiniuuploadservice");
        intent1.setPackage(getPackageName());
        bindService(intent1, new MyServiceConnection(fileAccessKey, fileName, filePath), BIND_AUTO_CREATE);

    }

}
