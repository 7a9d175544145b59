/*
 * Static facade that forwards each call unchanged to BaseAsyncHttpClient and drops the returned
 * RequestHandle, so callers here cannot cancel requests. post uses the deduplicating form client;
 * both upload methods use the multipart client without deduplication.
 */
package com.lormetra.http;

import com.loopj.android.http.RequestParams;
import com.lormetra.controller.base.BaseActivity;

public class HttpClient {

	public static void post(final String url, RequestParams params, final BaseActivity activity,
			final HttpListener<ResponseResult> listener) {

		BaseAsyncHttpClient.post(url, params, activity, listener);
	}

	public static void postUpload(final String url, RequestParams params,
			final BaseActivity activity, final HttpListener<ResponseResult> listener) {

		BaseAsyncHttpClient.postUpload(url, params, activity, listener);
	}

	public static void postUploadAndProgress(final String url, RequestParams params,
			final BaseActivity activity, final HttpListener<ResponseResult> listener,
			final ProgressLister<ResponseResult> progressLister) {

		BaseAsyncHttpClient.postUploadAndProgress(url, params, activity, listener, progressLister);
	}

}
