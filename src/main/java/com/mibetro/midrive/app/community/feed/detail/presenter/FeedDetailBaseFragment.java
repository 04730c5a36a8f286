package com.mibetro.midrive.app.community.feed.detail.presenter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.auth.FeedUtil;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.DataRepository;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.app.feed.FeedStreamFragment;
import com.mibetro.midrive.app.view.FeedDownloadProgressDialog;
import com.mibetro.midrive.app.view.LabelGroup;
import com.mibetro.midrive.app.view.ReportDialog;
import com.mibetro.midrive.app.view.ShareActionDialog;
import com.mibetro.midrive.base.analytics.Analytics;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.mvp.BaseFragment;
import com.mibetro.midrive.base.ui.mvp.EventBusBinder;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.ImageLoader2;
import com.mibetro.midrive.base.util.NavigationUtils;
import com.mibetro.midrive.base.util.NetworkUtils;
import com.mibetro.midrive.base.util.RxUtils;
import com.mibetro.midrive.base.util.StatusBarUtils;

import app.download.DownloadListener;
import app.download.DownloadManager;
import app.download.signature.SignatureGenerator;

import io.reactivex.internal.functions.Functions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base for a feed detail screen. It reads the "feed" and "can_delete" arguments and wires
 * the shared title bar, bottom bar and the share, link, download, report and delete actions.
 * contentView must be assigned before initViews runs, because every view lookup goes through it.
 */
public abstract class FeedDetailBaseFragment
        extends BaseFragment<FeedDetailView, FeedDetailPresenter>
        implements FeedDetailView {

    private static final String TAG = FeedDetailBaseFragment.class.getSimpleName();
    protected View titleContainer;
    protected View padView;
    protected ImageView titleBarReturn;
    protected TextView titleBarTitle;
    protected ImageView titleBarMore;
    protected Feed feed;
    protected DataRepository feedService;
    protected LoginManager userService;
    protected boolean canDelete;
    protected ISnsManager snsManager;

    protected View contentView;

    protected View bottomView;
    protected ImageView avatarView;
    protected TextView usernameView;
    protected TextView timeAddressView;
    protected TextView contentTextView;
    protected TextView likeView;
    protected TextView forwardView;

    protected int screenWidth;
    protected int screenHeight;
    protected int selectedIndex = 0;


    protected LabelGroup labelGroup;


    protected FeedDownloadProgressDialog progressDialog;
    protected DownloadManager downloader;


    /**
     * The downloader is created once and then reused by every later single or multiple download.
     */
    private void initDownloader() {
        if (downloader == null) {
            downloader = new DownloadManager.Builder(_mActivity).setNameGenerator(new SignatureGenerator()).build();
        }
    }

    /**
     * Only the first media item is checked. Type 1 needs a video cover URL and type 2 needs a
     * compressed URL. An empty list, a null first item, a null type or any other type gives false.
     * The list itself must not be null.
     */
    public boolean hasMediaPreview(List<Feed.FeedMedia> mediaList) {
        if (mediaList.size() < 1 || mediaList.get(0) == null || mediaList.get(0).getFileType() == null) {
            return false;
        }
        int fileType = mediaList.get(0).getFileType();
        if (fileType == 1) {
            return !TextUtils.isEmpty(mediaList.get(0).getVideoCoverUrl());
        } else if (fileType == 2){
            return !TextUtils.isEmpty(mediaList.get(0).getCompressedUrl());
        }
        return false;
    }

    @Override
    public boolean onBackPressedSupport() {
        _mActivity.finish();
        return false;
    }

    @Override
    protected FeedDetailPresenter createPresenter() {
        return new FeedDetailPresenter();
    }

    /**
     * getArguments() is used without a null check, so the fragment must always be created with an
     * arguments bundle. Screen size is read once here and is not refreshed later.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        _mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        Bundle args = getArguments();
        feed = args.getParcelable("feed");
        canDelete = args.getBoolean("can_delete");
        userService = LoginManager.getInstance();
        snsManager = MiDrive.getInstanceFrom(_mActivity).getSnsManager();
        feedService = DataRepository.getInstance(_mActivity);
    }

    protected void onShareClicked() {
        showShareDialog();
    }

    /**
     * padView must carry LinearLayout params, and titleContainer and bottomView must carry
     * ConstraintLayout params, or the casts below throw.
     */
    protected void initViews() {
        titleContainer = contentView.findViewById(R.id.title_container);
        padView = contentView.findViewById(R.id.pad);
        titleBarReturn = contentView.findViewById(R.id.title_bar_return);
        titleBarTitle = contentView.findViewById(R.id.title_bar_title);
        titleBarMore = contentView.findViewById(R.id.title_bar_more);

        LinearLayout.LayoutParams padParams = (LinearLayout.LayoutParams) padView.getLayoutParams();
        // The pad is sized to the status bar height so the title bar sits below it.
        padParams.height = StatusBarUtils.getStatusBarHeight(_mActivity);
        padView.setLayoutParams(padParams);

        bottomView = contentView.findViewById(R.id.feed_detail_bottom);
        labelGroup = bottomView.findViewById(R.id.labels);
        avatarView = bottomView.findViewById(R.id.iv_avatar);
        usernameView = bottomView.findViewById(R.id.tv_username);
        timeAddressView = bottomView.findViewById(R.id.tv_time_address);
        contentTextView = bottomView.findViewById(R.id.tv_feed_content);
        likeView = bottomView.findViewById(R.id.tv_feed_like);
        forwardView = bottomView.findViewById(R.id.tv_feed_forward);

        titleBarReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.onBackPressedSupport();
            }
        });

        titleBarMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });

        // ClickThrottle drops rapid repeat taps, so fast double taps on like or forward send one
        // request.
        likeView.setOnClickListener(v -> {
            if (ClickThrottle.isFastClick()) return;

            onLikeClicked();
        });

        forwardView.setOnClickListener(v -> {
            if (ClickThrottle.isFastClick()) return;

            onShareClicked();
        });

        // 0 is ConstraintLayout's parent id
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) titleContainer.getLayoutParams();
        params.startToStart = 0;
        titleContainer.setLayoutParams(params);

        params = (ConstraintLayout.LayoutParams) bottomView.getLayoutParams();
        params.bottomToBottom = 0;
        bottomView.setLayoutParams(params);
    }

    /**
     * A null liked flag counts as not liked, and the request asks for the opposite state. Media id
     * and file type come from the first media item and are null when there is none. The analytics
     * event is recorded whether or not the user is logged in.
     */
    private void onLikeClicked() {
        if (userService.isLoggedIn()) {
            Boolean isLiked = feed.getLiked();
            boolean liked = isLiked != null && isLiked;
            String mediaId = feed.getMediaList() != null && feed.getMediaList().size() > 0
                    ? feed.getMediaList().get(0).getId() : null;
            Integer fileType = feed.getMediaList() != null && feed.getMediaList().size() > 0
                    ? feed.getMediaList().get(0).getFileType() : null;
            presenter.likeFeed(feed, !liked, mediaId, feed.getUserId(), fileType);
        } else {
            NavigationUtils.navigateInContext("/app/login", _mActivity, null);
        }
        Analytics.record(new FeedStreamFragment.FeedItem(feed).getLayoutType() == 5 ? "2" : "0");
    }

    private void showDeleteConfirm(Feed feed) {
        MessageDialog messageDialog = new MessageDialog(_mActivity);
        messageDialog.setMessageText(getString(R.string.feed_delete_confirm_msg));
        messageDialog.setLeftButtonColored(getString(R.string.cancel), R.color.text_color_333, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
            }
        });
        messageDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.deleteFeed(feed);
            }
        });
        messageDialog.show();
    }

    public void showShareDialog() {
        ShareActionDialog dialog = new ShareActionDialog(_mActivity);
        dialog.setDialogTitle(getString(R.string.share));
        // The delete entry needs both the can_delete argument and ownership of the feed.
        dialog.setShowDelete(canDelete && isFeedOwner(feed));
        dialog.setShareListener(new ShareActionDialog.OnShareItemClickListener() {
            @Override
            public void onShareItemClick(View v, int item) {
                shareFeed(feed, item);
            }
        });
        dialog.setLinkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyLink(feed);
            }
        });
        dialog.setDownloadListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadFeedMedia(feed);
            }
        });
        dialog.setReportListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportFeed(feed);
            }
        });
        dialog.setDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirm(feed);
            }
        });
        dialog.show();
    }

    /**
     * Returns false when either user id is missing. Otherwise the ids are compared as long values.
     */
    private boolean isFeedOwner(Feed feed) {
        UserToken userToken = LoginManager.getInstance().getUserToken();
        return feed.getUserId() != null && userToken != null && userToken.getUserID() != null
                && userToken.getUserID().longValue() == feed.getUserId();
    }

    /**
     * The downloader is created inside the permission callback, so it only exists once storage
     * write permission has been granted.
     */
    private void downloadFeedMedia(Feed feed) {
        ((BaseActivity) _mActivity).runWithPermissions(() -> {
            initDownloader();
            downloadMedia(new FeedStreamFragment.FeedItem(feed));
        }, null, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
    }

    /**
     * The link is the configured H5 feed page plus the feed id. For example, id 42 gives
     * "<h5FeedPage>?feedId=42". The confirmation snack appears only when a clipboard service was
     * returned.
     */
    public void copyLink(Feed feed) {
        String host = AppConfigManager.getInstance().getAppConfigs().appParamList.h5FeedPage;
        String link = host + "?feedId=" + feed.getId();
        ClipboardManager clipboardManager = (ClipboardManager) _mActivity.getSystemService(_mActivity.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            ClipData clipData = ClipData.newPlainText(null, link);
            clipboardManager.setPrimaryClip(clipData);
            showSnack(getString(R.string.feed_copy_link_clip));
        }
    }

    private void showDownloadDialog(String url) {
        // An already showing dialog is reused. Otherwise a fresh one is created.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new FeedDownloadProgressDialog(_mActivity);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // The listener is set again on every call. Any dismissal, including the delayed one after
        // a success or failure result, calls downloader.shutdown().
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                downloader.shutdown();
            }
        });
        progressDialog.show();
        // The download starts 300 ms after the dialog is shown, posted through mSafeHandler.
        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadFile(url);
            }
        }, 300);
    }


    /**
     * The network check runs before the login check, so an offline user sees the network hint even
     * when logged out.
     */
    public void reportFeed(Feed feed) {
        if (!NetworkUtils.isNetworkAvailable()) {
            showSnack(R.string.common_hint_network_unavailable);
            return;
        }

        if (userService.isLoggedIn()) {
            ReportDialog dialog = new ReportDialog(_mActivity);
            dialog.setTitle(getString(R.string.feed_report_reason));
            final List<String> reasons = new ArrayList<>();
            reasons.add(getString(R.string.feed_report_reason_politics));
            reasons.add(getString(R.string.feed_report_reason_sexy));
            reasons.add(getString(R.string.feed_report_reason_junk_adv));
            reasons.add(getString(R.string.feed_report_reason_pirate));
            reasons.add(getString(R.string.feed_report_reason_other));
            dialog.setItems(reasons);
            dialog.setSelectListener(new ReportDialog.ReportSelectListener() {
                @Override
                public void onReportSelected(int position) {
                    // The position indexes the local reasons list, so the order here must match
                    // the items given to the dialog. The displayed string itself is what gets
                    // submitted.
                    submitReport(reasons.get(position), feed);
                }
            });
            dialog.show();
        } else {
            NavigationUtils.navigateInContext("/app/login", _mActivity, null);
        }
    }

    public void submitReport(String reason, Feed feed) {
        presenter.reportFeed(feed, reason);
    }

    @Override
    public void onReportSuccess() {
        showSnack(getString(R.string.feed_report_success));
    }

    /**
     * Item codes 1 and 2 need WX, 4 and 5 need QQ, and 3 needs WB. Any other code skips these
     * checks. The install checks run before the feed checks, so a missing app is reported even
     * when there is nothing to share.
     */
    private void shareFeed(Feed feed, int item) {
        if ((item == 1 ||
                item == 2) &&
                !snsManager.isWXInstalled(_mActivity)) {
            showSnack(getString(R.string.wx_share_not_install));
            return;
        }

        if ((item == 5 ||
                item == 4) &&
                !snsManager.isQQInstalled(_mActivity)) {
            showSnack(getString(R.string.qq_share_not_install));
            return;
        }


        if (item == 3 &&
                !snsManager.isWBInstalled(_mActivity)) {
            showSnack(getString(R.string.wb_share_not_install));
            return;
        }

        // A feed without a usable preview ends the share silently.
        if (feed == null || feed.getMediaList() == null || !hasMediaPreview(feed.getMediaList())) {
            return;
        }

        int platform = item;
        String host = AppConfigManager.getInstance().getAppConfigs().appParamList.h5FeedPage;
        String link = host + "?feedId=" + feed.getId();
        String title = getString(R.string.feed_share_des, getString(R.string.app_name));
        String picUrl = "";
        // Type 1 shares the video cover. Every other type shares the main URL.
        if (feed.getMediaList().get(0).getFileType() == 1) {
            picUrl = feed.getMediaList().get(0).getVideoCoverUrl();
        } else {
            picUrl = feed.getMediaList().get(0).getMainUrl();
        }
        // The bitmap loads asynchronously. When it comes back null the share is dropped without
        // any message.
        ImageLoader2.loadBitmap(_mActivity, picUrl, 0, 0, new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) {
                if (bitmap != null) {
                    shareToPlatform(link, title, bitmap, platform);
                }
            }
        });
    }


    /**
     * Works on the feed field rather than on a passed feed. Missing nickname or text becomes an
     * empty string.
     */
    private void shareToPlatform(String link, String title, Bitmap bitmap, int item) {
        Feed.FeedUserInfo userInfo = feed.getFeedUserInfo();
        String nickname = userInfo == null || TextUtils.isEmpty(userInfo.getNickName()) ? "" : userInfo.getNickName();
        String description = TextUtils.isEmpty(feed.getText()) ? "" : feed.getText();
        int platform = item;
        FeedUtil.shareFeed(snsManager, _mActivity, link, title, nickname,
                description, bitmap, platform);

        presenter.addShareCount(feed.getId());
        long count = feed.getLikeCount() != null ? Math.max(feed.getLikeCount() + 1, 1) : 1;
        feed.setShareCount(count);
        updateCounts();
        // Other screens observing "user_feed_action_share" receive the same updated Feed instance.
        LiveDataBus.getInstance()
                .with("user_feed_action_share", Feed.class)
                .postValue(feed);
    }


    /**
     * An empty media list or an empty main URL on the first item returns silently. Layout types 1
     * and 5 download only the first item's main URL, and only type 5 asks before using mobile
     * data. Every other layout downloads the whole list.
     */
    private void downloadMedia(final FeedStreamFragment.FeedItem item) {
        if (item.feed.getMediaList().size() == 0 || TextUtils.isEmpty(item.feed.getMediaList().get(0).getMainUrl())) {
            return;
        }
        if (NetworkUtils.isNetworkAvailable()) {
            if (item.getLayoutType() == 1) {
                downloadSingleFile(item.feed.getMediaList().get(0).getMainUrl(), false);
            } else if (item.getLayoutType() == 5) {
                downloadSingleFile(item.feed.getMediaList().get(0).getMainUrl(), true);
            } else {
                downloadMultiple(item.feed.getMediaList());
            }
        } else {
            showSnack(getString(R.string.common_hint_network_unavailable));
        }
    }

    /**
     * With tip4G set on a mobile connection, the user must confirm before the download starts. The
     * cancel listener is empty.
     */
    private void downloadSingleFile(final String url, boolean tip4G) {
        if (tip4G) {
            if (NetworkUtils.isMobileConnected()) {
                MessageDialog messageDialog = new MessageDialog(_mActivity);
                messageDialog.setMessageText(_mActivity.getString(R.string.download_4g_alert));
                messageDialog.setLeftButton(_mActivity.getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                messageDialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDownloadDialog(url);
                    }
                });
                messageDialog.show();
            } else {
                showDownloadDialog(url);
            }
        } else {
            showDownloadDialog(url);
        }
    }

    private void downloadMultiple(final ArrayList<Feed.FeedMedia> mediaList) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new FeedDownloadProgressDialog(_mActivity);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                downloadMediaAt(mediaList, 0, true);
            }
        }, 300);
    }

    /**
     * Downloads the list one item at a time. Each completed file starts the next index. The first
     * failure ends the whole chain, and later items are never attempted.
     */
    private void downloadMediaAt(final ArrayList<Feed.FeedMedia> mediaList, final int index, boolean success) {
        if (!success) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.showResult(false, _mActivity.getString(R.string.download_fail));
                mSafeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, 200);
            }
            AppLog.logDebug(TAG, "download multiple photo files fail ");
            return;
        }

        // Reached once index passes the last item. At that point index equals the list size, so
        // the summary reads, for example, "3/3" even if some items were skipped.
        if (index > mediaList.size() - 1) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.showResult(true, _mActivity.getString(R.string.media_download_multiple, index, mediaList.size()));
                mSafeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, 200);
            }
            AppLog.logDebug(TAG, "download multiple photo files success ");
            return;
        }

        // An item is skipped when its compressed URL is empty. It gets no progress update and no
        // request, but still moves the index forward.
        if (TextUtils.isEmpty(mediaList.get(index).getCompressedUrl())) {
            downloadMediaAt(mediaList, index + 1, true);
            return;
        }
        downloader.download(mediaList.get(index).getMainUrl(), "",
                new DownloadListener() {
                    @Override
                    public void onProgress(long total, long current) {
                    }

                    @Override
                    public void onSuccess(File file) {
                        addDisposable(MiDrive.loadPlatformPlugins().createApplicationAgent(file.getAbsolutePath())
                                .subscribe(Functions.emptyConsumer(), RxUtils.ignoreErrorConsumer));
                        // Progress is the count finished over the total. After index 1 of 3, that
                        // is 2 * 100 / 3 = 66 once truncated.
                        AppLog.logDebug(TAG, "download multiple photo files complete "
                                + mediaList.get(index).getMainUrl() + "  " + ((index + 1) * 100.0f / mediaList.size()));
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.showProgress((int) ((index + 1) * 100.0f / mediaList.size()),
                                    _mActivity.getString(R.string.media_download_multiple, index + 1, mediaList.size()));
                        }
                        downloadMediaAt(mediaList, index + 1, true);
                    }

                    @Override
                    public void onError() {
                        AppLog.logDebug(TAG, "download multiple photo files err "
                                + mediaList.get(index).getMainUrl());
                        // Passing success = false with the same index shows the failure result and
                        // stops the chain.
                        downloadMediaAt(mediaList, index, false);
                    }

                    @Override
                    public void onExists() {

                    }

                    @Override
                    public void onNoSpace() {

                    }

                    @Override
                    public void onVerifying() {

                    }

                    @Override
                    public void onCancel() {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, true);
    }

    /**
     * The delete is broadcast and cached replies are removed before the activity finishes. The
     * snack is shown after finish() has been called.
     */
    @Override
    public void onFeedDeleted(Feed feed) {
        LiveDataBus.getInstance()
                .with("user_feed_action_delete", Feed.class)
                .postValue(feed);
        feedService.deleteFeedRepliesByFeedId(feed.getId());
        _mActivity.finish();
        showSnack(getString(R.string.delete_success));
    }

    protected void updateCounts() {
        // The like icon follows the liked flag. The counts text is rebuilt from the feed each
        // time.
        if (feed.getLiked()) {
            likeView.setCompoundDrawablesWithIntrinsicBounds(null,
                    ContextCompat.getDrawable(likeView.getContext(), R.mipmap.ic_feed_like_select), null, null);
        } else {
            likeView.setCompoundDrawablesWithIntrinsicBounds(null,
                    ContextCompat.getDrawable(likeView.getContext(), R.mipmap.ic_feed_like_normal_light), null, null);
        }
        likeView.setText(FeedUtil.getLikeCountText(likeView.getContext(), feed));
        forwardView.setText(FeedUtil.getShareCountText(forwardView.getContext(), feed));
    }

    /**
     * A like adds one, and a null count becomes 1. An unlike subtracts one but never goes below 0,
     * and a null count stays 0. For example, 4 becomes 5 when liked, and 0 stays 0 when unliked.
     * The passed instance replaces the feed field.
     */
    @Override
    public void onLikeChanged(Feed feed, boolean liked) {
        long likeCount = 0;
        if (liked) {
            likeCount = feed.getLikeCount() == null ? 1 : feed.getLikeCount() + 1;
        } else {
            likeCount = feed.getLikeCount() == null ? 0 : Math.max(feed.getLikeCount() - 1, 0);
        }
        feed.setLiked(liked);
        feed.setLikeCount(likeCount);
        this.feed = feed;
        updateCounts();
        LiveDataBus.getInstance()
                .with("user_feed_action_like", Feed.class)
                .postValue(feed);

    }

    protected void bindFeedData() {
        if (feed.getFeedUserInfo() != null && !TextUtils.isEmpty(feed.getFeedUserInfo().getFaceImageUrl())) {
            ImageLoader2.displayUrl2(avatarView, feed.getFeedUserInfo().getFaceImageUrl(), R.mipmap.ic_avatar_default);
        } else {
            avatarView.setImageResource(R.mipmap.ic_avatar_default);
        }
        usernameView.setText(FeedUtil.getAuthorName(feed));

        timeAddressView.setText(FeedUtil.getCreateInfo(_mActivity, feed));
        contentTextView.setText(FeedUtil.getFeedText(feed));

        List<String> labelList = new ArrayList<>();
        // Labels are collected until the first null tag. Any tags after it are dropped. When there
        // are no tags, labelGroup is left unchanged.
        if (feed.getTagsWithName() != null && !feed.getTagsWithName().isEmpty()) {
            for (int i = 0; i < feed.getTagsWithName().size(); i++) {
                if (feed.getTagsWithName().get(i) == null) {
                    break;
                }
                labelList.add(feed.getTagsWithName().get(i).name);
            }
            labelGroup.setDetailLabel(labelList);
        }

        updateCounts();
        forwardView.setText(FeedUtil.getShareCountText(_mActivity, feed));
    }

    @Override
    public void showMessage(String hint) {
        showSnack(hint);
    }

    @Override
    public void onEventReceived(Object event) {
        EventBusBinder.dispatch(this, event);
    }

    @Override
    protected FeedDetailView getMvpView() {
        return this;
    }

    private void downloadFile(String url) {
        downloader.download(url, "",
                new DownloadListener() {
                    @Override
                    public void onProgress(long total, long current) {
                        // Both values must be positive, so an unknown total of 0 shows no
                        // progress. For example, 512 of 2048 bytes gives 25. Math.min caps the
                        // value at 100 if current exceeds total.
                        if (progressDialog != null && progressDialog.isShowing() && total > 0L && current > 0L) {
                            int percent = (int) Math.min(100.0f, current * 100.0f / total);
                            progressDialog.showProgress(percent,
                                    _mActivity.getString(R.string.media_download_single, percent));
                        }
                    }

                    @Override
                    public void onSuccess(File file) {
                        addDisposable(MiDrive.loadPlatformPlugins().createApplicationAgent(file.getAbsolutePath())
                                .subscribe(Functions.emptyConsumer(), RxUtils.ignoreErrorConsumer));
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.showResult(true, _mActivity.getString(R.string.download_success));
                            // The result stays visible for 200 ms before dismissal. The isShowing
                            // check covers a dialog the user has already closed.
                            mSafeHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                            }, 200);
                        }
                    }

                    @Override
                    public void onError() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.showResult(false, _mActivity.getString(R.string.download_fail));
                            mSafeHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                            }, 200);
                        }
                    }

                    @Override
                    public void onExists() {

                    }

                    @Override
                    public void onNoSpace() {

                    }

                    @Override
                    public void onVerifying() {

                    }

                    @Override
                    public void onCancel() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, true);
    }
}
