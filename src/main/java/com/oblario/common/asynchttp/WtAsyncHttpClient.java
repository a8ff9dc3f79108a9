/*
 * Activity subclass HTTP client that can set a timeout at construction.
 */
package com.oblario.common.asynchttp;

public class WtAsyncHttpClient extends AsyncHttpClient
{
	public WtAsyncHttpClient() {
		// use default values
	}

	public WtAsyncHttpClient(int timeout) {
		setTimeout(timeout);
	}
}
