/*
 * Wraps one WebView whose callbacks the two inner client classes forward to overridable methods
 * here; the page, error, console and alert handlers then call the client's super* helper to keep
 * the default behavior. Subclasses must supply getAppScheme and getContentsUrl, since the base
 * versions throw. Scripts run at once after onReady sets isLoaded; before that they are joined
 * into pending_script, reload loads the contents URL, onPageFinished runs onInitJavaScript, and
 * onReady flushes the queue. JavaScript reaches native code through an alert whose text starts
 * with the app scheme, delivered to onCallFromJavaScript as a Uri.
 */
package jp.evvitor.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

public class AlphaWebView {
	public WebView webView = null;
	protected Context context;
	/**
	 * Epoch milliseconds of the last reload; isMaybeLoading measures its ten-second window from
	 * here.
	 */
	protected long lastTryLoadAt = 0;
	protected volatile boolean isLoaded = false;
	/**
	 * Scripts waiting for onReady, joined with CRLF; null or empty when nothing is queued.
	 */
	protected volatile String pending_script;
	/**
	 * True only while onJsAlert is inside its onCallFromJavaScript call.
	 */
	protected boolean isInCallbackFromJS = false;

	protected AlphaWebView(Context context) {
		super();
		AlphaDebug.log(android.util.Log.INFO, "✅");

		this.context = context;

		webView = new WebView(this.context);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(layoutParams);
		// JavaScript must be enabled for both executeScriptCore and the alert-based callback
		// channel.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new AlphaWebViewClient(this));
		webView.setWebChromeClient(new AlphaWebChromeClient(this));
	}

	public String getAppScheme() {
		throw new java.lang.AssertionError();
	}

	public Uri getContentsUrl() {
		throw new java.lang.AssertionError();
	}

	public boolean isMaybeLoading() {
		// Example: a reload at t=1000 ms keeps this true until t=11000 ms unless onReady sets
		// isLoaded first; after that, executeScript treats the load as stalled and reloads.
		return !this.isLoaded && Calendar.getInstance().getTimeInMillis() < this.lastTryLoadAt + 1000 * 10;
	}

	public void reload(String after_script) {
		Log.d("evtag", "reload " + after_script);
		// The argument replaces the queue: executeScript passes its whole merged queue so nothing
		// is lost, while reload() with no argument clears it.
		this.pending_script = after_script;
		this.isLoaded = false;
		this.lastTryLoadAt = Calendar.getInstance().getTimeInMillis();
		webView.loadUrl(getContentsUrl().toString());
	}

	public void reload() {
		reload(null);
	}

	public void executeScriptCore(final String script) {
		if (null != script && 0 < script.length()) {
			AlphaDebug.log(android.util.Log.INFO, "📜", "\"" + script + "\"");
			// evaluateJavascript needs KitKat, so older systems run the script as a javascript:
			// URL; the result is not read either way.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				webView.loadUrl("javascript:" + script);
			}
			else {
				webView.evaluateJavascript(script, null);
			}
		}
	}

	protected void executeScript(String script) {
		if (null != script && 0 < script.length()) {
			if (this.isLoaded) {
				this.executeScriptCore(script);
			}
			else {
				AlphaDebug.log(android.util.Log.INFO, "📜pending", "\"" + script + "\"");
				// Scripts queue in call order: with "a()" pending, adding "b()" gives
				// "a()\r\nb()".
				if (this.pending_script != null && 0 < this.pending_script.length()) {
					this.pending_script += "\r\n" + script;
				}
				else {
					this.pending_script = script;
				}
				// A new load starts only if none began in the last ten seconds, so repeated calls
				// during a load just add to the queue.
				if (!this.isMaybeLoading()) {
					this.reload(this.pending_script);
				}
			}
		}
	}

	public void AttachWebViewToView(View view) {
		ViewParent parent = this.webView.getParent();
		// A View can have only one parent, so the WebView is detached first; index 0 places it
		// beneath the new parent's other children. The target must be a ViewGroup.
		if (parent != null) {
			((ViewGroup)parent).removeView(this.webView);
		}
		((ViewGroup)view).addView(this.webView, 0);
	}

	static public String getArg(Uri uri) {
		String path = uri.getPath();
		String query = uri.getQuery();
		String fragment = uri.getFragment();
		String arg = path.substring(1);
		if (null != query && !query.isEmpty()) {
			arg += "?" + query;
		}
		if (null != fragment && !fragment.isEmpty()) {
			arg += "#" + fragment;
		}
		return arg;
	}

	static public Map<String, String> splitQuery(URL url) throws UnsupportedEncodingException {
	    final Map<String, String> query_pairs = new LinkedHashMap<String, String>();
	    // The URL must have a query and every pair must contain "=", or substring throws; a
	    // repeated key keeps its first position but takes its last value. Example: "a=1&b=x%20y"
	    // gives {a=1, b=x y}.
	    final String[] pairs = url.getQuery().split("&");

	    for (String pair : pairs) {
	        final int idx = pair.indexOf("=");
	        query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
	    }

	    return query_pairs;
	}

	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		AlphaDebug.log(android.util.Log.INFO);
		AlphaDebug.logValue("🌐url", url);
		// A URL outside the contents URL prefix goes to another app through an ACTION_VIEW intent,
		// and returning true keeps the WebView from loading it; URLs under the prefix load in
		// place.
		if (!url.startsWith(this.getContentsUrl().toString())) {
			view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		}
		return false;
	}

	public void onPageStarted(AlphaWebViewClient client, WebView view, String url, Bitmap favicon) {
		AlphaDebug.log(android.util.Log.INFO);
		AlphaDebug.logValue("🌐url", url);
		client.superOnPageStarted(view, url, favicon);
	}

	public void onPageFinished(AlphaWebViewClient client, WebView view, String url) {
		AlphaDebug.log(android.util.Log.INFO);
		AlphaDebug.logValue("🌐url", url);
		// The init script runs after each finished page until the view is ready; queued scripts
		// wait for onReady instead of running here.
		client.superOnPageFinished(view, url);
		if (!this.isLoaded) {
			this.executeScriptCore(this.onInitJavaScript());
		}
	}

	public String onInitJavaScript() {
		return null;
	}

	public void onReady() {
		Log.d("evtag", "onReady " + this.pending_script);
		// Takes and clears the queue before running it; a null or empty queue does nothing.
		this.isLoaded = true;
		String script = this.pending_script;
		this.pending_script = null;
		this.executeScriptCore(script);
	}

	public void onCallFromJavaScript(Uri uri) {
	}

	public void onReceivedError(AlphaWebViewClient client, WebView view, WebResourceRequest request, WebResourceError error) {
		AlphaDebug.log(android.util.Log.INFO);
		// Only a failed main document clears isLoaded; failed subresources leave the ready state
		// alone.
		if (request.isForMainFrame()) {
			this.isLoaded = false;
		}
		client.superOnReceivedError(view, request, error);
	}

	public void onReceivedError(AlphaWebViewClient client, WebView view, int errorCode, String description, String failingUrl) {
		AlphaDebug.log(android.util.Log.INFO);
		// This older callback carries no request, so every error counts as a page failure.
		this.isLoaded = false;
		client.superOnReceivedError(view, errorCode, description, failingUrl);
	}

	public void onReceivedHttpError(AlphaWebViewClient client, WebView view, WebResourceRequest request, WebResourceResponse response) {
		AlphaDebug.log(android.util.Log.INFO);
		Log.d("onReceivedHttpError", response.getReasonPhrase() + " " + request.getUrl().toString());
		if (request.isForMainFrame()) {
			this.isLoaded = false;
		}
		client.superOnReceivedHttpError(view, request, response);
	}

	public boolean onConsoleMessage(AlphaWebChromeClient client, ConsoleMessage consoleMessage) {
		String message = consoleMessage.message();
		String fileName = consoleMessage.sourceId();
		String lineNumber = Integer.toString(consoleMessage.lineNumber());
		AlphaDebug.logValue("JavaScript", message + "@" + fileName + "#" + lineNumber);
		return client.superOnConsoleMessage(consoleMessage);
	}

	public boolean onJsAlert(AlphaWebChromeClient client, WebView view, String url, String message, JsResult result) {
		AlphaDebug.log(android.util.Log.INFO);
		AlphaDebug.logValue("message", message);
		Log.d("message", message);
		// cancel() answers the alert so no dialog appears, and true tells the WebView it was
		// handled; other alerts get the default behavior.
		if (message.startsWith(this.getAppScheme() + "://")) {
			result.cancel();
			this.isInCallbackFromJS = true;
			this.onCallFromJavaScript(Uri.parse(message));
			this.isInCallbackFromJS = false;
			return true;
		}
		return client.superOnJsAlert(view, url, message, result);
	}

	/**
	 * Forwards console and alert events to the owning AlphaWebView, with super* methods exposing
	 * WebChromeClient's defaults to fall back on.
	 */
	protected class AlphaWebChromeClient extends WebChromeClient {
        AlphaWebView alphaWebView;

        public AlphaWebChromeClient(AlphaWebView alphaWebView) {
            super();
            this.alphaWebView = alphaWebView;
        }

        public boolean superOnConsoleMessage(ConsoleMessage consoleMessage) {
        	return super.onConsoleMessage(consoleMessage);
        }

        public boolean superOnJsAlert(WebView view, String url, String message, JsResult result) {
        	return super.onJsAlert(view, url, message, result);
        }

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        	return this.alphaWebView.onConsoleMessage(this, consoleMessage);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        	return this.alphaWebView.onJsAlert(this, view, url, message, result);
		}
    }

	/**
	 * Forwards page lifecycle, error and navigation events in the same way, with super* methods
	 * giving WebViewClient's defaults.
	 */
	public class AlphaWebViewClient extends WebViewClient {
        AlphaWebView alphaWebView;

        public AlphaWebViewClient(AlphaWebView alphaWebView) {
            super();
            this.alphaWebView = alphaWebView;
        }

        public void superOnPageStarted(WebView view, String url, Bitmap favicon) {
        	super.onPageStarted(view, url, favicon);
        }

        public void superOnPageFinished(WebView view, String url) {
        	super.onPageFinished(view, url);
        }

        public void superOnReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        	super.onReceivedHttpError(view, request, errorResponse);
        }

        public void superOnReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        	super.onReceivedError(view, errorCode, description, failingUrl);
        }

        public void superOnReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        	super.onReceivedError(view, request, error);
        }

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			this.alphaWebView.onPageStarted(this, view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			this.alphaWebView.onPageFinished(this, view, url);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			this.alphaWebView.onReceivedError(this, view, request, error);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			this.alphaWebView.onReceivedError(this, view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			this.alphaWebView.onReceivedHttpError(this, view, request, errorResponse);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return this.alphaWebView.shouldOverrideUrlLoading(view, url);
		}
    }
}
