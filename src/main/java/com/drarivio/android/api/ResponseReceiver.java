package com.drarivio.android.api;

import android.os.Bundle;

/**
 * Callbacks from DetachableResultReceiver run through the Handler passed to it, and id is -1 when
 * the sender set no token.
 */
public interface ResponseReceiver {
	/**
	 * Callback for a successful request.
	 * 
	 * @param id
	 *            The id request identifier.
	 * @param resultData
	 *            The Bundle containing expected results.
	 */
	public abstract void onRequestSuccess(int id, Bundle resultData);

	/**
	 * Callback for a failed request.
	 * 
	 * @param id
	 *            The id request identifier.
	 * @param resultData
	 *            The Bundle containing expected results.
	 */
	public abstract void onRequestFailure(int id, Bundle resultData);

	/**
	 * Callback for an exception raised while processing a request.
	 * 
	 * @param id
	 *            The id request identifier.
	 * @param e
	 *            The Exception containing error description.
	 */
	public abstract void onError(int id, Exception e);
}
