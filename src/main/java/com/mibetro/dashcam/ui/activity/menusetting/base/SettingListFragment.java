/*
 * Base fragment for a setting screen with a header image, header text and a RecyclerView list.
 * onViewCreated finds these views, then calls initData, then setupListeners. Only after that does
 * it attach a vertical layout manager and the adapter from createAdapter. Because the adapter is
 * created last, subclasses can fill items or the header before createAdapter reads them.
 */
package com.mibetro.dashcam.ui.activity.menusetting.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class SettingListFragment extends BaseFragment {

    protected ImageView topImage;
    protected TextView topText;
    private RecyclerView recyclerView;
    protected List<String> items = new ArrayList<>();

    private void initViews(View view){
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        topImage = view.findViewById(R.id.setting_top_iv);
        topText = view.findViewById(R.id.setting_top_tv);
    }

    @Override
    public void createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Attaches the inflated layout directly to viewGroup, so the ids looked up in initViews
        // must exist in it.
        layoutInflater.inflate(R.layout.fragment_ptz, viewGroup, true);
    }

    protected abstract SettingListAdapter createAdapter();

    protected abstract void setupListeners();

    public void initData() {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initData();
        setupListeners();
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(createAdapter());
    }
}
