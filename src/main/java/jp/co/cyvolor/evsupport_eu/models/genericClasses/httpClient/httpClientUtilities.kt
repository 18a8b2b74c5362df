/*
 * Fetches a URL and parses the body as a JSON object, calling completion only on success; a failed
 * request or unparseable body is dropped, so completion may never run.
 */
package jp.co.cyvolor.evsupport_eu.models.genericClasses.httpClient

import java.net.URL

import org.json.JSONException
import org.json.JSONObject

class httpClientUtilities {
    companion object {
        fun getJson(url: URL, completion: (json: JSONObject) -> Unit) {
            val http = httpClient {
                // a failed request delivers null
                if (it != null) {
                    try {
                        completion(JSONObject(it))
                    }
                    catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

            }

            http.execute(url)
        }
    }
}
