/*
 * Requests route polylines and point-to-point distances on the shared worker pool and delivers
 * them through postToUiThreadHandler. getPolyline keeps a one-entry cache of the last successful
 * start, goal and result. A request whose endpoints both lie within a small tolerance of the
 * cached pair is answered from the cache without a network call. Both methods report failure by
 * passing null and storing the exception in the one lastException field they share.
 */
package jp.evvitor.evsmart.api;

import java.util.HashMap;

import jp.evvitor.evsmart.model.EVJson;
import jp.evvitor.evsmart.model.EVLatLong;
import jp.evvitor.evsmart.model.EVPointDistance;
import jp.evvitor.evsmart.model.EVRoute;
import jp.evvitor.evsmart.model.EVServiceBase;
import jp.evvitor.util.CallbackFunction;

public class EVDirectionApi extends EVApi {

    /**
     * The three cache fields are read and written only together under the class lock, so a reader
     * never sees a start from one request paired with a result from another.
     */
    private static EVLatLong cacheStart = null;
    private static EVLatLong cacheGoal = null;
    private static EVRoute.EVDirectionPolylineModel cacheResult = null;
    protected static Exception lastException = null;
    protected volatile static int callCount = 0;

    /**
     * Plain Euclidean distance in degrees, not a ground distance; it is used only to test for
     * near-identical coordinates.
     */
    private static double getDistance(EVLatLong a, EVLatLong b) {
        double x = a.Latitude - b.Latitude;
        double y = a.Longitude - b.Longitude;
        return Math.sqrt(x*x + y*y);
    }

    public static void getPolyline(
            final EVLatLong start,
            final EVLatLong goal,
            final CallbackFunction<EVRoute.EVDirectionPolylineModel> reciever) {

        final EVLatLong cachedStart;
        final EVLatLong cachedGoal;
        final EVRoute.EVDirectionPolylineModel cachedResult;
        // Copies the cache under the lock so the check below works on a consistent snapshot while
        // a worker may be replacing it.
        synchronized (EVDirectionApi.class) {
            cachedStart = cacheStart;
            cachedGoal = cacheGoal;
            cachedResult = cacheResult;
        }
        if (cachedStart != null && cachedGoal != null) {
            final double threashold = 0.00001;
            // Both ends must match and the comparison is strict. Start (35.0, 139.0) against
            // cached (35.000005, 139.0) gives 0.000005 < 0.00001 and hits, while a difference of
            // exactly 0.00001 misses.
            if (getDistance(cachedStart, start) < threashold && getDistance(cachedGoal, goal) < threashold) {
                // Even a cache hit goes through postToUiThreadHandler, so it reaches the receiver
                // on the same thread as a network result would.
                postToUiThreadHandler(new Runnable() {
                    @Override
                    public void run() {
                        lastException = null;
                        reciever.run(cachedResult);
                    }
                });

                return;
            }
        }

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String uri = EVServiceBase.getInstance().getDirectionPolyline(start, goal).toString();
                    String responseText = httpGet(uri);
                    final EVRoute.EVDirectionPolylineModel result = EVJson.fromJson(responseText, EVRoute.EVDirectionPolylineModel.class);

                    // Only a successful parse replaces the cache; a failed request leaves the
                    // previous entry in place. When two requests overlap, whichever finishes last
                    // owns the cache.
                    synchronized (EVDirectionApi.class) {
                        cacheStart = start;
                        cacheGoal = goal;
                        cacheResult = result;
                    }

                    postToUiThreadHandler(new Runnable() {
                        @Override
                        public void run() {
                            lastException = null;
                            reciever.run(result);
                        }
                    });
                } catch (final Exception e) {
                    postToUiThreadHandler(new Runnable() {
                        @Override
                        public void run() {
                            lastException = e;
                            reciever.run(null);
                        }
                    });
                }
            }
        });
    }

    public static void pointGetDistance(
            final String startMakerId,
            final EVLatLong start,
            final EVLatLong goal,
            final CallbackFunction<HashMap<String, EVPointDistance>> callbackFunction) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String uri = EVServiceBase.getInstance().getPointDistanceUri(start, goal).toString();
                try {
                    String responseText = httpGet(uri);
                    final EVPointDistance result = EVJson.fromJson(
                            responseText,
                            EVPointDistance.class);


                    postToUiThreadHandler(new Runnable() {
                        @Override
                        public void run() {
                            // The single result is wrapped in a map keyed by startMakerId, letting
                            // the receiver tell which marker the distance belongs to.
                            HashMap<String, EVPointDistance> resultMap = new HashMap();
                            resultMap.put(startMakerId, result);
                            lastException = null;
                            callbackFunction.run(resultMap);
                        }
                    });
                } catch (final Exception e) {
                    postToUiThreadHandler(new Runnable() {
                        @Override
                        public void run() {
                            lastException = e;
                            callbackFunction.run(null);
                        }
                    });
                }
            }
        });
    }

    public static Exception getLastException() { return lastException; }
}
