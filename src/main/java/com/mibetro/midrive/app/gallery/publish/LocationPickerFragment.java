/*
 * Lets the user choose a location for a publish page and returns it to the calling activity as a
 * RESULT_OK intent. The intent carries latitude, longitude, poiname and poi extras, or else a
 * useGpsLocation or noaddress flag. On view creation it reads the current choice from the
 * arguments, starts a location fix and lists nearby POIs found around that fix. The searching flag
 * switches PoiAdapter and PoiViewHolder between two sets of rows. One set is the results of a
 * debounced city search. The other is a header (optional GPS row, the always-present no-address
 * row, optional fixed-address row) followed by the nearby POIs. The map button opens the POI
 * selector page and forwards its result unchanged.
 */
package com.mibetro.midrive.app.gallery.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.AbstractAppActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.LocationManager2;
import com.mibetro.midrive.base.map.PoiManager;
import com.mibetro.midrive.base.map.listener.PoiDetailListener;
import com.mibetro.midrive.base.map.listener.PoiSearchListener;
import com.mibetro.midrive.base.map.model.PoiDetail;
import com.mibetro.midrive.base.map.model.PoiEntity;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.util.NavigationUtils;

import java.util.List;

@Route(path = "/app_third/publish/location")
public class LocationPickerFragment extends AbstractAppActivity implements View.OnClickListener, TextWatcher {

    public final static int requestLocationPicker = 0x01;
    /**
     * Request code passed when opening the POI selector; onActivityResult only forwards a result
     * that comes back with this code.
     */
    public final static int requestPoiSelector = 0x01;

    /**
     * Row view types for PoiAdapter: getItemViewType maps list positions to them, and bind and
     * returnSelectedLocation branch on them.
     */
    public final static int TYPE_GPS_ADDRESS = 0;
    public final static int TYPE_NO_ADDRESS = 1;
    public final static int TYPE_FIXED_ADDRESS = 2;
    public final static int TYPE_POI = 3;
    private View searchButton;
    private EditText searchEdit;
    private View clearButton;
    private View cancelButton;
    private RecyclerView recyclerView;

    /**
     * The latitude, longitude, poiName and poi fields hold the currently chosen fixed address, and
     * the gps fields hold the GPS location. Each is read as a String from the arguments and stays
     * null when the key is absent. hasFixedLocation and hasGpsLocation turn these values into the
     * presence of header rows.
     */
    private String latitude, longitude, poiName, poi, gpsLatitude, gpsLongitude, gpsPoi;
    /**
     * These flags mark which header row shows the selected check; a missing argument key reads as
     * false.
     */
    private boolean noAddress, useGpsLocation;

    private LocationManager2 locationManager;
    private PoiManager poiManager;
    private PoiAdapter adapter;

    /**
     * Results of the keyword search, shown only while searching; null before any search returns
     * and after clearSearch.
     */
    private List<PoiEntity> searchResults;
    /**
     * Nearby POIs around the location fix; null until loadNearbyPois gets an answer.
     */
    private List<PoiEntity> nearbyResults;
    /**
     * Keyword that produced searchResults; bind highlights it inside each result name.
     */
    private String keyword;

    /**
     * Drives item count, view types and binding, so it must be set before enterSearchMode or
     * exitSearchMode refresh the adapter.
     */
    private boolean searching = false;

    @Override
    public void onClick(View view) {
        // The flag is set first so that the refresh inside enterSearchMode already counts search
        // rows.
        if (view.getId() == R.id.search_clickable) {
            searching = true;
            enterSearchMode();
        } else if (view.getId() == R.id.edit_clear) {
            // Setting empty text fires afterTextChanged, which cancels any pending search and
            // calls clearSearch.
            searchEdit.setText(null);
            updateClearButton();
        } else if (view.getId() == R.id.edit_cancel) {
            // exitSearchMode also empties the edit text, so afterTextChanged clears the stored
            // search results as well.
            searching = false;
            exitSearchMode();
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both managers come from the application's map manager; the location manager is stopped
        // in onDestroy.
        locationManager = BaseApplication.from(getContext()).getMapManager().getLocationManager(getContext());
        poiManager = BaseApplication.from(getContext()).getMapManager().getPoiManager(getContext());
    }

    /**
     * With results and keyword dropped, getItemCount reports zero rows while the search box is
     * empty.
     */
    private void clearSearch() {
        searchResults = null;
        keyword = null;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        locationManager.stop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = getActivity();
        // The map button exists only when the host is a BaseProjectActivity; it opens the selector
        // page for a result.
        if (activity instanceof BaseProjectActivity) {

            ((BaseProjectActivity) activity).setMoreButton(R.mipmap.ic_location, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavigationUtils.startCommonPageForFragmentResult(LocationPickerFragment.this, "/app_third/publish/poiselector", null, requestPoiSelector);
                }
            });
        }

        // These keys must match the ones the caller writes and the ones returned in result
        // intents.
        if (getArguments() != null) {
            latitude = getArguments().getString("latitude");
            longitude = getArguments().getString("longitude");
            poiName = getArguments().getString("poiname");
            poi = getArguments().getString("poi");
            gpsLatitude = getArguments().getString("gpslatitude");
            gpsLongitude = getArguments().getString("gpslongitude");
            gpsPoi = getArguments().getString("gpspoi");
            noAddress = getArguments().getBoolean("noaddress");
            useGpsLocation = getArguments().getBoolean("useGpsLocation");
        }

        searchButton = view.findViewById(R.id.search_clickable);
        searchEdit = view.findViewById(R.id.edit_search);
        clearButton = view.findViewById(R.id.edit_clear);
        cancelButton = view.findViewById(R.id.edit_cancel);
        recyclerView = view.findViewById(R.id.recyclerView);
        searchButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(this);
        clearButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // The adapter has to exist before exitSearchMode below, which calls notifyDataSetChanged
        // on it.
        adapter = new PoiAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        searching = false;
        // Starts in the nearby list, with the title bar shown and the edit box disabled.
        exitSearchMode();

        startLocating();
    }

    private void startLocating() {
        locationManager.startLocation(new PoiDetailListener() {
            @Override
            public void onPoiSelected(PoiDetail poiDetail) {
                // A fix of exactly 0,0 is treated as no location, so no nearby search runs and the
                // list keeps only its header rows.
                if (poiDetail != null && (poiDetail.getLatitude() != 0 || poiDetail.getLongitude() != 0)) {
                    loadNearbyPois(poiDetail.getLatitude(), poiDetail.getLongitude());
                }
            }
        }, true);
    }

    @Override
    public String getTitle() {
        return getString(R.string.publish_add_position);
    }

    @Override
    public void createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        layoutInflater.inflate(R.layout.fragment_publish_location, viewGroup);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The selector's intent becomes this activity's result unchanged, so the caller reads the
        // same extras it would get from this page.
        if (requestCode == requestPoiSelector && resultCode == Activity.RESULT_OK && data != null && getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    private boolean hasGpsLocation() {
        // Both strings must be non-empty for the GPS row to appear; an empty string counts the
        // same as null.
        return !TextUtils.isEmpty(gpsLatitude) && !TextUtils.isEmpty(gpsLongitude);
    }

    private boolean hasFixedLocation() {
        // Both strings must be non-empty for the fixed-address row to appear.
        return !TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude);
    }

    private void loadNearbyPois(double lat, double lon) {
        poiManager.searchPoi(lat, lon, new PoiSearchListener() {
            @Override
            public void onSearchResult(String keyword, List<PoiEntity> results) {
                // Results are always stored, but the list is refreshed only outside search mode.
                // While searching, the adapter shows searchResults, and the stored list appears at
                // the refresh done by exitSearchMode. Errors are ignored, which keeps the previous
                // list.
                nearbyResults = results;
                if (!searching) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onSearchError(String keyword, int errCode) {

            }
        });
    }

    /**
     * Turns a tapped adapter position into a result and finishes the activity. Positions that are
     * out of range for the current list do nothing.
     */
    private void returnSelectedLocation(int position) {
        Intent intent = new Intent();
        if (searching) {
            if (searchResults != null && position >= 0 && position < searchResults.size()) {
                // The keyboard is hidden before finishing because it is open in search mode.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                PoiEntity entity = searchResults.get(position);
                // Coordinates are doubles turned into strings, matching the string form in which
                // arguments arrive.
                intent.putExtra("latitude", String.valueOf(entity.getLatitude()));
                intent.putExtra("longitude", String.valueOf(entity.getLongitude()));
                intent.putExtra("poiname", entity.getName());
                intent.putExtra("poi", entity.getAddress());
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        } else {
            if (adapter.getItemViewType(position) == TYPE_GPS_ADDRESS) {
                intent.putExtra("useGpsLocation", true);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else if (adapter.getItemViewType(position) == TYPE_NO_ADDRESS) {
                intent.putExtra("noaddress", true);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else if (adapter.getItemViewType(position) == TYPE_FIXED_ADDRESS) {
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                intent.putExtra("poiname", poiName);
                intent.putExtra("poi", poi);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                // Maps a list position to a nearbyResults index by subtracting the header rows:
                // one for GPS if present, one always for the no-address row, and one for the fixed
                // address if present. With GPS and a fixed address, position 3 gives index 0; with
                // neither, position 1 gives index 0.
                int actualPosition = position;
                if (hasGpsLocation()) {
                    actualPosition--;
                }
                actualPosition--;
                if (hasFixedLocation()) {
                    actualPosition--;
                }
                // The bounds check drops taps whose position no longer fits the current nearby
                // list.
                if (nearbyResults != null && actualPosition >= 0 && actualPosition < nearbyResults.size()) {
                    PoiEntity entity = nearbyResults.get(actualPosition);
                    intent.putExtra("latitude", String.valueOf(entity.getLatitude()));
                    intent.putExtra("longitude", String.valueOf(entity.getLongitude()));
                    intent.putExtra("poiname", entity.getName());
                    intent.putExtra("poi", entity.getAddress());
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }
        }

    }

    /**
     * Runs only when the host is a BaseProjectActivity; otherwise the views and the adapter are
     * left untouched.
     */
    private void exitSearchMode() {
        Activity activity = getActivity();
        if (activity instanceof BaseProjectActivity) {
            ((BaseProjectActivity) activity).showTitleBar();
            searchButton.setClickable(true);
            searchEdit.setEnabled(false);
            // Emptying the text here fires afterTextChanged, which clears the search results and
            // hides the clear button.
            searchEdit.setText(null);
            clearButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
            adapter.notifyDataSetChanged();
        }
    }

    private void enterSearchMode() {
        Activity activity = getActivity();
        if (activity instanceof BaseProjectActivity) {
            ((BaseProjectActivity) activity).hideTitleBar();
            searchButton.setClickable(false);
            searchEdit.setEnabled(true);
            searchEdit.requestFocus();
            // The clear button stays hidden until text is typed, because updateClearButton shows
            // it only then.
            cancelButton.setVisibility(View.VISIBLE);
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchEdit, 0);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        updateClearButton();
        // Debounces typing: each change removes the pending message 1 and posts a new one 100 ms
        // later, so only a pause of at least 100 ms starts a search. Typing "ab" within 100 ms
        // searches once, for "ab".
        mSafeHandler.removeMessages(1);
        if (searchEdit.getText().length() != 0) {
            mSafeHandler.sendEmptyMessageDelayed(1, 100);
        } else {
            // Empty text clears results at once instead of searching.
            clearSearch();
        }
    }

    private void updateClearButton() {
        // Outside search mode the clear button is always hidden, whatever the text.
        if (searching) {
            if (searchEdit.getText() != null && searchEdit.getText().length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        } else {
            clearButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Message 1 comes from afterTextChanged; the search uses the box text at the time the
        // message is handled.
        if (msg.what == 1) {
            poiManager.searchCity(searchEdit.getText().toString(), new PoiSearchListener() {
                @Override
                public void onSearchResult(String keyword, List<PoiEntity> results) {
                    // ignore results for a keyword that is no longer in the search box
                    if (keyword.equals(searchEdit.getText().toString())) {
                        showSearchResults(keyword, results);
                    }
                }

                @Override
                public void onSearchError(String keyword, int errCode) {

                }
            });
        }
    }

    private void showSearchResults(String keyword, List<PoiEntity> results) {
        // The keyword is stored with the results so that bind highlights the same text that
        // produced them.
        searchResults = results;
        this.keyword = keyword;
        adapter.notifyDataSetChanged();
    }



    /**
     * Binds one row of any type; all layouts share the name, info and selected ids. A click
     * returns the row's current adapter position through returnSelectedLocation.
     */
    class PoiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView, infoView;
        ImageView selectedView;

        public PoiViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            infoView = itemView.findViewById(R.id.info);
            selectedView = itemView.findViewById(R.id.selected);
            // The view type is not set yet here, so the whole item takes clicks;
            // onCreateViewHolder moves the GPS row's click to its select container.
            if (getItemViewType() == TYPE_GPS_ADDRESS) {
                itemView.findViewById(R.id.select_container).setOnClickListener(this);
            } else {
                itemView.setOnClickListener(this);
            }
        }

        /**
         * In search mode position indexes searchResults directly; otherwise the view type chooses
         * between a header row and a nearby POI.
         */
        public void bind(int position) {
            if (searching) {
                PoiEntity entity = searchResults.get(position);
                String name = entity.getName();
                // Only the first occurrence of the keyword is coloured. For name "Central Park"
                // and keyword "Park", startIndex is 8 and endIndex is 12. When the keyword is
                // absent, indexOf gives -1 and the name is shown plain.
                int startIndex = name.indexOf(keyword);
                int endIndex = startIndex + keyword.length();
                if (startIndex >= 0) {
                    SpannableString spannableString = new SpannableString(name);
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.lightseagreen));
                    spannableString.setSpan(foregroundColorSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    nameView.setText(spannableString);
                } else {
                    nameView.setText(name);
                }
                infoView.setText(entity.getAddress());
            } else {
                // The GPS row shows gpsPoi, with the check visible when the caller's current
                // choice is the GPS location.
                if (getItemViewType() == TYPE_GPS_ADDRESS) {
                    infoView.setText(gpsPoi);
                    selectedView.setVisibility(useGpsLocation ? View.VISIBLE : View.GONE);
                } else if (getItemViewType() == TYPE_NO_ADDRESS) {
                    selectedView.setVisibility(noAddress ? View.VISIBLE : View.GONE);
                } else if (getItemViewType() == TYPE_FIXED_ADDRESS) {
                    // The fixed-address row is the caller's current choice, so its check is always
                    // visible.
                    selectedView.setVisibility(View.VISIBLE);
                    nameView.setText(poiName);
                    infoView.setText(poi);
                } else {
                    // Same position-to-index mapping as in returnSelectedLocation; the two must
                    // change together or taps select a different POI than the one shown.
                    int actualPosition = position;
                    if (hasGpsLocation()) {
                        actualPosition--;
                    }
                    actualPosition--;
                    if (hasFixedLocation()) {
                        actualPosition--;
                    }
                    if (nearbyResults != null && actualPosition >= 0 && actualPosition < nearbyResults.size()) {
                        PoiEntity entity = nearbyResults.get(actualPosition);
                        nameView.setText(entity.getName());
                        infoView.setText(entity.getAddress());
                    }
                }
            }
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition reflects the row's current place, which returnSelectedLocation
            // then maps through the view type.
            returnSelectedLocation(getAdapterPosition());
        }
    }

    /**
     * Keeps no list of its own: count, types and contents are all computed from the fragment's
     * fields and the searching flag.
     */
    class PoiAdapter extends RecyclerView.Adapter<PoiViewHolder> {

        @Override
        public int getItemCount() {
            if (searching) {
                return searchResults != null ? searchResults.size() : 0;
            } else {
                // The base of 1 is the no-address row, which is always present. With GPS, a fixed
                // address and 5 nearby POIs, the count is 3 + 5 = 8.
                int count = 1;;
                if (hasGpsLocation()) {
                    count++;
                }
                if (hasFixedLocation()) {
                    count++;
                }
                return count + (nearbyResults != null ? nearbyResults.size() : 0);
            }
        }

        @NonNull
        @Override
        public PoiViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Fixed-address and POI rows share the item_address layout; the GPS row's click is
            // rewired to its select container.
            switch (viewType) {
                case TYPE_GPS_ADDRESS:
                    PoiViewHolder gpsHolder = new PoiViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_gps_address, parent, false));
                    // The holder has no view type yet in its constructor, so the GPS row is wired here.
                    gpsHolder.itemView.setOnClickListener(null);
                    gpsHolder.itemView.setClickable(false);
                    gpsHolder.itemView.findViewById(R.id.select_container).setOnClickListener(gpsHolder);
                    return gpsHolder;
                case TYPE_NO_ADDRESS:
                    return new PoiViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_no_address, parent, false));
                case TYPE_FIXED_ADDRESS:
                case TYPE_POI:
                    return new PoiViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_address, parent, false));
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            if (searching) {
                return TYPE_POI;
            }

            // Resulting order with GPS and a fixed address: 0 GPS, 1 no-address, 2 fixed, 3 and on
            // POIs. With neither: 0 no-address, 1 and on POIs.
            if (hasGpsLocation() && position == 0) {
                return TYPE_GPS_ADDRESS;
            }

            if ((hasGpsLocation() && position == 1) || (!hasGpsLocation() && position == 0)) {
                return TYPE_NO_ADDRESS;
            }

            if (hasFixedLocation() && ((hasGpsLocation() && position == 2) || (!hasGpsLocation() && position == 1))) {
                return TYPE_FIXED_ADDRESS;
            }

            return TYPE_POI;
        }

        @Override
        public void onBindViewHolder(@NonNull PoiViewHolder holder, int position) {
            holder.bind(position);
        }
    }
}
