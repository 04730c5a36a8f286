/*
 * Shows the outcome of a 4G diagnosis. createView inflates the result layout and reads an integer
 * result code from the "key_param1" argument. showResult then fills the title, the icon and up to
 * three info lines, and shows either the two-button row or the single button for that code. The
 * buttons lead on in one of three ways: openSuggestPage pushes a DiagnosisSuggestFragment at a
 * chosen step, openInfoPage replaces this page with a new DiagnosisCheckFragment, or a method of
 * the host DiagnosisActivity is called. Every branch casts getActivity() to DiagnosisActivity, so
 * the host must be one.
 */
package com.mibetro.dashcam.ui.activity.cellularnet.diagnosis;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.view.MessageDialog;

/**
 * 4G诊断结果页
 */
public class DiagnosisResultFragment extends BaseFragment {
    /**
     * Holds the inflated layout; the view fields below are looked up from it in createView and
     * must be set before showResult touches them.
     */
    private View rootView;
    private ImageView iconView;
    private TextView info1View;
    private TextView info2View;
    private TextView info3View;
    /**
     * leftButton and rightButton form the two-button row, and singleButton takes their place in
     * the cases that hide both.
     */
    private TextView leftButton;
    private TextView rightButton;
    private TextView singleButton;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot set to true, the layout is added to container and container itself is
        // returned, so the lookups below search the container.
        rootView = inflater.inflate(R.layout.dc_fragment_4g_diagnosis_result, container, true);
        iconView = (ImageView) rootView.findViewById(R.id.icon);
        info1View = (TextView) rootView.findViewById(R.id.info_1);
        info2View = (TextView) rootView.findViewById(R.id.info_2);
        info3View = (TextView) rootView.findViewById(R.id.info_3);
        leftButton = (TextView) rootView.findViewById(R.id.left_btn);
        rightButton = (TextView) rootView.findViewById(R.id.right_btn);
        singleButton = (TextView) rootView.findViewById(R.id.btn_single);
        // Without arguments nothing is filled in and the layout keeps its defaults; a Bundle with
        // no "key_param1" reads as 0, which matches no case.
        if (getArguments() != null) {
            showResult(getArguments().getInt("key_param1"));
        }
    }

    /**
     * A plain cast: if a different activity hosts this fragment, every call through it throws
     * ClassCastException.
     */
    private DiagnosisActivity getDiagnosisActivity() {
        return (DiagnosisActivity) getActivity();
    }

    /**
     * Handles codes 1 to 11 and 21, with 7 and 10 sharing one branch and 8 and 11 sharing another;
     * any other code leaves every view as inflated.
     */
    private void showResult(int result) {
        switch (result) {
            // For "retry", openInfoPage replaces this page with a fresh check; for "complete", the
            // host shows its exit confirmation.
            case 1:
                getDiagnosisActivity().setTitle(R.string.dc_diagnosis_result_no_plugin_title);
                iconView.setImageResource(R.mipmap.dc_ic_4g_active);
                info1View.setText(R.string.dc_diagnosis_result_no_plugin_info_1);
                info2View.setText(R.string.dc_diagnosis_result_no_plugin_info_2);
                info3View.setText(R.string.dc_diagnosis_result_no_plugin_info_3);
                leftButton.setText(R.string.retry);
                rightButton.setText(R.string.complete);
                leftButton.setOnClickListener(v -> openInfoPage());
                rightButton.setOnClickListener(v -> getDiagnosisActivity().showExitAlert());
                break;
            // Same buttons and actions as case 1, with the no-SIM texts and icon.
            case 2:
                getDiagnosisActivity().setTitle(R.string.dc_diagnosis_result_no_sim_title);
                iconView.setImageResource(R.mipmap.dc_ic_4g_diagnosis_no_sim);
                info1View.setText(R.string.dc_diagnosis_result_no_sim_info_1);
                info2View.setText(R.string.dc_diagnosis_result_no_sim_info_2);
                info3View.setText(R.string.dc_diagnosis_result_no_sim_info_3);
                leftButton.setText(R.string.retry);
                rightButton.setText(R.string.complete);
                leftButton.setOnClickListener(v -> openInfoPage());
                rightButton.setOnClickListener(v -> getDiagnosisActivity().showExitAlert());
                break;
            case 3:
                getDiagnosisActivity().setTitle(R.string.dc_diagnosis_result_sim_not_official_title);
                iconView.setImageResource(R.mipmap.dc_ic_4g_diagnosis_sim_not_official);
                info1View.setText(R.string.dc_diagnosis_result_sim_not_official_info_1);
                info2View.setVisibility(View.GONE);
                info3View.setVisibility(View.GONE);
                leftButton.setText(R.string.dc_diagnosis_other_suggest);
                rightButton.setText(R.string.complete);
                leftButton.setOnClickListener(v -> openSuggestPage(false));
                rightButton.setOnClickListener(v -> getDiagnosisActivity().showExitAlert());
                break;
            // Passing true opens the suggestions at the recharge step, and the pay button goes
            // straight to the host's reportDevice.
            case 4:
                getDiagnosisActivity().setTitle(R.string.dc_diagnosis_result_sim_overdue_title);
                iconView.setImageResource(R.mipmap.dc_ic_4g_diagnosis_sim_overdue);
                info1View.setText(R.string.dc_diagnosis_result_sim_overdue_info_1);
                info2View.setText(R.string.dc_diagnosis_result_sim_overdue_info_2);
                info3View.setVisibility(View.GONE);
                leftButton.setText(R.string.dc_diagnosis_other_suggest);
                rightButton.setText(R.string.dc_diagnosis_pay);
                leftButton.setOnClickListener(v -> openSuggestPage(true));
                rightButton.setOnClickListener(v -> getDiagnosisActivity().reportDevice());
                break;
            case 5:
                getDiagnosisActivity().setTitle(R.string.dc_diagnosis_result_sim_not_first_card_title);
                iconView.setImageResource(R.mipmap.dc_ic_4g_diagnosis_sim_not_first_card);
                info1View.setText(R.string.dc_diagnosis_result_sim_not_first_card_info_1);
                info2View.setText(R.string.dc_diagnosis_result_sim_not_first_card_info_2);
                info3View.setVisibility(View.GONE);
                leftButton.setText(R.string.dc_diagnosis_other_suggest);
                rightButton.setText(R.string.dc_diagnosis_pay);
                leftButton.setOnClickListener(v -> openSuggestPage(true));
                // Unlike case 4, pay first shows an alert, and reportDevice runs only when the
                // user taps the dialog's single button.
                rightButton.setOnClickListener(v -> {
                    MessageDialog messageDialog = new MessageDialog(getContext());
                    messageDialog.setTitle(R.string.dc_diagnosis_alert_title);
                    messageDialog.setMessageGravity(getString(R.string.dc_diagnosis_result_sim_not_first_card_pay_alert), Gravity.LEFT);
                    messageDialog.setSingleButton(getString(R.string.know), v2 -> getDiagnosisActivity().reportDevice());
                    messageDialog.show();
                });
                break;
            case 6:
                // The two-button row is hidden and the single button shown; its click opens the
                // suggestion flow at the recharge step.
                getDiagnosisActivity().setTitle(R.string.dc_diagnosis_result_sim_bind_title);
                iconView.setImageResource(R.mipmap.dc_ic_4g_diagnosis_sim_bind);
                info1View.setText(R.string.dc_diagnosis_result_sim_chane_to_other_info_1);
                info2View.setText(R.string.dc_diagnosis_result_sim_chane_to_other_info_2);
                info3View.setText(R.string.dc_diagnosis_result_sim_chane_to_other_info_3);
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                singleButton.setVisibility(View.VISIBLE);
                singleButton.setText(R.string.complete);
                singleButton.setOnClickListener(v -> openSuggestPage(true));
                break;
            // Auto-recovery success, shown for both 7 and 10.
            case 7:
            case 10:
                getDiagnosisActivity().setTitle(R.string.dc_diagnosis_result_sim_auto_recover_success_title);
                iconView.setImageResource(R.mipmap.dc_ic_4g_diagnosis_sim_auto_recover_success);
                info1View.setText(R.string.dc_diagnosis_result_sim_auto_recover_success_info_1);
                info2View.setVisibility(View.GONE);
                info3View.setVisibility(View.GONE);
                leftButton.setText(R.string.dc_diagnosis_other_suggest);
                rightButton.setText(R.string.complete);
                leftButton.setOnClickListener(v -> openSuggestPage(false));
                rightButton.setOnClickListener(v -> getDiagnosisActivity().showExitAlert());
                break;
            // Auto-recovery failure for both 8 and 11; the only action left is calling customer
            // service through the host.
            case 8:
            case 11:
                getDiagnosisActivity().setTitle(R.string.dc_diagnosis_result_sim_auto_recover_fail_title);
                iconView.setImageResource(R.mipmap.dc_ic_4g_diagnosis_sim_auto_recover_fail);
                info1View.setText(R.string.dc_diagnosis_result_sim_auto_recover_fail_info_1);
                info2View.setVisibility(View.GONE);
                info3View.setVisibility(View.GONE);
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                singleButton.setVisibility(View.VISIBLE);
                singleButton.setText(R.string.dc_diagnosis_contact_customer_service);
                singleButton.setOnClickListener(v -> getDiagnosisActivity().callCustomerService());
                break;
            // Reuses the title and icon of case 6 but shows the recover-to-owner texts.
            case 9:
                getDiagnosisActivity().setTitle(R.string.dc_diagnosis_result_sim_bind_title);
                iconView.setImageResource(R.mipmap.dc_ic_4g_diagnosis_sim_bind);
                info1View.setText(R.string.dc_diagnosis_result_sim_recover_to_owner_info_1);
                info2View.setText(R.string.dc_diagnosis_result_sim_recover_to_owner_info_2);
                info3View.setText(R.string.dc_diagnosis_result_sim_recover_to_owner_info_3);
                leftButton.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
                singleButton.setVisibility(View.VISIBLE);
                singleButton.setText(R.string.dc_diagnosis_allready_reset);
                // Asks for confirmation first: the left button has a null listener, and the right
                // button reruns the check through openInfoPage.
                singleButton.setOnClickListener(v -> {
                    MessageDialog messageDialog = new MessageDialog(getContext());
                    messageDialog.setMessageText(getString(R.string.dc_diagnosis_allready_reset_alert));
                    messageDialog.setLeftButton(getString(R.string.dc_diagnosis_allready_reset_undo), null);
                    messageDialog.setRightButton(getString(R.string.dc_diagnosis_allready_reset_done), v1 -> openInfoPage());
                    messageDialog.show();
                });
                break;
            // The left button asks the host to open plugin activation.
            case 21:
                getDiagnosisActivity().setTitle(R.string.dc_diagnosis_result_4g_plugin_not_match_title);
                iconView.setImageResource(R.mipmap.dc_ic_4g_plugin_not_mactch);
                info1View.setText(R.string.dc_diagnosis_result_4g_plugin_not_match_info_1);
                info2View.setVisibility(View.GONE);
                info3View.setVisibility(View.GONE);
                leftButton.setText(R.string.dc_4g_active);
                rightButton.setText(R.string.complete);
                leftButton.setOnClickListener(v -> getDiagnosisActivity().openActivePlugin());
                rightButton.setOnClickListener(v -> getDiagnosisActivity().showExitAlert());
                break;
        }
    }

    /**
     * Picks the entry step for the suggestion flow: true gives STEP_RECHARGE (0), which continues
     * through the real-name step (1), while false gives STEP_CUSTOMER_SERVICE (2) and skips both.
     * The step goes in "key_param1", the key DiagnosisSuggestFragment reads.
     */
    private void openSuggestPage(boolean firstStep) {
        DiagnosisSuggestFragment fragment = new DiagnosisSuggestFragment();
        Bundle args = new Bundle();
        if (firstStep) {
            args.putInt("key_param1", DiagnosisSuggestFragment.STEP_RECHARGE);
        } else {
            args.putInt("key_param1", DiagnosisSuggestFragment.STEP_CUSTOMER_SERVICE);
        }
        fragment.setArguments(args);
        start(fragment);
    }

    /**
     * Reruns the diagnosis check with an empty argument Bundle, with animation turned off before
     * the replace.
     */
    private void openInfoPage() {
        DiagnosisCheckFragment fragment = new DiagnosisCheckFragment();
        fragment.setArguments(new Bundle());
        fragment.getSupportDelegate().setAnimationEnabled(false);
        this.replaceFragment(fragment);
    }
}
