/*
 * Drives the user-center list in MainActivity as a RecyclerView adapter whose rows are the string
 * keys loaded from R.array.user_center_list, in that array's order. Each key picks a view type and
 * layout in getItemViewType and onCreateViewHolder. ItemViewHolder.bindItem then fills the row and
 * wires its clicks, and onClick maps a key to the screen it starts. The header rows read the
 * account from DataRepository, and the constructor's AllUserInfoRequest redraws the header once it
 * answers. The hasNewMessage and hasDevices flags are read by several rows, so their setters
 * redraw every row that reads them through refreshKey.
 */
package com.mibetro.midrive.app.mine.userinfo;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.request.AllUserInfoRequest;
import com.mibetro.midrive.app.device.DevicesActivity;
import com.mibetro.midrive.app.device.PluginSelecterActivity;
import com.mibetro.midrive.app.gallery.LocalGalleryActivity;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.mine.carguide.VehiclesActivity;
import com.mibetro.midrive.app.mine.notifymsg.MessageActivity;
import com.mibetro.midrive.app.mine.oauth.OauthCenterActivity;
import com.mibetro.midrive.app.mine.prakmonitor.ParkMonitorActivity;
import com.mibetro.midrive.app.mine.set.SettingsActivity;
import com.mibetro.midrive.app.model.AllUserInfo;
import com.mibetro.midrive.app.service.DataRepository;
import com.mibetro.midrive.base.service.ImageDisplayer;
import com.mibetro.midrive.base.service.RequestQueueProvider;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.midrive.base.util.AppLog;

import java.util.ArrayList;
import java.util.List;

public class UserCenterAdapter extends RecyclerView.Adapter<UserCenterAdapter.ItemViewHolder> {
    /**
     * Row keys must match the entries of R.array.user_center_list exactly, because
     * getItemViewType, bindItem and onClick compare against them with equals or switch; an entry
     * with no matching case gets the default view type, binds nothing and starts nothing when
     * clicked.
     */
    public static final String KEY_VEHICLES = "vehicles";
    public static final String KEY_DEVICES = "devices";
    public static final String KEY_OAUTH_CENTER = "oauth_center";
    public static final String KEY_SPACE = "space";
    public static final String KEY_HEADER = "header";
    public static final String KEY_HEADER_MESSAGE = "header_message";
    public static final String KEY_BBS = "bbs";
    public static final String KEY_ZONE = "zone";
    public static final String KEY_LOCALE_GALLERY = "locale_gallery";
    public static final String KEY_PARK_MONITOR = "park_monitor";
    public static final String KEY_WHEEL_PATH = "wheel_path";
    public static final String KEY_MESSAGE="message";
    public static final String KEY_HELPER="helper";
    public static final String KEY_SETTING="setting";

    /**
     * View types returned by getItemViewType; onCreateViewHolder picks a layout from them, and
     * only header, header_message and space get layouts of their own, while every other key shares
     * item_home_user.
     */
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_HEADER_MESSAGE = 1;
    public static final int VIEW_TYPE_SPACE = 2;
    public static final int VIEW_TYPE_DEFAULT = 3;

    /**
     * Row order: position n shows menuKeys.get(n), so getItemCount, getItemViewType, bindItem and
     * onClick all index this list.
     */
    private List<String> menuKeys = new ArrayList<String>();

    /**
     * Used as the Context for resources and strings and as the starting point of every screen the
     * rows open.
     */
    private MainActivity activity;
    private DataRepository userManager;
    private ImageDisplayer imageLoader;

    /**
     * Shared flags read during binding; change them only through setHasNewMessage and
     * setHasDevices so the affected rows are redrawn.
     */
    private boolean hasNewMessage;
    private boolean hasDevices;

    /**
     * The repository and image client are set before initMenu, because the request callback
     * started there and every later bind read them.
     */
    public UserCenterAdapter(MainActivity activity) {
        this.activity = activity;
        this.userManager = DataRepository.getInstance(activity);
        this.imageLoader = RequestQueueProvider.getAltClient(activity);
        initMenu();
    }

    /**
     * Appends the array's keys to menuKeys without clearing it, then sends an AllUserInfoRequest.
     * The response value is not read here; only the header row is redrawn, so bindItem reads the
     * account again from DataRepository. Errors are ignored, and the header keeps whatever it
     * showed.
     */
    public void initMenu() {
        String[] list = activity.getResources().getStringArray(R.array.user_center_list);
        for (String str : list) {
            menuKeys.add(str);
        }
        //请求
        AllUserInfoRequest userCenterTask = new AllUserInfoRequest(activity, new ResponseListener<AllUserInfo>() {
            @Override
            public void onResponse(AllUserInfo value) {
                refreshKey(KEY_HEADER);
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
        userCenterTask.requestAllUserInfo();
    }

    public void refreshHeader() {
        refreshKey(KEY_HEADER);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.bindItem(position);
    }

    /**
     * Redraws the row at the key's first position in menuKeys; a key absent from the menu gives -1
     * and is skipped, so callers may refresh rows the menu does not contain.
     */
    public void refreshKey(String key) {
        int index = menuKeys.indexOf(key);
        if (index >= 0) notifyItemChanged(index);
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with an array of header_message, space, vehicles, position 0 gives
        // VIEW_TYPE_HEADER_MESSAGE, 1 gives VIEW_TYPE_SPACE and 2 falls through to
        // VIEW_TYPE_DEFAULT.
        String key = menuKeys.get(position);
        if (KEY_HEADER.equals(key)) {
            return VIEW_TYPE_HEADER;
        } else if (KEY_HEADER_MESSAGE.equals(key)) {
            return VIEW_TYPE_HEADER_MESSAGE;
        } else if (KEY_SPACE.equals(key)) {
            return VIEW_TYPE_SPACE;
        }
        return VIEW_TYPE_DEFAULT;
    }

    @Override
    public int getItemCount() {
        return menuKeys.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false, since RecyclerView attaches the row itself; the view
        // type alone picks the layout, so one holder class serves all four.
        return viewType == VIEW_TYPE_HEADER ?
                new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_user_header, parent, false))
                : viewType == VIEW_TYPE_HEADER_MESSAGE ?
                new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_user_header_message, parent, false))
                : viewType == VIEW_TYPE_SPACE ?
                new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_empty, parent, false))
                : new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_user, parent, false));
    }

    /**
     * One holder serves every layout, and findViewById returns null for ids a layout lacks;
     * bindItem touches different fields per key, and space rows reach the default case and touch
     * none.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iconView;
        private TextView nameView;
        private ImageView messageIcon;
        private View actionView;
        private ImageView notifyMark;

        public ItemViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            nameView = itemView.findViewById(R.id.name);
            actionView = itemView.findViewById(R.id.btn);
            notifyMark = itemView.findViewById(R.id.notify_mark);
            messageIcon=itemView.findViewById(R.id.message);
        }

        @Override
        public void onClick(View v) {
            // Reads the key at the holder's current adapter position, so the click follows the row
            // even after items shift. Each case starts one screen; wheel_path instead sends an
            // implicit ACTION_VIEW intent for a fixed URI, so the target is whatever activity
            // resolves it.
            String key = menuKeys.get(getAdapterPosition());
            switch (key) {
                case KEY_VEHICLES:
                    AppHelper.startActivity(activity, VehiclesActivity.class, null);
                    break;
                case KEY_WHEEL_PATH:
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("name://app.example/wheelpath"));
                    activity.startActivity(intent);
                    break;
                case KEY_DEVICES:
                    AppHelper.startActivity(activity, DevicesActivity.class, null);
                    break;
                case KEY_PARK_MONITOR:
                    AppHelper.startActivity(activity, ParkMonitorActivity.class, null);
                    break;
                case KEY_LOCALE_GALLERY:
                    // The gallery launch is wrapped in an Action and handed to runWithPermissions
                    // with WRITE_EXTERNAL_STORAGE, so it runs from that call rather than directly
                    // here.
                    activity.runWithPermissions(new io.reactivex.functions.Action() {
                        @Override
                        public void run() throws Exception {
                            AppHelper.startActivity(activity, LocalGalleryActivity.class, null);
                        }
                    }, null,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    );
                    break;
                case KEY_MESSAGE:
                    AppHelper.startActivity(activity, MessageActivity.class,null);
                    break;
                case KEY_SETTING:
                    AppHelper.startActivity(activity, SettingsActivity.class,null);
                    break;
                case KEY_OAUTH_CENTER:
                    AppHelper.startActivity(activity, OauthCenterActivity.class,null);
                    break;
                default:
                    break;
            }
        }

        /**
         * Fills the row for the key at position and rebinds every listener on each call, because
         * holders are recycled between rows of the same view type.
         */
        public void bindItem(int position) {
            String key = menuKeys.get(position);
            switch (key) {
                case KEY_HEADER:
                case KEY_HEADER_MESSAGE:
                    // Avatar and name are set only when an account user is loaded; otherwise they
                    // are left untouched. The avatar loads only for a non-empty URL, and the name
                    // prefers the nickname and falls back to the user name; if both are empty, the
                    // text is not changed.
                    if (userManager.loadAccountUser() != null) {
                        String avatarUrl = userManager.loadAccountUserInfo().getFaceImageUrl();
                        String nickName = userManager.loadAccountUser().getNickName();
                        String userName = userManager.loadAccountUser().getUserName();
                        if (!TextUtils.isEmpty(avatarUrl)) {
                            AppLog.logDebug("Fregmentuser", "avatarUrl = " + avatarUrl);
                            imageLoader.displayRefresh(avatarUrl, iconView, false);
                        }
                        if (!TextUtils.isEmpty(nickName)) {
                            nameView.setText(nickName);
                        } else if (!TextUtils.isEmpty(userName)) {
                            nameView.setText(userName);
                        }
                    }
                    // Both the avatar and the name open UserInfoEditActivity, and each checks
                    // again at click time that an account user is loaded.
                    iconView.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            if (userManager.loadAccountUser() != null) {
                                AppHelper.startActivity(activity, UserInfoEditActivity.class,null);
                            }
                        }
                    });

                    nameView.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            if (userManager.loadAccountUser() != null) {
                                AppHelper.startActivity(activity, UserInfoEditActivity.class,null);
                            }
                        }
                    });
                    // Only the header_message key sets up the message icon: its image follows
                    // hasNewMessage, and clicking it opens MessageActivity directly.
                    if (KEY_HEADER_MESSAGE.equals(key)) {
                        if(hasNewMessage){
                            messageIcon.setImageResource(R.drawable.ic_usercenter_message_new);
                        }else {
                            messageIcon.setImageResource(R.drawable.ic_usercenter_message);
                        }
                        messageIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppHelper.startActivity(activity, MessageActivity.class,null);
                            }
                        });
                    }
                    break;
                // Each menu row sets icon, text, badge and action-button visibility explicitly,
                // even when hidden, so a recycled holder does not keep a badge or button from the
                // devices or message row.
                case KEY_VEHICLES:
                    iconView.setImageResource(R.mipmap.ic_usercenter_vehicle);
                    nameView.setText(activity.getString(R.string.my_car));
                    notifyMark.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    actionView.setVisibility(View.GONE);
                    break;
                case KEY_WHEEL_PATH:
                    iconView.setImageResource(R.mipmap.ic_usercenter_wheel_path);
                    nameView.setText(activity.getString(R.string.wheel_path));
                    notifyMark.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    actionView.setVisibility(View.GONE);
                    break;
                case KEY_DEVICES:
                    iconView.setImageResource(R.mipmap.ic_usercenter_device);
                    nameView.setText(activity.getString(R.string.my_device));
                    // The badge follows hasDevices, which setHasDevices sets.
                    if (hasDevices) {
                        notifyMark.setVisibility(View.VISIBLE);
                    } else {
                        notifyMark.setVisibility(View.GONE);
                    }
                    itemView.setOnClickListener(this);
                    // The action button opens PluginSelecterActivity, separately from the row
                    // click, which goes to DevicesActivity through onClick.
                    actionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.startActivity(new Intent(activity, PluginSelecterActivity.class));
                        }
                    });
                    actionView.setVisibility(View.VISIBLE);
                    break;
                case KEY_ZONE:
                    iconView.setImageResource(R.mipmap.ic_usercenter_zone);
                    nameView.setText(activity.getString(R.string.my_zone));
                    notifyMark.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    actionView.setVisibility(View.GONE);
                    break;
                case KEY_BBS:
                    iconView.setImageResource(R.mipmap.ic_usercenter_bbs);
                    nameView.setText(activity.getString(R.string.usercenter_bbs));
                    notifyMark.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    actionView.setVisibility(View.GONE);
                    break;
                case KEY_LOCALE_GALLERY:
                    iconView.setImageResource(R.mipmap.ic_usercenter_locale_gallery);
                    nameView.setText(activity.getString(R.string.usercenter_locale_gallery));
                    notifyMark.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    actionView.setVisibility(View.GONE);
                    break;
                case KEY_PARK_MONITOR:
                    iconView.setImageResource(R.mipmap.ic_usercenter_park_monitor);
                    nameView.setText(activity.getString(R.string.park_monitor));
                    notifyMark.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    actionView.setVisibility(View.GONE);
                    break;
                // The badge is first made visible and then set again from hasNewMessage, so the
                // flag decides its final state.
                case KEY_MESSAGE:
                    notifyMark.setVisibility(View.VISIBLE);
                    iconView.setImageResource(R.mipmap.ic_usercenter_notify_msg);
                    nameView.setText(activity.getString(R.string.usercenter_notify_msg));
                    if(hasNewMessage){
                        notifyMark.setVisibility(View.VISIBLE);
                    }else {
                        notifyMark.setVisibility(View.GONE);
                    }

                    itemView.setOnClickListener(this);
                    actionView.setVisibility(View.GONE);
                    break;
                case KEY_HELPER:
                    iconView.setImageResource(R.mipmap.ic_usercenter_user_help);
                    nameView.setText(activity.getString(R.string.usercenter_help));
                    notifyMark.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    actionView.setVisibility(View.GONE);
                    break;
                case KEY_SETTING:
                    iconView.setImageResource(R.mipmap.ic_usercenter_setting);
                    nameView.setText(activity.getString(R.string.setting));
                    notifyMark.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    actionView.setVisibility(View.GONE);
                    break;
                case KEY_OAUTH_CENTER:
                    iconView.setImageResource(R.mipmap.ic_usercenter_oauth_center);
                    nameView.setText(activity.getString(R.string.usercenter_oauth_center));
                    notifyMark.setVisibility(View.GONE);
                    itemView.setOnClickListener(this);
                    actionView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Both the message row and the header_message row read hasNewMessage, so both are redrawn;
     * refreshKey skips whichever one the menu lacks.
     */
    public void setHasNewMessage(boolean hasNewMessage) {
        this.hasNewMessage = hasNewMessage;
        refreshKey(KEY_MESSAGE);
        refreshKey(KEY_HEADER_MESSAGE);
    }

    /**
     * Only the devices row reads hasDevices.
     */
    public void setHasDevices(boolean hasDevices) {
        this.hasDevices = hasDevices;
        refreshKey(KEY_DEVICES);
    }
}
