/*
 * Lists the electronic-dog region data cached on the device and lets the user delete a cached
 * region. onCreate builds the views first, because refreshCacheList and bindListeners both use
 * them. refreshCacheList starts an asynchronous device query (loadCacheVersions) and fills
 * cacheView from the local EdogStatusRepository. loadCacheVersions saves each device entry into
 * the repository, hands the response to EdogCacheAdapter and writes a count or size summary into
 * the title. A delete needs user confirmation, then sends SetEdogCacheRequest with the region
 * adcode and, on reply, drops the item, reloads versions and removes the matching push status.
 * Push events from cacheView are passed to ElectronicDogDataPushPresenterImpl, which is registered
 * as a lifecycle observer.
 */
package com.mibetro.dashcam.ui.activity.hisi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.download.EdogStatusRepository;
import com.mibetro.dashcam.model.EdogStatus;
import com.mibetro.dashcam.model.hisi.HisiEdogVersion;
import com.mibetro.dashcam.request2.HisiEdogVersionRequest;
import com.mibetro.dashcam.request2.SetEdogCacheRequest;
import com.mibetro.dashcam.ui.activity.BaseDeviceActivity;
import com.mibetro.dashcam.ui.adapter.EdogCacheAdapter;
import com.mibetro.dashcam.ui.presenter.impl.ElectronicDogDataPushPresenterImpl;
import com.mibetro.dashcam.ui.view.ElectronicDogCacheView;
import com.mibetro.dashcam.util.DashCamUtils;
import com.mibetro.midrive.base.service.callback.ResponseListener;
import com.mibetro.midrive.base.ui.view.MessageDialog;

import java.util.List;

public class ElectronicDogCacheProvinceActivity extends BaseDeviceActivity {

    private Context context;
    private EdogCacheAdapter cacheAdapter;
    private RecyclerView recyclerView;
    private ElectronicDogDataPushPresenterImpl pushPresenter;
    private TextView topTipView, titleView;
    private List<EdogStatus> edogStatuses;
    private ElectronicDogCacheView cacheView;

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ElectronicDogCacheProvinceActivity.class);
        return intent;
    }

    /**
     * Delegates to topTipView, because a view's keep-screen-on flag applies to the whole window
     * while that view is visible.
     */
    public void setKeepScreenOn(boolean keepScreenOn) {
        topTipView.setKeepScreenOn(keepScreenOn);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_activity_edog_loaded_cache);
        setTitle(getString(R.string.dc_electronic_dog_title));
        context = this;
        initViews();
        refreshCacheList();
        bindListeners();
        // The presenter is created after bindListeners, but the push listener only uses it when an
        // event fires, so it is set by then.
        pushPresenter = new ElectronicDogDataPushPresenterImpl(this);
        getLifecycle().addObserver(pushPresenter);
    }

    /**
     * Handles the local repository list (state argument 0) together with the device query started
     * just before.
     */
    private void refreshCacheList() {
        loadCacheVersions();
        List<EdogStatus> list = EdogStatusRepository.getInstance(context).listStatus(0);
        if (list != null && list.size() > 0) {
            topTipView.setVisibility(View.VISIBLE);
            cacheView.setVisibility(View.VISIBLE);
            cacheView.setData(list);
        } else {
            // loadCacheVersions replies asynchronously, so this count still reflects the adapter
            // before that response arrives.
            if (cacheAdapter.getItemCount() <= 0) {
                topTipView.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
            } else {
                topTipView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindListeners() {
        cacheAdapter.setListener(new EdogCacheAdapter.OnCacheItemDeleteListener() {
            @Override
            public void onDelete(final List<HisiEdogVersion.DatasBean> datas, final int position) {
                HisiEdogVersion.DatasBean data = datas.get(position);
                MessageDialog dialog = new MessageDialog(context);
                final String adcode = data.getAdcode();
                // The confirmation text names the region, resolved from its adcode by
                // DashCamUtils.getEdogAdName.
                dialog.setMessageText((CharSequence) (getString(R.string.electronic_dog_ask_delete_data) + "【" + DashCamUtils.getEdogAdName(context, adcode) + "】" + getString(R.string.electronic_dog_data)));
                dialog.setLeftButton(getString(R.string.cancel), (View.OnClickListener) null);
                dialog.setRightButton(getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new SetEdogCacheRequest(ElectronicDogCacheProvinceActivity.this, new ResponseListener<Boolean>() {
                            @Override
                            public void onResponse(Boolean response) {
                                try {
                                    // Uses the position captured when the dialog opened and
                                    // removes the entry by object from the shared list before
                                    // redrawing.
                                    HisiEdogVersion.DatasBean edogVersion = datas.get(position);
                                    datas.remove(edogVersion);
                                    cacheAdapter.notifyDataSetChanged();
                                    recyclerView.requestLayout();
                                    // Re-queries the device so the title totals and the repository
                                    // reflect the deletion.
                                    loadCacheVersions();
                                    // Loads the status for the same adcode with state argument 2
                                    // and removes it from the pending pushes.
                                    EdogStatus status = EdogStatusRepository.getInstance(context)
                                            .loadStatus(edogVersion.getAdcode(), 2);
                                    EdogStatusRepository.getInstance(context).removePush(status);
                                    // Once the device list is empty, the header is hidden and the
                                    // tip stays only if the local list still has entries.
                                    if (cacheAdapter.getItemCount() <= 0) {
                                        titleView.setVisibility(View.GONE);
                                        List<EdogStatus> list = EdogStatusRepository.getInstance(context).listStatus(0);
                                        if (list != null) {
                                            if (list.size() <= 0) {
                                                topTipView.setVisibility(View.GONE);
                                            } else {
                                                topTipView.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                    // Shows the full-screen empty state only when both the device
                                    // list and the local cacheView are empty.
                                    if (cacheAdapter.getItemCount() <= 0 && cacheView.getAdapterSize() <= 0) {
                                        showFullScreenEmptyError(getResources().getDrawable(R.mipmap.electronic_dog_no_data),
                                                "暂无电子狗数据\n请至我的设备-电子狗数据中下载", null, null, null);

                                    }
                                } catch (Exception e) {
                                    // Any exception while updating the list is printed and logged,
                                    // and the screen stays as it was.
                                    e.printStackTrace();
                                    Log.e("11", e.getMessage());
                                }
                            }

                            @Override
                            public void onError(int code, String desc) {
                                // On a failed delete the list is left unchanged and only the error
                                // description is shown.
                                Toast.makeText(ElectronicDogCacheProvinceActivity.this, desc, Toast.LENGTH_SHORT).show();
                            }
                        }).setSwitch(adcode);
                    }
                });
                dialog.show();
            }
        });
        // Registers push forwarding only when the layout supplies a cacheView.
        if (cacheView != null) {
            cacheView.setOnPushListener(new ElectronicDogCacheView.OnPushListener() {
                @Override
                public void onPush(EdogStatus status) {
                    pushPresenter.onStatusChanged(status);
                }
            });
        }
    }

    private void initViews() {
        topTipView = (TextView) findViewById(R.id.top);
        // These four platform names get the dr0016 tip text; every other platform gets the dr0011
        // text.
        if ("Mai16HisDashCam".equals(getPlatformName())
                || "Mai2500HisiDashCamInland".equals(getPlatformName())
                || "Mai2400HisiDashCam".equals(getPlatformName())
                || "Mai2401HisiDashCam".equals(getPlatformName())) {
            topTipView.setText(R.string.electronic_dog_top_tips_dr0016);
        } else {
            topTipView.setText(R.string.electronic_dog_top_tips_dr0011);
        }
        titleView = (TextView) findViewById(R.id.tv_title);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        cacheAdapter = new EdogCacheAdapter(this);
        recyclerView.setAdapter(cacheAdapter);
        cacheView = (ElectronicDogCacheView) findViewById(R.id.cache_view);
    }


    public void loadCacheVersions() {
        new HisiEdogVersionRequest(this, new ResponseListener<HisiEdogVersion>() {
            @Override
            public void onResponse(HisiEdogVersion response) {
                if (response != null && response.getDatas().size() > 0) {
                    topTipView.setVisibility(View.VISIBLE);
                    titleView.setVisibility(View.VISIBLE);
                    // totalsize and each entry size are parsed from strings, read as bytes and
                    // shown below in MB.
                    double totalsize = Double.parseDouble(response.getTotalsize());
                    double addsize = 0;
                    for (int i = 0; i < response.getDatas().size(); i++) {
                        HisiEdogVersion.DatasBean datasBean = response.getDatas().get(i);
                        EdogStatus edogStatus = new EdogStatus();
                        edogStatus.setVersion(datasBean.getVersion());
                        // Each device entry is saved to the repository with state argument 1;
                        // adcode and size are parsed as ints for EdogStatus.
                        edogStatus.setAdcode(Integer.parseInt(datasBean.getAdcode()));
                        edogStatus.setSize(Integer.parseInt(datasBean.getSize()));
                        EdogStatusRepository.getInstance(ElectronicDogCacheProvinceActivity.this).saveStatus(edogStatus, 1);
                        addsize = addsize + Double.parseDouble(datasBean.getSize());
                    }
                    // On this platform the title shows a count out of 3, for example "(2/3)" for
                    // two entries. Other platforms show sizes, for example 3145728 bytes as
                    // "3.0MB".
                    if ("Mai16HisDashCam".equals(getPlatformName())) {
                        titleView.setText(getString(R.string.electronic_dog_has_loaded_provinces)
                                +"("+response.getDatas().size()+"/3)");
                    }else {
                        titleView.setText(getString(R.string.electronic_dog_has_loaded_provinces)
                                + "(" + String.format("%.1f", addsize / (1024 * 1024)) + "MB/" + String.format("%.1f", totalsize / (1024 * 1024)) + "MB)");
                    }
                    // The adapter gets the whole response, and the delete listener later receives
                    // its data list.
                    cacheAdapter.setVersion(response);
                } else {
                    // A null or empty response shows the empty state only if cacheView is also
                    // empty; otherwise the local entries stay on screen.
                    if (cacheView.getAdapterSize() <= 0) {
                        topTipView.setVisibility(View.GONE);
                        showFullScreenEmptyError(getResources().getDrawable(R.mipmap.electronic_dog_no_data), getString(R.string.electronic_dog_no_data), null, null, null);
                    }
                }
            }

            @Override
            public void onError(int code, String desc) {
                Toast.makeText(ElectronicDogCacheProvinceActivity.this, desc, Toast.LENGTH_SHORT).show();
            }
        }).query();
    }
}
