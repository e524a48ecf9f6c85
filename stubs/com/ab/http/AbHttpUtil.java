// Stand-in for AndBase's AbHttpUtil: GET and POST with HttpURLConnection on a background thread, listener callbacks on the main looper.
package com.ab.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class AbHttpUtil {
	private static final int TIMEOUT_MS = 10000;
	private static AbHttpUtil instance;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private AbHttpUtil() {
	}

	public static synchronized AbHttpUtil getInstance(Context context) {
		if (instance == null) {
			instance = new AbHttpUtil();
		}
		return instance;
	}

	public void get(String url, AbHttpResponseListener listener) {
		request(url, null, listener);
	}

	/** Sends the params as multipart/form-data when a file is among them, else url-encoded. */
	public void post(String url, AbRequestParams params, AbHttpResponseListener listener) {
		request(url, params, listener);
	}

	void post(Runnable task) {
		handler.post(task);
	}

	private void request(final String url, final AbRequestParams params, final AbHttpResponseListener listener) {
		post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				Runnable result;
				try {
					result = execute(url, params, listener);
				} catch (final Exception e) {
					final Throwable error = e.getMessage() != null ? e : new IOException(e.toString(), e);
					result = new Runnable() {
						@Override
						public void run() {
							listener.onFailure(0, error.getMessage(), error);
						}
					};
				}
				post(result);
				post(new Runnable() {
					@Override
					public void run() {
						listener.onFinish();
					}
				});
			}
		}, "AbHttpUtil").start();
	}

	private Runnable execute(String url, AbRequestParams params, final AbHttpResponseListener listener)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			if (params != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				if (params.fileParams.isEmpty()) {
					writeForm(conn, params);
				} else {
					writeMultipart(conn, params);
				}
			}
			final int code = conn.getResponseCode();
			if (code >= 200 && code < 300) {
				InputStream in = conn.getInputStream();
				try {
					return listener.readBody(code, in, conn.getContentLength(), this);
				} finally {
					in.close();
				}
			}
			InputStream err = conn.getErrorStream();
			final String content = err == null ? "" : readString(err);
			final Throwable error = new IOException("HTTP " + code + " " + conn.getResponseMessage());
			return new Runnable() {
				@Override
				public void run() {
					listener.onFailure(code, content, error);
				}
			};
		} finally {
			conn.disconnect();
		}
	}

	private static void writeForm(HttpURLConnection conn, AbRequestParams params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : params.urlParams.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
	}

	private static void writeMultipart(HttpURLConnection conn, AbRequestParams params) throws IOException {
		String boundary = "----AbHttpUtil" + System.currentTimeMillis();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		for (Map.Entry<String, String> e : params.urlParams.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + e.getValue() + "\r\n")
					.getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> e : params.fileParams.entrySet()) {
			File file = e.getValue();
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + file.getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}

	static String readString(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			bytes.write(buf, 0, n);
		}
		return bytes.toString("UTF-8");
	}
}
