/*
 * Layout for the single-medal share card: the user's avatar and name, the medal icon, title,
 * description and award date, the app icon, and a QR code for the download page URL from the app
 * config. setData can be called before or after inflation finishes. refreshViews null-checks every
 * view, so the second of the two calls fills in the card. The QR bitmap is built on a background
 * thread and set on the view through post.
 */
package com.mibetro.midrive.app.mine.medal;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.Medal;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.util.DensityUtils;
import com.mibetro.midrive.base.util.ImageLoader2;
import com.brareza.zxing.util.DeviceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MedalDetailShare extends LinearLayout {

    private ImageView avatarView;
    private TextView nameView;
    private ImageView iconView;
    private TextView medalNameView;
    private TextView descView;
    private TextView timeView;
    private ImageView appIconView;
    private ImageView qrCodeView;
    private String userName;
    private String avatarUrl;
    private Medal medal;
    public MedalDetailShare(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Every view reference is null until onFinishInflate runs, and the medal fields are skipped
     * while medal is null, so this method can be called at any point.
     */
    private void refreshViews() {
        if (avatarView != null) {
            ImageLoader2.displayUrl2(avatarView, avatarUrl, R.mipmap.ic_avatar_default);
        }
        if (nameView != null) {
            nameView.setText(userName);
        }
        if (medal != null) {
            if (iconView != null) {
                ImageLoader2.displayUrl2(iconView, medal.getIconUrl(), R.mipmap.ic_medal_default);
            }
            if (medalNameView != null) {
                medalNameView.setText(medal.getTitle());
            }
            if (descView != null) {
                descView.setText(medal.getDesc());
            }
            if (timeView != null) {
                // Uses the same dash-wrapped yyyy.MM.dd pattern as the detail screen, so the dates
                // look the same on both.
                SimpleDateFormat dateFormat = new SimpleDateFormat("- yyyy.MM.dd -");
                timeView.setText(dateFormat.format(new Date(medal.getCreateTimestamp())));
            }
        }
    }

    public void setData(String userName, String avatarUrl, Medal medal) {
        this.userName = userName;
        this.avatarUrl = avatarUrl;
        this.medal = medal;
        refreshViews();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = (ImageView) findViewById(R.id.personal_avatar);
        nameView = (TextView) findViewById(R.id.personal_name);
        iconView = (ImageView) findViewById(R.id.medal_icon);
        medalNameView = (TextView) findViewById(R.id.medal_name);
        descView = (TextView) findViewById(R.id.medal_desc);
        timeView = (TextView) findViewById(R.id.medal_time);
        appIconView = (ImageView) findViewById(R.id.app_icon);
        qrCodeView = (ImageView) findViewById(R.id.qr_code);

        appIconView.setImageResource(R.mipmap.ic_launcher);

        // Build the download page QR code off the main thread
        new Thread(() -> {
            // The QR code is 60dp square in pixels, with a black foreground, and encodes the
            // configured download page URL.
            final Bitmap qrCodeBitmap = DeviceUtils.createQrCode(AppConfigManager.getInstance().getAppConfigs().appParamList.h5DownloadPage,
                    (int) DensityUtils.dpToPx(getResources(), 60f), 0xFF000000, null);
            // post runs the setter on the view's UI thread, because the bitmap was produced on a
            // worker thread.
            post(() -> qrCodeView.setImageBitmap(qrCodeBitmap));
        }).start();

        // Fills the views with any data that setData stored before inflation finished.
        refreshViews();
    }

    public MedalDetailShare(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MedalDetailShare(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
    }
}
