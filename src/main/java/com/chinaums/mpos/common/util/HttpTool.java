/*
 * Fetches resources over HTTP. getInputStream and getInputStream2 return an open response stream,
 * or null, for the caller to read. download and downloadEx save a GET response body to a file and
 * report the outcome as one of the DL_RET_* codes. Both download methods check their arguments,
 * clear outfilepath, build a client with 20-second timeouts and redirects, map the status, copy
 * the body in 1024-byte reads, compare the byte count with Content-Length and shut the client
 * down. downloadEx also posts percentage progress to a Handler after each read.
 */
package com.chinaums.mpos.common.util;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import de.akquinet.android.androlog.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * HTTP下载工具类
 */
public class HttpTool {
	public static final String DEFAULT_CHARSET = "UTF-8";
	private static final String LOGTAG = "HttpTool";
	/**
	 * Socket buffer size of 8192 bytes, given to the clients built by the two download methods.
	 */
	private static final int SOCKET_BUFFER_SIZE = 1024 * 8;
	private static final int CHUNK_SIZE = 1024;

	/**
	 * Milliseconds; used for both the connect timeout and the read (SO_TIMEOUT) timeout in
	 * getInputStream2 and both download methods.
	 */
	public static final int GET_CONNECT_TIMEOUT = 20000;/* 20s */

	/**
	 * Result codes of download and downloadEx: zero means success and each negative value names a
	 * failure kind; DL_RET_ERR_DEFAULT is also what comes back for null arguments or a malformed
	 * URL.
	 */
	public static final int DL_RET_SUCCS = 0;
	public static final int DL_RET_ERR_DEFAULT = -1; // 默认错误
	public static final int DL_RET_ERR_NOTFOUND = -2; // 资源没找到
	public static final int DL_RET_ERR_NETWORK = -3; // 网络原因
	public static final int DL_RET_ERR_FILEWRITE = -4; // 文件写入(包括读取)
	public static final int DL_RET_ERR_NOPERMISSION= -5; // 没有权限
	public static final int DL_RET_ERR_URL = -6;

	/**
	 * getInputStream2 takes a parameter of the same name, so this constant is not read there.
	 */
	public static final String BASEURL = "http://203.0.113.22/DynamicWeb3/funclist.xml";

	/**
	 * Returns the body stream of a GET, or null for an empty url, a non-200 status or any
	 * exception; only the connection timeout is set (5000 ms), not a read timeout.
	 */
	public static InputStream getInputStream(String url) {
		InputStream is = null;
		if (TextUtils.isEmpty(url)) {
			return is;
		}
		HttpGet hg = new HttpGet(url);
		DefaultHttpClient hc = new DefaultHttpClient();
		/** time out */
		hc.getParams().setParameter("http.connection.timeout", 5000);

		try {
			HttpResponse hr = hc.execute(hg);
			// Aborting the request releases the connection before null is returned.
			if (hr.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				hg.abort();
				return is;
			}

			HttpEntity he = hr.getEntity();
			is = he.getContent();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			Log.d("getInputStream() Exception: url=" + url);
			ex.printStackTrace();
		} finally {
			// The client is shut down only when no stream is handed out, because a returned stream
			// still reads through this client's connection.
			if (is == null) {
				hc.getConnectionManager().shutdown();
			}
		}

		return is;
	}

	/**
	 * Opens a GET with HttpURLConnection and 20-second connect and read timeouts; any exception,
	 * including a non-success status thrown by getInputStream, is printed and null is returned.
	 */
	public static InputStream getInputStream2(String BASEURL) {
		InputStream inStream = null;

		try {
			URL myFileUrl = new URL(BASEURL);

			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setConnectTimeout(GET_CONNECT_TIMEOUT);
			conn.setReadTimeout(GET_CONNECT_TIMEOUT);
			// 设置允许输入
			conn.setDoInput(true);
			// 设定请求的方法，默认是GET
			conn.setRequestMethod("GET");
			// 设置可访问的内容类型
			conn.setRequestProperty("Content-Type", "text/html");
			// 设置通用的请求属性
			conn.setRequestProperty("Accept-Charset", "utf-8");
			conn.setRequestProperty("contentType", "utf-8");
			inStream = conn.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return inStream;
	}

	/**
	 * Downloads url into a file opened by FileIOTool.openOutput from dirpath, filename and
	 * outfilepath, returning a DL_RET_* code. The nested try maps failures while the file is being
	 * opened or written; the outer try maps failures from building the request and executing it.
	 */
	public static int download(final String useragent, final String url,
			String dirpath, final String filename, final StringBuffer outfilepath) {
		Log.d(LOGTAG, "In getFile(), input value:"
				+ "useragent="+useragent
				+","
				+ "url="+url
				+","
				+ "dirpath="+dirpath
				+","
				+ "outfilepath="+outfilepath);

		int ret = DL_RET_ERR_DEFAULT;
		byte[] data = new byte[1024];
		int count = 0;
		// Only outfilepath, dirpath and url are checked here; a null in any of them returns
		// DL_RET_ERR_DEFAULT before any network access.
		if ((null == outfilepath) | (null == dirpath) | (null == url)) {
			return ret;
		}
		URL imageUrl = null;
		try {
			imageUrl = new URL(url);
		} catch (MalformedURLException e1) {
			Log.e(LOGTAG, "url is error:" + url);
			return ret;
		}

		// Cleared before it is passed to FileIOTool.openOutput, so text appended to it during this
		// call does not follow earlier content.
		final int len = outfilepath.length();
		if (len > 0) {
			outfilepath.delete(0, len);
		}
		String errlog = "";
		HttpClient httpClient = null;
		try {

			final HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is
			// established.
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					GET_CONNECT_TIMEOUT);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParameters,
					GET_CONNECT_TIMEOUT);
			HttpConnectionParams.setSocketBufferSize(httpParameters,
					SOCKET_BUFFER_SIZE);

			// Redirects are followed, so the status checked below is that of the final response.
			HttpClientParams.setRedirecting(httpParameters, true);
			HttpProtocolParams.setUserAgent(httpParameters, useragent);
			httpClient = new DefaultHttpClient(httpParameters);
			final HttpGet get = new HttpGet(imageUrl.toURI());

			HttpResponse response = null;
			response = httpClient.execute(get);
			// Check to see if we got success
			final StatusLine statusLine = response.getStatusLine();
			final int httpstatus = statusLine.getStatusCode();
			// 404 maps to DL_RET_ERR_NOTFOUND and every other non-200 status, redirects that were
			// not followed included, maps to DL_RET_ERR_NETWORK; no file is opened on this path.
			if (HttpStatus.SC_OK != httpstatus) {
				get.abort();
				if (HttpStatus.SC_NOT_FOUND == httpstatus) {
					ret = DL_RET_ERR_NOTFOUND;
				} else {
					ret = DL_RET_ERR_NETWORK;
				}
				errlog = "Network error:" + httpstatus + ", return " + ret;
				Log.e(LOGTAG, errlog);
			} else {

			FileOutputStream fos = null;
			InputStream input = null;
			long total = 0;
			try {
				fos = FileIOTool.openOutput(dirpath, filename, outfilepath);
				input = response.getEntity().getContent();

				long filesize = 0;
				final Header[] headers = response
						.getHeaders("Content-Length");
				// Without a Content-Length header filesize stays 0, which turns off the length
				// check below. A non-numeric value throws NumberFormatException, which the generic
				// catch turns into DL_RET_ERR_FILEWRITE.
				if((headers.length > 0)) {
					filesize = Long.parseLong((headers[0].getValue()));
				}

				// read returns -1 only at end of stream, so zero-byte reads keep the loop going.
				while ((count = input.read(data)) >= 0) {
					total += count;
					fos.write(data, 0, count);
				}
				// Example: a header of 5000 with 4096 bytes received gives DL_RET_ERR_FILEWRITE.
				// With no header, any length, zero included, counts as success.
				if((total != filesize) && (filesize > 0)) {
					Log.e(LOGTAG, "Bad file transfer from server: " + url
							+ " Expected " + filesize + " Received " + total);
					ret = DL_RET_ERR_FILEWRITE;
				} else {
					ret = DL_RET_SUCCS;
				}
			}catch(SocketTimeoutException ex) {
				errlog = "Time out:" + url;
				ret = DL_RET_ERR_NETWORK;
				Log.e(LOGTAG, errlog);
			}catch (Exception e) {
				ret = DL_RET_ERR_FILEWRITE;
				Log.e(LOGTAG, "writing file error");
				e.printStackTrace();
			} finally {
				// A failed close overwrites ret, so a completed transfer still reports
				// DL_RET_ERR_FILEWRITE if either stream fails to close.
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						ret = DL_RET_ERR_FILEWRITE;
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						ret = DL_RET_ERR_FILEWRITE;
					}
				}
			}
			}

		}catch(UnknownHostException ex) {
			errlog ="Unknown Host:" + url;
			ret = DL_RET_ERR_NETWORK;
			Log.e(LOGTAG, errlog);
		}catch(SocketTimeoutException ex) {
			errlog ="Time out:" + url;
			ret = DL_RET_ERR_NETWORK;
			Log.e(LOGTAG, errlog);
		}catch(SecurityException ex) {
			ret = DL_RET_ERR_NOPERMISSION;
			Log.e(LOGTAG, ex.toString());
		}catch(FileNotFoundException ex) {
			ret = DL_RET_ERR_FILEWRITE;
			Log.e(LOGTAG, "create file failed");
			ex.printStackTrace();
		}catch(IOException ex) {
			ret = DL_RET_ERR_FILEWRITE;
			Log.e(LOGTAG, "create file failed");
			ex.printStackTrace();
		}catch(URISyntaxException ex) {
			ret = DL_RET_ERR_URL;
			Log.e(LOGTAG, "url error:" + url);
		}catch(java.lang.Exception e)
		{
			// Any other exception, including runtime ones from building the request, is reported
			// as DL_RET_ERR_NETWORK.
			ret = DL_RET_ERR_NETWORK;
			// handle any other errors
			e.printStackTrace();
		} finally {
			// Close the client connection
			if (httpClient != null) {
				// Shutting down the connection manager releases this call's connections; each call
				// builds its own client, so nothing is shared between calls.
				httpClient.getConnectionManager().shutdown();
			}
		}
		Log.d(LOGTAG, "Out getFile: result=" + ret);
		return ret;
	}
	
	/**
	 * Same steps and result codes as download. After each chunk is written, a progress message is
	 * sent to handler; the handler must be non-null whenever a Content-Length is present.
	 */
	public static int downloadEx(final String useragent, final String url,
			String dirpath, final String filename, final StringBuffer outfilepath, 
			final Handler handler) {
		Log.d(LOGTAG, "In getFile(), input value:"
				+ "useragent="+useragent
				+","
				+ "url="+url
				+","
				+ "dirpath="+dirpath
				+","
				+ "outfilepath="+outfilepath);

		int ret = DL_RET_ERR_DEFAULT;
		byte[] data = new byte[1024];
		int count = 0;
		if ((null == outfilepath) | (null == dirpath) | (null == url)) {
			return ret;
		}
		URL imageUrl = null;
		try {
			imageUrl = new URL(url);
		} catch (MalformedURLException e1) {
			Log.e(LOGTAG, "url is error:" + url);
			return ret;
		}

		final int len = outfilepath.length();
		if (len > 0) {
			outfilepath.delete(0, len);
		}
		String errlog = "";
		HttpClient httpClient = null;
		try {

			final HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is
			// established.
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					GET_CONNECT_TIMEOUT);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParameters,
					GET_CONNECT_TIMEOUT);
			HttpConnectionParams.setSocketBufferSize(httpParameters,
					SOCKET_BUFFER_SIZE);

			HttpClientParams.setRedirecting(httpParameters, true);
			HttpProtocolParams.setUserAgent(httpParameters, useragent);
			httpClient = new DefaultHttpClient(httpParameters);
			final HttpGet get = new HttpGet(imageUrl.toURI());

			HttpResponse response = null;
			response = httpClient.execute(get);
			// Check to see if we got success
			final StatusLine statusLine = response.getStatusLine();
			final int httpstatus = statusLine.getStatusCode();
			if (HttpStatus.SC_OK != httpstatus) {
				get.abort();
				if (HttpStatus.SC_NOT_FOUND == httpstatus) {
					ret = DL_RET_ERR_NOTFOUND;
				} else {
					ret = DL_RET_ERR_NETWORK;
				}
				errlog = "Network error:" + httpstatus + ", return " + ret;
				Log.e(LOGTAG, errlog);
			} else {

			FileOutputStream fos = null;
			InputStream input = null;
			long total = 0;
			try {
				fos = FileIOTool.openOutput(dirpath, filename, outfilepath);
				input = response.getEntity().getContent();

				long filesize = 0;
				final Header[] headers = response
						.getHeaders("Content-Length");
				if((headers.length > 0)) {
					filesize = Long.parseLong((headers[0].getValue()));
				}

				while ((count = input.read(data)) >= 0) {
					total += count;
					fos.write(data, 0, count);
					//更新下载进度
					if(0!=filesize && total <= filesize) {
						// Message.obtain reuses pooled messages rather than allocating one per
						// chunk.
						Message msg = Message.obtain();
						msg.what = 9003;
						msg.arg1 = (int)(100 * total / filesize);
						handler.sendMessage(msg);
					}
				}
				// The same length check as download: an incomplete body still leaves the progress
				// messages already sent, but the result is DL_RET_ERR_FILEWRITE.
				if((total != filesize) && (filesize > 0)) {
					Log.e(LOGTAG, "Bad file transfer from server: " + url
							+ " Expected " + filesize + " Received " + total);
					ret = DL_RET_ERR_FILEWRITE;
				} else {
					ret = DL_RET_SUCCS;
				}
			}catch(SocketTimeoutException ex) {
				errlog = "Time out:" + url;
				ret = DL_RET_ERR_NETWORK;
				Log.e(LOGTAG, errlog);
			}catch (Exception e) {
				ret = DL_RET_ERR_FILEWRITE;
				Log.e(LOGTAG, "writing file error");
				e.printStackTrace();
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {
						ret = DL_RET_ERR_FILEWRITE;
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						ret = DL_RET_ERR_FILEWRITE;
					}
				}
			}
			}

		}catch(UnknownHostException ex) {
			errlog ="Unknown Host:" + url;
			ret = DL_RET_ERR_NETWORK;
			Log.e(LOGTAG, errlog);
		}catch(SocketTimeoutException ex) {
			errlog ="Time out:" + url;
			ret = DL_RET_ERR_NETWORK;
			Log.e(LOGTAG, errlog);
		}catch(SecurityException ex) {
			ret = DL_RET_ERR_NOPERMISSION;
			Log.e(LOGTAG, ex.toString());
		}catch(FileNotFoundException ex) {
			ret = DL_RET_ERR_FILEWRITE;
			Log.e(LOGTAG, "create file failed");
			ex.printStackTrace();
		}catch(IOException ex) {
			ret = DL_RET_ERR_FILEWRITE;
			Log.e(LOGTAG, "create file failed");
			ex.printStackTrace();
		}catch(URISyntaxException ex) {
			ret = DL_RET_ERR_URL;
			Log.e(LOGTAG, "url error:" + url);
		}catch(java.lang.Exception e)
		{
			ret = DL_RET_ERR_NETWORK;
			// handle any other errors
			e.printStackTrace();
		} finally {
			// Close the client connection
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		Log.d(LOGTAG, "Out getFile: result=" + ret);
		return ret;
	}
}
