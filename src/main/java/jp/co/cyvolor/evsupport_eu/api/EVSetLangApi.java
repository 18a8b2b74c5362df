/*
 * Sends a language code together with nick and salt ids as a JSON POST body built from
 * SetLangArgument. Checking and sending run on the executor's worker thread. The receiver runs on
 * the UI thread with true when the POST returns without an exception, and with false otherwise.
 * The response body is not read, and getLastException() gives the reason for a false result.
 */
package jp.co.cyvolor.evsupport_eu.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import jp.evvitor.evsmart.api.EVApi;
import jp.evvitor.util.CallbackFunction;
import jp.co.cyvolor.evsupport_eu.models.EVService;

import org.apache.http.entity.StringEntity;

public class EVSetLangApi extends EVApi {
	protected static Exception lastException;

	/**
	 * Gson uses the field names nick, salt and lang as the JSON keys, so renaming a field changes
	 * what the server receives.
	 */
	protected static class SetLangArgument {
		public int nick;
		public int salt;
		public String lang;
		
		public SetLangArgument(int nickId, int saltId, String langCode){
			nick = nickId;
			salt = saltId;
			lang = langCode;
		}
	}
	
	public static void setLang(final int nickId, final int saltId, final String langCode, final CallbackFunction<Boolean> reciever){
		executorService.execute(new Runnable() {
			public void run() {
				String apiUri;
				apiUri = EVService.setLangUri().toString();

				// Rejected input never reaches the network. The receiver gets false and an
				// IllegalArgumentException is stored; for example, nickId 0 or an empty langCode
				// is enough.
				if(nickId<=0 || saltId<=0 || langCode.isEmpty()){
					postToUiThreadHandler(new Runnable() {
						public void run() {
							lastException = new IllegalArgumentException("nick, salt and lang are required");
							reciever.run(false);
						}
					});
				}
				else {
					try {
						Gson gson = new GsonBuilder().create();
						SetLangArgument argument = new SetLangArgument(nickId, saltId, langCode);
						String argumentText = gson.toJson(argument);
						
						ArrayList entity = new ArrayList();
						StringEntity jsonEntity = new StringEntity(argumentText);
						
						entity.add(jsonEntity);
						
						// Only an exception from this call or from building the body turns the
						// result into false; the reply text is ignored.
						httpPost(apiUri, entity);
						
						postToUiThreadHandler(new Runnable() {
							public void run() {
								lastException = null;
								reciever.run(true);
							}
						});
					} catch (Exception e) {
						final Exception exception = e;
						
						postToUiThreadHandler(new Runnable() {
							public void run() {
								lastException = exception;
								reciever.run(false);
							}
						});
					}
				}
			}
		});
	}
	
	public static Exception getLastException(){
		return lastException;
	}
}
