/*
 * Shows the logged-in user's camera photos in a four-column grid under date headers, and lets the
 * user pick photos and download them one at a time. initData fetches the list, and loadPhotoData
 * flattens it into mDataList, with headers and photos interleaved, plus a parallel URL list for
 * the full-screen viewer. MyAdapter and VideoHolder render mDataList. In select mode, taps flip
 * PhotoItem.checked and calulateSelected rebuilds mSelected. The download action copies the
 * selected URLs into mDownLoadList, which startDownload drains from the front, one completion
 * callback at a time, while mStopped pauses that chain during the cancel confirmation.
 */
package com.mibetro.midrive.app.ui.activity.manager;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.interactor.cardvrapi.ApiCardvrPhotoList;
import com.mibetro.midrive.app.model.CardvrPhoto;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.gallery.photo.PhotoViewerActivity;
import com.mibetro.midrive.app.utils.Utils;
import io.reactivex.functions.Action;
import com.mibetro.midrive.base.service.IImageLoader;
import com.mibetro.midrive.base.service.ServiceManager;
import com.mibetro.midrive.base.ui.Listener.SelectModeLisener;
import com.mibetro.midrive.base.ui.view.CustomDialog;
import com.mibetro.midrive.base.ui.view.ProgressHorizontalDialog;
import com.mibetro.midrive.base.util.NetworkUtils;
import com.mibetro.midrive.base.util.DensityUtils;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadServer;
import com.mibetro.midrive.download.file.FileNameGenerator;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhotoBrowserActivity extends BaseActivity {
    /**
     * Row types from getItemViewType: label rows (date headers) span all 4 columns, item rows
     * (photos) take one column.
     */
    private final static int VIDEO_TYPE_LABEL = 1;
    private final static int VIDEO_TYPE_ITEM = 2;
    private IImageLoader mImageLoader;
    private SimpleDateFormat mDisplayDateFormat;
    /**
     * Parses each photo's date string as year, month and day; the result is re-formatted with
     * mDisplayDateFormat to make the group label.
     */
    private SimpleDateFormat mDataDateFormat = new SimpleDateFormat("yyyyMMdd");
    private SimpleDateFormat mDataTimeFormat = new SimpleDateFormat("HHmmss");
    private String mUserName;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mGridLayoutManager;
    private MyAdapter mMyAdapter;
    /**
     * Flat adapter list where each Group header is followed by the PhotoItems that share its
     * label; indexes here are adapter positions.
     */
    private List<Item> mDataList = new ArrayList<>();
    /**
     * Image URLs of the photos only, in the same order as the PhotoItems, handed to the viewer
     * together with an index into it.
     */
    private ArrayList<String> mPhotoUrlList = new ArrayList<>();
    private boolean mSelectModel;
    /**
     * Rebuilt from the checked flags by calulateSelected on each toggle and cleared when select
     * mode ends.
     */
    private List<PhotoItem> mSelected = new ArrayList<>();
    private DownloadServer mDownloadServer;
    /**
     * URL of the transfer in progress, kept so the close listener can stop it.
     */
    private String mCurrentDownload;
    /**
     * Download queue; the head is the active URL and is removed only when its transfer completes,
     * so a paused download restarts from the same file.
     */
    private List<String> mDownLoadList = new ArrayList<>();
    private ProgressHorizontalDialog mDownloadProgressDialog;
    /**
     * Queue size when the batch started; with the remaining size it gives the finished count shown
     * in the progress dialog.
     */
    private int mTotal;
    /**
     * True while the cancel confirmation is open, which makes startDownload return without
     * starting anything.
     */
    private boolean mStopped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_browser);
        // The display pattern comes from a string resource; photos whose dates format to the same
        // text share one header.
        mDisplayDateFormat = new SimpleDateFormat(getString(R.string.urgent_video_format));
        // Needs a logged-in user token; the user name is used both for the list query and for
        // building every image URL.
        mUserName = LoginManager.getInstance().getUserToken().getUserName();
        mImageLoader = ServiceManager.getImageService(this);
        initView();
        initData();
    }

    private void initView() {
        setTitle(getString(R.string.photo));
        mMyAdapter = new MyAdapter();
        mRecyclerView = (RecyclerView) findViewById(R.id.list);
        mRecyclerView.setItemAnimator(null);
        mGridLayoutManager = new GridLayoutManager(this, 4);
        // Headers take the full 4 spans, so the next photo always starts a new row at column 0.
        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mMyAdapter.getItemViewType(position) == VIDEO_TYPE_ITEM ? 1 : 4;

            }
        };
        // Span indexes are also asked for by DividerItemDecoration for each photo at layout time;
        // caching avoids recounting from the start of the list.
        spanSizeLookup.setSpanIndexCacheEnabled(true);
        mGridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        mRecyclerView.addItemDecoration(new DividerItemDecoration());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        mRecyclerView.setAdapter(mMyAdapter);
    }

    /**
     * On success the whole list is replaced (append is false); on error the message is shown and
     * the current list stays.
     */
    private void initData() {
        showCircleProgress();
        new ApiCardvrPhotoList(this, new ResponseHandler<List<CardvrPhoto>>() {
            @Override
            public void onResponse(List<CardvrPhoto> response) {
                hideCircleProgress();
                loadPhotoData(response, false);
            }

            @Override
            public void onErrorResponse(int error, String msg) {
                hideCircleProgress();
                showSnack(msg);
            }
        }).query(mUserName);
    }

    /**
     * With append true, the label of the last row is kept, so a batch whose first photos share
     * that date adds no repeated header. For example, if the list ends in group "A" and the batch
     * is dated A, A, B, two photos join A, then header B and one photo follow. With append false
     * both lists are cleared first, so a null or empty response leads to the empty screen.
     */
    public void loadPhotoData(List<CardvrPhoto> response, boolean append) {
        String lastGroup = null;
        if (append) {
            if (mDataList.size() > 0) {
                lastGroup = mDataList.get(mDataList.size() - 1).group;
            }
        } else {
            mDataList.clear();
            mPhotoUrlList.clear();
        }

        if (response != null && response.size() > 0) {
            for (CardvrPhoto item : response) {
                Date tmp = null;
                // An unparseable date leaves tmp null and the label becomes "--".
                try {
                    tmp = mDataDateFormat.parse(item.getDate());
                } catch (ParseException e) {
                }
                final String date = tmp != null ? mDisplayDateFormat.format(tmp) : "--";
                // A header is added only when the label differs from the previous row's, so one
                // date gets a single header only if its photos arrive next to each other.
                if (!date.equals(lastGroup)) {
                    mDataList.add(new Group(date));
                    lastGroup = date;
                }
                // URLs and PhotoItems are added in step, so a photo's index in mPhotoUrlList
                // equals its rank among the PhotoItems.
                mPhotoUrlList.add(item.getImageUrl(mUserName));
                mDataList.add(new PhotoItem(date, item));
            }
        }
        updateView();
    }

    private void updateView() {
        // A non-empty list shows the grid, hides the error view and offers the select button; an
        // empty one shows the full-screen empty message and hides the grid.
        if (mDataList != null && mDataList.size() > 0) {
            setNextButton(getString(R.string.select), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSelect();
                }
            });
            mRecyclerView.setVisibility(View.VISIBLE);
            hideFullScreenError();
            mMyAdapter.notifyDataSetChanged();
        } else {
            showFullScreenError(1, getString(R.string.manage_photo_empty));
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * The server is created on first use only. Files go to DCIM under the app's directory name and
     * are named from the URL's last path segment with any query removed. For example,
     * ".../img/P1.JPG?x=1" cuts after the last '/' and before '?', giving "P1.JPG". Without a '?',
     * lastIndexOf returns -1 and the segment runs to the end.
     */
    private void initDowloadServer() {
        if (mDownloadServer == null) {
            mDownloadServer = new DownloadServer.Builder(this)
                    .cacheDirectory(DownloadServer.getFileRoot(this, "DCIM/" + getString(R.string.app_dcim_directory_name))).fileNameGenerator(new FileNameGenerator() {
                @Override
                public String generate(String url) {
                    int start = url.lastIndexOf("/") + 1;
                    int end = url.lastIndexOf("?");
                    return end > 0 ? url.substring(start, end) : url.substring(start);
                }
            }).build();
        }
    }

    private void showStoragePermission() {
        // The queue is filled here, before exitSelectMode clears mSelected, and it follows list
        // order. With nothing selected, no permission is asked and nothing downloads.
        mDownLoadList.clear();
        if (mSelected.size() > 0) {
            for (PhotoItem photoItem : mSelected) {
                mDownLoadList.add(photoItem.cardvrPhoto.getImageUrl(mUserName));
            }

            // Downloading starts only from the callback run once write storage permission is
            // granted.
            requestPermissions(new Action() {
                @Override
                public void run() throws Exception {
                    downloadSelectPhoto();
                }
            }, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void downloadSelectPhoto() {
        // The network binding and the server are set up before the first request. mTotal is fixed
        // to the queue size, and progress starts at 0 of total.
        NetworkUtils.bindToWifiNetwork(this);
        initDowloadServer();
        mTotal = mDownLoadList.size();
        mStopped = false;
        mDownloadProgressDialog = new ProgressHorizontalDialog(this);
        mDownloadProgressDialog.setMessage(getString(R.string.manager_downloading));
        mDownloadProgressDialog.setPercent("0/" + mTotal, 0);
        mDownloadProgressDialog.setCloseListener(new ProgressHorizontalDialog.CloseListener() {
            @Override
            public void onClose() {
                mStopped = true;
                if (!TextUtils.isEmpty(mCurrentDownload)) {
                    mDownloadServer.stopDownload(mCurrentDownload);
                }
                CustomDialog dialog = new CustomDialog(PhotoBrowserActivity.this);
                dialog.setMessage(getString(R.string.download_cancel_message));
                dialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mStopped = false;
                        startDownload();
                    }
                });
                dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mStopped = false;
                        mCurrentDownload = null;
                        mTotal = 0;
                        mDownLoadList.clear();
                        mDownloadProgressDialog.cancel();
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mStopped = false;
                        startDownload();
                    }
                });
                dialog.show();
            }
        });
        mDownloadProgressDialog.show();
        startDownload();
    }

    private void startDownload() {
        // While paused, nothing starts; the chain resumes only when a dialog button clears
        // mStopped and calls this again.
        if (mStopped) {
            return;
        }
        // An empty queue means the batch is done: show full progress, close the dialog and report
        // success.
        if (mDownLoadList.size() <= 0) {
            mDownloadProgressDialog.setPercent(mTotal + "/" + mTotal, 100);
            mDownloadProgressDialog.dismiss();
            showSnack(getString(R.string.manager_download_photo_success));
            return;
        }

        // Progress uses integer division. For example, mTotal 3 with 2 queued gives finished 1,
        // "1/3" and 33 percent. mTotal is above zero here because a non-empty queue keeps its
        // starting size.
        int finished = mTotal - mDownLoadList.size();
        mDownloadProgressDialog.setPercent(finished + "/" + mTotal, finished * 100 / mTotal);
        mCurrentDownload = mDownLoadList.get(0);
        mDownloadServer.startDownload(mCurrentDownload, null, new DownloadListener() {
            @Override
            public void onProgress(long length, long progress) {
            }

            @Override
            public void onComplete(File file) {
                // If the queue was emptied by confirm or by an error before this completion
                // arrived, the chain stops here; otherwise the head is dropped and the next one
                // starts.
                if (mDownLoadList.size() <= 0) {
                    return;
                }
                mDownLoadList.remove(0);
                startDownload();
            }

            @Override
            public void onError() {
                // Any error ends the whole batch and resets all download state. The message
                // depends on Utils.isCardvrWifi: a disconnect notice, or a download failure.
                mStopped = false;
                mCurrentDownload = null;
                mTotal = 0;
                mDownLoadList.clear();
                mDownloadProgressDialog.dismiss();
                if (!Utils.isCardvrWifi(PhotoBrowserActivity.this)) {
                    showSnack(getString(R.string.manager_disconnect));
                } else {
                    showSnack(getString(R.string.download_fail));
                }
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void alreadyDownload() {
            }

            @Override
            public void onStorageUnavailable() {
                // Same reset as onError; with Utils.isCardvrWifi true, the snack reports that
                // storage is unavailable.
                mStopped = false;
                mCurrentDownload = null;
                mTotal = 0;
                mDownLoadList.clear();
                mDownloadProgressDialog.dismiss();
                if (!Utils.isCardvrWifi(PhotoBrowserActivity.this)) {
                    showSnack(getString(R.string.manager_disconnect));
                } else {
                    showSnack(getString(R.string.download_storage_unavailable));
                }
            }

            @Override
            public void onMD5() {
            }
        }, true);
    }


    /**
     * Scans the whole list on each toggle. The title shows the selected count, or the
     * empty-selection title when nothing is checked.
     */
    private void calulateSelected() {
        mSelected.clear();
        for (Item item : mDataList) {
            if (item instanceof PhotoItem) {
                PhotoItem photoItem = (PhotoItem) item;
                if (photoItem.checked) {
                    mSelected.add(photoItem);
                }
            }
        }
        if (mSelected.size() > 0) {
            setSelectModeTitle(getString(R.string.selected, String.valueOf(mSelected.size())));
        } else {
            setSelectModeTitle(getString(R.string.manage_photo_select_empty_title));
        }
    }


    private void startSelect() {
        // Entering select mode sets the flag and rebinds every row so checkboxes appear. The
        // action button queues the selection and asks for permission, then leaves select mode.
        // Leaving select mode unchecks all photos, clears mSelected and rebinds.
        startSelectMode(getString(R.string.manage_photo_select_empty_title), getString(R.string.download), new SelectModeLisener() {
            @Override
            public void OnSelectModeCreat() {
                mSelectModel = true;
                if (mMyAdapter.getItemCount() > 0) {
                    mMyAdapter.notifyItemRangeChanged(0, mMyAdapter.getItemCount());
                }
            }

            @Override
            public void OnSelectModeItemClick() {
                showStoragePermission();
                exitSelectMode();
            }

            @Override
            public void OnSelectModeDestory() {
                mSelectModel = false;
                for (Item item : mDataList) {
                    if (item instanceof PhotoItem) {
                        ((PhotoItem) item).checked = false;
                    }
                }
                mSelected.clear();
                mMyAdapter.notifyItemRangeChanged(0, mMyAdapter.getItemCount());
            }


        });
    }

    private void onItemClick(int position, PhotoItem photoItem) {
        // In select mode a tap flips the flag and rebinds only that row; otherwise it opens the
        // viewer.
        if (mSelectModel) {
            photoItem.checked = !photoItem.checked;
            calulateSelected();
            mMyAdapter.notifyItemChanged(position);
        } else {
            Intent it = new Intent(this, PhotoViewerActivity.class);
            // indexOf returns the first match, so if two photos share a URL both open at the first
            // one's index.
            int urlpos = mPhotoUrlList.indexOf(photoItem.cardvrPhoto.getImageUrl(mUserName));
            it.putExtra("photo_url_pos", urlpos);
            it.putStringArrayListExtra("photo_url_list", mPhotoUrlList);
            startActivity(it);
        }
    }

    /**
     * Reads mDataList directly, so every change to that list needs a notify call.
     */
    public class MyAdapter extends RecyclerView.Adapter<VideoHolder> {

        @Override
        public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            VideoHolder holder = null;
            // Only the two row types exist; any other type would return a null holder.
            if (viewType == VIDEO_TYPE_LABEL) {
                holder = new VideoHolder(LayoutInflater
                        .from(parent.getContext()).inflate(R.layout.item_device_photo_label, parent, false));
            } else if (viewType == VIDEO_TYPE_ITEM) {
                holder = new VideoHolder(LayoutInflater
                        .from(parent.getContext()).inflate(R.layout.item_device_photo, parent, false));
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(VideoHolder holder, int position) {
            holder.bindView(mDataList.get(position), position);
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        @Override
        public int getItemViewType(int position) {
            return mDataList.get(position) instanceof Group ? VIDEO_TYPE_LABEL : VIDEO_TYPE_ITEM;
        }

    }


    /**
     * Serves both row layouts, and keeps the bound item and its position for click handling.
     */
    public class VideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleTV;
        ImageView photoImg;
        ImageView masker;
        CheckBox checkbox;
        Item item;
        int position;

        public VideoHolder(View itemView) {
            super(itemView);
            titleTV = (TextView) itemView.findViewById(R.id.title);
            photoImg = (ImageView) itemView.findViewById(R.id.photo);
            masker = (ImageView) itemView.findViewById(R.id.masker);
            checkbox = (CheckBox) itemView.findViewById(R.id.check);
        }


        /**
         * The position is recorded at bind time and passed back on click, so selection changes
         * rebind rows through notify calls. The masker shows only on checked photos in select
         * mode. Headers set only the title and get no click listener.
         */
        public void bindView(Item item, int position) {
            this.item = item;
            this.position = position;
            if (item instanceof PhotoItem) {
                PhotoItem photoItem = ((PhotoItem) item);
                mImageLoader.displayBigImage(photoItem.cardvrPhoto.getImageUrl(mUserName), photoImg);
                if (mSelectModel) {
                    masker.setVisibility(photoItem.checked ? View.VISIBLE : View.GONE);
                    checkbox.setVisibility(View.VISIBLE);
                    checkbox.setChecked(photoItem.checked);
                } else {
                    masker.setVisibility(View.GONE);
                    checkbox.setVisibility(View.GONE);
                }
                itemView.setOnClickListener(this);
            } else {
                titleTV.setText(item.group);
            }
        }

        @Override
        public void onClick(View v) {
            if (item instanceof PhotoItem) {
                onItemClick(position, (PhotoItem) item);
            }
        }
    }

    /**
     * group holds the display date label; headers and photos with the same label belong together.
     */
    public class Item {
        public String group;
    }

    public class Group extends Item {

        public Group(String groupName) {
            group = groupName;
        }
    }

    /**
     * The checked flag lives in the model rather than the view, so it survives view recycling.
     */
    public class PhotoItem extends Item {
        public boolean checked;
        public CardvrPhoto cardvrPhoto;

        public PhotoItem(String groupName, CardvrPhoto cardvrPhoto) {
            group = groupName;
            this.cardvrPhoto = cardvrPhoto;
        }
    }


    /**
     * Gives each photo a half-pixel-unit top and bottom inset, and horizontal insets by column.
     * Each column loses 3/4 of the 1dp padding in total, and neighbours are a full padding apart.
     * This is exact when the pixel padding divides by 4: with 4px, column 0 gets 0 and 3, column 1
     * gets 1 and 2, column 2 gets 2 and 1, column 3 gets 3 and 0.
     */
    public class DividerItemDecoration extends RecyclerView.ItemDecoration {
        private int padding = (int) DensityUtils.dpToPx(getResources(), 1);
        private int itemPadding = padding * 3 / 4;
        private int sidePadding = padding / 4;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int adapterPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getAbsoluteAdapterPosition();
            if (mMyAdapter.getItemViewType(adapterPosition) == VIDEO_TYPE_ITEM) {
                // Because headers fill whole rows, a photo's span index is its place within its
                // date group modulo 4.
                int index = mGridLayoutManager.getSpanSizeLookup().getSpanIndex(adapterPosition, 4);

                if (index == 0) {
                    outRect.set(0, padding / 2, itemPadding, padding / 2);
                } else if (index == 1) {
                    outRect.set(sidePadding, padding / 2, padding / 2, padding / 2);
                } else if (index == 2) {
                    outRect.set(padding / 2, padding / 2, sidePadding, padding / 2);
                } else {
                    outRect.set(itemPadding, padding / 2, 0, padding / 2);
                }
            } else {
                // Headers get no inset, so they sit flush with the grid.
                outRect.set(0, 0, 0, 0);
            }
        }
    }
}
