/*
 * Shows a dialog listing text options in a RecyclerView with one option selected at a time.
 * singleButton picks one of two modes. In two-button mode, tapping a row moves the highlight, and
 * the right button reports selectedIndex to choiceListener and then dismisses. In single-button
 * mode, tapping a different row reports it to singleListener at once and dismisses, while the lone
 * button just dismisses. Title, description, items and mode are read in onBindWindow, and the
 * adapter works on the dialog's own items list.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.base.R;

import java.util.ArrayList;
import java.util.List;

public class SingleChoiceDialog extends BaseDialog {

    private String title;
    private CharSequence desc;
    /**
     * Starts as setItems' initSelected. An out-of-range value such as -1 highlights no row, and
     * the right button would then report -1.
     */
    private int selectedIndex;
    private OnChoiceListener choiceListener;
    private OnChoiceListener singleListener;
    private RecyclerView recyclerView;
    private List<ChoiceItem> items = new ArrayList<>();
    private View leftButton;
    private View rightButton;
    /**
     * Chooses the footer; whichever of setSingleListener, setSingleButton or setChoiceListener ran
     * last decides.
     */
    boolean singleButton;
    ChoiceAdapter adapter;

    /**
     * 0 keeps the layout's button colour; it is applied only in single-button mode.
     */
    private int buttonColorRes;

    public SingleChoiceDialog(Context context) {
        super(context);
    }

    /**
     * Unlike setSingleButton, this leaves buttonColorRes unchanged.
     */
    public void setSingleListener(OnChoiceListener listener) {
        singleButton = true;
        singleListener = listener;
    }

    @Override
    public void onBindWindow(Window window) {
        // A null or empty title or description hides its view entirely.
        if (!TextUtils.isEmpty(title)) {
            TextView textView = window.findViewById(R.id.title);
            textView.setText(title);
        } else {
            window.findViewById(R.id.title).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(desc)) {
            TextView textView = window.findViewById(R.id.desc);
            textView.setText(desc);
        } else {
            window.findViewById(R.id.desc).setVisibility(View.GONE);
        }


        recyclerView = (RecyclerView) window.findViewById(R.id.recyclerView);
        setupRecyclerView();
        leftButton = window.findViewById(R.id.btn_left);
        rightButton = window.findViewById(R.id.btn_right);
        Button butterSingle = window.findViewById(R.id.dialog_list_btn_single);
        if (singleButton) {
            // The left/right button container is hidden, leaving only the single button.
            window.findViewById(R.id.btn_container).setVisibility(View.GONE);
            if (buttonColorRes > 0)
                butterSingle.setTextColor(getContext().getResources().getColor(buttonColorRes));
            butterSingle.setOnClickListener(v -> dismiss());
        } else {
            butterSingle.setVisibility(View.GONE);
            leftButton.setOnClickListener(v -> dismiss());
            // With no choiceListener, the right button just dismisses.
            rightButton.setOnClickListener(v -> {
                if (choiceListener != null)
                    choiceListener.onChoice(selectedIndex);
                dismiss();
            });
        }
    }

    private void setupRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // The adapter receives the same list object the dialog fills, not a copy.
        adapter = new ChoiceAdapter(items);
        recyclerView.setAdapter(adapter);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setChoiceListener(OnChoiceListener choiceListener) {
        // Switches back to two-button mode.
        this.singleButton = false;
        this.choiceListener = choiceListener;
    }


    public void setSingleButton(@ColorRes int buttonColorRes, OnChoiceListener singleListener) {
        this.singleButton = true;
        this.buttonColorRes = buttonColorRes;
        this.singleListener = singleListener;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public int getLayoutId() {
        return R.layout.base_dialog_list_single_choose;
    }

    /**
     * The list is cleared and refilled in place, so the adapter's reference stays valid. For
     * example, ["A","B","C"] with initSelected 1 marks only B and sets selectedIndex to 1.
     */
    public void setItems(List<String> items, int initSelected) {
        if (!this.items.isEmpty()) this.items.clear();
        for (int i = 0; i < items.size(); i++) {
            ChoiceItem item = new ChoiceItem();
            item.text = items.get(i);
            item.selected = (i == initSelected);
            this.items.add(item);
        }
        this.selectedIndex = initSelected;
    }


    public static interface OnChoiceListener {
        void onChoice(int option);
    }

    public class ChoiceAdapter extends RecyclerView.Adapter<ChoiceViewHolder> {
        private List<ChoiceItem> items;

        public ChoiceAdapter(List<ChoiceItem> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(ChoiceViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public ChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new ChoiceViewHolder(inflater.inflate(R.layout.item_dialog_single_choose, parent, false), new ItemSelectListener() {
                @Override
                public void onItemSelected(int index) {
                    // Tapping the already-selected row does nothing in either mode.
                    if (selectedIndex == index) {
                        return;
                    }
                    // In single-button mode selectedIndex is not updated; the tap is reported and
                    // the dialog closes.
                    if (singleButton) {
                        singleListener.onChoice(index);
                        dismiss();
                    } else {
                        selectedIndex = index;
                        // Every flag is reset so exactly one row is marked, then all rows are
                        // redrawn.
                        for (int i = 0; i < items.size(); i++) {
                            items.get(i).selected = (i == selectedIndex);
                        }
                        notifyDataSetChanged();
                    }


                }
            });
        }


        @Override
        public int getItemCount() {
            // Counts the dialog's list rather than this adapter's field; both refer to the same
            // object as set up in setupRecyclerView.
            return SingleChoiceDialog.this.items == null ? 0 : SingleChoiceDialog.this.items.size();
        }
    }

    public interface ItemSelectListener {
        void onItemSelected(int index);
    }

    public static class ChoiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView textView;
        CheckBox checkBox;
        private ItemSelectListener listener;

        public ChoiceViewHolder(View itemView, ItemSelectListener listener) {
            super(itemView);
            this.listener = listener;
            textView = (TextView) itemView.findViewById(R.id.txt);
            checkBox = (CheckBox) itemView.findViewById(R.id.check);
            itemView.setOnClickListener(this);
        }

        /**
         * A selected row gets the check drawable and the highlight text colour; other rows get no
         * check drawable and the default text colour.
         */
        public void bind(ChoiceItem item) {
            textView.setText(item.text);
            if (item.selected) {
                checkBox.setButtonDrawable(R.drawable.base_ic_checked);
                textView.setTextColor(Color.parseColor("#12C6CE"));
            } else {
                checkBox.setButtonDrawable(null);
                textView.setTextColor(Color.parseColor("#333333"));
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION while the adapter is being
                // updated.
                listener.onItemSelected(getAdapterPosition());
            }
        }
    }

    /**
     * Row model: the shown text and whether the row is currently marked.
     */
    public static class ChoiceItem {
        String text;
        boolean selected;
    }
}
