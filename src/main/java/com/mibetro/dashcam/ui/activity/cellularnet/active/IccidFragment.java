/*
 * Displays an ICCID passed in the arguments under "key_param1" in two layouts: groups of four on
 * one line and groups of five on separate lines. The save button goes through the host activity's
 * runWithPermissions with storage write permission, and IccidSaveAction then calls back into
 * saveIccidImage. That method captures the SIM card view into a gallery image. Copy puts the
 * digits on the clipboard without spaces, and next calls the application's onReset. The host must
 * be ActivePluginActivity, because getPluginActivity casts to it.
 */
package com.mibetro.dashcam.ui.activity.cellularnet.active;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.BaseFragment;

public class IccidFragment extends BaseFragment {

    private View rootView, simCardView;
    private TextView iccidText, iccidSmallText;

    private void initViews(View view) {
        simCardView = view.findViewById(R.id.sim_card);
        iccidText = view.findViewById(R.id.iccid);
        iccidSmallText = view.findViewById(R.id.iccid_small);
        StringBuilder sb = new StringBuilder();
        StringBuilder sb1 = new StringBuilder();
        if (getArguments() != null) {
            String iccid = getArguments().getString("key_param1");
            // Missing arguments or an empty ICCID leave both labels blank.
            if (iccid != null && iccid.length() > 0) {
                // The last character is dropped before either layout is built.
                iccid = iccid.substring(0, iccid.length() - 1);
                int length = iccid.length();
                int two = length / 4; // 4位一组的组数
                int post = length % 4; // 剩下的部分
                // Leftover characters come first, so the groups of four line up with the end.
                // Length 19 gives three leading characters, then four groups of four.
                if (post > 0) {
                    sb.append(iccid.substring(0, post));
                }
                for (int index = 0; index < two; index++) {
                    if (sb.length() > 0) {
                        sb.append(" ");
                    }
                    int baseIndex = index * 4 + post;
                    sb.append(iccid.substring(baseIndex, baseIndex + 4));
                }

                // Groups of five start at the beginning and any remainder goes on its own last
                // line. Length 19 gives three lines of five, then a line of four.
                int two1 = length / 5; // 5位一组的组数
                int post1 = length % 5; // 剩下的部分
                for (int index = 0; index < two1; index++) {
                    if (sb1.length() > 0) {
                        sb1.append("\n");
                    }
                    int baseIndex = index * 5;
                    sb1.append(iccid.substring(baseIndex, baseIndex + 5));
                }
                if (post1 > 0) {
                    sb1.append("\n");
                    sb1.append(iccid.substring(length - post1));
                }
            }
        }
        iccidText.setText(sb.toString());
        iccidSmallText.setText(sb1.toString());
        view.findViewById(R.id.save).setOnClickListener(v -> getPluginActivity()
                .runWithPermissions(new IccidSaveAction(this), null, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Spaces are removed so the clipboard gets the digits in one run.
        view.findViewById(R.id.copy).setOnClickListener(v -> copyToClipboard(iccidText.getText().toString().replace(" ", "")));
        view.findViewById(R.id.next).setOnClickListener(v -> BaseApplication.from(getContext()).onReset());
    }

    private ActivePluginActivity getPluginActivity() {
        return (ActivePluginActivity) getActivity();
    }

    final void saveIccidImage() {
        // The file name uses the displayed digits without spaces, the same text the copy button
        // uses.
        String iccid = iccidText.getText().toString().replace(" ", "");
        String fileName = "ICCID_" + iccid + ".png";
        // Only the SIM card view is captured, not the whole layout.
        Bitmap bitmap = DashCamUtils.captureView(simCardView);
        DashCamUtils.saveBitmapToGallery(bitmap, fileName);
        showSnack(getString(R.string.dc_4g_active_real_name_saved_toast));
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns the container, so the lookups in initViews
        // search the container's view tree.
        rootView = inflater.inflate(R.layout.dc_fragment_4g_active_real_name, container, true);
        ActivePluginActivity activity = getPluginActivity();
        activity.setTitle(R.string.dc_4g_active_real_name);
        initViews(rootView);
    }

    @Override
    public boolean onBackPressedSupport() {
        // Back closes the whole activity instead of returning to an earlier fragment; it reports
        // false only when the fragment is detached.
        if (null != getActivity()) {
            getActivity().finish();
            return true;
        }
        return false;
    }


    /**
     * 复制到剪切板
     */
    private void copyToClipboard(String copyContent) {
        // Empty text is ignored with no message; other text is trimmed before it is copied.
        if (!TextUtils.isEmpty(copyContent)) {
            ClipboardManager cmb = (ClipboardManager) BaseApplication.getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText(null, copyContent.trim());
            cmb.setPrimaryClip(clipData);
            showSnack(R.string.dc_4g_active_real_name_copied);
        }
    }
}
