/*
 * About screen that shows the version name passed in by the caller and a weather-provider credit
 * with two logos drawn inside its text. Five taps on the title-bar next button within three
 * seconds unlock a debug view that appends the build info to the version line.
 */
package com.mibetro.midrive.app.ui.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.ui.BaseActivity;
import com.mibetro.midrive.base.BaseApplication;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Sliding window of the last five tap times in uptime milliseconds, oldest first.
     */
    long[] clickTimestamps = new long[5];
    private String versionName;
    private boolean debugUnlocked;

    private void updateWeatherProvider() {
        updateVersionName();
        TextView textView = (TextView) findViewById(R.id.weather_provider);
        if (textView != null) {
            Drawable cms = getResources().getDrawable(R.mipmap.ic_china_weather);
            Drawable duocai = getResources().getDrawable(R.mipmap.ic_duocai_weather);
            cms.setBounds(0, 0, cms.getIntrinsicWidth(), cms.getIntrinsicHeight());
            duocai.setBounds(0, 0, duocai.getIntrinsicWidth(), duocai.getIntrinsicHeight());
            String text = getString(R.string.weather_caiyun_provider);
            ImageSpan imgSpan = new ImageSpan(cms, ImageSpan.ALIGN_BASELINE);
            ImageSpan imgSpan1 = new ImageSpan(duocai, ImageSpan.ALIGN_BASELINE);
            SpannableString spanString = new SpannableString(text);
            // The first " xx " marker gets the cms logo and the last marker gets the duocai logo,
            // each span covering only the two x characters.
            int start = text.indexOf(" xx ");
            spanString.setSpan(imgSpan, start + 1, start + 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            start = text.lastIndexOf(" xx ");
            spanString.setSpan(imgSpan1, start + 1, start + 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            textView.setText(spanString);
        }

    }

    private void updateVersionName() {
        String mVersionName = this.versionName;
        if (!TextUtils.isEmpty("")) {
            mVersionName += ".";
        }
        if (debugUnlocked) {
            mVersionName += "\n" + BaseApplication.getInstance(this).getBuildInfo();
        }
        ((TextView) findViewById(R.id.version_name)).setText(mVersionName);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_bar_next && !debugUnlocked) {
            // Shifts every entry one slot left and stores the new tap last. Example: taps at 1000,
            // 1500, 2000, 2500 and 3200 ms leave index 0 at 1000, which is at least 3200 minus
            // 3000, so debug unlocks. Until five taps exist, index 0 holds 0 and fails once uptime
            // passes 3000 ms.
            System.arraycopy(clickTimestamps, 1, clickTimestamps, 0, clickTimestamps.length - 1);
            clickTimestamps[clickTimestamps.length - 1] = SystemClock.uptimeMillis();
            if (clickTimestamps[0] >= SystemClock.uptimeMillis() - 3000) {
                debugUnlocked = true;
                updateVersionName();
                for (int i = 0; i < clickTimestamps.length; i++) {
                    clickTimestamps[i] = 0;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarNext("  ", this);
        setContentView(R.layout.activity_about);
        setTitle(R.string.about);
        // Must be set before updateWeatherProvider, which also writes the version line; the key is
        // spelled verisonName, so the sender must use that exact spelling.
        this.versionName = getIntent().getStringExtra("verisonName");
        updateWeatherProvider();
    }
}
