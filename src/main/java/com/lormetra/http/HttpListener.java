/*
 * Callback for a request's result; the http helpers pass null when the request fails.
 */
package com.lormetra.http;

/**
 * @Description 获取请求结果的回调
 */
public interface HttpListener<T> {

	void handMessage(T obj);

}
