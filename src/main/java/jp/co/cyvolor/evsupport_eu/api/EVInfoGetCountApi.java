/*
 * Fetches a count for an id on the executor's worker thread, and EVJson parses the reply into an
 * EVInfoGetCount that is delivered on the UI thread. If the GET or the parse throws, the receiver
 * still gets a non-null object, with result false and error_message taken from the exception.
 */
package jp.co.cyvolor.evsupport_eu.api;

import jp.evvitor.evsmart.api.EVApi;
import jp.evvitor.evsmart.model.EVJson;
import jp.evvitor.evsmart.model.EVServiceBase;
import jp.evvitor.util.CallbackFunction;
import jp.co.cyvolor.evsupport_eu.models.EVInfoGetCount;

public class EVInfoGetCountApi extends EVApi {
	protected static Exception lastException;

	public static void get(final String id, final String incrementType, final CallbackFunction<EVInfoGetCount> reciver){
		executorService.execute(new Runnable() {
			public void run() {
				final String apiUri = EVServiceBase.getInstance().getInfoGetCountUri(id).toString();
				
				try{
					final EVInfoGetCount result = EVJson.fromJson(httpGet(apiUri), EVInfoGetCount.class);
					
					postToUiThreadHandler(new Runnable() {
						public void run() {
							lastException = null;
							reciver.run(result);
						}
					});
				} catch(final Exception exception) {
					postToUiThreadHandler(new Runnable() {
						public void run() {
							// Callers therefore check the result flag rather than testing for
							// null.
							final EVInfoGetCount result = new EVInfoGetCount();
							result.result = false;
							result.error_message = exception.getMessage();
							lastException = exception;
							reciver.run(result);
						}
					});
				}
			}
		});
	}
}
