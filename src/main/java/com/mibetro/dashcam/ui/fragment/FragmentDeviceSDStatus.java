/*
 * Shows the state of a device's SD card: a title, icon and message for each status, plus a list of
 * storage figures for a healthy card. The host feeds data through setStatusInfo, updateSpace and
 * updateStatus, and createView must already have found the views. updateSpace rebuilds detailTypes
 * from whichever SDSpace strings are non-empty. The inner adapter and view holder read detailTypes
 * and spaceInfo to draw one row per entry, so both must be replaced before the adapter is
 * notified.
 */
package com.mibetro.dashcam.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.dashcam.R;
import com.mibetro.dashcam.model.SDSTATUS;
import com.mibetro.dashcam.model.SDSpace;
import com.mibetro.midrive.base.ui.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class FragmentDeviceSDStatus extends BaseFragment {

    /**
     * Message code posted to the base class's mSafeHandler two seconds after a CHECKING status is
     * shown.
     */
    private static final int MSG_CHECK_SD = 0x01;

    /**
     * Row kinds stored in detailTypes; their numeric values do not set the row order, which
     * follows the order in which updateSpace adds them.
     */
    private static final int TYPE_TOTAL = 0;
    private static final int TYPE_PHOTO = 1;
    private static final int TYPE_EVENT = 2;
    private static final int TYPE_NORMAL = 3;
    private static final int TYPE_PARK = 4;
    /**
     * Row kinds currently displayed, in display order; SdDetailAdapter reads it for its count and
     * the view holder reads it to pick each row's label and value.
     */
    private List<Integer> detailTypes = new ArrayList<>();

    private View rootView;
    private RecyclerView detailList;
    private View detailContainer;
    private ImageView sdIcon;
    private TextView sdInfo;

    private SDSpace spaceInfo;
    private SdDetailAdapter detailAdapter;
    /**
     * Text inserted into the low-capacity message; only the LOWCAP branch reads it, so set it
     * before that status is shown.
     */
    private String statusInfo;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a non-null container, the two-argument inflate attaches the layout to it and
        // returns the container, so the lookups below search inside it.
        rootView = inflater.inflate(R.layout.dc_fragment_sdcard_status, container);

        // 空间状态
        detailContainer = rootView.findViewById(R.id.sdcard_detail_container);
        detailList = (RecyclerView) rootView.findViewById(R.id.sdcard_detail_list);
        // 状态及描述
        sdIcon = (ImageView) rootView.findViewById(R.id.sdcard_icon);
        sdInfo = (TextView) rootView.findViewById(R.id.sdcard_info);

        detailList.setLayoutManager(new LinearLayoutManager(getActivity()));
        detailList.setItemAnimator(new DefaultItemAnimator());
        // Fixed size tells RecyclerView that adapter changes do not resize the list view itself,
        // so updates can skip a full relayout.
        detailList.setHasFixedSize(true);
        // The adapter starts with no rows because detailTypes stays empty until updateSpace runs.
        detailAdapter = new SdDetailAdapter();
        detailList.setAdapter(detailAdapter);
    }

    public void setStatusInfo(String statusInfo) {
        this.statusInfo = statusInfo;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Requires createView to have run and spaceInfo to be non-null. Rows are added in the order
     * total, photo, event, park, normal, skipping empty strings; for example, total "32G", photo
     * empty and event "4G" give [TYPE_TOTAL, TYPE_EVENT].
     */
    public void updateSpace(SDSpace spaceInfo, SDSTATUS status) {
        this.spaceInfo = spaceInfo;
        // The list is rebuilt from scratch on each call, so rows from an earlier card state do not
        // linger.
        if (detailTypes.size() > 0) {
            detailTypes.clear();
        }
        if (!TextUtils.isEmpty(this.spaceInfo.getTotalSpace())) {
            detailTypes.add(TYPE_TOTAL);
        }
        if (!TextUtils.isEmpty(this.spaceInfo.getPhotoSpace())) {
            detailTypes.add(TYPE_PHOTO);
        }
        if (!TextUtils.isEmpty(this.spaceInfo.getEventSpace())) {
            detailTypes.add(TYPE_EVENT);
        }
        if (!TextUtils.isEmpty(this.spaceInfo.getParkSpace())) {
            detailTypes.add(TYPE_PARK);
        }
        if (!TextUtils.isEmpty(this.spaceInfo.getNormalSpace())) {
            detailTypes.add(TYPE_NORMAL);
        }

        // The status is applied before the refresh, so the detail container is already visible
        // when the OK rows are redrawn.
        updateStatus(status);

        // The list is refreshed only for OK, the one status that shows the detail container; for
        // any other status the rebuilt detailTypes waits for a later notify.
        if (SDSTATUS.OK.equals(status)) {
            detailAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Each status sets the activity title, icon and message. OK is the only status that shows the
     * detail list and hides the message; every other branch shows the message in orange. A status
     * matching no branch, including null, leaves the views unchanged. getActivity() is
     * dereferenced, so the fragment must be attached.
     */
    public void updateStatus(SDSTATUS status) {
        if (SDSTATUS.OK == status) {
            getActivity().setTitle(R.string.dc_sd_status_normal);
            detailContainer.setVisibility(View.VISIBLE);
            sdIcon.setVisibility(View.VISIBLE);
            sdInfo.setVisibility(View.GONE);
            sdIcon.setImageResource(R.mipmap.dc_ic_sd_normal);
        } else if (SDSTATUS.LOWCAP == status) {
            getActivity().setTitle(R.string.dc_sd_status_lowspace);
            detailContainer.setVisibility(View.GONE);
            sdIcon.setVisibility(View.VISIBLE);
            sdInfo.setVisibility(View.VISIBLE);
            sdIcon.setImageResource(R.mipmap.dc_ic_sd_warn);
            // This is the only message built from statusInfo, which is passed as the format
            // argument.
            sdInfo.setText(getString(R.string.dc_sd_status_lowspace_info, statusInfo));
            sdInfo.setTextColor(getResources().getColor(R.color.dc_text_color_Orange));
        } else if (SDSTATUS.BREAKEN == status) {
            getActivity().setTitle(R.string.dc_sd_status_broken);
            detailContainer.setVisibility(View.GONE);
            sdIcon.setVisibility(View.VISIBLE);
            sdInfo.setVisibility(View.VISIBLE);
            sdIcon.setImageResource(R.mipmap.dc_ic_sd_warn);
            sdInfo.setText(R.string.dc_sd_status_broken_info);
            sdInfo.setTextColor(getResources().getColor(R.color.dc_text_color_Orange));
        } else if (SDSTATUS.NONO == status) {
            getActivity().setTitle(R.string.dc_sd_status_notfound);
            detailContainer.setVisibility(View.GONE);
            sdIcon.setVisibility(View.VISIBLE);
            sdInfo.setVisibility(View.VISIBLE);
            sdIcon.setImageResource(R.mipmap.dc_ic_sd_error);
            sdInfo.setText(R.string.dc_sd_status_notfound_info);
            sdInfo.setTextColor(getResources().getColor(R.color.dc_text_color_Orange));
        } else if (SDSTATUS.ERROR == status) {
            getActivity().setTitle(R.string.dc_sd_status_error);
            detailContainer.setVisibility(View.GONE);
            sdIcon.setVisibility(View.VISIBLE);
            sdInfo.setVisibility(View.VISIBLE);
            sdIcon.setImageResource(R.mipmap.dc_ic_sd_warn);
            sdInfo.setText(R.string.dc_sd_status_error_info);
            sdInfo.setTextColor(getResources().getColor(R.color.dc_text_color_Orange));
        } else if (SDSTATUS.CHECKING == status) {
            // Posts MSG_CHECK_SD after 2000 ms while the card is optimising; each CHECKING update
            // posts one more message.
            mSafeHandler.sendEmptyMessageDelayed(MSG_CHECK_SD, 2000);
            getActivity().setTitle(R.string.dc_sd_status_optimizing);
            detailContainer.setVisibility(View.GONE);
            sdIcon.setVisibility(View.VISIBLE);
            sdInfo.setVisibility(View.VISIBLE);
            sdIcon.setImageResource(R.mipmap.dc_ic_sd_warn);
            sdInfo.setText(R.string.dc_sd_status_optimizing_info);
            sdInfo.setTextColor(getResources().getColor(R.color.dc_text_color_Orange));
        } else if (SDSTATUS.UNUSE == status) {
            getActivity().setTitle(R.string.dc_sd_status_not_ready);
            detailContainer.setVisibility(View.GONE);
            sdIcon.setVisibility(View.VISIBLE);
            sdInfo.setVisibility(View.VISIBLE);
            sdIcon.setImageResource(R.mipmap.dc_ic_sd_warn);
            sdInfo.setText(R.string.dc_sd_status_not_ready_info);
            sdInfo.setTextColor(getResources().getColor(R.color.dc_text_color_Orange));
        } else if (SDSTATUS.LOWCLASS == status) {
            getActivity().setTitle(R.string.dc_sd_status_lowclass);
            detailContainer.setVisibility(View.GONE);
            sdIcon.setVisibility(View.VISIBLE);
            sdInfo.setVisibility(View.VISIBLE);
            sdIcon.setImageResource(R.mipmap.dc_ic_sd_warn);
            sdInfo.setText(R.string.dc_sd_status_lowclass_info);
            sdInfo.setTextColor(getResources().getColor(R.color.dc_text_color_Orange));
        } else if (SDSTATUS.LOWSPD == status) {
            getActivity().setTitle(R.string.dc_sd_status_lowwrspd);
            detailContainer.setVisibility(View.GONE);
            sdIcon.setVisibility(View.VISIBLE);
            sdInfo.setVisibility(View.VISIBLE);
            sdIcon.setImageResource(R.mipmap.dc_ic_sd_warn);
            sdInfo.setText(R.string.dc_sd_status_lowwrspd_info);
            sdInfo.setTextColor(getResources().getColor(R.color.dc_text_color_Orange));
        } else if (SDSTATUS.AGED == status) {
            getActivity().setTitle(R.string.dc_sd_status_aged);
            detailContainer.setVisibility(View.GONE);
            sdIcon.setVisibility(View.VISIBLE);
            sdInfo.setVisibility(View.VISIBLE);
            sdIcon.setImageResource(R.mipmap.dc_ic_sd_warn);
            sdInfo.setText(R.string.dc_sd_status_aged_info);
            sdInfo.setTextColor(getResources().getColor(R.color.dc_text_color_Orange));
        } else if (SDSTATUS.USE_LONG_TIME == status) {
            getActivity().setTitle(R.string.dc_sd_status_long_time);
            detailContainer.setVisibility(View.GONE);
            sdIcon.setVisibility(View.VISIBLE);
            sdInfo.setVisibility(View.VISIBLE);
            sdIcon.setImageResource(R.mipmap.dc_ic_sd_warn);
            sdInfo.setText(R.string.dc_sd_status_long_time_info);
            sdInfo.setTextColor(getResources().getColor(R.color.dc_text_color_Orange));
        }
    }

    /**
     * The row count equals the size of detailTypes, and binding is delegated to the holder by
     * position, so the adapter and the holder both rely on detailTypes matching spaceInfo.
     */
    public class SdDetailAdapter extends RecyclerView.Adapter<SdDetailViewHolder> {
        @Override
        public SdDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row view to the parent itself.
            return new SdDetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dc_item_sd_detail, parent, false));
        }

        @Override
        public void onBindViewHolder(SdDetailViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return detailTypes.size();
        }
    }

    public class SdDetailViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView valueView;
        View dividerView;

        public SdDetailViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            valueView = (TextView) itemView.findViewById(R.id.value);
            dividerView = itemView.findViewById(R.id.divide);
        }

        /**
         * Maps the row kind at this position to a label and the matching SDSpace string. The photo
         * value goes through a format string instead of being shown raw. An unknown kind leaves
         * the row's previous text in place.
         */
        public void bind(int position) {
            int type = detailTypes.get(position);
            switch (type) {
                case TYPE_TOTAL:
                    nameView.setText(R.string.dc_sd_detail_storage_total);
                    valueView.setText(spaceInfo.getTotalSpace());
                    break;
                case TYPE_PHOTO:
                    nameView.setText(R.string.dc_sd_detail_storage_photo);
                    valueView.setText(getString(R.string.dc_sd_detail_storage_photo_count, spaceInfo.getPhotoSpace()));
                    break;
                case TYPE_EVENT:
                    nameView.setText(R.string.dc_sd_detail_storage_event);
                    valueView.setText(spaceInfo.getEventSpace());
                    break;
                case TYPE_NORMAL:
                    nameView.setText(R.string.dc_sd_detail_storage_normal);
                    valueView.setText(spaceInfo.getNormalSpace());
                    break;
                case TYPE_PARK:
                    nameView.setText(R.string.dc_sd_detail_storage_park);
                    valueView.setText(spaceInfo.getParkSpace());
                    break;
                default:
                    break;
            }
            // The divider is hidden only under the last row: with three rows, position 2 equals 3
            // - 1 and gets GONE, while positions 0 and 1 keep it.
            dividerView.setVisibility(position == detailTypes.size() - 1 ? View.GONE : View.VISIBLE);
        }
    }
}
