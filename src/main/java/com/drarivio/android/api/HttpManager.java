package com.drarivio.android.api;

import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/** Class to handle http requests.
 */
class HttpManager {

	/**
	 * One client is shared by every request and is created on first use.
	 */
	private static DefaultHttpClient sHttpClient;

	/**
	 * Execute an http request and return the response.
	 * 
	 * @param request The HTTP request to execute
	 * @return The HTTP response
	 * @throws IOException
	 * @throws URISyntaxException
	 */
	public static HttpResponse sendRequest(HttpRequestBase request)
			throws IOException, URISyntaxException {
		return getHttpClient().execute(request);
	}

	private static DefaultHttpClient getHttpClient() {
		if (sHttpClient == null) {
			sHttpClient = new DefaultHttpClient();
			// 30000 ms, so 30 seconds, applies both to connecting and to waiting for data on the
			// socket.
			int timeout = 30000;
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
			HttpConnectionParams.setSoTimeout(httpParams, timeout);
			sHttpClient.setParams(httpParams);
		}
		return sHttpClient;
	}

}
