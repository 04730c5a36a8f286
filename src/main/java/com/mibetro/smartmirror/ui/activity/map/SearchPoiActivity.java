/*
 * Lets the user search for a place by text, for a home or company slot or for sending a position,
 * depending on the "from" extra. Each edit schedules a city search 100 ms later through
 * searchHandler, and a newer edit cancels the pending one. The search button sends a full POI
 * search at once and sets fullSearchStarted. This activity is the listener for city searches and
 * drops their results if the text has changed or a full search has begun. The full search has its
 * own listener that shows the results, an empty view or a network error.
 */
package com.mibetro.smartmirror.ui.activity.map;

import android.Manifest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.PoiManager;
import com.mibetro.midrive.base.map.listener.PoiSearchListener;
import com.mibetro.midrive.base.map.model.PoiEntity;
import com.mibetro.midrive.base.ui.view.FullscreenErrorView;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.smartmirror.R;
import com.mibetro.smartmirror.ui.BaseActivity;
import com.mibetro.smartmirror.ui.adapter.PoiAdapter;

import io.reactivex.functions.Action;

import java.util.List;

public class SearchPoiActivity extends BaseActivity implements View.OnClickListener, PoiSearchListener {

    /**
     * Message codes for searchHandler: the delayed city search from typing, and the immediate full
     * search from the button.
     */
    public static final int MSG_SEARCH_DELAYED = 1;
    public static final int MSG_SEARCH = 2;

    private PoiManager poiManager;
    private PoiAdapter resultAdapter;
    private ListView resultListView;
    private View searchButton;
    private ImageView errorIconView;
    private TextView errorMsgView;
    private EditText searchEditText;
    private ImageView clearButton;

    /**
     * Stays "" without extras, but becomes null if the extras lack "from"; the string comparisons
     * below put null in the default case.
     */
    private String fromType = "";
    /**
     * Set by a full search and cleared by the next edit, so city results arriving after the button
     * press cannot replace the full results.
     */
    private boolean fullSearchStarted = false;
    private FullscreenErrorView errorView;

    private void showResultList() {
        resultListView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchpoi);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fromType = extras.getString("from");
        }
        // The adapter gets the source type and device ID, so any item handling it does can depend
        // on why the search was opened.
        resultAdapter = new PoiAdapter(this, fromType, getDeviceID());
        poiManager = BaseApplication.from(this).getMapManager().getPoiManager(this);
        initViews();
        requestLocationPermission();
    }

    private void initViews() {
        // "home" and "company" pick their labels, and any other value, null included, gets the
        // send-position title.
        if ("home".equals(fromType)) {
            setTitle(getString(R.string.sm_navigation_home_label));
        } else if ("company".equals(fromType)) {
            setTitle(getString(R.string.sm_navigation_company_label));
        } else {
            setTitle(getString(R.string.sm_navigation_send_pos));
        }
        searchButton = findViewById(R.id.btn_search);
        resultListView = (ListView) findViewById(R.id.search_poi_listview);
        searchEditText = (EditText) findViewById(R.id.search_editText);
        clearButton = (ImageView) findViewById(R.id.search_clear);
        errorView = (FullscreenErrorView) findViewById(R.id.fullscreen_error_root);
        errorIconView = (ImageView) findViewById(R.id.error_icon);
        errorMsgView = (TextView) findViewById(R.id.error_msg);
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchEditText.addTextChangedListener(searchTextWatcher);
        resultListView.setAdapter(resultAdapter);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // An empty query shows a dialog and sends nothing. Otherwise any pending city search is
        // dropped first, so it cannot run after the full search.
        if (v.getId() == R.id.btn_search) {
            if (TextUtils.isEmpty(searchEditText.getText())) {
                MessageDialog addressNullDialog = new MessageDialog(this);
                addressNullDialog.setMessageText(getString(R.string.sm_navigation_address_empty_toast));
                addressNullDialog.setSingleButton(getString(R.string.know), null);
                addressNullDialog.show();
                return;
            }
            searchHandler.removeMessages(MSG_SEARCH_DELAYED);
            searchHandler.sendEmptyMessage(MSG_SEARCH);
        } else if (v.getId() == R.id.search_clear) {
            // Clearing the text fires afterTextChanged with empty text, which cancels pending
            // searches, empties the list and disables the button.
            searchEditText.setText("");
        }
    }

    /**
     * Created with the thread that constructs the activity, the main thread, so handleMessage runs
     * there and may touch views directly.
     */
    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SEARCH_DELAYED:
                // Reads the text when the message is handled, not when it was sent, so the search
                // uses the newest input.
                poiManager.searchCity(searchEditText.getText().toString(), SearchPoiActivity.this);
                break;
            case MSG_SEARCH:
                fullSearchStarted = true;
                showCircleProgress();
                poiManager.searchPoi(searchEditText.getText().toString(), new PoiSearchListener() {

                    @Override
                    public void onSearchResult(String query, List<PoiEntity> pois) {
                        hideCircleProgress();
                        // A null or empty list shows the empty view. Unlike the city path, the
                        // query is not compared with the current text here.
                        if (pois != null && pois.size() > 0) {
                            showResults(query, pois);
                        } else {
                            showEmptyResult();
                        }
                    }

                    @Override
                    public void onSearchError(String query, int errorCode) {
                        hideCircleProgress();
                        showNetError();
                    }
                });
                break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Removes every pending message, so no search starts against views of a destroyed
        // activity.
        searchHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void showEmptyResult() {
        resultListView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorIconView.setImageResource(R.mipmap.sm_ic_poi_search_empty);
        errorMsgView.setText(R.string.sm_navigation_search_empty);
    }

    private void showNetError() {
        resultListView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorIconView.setImageResource(R.mipmap.ic_base_net_error);
        errorMsgView.setText(R.string.net_error);
    }

    private TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Debounce example: typing "c", "ca" and "caf" within 100 ms leaves one pending
            // message, which searches "caf" 100 ms after the last key.
            if (searchEditText.getText().toString().length() != 0) {
                fullSearchStarted = false;
                searchHandler.removeMessages(MSG_SEARCH_DELAYED);
                searchHandler.sendEmptyMessageDelayed(MSG_SEARCH_DELAYED, 100);
                clearButton.setVisibility(View.VISIBLE);
                searchButton.setEnabled(true);
            } else if (resultAdapter != null) {
                searchHandler.removeMessages(MSG_SEARCH_DELAYED);
                resultAdapter.clearData();
                resultAdapter.notifyDataSetChanged();
                clearButton.setVisibility(View.GONE);
                searchButton.setEnabled(false);
            }
        }
    };

    /**
     * Nothing is run when permission is granted, and null is passed for the other outcome, so
     * search works either way.
     */
    private void requestLocationPermission() {
        requestPermissions(new Action() {
            @Override
            public void run() throws Exception {
            }
        }, null, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    public void onSearchResult(String query, List<PoiEntity> pois) {
        // A result is applied only if its query still matches the current text and no full search
        // has started since, which drops responses to older input.
        if (!fullSearchStarted && query.equals(searchEditText.getText().toString())) {
            showResults(query, pois);
        }
    }

    /**
     * Shared by the city and full search paths; it swaps the error view for the list before
     * loading the new data.
     */
    public void showResults(String query, List<PoiEntity> pois) {
        showResultList();
        resultAdapter.setData(query, pois);
        resultAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSearchError(String msg, int errorCode) {
    }
}
