/*
 * Shows a screen for sending a destination to the linked device: a fixed header with home and
 * company addresses, then saved collection positions and search history. Positions are read from
 * the local DbService in onCreate and refreshed from the server by loadPositions, which overwrites
 * the local tables and calls refreshItems. refreshItems rebuilds the flat navigationItems list,
 * and NavigationAdapter shows each entry one slot below its index because adapter position 0 is
 * the header. Header taps either send the stored address or open SearchPoiActivity for a result
 * that savePosition uploads and stores.
 */
package com.mibetro.smartmirror.ui.activity.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.base.map.model.PoiEntity;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.ui.view.LoadingDialog;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.smartmirror.R;
import com.mibetro.smartmirror.navigation.SetNavigationService;
import com.mibetro.smartmirror.network.service.GeneralAndCollectionPositionService;
import com.mibetro.smartmirror.network.service.UpdateGeneralPositionService;
import com.mibetro.smartmirror.database.DbService;
import com.mibetro.smartmirror.database.DeviceRepository;
import com.mibetro.electricscooter.model.DBCollectionposition;
import com.mibetro.electricscooter.model.DBGeneralposition;
import com.mibetro.electricscooter.model.DBSearchPoi;
import com.mibetro.smartmirror.model.GeneralAndCollectionPosition;
import com.mibetro.smartmirror.ui.BaseActivity;
import com.mibetro.smartmirror.util.MirrorHelper;

import java.util.ArrayList;
import java.util.List;

public class SetNavigationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for the SearchPoiActivity pickers; onActivityResult maps them to position type
     * 1 (home) and 2 (company).
     */
    private static final int REQUEST_CODE_HOME = 0x01;
    private static final int REQUEST_CODE_COMPANY = 0x02;

    private View searchLayout;
    private RecyclerView navigationList;
    private NavigationAdapter navigationAdapter;

    private DeviceRepository settingDatabase;
    /**
     * Set only from positions whose latitude is non-null, so a non-null value can be sent or shown
     * directly; bindHeaderView reads it.
     */
    private DBGeneralposition homePosition;
    private DBGeneralposition companyPosition;
    private DbService positionDao;

    /**
     * Flat rows below the header: index i is shown at adapter position i + 1, and bindItem looks
     * back two adapter positions into this list.
     */
    List<NavigationItem> navigationItems = new ArrayList<>();


    /**
     * positionType values in DBGeneralposition that pick out the home and company entries.
     */
    private static final int POSITION_TYPE_HOME = 1;
    private static final int POSITION_TYPE_COMPANY = 2;

    /**
     * Equals VIEW_TYPE_HEADER (3), so an item created with VIEW_TYPE_HEADER is drawn with the line
     * layout by getItemViewType.
     */
    private static final int ITEM_TYPE_SEPARATOR = 3;

    /**
     * These values serve as both item types and view types: as item types, LABEL marks the
     * collection title and CONTENT marks the history title, and both use the label layout. Items
     * of type 0 (collection and history rows) fall through to VIEW_TYPE_CONTENT.
     */
    private static final int VIEW_TYPE_LABEL = 0x01;
    private static final int VIEW_TYPE_CONTENT = 0x02;
    private static final int VIEW_TYPE_HEADER = 0x03;
    private static final int VIEW_TYPE_LINE = 0x04;

    /**
     * Row model whose type chooses the layout; the no-argument constructor leaves type at 0, which
     * getItemViewType maps to the content layout.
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
     * Row for one saved collection position; its type stays 0, so it uses the content layout.
     */
    public class CollectionItem extends NavigationItem {
        public DBCollectionposition collectionPosition;

        public CollectionItem(DBCollectionposition collectionPosition) {
            super();
            this.collectionPosition = collectionPosition;
        }
    }

    /**
     * Row for one search-history entry; its type stays 0, so it uses the content layout.
     */
    public class HistoryItem extends NavigationItem {

        public DBSearchPoi searchPoi;
        public HistoryItem(DBSearchPoi dbSearchPoi) {
            super();
            this.searchPoi = dbSearchPoi;
        }
    }

    /**
     * Sets up the list; the adapter must exist before refreshItems runs in onResume, because
     * refreshItems calls notifyDataSetChanged on it.
     */
    private void initViews() {
        setTitle(getString(R.string.sm_navigation_send_pos));
        searchLayout = findViewById(R.id.search_layout);
        searchLayout.setOnClickListener(this);
        navigationList = findViewById(R.id.history_and_collection_list);
        navigationAdapter = new NavigationAdapter();
        // With no item animator, notifyItemChanged(0) after a save redraws the header without a
        // change animation.
        navigationList.setItemAnimator(null);
        navigationList.setLayoutManager(new LinearLayoutManager(this));
        navigationList.setHasFixedSize(true);
        navigationList.setAdapter(navigationAdapter);
    }

    /**
     * Fetches general and collection positions from the server and replaces the local copies; if
     * both returned lists are empty, the local data and the list are left as they are.
     */
    private void loadPositions() {
        showCircleProgress();
        GeneralAndCollectionPositionService service = new GeneralAndCollectionPositionService(this, new ResponseListener<GeneralAndCollectionPosition>() {
            @Override
            public void onResponse(GeneralAndCollectionPosition response) {
                hideCircleProgress();
                if (response.getGeneralpositionList().isEmpty() && response.getCollectionpositionList().isEmpty()) {
                } else {
                    List<DBGeneralposition> todoGeneralPositions = response.getGeneralpositionList();
                    List<DBCollectionposition> todoCollectionPositions = response.getCollectionpositionList();
                    // Clears the table before saving, so stale home/company rows do not survive.
                    // The fields are reset so that a type missing from the response leaves them
                    // null.
                    positionDao.clearGeneralPositions();
                    homePosition = null;
                    companyPosition = null;
                    for (DBGeneralposition generalpositionList :todoGeneralPositions) {
                        positionDao.saveGeneralPosition(generalpositionList);
                        // A later entry of the same type overwrites an earlier one, and entries
                        // with a null latitude are stored but never selected.
                        if (generalpositionList.getPositionType() == POSITION_TYPE_HOME && generalpositionList.getCoordinatesLat() != null) {
                            homePosition = generalpositionList;
                        } else if (generalpositionList.getPositionType() ==  POSITION_TYPE_COMPANY && generalpositionList.getCoordinatesLat() != null) {
                            companyPosition = generalpositionList;
                        }
                    }

                    positionDao.clearCollectionPositions();
                    for (DBCollectionposition collectionpositionList :todoCollectionPositions) {
                        positionDao.saveCollectionPosition(collectionpositionList);
                    }

                    // Rebuilds the rows from the freshly saved tables; the header at position 0 is
                    // rebound too, because refreshItems calls notifyDataSetChanged.
                    refreshItems();
                }
            }

            @Override
            public void onError(int httpcode, String message) {
                hideCircleProgress();
                showSnack(message);
            }
        });
        service.getGeneralAndCollectionPosition();
    }

    @Override
    public void onClick(View v) {
        // The search bar opens SearchPoiActivity with from=search and the device id as a normal
        // launch, so no result comes back here.
        if (v.getId() == R.id.search_layout) {
            Bundle bundle = new Bundle();
            bundle.putString("from", "search");
            bundle.putString("baseDeviceId", getDeviceID());
            AppHelper.startActivity(this, SearchPoiActivity.class, bundle);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The DbService instance must be assigned before loadPositions and the local read below
        // use it.
        settingDatabase = DeviceRepository.getInstance(this);
        setContentView(R.layout.activity_set_navigation);
        positionDao = DbService.getInstance(this);
        initViews();
        // The network request only starts here. The following synchronous read fills home and
        // company from local storage so the header has values before any response arrives.
        loadPositions();

        // Repeats the same home/company selection rule as loadPositions, over the locally stored
        // rows.
        List<DBGeneralposition> generalpositions = positionDao.loadGeneralPositions();
        if (generalpositions != null && generalpositions.size() > 0) {
            for (DBGeneralposition todoGeneralpositionList :generalpositions) {
                if (todoGeneralpositionList.getPositionType() == POSITION_TYPE_HOME && todoGeneralpositionList.getCoordinatesLat() != null) {
                    homePosition = todoGeneralpositionList;
                } else if (todoGeneralpositionList.getPositionType() ==  POSITION_TYPE_COMPANY && todoGeneralpositionList.getCoordinatesLat() != null) {
                    companyPosition = todoGeneralpositionList;
                }
            }

        }

    }


    @Override
    public void onResume() {
        super.onResume();
        AppLog.logDebug("SetnavigationAct OnResume");
        // Rebuilds the rows on every resume, so history changes made in SearchPoiActivity or by
        // recordHistory appear on return.
        refreshItems();

    }

    /**
     * Builds the rows from the local tables. With 2 collections and 3 history entries the list is
     * LABEL, C, C, type 3, CONTENT, H, H, H: 8 items, 9 adapter rows. With both tables empty, only
     * the header is shown.
     */
    private void refreshItems() {
        if (navigationItems.size() != 0) {
            navigationItems.clear();
        }

        // History is read newest first, so the entry recordHistory re-times appears at the top.
        List<DBSearchPoi> searchPois = positionDao.loadSearchPoisByTimeDesc();
        List<DBCollectionposition> collectionPositions = positionDao.loadCollectionPositions();

        if (searchPois.isEmpty() && collectionPositions.isEmpty()) {
        } else if (!collectionPositions.isEmpty() && searchPois.isEmpty()) {
            // Only collections: the collection title row comes first, then its rows, with no
            // divider.
            navigationItems.add(new NavigationItem(VIEW_TYPE_LABEL));
            for (DBCollectionposition p : collectionPositions) {
                navigationItems.add(new CollectionItem(p));
            }
        } else if (!searchPois.isEmpty() && collectionPositions.isEmpty()) {
            // Only history: the history title row (type CONTENT) comes first, then its entries.
            navigationItems.add(new NavigationItem(VIEW_TYPE_CONTENT));
            for (DBSearchPoi searchPoi : searchPois) {
                navigationItems.add(new HistoryItem(searchPoi));
            }
        } else {
            navigationItems.add(new NavigationItem(VIEW_TYPE_LABEL));
            for (DBCollectionposition p : collectionPositions) {
                navigationItems.add(new CollectionItem(p));
            }
            // Type 3 is matched as ITEM_TYPE_SEPARATOR by getItemViewType, so this entry is drawn
            // with the line layout between the two sections.
            navigationItems.add(new NavigationItem(VIEW_TYPE_HEADER));

            navigationItems.add(new NavigationItem(VIEW_TYPE_CONTENT));
            for (DBSearchPoi searchPoi : searchPois) {
                navigationItems.add(new HistoryItem(searchPoi));
            }
        }
        navigationAdapter.notifyDataSetChanged();
    }

    /**
     * Sends a home or company address to the device. It returns without a request if the position
     * is null or no device id is available, and shows a snack naming the product form in the
     * second case.
     */
    private void sendPositionToDevice(DBGeneralposition pos) {
        if (pos == null) {
            return;
        }
        String deviceId = getDeviceID();
        if (TextUtils.isEmpty(deviceId)) {
            showSnack(getString(R.string.sm_navigation_no_device, MirrorHelper.getProductForm(getPlugin(), this)));
            return;
        }
        // The dialog stays open until the service reports success or error, and either callback
        // dismisses it.
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        SetNavigationService service = new SetNavigationService(this, new ResponseListener<Boolean>() {
            @Override
            public void onResponse(Boolean response) {
                loadingDialog.dismiss();
                showSnack(getString(R.string.send_success));
            }

            @Override
            public void onError(int httpcode, String message) {
                loadingDialog.dismiss();
                showSnack(message);
            }
        });
        // Coordinates are stored as strings and parsed to doubles here; home and company are only
        // assigned when their latitude is non-null.
        service.setNavigation(deviceId, Double.valueOf(pos.getCoordinatesLat()), Double.valueOf(pos.getCoordinatesLng()), pos.getAddress(), pos.getCoordinatesPoi());
    }

    /**
     * Asks for confirmation; only the confirm button clears all search history, then rebuilds the
     * rows. Cancel has no listener.
     */
    public void showClearHistoryDialog() {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setMessageText(getString(R.string.sm_navigation_history_delete_alert));
        dialog.setLeftButton(getString(R.string.cancel), null);
        dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positionDao.clearSearchPois();
                refreshItems();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; the picked PoiEntity comes back under the "data" extra and
        // the request code chooses type 1 or 2.
        if (requestCode == REQUEST_CODE_HOME && resultCode == RESULT_OK) {
            savePosition((PoiEntity)data.getParcelableExtra("data"), (short) 1);
        } else if (requestCode == REQUEST_CODE_COMPANY && resultCode == RESULT_OK) {
            savePosition((PoiEntity)data.getParcelableExtra("data"), (short) 2);
        }
    }

    /**
     * Uploads the picked place as a home or company position. The type is sent as text, so (short)
     * 1 becomes "1".
     */
    private void savePosition(PoiEntity poiEntity, final Short type) {
        showCircleProgress();
        UpdateGeneralPositionService service = new UpdateGeneralPositionService(this, new ResponseListener<DBGeneralposition>() {
            @Override
            public void onResponse(DBGeneralposition response) {
                // The server's returned record, not the picked PoiEntity, is what gets stored and
                // shown.
                positionDao.saveGeneralPosition(response);
                if (response.getPositionType() == 1 && response.getCoordinatesLat() != null) {
                    homePosition = response;
                } else if (response.getPositionType() == 2 && response.getCoordinatesLat() != null) {
                    companyPosition = response;
                }
                // Only adapter position 0, the header, shows home and company, so only that row is
                // rebound.
                navigationAdapter.notifyItemChanged(0);
                hideCircleProgress();
                showSnack(getString(R.string.change_success));
            }

            @Override
            public void onError(int httpcode, String message) {
                hideCircleProgress();
                showSnack(message);
            }
        });

        service.updateGeneralPosition(String.valueOf(type), String.valueOf(poiEntity.getLatitude()), String.valueOf(poiEntity.getLongitude()), poiEntity.getAddress(), poiEntity.getName());
    }

    /**
     * One holder class serves all four layouts. findViewById returns null for views absent from
     * the inflated layout, so each bind method only touches the fields its layout contains.
     */
    public class NavigationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View homeAddressLayout;
        private  View companyAddressLayout;
        private TextView homeAddressStreet;
        private  View homeAddressAction;
        private View homeAddressArrow;
        private View homeAddressEdit;

        private TextView companyAddressStreet;
        private View companyAddressAction;
        private View companyAddressArrow;
        private View companyAddressEdit;

        private TextView labelTitle;
        private ImageView labelIcon;

        private ImageView contentIcon;
        private TextView nameText;
        private TextView addressText;
        private View lineBottom;

        /**
         * The bound row model, read later in onClick to tell collection from history and label
         * from history title.
         */
        private NavigationItem item;
        int position;

        public NavigationViewHolder(View itemView) {
            super(itemView);

            homeAddressLayout = itemView.findViewById(R.id.home_address);
            companyAddressLayout = itemView.findViewById(R.id.company_address);

            homeAddressStreet = itemView.findViewById(R.id.home_address_street);
            homeAddressAction = itemView.findViewById(R.id.home_address_action);
            homeAddressArrow = itemView.findViewById(R.id.home_address_arrow);
            homeAddressEdit = itemView.findViewById(R.id.home_address_edit);

            companyAddressStreet = itemView.findViewById(R.id.company_address_street);
            companyAddressAction = itemView.findViewById(R.id.company_address_action);
            companyAddressArrow = itemView.findViewById(R.id.company_address_arrow);
            companyAddressEdit = itemView.findViewById(R.id.company_address_edit);

            labelTitle = itemView.findViewById(R.id.navigation_label_title);
            labelIcon = itemView.findViewById(R.id.navigation_label_icno);

            contentIcon = itemView.findViewById(R.id.navigation_content_icon);
            nameText = itemView.findViewById(R.id.name_text);
            addressText = itemView.findViewById(R.id.address_text);
            lineBottom = itemView.findViewById(R.id.line_bottom);
        }

        /**
         * Listeners are attached on every bind. A set address shows the edit icon and its POI
         * name; an unset one shows the arrow and leaves the street text unchanged.
         */
        public void bindHeaderView() {
            AppLog.logDebug("bindheadview");
            homeAddressAction.setOnClickListener(this);
            companyAddressAction.setOnClickListener(this);
            if (homePosition != null) {
                homeAddressArrow.setVisibility(View.GONE);
                homeAddressEdit.setVisibility(View.VISIBLE);
                homeAddressStreet.setText(homePosition.getCoordinatesPoi());
            } else {
                homeAddressArrow.setVisibility(View.VISIBLE);
                homeAddressEdit.setVisibility(View.GONE);
            }
            if (companyPosition != null) {
                companyAddressArrow.setVisibility(View.GONE);
                companyAddressEdit.setVisibility(View.VISIBLE);
                companyAddressStreet.setText(companyPosition.getCoordinatesPoi());
            } else {
                companyAddressArrow.setVisibility(View.VISIBLE);
                companyAddressEdit.setVisibility(View.GONE);
            }
            homeAddressLayout.setOnClickListener(this);
            companyAddressLayout.setOnClickListener(this);
        }

        /**
         * The position received is the adapter position, so position - 1 is this item's index and
         * position - 2 is the row above it.
         */
        public void bindItem(NavigationItem item, int position) {
            this.item = item;
            this.position = position;

            if (item instanceof CollectionItem) {
                nameText.setText(((CollectionItem)item).collectionPosition.getAddressName());
                addressText.setText(((CollectionItem)item).collectionPosition.getAddress());
                contentIcon.setImageResource(R.mipmap.ic_navigation_location);
                // The first entry right below its section label has no divider line
                if (navigationItems.get(position - 2).type == VIEW_TYPE_LABEL) {
                    lineBottom.setVisibility(View.GONE);
                } else {
                    lineBottom.setVisibility(View.VISIBLE);
                }
                itemView.setOnClickListener(this);
            } else if (item instanceof HistoryItem) {
                nameText.setText(((HistoryItem)item).searchPoi.getName());
                addressText.setText(((HistoryItem)item).searchPoi.getAddress());
                contentIcon.setImageResource(R.mipmap.ic_navigation_history);
                // The first history row follows the history title (type CONTENT), so its divider
                // is hidden; the later rows show it.
                if (navigationItems.get(position - 2).type == VIEW_TYPE_CONTENT) {
                    lineBottom.setVisibility(View.GONE);
                } else {
                    lineBottom.setVisibility(View.VISIBLE);
                }
                itemView.setOnClickListener(this);
            } else {
                // Title rows: the collection title has no icon, and the history title shows the
                // clear icon wired to onClick.
                if (item.type == VIEW_TYPE_LABEL) {
                    labelTitle.setText(getString(R.string.sm_collection_position_title));
                    labelIcon.setVisibility(View.INVISIBLE);
                } else if (item.type == VIEW_TYPE_CONTENT) {
                    labelTitle.setText(getString(R.string.sm_navigation_history_label));
                    labelIcon.setVisibility(View.VISIBLE);
                    labelIcon.setOnClickListener(this);
                }
            }
        }


        @Override
        public void onClick(View v) {
            // The action views always open the picker for editing, even when an address is already
            // set.
            if (v.getId() == R.id.home_address_action) {
                Bundle bundleHome = new Bundle();
                bundleHome.putString("from", "home");
                Intent intent = new Intent(SetNavigationActivity.this, SearchPoiActivity.class);
                intent.putExtras(bundleHome);
                startActivityForResult(intent, REQUEST_CODE_HOME);
            } else if (v.getId() == R.id.company_address_action) {
                Bundle bundleCompany = new Bundle();
                bundleCompany.putString("from", "company");
                Intent intent = new Intent(SetNavigationActivity.this, SearchPoiActivity.class);
                intent.putExtras(bundleCompany);
                startActivityForResult(intent, REQUEST_CODE_COMPANY);
            } else if (v.getId() == R.id.home_address) {
                if (homePosition != null) {
                    sendPositionToDevice(homePosition);
                } else {
                    Bundle bundleHome = new Bundle();
                    bundleHome.putString("from", "home");
                    Intent intent = new Intent(SetNavigationActivity.this, SearchPoiActivity.class);
                    intent.putExtras(bundleHome);
                    startActivityForResult(intent, REQUEST_CODE_HOME);
                }
            } else if (v.getId() == R.id.company_address) {
                if (companyPosition != null) {
                    sendPositionToDevice(companyPosition);
                } else {
                    Bundle bundleCompany = new Bundle();
                    bundleCompany.putString("from", "company");
                    Intent intent = new Intent(SetNavigationActivity.this, SearchPoiActivity.class);
                    intent.putExtras(bundleCompany);
                    startActivityForResult(intent, REQUEST_CODE_COMPANY);
                }
            } else if (v.getId() == R.id.navigation_label_icno) {
                // The icon is visible only on the history title, and this check limits the clear
                // dialog to that title.
                if (item.type != VIEW_TYPE_LABEL) {
                    showClearHistoryDialog();
                }
            } else if (v.getId() == R.id.navigation_content) {
                // Collection rows hold string coordinates, which are parsed here. They also pass
                // their record id, which history rows do not have.
                if (item instanceof CollectionItem) {
                    Bundle bundle = new Bundle();
                    bundle.putDouble("latitude", Double.valueOf(((CollectionItem) item).collectionPosition.getCoordinatesLat()));
                    bundle.putDouble("longitude", Double.valueOf(((CollectionItem) item).collectionPosition.getCoordinatesLng()));
                    bundle.putString("title", ((CollectionItem) item).collectionPosition.getAddressName());
                    bundle.putString("snippet", ((CollectionItem) item).collectionPosition.getAddress());
                    bundle.putLong("recordid", ((CollectionItem) item).collectionPosition.getRecordId());
                 bundle.putString("baseDeviceId", getDeviceID());
                     AppHelper.startActivity(SetNavigationActivity.this, SendPoiActivity.class, bundle);
                } else if (item instanceof HistoryItem) {
                    Bundle bundle = new Bundle();
                    bundle.putDouble("latitude", ((HistoryItem) item).searchPoi.getLatitude());
                    bundle.putDouble("longitude", ((HistoryItem) item).searchPoi.getLongitude());
                    bundle.putString("title", ((HistoryItem) item).searchPoi.getName());
                    bundle.putString("snippet", ((HistoryItem) item).searchPoi.getAddress());
                    bundle.putString("baseDeviceId", getDeviceID());
                    AppHelper.startActivity(SetNavigationActivity.this, SendPoiActivity.class, bundle);
                    // Called after the send screen is started, so the re-timed entry shows at the
                    // top once onResume rebuilds the list.
                    recordHistory(((HistoryItem) item).searchPoi);
                }
            }
        }

        // Moves the selected history entry to the top by re-inserting it with the current time
        private void recordHistory(DBSearchPoi searchPoi) {
            // The match is made by longitude text alone, so at most the one found row is removed
            // before the entry is re-inserted with the current time.
            DbService dbService = DbService.getInstance(SetNavigationActivity.this);
            DBSearchPoi poi = dbService.findSearchPoiByLongitude(String.valueOf(searchPoi.getLongitude()));
            if (poi != null) {
                dbService.deleteSearchPoi(poi);
            }
            searchPoi.setTime(System.currentTimeMillis());
            dbService.insertSearchPoi(searchPoi);
        }
    }

    public class NavigationAdapter extends RecyclerView.Adapter<NavigationViewHolder> {

        @Override
        public int getItemCount() {
            // One extra row for the home/company header at position 0. An empty navigationItems
            // still gives a count of 1.
            return navigationItems.size() + 1;
        }

        @Override
        public NavigationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // VIEW_TYPE_LINE and any other unmatched value inflate the divider layout.
            if (viewType == VIEW_TYPE_LABEL) {
                return new NavigationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_navigation_label, parent, false));
            } else if (viewType == VIEW_TYPE_CONTENT) {
                return new NavigationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_navigation_content, parent, false));
            } else if (viewType == VIEW_TYPE_HEADER){
                return new NavigationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_navigation_header, parent, false));
            } else {
                return new NavigationViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_navigation_line, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(NavigationViewHolder holder, int pos) {
            // The header is bound separately; every other row gets its model at pos - 1 and the
            // raw adapter position.
            if (pos == 0) {
                holder.bindHeaderView();
            } else {
                holder.bindItem(navigationItems.get(pos - 1), pos);
            }
        }

        // Position 0 is the home/company header; the list items follow it
        @Override
        public int getItemViewType(int position) {
            // Both title item types share the label layout, type 3 gets the divider, and type 0
            // rows (collection and history) get the content layout.
            if (position == 0) {
                return VIEW_TYPE_HEADER;
            } else  if ((navigationItems.get(position - 1).type == VIEW_TYPE_LABEL)
                    || (navigationItems.get(position - 1).type == VIEW_TYPE_CONTENT)) {
                return VIEW_TYPE_LABEL;
            } else if(navigationItems.get(position - 1).type == ITEM_TYPE_SEPARATOR) {
                return VIEW_TYPE_LINE;
            } else {
                // Reached by CollectionItem and HistoryItem, whose type stays 0.
                return VIEW_TYPE_CONTENT;
            }
        }
    }

}
