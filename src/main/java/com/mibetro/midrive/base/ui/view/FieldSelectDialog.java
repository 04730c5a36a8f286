/*
 * A dialog that shows a list of strings in a vertical RecyclerView, with an optional title and one
 * bottom button labelled cancel. Callers set the title, data, listener and bottom-button handler
 * first, because setupView reads those fields once when it builds the view. In selected mode
 * (setData with a current index) the current row shows a check image and a highlighted colour. In
 * plain mode no row is marked. Tapping a row stores its position, tells the SelectListener and
 * closes the dialog.
 */
package com.mibetro.midrive.base.ui.view;

import android.content.Context;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.base.R;

import java.util.List;

/**
 * 单项选择的列表
 * @see FieldSelectDialog#setData(List, int)
 * 不显示选中状态的列表
 * @see FieldSelectDialog#setData(List)
 */
public class FieldSelectDialog extends BaseAlertDialog {

    /**
     * Receives the position of the tapped row, counted from zero in the list given to setData.
     */
    public static interface SelectListener {
        void select(int which);
    }

    private RecyclerView mRecyclerView;
    private List<String> mDataList;
    private String mTitle;
    private SelectListener mSelectListener;
    private MyAdapter mMyAdapter;
    /**
     * True after setData(List, int) and false after setData(List); bindView reads it to decide
     * whether the mCurrent row is marked.
     */
    public boolean mSelectedMode;
    private int mCurrent;

    /**
     * By default the bottom button only closes the dialog; setButtomButton swaps this handler.
     */
    private View.OnClickListener mButtomClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public FieldSelectDialog(Context context) {
        super(context);
    }

    @Override
    public void setupView(Window window) {
        // With a null or empty title, the title and its divider are both removed from the layout
        // instead of being left blank.
        if (!TextUtils.isEmpty(mTitle)) {
            ((TextView)window.findViewById(R.id.title)).setText(mTitle);
        } else {
            window.findViewById(R.id.title).setVisibility(View.GONE);
            window.findViewById(R.id.divider).setVisibility(View.GONE);
        }
        mRecyclerView = (RecyclerView)window.findViewById(R.id.list);
        initList();
        Button btn = (Button)window.findViewById(R.id.btn_single);
        btn.setText(R.string.cancel);
        // The handler is read here once, so calling setButtomButton after setupView has run does
        // not change the button.
        btn.setOnClickListener(mButtomClickListener);
    }

    public void setButtomButton(View.OnClickListener buttonClickListener) {
        mButtomClickListener = buttonClickListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_field_select;
    }

    /**
     * Depends on mRecyclerView, which setupView assigns just before calling this, so calling it
     * earlier throws a NullPointerException.
     */
    public void initList() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
        mMyAdapter = new MyAdapter();
        mRecyclerView.setAdapter(mMyAdapter);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setData(List<String> dataList, int current) {
        mDataList = dataList;
        mCurrent = current;
        mSelectedMode = true;
    }

    /**
     * mCurrent keeps any earlier value, but plain mode never reads it when binding.
     */
    public void setData(List<String> dataList) {
        mDataList = dataList;
        mSelectedMode = false;
    }

    public void setSelectListener(SelectListener selectListener) {
        this.mSelectListener = selectListener;
    }

    public class MyAdapter extends RecyclerView.Adapter<MyHolder> {
        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyHolder myHolder = new MyHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_single_select, parent, false));
            return myHolder;
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            // Before setData is called the list is null and shows no rows instead of failing.
            return mDataList == null ? 0 : mDataList.size();
        }
    }

    public class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView select;
        TextView value;

        public MyHolder(View itemView) {
            super(itemView);
            select = (ImageView)itemView.findViewById(R.id.select);
            value = (TextView)itemView.findViewById(R.id.value);
            itemView.setOnClickListener(this);
        }

        public void bindView(int position) {
            value.setText(mDataList.get(position));
            if (mSelectedMode) {
                // For example, with setData(list, 2), only row 2 shows the check image and the
                // selected colour. Every other row hides it but keeps its space, because INVISIBLE
                // is used instead of GONE.
                if (mCurrent == position) {
                    select.setVisibility(View.VISIBLE);
                    value.setTextColor(getContext().getResources().getColor(R.color.text_selected));
                } else {
                    select.setVisibility(View.INVISIBLE);
                    value.setTextColor(getContext().getResources().getColor(R.color.dialog_btn_text));
                }
            } else {
                select.setVisibility(View.INVISIBLE);
                value.setTextColor(getContext().getResources().getColor(R.color.dialog_btn_text));
            }
        }

        @Override
        public void onClick(View v) {
            // The new selection is stored and the rows are rebound before the listener runs, so
            // the listener can read the updated state.
            mCurrent = getAdapterPosition();
            mMyAdapter.notifyDataSetChanged();
            if (mSelectListener != null) {
                mSelectListener.select(mCurrent);
            }
            dismiss();
        }
    }
}
