/*
 * ListView adapter for place search results. setData supplies the search key and the list, and
 * getView draws each row with the first occurrence of the key highlighted in the name. A row click
 * always writes the place to search history. It then returns the place as the activity result when
 * from is "home" or "company", or opens SendPoiActivity with its coordinates and text when from is
 * "search"; any other value only saves history.
 */
package com.mibetro.midrive.app.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.map.model.PoiEntity;
import com.mibetro.electricscooter.model.DBSearchPoi;
import com.mibetro.midrive.app.service.DBManager;
import com.mibetro.midrive.app.ui.activity.map.SendPoiActivity;
import com.mibetro.midrive.app.utils.Utils;
import com.mibetro.midrive.base.util.AppHelper;

import java.util.List;

public class SearchPoiAdapter extends BaseAdapter {

    /**
     * Public and returned by getList, so callers work on the same list object that setData stored;
     * clear() empties that list in place.
     */
    public List<PoiEntity> datas = null;
    /**
     * One field reused by every getView call; it holds the holder of whichever row is being built
     * at that moment.
     */
    ViewHolder holder = null;
    private Activity activity;
    private String from;
    private String key;

    public SearchPoiAdapter(Activity act, String from) {
        super();
        activity = act;
        this.from = from;
    }

    /**
     * Only stores the references and does not call notifyDataSetChanged, so the caller has to
     * trigger the refresh.
     */
    public void setData(String key, List<PoiEntity> list) {
        this.datas = list;
        this.key = key;
    }

    public void clear() {
        if (datas != null)
            datas.clear();
    }

    @Override
    public int getCount() {
        // A null list reports 0 rows, so getView is never called before setData.
        return (null == datas) ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<PoiEntity> getList() {
        return datas;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PoiEntity data = datas.get(position);
        // A new row is inflated only when there is no recycled view; its holder rides in the
        // view's tag so a reused view skips the lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.item_search_poi, null);

            holder.nameTextView = (TextView) convertView.findViewById(R.id.name_text);
            holder.addressTextView = (TextView) convertView.findViewById(R.id.address_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // highlight the search key inside the name
        int index = data.getName().indexOf(key);
        int end = index + key.length();
        if (index >= 0) {
            SpannableString ss = new SpannableString(data.getName());
            ForegroundColorSpan span = new ForegroundColorSpan(
                    Color.rgb(76, 129, 234));
            ss.setSpan(span, index, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.nameTextView.setText(ss);
        } else {
            holder.nameTextView.setText(data.getName());
        }

        holder.addressTextView.setText(data.getAddress());

        // The listener is set again on every bind, so a recycled row always acts on its current
        // data.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // History is saved before the branch on from, so every click records the place.
                saveHistorySerachData(data);
                if (from.equals("home")) {
                    saveHomeCompanyData(from, data);
                } else if (from.equals("company")) {
                    saveHomeCompanyData(from, data);
                } else if (from.equals("search")) {
                    Bundle bundle = new Bundle();
                    bundle.putDouble("latitude", data.getLatitude());
                    bundle.putDouble("longitude", data.getLongitude());
                    bundle.putString("title", data.getName());
                    bundle.putString("snippet", data.getAddress());
                    AppHelper.startActivity(activity, SendPoiActivity.class, bundle);
                }
            }
        });
        return convertView;
    }

    /**
     * Puts the place in the "data" extra, sets RESULT_OK and finishes, which hands it back to
     * whatever started this activity for a result.
     */
    private void saveHomeCompanyData(String from, PoiEntity data) {
        Intent it = new Intent();
        it.putExtra("data", data);
        activity.setResult(Activity.RESULT_OK, it);
        activity.finish();
    }

    /**
     * Removes duplicates by comparing longitude as a string: an entry with the same longitude is
     * deleted, then the place is saved again with the current time.
     */
    private void saveHistorySerachData(PoiEntity data) {
        DBManager dbManager = DBManager.getInstance(MiDrive.getAppContext());
        DBSearchPoi poi = dbManager.queryIsSaveByLng(String.valueOf(data.getLongitude()));
        if (poi != null) {
            dbManager.deleteSearchPoiByLng(poi);
        }
        data.setTime(System.currentTimeMillis());
        dbManager.saveSearchPoiList(Utils.convertSearchPoi(data));
    }

    static final class ViewHolder {
        TextView nameTextView;
        TextView addressTextView;
    }
}
