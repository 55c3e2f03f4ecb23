package com.drarivio.android.api;

import android.content.Context;
import android.os.Bundle;

import org.apache.http.HttpResponse;

/**
 * Responses must be handled through a response handler implementing this class.
 */
public abstract class ResponseHandler {
	
	/**
	 * Declared to throw Exception, so any failure inside a handler reaches its caller.
	 */
	public abstract boolean handleResponse(Context context, HttpResponse response, Request request, Bundle result) throws Exception;
}
