// Stand-in for AndBase's AbHttpResponseListener: the callbacks AbHttpUtil calls on the main thread around one request.
package com.ab.http;

import java.io.IOException;
import java.io.InputStream;

public abstract class AbHttpResponseListener {

	public void onStart() {
	}

	public void onProgress(int bytesWritten, int totalSize) {
	}

	public void onFailure(int statusCode, String content, Throwable error) {
	}

	public void onFinish() {
	}

	/** Reads a 2xx body on the worker thread and returns the task that reports it on the main thread. */
	abstract Runnable readBody(int statusCode, InputStream in, int length, AbHttpUtil util) throws IOException;
}
