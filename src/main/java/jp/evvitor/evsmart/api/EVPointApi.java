/*
 * Loads charging points on the shared worker pool: one point by id, a list by ids, or every point
 * within a radius of a position. Each result goes to the receiver through postToUiThreadHandler,
 * and failures pass null and store the exception in lastException. The radius search is paged and
 * calls the receiver once per page. A newer radius search, tracked by callCount, stops an older
 * one from fetching further pages.
 */
package jp.evvitor.evsmart.api;

import android.util.Log;

import java.util.Arrays;
import java.util.List;

import jp.evvitor.evsmart.model.EVJson;
import jp.evvitor.evsmart.model.EVLatLong;
import jp.evvitor.evsmart.model.EVPageResult;
import jp.evvitor.evsmart.model.EVPoint;
import jp.evvitor.evsmart.model.EVPointListPageResult;
import jp.evvitor.evsmart.model.EVServiceBase;
import jp.evvitor.util.CallbackFunction;

public class EVPointApi extends EVApi {

    protected static Exception lastException = null;
    /**
     * Counts radius searches; each search remembers the value it was given so its paging loop can
     * tell when a later search has started.
     */
    protected volatile static int callCount = 0;

    public static void get(final int pointId, final CallbackFunction<EVPoint> reciever) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String uri = EVServiceBase.getInstance().getEVPointUri(pointId).toString();
                    String responseText = httpGet(uri);
                    // Single points are parsed by EVPoint's own fromJson rather than EVJson.
                    final EVPoint result = EVPoint.fromJson(responseText);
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

    public static void get(final List<Integer> pointIdList, final CallbackFunction<List<EVPoint>> reciever) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String uri = EVServiceBase.getInstance().getEVPointListUri(pointIdList).toString();
                    String responseText = httpGet(uri);
                    EVPoint[] ret = EVJson.fromJson(responseText, EVPoint[].class);
                    // Arrays.asList returns a fixed-size list backed by the array, so a receiver
                    // that adds or removes elements gets UnsupportedOperationException.
                    final List<EVPoint> convertResult = Arrays.asList(ret);
                    postToUiThreadHandler(new Runnable() {
                        @Override
                        public void run() {
                            lastException = null;
                            reciever.run(convertResult);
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

    public static void get(final double latitude, final double longitude, final double radius, final CallbackFunction<List<EVPoint>> reciever) {
        // Taken on the caller's thread before the task is queued, so numbering follows call order.
        // Example: search A gets 1, search B then raises callCount to 2, and A stops after the
        // page it is on.
        final int currentCallCount = ++callCount;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String uri = EVServiceBase.getInstance().pointSearchUri(latitude, longitude, radius).toString();
                    // Follow paging links until done or a newer search supersedes this one
                    do {
                        Log.d("EVsmart", "currentCallCount:" + Integer.toString(currentCallCount));

                        String responseText = httpGet(uri);
                        EVPageResult<EVPoint> result = EVJson.fromJson(responseText, EVPointListPageResult.class);

                        final List<EVPoint> data = result.Items;
                        // Each page is delivered as soon as it is parsed, so a receiver wanting
                        // the full set must accumulate the lists itself.
                        postToUiThreadHandler(new Runnable() {
                            @Override
                            public void run() {
                                lastException = null;
                                reciever.run(data);
                            }
                        });

                        // Pauses between page requests; it also runs after the last page, before
                        // the loop exits.
                        Thread.sleep(100);
                        // The supersede check runs only after a page has been fetched and
                        // delivered, so an older search can hand over one more page after a newer
                        // one starts.
                        uri = result.NextPageLink;
                    } while (uri != null && currentCallCount == callCount);

                } catch (final Exception e) {
                    // An error on a later page arrives after earlier pages were delivered, so the
                    // receiver may get data several times and then null.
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


    /**
     * Unlike the other overloads this is an instance method; it only unpacks the location, so a
     * null location throws on the caller's thread.
     */
    public void get(final EVLatLong location, final double radius, final CallbackFunction<List<EVPoint>> reciever) {
        get(location.Latitude, location.Longitude, radius, reciever);
    }

    public static Exception getLastException() { return lastException; }
}
