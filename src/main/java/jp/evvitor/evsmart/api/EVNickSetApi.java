/*
 * Calls the nick-set endpoint on the shared worker pool and parses the reply into an
 * EVNickSetApiResponse. The reply reaches the receiver through postToUiThreadHandler; on failure
 * the receiver gets null and the exception is recorded.
 */
package jp.evvitor.evsmart.api;

import jp.evvitor.evsmart.model.EVJson;
import jp.evvitor.evsmart.model.EVNickSetApiResponse;
import jp.evvitor.evsmart.model.EVServiceBase;
import jp.evvitor.util.CallbackFunction;

public class EVNickSetApi extends EVApi {

    /**
     * No getter is declared here, so only this package and subclasses can read the recorded
     * failure.
     */
    protected static Exception lastException = null;

    public static void set(final CallbackFunction<EVNickSetApiResponse> reciver) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String uri = EVServiceBase.getInstance().getNickSetUri().toString();
                try {
                    String responseText = httpGet(uri);
                    final EVNickSetApiResponse result = EVJson.fromJson(responseText, EVNickSetApiResponse.class);
                    postToUiThreadHandler(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared before the receiver runs, so a read from inside the callback
                            // reflects this call.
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
}
