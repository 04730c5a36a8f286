package com.mibetro.midrive.app.community.feed.detail;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.auth.FeedUtil;
import com.mibetro.midrive.app.feed.FeedStreamFragment;
import com.mibetro.midrive.app.model.DBAccountUser;
import com.mibetro.midrive.app.model.DBAccountUserInfo;
import com.mibetro.midrive.app.model.DBFeedReply;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.Feed.FeedMedia;
import com.mibetro.midrive.app.model.Feed.FeedUserInfo;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.app.model.FeedReply;
import com.mibetro.midrive.app.model.FeedReplyList;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.app.service.DataRepository;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.app.view.FeedDownloadProgressDialog;
import com.mibetro.midrive.app.view.LabelGroup;
import com.mibetro.midrive.app.view.MainRefreshFooter;
import com.mibetro.midrive.app.view.ReplyDialog;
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
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.ImageLoader2;
import com.mibetro.midrive.base.util.NavigationUtils;
import com.mibetro.midrive.base.util.NetworkUtils;
import com.mibetro.midrive.base.util.RxUtils;
import app.download.DownloadListener;
import app.download.DownloadManager;
import app.download.signature.SignatureGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This is the base screen for one feed: header, like and share counts, paged replies, and share,
 * report, delete and download actions. A subclass must set rootView before calling initViews, and
 * call bindFeedData after initViews, since both read the views found there.
 */
public abstract class BaseFeedDetailFragment extends BaseFragment<FeedDetailView, FeedDetailPresenter> implements FeedDetailView {

    private static final String TAG = BaseFeedDetailFragment.class.getSimpleName();
    private static final int PAGE_SIZE = 20;
    protected boolean canDelete;

    protected View rootView;
    protected View headerContainer;
    protected ImageView avatarView;
    protected TextView usernameView;
    protected TextView timeAddressView;
    protected TextView contentView;
    protected TextView commentCountView;
    protected LabelGroup labelGroup;
    protected SmartRefreshLayout refreshLayout;
    protected MainRefreshFooter refreshFooter;
    protected RecyclerView commentList;
    protected View commentContainer;

    protected TextView inputView;
    protected TextView likeView;
    protected TextView forwardView;
    protected Feed feed;
    protected LoginManager userAccountService;
    protected int pageIndex = 0;
    protected FeedCommentAdapter commentAdapter;
    protected FeedReplyList replyList;
    protected ISnsManager snsManager;
    protected int screenWidth;
    protected int screenHeight;
    protected FeedDownloadProgressDialog progressDialog;
    protected DataRepository feedDbService;
    protected DownloadManager downloader;

    /**
     * The downloader is created only on first use. Later calls keep the same instance, including
     * after a dismiss has called shutdown() on it.
     */
    private void initDownloader() {
        if(downloader == null) {
            downloader = new DownloadManager.Builder(_mActivity)
                .setNameGenerator(new SignatureGenerator())
                .build();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metric = new DisplayMetrics();
        this._mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;
        // The fragment requires arguments holding a "feed" parcelable. "can_delete" defaults to
        // false when absent.
        feed = getArguments().getParcelable("feed");
        canDelete = getArguments().getBoolean("can_delete");
        userAccountService = LoginManager.getInstance();
        snsManager = MiDrive.getInstanceFrom(_mActivity).getSnsManager();
        feedDbService = DataRepository.getInstance(_mActivity);

        // This observer only logs. It is tied to this fragment's lifecycle.
        LiveDataBus.getInstance().with("user_feed_action_delete", Feed.class).observe(this, feed -> AppLog.logDebug(TAG, " feed delete action " + (feed != null ? feed.getId() : " null")));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onBackPressedSupport() {
        // Back always closes the whole activity, not just this fragment.
        _mActivity.finish();
        return false;
    }

    private void toggleLike() {
        if (userAccountService.isLoggedIn()) {
            // A missing liked flag counts as not liked, so the click sends a like.
            boolean like = feed.getLiked() == null ? false : feed.getLiked();
            // The media id and file type come from the first media item, or are null when there is
            // none.
            String mediaId = feed.getMediaList() == null || feed.getMediaList().size() <= 0 ? null :feed.getMediaList().get(0).getId();
            Integer fileType = feed.getMediaList() == null || feed.getMediaList().size() <= 0 ? null :feed.getMediaList().get(0).getFileType();
            presenter.likeFeed(feed, !like, mediaId, feed.getUserId(), fileType);
        } else {
            NavigationUtils.navigateFromActivityWithBundle("/app/login", _mActivity, null);
        }
        // The analytics event is sent whether or not the user is logged in. Layout type 5 reports
        // "2" and all other layouts report "0".
        Analytics.onFeedLike(new FeedStreamFragment.FeedItem(feed).getLayoutType() == 5 ? "2" : "0");
    }

    protected void onForwardClicked() {
        showShareMenu();
    }

    protected void initViews() {
        headerContainer = rootView.findViewById(R.id.feed_header_container);
        avatarView = (ImageView) rootView.findViewById(R.id.iv_avatar);
        usernameView = (TextView) rootView.findViewById(R.id.tv_username);
        timeAddressView = (TextView) rootView.findViewById(R.id.tv_time_address);
        contentView = (TextView) rootView.findViewById(R.id.tv_feed_content);
        commentCountView = (TextView) rootView.findViewById(R.id.feed_comment_num);
        labelGroup = rootView.findViewById(R.id.label_group);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refresh);
        commentList = (RecyclerView) rootView.findViewById(R.id.comment_list);
        commentContainer = rootView.findViewById(R.id.feed_comment_container);
        inputView = rootView.findViewById(R.id.tv_input);
        likeView = rootView.findViewById(R.id.tv_feed_like);
        forwardView = rootView.findViewById(R.id.tv_feed_forward);

        inputView.setOnClickListener(v -> {
            if (ClickThrottle.isFastClick()) {
                return;
            }
            showReplyInput(null);
        });

        likeView.setOnClickListener(v -> {
            if (ClickThrottle.isFastClick()) {
                return;
            }
            toggleLike();
        });
        forwardView.setOnClickListener(v -> {
            if (ClickThrottle.isFastClick()) {
                return;
            }
            onForwardClicked();
        });

        refreshFooter = new MainRefreshFooter(_mActivity);
        refreshLayout.setRefreshFooter((RefreshFooter) refreshFooter);
        refreshLayout.setReboundDuration(1000);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The requested page is always the one after the last page appended.
                presenter.loadMoreReplies(feed, pageIndex + 1);
            }
        });

        headerContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putLong("user_id", feed.getUserId());
                NavigationUtils.navigateInContextWithChannel("/app_second/feed/personal", _mActivity, bundle, true);
            }
        });
    }

    public void showShareMenu() {
        ShareActionDialog dialog = new ShareActionDialog(_mActivity);
        dialog.setDialogTitle(getString(R.string.share));
        // Delete is offered only when the caller allowed it and the logged-in user owns the feed.
        dialog.setShowDelete(canDelete && isOwner(feed));
        dialog.setShareListener(new ShareActionDialog.OnShareItemClickListener() {
            @Override
            public void onShareItemClick(View v, int type) {
                shareFeed(feed, type);
            }
        });
        dialog.setLinkListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                copyFeedLink(feed);
            }
        });
        dialog.setDownloadListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadFeed(feed);
            }
        });
        dialog.setReportListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reportFeed(feed);
            }
        });
        dialog.setDeleteListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDeleteFeed(feed);
            }
        });
        dialog.show();
    }

    protected void updateActionButtons() {
        if (feed.getLiked()) {
            likeView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(likeView.getContext(), R.mipmap.ic_feed_like_select), null, null, null);
        } else {
            likeView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(likeView.getContext(), R.mipmap.ic_feed_like_normal), null, null, null);
        }
        likeView.setText(FeedUtil.getLikeCountText(likeView.getContext(), feed));
        forwardView.setText(FeedUtil.getShareCountText(forwardView.getContext(), feed));
    }

    protected void bindFeedData() {
        if (feed.getFeedUserInfo() == null || TextUtils.isEmpty(feed.getFeedUserInfo().getFaceImageUrl())) {
            avatarView.setImageResource(R.mipmap.ic_avatar_default);
        } else {
            ImageLoader2.displayUrl(avatarView, feed.getFeedUserInfo().getFaceImageUrl(), R.mipmap.ic_avatar_default);
        }
        usernameView.setText(FeedUtil.getAuthorName(feed));
        timeAddressView.setText(FeedUtil.getCreateInfo(_mActivity, feed));
        contentView.setText(FeedUtil.getFeedText(feed));
        List<String> labelList = new ArrayList<>();
        if (null != feed.getTagsWithName()&& !feed.getTagsWithName().isEmpty()) {
            for (int i = 0; i < feed.getTagsWithName().size(); i++) {
                FeedBoard feedBoard = feed.getTagsWithName().get(i);
                // Collecting tags stops at the first null entry. The label group is updated only
                // when the feed has tags.
                if (feedBoard == null) {
                    break;
                }
                labelList.add(feedBoard.name);
            }
            labelGroup.setDetailLabel(labelList);
        }
        updateActionButtons();
        String replyText = FeedUtil.getReplyCountText(_mActivity, feed);
        commentCountView.setText(getString(R.string.feed_reply_count, replyText));
        forwardView.setText(FeedUtil.getShareCountText(_mActivity, feed));
        commentList.setLayoutManager(new LinearLayoutManager(_mActivity));
        commentList.setHasFixedSize(true);
        commentAdapter = new FeedCommentAdapter(this, new FeedCommentAdapter.OnReplyClickListener() {
            @Override
            public void onReplyClick(View v, FeedReply reply) {
                showReplyInput(reply);
            }
        });
        commentList.setAdapter(commentAdapter);
        // Replies are requested last, so commentAdapter already exists when showReplies or
        // showReplyState runs.
        presenter.loadReplies(feed);
    }

    @Override
    protected FeedDetailPresenter createPresenter() {
        return new FeedDetailPresenter();
    }

    @Override
    protected FeedDetailView getMvpView() {
        return this;
    }

    /**
     * The state value is ignored. Any call clears the list, turns load-more off and shows a count
     * of 0.
     */
    @Override
    public void showReplyState(int state) {
        commentAdapter.showEmptyState();
        refreshLayout.setEnableLoadMore(false);
        commentCountView.setText(getString(R.string.feed_reply_count, String.valueOf(0)));
    }

    @Override
    public void showReplies(FeedReplyList replies) {
        replyList = replies;
        // The argument is true only when exactly PAGE_SIZE replies came back. A shorter first page
        // is taken as all there is.
        refreshLayout.setEnableLoadMore(replies.getReplyList().size() == PAGE_SIZE);
        commentAdapter.setReplies(replies.getReplyList());
        if (replyList != null && replyList.getReplyCount() != null) {
            commentCountView.setText(getString(R.string.feed_reply_count, String.valueOf(replies.getReplyCount())));
        } else {
            commentCountView.setText(getString(R.string.feed_reply_count, String.valueOf(0)));
        }
    }

    @Override
    public void appendReplies(List<FeedReply> replies) {
        // pageIndex advances only when a page actually arrives. A failed load-more therefore asks
        // for the same page again.
        pageIndex++;
        commentAdapter.appendReplies(replies);
        refreshFooter.setMore(replies.size() == PAGE_SIZE);
        // A page shorter than PAGE_SIZE is passed as the last one.
        refreshLayout.finishLoadMore(200, true, replies.size() < PAGE_SIZE);
    }

    @Override
    public void onLikeChanged(Feed f, boolean like) {
        // A like adds one, treating a missing count as 0, so null becomes 1. An unlike subtracts
        // one but never goes below 0. The updated feed is then posted so other screens can follow
        // the change.
        long likeCount = 1L;
        if (like) {
            likeCount = 1 + (f.getLikeCount() == null ? 0 : f.getLikeCount());
        } else {
            likeCount = f.getLikeCount() == null ? 0 : Math.max(f.getLikeCount() - 1, 0);
        }
        f.setLiked(like);
        f.setLikeCount(likeCount);
        feed = f;
        updateActionButtons();
        LiveDataBus.getInstance().with("user_feed_action_like", Feed.class).postValue(f);
    }

    @Override
    public void showSubReplySent(FeedReply subReply, String replyId) {
        // This removes the saved draft for the reply just sent. A top-level reply has no toUserId,
        // and its draft is keyed by the feed id. Any other reply carries the replied-to comment's
        // id, which showReplyInput set as the draft key. This must run before that id is
        // overwritten below.
        if (subReply.toUserId == null) {
            feedDbService.deleteFeedReplyByKey(subReply.feedId);
        } else {
            feedDbService.deleteFeedReplyByKey(subReply.id);
        }
        // From here on, the reply carries the id the server returned.
        subReply.id = replyId;
        if (replyList == null) {
            replyList = new FeedReplyList();
        }
        if (replyList.getReplyList() == null) {
            List<FeedReply> replies = new ArrayList<>();
            replies.add(subReply);
            replyList.setReplyList(replies);
        } else {
            // New replies go at the head, so the list scrolls to position 0 to show them.
            replyList.getReplyList().add(0, subReply);
        }
        // A missing count is treated as 0, so the first reply gives 1. The same value is written
        // to the header and to the feed.
        long replyCount = replyList.getReplyCount() == null ? 1 : 1 + replyList.getReplyCount();
        replyList.setReplyCount(replyCount);
        commentAdapter.resetReplies(replyList.getReplyList());
        commentList.scrollToPosition(0);
        commentCountView.setText(getString(R.string.feed_reply_count, String.valueOf(replyCount)));
        feed.setReplyCount(replyCount);
        updateActionButtons();
    }

    @Override
    public void showError(String msg) {
        showSnack(msg);
    }

    @Override
    public void onFeedDeleted(Feed feed) {
        // The delete event is posted before the local copy is removed and the screen closes.
        // Listeners still receive the full feed.
        LiveDataBus.getInstance().with("user_feed_action_delete", Feed.class).postValue(feed);
        feedDbService.deleteFeedRepliesByFeedId(feed.getId());
        _mActivity.finish();
        showSnack(getString(R.string.delete_success));
    }

    private boolean isOwner(Feed feed) {
        UserToken tokenUser = LoginManager.getInstance().getUserToken();
        // Ids are compared as long values, not as Long objects. No token, no token user id or no
        // feed owner id all count as not the owner.
        return feed.getUserId() != null && null != tokenUser && null != tokenUser.getUserID() && tokenUser.getUserID().longValue() == feed.getUserId().longValue();
    }

    /**
     * The download starts only once WRITE_EXTERNAL_STORAGE is granted. The downloader is created
     * inside that callback.
     */
    private void downloadFeed(Feed feed) {
        ((BaseActivity)_mActivity).runWithPermissions(() -> {
            initDownloader();
            handleDownloadRequest(new FeedStreamFragment.FeedItem(feed));
        }, null, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    private void handleDownloadRequest(FeedStreamFragment.FeedItem fi) {
        // Nothing happens when the first media item has no main URL. Layout 1 downloads at once.
        // Layout 5 first asks for confirmation on a mobile connection. Any other layout downloads
        // the whole media list.
        if(fi.feed.getMediaList().size() != 0 && !TextUtils.isEmpty(fi.feed.getMediaList().get(0).getMainUrl())) {
            if(NetworkUtils.isNetworkAvailable()) {
                if (fi.getLayoutType() == 1) {
                    downloadWithNetworkCheck(fi.feed.getMediaList().get(0).getMainUrl(), false);
                } else if (fi.getLayoutType() == 5) {
                    downloadWithNetworkCheck(fi.feed.getMediaList().get(0).getMainUrl(), true);
                } else {
                    downloadMediaList(fi.feed.getMediaList());
                }
            } else {
                showSnack(getString(R.string.common_hint_network_unavailable));
            }

        }
    }

    private void downloadWithNetworkCheck(String url, boolean needCheckNetworkType) {
        // The mobile-data prompt appears only when the caller asks for the check. Cancel just
        // closes the dialog without downloading.
        if(needCheckNetworkType) {
            if(NetworkUtils.isMobileConnected()) {
                MessageDialog dialog = new MessageDialog(_mActivity);
                    dialog.setMessageText(_mActivity.getString(R.string.download_4g_alert));
                    dialog.setLeftButton(_mActivity.getString(R.string.cancel), new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    dialog.setRightButton(getString(R.string.confirm), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            prepareDownload(url);
                        }
                    });
                    dialog.show();
            } else {
                prepareDownload(url);
            }
        } else {
            prepareDownload(url);
        }
    }


    private void prepareDownload(String url) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new FeedDownloadProgressDialog(_mActivity);
            // Dismissing the dialog shuts the downloader down. This runs on cancel and also on the
            // dismiss that follows a success or failure. A dialog that is already showing is
            // reused, so a second request does not add another listener.
            progressDialog.setOnDismissListener(dialog -> downloader.shutdown());
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();
        // The download starts 300 ms after the dialog is shown, not at once.
        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                download(url);
            }
        }, 300);
    }

    private void download(String url) {
        downloader.download(url, "", new DownloadListener() {
            @Override
            public void onExists() {

            }

            @Override
            public void onProgress(long speed, long percent) {
                if(progressDialog != null && progressDialog.isShowing() && speed > 0 && percent > 0) {
                    // The second argument is divided by the first and scaled to a percent, capped
                    // at 100. For example, speed 2048 and percent 512 gives 25. The > 0 checks
                    // above keep the division away from zero and skip empty updates.
                    int p = (int)Math.min(100, percent * 100f / speed);
                    progressDialog.showProgress(p, _mActivity.getString(R.string.media_download_single, p));
                }

            }

            @Override
            public void onSuccess(File f) {
                addDisposable(MiDrive.loadPlatformPlugins().createApplicationAgent(f.getAbsolutePath()).subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), RxUtils.ignoreErrorConsumer));
                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.showResult(true, _mActivity.getString(R.string.download_success));
                    mSafeHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }, 200);

                }
            }

            @Override
            public void onError() {
                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.showResult(false, _mActivity.getString(R.string.download_fail));
                    mSafeHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }, 200);

                }
            }

            @Override
            public void onCancel() {
                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onNoSpace() {

            }

            @Override
            public void onVerifying() {

            }

        }, true);
    }

    public void copyFeedLink(Feed feed) {
        // The link is the configured H5 feed page followed by "?feedId=" and the feed id. If there
        // is no clipboard service, no link is copied and no message is shown.
        String url = AppConfigManager.getInstance().getAppConfigs().appParamList.h5FeedPage + "?feedId=" + feed.getId();
        ClipboardManager systemService = (ClipboardManager) _mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (systemService != null) {
            //創建ClipData對象
            ClipData clipData = ClipData.newPlainText(null, url);
            //添加ClipData對象到剪切板中
            systemService.setPrimaryClip(clipData);

            showSnack(getString(R.string.feed_copy_link_clip));
        }
    }

    @Override
    public void onEventReceived(Object event) {
        EventBusBinder.dispatch(this, event);
    }

    @Override
    public void onFeedReported() {
        showSnack(getString(R.string.feed_report_success));
    }

    public void reportFeed(Feed feed) {
        if (!NetworkUtils.isNetworkAvailable()) {
            showSnack(R.string.common_hint_network_unavailable);
            return;
        }
        if (userAccountService.isLoggedIn()) {
            ReportDialog reportDialog = new ReportDialog(_mActivity);
            reportDialog.setTitle(getString(R.string.feed_report_reason));

            List<String> reasons = new ArrayList<>();
            reasons.add(getString(R.string.feed_report_reason_politics));
            reasons.add(getString(R.string.feed_report_reason_sexy));
            reasons.add(getString(R.string.feed_report_reason_junk_adv));
            reasons.add(getString(R.string.feed_report_reason_pirate));
            reasons.add(getString(R.string.feed_report_reason_other));
            reportDialog.setItems(reasons);
            reportDialog.setSelectListener(new ReportDialog.ReportSelectListener() {

                @Override
                public void onReportSelected(int position) {
                    reportFeed(reasons.get(position), feed);
                }
            });
            reportDialog.show();
        } else {
            NavigationUtils.navigateFromActivityWithBundle("/app/login", _mActivity, null);
        }
    }

    public void reportFeed(String reason, Feed feed) {
        presenter.reportFeed(feed, reason);
    }

    private void confirmDeleteFeed(Feed feed) {
        MessageDialog dialog = new MessageDialog(_mActivity);
        dialog.setMessageText(getString(R.string.feed_delete_confirm_msg));
        dialog.setLeftButton(getString(R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightButton(getString(R.string.confirm), new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.deleteFeed(feed);
            }
        });
        dialog.show();
    }
    private void shareFeed(Feed feed, int shareTo) {
        // Share targets 1 and 2 need WX installed, 4 and 5 need QQ, and 3 needs WB. A missing app
        // ends the share with a message.
        if ((shareTo == 1 || shareTo == 2 ) && !snsManager.isWXInstalled(_mActivity)) {
            showSnack(getString(R.string.wx_share_not_install));
            return;
        }else if ((shareTo == 5 || shareTo == 4 ) && !snsManager.isQQInstalled(_mActivity)) {
            showSnack(getString(R.string.qq_share_not_install));
            return;
        } else if (shareTo == 3 && !snsManager.isWBInstalled(_mActivity)) {
            showSnack(getString(R.string.wb_share_not_install));
            return;
        }
        // Sharing goes ahead only when the first media item is previewable. Otherwise the click
        // does nothing.
        if(null != feed && null != feed.getMediaList() && hasPreviewableMedia(feed.getMediaList())) {
            String link = AppConfigManager.getInstance().getAppConfigs().appParamList.h5FeedPage + "?feedId=" + feed.getId();
            String title = getString(R.string.feed_share_des, getString(R.string.app_name));

            // A file type 1 item uses its video cover as the share image. Any other type uses its
            // main URL.
            String coverUrl = feed.getMediaList().get(0).getFileType() == 1 ? feed.getMediaList().get(0).getVideoCoverUrl() : feed.getMediaList().get(0).getMainUrl();
            ImageLoader2.loadBitmap(_mActivity, coverUrl, 0, 0, new Consumer<Bitmap>() {
                @Override
                public void accept(Bitmap bitmap) {
                    // When the cover image fails to load, nothing is shared and the share count is
                    // left alone.
                    if (null != bitmap) {
                        shareFeedToPlatform(link, title, bitmap, shareTo);
                    }
                }
            });
        }
    }

    /**
     * Only the first item is checked. Type 1 needs a video cover URL and type 2 needs a compressed
     * URL. An empty list, a null first item or a missing type returns false.
     */
    public boolean hasPreviewableMedia(List<FeedMedia> mediaList) {
        if(mediaList.size() >= 1 && mediaList.get(0) != null && mediaList.get(0).getFileType()!=null) {
            int fileType = mediaList.get(0).getFileType();
            if(fileType == 1 && !TextUtils.isEmpty(mediaList.get(0).getVideoCoverUrl())) {
                return true;
            } else if(fileType == 2 && !TextUtils.isEmpty(mediaList.get(0).getCompressedUrl())) {
                return true;
            }
        }
        return false;
    }

    protected void showReplyInput(FeedReply reply) {
        if(userAccountService.isLoggedIn()) {
            FeedReply.ReplyUser receiver = reply == null ? null : reply.replyUser;
            // This is the draft key. It is the feed id for a top-level reply and the comment id
            // when answering a comment. The same key is later set as the outgoing reply's id.
            String replyId =reply == null ? feed.getId() :  reply.id;
            DBFeedReply cacheReply = feedDbService.loadFeedReply(replyId);
            ReplyDialog replyDialog = new ReplyDialog(_mActivity);
            if(null != receiver) {
                if(TextUtils.isEmpty(receiver.getNickName())) {
                    // A receiver without a nickname is shown by user id.
                    replyDialog.setHint(String.valueOf(receiver.getUserId()));
                } else {
                    replyDialog.setHint(receiver.getNickName());
                }
            }
            if (cacheReply != null) {
                replyDialog.setInitialText(cacheReply.getText());
            }
            replyDialog.setReplyListener(new ReplyDialog.ReplyListener() {
                @Override
                public void onReply(String text) {
                    if (text.trim().length() != 0) {
                        // A draft is saved only when it is non-blank and differs from the cached
                        // text. A draft that reopens unchanged is not rewritten.
                        if (cacheReply == null || !cacheReply.getText().equals(text)) {
                            if (!TextUtils.isEmpty(replyId)) {
                                DBFeedReply cacheReply = new DBFeedReply();
                                cacheReply.setId(replyId);
                                cacheReply.setFeedId(feed.getId());
                                cacheReply.setText(text);
                                feedDbService.saveFeedReply(cacheReply);
                            }
                        }
                    }
                }
            });
            replyDialog.setOnSubmitListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedReply feedReply = buildReply(reply, replyDialog.getInputText());
                    // showSubReplySent relies on this id to find and remove the draft after
                    // sending.
                    feedReply.id = replyId;
                    // The reply is sent only when the feed has a media list and its first item has
                    // a file type. Otherwise submit does nothing.
                    if(feed.getMediaList() != null && feed.getMediaList().get(0).getFileType()!= null) {
                        presenter.replyToReply(feedReply,feed.getMediaList().get(0).getFileType(), feed.getUserId());
                    }
                }
            });
            replyDialog.show();
            showSoftInput(inputView);
        } else {
            NavigationUtils.navigateFromActivityWithBundle("/app/login", _mActivity, null);
        }

    }

    /**
     * This is called only after the login check in showReplyInput, because it reads the user token
     * without a null check. The sender's display name falls back from nickname to user name to
     * user id.
     */
    protected FeedReply buildReply(FeedReply reply, String text) {
        FeedReply feedReply = new FeedReply();
        feedReply.userId = userAccountService.getUserToken().userID;
        // toUserId stays null for a top-level reply. showSubReplySent uses that to pick the draft
        // key.
        feedReply.toUserId = null == reply || null == reply.replyUser || null == reply.replyUser.getUserId() ? null: reply.replyUser.getUserId();
        feedReply.feedId = feed.getId();
        feedReply.mediaId = feed.getMediaList() == null || feed.getMediaList().size() <= 0 ? null :feed.getMediaList().get(0).getId();
        feedReply.createTime = System.currentTimeMillis();
        feedReply.text = text;
        feedReply.replyUser = new FeedReply.ReplyUser();
        feedReply.replyUser.setUserId(userAccountService.getUserToken().userID);
        DBAccountUserInfo accountUserInfo = DataRepository.getInstance(_mActivity).loadAccountUserInfo();
        if (accountUserInfo != null && !TextUtils.isEmpty(accountUserInfo.getFaceImageUrl())) {
            feedReply.replyUser.setFaceImageUrl(accountUserInfo.getFaceImageUrl());
        }
        DBAccountUser accountUser = DataRepository.getInstance(_mActivity).loadAccountUser();
        if (accountUser != null && !TextUtils.isEmpty(accountUser.getNickName())) {
            feedReply.replyUser.setNickName(accountUser.getNickName());
        } else if (accountUser != null && !TextUtils.isEmpty(accountUser.getUserName())) {
            feedReply.replyUser.setNickName(accountUser.getUserName());
        } else {
            feedReply.replyUser.setNickName(String.valueOf(userAccountService.getUserToken().userID));
        }
        feedReply.receiver = null == reply ? null : reply.replyUser;
        return feedReply;
    }

    private void shareFeedToPlatform(String link, String title, Bitmap bmp, int shareTo) {
        FeedUserInfo feedUserInfo = feed.getFeedUserInfo();
        String nickName = TextUtils.isEmpty(feedUserInfo.getNickName()) ? "" : feedUserInfo.getNickName();
        String content = !TextUtils.isEmpty(feed.getText()) ? feed.getText() : "";
        FeedUtil.shareFeed(snsManager, _mActivity, link, title, nickName, content, bmp, shareTo);
        presenter.addShareCount(feed.getId());
        // The count is raised locally right after FeedUtil.shareFeed returns. A missing count
        // becomes 1, and otherwise it is one more than before.
        long shareCount = 1L;
        if (feed.getShareCount() != null) {
            shareCount = Math.max(feed.getShareCount() + 1, 1);
        }
        feed.setShareCount(shareCount);
        updateActionButtons();
        LiveDataBus.getInstance().with("user_feed_action_share", Feed.class).postValue(feed);
        Analytics.onFeedShare("2");
    }

    /**
     * Multiple-media downloads share the progress dialog and downloader with single downloads. The
     * first item starts after the same 300 ms delay.
     */
    private void downloadMediaList(ArrayList<FeedMedia> mediaList) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new FeedDownloadProgressDialog(_mActivity);
            progressDialog.setOnDismissListener(dialog -> downloader.shutdown());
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
     * Downloads the list one item at a time. Each item's success callback starts the next index,
     * so only one download runs at once. Any failure ends the whole chain and shows the failure
     * result.
     */
    private void downloadMediaAt(ArrayList<FeedMedia> mediaList, int index, boolean result) {
        if(!result) {
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.showResult(false, _mActivity.getString(R.string.download_fail));
                mSafeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, 200);

            }
            AppLog.logDebug(TAG, "download multiple photo files fail ");
            return;
        }
        // Getting past the last index means every item finished or was skipped. Here index equals
        // mediaList.size(), so a 3-item list reports "3 of 3" even when some items were skipped.
        if(index > mediaList.size() - 1) {
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.showResult(true, _mActivity.getString(R.string.media_download_multiple, index, mediaList.size()));
                mSafeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, 200);

            }
            AppLog.logDebug(TAG, "download multiple photo files success ");
            return;
        }
        // media without a compressed url are skipped
        if(TextUtils.isEmpty(mediaList.get(index).getCompressedUrl())) {
            downloadMediaAt(mediaList, index + 1, true);
            return;
        }

        // The main URL is downloaded, even though the skip check above looks at the compressed
        // URL.
        downloader.download(mediaList.get(index).getMainUrl(), "", new DownloadListener() {
            @Override
            public void onExists() {

            }

            @Override
            public void onProgress(long speed, long percent) {

            }

            @Override
            public void onSuccess(File f) {
                addDisposable(MiDrive.loadPlatformPlugins().createApplicationAgent(f.getAbsolutePath()).subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), RxUtils.ignoreErrorConsumer));
                AppLog.logDebug(TAG, "download multiple photo files complete " + mediaList.get(index).getMainUrl() + "  " + (index + 1) * 100f/mediaList.size());
                if(progressDialog != null && progressDialog.isShowing()) {
                    // Progress counts finished items, not bytes. With 3 items, finishing index 1
                    // shows (1 + 1) * 100 / 3 = 66.
                    progressDialog.showProgress((int)((index + 1) * 100f/mediaList.size()), _mActivity.getString(R.string.media_download_multiple, index + 1, mediaList.size()));
                }
                downloadMediaAt(mediaList, index + 1, true);

            }

            @Override
            public void onError() {
                AppLog.logDebug(TAG, "download multiple photo files err " + mediaList.get(index).getMainUrl());
                // The same index is passed back with result false, which shows the failure and
                // stops. Later items are not attempted.
                downloadMediaAt(mediaList, index, false);
            }

            @Override
            public void onCancel() {
                if(progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onNoSpace() {

            }

            @Override
            public void onVerifying() {

            }

        }, true);
    }
}
