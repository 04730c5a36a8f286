/*
 * Shows a four-row form for a vehicle lookup (plate, city, engine number, class number) and starts
 * WeizhangQueryActivity with the entered values. The rows live in mDatas in a fixed order, and
 * several methods address them by index 0 to 3, so that order must not change. The last submitted
 * query is saved in preferences as JSON and read back on the next onCreate. Picking a city runs
 * WeizhangProvinceActivity for a result, and the chosen city decides whether the engine and class
 * rows are shown and how many trailing characters of each are sent. MyAdapter lists only rows
 * whose visiable flag is set, and MyHolder opens the editor, help image or city picker for the
 * tapped row.
 */
package com.mibetro.midrive.app.ui.activity.weizhang;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.model.JuheCitys;
import com.mibetro.midrive.app.model.WZQureInfo;
import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.base.ui.view.CarPlateDialog;
import com.mibetro.midrive.base.ui.view.FieldEditDialog;
import com.mibetro.midrive.base.util.AppLog;
import com.mibetro.midrive.base.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import com.photoview.OnOutsidePhotoTapListener;
import com.photoview.PhotoView;

public class WeizhangActivity extends BaseActivity {

    /**
     * Preference key for the last submitted query, stored as the JSON form of WZQureInfo.
     */
    private static final String WZ_QURE_INFO = "weizhang_qure_info";
    /**
     * Request code for the city picker; its result carries the chosen City under "province_city".
     */
    private static final int SELECT_CITY = 1;

    /**
     * These keys serve both as row keys in mDatas and as extra names in the Intent sent to
     * WeizhangQueryActivity.
     */
    public static final String KEY_HPHM = "hphm";
    public static final String KEY_CITY = "city_code";
    public static final String KEY_ENGINE = "engine";
    public static final String KEY_CLASS = "class";

    private RecyclerView mRecyclerView;
    private MyAdapter mMyAdapter;
    private List<DataItem> mDatas;
    private TextView mQueryBtn;

    /**
     * City chosen by the user or restored from preferences; query() does nothing while this is
     * null.
     */
    private JuheCitys.City mCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weizhang);
        initView();
        // Add order sets the indexes other methods rely on: 0 plate, 1 city, 2 engine, 3 class.
        mDatas = new ArrayList<>();
        mDatas.add(new DataItem(KEY_HPHM, getString(R.string.weizhang_label_hphm)));
        mDatas.add(new DataItem(KEY_CITY, getString(R.string.weizhang_label_city)));
        mDatas.add(new DataItem(KEY_ENGINE, getString(R.string.weizhang_label_engine)));
        mDatas.add(new DataItem(KEY_CLASS, getString(R.string.weizhang_label_class)));
        // Runs after initView, so mMyAdapter exists when the restored city triggers updateView and
        // notifyDataSetChanged.
        getLocalDate();
    }

    private void getLocalDate() {
        // The default "" means nothing was saved, so the form starts empty and mCity stays null.
        String info = (String) PreferenceUtils.getPreference(this, WZ_QURE_INFO, "");
        WZQureInfo wz_info = null;
        if (!TextUtils.isEmpty(info)) {
            AppLog.logDebug("WZQureInfo = " + info);
            wz_info = JSON.parseObject(info, WZQureInfo.class);
        }
        if (wz_info != null) {
            mDatas.get(0).setRealValue(wz_info.getHphm());
            JuheCitys.City lc = wz_info.getCity();
            mDatas.get(1).setRealValue(lc.getCity_name());
            mDatas.get(2).setRealValue(wz_info.getEngine());
            mDatas.get(3).setRealValue(wz_info.getClazz());
            // Re-applies the saved city's rules: if that city does not need an engine or class
            // number, the value just restored into that row is cleared again.
            updateView(lc);
        }
    }

    public void initView() {
        mMyAdapter = new MyAdapter();
        mQueryBtn = (TextView) findViewById(R.id.query_button);
        mRecyclerView = (RecyclerView) findViewById(R.id.list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mMyAdapter);

        mQueryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean query = true;
                for (DataItem it : mDatas) {
                    // Only visible rows are required. For example, if the city hides the engine
                    // row, an empty engine number does not block the query.
                    if (it.visiable && TextUtils.isEmpty(it.getRealValue())) {
                        query = false;
                        break;
                    }
                }
                if (query) {
                    query();
                } else {
                    showSnack(getString(R.string.weizhang_info_not_complete));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SELECT_CITY) {
            if (resultCode == RESULT_OK) {
                JuheCitys.City ct = (JuheCitys.City) data.getParcelableExtra("province_city");
                // Choosing the same city code again changes nothing, so the rows' values and
                // limits are kept.
                if (null == mCity || !mCity.getCity_code().equals(ct.getCity_code())) {
                    updateView(ct);
                }
            }
        }
    }

    public void updateView(JuheCitys.City ct) {
        mCity = ct;
        if (null != mCity) {
            mDatas.get(1).setRealValue(mCity.getCity_name());
            int len = 0;
            // The engine row is shown only when the city's engine flag is exactly "1". Its limit
            // comes from engineno, and an unparseable value gives 0, which getValue treats as
            // "send everything".
            if (convertBoolen(mCity.getEngine())) {
                len = convertInt(mCity.getEngineno());
                mDatas.get(2).setLimit(len);
                mDatas.get(2).visiable = true;
            } else {
                mDatas.get(2).visiable = false;
                // A hidden row is emptied so its old value is neither sent nor saved.
                mDatas.get(2).setRealValue("");
            }

            if (convertBoolen(mCity.getClazz())) {
                len = convertInt(mCity.getClassno());
                mDatas.get(3).setLimit(len);
                mDatas.get(3).visiable = true;
            } else {
                mDatas.get(3).visiable = false;
                mDatas.get(3).setRealValue("");
            }
            // The number of visible rows may have changed, so the whole list is redrawn.
            updateView();
        }
    }

    public void updateView() {
        mMyAdapter.notifyDataSetChanged();
    }

    public void query() {
        if (null != mCity) {
            WZQureInfo wz = new WZQureInfo();
            // The extras get trimmed values from getValue, while WZQureInfo keeps the full
            // realValue, so a restored form shows exactly what the user typed.
            String hphm = null, engineno = null, clazzno = null;
            for (DataItem item : mDatas) {
                if (KEY_HPHM.equals(item.key)) {
                    hphm = item.getValue();
                    wz.setHphm(item.getRealValue());
                } else if (KEY_CITY.equals(item.key)) {
                    // The city row stores the whole City object, not only the shown name, so a
                    // restore can re-apply its engine and class rules.
                    wz.setCity(mCity);
                } else if (KEY_ENGINE.equals(item.key)) {
                    engineno = item.getValue();
                    wz.setEngine(item.getRealValue());
                } else if (KEY_CLASS.equals(item.key)) {
                    clazzno = item.getValue();
                    wz.setClazz(item.getRealValue());
                }
            }
            Intent intent = new Intent(this, WeizhangQueryActivity.class);
            intent.putExtra(KEY_HPHM, hphm);
            // The city is passed on by its code, not by its name.
            intent.putExtra(KEY_CITY, mCity.getCity_code());
            intent.putExtra(KEY_ENGINE, engineno);
            intent.putExtra(KEY_CLASS, clazzno);
            startActivity(intent);
            PreferenceUtils.putPreference(this, WZ_QURE_INFO, "");
            // The saved JSON is what getLocalDate reads the next time this activity is created.
            PreferenceUtils.putPreference(this, WZ_QURE_INFO, JSON.toJSONString(wz));
        }
    }

    /**
     * Only the exact string "1" counts as true; null, "0" and any other text give false.
     */
    public boolean convertBoolen(String value) {
        return "1".equals(value);
    }

    /**
     * Returns 0 for null, empty or non-numeric input, e.g. "6" gives 6 and "abc" gives 0.
     */
    public int convertInt(String value) {
        int res = 0;
        if (!TextUtils.isEmpty(value)) {
            try {
                res = Integer.parseInt(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Any key other than KEY_ENGINE shows the class help image. A tap outside the photo closes the
     * full-screen dialog.
     */
    public void showHelp(String key) {
        PhotoView photoView = new PhotoView(this);
        final Dialog dialog = new Dialog(this, R.style.FullScreenDialog);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setContentView(photoView, lp);
        if (KEY_ENGINE.equals(key)) {
            photoView.setImageResource(R.drawable.engine_help);
        } else {
            photoView.setImageResource(R.drawable.class_help);
        }
        photoView.setOnOutsidePhotoTapListener(new OnOutsidePhotoTapListener() {
            @Override
            public void onOutsidePhotoTap(ImageView imageView) {
                dialog.dismiss();
            }
        });

        dialog.setCancelable(true);
        dialog.show();
    }


    /**
     * Maps adapter positions onto visible rows only, so hidden rows take no space in the list.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyHolder> {

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyHolder holder = new MyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_weizhang, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            // Binds the n-th visible row. For example, with the engine row hidden the visible rows
            // are plate, city and class, so position 2 binds the class row (mDatas index 3).
            int count = 0;
            for (DataItem item : mDatas) {
                if (!item.visiable) {
                    continue;
                }
                if (position == count) {
                    holder.bind(item);
                    break;
                }
                count++;
            }
        }

        @Override
        public int getItemCount() {
            // Must count the same rows that onBindViewHolder walks over, or positions past the end
            // would bind nothing.
            int count = 0;
            for (DataItem item : mDatas) {
                if (item.visiable) {
                    count++;
                }
            }
            return count;
        }
    }

    /**
     * One form row: its key, the shown label, the entered value, whether it is shown and how many
     * trailing characters are sent.
     */
    public class DataItem {

        private String label;
        private String key;
        private String realValue;
        /**
         * Written directly by updateView; it controls both listing and the completeness check
         * before a query.
         */
        boolean visiable = true;
        /**
         * -1, like any value of 0 or less, means the value is sent untrimmed.
         */
        int limit = -1;

        public DataItem(String key, String label) {
            this.key = key;
            this.label = label;
        }

        public void setRealValue(String value) {
            this.realValue = value;
        }

        public String getRealValue() {
            return realValue;
        }

        // Only the last `limit` characters are sent when a limit is set
        public String getValue() {
            // Example: limit 6 with "ABC1234567" (length 10) returns "234567". A value no longer
            // than the limit is returned unchanged.
            if (limit > 0 && !TextUtils.isEmpty(realValue) && limit < realValue.length()) {
                return realValue.substring(realValue.length() - limit);
            }
            return realValue;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }
    }

    /**
     * Clicks on the whole row open the editor for the row's key. Clicks on helper_container, where
     * enabled, show a help image.
     */
    public class MyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView mLabel;
        TextView mValue;
        View helperContainer;
        View help;
        /**
         * Row last bound to this holder; onClick acts on it. It is reassigned on each bind because
         * holders are recycled between rows.
         */
        DataItem data;

        public MyHolder(View itemView) {
            super(itemView);
            mLabel = (TextView) itemView.findViewById(R.id.label);
            mValue = (TextView) itemView.findViewById(R.id.value);
            help = itemView.findViewById(R.id.helper);
            helperContainer = itemView.findViewById(R.id.helper_container);
            itemView.setOnClickListener(this);
        }


        public void bind(DataItem item) {
            data = item;
            mLabel.setText(item.label);
            mValue.setText(item.getRealValue());
            // Plate and city have no help image. The listener is cleared so a recycled holder does
            // not keep showing help for such rows.
            if (KEY_HPHM.equals(item.key) || KEY_CITY.equals(item.key)) {
                help.setVisibility(View.GONE);
                helperContainer.setOnClickListener(null);
            } else {
                help.setVisibility(View.VISIBLE);
                helperContainer.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // Both itemView and helperContainer use this holder as their listener, and the view id
            // tells the two apart.
            if (v.getId() == R.id.helper_container) {
                showHelp(data.key);
            } else if (KEY_HPHM.equals(data.key)) {
                CarPlateDialog dialog = new CarPlateDialog(WeizhangActivity.this);
                if (!TextUtils.isEmpty(data.getRealValue())) {
                    dialog.setPlate(data.getRealValue());
                }
                dialog.setPlateListener(new CarPlateDialog.PlateListener() {
                    @Override
                    public void onPlateConfirmed(String value) {
                        // The confirmed plate is stored on the row, then the whole list is redrawn
                        // to show it.
                        data.setRealValue(value);
                        WeizhangActivity.this.updateView();
                    }
                });
                dialog.show();
            } else if (KEY_ENGINE.equals(data.key)) {
                FieldEditDialog dialog = new FieldEditDialog(WeizhangActivity.this);
                dialog.setDialogTitle(WeizhangActivity.this.getString(R.string.weizhang_label_engine));
                dialog.setHint(WeizhangActivity.this.getString(R.string.weizhang_hint_engine));
                if (!TextUtils.isEmpty(data.getRealValue())) {
                    dialog.setText(data.getRealValue());
                }
                dialog.enableUpperCase();
                dialog.enableAlphanumericOnly();
                // Input is limited to 6 to 30 upper-case alphanumeric characters. The city's limit
                // does not apply here; it only trims the value when the query is sent.
                dialog.setMaxLength(30);
                dialog.setMinLength(6);
                dialog.setListener(new FieldEditDialog.OnTextConfirmListener() {
                    @Override
                    public void onConfirm(String value) {
                        data.setRealValue(value);
                        WeizhangActivity.this.updateView();
                    }
                });
                dialog.show();
            } else if (KEY_CLASS.equals(data.key)) {
                FieldEditDialog dialog = new FieldEditDialog(WeizhangActivity.this);
                dialog.setDialogTitle(WeizhangActivity.this.getString(R.string.weizhang_label_class));
                dialog.setHint(WeizhangActivity.this.getString(R.string.weizhang_hint_class));
                if (!TextUtils.isEmpty(data.getRealValue())) {
                    dialog.setText(data.getRealValue());
                }
                dialog.enableUpperCase();
                dialog.enableAlphanumericOnly();
                // Same input rules as the engine row; only the title and hint differ.
                dialog.setMaxLength(30);
                dialog.setMinLength(6);
                dialog.setListener(new FieldEditDialog.OnTextConfirmListener() {
                    @Override
                    public void onConfirm(String value) {
                        data.setRealValue(value);
                        WeizhangActivity.this.updateView();
                    }
                });
                dialog.show();
            } else if (KEY_CITY.equals(data.key)) {
                // The picked city comes back through onActivityResult under SELECT_CITY.
                Intent it = new Intent(WeizhangActivity.this, WeizhangProvinceActivity.class);
                WeizhangActivity.this.startActivityForResult(it, SELECT_CITY);
            }

        }
    }
}
