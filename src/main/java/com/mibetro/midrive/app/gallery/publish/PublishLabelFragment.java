/*
 * Lets the user pick up to three feed boards as labels and returns the choice to the calling
 * activity. createView inflates the layout and takes the board list from the arguments; when that
 * list is absent or empty it fetches it from the server instead. Boards show as wrapping chips in
 * a RecyclerView, and each selected board also gets a removable chip in selectedContainer.
 * selectedIds is the shared state: the grid highlight, the chip row, the hint text and the submit
 * result all come from it, so each path that changes it also refreshes the affected grid item and
 * the hint.
 */
package com.mibetro.midrive.app.gallery.publish;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.ApiRequests;
import com.mibetro.midrive.app.model.FeedBoard;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.DensityUtils;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import java.util.ArrayList;

@Route(path = "/app_third/publish/label")
public class PublishLabelFragment extends BaseFragment {
    private static final String TAG = PublishLabelFragment.class.getSimpleName();

    /**
     * Full board list, from the arguments or from the network; while it is null the grid shows
     * nothing and submit does nothing.
     */
    private ArrayList<FeedBoard> boards;
    /**
     * Ids of selected boards in the order picked; stays null until ids arrive in the arguments or
     * the first toggle, so every reader checks for null. toggleBoard caps it at 3, but ids
     * restored from the arguments are not capped.
     */
    private ArrayList<Integer> selectedIds;

    private RecyclerView recyclerView;
    private LabelAdapter adapter;
    private LinearLayout selectedContainer;
    private TextView selectHint;
    private View submitView;


    @Override
    public String getTitle() {
        return getString(R.string.select_label);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.label_list);
        selectedContainer = (LinearLayout) view.findViewById(R.id.selected_label_container);
        selectHint = (TextView) view.findViewById(R.id.select_hint);
        submitView = view.findViewById(R.id.submit);
        // Submit returns the whole board list under key_param1, and the ids under key_param2 only
        // when something is selected, so an empty selection leaves key_param2 out of the result.
        submitView.setOnClickListener(v -> {
            if (boards != null && boards.size() > 0) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("key_param1", boards);
                if (selectedIds != null && selectedIds.size() > 0) {
                    intent.putIntegerArrayListExtra("key_param2", selectedIds);
                }
                getActivity().setResult(Activity.RESULT_OK, intent);
                goBack();
            }
        });

        // Rows wrap and start at the left edge, so labels of different widths flow like tags.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(getContext());
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setAlignItems(AlignItems.STRETCH);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LabelAdapter();
        recyclerView.setAdapter(adapter);

        // Rebuilds the chip row for ids passed in; an id not found in boards yields null, which
        // addSelectedView ignores, so that id stays in selectedIds without a chip.
        if (selectedIds != null && selectedIds.size() > 0) {
            for (Integer boardId : selectedIds) {
                FeedBoard board = findBoard(boardId);
                addSelectedView(board);
            }
            selectHint.setText(R.string.selected);
        } else {
            selectHint.setText(R.string.publish_add_label);
        }
    }

    /**
     * Linear search by id; returns null when boards is null, empty or lacks the id.
     */
    private FeedBoard findBoard(int boardId) {
        if (boards != null && boards.size() > 0) {
            for (FeedBoard board : boards) {
                if (board.id.equals(boardId)) {
                    return board;
                }
            }
        }
        return null;
    }

    @Override
    public void createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        layoutInflater.inflate(R.layout.fragment_publish_label, viewGroup);
        // An empty list counts as missing and triggers a network load; on that path no preselected
        // ids are read, so selectedIds stays null.
        boards = getArguments().getParcelableArrayList("key_param1");
        if (boards == null || boards.size() <= 0) {
            loadBoards();
        } else {
            selectedIds = getArguments().getIntegerArrayList("key_param2");
        }
    }

    private void loadBoards() {
        showCircleProgress();
        // Results are dropped once the fragment is invalid, so views are not touched after
        // teardown. A failed result leaves boards unchanged without refreshing the grid; a
        // successful one with a null body keeps the old list but still refreshes it.
        addDisposable(ApiRequests.getFeedBoards().subscribe(result -> {
            if (isInValid()) {
                return;
            }
            hideCircleProgress();
            if (!result.isSuccess()) {
                return;
            }
            if (result.resultBodyObject != null) {
                // A new list replaces any previous one rather than being appended to.
                boards = new ArrayList<>();
                boards.addAll(result.resultBodyObject);
            }
            adapter.notifyDataSetChanged();
        }, throwable -> {
            if (isInValid()) {
                return;
            }
            hideCircleProgress();
            AppLog.logError(TAG, "loadBoardData", throwable);
        }));
    }

    class LabelAdapter extends RecyclerView.Adapter<LabelViewHolder> {


        @NonNull
        @Override
        public LabelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LabelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_publish_label, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull LabelViewHolder holder, int position) {
            // Selected boards get the sea-green background and text, the rest gray with dark text;
            // rebinding is what clears a highlight after deselection.
            FeedBoard feedBoard = boards.get(position);
            holder.nameText.setText(feedBoard.name);
            if(isSelected(feedBoard)){
                holder.container.setBackgroundResource(R.drawable.bg_label_lightseagreen);
                holder.nameText.setTextColor(getResources().getColor(R.color.lightseagreen));
            }else{
                holder.container.setBackgroundResource(R.drawable.bg_label_gray);
                holder.nameText.setTextColor(getResources().getColor(R.color.text_color_333));
            }
        }


        @Override
        public int getItemCount() {
            return boards != null ? boards.size() : 0;
        }
    }

    /**
     * Matches by Integer.equals, so a board is selected only when an equal id object is in the
     * list.
     */
    private boolean isSelected(FeedBoard feedBoard){
        if(feedBoard == null) return false;
        if(selectedIds == null) return false;
        for(Integer selectedId : selectedIds){
            if(feedBoard.id.equals(selectedId)){
                return true;
            }
        }
        return false;
    }

    // Selects or deselects the board at the given position; at most 3 can be selected.
    private void toggleBoard(int position) {
        FeedBoard feedBoard = boards.get(position);
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }
        // feedBoard.id is an Integer object, so remove picks remove(Object) and removes by value
        // rather than by index: with id 5 and selectedIds [5, 2] the list becomes [2].
        if (selectedIds.contains(feedBoard.id)) {
            selectedIds.remove(feedBoard.id);
            removeSelectedView(feedBoard);
        } else {
            // A fourth pick shows a snack and returns before any notify or hint update, so nothing
            // else changes.
            if (selectedIds.size() >= 3) {
                showSnack(getString(R.string.publish_add_label_max));
                return;
            }
            selectedIds.add(feedBoard.id);
            addSelectedView(feedBoard);
        }
        adapter.notifyItemChanged(position);

        if (selectedIds.size() > 0) {
            selectHint.setText(R.string.selected);
        } else {
            selectHint.setText(R.string.publish_add_label);
        }
    }

    /**
     * Builds a chip from the same item layout as the grid, with its delete icon shown and the name
     * prefixed by "#". Tapping the chip removes the id and the view and refreshes the matching
     * grid cell. The tag holds the board id so removeSelectedView can find the chip later.
     */
    private void addSelectedView(FeedBoard board) {
        if (board == null) return;
        View convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_publish_label, null);
        View container = convertView.findViewById(R.id.container);
        TextView nameText = (TextView) convertView.findViewById(R.id.name);
        View delBtn = convertView.findViewById(R.id.delete);
        delBtn.setVisibility(View.VISIBLE);
        container.setBackgroundResource(R.drawable.bg_label_lightseagreen);
        nameText.setTextColor(getResources().getColor(R.color.lightseagreen));
        nameText.setText("#" + board.name);
        convertView.setOnClickListener((v) -> {
            selectedIds.remove(board.id);
            selectedContainer.removeView(v);
            // Refreshes the grid cell so it loses its highlight; the position comes from indexOf
            // on the current boards list.
            adapter.notifyItemChanged(boards.indexOf(board));
            if (selectedIds.size() > 0) {
                selectHint.setText(R.string.selected);
            } else {
                selectHint.setText(R.string.publish_add_label);
            }
        });
        convertView.setTag(board.id);
        selectedContainer.addView(convertView);
    }

    private void removeSelectedView(FeedBoard board){
        // Removes only the first chip whose tag equals the board id and returns at once, so
        // removing while iterating never skips a child.
        for(int i = 0; i < selectedContainer.getChildCount(); i++){
            View view = selectedContainer.getChildAt(i);
            Integer boardId = (Integer) view.getTag();
            if(board.id.equals(boardId)){
                selectedContainer.removeView(view);
                return;
            }
        }
    }

    class LabelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View container;
        private TextView nameText;

        public LabelViewHolder(@NonNull View itemView) {
            super(itemView);
            // Sets the grid cells to 36 dp tall with 18 dp side padding and 15 sp text in code;
            // chips in the selected row are inflated without this holder and keep the layout's own
            // values.
            container = itemView.findViewById(R.id.container);
            nameText = (TextView) itemView.findViewById(R.id.name);
            ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
            layoutParams.height = (int) DensityUtils.dpToPx(getResources(), 36);
            container.setPadding((int) DensityUtils.dpToPx(getResources(), 18), 0, (int) DensityUtils.dpToPx(getResources(), 18), 0);
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Every grid click goes to toggleBoard with the item's current adapter position.
            toggleBoard(getAdapterPosition());
        }
    }
}
