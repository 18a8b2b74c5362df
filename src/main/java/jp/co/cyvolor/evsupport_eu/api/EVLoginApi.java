/*
 * Logs in by turning the MmcLoginArgument into JSON with Gson and POSTing it to the login URI from
 * EVService on the executor's worker thread. The reply is parsed into MmcLoginResponseData. The
 * receiver runs on the UI thread with that response, or with null after any exception, which
 * getLastException() then returns.
 */
package jp.co.cyvolor.evsupport_eu.api;

import android.util.Log;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import jp.evvitor.evsmart.api.EVApi;
import jp.evvitor.util.CallbackFunction;
import jp.co.cyvolor.evsupport_eu.models.EVService;

import org.apache.http.entity.StringEntity;

public class EVLoginApi extends EVApi {
	protected static Exception lastException;
	
	protected static EVService.MmcLoginResponseData StringToMmcLoginResponseData(String jsonText) {
		return (new GsonBuilder())
			.create()
			.fromJson(jsonText, EVService.MmcLoginResponseData.class);
	}
	
	public static void get(final EVService.MmcLoginArgument loginArgument, final CallbackFunction<EVService.MmcLoginResponseData> reciever){
		executorService.execute(new Runnable() {
			public void run() {
				try {
					String apiUri;
					apiUri = EVService.MmcLoginUri().toString();
					
					Log.d("evsmart", "URL: " + apiUri);
					
					// Gson writes the argument's fields as JSON keys, so renaming a field in
					// MmcLoginArgument changes the request body.
					String argument = (new GsonBuilder())
										.create()
										.toJson(loginArgument);
					
					// The body reaches httpPost as a one-element list holding the JSON
					// StringEntity.
					ArrayList entity = new ArrayList();
					StringEntity jsonEntity = new StringEntity(argument);
					
					entity.add(jsonEntity);
					
					final EVService.MmcLoginResponseData result = EVLoginApi.StringToMmcLoginResponseData(httpPost(apiUri, entity));
					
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
