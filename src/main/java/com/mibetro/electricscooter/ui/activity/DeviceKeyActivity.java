/*
 * Shows the shared keys of the current device in a two-column grid, and lets the user create a
 * key, share it through WeChat as a mini program card, or delete one. onCreate prepares the
 * formatters and time options, builds the views and fetches the list, and each later onResume
 * fetches it again. The share button runs a chain of callbacks: the remaining-count check, the
 * WeChat install check, the time picker, createShareKey, and then shareToWeChat, which compresses
 * the device thumbnail off the main thread before calling the SNS manager. The list in shareKeys
 * is shared by the adapter, the view holders and the service callbacks: a list load replaces it,
 * creating a key appends to it, and deleting a key removes from it.
 */
package com.mibetro.electricscooter.ui.activity;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.electricscooter.ElectricScooter;
import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.keyservice.DeleteAuthorizationService;
import com.mibetro.electricscooter.keyservice.ShareKeyListService;
import com.mibetro.electricscooter.keyservice.ShareKeyService;
import com.mibetro.electricscooter.keyservice.SharedKeyCountService;
import com.mibetro.electricscooter.manager.DbManager;
import com.mibetro.electricscooter.model.DBDeviceDetail;
import com.mibetro.electricscooter.model.ShareKey;
import com.mibetro.electricscooter.model.config.ElectricScooterConfigModel;
import com.mibetro.electricscooter.util.ScooterUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.ImageDisplayer;
import com.mibetro.midrive.base.service.RequestQueueProvider;
import com.mibetro.midrive.base.service.ISnsManager;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.ClickThrottle;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.ui.view.SelectListDialog;
import com.mibetro.midrive.base.ui.widget.RoundedImageView;
import com.mibetro.midrive.base.util.DensityUtils;
import com.mibetro.midrive.base.util.NavigationUtils;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Every service call here passes getDeviceID(), so all keys, counts and deletions belong to the
 * device this activity was opened for.
 */
public class DeviceKeyActivity extends BaseDeviceActivity {

    /**
     * Backing list for the adapter. It starts empty so the grid can be drawn before the first
     * response arrives, and a successful load replaces the reference entirely.
     */
    private List<ShareKey> shareKeys;
    private SimpleDateFormat dateTimeFormat;
    private SimpleDateFormat timeFormat;
    /**
     * Labels for the time picker. The value at the same index in timeOptionValues is sent when an
     * option is picked, so the two resource arrays must have the same length and order.
     */
    private String[] timeOptions;
    private int[] timeOptionValues;
    private RecyclerView recyclerView;
    private ShareKeyAdapter shareKeyAdapter;
    private TextView shareButton;
    private ImageDisplayer imageLoader;
    private ISnsManager snsManager;

    private View emptyView;
    private TextView emptyMessage;
    private ImageView emptyIcon;
    private TextView emptyAction;

    public DeviceKeyActivity() {
        shareKeys = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_share_device_key);

        setTitle(R.string.elst_share_device);
        imageLoader = RequestQueueProvider.getAltClient(this);
        snsManager = BaseApplication.from(this).getSnsManager();

        // Both formats use the device locale. The first gives month-day plus 24-hour time for
        // share and receive times, and the second gives 24-hour time alone for keys that end today
        // or tomorrow.
        dateTimeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        timeOptions = getResources().getStringArray(R.array.share_key_time_list);
        timeOptionValues = getResources().getIntArray(R.array.share_key_time_list_value);
        initViews();
        loadShareKeys();
    }

    private void showTimePicker() {
        SelectListDialog selectListDialog = new SelectListDialog(this);
        selectListDialog.setDialogTitle(getString(R.string.elst_share_key_time_can_used));
        // The first option is preselected, and the picker labels come straight from the string
        // array.
        selectListDialog.setSingleChoiceItems(Arrays.asList(timeOptions), 0);
        selectListDialog.setListener(new SelectListDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int which) {
                // The chosen index reads the parallel int array, and that value is sent to
                // createShareKey as endTs.
                createShareKey(timeOptionValues[which]);
            }
        });
        selectListDialog.show();
    }

    /**
     * Shows the progress spinner, then asks the list service for this device's keys. A non-empty
     * response fills the grid, a null or empty response shows the empty state, and an error shows
     * the network error state.
     */
    private void loadShareKeys() {
        showCircleProgress();
        final ShareKeyListService service = new ShareKeyListService(this, new ResponseListener<List<ShareKey>>() {
            @Override
            public void onResponse(List<ShareKey> response) {
                hideCircleProgress();
                if (response != null && response.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // The adapter reads shareKeys on every call, so swapping the reference and
                    // then calling notifyDataSetChanged is enough to redraw the grid.
                    shareKeys = response;
                    shareKeyAdapter.notifyDataSetChanged();
                } else {
                    showEmptyView();
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                hideCircleProgress();
                showErrorView();
            }
        });
        service.requestShareKeys(getDeviceID());
    }

    /**
     * Asks the service to authorize a new key, passing the selected option value as endTs. A
     * non-null key is appended and shown, then shared through WeChat. A null key shows the failure
     * snack, and an error shows the server message.
     */
    private void createShareKey(int endTs) {
        showCircleProgress();
        final ShareKeyService service = new ShareKeyService(this, new ResponseListener<ShareKey>() {
            @Override
            public void onResponse(ShareKey shareKey) {
                hideCircleProgress();
                if (shareKey != null) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    // The new key is added at the end of the list, so it appears last in the grid.
                    shareKeys.add(shareKey);
                    shareKeyAdapter.notifyDataSetChanged();
                    // Sharing starts only after the key is in the list, so the key stays visible
                    // even if shareToWeChat returns early.
                    shareToWeChat(shareKey);
                } else {
                    showSnack(getString(R.string.elst_share_key_fail));
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                hideCircleProgress();
                showSnack(msg);
            }
        });
        service.authorizeShareKey(getDeviceID(), endTs);
    }

    /**
     * Builds one item view per holder and hands the position to bindData, which reads shareKeys
     * directly.
     */
    public class ShareKeyAdapter extends RecyclerView.Adapter<ShareKeyViewHolder> {

        @Override
        public ShareKeyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            ShareKeyViewHolder vh = new ShareKeyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share_device_key, parent, false));
            return vh;
        }

        @Override
        public void onBindViewHolder(ShareKeyViewHolder holder, int position) {
            holder.bindData(position);
        }

        @Override
        public int getItemCount() {
            // Reports zero when the list reference is null, so the grid shows nothing instead of
            // failing.
            return shareKeys == null ? 0 : shareKeys.size();
        }
    }

    private void initViews() {
        recyclerView = findViewById(R.id.list);
        // Two columns. Spacing between items comes from ShareKeyItemDecoration, not from the item
        // layout.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new ShareKeyItemDecoration());
        recyclerView.setHasFixedSize(true);

        emptyView = findViewById(R.id.share_err_view);
        emptyIcon = findViewById(R.id.share_error_icon);
        emptyMessage = findViewById(R.id.share_error_msg);
        emptyAction = findViewById(R.id.share_error_action);
        shareButton = findViewById(R.id.share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps inside the throttle window are ignored, so the count request is
                // not fired twice.
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                checkSharePermission();
            }
        });
        shareKeyAdapter = new ShareKeyAdapter();
        recyclerView.setAdapter(shareKeyAdapter);
    }

    /**
     * Share gate. A null count shows the failure snack, a count of zero or less shows the
     * over-limit snack, and a positive count still needs an SNS manager that reports WeChat as
     * installed before the time picker opens.
     */
    private void checkSharePermission() {
        final SharedKeyCountService service = new SharedKeyCountService(this, new ResponseListener<Integer>() {
            @Override
            public void onResponse(Integer response) {
                hideCircleProgress();
                if (response != null) {
                    if (response > 0) {
                        if (snsManager == null || !snsManager.isWXInstalled(DeviceKeyActivity.this)) {
                            showSnack(getString(R.string.wx_not_install));
                        } else {
                            showTimePicker();
                        }
                    } else {
                        showSnack(getString(R.string.elst_share_key_over));
                    }

                } else {
                    showSnack(getString(R.string.elst_share_key_fail));
                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                hideCircleProgress();
                showSnack(msg);
            }
        });
        service.requestCount(getDeviceID());
    }

    /**
     * The empty state and the error state share one container. Each of the two methods sets its
     * own icon and text and clears any click listener, so neither state keeps a handler from
     * earlier.
     */
    private void showEmptyView() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setOnClickListener(null);
        emptyIcon.setImageResource(R.mipmap.elst_ic_empty);
        emptyMessage.setText(R.string.elst_share_key_empty);
    }

    private void showErrorView() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setOnClickListener(null);
        emptyIcon.setImageResource(R.mipmap.ic_base_net_error);
        emptyMessage.setText(R.string.net_error);
    }

    /**
     * Stays false until the first onResume. Every resume after that fetches the list again, with
     * no progress spinner and with the same empty and error handling as loadShareKeys.
     */
    private boolean firstResumeHandled;

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume follows onCreate, which already loads the list
        if (!firstResumeHandled) {
            firstResumeHandled = true;
        } else {
            final ShareKeyListService service = new ShareKeyListService(this, new ResponseListener<List<ShareKey>>() {
                @Override
                public void onResponse(List<ShareKey> response) {
                    if (response != null && response.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        shareKeys = response;
                        shareKeyAdapter.notifyDataSetChanged();
                    } else {
                        showEmptyView();
                    }
                }

                @Override
                public void onError(int errorCode, String msg) {
                    showErrorView();
                }
            });
            service.requestShareKeys(getDeviceID());
        }
    }

    /**
     * Gives each grid item half of a 15 dp gap on every side. For example, at a density where 15
     * dp is 45 px, each side gets 45 / 2 = 22 px, so neighbours sit 44 px apart and the outer
     * edges get 22 px.
     */
    public class ShareKeyItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public ShareKeyItemDecoration() {
            // Converted once when the decoration is built, using the activity's resources.
            spacing = (int) DensityUtils.dpToPx(getResources(), 15.0f);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.set(spacing / 2, spacing / 2, spacing / 2, spacing / 2);
        }
    }

    /**
     * Builds a WeChat mini program share for the new key. It returns without sharing when the
     * scooter config is missing, or when the manifest meta-data gives no app id.
     */
    @SuppressLint("StaticFieldLeak")
    private void shareToWeChat(final ShareKey shareKey) {
        final ElectricScooterConfigModel configModel = ElectricScooter.getElectricScooterConfigModel();
        if (configModel == null) {
            return;
        }
        DBDeviceDetail dbDeviceDetail = DbManager.getInstance(this).getDeviceDetail(getDeviceID());
        // The thumbnail depends on the device colour from the local database, and an empty colour
        // is passed when no detail row exists.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), ScooterUtils.getThumbnailRes(this, dbDeviceDetail == null ? "" : dbDeviceDetail.getColour()));
        // Compression runs on a background thread, and onPostExecute then runs on the main thread,
        // where the share call is made.
        new AsyncTask<Bitmap, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Bitmap... bitmaps) {
                // Compress the device image more strongly when it is 32 KB or larger
                float kbSize = bitmap.getByteCount() / 1024f;
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                // The size is the bitmap's in-memory byte count, not a file size. For example, a
                // 100x100 ARGB_8888 bitmap is 40000 bytes, about 39.06 KB, so it becomes a JPEG at
                // quality round(32 / 39.06 * 100) = 82.
                if (kbSize >= 32) {
                    // The quality scales inversely with the size, so a 64 KB bitmap gets quality
                    // 50 and a 128 KB bitmap gets 25.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, Math.round(32f / kbSize * 100), os);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, os);
                }
                return os.toByteArray();
            }

            @Override
            protected void onPostExecute(byte[] bytes) {
                super.onPostExecute(bytes);
                String appId = "";
                try {
                    ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                    // The app id is read from the application's manifest meta-data under this key.
                    // A missing package gives an empty id, and the share is then skipped below.
                    appId = appInfo.metaData.getString("electric_scooter_share_key");
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    appId = "";
                }
                if (TextUtils.isEmpty(appId)) {
                    return;
                }
                String webUrl = configModel.wxMinAppShareKeyUrl;
                // The mini program path is the configured base followed by "?id=" with the key id
                // and "&deviceId=" with the current device id. The configured web URL is passed
                // alongside it.
                String path = configModel.wxMinAppShareKey + "?id=" + shareKey.getId() + "&deviceId=" + getDeviceID();
                // The share timeout comes from the config provider service, and the compressed
                // bytes are sent as the card thumbnail.
                int timeout = NavigationUtils.getService(IConfigProvide.class).getTimeoutMillis();
                snsManager.shareMiniProgramByWX(DeviceKeyActivity.this, timeout, appId, path, webUrl, getString(R.string.share_device_key), null, bytes, null);
            }
        }.execute(bitmap);
    }

    /**
     * Binds one key card and handles its remove button. The holder is itself the click listener,
     * so the adapter position is read when the click happens, not when the card was bound.
     */
    public class ShareKeyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView timeView;
        RoundedImageView avatarView;
        TextView nameView;
        TextView removeButton;
        View detailView;
        TextView descriptionView;
        TextView keepTimeView;
        /**
         * The two Calendar instances are created once per holder and reset with setTime on every
         * bind, to compare the current time and the end time by calendar fields.
         */
        Date currentDate;
        Calendar nowCalendar;
        Calendar endCalendar;
        Date endDate;

        public ShareKeyViewHolder(View itemView) {
            super(itemView);
            descriptionView = itemView.findViewById(R.id.key_des);
            detailView = itemView.findViewById(R.id.key_detail);
            avatarView = itemView.findViewById(R.id.img);
            nameView = itemView.findViewById(R.id.name);
            removeButton = itemView.findViewById(R.id.remove_share);
            timeView = itemView.findViewById(R.id.time);
            keepTimeView = itemView.findViewById(R.id.time_keep);
            nowCalendar = Calendar.getInstance();
            endCalendar = Calendar.getInstance();
        }

        /**
         * Shows the spinner and asks the service to delete the authorization with this id. An
         * error leaves the list unchanged and shows the server message.
         */
        private void deleteShareKey(int id) {
            showCircleProgress();
            final DeleteAuthorizationService service = new DeleteAuthorizationService(DeviceKeyActivity.this, new ResponseListener<Boolean>() {
                @Override
                public void onResponse(Boolean response) {
                    hideCircleProgress();
                    // The entry at the holder's current adapter position is removed before the
                    // adapter is notified. Once the list is empty, the grid is swapped for the
                    // empty state.
                    shareKeys.remove(getAdapterPosition());
                    shareKeyAdapter.notifyItemRemoved(getAdapterPosition());
                    if (shareKeys == null || shareKeys.size() == 0) {
                        showEmptyView();
                    }
                }

                @Override
                public void onError(int errorCode, String msg) {
                    hideCircleProgress();
                    showSnack(msg);
                }
            });
            service.deleteAuthorization(getDeviceID(), id);
        }

        /**
         * Status 0 shows the description block and the share time from the create timestamp.
         * Status 1 shows the receiver's avatar, nickname and receive time from the confirm
         * timestamp. Any other status, or a null one, leaves these views unchanged.
         */
        public void bindData(final int position) {
            final ShareKey key = shareKeys.get(position);
            if (key.getStatus() != null) {
                if (key.getStatus() == 0) {
                    descriptionView.setVisibility(View.VISIBLE);
                    detailView.setVisibility(View.GONE);
                    timeView.setText(getString(R.string.key_share_time, dateTimeFormat.format(new Date(key.getCreateTimestamp()))));
                } else if (key.getStatus() == 1) {
                    descriptionView.setVisibility(View.GONE);
                    detailView.setVisibility(View.VISIBLE);
                    imageLoader.displayRefresh(key.getAvatarUrl(), avatarView, false);
                    nameView.setText(key.getNickName());
                    timeView.setText(getString(R.string.key_receive_time, dateTimeFormat.format(new Date(key.getComfirmTs()))));
                }
            }
            // A null or non-positive end timestamp hides the remaining-time label and clears its
            // text.
            if (key.getEndTs() != null && key.getEndTs() > 0) {
                currentDate = new Date(System.currentTimeMillis());
                endDate = new Date(key.getEndTs());
                // The remaining time in milliseconds is turned into whole days, rounded up. For
                // example, 36 hours is 129600000 ms, and 129600000 * 100 / 86400000.0 = 150, then
                // / 100 gives 1.5, so ceil gives 2.
                int keepDays = (int) Math.ceil((key.getEndTs() - System.currentTimeMillis()) * 100 / (24 * 3600 * 1000.0) / 100);
                nowCalendar.setTime(currentDate);
                int currentYear = nowCalendar.get(Calendar.YEAR);
                int currentDay = nowCalendar.get(Calendar.DAY_OF_YEAR);

                endCalendar.setTime(endDate);
                int endYear = endCalendar.get(Calendar.YEAR);
                int endDay = endCalendar.get(Calendar.DAY_OF_YEAR);

                // The label is chosen by calendar year and DAY_OF_YEAR. A key ending in an earlier
                // year, earlier this year or earlier today is shown as expired. A key ending later
                // today or tomorrow shows its end time, and one ending next year shows
                // keepDays. A key ending two or more years ahead gets the "always" text.
                if (currentYear > endYear) {
                    keepTimeView.setText(getString(R.string.elst_share_key_time_keep_out));
                } else if (currentYear == endYear) {
                    int dayDiff = endDay - currentDay;
                    // The timestamp check covers a key that ends earlier today. In that case
                    // dayDiff is 0, but the key has already expired, so it must not show the today
                    // label.
                    if (dayDiff < 0 || key.getEndTs() <= System.currentTimeMillis()) {
                        keepTimeView.setText(getString(R.string.elst_share_key_time_keep_out));
                    } else if (dayDiff == 0) {
                        keepTimeView.setText(getString(R.string.elst_share_key_time_today_keep, timeFormat.format(endDate)));
                    } else if (dayDiff == 1) {
                        keepTimeView.setText(getString(R.string.elst_share_key_time_Tomorrow_keep, timeFormat.format(endDate)));
                    } else {
                        keepTimeView.setText(getString(R.string.elst_share_key_time_keep, keepDays));
                    }
                } else if (currentYear == endYear - 1) {
                    keepTimeView.setText(getString(R.string.elst_share_key_time_keep, keepDays));
                } else {
                    keepTimeView.setText(getString(R.string.elst_share_key_time_keep_always));
                }
                keepTimeView.setVisibility(View.VISIBLE);
            } else {
                keepTimeView.setText("");
                keepTimeView.setVisibility(View.GONE);
            }

            // The click listener is set again on every bind, and the click then looks up the key
            // at the position the holder has at that moment.
            removeButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (ClickThrottle.isFastClick()) {
                return;
            }
            // The id is taken from the list at click time, so it matches the card that was tapped
            // even after earlier removals shifted the positions.
            deleteShareKey(shareKeys.get(getAdapterPosition()).getId());
        }
    }
}
