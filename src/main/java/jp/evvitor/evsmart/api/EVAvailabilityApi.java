/*
 * Fetches availability for one point on the shared worker pool and parses the JSON into an
 * EVMankuInfo. The result reaches the receiver through postToUiThreadHandler; on any failure the
 * receiver gets null and the exception is kept for getLastException.
 */
package jp.evvitor.evsmart.api;

import jp.evvitor.evsmart.model.EVJson;
import jp.evvitor.evsmart.model.EVMankuInfo;
import jp.evvitor.evsmart.model.EVServiceBase;
import jp.evvitor.util.CallbackFunction;

public class EVAvailabilityApi extends EVApi {

    /**
     * Written only inside posted callbacks, so it holds the outcome of the most recently delivered
     * request, not of one a caller has just started.
     */
    protected static Exception lastException = null;

    public static void get(final int pointId, final CallbackFunction<EVMankuInfo> reciver) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String uri = EVServiceBase.getInstance().getAvailabilityUri(pointId).toString();
                    String responseText = httpGet(uri);
                    final EVMankuInfo result = EVJson.fromJson(responseText, EVMankuInfo.class);
                    postToUiThreadHandler(new Runnable() {
                        @Override
                        public void run() {
                            // Set before the receiver runs, so getLastException() called inside
                            // the receiver reports this call's outcome.
                            lastException = null;
                            reciver.run(result);
                        }
                    });
                } catch (final Exception e) {
                    postToUiThreadHandler(new Runnable() {
                        @Override
                        public void run() {
                            lastException = e;
                            reciver.run(null);
                        }
                    });
                }
            }
        });
    }
    public static Exception getLastException() { return lastException; }
}
