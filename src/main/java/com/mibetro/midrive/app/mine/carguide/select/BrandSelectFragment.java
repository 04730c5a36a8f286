/*
 * Loads vehicle brands and shows them as a sectioned list, grouped by the part of each brand name
 * before "-", with an A–Z side bar that jumps to a group. items holds group labels (Strings)
 * interleaved with VehicleBrand rows, and letters holds the same labels in order for the side bar.
 * A load runs from createView only when needsReload was set beforehand, and is cleared after a
 * successful load. Tapping a brand row passes it to the host CarSelectActivity's
 * showBrandFragment.
 */
package com.mibetro.midrive.app.mine.carguide.select;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.AbstractAppActivity;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.carservice.VehicleBrandListRequest;
import com.mibetro.midrive.app.mine.carguide.CarSelectActivity;
import com.mibetro.midrive.app.model.VehicleBrand;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.app.view.AZSideBarView;
import com.mibetro.midrive.base.model.UserToken;
import com.mibetro.midrive.base.service.ImageDisplayer;
import com.mibetro.midrive.base.service.RequestQueueProvider;
import com.mibetro.midrive.base.service.callback.ResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BrandSelectFragment extends AbstractAppActivity {
    /**
     * Mixed list: a String is a section label and a VehicleBrand is a brand row; the adapter picks
     * the row type by instanceof.
     */
    private List<Object> items;
    /**
     * Labels in display order; given to the side bar, while scrolling finds each label's position
     * in items.
     */
    private List<String> letters;

    /**
     * Set in onCreate; createView uses it, so onCreate must run first.
     */
    private CarSelectActivity activity;

    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private AZSideBarView sideBar;
    private ImageDisplayer service;

    /**
     * Set by setNeedsReload and cleared only after a successful load, so an error leaves it set
     * and the next createView tries again.
     */
    private boolean needsReload;
    private UserToken userToken;

    public BrandSelectFragment() {
        items = new ArrayList<Object>();
        letters = new ArrayList<String>();
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity.setTitle(R.string.select_vehiclebrand);
        View view = inflater.inflate(R.layout.brand_list, container);
        bindViews(view);
        // Without a reload, bindViews has already rebuilt the list from the items kept from the
        // earlier load.
        if (needsReload) {
            // items and letters are emptied before loading because each load appends labels and
            // brands to them.
            items.clear();
            letters.clear();
            loadBrands();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (CarSelectActivity) getActivity();
        // Image loader used by each brand row to show its logo.
        service = RequestQueueProvider.getAltClient(getActivity());
        Log.i("BrandSelect", "onCreate");
        userToken = LoginManager.getInstance().getUserToken();
    }

    public void loadBrands() {
        showCircleProgress();
        new VehicleBrandListRequest(getActivity(), new ResponseListener<List<VehicleBrand>>() {
            @Override
            public void onResponse(List<VehicleBrand> response) {
                hideCircleProgress();
                // A null or empty response shows the full-screen error and leaves items unchanged.
                if (response == null || response.size() <= 0) {
                    hideCircleProgress();
                    showFullScreenError(0);
                    return;
                }

                // Sorting by the whole brand string orders the groups and the brands within each
                // group, e.g. "B - BMW", "A - Audi", "B - Benz" becomes "A - Audi", "B - BMW", "B
                // - Benz".
                Collections.sort(response, new Comparator<VehicleBrand>() {
                    @Override
                    public int compare(VehicleBrand o1, VehicleBrand o2) {
                        return o1.getBrand().compareTo(o2.getBrand());
                    }
                });

                // 品牌名 "-" 前的部分作为分组标签
                List<String> brandLetterSplit = new ArrayList<String>();
                for (VehicleBrand brand : response) {
                    // E.g. " A - Audi " trims to "A - Audi", splits to "A " and " Audi", and gives
                    // label "A"; a name with no "-" becomes its own label.
                    String brandLetter = brand.getBrand().trim().split("-")[0].trim();
                    // Collects distinct labels in first-seen order, which follows the sorted order
                    // above.
                    if (!brandLetterSplit.contains(brandLetter)) {
                        brandLetterSplit.add(brandLetter);
                    }
                }

                // Reused for each group and cleared after its brands are copied into items.
                List<VehicleBrand> letterVehicles = new ArrayList<VehicleBrand>();
                // For each label, scans every brand for that label, then appends the label
                // followed by its brands, e.g. items becomes "A", Audi, "B", BMW, Benz and letters
                // becomes "A", "B".
                for (String letterSplit : brandLetterSplit) {
                    for (VehicleBrand brand : response) {
                        String brandLetter = brand.getBrand().trim().split("-")[0].trim();
                        if (letterSplit.equals(brandLetter)) {
                            letterVehicles.add(brand);
                        }
                    }
                    items.add(letterSplit);
                    letters.add(letterSplit);
                    items.addAll(letterVehicles);
                    letterVehicles.clear();
                }
                // Builds the list only if the views are already bound; otherwise bindViews does it
                // later.
                setupList();
                needsReload = false;
            }

            @Override
            public void onError(int errorCode, String message) {
                hideCircleProgress();
                showFullScreenError(0);
            }
        }).fetchVehicleBrands();
    }

    public void setupList() {
        // recyclerView is null until createView has bound the views.
        if (recyclerView != null && items != null) {
            sideBar.setLetters(letters);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(new BrandAdapter());
        }
    }

    /**
     * indexOf matches only label Strings, giving the label row's position; a letter with no group
     * returns -1 and nothing scrolls.
     */
    private void scrollToLetter(String letter) {
        int section = items.indexOf(letter);
        if (section >= 0) {
            layoutManager.scrollToPositionWithOffset(section, 0);
        }
    }

    public void setNeedsReload(boolean needsReload) {
        this.needsReload = needsReload;
    }

    public void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        // A new layout manager is made on each bind because the views are recreated with each
        // createView.
        layoutManager = new LinearLayoutManager(getActivity());
        sideBar = (AZSideBarView) view.findViewById(R.id.azsidebar);
        sideBar.setOnLetterChangeListener(new AZSideBarView.OnLetterChangeListener() {
            @Override
            public void onLetterChanged(String letter) {
                scrollToLetter(letter);
            }
        });
        setupList();
    }

    public class BrandAdapter extends RecyclerView.Adapter<BrandViewHolder> {
        public static final int TYPE_ITEM = 0;
        public static final int TYPE_LABEL = 1;

        @Override
        public void onBindViewHolder(BrandViewHolder holder, int position) {
            // Position 0 is always a label, since each group starts with its label.
            if (position == 0) {
                holder.setLabel((String) items.get(position), View.VISIBLE);
            } else if (getItemViewType(position) == TYPE_LABEL) {
                holder.setLabel((String) items.get(position), View.VISIBLE);
            } else if (getItemViewType(position) == TYPE_ITEM && position < getItemCount() - 1) {
                // 分组最后一项隐藏分割线
                if (getItemViewType(position + 1) == TYPE_LABEL) {
                    holder.bindBrand((VehicleBrand) items.get(position), View.INVISIBLE);
                } else {
                    holder.bindBrand((VehicleBrand) items.get(position), View.VISIBLE);
                }
            } else if (position == getItemCount() - 1) {
                holder.bindBrand((VehicleBrand) items.get(position), View.INVISIBLE);
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (items.get(position) instanceof String) {
                return TYPE_LABEL;
            }
            return TYPE_ITEM;
        }

        /**
         * Label and brand rows use different layouts; the holder constructor uses the type to
         * decide whether the row is clickable.
         */
        @Override
        public BrandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BrandViewHolder vh = null;
            View view;
            if (viewType == TYPE_LABEL) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car_select_label, parent, false);
                vh = new BrandViewHolder(view, viewType);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car_select, parent, false);
                vh = new BrandViewHolder(view, viewType);
            }
            return vh;
        }

        @Override
        public int getItemCount() {
            return items != null ? items.size() : 0;
        }


    }

    /**
     * One holder type serves both rows; fields not present in a row's layout stay null and are not
     * touched for that row.
     */
    public class BrandViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private VehicleBrand brand;
        private TextView labelView;
        private TextView nameView;
        private ImageView logoView;
        private View labelLine;
        private View itemLine;
        private ImageView arrowView;

        public BrandViewHolder(View itemView, int type) {
            super(itemView);
            labelView = (TextView) itemView.findViewById(R.id.label);
            nameView = (TextView) itemView.findViewById(R.id.text);
            logoView = (ImageView) itemView.findViewById(R.id.img);
            labelLine = itemView.findViewById(R.id.label_line);
            itemLine = itemView.findViewById(R.id.item_line);
            arrowView = (ImageView) itemView.findViewById(R.id.list_arrow);
            // Only brand rows respond to taps; label rows get no click listener.
            if (type == BrandAdapter.TYPE_ITEM) {
                itemView.setOnClickListener(this);
            }
        }

        public void setLabel(String label, int labelLineVisibility) {
            labelView.setText(label);
            if (labelLineVisibility == View.INVISIBLE) {
                labelLine.setVisibility(labelLineVisibility);
            } else {
                labelLine.setVisibility(labelLineVisibility);
            }
        }

        @Override
        public void onClick(View v) {
            // brand is set only by bindBrand, so a holder that never showed a brand ignores taps.
            if (brand != null) {
                activity.showBrandFragment(brand, true);
            }
        }

        public void bindBrand(VehicleBrand item, int labelLineVisibility) {
            brand = item;

            // Shows the text after the first "-" when present, e.g. "A - Audi" shows "Audi" and
            // "A-B-C" shows "B"; otherwise the whole trimmed name.
            if (item.getBrand().trim().split("-").length >= 2) {
                nameView.setText(item.getBrand().trim().split("-")[1].trim());
            } else {
                nameView.setText(item.getBrand().trim().split("-")[0].trim());
            }
            service.display(item.getLogoUrl(), logoView);
            // Only INVISIBLE hides the divider; any other value shows it.
            if (labelLineVisibility == View.INVISIBLE) {
                itemLine.setVisibility(labelLineVisibility);
            } else {
                itemLine.setVisibility(View.VISIBLE);
            }
            // The arrow is hidden on every brand row.
            arrowView.setVisibility(View.GONE);
        }
    }
}
