/*
 * Activates a license by sending a GET to a URI chosen from the ids it is given. The request runs
 * on the shared executor's worker thread, and Gson parses the JSON reply into an EVHereLicense.
 * The result is handed to the receiver on the UI thread. Any exception while building the URI,
 * fetching or parsing reaches the receiver as null, and that exception is kept for
 * getLastException().
 */
package jp.co.cyvolor.evsupport_eu.api;

import android.util.Log;

import com.google.gson.GsonBuilder;

import jp.evvitor.evsmart.api.EVApi;
import jp.evvitor.util.CallbackFunction;
import jp.co.cyvolor.evsupport_eu.models.EVHereLicense;
import jp.co.cyvolor.evsupport_eu.models.EVService;

public class EVHereLicenseApi extends EVApi {
	/**
	 * Written only on the UI thread, just before the receiver runs, so calling getLastException()
	 * inside the receiver reports this request's outcome.
	 */
	protected static Exception lastException;
	
	protected static EVHereLicense StringToHereLicenseData(String jsonText) {
		return (new GsonBuilder())
		         .create()
		         .fromJson(jsonText, EVHereLicense.class);
	}
	
	
	/**
	 * Passes 0 for both ids, which selects the URI that takes no ids.
	 */
	public static void activateLicense(final CallbackFunction<EVHereLicense> reciever){
		EVHereLicenseApi.activateLicense(0, 0, reciever);
	}
	
	public static void activateLicense(final int activateId, final CallbackFunction<EVHereLicense> reciever){
		EVHereLicenseApi.activateLicense(activateId, 0, reciever);
	}
	
	public static void activateLicense(final int activateId, final int nickId, final CallbackFunction<EVHereLicense> reciever){
		executorService.execute(new Runnable() {
			public void run() {
				try {
					String apiUri;
					// nickId counts only when activateId is positive: (5, 7) uses the two-id URI,
					// (5, 0) the one-id URI, and (0, 7) the no-argument URI.
					if(activateId>0){
						if(nickId>0){
							apiUri = EVService.getHereLicenseActivateUri(activateId, nickId).toString();
						}else{
							apiUri = EVService.getHereLicenseActivateUri(activateId).toString();
						}
					}else{
						apiUri = EVService.getHereLicenseActivateUri().toString();
					}
					
					Log.d("evsmart", "URL: " + apiUri);
					
					final EVHereLicense result = EVHereLicenseApi.StringToHereLicenseData(httpGet(apiUri));
					
					postToUiThreadHandler(new Runnable() {
						public void run() {
							lastException = null;
							reciever.run(result);
						}
					});
				} catch (Exception e) {
					final Exception exception = e;
					
					postToUiThreadHandler(new Runnable() {
						public void run() {
							lastException = exception;
							reciever.run(null);
						}
					});
				}
			}
		});
	}
	
	public static Exception getLastException(){
		return lastException;
	}
}
