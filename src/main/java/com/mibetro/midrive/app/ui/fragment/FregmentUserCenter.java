/*
 * Builds the user center screen as a fixed seven-row list: a header with avatar and name, then six
 * menu rows addressed by the POSITION_ constants. onCreate takes the data cache, image loader and
 * login token, and createView inflates the list and requests the full user info with that token.
 * Each onResume rebinds the header from DataCache and asks for unread notifications to set the
 * badge on the notify row. Row content and click targets are chosen purely by adapter position.
 * The constants, getItemCount and both position checks in MyHolder must therefore change together.
 */
package com.mibetro.midrive.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.constants.Constants;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.interactor.accountapi.ApiAllUserInfo;
import com.mibetro.midrive.app.interactor.accountapi.ApiGetUnreadNotifyList;
import com.mibetro.midrive.app.model.AllUserInfo;
import com.mibetro.midrive.app.model.notifymsg.NotifyPage;
import com.mibetro.midrive.app.service.DataCache;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.app.service.UpgradeManager;
import com.mibetro.midrive.app.ui.BaseFragment;
import com.mibetro.midrive.app.ui.activity.MainActivity;
import com.mibetro.midrive.app.ui.activity.QRCodeActivity;
import com.mibetro.midrive.app.ui.activity.WebViewActivity;
import com.mibetro.midrive.app.ui.activity.mine.DevicesActivity;
import com.mibetro.midrive.app.ui.activity.mine.NotifyMsgActivity;
import com.mibetro.midrive.app.ui.activity.mine.SettingsActivity;
import com.mibetro.midrive.app.ui.activity.mine.UrgentVideoActivity;
import com.mibetro.midrive.app.ui.activity.mine.UserInfoEditActivity;
import com.mibetro.midrive.base.service.IImageLoader;
import com.mibetro.midrive.base.service.ServiceManager;
import com.mibetro.midrive.base.utils.CommonUtils;
import com.mibetro.midrive.base.utils.Logger;

public class FregmentUserCenter extends BaseFragment {

    /**
     * These are adapter indexes and give the on-screen row order. POSITION_COUNT is returned as
     * the item count, so adding a row means adding a constant, raising the count and handling the
     * row in bindView and onClick.
     */
    public static final int POSITION_HEAD = 0;
    public static final int POSITION_SCAN_QR = 1;
    public static final int POSITION_CARDEVICE = 2;
    public static final int POSITION_URGENT_VIDEO = 3;
    public static final int POSITION_DEVICE_USE_HELP = 4;
    public static final int POSITION_NOTIFY_MSG = 5;
    public static final int POSITION_SETTING = 6;
    public static final int POSITION_COUNT = 7;

    /**
     * Only these two view types exist. Position 0 gets TYPE_HEAD and every other position gets
     * TYPE_ITEM.
     */
    public static final int TYPE_HEAD = 0;
    public static final int TYPE_ITEM = 2;

    private RecyclerView mRecyclerView;
    private MyAdapter mMyAdapter;
    private DataCache mDataCache;
    /**
     * The token is read once in onCreate, and initData sends this stored value.
     */
    private String mUserToken;
    private IImageLoader mImageLoader;
    private UpgradeManager mUpgradeManager;
    /**
     * Set by updateNotifyMsg and read when the notify row binds. It stays false until the first
     * successful response.
     */
    private boolean mHasUnreadNotify;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataCache = DataCache.getInstance(getActivity());
        mUpgradeManager = UpgradeManager.getInstance(getActivity());
        mImageLoader = ServiceManager.getImageService(getActivity());
        mUserToken = LoginManager.GetInstance(getActivity()).getUserToken().getToken();
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_usercenter, container, true);
        initView(view);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume rebinds the header from the cache and requests the unread count again, so
        // returning from another screen refreshes both.
        updateView();
        updateNotifyMsg();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void initView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A fixed size holds because the item count is a constant.
        mRecyclerView.setHasFixedSize(true);
        mMyAdapter = new MyAdapter();
        mRecyclerView.setAdapter(mMyAdapter);
    }

    public void initData() {
        // The response is not read here. The header rebind reads its account data from DataCache.
        new ApiAllUserInfo(getActivity(), new ResponseHandler<AllUserInfo>() {
            @Override
            public void onResponse(AllUserInfo response) {
                updateView();
            }

            @Override
            public void onErrorResponse(int status, String msg) {
                // getActivity returns null once the fragment is detached, so a late error is
                // dropped rather than shown.
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).showSnack(msg);
                }
            }
        }).request(mUserToken);
    }

    public void updateView() {
        // Only the header row is rebound. The menu rows keep their static content.
        mMyAdapter.notifyItemChanged(POSITION_HEAD);
    }

    /**
     * Opens the device list, but only while the fragment is attached.
     */
    public void addedDevice(){
        if(getActivity() != null){
            CommonUtils.startActivity(getActivity(), DevicesActivity.class, null);
        }
    }

    public void updateNotifyMsg(){
        new ApiGetUnreadNotifyList(getActivity(), new ResponseHandler<NotifyPage>() {
            @Override
            public void onResponse(NotifyPage response) {
                // A count above zero turns the badge on, and a null response or a zero count turns
                // it off. An error leaves the flag unchanged.
                if(response != null && response.getCount() > 0){
                    mHasUnreadNotify = true;
                }else{
                    mHasUnreadNotify = false;
                }
                // Rebinds only the notify row so that its badge matches the new flag.
                mMyAdapter.notifyItemChanged(POSITION_NOTIFY_MSG);
            }

            @Override
            public void onErrorResponse(int status, String msg) {

            }
        }).requestNotifyList();
    }

    public class MyAdapter extends RecyclerView.Adapter<MyHolder> {

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyHolder holder;
            // One holder class serves both layouts. findViewById returns null for ids missing from
            // the inflated layout, so bindView uses only the fields that belong to the row's type.
            if (viewType == TYPE_HEAD) {
                holder = new MyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_usercenter_head, parent, false));
            } else {
                holder = new MyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_usercenter_item, parent, false));
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            holder.bindView(position);
        }

        @Override
        public int getItemCount() {
            return POSITION_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            return position == POSITION_HEAD ? TYPE_HEAD : TYPE_ITEM;
        }
    }

    public class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView userAvatar;
        TextView userName;
        ImageView icon;
        TextView title;
        ImageView notifiactionIcon;

        public MyHolder(View itemView) {
            super(itemView);
            userAvatar = (ImageView) itemView.findViewById(R.id.user_avatar);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            title = (TextView) itemView.findViewById(R.id.title);
            notifiactionIcon = (ImageView) itemView.findViewById(R.id.notifaction_icon);
        }

        public void bindView(int position) {
            int itemType = mMyAdapter.getItemViewType(position);
            // The header is filled only when an account user is cached. Otherwise the recycled
            // view keeps whatever it showed before.
            if (itemType == TYPE_HEAD && (mDataCache.getAccountUser() != null)) {
                String avatarUrl = mDataCache.getAccountUserInfo().getFaceImageUrl();
                String nickName = mDataCache.getAccountUser().getNickName();
                String userNameAccount = mDataCache.getAccountUser().getUserName();

                // An empty avatar URL leaves the image as it was. The name prefers the nickname
                // and falls back to the account user name, and it is left unchanged when both are
                // empty.
                if (!TextUtils.isEmpty(avatarUrl)){
                    Logger.d("Fregmentuser", "avatarUrl = " + avatarUrl);
                    mImageLoader.displayIconImage(avatarUrl, userAvatar, false);
                }

                if (!TextUtils.isEmpty(nickName)){
                    userName.setText(nickName);
                }else if(!TextUtils.isEmpty(userNameAccount)){
                    userName.setText(userNameAccount);
                }
                // The header row itself is not clickable. Only the avatar opens the edit screen.
                itemView.setOnClickListener(null);
                userAvatar.setOnClickListener(this);

            } else if (itemType == TYPE_ITEM) {
                // The badge is hidden first on every menu row, since holders are recycled. Only
                // the notify row can then show it again.
                notifiactionIcon.setVisibility(View.GONE);
                if (position == POSITION_SCAN_QR) {
                    icon.setImageResource(R.mipmap.ic_usercenter_scanqc);
                    title.setText(getString(R.string.usercenter_scan_qc));
                } else if (position == POSITION_CARDEVICE) {
                    icon.setImageResource(R.mipmap.ic_usercenter_cardevice);
                    title.setText(getString(R.string.usercenter_mine_device));
                } else if (position == POSITION_URGENT_VIDEO) {
                    icon.setImageResource(R.mipmap.ic_usercenter_video);
                    title.setText(getString(R.string.usercenter_urgent_video));
                } else if(position == POSITION_NOTIFY_MSG){
                    if (mHasUnreadNotify) {
                        notifiactionIcon.setVisibility(View.VISIBLE);
                    }else{
                        notifiactionIcon.setVisibility(View.GONE);
                    }
                    icon.setImageResource(R.mipmap.ic_usercenter_notify_msg);
                    title.setText(getString(R.string.usercenter_notify_msg));
                } else if (position == POSITION_SETTING){
                    icon.setImageResource(R.mipmap.ic_usercenter_setting);
                    title.setText(R.string.usercenter_setting);
                } else if (position == POSITION_DEVICE_USE_HELP){
                    icon.setImageResource(R.mipmap.ic_usercenter_user_help);
                    title.setText(R.string.usercenter_help);
                }
                // The whole row is the click target, and onClick picks the action from its current
                // adapter position.
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // The avatar opens the profile editor only when an account user is cached.
            if(v.getId() == R.id.user_avatar){
                if(mDataCache.getAccountUser() != null){
                    CommonUtils.startActivity(getActivity(), UserInfoEditActivity.class, null);
                }
            } else {
                // The position is read at click time. A value matching no case, such as
                // RecyclerView.NO_POSITION, falls to the default and does nothing.
                int mPosition = getAdapterPosition();
                switch (mPosition) {
                    case POSITION_HEAD:
                        break;
                    case POSITION_CARDEVICE:
                        // With no devices the QR scanner opens through the activity's
                        // startActivityForResult with request code 3, so the result goes to the
                        // activity. Otherwise the device list opens.
                        if (mDataCache.getDeviceList().size() <= 0) {
                            Intent intent = new Intent(getActivity(), QRCodeActivity.class);
                            getActivity().startActivityForResult(intent, 3);
                        } else {
                            CommonUtils.startActivity(getActivity(), DevicesActivity.class, null);
                        }
                        break;
                    case POSITION_URGENT_VIDEO:
                        CommonUtils.startActivity(getActivity(), UrgentVideoActivity.class, null);
                        break;
                    case POSITION_SCAN_QR:
                        Intent intentQR = new Intent(getActivity(), QRCodeActivity.class);
                        // The scanner is launched with the qr_type extra set to 6. The device
                        // row's scanner launch passes no extra.
                        intentQR.putExtra("qr_type", 6);
                        startActivity(intentQR);
                        break;
                    case POSITION_DEVICE_USE_HELP:
                        // The help page opens in a web view with a fixed title and the URL from
                        // Constants.H5_DEVICE_USE_HELP.
                        Intent intentHelp = new Intent(getActivity(), WebViewActivity.class);
                        intentHelp.putExtra("page_initial_title", getString(R.string.h5_device_user_help_title));
                        intentHelp.putExtra("url", Constants.H5_DEVICE_USE_HELP);
                        startActivity(intentHelp);
                        break;
                    case POSITION_NOTIFY_MSG:
                        CommonUtils.startActivity(getActivity(), NotifyMsgActivity.class, null);
                        break;
                    case POSITION_SETTING:
                        CommonUtils.startActivity(getActivity(), SettingsActivity.class, null);
                        break;
                    default:break;
                }
            }

        }
    }

}
