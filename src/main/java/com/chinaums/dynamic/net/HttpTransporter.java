/*
 * Sends one HTTP GET or POST through Apache HttpClient and returns the whole response body as
 * bytes. getHttpUriRequest turns a RequestParam into a request, choosing POST only for
 * RequestMethod.Post and attaching either a UTF-8 form body from the map or a string body.
 * sendAndRecv runs the request on a client built for that call, reads a 200 response through recv
 * and returns null for any other status. recv buffers the body in memory and reports percent
 * progress, and each call shuts down its own client.
 */
package com.chinaums.dynamic.net;

import com.chinaums.dynamic.manager.HttpNetManager;
import com.chinaums.dynamic.util.Common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 使用http进行连接，发送消息到服务器并接收消息
 * 
 *
 */
public class HttpTransporter {

	/** 连接服务器的超时设置，10秒 */
	private final static int CONNECT_TIMEOUT = 1000 * 10;

	/** 上传、下载缓冲区的大小 */
	private final static int SOCKET_BUFFER_SIZE = 8 * 1024;

	/**
	 * 进度通知接口
	 */
	public static interface ProgressUpdateInterface {

		/**
		 * Called once per chunk read, with a new ProgressValue each time, and only when the
		 * response length is known.
		 */
		public void onProgressUpdate(ProgressValue progressValue);
	}

	/**
	 * 请求消息参数
	 * 
	 *
	 */
	public static class RequestParam {

		private ContentType contentType;
		private Map<String, String> paramMap;
		/**
		 * Becomes the body only for POST and only when paramMap is null.
		 */
		private String paramStr;
		private RequestMethod requestMethod;
		private String url;

		public RequestParam(String url, String paramStr, Map<String, String> paramMap, ContentType contentType, RequestMethod requestMethod) {
			this.url = url;
			this.paramStr = paramStr;
			this.paramMap = paramMap;
			this.contentType = contentType;
			this.requestMethod = requestMethod;
		}

		/**
		 * @return the contentType
		 */
		public final ContentType getContentType() {
			return this.contentType;
		}

		/**
		 * @return the paramMap
		 */
		public final Map<String, String> getParamMap() {
			return this.paramMap;
		}

		/**
		 * @return the paramStr
		 */
		public final String getParamStr() {
			return this.paramStr;
		}

		/**
		 * @return the requestMethod
		 */
		public final RequestMethod getRequestMethod() {
			return this.requestMethod;
		}

		/**
		 * @return the url
		 */
		public final String getUrl() {
			return this.url;
		}

	}

	/**
	 * 进度
	 * 
	 *
	 */
	public static class ProgressValue {

		/**
		 * recv only ever sets Receiving here.
		 */
		public Direction dir;
		public int progress;
	}

	/**
	 * 发送或者接收
	 * 
	 *
	 */
	public static enum Direction {
		Sending, Receiving, Waiting
	}

	/**
	 * 请求方式
	 * 
	 *
	 */
	public static enum RequestMethod {
		Post, Get
	}

	/**
	 * contenttype
	 * 
	 *
	 */
	public static enum ContentType {
		/**
		 * getValue is sent verbatim as the Content-Type header, so Stream produces a
		 * form-urlencoded header.
		 */
		Html("text/html"), Html_UTF8("text/html;charset=UTF-8"), Stream("application/x-www-form-urlencoded");
		private String value;

		ContentType(String arg) {
			this.value = arg;
		}

		public String getValue() {
			return this.value;
		}
	}

	/**
	 * 发送请求，接收结果，响应码不是200时返回null
	 * 
	 * @param param
	 *            请求参数，包括路径，内容编码等
	 * @param progressUpdate
	 *            进度更新监听器
	 * @return
	 * @throws Exception
	 */
	public byte[] sendAndRecv(RequestParam param, ProgressUpdateInterface progressUpdate) throws Exception {

		// Uses HttpNetManager.TIMEOUT.NORMAL as the read timeout.
		return this.sendAndRecv(param, HttpNetManager.TIMEOUT.NORMAL.getValue(), progressUpdate);
	}

	/**
	 * 发送请求，接收结果，响应码不是200时返回null
	 * 
	 * @param param
	 *            请求参数，包括路径，内容编码等
	 * @param timeout
	 *            超时时间
	 * @param progressUpdate
	 *            进度更新监听器
	 * @return
	 * @throws Exception
	 */
	public byte[] sendAndRecv(RequestParam param, int timeout, ProgressUpdateInterface progressUpdate) throws Exception {

		// The RequestParam is turned into a GET or POST before the shared send path runs.
		HttpUriRequest httpRequest = this.getHttpUriRequest(param);
		return this.sendAndRecv(httpRequest, timeout, progressUpdate);
	}

	/**
	 * 发送请求，接收结果，响应码不是200时返回null
	 * 
	 * @param httpRequest
	 * @param timeout
	 *            超时时间
	 * @param progressUpdate
	 *            进度更新监听器
	 * @return
	 * @throws Exception
	 */
	public byte[] sendAndRecv(HttpUriRequest httpRequest, int timeout, ProgressUpdateInterface progressUpdate) throws Exception {

		HttpClient httpClient = null;
		try {

			HttpParams httpParams = new BasicHttpParams();
			// The connect timeout is fixed at 10 seconds, while the caller's timeout in
			// milliseconds limits waits between reads.
			HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, timeout);
			HttpConnectionParams.setSocketBufferSize(httpParams, SOCKET_BUFFER_SIZE);

			// A new client is created per call, so no connections or cookies carry over between
			// calls.
			httpClient = new DefaultHttpClient(httpParams);

			HttpResponse response = httpClient.execute(httpRequest);
			StatusLine statusLine = response.getStatusLine();
			// Only 200 is read; any other status, such as 204 or 404, returns null without reading
			// the body.
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {

				HttpEntity httpEntity = response.getEntity();
				// The length is -1 when the server gives none, and recv then skips progress
				// reports.
				long total = httpEntity.getContentLength();
				InputStream inputStream = httpEntity.getContent();
				byte[] data = this.recv(inputStream, total, progressUpdate);
				return data;
			}
			return null;
		} catch (Exception e) {
			// Rethrown unchanged so the caller sees the original failure after the cleanup below.
			throw e;
		} finally {
			if (httpRequest != null) {
				// Runs after the body has been fully read or after a failure, releasing the
				// connection either way.
				httpRequest.abort();
			}
			if (httpClient != null) {
				// Shutting down the per-call connection manager closes every socket this client
				// opened.
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * 接收返回数据
	 * 
	 * @param inputStream
	 *            输入流
	 * @param total
	 *            总长度，用于计算进度
	 * @param progressUpdate
	 *            进度更新监听器
	 * @return
	 * @throws Exception
	 */
	private byte[] recv(InputStream inputStream, long total, ProgressUpdateInterface progressUpdate) throws Exception {
		ByteArrayOutputStream reply = null;
		try {
			reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[SOCKET_BUFFER_SIZE];
			// 读取消息
			int len = 0;
			long cnt = 0;
			// Reads in 8 KB chunks until end of stream; the chunks are appended in order.
			while ((len = inputStream.read(buffer)) != -1) {
				cnt += len;
				reply.write(buffer, 0, len);

				if (total > 0) {
					ProgressValue p = new ProgressValue();
					p.dir = Direction.Receiving;
					// cnt is a long, so cnt * 100 does not overflow an int. Integer division
					// truncates, so with total 20000, after 8192 bytes the result is 819200 /
					// 20000 = 40.
					p.progress = (int) (cnt * 100 / total);
					progressUpdate.onProgressUpdate(p);
				}
			}
			reply.flush();
			// 转换为字节数组
			return reply.toByteArray();
		} catch (Exception e) {
			throw e;
		} finally {
			// Both streams are closed even after an exception, and close errors are ignored so
			// they cannot hide the result.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ignore) {
				}
			}
			if (reply != null) {
				try {
					reply.close();
				} catch (IOException ignore) {
				}
			}
		}
	}

	/**
	 * @param param
	 * @return
	 * @throws Exception
	 */
	private HttpUriRequest getHttpUriRequest(RequestParam param) throws Exception {

		HttpUriRequest httpRequest = null;
		if (param != null) {
			try {
				// Any method other than Post, including null, produces a GET.
				if (param.getRequestMethod() != null && param.getRequestMethod() == RequestMethod.Post) {
					httpRequest = new HttpPost(param.getUrl());
				} else {
					httpRequest = new HttpGet(param.getUrl());
				}
				if (param.getContentType() != null) {
					httpRequest.setHeader("Content-Type", param.getContentType().getValue());
				}
				// GET requests get no body; for POST the map takes precedence over paramStr.
				if (!(httpRequest instanceof HttpGet)) {
					if (param.getParamMap() != null) {
						((HttpPost) httpRequest).setEntity(this.getHttpRequestEntitry(param.getParamMap()));
					} else {
						((HttpPost) httpRequest).setEntity(this.getHttpRequestEntitry(param.getParamStr()));
					}
				}
			} catch (Exception e) {
				throw e;
			}
		}
		return httpRequest;
	}

	/**
	 * @param paramMap
	 * @return
	 * @throws Exception
	 */
	private AbstractHttpEntity getHttpRequestEntitry(Map<String, String> paramMap) throws Exception {

		// Each map entry becomes one name/value pair in the map's iteration order; with UTF-8
		// encoding, {a=1, b=x y} is sent as a=1&b=x+y.
		UrlEncodedFormEntity entity = null;
		if (paramMap != null) {
			List<NameValuePair> formParams = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> entry : paramMap.entrySet()) {
				formParams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			entity = new UrlEncodedFormEntity(formParams, "UTF-8");
		}
		return entity;
	}

	/**
	 * @param paramStr
	 * @return
	 * @throws Exception
	 */
	private AbstractHttpEntity getHttpRequestEntitry(String paramStr) throws Exception {

		AbstractHttpEntity entity = null;
		// When Common.isBlank reports the string as blank, null is returned and the POST is sent
		// without a body.
		if (!Common.isBlank(paramStr)) {
			// The string body is encoded as UTF-8, like the form fields.
			entity = new StringEntity(paramStr, "UTF-8");
		}
		return entity;
	}
}
