/*
 * Drives the installation-guide choice screen: the user picks windscreen or console mounting, or
 * ticks a checkbox to unlock a skip link. Picking a way fills the shared steps array with five
 * callbacks and runs the first. Each of steps 0 to 3 opens a video page and hands it the same
 * array plus the index of the step after it. Step 4 opens the position-adjust page, and saving
 * there launches the stationary-car guide. The host must be SelectInstallWayActivity, which
 * supplies the plugin, titles, intents and completeGuide.
 */
package com.mibetro.dashcam.ui.activity.bind.guide.dr2200;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.mibetro.dashcam.R;
import com.mibetro.dashcam.api.ApiConstants;
import com.mibetro.dashcam.model.AdjustPositionModel;
import com.mibetro.dashcam.model.VideoPlayModel;
import com.mibetro.dashcam.model.hisi.HisiMenu;
import com.mibetro.dashcam.ui.activity.bind.guide.DeviceGuideSetStationaryCarActivity;
import com.mibetro.dashcam.ui.activity.menusetting.ptz.PositionAdjustFragment;
import com.mibetro.midrive.base.ui.BaseFragment;

public class SelectInstallWayFragment extends BaseFragment {

    /**
     * Host activity, set in onAttach. Every click handler and step callback reads it, so none may
     * run before the fragment is attached.
     */
    private SelectInstallWayActivity activity;
    /**
     * Menu decoded from the "key_param1" argument in createView. It stays null when that argument
     * is missing or empty.
     */
    private HisiMenu hisiMenu;
    /**
     * Five-step chain rebuilt by initWindscreenSteps or initConsoleSteps on each choice. The
     * callbacks read this field when they run, so a video page receives whichever array is current
     * at that moment.
     */
    public NextStepCallback[] steps;

    /**
     * Final stage of both chains and the target of the skip link. It opens the position-adjust
     * page with the host's plugin and the adjust-position and save strings, and the completion
     * callback starts the stationary-car guide activity.
     */
    private void showAdjustPosition() {
        // 显示摆正位置引导
        start(
                PositionAdjustFragment.create(
                        new AdjustPositionModel(0, activity.getPlugin(), getString(R.string.dc_adjust_position_desc), getString(R.string.dc_save)),
                        () -> startActivity(activity.createIntent(DeviceGuideSetStationaryCarActivity.class))));
    }

    /**
     * Windscreen chain: steps 0 to 3 show the sticky-note, stick-dashcam, position-correct and
     * finish videos, and step 4 goes to position adjustment. Example: running steps[1] opens the
     * stick-dashcam video with index 2, so that page's next step is steps[2].
     */
    private void initWindscreenSteps() {
        steps = new NextStepCallback[5];
        // Uses the five-argument model, which adds the sticky-note tip string.
        steps[0] = () -> {
            start(
                    VideoPlayFragment.newInstance(
                            new VideoPlayModel(
                                    ApiConstants.recordingModeLevel,
                                    ApiConstants.LIVE_STREAM_URL,
                                    getString(R.string.dc_install_slickynote),
                                    getString(R.string.dc_install_slickynote_desc),
                                    getString(R.string.dc_install_slickynote_tip)),
                            steps,
                            1));
        };
        steps[1] = () -> {
            // 粘贴行车记录仪
            start(VideoPlayFragment.newInstance(
                    new VideoPlayModel(
                            ApiConstants.recordingModeLevel,
                            ApiConstants.LIVE_STREAM_URL,
                            getString(R.string.dc_stick_dashcam),
                            getString(R.string.dc_stick_dashcam_desc)),
                    steps,
                    2
            ));
        };
        steps[2] = () -> {
            // 校正位置
            start(VideoPlayFragment.newInstance(
                    new VideoPlayModel(
                            ApiConstants.recordingModeLevel,
                            ApiConstants.LIVE_STREAM_URL,
                            getString(R.string.dc_position_correct),
                            getString(R.string.dc_position_correct_desc)),
                    steps,
                    3
            ));
        };
        // The finish page uses the longer model whose last argument is the button label. The
        // console chain shows the same page.
        steps[3] = () -> {
            // 完毕
            start(VideoPlayFragment.newInstance(
                    new VideoPlayModel(
                            ApiConstants.recordingModeLevel,
                            ApiConstants.LIVE_STREAM_URL,
                            getString(R.string.dc_install_finish),
                            getString(R.string.dc_install_finish_desc),
                            "",
                            getString(R.string.dc_install_finish_button_text)),
                    steps,
                    4
            ));
        };
        // Index 4 is the last slot, so no video page opens here and the chain ends in position
        // adjustment.
        steps[4] = () -> {
            // 摆正位置
            showAdjustPosition();
        };
    }

    /**
     * Console chain: connect the dashcam to its base, choose the position, stick the base, finish,
     * then position adjustment. Steps 3 and 4 are the same as in the windscreen chain.
     */
    private void initConsoleSteps() {
        steps = new NextStepCallback[5];
        steps[0] = () -> {
            // 连接行车记录仪与底座
            start(VideoPlayFragment.newInstance(new VideoPlayModel(
                    ApiConstants.recordingModeLevel,
                    ApiConstants.LIVE_STREAM_URL,
                    getString(R.string.dc_install_connect_dashcam_foundation),
                    getString(R.string.dc_install_connect_desc)), steps, 1));
        };
        steps[1] = () -> {
            // 安装位置
            start(VideoPlayFragment.newInstance(new VideoPlayModel(
                    ApiConstants.recordingModeLevel,
                    ApiConstants.LIVE_STREAM_URL,
                    getString(R.string.dc_install_position),
                    getString(R.string.dc_install_position_desc)), steps, 2));
        };
        steps[2] = () -> {
            // 粘贴底座
            start(VideoPlayFragment.newInstance(new VideoPlayModel(
                    ApiConstants.recordingModeLevel,
                    ApiConstants.LIVE_STREAM_URL,
                    getString(R.string.dc_install_stick_position_foundation),
                    getString(R.string.dc_install_stick_position_foundation_desc)), steps, 3));
        };
        steps[3] = () -> {
            // 完毕
            start(VideoPlayFragment.newInstance(
                    new VideoPlayModel(
                            ApiConstants.recordingModeLevel,
                            ApiConstants.LIVE_STREAM_URL,
                            getString(R.string.dc_install_finish),
                            getString(R.string.dc_install_finish_desc),
                            "",
                            getString(R.string.dc_install_finish_button_text)),
                    steps,
                    4
            ));
        };
        steps[4] = () -> {
            // 摆正位置
            showAdjustPosition();
        };
    }

    public SelectInstallWayFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the fragment with two string arguments. createView reads param1 as JSON for a
     * HisiMenu.
     */
    public static SelectInstallWayFragment newInstance(String param1, String param2) {
        SelectInstallWayFragment fragment = new SelectInstallWayFragment();
        Bundle args = new Bundle();
        args.putString("key_param1", param1);
        args.putString("key_param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    private void bindViews(View root) {
        // The skip link goes straight to position adjustment and bypasses every video step.
        TextView jumpTv = root.findViewById(R.id.select_install_wa_jump_tv);
        jumpTv.setOnClickListener(v -> showAdjustPosition());
        View iv = root.findViewById(R.id.select_install_way_iv1);
        iv.setOnClickListener(v -> {
            // 前挡风玻璃处安装流程
            initWindscreenSteps();
            activity.setTitle(R.string.dc_install_windscreen);
            steps[0].onNext();
        });

        iv = root.findViewById(R.id.select_install_way_iv2);
        iv.setOnClickListener(v -> {
            // 控制台安装
            initConsoleSteps();
            activity.setTitle(R.string.dc_install_console);
            steps[0].onNext();
        });

        // Ticking the checkbox enables the skip link, and unticking disables it again.
        CheckBox cb = root.findViewById(R.id.had_installed_cb);
        cb.setOnCheckedChangeListener((buttonView, isChecked) -> jumpTv.setEnabled(isChecked));
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dc_fragment_select_install_way, container);

        // The argument is parsed only when it is non-empty. A malformed string makes fastjson
        // throw here.
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("key_param1"))) {
            hisiMenu = JSON.parseObject(getArguments().getString("key_param1"), HisiMenu.class);
        }

        bindViews(root);

        init();
    }

    private void init() {

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the fragment is hosted by any other activity.
        activity = (SelectInstallWayActivity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including returns from pages this fragment started, so the host's
        // guide-completion step runs again each time.
        activity.completeGuide();
    }
}
