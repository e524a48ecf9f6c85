/*
 * Renders an HTML print template to a Bitmap through a WebView and hands it to an
 * OnBitmapListener. getBitmap stores the listener, loads the template into the WebView set by
 * setWebView, and attaches a PrinterWebViewClient built on this instance. BitmapRenderTask then
 * draws the shared picture into a bitmap sized from computedWidth and computedHeight and delivers
 * it in onPostExecute. One instance is shared through getInstance.
 */
package com.chinaums.xgdswipe.apiimpl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.chinaums.xgdswipe.printapi.OnBitmapListener;
import com.chinaums.xgdswipe.printapi.PrinterAPI;
import com.chinaums.swipe.util.LogUtil;

public class PrinterTemplateImpl implements PrinterAPI
{
	
	/**
	 * Created by the first getInstance call; later calls ignore their width and height arguments.
	 */
	private static PrinterAPI instance = null;
	
	/**
	 * Fallback bitmap size, used when either computed dimension is zero.
	 */
	private int minWidth;
	private int minHeight;
	
	/**
	 * Holds the last rendered bitmap, which is recycled before a new one replaces it and again
	 * right after delivery.
	 */
	private Bitmap cachedBitmap;
	
	/**
	 * Each getBitmap call overwrites this, so a render delivers to the most recent listener.
	 */
	private OnBitmapListener listener;
	
	/**
	 * 内容宽高，为0时使用最小宽高
	 */
	int computedWidth;
	int computedHeight;
	
	/**
	 * Drawn by BitmapRenderTask. If it is still null when the task runs, the task's catch yields a
	 * null bitmap for the listener.
	 */
	Picture picture;
	
	/**
	 * 打印模板的WebView
	 */
	WebView webView = null;
	
	public PrinterTemplateImpl(int minWidth, int minHeight)
	{
		this.minWidth = minWidth;
		this.minHeight = minHeight;
		Log.i("PrinterTemplateImpl", "minWidth= " + minWidth + ",minHeight= " + minHeight);
	}
	
	/**
	 * 向模板中设置WebView
	 */
	@Override
	public void setWebView(WebView webView)
	{
		this.webView = webView;
	}
	
	/**
	 * 通过传递的模板字符串获取bitmap
	 * 
	 * @param json
	 *            传递进来的模板字符串
	 * @param onBitmapListener
	 *            获取bitmap的监听器
	 */
	@Override
	public void getBitmap(String json, OnBitmapListener onBitmapListener)
	{
		
		if ((null == onBitmapListener) || TextUtils.isEmpty(json))
		{
			if (null != onBitmapListener)
			{
				onBitmapListener.onReceivePrintBitmap(null);
			}
			return;
		}
		this.listener = onBitmapListener;
		
		// *******************加载webview，获得图片********************
		webView.loadDataWithBaseURL("file:///android_asset/", json, "text/html", "utf-8", null);
		webView.setDrawingCacheEnabled(true);
		webView.setWebViewClient(new PrinterWebViewClient(this));
	}
	
	/**
	 * 回收Bitmap
	 */
	public void recycleBitmap()
	{
		if (null != cachedBitmap && !cachedBitmap.isRecycled())
		{
			cachedBitmap.recycle();
			LogUtil.info("PrinterTemplateImpl", "回收图片");
		}
	}
	
	/**
	 * 获取单例
	 * 
	 * @return 该对象的引用
	 */
	public static synchronized PrinterAPI getInstance(int minWidth, int minHeight)
	{
		if (null == instance)
		{
			instance = new PrinterTemplateImpl(minWidth, minHeight);
		}
		return instance;
	}
	
	class BitmapRenderTask extends AsyncTask<Void, Void, Bitmap>
	{
		
		@Override
		protected Bitmap doInBackground(Void... params)
		{
			Bitmap result = null;
			try
			{
				int contentWidth = computedWidth;
				int contentHeight = computedHeight;
				Log.d("PrinterTemplateImpl", "picture.getWidth=" + picture.getWidth());
				Log.d("PrinterTemplateImpl", "picture.getWidth=" + picture.getHeight());
				Log.d("PrinterTemplateImpl", "doInBackground(), after computer width=" + contentWidth);
				Log.d("PrinterTemplateImpl", "doInBackground(), after computer height=" + contentHeight);
				// Example: computed 384 by 0 falls back to minWidth by minHeight, while 384 by 600
				// gives a 384×600 ARGB_8888 bitmap.
				if ((0 == contentWidth) || (0 == contentHeight))
				{
					result = Bitmap.createBitmap(minWidth, minHeight, Bitmap.Config.ARGB_8888);
				}
				else
				{
					Log.d("PrinterTemplateImpl", "width= " + contentWidth + ",height= " + contentHeight);
					result = Bitmap.createBitmap(contentWidth, contentHeight, Bitmap.Config.ARGB_8888);
				}
				Canvas canvas = new Canvas(result);
				picture.draw(canvas);
			}
			catch (Exception ex)
			{
				// On any exception the result is null. onPostExecute then passes null to the
				// listener.
				ex.printStackTrace();
				result = null;
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Bitmap result)
		{
			Log.d("PrinterTemplateImpl", "onPostExecute(), result = " + result);
			if (result != null) // 如果生成Bitmap成功，回收掉之前的Bitmap，记录新的Bitmap
			{
				recycleBitmap();
				cachedBitmap = result;
				if (null != cachedBitmap)
				{
					listener.onReceivePrintBitmap(cachedBitmap);
					recycleBitmap();
				}
			}
			else
			{
				listener.onReceivePrintBitmap(null);
			}
		}
	}
}
