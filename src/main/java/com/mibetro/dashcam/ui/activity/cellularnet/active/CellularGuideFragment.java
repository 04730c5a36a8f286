/*
 * Shows a three-page swipeable guide before activation. When its button is pressed and a Bluetooth
 * environment check passes, it replaces itself with CellularActiveFragment. The ViewPager2 adapter
 * fills each page by position, choosing images by plugin name. A CircleIndicator that is not
 * attached to any banner is driven by hand from the pager's page-change callbacks.
 */
package com.mibetro.dashcam.ui.activity.cellularnet.active;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.indicator.CircleIndicator;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.DensityUtils;

import io.reactivex.functions.Action;

public class CellularGuideFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Used both as the adapter's item count and as the indicator's page count. It must match the
     * cases handled in onBindViewHolder, which cover positions 0 to 2.
     */
    private static final int PAGE_COUNT = 3;

    private View rootView;
    private ViewPager2 pager;
    private CircleIndicator indicator;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getPluginActivity().setTitle(R.string.dc_4g_active_guide_title);
        rootView = inflater.inflate(R.layout.dc_fragment_4g_active_one, container, true);

        pager = rootView.findViewById(R.id.pager);
        indicator = rootView.findViewById(R.id.indicator);

        pager.setAdapter(new GuideAdapter());

        configureIndicator();
        // The indicator is detached from any banner, so every scroll, selection and state event
        // has to be forwarded to it here.
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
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
        // Sets the dot count and marks the first page selected before any page event arrives.
        indicator.onPageChanged(PAGE_COUNT, 0);

        TextView start = rootView.findViewById(R.id.next);
        start.setOnClickListener(this);
    }

    @Override
    public boolean onBackPressedSupport() {
        // Closes the host activity while attached. When detached, it returns false so the back
        // press is left to other handlers.
        if (getActivity() != null) {
            getActivity().finish();
            return true;
        }
        return false;
    }

    private void configureIndicator() {
        IndicatorConfig config = indicator.getIndicatorConfig();
        // Sizes are given in dp and converted to pixels for the screen's density: 8 dp radius, 6
        // dp gap, 6 dp unselected width.
        config.setAttachToBanner(false);
        config.setRadius((int) DensityUtils.dpToPx(getResources(), 8));
        config.setIndicatorSpace((int) DensityUtils.dpToPx(getResources(), 6));
        config.setNormalWidth((int) DensityUtils.dpToPx(getResources(), 6));

        config.setNormalColor(getResources().getColor(R.color.black_30_transparent));
        config.setSelectedColor(getResources().getColor(R.color.black));
    }


    class GuideViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView descView;

        public GuideViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            titleView = itemView.findViewById(R.id.text1);
            descView = itemView.findViewById(R.id.text2);
        }
    }

    class GuideAdapter extends RecyclerView.Adapter<GuideViewHolder> {

        @NonNull
        @Override
        public GuideViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new GuideViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_fragment_4g_active_one_page,
                    parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull GuideViewHolder holder, int position) {
            // Holders are recycled, so pages 0 and 1 must set the description visible again after
            // page 2 hides it. Positions outside 0 to 2 would leave the holder's old content, but
            // PAGE_COUNT keeps positions in that range.
            switch (position) {
                case 0: {
                    if (getPluginActivity().getPluginName().equals("Mai2200HisiDashCam")) {
                        holder.iconView.setImageResource(R.mipmap.dc_ic_4g_active_guide_1_dr2200);
                    } else {
                        holder.iconView.setImageResource(R.mipmap.dc_ic_4g_active_guide_1_dr1500);
                    }
                    holder.titleView.setText(R.string.dc_4g_active_guide_one_info_1);
                    holder.descView.setText(R.string.dc_4g_active_guide_one_info_2);
                    holder.descView.setVisibility(View.VISIBLE);
                    break;
                }
                case 1: {
                    if (getPluginActivity().getPluginName().equals("Mai2200HisiDashCam")) {
                        holder.iconView.setImageResource(R.mipmap.dc_ic_4g_active_guide_2_dr2200);
                    } else {
                        holder.iconView.setImageResource(R.mipmap.dc_ic_4g_active_guide_2_dr1500);
                    }
                    holder.titleView.setText(R.string.dc_4g_active_guide_two_info_1);
                    holder.descView.setText(R.string.dc_4g_active_guide_two_info_2);
                    holder.descView.setVisibility(View.VISIBLE);
                    break;
                }
                case 2: {
                    if (getPluginActivity().getPluginName().equals("Mai2200HisiDashCam")) {
                        holder.iconView.setImageResource(R.mipmap.dc_ic_4g_active_guide_3_dr2200);
                    } else {
                        holder.iconView.setImageResource(R.mipmap.dc_ic_4g_active_guide_3_dr1500);
                    }
                    holder.titleView.setText(R.string.dc_4g_active_guide_three_info_1);
                    holder.descView.setVisibility(View.GONE);
                    break;
                }
            }

        }

        @Override
        public int getItemCount() {
            return PAGE_COUNT;
        }
    }

    @Override
    public void onClick(View v) {
        // The first action is empty; only the second opens the activation screen.
        AppHelper.checkBluetoothEnvironment(getPluginActivity(), new Action() {
            @Override
            public void run() throws Exception {
            }
        }, new Action() {
            @Override
            public void run() throws Exception {
                openActivationFragment();
            }
        });
    }

    private ActivePluginActivity getPluginActivity() {
        return (ActivePluginActivity) getActivity();
    }

    private void openActivationFragment() {
        // The title is set before the replacement so the next screen shows its own heading.
        _mActivity.setTitle(R.string.dc_4g_active);
        replaceFragment(new CellularActiveFragment());
    }

}
