package com.mibetro.midrive.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A page that builds its views into its own root at once and runs lazyInit the first time it is
 * shown: ViewPager2 resumes only the page on screen.
 */
public abstract class LazyFragment extends Fragment {

    private boolean initialized;

    /**
     * Inflates the page into container, the fragment's root.
     */
    public abstract void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public void lazyInit() {
        initialized = true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        createView(inflater, root, savedInstanceState);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!initialized) {
            lazyInit();
        }
    }
}
