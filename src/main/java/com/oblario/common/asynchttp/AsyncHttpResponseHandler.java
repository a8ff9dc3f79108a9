package com.oblario.common.asynchttp;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * Used to intercept and handle the responses from requests made using
 * {@link AsyncHttpClient}. The {@link #onSuccess(String)} method is
 * designed to be anonymously overridden with your own response handling code.
 * <p>
 * Additionally, you can override the {@link #onFailure(Throwable, String)},
 * {@link #onStart()}, and {@link #onFinish()} methods as required.
 * <p>
 * For example:
 * <p>
 * <pre>
 *
 * AsyncHttpClient client = new AsyncHttpClient();
 * client.get("http://www.google.com", new AsyncHttpResponseHandler() {
 * 	&#064;Override
 * 	public void onStart() {
 * 		// Initiated the request
 * 	}
 *
 * 	&#064;Override
 * 	public void onSuccess(String response) {
 * 		// Successfully got a response
 * 	}
 *
 * 	&#064;Override
 * 	public void onFailure(Throwable e, String response) {
 * 		// Response failed
 * 	}
 *
 * 	&#064;Override
 * 	public void onFinish() {
 * 		// Completed the request (either success or failure)
 * 	}
 * });
 *
 * </pre>
 */
public class AsyncHttpResponseHandler
{
	/**
	 * Null when the object is built on a thread with no looper; every message is then handled at
	 * once on the thread that sends it.
	 */
	private Handler handler;

	@SuppressLint("HandlerLeak")
	public AsyncHttpResponseHandler()
	{
		// Set up a new handler only if the current thread has a looper to handle it
		if (Looper.myLooper() != null) {
			// This handler is bound to the looper of the constructing thread, so all callbacks run
			// on that thread, not on the one doing the network work.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg)
				{
					AsyncHttpResponseHandler.this.dispatchMessage(msg);
				}
			};
		}
	}

	public void onStart()
	{
	}

	public void onFinish()
	{
	}

	/**
	 * Fired when the request succeeds. The default implementation is a no-op.
	 * @param content the body of the HTTP response from the server
	 */
	public void onSuccess(String content)
	{
	}

	/**
	 * onSuccess extension which fires upon a response with an HTTP status code
	 * below 300, together with the headers returned from the server.
	 * By default, this shim simply calls through to {@link #onSuccess(int,String)}.
	 * @param statusCode the HTTP status code of the response
	 * @param headers the headers returned from the server
	 * @param content the body of the HTTP response from the server
	 */
	public void onSuccess(int statusCode, Header[] headers, String content)
	{
		onSuccess(statusCode, content);
	}

	/**
	 * onSuccess extension which fires upon a response with an HTTP status code
	 * below 300. By default, this shim simply calls through to
	 * {@link #onSuccess(String)}.
	 * @param statusCode the HTTP status code of the response
	 * @param content the body of the HTTP response from the server
	 */
	public void onSuccess(int statusCode, String content)
	{
		onSuccess(content);
	}

	/**
	 * Fired on an exception, even when this is unrelated to the receipt of an
	 * actual HTTP response. The default implementation is a no-op.
	 * @param error the underlying cause of the failure
	 */
	@Deprecated
	public void onFailure(Throwable error)
	{
	}

	/**
	 * Fired on an exception. The content of the response body is also provided.
	 * @param error the underlying cause of the failure
	 * @param content the HTTP response body
	 */
	public void onFailure(Throwable error, String content)
	{
		onFailure(error);
	}

	/**
	 * This is the widest failure callback. By default it calls onFailure(error, content), which
	 * calls the deprecated onFailure(error), so overriding any one of the three still gets called.
	 */
	public void onFailure(Throwable error, String content, Header[] headers)
	{
		onFailure(error, content);
	}

	/**
	 * Posts a failure message carrying the cause, the response body and the headers.
	 */
	protected void sendFailureMessage(Throwable e, String responseBody, Header[] headers)
	{
		// Message codes are 0 success, 1 failure, 2 start and 3 finish, and they must match the
		// cases in dispatchMessage. The failure payload order is {cause, body, headers}.
		sendMessage(obtainMessage(1, new Object[] { e, responseBody, headers }));
	}

	protected void sendFailureMessage(Throwable e, byte[] responseBody, Header[] headers)
	{
		sendMessage(obtainMessage(1, new Object[] { e, responseBody, headers }));
	}

	protected void sendStartMessage()
	{
		sendMessage(obtainMessage(2, null));
	}

	protected void sendFinishMessage()
	{
		sendMessage(obtainMessage(3, null));
	}

	protected void handleSuccess(int statusCode, Header[] headers, String responseBody)
	{
		onSuccess(statusCode, headers, responseBody);
	}

	protected void handleFailure(Throwable e, String responseBody, Header[] headers)
	{
		onFailure(e, responseBody, headers);
	}

	protected void dispatchMessage(Message msg)
	{
		// Codes with no case here are dropped silently.
		switch (msg.what) {
			case 0:
				Object[] response = (Object[]) msg.obj;
				// Payload order is {Integer status, Header[], String body}, as built by
				// sendSuccessMessage. Note that it differs from the failure order.
				handleSuccess(((Integer) response[0]).intValue(), (Header[]) response[1], (String) response[2]);
				break;
			case 1:
				response = (Object[]) msg.obj;
				handleFailure((Throwable) response[0], (String) response[1], (Header[]) response[2]);
				break;
			case 2:
				onStart();
				break;
			case 3:
				onFinish();
				break;
		}
	}

	/**
	 * With no looper, the message is handled before this method returns, on the caller's thread.
	 */
	protected void sendMessage(Message msg)
	{
		if (handler != null) {
			handler.sendMessage(msg);
		} else {
			dispatchMessage(msg);
		}
	}

	/**
	 * Both branches yield a Message with what and obj set; only the handler branch also sets its
	 * target.
	 */
	protected Message obtainMessage(int responseMessage, Object response)
	{
		Message msg;

		if (handler != null) {
			msg = handler.obtainMessage(responseMessage, response);
		} else {
			msg = Message.obtain();
			msg.what = responseMessage;
			msg.obj = response;
		}

		return msg;
	}

	@SuppressLint("UseValueOf")
	protected void sendSuccessMessage(int statusCode, Header[] headers, String responseBody)
	{
		// The status is boxed because obj holds one Object; the array keeps status, headers and
		// body together.
		sendMessage(obtainMessage(0, new Object[] { new Integer(statusCode), headers, responseBody }));
	}

	/**
	 * The whole entity is buffered and decoded as UTF-8. The body stays null when the response has
	 * no entity.
	 */
	void handleResponse(HttpResponse response)
	{
		StatusLine status = response.getStatusLine();
		String responseBody = null;
		try {
			HttpEntity temp = response.getEntity();
			if (temp != null) {
				responseBody = EntityUtils.toString(new BufferedHttpEntity(temp), "UTF-8");
			}
		} catch (IOException e) {
			sendFailureMessage(e, (String) null, null);
			return;
		}

		// Codes of 300 and above, redirects included, count as failures. For example, 404 becomes
		// HttpResponseException(404, reason) along with the body and headers.
		if (status.getStatusCode() >= 300) {
			sendFailureMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), responseBody, response.getAllHeaders());
		} else {
			sendSuccessMessage(status.getStatusCode(), response.getAllHeaders(), responseBody);
		}
	}

}
