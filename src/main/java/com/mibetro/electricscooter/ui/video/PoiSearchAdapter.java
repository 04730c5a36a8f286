/*
 * Shows point-of-interest search results in a ListView and acts on the chosen one. updateData
 * supplies both the result list and the keyword, and getView colours the first match of the
 * keyword inside each name. A click first saves the entry to search history in DbService. It then
 * either returns the entry to the calling activity (source "home" or "company") or opens
 * SendPoiActivity with its coordinates (source "search").
 */
package com.mibetro.electricscooter.ui.video;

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

import com.mibetro.electricscooter.R;
import com.mibetro.electricscooter.manager.DbService;
import com.mibetro.electricscooter.model.DBSearchPoi;
import com.mibetro.electricscooter.ui.activity.map.SendPoiActivity;
import com.mibetro.electricscooter.util.ScooterUtils;
import com.mibetro.midrive.base.map.model.PoiEntity;
import com.mibetro.midrive.base.util.AppHelper;

import java.util.List;

/**
 * Description: 目的地搜索适配器
 */
public class PoiSearchAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Stays null until updateData is called, and getCount reports 0 until then. It is public and
     * is the same list object passed to updateData, not a copy.
     */
    public List<PoiEntity> poiList = null;
    /**
     * A single field is reused by every getView call; it only points at the holder of the row
     * currently being built.
     */
    PoiViewHolder holder = null;
    private String source;
    private String deviceId;
    private String keyword;

    public PoiSearchAdapter(Activity activity, String source, String deviceId) {
        this.activity = activity;
        this.source = source;
        this.deviceId = deviceId;
    }

    @Override
    public int getCount() {
        return this.poiList == null ? 0 : this.poiList.size();
    }

    @Override
    public Object getItem(int i) {
        return poiList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final PoiEntity entity = poiList.get(position);
        if (convertView == null) {
            holder = new PoiViewHolder();
            // A newly inflated row stores its holder as the view tag, so a recycled convertView
            // skips the findViewById calls.
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_search_poi, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.name_text);
            holder.lineView = (View) convertView.findViewById(R.id.line);
            holder.addressView = (TextView) convertView.findViewById(R.id.address_text);
            convertView.setTag(holder);
        } else {
            holder = (PoiViewHolder) convertView.getTag();
        }

        // keyword must be non-null here, or indexOf throws NullPointerException. For example, the
        // name "Central Park" with keyword "Park" gives start 8 and end 12, so characters 8 to 11
        // are coloured. When the keyword is absent, start is -1 and the plain name is shown.
        int start = entity.getName().indexOf(keyword);
        int end = start + keyword.length();
        if (start >= 0) {
            SpannableString spannableString = new SpannableString(entity.getName()) ;
            ForegroundColorSpan span = new ForegroundColorSpan(Color.rgb(38, 187, 182));
            spannableString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.nameView.setText(spannableString);
        } else {
            holder.nameView.setText(entity.getName());
        }
        // The first row hides its divider. INVISIBLE keeps the divider's space, so every row has
        // the same height.
        if (position == 0) {
            holder.lineView.setVisibility(View.INVISIBLE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }
        holder.addressView.setText(entity.getAddress());
        // A new listener is set on every bind and captures this position's entity, so a recycled
        // row always acts on the item it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                saveToHistory(entity);
                // source must be non-null. "home" and "company" take the same path. Any source
                // other than the three listed still saves history but does nothing else.
                if (source.equals("home")) {
                    returnResult(source,entity);
                } else if (source.equals("company")) {
                    returnResult(source,entity);
                } else if (source.equals("search")) {
                    Bundle bundle = new Bundle();
                    bundle.putDouble("latitude", entity.getLatitude());
                    bundle.putDouble("longitude", entity.getLongitude());
                    bundle.putString("title", entity.getName());
                    bundle.putString("snippet", entity.getAddress());
                    bundle.putString("deviceId",deviceId);
                    AppHelper.startActivity(activity, SendPoiActivity.class, bundle);
                }
            }
        });
        return convertView;
    }

    static final class PoiViewHolder {
        TextView nameView;
        TextView addressView;
        View lineView;
    }

    public List<PoiEntity> getPoiList() {
        return poiList;
    }

    /**
     * Replaces the list and keyword together but does not call notifyDataSetChanged; callers must
     * do that themselves.
     */
    public void updateData(String keyword, List<PoiEntity> list) {
        this.poiList = list;
        this.keyword = keyword;
    }

    /**
     * Clears the caller's own list object in place, since it is held by reference, and does not
     * notify the view.
     */
    public void clearData() {
        if (poiList != null) {
            poiList.clear();
        }
    }

    /**
     * Puts the entity under the "data" extra, sets RESULT_OK and finishes the hosting activity, so
     * control returns to whichever screen started it for a result.
     */
    private void returnResult(String source, PoiEntity entity) {
        Intent intent = new Intent();
        intent.putExtra("data", entity);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    private void saveToHistory(PoiEntity entity) {
        //存到数据库
        DbService dbService = DbService.getInstance(activity);
        // History is deduplicated by longitude alone, compared as the String form of the double. A
        // saved record with the same longitude is deleted first, then the entity is added again
        // with the current time.
        DBSearchPoi dbSearchPoi = dbService.findSearchPoiByLongitude(String.valueOf(entity.getLongitude()));
        if (dbSearchPoi != null) {
            dbService.deleteSearchPoi(dbSearchPoi);
        }
        // Sets the time on the entity object itself, so the item in poiList is changed too.
        entity.setTime(System.currentTimeMillis());
        dbService.addSearchPoi(ScooterUtils.toDbSearchPoi(entity));
    }
}
