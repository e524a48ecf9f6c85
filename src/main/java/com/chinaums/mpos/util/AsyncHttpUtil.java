package com.chinaums.mpos.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * One shared asynchronous HTTP client for simple GET calls.
 */
public class AsyncHttpUtil {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	static {
		client.setTimeout(15 * 1000);
	}

	public static void get(String url, ResponseHandlerInterface handler) {
		client.get(url, handler);
	}
}
