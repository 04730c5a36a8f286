/*
 * Hosts one WebView that loads an address supplied by a subclass, with the device locale added,
 * and turns the page's events into native UI. initViews installs a chrome client for progress,
 * title, script dialogs, file uploads and full-screen video, and a view client for page start and
 * finish, errors and SSL problems. Those callbacks post to UiHandler, so title changes, reloads
 * and hiding the progress bar run as queued main-thread messages. State shared across the
 * callbacks: errorPageShown is set by a main-frame error and consumed in onPageFinished,
 * filePathCallback holds the one pending upload until onActivityResult answers it, and
 * isNormalScreen with customViewCallback tracks full-screen video. Subclasses supply the title,
 * URL and user-agent suffix, and can hook onWebViewCreated, configureWebView and
 * shouldOverrideUrl.
 */
package com.mibetro.midrive.base.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.ui.view.SelectListDialog;
import com.mibetro.midrive.base.util.ActivityHelper;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.NavigationUtils;
import com.mibetro.midrive.base.util.NetworkUtils;

import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;

public abstract class BaseWebViewActivity extends BaseProjectActivity {

    private static final String LOG_TAG = BaseWebViewActivity.class.getSimpleName();

    /**
     * Message codes handled by UiHandler; MSG_SET_TITLE carries the title string in obj.
     */
    private static final int MSG_SET_TITLE = 0x001;
    private static final int MSG_RELOAD = 0x002;
    private static final int MSG_HIDE_PROGRESS = 0x003;

    /**
     * One request code serves every upload path (document chooser, image picker, video picker and
     * the params intent), so onActivityResult treats all their results alike.
     */
    private static final int REQUEST_CODE_FILE_CHOOSER = 10000;

    private ProgressBar progressBar;
    private WebView webView;
    private View errorPage;
    private TextView errorMessage;
    private ImageView errorIcon;

    private FrameLayout videoContainer;

    /**
     * False while a page's video fills the screen; back presses and showErrorPage check it so they
     * can leave full screen first.
     */
    private boolean isNormalScreen = true;
    /**
     * Set by a main-frame load error, then read and reset in onPageFinished, so it only ever
     * describes the load that just finished.
     */
    private boolean errorPageShown;
    /**
     * Raw type because it holds either the single-Uri callback from the older openFileChooser
     * hooks or the Uri-array callback from onShowFileChooser. At most one is pending at a time,
     * and onActivityResult picks the form it delivers by SDK level.
     */
    private ValueCallback filePathCallback;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private Handler uiHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Whole-document drawing must be enabled before any WebView is created, which is why this
        // comes before setContentView inflates one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
        setContentView(R.layout.activity_base_webview);
        setReturnButton(R.drawable.ic_home_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle(getPageTitle());

        ActivityHelper.setup(this);
        // The handler must exist before initViews, because the clients installed there post to it.
        uiHandler = new UiHandler();

        initViews();
        // Runs before loadLocalizedUrl, so bridges added in the hook are already present for the
        // first page.
        onWebViewCreated(webView);

        loadLocalizedUrl();
    }

    /**
     * Called once the web view is set up and before the first page loads; screens add their
     * JavaScript bridges here.
     */
    public void onWebViewCreated(WebView webView) {
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        errorPage = findViewById(R.id.error_page);
        errorMessage = (TextView) findViewById(R.id.error_msg);
        errorIcon = (ImageView) findViewById(R.id.error_icon);
        videoContainer = (FrameLayout) findViewById(R.id.videoContainer);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                AppLog.logDebug(LOG_TAG, "consoleMessage :::" + consoleMessage.message() + " " + consoleMessage.lineNumber() + " " + consoleMessage.sourceId());
                // Returning true consumes the message once it has been logged.
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                AppLog.logDebug(LOG_TAG, "onReceivedTitle =" + title);
                // The title is not set here; it reaches setTitle through a UiHandler message.
                uiHandler.sendMessage(uiHandler.obtainMessage(MSG_SET_TITLE, 0, 0, title));
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // A hide that is already queued is pushed back to one second, so the bar is not
                // removed while progress is still arriving.
                boolean hasHideMessage = uiHandler.hasMessages(MSG_HIDE_PROGRESS);
                if (hasHideMessage) {
                    uiHandler.removeMessages(MSG_HIDE_PROGRESS);
                    uiHandler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS, 1000L);
                }
                // Below 100 the bar is only advanced if a page start has already made it visible.
                if (newProgress >= 0 && newProgress < 100) {
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setProgress(newProgress);
                    }
                } else if (newProgress >= 100) {
                    // At 100, any pending hide (including the one just rescheduled above) is
                    // replaced by a 200 ms hide. For example, progress 40 followed by 100 leaves
                    // the bar gone about 200 ms after the 100.
                    if (hasHideMessage) {
                        uiHandler.removeMessages(MSG_HIDE_PROGRESS);
                    }
                    progressBar.setProgress(100);

                    uiHandler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS, 200L);
                }
                super.onProgressChanged(view, newProgress);
            }

            // Single-Uri chooser entry points used by pre-Lollipop web views; they are matched by
            // signature, not as overrides. An earlier pending callback is answered with null
            // first, so that page is not left waiting.
            public void openFileChooser(ValueCallback<Uri> uploadMessage, String acceptType, String capture) {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
                filePathCallback = uploadMessage;
                startFileChooser(acceptType);
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
                filePathCallback = uploadMsg;
                startFileChooser(acceptType);
            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                // Double check that we don't have any existing callbacks
                if (BaseWebViewActivity.this.filePathCallback != null) {
                    BaseWebViewActivity.this.filePathCallback.onReceiveValue(null);
                    BaseWebViewActivity.this.filePathCallback = null;
                }
                // Storing the callback and returning true below commits this activity to answering
                // it through onActivityResult, with null when the user cancels.
                BaseWebViewActivity.this.filePathCallback = filePathCallback;
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                // Only a single non-blank accept type skips the dialog. For example, " Image/PNG"
                // trims and lowercases to "image/png" and goes straight to the image picker.
                // Several types, an empty type or any other type falls through to the dialog.
                if (acceptTypes != null && acceptTypes.length == 1 && !TextUtils.isEmpty(acceptTypes[0])) {
                    String acceptType = acceptTypes[0].trim().toLowerCase();
                    if (acceptType.startsWith("image/")) {
                        // The picker is launched through runWithPermissions with the storage
                        // permission.
                        runWithPermissions(new Action() {
                            @Override
                            public void run() throws Exception {
                                pickImage();
                            }
                        }, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        return true;
                    } else if (acceptType.startsWith("video/")) {
                        runWithPermissions(new Action() {
                            @Override
                            public void run() throws Exception {
                                pickVideo();
                            }
                        }, null, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        return true;
                    }
                }
                // Show a dialog to pick an image, a video or a file.
                showChooserDialog(fileChooserParams);
                return true;
            }

            // 全屏播放
            @Override
            public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
                // The web view is hidden and the player's view is placed in videoContainer. The
                // callback is kept so the player can be told when full screen ends, whether that
                // happens here, on back or from the error page.
                enterFullScreen();
                webView.setVisibility(View.GONE);
                videoContainer.setVisibility(View.VISIBLE);
                videoContainer.addView(view);
                BaseWebViewActivity.this.customViewCallback = customViewCallback;
                super.onShowCustomView(view, customViewCallback);
            }

            @Override
            public void onCloseWindow(WebView window) {
                AppLog.logDebug(LOG_TAG, "onCloseWindow");
                // A page's window.close() ends the whole activity.
                finish();
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Alerts become a snack instead of a dialog, and an empty message shows nothing.
                // Cancelling the result lets the script continue, and returning true stops the
                // default dialog from appearing.
                if (!TextUtils.isEmpty(message))
                    showSnack(message);
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                // Confirm and prompt are only logged and then left to the default handling.
                AppLog.logError(LOG_TAG, "onJsConfirm " + message);
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                AppLog.logError(LOG_TAG, "onJsPrompt " + message);
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            // 退出全屏播放
            @Override
            public void onHideCustomView() {
                // Reverses onShowCustomView; the same teardown is repeated in onBackPressedSupport
                // and showErrorPage.
                exitFullScreen();
                if (customViewCallback != null) customViewCallback.onCustomViewHidden();
                webView.setVisibility(View.VISIBLE);
                videoContainer.removeAllViews();
                videoContainer.setVisibility(View.GONE);
                super.onHideCustomView();
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                // Every load shows the bar; a later MSG_HIDE_PROGRESS message hides it.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                AppLog.logDebug(LOG_TAG, "onReceivedMainFrameError = {"
                        + failingUrl + ",errorCode:" + errorCode + ",description:" + description + "}");
                // Only marks the failure; the error page appears once onPageFinished runs.
                errorPageShown = true;
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Sub-resource failures are only logged and never bring up the error page.
                if (!request.isForMainFrame() && request != null && request.getUrl() != null && error != null) {
                    AppLog.logDebug(LOG_TAG, "onReceivedResourceError = {"
                            + request.getUrl().toString() + ",errorCode:" + error.getErrorCode() + ",description:" + error.getDescription() + "}");
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Delegates to the overridable hook; the base version returns false, so the web
                // view loads every link itself.
                return BaseWebViewActivity.this.shouldOverrideUrl(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                AppLog.logDebug(LOG_TAG, "onPageFinished = " + url + " ------mIsErrorPage = " + errorPageShown);
                // The bar hides 800 ms after the page finishes, unless progress updates push that
                // hide back.
                uiHandler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS, 800);
                if (errorPageShown) {
                    // 页面出错
                    showErrorPage(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap hides the icon and message at once and reloads after 500 ms.
                            // The error page stays until the reload finishes and onPageFinished
                            // calls showWebPage, or shows it again if the reload fails.
                            uiHandler.sendEmptyMessageDelayed(MSG_RELOAD, 500);
                            hideErrorPage();
                        }
                    });
                } else {
                    showWebPage();
                    // Only a non-empty title that does not start with "http" is applied, so an
                    // address reported as the title does not replace the screen's title.
                    if (!TextUtils.isEmpty(webView.getTitle()) && !webView.getTitle().startsWith("http")) {
                        uiHandler.sendMessage(uiHandler.obtainMessage(MSG_SET_TITLE, 0, 0, webView.getTitle()));
                    }
                }
                // Cleared after every finish so the next load starts with no error recorded.
                errorPageShown = false;
            }


            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
                // Each known primary error gets its own message; anything else falls to the
                // generic invalid-certificate text.
                int primaryError = error.getPrimaryError();
                String message = null;

                switch (primaryError) {
                    case SslError.SSL_DATE_INVALID:
                        message = BaseWebViewActivity.this.getString(R.string.notification_error_ssl_date_invalid);
                        break;
                    case SslError.SSL_EXPIRED:
                        message = BaseWebViewActivity.this.getString(R.string.notification_error_ssl_expired);
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = BaseWebViewActivity.this.getString(R.string.notification_error_ssl_idmismatch);
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = BaseWebViewActivity.this.getString(R.string.notification_error_ssl_not_yet_valid);
                        break;
                    case SslError.SSL_UNTRUSTED:
                        message = BaseWebViewActivity.this.getString(R.string.notification_error_ssl_untrusted);
                        break;
                    default:
                        message = BaseWebViewActivity.this.getString(R.string.notification_error_ssl_cert_invalid);
                }

                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(BaseWebViewActivity.this);

                alertBuilder.setMessage(message);
                // Both buttons cancel the handler, so the page is never loaded over the failing
                // certificate; the dialog only explains why.
                alertBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        handler.cancel();
                    }
                });
                alertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        handler.cancel();
                    }
                });
                alertBuilder.create().show();
            }
        });
        WebSettings settings = webView.getSettings();
        // Cache mode is chosen once, at setup. With a network the normal policy applies; without
        // one, cached copies are used when present, even if stale.
        if (NetworkUtils.isNetworkAvailable()) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);

        // The suffix is appended with no separator, so any separator must be part of the suffix.
        // An empty default agent is replaced by the suffix alone.
        String userAgent = settings.getUserAgentString();
        String userAgentSuffix = getUserAgentSuffix();

        if (TextUtils.isEmpty(userAgent)) {
            settings.setUserAgentString(userAgentSuffix);
        } else {
            settings.setUserAgentString(userAgent + userAgentSuffix);
        }

        // Runs after the base settings, so a subclass can override any of them.
        configureWebView(webView);

        webView.requestFocus();

        // Debugging of page contents is enabled only when BaseApplication.sStethoStarted is set,
        // and only on KitKat or later.
        if (BaseApplication.sStethoStarted) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
    }

    /**
     * Title shown until the page reports its own.
     */
    public abstract String getPageTitle();

    /**
     * Address loaded at start; an empty value means nothing is loaded.
     */
    public abstract String getBaseUrl();

    /**
     * Appended as-is to the web view's default user agent.
     */
    public abstract String getUserAgentSuffix();

    /**
     * Hook called at the end of setup, after the clients and base settings are installed.
     */
    public void configureWebView(WebView wv) {
    }

    /**
     * Whether the page shown is on the app's own cloud host. Bridge methods run on a bridge
     * thread, so the web view's address is read on the UI thread.
     */
    protected boolean isOwnPage() {
        // The address is read on the UI thread through a FutureTask, and get blocks the calling
        // thread until that task has run. When called on the UI thread itself, runOnUiThread runs
        // the task at once. Any failure, including a null host, yields false.
        FutureTask<String> page = new FutureTask<>(webView::getUrl);
        runOnUiThread(page);
        try {
            String host = Uri.parse(page.get()).getHost();
            // Hosts are compared case-insensitively against the configured base URL's host;
            // scheme, port and path are ignored.
            return host != null && host.equalsIgnoreCase(Uri.parse(NavigationUtils.getService(IConfigProvide.class).getBaseUrl()).getHost());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Return true to stop the web view from loading url itself.
     */
    public boolean shouldOverrideUrl(WebView view, String url) {
        return false;
    }

    public void loadLocalizedUrl() {
        if (TextUtils.isEmpty(getBaseUrl())) return;
        progressBar.setVisibility(View.VISIBLE);
        StringBuilder sb = new StringBuilder();
        sb.append(getBaseUrl());
        // The locale is added as a query parameter: a base with no '?' gets "?locale=", and one
        // that already has a query gets "&locale=". For example, language en with country US gives
        // "?locale=en_US". A Lollipop device with zh, script Hans and country CN gives
        // "?locale=zh_Hans_CN".
        if (sb.toString().contains("?")) {
            sb.append("&locale=");
        } else {
            sb.append("?locale=");
        }
        Locale locale = getResources().getConfiguration().locale;
        sb.append(locale.getLanguage());
        // The script subtag is only read from Lollipop on; older devices leave it out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!TextUtils.isEmpty(locale.getScript())) {
                sb.append("_");
                sb.append(locale.getScript());
            }
        }
        if (!TextUtils.isEmpty(locale.getCountry())) {
            sb.append("_");
            sb.append(locale.getCountry());
        }
        String url = sb.toString();
        webView.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes are left to the base class.
        if (requestCode != REQUEST_CODE_FILE_CHOOSER) {
            return;
        }
        // On Lollipop and later, parseResult delivers a Uri array. Below that, a single Uri is
        // delivered, which is null on cancel or when the result carries no data.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Uri[] results = WebChromeClient.FileChooserParams.parseResult(
                    resultCode, data);
            if (filePathCallback != null) {
                try {
                    // A failure while delivering shows the cannot-open message; the callback is
                    // cleared either way so a new upload can start.
                    filePathCallback.onReceiveValue(results);
                } catch (Exception e) {
                    showSnack(getString(R.string.cant_open));
                }
                filePathCallback = null;
            }
        } else {
            Uri result = data != null && resultCode == RESULT_OK
                    ? data.getData() : null;

            if (filePathCallback != null) {
                try {
                    filePathCallback.onReceiveValue(result);
                } catch (Exception e) {
                    showSnack(getString(R.string.cant_open));
                }
                filePathCallback = null;
            }
        }
    }

    @Override
    public void onBackPressedSupport() {
        // Back first leaves full-screen video, then walks the web view's history, and only then
        // closes the screen.
        if (!isNormalScreen) {
            exitFullScreen();
            if (customViewCallback != null) customViewCallback.onCustomViewHidden();
            webView.setVisibility(View.VISIBLE);
            videoContainer.removeAllViews();
            videoContainer.setVisibility(View.GONE);
            return;
        } else if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressedSupport();
    }

    private void startFileChooser(String acceptType) {
        // GET_CONTENT uses the page's accept type as the MIME filter; CATEGORY_OPENABLE limits
        // results to items that can be opened as streams.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(acceptType);
        try {
            // A launch failure, such as no app able to handle the intent, shows the cannot-open
            // message.
            startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_CODE_FILE_CHOOSER);
        } catch (Exception e) {
            showSnack(getString(R.string.cant_open));
        }
    }

    /**
     * Picks from the shared image collection; the result comes back under the shared request code.
     * Package access lets the dialog's actions call it.
     */
    void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        Intent destIntent = Intent.createChooser(intent, null);
        try {
            startActivityForResult(destIntent, REQUEST_CODE_FILE_CHOOSER);
        } catch (Exception e) {
            showSnack(getString(R.string.cant_open));
        }
    }

    /**
     * Same as pickImage, for the shared video collection.
     */
    void pickVideo() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
        Intent destIntent = Intent.createChooser(intent, null);
        try {
            startActivityForResult(destIntent, REQUEST_CODE_FILE_CHOOSER);
        } catch (Exception e) {
            showSnack(getString(R.string.cant_open));
        }
    }

    /**
     * Launches the intent the platform builds from the page's chooser parameters; nothing is
     * started below Lollipop.
     */
    void startChooserFromParams(WebChromeClient.FileChooserParams params) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivityForResult(params.createIntent(), REQUEST_CODE_FILE_CHOOSER);
            }
        } catch (Exception e) {
            showSnack(getString(R.string.cant_open));
        }
    }

    private void showChooserDialog(WebChromeClient.FileChooserParams params) {
        // Item order defines the positions ChooserItemListener acts on: 0 image, 1 video, 2 any
        // file. Change both together.
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.select_picture));
        items.add(getString(R.string.select_video));
        items.add(getString(R.string.select_file));
        SelectListDialog dialog = new SelectListDialog(this);
        dialog.setItems(items);
        dialog.setListener(new ChooserItemListener(this, params));
        dialog.show();
    }

    /**
     * Displays the error page.
     */
    public void showErrorPage(View.OnClickListener listener) {
        // Full-screen video is torn down first, so the error page shows in portrait with the title
        // bar.
        if (!isNormalScreen) {
            exitFullScreen();
            if (customViewCallback != null) customViewCallback.onCustomViewHidden();
            webView.setVisibility(View.VISIBLE);
            videoContainer.removeAllViews();
            videoContainer.setVisibility(View.GONE);
        }

        webView.setVisibility(View.GONE);
        errorPage.setVisibility(View.VISIBLE);
        errorIcon.setVisibility(View.VISIBLE);
        errorMessage.setVisibility(View.VISIBLE);

        // The listener is set on the whole error page, so a tap anywhere on it runs the retry that
        // onPageFinished supplied.
        errorPage.setOnClickListener(listener);
    }

    /**
     * Hides the error icon and message before reloading.
     */
    public void hideErrorPage() {
        // INVISIBLE rather than GONE keeps the error page's layout in place while the reload runs.
        errorIcon.setVisibility(View.INVISIBLE);
        errorMessage.setVisibility(View.INVISIBLE);
    }

    /**
     * Forces landscape and hides the status bar, system UI and title bar; exitFullScreen undoes
     * each of these steps.
     */
    public void enterFullScreen() {
        isNormalScreen = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(attrs);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        hideSystemUi();
        hideTitleBar();
    }

    public void exitFullScreen() {
        isNormalScreen = true;
        // Always returns to portrait, regardless of the orientation in effect before full screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        showSystemUi();
        showTitleBar();
    }

    /**
     * Shows the page and hides the error page; called after each load that finished without a
     * main-frame error.
     */
    public void showWebPage() {
        webView.setVisibility(View.VISIBLE);
        errorPage.setVisibility(View.GONE);
    }

    /**
     * Handler for title, reload and progress messages.
     */
    private class UiHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Created with the no-argument constructor on the main thread in onCreate, so every
            // message is handled on that thread.
            switch (msg.what) {
                case MSG_SET_TITLE: {
                    setTitle((String) msg.obj);
                }
                break;
                case MSG_RELOAD: {
                    // Reloading shows the bar again, since a MSG_HIDE_PROGRESS message will have
                    // hidden it.
                    progressBar.setVisibility(View.VISIBLE);
                    webView.reload();
                }
                break;
                case MSG_HIDE_PROGRESS: {
                    // Progress is reset to 0 so the next load starts from an empty bar.
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.GONE);
                }
                break;
                default:
            }
        }
    }

}
