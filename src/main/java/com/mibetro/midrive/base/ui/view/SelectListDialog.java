/*
 * A dialog listing strings in a RecyclerView, each row with an optional detail line and an
 * optional check mark on the selected row, plus a cancel button. The set*Items methods store the
 * lists, the selected index and the hasSelection flag. onBindWindow later creates the adapter,
 * which reads these fields on every bind. Tapping a row records it as selected, refreshes the
 * list, notifies the listener and dismisses the dialog.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.base.R;
import com.mibetro.midrive.base.util.DensityUtils;

import java.util.List;

public class SelectListDialog extends BaseDialog {

    /**
     * True only after one of the single-choice setters; while it is false, no row shows the check
     * mark.
     */
    public boolean hasSelection;
    private int selectedIndex;
    private List<String> items;
    private List<String> subItems;

    private OnItemSelectedListener listener;
    private  RecyclerView recyclerView;
    private String title;
    private ListAdapter adapter;
    /**
     * The default cancel action just dismisses. setCancelClickListener replaces it, so a
     * replacement must dismiss the dialog itself if that is wanted. onBindWindow reads it, so it
     * must be set before the window is bound.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public SelectListDialog(Context context) {
        super(context);
    }
    /**
     * Needs recyclerView, so it runs from onBindWindow after that view is found. setHasFixedSize
     * tells the RecyclerView that adapter changes do not change its own size.
     */
    public void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            // limits the list height to at most 400dp
            @Override
            public void setMeasuredDimension(Rect childrenBounds, int widthSpec, int heightSpec) {
                // The height spec passed in is replaced by an AT_MOST spec of 400dp in pixels, so
                // the list grows with its rows up to that height.
                super.setMeasuredDimension(childrenBounds, widthSpec,
                                        View.MeasureSpec.makeMeasureSpec((int)(DensityUtils.dpToPx(SelectListDialog.this.getContext().getResources(),400)),View.MeasureSpec.AT_MOST));
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setHasFixedSize(true);
        adapter = new ListAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBindWindow(Window window) {
        // Without a title, both the title and its divider are hidden.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = (TextView) window.findViewById(R.id.title);
            titleView.setText(title);
        } else {
            window.findViewById(R.id.title).setVisibility(View.GONE);
            window.findViewById(R.id.divider).setVisibility(View.GONE);
        }
        recyclerView = window.findViewById(R.id.list);
        setupList();
        Button cancelBtn = (Button) window.findViewById(R.id.btn_single);
        cancelBtn.setText(R.string.cancel);

        cancelBtn.setOnClickListener(cancelClickListener);
    }

    public void setCancelClickListener(View.OnClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_field_select;
    }

    public void setDialogTitle(String title) {
        this.title = title;
    }

    public void setSingleChoiceItems(List<String> items, int selectIndex) {
        this.items = items;
        this.selectedIndex = selectIndex;
        this.hasSelection = true;
    }

    /**
     * Clears the selection flag but leaves any subItems from an earlier call in place;
     * setSingleChoiceItems does the same.
     */
    public void setItems(List<String> items) {
        this.items = items;
        this.hasSelection = false;
    }

    public void setSingleChoiceItemsWithDetails(List<String> items,List<String> subItems, int selectIndex) {
        this.items = items;
        this.subItems =subItems;
        this.selectedIndex = selectIndex;
        this.hasSelection = true;
    }

    public void setItemsWithDetails(List<String> items,List<String> subItems) {
        this.items = items;
        this.subItems = subItems;
        this.hasSelection = false;
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public  class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView selectIcon;
        TextView valueText;
        TextView detailText;


        public ItemViewHolder(View itemView) {
            super(itemView);
            selectIcon = (ImageView) itemView.findViewById(R.id.select);
            valueText = (TextView) itemView.findViewById(R.id.value);
            detailText = (TextView) itemView.findViewById(R.id.detail);
            itemView.setOnClickListener(this);
        }
        public void bind(int position){
            valueText.setText(items.get(position));
            // A null detailText means the inflated row layout has no detail view; in that case
            // unselected rows use dialog_btn_text instead of dialog_text_666.
            if(detailText!=null){
                // Rows past the end of subItems get an empty detail; e.g. 3 items with 2 sub-items
                // leave the detail of row 2 blank.
                if(subItems!=null&&position<subItems.size()){
                    detailText.setText(subItems.get(position));
                }else {
                    detailText.setText("");
                }

                // The check mark is hidden with INVISIBLE, not GONE, so each row keeps the icon's
                // space whether or not it is selected.
                if (hasSelection) {
                    if (selectedIndex == position) {
                        selectIcon.setVisibility(View.VISIBLE);
                        valueText.setTextColor(getContext().getResources().getColor(R.color.dialog_btn_text_lightseagreen));
                    } else {
                        selectIcon.setVisibility(View.INVISIBLE);
                        valueText.setTextColor(getContext().getResources().getColor(R.color.dialog_text_666));
                    }
                } else {
                    selectIcon.setVisibility(View.INVISIBLE);
                    valueText.setTextColor(getContext().getResources().getColor(R.color.dialog_text_666));
                }
            }else {
                if (hasSelection) {
                    if (selectedIndex == position) {
                        selectIcon.setVisibility(View.VISIBLE);
                        valueText.setTextColor(getContext().getResources().getColor(R.color.dialog_btn_text_lightseagreen));
                    } else {
                        selectIcon.setVisibility(View.INVISIBLE);
                        valueText.setTextColor(getContext().getResources().getColor(R.color.dialog_btn_text));
                    }
                } else {
                    selectIcon.setVisibility(View.INVISIBLE);
                    valueText.setTextColor(getContext().getResources().getColor(R.color.dialog_btn_text));

                }
            }

        }
        @Override
        public void onClick(View v){
            // The adapter position becomes the new selection, and the whole list is redrawn so the
            // check mark moves; the listener runs before the dialog is dismissed.
            selectedIndex = this.getAdapterPosition();
            adapter.notifyDataSetChanged();
            if (listener != null) {
                listener.onItemSelected(selectedIndex);
            }
            dismiss();
        }

    }

    public class ListAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // One layout is used for all rows: the two-line layout is chosen only when subItems
            // has at least one entry.
            if(subItems==null||subItems.size()<=0){
                return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_single_select, parent, false));
            }else {
                return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_two_line_single_select, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            holder.bind(position);

        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return items == null ? 0 : items.size();
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }
}
