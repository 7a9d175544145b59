/*
 * Single-method callback through which the helper hands back each operation's result.
 */
package com.lormetra.db;

public interface DBCallBack<T> {
	void onResult(T object);
}
