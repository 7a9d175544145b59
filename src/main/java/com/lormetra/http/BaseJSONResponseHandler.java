/*
 * Turns the library's JSON callbacks into two outcomes. A JSON object success is parsed into a
 * ResponseResult and given to the abstract onSuccess, and every failure variant ends in onFail.
 * Both paths hide the owning activity's loading view and remove urlKey from
 * BaseAsyncHttpClient.requestMap. Array and plain-string successes only do this cleanup and never
 * reach the subclass.
 */
package com.lormetra.http;

import android.view.View;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.lormetra.app.BaseApplication;
import com.lormetra.controller.base.BaseActivity;
import com.lormetra.utils.JSONUtils;
import com.lormetra.view.ToastHelper;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseJSONResponseHandler extends JsonHttpResponseHandler {

	private BaseActivity activity;
	private String urlKey;

	/**
	 * Reached only from the JSONObject success path, after the loading view is hidden and before
	 * the requestMap entry is removed.
	 */
	public abstract void onSuccess(int statusCode, Header[] headers, ResponseResult response);

	/**
	 * Here activity and urlKey stay null, so dialogDismiss does nothing and removeRequest removes
	 * only a null key.
	 */
	public BaseJSONResponseHandler() {
		super();
	}

	public BaseJSONResponseHandler(BaseActivity activity, String urlKey) {
		super();
		this.activity = activity;
		this.urlKey = urlKey;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString,
			Throwable throwable) {
		super.onFailure(statusCode, headers, responseString, throwable);
		onFail(statusCode, headers, throwable);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONArray errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);
		onFail(statusCode, headers, throwable);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		super.onFailure(statusCode, headers, throwable, errorResponse);

		onFail(statusCode, headers, throwable);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
		super.onSuccess(statusCode, headers, response);
		dialogDismiss();
		removeRequest();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		super.onSuccess(statusCode, headers, response);
		ResponseResult result = JSONUtils.jsonObjectToBean(ResponseResult.class,
				response);
		dialogDismiss();
		onSuccess(statusCode, headers, result);
		removeRequest();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		super.onSuccess(statusCode, headers, responseString);
		dialogDismiss();
		removeRequest();
	}

	/**
	 * Status 0 means no HTTP response arrived, so the toast depends on whether a local network is
	 * available. Status 200 means a response arrived but could not be handled as JSON. Other codes
	 * get their own message with the throwable's text appended.
	 */
	public void onFail(int status, Header[] headers, Throwable error) {
		removeRequest();
		dialogDismiss();
		if (status == 0) {
			if (CheckLocalNetwork.isLocalNetworkAvailable()) {
				ToastHelper.shortShow(BaseApplication.getApplication(), "网络不给力，请稍后再试");
			} else {
				ToastHelper.shortShow(BaseApplication.getApplication(), "网络未开启,请检查网络");
			}
		} else if (status == 200) {
			ToastHelper.shortShow(BaseApplication.getApplication(), "数据解析错误" + error.getMessage());
		} else if (status == 403) {
			ToastHelper.shortShow(BaseApplication.getApplication(), "服务器禁止访问" + error.getMessage());
		} else if (status == 405) {
			ToastHelper.shortShow(BaseApplication.getApplication(), "接口参数传入错误" + error.getMessage());
		} else if (status == 404) {
			ToastHelper.shortShow(BaseApplication.getApplication(), "接口找不着" + error.getMessage());
		} else {
			ToastHelper.shortShow(BaseApplication.getApplication(), "其他错误" + error.getMessage());
		}
	}

	/**
	 * @Description 加载弹出框隐藏
	 */
	private void dialogDismiss() {
		// A finishing activity is skipped so the loading view of a closing screen is left alone.
		if (activity != null && !activity.isFinishing()) {
			activity.loadingView.setVisibility(View.GONE);
		}
	}

	private void removeRequest() {
		BaseAsyncHttpClient.requestMap.remove(urlKey);
	}

}
