package com.oblario.wtads.support;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.oblario.common.asynchttp.AsyncHttpResponseHandler;
import com.oblario.common.asynchttp.WtAsyncHttpClient;
import com.oblario.common.log.WtLog;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeoutException;

import org.apache.http.entity.StringEntity;

/**
 * A simplified web service client that performs GET and POST requests asynchronously
 * and reports the result to a {@link Callback}. Requests that take longer than the
 * configured timeout are reported as failures and cancelled.
 */
public class AsynchronousWebServiceClient {

	public static final String CALLBACK_SUCCESS = "webserviceSuccess";
	public static final String CALLBACK_RESULT = "webserviceResult";
	public static final String CALLBACK_EXCEPTION = "webserviceException";
	
	public static final int DEFAULT_CONNECTION_TIMEOUT_MS = 30000;
	/**
	 * Static, so setUserAgent on any one client changes the user agent for every client's later
	 * requests.
	 */
	private static String userAgentString = null;
	private static String defaultUserAgent = null;
	
	private Callback _callback; // no callback is made if this is null
	private Bundle _callbackData; // save it from the invoke()
	private int _callbackWhat;
	/**
	 * A client tracks one request at a time. A second invoke replaces the callback, data and timer
	 * of the first.
	 */
	private Timer timeoutTimer;
	protected final Context context;
	private long timeout = DEFAULT_CONNECTION_TIMEOUT_MS;
	
	private final WtAsyncHttpClient _client;
	
	/**
	 * Both paths end in commonResponseHandler. Failures always report status 500, so a server 404
	 * reaches the callback as 500, with the error holding 404.
	 */
	private final AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, String content) {
			// Cancelling stops the timeout failure from firing after a response has arrived.
			timeoutTimer.cancel();
			commonResponseHandler(statusCode, content, null);
		}
		@Override
		public void onFailure(Throwable error, String content) {
			commonResponseHandler(500, content, error);
			timeoutTimer.cancel();
		}
	};
	
	/**
	 * timeoutMs sets both the HTTP client's own timeout and the watchdog timer.
	 */
	public AsynchronousWebServiceClient(Context context, int timeoutMs)  {
		this.context = context;
		this.timeout = timeoutMs;
		this._client = new WtAsyncHttpClient(timeoutMs);
	}
	
	public AsynchronousWebServiceClient(Context context) {
		this(context, DEFAULT_CONNECTION_TIMEOUT_MS);
	}
	
	/**
	 * Returns null when the message has no data, when the success flag is absent or false, or when
	 * no result was stored.
	 */
	public static String getSuccessResult(Message message) {
		String result = null;
		Bundle data = message.getData();
		if (data != null) {
			boolean isSuccess = data.getBoolean(CALLBACK_SUCCESS);
			if (isSuccess) {
				result = data.getString(CALLBACK_RESULT);
			}
		}
		return result;
	}
	
	public void cancel() {
		if (timeoutTimer != null) timeoutTimer.cancel();
		_client.cancelRequests(context, true);
	}
	
	/**
	 * Sets the user-agent string to be used by the async http client for web service calls.
	 * @param useragent The HTTP user-agent HTTP header value to use for requests
	 */
	public void setUserAgent(String useragent) {
		AsynchronousWebServiceClient.userAgentString = useragent;
	}
	
	/**
	 * Returns the current user-agent string, or the default one if none has been set.
	 * @return the user-agent string
	 */
	public String getUserAgent() {
		return (AsynchronousWebServiceClient.userAgentString == null) ? defaultUserAgent : AsynchronousWebServiceClient.userAgentString;
	}
	
	/**
	 * Simple method to set up the default user agent string.  It does nothing in case it's already been initialized.
	 * @param context the view context for the client if it needs to be initialized
	 */
	public static void initializeDefaultUserAgentString(final Context context)
	{
	  // Only the first call creates a WebView; later calls keep the string already cached.
	  if (AsynchronousWebServiceClient.defaultUserAgent == null) {
	    WtLog.d("Initializing default user agent string.");
	    final WebView webview = new WebView(context);
	    final WebSettings websettings = webview.getSettings();
	    AsynchronousWebServiceClient.defaultUserAgent = websettings.getUserAgentString();
	    WtLog.d("Default user agent string set to " + defaultUserAgent);
	  }
	}
	
	/**
	 * Unlike setDefaultUserAgent, this always overwrites. Passing null lets
	 * initializeDefaultUserAgentString compute the value again.
	 */
	public void resetDefaultUserAgentString(String ua) {
		AsynchronousWebServiceClient.defaultUserAgent = ua;
	}
	
	/**
	 * Sets the default user agent string only if it has not been set yet.
	 */
	public void setDefaultUserAgent(String ua) {
		if (AsynchronousWebServiceClient.defaultUserAgent == null) {
			AsynchronousWebServiceClient.defaultUserAgent = ua;
		}
	}
	
	public String getDefaultUserAgent() {
		return defaultUserAgent;
	}
	
	/**
	 * Performs a GET request.
	 * 
	 * @param url uri with no spaces in it
	 * @param callbackTarget optional, if no callback, then this is just a simple fetch
	 * @param callbackWhat value passed back to the callback
	 * @param netData optional data to deliver back to the callback when invoked
	 */
	public void invoke(URL url, Callback callbackTarget, int callbackWhat, Bundle netData) {
		invoke(url, callbackTarget, callbackWhat, netData, true, null);
	}

	/**
	 * Invoke a web request. The callback is called after the request is done or has timed out.
	 * 
	 * @param url The full URL to request.
	 * @param callback If this is null, then no callback is generated.
	 * @param callbackWhat value passed back to the callback
	 * @param bundle optional data to deliver back to the callback when invoked
	 * @param requestTypeGet if true, perform GET, else perform POST
	 * @param postEntityValues if null or empty and !requestTypeGet, perform a POST without any body entity,
	 *        else perform a POST with the body populated by the string given.
	 */
	public void invoke(URL url, Callback callback, int callbackWhat, Bundle bundle, 
			boolean requestTypeGet, String postEntityValues) {
		
		final String queryUrl = standardizedUrl(url);
		
		// Save handles for the responseHandler to use when it's getting called.
		_callback = callback;
		_callbackWhat = callbackWhat;
		if (timeoutTimer != null) timeoutTimer.cancel();
		timeoutTimer = new Timer("TimeoutTimer");
		// Fires once, after timeout ms. It reports a TimeoutException through the same failure
		// path (status 500) and then cancels requests. It runs on the Timer's own thread, not
		// through the response handler's looper.
		timeoutTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				responseHandler.onFailure(new TimeoutException("The network request timed out"), "The network request timed out");
				_client.cancelRequests(context, true);
			}
		}, this.timeout);
		
		// A fresh Bundle is used when none is given, so results can be written without null
		// checks. A bundle that is given is modified in place.
		_callbackData = bundle == null ? new Bundle() : bundle;
		
		// With no user agent available, the client keeps whatever it was set to before.
		if (getUserAgent() != null) {
			_client.setUserAgent(getUserAgent());
		}
		
		if (requestTypeGet == true)
		{
		  WtLog.d("Invoking GET to " + queryUrl);
		  _client.get(context, queryUrl, responseHandler);
		}
		else // POST
		{
		  WtLog.d("Invoking POST to " + queryUrl);
		
		  // An empty string is treated like null: the POST is sent with no body and no content
		  // type.
		  if (postEntityValues == null || postEntityValues.length() == 0 ) {
		    _client.post(context, queryUrl, null, null, responseHandler);
		  } else {
		    try {
		      // Sent as form data as given, so the caller must URL-encode the values first.
		      _client.post(context, queryUrl, new StringEntity(postEntityValues, "UTF-8"), "application/x-www-form-urlencoded", responseHandler);
		    } catch (UnsupportedEncodingException e) {
		      WtLog.d("StringEntity encoding error: " + e.getMessage() + ";  " + postEntityValues);
		      // Reported at once on the calling thread as status 400.
		      commonResponseHandler(400, null, e);
		    } 
		  }
		}
	}
	
	private synchronized void commonResponseHandler(int statusCode, String content, Throwable error) {
		
		WtLog.d("GET/POST returned status: " + statusCode + ", content: '" + content + "'");
		
		// Taken once, so a response and a timeout that race call back only the first time.
		Callback callback = _callback;
		_callback = null;
		if(callback != null) {
			WtLog.d("Calling back to response handler");
			// The result goes into the request's bundle, so the callback also finds it under
			// CALLBACK_RESULT.
			_callbackData.putString(CALLBACK_RESULT, content);
			_callbackData.putBoolean(CALLBACK_SUCCESS, error == null);

			try {
				// Exceptions from the callback are logged and swallowed so they never reach the
				// handler or timer thread.
				callback.onResponse(_callbackWhat, statusCode, content, _callbackData, error);
			} catch(Throwable e) {
				WtLog.e("Callback failure for " + _callbackWhat, e);
			}
		} else {
			WtLog.d("No callback handler provided for callbackWhat=" + _callbackWhat);
		}
	}
	
	/**
	 * Finalize the URL for the GET or POST by replacing pipe characters with their encoded form.
	 * @param url The URL to analyze.
	 * @return The renovated URL.
	 */
	private String standardizedUrl(URL url) {
		
		String result = url.toExternalForm();
		try {
			// "|" encodes to "%7C", so "a|b" becomes "a%7Cb"; no other character is changed.
			final String ENCODED_PIPE = URLEncoder.encode("|", "UTF-8");
			result = result.replace("|", ENCODED_PIPE);
		} catch (UnsupportedEncodingException e) {
			WtLog.e(e);
		}
		
		return result;
	}
	
	public static interface Callback {
		/**
		 * Called when the request has completed, failed or timed out.
		 *
		 * @param what set when this Callback was given to the AsynchronousWebServiceClient
		 * @param netResponseCode the HTTP response code, or 500 on failure
		 * @param netResult the raw response
		 * @param netData the optional extra data given to the request
		 * @param throwable the cause of the failure, or null on success
		 */
		void onResponse(int what, int netResponseCode, String netResult, Bundle netData, Throwable throwable);
	}

	/**
	 * Constructs a URL from the trimmed string, returning null if the string
	 * contains spaces or is otherwise malformed.
	 */
	public static URL safeNewURL(String str) {
		URL _url;
		try {
			// A null string is not caught here and throws NullPointerException.
			str = str.trim();
			// Spaces are checked here because the URL constructor accepts them. Leading and
			// trailing spaces were already trimmed.
			if (str.contains(" ")) {
				WtLog.e("Invalid URL (contains spaces): " + str);
				throw new MalformedURLException("The URL has spaces in it, which is illegal: " + str);
			}
			_url = new URL(str);
		} catch( MalformedURLException e1) {
			WtLog.e( "Failed to construct URL", e1);
			_url = null;
		}
		return _url;
	}

}
