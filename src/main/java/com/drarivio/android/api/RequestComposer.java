package com.drarivio.android.api;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * Controllers for requests must implement this class to provide an appropriate
 * {@link HttpRequestBase} for a {@link Request}.
 */
public abstract class RequestComposer {
	
	/** Create the HTTP request.
	 * 
	 * @param context the context
	 * @param request the request to compose
	 * @return an HttpRequestBase for the specific request
	 */
	public abstract HttpRequestBase composeRequest(Context context, Request request)
			throws UnsupportedEncodingException, URISyntaxException;
}
