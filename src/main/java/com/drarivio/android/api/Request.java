/*
 * Requests are made only through Builder, since the constructor is private; url and method are
 * fixed, and the rest stay null unless set. BaseApiHelper instantiates the composer and handler
 * classes on every send. create returns the same instance each time, so a setter called after
 * create still changes that request.
 */
package com.drarivio.android.api;

/**
 * An API request: the URL, the HTTP method, an optional string entity sent as the body, and the
 * classes that compose the HTTP request and handle its response.
 */
public class Request {

	public enum RequestMethod {
		GET, POST
	}

	private final String mUrl;
	private final RequestMethod mMethod;
	private String mStringEntity;
	/**
	 * When null, BaseApiHelper treats any 2xx status as success.
	 */
	private Class<? extends ResponseHandler> mResponseHandler;
	/**
	 * When null, BaseApiHelper builds a plain GET or a JSON POST itself.
	 */
	private Class<? extends RequestComposer> mRequestComposer;

	private Request(String url, RequestMethod method) {
		mUrl = url;
		mMethod = method;
	}

	public String getUrl() {
		return mUrl;
	}

	public RequestMethod getMethod() {
		return mMethod;
	}

	public String getStringEntity() {
		return mStringEntity;
	}

	/** Lets a composer keep the body it sent, for the response handler. */
	public void setStringEntity(String entity) {
		mStringEntity = entity;
	}

	public Class<? extends ResponseHandler> getResponseHandler() {
		return mResponseHandler;
	}

	public Class<? extends RequestComposer> getRequestComposer() {
		return mRequestComposer;
	}

	public static class Builder {
		private final Request mRequest;

		public Builder(String url, RequestMethod method) {
			mRequest = new Request(url, method);
		}

		public Builder setStringEntity(String entity) {
			mRequest.mStringEntity = entity;
			return this;
		}

		public Builder setResponseHandler(Class<? extends ResponseHandler> handler) {
			mRequest.mResponseHandler = handler;
			return this;
		}

		public Builder setRequestComposer(Class<? extends RequestComposer> composer) {
			mRequest.mRequestComposer = composer;
			return this;
		}

		public Request create() {
			return mRequest;
		}
	}
}
