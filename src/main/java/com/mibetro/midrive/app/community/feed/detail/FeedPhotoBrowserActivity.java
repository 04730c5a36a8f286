/*
 * Full-screen pager for browsing a list of feed photos, starting at a given index. onCreate sets
 * the layout and builds the pager from photoList and startIndex, then adjusts the top margin, the
 * cutout mode and the navigation bar. onResume reapplies the immersive fullscreen flags. Page
 * changes update an "n/total" counter, and a tap outside a photo closes the activity with a custom
 * exit animation.
 */
package com.mibetro.midrive.app.community.feed.detail;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.TypefaceSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.Feed;
import com.mibetro.midrive.app.view.PhotoViewPager;
import com.mibetro.midrive.base.util.NavigationUtils;
import com.mibetro.midrive.base.util.StatusBarUtils;

import java.util.ArrayList;

@Route(path = "/app_second/feed/photo", group = "app_second")
public class FeedPhotoBrowserActivity extends BaseActivity {
    private int screenWidth;

    public static final String EXTRA_PHOTO_DETAILS = "photo_details";
    public static final String EXTRA_INDEX = "index";

    /**
     * Filled from intent extras under the same keys FeedPhotoAdapter uses when it opens this page.
     */
    @Autowired(name = EXTRA_PHOTO_DETAILS)
    ArrayList<Feed.FeedMedia> photoList;

    @Autowired(name = EXTRA_INDEX)
    int startIndex;

    private PhotoBrowserAdapter adapter;

    PhotoViewPager viewPager;
    private TextView indexText;
    View rootView;

    private void initViewPager() {
        viewPager = findViewById(R.id.viewPager);
        // Keeps up to four pages on each side alive, so nearby photos stay loaded while swiping.
        viewPager.setOffscreenPageLimit(4);
        indexText = findViewById(R.id.indexDes);
        adapter = new PhotoBrowserAdapter(photoList, screenWidth);
        adapter.setPhotoClickListener(new PhotoBrowserAdapter.PhotoClickListener() {
            @Override
            public void onClick(View view) {
            }

            // A tap outside the photo closes the browser; a tap on the photo itself does nothing.
            @Override
            public void onOutsideTap(View view) {
                finish();
            }
        });
        viewPager.setAdapter(adapter);
        // The listener is attached after jumping to startIndex, so the first counter text comes
        // from the explicit updateIndexText call below.
        viewPager.setCurrentItem(startIndex);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateIndexText(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        updateIndexText(startIndex);
    }

    private void updateIndexText(int index) {
        // A single photo shows no counter, and the counter view keeps the visibility its layout
        // gives it.
        if(photoList.size() == 1){
            return;
        }
        // Example: index 2 of 7 photos gives "3/7". The bold, 1.3x and accent-color spans cover
        // only the first character, here the "3".
        SpannableString builder = new SpannableString((index + 1) + "/" + photoList.size());
        TypefaceSpan typefaceSpan = new TypefaceSpan("default-bold");
        builder.setSpan(typefaceSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new RelativeSizeSpan(1.3f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#12C6CE")), 0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        indexText.setVisibility(View.VISIBLE);
        indexText.setText(builder);
    }

    @Override
    public void finish() {
        super.finish();
        // Uses no enter animation and a custom exit animation. This applies on every finish,
        // including the outside tap.
        overridePendingTransition(0, R.anim.photo_browser_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is set and before initViewPager, which reads photoList and
        // startIndex.
        NavigationUtils.initRouter(this);
        setContentLayout(R.layout.activity_feed_photo_bowser);
        initViewPager();
        rootView = findViewById(R.id.root);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        // Pushes the pager down by the status bar height so photos start below it while the window
        // is laid out full screen.
        params.setMargins(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android P on, the window may extend into short-edge display cutouts.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(ContextCompat.getColor(this,R.color.black));
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume, so the full-screen layout with hidden bars returns each time
        // the activity comes back to the foreground. Sticky immersive mode hides the bars again
        // after the user swipes them in.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

}
