/*
 * Shows a paged list of history records from ApiGetWXJierenList and lets the user send one
 * record's destination to the current device. initData does the first load behind a progress
 * spinner, onRefresh reloads the list, and onLoad appends the next page, using the last row's id
 * as the cursor. A page of 20 or more rows turns load-more on, and a shorter page turns it off.
 * The list in mDatas is shared by the request callbacks, the adapter and each row holder. After a
 * non-empty first page or refresh, ApiSetWechattakemenReadSign is called.
 */
package com.mibetro.midrive.app.ui.fragment;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.interactor.navigationapi.ApiGetWXJierenList;
import com.mibetro.midrive.app.interactor.navigationapi.ApiSetUsernavigation;
import com.mibetro.midrive.app.interactor.navigationapi.ApiSetWechattakemenReadSign;
import com.mibetro.smartmirror.model.WXJierenHistory;
import com.mibetro.midrive.app.service.DataCache;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.base.ui.adapter.PullUpdownRecycleAdapter;
import com.mibetro.midrive.base.ui.fragment.FragmentPullUpdownList;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FragmentWXJieRen extends FragmentPullUpdownList {

    /**
     * initData and onRefresh replace this list with the response, and onLoad appends to it. It
     * stays null until the first response arrives, and the adapter reports 0 rows while it is
     * null.
     */
    private List<WXJierenHistory> mDatas;
    private MyAdapter mMyAdapter;
    /**
     * The month/day pattern is used only for rows older than yesterday. The HH:mm pattern below is
     * appended to every row's label.
     */
    private SimpleDateFormat mDateFormat;
    private SimpleDateFormat mTimeFormat;

    public FragmentWXJieRen() {
        mDateFormat = new SimpleDateFormat("MM月dd日");
        mTimeFormat = new SimpleDateFormat("HH:mm");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is attached in onCreate, before any request runs, so the list exists while
        // data is still loading.
        mMyAdapter = new MyAdapter();
        setLayoutManager(new LinearLayoutManager(getContext()));
        setAdapter(mMyAdapter);
    }

    public List<WXJierenHistory> getDataList()
    {
        return mDatas;
    }

    /**
     * Empties the same list object that the adapter reads, so the notify call redraws the list
     * with zero rows.
     */
    public void clearData()
    {
        mDatas.clear();
        mMyAdapter.notifyDataSetChanged();
    }
    /**
     * Both callbacks are empty, so the result and any error are ignored. It is called only after a
     * non-empty page arrives in initData or onRefresh.
     */
    private void requestReadMessageApi() {
        new ApiSetWechattakemenReadSign(getActivity(), new ResponseHandler<Boolean>() {

            @Override
            public void onResponse(Boolean response) {

            }

            @Override
            public void onErrorResponse(int status, String msg) {

            }
        }).request();
    }


    public void initData() {
        showCircleProgress();
        // Load-more stays off until the first response shows whether a full page came back.
        setCanload(false);
        new ApiGetWXJierenList(getActivity(), new ResponseHandler<List<WXJierenHistory>>() {
            @Override
            public void onResponse(List<WXJierenHistory> response) {
                hideCircleProgress();
                mDatas = response;
                Log.d("wxhis_initData", "mDatas=  " + mDatas);
                // A null or empty response shows the full-screen empty message and turns off the
                // activity's "more" action.
                if (mDatas == null || mDatas.size() == 0) {
                    showFullScreenError(getResources().getDrawable(R.mipmap.weixinjieren_message_empty),
                            getResources().getString(R.string.weixinjieren_message_list_null));
                    ((BaseActivity) getActivity()).setMoreEnabled(false);
                } else {
                    ((BaseActivity) getActivity()).setMoreEnabled(true);
                    // 20 is taken as the page size. For example, 20 rows enable load-more, while
                    // 19 rows leave it off because no further page is expected.
                    if (response.size() >= 20) {
                        setCanload(true);
                    }
                    mMyAdapter.notifyDataSetChanged();
                    requestReadMessageApi();
                }
            }

            @Override
            public void onErrorResponse(int status, String msg) {
                hideCircleProgress();
                // On failure mDatas keeps its previous value, and the error screen and disabled
                // "more" action replace the content.
                showFullScreenError(0);
                ((BaseActivity) getActivity()).setMoreEnabled(false);
            }
        }).query();

    }

    @Override
    public void onRefresh() {
        // Load-more is turned off and comes back on only if the refreshed page is full.
        setCanload(false);
        new ApiGetWXJierenList(getActivity(), new ResponseHandler<List<WXJierenHistory>>() {
            @Override
            public void onResponse(List<WXJierenHistory> response) {
                // Clears any error screen left by an earlier failure before deciding what to show.
                hideFullScreenError();
                setRefreshing(false);
                mDatas = response;
                if (mDatas != null && mDatas.size() > 0) {
                    if (response.size() >= 20) {
                        setCanload(true);
                    }
                    ((BaseActivity) getActivity()).setMoreEnabled(true);
                    mMyAdapter.notifyDataSetChanged();
                    requestReadMessageApi();
                } else {
                    showFullScreenError(getResources().getDrawable(R.mipmap.weixinjieren_message_empty),
                            getString(R.string.weixinjieren_message_list_null));
                    ((BaseActivity) getActivity()).setMoreEnabled(false);
                }
            }

            @Override
            public void onErrorResponse(int status, String msg) {
                ((BaseActivity) getActivity()).showSnack(msg);
                setRefreshing(false);
            }
        }).query();
    }

    @Override
    public void onLoad() {
        // The id of the last loaded row is the paging cursor. With no rows it stays 0 and is
        // passed as such to query(id).
        long id = 0;
        if (mDatas != null && mDatas.size() > 0) {
            id = mDatas.get(mDatas.size() - 1).getId();
        }
        new ApiGetWXJierenList(getActivity(), new ResponseHandler<List<WXJierenHistory>>() {
            @Override
            public void onResponse(List<WXJierenHistory> response) {
                // A short or null page ends paging. For example, 7 rows are appended and then
                // load-more is switched off.
                if (response == null || response.size() < 20) {
                    setCanload(false);
                }
                if (response != null && response.size() > 0) {
                    // Rows are added to the existing list in place. loadFinish runs whether or not
                    // anything was added.
                    mDatas.addAll(response);
                }
                loadFinish();
            }

            @Override
            public void onErrorResponse(int status, String msg) {
                // The error message goes to loadFinish, and the load-more flag keeps its current
                // value.
                loadFinish(msg);
            }
        }).query(id);
    }

    /**
     * Holds one row's views. It records the bound position so that a click reads the record for
     * that row.
     */
    public class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView titleTV, timeTV, addressTV;
        CheckBox checkBox;
        TextView send;
        private int position;

        public MyHolder(View itemView) {
            super(itemView);
            titleTV = (TextView) itemView.findViewById(R.id.title);
            timeTV = (TextView) itemView.findViewById(R.id.time);
            addressTV = (TextView) itemView.findViewById(R.id.address);
            send = (TextView) itemView.findViewById(R.id.send);
        }

        public void bindView(int position) {
            this.position = position;
            WXJierenHistory history = mDatas.get(position);
            String time;
            // Both timestamps are cut to local midnight so the difference counts calendar days,
            // not 24-hour spans. For example, a record at 23:50 seen at 00:10 the next day gives
            // midnights one day apart, so betweenDays is 1 and the label reads yesterday.
            long historyTime = history.getUpdateTimeStamp();
            long currentTime = System.currentTimeMillis();
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(historyTime);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            long formatedHistory = c.getTimeInMillis();
            c.setTimeInMillis(currentTime);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            long formatedNow = c.getTimeInMillis();
            // 1000 * 60 * 60 * 24 = 86,400,000, which fits in an int. The quotient is rounded
            // because a day with a daylight-saving shift is 23 or 25 hours long. A timestamp in a
            // later day gives a negative count and falls to the dated format.
            long betweenDays = Math.round((formatedNow - formatedHistory) / (double) (1000 * 60 * 60 * 24));
            // 0 gives the today label plus HH:mm, 1 gives the yesterday label, and any other
            // value, including a negative one, gives the month/day date.
            if (betweenDays == 0) {
                time = getString(R.string.today) + " " + mTimeFormat.format(new Date(historyTime));
            } else if (betweenDays == 1) {
                time = getString(R.string.yesterday) + " " + mTimeFormat.format(new Date(historyTime));
            } else {
                time = mDateFormat.format(new Date(historyTime)) + " " + mTimeFormat.format(new Date(historyTime));
            }
            // The nickname is stored Base64-encoded. The decoded bytes are turned into a String
            // with the platform default charset.
            titleTV.setText( new String(Base64.decode(history.getWechatNickName(), Base64.DEFAULT)));
            timeTV.setText(time);
            addressTV.setText(history.getAddress());
            // The button text, enabled state and listener are reset on every bind, because holders
            // are recycled. A reused holder would otherwise keep the disabled "sending" state of
            // another row.
            send.setText(R.string.wx_jieren_send);
            send.setEnabled(true);
            send.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only the send button is handled. Clicks on any other view id do nothing.
            switch (v.getId()) {
                case R.id.send:
                    WXJierenHistory history = mDatas.get(position);
                    if (history != null) {
                        String deviceID = null;
                        // The device id comes from the cached current device. If there is no
                        // current device the id stays null and the no-device snack is shown.
                        if (DataCache.getInstance(getContext()).getCurrentDevice() != null) {
                            deviceID = DataCache.getInstance(getContext()).getCurrentDevice().getDeviceId();
                        }
                        if (deviceID == null) {
                            // 提示无设备
                            ((BaseActivity) getActivity()).showSnack(getString(R.string.home_navigation_no_device));
                        } else {
                            // The button is disabled while the request is pending, so repeated
                            // taps cannot start more sends for this row.
                            send.setText(R.string.wx_jieren_sending);
                            send.setEnabled(false);
                            // The latitude and longitude are stored as strings and parsed with
                            // Double.parseDouble, which throws NumberFormatException on text that
                            // is not numeric.
                            new ApiSetUsernavigation(getContext(), new ResponseHandler<Boolean>() {
                                @Override
                                public void onResponse(Boolean b) {
                                    // Both outcomes wait 1000 ms on mSafeHandler before they
                                    // restore the button and show the result, so the "sending"
                                    // state stays visible for at least a second.
                                    mSafeHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            send.setText(R.string.wx_jieren_send);
                                            send.setEnabled(true);
                                            ((BaseActivity) getActivity()).showSnack(getString(R.string.home_navigation_send_success));
                                        }
                                    }, 1000);
                                }

                                @Override
                                public void onErrorResponse(int status, final String msg) {
                                    mSafeHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            send.setText(R.string.wx_jieren_send);
                                            send.setEnabled(true);
                                            ((BaseActivity) getActivity()).showSnack(msg);
                                        }
                                    }, 1000);
                                }
                            }).send(deviceID
                                    , Double.parseDouble(history.getDestCoordinatesLat())
                                    , Double.parseDouble(history.getDestCoordinatesLng())
                                    , history.getAddress()
                                    , history.getDestCoordinatesPoi());
                        }

                    }
            }
        }
    }

    /**
     * The base adapter's "Real" methods describe only the content rows. All content rows use view
     * type 0 and the same item layout.
     */
    public class MyAdapter extends PullUpdownRecycleAdapter {

        @Override
        public RecyclerView.ViewHolder onRealCreateViewHolder(ViewGroup parent, int viewType) {
            MyHolder holder = new MyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wx_jieren, parent, false));
            return holder;
        }

        @Override
        public void onRealBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((MyHolder) holder).bindView(position);
        }

        @Override
        public int getRealItemCount() {
            return mDatas == null ? 0 : mDatas.size();
        }

        @Override
        public int getRealItemViewType(int position) {
            return 0;
        }
    }
}
