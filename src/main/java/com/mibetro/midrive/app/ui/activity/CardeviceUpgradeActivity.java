/*
 * Shows a pending firmware package for the user's driving recorders, downloads it into a one-file
 * local cache, and then uploads the cached file to a recorder reached over its own Wi-Fi. onCreate
 * builds the download cache, and checkState then picks one of three screens: an empty view, a
 * download button, or a push button. It makes this choice from the package info held by
 * UpgradeManager and from whether the package URL is already cached. The bottom button either
 * starts a download, asking first on non-Wi-Fi networks, or queries the recorder's version and
 * free storage and then calls startPush. Downloads and pushes share one pattern: a progress dialog
 * whose close button pauses the transfer and asks whether to continue. Every transfer outcome ends
 * with checkState so the screen follows the cache.
 */
package com.mibetro.midrive.app.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.interactor.cardvrapi.ApiCheckVersion;
import com.mibetro.midrive.app.interactor.cardvrapi.ApiPushCarDeviceUpgrade;
import com.mibetro.midrive.app.interactor.versionapi.ApiCheckNewVersion4App;
import com.mibetro.midrive.app.model.DeviceBrief;
import com.mibetro.midrive.app.model.VersionForAllDevice;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.app.service.UpgradeManager;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.utils.Utils;
import com.mibetro.midrive.base.ui.ClickFilter;
import com.mibetro.midrive.base.ui.view.CustomDialog;
import com.mibetro.midrive.base.ui.view.ProgressHorizontalDialog;
import com.mibetro.midrive.base.util.NetworkUtils;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadServer;
import com.mibetro.midrive.download.file.FileNameGenerator;
import com.mibetro.midrive.app.browser.WebViewActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行车记录仪OTA升级包检测
 *
 */
public class CardeviceUpgradeActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Package info from UpgradeManager; it may be null, and checkState re-reads it, so a re-check
     * from the network replaces it here too.
     */
    private VersionForAllDevice mVersionForAllDevice;
    private UpgradeManager mUpgradeManager;
    private LayoutInflater mLayoutInflater;
    private UpgradeDeviceAdapter mAdapter;
    private View mEmptyContainer;
    private TextView mEmptyVersion;
    private TextView mEmptyInfo;
    private RecyclerView mListView;
    private Button mBtnBottom;

    /**
     * Download cache for the package; the same object answers isCached and getCacheFile, which
     * decide the button state and the file to push.
     */
    private DownloadServer mDownloadServer;
    /**
     * Dialogs are kept in fields so onPause can close whichever is showing.
     */
    ProgressHorizontalDialog mDownloadProgressDialog;
    CustomDialog mConfirmDialog;
    ProgressHorizontalDialog mPushProgressDialog;
    /**
     * One task object per push, so cancel, close and retry all act on the same upload.
     */
    ApiPushCarDeviceUpgrade mPushTask;

    /**
     * Formats the package push time in the header row, using a pattern taken from string
     * resources.
     */
    private SimpleDateFormat mSimpleDateFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cardevice_upgrade);

        mLayoutInflater = LayoutInflater.from(this);
        mUpgradeManager = UpgradeManager.getInstance(this);
        mVersionForAllDevice = mUpgradeManager.getVersionForAllDevice();
        mSimpleDateFormat = new SimpleDateFormat(getString(R.string.cardevice_upgrade_date_format));

        // Files live in the "ota" subfolder of this cache subdirectory; deleteOtaFiles removes the
        // same relative path.
        File root = new File(FileUtil.getCacheSubDir("MiDriveApp"));
        // The cache is limited to one file, and the file name generated below is reused by
        // startPush as the name sent to the device.
        mDownloadServer = new DownloadServer.Builder(this).cacheDirectory(new File(root, "ota"))
                .maxCacheFilesCount(1)
                .fileNameGenerator(new FileNameGenerator() {
                    @Override
                    public String generate(String url) {
                        return url.substring(url.lastIndexOf("/") + 1);
                    }
                }).build();

        // initView must run first because checkState and updateList write to the views it looks
        // up; checkState also refreshes mVersionForAllDevice before updateList reads it.
        initView();
        checkState();
        updateList();

    }

    /**
     * Leaving the screen closes open dialogs; the progress dialogs are cancelled rather than
     * dismissed so their cancel listeners stop the running download or push.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            mConfirmDialog.dismiss();
        }
        if (mDownloadProgressDialog != null && mDownloadProgressDialog.isShowing()) {
            mDownloadProgressDialog.cancel();
        }
        if (mPushProgressDialog != null && mPushProgressDialog.isShowing()) {
            mPushProgressDialog.cancel();
        }
    }

    /**
     * Looks up the views and sets up a vertical list; the bottom button's clicks go to this
     * activity's onClick.
     */
    public void initView() {
        mEmptyContainer = findViewById(R.id.empty_container);
        mEmptyVersion = (TextView) findViewById(R.id.empty_version);
        mEmptyInfo = (TextView) findViewById(R.id.empty_info);
        mListView = (RecyclerView) findViewById(R.id.list);
        mBtnBottom = (Button) findViewById(R.id.btn_bottom);

        mListView.setLayoutManager(new LinearLayoutManager(this));
        mListView.setItemAnimator(new DefaultItemAnimator());

        mBtnBottom.setOnClickListener(this);
    }

    /**
     * Three outcomes: no package info, or every device already up to date, shows the empty view;
     * otherwise the list appears with a push button when the package is cached or a download
     * button when it is not.
     */
    public void checkState() {
        mVersionForAllDevice = mUpgradeManager.getVersionForAllDevice();

        // When mVersionForAllDevice is null, the right side of the || is never evaluated, so
        // getAllDeviceNew is not called on null.
        if(mVersionForAllDevice == null || mVersionForAllDevice.getAllDeviceNew()){
            mEmptyContainer.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            mBtnBottom.setVisibility(View.GONE);

            mEmptyVersion.setText(UpgradeManager.getPackageVersionName(mVersionForAllDevice));
            return;
        }
        mEmptyContainer.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        mBtnBottom.setVisibility(View.VISIBLE);
        // A cached package also turns on the title bar delete menu, and an uncached one hides it,
        // so deletion is offered only when there is a file.
        if (mDownloadServer.isCached(UpgradeManager.getPackageUrl(mVersionForAllDevice))) {
            mBtnBottom.setText(R.string.cardevice_upgrade_push);
            showMenu();
        } else {
            mBtnBottom.setText(R.string.cardevice_upgrade_download);
            hideMoreButton();
        }
    }

    /**
     * Puts a delete action in the title bar; it asks for confirmation before clearing the
     * downloaded package.
     */
    public void showMenu() {
        setMoreButton(R.drawable.btn_weixin_list_deleteall, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog dialog = new CustomDialog(CardeviceUpgradeActivity.this);
                dialog.setMessage(getString(R.string.cardevice_upgrade_del_alert));
                dialog.setLeftButton(getString(R.string.cancel), null);
                dialog.setRightButton(getString(R.string.delete), R.color.delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteOtaFiles();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Deletes files on a worker thread, then posts back through the handler so the snack and
     * checkState run on the UI thread; checkState then finds the URL uncached and shows the
     * download button.
     */
    private void deleteOtaFiles() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtil.deleteRecursively(DownloadServer.getFileRoot(CardeviceUpgradeActivity.this, "MiDriveApp" + File.separator + "ota"));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showSnack(getString(R.string.delete_success));
                        checkState();
                    }
                });
            }
        }).start();
    }

    /**
     * Only onCreate calls this; it builds the adapter from the remarks and device list read at
     * that time.
     */
    public void updateList() {
        String[] contentList = UpgradeManager.getPackageRemark(mVersionForAllDevice);
        List<DeviceBrief> deviceList = null;
        // With no package info the device list stays null, and the adapter then shows only its
        // three fixed rows.
        if(mVersionForAllDevice !=null){
            deviceList = mVersionForAllDevice.getCardeviceserviceCardeviceContractList();
        }
        mAdapter = new UpgradeDeviceAdapter(deviceList, contentList);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Keeps the screen on for the transfer and wires the progress dialog: cancelling it stops the
     * download, while its close button stops it and asks whether to give up.
     */
    private void startDownload(final String url) {
        mListView.setKeepScreenOn(true);
        mDownloadProgressDialog = new ProgressHorizontalDialog(this);
        mDownloadProgressDialog.setMessage(getString(R.string.cardevice_upgrade_progress_downloading));
        mDownloadProgressDialog.setPercent("0%", 0);
        mDownloadProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
				mDownloadServer.stopDownload(url);
            }
        });
        mDownloadProgressDialog.setCloseListener(new ProgressHorizontalDialog.CloseListener() {
            @Override
            public void onClose() {
                mDownloadServer.stopDownload(url);
                // Choosing continue, or backing out of the confirm dialog, restarts the download
                // with the same URL and checksum. Choosing confirm cancels the progress dialog,
                // whose cancel listener stops the download again.
                mConfirmDialog = new CustomDialog(CardeviceUpgradeActivity.this);
                mConfirmDialog.setMessage(getString(R.string.cardevice_upgrade_cancel));
                mConfirmDialog.setLeftButton(getString(R.string.comtinue), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        download(url, UpgradeManager.getPackageMD5(mVersionForAllDevice));
                    }
                });
                mConfirmDialog.setRightButton(getString(R.string.confirm),new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDownloadProgressDialog.cancel();
                    }
                });
                mConfirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        download(url,UpgradeManager.getPackageMD5(mVersionForAllDevice));
                    }
                });
                mConfirmDialog.show();
            }
        });
        mDownloadProgressDialog.show();
        // The first download starts only after the progress dialog is showing, because the
        // listener callbacks update that dialog.
        download(url,UpgradeManager.getPackageMD5(mVersionForAllDevice));
    }

    /**
     * Each terminal callback (cancel, complete, error, storage) turns keep-screen-on off and calls
     * checkState, so the button label follows the cache.
     */
    private void download(String url,String md5){
        mDownloadServer.startDownload(url, md5, new DownloadListener() {
            @Override
            public void alreadyDownload() {

            }

            @Override
            public void onProgress(long totalLen, long finishedLen) {
                // Multiplying before dividing keeps precision in long arithmetic: 512000 of
                // 2048000 bytes gives 51200000 / 2048000 = 25, whereas dividing first would give
                // 0.
                int percent = (int) (finishedLen * 100 / totalLen);
                mDownloadProgressDialog.setPercent(percent + "%", percent);
            }

            @Override
            public void onCancelled() {
                mListView.setKeepScreenOn(false);
                checkState();
            }

            // Once the file is cached, checkState switches the bottom button to push.
            @Override
            public void onComplete(File file) {
                mDownloadProgressDialog.setPercent("100%", 100);
                mDownloadProgressDialog.dismiss();
                mListView.setKeepScreenOn(false);
                showSnack(getString(R.string.download_success));
                checkState();
            }

            @Override
            public void onError() {
                mDownloadProgressDialog.dismiss();
                mListView.setKeepScreenOn(false);
                // The snack tells a missing network apart from other download failures.
                if (!NetworkUtils.isNetworkAvailable()) {
                    showSnack(getString(R.string.cardevice_upgrade_download_net_err));
                } else {
                    showSnack(getString(R.string.download_fail));
                }
                checkState();
            }

            @Override
            public void onStorageUnavailable() {
                mDownloadProgressDialog.dismiss();
                mListView.setKeepScreenOn(false);
                showSnack(getString(R.string.download_storage_unavailable));
                checkState();
            }

            // Only the message changes while the checksum is being verified; the percent shown
            // stays as it was.
            @Override
            public void onMD5() {
                mDownloadProgressDialog.setMessage(getString(R.string.cardevice_upgrade_progress_md5));
            }
        }, true);
    }

    @Override
    public void onClick(View v) {
        // A click that ClickFilter.filter rejects is dropped, so rapid repeated taps do not start
        // two flows.
        if (ClickFilter.filter()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_bottom:
                // Without package info there is no URL, so the click does nothing.
                if(mVersionForAllDevice == null) return;
                // With a cached package the phone must be on the recorder's Wi-Fi; otherwise a
                // dialog offers a help page on how to connect.
                if (mDownloadServer.isCached(UpgradeManager.getPackageUrl(mVersionForAllDevice))) {
                    if (!Utils.isCardvrWifi(CardeviceUpgradeActivity.this)) {
                        CustomDialog dialog = new CustomDialog(CardeviceUpgradeActivity.this);
                        dialog.setMessage(getResources().getString(R.string.cardvr_not_connect));
                        dialog.setLeftButton(getResources().getString(R.string.knowed), null);
                        dialog.setRightButton(getResources().getString(R.string.go_connect), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent it = new Intent(CardeviceUpgradeActivity.this, WebViewActivity.class);
                                it.putExtra("url", Constants.H5_WIFI_HELPER);
                                it.putExtra("page_initial_title", getString(R.string.h5_wifi_help_title));
                                startActivity(it);
                            }
                        });
                        dialog.show();
                    } else {
                        // Connected to the recorder: its version and storage are checked before
                        // anything is pushed.
                        checkCardeviceVersion();
                    }
                } else {
                    // With no cached package, a download needs a network, and on a network that is
                    // not Wi-Fi the user must confirm before the download starts.
                    if (NetworkUtils.isNetworkAvailable()) {
                        if (!NetworkUtils.isWifiConnected(CardeviceUpgradeActivity.this)) {
                            CustomDialog dialog = new CustomDialog(CardeviceUpgradeActivity.this);
                            dialog.setMessage(getString(R.string.cardevice_upgrade_4g_alert));
                            dialog.setLeftButton(getString(R.string.cancel), null);
                            dialog.setRightButton(getString(R.string.comtinue), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startDownload(UpgradeManager.getPackageUrl(mVersionForAllDevice));
                                }
                            });
                            dialog.show();
                        } else {
                            startDownload(UpgradeManager.getPackageUrl(mVersionForAllDevice));
                        }
                    } else {
                        showSnack(getString(R.string.net_error));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called only after onClick found the package cached and checkCardeviceVersionInfo approved
     * it, so getCacheFile refers to the downloaded package.
     */
    private void startPush(){
        // Network traffic is bound to Wi-Fi before the upload, so the upload goes over the
        // recorder's Wi-Fi.
        NetworkUtils.bindToWifiNetwork(this);

        String url = UpgradeManager.getPackageUrl(mVersionForAllDevice);
        final File file = mDownloadServer.getCacheFile(url);
        // The file length is saved for onUploadProgress, which uses it as the percent denominator
        // instead of the length passed to onUploadStart.
        mFileLenght = file.length();
        mListView.setKeepScreenOn(true);

        mPushTask = new ApiPushCarDeviceUpgrade(CardeviceUpgradeActivity.this,mUploadListener);

        mPushProgressDialog = new ProgressHorizontalDialog(CardeviceUpgradeActivity.this);
        mPushProgressDialog.setMessage(getString(R.string.cardevice_upgrade_progress_uploading));
        mPushProgressDialog.setPercent("0%", 0);
        mPushProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mPushTask.stop();
            }
        });
        // Mirrors the download flow, except that continuing calls retry on the same task with the
        // same listener instead of starting a new push.
        mPushProgressDialog.setCloseListener(new ProgressHorizontalDialog.CloseListener() {
            @Override
            public void onClose() {
                mPushTask.stop();
                mConfirmDialog = new CustomDialog(CardeviceUpgradeActivity.this);
                mConfirmDialog.setMessage(getString(R.string.cardevice_upgrade_push_cancel));
                mConfirmDialog.setLeftButton(getString(R.string.comtinue), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPushTask.retry(mUploadListener);
                    }
                });
                mConfirmDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPushProgressDialog.cancel();
                    }
                });
                mConfirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mPushTask.retry(mUploadListener);
                    }
                });
                mConfirmDialog.show();
            }
        });
        mPushProgressDialog.show();

        // Builds {"message":[remark, ...]}; with no remarks the payload is {"message":[]}.
        String[] remarks = UpgradeManager.getPackageRemark(mVersionForAllDevice);
        JSONArray ja = new JSONArray ();
        if (remarks != null) {
            for (String tmp : remarks) {
                ja.put(tmp);
            }
        }
        JSONObject jo = new JSONObject();
        try {
            jo.put("message",ja);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Uses the same last-segment rule as the cache file name generator.
        String realName = url.substring(url.lastIndexOf("/") + 1);
        // Sends the user ID, the cached file, its name, the package MD5 and the remarks JSON.
        mPushTask.push(LoginManager.getInstance().getUserToken().getUserID(), file, realName, UpgradeManager.getPackageMD5(mVersionForAllDevice), jo.toString());
    }

    /**
     * Held in a field so retry can be given the same listener that push received.
     */
    ApiPushCarDeviceUpgrade.UploadListener mUploadListener = new ApiPushCarDeviceUpgrade.UploadListener() {
        @Override
        public void onUploadStart(long totalLen) {
            mListView.setKeepScreenOn(true);
        }

        @Override
        public void onUploadProgress(long finishedLen) {
            // E.g. 3,000,000 of 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25 percent.
            int percent = (int) (finishedLen * 100 / mFileLenght);
            mPushProgressDialog.setPercent(percent + "%", percent);
        }

        @Override
        public void onUploadError() {
            mPushProgressDialog.dismiss();
            mListView.setKeepScreenOn(false);
            // After a failure, the snack depends on whether the phone is still on the recorder's
            // Wi-Fi.
            if (!Utils.isCardvrWifi(CardeviceUpgradeActivity.this)) {
                showSnack(getString(R.string.cardevice_upgrade_disconnected));
            } else {
                showSnack(getString(R.string.cardevice_upgrade_push_fail));
            }
            checkState();
        }

        // The package stays cached after a push, so checkState leaves the push button in place.
        @Override
        public void onUploadFinish() {
            mPushProgressDialog.setPercent("100%", 100);
            mPushProgressDialog.dismiss();
            mListView.setKeepScreenOn(false);
            CustomDialog dialog = new CustomDialog(CardeviceUpgradeActivity.this);
            dialog.setMessage(getString(R.string.cardevice_upgrade_push_success));
            dialog.setSingleButton(getString(R.string.know), null);
            dialog.show();
            checkState();
        }

        @Override
        public void onUploadStopped() {
            mListView.setKeepScreenOn(false);
            checkState();
        }
    };


    /**
     * One holder class serves all four row layouts; each bind method uses only the views found in
     * its own row's layout.
     */
    public class UpgradeDeviceHolder extends RecyclerView.ViewHolder {
        TextView upgradeDeviceInfo;
        TextView versionName;
        TextView upgradeSize;
        TextView upgradeTime;
        LinearLayout contentContainer;

        public UpgradeDeviceHolder(View itemView) {
            super(itemView);
            upgradeDeviceInfo = (TextView) itemView.findViewById(R.id.upgrade_device_info);
            versionName = (TextView) itemView.findViewById(R.id.version_name);
            upgradeSize = (TextView) itemView.findViewById(R.id.upgrade_size);
            upgradeTime = (TextView) itemView.findViewById(R.id.upgrade_time);
            contentContainer = (LinearLayout) itemView.findViewById(R.id.content_container);
        }

        public void bindView(String[] upgradeContentList) {
            if (upgradeContentList == null || upgradeContentList.length <= contentContainer.getChildCount()) {
                return;
            }
            for ( int i = contentContainer.getChildCount();i < upgradeContentList.length;i++) {
                View item = genContentItemView();
                TextView tv = (TextView) item.findViewById(R.id.content_item);
                // The first remark line gets a larger size and a darker color than the lines after
                // it.
                if(i==0){
                    tv.setTextColor(getResources().getColor(R.color.text_color_333));
                    tv.setTextSize(14f);
                }
                tv.setText(upgradeContentList[i]);
                contentContainer.addView(item);
            }
            // Container layout params are reset to full width and content height after the lines
            // are added.
            contentContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            contentContainer.requestLayout();
        }

        /**
         * Inflating with a null parent means no layout params from the item layout's root are
         * applied.
         */
        public View genContentItemView() {
            return mLayoutInflater.inflate(R.layout.item_content_item,null);
        }

        /**
         * A non-empty vehicle name wins. Otherwise a device ID longer than four characters shows
         * as a fixed prefix, a hyphen and its last four characters (e.g. "ABCDEF123" ends in
         * "F123"). A shorter ID is shown whole, and an empty one shows the unknown text.
         */
        public void bindView(DeviceBrief contract) {
            if(TextUtils.isEmpty(contract.getVehicle())){
                String title;
                if(contract.getDeviceId().length()>4){
                    title = contract.getDeviceId().substring(contract.getDeviceId().length()-4);
                    title = "70mai"+ "-"+title;
                }else{
                    title = contract.getDeviceId();
                }
                if(TextUtils.isEmpty(title)){
                    upgradeDeviceInfo.setText(getString(R.string.unknow));
                }else{
                    upgradeDeviceInfo.setText(title);
                }
            }else{
                upgradeDeviceInfo.setText(contract.getVehicle());
            }
        }
    }

    /**
     * Three fixed rows, then one row per device: header (0), remarks (1), device title (2),
     * devices from 3 on.
     */
    public class UpgradeDeviceAdapter extends RecyclerView.Adapter<UpgradeDeviceHolder> {
        private List<DeviceBrief> mCardeviceList;
        private int mTotal;
        private String[] mUpgradeContentList;

        public UpgradeDeviceAdapter(List<DeviceBrief> cardeviceList,String[] upgradeContentList) {
            mCardeviceList = cardeviceList;
            mUpgradeContentList = upgradeContentList;

            // The total is worked out once here, so later changes to the list do not change the
            // item count.
            mTotal = 3;
            if(mCardeviceList!=null){
                mTotal += mCardeviceList.size();
            }
        }
        /**
         * View types 1 to 4 map to the header, remarks, device title and device layouts.
         */
        @Override
        public UpgradeDeviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            UpgradeDeviceHolder holder;
            if (viewType == 1) {
                holder = new UpgradeDeviceHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upgrade_head, parent, false));
            } else if (viewType == 2) {
                holder = new UpgradeDeviceHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upgrade_content, parent, false));
            } else if(viewType == 3){
                holder = new UpgradeDeviceHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upgrade_device_title, parent, false));
            }else{
                holder = new UpgradeDeviceHolder(
                        LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upgrade_device, parent, false));
            }
            return holder;

        }

        @Override
        public void onBindViewHolder(UpgradeDeviceHolder holder, int position) {
            if (getItemViewType(position) == 1) {
                holder.versionName.setText("版本： " + UpgradeManager.getPackageVersionName(mVersionForAllDevice));
                // The push time is treated as epoch milliseconds by Date(long).
                holder.upgradeTime.setText(mSimpleDateFormat.format(new Date(UpgradeManager.getPackagePushTime(mVersionForAllDevice))));
                holder.upgradeSize.setText(FileUtil.formatFileSize(UpgradeManager.getPackageTotalSize(mVersionForAllDevice), "B", 2));
            }else if (getItemViewType(position) == 2) {
                holder.bindView(mUpgradeContentList);
            } else if(getItemViewType(position) == 4){
                holder.bindView(mCardeviceList.get(position-3));
            }
        }

        @Override
        public int getItemCount() {
            return mTotal;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 1;
            } else if (position == 1) {
                return 2;
            } else  if(position == 2){
                return 3;
            }
            return 4;
        }
    }


    /**
     * Asks the recorder for its version and free storage, keyed by user name. A missing
     * "availableStorage" comes back as -1, and an approved result goes straight to startPush.
     */
    public void checkCardeviceVersion() {
        this.showCircleProgress();
        new ApiCheckVersion(this, new ResponseHandler<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideCircleProgress();
                if(checkCardeviceVersionInfo(response.optString("version"),response.optLong("availableStorage", -1))){
                    startPush();
                }
            }

            @Override
            public void onErrorResponse(int error, String msg) {
                hideCircleProgress();
                // Error -3 gets a dialog that must be acknowledged; any other error is shown as a
                // snack.
                if(error == -3 ){
                    CustomDialog dialog = new CustomDialog(CardeviceUpgradeActivity.this);
                    dialog.setMessage(msg);
                    dialog.setSingleButton(getString(R.string.know), null);
                    dialog.show();
                }else{
                    showSnack(msg);
                }
            }
        }).query(LoginManager.getInstance().getUserToken().getUserName());
    }

    // 条件：当前版本小于新版本可升级
    // 当前版本>新版本：版本大于远程库，建议重新从网络获取激活信息
    // 当前版本一致：已是最新版本，无需升级
    private boolean checkCardeviceVersionInfo(String deviceVersion, long deviceStorageSize) {
        // Returns true only when an upgrade is needed and space is enough; every other outcome
        // shows a dialog and returns false.
        String newVersion = UpgradeManager.getPackageVersionName(mVersionForAllDevice);
        String baseVersion = UpgradeManager.getBasePackageVersionName(mVersionForAllDevice);
        long totalSize = UpgradeManager.getPackageTotalSize(mVersionForAllDevice);

        AppLog.logDebug("ApiCheckVersion = " + deviceVersion + " / " + deviceStorageSize);

        if (newVersion != null && newVersion.equals(deviceVersion)) {
            CustomDialog dialog = new CustomDialog(CardeviceUpgradeActivity.this);
            dialog.setMessage(getString(R.string.cardevice_upgrade_already_newversion));
            dialog.setSingleButton(getString(R.string.know), null);
            dialog.show();
        }else if(needUpgrade(baseVersion,newVersion,deviceVersion)){
            if(spaceEnough(totalSize, deviceStorageSize)){
                return true;
            } else {
                CustomDialog dialog = new CustomDialog(CardeviceUpgradeActivity.this);
                dialog.setMessage(getString(R.string.cardevice_upgrade_space_not_enough));
                dialog.setSingleButton(getString(R.string.know), null);
                dialog.show();
            }
        }else{
            CustomDialog dialog = new CustomDialog(CardeviceUpgradeActivity.this);
            dialog.setMessage(getString(R.string.cardevice_upgrade_over_newversion));
            dialog.setLeftButton(getString(R.string.know), null);
            dialog.setRightButton(getString(R.string.cardevice_upgrade_recheck_newversion),new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reCheckVersionFromNet();
                }
            });
            dialog.show();
        }
        return false;
    }

    /**
     * Fetches package info with the user token, stores it through resetUpgradeInfo, and lets
     * checkState re-read it and redraw.
     */
    public void reCheckVersionFromNet() {
        this.showCircleProgress();
        new ApiCheckNewVersion4App(this, new ResponseHandler<VersionForAllDevice>(){
            @Override
            public void onResponse(VersionForAllDevice response) {
                hideCircleProgress();
                mUpgradeManager.resetUpgradeInfo(response);
                checkState();
            }

            @Override
            public void onErrorResponse(int error, String msg) {
                hideCircleProgress();
                showSnack(msg);
            }
        }).request(LoginManager.getInstance().getUserToken().getToken());
    }

    /**
     * 判断是否还需要继续升级ota
     * @param baseVersion   是否需要逐级升级，需要从该版本开始逐级升级，null or empty 则不需要逐级升级
     * @param newVersion    最新版本，如1.0.0.2，null or empty 表示没有升级包，不需要处理
     * @param carVersion    当前车机的版本
     */
    public boolean needUpgrade(String baseVersion,String newVersion,String carVersion) {
        // A device reporting no version is always treated as needing the upgrade.
        if (carVersion == null || TextUtils.isEmpty(carVersion)) {
            return true;
        }

        long carVersionNumber = convertNumber(carVersion);

        if (newVersion == null) {
            return false;
        }

        if (TextUtils.isEmpty(newVersion)) {
            return false;
        }

        long newVersionNumber = convertNumber(newVersion);

        if(!TextUtils.isEmpty(baseVersion)){
            long baseVersionNumber = convertNumber(baseVersion);
            if(baseVersionNumber!=carVersionNumber){
                return false;
            }
        }

        if (carVersionNumber >= newVersionNumber) {
            return false;
        }

        return true;
    }



    /**
     * 判断车机的空间是否够用
     * @param deviceStorageSize 当前车机的可用空间
     */
    public boolean spaceEnough(Long otaSize,long deviceStorageSize) {
        // Unknown storage (negative, e.g. the -1 default) counts as enough. Otherwise the package
        // must be strictly smaller: 50 bytes in 100 free passes, while 100 in 100 gives 0 and
        // fails.
        if (deviceStorageSize < 0 || (otaSize - deviceStorageSize) < 0) {
            return true;
        }
        return false;
    }

    /**
     * 将传入的版本号转为比较的数字，大版本>小版本
     * 例如 1.1.0.1 > 1.0.2.1
     */
    public long convertNumber(String version) {
        String[] list = version.split("\\.");
        long res = 0;
        for(int i=0;i<list.length;i++) {
            int wei = list.length - i -1;
            String item = list[i];
            int number = 0;
            try {
                // A part that is not a number counts as 0.
                number = Integer.parseInt(item);
            } catch (Exception e) {
            }
            // Math.pow yields a double, and the compound assignment converts the sum back to long.
            res += number * Math.pow(1000,wei);
        }
        return res;
    }

    /**
     * Byte length of the cached package, set in startPush before the upload begins and used as the
     * push progress denominator.
     */
    private long mFileLenght ;
}
