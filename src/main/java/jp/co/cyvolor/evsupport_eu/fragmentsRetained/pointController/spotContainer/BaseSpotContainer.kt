/*
 * Fetches paged JSON from the spot API and hands each page to a subclass.
 * getSpotDataAsyncRecursive requests one URL, wraps the reply in a JSONHandlerClass and passes it
 * to add. It then either starts the next page on an Anko background thread or calls completion.
 * Completion ends the chain: false for an invalid or unparsable reply or a bad next link, and true
 * when add refuses a page or no NextPageLink is present.
 */
package jp.co.cyvolor.evsupport_eu.fragmentsRetained.pointController.spotContainer

import java.net.URL

import jp.co.cyvolor.evsupport_eu.models.genericClasses.JSONClasses.JSONHandlerClass
import jp.co.cyvolor.evsupport_eu.models.genericClasses.httpClient.httpClient
import jp.co.cyvolor.evsupport_eu.other.nativeExtensions.isValidUrl
import jp.co.cyvolor.evsupport_eu.other.utilities

import org.jetbrains.anko.doAsync

open class BaseSpotContainer {

    fun getSpotDataAsyncRecursive(url: URL, completion: (Boolean)->Unit) {

        httpClient { nsDataOrNil ->

            utilities.msg(Thread.currentThread())

            try {
                val jsonhc = JSONHandlerClass(nsDataOrNil)
                if (!jsonhc.isValid) {
                    completion(false); return@httpClient
                }
                // to be overloaded
                if (! add(jsonhc) ) {
                    // A refused page stops paging but still reports true, so data kept from
                    // earlier pages stays in place.
                    completion(true);return@httpClient
                }

                // follow NextPageLink until the server sends no further page
                (jsonhc.getValue( listOf("NextPageLink") ) as? String )?.let {

                    val encoded = it.replace(" ","%20") // it may contain space
                    utilities.msg(encoded,encoded.isValidUrl())
                    if (encoded.isValidUrl())
                        // The next request runs on a new background thread, so for a multi-page
                        // fetch completion can come from a different thread than the first
                        // request.
                        doAsync {
                            getSpotDataAsyncRecursive( URL(encoded) , completion );
                        }
                    else {
                        utilities.msg("Error: encoded url invalid", encoded)
                        completion(false); return@httpClient
                    }

                } ?: run {
                    completion(true)
                }

            } catch (e: Exception) {
                utilities.msg("not JSON", e.toString(),e.printStackTrace(),nsDataOrNil)
                completion(false); return@httpClient
            }
        }.execute(url).get();
    }

    /**
     * The default accepts every page and stores nothing.
     */
    open fun add(json:JSONHandlerClass):Boolean {return true}
}
