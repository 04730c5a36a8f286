/*
 * Builds the onboarding page with the interesting texts. A main image centred in the container
 * rises into view, then two side images slide in from the left and right. createView inflates and
 * binds the views. lazyInit depends on those bindings: it sets the texts and defers
 * startAnimations until the container is measured. All sizes derive from the main image's w and h.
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

public class InterestingGuideFragment extends LazyFragment {

    public static Fragment newInstance() {
        return new InterestingGuideFragment();
    }


    private TextView tvTitle;
    private TextView tvSubTitle;
    private View ivContainer;

    private ImageView iv1;
    private ImageView iv2;
    private ImageView iv3;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating into the non-null container attaches the layout there, so findViewById looks
        // inside it.
        View view = inflater.inflate(R.layout.fragment_app_guide, container);
        bindViews(view);
    }

    @Override
    public void lazyInit() {
        super.lazyInit();

        tvTitle.setText(getString(R.string.app_guide_more_interesting));
        tvSubTitle.setText(getString(R.string.app_guide_more_interesting_sub));

        // Runs after layout, when the container's getHeight and getWidth are no longer 0.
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
     * Worked example for a 360 x 720 container: scale 2.0 takes the width branch, giving w = 258
     * and h = 428. Then w2 = 228, dp10 = 9, h2 = 195, top1 = 83 and h3 = 149.
     */
    private void startAnimations(int height, int width) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv1.getLayoutParams();
        float scale = 1f * height / width;
        AppLog.logDebug("GuideFragment1  calculate " + scale + "   " + 1.6285714F);
        int w;
        int h;
        // Tall container: size from the width, otherwise keep the container height
        if (scale > 1.6285714F) {
            w = (int) (ivContainer.getWidth() * 0.71794873F);
            h = (int) (w / 0.60215056F);
            AppLog.logDebug("GuideFragment1  start w ");
        } else {
            AppLog.logDebug("GuideFragment1  start h ");
            // For example, a 600 x 600 container gives scale 1.0, so h = 600 and w = 368.
            h = height;
            w = (int) (height * 0.61403507F);
        }
        layoutParams.width = w;
        layoutParams.height = h;
        // CENTER_IN_PARENT centres the resized image both ways; the cast above needs a
        // RelativeLayout parent.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Offset by its full height first, so the image starts below its place and animator1 lifts
        // it to 0 over 1500 ms.
        iv1.setTranslationY(layoutParams.height);
        iv1.setLayoutParams(layoutParams);
        iv1.setImageResource(R.mipmap.app_guide1_community);

        AppLog.logDebug("GuideFragment1 aa ", "startAnim1  2 " + w + "   " + h );
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(iv1, "translationY", layoutParams.height, 0);
        animator1.setDuration(1500);
        animator1.start();

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) iv2.getLayoutParams();
        int w2 = (int) (w * 1f / 280 * 248);
        // Each size is a fixed fraction of w or h, e.g. h2 = h * 208 / 456, so the layout keeps
        // its proportions on any container.
        int h2 = (int) (h * 1f / 456 * 208);
        layoutParams2.width = w2;
        layoutParams2.height = h2;
        int dp10 = (int) (w * 10f / 280);
        int top1 = (int) (h * 89f / 456);
        iv2.setTranslationY(top1);
        iv2.setTranslationX(-(dp10 +  w2));
        iv2.setLayoutParams(layoutParams2);

        iv2.setImageResource(R.mipmap.app_guide1_video);

        AppLog.logDebug("GuideFragment1 ", "startAnim2  1" + w2 + "   " + h2 + "   " + top1 + "   " + dp10);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(iv2, "translationX", -(dp10 +  w2),  dp10);
        animator2.setDuration(1000);
        // Delayed by animator1's 1500 ms so the slide-ins begin when the main image has settled.
        animator2.setStartDelay(1500);
        animator2.start();

        RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) iv3.getLayoutParams();
        int h3 = (int) (h * 1f / 456 * 159);
        layoutParams3.width = w2;
        layoutParams3.height = h3;
        AppLog.logDebug("GuideFragment1 ", "startAnim3  2" + w2 + "   " + h3 + "   " + dp10);
        iv3.setTranslationY(top1 + h2);
        iv3.setTranslationX(width +  w2);
        iv3.setLayoutParams(layoutParams3);


        iv3.setImageResource(R.mipmap.app_guide1_photo);

        // Sitting directly below iv2 at the same width w2, it slides in from w2 beyond the right
        // edge to translation width - w2 - dp10.
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(iv3, "translationX", width +  w2, (width - w2 - dp10));
        animator3.setDuration(1000);
        animator3.setStartDelay(1500);
        animator3.start();
    }
}
