/*
 * Lets the user type a place name and pick from map search results, with the screen title chosen
 * by the "from" extra ("home", "company" or anything else). Each text change reschedules a
 * short-delay city lookup through the Handler. Those suggestion results come back to this
 * activity's onSearchResult and are shown only while no full search is running and the keyword
 * still matches the field. The search button posts an immediate full POI search whose own listener
 * shows results, an empty state or a network error. The fullSearchStarted flag is the state shared
 * between the two paths and decides which results reach the list.
 */
package com.mibetro.electricscooter.ui.activity.map;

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

import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.ui.activity.BaseDeviceActivity;
import com.mibetro.electricscooter.ui.video.PoiSearchAdapter;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.PoiManager;
import com.mibetro.midrive.base.map.listener.PoiSearchListener;
import com.mibetro.midrive.base.map.model.PoiEntity;
import com.mibetro.midrive.base.ui.view.FullscreenErrorView;
import com.mibetro.midrive.base.ui.view.MessageDialog;

import java.util.List;

import io.reactivex.functions.Action;

/**
 * 搜索地点界面
 */
public class SearchPoiActivity extends BaseDeviceActivity implements View.OnClickListener, PoiSearchListener {

    /**
     * What code for the debounced lookup that calls searchCity; each text change removes a pending
     * one before posting a new one, so only the last keystroke's lookup runs.
     */
    public static final int MSG_SEARCH_DELAYED = 1;
    /**
     * What code for the full searchPoi run started by the search button; it is sent without delay.
     */
    public static final int MSG_SEARCH_NOW = 2;

    /**
     * Stays "" only when the intent has no extras; if extras exist without the "from" key,
     * Bundle.getString leaves it null, and initViews then falls through to the send-position
     * title.
     */
    private String from = "";

    private PoiSearchAdapter adapter;
    private View searchButton;
    private EditText searchEditText; // 搜索文字
    private ImageView clearButton; // 清空

    private FullscreenErrorView errorView;
    private ImageView errorIcon;
    private TextView errorMessage;

    private ListView resultListView;
    private PoiManager poiManager;
    /**
     * True from the moment a full search is posted until the text changes again; while true,
     * onSearchResult drops suggestion results so they cannot overwrite the full search's list.
     */
    private boolean fullSearchStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchpoi);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            from = bundle.getString("from");
        }
        // The adapter must exist before initViews, which binds it to the list view, and it
        // receives the same "from" value and the device id.
        adapter = new PoiSearchAdapter(this, from, getDeviceID());
        poiManager = BaseApplication.from(this).getMapManager().getPoiManager(this);
        initViews();
        // Asks for coarse and fine location with an empty action, so granting changes nothing here
        // beyond the permission itself.
        requestLocationPermission();
    }

    private void initViews() {
        if ("home".equals(from)) { // 设置家
            setTitle(getString(R.string.elst_navigation_home_label));
        } else if ("company".equals(from)) { // 设置公司
            setTitle(getString(R.string.elst_navigation_company_label));
        } else { // 发送地点
            setTitle(getString(R.string.elst_navigation_send_pos));
        }

        searchButton = findViewById(R.id.btn_search);
        resultListView = (ListView) findViewById(R.id.search_poi_listview);
        searchEditText = (EditText) findViewById(R.id.search_editText);
        clearButton = (ImageView) findViewById(R.id.search_clear);

        errorView = (FullscreenErrorView) findViewById(R.id.fullscreen_error_root);
        errorIcon = (ImageView) findViewById(R.id.error_icon);
        errorMessage = (TextView) findViewById(R.id.error_msg);

        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        searchEditText.addTextChangedListener(textWatcher);

        resultListView.setAdapter(adapter);
        errorView.setVisibility(View.GONE);
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // For example, typing "a" then "b" within 100 ms posts a lookup for "a", removes it on
            // "b" and posts one for "ab", so only the "ab" lookup runs.
            if (searchEditText.getText().toString().length() != 0) {
                // New text means the previous full search no longer applies, so suggestion results
                // may fill the list again.
                fullSearchStarted = false;
                handler.removeMessages(MSG_SEARCH_DELAYED);
                handler.sendEmptyMessageDelayed(MSG_SEARCH_DELAYED, 100);
                clearButton.setVisibility(View.VISIBLE);
                searchButton.setEnabled(true);
            } else {
                // On empty text the pending lookup is cancelled so an old keyword cannot
                // repopulate the cleared list.
                handler.removeMessages(MSG_SEARCH_DELAYED);
                if (adapter != null) {
                    adapter.clearData();
                    adapter.notifyDataSetChanged();
                    clearButton.setVisibility(View.GONE);
                    searchButton.setEnabled(false);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_search) {
            // The empty-text case shows a one-button dialog instead of searching; the button is
            // also disabled by the watcher when the field is empty.
            if (!TextUtils.isEmpty(searchEditText.getText())) {
                // A pending debounced lookup is cancelled so it cannot start after the full
                // search.
                handler.removeMessages(MSG_SEARCH_DELAYED);
                handler.sendEmptyMessage(MSG_SEARCH_NOW);
            } else {
                MessageDialog messageDialog = new MessageDialog(this);
                messageDialog.setMessageText(getString(R.string.elst_navigation_address_empty_toast));
                messageDialog.setSingleButton(getString(R.string.know), null);
                messageDialog.show();
            }
        } else if (v.getId() == R.id.search_clear) {
            // Setting "" triggers the watcher's empty branch, which clears the list and hides this
            // button.
            searchEditText.setText("");
        }
    }

    /**
     * 处理searchcitymessage事件
     */
    private Handler handler = new Handler() {
        // Both cases read the field's text at the time the message is handled, not when it was
        // posted.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEARCH_DELAYED:
                    // Results arrive at this activity's onSearchResult and onSearchError, which
                    // filter and ignore them respectively.
                    poiManager.searchCity(searchEditText.getText().toString(), SearchPoiActivity.this);
                    break;
                case MSG_SEARCH_NOW:
                    // Set before the search starts so any suggestion results still in flight are
                    // ignored by onSearchResult.
                    fullSearchStarted = true;
                    showCircleProgress();
                    poiManager.searchPoi(searchEditText.getText().toString(), new PoiSearchListener() {
                        @Override
                        public void onSearchResult(String keyword, List<PoiEntity> result) {
                            SearchPoiActivity.this.hideCircleProgress();
                            // A null or empty result list shows the empty-result view rather than
                            // an empty list.
                            if (result != null && result.size() > 0) {
                                showResults(keyword, result);
                            } else {
                                showEmptyResult();
                            }
                        }

                        @Override
                        public void onSearchError(String keyword, int errorCode) {
                            SearchPoiActivity.this.hideCircleProgress();
                            showNetworkError();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Removing all queued messages keeps a delayed lookup from firing after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void showResultList() {
        resultListView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    private void showEmptyResult() {
        resultListView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorIcon.setImageResource(R.mipmap.elst_ic_poi_search_empty);
        errorMessage.setText(R.string.elst_navigation_search_empty);
    }

    private void showNetworkError() {
        resultListView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorIcon.setImageResource(R.mipmap.ic_base_net_error);
        errorMessage.setText(R.string.net_error);
    }

    private void requestLocationPermission() {
        runWithPermissions(new Action() {
            @Override
            public void run() throws Exception {
            }
        }, null, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Suggestion results are dropped once a full search is running, and also when their keyword
     * differs from the current text. For example, a late result for "ab" is discarded when the
     * field now reads "abc".
     */
    @Override
    public void onSearchResult(String keyword, List<PoiEntity> result) {
        if (!fullSearchStarted && keyword.equals(searchEditText.getText().toString())) {
            showResults(keyword, result);
        }
    }

    /**
     * Shared by the suggestion path and the full-search path; it brings the list back into view in
     * case an error view was showing.
     */
    public void showResults(String keyword, List<PoiEntity> result) {
        showResultList();
        adapter.updateData(keyword, result);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSearchError(String keyword, int errorCode) {
    }

}
