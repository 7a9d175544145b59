/*
 * Plain holder for a server reply: a code string, a message and the result JSONObject. Each has a
 * getter and a setter.
 */
package com.lormetra.http;

import org.json.JSONObject;

/**
 * 接口返回结果，由 JSONUtils.jsonObjectToBean 按字段名填充
 */
public class ResponseResult {

	private String code; // "0" 成功
	private String msg;
	private JSONObject result;

	/**
	 * Explicit no-argument constructor, so the class can be instantiated without arguments.
	 */
	public ResponseResult() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public JSONObject getResult() {
		return result;
	}

	public void setResult(JSONObject result) {
		this.result = result;
	}
}
