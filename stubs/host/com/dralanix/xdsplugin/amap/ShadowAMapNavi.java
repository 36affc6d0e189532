// Stand-in for AMap's navigation engine (com.amap.api.navi.AMapNavi), a Robolectric shadow loaded by
// src/test/resources/robolectric.properties; not the real SDK, whose engine is native. A ride route
// request from the phone's position (the location stand-in's) to the given point computes up to
// three routes (straight, and the two ways round the corner) and answers onCalculateRouteSuccess;
// getNaviPaths() gives them with length, time and points. startNavi() rides the selected route at
// RIDE_SPEED and sends a NaviInfo guidance update every second it moved, until arrival.
package com.dralanix.xdsplugin.amap;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.enums.IconType;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviLink;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStep;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@Implements(AMapNavi.class)
public class ShadowAMapNavi {

    /** Metres ridden per second of navigation (the default). */
    public static final int RIDE_SPEED = 5;
    private static int rideSpeed = RIDE_SPEED;
    /** Seconds per metre for the routes' time (about 15 km/h). */
    private static final double SECONDS_PER_METRE = 0.24;

    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private final HashMap<Integer, AMapNaviPath> paths = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int selectedId = -1;
    private int ridden;   // metres along the selected route
    private Runnable riding;

    /** How fast the rider goes; 0 stands still (no guidance updates while standing). */
    public static void setRideSpeed(int metresPerSecond) {
        rideSpeed = metresPerSecond;
    }

    @Resetter
    public static void reset() {
        rideSpeed = RIDE_SPEED;
    }

    @Implementation
    protected void addAMapNaviListener(AMapNaviListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    @Implementation
    protected void removeAMapNaviListener(AMapNaviListener l) {
        listeners.remove(l);
    }

    /** Ride route from the phone's position to end. */
    @Implementation
    protected boolean calculateRideRoute(NaviLatLng end) {
        // Routes are straight lines from the fixed phone position, through at most one corner,
        // with generated road names. The calculation always succeeds, unlike the real engine,
        // which plans on AMap's road data and can answer onCalculateRouteFailure.
        AMapLocation phone = ShadowAMapLocationClient.position();
        NaviLatLng start = new NaviLatLng(phone.getLatitude(), phone.getLongitude());
        paths.clear();
        selectedId = -1;
        List<List<NaviLatLng>> routes = new ArrayList<>();
        routes.add(Arrays.asList(start, end));
        NaviLatLng[] corners = {new NaviLatLng(start.getLatitude(), end.getLongitude()),
                new NaviLatLng(end.getLatitude(), start.getLongitude())};
        for (NaviLatLng corner : corners) {
            if (!corner.equals(start) && !corner.equals(end)) {
                routes.add(Arrays.asList(start, corner, end));
            }
        }
        int[] ids = new int[routes.size()];
        for (int i = 0; i < routes.size(); i++) {
            ids[i] = 12 + i;
            paths.put(ids[i], path(ids[i], routes.get(i)));
        }
        AMapCalcRouteResult result = new AMapCalcRouteResult();
        result.setErrorCode(0);
        result.setRouteid(ids);
        handler.post(() -> {
            for (AMapNaviListener l : new ArrayList<>(listeners)) {
                l.onCalculateRouteSuccess(result);
            }
        });
        return true;
    }

    @Implementation
    protected HashMap<Integer, AMapNaviPath> getNaviPaths() {
        return paths;
    }

    /** The selected route (the one navigation rides). */
    @Implementation
    protected AMapNaviPath getNaviPath() {
        return paths.get(selectedId);
    }

    @Implementation
    protected boolean selectRouteId(int id) {
        if (!paths.containsKey(id)) {
            return false;
        }
        selectedId = id;
        return true;
    }

    /** Rides the selected route: onStartNavi, then a guidance update every second. */
    @Implementation
    protected boolean startNavi(int type) {
        // The type is only passed on to onStartNavi; the ride is always simulated on a one-second
        // timer, unlike the real engine, whose GPS type follows the device's actual location.
        AMapNaviPath path = paths.get(selectedId);
        if (path == null) {
            return false;
        }
        handler.removeCallbacks(riding);
        ridden = 0;
        handler.post(() -> {
            for (AMapNaviListener l : new ArrayList<>(listeners)) {
                l.onStartNavi(type);
            }
        });
        riding = new Runnable() {
            @Override
            public void run() {
                if (rideSpeed <= 0) {
                    handler.postDelayed(this, 1000);
                    return;
                }
                ridden = Math.min(ridden + rideSpeed, path.getAllLength());
                NaviInfo info = guidance(path, ridden);
                boolean arrived = ridden >= path.getAllLength();
                for (AMapNaviListener l : new ArrayList<>(listeners)) {
                    l.onNaviInfoUpdate(info);
                    if (arrived) {
                        l.onArriveDestination();
                    }
                }
                if (!arrived) {
                    handler.postDelayed(this, 1000);
                }
            }
        };
        handler.postDelayed(riding, 1000);
        return true;
    }

    @Implementation
    protected void stopNavi() {
        handler.removeCallbacks(riding);
    }

    /** Where the rider is after `ridden` metres: the step, what comes at its end and how far. */
    private static NaviInfo guidance(AMapNaviPath path, int ridden) {
        List<AMapNaviStep> steps = path.getSteps();
        NaviInfo info = new NaviInfo();
        info.setPathId(path.getPathid());
        info.setPathRetainDistance(path.getAllLength() - ridden);
        int stepEnd = 0;
        for (int i = 0; i < steps.size(); i++) {
            stepEnd += steps.get(i).getLength();
            boolean last = i == steps.size() - 1;
            if (ridden < stepEnd || last) {
                info.setCurStep(i);
                info.setCurStepRetainDistance(Math.max(stepEnd - ridden, 0));
                // on the last step the rider goes straight on until arrival
                info.setIconType(!last ? steps.get(i).getIconType()
                        : ridden >= stepEnd ? IconType.ARRIVED_DESTINATION : IconType.STRAIGHT);
                info.setNextRoadName(last ? "" : steps.get(i + 1).getLinks().get(0).getRoadName());
                break;
            }
        }
        return info;
    }

    /** LEFT, RIGHT or STRAIGHT for the turn at b (from a towards c). */
    private static int turn(NaviLatLng a, NaviLatLng b, NaviLatLng c) {
        double diff = Math.toDegrees(heading(b, c) - heading(a, b));
        diff = (diff + 540) % 360 - 180;
        return Math.abs(diff) < 20 ? IconType.STRAIGHT : diff > 0 ? IconType.LEFT : IconType.RIGHT;
    }

    /** Counter-clockwise angle from east. */
    private static double heading(NaviLatLng from, NaviLatLng to) {
        return Math.atan2(to.getLatitude() - from.getLatitude(),
                (to.getLongitude() - from.getLongitude()) * Math.cos(Math.toRadians(from.getLatitude())));
    }

    private static int metres(NaviLatLng a, NaviLatLng b) {
        return Math.round(AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
                new LatLng(b.getLatitude(), b.getLongitude())));
    }

    /** A path through the points: one step (with one link) per segment, each a road of its own. */
    private static AMapNaviPath path(int id, List<NaviLatLng> points) {
        int length = 0;
        List<AMapNaviStep> steps = new ArrayList<>();
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (int i = 0; i < points.size(); i++) {
            bounds.include(new LatLng(points.get(i).getLatitude(), points.get(i).getLongitude()));
            if (i == 0) {
                continue;
            }
            List<NaviLatLng> coords = new ArrayList<>(points.subList(i - 1, i + 1));
            int metres = metres(coords.get(0), coords.get(1));
            AMapNaviLink link = new AMapNaviLink();
            link.setCoords(coords);
            link.setLength(metres);
            link.setTime(seconds(metres));
            link.setRoadName("Road " + i);
            AMapNaviStep step = new AMapNaviStep();
            step.setCoords(coords);
            step.setLinks(new ArrayList<>(List.of(link)));
            step.setLength(metres);
            step.setTime(seconds(metres));
            step.setStartIndex(i - 1);
            step.setEndIndex(i);
            step.setIconType(i == points.size() - 1 ? IconType.ARRIVED_DESTINATION
                    : turn(points.get(i - 1), points.get(i), points.get(i + 1)));
            steps.add(step);
            length += metres;
        }
        AMapNaviPath path = new AMapNaviPath();
        // the SDK's setters are package-private: its engine fills the path
        set(path, "setPathid", long.class, (long) id);
        set(path, "setList", List.class, new ArrayList<>(points));
        set(path, "setSteps", List.class, steps);
        set(path, "setStepsCount", int.class, steps.size());
        set(path, "setStartPoint", NaviLatLng.class, points.get(0));
        set(path, "setEndPoint", NaviLatLng.class, points.get(points.size() - 1));
        set(path, "setBounds", LatLngBounds.class, bounds.build());
        set(path, "setAllLength", int.class, length);
        set(path, "setAllTime", int.class, seconds(length));
        return path;
    }

    private static int seconds(int metres) {
        return (int) Math.round(metres * SECONDS_PER_METRE);
    }

    private static void set(AMapNaviPath path, String setter, Class<?> type, Object value) {
        try {
            Method m = AMapNaviPath.class.getDeclaredMethod(setter, type);
            m.setAccessible(true);
            m.invoke(path, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(setter, e);
        }
    }
}
