/*
 * Fetches one URL off the main thread with an AsyncTask and hands the response body, or null, to a
 * callback on the main thread. doInBackground opens an HttpURLConnection with 30 s timeouts and
 * reads the body through readStream only on status 200. It logs other statuses, error bodies and
 * exceptions through msg, and onPostExecute passes the result to completion.
 */
package jp.co.cyvolor.evsupport_eu.models.genericClasses.httpClient

import android.os.AsyncTask

import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.net.URL

import jp.co.cyvolor.evsupport_eu.other.utilities.msg

/**
 * completion receives the body text, or null whenever the connection can't be opened, the status
 * isn't 200 or reading fails.
 */
class httpClient(val completion: (String?) -> Unit) : AsyncTask<URL, Void, String>() {
    override fun doInBackground(vararg params: URL): String? {

        // Only the first URL passed to execute is used.
        val url = params[0]
        val urlConnection: HttpURLConnection?
        try {
            // The as? cast gives null for a non-HTTP connection, which skips the request and ends
            // in the final return null.
            urlConnection = url.openConnection() as? HttpURLConnection
            urlConnection?.connectTimeout = 30000
            urlConnection?.readTimeout = 30000
        }
        catch (e: MalformedURLException) {
            e.printStackTrace()
            msg("malformed url", url)
            return null
        }
        catch (e: Exception) {
            msg("http client some other exeception", e.printStackTrace())
            return null
        }

        if (urlConnection != null) {
            try {
                // Reading responseCode sends the request and waits for the reply, so a timeout
                // surfaces here.
                if (urlConnection?.responseCode == HttpURLConnection.HTTP_OK) {
                    try {
                        val inputStream = BufferedInputStream(urlConnection.inputStream)
                        return readStream(inputStream)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        urlConnection.disconnect()
                    }
                } else {
                    msg("ERROR  not OK", urlConnection?.responseCode, urlConnection?.responseMessage, url)
                    // The error body is read only to log it; the result stays null.
                    val errorStream = urlConnection?.errorStream

                    if (errorStream != null) {
                        val es = readStream(BufferedInputStream(errorStream))
                        msg(es)
                    }

                }
            } catch (e: SocketTimeoutException) {
                msg("Exception: httpClient timeout", url)
            } catch (e: Exception) {
                msg("Exception: httpClient", url, e.toString(), e.printStackTrace())
            } finally {
                urlConnection.disconnect()
            }
        }
        return null
    }

    fun readStream(inputStream: BufferedInputStream): String {
        val bufferedReader = BufferedReader(InputStreamReader(inputStream))

        val stringBuilder = StringBuilder()
        // Lines are joined without separators, so line breaks in the body are dropped.
        bufferedReader.forEachLine { stringBuilder.append(it) }

        return stringBuilder.toString()
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        completion(result)
    }

}
