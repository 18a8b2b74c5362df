/*
 * Shared plumbing for the API classes: a fixed pool of worker threads runs blocking HTTP calls,
 * and postToUiThreadHandler hands each result back through an optional Android Handler. Subclasses
 * queue a task on executorService and call httpGet or httpPost. Both go through httpExecute, which
 * returns the whole response body as a string. The subclass then parses that body and posts a
 * callback. Callbacks run on the handler's thread only once setUiThreadHandler has been called;
 * until then they run on the worker thread.
 */
package jp.evvitor.evsmart.api;

import android.os.Build;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.evvitor.android.AlphaDebug;
import jp.evvitor.evsmart.model.EVLatLong;
import jp.evvitor.evsmart.model.EVServiceBase;
import jp.evvitor.evsmart.model.GooglePlaces;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class EVApi {

    /**
     * One pool of eight threads is shared by every subclass, so a ninth concurrent request waits
     * in the pool's queue until a thread frees up.
     */
    protected static ExecutorService executorService = Executors.newFixedThreadPool(8);
    /**
     * Null until setUiThreadHandler is called; while null, callbacks run directly on whichever
     * pool thread produced them.
     */
    protected static Handler uiThreadHandler = null;

    public static void setUiThreadHandler(Handler uiThreadHandler) {
        EVApi.uiThreadHandler = uiThreadHandler;
    }

    protected static void postToUiThreadHandler(Runnable proc) {
        // Reading the field once into a local keeps the null check and the post on the same
        // handler even if setUiThreadHandler runs on another thread in between.
        Handler handler = uiThreadHandler;
        if (handler == null) {
            proc.run();
        } else {
            handler.post(proc);
        }
    }

    public static ExecutorService getExecutorService() {
        return executorService;
    }

    protected static String httpExecute(HttpUriRequest httpUriRequest) throws IOException {
        // A new client is built for each request, so no connections are reused across calls.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse response = httpClient.execute(httpUriRequest);
            InputStream inputStream = response.getEntity().getContent();

            // From API level 19 the body is decoded as UTF-8. Below it, InputStreamReader uses the
            // platform default charset and readLine drops line breaks, so a two-line body comes
            // back joined as one.
            if (Build.VERSION.SDK_INT >= 19) {
                StringWriter writer = new StringWriter();
                try {
                    IOUtils.copy(inputStream, writer, "UTF8");
                } finally {
                    inputStream.close();
                }
                return writer.toString();
            } else {
                StringBuilder out = new StringBuilder();
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                while ((line = in.readLine()) != null) {
                    out.append(line);
                }
                in.close();
                String re = out.toString();
                AlphaDebug.log(3,re);
                return re;
            }
        } finally {
            // Runs on success and on any exception, releasing the connections of this request's
            // client.
            httpClient.getConnectionManager().shutdown();
        }
    }

    protected static String httpGet(String url) throws IOException {
        AlphaDebug.logValue("uri", url);
        HttpGet request = new HttpGet(url);
        return httpExecute(request);
    }

    protected static String httpPost(String url, List<StringEntity> body) throws IOException {
        HttpPost request = new HttpPost(url);
        for (StringEntity x : body) {
            request.setEntity(x);
        }

        request.addHeader("Content-Type", "application/json");
        return httpExecute(request);
    }

    /**
     * Looks up a Places reference (a search result) and returns its location, or null when the
     * lookup fails. Blocks on the network, so call it off the main thread.
     */
    public static EVLatLong getLocationFromReference(String reference) {
        // Exceptions from EVServiceBase, the context lookup or GooglePlaces are all logged at
        // warning level and turned into null.
        try {
            return new GooglePlaces(EVServiceBase.getInstance().getContext()).locationFromReferenceAsync(reference);
        } catch (Exception e) {
            AlphaDebug.log(android.util.Log.WARN, "getLocationFromReference", e.toString());
            return null;
        }
    }
}
