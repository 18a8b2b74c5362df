/*
 * Downloads the language resource text on the shared worker pool and passes the raw response
 * string, unparsed, to the receiver through postToUiThreadHandler. On failure the receiver gets
 * null and getLastException returns the exception.
 */
package jp.evvitor.evsmart.api;

import jp.evvitor.evsmart.model.EVServiceBase;
import jp.evvitor.util.CallbackFunction;

public class EVResourceApi extends EVApi {

    protected static Exception lastException = null;

    public static void getLangs(final CallbackFunction<String> reciver) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String uri = EVServiceBase.getInstance().getLangsResourceUri().toString();
                    // The body is delivered as-is; any decoding is left to the receiver.
                    final String result = httpGet(uri);

                    postToUiThreadHandler(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared before the receiver runs, so getLastException() inside the
                            // callback reflects this request.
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
