/*
 * Builds the onboarding page with the variety texts and three images animated into a container.
 * Unlike the other pages, it sets the texts in bindViews during createView, so lazyInit only posts
 * startAnimations once the container is measured. The main image rises over 1.5 s, then two side
 * images slide in from left and right over 1 s, sized from the main image's w and h.
 */
package com.mibetro.midrive.app.start.guide;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mibetro.midrive.app.LazyFragment;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.util.AppLog;

public class VarietyGuideFragment extends LazyFragment {

    public final static String TAG = VarietyGuideFragment.class.getSimpleName();

    public static Fragment newInstance() {
        return new VarietyGuideFragment();
    }


    private TextView tvTitle;
    private TextView tvSubTitle;
    private View ivContainer;

    private ImageView iv1;
    private ImageView iv2;
    private ImageView iv3;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Attaches the layout to the non-null container. bindViews then reads the views and sets
        // both texts, which needs the fragment attached for getString.
        View view = inflater.inflate(R.layout.fragment_app_guide, container);
        bindViews(view);
    }

    @Override
    public void lazyInit() {
        super.lazyInit();

        // Deferred to after layout so the container's width and height are non-zero.
        ivContainer.post(new Runnable() {
            @Override
            public void run() {
                startAnimations(ivContainer.getHeight(), ivContainer.getWidth());
            }
        });
    }

    private void bindViews(View view) {
        tvTitle = view.findViewById(R.id.tvTitle);
        tvSubTitle = view.findViewById(R.id.tvSubTitle);
        ivContainer = view.findViewById(R.id.iv_container);
        iv1 = (ImageView) view.findViewById(R.id.iv1);
        iv2 = (ImageView) view.findViewById(R.id.iv2);
        iv3 = (ImageView) view.findViewById(R.id.iv3);

        tvTitle.setText(getString(R.string.app_guide_more_variety));
        tvSubTitle.setText(getString(R.string.app_guide_more_variety_sub));
    }

    /**
     * Worked example for a 360 x 720 container: scale 2.0, so w = 258 and h = 428. Then w2 = 228,
     * dp10 = 9, h2 = 232, top1 = 94 and h3 = 93.
     */
    private void startAnimations(int height, int width) {
        // Every image's parent must be a RelativeLayout for these casts to succeed.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv1.getLayoutParams();
        float scale = 1f * height / width;
        AppLog.logDebug(TAG, "  calculate " + scale + "   " + 1.6285714F);
        int w;
        int h;
        // Tall container: size from the width, otherwise keep the container height
        if (scale > 1.6285714F) {
            w = (int) (ivContainer.getWidth() * 0.71794873F);
            h = (int) (w / 0.60215056F);
            AppLog.logDebug(TAG, "  start w ");
        } else {
            AppLog.logDebug(TAG, "  start h ");
            h = height;
            w = (int) (height * 0.61403507F);
        }
        layoutParams.width = w;
        layoutParams.height = h;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        iv1.setLayoutParams(layoutParams);
        iv1.setImageResource(R.mipmap.app_guide3_track);
        // Setting the translation after the layout params works as well, since translation is
        // applied on top of the laid-out position.
        iv1.setTranslationY(layoutParams.height);

        AppLog.logDebug(TAG, "startAnim1  " + w + "   " + h);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(iv1, "translationY", layoutParams.height, 0);
        animator1.setDuration(1500);
        animator1.start();



        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) iv2.getLayoutParams();
        // Widths and x offsets are w scaled by k/280; heights and y offsets are h scaled by k/456.
        int w2 = (int) (w * 1f / 280 * 248);
        int h2 = (int) (h * 1f / 456 * 248);
        layoutParams2.width = w2;
        layoutParams2.height = h2;
        int dp10 = (int) (w * 10f / 280);
        int top1 = (int) (h * 101f / 456);
        iv2.setTranslationY(top1);
        // Starts fully left of its place by w2 + dp10, and animator2 moves it to dp10.
        iv2.setTranslationX(-(dp10 +  w2));

        iv2.setLayoutParams(layoutParams2);
        iv2.setImageResource(R.mipmap.app_guide3_map);

        AppLog.logDebug(TAG, "startAnim2  1 " + w2 + "   " + h2 + "   " + top1 + "   " + dp10);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(iv2, "translationX", -(dp10 +  w2),  dp10);
        animator2.setDuration(1000);
        // Waits out animator1's 1500 ms so the side images move only after the main image stops.
        animator2.setStartDelay(1500);
        animator2.start();




        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) iv3.getLayoutParams();
        int h3 = (int) (h * 1f / 456 * 100);
        layoutParams3.width = w2;
        layoutParams3.height = h3;
        AppLog.logDebug(TAG, "startAnim3  1" + w2 + "   " + h3 + "   " + dp10);
        // Placed right below iv2 (94 + 232 = 326 in the example) with iv2's width.
        iv3.setTranslationY(top1 + h2);
        iv3.setTranslationX(width +  w2);
        iv3.setLayoutParams(layoutParams3);


        iv3.setImageResource(R.mipmap.app_guide3_speed);
        // Enters w2 past the container's right edge and stops at width - w2 - dp10, mirroring
        // iv2's dp10.
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(iv3, "translationX", width +  w2, (width - w2 - dp10));
        animator3.setDuration(1000);
        animator3.setStartDelay(1500);
        animator3.start();
    }
}
