/*
 * Lists place search results for a keyword and colors the matched text in each name. Tapping a row
 * first records the place in the search history database, then acts on the source given at
 * construction. For "home" or "company" it returns the place to the calling activity and closes
 * it; for "search" it opens the send screen with the place and the device id. setData must be
 * called before the list is drawn, since getView reads both the list and the keyword.
 */
package com.mibetro.smartmirror.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mibetro.midrive.base.map.model.PoiEntity;
import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.smartmirror.R;
import com.mibetro.smartmirror.database.DbService;
import com.mibetro.electricscooter.model.DBSearchPoi;
import com.mibetro.smartmirror.ui.activity.map.SendPoiActivity;
import com.mibetro.smartmirror.util.MirrorHelper;

import java.util.List;

public class PoiAdapter extends BaseAdapter{
    private String keyword;
    private Activity activity;
    public List<PoiEntity> poiList = null;
    PoiHolder holder = null;
    private String source;
    private String deviceId;

    public PoiAdapter(Activity activity, String source, String deviceId) {
        this.activity = activity;
        this.source = source;
        this.deviceId = deviceId;
    }

    @Override
    public int getCount() {
        return poiList == null ? 0 : poiList.size();
    }

    @Override
    public Object getItem(int position) {
        return poiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PoiEntity poi = poiList.get(position);
        if (convertView == null) {
            holder = new PoiHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_search_poi, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.name_text);
            holder.divider = convertView.findViewById(R.id.line);
            holder.addressText = (TextView) convertView.findViewById(R.id.address_text);
            convertView.setTag(holder);
        } else {
            holder = (PoiHolder) convertView.getTag();
        }
        // Only the first match is colored, over the range [start, end). Example: name "Central
        // Park" with keyword "Park" gives start 8 and end 12, so characters 8 to 11 take the
        // highlight color. With no match, indexOf gives -1 and the plain name is shown.
        SpannableString ssb;
        int start = poi.getName().indexOf(keyword);
        int end = start + keyword.length();
        if (start >= 0) {
            ssb = new SpannableString(poi.getName());
            ssb.setSpan(new ForegroundColorSpan(Color.rgb(38, 187, 182)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.nameText.setText(ssb);
        } else {
            holder.nameText.setText(poi.getName());
        }
        // INVISIBLE rather than GONE keeps the first row's divider in the layout but not drawn.
        if (position == 0) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        holder.addressText.setText(poi.getAddress());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveHistory(poi);
                // Any other source only saves history and does nothing else.
                if (source.equals("home")) {
                    returnResult(source, poi);
                } else if (source.equals("company")) {
                    returnResult(source, poi);
                } else if (source.equals("search")) {
                    Bundle bundle = new Bundle();
                    bundle.putDouble("latitude", poi.getLatitude());
                    bundle.putDouble("longitude", poi.getLongitude());
                    bundle.putString("title", poi.getName());
                    bundle.putString("snippet", poi.getAddress());
                    bundle.putString("baseDeviceId", deviceId);
                    AppHelper.startActivity(activity, SendPoiActivity.class, bundle);
                }
            }
        });
        return convertView;
    }

    public List<PoiEntity> getPoiList() {
        return poiList;
    }

    /**
     * Keeps the caller's list by reference and does not notify, so the caller must call
     * notifyDataSetChanged.
     */
    public void setData(String keyword, List<PoiEntity> pois) {
        poiList = pois;
        this.keyword = keyword;
    }

    /**
     * Empties that same shared list in place, so the caller's list is cleared too.
     */
    public void clearData(){
        if(null!=poiList){
            poiList.clear();
        }
    }

    /**
     * Hands the place back under the "data" extra with RESULT_OK, then finishes the activity.
     */
    private void returnResult(String source, PoiEntity poi) {
        Intent intent = new Intent();
        intent.putExtra("data", poi);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Keeps one history entry per longitude. Any record with the same longitude string is deleted
     * first, then the place is stamped with the current time and inserted, so picking it again
     * moves it to the newest time. The timestamp is also written into the displayed PoiEntity.
     */
    private void saveHistory(PoiEntity poi) {
        DbService db = DbService.getInstance(activity);
        DBSearchPoi dbSearchPoi = db.findSearchPoiByLongitude(String.valueOf(poi.getLongitude()));
        if (dbSearchPoi != null) {
            db.deleteSearchPoi(dbSearchPoi);
        }
        poi.setTime(System.currentTimeMillis());
        db.insertSearchPoi(MirrorHelper.toSearchPoi(poi));
    }

    static final class PoiHolder {
        TextView nameText;
        TextView addressText;
        View divider;
    }
}
