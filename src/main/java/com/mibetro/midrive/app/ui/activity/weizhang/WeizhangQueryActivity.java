/*
 * Fetches one set of records for the four string extras passed to the activity and shows totals
 * above a list of cards, one card per record. onCreate reads the extras, initView attaches
 * MyAdapter to the RecyclerView, and initData shows a progress indicator and starts ApiWZQuery.
 * The response handler either shows a full-screen error or replaces mDataList, sorts it newest
 * first and calls updateView. updateView sums count, money and fen into the header views and
 * refreshes the adapter. MyAdapter and MyHolder read the shared mDataList at bind time, so it must
 * be replaced before notifyDataSetChanged runs.
 */
package com.mibetro.midrive.app.ui.activity.weizhang;

import android.os.Bundle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.interactor.ResponseHandler;
import com.mibetro.midrive.app.interactor.juheapi.ApiWZQuery;
import com.mibetro.midrive.app.model.JuheWZResult;
import com.mibetro.midrive.app.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WeizhangQueryActivity extends BaseActivity {

    /**
     * Shared by every instance and used only by the sort comparator; a date that is null or
     * doesn't match this pattern makes parse throw and is then treated as time 0.
     */
    private static SimpleDateFormat mDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private RecyclerView mRecyclerView;
    private MyAdapter mMyAdapter;

    private TextView mWZCount, mWZMoney, mWZFen;

    private View mDetailContainer;

    /**
     * Starts empty so getItemCount returns 0 before the response arrives; the response list
     * replaces it whole rather than being appended.
     */
    private List<JuheWZResult.WeiZhangItem> mDataList;

    /**
     * The four intent extras are passed unchanged to ApiWZQuery.query; each is null if its extra
     * is absent.
     */
    private String cityCode;
    private String hphm;
    private String engine;
    private String clazz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weizhang_result);
        cityCode = getIntent().getStringExtra("city_code");
        hphm = getIntent().getStringExtra("hphm");
        engine = getIntent().getStringExtra("engine");
        clazz = getIntent().getStringExtra("class");
        // Must exist before initView attaches the adapter, because the RecyclerView can ask
        // getItemCount for its size at any time after that.
        mDataList = new ArrayList<>();
        this.setTitle(hphm);
        initView();
        initData();
    }

    /**
     * Must run before initData, because both response callbacks write to the views looked up here.
     */
    public void initView() {
        mMyAdapter = new MyAdapter();
        mRecyclerView = (RecyclerView) this.findViewById(R.id.list);
        mWZCount = (TextView) this.findViewById(R.id.wz_count);
        mWZMoney = (TextView) this.findViewById(R.id.money);
        mWZFen = (TextView) this.findViewById(R.id.fen);
        mDetailContainer = this.findViewById(R.id.detail_container);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mMyAdapter);
    }

    /**
     * The progress indicator is hidden in both callbacks, so it is cleared whether the query
     * succeeds, comes back empty or fails.
     */
    public void initData() {
        this.showCircleProgress();
        ApiWZQuery task = new ApiWZQuery(this, new ResponseHandler<JuheWZResult>() {
            @Override
            public void onResponse(JuheWZResult response) {
                WeizhangQueryActivity.this.hideCircleProgress();
                // A null response, null result, null list and empty list all give the same
                // empty-state error with code 1; real failures use code 0 in onErrorResponse.
                if (response == null || response.getResult() == null || response.getResult().getLists() == null || response.getResult().getLists().size() <= 0) {
                    WeizhangQueryActivity.this.showFullScreenError(1, getString(R.string.weizhang_query_empty));
                } else {
                    // The response's own list becomes the backing list and is sorted in place.
                    WeizhangQueryActivity.this.mDataList = response.getResult().getLists();
                    // newest violations first
                    Collections.sort(WeizhangQueryActivity.this.mDataList, new Comparator<JuheWZResult.WeiZhangItem>() {
                        @Override
                        public int compare(JuheWZResult.WeiZhangItem lhs, JuheWZResult.WeiZhangItem rhs) {
                            // The defaults of 0 rank an unparsable date as the oldest possible, so
                            // in the descending order those records come after every record with a
                            // valid date.
                            long lhsTime = 0;
                            long rhsTime = 0;
                            try {
                                lhsTime = mDataFormat.parse(lhs.getDate()).getTime();
                            } catch (Exception e) {
                            }
                            try {
                                rhsTime = mDataFormat.parse(rhs.getDate()).getTime();
                            } catch (Exception e) {
                            }
                            // The long values are compared rather than subtracted and cast to int,
                            // so gaps larger than the int range keep their sign. A later rhs is
                            // placed before lhs.
                            return rhsTime > lhsTime ? 1 : (rhsTime < lhsTime ? -1 : 0);
                        }
                    });
                    // Runs only after sorting, so the totals and the adapter both see the final
                    // order.
                    WeizhangQueryActivity.this.updateView();
                }
            }

            @Override
            public void onErrorResponse(int error, String msg) {
                WeizhangQueryActivity.this.hideCircleProgress();
                // The API's message is shown as is, with code 0 to tell it apart from the empty
                // case.
                WeizhangQueryActivity.this.showFullScreenError(0, msg);
            }
        });
        task.query(cityCode, hphm, engine, clazz);
    }

    /**
     * Hides any earlier error before filling in the totals; the detail container becomes visible
     * only here, so it stays hidden after an empty or failed query.
     */
    public void updateView() {
        this.hideFullScreenError();
        int count = 0;
        int wzf = 0;
        int wzfen = 0;
        for (JuheWZResult.WeiZhangItem item : mDataList) {
            count ++;
            try {
                // A money or fen value that isn't an integer is skipped rather than aborting the
                // sum; money values "200", "abc" and "50" total 250.
                wzf += Integer.parseInt(item.getMoney());
            } catch (Exception e) {
            }
            try {
                wzfen += Integer.parseInt(item.getFen());
            } catch (Exception e) {
            }
        }
        // count always equals mDataList.size(); the empty string concatenation turns each int into
        // text for setText.
        mWZCount.setText(count + "");
        mWZMoney.setText(wzf + "");
        mWZFen.setText(wzfen + "");
        mDetailContainer.setVisibility(View.VISIBLE);
        mMyAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the outer mDataList on every call, so replacing that list has no effect on screen
     * until notifyDataSetChanged.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyHolder> {
        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyHolder holder = new MyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_weizhang_result, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            holder.bind(mDataList.get(position));
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }
    }

    public class MyHolder extends RecyclerView.ViewHolder {
        TextView mDate, mWZMoney, mWZFen, mArea, mAct;

        public MyHolder(View itemView) {
            super(itemView);
            mDate = (TextView) itemView.findViewById(R.id.date);
            mWZMoney = (TextView) itemView.findViewById(R.id.wz_money);
            mWZFen = (TextView) itemView.findViewById(R.id.wz_fen);
            mArea = (TextView) itemView.findViewById(R.id.area);
            mAct = (TextView) itemView.findViewById(R.id.act);
        }

        /**
         * Shows the raw strings, including money or fen values that the totals skipped because
         * they weren't integers.
         */
        public void bind(JuheWZResult.WeiZhangItem item) {
            mDate.setText(item.getDate());
            mWZMoney.setText(item.getMoney());
            mWZFen.setText(item.getFen());
            mArea.setText(item.getArea());
            mAct.setText(item.getAct());
        }
    }
}
