/*
 * Lists navigation targets and sends a chosen one to the user's current device. Recycler row 0 is
 * a header with home and company addresses. Below it come saved positions and search history,
 * rebuilt from the local database by updateRecyclerViewData on every resume and after each change.
 * The server's copy of home, company and saved positions overwrites the local tables when it
 * arrives. Tapping home or company sends that address through ApiSetUsernavigation. The header's
 * action buttons open SearchPoiActivity for a result, and the returned PoiEntity is uploaded as
 * the new home (type 1) or company (type 2) address.
 */
package com.mibetro.midrive.app.ui.activity.map;

import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.interactor.accountapi.ApiGetUserGeneralAndCollectionPosition;
import com.mibetro.midrive.app.interactor.accountapi.ApiUpdateUserGeneralposition;
import com.mibetro.midrive.app.interactor.navigationapi.ApiSetUsernavigation;
import com.mibetro.midrive.base.map.model.PoiEntity;
import com.mibetro.electricscooter.model.DBCollectionposition;
import com.mibetro.electricscooter.model.DBGeneralposition;
import com.mibetro.electricscooter.model.DBSearchPoi;
import com.mibetro.midrive.app.model.GeneralAndCollectionPosition;
import com.mibetro.midrive.app.service.DBManager;
import com.mibetro.midrive.app.service.DataCache;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.base.ui.view.CustomDialog;
import com.mibetro.midrive.base.ui.view.ProgressDialog;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.AppLog;

import java.util.ArrayList;
import java.util.List;

public class SetNavigationActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Recycler view types returned by getItemViewType and used by onCreateViewHolder to pick a
     * layout.
     */
    private static final int NAVIGATION_TYPE_LABEL = 1;
    private static final int NAVIGATION_TYPE_ITEM = 2;
    private static final int NAVIGATION_TYPE_HEAD = 3;
    private static final int NAVIGATION_TYPE_LINE = 4;

    /**
     * Values of Item.type for non-data rows. Data rows built with the no-argument constructor keep
     * type 0, so they never match these.
     */
    private static final int LABLE_COLLECTION = 1;
    private static final int LABLE_SEARCH = 2;
    private static final int LABLE_LINE = 3;

    /**
     * Request codes for SearchPoiActivity results, handled in onActivityResult.
     */
    private static final int REQUEST_SET_HOME = 1;
    private static final int REQUEST_SET_COMPANY = 2;

    private DBManager dbManager;

    private DataCache mDataCache;

    /**
     * Rows below the header, in display order. Adapter position p shows mData.get(p - 1), because
     * position 0 is always the header.
     */
    List<Item> mData = new ArrayList<>();

    private View searchLayout;
    private RecyclerView mRecyclerView;
    private MyAdapter mMyAdapter;

    /**
     * Home (positionType 1) and company (positionType 2) addresses shown in the header. They are
     * only set from entries whose latitude is non-null, and stay null until one is found.
     */
    private DBGeneralposition mHomePosition;
    private DBGeneralposition mCompanyPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataCache = DataCache.getInstance(this);
        setContentView(R.layout.activity_set_navigation);

        dbManager = DBManager.getInstance(MiDrive.getAppContext());

        // initView must run before anything touches mMyAdapter. The server request is only started
        // here, so the local copy below fills the header first and the response may replace it
        // later.
        initView();
        requestGetUserGeneralAndCollectionPosition();
        List<DBGeneralposition> positions = dbManager.loadGeneralposition();
        if (positions != null && positions.size() > 0){
            for (DBGeneralposition position : positions) {
                // If several entries share a type, the last one in the list wins.
                if(position.getPositionType() == 1 && position.getCoordinatesLat()!= null){
                    mHomePosition = position;
                }else if (position.getPositionType() == 2 && position.getCoordinatesLat()!= null){
                    mCompanyPosition = position;
                }
            }
        }

    }

    private void initView() {
        setTitle(getString(R.string.home_navigation_title));

        searchLayout = findViewById(R.id.search_layout);
        searchLayout.setOnClickListener(this);

        mRecyclerView = (RecyclerView)findViewById(R.id.history_and_collection_list);
        mMyAdapter = new MyAdapter();
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mMyAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.logDebug("SetnavigationAct OnResume");
        updateRecyclerViewData();
    }

    @Override
    public void onClick(View view) {
        // Opens the search screen tagged "search" without waiting for a result, unlike the header
        // actions that pick home or company.
        if (view.getId() == R.id.search_layout){
            Bundle bundle = new Bundle();
            bundle.putString("from","search");
            AppHelper.startActivity(this,SearchPoiActivity.class,bundle);
        }
    }

    //请求获取常用地址和收藏地址
    private void requestGetUserGeneralAndCollectionPosition() {
        LoginManager loginManager = LoginManager.getInstance();
        // The spinner is hidden in both callbacks.
        showCircleProgress();
        new ApiGetUserGeneralAndCollectionPosition(this, new ResponseHandler<GeneralAndCollectionPosition>() {
            @Override
            public void onResponse(GeneralAndCollectionPosition response) {
                hideCircleProgress();
                // When the server returns no general and no collection positions, the local tables
                // are left untouched and the list is not rebuilt.
                if (response.getGeneralpositionList().isEmpty() && response.getCollectionpositionList().isEmpty()) {
                    return;
                }
                List<DBGeneralposition> dbGeneralpositionList = response.getGeneralpositionList();
                List<DBCollectionposition> dbCollectionposition = response.getCollectionpositionList();
                // The local general-position table is cleared and refilled from the response. The
                // home and company fields are picked in the same pass.
                dbManager.deleteAllGeneralposition();
                for (DBGeneralposition position : dbGeneralpositionList) {
                    dbManager.updateGeneralposition(position);
                    if(position.getPositionType() == 1 && position.getCoordinatesLat()!= null){
                        mHomePosition = position;
                    }else if (position.getPositionType() == 2 && position.getCoordinatesLat()!= null){
                        mCompanyPosition = position;
                    }
                }

                // The collection table is replaced the same way. updateRecyclerViewData then
                // re-reads it from the database rather than from the response.
                dbManager.deleteAllCollectionPosition();
                for (DBCollectionposition collectionposition : dbCollectionposition) {
                    dbManager.updateCollectionPosition(collectionposition);
                }
                updateRecyclerViewData();
            }

            @Override
            public void onErrorResponse(int error, String msg) {
                hideCircleProgress();
                showSnack(msg);
            }
        }).get(loginManager.getUserToken().getToken());
    }

    //删除历史搜索数据
    public void clearSearchHistoryData(){
        // Confirmation dialog: cancel does nothing, confirm deletes every saved search entry and
        // rebuilds the list.
        CustomDialog dialogFragment = new CustomDialog(this);
        dialogFragment.setMessage(getString(R.string.home_navigation_history_delete_alert));
        dialogFragment.setLeftButton(getString(R.string.cancel), null);
        dialogFragment.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dbManager.deleteAllSearchPoi();
                updateRecyclerViewData();
            }
        });
        dialogFragment.show();
    }

    //更新界面
    private void updateRecyclerViewData() {
        // Rebuilds mData from the database from scratch, so each call reflects the current tables.
        if(mData.size() != 0){
            mData.clear();
        }
        final List<DBSearchPoi> searchPoiDatas = dbManager.loadSearchPoiList();
        final List<DBCollectionposition> collectionPosDatas = dbManager.loadCollectionPosition();
        // Four cases from the two lists. Both empty gives no rows. Only one non-empty gives its
        // label plus its rows. Both non-empty give collections, then a separator, then the search
        // label and history. For 2 collections and 1 search, mData becomes label, 2 items, line,
        // label, 1 item.
        if (searchPoiDatas.isEmpty() && collectionPosDatas.isEmpty()){
            // nothing to list, only the header row is shown
        }else if (!collectionPosDatas.isEmpty() && searchPoiDatas.isEmpty()){
            mData.add(new Item(LABLE_COLLECTION));
            for(DBCollectionposition pos : collectionPosDatas){
                mData.add(new DBCollectionItem(pos));
            }
        }else if (!searchPoiDatas.isEmpty() && collectionPosDatas.isEmpty()){
            mData.add(new Item(LABLE_SEARCH));
            for(DBSearchPoi pos : searchPoiDatas){
                mData.add(new SearchItem(pos));
            }
        }else {
            mData.add(new Item(LABLE_COLLECTION));
            for(DBCollectionposition pos : collectionPosDatas){
                mData.add(new DBCollectionItem(pos));
            }
            // The separator row sits only between the two groups. bindView reads it to hide the
            // bottom line of the last collection row.
            mData.add(new Item(LABLE_LINE));
            mData.add(new Item(LABLE_SEARCH));
            for(DBSearchPoi pos : searchPoiDatas){
                mData.add(new SearchItem(pos));
            }
        }
        // A full refresh, since row count and types may all change. The header row is rebound as
        // well.
        mMyAdapter.notifyDataSetChanged();
    }

    //设置用户导航
    private void setUsernavigation(DBGeneralposition generalposition){
        // A null position, i.e. no home or company set yet, does nothing. With no current device
        // the user gets a message and no request is sent.
        if (generalposition != null) {
            String deviceID = null;
            if (mDataCache.getCurrentDevice() != null) {
                deviceID = mDataCache.getCurrentDevice().getDeviceId();
            }
            if (deviceID == null) {
                showSnack(getString(R.string.home_navigation_no_device));
            } else {
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.show();

                // Latitude and longitude are stored as strings and parsed with Double.valueOf
                // before sending. The address and POI name travel with them.
                new ApiSetUsernavigation(this, new ResponseHandler<Boolean>() {
                    @Override
                    public void onResponse(Boolean result) {
                        progressDialog.dismiss();
                        showSnack(getString(R.string.home_navigation_send_success));
                    }

                    @Override
                    public void onErrorResponse(int error, String msg) {
                        progressDialog.dismiss();
                        showSnack(msg);
                    }
                }).send(deviceID
                        , Double.valueOf(generalposition.getCoordinatesLat())
                        , Double.valueOf(generalposition.getCoordinatesLng())
                        , generalposition.getAddress()
                        , generalposition.getCoordinatesPoi());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code maps to a position type for the upload: 1 for home, 2 for company. The
        // picked place comes back as a PoiEntity under the extra "data".
        if(requestCode == REQUEST_SET_HOME && resultCode == RESULT_OK){
            PoiEntity entity = (PoiEntity) data.getParcelableExtra("data");
            requestUpdateUserGeneralposition(entity,(short) 1);
        }
        if(requestCode == REQUEST_SET_COMPANY && resultCode == RESULT_OK){
            PoiEntity entity = (PoiEntity) data.getParcelableExtra("data");
            requestUpdateUserGeneralposition(entity,(short) 2);
        }
    }

    //修改家和公司的地址
    private void requestUpdateUserGeneralposition(final PoiEntity entity, final Short type) {
        // Type and coordinates are sent as strings. On success the returned record is stored
        // locally and becomes mHomePosition or mCompanyPosition according to its own positionType.
        LoginManager loginManager = LoginManager.getInstance();
        showCircleProgress();
        new ApiUpdateUserGeneralposition(this, new ResponseHandler<DBGeneralposition>() {
            @Override
            public void onResponse(DBGeneralposition modle) {
                dbManager.updateGeneralposition(modle);
                if(modle.getPositionType() == 1 && modle.getCoordinatesLat()!= null){
                    mHomePosition = modle;
                }else if (modle.getPositionType() == 2 && modle.getCoordinatesLat()!= null){
                    mCompanyPosition = modle;
                }
                // Only the header row (position 0) changes, so only it is rebound.
                mMyAdapter.notifyItemChanged(0);
                hideCircleProgress();
                showSnack(getString(R.string.change_success));
            }

            @Override
            public void onErrorResponse(int error, String msg) {
                hideCircleProgress();
                showSnack(msg);
            }
        }).update(loginManager.getUserToken().getToken(), String.valueOf(type), String.valueOf(entity.getLatitude()), String.valueOf(entity.getLongitude()), entity.getName(), entity.getAddress());
    }

    /**
     * Row model. type holds one of the LABLE_ values for label and separator rows, and 0 for data
     * rows.
     */
    public class Item{
        public int type;
        public Item(int t){
            type = t;
        }
        public Item(){}
    }

    /**
     * History row wrapping a stored search entry.
     */
    public class SearchItem extends Item{
        public DBSearchPoi search;
        public SearchItem(DBSearchPoi search) {
            this.search = search;
        }
    }

    /**
     * Saved-position row wrapping a collection entry.
     */
    public class DBCollectionItem extends Item{
        public DBCollectionposition collection;
        public DBCollectionItem(DBCollectionposition collection){
            this.collection = collection;
        }

    }

    /**
     * One holder class serves all four layouts. The constructor looks up every view id, and views
     * absent from the inflated layout are simply never used for that row type.
     */
    public class VideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        /**
         * item and position are saved by bindView so that onClick acts on the row currently bound
         * to this holder.
         */
        private Item item;
        int position;

        private View headHomeAddress;
        private View headCompanyAddress;
        private TextView headHomeAddressStreet;
        private View headHomeAddressAction;
        private TextView headCompanyAddressStreet;
        private View headCompanyAddressAction;
        private TextView titleTV;
        private ImageView titleIM;

        private ImageView itemIcno;
        private TextView itemName;
        private TextView itemAddress;
        private View itemLine;

        public VideoHolder(View itemView) {
            super(itemView);

            headHomeAddress = (View) itemView.findViewById(R.id.home_address);
            headCompanyAddress = (View) itemView.findViewById(R.id.company_address);
            headHomeAddressStreet = (TextView) itemView.findViewById(R.id.home_address_street);
            headHomeAddressAction = (View) itemView.findViewById(R.id.home_address_action);
            headCompanyAddressStreet = (TextView) itemView.findViewById(R.id.company_address_street);
            headCompanyAddressAction = (View) itemView.findViewById(R.id.company_address_action);

            titleTV = (TextView) itemView.findViewById(R.id.navigation_label_title);
            titleIM = (ImageView) itemView.findViewById(R.id.navigation_label_icno);

            itemIcno = (ImageView) itemView.findViewById(R.id.navigation_content_icon);
            itemName = (TextView) itemView.findViewById(R.id.name_text);
            itemAddress = (TextView) itemView.findViewById(R.id.address_text);
            itemLine = (View) itemView.findViewById(R.id.line_bottom);

        }

        /**
         * Rebinds the header from the activity's current home and company fields. Clicking an
         * address only sends navigation once that address exists, while the action buttons are
         * always active.
         */
        public void bindHeadView(){
            AppLog.logDebug("bindheadview");
            headHomeAddressAction.setOnClickListener(this);
            headCompanyAddressAction.setOnClickListener(this);
            // The POI name is shown when present, otherwise the full address.
            if (mHomePosition != null){
                if (!TextUtils.isEmpty(mHomePosition.getCoordinatesPoi())) {
                    headHomeAddressStreet.setText(mHomePosition.getCoordinatesPoi());
                } else {
                    headHomeAddressStreet.setText(mHomePosition.getAddress());
                }
                headHomeAddress.setOnClickListener(this);
            }
            if (mCompanyPosition != null){
                if (!TextUtils.isEmpty(mCompanyPosition.getCoordinatesPoi())) {
                    headCompanyAddressStreet.setText(mCompanyPosition.getCoordinatesPoi());
                } else {
                    headCompanyAddressStreet.setText(mCompanyPosition.getAddress());
                }
                headCompanyAddress.setOnClickListener(this);
            }
        }

        /**
         * p is the adapter position, one greater than the index of o in mData.
         */
        public void bindView(Item o, int p) {
            item = o;
            position = p;
            if (o instanceof DBCollectionItem){
                itemName.setText(((DBCollectionItem)o).collection.getAddressName());
                itemAddress.setText(((DBCollectionItem)o).collection.getAddress());
                itemIcno.setImageResource(R.mipmap.ic_navigation_location);
                // no bottom line when the next row is the separator
                if (mData.size() > position && mData.get(position).type == LABLE_LINE){
                    itemLine.setVisibility(View.GONE);
                }else {
                    itemLine.setVisibility(View.VISIBLE);
                }
                itemView.setOnClickListener(this);
            }else if (o instanceof SearchItem){
                itemName.setText(((SearchItem)o).search.getName());
                itemAddress.setText(((SearchItem)o).search.getAddress());
                itemIcno.setImageResource(R.mipmap.ic_navigation_history);
                itemLine.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(this);
            }else if (o.type == LABLE_COLLECTION){
                titleTV.setText(getString(R.string.collection_position_title));
                titleIM.setVisibility(View.INVISIBLE);
            }else if (o.type == LABLE_SEARCH){
                titleTV.setText(getString(R.string.home_navigation_history_label));
                titleIM.setVisibility(View.VISIBLE);
                titleIM.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            // One handler for every clickable view in every row type, dispatched by view id.
            if (view.getId() == R.id.home_address_action) {
                Bundle bundle = new Bundle();
                bundle.putString("from","home");
                Intent it = new Intent(SetNavigationActivity.this, SearchPoiActivity.class);
                it.putExtras(bundle);
                startActivityForResult(it, REQUEST_SET_HOME);
            }else if (view.getId() == R.id.company_address_action) {
                Bundle bundle = new Bundle();
                bundle.putString("from","company");
                Intent it = new Intent(SetNavigationActivity.this, SearchPoiActivity.class);
                it.putExtras(bundle);
                startActivityForResult(it, REQUEST_SET_COMPANY);
            }else if (view.getId() == R.id.home_address) {
                    setUsernavigation(mHomePosition);
            }else if (view.getId() == R.id.company_address) {
                setUsernavigation(mCompanyPosition);
            }else if (view.getId() == R.id.navigation_label_icno) {
                clearSearchHistoryData();
            }else if (view.getId() == R.id.navigation_content) {

                if (item instanceof DBCollectionItem) {
                    Bundle bundle = new Bundle();
                    bundle.putDouble("latitude", Double.valueOf(((DBCollectionItem)item).collection.getCoordinatesLat()));
                    bundle.putDouble("longitude", Double.valueOf(((DBCollectionItem)item).collection.getCoordinatesLng()));
                    bundle.putString("title", ((DBCollectionItem)item).collection.getAddressName());
                    bundle.putString("snippet", ((DBCollectionItem)item).collection.getAddress());
                    bundle.putLong("recordid", ((DBCollectionItem)item).collection.getRecordId());
                    AppHelper.startActivity(SetNavigationActivity.this, SendPoiActivity.class, bundle);
                }else if (item instanceof SearchItem){
                    Bundle bundle = new Bundle();
                    bundle.putDouble("latitude", ((SearchItem)item).search.getLatitude());
                    bundle.putDouble("longitude", ((SearchItem)item).search.getLongitude());
                    bundle.putString("title", ((SearchItem)item).search.getName());
                    bundle.putString("snippet", ((SearchItem)item).search.getAddress());
                    AppHelper.startActivity(SetNavigationActivity.this, SendPoiActivity.class, bundle);
                    // Runs after SendPoiActivity is started, moving the tapped entry to a fresh
                    // timestamp in the history.
                    saveHistorySerachData(((SearchItem)item).search);
                }
            }
        }

        /**
         * Keeps one history entry per longitude. Any entry matching the longitude as a string is
         * deleted, then this one is saved with the current time.
         */
        private void saveHistorySerachData(DBSearchPoi poiModle){
            DBManager dbManager = DBManager.getInstance(MiDrive.getAppContext());
            DBSearchPoi searchPoi = dbManager.queryIsSaveByLng(String.valueOf(poiModle.getLongitude()));
            if (searchPoi != null){
                dbManager.deleteSearchPoiByLng(searchPoi);
            }
            poiModle.setTime(System.currentTimeMillis());
            dbManager.saveSearchPoiList(poiModle);
        }
    }

    /**
     * Adapter over mData with one extra leading header row.
     */
    public class MyAdapter extends RecyclerView.Adapter<VideoHolder> {

        @Override
        public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            VideoHolder holder;
            // The view type chooses the layout. Anything not label, item or head gets the
            // separator layout.
            if (viewType == NAVIGATION_TYPE_LABEL) {
                holder = new VideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_navigation_label, parent, false));
            } else if (viewType == NAVIGATION_TYPE_ITEM) {
                holder = new VideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_navigation_content, parent, false));
            } else if (viewType == NAVIGATION_TYPE_HEAD){
                holder = new VideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_navigation_header, parent, false));
            }else {
                holder = new VideoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_navigation_line, parent, false));
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(VideoHolder holder, int position) {
            // Position 0 binds the header; every other position binds mData at index position - 1.
            if(position == 0) {
                holder.bindHeadView();
            }else {
                holder.bindView(mData.get(position-1), position);
            }
        }

        @Override
        public int getItemCount() {
            // Plus one for the header, so an empty mData still shows one row.
            return mData.size()+1;
        }

        @Override
        public int getItemViewType(int position) {
            // For example, with mData = [collection label, collection item], position 0 is HEAD,
            // position 1 is LABEL and position 2 is ITEM, because that item's type is 0.
            return position == 0 ? NAVIGATION_TYPE_HEAD : (mData.get(position-1).type == LABLE_COLLECTION || mData.get(position-1).type == LABLE_SEARCH) ? NAVIGATION_TYPE_LABEL : mData.get(position-1).type == LABLE_LINE ? NAVIGATION_TYPE_LINE : NAVIGATION_TYPE_ITEM;
        }
    }
}
