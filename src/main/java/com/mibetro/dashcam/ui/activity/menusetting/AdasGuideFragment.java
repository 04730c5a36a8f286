package com.mibetro.dashcam.ui.activity.menusetting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.BaseFragment;

/**
 * A simple fragment subclass.
 * Use the {@link AdasGuideFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AdasGuideFragment extends BaseFragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String title;

    /**
     * Host activity, kept from onAttach so the title can be set.
     */
    private SettingCommonHelperActivity activity;


    /**
     * Use this factory method to create a new instance of
     * @param title title shown when the fragment becomes visible
     * @return A new instance of fragment AdasGuideFragment.
     */
    public static AdasGuideFragment newInstance(String title) {
        // The title travels in the arguments so it is still there when the fragment is re-created.
        AdasGuideFragment fragment = new AdasGuideFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is true, so the layout is added straight into container.
        inflater.inflate(R.layout.fragment_adas_guide, container, true);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The fragment must be hosted by SettingCommonHelperActivity; any other host fails this
        // cast.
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
    public void onVisible() {
        super.onVisible();
        // An empty or missing title leaves the activity's current title unchanged.
        if (!TextUtils.isEmpty(title)) {
            activity.setTitle(title);
        }
    }
}
