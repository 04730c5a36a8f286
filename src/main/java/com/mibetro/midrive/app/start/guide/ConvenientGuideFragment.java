/*
 * Builds one onboarding page with the convenience texts and three images animated into a
 * container. createView inflates the layout and binds the views. lazyInit needs those bindings: it
 * sets the texts and posts startAnimations. The main image rises over 1.5 s, then the two side
 * images slide in from opposite edges over 1 s. Every size and offset comes from the main image's
 * w and h.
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

public class ConvenientGuideFragment extends LazyFragment {

    public final static String TAG = ConvenientGuideFragment.class.getSimpleName();

    public static Fragment newInstance() {
        return new ConvenientGuideFragment();
    }


    private TextView tvTitle;
    private TextView tvSubTitle;
    private View ivContainer;

    private ImageView iv1;
    private ImageView iv2;
    private ImageView iv3;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_guide, container);
        bindViews(view);
    }

    @Override
    public void lazyInit() {
        super.lazyInit();

        tvTitle.setText(getString(R.string.app_guide_more_convenient));
        tvSubTitle.setText(getString(R.string.app_guide_more_convenient_sub));

        // Posted so the container size is read after layout; read synchronously it can still be 0.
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
    }

    /**
     * Worked example for a 360 x 720 container: scale is 2.0, so w = 258 and h = 428. Then w2 =
     * 228, dp10 = 9, h2 = 140, top1 = 95 and h3 = 168, each truncated to int.
     */
    private void startAnimations(int height, int width) {
        // The casts need every image's parent to be a RelativeLayout, else ClassCastException.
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

        // Setting the start offset before starting the animator keeps the image one full height
        // below its place until it rises to 0.
        iv1.setTranslationY(layoutParams.height);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        iv1.setLayoutParams(layoutParams);
        iv1.setImageResource(R.mipmap.app_guide2_mobile);

        AppLog.logDebug(TAG, "startAnim1  " + w + "   " + h);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(iv1, "translationY", layoutParams.height, 0);
        animator1.setDuration(1500);
        animator1.start();

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) iv2.getLayoutParams();

        // Side-image widths and x offsets scale w by k/280; heights and y offsets scale h by
        // k/456.
        int w2 = (int) (w * 1f / 280 * 248);
        int h2 = (int) (h * 1f / 456 * 150);
        layoutParams2.width = w2;
        layoutParams2.height = h2;
        int dp10 = (int) (w * 10f / 280);
        int top1 = (int) (h * 102f / 456);
        iv2.setTranslationY(top1);
        iv2.setTranslationX(-(dp10 +  w2));

        iv2.setLayoutParams(layoutParams2);
        iv2.setImageResource(R.mipmap.app_guide2_device_photo);

        AppLog.logDebug(TAG, "startAnim2  1" + w2 + "   " + h2 + "   " + top1 + "   " + dp10);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(iv2, "translationX", -(dp10 +  w2),  dp10);
        animator2.setDuration(1000);
        // This delay equals animator1's duration, so the side images move only once the main image
        // has arrived.
        animator2.setStartDelay(1500);
        animator2.start();

        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) iv3.getLayoutParams();
        int h3 = (int) (h * 1f / 456 * 180);
        layoutParams3.width = w2;
        layoutParams3.height = h3;
        AppLog.logDebug(TAG, "startAnim3  1" + w2 + "   " + h3 + "   " + dp10);
        iv3.setTranslationY(top1 + h2);
        iv3.setTranslationX(width +  w2);
        iv3.setLayoutParams(layoutParams3);


        iv3.setImageResource(R.mipmap.app_guide2_device_detail);
        // Enters from past the container width and stops at translation width - w2 - dp10, the
        // mirror of iv2's end offset dp10 on the other side.
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(iv3, "translationX", width +  w2, (width - w2 - dp10));
        animator3.setDuration(1000);
        animator3.setStartDelay(1500);
        animator3.start();
    }
}
