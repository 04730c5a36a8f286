/*
 * Shows the vehicle brands as one scrolling list, grouped under their initial letters, and passes
 * the tapped brand to the host CarSelectActivity. initData fetches the brands with the logged-in
 * user's token, sorts and groups them, and flattens them into mDataList as a group label followed
 * by that group's brands. update then attaches a fresh BrandAdapter over that list. BrandAdapter
 * tells labels from brands by element type and picks which divider lines to show. The activity
 * must call setNeedUpdateDate(true) before the view is built for a fetch to happen; otherwise the
 * list built earlier is shown again.
 */
package com.mibetro.midrive.app.ui.fragment.car;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.interactor.carserviceapi.ApiGetAllVehicleBrand;
import com.mibetro.midrive.app.model.UserToken;
import com.mibetro.midrive.app.model.VehicleBrand;
import com.mibetro.midrive.app.service.LoginManager;
import com.mibetro.midrive.app.ui.BaseFragment;
import com.mibetro.midrive.app.ui.activity.CarSelectActivity;
import com.mibetro.midrive.base.service.IImageLoader;
import com.mibetro.midrive.base.service.ServiceManager;
import com.mibetro.midrive.base.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BrandSelect extends BaseFragment {
    private CarSelectActivity mCarSelectActivity;
    private RecyclerView mRecyclerView;
    private UserToken mToken;
    /**
     * Mixed list that BrandAdapter reads directly: a String is a group label, and each
     * VehicleBrand after it belongs to that label until the next String, e.g. ["A", brandA1,
     * brandA2, "B", brandB1].
     */
    private List<Object> mDataList = new ArrayList<>();

    private IImageLoader mImageLoader;

    /**
     * Makes createView clear and refetch the list; it is cleared again only after a successful,
     * non-empty load.
     */
    private boolean needUpdateDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCarSelectActivity = (CarSelectActivity) getActivity();
        mImageLoader = ServiceManager.getImageService(getActivity());
        Log.i("BrandSelect","onCreate");
        // The token is read once here and sent with each brand request in initData.
        mToken = LoginManager.GetInstance(getActivity()).getUserToken();
    }

    /**
     * Must be called before createView runs to take effect, since createView reads the flag only
     * while the view is being built.
     */
    public void setNeedUpdateDate(boolean needUpdateDate) {
        this.needUpdateDate = needUpdateDate;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCarSelectActivity.setTitle(R.string.select_vehiclebrand);
        View v = inflater.inflate(R.layout.list, container);
        initView(v);
        // Without the clear, a reload would append a second copy of every group to the list kept
        // from the last visit.
        if (needUpdateDate) {
            mDataList.clear();
            initData();
        }
    }

    /**
     * Results arrive in the ResponseHandler callbacks after request() is sent. The spinner shown
     * here is hidden on success, on an empty reply and on error.
     */
    public void initData() {

        showCircleProgress();

        new ApiGetAllVehicleBrand(getActivity(), new ResponseHandler<List<VehicleBrand>>() {
            @Override
            public void onResponse(List<VehicleBrand> response) {
                hideCircleProgress();
                // A null or empty reply shows the full-screen error and leaves mDataList and
                // needUpdateDate unchanged.
                if (response == null || response.size()<=0){
                    hideCircleProgress();
                    showFullScreenError(0);
                    return;
                }

                // 首字母排序规则
                Collections.sort(response, new Comparator<VehicleBrand>() {
                    @Override
                    public int compare(VehicleBrand lhs, VehicleBrand rhs) {
                        // Only the text before the first "-" is compared, so "A-Audi" and
                        // "A-Acura" compare equal and keep the order the server sent, because
                        // Collections.sort is stable.
                        String l1 = lhs.getBrand().trim().split("-")[0];
                        String l2 = rhs.getBrand().trim().split("-")[0];
                        return l1.compareTo(l2); //按字典排
                    }
                });
                // 首字母分组
                List<String> groups =new ArrayList<>();
                // The response is already sorted, so the labels are collected in ascending order
                // with no duplicates.
                for (VehicleBrand brand :response) {
                    String group = brand.getBrand().trim().split("-")[0];
                    if (!groups.contains(group)) {
                        groups.add(group);
                    }
                }
                // 遍历分组数据添加到数组
                List<VehicleBrand> brands = new ArrayList<>();
                // Each label is followed by its matching brands, and brands is emptied after each
                // pass so one group's brands never carry into the next. Every label rescans the
                // whole response.
                for (String str : groups) {
                    for (VehicleBrand brand : response) {
                        if (str.equals(brand.getBrand().trim().split("-")[0])) {
                            brands.add(brand);
                        }
                    }
                    mDataList.add(str);
                    mDataList.addAll(brands);
                    brands.clear();
                }
                update();
                // Cleared only after the list is filled, so a failed load is retried the next time
                // the view is built.
                needUpdateDate=false;

            }

            @Override
            public void onErrorResponse(int error, String msg) {
                hideCircleProgress();
                showFullScreenError(0);
            }
        }).request(mToken.getToken());
    }

    public void initView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        // Attaches an adapter straight away so a list kept from an earlier visit shows without a
        // new fetch.
        update();
    }

    /**
     * Builds a new adapter every time it is called instead of notifying the old one, so the list
     * always redraws from the current mDataList. It does nothing until initView has found the
     * RecyclerView.
     */
    public void update() {
        if (mRecyclerView != null && mDataList != null) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.setAdapter(new BrandAdapter());
        }
    }

    /**
     * One holder type serves both rows. Label rows only use mLabel and mLabelLine; brand rows use
     * the text, image and item line, and only brand rows get a click listener.
     */
    public class BrandHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // 品牌
        private VehicleBrand mVehicleBrand;
        // 首字母
        private TextView mLabel;
        // 品牌名字
        private TextView mText;
        // 品牌图片
        private ImageView mImg;
        // 首字母之间的线
        private View mLabelLine;
        // 品牌item之间的线
        private View mItemLine;

        public BrandHolder(View itemView, int viewType) {
            super(itemView);
            mLabel = (TextView) itemView.findViewById(R.id.label);
            mText = (TextView) itemView.findViewById(R.id.text);
            mImg = (ImageView) itemView.findViewById(R.id.img);
            mLabelLine = itemView.findViewById(R.id.label_line);
            mItemLine = itemView.findViewById(R.id.item_line);

            if (viewType == BrandAdapter.TYPE_ITEM) {
                itemView.setOnClickListener(this);
            }
        }
        // 显示首字母
        public void updateLabel(String label, int visibility) {
            // The first label is passed INVISIBLE so no divider is drawn above the top of the
            // list.
            mLabel.setText(label);

            if (visibility == View.INVISIBLE) {
                mLabelLine.setVisibility(visibility);
            } else {
                mLabelLine.setVisibility(visibility);
            }
        }
        public void updateBrand(VehicleBrand vehicleBrand, int visibility) {
            mVehicleBrand = vehicleBrand;
            // Shows the part after the first "-": for "A-Audi" the label is "A" and the shown name
            // is "Audi". The brand string needs at least one "-" for index 1 to exist.
            mText.setText(vehicleBrand.getBrand().trim().split("-")[1]);
            // The brand is kept in the holder so that onClick reports whichever brand is bound at
            // the moment of the tap, since holders are reused while scrolling.
            mImageLoader.displayIconImage(vehicleBrand.getLogoUrl(), mImg);

            if (visibility == View.INVISIBLE){
                mItemLine.setVisibility(visibility);
            } else {
                mItemLine.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // mVehicleBrand stays null until updateBrand binds a brand, so a tap on a holder that
            // has not been bound yet does nothing.
            if (mVehicleBrand != null) {
                mCarSelectActivity.setVehicleSeries(mVehicleBrand, true);
            }
        }
    }

    /**
     * TYPE_LABEL rows use item_car_select_label and every other row uses item_car_select. Each
     * bind picks its divider from the type of the row that follows it.
     */
    public class BrandAdapter extends RecyclerView.Adapter<BrandHolder> {
        public static final int TYPE_ITEM = 0;
        public static final int TYPE_LABEL = 1;

        @Override
        public BrandHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BrandHolder holder;
            if (viewType == TYPE_LABEL) {
                holder = new BrandHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_car_select_label, parent, false), viewType);
            } else {
                holder = new BrandHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_car_select, parent, false), viewType);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(BrandHolder holder, int position) {
            // Position 0 is always taken to be a label, because initData puts a label first.
            if (position == 0) {
                holder.updateLabel((String) mDataList.get(position), View.INVISIBLE);
            } else {
                if (getItemViewType(position) == TYPE_LABEL) {
                    holder.updateLabel((String) mDataList.get(position), View.VISIBLE);
                } else if (getItemViewType(position) == TYPE_ITEM && position < getItemCount()-1) {
                    // A brand directly before a label is the last brand in its group, so its item
                    // line is hidden and only the label's line separates the groups. For ["A", a1,
                    // a2, "B", b1], a1 shows its line, a2 hides it and b1 shows it.
                    if (getItemViewType(position + 1) == TYPE_LABEL) {
                        holder.updateBrand((VehicleBrand) mDataList.get(position), View.INVISIBLE);
                        Logger.d("brand pos =" + position);
                    } else {
                        holder.updateBrand((VehicleBrand) mDataList.get(position), View.VISIBLE);
                    }
                } else if (position == getItemCount()-1) {
                    // The last row has no following row to inspect, so its item line stays
                    // visible.
                    holder.updateBrand((VehicleBrand) mDataList.get(position), View.VISIBLE);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The row type comes only from the Java type of the element: Strings are labels and
            // anything else is treated as a VehicleBrand.
            return (mDataList.get(position) instanceof String) ? TYPE_LABEL : TYPE_ITEM;
        }

        @Override
        public int getItemCount() {
            return mDataList != null ? mDataList.size() : 0;
        }
    }
}
