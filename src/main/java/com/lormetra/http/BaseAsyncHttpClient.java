/*
 * Keeps three shared AsyncHttpClient instances, for form posts, multipart uploads and downloads.
 * initAsyncHttpClientInstance must create them before any request method runs. post, postUpload
 * and postUploadAndProgress wrap the caller's HttpListener in a BaseJSONResponseHandler. That
 * handler hides the activity's loading view and reports a parsed ResponseResult on success or null
 * on failure. Only post records a url-plus-params key in requestMap, so an identical request still
 * pending is skipped; the handler removes the key when the request ends.
 */
package com.lormetra.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.lormetra.controller.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class BaseAsyncHttpClient {

	private static AsyncHttpClient httpClient;// 普通请求
	private static AsyncHttpClient uploadHttpClient;// 文件上传
	public static AsyncHttpClient downloadHttpClient;// 文件下载

	// 防止重复请求
	public static Map<String, String> requestMap = new HashMap<String, String>();

	/**
	 * @Description 获取AsyncHttpClient
	 */
	public synchronized static void initAsyncHttpClientInstance() {
		if (httpClient == null) {
			httpClient = new AsyncHttpClient();

			httpClient.addHeader("Accept", "application/json;charset=UTF-8");
			// 上传普通文本类型
			httpClient.addHeader("Content-Type",
					"application/x-www-form-urlencoded; charset=utf-8");
		}

		if (uploadHttpClient == null) {
			uploadHttpClient = new AsyncHttpClient();
			uploadHttpClient.addHeader("Accept", "application/json;charset=utf-8");
			uploadHttpClient.addHeader("enctype", "multipart/form-data;charset=utf-8");
		}

		if (downloadHttpClient == null) {
			downloadHttpClient = new AsyncHttpClient();
			downloadHttpClient.addHeader("contentType", "aplication/octet-stream");
		}
	}

	/**
	 * Passes the caller's handler straight to the library, so no requestMap entry or loading-view
	 * handling applies to downloads.
	 */
	public static RequestHandle download(String url, ResponseHandlerInterface responseHandler) {
		return downloadHttpClient.get(url, responseHandler);
	}

	/**
	 * No duplicate check here. The handler gets the bare url as its key, which is not the
	 * url?params form that post stores in requestMap.
	 */
	public static RequestHandle postUpload(final String url, RequestParams params,
			final BaseActivity activity, final HttpListener<ResponseResult> listener) {
		return uploadHttpClient.post(url, params, new BaseJSONResponseHandler(activity, url) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, ResponseResult response) {
				if (listener != null) {
					listener.handMessage(response);
				}
			}

			@Override
			public void onFail(int status, Header[] headers, Throwable error) {
				// super.onFail runs first, removing the key, hiding the loading view and showing
				// the error toast, and only then does the listener receive null.
				super.onFail(status, headers, error);
				if (listener != null) {
					listener.handMessage(null);
				}
			}

		});
	}

	/**
	 * @Description 上传文件以及上传进度
	 */
	public static RequestHandle postUploadAndProgress(final String url, RequestParams params,
			final BaseActivity activity, final HttpListener<ResponseResult> listener,
			final ProgressLister progressLister) {
		return uploadHttpClient.post(url, params, new BaseJSONResponseHandler(activity, url) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, ResponseResult response) {
				if (listener != null) {
					listener.handMessage(response);
				}
			}

			@Override
			public void onFail(int status, Header[] headers, Throwable error) {
				super.onFail(status, headers, error);
				if (listener != null) {
					listener.handMessage(null);
				}
			}

			// The library's raw byte counts are forwarded as they arrive.
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				super.onProgress(bytesWritten, totalSize);
				if (progressLister != null) {
					progressLister.handleMessage(bytesWritten, totalSize);
				}
			}
		});
	}

	public static RequestHandle post(final String url, RequestParams params,
			final BaseActivity activity, final HttpListener<ResponseResult> listener) {
		RequestHandle requestHandle = null;
		// 判断当前请求是否存在（同一地址、同样参数）
		String requestKey = url + "?" + params;
		// A duplicate returns a null handle and its listener is never called.
		if (requestMap.get(requestKey) != null) {
			return requestHandle;
		} else {
			requestMap.put(requestKey, url);
		}

		// requestKey goes to the handler so success and failure both remove exactly this entry,
		// letting the same request be sent again later.
		requestHandle = httpClient.post(url, params, new BaseJSONResponseHandler(activity, requestKey) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, ResponseResult response) {
				if (listener != null) {
					listener.handMessage(response);
				}


			}

			@Override
			public void onFail(int status, Header[] headers, Throwable error) {
				super.onFail(status, headers, error);
				if (listener != null) {
					listener.handMessage(null);
				}
			}

		});

		return requestHandle;
	}

}
