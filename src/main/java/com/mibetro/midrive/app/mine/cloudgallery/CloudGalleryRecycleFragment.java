/*
 * Shows the recycle bin's files as date groups, loading pages of 20 with the create timestamp of
 * the last file as the cursor. refresh loads the first page into files and hands it to the adapter
 * with no overview header. loadMore adds later pages to the adapter's current groups. An empty or
 * failed first page shows the empty state with load-more off, and back leaves select mode first,
 * then pops the fragment.
 */
package com.mibetro.midrive.app.mine.cloudgallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.account.ApiRequests;
import com.mibetro.midrive.app.mine.cloudgallery.CloudGalleryAdapter.DateGroup;
import com.mibetro.midrive.app.model.CloudGalleryFile;
import com.mibetro.midrive.app.model.CloudGalleryOverView;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.util.NetworkUtils;
import com.mibetro.midrive.base.util.RxUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class CloudGalleryRecycleFragment extends CloudGalleryListFragment {
    public static final String TAG = CloudGalleryRecycleFragment.class.getSimpleName();
    /**
     * Last file of the newest page; its create timestamp is the cursor loadMore sends.
     */
    private CloudGalleryFile lastFile;
    /**
     * Groups built from the first page and passed to the adapter.
     */
    private List<DateGroup> files = new ArrayList<>();

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initViews(inflater.inflate(R.layout.fragment_recycle_cloud_gallery, container));
    }

    /**
     * Shows the list with no overview header. The edit button is enabled only when initTitleBar()
     * returns true.
     */
    public void downloadMultiple(List<DateGroup> result) {
        hideFullScreenError();
        refreshLayout.setVisibility(View.VISIBLE);
        adapter.setData(null, result);
        adapter.notifyDataChanged();
        setMore2Button(R.mipmap.ic_cloud_gallery_edit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterSelectMode();
            }
        });
        setMore2Enabled(initTitleBar());
    }

    public static CloudGalleryRecycleFragment newInstance() {
        CloudGalleryRecycleFragment galleryFragment = new CloudGalleryRecycleFragment();
        return galleryFragment;
    }

    @Override
    public void loadMore() {
        // Requests the 20 files that come after the current cursor.
        addDisposable(ApiRequests.getNearRecycleFiles(lastFile.getCreateTimestamp(), 20)
                .compose(RxUtils.ioToMainThread())
                .subscribe(
                        new Consumer<MaiCommonResult<CloudGalleryOverView>>() {
                            @Override
                            public void accept(MaiCommonResult<CloudGalleryOverView> datas) throws Exception {
                                if (datas.isSuccess()) {
                                    if (datas.resultBodyObject != null && datas.resultBodyObject.getFileList() != null &&
                                            datas.resultBodyObject.getFileList().size() > 0) {
                                        // The last file of this page becomes the cursor for the
                                        // next request.
                                        lastFile = datas.resultBodyObject.getFileList().get(datas.resultBodyObject.getFileList().size() - 1);

                                        showMoreData(adapter.getGroups(), datas.resultBodyObject.getFileList());

                                        // showMoreData recomputes hasMore from the new page; a full
                                        // page of 20 means more may follow.
                                        refreshLayout.finishLoadMore(100, true, !hasMore);
                                        return;
                                    }
                                    // An empty successful page means the end of the list.
                                    hasMore = false;
                                    refreshLayout.finishLoadMore(100, true, true);
                                    return;
                                }
                                // A failed page takes this path instead.
                                refreshLayout.finishLoadMore(false);
                            }
                        }
                        , new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) throws Exception {
                                refreshLayout.finishLoadMore(false);
                                if (!NetworkUtils.isNetworkAvailable()) {
                                    showSnack(getString(R.string.common_hint_network_unavailable));
                                }
                            }
                        }));
    }

    @Override
    public void refresh() {
        // First page with no cursor.
        addDisposable(ApiRequests.getNearRecycleFiles(null, 20)
                .compose(RxUtils.ioToMainThread())
                .subscribe(new Consumer<MaiCommonResult<CloudGalleryOverView>>() {
                       @Override
                       public void accept(MaiCommonResult<CloudGalleryOverView> res) throws Exception {
                           if (res.isSuccess()) {
                               if (res.resultBodyObject != null && res.resultBodyObject.getFileList() != null &&
                                       res.resultBodyObject.getFileList().size() > 0) {
                                   // 20 files turns on load-more; 5 files turns it off.
                                   hasMore = res.resultBodyObject.getFileList().size() >= 20;
                                   lastFile = res.resultBodyObject.getFileList().get(res.resultBodyObject.getFileList().size() - 1);

                                   loadData(files, res.resultBodyObject.getFileList(), false);
                                   downloadMultiple(files);

                                   refreshLayout.setEnableLoadMore(hasMore);
                                   refreshLayout.finishRefresh(true);
                                   return;
                               }
                           }
                           // An empty or failed first page ends here: finishLoading shows the
                           // empty state and paging is turned off.
                           finishLoading();
                           refreshLayout.setEnableLoadMore(false);
                           refreshLayout.finishRefresh(false);
                       }
                   }
                        , new Consumer<Throwable>() {
                           @Override
                           public void accept(Throwable e) throws Exception {
                               // The error view appears only when the network is down; other
                               // errors just end the refresh.
                               if (!NetworkUtils.isNetworkAvailable()) {
                                   showLoadError();
                               }
                               refreshLayout.finishRefresh(false);
                               refreshLayout.setEnableLoadMore(false);
                           }
                       }));
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        setTitle(getString(R.string.cloud_gallery_recycle));
    }

    @Override
    public boolean onBackPressedSupport() {
        // Back first leaves select mode; otherwise it returns to the previous fragment.
        if (isSelectModeShowing()) {
            exitSelectMode();
        } else {
            pop();
        }
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The recycle bin list has no overview header.
        overview = null;
    }
}
