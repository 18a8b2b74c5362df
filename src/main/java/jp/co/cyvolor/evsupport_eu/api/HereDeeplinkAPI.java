/*
 * Holds two network calls that run on the executor's worker thread and post their results to the
 * UI thread. requestSharlocation GETs the share-location URI that EVService builds for a point and
 * passes the reply text through unparsed. get POSTs a Gson-serialized MmcLoginArgument to the
 * login URI and parses the reply into MmcLoginResponseData, the same request EVLoginApi.get makes.
 * Both calls write the one lastException field, so getLastException() reports whichever call most
 * recently posted its callback.
 */
package jp.co.cyvolor.evsupport_eu.api;

import android.util.Log;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import jp.evvitor.evsmart.api.EVApi;
import jp.evvitor.evsmart.model.EVPoint;
import jp.evvitor.util.CallbackFunction;
import jp.co.cyvolor.evsupport_eu.models.EVService;

import org.apache.http.entity.StringEntity;

public class HereDeeplinkAPI extends EVApi {
	protected static Exception lastException;
	
	protected static EVService.MmcLoginResponseData StringToMmcLoginResponseData(String jsonText) {
		return (new GsonBuilder())
			.create()
			.fromJson(jsonText, EVService.MmcLoginResponseData.class);
	}
	
	/**
	 * The receiver gets the raw response text, unparsed, when it is not null,
	 * or null when the request fails (see getLastException()).
	 */
	public static void requestSharlocation(final EVPoint point, final CallbackFunction<String> reciever){
		executorService.execute(new Runnable() {
			public void run() {
				final String apiUri;
				// The URI is built before the try block, outside the exception handling that
				// covers the GET.
				apiUri = EVService.getHereShareLocationUri(point).toString();
				
				Log.d("evsmart", "HERE Sharing URL: " + apiUri);
				
				try {
					final String result = httpGet(apiUri);
					
					// Only a non-null reply is posted; when httpGet returns null and does not
					// throw, no callback is posted.
					if(result != null){
						postToUiThreadHandler(new Runnable() {
							public void run() {
								lastException = null;
								reciever.run(result);
							}
						});
					}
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
	
	public static void get(final EVService.MmcLoginArgument loginArgument, final CallbackFunction<EVService.MmcLoginResponseData> reciever){
		executorService.execute(new Runnable() {
			public void run() {
				try {
					String apiUri;
					apiUri = EVService.MmcLoginUri().toString();
					
					Log.d("evsmart", "URL: " + apiUri);
					
					// Gson turns the argument's fields into the JSON body, so field names in
					// MmcLoginArgument become request keys.
					String argument = (new GsonBuilder())
										.create()
										.toJson(loginArgument);
					
					// The JSON body goes to httpPost as a one-element list holding a StringEntity.
					ArrayList entity = new ArrayList();
					StringEntity jsonEntity = new StringEntity(argument);
					
					entity.add(jsonEntity);
					
					final EVService.MmcLoginResponseData result = HereDeeplinkAPI.StringToMmcLoginResponseData(httpPost(apiUri, entity));
					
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
