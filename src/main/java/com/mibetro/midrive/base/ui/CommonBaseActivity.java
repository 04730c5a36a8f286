/*
 * Builds its content from intent extras. A fragment path is loaded through loadFragmentByPath;
 * otherwise a fragment class name is instantiated by reflection and added to R.id.base_content.
 * After either route, the path and the fragment's class name are recorded for the getters. The
 * title comes from the fragment, falling back to the path.
 */
package com.mibetro.midrive.base.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.mibetro.midrive.base.R;

import javax.annotation.Nullable;

/**
 * 根据fragment动态加载fragment
 */

public class CommonBaseActivity extends BaseProjectActivity {
    /**
     * Both fields stay null until a fragment loads, and remain null if none does.
     */
    private String fragmentPath;
    private String fragmentClassName;// 运行时的fragment class name

    @Nullable
    public String getFragmentClassName() {
        return fragmentClassName;
    }

    @Nullable
    public String getFragmentPath() {
        return fragmentPath;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() == null) {
            return;
        }
        String name = getIntent().getStringExtra("fragment_param_class");
        String path = getIntent().getStringExtra("fragment_param_path");
        Bundle params = getIntent().getBundleExtra("fragment_param_data");
        BaseFragment fragment = null;
        // A path takes priority; the class name is used only when no path is given.
        if (!TextUtils.isEmpty(path)) {
            fragment = loadFragmentByPath(R.id.base_content, path, params);
        } else if (!TextUtils.isEmpty(name)) {
            try {
                // The class needs a public no-argument constructor. Reflection failures are
                // printed and leave no fragment, no title and no recorded names.
                fragment = (BaseFragment) Class.forName(name).newInstance();
                fragment.setArguments(params);
                // The new instance is added only if no fragment of its class is already attached,
                // but it is still used for the title below.
                if (findAddedFragment(fragment.getClass()) == null) {
                    addFragment(R.id.base_content, fragment);
                }
            } catch (IllegalAccessException | InstantiationException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (fragment != null) {
            fragmentPath = path;
            fragmentClassName = fragment.getClass().getName();
            if (TextUtils.isEmpty(fragment.getTitle())) {
                // Falls back to the path, which is empty when the fragment came from a class name.
                setTitle(fragmentPath);
            } else {
                setTitle(fragment.getTitle());
            }
        }
    }
}
