/*
 * Shows a titled page inside SettingCommonHelperActivity with a swipeable carousel of three images
 * and a row of indicator dots. newInstance stores the title in the arguments, onCreate reads it
 * back, and onVisible pushes it to the host activity's title. onViewCreated gives a ViewPager2 the
 * ArNavAdapter and links it to a CircleIndicator that is not attached to a banner, so each
 * page-change callback from the pager is passed to the indicator by hand. The host must be a
 * SettingCommonHelperActivity, because onAttach casts the context to that type.
 */
package com.mibetro.dashcam.ui.activity.menusetting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.indicator.CircleIndicator;

public class ArNavFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the title and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "param1";

    /**
     * Title used by onVisible; it stays null when no arguments were set, and then the host's title
     * is left as it is.
     */
    private String title;

    public static ArNavFragment newInstance(String param1) {
        ArNavFragment fragment = new ArNavFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Host activity captured in onAttach; here it is used only to set the title.
     */
    private SettingCommonHelperActivity activity;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates straight into container (attachToRoot true), so the returned view is not kept.
        inflater.inflate(R.layout.fragment_ar_nav, container, true);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if any other kind of activity hosts this fragment.
        activity = (SettingCommonHelperActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewPager2 viewPager = view.findViewById(R.id.viewPager);
        CircleIndicator indicator = view.findViewById(R.id.indicator);
        IndicatorConfig config = indicator.getIndicatorConfig();
        // Not attached to a banner, so the indicator moves only when the pager callback below
        // forwards events to it.
        config.setAttachToBanner(false);
        // Spacing and dot sizes are given in dp and converted to pixels for the current screen
        // density.
        config.setIndicatorSpace(DashCamUtils.dpToPx(8.0F));
        config.setNormalWidth(DashCamUtils.dpToPx(6.0F));
        config.setSelectedWidth(DashCamUtils.dpToPx(6.0F));
        config.setNormalColor(getResources().getColor(R.color.black_30_transparent));
        config.setSelectedColor(getResources().getColor(R.color.black));
        viewPager.setAdapter(new ArNavAdapter());
        // Puts an 8 dp gap between neighbouring pages while swiping.
        viewPager.setPageTransformer(new MarginPageTransformer(DashCamUtils.dpToPx(8.0F)));
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                indicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                indicator.onPageScrollStateChanged(state);
            }
        });
        // Tells the indicator there are 3 pages and page 0 is selected; the count must match
        // ArNavAdapter.getItemCount, or the dots and pages fall out of step.
        indicator.onPageChanged(3, 0);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // An empty or null title leaves the activity title untouched.
        if (!TextUtils.isEmpty(title)) {
            activity.setTitle(title);
        }
    }

    /**
     * Holds the single image view of one carousel page.
     */
    static class ArNavViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        public ArNavViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
        }
    }

    static class ArNavAdapter extends RecyclerView.Adapter<ArNavViewHolder> {

        @Override
        public int getItemCount() {
            // Fixed page count; positions 0 to 2 each get their own image in onBindViewHolder.
            return 3;
        }

        @Override
        public void onBindViewHolder(@NonNull ArNavViewHolder holder, int position) {
            // A position outside 0..2 matches no case and keeps whatever image the recycled holder
            // already had; with a count of 3 this cannot happen.
            switch (position) {
                case 0:
                    holder.icon.setImageResource(R.mipmap.dc_ic_ar_nav_vp_1);
                    break;
                case 1:
                    holder.icon.setImageResource(R.mipmap.dc_ic_ar_nav_vp_2);
                    break;
                case 2:
                    holder.icon.setImageResource(R.mipmap.dc_ic_ar_nav_vp_3);
                    break;
            }
        }

        @NonNull
        @Override
        public ArNavViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView inside ViewPager2 adds the item view
            // itself.
            return new ArNavViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_ar_nav, parent, false));
        }
    }
}
