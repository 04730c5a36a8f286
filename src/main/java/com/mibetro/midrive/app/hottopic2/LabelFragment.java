/*
 * Lists feed boards in a three-column grid, taking the board list (key_param1) and the selected
 * index (key_param2) from its arguments and marking that board selected. Tapping a label marks
 * only that board, posts it with its position on the "label_select" LiveDataBus channel and
 * finishes the host, after which HotTopicFragment switches to that tab. The close button finishes
 * without posting anything.
 */
package com.mibetro.midrive.app.hottopic2;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.AbstractAppActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.ui.CommonBaseActivity;

import java.util.ArrayList;

public class LabelFragment extends AbstractAppActivity {
    /**
     * Set in onAttach by casting the context, so the host must be a CommonBaseActivity or the cast
     * throws.
     */
    private CommonBaseActivity activity;
    private View rootView;
    private RecyclerView recyclerView;

    private ArrayList<FeedBoard> boards = new ArrayList<>();
    private int selectedIndex;

    private LabelAdapter adapter;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_label, parent);
        }
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        activity.hideTitleBar();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (CommonBaseActivity) context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // selectedIndex must be a valid index into the board list, or get throws.
        if (getArguments() != null) {
            boards = getArguments().getParcelableArrayList("key_param1");
            this.selectedIndex = getArguments().getInt("key_param2");
            boards.get(this.selectedIndex).setSelect(true);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
    }

    /**
     * Uses the same two argument keys that HotTopicFragment's label click builds.
     */
    public static LabelFragment newInstance(ArrayList<FeedBoard> boards, int select) {
        LabelFragment fragment = new LabelFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("key_param1", boards);
        args.putInt("key_param2", select);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View rootView) {
        rootView.findViewById(R.id.ivClose).setOnClickListener(v -> activity.finish());

        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));

        adapter = new LabelAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * Reads the outer boards list directly, so changes to the selection flags show after
     * notifyDataSetChanged.
     */
    private class LabelAdapter extends RecyclerView.Adapter<LabelAdapter.LabelViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull LabelViewHolder holder, int position) {
            holder.labelName.setText(boards.get(position).name);
            // Selected boards get the highlight color and background; all others get the normal
            // style.
            if (boards.get(position).isSelect()) {
                holder.labelName.setTextColor(Color.parseColor("#ff08c3cb"));
                holder.labelName.setBackground(getResources().getDrawable(R.drawable.bg_12c6ce_radius_15dp));
            } else {
                holder.labelName.setTextColor(Color.parseColor("#ff333333"));
                holder.labelName.setBackground(getResources().getDrawable(R.drawable.bg_hot_topic_label_normal));
            }

            // Clears every other selection and records the position, so HotTopicFragment can check
            // that the tab at that index has the same name. postValue delivers the board later on
            // the main thread, after which this screen finishes.
            holder.labelName.setOnClickListener(v -> {
                for (int i = 0; i < boards.size(); i++) {
                    FeedBoard f = boards.get(i);
                    if (i == position) {
                        f.setSelect(true);
                    } else {
                        f.setSelect(false);
                    }
                }

                FeedBoard feedBoard = boards.get(position);
                feedBoard.setPosition(position);
                LiveDataBus.getInstance().with("label_select", FeedBoard.class).postValue(feedBoard);
                adapter.notifyDataSetChanged();
                activity.finish();
            });
        }

        @NonNull
        @Override
        public LabelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LabelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_label, parent, false));
        }

        @Override
        public int getItemCount() {
            return boards != null ? boards.size() : 0;
        }

        public class LabelViewHolder extends RecyclerView.ViewHolder {
            TextView labelName;

            public LabelViewHolder(@NonNull View itemView) {
                super(itemView);

                labelName = itemView.findViewById(R.id.tvLabelName);
            }
        }
    }




}
