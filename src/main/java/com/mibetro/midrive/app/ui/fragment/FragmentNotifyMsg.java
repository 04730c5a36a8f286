/*
 * Shows the user's notification messages in a pull-to-refresh, load-more list and turns a tap on a
 * message into an action chosen from its body type. initData loads the first page behind a
 * full-screen spinner, onRefresh reloads it, and onLoad appends more rows using the last row's
 * creation time as the paging cursor. All three share mDatas, which the adapter and holders read
 * by position. getNotifyMsgBodyType gives each row both its view type and its tap action. A tap
 * first reports the message as read, then dials, opens a web page, offers an app download and
 * install, or does nothing further.
 */
package com.mibetro.midrive.app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.interactor.accountapi.ApiUpdateNotifyStatus;
import com.mibetro.midrive.app.interactor.accountapi.ApiUserNotifyMsgList;
import com.mibetro.midrive.app.model.notifymsg.NotifyFirstRegisterBody;
import com.mibetro.midrive.app.model.notifymsg.NotifyMsg;
import com.mibetro.midrive.app.model.notifymsg.NotifyMsgBaseBody;
import com.mibetro.midrive.app.model.notifymsg.NotifySimAuthFailBody;
import com.mibetro.midrive.app.model.notifymsg.NotifySimNetCutOff;
import com.mibetro.midrive.app.model.notifymsg.NotifySimTrafficOverBody;
import com.mibetro.midrive.app.model.notifymsg.NotifySimTrafficPackageExpiringBody;
import com.mibetro.midrive.app.model.notifymsg.NotifyUnknowBody;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.app.ui.activity.WebViewActivity;
import com.mibetro.midrive.app.ui.activity.mine.NotifyMsgActivity;
import com.mibetro.midrive.base.functions.Action;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.adapter.PullUpdownRecycleAdapter;
import com.mibetro.midrive.base.ui.fragment.FragmentPullUpdownList;
import com.mibetro.midrive.base.ui.view.CustomDialog;
import com.mibetro.midrive.base.ui.view.ProgressHorizontalDialog;
import com.mibetro.midrive.base.ui.view.ToastCommom;
import com.mibetro.midrive.base.utils.CommonUtils;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadServer;
import com.mibetro.midrive.download.file.FileNameGenerator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentNotifyMsg extends FragmentPullUpdownList {

    /**
     * Pattern used only by bindView to render a message's creation time as year, month, day, hour
     * and minute with Chinese date markers.
     */
    private SimpleDateFormat sDataFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    /**
     * Set by casting the host in onCreate, so this fragment must be hosted by NotifyMsgActivity or
     * onCreate throws ClassCastException.
     */
    private NotifyMsgActivity mActivity;
    private MyAdapter mMyAdapter;
    /**
     * Shared message list: replaced by initData and onRefresh, extended by onLoad, and read by
     * position in the adapter, the holders and the read-status callback; null until a list
     * response sets it.
     */
    private List<NotifyMsg> mDatas;

    /**
     * Row kinds returned by getNotifyMsgBodyType; each value is both the RecyclerView view type
     * and the key that MyHolder.onClick branches on.
     */
    private static final int TYPE_NEED_CALL = 1;
    private static final int TYPE_NEED_RECHARGE = 2;
    private static final int TYPE_AUTH = 3;
    private static final int TYPE_UNKNOW = 4;
    private static final int TYPE_OTHER = 5;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (NotifyMsgActivity) getActivity();
        mMyAdapter = new MyAdapter();
        setListBackgroundColor(getResources().getColor(R.color.itemBackgroundColor));
        setLayoutManager(new LinearLayoutManager(getContext()));
        // Adds list padding and row gaps; see DividerItemDecoration.
        addItemDecoration(new DividerItemDecoration());
        setAdapter(mMyAdapter);
    }

    public void initData() {
        showCircleProgress();
        // Load-more stays off until a first page arrives, so onLoad cannot run before there is a
        // cursor to page from.
        setCanload(false);
        new ApiUserNotifyMsgList(getActivity(), new ResponseHandler<List<NotifyMsg>>() {
            @Override
            public void onResponse(List<NotifyMsg> response) {
                hideCircleProgress();
                // A null response keeps the previous mDatas, and the empty check below is then
                // made against that list.
                if (response != null) {
                    mDatas = response;
                }
                if (mDatas == null || mDatas.size() == 0) {
                    setListVisiable(View.INVISIBLE);
                    showFullScreenError(getResources().getDrawable(R.mipmap.weixinjieren_message_empty), getString(R.string.notify_msg_list_null));
                } else {
                    // The code treats 10 rows as a full page that may have more behind it: 10 rows
                    // enable load-more, while 7 rows leave it off.
                    if (mDatas.size() >= 10) {
                        setCanload(true);
                    }
                    mMyAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onErrorResponse(int error, String msg) {
                hideCircleProgress();
                // On failure the list is hidden and the generic error screen (argument 0) is shown
                // in its place.
                setListVisiable(View.INVISIBLE);
                showFullScreenError(0);
            }
        }).requestNotifyList();
    }

    @Override
    public void onRefresh() {
        setCanload(false);
        new ApiUserNotifyMsgList(getActivity(), new ResponseHandler<List<NotifyMsg>>() {
            @Override
            public void onResponse(List<NotifyMsg> response) {
                // The list and error screen are reset first because an earlier empty or error
                // state may have hidden the list.
                setListVisiable(View.VISIBLE);
                hideFullScreenError();
                setRefreshing(false);
                // Unlike initData, a null response here replaces mDatas, so the empty screen is
                // shown.
                mDatas = response;
                if (mDatas == null || mDatas.size() <= 0) {
                    setListVisiable(View.INVISIBLE);
                    showFullScreenError(getResources().getDrawable(R.mipmap.weixinjieren_message_empty), getString(R.string.notify_msg_list_null));
                } else {
                    if (mDatas.size() >= 10) {
                        setCanload(true);
                    }
                    mMyAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onErrorResponse(int error, String msg) {
                ((BaseActivity) getActivity()).showSnack(msg);
                // On error only the spinner stops; the rows already shown and mDatas stay as they
                // were.
                setRefreshing(false);
            }
        }).requestNotifyList();
    }

    @Override
    public void onLoad() {
        // Zero is sent as the cursor when nothing is loaded; otherwise the last row's creation
        // timestamp is passed to requestNotifyList.
        long createTimeStamp = 0;
        if (mDatas != null && mDatas.size() > 0) {
            createTimeStamp = mDatas.get(mDatas.size() - 1).getCreateTimeStamp();
        }
        new ApiUserNotifyMsgList(getActivity(), new ResponseHandler<List<NotifyMsg>>() {
            @Override
            public void onResponse(List<NotifyMsg> response) {
                // Fewer than 10 rows is read as the end of the list: for example 4 rows are
                // appended and further loads are switched off.
                if (response == null || response.size() < 10) {
                    setCanload(false);
                }
                if (response != null && response.size() > 0) {
                    // New rows are appended to the shared list before loadFinish ends the loading
                    // state.
                    mDatas.addAll(response);
                }
                loadFinish();
            }

            @Override
            public void onErrorResponse(int error, String msg) {
                // mDatas is left unchanged on error; the message goes to loadFinish.
                loadFinish(msg);
            }
        }).requestNotifyList(createTimeStamp);
    }

    /**
     * Adapts mDatas to the base pull-up/down adapter: item count, per-row type and binding all
     * read the shared list by position.
     */
    public class MyAdapter extends PullUpdownRecycleAdapter {

        @Override
        public RecyclerView.ViewHolder onRealCreateViewHolder(ViewGroup parent, int viewType) {
            // All five types inflate the same layout and differ only in arrow visibility and tap
            // action; any other viewType returns null.
            MyHolder vh = null;
            switch (viewType) {
                case TYPE_NEED_CALL:
                case TYPE_NEED_RECHARGE:
                case TYPE_AUTH:
                case TYPE_UNKNOW:
                case TYPE_OTHER:
                    vh = new MyHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_msg_notify, parent, false), viewType);
                    break;
            }
            return vh;
        }

        @Override
        public void onRealBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((MyHolder) holder).bindView(position);
        }

        @Override
        public int getRealItemCount() {
            // The null check lets the adapter be attached in onCreate, before any data has loaded.
            return mDatas == null ? 0 : mDatas.size();
        }

        @Override
        public int getRealItemViewType(int position) {
            // The view type comes from the message body, so rows with different actions get
            // separate holders.
            NotifyMsg notifyMsg = mDatas.get(position);
            return getNotifyMsgBodyType(notifyMsg);
        }

    }

    /**
     * Binds one message row and performs its tap action, including the app download and install
     * flow.
     */
    public class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView notifyTitle;
        TextView notifyTime;
        TextView notifyContent;
        ImageView notifyMark;
        ImageView notifyArrow;
        NotifyMsg mNotifyMsg;
        int mType;
        /**
         * Built lazily on the first download from this holder and reused after that.
         */
        private DownloadServer mDownloadServer;
        private ProgressHorizontalDialog mProgressHorizontalDialog;
        private int mPosition;

        public MyHolder(View itemView, int type) {
            super(itemView);
            // The type is fixed when the holder is created. RecyclerView only reuses a holder for
            // rows of the same view type, so mType matches every row later bound here.
            mType = type;
            notifyTitle = (TextView) itemView.findViewById(R.id.notify_title);
            notifyTime = (TextView) itemView.findViewById(R.id.notify_date);
            notifyContent = (TextView) itemView.findViewById(R.id.notify_content);
            notifyMark = (ImageView) itemView.findViewById(R.id.notify_mark);
            notifyArrow = (ImageView) itemView.findViewById(R.id.arrow_msg);
            // The whole row is clickable; onClick reads mNotifyMsg, which bindView sets.
            itemView.setOnClickListener(this);
        }

        public void bindView(int position) {
            mNotifyMsg = mDatas.get(position);
            mPosition = position;
            notifyTitle.setText(mNotifyMsg.getMsgBody().getTitle(getContext()));
            notifyTime.setText(sDataFormat.format(new Date(mNotifyMsg.getCreateTimeStamp())));
            notifyContent.setText(mNotifyMsg.getMsgBody().getMessage(getContext()));
            // Status 1 shows the mark. After requestReadClickNotify succeeds the status becomes 2,
            // and the rebind hides the mark.
            if (mNotifyMsg.getStatus() == 1) {
                notifyMark.setVisibility(View.VISIBLE);
            } else {
                notifyMark.setVisibility(View.INVISIBLE);
            }
            // TYPE_OTHER rows have no tap action, so their arrow is hidden.
            if (mType != TYPE_OTHER) {
                notifyArrow.setVisibility(View.VISIBLE);
            } else {
                notifyArrow.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            String notifyDeviceId = mNotifyMsg.getMsgBody().getDeviceId();
            String notifyImsi = mNotifyMsg.getMsgBody().getImsi();
            // The read report is sent on every tap, for all types, before and apart from the
            // action below.
            List<NotifyMsg> readList = new ArrayList<>();
            readList.add(mNotifyMsg);
            requestReadClickNotify(readList);

            if (mType == TYPE_AUTH) {
                requestRealNameVF(notifyDeviceId, notifyImsi);
            } else if (mType == TYPE_NEED_CALL) {
                // ACTION_DIAL only fills in the dialer, so the user still places the call and no
                // call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:4000000000");
                intent.setData(data);
                startActivity(intent);
            } else if (mType == TYPE_NEED_RECHARGE) {
                // The web page gets the body's imsi and deviceId plus a title and the traffic
                // query URL.
                Intent intent = new Intent(mActivity, WebViewActivity.class);
                intent.putExtra("imsi", notifyImsi);
                intent.putExtra("deviceId", notifyDeviceId);
                intent.putExtra("page_initial_title", getString(R.string.h5_qr_traffic_scan_title));
                intent.putExtra("url", Constants.H5_TRAFFIC_QUERY);
                startActivity(intent);
            } else if (mType == TYPE_UNKNOW) {
                // Unknown message bodies lead to a prompt to update the app.
                showUpdateDialog(mActivity);
            }
        }

        /**
         * Confirm leads to the storage permission check and then the download; the cancel button
         * has no listener.
         */
        private void showUpdateDialog(final CustomActivity activity) {
            CustomDialog dialog = new CustomDialog(activity);
            dialog.setMessage(getString(R.string.notify_update_app));
            dialog.setLeftButton(getString(R.string.cancel), null);
            dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkStroagePermission(mActivity);
                }
            });
            dialog.show();
        }

        private void checkStroagePermission(final CustomActivity activity) {
            // The download starts only from the granted callback; null is passed for the second
            // callback.
            activity.checkPermissions(new Action() {
                @Override
                public void run() throws Exception {
                    startDonwLoad(activity);
                }
            }, null, "android.permission.WRITE_EXTERNAL_STORAGE");
        }

        private void startDonwLoad(final CustomActivity activity) {
            // A holder tapped again reuses its existing server and cache.
            if(mDownloadServer == null) {
                // The cache keeps at most one file, under an apk subfolder of the app cache
                // directory.
                File cache = CommonUtils.getAppCacheDirectory(activity, "MiDriveApp");
                // 使用创建者来构建 Server
                mDownloadServer = new DownloadServer.Builder(activity)
                        .cacheDirectory(new File(cache, "apk")) // 设置缓存目录
                        .maxCacheFilesCount(1) // 设置最大缓存的文件数
                        .fileNameGenerator(new FileNameGenerator() {
                            @Override
                            public String generate(String url) {
                                // Uses the text after the last slash as the file name, e.g.
                                // ".../files/app.apk" gives "app.apk". A URL with no slash is kept
                                // whole, because lastIndexOf returns -1 and substring starts at 0.
                                String subString = url.substring(url.lastIndexOf("/") + 1);
                                return subString;
                            }
                        }) // 自定义文件名生成器
                        .build(); // 构建 Server
            }
            // A new progress dialog is made on each start and is reached by the listener callbacks
            // through this field.
            mProgressHorizontalDialog = new ProgressHorizontalDialog(activity);
            mProgressHorizontalDialog.setMessage(activity.getString(R.string.usercenter_urgent_video_downloading));
            mProgressHorizontalDialog.setPercent("0%", 0);
            mProgressHorizontalDialog.show();
            mProgressHorizontalDialog.setCancelable(true);
            mProgressHorizontalDialog.hideClose();
            // The listener drives the dialog from its callbacks; the last argument is false.
            mDownloadServer.startDownload(Constants.APP_DOWNLOAD_URL, null, new DownloadListener() {
                @Override
                public void onProgress(long size, long downloaded) {
                    // Multiplying before dividing keeps whole-number precision in long arithmetic,
                    // e.g. 512 of 2048 bytes gives 100*512/2048 = 25.
                    int downloadProgress = (int) (100 * downloaded / size);
                    mProgressHorizontalDialog.setPercent(downloadProgress + "%", downloadProgress);
                }

                @Override
                public void alreadyDownload() {
                    // Called when the file is already cached, so the dialog completes and the
                    // installer opens at once.
                    mProgressHorizontalDialog.setPercent("100%", 100);
                    mProgressHorizontalDialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The file is looked up through the server by the same URL that was
                    // downloaded.
                    File file = mDownloadServer.getCacheFile(Constants.APP_DOWNLOAD_URL);
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    // FLAG_ACTIVITY_NEW_TASK starts the package installer in its own task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }

                @Override
                public void onCancelled() {
                }

                @Override
                public void onComplete(File file) {
                    // Same install flow as alreadyDownload, with a success toast first.
                    mProgressHorizontalDialog.setPercent("100%", 100);
                    mProgressHorizontalDialog.dismiss();
                    showSnack(activity, activity.getString(R.string.download_success));
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(mDownloadServer.getCacheFile(Constants.APP_DOWNLOAD_URL)), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }

                @Override
                public void onError() {
                    // Failures only close the dialog and show a toast; a later confirm starts a
                    // new download.
                    mProgressHorizontalDialog.dismiss();
                    showSnack(activity, activity.getString(R.string.download_fail));
                }

                @Override
                public void onStorageUnavailable() {
                    mProgressHorizontalDialog.dismiss();
                    showSnack(activity, activity.getString(R.string.download_storage_unavailable));
                }

                @Override
                public void onMD5() {

                }

            }, false);
        }

        private void requestRealNameVF(String deviceId, String imsi) {
            // Opens the real-name verification page; url_type 2 is passed instead of the url extra
            // used for the recharge page.
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            LoginManager.GetInstance(getContext()).getUserToken().getToken();
            intent.putExtra("deviceId", deviceId);
            intent.putExtra("imsi", imsi);
            intent.putExtra("page_initial_title", getString(R.string.h5_qr_auth_title));
            intent.putExtra("url_type", 2);
            startActivity(intent);
        }

    }

    /**
     * Spaces rows inside the list.
     */
    public class DividerItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public DividerItemDecoration() {
            // 10dp converted to pixels once, using the resources of the activity the fragment is
            // attached to.
            space = (int) CommonUtils.dp2px(getActivity().getResources(),10);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            // Every row gets space on the left, right and bottom, and only position 0 also gets
            // top space. The gap between rows is therefore one space, not two.
            int index = parent.getChildPosition(view);
            outRect.left = space;
            outRect.top = index == 0 ? space : 0;
            outRect.right = space;
            outRect.bottom = space;
        }
    }

    /**
     * Reports a batch of tapped messages as read on the server and mirrors the new status locally.
     */
    private void requestReadClickNotify(final List<NotifyMsg> readList) {
        List<Integer> readIdList = new ArrayList<>();
        final List<NotifyMsg> readMsgList = new ArrayList<>();
        // Only known, not yet read messages are marked as read
        for (NotifyMsg ntfy : readList) {
            if (getNotifyMsgBodyType(ntfy) != TYPE_UNKNOW && ntfy.getStatus() != 2) {
                readIdList.add(ntfy.getId());
                readMsgList.add(ntfy);
            }
        }
        // Nothing is sent when no message qualifies, for example on a second tap of a message that
        // is already read.
        if (readIdList.size() > 0) {
            new ApiUpdateNotifyStatus(getActivity(), new ResponseHandler<Boolean>() {
                @Override
                public void onResponse(Boolean response) {
                    // Local statuses change only after the server answers; on error they stay as
                    // they were.
                    for (NotifyMsg ntfy : readMsgList) {
                        ntfy.setStatus(2);
                    }
                    // Every row is redrawn, because the batch can hold messages at any position.
                    mMyAdapter.notifyItemRangeChanged(0, mDatas.size());
                }

                @Override
                public void onErrorResponse(int error, String msg) {
                }
            }).updateNotifyStatus(readIdList);
        }
    }

    // Maps the message body to the action taken when the item is clicked
    private int getNotifyMsgBodyType(NotifyMsg notifyMsg) {
        // Checks run in order and the first match wins. A body that matches none of them is
        // TYPE_OTHER.
        NotifyMsgBaseBody msgBody = notifyMsg.getMsgBody();
        if (msgBody instanceof NotifyUnknowBody) {
            return TYPE_UNKNOW;
        } else if (msgBody instanceof NotifyFirstRegisterBody || msgBody instanceof NotifySimAuthFailBody) {
            return TYPE_AUTH;
        } else if (msgBody instanceof NotifySimNetCutOff && ((NotifySimNetCutOff) msgBody).getReason() == 1) {
            return TYPE_NEED_RECHARGE;
        } else if (msgBody instanceof NotifySimNetCutOff && (((NotifySimNetCutOff) msgBody).getReason() == 2 || ((NotifySimNetCutOff) msgBody).getReason() == 3)) {
            return TYPE_NEED_CALL;
        } else if (msgBody instanceof NotifySimTrafficOverBody) {
            return TYPE_NEED_RECHARGE;
        } else if (msgBody instanceof NotifySimTrafficPackageExpiringBody && (((NotifySimTrafficPackageExpiringBody) msgBody).getNotifyContentType() == 1 || ((NotifySimTrafficPackageExpiringBody) msgBody).getNotifyContentType() == 2 || ((NotifySimTrafficPackageExpiringBody) msgBody).getNotifyContentType() == 3)) {
            return TYPE_NEED_RECHARGE;
        } else if (msgBody instanceof NotifySimTrafficPackageExpiringBody && ((NotifySimTrafficPackageExpiringBody) msgBody).getNotifyContentType() == 4) {
            return TYPE_NEED_CALL;
        }
        return TYPE_OTHER;
    }

    /**
     * Shows the message as a toast through ToastCommom, even though the method is named showSnack.
     */
    public void showSnack(Context context, String msg) {
        ToastCommom dialog = ToastCommom.createToastConfig();
        dialog.ToastShow(context, msg);
    }
}
