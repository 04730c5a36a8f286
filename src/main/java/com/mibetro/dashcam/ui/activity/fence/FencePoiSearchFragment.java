/*
 * Runs a place search: text typed into the box triggers a debounced city search through
 * PoiManager, and the results are listed with the typed keyword highlighted in each name. Tapping
 * a result returns its latitude, longitude, name and address through setFragmentResult and pops
 * the screen. showSearch and hideSearch switch the focus, keyboard and cancel button, while
 * searchActive decides whether the clear button may appear. poiList and searchKeyword are shared
 * state that the adapter and view holder read. PoiResultListener writes that state only when the
 * keyword still matches the box.
 */
package com.mibetro.dashcam.ui.activity.fence;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.PoiManager;
import com.mibetro.midrive.base.map.listener.PoiSearchListener;
import com.mibetro.midrive.base.map.model.PoiEntity;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.util.StatusBarUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class FencePoiSearchFragment extends BaseFragment implements View.OnClickListener, TextWatcher {

    public static final int REQUEST_SELECT = 1;

    private View searchContainer;
    private View searchClickable;
    private EditText searchEdit;
    private View clearView;
    private View cancelView;

    private RecyclerView recyclerView;

    private PoiAdapter adapter;

    /**
     * Set and cleared together with poiList. bindPoi relies on it being non-null whenever poiList
     * has items.
     */
    private String searchKeyword;
    private List<PoiEntity> poiList;

    private PoiManager poiManager;

    /**
     * Becomes true only after search_clickable is tapped. Until then the clear button stays hidden
     * even while text is present.
     */
    private boolean searchActive = false;

    public static FencePoiSearchFragment newInstance() {
        return new FencePoiSearchFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from the application's map manager before any view exists, and used later in
        // handleMessage.
        poiManager = BaseApplication.from(_mActivity).getMapManager().getPoiManager(_mActivity);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dc_fragment_fence_poi, container);
        initViews(view, savedInstanceState);
    }

    @Override
    public void lazyInit() {
        super.lazyInit();
        // Opens the search automatically 300 ms after lazy init, focusing the box and showing the
        // keyboard. searchActive stays false, so the clear button remains hidden.
        mSafeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSearch();
            }
        }, 300);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_clickable) {
            searchActive = true;
            showSearch();
        } else if (v.getId() == R.id.edit_clear) {
            // Setting the text to null fires afterTextChanged, which clears the results.
            // updateClearButton then hides the clear button.
            searchEdit.setText(null);
            updateClearButton();
        } else if (v.getId() == R.id.edit_cancel) {
            searchActive = false;
            // Hides the keyboard before leaving the screen through the activity's back handling.
            hideSearch();
            _mActivity.onBackPressedSupport();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        updateClearButton();
        if (searchEdit.getText().length() != 0) {
            // Debounce typing: only the latest input triggers a search
            mSafeHandler.removeMessages(1);
            // Each change cancels any pending message 1 and schedules a new one. For example,
            // typing "abc" quickly gives a single search 100 ms after the last key, using the text
            // at that moment.
            mSafeHandler.sendEmptyMessageDelayed(1, 100);
        } else {
            clearPoiResults();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            // Reads the box when the message runs, not when it was scheduled. A fresh listener is
            // created for each search.
            poiManager.searchCity(searchEdit.getText().toString(), new PoiResultListener(this));
        }
    }

    private void initViews(View view, Bundle savedInstanceState) {
        searchContainer = view.findViewById(R.id.search_container);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) searchContainer.getLayoutParams();
        // The search bar's top margin equals the status bar height, which keeps it below the
        // status bar.
        params.topMargin = StatusBarUtils.getStatusBarHeight((Context) _mActivity);
        searchContainer.setLayoutParams(params);
        searchClickable = view.findViewById(R.id.search_clickable);
        searchEdit = view.findViewById(R.id.edit_search);
        clearView = view.findViewById(R.id.edit_clear);
        cancelView = view.findViewById(R.id.edit_cancel);
        recyclerView = view.findViewById(R.id.recyclerView);

        searchClickable.setOnClickListener(this);
        searchEdit.addTextChangedListener(this);
        clearView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        adapter = new PoiAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        searchActive = false;
    }

    private void showSearch() {
        Activity activity = getActivity();
        // All the focus and keyboard work happens only when the host is a BaseProjectActivity;
        // with any other host, nothing changes.
        if (activity instanceof BaseProjectActivity) {
            searchClickable.setClickable(false);

            searchEdit.setEnabled(true);
            searchEdit.requestFocus();

            cancelView.setVisibility(View.VISIBLE);
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(searchEdit, 0);

            adapter.notifyDataSetChanged();
        }
    }

    private void hideSearch() {
        Activity activity = getActivity();
        if (activity instanceof BaseProjectActivity) {
            searchClickable.setClickable(true);

            searchEdit.setEnabled(false);
            // Clearing the text fires afterTextChanged, so hiding the search also empties the
            // result list.
            searchEdit.setText(null);

            clearView.setVisibility(View.GONE);
            cancelView.setVisibility(View.GONE);

            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

            adapter.notifyDataSetChanged();
        }
    }

    private void updateClearButton() {
        // The clear button shows only while the search is active and the box holds at least one
        // character.
        if (searchActive) {
            if (searchEdit.getText() != null && searchEdit.getText().length() > 0) {
                clearView.setVisibility(View.VISIBLE);
            } else {
                clearView.setVisibility(View.GONE);
            }
        } else {
            clearView.setVisibility(View.GONE);
        }
    }

    private void clearPoiResults() {
        poiList = null;
        searchKeyword = null;
        adapter.notifyDataSetChanged();
    }

    private void showPoiResults(String keyword, List<PoiEntity> list) {
        this.poiList = list;
        this.searchKeyword = keyword;
        adapter.notifyDataSetChanged();
    }

    private void selectPoi(PoiEntity poiEntity) {
        // hideSearch empties the box and results, but the selected entity was passed in directly,
        // so its data is still available.
        hideSearch();
        Bundle data = new Bundle();
        data.putDouble("lat", poiEntity.getLatitude());
        data.putDouble("lng", poiEntity.getLongitude());
        data.putString("name", poiEntity.getName());
        data.putString("address", poiEntity.getAddress());
        // The result bundle uses the keys "lat", "lng", "name" and "address", with result code 1.
        setFragmentResult(1, data);
        hideSearch();
        pop();
    }


    class PoiAdapter extends RecyclerView.Adapter<PoiViewHolder> {


        @Override
        public int getItemCount() {
            // A null list, before any search or after clearing, shows zero rows.
            return poiList != null ? poiList.size() : 0;
        }

        @NonNull
        @Override
        public PoiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PoiViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.dc_item_fence_address, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PoiViewHolder holder, int position) {
            holder.bindPoi(position);
        }
    }

    public class PoiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameText;
        TextView infoText;


        public PoiViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.name);
            infoText = itemView.findViewById(R.id.info);
            itemView.setOnClickListener(this);
        }

        public void bindPoi(int position) {
            PoiEntity entity = poiList.get(position);
            String name = entity.getName();
            // indexOf is case-sensitive and returns -1 when the keyword is absent. For example,
            // with the name "Central Park" and the keyword "Park", start is 8 and end is 12, so
            // characters 8 to 11 are coloured.
            int start = name.indexOf(searchKeyword);
            int end = start + searchKeyword.length();

            // Highlight the searched keyword inside the POI name
            if (start >= 0) {
                SpannableString spannableString = new SpannableString(name);
                spannableString.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.lightseagreen)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                nameText.setText(spannableString);
            } else {
                nameText.setText(name);
            }
            infoText.setText(entity.getAddress());
        }

        @Override
        public void onClick(View v) {
            // Uses the holder's current adapter position, so a tap maps to the row as it is listed
            // now.
            selectPoi(poiList.get(getAdapterPosition()));
        }

    }


    /**
     * Holds the fragment weakly and drops results once the fragment is gone or isInValid reports
     * true.
     */
    private class PoiResultListener implements PoiSearchListener {

        private WeakReference<FencePoiSearchFragment> fragmentRef;

        private PoiResultListener(FencePoiSearchFragment fragment) {
            fragmentRef = new WeakReference<FencePoiSearchFragment>(fragment);
        }

        @Override
        public void onSearchResult(String keyword, List<PoiEntity> list) {
            if (fragmentRef.get() == null || fragmentRef.get().isInValid()) {
                return;
            }
            // Ignore results for a keyword that is no longer in the search box
            if (keyword.equals(searchEdit.getText().toString())) {
                fragmentRef.get().showPoiResults(keyword, list);
            }
        }

        @Override
        public void onSearchError(String keyword, int rCode) {
        }
    }

}
