/*
 * Turns Feed data into display text and prepares feed sharing. formatTime and formatCount build
 * the relative times and shortened counts used by the per-field helpers, reading localized strings
 * from the given Context. shareFeed shrinks a thumbnail into a small byte array inside an RxJava
 * Observable. Once the array is emitted, it goes to the ISnsManager method chosen by a numeric
 * type. buildVideoQualities lists the playable URLs of a media item by quality.
 */
package com.mibetro.midrive.app.auth;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.model.VideoQuality;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.BitmapUtil;
import com.mibetro.midrive.base.util.RxUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FeedUtil {

    /**
     * Picks a label from the gap between now and date: up to one minute gives seconds ago, then
     * whole minutes, then whole hours up to 24 hours, yesterday up to 48 hours, rounded-up days up
     * to 7 days, otherwise the formatted date. A 90-minute gap is 5,400,000 ms, which is at least
     * an hour, so it shows 5,400,000 / 3,600,000 = 1 hour. A future date gives a negative gap and
     * so the seconds-ago text.
     */
    public static String formatTime(Context context, Date date) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(context.getString(R.string.date_format_yyyyMMdd), Locale.getDefault());

        Calendar now = Calendar.getInstance();
        now.setTime(new Date(System.currentTimeMillis()));
        Calendar time = Calendar.getInstance();
        time.setTime(date);

        long timehDiffInMills = now.getTimeInMillis() - time.getTimeInMillis();

        // 一天内的
        if (timehDiffInMills <= 24 * 60 * 60 * 1000) {
            if (timehDiffInMills >= 60 * 60 * 1000) {
                return context.getString(R.string.few_hours_ago, (timehDiffInMills / (60 * 60 * 1000)));
            }
            if (timehDiffInMills > 60 * 1000) {
                return context.getString(R.string.few_min_ago, (timehDiffInMills / (60 * 1000)));
            }
            return context.getString(R.string.few_second_ago);
        }
        // 两天内
        if (timehDiffInMills <= (24 * 60 * 60 * 1000 * 2)) {
            return context.getString(R.string.yesterday);
        }

        // 一周内
        if (timehDiffInMills <= (24 * 60 * 60 * 1000 * 7)) {
            // Days round up: 3.2 days (276,480,000 ms) shows as 4, and since gaps of two days or
            // less were handled above, this branch never shows fewer than 3.
            double ds = timehDiffInMills * 1.0 / (24 * 60 * 60 * 1000);
            return context.getString(R.string.few_day_ago, (int) Math.ceil(ds));
        }
        return simpleDateFormat.format(date);
    }

    public static String getAuthorName(Feed feed) {
        return feed.getFeedUserInfo() != null && !TextUtils.isEmpty(feed.getFeedUserInfo().getNickName()) ? feed.getFeedUserInfo().getNickName() : "";
    }

    public static String getShareCountText(Context context, Feed feed) {
        return formatCount(context, feed.getShareCount());
    }

    public static String getCreateInfo(Context context, Feed feed) {
        // A missing create time or POI becomes empty, so the result can be just the two separating
        // spaces.
        String createTime = feed.getCreateTime() != null ? formatTime(context, new Date(feed.getCreateTime())) : "";
        String location = feed.getPoi() != null ? feed.getPoi() : "";
        return createTime + "  " + location;
    }

    public static String getViewCountText(Context context, Feed feed) {
        return formatCount(context, feed.getViewCount());
    }

    public static String getReplyCountText(Context context, Feed feed) {
        return formatCount(context, feed.getReplyCount());
    }

    public static String getLikeCountText(Context context, Feed mData) {
        return formatCount(context, mData.getLikeCount());
    }

    /**
     * Counts of 10,000 or more are shown in units of ten thousand with one decimal plus a
     * localized unit, so 12,345 becomes "1.2" followed by the unit. Smaller counts print as they
     * are, and null prints "0".
     */
    public static String formatCount(Context context, Long count) {
        if (count == null) {
            return "0";
        } else if (count >= 10000) {
            return String.format(Locale.getDefault(), "%.1f", count / 10000f) + context.getString(R.string.feed_count_unit_w);
        } else {
            return String.valueOf(count);
        }
    }

    public static String getFeedText(Feed feed) {
        return TextUtils.isEmpty(feed.getText()) ? "" : feed.getText();
    }

    /**
     * Does the image work inside Observable.create and the share call in the success consumer.
     * Types 1 and 2 both share to WeiXin, passing 1 and 0. Type 3 shares to Weibo with the full
     * thumbnail too, type 4 to QQ Zone and type 5 to QQ; any other type does nothing. The listener
     * given to every share ignores all callbacks, and errors are only logged.
     */
    public static void shareFeed(final ISnsManager snsManager, final Activity activity, final String shareUrl, final String authorName, final String qqTitlePrefix, final String text, final Bitmap thumbnail, final int type) {
        AppLog.logDebug("FeedUtil ", " shareFeed go");
        com.mibetro.midrive.base.service.callback.RequestStateListener shareRequestStateListener = new com.mibetro.midrive.base.service.callback.RequestStateListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError() {

            }
        };
        Observable.create(new ObservableOnSubscribe<byte[]>() {
            @Override
            public void subscribe(ObservableEmitter<byte[]> e) throws Exception {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Scales the longer edge toward about 200 px: a 1000 x 600 thumbnail gives 5.
                // Anything under 200 px gives 0, which is raised to 1 so there is no subsampling.
                int sampleSize = Math.max(thumbnail.getWidth(), thumbnail.getHeight()) / 200;
                if (sampleSize <= 0) {
                    sampleSize = 1;
                }
                options.inSampleSize = sampleSize;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                // The bitmap is turned into bytes and decoded again so that the sample size and
                // the two-byte-per-pixel RGB_565 format take effect.
                byte[] fData = BitmapUtil.toByteArray(thumbnail);
                Bitmap bp = BitmapFactory.decodeByteArray(fData, 0, fData.length, options);
                byte[] fDatab;

                // Measures the decoded pixel memory in KB. At 32 KB or more, JPEG quality scales
                // by 32 / size, so 64 KB gives quality 50 and 128 KB gives 25; smaller bitmaps
                // skip this step.
                float size = bp.getByteCount() / 1024f;
                AppLog.logDebug("FeedUtil", " subscribe 111 " + size + "s   " + sampleSize);
                if (size >= 32) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bp.compress(Bitmap.CompressFormat.JPEG, Math.round((32 / size) * 100), baos);
                    fDatab = baos.toByteArray();
                } else {
                    fDatab = BitmapUtil.toByteArray(bp);
                }
                AppLog.logDebug("FeedUtil", " subscribe 222 " + bp.getWidth() + "   " + bp.getHeight());
                e.onNext(fDatab);
                e.onComplete();
            }
        })
                        .compose(RxUtils.<byte[]>ioToMainThread())
                        .subscribe((io.reactivex.functions.Consumer<byte[]>) fData -> {
                                AppLog.logDebug("FeedUtil ", " shareFeed media ok" + Thread.currentThread().getName() + "   " + fData.length);
                                switch (type) {
                                    case 1:
                                        snsManager.shareWebByWeiXin(activity, 1, shareUrl, text, authorName, fData, shareRequestStateListener);
                                        break;
                                    case 2:
                                        snsManager.shareWebByWeiXin(activity, 0, shareUrl, text, authorName, fData, shareRequestStateListener);
                                        break;
                                    case 3:
                                        snsManager.shareImgAndTxtByWB(activity, thumbnail, activity.getString(R.string.feed_share_title_weibo, text, shareUrl, activity.getString(R.string.app_name)), fData, shareRequestStateListener);
                                        break;
                                    case 4:
                                        snsManager.shareWebByQQZone(activity, shareUrl, activity.getString(R.string.feed_share_title_qq, qqTitlePrefix, text, shareUrl), authorName, fData, shareRequestStateListener);
                                        break;
                                    case 5:
                                        snsManager.shareWebByQQ(activity, shareUrl, activity.getString(R.string.feed_share_title_qq, qqTitlePrefix, text, shareUrl), authorName, fData, shareRequestStateListener);
                                        break;
                                    default:
                                        break;
                                }
                        }, (io.reactivex.functions.Consumer<Throwable>) throwable -> {
                                AppLog.logDebug("shareFeed", throwable);
                        });


    }

    /**
     * The fluent entry uses the compressed URL and comes first, then the HD entry with the main
     * URL. Each is added only if non-empty, so the list may be empty.
     */
    public static List<VideoQuality> buildVideoQualities(Context context, Feed.FeedMedia media) {
        List<VideoQuality> result = new ArrayList<>();
        if (!TextUtils.isEmpty(media.getCompressedUrl())) {
            result.add(new VideoQuality(context.getString(R.string.video_quality_fluent), media.getCompressedUrl()));
        }
        if (!TextUtils.isEmpty(media.getMainUrl())) {
            result.add(new VideoQuality(context.getString(R.string.video_quality_hd), media.getMainUrl()));
        }
        return result;
    }
}
