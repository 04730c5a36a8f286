/*
 * Lists electronic-dog data per region and lets the user start a download for a row. Each row is
 * marked as downloaded or not by matching adcodes against the repository's stored records. The
 * fragment and its adapter share the same statuses list, so in-place edits (the state merge, the
 * location reordering) appear after a notify call. When the view is created it registers a local
 * broadcast receiver that recomputes states after a delete. It also requests location permission
 * so that the region matching the current position moves to the top. Region names come from two
 * parallel string arrays, looked up through findAdCodeIndex.
 */
package com.mibetro.dashcam.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.download.EdogDownloadController;
import com.mibetro.dashcam.download.EdogStatusRepository;
import com.mibetro.dashcam.model.EdogStatus;
import com.mibetro.dashcam.ui.activity.ElectronicDogDataActivity;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.view.MessageDialog;
import com.mibetro.midrive.base.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class EdogProvinceListFragment extends BaseFragment {
    private final static String TAG = EdogProvinceListFragment.class.getSimpleName();
    public static final String KEY_INDEX = "index";
    /**
     * Action and extra keys for the local broadcast handled by stateReceiver; here only KEY_TYPE
     * carrying VALUE_DELETE triggers any work.
     */
    public static final String ACTION_FILTER = "FragmentEdogProvinceList_filter0";
    public static final String KEY_AD_CODE = "key_ad_code";
    public static final String KEY_DATA = "key_data";
    public static final String KEY_TYPE = "key_Type";
    public static final String VALUE_UPDATE = "update";
    public static final String VALUE_DELETE = "delete";
    private View rootView;
    private ElectronicDogDataActivity activity;
    private int index;

    private ProvinceAdapter adapter;
    /**
     * Shared by reference with ProvinceAdapter, so it is refilled in place rather than replaced.
     */
    private List<EdogStatus> statuses = new ArrayList<>();
    /**
     * Parallel arrays: adNames[i] is the name shown for the adcode stored at adCodes[i].
     */
    private String[] adNames;
    private String[] adCodes;
    private LinearLayout topLayout;
    /**
     * Built in createView from the host activity and root view; startDownload hands each download
     * to it.
     */
    private EdogDownloadController edogPresenter;

    public static EdogProvinceListFragment newInstance(int index) {
        EdogProvinceListFragment fragment = new EdogProvinceListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_INDEX, index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (ElectronicDogDataActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            index = getArguments().getInt(KEY_INDEX);
        }
        // Loaded once here; onBindViewHolder and findAdCodeIndex need both arrays before any row
        // is bound.
        adNames = getResources().getStringArray(R.array.edog_ad_name);
        adCodes = getResources().getStringArray(R.array.edog_ad_code);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edog_privince_list, container, true);
        initViews();
        // loadStatuses touches topLayout and the adapter, so it has to run after initViews.
        loadStatuses();
        edogPresenter = new EdogDownloadController(activity, rootView);
    }

    /**
     * Every item first gets state 6 (not downloaded), then takes the state of each local record
     * with the same adcode, with the last match winning. For example, items with adcodes 11 and 44
     * plus one local record for 44 in state 1 end as 6 and 1.
     */
    private void updateStatuses(List<EdogStatus> list) {
        // Clears the shared list in place so the adapter's reference to it stays valid.
        if (!statuses.isEmpty()) {
            statuses.clear();
        }
        topLayout.setVisibility(View.VISIBLE);
        List<EdogStatus> statusListLocal = EdogStatusRepository.getInstance(activity).listStatus(0);
        for (int i = 0; i < list.size(); i++) {
            EdogStatus status = list.get(i);
            status.setDownloadState(6);
            if (statusListLocal != null && statusListLocal.size() > 0) {
                for (int j = 0; j < statusListLocal.size(); j++) {
                    EdogStatus status1 = statusListLocal.get(j);
                    int downloadState2 = status1.getDownloadState();
                    if (status.getAdcode() == status1.getAdcode()) {
                        status.setDownloadState(downloadState2);
                    }
                }
            }
        }
        statuses.addAll(list);
        adapter.setItems(statuses);
    }

    private void loadStatuses() {
        List<EdogStatus> list = EdogStatusRepository.getInstance(activity).listStatus(2);
        // A null or empty list hides the header row and shows the full-screen error instead of an
        // empty list.
        if (list == null || list.size() <= 0) {
            topLayout.setVisibility(View.GONE);
            showFullScreenError(0);
        } else {
            updateStatuses(list);
        }
    }

    private void initViews() {
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycleView);
        topLayout = (LinearLayout) rootView.findViewById(R.id.ll_top);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setHasFixedSize(true);
        // The adapter receives the very list object held in statuses.
        adapter = new ProvinceAdapter(statuses);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Must run before activity is set to null, since activity is the context passed to
        // getInstance.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(stateReceiver);
        activity = null;
        rootView = null;
    }

    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(EdogProvinceListFragment.ACTION_FILTER)) {
                String type = intent.getStringExtra(EdogProvinceListFragment.KEY_TYPE);
                // On a delete, each shown item is reset to 6 and then set to 1 if any local record
                // shares its adcode. The items are changed in place and then rebound.
                if (VALUE_DELETE.equals(type)) {
                    List<EdogStatus> newItems = adapter.getItems();
                    List<EdogStatus> localItems = EdogStatusRepository.getInstance(activity).listStatus(0);
                    for (int i = 0; i < newItems.size(); i++) {
                        EdogStatus statuNew = newItems.get(i);
                        statuNew.setDownloadState(6);
                        for (int j = 0; j < localItems.size(); j++) {
                            if (localItems.get(j).getAdcode() == statuNew.getAdcode()) {
                                statuNew.setDownloadState(1);
                            }
                        }
                    }
                    adapter.setItems(newItems);
                }
            }
        }
    };

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IntentFilter intentFilter = new IntentFilter(EdogProvinceListFragment.ACTION_FILTER);
        LocalBroadcastManager.getInstance(activity).registerReceiver(stateReceiver, intentFilter);
        // The first lambda runs when the location permissions are granted; the second shows a
        // toast when they are not.
        activity.runWithPermissions(
                () -> BaseApplication.from(activity).getMapManager().getLocationManager(activity).startLocation(
                        detail -> {
                            // A fix where neither coordinate is positive, including 0,0, or that
                            // carries no region label (the map's location helper sets none), is
                            // ignored and the list keeps its order.
                            if (detail != null && detail.getLabel() != null && (detail.getLatitude() > 0 || detail.getLongitude() > 0)) {
                                String label = detail.getLabel();
                                // The first two characters of the region label are compared with
                                // each item's adcode as text, so a label starting with 44 selects
                                // the item whose adcode is 44.
                                String code = label.substring(0, 2);
                                if (statuses != null && statuses.size() > 0) {
                                    for (int i = 0; i < statuses.size(); i++) {
                                        EdogStatus status = statuses.get(i);
                                        if (code.equals(String.valueOf(status.getAdcode()))) {
                                            // Moves the match to the front. With adcodes [11, 44,
                                            // 51] and i = 1, adding at 0 gives [44, 11, 44, 51],
                                            // and removing index i + 1 = 2 drops the old copy,
                                            // leaving [44, 11, 51].
                                            statuses.add(0, status);
                                            statuses.remove(i + 1);
                                        }
                                    }
                                }
                                // Notifies even when nothing moved; because the adapter shares
                                // statuses, it sees the new order.
                                adapter.notifyDataSetChanged();
                            }
                        },
                        true),
                () -> Toast.makeText(activity, R.string.electronic_dog_cannot_location, Toast.LENGTH_LONG).show(),
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION});
    }

    /**
     * Binds EdogStatus items to rows; items points at the fragment's statuses list unless setItems
     * passes a different list.
     */
    private class ProvinceAdapter extends RecyclerView.Adapter<ProvinceAdapter.ProvinceViewHolder> {
        private List<EdogStatus> items = new ArrayList<>();

        public ProvinceAdapter(List<EdogStatus> items) {
            this.items = items;
        }

        public void setItems(List<EdogStatus> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public List<EdogStatus> getItems() {
            // Never returns null, so callers can iterate over the result without a check.
            return items == null ? new ArrayList<>() : items;
        }

        @NonNull
        @Override
        public ProvinceAdapter.ProvinceViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ProvinceViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_edog_province, viewGroup, false));
        }

        /**
         * With no network it shows a snackbar and stops. On a connected Wi-Fi it downloads at
         * once; otherwise it asks for confirmation before using mobile data, and cancel only
         * dismisses the dialog.
         */
        private void tryDownload(@NonNull ProvinceAdapter.ProvinceViewHolder holder, EdogStatus status) {
            if (!NetworkUtils.isNetworkAvailable()) {
                showSnack(getString(R.string.net_error));
                return;
            }
            if (NetworkUtils.isWifiEnabled(getContext()) && NetworkUtils.isWifiConnected(getContext())) {
                startDownload(holder, status);
            } else {
                MessageDialog messageDialog = new MessageDialog(getContext());
                messageDialog.setMessageText(getString(R.string.download_4g_alert));
                messageDialog.setLeftButton(getString(R.string.cancel), v -> messageDialog.dismiss());
                messageDialog.setRightButton(getString(R.string.confirm), v -> startDownload(holder, status));
                messageDialog.show();
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ProvinceAdapter.ProvinceViewHolder holder, @SuppressLint("RecyclerView") int i) {
            EdogStatus status = items.get(i);
            int adcode = status.getAdcode();
            // An adcode missing from adCodes yields index 0, so the row shows the first name in
            // adNames.
            int index = findAdCodeIndex(String.valueOf(adcode));
            holder.provinceText.setText(adNames[index]);
            double edogSize = status.getSize();
            int downloadState = status.getDownloadState();
            // The size is stored in bytes and shown in MiB to one decimal, so 5,242,880 becomes
            // 5.0MB; the number uses the default locale's format.
            holder.sizeText.setText(getString(R.string.electronic_dog_size) + ": " + String.format("%.1f", edogSize / (1024 * 1024)) + "MB");
            // A state other than 6 or 1 changes neither view, so a recycled row keeps whatever its
            // previous binding set.
            switch (downloadState) {
                case 6: // not downloaded: show the download button
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.stateText.setVisibility(View.GONE);
                    // The listener captures this binding's status; a later rebind replaces the
                    // listener.
                    holder.downloadIcon.setOnClickListener(v -> tryDownload(holder, status));
                    break;
                case 1: // downloaded
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.stateText.setVisibility(View.VISIBLE);
                    holder.stateText.setText(R.string.electronic_dog_downloaded);
                    break;
            }
        }

        private void startDownload(@NonNull ProvinceAdapter.ProvinceViewHolder holder, EdogStatus status) {
            String downloadUrl = status.getDownloadUrl();
            int adcode = status.getAdcode();
            // The file name is the text after the last slash, so dir/sub/file.bin gives file.bin.
            // With no slash, lastIndexOf returns -1 and the whole URL is kept.
            String fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);
            status.setFileName(fileName);
            EdogStatus downloadedItem = EdogStatusRepository.getInstance(activity).loadStatus(String.valueOf(adcode), 0);
            // A loaded record whose adcode is 0 is treated as no stored record for this region.
            // Only then does a download start, so a region already stored is not fetched again.
            if (downloadedItem.getAdcode() == 0) {
                edogPresenter.startDownload(status, new EdogDownloadController.DownloadCallback() {
                    @Override
                    public void onSuccess() {
                        // Marks the model as 1 and rebinds, so whichever row shows it is
                        // displayed as downloaded.
                        status.setDownloadState(1);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onCancel2() {

                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private class ProvinceViewHolder extends RecyclerView.ViewHolder {
            private TextView provinceText, stateText, sizeText;
            private ImageView downloadIcon;

            public ProvinceViewHolder(@NonNull View itemView) {
                super(itemView);
                provinceText = itemView.findViewById(R.id.tv_province);
                stateText = itemView.findViewById(R.id.tv_state);
                sizeText = itemView.findViewById(R.id.tv_size);
                downloadIcon = itemView.findViewById(R.id.iv_download);
            }
        }
    }

    /**
     * Linear search that returns the first matching position; it returns 0 both for a match at the
     * start and for no match at all.
     */
    public int findAdCodeIndex(String str) {
        for (int i = 0; i < adCodes.length; i++) {
            if (adCodes[i].equals(str)) {
                return i;
            }
        }
        return 0;
    }
}
