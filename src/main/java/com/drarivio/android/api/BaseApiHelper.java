package com.drarivio.android.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * Sends requests one at a time off the main thread, as the shared HTTP client allows, and reports each result on the main thread through a
 * {@link DetachableResultReceiver}: 1 success, 2 failure, 3 error with the exception.
 */
public class BaseApiHelper {

	private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

	protected Context mContext;
	private final Handler mHandler;
	private final DetachableResultReceiver mResultReceiver;

	public BaseApiHelper(Context context, ResponseReceiver responseReceiver) {
		mContext = context;
		mHandler = new Handler(context.getMainLooper());
		mResultReceiver = new DetachableResultReceiver(mHandler);
		mResultReceiver.setReceiver(responseReceiver);
	}

	protected void sendRequest(final Request request) {
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Bundle result = new Bundle();
				int resultCode;
				HttpResponse response = null;
				try {
					HttpRequestBase httpRequest = request.getRequestComposer() != null
							? request.getRequestComposer().newInstance().composeRequest(mContext, request)
							: composeRequest(request);
					response = HttpManager.sendRequest(httpRequest);
					boolean success = request.getResponseHandler() != null
							? request.getResponseHandler().newInstance().handleResponse(mContext, response, request, result)
							: response.getStatusLine().getStatusCode() / 100 == 2;
					resultCode = success ? 1 : 2;
				} catch (Exception e) {
					result.putSerializable("com.drarivio.android.api.EXTRA_RESPONSE_EXCEPTION", e);
					resultCode = 3;
				} finally {
					if (response != null) EntityUtils.consumeQuietly(response.getEntity());
				}
				// Posted to the main thread: Robolectric's ResultReceiver.send ignores its handler.
				final int code = resultCode;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mResultReceiver.send(code, result);
					}
				});
			}
		});
	}

	private static HttpRequestBase composeRequest(Request request) throws UnsupportedEncodingException {
		if (request.getMethod() == Request.RequestMethod.GET) {
			return new HttpGet(request.getUrl());
		}
		HttpPost post = new HttpPost(request.getUrl());
		if (request.getStringEntity() != null) {
			StringEntity entity = new StringEntity(request.getStringEntity(), "UTF-8");
			entity.setContentType("application/json");
			post.setEntity(entity);
		}
		return post;
	}
}
