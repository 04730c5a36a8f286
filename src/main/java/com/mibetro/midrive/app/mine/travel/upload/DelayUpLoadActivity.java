/*
 * Shows the current user's GPS trip records that are not yet uploaded, grouped by day, and lets
 * the user upload a single record or all of them. onCreate reads the user id, builds the views,
 * fills the list and then wires the clicks. initViews must run first because it creates the
 * adapter and upload-all view that the later steps use. loadItems rebuilds the flat display list
 * from the database each time it runs, and PathUploader calls it again after each record succeeds
 * so that the record drops out of the list. The bound upload service and the needsRefresh flag are
 * shared with PathUploader and the listener classes, and needsRefresh decides whether a refresh
 * event goes out on destroy.
 */
package com.mibetro.midrive.app.mine.travel.upload;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.midrive.app.constants.RoutePaths;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.auth.AppUtils;
import com.mibetro.midrive.app.mine.travel.StickyHeaderDecoration;
import com.mibetro.midrive.app.model.DBGpsInfo;
import com.mibetro.midrive.app.model.WheelPathReDesignBean;
import com.mibetro.midrive.app.model.WheelPathReDesignWrapData;
import com.mibetro.midrive.app.service.DatabaseService;
import com.mibetro.midrive.base.bus.LiveDataBus;
import com.mibetro.midrive.base.service.callback.WebBridge;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.mibetro.midrive.base.util.DensityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Route(path = RoutePaths.DELAY_UPLOAD_PATH)
public class DelayUpLoadActivity extends BaseActivity {
    // ===== List item types =====
    public static final int STATE_PENDING = 1; // date title
    public static final int STATE_UPLOADING = 2; // path item
    public static final int STATE_DONE = 3; // separator between date groups

    RecyclerView recyclerView;
    private PathListAdapter adapter;
    private Long userId;
    private TextView uploadAllView;

    // ===== Upload service binding =====
    WebBridge uploadService;
    /**
     * Stays null unless bindUploadService ran, and onDestroy relies on that to decide whether to
     * unbind.
     */
    private UploadServiceConnection serviceConnection;

    // ===== Data structures =====
    private List<WheelPathReDesignBean.ListBean> currentDayItems = new ArrayList<>();
    /**
     * Maps a day string to that day's records; LinkedHashMap keeps insertion order, so the days
     * come out newest first, as built from the sorted list.
     */
    private final Map<String, List<WheelPathReDesignBean.ListBean>> groupedItems = new LinkedHashMap<>();
    /**
     * Flat list handed to the adapter: for each day a title row, then that day's path rows, then a
     * separator except after the last day. The adapter keeps this same list object, so clearing it
     * in place also empties the adapter's data.
     */
    public List<WheelPathReDesignWrapData> displayItems = new ArrayList<>();
    private final List<WheelPathReDesignBean.ListBean> allItems = new ArrayList<>();

    /**
     * Set by the upload listeners; when it is true at destroy, a refresh event is posted.
     */
    Boolean needsRefresh = false;

    /**
     * Binds through an implicit action limited to this app's package. It is only called from
     * initViews when there are records to upload, so otherwise uploadService stays null.
     */
    private void bindUploadService() {
        Intent serviceIntent = new Intent("com.mibetro.midrive.action.qiniuuploadservice");
        serviceIntent.setPackage(getPackageName());
        serviceConnection = new UploadServiceConnection();
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    private class UploadServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast straight to WebBridge, so the bound service must hand back a
            // binder of that type or this cast throws.
            uploadService = (WebBridge) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Uploads started after a disconnect receive a null service, and PathUploader then
            // skips the submit step.
            uploadService = null;
        }
    }

    /**
     * Empties all four collections so that loadItems starts from nothing. Because displayItems is
     * cleared in place, the adapter that holds it sees the emptied list too.
     */
    private void clearLists() {
        if (!allItems.isEmpty()) {
            allItems.clear();
        }
        if (!currentDayItems.isEmpty()) {
            currentDayItems.clear();
        }
        if (!displayItems.isEmpty()) {
            displayItems.clear();
        }
        if (!groupedItems.isEmpty()) {
            groupedItems.clear();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delay_up_load);
        setTitle(getString(R.string.delay_upload_path));
        userId = MiDrive.loadPlatformPlugins().getCurrentUser().userID;

        // Order matters: initViews creates the adapter and upload-all view that loadItems and
        // bindListeners use.
        initViews();
        loadItems();
        bindListeners();
    }

    private void initViews() {
        SmartRefreshLayout refresh = (SmartRefreshLayout) findViewById(R.id.refresh);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) refresh.getLayoutParams();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        StickyHeaderDecoration stickyHeaderDecoration = new StickyHeaderDecoration();
        recyclerView.addItemDecoration(stickyHeaderDecoration);
        adapter = new PathListAdapter(this);
        recyclerView.setAdapter(adapter);

        RelativeLayout rlUploadAll = (RelativeLayout) findViewById(R.id.rlUploadAll);
        uploadAllView = (TextView) findViewById(R.id.tvUpLoadAll);

        List<DBGpsInfo> pathItems = DatabaseService.getInstance(this).queryUnuploadedGpsInfo(userId);
        // The same query that loadItems uses decides the bottom bar. With at least one record, the
        // list gets a 68 dp bottom margin to clear the bar and the upload service is bound.
        // Otherwise the bar is gone and the margin is 0.
        Boolean isShowUploadAll = pathItems != null && pathItems.size() > 0;
        if (isShowUploadAll) {
            layoutParams.bottomMargin = (int) DensityUtils.dpToPx(getResources(), 68f);
            rlUploadAll.setVisibility(View.VISIBLE);
            bindUploadService();
        } else {
            layoutParams.bottomMargin = (int) DensityUtils.dpToPx(getResources(), 0f);
            rlUploadAll.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds everything from the database: it converts the rows to beans, sorts them, splits
     * them into day groups and flattens the groups into displayItems.
     */
    public void loadItems() {
        clearLists();
        List<DBGpsInfo> infos = DatabaseService.getInstance(this).queryUnuploadedGpsInfo(userId);

        if (infos != null && infos.size() > 0) {
            for (int i = 0; i < infos.size(); i++) {
                DBGpsInfo dbInfo = infos.get(i);
                WheelPathReDesignBean.ListBean path = new WheelPathReDesignBean.ListBean();
                path.setGpsData(dbInfo);
                allItems.add(path);
            }

            // Sorts newest first by start timestamp, so records of the same day sit next to each
            // other and grouping only has to compare each item with the one before it.
            Collections.sort(allItems, (s1, s2) -> Long.compare(s2.getStartTs(), s1.getStartTs()));

            String previousDate = "";
            for (int i = 0; i < allItems.size(); i++) {
                WheelPathReDesignBean.ListBean item = allItems.get(i);
                String formatDate = AppUtils.formatDateWithPattern(this, item.getStartTs(), "yyyy-MM-dd");
                // Example with days D1, D1, D2. At i=0 the item goes into the current list. At i=1
                // it is the same day, so it is added too. At i=2 the day changes, so [D1, D1] is
                // stored under D1 and a new list starts with the D2 item.
                if (i != 0 && !formatDate.equals(previousDate)) {
                    groupedItems.put(previousDate, currentDayItems);
                    currentDayItems = new ArrayList<>();
                }

                currentDayItems.add(item);

                // The last item flushes the running group; without this step the final day would
                // never be stored. With a single record, i=0 is also the last index, so that
                // record is stored directly.
                if (i == allItems.size() - 1) {
                    groupedItems.put(formatDate, currentDayItems);
                }

                previousDate = formatDate;
            }

            int index = 0;
            for (Map.Entry<String, List<WheelPathReDesignBean.ListBean>> entry : groupedItems.entrySet()) {
                String date = entry.getKey();
                List<WheelPathReDesignBean.ListBean> dayItems = entry.getValue();

                displayItems.add(new WheelPathReDesignWrapData(date, STATE_PENDING));
                displayItems.addAll(wrapItems(dayItems));
                // Separators go only between groups: with 3 days, indexes 0 and 1 get one and
                // index 2 does not.
                if (index < groupedItems.size() - 1) {
                    displayItems.add(new WheelPathReDesignWrapData(STATE_DONE));
                }

                index++;
            }

            if (displayItems.size() > 0) {
                adapter.setItems(displayItems);
            }
        } else {
            // A null or empty query shows the full-screen empty state, and the adapter is not
            // given a new list.
            showFullScreenEmptyError(null, getString(R.string.trip_list_empty), null, null, null);
        }
    }

    /**
     * Wraps each record as a path row of type 2, keeping its order.
     */
    private List<WheelPathReDesignWrapData> wrapItems(List<WheelPathReDesignBean.ListBean> items) {
        List<WheelPathReDesignWrapData> wrapped = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            WheelPathReDesignWrapData wrapData = new WheelPathReDesignWrapData(STATE_UPLOADING, items.get(i));
            wrapped.add(wrapData);
        }

        return wrapped;
    }

    private void bindListeners() {
        // Uploads one row by querying again for all database rows with that bean's file path.
        // uploadService is whatever the connection has delivered so far and may be null.
        adapter.setUploadClickListener((s, position) -> {
            String path = s.getFilePath();
            List<DBGpsInfo> oneDayInfos = DatabaseService.getInstance(this).queryGpsInfoByPath(path);

            new PathUploader(this, uploadService, new KeepScreenListener(this)).startUpload(oneDayInfos);
        });

        adapter.setItemClickListener((s, position) -> {

        });

        // Upload-all queries the database again rather than reading displayItems, so it sends what
        // the database currently returns for this user.
        uploadAllView.setOnClickListener(v -> {
            List<DBGpsInfo> allUnuploadInfos = DatabaseService.getInstance(this).queryUnuploadedGpsInfo(userId);
            (new PathUploader(this, uploadService, new KeepScreenListenerAlt(this))).startUpload(allUnuploadInfos);
        });
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, DelayUpLoadActivity.class);
    }

    @Override
    protected void onDestroy() {
        // Posts 200 on the named bus channel only when a listener reported a successful upload
        // during this screen.
        if (needsRefresh) {
            LiveDataBus.getInstance().with("notify_wheel_path_head_or_list", Integer.class).postValue(200);
        }

        // Unbinds only if bindUploadService ran.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }

        super.onDestroy();
    }
}
