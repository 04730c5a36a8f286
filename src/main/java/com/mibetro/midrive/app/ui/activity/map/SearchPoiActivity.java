/*
 * Lets the user search for places by text and shows the results in a list through
 * SearchPoiAdapter. Each edit to the search box schedules a delayed suggestion query on mHandler,
 * and its results come back through this activity's own onResponse. Pressing the search button
 * instead cancels any pending suggestion and runs a full query, which shows a progress indicator
 * and has its own callback. The "from" extra picks the screen title and is passed to the adapter.
 * Location permissions are requested when the screen is created.
 */
package com.mibetro.midrive.app.ui.activity.map;

import android.Manifest;
import android.annotation.SuppressLint;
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

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.map.IPoiManager;
import com.mibetro.midrive.app.map.MapManager;
import com.mibetro.midrive.app.map.listener.PoiQueryListener;
import com.mibetro.midrive.base.map.model.PoiEntity;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.ui.adapter.SearchPoiAdapter;
import io.reactivex.functions.Action;
import com.mibetro.midrive.base.ui.view.CustomDialog;

import java.util.List;

public class SearchPoiActivity extends BaseActivity implements View.OnClickListener, PoiQueryListener{

    private SearchPoiAdapter adapter;
    private ListView listView;
    private EditText searchEditText;
    private View searchButton;
    private ImageView mSearchClear;
    /**
     * Value of the "from" extra. It stays "" when there are no extras and becomes null when the
     * extras lack that key; the comparisons put the constant first, so null falls through to the
     * default title.
     */
    private String from = "";

    /**
     * Message codes for mHandler: QUERY is the delayed suggestion lookup and SEARCH is the
     * explicit full search.
     */
    public static final int MESSAGE_QUERY  = 1;
    public static final int MESSAGE_SEARCH = 2;
    private IPoiManager mPoiManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchpoi);
        Bundle bundle = getIntent().getExtras();
        if(bundle !=  null){
            from = bundle.getString("from");
        }
        adapter = new SearchPoiAdapter(this, from);

        mPoiManager = (IPoiManager) MapManager.getInstance(this).getPoiManager(this);

        initView();

        showLocationPermission();
    }

    private void initView() {
        if("home".equals(from)){
            setTitle(getString(R.string.home_navigation_home_label));
        }
        else if("company".equals(from)){
            setTitle(getString(R.string.home_navigation_company_label));
        }
        else {
            setTitle(getString(R.string.home_navigation_title));
        }
        searchButton = findViewById(R.id.btn_search);
        listView = (ListView) findViewById(R.id.search_poi_listview);
        searchEditText = (EditText)findViewById(R.id.search_editText);
        mSearchClear = (ImageView)findViewById(R.id.search_clear);
        searchButton.setOnClickListener(this);
        mSearchClear.setOnClickListener(this);
        searchEditText.addTextChangedListener(textWatcher);

        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_search) {
            if(!TextUtils.isEmpty(searchEditText.getText())) {
                // Drops a pending suggestion query, because onResponse would accept its late
                // answer while the text is unchanged, and it would then replace the full search
                // results.
                mHandler.removeMessages(MESSAGE_QUERY);
                mHandler.sendEmptyMessage(MESSAGE_SEARCH);
            }
            else{
                CustomDialog dialogFragment = new CustomDialog(this);
                dialogFragment.setMessage(getString(R.string.home_navigation_address_empty_toast));
                dialogFragment.setSingleButton(getString(R.string.know), null);
                dialogFragment.show();
            }
        }
        else if (v.getId() == R.id.search_clear) {
            searchEditText.setText("");
        }
    }

    /**
     * The handler is built on the main thread, so both branches read the search text at the moment
     * the message is handled, not when it was sent.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler =  new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == MESSAGE_QUERY){
                mPoiManager.query(searchEditText.getText().toString(),SearchPoiActivity.this);
            }
            else if(msg.what == MESSAGE_SEARCH){
                showCircleProgress();
                mPoiManager.queryPoi(searchEditText.getText().toString(),new PoiQueryListener() {
                    @Override
                    public void onResponse(String key, List<PoiEntity> list) {
                        hideCircleProgress();
                        // A null or empty result only hides the progress indicator and leaves
                        // whatever list was shown before.
                        if (list != null && list.size() > 0) {
                            updateView(key, list);
                        }
                    }
                    @Override
                    public void onError(String key, int code) {
                        hideCircleProgress();
                        showFullScreenError(0);
                        listView.setVisibility(View.GONE);
                    }
                });
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each keystroke cancels the previous pending query and schedules a new one 100 ms
            // later, so quickly typing "abc" sends one query, for "abc".
            if(searchEditText.getText().toString().length() != 0){
                mHandler.removeMessages(MESSAGE_QUERY);
                mHandler.sendEmptyMessageDelayed(MESSAGE_QUERY,100);
                mSearchClear.setVisibility(View.VISIBLE);
                searchButton.setEnabled(true);
            }
            else if(adapter != null){
                mHandler.removeMessages(MESSAGE_QUERY);
                adapter.clear();
                adapter.notifyDataSetChanged();
                mSearchClear.setVisibility(View.GONE);
                searchButton.setEnabled(false);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Removes every pending message so that no query runs after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void updateView(String key, List<PoiEntity> list){
        hideFullScreenError();
        listView.setVisibility(View.VISIBLE);
        adapter.setData(key,list);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onResponse(String key, List<PoiEntity> list) {
        // Discards stale suggestion answers: a reply for "ca" that arrives after the text has
        // become "caf" is ignored.
        if(key.equals(searchEditText.getText().toString())) {
            updateView(key, list);
        }
    }

    @Override
    public void onError(String key, int code) {

    }

    private void showLocationPermission() {
        // Asks for coarse and fine location; the action passed here does nothing once the
        // permissions are granted.
        requestPermissions(new Action() {

            @Override
            public void run() throws Exception {

            }
        }, null, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }
}
