/*
 * Walks the user through up to three suggestion steps after a failed 4G diagnosis, using the same
 * layout as the result page. createView stores the step from "key_param1" in the step field, and
 * showStep fills the views for it. goNextStep pushes a new instance with step + 1, so the flow
 * runs from recharge (0) to real name (1) to customer service (2). The last step ends with host
 * actions instead of another step.
 */
package com.mibetro.dashcam.ui.activity.cellularnet.diagnosis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.BaseFragment;

/**
 * 4G引导页
 */
public class DiagnosisSuggestFragment extends BaseFragment {
    /**
     * These values are the ones passed in "key_param1", and their order matters because goNextStep
     * just adds 1.
     */
    public static final int STEP_RECHARGE = 0;//充值
    public static final int STEP_REAL_NAME = 1;//实名认证
    public static final int STEP_CUSTOMER_SERVICE = 2;//联系客服

    private View rootView;
    private ImageView iconView;
    private TextView info1View;
    private TextView info2View;
    private TextView info3View;
    private TextView leftButton;
    private TextView rightButton;
    private TextView singleButton;
    /**
     * Read by goNextStep to work out the next step; it stays 0 when no arguments were given, but
     * then no view is wired to advance.
     */
    private int step = STEP_RECHARGE;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dc_fragment_4g_diagnosis_result, container, true);
        iconView = (ImageView) rootView.findViewById(R.id.icon);
        info1View = (TextView) rootView.findViewById(R.id.info_1);
        info2View = (TextView) rootView.findViewById(R.id.info_2);
        info3View = (TextView) rootView.findViewById(R.id.info_3);
        leftButton = (TextView) rootView.findViewById(R.id.left_btn);
        rightButton = (TextView) rootView.findViewById(R.id.right_btn);
        singleButton = (TextView) rootView.findViewById(R.id.btn_single);
        if (getArguments() != null) {
            // The field must be set here, before any click, because goNextStep reads the field
            // rather than the showStep parameter.
            step = getArguments().getInt("key_param1");
            showStep(step);
        }
    }

    private DiagnosisActivity getDiagnosisActivity() {
        return (DiagnosisActivity) getActivity();
    }

    /**
     * A step outside 0 to 2 matches no case and leaves the layout as inflated.
     */
    private void showStep(int step) {
        switch (step) {
            // The first step shows only the single "next" button.
            case STEP_RECHARGE:
                getDiagnosisActivity().setTitle(R.string.dc_diagnosis_suggest_title);
                iconView.setImageResource(R.mipmap.dc_ic_4g_diagnosis_suggest_one);
                info1View.setText(R.string.dc_diagnosis_suggest_recharge_info_1);
                info2View.setText(R.string.dc_diagnosis_suggest_recharge_info_2);
                info3View.setVisibility(View.GONE);
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                singleButton.setVisibility(View.VISIBLE);
                singleButton.setText(R.string.dc_diagnosis_next);
                singleButton.setOnClickListener(v -> goNextStep());
                break;
            case STEP_REAL_NAME:
                getDiagnosisActivity().setTitle(R.string.dc_diagnosis_suggest_title);
                iconView.setImageResource(R.mipmap.dc_ic_4g_diagnosis_suggest_two);
                info1View.setText(R.string.dc_diagnosis_suggest_one_info_1);
                info2View.setText(R.string.dc_diagnosis_suggest_one_info_2);
                info3View.setVisibility(View.GONE);
                leftButton.setText(R.string.dc_diagnosis_real_name);
                rightButton.setText(R.string.dc_diagnosis_next);
                // Asks the host to copy the ICCID and refresh; the flow moves on only through the
                // right button.
                leftButton.setOnClickListener(v -> getDiagnosisActivity().copyIccidAndRefresh());
                rightButton.setOnClickListener(v -> goNextStep());
                break;
            // The last step: nothing here calls goNextStep, so step 3 is never reached from the
            // UI.
            case STEP_CUSTOMER_SERVICE:
                getDiagnosisActivity().setTitle(R.string.dc_diagnosis_suggest_title);
                iconView.setImageResource(R.mipmap.dc_ic_4g_diagnosis_suggest_three);
                info1View.setText(R.string.dc_diagnosis_suggest_two_info_1);
                info2View.setText(R.string.dc_diagnosis_suggest_two_info_2);
                info3View.setVisibility(View.GONE);
                leftButton.setText(R.string.dc_diagnosis_contact_customer_service);
                rightButton.setText(R.string.complete);
                leftButton.setOnClickListener(v -> getDiagnosisActivity().callCustomerService());
                rightButton.setOnClickListener(v -> getDiagnosisActivity().showExitAlert());
                break;
        }
    }

    /**
     * For example, step 1 builds arguments with 2, so the new page shows the customer-service
     * step.
     */
    private void goNextStep() {
        DiagnosisSuggestFragment fragment = new DiagnosisSuggestFragment();
        Bundle args = new Bundle();
        args.putInt("key_param1", step + 1);
        fragment.setArguments(args);
        start(fragment);
    }
}
