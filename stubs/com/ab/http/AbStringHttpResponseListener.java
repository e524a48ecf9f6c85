// Stand-in for AndBase's AbStringHttpResponseListener: receives the response body as a UTF-8 string.
package com.ab.http;

import java.io.IOException;
import java.io.InputStream;

public abstract class AbStringHttpResponseListener extends AbHttpResponseListener {

	public abstract void onSuccess(int statusCode, String content);

	@Override
	Runnable readBody(final int statusCode, InputStream in, int length, AbHttpUtil util) throws IOException {
		final String content = AbHttpUtil.readString(in);
		return new Runnable() {
			@Override
			public void run() {
				onSuccess(statusCode, content);
			}
		};
	}
}
