/*
 * Lists saved search-history places. Tapping a row opens the send screen for that place and then
 * refreshes its history entry. The list is held by reference and set through setPois, and nothing
 * here calls notifyDataSetChanged.
 */
package com.mibetro.smartmirror.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mibetro.midrive.base.util.AppHelper;
import com.mibetro.smartmirror.R;
import com.mibetro.smartmirror.database.DbService;
import com.mibetro.electricscooter.model.DBSearchPoi;
import com.mibetro.smartmirror.ui.activity.map.SendPoiActivity;

import java.util.List;

public class PoiSearchAdapter extends BaseAdapter {
    private Context context;
    public List<DBSearchPoi> pois = null;
    PoiRouteHolder holder = null;

    public PoiSearchAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return pois == null ? 0 : pois.size();
    }

    @Override
    public Object getItem(int position) {
        return pois.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are recycled through the holder stored in the view tag. The click listener is replaced
     * on each bind, so it always refers to the record at the current position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DBSearchPoi poi = pois.get(position);
        if (convertView == null) {
            holder = new PoiRouteHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_route, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.name_text);
            holder.addressText = (TextView) convertView.findViewById(R.id.address_text);
            convertView.setTag(holder);
        } else {
            holder = (PoiRouteHolder) convertView.getTag();
        }
        holder.nameText.setText(poi.getName());
        holder.addressText.setText(poi.getAddress());
        // The bundle uses the same keys as PoiAdapter's search branch but carries no device id.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putDouble("latitude", poi.getLatitude());
                bundle.putDouble("longitude", poi.getLongitude());
                bundle.putString("title", poi.getName());
                bundle.putString("snippet", poi.getAddress());
                // The activity is started before the history write, so the database update runs
                // after the new screen is requested.
                AppHelper.startActivity(context, SendPoiActivity.class, bundle);
                saveHistory(poi);
            }
        });
        return convertView;
    }

    public void setPois(List<DBSearchPoi> pois) {
        this.pois = pois;
    }

    public List<DBSearchPoi> getPois() {
        return pois;
    }

    /**
     * Deletes any record with the same longitude string, then reinserts the tapped record itself
     * with a new time, so it becomes the newest entry. If the tapped record is the one found, it
     * is deleted and then inserted again.
     */
    private void saveHistory(DBSearchPoi poi) {
        DbService db = DbService.getInstance(context);
        DBSearchPoi dbSearchPoi = db.findSearchPoiByLongitude(String.valueOf(poi.getLongitude()));
        if (dbSearchPoi != null) {
            db.deleteSearchPoi(dbSearchPoi);
        }
        poi.setTime(System.currentTimeMillis());
        db.insertSearchPoi(poi);
    }

    static final class PoiRouteHolder {
        TextView nameText;
        TextView addressText;
    }
}
