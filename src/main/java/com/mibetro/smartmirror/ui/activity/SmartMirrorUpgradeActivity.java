/*
 * Runs an over-the-air upgrade of a mirror device from the phone. It asks a server whether newer
 * firmware exists for the stored device detail, downloads the package to local storage, and then
 * pushes it to the mirror over Wi-Fi. Control runs from fetchOtaInfo to onOtaInfoLoaded and
 * showNewVersion, then to refreshActionButton. Its button either starts the download or, once the
 * file is on disk, goes through ensureDeviceConnected and checkNewVersion to startUpload. otaInfo,
 * the downloader, both progress dialogs and the shared alertDialog carry state between these steps
 * and the lifecycle callbacks.
 */
package com.mibetro.smartmirror.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.analytics.Analytics;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.controls.CloudDownloadTask;
import com.mibetro.midrive.base.ui.view.HorizontalProgressDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.midrive.base.util.NetworkUtils;
import com.mibetro.smartmirror.R;
import com.mibetro.smartmirror.cardvr.SegmentedFileUploader;
import com.mibetro.smartmirror.cardvr.VersionRequest;
import com.mibetro.smartmirror.database.DeviceRepository;
import com.mibetro.smartmirror.model.DBDeviceDetail;
import com.mibetro.smartmirror.model.DBDeviceOtaInfo;
import com.mibetro.smartmirror.ota.OtaCheckService;
import com.mibetro.smartmirror.ui.BaseActivity;
import com.mibetro.smartmirror.ui.adapter.OtaRemarkAdapter;
import com.mibetro.smartmirror.ui.activity.gallery.WifiConnectActivity;
import com.mibetro.smartmirror.util.MirrorHelper;

import app.download.signature.SignatureGenerator;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each press of the main button re-enters the flow through refreshActionButton, which swaps the
 * click listener depending on whether the package file is on disk.
 */
public class SmartMirrorUpgradeActivity extends BaseActivity {

    /**
     * onActivityResult matches this request code to recheck the mirror connection and continue the
     * push flow.
     */
    private static final int REQUEST_CODE_WIFI_CONNECT = 1;

    /**
     * Loaded once in onCreate by device ID. It supplies the query fields for fetchOtaInfo and the
     * stored software version that validateCheckResult compares against the mirror's answer.
     */
    private DBDeviceDetail deviceDetail;
    private View newerLayout;
    private TextView newerVersionText;
    private View infoLayout;
    private TextView infoTitleText;
    private TextView versionText;
    private TextView versionDateText;
    private TextView versionSizeText;
    private RecyclerView remarkList;
    private TextView actionButton;

    /**
     * Built from a localized pattern resource, so the release date layout follows the app's
     * language strings.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Stays null until fetchOtaInfo finds a newer version; the download, push and version-check
     * steps all read it.
     */
    private DBDeviceOtaInfo otaInfo;

    /**
     * Maps each package URL to a local file under the ota/smartmirror directory;
     * refreshActionButton uses that file to tell whether a download already finished.
     */
    private CloudDownloadTask fileDownloader;

    private HorizontalProgressDialog downloadProgressDialog;
    /**
     * Runs when a download ends. Analytics are reported with "1" only on success, after
     * startDownload reported "0" at the start. In both cases the button is refreshed, so it
     * switches to pushing once the file exists.
     */
    Consumer<Boolean> transferResultConsumer = new Consumer<Boolean>() {
        @Override
        public void accept(Boolean res) throws Exception {
            if(res){
                try {
                    Analytics.reportOtaDownload("1", otaInfo.getVersion(),getType(),getModule(),getChannel());
                }catch (Exception e){
                }
            }
            refreshActionButton();
        }
    };
    /**
     * Created anew in each startUpload call; uploadListener updates and dismisses it.
     */
    HorizontalProgressDialog uploadProgressDialog;
    /**
     * Shared by the download and upload close confirmations, so onPause can dismiss whichever one
     * is showing.
     */
    private MessageDialog alertDialog;
    /**
     * Byte length of the local package, set in startUpload before uploading begins; onProgress
     * divides by it to get the percent.
     */
    private long fileSize;
    /**
     * Kept as a field so the cancel and close listeners can stop it and the confirmation can
     * resume it.
     */
    SegmentedFileUploader otaUploadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sm_device_ota);

        setTitle(getString(R.string.sm_upgrade,MirrorHelper.getProductForm(getPlugin(),this)));

        dateFormat = new SimpleDateFormat(getString(R.string.date_format_yyyyMMdd));
        fileDownloader = new CloudDownloadTask(this, "ota" + File.separator + "smartmirror",20);

        // The device detail must be loaded before fetchOtaInfo runs, since that call reads its
        // channel, type, module, ID and versions.
        deviceDetail = DeviceRepository.getInstance(this).getDeviceDetail(getDeviceID());
        initViews();

        // Views are bound before this call because the OTA callbacks write into them.
        fetchOtaInfo();
    }

    private void initViews() {
        newerLayout = findViewById(R.id.newer);
        newerVersionText = findViewById(R.id.newer_version);
        infoLayout = findViewById(R.id.info);
        infoTitleText = findViewById(R.id.info_title);
        infoTitleText.setText(getString(R.string.sm_upgrade_info_title,MirrorHelper.getProductForm(getPlugin(),this)));
        versionText = findViewById(R.id.version);
        versionDateText = findViewById(R.id.version_date);
        versionSizeText = findViewById(R.id.version_size);
        remarkList = findViewById(R.id.remark);
        actionButton = findViewById(R.id.btn);

        ImageView iamgeIm = findViewById(R.id.icon);
        // Picks the device illustration by plugin string. Two plugin values share one icon
        // resource, and any unlisted plugin gets the same icon as the first case.
        if ("MJSmartMirror".equals(getPlugin())) {iamgeIm.setImageResource(R.mipmap.sm_ic_mj_device_ota);}
        else if ("70maiSmartMirror".equals(getPlugin())) {iamgeIm.setImageResource(R.mipmap.sm_ic_mai_device_ota);}
        else if ("70mai2SmartMirror".equals(getPlugin())) {iamgeIm.setImageResource(R.mipmap.sm_ic_mai2_device_ota);}
        else if ("70mai3SmartMirror".equals(getPlugin())) {iamgeIm.setImageResource(R.mipmap.sm_ic_mai3_device_ota);}
        else if ("70mai4SmartMirror".equals(getPlugin())) {iamgeIm.setImageResource(R.mipmap.sm_ic_mai4_device_ota);}
        else if ("70mai5SmartMirror".equals(getPlugin())) {iamgeIm.setImageResource(R.mipmap.sm_ic_mai5_device_ota);}
        else if ("70mai6SmartMirror".equals(getPlugin())) {iamgeIm.setImageResource(R.mipmap.sm_ic_mai4_device_ota);}
        else
        {iamgeIm.setImageResource(R.mipmap.sm_ic_mj_device_ota);}

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The working listener is set by refreshActionButton()
            }
        });
        remarkList.setLayoutManager(new LinearLayoutManager(this));
        remarkList.setItemAnimator(new DefaultItemAnimator());
        remarkList.setHasFixedSize(true);
    }

    /**
     * Analytics failures are swallowed so that reporting cannot stop the download. The expected
     * MD5 from the OTA info is passed along with the URL, and the outcome reaches
     * transferResultConsumer.
     */
    private void startDownload(){
        try {
            Analytics.reportOtaDownload("0", otaInfo.getVersion(),getType(),getModule(),getChannel());
        }catch (Exception e){
        }
        downloadProgressDialog = new HorizontalProgressDialog(this);
        downloadProgressDialog.setMessage(getString(R.string.sm_upgrade_progress_downloading,MirrorHelper.getProductForm(getPlugin(),this)));
        downloadProgressDialog.setPercentAndProgress("", 0);
        // Cancelling this dialog, either directly or through the confirm button below, stops the
        // transfer for this URL.
        downloadProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                fileDownloader.cancelDownload(otaInfo.getFileUrl());
            }
        });
        // Closing stops the download first and then asks the user. Continue, or dismissing the
        // question, calls downloadWithPermission again with the same dialog and consumer. Confirm
        // cancels the progress dialog, which runs the cancel listener above.
        downloadProgressDialog.setOnCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
                fileDownloader.cancelDownload(otaInfo.getFileUrl());
                alertDialog = new MessageDialog(SmartMirrorUpgradeActivity.this);
                alertDialog.setMessageText(getString(R.string.sm_upgrade_cancel));
                alertDialog.setLeftButton(getString(R.string.comtinue), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fileDownloader.downloadWithPermission(otaInfo.getFileUrl(), otaInfo.getFileMd5(), downloadProgressDialog, transferResultConsumer);
                    }
                });
                alertDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadProgressDialog.cancel();
                    }
                });
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        fileDownloader.downloadWithPermission(otaInfo.getFileUrl(), otaInfo.getFileMd5(), downloadProgressDialog, transferResultConsumer);
                    }
                });
                alertDialog.show();
            }
        });
        downloadProgressDialog.show();
        // The dialog is shown before the transfer starts so that progress updates have a visible
        // target.
        fileDownloader.downloadWithPermission(otaInfo.getFileUrl(), otaInfo.getFileMd5(), downloadProgressDialog, transferResultConsumer);
    }

    /**
     * Reached only through ensureDeviceConnected and checkNewVersion, after refreshActionButton
     * has seen that the package file exists locally.
     */
    private void startUpload(){
        // Binds app traffic to Wi-Fi before talking to the mirror; onBackPressedSupport undoes
        // this with unbindProcessNetwork.
        NetworkUtils.bindToWifiNetwork(this);
        String fileUrl = otaInfo.getFileUrl();
        File file = fileDownloader.getDownloadFile(otaInfo.getFileUrl());
        // Must be set before the upload starts, since onProgress divides by it.
        fileSize = file.length();
        // Keeps the screen awake while pushing; both onError and onComplete clear this again.
        actionButton.setKeepScreenOn(true);
        otaUploadTask = new SegmentedFileUploader(this, uploadListener);
        uploadProgressDialog = new HorizontalProgressDialog(this);
        uploadProgressDialog.setMessage(getString(R.string.sm_upgrade_progress_uploading,MirrorHelper.getProductForm(getPlugin(),this)));
        uploadProgressDialog.setPercentAndProgress("0%", 0);
        uploadProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                otaUploadTask.cancel();
            }
        });
        uploadProgressDialog.setOnCloseListener(new HorizontalProgressDialog.OnCloseListener() {
            @Override
            public void onClose() {
                // The upload is cancelled before the confirmation is shown. The other choices resume
                // it from the first segment not yet sent, with uploadListener attached again.
                otaUploadTask.cancel();
                alertDialog = new MessageDialog(SmartMirrorUpgradeActivity.this);
                alertDialog.setMessageText(getString(R.string.sm_upgrade_push_cancel,MirrorHelper.getProductForm(getPlugin(),SmartMirrorUpgradeActivity.this)));
                alertDialog.setLeftButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        otaUploadTask.resume(uploadListener);
                    }
                });
                alertDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uploadProgressDialog.cancel();
                    }
                });
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        otaUploadTask.resume(uploadListener);
                    }
                });
                alertDialog.show();
            }
        });
        uploadProgressDialog.show();
        // The release notes go to the device as a JSON object with one array entry per description
        // line. For example, "Fix A\nFix B" becomes {"message":["Fix A","Fix B"]}; an empty
        // description sends an empty array.
        JSONArray dataList = new JSONArray();
        if (!TextUtils.isEmpty(otaInfo.getDesc())) {
            String[] remarks = otaInfo.getDesc().split("\n");
            if (remarks != null) {
                for (String remark : remarks) {
                    dataList.put(remark);
                }
            }
        }
        JSONObject data = new JSONObject();
        try {
            data.put("message", dataList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Uploads under the current user's name, with a signature generated from the package URL
        // and the package MD5.
        otaUploadTask.upload(BaseApplication.from(this).getCurrentUser().getUserName(),file,new SignatureGenerator().generate(fileUrl),otaInfo.getFileMd5(),data.toString());
    }

    /**
     * Uploader callbacks; the same instance is handed over at creation and again on every resume.
     */
    SegmentedFileUploader.UploadListener uploadListener = new SegmentedFileUploader.UploadListener(){
        @Override
        public void onStart(long total) {

        }

        @Override
        public void onProgress(long soFarBytes) {
            // Multiplying before dividing keeps integer precision. For example, 3,000 of 12,000
            // bytes gives 300,000 / 12,000 = 25 percent.
            int percent = (int) (soFarBytes * 100 / fileSize);
            uploadProgressDialog.setPercentAndProgress(percent + "%", percent );
        }

        // Resets the dialog, screen and button, then offers a retry that repeats the connection
        // and version checks before a fresh startUpload.
        @Override
        public void onError() {
            uploadProgressDialog.dismiss();
            actionButton.setKeepScreenOn(false);
            refreshActionButton();
            MessageDialog dialog = new MessageDialog(SmartMirrorUpgradeActivity.this);
            dialog.setMessageText(getString(R.string.sm_upgrade_push_fail));
            dialog.setLeftButton(getString(R.string.cancel), null);
            dialog.setRightButton(getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ensureDeviceConnected();
                }
            });
            dialog.show();
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onComplete() {
            // The bar is set to 100 before dismissing. The local package is not deleted, so the
            // refreshed button still offers push.
            uploadProgressDialog.setPercentAndProgress("100%", 100);
            uploadProgressDialog.dismiss();
            actionButton.setKeepScreenOn(false);
            MessageDialog dialog = new MessageDialog(SmartMirrorUpgradeActivity.this);
            dialog.setMessageText(getString(R.string.sm_upgrade_push_success,MirrorHelper.getProductForm(getPlugin(),SmartMirrorUpgradeActivity.this)));
            dialog.setSingleButton(getString(R.string.know), null);
            dialog.show();
            refreshActionButton();

        }
    };

    /**
     * The version check runs only while the phone reaches the mirror. Otherwise the user is sent
     * to WifiConnectActivity with auto_connect set, and onActivityResult continues from there.
     */
    private void ensureDeviceConnected() {
        if(MirrorHelper.isConnectedToMirror(this,getPlugin())){
            checkNewVersion();
        }else{
            MessageDialog dialog = new MessageDialog(this);
            dialog.setMessageText(getResources().getString(R.string.sm_not_connect,MirrorHelper.getProductForm(getPlugin(),this)));
            dialog.setLeftButton(getResources().getString(R.string.cancel), null);
            dialog.setRightButton(getResources().getString(R.string.go_connect), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = createIntent(WifiConnectActivity.class);
                    intent.putExtra("auto_connect",true);
                    startActivityForResult(intent,REQUEST_CODE_WIFI_CONNECT);
                }
            });
            dialog.show();
        }
    }

    /**
     * Asks the connected mirror for its current firmware version and free storage, under the
     * current user's name. Only a reply that passes validateCheckResult starts the push.
     */
    public void checkNewVersion() {
        showCircleProgress();
            new VersionRequest(this, new ResponseListener<JSONObject>() {

                @Override
                public void onResponse(JSONObject data) {
                    hideCircleProgress();
                    String version = data.optString("version");
                    // A missing availableStorage becomes -1, which hasEnoughSpace treats as
                    // unknown and lets through.
                    long availableStorage = data.optLong("availableStorage", -1);
                    if (validateCheckResult(version, availableStorage)) {
                        startUpload();
                    }
                }

                @Override
                public void onError(int errorCode, String msg) {
                    hideCircleProgress();
                    // Error code -3 gets a dialog that stays until acknowledged; any other error
                    // shows its message in a snackbar.
                    if(errorCode==-3){
                        MessageDialog dialog = new MessageDialog(SmartMirrorUpgradeActivity.this);
                        dialog.setMessageText(msg);
                        dialog.setSingleButton(getString(R.string.know), null);
                        dialog.show();
                    }else {
                        showSnack(msg);
                    }
                }
            }).requestVersion(BaseApplication.from(this).getCurrentUser().getUserName());
    }

    /**
     * The button follows the file on disk. If the file is present, the button pushes and the
     * toolbar shows a delete action; if absent, the button downloads and the delete action is
     * hidden.
     */
    public void refreshActionButton() {
        final File downloadedFile = fileDownloader.getDownloadFile(otaInfo.getFileUrl());
        if (downloadedFile != null && downloadedFile.exists()) {
            actionButton.setText(R.string.push_now);
            setMoreButton(R.drawable.ic_home_delete, new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    MessageDialog dialog = new MessageDialog(SmartMirrorUpgradeActivity.this);
                    dialog.setMessageText(getString(R.string.sm_upgrade_del_alert));
                    dialog.setLeftButton(getString(R.string.cancel), null);
                    dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // File.delete reports failure by returning false. The refresh
                                // after it re-reads the disk, so a file that stayed keeps the push
                                // state.
                                downloadedFile.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            refreshActionButton();
                            showSnack(getString(R.string.delete_success));
                        }
                    });
                    dialog.show();
                }
            });

            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ensureDeviceConnected();
                }
            });
        } else {
            actionButton.setText(R.string.downloada_now);
            hideMoreButton();
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startDownload();
                }
            });
        }
    }

    public void fetchOtaInfo() {
        showCircleProgress();
        // The start time lets both callbacks hold the spinner for at least 500 ms. A reply after
        // 200 ms waits another 300 ms; one after 700 ms is shown at once.
        final long startTime = System.currentTimeMillis();
        OtaCheckService otaService = new OtaCheckService(this, new ResponseListener<DBDeviceOtaInfo>() {

            @Override
            public void onResponse(final DBDeviceOtaInfo data) {
                long elapsedTime = System.currentTimeMillis() - startTime;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideCircleProgress();
                        // A null reply, or one without a newer version, shows the up-to-date
                        // screen and leaves otaInfo unset.
                        if (data == null||!data.getNewVersion()) {
                            showAlreadyNewest();
                        } else {
                            onOtaInfoLoaded(data);
                        }
                    }
                }, elapsedTime < 500 ? 500 - elapsedTime : 0);


            }

            @Override
            public void onError(int errorCode, String msg) {
                long elapsedTime = System.currentTimeMillis() - startTime;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideCircleProgress();
                        // Any lookup failure replaces the page with the full-screen error.
                        showEmptyState();
                    }
                }, elapsedTime < 500 ? 500 - elapsedTime : 0);
            }
        });
        otaService.checkNewRom(deviceDetail.getChannel(), deviceDetail.getType(), deviceDetail.getModule(), deviceDetail.getDeviceID(),
                deviceDetail.getSoftwareVersionNumber(), deviceDetail.getSoftwareSubVersion());
    }

    public void showEmptyState() {
        showFullScreenError(0);
    }

    public void showAlreadyNewest() {
        newerLayout.setVisibility(View.VISIBLE);
        // Shows the version stored in the device detail, not one queried from the mirror.
        newerVersionText.setText(getString(R.string.version, deviceDetail.getSoftwareVersionNumber()));
        infoLayout.setVisibility(View.GONE);
        remarkList.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored. After a 500 ms pause the connection is checked again, and
        // the version check and push continue only if the mirror is reachable.
        if(requestCode==REQUEST_CODE_WIFI_CONNECT){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(MirrorHelper.isConnectedToMirror(SmartMirrorUpgradeActivity.this,getPlugin())){
                        checkNewVersion();
                    }
                }
            },500);
        }
    }

    @Override
    public void onBackPressedSupport() {
        // While connected, back asks before leaving. Confirming unbinds the process network,
        // disconnects Wi-Fi matching a pattern chosen by plugin (unlisted plugins disconnect
        // nothing) and finishes. When not connected, back just unbinds and leaves.
        if(MirrorHelper.isConnectedToMirror(this,getPlugin())){
            MessageDialog dialog = new MessageDialog(this);
            dialog.setMessageText(getString(R.string.sm_device_exit_toast,MirrorHelper.getProductForm(getPlugin(),this)));
            dialog.setLeftButton(getString(R.string.cancel), null);
            dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NetworkUtils.unbindProcessNetwork(SmartMirrorUpgradeActivity.this);
                    // Disconnect from the mirror's Wi-Fi network
                    if (getPlugin().equals("70maiSmartMirror")){NetworkUtils.disconnectWifiByPattern(getApplicationContext(),false, Pattern.compile(".*70mai-.*"));}
                    else if (getPlugin().equals("MJSmartMirror")){NetworkUtils.disconnectWifiByPattern(getApplicationContext(),false, Pattern.compile(".*MAIOS-.*"));}
                    else if (getPlugin().equals("70mai2SmartMirror")){NetworkUtils.disconnectWifiByPattern(getApplicationContext(),false, Pattern.compile(".*MAIOS-.*"));}
                    else if (getPlugin().equals("70mai3SmartMirror")){NetworkUtils.disconnectWifiByPattern(getApplicationContext(),false, Pattern.compile(".*MAIOS-.*"));}
                    else if (getPlugin().equals("70mai4SmartMirror")){NetworkUtils.disconnectWifiByPattern(getApplicationContext(),false, Pattern.compile(".*MAIOS-.*"));}
                    else if (getPlugin().equals("70mai5SmartMirror")){NetworkUtils.disconnectWifiByPattern(getApplicationContext(),false, Pattern.compile(".*MAIOS-.*"));}
                    else if (getPlugin().equals("70mai6SmartMirror")){NetworkUtils.disconnectWifiByPattern(getApplicationContext(),false, Pattern.compile(".*MAIOS-.*"));}
                    else if (getPlugin().equals("FordSmartMirror")){NetworkUtils.disconnectWifiByPattern(getApplicationContext(),false, Pattern.compile(".*MAIOS-.*"));}

                    finish();
                }
            });
            dialog.show();
        }else{
            NetworkUtils.unbindProcessNetwork(this);
            super.onBackPressedSupport();
        }
    }

    public void showNewVersion() {
        newerLayout.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
        remarkList.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.VISIBLE);

        versionText.setText(getString(R.string.version_new, otaInfo.getVersion()));

        // When the info has no release time, today's date is shown; a missing file size leaves the
        // size text untouched.
        if (otaInfo.getReleaseTime() != null) {
            versionDateText.setText(dateFormat.format(new Date(otaInfo.getReleaseTime())));
        } else {
            versionDateText.setText(dateFormat.format(new Date()));
        }
        if (otaInfo.getFileSize() != null) {
            versionSizeText.setText(FileUtil.formatFileSize(otaInfo.getFileSize(),"B",0));
        }
        remarkList.setAdapter(new OtaRemarkAdapter(this, otaInfo));

        refreshActionButton();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the page dismisses the shared confirmation and cancels the download dialog,
        // whose cancel listener stops the download. An upload dialog is left running.
        if(alertDialog!=null&&alertDialog.isShowing()){
            alertDialog.dismiss();
        }
        if(downloadProgressDialog!=null&&downloadProgressDialog.isShowing()){
            downloadProgressDialog.cancel();
        }
    }

    // Each dot-separated part weighs a power of 1000
    public long parseVersionCode(String version) {
        // For example, "1.2.3" gives 1*1000^2 + 2*1000 + 3 = 1,002,003. A part that is not a
        // number counts as 0, so "1.x.3" gives 1,000,003. A part of 1000 or more carries left, so
        // "1.1000" and "2.0" both give 2000.
        String[] nums = version.split("\\.");
        long v = 0;
        for (int i = 0; i < nums.length; i++) {
            int n = 0;
            try {
                n = Integer.parseInt(nums[i]);
            } catch (Exception e) {
            }
            // Math.pow makes the term a double, so the sum is cast back to long at each step.
            v = (long) (v + n * Math.pow(1000, nums.length - i - 1));
        }
        return v;
    }

    public void onOtaInfoLoaded(final DBDeviceOtaInfo otaInfo) {
        // Stored first, because every later step reads the field rather than the argument.
        this.otaInfo = otaInfo;

        if(otaInfo.getNewVersion()){
            showNewVersion();
        }else{
            showAlreadyNewest();
        }
    }

    /**
     * version is what the mirror reports, first is the OTA target and cmptMcu is the version
     * stored for the device. Returns true only when the mirror is below the target and has room;
     * every other outcome shows a dialog and returns false.
     */
    private boolean validateCheckResult(String version, long availableStorage) {
        String first = otaInfo.getVersion();
        String cmptMcu = deviceDetail.getSoftwareVersionNumber();

        // When the OTA info has no file size, the size of the downloaded package is used.
        long firstFileSize = otaInfo.getFileSize() != null ? otaInfo.getFileSize()
                : fileDownloader.getDownloadFile(otaInfo.getFileUrl()).length();
        AppLog.logDebug("ApiCheckVersion = " + version + " / " + availableStorage);
        // Equal strings, such as both "1.2.3", mean the mirror already runs the target, so nothing
        // is pushed.
        if (first != null && first.equals(version)) {
            MessageDialog dialog = new MessageDialog(SmartMirrorUpgradeActivity.this);
            dialog.setMessageText(getString(R.string.sm_upgrade_already_newversion,MirrorHelper.getProductForm(getPlugin(),this)));
            dialog.setSingleButton(getString(R.string.know), null);
            dialog.show();
        } else {
            if (isNewerVersion(cmptMcu, first, version)) {
                if (hasEnoughSpace(firstFileSize, availableStorage)) {
                    return true;
                } else {
                    MessageDialog dialog = new MessageDialog(SmartMirrorUpgradeActivity.this);
                    dialog.setMessageText(getString(R.string.sm_upgrade_space_not_enough,MirrorHelper.getProductForm(getPlugin(),this)));
                    dialog.setSingleButton(getString(R.string.know), null);
                    dialog.show();
                }
            } else {
                // Covers a mirror at or above the target, or one whose reported version differs
                // from the stored detail; the recheck button reloads the OTA info.
                MessageDialog dialog = new MessageDialog(SmartMirrorUpgradeActivity.this);
                dialog.setMessageText(getString(R.string.sm_upgrade_over_newversion,MirrorHelper.getProductForm(getPlugin(),this)));
                dialog.setLeftButton(getString(R.string.know), null);
                dialog.setRightButton(getString(R.string.sm_upgrade_recheck_newversion), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fetchOtaInfo();
                    }
                });
                dialog.show();
            }
        }
        return false;
    }


    /**
     * An empty reported version counts as older than anything, and an empty target never counts as
     * newer. A stored version must match the reported one by code: "1.2" against "1.2.0" gives
     * 1002 against 1,002,000, so the result is false. Otherwise "1.2.3" against target "1.3.0"
     * gives 1,002,003 < 1,003,000, so the result is true.
     */
    public boolean isNewerVersion(String version, String first, String latest) {
        if (latest == null) return true;
        if (TextUtils.isEmpty(latest)) return true;
        long latestCode = parseVersionCode(latest);

        if (first == null) return false;
        if (TextUtils.isEmpty(first)) return false;
        long firstCode = parseVersionCode(first);

        if (!TextUtils.isEmpty(version)) {
            long clientCode = parseVersionCode(version);
            if (clientCode != latestCode) {
                return false;
            }
        }

        return latestCode < firstCode;
    }


    /**
     * Negative storage means unknown and passes. Otherwise the package must be strictly smaller:
     * 100 bytes into 100 free fails, and into 101 free passes.
     */
    public boolean hasEnoughSpace(Long fileSize, long availableStorage) {
        if (availableStorage < 0) return true;

        return (fileSize - availableStorage) < 0;
    }
}
