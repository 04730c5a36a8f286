/*
 * Shows the power-on instructions for a camera without a screen, picking icons and texts by the
 * plugin name that the guide activity holds. Four groups of plugin names are handled, and any
 * other name leaves the layout's defaults untouched. Only the first group uses a frame animation,
 * which is kept in the animation field. The last group loads a GIF with Glide and rewrites the
 * title and both info lines as HTML.
 */
package com.mibetro.dashcam.ui.activity.bind;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.BaseFragment;

public class NoScreenStepOneFragment extends BaseFragment  {

    private AnimationDrawable animation;

    private GuideBaseActivity getGuideActivity() {
        return ((GuideBaseActivity) _mActivity);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dc_fragment_step_one_no_screen, container, true);
        ImageView icon = rootView.findViewById(R.id.icon);
        ImageView iconAnim = rootView.findViewById(R.id.icon_anim);
        TextView title = rootView.findViewById(R.id.text1);
        TextView info2View = rootView.findViewById(R.id.info_2);
        TextView info3View = rootView.findViewById(R.id.info_3);

        // Each comparison puts the literal first, so a null plugin name matches no branch.
        if ("MAIDashCam".equals(getGuideActivity().getPluginName()) ||
                "MAIDashCam1s".equals(getGuideActivity().getPluginName()) ||
                "Mai1300HisDashCam".equals(getGuideActivity().getPluginName())) {
            icon.setImageResource(R.mipmap.dc_ic_70mai_device_wifi_container);
            iconAnim.setImageResource(R.mipmap.dc_ic_70mai_device_wifi_container);
            // The first group shows the container image both as the base and as the overlay, then
            // swaps the overlay for a breathing-light frame animation and starts it. The cast
            // needs that drawable resource to be an animation list.
            animation = (AnimationDrawable) getResources()
                    .getDrawable(R.drawable.dc_70mai_device_breathe_light_blue_anim);
            iconAnim.setImageDrawable(animation);
            animation.start();
        }
        else if ("MAIHisiDashCam2".equals(getGuideActivity().getPluginName()) ) {
            icon.setImageResource(R.mipmap.dc_ic_hisi2_device_wifi_power);
            // This model has no overlay, and both info lines are replaced with its own texts.
            iconAnim.setVisibility(View.GONE);

            info2View.setText(getString(R.string.dc_70mai_guide_step_one_info_2_dr0007));
            info3View.setText(getString(R.string.dc_70mai_guide_step_one_info_3_dr0007));

        }
        else if ("Mai1500HisiDashCam".equals(getGuideActivity().getPluginName()) ||
                "Mai1500HisiDashCamIntl".equals(getGuideActivity().getPluginName())){
            icon.setImageResource(R.mipmap.dc_ic_1500_wifi_power);
            // These two plugin names only swap the base icon and hide the overlay, keeping the
            // layout's texts.
            iconAnim.setVisibility(View.GONE);
        }
        else if ("Mai2200HisiDashCam".equals(getGuideActivity().getPluginName())) {
            // Animated GIF icon, played once
            Glide.with(requireContext())
                    .asGif()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                    .load(R.drawable.dc_ic_ptz_wifi_power)
                    .into(new CustomTarget<GifDrawable>()   {
                        @Override
                        public void onResourceReady(@NonNull GifDrawable resource, @Nullable Transition<? super GifDrawable> transition) {
                            icon.setImageDrawable(resource);
                            resource.setLoopCount(1);
                            resource.start();
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });

            iconAnim.setVisibility(View.GONE);
            // Both info lines are aligned to the start edge, since their HTML texts replace the
            // layout defaults.
            info2View.setGravity(Gravity.START);
            info3View.setGravity(Gravity.START);
            title.setText(R.string.dc_70mai_guide_step_one_ptz_title);

            // Each info text is a format string whose single argument is a second string resource,
            // and the filled result is parsed as HTML, so both resources may carry markup.
            info2View.setText(
                    Html.fromHtml(String.format(getString(R.string.dc_70mai_guide_step_one_ptz_info_2), getString(R.string.dc_70mai_guide_step_one_ptz_info_21)))
            );

            info3View.setText(
                    Html.fromHtml(String.format(getString(R.string.dc_70mai_guide_step_one_ptz_info_3), getString(R.string.dc_70mai_guide_step_one_ptz_info_31)))
            );
        }


    }
}
