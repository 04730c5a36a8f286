/*
 * Cleans up and smooths a recorded wheel path given as lists of WheelPathPoint, by two separate
 * routes. The static smooth copies the first and last points and passes each middle point to
 * WheelPathUtil. After each one it drains the smoothed points WheelPathUtil has ready, drains once
 * more at the end, and sorts the lot by timestamp. The instance methods share filter state held in
 * fields. smoothTrack pulls each point part of the way toward its raw position from the previous
 * output point, while keepSharpTurns and filterByDistance keep or drop middle points by their
 * distance from the line through the last kept point and the next raw point.
 */
package com.mibetro.midrive.app.map.smooth;

import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.mibetro.midrive.base.map.model.WheelPathPoint;
import com.mibetro.midrive.base.map.utils.WheelPathUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 车轮轨迹平滑类
 */
public class WheelPathSmoother {

    /**
     * Working values for one filterStep call: start, end, result, magnitude and ratio are
     * overwritten on every step, velocity carries over to the next step, and the step sizes are
     * set only by initFilter.
     */
    private double startLng;
    private double endLng;
    private double startLat;
    private double endLat;
    private double resultLng;
    private double resultLat;
    private double stepLng;
    private double stepLat;
    private double velocityLng;
    private double velocityLat;
    private double magnitudeLng;
    private double magnitudeLat;
    private double ratioLng;
    private double ratioLat;
    /**
     * Passes per interpolated point; interpolatePoint clamps the value it is given to the range 1
     * to 10.
     */
    private int iterations = 7;
    /**
     * Compared against the distance pointDeviation returns, not an angle: keepSharpTurns keeps a
     * middle point only when it lies farther than this from its neighbour line.
     */
    private float angleThreshold = 0.30f;//拐点辨别阈值
    /**
     * filterByDistance drops a middle point whose distance from its neighbour line is this value
     * or more.
     */
    private float distanceThreshold = 5f;//去除噪点阈值
    /**
     * Added to every computed magnitude and ratio in filterStep; at 0 they leave the filter
     * unchanged.
     */
    private double ratioOffset = 0d;
    private double magnitudeOffset = 0d;

    /**
     * Shared by every caller of smooth: each call clears and refills this same list and returns
     * it, so a list returned earlier changes on the next call.
     */
    private static List<WheelPathPoint> smoothedPoints = new ArrayList<>();

    /**
     * Returns null for a null or empty list, which the filters use to tell that nothing has been
     * kept yet.
     */
    private static WheelPathPoint lastPoint(List<WheelPathPoint> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(list.size() - 1);
    }

    private static List<WheelPathPoint> smoothPath(List<WheelPathPoint> points) {
        if (!smoothedPoints.isEmpty()) {
            smoothedPoints.clear();
        }
        WheelPathUtil.init();
        for (int i = 0; i < points.size(); i++) {
            WheelPathPoint point = points.get(i);
            // The first and last points never reach WheelPathUtil and are copied as they are; with
            // one or two points nothing is fed to it at all.
            if (i == 0 || i == points.size() - 1) {
                smoothedPoints.add(point);
            } else {
                // Speed and timestamp are cast to int here, dropping any fractional part.
                WheelPathUtil.smoothTrajCal(point.getWgLon()
                        , point.getWgLat()
                        , (int) point.getSpeed()
                        , (int) point.getTimestamp()
                        , point.getDistance());
                // Drains every point WheelPathUtil has ready after this input; how many come out
                // for each input is up to WheelPathUtil.
                while (WheelPathUtil.hasSmoothPoint()) {
                    WheelPathPoint smoothPoint = WheelPathUtil.getPoint();
                    smoothedPoints.add(smoothPoint);
                }
            }
        }

        // Called once after all inputs and followed by a final drain, so points WheelPathUtil is
        // still holding also reach the result.
        WheelPathUtil.getRemainingGps();
        while (WheelPathUtil.hasSmoothPoint()) {
            WheelPathPoint smoothPoint = WheelPathUtil.getPoint();
            smoothedPoints.add(smoothPoint);
        }

        // Puts the copied end points and the drained points into timestamp order, comparing
        // timestamps truncated to int; Collections.sort is stable, so equal timestamps keep their
        // insertion order.
        Collections.sort(smoothedPoints, new Comparator<WheelPathPoint>() {
            @Override
            public int compare(WheelPathPoint o1, WheelPathPoint o2) {
                return (int) o1.getTimestamp() - (int) o2.getTimestamp();
            }
        });
        return smoothedPoints;
    }

    /**
     * 轨迹插值平滑
     */
    public static List<WheelPathPoint> smooth(List<WheelPathPoint> points) {
        return smoothPath(points);
    }

    /**
     * 去除噪点
     */
    private List<WheelPathPoint> distanceFiltered(List<WheelPathPoint> points) {
        return filterByDistance(points, distanceThreshold);
    }

    /**
     * 插补
     */
    public List<WheelPathPoint> smoothTrack(List<WheelPathPoint> points) {
        // Runs the filter with the instance's iteration count; filter state persists on this
        // instance between calls.
        return smoothTrackIter(points, iterations);
    }

    /**
     * 保持拐点
     */
    public List<WheelPathPoint> keepSharpTurns(List<WheelPathPoint> points) {
        return filterSharpTurns(points, angleThreshold);
    }

    /**
     * Keeps the first and last points, any point marked "N", and middle points whose deviation
     * exceeds angleRad. A null list returns null, and a list of two or fewer points comes back as
     * the same object.
     */
    private List<WheelPathPoint> filterSharpTurns(List<WheelPathPoint> points, float angleRad) {
        if (points == null) {
            return null;
        }
        if (points.size() <= 2) {
            return points;
        }

        List<WheelPathPoint> result = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            WheelPathPoint lastNode = lastPoint(result);
            WheelPathPoint point = points.get(i);
            if (lastNode == null || i == 0 || i == points.size() - 1) {
                result.add(point);
                continue;
            }
            if (!TextUtils.isEmpty(point.getMark()) && point.getMark().equals("N")) {
                result.add(point);
                continue;
            }
            // i + 1 is in range because the last index has already returned; the line is drawn
            // from the last kept point, so after a dropped point it spans the gap.
            WheelPathPoint nextNode = points.get(i + 1);
            // Example: sides of 3, 4 and 5 give a deviation of 2.4, which is above the default
            // 0.30, so the point stays.
            double deviation = pointDeviation(point, lastNode, nextNode);
            if (deviation > angleRad) {
                result.add(point);
            }
        }
        return result;
    }

    /**
     * Uses this instance's filter state, so the result depends on earlier interpolate and
     * smoothTrack calls.
     */
    public WheelPathPoint interpolate(WheelPathPoint point1, WheelPathPoint point2) {
        return interpolatePoint(point1, point2, iterations);
    }

    /**
     * A list of five or fewer points comes back as the same object, unsmoothed. A longer list
     * starts from a fresh filter and keeps its first and last points as given. Each middle point
     * is smoothed against the previous output point rather than the previous raw point, so the
     * smoothing compounds along the track.
     */
    private List<WheelPathPoint> smoothTrackIter(List<WheelPathPoint> points, int iterations) {
        List<WheelPathPoint> result = new ArrayList<>();
        if (points == null || points.size() <= 5) {
            return points;
        }
        initFilter();
        WheelPathPoint lastPoint = points.get(0);
        result.add(lastPoint);
        for (int i = 1; i < points.size(); i++) {
            WheelPathPoint iterPoint = points.get(i);
            if (i >= points.size() - 1) {
                result.add(iterPoint);
            } else {
                WheelPathPoint point = interpolatePoint(lastPoint, iterPoint, iterations);
                // A null comes back only for a null input point; that point is skipped and
                // lastPoint stays where it was.
                if (point != null) {
                    result.add(point);
                    lastPoint = point;
                }
            }
        }
        return result;
    }

    private WheelPathPoint interpolatePoint(WheelPathPoint lastPoint, WheelPathPoint iterPoint, int iterations) {
        // Step sizes stay 0 until initFilter first runs, so a direct interpolate call made before
        // smoothTrack sets the filter up here.
        if (stepLng == 0 || stepLat == 0) {
            initFilter();
        }
        if (lastPoint == null || iterPoint == null) {
            return null;
        }
        iterations = iterations < 1 ? 1 : (iterations > 10 ? 10 : iterations);
        // Each pass replaces iterPoint with the point at fraction ratio of the way from lastPoint
        // to it, so n passes leave ratio^n of the gap. With a ratio near 0.755, seven passes leave
        // about 0.14, so a 0.0001-degree gap becomes about 0.000014.
        for (int j = 0; j < iterations; j++) {
            LatLng latlng = filterStep(
                    lastPoint.getWgLon(),
                    iterPoint.getWgLon(),
                    lastPoint.getWgLat(),
                    iterPoint.getWgLat());
            iterPoint = iterPoint.changeLatLng(latlng.latitude, latlng.longitude);
        }
        return iterPoint;
    }

    /**
     * Starting state: fed into filterStep with both offsets at 0, these values give a ratio of
     * about 0.755 and a new velocity of about the same value, so the ratio stays near 0.755 from
     * step to step.
     */
    private void initFilter() {
        stepLng = 0.001;
        stepLat = 0.001;
        velocityLng = 0.0005698402909980532;
        velocityLat = velocityLng;
    }

    /**
     * Runs the same update on each axis. Magnitude combines the step with the carried velocity,
     * and ratio is magnitude over the hypotenuse of magnitude and step. The result lies that
     * fraction of the way from the first coordinate to the second, and velocity is recomputed for
     * the next call. With initFilter's values, magnitude is about 0.001151 and ratio about 0.755.
     */
    private LatLng filterStep(double lng1, double lng2, double lat1, double lat2) {
        startLng = lng1;
        endLng = lng2;
        magnitudeLng = Math.sqrt(stepLng * stepLng + velocityLng * velocityLng) + magnitudeOffset;
        ratioLng = Math.sqrt(magnitudeLng * magnitudeLng / (magnitudeLng * magnitudeLng + stepLng * stepLng)) + ratioOffset;
        resultLng = startLng + ratioLng * (endLng - startLng);
        velocityLng = Math.sqrt((1 - ratioLng) * magnitudeLng * magnitudeLng);

        startLat = lat1;
        endLat = lat2;

        magnitudeLat = Math.sqrt(stepLat * stepLat + velocityLat * velocityLat) + magnitudeOffset;
        ratioLat = Math.sqrt(magnitudeLat * magnitudeLat / (magnitudeLat * magnitudeLat + stepLat * stepLat)) + ratioOffset;
        resultLat = startLat + ratioLat * (endLat - startLat);
        velocityLat = Math.sqrt((1 - ratioLat) * magnitudeLat * magnitudeLat);

        // LatLng takes latitude first, so the axes are swapped back from the longitude-first
        // parameter order.
        return new LatLng(resultLat, resultLng);
    }

    //插值拐点判断
    public static double pointDeviation(WheelPathPoint startPoint, WheelPathPoint midPoint, WheelPathPoint endPoint) {
        // Returns the distance from startPoint to the line through midPoint and endPoint, computed
        // as twice the Heron area over the base AB; both filters pass the point under test as
        // startPoint. Example: start to mid 3, start to end 4, mid to end 5 gives an area of 6 and
        // a distance of 2.4.
        double AB = DistanceUtil.getDistance(new LatLng(midPoint.getWgLat(), midPoint.getWgLon()),
                new LatLng(endPoint.getWgLat(), endPoint.getWgLon()));
        double distanceA = DistanceUtil.getDistance(new LatLng(startPoint.getWgLat(), startPoint.getWgLon()),
                new LatLng(midPoint.getWgLat(), midPoint.getWgLon()));
        double distanceB = DistanceUtil.getDistance(new LatLng(startPoint.getWgLat(), startPoint.getWgLon()),
                new LatLng(endPoint.getWgLat(), endPoint.getWgLon()));

        double area = heronArea(distanceA, distanceB, AB);
        // If midPoint and endPoint coincide, AB is 0 and the distance from startPoint to that
        // shared point is used instead.
        double distance = AB == 0 ? distanceA : 2 * area / AB;

        return distance;
    }

    /**
     * Heron's formula: the triangle's area from its three side lengths, using the half-perimeter
     * p.
     */
    private static double heronArea(double a, double b, double c) {
        double p = (a + b + c) / 2;
        // For collinear points, rounding can make the product slightly negative, so it is
        // clamped to 0 before sqrt.
        return Math.sqrt(Math.max(0d, p * (p - a) * (p - b) * (p - c)));
    }


    /**
     * 噪点及重复点
     */
    private List<WheelPathPoint> filterByDistance(List<WheelPathPoint> points, float distance) {
        // Keeps the first and last points and middle points lying less than distance from the line
        // through the last kept point and the next raw point; a point exactly at the threshold is
        // dropped. With the 3-4-5 example, 2.4 is under the default of 5, so that point stays. A
        // null list returns null, and two or fewer points come back as is.
        if (points == null) {
            return null;
        }
        if (points.size() <= 2) {
            return points;
        }

        List<WheelPathPoint> result = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            WheelPathPoint lastNode = lastPoint(result);
            WheelPathPoint point = points.get(i);
            if (lastNode == null || i == 0 || i == points.size() - 1) {
                result.add(point);// first & last
                continue;
            }
            WheelPathPoint nextNode = points.get(i + 1);
            double deviation = pointDeviation(point, lastNode, nextNode);
            if (deviation < distance) {
                result.add(point);
            }
        }
        return result;
    }

}
