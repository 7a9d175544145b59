/*
 * Callback for upload progress, given the bytes written so far and the total size.
 */
package com.lormetra.http;

public interface ProgressLister<T> {
	void handleMessage(T bytesWritten, T totalSize);
}
