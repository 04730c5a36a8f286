/*
 * Shows stored edog data in two sections: pushed entries from listStatus(1) and downloaded entries
 * from listStatus(0), with a full-screen empty state when both are empty. A local broadcast
 * receiver, registered in onActivityCreated and unregistered in onDestroyView, pushes
 * single-status updates into the downloaded section. The downloaded section's update callback
 * opens a dialog that either restarts a download or deletes the entry and announces the deletion
 * by broadcast. onAttach requires an ElectronicDogDataActivity, because the activity field is used
 * throughout.
 */
package com.mibetro.dashcam.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.download.EdogDownloadController;
import com.mibetro.dashcam.download.EdogStatusRepository;
import com.mibetro.dashcam.model.EdogStatus;
import com.mibetro.dashcam.ui.activity.ElectronicDogDataActivity;
import com.mibetro.dashcam.ui.view.ElectronicDogDownloadFinishView;
import com.mibetro.dashcam.ui.view.ElectronicDogHavePushView;
import com.mibetro.dashcam.ui.view.ElectronicDogUpdateDialog;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.view.MessageDialog;

import java.util.List;

public class EdogDataDownloadManagerFragment extends BaseFragment {

    private static final String TAG = EdogDataDownloadManagerFragment.class.getSimpleName();
    /**
     * Extra holding the Serializable EdogStatus in an ACTION_EDOG_DATA_UPDATE broadcast.
     */
    public static final String KEY_DATA = "EdogDataDownLoadManagerFragment_key_data";
    public static final String ACTION_EDOG_DATA_UPDATE = "EdogDataDownLoadManagerFragment";
    public static final String KEY_INDEX = "index";

    /**
     * Read from the KEY_INDEX argument in onCreate, and left at 0 when there are no arguments.
     */
    private int index;
    private View rootView;
    private TextView topText;
    private ElectronicDogHavePushView pushedView;
    private ElectronicDogDownloadFinishView downloadFinishView;
    private ElectronicDogDataActivity activity;

    /**
     * Returns true only for a non-empty list. An empty list is still passed to the view, clearing
     * old rows, before the view is hidden. A null list changes nothing and returns false. topText
     * is never hidden here.
     */
    private boolean showDownloadedData() {
        List<EdogStatus> statuses = EdogStatusRepository.getInstance(activity).listStatus(0);
        if (statuses != null) {
            if (statuses.size() > 0) {
                hideFullScreenError();
                topText.setVisibility(View.VISIBLE);
                downloadFinishView.setVisibility(View.VISIBLE);
                downloadFinishView.setData(statuses);
                return true;
            } else {
                downloadFinishView.setData(statuses);
                downloadFinishView.setVisibility(View.GONE);
            }
        }
        return false;
    }

    /**
     * Unlike showDownloadedData, an empty or null result leaves pushedView as it was.
     */
    private boolean showPushedData() {
        List<EdogStatus> statusses = EdogStatusRepository.getInstance(activity).listStatus(1);
        if (statusses != null && statusses.size() > 0) {
            hideFullScreenError();
            topText.setVisibility(View.VISIBLE);
            pushedView.setVisibility(View.VISIBLE);
            pushedView.setData(statusses);
            return true;
        }
        return false;
    }

    private void bindViews() {
        topText = rootView.findViewById(R.id.top);
        pushedView = rootView.findViewById(R.id.have_push_view);
        downloadFinishView = rootView.findViewById(R.id.have_download_view);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edog_download_manager, container, true);
        bindViews();
        // Both calls run before the check, so each section is filled independently.
        boolean hasPushData = showPushedData();
        boolean hsaDownloadData = showDownloadedData();
        if (!hasPushData && !hsaDownloadData) {
            //没有数据 全屏展示空数据布局
            showFullScreenError(1, getString(R.string.no_data));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //注册
        IntentFilter localIntentFilter = new IntentFilter(ACTION_EDOG_DATA_UPDATE);
        // Registered against activity here and unregistered in onDestroyView, so the receiver
        // lives as long as the view.
        LocalBroadcastManager.getInstance(activity).registerReceiver(updateReceiver, localIntentFilter);
        //数据更新、删除监听
        downloadFinishView.setOnUpdateElectronicDogDataListener(new ElectronicDogDownloadFinishView.OnUpdateListener() {
            @Override
            public void onUpdate(final EdogStatus edogStatus) {
                // The dialog opens only when a record with a non-empty version exists under the
                // same adcode. It is told whether the downloaded version equals the stored one.
                final EdogStatus newStatus = EdogStatusRepository.getInstance(activity).loadStatus(String.valueOf(edogStatus.getAdcode()), 2);
                if (newStatus != null && !TextUtils.isEmpty(newStatus.getVersion())) {
                    new ElectronicDogUpdateDialog(activity, edogStatus.getVersion().equals(newStatus.getVersion()), newStatus, new ElectronicDogUpdateDialog.DialogActionListener() {
                        @Override
                        public void onSizeClick() {
                            // The controller receives rootView and restarts the download from the
                            // stored status.
                            EdogDownloadController edogDownloadController = new EdogDownloadController(activity, rootView);
                            edogDownloadController.startDownload(newStatus, null);
                        }

                        @Override
                        public void onDeleteClick() {
                            MessageDialog messageDialog = new MessageDialog(getContext());
                            messageDialog.setMessageText(getString(R.string.electreonic_dog_delete_cache_data, DashCamUtils.getEdogAdName(getContext(), String.valueOf(edogStatus.getAdcode()))));
                            messageDialog.setLeftButton(getString(R.string.cancel), v -> messageDialog.dismiss());
                            messageDialog.setRightButton(getString(R.string.confirm), v -> {
                                EdogStatusRepository.getInstance(activity).removeDownload(edogStatus);
                                // Downloaded data is checked first, so showPushedData only runs
                                // when no downloaded entries remain. The empty state is shown only
                                // when both sections are empty.
                                if (!showDownloadedData() && !showPushedData()) {
                                    topText.setVisibility(View.GONE);
                                    showFullScreenError(1, getString(R.string.no_data));
                                }
                                //通知数据修改 更新ui
                                Intent localIntent = new Intent("FragmentEdogProvinceList_filter0");
                                // Other listeners receive the action
                                // "FragmentEdogProvinceList_filter0" with key_Type set to
                                // "delete".
                                localIntent.putExtra("key_Type", "delete");
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(localIntent);
                            });
                            messageDialog.show();
                        }
                    }).show();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host context throws ClassCastException here.
        activity = (ElectronicDogDataActivity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            index = getArguments().getInt(KEY_INDEX);
        }
    }

    /**
     * Stores index as an argument so it survives the fragment being recreated.
     */
    public static EdogDataDownloadManagerFragment newInstance(int index) {
        EdogDataDownloadManagerFragment fragment = new EdogDataDownloadManagerFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(updateReceiver);
    }

    // 处理消息
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_EDOG_DATA_UPDATE)) {
                Bundle bundle = intent.getExtras();
                EdogStatus edogStatus = (EdogStatus) bundle.getSerializable(KEY_DATA);
                // Reveals the downloaded section if it had been hidden for being empty, and clears
                // the empty state so the updated status is visible.
                if (downloadFinishView.getVisibility() == View.GONE) {
                    topText.setVisibility(View.VISIBLE);
                    downloadFinishView.setVisibility(View.VISIBLE);
                }
                if (isFullScreenErrorShowing()) {
                    hideFullScreenError();
                }
                downloadFinishView.updateStatus(edogStatus);
            }
        }
    };

}
