/*
 * Builds a trip's list of track points in one of two ways. The first way requests paged server
 * data, one time window at a time. The second way parses a local text file. loadPath splits the
 * trip into windows of at most five hours. fetchTrackPage then calls itself, either to request the
 * next page, to move to the next window, or to finish. It appends every point to splitPoints and
 * reports through PathListener. loadFromFile reads lines into one flat point list and into
 * segments. It splits segments at long runs of lines without a fix, and reports through
 * FileLoadListener. Both paths share the maxSpeed field and getDistance.
 */
package com.mibetro.midrive.app.mine.travel.map;

import android.location.Location;
import android.text.TextUtils;

import com.mibetro.midrive.app.BaseActivity;
import com.mibetro.midrive.app.account.ApiRequests;
import com.mibetro.midrive.app.model.TemporaryPathData;
import com.mibetro.midrive.app.model.TripDetailsBean;
import com.mibetro.midrive.base.map.model.WheelPathPoint;
import com.mibetro.midrive.base.util.AppLog;

import io.reactivex.functions.Consumer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class WheelPathLoader {

    private static final String TAG="WheelPathLoader";

    private final TemporaryPathData pathData;
    private BaseActivity activity;
    /**
     * This is the number of time windows computed by loadPath. It is used to decide whether a
     * finished window is the last one.
     */
    private int splitCount;
    /**
     * This equals 18,000,000 ms. It fits in an int, so the int multiplication does not overflow
     * before it widens to long.
     */
    private static final long SPLIT_INTERVAL_MS = 5 * 60 * 60 * 1000;
    private PathListener listener;
    private String storageConfigType;
    /**
     * In the paged path, each response overwrites this value. In the file path, it only ever grows
     * through Math.max.
     */
    private float maxSpeed=0f;

    /**
     * This list collects the points of every window and every page in request order. loadPath
     * clears it.
     */
    private final List<WheelPathPoint> splitPoints=new ArrayList<>();
    /**
     * This counts the points received so far in the current window. Each response compares it with
     * that response's total.
     */
    private int windowPointCount;


    public interface PathListener{
        void onLoaded(List<WheelPathPoint> pathPoints,String longStorageConfigType,float longMaxSpeed);
        void onError(String errorMsg);
    }

    public WheelPathLoader(BaseActivity activity,TemporaryPathData pathData){
        this.pathData = pathData;
        this.activity = activity;
    }

    /**
     * Example: a gap of 11 h gives quotient 2 and remainder 1 h, so there are 3 windows. They are
     * [start, start+5h], [start+5h, start+10h] and [start+10h, end]. A gap of exactly 10 h gives
     * remainder 0 and 2 windows. A gap of 5 h or less gives 1 window.
     */
    public void loadPath(PathListener longPathListener){
        this.listener = longPathListener;
        splitPoints.clear();
        long timeGap=pathData.getEndTs()-pathData.getStartTs();
        if(timeGap<=SPLIT_INTERVAL_MS){
            splitCount=1;
        }else {
            long remainder = timeGap % SPLIT_INTERVAL_MS;
            long quotient = timeGap / SPLIT_INTERVAL_MS;
            splitCount = (int) (remainder > 0 ? quotient + 1 : quotient);
        }
        // The first window starts at page 1. It ends at the trip end only when there is a single
        // window.
        fetchTrackPage(1,splitPoints,false,1,pathData.getStartTs(),splitCount==1?pathData.getEndTs():(pathData.getStartTs())+SPLIT_INTERVAL_MS);
    }

    /**
     * When canLeave is false, the method requests page currentNum of the window [startTs, endTs].
     * When canLeave is true, the current window is finished, and the method moves to the next
     * window or completes the load.
     */
    private void fetchTrackPage(int currentSplitNum,List<WheelPathPoint> previous,boolean canLeave,int currentNum,long startTs,long endTs){

        if(canLeave) {//准备切割成一段
            if(previous==null){
                activity.hideCircleProgress();
                return;
            }
            // Windows are numbered from 1, so finishing window splitCount means every window has
            // been fetched.
            int nextSplitNum=currentSplitNum+1;
            if (nextSplitNum>splitCount) {
                WheelPathPoint last=null;
                double distance=0;
                // For every storage type except that one, the collected order is reversed before
                // distances are computed.
                if(!("GAODE_LEIYIN".equals(pathData.getStorageConfigType()))){
                    Collections.reverse(splitPoints);
                }
                // Each point's distance is the cumulative sum of the straight-line distances from
                // the first point. The first point gets 0.
                for (WheelPathPoint curPos: splitPoints) {
                    if(last!=null){
                        distance+=getDistance(last.getWgLon(),last.getWgLat(),curPos.getWgLon(),curPos.getWgLat());
                    }
                    curPos.setDistance(distance);
                    last=curPos;
                }
                // 3.6 converts metres per second to km/h. The value reported is the maxSpeed from
                // the last response received.
                if (listener != null) listener.onLoaded(splitPoints, storageConfigType, maxSpeed * 3.6f);
            } else {
                long nextStartTs;
                long nextEndTs;
                // The last window is cut at the trip's end time. Earlier windows span the full
                // interval.
                if (nextSplitNum == splitCount) {
                    nextStartTs = pathData.getStartTs() + (nextSplitNum - 1) * SPLIT_INTERVAL_MS;
                    nextEndTs = pathData.getEndTs();
                } else {
                    nextStartTs = pathData.getStartTs() + (nextSplitNum - 1) * SPLIT_INTERVAL_MS;
                    nextEndTs = pathData.getStartTs() + nextSplitNum * SPLIT_INTERVAL_MS;
                }
                fetchTrackPage(nextSplitNum,previous,false,1,nextStartTs,nextEndTs);
            }
            return;
        }

        // The request runs for the given page of the given window. The subscribe callback decides
        // whether to recurse, so each request starts only after the previous one has been handled.
        activity.addDisposable(ApiRequests.getHistoryDeviceTrackWithTripId(pathData.getDeviceId(), pathData.getId(), startTs, endTs, currentNum)
                .map(result -> {
            // A failed or empty response maps to a bean with no points, and its total is compared
            // as usual.
            if (result.isSuccess() && (!TextUtils.isEmpty((String) result.resultBodyObject))) {
                return parseTripDetails((String) result.resultBodyObject);
            }
            return new TripDetailsBean();
        }).subscribe((Consumer<TripDetailsBean>) tripDetailsBean -> {
            List<TripDetailsBean.TrackPoint> points = tripDetailsBean.getPoints();
            storageConfigType=tripDetailsBean.getStorageConfigType();
            maxSpeed= Float.parseFloat(tripDetailsBean.getMaxSpeed());
            // Page 1 starts a new window, so the window's count restarts from zero.
            if (currentNum == 1) windowPointCount = 0;
            if (points != null && points.size() > 0) {
                windowPointCount += points.size();
                for (TripDetailsBean.TrackPoint point : points) {
                    previous.add(new WheelPathPoint.Builder(point.getLat(), point.getLon()).withSpeed(point.getSpeed()).withTimestamp(point.getTs()).build());
                }
            }
            // The window counts as done once the reported total is no larger than the points
            // collected so far in this window. Otherwise the next page is requested.
            if(tripDetailsBean.getTotal()<=windowPointCount){
                AppLog.logDebug(TAG, "getTotalList: =====> this split data load success");
                // The window is complete, so the method is called again with canLeave set to true
                // to advance or finish.
                fetchTrackPage(currentSplitNum,previous,true,1,startTs,endTs);
            }else {
                AppLog.logDebug(TAG, "getTotalList: =====> this page data load success");
                // More points remain in this window, so the next page is requested with the same
                // bounds.
                fetchTrackPage(currentSplitNum,previous,false,currentNum+1,startTs,endTs);
            }
        },(Consumer<Throwable>)throwable -> { activity.showSnack(throwable.getMessage() + "   !!!");
            if (listener != null) { listener.onError(throwable.getMessage());
            }
        }));
    }

    /**
     * Each entry in the points array is read as [lon, lat, ts, speed]. Entries that do not have
     * exactly four values are skipped. If any step throws, including a missing points array, the
     * exception is logged. The bean is returned as filled so far, so later fields and points may
     * be unset.
     */
    private TripDetailsBean parseTripDetails(String jsonString) {
        TripDetailsBean result = null;
        try {
            result = new TripDetailsBean();
            JSONObject json = new JSONObject(jsonString);
            result.setTotal(json.getInt("total"));
            result.setSize(json.getInt("size"));

            if (json.has("storageConfigType"))
                result.setStorageConfigType(json.getString("storageConfigType"));

            if (json.has("maxSpeed"))
                result.setMaxSpeed(json.getString("maxSpeed"));
            
            JSONArray pArray = json.optJSONArray("points");
            List<TripDetailsBean.TrackPoint> points = new ArrayList<>();
            JSONArray p;
            for (int i = 0; i < Objects.requireNonNull(pArray).length(); i++) {
                p = pArray.getJSONArray(i);
                if (p.length() != 4) continue;
                TripDetailsBean.TrackPoint point = new TripDetailsBean.TrackPoint();
                point.setLon(p.getDouble(0));
                point.setLat(p.getDouble(1));
                point.setTs(p.getLong(2));
                point.setSpeed((float) p.getDouble(3));
                points.add(point);
            }
            result.setPoints(points);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * This receives all points, plus the same points grouped into segments that are drawn
     * separately, and the highest speed.
     */
    public interface FileLoadListener{
        void onLoaded(List<WheelPathPoint> calPoints,List<List<WheelPathPoint>> calSegments,Float longMaxSpeed);
        void onError(String errorMsg);
    }
    private final List<WheelPathPoint> points = new ArrayList<>();
    private final List<List<WheelPathPoint>> segments = new ArrayList<>();
    /**
     * This flag becomes false after the first fix and is never set back to true, so only lines
     * before the first fix are ignored.
     */
    private boolean atSegmentStart = true;
    public void loadFromFile(FileLoadListener listener){

        segments.clear();
        points.clear();
        List<WheelPathPoint> segment=null;
        FileInputStream fis = null;
        File file;
        String path=null;
        String type=null;

        Long time=null;
        Double lat=null;
        Double lng=null;
        Double lastLat = null;
        Double lastLng = null;

        float curSpeed=0;
        // This counts consecutive lines without a fix since the last fix.
        int blankCount = 0;

        BufferedReader reader=null;
        Integer version=null;
        DateFormat df=null;

        double distance=0;

        try {
            String s = pathData.getPath();
            file = new File(s);
            fis = new FileInputStream(file);
            AppLog.logDebug("sss", "readFile: " + pathData.getPath());
            segment=new ArrayList<>();
            reader = new BufferedReader(new InputStreamReader(fis));
            // Legacy timestamps are parsed in the device's default time zone.
            df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            String line;
            while ( (line = reader.readLine())!=null ){

                if(TextUtils.isEmpty(line)) continue;
                String[] split = line.split(",");

                //版本号行
                if (split[0].contains("$V")) { version = Integer.parseInt(split[0].substring(2));
                    continue;
                }

                // version is set by a line whose first field contains "$V", for example "$V2"
                // gives 2 through substring(2). Without such a line, the legacy column layout
                // applies. type and path keep their last values across lines.
                if(version == null) {//无版本号的格式
                    type=split[2];
                    path=split[7];
                } else if(version == 2){//版本2格式
                    type=split[1];
                    path=split[9];
                }

                // This skips lines before any type column has been read.
                if(type == null) continue;

                if(type.equals("A")){
                if(version!=null){
                    if(version==2){//版本2格式
                        lat=Double.parseDouble(split[2]);
                        lng=Double.parseDouble(split[3]);
                        // The raw value is divided by 100 and multiplied by 3.6. The speed is
                        // stored in km/h, matching the legacy format.
                        curSpeed=3.6f*(Float.parseFloat(split[5])/100);
                        time=Long.parseLong(split[0]);
                    }
                }else {//无版本号的格式
                    lat=Double.parseDouble(split[4]);
                    lng=Double.parseDouble(split[5]);
                    // The text before the last "km/h" is parsed, so "12.5km/h" gives 12.5. Without
                    // that suffix, lastIndexOf returns -1 and substring throws, which ends the
                    // read.
                    curSpeed=Float.parseFloat(split[3].substring(0,split[3].lastIndexOf("km/h")));
                    // Milliseconds are divided by 1000, so legacy times are stored in seconds.
                    time=Objects.requireNonNull(df.parse(split[0])).getTime()/1000;
                }
                // Distance keeps accumulating across segment breaks, so the gap between two
                // segments is counted too.
                if(lastLat!=null&&lastLng!=null){distance += getDistance(lastLng, lastLat, lng, lat);}

                maxSpeed=Math.max(maxSpeed,curSpeed);
                WheelPathPoint p= new WheelPathPoint.Builder(lat,lng).withSpeed(curSpeed).withTimestamp(time).withDistance(distance).withPath(path).build();

                points.add(p);
                segment.add(p);
                atSegmentStart = false;
                lastLat = lat;
                lastLng = lng;
                blankCount = 0;
                }else {
                if (atSegmentStart) continue;
                //连续无定位的点过多时另起一段
                if (blankCount >= 9&&segment.size()!=0) {
                    segments.add(segment);
                    segment = new ArrayList<>();
                }
                blankCount++;
                }

            }
        } catch (Exception e) {
            // Any parse failure stops reading at that line. The finally block still delivers the
            // points collected before it.
            e.printStackTrace();
            AppLog.logDebug("sss", "readFile: 解析文件失败");
        }finally {
            try {
                // Closing the reader also closes the underlying stream, so fis only needs to be
                // closed when the reader was never created.
                if (reader != null) reader.close();
                else if (fis != null) fis.close();
            } catch (IOException ignored) {
            }
            // The segment still open when reading stops is added here, but only if it has points.
            if(segment!=null&&segment.size()!=0){
                segments.add(segment);
            }
            // This runs even after an exception, so the listener always gets a result, which may
            // be partial or empty.
            if(listener!=null) {
                listener.onLoaded(points,segments,maxSpeed);
            }
        }
    }

    /**
     * Metres between two points given as longitude, latitude.
     */
    private static double getDistance(double lng1, double lat1, double lng2, double lat2) {
        float[] result = new float[1];
        // Location takes latitude before longitude, which is the reverse of this method's
        // parameter order.
        Location.distanceBetween(lat1, lng1, lat2, lng2, result);
        return result[0];
    }
}
