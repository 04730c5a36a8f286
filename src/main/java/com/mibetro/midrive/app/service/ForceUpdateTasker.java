/*
 * Decides whether the installed app must or may be updated by posting to the account config
 * endpoint and comparing the returned minimum and latest version strings with the installed
 * version name; the same reply also fills page URLs and a clock offset in Constants. All progress
 * lives in the mStat field of one shared instance: startTask moves it from idle to running, the
 * background task settles it to force update, soft update, nothing to do or request failure, and
 * retry runs the task again after a failure. As an HttpInterceptor it makes the network service
 * hold requests while the check runs, after it fails and while a forced update is due. When an
 * update is due, a resume listener shows a dialog on each resumed activity. Accepting that dialog
 * requests storage permission, downloads the package behind a progress dialog and opens the system
 * installer.
 */
package com.mibetro.midrive.app.service;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.model.AppConfigInfo;
import com.mibetro.midrive.app.utils.Utils;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiConsumer;
import com.mibetro.midrive.base.service.ServiceManager;
import com.mibetro.midrive.base.service.listener.HttpInterceptor;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;
import com.mibetro.midrive.base.ui.ActivityManager;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.view.CustomDialog;
import com.mibetro.midrive.base.ui.view.ProgressHorizontalDialog;
import com.mibetro.midrive.base.ui.view.ToastCommom;
import com.mibetro.midrive.base.util.NetworkUtils;
import com.mibetro.midrive.base.util.FileUtil;
import com.mibetro.midrive.download.DownloadListener;
import com.mibetro.midrive.download.DownloadServer;
import com.mibetro.midrive.download.file.FileNameGenerator;
import com.squareup.okhttp.internal.tls.OkHostnameVerifier;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class ForceUpdateTasker implements HttpInterceptor {

    private static final String TAG = "ApiGetAppConfig";
    /**
     * Current step of the check. It starts at STATE_IDLE and nothing in the shown code sets it
     * back, so startTask can start the task at most once; later runs come only from retry.
     */
    private int mStat = STATE_IDLE;
    /**
     * Wall-clock time at which the latest task was created; retry waits until more than 5000 ms
     * have passed since then.
     */
    private long mLastTaskTime;
    private static final int STATE_IDLE = 0;
    private static final int STATE_TASK_RUNNING = 1;
    private static final int STATE_SHOW_FORCE_UPDATE = 2;
    private static final int STATE_SHOW_SOFT_UPDATE = 3;
    private static final int STATE_REQUEST_FAIL = 4;
    private static final int STATE_NOTHING_TODO = 5;

    /**
     * True while a storage permission request is pending. Both dialog methods refuse to show while
     * it is set, so a resume during the permission prompt does not add a second dialog.
     */
    private boolean checkingStroagePermission;

    private static ForceUpdateTasker mForceUpdateTasker;
    private Context mContext;
    /**
     * The one update dialog being tracked; a new dialog is built only when this is null or no
     * longer showing.
     */
    private CustomDialog dialog;
    /**
     * Installed version name cut at its first '+', read again each time a task is created.
     */
    private String currentVerison;
    /**
     * Registered only while a forced or soft update is due. On each activity resume it shows the
     * matching dialog, with force checked first; the dialog methods themselves skip activities
     * that are not in RESUMED state.
     */
    private BiConsumer<CustomActivity, Lifecycle.State> mOnResumeConsumer = new BiConsumer<CustomActivity, Lifecycle.State>() {
        @Override
        public void accept(final CustomActivity activity, Lifecycle.State activityLifecycle) throws Exception {
            if (needForceUpdate()) {
                showForceUpdateDialog(activity);
            } else if (needSoftUpdate()) {
                showSoftUpdateDialog(activity);
            }
        }
    };

    /**
     * Creates the shared instance on first use and keeps only the application context, so the
     * singleton never holds the activity passed in; later calls ignore their argument.
     */
    public static ForceUpdateTasker getInstance(Context context) {
        if (mForceUpdateTasker == null) {
            mForceUpdateTasker = new ForceUpdateTasker(context.getApplicationContext());
        }
        return mForceUpdateTasker;
    }

    private ForceUpdateTasker(Context context) {
        this.mContext = context;
        try {
            // Sets a TLS socket factory, initialised with the platform's default key and trust
            // managers, as the process-wide default for HttpsURLConnection. If this throws, the
            // stack trace is printed and the previous default stays.
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only from the initial idle state. It first makes the network service consult
     * shouldInterceptRequest, then runs the task; the task's constructor switches the state to
     * running before execute returns, so a second call does nothing.
     */
    public void startTask() {
        if (mStat == STATE_IDLE) {
            ServiceManager.getNetService(mContext).setHttpInterceptor(this);
            new ForceUpdateTask().execute();
        }
    }

    public boolean needForceUpdate() {
        return mStat == STATE_SHOW_FORCE_UPDATE;
    }

    public boolean needSoftUpdate() {
        return mStat == STATE_SHOW_SOFT_UPDATE;
    }

    /**
     * Ends the update flow, as when the soft update dialog is declined or cancelled. It removes
     * the resume listener so no more dialogs appear, and shouldInterceptRequest then returns
     * false.
     */
    public void setStateNothingTodo() {
        mStat = STATE_NOTHING_TODO;
        unRegisterLifecycleAction();
    }

    /**
     * Gives a failed check a chance to restart before answering, so a caller polling this sees
     * true again once a retry has begun.
     */
    public boolean needWait() {
        retry();
        return mStat == STATE_TASK_RUNNING;
    }

    public boolean isIdle() {
        return mStat == STATE_IDLE;
    }

    private void retry() {
        // Restarts only after a failure, more than 5000 ms after the last task began and while the
        // network is available. A failure whose task started 3000 ms ago does nothing; the first
        // call after 5000 ms have passed starts a new task.
        if (mStat == STATE_REQUEST_FAIL && System.currentTimeMillis() - mLastTaskTime > 5000L && NetworkUtils.isNetworkAvailable()) {
            new ForceUpdateTask().execute();
        }
    }

    /**
     * Called by the network service, where this object was set as interceptor, to decide whether
     * to hold a request; it first tries a retry.
     */
    @Override
    public boolean shouldInterceptRequest() {
        retry();

        // Requests are held while the check runs, after it failed and while a forced update is
        // due; the soft update and nothing-to-do states let them through.
        return mStat == STATE_TASK_RUNNING || mStat == STATE_SHOW_FORCE_UPDATE
                || mStat == STATE_REQUEST_FAIL;
    }

    /**
     * Fetches the config list off the main thread; onPostExecute then sets the outcome state and
     * applies the values.
     */
    private class ForceUpdateTask extends AsyncTask<String, Void, List<AppConfigInfo>> {


        /**
         * Runs on the caller's thread at construction, so the version, running state and start
         * time are set before the background work begins and before startTask or retry return.
         */
        private ForceUpdateTask() {
            currentVerison = getcurrenVersion();
            mStat = STATE_TASK_RUNNING;
            mLastTaskTime = System.currentTimeMillis();
        }

        @Override
        protected List<AppConfigInfo> doInBackground(String... params) {
            return getRequestResult();
        }

        @Override
        protected void onPostExecute(List<AppConfigInfo> appConfigInfos) {
            super.onPostExecute(appConfigInfos);
            // A null or empty list counts as a failed request; the request method returns an empty
            // list on any non-200 status or caught exception.
            if (appConfigInfos != null && appConfigInfos.size() != 0) {
                AppConfigInfo minAppver = null;
                // Takes the first latestAppUrlAndroid entry. An empty value keeps the previous
                // download URL but still ends the search. The URL is stored whatever the version
                // outcome, because the download reads it.
                for (int i = 0; i < appConfigInfos.size(); i++) {
                    AppConfigInfo appinfo = appConfigInfos.get(i);
                    if (appinfo.getName().equals("latestAppUrlAndroid")) {
                        if (!TextUtils.isEmpty(appinfo.getValue())) {
                            Log.d(TAG, "latestAppUrlAndroid:" + appinfo.getValue());
                            Constants.APP_DOWNLOAD_URL = appinfo.getValue();
                        }
                        break;
                    }
                }
                for (AppConfigInfo info : appConfigInfos) {
                    // The minimum version entry is required: without it the whole reply is treated
                    // as a failure.
                    if (info.getName().equals("minAppVerAndroid")) {
                        minAppver = info;
                        break;
                    }
                }
                if (minAppver != null) {
                    String minver = minAppver.getValue();
                    // When Utils.needUpdate holds for the minimum version against the installed
                    // one, the update is forced. Otherwise the interceptor is removed at once, so
                    // this check no longer holds requests.
                    if (Utils.needUpdate(minver, currentVerison)) {
                        mStat = STATE_SHOW_FORCE_UPDATE;
                        com.mibetro.midrive.base.util.AppLog.logDebug(TAG, "needForceUpdate");
                    } else {
                        ServiceManager.getNetService(mContext).setHttpInterceptor(null);
                    }
                    AppConfigInfo latestAppver = null;
                    for (AppConfigInfo info : appConfigInfos) {
                        if (info.getName().equals("latestAppVerAndroid")) {
                            latestAppver = info;
                            break;
                        }
                    }
                    // A soft update is considered only when no forced update was found, so force
                    // always wins.
                    if (latestAppver != null && mStat != STATE_SHOW_FORCE_UPDATE) {
                        String latestAppVer = latestAppver.getValue();
                        if (Utils.needUpdate(latestAppVer, currentVerison)) {
                            mStat = STATE_SHOW_SOFT_UPDATE;
                        }
                    }
                    // If neither check changed the state, it is still running; setting nothing to
                    // do makes shouldInterceptRequest stop holding requests.
                    if (mStat == ForceUpdateTasker.STATE_TASK_RUNNING) mStat = STATE_NOTHING_TODO;
                    // Server-supplied page URLs and settings are applied only when no forced
                    // update is due. Unknown names are ignored, and for a repeated name the last
                    // value stays.
                    if (!needForceUpdate()) {
                        for (AppConfigInfo appconfig : appConfigInfos) {
                            if (appconfig.getName().equals("h5MobileData")) {
                                Constants.H5_TRAFFIC_QUERY = appconfig.getValue();
                            } else if (appconfig.getName().equals("h5Trip")) {
                                Constants.H5_TRIP_COUNT = appconfig.getValue();
                            } else if (appconfig.getName().equals("h5MobileDataNonAuth")) {
                                Constants.H5_TRAFFIC_NONAUTH = appconfig.getValue();
                            } else if (appconfig.getName().equals("h5MobileDataNonOfficial")) {
                                Constants.H5_TRAFFIC_NNOFFICIAL = appconfig.getValue();
                            } else if (appconfig.getName().equals("h5MobileDataNonActive")) {
                                Constants.H5_TRAFFIC_NOACTIVE = appconfig.getValue();
                            } else if (appconfig.getName().equals("h5MobileAuthNonOffical")) {
                                Constants.H5_REALNAME_NONAUTH = appconfig.getValue();
                            } else if (appconfig.getName().equals("h5MobileAuthNonActive")) {
                                Constants.H5_REALNAME_NOACTIVE = appconfig.getValue();
                            } else if (appconfig.getName().equals("wechatPickupUrl")) {
                                Constants.WX_JIEREN_URL = appconfig.getValue();
                            } else if (appconfig.getName().equals("uploadResouceAddressURL")) {
                                Constants.API_RESOURCE_UPLOAD = appconfig.getValue();
                            } else if (appconfig.getName().equals("timestamp")) {
                                if (!TextUtils.isEmpty(appconfig.getValue())) {
                                    com.mibetro.midrive.base.util.AppLog.logDebug(TAG, "cloud timestamp:" + appconfig.getValue());
                                    // Stores device time minus the server timestamp: device
                                    // 1,000,500 and server 1,000,000 give 500, a device clock 500
                                    // ahead.
                                    Constants.CLOUD_TIME_DELTA = System.currentTimeMillis() - Long.parseLong(appconfig.getValue());
                                }
                            } else if (appconfig.getName().equals("wifiHelpPage")) {
                                Constants.H5_WIFI_HELPER = appconfig.getValue();
                            } else if (appconfig.getName().equals("qrHelpPage")) {
                                Constants.H5_QR_HELPER = appconfig.getValue();
                            } else if (appconfig.getName().equals("deviceHelpPage")) {
                                Constants.H5_DEVICE_USE_HELP = appconfig.getValue();
                            } else if (appconfig.getName().equals("h5MobileDataNoSim")) {
                                Constants.H5_TRAFFIC_NOSIM = appconfig.getValue();
                            } else if (appconfig.getName().equals("h5SimRealnameAuth")) {
                                Constants.H5_UNICOM_AUTH_URL = appconfig.getValue();
                            }
                        }
                    }
                    // The resume listener is added only here, so the dialog first appears on the
                    // next activity resume.
                    if (needForceUpdate() || needSoftUpdate()) {
                        registerLifecycleAction();
                    }
                } else {
                    com.mibetro.midrive.base.util.AppLog.logDebug(TAG, "minAppVerAndroid==null");
                    // A failure leaves the interceptor registered, so requests stay held until a
                    // retry succeeds.
                    mStat = STATE_REQUEST_FAIL;
                }
            } else {
                com.mibetro.midrive.base.util.AppLog.logDebug(TAG, "onPostExecute appConfigInfos==null ");
                mStat = STATE_REQUEST_FAIL;
            }
        }

        /**
         * Posts a request with no body to the config endpoint and parses the resultBodyObject
         * field of the JSON reply into AppConfigInfo objects. It returns an empty list on a
         * non-200 status, or when a URL, I/O or JSON exception is caught and logged. The reader
         * and connection are closed in every case.
         */
        public List<AppConfigInfo> getRequestResult() {
            HttpURLConnection httpUrlCon = null;
            BufferedReader responseReader = null;
            List<AppConfigInfo> appConfigInfos = new ArrayList<>();
            try {
                String urlAddress = Constants.MIDRIVE_DOMAIN + "/accountApi/getAppConfig";
                URL url = new URL(urlAddress);
                com.mibetro.midrive.base.util.AppLog.logDebug(TAG, "url = " + url);

                // HTTPS connections get the OkHttp hostname verifier; plain HTTP uses the platform
                // connection as it is.
                if (url.getProtocol().toLowerCase().equals("https")) {
                    HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
                    https.setHostnameVerifier(OkHostnameVerifier.INSTANCE);
                    httpUrlCon = https;
                } else {
                    httpUrlCon = (HttpURLConnection) url.openConnection();
                }

                httpUrlCon.setRequestMethod("POST");
                // Connecting may take up to 5000 ms, but each read waits at most 2000 ms, so a
                // slow reply ends as an IOException and a failed check.
                httpUrlCon.setConnectTimeout(5000);
                httpUrlCon.setReadTimeout(2000);
                httpUrlCon.setUseCaches(false);
                httpUrlCon.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                httpUrlCon.setRequestProperty("Charset", "UTF-8");
                httpUrlCon.connect();
                int reslutCode = httpUrlCon.getResponseCode();
                com.mibetro.midrive.base.util.AppLog.logDebug(TAG, "reslutCode = " + reslutCode);
                if (HttpURLConnection.HTTP_OK == reslutCode) {
                    StringBuffer sb = new StringBuffer();
                    String readerLine;
                    responseReader = new BufferedReader(new InputStreamReader(httpUrlCon.getInputStream(), "UTF-8"));
                    // Collects the body line by line; the added newlines are only whitespace to
                    // the JSON parser.
                    while ((readerLine = responseReader.readLine()) != null) {
                        sb.append(readerLine).append("\n");
                    }
                    JSONObject jsonObject = new JSONObject(sb.toString());
                    // optString gives an empty string when the field is absent, and that string is
                    // passed on to the fastjson parser.
                    appConfigInfos = JSONArray.parseArray(jsonObject.optString("resultBodyObject"), AppConfigInfo.class);
                }
            } catch (MalformedURLException e) {
                com.mibetro.midrive.base.util.AppLog.logDebug(TAG, e);
            } catch (IOException e) {
                com.mibetro.midrive.base.util.AppLog.logDebug(TAG, e);
            } catch (JSONException e) {
                com.mibetro.midrive.base.util.AppLog.logDebug(TAG, e);
            } finally {
                if (responseReader != null) {
                    try {
                        responseReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (httpUrlCon != null) {
                    httpUrlCon.disconnect();
                }
            }
            return appConfigInfos;
        }
    }


    /**
     * Keeps the version name up to its first '+': '2.4.0+abc' gives '2.4.0'. If the package lookup
     * fails, the earlier value of currentVerison is returned, which is null before any success.
     */
    private String getcurrenVersion() {
        PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            currentVerison = pi.versionName.split("\\+")[0];
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return currentVerison;
    }

    private void unRegisterLifecycleAction() {
        ActivityManager.getInstance().removeResumeListener(Lifecycle.State.RESUMED, mOnResumeConsumer);
    }

    private void registerLifecycleAction() {
        ActivityManager.getInstance().addResumeListener(Lifecycle.State.RESUMED, mOnResumeConsumer);
    }

    /**
     * Sets the pending flag before asking for storage write permission, so dialogs stay hidden in
     * the meantime. The first action clears it and starts the download for the update that is due,
     * type 1 for forced and 2 for soft. The second clears it and shows the matching dialog again.
     * If the state changed in between, neither branch runs.
     */
    private void checkStroagePermission(final CustomActivity activity) {
        checkingStroagePermission = true;
        activity.requestPermissions(new Action() {
                                      @Override
                                      public void run() throws Exception {
                                          checkingStroagePermission = false;
                                          if (needForceUpdate()) {
                                              startDonwLoad(activity, 1);
                                          } else if (needSoftUpdate()) {
                                              startDonwLoad(activity, 2);
                                          }
                                      }


                                  }, new Action() {
                                      @Override
                                      public void run() throws Exception {
                                          checkingStroagePermission = false;
                                          if (needForceUpdate()) {
                                              showForceUpdateDialog(activity);
                                          } else if (needSoftUpdate()) {
                                              showSoftUpdateDialog(activity);
                                          }
                                      }
                                  }, Manifest.permission.WRITE_EXTERNAL_STORAGE

        );
    }

    /**
     * 展示强制更新的Dialog
     *
     * @param activity
     */
    public void showForceUpdateDialog(final CustomActivity activity) {
        // Shows nothing during a permission request, while the tracked dialog is visible, or for
        // an activity that is not resumed; this also stops repeated resume events from stacking
        // dialogs. The forced dialog cannot be closed by back or an outside touch, and its only
        // button leads to the permission request.
        if (!checkingStroagePermission && (dialog == null || !dialog.isShowing()) && activity != null && activity.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            dialog = new CustomDialog(activity);
            dialog.setTitle(activity.getString(R.string.app_force_update_title));
            dialog.setMessage(activity.getString(R.string.app_force_update_msg));
            dialog.setSingleButton(activity.getString(R.string.know), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkStroagePermission(activity);
                }
            });
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * 柔性更新CustomDialog
     *
     * @param activity
     */
    public void showSoftUpdateDialog(final CustomActivity activity) {
        // Same guards as the forced dialog. Declining, or cancelling with back, ends the flow
        // through setStateNothingTodo; confirming leads to the permission request. Outside touches
        // do not cancel it.
        if (!checkingStroagePermission && (dialog == null || !dialog.isShowing()) && activity != null && activity.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            dialog = new CustomDialog(activity);
            dialog.setTitle(activity.getString(R.string.app_soft_update_title));
            dialog.setMessage(activity.getString(R.string.app_soft_update_msg));
            dialog.setLeftButton(activity.getString(R.string.app_soft_updat_cancle), R.color.text_color_333, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setStateNothingTodo();
                }
            });
            dialog.setRightButton(activity.getString(R.string.app_soft_updat_confirm), R.color.tab_select, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkStroagePermission(activity);
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    setStateNothingTodo();
                }
            });
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Built on the first download and reused after that.
     */
    private DownloadServer mDownloadServer;

    /**
     * Downloads the package from Constants.APP_DOWNLOAD_URL behind a progress dialog. Type is 1
     * for a forced update and 2 for a soft one, and it chooses which dialog is shown again after
     * an error.
     */
    private void startDonwLoad(final CustomActivity activity, final int type) {
        if (mDownloadServer == null) {
            File root = new File(FileUtil.getCacheSubDir("MiDriveApp"));
            mDownloadServer = new DownloadServer.Builder(mContext)
                    .cacheDirectory(new File(root, "apk"))
                    .maxCacheFilesCount(1).fileNameGenerator(new FileNameGenerator() {
                        @Override
                        public String generate(String url) {
                            int dotPos = url.lastIndexOf("/") + 1;
                            String fileName = url.substring(dotPos);
                            return fileName;
                        }
                    }).build();
        }
        mProgressHorizontalDialog = new ProgressHorizontalDialog(activity);
        mProgressHorizontalDialog.setMessage(mContext.getString(R.string.usercenter_urgent_video_downloading));
        mProgressHorizontalDialog.setPercent("0%", 0);
        mProgressHorizontalDialog.show();
        if (type == 1) {
            mProgressHorizontalDialog.setCancelable(false);
        } else if (type == 2) {
            mProgressHorizontalDialog.setCancelable(true);
        }
        mProgressHorizontalDialog.setCancelable(false);
        mProgressHorizontalDialog.hideClose();
        mDownloadServer.startDownload(Constants.APP_DOWNLOAD_URL, null, new DownloadListener() {
            @Override
            public void alreadyDownload() {
                mProgressHorizontalDialog.setPercent("100%", 100);
                mProgressHorizontalDialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                File apk = mDownloadServer.getCacheFile(Constants.APP_DOWNLOAD_URL);
                intent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(mContext, "com.mibetro.midrive.app.fileprovider", apk) : Uri.fromFile(apk), "application/vnd.android.package-archive");
                // NEW_TASK is required because an application context starts the activity, and the
                // read grant lets the installer open the content URI.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mContext.startActivity(intent);
            }

            @Override
            public void onMD5() {

            }

            @Override
            public void onProgress(long total, long current) {
                // Percent from byte counts, rounded down by integer division: 512 of 2048 bytes
                // gives 51200 / 2048 = 25. Multiplying as long before dividing keeps precision for
                // large files.
                int percent = (int) (current * 100 / total);
                mProgressHorizontalDialog.setPercent(percent + "%", percent);
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onComplete(File file) {
                mProgressHorizontalDialog.setPercent("100%", 100);
                mProgressHorizontalDialog.dismiss();
                showSnack(mContext, mContext.getString(R.string.download_success));// 下载成功
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                File apk = mDownloadServer.getCacheFile(Constants.APP_DOWNLOAD_URL);
                intent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(mContext, "com.mibetro.midrive.app.fileprovider", apk) : Uri.fromFile(apk), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mContext.startActivity(intent);
            }

            @Override
            public void onError() {
                // On failure the progress dialog closes, a toast reports it and the update dialog
                // returns so the user can try again; any type other than 1 reopens the soft
                // dialog.
                mProgressHorizontalDialog.dismiss();
                showSnack(mContext, mContext.getString(R.string.download_fail));// 下载失败
                if (type == 1) {
                    showForceUpdateDialog(activity);
                } else {
                    showSoftUpdateDialog(activity);
                }
            }

            @Override
            public void onStorageUnavailable() {
                mProgressHorizontalDialog.dismiss();
                // Same recovery as a failed download, with a message about unavailable storage.
                showSnack(mContext, mContext.getString(R.string.download_storage_unavailable));// 存储设备不可用
                if (type == 1) {
                    showForceUpdateDialog(activity);
                } else {
                    showSoftUpdateDialog(activity);
                }
            }
        }, false);
    }

    private ProgressHorizontalDialog mProgressHorizontalDialog;

    /**
     * Shows msg as a toast through the shared ToastCommom configuration.
     */
    public void showSnack(Context context, String msg) {
        ToastCommom toastCommom = ToastCommom.createToastConfig();
        toastCommom.ToastShow(context, msg);
    }
}
