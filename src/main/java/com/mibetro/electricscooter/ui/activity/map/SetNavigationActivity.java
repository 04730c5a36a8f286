/*
 * Shows a navigation screen where the user picks a home, company, favourite or recent destination
 * and pushes it to the bound device. On creation, the saved home and company positions are read
 * from the local database while a network request fetches general and favourite positions. When
 * that response carries data, it replaces both database tables and the home/company fields.
 * refreshList flattens favourites and search history from the database into the shared items list.
 * NavigationAdapter shows that list below a fixed header row at adapter position 0, so adapter
 * position p maps to items index p-1.
 */
package com.mibetro.electricscooter.ui.activity.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.manager.DbService;
import com.mibetro.electricscooter.model.DBCollectionposition;
import com.mibetro.electricscooter.model.DBGeneralposition;
import com.mibetro.electricscooter.model.DBSearchPoi;
import com.mibetro.electricscooter.model.GeneralAndCollectionPosition;
import com.mibetro.electricscooter.positionservice.GeneralAndCollectionPositionService;
import com.mibetro.electricscooter.positionservice.NavigationSetService;
import com.mibetro.electricscooter.positionservice.UpdateGeneralPositionService;
import com.mibetro.electricscooter.ui.activity.BaseDeviceActivity;
import com.mibetro.midrive.base.map.model.PoiEntity;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.LoadingDialog;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.AppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置导航
 */
public class SetNavigationActivity extends BaseDeviceActivity implements View.OnClickListener {
    private View searchLayout;

    /**
     * Singleton database service used for every local read and write on this screen, including the
     * view holder's history updates.
     */
    private DbService positionManager;
    /**
     * Saved general position of type 1 with a non-null latitude; while null, the header offers to
     * set a home address instead of sending one.
     */
    private DBGeneralposition homePosition;
    /**
     * Same as homePosition but for position type 2.
     */
    private DBGeneralposition companyPosition;
    private RecyclerView recyclerView;
    private NavigationAdapter adapter;
    /**
     * Flattened rows below the header: group labels, favourite and history entries, and the
     * separator row. refreshList rebuilds it in place, and the adapter reads it with a one-row
     * offset.
     */
    private List<NavigationItem> items = new ArrayList<>();

    /**
     * Request codes for SearchPoiActivity; onActivityResult maps them to position types 1 and 2
     * for savePosition.
     */
    private static final int REQUEST_HOME_ADDRESS = 1;
    private static final int REQUEST_COMPANY_ADDRESS = 2;

    /**
     * RecyclerView view types returned by getItemViewType. They share numbers with the label types
     * below but are only compared against viewType, never against NavigationItem.type.
     */
    private static final int ITEM_TYPE_COLLECTION = 1;
    private static final int ITEM_TYPE_HISTORY = 2;
    private static final int ITEM_TYPE_HEADER = 3;

    /**
     * Values stored in NavigationItem.type for the two group label rows; CollectionItem and
     * HistoryItem leave type at its default of 0.
     */
    private static final int LABEL_TYPE_COLLECTION = 1;
    private static final int LABEL_TYPE_HISTORY = 2;

    // 收藏与历史两组之间的分隔行
    private static final int ROW_TYPE_HEADER = 3;
    // 分隔行的视图类型
    private static final int ROW_TYPE_LINE = 4;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_navigation);
        positionManager = DbService.getInstance(this);
        initViews();
        // loadPositions only starts the request, so the loop below fills the header from the cache
        // first. A later non-empty response overwrites both fields.
        loadPositions();
        List<DBGeneralposition> dbGeneralpositions = positionManager.getGeneralPositions();
        if (dbGeneralpositions != null && dbGeneralpositions.size() > 0) {
            for (DBGeneralposition position : dbGeneralpositions) {
                // Type 1 is home and type 2 is company, matching the codes savePosition sends. A
                // row without latitude is skipped, so the header treats it as unset, and if
                // several rows match, the last one wins.
                if (position.getPositionType() == 1
                        && position.getCoordinatesLat() != null) {
                    homePosition = position;
                } else if (position.getPositionType() == 2
                        && position.getCoordinatesLat() != null) {
                    companyPosition = position;
                }
            }
        }
    }

    private void initViews() {
        setTitle(getString(R.string.elst_navigation_send_pos));
        searchLayout = findViewById(R.id.search_layout);
        searchLayout.setOnClickListener(this);
        recyclerView = findViewById(R.id.history_and_collection_list);
        adapter = new NavigationAdapter();
        // 取消动画
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    private void loadPositions() {
        // The spinner is hidden in both callbacks, so every request ends with it dismissed.
        showCircleProgress();
        GeneralAndCollectionPositionService service = new GeneralAndCollectionPositionService(this, new ResponseListener<GeneralAndCollectionPosition>() {
            @Override
            public void onResponse(GeneralAndCollectionPosition data) {
                hideCircleProgress();
                // An answer with both lists empty leaves the local tables and the list untouched,
                // so cached data stays on screen.
                if (!data.getGeneralpositionList().isEmpty() || !data.getCollectionpositionList().isEmpty()) {
                    List<DBGeneralposition> dbGeneralpositions = data.getGeneralpositionList();
                    List<DBCollectionposition> collectionpositionList = data.getCollectionpositionList();
                    // The table is cleared before re-saving so that positions missing from the
                    // answer disappear locally. Home and company are reset so that a type absent
                    // from the answer becomes unset again.
                    positionManager.clearGeneralPositions();
                    homePosition = null;
                    companyPosition = null;
                    for (DBGeneralposition dbGeneralposition : dbGeneralpositions) {
                        positionManager.saveGeneralPosition(dbGeneralposition);

                        if (dbGeneralposition.getPositionType() == 1
                                && dbGeneralposition.getCoordinatesLat() != null) {
                            homePosition = dbGeneralposition;
                        } else if (dbGeneralposition.getPositionType() == 2
                                && dbGeneralposition.getCoordinatesLat() != null) {
                            companyPosition = dbGeneralposition;
                        }
                    }
                    positionManager.clearCollectionPositions();
                    for (DBCollectionposition collectionposition : collectionpositionList) {
                        positionManager.saveCollectionPosition(collectionposition);
                    }
                    // notifyDataSetChanged inside refreshList also rebinds the header, so the new
                    // home and company positions show up.
                    refreshList();
                }
            }

            @Override
            public void onError(int code, String msg) {
                hideCircleProgress();
                showSnack(msg);
            }
        });
        service.requestGeneralAndCollectionPosition();
    }

    /**
     * Rebuilds items from the search history and favourite tables. Example with 2 favourites and 3
     * history entries: favourites label, 2 favourites, separator, history label, 3 history rows
     * gives 8 items, and getItemCount then reports 9 with the header.
     */
    private void refreshList() {
        if (items.size() != 0) {
            items.clear();
        }
        List<DBSearchPoi> usedPositions = positionManager.getSearchPois();
        List<DBCollectionposition> collectionPositions = positionManager.getCollectionPositions();
        // With both sources empty, items stays empty and only the header row is shown.
        if (!usedPositions.isEmpty() || !collectionPositions.isEmpty()) {
            if (!collectionPositions.isEmpty() && usedPositions.isEmpty()) {
                items.add(new NavigationItem(LABEL_TYPE_COLLECTION));
                for (DBCollectionposition position : collectionPositions) {
                    items.add(new CollectionItem(position));
                }
            } else if (!usedPositions.isEmpty() && collectionPositions.isEmpty()) {
                items.add(new NavigationItem(LABEL_TYPE_HISTORY));
                for (DBSearchPoi position : usedPositions) {
                    items.add(new HistoryItem(position));
                }
            } else {
                items.add(new NavigationItem(LABEL_TYPE_COLLECTION));
                for (DBCollectionposition position : collectionPositions) {
                    items.add(new CollectionItem(position));
                }
                // getItemViewType maps the separator to ROW_TYPE_LINE, and it is followed directly
                // by the history label.
                items.add(new NavigationItem(ROW_TYPE_HEADER));
                items.add(new NavigationItem(LABEL_TYPE_HISTORY));
                for (DBSearchPoi position : usedPositions) {
                    items.add(new HistoryItem(position));
                }
            }
        }
        // A full rebind is used because row positions shift whenever group sizes change.
        adapter.notifyDataSetChanged();
    }


    /**
     * Asks before wiping all search history; cancel has a null listener, so only confirm changes
     * data.
     */
    public void showClearHistoryDialog() {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setMessageText(getString(R.string.elst_navigation_history_delete_alert));
        dialog.setLeftButton(getString(R.string.cancel), null);
        dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positionManager.clearSearchPois();
                // Rebuilding right away removes the history label and rows, leaving favourites
                // alone or just the header.
                refreshList();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked place arrives as a PoiEntity under the extra "data"; type 1 is home and type
        // 2 is company. Results that are not RESULT_OK are ignored.
        if (requestCode == REQUEST_HOME_ADDRESS && resultCode == RESULT_OK) {
            PoiEntity entity = data.getParcelableExtra("data");
            savePosition(entity, (short) 1);
        } else if (requestCode == REQUEST_COMPANY_ADDRESS && resultCode == RESULT_OK) {
            PoiEntity entity = data.getParcelableExtra("data");
            savePosition(entity, (short) 2);
        }
    }

    @Override
    public void onClick(View v) {
        // This free search is started without a request code, so nothing comes back through
        // onActivityResult; the list is rebuilt in onResume on return.
        if (v.getId() == R.id.search_layout) {
            Intent intent = createIntent(SearchPoiActivity.class);
            intent.putExtra("from", "search");
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.logDebug("SetnavigationAct OnResume");
        // Rebuilding on every resume picks up history saved by SearchPoiActivity or by row taps on
        // this screen.
        refreshList();
    }

    /**
     * Pushes one saved position to the current device. A null position is ignored, and without a
     * device ID only a message is shown. The stored latitude and longitude strings are parsed with
     * Double.valueOf before the call, and the poi name is sent along with the address.
     */
    private void sendPosition(DBGeneralposition position) {
        if (position == null) {
            return;
        }
        String deviceid = getDeviceID();
        if (TextUtils.isEmpty(deviceid)) {
            showSnack(getString(R.string.elst_navigation_no_device));
            return;
        }
        // Each send gets its own loading dialog, which is dismissed in both callbacks.
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        NavigationSetService service = new NavigationSetService(this, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean data) {
                loadingDialog.dismiss();
                showSnack(getString(R.string.send_success));
            }

            @Override
            public void onError(int code, String msg) {
                loadingDialog.dismiss();
                showSnack(msg);
            }
        });
        service.setNavigation(deviceid,
                Double.valueOf(position.getCoordinatesLat()),
                Double.valueOf(position.getCoordinatesLng()),
                position.getAddress(),
                position.getCoordinatesPoi());
    }

    /**
     * Uploads the chosen place as the general position of the given type, with every value sent as
     * a string (type 1 becomes "1"). The server's reply, not the input entity, is cached and
     * becomes homePosition or companyPosition. Only adapter position 0 is rebound, because the
     * header is the only row that shows them.
     */
    private void savePosition(final PoiEntity entity, final Short type) {
        showCircleProgress();
        UpdateGeneralPositionService service = new UpdateGeneralPositionService(this, new ResponseListener<DBGeneralposition>() {
            @Override
            public void onResponse(DBGeneralposition data) {
                positionManager.saveGeneralPosition(data);
                if (data.getPositionType() == 1
                        && data.getCoordinatesLat() != null) {
                    homePosition = data;
                } else if (data.getPositionType() == 2
                        && data.getCoordinatesLat() != null) {
                    companyPosition = data;
                }
                adapter.notifyItemChanged(0);
                hideCircleProgress();
                showSnack(getString(R.string.change_success));
            }

            @Override
            public void onError(int code, String msg) {
                hideCircleProgress();
                showSnack(msg);
            }
        });
        service.updateGeneralPosition(String.valueOf(type), String.valueOf(entity.getLatitude()), String.valueOf(entity.getLongitude()), entity.getAddress(), entity.getName());
    }


    /**
     * Base row. type holds a LABEL_TYPE value or ROW_TYPE_HEADER for plain rows and stays 0 for
     * the subclasses, which getItemViewType then maps to ITEM_TYPE_HISTORY and the content layout.
     */
    public class NavigationItem {
        public int type;

        public NavigationItem() {
        }

        public NavigationItem(int type) {
            this.type = type;
        }
    }

    /**
     * Row for one search history entry; tapping it opens SendPoiActivity and re-saves the entry
     * with the current time.
     */
    public class HistoryItem extends NavigationItem {
        public DBSearchPoi historyPoi;

        public HistoryItem(DBSearchPoi historyPoi) {
            super();
            this.historyPoi = historyPoi;
        }
    }

    /**
     * Row for one favourite position; tapping it opens SendPoiActivity with its record id.
     */
    public class CollectionItem extends NavigationItem {
        public DBCollectionposition collectionPosition;

        public CollectionItem(DBCollectionposition collectionPosition) {
            super();
            this.collectionPosition = collectionPosition;
        }
    }

    /**
     * Serves the items list with one extra leading header row; every lookup subtracts one from the
     * adapter position.
     */
    public class NavigationAdapter extends RecyclerView.Adapter<NavigationViewHolder> {
        @Override
        public void onBindViewHolder(@NonNull NavigationViewHolder holder, final int position) {
            // The raw adapter position is passed to bindItem so it can look up the previous row in
            // items.
            if (position == 0) {
                holder.bindHeader();
            } else {
                NavigationItem item = items.get(position - 1);
                holder.bindItem(item, position);
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return ITEM_TYPE_HEADER;
            }
            // Both label kinds share the label layout under ITEM_TYPE_COLLECTION.
            if (items.get(position - 1).type == LABEL_TYPE_COLLECTION || items.get(position - 1).type == LABEL_TYPE_HISTORY) {
                return ITEM_TYPE_COLLECTION;
            }
            if (items.get(position - 1).type == ROW_TYPE_HEADER) {
                return ROW_TYPE_LINE;
            }
            // Reached by CollectionItem and HistoryItem, whose type stays 0, so both use the
            // content layout.
            return ITEM_TYPE_HISTORY;
        }

        @NonNull
        @Override
        public NavigationViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            if (viewType == ITEM_TYPE_COLLECTION) {
                return new NavigationViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_navigation_label, viewGroup, false));
            } else if (viewType == ITEM_TYPE_HISTORY) {
                return new NavigationViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_navigation_content, viewGroup, false));
            } else if (viewType == ITEM_TYPE_HEADER) {
                return new NavigationViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_navigation_header, viewGroup, false));
            } else {
                // Only ROW_TYPE_LINE reaches this branch, because getItemViewType returns just
                // four values.
                return new NavigationViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_navigation_line, viewGroup, false));
            }
        }

        @Override
        public int getItemCount() {
            // The extra one counts the header row at position 0.
            return items.size() + 1;
        }
    }

    /**
     * One holder class serves all four layouts. findViewById returns null for ids missing from the
     * inflated layout, so each field is only usable for its own view type, and bindHeader and
     * bindItem touch only the views of their layout.
     */
    public class NavigationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View homeLayout;
        private TextView homeStreet;
        private View homeAction;
        private View homeArrow;
        private View homeEdit;

        private View companyLayout;
        private TextView companyStreet;
        private View companyAction;
        private View companyArrow;
        private View companyEdit;

        private View lineBottom;

        private TextView labelTitle;
        private ImageView labelIcon;

        private ImageView contentIcon;
        private TextView nameText;
        private TextView addressText;
        /**
         * Row bound last; onClick reads it for label and content taps.
         */
        private NavigationItem item;
        int position;


        public NavigationViewHolder(@NonNull View itemView) {
            super(itemView);
            homeLayout = itemView.findViewById(R.id.home_address);
            companyLayout = itemView.findViewById(R.id.company_address);
            homeStreet = itemView.findViewById(R.id.home_address_street);
            homeAction = itemView.findViewById(R.id.home_address_action);
            homeArrow = itemView.findViewById(R.id.home_address_arrow);
            homeEdit = itemView.findViewById(R.id.home_address_edit);

            companyStreet = itemView.findViewById(R.id.company_address_street);
            companyAction = itemView.findViewById(R.id.company_address_action);
            companyArrow = itemView.findViewById(R.id.company_address_arrow);
            companyEdit = itemView.findViewById(R.id.company_address_edit);

            labelTitle = itemView.findViewById(R.id.navigation_label_title);
            labelIcon = itemView.findViewById(R.id.navigation_label_icno);
            contentIcon = itemView.findViewById(R.id.navigation_content_icon);
            nameText = itemView.findViewById(R.id.name_text);
            addressText = itemView.findViewById(R.id.address_text);
            lineBottom = itemView.findViewById(R.id.line_bottom);
        }

        /**
         * Listeners are set on every bind. The action view always opens the search, while tapping
         * the whole row sends a saved position or falls back to the search when none is set.
         */
        public void bindHeader() {
            AppLog.logDebug("bindheadview");
            homeAction.setOnClickListener(this);
            companyAction.setOnClickListener(this);
            // With a saved position, the edit view replaces the arrow and the street text shows
            // the position's poi name.
            if (homePosition != null) {
                homeArrow.setVisibility(View.GONE);
                homeEdit.setVisibility(View.VISIBLE);
                homeStreet.setText(homePosition.getCoordinatesPoi());
            } else {
                homeArrow.setVisibility(View.VISIBLE);
                homeEdit.setVisibility(View.GONE);
            }
            if (companyPosition != null) {
                companyArrow.setVisibility(View.GONE);
                companyEdit.setVisibility(View.VISIBLE);
                companyStreet.setText(companyPosition.getCoordinatesPoi());
            } else {
                companyArrow.setVisibility(View.VISIBLE);
                companyEdit.setVisibility(View.GONE);
            }
            homeLayout.setOnClickListener(this);
            companyLayout.setOnClickListener(this);
        }

        public void bindItem(NavigationItem item, final int position) {
            this.item = item;
            this.position = position;
            if (item instanceof CollectionItem) {
                nameText.setText(((CollectionItem) item).collectionPosition.getAddressName());
                addressText.setText(((CollectionItem) item).collectionPosition.getAddress());
                contentIcon.setImageResource(R.mipmap.ic_navigation_location);
                // position-2 is the items index of the previous row, since this row is at
                // position-1. The first row under its label hides lineBottom and the rest show it.
                // Example: adapter position 2 holds items[1], and items[0] is the favourites
                // label, so the line is hidden.
                if (items.get(position - 2).type == LABEL_TYPE_COLLECTION) {
                    lineBottom.setVisibility(View.GONE);
                } else {
                    lineBottom.setVisibility(View.VISIBLE);
                }
                itemView.setOnClickListener(this);
            } else if (item instanceof HistoryItem) {
                nameText.setText(((HistoryItem) item).historyPoi.getName());
                addressText.setText(((HistoryItem) item).historyPoi.getAddress());
                contentIcon.setImageResource(R.mipmap.ic_navigation_history);
                if (items.get(position - 2).type == LABEL_TYPE_HISTORY) {
                    lineBottom.setVisibility(View.GONE);
                } else {
                    lineBottom.setVisibility(View.VISIBLE);
                }
                itemView.setOnClickListener(this);
            } else if (item.type == LABEL_TYPE_COLLECTION) {
                labelTitle.setText(getString(R.string.elst_collection_position_title));
                // INVISIBLE keeps the icon's space but hides it, and no listener is set, so only
                // the history label offers the clear action.
                labelIcon.setVisibility(View.INVISIBLE);
            } else if (item.type == LABEL_TYPE_HISTORY) {
                labelTitle.setText(getString(R.string.elst_navigation_history_label));
                labelIcon.setVisibility(View.VISIBLE);
                labelIcon.setOnClickListener(this);
            }
        }

        /**
         * Moves a history entry to the current time: any record with the same longitude string is
         * deleted, then the entry gets the current time and is added again.
         */
        private void saveHistory(DBSearchPoi pois) {
            DbService manager = DbService.getInstance(SetNavigationActivity.this);
            DBSearchPoi searchPoi = manager.findSearchPoiByLongitude(String.valueOf(pois.getLongitude()));
            if (searchPoi != null) {
                manager.deleteSearchPoi(searchPoi);
            }
            pois.setTime(System.currentTimeMillis());
            manager.addSearchPoi(pois);
        }

        @Override
        public void onClick(View v) {
            // The action views always start a search for a result, whose code later decides which
            // position type is saved.
            if (v.getId() == R.id.home_address_action) {
                Intent intent = createIntent(SearchPoiActivity.class);
                intent.putExtra("from", "home");
                startActivityForResult(intent, REQUEST_HOME_ADDRESS);
            } else if (v.getId() == R.id.company_address_action) {
                Intent intent = createIntent(SearchPoiActivity.class);
                intent.putExtra("from", "company");
                startActivityForResult(intent, REQUEST_COMPANY_ADDRESS);
            } else if (v.getId() == R.id.home_address) {
                if (homePosition != null) {
                    sendPosition(homePosition);
                } else {
                    Intent intent = createIntent(SearchPoiActivity.class);
                    intent.putExtra("from", "home");
                    startActivityForResult(intent, REQUEST_HOME_ADDRESS);
                }
            } else if (v.getId() == R.id.company_address) {
                if (companyPosition != null) {
                    sendPosition(companyPosition);
                } else {
                    Intent intent = createIntent(SearchPoiActivity.class);
                    intent.putExtra("from", "company");
                    startActivityForResult(intent, REQUEST_COMPANY_ADDRESS);
                }
            } else if (v.getId() == R.id.navigation_label_icno) {
                // Guard on the label type; the listener is only attached for the history label
                // anyway.
                if (item.type != LABEL_TYPE_COLLECTION) {
                    showClearHistoryDialog();
                }
            } else if (v.getId() == R.id.navigation_content) {

                // Favourite coordinates are stored as strings and parsed with Double.valueOf,
                // while history entries already provide numbers. Only favourites pass a recordid.
                if (item instanceof CollectionItem) {
                    Intent intent = createIntent(com.mibetro.electricscooter.ui.activity.map.SendPoiActivity.class);
                    intent.putExtra("latitude", Double.valueOf(((CollectionItem) item).collectionPosition.getCoordinatesLat()));
                    intent.putExtra("longitude", Double.valueOf(((CollectionItem) item).collectionPosition.getCoordinatesLng()));
                    intent.putExtra("title", ((CollectionItem) item).collectionPosition.getAddressName());
                    intent.putExtra("snippet", ((CollectionItem) item).collectionPosition.getAddress());
                    intent.putExtra("recordid", ((CollectionItem) item).collectionPosition.getRecordId());
                    startActivity(intent);
                } else if (item instanceof HistoryItem) {
                    Intent intent = createIntent(com.mibetro.electricscooter.ui.activity.map.SendPoiActivity.class);
                    intent.putExtra("latitude", ((HistoryItem) item).historyPoi.getLatitude());
                    intent.putExtra("longitude", ((HistoryItem) item).historyPoi.getLongitude());
                    intent.putExtra("title", ((HistoryItem) item).historyPoi.getName());
                    intent.putExtra("snippet", ((HistoryItem) item).historyPoi.getAddress());
                    startActivity(intent);
                    // saveHistory runs after the activity start is requested, so the updated
                    // history appears when this screen resumes.
                    saveHistory(((HistoryItem) item).historyPoi);
                }
            }
        }
    }
}
